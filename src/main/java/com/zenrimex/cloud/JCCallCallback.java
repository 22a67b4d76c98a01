package com.zenrimex.cloud;

/**
 * 呼叫回调接口
 */
public interface JCCallCallback {
    /**
     * 通知 JCCallItem 新增
     *
     * @param callItem 更新的呼叫项
     * @注意 上层应响应
     */
    void onCallItemAdd(JCCallItem callItem);

    /**
     * 通知 JCCallItem 刪除
     *
     * @param callItem 更新的呼叫项
     * @param reason      原因
     * @param reasonText  原因描述
     *
     * @注意 上层应响应
     */
    void onCallItemRemove(JCCallItem callItem, int reason, String reasonText);

    /**
     * 通知 JCCallItem 更新
     *
     * @param callItem    更新的呼叫项
     * @param changeParam 具体更新参数
     *
     * @注意 上层应响应
     */
    void onCallItemUpdate(JCCallItem callItem, JCCallItem.ChangeParam changeParam);

    /**
     * 通知 收到消息
     *
     * @param from        发送方
     * @param content     消息內容
     * @param callItem    通话
     *
     * @注意 上层应响应
     */
    void onMessageReceive(String from, String content, JCCallItem callItem);

    /**
     * 通知 未接来电
     *
     * @param callItem 未接来电通话
     *
     * @注意 上层应响应
     */
    void onMissedCallItem(JCCallItem callItem);

    /**
     * 通知 收到DTMF回调
     *
     * @param callItem 通话
     * @param dtmf DTMF
     *
     * @注意 上层应响应
     */
    void onDtmfReceived(JCCallItem callItem, int dtmf);
}
