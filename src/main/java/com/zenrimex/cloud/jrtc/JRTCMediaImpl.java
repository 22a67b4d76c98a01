/*
 * Android implementation of the media layer that turns calls into ZmfManager capture, audio and
 * render requests and keeps the state those requests imply. Local video comes either from a camera
 * or from frames pushed through inputVideoFrame under the fixed videoFileId, and the two exclude
 * each other: openCamera stops file capture and startVideoFile closes the camera. Each started
 * canvas is tracked in one of three lists by its source, and stopping the last camera or file
 * canvas shuts that capture down. Audio start and stop toggle audioOpened and drive AudioRouter,
 * whose route changes are reported to the engine. Control methods return 0 on success and mostly 5
 * on failure, with 3002 when a camera call has no current camera and 3 for a bad zoom value.
 */
package com.zenrimex.cloud.jrtc;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

class JRTCMediaImpl extends JRTCMediaBase {
    static final String TAG = JRTCMediaImpl.class.getSimpleName();
    /**
     * Receives camera-update, audio-route and key-frame notifications from this class.
     */
    private JRTCEngineImpl engine;
    /**
     * Canvases showing the local camera; each uses the current camera's id as its source, and
     * removing the last one closes the camera.
     */
    private List<JRTCVideoCanvas> cameraCanvases = new ArrayList<>();
    /**
     * Canvases whose source equals videoFileId; removing the last one stops file capture.
     */
    private List<JRTCVideoCanvas> fileCanvases = new ArrayList<>();
    /**
     * Canvases for every other source; adding or removing them starts or stops no capture.
     */
    private List<JRTCVideoCanvas> otherCanvases = new ArrayList<>();
    /**
     * Rebuilt by refreshCameras, with built-in cameras first and UVC cameras after them.
     */
    private List<JRTCMediaDeviceCamera> cameras = new ArrayList<>();
    private boolean audioOpened;
    private boolean cameraOpened;
    private boolean videoFileOn;
    /**
     * -2 is the starting value, and in setCaptureRotation it selects rotation listening instead of
     * a fixed angle.
     */
    private int rotation;

    /**
     * Camera that capture, focus, zoom, torch and exposure act on; it can differ from
     * defaultCamera after startCameraVideo or switchCamera.
     */
    private JRTCMediaDeviceCamera currentCamera;
    private String videoFileId;
    private AudioManager audioManager;
    /**
     * Direct buffer handed to ZmfVideo.onVideoCapture; it is reused across frames, grown only when
     * too small, and dropped by stopVideoFile.
     */
    private ByteBuffer videoFileBuffer;
    /**
     * Direct staging copy of raw frame bytes for convertToI420, kept between frames.
     */
    private ByteBuffer convertBuffer;
    private AudioRouter audioRouter;

    @Override
    boolean isCameraOpened() {
        return cameraOpened;
    }

    /**
     * Engine init with the context runs first, before cameras are listed and the audio service is
     * looked up.
     */
    JRTCMediaImpl(Context context, JRTCEngineImpl engine) {
        CaptureOptions.EngineInit init = new CaptureOptions.EngineInit();
        init.context = context;
        ZmfManager.getInstance().init(init);
        this.engine = engine;
        cameraOpened = false;
        videoFileOn = false;
        audioOpened = false;
        rotation = -2;
        refreshCameras();
        videoFileId = "6e946949562a5cee94987c91ae53162b";
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The listener ignores its argument and reports audioRouter's current type, with false, to
        // the engine.
        audioRouter = new AudioRouter(context, new AudioRouter.AudioTypeListener() {
            @Override
            public void onAudioTypeChanged(int audioType) {
                JRTCMediaImpl.this.engine.notifyAudioOutputTypeChange(audioRouter.getAudioType(), false);
            }
        });
        // Created last; nothing earlier in this constructor reads config.
        config = new JRTCMediaConfig();
    }

    /**
     * Built-in cameras are listed before UVC ones, so list order decides the fallback below. When
     * the list comes back empty, defaultCamera and currentCamera keep their previous values.
     */
    private void refreshCameras(){
        JRTCLog.info(TAG, "refreshCameras");
        cameras.clear();
        loadCameras();
        //加载UVC摄像头，USB连接的设备
        loadUvcCameras();
        if (cameras.size() > 0 ) {
            // A default that is still present, matched by cameraId, is kept, and currentCamera is
            // set to it only when missing, so an earlier switch survives a refresh.
            if (hasCamera(defaultCamera)) {
                if (currentCamera == null) {
                    currentCamera = defaultCamera;
                }
            } else {
                // 默认使用第一个可用的摄像头
                for (JRTCMediaDeviceCamera camera : cameras) {
                    // Both loaders give every camera type 1, 2 or 3, so the first camera in the
                    // list always matches one of these checks and replaces both the default and
                    // the current camera, even a current one that was set. For example, a list
                    // [type 2, type 1] picks the type 2 entry.
                    if (camera.cameraType == 1) {
                        defaultCamera = camera;
                        currentCamera = defaultCamera;
                        break;
                    }
                    if (camera.cameraType == 2) {
                        defaultCamera = camera;
                        currentCamera = defaultCamera;
                        break;
                    }
                    if (camera.cameraType == 3) {
                        defaultCamera = camera;
                        currentCamera = defaultCamera;
                        break;
                    }
                }
            }
        }
    }

    /**
     * cameraGetName writes the id and name into retArgs[0] and retArgs[1]. cameraType comes from
     * the first value captureGetOrient writes: 1 and 2 are kept, and anything else becomes 3.
     */
    private void loadCameras() {
        int cameraCount = ZmfVideo.cameraGetCount();
        for (int i = 0; i < cameraCount; i++) {
            String[] retArgs = new String[2];
            ZmfVideo.cameraGetName(i, retArgs);
            JRTCMediaDeviceCamera device = new JRTCMediaDeviceCamera();
            device.cameraId = retArgs[0];
            device.cameraName = retArgs[1];
            int[] outInfo  = new int[4];
            ZmfVideo.captureGetOrient(device.cameraId, outInfo);
            if (outInfo[0] == 1) {
                device.cameraType = 1;
            } else if (outInfo[0] == 2) {
                device.cameraType = 2;
            } else {
                device.cameraType = 3;
            }
            cameras.add(device);
        }
    }

    /**
     * Same mapping as loadCameras but over the UVC count and names; the entries are appended after
     * the built-in ones.
     */
    private void loadUvcCameras() {
        int uvcCameraCount = ZmfVideo.UVCCameraGetCount();
        for (int i = 0; i < uvcCameraCount; i++) {
            String[] retArgs = new String[2];
            ZmfVideo.UVCCameraGetName(i, retArgs);
            JRTCMediaDeviceCamera device = new JRTCMediaDeviceCamera();
            device.cameraId = retArgs[0];
            device.cameraName = retArgs[1];
            int[] outInfo  = new int[4];
            ZmfVideo.captureGetOrient(device.cameraId, outInfo);
            if (outInfo[0] == 1) {
                device.cameraType = 1;
            } else if (outInfo[0] == 2) {
                device.cameraType = 2;
            } else {
                device.cameraType = 3;
            }
            cameras.add(device);
        }
    }

    /**
     * Matches by cameraId with null-safe TextUtils.equals, so a different object with the same id
     * counts as present; a null camera returns false.
     */
    boolean hasCamera(JRTCMediaDeviceCamera camera) {
        if (camera == null) {
            return false;
        }
        for (JRTCMediaDeviceCamera c : cameras) {
            if (TextUtils.equals(c.cameraId, camera.cameraId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected JRTCMediaDeviceCamera getCurrentCamera() {
        return currentCamera;
    }

    @Override
    protected List<JRTCMediaDeviceCamera> getCameras(){
        // Refreshes on every call, which can change defaultCamera and currentCamera. It returns
        // the internal list itself, which later refreshes or clearCameras empty and refill.
        refreshCameras();
        return cameras;
    }

    @Override
    int setCameraExposure(int level) {
        // Acts on currentCamera whether or not it is open; 3002 means no current camera and 5
        // means the engine refused.
        if (currentCamera != null) {
            CallOptions r = ZmfManager.getInstance().setExposure(currentCamera.cameraId, level);
            if (r.success) {
                return 0;
            } else {
                return 5;
            }
        } else {
            return 3002;
        }
    }

    @Override
    boolean isTorchSupported() {
        if (currentCamera != null) {
            return ZmfManager.getInstance().hasFlash(currentCamera.cameraId);
        } else {
            return false;
        }
    }

    @Override
    int setTorch(boolean on) {
        if (currentCamera != null) {
            // Uses the same result codes as setCameraExposure.
            CallOptions r = ZmfManager.getInstance().enableFlash(currentCamera.cameraId, on);
            if (r.success) {
                return 0;
            } else {
                return 5;
            }
        } else {
            return 3002;
        }
    }

    @Override
    protected int setCameraFocus(float x, float y){
        if (currentCamera != null) {
            // Focus needs a live camera canvas, found by the current camera's id, because setFocus
            // takes its view. Without one, as before startCameraVideo, it returns 3002.
            JRTCVideoCanvas cameraCanvas = findVideoCanvas(currentCamera.cameraId);
            if (cameraCanvas != null) {
                CallOptions r = ZmfManager.getInstance().setFocus(cameraCanvas.getVideoSource(), cameraCanvas.getVideoView(), x, y);
                if (r.success) {
                    return 0;
                } else {
                    return 5;
                }
            }
        }
        return 3002;
    }

    @Override
    public int setCameraZoom(int zoom) {
        if (currentCamera == null) {
            JRTCLog.error(TAG, "setCameraZoom mCamera = null");
            return 3002;
        }
        // Checks run in order: no camera gives 3002, a negative zoom gives 3, a negative max gives
        // 3002, and a zoom above the max gives 3. For example, with max 10, zoom 12 returns 3
        // while zoom 10 reaches setZoom.
        if (zoom < 0) {
            JRTCLog.error(TAG, "Wrong zoom parameters");
            return 3;
        }
        // 获取当前支持的最大焦距
        int maxZoom = getCameraMaxZoom();
        if (maxZoom < 0) {
            JRTCLog.error(TAG, "The current lens does not support zoom");
            return 3002;
        }
        if (zoom > maxZoom) {
            JRTCLog.error(TAG, "Wrong zoom parameter, the maximum focal length is exceeded");
            return 3;
        }
        CallOptions r = ZmfManager.getInstance().setZoom(currentCamera.cameraId, zoom);
        if (r.success) {
            JRTCLog.info(TAG, "Set zoom %d succ", zoom);
            return 0;
        } else {
            JRTCLog.info(TAG, "Set zoom failed!");
            return 5;
        }
    }

    @Override
    int getCameraMaxZoom() {
        if (currentCamera == null) {
            JRTCLog.error(TAG, "getCameraMaxZoom mCamera = null");
            return 3002;
        }
        JRTCLog.info(TAG, "getCameraMaxZoom, camera info: " + currentCamera.cameraName);
        // Returns the engine's value unchanged; setCameraZoom treats a negative value as no zoom
        // support.
        return ZmfManager.getInstance().getMaxZoom(currentCamera.cameraId);
    }

    @Override
    boolean isVideoFileOn(){
        return videoFileOn;
    }

    @Override
    String getVideoFileId(){
        return videoFileId;
    }

    @Override
    int startVideoFile(){
        if (videoFileOn){
            JRTCLog.info(TAG, "Video file capture is turned on");
            return 5;
        }
        JRTCLog.info(TAG, "startVideoFile");
        // Closing the camera first keeps camera capture and file capture from running together.
        closeCamera();
        videoFileOn = true;
        engine.notifyCameraUpdate(true);
        return 0;
    }

    @Override
    protected void stopAllVideos(){
        JRTCLog.info(TAG, "stopAllVideos");
        for (JRTCVideoCanvas videoCanvas : cameraCanvases) {
            videoCanvas.pause();
        }
        cameraCanvases.clear();

        for (JRTCVideoCanvas videoCanvas : fileCanvases) {
            videoCanvas.pause();
        }
        fileCanvases.clear();
        stopVideoFile();

        for (JRTCVideoCanvas videoCanvas : otherCanvases) {
            videoCanvas.pause();
        }
        otherCanvases.clear();

        if (cameraOpened){
            closeCamera();
        }
    }

    @Override
    protected boolean stopAudio(){
        // Audio is marked closed, the router stopped and the mode reset to MODE_NORMAL even when
        // the engine fails to disable it, so this returns true whenever it runs.
        if (audioOpened) {
            CaptureOptions.AudioConfig config = new CaptureOptions.AudioConfig();
            config.enable = false;
            CallOptions r = ZmfManager.getInstance().setAudio(config);
            if ( r.success ) {
                JRTCLog.info(TAG, "Turn off audio");
            } else {
                JRTCLog.info(TAG, "Turn off audio failed");
            }
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioOpened = false;
            audioRouter.stop();
        } else {
            JRTCLog.info(TAG, "Audio has been turned off");
        }
        return !audioOpened;
    }

    @Override
    protected int setSpeakerOn(boolean bOn){
        if (config.defaultAudioRouter) {
            audioRouter.setSpeakerphone(bOn);
        } else {
            audioRouter.applySpeakerState(bOn);
        }
        return 0;
    }

    @Override
    protected boolean startAudio(){
        if (audioOpened){
            JRTCLog.info(TAG, "Audio is turned on");
        } else {
            // This local config shadows the field, so each this.config read below copies an SDK
            // setting into the engine request.
            CaptureOptions.AudioConfig config = new CaptureOptions.AudioConfig();
            config.enable = true;
            config.aecMode = this.config.aecMode;
            config.agcMode = this.config.agcMode;
            config.inputDevice = this.config.audioInputDevice;
            config.outputDevice = this.config.audioOutputDevice;
            config.inputSamplingRate = this.config.audioInputSamplingRate;
            config.outputSamplingRate = this.config.audioOutputSamplingRate;
            config.inputChannelNumber = this.config.audioInputChannelNumber;
            config.outputChannelNumber = this.config.audioOutputChannelNumber;
            config.autoStartOutputDevice = this.config.autoStartAudioOutputDevice;
            config.autoStartInputDevice = this.config.autoStartAudioInputDevice;
            // The router is started before audio is enabled, and only when defaultAudioRouter is
            // set.
            if (this.config.defaultAudioRouter) {
                audioRouter.start(this.config.defaultSpeakerOn, this.config.androidAudioMode);
            }
            CallOptions result = ZmfManager.getInstance().setAudio(config);
            if (result.success){
                JRTCLog.info(TAG, "Turn on the audio");
            } else {
                JRTCLog.info(TAG, "Turn on the audio failed");
            }
            // Set whatever the engine returns, so a failed enable still returns true and a later
            // stopAudio still runs its disable path.
            audioOpened = true;
        }
        return audioOpened;
    }

    @Override
    protected JRTCVideoCanvas startCameraVideo(JRTCMediaDeviceCamera camera,int pictureSize){
        // A null camera reuses currentCamera; a non-null one becomes current before openCamera.
        if (camera != null) {
            currentCamera = camera;
        }
        if (currentCamera == null) {
            JRTCLog.error(TAG, "startCameraVideo camera = null");
            return null;
        }
        JRTCLog.info(TAG, "startCameraVideo");
        // The openCamera result is ignored, so a canvas is created and tracked even when pictureSize
        // did not start.
        openCamera(currentCamera);
        // The canvas source is the camera id, which is how findVideoCanvas and setCameraFocus find
        // it and how switchCamera retargets it.
        JRTCVideoCanvas videoCanvas = new JRTCVideoCanvas(currentCamera.cameraId, pictureSize);
        videoCanvas.resume();
        cameraCanvases.add(videoCanvas);
        return videoCanvas;
    }

    @Override
    protected JRTCVideoCanvas startVideo(String videoSource,int renderType){
        JRTCLog.info(TAG, "startVideo " + videoSource);
        JRTCVideoCanvas videoCanvas = new JRTCVideoCanvas(videoSource, renderType);
        videoCanvas.resume();
        // A source equal to videoFileId starts file capture, which closes the camera, and files
        // the canvas under fileCanvases; any other source goes to otherCanvases.
        if (TextUtils.equals(videoSource, videoFileId)){
            startVideoFile();
            fileCanvases.add(videoCanvas);
        } else {
            otherCanvases.add(videoCanvas);
        }
        return videoCanvas;
    }

    @Override
    protected void stopVideo(@NonNull  JRTCVideoCanvas videoCanvas){
        // A null canvas is logged and ignored.
        if (videoCanvas == null){
            JRTCLog.error(TAG, "canvas is empty");
            return;
        }
        JRTCLog.info(TAG, "stopVideo");
        videoCanvas.pause();
        // The canvas is looked for in the camera list, then the file list. Emptying either list
        // stops that capture, while other canvases are only paused and removed.
        if (cameraCanvases.contains(videoCanvas)){
            cameraCanvases.remove(videoCanvas);
            if (cameraCanvases.size() == 0){
                JRTCLog.info(TAG, "No local video object");
                closeCamera();
            }
        } else if (fileCanvases.contains(videoCanvas)) {
            fileCanvases.remove(videoCanvas);
            if (fileCanvases.size() == 0){
                JRTCLog.info(TAG, "Fileless video object");
                stopVideoFile();
            }
        } else {
            otherCanvases.remove(videoCanvas);
        }
    }
    //切换摄像头
    @Override
    protected int switchCamera(JRTCMediaDeviceCamera camera) {
        // Works only with the camera open and at least two known cameras; every failure path
        // returns 5.
        if (cameraOpened){
            CaptureOptions.Builder builder = new CaptureOptions.Builder();
            // Type 2 asks for a switch, alongside 0 in openCamera and 1 in closeCamera, and
            // carries both the previous and the new source ids.
            builder.type = 2;
            if (currentCamera == null) {
                JRTCLog.error(TAG, "switchCamera mCamera = null");
                return 5;
            }
            builder.previousSourceId = currentCamera.cameraId;
            // currentCamera is only replaced once the engine accepts the switch.
            builder.sourceId = camera.cameraId;
            //校验数量
            if (cameras.size() == 0) {
                JRTCLog.error(TAG, "no camera");
                return 5;
            } else if (cameras.size() == 1) {
                JRTCLog.error(TAG, "Only one camera");
                return 5;
            }
            builder.width = config.captureWidth;
            builder.height = config.captureHeight;
            builder.frameRate = config.captureFrameRate;
            CallOptions r = ZmfManager.getInstance().setCapture(builder);
            if( r.success ) {
                JRTCLog.debug(TAG, "Switching camera");
                currentCamera = camera;
                // Existing camera canvases are repointed to the new id, so later lookups by the
                // current camera's id still find them.
                for (JRTCVideoCanvas canvas : cameraCanvases) {
                    canvas.setVideoSource(builder.sourceId);
                }
                engine.notifyCameraUpdate(true);
                return 0;
            } else {
                JRTCLog.error(TAG, "Switching camera failed");
            }
        } else {
            JRTCLog.error(TAG, "Switching camera is not turned on");
        }
        return 5;
    }
    /***内部相关函数***/
    //打开摄像头
    private boolean openCamera(JRTCMediaDeviceCamera camera) {
        if (defaultCamera == null) {
            JRTCLog.error(TAG, "no default camera");
            return false;
        }
        if (currentCamera == null) {
            JRTCLog.error(TAG, "startCamera mCamera = null");
            return false;
        }
        if (cameraOpened){
            JRTCLog.info(TAG, "Camera is on");
            return true;
        }
        //先关闭视频文件
        stopVideoFile();
        currentCamera = camera;
        //开启摄像头采集逻辑
        CaptureOptions.Builder builder = new CaptureOptions.Builder();
        builder.type = 0;
        builder.sourceId = currentCamera.cameraId;
        builder.width = config.captureWidth;
        builder.height = config.captureHeight;
        builder.frameRate = config.captureFrameRate;
        // Capture size and frame rate come from config, and cameraOpened becomes true only on
        // engine success.
        CallOptions r = ZmfManager.getInstance().setCapture(builder);
        if( r.success ) {
            JRTCLog.info(TAG, "open camera");
            cameraOpened = true;
            engine.notifyCameraUpdate(true);
            return true;
        } else {
            JRTCLog.error(TAG, "open camera failed");
            return false;
        }
    }
    //关闭摄像头
    private boolean closeCamera() {
        // After a close request, the flag is cleared and currentCamera reset to defaultCamera
        // whatever the engine returns, so a later startCameraVideo with a null camera uses the
        // default. A null currentCamera returns false and leaves cameraOpened true.
        if (cameraOpened) {
            CaptureOptions.Builder builder = new CaptureOptions.Builder();
            builder.type = 1;
            if (currentCamera == null) {
                JRTCLog.error(TAG, "stopCamera mCamera = null");
                return false;
            }
            builder.sourceId = currentCamera.cameraId;
            CallOptions r = ZmfManager.getInstance().setCapture(builder);
            if( r.success ) {
                JRTCLog.info(TAG, "close camera");
            } else {
                JRTCLog.error(TAG, "close camera failed");
            }
            cameraOpened = false;
            currentCamera = defaultCamera;
            engine.notifyCameraUpdate(true);
        } else {
            JRTCLog.info(TAG, "camera is off");
        }
        return true;
    }

    //重启音频
    @Override
    protected void restartAudio(){
        // Does nothing while audio is closed. The same request object is sent once with only
        // enable set to false, then refilled from config and sent with enable true; the router and
        // the Android audio mode are left as they are.
        if (!audioOpened) {
            return;
        }
        CaptureOptions.AudioConfig config = new CaptureOptions.AudioConfig();
        config.enable = false;
        ZmfManager.getInstance().setAudio(config);
        config.enable = true;
        config.aecMode = this.config.aecMode;
        config.agcMode = this.config.agcMode;
        config.inputDevice = this.config.audioInputDevice;
        config.outputDevice = this.config.audioOutputDevice;
        config.inputSamplingRate = this.config.audioInputSamplingRate;
        config.outputSamplingRate = this.config.audioOutputSamplingRate;
        config.inputChannelNumber = this.config.audioInputChannelNumber;
        config.outputChannelNumber = this.config.audioOutputChannelNumber;
        config.autoStartOutputDevice = this.config.autoStartAudioOutputDevice;
        config.autoStartInputDevice = this.config.autoStartAudioInputDevice;
        CallOptions result = ZmfManager.getInstance().setAudio(config);
        if (result.success) {
            JRTCLog.info(TAG, "restart audio succ");
        } else {
            JRTCLog.info(TAG, "restart audio fail");
        }
    }

    @Override
    public boolean onAudioInput(int samplingRate, int channelNumber, ByteBuffer data, int size, int bitsPerSample, int duration) {
        // External input is accepted only when the engine does not start the input device itself;
        // the data goes to ZmfAudio under the fixed id inputId.
        if (config.autoStartAudioInputDevice) {
            JRTCLog.error(TAG, "onInput fail, auto start audio input");
            return false;
        } else {
            ZmfAudio.onInput("inputId",samplingRate, channelNumber, data, size, bitsPerSample, duration);
            return true;
        }
    }

    @Override
    public boolean onAudioOutput(int samplingRate, int channelNumber, ByteBuffer data) {
        // Mirrors onAudioInput for output, using the id outputId.
        if (config.autoStartAudioOutputDevice) {
            JRTCLog.error(TAG, "onOutput fail, auto start audio output");
            return false;
        } else {
            ZmfAudio.onOutput("outputId",samplingRate, channelNumber, data);
            return true;
        }
    }

    // 查找并获取视频唯一的 canvas
    @Override
    protected JRTCVideoCanvas findVideoCanvas(String videoSource) {
        // Searches camera, other, then file canvases and returns the first match by source, so a
        // source found in two lists resolves to the earlier list; returns null if none match.
        for (JRTCVideoCanvas canvas : cameraCanvases) {
            if (TextUtils.equals(canvas.getVideoSource(), videoSource)) {
                return canvas;
            }
        }
        for (JRTCVideoCanvas canvas : otherCanvases) {
            if (TextUtils.equals(canvas.getVideoSource(), videoSource)) {
                return canvas;
            }
        }
        for (JRTCVideoCanvas canvas : fileCanvases) {
            if (TextUtils.equals(canvas.getVideoSource(), videoSource)) {
                return canvas;
            }
        }
        return null;
    }

    @Override
    int inputVideoFrame(byte[] data, int format, int width, int height, int rotation, int renderMirror, boolean isKeyFrame){
        // Returns 5 unless startVideoFile, or startVideo with videoFileId, has turned file capture
        // on.
        if (!videoFileOn){
            JRTCLog.error(TAG, "Video file capture is not open");
            return 5;
        }
        String type = null;
        int[] info = null;
        // Frames at least as wide as they are tall count as landscape (0), and others as portrait
        // (90); for example, 480x640 gives 90.
        int orient = width >= height ? 0 : 90;
        // Formats 100 and 101 are encoded H264 and H264-SVC data copied as is, with an 11-slot
        // info array. Other formats are raw and converted to I420, leaving type and info null.
        if (format == 100 || format == 101){
            if (format == 100){
                type = "H264";
            } else {
                type = "H264-SVC";
            }
            info = new int[11];
            info[0] = data.length;
            info[1] = isKeyFrame ? 64 : 0;
            info[2] = 1;
            info[3] = 1;
            info[4] = 0;
            info[5] = isKeyFrame ? 1 : 0;
            info[6] = 0;
            // The buffer grows only when a frame is larger than its capacity, and its position is
            // reset so each frame is written from the start.
            if (videoFileBuffer == null || videoFileBuffer.capacity() < data.length) {
                videoFileBuffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            }
            videoFileBuffer.position(0);
            videoFileBuffer.put(data);
        } else {
            // After clear, limit equals capacity, so this reallocates only for a larger frame.
            if (convertBuffer == null || convertBuffer.limit() < data.length) {
                convertBuffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            }
            convertBuffer.clear();
            convertBuffer.put(data);
            // Sized at 4 bytes per pixel, so 640x480 reserves 1,228,800 bytes, more than I420's
            // 1.5 bytes per pixel needs.
            int outSize = width * height * 4;
            if (videoFileBuffer == null || videoFileBuffer.capacity() < outSize) {
                videoFileBuffer = ByteBuffer.allocateDirect(outSize).order(ByteOrder.nativeOrder());
            }
            ZmfVideo.convertToI420(videoFileBuffer, format, convertBuffer, width, height, orient, new int[]{width, height});
        }
        // The rotation sent is 360 + rotation - orient: rotation 0 with a portrait frame gives
        // 270, and rotation 90 gives 360. The size pair is swapped for portrait, so a 480x640
        // frame is reported as 640x480.
        ZmfVideo.onVideoCapture(videoFileId, renderMirror, 360 + rotation - orient, 360 + rotation - orient,
                orient == 0 ? new int[]{width, height} : new int[]{height, width},
                videoFileBuffer, type, info);
        // info[6] is written as 0 above, so a key-frame request goes to the engine only if
        // onVideoCapture set it to 1; raw frames never trigger one.
        if (info != null && info[6] == 1){
            engine.notifyNeedKeyFrame();
        }
        return 0;
    }

    @Override
    int stopVideoFile(){
        // When file capture is off this does nothing and returns 0. Otherwise it sends a type 1
        // stop for videoFileId, ignores the result, and drops videoFileBuffer so the next session
        // allocates a fresh one.
        if (!videoFileOn){
            JRTCLog.info(TAG, "Video file capture is off");
            return 0;
        }
        JRTCLog.info(TAG, "stopVideoFile");
        CaptureOptions.Builder builder = new CaptureOptions.Builder();
        builder.type = 1;
        builder.sourceId = videoFileId;
        ZmfManager.getInstance().setCapture(builder);
        videoFileOn = false;
        videoFileBuffer = null;
        engine.notifyCameraUpdate(true);
        return 0;
    }

    @Override
    int getAudioRoute(){
        return audioRouter.getAudioType();
    }

    @Override
    int setCaptureRotation(int rotation){
        // -2 calls captureListenRotation with 0X0f and 0, and any other value passes 0 and the
        // rotation itself; the constructor's -2 is never sent until this method runs.
        this.rotation = rotation;
        if (this.rotation == -2){
            ZmfVideo.captureListenRotation(0X0f, 0);
        } else {
            ZmfVideo.captureListenRotation(0, this.rotation);
        }
        return 0;
    }

    @Override
    int setRenderMirror(JRTCVideoCanvas videoCanvas, JRTCAdvanced.RenderMirrorType renderMirror) {
        // A missing canvas, mirror type, view or source each returns 5 before any engine call.
        if (videoCanvas == null) {
            JRTCLog.error(TAG, "setRenderMirror fail, videoCanvas==null");
            return 5;
        }
        if (renderMirror == null) {
            JRTCLog.error(TAG, "setRenderMirror fail, renderMirror==null");
            return 5;
        }
        if (videoCanvas.getVideoView() == null) {
            JRTCLog.error(TAG, "setRenderMirror fail, surfaceView==null");
            return 5;
        }
        if (TextUtils.isEmpty(videoCanvas.getVideoSource())) {
            JRTCLog.error(TAG, "setRenderMirror fail, renderId is empty");
            return 5;
        }
        int mirror = 0;
        // Maps the enum to engine values 0, 1, 2, 3, 4 and 8; for example, MIRROR_FLIP_FROM_TOP
        // sends 8.
        switch (renderMirror) {
            case MIRROR_NONE:
                mirror = 0;
                break;
            case MIRROR_HORIZONTAL:
                mirror = 1;
                break;
            case MIRROR_VERTICAL:
                mirror = 2;
                break;
            case MIRROR_AUTO:
                mirror = 3;
                break;
            case MIRROR_FLIP_FROM_LEFT:
                mirror = 4;
                break;
            case MIRROR_FLIP_FROM_TOP:
                mirror = 8;
                break;
        }
        JRTCLog.info(TAG, "setRenderMirror success, mirror is :" + mirror);
        CallOptions result = ZmfManager.getInstance().setRenderMirror(videoCanvas.getVideoView(), videoCanvas.getVideoSource(), mirror);
        if (!result.success) {
            JRTCLog.error(TAG, "设置镜像失败");
            return 5;
        }
        return 0;
    }

    @Override
    int setRenderEffect(JRTCVideoCanvas videoCanvas, String effectFeature, String effectId, Object[] effectParams) {
        CaptureOptions.RenderEffectParams params = new CaptureOptions.RenderEffectParams();
        params.view = videoCanvas.getVideoView();
        params.renderId = videoCanvas.getVideoSource();
        // An unknown feature name becomes 0, like "None", and a null name throws
        // NullPointerException from the string switch.
        params.effectType = parseEffectType(effectFeature);
        params.effectId = effectId;
        params.effectParams = effectParams;
        CallOptions result = ZmfManager.getInstance().setRenderEffect(params);
        if (result.success) {
            return 0;
        } else {
            JRTCLog.error(TAG, "渲染特效失败");
            return 5;
        }
    }

    @Override
    int freezeRender(JRTCVideoCanvas canvas, boolean freeze) {
        // Targets the canvas's view and source; returns 0 on engine success and 5 otherwise.
        CaptureOptions.RenderFreezeParams params = new CaptureOptions.RenderFreezeParams();
        params.view = canvas.getVideoView();
        params.renderId = canvas.getVideoSource();
        params.freeze = freeze;
        CallOptions result = ZmfManager.getInstance().freezeRender(params);
        if (result.success) {
            return 0;
        } else {
            JRTCLog.error(TAG, "冻结渲染失败");
            return 5;
        }
    }

    @Override
    int takeSnapshot(JRTCVideoCanvas videoCanvas, int snapshotWidth, int snapshotHeight, String snapshotPath) {
        CaptureOptions.SnapshotParams params = new CaptureOptions.SnapshotParams();
        // Only the canvas source is passed, together with the requested size and output path.
        params.renderId = videoCanvas.getVideoSource();
        params.width = snapshotWidth;
        params.height = snapshotHeight;
        params.path = snapshotPath;
        CallOptions result = ZmfManager.getInstance().takeSnapshot(params);
        if (result.success) {
            return 0;
        } else {
            JRTCLog.error(TAG, "截屏失败");
            return 5;
        }
    }

    /**
     * Names are case-sensitive, so "blur" does not match "Blur" and maps to 0.
     */
    private int parseEffectType(String effectFeature) {
        switch (effectFeature) {
            case "None":
                return 0;
            case "Blur":
                return 1;
            case "Grey":
                return 2;
            case "Mask":
                return 3;
            case "Magnifier":
                return 4;
            default:
                return 0;
        }
    }


    @Override
    void clearCameras() {
        cameras.clear();
    }
}
