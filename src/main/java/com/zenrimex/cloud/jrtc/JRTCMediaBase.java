/*
 * Abstract media contract covering camera listing and control, video canvases, an injected
 * video-file source fed frame by frame, audio start, stop and routing, and per-canvas render
 * mirror, effect, freeze and snapshot. The config and defaultCamera fields declared here are
 * shared with the subclass that implements these methods.
 */
package com.zenrimex.cloud.jrtc;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.List;

abstract class JRTCMediaBase {

    /**
     * Five lifecycle values, 0 to 4, grouped by the source-only StateDef annotation.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_STARTING = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_STOPPING = 3;
    public static final int STATE_ERROR = 4;

    /**
     * Holds the capture size, frame rate and audio options that the subclass reads; JRTCMediaImpl
     * creates it in its constructor.
     */
    JRTCMediaConfig config;
    /**
     * Camera the subclass falls back to; JRTCMediaImpl picks it during camera refresh and resets
     * the current camera to it on close.
     */
    public JRTCMediaDeviceCamera defaultCamera;

    @Retention(RetentionPolicy.SOURCE)
    public @interface StateDef {}

    abstract boolean isCameraOpened();

    abstract JRTCMediaDeviceCamera getCurrentCamera();

    abstract List<JRTCMediaDeviceCamera> getCameras();

    abstract int setCameraFocus(float x, float y);

    abstract int setCameraExposure(int level);

    abstract boolean isTorchSupported();

    abstract int setTorch(boolean on);

    abstract JRTCVideoCanvas startCameraVideo(JRTCMediaDeviceCamera camera, int pictureSize);

    abstract int setCameraZoom(int index);

    abstract int getCameraMaxZoom();

    abstract boolean isVideoFileOn();

    abstract String getVideoFileId();

    abstract int startVideoFile();

    abstract int stopVideoFile();

    abstract JRTCVideoCanvas startVideo(String videoSource, int renderType);

    abstract void stopVideo(@NonNull JRTCVideoCanvas videoCanvas);

    abstract void stopAllVideos();

    abstract boolean startAudio();

    abstract boolean stopAudio();

    abstract int setSpeakerOn(boolean on);

    abstract int getAudioRoute();

    abstract int switchCamera(JRTCMediaDeviceCamera camera);

    abstract void restartAudio();

    abstract void clearCameras();

    /**
     * Lets an app push or pull audio itself; JRTCMediaImpl accepts these calls only while the
     * matching auto-start option is off.
     */
    public abstract boolean onAudioOutput(int samplingRate, int channelNumber, ByteBuffer output);

    public abstract boolean onAudioInput(int samplingRate, int channelNumber, ByteBuffer input,
                                         int size,
                                         int bitsPerSample,
                                         int duration);
    abstract JRTCVideoCanvas findVideoCanvas(String videoSource);

    /**
     * In JRTCMediaImpl, format 100 or 101 marks an encoded frame, and any other value marks a raw
     * frame that must be converted.
     */
    abstract int inputVideoFrame(byte[] data, int format, int width, int height, int rotation, int renderMirror, boolean isKeyFrame);

    abstract int setCaptureRotation(int rotation);

    abstract int setRenderMirror(JRTCVideoCanvas videoCanvas, JRTCAdvanced.RenderMirrorType renderMirror);

    abstract int setRenderEffect(JRTCVideoCanvas videoCanvas, String effectFeature, String effectId, Object[] effectParams);

    abstract int freezeRender(JRTCVideoCanvas canvas, boolean freeze);

    abstract int takeSnapshot(JRTCVideoCanvas videoCanvas, int snapshotWidth, int snapshotHeight, String snapshotPath);
}
