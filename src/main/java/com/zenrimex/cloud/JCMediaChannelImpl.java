/*
 * Runs one conference session at a time. Public calls build JCMediaChannelParam requests for
 * MtcMediaChannelEngine, and the engine answers through onNotify as typed
 * JCMediaChannelNotify.Conf objects that update the channel fields and the participant list. The
 * state goes from 0 to 1 in join, from 1 to 2 or 0 when the join result arrives, and back to 0 on
 * any leave; setState runs doWhenJoin or doWhenIdle on each real change. Every listener callback
 * is wrapped in a Runnable posted to JCClientThreadImpl, and most of these recheck mState when
 * they run rather than when they are posted.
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
 * Receives engine notifications, client login events and media device events; the constructor
 * registers for all three and destroyObj removes all three.
 */
class JCMediaChannelImpl extends JCMediaChannel implements
        MtcEngine.MtcNotifyListener,
        JCClientCallback,
        JCMediaDeviceCallback {

    private static final String TAG = JCMediaChannelImpl.class.getSimpleName();
    private static final int MIN_CAPACITY = 0;
    private static final int MAX_CAPACITY = 16;
    /**
     * Bounds for the raw volume buckets in translateFromMtcVolumeStatus: exactly VOLUME_ZERO is
     * one bucket, up to VOLUME_LOW the next, up to VOLUME_MID the next, and anything higher the
     * loudest.
     */
    private static final int VOLUME_ZERO = 1;
    private static final int VOLUME_LOW = 30;
    private static final int VOLUME_MID = 60;

    /**
     * Keys of the small JSON object that sendMessage puts in the message type field and onNotify
     * reads back from received messages.
     */
    private static final String MESSAGE_TYPE = "MESSAGE_TYPE";
    private static final String MESSAGE_SENDER = "MESSAGE_SENDER";
    /**
     * Used by join when JoinParam carries no password, and restored by doWhenIdle after each
     * session.
     */
    private static final String DEFAULT_PASSWORD = "123456";
    /**
     * enableCdn sends a key frame interval to the delivery member only when the requested interval
     * is at least this value, so the -1 passed from the delivery reply skips that step.
     */
    private static final int KEY_INTERVAL_LIMIT = 1000;
    private JCClient mClient;
    private JCMediaDevice mMediaDevice;
    /**
     * Listeners in registration order, with the constructor's callback first; every notify method
     * loops over this list inside its posted Runnable.
     */
    private List<JCMediaChannelCallback> mCallbacks = new ArrayList<JCMediaChannelCallback>();
    /**
     * Taken from the joinConf result; join notifications are matched against it, and it is the
     * conference id in every ConfMedia request.
     */
    private int mConfId;
    private String mChannelUri;
    private String mChannelId;
    /**
     * Set from the join result; leave, stop, member, volume, property, message and network
     * notifications are matched against this number. doWhenIdle sets it to -1.
     */
    private int mChannelNumber;
    /**
     * Holds every conference member except the delivery member, which is kept only as
     * mDeliveryUri; the local user is included and also referenced by mSelfParticipant.
     */
    private List<JCMediaChannelParticipant> mParticipants = new ArrayList<>();
    private String mTitle;
    private String mScreenRenderId;
    private String mScreenUserId;
    /**
     * 0 when idle, 1 after join was accepted by the engine and the result is pending, 2 once the
     * join result succeeded; only setState writes it.
     */
    private int mState;
    /**
     * These three flags are preferences while not joined: join sends the upload flags, and
     * doWhenJoin reapplies the audio output flag once state 2 is reached.
     */
    private boolean mUploadLocalAudio;
    private boolean mUploadLocalVideo;
    private boolean mAudioOutput;
    /**
     * Uri of the member whose role translates to 3; it is the target of key interval messages and
     * delivery commands, and null when no such member is present.
     */
    private String mDeliveryUri;
    /**
     * 0 until a delivery member joins after recording was requested at join, then switched between
     * 1 and 2 by enableRecord; mCdnState follows the same pattern through enableCdn.
     */
    private int mRecordState;
    private int mCdnState;
    private String mCdnUri;
    /**
     * Recording settings from JoinParam or the latest enableRecord call; their presence also marks
     * recording as requested for dealDeliveryJoin.
     */
    private RecordParam mRecordParam;
    private String mPassword = DEFAULT_PASSWORD;
    /**
     * Maps the cookie of each pending query to the channel uri it asked about, so query results
     * can be matched to their request.
     */
    private Map<Integer, String> mMapQuery = new HashMap<>();
    /**
     * Accumulates change flags from several places; notifyMediaChannelPropertyChange hands the
     * object to listeners and then replaces it with a fresh one.
     */
    private PropChangeParam mPropChangeParam = new PropChangeParam();
    private String mCustomProperty;//移动会议属性
    /**
     * Canvas of the remote screen share shown locally; non-null between startScreenShareVideo and
     * stopScreenShareVideo.
     */
    private JCMediaDeviceVideoCanvas mScreenShareCanvas;
    private int mCustomRole;
    private int mCustomState;
    /**
     * Picture size last requested for the screen share, used to decide whether a new request is
     * needed.
     */
    private int mScreenSharePictureSize;

    /**
     * Set from the join result when a listed member has the local user id; doWhenJoin and the
     * media switches depend on it.
     */
    private JCMediaChannelParticipant mSelfParticipant;

    /**
     * Throws on any null argument. When the client reports STATE_NOT_INIT it only logs and
     * returns, so no callback is stored, nothing is registered and mClient and mMediaDevice stay
     * null.
     */
    JCMediaChannelImpl(JCClient client, JCMediaDevice mediaDevice, JCMediaChannelCallback callback) {
        if (client == null) {
            throw new RuntimeException("JCMediaChannel client cannot be null!");
        }
        if (mediaDevice == null) {
            throw new RuntimeException("JCMediaChannel mediaDevice cannot be null!");
        }
        if (callback == null) {
            throw new RuntimeException("JCMediaChannel eventHandler cannot be null!");
        }
        if(client.getState() == JCClient.STATE_NOT_INIT){
            JCLog.error(TAG, "JCClient not initialized.");
            return;
        }
        mCallbacks.add(callback);
        this.mClient = client;
        this.mMediaDevice = mediaDevice;
        mClient.addCallback(this);
        mMediaDevice.addCallback(this);

        // After this registration onNotify starts receiving engine notifications; destroyObj
        // removes the listener again.
        MtcEngine.getInstance().addMtcNotifyListener(this);
        MtcMediaChannelEngine.getInstance();

        // 初始化参数
        mTitle = "";
        // Defaults: local video upload on, local audio upload off, audio output on; join reads the
        // two upload flags.
        mUploadLocalVideo = true;
        mUploadLocalAudio = false;
        mAudioOutput = true;

        mCustomRole = 0;
        mCustomState = 0;
    }

    /**
     * Runs when the camera changes and from doWhenJoin; it does something only when the conditions
     * in bindCameraIfNeed hold.
     */
    @Override
    public void onCameraUpdate() {
        bindCameraIfNeed();
    }



    /**
     * The audio route is not stored here; only the flag is set, and listeners see it in the next
     * property change delivery, which is dropped unless the state is 2.
     */
    @Override
    public void onAudioOutputTypeChange(int audioOutputType) {
        mPropChangeParam.audioRouteType = true;
        notifyMediaChannelPropertyChange(false);

    }

    @Override
    public void onRenderReceived(JCMediaDeviceVideoCanvas renderId) {
        // Ignore
    }

    @Override
    public void onRenderStart(JCMediaDeviceVideoCanvas renderId) {
        // Ignore
    }

    @Override
    public void onVideoError(JCMediaDeviceVideoCanvas renderId) {
        // Ignore
    }

    @Override
    public void onLogin(boolean result, int reason) {
        // Ignore
    }

    /**
     * A logout during a pending join or a joined session ends it locally with reason 1; the engine
     * gets no leave request from this path.
     */
    @Override
    public void onLogout(int reason) {
        if (mState != 0) {
            notifyLeave(1, false);
        }
    }

    @Override
    public void onClientStateChange(int state, int oldState) {
        // Ignore
    }

    /**
     * Listeners are cleared first so no later posted notification reaches them. After mMediaDevice
     * is set to null, doWhenJoin and doWhenIdle only log instead of using the device.
     */
    @Override
    protected void destroyObj() {
        mCallbacks.clear();
        if (mClient != null) {
            mClient.removeCallback(this);
        }
        if (mMediaDevice != null) {
            mMediaDevice.removeCallback(this);
        }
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
     * Returns the internal list itself, which onNotify adds to and removes from and doWhenIdle
     * clears.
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

    @Override
    public int getRecordState() {
        return mRecordState;
    }

    @Override
    public int getCdnState() {
        return mCdnState;
    }

    /**
     * Returns the engine cookie either way; a success is reported later by a query result
     * notification matched through mMapQuery, and a failure is reported at once with reason 4 and
     * placeholder counts of -1.
     */
    @Override
    public int query(String uri) {
        JCMediaChannelParam.ConfQuery param = new JCMediaChannelParam.ConfQuery();
        param.channelId = uri;

        JCResult result = MtcMediaChannelEngine.getInstance().queryConf(param);
        if (result.succ) {
            JCLog.info(TAG, "Query processing operation number:%d", result.cookie);
            // The cookie key is removed again by notifyQuery after the result is posted.
            mMapQuery.put(result.cookie, uri);
        } else {
            JCLog.error(TAG, "query function call failed");
            JCMediaChannelQueryInfo info = new JCMediaChannelQueryInfo(uri, -1, -1, null);
            notifyQuery(result.cookie, false, 4, info, true);
        }
        return result.cookie;
    }


    /**
     * Returns false without any request when a session is pending or active; only a state of 0
     * allows a new join.
     */
    @Override
    public boolean join(String uri, JoinParam joinParam) {
        if (mState != 0) {
            JCLog.error(TAG, "Have joined the meeting");
            return false;
        }

        if (joinParam == null) {
            // A null JoinParam is replaced by a default one, so every field read below has a
            // value.
            joinParam = new JoinParam();
        }
        // 整合join参数
        if (!TextUtils.isEmpty(joinParam.cdn)) {
            mCdnUri = joinParam.cdn;
            JCLog.info(TAG, "param cdn=%s", mCdnUri);
        }
        if (joinParam.record != null) {
            mRecordParam = joinParam.record;
            JCLog.info(TAG, "param record=%s", mRecordParam);
        }

        // An empty or null password falls back to DEFAULT_PASSWORD, and the chosen value is kept
        // for inviteSipUser.
        if (!TextUtils.isEmpty(joinParam.password)) {
            mPassword = joinParam.password;
            JCLog.info(TAG, "param password set");
        } else {
            mPassword = DEFAULT_PASSWORD;
        }

        JCMediaChannelParam.ConfJoin param = new JCMediaChannelParam.ConfJoin();
        param.channelId = uri;
        // The display name falls back to the user id when the client has no display name.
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

        // A CDN uri wins over recording; with no CDN uri and recording requested, a fixed record
        // uri is sent; with neither, no web casting uri is set.
        if (!TextUtils.isEmpty(mCdnUri)) {
            param.webCastingUri = mCdnUri;
        } else if (mRecordParam != null) {
            param.webCastingUri = "http://record/";
        }

        // Success here means only that the request was accepted; the join result arrives later as
        // notification type 1 or 2 carrying this conference id.
        JCResult ret = MtcMediaChannelEngine.getInstance().joinConf(param);
        if (ret.succ) {
            mConfId = (int) ret.longValue;
            // In uri mode the argument is kept as the channel uri and the channel id is empty,
            // otherwise the reverse; a successful join result later overwrites mChannelUri with
            // the conference uri.
            if (joinParam.uriMode) {
                mChannelId = "";
                mChannelUri = uri;
            } else {
                mChannelId = uri;
                mChannelUri = "";
            }
            // The move to state 1 comes before the result notification, which notifyJoin only
            // accepts while the state is 1.
            setState(1, true);
        } else {
            JCLog.error(TAG, "join function call failed");
            notifyJoin(false, 4, true);
            return false;
        }
        return true;
    }

    /**
     * Always returns true. When a session exists, listeners receive onLeave with reason 8 whether
     * or not the engine accepted the leave request, and the state reset happens inside
     * notifyLeave's Runnable.
     */
    @Override
    public boolean leave() {
        if (mState != 0) {
            JCMediaChannelParam.ConfLeave param = new JCMediaChannelParam.ConfLeave();
            param.confId = mConfId;
            param.type = 0;

            JCResult ret = MtcMediaChannelEngine.getInstance().leaveConf(param);
            if (ret.succ) {
                JCLog.info(TAG, "leave Leave the meeting");
            } else {
                JCLog.error(TAG, "leave function call failed");
            }
            notifyLeave(8, true);
        } else {
            JCLog.error(TAG, "leave Not in the meeting");
        }
        return true;
    }

    /**
     * Type 1 asks the engine to end the conference itself. On success nothing local changes here;
     * the stop notification (type 15 or 16) later reports the stop and the leave. Only a refused
     * request leaves locally, with reason 4.
     */
    @Override
    public boolean stop() {
        if (mState != 0) {
            JCMediaChannelParam.ConfLeave param = new JCMediaChannelParam.ConfLeave();
            param.confId = mChannelNumber;
            param.type = 1;

            JCResult ret = MtcMediaChannelEngine.getInstance().leaveConf(param);
            if (ret.succ) {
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

    /**
     * Outside state 2, including a pending join, only the preference is stored and true is
     * returned, so join or a later call uses it. In state 2 without a self participant it returns
     * false.
     */
    @Override
    public boolean enableUploadAudioStream(boolean enable) {
        if (mState == 2) {
            if (mSelfParticipant != null) {
                JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
                param.type = 0;
                param.confId = mConfId;
                param.on = enable;
                JCResult result = MtcMediaChannelEngine.getInstance().confMedia(param);
                // The flag and the self participant change only after the engine accepts the
                // switch, so a refused request leaves both as they were.
                if (result.succ) {
                    mUploadLocalAudio = enable;
                    mSelfParticipant.setAudio(enable);
                    mPropChangeParam.uploadAudio = true;
                    notifyMediaChannelPropertyChange(true);
                    JCLog.info(TAG, "enableLocalAudioStream %b", enable);
                    return true;
                } else {
                    JCLog.error(TAG, "enableLocalAudioStream function call failed");
                    return false;
                }
            } else {
                JCLog.error(TAG, "enableLocalAudioStream No self object");
            }
        } else {
            JCLog.info(TAG, "enableLocalAudioStream Not in the meeting");
            mUploadLocalAudio = enable;
            return true;
        }

        return false;
    }

    /**
     * Follows the same rules as enableUploadAudioStream, using media type 1 instead of 0.
     */
    @Override
    public boolean enableUploadVideoStream(boolean enable) {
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
                    JCLog.info(TAG, "enableLocalVideoStream %b", enable);
                    // Turning video on also binds the current camera or video file, because the
                    // switch alone does not choose a source.
                    if (enable) {
                        bindCameraIfNeed();
                    }
                    return true;
                } else {
                    JCLog.error(TAG, "enableLocalVideoStream function call failed");
                    return false;
                }
            } else {
                JCLog.error(TAG, "enableLocalVideoStream No self object");
            }
        } else {
            JCLog.info(TAG, "enableLocalVideoStream Not in the meeting");
            mUploadLocalVideo = enable;
            return true;
        }
        return false;
    }

    /**
     * Unlike the upload methods, this returns true in any state except state 2 with a refused
     * request or no self participant; the stored flag is sent again by doWhenJoin.
     */
    @Override
    public boolean enableAudioOutput(boolean enable) {
        if (mState == 2) {
            if (mSelfParticipant != null) {
                JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
                param.type = 5;
                param.confId = mConfId;
                param.on = enable;
                JCResult ret = MtcMediaChannelEngine.getInstance().confMedia(param);
                if (ret.succ) {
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

    /**
     * Asks for one member's video at a given size. Only members whose state includes video are
     * asked; on success the requested size is stored on the participant and an update is
     * delivered.
     */
    @Override
    public boolean requestVideo(JCMediaChannelParticipant participant, int pictureSize) {
        boolean ok = false;
        if (mState == 2) {
            if (participant.isVideo()) {
                JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
                param.type = 3;
                param.confId = mConfId;
                param.uri = participant.getRenderId();
                // The public size code is turned into the engine value, for example 3 becomes 768
                // and any unknown code becomes 0.
                param.pictureSize = translateToMtcPictureSize(pictureSize);
                param.frameRate = 30;
                JCResult ret = MtcMediaChannelEngine.getInstance().confMedia(param);
                if (ret.succ) {
                    participant.setPictureSize(pictureSize);
                    notifyParticipantUpdate(participant, true);
                    ok = true;
                    JCLog.info(TAG, "requestVideo");
                } else {
                    JCLog.error(TAG, "requestVideo function call failed");
                }
            } else {
                JCLog.error(TAG, "requestVideo The other party has not turned on the video");
            }
        } else {
            JCLog.error(TAG, "requestVideo Not in the meeting");
        }

        return ok;
    }

    /**
     * Same request as requestVideo but by uri, with no participant check and no local state
     * change; stopScreenShareVideo uses size 0 to end the stream.
     */
    @Override
    public boolean requestScreenVideo(String uri, int pictureSize) {
        boolean ok = false;
        if (mState == 2) {
            JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
            param.type = 3;
            param.confId = mConfId;
            param.uri = uri;
            param.pictureSize = translateToMtcPictureSize(pictureSize);
            param.frameRate = 30;
            JCResult ret = MtcMediaChannelEngine.getInstance().confMedia(param);
            if (ret.succ) {
                ok = true;
                JCLog.info(TAG, "requestScreenVideo");
            } else {
                JCLog.error(TAG, "requestScreenVideo function call failed");
            }
        } else {
            JCLog.error(TAG, "requestScreenVideo Not in the meeting");
        }

        return ok;
    }


    /**
     * mCdnState 0 means no delivery member made CDN available, so nothing is sent. Turning on is
     * allowed only from 1 and turning off only from 2; a repeat request for the current state
     * returns false.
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

        boolean hasSetKeyInterval = false;
        // With enable and an interval of at least 1000, a text message is sent to the delivery
        // member first. Example: keyInterval 2000 sends the interval and returns true; the CDN
        // switch is sent only after the delivery reply calls enableCdn(true, -1).
        if (enable && keyInterval >= KEY_INTERVAL_LIMIT) {
            JCLog.info(TAG, "Set the push keyframe interval");
            hasSetKeyInterval = sendMessage("text", "@" + MtcEngine.getInstance().userUriToUserId(mDeliveryUri)
                    + " setmergekeyinterval " + keyInterval, mDeliveryUri);
            if (!hasSetKeyInterval){
                JCLog.error(TAG, "Sending push keyframe interval message failed");
            }
        }

        if (hasSetKeyInterval){
            return true;
        }

        JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
        param.type = 6;
        param.confId = mConfId;
        param.on = enable;

        JCResult ret = MtcMediaChannelEngine.getInstance().confMedia(param);
        if (ret.succ) {
            JCLog.info(TAG, "enableCdn");
            // The state flips between 1 and 2 only after the engine accepts, and the flag tells
            // listeners on the next property change delivery.
            if (mCdnState == 1) {
                mCdnState = 2;
            } else {
                mCdnState = 1;
            }
            mPropChangeParam.cdn = true;
            notifyMediaChannelPropertyChange(true);
            return true;
        }
        JCLog.error(TAG, "enableCdn function call failed");
        return false;
    }

    /**
     * Follows the same state rules as enableCdn, with media type 7. When turning recording on with
     * a null recordParam, the settings already stored are sent again.
     */
    @Override
    public boolean enableRecord(boolean enable, RecordParam recordParam) {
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

        JCResult ret = MtcMediaChannelEngine.getInstance().confMedia(param);
        if (ret.succ) {
            JCLog.info(TAG, "enableRecord");
            if (mRecordState == 1) {
                mRecordState = 2;
            } else {
                mRecordState = 1;
            }
            mPropChangeParam.record = true;
            notifyMediaChannelPropertyChange(true);
            return true;
        }
        JCLog.error(TAG, "enableRecord function call failed");
        return false;
    }

    /**
     * Requires state 2. Local screen capture starts before the request so the engine can take
     * frames from it; when the request is refused the capture is turned off again.
     */
    @Override
    public boolean enableScreenShare(boolean enable) {
        if (mState != 2) {
            JCLog.error(TAG, "Currently not joining the meeting");
            return false;
        }

        mMediaDevice.enableScreenCapture(enable);
        JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
        param.type = 8;
        param.confId = mConfId;
        param.on = enable;
        param.camera = ZmfVideo.CaptureScreen;
        JCResult ret = MtcMediaChannelEngine.getInstance().confMedia(param);
        if (ret.succ) {
            JCLog.info(TAG, "enableScreenShare " + enable);
            return true;
        }
        JCLog.error(TAG, "enableScreenSharefunction call failed");
        mMediaDevice.enableScreenCapture(false);
        return false;
    }

    /**
     * Returns the engine cookie, which the later invite result notification (type 13 or 14)
     * carries, so the caller can match onInviteSipUserResult; -1 means the request was not sent.
     */
    @Override
    public int inviteSipUser(String toUri, SipParam sipParam) {
        if (mState == 2) {
            JCMediaChannelParam.ConfInviteSipUser param = new JCMediaChannelParam.ConfInviteSipUser();
            param.channelNumber = mChannelNumber;
            param.userId = toUri;
            param.password = mPassword;
            if (sipParam != null) {
                param.callerNum = sipParam.callerNumber;
                param.coreNetId = sipParam.coreNetwork;
                // The extra SIP settings are serialized only when present; with no SipParam the
                // caller number and core network fields stay unset.
                if (sipParam.extra != null) {
                    param.param = sipParam.extra.toParamString();
                }
            }
            JCResult jcResult = MtcMediaChannelEngine.getInstance().confInviteSipUser(param);
            if (jcResult.succ) {
                return jcResult.cookie;
            }

            JCLog.error(TAG, "inviteSipUser failed");
        } else {
            JCLog.error(TAG, "inviteSipUser Not in the meeting");
        }
        return -1;
    }

    /**
     * A null participant or one with the local user id changes the local role, which join also
     * sends, even while not joined; for another member the local value is untouched and the change
     * shows up through a later member-change notification.
     */
    @Override
    public void setCustomRole(int customRole, JCMediaChannelParticipant participant) {
        String userId;
        int oldRole;
        if (participant == null || TextUtils.equals(mClient.getUserId(), participant.getUserId())) {
            userId = mClient.getUserId();
            oldRole = mCustomRole;
            mCustomRole = customRole;
        } else {
            userId = participant.getUserId();
            oldRole = participant.getCustomRole();
        }

        // Nothing is sent when the role is unchanged or the session is not in state 2. The masks
        // limit the change to the custom bits 0xF000, leaving the normal role untouched.
        if (oldRole != customRole && mState == 2) {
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

    /**
     * Same scheme as setCustomRole, applied to the custom state with the same 0xF000 mask.
     */
    @Override
    public void setCustomState(int customState, JCMediaChannelParticipant participant) {
        String userId;
        int oldState;
        if (participant == null || TextUtils.equals(mClient.getUserId(), participant.getUserId())) {
            userId = mClient.getUserId();
            oldState = mCustomState;
            mCustomState = customState;
        } else {
            userId = participant.getUserId();
            oldState = participant.getCustomState();
        }

        if (oldState != customState && mState == 2) {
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

    /**
     * A null participant returns false; otherwise the result is whatever the engine reports, with
     * no check of the session state.
     */
    @Override
    public boolean kick(JCMediaChannelParticipant participant) {
        if (participant == null) {
            return false;
        }

        JCMediaChannelParam.ConfKick confKick = new JCMediaChannelParam.ConfKick();
        confKick.confId = mConfId;
        confKick.userId = participant.getUserId();
        return MtcMediaChannelEngine.getInstance().confKick(confKick).succ;
    }

    /**
     * Works only in state 2 with non-empty content. The caller's type and the local user id travel
     * as a JSON object in the engine's type field; onNotify parses that object to recover both.
     */
    @Override
    public boolean sendMessage(String type, String content, String toUri) {
        if (mState == 2) {
            if (TextUtils.isEmpty(content)) {
                JCLog.error(TAG, "Failed to send message, content cannot be empty");
                return false;
            }
            JCMediaChannelParam.ConfMessage param = new JCMediaChannelParam.ConfMessage();
            param.confId = mConfId;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(MESSAGE_TYPE, type);
                jsonObject.put(MESSAGE_SENDER, mClient.getUserId());
                param.type = jsonObject.toString();
                param.toUserID = toUri;
                param.content = content;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            JCResult ret = MtcMediaChannelEngine.getInstance().sendConfMessage(param);
            if (!ret.succ) {
                JCLog.error(TAG, "Sending information failed");
                return false;
            }
        } else {
            JCLog.error(TAG, "sendMessage Not in the meeting");
            return false;
        }

        return true;
    }

    /**
     * In state 2, forwards a named command and its parameter string unchanged and returns the
     * engine's result; otherwise returns false.
     */
    @Override
    public boolean sendCommand(String operate, String content) {
        if (mState == 2) {
            JCMediaChannelParam.ConfCommand param = new JCMediaChannelParam.ConfCommand();
            param.confId = mConfId;
            param.name = operate;
            param.param = content;
            JCResult result = MtcMediaChannelEngine.getInstance().confSendCmd(param);
            if (result.succ) {
                JCLog.info(TAG, "Send command successfully");
                return true;
            }
            JCLog.error(TAG, "Send command failed");
            return false;
        } else {
            JCLog.error(TAG, "Unable to send command, not in conference");
            return false;
        }
    }

    /**
     * Requires a delivery member and at least one of CDN or recording in state 1; the command is
     * sent as a text message addressed to the delivery user id.
     */
    @Override
    public boolean sendCommandToDelivery(String command) {
        if (TextUtils.isEmpty(mDeliveryUri)) {
            return false;
        }

        if (mCdnState != 1 && mRecordState != 1) {
            return false;
        }

        JCLog.info(TAG, "sendCommandToDelivery " + command);
        return sendMessage("text", "@" + MtcEngine.getInstance().userUriToUserId(mDeliveryUri) + " " + command, mDeliveryUri);
    }

    /**
     * Failures are only logged; callers get no result.
     */
    @Override
    public void enableSelfVideoRatio(boolean enable, float ratio) {
        if (mState == 2) {
            JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
            param.type = 9;
            param.confId = mConfId;
            param.on = enable;
            param.ratio = ratio;
            JCResult ret = MtcMediaChannelEngine.getInstance().confMedia(param);
            if (!ret.succ) {
                JCLog.error(TAG, "setSelfVideoRatio fail");
            }
        } else {
            JCLog.error(TAG, "setSelfVideoRatio not joined");
        }
    }

    /**
     * Three cases: no canvas yet and a known screen render id starts rendering and requests the
     * stream; an existing canvas with a different size only requests the new size; otherwise the
     * current canvas, possibly null, is returned unchanged.
     */
    @Override
    public JCMediaDeviceVideoCanvas startScreenShareVideo(int renderMode, int pictureSize) {
        JCLog.info(TAG, "startScreenShareVideo");
        if (mScreenShareCanvas == null && !TextUtils.isEmpty(mScreenRenderId)) {
            mScreenShareCanvas = mMediaDevice.startVideo(mScreenRenderId, renderMode);
            requestScreenVideo(mScreenRenderId, pictureSize);
            mScreenSharePictureSize = pictureSize;
        } else if (mScreenShareCanvas != null && mScreenSharePictureSize != pictureSize) {
            mScreenSharePictureSize = pictureSize;
            requestScreenVideo(mScreenRenderId, pictureSize);
        }
        return mScreenShareCanvas;
    }

    /**
     * Requests size 0 before stopping the canvas so the stream request ends; the canvas is cleared
     * so the next start begins rendering again.
     */
    @Override
    public void stopScreenShareVideo() {
        JCLog.info(TAG, "stopScreenShareVideo");
        if (mScreenShareCanvas != null) {
            requestScreenVideo(mScreenRenderId, 0);
            mMediaDevice.stopVideo(mScreenShareCanvas);
            mScreenShareCanvas = null;
        }
    }

    /**
     * Linear search that returns the first member with the same user id, or null; a null id
     * matches only a member whose id is also null.
     */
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
    public JCMediaChannelParticipant getSelfParticipant() {
        return mSelfParticipant;
    }

    /**
     * Gathers the user ids of all listed members into the request and returns the engine's text;
     * outside state 2 it returns an empty string.
     */
    @Override
    public String getStatistics() {
        if (mState == 2) {
            JCMediaChannelParam.ConfStatistics param = new JCMediaChannelParam.ConfStatistics();
            param.confId = mConfId;
            for(JCMediaChannelParticipant participant : mParticipants){
                param.parts.add(participant.getUserId());
            }
            JCResult result = MtcMediaChannelEngine.getInstance().confStatistics(param);
            return result.strValue;
        } else {
            JCLog.error(TAG, "getStatistics Not in the meeting");
        }

        return "";
    }

    /**
     * Null or empty input is stored as an empty string; the update is sent in any state and its
     * success is returned.
     */
    @Override
    public boolean setCustomProperty(String property) {

        if (TextUtils.isEmpty(property)) {
            mCustomProperty = "";
        } else {
            mCustomProperty = property;
        }
        JCMediaChannelParam.ConfCustomProperty param = new JCMediaChannelParam.ConfCustomProperty();
        param.confId = mConfId;
        param.customProperty = mCustomProperty;
        return MtcMediaChannelEngine.getInstance().confUpdateCustomProperty(param).succ;
    }

    @Override
    public String getCustomProperty() {
        return mCustomProperty;
    }

    private void changeScreenShareVideoIfNeed(){
    }

    /**
     * Handles only names JCMediaChannelNotify accepts. Each branch below matches one notify type
     * and, for most of them, compares the notification's conference id or number with this session
     * before changing anything.
     */
    @Override
    public void onNotify(final String name, final int cookie, final String info) {
        if (!JCMediaChannelNotify.canDeal(name)) {
            return;
        }
        // Volume notifications are not logged.
        if (!TextUtils.equals(name, "MtcConfVolumeChangedNotification")){
            JCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, info == null ? "" : info);
        }
        final JCMediaChannelNotify.Conf notify = (new JCMediaChannelNotify()).new Conf(name, info);
        // Join result: fields come from the engine and the member list is built; listeners get
        // onJoin only afterwards, so they see a complete list.
        if (notify.type == 1) {
            if (mConfId == notify.joinOk.confId) {
                JCMediaChannelNotify.Conf.JoinOk joinOk = notify.joinOk;
                mChannelUri = joinOk.confUri;
                mChannelNumber = joinOk.number;
                mScreenUserId = joinOk.screenUserId;
                mScreenRenderId = joinOk.screenRenderId;
                mTitle = joinOk.title;

                // A member whose role translates to 3 is not listed; its uri is kept as
                // mDeliveryUri and handled after the join callback.
                for (JCMediaChannelNotify.Conf.Partp partp : joinOk.partps) {
                    if (translateFromMtcRole(partp.role) == 3) {
                        mDeliveryUri = partp.uri;
                        JCLog.info(TAG, "filter delivery");
                        continue;

                    }
                    // The self flag is decided by comparing the member's user id with the
                    // client's, which is also how mSelfParticipant is found.
                    JCMediaChannelParticipant participant = new JCMediaChannelParticipant(TextUtils.equals(partp.userId, mClient.getUserId()), mMediaDevice, this);
                    participant.setUserId(partp.userId);
                    participant.setDisplayName(partp.displayName);
                    participant.setRenderId(partp.uri);
                    participant.setAudio(hasAudioFromMtcRoleState(partp.state));
                    participant.setVideo(hasVideoFromMtcRoleState(partp.state));
                    participant.setSipTalking(hasSipTalking(partp.state));
                    // The role bits give both the type (through translateFromMtcRole) and, stored
                    // raw, the role; the state bits give audio, video and SIP talking.
                    participant.setType(translateFromMtcRole(partp.role));
                    participant.setRole(partp.role);
                    participant.setState(partp.state);
                    mParticipants.add(participant);

                    if (participant.isSelf()) {
                        mSelfParticipant = participant;
                    }
                }

                mCustomProperty = joinOk.customProperty;
                notifyJoin(true, 0, false);

                // When the delivery member was present from the start, record and CDN availability
                // are settled now, after the join notification was posted.
                if (!TextUtils.isEmpty(mDeliveryUri)) {
                    dealDeliveryJoin();
                }
            } else {
                JCLog.info(TAG, "Join meeting id does not match");
            }
        } else if (notify.type == 2) {
            if (mConfId == notify.joinFail.confId) {
                notifyJoin(false, translateFromMtcReason(notify.joinFail.reason), false);
            } else {
                JCLog.info(TAG, "Join meeting id does not match");
            }
        } else if (notify.type == 3) {
            if (notify.leave.number == mChannelNumber) {
                notifyLeave(translateFromMtcReason(notify.leave.reason), false);
            }
        } else if (notify.type == 15) {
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
            if (notify.addParticipant.number == mChannelNumber) {
                JCMediaChannelNotify.Conf.Partp partp = notify.addParticipant.partp;
                if (translateFromMtcRole(partp.role) == 3) {
                    mDeliveryUri = partp.uri;
                    JCLog.info(TAG, "filter delivery");
                    dealDeliveryJoin();
                    return;
                }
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
            } else {
                JCLog.error(TAG, "The conference number is wrong.");
            }
        } else if (notify.type == 7) {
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

                    // The local custom role and state follow the self participant, so a change
                    // made by another member is also seen by getCustomRole and getCustomState.
                    if (participant == mSelfParticipant){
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
            if (notify.volumeChanged.number == mChannelNumber) {
                JCMediaChannelNotify.Conf.VolumeChanged notifyVolumeChanged = notify.volumeChanged;
                for (String userId : notifyVolumeChanged.mapVolume.keySet()) {
                    JCMediaChannelParticipant participant = getParticipant(userId);
                    if (participant != null) {
                        int status = translateFromMtcVolumeStatus(notifyVolumeChanged.mapVolume.get(userId));
                        if (participant.getVolumeStatus() != status) {
                            participant.setVolumeStatus(status);
                            if (volumeChangeNotify){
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
            notifyLeave(12, false);
            leave();
        } else if (notify.type == 11) {
            // Screen share and title are compared with the stored values so only real changes
            // raise their flags; the custom property is overwritten every time.
            if (notify.propChange.number == mChannelNumber) {
                if (!TextUtils.equals(mScreenUserId, notify.propChange.screenUserId)) {
                    // When the local user was the sharer and the sharer changed, local screen
                    // capture is switched off.
                    if (TextUtils.equals(mClient.getUserId(), mScreenUserId)){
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
                mCustomProperty = notify.propChange.customProperty;
                notifyMediaChannelPropertyChange(false);
            } else {
                JCLog.error(TAG, "The conference number is wrong.");
            }
        } else if (notify.type == 12) {
            if (notify.messageReceived.number == mChannelNumber) {
                try {
                    JSONObject jsonObject = new JSONObject(notify.messageReceived.type);
                    String type = jsonObject.optString(MESSAGE_TYPE);
                    String fromUserId = notify.messageReceived.fromUserId;
                    // The engine's sender id wins; only when it is empty is the sender taken from
                    // the JSON that sendMessage added.
                    String sender = TextUtils.isEmpty(fromUserId) ? jsonObject.optString(MESSAGE_SENDER) : fromUserId;
                    if (getParticipant(sender) != null) {
                        notifyMessageReceived(type, notify.messageReceived.content, sender, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getParticipant(notify.messageReceived.fromUserId) != null) {
                        if (!TextUtils.isEmpty(notify.messageReceived.fromUserId)) {
                            notifyMessageReceived("text", notify.messageReceived.content, notify.messageReceived.fromUserId, false);
                        }
                    } else if (!TextUtils.isEmpty(mDeliveryUri)
                            && TextUtils.equals(MtcEngine.getInstance().userUriToUserId(mDeliveryUri), notify.messageReceived.fromUserId)) {
                        try {
                            JSONObject jsonObject = new JSONObject(notify.messageReceived.content);
                            String cmd = jsonObject.optString("cmd");
                            if (TextUtils.equals(cmd, "setmergekeyinterval")) {
                                if (jsonObject.optBoolean("val", false)) {
                                    JCLog.info(TAG, "Set keyframe interval successfully");
                                }else{
                                    JCLog.info(TAG, "Setting keyframe interval failed");
                                }
                                // The delivery reply to the key interval message completes the
                                // two-step enableCdn: -1 skips the interval step and sends the CDN
                                // switch, whether or not the interval was set.
                                enableCdn(true, -1);
                            }
                        } catch (JSONException ex){
                            ex.printStackTrace();
                        }


                    }

                }
            } else {
                JCLog.error(TAG, "The conference number is wrong.");
            }

        } else if (notify.type == 13){
            notifyInviteSipUserResult(cookie, true, 0, false);
        } else if (notify.type == 14){
            notifyInviteSipUserResult(cookie, false, 100, false);
        } else if (notify.type == 17){
            if (notify.netStatus.number == mChannelNumber){
                for(JCMediaChannelNotify.Conf.PartpNetStatus partpNetStatus : notify.netStatus.partpNetStatusList){
                    JCMediaChannelParticipant participant = getParticipant(partpNetStatus.userId);
                    if (participant != null){
                        participant.setNetStatus(partpNetStatus.status);
                        notifyParticipantUpdate(participant, false);
                    }
                }
            } else {
                JCLog.error(TAG, "The conference number is wrong.");
            }
        }
    }

    /**
     * Registration is not deduplicated, so a callback added twice is called twice per event.
     */
    @Override
    protected void addCallback(JCMediaChannelCallback callback) {
        this.mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCMediaChannelCallback callback) {
        this.mCallbacks.remove(callback);
    }

    /**
     * The check runs inside the Runnable: the result is applied only while the state is 1. onJoin
     * receives mChannelId, which is empty when the join used uri mode.
     */
    private void notifyJoin(final boolean result, final int reason, final boolean sync) {
        JCLog.info(TAG, "async:%b notifyJoin", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 1) {
                    JCLog.error(TAG, "Notification join, the status is abnormal %d", mState);
                    return;
                }
                JCLog.info(TAG, "Join result: %b Reason: %d", result, reason);
                if (result) {
                    setState(2, true);
                } else {
                    setState(0, true);
                }

                for (JCMediaChannelCallback e : mCallbacks) {
                    e.onJoin(result, reason, mChannelId);
                }

            }
        }, sync);
    }

    /**
     * No state check, so stop results reach listeners in any state.
     */
    private void notifyStop(final boolean result, final int reason, final boolean sync) {
        JCLog.info(TAG, "async:%b notifyStop", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Dissolution result: %b Reason: %d", result, reason);
                for (JCMediaChannelCallback e : mCallbacks) {
                    e.onStop(result, reason);
                }
            }
        }, sync);
    }

    /**
     * The channel id is read before setState, because doWhenIdle clears it; a second leave for the
     * same session finds state 0 and is dropped.
     */
    private void notifyLeave(final int reason, boolean sync) {
        JCLog.info(TAG, "async:%b notifyLeave", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState == 0) {
                    JCLog.error(TAG, "notify leave, the status is abnormal %d", mState);
                    return;
                }
                JCLog.info(TAG, "leave reason:%d", reason);
                String channelId = mChannelId;
                setState(0, true);

                for (JCMediaChannelCallback e : mCallbacks) {
                    e.onLeave(reason, channelId);
                }
            }
        }, sync);

    }

    /**
     * The query entry is removed right after posting, not inside the Runnable, so a later
     * notification with the same cookie finds nothing.
     */
    private void notifyQuery(final int operationNumber, final boolean result, final int reason, final JCMediaChannelQueryInfo info, boolean sync) {
        JCLog.info(TAG, "async:%b notifyQuery", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Query Operation number: %d Result: %b Reason: %d", operationNumber, result, reason);
                for (JCMediaChannelCallback e : mCallbacks) {
                    e.onQuery(operationNumber, result, reason, info);
                }
            }
        }, sync);

        mMapQuery.remove(operationNumber);
    }

    /**
     * Posted by setState after doWhenJoin or doWhenIdle, so listeners see the fields already set
     * or reset.
     */
    private void notifyStateChange(final int state, final int oldState, final boolean sync) {
        JCLog.info(TAG, "async:%b notifyStateChange", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "State change %d->%d", oldState, state);
                for (JCMediaChannelCallback e : mCallbacks) {
                    e.onMediaChannelStateChange(state, oldState);
                }
            }
        }, sync);

    }

    /**
     * When the Runnable finds a state other than 2 it returns before replacing mPropChangeParam,
     * so the flags carry over to the next delivery.
     */
    private void notifyMediaChannelPropertyChange(boolean sync) {
        JCLog.info(TAG, "async:%b notifyMediaChannelPropertyChange", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "Attribute change, conference status is abnormal");
                    return;
                }

                JCLog.info(TAG, "Attribute change");
                for (JCMediaChannelCallback e : mCallbacks) {
                    e.onMediaChannelPropertyChange(mPropChangeParam);
                }

                mPropChangeParam = new PropChangeParam();
            }
        }, sync);

    }

    /**
     * The participant's change record is picked here and not passed on; only onParticipantUpdate
     * receives a change record.
     */
    private void notifyParticipantJoin(final JCMediaChannelParticipant participant, final boolean sync) {
        JCLog.info(TAG, "async:%b notifyParticipantJoin", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "User joins, the conference status is abnormal.");
                    return;
                }

                JCLog.info(TAG, "User joins %s", participant.getUserId());
                participant.pickChangeParam();
                for (JCMediaChannelCallback e : mCallbacks) {
                    e.onParticipantJoin(participant);
                }

            }
        }, sync);
    }

    /**
     * The member is already removed from mParticipants when this Runnable runs.
     */
    private void notifyParticipantLeft(final JCMediaChannelParticipant participant, final boolean sync) {
        JCLog.info(TAG, "async:%b notifyParticipantLeft", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "The user leaves, the conference status is abnormal.");
                    return;
                }

                JCLog.info(TAG, "User leaves %s", participant.getUserId());
                for (JCMediaChannelCallback e : mCallbacks) {
                    e.onParticipantLeft(participant);
                }

            }
        }, sync);
    }

    /**
     * The update time is set when the update is posted, not when listeners receive it.
     */
    private void notifyParticipantUpdate(final JCMediaChannelParticipant participant, boolean sync) {
        JCLog.info(TAG, "async:%b notifyParticipantUpdate", sync);
        participant.setLastUpdateTime(System.currentTimeMillis());
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "User update, conference status is abnormal");
                    return;
                }

                if (!mParticipants.contains(participant)) {
                    // 有可能已经notifyParticipantLeft, 但还没纳入主线程
                    return;
                }

                JCLog.info(TAG, "User update %s", participant.getUserId());
                JCMediaChannelParticipant.ChangeParam param = participant.pickChangeParam();
                for (JCMediaChannelCallback e : mCallbacks) {
                    e.onParticipantUpdate(participant, param);
                }
            }
        }, sync);

    }

    /**
     * Delivered only in state 2; the type, content and sender are those chosen in onNotify.
     */
    private void notifyMessageReceived(final String type, final String content, final String fromUserId, boolean sync) {
        JCLog.info(TAG, "async:%b notifyMessageReceived", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mState != 2) {
                    JCLog.error(TAG, "Received a message, the conference status is abnormal");
                    return;
                }

                JCLog.info(TAG, "Received message sent by %s Type: %s Content: %s", fromUserId, type, content);

                for (JCMediaChannelCallback e : mCallbacks) {
                    e.onMessageReceive(type, content, fromUserId);
                }
            }
        }, sync);

    }

    /**
     * Unlike the other notify methods, the state is checked before posting, so a result arriving
     * outside state 2 is dropped at once.
     */
    private void notifyInviteSipUserResult(final int operationNumber, final boolean result, final int reason, boolean sync) {
        if (mState != 2) {
            JCLog.error(TAG, "Sip invite, the conference status is abnormal");
            return;
        }

        JCLog.info(TAG, "async:%b notifyInviteSipUserResult", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Sip invitation Operation number: %d Result: %b Reason: %d", operationNumber, result, reason);

                for (JCMediaChannelCallback e : mCallbacks) {
                    e.onInviteSipUserResult(operationNumber, result, reason);
                }
            }
        }, sync);

    }

    /**
     * Like notifyParticipantUpdate, it sets the update time when posting and delivers only in
     * state 2.
     */
    private void notifyParticipantVolumeChange(final JCMediaChannelParticipant participant, boolean sync) {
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


                for (JCMediaChannelCallback e : mCallbacks) {
                    e.onParticipantVolumeChange(participant);
                }
            }
        }, sync);

    }

    /**
     * Does nothing when the state is unchanged. The side effects of entering 0 or 2 run before the
     * state change is posted; entering 1 has none.
     */
    private void setState(int state, boolean sync) {
        if (mState != state) {
            int oldState = mState;
            mState = state;

            if (mState == 0) {
                doWhenIdle();
            } else if (mState == 2) {
                doWhenJoin();
            }

            notifyStateChange(mState, oldState, sync);
        }
    }

    private void doWhenJoin() {
        // Runs when the state first becomes 2. Each branch sends the single media switch that
        // matches the self flags: type 2 for audio and video together, type 1 for video only, type
        // 0 for audio only. mSelfParticipant is set by the joinOk handling before notifyJoin posts
        // the transition, when the join result lists this user; otherwise no switch is sent.
        if (mSelfParticipant == null) {
            JCLog.error(TAG, "doWhenJoin No self object");
        } else if (mSelfParticipant.isVideo() && mSelfParticipant.isAudio()) {
            JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
            param.type = 2;
            param.confId = mConfId;
            param.on = true;
            MtcMediaChannelEngine.getInstance().confMedia(param);
        } else if (mSelfParticipant.isVideo()) {
            JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
            param.type = 1;
            param.confId = mConfId;
            param.on = true;
            MtcMediaChannelEngine.getInstance().confMedia(param);
        } else if (mSelfParticipant.isAudio()) {
            JCMediaChannelParam.ConfMedia param = new JCMediaChannelParam.ConfMedia();
            param.type = 0;
            param.confId = mConfId;
            param.on = true;
            MtcMediaChannelEngine.getInstance().confMedia(param);
        }
        // The stored output preference is sent now that state 2 allows it; then the camera is
        // bound when video is on and audio starts.
        enableAudioOutput(mAudioOutput);
        if (mMediaDevice != null) {
            onCameraUpdate();
            mMediaDevice.startAudio();
        } else {
            JCLog.error(TAG, "Destroyed");
        }

        // Flag on the shared engine that tells other parts of the engine a conference is active;
        // doWhenIdle clears it.
        MtcEngine.getInstance().hasMediaChannel = true;
    }

    /**
     * Runs on every move to state 0, including a failed join, and resets the session fields so a
     * later join starts clean.
     */
    private void doWhenIdle() {
        // 复原参数
        mPassword = DEFAULT_PASSWORD;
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

        // Each participant's video is stopped before the list is cleared.
        for (JCMediaChannelParticipant participant : mParticipants) {
            participant.stopVideo();
        }
        mParticipants.clear();
        mSelfParticipant = null;

        MtcEngine.getInstance().hasMediaChannel = false;
        mCustomProperty = "";
        mMapQuery.clear();
        mCustomState = 0;
        mCustomRole = 0;

        if (mMediaDevice != null) {
            // Audio, speaker and all videos stay on while the engine reports calls, since those
            // calls share the same device.
            if (!MtcEngine.getInstance().hasCalls) {
                mMediaDevice.stopAudio();
                mMediaDevice.enableSpeaker(false);
                mMediaDevice.stopAllVideos();
            }

            mMediaDevice.enableScreenCapture(false);
            // At this point the state is already 0, so the size-0 request inside is only logged,
            // but the canvas is still stopped and cleared.
            stopScreenShareVideo();
        } else {
            JCLog.error(TAG, "Destroyed");
        }
    }

    /**
     * Maps the public size codes 1 to 4 to 256, 512, 768 and 1024; any other code, including 0,
     * gives 0.
     */
    private int translateToMtcPictureSize(int pictureSize) {
        if (pictureSize == 1){
            return 256;
        } else if (pictureSize == 2){
            return 512;
        } else if (pictureSize == 3){
            return 768;
        } else if (pictureSize == 4){
            return 1024;
        } else {
            return 0;
        }
    }

    /**
     * CDN and recording become available (state 1) only when they were requested at join. The
     * property change is delivered if the state is 2, and a composite layout command is sent to
     * the conference.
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
        sendCommand("ReplayApplyMode", "{\"MtcConfCompositeModeKey\": 5}");
    }

    /**
     * Bit 8 of the state means audio and bit 4 means video; for example a state of 12 has both, 8
     * only audio.
     */
    private boolean hasAudioFromMtcRoleState(int roleState) {
        return (roleState & 8) > 0;
    }


    private boolean hasVideoFromMtcRoleState(int roleState) {
        return (roleState & 4) > 0;
    }


    /**
     * Bit 0x1000000 of the state marks SIP talking.
     */
    private boolean hasSipTalking(int roleState) {
        return (roleState & 0x1000000) > 0;
    }


    /**
     * Binds a source only when joined, the self participant has video and the device has a camera
     * or video file open; an open video file wins over the camera.
     */
    private void bindCameraIfNeed() {
        if (mState == 2 && mSelfParticipant != null && mSelfParticipant.isVideo()
                && (mMediaDevice.isCameraOpen() || mMediaDevice.isVideoFileOpen())) {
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
     * Role bits are tested from 0x400 down, so the highest set bit wins: a role of 0x600 gives 1,
     * 0x100 alone gives 3, and no bit gives 0.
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
     * Engine reason codes map to public reasons, for example 2001 becomes 8 and 2106 becomes 10;
     * any other code becomes 100.
     */
    private int translateFromMtcReason(int reason) {
        switch (reason) {
            case 2001:
                return 8;
            case 2002:
                return 6;
            case 2003:
                return 7;
            case 2005:
                return 9;
            case 2103:
                return 2;
            case 2104:
                return 11;
            case 2106:
                return 10;
        }
        return 100;
    }

    /**
     * Buckets the raw volume: 0 gives 0, 1 gives 1, 2 to 30 give 2, 31 to 60 give 3, and anything
     * else, such as 45 giving 3 but 80 or a negative value giving 4.
     */
    private int translateFromMtcVolumeStatus(int status) {
        if (status == 0) {
            return 0;
        }
        if (status == VOLUME_ZERO) {
            return 1;
        }
        if (status > VOLUME_ZERO && status <= VOLUME_LOW) {
            return 2;
        }
        if (status > VOLUME_LOW && status <= VOLUME_MID) {
            return 3;
        }
        return 4;
    }


    /**
     * Returns null for an unknown cookie, and the query branches in onNotify then skip the
     * notification.
     */
    private String getQueryChannelId(int operationId) {
        if (mMapQuery.containsKey(operationId)) {
            return mMapQuery.get(operationId);
        }

        JCLog.error(TAG, "Meeting id not found");
        return null;
    }
}
