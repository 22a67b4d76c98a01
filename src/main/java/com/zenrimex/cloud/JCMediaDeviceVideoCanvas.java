/*
 * Ties one render view to one video source id and turns each control call into a request to
 * ZmfEngine. The constructor takes either a texture view or a plain view from the engine. pause,
 * resume, replace and rotate each fill a fresh JCParam.RenderDeal with that view and pass it to
 * dealRender, and snapshot fills a JCParam.Snapshot for videoSnapshot. Failures are only logged,
 * except in snapshot, which also returns false, and in rotate, which ignores the result.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.view.View;

/**
 * 视频对象
 * <br/>
 * 此类里面的API都不能与SDK的生命周期不同，
 * 例如App已经退出，所以请提前做好生命周期管理
 */
public class JCMediaDeviceVideoCanvas {

    static final String TAG = "JCMediaDeviceVideoCanvas";

    /**
     * 视频URI,对于摄像头也是其ID
     */
    private String mVideoSource;
    /**
     * 视频渲染容器
     */
    private View mVideoView;

    /**
     * 自动旋转
     */
    boolean autoRotate = false;

    /**
     * 渲染模式
     * <br/>
     * JCMediaDevice.RENDER_FULL_SCREEN, 充满屏幕
     * <br/>
     * JCMediaDevice.RENDER_FULL_CONTENT, 保持原始视频宽高比
     * <br/>
     * JCMediaDevice.RENDER_FULL_AUTO, 视频宽高比小于1则为充满屏幕，否则为保持原始视频宽高比
     */
    private @JCMediaDevice.RenderType
    int mRenderType;

    /**
     * Sends no render request itself; renderTextureView chooses createTextureView over createView.
     */
    JCMediaDeviceVideoCanvas(Context context, String videoSource, @JCMediaDevice.RenderType int renderType, boolean renderTextureView) {

        mVideoSource = videoSource;
        if (renderTextureView) {
            mVideoView = ZmfEngine.getInstance().createTextureView();
        } else {
            mVideoView = ZmfEngine.getInstance().createView();
        }
        mRenderType = renderType;
    }

    /**
     * 获取视频容器
     *
     * @return 渲染View
     */
    public View getVideoView() {
        return mVideoView;
    }

    /**
     * 是否是摄像头
     *
     * @return 是否是摄像头
     */
    public boolean isCamera() {
        // Asks the engine for its camera list on every call, so the answer follows the current
        // list; a source id not in that list reads as not a camera.
        return ZmfEngine.getInstance().getCameras().contains(mVideoSource);
    }

    /**
     * 替换渲染的视频源
     *
     * @param videoSource 新视频源id
     */
    public void replace(String videoSource) {
        // The new id is stored before the engine is asked, and it stays stored even when the
        // request fails.
        String oldVideoSource = mVideoSource;
        mVideoSource = videoSource;
        JCParam.RenderDeal renderDeal = new JCParam.RenderDeal();
        renderDeal.type = JCParam.RenderDeal.REPLACE;
        renderDeal.view = mVideoView;
        renderDeal.videoSource = mVideoSource;
        renderDeal.oldVideoSource = oldVideoSource;
        if (!ZmfEngine.getInstance().dealRender(renderDeal).succ) {
            JCLog.error(TAG, "replace failed");
        }
    }

    /**
     * 暂停渲染
     */
    public void pause() {
        // Only the view is sent; STOP names no source.
        JCParam.RenderDeal renderDeal = new JCParam.RenderDeal();
        renderDeal.type = JCParam.RenderDeal.STOP;
        renderDeal.view = mVideoView;
        if (!ZmfEngine.getInstance().dealRender(renderDeal).succ) {
            JCLog.error(TAG, "pause failed");
        }
    }

    /**
     * 开始渲染
     */
    public void resume() {
        JCParam.RenderDeal renderDeal = new JCParam.RenderDeal();
        renderDeal.type = JCParam.RenderDeal.START;
        renderDeal.videoSource = mVideoSource;
        renderDeal.view = mVideoView;
        renderDeal.autoRotate = autoRotate;
        // Converts the canvas's render type to the engine's numbering through
        // translateRenderTypeToMtc.
        renderDeal.renderType = translateRenderTypeToMtc();
        if (!ZmfEngine.getInstance().dealRender(renderDeal).succ) {
            JCLog.error(TAG, "resume failed");
        }
    }

    /**
     * 旋转视频画面
     *
     * @param angle 旋转角度
     */
    public void rotate(int angle) {
        JCParam.RenderDeal renderDeal = new JCParam.RenderDeal();
        renderDeal.type = JCParam.RenderDeal.ROTATE;
        renderDeal.view = mVideoView;
        renderDeal.angle = angle;
        // The result is not checked, so a failed rotate is neither logged nor reported.
        ZmfEngine.getInstance().dealRender(renderDeal);
    }

    /**
     * 视频截屏，到文件
     *
     * @param width    视频宽
     * @param height   视频高
     * @param fileName 文件地址
     * @return 是否成功
     */
    public boolean snapshot(int width, int height, String fileName) {
        JCParam.Snapshot snapshot = new JCParam.Snapshot();
        snapshot.videoSource = mVideoSource;
        snapshot.width = width;
        snapshot.height = height;
        snapshot.filePath = fileName;
        if (!ZmfEngine.getInstance().videoSnapshot(snapshot).succ) {
            JCLog.error(TAG, "截屏失败");
            return false;
        }
        return true;
    }

    public String getVideoSource() {
        return mVideoSource;
    }

    @JCMediaDevice.RenderType
    private int translateRenderTypeToMtc() {
        // FULL_SCREEN gives 0 and FULL_CONTENT gives 1. RENDER_FULL_AUTO (2) has no case, so it
        // and any other value fall through to -1.
        switch (mRenderType) {
            case JCMediaDevice.RENDER_FULL_SCREEN:
                return 0;
            case JCMediaDevice.RENDER_FULL_CONTENT:
                return 1;
        }

        return -1;
    }
}
