package com.zenrimex.cloud;

import android.media.AudioManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

/**
 * 流媒体设备管理
 */
public abstract class JCMediaDevice {

    static final String TAG = "JCMediaDevice";

    /**
     * Render modes; RENDER_FULL_AUTO is passed to the canvas but its translation to the engine
     * value yields -1 rather than 2.
     */
    public static final int RENDER_FULL_SCREEN = 0;
    public static final int RENDER_FULL_CONTENT = 1;
    public static final int RENDER_FULL_AUTO = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderType {
    }

    /**
     * Camera kinds returned by getCameraType; CAMERA_NONE and CAMERA_UNKNOWN are distinct values,
     * 0 and 3.
     */
    public static final int CAMERA_NONE = 0;
    public static final int CAMERA_FRONT = 1;
    public static final int CAMERA_BACK = 2;
    public static final int CAMERA_UNKNOWN = 3;

    /**
     * 摄像头类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraType {
    }

    /**
     * Pixel format codes for setVideoFileFrame; values 1 to 15 are raw layouts, H264 sits apart at
     * 100, so the range is not contiguous.
     */
    public static final int I420 = 1;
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
    public static final int NV21 = 13;
    public static final int NV12 = 14;
    public static final int BGRA = 15;
    public static final int H264 = 100;

    /**
     * 视频像素格式
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoPixelFormat {
    }

    /**
     * Angles are in degrees; VIDEO_ANGLE_AUTO is the only negative value and means the angle is
     * not fixed by the caller.
     */
    public static final int VIDEO_ANGLE_AUTO = -1;
    public static final int VIDEO_ANGLE_0 = 0;
    public static final int VIDEO_ANGLE_90 = 90;
    public static final int VIDEO_ANGLE_180 = 180;
    public static final int VIDEO_ANGLE_270 = 270;

    /**
     * 视频角度
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoAngle {
    }

    /**
     * Shared by create and destroy; holds at most one device per process.
     */
    protected static JCMediaDevice sMediaDevice;

    /**
     * Teardown that destroy() has posted and that has not run yet; create() runs it first.
     */
    private static Runnable sDestroyTask;

    /**
     * Plain data holder; fields are public and unchecked, so any may be null.
     */
    public static class JCMediaDeviceCamera {
        public int cameraType;
        public String cameraId;
        public String cameraName;   // 名称
    }

    /**
     * 是否自动旋转视频
     */
    public boolean autoRotate = false;
    /**
     * 是否开启软件的回声消除
     */
    public boolean aec = true;
    /**
     * 默认是否开启扬声器
     */
    public boolean defaultSpeakerOn = false;
    /**
     * 是否使用内部的 继续逻辑区分扬声器或者耳机。默认为true
     * <br/>
     * 1.true:会根据是否插入耳机还是拔出耳机来切换到扬声器还是耳机
     * <br/>
     * 2.false:可以根据自身的业务逻辑切换扬声器与耳机,具体需要看 {@link JCMediaDeviceCallback#onAudioOutputTypeChange(int)} 的回调
     * <br/>
     * 3.注意:如果使用false，请忽略调用 {@link JCMediaDevice#enableSpeaker(boolean)}
     */
    public boolean useInternalAudioDeviceLogic = true;
    /**
     * 默认使用的摄像头
     */
    public JCMediaDeviceCamera defaultCamera;
    /**
     * 流媒体音频信息
     */
    public JCMediaDeviceAudioParam audioParam;

    /**
     * 流媒体音频参数
     */
    public static class JCMediaDeviceAudioParam {
        /**
         * Output names match AudioManager stream constant names, held as strings rather than the
         * int constants.
         */
        public static final String OUTPUT_VOICE_CALL = "STREAM_VOICE_CALL";
        public static final String OUTPUT_SYSTEM = "STREAM_SYSTEM";
        public static final String OUTPUT_RING = "STREAM_RING";
        public static final String OUTPUT_MUSIC = "STREAM_MUSIC";
        public static final String OUTPUT_ALARM = "STREAM_ALARM";
        public static final String OUTPUT_NOTIFICATION = "STREAM_NOTIFICATION";
        public static final String OUTPUT_DTMF = "STREAM_DTMF";

        /**
         * Input names match MediaRecorder.AudioSource constant names, held as strings.
         */
        public static final String INPUT_DEFAULT = "DEFAULT";
        public static final String INPUT_MIC = "MIC";
        public static final String INPUT_VOICE_UPLINK = "VOICE_UPLINK";
        public static final String INPUT_VOICE_DOWNLINK = "VOICE_DOWNLINK";
        public static final String INPUT_VOICE_CALL = "VOICE_CALL";
        public static final String INPUT_CAMCORDER = "CAMCORDER";
        public static final String INPUT_VOICE_RECOGNITION = "VOICE_RECOGNITION";
        public static final String INPUT_VOICE_COMMUNICATION = "VOICE_COMMUNICATION";

        /**
         * 录音设备，默认VOICE_COMMUNICATION。
         */
        public String audioInputDevice = INPUT_VOICE_COMMUNICATION;
        /**
         * 播放设备，默认STREAM_VOICE_CALL。
         */
        public String audioOutputDevice = OUTPUT_VOICE_CALL;
        /**
         * 录音采样，默认0。
         */
        public int audioInputSamplingRate = 0;
        /**
         * 播放采样，默认0。
         */
        public int audioOutputSamplingRate = 0;
        /**
         * 录音通道数，默认0。
         */
        public int audioInputChannelNumber = 0;
        /**
         * 播放通道数，默认0。
         */
        public int audioOutputChannelNumber = 0;

        /**
         * android mode 配置
         */
        public int androidAudioMode = AudioManager.MODE_IN_COMMUNICATION;
    }

    /**
     * 添加回调
     *
     * @param listener <br/>
     */
    protected abstract void addCallback(JCMediaDeviceCallback listener);

    /**
     * 删除回调
     *
     * @param listener <br/>
     */
    protected abstract void removeCallback(JCMediaDeviceCallback listener);

    /**
     * 创建JCMediaDevice对象
     *
     * @param client   JCClient对象
     * @param listener 回调
     * @return JCMediaDevice对象
     */
    public static synchronized JCMediaDevice create(JCClient client, JCMediaDeviceCallback listener) {
        // Singleton guard: a second create returns the existing instance unchanged, so the client
        // and listener passed on that second call are ignored and never registered.
        if (sMediaDevice != null) {
            JCLog.error(TAG, "sMediaDevice has exist");
            return sMediaDevice;
        }
        // The old device shuts the media engine down, so that must happen before the new one
        // starts it.
        if (sDestroyTask != null) {
            sDestroyTask.run();
        }
        // 创建
        sMediaDevice = new JCMediaDeviceImpl(client, listener);
        return sMediaDevice;
    }

    /**
     * 销毁
     */
    public static synchronized void destroy() {
        // Teardown runs on the client thread, not the caller's; sMediaDevice is cleared here so a
        // create called right after destroy runs the teardown first and builds a fresh
        // JCMediaDeviceImpl. Repeated destroy calls post nothing more.
        final JCMediaDevice device = sMediaDevice;
        sMediaDevice = null;
        if (device == null) {
            return;
        }
        sDestroyTask = new Runnable() {
            @Override
            public void run() {
                synchronized (JCMediaDevice.class) {
                    if (sDestroyTask == this) {
                        sDestroyTask = null;
                        device.destroyObj();
                    }
                }
            }
        };
        JCClientThreadImpl.getInstance().post(sDestroyTask);
    }

    /**
     * Called only from the task posted by destroy, on the client thread or from create.
     */
    protected abstract void destroyObj();

    /**
     * 获取摄像头是否开启
     *
     * @return boolean 型 是否开启
     */
    public abstract boolean isCameraOpen();

    /**
     * 获取扬声器是否开启
     *
     * @return boolean 型 是否开启
     */
    public abstract boolean isSpeakerOn();

    /**
     * 获取音频输入是否开启
     *
     * @return boolean 型 是否开启
     */
    public abstract boolean isAudioInputStart();

    /**
     * 获取音频输出是否开启
     *
     * @return boolean 型 是否开启
     */
    public abstract boolean isAudioOutputStart();

    /**
     * 开始音频输入，包括 录音，回声消除(可选)，音频编码，主要是音频输出的
     *
     * @return boolean 型 是否开启
     */
    public abstract boolean startAudioInput();

    /**
     * 停止音频输入，包括 录音，回声消除(可选)，音频编码，主要是音频输出的
     *
     * @return boolean 型 是否开启
     */
    public abstract boolean stopAudioInput();

    /**
     * 开始音频输出，包括 播放，回声消除(可选)，音频解码，主要是音频输入的
     *
     * @return boolean 型 是否开启
     */
    public abstract boolean startAudioOutput();

    /**
     * 停止音频输出，包括 播放，回声消除(可选)，音频解码，主要是音频输入的
     *
     * @return boolean 型 是否开启
     */
    public abstract boolean stopAudioOutput();

    /**
     * 获取当前使用的摄像头
     *
     * @return String 型 摄像头ID
     */
    public abstract String getCamera();

    /**
     * 获取摄像头列表
     *
     * @return String list 型 摄像头ID列表
     */
    public abstract List<String> getCameras();

    /**
     * 获取摄像视频
     *
     * @param renderType 渲染模式
     * @param autoRotate <br/>
     * @return JCMediaDeviceVideoCanvas 型 摄像头视频对象
     */
    public abstract JCMediaDeviceVideoCanvas startCameraVideo(@RenderType int renderType,
                                                              boolean autoRotate);

    /**
     * 获取摄像视频
     *
     * @param renderType 渲染模式
     * @return JCMediaDeviceVideoCanvas 型 摄像头视频对象
     */
    public abstract JCMediaDeviceVideoCanvas startCameraVideo(@RenderType int renderType);

    /**
     * 获取视频
     *
     * @param videoSource videoSource 视频URI
     * @param renderType     渲染模式
     * @return JCMediaDeviceVideoCanvas 型 摄像头视频对象
     */
    public abstract JCMediaDeviceVideoCanvas startVideo(String videoSource,
                                                        @RenderType int renderType);

    /**
     * 获取视频
     *
     * @param videoSource videoSource 视频URI
     * @param renderType     渲染模式
     * @param autoRotate     <br/>
     * @return JCMediaDeviceVideoCanvas 型 摄像头视频对象
     */
    public abstract JCMediaDeviceVideoCanvas startVideo(String videoSource, @RenderType int renderType,
                                                        boolean autoRotate);

    /**
     * 停止摄像视频
     *
     * @param videoCanvas 视频对象
     */
    public abstract void stopVideo(JCMediaDeviceVideoCanvas videoCanvas);

    /**
     * 音频路由类型：听筒
     */
    public static final int AUDIO_ROUTE_RECEIVER = 0;
    /**
     * 音频路由类型：扬声器
     */
    public static final int AUDIO_ROUTE_SPEAKER = 1;
    /**
     * 音频路由类型：耳机
     */
    public static final int AUDIO_ROUTE_HEADSET = 2;
    /**
     * 音频路由类型：蓝牙
     */
    public static final int AUDIO_ROUTE_BLUETOOTH = 3;

    /**
     * 音频路由
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioRouteType {
    }

    /**
     * @return 返回 {@link AudioRouteType}
     */
    public abstract int getAudioRouteType();

    /**
     * 开启语音
     *
     * @return boolean 型 是否开启
     */
    public abstract boolean startAudio();

    /**
     * Counterpart of startAudio that skips echo cancellation; not public, so only package code
     * chooses it.
     */
    protected abstract boolean startAudioWithoutAec();

    /**
     * 关闭语音
     *
     * @return boolean 型 是否关闭
     */
    public abstract boolean stopAudio();

    /**
     * 开始摄像头
     *
     * @return boolean 型 是否开启
     */
    public abstract boolean startCamera();

    /**
     * 停止摄像头
     *
     * @return boolean 型 是否停止
     */
    public abstract boolean stopCamera();

    /**
     * 切换摄像头
     *
     * @return boolean 型 是否切换
     */
    public abstract boolean switchCamera();

    /**
     * 指定摄像头
     *
     * @param index 第index个摄像头
     */
    public abstract void specifyCamera(int index);

    /**
     * 指定角度,必须在摄像头采集start之前设置有效
     *
     * @param angle {@link JCMediaDevice#VIDEO_ANGLE_AUTO}
     *              {@link JCMediaDevice#VIDEO_ANGLE_0}
     *              {@link JCMediaDevice#VIDEO_ANGLE_90}
     *              {@link JCMediaDevice#VIDEO_ANGLE_180}
     *              {@link JCMediaDevice#VIDEO_ANGLE_270}
     */
    public abstract void specifyCameraAngle(@VideoAngle int angle);

    /**
     * 设置摄像头参数,必须在摄像头采集start之前设置有效
     *
     * @param width            宽像素
     * @param height           高像素
     * @param fps              每秒帧率
     */
    public abstract void setCameraProperty(int width, int height, int fps);

    /**
     * 设置录屏参数
     *
     * @param width            宽像素
     * @param height           高像素
     * @param fps              每秒帧率
     */
    public abstract void setScreenCaptureProperty(int width, int height, int fps);

    /**
     * 获取指定camera硬件属性
     *
     * @param index 摄像头索引
     */
    public abstract @CameraType
    int getCameraType(int index);

    /**
     * 开启扬声器
     * <br/>
     * 注意：
     * 要开启扬声器，必须要保证 {@link #useInternalAudioDeviceLogic} 为false,否则使用此函数的任何操作都无效
     *
     * @param enable 是否开启扬声器
     */
    public abstract void enableSpeaker(boolean enable);

    // vFile 录制

    /**
     * vFile 录制是否开启
     *
     * @return boolean 型 是否开启
     */
    public abstract boolean isVideoFileOpen();

    /**
     * vFile 获取视频路径，是唯一的
     *
     * @return String 型 vFile 视频路径
     */
    public abstract String getVideoFileId();

    /**
     * vFile 开启视频
     *
     * @return boolean 型 是否开启
     */
    public abstract boolean startVideoFile();

    /**
     * vFile 设置视频 复值 前提是关闭摄像头
     *
     * @param data     视频数据
     * @param format   像素格式 {@link VideoPixelFormat}
     * @param width    宽
     * @param height   高
     * @param angle    角度 {@link VideoAngle}
     * @param mirror   镜像
     * @param keyFrame 是否关键帧
     */
    public abstract void setVideoFileFrame(
            final byte[] data,
            @VideoPixelFormat int format,
            int width,
            int height,
            @VideoAngle int angle,
            int mirror,
            boolean keyFrame);

    /**
     * vFile 停止视频采集
     *
     * @return boolean 型 是否停止
     */
    public abstract boolean stopVideoFile();

    /**
     * 是否开启屏幕共享
     *
     * @param enable 是否开启
     * @return boolean 型 是否成功
     */
    public abstract boolean enableScreenCapture(boolean enable);

    /**
     * 是否开启屏幕共享
     * 该方法可以选择不同的屏幕去捕获数据
     *
     * @param enable    是否开启
     * @param screenId  屏幕Id，如果是-1为全屏
     * @param top       捕获区域的距离屏幕上右下左的像素点
     * @param bottom    捕获区域的距离屏幕上右下左的像素点
     * @param left      捕获区域的距离屏幕上右下左的像素点
     * @param right     捕获区域的距离屏幕上右下左的像素点
     * @param framesNum 捕获帧率
     * @return boolean 型 是否成功
     */
    public abstract boolean enableScreenOrWindowsAreaCapture(boolean enable, String screenId,
                                                             int top, int bottom, int left, int right,
                                                             int framesNum);

    // render

    /**
     * 视频截屏
     *
     * @param videoSource videoSource，截屏回调中参数
     * @param filePath   文件存储路径
     * @return boolean 型 是否成功
     */
    public abstract boolean snapshotWithRenderId(String videoSource, String filePath);

    /**
     * 开始云镜头
     *
     * @param recordPath 录制路径
     * @param cameraId   摄像头ID
     * @param width      宽
     * @param height     高
     * @param fps        帧率
     * @param bitrate    码率
     * @return boolean 型 是否成功
     */
    public abstract boolean startSelfHelpRecord(final String recordPath, final String cameraId,
                                                int width, int height, int fps, int bitrate);

    /**
     * 云镜头alive
     *
     * @param callID
     * @return
     */
    public abstract boolean attachSelfHelpRecordCaptureSoure(String callID);

    /**
     * 云镜头去alive
     *
     * @param callID
     * @return
     */
    public abstract boolean detachSelfHelpRecordCaptureSoure(String callID);

    /**
     * 仅用于云镜头录制
     *
     * @return boolean 型 是否成功
     */
    public abstract boolean stopSelfHelpRecord();

    /**
     * 自助服务本地录像
     *
     * @param recordParam
     * @param cameraId
     * @param viewWidth
     * @param viewHeight
     * @return
     */
    public abstract boolean startFileRecordVideo(String recordParam, String cameraId,
                                                 int viewWidth, int viewHeight);

    /**
     * 停止录制
     *
     * @param recordPara
     */
    public abstract boolean stopFileRecord(String recordPara);

    /**
     * 返回版本信息
     *
     * @return version struct
     */
    public abstract Map<String, String> getVersion();
}
