/*
 * Declares the call-center agent API used by the host app. It defines integer code sets, each
 * limited by a source-only IntDef annotation that tooling checks on annotated parameters and
 * returns. It holds one process-wide instance in a static field and declares abstract operations
 * for queue check-in, call handling, media, transfer, recording and messaging. create() builds the
 * concrete implementation only when no instance exists, and passes it the callback. destroy()
 * clears the field at once and posts the old instance's teardown to the client thread, so a later
 * create() can start fresh.
 */
package com.zenrimex.cloud;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class JCAgent {
    /**
     * Log tag that create() uses when it refuses to build a second instance.
     */
    static final String TAG = "JCAgent";

    /**
     * Values that getOperatorState() returns; the OperatorState annotation ties the method to this
     * set.
     */
    public static final int OPERATOR_IDLE = 0;
    public static final int OPERATOR_CHECKING_IN = 1;
    public static final int OPERATOR_CHECKING_OUT = 2;
    public static final int OPERATOR_CHECKED_IN = 3;

    @IntDef(flag = true, value = {
            OPERATOR_IDLE,
            OPERATOR_CHECKING_IN,
            OPERATOR_CHECKING_OUT,
            OPERATOR_CHECKED_IN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperatorState {
    }

    /**
     * Reasons 0 to 2 are normal outcomes and 97 to 100 form a separate error band, with the same
     * numbers as the matching TERM_REASON and JCClient REASON codes. The callback's onCheckout
     * takes its reason as a plain int.
     */
    public static final int AGENT_CHENCK_OUT_REASON_NONE = 0;
    public static final int AGENT_CHENCK_OUT_REASON_LAST_ONLINE_OPERATOR = 1;
    public static final int AGENT_CHENCK_OUT_REASON_OFFLINE = 2;
    public static final int AGENT_CHENCK_OUT_REASON_INVALID_PARAM = 97;
    public static final int AGENT_CHENCK_OUT_REASON_CALL_FUNCATION_ERROR = 98;
    public static final int AGENT_CHENCK_OUT_REASON_NOT_LOGINED = 99;
    public static final int AGENT_CHENCK_OUT_REASON_OTHER = 100;

    /**
     * Without flag, tooling accepts only these exact values and not OR-ed combinations.
     */
    @IntDef({
            AGENT_CHENCK_OUT_REASON_NONE,
            AGENT_CHENCK_OUT_REASON_LAST_ONLINE_OPERATOR,
            AGENT_CHENCK_OUT_REASON_OFFLINE,
            AGENT_CHENCK_OUT_REASON_INVALID_PARAM,
            AGENT_CHENCK_OUT_REASON_CALL_FUNCATION_ERROR,
            AGENT_CHENCK_OUT_REASON_NOT_LOGINED,
            AGENT_CHENCK_OUT_REASON_OTHER
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CheckoutReason {
    }

    /**
     * Passed as the first argument of onCallStateChanged, next to the resulting CallState.
     */
    public static final int CHANGE_TYPE_INCOMING = 0;
    public static final int CHANGE_TYPE_TALKING = 1;
    public static final int CHANGE_TYPE_TERMED = 2;

    @IntDef({
            CHANGE_TYPE_INCOMING,
            CHANGE_TYPE_TALKING,
            CHANGE_TYPE_TERMED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallStateChangeType {
    }

    /**
     * Returned by getCallState() and passed as the last argument of onCallStateChanged.
     */
    public static final int CALL_STATE_IDLE = 0;
    public static final int CALL_STATE_INCOMING = 1;
    public static final int CALL_STATE_TALKING = 2;

    @IntDef({
            CALL_STATE_IDLE,
            CALL_STATE_INCOMING,
            CALL_STATE_TALKING
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallState {
    }

    /**
     * Codes 97 to 100 match the checkout reasons with the same suffix, so both sets can be read
     * with one error mapping.
     */
    public static final int TERM_REASON_NONE = 0;
    public static final int TERM_REASON_QUIT = 1;
    public static final int TERM_REASON_OVER = 2;
    public static final int TERM_REASON_OFFLINE = 3;
    public static final int TERM_REASON_INCOMING_CANCEL = 4;
    public static final int TERM_REASON_INCOMING_TIMEOUT = 5;
    public static final int TERM_REASON_TIME_OUT = 6;
    public static final int TERM_REASON_INVALID_PARAM = 97;
    public static final int TERM_REASON_CALL_FUNCATION_ERROR = 98;
    public static final int TERM_REASON_NOT_LOGINED = 99;
    public static final int TERM_REASON_OTHER = 100;

    @IntDef(flag = true, value = {
            TERM_REASON_NONE,
            TERM_REASON_QUIT,
            TERM_REASON_OVER,
            TERM_REASON_OFFLINE,
            TERM_REASON_INCOMING_CANCEL,
            TERM_REASON_INCOMING_TIMEOUT,
            TERM_REASON_TIME_OUT,
            TERM_REASON_INVALID_PARAM,
            TERM_REASON_CALL_FUNCATION_ERROR,
            TERM_REASON_NOT_LOGINED,
            TERM_REASON_OTHER
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallTermReason {
    }

    /**
     * First argument of transferCall(); param carries the target that goes with the chosen type.
     */
    public static final int TRANSFER_GROUP = 0;
    public static final int TRANSFER_STUFF = 1;

    @IntDef({
            TRANSFER_GROUP,
            TRANSFER_STUFF
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TransferType {
    }

    public static final int ROLE_UNKNOWN = -1;// 未知角色
    public static final int ROLE_JUNIOR = 0;// 初级客服
    public static final int ROLE_SENIOR = 1;// 高级客服
    public static final int ROLE_EXPERT = 2;// 专家客服
    public static final int ROLE_MONITOR = 3;// 监控者
    public static final int ROLE_ADMINISTRATOR = 4;// 管理员
    public static final int ROLE_MANAGER = 5;// 经理
    public static final int ROLE_VIP = 6;// VIP
    public static final int ROLE_SPECIFIC = 7;// 专门
    public static final int ROLE_GENERAL = 8;// 综合
    /**
     * Equals 9, one past ROLE_GENERAL (8). RoleType also lists it and ROLE_UNKNOWN (-1), so the
     * annotation accepts 11 values.
     */
    public static final int ROLE_MAX = ROLE_GENERAL + 1;// 最大角色

    @IntDef({
            ROLE_UNKNOWN,
            ROLE_JUNIOR, ROLE_SENIOR,
            ROLE_EXPERT, ROLE_MONITOR,
            ROLE_ADMINISTRATOR, ROLE_MANAGER,
            ROLE_VIP, ROLE_SPECIFIC, ROLE_GENERAL,
            ROLE_MAX
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface RoleType {
    }

    /**
     * 0x40 (64) and 0x80 (128) are separate bits, so with flag = true they may be combined: 0x40 |
     * 0x80 gives 0xC0 for a participant holding both roles.
     */
    public static final int AGENT_PART_ROLE_AGENT = 0x40;
    public static final int AGENT_PART_ROLE_GUEST = 0x80;
    @IntDef(flag = true, value = {
            AGENT_PART_ROLE_AGENT,
            AGENT_PART_ROLE_GUEST
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface AgentPartRole {
    }

    /**
     * Kinds of file for insertStorageRecord(); Max equals 5, the count of the five real kinds
     * before it.
     */
    public static final int JCAgentStorageFileTypeVideo = 0;
    public static final int JCAgentStorageFileTypeAudio = 1;
    public static final int JCAgentStorageFileTypePicture = 2;
    public static final int JCAgentStorageFileTypeDocument = 3;
    public static final int JCAgentStorageFileTypeOther = 4;
    public static final int JCAgentStorageFileTypeMax = 5;

    @IntDef(flag = true, value = {
            JCAgentStorageFileTypeVideo,
            JCAgentStorageFileTypeAudio,
            JCAgentStorageFileTypePicture,
            JCAgentStorageFileTypeDocument,
            JCAgentStorageFileTypeOther,
            JCAgentStorageFileTypeMax
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCAgentStorageFileType {
    }

    /**
     * The JCAgentTermState annotation names these values, but getTermState() and setTermState()
     * declare plain ints, so tooling does not check them.
     */
    public static final int TERM_STATE_BUSY = 0;
    public static final int TERM_STATE_FREE = 1;

    @IntDef(flag = true, value = {
            TERM_STATE_BUSY,
            TERM_STATE_FREE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCAgentTermState {
    }

    /**
     * turnCallType(), getCallType() and onCallTypeTurnedNotify use plain ints, so these values are
     * not enforced there.
     */
    public static final int CALL_TYPE_VIDEO = 1;
    public static final int CALL_TYPE_AUDIO = 0;

    @IntDef(flag = true, value = {
            CALL_TYPE_VIDEO,
            CALL_TYPE_AUDIO
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCAgentCallType {
    }

    /**
     * Action codes named by JCAgentReocrdAction; ControlRecord() takes its action as a plain int.
     */
    public static final int Reocrd_Action_Start = 0;
    public static final int Reocrd_Action_Stop = 1;

    @IntDef(flag = true, value = {
            Reocrd_Action_Start,
            Reocrd_Action_Stop
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCAgentReocrdAction {
    }


    /**
     * Public and mutable and starts true; the three-argument checkin() takes its own record flag
     * as a separate argument.
     */
    public boolean isAutoRecord = true;

    /**
     * Set only by create() and cleared only by destroy().
     */
    private static JCAgent sAgent;

    /**
     * When an instance already exists, this logs an error and returns it unchanged, so the client,
     * device and callback given to a second call are ignored until destroy() runs.
     */
    public static JCAgent create(JCClient client, JCMediaDevice mediaDevice, JCAgentCallback callback) {
        if (sAgent != null) {
            JCLog.error(TAG, "sAgent has exist");
        } else {
            sAgent = new JCAgentImpl(client, mediaDevice, callback);
        }

        return sAgent;
    }

    /**
     * Teardown is posted to the client thread, but sAgent is cleared when this returns; a
     * create() before the posted task runs makes a new instance, and only the old one is destroyed.
     */
    public static void destroy() {
        // The local copy keeps the old instance reachable for the posted task after the field is
        // cleared.
        final JCAgent agent = sAgent;
        sAgent = null;
        if (agent != null) {
            // The agent's channel is cleared at once too, so a new agent gets a new channel.
            JCMediaChannel.destroy();
        }
        // The task is posted even when no agent existed; it then does nothing.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (agent != null) {
                    agent.destroyObj();
                }
            }
        });
    }

    /**
     * Called only from the task that destroy() posts, so it runs on the client thread after the
     * static field is already null.
     */
    protected abstract void destroyObj();

    public abstract boolean queryAllGroups();

    /**
     * The widest check-in form; the two overloads below leave out the record flag, and the last
     * one also leaves out the queue.
     */
    public abstract boolean checkin(String queueName, @RoleType int role, boolean isAutoRecord);

    public abstract boolean checkin(final String queue, @RoleType final int role);

    public abstract boolean checkin(@RoleType final int role);

    public abstract boolean checkout();

    public abstract boolean answer();

    public abstract boolean term();

    public abstract boolean checkResult(boolean checkResult, String queueName);

    public abstract boolean requestVideo(JCMediaChannelParticipant participant, int effectiveTime);

    /**
     * Returns an int, unlike most operations here; the callback's OnApply also reports an int
     * result with the pause flag.
     */
    public abstract int applyStatePause(boolean pause);

    public abstract boolean enableAudio(boolean enable);

    public abstract boolean enableVideo(boolean enable);


    public abstract boolean sendVideoEmptyPack(boolean enable);

    public abstract boolean sendAudioEmptyPack(boolean enable);

    /**
     * Takes a TransferType; onTransferResult later reports the type together with the outcome.
     */
    public abstract int transferCall(@TransferType int type, String param);

    /**
     * Must return one of the CallState codes.
     */
    @CallState
    public abstract int getCallState();

    public abstract JCMediaChannelParticipant getGuestParticipant();

    public abstract JCMediaChannelParticipant getSelfParticipant();

    public abstract String getStatistics();

    /**
     * Must return one of the OPERATOR codes.
     */
    @OperatorState
    public abstract int getOperatorState();

    public abstract boolean isPause();

    public abstract List<JCMediaChannelParticipant> getParticipants();

    public abstract boolean inviteMember(String uri);

    public abstract boolean enableScreenShare(boolean enable);

    public abstract String getShareRenderId();

    public abstract String getShareUserId();

    public abstract boolean setRatio(float ratio);

    public abstract int responseUrgent(String callId, String action, boolean enable);

    public abstract int getSpkLevel();

    public abstract int getMicLevel();

    public abstract int queryAvailableAgents(String queueName);

    public abstract boolean setScreenMode(JCMediaChannel.JCConfMergeModeParam param);

    public abstract int getRequestSize();

    public abstract String getSerialNumber();

    public abstract String getMid();

    public abstract String getExtraStr();

    public abstract int getTermState();

    /**
     * Paired with getRequestSize(); getTermState() and setTermState() form a second getter and
     * setter pair.
     */
    public abstract void setRequestSize(int count);

    public abstract void setTermState(int state);

    public abstract  boolean enableLocalRecord(boolean enable, JCMediaChannel.RecordLocalParams recordLocalParams);

    public abstract boolean enableRemoteRecord(boolean enable, JCMediaChannel.RecordRemoteParams recordRemoteParams);

    public abstract boolean sendMessage(String userId, String type);

    public abstract boolean sendMessage(String userId, String type, String text);

    /**
     * fileType is annotated, so tooling rejects values outside the JCAgentStorageFileType set.
     */
    public abstract boolean insertStorageRecord(String callUserId, @JCAgentStorageFileType int fileType,int duration, int fileSize);
    public abstract int getCallerWaitTime();
    /**
     * Protected, unlike the rest of the API, so only this package and subclasses can add or remove
     * callbacks beyond the one given to create().
     */
    protected abstract void addCallback(JCAgentCallback cb);

    protected abstract void removeCallback(JCAgentCallback cb);

    public abstract boolean setHoldState(boolean enabled);

    public abstract boolean getHoldState();

    public abstract void turnCallType(int callType);

   public abstract int getCallType();

    public abstract void sendTextMessage(String userId, String text);

   public abstract void requestSign();

   /**
    * action should be a Reocrd_Action code, and jsonCfg holds the settings for that action as a
    * JSON string.
    */
   public abstract boolean ControlRecord(int action,String jsonCfg);
}
