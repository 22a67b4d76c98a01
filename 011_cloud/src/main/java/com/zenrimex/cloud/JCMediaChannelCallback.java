/*
 * Declares the callbacks through which a media channel reports its events. They cover state and
 * property changes, join, leave and stop results, and query results. They also cover participant
 * joins, departures and updates, incoming messages, SIP invite results, room id generation and
 * aborted deliveries.
 */
package com.zenrimex.cloud;

public interface JCMediaChannelCallback {
    void onMediaChannelStateChange(int event, int status, JCMediaChannel mediaChannel);

    void onMediaChannelPropertyChange(JCMediaChannel.PropChangeParam changeParam, JCMediaChannel mediaChannel);

    /**
     * On failure, reason and cause describe why the join did not succeed.
     */
    void onJoin(boolean success, int reason, String cause, JCMediaChannel mediaChannel);

    void onLeave(int reason, String cause, JCMediaChannel mediaChannel);

    void onStop(boolean success, int reason, JCMediaChannel mediaChannel);

    void onQuery(int type, boolean success, int reason, JCMediaChannelQueryInfo queryInfo, JCMediaChannel mediaChannel);

    void onParticipantJoin(JCMediaChannelParticipant participant, JCMediaChannel mediaChannel);

    void onParticipantLeft(JCMediaChannelParticipant participant, int action, JCMediaChannel mediaChannel);

    /**
     * changeParam holds the flags gathered by JCMediaChannelParticipant setters. Each flag is true
     * only for a field whose value really changed since the last pickChangeParam.
     */
    void onParticipantUpdate(JCMediaChannelParticipant participant, JCMediaChannelParticipant.ChangeParam changeParam, JCMediaChannel mediaChannel);

    void onMessageReceive(String from, String cid, String text, JCMediaChannel mediaChannel);

    void onInviteSipUserResult(int requestId, boolean success, int reason, JCMediaChannel mediaChannel);

    /**
     * Unlike most callbacks here, this one carries no JCMediaChannel argument, only the result and
     * the generated room id.
     */
    void onGenerateRoomIdResult(boolean success, int reason, String roomId);

    void onDeliveryAbort(boolean result, String message, String callId);
}
