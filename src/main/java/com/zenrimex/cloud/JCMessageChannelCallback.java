package com.zenrimex.cloud;

import java.util.List;

/**
 * 消息回调接口，需要添加和删除
 */
public interface JCMessageChannelCallback {

    /**
     * 消息项发送状态更新回调
     *
     * @param messageChannelItem 消息项信息
     */
    void onMessageSendUpdate(JCMessageChannelItem messageChannelItem);

    /**
     * 消息接收回调
     *
     * @param messageChannelItem 消息项信息
     */
    void onMessageRecv(JCMessageChannelItem messageChannelItem);

    /**
     * 一次收到多条消息的回调
     *
     * @param messageChannelItems 消息项列表
     */
    void onMessageListRecv(List<JCMessageChannelItem> messageChannelItems);

    /**
     * 刷新会话列表结果回调
     *
     * @param operationId   操作 id
     * @param result        是否成功
     * @param conversations 会话列表，失败时为 null
     * @param reason        失败原因
     * @param updateTime    本次刷新的更新时间，失败时为 -1
     * @param serverUid     刷新时指定的会话 server uid，未指定为 null
     */
    void onRefreshConversation(int operationId, boolean result, List<JCMessageChannelConversation> conversations,
                               int reason, long updateTime, String serverUid);

    /**
     * 拉取消息结果回调
     *
     * @param operationId 操作 id
     * @param result      是否成功
     * @param reason      失败原因
     */
    void onFetchMessageResult(int operationId, boolean result, int reason);

    /**
     * 标记已读结果回调
     *
     * @param operationId 操作 id
     * @param result      是否成功
     * @param reason      失败原因
     */
    void onMarkReadResult(int operationId, boolean result, int reason);

    /**
     * 标记已收结果回调
     *
     * @param operationId 操作 id
     * @param result      是否成功
     * @param reason      失败原因
     */
    void onMarkRecvResult(int operationId, boolean result, int reason);

    /**
     * 对方已读消息的通知
     *
     * @param serverUid       会话的 server uid
     * @param serverMessageId 已读到的服务器消息 id
     */
    void onReceiveMarkRead(String serverUid, long serverMessageId);

    /**
     * 对方已收消息的通知
     *
     * @param serverUid       会话的 server uid
     * @param serverMessageId 已收到的服务器消息 id
     */
    void onReceiveMarkRecv(String serverUid, long serverMessageId);

    /**
     * 撤回消息结果回调
     *
     * @param operationId 操作 id
     * @param result      是否成功
     * @param reason      失败原因
     */
    void onDrawBackMessageResult(int operationId, boolean result, int reason);

}
