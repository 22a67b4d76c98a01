package com.zenrimex.cloud;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * @功能描述 多媒体设备
 */
public abstract class JCMediaDevice {

    /**
     * Process-wide singleton. create() sets it and destroy() clears it. Both are synchronized on
     * the class, so they may be called from any thread.
     */
    private static JCMediaDevice sMediaDevice;

    /**
     * Teardown that destroy() has posted and that has not run yet; create() runs it first.
     */
    private static Runnable sDestroyTask;

    /**
     * 渲染：会拉伸画面充满整个窗口。
     */
    public static final int RENDER_FULL_SCREEN = 0;

    /**
     * 渲染：会等比缩放至完全显示。
     */
    public static final int RENDER_FULL_CONTENT = 1;

    /**
     * 渲染：会自动横向填充铺满全屏，纵向按照视频比例显示，视频过长会截取显示。
     */
    public static final int RENDER_FULL_AUTO = 2;

    /** 没有摄像头 */
    public static final int CAMERA_NONE = 0;

    /** 前置摄像头 */
    public static final int CAMERA_FRONT = 1;

    /** 后置摄像头 */
    public static final int CAMERA_BACK = 2;

    /** 未知摄像头 */
    public static final int CAMERA_UNKNOWN = 3;

    /** 像素格式：yuv420数据 */
    public static final int I420 = 1;

    /** 像素格式 */
    public static final int IYUV = 2;

    /** 像素格式 */
    public static final int RGB24 = 3;

    /** 像素格式 */
    public static final int ABGR = 4;

    /** 像素格式 */
    public static final int ARGB = 5;

    /** 像素格式 */
    public static final int ARGB444 = 6;

    /** 像素格式 */
    public static final int RGB565 = 7;

    /** 像素格式 */
    public static final int ARGB1555 = 8;

    /** 像素格式 */
    public static final int YUY2 = 9;

    /** 像素格式 */
    public static final int YV12 = 10;

    /** 像素格式 */
    public static final int UYVY = 11;

    /** 像素格式 */
    public static final int MJPG = 12;

    /** 像素格式 */
    public static final int NV21 = 13;

    /** 像素格式 */
    public static final int NV12 = 14;

    /** 像素格式 */
    public static final int BGRA = 15;

    /** 像素格式 */
    public static final int H264 = 100;

    /** 音频路由：听筒 */
    public static final int AUDIO_ROUTE_RECEIVER = 0;

    /** 音频路由：扬声器 */
    public static final int AUDIO_ROUTE_SPEAKER = 1;

    /** 音频路由：耳机 */
    public static final int AUDIO_ROUTE_HEADSET = 2;

    /** 音频路由：蓝牙设备 */
    public static final int AUDIO_ROUTE_BLUETOOTH = 3;

    /** 视频旋转角度：自动计算 */
    public static final int VIDEO_ANGLE_AUTO = -1;

    /** 视频旋转角度：0度 */
    public static final int VIDEO_ANGLE_0 = 0;

    /** 视频旋转角度：90度 */
    public static final int VIDEO_ANGLE_90 = 90;

    /** 视频旋转角度：180度 */
    public static final int VIDEO_ANGLE_180 = 180;

    /** 视频旋转角度：270度 */
    public static final int VIDEO_ANGLE_270 = 270;

    /**
     * @功能描述 渲染方式类型
     */
    @IntDef({JCMediaDevice.RENDER_FULL_SCREEN, JCMediaDevice.RENDER_FULL_CONTENT, JCMediaDevice.RENDER_FULL_AUTO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderType {
    }

    /**
     * @功能描述 摄像头类型
     */
    @IntDef({CAMERA_NONE, CAMERA_FRONT, CAMERA_BACK, CAMERA_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraType {
    }

    /**
     * @功能描述 视频格式类型
     */
    @IntDef({I420, IYUV, RGB24, ABGR, ARGB, ARGB444, RGB565, ARGB1555, YUY2, YV12, UYVY,
             MJPG, NV21, NV12, BGRA, H264})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoPixelFormat {
    }

    /**
     * @功能描述 音频路由类型
     */
    @IntDef({AUDIO_ROUTE_RECEIVER, AUDIO_ROUTE_SPEAKER, AUDIO_ROUTE_HEADSET, AUDIO_ROUTE_BLUETOOTH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioRouteType {
    }

    /**
     * @功能描述 视频旋转角度
     */
    @IntDef({VIDEO_ANGLE_AUTO, VIDEO_ANGLE_0, VIDEO_ANGLE_90, VIDEO_ANGLE_180, VIDEO_ANGLE_270})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoAngle {
    }

    /**
     * @功能描述 摄像头对象
     */
    public static class JCMediaDeviceCamera {

        /** 摄像头类别 */
        public @CameraType int cameraType;

        /** 摄像头ID */
        public String cameraId;

        /** 摄像头名称 */
        public String cameraName;

    }

    /**
     * @功能描述 设备多媒体音频参数结构体
     */
    public static class JCMediaDeviceAudioParam {

        /** 音频通话输入采集源定义：默认 */
        public static final String INPUT_DEFAULT = "DEFAULT";

        /** 音频通话输入采集源定义：麦克风 */
        public static final String INPUT_MIC = "MIC";

        /** 音频通话输入采集源定义：上行语音 */
        public static final String INPUT_VOICE_UPLINK = "VOICE_UPLINK";

        /** 音频通话输入采集源定义：下行语音 */
        public static final String INPUT_VOICE_DOWNLINK = "VOICE_DOWNLINK";

        /** 音频通话输入采集源定义：通话语音 */
        public static final String INPUT_VOICE_CALL = "VOICE_CALL";

        /** 音频通话输入采集源定义：相机录机 */
        public static final String INPUT_CAMCORDER = "CAMCORDER";

        /** 音频通话输入采集源定义：语音识别 */
        public static final String INPUT_VOICE_RECOGNITION = "VOICE_RECOGNITION";

        /** 音频通话输入采集源定义：语音通信 */
        public static final String INPUT_VOICE_COMMUNICATION = "VOICE_COMMUNICATION";


        /** 音频通话输出流定义：声音通话 */
        public static final String OUTPUT_VOICE_CALL = "STREAM_VOICE_CALL";

        /** 音频通话输出流定义：系统 */
        public static final String OUTPUT_SYSTEM = "STREAM_SYSTEM";

        /** 音频通话输出流定义：手机铃声 */
        public static final String OUTPUT_RING = "STREAM_RING";

        /** 音频通话输出流定义：播放音乐 */
        public static final String OUTPUT_MUSIC = "STREAM_MUSIC";

        /** 音频通话输出流定义：闹钟 */
        public static final String OUTPUT_ALARM = "STREAM_ALARM";

        /** 音频通话输出流定义：通知相关 */
        public static final String OUTPUT_NOTIFICATION = "STREAM_NOTIFICATION";

        /** 音频通话输出流定义：DTMF音调 */
        public static final String OUTPUT_DTMF = "STREAM_DTMF";

        /** 音频采集源，指定多媒体设备捕获音频数据时所用的音频采集源（仅Android 端有效） */
        public String audioInputDevice = INPUT_VOICE_COMMUNICATION;

        /** 音频播放流类型，用于决定播放过程中声音播放时的音量强度（仅Android 端有效） */
        public String audioOutputDevice = OUTPUT_VOICE_CALL;

        /** 音频采样率(Hz)，更改此值请谨慎 */
        public int audioInputSamplingRate = 0;

        /** 音频采样率(Hz)，更改此值请谨慎 */
        public int audioOutputSamplingRate = 0;

        /** 音频采样通道（1或2），更改此值请谨慎 */
        public int audioInputChannelNumber = 0;

        /** 音频采样通道（1或2），更改此值请谨慎 */
        public int audioOutputChannelNumber = 0;

        /**  音频模式，android的麦克风模式，更改此值请谨慎 */
        public int androidAudioMode = 3;

    }

    /** 默认开关： 扬声器 */
    public boolean defaultSpeakerOn = false;

    /** 使用内置音频设备逻辑 */
    public boolean useInternalAudioDeviceLogic = true;

    /** 默认摄像头 */
    public JCMediaDeviceCamera defaultCamera;

    /** 设备多媒体音频参数结构体 */
    public JCMediaDeviceAudioParam audioParam;

    /**
     * 创建并获取多媒体设备管理对象
     */
    public static synchronized JCMediaDevice create(JCClient client, JCMediaDeviceCallback callback) {
        // 多媒体设备创建
        if (null != sMediaDevice) return sMediaDevice;
        // The old device shuts the media engine down, so that must happen before the new one
        // starts it.
        if (null != sDestroyTask) sDestroyTask.run();
        // Only the first call builds an instance. Later calls return the existing object and
        // ignore the client and callback they are given, so a new callback is not registered this
        // way.
        sMediaDevice = new JCMediaDeviceImpl(client, callback);
        // 返回对象
        return sMediaDevice;
    }

    /**
     * 销毁多媒体设备
     */
    public static synchronized void destroy() {
        // Destruction is posted to the client thread rather than run inline, but the singleton is
        // cleared before destroy() returns. A create() call made before the posted task runs
        // therefore runs that task first and then builds a new instance.
        final JCMediaDevice device = sMediaDevice;
        sMediaDevice = null;
        if (null == device) return;
        sDestroyTask = new Runnable() {
            // This task runs later on the client thread, or earlier from create(). It acts on
            // the instance captured when destroy() was called.
            @Override
            public void run() {
                // 多媒体设备销毁
                // A second destroy() finds the field already null and posts nothing, and the task
                // runs only while it is still pending, so destroyObj() is called at most once per
                // instance.
                synchronized (JCMediaDevice.class) {
                    if (sDestroyTask != this) return;
                    sDestroyTask = null;
                    device.destroyObj();
                }
            }
        };
        JCClientThreadImpl.getInstance().post(sDestroyTask);
    }

    /**
     * 加入回调
     */
    protected abstract void addCallback(JCMediaDeviceCallback callback);

    /**
     * 移除回调
     */
    protected abstract void removeCallback(JCMediaDeviceCallback callback);

    /**
     * 停止渲染任务
     */
    protected abstract void stopAllVideos();

    /**
     * 销毁公共对象
     */
    protected abstract void destroyObj();

    /**
     * 获取音频是否已经启动
     * @return 如果返回true，说明音频已经启动，反之亦然
     */
    public abstract boolean isAudioStart();

    /**
     * 启动音频
     */
    public abstract boolean startAudio();

    /**
     * 停止音频
     */
    public abstract boolean stopAudio();

    /**
     * 获取摄像头Camera是否正在打开
     * @return 如果返回true，说明Camera已经启动，反之亦然
     */
    public abstract boolean isCameraOpen();

    /**
     * @return 扬声器是否开启
     */
    public abstract boolean isSpeakerOn();

    /**
     * 启动摄像头
     */
    public abstract boolean startCamera();

    /**
     * 关闭摄像头
     */
    public abstract boolean stopCamera();

    /**
     * 切换到指定摄像头
     * @param camera     摄像头参数
     */
    public abstract boolean switchCamera(JCMediaDeviceCamera camera);

    /**
     * 切换前后摄像头
     */
    public abstract boolean switchCamera();

    /**
     * 获取当前录制摄像头
     */
    public abstract JCMediaDeviceCamera getCamera();

    /**
     * 获取所有的摄像头
     */
    public abstract List<JCMediaDeviceCamera> getCameras();

    /**
     * 启动摄像头视频流
     * @param pMode      渲染方式
     */
    public abstract JCMediaDeviceVideoCanvas startCameraVideo(@RenderType int pMode);

    /**
     * 启动视频流
     * @param id         视频标识
     * @param pMode      渲染方式
     */
    public abstract JCMediaDeviceVideoCanvas startVideo(String id, @RenderType int pMode);

    /**
     * 停止视频
     * @param canvas     视频标识
     */
    public abstract void stopVideo(@NonNull JCMediaDeviceVideoCanvas canvas);

    /**
     * 设置摄像头参数
     * @param minWidth   最小宽度
     * @param minHeight  最小高度
     * @param minFps    最小帧数
     */
    public abstract void setCameraProperty(int minWidth, int minHeight, int minFps);

    /**
     * 设置屏幕采集参数
     * @param width   宽度
     * @param height  高度
     * @param fps    帧率
     */
    public abstract void setScreenCaptureProperty(int width, int height, int fps);

    /**
     * 获取摄像头类型
     * @param index      摄像头序组
     */
    public abstract int getCameraType(int index);

    /**
     * 设置扬声器开关
     * @param on         扬声器是否打开开关
     */
    public abstract void enableSpeaker(boolean on);

    /**
     * 设置是否需要录制屏幕
     * @param record     是否需要录制屏幕
     */
    protected abstract boolean enableScreenCapture(boolean record);

    /**
     * 获取录制文件视频是否已经启动
     * @return 视频文件是否打开
     */
    public abstract boolean isVideoFileOpen();

    /**
     * 获取VideoFileId
     * @return 录制视频准备通道id
     */
    public abstract String getVideoFileId();

    /**
     * 启动录制视频
     */
    public abstract boolean startVideoFile();

    /**
     * 设置本地视频编码帧
     * @param data 数据
     * @param width 宽度
     * @param height 高度
     * @param format 格式
     * @param rotation 旋转角度
     * @param length 长度
     * @param autoRotation 是否自动旋转
     */
    public abstract void setVideoFileFrame(byte[] data, int width, int height, int format, int rotation, int length, boolean autoRotation);

    /**
     * 停止录制视频
     */
    public abstract boolean stopVideoFile();

    /**
     * 获取当前音频路由
     * @return 当前音频路由类型
     */
    public abstract @AudioRouteType int getAudioRouteType();

    /**
     * 设置视频旋转角度
     * @param angle 待旋转角度
     */
    public abstract void setVideoAngle(@VideoAngle int angle);

    /**
     * 获取视频旋转角度
     * @return 当前视频旋转角度
     */
    public abstract @VideoAngle int getVideoAngle();

}
