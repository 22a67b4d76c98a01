package com.zenrimex.cloud.jrtc;

/**
 * JRTCEventHandler.
 */
public interface JRTCEventHandler {

    /**
     * 频道参会人员加入状态变化.
     * @param channelId 频道ID
     * @param oldState old state
     * @param newState new state
     */
    void onSelfJoinStateChange(String channelId, @JRTCEngine.MediaChannelState int oldState, @JRTCEngine.MediaChannelState int newState);

    /**
     * 频道相关信息变化.
     * @param channelId 频道ID
     * @param channelInfo 频道信息
     */
    void onChannelUpdate(String channelId, ChannelInfo channelInfo);

    /**
     * 本人进入频道.
     * @param channelId 频道ID
     * @param isHost 是否是呼叫人
     * @param calledType 频道类型
     * @param selfInfo 本人信息
     */
    void onSelfJoined(String channelId, boolean isHost, @JRTCEngine.ParticipantType int calledType, UserInfo selfInfo);

    /**
     * 本人离开频道.
     * @param channelId 频道ID
     * @param reason 离开频道原因
     */
    void onSelfLeft(String channelId, int reason);

    /**
     * 其他人员加入频道.
     * @param channelId 频道ID
     * @param otherInfo 其他人信息
     */
    void onOtherJoined(String channelId, UserInfo otherInfo);

    /**
     * 其他人员离开频道.
     * @param channelId 频道ID
     * @param otherInfo 其他人信息
     */
    void onOtherLeft(String channelId, UserInfo otherInfo);

    /**
     * 其他人员信息变化.
     * @param channelId 频道ID
     * @param otherInfo 其他人信息
     */
    void onUserUpdate(String channelId, UserInfo otherInfo);

    /**
     * 收到消息.
     * @param channelId 频道ID
     * @param sender 消息发送人
     * @param message 实际消息
     * @param senderJid System msg
     */
    void onMessageReceived(String channelId, String sender, String message, String senderJid);

    /**
     * 声音大小变化.
     * @param channelId 频道ID
     * @param userId 成员jid
     * @param micStatus {@link JRTCEngine.VolumeStatus}
     */
    void onVolumeChange(String channelId, String userId, @JRTCEngine.VolumeStatus int micStatus);

    /**
     * 错误回调.
     * @param errorCode 错误码 JRTCErrorCode
     */
    void onError(int errorCode);

    /**
     * 摄像头状态变化.
     */
    void onCameraUpdate();

    /**
     * 音频输出设备变化.
     * @param audioRoute AudioRoute
     */
    void onAudioOutputTypeChange(int audioRoute);

    /**
     * 收到码流(实验性).
     * @param canvas JRTCVideoCanvas
     */
    void onRenderReceived(JRTCVideoCanvas canvas);

    /**
     * 开始渲染.
     * @param canvas JRTCVideoCanvas
     */
    void onRenderStart(JRTCVideoCanvas canvas);

    /**
     * 渲染异常.(实验性)
     * @param canvas JRTCVideoCanvas
     */
    void onVideoError(JRTCVideoCanvas canvas);

    /**
     * 需要Iframe.
     */
    void onNeedKeyFrame();
}
