/*
 * Implements the media device layer over the Zmf engine: it lists cameras, opens and closes
 * camera, screen and pushed-frame capture, starts and stops audio, and tracks render canvases.
 * Capture state lives in flags such as mCameraOpen and mVideoFileOpen, and camera capture and file
 * capture exclude each other, because opening one stops the other first. Canvases sit in three
 * lists by source, and removing the last camera or file canvas closes that capture. Engine
 * notifications arrive through onZmfNotify, are matched to a canvas by render id and forwarded to
 * every registered callback on the client thread.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cyvabex.cloud.zmf.ZmfVideo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a listener with both the client and the engine in the constructor; destroyObj
 * removes both registrations and uninitialises the engine.
 */
class JCMediaDeviceImpl extends JCMediaDevice implements JCClientCallback, ZmfEngine.ZmfNotifyListener {

    static final String TAG = JCMediaDeviceImpl.class.getSimpleName();
    private JCClient mClient;
    /**
     * Starts with the constructor's callback; every notify method loops over this list on the
     * client thread.
     */
    private List<JCMediaDeviceCallback> mCallbacks = new ArrayList<>();
    private boolean mCameraOpen;
    private boolean mVideoFileOpen;
    private boolean mAudioStart;
    /**
     * Capture size and rate sent to the engine when the camera opens or switches; defaults are
     * 640x360 at 24 fps, and setCameraProperty changes them without touching a camera that is
     * already open.
     */
    private int mWidth, mHeight, mFramerate;
    /**
     * Read only when enableScreenCapture(true) opens screen capture; defaults are 1280x720 at 10
     * fps.
     */
    private int mScreenCaptureWidth, mScreenCaptureHeight, mScreenCaptureFrameRate;
    /**
     * Canvases on the local camera; when stopVideo removes the last one, the camera closes.
     */
    private List<JCMediaDeviceVideoCanvas> mCameraCanvas = new ArrayList<>();
    /**
     * Canvases on mVideoFileId; when stopVideo removes the last one, file capture stops.
     */
    private List<JCMediaDeviceVideoCanvas> mVideoFileCanvas = new ArrayList<>();
    /**
     * Canvases on any other render id; removing them never stops capture.
     */
    private List<JCMediaDeviceVideoCanvas> mOtherCanvas = new ArrayList<>();
    private List<JCMediaDeviceCamera> mCameraDevices = new ArrayList<>();
    private AudioManager mAudioManager;
    private String mVideoFileId;
    /**
     * Camera in use: reset to defaultCamera on open and on close, and set to the new camera only
     * after a successful switch.
     */
    private JCMediaDeviceCamera mCamera;
    /**
     * Reused across frames and reallocated only when a frame needs more room; stopVideoFile drops
     * it.
     */
    private ByteBuffer mVideoFileFrameBuffer;
    private AndroidAudioManager mAndroidAudioManager;
    private int mVideoAngle;

    JCMediaDeviceImpl(JCClient client, JCMediaDeviceCallback callback) {
        if (client == null) {
            throw new RuntimeException("JCClient cannot be null!");
        }
        if (callback == null) {
            throw new RuntimeException("JCMediaDeviceCallback cannot be null!");
        }

        // With an uninitialised client it only logs and returns, so the engine is not initialised,
        // no callback is registered, and mClient and both audio managers stay null.
        if (client.getState() == JCClient.STATE_NOT_INIT) {
            JCLog.error(TAG, "JCClient not initialized.");
            return;
        }

        JCParam.Init param = new JCParam.Init();
        param.context = client.getContext();
        // Runs before refreshCameras, so the camera query happens after engine initialisation.
        ZmfEngine.getInstance().initialize(param);

        mCameraOpen = false;
        mVideoFileOpen = false;
        mAudioStart = false;
        mWidth = 640;
        mHeight = 360;
        mFramerate = 24;

        mScreenCaptureWidth = 1280;
        mScreenCaptureHeight = 720;
        mScreenCaptureFrameRate = 10;
        // 默认 -1，根据横竖屏切换旋转角度
        // 如果要固定角度，比如坚屏，保持横竖屏角度都是 0，可以设置setVideoAngle(0)
        mVideoAngle = -1;

        refreshCameras();

        // Fixed id under which pushed frames go to the engine; startVideo treats a canvas with
        // this render id as a file canvas.
        mVideoFileId = "6e946949562a5cee94987c91ae53162b";

        mClient = client;
        mCallbacks.add(callback);

        mClient.addCallback(this);

        ZmfEngine.getInstance().addZmfNotifyListener(this);

        mAudioManager = (AudioManager) mClient.getContext().getSystemService(Context.AUDIO_SERVICE);

        // Route changes from AndroidAudioManager are posted asynchronously as
        // onAudioOutputTypeChange with the audio type current when the post runs.
        mAndroidAudioManager = new AndroidAudioManager(mClient.getContext(), new AndroidAudioManager.ICallback() {
            @Override
            public void onAudioRouteChange(int newAudioType) {
                notifyAudioOutputTypeChange(false);
            }
        });

        // 音频参数，startAudio 时传给 zmf
        audioParam = new JCMediaDeviceAudioParam();
    }

    /**
     * Rebuilds mCameraDevices from the engine and picks the camera to use. cameraType copies
     * orient[0] when it is 1 or 2 and is 3 otherwise. A defaultCamera still listed is kept;
     * otherwise the choice falls to a type 1 camera, then type 2, then any other, and null with no
     * cameras. Because each candidate variable is overwritten in the loop, the last camera of a
     * type wins.
     */
    private void refreshCameras() {
        mCameraDevices.clear();
        int cameraCount = ZmfVideo.cameraGetCount();
        JCMediaDeviceCamera cameraFront = null, cameraBack = null, cameraOther = null;
        for (int index = 0; index < cameraCount; index++) {
            String[] names = new String[2];
            ZmfVideo.cameraGetName(index, names);
            JCMediaDeviceCamera camera = new JCMediaDeviceCamera();
            camera.cameraId = names[0];
            camera.cameraName = names[1];

            int[] orient = new int[4];
            ZmfVideo.captureGetOrient(camera.cameraId, orient);
            if (orient[0] == 1) {
                camera.cameraType = 1;
                cameraFront = camera;
            } else if (orient[0] == 2) {
                camera.cameraType = 2;
                cameraBack = camera;
            } else {
                camera.cameraType = 3;
                cameraOther = camera;
            }
            mCameraDevices.add(camera);
        }
        if (!hasCamera(defaultCamera)) {
            if (cameraFront != null) {
                defaultCamera = cameraFront;
                mCamera = cameraFront;
            } else if (cameraBack != null) {
                defaultCamera = cameraBack;
                mCamera = cameraBack;
            } else if (cameraOther != null) {
                defaultCamera = cameraOther;
                mCamera = cameraOther;
            } else {
                defaultCamera = null;
                mCamera = null;
            }
        } else {
            mCamera = defaultCamera;
        }
    }

    /**
     * Matches by cameraId rather than identity, so a camera object from an earlier refresh still
     * counts; null returns false.
     */
    boolean hasCamera(JCMediaDeviceCamera camera) {
        if (camera == null) {
            return false;
        }

        for (JCMediaDeviceCamera cameraItem : mCameraDevices) {
            if (TextUtils.equals(cameraItem.cameraId, camera.cameraId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears callbacks and the camera list, unregisters from client and engine, and uninitialises
     * the engine; capture, audio and canvases are not stopped here.
     */
    @Override
    protected void destroyObj() {
        mCameraDevices.clear();
        mCallbacks.clear();
        if (mClient != null) {
            mClient.removeCallback(this);
        }
        mClient = null;
        ZmfEngine.getInstance().removeZmfNotifyListener(this);
        ZmfEngine.getInstance().uninitialize();
    }

    @Override
    public boolean isCameraOpen() {
        return mCameraOpen;
    }

    @Override
    public boolean isVideoFileOpen() {
        return mVideoFileOpen;
    }

    /**
     * With the internal audio logic, speaker on means audio type 1 from AndroidAudioManager;
     * otherwise the system AudioManager answers.
     */
    @Override
    public boolean isSpeakerOn() {
        if (useInternalAudioDeviceLogic) {
            return mAndroidAudioManager.getAudioType() == 1;
        } else
            return mAudioManager.isSpeakerphoneOn();
    }

    @Override
    public JCMediaDeviceCamera getCamera() {
        return mCamera;
    }

    /**
     * Returns the internal list itself, so callers see later refreshes and any change they make
     * alters this object's camera list.
     */
    @Override
    public List<JCMediaDeviceCamera> getCameras() {
        return mCameraDevices;
    }

    @Override
    public String getVideoFileId() {
        return mVideoFileId;
    }

    /**
     * Switches capture from the camera to pushed frames by closing the camera, setting the flag
     * and notifying; the engine gets no call here, and frames arrive through setVideoFileFrame. A
     * repeat call returns true without notifying.
     */
    @Override
    public boolean startVideoFile() {
        if (mVideoFileOpen) {
            JCLog.info(TAG, "Video file capture is turned on");
            return true;
        }

        stopCamera();

        mVideoFileOpen = true;
        notifyCameraUpdate(true);
        return true;
    }

    /**
     * Frames are dropped with a log unless startVideoFile ran first.
     */
    @Override
    public void setVideoFileFrame(byte[] data, int format, int width, int height, int angle, int mirror, boolean requestKey) {
        if (!mVideoFileOpen) {
            JCLog.error(TAG, "Video file capture is not open");
            return;
        }

        int[] encodeParam = null;
        // 宽不小于高时为 0，否则为 90
        int orient = width >= height ? 0 : 90;

        // Format 100 takes data as an already encoded frame: the bytes are copied unchanged, and
        // encodeParam carries the byte length at index 0 and the key-frame request at index 5.
        if (format == 100) {
            // 编码视频
            encodeParam = new int[]{
                    data.length,
                    0,
                    0,
                    1,
                    0,
                    requestKey ? 1 : 0,
                    0,
                    0,
                    0,
                    0,
                    0
            };

            // 检查内部是否已经创建
            if (mVideoFileFrameBuffer == null || mVideoFileFrameBuffer.capacity() < data.length) {
                mVideoFileFrameBuffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            }

            // Writing from position 0 lets each frame overwrite the previous one in the reused
            // buffer.
            mVideoFileFrameBuffer.position(0);
            mVideoFileFrameBuffer.put(data);
        } else {
            // Raw input is copied into a fresh native-order direct buffer on every call so
            // convertToI420 can read it as a ByteBuffer.
            ByteBuffer frameBuffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            frameBuffer.position(0);
            frameBuffer.put(data);

            // Destination is sized at 4 bytes per pixel, for example 640x360 gives 921600 bytes,
            // which covers I420 output at 1.5 bytes per pixel.
            int bufferSize = width * height * 4;
            // 检查内部是否已经创建
            if (mVideoFileFrameBuffer == null || mVideoFileFrameBuffer.capacity() < bufferSize) {
                mVideoFileFrameBuffer = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder());
            }

            ZmfVideo.convertToI420(mVideoFileFrameBuffer, format, frameBuffer, width, height, orient, new int[]{width, height});
        }

        // Rotation is angle minus orient plus 360: a 360x640 frame with angle 90 gives orient 90
        // and 90+360-90 = 360 with dimensions passed as 640x360, and a 640x360 frame with angle 0
        // also gives 360. The codec name is H264 only for format 100 and null for raw frames.
        ZmfVideo.onVideoCapture(
                mVideoFileId,
                mirror,
                angle + 360 - orient,
                angle + 360 - orient,
                // 竖向时宽高互换
                orient == 0 ? new int[]{width, height} : new int[]{height, width},
                mVideoFileFrameBuffer,
                format == 100 ? "H264" : null,
                encodeParam
        );
    }

    /**
     * Closes capture under mVideoFileId with the same type value stopCamera uses, drops the frame
     * buffer and notifies; when already off it returns true without calling the engine.
     */
    @Override
    public boolean stopVideoFile() {
        if (!mVideoFileOpen) {
            JCLog.info(TAG, "Video file capture is off");
            return true;
        }

        JCParam.CameraDeal param = new JCParam.CameraDeal();
        param.type = 1;
        param.camera = mVideoFileId;

        ZmfEngine.getInstance().dealCamera(param);

        mVideoFileOpen = false;
        mVideoFileFrameBuffer = null;
        notifyCameraUpdate(true);
        return true;
    }

    @Override
    public int getAudioRouteType() {
        return mAndroidAudioManager.getAudioType();
    }

    /**
     * -1 makes capture and render both follow device rotation, called with 15 and 0; any other
     * value fixes both to that angle.
     */
    @Override
    public void setVideoAngle(int angle) {
        mVideoAngle = angle;
        if (mVideoAngle == -1) {
            // 自动转向
            ZmfVideo.captureListenRotation(15, 0);
            ZmfVideo.renderListenRotation(15, 0);
        } else {
            // 设置固定角度
            ZmfVideo.captureListenRotation(0, mVideoAngle);
            ZmfVideo.renderListenRotation(0, mVideoAngle);
        }
    }

    @Override
    public int getVideoAngle() {
        return mVideoAngle;
    }

    /**
     * Opens the default camera if needed and returns a resumed canvas on its id, tracked in
     * mCameraCanvas; it returns null only when there is no default camera.
     */
    @Override
    public JCMediaDeviceVideoCanvas startCameraVideo(int canvasType) {
        if (defaultCamera == null) {
            return null;
        }
        JCLog.info(TAG, "startCameraVideo");
        startCamera();

        JCMediaDeviceVideoCanvas canvas = new JCMediaDeviceVideoCanvas(mClient.getContext(), defaultCamera.cameraId, canvasType, false);
        canvas.resume();
        mCameraCanvas.add(canvas);
        return canvas;
    }

    /**
     * Any render id gets a canvas. The file id also turns on file capture, which closes the
     * camera, and files the canvas in mVideoFileCanvas; every other id goes to mOtherCanvas.
     */
    @Override
    public JCMediaDeviceVideoCanvas startVideo(String renderId, int canvasType) {
        JCLog.info(TAG, "startVideo " + renderId);
        JCMediaDeviceVideoCanvas canvas = new JCMediaDeviceVideoCanvas(mClient.getContext(), renderId, canvasType, false);
        canvas.resume();

        if (TextUtils.equals(renderId, mVideoFileId)) {
            startVideoFile();
            mVideoFileCanvas.add(canvas);
        } else {
            mOtherCanvas.add(canvas);
        }
        return canvas;
    }

    /**
     * Pauses the canvas and removes it from the list that holds it; emptying the camera or file
     * list closes that capture. A canvas found in no list is only paused.
     */
    @Override
    public void stopVideo(@NonNull JCMediaDeviceVideoCanvas canvas) {
        if (canvas == null) {
            JCLog.error(TAG, "canvas is empty");
            return;
        }
        JCLog.info(TAG, "stopVideo");
        canvas.pause();

        if (mCameraCanvas.contains(canvas)) {
            mCameraCanvas.remove(canvas);

            if (mCameraCanvas.size() == 0) {
                JCLog.info(TAG, "No local video object");
                stopCamera();
            }
        } else if (mVideoFileCanvas.contains(canvas)) {
            mVideoFileCanvas.remove(canvas);

            if (mVideoFileCanvas.size() == 0) {
                JCLog.info(TAG, "Fileless video object");
                stopVideoFile();
            }
        } else {
            mOtherCanvas.remove(canvas);
        }
    }

    @Override
    public boolean isAudioStart() {
        return mAudioStart;
    }

    /**
     * Copies the device, sampling rate and channel settings from audioParam into the engine
     * request, so later changes to audioParam apply only on the next start.
     */
    @Override
    public boolean startAudio() {
        if (mAudioStart) {
            JCLog.info(TAG, "Audio is turned on");
        } else {
            JCParam.AudioDeal param = new JCParam.AudioDeal();
            param.start = true;
            param.inputDevice = audioParam.audioInputDevice;
            param.outputDevice = audioParam.audioOutputDevice;
            param.inputSamplingRate = audioParam.audioInputSamplingRate;
            param.outputSamplingRate = audioParam.audioOutputSamplingRate;
            param.inputChannelNumber = audioParam.audioInputChannelNumber;
            param.outputChannelNumber = audioParam.audioOutputChannelNumber;

            if (ZmfEngine.getInstance().dealAudio(param).succ) {
                JCLog.info(TAG, "Turn on the audio");
            } else {
                JCLog.info(TAG, "Turn on the audio failed");
            }

            // The flag is set whether or not the engine reports success, so later calls take the
            // already-on branch.
            mAudioStart = true;

            // AndroidAudioManager starts only with the internal audio logic, using
            // defaultSpeakerOn and the configured Android audio mode.
            if (useInternalAudioDeviceLogic) {
                mAndroidAudioManager.start(defaultSpeakerOn, audioParam.androidAudioMode);
            }
        }
        return mAudioStart;
    }

    /**
     * Returns true when audio ends up off, including when it was already off.
     */
    @Override
    public boolean stopAudio() {
        if (mAudioStart) {
            JCParam.AudioDeal param = new JCParam.AudioDeal();
            param.start = false;
            if (ZmfEngine.getInstance().dealAudio(param).succ) {
                JCLog.info(TAG, "Turn off audio");
            } else {
                JCLog.info(TAG, "Turn off audio failed");
            }
            // Puts the system audio mode back to MODE_NORMAL after the engine stops audio.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioStart = false;

            mAndroidAudioManager.stop();
        } else {
            JCLog.info(TAG, "Audio has been turned off");
        }
        return !mAudioStart;
    }

    /**
     * Needs a default camera, and an open camera returns true at once. Otherwise file capture
     * stops first, so only one local source runs, and the default camera opens at mWidth x mHeight
     * and mFramerate.
     */
    @Override
    public boolean startCamera() {
        if (defaultCamera == null) {
            JCLog.error(TAG, "no default camera");
            return false;
        }

        if (mCameraOpen) {
            JCLog.info(TAG, "Camera is on");
            return true;
        }

        stopVideoFile();

        mCamera = defaultCamera;

        JCParam.CameraDeal param = new JCParam.CameraDeal();
        param.type = 0;
        param.camera = mCamera.cameraId;
        param.width = mWidth;
        param.height = mHeight;
        param.framerate = mFramerate;

        if (ZmfEngine.getInstance().dealCamera(param).succ) {
            JCLog.info(TAG, "open camera");
            // The flag and notification change only on engine success, so a failed open leaves the
            // camera closed and can be retried.
            mCameraOpen = true;
            notifyCameraUpdate(true);
            return true;
        } else {
            JCLog.error(TAG, "open camera failed");
            return false;
        }
    }

    /**
     * Clears the flag and notifies even when the engine reports failure, and always returns true.
     * mCamera goes back to defaultCamera, so a camera chosen by switching is not kept.
     */
    @Override
    public boolean stopCamera() {
        if (mCameraOpen) {

            JCParam.CameraDeal param = new JCParam.CameraDeal();
            param.type = 1;
            param.camera = mCamera.cameraId;

            if (ZmfEngine.getInstance().dealCamera(param).succ) {
                JCLog.info(TAG, "close camera");
            } else {
                JCLog.error(TAG, "close camera failed");
            }

            mCameraOpen = false;
            mCamera = defaultCamera;
            notifyCameraUpdate(true);
        } else {
            JCLog.info(TAG, "camera is off");
        }
        return true;
    }

    /**
     * Moves to the camera after mCamera in list order and wraps to the first. With cameras [A, B,
     * C] and mCamera C, the loop finds no successor and index 0 (A) is chosen; a mCamera missing
     * from the list also gives A. With one camera or none it returns true unchanged, and with the
     * camera closed it returns false.
     */
    @Override
    public boolean switchCamera() {
        if (mCameraOpen) {
            if (mCameraDevices.size() <= 1) {
                JCLog.info(TAG, "no camera switch");
                return true;
            }

            boolean found = false;
            JCMediaDeviceCamera targetCamera = null;
            for (JCMediaDeviceCamera cameraItem : mCameraDevices) {
                if (found) {
                    targetCamera = cameraItem;
                    break;
                }
                if (TextUtils.equals(cameraItem.cameraId, mCamera.cameraId)) {
                    found = true;
                }
            }

            if (targetCamera == null) {
                targetCamera = mCameraDevices.get(0);
            }

            return switchCamera(targetCamera);
        } else {
            JCLog.error(TAG, "Switching camera is not turned on");
            return false;
        }
    }

    /**
     * Uses the same capture size as startCamera. With exactly one listed camera it returns true
     * without asking the engine, and with none it returns false. defaultCamera is not changed, so
     * the next stop or start goes back to it.
     */
    @Override
    public boolean switchCamera(JCMediaDeviceCamera camera) {
        if (mCameraOpen) {
            JCParam.CameraDeal param = new JCParam.CameraDeal();
            param.type = 2;
            // The previous id is captured here; mCamera is replaced only after the engine
            // confirms the switch.
            param.switchedCamera = mCamera.cameraId;
            param.camera = camera.cameraId;

            if (mCameraDevices.size() == 0) {
                return false;
            } else if (mCameraDevices.size() == 1) {
                JCLog.info(TAG, "Only one camera");
                return true;
            }

            param.width = mWidth;
            param.height = mHeight;
            param.framerate = mFramerate;

            if (ZmfEngine.getInstance().dealCamera(param).succ) {
                mCamera = camera;
                // Every camera canvas is retargeted to the new camera id so local preview follows
                // the switch.
                for (JCMediaDeviceVideoCanvas canvas : mCameraCanvas) {
                    canvas.replace(param.camera);
                }
                notifyCameraUpdate(true);
                return true;
            } else {
                JCLog.error(TAG, "Switching camera failed");
            }
        } else {
            JCLog.error(TAG, "Switching camera is not turned on");
        }
        return false;
    }

    /**
     * Pauses and forgets every canvas in all three lists, then stops file capture and the camera;
     * the lists are cleared directly, so stopVideo's last-canvas handling is not used.
     */
    @Override
    public void stopAllVideos() {
        JCLog.info(TAG, "stopAllVideos");

        for (JCMediaDeviceVideoCanvas canvas : mCameraCanvas) {
            canvas.pause();
        }
        mCameraCanvas.clear();

        for (JCMediaDeviceVideoCanvas canvas : mVideoFileCanvas) {
            canvas.pause();
        }
        mVideoFileCanvas.clear();
        stopVideoFile();

        for (JCMediaDeviceVideoCanvas canvas : mOtherCanvas) {
            canvas.pause();
        }
        mOtherCanvas.clear();

        if (mCameraOpen) {
            stopCamera();
        }
    }

    @Override
    public void setCameraProperty(int width, int height, int framerate) {
        mWidth = width;
        mHeight = height;
        mFramerate = framerate;
    }

    @Override
    public void setScreenCaptureProperty(int width, int height, int framerate) {
        mScreenCaptureWidth = width;
        mScreenCaptureHeight = height;
        mScreenCaptureFrameRate = framerate;
    }

    /**
     * Compares the id with the engine's front and back capture ids rather than reading the stored
     * cameraType: 1 for front, 2 for back, 3 otherwise, and 0 for an index outside the list.
     */
    @Override
    public int getCameraType(int index) {
        if (index >= 0 && index < mCameraDevices.size()) {
            if (mCameraDevices.get(index).cameraId.equals(ZmfVideo.CaptureFront())) {
                return 1;
            } else if (mCameraDevices.get(index).cameraId.equals(ZmfVideo.CaptureBack())) {
                return 2;
            } else {
                return 3;
            }
        } else {
            return 0;
        }
    }

    /**
     * Chooses between the two audio managers the same way isSpeakerOn does, so the state read back
     * matches the one set.
     */
    @Override
    public void enableSpeaker(boolean enable) {
        if (useInternalAudioDeviceLogic) {
            mAndroidAudioManager.setSpeakerphoneOn(enable);
        } else {
            mAudioManager.setSpeakerphoneOn(enable);
        }
    }

    /**
     * Duplicates are allowed and each copy is notified; removeCallback drops one occurrence per
     * call.
     */
    @Override
    protected void addCallback(JCMediaDeviceCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCMediaDeviceCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Client login, logout and state events are received but ignored.
     */
    @Override
    public void onLogin(boolean result, int code) {

    }

    @Override
    public void onLogout(int code) {

    }

    @Override
    public void onClientStateChange(int state, int oldState) {

    }

    /**
     * Posts to the client thread with sync passed to post, and every caller in this class passes
     * true. mCallbacks is read when the runnable runs, so callbacks added or removed before then
     * count.
     */
    private void notifyCameraUpdate(boolean sync) {
        JCLog.info(TAG, "async:%b notifyCameraUpdate", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Camera change");
                for (JCMediaDeviceCallback callback : mCallbacks) {
                    callback.onCameraUpdate();
                }
            }
        }, sync);
    }

    /**
     * Every caller in this class passes false; the audio type is read when the runnable runs, not
     * when the route changed.
     */
    private void notifyAudioOutputTypeChange(boolean sync) {
        JCLog.info(TAG, "async:%b notifyAudioOutputTypeChange", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "audio route change " + mAndroidAudioManager.getAudioType());
                for (JCMediaDeviceCallback callback : mCallbacks) {
                    callback.onAudioOutputTypeChange(mAndroidAudioManager.getAudioType());
                }
            }
        }, sync);
    }

    /**
     * The canvas lookup happens on the client thread; a render id with no tracked canvas is logged
     * and dropped, so no callback fires.
     */
    private void notifyRenderReceived(final String renderId, boolean sync) {
        JCLog.info(TAG, "async:%b notifyRenderReceived", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCMediaDeviceVideoCanvas canvas = getCanvasByRenderId(renderId);

                if (canvas == null) {
                    JCLog.error(TAG, "Render object not found");
                    return;
                }

                JCLog.info(TAG, "Received rendering data " + renderId);
                for (JCMediaDeviceCallback callback : mCallbacks) {
                    callback.onRenderReceived(canvas);
                }
            }
        }, sync);
    }

    /**
     * Same lookup and drop rule as notifyRenderReceived, forwarding onRenderStart instead.
     */
    private void notifyRenderStart(final String renderId, boolean sync) {
        JCLog.info(TAG, "async:%b notifyRenderStart", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCMediaDeviceVideoCanvas canvas = getCanvasByRenderId(renderId);

                if (canvas == null) {
                    JCLog.error(TAG, "Render object not found");
                    return;
                }

                JCLog.info(TAG, "Start of rendering");
                for (JCMediaDeviceCallback callback : mCallbacks) {
                    callback.onRenderStart(canvas);
                }
            }
        }, sync);
    }

    /**
     * Same lookup and drop rule as notifyRenderReceived, forwarding onVideoError instead.
     */
    private void notifyVideoError(final String renderId, boolean sync) {
        JCLog.info(TAG, "async:%b notifyVideoError", sync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCMediaDeviceVideoCanvas canvas = getCanvasByRenderId(renderId);
                if (canvas == null) {
                    JCLog.error(TAG, "Render object not found");
                    return;
                }

                JCLog.info(TAG, "video error");
                for (JCMediaDeviceCallback callback : mCallbacks) {
                    callback.onVideoError(canvas);
                }
            }
        }, sync);
    }

    /**
     * Opens or closes capture on the engine's screen source, using the same type values as the
     * camera, with size and rate from setScreenCaptureProperty. No flag is kept for screen
     * capture, so every call goes straight to the engine.
     */
    @Override
    protected boolean enableScreenCapture(boolean enable) {
        JCParam.CameraDeal param = new JCParam.CameraDeal();
        if (enable) {
            param.type = 0;
            param.camera = ZmfVideo.CaptureScreen;
            param.width = mScreenCaptureWidth;
            param.height = mScreenCaptureHeight;
            param.framerate = mScreenCaptureFrameRate;
            if (ZmfEngine.getInstance().dealCamera(param).succ) {
                JCLog.info(TAG, "Screen sharing Capture is successfully turned on");
                return true;
            } else {
                JCLog.error(TAG, "Screen sharing Capture failed to open");
                return false;
            }
        } else {
            param.type = 1;
            param.camera = ZmfVideo.CaptureScreen;
            if (ZmfEngine.getInstance().dealCamera(param).succ) {
                JCLog.info(TAG, "Screen sharing Capture closed successfully");
                return true;
            } else {
                JCLog.error(TAG, "Screen sharing Capture close failed");
                return false;
            }
        }
    }

    /**
     * Searches camera, then other, then file canvases and returns the first whose video source
     * equals renderId, so with two canvases on one id only the first found gets events.
     */
    private JCMediaDeviceVideoCanvas getCanvasByRenderId(String renderId) {
        for (JCMediaDeviceVideoCanvas canvas : mCameraCanvas) {
            if (TextUtils.equals(canvas.getVideoSource(), renderId))
                return canvas;
        }
        for (JCMediaDeviceVideoCanvas canvas : mOtherCanvas) {
            if (TextUtils.equals(canvas.getVideoSource(), renderId))
                return canvas;
        }
        for (JCMediaDeviceVideoCanvas canvas : mVideoFileCanvas) {
            if (TextUtils.equals(canvas.getVideoSource(), renderId))
                return canvas;
        }
        return null;
    }

    /**
     * Drops actions that JCNotify.canDealZmf rejects and parses the rest. Parsed types 1, 2 and 3
     * map to render received, render start and video error, all posted with sync false; any other
     * type is ignored.
     */
    @Override
    public void onZmfNotify(String action, int requestId, String description) {
        if (!JCNotify.canDealZmf(action)) {
            return;
        }

        JCLog.info(TAG, "name=%s cookie:%d info=%s", action, requestId, description == null ? "" : description);
        JCNotify.Media notify = new JCNotify().new Media(action, description);
        if (notify.type == 1) {
            notifyRenderReceived(notify.renderReceived.renderId, false);
        } else if (notify.type == 2) {
            notifyRenderStart(notify.renderStart.renderId, false);
        } else if (notify.type == 3) {
            notifyVideoError(notify.videoError.renderId, false);
        }
    }
}
