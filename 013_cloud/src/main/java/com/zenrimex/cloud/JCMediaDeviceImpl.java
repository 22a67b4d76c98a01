/*
 * Sits between the public media-device API and the Zmf engine. It enumerates cameras, opens camera
 * or file-fed capture, starts and stops audio, and tracks the canvases that render each video
 * source. The constructor initializes the engine, picks a current camera and registers this object
 * with the client and as an engine notify listener; destroyObj removes those registrations and
 * uninitializes the engine. Camera capture and video-file capture exclude each other, because
 * starting either one stops the other first. Removing the last canvas of a kind closes its source.
 * Event notifications are posted through JCClientThreadImpl, while raw audio and video frames go
 * straight to the frame callbacks.
 */
package com.zenrimex.cloud;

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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the media device, the client callback, the engine notify listener and the
 * audio and video frame hook, so every source reaches the same shared fields.
 */
class JCMediaDeviceImpl extends JCMediaDevice
        implements JCClientCallback, ZmfEngine.ZmfNotifyListener,
        ZmfAudio.InputCallback, ZmfAudio.OutputCallback,
        ZmfVideo.CaptureCallback, ZmfVideo.RenderCallback {
    static final String TAG = JCMediaDeviceImpl.class.getSimpleName();

    /**
     * Stays null when the constructor returns early for a client in state 0, which is why
     * destroyObj checks it before removing the callback.
     */
    private JCClient mClient;
    /**
     * Every notify method loops over this list. add does not check for duplicates, so a callback
     * added twice is called twice per event.
     */
    private List<JCMediaDeviceCallback> mCallbacks = new ArrayList<>();

    /**
     * Set true only after the engine reports a successful open in startCamera. stopCamera clears
     * it even if the engine close fails.
     */
    private boolean mCameraOpen;
    /**
     * Set by startVideoFile and cleared by stopVideoFile. While it is false, setVideoFileFrame
     * drops every frame.
     */
    private boolean mVideoFileOpen;
    /**
     * Serves as the capture id for file frames, as the source id matched in startVideo and as the
     * camera id closed in stopVideoFile.
     */
    private String mVideoFileId;
    /**
     * startAudio sets this true whether or not the engine start succeeded; stopAudio clears it.
     */
    private boolean mAudioStart;

    // 视频参数
    private int mWidth;
    /**
     * mWidth, mHeight and mFramerate are read only when a camera is opened or switched, so
     * changing them does not affect a camera that is already running.
     */
    private int mHeight;
    private int mFramerate;
    private int mCameraZoomRatio;
    /**
     * Used only by enableScreenCapture when it opens screen capture.
     */
    private int mScreenCaptureWidth;
    private int mScreenCaptureHeight;
    private int mScreenCaptureFrameRate;

    // 所有视频画布
    private List<JCMediaDeviceVideoCanvas> mCameraCanvas = new ArrayList<>();
    /**
     * mVideoFileCanvas holds canvases whose source equals mVideoFileId, and mOtherCanvas holds
     * canvases for any other source. Camera canvases from startCameraVideo sit in the list above.
     * stopVideo uses list membership to decide which source, if any, to close.
     */
    private List<JCMediaDeviceVideoCanvas> mVideoFileCanvas = new ArrayList<>();
    private List<JCMediaDeviceVideoCanvas> mOtherCanvas = new ArrayList<>();

    // 可用摄像头
    private List<JCMediaDeviceCamera> mCameraDevices = new ArrayList<>();
    /**
     * Rebuilt on every getExtCameras call and kept apart from mCameraDevices, so it never changes
     * the current or default camera.
     */
    private List<JCMediaDeviceCamera> mExtCameraDevices = new ArrayList<>();

    // 音频相关
    private AudioManager mAudioManager;
    /**
     * mVideoFileFrameBuffer is the buffer handed to the engine, holding either the encoded bytes
     * or the I420 output. mOriginalVideoFileFrameBuffer holds raw input before conversion. Both
     * are reused across frames and reallocated only when too small.
     */
    private ByteBuffer mVideoFileFrameBuffer;
    private ByteBuffer mOriginalVideoFileFrameBuffer;
    /**
     * Handles audio routing and the speakerphone. Its route-change callback, set in the
     * constructor, triggers notifyAudioOutputTypeChange.
     */
    private AndroidAudioManager mAndroidAudioManager;

    // 视频角度
    private int mVideoAngle;

    // 当前使用的摄像头
    private JCMediaDeviceCamera mCamera;

    // 音频输出数据回调
    private JCAudioFrameCallback mAudioFrameCallback;

    // 视频帧回调
    private JCVideoFrameCallback mVideoFrameCallback;

    // 视频帧且回掉句柄
    private int mCaptureHandle;
    /**
     * The handles returned when the capture and render hooks are added; setVideoFrameCallback
     * passes them back to remove those hooks.
     */
    private int mRenderHandle;

    /**
     * Null arguments throw, but a client in state 0 only logs and returns. That leaves the object
     * with no engine initialization, no cameras, no registered callbacks and a null mClient.
     * Otherwise the engine is initialized first, then defaults are set and cameras enumerated, and
     * only then is this object registered for client and engine events.
     */
    JCMediaDeviceImpl(JCClient client, JCMediaDeviceCallback mediaDeviceCallback) {
        // 必须创建过JCClient, 才可以调用Media初始化方法
        if (client == null) {
            throw new RuntimeException("JCClient cannot be null!");
        }
        if (mediaDeviceCallback == null) {
            throw new RuntimeException("JCMediaDeviceCallback cannot be null!");
        }
        if (client.getState() == 0) {
            JCLog.error(TAG, "JCClient not initialized.");
            return;
        }

        // 底层初始化
        JCParam.Init param = new JCParam.Init();
        param.context = client.getContext();
        ZmfEngine.getInstance().initialize(param);

        // 默认参数
        mCameraOpen = false;
        mVideoFileOpen = false;
        mAudioStart = false;
        mWidth = 640;
        mHeight = 360;
        mFramerate = 24;
        mScreenCaptureWidth = 1280;
        mScreenCaptureHeight = 720;
        mScreenCaptureFrameRate = 10;
        // -1 is the value setVideoAngle sends down the branch with no fixed angle. Here it is only
        // recorded; no rotation listener is configured until setVideoAngle runs.
        mVideoAngle = -1;
        // isExtCamera selects UVC enumeration instead of built-in cameras. defaultCamera keeps any
        // value it already had if that camera is still present.
        refreshCameras(client.getCreateParam().isExtCamera);
        // A fixed id shared by the file-video path; startVideo compares sources against it to
        // route a canvas into mVideoFileCanvas.
        mVideoFileId = "6e946949562a5cee94987c91ae53162b";

        mClient = client;
        mCallbacks.add(mediaDeviceCallback);
        // Registering here is what makes the empty client callbacks below receive calls.
        mClient.addCallback(this);
        ZmfEngine.getInstance().addZmfNotifyListener(this);

        // 伴生类
        mAudioManager = (AudioManager) mClient.getContext().getSystemService(Context.AUDIO_SERVICE);
        // On every route change the listener reports the current audio type through
        // notifyAudioOutputTypeChange, posted with isAsync false.
        mAndroidAudioManager = new AndroidAudioManager(mClient.getContext(), new AndroidAudioManager.ICallback() {
            @Override
            public void onAudioRouteChange(int audioRouteType) {
                notifyAudioOutputTypeChange(false);
            }
        });

        // Holds the default audio settings that startAudio, restartAudio and setAudioAecMode copy
        // into engine parameters.
        audioParam = new JCMediaDeviceAudioParam();
    }

    /**
     * Rebuilds mCameraDevices and reselects the current camera. Orientation slot 0 maps 1 to
     * cameraType 1, 2 to cameraType 2 and anything else to cameraType 3. When several cameras
     * share a type, the last one found is that type's candidate. If defaultCamera's id is still
     * listed it is kept; otherwise type 1 is preferred, then 2, then 3. With zero cameras the list
     * ends empty but defaultCamera and mCamera keep their old values.
     */
    private void refreshCameras(boolean isExternal) {
        JCLog.debug(TAG, "IsExtCamera : %b", isExternal);
        int count;
        mCameraDevices.clear();
        if (isExternal) {
            count = ZmfVideo.UVCCameraGetCount();
        } else {
            count = ZmfVideo.cameraGetCount();
        }
        JCMediaDeviceCamera frontCamera = null;
        JCMediaDeviceCamera backCamera = null;
        JCMediaDeviceCamera unknownCamera = null;
        for (int i = 0; i < count; ++i) {
            // The native call fills slot 0 with the camera id and slot 1 with the display name.
            String[] strings = new String[2];
            if (isExternal) {
                ZmfVideo.UVCCameraGetName(i, strings);
            } else {
                ZmfVideo.cameraGetName(i, strings);
            }
            JCMediaDeviceCamera item = new JCMediaDeviceCamera();
            item.cameraId = strings[0];
            item.cameraName = strings[1];

            // Only index 0 of the four orientation values is read.
            int[] cameraOrient = new int[4];
            ZmfVideo.captureGetOrient(item.cameraId, cameraOrient);
            if (cameraOrient[0] == 1) {
                item.cameraType = 1;
                frontCamera = item;
            } else if (cameraOrient[0] == 2) {
                item.cameraType = 2;
                backCamera = item;
            } else {
                item.cameraType = 3;
                unknownCamera = item;
            }

            mCameraDevices.add(item);
        }
        // For example, with cameras [back "b", front "f"] and a null defaultCamera, hasCamera
        // fails, so frontCamera "f" becomes both defaultCamera and mCamera.
        if (mCameraDevices.size() > 0) {
            if (!hasCamera(defaultCamera)) {
                if (frontCamera != null) {
                    defaultCamera = frontCamera;
                    mCamera = frontCamera;
                } else if (backCamera != null) {
                    defaultCamera = backCamera;
                    mCamera = backCamera;
                } else if (unknownCamera != null) {
                    defaultCamera = unknownCamera;
                    mCamera = unknownCamera;
                } else {
                    defaultCamera = null;
                    mCamera = null;
                }
            } else {
                mCamera = defaultCamera;
            }
        }
    }

    /**
     * Applies the same orientation-to-type mapping as refreshCameras but only fills
     * mExtCameraDevices, leaving defaultCamera and mCamera untouched.
     */
    private void refreshExtCameras() {
        mExtCameraDevices.clear();
        int count = ZmfVideo.UVCCameraGetCount();
        for (int i = 0; i < count; ++i) {
            String[] strings = new String[2];
            ZmfVideo.UVCCameraGetName(i, strings);

            JCMediaDeviceCamera item = new JCMediaDeviceCamera();
            item.cameraId = strings[0];
            item.cameraName = strings[1];

            int[] cameraOrient = new int[4];
            ZmfVideo.captureGetOrient(item.cameraId, cameraOrient);
            if (cameraOrient[0] == 1) {
                item.cameraType = 1;
            } else if (cameraOrient[0] == 2) {
                item.cameraType = 2;
            } else {
                item.cameraType = 3;
            }

            mExtCameraDevices.add(item);
        }
    }

    /**
     * Matches on cameraId alone with the null-safe TextUtils.equals, so a different object with
     * the same id counts as present. A null camera gives false.
     */
    boolean hasCamera(JCMediaDeviceCamera camera) {
        if (null == camera) {
            return false;
        }
        for (JCMediaDeviceCamera item :mCameraDevices) {
            if (TextUtils.equals(item.cameraId, camera.cameraId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the camera list and callbacks, then unregisters from the client and the engine before
     * uninitializing it. The canvas lists and the camera, file and audio flags are left as they
     * were.
     */
    @Override
    protected void destroyObj() {
        // 清理
        mCameraDevices.clear();
        mCallbacks.clear();

        if (mClient != null) {
            mClient.removeCallback(this);
        }
        ZmfEngine.getInstance().removeZmfNotifyListener(this);
        ZmfEngine.getInstance().uninitialize();
    }

    @Override
    public boolean isCameraOpen() {
        JCLog.info(TAG, "mCameraOpen=%b", mCameraOpen);
        return mCameraOpen;
    }

    @Override
    public boolean isVideoFileOpen() {
        return mVideoFileOpen;
    }

    /**
     * With the internal device logic, the speaker counts as on when the route type equals 1.
     * Otherwise the manager's speakerphone state is returned.
     */
    @Override
    public boolean isSpeakerOn() {
        JCLog.info(TAG, "isSpeakerOn");
        if (useInternalAudioDeviceLogic) {
            return mAndroidAudioManager.getAudioType() == 1;
        } else {
            return mAndroidAudioManager.isSpeakerphoneOn();
        }
    }

    @Override
    public JCMediaDeviceCamera getCamera() {
        return mCamera;
    }

    /**
     * Returns the live list rather than a copy, so callers see later refreshes and any change they
     * make alters the device list.
     */
    @Override
    public List<JCMediaDeviceCamera> getCameras() {
        return mCameraDevices;
    }

    /**
     * Re-enumerates UVC cameras on every call before returning the live list.
     */
    @Override
    public List<JCMediaDeviceCamera> getExtCameras(){
        refreshExtCameras();
        return mExtCameraDevices;
    }

    @Override
    public String getVideoFileId() {
        return mVideoFileId;
    }

    /**
     * Closes the camera first so only one local source runs. No engine open call is made here;
     * frames arrive later through setVideoFileFrame under mVideoFileId. Always returns true.
     */
    @Override
    public boolean startVideoFile() {
        if (mVideoFileOpen) {
            JCLog.info(TAG, "Video file capture is turned on");
            return true;
        }

        JCLog.info(TAG, "startVideoFile");
        // 关闭摄像头
        stopCamera();
        mVideoFileOpen = true;
        notifyCameraUpdate(true);

        return true;
    }

    /**
     * Feeds one externally produced frame into the engine under mVideoFileId. Format 100 or 101 is
     * passed through as encoded data with a control array. Any other format is copied and
     * converted to I420 first. The orientation is 90 for portrait frames and 0 otherwise, and it
     * changes both the angle sent and the order of the dimensions. After the engine call, an
     * encoded frame whose result slot reads 1 triggers notifyNeedKeyFrame.
     */
    @Override
    public void setVideoFileFrame( byte[] data, int format,int width, int height, int angle, int mirror, boolean keyFrame){
        if (!mVideoFileOpen) {
            JCLog.error(TAG, "Video file capture is not open");
            return;
        }
        int[] cfg = null;
        // For example, 720x1280 gives 90 and 1280x720 gives 0. A square frame counts as landscape.
        int orient = width < height ? 90 : 0;
        String videoPixelFormat = null;
        // 100: H264, 101: H264-SVC, 其他格式转换为 I420
        if (format == 100 || format == 101) {
            if (format == 100) {
                videoPixelFormat = "H264";
            } else if (format == 101) {
                videoPixelFormat = "H264-SVC";
            }
            int index = 0;
            // Eleven slots are allocated but only indices 0 to 6 are filled; the rest stay zero.
            cfg = new int[11];
            cfg[index++] = data.length;
            cfg[index++] = keyFrame ? 64 : 0;   // param flags
            cfg[index++] = 1;   // param temporal ID
            cfg[index++] = 1;   // param temporal depth
            cfg[index++] = 0;   // param ref index, -1 not used.
            cfg[index++] = keyFrame ? 1 : 0;   // param update
            // The engine writes back into this slot, which is read after onVideoCapture.
            cfg[index++] = 0;   // result, 1 means a key frame is needed
            if (mVideoFileFrameBuffer == null || mVideoFileFrameBuffer.array().length < data.length) {
                mVideoFileFrameBuffer =  ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            }
            // Writing from position 0 overwrites the previous frame. The position ends at
            // data.length.
            mVideoFileFrameBuffer.position(0);
            mVideoFileFrameBuffer.put(data);
        } else {
            if (mOriginalVideoFileFrameBuffer == null || mOriginalVideoFileFrameBuffer.limit() < data.length) {
                mOriginalVideoFileFrameBuffer =  ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            }
            mOriginalVideoFileFrameBuffer.clear();
            mOriginalVideoFileFrameBuffer.put(data);
            // For example, 640x360 reserves 921600 bytes, four bytes per pixel, above the 345600
            // bytes an I420 frame of that size needs.
            int imgSize = width*height;
            int frameSize = (int) (imgSize * 4);
            if (mVideoFileFrameBuffer == null || mVideoFileFrameBuffer.array().length < frameSize) {
                mVideoFileFrameBuffer =  ByteBuffer.allocateDirect(frameSize).order(ByteOrder.nativeOrder());
            }
            // The conversion applies orient, so the output buffer already holds the rotated image
            // when it reaches onVideoCapture.
            ZmfVideo.convertToI420(mVideoFileFrameBuffer, format, mOriginalVideoFileFrameBuffer, width, height, orient,new int[]{width, height});
        }
        // The angle is sent as angle + 360 - orient without wrapping. For example, angle 0 on a
        // 720x1280 frame sends 270 with dimensions {1280, 720}, and angle 90 on 1280x720 sends 450
        // with {1280, 720}.
        ZmfVideo.onVideoCapture(mVideoFileId, mirror, angle + 360 - orient, angle + 360 - orient, orient == 0 ? new int[]{width, height} : new int[]{height, width}, mVideoFileFrameBuffer, videoPixelFormat, cfg);
        // cfg is null on the raw path, so only encoded frames can request a key frame.
        if (cfg != null) {
            int method = cfg[6];
            if (method == 1) {
                notifyNeedKeyFrame();
            }
        }
    }

    /**
     * Returns true without acting when file capture is already off. Otherwise it asks the engine
     * to close mVideoFileId and drops the output buffer, so the next file session allocates a new
     * one; the raw input buffer is kept. Listeners are then told the camera state changed.
     */
    @Override
    public boolean stopVideoFile() {
        if (!mVideoFileOpen) {
            JCLog.info(TAG, "Video file capture is off");
            return true;
        }

        JCLog.info(TAG, "stopVideoFile");
        //close file video
        JCParam.CameraDeal param = new JCParam.CameraDeal();
        param.type = 1;
        param.camera = mVideoFileId;
        ZmfEngine.getInstance().dealCamera(param);

        mVideoFileOpen = false;
        // 释放内存
        mVideoFileFrameBuffer = null;
        notifyCameraUpdate(true);

        return true;
    }

    @Override
    public int getAudioRouteType() {
        return mAndroidAudioManager.getAudioType();
    }

    /**
     * -1 registers the rotation listeners with no fixed angle. Any other value pins both capture
     * and render to that angle.
     */
    @Override
    public void setVideoAngle(int angle) {
        JCLog.info(TAG, "setVideoAngle=%d", angle);
        mVideoAngle = angle;
        if (mVideoAngle == -1) {
            ZmfVideo.captureListenRotation(15, 0);
            ZmfVideo.renderListenRotation(15, 0);
        } else {
            ZmfVideo.captureListenRotation(0, mVideoAngle);
            ZmfVideo.renderListenRotation(0, mVideoAngle);
        }
    }

    @Override
    public int getVideoAngle() {
        return mVideoAngle;
    }

    /**
     * A null callback detaches both engine audio hooks. A non-null callback while one is already
     * set only swaps the reference, so the hooks stay registered exactly once. The first non-null
     * callback adds both hooks and then stores the reference.
     */
    @Override
    public void setAudioFrameCallback(JCAudioFrameCallback callback) {
        if (callback == null) {
            mAudioFrameCallback = null;
            ZmfAudio.inputRemoveCallback(this);
            ZmfAudio.outputRemoveCallback(this);
            JCLog.info(TAG, "setAudioFrameCallback null");
            return;
        }
        if (mAudioFrameCallback != null) {
            mAudioFrameCallback = callback;
            JCLog.info(TAG, "setAudioFrameCallback, callback exit");
            return;
        }
        ZmfAudio.inputAddCallback(this);
        ZmfAudio.outputAddCallback(this);
        mAudioFrameCallback = callback;
        JCLog.info(TAG, "setAudioFrameCallback");
    }

    /**
     * Follows the same pattern as the audio setter, but stores the handles returned by the engine
     * so the null case can remove exactly those hooks.
     */
    @Override
    public void setVideoFrameCallback(JCVideoFrameCallback callback) {
        if (callback == null) {
            mVideoFrameCallback = null;
            int captureRemoveResult = ZmfVideo.captureRemoveCallback(mCaptureHandle);
            int renderRemoveResult = ZmfVideo.renderRemoveCallback(mRenderHandle);
            JCLog.info(TAG, String.format(Locale.getDefault(), "setVideoFrameCallback captureRemoveResult:%d renderRemoveResult:%d", captureRemoveResult, renderRemoveResult));
            return;
        }
        if (mVideoFrameCallback != null) {
            mVideoFrameCallback = callback;
            JCLog.info(TAG, "setVideoFrameCallback, callback exit");
            return;
        }
        mCaptureHandle = ZmfVideo.captureAddCallback(this);
        mRenderHandle = ZmfVideo.renderAddCallback(this);
        mVideoFrameCallback = callback;
        JCLog.info(TAG, String.format(Locale.getDefault(), "setVideoFrameCallback captureHandle:%d renderHandle:%d", mCaptureHandle, mRenderHandle));
    }

    /**
     * Custom input is refused while the engine starts the input device itself. Otherwise the
     * buffer is pushed into the engine under the id "inputId".
     */
    @Override
    public boolean inputCustomAudioData(int sampleRateHz, int channels, ByteBuffer inputBuffer, int playDelayMS, int recDelayMS, int clockDrift) {
        if (audioParam.autoStartAudioInputDevice) {
            JCLog.error(TAG, "onInput fail, auto start audio input");
            return false;
        }
        ZmfAudio.onInput("inputId", sampleRateHz, channels, inputBuffer, playDelayMS, recDelayMS, clockDrift);
        return true;
    }

    /**
     * Pulls mixed output into the caller's buffer under "outputId", and is refused while the
     * engine starts the output device itself.
     */
    @Override
    public boolean getAudioOutputData(int sampleRateHz, int channels, ByteBuffer outputBuffer) {
        if (audioParam.autoStartAudioOutputDevice) {
            JCLog.error(TAG, "onOutput fail, auto start audio output");
            return false;
        }
        ZmfAudio.onOutput("outputId", sampleRateHz, channels, outputBuffer);
        return true;
    }

    /**
     * Reads the engine's JSON statistics and returns the "cr_a_vol" field. optInt gives 0 when the
     * key is missing, and a parse failure is logged and also returns 0.
     */
    @Override
    public int getOutputVolume() {
        String data = ZmfEngine.getInstance().getTessarData();
        int OutputVolume = 0;
        try {
            JSONObject jsonObject = new JSONObject(data);
            OutputVolume = jsonObject.optInt("cr_a_vol");
        } catch (JSONException e) {
            JCLog.error(TAG, "getOutputVolume fail " + e.getMessage());
        }
        return OutputVolume;
    }

    /**
     * Same lookup as getOutputVolume but for the "cs_a_vol" field, with the same 0 fallback.
     */
    @Override
    public int getInputVolume() {
        String data = ZmfEngine.getInstance().getTessarData();
        int OutputVolume = 0;
        try {
            JSONObject jsonObject = new JSONObject(data);
            OutputVolume = jsonObject.optInt("cs_a_vol");
        } catch (JSONException e) {
            JCLog.error(TAG, "getInputVolume fail " + e.getMessage());
        }
        return OutputVolume;
    }

    /**
     * Requires both a default and a current camera. startCamera runs first and its result is
     * ignored; on a fresh open it resets mCamera to defaultCamera, so the new canvas is bound to
     * that camera's id. The canvas is resumed before it is tracked, so its rendering starts at
     * once.
     */
    @Override
    public JCMediaDeviceVideoCanvas startCameraVideo(int renderType) {
        JCLog.info(TAG, "startCameraVideo renderType=%d", renderType);
        if (defaultCamera == null) {
            JCLog.error(TAG, "no default camera");
            return null;
        }
        if (mCamera == null) {
            JCLog.error(TAG,"startCameraVideo mCamera = null");
            return null;
        }
        // 开启摄像头
        startCamera();

        JCMediaDeviceVideoCanvas canvas = new JCMediaDeviceVideoCanvas(mClient.getContext(), mCamera.cameraId, renderType);
        canvas.resume();
        mCameraCanvas.add(canvas);
        return canvas;
    }

    /**
     * Accepts any source id. Only mVideoFileId starts file capture, which also stops the camera.
     * Any other source is tracked in mOtherCanvas without opening a source.
     */
    @Override
    public JCMediaDeviceVideoCanvas startVideo(String videoSource, int renderType) {
        JCLog.info(TAG, "startVideo videoSource=%s renderType=%d", videoSource, renderType);
        JCMediaDeviceVideoCanvas canvas = new JCMediaDeviceVideoCanvas(mClient.getContext(), videoSource, renderType);
        canvas.resume();

        if (TextUtils.equals(videoSource, mVideoFileId)) {
            startVideoFile();
            mVideoFileCanvas.add(canvas);
        } else {
            mOtherCanvas.add(canvas);
        }
        return canvas;
    }

    /**
     * Pauses the canvas, then removes it from whichever list holds it. Removing the last camera
     * canvas stops the camera, and removing the last file canvas stops file capture. Other
     * canvases close nothing.
     */
    @Override
    public void stopVideo(@NonNull JCMediaDeviceVideoCanvas canvas) {
        if (canvas == null) {
            JCLog.error(TAG, "stopVideo canvas is empty");
            return;
        }
        JCLog.info(TAG, "stopVideo videoSource=%s", canvas.getVideoSource());

        // 清理回掉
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
     * Copies every audioParam field into the engine start request. With the internal device logic,
     * the Android audio manager is started before the engine. mAudioStart becomes true even when
     * the engine fails, so a repeat call does not retry, and the return value is always true.
     */
    @Override
    public boolean startAudio() {
        JCLog.info(TAG, "startAudio");
        if (mAudioStart) {
            JCLog.info(TAG, "Audio is turned on");
        } else {
            JCParam.AudioDeal param = new JCParam.AudioDeal();
            param.start = true;
            param.aecType = audioParam.aecMode;
            param.agcType = audioParam.agcMode;
            param.inputDevice = audioParam.audioInputDevice;
            param.outputDevice = audioParam.audioOutputDevice;
            param.inputSamplingRate = audioParam.audioInputSamplingRate;
            param.outputSamplingRate = audioParam.audioOutputSamplingRate;
            param.inputChannelNumber =  audioParam.audioInputChannelNumber;
            param.outputChannelNumber =  audioParam.audioOutputChannelNumber;
            param.autoStartAudioOutputDevice = audioParam.autoStartAudioOutputDevice;
            param.autoStartAudioInputDevice = audioParam.autoStartAudioInputDevice;

            if (useInternalAudioDeviceLogic) {
                mAndroidAudioManager.start(defaultSpeakerOn, audioParam.androidAudioMode);
            }

            if (ZmfEngine.getInstance().dealAudio(param).succ) {
                JCLog.info(TAG, "Turn on the audio");
            } else {
                JCLog.info(TAG, "Turn on the audio failed");
            }
            mAudioStart = true;
        }
        return mAudioStart;
    }

    /**
     * Does nothing unless audio is marked started. It sends a stop and then a fresh start built
     * from the current audioParam, without touching the Android audio manager. onZmfNotify calls
     * it for audio errors other than 11506.
     */
    private void restartAudio() {
        if (!mAudioStart) {
            return;
        }
        JCParam.AudioDeal param = new JCParam.AudioDeal();
        param.start = false;
        ZmfEngine.getInstance().dealAudio(param);
        param.start = true;
        param.aecType = audioParam.aecMode;
        param.agcType = audioParam.agcMode;
        param.inputDevice = audioParam.audioInputDevice;
        param.outputDevice = audioParam.audioOutputDevice;
        param.inputSamplingRate = audioParam.audioInputSamplingRate;
        param.outputSamplingRate = audioParam.audioOutputSamplingRate;
        param.inputChannelNumber =  audioParam.audioInputChannelNumber;
        param.outputChannelNumber =  audioParam.audioOutputChannelNumber;
        param.autoStartAudioOutputDevice = audioParam.autoStartAudioOutputDevice;
        param.autoStartAudioInputDevice = audioParam.autoStartAudioInputDevice;
        if (ZmfEngine.getInstance().dealAudio(param).succ) {
            JCLog.info(TAG, "restart audio succ");
        } else {
            JCLog.info(TAG, "restart audio fail");
        }
    }

    /**
     * Stops the engine audio, puts the system AudioManager back to MODE_NORMAL, clears the flag
     * and stops the Android audio manager. The state is cleared even when the engine stop fails,
     * so the method always returns true.
     */
    @Override
    public boolean stopAudio() {
        JCLog.info(TAG, "stopAudio");
        if (mAudioStart) {
            // Turn off audio
            JCParam.AudioDeal param = new JCParam.AudioDeal();
            param.start = false;
            if (ZmfEngine.getInstance().dealAudio(param).succ) {
                JCLog.info(TAG, "Turn off audio");
            } else {
                JCLog.info(TAG, "Turn off audio failed");
            }
            // reset audio mode
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioStart = false;

            mAndroidAudioManager.stop();
        } else {
            JCLog.info(TAG, "Audio has been turned off");
        }
        return !mAudioStart;
    }

    /**
     * Fails while audio is off. Otherwise it resends a full start request with the new AEC mode
     * and the rest taken from audioParam. The mode is not saved into audioParam, so a later
     * restartAudio uses audioParam.aecMode again.
     */
    @Override
    public boolean setAudioAecMode(int mode) {
        boolean succ;
        JCLog.info(TAG, "setAudioAecMode mode=%d", mode);
        if (!mAudioStart) {
            succ = false;
        } else {
            // 开启音频
            JCParam.AudioDeal param = new JCParam.AudioDeal();
            param.aecType = mode;
            param.start = true;
            param.agcType = audioParam.agcMode;
            param.inputDevice = audioParam.audioInputDevice;
            param.outputDevice = audioParam.audioOutputDevice;
            param.inputSamplingRate = audioParam.audioInputSamplingRate;
            param.outputSamplingRate = audioParam.audioOutputSamplingRate;
            param.inputChannelNumber =  audioParam.audioInputChannelNumber;
            param.outputChannelNumber =  audioParam.audioOutputChannelNumber;
            param.autoStartAudioOutputDevice = audioParam.autoStartAudioOutputDevice;
            param.autoStartAudioInputDevice = audioParam.autoStartAudioInputDevice;
            succ = ZmfEngine.getInstance().dealAudio(param).succ;
            if (succ) {
                JCLog.info(TAG, "Set Audio AEC_MODE : %d succ", mode);
            } else {
                JCLog.info(TAG, "Set Audio AEC_MODE failed");
            }
        }
        return succ;
    }

    /**
     * Requires a default and a current camera, and returns true at once when already open. It
     * closes file capture first, then opens defaultCamera with the stored size and frame rate. The
     * open flag is set and listeners notified only when the engine succeeds.
     */
    @Override
    public boolean startCamera() {
        JCLog.info(TAG, "startCamera");
        if (defaultCamera == null) {
            JCLog.error(TAG, "no default camera");
            return false;
        }
        if (mCamera == null) {
            JCLog.error(TAG,"startCamera mCamera = null");
            return false;
        }
        if (mCameraOpen) {
            JCLog.info(TAG, "Camera is on");
            return true;
        }

        // 关闭摄像头视频文件
        stopVideoFile();
        // 视频参数
        mCamera = defaultCamera;
        JCParam.CameraDeal param = new JCParam.CameraDeal();
        param.type = 0;
        param.camera = mCamera.cameraId;
        param.width = mWidth;
        param.height = mHeight;
        param.framerate = mFramerate;

        boolean succ = ZmfEngine.getInstance().dealCamera(param).succ;
        if (succ) {
            JCLog.info(TAG, "open camera");
            mCameraOpen = true;
            notifyCameraUpdate(true);
        } else {
            JCLog.error(TAG, "open camera failed");
        }
        return succ;
    }

    /**
     * Close is request type 1, the same type stopVideoFile uses. The flag is cleared and mCamera
     * reset to defaultCamera whatever the engine reports, so the next startCamera reopens the
     * default camera. Returns true except when mCamera is null.
     */
    @Override
    public boolean stopCamera() {
        JCLog.info(TAG, "stopCamera");
        if (mCameraOpen) {
            JCParam.CameraDeal param = new JCParam.CameraDeal();
            param.type = 1;
            if (mCamera == null) {
                JCLog.error(TAG,"stopCamera mCamera = null");
                return false;
            }
            param.camera = mCamera.cameraId;

            boolean succ = ZmfEngine.getInstance().dealCamera(param).succ;
            if (succ) {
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
     * Moves to the camera after the current one in list order, wrapping to the first. For example,
     * with [A, B, C] and C current, the loop ends without a next camera, so A is chosen. A current
     * id missing from the list also falls back to the first. One camera or none returns true with
     * no change.
     */
    @Override
    public boolean switchCamera() {
        JCLog.info(TAG, "switchCamera");
        if (mCameraOpen) {
            if (mCameraDevices.size() <= 1) {
                JCLog.info(TAG, "no camera switch");
                return true;
            }
            if (mCamera == null) {
                JCLog.error(TAG,"switchCamera mCamera = null");
                return false;
            }
            JCMediaDeviceCamera nextCamera = null;
            boolean hasCurrent = false;
            for (JCMediaDeviceCamera item : mCameraDevices) {
                if (hasCurrent) {
                    nextCamera = item;
                    break;
                }
                if (TextUtils.equals(item.cameraId, mCamera.cameraId)) {
                    hasCurrent = true;
                }
            }
            if (nextCamera == null) {
                nextCamera = mCameraDevices.get(0);
            }
            return switchCamera(nextCamera);
        }

        JCLog.error(TAG, "Switching camera is not turned on");
        return false;
    }

    /**
     * Switching is request type 2 and carries both the old id (switchedCamera) and the new id.
     * mCamera is replaced before the call. On success every camera canvas is redirected to the new
     * id and listeners are notified; on failure mCamera is restored to the old camera.
     */
    @Override
    public boolean switchCamera(JCMediaDeviceCamera camera) {
        if (camera == null) {
            JCLog.info(TAG, "switchCamera camera is null");
            return false;
        }
        JCLog.info(TAG, "switchCamera cameraId=%s", camera.cameraId);
        if (mCameraOpen) {
            JCParam.CameraDeal param = new JCParam.CameraDeal();
            param.type = 2;
            if (mCamera == null) {
                JCLog.error(TAG,"switchCamera mCamera = null");
                return false;
            }
            param.switchedCamera = mCamera.cameraId;
            JCMediaDeviceCamera oldCamera = mCamera;
            mCamera = camera;
            param.camera = mCamera.cameraId;

            if (mCameraDevices.size() == 0) {
                return false;
            } else if (mCameraDevices.size() == 1) {
                JCLog.info(TAG, "Only one camera");
                return true;
            } else {
                param.width = mWidth;
                param.height = mHeight;
                param.framerate = mFramerate;
                if (ZmfEngine.getInstance().dealCamera(param).succ) {
                    JCLog.debug(TAG, "Switching camera succ");
                    for (JCMediaDeviceVideoCanvas canvas : mCameraCanvas) {
                        canvas.switchCamera(param.camera);
                    }
                    notifyCameraUpdate(true);
                    return true;
                } else {
                    JCLog.error(TAG, "Switching camera failed");
                    mCamera = oldCamera;
                }
            }
        } else {
            JCLog.error(TAG, "Switching camera is not turned on");
        }

        return false;
    }

    /**
     * Pauses and clears each canvas list. stopVideoFile is called unconditionally since it returns
     * at once when file capture is off, while the camera is stopped only if open.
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

    /**
     * Only stores the values; an open camera keeps its settings until the next startCamera or
     * switchCamera.
     */
    @Override
    public void setCameraProperty(int width, int height, int frameRate) {
        mWidth = width;
        mHeight = height;
        mFramerate = frameRate;
        JCLog.info(TAG, String.format(Locale.getDefault(), "setCameraProperty width:%d height:%d frameRate:%d", width, height, frameRate));
    }

    /**
     * Stored for the next enableScreenCapture(true); an active screen capture is not changed.
     */
    @Override
    public void setScreenCaptureProperty(int width, int height, int frameRate) {
        mScreenCaptureWidth = width;
        mScreenCaptureHeight = height;
        mScreenCaptureFrameRate = frameRate;
        JCLog.info(TAG, String.format(Locale.getDefault(), "setScreenCaptureProperty width:%d height:%d frameRate:%d", width, height, frameRate));
    }

    /**
     * Classifies by comparing the id with the engine's front and back capture ids, separately from
     * the orientation-based cameraType set in refreshCameras. An out-of-range index gives 0.
     */
    @Override
    public int getCameraType(int cameraIndex) {
        if (cameraIndex < 0 || cameraIndex >= mCameraDevices.size()) {
            return 0;
        }
        if (mCameraDevices.get(cameraIndex).cameraId.equals(ZmfVideo.CaptureFront())) {
            return 1;
        }
        if (mCameraDevices.get(cameraIndex).cameraId.equals(ZmfVideo.CaptureBack())) {
            return 2;
        }
        return 3;
    }

    /**
     * The exposure methods act on mCamera even when the camera is closed. Without a current camera
     * they return 0, or false for the setter.
     */
    @Override
    public int getMinExposureCompensation() {
        if (mCamera != null) {
            return ZmfEngine.getInstance().getMinExposureCompensation(mCamera.cameraId);
        } else {
            return 0;
        }
    }

    @Override
    public int getMaxExposureCompensation() {
        if (mCamera != null) {
            return ZmfEngine.getInstance().getMaxExposureCompensation(mCamera.cameraId);
        } else {
            return 0;
        }
    }

    @Override
    public float getExposureCompensationStep() {
        if (mCamera != null) {
            return ZmfEngine.getInstance().getExposureCompensationStep(mCamera.cameraId);
        } else {
            return 0;
        }
    }

    @Override
    public boolean setExposureCompensation(int level) {
        JCLog.info(TAG, "setExposureCompensation=%d", level);
        if (mCamera != null) {
            return ZmfEngine.getInstance().setExposureCompensation(mCamera.cameraId,level).succ;
        } else {
            return false;
        }
    }

    @Override
    public boolean isCameraFlashSupported() {
        JCLog.info(TAG, "isCameraFlashSupported");
        if (mCamera != null) {
            return ZmfEngine.getInstance().isCameraFlashSupported(mCamera.cameraId);
        } else {
            return false;
        }
    }

    @Override
    public boolean enableFlash(boolean enable) {
        JCLog.info(TAG, "enableFlash=%b", enable);
        if (mCamera != null) {
            return ZmfEngine.getInstance().enableFlash(mCamera.cameraId, enable).succ;
        } else {
            return false;
        }
    }

    /**
     * Routes the tap to the current camera using the canvas's view, with the percentages passed
     * unchanged. canvas is dereferenced only after the mCamera check.
     */
    @Override
    public boolean handleFocusMetering(JCMediaDeviceVideoCanvas canvas, float xPercent, float yPercent) {
        if (mCamera != null) {
            JCLog.info(TAG, "handleFocusMetering videoSource=%s xPercent=%f ,yPercent=%f ", canvas.getVideoSource(), xPercent, yPercent);
            return ZmfEngine.getInstance().handleFocusMetering(mCamera.cameraId, canvas.getVideoView(), xPercent, yPercent).succ;
        }
        return false;
    }

    /**
     * With the internal logic the speakerphone is set directly; otherwise the manager's
     * onSetSpeaker handles the request.
     */
    @Override
    public void enableSpeaker(boolean enable) {
        JCLog.info(TAG, "enableSpeaker=%b", enable);
        if (useInternalAudioDeviceLogic) {
            mAndroidAudioManager.setSpeakerphoneOn(enable);
        } else {
            mAndroidAudioManager.onSetSpeaker(enable);
        }
    }

    /**
     * Accepts 0 through the maximum, inclusive. For example, with a maximum of 10, 10 is sent and
     * 11 is rejected. A negative maximum, including the -1 that getCameraMaxZoom returns without a
     * camera, means zoom cannot be set.
     */
    @Override
    public boolean setCameraZoomRatio(int zoomRatio) {
        JCLog.info(TAG, "setCameraZoomRatio=%d", zoomRatio);

        if (mCamera == null) {
            JCLog.error(TAG,"setCameraZoomRatio mCamera = null");
            return false;
        }
        int maxZoom = getCameraMaxZoom();
        if (maxZoom < 0) {
            JCLog.error(TAG, "The current lens does not support zoom");
            return false;
        }
        if (zoomRatio < 0) {
            JCLog.error(TAG, "Wrong zoom parameters");
            return false;
        }
        if (zoomRatio > maxZoom) {
            JCLog.error(TAG, "Wrong zoom parameter, the maximum focal length is exceeded");
            return false;
        }
        boolean succ = ZmfEngine.getInstance().setCameraZoom(mCamera.cameraId, zoomRatio).succ;
        if (succ) {
            JCLog.info(TAG, "Set zoomRatio %d succ", zoomRatio);
        } else {
            JCLog.info(TAG, "Set zoom failed!");
        }
        return succ;
    }

    /**
     * Returns -1 when there is no current camera, which setCameraZoomRatio treats as zoom not
     * supported.
     */
    @Override
    public int getCameraMaxZoom() {
        if (mCamera == null) {
            JCLog.error(TAG,"getCameraMaxZoom mCamera = null");
            return -1;
        }
        JCLog.info(TAG, "getCameraMaxZoom, camera info: " + mCamera.cameraName);
        return ZmfEngine.getInstance().getCameraMaxZoom(mCamera.cameraId);
    }

    @Override
    public int getCameraCurrentZoom() {
        if (mCamera == null) {
            JCLog.error(TAG,"getCameraCurrentZoom mCamera = null");
            return -1;
        }
        return ZmfEngine.getInstance().getCurrentZoom(mCamera.cameraId);
    }

    @Override
    protected void addCallback(JCMediaDeviceCallback mediaDeviceCallback) {
        mCallbacks.add(mediaDeviceCallback);
    }

    @Override
    protected void removeCallback(JCMediaDeviceCallback mediaDeviceCallback) {
        // List.remove drops only the first matching entry, so a callback added twice stays
        // registered once.
        mCallbacks.remove(mediaDeviceCallback);
    }

    /**
     * These client callbacks are required by the registration in the constructor but ignore every
     * event.
     */
    @Override
    public void onLogin(boolean succ, int reason) {

    }

    @Override
    public void onLogout(int reason) {

    }

    @Override
    public void onClientStateChange(int kind, int reason) {

    }

    @Override
    public void onOnlineMessageSendResult(int msgId, boolean succ) {

    }

    @Override
    public void onOnlineMessageReceive(String messageType, String message) {

    }

    /**
     * Unlike the other notifiers, this calls listeners synchronously on the thread that delivered
     * the frame.
     */
    private void notifyNeedKeyFrame() {
        JCLog.info(TAG,"need key frame");
        for (JCMediaDeviceCallback item : mCallbacks) {
            item.onNeedKeyFrame();
        }
    }

    /**
     * The runnable reads mCallbacks when it runs, not when it is posted. Every caller passes true.
     */
    private void notifyCameraUpdate(boolean isAsync) {
        JCLog.info(TAG,"async:%b notifyCameraUpdate",isAsync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG,"Camera change");
                for (JCMediaDeviceCallback item : mCallbacks) {
                    item.onCameraUpdate();
                }
            }
        }, isAsync);
    }

    /**
     * The route type is read when the runnable runs, so it reports the route current at delivery
     * rather than at the moment of the change.
     */
    private void notifyAudioOutputTypeChange(boolean isAsync) {
        JCLog.info(TAG,"async:%b notifyAudioOutputTypeChange",isAsync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG,"audio route change "+mAndroidAudioManager.getAudioType());
                for (JCMediaDeviceCallback item : mCallbacks) {
                    item.onAudioOutputTypeChange(mAndroidAudioManager.getAudioType());
                }
            }
        }, isAsync);
    }

    /**
     * The canvas is looked up when the runnable runs. If stopVideo removed it in between, the
     * event is logged and dropped. The start and video-error notifiers below follow the same rule.
     */
    private void notifyRenderReceived(final String renderId, boolean isAsync) {
        JCLog.info(TAG,"async:%b notifyRenderReceived",isAsync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 找对应对象
                final JCMediaDeviceVideoCanvas canvas = getCanvasByRenderId(renderId);
                if (canvas == null) {
                    JCLog.error(TAG,"Render object not found");
                    return;
                }
                JCLog.info(TAG,"Received rendering data " + renderId);
                for (JCMediaDeviceCallback item : mCallbacks) {
                    item.onRenderReceived(canvas);
                }
            }
        }, isAsync);
    }

    private void notifyRenderStart(final String renderId, boolean isAsync) {
        JCLog.info(TAG,"async:%b notifyRenderStart",isAsync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 找对应对象
                final JCMediaDeviceVideoCanvas canvas = getCanvasByRenderId(renderId);
                if (canvas == null) {
                    JCLog.error(TAG,"Render object not found");
                    return;
                }
                JCLog.info(TAG,"Start of rendering");
                for (JCMediaDeviceCallback item : mCallbacks) {
                    item.onRenderStart(canvas);
                }
            }
        }, isAsync);
    }

    private void notifyVideoError(final String renderId, boolean isAsync) {
        JCLog.info(TAG,"async:%b notifyVideoError",isAsync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 找对应对象
                final JCMediaDeviceVideoCanvas canvas = getCanvasByRenderId(renderId);
                if (canvas == null) {
                    JCLog.error(TAG,"Render object not found");
                    return;
                }
                JCLog.info(TAG,"video error");
                for (JCMediaDeviceCallback item : mCallbacks) {
                    item.onVideoError(canvas);
                }
            }
        }, isAsync);
    }

    /**
     * The background flag is captured when posted and forwarded unchanged to every listener.
     */
    private void notifyAudioError(final boolean isBackground, boolean isAsync) {
        JCLog.info(TAG,"async:%b notifyAudioError",isAsync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG,"audio error");
                for (JCMediaDeviceCallback item : mCallbacks) {
                    item.onAudioError(isBackground);
                }
            }
        }, isAsync);
    }

    private void notifyAudioResume(boolean isAsync) {
        JCLog.info(TAG,"async:%b notifyAudioResume",isAsync);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG,"audio resume");
                for (JCMediaDeviceCallback item : mCallbacks) {
                    item.onAudioResume();
                }
            }
        }, isAsync);
    }

    /**
     * Uses the engine's screen capture id with type 0 to open, at the screen capture size and
     * frame rate, and type 1 to close. The camera and file flags are neither read nor changed, so
     * screen capture runs independently of them.
     */
    @Override
    protected boolean enableScreenCapture(boolean isOpen) {
        JCParam.CameraDeal param = new JCParam.CameraDeal();
        if (isOpen) {
            // 参数
            param.type = 0;
            param.camera = ZmfVideo.CaptureScreen;
            param.width = mScreenCaptureWidth;
            param.height = mScreenCaptureHeight;
            param.framerate = mScreenCaptureFrameRate;
            boolean succ = ZmfEngine.getInstance().dealCamera(param).succ;
            if (succ) {
                JCLog.info(TAG,"Screen sharing Capture is successfully turned on");
            } else {
                JCLog.error(TAG,"Screen sharing Capture failed to open");
            }
            return succ;
        } else {
            param.type = 1;
            param.camera = ZmfVideo.CaptureScreen;
            boolean succ = ZmfEngine.getInstance().dealCamera(param).succ;
            if (succ) {
                JCLog.info(TAG,"Screen sharing Capture closed successfully");
            } else {
                JCLog.error(TAG,"Screen sharing Capture close failed");
            }
            return succ;
        }
    }

    /**
     * Searches camera canvases, then other canvases, then file canvases, returning the first whose
     * source matches. A null renderId matches a canvas whose source is also null.
     */
    private JCMediaDeviceVideoCanvas getCanvasByRenderId(String renderId) {
        for (JCMediaDeviceVideoCanvas item : mCameraCanvas) {
            if (TextUtils.equals(item.getVideoSource(), renderId)) {
                return item;
            }
        }
        for (JCMediaDeviceVideoCanvas item : mOtherCanvas) {
            if (TextUtils.equals(item.getVideoSource(), renderId)) {
                return item;
            }
        }
        for (JCMediaDeviceVideoCanvas item : mVideoFileCanvas) {
            if (TextUtils.equals(item.getVideoSource(), renderId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Ignores names that JCNotify.canDealZmf rejects, parses the rest and dispatches on the parsed
     * type: 1, 2 and 3 notify render events, 4 is an audio error and 5 a resume. Each notification
     * is posted with isAsync false. An audio error with code 11506 goes to listeners; any other
     * code triggers restartAudio, which does nothing while audio is off.
     */
    @Override
    public void onZmfNotify(String name, int cookie, String info) {
        if (!JCNotify.canDealZmf(name)) {
            return;
        }
        JCLog.info(TAG,"name=%s cookie:%d info=%s", name,cookie, info == null ? "" : info);
        // Media is an inner class of JCNotify, so an outer instance is created just to build it.
        JCNotify.Media notify = new JCNotify().new Media(name, info);
        if (notify.type == 1) {
            notifyRenderReceived(notify.renderReceived.renderId, false);
        } else if (notify.type == 2) {
            notifyRenderStart(notify.renderStart.renderId, false);
        } else if (notify.type == 3) {
            notifyVideoError(notify.videoError.renderId, false);
        } else if (notify.type == 4) {
            if (notify.audioError.errorNumber == 11506) {
                notifyAudioError(notify.audioError.background, false);
            } else {
                restartAudio();
            }
        } else if (notify.type == 5) {
            notifyAudioResume(false);
        }
    }

    // 音频回调
    public void onAudioInputFrame(final String inputId,
                                  final int sampleRateHz, final int channels,
                                  final ByteBuffer inputBuffer, final int playDelayMS,
                                  final int recDelayMS, final int clockDrift) {
        // Called by the engine's input hook and forwarded directly, with no thread hop. The field
        // is read per frame, so clearing it stops forwarding at once.
        if (mAudioFrameCallback != null) {
            mAudioFrameCallback.onAudioInputFrame(inputId, sampleRateHz, channels,
                    inputBuffer, playDelayMS, recDelayMS, clockDrift);
        }
    }

    public void onAudioOutputFrame(final String captureId, final int sampleRateHz,
                                   final int channels, final ByteBuffer outputBuffer) {
        if (mAudioFrameCallback != null) {
            mAudioFrameCallback.onAudioOutputFrame(captureId, sampleRateHz, channels, outputBuffer);
        }
    }

    // 本地视频数据
    public  boolean onFrame(final String captureId, final int face, final int imageAngle, final int captureOrient,
                              final int[] widthHeight, final ByteBuffer data){
        // Hands local capture frames to the video callback as they arrive and always returns true,
        // whether or not a callback is set.
        if (mVideoFrameCallback != null) {
            mVideoFrameCallback.onVideoCaptureFrame(captureId, face, imageAngle, captureOrient,
                    widthHeight, data);
        }
        return true;
    }

    // 远端视频数据
    public boolean onFrame(final String renderId,
                           final int sourceType, final int angle, final int mirror,
                           final int width, final int height, final ByteBuffer data, final int timeStampMs){
        // Forwards each rendered remote frame with its timestamp to the video callback, returning
        // true in every case.
        if (mVideoFrameCallback != null) {
            mVideoFrameCallback.onVideoRenderFrame(renderId, sourceType,
                    angle, mirror, width, height, data, timeStampMs);
        }
        return true;
    }
}
