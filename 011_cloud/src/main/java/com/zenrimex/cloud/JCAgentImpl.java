/*
 * Runs one call-center agent session over a media channel, turning engine notifications (onNotify)
 * and media-channel callbacks into state changes and into callbacks posted to each registered
 * JCAgentCallback on the client thread. A successful checkin request moves mOperatorState from 0
 * to a pending 1, and the check-in-ok notification makes it 3, which starts an 8-second keep-alive
 * loop and a 5-second wait-count poll; checkout goes back through a pending 2. An incoming invite
 * sets mCallState to 1, and answer() or term() then sends a conference query whose cookie decides
 * whether the query result joins or declines; a successful join with someone else present sets it
 * to 2. Leave, stop, decline, cancel, error and forced-checkout paths end in resetAll, which
 * clears the per-call fields and reports the end of the call once. Hold and call type are shared
 * through the channel's custom properties: the setters only write the property, and the effect is
 * applied in checkCustomProperty.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;
import android.util.Log;

import com.cyvabex.cloud.lemon.MtcCc;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the engine notify listener and the media-channel callback, so server-side
 * call-center and conference notifications arrive through onNotify and media events arrive through
 * the on* methods; both kinds of event update the same fields below.
 */
public class JCAgentImpl extends JCAgent implements MtcEngine.MtcNotifyListener, JCMediaChannelCallback {
    /**
     * Created in the constructor with this object as its callback, so the channel's events come
     * back to the on* methods here; it stays null if the constructor returned early because the
     * client was not initialised.
     */
    private JCMediaChannel mMediaChannel;
    private JCMediaDevice mMediaDevice;
    private JCClient mClient;
    /**
     * Each notify helper walks this list by index inside a runnable posted to the client thread;
     * addCallback and removeCallback change it and destroyObj clears it.
     */
    private List<JCAgentCallback> mCallbacks = new ArrayList<>();

    /**
     * Set to 0 by resetAll, to 1 when an invite is received, and to 2 by a successful onJoin; most
     * in-call operations require 2.
     */
    private int mCallState;
    /**
     * 0 = not checked in, 1 = checkin request sent, 3 = set by the check-in-ok notification, 2 =
     * checkout request sent; a checkout failure notification moves 2 back to 3.
     */
    private int mOperatorState;
    /**
     * Read by onLeave and onStop: 0 makes them send apply type 4 and keep its cookie as
     * mBreakCookie, so the apply-ok result marks the agent paused; any other value sends type 3.
     */
    private int mTermState = 1;
    /**
     * Conference number from the last invite, passed to callcenterQueryConf by queryConf; resetAll
     * sets it to -1.
     */
    private int mIncomingConfNumber;
    /**
     * Cookies of the pending answer and decline queries; onNotify's QueryOk branch matches
     * notify.cookie against them to decide between joining and declining, and resetAll sets both
     * to -1.
     */
    private int mCurAnswerQueryCookie;
    private int mCurDeclineQueryCookie;
    /**
     * Cookies of the pending pause and resume applies, matched by the apply-ok and apply-fail
     * branches of onNotify; onLeave and onStop also write mBreakCookie.
     */
    private int mBreakCookie;
    private int mResumeCookie;
    /**
     * Consecutive keep-alive failures; reset by each keep-alive-ok notification.
     */
    private int mKeepAliveFailCount;
    /**
     * Conference URI of the current invite; queryConf refuses to run while it is null or empty.
     */
    private String mIncomingConfUri;
    /**
     * Taken from the invite and used for transfer, for matching an invite cancel and for reporting
     * hold to the server.
     */
    private String mIncomingConfJsmId;
    /**
     * Inviter URI, sent as the user URI when declining.
     */
    private String mIncomingUserUri;
    /**
     * Serial number of the current call, sent with the verify result, invites, storage records and
     * record control; cleared by resetAll.
     */
    private String mSerialNumber;
    private String mExtraStr;
    /**
     * Set once joinEx has been started for the answer; decides whether an invite cancel is
     * accepted or the call is kept.
     */
    private boolean mAnswer;
    /**
     * Changed only by apply-ok results for the break and resume cookies, and cleared on checkin ok
     * and on a successful checkout.
     */
    private boolean mPause;

    /**
     * -1 means no count reported yet, so the first poll result after startQueryWaitCount is always
     * forwarded unless it is itself -1.
     */
    private int mWaitCount = -1;
    /**
     * Caller wait time from the call-center notification, or -1 after resetAll.
     */
    private int mCallerWaitTime;
    /**
     * Last HoldUserId property seen; null until a hold has been observed, and set to whatever the
     * property holds afterwards.
     */
    private String mHoldUserid;
    /**
     * Last CallType property value; checkCustomProperty treats 1 as a video call, and resetAll
     * puts it back to 1.
     */
    private int mCallType = 1;
    /**
     * Message types used to tag text and sign-request messages; onMessageReceive unwraps messages
     * of these types instead of passing them through.
     */
    private static final String Zenrimex_Message = "Zenrimex_Message";
    private static final String Zenrimex_Sign = "Zenrimex_Sign";
    /**
     * Group id used in checkin, stored on success for the keep-alive request.
     */
    private String mGroupId;

    /**
     * Picture size used for screen-share requests and for participants who join later; onJoin uses
     * a literal 2 instead.
     */
    private int mRequestSize = 2;

    /**
     * A null client or media device throws RuntimeException; a null callback is only logged; a
     * client in state 0 makes the constructor return before any field is set or the listener is
     * registered.
     */
    JCAgentImpl(JCClient client, JCMediaDevice mediaDevice, JCAgentCallback callback) {
        JCLog.info("JCAgent", "Create");

        if (null == client) {
            JCLog.error("JCAgent", "Create.No Client");
            throw new RuntimeException("JCClient cannot be null!");
        }

        if (null == mediaDevice) {
            JCLog.error("JCAgent", "Create.No JCMediaDevice.");
            throw new RuntimeException("JCMediaDevice cannot be null!");
        }

        if (null == callback) {
            JCLog.error("JCAgent", "Create.No Callback");
        }

        if (client.getState() == 0) {
            JCLog.error("JCAgent", "Create.Client Not Init");
            return;
        }

        mClient = client;
        mMediaDevice = mediaDevice;
        mMediaChannel = JCMediaChannel.create(mClient, mediaDevice, this);
        mCallbacks.add(callback);

        // Registration must happen last so onNotify never runs before the channel and callback
        // list are in place; destroyObj removes it.
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    protected void destroyObj() {
        // Stops both polling loops first, so no keep-alive or wait-count request goes out after
        // the callbacks are gone, then unregisters from the engine and the channel so no further
        // events arrive.
        JCLog.info("JCAgent", "DestroyObj");

        stopKeepAliveTimer();
        stopQueryWaitCount();

        mCallbacks.clear();

        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mMediaChannel.removeCallback(this);
    }

    @Override
    public boolean queryAllGroups() {
        // The group list comes back later through the call-center notification type 20; only an
        // immediate send failure is reported from here, as onGetAllGroups(false, null).
        JCLog.info("JCAgent", "QueryAllGroups");

        JCResult result = MtcEngine.getInstance().callCenterQueryAllGroups();
        if (!result.succ) {
            notifyCallCenterAllGroups(false, null, true);
        }

        return result.succ;
    }

    @Override
    public boolean checkin(String userId, int role, boolean busy) {
        // Guards, in order: client state 3 (logged as not logged in), mOperatorState 0, and a
        // non-empty user id; each failure reports onCheckin(false) and returns false without
        // sending anything.
        JCLog.info("JCAgent", "Checkin.UserId:%s.Role:%d.Busy:%b", userId, role, busy);

        if (mClient.getState() != 3) {
            JCLog.error("JCAgent", "Checkin.Not Logined");
            notifyCheckIn(false, false, -1, -1, -1, true);
            return false;
        }

        if (mOperatorState != 0) {
            JCLog.error("JCAgent", "Checkin.Checkined");
            notifyCheckIn(false, false, -1, -1, -1, true);
            return false;
        }

        if (TextUtils.isEmpty(userId)) {
            JCLog.error("JCAgent", "Checkin.UserId Is NULL");
            notifyCheckIn(false, false, -1, -1, -1, true);
            return false;
        }
        JCParam.ChenckInParam param = new JCParam.ChenckInParam();
        // The group id is fixed at "11" here and copied to mGroupId on success for use by the
        // keep-alive.
        param.groupId = "11";
        param.userId = userId;
        param.roleType = role;
        param.busy = busy;

        JCResult result = MtcEngine.getInstance().callCenterCheckIn(param);
        // True only means the request was sent; the state stays 1 until onNotify receives check-in
        // ok (state becomes 3) or check-in fail (state returns to 0).
        if (result.succ) {
            mGroupId = "11";
            mOperatorState = 1;
        } else {
            mOperatorState = 0;
            notifyCheckIn(false, false, -1, -1, -1, true);
        }

        return result.succ;
    }

    @Override
    public boolean checkin(String userId, int role) {
        // Delegates with busy set to false.
        return checkin(userId, role, false);
    }

    @Override
    public boolean checkin(int role) {
        // Checks in with the client's own logged-in user id.
        return checkin(mClient.getUserId(), role);
    }

    @Override
    public boolean checkout() {
        // Both guard failures still call notifyCheckOut with result true (reasons 99 and 100),
        // which runs resetAll and clears mOperatorState locally even though no checkout request is
        // sent.
        Log.d("JCAgent", "CheckOut");

        if (mClient.getState() != 3) {
            JCLog.error("JCAgent", "Checkout.Not Logined");
            notifyCheckOut(true, 99, true);
            return false;
        }

        if (mOperatorState != 3) {
            JCLog.error("JCAgent", "Checkout.Not Checkined");
            notifyCheckOut(true, 100, true);
            return false;
        }
        // On success the state becomes 2 until the checkout-ok or checkout-fail notification
        // arrives; an immediate send failure is reported with result false and reason 0.
        JCResult result = MtcEngine.getInstance().callCenterCheckOut();
        if (result.succ) {
            mOperatorState = 2;
        } else {
            notifyCheckOut(false, 0, true);
        }

        return result.succ;
    }

    /**
     * Sends the conference query for the current invite and stores the returned cookie in either
     * the answer or the decline slot; onNotify's QueryOk branch later compares notify.cookie with
     * both slots to decide between joining and declining. It needs a stored invite URI and a media
     * channel in state 0, and a second call overwrites the earlier cookie in the same slot.
     */
    public boolean queryConf(boolean answer) {
        JCLog.info("JCAgent", "QueryConf.Answer:%b", answer);

        if (TextUtils.isEmpty(mIncomingConfUri)) {
            JCLog.error("JCAgent", "QueryConf.No Incoming");
            return false;
        }

        if (mMediaChannel.getState() != 0) {
            JCLog.error("JCAgent", "QueryConf.In Call");
            return false;
        }

        JCResult result = MtcEngine.getInstance().callcenterQueryConf(mIncomingConfNumber);
        if (result.succ) {
            if (answer) {
                mCurAnswerQueryCookie = result.cookie;
            } else {
                mCurDeclineQueryCookie = result.cookie;
            }

            JCLog.info("JCAgent", "QueryConf.Succeed.Cookie:%d", result.cookie);
            return true;
        } else {
            JCLog.error("JCAgent", "QueryConf.Call Function Failed");
        }

        return false;
    }

    @Override
    public boolean answer() {
        JCLog.info("JCAgent", "Answer");

        // Answering is two-step: this query, then joinEx when the matching QueryOk notification
        // arrives.
        return this.queryConf(true);
    }

    @Override
    public boolean term() {
        JCLog.info("JCAgent", "Term");

        // Call state 1 (invite pending) declines through a decline query; call state 2 stops local
        // audio and leaves the channel, and onLeave then does the apply and the reset.
        switch (mCallState) {
            case 0:
                JCLog.error("JCAgent", "Term.Not In Call.State:%d", mCallState);
                return false;

            case 1:
                return this.queryConf(false);

            case 2:
                // enableAudio only acts while the media channel is in state 2, so these calls stop
                // the upload before leave.
                enableAudio(false);
                enableAudio(false);
                this.mMediaDevice.stopAudio();
                return this.mMediaChannel.leave();
            default:
        }

        return false;
    }

    /**
     * 座席端审核结果，座席在通话时可以调用
     *
     * @param pass   是否通过
     * @param reason 审核不合格原因
     * @return 是否成功
     */
    @Override
    public boolean checkResult(boolean pass, String reason) {
        // Starts the 5-second result timer before sending, so term() runs 5 seconds later whether
        // or not the send succeeds, unless the call ends first and notifyCallStateChanged(2)
        // removes the timer.
        JCLog.info("JCAgent", "CheckResult.Pass:%b.Reason:%s", pass, reason);

        if (mCallState != 2) {
            JCLog.error("JCAgent", "CheckResult.Not In Call.State:" + mCallState);
            return false;
        }

        startResultTimer();

        JCParam.SetVerifyResultParam param = new JCParam.SetVerifyResultParam();
        param.serialNumber = mSerialNumber;
        param.pass = pass;
        param.reason = reason;

        return MtcEngine.getInstance().callCenterVerifyResult(param).succ;
    }

    /**
     * 切换座席暂停状态，需已签入
     *
     * @param pause 是否暂停
     * @return 操作ID
     */
    @Override
    public int applyStatePause(boolean pause) {
        // Apply type 4 asks to pause and 5 to resume; the cookie is kept so that the apply-ok
        // notification with the same cookie can flip mPause. Returns -1 when not checked in; on an
        // immediate failure the cookie is returned after failure has been reported through
        // OnApply.
        JCLog.info("JCAgent", "ApplyStatePause.Pause:%b", pause);

        if (mOperatorState != 3) {
            JCLog.error("JCAgent", "ApplyStatePause.Not Checkined");
            return -1;
        }

        JCParam.ApplyParam param = new JCParam.ApplyParam();
        param.type = pause ? 4 : 5;

        JCResult ret = MtcEngine.getInstance().callCenterApply(param);
        if (ret.succ) {
            if (pause) {
                mBreakCookie = ret.cookie;
            } else {
                mResumeCookie = ret.cookie;
            }
        } else {
            JCLog.error("JCAgent", "ApplyStatePause.Call Function Failed");
            notifyApply(ret.cookie, false, true);
        }
        return ret.cookie;
    }

    @Override
    public boolean enableAudio(boolean enable) {
        JCLog.info("JCAgent", "EnableAudio.Enable:%b", enable);

        // Checks the media channel's own state, not mCallState, so this also guards the calls made
        // from resetAll and term.
        if (mMediaChannel.getState() != 2) {
            JCLog.error("JCAgent", "EnableAudio.Not In Call");
            return false;
        }

        return mMediaChannel.enableUploadAudioStream(enable);
    }

    @Override
    public boolean enableVideo(boolean enable) {
        JCLog.info("JCAgent", "EnableVideo.Enable:%b", enable);

        if (mMediaChannel.getState() != 2) {
            JCLog.error("JCAgent", "EnableVideo.Not In Call");
            return false;
        }

        return mMediaChannel.enableUploadVideoStream(enable);
    }

    /**
     * Forwarded with no call-state check; checkCustomProperty uses it to blank outgoing video
     * during hold or in a non-video call type.
     */
    @Override
    public boolean sendVideoEmptyPack(boolean empty) {
        JCLog.info("JCAgent", "sendVideoEmptyPack.Empty:%b", empty);

        return mMediaChannel.sendVideoEmptyPack(empty);
    }

    /**
     * Forwarded with no call-state check; checkCustomProperty uses it to blank outgoing audio
     * while the call is held.
     */
    @Override
    public boolean sendAudioEmptyPack(boolean empty) {
        JCLog.info("JCAgent", "sendAudioEmptyPack.Empty:%b", empty);

        return mMediaChannel.sendAudioEmptyPack(empty);
    }

    @Override
    public boolean setRatio(float ratio) {
        JCLog.info("JCAgent", "SetRatio.Ratio:%f", ratio);

        return mMediaChannel.setRatio(ratio);
    }

    @Override
    public boolean setScreenMode(JCMediaChannel.JCConfMergeModeParam mergeModeParam) {
        JCLog.info("JCAgent", "SetScreenMode.MergeModeParam:%s ", mergeModeParam.toString());

        return mMediaChannel.setScreenMode(mergeModeParam);
    }

    /**
     * 查找可用座席列表
     */
    @Override
    public int queryAvailableAgents(String groupId) {
        // The agent list arrives through the call-center notification type 18 as the staff ids of
        // the available agents; an immediate failure is reported with a null list.
        JCLog.info("JCAgent", "QueryAvailableAgents.GroupId:%s", groupId);

        JCParam.QueryAgentsParam param = new JCParam.QueryAgentsParam();
        param.groupId = groupId;

        JCResult r = MtcEngine.getInstance().callCenterQueryAvailableOps(param);
        if (r.succ) {
            JCLog.info("JCAgent", "QueryAvailableAgents.Succ.Cookie:" + r.cookie);
        } else {
            JCLog.error("JCAgent", "QueryAvailableAgents.Call Function Failed");
            notifyQueryAvailableAgentsListResult(r.cookie, false, null, true);
        }

        return r.cookie;
    }

    @Override
    public int transferCall(int type, String id) {
        // Transfers using the jsm id stored from the invite; the result arrives as notification 13
        // (ok) or 14 (fail) with the same cookie and is forwarded to onTransferResult.
        JCLog.info("JCAgent", "TransferCall.Type:%d.Id:%s", type, id);

        if (mCallState != 2) {
            JCLog.error("JCAgent", "TransferCall.Not In Call");
            return -1;
        }

        JCParam.TransferParam param = new JCParam.TransferParam();
        param.jsmId = mIncomingConfJsmId;
        param.toUserId = id;
        param.type = type;

        JCResult result = MtcEngine.getInstance().callCenterTransfer(param);
        if (result.succ) {
            JCLog.info("JCAgent", "TransferCall.Succ.Cookie:" + result.cookie);
        } else {
            JCLog.error("JCAgent", "TransferCall.Call Function Failed");
            notifyTransferResult(result.cookie, false, true);
        }

        return result.cookie;
    }

    @Override
    public int getCallState() {
        return mCallState;
    }

    /**
     * Returns the first participant whose role has bit 0x80 set, or null when there is none;
     * onParticipantLeft ends the call when a participant with this bit leaves.
     */
    @Override
    public JCMediaChannelParticipant getGuestParticipant() {
        for (JCMediaChannelParticipant p : mMediaChannel.getParticipants()) {
            if ((p.getRole() & 0x80) != 0) {
                return p;
            }
        }
        return null;
    }

    @Override
    public JCMediaChannelParticipant getSelfParticipant() {
        // Matches by user id against the logged-in client; null when the local user is not in the
        // participant list.
        for (JCMediaChannelParticipant p : mMediaChannel.getParticipants()) {
            if (p.getUserId().equals(mClient.getUserId())) {
                return p;
            }
        }
        return null;
    }

    @Override
    public String getStatistics() {
        // mMediaChannel is null only when the constructor returned early, and an empty string is
        // returned in that case.
        if (mMediaChannel != null) {
            return mMediaChannel.getStatistics();
        }

        return "";
    }

    @Override
    public int getOperatorState() {
        return mOperatorState;
    }

    @Override
    public boolean isPause() {
        return mPause;
    }

    @Override
    public int getTermState() {
        return mTermState;
    }

    /**
     * Takes effect on the next onLeave or onStop, where 0 selects the pause-after-call apply.
     */
    @Override
    public void setTermState(int state) {
        mTermState = state;
    }

    @Override
    public List<JCMediaChannelParticipant> getParticipants() {
        return mMediaChannel.getParticipants();
    }

    @Override
    public boolean enableScreenShare(boolean enable) {
        JCLog.info("JCAgent", "EnableScreenShare.Enable:%b", enable);
        // Gated on the agent's call state rather than on the channel state used by enableAudio and
        // enableVideo.
        if (mCallState != 2) {
            JCLog.error("JCAgent", "EnableScreenShare.Not In Call");
            return false;
        }
        return mMediaChannel.enableScreenShare(enable);
    }

    @Override
    public boolean inviteMember(String userId) {
        JCLog.info("JCAgent", "InviteMember.UserId:%s", userId);

        // Invites a staff member into the current call by serial number; the outcome arrives later
        // as call-center notification type 24 and goes to onInviteOpResult.
        if (this.mCallState == 2) {
            JCParam.InviteParam param = new JCParam.InviteParam();
            param.serialNumber = this.mSerialNumber;
            param.staffId = userId;

            return MtcEngine.getInstance().callCenterInvite(param).succ;
        } else {
            JCLog.error("JCAgent", "InviteMember.Not In Call");
            return false;
        }
    }

    @Override
    public int responseUrgent(String serilaNumber, String callerNumber, boolean agree) {
        // Answers an urgent request reported earlier through onUrgentRequestRecv; the server's
        // verdict arrives as notification type 15 with the same cookie, while an immediate send
        // failure is reported at once with result false.
        JCLog.info("JCAgent", "ResponseUrgent.SerialNumber:%s.CallerNumber:%s.Agree:%b", serilaNumber, callerNumber, agree);

        JCParam.ApplyUrgentParam param = new JCParam.ApplyUrgentParam();
        param.serialNumber = serilaNumber;
        param.callerNumber = callerNumber;
        param.agree = agree;
        JCResult result = MtcEngine.getInstance().callCenterApplyUrgent(param);
        if (result.succ) {
            JCLog.info("JCAgent", "ResponseUrgent.Succ.Cookie:%d", result.cookie);
        } else {
            JCLog.info("JCAgent", "ResponseUrgent.Faile");
            notifyUrgentResponseResult(false, result.cookie, true);
        }

        return result.cookie;
    }

    /**
     * 本地录像
     */
    @Override
    public boolean enableLocalRecord(boolean enable, JCMediaChannel.RecordLocalParams recordParam) {
        // Allowed only while mCallState is 2; otherwise returns false without touching the
        // channel.
        JCLog.info("JCAgent", "EnableLocalRecord.Enable:%b", enable);
        if (mCallState != 2) {
            JCLog.error("JCAgent", "EnableLocalRecord.Not In Call.State:%d", mCallState);
            return false;
        }
        return mMediaChannel.enableLocalRecord(enable, recordParam);
    }

    /**
     * 服务器录像
     */
    @Override
    public boolean enableRemoteRecord(boolean enable, JCMediaChannel.RecordRemoteParams recordParam) {
        // Allowed only while mCallState is 2; otherwise returns false without touching the
        // channel.
        JCLog.info("JCAgent", "EnableRemoteRecord.Enable:%b", enable);
        if (mCallState != 2) {
            JCLog.error("JCAgent", "EnableRemoteRecord.Not In Call.State:%d", mCallState);
            return false;
        }
        return mMediaChannel.enableRemoteRecord(enable, recordParam);
    }

    @Override
    public String getShareRenderId() {
        // Read straight from the channel, so it reflects the latest screen-share property change.
        return this.mMediaChannel.getScreenRenderId();
    }

    @Override
    public String getShareUserId() {
        return this.mMediaChannel.getScreenUserId();
    }

    @Override
    public int getRequestSize() {
        return mRequestSize;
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
    public String getExtraStr() {
        return mExtraStr;
    }

    /**
     * Sets the picture size used when requesting remote video,
     * the default is 2.
     *
     * @param size picture size.
     */
    @Override
    public void setRequestSize(int size) {
        // Affects later screen-share requests and participants who join after this call; video
        // already requested is not re-requested.
        mRequestSize = size;
    }

    /**
     * Returns the speaker level.
     *
     * @return The speaker level.
     */
    @Override
    public int getSpkLevel() {
        return MtcEngine.getInstance().confGetSpkLevel();
    }

    /**
     * Returns the microphone level.
     *
     * @return The microphone level.
     */
    @Override
    public int getMicLevel() {
        return MtcEngine.getInstance().confGetMicLevel();
    }

    @Override
    public int getCallerWaitTime() {
        return mCallerWaitTime;
    }


    @Override
    public boolean sendMessage(String type, String content) {
        // Sends with a null recipient, leaving the choice of recipients to the channel.
        return sendMessage(type, content, null);
    }

    @Override
    public boolean sendMessage(String type, String content, String toUserId) {
        JCLog.info("JCAgent", "SendMessage.Type:%s.Content:%s.ToUserId:%s", type, content, toUserId);

        // Messages, including the wrapped text and sign messages, can only be sent during an
        // established call.
        if (mCallState != 2) {
            JCLog.error("JCAgent", "SendMessage.Not In Call");
            return false;
        }

        return mMediaChannel.sendMessage(type, content, toUserId);
    }

    @Override
    public boolean insertStorageRecord(String url, int fileType, int fileSize, int expireTime) {
        JCLog.info("JCAgent", "InsertStorageRecord.URL:%s.FileType:%d.FileSize:%d.ExpireTime:%d", url, fileType, fileSize, expireTime);

        // Links the stored file to the current call's serial number, so it is refused outside a
        // call.
        if (mCallState != 2) {
            JCLog.error("JCAgent", "InsertStorageRecord.Not In Call.State:%d", mCallState);
            return false;
        }

        JCParam.InsertStorageRecordParam param = new JCParam.InsertStorageRecordParam();
        param.expireTime = expireTime;
        param.serialNumber = mSerialNumber;
        param.storagePath = url;
        param.fileType = fileType;
        param.fileSize = fileSize;

        return MtcEngine.getInstance().callCenterInsertStorageRecord(param).succ;
    }

    /**
     * Tears down per-call state so the next invite starts clean: stops outgoing media, clears
     * every stored invite field and both query cookies, then reports the end of the call. The
     * report fires only on the transition out of a non-zero call state, so a second reset (for
     * example from checkout after onLeave) sends no second call-end callback.
     */
    private void resetAll(int reason, String moreLog, boolean asnyc) {
        JCLog.info("JCAgent", "ResetAll.Reason:%d.Location:%s", reason, moreLog);

        // Both calls are no-ops unless the media channel is still in state 2, so they matter only
        // when the reset happens before the channel has been left.
        enableVideo(false);
        enableAudio(false);
        mMediaDevice.stopAudio();
        mIncomingConfNumber = -1;
        mIncomingConfUri = "";
        mIncomingConfJsmId = "";
        mCurAnswerQueryCookie = -1;
        mCurDeclineQueryCookie = -1;
        mSerialNumber = "";
        mExtraStr = "";
        mAnswer = false;
        mCallerWaitTime = -1;
        mCallType = 1;
        mHoldUserid = null;

        // The guest is looked up from the channel's current list, so the end-of-call callback may
        // carry null if the guest has already gone.
        if (mCallState != 0) {
            mCallState = 0;
            notifyCallStateChanged(2, getGuestParticipant(), reason, asnyc);
        }
    }

    // JCMediaChannelCallback
    @Override
    public void onMediaChannelStateChange(int state, int oldState, JCMediaChannel mediaChannel) {
    }

    @Override
    public void onMediaChannelPropertyChange(JCMediaChannel.PropChangeParam propChangeParam,
                                             JCMediaChannel mediaChannel) {
        // Requests the remote screen video only when a render id exists and the sharer is someone
        // other than the local user.
        if (propChangeParam.screenShare) {
            if (!TextUtils.isEmpty(mMediaChannel.getScreenRenderId())) {
                if (!TextUtils.equals(mMediaChannel.getScreenUserId(), mClient.getUserId())) {
                    mMediaChannel.requestScreenVideo(mMediaChannel.getScreenRenderId(), mRequestSize);
                }
            }
        }
        // Refreshes mCallType and mHoldUserid, posting their own callbacks, before the generic
        // property-change callback is posted.
        checkCustomProperty();
        notifyCallPropertyChange(propChangeParam, false);
    }

    @Override
    public void onJoin(boolean result, int reason, String channelId, JCMediaChannel mediaChannel) {
        JCLog.info("JCAgent", "OnJoin.Result:%b.Reason:%d.ChannelId:%s", result, reason, channelId);

        // A participant count of 0 or 1 means nobody else is in the channel, so the agent leaves
        // straight away and reports the end of the call with reason 100.
        if (this.mMediaChannel.getParticipants().size() <= 1) {
            JCLog.info("JCAgent", "OnJoin Count < 1");
            this.mMediaChannel.leave();
            resetAll(100, "JCAgentImpl.getParticipants().size()<=1", false);
        } else {
            JCLog.info("JCAgent", "OnJoin.Count > 1");
            if (result) {
                // Kept for ControlRecord, which refuses manual record control when the channel
                // records automatically.
                isAutoRecord = mediaChannel.isAutoRecord;
                mCallState = 2;
                checkCustomProperty();
                // Every other participant gets a video request at size 2, even one without video
                // (that case is only logged).
                for (JCMediaChannelParticipant participant : mMediaChannel.getParticipants()) {
                    if (!TextUtils.equals(participant.getUserId(), mClient.getUserId())) {
                        if (!participant.isVideo()) {
                            JCLog.info("JCAgent", "OnJoin.Participant No Video.UserId:%s", participant.getUserId());
                        }
                        this.mMediaChannel.requestVideo(participant, 2);
                    }
                }

                notifyCallStateChanged(1, this.getGuestParticipant(), 0, false);
            } else {
                // A failed join ends the call with the channel's reason mapped by
                // converTermReason.
                resetAll(this.converTermReason(reason), "JCAgentImpl.getParticipants().size()>1&&result false", false);
            }
        }

        // Runs in every branch: apply type 2 when the join result is true, 3 otherwise, including
        // when the channel was left because the agent was alone.
        JCParam.ApplyParam param = new JCParam.ApplyParam();
        param.type = result ? 2 : 3;
        MtcEngine.getInstance().callCenterApply(param);
    }

    @Override
    public void onLeave(int reason, String channelId, JCMediaChannel mediaChannel) {
        // Tells the server what the agent does after the call (type 4 when mTermState is 0, type 3
        // otherwise), then resets with the mapped reason. Example: with mTermState 0 the cookie
        // becomes mBreakCookie, so the later apply-ok sets mPause true and fires OnApply just as
        // applyStatePause(true) would.
        JCLog.info("JCAgent", "OnLeave.Reason:" + reason);

        JCParam.ApplyParam param = new JCParam.ApplyParam();
        switch (mTermState) {
            case 0:
                param.type = 4;
                break;

            default:
                param.type = 3;
                break;
        }

        JCResult ret = MtcEngine.getInstance().callCenterApply(param);
        if (ret.succ) {
            if (mTermState == 0) {
                mBreakCookie = ret.cookie;
            }
        }
        resetAll(converTermReason(reason), "JCAgentImpl.OnLeave", false);
    }

    @Override
    public void onStop(boolean result, int reason, JCMediaChannel mediaChannel) {
        // Does the same apply and reset as onLeave, but only when the stop succeeded; a failed
        // stop leaves the call state untouched.
        JCLog.info("JCAgent", "OnStop.Reason:" + reason);
        if (result) {

            JCParam.ApplyParam param = new JCParam.ApplyParam();
            switch (mTermState) {
                case 0:
                    param.type = 4;
                    break;

                default:
                    param.type = 3;
                    break;
            }

            JCResult ret = MtcEngine.getInstance().callCenterApply(param);
            if (ret.succ) {
                if (mTermState == 0) {
                    mBreakCookie = ret.cookie;
                }
            }

            this.resetAll(converTermReason(reason), "JCAgentImpl.OnStop", false);
        }
    }

    @Override
    public void onQuery(int operationId, boolean result, int reason,
                        JCMediaChannelQueryInfo queryInfo, JCMediaChannel mediaChannel) {
    }

    @Override
    public void onParticipantJoin(JCMediaChannelParticipant participant,
                                  JCMediaChannel mediaChannel) {
        // Only participants whose role has bit 0x40 set are handled; the local user is still
        // reported but gets no video request.
        if ((participant.getRole() & 0x40) != 0) {
            if (!TextUtils.equals(participant.getUserId(), this.mClient.getUserId())) { // in case of self
                if (!participant.isVideo()) {
                    JCLog.info("JCAgent", "OnParticipantJoin.Participant No Video UserId:%s", participant.getUserId());
                }
                this.mMediaChannel.requestVideo(participant, this.mRequestSize);
            }
            notifyNewMemberJoin(participant, false);
        }
    }

    @Override
    public void onParticipantLeft(JCMediaChannelParticipant participant, int reason,
                                  JCMediaChannel mediaChannel) {
        // The 0x80 bit is checked first, so a participant with both bits ends the call (leave,
        // then reset with reason 2) rather than being reported as a member leaving.
        if ((participant.getRole() & 0x80) != 0) {
            JCLog.info("JCAgent", "OnParticipantLeft.Agent Leaved :"+reason);
            this.mMediaChannel.leave();
            resetAll(2, "JCAgentImpl.onParticipantLeft", false);
        } else if ((participant.getRole() & 0x40) != 0) {
            notifyMemberLeave(participant, false);
        }
    }

    @Override
    public void onParticipantUpdate(JCMediaChannelParticipant participant,
                                    JCMediaChannelParticipant.ChangeParam changeParam, JCMediaChannel mediaChannel) {
        notifyMemberUpdate(participant, changeParam, false);
    }

    @Override
    public void onMessageReceive(String type, String content, String fromUserId,
                                 JCMediaChannel mediaChannel) {
        // Messages tagged with the two class types carry JSON whose Content field is forwarded;
        // optString yields an empty string when Content is missing, and malformed JSON is printed
        // and dropped without a callback. Any other type is passed through unchanged.
        if (type.equals(Zenrimex_Message)) {
            try {
                JSONObject object = new JSONObject(content);
                String ConText = object.optString("Content");
                notifyOnTextMessageRecv(ConText, fromUserId, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals(Zenrimex_Sign)) {
            try {
                JSONObject object = new JSONObject(content);
                String ConText = object.optString("Content");
                // The extracted content is only logged by notifyOnSignRequestRecv; the callback
                // itself receives no arguments.
                notifyOnSignRequestRecv(ConText, fromUserId, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            notifyMessageReceived(type, content, fromUserId, false);
        }
    }

    @Override
    public void onInviteSipUserResult(int operationId, boolean result, int reason,
                                      JCMediaChannel mediaChannel) {
    }

    @Override
    public void onGenerateRoomIdResult(boolean succ, int operationId, String roomId) {

    }

    @Override
    public void onDeliveryAbort(boolean isShutDown, String deliveryUri, String reason) {
        // Forwarded with the delivery URI in the helper's userId parameter.
        NotifyDeliveryAbort(isShutDown, deliveryUri, reason);
    }

    @Override
    public boolean requestVideo(JCMediaChannelParticipant participant, int pictureSize) {
        JCLog.info("JCAgent", "RequestVideo.Participant:%s.PictureSize:%d", participant.getUserId(), pictureSize);

        return this.mMediaChannel.requestVideo(participant, pictureSize);
    }

    /**
     * Maps a channel leave or stop reason to the reason reported with the end of the call, for
     * example 5 → 3, 4 → 2, 6 → 1 and 1 → 6; any other value, such as 0, becomes 100, the same
     * value used for local failures.
     */
    private int converTermReason(int reason) {
        switch (reason) {
            case 6:
                return 1;

            case 5:
                return 3;

            case 4:
                return 2;

            case 1:
                return 6;
            default:
                return 100;
        }
    }

    @Override
    public void onNotify(JCNotify notify) {
        // Dispatches on notify.type: 0 is a client notification, 3 a call-center notification and
        // 1 a conference notification; other types are ignored.
        if (notify.type == 0) {
            // Client notification types 2, 3 or 4 while the agent is not in state 0 force a local
            // checkout with reason 99, which resets the call, clears the operator state and stops
            // both timers.
            if (notify.cliNotify.type == 3
                    || notify.cliNotify.type == 4
                    || notify.cliNotify.type == 2) {
                if (mOperatorState != 0) {
                    notifyCheckOut(true, 99, false);
                }
            }
        } else if (notify.type == 3) {
            switch (notify.callCenterNotify.type) {
                case 3: // query wait count ok
                    int count = notify.callCenterNotify.queryWaitCountOk.count;
                    // Only changes are forwarded; for example, polls returning 4, 4, 5 produce
                    // callbacks for 4 and 5.
                    if (count != mWaitCount) {
                        notifyCallQueryWaitCount(count, false);
                        mWaitCount = count;
                    }
                    break;

                case 5:
                    JCLog.info("JCAgent", "JCCallCenterNotifyType.JCCallCenterNotifyTypeCheckInOk");

                    // Check-in is confirmed here, not in checkin(): state 3 enables the keep-alive
                    // and wait-count requests, which check for it on every tick, and the server's
                    // online, break and call-count figures are passed on.
                    mOperatorState = 3;
                    mPause = false;
                    startKeepAliveTimer();
                    startQueryWaitCount();
                    notifyCheckIn(true, mPause, notify.callCenterNotify.checkinOk.opOnlineTime,
                            notify.callCenterNotify.checkinOk.opBreakTime,
                            notify.callCenterNotify.checkinOk.opCallTimes, false);
                    break;

                case 6:
                    JCLog.info("JCAgent", "JCCallCenterNotifyType.JCCallCenterNotifyTypeCheckInFail");

                    mOperatorState = 0;
                    notifyCheckIn(false, false, -1, -1, -1, false);
                    break;

                case 7:
                    JCLog.info("JCAgent", "JCCallCenterNotifyType.JCCallCenterNotifyTypeCheckOutOk");
                    // notifyCheckOut with result true does all local teardown, including resetting
                    // mOperatorState to 0.
                    notifyCheckOut(true, 0, false);
                    break;

                case 8:
                    JCLog.info("JCAgent", "JCCallCenterNotifyType.JCCallCenterNotifyTypeCheckOutFail");

                    // Error 1 is handled as a completed checkout with reason 1; any other error
                    // moves a pending checkout (2) back to checked in (3) and reports failure.
                    if (notify.callCenterNotify.checkOutFail.error == 1) {
                        notifyCheckOut(true, 1, false);
                    } else {
                        if (mOperatorState == 2) {
                            mOperatorState = 3;
                        }
                        notifyCheckOut(false, 0, false);
                    }
                    break;

                case 9: // apply ok
                    // Only cookies from applyStatePause or from the pause-after-call in onLeave or
                    // onStop are matched; results of the applies sent on join or invite go
                    // unreported.
                    if (notify.cookie == mBreakCookie) {
                        JCLog.info("JCAgent", "Apply Break Ok Cookie:%d", notify.cookie);

                        mPause = true;
                        notifyApply(notify.cookie, true, false);
                    } else if (notify.cookie == mResumeCookie) {
                        JCLog.info("JCAgent", "Apply Resume Ok Cookie:%d", notify.cookie);

                        mPause = false;
                        notifyApply(notify.cookie, true, false);
                    }
                    break;

                case 10: // apply fail
                    if (notify.cookie == mBreakCookie) {
                        JCLog.info("JCAgent", "Apply Break Fail Cookie:%d", notify.cookie);

                        notifyApply(notify.cookie, false, false);
                    } else if (notify.cookie == mResumeCookie) {
                        JCLog.info("JCAgent", "Apply Resume Fail Cookie:%d", notify.cookie);

                        notifyApply(notify.cookie, false, false);
                    }
                    break;

                case 11: // keep alive ok
                    mKeepAliveFailCount = 0;
                    break;

                case 12:
                    mKeepAliveFailCount++;
                    // The limit is passed on the fourth failure in a row; at one keep-alive every
                    // 8 seconds that is about 32 seconds without an ok, after which a checked-in
                    // agent is checked out with reason 2.
                    if (mKeepAliveFailCount > 3) {
                        JCLog.error("JCAgent", "JCCallCenterNotifyType.JCCallCenterNotifyTypeKeepAliveFail _keepAliveFailCount > 3");

                        if (mOperatorState == 3) {
                            notifyCheckOut(true, 2, false);
                        }
                    }

                    break;

                case 13:
                    JCLog.info("JCAgent", "JCCallCenterNotifyTypeTransferOk Cookie:%d", notify.cookie);

                    notifyTransferResult(notify.cookie, true, false);
                    break;

                case 14:
                    JCLog.info("JCAgent", "JCCallCenterNotifyTypeTransferFaill Cookie:%d", notify.cookie);

                    notifyTransferResult(notify.cookie, false, false);
                    break;

                case 15:
                    JCLog.info("JCAgent", "JCCallCenterNotifyTypeUrgentApplyResult Cookie:%d", notify.cookie);

                    notifyUrgentResponseResult(notify.callCenterNotify.urgentApplyResult.succ,
                            notify.cookie, false);
                    break;

                case 17: // urgent request received
                    notifyUrgentRequestRecv(notify.callCenterNotify.urgentRequestRecive.serialNumber,
                            notify.callCenterNotify.urgentRequestRecive.caller, false);
                    break;

                case 18: // available agents query result

                    List<String> list = new ArrayList<>();
                    // Only each agent's staff id is passed to the callback.
                    for (JCNotify.CallCenter.JCCallCenterOPPartp partp : notify.callCenterNotify.queryAvaliableOpsResult.partps) {
                        list.add(partp.stuffId);
                    }

                    notifyQueryAvailableAgentsListResult(notify.cookie,
                            notify.callCenterNotify.queryAvaliableOpsResult.succ, list, false);
                    break;
                case 20: // all groups result

                    if (notify.callCenterNotify.getAllGroups.succ) {
                        JSONArray array = notify.callCenterNotify.getAllGroups.groups;
                        List<JCCallCenterItem.JCCallCenterGroupItem> groups = new ArrayList<>();
                        // A null group array gives an empty list; entries that fail to parse are
                        // printed and skipped, and the rest are still reported.
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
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
                    } else {
                        notifyCallCenterAllGroups(false, null, false);
                    }
                    break;
                case 21: // caller wait time received
                    // Kept so getCallerWaitTime can return it until resetAll sets it back to -1.
                    mCallerWaitTime = notify.callCenterNotify.callerWaitTimeReceived.time;
                    notifyCallerWaitTimeNotify(mCallerWaitTime);
                    break;
                case 24: // invite result
                    notifyInviteOpResult(notify.callCenterNotify.inviteOpResult.result, notify.callCenterNotify.inviteOpResult.error);
                    break;


                default:
                    break;
            }
        } else if (notify.type == 1) {
            if (notify.confNotify.type == 18) {
                JCLog.info("JCAgent", "JCConfNotifyType.InviteReceived");

                // A second invite during a call is dropped without any apply or response.
                if (mCallState != 0) {
                    JCLog.info("JCAgent", "JCConfNotifyType.InviteReceived Is In Call");
                    return;
                }

                // Apply type 0 is sent before the state changes to 1 and the invite details are
                // stored for answer, decline, transfer and cancel.
                JCParam.ApplyParam param = new JCParam.ApplyParam();
                param.type = 0;
                MtcEngine.getInstance().callCenterApply(param);

                mCallState = 1;
                mIncomingConfUri = notify.confNotify.inviteReceived.confUri;
                mIncomingConfNumber = notify.confNotify.inviteReceived.confNum;

                mSerialNumber = notify.confNotify.inviteReceived.serialNumber;
                mIncomingConfJsmId = notify.confNotify.inviteReceived.jsmId;
                mExtraStr = notify.confNotify.inviteReceived.extraStr;

                JCNotify.Conf.Partp partp = notify.confNotify.inviteReceived.inviter;
                mIncomingUserUri = partp.uri;

                // The inviter is reported through a participant object built here, since the
                // inviter is not yet in the channel.
                JCMediaChannelParticipant participant = new JCMediaChannelParticipant();
                participant.setDisplayName(partp.displayName);
                participant.setUserId(partp.userId);
                participant.setRole(partp.role);
                notifyCallStateChanged(0, participant, 0, false);
            } else if (notify.confNotify.type == 19) {
                JCLog.info("JCAgent", "JCConfNotifyType.InviteCancel");

                // A cancel is acted on only when its jsm id matches the stored invite; the
                // response carries mAnswer, and if joinEx has already started the call is kept,
                // otherwise it is reset with reason 4 and apply type 1 is sent, as for a decline.
                if (TextUtils.equals(mIncomingConfJsmId, notify.confNotify.inviteCancelReceived.jsmId)) {
                    MtcCc.Mtc_CcResponseCancelInvite(0L, notify.confNotify.inviteCancelReceived.jsmId, mAnswer, null);
                    if (mAnswer) {
                        JCLog.info("JCAgent", "JCConfNotifyType.InviteCancel Answer:True");
                    } else {
                        JCLog.info("JCAgent", "JCConfNotifyType.InviteCancel Answer:False");
                        resetAll(4, "JCAgentImpl.notify.CONF_INVITE_CANCEL", false);

                        JCParam.ApplyParam param = new JCParam.ApplyParam();
                        param.type = 1;
                        MtcEngine.getInstance().callCenterApply(param);
                    }
                } else {
                    JCLog.error("JCAgent", "JCConfNotifyType.InviteCancel _incomingJsmId Not Equle");
                }
            } else if (notify.confNotify.type == 4) {
                JCLog.info("JCAgent", "JCConfNotifyType.QueryOk");

                // A query result matching neither cookie is ignored. The answer cookie joins the
                // conference (joinEx with 64) and a join that fails to start resets with 100; the
                // decline cookie sends the decline to the inviter, applies type 1 and resets with
                // reason 1.
                if (notify.cookie == mCurAnswerQueryCookie) {
                    JCLog.info("JCAgent", "JoinEx");

                    if (this.mMediaChannel.joinEx(notify.confNotify.queryOk.confUri, 64)) {
                        mAnswer = true;
                    } else {
                        JCLog.info("JCAgent", "JoinEx.Call Function Failed");
                        resetAll(100, "JCAgentImpl.notify.CONF_QUERY_OK", false);
                    }
                } else if (notify.cookie == mCurDeclineQueryCookie) {
                    JCLog.info("JCAgent", "Decline");

                    JCParam.ConfDecline param = new JCParam.ConfDecline();
                    param.confUri = notify.confNotify.queryOk.confUri;
                    param.userUri = mIncomingUserUri;
                    param.reason = "Decline";
                    MtcEngine.getInstance().confDecline(param);

                    JCParam.ApplyParam apply = new JCParam.ApplyParam();
                    apply.type = 1;
                    MtcEngine.getInstance().callCenterApply(apply);

                    resetAll(1, "Decline", false);
                }
            } else if (notify.confNotify.type == 5) {
                // Only a failed answer query resets the call; a failed decline query leaves the
                // invite in call state 1.
                if (notify.cookie == mCurAnswerQueryCookie) {
                    JCLog.error("JCAgent", "Answer Query Failed");
                    resetAll(100, "JCAgentImpl.notify.CONF_QUERY_FAIL", false);
                }
            } else if (notify.confNotify.type == 10) {
                // A conference error event ends any current call with reason 100.
                resetAll(100, "JCAgentImpl.notify.CONF_ERROR_EVENT", false);
            }

        }
    }

    /**
     * Applies the shared CallType and HoldUserId properties to local media. Example: CallType
     * changes from "1" to "2" while not held, so mCallType becomes 2, outgoing video is blanked
     * with sendVideoEmptyPack(true) and onCallTypeTurnedNotify(2) fires; going back to "1" sends
     * sendVideoEmptyPack(false). While held, a call-type change leaves the video blanking as it
     * is.
     */
    private void checkCustomProperty() {
        // check call type
        String calltype = mMediaChannel.getCustomProperty("CallType");
        if (!TextUtils.isEmpty(calltype)) {
            if (this.mCallType != Integer.valueOf(calltype)) {
                boolean isVideo = Integer.valueOf(calltype) == 1 ? true : false;
                mCallType = Integer.valueOf(calltype);
                if (mHoldUserid == null) {
                    sendVideoEmptyPack(!isVideo);
                }
                notifyOnCallTypeTurnedChange(mCallType, false);
            }
        }
        // check hold user id
        String userid = mMediaChannel.getCustomProperty("HoldUserId");
        // When both are null there is no hold change to apply; an empty property still differs
        // from null and is treated as not held.
        if (mHoldUserid == null && userid == null) {
            return;
        }

        if (!TextUtils.equals(userid, mHoldUserid)) {
            mHoldUserid = userid;
            boolean isHold = !TextUtils.isEmpty(mHoldUserid);
            JCLog.info("JCAgent", "SetHoldState." + "result" + true);
            // In call type 1 both video and audio are blanked during hold; in other types video is
            // already blanked by the call type, so only audio is toggled.
            if (mCallType == 1) {
                sendVideoEmptyPack(isHold);
                sendAudioEmptyPack(isHold);
            } else {
                sendAudioEmptyPack(isHold);
            }
            // Only the participant that placed the hold reports it to the server with the invite's
            // jsm id; everyone else just blanks media and notifies.
            if (TextUtils.equals(mHoldUserid, mClient.getUserId())) {
                JCParam.callCenterHoldParam param = new JCParam.callCenterHoldParam();
                param.incomingJsmId = mIncomingConfJsmId;
                param.state = isHold;
                MtcEngine.getInstance().callCenterSetHold(param);
            }
            notifyOnHeldChange(isHold, false);

        }

    }


    /**
     * Each notify helper captures its arguments as finals and posts a runnable to the client
     * thread, passing its async flag through to post, so the callbacks never run on the engine or
     * media thread that raised the event.
     */
    private void notifyCallCenterAllGroups(final boolean result,
                                           final List<JCCallCenterItem.JCCallCenterGroupItem> groups,
                                           boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info("JCAgent", "NotifyGetAllGroups.Result:%b ", result);

                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onGetAllGroups(result, groups);
                }
            }
        }, async);
    }

    /**
     * Always posts with async false; the delivery URI arrives in the userId parameter.
     */
    private void NotifyDeliveryAbort(final boolean isShutDown, final String userId, final String reason) {
        JCLog.info("JCAgent", "NotifyDeliveryAbort.isShutDown:%b.userId:%s.RoomId:%s", isShutDown, userId, reason);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onDeliveryAbortNotify(isShutDown, userId, reason);
                }
            }
        }, false);

    }

    private void notifyQueryAvailableAgentsListResult(final int operationId, final boolean result,
                                                      final List<String> userIds, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info("JCAgent", "NotifyQueryAvailableAgentsListResult.Result:%b.Cookie:%d", result, operationId);

                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).OnQueryAvailableAgentsListResult(operationId, result, userIds);
                }
            }
        }, async);
    }

    private void notifyUrgentResponseResult(final boolean result, final int cookie, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info("JCAgent", "NotifyUrgentResponseResult.Result:%b.Cookie:%d", result, cookie);

                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onUrgentResponseResult(result, cookie);
                }
            }
        }, async);
    }

    private void notifyUrgentRequestRecv(final String serialNumber, final String caller, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info("JCAgent", "NotifyUrgentRequestRecv.SerialNumber:%s.CallerNumber:%s", serialNumber, caller);

                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onUrgentRequestRecv(serialNumber, caller);
                }
            }
        }, async);
    }

    private void notifyCallPropertyChange(final JCMediaChannel.PropChangeParam propChangeParam, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info("JCAgent", "NotifyCallPropertyChange");
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onCallPropertyChange(propChangeParam);
                }
            }
        }, async);
    }

    private void notifyOnHeldChange(final boolean isHold, boolean async) {
        JCLog.info("JCAgent", "notifyOnHeldChange");
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info("JCAgent", "onHeldNotify");
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onHeldNotify(isHold);
                }
            }
        }, async);
    }

    private void notifyOnCallTypeTurnedChange(final int calltype, boolean async) {
        JCLog.info("JCAgent", "notifyOnCallTypeTurnedChange");
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info("JCAgent", "onCallTypeTurnedNotify");
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onCallTypeTurnedNotify(calltype);
                }
            }
        }, async);
    }

    private void notifyTransferResult(final int operationId, final boolean result, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info("JCAgent", "NotifyTransferResult.OperationId:%d.Result:%b", operationId, result);
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onTransferResult(operationId, result);
                }
            }
        }, async);
    }

    private void notifyApply(final int operationId, final boolean result, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info("JCAgent", "NotifyApply.OperationId:%d.Result:%b", operationId, result);
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).OnApply(operationId, result);
                }
            }
        }, async);
    }

    /**
     * Posts two runnables: the one-argument onCheckin and then the full onCheckin with the
     * server's figures and a trailing 0.
     */
    private void notifyCheckIn(final boolean result, final boolean pause, final long onlineTime,
                               final long breakTime, final long callTimes, boolean async) {
        JCLog.info("JCAgent", "NotifyCheckin.Result:%b.Pause:%b.OnlineTime:%d.BreakTime:%d.CallTimes:%d",
                result, pause, onlineTime, breakTime, callTimes);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onCheckin(result);
                }
            }
        }, async);


        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onCheckin(result, pause, onlineTime, breakTime, callTimes, 0);
                }
            }
        }, async);
    }

    private void notifyCallQueryWaitCount(final int count, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onCallQueueCount(count);
                }
            }
        }, async);
    }

    private void notifyCheckOut(final boolean result, final int reason, boolean async) {
        JCLog.info("JCAgent", "NotifyCheckout.Result:%b.Reason:%d", result, reason);

        // With result true the local teardown runs at once, before the callback is posted:
        // resetAll (which may post a call-end callback first), operator state 0, pause cleared and
        // both polling loops stopped. With result false only the callback is posted.
        if (result) {
            resetAll(100, "JCAgentImpl.notifyCheckOut", false);

            mOperatorState = 0;
            mPause = false;

            stopKeepAliveTimer();
            stopQueryWaitCount();
        }

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onCheckout(result, reason);
                }
            }
        }, async);
    }

    private void notifyCallStateChanged(final int type, final JCMediaChannelParticipant participant, final int reason, boolean async) {
        JCLog.info("JCAgent", "NotifyCallStateChanged.Type:%d.Part:%s.Reason:%d", type,
                (participant != null ? participant.getUserId() : ""), reason);
        // Type 2 is the end of the call raised by resetAll; removing the result timer stops a
        // pending checkResult from calling term() on a later call. Type 0 comes from an invite and
        // type 1 from a join.
        if (type == 2) {
            stopResultTimer();
        }

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onCallStateChanged(type, participant, reason);
                }
            }
        }, async);
    }

    private void notifyNewMemberJoin(final JCMediaChannelParticipant part, boolean async) {

        JCLog.info("JCAgent", "NotifyNewMemberJoin.UserId:%s", part.getUserId());

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onNewMemberJoin(part);
                }
            }
        }, async);
    }

    private void notifyMemberLeave(final JCMediaChannelParticipant part, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {

                JCLog.info("JCAgent", "NotifyMemberLeave.UserId:%s", part.getUserId());
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onMemberLeave(part);
                }
            }
        }, async);
    }

    private void notifyMemberUpdate(final JCMediaChannelParticipant part,
                                    final JCMediaChannelParticipant.ChangeParam changeParam,
                                    boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onMemberUpdate(part, changeParam);
                }
            }
        }, async);
    }

    private void notifyMessageReceived(final String type, final String content,
                                       final String fromUserId, boolean async) {
        JCLog.info("JCAgent", "NotifyMessageReceived.Type:%s.Content:%s.UserId:%s", type, content, fromUserId);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onMessageReceive(type, content, fromUserId);
                }
            }
        }, async);
    }

    private void notifyOnTextMessageRecv(final String content, final String fromUserId, boolean async) {
        JCLog.info("JCAgent", "notifyOnTextMessageRecv.Content:%s.UserId:%s", content, fromUserId);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onTextMessageRecvNotify(content, fromUserId);
                }
            }
        }, async);
    }

    private void notifyOnSignRequestRecv(final String content, final String fromUserId, boolean async) {
        JCLog.info("JCAgent", "notifyOnSignRequestRecv.Content:%s.UserId:%s", content, fromUserId);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    // The sign request's content is logged above but not passed to the callback.
                    mCallbacks.get(i).onSignRequestRecvNotify();
                }
            }
        }, async);
    }

    private void notifyCallerWaitTimeNotify(final int time) {
        JCLog.info("JCAgent", "NotifyCallerWaitTimeNotify.Time:%d", time);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onCallerWaitTimeNotify(time);
                }
            }
        }, false);
    }

    public void notifyInviteOpResult(final boolean res, final String error) {
        JCLog.info("JCAgent", "notifyInviteOpResult.res:%b ", res);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onInviteOpResult(res, error);
                }
            }
        }, false);
    }

    @Override
    protected void addCallback(JCAgentCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCAgentCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public boolean setHoldState(boolean hold) {
        JCLog.info("JCAgent", "setHoldState:%b", hold);
        if (mCallState != 2) {
            JCLog.error("JCAgent", "SetHoldState.Not In Call.State:" + mCallState);
            return false;
        }

        // Only writes the shared HoldUserId property (own id to hold, null to release); the local
        // blanking, the server hold report and onHeldNotify happen in checkCustomProperty. The
        // return value is only the result of writing the property.
        boolean res = mMediaChannel.setCustomProperty("HoldUserId", hold ? mClient.getUserId() : null);
        return res;
    }

    @Override
    public boolean getHoldState() {
        // Reads the cached mHoldUserid, so it reflects the last property change seen rather than
        // asking the channel.
        if (mCallState != 2) {
            JCLog.error("JCAgent", "getHoldState.Not In Call.State:" + mCallState);
            return false;
        }
        JCLog.info("JCAgent", "getHoldState.mHoldUserid", mHoldUserid);
        return mHoldUserid != null;
    }


    @Override
    public void turnCallType(int calltype) {
        JCLog.info("JCAgent", "turnCallType:%b", calltype);

        // Writes CallType as a decimal string (for example 2 becomes "2"); each participant,
        // including this one, applies it in checkCustomProperty.
        if (mCallState != 2) {
            JCLog.error("JCAgent", "SetHoldState.Not In Call.State:" + mCallState);
            return;
        }
        mMediaChannel.setCustomProperty("CallType", String.valueOf(calltype));
    }

    @Override
    public int getCallType() {
        return mCallType;
    }

    @Override
    public void sendTextMessage(String content, String userId) {
        JCLog.info("JCAgent", "sendTextMessage:%s", content);
        // Wraps the text as {"Type":"Text","Content":...}; the receiver's onMessageReceive reads
        // Content back. Sending still needs call state 2, and its result is discarded.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Type", "Text");
            jsonObject.put("Content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendMessage(Zenrimex_Message, jsonObject.toString(), userId);
    }

    @Override
    public void requestSign() {
        JCLog.info("JCAgent", "requestSign");
        // Only a Type field is sent; the receiving side raises onSignRequestRecvNotify without
        // content.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Type", "Sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Nothing is sent when no guest participant is present.
        JCMediaChannelParticipant guest = getGuestParticipant();
        if (guest == null) {
            JCLog.error("JCAgent", "requestSign.No Guest");
            return;
        }
        sendMessage(Zenrimex_Sign, jsonObject.toString(), guest.getUserId());
    }

    /**
     * 录像
     */
    @Override
    public boolean ControlRecord(int action, String watermarkText) {
        // Manual record control needs call state 2 and is refused when the channel reported
        // automatic recording at join.
        JCLog.info("JCAgent", "ControlRecord.Action:%s.WatermarkText:%s", action, watermarkText);

        if (mCallState != 2) {
            JCLog.error("JCAgent", "ControlRecord.Not In Call");
            return false;
        }

        if (isAutoRecord) {
            JCLog.error("JCAgent", "ControlRecord.IsAutoRecord");
            return false;
        }
        JCParam.callCenterControlRecordParam param = new JCParam.callCenterControlRecordParam();
        param.action = action;
        param.serialNumber = mSerialNumber;
        param.watermarkText = watermarkText;
        JCResult result = MtcEngine.getInstance().callCenterControlRecord(param);
        return result.succ;
    }

    // timers
    void startQueryWaitCount() {
        // The count is reset first so the first result after a restart is always forwarded. Timer
        // and task are created only when none exist, and the task runs at once and then every 5
        // seconds on the Timer's own background thread; it sends a request only in operator state
        // 3, and results come back through onNotify case 3.
        mWaitCount = -1;
        if (mQueryTimer == null) {
            mQueryTimer = new Timer();

            mQueryTimerTask = new TimerTask() {

                @Override
                public void run() {
                    if (mOperatorState == 3) {
                        MtcEngine.getInstance().callCenterQueryWaitCount();
                    }
                }
            };
        }

        mQueryTimer.schedule(mQueryTimerTask, 0, 5 * 1000);
    }

    void stopQueryWaitCount() {
        // Cancelling the Timer ends its thread, and both references are cleared so the next start
        // builds a new Timer and task.
        if (mQueryTimer != null) {
            mQueryTimer.cancel();
            mQueryTimer = null;
            mQueryTimerTask = null;
        }
    }

    Timer mQueryTimer;
    TimerTask mQueryTimerTask;

    /**
     * A single instance, so stopResultTimer can remove exactly the runnable that startResultTimer
     * posted.
     */
    private Runnable mResultTimer = new Runnable() {
        @Override
        public void run() {
            term();
        }
    };

    private void startResultTimer() {
        JCClientThreadImpl.getInstance().postDelayed(mResultTimer, 5 * 1000);
    }

    private void stopResultTimer() {
        JCClientThreadImpl.getInstance().removeRunnable(mResultTimer);
    }

    /**
     * Runs on the client thread every 8 seconds once started. It sends a keep-alive only in
     * operator state 3, with the stored group id and the user's URI; the state field follows
     * mCallState (0 → 1, 1 → 3, 2 → 4), and pause overrides it with 5, so a paused agent in a call
     * sends 5.
     */
    private Runnable mKeepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mOperatorState == 3) {
                    JCParam.KeepAliveParam keepAliveParam = new JCParam.KeepAliveParam();
                    keepAliveParam.iRole = 8;
                    keepAliveParam.pcGroupId = mGroupId;
                    keepAliveParam.pcStaffId = MtcEngine.getInstance().userIdToUserUri(mClient.getUserId());
                    switch (mCallState) {
                        case 0:
                            keepAliveParam.iState = 1;
                            break;
                        case 1:
                            keepAliveParam.iState = 3;
                            break;
                        case 2:
                            keepAliveParam.iState = 4;
                            break;
                        default:
                            break;
                    }

                    if (mPause) {
                        keepAliveParam.iState = 5;
                    }

                    try {
                        MtcEngine.getInstance().callCenterKeepAlive(keepAliveParam);
                    } catch (Exception ex) {
                        JCLog.error("JCAgent", "KeepAliveTimerCall.Error1:" + ex.getMessage());
                    }

                } else {
                    JCLog.info("JCAgent", "KeepAliveTimerCall.OperatorState:" + mOperatorState);
                }
            } catch (Exception exc) {
                JCLog.error("JCAgent", "KeepAliveTimerCall.Error2:" + exc.getMessage());
            }

            // The repost sits outside both try blocks, so the loop keeps running through send
            // errors and while not checked in; only stopKeepAliveTimer ends it.
            JCClientThreadImpl.getInstance().postDelayed(mKeepAliveRunnable, 8 * 1000);
        }
    };

    private void startKeepAliveTimer() {
        // The first keep-alive goes out 8 seconds after check-in ok, not at once.
        JCClientThreadImpl.getInstance().postDelayed(mKeepAliveRunnable, 8 * 1000);
    }

    private void stopKeepAliveTimer() {
        JCClientThreadImpl.getInstance().removeRunnable(mKeepAliveRunnable);
    }
}
