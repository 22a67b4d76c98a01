/*
 * Callback that the agent's host implements to receive operation results and server-side
 * notifications. Some parameters carry the agent's code sets: onCallStateChanged is annotated with
 * them, while reasons, results and call types elsewhere arrive as plain ints.
 */
package com.zenrimex.cloud;

import java.util.List;

public interface JCAgentCallback {

    public void onGetAllGroups(boolean result, List<JCCallCenterItem.JCCallCenterGroupItem> items);

    /**
     * Both onCheckin overloads must be implemented. The six-argument form also carries session and
     * timing values.
     */
    public void onCheckin(boolean result);

    public void onCheckin(boolean success, boolean callIn, long startCheckInTime, long sessionId, long stayCallLimit, int leaveOfflineTime);

    /**
     * reason takes the AGENT_CHENCK_OUT_REASON values, but the parameter is not annotated.
     */
    public void onCheckout(boolean result, int reason);


    public void onCallStateChanged(@JCAgent.CallStateChangeType int type, JCMediaChannelParticipant guest, @JCAgent.CallState int callState);

    public void onCallQueueCount(int count);

    public void OnApply(int result, boolean pause);

    public void onTransferResult(int type, boolean result);

    public void onNewMemberJoin(JCMediaChannelParticipant participant);

    public void onMemberLeave(JCMediaChannelParticipant participant);

    public void onMemberUpdate(JCMediaChannelParticipant participant, JCMediaChannelParticipant.ChangeParam param);

    public void onCallPropertyChange(JCMediaChannel.PropChangeParam param);

    public void onUrgentRequestRecv(String urgentUrl ,String urgentFileName);

    public void onUrgentResponseResult(boolean result, int code);

    /**
     * code reports the outcome of queryAvailableAgents(). isFull and list come with it.
     */
    public void OnQueryAvailableAgentsListResult(int code, boolean isFull, List<String> list);

    public void onMessageReceive(String userId, String type, String text);

    void onCallerWaitTimeNotify(int waitTime);

    void onHeldNotify(boolean isHeld);

    void onCallTypeTurnedNotify(int callType);

    void onTextMessageRecvNotify(String userId, String text);

    void onSignRequestRecvNotify();

    void onDeliveryAbortNotify(boolean isRemoteAbort, String recordId, String deliveryId);

    void onInviteOpResult(boolean success, String userId);

}
