/*
 * Pairs a video source id with one SurfaceView made by ZmfManager; pause, resume and
 * setVideoSource each send ZmfManager.configureRender a RenderRequest for that view, with action 1
 * to stop, 0 to render the current source and 2 to swap sources.
 */
package com.zenrimex.cloud.jrtc;

import android.view.SurfaceView;

/**
 * JRTCVideoCanvas.
 */
public class JRTCVideoCanvas {
    final static String TAG = JRTCVideoCanvas.class.getSimpleName();

    /**
     * 图像载体.
     */
    private String videoSource;
    private SurfaceView videoView;
    private int sourceType;


    /**
     * Free slot for the caller; nothing here reads it.
     */
    public Object customData;

    JRTCVideoCanvas(String source, int sourceType) {
        this.videoSource = source;
        // The view is created once per canvas and kept across source switches, so getVideoView
        // stays valid.
        this.videoView = ZmfManager.getInstance().createRenderView();
        this.sourceType = sourceType;
    }

    public SurfaceView getVideoView() {
        return videoView;
    }

    void setVideoSource(String source) {
        String old = this.videoSource;
        this.videoSource = source;
        CaptureOptions.RenderRequest drawParam = new CaptureOptions.RenderRequest();
        // 切换渲染源
        drawParam.action = 2;
        drawParam.renderView = videoView;
        drawParam.sourceId = videoSource;
        // Both old and new ids go into the switch request; videoSource is updated first, so a
        // later resume renders the new source.
        drawParam.oldSourceId = old;
        ZmfManager.getInstance().configureRender(drawParam);
    }

    /**
     * 停止渲染.
     */
    public void pause() {
        CaptureOptions.RenderRequest drawParam = new CaptureOptions.RenderRequest();
        drawParam.action = 1;
        drawParam.renderView = videoView;
        CallOptions error = ZmfManager.getInstance().configureRender(drawParam);
        // A failure is only logged; callers get no result.
        if (!error.success) {
            JRTCLog.error(TAG, "渲染停止失败");
        }
    }

    /**
     * 恢复渲染.
     */
    public void resume() {
        CaptureOptions.RenderRequest drawParam = new CaptureOptions.RenderRequest();
        drawParam.action = 0;
        drawParam.sourceId = videoSource;
        drawParam.renderView = videoView;
        drawParam.renderMode = mapSourceType();
        CallOptions error = ZmfManager.getInstance().configureRender(drawParam);
        if (!error.success) {
            JRTCLog.error(TAG, "渲染失败");
        }
    }

    public String getVideoSource() {
        return videoSource;
    }

    /**
     * Maps the source type to renderMode: VIDEO_SOURCE_PEER to 0, VIDEO_SOURCE_CAPTURE to 1, and
     * VIDEO_SOURCE_FILE or any other value to -1.
     */
    private int mapSourceType() {
        int type;
        switch (sourceType) {
            case JRTCAdvanced.VIDEO_SOURCE_PEER:
                type = 0;
                break;
            case JRTCAdvanced.VIDEO_SOURCE_CAPTURE:
                type = 1;
                break;
            default:
                type = -1;
                break;
        }
        return type;
    }
}
