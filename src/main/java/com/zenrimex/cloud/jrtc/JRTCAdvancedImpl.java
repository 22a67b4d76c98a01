/*
 * Implements the advanced media API by forwarding each call to the JRTCMediaBase given at
 * construction, turning boolean results into status codes where needed. Only setRenderAngle
 * bypasses mediaBase; it sends a rotate request straight to the ZmfManager singleton.
 */
package com.zenrimex.cloud.jrtc;

import java.nio.ByteBuffer;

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
    public int inputVideoFileFrame(byte[] data, int width, int height, int format, int rotation, int timestamp, boolean mirror) {
        // The width, height and format arguments are reordered to format, width, height for
        // mediaBase.inputVideoFrame.
        return mediaBase.inputVideoFrame(data, format, width, height, rotation, timestamp, mirror);
    }

    @Override
    public int inputCustomAudioData(int samplingRate, int channelNumber, ByteBuffer audioData, int size, int bitsPerSample, int duration) {
        // A true result becomes 0 and false becomes 5. getAudioOutputData uses the same mapping.
        boolean result = mediaBase.onAudioInput(samplingRate, channelNumber, audioData, size, bitsPerSample, duration);
        return result ? 0 : 5;
    }

    @Override
    public int getAudioOutputData(int samplingRate, int channelNumber, ByteBuffer audioData) {
        boolean result = mediaBase.onAudioOutput(samplingRate, channelNumber, audioData);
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

    /**
     * Returns 3 for a null canvas without touching the renderer. Otherwise it builds a request
     * with action 3, which ZmfManager.configureRender handles by rotating the canvas's view. It
     * then returns 0 whatever that call reports.
     */
    @Override
    public int setRenderAngle(JRTCVideoCanvas canvas, int rotation) {
        if (canvas == null) {
            return 3;
        }
        CaptureOptions.RenderRequest config = new CaptureOptions.RenderRequest();
        config.action = 3;
        config.renderView = canvas.getVideoView();
        config.rotation = rotation;
        ZmfManager.getInstance().configureRender(config);

        return 0;
    }
}
