package com.zenrimex.cloud;

import java.util.List;

/**
 * Events from the JCGuest singleton. In onGetAllGroups the first argument is the success flag and
 * the second is the group list, despite the parameter docs.
 */
public interface JCGuestCallback {

    /**
     * 获取组信息回调
     *
     * @param result 组信息
     * @param event  回调结果
     */
    void onGetAllGroups(boolean event, List<JCCallCenterItem.JCCallCenterGroupItem> result);

    /**
     * 通话状态改变
     *
     * @param state  通话状态
     * @param reason 结束原因
     */
    void onCallStateChanged(@JCGuest.CallStateChangeType int state, @JCGuest.CallTermReason int reason);

    /**
     * 获取排队数量
     *
     * @param count     排队数量
     * @param skillType 技能类型
     */
    void onCallQueueCount(int count, int skillType);

    /**
     * 有人加入
     *
     * @param part 加入的与会者
     */
    void onNewMemberJoin(JCMediaChannelParticipant part);

    /**
     * 有人信息更新
     *
     * @param part   被更新信息的与会者
     * @param config 更新的具体内容
     */
    void onMemberUpdate(JCMediaChannelParticipant part,
                        JCMediaChannelParticipant.ChangeParam config);

    /**
     * urgent请求返回结果
     *
     * @param result 是否请求成功
     */
    void onUrgentResult(boolean result);

    /**
     * 检查标签服务
     *
     * @param result 是否检查成功
     * @param remark 结果说明
     */
    void onCheckVerifyResult(boolean result, String remark);

    /**
     * 有人离开
     *
     * @param part 离开的与会者
     */
    void onMemberLeave(JCMediaChannelParticipant part);

    /**
     * 收到属性更改通知
     *
     * @param param 属性变更参数
     */
    void onCallPropertyChange(JCMediaChannel.PropChangeParam param);

    /**
     * 收到消息
     */
    void onMessageReceive(String did, String from, String content);

    /**
     * 通话被拒绝
     *
     * @param from 来自座席号
     * @param did  目的访客账号
     */
    void onInviteDeclined(String from, String did);

    /**
     * 发送离线消息通知
     *
     * @param result 操作结果
     */
    void onOfflineResult(boolean result);

    /**
     * 对端离线时被动通知
     */
    void onPassOffline();

    /*hold状态改变通知*/
    void onHeldNotify(boolean held);

    /**
     * 对端转换通话类型通知
     * 0--audio,1--video
     */
    void onCallTypeTurnedNotify(int callType);

    /**
     * 收到消息
     */
    void onTextMessageRecvNotify(String content, String fromUid);

    /**
     * 座席端发起签字请求
     */
    void onSignRequestRecvNotify();

    /**
     * 投递中止通知
     */
    void onDeliveryAbortNotify(boolean result, String callId, String reason);

}
