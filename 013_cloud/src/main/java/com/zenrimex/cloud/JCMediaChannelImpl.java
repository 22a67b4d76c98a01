/*
 * Runs one media channel session for the local user on top of the MtcMediaChannelEngine singleton.
 * Public calls such as join, leave and the enable methods build JCMediaChannelParam requests and
 * hand them to the engine; the engine's answers come back later through onNotify. mState goes from
 * 0 to 1 when the engine accepts a join, from 1 to 2 when a matching join-success notification
 * arrives, and back to 0 on leave, join failure or logout, with setState running doWhenJoin or
 * doWhenIdle on those moves. Most actions need state 2, and choices made earlier are stored and
 * sent with the next join. Results reach each registered JCMediaChannelCallback through notify
 * helpers that post runnables via JCClientThreadImpl and check mState again when they run.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class JCMediaChannelImpl extends JCMediaChannel implements MtcEngine.MtcNotifyListener,
        JCClientCallback, JCMediaDeviceCallback {
    private static final String TAG = JCMediaChannelImpl.class.getSimpleName();

    private static final int MIN_CAPACITY = 0;  // 最小人数限制
    private static final int MAX_CAPACITY = 16; // 最大人数限制

    /* 音量声级的阈值 */
    private static final int VOLUME_ZERO = 30;
    /**
     * Together with VOLUME_ZERO, these bounds split raw engine volume levels into five bands in
     * translateFromMtcVolumeStatus. A level below VOLUME_ZERO maps to 0 and each higher bound
     * starts the next band. A level at or above VOLUME_HIGH, or a negative level, maps to 4.
     */
    private static final int VOLUME_LOW = 50;
    private static final int VOLUME_MID = 70;
    private static final int VOLUME_HIGH = 80;

    /**
     * sendMessage writes these two JSON keys into the message type field, and the message branch
     * of onNotify reads the same keys back. Changing a key on one side only would make received
     * messages lose their type and sender.
     */
    private static final String MESSAGE_TYPE = "MESSAGE_TYPE";
    private static final String MESSAGE_SENDER = "MESSAGE_SENDER";
    /**
     * join falls back to this password when JoinParam has none, and doWhenIdle restores it, so
     * each channel starts with either a caller password or this one.
     */
    private static final String DEFAULT_PASSWORD = "123456";

    /**
     * enableCdn compares keyInterval against this limit. A value at or above it, with enable set,
     * sends a message to the delivery participant and defers the CDN switch until the reply
     * arrives; a smaller value, such as -1, switches straight away.
     */
    private static final int KEY_INTERVAL_LIMIT = 1000; // 设置服务端合屏关键帧间隔限制值

    private JCClient mClient;
    private JCMediaDevice mMediaDevice;
    /**
     * Every notify helper walks this list. The constructor adds the first handler and addCallback
     * adds more; an ArrayList keeps duplicates, so a handler added twice is called twice.
     */
    private List<JCMediaChannelCallback> mCallbacks = new ArrayList<>();
    // 联席会议ID
    private int mConfId;
    // 频道ID
    private String mChannelId;
    // 服务器uri
    private String mChannelUri;
    // 联席会议号
    private int mChannelNumber;
    private String mTitle;
    // 当前联席会议状态
    private int mState;
    // 当前成员列表
    private List<JCMediaChannelParticipant> mParticipants = new ArrayList<>();
    // 自己的成员对象
    private JCMediaChannelParticipant mSelfParticipant;
    // 是否上传本地音频
    private boolean mUploadLocalAudio;
    // 是否上传本地视频
    private boolean mUploadLocalVideo;
    // 是否接收音频
    private boolean mAudioOutput;
    // 共享渲染ID
    private String mScreenRenderId;
    // 共享用户ID
    private String mScreenUserId;
    // 录制状态
    private int mRecordState;
    // cdn状态
    private int mCdnState;
    // 录制dstUri
    private String mDeliveryUri;
    // cdn地址
    private String mCdnUri;
    // 录像参数
    private RecordParam mRecordParam;

    /**
     * Sent with join and with inviteSipUser. It keeps its value after join until doWhenIdle resets
     * it.
     */
    private String mPassword = DEFAULT_PASSWORD;

    /**
     * Accumulates the flags of which channel properties changed. notifyMediaChannelPropertyChange
     * hands it to callbacks and then replaces it with a fresh object, but only in state 2. Flags
     * set at other times stay set and are reported with the next dispatch.
     */
    private PropChangeParam mPropChangeParam = new PropChangeParam();

    /**
     * Maps the operation cookie returned by the engine for queryConf to the channel id that was
     * queried. onNotify uses it to tie a query result back to that id. notifyQuery removes the
     * entry, and doWhenIdle clears the whole map.
     */
    private Map<Integer, String> mMapQuery = new HashMap<>();

    // 自定义属性
    private String mCustomProperty;

    // 自定义角色枚举
    private int mCustomRole;
    // 自定义状态枚举
    private int mCustomState;
    //共享视频画布
    private JCMediaDeviceVideoCanvas mScreenShareCanvas;
    //共享视频规格
    private int mScreenSharePictureSize;

    /**
     * Filled from the join-success notification and reset to an empty string by doWhenIdle.
     */
    private String mSessionId;

    // 最高画质
    private int mMaxResolution;

    /*package*/JCMediaChannelImpl(JCClient client, JCMediaDevice mediaDevice, JCMediaChannelCallback eventHandler) {
        // The three null checks throw before anything is registered. If the client reports state
        // 0, the constructor returns before storing the client or device or adding any listener,
        // so this object then receives no events at all.
        JCLog.info(TAG, "create");
        if (client == null) {
            throw new RuntimeException("JCMediaChannel client cannot be null!");
        }

        if (mediaDevice == null) {
            throw new RuntimeException("JCMediaChannel mediaDevice cannot be null!");
        }

        if (eventHandler == null) {
            throw new RuntimeException("JCMediaChannel eventHandler cannot be null!");
        }

        if (client.getState() == 0) {
            JCLog.error(TAG, "JCClient not initialized.");
            return;
        }

        mCallbacks.add(eventHandler);
        mClient = client;
        mMediaDevice = mediaDevice;

        mClient.addCallback(this);
        mMediaDevice.addCallback(this);

        MtcEngine.getInstance().addMtcNotifyListener(this);

        // 初始化联席会议引擎管理对象
        MtcMediaChannelEngine.getInstance();

        // 初始化变量
        mTitle = "";
        // These defaults are what the first join sends as localVideo and localAudio unless
        // enableUploadVideoStream or enableUploadAudioStream is called first. doWhenIdle does not
        // reset the upload and output flags, so they carry over to later channels; it does reset
        // the custom role and state.
        mUploadLocalVideo = true;
        mUploadLocalAudio = false;
        mAudioOutput = true;
        mCustomRole = 0;
        mCustomState = 0;
    }

    /**
     * 当相机状态改变的时候通知JCMediaDevice调用这个方法
     */
    @Override
    public void onCameraUpdate() {
        // The media device calls this when the camera changes. bindCameraIfNeed only acts in state
        // 2 with self video on, so a camera change at any other time is picked up later by
        // doWhenJoin.
        bindCameraIfNeed();
    }

    @Override
    public void onAudioOutputTypeChange(int audioRouteType) {
        // Only raises the flag. The dispatch is dropped unless mState is 2, and the flag then
        // waits in mPropChangeParam for the next property notification.
        mPropChangeParam.audioRouteType = true;
        notifyMediaChannelPropertyChange(false);
    }

    @Override
    public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {

    }

    @Override
    public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {

    }

    @Override
    public void onVideoError(JCMediaDeviceVideoCanvas canvas) {

    }

    @Override
    public void onAudioError(boolean background) {

    }

    @Override
    public void onAudioResume() {

    }

    @Override
    public void onNeedKeyFrame() {

    }

    @Override
    public void onLogin(final boolean result, final int reason) {

    }

    @Override
    public void onLogout(final int reason) {
        // A logout while joining or joined ends the session locally with leave reason 1.
        // notifyLeave's runnable then moves the state to 0, which runs doWhenIdle.
        if (mState != 0) {
            notifyLeave(1, false);
        }
    }

    @Override
    public void onClientStateChange(int state, int oldState) {

    }

    @Override
    public void onOnlineMessageSendResult(int operationId, boolean result) {

    }

    @Override
    public void onOnlineMessageReceive(String userId, String content) {

    }

    @Override
    protected void destroyObj() {
        JCLog.info(TAG, "destroy");
        // 清空回调
        mCallbacks.clear();
        // mClient and mMediaDevice are null when the constructor returned early.
        if (mClient != null) {
            mClient.removeCallback(this);
        }
        if (mMediaDevice != null) {
            mMediaDevice.removeCallback(this);
        }
        MtcEngine.getInstance().removeMtcNotifyListener(this);
    }

    @Override
    public String getChannelUri() {
        return mChannelUri;
    }

    @Override
    public String getChannelId() {
        return mChannelId;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public int getConfId() {
        return mConfId;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    @Override
    public int getChannelNumber() {
        return mChannelNumber;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public List<JCMediaChannelParticipant> getParticipants() {
        // Returns the internal list itself, not a copy, so callers see later joins and removals as
        // onNotify applies them.
        return mParticipants;
    }

    @Override
    public boolean getUploadLocalAudio() {
        return mUploadLocalAudio;
    }

    @Override
    public boolean getUploadLocalVideo() {
        return mUploadLocalVideo;
    }

    @Override
    public boolean getAudioOutput() {
        return mAudioOutput;
    }

    @Override
    public String getScreenRenderId() {
        return mScreenRenderId;
    }

    @Override
    public String getScreenUserId() {
        return mScreenUserId;
    }

    @Override
    public int getRecordState() {
        return mRecordState;
    }

    @Override
    public int getCdnState() {
        return mCdnState;
    }

    @Override
    public int query(String channelId) {
        // The engine answers a query later with a notification carrying the same cookie. A
        // successful call stores the cookie so onNotify can recover the channel id.
        JCMediaChannelParam.ConfQuery param = new JCMediaChannelParam.ConfQuery();
        param.channelId = channelId;
        JCResult result = MtcMediaChannelEngine.getInstance().queryConf(param);
        if (result.succ) {
            JCLog.info(TAG, "Query processing operation number:%d", result.cookie);
            mMapQuery.put(result.cookie, channelId);
        } else {
            JCLog.error(TAG, "query function call failed");
            // A query the engine refuses is reported straight away with reason 4 and -1 for the
            // number and client count. The failed cookie is still returned to the caller.
            JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId, -1, -1, null);
            notifyQuery(result.cookie, false, 4, queryInfo, true);
        }
        return result.cookie;
    }

    @Override
    public boolean join(final String channelId, JoinParam joinParam) {
        // A join needs the client in state 3 and this channel in state 0; any other combination
        // returns false without contacting the engine.
        if (mClient.getState() != 3) {
            JCLog.error(TAG, "not logged in");
            return false;
        }
        if (mState == 0) {
            if (joinParam == null) {
                joinParam = new JoinParam();
            }
            // CDN and record settings are stored only when supplied, so a value left over from an
            // earlier join that never reached state 0 would stay in place. doWhenIdle clears both.
            if (!TextUtils.isEmpty(joinParam.cdn)) {
                mCdnUri = joinParam.cdn;
                JCLog.info(TAG, "param cdn=%s", mCdnUri);
            }
            if (joinParam.record != null) {
                mRecordParam = joinParam.record;
                JCLog.info(TAG, "param record=%s", mRecordParam);
            }
            // An empty password in JoinParam means the default password, not the previous
            // channel's password.
            if (!TextUtils.isEmpty(joinParam.password)) {
                mPassword = joinParam.password;
                JCLog.info(TAG, "param password set");
            } else {
                mPassword = DEFAULT_PASSWORD;
            }

            JCMediaChannelParam.ConfJoin param = new JCMediaChannelParam.ConfJoin();
            param.channelId = channelId;
            // Falls back to the user id as the display name when the client has no display name.
            param.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
            param.video = true;
            param.localAudio = mUploadLocalAudio;
            param.localVideo = mUploadLocalVideo;
            param.regionId = 0;
            param.capacity = joinParam.capacity;
            param.password = mPassword;
            param.maxResolution = joinParam.maxResolution;
            param.smoothMode = joinParam.smooth;
            param.joinUriMode = joinParam.uriMode;
            param.heartbeatTime = joinParam.heartbeatTime;
            param.heartbeatTimeout = joinParam.heartbeatTimeout;
            param.customRole = mCustomRole;
            param.customState = mCustomState;
            param.frameRate = joinParam.framerate;
            param.customProperty = joinParam.customProperty;
            param.resolutionInfo = joinParam.customVideoResolution;
            param.imageRatio = joinParam.videoRatio;
            param.defaultBitrate = joinParam.defaultBitrate;
            param.maxSender = joinParam.maxSender;

            // A CDN URI takes precedence. When only record settings are given, a fixed record
            // address is sent as the web casting URI instead, so the engine still sets up a
            // delivery stream.
            if (!TextUtils.isEmpty(mCdnUri)) {
                param.webCastingUri = mCdnUri;
            } else if (mRecordParam != null) {
                param.webCastingUri = "http://record/";
            }

            JCResult result = MtcMediaChannelEngine.getInstance().joinConf(param);
            if (result.succ) {
                // The engine returns the conference id as a long, and it is narrowed to int here.
                // onNotify compares this id with the id in the join success and failure
                // notifications, because the channel number is not known until the join succeeds.
                mConfId = (int) result.longValue;
                // In URI mode the caller's string is a channel URI, not an id, so mChannelId stays
                // empty and callbacks that receive mChannelId get an empty string.
                if (joinParam.uriMode) {
                    mChannelId = "";
                    mChannelUri = channelId;
                } else {
                    mChannelId = channelId;
                    mChannelUri = "";
                }
                // State 1 means the request went out and the outcome is pending. onNotify's join
                // branches call notifyJoin, which moves to 2 or back to 0.
                setState(1, true);
            } else {
                JCLog.error(TAG, "join function call failed");
                notifyJoin(false, 4, true);
                return false;
            }
        } else {
            JCLog.error(TAG, "Have joined the meeting");
            return false;
        }
        return true;
    }

    @Override
    public boolean leave() {
        // Sends a leave request of type 0 for this conference id. The return value is true in
        // every case, so callers learn the result only from the leave notification that onNotify
        // turns into onLeave.
        if (mState != 0) {
            JCMediaChannelParam.ConfLeave param = new JCMediaChannelParam.ConfLeave();
            param.confId = mConfId;
            param.type = 0;
            JCResult result = MtcMediaChannelEngine.getInstance().leaveConf(param);
            if (result.succ) {
                JCLog.info(TAG, "leave Leave the meeting");
            } else {
                JCLog.error(TAG, "leave function call failed");
            }

        } else {
            JCLog.error(TAG, "leave Not in the meeting");
        }
        return true;
    }

    @Override
    public boolean stop() {
        // Sends a leave request of type 1 keyed by the channel number rather than the conference
        // id. When the engine accepts it, the stop notifications handled in onNotify end the
        // session; when it refuses, leave is reported at once with reason 4.
        if (mState != 0) {
            JCMediaChannelParam.ConfLeave param = new JCMediaChannelParam.ConfLeave();
            param.confId = mChannelNumber;
            param.type = 1;
            JCResult result = MtcMediaChannelEngine.getInstance().leaveConf(param);
            if (result.succ) {
                JCLog.info(TAG, "stop");
            } else {
                JCLog.error(TAG, "stop function call failed");
                notifyLeave(4, true);
            }
        } else {
            JCLog.error(TAG, "stop no meeting");
        }
        return true;
    }

    @Override
    public boolean enableUploadAudioStream(boolean enable) {
        // Outside state 2 the flag is only stored and takes effect as localAudio in the next join.
        // In state 2 the local flag, the self participant and the property-change flag change only
        // after the engine accepts the request.
        if (mState == 2) {
            if (mSelfParticipant != null) {
                JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
                param.type = 0;
                param.confId = mConfId;
                param.on = enable;
                JCResult result = MtcMediaChannelEngine.getInstance().confMedia(param);
                if (result.succ) {
                    mUploadLocalAudio = enable;
                    mSelfParticipant.setAudio(enable);
                    mPropChangeParam.uploadAudio = true;
                    notifyMediaChannelPropertyChange(true);
                } else {
                    JCLog.error(TAG, "enableLocalAudioStream function call failed");
                    return false;
                }
            } else {
                JCLog.error(TAG, "enableLocalAudioStream No self object");
                return false;
            }
            JCLog.info(TAG, "enableLocalAudioStream %b", enable);
        } else {
            JCLog.info(TAG, "enableLocalAudioStream Not in the meeting");
            mUploadLocalAudio = enable;
        }
        return true;
    }

    @Override
    public boolean enableUploadVideoStream(boolean enable) {
        // Works like enableUploadAudioStream with request type 1. Turning video on in state 2 also
        // calls bindCameraIfNeed, so the engine is told which camera or video file to send.
        if (mState == 2) {
            if (mSelfParticipant != null) {
                JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
                param.type = 1;
                param.confId = mConfId;
                param.on = enable;
                JCResult result = MtcMediaChannelEngine.getInstance().confMedia(param);
                if (result.succ) {
                    mUploadLocalVideo = enable;
                    mSelfParticipant.setVideo(enable);
                    mPropChangeParam.uploadVideo = true;
                    notifyMediaChannelPropertyChange(true);
                } else {
                    JCLog.error(TAG, "enableLocalVideoStream function call failed");
                    return false;
                }
            } else {
                JCLog.error(TAG, "enableLocalVideoStream No self object");
                return false;
            }
            JCLog.info(TAG, "enableLocalVideoStream %b", enable);
            if (enable) {
                bindCameraIfNeed();
            }
        } else {
            JCLog.info(TAG, "enableLocalVideoStream Not in the meeting");
            mUploadLocalVideo = enable;
        }
        return true;
    }

    @Override
    public boolean enableAudioOutput(boolean enable) {
        // In state 2 this sends request type 5. Outside state 2 the value is only stored;
        // doWhenJoin passes it back into this method once the state reaches 2.
        if (mState == 2) {
            if (mSelfParticipant != null) {
                JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
                param.type = 5;
                param.confId = mConfId;
                param.on = enable;
                JCResult result = MtcMediaChannelEngine.getInstance().confMedia(param);
                if (result.succ) {
                    mAudioOutput = enable;
                    mPropChangeParam.audioOut = true;
                    notifyMediaChannelPropertyChange(true);
                    JCLog.info(TAG, "enableAudioOutput");
                } else {
                    JCLog.error(TAG, "enableAudioOutput function call failed");
                    return false;
                }
            } else {
                JCLog.error(TAG, "enableAudioOutput No self object");
                return false;
            }
        } else {
            JCLog.info(TAG, "enableAudioOutput Not in the meeting");
            mAudioOutput = enable;
        }
        return true;
    }

    @Override
    public boolean requestVideo(JCMediaChannelParticipant participant, int pictureSize) {
        // Needs state 2 and a participant whose video flag is on. The requested size is stored on
        // the participant only after the engine accepts the request, and that change is reported
        // as a participant update.
        if (mState == 2) {
            if (participant.isVideo()) {
                JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
                param.type = 3;
                param.confId = mConfId;
                param.uri = participant.getRenderId();
                param.pictureSize = translateToMtcPictureSize(pictureSize);
                param.pictureHight = translateToMtcPictureSize(pictureSize);
                // The height is the translated size and the width is 9/16 of it with integer
                // division. For pictureSize 3 the request is 768 high and 768 * 9 / 16 = 432 wide.
                // An unknown size translates to 0, which makes both dimensions 0.
                param.pictureWidth = translateToMtcPictureSize(pictureSize) * 9 / 16;
                param.frameRate = 30;
                JCResult result = MtcMediaChannelEngine.getInstance().confMedia(param);
                if (result.succ) {
                    participant.setPictureSize(pictureSize);
                    notifyParticipantUpdate(participant, true);
                    JCLog.info(TAG, "requestVideo");
                } else {
                    JCLog.error(TAG, "requestVideo function call failed");
                    return false;
                }
            } else {
                JCLog.error(TAG, "requestVideo The other party has not turned on the video");
                return false;
            }

        } else {
            JCLog.error(TAG, "requestVideo Not in the meeting");
            return false;
        }

        return true;
    }

    @Override
    public boolean requestScreenVideo(String screenUri, int pictureSize) {
        // Same request as requestVideo, but aimed at a screen render URI and not tied to a
        // participant. stopScreenShareVideo uses size 0 here.
        if (mState == 2) {
            JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
            param.type = 3;
            param.confId = mConfId;
            param.uri = screenUri;
            param.pictureSize = translateToMtcPictureSize(pictureSize);
            param.pictureHight = translateToMtcPictureSize(pictureSize);
            param.pictureWidth = translateToMtcPictureSize(pictureSize) * 9 / 16;
            param.frameRate = 30;
            JCResult result = MtcMediaChannelEngine.getInstance().confMedia(param);
            if (result.succ) {
                JCLog.info(TAG, "requestScreenVideo");
            } else {
                JCLog.error(TAG, "requestScreenVideo function call failed");
                return false;
            }
        } else {
            JCLog.error(TAG, "requestScreenVideo Not in the meeting");
            return false;
        }
        return true;
    }

    @Override
    public boolean enableCdn(boolean enable, int keyInterval) {
        // mCdnState 0 means CDN is not usable in this channel. Otherwise 1 is the off state and 2
        // the on state, and a request for the state already in effect returns false.
        // dealDeliveryJoin moves 0 to 1.
        if (mCdnState == 0) {
            JCLog.error(TAG, "Unable to use Cdn to push");
            return false;
        }
        if (enable && mCdnState == 2) {
            JCLog.error(TAG, "Cdn has been turned on");
            return false;
        }
        if (!enable && mCdnState == 1) {
            JCLog.error(TAG, "Cdn has been turned off");
            return false;
        }

        // Trace with mCdnState 1 and enable true. keyInterval 500 skips the message and sends
        // request type 6, moving the state to 2. keyInterval 2000 instead sends a message to the
        // delivery participant and returns true with the state unchanged. When the delivery
        // replies with its command result, onNotify calls enableCdn(true, -1), which now skips the
        // message and switches CDN on.
        boolean sendKeyInterval = false;
        if (enable && keyInterval >= KEY_INTERVAL_LIMIT) {
            JCLog.info(TAG, "Set the push keyframe interval");
            sendKeyInterval = sendMessage("text", "@" + MtcEngine.getInstance().userUriToUserId(mDeliveryUri) + " setmergekeyinterval " + keyInterval, mDeliveryUri);
            if (!sendKeyInterval) {
                JCLog.error(TAG, "Sending push keyframe interval message failed");
            }
        }

        // If the key-interval message fails, the code falls through to the direct switch, so CDN
        // still turns on without the interval.
        if (sendKeyInterval) {
            return true;
        } else {
            JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
            param.type = 6;
            param.confId = mConfId;
            param.on = enable;
            JCResult result = MtcMediaChannelEngine.getInstance().confMedia(param);
            if (result.succ) {
                JCLog.info(TAG, "enableCdn");
                // Flips between 1 and 2 after success. Because the checks above already rejected a
                // request for the current state, the flip always lands on the state that was asked
                // for.
                if (mCdnState == 1) {
                    mCdnState = 2;
                } else {
                    mCdnState = 1;
                }
                mPropChangeParam.cdn = true;
                notifyMediaChannelPropertyChange(true);
            } else {
                JCLog.error(TAG, "enableCdn function call failed");
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean enableRecord(boolean enable, RecordParam recordParam) {
        // Uses the same 0, 1 and 2 states as CDN. A RecordParam given when enabling replaces the
        // one kept from join; otherwise the join-time parameters are sent again.
        if (mRecordState == 0) {
            JCLog.error(TAG, "Unable to use video record");
            return false;
        }
        if (enable && mRecordState == 2) {
            JCLog.error(TAG, "Screen recording has been turned on");
            return false;
        }
        if (!enable && mRecordState == 1) {
            JCLog.error(TAG, "Screen recording has been turned off");
            return false;
        }
        if (enable && recordParam != null) {
            mRecordParam = recordParam;
        }
        JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
        param.type = 7;
        param.confId = mConfId;
        param.on = enable;
        param.recordParam = mRecordParam.recordString;
        JCResult result = MtcMediaChannelEngine.getInstance().confMedia(param);
        if (result.succ) {
            JCLog.info(TAG, "enableRecord");
            // As in enableCdn, the state is flipped only after the engine accepts the request, and
            // the change is reported as a record property change.
            if (mRecordState == 1) {
                mRecordState = 2;
            } else {
                mRecordState = 1;
            }
            mPropChangeParam.record = true;
            notifyMediaChannelPropertyChange(true);
        } else {
            JCLog.error(TAG, "enableRecord function call failed");
            return false;
        }
        return true;
    }

    @Override
    public boolean enableScreenShare(boolean enable, ScreenShareParam screenShareParam) {
        if (mState != 2) {
            JCLog.error(TAG, "Currently not joining the meeting");
            return false;
        }

        // Screen capture on the device is switched before the engine request, so a refused request
        // turns capture off again below. The bitrate, frame rate and resolution are sent only when
        // enabling with a ScreenShareParam.
        mMediaDevice.enableScreenCapture(enable);
        JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
        param.type = 8;
        param.confId = mConfId;
        param.on = enable;
        param.camera = ZmfVideo.CaptureScreen;
        if (enable && screenShareParam != null) {
            param.screenShareBitrate = screenShareParam.bitrate;
            param.screenShareFrameRate = screenShareParam.frameRate;
            param.screenShareResolution = screenShareParam.resolution;
        }
        JCResult result = MtcMediaChannelEngine.getInstance().confMedia(param);
        if (result.succ) {
            JCLog.info(TAG, "enableScreenShare " + enable);
            return true;
        }
        JCLog.error(TAG, "enableScreenSharefunction call failed");
        mMediaDevice.enableScreenCapture(false);
        return false;
    }

    @Override
    public JCMediaChannelParticipant getParticipant(String userId) {
        // Linear scan by user id using a null-tolerant comparison. It returns the first match, or
        // null when no participant has that id, which happens to the delivery participant because
        // it is never added to the list.
        for (JCMediaChannelParticipant participant : mParticipants) {
            if (TextUtils.equals(participant.getUserId(), userId)) {
                return participant;
            }
        }
        return null;
    }

    @Override
    public String getStatistics() {
        // Collects every current participant id into the request and returns the engine's string.
        // Outside state 2 it returns an empty string.
        if (mState == 2) {
            JCMediaChannelParam.ConfStatistics param = new JCMediaChannelParam.ConfStatistics();
            param.confId = mConfId;
            for (JCMediaChannelParticipant participant : mParticipants) {
                param.parts.add(participant.getUserId());
            }
            JCResult result = MtcMediaChannelEngine.getInstance().confStatistics(param);
            return result.strValue;
        } else {
            JCLog.error(TAG, "getStatistics Not in the meeting");
        }
        return "";
    }

    @Override
    public boolean setCustomProperty(String property) {
        // Needs no particular state and turns null into an empty string. mCustomProperty is not
        // changed here; it is updated only when a property-change notification brings the new
        // value back.
        JCMediaChannelParam.ConfCustomProperty param = new JCMediaChannelParam.ConfCustomProperty();
        param.confId = mConfId;
        param.customProperty = property == null ? "" : property;
        return MtcMediaChannelEngine.getInstance().confUpdateCustomProperty(param).succ;
    }

    @Override
    public String getCustomProperty() {
        return mCustomProperty;
    }

    @Override
    public boolean sendMessage(String type, String content, String toUserId) {
        // An empty content is rejected before any request is built. The type and the sender id
        // travel as a JSON string in the message's type field, which the receiving side in
        // onNotify parses back.
        if (mState == 2) {
            if (TextUtils.isEmpty(content)) {
                JCLog.error(TAG, "Failed to send message, content cannot be empty");
                return false;
            }
            JCMediaChannelParam.ConfMessage param = new JCMediaChannelParam.ConfMessage();
            param.confId = mConfId;
            try {
                JSONObject object = new JSONObject();
                object.put(MESSAGE_TYPE, type);
                object.put(MESSAGE_SENDER, mClient.getUserId());
                param.type = object.toString();
                param.toUserID = toUserId;
                param.content = content;
                JCResult result = MtcMediaChannelEngine.getInstance().sendConfMessage(param);
                if (!result.succ) {
                    JCLog.error(TAG, "Sending information failed");
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            JCLog.error(TAG, "sendMessage Not in the meeting");
            return false;
        }
        return true;
    }

    @Override
    public boolean sendCommand(String name, String param) {
        // Needs state 2. The name and parameter are passed to the engine unchanged, and the result
        // only decides the return value.
        if (mState == 2) {
            JCMediaChannelParam.ConfCommand paramCommand = new JCMediaChannelParam.ConfCommand();
            paramCommand.confId = mConfId;
            paramCommand.name = name;
            paramCommand.param = param;
            JCResult result = MtcMediaChannelEngine.getInstance().confSendCmd(paramCommand);
            if (result.succ) {
                JCLog.info(TAG, "Send command successfully");
            } else {
                JCLog.error(TAG, "Send command failed");
                return false;
            }
        } else {
            JCLog.error(TAG, "Unable to send command, not in conference");
            return false;
        }
        return true;
    }

    @Override
    public int inviteSipUser(String userId, SipParam sipParam) {
        // Returns the engine cookie on success, and the invite's outcome arrives later in onNotify
        // with that cookie. Any failure, including not being in state 2, returns -1. The SIP
        // extras are serialized only when present.
        if (mState == 2) {
            JCMediaChannelParam.ConfInviteSipUser param = new JCMediaChannelParam.ConfInviteSipUser();
            param.channelNumber = mChannelNumber;
            param.userId = userId;
            param.password = mPassword;
            if (sipParam != null) {
                param.callerNum = sipParam.callerNumber;
                param.coreNetId = sipParam.coreNetwork;
                if (sipParam.extra != null) {
                    param.param = sipParam.extra.toParamString();
                }
            }
            JCResult result = MtcMediaChannelEngine.getInstance().confInviteSipUser(param);
            if (result.succ) {
                return result.cookie;
            } else {
                JCLog.error(TAG, "inviteSipUser failed");
            }
        } else {
            JCLog.error(TAG, "inviteSipUser Not in the meeting");
        }
        return -1;
    }

    @Override
    public void setCustomRole(int customRole, JCMediaChannelParticipant participant) {
        String userId;
        int oldCustomRole;
        // A null participant, or one whose id is the local user's, means the local user. In that
        // case mCustomRole is updated at once, even outside state 2, so join sends it and the
        // request below is skipped until joined. For another user, the value is compared with that
        // participant's current role.
        if (participant != null && !TextUtils.equals(mClient.getUserId(), participant.getUserId())) {
            userId = participant.getUserId();
            oldCustomRole = participant.getCustomRole();
        } else {
            userId = mClient.getUserId();
            oldCustomRole = mCustomRole;
            mCustomRole = customRole;
        }
        // A request goes out only when the role actually changes and the channel is in state 2.
        // The masks and fields passed here are fixed values, and the engine's result is ignored.
        if (oldCustomRole != customRole && mState == 2) {
            JCMediaChannelParam.ConfSetRole param = new JCMediaChannelParam.ConfSetRole();
            param.confId = mConfId;
            param.userId = userId;
            param.maskRole = 0;
            param.role = 0;
            param.maskCustomRole = 0xF000;
            param.customRole = customRole;
            MtcMediaChannelEngine.getInstance().confSetRole(param);
        }
    }

    @Override
    public int getCustomRole() {
        return mCustomRole;
    }

    @Override
    public void setCustomState(int customState, JCMediaChannelParticipant participant) {
        String userId;
        int oldCustomState;
        // Same decision as setCustomRole, applied to the custom state and using the state request
        // with its own fixed mask.
        if (participant != null && !TextUtils.equals(mClient.getUserId(), participant.getUserId())) {
            userId = participant.getUserId();
            oldCustomState = participant.getCustomState();
        } else {
            userId = mClient.getUserId();
            oldCustomState = mCustomState;
            mCustomState = customState;
        }
        if (oldCustomState != customState && mState == 2) {
            JCMediaChannelParam.ConfSetState param = new JCMediaChannelParam.ConfSetState();
            param.confId = mConfId;
            param.userId = userId;
            param.maskState = 0;
            param.state = 0;
            param.maskCustomState = 0xF000;
            param.customState = customState;
            MtcMediaChannelEngine.getInstance().confSetState(param);
        }
    }

    @Override
    public int getCustomState() {
        return mCustomState;
    }

    @Override
    public boolean kick(JCMediaChannelParticipant participant) {
        // No state check. A null participant returns false; otherwise the engine's result is
        // returned.
        if (participant != null) {
            JCMediaChannelParam.ConfKick param = new JCMediaChannelParam.ConfKick();
            param.confId = mConfId;
            param.userId = participant.getUserId();
            JCResult result = MtcMediaChannelEngine.getInstance().confKick(param);
            return result.succ;
        }
        return false;
    }

    @Override
    public boolean sendCommandToDelivery(final String command) {
        // Requires a known delivery URI and either CDN or record in state 1. The command is sent
        // as a text message addressed to the delivery user id derived from that URI.
        if (!TextUtils.isEmpty(mDeliveryUri) && (mCdnState == 1 || mRecordState == 1)) {
            JCLog.info(TAG, "sendCommandToDelivery " + command);
            return sendMessage("text", "@" + MtcEngine.getInstance().userUriToUserId(mDeliveryUri) + " " + command, mDeliveryUri);
        }
        return false;
    }

    @Override
    public void enableSelfVideoRatio(boolean enable, float ratio) {
        // Request type 9 with the given ratio, only in state 2. Both a failure and a call outside
        // state 2 are only logged, since the method returns nothing.
        if (mState == 2) {
            JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
            param.type = 9; //选择对应的功能
            param.confId = mConfId; //此处是联席会议生成的confID
            param.on = enable; //设置为true则生效，false则取消

            param.ratio = ratio;
            JCResult result = MtcMediaChannelEngine.getInstance().confMedia(param);

            if (!result.succ) {
                JCLog.error(TAG, "setSelfVideoRatio fail");
            }
        } else {
            JCLog.error(TAG, "setSelfVideoRatio not joined");
        }
    }

    @Override
    public JCMediaDeviceVideoCanvas startScreenShareVideo(int renderType, int pictureSize) {
        JCLog.info(TAG, "startScreenShareVideo");
        // A null mScreenUserId is only logged, and the branches below still run.
        if (mScreenUserId == null) {
            JCLog.error(TAG, "screenUserId is null");
        }
        // When the local user is the sharer, the canvas renders the local screen capture source
        // and no remote video is requested.
        if (mScreenUserId != null && mClient.getUserId().equals(mScreenUserId)) {
            mScreenShareCanvas = mMediaDevice.startVideo(ZmfVideo.CaptureScreen, renderType);
        } else if (mScreenShareCanvas == null && !TextUtils.isEmpty(mScreenRenderId)) {
            mScreenShareCanvas = mMediaDevice.startVideo(mScreenRenderId, renderType);
            requestScreenVideo(mScreenRenderId, pictureSize);
            mScreenSharePictureSize = pictureSize;
        } else if (mScreenShareCanvas != null && mScreenSharePictureSize != pictureSize) {
            mScreenSharePictureSize = pictureSize;
            requestScreenVideo(mScreenRenderId, pictureSize);
        }

        return mScreenShareCanvas;
    }

    @Override
    public void stopScreenShareVideo() {
        JCLog.info(TAG, "stopScreenShareVideo");
        // For a remote share, the stream is first requested at size 0 before the local canvas is
        // stopped. Either way the canvas field is cleared, so the next start opens a new one.
        if (mScreenShareCanvas != null) {
            if (mScreenUserId == null) {
                JCLog.error(TAG, "screenUserId is null");
            }
            if (mScreenUserId != null && !mClient.getUserId().equals(mScreenUserId)) {
                requestScreenVideo(mScreenRenderId, 0);
            }
            mMediaDevice.stopVideo(mScreenShareCanvas);
            mScreenShareCanvas = null;
        }
    }

    @Override
    public JCMediaChannelParticipant getSelfParticipant() {
        return mSelfParticipant;
    }

    @Override
    public int getMaxResolution() {
        return mMaxResolution;
    }

    @Override
    public boolean subscribeParticipantAudio(JCMediaChannelParticipant participant, boolean subscribe) {
        // Requires state 2 and a participant other than the local user. The engine's return value
        // is ignored, so the participant's subscribe flag and the update callback follow the
        // request and not its result.
        if (mState != 2) {
            JCLog.error(TAG, "subscribeParticipantAudio failed, not joined");
            return false;
        }

        if (participant == null) {
            JCLog.error(TAG, "subscribeParticipantAudio failed, participant null");
            return false;
        }

        if (TextUtils.equals(mClient.getUserId(), participant.getUserId())) {
            JCLog.error(TAG, "subscribeParticipantAudio failed, can not subscribe self");
            return false;
        }

        JCMediaChannelParam.ConfMedia confMedia = new JCMediaChannelParam.ConfMedia();
        confMedia.type = 10;
        confMedia.confId = mConfId;
        confMedia.userId = participant.getUserId();
        confMedia.on = subscribe;
        MtcMediaChannelEngine.getInstance().confMedia(confMedia);

        JCLog.info(TAG, String.format("subscribeParticipantAudio userId:%s subscribe:%b", participant.getUserId(), subscribe));

        participant.setAudioSubscribe(subscribe);
        notifyParticipantUpdate(participant, true);

        return true;
    }

    @Override
    public void onNotify(String name, int cookie, String info) {
        // Notifications that JCMediaChannelNotify does not accept are dropped before parsing. Each
        // branch below handles one parsed type, and most ignore a notification whose channel
        // number differs from mChannelNumber.
        if (!JCMediaChannelNotify.canDeal(name)) {
            return;
        }

        if (!TextUtils.equals(name, "MtcConfVolumeChangedNotification")) {
            // Volume notifications are left out of this per-notification log line.
            JCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, info == null ? "" : info);
        }

        JCMediaChannelNotify notifyObj = new JCMediaChannelNotify();
        JCMediaChannelNotify.Conf notify = notifyObj.new Conf(name, info);
        if (notify.type == 1) {
            // Join results are matched on the conference id stored by join, because mChannelNumber
            // is only filled in by this success notification.
            if (mConfId == notify.joinOk.confId) {
                JCMediaChannelNotify.Conf.JoinOk joinOk = notify.joinOk;
                mChannelUri = joinOk.confUri;
                mChannelNumber = joinOk.number;
                mScreenUserId = joinOk.screenUserId;
                mScreenRenderId = joinOk.screenRenderId;
                mTitle = joinOk.title;
                mSessionId = joinOk.sessionId;
                mMaxResolution = joinOk.qualityGrade;

                // 填充成员对象
                for (JCMediaChannelNotify.Conf.Partp partp : joinOk.partps) {
                    // A participant whose role maps to type 3 is treated as the delivery stream.
                    // It is kept only as mDeliveryUri and never added to mParticipants, so
                    // getParticipant cannot find it.
                    if (translateFromMtcRole(partp.role) == 3) {
                        mDeliveryUri = partp.uri;
                        JCLog.info(TAG, "filter delivery");
                        continue;
                    }

                    // The self flag comes from comparing the participant's id with the client's
                    // user id, and that participant becomes mSelfParticipant. The role and state
                    // bits decide the audio, video and SIP flags, for example state 12 sets both
                    // audio and video.
                    JCMediaChannelParticipant participant = new JCMediaChannelParticipant(TextUtils.equals(partp.userId, mClient.getUserId()), mMediaDevice, this);
                    participant.setUserId(partp.userId);
                    participant.setDisplayName(partp.displayName);
                    participant.setRenderId(partp.uri);
                    participant.setAudio(hasAudioFromMtcRoleState(partp.state));
                    participant.setVideo(hasVideoFromMtcRoleState(partp.state));
                    participant.setSipTalking(hasSipTalking(partp.state));
                    participant.setType(translateFromMtcRole(partp.role));
                    participant.setRole(partp.role);
                    participant.setState(partp.state);
                    mParticipants.add(participant);

                    if (participant.isSelf()) {
                        mSelfParticipant = participant;
                    }
                }
                mCustomProperty = joinOk.customProperty;

                // The participant list and mSelfParticipant must be filled before this call,
                // because notifyJoin moves to state 2 and doWhenJoin reads the self participant's
                // audio and video flags.
                notifyJoin(true, 0, false);

                // When the delivery stream was already present at join time, record and CDN setup
                // runs now; otherwise it runs when the delivery joins later through the
                // add-participant branch.
                if (!TextUtils.isEmpty(mDeliveryUri)) {
                    dealDeliveryJoin();
                }
            } else {
                JCLog.info(TAG, "Join meeting id does not match");
            }
        } else if (notify.type == 2) {
            // A join failure moves the state back to 0 through notifyJoin, with the engine reason
            // translated.
            if (mConfId == notify.joinFail.confId) {
                notifyJoin(false, translateFromMtcReason(notify.joinFail.reason), false);
            } else {
                JCLog.info(TAG, "Join meeting id does not match");
            }
        } else if (notify.type == 3) {
            // Leave notifications for another channel number are ignored silently.
            if (notify.leave.number == mChannelNumber) {
                notifyLeave(translateFromMtcReason(notify.leave.reason), false);
            }
        } else if (notify.type == 15) {
            // Both stop branches report the stop result and then leave with reason 9, so callbacks
            // get onStop before onLeave. The success branch reports reason 0 and the failure
            // branch the translated engine reason.
            if (notify.stop.number == mChannelNumber) {
                notifyStop(true, 0, false);
                notifyLeave(9, false);

            } else {
                JCLog.info(TAG, "Stop conference number does not match");
            }
        } else if (notify.type == 16) {
            if (notify.stop.number == mChannelNumber) {
                notifyStop(false, translateFromMtcReason(notify.stop.reason), false);
                notifyLeave(9, false);

            } else {
                JCLog.info(TAG, "Stop conference number does not match");
            }
        } else if (notify.type == 4) {
            // Query answers are tied back to the channel id through the cookie. An unknown cookie
            // leaves channelId null, and the answer is then dropped without a callback.
            String channelId = getQueryChannelId(cookie);
            if (!TextUtils.isEmpty(channelId)) {
                JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId, notify.queryOk.number, notify.queryOk.clientCount, notify.queryOk.mMembers);
                notifyQuery(cookie, true, 0, queryInfo, false);
            }
        } else if (notify.type == 5) {
            String channelId = getQueryChannelId(cookie);
            if (!TextUtils.isEmpty(channelId)) {
                JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId, -1, -1, null);
                notifyQuery(cookie, false, translateFromMtcReason(notify.queryFail.reason), queryInfo, false);
            }
        } else if (notify.type == 6) {
            // Participants added after the join are never marked as self. A delivery participant
            // triggers record and CDN setup instead of a join callback.
            if (notify.addParticipant.number == mChannelNumber) {
                JCMediaChannelNotify.Conf.Partp partp = notify.addParticipant.partp;
                if (translateFromMtcRole(partp.role) == 3) {
                    mDeliveryUri = partp.uri;
                    JCLog.info(TAG, "filter delivery");
                    dealDeliveryJoin();
                } else {
                    JCMediaChannelParticipant participant = new JCMediaChannelParticipant(false, mMediaDevice, this);
                    participant.setUserId(partp.userId);
                    participant.setDisplayName(partp.displayName);
                    participant.setRenderId(partp.uri);
                    participant.setAudio(hasAudioFromMtcRoleState(partp.state));
                    participant.setVideo(hasVideoFromMtcRoleState(partp.state));
                    participant.setSipTalking(hasSipTalking(partp.state));
                    participant.setType(translateFromMtcRole(partp.role));
                    participant.setRole(partp.role);
                    participant.setState(partp.state);
                    mParticipants.add(participant);
                    notifyParticipantJoin(participant, false);
                }
            } else {
                JCLog.error(TAG, "The conference number is wrong.");
            }
        } else if (notify.type == 7) {
            // The participant is removed from the list before the callback is posted.
            // notifyParticipantUpdate skips any participant that is no longer listed when its
            // runnable runs.
            if (notify.removeParticipant.number == mChannelNumber) {
                JCMediaChannelParticipant participant = getParticipant(notify.removeParticipant.partp.userId);
                if (participant != null) {
                    mParticipants.remove(participant);
                    notifyParticipantLeft(participant, false);
                } else {
                    JCLog.error(TAG, "No such member");
                }
            } else {
                JCLog.error(TAG, "The conference number is wrong.");
            }
        } else if (notify.type == 8) {
            // Every field is overwritten from the notification, and the participant's own change
            // tracking decides what the update callback reports.
            if (notify.participantChanged.number == mChannelNumber) {
                JCMediaChannelNotify.Conf.ParticipantChanged partp = notify.participantChanged;
                JCMediaChannelParticipant participant = getParticipant(partp.userId);
                if (participant != null) {
                    participant.setDisplayName(partp.displayName);
                    participant.setAudio(hasAudioFromMtcRoleState(partp.state));
                    participant.setVideo(hasVideoFromMtcRoleState(partp.state));
                    participant.setSipTalking(hasSipTalking(partp.state));
                    participant.setType(translateFromMtcRole(partp.role));
                    participant.setRole(partp.role);
                    participant.setState(partp.state);
                    notifyParticipantUpdate(participant, false);

                    // The custom role and state for the local user follow what the server reports,
                    // so getCustomRole and getCustomState stay in line with remote changes.
                    if (participant == mSelfParticipant) {
                        mCustomRole = participant.getCustomRole();
                        mCustomState = participant.getCustomState();
                    }
                } else {
                    JCLog.error(TAG, "No such member");
                }
            } else {
                JCLog.error(TAG, "The conference number is wrong.");
            }
        } else if (notify.type == 9) {
            // Each user's raw level is reduced to a band. A callback is posted only when the band
            // changes and volumeChangeNotify is set, so small movements inside one band cause no
            // callback.
            if (notify.volumeChanged.number == mChannelNumber) {
                JCMediaChannelNotify.Conf.VolumeChanged volumeChanged = notify.volumeChanged;
                for (String userId : volumeChanged.mapVolume.keySet()) {
                    JCMediaChannelParticipant participant = getParticipant(userId);
                    if (participant != null) {
                        // Example with a raw level of 45: it is at least VOLUME_ZERO and below
                        // VOLUME_LOW, so the band is 1.
                        int newStatus = translateFromMtcVolumeStatus(volumeChanged.mapVolume.get(userId));

                        if (participant.getVolumeStatus() != newStatus) {
                            participant.setVolumeStatus(newStatus);
                            if (volumeChangeNotify) {
                                notifyParticipantVolumeChange(participant, false);
                            }
                        }
                    } else {
                        JCLog.error(TAG, "No such member");
                    }
                }
            } else {
                JCLog.error(TAG, "The conference number is wrong.");
            }
        } else if (notify.type == 10) {
            // This type ends the session locally with reason 12 and also sends a leave request to
            // the engine.
            notifyLeave(12, false);
            leave();
        } else if (notify.type == 11) {
            // Only properties that differ from the stored values are updated and flagged. A change
            // of sharer turns off local screen capture when the previous sharer was the local
            // user.
            if (notify.propChange.number == mChannelNumber) {
                if (!TextUtils.equals(mScreenUserId, notify.propChange.screenUserId)) {
                    if (TextUtils.equals(mClient.getUserId(), mScreenUserId)) {
                        mMediaDevice.enableScreenCapture(false);
                    }
                    mScreenRenderId = notify.propChange.screenRenderId;
                    mScreenUserId = notify.propChange.screenUserId;
                    mPropChangeParam.screenShare = true;
                    changeScreenShareVideoIfNeed();
                }
                if (!TextUtils.equals(mTitle, notify.propChange.title)) {
                    mTitle = notify.propChange.title;
                    mPropChangeParam.title = true;
                }
                if (!TextUtils.equals(mCustomProperty, notify.propChange.customProperty)) {
                    mCustomProperty = notify.propChange.customProperty;
                    mPropChangeParam.customProperty = true;
                }
                // Dispatched even when nothing differed, in which case callbacks get a
                // PropChangeParam with no new flags, unless earlier flags were still pending.
                notifyMediaChannelPropertyChange(false);
            } else {
                JCLog.error(TAG, "The conference number is wrong.");
            }
        } else if (notify.type == 12) {
            if (notify.messageReceived.number == mChannelNumber) {
                // 判断消息类型
                try {
                    // The type field holds the JSON written by sendMessage. A non-empty fromUserId
                    // from the server takes precedence over the sender named inside that JSON, and
                    // messages whose sender is not a listed participant are dropped.
                    JSONObject object = new JSONObject(notify.messageReceived.type);
                    String type = object.optString(MESSAGE_TYPE);
                    String sender = object.optString(MESSAGE_SENDER);
                    if (!TextUtils.isEmpty(notify.messageReceived.fromUserId)) {
                        sender = notify.messageReceived.fromUserId;
                    }
                    if (getParticipant(sender) != null) {
                        notifyMessageReceived(type, notify.messageReceived.content, sender, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A type field that is not valid JSON is treated as a plain text message from
                    // a listed participant.
                    if (getParticipant(notify.messageReceived.fromUserId) != null) {
                        if (!TextUtils.isEmpty(notify.messageReceived.fromUserId)) {
                            notifyMessageReceived("text", notify.messageReceived.content, notify.messageReceived.fromUserId, false);
                        }
                    } else if (!TextUtils.isEmpty(mDeliveryUri) && TextUtils.equals(MtcEngine.getInstance().userUriToUserId(mDeliveryUri), notify.messageReceived.fromUserId)) {
                        // Otherwise, a message from the delivery stream is read as a JSON command
                        // reply. A key-interval reply, whether it reports success or failure,
                        // makes enableCdn switch CDN on without resending the interval.
                        try {
                            JSONObject objectCmd = new JSONObject(notify.messageReceived.content);
                            String cmd = objectCmd.optString("cmd");
                            if (TextUtils.equals(cmd, "setmergekeyinterval")) {
                                if (objectCmd.optBoolean("val", false)) {
                                    JCLog.info(TAG, "Set keyframe interval successfully");
                                } else {
                                    JCLog.info(TAG, "Setting keyframe interval failed");
                                }
                                enableCdn(true, -1);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else {
                JCLog.error(TAG, "The conference number is wrong.");
            }
        } else if (notify.type == 13) {
            // SIP invite results carry the cookie returned by inviteSipUser. Success is reported
            // with reason 0 and failure always with reason 100.
            notifyInviteSipUserResult(cookie, true, 0, false);
        } else if (notify.type == 14) {
            notifyInviteSipUserResult(cookie, false, 100, false);
        } else if (notify.type == 17) {
            // Network status is applied only to listed participants; user ids that match none are
            // skipped without a log.
            if (notify.netStatus.number == mChannelNumber) {
                for (JCMediaChannelNotify.Conf.PartpNetStatus partpNetStatus : notify.netStatus.partpNetStatusList) {
                    JCMediaChannelParticipant participant = getParticipant(partpNetStatus.userId);
                    if (participant != null) {
                        participant.setNetStatus(partpNetStatus.status);
                        notifyParticipantUpdate(participant, false);
                    }
                }
            } else {
                JCLog.error(TAG, "The conference number is wrong.");
            }
        }
    }

    @Override
    protected void addCallback(JCMediaChannelCallback eventHandler) {
        // Adds to the same list that the constructor seeded, with no duplicate check.
        mCallbacks.add(eventHandler);
    }

    @Override
    protected void removeCallback(JCMediaChannelCallback eventHandler) {
        mCallbacks.remove(eventHandler);
    }

    /**
     * The result is applied only if the state is still 1 when the runnable runs. setState then
     * runs doWhenJoin or doWhenIdle and queues the state-change notice before the onJoin
     * callbacks.
     */
    private void notifyJoin(final boolean result, final int reason, boolean async) {
        JCLog.info(TAG, "async:%b notifyJoin", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 1) {
                    JCLog.error(TAG, "Notification join, the status is abnormal %d", mState);
                    return;
                }
                JCLog.info(TAG, "Join result: %b reason: %d", result, reason);
                if (result) {
                    setState(2, true);
                } else {
                    setState(0, true);
                }

                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onJoin(result, reason, mChannelId);
                }
            }
        }, async);
    }

    // 解散结果通知
    private void notifyStop(final boolean result, final int reason, boolean async) {
        // Reports the stop result without any state check and without changing the state; the
        // caller follows up with notifyLeave.
        JCLog.info(TAG, "async:%b notifyStop", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Dissolution result: %b reason: %d", result, reason);

                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onStop(result, reason);
                }
            }
        }, async);
    }

    // 离开通知
    private void notifyLeave(final int reason, boolean async) {
        // The state check happens when the runnable runs, so a second leave report for an already
        // idle session is dropped. Moving to state 0 clears all session data through doWhenIdle
        // before onLeave is called.
        JCLog.info(TAG, "async:%b notifyLeave", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState == 0) {
                    JCLog.error(TAG, "notify leave, the status is abnormal %d", mState);
                    return;
                }

                JCLog.info(TAG, "leave reason:%d", reason);

                setState(0, true);

                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onLeave(reason, mChannelId);
                }
            }
        }, async);
    }

    // 查询结果通知
    private void notifyQuery(final int operationId, final boolean result, final int reason, final JCMediaChannelQueryInfo queryInfo, boolean async) {
        // The map entry is removed here at post time, not inside the runnable; the runnable does
        // not read the map, so the order is harmless.
        JCLog.info(TAG, "async:%b notifyQuery", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Query Operation number: %d result: %b reason: %d", operationId, result, reason);

                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onQuery(operationId, result, reason, queryInfo);
                }
            }
        }, async);

        mMapQuery.remove(operationId);
    }

    // 联席会议状态改变通知
    private void notifyStateChange(final int state, final int oldState, boolean async) {
        // Only relays the old and new state; setState has already updated mState.
        JCLog.info(TAG, "async:%b notifyStateChange", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "State change %d->%d", oldState, state);

                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onMediaChannelStateChange(state, oldState);
                }
            }
        }, async);
    }

    // 联席会议属性变化通知
    private void notifyMediaChannelPropertyChange(boolean async) {
        // The runnable reads mPropChangeParam when it runs, so flags set between posting and
        // running are included in the same dispatch.
        JCLog.info(TAG, "async:%b notifyMediaChannelPropertyChange", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Outside state 2 the flags are neither dispatched nor reset, and they carry over
                // to the next dispatch.
                if (mState != 2) {
                    JCLog.error(TAG, "Attribute change, conference status is abnormal");
                    return;
                }
                JCLog.info(TAG, "Attribute change");

                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onMediaChannelPropertyChange(mPropChangeParam);
                }
                // A fresh object is created instead of clearing flags, so callbacks that kept the
                // previous object still see what it reported.
                mPropChangeParam = new PropChangeParam();
            }
        }, async);
    }

    // 成员加入
    private void notifyParticipantJoin(final JCMediaChannelParticipant participant, boolean async) {
        // Calls pickChangeParam and discards its result before the join callbacks, so the values
        // set when the participant was built are not reported again as an update.
        JCLog.info(TAG, "async:%b notifyParticipantJoin", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "User joins, the conference status is abnormal.");
                    return;
                }
                JCLog.info(TAG, "User joins %s", participant.getUserId());
                participant.pickChangeParam();

                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onParticipantJoin(participant);
                }
            }
        }, async);
    }

    // 成员离开
    private void notifyParticipantLeft(final JCMediaChannelParticipant participant, boolean async) {
        JCLog.info(TAG, "async:%b notifyParticipantLeft", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "The user leaves, the conference status is abnormal.");
                    return;
                }
                JCLog.info(TAG, "User leaves %s", participant.getUserId());

                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onParticipantLeft(participant);
                }
            }
        }, async);
    }

    // 成员状态更新
    private void notifyParticipantUpdate(final JCMediaChannelParticipant participant, boolean async) {
        // The update time is stamped when the notice is queued, even if the runnable later drops
        // it.
        JCLog.info(TAG, "async:%b notifyParticipantUpdate", async);

        participant.setLastUpdateTime(System.currentTimeMillis());

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "User update, conference status is abnormal");
                    return;
                }

                // Skips participants removed after the notice was queued.
                if (!mParticipants.contains(participant)) {
                    return;
                }

                JCLog.info(TAG, "User update %s", participant.getUserId());
                JCMediaChannelParticipant.ChangeParam temp = participant.pickChangeParam();
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onParticipantUpdate(participant, temp);
                }
            }
        }, async);
    }

    // 消息通知
    private void notifyMessageReceived(final String type, final String content, final String fromUserId, boolean async) {
        // The callbacks receive the type, content and sender as resolved in onNotify.
        JCLog.info(TAG, "async:%b notifyMessageReceived", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "Received a message, the conference status is abnormal");
                    return;
                }
                JCLog.info(TAG, "Received message sent by %s Type: %s Content: %s", fromUserId, type, content);

                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onMessageReceive(type, content, fromUserId);
                }
            }
        }, async);
    }

    // 邀请sip
    private void notifyInviteSipUserResult(final int operationId, final boolean result,
                                           final int reason, boolean async) {
        // Unlike the other helpers, this one checks the state when it is called, not inside the
        // runnable.
        if (mState != 2) {
            JCLog.error(TAG, "Sip invite, the conference status is abnormal");
            return;
        }

        JCLog.info(TAG, "async:%b notifyInviteSipUserResult", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Sip invitation Operation number: %d result: %b reason: %d", operationId, result, reason);

                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onInviteSipUserResult(operationId, result, reason);
                }
            }
        }, async);
    }

    /**
     * Stamps the update time at queue time, like notifyParticipantUpdate, and checks for state 2
     * when the runnable runs.
     */
    private void notifyParticipantVolumeChange(final JCMediaChannelParticipant participant, boolean async) {
        JCLog.info(TAG, "volume change %s volume:%d", participant.getUserId(), participant.getVolumeStatus());
        participant.setLastUpdateTime(System.currentTimeMillis());
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "volume change, the conference status is abnormal");
                    return;
                }
                JCLog.info(TAG, "volume change %s volume:%d", participant.getUserId(), participant.getVolumeStatus());
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onParticipantVolumeChange(participant);
                }
            }
        }, async);
    }

    /**
     * Setting the current state again does nothing. The side effects for states 0 and 2 run before
     * the state-change notice is queued, so callbacks see a session that is already set up or
     * cleared.
     */
    private void setState(int state, boolean async) {
        if (mState != state) {
            int oldState = mState;
            mState = state;

            // State 1 has no side effects of its own.
            if (mState == 0) {
                doWhenIdle();
            } else if (mState == 2) {
                doWhenJoin();
            }

            notifyStateChange(mState, oldState, async);
        }
    }

    /**
     * Re-sends the local upload choice that was stored before the join. Audio and video together
     * use request type 2, while video alone and audio alone reuse types 1 and 0, as the upload
     * methods do.
     */
    private void doWhenJoin() {
        // 如果自己对象本地视频和本地音频都是上传状态
        if (mSelfParticipant == null) {
            JCLog.error(TAG, "doWhenJoin No self object");
        } else if (mSelfParticipant.isVideo() && mSelfParticipant.isAudio()) {
            JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
            param.type = 2;
            param.confId = mConfId;
            param.on = true;
            MtcMediaChannelEngine.getInstance().confMedia(param);
        }
        // 如果自己对象本地视频是上传状态
        else if (mSelfParticipant.isVideo()) {
            JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
            param.type = 1;
            param.confId = mConfId;
            param.on = true;
            MtcMediaChannelEngine.getInstance().confMedia(param);
        }
        // 如果自己对象本地音频是上传状态
        else if (mSelfParticipant.isAudio()) {
            JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
            param.type = 0;
            param.confId = mConfId;
            param.on = true;
            MtcMediaChannelEngine.getInstance().confMedia(param);
        }

        // Called after mState is already 2, so the stored output choice now goes to the engine
        // instead of only being stored.
        enableAudioOutput(mAudioOutput);

        if (mMediaDevice != null) {
            // Binds the camera through bindCameraIfNeed and starts device audio.
            onCameraUpdate();
            mMediaDevice.startAudio();
        } else {
            JCLog.error(TAG, "Destroyed");
        }

        // Marks the engine as having a media channel; doWhenIdle clears this mark.
        MtcEngine.getInstance().setHasMediaChannel(true);
    }

    /**
     * Clears all session data so the next join starts clean. Upload and output flags are kept, and
     * the password goes back to the default.
     */
    private void doWhenIdle() {
        mPassword = DEFAULT_PASSWORD;
        mChannelUri = "";
        mChannelNumber = -1;
        mSessionId = "";
        mTitle = "";
        mScreenUserId = null;
        mScreenRenderId = null;
        mDeliveryUri = null;
        mRecordState = 0;
        mCdnState = 0;
        mCdnUri = null;
        mRecordParam = null;
        // Each participant's video is stopped before the list is cleared, and mSelfParticipant
        // goes with it.
        for (JCMediaChannelParticipant participant : mParticipants) {
            participant.stopVideo();
        }
        mParticipants.clear();
        mSelfParticipant = null;

        MtcEngine.getInstance().setHasMediaChannel(false);

        mCustomProperty = "";
        mMapQuery.clear();

        mCustomState = 0;
        mCustomRole = 0;

        if (mMediaDevice != null) {
            // Device audio, speaker and all videos are stopped only when the engine reports no
            // active calls. Screen capture is turned off in every case.
            if (!MtcEngine.getInstance().getHasCalls()) {
                mMediaDevice.stopAudio();
                mMediaDevice.enableSpeaker(false);
                mMediaDevice.stopAllVideos();
            }
            mMediaDevice.enableScreenCapture(false);
            // mScreenUserId is already null here, so stopScreenShareVideo only stops and clears
            // the canvas and skips the size-0 request.
            stopScreenShareVideo();
        } else {
            JCLog.error(TAG, "Destroyed");
        }
    }

    /**
     * Maps sizes 1 to 4 to 256, 512, 768 and 1024. Any other value, including 0, gives 0.
     */
    private int translateToMtcPictureSize(int pictureSize) {
        if (pictureSize == 1) {
            return 256;
        } else if (pictureSize == 2) {
            return 512;
        } else if (pictureSize == 3) {
            return 768;
        } else if (pictureSize == 4) {
            return 1024;
        } else {
            return 0;
        }
    }

    /**
     * Moves record and CDN from 0 to 1 only when join supplied their parameters. Both changes are
     * flagged in one property dispatch.
     */
    private void dealDeliveryJoin() {
        if (mRecordParam != null) {
            mRecordState = 1;
            mPropChangeParam.record = true;
        }
        if (!TextUtils.isEmpty(mCdnUri)) {
            mCdnState = 1;
            mPropChangeParam.cdn = true;
        }
        notifyMediaChannelPropertyChange(false);

        // The command is sent with sendCommand, which needs state 2. During the join-success
        // branch the state is still 1 until notifyJoin's runnable runs, so the send can be refused
        // there.
        sendCommand("ReplayApplyMode", "{\"MtcConfCompositeModeKey\": 5}");
    }

    /**
     * Bit 8 of the participant state gives the audio flag. For state 12, 12 & 8 = 8, so audio is
     * on.
     */
    private boolean hasAudioFromMtcRoleState(int state) {
        return (state & 8) > 0;
    }

    private boolean hasVideoFromMtcRoleState(int state) {
        return (state & 4) > 0;
    }

    /**
     * The value 0x1000000 is positive in an int, so the greater-than-zero test works for this bit.
     */
    private boolean hasSipTalking(int state) {
        return (state & 0x1000000) > 0;
    }

    /**
     * Acts only in state 2 with self video on and either a camera or a video file open. An open
     * video file takes precedence over the camera.
     */
    private void bindCameraIfNeed() {
        if (mState == 2 && mSelfParticipant != null && mSelfParticipant.isVideo() &&
                (mMediaDevice.isCameraOpen() || mMediaDevice.isVideoFileOpen())) {
            JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
            param.type = 4;
            param.confId = mConfId;
            if (mMediaDevice.isVideoFileOpen()) {
                param.camera = mMediaDevice.getVideoFileId();
            } else {
                param.camera = mMediaDevice.getCamera().cameraId;
            }
            MtcMediaChannelEngine.getInstance().confMedia(param);
        }
    }

    /**
     * The bits are tested from highest to lowest and the first set bit wins. For role 0x600 the
     * result is 1, for 0x100 it is 3, and for no matching bits it is 0.
     */
    private int translateFromMtcRole(int role) {
        if ((role & 0x400) > 0) {
            return 1;
        } else if ((role & 0x200) > 0) {
            return 2;
        } else if ((role & 0x100) > 0) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Known engine reasons map to fixed values, for example 2001 to 8 and 2103 to 2. Zero stays 0
     * and any other code becomes 100.
     */
    private int translateFromMtcReason(int reason) {
        if (reason == 0) {
            return 0;
        } else if (reason == 2001) {
            return 8;
        } else if (reason == 2002) {
            return 6;
        } else if (reason == 2003) {
            return 7;
        } else if (reason == 2005) {
            return 9;
        } else if (reason == 2103) {
            return 2;
        } else if (reason == 2104) {
            return 11;
        } else if (reason == 2106) {
            return 10;
        } else if (reason == 2108) {
            return 14;
        } else if (reason == 2400) {
            return 13;
        } else {
            // 默认值
            return 100;
        }
    }

    /**
     * Example bands: 29 gives 0, 30 gives 1, 75 gives 3, and 85 or -1 give 4.
     */
    private int translateFromMtcVolumeStatus(int status) {
        if (status >= 0 && status < VOLUME_ZERO) {
            return 0;
        } else if (status >= VOLUME_ZERO && status < VOLUME_LOW) {
            return 1;
        } else if (status >= VOLUME_LOW && status < VOLUME_MID) {
            return 2;
        } else if (status >= VOLUME_MID && status < VOLUME_HIGH) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Returns the channel id stored by query for this cookie, or null with an error log when the
     * cookie is not in the map, for example after doWhenIdle cleared it.
     */
    private String getQueryChannelId(int cookie) {
        if (mMapQuery.containsKey(cookie)) {
            return mMapQuery.get(cookie);
        } else {
            JCLog.error(TAG, "Meeting id not found");
        }
        return null;
    }

    private void changeScreenShareVideoIfNeed() {
    }

}
