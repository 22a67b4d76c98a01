package com.zenrimex.cloud;

import java.nio.ByteBuffer;

/**
 * 流媒体设备回调接口
 */
public interface JCMediaDeviceCallback {

    /**
     * 更新摄像头回调
     */
    void onCameraUpdate();

    /**
     * 音频输出类型改变的回调，PLUGINS
     *
     * @param type {@link com.zenrimex.cloud.JCMediaDevice#AUDIO_ROUTE_RECEIVER}
     */
    void onAudioOutputTypeChange(int type);

    /**
     * 视频源收到首帧视频回调
     *
     * @param videoSource 视频信息,由JCMediaDeviceVideoCanvas的getVideoSource()返回视频信息
     */
    void onRenderReceived(String videoSource);

    /**
     * 视频源开始发送视频的回调
     *
     * @param videoSource 视频信息,由JCMediaDeviceVideoCanvas的getVideoSource()返回视频信息
     */
    void onRenderStart(String videoSource);

    /**
     * 视频数据回调
     *
     * @param videoSource
     * @param width
     * @param height
     * @param yStride
     * @param uStride
     * @param vStride
     * @param buffer
     * @param format
     */
    void onRenderCallback(String videoSource,
                          int width,
                          int height,
                          int yStride,
                          int uStride,
                          int vStride,
                          ByteBuffer buffer,
                          int format);

    /**
     * 视频错误回调
     *
     * @param videoSource 视频信息,由JCMediaDeviceVideoCanvas的getVideoSource()返回视频信息
     */
    void onVideoError(String videoSource);

    /**
     * 视频截屏完成的回调
     *
     * @param videoSource 视频信息,由JCMediaDeviceVideoCanvas的getVideoSource()返回视频信息
     * @param width       width
     * @param height      height
     */
    void onSnapshotComplete(String videoSource, int width, int height);

    /**
     * 摄像头预览回调
     *
     * @param videoSource JCMediaDeviceVideoCanvas的getVideoSource()
     */
    void onVideoCaptureDidStart(String videoSource);

    /**
     * 摄像头数据回调，
     * 有可能被从不同线程回调，这取决于平台上采集线程所在的位置
     * <br/>
     * 注意：
     * 1.从另外线程回调采集帧到外部独立线程需要一块堆内存，在有些Android设备上，容易OOM
     *
     * @param videoSource
     * @param width
     * @param height
     * @param bufferByte
     * @param yStride
     * @param type
     * @param timeStamp
     */
    void onInputCallback(String videoSource, int width, int height, ByteBuffer bufferByte, int yStride, int type, int timeStamp);
}
