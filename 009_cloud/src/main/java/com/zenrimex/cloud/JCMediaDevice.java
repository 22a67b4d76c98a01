/*
 * Defines the media-device API as an abstract class. It holds int constants, grouped by @IntDef
 * annotations, for render mode, camera type, pixel format, audio route, video angle, video source
 * and mirror type. It also holds two plain value classes, for camera info and audio settings, and
 * abstract methods for camera, audio, screen capture, file video and frame callbacks. One static
 * instance is kept in sMediaDevice. create builds it as a JCMediaDeviceImpl on the first call, and
 * destroy tears it down, so create must run before the instance is used and destroy must run
 * before a new one can be built.
 */
package com.zenrimex.cloud;

import android.media.AudioManager;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * @brief 媒体设备管理类(singleton)
 * 管理相机&麦克风等媒体功能
 */
public abstract class JCMediaDevice {
    public static final int RENDER_FULL_SCREEN = 0;      ///全屏拉伸绘制
    public static final int RENDER_FULL_CONTENT = 1;     ///保持宽高比
    public static final int RENDER_FULL_AUTO = 2;         ///根据视频与surfaceView宽高比智能判断

    @IntDef({RENDER_FULL_SCREEN, RENDER_FULL_CONTENT, RENDER_FULL_AUTO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderType {
    }

    public static final int CAMERA_NONE = 0;      ///无摄像头
    public static final int CAMERA_FRONT = 1;     ///前置摄像头
    public static final int CAMERA_BACK = 2;      ///后置摄像头
    public static final int CAMERA_UNKNOWN = 3;      ///未知类型摄像头
    public static final int CAMERA_EXTERAL = 4;   ///外部摄像头

    @IntDef({CAMERA_NONE, CAMERA_FRONT, CAMERA_BACK, CAMERA_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraType {
    }

    /**
     * These are pixel format codes. Raw layouts run from 1 to 15, and the encoded H.264 formats
     * sit apart at 100 and 101, so raw and encoded formats fall in separate ranges.
     */
    public static final int I420 = 1;     ///I420
    public static final int IYUV = 2;
    public static final int RGB24 = 3;
    public static final int ABGR = 4;
    public static final int ARGB = 5;
    public static final int ARGB444 = 6;
    public static final int RGB565 = 7;
    public static final int ARGB1555 = 8;
    public static final int YUY2 = 9;
    public static final int YV12 = 10;
    public static final int UYVY = 11;
    public static final int MJPG = 12;
    public static final int NV21 = 13;    ///NV21（android默认）
    public static final int NV12 = 14;
    public static final int BGRA = 15;
    public static final int H264 = 100;
    public static final int H264_SVC = 101;

    @IntDef({I420, IYUV, RGB24, ABGR, ARGB, ARGB444, RGB565, ARGB1555, YUY2, YV12, UYVY, MJPG, NV21, NV12, BGRA, H264, H264_SVC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoPixelFormat {
    }

    /**
     * These are audio route codes as returned by getAudioRouteType; 0 is the earpiece receiver.
     */
    public static final int AUDIO_ROUTE_RECEIVER = 0;      ///听筒
    public static final int AUDIO_ROUTE_SPEAKER = 1;     ///扬声器
    public static final int AUDIO_ROUTE_HEADSET = 2;      ///耳机
    public static final int AUDIO_ROUTE_BLUETOOTH = 3;      ///蓝牙

    @IntDef({AUDIO_ROUTE_RECEIVER, AUDIO_ROUTE_SPEAKER, AUDIO_ROUTE_HEADSET, AUDIO_ROUTE_BLUETOOTH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioRouteType {
    }

    /**
     * Rotation is given in degrees. -1 is not an angle; it asks setVideoAngle for automatic
     * rotation.
     */
    public static final int VIDEO_ANGLE_AUTO = -1;
    public static final int VIDEO_ANGLE_0 = 0;
    public static final int VIDEO_ANGLE_90 = 90;
    public static final int VIDEO_ANGLE_180 = 180;
    public static final int VIDEO_ANGLE_270 = 270;

    @IntDef({VIDEO_ANGLE_AUTO, VIDEO_ANGLE_0, VIDEO_ANGLE_90, VIDEO_ANGLE_180, VIDEO_ANGLE_270})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoAngle {
    }

    /**
     * These select where startVideo takes frames from: the remote peer, local capture, or a file
     * source.
     */
    public static final int VIDEO_SOURCE_PEER = 0;
    public static final int VIDEO_SOURCE_CAPTURE = 1;
    public static final int VIDEO_SOURCE_FILE = 2;

    @IntDef({VIDEO_SOURCE_PEER, VIDEO_SOURCE_CAPTURE, VIDEO_SOURCE_FILE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoSourceType {
    }

    public enum RenderMirrorType {
        ///没有镜像
        MIRROR_NONE,
        ///从左到右翻转
        MIRROR_HORIZONTAL,
        ///从上往下翻转
        MIRROR_VERTICAL,
        ///自动
        MIRROR_AUTO,
        ///从左边翻转
        MIRROR_FLIP_FROM_LEFT,
        ///从上边翻转
        MIRROR_FLIP_FROM_TOP
    }
    public static final int MIRROR_NONE = 0;
    public static final int MIRROR_HORIZONTAL = 1;
    public static final int MIRROR_VERTICAL = 2;
    public static final int MIRROR_AUTO = 3;
    public static final int MIRROR_FLIP_FROM_LEFT = 4;
    public static final int MIRROR_FLIP_FROM_TOP = 8;

    @IntDef({MIRROR_NONE, MIRROR_HORIZONTAL, MIRROR_VERTICAL, MIRROR_AUTO, MIRROR_FLIP_FROM_LEFT, MIRROR_FLIP_FROM_TOP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MirrorType {
    }

    /**
     * @brief 摄像头信息
     */
    public static class JCMediaDeviceCamera {

        /**
         * @brief 摄像头ID
         */
        public String cameraId;

        /**
         * @brief 摄像头名称
         */
        public String cameraName;

        /**
         * @brief 摄像头类型
         */
        public int cameraType;
    }

    /**
     * Holds audio configuration as public fields whose defaults are set at construction. A new
     * instance already selects VOICE_COMMUNICATION input, STREAM_VOICE_CALL output, communication
     * mode, both devices auto-started, and AEC mode 1. Sample rates and channel counts start at
     * Java's default of 0, and the field docs describe them as falling back to the device's best
     * value.
     */
    public static class JCMediaDeviceAudioParam {
        /**
         * @brief 默认输入
         */
        public final static String INPUT_DEFAULT = "DEFAULT";
        /**
         * @brief microphone
         */
        public final static String INPUT_MIC = "MIC";
        /**
         * These are more input source names. audioInputDevice holds one of these strings, and
         * nothing in this class checks that it does.
         */
        public final static String INPUT_VOICE_UPLINK = "VOICE_UPLINK";
        public final static String INPUT_VOICE_DOWNLINK = "VOICE_DOWNLINK";
        public final static String INPUT_VOICE_CALL = "VOICE_CALL";
        public final static String INPUT_CAMCORDER = "CAMCORDER";
        public final static String INPUT_VOICE_RECOGNITION = "VOICE_RECOGNITION";
        /**
         * @brief VOIP
         */
        public final static String INPUT_VOICE_COMMUNICATION = "VOICE_COMMUNICATION";

        /**
         * @brief 默认 INPUT_VOICE_COMMUNICATION
         */
        public String audioInputDevice = INPUT_VOICE_COMMUNICATION;
        /**
         * @brief 音频输入采样率，默认设备最佳采样率
         */
        public int audioInputSamplingRate;
        /**
         * @brief 音频输出采样率，默认设备最佳采样率
         */
        public int audioOutputSamplingRate;
        /**
         * @brief 音频输入声道数，默认设备最佳声道数
         */
        public int audioInputChannelNumber;
        /**
         * @brief 音频输出声道数，默认设备最佳声道数
         */
        public int audioOutputChannelNumber;

        /**
         * These are output stream names, in the same string form as audioOutputDevice. They match
         * the names of AudioManager's STREAM_* constants but are strings, not those int values.
         */
        public final static String OUTPUT_VOICE_CALL = "STREAM_VOICE_CALL";
        public final static String OUTPUT_SYSTEM = "STREAM_SYSTEM";
        public final static String OUTPUT_RING = "STREAM_RING";
        public final static String OUTPUT_MUSIC = "STREAM_MUSIC";
        public final static String OUTPUT_ALARM = "STREAM_ALARM";
        public final static String OUTPUT_NOTIFICATION = "STREAM_NOTIFICATION";
        public final static String OUTPUT_DTMF = "STREAM_DTMF";
        /**
         * @brief 默认 OUTPUT_VOICE_CALL
         */
        public String audioOutputDevice = OUTPUT_VOICE_CALL;

        /**
         * @brief audioMode, 默认 AudioManager.MODE_IN_COMMUNICATION
         */
        public int androidAudioMode = AudioManager.MODE_IN_COMMUNICATION;

        /**
         * @brief 开启音频output，默认true
         */
        public boolean autoStartAudioOutputDevice = true;

        /**
         * @brief 开启音频input，默认true
         */
        public boolean autoStartAudioInputDevice = true;

        /**
         * @brief 控制AEC模式，默认1
         */
        public int aecMode = 1;
    }

    /**
     * Holds the one instance built by create; destroy sets it back to null.
     */
    static private JCMediaDevice sMediaDevice;
    /**
     * These are plain public flags with no setters. defaultSpeakerOn starts false and
     * useInternalAudioDeviceLogic starts true.
     */
    public boolean defaultSpeakerOn = false;
    public boolean useInternalAudioDeviceLogic = true;
    /**
     * Neither field is given a value in this class, so both stay null until a subclass or caller
     * assigns them.
     */
    public JCMediaDeviceCamera defaultCamera;
    public JCMediaDeviceAudioParam audioParam;

    /**
     * @return 摄像头是否打开
     */
    public abstract boolean isCameraOpen();

    /**
     * @return 扬声器是否开启
     */
    public abstract boolean isSpeakerOn();

    /**
     * @return 当前正在使用的摄像头
     */
    public abstract JCMediaDeviceCamera getCamera();

    /**
     * @return 当前所有摄像头设备
     */
    public abstract List<JCMediaDeviceCamera> getCameras();

    /**
     * 打开本地视频，从摄像头获取
     *
     * @return JCMediaDeviceVideoCanvas
     */
    public abstract JCMediaDeviceVideoCanvas startCameraVideo(int partId);

    /**
     * @param videoId                  视频Id，比如：通话Id、会议Id
     * @param jcMediaDeviceVideoSource 类型：VIDEO_SOURCE_PEER VIDEO_SOURCE_CAPTURE VIDEO_SOURCE_FILE
     * @return 返回打开的JCMediaDeviceVideoCanvas
     */
    public abstract JCMediaDeviceVideoCanvas startVideo(String videoId, @VideoSourceType int jcMediaDeviceVideoSource);

    /**
     * 停止本地视频
     *
     * @param canvas startCameraVideo的返回参数
     */
    public abstract void stopVideo(@NonNull JCMediaDeviceVideoCanvas canvas);

    /**
     * @return 音频是否开启
     */
    public abstract boolean isAudioStart();

    /**
     * @return true 开启成功
     */
    public abstract boolean startAudio();

    /**
     * @return true 关闭成功
     */
    public abstract boolean stopAudio();

    /**
     * Changes the echo-cancellation mode at runtime through the implementation.
     * JCMediaDeviceAudioParam.aecMode holds the configured value, which is 1 by default.
     */
    public abstract boolean setAudioAecMode(int mode);

    /**
     * 启动默认摄像头
     *
     * @return true 启动成功
     */
    public abstract boolean startCamera();

    /**
     * @return true 关闭成功
     */
    public abstract boolean stopCamera();

    /**
     * 切换摄像头
     * Android 切换前后摄像头
     *
     * @return true: 切换成功
     */
    public abstract boolean switchCamera();

    /**
     * 需要调用【getCameras】获取摄像头列表
     * 切换到JCMediaDeviceCamera指定的摄像头
     *
     * @param jcMediaDeviceCamera 目标摄像头
     * @return true: 切换成功
     */
    public abstract boolean switchCamera(JCMediaDeviceCamera jcMediaDeviceCamera);

    /**
     * Sets camera capture width, height and frame rate. The signature returns nothing, so a
     * rejected size gives no result here.
     */
    public abstract void setCameraProperty(int width, int height, int fps);

    /**
     * Takes the same width, height and frame rate for screen capture, which enableScreenCapture
     * turns on or off.
     */
    public abstract void setScreenCaptureProperty(int width, int height, int fps);

    /**
     * @return 返回类型 CAMERA_NONE CAMERA_FRONT CAMERA_BACK CAMERA_UNKNOWN CAMERA_EXTERAL
     */
    public abstract int getCameraType(int partId);

    /**
     * 设置摄像头缩放比例
     *
     * @param zoomRatio: 缩放比例，以100为基准
     */
    public abstract boolean setCameraZoomRatio(int zoomRatio);

    /**
     * 获取摄像头最大缩放比例
     */
    public abstract int getCameraMaxZoom();

    /**
     * 获取摄像头当前缩放比例
     */
    public abstract int getCameraCurrentZoom();

    /**
     * 开启或关闭屏幕捕获功能
     */
    protected abstract boolean enableScreenCapture(boolean enable);

    /**
     * 开启或关闭扬声器
     */
    public abstract void enableSpeaker(boolean enable);

    /**
     * 添加 事件回调  addCallback
     */
    protected abstract void addCallback(JCMediaDeviceCallback callback);

    /**
     * 移除 事件回调 removeCallback
     */
    protected abstract void removeCallback(JCMediaDeviceCallback callback);

    /**
     * 视频文件是否打开
     */
    public abstract boolean isVideoFileOpen();

    /**
     * 获取文件视频数据Id
     */
    public abstract String getVideoFileId();

    /**
     * 开始文件视频数据
     */
    public abstract boolean startVideoFile();

    /**
     * 设置文件视频数据
     */
    public abstract void setVideoFileFrame(byte[] data, int w, int h, int angle, @VideoPixelFormat int type, int timeStamp, boolean periodFlag);

    /**
     * 停止文件视频数据
     */
    public abstract boolean stopVideoFile();

    /**
     * @return 返回类型AUDIO_ROUTE_RECEIVER AUDIO_ROUTE_SPEAKER AUDIO_ROUTE_HEADSET AUDIO_ROUTE_BLUETOOTH
     */
    public abstract int getAudioRouteType();

    /**
     * @param rotation 自动旋转用VIDEO_ANGLE_AUTO
     */
    public abstract void setVideoAngle(@VideoAngle int rotation);

    //VIDEO_ANGLE_AUTO  VIDEO_ANGLE_0 VIDEO_ANGLE_90 VIDEO_ANGLE_180 VIDEO_ANGLE_270
    public abstract int getVideoAngle();

    /**
     * 音频帧数据回调
     */
    public abstract void setAudioFrameCallback(JCAudioFrameCallback callback);

    /**
     * 视频帧数据回调
     */
    public abstract void setVideoFrameCallback(JCVideoFrameCallback callback);

    /**
     * 输入自定义音频数据
     */
    public abstract boolean inputCustomAudioData(int mediaReasonId, int sampleRate,
                                                 ByteBuffer data, int size, int numberOfFrame,
                                                 int timeStamp);

    /**
     * 获取音频输出数据
     */
    public abstract boolean getAudioOutputData(int mediaReasonId,
                                               int sampleRate,
                                               ByteBuffer data);

    /**
     * 销毁
     */
    protected abstract void destroyObj();

    /**
     * 停止全部视频
     */
    protected abstract void stopAllVideos();

    /**
     * 创建单例
     */
    public static JCMediaDevice create(JCClient client, JCMediaDeviceCallback callback) {
        // Returns the existing instance when one is already held, and the client and callback of
        // that later call are ignored. To rebuild with new ones, destroy must run first.
        if (null != sMediaDevice)
            return sMediaDevice;
        // Builds the concrete subclass, JCMediaDeviceImpl, bound to the given client and callback.
        sMediaDevice = new JCMediaDeviceImpl(client, callback);
        return sMediaDevice;
    }

    /**
     * 销毁单例
     */
    public static void destroy() {
        // Does nothing when no instance exists. Otherwise destroyObj runs before the slot is
        // cleared, so the instance releases its resources while still reachable, and the next
        // create builds a fresh one.
        if (sMediaDevice != null) {
            sMediaDevice.destroyObj();
            sMediaDevice = null;
        }
    }
}
