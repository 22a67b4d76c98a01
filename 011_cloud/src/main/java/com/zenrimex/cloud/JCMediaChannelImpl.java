/*
 * Runs one media conference channel on top of the MtcEngine singleton. Public calls such as join,
 * leave and the enable methods build JCParam requests and hand them to the engine. Results arrive
 * later through onNotify, which matches each one to this channel by conference id, channel number
 * or cookie. mState moves through 0 (idle), 1 (join accepted, waiting) and 2 (joined) via
 * setState, which runs doWhenJoin or doWhenIdle and reports every change; most requests and
 * notifications act only in state 2. The participant list, the self participant, the
 * property-change flags and the query cookies are shared by both sides, and every listener
 * callback goes through JCClientThreadImpl.post.
 */
package com.zenrimex.cloud;

import android.content.IntentFilter;
import android.text.TextUtils;

import com.zenrimex.cloud.conf.JCMediaChannelJoinParam;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the engine, the client and the media device, so conference notifications, logout and
 * camera or audio route changes all land in the state held by this one object.
 */
class JCMediaChannelImpl extends JCMediaChannel implements MtcEngine.MtcNotifyListener,
        JCClientCallback, JCMediaDeviceCallback {

    /**
     * Minimum gap in milliseconds between participant update callbacks. notifyParticipantUpdate
     * compares it with System.currentTimeMillis and also uses it as the post delay, so a change
     * can wait up to 2000 ms before listeners see it.
     */
    private static final int PART_UPDATE_MIN_INTERNAL = 2000;
    /**
     * Exclusive bounds for config_capacity in setConfig: only 1 through 15 are accepted, so both 0
     * and 16 are rejected.
     */
    private static final int MIN_CAPACITY = 0;
    private static final int MAX_CAPACITY = 16;
    /**
     * Upper bounds of the volume buckets that translateFromMtcVolumeStatus uses to turn an engine
     * volume into a status from 0 to 4.
     */
    private static final int VOLUME_ZERO = 1;
    private static final int VOLUME_LOW = 30;
    private static final int VOLUME_MID = 60;
    /**
     * JSON keys that sendMessage packs into the engine's message type field and that onNotify
     * reads back from received messages, so both sides depend on the same names.
     */
    private static final String MESSAGE_TYPE = "MESSAGE_TYPE";
    private static final String MESSAGE_SENDER = "MESSAGE_SENDER";
    private static final String DEFAULT_PASSWORD = "123456";
    /**
     * A CDN keyframe interval below this value is not sent to the delivery participant, and
     * enableCdn goes straight to the engine call instead.
     */
    private static final int KEY_INTERVAL_LIMIT = 1000;
    private List<JCMediaChannelCallback> mCallbacks;
    private JCClient mClient;
    private JCMediaDevice mMediaDevice;
    private String mChannelUri;
    private String mDeliveryUri;
    private String mChannelId;
    private int mConfId;
    private int mChannelNumber;
    private String mTitle;
    private String mScreenUserId;
    private String mScreenRenderId;
    /**
     * Channel state: 0 when idle, 1 after the engine accepts a join request, 2 once the join-ok
     * notification has been handled. Only setState writes it, so its side effects always run.
     */
    private int mState;
    private boolean mUploadLocalAudio;
    private boolean mUploadLocalVideo;
    private boolean mLocalRecording;
    /**
     * Remote recording state: 0 when unavailable, 1 when available but off, 2 when on.
     * dealDeliveryJoin and record-state notifications set it, and doWhenIdle resets it to 0.
     */
    private int mRecordState;
    /**
     * CDN push state with the same 0, 1, 2 meaning. dealDeliveryJoin lifts it from 0 only when a
     * CDN address was given at join, and enableCdn then toggles it between 1 and 2.
     */
    private int mCdnState;
    private boolean mEnableRemoteRecord;
    private boolean mAudioOutput;
    private JCPhoneReceiver receiver;
    private List<JCMediaChannelParticipant> mParticipants;
    private JCMediaChannelParticipant mSelfParticipant;
    private String mMId;
    /**
     * Kept as a string so getConfig can return it as is; join overwrites it with the capacity from
     * the join parameters.
     */
    private String mCapacity = "6";
    /**
     * Password of the current channel; join replaces it with the join parameter's value and
     * inviteSipUser forwards it to the engine.
     */
    private String mPassword = DEFAULT_PASSWORD;
    private String mSipCallerNum = null;
    private String mSipCoreNetwork = null;
    private String mCdnUri;
    private boolean mNotifyVolumeChange = true;
    /**
     * Upload flags saved by onCallOffHook so that onCallIDLE can restore audio and video once the
     * phone call is over.
     */
    private boolean UploadVideoStreamFlag;
    private boolean UploadAudioStreamFlag;
    /**
     * Maps each query cookie returned by the engine to the channel id it asked about, so query
     * results in onNotify can be tied back; entries are removed only when doWhenIdle clears the
     * map.
     */
    private Map<Integer, String> mMapQuery;
    /**
     * Custom conference properties. setCustomProperty edits the map and sends it whole, while
     * join-ok and property-change notifications replace it with the server's map.
     */
    private Map<String, String> mMapCustomProperty;
    /**
     * Collects which channel properties changed. The enable methods and notifications set flags on
     * it, and notifyMediaChannelPropertyChange hands it to listeners and then replaces it with a
     * fresh instance.
     */
    private JCMediaChannel.PropChangeParam mPropChangeParam;

    JCMediaChannelImpl(JCClient client, JCMediaDevice mediaDevice, JCMediaChannelCallback eventHandler) {
        JCLog.info("JCMediaChannel", "Create");
        // All three collaborators are checked before any listener is registered, so a constructor
        // that throws leaves nothing attached to the client, the device or the engine.
        if (client == null){
            JCLog.error("JCMediaChannel", "Create.No Client");
            throw new RuntimeException("JCMediaChannel client cannot be null!");
        }
        if (mediaDevice == null) {
            JCLog.error("JCMediaChannel", "Create.No MediaDevice");
            throw new RuntimeException("JCMediaChannel mediaDevice cannot be null!");
        }
        if (eventHandler == null) {
            JCLog.error("JCMediaChannel", "Create.No EventHandler");
            throw new RuntimeException("JCMediaChannel eventHandler cannot be null!");
        }
        mCallbacks = new ArrayList<JCMediaChannelCallback>();
        mParticipants = new ArrayList<JCMediaChannelParticipant>();
        mMapQuery = new HashMap<Integer, String>();
        mMapCustomProperty = new HashMap<String, String>();
        mPropChangeParam = new PropChangeParam();
        // The constructor's handler is the first entry of mCallbacks; addCallback and
        // removeCallback edit the same list later, and every notify method iterates it.
        mCallbacks.add(eventHandler);
        mClient = client;
        mMediaDevice = mediaDevice;
        mClient.addCallback(this);
        mMediaDevice.addCallback(this);
        // From here on onNotify receives every engine notification, and it filters them itself.
        MtcEngine.getInstance().addMtcNotifyListener(this);
        mTitle = "";
        // Defaults before any join: video upload on, audio upload off, audio output on. join
        // overwrites both upload flags when join parameters are given, and doWhenJoin applies
        // mAudioOutput once the state reaches 2.
        mUploadLocalVideo = true;
        mUploadLocalAudio = false;
        mAudioOutput = true;
        // Phone calls pause uploading: off-hook saves the flags and turns audio and video off,
        // idle restores them, and ringing changes nothing.
        JCPhoneReceiverCallBack phoneStateCallBack = new JCPhoneReceiverCallBack() {
            @Override
            public void onCallRinging() {

            }

            @Override
            public void onCallOffHook() {
                JCLog.info("JCMediaChannel", "JCPhoneReceiver onCallOffHook: On The Phone");
                // The flags are saved before the streams are disabled, because disabling
                // overwrites mUploadLocalAudio and mUploadLocalVideo. While joined the self
                // participant's flags are read; otherwise the stored upload flags are.
                UploadAudioStreamFlag = mSelfParticipant != null ? mSelfParticipant.isAudio() : mUploadLocalAudio;
                UploadVideoStreamFlag = mSelfParticipant != null ? mSelfParticipant.isVideo() : mUploadLocalVideo;
                enableUploadAudioStream(false);
                enableUploadVideoStream(false);
            }

            @Override
            public void onCallIDLE() {
                JCLog.info("JCMediaChannel", "JCPhoneReceiver onCallIDLE: Free");
                // Restores the flags saved at off-hook. If no off-hook came first, both saved
                // fields still hold their default false and the streams are turned off.
                enableUploadVideoStream(UploadVideoStreamFlag);
                enableUploadAudioStream(UploadAudioStreamFlag);
            }
        };
        // The receiver registered below for the phone-state broadcast is unregistered only in
        // destroyObj, so destroyObj must run to release it.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        receiver = new JCPhoneReceiver(phoneStateCallBack);
        mClient.getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onCameraUpdate() {
        JCLog.info("JCMediaChannel", "OnCameraUpdate");
        // Only a joined channel with a self participant sends its capture source. doWhenJoin calls
        // this method again after joining, so a camera chosen before the join is still applied
        // then.
        if (mState != 2 || mSelfParticipant == null) {
            return;
        }
        if (!mMediaDevice.isCameraOpen() && !mMediaDevice.isVideoFileOpen()) {
            return;
        }
        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 4;
        param.confId = mConfId;
        // A video file source takes priority over the camera when both are open; media type 4
        // carries the chosen source to the engine.
        if (mMediaDevice.isVideoFileOpen()) {
            param.camera = mMediaDevice.getVideoFileId();
        } else {
            param.camera = mMediaDevice.getCamera();
        }
        MtcEngine.getInstance().confMedia(param);
    }

    @Override
    public void onAudioOutputTypeChange(int audioRouteType) {
        // Flags the audio route and notifies. Outside state 2 the notify returns early and the
        // flag stays set until the next property notification delivers it.
        mPropChangeParam.audioRouteType = true;
        notifyMediaChannelPropertyChange(false);
    }

    @Override
    public void onRenderReceived(String renderId) {
    }

    @Override
    public void onRenderStart(String renderId) {
    }

    @Override
    public void onRenderCallback(String renderId, int sourceType, int angle, int mirror, int width, int height, ByteBuffer buf, int timeStamp) {
    }

    @Override
    public void onInputCallback(String inputId, int sampleRateHz, int channels, ByteBuffer byteBuffer, int playDelayMS, int recDelayMS, int clockDrift) {
    }

    @Override
    public void onSnapshotComplete(String file, int width, int height) {
    }

    @Override
    public void onVideoError(String videoError) {
    }

    @Override
    public void onVideoCaptureDidStart(String capture) {
    }


    @Override
    public void onLogin(boolean result, int reason){

    }

    @Override
    public void onLogout(int reason) {
        JCLog.info("JCMediaChannel", "OnLogout.Reason:%d", reason);
        // Logging out while joining or joined ends the channel locally with reason 99, without
        // sending a leave request to the engine.
        if (mState != 0) {
            notifyLeave(99, false);
        }
    }

    @Override
    public void onClientStateChange(int state, int oldState) {
    }

    @Override
    public void onOnlineMessageSendResult(boolean result, int messageId) {

    }

    @Override
    public void onOnlineMessageReceived(String message, String userId) {

    }
    @Override
    protected void destroyObj() {
        JCLog.info("JCMediaChannel", "DestroyObj");
        // Undoes each registration the constructor made, after which no engine, client, device or
        // phone-state events reach this object.
        mClient.getContext().unregisterReceiver(receiver);
        mCallbacks.clear();
        mClient.removeCallback(this);
        mMediaDevice.removeCallback(this);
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
    public int getConfId() {
        return mConfId;
    }

    @Override
    public String getMId() {
        return mMId;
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
        // Returns the live list itself, which onNotify changes as participants join and leave and
        // doWhenIdle clears.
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
    public boolean isLocalRecording() {
        return mLocalRecording;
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
        JCLog.info("JCMediaChannel", "SetConfig.Key:%s.Value:%s", key, value);
        boolean ret = true;
        // Only decimal values 1 to 15 are accepted for config_capacity; for example "16" returns
        // false and keeps the old capacity. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException, which this method does not catch.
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
            // Any value above 0 turns volume notifications on, so "0" or "-1" turn them off; a
            // null or non-numeric value throws NumberFormatException.
            mNotifyVolumeChange = Integer.valueOf(value) > 0;
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public String getConfig(String key) {
        if (TextUtils.equals(key, "config_capacity")) {
            return mCapacity;
        } else if (TextUtils.equals(key, "config_sip_caller_number")) {
            return mSipCallerNum;
        } else if (TextUtils.equals(key, "config_sip_core_network")) {
            return mSipCoreNetwork;
        } else if (TextUtils.equals(key, "config_notify_volume_change")) {
            // Returned as "1" or "0", a form that setConfig accepts back; keys not listed here
            // give null.
            return mNotifyVolumeChange ? "1" : "0";
        }
        return null;
    }

    @Override
    public int query(String channelId) {
        JCLog.info("JCMediaChannel", "Query.ChannelId:%s", channelId);
        JCParam.ConfQuery param = new JCParam.ConfQuery();
        param.channelId = channelId;
        // The engine answers later; the returned cookie is recorded so the query-ok or query-fail
        // notification carrying the same cookie can be mapped back to channelId.
        JCResult result = MtcEngine.getInstance().queryConf(param);
        if (result.succ) {
            JCLog.info("JCMediaChannel", "Query.Cookie:%d", result.cookie);
            mMapQuery.put(result.cookie, channelId);
        } else {
            JCLog.error("JCMediaChannel", "Query.Function Called Failed");
            // On an immediate failure onQuery still fires, with reason 98 and -1 for number and
            // count, so a caller gets a callback for the query either way.
            JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId, -1, -1, null);
            notifyQuery(result.cookie, false, 98, queryInfo, true);
        }

        return result.cookie;
    }

    @Override
    public boolean join(String channelIdOrUri, JCMediaChannelJoinParam jcConfJoinParam) {
        JCLog.info("JCMediaChannel", "Join.ChannelIdOrUri:%s", channelIdOrUri);
        // Only an idle channel may join; a second join while joining or joined returns false
        // without any callback.
        if (mState != 0) {
            JCLog.error("JCMediaChannel", "Join.Already In Conference");
            return false;
        }
        JCParam.ConfJoin param = new JCParam.ConfJoin();
        if (jcConfJoinParam != null) {
            mEnableRemoteRecord = jcConfJoinParam.isEnableRemoteRecord();
            // A CDN address from the join parameters becomes the web casting address and is kept
            // in mCdnUri, so dealDeliveryJoin can later mark CDN as available; without one, an
            // enabled remote record uses a fixed recording address there instead.
            if (!TextUtils.isEmpty(jcConfJoinParam.getCdn())) {
                mCdnUri = jcConfJoinParam.getCdn();
                param.webCastingUri = mCdnUri;
            }else if(mEnableRemoteRecord){
                param.webCastingUri = "http://record/";
            }
            param.channelId = channelIdOrUri;
            // The display name falls back to the user id when the client has none.
            param.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
            param.video = jcConfJoinParam.isVideo();
            param.localAudio = jcConfJoinParam.isUploadLocalAudio();
            param.localVideo = jcConfJoinParam.isUploadLocalVideo();
            // The upload flags are stored now so the getters report them while the join is pending
            // and doWhenJoin's self participant is not yet known.
            mUploadLocalAudio = param.localAudio;
            mUploadLocalVideo = param.localVideo;
            param.regionId = jcConfJoinParam.getRegionId();
            param.capacity = jcConfJoinParam.getCapacity();
            mCapacity = String.valueOf(jcConfJoinParam.getCapacity());
            param.password = jcConfJoinParam.getPassword();
            mPassword = param.password;
            param.svcResolution = jcConfJoinParam.getSvcResolution();
            param.maxFrameRate = jcConfJoinParam.getMaxFrameRate();
            param.maxResolution = jcConfJoinParam.getMaxResolution();
            param.smoothMode = jcConfJoinParam.isSmoothMode();
            param.joinUriMode = jcConfJoinParam.isUriMode();
            param.heartbeatTime = jcConfJoinParam.getHeartbeatTime();
            param.heartbeatTimeout = jcConfJoinParam.getHeartbeatTimeout();
            param.square = jcConfJoinParam.isSquare();
            param.securityType = jcConfJoinParam.getSecurityType();
            param.layoutType = jcConfJoinParam.getLayoutType();
            param.extraInfo = jcConfJoinParam.getExtraInfo();
            if (!TextUtils.isEmpty(jcConfJoinParam.getSerialNumber())) {
                param.serialNumber = jcConfJoinParam.getSerialNumber();
            }
        }

        // result.succ only means the engine accepted the request; the real outcome arrives later
        // as a join-ok or join-fail notification.
        JCResult result = MtcEngine.getInstance().joinConf(param);
        if (result.succ) {
            // The engine returns the conference id as a long; it is narrowed to int and compared
            // with the ids in join-ok and join-fail notifications to recognise this request.
            mConfId = (int) result.longValue;
            // In URI mode the argument is kept as the channel URI and the id is left empty,
            // otherwise the reverse; the join-ok handler later overwrites mChannelUri with the
            // server's URI.
            if (jcConfJoinParam != null && jcConfJoinParam.isUriMode()) {
                mChannelId = "";
                mChannelUri = channelIdOrUri;
            } else {
                mChannelId = channelIdOrUri;
                mChannelUri = "";
            }
            // State 1 marks the join as pending; notifyJoin accepts results only in this state.
            setState(1);
            return true;
        } else {
            JCLog.error("JCMediaChannel", "Join.Function Called Failed");
            notifyJoin(false, 98, true);
        }
        return false;
    }

    @Override
    public boolean leave() {
        JCLog.info("JCMediaChannel", "Leave");
        // Only the request is sent here; the state change and onLeave come later from the leave
        // notification that matches mChannelNumber. The method returns true even when the engine
        // call fails or the channel is idle.
        if (mState != 0) {
            JCParam.ConfLeave param = new JCParam.ConfLeave();
            param.confId = mConfId;
            param.type = 0;
            JCResult result = MtcEngine.getInstance().leaveConf(param);
            if (!result.succ) {
                JCLog.error("JCMediaChannel", "Leave.Function Called Failed");
            }
        } else {
            JCLog.error("JCMediaChannel", "Leave.Not In The Conference");
        }
        return true;
    }

    @Override
    public boolean stop() {
        JCLog.info("JCMediaChannel", "Stop");
        if (mState != 0) {
            JCParam.ConfLeave param = new JCParam.ConfLeave();
            param.confId = mChannelNumber;
            // Sends type 1 instead of leave's type 0. Success is reported later by the stop
            // notifications, which also end the channel with leave reason 7; an engine failure
            // ends it at once with reason 6.
            param.type = 1;
            JCResult result = MtcEngine.getInstance().leaveConf(param);
            if (!result.succ) {
                JCLog.error("JCMediaChannel", "Stop.Function Called Failed");
                notifyLeave(6, true);
            }
        } else {
            JCLog.error("JCMediaChannel", "Stop.Not In The Conference");
        }
        return true;
    }

    @Override
    public boolean enableUploadAudioStream(boolean enable) {
        JCLog.info("JCMediaChannel", "EnableUploadAudioStream.Enable:%b", enable);
        // Outside state 2 only the stored flag changes, and join sends that value. While joined
        // the engine must accept the change before the flag, the self participant and the
        // uploadAudio property flag are updated and listeners told.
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
                    notifyMediaChannelPropertyChange(true);
                    return true;
                } else {
                    JCLog.error("JCMediaChannel", "EnableLocalAudioStream.Function Called Failed");
                }
            } else {
                JCLog.error("JCMediaChannel", "EnableLocalAudioStream.No Self Object");
            }
            return false;
        } else {
            JCLog.info("JCMediaChannel", "EnableLocalAudioStream.Not In The Conference");
            mUploadLocalAudio = enable;
            return true;
        }
    }

    @Override
    public boolean enableUploadVideoStream(boolean enable) {
        JCLog.info("JCMediaChannel", "EnableLocalVideoStream %b", enable);
        // Same pattern as the audio method with media type 1 and the uploadVideo flag;
        // onCallOffHook relies on this method overwriting mUploadLocalVideo while joined.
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
                    notifyMediaChannelPropertyChange(true);
                    return true;
                } else {
                    JCLog.error("JCMediaChannel", "EnableLocalVideoStream.Function Called Failed");
                }
            } else {
                JCLog.error("JCMediaChannel", "EnableLocalVideoStream.No Self Object");
            }
            return false;
        } else {
            JCLog.info("JCMediaChannel", "EnableLocalVideoStream.Not Tn The Conference");
            mUploadLocalVideo = enable;
            return true;
        }
    }

    @Override
    public boolean enableAudioOutput(boolean enable) {
        JCLog.info("JCMediaChannel", "EnableAudioOutput %b", enable);
        // Before joining only mAudioOutput is stored; doWhenJoin calls this method again once the
        // state is 2, which sends media type 5 with the stored value.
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
                    notifyMediaChannelPropertyChange(true);
                    return true;
                } else {
                    JCLog.error("JCMediaChannel", "EnableAudioOutput.Function Call Failed");
                }
            } else {
                JCLog.error("JCMediaChannel", "EnableAudioOutput.No Self Object");
            }
            return false;
        } else {
            JCLog.info("JCMediaChannel", "EnableAudioOutput.Not In The Conference");
            mAudioOutput = enable;
            return true;
        }
    }

    @Override
    public boolean requestVideo(JCMediaChannelParticipant participant, int pictureSize) {
        JCLog.info("JCMediaChannel", "RequestVideo.Part:%s.Size:%d", participant.getUserId(), pictureSize);
        // Needs state 2 and a participant whose video flag is on. The size is translated for the
        // engine, e.g. 2 becomes 512, while the participant keeps the caller's value so listeners
        // see what they passed.
        if (mState != 2) {
            JCLog.error("JCMediaChannel", "RequestVideo.Not In The Conference");
            return false;
        }
        if (!participant.isVideo()) {
            JCLog.error("JCMediaChannel", "RequestVideo.The Part Not Turned On Video");
            return false;
        }
        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 3;
        param.confId = mConfId;
        param.uri = participant.getRenderId();
        param.pictureSize = translateToMtcPictureSize(pictureSize);
        // Frame rate is fixed at 30 for every video request made by this class.
        param.frameRate = 30;
        JCResult result = MtcEngine.getInstance().confMedia(param);
        if (result.succ) {
            participant.setPictureSize(pictureSize);
            notifyParticipantUpdate(participant, true);
            return true;
        } else {
            JCLog.error("JCMediaChannel", "RequestVideo.Function Called Failed");
        }
        return false;
    }

    @Override
    public boolean requestScreenVideo(String screenUri, int pictureSize) {
        // Unlike requestVideo it takes a raw screen URI, checks no video flag and notifies no
        // listener; true only means the engine accepted the request.
        JCLog.info("JCMediaChannel", "RequestScreenVideo.ScreenUri:%s.Size:%d", screenUri, pictureSize);
        if (mState != 2) {
            JCLog.error("JCMediaChannel", "RequestScreenVideo.Not In The Conference");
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
            return true;
        } else {
            JCLog.error("JCMediaChannel", "RequestScreenVideo.Function Called Failed");
        }
        return false;
    }

    @Override
    public boolean enableLocalRecord(boolean enable, JCMediaChannel.RecordLocalParams recordParam) {
        JCLog.info("JCMediaChannel", "EnableLocalRecord.Enable:%b", enable);
        // Rejects a request that would not change mLocalRecording, and an enable without a file
        // path. A disable may pass a null recordParam, in which case only the on flag reaches the
        // engine.
        if (enable && mLocalRecording) {
            JCLog.error("JCMediaChannel", "EnableLocalRecord.Local recording has been turned on");
            return false;
        }
        if (!enable && !mLocalRecording) {
            JCLog.error("JCMediaChannel", "Local recording has been turned off");
            return false;
        }
        if (enable && (recordParam == null || TextUtils.isEmpty(recordParam.filePath))) {
            JCLog.error("JCMediaChannel", "EnableLocalRecord.Record filePath should not be null");
            return false;
        }
        // Media type 8 carries the local record switch; the record fields are copied only when
        // parameters were given.
        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 8;
        param.confId = mConfId;
        param.on = enable;
        if (recordParam != null) {
            param.frameRate = recordParam.frameRate;
            param.recordResolution = translateToMtcPictureSize(recordParam.recordResolution);
            param.filePath = recordParam.filePath;
            param.audio = recordParam.recordAudio;
            param.video = recordParam.recordVideo;
            param.recordSelf = recordParam.recordSelf;
            param.mergeMode = recordParam.mergeMode;
            param.videoWidth=recordParam.videoWidth;
            param.videoHeight=recordParam.videoHeight;
        }
        JCResult result = MtcEngine.getInstance().confMedia(param);
        if (result.succ) {
            // Flipping the flag is enough because the checks above guarantee enable differs from
            // the current value.
            mLocalRecording = !mLocalRecording;
            return true;
        } else {
            JCLog.error("JCMediaChannel", "EnableLocalRecord.Function Called Failed");
        }
        return false;
    }

    @Override
    public boolean enableCdn(boolean enable, int keyInterval) {
        JCLog.info("JCMediaChannel", "EnableCdn.Enable:%b.KeyInterval:%d", enable, keyInterval);
        // mCdnState must have been lifted from 0 by dealDeliveryJoin, and a request that would
        // leave the state unchanged is rejected.
        if (mCdnState == 0) {
            JCLog.error("JCMediaChannel", "EnableCdn.Unable to use Cdn to push");
            return false;
        } else if (enable && mCdnState == 2) {
            JCLog.error("JCMediaChannel", "EnableCdn.Cdn has been turned on");
            return false;
        } else if (!enable && mCdnState == 1) {
            JCLog.error("JCMediaChannel", "EnableCdn.Cdn has been turned off");
            return false;
        }
        boolean sendKeyInterval = false;
        // With an interval of at least 1000, e.g. 2000, the text "@" plus the delivery user id
        // plus " setmergekeyinterval 2000" goes to the delivery participant and the method returns
        // true at once. The engine call comes only when the delivery reply reaches onNotify, which
        // calls enableCdn(true, -1); the -1 skips this step.
        if (enable && keyInterval >= KEY_INTERVAL_LIMIT) {
            JCLog.info("JCMediaChannel", "EnableCdn.Set the push keyframe interval");
            sendKeyInterval = sendMessage("text",
                    "@" + MtcEngine.getInstance().userUriToUserId(mDeliveryUri) + " setmergekeyinterval " + keyInterval, mDeliveryUri);
            if (!sendKeyInterval) {
                JCLog.error("JCMediaChannel", "EnableCdn.Sending push keyframe interval message failed");
            }
        }

        // If the message could not be sent, the code falls through and turns the CDN push on
        // directly, without the interval.
        if (sendKeyInterval) {
            return true;
        }
        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 6;
        param.confId = mConfId;
        param.on = enable;
        JCResult result = MtcEngine.getInstance().confMedia(param);
        if (result.succ) {
            // The checks above mean success always moves the state to the other of 1 and 2, and
            // the cdn flag tells listeners.
            if (mCdnState == 1) {
                mCdnState = 2;
            } else {
                mCdnState = 1;
            }
            mPropChangeParam.cdn = true;
            notifyMediaChannelPropertyChange(true);
            return true;
        } else {
            JCLog.error("JCMediaChannel", "EnableCdn.Function Called Failed");
        }
        return false;
    }

    @Override
    public boolean enableRemoteRecord(boolean enable, JCMediaChannel.RecordRemoteParams recordParam) {
        JCLog.info("JCMediaChannel", "EnableRemoteRecord.Enable:%b", enable);
        // mRecordState must be nonzero, which dealDeliveryJoin sets only when remote recording was
        // enabled at join and a delivery participant exists. Success does not change mRecordState;
        // record-state notifications do.
        if (mRecordState == 0) {
            JCLog.error("JCMediaChannel", "EnableRemoteRecord.Unable to use video record");
            return false;
        } else if (enable && mRecordState == 2) {
            JCLog.error("JCMediaChannel", "EnableRemoteRecord.Screen recording has been turned on");
            return false;
        } else if (!enable && mRecordState == 1) {
            JCLog.error("JCMediaChannel", "EnableRemoteRecord.Screen recording has been turned off");
            return false;
        }
        // Enabling needs the parameters because their fields are copied below; disabling sends
        // only the on flag with media type 7.
        if (enable && recordParam == null) {
            JCLog.error("JCMediaChannel", "EnableRemoteRecord.RecordRemoteParams should not null");
            return false;
        }
        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 7;
        param.confId = mConfId;
        param.on = enable;
        if (enable) {
            param.frameRate = recordParam.frameRate;
            param.recordResolution = translateToMtcPictureSize(recordParam.recordResolution);
            param.mergeMode = recordParam.mergeMode;
            param.videoWidth=recordParam.videoWidth;
            param.videoHeight=recordParam.videoHeight;
            param.storage = recordParam.storage;
            param.iBitrate = recordParam.iBitrate;
            param.fileName = recordParam.fileName;
            param.remoteFileName = recordParam.remoteFileName;
            param.protocol = recordParam.protocol;
            param.isVideo = recordParam.isVideo;
            param.recWatermarkText = recordParam.recWatermarkText;
        }
        JCResult result = MtcEngine.getInstance().confMedia(param);
        if (result.succ) {
            return true;
        } else {
            JCLog.error("JCMediaChannel", "EnableRemoteRecord.Function Called Failed");
        }
        return false;
    }

    @Override
    public boolean enableScreenShare(boolean enable) {
        JCLog.info("JCMediaChannel", "EnableScreenShare.Enable:%b", enable);
        if (mState != 2) {
            JCLog.error("JCMediaChannel", "EnableScreenShare.Currently not joining the meeting");
            return false;
        }
        // Screen capture is switched before the engine call and stopped again if the call fails,
        // so a refused request leaves capture off.
        mMediaDevice.enableScreenCapture(enable);
        JCParam.ConfMedia param = new JCParam.ConfMedia();
        param.type = 9;
        param.confId = mConfId;
        param.on = enable;
        param.camera = ZmfVideo.CaptureScreen;
        JCResult result = MtcEngine.getInstance().confMedia(param);
        if (result.succ) {
            return true;
        } else {
            JCLog.error("JCMediaChannel", "EnableScreenShare.Function Called Failed");
            mMediaDevice.enableScreenCapture(false);
        }
        return false;
    }

    @Override
    public JCMediaChannelParticipant getParticipant(String userId) {
        // Linear search returning the first match; TextUtils.equals treats two nulls as equal, so
        // a null userId matches a participant whose id is also null.
        for (JCMediaChannelParticipant participant : mParticipants) {
            if (TextUtils.equals(participant.getUserId(), userId)) {
                return participant;
            }
        }
        return null;
    }

    @Override
    public String getStatistics() {
        // Asks the engine for statistics on every current participant. The engine text carries
        // line breaks as a backslash followed by r or n, and these pairs are turned into real
        // carriage returns and newlines.
        if (mState == 2) {
            JCParam.ConfStatistics param = new JCParam.ConfStatistics();
            param.confId = mConfId;
            for (JCMediaChannelParticipant participant : mParticipants) {
                param.parts.add(participant.getUserId());
            }
            String s = MtcEngine.getInstance().confStatistics(param).strValue;
            s = s.replace("\\r", "\r");
            s = s.replace("\\n", "\n");
            return s;
        } else {
            JCLog.error("JCMediaChannel", "getStatistics Not in the meeting");
        }
        // Outside state 2 the result is an empty string, not null.
        return "";
    }

    @Override
    public boolean setCustomProperty(String key, String value) {
        JCLog.info("JCMediaChannel", "SetCustomProperty.Key:%s.Value:%s", key, value);
        // An empty or null value deletes the key. The whole map is sent each time, and the local
        // map keeps the edit even if the engine call fails; no state check is made, so mConfId is
        // used as it stands.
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
    public boolean sendMessage(String type, String content, String toUserId) {
        JCLog.info("JCMediaChannel", "SendMessage.Type:%s.Content:%s.UserId:%s", type, content, toUserId);
        // The caller's type and this user's id are wrapped in a JSON object sent as the engine's
        // type field; onNotify on the receiving side parses it and delivers only messages whose
        // sender is a known participant. A JSON error returns false.
        if (mState == 2) {
            if (TextUtils.isEmpty(content)) {
                JCLog.error("JCMediaChannel", "SendMessage.Content Cannot Be Empty");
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
                param.content = content;
                JCResult result = MtcEngine.getInstance().sendConfMessage(param);
                if (result.succ) {
                    return true;
                } else {
                    JCLog.error("JCMediaChannel", "SendMessage.Function Called Failed");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JCLog.error("JCMediaChannel", "SendMessage.Not In The Conference");
        }
        return false;
    }

    @Override
    public boolean sendCommand(String name, String _param) {
        JCLog.info("JCMediaChannel", "SendCommand.Name:%s.Param:%s", name, _param);
        if (mState == 2) {
            JCParam.ConfCommand paramCommand = new JCParam.ConfCommand();
            paramCommand.confId = mConfId;
            paramCommand.name = name;
            paramCommand.param = _param;
            JCResult result = MtcEngine.getInstance().confSendCmd(paramCommand);
            if (result.succ) {
                return true;
            } else {
                JCLog.error("JCMediaChannel", "SendCommand.Function Called Failed");
            }
        } else {
            JCLog.error("JCMediaChannel", "SendCommand.Not In The Conference");
        }
        return false;
    }

    @Override
    public int inviteSipUser(String userId, String sipParam) {
        JCLog.error("JCMediaChannel", "InviteSipUser.UserId:%s.SipParam:%s", userId, sipParam);
        // Uses the channel number and password from join plus the SIP caller number and core
        // network set through setConfig. The returned cookie is matched by the invite-result
        // notifications; -1 means no request was made.
        if (mState == 2) {
            JCParam.ConfInviteSipUser param = new JCParam.ConfInviteSipUser();
            param.channelNumber = mChannelNumber;
            param.userId = userId;
            param.password = mPassword;
            param.callerNum = mSipCallerNum;
            param.coreNetId = mSipCoreNetwork;
            param.param = sipParam;
            JCResult result = MtcEngine.getInstance().confInviteSipUser(param);
            if (result.succ) {
                return result.cookie;
            } else {
                JCLog.error("JCMediaChannel", "InviteSipUser.Function Called Failed");
            }
        } else {
            JCLog.error("JCMediaChannel", "InviteSipUser.Not In The Conference");
        }
        return -1;
    }

    @Override
    public int getSpkLevel() {
        return MtcEngine.getInstance().confGetSpkLevel();
    }

    @Override
    public int getMicLevel() {
        return MtcEngine.getInstance().confGetMicLevel();
    }

    @Override
    public boolean setScreenMode(JCMediaChannel.JCConfMergeModeParam jcConfMergeModeParam) {
        // Sends the basic merge settings first and returns false if that command fails. The level
        // is translated, e.g. 3 becomes 768, and only merge mode 5 needs the second command below.
        try {
            org.json.JSONObject param = new org.json.JSONObject();
            param.put("MergeMode", jcConfMergeModeParam.videoMergeMode);
            param.put("VideoLevel", translateToMtcPictureSize(jcConfMergeModeParam.videoLevel));
            param.put("MergeFPS", jcConfMergeModeParam.mergeFps);
            param.put("CanvasMode", (jcConfMergeModeParam.bPortrait ? 1 : 0));
            JCLog.info("JCMediaChannel", "SetScreenMode" + param.toString());

            boolean result = sendCommand("Mtc_ConfConfigMediaMerge", param.toString());
            if (!result) {
                return false;
            }

            if (jcConfMergeModeParam.videoMergeMode != 5) {
                return true;
            }


            org.json.JSONObject parami = new org.json.JSONObject();
            parami.put("MergeModeI", jcConfMergeModeParam.videoIntelligentMergeMode);
            parami.put("ScsMode", jcConfMergeModeParam.scsMode);
            // The zoom actor is passed to the engine as a user URI converted from the user id, and
            // only when one is set.
            if (!TextUtils.isEmpty(jcConfMergeModeParam.zoomActorId)) {
                parami.put("MtcConfUserUriKey", MtcEngine.getInstance().userIdToUserUri(jcConfMergeModeParam.zoomActorId));
            }
            parami.put("MergeBitrate", jcConfMergeModeParam.iBitrate);
            parami.put("MergeFPS", jcConfMergeModeParam.mergeFps);
            parami.put("MergeWidth", jcConfMergeModeParam.videoWidth);
            parami.put("MergeHeight", jcConfMergeModeParam.videoHeight);
            JCLog.info("JCMediaChannel", "SetScreenMode" + parami.toString());
            return sendCommand("Mtc_ConfConfigMediaMerge_i2", parami.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setRatio(float ratio) {
        JCLog.info("JCMediaChannel", "SetRatio.Ratio:%f", ratio);
        JCParam.ConfSetAdaptiveAspect param = new JCParam.ConfSetAdaptiveAspect();
        // Sent with the current mConfId regardless of state; the result is the engine's acceptance
        // only.
        param.confId = mConfId;
        param.ratio = ratio;
        JCResult result = MtcEngine.getInstance().confSetAdaptiveAspect(param);
        return result.succ;
    }

    @Override
    public int generateRoomId() {
        // The returned cookie pairs with the later room-id notification that carries the same
        // cookie; on an immediate failure listeners get a failure with operation id -1, and -1 is
        // returned.
        JCLog.info("JCMediaChannel", "GenerateRoomId");
        JCParam.ConfGetRoomId param = new JCParam.ConfGetRoomId();
        JCResult ret = MtcEngine.getInstance().confGetRoomId(param);
        if (!ret.succ) {
            JCLog.info("JCMediaChannel", "GenerateRoomId.Function Called Failed");
            notifyGenerateRoomIdResult(false, -1, null, true);
            return -1;
        }
        return ret.cookie;
    }

    @Override
    public boolean sendVideoEmptyPack(boolean empty) {
        JCLog.info("JCMediaChannel", "sendVideoEmptyPack.Empty:%b", empty);
        if (mState != 2) {
            JCLog.error("JCMediaChannel", "sendVideoEmptyPack.Not In Conference");
            return false;
        }
        JCParam.ConfSendEmptyPackParam param = new JCParam.ConfSendEmptyPackParam();
        param.empty = empty;
        param.video = true;
        param.confId = mConfId;
        // The camera is attached only when the device reports one; otherwise the JCParam default
        // stays.
        if (mMediaDevice.getCamera() != null) {
            param.camera = mMediaDevice.getCamera();
        }
        JCResult ret = MtcEngine.getInstance().confSendEmptyPack(param);
        return ret.succ;
    }

    @Override
    public boolean sendAudioEmptyPack(boolean empty) {
        JCLog.info("JCMediaChannel", "sendAudioEmptyPack.Empty:%b", empty);
        if (mState != 2) {
            JCLog.error("JCMediaChannel", "sendAudioEmptyPack.Not In Conference");
            return false;
        }
        JCParam.ConfSendEmptyPackParam param = new JCParam.ConfSendEmptyPackParam();
        param.empty = empty;
        param.video = false;
        param.confId = mConfId;

        JCResult ret = MtcEngine.getInstance().confSendEmptyPack(param);
        return ret.succ;
    }

    @Override
    public void onNotify(JCNotify notify) {
        // Only conference notifications (type 1) concern this class. Join results are matched by
        // mConfId, later events by mChannelNumber, which the join-ok handler fills, and queries,
        // invites and room ids by cookie.
        if (notify.type != 1) {
            return;
        }

        if (notify.confNotify.type == 1) {
            if (mConfId != notify.confNotify.joinOk.confId) {
                JCLog.error("JCMediaChannel", "Join meeting id does not match");
                return;
            }
            JCNotify.Conf.JoinOk joinOk = notify.confNotify.joinOk;
            // Server values from join-ok replace the local URI, number, screen share, title and
            // auto-record flag.
            mChannelUri = joinOk.confUri;
            mChannelNumber = joinOk.number;
            mScreenUserId = joinOk.screenUserId;
            mScreenRenderId = joinOk.screenRenderId;
            mMId = joinOk.mId;
            mTitle = joinOk.title;
            this.isAutoRecord = joinOk.isAutoRecord;
            // Participants whose role translates to 3 are not listed; their URI becomes
            // mDeliveryUri, used for recording and CDN. All others go into mParticipants, and the
            // one whose id equals the client's user id becomes mSelfParticipant.
            for (JCNotify.Conf.Partp partp : joinOk.partps) {
                if (translateFromMtcRole(partp.role) == 3) {
                    mDeliveryUri = partp.uri;
                    JCLog.info("JCMediaChannel", "filter delivery");
                } else {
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
                    if (TextUtils.equals(participant.getUserId(), mClient.getUserId())) {
                        mSelfParticipant = participant;
                    }
                }
            }
            // The server's map replaces the local one only when it is provided.
            if (joinOk.customProperty != null) {
                mMapCustomProperty = joinOk.customProperty;
            }
            // notifyJoin must come after the loop: it sets state 2, and doWhenJoin reads
            // mSelfParticipant to choose which upstream media to turn on. dealDeliveryJoin comes
            // after it because property notifications are dropped outside state 2.
            notifyJoin(true, 0, false);
            if (!TextUtils.isEmpty(mDeliveryUri)) {
                dealDeliveryJoin();
            }
        } else if (notify.confNotify.type == 2) {
            if (mConfId != notify.confNotify.joinFail.confId) {
                JCLog.error("JCMediaChannel", "Join meeting id does not match");
                return;
            }
            notifyJoin(false, translateFromMtcReason(notify.confNotify.joinFail.reason), false);
        } else if (notify.confNotify.type == 3) {
            // Leave events for other channel numbers are ignored; a match ends the channel through
            // notifyLeave, which sets state 0 and so clears channel data.
            if (notify.confNotify.leave.number != mChannelNumber) {
                return;
            }
            notifyLeave(translateFromMtcReason(notify.confNotify.leave.reason), false);
        } else if (notify.confNotify.type == 15) {
            if (notify.confNotify.stop.number != mChannelNumber) {
                JCLog.error("JCMediaChannel", "Stop conference number does not match");
                return;
            }
            // A successful stop reports onStop and then ends the channel with leave reason 7; a
            // failed stop, type 16, does the same with the translated failure reason.
            notifyStop(true, 0, false);
            notifyLeave(7, false);
        } else if (notify.confNotify.type == 16) {
            if (notify.confNotify.stop.number != mChannelNumber) {
                JCLog.error("JCMediaChannel", "Stop conference number does not match");
                return;
            }
            notifyStop(false, translateFromMtcReason(notify.confNotify.stop.reason), false);
            notifyLeave(7, false);
        } else if (notify.confNotify.type == 4) {
            // Only cookies recorded by query are answered; the result carries the channel number,
            // client count and members.
            if (!mMapQuery.containsKey(notify.cookie)) {
                return;
            }
            String channelId = getQueryChannelId(notify.cookie);
            if (!TextUtils.isEmpty(channelId)) {
                JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId, notify.confNotify.queryOk.number,
                        notify.confNotify.queryOk.clientCount, notify.confNotify.queryOk.mMembers);
                notifyQuery(notify.cookie, true, 0, queryInfo, false);
            }
        } else if (notify.confNotify.type == 5) {
            String channelId = getQueryChannelId(notify.cookie);
            if (!TextUtils.isEmpty(channelId)) {
                if (!mMapQuery.containsKey(notify.cookie)) {
                    return;
                }
                JCMediaChannelQueryInfo queryInfo = new JCMediaChannelQueryInfo(channelId, -1, -1, null);
                notifyQuery(notify.cookie, false, translateFromMtcReason(notify.confNotify.queryFail.reason), queryInfo, false);
            }
        } else if (notify.confNotify.type == 6) {
            if (notify.confNotify.addParticipant.number != mChannelNumber) {
                JCLog.error("JCMediaChannel", "The conference number is wrong.");
                return;
            }
            JCNotify.Conf.Partp partp = notify.confNotify.addParticipant.partp;
            // A delivery participant joining later is handled like one listed at join: its URI is
            // stored and dealDeliveryJoin marks recording or CDN as available.
            if (translateFromMtcRole(partp.role) == 3) {
                mDeliveryUri = partp.uri;
                JCLog.info("JCMediaChannel", "filter delivery");
                dealDeliveryJoin();
            } else {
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
                notifyParticipantJoin(participant, false);
            }
        } else if (notify.confNotify.type == 7) {
            if (notify.confNotify.removeParticipant.number != mChannelNumber) {
                JCLog.error("JCMediaChannel", "The conference number is wrong.");
                return;
            }
            // Participants are looked up by user id; an unknown id is only logged.
            JCMediaChannelParticipant participant = getParticipant(notify.confNotify.removeParticipant.partp.userId);
            if (participant != null) {
                mParticipants.remove(participant);
                notifyParticipantLeft(participant, translateFromMtcReason(notify.confNotify.removeParticipant.reason), false);
            } else {
                JCLog.error("JCMediaChannel", "No such member");
                return;
            }
        } else if (notify.confNotify.type == 8) {
            if (notify.confNotify.participantChanged.number != mChannelNumber) {
                JCLog.error("JCMediaChannel", "The conference number is wrong.");
                return;
            }
            JCNotify.Conf.ParticipantChanged partp = notify.confNotify.participantChanged;
            // Every tracked field is rewritten from the notification, and notifyParticipantUpdate
            // then reports the changes recorded on the participant.
            JCMediaChannelParticipant participant = getParticipant(partp.userId);
            if (participant != null) {
                participant.setDisplayName(partp.displayName);
                participant.setAudio(hasAudioFromMtcRoleState(partp.state));
                participant.setVideo(hasVideoFromMtcRoleState(partp.state));
                participant.setTalking(hasSipTalking(partp.state));
                participant.setType(translateFromMtcRole(partp.role));
                participant.setRole(partp.role);
                notifyParticipantUpdate(participant, false);
            } else {
                JCLog.error("JCMediaChannel", "No such member");
                return;
            }

        } else if (notify.confNotify.type == 9) {
            if (notify.confNotify.volumeChanged.number != mChannelNumber) {
                JCLog.error("JCMediaChannel", "The conference number is wrong.");
                return;
            }
            JCNotify.Conf.VolumeChanged volumeChanged = notify.confNotify.volumeChanged;
            // Each volume is mapped to a status bucket and listeners hear only of a bucket change:
            // 25 to 28 stays in bucket 2 and sends nothing, while 25 to 45 moves to bucket 3. The
            // status is stored even when mNotifyVolumeChange is false.
            for (String userId : volumeChanged.mapVolume.keySet()) {
                JCMediaChannelParticipant participant = getParticipant(userId);
                if (participant != null) {
                    int volume = 0;
                    volume = volumeChanged.mapVolume.get(userId);
                    int newStatus = translateFromMtcVolumeStatus(volumeChanged.mapVolume.get(userId));
                    if (participant.getVolumeStatus() != newStatus) {
                        participant.setVolumeStatus(newStatus);
                        if (mNotifyVolumeChange) {
                            notifyParticipantUpdate(participant, false);
                        }
                    }
                } else {
                    JCLog.error("JCMediaChannel", "No such member");
                }
            }
        } else if (notify.confNotify.type == 10) {
            notifyLeave(10, false);
            leave();
        } else if (notify.confNotify.type == 11) {
            if (notify.confNotify.propChange.number != mChannelNumber) {
                JCLog.error("JCMediaChannel", "The conference number is wrong.");
                return;
            }
            // Screen share and title flags are set only when the value really changes, but the
            // custom property map is always replaced and the notification sent, possibly with no
            // flag set.
            if (!TextUtils.equals(mScreenRenderId, notify.confNotify.propChange.screenRenderId)
                    || !TextUtils.equals(mScreenUserId, notify.confNotify.propChange.screenUserId)) {
                mScreenRenderId = notify.confNotify.propChange.screenRenderId;
                mScreenUserId = notify.confNotify.propChange.screenUserId;
                mPropChangeParam.screenShare = true;
            }
            if (!TextUtils.equals(mTitle, notify.confNotify.propChange.title)) {
                mTitle = notify.confNotify.propChange.title;
                mPropChangeParam.title = true;
            }
            mMapCustomProperty = notify.confNotify.propChange.customProperty;
            notifyMediaChannelPropertyChange(false);
        } else if (notify.confNotify.type == 12) {
            if (notify.confNotify.messageReceived.number != mChannelNumber) {
                JCLog.error("JCMediaChannel", "The conference number is wrong.");
                return;
            }
            try {
                // Messages from sendMessage carry a JSON type field holding the real type and
                // sender; when parsing fails, the catch block handles the message by its
                // fromUserId instead.
                JSONObject object = new JSONObject(notify.confNotify.messageReceived.type);
                String type = object.optString(MESSAGE_TYPE);
                String sender = object.optString(MESSAGE_SENDER);
                // Messages whose sender is not a current participant are dropped.
                if (getParticipant(sender) != null) {
                    notifyMessageReceived(type, notify.confNotify.messageReceived.content, sender, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (getParticipant(notify.confNotify.messageReceived.fromUserId) != null) { //和会中的消息
                    if (!TextUtils.isEmpty(notify.confNotify.messageReceived.fromUserId)) {
                        notifyMessageReceived("text", notify.confNotify.messageReceived.content,
                                notify.confNotify.messageReceived.fromUserId, false);
                    }
                } else { //是否是来自录制的消息
                    // A message from the delivery participant is a JSON command reply; for
                    // setmergekeyinterval the result is only logged, and the CDN push is then
                    // turned on whatever the val field says.
                    if (!TextUtils.isEmpty(mDeliveryUri)
                            && TextUtils.equals(MtcEngine.getInstance().userUriToUserId(mDeliveryUri),
                            notify.confNotify.messageReceived.fromUserId)) {
                        try {
                            JSONObject objectCmd = new JSONObject(notify.confNotify.messageReceived.content);
                            String cmd = objectCmd.optString("cmd");
                            if (TextUtils.equals(cmd, "setmergekeyinterval")) {
                                if (objectCmd.optBoolean("val", false)) {
                                    JCLog.info("JCMediaChannel", "Set keyframe interval successfully");
                                } else {
                                    JCLog.info("JCMediaChannel", "Setting keyframe interval failed");
                                }
                                enableCdn(true, -1); //专门为了设置间隔的循环
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        } else if (notify.confNotify.type == 13) {
            // Invite results are forwarded with the engine cookie from inviteSipUser; a failure
            // always uses reason 100.
            notifyInviteSipUserResult(notify.cookie, true, 0, false);
        } else if (notify.confNotify.type == 14) {
            notifyInviteSipUserResult(notify.cookie, false, 100, false);
        } else if (notify.confNotify.type == 17) {
            if (notify.confNotify.netStatus.number != mChannelNumber) {
                JCLog.error("JCMediaChannel", "The conference number is wrong.");
                return;
            }
            // Net status is applied per participant, unknown ids are skipped, and each known one
            // goes through the throttled update.
            for (JCNotify.Conf.PartpNetStatus partpNetStatus : notify.confNotify.netStatus.partpNetStatusList) {
                JCMediaChannelParticipant participant = getParticipant(partpNetStatus.userId);
                if (participant != null) {
                    participant.setNetStatus(partpNetStatus.status);
                    notifyParticipantUpdate(participant, false);
                }
            }
        } else if (notify.confNotify.type == 21) {
            notifyGenerateRoomIdResult(notify.confNotify.getRoomIdResult.succ, notify.cookie, notify.confNotify.getRoomIdResult.roomId, false);
        } else if (notify.confNotify.type == 22) {
            // States 1 and 4 set recording on (2); states 2 and 3 drop back to 1, or to 0 when no
            // delivery participant exists; other values leave it unchanged. Listeners hear only of
            // a real change.
            if (notify.confNotify.recordStateNotify.confNumber == mChannelNumber) {
                int temp = mRecordState;
                switch (notify.confNotify.recordStateNotify.state) {
                    case 1: {
                        mRecordState = 2;
                    }
                    break;
                    case 2: {
                        mRecordState = TextUtils.isEmpty(mDeliveryUri) ? 0 : 1;
                    }
                    break;
                    case 3: {
                        mRecordState = TextUtils.isEmpty(mDeliveryUri) ? 0 : 1;
                    }
                    break;
                    case 4: {
                        mRecordState = 2;
                    }
                    break;
                }
                if (temp != mRecordState) {
                    mPropChangeParam.record = true;
                    notifyMediaChannelPropertyChange(false);
                }
            }
        } else if (notify.confNotify.type == 23) {
            // Delivery aborts are forwarded without any channel number or state check.
            NotifyDeliveryAbort(notify.confNotify.confCDAbortNotify.confIsShutDown, notify.confNotify.confCDAbortNotify.cdAbortUserId, notify.confNotify.confCDAbortNotify.cdAbortReason);
        }
    }

    @Override
    protected void addCallback(JCMediaChannelCallback eventHandler) {
        // Each listener added receives every callback posted later; the list accepts duplicates,
        // so adding one twice delivers each event twice.
        mCallbacks.add(eventHandler);
    }

    @Override
    protected void removeCallback(JCMediaChannelCallback eventHandler) {
        // ArrayList.remove drops only the first matching entry.
        mCallbacks.remove(eventHandler);
    }

    @Override
    protected boolean joinEx(String confUri, int role) {
        JCLog.info("JCMediaChannel", "JoinEx.ConfUri:%s.Role:%d", confUri, role);
        // Joins by conference URI with an explicit role. Unlike join it does not check mState and
        // stores no channel id or URI, so the join-ok handler supplies the URI.
        JCParam.ConfJoinEx param = new JCParam.ConfJoinEx();
        param.confUri = confUri;
        param.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
        param.role = role;
        JCResult ret = MtcEngine.getInstance().joinConfEx(param);
        if (ret.succ) {
            mConfId = (int) ret.longValue;
            setState(1);
        } else {
            JCLog.info("JCMediaChannel", "JoinEx.Function Called Failed");
            notifyJoin(false, 98, true);
        }
        return ret.succ;
    }

    private void notifyJoin(final boolean result, final int reason, boolean async) {
        JCLog.info("JCMediaChannel", "NotifyJoin.Result:%b.Reason:%d", result, reason);
        // Results are accepted only while a join is pending, so a repeated or late join
        // notification is ignored. The state change runs first, so doWhenJoin or doWhenIdle has
        // done its work before onJoin is posted.
        if (mState != 1) {
            JCLog.error("JCMediaChannel", "NotifyJoin.The Status Is Abnormal.State:%d", mState);
            return;
        }
        if (result) {
            setState(2);
        } else {
            setState(0);
        }
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The loop reads mCallbacks when the posted task runs, not when it was posted, so
                // listeners added in between are included.
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onJoin(result, reason, mChannelId, JCMediaChannelImpl.this);
                }
            }
        }, async);
    }

    private void notifyStop(final boolean result, final int reason, boolean async) {
        JCLog.info("JCMediaChannel", "NotifyStop.Result:%b.Reason:%d", result, reason);
        // Unlike join and leave, stop results are not gated on state.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onStop(result, reason, JCMediaChannelImpl.this);
                }
            }
        }, async);
    }

    private void notifyLeave(final int reason, boolean async) {
        JCLog.info("JCMediaChannel", "NotifyLeave.Reason:%d", reason);
        // An idle channel does not report leave twice; state and channel data are cleared through
        // setState before listeners are told.
        if (mState == 0) {
            JCLog.error("JCMediaChannel", "NotifyLeave.The Status Is Abnormal.State:%d", mState);
            return;
        }
        setState(0);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onLeave(reason, mChannelId, JCMediaChannelImpl.this);
                }
            }
        }, async);
    }

    private void notifyQuery(final int operationId, final boolean result, final int reason, final JCMediaChannelQueryInfo queryInfo, boolean async) {
        JCLog.info("JCMediaChannel", "NotifyQuery.OperationId:%d.Result:%b.Reason:%d", operationId, result, reason);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onQuery(operationId, result, reason, queryInfo, JCMediaChannelImpl.this);
                }
            }
        }, async);
    }

    private void notifyStateChange(final int state, final int oldState) {
        JCLog.info("JCMediaChannel", "NotifyStateChange.State:%d.OldState:%d", state, oldState);
        // State changes are always posted with async true, whatever the caller of setState passed
        // elsewhere.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onMediaChannelStateChange(state, oldState, JCMediaChannelImpl.this);
                }
            }
        }, true);
    }

    private void notifyMediaChannelPropertyChange(boolean async) {
        JCLog.info("JCMediaChannel", "NotifyMediaChannelPropertyChange");
        // Property changes are reported only while joined; outside state 2 the flags set so far
        // stay on mPropChangeParam for a later report.
        if (mState != 2) {
            JCLog.error("JCMediaChannel", "NotifyMediaChannelPropertyChange.The Conference Status Is Abnormal");
            return;
        }
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onMediaChannelPropertyChange(mPropChangeParam, JCMediaChannelImpl.this);
                }
                // The flags are reset inside the posted task after every listener has read them,
                // so flags set between posting and running go out in the same report.
                mPropChangeParam = new JCMediaChannel.PropChangeParam();
            }
        }, async);
    }

    private void notifyParticipantJoin(final JCMediaChannelParticipant participant, boolean async) {
        JCLog.info("JCMediaChannel", "NotifyParticipantJoin.Part:%s", participant.getUserId());
        // Joins and departures of others are reported only while joined.
        if (mState != 2) {
            JCLog.error("JCMediaChannel", "NotifyParticipantJoin.The Conference Status Is Abnormal.");
            return;
        }
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                participant.pickChangeParam();//新加信息，清空变更记录，下面统一通知
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onParticipantJoin(participant, JCMediaChannelImpl.this);
                }
            }
        }, async);
    }

    private void notifyParticipantLeft(final JCMediaChannelParticipant participant, final int reason, boolean async) {
        JCLog.info("JCMediaChannel", "NotifyParticipantLeft.Part:%s.Reason:%d", participant.getUserId(), reason);
        if (mState != 2) {
            JCLog.error("JCMediaChannel", "NotifyParticipantLeft.The Conference Status Is Abnormal.");
            return;
        }
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onParticipantLeft(participant, reason, JCMediaChannelImpl.this);
                }
            }
        }, async);
    }

    private void notifyParticipantUpdate(final JCMediaChannelParticipant participant, boolean async) {
        // Throttled: at most one delayed update per interval, carrying the changes accumulated until then
        if ((System.currentTimeMillis() - participant.getLastUpdateTime()) > PART_UPDATE_MIN_INTERNAL) {
            participant.setLastUpdateTime(System.currentTimeMillis());
            JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The channel may have ended, or the participant left, during the 2000 ms
                    // delay, so both are checked again before reporting.
                    if (mState != 2) {
                        JCLog.error("JCMediaChannel", "NotifyParticipantUpdate.The Conference Status Is Abnormal");
                        return;
                    }
                    if (!mParticipants.contains(participant)) {
                        JCLog.error("JCMediaChannel", "NotifyParticipantUpdate.No User");
                        return;
                    }
                    // The change set is taken once and the same object is passed to every
                    // listener.
                    JCMediaChannelParticipant.ChangeParam temp = participant.pickChangeParam();
                    for (int i = 0; i < mCallbacks.size(); i++) {
                        mCallbacks.get(i).onParticipantUpdate(participant, temp, JCMediaChannelImpl.this);
                    }
                }
            }, PART_UPDATE_MIN_INTERNAL);
        }
    }

    private void notifyMessageReceived(final String type, final String content, final String fromUserId, boolean async) {
        JCLog.info("JCMediaChannel", "NotifyMessageReceived.UserId:%s.Type:%s.Content:%s", fromUserId, type, content);
        // Messages are delivered only in state 2.
        if (mState != 2) {
            JCLog.error("JCMediaChannel", "NotifyMessageReceived.The Conference Status Is Abnormal");
            return;
        }
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onMessageReceive(type, content, fromUserId, JCMediaChannelImpl.this);
                }
            }
        }, async);
    }

    private void notifyInviteSipUserResult(final int operationId, final boolean result, final int reason, boolean async) {
        JCLog.info("JCMediaChannel", "NotifyInviteSipUserResult.operationId:%d.result:%b", operationId, result);
        if (mState != 2) {
            JCLog.error("JCMediaChannel", "NotifyInviteSipUserResult.The Conference Status Is Abnormal");
            return;
        }
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onInviteSipUserResult(operationId, result, reason, JCMediaChannelImpl.this);
                }
            }
        }, async);
    }

    private void notifyGenerateRoomIdResult(final boolean succ, final int operationId, final String roomId, boolean async) {
        JCLog.info("JCMediaChannel", "NotifyGenerateRoomIdResult.Succ:%b.OperationId:%d.RoomId:%s", succ, operationId, roomId);
        // Room-id results are not gated on state, since generateRoomId does not require a joined
        // channel.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onGenerateRoomIdResult(succ, operationId, roomId);
                }
            }
        }, async);
    }

    private void NotifyDeliveryAbort(final boolean isShutDown, final String userId, final String reason) {
        JCLog.info("JCMediaChannel", "NotifyDeliveryAbort.isShutDown:%b.userId:%s.reason:%s", isShutDown, userId, reason);
        // Always posted with async false.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onDeliveryAbort(isShutDown, userId, reason);
                }
            }
        }, false);
    }


    private void setState(int state) {
        // Repeating the current state does nothing, so no duplicate cleanup or callback happens.
        // Entering 0 clears channel data and entering 2 turns media on before listeners are told;
        // entering 1 only notifies.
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
     * This runs on entering state 2, which notifyJoin triggers only after the joinOk handler has
     * filled mParticipants and picked mSelfParticipant, if the result lists this user. It turns on
     * upstream media matching the self flags: type 2 when both audio and video are on, otherwise
     * type 1 for video only or type 0 for audio only.
     */
    private void doWhenJoin() {
        if (mSelfParticipant == null) {
            JCLog.error("JCMediaChannel", "doWhenJoin No self object");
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
        // The stored mAudioOutput, possibly set before joining, now reaches the engine; without a
        // self participant that call fails and the stored value is kept.
        enableAudioOutput(mAudioOutput);
        if (mMediaDevice != null) {
            // Sends the current camera or video file now that the state is 2, which onCameraUpdate
            // requires, then starts local audio.
            onCameraUpdate();
            mMediaDevice.startAudio();
        } else {
            JCLog.error("JCMediaChannel", "Destroyed");
        }
        // Shared engine flag marking that a channel is joined; doWhenIdle clears it.
        MtcEngine.getInstance().hasMediaChannel = true;
    }

    private void doWhenIdle() {
        // Clears everything tied to the finished channel, including participants, self, recording
        // and CDN state, custom properties and pending query cookies. mConfId, password, capacity
        // and the upload and audio output flags are kept for the next join.
        mChannelUri = "";
        mChannelId = "";
        mChannelNumber = -1;
        mTitle = "";
        mScreenUserId = null;
        mScreenRenderId = null;
        mDeliveryUri = null;
        mRecordState = 0;
        mCdnState = 0;
        mLocalRecording = false;
        mCdnUri = null;
        mEnableRemoteRecord = false;
        mParticipants.clear();
        mSelfParticipant = null;
        if (mMediaDevice != null) {
            // Local audio, speaker and screen capture are stopped so none keeps running after the
            // channel ends.
            mMediaDevice.stopAudio();
            mMediaDevice.enableSpeaker(false);
            mMediaDevice.enableScreenCapture(false);
        } else {
            JCLog.error("JCMediaChannel", "Destroyed");
        }
        MtcEngine.getInstance().hasMediaChannel = false;
        mMapCustomProperty.clear();
        mMapQuery.clear();
    }

    private int translateToMtcPictureSize(int pictureSize) {
        // Levels 1 to 4 become 256 times the level, e.g. 3 gives 768; 0 stays 0, and any other
        // value, such as 640, passes through unchanged.
        if (pictureSize == 1) {
            return 256;
        } else if (pictureSize == 2) {
            return 512;
        } else if (pictureSize == 3) {
            return 768;
        } else if (pictureSize == 4) {
            return 1024;
        } else if (pictureSize == 0) {
            return 0;
        } else {
            return pictureSize;
        }
    }

    /**
     * Runs once a delivery participant is known. It marks remote recording available (1) when join
     * enabled it and CDN available (1) when a CDN address was given, then reports the flags, which
     * only reach listeners in state 2.
     */
    private void dealDeliveryJoin() {
        if (this.mEnableRemoteRecord) {
            this.mRecordState = 1;
            this.mPropChangeParam.record = true;
        }
        if (!TextUtils.isEmpty(mCdnUri)) {
            mCdnState = 1;
            mPropChangeParam.cdn = true;
        }
        notifyMediaChannelPropertyChange(false);
    }

    private boolean hasAudioFromMtcRoleState(int state) {
        // The 8 bit of the engine state marks audio and the 4 bit video, so a state of 12 sets
        // both and 8 sets audio only.
        return (state & 8) > 0;
    }

    private boolean hasVideoFromMtcRoleState(int state) {
        return (state & 4) > 0;
    }

    private boolean hasSipTalking(int state) {
        // Tests a single high bit of the engine state for the talking flag.
        return (state & 0x1000000) > 0;
    }


    private int translateFromMtcRole(int role) {
        // Bits are tested from 0x400 down, so the highest set bit wins: 0x500 gives 1, 0x300 gives
        // 2, 0x100 alone gives 3, which onNotify treats as the delivery participant, and none of
        // them gives 0.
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

    private int translateFromMtcReason(int reason) {
        // Maps the listed engine reason codes to this channel's reason codes; any other code,
        // including 0, becomes 100.
        switch (reason) {
            case 2001:
                return 6;
            case 2002:
                return 4;
            case 2003:
                return 5;
            case 2005:
                return 7;
            case 2103:
                return 1;
            case 2104:
                return 9;
            case 2106:
                return 8;
            default:
                return 100;
        }
    }

    /**
     * Example: 45 is above 30 and at most 60, so it gives 3, while 61 gives 4.
     */
    private int translateFromMtcVolumeStatus(int status) {
        if (status == 0) {
            return 0; //0 无音量
        } else if (status == VOLUME_ZERO) {
            return 1; //1 静音
        } else if (status > VOLUME_ZERO && status <= VOLUME_LOW) {
            return 2; //2-30 低
        } else if (status > VOLUME_LOW && status <= VOLUME_MID) {
            return 3; //31-60 中
        } else {
            return 4; //>60 高
        }
    }

    private String getQueryChannelId(int cookie) {
        // Returns null for an unknown cookie, which the query handlers treat as nothing to report.
        if (mMapQuery.containsKey(cookie)) {
            return mMapQuery.get(cookie);
        } else {
            JCLog.error("JCMediaChannel", "Meeting id not found");
            return null;
        }
    }
}
