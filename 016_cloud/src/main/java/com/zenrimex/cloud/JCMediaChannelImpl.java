/*
 * Runs one conference media channel on top of the MtcEngine singleton. Public calls such as join,
 * leave, stop, the media toggles and messaging build JCParam requests, send them to the engine and
 * record local state. Engine events arrive in onNotify, which matches them by conference id or
 * channel number, updates the participant list and channel fields, and reports to the registered
 * callbacks. mState moves from 0 (idle) to 1 (after a join or joinEx request is accepted), to 2
 * (when notifyJoin reports success), and back to 0 through a failed join or notifyLeave. setState
 * runs doWhenJoin on entering 2 and doWhenIdle on entering 0. Callback delivery is posted through
 * JCClientThreadImpl, and most posted runnables recheck mState when they run.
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

/**
 * Listens to three sources: engine notifications, client events and media device events. The
 * constructor registers this object with each source, and destroyObj removes it again.
 */
class JCMediaChannelImpl extends JCMediaChannel implements MtcEngine.MtcNotifyListener, JCClientCallback, JCMediaDeviceCallback {
    private static final String TAG = JCMediaChannelImpl.class.getSimpleName();
    /**
     * Milliseconds, used twice by notifyParticipantUpdate: as the minimum gap between two posted
     * updates for one participant, and as the delay before a posted update runs.
     */
    private static final int PART_UPDATE_MIN_INTERNAL = 2000;
    /**
     * Exclusive bounds for config_capacity: setConfig accepts 1 to 15 and rejects 0 and 16.
     */
    private static final int MIN_CAPACITY = 0;
    private static final int MAX_CAPACITY = 16;
    //volume
    private static final int VOLUME_ZERO = 1;
    /**
     * Thresholds for translateFromMtcVolumeStatus: 2 to 30 maps to status 2, and 31 to 60 maps to
     * status 3.
     */
    private static final int VOLUME_LOW = 30;
    private static final int VOLUME_MID = 60;
    /**
     * JSON key under which sendMessage stores the caller's message type inside the engine's type
     * field; the type-12 handler reads it back under the same key.
     */
    private static final String MESSAGE_TYPE = "MESSAGE_TYPE";
    /**
     * JSON key carrying the sender's user id, so the receiver can check that the sender is a
     * listed participant.
     */
    private static final String MESSAGE_SENDER = "MESSAGE_SENDER";
    /**
     * Fallback that join writes to mPassword when a params map is given without a "password"
     * entry. With a null params map, mPassword keeps its value from the previous join.
     */
    private static final String DEFAULT_PASSWORD = "123456";
    /**
     * enableCdn sends the key-interval message to the delivery member only when keyInterval is at
     * least this value. The follow-up call passes -1 so that it goes straight to the push request.
     */
    private static final int KEY_INTERVAL_LIMIT = 1000;
    /**
     * Every notify* runnable iterates this list. It is filled by the constructor and addCallback,
     * and emptied by destroyObj.
     */
    private List<JCMediaChannelCallback> mCallbacks = new ArrayList<JCMediaChannelCallback>();
    //Client
    private JCClient mClient;
    /**
     * Set to null by destroyObj; doWhenJoin and doWhenIdle check for null before touching the
     * device.
     */
    private JCMediaDevice mMediaDevice;
    //会议
    private int mConfId;
    /**
     * Set from the engine's confUri on join success. join sets it to the argument or to ""
     * depending on uriMode.
     */
    private String mChannelUri;
    /**
     * Filled from the join-success event and compared against the number carried by every later
     * conference event. doWhenIdle resets it to -1.
     */
    private int mChannelNumber;
    private String mTitle;
    /**
     * Holds the conference members without the role-3 delivery member. getParticipants hands out
     * this same list.
     */
    private List<JCMediaChannelParticipant> mParticipants = new ArrayList<JCMediaChannelParticipant>();
    private String mChannelId;
    /**
     * 0 idle, 1 join requested, 2 joined. It is changed only through setState.
     */
    private int mState;
    /**
     * These three flags are requested values. Outside a conference the enable methods only store
     * them; join sends the two upload flags, and doWhenJoin applies mAudioOutput.
     */
    private boolean mUploadLocalAudio;
    private boolean mUploadLocalVideo;
    private boolean mAudioOutput;
    /**
     * Render id and user id of the current screen share, set on join success and when a
     * property-change event carries a new render id.
     */
    private String mScreenRenderId;
    private String mScreenUserId;
    /**
     * 0 means recording is unavailable, 1 means available but off, and 2 means on.
     * dealDeliveryJoin raises 0 to 1, and each successful enableRecord toggles between 1 and 2.
     */
    private int mRecordState;
    /**
     * Same three values as mRecordState, applied to CDN pushing and toggled by enableCdn.
     */
    private int mCdnState;
    /**
     * Both come from the join params. They select the webcasting uri at join, and a non-empty
     * value makes dealDeliveryJoin mark the matching feature available.
     */
    private String mCdnUri;
    private String mRecordParam;
    /**
     * The participant whose user id equals the client's user id, found while join success builds
     * the list. The media enable methods need it once joined.
     */
    private JCMediaChannelParticipant mSelfParticipant;
    /**
     * Kept as a string so getConfig can return it unchanged. join parses it with Integer.valueOf.
     */
    private String mCapacity = "6";
    /**
     * Collects which channel properties changed. notifyMediaChannelPropertyChange hands it to the
     * callbacks and then replaces it with a fresh object.
     */
    private PropChangeParam mPropChangeParam;
    private String mSipCallerNum = null;
    private String mSipCoreNetwork = null;
    private String mPassword = DEFAULT_PASSWORD;
    /**
     * Uri of the role-3 member. It is the target of the key-interval message, and it identifies
     * that member's replies in the type-12 handler.
     */
    private String mDeliveryUri;
    /**
     * Controls whether a volume-level change alone triggers notifyParticipantUpdate.
     */
    private boolean mNotifyVolumeChange = true;
    /**
     * Maps the engine cookie returned by query to the channel id it asked about, so the type-4 and
     * type-5 replies can rebuild the query info.
     */
    private Map<Integer, String> mMapQuery = new HashMap<Integer, String>();
    /**
     * Local copy of the conference custom properties. join success and property-change events
     * replace the whole map with the engine's map.
     */
    private Map<String, String> mMapCustomProperty = new HashMap<String, String>();

    /**
     * Rejects any null argument with a RuntimeException. It then defaults to video upload on,
     * audio upload off and audio output on; these are the values the first join sends.
     */
    JCMediaChannelImpl(JCClient client, JCMediaDevice mediaDevice, JCMediaChannelCallback eventHandler) {
        if (client == null) {
            throw new RuntimeException("JCMediaChannel client cannot be null!");
        }
        if (mediaDevice == null) {
            throw new RuntimeException("JCMediaChannel mediaDevice cannot be null!");
        }
        if (eventHandler == null) {
            throw new RuntimeException("JCMediaChannel eventHandler cannot be null!");
        }
        mPropChangeParam = new PropChangeParam();
        mCallbacks.add(eventHandler);
        mClient = client;
        mMediaDevice = mediaDevice;
        // Registers with the client, the device and the engine so that onLogout, onCameraUpdate
        // and onNotify start arriving. destroyObj undoes all three registrations.
        mClient.addCallback(this);
        mMediaDevice.addCallback(this);
        MtcEngine.getInstance().addMtcNotifyListener(this);
        mTitle = "";
        mUploadLocalVideo = true;
        mUploadLocalAudio = false;
        mAudioOutput = true;
    }

    @Override
    public void onCameraUpdate() {
        //根据会议属性，上传视频
        if (mState == 2 && mSelfParticipant != null && mSelfParticipant.isVideo() && (mMediaDevice.isCameraOpen() || mMediaDevice.isVideoFileOpen())) {
            JCParam.ConfMedia param = new JCParam.ConfMedia();
            param.type = 4;
            param.confId = mConfId;

            // An open video file takes priority over the camera as the video source.
            if (mMediaDevice.isVideoFileOpen()) {
                param.camera = mMediaDevice.getVideoFileId();
            } else {
                param.camera = mMediaDevice.getCamera();
            }
            MtcEngine.getInstance().confMedia(param);
        }
    }

    @Override
    public void onAudioOutputTypeChange(boolean isSpeaker) {

    }

    @Override
    public void onRenderReceived(JCMediaDeviceVideoCanvas renderInfo) {

    }

    @Override
    public void onRenderStart(JCMediaDeviceVideoCanvas renderInfo) {

    }

    @Override
    public void onLogin(boolean result, int reason) {

    }

    @Override
    public void onLogout(int reason) {
        // A logout while joining or joined is reported as a leave with reason 1. The posted
        // runnable moves the state to 0 and clears the channel data.
        if (mState != 0) {
            notifyLeave(1);
        }
    }

    @Override
    public void onClientStateChange(int state, int oldState) {

    }

    @Override
    protected void destroyObj() {
        // Empties the callbacks and detaches from all three sources. Afterwards mClient is null,
        // and join, joinEx, sendMessage and the join-success handler read it, so they are not to
        // be used after this call.
        mCallbacks.clear();
        mClient.removeCallback(this);
        mMediaDevice.removeCallback(this);
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mMediaDevice = null;
        mClient = null;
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
        // Returns the internal list itself; onNotify adds to it and removes from it as members
        // come and go.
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
    public boolean setConfig(String key, String value) {
        // Capacity must parse to a value strictly between MIN_CAPACITY and MAX_CAPACITY: "15" is
        // stored, while "16" and "" return false. A non-numeric value for capacity or
        // volume-change makes Integer.valueOf throw NumberFormatException. Unknown keys return
        // false.
        boolean ret = true;
        if (TextUtils.equals(key, "config_capacity")) {
            if (TextUtils.isEmpty(value) || Integer.valueOf(value) <= MIN_CAPACITY || Integer.valueOf(value) >= MAX_CAPACITY) {
                ret = false;
            } else {
                mCapacity = value;
            }
        } else if (TextUtils.equals(key, "config_sip_caller_number")) {
            mSipCallerNum = value;
        } else if (TextUtils.equals(key, "config_sip_core_network")) {
            mSipCoreNetwork = value;
        } else if (TextUtils.equals(key, "config_notify_volume_change")) {
            mNotifyVolumeChange = Integer.valueOf(value) > 0;
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public String getConfig(String key) {
        // Returns the stored strings. The volume flag comes back as "1" or "0", and an unknown key
        // returns null.
        if (TextUtils.equals(key, "config_capacity")) {
            return mCapacity;
        } else if (TextUtils.equals(key, "config_sip_caller_number")) {
            return mSipCallerNum;
        } else if (TextUtils.equals(key, "config_sip_core_network")) {
            return mSipCoreNetwork;
        } else if (TextUtils.equals(key, "config_notify_volume_change")) {
            return mNotifyVolumeChange ? "1" : "0";
        } else {
            return null;
        }
    }

    @Override
    public int query(String channelId) {
        // Returns the engine cookie either way. On success the cookie is remembered, and the
        // result comes later through a type-4 or type-5 event. On failure, onQuery is posted at
        // once with reason 4 and -1 for number and client count.
        JCParam.ConfQuery param = new JCParam.ConfQuery();
        param.channelId = channelId;
        JCResult result = MtcEngine.getInstance().queryConf(param);
        if (result.succ) {
            JCLog.info(TAG, "查询处理 操作号:%d", result.cookie);
            mMapQuery.put(result.cookie, channelId);
        } else {
            JCLog.error(TAG, "查询调用失败");
            JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId, -1, -1, null);
            notifyQuery(result.cookie, false, 4, queryInfo);
        }
        return result.cookie;
    }

    @Override
    public boolean join(String channelIdOrUri, Map<String, String> params) {
        // Allowed only from state 0; otherwise it logs and returns false. A true result only means
        // the request was accepted; the outcome arrives as a type-1 or type-2 event in onNotify.
        if (mState == 0) {
            int maxResolution = 0;
            boolean smoothMode = true;
            boolean joinUriMode = false;
            int heartbeatTime = -1;
            int heartbeatTimeout = -1;
            if (params != null) {
                if (params.containsKey("cdn")) {
                    mCdnUri = params.get("cdn");
                    JCLog.info(TAG, "param cdn=%s", mCdnUri);
                }
                if (params.containsKey("record")) {
                    mRecordParam = params.get("record");
                    JCLog.info(TAG, "param record=%s", mRecordParam);
                }
                if (params.containsKey("password")) {
                    mPassword = params.get("password");
                    JCLog.info(TAG, "param password set");
                } else {
                    // Resets the password for each join that passes params without one, so a
                    // password from an earlier join is not reused.
                    mPassword = DEFAULT_PASSWORD;
                }
                // Integer.valueOf throws NumberFormatException if this entry is not a number. The
                // same holds for the two heartbeat entries.
                if (params.containsKey("maxResolution")) {
                    maxResolution = Integer.valueOf(params.get("maxResolution"));
                    JCLog.info(TAG, "param maxResolution=%d set", maxResolution);
                }
                if (params.containsKey("smoothMode")) {
                    smoothMode = Boolean.parseBoolean(params.get("smoothMode"));
                    JCLog.info(TAG, "param smoothMode= " + smoothMode);
                }
                if (params.containsKey("uriMode")) {
                    joinUriMode = Boolean.parseBoolean(params.get("uriMode"));
                    JCLog.info(TAG, "param joinUriMode= " + joinUriMode);
                }
                if (params.containsKey("HeartbeatTime")) {
                    heartbeatTime = Integer.valueOf(params.get("HeartbeatTime"));
                }
                if (params.containsKey("HeartbeatTimeout")) {
                    heartbeatTimeout = Integer.valueOf(params.get("HeartbeatTimeout"));
                }
            }
            JCParam.ConfJoin param = new JCParam.ConfJoin();
            param.channelId = channelIdOrUri;
            // Falls back to the user id when the client has no display name.
            param.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
            param.video = true;
            param.localAudio = mUploadLocalAudio;
            param.localVideo = mUploadLocalVideo;
            param.regionId = 0;
            param.capacity = Integer.valueOf(mCapacity);
            param.password = mPassword;
            param.maxResolution = maxResolution;
            param.smoothMode = smoothMode;
            param.joinUriMode = joinUriMode;
            //加入会议的时候直接在webcasting中加入record
            if (!TextUtils.isEmpty(mCdnUri)) {
                param.webCastingUri = mCdnUri;
            } else if (!TextUtils.isEmpty(mRecordParam)) {
                param.webCastingUri = "http://record/";
            }
            JCResult result = MtcEngine.getInstance().joinConf(param);
            if (result.succ) {
                // mConfId comes from the engine's long result truncated to int, and join-success
                // and join-fail events are matched against it.
                mConfId = (int) result.longValue;
                // In uri mode the argument is kept as the channel uri and the id is blanked;
                // otherwise the reverse. Join success later overwrites mChannelUri with the
                // engine's confUri in both cases.
                if (joinUriMode) {
                    mChannelId = "";
                    mChannelUri = channelIdOrUri;
                } else {
                    mChannelId = channelIdOrUri;
                    mChannelUri = "";
                }
                setState(1);
                JCLog.info(TAG, "join");
                return true;
            } else {
                JCLog.error(TAG, "join 调用失败");
                notifyJoin(false, 4);
            }
        } else {
            JCLog.error(TAG, "已有会议加入");
        }
        return false;
    }

    @Override
    public boolean leave() {
        // Sends leave type 0 and reports the leave locally with reason 8 whether or not the engine
        // accepted the request. It returns true in every case.
        if (mState != 0) {
            JCParam.ConfLeave param = new JCParam.ConfLeave();
            param.confId = mConfId;
            param.type = 0;
            JCResult result = MtcEngine.getInstance().leaveConf(param);
            if (result.succ) {
                JCLog.info(TAG, "leave 离开会议");
            } else {
                JCLog.error(TAG, "leave 调用失败");
            }
            notifyLeave(8);
        } else {
            JCLog.error(TAG, "leave 未在会议中");
        }
        return true;
    }

    @Override
    public boolean stop() {
        // Sends leave type 1 (end the conference) with the channel number. On success nothing is
        // reported yet: the type-15 or type-16 event later posts onStop and then a leave with
        // reason 9. An engine refusal reports a leave with reason 4 at once.
        if (mState != 0) {
            JCParam.ConfLeave param = new JCParam.ConfLeave();
            param.confId = mChannelNumber;
            param.type = 1;
            JCResult result = MtcEngine.getInstance().leaveConf(param);
            if (result.succ) {
                JCLog.info(TAG, "stop");
            } else {
                JCLog.error(TAG, "stop 调用失败");

                notifyLeave(4);
            }
        } else {
            JCLog.error(TAG, "stop 无会议");
        }
        return true;
    }

    @Override
    public boolean enableUploadAudioStream(boolean enable) {
        // Once joined, the change goes to the engine as media type 0 and is mirrored on the self
        // participant only if the engine accepts it. Outside a conference the value is just stored
        // for the next join, and true is returned.
        if (mState == 2) {
            if (mSelfParticipant != null) {
                JCParam.ConfMedia param = new JCParam.ConfMedia();
                param.type = 0;//媒体指令类型 0. 上传音频; 1. 上传视频; 2. 上传视频和音频; 3. 请求视频; 4.切换上传视频; 5.打开或关闭音频输出; 6.开启或关闭会议推流; 7.开启或关闭会议录制;
                param.confId = mConfId;
                param.on = enable;
                JCResult result = MtcEngine.getInstance().confMedia(param);
                if (result.succ) {
                    mUploadLocalAudio = enable;
                    mSelfParticipant.setAudio(enable);
                    // Marks the audio-upload flag so the posted property change tells callbacks
                    // what changed.
                    mPropChangeParam.uploadAudio = true;
                    notifyMediaChannelPropertyChange();
                    JCLog.info(TAG, "enableLocalAudioStream %b", enable);
                    return true;
                } else {
                    JCLog.error(TAG, "enableLocalAudioStream 调用失败");
                }
            } else {
                JCLog.error(TAG, "enableLocalAudioStream 无自身对象");
            }
        } else {
            JCLog.info(TAG, "enableLocalAudioStream 未在会议中");
            mUploadLocalAudio = enable;
            return true;
        }
        return false;
    }

    @Override
    public boolean enableUploadVideoStream(boolean enable) {
        // Same flow as the audio variant, using media type 1 and the video flag of the self
        // participant.
        if (mState == 2) {
            if (mSelfParticipant != null) {
                JCParam.ConfMedia param = new JCParam.ConfMedia();
                param.type = 1;
                param.confId = mConfId;
                param.on = enable;
                JCResult result = MtcEngine.getInstance().confMedia(param);
                if (result.succ) {
                    mUploadLocalVideo = enable;
                    mSelfParticipant.setVideo(enable);
                    mPropChangeParam.uploadVideo = true;
                    notifyMediaChannelPropertyChange();
                    JCLog.info(TAG, "enableLocalVideoStream %b", enable);
                    return true;
                } else {
                    JCLog.error(TAG, "enableLocalVideoStream 调用失败");
                }
            } else {
                JCLog.error(TAG, "enableLocalVideoStream 无自身对象");
            }
        } else {
            JCLog.info(TAG, "enableLocalVideoStream 未在会议中");
            mUploadLocalVideo = enable;
            return true;
        }
        return false;
    }

    @Override
    public boolean enableAudioOutput(boolean enable) {
        // Uses media type 5. Outside a conference the value is stored; doWhenJoin calls this
        // method again once the state is 2, which sends it to the engine.
        if (mState == 2) {
            if (mSelfParticipant != null) {
                JCParam.ConfMedia param = new JCParam.ConfMedia();
                param.type = 5;
                param.confId = mConfId;
                param.on = enable;
                JCResult result = MtcEngine.getInstance().confMedia(param);
                if (result.succ) {
                    mAudioOutput = enable;
                    mPropChangeParam.audioOut = true;
                    notifyMediaChannelPropertyChange();
                    JCLog.info(TAG, "enableAudioOutput");
                    return true;
                } else {
                    JCLog.error(TAG, "enableAudioOutput 调用失败");
                }
            } else {
                JCLog.error(TAG, "enableAudioOutput 无自身对象");
            }
        } else {
            JCLog.info(TAG, "enableAudioOutput 未在会议中");
            mAudioOutput = enable;
            return true;
        }
        return false;
    }

    @Override
    public boolean requestVideo(JCMediaChannelParticipant participant, int size) {
        // Asks the engine for a remote participant's video at 30 fps. Only a participant whose
        // state carries the video bit is requested. On success the size is stored on the
        // participant and an update is posted, subject to the two-second throttle.
        if (mState == 2) {
            if (participant.isVideo()) {
                JCParam.ConfMedia param = new JCParam.ConfMedia();
                param.type = 3;//媒体指令类型 0. 上传音频; 1. 上传视频; 2. 上传视频和音频; 3. 请求视频; 4.切换上传视频; 5.打开或关闭音频输出; 6.开启或关闭会议推流; 7.开启或关闭会议录制;
                param.confId = mConfId;
                param.uri = participant.getRenderId();
                // Sizes 1 to 4 map to 256, 512, 768 and 1024; any other size sends 0.
                param.pictureSize = translateToMtcPictureSize(size);
                param.frameRate = 30;
                JCResult result = MtcEngine.getInstance().confMedia(param);
                if (result.succ) {
                    participant.setPictureSize(size);
                    notifyParticipantUpdate(participant);
                    JCLog.info(TAG, "requestVideo");
                    return true;
                } else {
                    JCLog.error(TAG, "requestVideo 调用失败");
                }
            } else {
                JCLog.error(TAG, "requestVideo 对方未开启视频");
            }

        } else {
            JCLog.error(TAG, "requestVideo 未在会议中");
        }
        return false;
    }

    @Override
    public boolean requestScreenVideo(String uri, int size) {
        // Requests a stream by raw uri, typically mScreenRenderId. There is no participant check
        // and no local state change.
        if (mState == 2) {
            JCParam.ConfMedia param = new JCParam.ConfMedia();
            param.type = 3;//媒体指令类型 0. 上传音频; 1. 上传视频; 2. 上传视频和音频; 3. 请求视频; 4.切换上传视频; 5.打开或关闭音频输出; 6.开启或关闭会议推流; 7.开启或关闭会议录制;
            param.confId = mConfId;
            param.uri = uri;
            param.pictureSize = translateToMtcPictureSize(size);
            param.frameRate = 30;
            JCResult result = MtcEngine.getInstance().confMedia(param);
            if (result.succ) {
                JCLog.info(TAG, "requestScreenVideo");
                return true;
            } else {
                JCLog.error(TAG, "requestScreenVideo 调用失败");
            }
        } else {
            JCLog.error(TAG, "requestScreenVideo 未在会议中");
        }
        return false;
    }

    @Override
    public boolean enableCdn(boolean enable, int keyInterval) {
        if (mCdnState == 0) {
            JCLog.error(TAG, "无法使用Cdn推流");
            return false;
        }
        if (enable && mCdnState == 2) {
            JCLog.error(TAG, "已经开启Cdn推流");
            return false;
        }
        if (!enable && mCdnState == 1) {
            JCLog.error(TAG, "已经关闭Cdn推流");
            return false;
        }
        boolean sendKeyInterval = false;
        if (enable && keyInterval >= KEY_INTERVAL_LIMIT) {
            JCLog.info(TAG, "设置推流关键帧间隔");
            // Message text is "@", the delivery member's user id, " setmergekeyinterval " and the
            // interval, sent to the delivery uri through sendMessage, so it succeeds only while
            // joined.
            sendKeyInterval = sendMessage("text", "@" + MtcEngine.getInstance().userUriToUserId(mDeliveryUri) + " setmergekeyinterval " + keyInterval, mDeliveryUri);
            if (!sendKeyInterval) {
                JCLog.error(TAG, "发送推流关键帧间隔消息失败");
            }
        }
        if (sendKeyInterval) {
            return true;
        }

        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 6;//媒体指令类型 0. 上传音频; 1. 上传视频; 2. 上传视频和音频; 3. 请求视频; 4.切换上传视频; 5.打开或关闭音频输出; 6.开启或关闭会议推流; 7.开启或关闭会议录制;
        param.confId = mConfId;
        param.on = enable;
        JCResult result = MtcEngine.getInstance().confMedia(param);
        if (result.succ) {
            JCLog.info(TAG, "enableCdn");
            // Success toggles the state (1 to 2, or 2 to 1) and flags cdn for the property-change
            // callback.
            if (mCdnState == 1) {
                mCdnState = 2;
            } else {
                mCdnState = 1;
            }
            mPropChangeParam.cdn = true;
            notifyMediaChannelPropertyChange();
            return true;
        } else {
            JCLog.error(TAG, "enableCdn 调用失败");
        }
        return false;
    }

    @Override
    public boolean enableRecord(boolean enable, String recordParam, RecordOtherParams recordOtherParams) {
        if (mRecordState == 0) {
            JCLog.error(TAG, "无法使用视频录制");
            return false;
        }
        if (enable && mRecordState == 2) {
            JCLog.error(TAG, "已经开启屏幕录制");
            return false;
        }
        if (!enable && mRecordState == 1) {
            JCLog.error(TAG, "已经关闭屏幕录制");
            return false;
        }
        if (enable && !TextUtils.isEmpty(recordParam)) {
            mRecordParam = recordParam;
        }
        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 7;//媒体指令类型 0. 上传音频; 1. 上传视频; 2. 上传视频和音频; 3. 请求视频; 4.切换上传视频; 5.打开或关闭音频输出; 6.开启或关闭会议推流; 7.开启或关闭会议录制;
        param.confId = mConfId;
        param.on = enable;
        param.recordParam = mRecordParam;
        param.recordResolution = recordOtherParams == null ? -1 : recordOtherParams.recordResolution;
        JCResult result = MtcEngine.getInstance().confMedia(param);
        if (result.succ) {
            JCLog.info(TAG, "enableRecord");
            if (mRecordState == 1) {
                mRecordState = 2;
            } else {
                mRecordState = 1;
            }
            mPropChangeParam.record = true;
            notifyMediaChannelPropertyChange();
            return true;
        } else {
            JCLog.error(TAG, "enableRecord 调用失败");
        }
        return false;
    }


    @Override
    public boolean enableScreenShare(boolean enable) {
        if (mState != 2) {
            JCLog.error(TAG, "当前未加入会议");
            return false;
        }
        mMediaDevice.enableScreenCapture(enable);
        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 8;
        param.confId = mConfId;
        param.on = enable;
        param.camera = ZmfVideo.CaptureScreen;
        JCResult result = MtcEngine.getInstance().confMedia(param);

        if (result.succ) {
            JCLog.info(TAG, "enableScreenShare " + enable);
            return true;
        } else {
            JCLog.error(TAG, "enableScreenShare调用失败");
            mMediaDevice.enableScreenCapture(false);
        }
        return false;
    }

    @Override
    public JCMediaChannelParticipant getParticipant(String userId) {
        for (JCMediaChannelParticipant p : mParticipants) {
            if (TextUtils.equals(p.getUserId(), userId)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public String getStatistics() {
        if (mState == 2) {
            JCParam.ConfStatistics param = new JCParam.ConfStatistics();
            param.confId = mConfId;
            for (JCMediaChannelParticipant participant : mParticipants) {
                param.parts.add(participant.getUserId());
            }
            JCResult result = MtcEngine.getInstance().confStatistics(param);
            return result.strValue;
        } else {
            JCLog.error(TAG, "getStatistics 未在会议中");
        }
        return "";
    }

    @Override
    public boolean setCustomProperty(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            mMapCustomProperty.remove(key);
        } else {
            mMapCustomProperty.put(key, value);
        }
        JCParam.ConfCustomProperty param = new JCParam.ConfCustomProperty();
        param.confId = mConfId;
        param.mapCustomProperty = mMapCustomProperty;
        JCResult result = MtcEngine.getInstance().confUpdateCustomProperty(param);
        return result.succ;
    }

    @Override
    public String getCustomProperty(String key) {
        return mMapCustomProperty.get(key);
    }

    @Override
    public boolean sendMessage(String type, String text, String toUserId) {
        if (mState == 2) {
            if (TextUtils.isEmpty(text)) {
                JCLog.error(TAG, "发送信息失败，内容不能为空");
                return false;
            }
            JCParam.ConfMessage param = new JCParam.ConfMessage();
            param.confId = mConfId;
            try {
                JSONObject object = new JSONObject();
                object.put(MESSAGE_TYPE, type);
                object.put(MESSAGE_SENDER, mClient.getUserId());
                param.type = object.toString();
                param.toUserID = toUserId;
                param.content = text;
                JCResult result = MtcEngine.getInstance().sendConfMessage(param);
                if (result.succ) {
                    return true;
                } else {
                    JCLog.error(TAG, "发送信息失败");
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JCLog.error(TAG, "sendMessage 未在会议中");
        }
        return false;
    }

    @Override
    public boolean sendCommand(String command, String param) {
        if (mState == 2) {
            JCParam.ConfCommand paramCommand = new JCParam.ConfCommand();
            paramCommand.confId = mConfId;
            paramCommand.name = command;
            paramCommand.param = param;
            JCResult result = MtcEngine.getInstance().confSendCmd(paramCommand);
            if (result.succ) {
                JCLog.info(TAG, "发送指令成功");
                return true;
            } else {
                JCLog.error(TAG, "发送指令失败");
                return false;
            }
        } else {
            JCLog.error(TAG, "未在会议中,无法发送指令");
            return false;
        }
    }

    @Override
    public int inviteSipUser(String uriOrPhoneNumber, String param) {
        if (mState == 2) {
            JCParam.ConfInviteSipUser paramInvite = new JCParam.ConfInviteSipUser();
            paramInvite.channelNumber = mChannelNumber;
            paramInvite.userId = uriOrPhoneNumber;
            paramInvite.password = mPassword;
            paramInvite.callerNum = mSipCallerNum;
            paramInvite.coreNetId = mSipCoreNetwork;
            paramInvite.param = param;
            JCResult result = MtcEngine.getInstance().confInviteSipUser(paramInvite);
            if (result.succ) {
                return result.cookie;
            } else {
                JCLog.error(TAG, "inviteSipUser 失败");
            }
        } else {
            JCLog.error(TAG, "inviteSipUser 未在会议中");
        }
        return -1;
    }

    @Override
    public void onNotify(JCNotify notify) {
        if (notify.type == 1) {
            if (notify.confNotify.type == 1) {
                if (mConfId == notify.confNotify.joinOk.confId) {
                    JCNotify.Conf.JoinOk dataJoinOk = notify.confNotify.joinOk;
                    mChannelUri = dataJoinOk.confUri;
                    mChannelNumber = dataJoinOk.number;
                    mScreenUserId = dataJoinOk.screenUserId;
                    mScreenRenderId = dataJoinOk.screenRenderId;
                    mTitle = dataJoinOk.title;

                    //加入成员列表
                    for (JCNotify.Conf.Partp ptp : dataJoinOk.partps) {
                        if (translateFromMtcRole(ptp.role) == 3) {
                            //delivery不存入列表
                            mDeliveryUri = ptp.uri;
                            JCLog.info(TAG, "过滤delivery");
                            continue;
                        }
                        JCMediaChannelParticipant jcMediaChannelParticipant = new JCMediaChannelParticipant();
                        jcMediaChannelParticipant.setUserId(ptp.userId);
                        jcMediaChannelParticipant.setDisplayName(ptp.displayName);
                        jcMediaChannelParticipant.setRenderId(ptp.uri);
                        jcMediaChannelParticipant.setAudio(hasAudioFromMtcRoleState(ptp.state));
                        jcMediaChannelParticipant.setVideo(hasVideoFromMtcRoleState(ptp.state));
                        jcMediaChannelParticipant.setTalking(hasSipTalking(ptp.state));
                        jcMediaChannelParticipant.setType(translateFromMtcRole(ptp.role));
                        jcMediaChannelParticipant.setRole(ptp.role);
                        mParticipants.add(jcMediaChannelParticipant);
                        // Identifies the local user by user id. doWhenJoin, which runs when
                        // notifyJoin succeeds, relies on this being set.
                        if (TextUtils.equals(jcMediaChannelParticipant.getUserId(), mClient.getUserId())) {
                            mSelfParticipant = jcMediaChannelParticipant;
                        }
                        //获取透传字段
                        mMapCustomProperty = dataJoinOk.customProperty;
                    }
                    // The join result is posted only after the list and mSelfParticipant are in
                    // place. The delivery handling is posted after it, so its property change is
                    // queued behind the join.
                    notifyJoin(true, 0);
                    if (!TextUtils.isEmpty(mDeliveryUri)) {
                        dealDeliveryJoin();
                    }
                } else {
                    JCLog.info(TAG, "join 会议 id 不匹配");
                }
            } else if (notify.confNotify.type == 2) {
                // Join failure is mapped through translateFromMtcReason; notifyJoin then moves the
                // state back to 0.
                if (mConfId == notify.confNotify.joinFail.confId) {
                    notifyJoin(false, translateFromMtcReason(notify.confNotify.joinFail.reason));
                } else {
                    JCLog.info(TAG, "join 会议 id 不匹配");
                }
            } else if (notify.confNotify.type == 3) {
                // A leave event for this channel reports a leave with the translated reason.
                if (notify.confNotify.leave.number == mChannelNumber) {
                    notifyLeave(translateFromMtcReason(notify.confNotify.leave.reason));
                }
            } else if (notify.confNotify.type == 15) {
                // End-of-conference success: onStop is posted first, then a leave with reason 9.
                if (notify.confNotify.stop.number == mChannelNumber) {
                    notifyStop(true, 0);
                    notifyLeave(9);
                } else {
                    JCLog.info(TAG, "stop 会议号不匹配");
                }
            } else if (notify.confNotify.type == 16) {
                // A failed end-of-conference event still posts a leave with reason 9 after onStop
                // reports the failure reason.
                if (notify.confNotify.stop.number == mChannelNumber) {
                    notifyStop(false, translateFromMtcReason(notify.confNotify.stop.reason));
                    notifyLeave(9);
                } else {
                    JCLog.info(TAG, "stop 会议号不匹配");
                }
            } else if (notify.confNotify.type == 4) {
                // Query replies are tied to their request through the cookie. A cookie not issued
                // by query gives a null id, and the reply is ignored.
                String channelId = getQueryChannelId(notify.cookie);
                if (!TextUtils.isEmpty(channelId)) {
                    JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId, notify.confNotify.queryOk.number, notify.confNotify.queryOk.clientCount, notify.confNotify.queryOk.mMembers);
                    notifyQuery(notify.cookie, true, 0, queryInfo);
                }
            } else if (notify.confNotify.type == 5) {
                String channelId = getQueryChannelId(notify.cookie);
                if (!TextUtils.isEmpty(channelId)) {
                    JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId, -1, -1, null);
                    notifyQuery(notify.cookie, false, translateFromMtcReason(notify.confNotify.queryFail.reason), queryInfo);
                }
            } else if (notify.confNotify.type == 6) {
                //成员加入
                if (notify.confNotify.addParticipant.number == mChannelNumber) {
                    JCNotify.Conf.Partp ptp = notify.confNotify.addParticipant.partp;
                    if (translateFromMtcRole(ptp.role) == 3) {
                        //delivery不存入列表
                        mDeliveryUri = ptp.uri;
                        JCLog.info(TAG, "过滤delivery");
                        dealDeliveryJoin();
                        return;
                    }
                    JCMediaChannelParticipant jcMediaChannelParticipant = new JCMediaChannelParticipant();
                    jcMediaChannelParticipant.setUserId(ptp.userId);
                    jcMediaChannelParticipant.setDisplayName(ptp.displayName);
                    jcMediaChannelParticipant.setRenderId(ptp.uri);
                    jcMediaChannelParticipant.setAudio(hasAudioFromMtcRoleState(ptp.state));
                    jcMediaChannelParticipant.setVideo(hasVideoFromMtcRoleState(ptp.state));
                    jcMediaChannelParticipant.setTalking(hasSipTalking(ptp.state));
                    jcMediaChannelParticipant.setType(translateFromMtcRole(ptp.role));
                    jcMediaChannelParticipant.setRole(ptp.role);
                    mParticipants.add(jcMediaChannelParticipant);
                    //发送signal加入消息
                    notifyParticipantJoin(jcMediaChannelParticipant);
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            } else if (notify.confNotify.type == 7) {
                if (notify.confNotify.removeParticipant.number == mChannelNumber) {
                    //找到user
                    JCMediaChannelParticipant participant = getParticipant(notify.confNotify.removeParticipant.partp.userId);
                    if (participant != null) {
                        mParticipants.remove(participant);
                        //发送signal退出消息
                        notifyParticipantLeft(participant);
                    } else {
                        JCLog.error(TAG, "无该成员");
                    }
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            } else if (notify.confNotify.type == 8) {
                //更新成员状态
                if (notify.confNotify.participantChanged.number == mChannelNumber) {
                    JCNotify.Conf.ParticipantChanged participant = notify.confNotify.participantChanged;
                    JCMediaChannelParticipant jcMediaChannelParticipant = getParticipant(participant.userId);
                    if (jcMediaChannelParticipant != null) {
                        jcMediaChannelParticipant.setDisplayName(participant.displayName);
                        jcMediaChannelParticipant.setAudio(hasAudioFromMtcRoleState(participant.state));
                        jcMediaChannelParticipant.setVideo(hasVideoFromMtcRoleState(participant.state));
                        jcMediaChannelParticipant.setTalking(hasSipTalking(participant.state));
                        jcMediaChannelParticipant.setType(translateFromMtcRole(participant.role));
                        jcMediaChannelParticipant.setRole(participant.role);
                        //发送signal更新消息
                        notifyParticipantUpdate(jcMediaChannelParticipant);
                    } else {
                        JCLog.error(TAG, "无该成员");
                    }
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            } else if (notify.confNotify.type == 9) {
                // Only members whose mapped volume level actually changed are updated. For
                // example, a raw volume of 45 maps to status 3, and if the member already had
                // status 3 nothing is posted. With mNotifyVolumeChange off, the new level is
                // stored silently.
                if (notify.confNotify.volumeChanged.number == mChannelNumber) {
                    JCNotify.Conf.VolumeChanged volumeChanged = notify.confNotify.volumeChanged;
                    for (String key : volumeChanged.mapVolume.keySet()) {
                        //找到user
                        JCMediaChannelParticipant participant = getParticipant(key);
                        if (participant != null) {
                            //有音量状态变化
                            int status = translateFromMtcVolumeStatus(volumeChanged.mapVolume.get(key));
                            if (participant.getVolumeStatus() != status) {
                                participant.setVolumeStatus(status);
                                //根据账户设置是否通知onParticipantUpdate
                                if (mNotifyVolumeChange) {
                                    notifyParticipantUpdate(participant);
                                }
                            }
                        } else {
                            JCLog.error(TAG, "无该成员");
                        }
                    }
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            } else if (notify.confNotify.type == 10) {

            } else if (notify.confNotify.type == 11) {
                // Screen share is flagged only when the render id differs, and the title only when
                // the text differs. Custom properties are replaced without a flag. A property
                // change is posted for every event that matches the channel.
                if (notify.confNotify.propChange.number == mChannelNumber) {
                    if (!TextUtils.equals(mScreenRenderId, notify.confNotify.propChange.screenRenderId)) {
                        mScreenRenderId = notify.confNotify.propChange.screenRenderId;
                        mScreenUserId = notify.confNotify.propChange.screenUserId;
                        mPropChangeParam.screenShare = true;
                    }
                    if (!TextUtils.equals(mTitle, notify.confNotify.propChange.title)) {
                        mTitle = notify.confNotify.propChange.title;
                        mPropChangeParam.title = true;
                    }
                    mMapCustomProperty = notify.confNotify.propChange.customProperty;
                    notifyMediaChannelPropertyChange();
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            } else if (notify.confNotify.type == 12) {
                //收到消息
                if (notify.confNotify.messageReceived.number == mChannelNumber) {
                    // The type field is expected to be the JSON that sendMessage builds. Messages
                    // whose sender is not a listed member are dropped.
                    try {
                        JSONObject object = new JSONObject(notify.confNotify.messageReceived.type);
                        String type = object.optString(MESSAGE_TYPE);
                        String fromUserId = object.optString(MESSAGE_SENDER);
                        if (getParticipant(fromUserId) != null) {
                            notifyMessageReceived(type, notify.confNotify.messageReceived.content, fromUserId);
                        }
                    } catch (JSONException e) {
                        // When the type field is not JSON, a message from a listed member is
                        // passed on as type "text". Otherwise, a message from the delivery member
                        // is read as a JSON command. A setmergekeyinterval reply, whatever its
                        // val, triggers the deferred enableCdn(true, -1) that starts pushing.
                        e.printStackTrace();
                        if (getParticipant(notify.confNotify.messageReceived.fromUserId) != null) {
                            if (!TextUtils.isEmpty(notify.confNotify.messageReceived.fromUserId)) {
                                notifyMessageReceived("text", notify.confNotify.messageReceived.content, notify.confNotify.messageReceived.fromUserId);
                            }
                        } else {
                            if (!TextUtils.isEmpty(mDeliveryUri)) {
                                if (TextUtils.equals(MtcEngine.getInstance().userUriToUserId(mDeliveryUri), notify.confNotify.messageReceived.fromUserId)) {
                                    try {
                                        JSONObject object = new JSONObject(notify.confNotify.messageReceived.content);
                                        String cmd = object.optString("cmd");
                                        if (TextUtils.equals(cmd, "setmergekeyinterval")) {
                                            if (object.optBoolean("val", false)) {
                                                JCLog.info(TAG, "设置关键帧间隔成功");
                                            } else {
                                                JCLog.info(TAG, "设置关键帧间隔失败");
                                            }
                                            enableCdn(true, -1);
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            } else if (notify.confNotify.type == 13) {
                //Sip邀请成功
                notifyInviteSipUserResult(notify.cookie, true, 0);
            } else if (notify.confNotify.type == 14) {
                //Sip邀请失败
                notifyInviteSipUserResult(notify.cookie, false, 100);
            } else if (notify.confNotify.type == 17) {
                // Stores each listed member's network status and posts a throttled update per
                // member. Ids not in the list are skipped.
                if (notify.confNotify.netStatus.number == mChannelNumber) {
                    for (JCNotify.Conf.PartpNetStatus status : notify.confNotify.netStatus.partpNetStatusList) {
                        JCMediaChannelParticipant participant = getParticipant(status.userId);
                        if (participant != null) {
                            participant.setNetStatus(status.status);
                            notifyParticipantUpdate(participant);
                        }
                    }
                } else {
                    JCLog.error(TAG, "会议号不对");
                }
            }
        }
    }

    @Override
    protected void addCallback(JCMediaChannelCallback eventHandler) {
        mCallbacks.add(eventHandler);
    }

    @Override
    protected void removeCallback(JCMediaChannelCallback eventHandler) {
        mCallbacks.remove(eventHandler);
    }

    @Override
    protected boolean joinEx(String confUri, int role) {
        JCParam.ConfJoinEx param = new JCParam.ConfJoinEx();
        param.confUri = confUri;
        param.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
        param.role = role;
        JCResult ret = MtcEngine.getInstance().joinConfEx(param);
        if (ret.succ) {
            mConfId = (int) ret.longValue;
            setState(1);
            JCLog.info(TAG, "joinEx");
        } else {
            JCLog.info(TAG, "joinEx 调用失败");
            notifyJoin(false, 4);
        }
        return ret.succ;
    }

    /**
     * The runnable acts only while the state is 1. It moves to state 2 on success (running
     * doWhenJoin) or to state 0 on failure (running doWhenIdle) before calling onJoin, so
     * callbacks see the new state.
     */
    private void notifyJoin(final boolean result, final int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 1) {
                    JCLog.error(TAG, "通知加入，状态异常 %d", mState);
                    return;
                }
                JCLog.info(TAG, "加入结果:%b 原因:%d", result, reason);
                if (result) {
                    setState(2);
                } else {
                    setState(0);
                }
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onJoin(result, reason, mChannelId);
                }
            }
        });
    }

    /**
     * Has no state check, so onStop is delivered whatever the channel state is when the runnable
     * runs.
     */
    private void notifyStop(final boolean result, final int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "解散结果:%b 原因:%d", result, reason);
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onStop(result, reason);
                }
            }
        });
    }

    /**
     * A second leave report is dropped, because the state is already 0 by the time the second
     * runnable runs. setState(0) runs doWhenIdle before the callbacks are called.
     */
    private void notifyLeave(final int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState == 0) {
                    JCLog.error(TAG, "通知离开，状态异常 %d", mState);
                    return;
                }
                JCLog.info(TAG, "离开原因:%d", reason);
                setState(0);
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onLeave(reason, mChannelId);
                }
            }
        });
    }

    /**
     * Has no state check; query results are delivered even when the channel is idle.
     */
    private void notifyQuery(final int operationId, final boolean result, final int reason, final JCMediaChannelQueryInfo queryInfo) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "查询 操作号:%d 结果:%b 原因:%d", operationId, result, reason);
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onQuery(operationId, result, reason, queryInfo);
                }
            }
        });
    }

    /**
     * Posted by setState after the entry action for the new state has run.
     */
    private void notifyStateChange(final int state, final int oldState) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "状态变化 %d->%d", oldState, state);
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onMediaChannelStateChange(state, oldState);
                }
            }
        });
    }

    /**
     * Delivers nothing outside state 2. In that case the flags stay in mPropChangeParam and are
     * delivered with the next property change made while joined. After a delivery, a fresh object
     * starts collecting flags again.
     */
    private void notifyMediaChannelPropertyChange() {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "属性变化, 会议状态异常");
                    return;
                }
                JCLog.info(TAG, "属性变化");
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onMediaChannelPropertyChange(mPropChangeParam);
                }
                mPropChangeParam = new PropChangeParam();
            }
        });
    }

    /**
     * Reports a member who joined after the snapshot. pickChangeParam is called and its result
     * discarded before onParticipantJoin.
     */
    private void notifyParticipantJoin(final JCMediaChannelParticipant participant) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "用户加入, 会议状态异常");
                    return;
                }
                JCLog.info(TAG, "用户加入%s", participant.getUserId());
                participant.pickChangeParam();
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onParticipantJoin(participant);
                }
            }
        });
    }

    /**
     * The participant has already been removed from mParticipants when this runs.
     */
    private void notifyParticipantLeft(final JCMediaChannelParticipant participant) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "用户离开, 会议状态异常");
                    return;
                }
                JCLog.info(TAG, "用户离开%s", participant.getUserId());
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onParticipantLeft(participant);
                }
            }
        });
    }

    /**
     * Posts at most one update per participant in each two-second window, and delays it by two
     * seconds. Trace: an update at t=0 stamps 0 and runs at t=2000; an update at t=1500 fails the
     * check (1500 - 0 is not above 2000) and is dropped. Its field changes were already written to
     * the participant, so the runnable at t=2000 reads them.
     */
    private void notifyParticipantUpdate(final JCMediaChannelParticipant participant) {
        if (System.currentTimeMillis() - participant.getLastUpdateTime() > PART_UPDATE_MIN_INTERNAL) {
            participant.setLastUpdateTime(System.currentTimeMillis());
            JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mState != 2) {
                        JCLog.error(TAG, "用户更新, 会议状态异常");
                        return;
                    }
                    JCLog.info(TAG, "用户更新%s", participant.getUserId());
                    // The change set is taken when the runnable runs, after any changes made
                    // during the delay.
                    JCMediaChannelParticipant.ChangeParam temp = participant.pickChangeParam();
                    for (JCMediaChannelCallback callback : mCallbacks) {
                        callback.onParticipantUpdate(participant, temp);
                    }
                }
            }, PART_UPDATE_MIN_INTERNAL);
        }
    }

    /**
     * Here text is the sender's message type and message is the content, passed to
     * onMessageReceive in that order.
     */
    private void notifyMessageReceived(final String text, final String message, final String fromUserId) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "收到消息, 会议状态异常");
                    return;
                }
                JCLog.info(TAG, "收到%s发送的信息 类型:%s内容:%s", fromUserId, text, message);
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onMessageReceive(text, message, fromUserId);
                }
            }
        });
    }


    /**
     * Dropped if the channel is no longer joined when the runnable runs.
     */
    private void notifyInviteSipUserResult(final int operationId, final boolean result, final int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "sip邀请, 会议状态异常");
                    return;
                }
                JCLog.info(TAG, "sip邀请 操作号:%d 结果:%b 原因:%d", operationId, result, reason);
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onInviteSipUserResult(operationId, result, reason);
                }
            }
        });
    }

    /**
     * Setting the current state again does nothing. Otherwise the entry action for 0 or 2 runs
     * before the change is posted, so listeners see a channel that is already reset or already set
     * up.
     */
    private void setState(int state) {
        if (mState != state) {
            int oldState = mState;
            mState = state;
            if (mState == 0) {
                doWhenIdle();
            } else if (mState == 2) {
                doWhenJoin();
            }
            notifyStateChange(mState, oldState);
        }
    }

    /**
     * Runs on entering state 2. It also applies the stored audio output setting, which is sent as
     * media type 5 because the state is now 2, then switches the camera source, starts device
     * audio and marks the engine as having a media channel.
     */
    private void doWhenJoin() {
        // mSelfParticipant is set by onNotify while building the list before notifyJoin, when the
        // list holds this user; otherwise no media type is sent. Media type 2 uploads audio and video together. Type 1 is video only and type
        // 0 is audio only.
        if (mSelfParticipant == null) {
            JCLog.error(TAG, "doWhenJoin No self object");
        } else if (mSelfParticipant.isVideo() && mSelfParticipant.isAudio()) {
            JCParam.ConfMedia param = new JCParam.ConfMedia();
            param.type = 2;
            param.confId = mConfId;
            param.on = true;
            MtcEngine.getInstance().confMedia(param);
        } else if (mSelfParticipant.isVideo()) {
            JCParam.ConfMedia param = new JCParam.ConfMedia();
            param.type = 1;
            param.confId = mConfId;
            param.on = true;
            MtcEngine.getInstance().confMedia(param);
        } else if (mSelfParticipant.isAudio()) {
            JCParam.ConfMedia param = new JCParam.ConfMedia();
            param.type = 0;
            param.confId = mConfId;
            param.on = true;
            MtcEngine.getInstance().confMedia(param);
        }
        // Because the state is already 2, this call goes to the engine rather than just storing
        // the flag.
        enableAudioOutput(mAudioOutput);
        if (mMediaDevice != null) {
            // Sends media type 4 only if the self participant has video and a camera or video file
            // is open.
            onCameraUpdate();
            mMediaDevice.startAudio();
        } else {
            JCLog.error(TAG, "已销毁");
        }
        MtcEngine.getInstance().hasMediaChannel = true;
    }

    /**
     * Runs on entering state 0 and clears all per-conference data. mConfId, mCapacity, mPassword
     * and the three upload and output flags are kept and carry into the next join.
     */
    private void doWhenIdle() {
        mChannelUri = "";
        mChannelId = "";
        mChannelNumber = -1;
        mTitle = "";
        mScreenUserId = null;
        mScreenRenderId = null;
        mDeliveryUri = null;
        mRecordState = 0;
        mCdnState = 0;
        mCdnUri = null;
        mRecordParam = null;
        mParticipants.clear();
        mSelfParticipant = null;
        if (mMediaDevice != null) {
            mMediaDevice.stopAudio();
            mMediaDevice.enableSpeaker(false);
        } else {
            JCLog.error(TAG, "已销毁");
        }
        MtcEngine.getInstance().hasMediaChannel = false;
        mMapCustomProperty.clear();
        mMapQuery.clear();
    }

    /**
     * Maps the public size 1 to 4 to engine picture sizes. For example, size 3 gives 768, and 0 or
     * 5 gives 0.
     */
    private int translateToMtcPictureSize(int size) {
        int pictureSize = 0;
        if (size == 1) {
            pictureSize = 256;
        } else if (size == 2) {
            pictureSize = 512;
        } else if (size == 3) {
            pictureSize = 768;
        } else if (size == 4) {
            pictureSize = 1024;
        }
        return pictureSize;
    }

    /**
     * Marks recording or CDN as available (state 1) only when the delivery member is present and
     * the matching join parameter was given. A property change is posted even if neither applies.
     */
    private void dealDeliveryJoin() {
        if (!TextUtils.isEmpty(mRecordParam)) {
            mRecordState = 1;
            mPropChangeParam.record = true;
        }
        if (!TextUtils.isEmpty(mCdnUri)) {
            mCdnState = 1;
            mPropChangeParam.cdn = true;
        }
        notifyMediaChannelPropertyChange();
    }

    /**
     * Bit 0x8 of the engine state means audio. For example, state 0xC has both the audio and the
     * video bit set.
     */
    private boolean hasAudioFromMtcRoleState(int state) {
        return (state & 0x8) > 0;
    }

    /**
     * Bit 0x4 of the engine state means video.
     */
    private boolean hasVideoFromMtcRoleState(int state) {
        return (state & 0x4) > 0;
    }

    /**
     * Bit 0x01000000 of the engine state means the SIP member is talking.
     */
    private boolean hasSipTalking(int state) {
        return (state & 0x01000000) > 0;
    }

    /**
     * Checks bits in priority order: 0x400 gives 1, then 0x200 gives 2, then 0x100 gives 3 (the
     * delivery member that onNotify filters out). For example, a role of 0x300 gives 2, and a role
     * with none of these bits gives 0.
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
     * Maps engine reason codes to public reasons. For example, 2001 becomes 8 and 2103 becomes 2;
     * any unlisted code becomes 100.
     */
    private int translateFromMtcReason(int eReason) {
        int ret;
        switch (eReason) {
            case 2001:
                ret = 8;
                break;
            case 2002:
                ret = 6;
                break;
            case 2003:
                ret = 7;
                break;
            case 2005:
                ret = 9;
                break;
            case 2103:
                ret = 2;
                break;
            case 2104:
                ret = 11;
                break;
            case 2106:
                ret = 10;
                break;
            default:
                ret = 100;
                break;
        }
        return ret;
    }

    /**
     * 0 gives status 0 and 1 gives status 1. Otherwise the ranges above VOLUME_ZERO, up to
     * VOLUME_LOW and up to VOLUME_MID give 2 and 3; anything above 60, or negative, gives 4.
     */
    private int translateFromMtcVolumeStatus(int volume) {
        if (volume == 0) {
            return 0;
        } else if (volume == VOLUME_ZERO) {
            return 1;
        } else if (volume > VOLUME_ZERO && volume <= VOLUME_LOW) {
            return 2;
        } else if (volume > VOLUME_LOW && volume <= VOLUME_MID) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Returns null for an unknown cookie, and the callers then skip the reply. Found entries stay
     * in the map until doWhenIdle clears it.
     */
    private String getQueryChannelId(int operationId) {
        if (mMapQuery.containsKey(operationId)) {
            return mMapQuery.get(operationId);
        } else {
            JCLog.error(TAG, "找不到会议查询id");
            return null;
        }
    }
}
