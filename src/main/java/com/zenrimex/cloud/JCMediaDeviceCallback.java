package com.zenrimex.cloud;

/**
 * @功能描述 多媒体设备监听
 */
public interface JCMediaDeviceCallback {

    /**
     * 当摄像头变化时回调
     */
    void onCameraUpdate();

    /**
     * 音频输出类型变化
     * @param audioRouteType     音频路由类型
     */
    void onAudioOutputTypeChange(int audioRouteType);

    /**
     * 收到视频流
     * @param canvas     推送流视频画面
     */
    void onRenderReceived(JCMediaDeviceVideoCanvas canvas);

    /**
     * 视频渲染开始
     * @param canvas     推送流视频画面
     */
    void onRenderStart(JCMediaDeviceVideoCanvas canvas);

    /**
     * 本地或者远端视频发生断开
     * @param canvas     推送流视频画面
     */
    void onVideoError(JCMediaDeviceVideoCanvas canvas);

}
