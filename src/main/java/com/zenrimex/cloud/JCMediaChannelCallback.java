package com.zenrimex.cloud;

/**
 * 视频会议消息回调接口，需要添加和删除
 */
public interface JCMediaChannelCallback {
    /**
     * 会议状态发生改变
     * 状态为JCMediaChannel.STATE_IDLE时，如果reason为JCMediaChannel.REASON_NORMAL，表示正常离开会议，
     * 否则是非正常离开。
     *
     * @param state  会议状态，见{@link JCMediaChannel}中STATE_开头的常量
     * @param reason 原因，见{@link JCMediaChannel}中REASON_开头的常量
     */
    void onMediaChannelStateChange(int state, int reason);

    /**
     * 会议属性发生改变
     *
     * @param propChangeParam 自上次通知以来发生变化的属性
     */
    void onMediaChannelPropertyChange(JCMediaChannel.PropChangeParam propChangeParam);

    /**
     * 加入会议的结果。
     * 如果成功加入了会议，则会议已经处于语音接通状态，可以调用
     * JCMediaDevice相关接口来改变麦克风、视频状态等。
     *
     * @param result         true为成功，false为失败
     * @param reason         失败原因
     * @param mediaChannelId 新创建的会议id，只在调用create创建会议时起作用
     */
    void onJoin(boolean result, int reason, String mediaChannelId);

    /**
     * 自己离开会议时回调
     *
     * @param reason         离开原因
     * @param mediaChannelId 会议id
     */
    void onLeave(int reason, String mediaChannelId);

    /**
     * 通话异常挂断时收到此回调
     *
     * @param result true异常挂断，false会议被关闭
     * @param reason 错误码
     */
    void onStop(boolean result, int reason);

    /**
     * 查询会议信息回调
     *
     * @param queryId   查询id，start查询时，id为0。否则id为查询回调中start字段
     * @param result    查询结果
     * @param reason    不成功失败原因
     * @param queryInfo 查询信息
     */
    void onQuery(int queryId, boolean result, int reason, JCMediaChannelQueryInfo queryInfo);

    /**
     * 有其他人员参会时收到的回调
     *
     * @param participant 参会信息
     */
    void onParticipantJoin(JCMediaChannelParticipant participant);

    /**
     * 有其他人员退会时收到的回调
     *
     * @param participant 退会人员信息
     */
    void onParticipantLeft(JCMediaChannelParticipant participant);

    /**
     * 有其他人员参会状态（视频、音频状态等）变化时收到的回调
     *
     * @param participant 参会人员信息
     * @param changeParam 自上次通知以来发生变化的属性
     */
    void onParticipantUpdate(JCMediaChannelParticipant participant, JCMediaChannelParticipant.ChangeParam changeParam);

    /**
     * 参会人员说话音量等级变化时收到的回调
     *
     * @param participant 参会人员信息
     */
    void onParticipantVolumeChange(JCMediaChannelParticipant participant);

    /**
     * 收到会议中的消息
     *
     * @param from    来源uid
     * @param tag     消息标识
     * @param content 消息内容
     */
    void onMessageReceive(String from, String tag, String content);

    /**
     * 邀请sip用户预约入会时收到回调
     *
     * @param requestId 邀请sip用户的requestId
     * @param result    结果
     * @param reason    错误原因码，见{@link JCMediaChannel} 中REASON_开头的常量
     */
    void onInviteSipUserResult(int requestId, boolean result, int reason);

}
