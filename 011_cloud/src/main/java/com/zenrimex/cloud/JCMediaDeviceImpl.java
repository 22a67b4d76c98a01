/*
 * Drives camera, video-file, screen and audio capture through a shared media engine singleton, and
 * keeps the video canvases that display those sources. Flags for camera, video file and audio
 * record what is running; each start or stop fills a parameter object, hands it to the engine, and
 * changes the flag according to the result. Camera capture and the video-file source exclude each
 * other, because starting either one stops the other. Engine notifications and audio route changes
 * are posted to the client thread and then delivered to each registered device callback, while
 * render and audio-input data callbacks are forwarded at once on the calling thread. The
 * constructor initializes the engine and registers listeners, and destroyObj reverses that.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcMedia;
import com.cyvabex.cloud.lemon.MtcVer;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class JCMediaDeviceImpl extends JCMediaDevice implements JCClientCallback, ZmfEngine.ZmfNotifyListener{

    private JCClient mClient;
    /**
     * Holds the constructor's callback first, then any added later; duplicates are kept. The
     * posted notifications walk it by index when they run.
     */
    private List<JCMediaDeviceCallback> mCallbacks = new ArrayList<JCMediaDeviceCallback>();

    /**
     * The camera and audio flags only become true after the engine reports success, but the
     * video-file flag is set without any engine call.
     */
    private boolean mCameraOpen, mVideoFileOpen, mAudioInputStart, mAudioOutputStart;
    /**
     * mCameraIndex is the camera being captured; mDefaultCameraIndex is the one startCamera opens
     * and stopCamera returns to. Both are -1 when the engine reports no cameras.
     */
    private int mDefaultCameraIndex, mCameraIndex, mWidth, mHeight, mFramerate, mAngle;
    private int mScreenCaptureWidth, mScreenCaptureHeight, mScreenCaptureFrameRate;
    /**
     * Camera names are read from the engine once, in the constructor, and are not refreshed
     * afterwards.
     */
    private List<String> mCameras;
    /**
     * Fixed capture id that names the pushed video-file source; setVideoFileFrame feeds it and
     * stopVideo compares canvas sources against it.
     */
    private String mVideoFileId;
    /**
     * Each canvas handed out by startCameraVideo or startVideo stays here until stopVideo removes
     * it. The list decides when a capture can be stopped and which canvases follow a camera
     * switch.
     */
    private List<JCMediaDeviceVideoCanvas> mAllCanvas = new ArrayList<JCMediaDeviceVideoCanvas>();
    private AudioManager mAudioManager;

    /**
     * When useInternalAudioDeviceLogic is set, speaker and route handling go through this wrapper
     * instead of the system AudioManager.
     */
    private AndroidAudioManager mAndroidAudioManager;

    JCMediaDeviceImpl(JCClient client, final JCMediaDeviceCallback callback) {
        JCLog.info("JCMediaDevice", "Create");
        JCParam.Init param = new JCParam.Init();
        param.context = client.getContext();
        // The engine must be initialized before getCameras is queried a few lines below.
        ZmfEngine.getInstance().initialize(param);
        mCameraOpen = false;
        mVideoFileOpen = false;
        mAudioInputStart = false;
        mAudioOutputStart = false;
        mWidth = 1280;
        mHeight = 720;
        mFramerate = 24;
        mAngle = 0;
        mScreenCaptureWidth = 1280;
        mScreenCaptureHeight = 720;
        mScreenCaptureFrameRate = 10;
        mCameras = ZmfEngine.getInstance().getCameras();
        // With an empty camera list both indices become -1, so getCamera returns null and
        // startCamera and startCameraVideo fail.
        if (mCameras.size() > 0) {
            mCameraIndex = 0;
            mDefaultCameraIndex = 0;
        } else {
            mCameraIndex = -1;
            mDefaultCameraIndex = -1;
        }
        mVideoFileId = "6e946949562a5cee94987c91ae53162b";
        mClient = client;
        mCallbacks.add(callback);
        mClient.addCallback(this);
        ZmfEngine.getInstance().addZmfNotifyListener(this);
        mAudioManager = (AudioManager)mClient.getContext().getSystemService(Context.AUDIO_SERVICE);

        // The route value passed to the callback is not used; the posted notification reads the
        // current route type when it runs.
        mAndroidAudioManager = new AndroidAudioManager(mClient.getContext(), new AndroidAudioManager.ICallback() {

            @Override
            public void onAudioRouteChange(int audioRouteType) {
                notifyAudioOutputTypeChange(false);
            }
        });


        // Every startAudioInput call and startAudioWithoutAec read their device, sampling-rate and
        // channel settings from this inherited object.
        audioParam = new JCMediaDeviceAudioParam();
    }

    @Override
    protected void destroyObj() {
        JCLog.info("JCMediaDevice", "DestroyObj");
        mCameras.clear();
        mCallbacks.clear();
        mClient.removeCallback(this);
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

    @Override
    public boolean isSpeakerOn() {

        if (useInternalAudioDeviceLogic) {
            // audio type 1 is the speaker route
            return mAndroidAudioManager.getAudioType() == 1;
        }

        return mAudioManager.isSpeakerphoneOn();
    }

    @Override
    public boolean isAudioInputStart() {
        return mAudioInputStart;
    }

    @Override
    public boolean isAudioOutputStart() {
        return mAudioOutputStart;
    }

    @Override
    public String getCamera() {
        // The bounds check covers the -1 index set when no camera exists.
        if (mCameraIndex >= 0 && mCameraIndex < mCameras.size()) {
            return mCameras.get(mCameraIndex);
        }
        return null;
    }

    @Override
    public List<String> getCameras() {
        // Returns the same list instance this object holds, so a clear in destroyObj also empties
        // what callers got.
        return mCameras;
    }

    @Override
    public String getVideoFileId() {
        return mVideoFileId;
    }

    @Override
    public boolean startVideoFile() {
        JCLog.info("JCMediaDevice", "StartVideoFile");
        if (mVideoFileOpen) {
            JCLog.info("JCMediaDevice", "StartVideoFile.Video File Capture Is Turned On");
            return true;
        }
        stopCamera();
        mVideoFileOpen = true;
        notifyCameraUpdate();
        return true;
    }

    /**
     * Reused between frames, replaced only when a larger size is needed, and dropped by
     * stopVideoFile.
     */
    private ByteBuffer mVideoFileFrameBuffer;

    @Override
    public void setVideoFileFrame(byte[] data, int format, int width, int height, int angle, int mirror, boolean keyFrame) {
        if (!mVideoFileOpen) {
            JCLog.error("JCMediaDevice", "Video file capture is not open");
            return;
        }
        int[] cfg = null;
        int fixAngle = width >= height ? 0 : 90;
        // format 100 is an already encoded H264 frame, other formats are converted to I420
        if (format == 100) {
            // For an encoded frame, slot 0 carries the byte length, slot 3 is set to 1 and slot 5
            // carries the key-frame flag; the other slots stay 0.
            cfg = new int[11];
            cfg[0] = data.length;
            cfg[3] = 1;
            cfg[5] = keyFrame ? 1 : 0;

            if (mVideoFileFrameBuffer == null || mVideoFileFrameBuffer.array().length < data.length) {
                mVideoFileFrameBuffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            }
            // The position is reset so the frame is written from the start of a reused buffer.
            mVideoFileFrameBuffer.position(0);
            mVideoFileFrameBuffer.put(data);
        } else {
            // A new direct buffer is allocated for the raw source on every call, because the
            // conversion reads from direct memory.
            ByteBuffer srcFrame = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            srcFrame.position(0);
            srcFrame.put(data);
            int imgSize = width * height;
            // The destination is sized at 4 bytes per pixel. For 1280x720 that is 3,686,400 bytes,
            // more than the 1,382,400 an I420 frame of that size takes.
            int frameSize = imgSize * 4;
            if (mVideoFileFrameBuffer == null || mVideoFileFrameBuffer.array().length < frameSize) {
                mVideoFileFrameBuffer = ByteBuffer.allocateDirect(frameSize).order(ByteOrder.nativeOrder());
            }

            ZmfVideo.convertToI420(mVideoFileFrameBuffer, format, srcFrame, width, height, fixAngle, new int[] {
                    width, height
            });
        }
        // The codec name is "H264" only for format 100; converted frames pass null, and cfg is
        // then null as well.
        ZmfVideo.onVideoCapture(mVideoFileId, mirror, angle + 360 - fixAngle, angle + 360 - fixAngle, fixAngle == 0 ? new int[] {
                width, height
        } : new int[] {
                height, width
        }, mVideoFileFrameBuffer, format == 100 ? "H264" : null, cfg);
    }

    @Override
    public boolean stopVideoFile() {
        JCLog.info("JCMediaDevice", "StopVideoFile");
        if (!mVideoFileOpen) {
            JCLog.info("JCMediaDevice", "StopVideoFile.Video File Capture Is Off");
            return true;
        }
        JCParam.CameraDeal param = new JCParam.CameraDeal();
        param.type = 1;
        param.camera = mVideoFileId;
        ZmfEngine.getInstance().dealCamera(param);
        mVideoFileOpen = false;
        // Releasing the buffer means the next session allocates a fresh one on its first frame.
        mVideoFileFrameBuffer = null;
        notifyCameraUpdate();
        return true;
    }

    @Override
    public boolean startAudioInput() {
        JCParam.AudioDeal param = new JCParam.AudioDeal();
        param.start = true;
        param.aec = aec;

        param.inputDevice = audioParam.audioInputDevice;
        param.outputDevice = audioParam.audioOutputDevice;
        param.inputSamplingRate = audioParam.audioInputSamplingRate;
        param.outputSamplingRate = audioParam.audioOutputSamplingRate;
        param.inputChannelNumber = audioParam.audioInputChannelNumber;
        param.outputChannelNumber = audioParam.audioOutputChannelNumber;

        if (ZmfEngine.getInstance().dealAudioInput(param).succ) {
            JCLog.info("JCMediaDevice", "AudioInput Turn on the audio");
            mAudioInputStart = true;
            return true;
        } else {
            JCLog.info("JCMediaDevice", "AudioInput Turn on the audio failed");
            return false;
        }
    }

    @Override
    public boolean stopAudioInput() {
        JCParam.AudioDeal param = new JCParam.AudioDeal();
        param.start = false;
        if (ZmfEngine.getInstance().dealAudioInput(param).succ) {
            JCLog.info("JCMediaDevice", "AudioInput Turn on the audio");
            mAudioInputStart = false;
            return true;
        } else {
            JCLog.info("JCMediaDevice", "AudioInput Turn on the audio failed");
            return false;
        }
    }

    @Override
    public boolean startAudioOutput() {

        if (useInternalAudioDeviceLogic) {
            mAndroidAudioManager.start(defaultSpeakerOn, audioParam.androidAudioMode);
        }

        JCParam.AudioDeal param = new JCParam.AudioDeal();
        param.start = true;
        if (ZmfEngine.getInstance().dealAudioOutput(param).succ) {
            mAudioOutputStart = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean stopAudioOutput() {
        JCParam.AudioDeal param = new JCParam.AudioDeal();
        param.start = false;
        if (ZmfEngine.getInstance().dealAudioOutput(param).succ) {
            mAudioOutputStart = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getAudioRouteType() {
        // Reads the internal audio manager whether or not useInternalAudioDeviceLogic is set.
        return mAndroidAudioManager.getAudioType();
    }

    @Override
    public JCMediaDeviceVideoCanvas startCameraVideo(int renderType, boolean isTextureView) {
        JCLog.info("JCMediaDevice", "StartCameraVideo.RenderType:%d", renderType);
        if (mCameras.size() == 0) {
            JCLog.error("JCMediaDevice", "StartCameraVideo.No Camera");
            return null;
        }
        if (startCamera()) {
            JCMediaDeviceVideoCanvas canvas = new JCMediaDeviceVideoCanvas(mClient.getContext(), mCameras.get(mCameraIndex), renderType, isTextureView);
            canvas.autoRotate = autoRotate;
            canvas.resume();
            mAllCanvas.add(canvas);
            return canvas;
        }
        return null;
    }

    @Override
    public JCMediaDeviceVideoCanvas startCameraVideo(int renderType) {
        return startCameraVideo(renderType, false);
    }

    @Override
    public JCMediaDeviceVideoCanvas startVideo(String videoSource, int renderType) {
        return startVideo(videoSource, renderType, false);
    }

    @Override
    public JCMediaDeviceVideoCanvas startVideo(String videoSource, int renderType, boolean isTextureView) {
        JCLog.info("JCMediaDevice", "StartVideo.VideoSource:%s.RenderType:%d", videoSource, renderType);
        JCMediaDeviceVideoCanvas canvas = new JCMediaDeviceVideoCanvas(mClient.getContext(), videoSource, renderType, isTextureView);
        canvas.autoRotate = autoRotate;
        canvas.resume();
        mAllCanvas.add(canvas);
        return canvas;
    }

    @Override
    public void stopVideo(JCMediaDeviceVideoCanvas canvas) {
        if (canvas == null) {
            JCLog.error("JCMediaDevice", "StopVideo.Canvas Is Empty");
            return;
        }
        JCLog.info("JCMediaDevice", "StopVideo.Canvas:%s", canvas.getVideoSource());
        canvas.pause();
        if (mAllCanvas.contains(canvas)) {
            mAllCanvas.remove(canvas);
            if (canvas.isCamera()) {
                boolean has = false;
                for (JCMediaDeviceVideoCanvas c : mAllCanvas) {
                    if (c.isCamera()) {
                        has = true;
                        break;
                    }
                }
                if (has) {
                    JCLog.info("JCMediaDevice", "StopVideo.Exist Camera Canvas");
                } else {
                    stopCamera();
                }
            } else if (TextUtils.equals(canvas.getVideoSource(), mVideoFileId)) {
                boolean has = false;
                for (JCMediaDeviceVideoCanvas c : mAllCanvas) {
                    if (TextUtils.equals(c.getVideoSource(), mVideoFileId)) {
                        has = true;
                        break;
                    }
                }
                if (has) {
                    JCLog.info("JCMediaDevice", "StopVideo.Exist File Canvas");
                } else {
                    stopVideoFile();
                }
            }
        }
    }

    @Override
    public boolean startAudio() {
        if (mAudioOutputStart) {
            JCLog.info("JCMediaDevice", "StartAudio.OutPutAudio Is Turned On");
        } else {
            startAudioOutput();
        }
        if (mAudioInputStart) {
            JCLog.info("JCMediaDevice", "StartAudio.InputAudio Is Turned On");
        } else {
            startAudioInput();
        }
        return mAudioInputStart == mAudioOutputStart;
    }

    @Override
    protected boolean startAudioWithoutAec() {
        JCLog.info("JCMediaDevice", "startAudioWithoutAec");
        if (mAudioOutputStart) {
            JCLog.info("JCMediaDevice", "StartAudio.OutputAudio is turned on");
        } else {
            startAudioOutput();
        }
        if (mAudioInputStart) {
            JCLog.info("JCMediaDevice", "StartAudio.InputAudio is turned on");
        } else {
            JCParam.AudioDeal param = new JCParam.AudioDeal();
            param.start = true;
            param.aec = false;

            param.inputDevice = audioParam.audioInputDevice;
            param.outputDevice = audioParam.audioOutputDevice;
            param.inputSamplingRate = audioParam.audioInputSamplingRate;
            param.outputSamplingRate = audioParam.audioOutputSamplingRate;
            param.inputChannelNumber = audioParam.audioInputChannelNumber;
            param.outputChannelNumber = audioParam.audioOutputChannelNumber;

            if (ZmfEngine.getInstance().dealAudioInput(param).succ) {
                JCLog.info("JCMediaDevice", "AudioInput Turn on the audio");
                mAudioInputStart = true;
            } else {
                JCLog.info("JCMediaDevice", "Turn on the audio failed");
            }
        }
        return mAudioOutputStart == mAudioInputStart;
    }

    @Override
    public boolean stopAudio() {
        JCLog.info("JCMediaDevice", "StopAudio");
        if (mAudioInputStart) {
            stopAudioInput();
        } else {
            JCLog.info("JCMediaDevice", "StopAudio.InputAudio has been turned off");
        }
        if (mAudioOutputStart) {
            stopAudioOutput();
        } else {
            JCLog.info("JCMediaDevice", "StopAudio.OutputAudio has been turned off");
        }

        mAudioManager.setMode(AudioManager.MODE_NORMAL);

        mAndroidAudioManager.stop();

        return mAudioInputStart == mAudioOutputStart;
    }

    @Override
    public boolean startCamera() {
        JCLog.info("JCMediaDevice", "StartCamera");
        if (mCameraOpen) {
            JCLog.info("JCMediaDevice", "StartCamera.Camera is on");
            return true;
        }
        if (mCameras.size() == 0) {
            JCLog.error("JCMediaDevice", "StartCamera.No Camera");
            return false;
        }
        stopVideoFile();
        mCameraIndex = mDefaultCameraIndex;
        JCParam.CameraDeal param = new JCParam.CameraDeal();
        param.type = 0;
        param.camera = mCameras.get(mCameraIndex);
        param.width = mWidth;
        param.height = mHeight;
        param.framerate = mFramerate;
        param.angle = mAngle;
        if (ZmfEngine.getInstance().dealCamera(param).succ) {
            JCLog.info("JCMediaDevice", "StartCamera.Open Camera");
            mCameraOpen = true;
            notifyCameraUpdate();
            return true;
        } else {
            JCLog.error("JCMediaDevice", "StartCamera.Open Camera Failed");
            return false;
        }
    }

    @Override
    public boolean stopCamera() {
        JCLog.info("JCMediaDevice", "StopCamera");
        if (mCameraOpen) {
            JCParam.CameraDeal param = new JCParam.CameraDeal();
            param.type = 1;
            param.camera = mCameras.get(mCameraIndex);
            if (ZmfEngine.getInstance().dealCamera(param).succ) {
                JCLog.info("JCMediaDevice", "stopCamera.Close Camera");
            } else {
                JCLog.error("JCMediaDevice", "stopCamera.Close Camera Failed");
            }
            mCameraOpen = false;
            mCameraIndex = mDefaultCameraIndex;
            notifyCameraUpdate();
        } else {
            JCLog.info("JCMediaDevice", "stopCamera.Camera Is Off");
        }
        return true;
    }

    @Override
    public boolean switchCamera() {
        JCLog.info("JCMediaDevice", "SwitchCamera");
        if (mCameraOpen) {
            JCParam.CameraDeal param = new JCParam.CameraDeal();
            param.type = 2;
            param.switchedCamera = mCameras.get(mCameraIndex);
            mCameraIndex = (mCameraIndex + 1) % mCameras.size();
            param.camera = mCameras.get(mCameraIndex);
            param.angle = mAngle;
            if (mCameras.size() == 0) {
                return false;
            } else if (mCameras.size() == 1) {
                JCLog.info("JCMediaDevice", "SwitchCamera.Only one camera");
                return true;
            }
            param.width = mWidth;
            param.height = mHeight;
            param.framerate = mFramerate;
            if (ZmfEngine.getInstance().dealCamera(param).succ) {
                // After a successful switch, every camera canvas is moved to the new camera name
                // so the display follows the capture.
                for (JCMediaDeviceVideoCanvas canvas : mAllCanvas) {
                    if (canvas.isCamera()) {
                        canvas.replace(param.camera);
                    }
                }
                notifyCameraUpdate();
                return true;
            } else {
                JCLog.error("JCMediaDevice", "SwitchCamera.Failed");
                return false;
            }
        } else {
            JCLog.error("JCMediaDevice", "SwitchCamera.Switching camera is not turned on");
            return false;
        }
    }

    @Override
    public void specifyCamera(int cameraIndex) {
        if (cameraIndex >= 0 && cameraIndex < mCameras.size()) {
            mDefaultCameraIndex = cameraIndex;
        }
    }

    @Override
    public void specifyCameraAngle(int angle) {
        // Integer division rounds toward zero to a multiple of 90: 100 becomes 90, 179 becomes 90,
        // and -100 becomes -90.
        mAngle = angle / 90 * 90;
    }

    @Override
    public void setCameraProperty(int width, int height, int frameRate) {
        JCLog.info("JCMediaDevice", "SetCameraProperty.Width:%d.Height:%d.FrameRate:%d", width, height, frameRate);
        mWidth = width;
        mHeight = height;
        mFramerate = frameRate;
    }

    @Override
    public void setScreenCaptureProperty(int width, int height, int frameRate) {
        JCLog.info("JCMediaDevice", "SetScreenCaptureProperty.Width:%d.Height:%d.FrameRate:%d", width, height, frameRate);
        mScreenCaptureWidth = width;
        mScreenCaptureHeight = height;
        mScreenCaptureFrameRate = frameRate;
    }

    @Override
    public int getCameraType(int cameraIndex) {
        // 1 front, 2 back, 3 other, 0 invalid index
        if (cameraIndex >= 0 && cameraIndex < mCameras.size()) {
            // Compares names against the engine's front and back capture ids, so only those two
            // exact names give types 1 and 2.
            if (mCameras.get(cameraIndex).equals(ZmfVideo.CaptureFront())) {
                return 1;
            } else if (mCameras.get(cameraIndex).equals(ZmfVideo.CaptureBack())) {
                return 2;
            } else {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public void enableSpeaker(boolean enable) {
        JCLog.info("JCMediaDevice", "EnableSpeaker.Enable:%b", enable);
        if (useInternalAudioDeviceLogic) {
            mAndroidAudioManager.setSpeakerphoneOn(enable);
        } else {
            mAudioManager.setSpeakerphoneOn(enable);
        }
    }

    @Override
    protected void addCallback(JCMediaDeviceCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCMediaDeviceCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * The client login, state and message events need no action from the media device, so these
     * handlers are empty.
     */
    @Override
    public void onLogin(boolean result, int reason) {
    }

    @Override
    public void onLogout(int reason) {
    }

    @Override
    public void onClientStateChange(int state, int oldState) {
    }

    @Override
    public void onOnlineMessageSendResult(boolean result, int messageId) {
    }

    @Override
    public void onOnlineMessageReceived(String message, String userId) {
    }

    /**
     * Posts to the client thread instead of calling observers directly, because the camera methods
     * may run on any thread.
     */
    private void notifyCameraUpdate() {
        JCLog.info("JCMediaDevice", "NotifyCameraUpdate");
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onCameraUpdate();
                }
            }
        });
    }

    /**
     * The async flag is passed through to the post call. The route type is read inside the
     * runnable, so observers get the route at delivery time, not the one at the moment of the
     * change.
     */
    private void notifyAudioOutputTypeChange(boolean async) {
        JCLog.info("JCMediaDevice", "async:%b notifyAudioOutputTypeChange", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                JCLog.info("JCMediaDevice", "audio route change " + mAndroidAudioManager.getAudioType());
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onAudioOutputTypeChange(mAndroidAudioManager.getAudioType());
                }
            }
        }, async);
    }

    /**
     * Like every notifier below, it captures its arguments in final fields and delivers them on
     * the client thread.
     */
    private void notifyRenderReceived(final String renderId) {
        JCLog.info("JCMediaDevice", "NotifyRenderReceived.RenderId:%s", renderId);
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onRenderReceived(renderId);
                }
            }
        });
    }

    private void notifyRenderStart(final String renderId) {
        JCLog.info("JCMediaDevice", "NotifyRenderStart.RenderId:%s", renderId);
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onRenderStart(renderId);
                }
            }
        });
    }

    private void notifySnapshotComplete(final String file, final int width, final int height) {
        JCLog.info("JCMediaDevice", "NotifySnapshotComplete.File:%s", file);
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onSnapshotComplete(file, width, height);
                }
            }
        });
    }

    private void notifyVideoError(final String videoError) {
        JCLog.info("JCMediaDevice", "notifyVideoError.VideoError:%s", videoError);
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onVideoError(videoError);
                }
            }
        });
    }

    private void notifyVideoCaptureDidStart(final String capture) {
        JCLog.info("JCMediaDevice", "VideoCaptureDidStart.capture:%s", capture);
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onVideoCaptureDidStart(capture);
                }
            }
        });
    }

    /**
     * Picks MODE_NORMAL below API level 11 and MODE_IN_COMMUNICATION on newer releases.
     */
    private int getAudioMode() {
        if (Build.VERSION.SDK_INT < 11) {
            return AudioManager.MODE_NORMAL;
        } else {
            return AudioManager.MODE_IN_COMMUNICATION;
        }
    }

    @Override
    public boolean enableScreenCapture(boolean enable) {
        JCLog.info("JCMediaDevice", "EnableScreenCapture.Enable:%b", enable);
        JCParam.CameraDeal param = new JCParam.CameraDeal();
        if (enable) {
            param.type = 0;
            param.camera = ZmfVideo.CaptureScreen;
            param.width = mScreenCaptureWidth;
            param.height = mScreenCaptureHeight;
            param.framerate = mScreenCaptureFrameRate;

            if (ZmfEngine.getInstance().dealCamera(param).succ) {
                return true;
            } else {
                JCLog.error("JCMediaDevice", "EnableScreenCapture.Screen sharing Capture failed to open");
                return false;
            }
        } else {
            param.type = 1;
            param.camera = ZmfVideo.CaptureScreen;
            if (ZmfEngine.getInstance().dealCamera(param).succ) {
                return true;
            } else {
                JCLog.error("JCMediaDevice", "EnableScreenCapture.Screen sharing Capture close failed");
                return false;
            }
        }
    }

    @Override
    public boolean enableScreenOrWindowsAreaCapture(boolean enable, String captureId, int iFrameRate, int top,
            int bottom, int left, int right) {
        JCLog.info("JCMediaDevice", "EnableScreenOrWindowsAreaCapture.Enable:%b.CaptureId:%s.FrameRate:%d.Top:%d.Bottom:%d.Left:%d.Right:%d",
                enable, captureId, iFrameRate, top, bottom, left, right);
        JCParam.DesktopCaptureParam param = new JCParam.DesktopCaptureParam();
        param.enable = enable;
        param.captureId = captureId;
        param.iFrameRate = iFrameRate;
        param.top = top;
        param.bottom = bottom;
        param.left = left;
        param.right = right;
        return ZmfEngine.getInstance().desktopAreaCapture(param).succ;
    }

    @Override
    public boolean snapshotWithRenderId(String renderId, String path) {
        JCLog.info("JCMediaDevice", "SnapshotWithRenderId.RenderId:%s.Path:%s", renderId, path);
        if (TextUtils.isEmpty(renderId) || TextUtils.isEmpty(path)) {
            JCLog.error("JCMediaDevice", "SnapshotWithRenderId.RenderId Or Path Is NULL");
            return false;
        }
        JCParam.Snapshot param = new JCParam.Snapshot();
        param.videoSource = renderId;
        param.filePath = path;
        param.width = -1;
        param.height = -1;
        return ZmfEngine.getInstance().videoSnapshot(param).succ;
    }

    @Override
    public boolean startSelfHelpRecord(String recordPath, String cameraId, int width, int height, int fps, int bitrate) {
        JCLog.info(
                "JCMediaDevice",
                "StartSelfHelpRecord.RecordPath:%s.CameraId:%s.Width:%d.Height:%d.Fps:%d.Bitrate:%d",
                recordPath, cameraId, width, height, fps, bitrate);
        startAudioWithoutAec();
        enableSpeaker(true);
        JCParam.StartSelfHelp param = new JCParam.StartSelfHelp();
        param.recordPath = recordPath;
        param.cameraId = cameraId;
        param.width = width;
        param.height = height;
        param.fps = fps;
        param.bitrate = bitrate;
        return MtcEngine.getInstance().startHelpSelfRecord(param).succ;
    }

    @Override
    public boolean attachSelfHelpRecordCaptureSoure(String captureId) {
        JCLog.info("JCMediaDevice", "AttachSelfHelpRecordCaptureSoure.CaptureId:%s", captureId);
        return MtcEngine.getInstance().attachSelfHelpRecordCaptureSoure(captureId).succ;
    }

    @Override
    public boolean detachSelfHelpRecordCaptureSoure(String captureId) {
        JCLog.info("JCMediaDevice", "DetachSelfHelpRecordCaptureSoure.CaptureId:%s", captureId);
        return MtcEngine.getInstance().detachSelfHelpRecordCaptureSoure(captureId).succ;
    }

    @Override
    public boolean stopSelfHelpRecord() {
        JCLog.info("JCMediaDevice", "StopSelfHelpRecord");
        stopAudio();
        return MtcEngine.getInstance().stopHelpSelfRecord().succ;
    }

    @Override
    public boolean startFileRecordVideo(String recordPath, String cameraId, int width, int height) {
        JCLog.info("JCMediaDevice", "StartFileRecordVideo.RecordPath:%s.CameraId:%s.Width:%d.Height:%d", recordPath, cameraId, width, height);
        JCParam.ConfFileRecordParam param = new JCParam.ConfFileRecordParam();
        param.recordPath = recordPath;
        param.cameraId = cameraId;
        param.width = width;
        param.height = height;
        return MtcEngine.getInstance().startFileRecordVideo(param).succ;
    }

    @Override
    public boolean stopFileRecord(String cameraId) {
        JCLog.info("JCMediaDevice", "StopFileRecord.CameraId:%s", cameraId);
        return MtcEngine.getInstance().stopFileRecord(cameraId).succ;
    }

    @Override
    public Map<String, String> getVersion() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("Lemon", MtcVer.Mtc_GetLemonVersion());
        map.put("Avatar", MtcVer.Mtc_GetAvatarVersion());
        map.put("Giraffe", MtcVer.Mtc_GetGiraffeVersion());
        map.put("Grape", Zmf.getVersion());
        map.put("WaterMelon", MtcMedia.Mtc_GetMmeVersion());
        map.put("Melon", MtcMedia.Mtc_GetMelonVersion());
        map.put("JSM", MtcConf.Mtc_GetJsmVersion());

        return map;
    }

    /**
     * Returns the first tracked canvas whose source equals the id, or null when none matches or
     * the id is null.
     */
    private JCMediaDeviceVideoCanvas getCanvasByRenderId(String renderId) {
        for (JCMediaDeviceVideoCanvas canvas : mAllCanvas) {
            if (TextUtils.equals(canvas.getVideoSource(), renderId)) {
                return canvas;
            }
        }
        return null;
    }

    @Override
    public void onZmfNotify(JCNotify notify) {
        // notify type 5 carries a media notification
        if (notify.type == 5) {
            JCNotify.Media mediaNotify = notify.mediaNotify;
            if (mediaNotify.type == 1) {
                notifyRenderReceived(mediaNotify.renderReceived.renderId);
            } else if (mediaNotify.type == 2) {
                notifyRenderStart(mediaNotify.renderStart.renderId);
            } else if (mediaNotify.type == 3) {
                notifySnapshotComplete(mediaNotify.snapshotComplete.fileName, mediaNotify.snapshotComplete.width,
                        mediaNotify.snapshotComplete.height);
            } else if (mediaNotify.type == 4) {
                notifyVideoError(mediaNotify.videoError.videoError);
            } else if (mediaNotify.type == 5) {
                notifyVideoCaptureDidStart(mediaNotify.captureStart.renderId);
            }
        }
    }

    @Override
    public void onRenderCallback(String renderId, int sourceType, int angle, int mirror, int width, int height,
            ByteBuffer buf, int timeStamp) {
        for (JCMediaDeviceCallback callback : mCallbacks) {
            callback.onRenderCallback(renderId, sourceType, angle, mirror, width, height, buf, timeStamp);
        }
    }

    @Override
    public void onInputCallback(String inputId, int sampleRateHz, int channels, ByteBuffer byteBuffer, int playDelayMS,
            int recDelayMS, int clockDrift) {
        for (JCMediaDeviceCallback callback : mCallbacks) {
            callback.onInputCallback(inputId, sampleRateHz, channels, byteBuffer, playDelayMS, recDelayMS, clockDrift);
        }
    }
}
