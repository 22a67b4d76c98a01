package com.zenrimex.cloud;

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

}
