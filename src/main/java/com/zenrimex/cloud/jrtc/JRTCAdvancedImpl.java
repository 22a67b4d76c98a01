package com.zenrimex.cloud.jrtc;

import java.nio.ByteBuffer;

/**
 * Forwards advanced media calls to the JRTCMediaBase given at construction. Only setRenderAngle
 * goes to ZmfManager directly.
 */
class JRTCAdvancedImpl extends JRTCAdvanced {

    final static String TAG = JRTCAdvancedImpl.class.getSimpleName();

    private JRTCMediaBase mediaBase;

    public JRTCAdvancedImpl(JRTCMediaBase mediaBase) {
        this.mediaBase = mediaBase;
    }

    @Override
    public int enableVideoFile(boolean enable) {
        if (enable) {
            return mediaBase.startVideoFile();
        } else {
            return mediaBase.stopVideoFile();
        }
    }

    @Override
    public int inputVideoFileFrame(byte[] data, int width, int height, int format, int rotation, int fps, boolean mirror) {
        return mediaBase.inputVideoFrame(data, format, width, height, rotation, fps, mirror);
    }

    @Override
    public int inputCustomAudioData(int index, int inIndex, ByteBuffer data, int channel, int fs, int bytePerSample) {
        boolean result = mediaBase.onAudioInput(index, inIndex, data, channel, fs, bytePerSample);
        // Maps the boolean result to 0 on success and 5 on failure.
        return result ? 0 : 5;
    }

    @Override
    public int getAudioOutputData(int index, int inIndex, ByteBuffer data) {
        boolean result = mediaBase.onAudioOutput(index, inIndex, data);
        return result ? 0 : 5;
    }

    @Override
    public int setLocalCaptureAngle(int rotation) {
        return mediaBase.setCaptureRotation(rotation);
    }

    @Override
    public int setRenderMirror(JRTCVideoCanvas canvas, RenderMirrorType type) {
        return mediaBase.setRenderMirror(canvas, type);
    }

    @Override
    public int setRenderEffect(JRTCVideoCanvas canvas, String cameraName, String renderId, Object[] params) {
        return mediaBase.setRenderEffect(canvas, cameraName, renderId, params);
    }

    @Override
    public int freezeRenderEffect(JRTCVideoCanvas canvas, boolean enable) {
        return mediaBase.freezeRender(canvas, enable);
    }

    @Override
    public int takeOnceSnapshot(JRTCVideoCanvas canvas, int width, int height, String path) {
        return mediaBase.takeSnapshot(canvas, width, height, path);
    }

    @Override
    public int setRenderAngle(JRTCVideoCanvas canvas, int rotation) {
        // A null canvas returns 3 before anything is sent to Zmf.
        if (canvas == null) {
            return 3;
        }
        CaptureOptions.RenderRequest config = new CaptureOptions.RenderRequest();
        config.action = 3;
        config.renderView = canvas.getVideoView();
        config.rotation = rotation;
        // Render action 3 only rotates, and its CallOptions is ignored, so 0 is returned whenever
        // a canvas is given.
        ZmfManager.getInstance().configureRender(config);

        return 0;
    }
}
