/*
 * Runs one conference media channel on top of MtcEngine and turns the engine's asynchronous
 * notifications into JCMediaChannelCallback calls. Public actions such as join, leave, the media
 * switches, record, CDN, messages and SIP invites build a JCParam object and call MtcEngine
 * directly. Their outcomes arrive later through onNotify, which matches them by conference id,
 * channel number or cookie, then updates the participant list and channel fields. The channel's
 * own callbacks are posted through JCClientThreadImpl rather than called in place. mState moves
 * from 0 to 1 when a join call is accepted, from 1 to 2 or back to 0 in the posted join result,
 * and to 0 in a posted leave. Entering 0 runs doWhenIdle to clear session data, and entering 2
 * runs doWhenJoin to apply settings stored while not joined.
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
 * Receives events from three sources: engine notifications, client login events and media device
 * camera changes. The constructor registers with all three and destroyObj unregisters from all
 * three, so events keep arriving until destroyObj is called.
 */
class JCMediaChannelImpl extends JCMediaChannel implements MtcEngine.MtcNotifyListener,
        JCClientCallback, JCMediaDeviceCallback {

    private static final String TAG = JCMediaChannelImpl.class.getSimpleName();

    //属性通知的最小通知间隔
    private static final int PART_UPDATE_MIN_INTERNAL = 2000;

    /**
     * Both capacity bounds are exclusive in setConfig, so accepted capacities run from 1 to 15;
     * "0" and "16" are rejected.
     */
    private static final int MIN_CAPACITY = 0;
    private static final int MAX_CAPACITY = 16;

    /**
     * Thresholds for translateFromMtcVolumeStatus. A raw level of 0 gives 0, exactly 1 gives 1, 2
     * to 30 gives 2, 31 to 60 gives 3, and anything else gives 4. For example, 45 gives 3, and a
     * negative level also falls through to 4.
     */
    private static final int VOLUME_ZERO = 1;
    private static final int VOLUME_LOW = 30;
    private static final int VOLUME_MID = 60;

    /**
     * Keys of the JSON object that sendMessage puts in the engine's type field. onNotify reads
     * MESSAGE_TYPE back, but takes the sender from the notification's fromUserId rather than from
     * MESSAGE_SENDER.
     */
    private static final String MESSAGE_TYPE = "MESSAGE_TYPE";
    private static final String MESSAGE_SENDER = "MESSAGE_SENDER";

    /**
     * Used by the constructor, and by join when its params map lacks "password". The current
     * password is also sent with every SIP invitation.
     */
    private static final String DEFAULT_PASSWORD = "123456";

    //合流录播关键帧间隔下限
    private static final int KEY_INTERVAL_LIMIT = 1000;

    /**
     * Seeded with the constructor's handler and read by every notify method inside posted
     * runnables. addCallback and removeCallback change it directly.
     */
    private List<JCMediaChannelCallback> mCallbacks = new ArrayList<>();
    private JCClient mClient;
    private JCMediaDevice mMediaDevice;
    //会议状态
    private int mState;
    //媒体Id
    private int mConfId;
    /**
     * Holds the join argument in URI mode, is overwritten by confUri from the join-ok
     * notification, and is emptied by doWhenIdle.
     */
    private String mChannelUri;
    //频道id
    private String mChannelId;
    //分屏者uri
    private String mScreenRenderId;
    //分屏者UserId
    private String mScreenUserId;
    //频道号
    private int mChannelNumber;
    //频道标题
    private String mTitle;
    //纯接收端的uri,用于开始录播和云端推流
    private String mDeliveryUri;
    //录播状态
    private int mRecordState;
    //云端推流状态
    private int mCdnState;
    //记录上行
    private boolean mUploadLocalVideo;
    /**
     * Audio upload starts off while video upload starts on. Both flags go into the next join
     * request as localAudio and localVideo.
     */
    private boolean mUploadLocalAudio;
    //音频输出
    private boolean mAudioOutput;
    //自己参与者对象
    private JCMediaChannelParticipant mSelfParticipant;
    //参与者列表
    private List<JCMediaChannelParticipant> mParticipants = new ArrayList<>();
    //频道容量
    private String mCapacity;
    //SIP外呼号码
    private String mSipCallerNum;
    //SIP核心网标识
    private String mSipCoreNetwork;
    //频道的密码
    private String mPassword;
    //标记记录参数
    private String mRecordParam;
    //标记云端推流参数
    private String mCdnUri;
    //是否允许音量通知
    private boolean mNotifyVolumeChange;
    //记录Query操作号与频道号码的关系
    private Map<Integer, String> mMapQuery = new HashMap<>();
    //频道自定义信息
    private Map<String, String> mMapCustomProperty = new HashMap<>();
    //记录会议属性改变事件
    private PropChangeParam mPropChangeParam;

    //析构频道对象
    @Override
    protected void destroyObj() {
        // Clearing the callbacks first means runnables that were already posted still run but
        // reach no listener.
        mCallbacks.clear();
        mClient.removeCallback(this);
        mMediaDevice.removeCallback(this);
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        ///销毁后将数据全部释放
        mMediaDevice = null;
        mClient = null;
    }

    /**
     * Capacity "6", the default password and volume notification are set before the argument
     * checks. Registration with the client, the device and the engine happens only after all three
     * checks pass, so a throwing constructor leaves no listener registered.
     */
    JCMediaChannelImpl(JCClient client, JCMediaDevice mediaDevice,
                       JCMediaChannelCallback eventHandler) {
        mCapacity = "6";
        mSipCallerNum = null;
        mSipCoreNetwork = null;
        mPassword = DEFAULT_PASSWORD;
        mNotifyVolumeChange = true;
        if (client == null) {
            throw new RuntimeException("JCMediaChannel client cannot be null!");
        }
        if (mediaDevice == null) {
            throw new RuntimeException("JCMediaChannel mediaDevice cannot be null!");
        }
        if (eventHandler == null) {
            throw new RuntimeException("JCMediaChannel eventHandler cannot be null!");
        }
        mCallbacks.add(eventHandler);
        mClient = client;
        mMediaDevice = mediaDevice;
        mClient.addCallback(this);
        mMediaDevice.addCallback(this);
        MtcEngine.getInstance().addMtcNotifyListener(this);
        mTitle = "";
        // Collects flags for the properties that have changed until the next posted property
        // notification delivers this object and replaces it with a fresh one.
        mPropChangeParam = new PropChangeParam();
        //默认开启上行视频
        mUploadLocalVideo = true;
        mUploadLocalAudio = false;
        mAudioOutput = true;
    }

    /**
     * Re-sends the capture source to the engine. It does this only in state 2, only when self is
     * sending video, and only when a camera or video file is open. doWhenJoin also calls it right
     * after join, so the first source is set there.
     */
    @Override
    public void onCameraUpdate() {
        if (mState != 2 || mSelfParticipant == null
                || !mSelfParticipant.isVideo()) {
            return;
        }
        if(!mMediaDevice.isCameraOpen() && !mMediaDevice.isVideoFileOpen()) {
            return;
        }

        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 4;
        param.confId = mConfId;
        // An open video file takes precedence over an open camera because this test comes first.
        if (mMediaDevice.isVideoFileOpen()) {
            param.camera = mMediaDevice.getVideoFileId();
        } else {
            param.camera = mMediaDevice.getCamera();
        }
        MtcEngine.getInstance().confMedia(param);
    }

    @Override
    public void onAudioOutputTypeChange(boolean speaker) {

    }

    @Override
    public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {

    }

    @Override
    public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {

    }

    @Override
    public void onLogin(boolean result, int reason) {

    }

    /**
     * A logout in state 1 or 2 posts a leave with reason 1. The posted runnable then sets state 0,
     * which clears all session fields through doWhenIdle.
     */
    @Override
    public void onLogout(int reason) {
        if (mState != 0) {
            notifyLeave(1);
        }
    }

    @Override
    public void onClientStateChange(int state, int oldState) {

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

    /**
     * Returns the live list, not a copy. onNotify adds and removes entries and doWhenIdle clears
     * it, so a caller holding the list sees those changes.
     */
    @Override
    public List<JCMediaChannelParticipant> getParticipants() {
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

    /**
     * Stays 0 until dealDeliveryJoin sets it to 1, which happens only when a record parameter was
     * given at join. After that, enableRecord toggles it between 1 and 2.
     */
    @Override
    public int getRecordState() {
        return mRecordState;
    }

    /**
     * Follows the same pattern as the record state: 0 until a delivery participant is seen with a
     * CDN URI set, then toggled between 1 and 2 by enableCdn.
     */
    @Override
    public int getCdnState() {
        return mCdnState;
    }

    /**
     * Returns false for an unknown key and for an empty capacity or one outside 1..15. The
     * capacity is stored as a string and parsed again in join. A non-numeric capacity or volume
     * flag makes Integer.valueOf throw NumberFormatException instead of returning false.
     */
    @Override
    public boolean setConfig(String key, String value) {
        boolean ret = true;
        if (TextUtils.equals(key, "config_capacity")) {
            if (TextUtils.isEmpty(value) || Integer.valueOf(value) <= MIN_CAPACITY ||
                    Integer.valueOf(value) >= MAX_CAPACITY) {
                ret = false;
            } else {
                mCapacity = value;
            }
        } else if (TextUtils.equals(key, "config_sip_caller_number")) {
            mSipCallerNum = value;
        } else if (TextUtils.equals(key, "config_sip_core_network")) {
            mSipCoreNetwork = value;
        } else if (TextUtils.equals(key, "config_notify_volume_change")) {
            // Any value above 0 turns volume-change callbacks on, and "0" or a negative value
            // turns them off. Volume levels are still stored on participants when the callbacks
            // are off.
            mNotifyVolumeChange = Integer.valueOf(value) > 0 ? true : false;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Uses the same keys as setConfig. The volume flag is reported as "1" or "0", and an unknown
     * key returns null.
     */
    @Override
    public String getConfig(String key) {
        if (TextUtils.equals(key, "config_capacity")) {
            return mCapacity;
        } else if (TextUtils.equals(key, "config_sip_caller_number")) {
            return mSipCallerNum;
        } else if (TextUtils.equals(key, "config_sip_core_network")) {
            return mSipCoreNetwork;
        } else if (TextUtils.equals(key, "config_notify_volume_change")) {
            return mNotifyVolumeChange ? "1" : "0";
        }
        return null;
    }

    /**
     * The engine's cookie is mapped to channelId, so the later reply (notification type 4 or 5)
     * can recover the id through getQueryChannelId. If the call fails, the failure is posted at
     * once with reason 4 and nothing is stored in the map.
     */
    @Override
    public int query(String channelId) {
        JCParam.ConfQuery param = new JCParam.ConfQuery();
        param.channelId = channelId;
        JCResult result = MtcEngine.getInstance().queryConf(param);
        if (result.succ) {
            JCLog.info(TAG, "Query processing operation number:%d", result.cookie);
            mMapQuery.put(result.cookie, channelId);
        } else {
            JCLog.error(TAG, "query function call failed");
            //如果结果调用失败，强制抛出业务失败回调
            JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId, -1, -1, null);
            notifyQuery(result.cookie, false, 4, queryInfo);
        }
        return result.cookie;
    }

    //入会
    @Override
    public boolean join(String channelIdOrUri, Map<String, String> params) {
        // Works only from state 0; otherwise it logs and returns false. The "cdn" and "record"
        // values are kept in fields because dealDeliveryJoin and enableRecord use them after the
        // join succeeds.
        if (mState == 0) {
            int maxResolution = 0;
            boolean smoothMode = true;
            boolean joinUriMode = false;
            int heartbeatTime = -1;
            int heartbeatTimeout = -1;
            boolean square = false;
            if (params != null) {
                if (params.containsKey("cdn")) {
                    mCdnUri = params.get("cdn");
                    JCLog.info(TAG, "param cdn=%s", mCdnUri);
                }
                if (params.containsKey("record")) {
                    mRecordParam = params.get("record");
                    JCLog.info(TAG, "param record=%s", mRecordParam);
                }

                // When params is non-null but has no "password", the default is restored. When
                // params is null, mPassword keeps whatever the previous join stored.
                if (params.containsKey("password")) {
                    mPassword = params.get("password");
                    JCLog.info(TAG, "param password set");
                } else {
                    mPassword = DEFAULT_PASSWORD;
                }

                // A non-numeric value here, or for the heartbeat keys below, throws
                // NumberFormatException out of join.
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
                // When absent, both heartbeat values stay at -1.
                if (params.containsKey("HeartbeatTime")) {
                    heartbeatTime = Integer.valueOf(params.get("HeartbeatTime"));
                }

                if (params.containsKey("HeartbeatTimeout")) {
                    heartbeatTimeout = Integer.valueOf(params.get("HeartbeatTimeout"));
                }
                if (params.containsKey("IsSquare")) {
                    square = Boolean.parseBoolean(params.get("IsSquare"));
                }
            }
            JCParam.ConfJoin param = new JCParam.ConfJoin();
            param.channelId = channelIdOrUri;
            // An empty display name falls back to the client's user id; the same rule is used in
            // joinEx.
            param.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ?
                    mClient.getUserId() : mClient.getDisplayName();
            //音视频模式默认打开
            param.video = true;
            // Reads the stored flags, so enableUploadAudioStream or enableUploadVideoStream called
            // before join shapes the request.
            param.localAudio = mUploadLocalAudio;
            param.localVideo = mUploadLocalVideo;
            param.regionId = 0;
            param.capacity = Integer.valueOf(mCapacity);
            param.password = mPassword;
            //设置最大分辨率
            param.maxResolution = maxResolution;
            //设置流畅模式
            param.smoothMode = smoothMode;
            param.joinUriMode = joinUriMode;
            param.heartbeatTime = heartbeatTime;
            param.heartbeatTimeout = heartbeatTimeout;
            param.square = square;
            // When both values are set, only the CDN URI is sent. With only a record parameter,
            // the fixed URI below is sent.
            if (!TextUtils.isEmpty(mCdnUri)) {
                param.webCastingUri = mCdnUri;
            } else if (!TextUtils.isEmpty(mRecordParam)) {
                //填写录播就OK了
                param.webCastingUri = "http://record/";
            }
            JCResult result = MtcEngine.getInstance().joinConf(param);
            if (result.succ) {
                // onNotify matches join-ok and join-fail against this conference id. Later
                // notifications are matched against the channel number taken from join-ok.
                mConfId = (int) result.longValue;
                // URI mode stores the argument as the URI and empties the id; the other mode does
                // the reverse. The callbacks report mChannelId, so in URI mode it is "".
                if (joinUriMode) {
                    mChannelId = "";
                    mChannelUri = channelIdOrUri;
                } else {
                    mChannelId = channelIdOrUri;
                    mChannelUri = "";
                }
                // The posted notifyJoin acts only in state 1, so the state must be set here before
                // any join result is handled.
                setState(1);
                JCLog.info(TAG, "join");
                return true;
            } else {
                JCLog.error(TAG, "join function call failed");
                notifyJoin(false, 4);
            }
        } else {
            JCLog.error(TAG, "Have joined the meeting");
        }
        return false;
    }

    //离开频道，释放资源
    @Override
    public boolean leave() {
        // Returns true in both branches. In any non-zero state it asks the engine to leave with
        // type 0, then posts a leave with reason 8 whether or not the engine call succeeded, so
        // the local state returns to 0 either way.
        if (mState != 0) {
            JCParam.ConfLeave param = new JCParam.ConfLeave();
            param.confId = mConfId;
            param.type = 0;
            //退出频道而不是解散
            JCResult result = MtcEngine.getInstance().leaveConf(param);
            if (result.succ) {
                JCLog.info(TAG, "leave Leave the meeting");
            } else {
                JCLog.error(TAG, "leave function call failed");
            }
            //直接回调主动退出
            notifyLeave(8);
        } else {
            JCLog.error(TAG, "leave Not in the meeting");
        }
        return true;
    }

    /**
     * On success, nothing changes locally until a stop notification (type 15 or 16) arrives;
     * onNotify then posts both a stop and a leave with reason 9. Only an engine failure posts a
     * leave here, with reason 4.
     */
    @Override
    public boolean stop() {
        if (mState != 0) {
            JCParam.ConfLeave param = new JCParam.ConfLeave();
            param.confId = mChannelNumber;
            param.type = 1;
            JCResult result = MtcEngine.getInstance().leaveConf(param);
            if (result.succ) {
                JCLog.info(TAG, "stop");
            } else {
                JCLog.error(TAG, "stop function call failed");
                //直接回调结果操作失败
                notifyLeave(4);
            }
        } else {
            JCLog.error(TAG, "stop no meeting");
        }
        return true;
    }

    /**
     * In state 2 it needs a self participant and a successful engine call before it updates the
     * stored flag, the self participant and the property flags. In other states it only stores the
     * value and returns true, and join sends that value with the request.
     */
    @Override
    public boolean enableUploadAudioStream(boolean enable) {
        if (mState == 2) {
            if (mSelfParticipant != null) {
                JCParam.ConfMedia param = new JCParam.ConfMedia();
                param.type = 0;
                param.confId = mConfId;
                param.on = enable;
                JCResult result = MtcEngine.getInstance().confMedia(param);
                if (result.succ) {
                    mUploadLocalAudio = enable;
                    mSelfParticipant.setAudio(enable);
                    mPropChangeParam.uploadAudio = true;
                    notifyMediaChannelPropertyChange();
                    JCLog.info(TAG, "enableLocalAudioStream %b", enable);
                    return true;
                } else {
                    JCLog.error(TAG, "enableLocalAudioStream function call failed");
                }

            } else {
                JCLog.error(TAG, "enableLocalAudioStream No self object");
            }
            return false;
        } else {
            JCLog.info(TAG, "enableLocalAudioStream Not in the meeting");
            //当通道没有入会时保存用户之前设置的上行值，在入会成功时用上
            mUploadLocalAudio = enable;
            // Returns true without contacting the engine, so the result says nothing about media.
            return true;
        }
    }

    /**
     * Follows the same flow as enableUploadAudioStream, but with media type 1 and the video flag.
     */
    @Override
    public boolean enableUploadVideoStream(boolean enable) {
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
                    JCLog.error(TAG, "enableLocalVideoStream function call failed");
                }
            } else {
                JCLog.error(TAG, "enableLocalVideoStream No self object");
            }
            return false;
        } else {
            JCLog.info(TAG, "enableLocalVideoStream Not in the meeting");
            //当通道没有入会时保存用户之前设置的上行值，在入会成功时用上
            mUploadLocalVideo = enable;
            return true;
        }
    }

    /**
     * Works like the upload switches, except that self's flags are not touched. In states other
     * than 2 the value is only stored; doWhenJoin calls this method again once state 2 is reached,
     * and that call sends the stored value to the engine.
     */
    @Override
    public boolean enableAudioOutput(boolean enable) {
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
                    JCLog.error(TAG, "enableAudioOutput function call failed");
                }

            } else {
                JCLog.error(TAG, "enableAudioOutput No self object");
            }
            return false;
        } else {
            JCLog.info(TAG, "enableAudioOutput Not in the meeting");
            //当通道没有入会时保存用户之前设置的值，在入会成功时用上
            mAudioOutput = enable;
            return true;
        }
    }

    /**
     * Requires state 2 and a participant that is sending video. The size code is translated by
     * translateToMtcPictureSize and the frame rate is fixed at 30. On success the size is stored
     * on the participant and an update callback is scheduled, subject to the 2000 ms throttle in
     * notifyParticipantUpdate.
     */
    @Override
    public boolean requestVideo(JCMediaChannelParticipant participant, int pictureSize) {
        if (mState != 2) {
            JCLog.error(TAG, "requestVideo Not in the meeting");
            return false;
        }

        if (!participant.isVideo()) {
            JCLog.error(TAG, "requestVideo The other party has not turned on the video");
            return false;
        }

        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 3;
        param.confId = mConfId;
        param.uri = participant.getRenderId();
        param.pictureSize = translateToMtcPictureSize(pictureSize);
        param.frameRate = 30;
        JCResult result = MtcEngine.getInstance().confMedia(param);
        if (result.succ) {
            participant.setPictureSize(pictureSize);
            notifyParticipantUpdate(participant);
            JCLog.info(TAG, "requestVideo");
            return true;
        } else {
            JCLog.error(TAG, "requestVideo function call failed");
            return false;
        }
    }

    /**
     * Uses the same request as requestVideo, addressed by a screen URI. It has no video check,
     * updates no participant and posts no callback.
     */
    @Override
    public boolean requestScreenVideo(String screenUri, int pictureSize) {
        if (mState != 2) {
            JCLog.error(TAG, "requestScreenVideo Not in the meeting");
            return false;
        }

        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 3;
        param.confId = mConfId;
        param.uri = screenUri;
        param.pictureSize = translateToMtcPictureSize(pictureSize);
        param.frameRate = 30;
        JCResult result = MtcEngine.getInstance().confMedia(param);
        if (result.succ) {
            JCLog.info(TAG, "requestScreenVideo");
            return true;
        } else {
            JCLog.error(TAG, "requestScreenVideo function call failed");
            return false;
        }
    }

    /**
     * The CDN state is 0 until dealDeliveryJoin enables it, and requests that would not change the
     * state are rejected. Enabling with keyInterval of 1000 or more first sends a text message to
     * the delivery user and returns true without changing the state. When the delivery user
     * replies, onNotify calls enableCdn(true, -1), which takes the direct path. For example,
     * enableCdn(true, 2000) in state 1 sends "setmergekeyinterval 2000"; the reply then sends
     * media type 6 and the state moves to 2.
     */
    @Override
    public boolean enableCdn(boolean enable, int keyInterval) {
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

        JCParam.ConfMedia param;
        boolean sendKeyInterval = false;
        if (enable && keyInterval >= KEY_INTERVAL_LIMIT) {
            JCLog.info(TAG, "Set the push keyframe interval");
            sendKeyInterval = sendMessage("text", "@" + MtcEngine.getInstance()
                    .userUriToUserId(mDeliveryUri) + " setmergekeyinterval " + keyInterval, mDeliveryUri);
            if (!sendKeyInterval) {
                JCLog.error(TAG, "Sending push keyframe interval message failed");
            }

        }
        // Also reached when sending the key interval message fails, so the push is started anyway
        // without the interval.
        if (!sendKeyInterval) {
            param = new JCParam.ConfMedia();
            param.type = 6;
            param.confId = mConfId;
            param.on = enable;
            JCResult result = MtcEngine.getInstance().confMedia(param);
            if (result.succ) {
                JCLog.info(TAG, "enableCdn");
                // The state toggles rather than following enable. The checks above ensure that
                // only enabling reaches this point from 1 and only disabling reaches it from 2.
                if (mCdnState == 1) {
                    mCdnState = 2;
                } else {
                    mCdnState = 1;
                }
                mPropChangeParam.cdn = true;
                notifyMediaChannelPropertyChange();
                return true;
            } else {
                JCLog.error(TAG, "enableCdn function call failed");
            }
        } else {
            return true;
        }
        return false;
    }

    //开启或关闭录制
    @Override
    public boolean enableRecord(boolean enable, String recordParam, RecordOtherParams otherParams) {
        // Uses the same availability and toggle rules as enableCdn. The record state becomes 1
        // only when a record parameter was given at join and a delivery participant was seen.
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
        // A non-empty parameter replaces the one from join when enabling. Disabling always sends
        // the stored parameter.
        if (enable && !TextUtils.isEmpty(recordParam)) {
            mRecordParam = recordParam;
        }
        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 7;
        param.confId = mConfId;
        param.on = enable;
        param.recordParam = mRecordParam;
        // A null otherParams sends resolution -1.
        param.recordResolution = otherParams == null ? -1 : otherParams.recordResolution;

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
            JCLog.error(TAG, "enableRecord function call failed");
        }
        return false;
    }

    /**
     * Requires state 2. The device's screen capture is switched to the requested value before the
     * engine call, for both enabling and disabling.
     */
    @Override
    public boolean enableScreenShare(boolean enable) {
        if (mState != 2) {
            JCLog.error(TAG, "Currently not joining the meeting");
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
            JCLog.error(TAG, "enableScreenSharefunction call failed");
            // If the engine call fails, capture is switched off again, so a failed enable does not
            // leave the screen being captured.
            mMediaDevice.enableScreenCapture(false);
        }
        return false;
    }

    /**
     * Does a linear search and returns the first participant whose user id equals the argument, or
     * null. TextUtils.equals treats two nulls as equal, so a null id matches a participant whose
     * id is null.
     */
    @Override
    public JCMediaChannelParticipant getParticipant(String userId) {
        for (JCMediaChannelParticipant participant : mParticipants) {
            if (TextUtils.equals(participant.getUserId(), userId)) {
                return participant;
            }
        }
        return null;
    }

    /**
     * Sends the engine the user ids of every listed participant and returns its string. Outside
     * state 2 it returns "" without calling the engine.
     */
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
            JCLog.error(TAG, "getStatistics Not in the meeting");
            return "";
        }
    }

    /**
     * Has no state check. The local map is changed first and the whole map is then sent, so the
     * local change stays even when the engine returns false. A later property-change notification
     * replaces the whole map, and doWhenIdle clears it.
     */
    @Override
    public boolean setCustomProperty(String key, String value) {
        //value为空时删除该key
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

    /**
     * Returns null for a key that is absent, including one removed by passing an empty value to
     * setCustomProperty.
     */
    @Override
    public String getCustomProperty(String key) {
        return mMapCustomProperty.get(key);
    }

    /**
     * Requires state 2 and non-empty content. The caller's type and the local user id are wrapped
     * in a JSON object. On receipt, onNotify unpacks the type; if the type is not JSON, the
     * message is delivered as "text". enableCdn passes the delivery URI as toUserId.
     */
    @Override
    public boolean sendMessage(String type, String content, String toUserId) {
        if (mState == 2) {
            if (TextUtils.isEmpty(content)) {
                JCLog.error(TAG, "Failed to send message, content cannot be empty");
                return false;
            }
            JCParam.ConfMessage param = new JCParam.ConfMessage();
            param.confId = mConfId;
            try {
                JSONObject object = new JSONObject();
                object.put(MESSAGE_TYPE, type);
                object.put(MESSAGE_SENDER, mClient.getUserId());
                // The engine's type field carries the JSON text, not the bare type string.
                param.type = object.toString();
                param.toUserID = toUserId;
                param.content = content;
                JCResult result = MtcEngine.getInstance().sendConfMessage(param);
                if (result.succ) {
                    return true;
                } else {
                    JCLog.error(TAG, "Sending information failed");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JCLog.error(TAG, "sendMessage Not in the meeting");
        }
        return false;
    }

    /**
     * Requires state 2 and passes name and param to the engine unchecked. It returns the
     * synchronous engine result only.
     */
    @Override
    public boolean sendCommand(String name, String param) {
        if (mState == 2) {
            JCParam.ConfCommand paramCommand = new JCParam.ConfCommand();
            paramCommand.confId = mConfId;
            paramCommand.name = name;
            paramCommand.param = param;
            JCResult result = MtcEngine.getInstance().confSendCmd(paramCommand);
            if (result.succ) {
                JCLog.info(TAG, "Send command successfully");
                return true;
            } else {
                JCLog.error(TAG, "Send command failed");
            }
        } else {
            JCLog.error(TAG, "Unable to send command, not in conference");
        }
        return false;
    }

    /**
     * Returns the engine cookie, or -1 outside state 2 or on failure. The cookie reappears in
     * notification types 13 and 14 and reaches onInviteSipUserResult. The request uses the current
     * channel number, the password and the SIP values from setConfig.
     */
    @Override
    public int inviteSipUser(String userId, String sipParam) {
        if (mState != 2) {
            JCLog.error(TAG, "inviteSipUser Not in the meeting");
            return -1;
        }

        JCParam.ConfInviteSipUser param = new JCParam.ConfInviteSipUser();
        param.channelNumber = mChannelNumber;
        param.userId = userId;
        param.password = mPassword;
        param.callerNum = mSipCallerNum;
        param.coreNetId = mSipCoreNetwork;
        param.param = sipParam;
        JCResult result = MtcEngine.getInstance().confInviteSipUser(param);
        if (!result.succ) {
            JCLog.error(TAG, "inviteSipUser failed");
        } else {
            // Callers match this value against the operation id in the later invite result
            // callback.
            return result.cookie;
        }

        return -1;
    }

    /**
     * Only notify.type 1 is handled, with confNotify.type choosing the branch. Join results are
     * matched on mConfId, query replies on the cookie map, and SIP invite results are forwarded
     * unfiltered. Almost every other branch compares against mChannelNumber, which doWhenIdle sets
     * to -1; the kick notification (type 10) has no check.
     */
    @Override
    public void onNotify(JCNotify notify) {
        if (notify.type == 1) {
            //频道请求
            if (notify.confNotify.type == 1) {
                //id判断
                if (mConfId == notify.confNotify.joinOk.confId) {
                    // Fills the channel fields and participant list from the join-ok data before
                    // the posted join result moves the state to 2.
                    JCNotify.Conf.JoinOk joinOk = notify.confNotify.joinOk;
                    mChannelUri = joinOk.confUri;
                    mChannelNumber = joinOk.number;
                    //存储分屏相关信息
                    mScreenUserId = joinOk.screenUserId;
                    mScreenRenderId = joinOk.screenRenderId;
                    mTitle = joinOk.title;
                    for (JCNotify.Conf.Partp partp : joinOk.partps) {
                        // Participants whose role translates to 3 are not listed. Their URI is
                        // kept as mDeliveryUri for record, CDN and key interval messages.
                        if (translateFromMtcRole(partp.role) == 3) {
                            mDeliveryUri = partp.uri;
                            JCLog.info(TAG, "filter delivery");
                            continue;
                        }
                        JCMediaChannelParticipant participant = new JCMediaChannelParticipant();
                        participant.setUserId(partp.userId);
                        participant.setDisplayName(partp.displayName);
                        participant.setRenderId(partp.uri);
                        participant.setAudio(hasAudioFromMtcRoleState(partp.state));
                        participant.setVideo(hasVideoFromMtcRoleState(partp.state));
                        participant.setTalking(hasSipTalking(partp.state));
                        participant.setType(translateFromMtcRole(partp.role));
                        participant.setRole(partp.role);
                        mParticipants.add(participant);
                        // Self is found by matching the client's user id. If no entry matches,
                        // mSelfParticipant stays null and doWhenJoin skips its media setup.
                        if (TextUtils.equals(participant.getUserId(), mClient.getUserId())) {
                            mSelfParticipant = participant;
                        }

                        mMapCustomProperty=joinOk.customProperty;
                    }
                    //主动同步参与者数据
                    notifyJoin(true, 0);
                    // Record and CDN become available only when a delivery participant was already
                    // listed at join.
                    if (!TextUtils.isEmpty(mDeliveryUri)) {
                        //已经在频道里，推流或者其他操作
                        dealDeliveryJoin();
                    }
                } else {
                    JCLog.info(TAG, "Join meeting id does not match");
                }
            } else if (notify.confNotify.type == 2) {
                if (mConfId == notify.confNotify.joinFail.confId) {
                    notifyJoin(false, translateFromMtcReason(notify.confNotify.joinFail.reason));
                } else {
                    JCLog.info(TAG, "Join meeting id does not match");
                }
            } else if (notify.confNotify.type == 3) {
                // A leave from the engine posts onLeave with the translated reason. Reasons not
                // listed in translateFromMtcReason become 100.
                if (notify.confNotify.leave.number == mChannelNumber) {
                    notifyLeave(translateFromMtcReason(notify.confNotify.leave.reason));
                }
            } else if (notify.confNotify.type == 15) {
                //根据频道号码进行过滤
                if (notify.confNotify.stop.number == mChannelNumber) {
                    // Both stop branches also post a leave with reason 9, so any stop result
                    // returns the channel to state 0.
                    notifyStop(true, 0);
                    //频道被解散后要通知主动离开
                    notifyLeave(9);
                } else {
                    JCLog.info(TAG, "Stop conference number does not match");
                }
            } else if (notify.confNotify.type == 16) {
                // A failed stop still ends in a leave; only the stop callback's result and reason
                // differ.
                if (notify.confNotify.stop.number == mChannelNumber) {
                    notifyStop(false, translateFromMtcReason(notify.confNotify.stop.reason));
                    //频道被解散后要通知主动离开
                    notifyLeave(9);
                } else {
                    JCLog.info(TAG, "Stop conference number does not match");
                }
            } else if (notify.confNotify.type == 4) {
                // Unknown cookies give null and are ignored. Answered cookies stay in the map
                // until doWhenIdle clears it.
                String channelId = getQueryChannelId(notify.cookie);
                if (!TextUtils.isEmpty(channelId)) {
                    JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId,
                            notify.confNotify.queryOk.number,
                            notify.confNotify.queryOk.clientCount,
                            notify.confNotify.queryOk.mMembers);
                    notifyQuery(notify.cookie, true,
                            0, queryInfo);
                }
            } else if (notify.confNotify.type == 5) {
                String channelId = getQueryChannelId(notify.cookie);
                if (!TextUtils.isEmpty(channelId)) {
                    JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId, -1, -1, null);
                    notifyQuery(notify.cookie, false,
                            translateFromMtcReason(notify.confNotify.queryFail.reason), queryInfo);
                }
            } else if (notify.confNotify.type == 6) {
                // The new participant is built with the same field mapping as in the join-ok
                // branch.
                if (notify.confNotify.addParticipant.number == mChannelNumber) {

                    JCNotify.Conf.Partp partp = notify.confNotify.addParticipant.partp;
                    // A delivery participant joining later triggers dealDeliveryJoin and returns
                    // without a participant-join callback.
                    if (translateFromMtcRole(partp.role) == 3) {
                        mDeliveryUri = partp.uri;
                        JCLog.info(TAG, "filter delivery");
                        dealDeliveryJoin();
                        return;
                    }
                    JCMediaChannelParticipant participant = new JCMediaChannelParticipant();
                    participant.setUserId(partp.userId);
                    participant.setDisplayName(partp.displayName);
                    participant.setRenderId(partp.uri);
                    participant.setAudio(hasAudioFromMtcRoleState(partp.state));
                    participant.setVideo(hasVideoFromMtcRoleState(partp.state));
                    participant.setTalking(hasSipTalking(partp.state));
                    participant.setType(translateFromMtcRole(partp.role));
                    participant.setRole(partp.role);
                    mParticipants.add(participant);
                    notifyParticipantJoin(participant);
                } else {
                    JCLog.error(TAG, "The conference number is wrong.");
                }
            } else if (notify.confNotify.type == 7) {
                // Lookup is by user id, so only the first participant with that id is removed.
                if (notify.confNotify.removeParticipant.number == mChannelNumber) {
                    JCMediaChannelParticipant participant = getParticipant(
                            notify.confNotify.removeParticipant.partp.userId);
                    if (participant != null) {
                        mParticipants.remove(participant);
                        notifyParticipantLeft(participant);
                    } else {
                        JCLog.error(TAG, "No such member");
                    }
                } else {
                    JCLog.error(TAG, "The conference number is wrong.");
                }
            } else if (notify.confNotify.type == 8) {
                // Every field except user id and render id is overwritten. The update callback is
                // throttled by notifyParticipantUpdate.
                if (notify.confNotify.participantChanged.number == mChannelNumber) {
                    JCNotify.Conf.ParticipantChanged partp = notify.confNotify.participantChanged;
                    JCMediaChannelParticipant participant = getParticipant(partp.userId);
                    if (participant != null) {
                        participant.setDisplayName(partp.displayName);
                        participant.setAudio(hasAudioFromMtcRoleState(partp.state));
                        participant.setVideo(hasVideoFromMtcRoleState(partp.state));
                        participant.setTalking(hasSipTalking(partp.state));
                        participant.setType(translateFromMtcRole(partp.role));
                        participant.setRole(partp.role);
                        notifyParticipantUpdate(participant);
                    } else {
                        JCLog.error(TAG, "No such member");
                    }
                } else {
                    JCLog.error(TAG, "The conference number is wrong.");
                }
            } else if (notify.confNotify.type == 9) {
                // Levels are mapped to statuses and stored only when they differ. Users who are
                // not listed, such as the delivery participant, are logged and skipped.
                if (notify.confNotify.volumeChanged.number == mChannelNumber) {
                    JCNotify.Conf.VolumeChanged volumeChanged = notify.confNotify.volumeChanged;
                    for (String userId : volumeChanged.mapVolume.keySet()) {
                        JCMediaChannelParticipant participant = getParticipant(userId);
                        if (participant != null) {
                            int newStatus = translateFromMtcVolumeStatus(volumeChanged.mapVolume.get(userId).intValue());
                            if (participant.getVolumeStatus() != newStatus) {
                                participant.setVolumeStatus(newStatus);
                                if (mNotifyVolumeChange) {
                                    notifyParticipantUpdate(participant);
                                }
                            }
                        } else {
                            JCLog.error(TAG, "No such member");
                        }
                    }
                } else {
                    JCLog.error(TAG, "The conference number is wrong.");
                }

            } else if (notify.confNotify.type == 10) {
                //透传被踢
                notifyLeave(12);
                // notifyLeave only posts, so leave() still sees a non-zero state; it asks the
                // engine to leave and posts a second leave with reason 8. Once the first posted
                // leave has set state 0, the second is dropped by its state check.
                leave();
            } else if (notify.confNotify.type == 11) {
                ///根据频道号码进行过滤
                if (notify.confNotify.propChange.number == mChannelNumber) {
                    ///判断分屏是否变化
                    if (!TextUtils.equals(mScreenRenderId,
                            notify.confNotify.propChange.screenRenderId)) {
                        // The screen fields and the flag change only when the render id differs,
                        // and the screen user id is taken along with it.
                        mScreenRenderId = notify.confNotify.propChange.screenRenderId;
                        mScreenUserId = notify.confNotify.propChange.screenUserId;
                        mPropChangeParam.screenShare = true;
                    }
                    ///判断title
                    if (!TextUtils.equals(mTitle, notify.confNotify.propChange.title)) {
                        mTitle = notify.confNotify.propChange.title;
                        mPropChangeParam.title = true;
                    }
                    ///存储自定义扩展属性
                    mMapCustomProperty = notify.confNotify.propChange.customProperty;
                    // Custom properties are always replaced, and the notification is posted even
                    // when neither flag was set.
                    notifyMediaChannelPropertyChange();
                } else {
                    JCLog.error(TAG, "The conference number is wrong.");
                }
            } else if (notify.confNotify.type == 12) {
                if (notify.confNotify.messageReceived.number == mChannelNumber) {
                    JSONObject object;
                    try {
                        // The type field is expected to be the JSON written by sendMessage. A
                        // message is delivered only when its sender is a listed participant.
                        object = new JSONObject(notify.confNotify.messageReceived.type);
                        String type = object.optString(MESSAGE_TYPE);
                        String sender = notify.confNotify.messageReceived.fromUserId;
                        if (!TextUtils.isEmpty(sender) && getParticipant(sender) != null) {
                            notifyMessageReceived(type, notify.confNotify.messageReceived.content, sender);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // For a type that is not JSON, a listed sender's message is delivered as
                        // "text". Otherwise, when the sender is the delivery user, the content is
                        // read as a command reply.
                        if (getParticipant(notify.confNotify.messageReceived.fromUserId) != null) {

                            if (!TextUtils.isEmpty(notify.confNotify.messageReceived.fromUserId)) {
                                notifyMessageReceived("text", notify.confNotify.messageReceived.content,
                                        notify.confNotify.messageReceived.fromUserId);
                            }

                        } else if (!TextUtils.isEmpty(mDeliveryUri) &&
                                TextUtils.equals(MtcEngine.getInstance().userUriToUserId(mDeliveryUri),
                                        notify.confNotify.messageReceived.fromUserId)) {
                            //纯接收端返回的命令结果

                            JSONObject objectCmd;
                            try {
                                objectCmd = new JSONObject(notify.confNotify.messageReceived.content);
                                String cmd = objectCmd.optString("cmd");
                                // Whether or not the key interval was applied, enableCdn(true, -1)
                                // is called. The -1 skips the message path, so the CDN media
                                // command is sent.
                                if (TextUtils.equals(cmd, "setmergekeyinterval")) {
                                    //设置关键帧
                                    if (objectCmd.optBoolean("val", false)) {
                                        //设置成功
                                        JCLog.info(TAG, "Set keyframe interval successfully");

                                    } else {
                                        //设置失败
                                        JCLog.info(TAG, "Setting keyframe interval failed");

                                    }
                                    ///无论成功失败都发起推流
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
            } else if (notify.confNotify.type == 13) {
                // Invite results are not filtered by channel. A failure always reports reason 100.
                notifyInviteSipUserResult(notify.cookie, true, 0);
            } else if (notify.confNotify.type == 14) {
                notifyInviteSipUserResult(notify.cookie, false, 100);
            } else if (notify.confNotify.type == 17) {
                // Each listed participant gets its network status set and a throttled update.
                // Unknown user ids are skipped silently.
                if (notify.confNotify.netStatus.number == mChannelNumber) {
                    for (JCNotify.Conf.PartpNetStatus partpNetStatus : notify.confNotify.netStatus.partpNetStatusList) {
                        JCMediaChannelParticipant participant = getParticipant(partpNetStatus.userId);
                        if (participant != null) {
                            participant.setNetStatus(partpNetStatus.status);
                            notifyParticipantUpdate(participant);
                        }
                    }
                } else {
                    JCLog.error(TAG, "The conference number is wrong.");
                }

            }
        }
    }

    /**
     * There is no duplicate check, so a handler added twice receives every callback twice.
     * removeCallback removes one occurrence per call.
     */
    @Override
    protected void addCallback(JCMediaChannelCallback eventHandler) {
        mCallbacks.add(eventHandler);
    }

    @Override
    protected void removeCallback(JCMediaChannelCallback eventHandler) {
        mCallbacks.remove(eventHandler);
    }

    /**
     * Unlike join, it does not check mState and sets neither mChannelId nor mChannelUri; the
     * join-ok notification later sets mChannelUri. The role is passed to the engine unchanged.
     */
    @Override
    protected boolean joinEx(String confUri, int role) {
        JCParam.ConfJoinEx param = new JCParam.ConfJoinEx();
        param.confUri = confUri;
        param.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ?
                mClient.getUserId() : mClient.getDisplayName();
        param.role = role;
        JCResult ret = MtcEngine.getInstance().joinConfEx(param);
        if (ret.succ) {
            mConfId = (int) ret.longValue;
            setState(1);
            JCLog.info(TAG, "joinEx");
        } else {
            JCLog.info(TAG, "joinEx function call failed");
            notifyJoin(false, 4);
        }
        return ret.succ;
    }

    //通知加入
    private void notifyJoin(final boolean result, final int reason) {
        // Acts only in state 1, so duplicate or late join results are dropped. The state is set
        // before the callbacks, so listeners already see 2 (after doWhenJoin) or 0 (after
        // doWhenIdle).
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 1) {
                    JCLog.error(TAG, "Notification join, the status is abnormal %d", mState);
                    return;
                }
                JCLog.info(TAG, "Join result: %b Reason: %d", result, reason);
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

    //通知解散
    private void notifyStop(final boolean result, final int reason) {
        // Has no state check, so the stop callback is delivered in any state.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Dissolution result: %b Reason: %d", result, reason);
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onStop(result, reason);
                }
            }
        });
    }

    //通知离开
    private void notifyLeave(final int reason) {
        // Dropped in state 0, so leaves from leave(), the engine, a stop, a kick or a logout
        // produce one onLeave per session. setState(0) runs doWhenIdle before the callbacks are
        // called.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState == 0) {
                    JCLog.error(TAG, "notify leave, the status is abnormal %d", mState);
                    return;
                }
                JCLog.info(TAG, "leave reason:%d", reason);
                setState(0);
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onLeave(reason, mChannelId);
                }
            }
        });
    }

    //通知查询的频道信息
    private void notifyQuery(final int operationId, final boolean result, final int reason, final JCMediaChannelQueryInfo queryInfo) {
        // Has no state check, so query results are delivered even when the channel has never
        // joined.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Query Operation number: %d Result: %b Reason: %d", operationId, result, reason);
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onQuery(operationId, result, reason, queryInfo);
                }
            }
        });
    }

    //通知频道状态改变
    private void notifyStateChange(final int state, final int oldState) {
        // Posted by setState after its side effects have run, with both the new and the old state
        // value.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "State change %d->%d", oldState, state);
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onMediaChannelStateChange(state, oldState);
                }
            }
        });
    }

    //通知频道属性改变
    private void notifyMediaChannelPropertyChange() {
        // Flags set by several calls before this runnable runs are delivered together in one
        // object, which is then replaced. Outside state 2 the runnable returns early, so the flags
        // stay and go out with the next notification.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "Attribute change, conference status is abnormal");
                    return;
                }

                JCLog.info(TAG, "Attribute change");
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onMediaChannelPropertyChange(mPropChangeParam);
                }
                mPropChangeParam = new PropChangeParam();
            }
        });
    }

    //通知参与者加入
    private void notifyParticipantJoin(final JCMediaChannelParticipant participant) {
        // pickChangeParam is called before the callbacks, and its result is not passed on.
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
        });
    }

    //通知参与者离开
    private void notifyParticipantLeft(final JCMediaChannelParticipant participant) {
        // Dropped outside state 2. The participant has already been removed from the list when
        // this runs.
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
        });
    }

    //通知参与者更新
    private void notifyParticipantUpdate(final JCMediaChannelParticipant participant) {
        //多次变化只取第一次变化
        if (System.currentTimeMillis() - participant.getLastUpdateTime() > PART_UPDATE_MIN_INTERNAL) {
            // A callback is scheduled only when more than 2000 ms have passed since the last one
            // was scheduled, and it runs 2000 ms later. For example, updates at 0 ms and 1500 ms
            // schedule one callback at 2000 ms, which reads the change data at that moment. An
            // update at 2100 ms schedules another callback at 4100 ms.
            participant.setLastUpdateTime(System.currentTimeMillis());
            //延时后通知
            JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mState != 2) {
                        JCLog.error(TAG, "User update, conference status is abnormal");
                        return;
                    }
                    JCLog.info(TAG, "User update %s", participant.getUserId());
                    JCMediaChannelParticipant.ChangeParam temp = participant.pickChangeParam();
                    for (JCMediaChannelCallback callback : mCallbacks) {
                        callback.onParticipantUpdate(participant, temp);
                    }
                }
            }, PART_UPDATE_MIN_INTERNAL);
        }
    }

    //通知消息
    private void notifyMessageReceived(final String type, final String content, final String fromUserId) {
        // Dropped outside state 2, so messages that arrive while joining or after leaving are not
        // delivered.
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
        });
    }

    ///通知邀请结果
    private void notifyInviteSipUserResult(final int operationId, final boolean result,
                                           final int reason) {
        // Dropped outside state 2, even though the invite was sent in state 2.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "Sip invite, the conference status is abnormal");
                    return;
                }
                JCLog.info(TAG, "Sip invitation Operation number: %d Result: %b Reason: %d",
                        operationId, result, reason);
                for (JCMediaChannelCallback callback : mCallbacks) {
                    callback.onInviteSipUserResult(operationId, result, reason);
                }
            }
        });
    }

    //设置状态
    private void setState(int state) {
        // Setting the same state again does nothing. The idle or join side effects run
        // synchronously on the calling thread before the state change callback is posted.
        if (mState == state) {
            return;
        }
        int oldState = mState;
        mState = state;
        if (mState == 0) {
            doWhenIdle();
        } else if (mState == 2) {
            doWhenJoin();
        }
        notifyStateChange(mState, oldState);
    }

    /**
     * Runs when the join result moves the state to 2. Media control uses mSelfParticipant, set
     * from the join result where a listed user id matched the client's, and is skipped when none
     * was listed. Type 2 enables both
     * directions, while types 1 and 0 enable video or audio alone, matching the flags set for self
     * at join.
     */
    private void doWhenJoin() {
        //媒体控制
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

        // The state is now 2, so this call sends the stored output value to the engine instead of
        // only storing it.
        enableAudioOutput(mAudioOutput);

        ///对象销毁后mMediaDevice为空
        if (mMediaDevice != null) {
            // onCameraUpdate requires state 2, which setState assigned before calling doWhenJoin.
            onCameraUpdate();
            mMediaDevice.startAudio();
        } else {
            JCLog.error(TAG, "Destroyed");
        }

        // The engine flag is set when state 2 is reached and cleared again in doWhenIdle.
        MtcEngine.getInstance().hasMediaChannel = true;
    }

    /**
     * Resets everything tied to one session. Record and CDN availability go back to 0, and their
     * parameters are cleared so the next join must supply them again. The upload and output flags,
     * password, capacity and mConfId are kept.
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
        //直接释放
        mParticipants.clear();
        // Once the participant list and self are cleared, later notifications for the old session
        // find no participants and only log.
        mSelfParticipant = null;

        ///对象销毁后mMediaDevice为空
        if (mMediaDevice != null) {
            mMediaDevice.stopAudio();
            mMediaDevice.enableSpeaker(false);
        } else {
            JCLog.error(TAG, "Destroyed");
        }

        MtcEngine.getInstance().hasMediaChannel = false;
        // Query cookies are cleared as well, so replies to queries made before leaving are
        // ignored.
        mMapCustomProperty.clear();
        ///重置存储的所有
        mMapQuery.clear();
    }

    //转化图像大小
    private int translateToMtcPictureSize(int pictureSize) {
        // Codes 1 to 4 map to 256, 512, 768 and 1024; any other code, such as 0 or 5, gives 0.
        if (pictureSize == 1) {
            return 256;
        } else if (pictureSize == 2) {
            return 512;
        } else if (pictureSize == 3) {
            return 768;
        } else if (pictureSize == 4) {
            return 1024;
        }
        return 0;
    }


    /**
     * Moves record or CDN availability to 1 only when the matching parameter was supplied at join,
     * then posts the property change. It is called on join-ok and when a delivery participant
     * joins later.
     */
    private void dealDeliveryJoin() {
        if (!TextUtils.isEmpty(mRecordParam)) {
            mRecordState = 1;
            mPropChangeParam.record = true;
        }

        if (!TextUtils.isEmpty(mCdnUri)) {
            //填写了推流地址就可以推流
            mCdnState = 1;
            mPropChangeParam.cdn = true;
        }
        notifyMediaChannelPropertyChange();
    }

    /**
     * Bit 0x08 of the state marks audio and bit 0x04 marks video. For example, state 12 gives
     * both, and state 4 gives video only.
     */
    private boolean hasAudioFromMtcRoleState(int state) {
        return (state & 8) > 0;
    }

    private boolean hasVideoFromMtcRoleState(int state) {
        return (state & 4) > 0;
    }

    //#define MTC_CP_STAT_SIP_AS_TALKING  (0x01000000)    ///< sip别称用于与会者Id，对应于指定与会者的发言权
    private boolean hasSipTalking(int state) {
        // For example, state 0x1000008 gives both talking and audio.
        return (state & 0x1000000) > 0;
    }

    ///角色
    private int translateFromMtcRole(int role) {
        //#define MTC_CP_ROLE_CHMOD          0x00000400  ///< 普通与会者角色-主持人
        //#define MTC_CP_ROLE_SOH             0x00000200	///<讲话者privilege of Actual speaker
        //#define MTC_CP_ROLE_SUB             0x00000100	///<订阅者 subscriber
        if ((role & 0x00000400) > 0) {
            // Bits are tested from 0x400 down, so the highest bit wins; for example, role 0x300
            // gives 2. Only a role with 0x100 and neither higher bit gives 3, which onNotify
            // treats as the delivery participant.
            return 1;
        } else if ((role & 0x00000200) > 0) {
            return 2;
        } else if ((role & 0x00000100) > 0) {
            return 3;
        }
        return 0;
    }

    /**
     * Known engine reasons are mapped one to one, so 2104 gives 11. Any other code, including 0,
     * gives 100.
     */
    private int translateFromMtcReason(int reason) {
        if (reason == 2001) {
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
        }
        return 100;

    }

    private int translateFromMtcVolumeStatus(int status) {
        if (status == 0) {
            return 0;
        } else if (status == VOLUME_ZERO) {
            return 1;
        } else if (status > VOLUME_ZERO && status <= VOLUME_LOW) {
            return 2;
        } else if (status > VOLUME_LOW && status <= VOLUME_MID) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Looks up the channel id without removing the entry, so a repeated notification with the same
     * cookie finds it again.
     */
    private String getQueryChannelId(int cookie) {
        if (mMapQuery.containsKey(cookie)) {
            return mMapQuery.get(cookie);
        } else {
            JCLog.error(TAG, "Meeting id not found");
            return null;
        }

    }
}
