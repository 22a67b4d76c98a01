/*
 * Runs a guest's side of a call-center video call. It asks the engine to create a call, joins the
 * media channel whose URI comes back in the create-ok notification, polls the queue position until
 * someone joins, and tears the call down on stop, leave, error or loss of login. Engine
 * notifications arrive through onNotify and channel events through the JCMediaChannelCallback
 * methods. Both move mCallState from 0 to 1 (calling), 2 (joined and queued) and 3 (a participant
 * joined), and resetAll returns it to 0. mCallCookie ties the create request to its notifications,
 * and mSerialNumber, filled from the create-ok, is reused by term, the urgent, storage and line-up
 * requests and the queue polling. Listener notifications are Runnables posted to
 * JCClientThreadImpl.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.zenrimex.cloud.conf.JCGuestCallParam;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcCc;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  the impl of JCGuest
 */
public class JCGuestImpl extends JCGuest implements MtcEngine.MtcNotifyListener, JCMediaChannelCallback {

    private static final String TAG = "JCGuest";

    /**
     * Listeners reached by the notify helpers. The constructor adds the first one. Each helper
     * iterates the list by index when its Runnable runs, so a Runnable that runs after destroyObj
     * finds the list empty.
     */
    private List<JCGuestCallback> mCallbacks = new ArrayList<JCGuestCallback>();
    // 客户端对象
    private JCClient mClient;
    // Media Channel
    private JCMediaChannel mMediaChannel;
    // 媒体设备
    private JCMediaDevice mMediaDevice;

    /**
     * Cookie returned by callCenterCreate, with 0 meaning no create request is outstanding. call
     * refuses to start while it is above 0, and onNotify acts on create-ok and create-fail only
     * when notify.cookie equals it.
     */
    private int mCallCookie;
    /**
     * Last queue count and wait time passed to onCallQueueCount. startQueryWaitCount resets both
     * to -1, so the first poll result after a join is reported unless it is also -1, -1.
     */
    private int mWaitCount = -1;
    private int mWaitTime = -1;
    /**
     * 0 when no call is running, 1 once call starts, 2 after a successful channel join, and 3 once
     * a participant joins. Recording, messaging, storage records, hold state and call-type turning
     * require 3, and term requires any non-zero value.
     */
    private int mCallState;
    /**
     * Serial number taken from the create-ok notification. resetAll sets it to an empty string,
     * which makes requestUrgent refuse.
     */
    private String mSerialNumber;
    private String mCallNumber;
    /**
     * Set by term for the current call. A create-ok that arrives afterwards then resets instead of
     * joining, a successful join is undone, and stop reason 4 becomes termination reason 1 instead
     * of 2.
     */
    private boolean mSelfTerm;
    /**
     * CDN address copied from the call parameters on each call.
     */
    private String mCdnUri;
    // 默认订阅的分辨率
    private int mRequestSize = 2;
    /**
     * HoldUserId custom property as last applied by checkCustomProperty. In state 3, a non-null
     * value makes getHoldState return true.
     */
    private String mHoldUserid;
    /**
     * Call type from the CallType custom property. It is 1 by default and after resetAll, and
     * checkCustomProperty treats 1 as video when it picks which empty packs to send.
     */
    private int mCallType = 1;
    /**
     * Message type used for the JSON text envelope built in sendTextMessage and unwrapped in
     * onMessageReceive.
     */
    private static final String Zenrimex_Message = "Zenrimex_Message";
    /**
     * Message type whose JSON content is routed to onSignRequestRecvNotify instead of the generic
     * message callback.
     */
    private static final String Zenrimex_Sign = "Zenrimex_Sign";

    /**
     * Polls the queue wait count every 5 s from a successful join until the first participant
     * arrives or a leave, stop, term or error. stopQueryWaitCount cancels and discards it, so the
     * next start builds a fresh one.
     */
    Timer mQueryTimer;
    TimerTask mQueryTimerTask;

    /**
     * 构造函数，创建JCGuest对象
     */
    JCGuestImpl(JCClient client, JCMediaDevice mediaDevice, JCGuestCallback callback) {
        // Null arguments throw. A client in state 0 only logs and returns, which leaves every
        // field except the callback list unset and registers no engine listener.
        if (client == null) {
            JCLog.error(TAG, "Create.no JCClient.");
            throw new RuntimeException("JCClient cannot be null!");
        }
        if (mediaDevice == null) {
            JCLog.error(TAG, "Create.no JCMediaDevice.");
            throw new RuntimeException("JCMediaDevice cannot be null!");
        }
        if (callback == null) {
            JCLog.error(TAG, "Create.no JCGuestCallback.");
            throw new RuntimeException("JCGuestCallback cannot be null!");
        }
        if (client.getState() == 0) {
            JCLog.error(TAG, "Create.JCClient not initialized.");
            return;
        }
        mClient = client;
        mMediaDevice = mediaDevice;
        // The channel is created with this object as its callback, so join, leave, stop,
        // participant, property and message events come back to the methods below.
        mMediaChannel = JCMediaChannel.create(mClient, mediaDevice, this);
        mCallbacks.add(callback);
        // Registering with the engine routes client, call-center and conference notifications to
        // onNotify, and destroyObj removes the registration.
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    /**
     * 销毁JCGuest对象
     */
    @Override
    protected void destroyObj() {
        JCLog.info(TAG, "DestroyObj");
        // Clearing the listeners first means Runnables that run later notify no one. The channel
        // callback is removed so channel events stop arriving.
        mCallbacks.clear();
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mMediaChannel.removeCallback(this);
    }

    @Override
    public boolean queryAllGroups() {
        JCLog.info(TAG, "QueryAllGroups");

        // Only the request is sent here, and the group list arrives later in onNotify call-center
        // case 20. A request that fails at once is reported immediately through onGetAllGroups
        // with false and a null list.
        JCResult result = MtcEngine.getInstance().callCenterQueryAllGroups();
        if (!result.succ) {
            notifyCallCenterAllGroups(false, null, true);
        }

        return result.succ;
    }

    private boolean call(String number, JCGuestCallParam callParam, boolean oneToOne){
        JCLog.info(TAG, "Call.Number:%s.OneToOne:%b", number, oneToOne);
        // Refuses a second call while a create request is outstanding or the channel is in any
        // non-zero state.
        if (mCallCookie > 0 || mMediaChannel.getState() > 0) {
            JCLog.error(TAG, "Call.In Call");
            return false;
        }

        // State becomes 1 and listeners get change type 0 before the checks below. Each failure
        // path therefore goes through resetAll, which reports type 3 with its own reason because
        // the state is above 0. Example: a client whose state is not 3 yields type 0 and then type
        // 3 with reason 99.
        mCallState = 1;
        notifyCallStateChanged(0, 0, true);

        if (mClient.getState() != 3){
            JCLog.error(TAG, "Call.Client Not Logined");
            resetAll(99,"Call.Client Not Logined",true);
            return false;
        }

        // A null or empty number ends the attempt with reason 97.
        if (TextUtils.isEmpty(number)) {
            JCLog.error(TAG, "Call.Number Is NULL");
            resetAll(97,"Call.Number Is NULL",true);
            return false;
        }

        String token = callParam.getToken();
        int maxResolution = callParam.getMaxResolution();
        int maxFrameRate = callParam.getMaxFrameRate();
        String svcResolution = callParam.getSvcResolution();
        mCdnUri = callParam.getCdn();
        float wholeRatio = callParam.getWholeRatio();

        JCLog.info(TAG, "Call.param maxResolution=%d maxFramerate=%d svcResolution=%s cdn=%s wholeRatio=%f set", maxResolution, maxFrameRate, svcResolution, mCdnUri, wholeRatio);

        // All call parameters are copied into one JCGuestExtraParam for callCenterCreate. The
        // display name falls back to the user id when the client has none, and the record
        // resolution is converted by translateToMtcPictureSize.
        JCParam.JCGuestExtraParam params = new JCParam.JCGuestExtraParam();
        params.callNumber = number;
        params.serialNumber = callParam.getSerialNumber();
        params.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
        params.token = token;
        params.extraInfo = callParam.getExtraInfo();
        params.svcResolution = svcResolution;
        params.maxResolution = maxResolution;
        params.securityType = callParam.getSecurityType();
        params.hbTimeOut = callParam.getHbTimeOut();
        params.hbTime = callParam.getHbTime();
        params.maxFrameRate = maxFrameRate;
        params.wholeRatio = wholeRatio;
        params.cdFrameRate = callParam.getCdFrameRate();
        params.cdIBitrate = callParam.getCdIBitrate();
        params.cdRecordResolution = translateToMtcPictureSize(callParam.getCdRecordResolution());
        params.cdIntellegenceMergeMode = callParam.getCdIntellegenceMergeMode();
        params.cdVideoMergeMode = callParam.getCdVideoMergeMode();
        params.cdVideoHeight = callParam.getCdVideoHeight();
        params.cdVideoWidth = callParam.getCdVideoWidth();
        params.guestType = callParam.getGuestType();
        params.oneToOne = oneToOne;
        params.secondCall = callParam.getSecondCall();
        params.secondCallNumber = callParam.getSecondCallNumber();
        params.secondCallTime = callParam.getSecondCallTime();
        params.tagType = callParam.getTagType();
        params.protocol = callParam.getProtocol();
        params.storage = callParam.getStorage();
        params.autoRecord = callParam.isAutoRecord();

        // Success only means the request was accepted. The serial number and channel URI come
        // later in the create-ok notification, which is matched through mCallCookie.
        JCResult result = MtcEngine.getInstance().callCenterCreate(params);

        if (result.succ) {
            mCallCookie = result.cookie;
            mCallNumber = number;
            mSelfTerm = false;
        } else {
            JCLog.error(TAG, "Call.Call Function Failed");
            // A rejected create request ends the attempt with reason 98.
            resetAll(98, "JCGuestImpl.Call", true);
        }
        return result.succ;
    }

    @Override
    public boolean oneToOneCall(final String userId, final JCGuestCallParam callParam)
    {
        JCLog.info(TAG, "oneToOneCall userId:%s", userId);
        // Same path as call, with the oneToOne flag set in the create parameters.
        return call(userId, callParam, true);
    }

    @Override
    public boolean call(final String number, final JCGuestCallParam callParam) {
        JCLog.info(TAG, "call Number:%s", number);
        return call(number, callParam, false);
    }

    @Override
    public boolean term() {
        JCLog.info(TAG, "Term");

        if (mCallState == 0) {
            JCLog.error(TAG, "Term.Not In Call.State:%d", mCallState);
            return false;
        }

        // Destroys the call-center call by serial number, then stops uploads and queue polling
        // whatever the result. mCallState is not changed here. It is reset later by onStop,
        // onLeave or a create-ok that arrives while mSelfTerm is set.
        int ret = MtcCc.Mtc_CcDestroy(0, mSerialNumber);
        enableAudio(false);
        enableVideo(false);
        stopQueryWaitCount();
        mSelfTerm = true;
        mCallCookie = 0;
        if (ret == Mtc.ZOK) {
            JCLog.info(TAG, "Term.Succ");
        } else {
            JCLog.error(TAG, "Term.Failed");
        }

        return ret == Mtc.ZOK;
    }
    @Override
    public boolean enableAudio(boolean enable) {
        JCLog.info(TAG, "EnableAudio.Enable:%b", enable);
        // Delegates to the channel's upload switch. term calls this and enableVideo with false.
        return mMediaChannel.enableUploadAudioStream(enable);
    }

    @Override
    public boolean enableVideo(boolean enable) {
        JCLog.info(TAG, "EnableVideo.Enable:%b", enable);
        return mMediaChannel.enableUploadVideoStream(enable);
    }

    @Override
    public boolean sendVideoEmptyPack(boolean empty) {
        JCLog.info(TAG, "sendVideoEmptyPack.Empty:%b", empty);
        // checkCustomProperty also toggles empty packs on hold and call-type changes, so the next
        // such property change can replace a value set here.
        return mMediaChannel.sendVideoEmptyPack(empty);
    }

    @Override
    public boolean sendAudioEmptyPack(boolean empty) {
        JCLog.info(TAG, "sendAudioEmptyPack.Empty:%b", empty);
        return mMediaChannel.sendAudioEmptyPack(empty);
    }

    @Override
    public boolean enableScreenShare(boolean enable) {
        JCLog.info(TAG, "EnableScreenShare.Enable:%b", enable);
        return mMediaChannel.enableScreenShare(enable);
    }

    @Override
    public int getCallState() {
        return mCallState;
    }

    @Override
    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public String getMid() {
        return mMediaChannel.getMId();
    }

    @Override
    public JCMediaChannelParticipant getAgentParticipant() {
        List<JCMediaChannelParticipant> participants = mMediaChannel.getParticipants();

        // Find the participant whose role has the agent bit (0x40) set
        for (JCMediaChannelParticipant p : participants) {
            // Role is a bit mask. Example: role 0x41 has bit 0x40 set and is returned, while role
            // 0x20 is skipped. The first match in list order wins, and null is returned when none
            // match.
            if ((p.getRole() & 0x40) != 0) {
                return p;
            }
        }

        return null;
    }

    @Override
    public JCMediaChannelParticipant getSelfParticipant() {
        List<JCMediaChannelParticipant> participants = mMediaChannel.getParticipants();

        // Find the participant with same userId as the selfParticipant
        for (JCMediaChannelParticipant p : participants) {
            // Matches on the client's user id, and returns null while the local user is not in the
            // participant list.
            if (p.getUserId().equals(mClient.getUserId())) {
                return p;
            }
        }

        return null;
    }

    @Override
    public String getStatistics() {
        // Returns an empty string when no channel exists, as after the constructor's early return.
        if (mMediaChannel != null) {
            return mMediaChannel.getStatistics();
        }

        return "";
    }

    @Override
    public List<JCMediaChannelParticipant> getParticipants() {
        return mMediaChannel.getParticipants();
    }

    @Override
    public String getShareRenderId() {
        return mMediaChannel.getScreenRenderId();
    }

    @Override
    public String getShareUserId() {
        return mMediaChannel.getScreenUserId();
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
        JCLog.info(TAG, "SetScreenMode.MergeModeParam:%s ", jcConfMergeModeParam.toString());
        return mMediaChannel.setScreenMode(jcConfMergeModeParam);
    }

    @Override
    public boolean setRatio(float ratio) {
        JCLog.info(TAG, "SetRatio.Ratio:%f", ratio);
        return mMediaChannel.setRatio(ratio);
    }

    @Override
    public boolean requestUrgent() {
        JCLog.info(TAG, "RequestUrgent");
        // A serial number exists only after a create-ok, so this fails before that and after
        // resetAll. The outcome arrives later through onUrgentResult from onNotify case 16.
        if (TextUtils.isEmpty(mSerialNumber)){
            JCLog.error(TAG, "RequestUrgent.No SerialNumber");
            return false;
        }

        JCParam.RequestUrgentParam params = new JCParam.RequestUrgentParam();
        params.serialNumber = mSerialNumber;
        JCResult result = MtcEngine.getInstance().callCenterRequestUrgent(params);

        if (result.succ){
            JCLog.info(TAG, "RequestUrgent.Succ");
            return true;
        }else {
            JCLog.error(TAG, "RequestUrgent.Function Called Failed");
            return false;
        }
    }

    @Override
    public boolean requestVideo(JCMediaChannelParticipant participant, int pictureSize) {
        JCLog.info(TAG, "RequestVideo.Participant:%s.PictureSize:%d", participant.getUserId(), pictureSize);
        return mMediaChannel.requestVideo(participant,pictureSize);
    }

    @Override
    public int getRequestSize() {
        return mRequestSize;
    }

    @Override
    public void setRequestSize(int size) {
        // Applies to later participant joins and screen-share subscriptions. Subscriptions already
        // made keep their size.
        mRequestSize = size;
    }

    @Override
    public boolean enableLocalRecord(boolean enable, JCMediaChannel.RecordLocalParams recordParam) {
        JCLog.info(TAG, "EnableLocalRecord");
        // Recording, messaging and storage records all require state 3, which is reached only
        // after a participant has joined.
        if (mCallState != 3) {
            JCLog.error(TAG, "EnableLocalRecord.Not In Call");
            return false;
        }

        return mMediaChannel.enableLocalRecord(enable, recordParam);
    }

    @Override
    public boolean enableRemoteRecord(boolean enable, JCMediaChannel.RecordRemoteParams recordParam) {
        JCLog.info(TAG, "EnableRemoteRecord");
        if (mCallState != 3) {
            JCLog.error(TAG, "EnableRemoteRecord.Not In Call");
            return false;
        }

        return mMediaChannel.enableRemoteRecord(enable, recordParam);
    }

    @Override
    public boolean sendMessage(String type, String content){
        // A null recipient is passed unchanged to the channel's sendMessage.
        return sendMessage(type, content, null);
    }

    @Override
    public boolean sendMessage(String type, String content, String toUserId) {
        JCLog.info(TAG, "SendMessage.Type:%s.Content:%s.ToUserId:%s", type, content, toUserId);
        if (mCallState != 3) {
            JCLog.error(TAG, "SendMessage.Not In Call");
            return false;
        }

        return mMediaChannel.sendMessage(type, content, toUserId);
    }

    @Override
    public boolean insertStorageRecord(String url, int fileType, int fileSize, int expireTime) {
        JCLog.info(TAG, "InsertStorageRecord.URL:%s.FileType:%d.FileSize:%d.ExpireTime:%d", url, fileType, fileSize, expireTime);
        if (mCallState != 3) {
            JCLog.error(TAG, "InsertStorageRecord.Not In Call.State:%d", mCallState);
            return false;
        }

        JCParam.InsertStorageRecordParam params = new JCParam.InsertStorageRecordParam();
        params.expireTime = expireTime;
        // The storage record is tied to the call through the serial number from the create-ok.
        params.serialNumber = mSerialNumber;
        params.storagePath = url;
        params.fileType = fileType;
        params.fileSize = fileSize;

        JCResult result = MtcEngine.getInstance().callCenterInsertStorageRecord(params);
        return result.succ;
    }

    @Override
    public boolean setLineUpTag(int tagType) {
        JCLog.info(TAG, "SetLineUpTag.TagType:%d", tagType);

        // There is no state check here. Before the first create-ok the serial number is null, and
        // after resetAll it is empty.
        JCParam.TagParam params = new JCParam.TagParam();
        params.serialNumber = mSerialNumber;
        params.tagType = tagType;
        JCResult result = MtcEngine.getInstance().callCenterLineUp(params);

        return result.succ;
    }

    /**
     * 重置JCGuestImpl实例
     */
    private void resetAll(int reason, String moreLog, boolean async) {
        // Clears the per-call fields but not mWaitCount, mWaitTime or the query timer, which
        // callers stop themselves.
        JCLog.info(TAG, "ResetAll.Reason:%d.Location:%s", reason, moreLog);
        mCallNumber = "";
        mSerialNumber = "";
        mCallCookie = 0;
        mSelfTerm = false;
        mCallType = 1;
        mHoldUserid = null;
        // Only a call in progress reports termination, so resetting with no call running sends
        // nothing. Example: resetAll(99, ...) in state 2 sets state 0 and sends type 3 with reason
        // 99.
        if (mCallState > 0) {
            mCallState = 0;
            notifyCallStateChanged(3, reason, async);
        }
    }

    /**
     * add a JCGuestCallback
     */
    @Override
    protected void addCallback(JCGuestCallback callback) {
        mCallbacks.add(callback);
    }

    /**
     * remove a JCGuestCallback
     */
    @Override
    protected void removeCallback(JCGuestCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public boolean getHoldState() {
        // Outside state 3 the hold state is reported as false whatever mHoldUserid holds.
        if (mCallState != 3) {
            JCLog.error(TAG, "getHoldState.Not In Call.State:" + mCallState);
            return false;
        } else {
            JCLog.info(TAG, "getHoldState.mHoldUserid", mHoldUserid);
            return (mHoldUserid != null);
        }
    }

    @Override
    public void turnCallType(int video) {
        JCLog.info(TAG, "turnCallType:%b", video);
        if (mCallState != 3) {
            JCLog.error(TAG, "turnCallType.Not In Call.State:" + mCallState);
            return;
        }

        // Only writes the CallType property. mCallType and the call-type callback change only in
        // checkCustomProperty, when the channel reports the property.
        mMediaChannel.setCustomProperty("CallType", String.valueOf(video));
    }

    @Override
    public int getCallType() {
        return mCallType;
    }

    @Override
    public void sendTextMessage(final String content, String userId) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Content is wrapped as a Type Text plus Content object. A JSONException is only
            // printed, and whatever was put is still sent.
            jsonObject.put("Type", "Text");
            jsonObject.put("Content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Text goes out as a "Zenrimex_Message" JSON envelope and is received through
        // onMessageReceive. The result is ignored, so nothing is sent outside state 3 and the
        // caller is not told.
        sendMessage(Zenrimex_Message, jsonObject.toString(), userId);
    }

    @Override
    public void onMediaChannelStateChange(int state, int oldState, JCMediaChannel jcMediaChannel) {

    }

    @Override
    public void onMediaChannelPropertyChange(JCMediaChannel.PropChangeParam propChangeParam, JCMediaChannel jcMediaChannel) {
        JCLog.info(TAG, "OnMediaChannelPropertyChange");
        // A screen share by another user with a render id is subscribed at mRequestSize. The local
        // user's own share is not requested.
        if (propChangeParam.screenShare) {
            if (!TextUtils.isEmpty(mMediaChannel.getScreenRenderId())
                    && !TextUtils.equals(mMediaChannel.getScreenUserId(), mClient.getUserId())) {
                mMediaChannel.requestScreenVideo(mMediaChannel.getScreenRenderId(), mRequestSize);
            }
        }

        // Custom properties are applied before the property-change Runnable is posted, so
        // call-type and hold notifications are posted ahead of it.
        checkCustomProperty();
        notifyCallPropertyChange(propChangeParam, false);

    }

    @Override
    public void onJoin(boolean result, int reason, String channelId, JCMediaChannel jcMediaChannel) {
        JCLog.info(TAG, "OnJoin.Result:%b.Reason:%d.ChannelId:%s", result, reason, channelId);
        // A join that succeeds after term was called is treated as a failure and undone with
        // reason 100.
        if (result && !mSelfTerm) {
            mCallState = 2;

            // Properties already on the channel, such as a hold or a call type, are applied on
            // entry.
            checkCustomProperty();

            notifyCallStateChanged(1, 0, false);

            // Queue polling starts here and stops when the first participant joins.
            startQueryWaitCount();
        } else {
            mMediaChannel.stop();
            resetAll(100, "JCGuestImpl.OnJoin", false);
        }
    }

    @Override
    public void onLeave(int reason, String channelId, JCMediaChannel jcMediaChannel) {
        JCLog.info(TAG, "OnLeave.Reason:%d.ChannelId:%s", reason, channelId);
        // Channel leave reasons map to termination reasons: 4 to 2, 5 to 3, 6 to 1, and anything
        // else to 100.
        stopQueryWaitCount();
        int termReason;
        switch (reason) {
            case 4:
                termReason = 2;
                break;
            case 5:
                termReason = 3;
                break;
            case 6:
                termReason = 1;
                break;
            default:
                termReason = 100;
                break;
        }
        resetAll(termReason, "JCGuestImpl.OnLeave", false);
    }

    @Override
    public void onStop(boolean result, int reason, JCMediaChannel jcMediaChannel) {
        JCLog.info(TAG, "OnStop.Result:%b.Reason:%d", result, reason);
        // A stop that did not succeed changes nothing.
        if (result) {
            stopQueryWaitCount();
            int termReason;
            switch (reason) {
                case 4:
                    // Reason 4 is reported as 1 after a local term and as 2 otherwise. Reasons 5
                    // and 6 map as in onLeave.
                    termReason = mSelfTerm ? 1 : 2;
                    break;
                case 5:
                    termReason = 3;
                    break;
                case 6:
                    termReason = 1;
                    break;
                default:
                    termReason = 100;
                    break;
            }
            resetAll(termReason, "JCGuestImpl.OnStop", false);
        }
    }

    @Override
    public void onQuery(int operationId, boolean result, int reason, JCMediaChannelQueryInfo jcMediaChannelQueryInfo, JCMediaChannel jcMediaChannel) {

    }

    @Override
    public void onParticipantJoin(JCMediaChannelParticipant participant, JCMediaChannel jcMediaChannel) {
        JCLog.info(TAG, "OnParticipantJoin.UserId:%s", participant.getUserId());
        // Every joining participant's video is requested at the current mRequestSize.
        mMediaChannel.requestVideo(participant, mRequestSize);

        // The first participant moves the state to 3 and is reported as change type 2, not as a
        // new member. Later participants go to onNewMemberJoin.
        if (mCallState == 3) {
            notifyNewMemberJoin(participant, false);
        } else {
            stopQueryWaitCount();
            mCallState = 3;
            notifyCallStateChanged(2, 0, false);
        }
    }

    @Override
    public void onParticipantLeft(JCMediaChannelParticipant participant, int reason, JCMediaChannel jcMediaChannel) {
        JCLog.info(TAG, "OnParticipantLeft.UserId:%s", participant.getUserId());
        // Leaves before state 3 are not reported.
        if (mCallState == 3) {
            notifyMemberLeave(participant, false);
        }
    }

    @Override
    public void onParticipantUpdate(JCMediaChannelParticipant participant, JCMediaChannelParticipant.ChangeParam changeParam, JCMediaChannel jcMediaChannel) {
        notifyMemberUpdate(participant, changeParam, false);
    }

    @Override
    public void onMessageReceive(String type, final String content, String fromUserId, JCMediaChannel jcMediaChannel) {
        // The two recognised types keep only the Content field of their JSON, and content that is
        // not JSON is printed and dropped. Any other type passes through unchanged.
        if (type.equals(Zenrimex_Message)) {
            try {
                JSONObject object = new JSONObject(content);
                String conText = object.optString("Content");
                notifyOnTextMessageRecv(conText, fromUserId, false);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals(Zenrimex_Sign)) {
            try {
                JSONObject object = new JSONObject(content);
                String conText = object.optString("Content");
                // The extracted content is only logged, because onSignRequestRecvNotify takes no
                // arguments.
                notifyOnSignRequestRecv(conText, fromUserId, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            notifyMessageReceived(type, content, fromUserId, false);
        }
    }

    @Override
    public void onInviteSipUserResult(int operationId, boolean result, int reason, JCMediaChannel jcMediaChannel) {

    }

    @Override
    public void onGenerateRoomIdResult(boolean succ, int operationId, String roomId) {

    }

    @Override
    public void onDeliveryAbort(final boolean isShutDown, final String deliveryUri, final String reason) {
        NotifyDeliveryAbort(isShutDown, deliveryUri, reason);
    }

    @Override
    public void onNotify(JCNotify notify) {
        // Type 0 carries cliNotify, and its types 2, 3 and 4 end the call with reason 99.
        if (notify.type == 0) {
            if (notify.cliNotify.type == 3
                    || notify.cliNotify.type == 4
                    || notify.cliNotify.type == 2) {
                stopQueryWaitCount();
                resetAll(99, "JCGuestImpl.onNotify type=CLI", false);
            }
        } else if (notify.type == 3) {
            switch (notify.callCenterNotify.type) {
                case 1:
                    // A create-ok after term resets with reason 100 before the cookie is checked.
                    // Otherwise only the create-ok for the current cookie stores the serial number
                    // and joins the returned URI.
                    if (mSelfTerm) {
                        resetAll(100, "JCCallCenterNotifyTypeCreateOk selfTerm", false);
                    } else if (notify.cookie == mCallCookie) {
                        final JCNotify.CallCenter.CreateOk createOk = notify.callCenterNotify.createOk;
                        mSerialNumber = createOk.serialNumber;
                        JCLog.info(TAG, "JCCallCenterNotifyType.JCCallCenterNotifyTypeCreateOk SerialNumber:%s", mSerialNumber);

                        // A join that fails at once resets with reason 100. A join failure
                        // reported later comes back through onJoin.
                        boolean result = mMediaChannel.joinEx(notify.callCenterNotify.createOk.uri, 128);
                        if (!result) {
                            resetAll(100, "JCGuestImpl.onNotify type=CALL_CENTER_TYPE_CREATE_OK", false);
                        }
                    }
                    break;
                case 2:
                    // A create failure for the current call bypasses resetAll. It zeroes state and
                    // cookie and reports type 3 with reason 100, but leaves the serial number and
                    // call number as they were.
                    if (notify.cookie == mCallCookie) {
                        JCLog.error(TAG, "JCCallCenterNotifyType.JCCallCenterNotifyTypeCreateFail");
                        mCallState = 0;
                        mCallCookie = 0;
                        notifyCallStateChanged(3, 100, false);
                    }
                    break;
                case 3:
                    int count = notify.callCenterNotify.queryWaitCountOk.count;
                    int time = notify.callCenterNotify.queryWaitCountOk.time;
                    // Only changes are reported. Example: polls returning (3, 60), (3, 60) and (2,
                    // 40) produce two callbacks.
                    if (count != mWaitCount || time != mWaitTime){
                        notifyCallQueueCount(count, time, false);
                        mWaitCount = count;
                        mWaitTime = time;
                    }
                    break;
                case 16:
                    notifyUrgentResult(notify.callCenterNotify.urgentResultRecive.succ, false);
                    break;
                case 19:
                    JCLog.info(TAG, "JCCallCentereCheckResultReceived Cookie:%d", notify.cookie);
                    notifyCheckVerifyResult(notify.callCenterNotify.checkResultReceived.pass, notify.callCenterNotify.checkResultReceived.error, false);
                    break;
                case 20:
                    // A failed query reports false with a null list. A successful one reports a
                    // list, which is empty when groups is null.
                    if (!notify.callCenterNotify.getAllGroups.succ) {
                        notifyCallCenterAllGroups(false, null, false);
                    } else {
                        JSONArray array = notify.callCenterNotify.getAllGroups.groups;
                        List<JCCallCenterItem.JCCallCenterGroupItem> groups = new ArrayList<JCCallCenterItem.JCCallCenterGroupItem>();

                        if (array != null) {
                            // Entries that are not JSON objects make getJSONObject throw and are
                            // printed and skipped, so the list can be shorter than the array.
                            // Missing keys become empty strings through optString.
                            for (int i = 0; i < array.length(); ++i) {
                                try {
                                    JSONObject subObject = array.getJSONObject(i);
                                    JCCallCenterItem.JCCallCenterGroupItem item = new JCCallCenterItem.JCCallCenterGroupItem();
                                    item.callNumber = subObject.optString("teleNum");
                                    item.groupName = subObject.optString("group");
                                    item.memo = subObject.optString("memo");
                                    groups.add(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        notifyCallCenterAllGroups(true, groups, false);
                    }
                    break;
                case 22:
                    notifyOfflineResult(notify.callCenterNotify.offLineResult.succ);
                    break;
                case 23:
                    notifyPassOffline();
                    break;
                default:
                    break;
            }
        } else if (notify.type == 1) {
            // Type 1 carries confNotify. Conference event 10 ends the call with reason 100, and
            // event 20 reports a declined invite.
            if (notify.confNotify.type == 10) {
                stopQueryWaitCount();
                resetAll(100, "JCGuestImpl.onNotify type=CONF_ERROR_EVENT", false);
            }else if (notify.confNotify.type == 20)
            {
                notifyInviteDeclined(notify.confNotify.inviteFail.userId, notify.confNotify.inviteFail.declineReason);
            }

        }

    }

    /**
     * Applies the channel's CallType and HoldUserId custom properties to local state. A CallType
     * that differs from mCallType replaces it and notifies listeners, and unless a holder is set,
     * video empty packs are switched on when the new type is not 1. A HoldUserId that differs from
     * mHoldUserid replaces it, and a non-empty value means held. With call type 1 both video and
     * audio packs follow the hold state, otherwise only audio does. Example: HoldUserId becomes u1
     * while the type is 1, so both packs switch on and onHeldNotify(true) is posted.
     */
    private void checkCustomProperty() {
        //call type
        String calltype = mMediaChannel.getCustomProperty("CallType");
        if (!TextUtils.isEmpty(calltype)) {
            if (mCallType != Integer.valueOf(calltype)) {
                boolean isVideo = Integer.valueOf(calltype) == 1;
                mCallType = Integer.valueOf(calltype);
                if (mHoldUserid == null) {
                    sendVideoEmptyPack(!isVideo);
                }
                notifyOnCallTypeTurnedChange(mCallType, false);
            }
        }

        //hold
        String userid = mMediaChannel.getCustomProperty("HoldUserId");
        // Nothing is done while neither side has a holder. TextUtils.equals below covers the case
        // where only one side is null.
        if (mHoldUserid == null && userid == null) {
            return;
        }
        if (!TextUtils.equals(userid, mHoldUserid)) {
            mHoldUserid = userid;
            boolean isHold = !TextUtils.isEmpty(mHoldUserid);
            boolean result = true;
            JCLog.info(TAG, "SetHoldState.result" + result);

            if (mCallType == 1) {
                sendVideoEmptyPack(isHold);
                sendAudioEmptyPack(isHold);
            } else {
                sendAudioEmptyPack(isHold);
            }

            notifyOnHeldChange(isHold, false);
        }
    }

    /**
     * Posts with the given async flag. The immediate-failure path in queryAllGroups passes true
     * and onNotify passes false.
     */
    private void notifyCallCenterAllGroups(final boolean result, final List<JCCallCenterItem.JCCallCenterGroupItem> groups, boolean async) {
        JCLog.info(TAG, "NotifyCallCenterAllGroups.Result:%b ", result);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onGetAllGroups(result, groups);
                }
            }
        }, async);

    }

    private void NotifyDeliveryAbort(final boolean isShutDown, final String userId, final String reason) {
        JCLog.info(TAG, "NotifyDeliveryAbort.isShutDown:%b.userId:%s.RoomId:%s", isShutDown, userId, reason);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onDeliveryAbortNotify(isShutDown, userId, reason);
                }
            }
        }, false);
    }

    private void notifyCheckVerifyResult(final boolean pass, final String error, boolean async) {
        JCLog.info(TAG, "NotifyCheckVerifyResult pass: %b error: %s", pass, error);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onCheckVerifyResult(pass, error);
                }
            }
        }, async);
    }

    /**
     * 通知是否紧急成功
     */
    private void notifyUrgentResult(final boolean succ, boolean async) {
        JCLog.info(TAG, "NotifyUrgentResult succ: %b", succ);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onUrgentResult(succ);
                }
            }
        }, async);
    }

    /**
     * 通知呼叫是否保持
     */
    private void notifyOnHeldChange(final boolean isHold, boolean async) {
        JCLog.info(TAG, "notifyOnHeldChange");
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "onHeldNotify");
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onHeldNotify(isHold);
                }
            }
        }, async);
    }

    /**
     * 通知通话类型改变
     */
    private void notifyOnCallTypeTurnedChange(final int calltype, boolean async) {
        JCLog.info(TAG, "notifyOnCallTypeTurnedChange");
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "onCallTypeTurnedNotify");
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onCallTypeTurnedNotify(calltype);
                }
            }
        }, async);
    }

    /**
     * 通知呼叫属性改变
     */
    private void notifyCallPropertyChange(final JCMediaChannel.PropChangeParam propChangeParam, boolean async) {
        JCLog.info(TAG, "NotifyCallPropertyChange");
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onCallPropertyChange(propChangeParam);
                }
            }
        }, async);
    }

    /**
     * 通知状态改变
     */
    private void notifyCallStateChanged(final int type, final int reason, boolean async) {
        // Types used in this class: 0 when a call starts, 1 after joining, 2 on the first
        // participant, and 3 on termination together with a reason.
        JCLog.info(TAG, "NotifyCallStateChanged type:%d reason:%d", type, reason);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onCallStateChanged(type, reason);
                }
            }
        }, async);
    }

    /**
     * 通知队列中排队成员个数
     */
    private void notifyCallQueueCount(final int count, final int time, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    // A negative wait time reaches listeners as 0. Example: count 4 with time -1
                    // is delivered as (4, 0).
                    mCallbacks.get(i).onCallQueueCount(count, (time < 0) ? 0 : time);
                }
            }
        }, async);
    }

    /**
     * 通知新成员加入
     */
    private void notifyNewMemberJoin(final JCMediaChannelParticipant part, boolean async) {
        JCLog.info(TAG, "NotifyNewMemberJoin userId:%s", part.getUserId());
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onNewMemberJoin(part);
                }
            }
        }, async);
    }

    /**
     * 通知成员离开
     */
    private void notifyMemberLeave(final JCMediaChannelParticipant part, boolean async) {
        JCLog.info(TAG, "NotifyMemberLeave userId:%s", part.getUserId());
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onMemberLeave(part);
                }
            }
        }, async);
    }

    /**
     * 通知成员更新
     */
    private void notifyMemberUpdate(final JCMediaChannelParticipant part, final JCMediaChannelParticipant.ChangeParam changeParam, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onMemberUpdate(part, changeParam);
                }
            }
        }, async);
    }

    /**
     * 通知接收到消息
     */
    private void notifyMessageReceived(final String type, final String content, final String fromUserId, boolean async) {
        JCLog.info(TAG, "NotifyMessageReceived.Type:%s Content:%s UserId:%s", type, content, fromUserId);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onMessageReceive(type, content, fromUserId);
                }

            }
        }, async);
    }

    private void notifyOnTextMessageRecv(final String content, final String fromUserId, boolean async) {
        JCLog.info(TAG, "notifyOnTextMessageRecv.Content:%s.UserId:%s", content, fromUserId);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onTextMessageRecvNotify(content, fromUserId);
                }
            }
        }, async);
    }

    private void notifyOnSignRequestRecv(final String content, final String fromUserId, boolean async) {
        JCLog.info(TAG, "notifyOnSignRequestRecv.Content:%s.UserId:%s", content, fromUserId);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onSignRequestRecvNotify();
                }
            }
        }, async);
    }

    /**
     * Invite-declined, delivery-abort, offline-result and pass-offline notifications are always
     * posted with async false.
     */
    private void notifyInviteDeclined(final String userId, final String reason){
        JCLog.info(TAG, "NotifyInviteDeclined.UserId:%s.Reason:%s", userId, reason);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onInviteDeclined(userId, reason);
                }
            }
        }, false);
    }

    private void notifyOfflineResult(final boolean result){
        JCLog.info(TAG, "NotifyOfflineResult.Result:%b", result);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onOfflineResult(result);
                }
            }
        }, false);
    }

    private void notifyPassOffline(){
        JCLog.info(TAG, "NotifyPassOffline");

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); ++i) {
                    mCallbacks.get(i).onPassOffline();
                }
            }
        }, false);
    }

    /**
     * Resets the last reported values, so the first poll result is compared against -1. The task
     * reads mSerialNumber on the timer thread at each run, with no initial delay and a 5000 ms
     * period.
     */
    private void startQueryWaitCount() {
        mWaitCount = -1;
        mWaitTime = -1;

        if (mQueryTimer == null) {

            mQueryTimer = new Timer();
            mQueryTimerTask = new TimerTask() {
                @Override
                public void run() {
                    JCParam.QueryWaitCountParam params = new JCParam.QueryWaitCountParam();
                    params.serialNumber = mSerialNumber;
                    MtcEngine.getInstance().callCenterQueryWaitCount(params);
                }
            };
        }
        mQueryTimer.schedule(mQueryTimerTask, 0, 5 * 1000);
    }

    /**
     * Both fields are nulled so that startQueryWaitCount builds a new Timer and task, because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private void stopQueryWaitCount() {
        if (mQueryTimer != null) {
            mQueryTimer.cancel();
            mQueryTimer = null;
            mQueryTimerTask = null;
        }
    }

    /**
     * Maps picture-size levels 1 to 4 onto 256, 512, 768 and 1024 and keeps 0. Any other value
     * passes through unchanged, so 5 stays 5 and 512 stays 512.
     */
    private int translateToMtcPictureSize(int pictureSize)
    {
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
}
