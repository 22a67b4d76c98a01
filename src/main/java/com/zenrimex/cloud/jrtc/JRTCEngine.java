package com.zenrimex.cloud.jrtc;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * JRTC Engine.
 */
public abstract class JRTCEngine {

  /**
   * Package-private TAG shared by subclasses and by JRTCChannel.
   */
  final static String TAG = JRTCEngine.class.getSimpleName();

  /** 禁止日志. */
  public static final int LOG_LEVEL_DISABLE = 0;

  /** 错误日志. */
  public static final int LOG_LEVEL_ERROR = 1;

  /** 信息日志. */
  public static final int LOG_LEVEL_INFO = 2;

  /** Debug日志. */
  public static final int LOG_LEVEL_DEBUG = 3;

  /** 听筒. */
  public static final int AUDIO_ROUTE_RECEIVER = 0;

  /** 扬声器. */
  public static final int AUDIO_ROUTE_SPEAKER = 1;

  /** 耳机. */
  public static final int AUDIO_ROUTE_HEADSET = 2;

  /** 蓝牙. */
  public static final int AUDIO_ROUTE_BLUETOOTH = 3;

  /** 全屏渲染. */
  public static final int RENDER_FULL_SCREEN = 0;

  /** 非全屏渲染. */
  public static final int RENDER_FULL_CONTENT = 1;

  /** 非全屏渲染 自动旋转. */
  public static final int RENDER_FULL_AUTO = 2;

  /** 系统自适应图像大小. */
  public final static int PICTURESIZE_NONE = 0;

  /** 最小的图像分辨率. */
  public final static int PICTURESIZE_MIN = 1;

  /** 较小的图像分辨率. */
  public final static int PICTURESIZE_SMALL = 2;

  /** 较大的图像分辨率. */
  public final static int PICTURESIZE_LARGE = 3;

  /** 最大的图像分辨率. */
  public final static int PICTURESIZE_MAX = 4;

  /** 没有可用网络. */
  public static final int UNAVAILABLE = 0;

  /** wifi. */
  public static final int WIFI = 1;

  /** 流量. */
  public static final int MOBILE = 2;

  /** 以太网. */
  public static final int ETHERNET = 3;

  /** 未知网络. */
  public static final int UNKNOWN = 4;

  /** 频道状态: 空闲. */
  public static final int STATE_IDLE = 0;

  /** 频道状态: 正在加入. */
  public static final int STATE_JOINING = 1;

  /** 频道状态: 加入. */
  public static final int STATE_JOINED = 2;

  /** 频道状态: 正在离开. */
  public static final int STATE_LEAVING = 3;

  /** 普通用户. */
  public final static int PARTICIPANT_TYPE_NORMAL = 0;

  /** pstn用户. */
  public final static int PARTICIPANT_TYPE_PSTN = 1;

  /** 3rd WebRTC用户. */
  public final static int PARTICIPANT_TYPE_WEBRTC = 2;

  /** IRC用户. */
  public final static int PARTICIPANT_TYPE_IRC = 3;

  /** 0.0 <= Si < 0.5. */
  public final static int VOLUME_STATUS_ZERO = 0;

  /** 0.5 <= Si < 0.8. */
  public final static int VOLUME_STATUS_LOW = 1;

  /** 0.8 <= Si < 0.9. */
  public final static int VOLUME_STATUS_MID = 2;

  /** 0.9 <= Si < 1.0.  */
  public final static int VOLUME_STATUS_HIGH = 3;

  /** others. */
  public final static int VOLUME_STATUS_TOO_HIGH = 4;

  /** 网络连接异常. */
  public final static int NET_STATUS_DISCONNECTED = 0;

  /** 网络质量: 极差. */
  public final static int NET_STATUS_VERY_BAD = 1;

  /** 网络质量: 差. */
  public final static int NET_STATUS_BAD = 2;

  /** 网络质量: 一般. */
  public final static int NET_STATUS_NORMAL = 3;

  /** 网络质量: 好. */
  public final static int NET_STATUS_GOOD = 4;

  /** 网络质量: 极好. */
  public final static int NET_STATUS_VERY_GOOD = 5;

  /**
   * 最大分辨率 360p.
   */
  public static final int MAX_RESOLUTION_360p = 0;

  /**
   * 最大分辨率 720p.
   */
  public static final int MAX_RESOLUTION_720p = 1;

  /**
   * 最大分辨率 1080p.
   */
  public static final int MAX_RESOLUTION_1080p = 2;

  /** 日志级别. */
  @IntDef({LOG_LEVEL_DISABLE, LOG_LEVEL_ERROR, LOG_LEVEL_INFO, LOG_LEVEL_DEBUG})
  @Retention(RetentionPolicy.SOURCE)
  public @interface LogLevel {}

  /** 音频路由类别. */
  @IntDef({AUDIO_ROUTE_RECEIVER, AUDIO_ROUTE_SPEAKER,AUDIO_ROUTE_HEADSET, AUDIO_ROUTE_BLUETOOTH})
  @Retention(RetentionPolicy.SOURCE)
  public @interface AudioRouteType {}

  /**
   * FULL_SCREEN is 0, FULL_CONTENT is 1 and FULL_AUTO is 2. These are passed as renderType to
   * playRemoteVideoStream.
   */
  @IntDef({RENDER_FULL_SCREEN, RENDER_FULL_CONTENT, RENDER_FULL_AUTO})
  @Retention(RetentionPolicy.SOURCE)
  public @interface RenderType {}

  /** 图像大小. */
  @IntDef({PICTURESIZE_NONE, PICTURESIZE_MIN, PICTURESIZE_SMALL, PICTURESIZE_LARGE, PICTURESIZE_MAX})
  @Retention(RetentionPolicy.SOURCE)
  public @interface PictureSize {}

  /** 频道状态. */
  @IntDef({STATE_IDLE, STATE_JOINING, STATE_JOINED, STATE_LEAVING})
  @Retention(RetentionPolicy.SOURCE)
  public @interface MediaChannelState {}

  /** 与会人员类别. */
  @IntDef({PARTICIPANT_TYPE_NORMAL, PARTICIPANT_TYPE_PSTN, PARTICIPANT_TYPE_WEBRTC, PARTICIPANT_TYPE_IRC})
  @Retention(RetentionPolicy.SOURCE)
  public @interface ParticipantType {}

  /** 音量状态. */
  @IntDef({VOLUME_STATUS_ZERO, VOLUME_STATUS_LOW, VOLUME_STATUS_MID, VOLUME_STATUS_HIGH, VOLUME_STATUS_TOO_HIGH})
  @Retention(RetentionPolicy.SOURCE)
  public @interface VolumeStatus {}

  /** 网络状态. */
  @IntDef({NET_STATUS_DISCONNECTED, NET_STATUS_VERY_BAD, NET_STATUS_BAD, NET_STATUS_NORMAL, NET_STATUS_GOOD, NET_STATUS_VERY_GOOD})
  @Retention(RetentionPolicy.SOURCE)
  public @interface NetStatus {}

  /** 最大分辨率. */
  @IntDef({MAX_RESOLUTION_360p, MAX_RESOLUTION_720p, MAX_RESOLUTION_1080p})
  @Retention(RetentionPolicy.SOURCE)
  public @interface MaxResolution {}

  /** 网络类型. */
  @IntDef({UNAVAILABLE, WIFI, MOBILE, ETHERNET, UNKNOWN})
  @Retention(RetentionPolicy.SOURCE)
  public @interface NetType {}

  /**
   * 共享设置参数.
   */
  public static class ScreenShareParam {
    /**
     * Plain mutable holder with no defaults, so each field is 0 unless the caller sets it.
     */
    public int bitrate;
    public int frameRate;
    public int resolution;
  }

  /**
   * Process-wide singleton. It is not volatile and createEngine is unsynchronized, so concurrent
   * first calls can each build an engine.
   */
  static JRTCEngine sJRTCEngine;

  Context mContext;

  /**
   * JRTC Engine的配置项.
   */
  public static class JRTCEngineConfig {

    /** SDK信息所在目录. */
    public String sdkInfoDir;

    /** SDK日志所在目录. */
    public String sdkLogDir;

    /** 是否需要加载底层动态库. */
    public boolean needLoadLibrary = true;

    /** 设置Log的级别. */
    @LogLevel
    public int sdkLogLevel = LOG_LEVEL_INFO;

    /** sdk服务器地址, 可为“域名:端口号”和“ip地址:端口号”. */
    public String serverAddress;

    /**
     * Defaults are derived from the context. For example, if the external files path is P, logs go
     * to P/log. serverAddress is built as "udp:" + host + ":" + port.
     */
    public JRTCEngineConfig(Context context) {
      sdkInfoDir = FileUtils.getExternalFilesPath(context);
      sdkLogDir = sdkInfoDir + "/log";
      serverAddress = "udp:"+"203.0.113.10"+":"+"10030";
    }
  }

  /**
   * 创建 JRTC Engine.
   * @param applicationContext 上下文
   * @param appKey 唯一标识应用程序
   * @param eventHandler 事件回调
   * @param engineConfig 引擎配置
   * @return 引擎的实例
   */
  public static JRTCEngine createEngine(@NonNull Context applicationContext, @NonNull String appKey, @NonNull JRTCEventHandler eventHandler, @Nullable JRTCEngineConfig engineConfig) {
    // Once an engine exists, later calls return it and ignore every new argument, including
    // appKey, handler and config. Nothing shown here clears sJRTCEngine.
    if (sJRTCEngine != null) {
      return sJRTCEngine;
    }

    sJRTCEngine = new JRTCEngineImpl(applicationContext, appKey, eventHandler, engineConfig);
    return sJRTCEngine;
  }

  /**
   * 析构资源.
   */
  public abstract void destroy();

  /**
   * 获取平台版本信息.
   * @return 平台版本信息
   */
  public abstract String getSdkVersion();

  /**
   * 设置多媒体配置信息.
   * @param config 多媒体配置
   * @return 错误码
   */
  public abstract int setMediaConfig(JRTCMediaConfig config);

  /**
   * 获取当前使用的摄像头.
   * @return 摄像头
   */
  public abstract JRTCMediaDeviceCamera getCamera();

  /**
   * 获取所有的摄像头.
   * @return 摄像头列表
   */
  public abstract List<JRTCMediaDeviceCamera> getAllCameras();

  /**
   * 切换摄像头.
   * @param camera 摄像头
   * @return 错误码
   */
  public abstract int switchCamera(JRTCMediaDeviceCamera camera);

  /**
   * 设置音频输出设备类型设备.
   * @param deviceKey 设备类型
   * @param on 默认是否开启
   * @return 错误码
   */
  public abstract int enableAudioOutput(@JRTCMediaConfig.AudioOutputDeviceType String deviceKey, boolean on);

  /**
   * 开启扬声器.
   * @param on true:  开启扬声器 false: 不开启扬声器
   * @return 错误码
   */
  public abstract int enableSpeaker(boolean on);

  /**
   * 设置聚焦点.
   * @param touchX 触摸位置x坐标
   * @param touchY 触摸位置y坐标
   * @return 错误
   */
  public abstract int setCameraFocus(float touchX, float touchY);

  /**
   * 查询摄像头的最大变倍倍率.
   * @return 最大变倍倍率
   */
  public abstract int getCameraMaxZoom();

  /**
   * 设置摄像头变倍.
   * @param zoom 倍数
   * @return 错误码
   */
  public abstract int setCameraZoom(int zoom);

  /**
   * 查询摄像头是否支持手电筒功能.
   * @return true:支持 false:不支持
   */
  public abstract boolean isCameraTorchSupported();

  /**
   * 设置摄像头灯光开启关闭状态.
   * @param on true:打开摄像头灯光  false:关闭摄像头灯光
   * @return 错误码
   */
  public abstract int setCameraTorchOn(boolean on);

  /**
   * 设置曝光级别.
   * @param level 级别
   * @return 错误码
   */
  public abstract int setCameraExposureLevel(int level);

  /**
   * 获取当前的音频输出路由.
   * @return 音频输出路由
   */
  @AudioRouteType
  public abstract int getAudioRoute();

  /**
   * 加入频道.
   * @param channelId 频道Id
   * @param userId 用户Id
   * @param appToken token值
   * @param channelConfig 频道属性
   * @return 错误码
   */
  public abstract int joinChannel(@NonNull String channelId, @NonNull String userId, @Nullable String appToken, @Nullable JRTCChannelConfig channelConfig);

  /**
   * 离开频道.
   * @param channelId 频道Id
   * @return 错误码
   */
  public abstract int leaveChannel(String channelId);

  /**
   * 开启本地设备采集.
   * @param camera 摄像头
   * @param pictureSize 图像清晰度
   * @param attach 是否创建图像展示控件,如果已开启过预览,则不会重新创建
   * @return 渲染对象
   */
  public abstract JRTCVideoCanvas startLocalVideoDevice(JRTCMediaDeviceCamera camera, @PictureSize int pictureSize, boolean attach);

  /**
   * 控制本地音频发布状态.
   * @param channelId 频道Id
   * @param publish true: 发布, false: 不发布
   * @return 错误码
   */
  public abstract int publishLocalAudioStream(String channelId, boolean publish);

  /**
   * 控制本地视频发布状态.
   * @param channelId 频道Id
   * @param publish true: 发布, false: 不发布
   * @return 错误码
   */
  public abstract int publishLocalVideoStream(String channelId, boolean publish);

  /**
   * 播放远程用户麦克风声音.
   * @param channelId 频道Id
   * @param userId 远端用户Id
   * @param play true:  播放 false: 停止
   * @return 错误码
   */
  public abstract int playRemoteAudioStream(String channelId, String userId, boolean play);

  /**
   * 播放远程用户视频画面.
   * @param channelId 频道Id
   * @param userId 远端用户Id
   * @param play false: 停止 true: 播放
   * @param pictureSize 画面尺寸
   * @param renderType 画面类型
   * @return 渲染对象
   */
  public abstract JRTCVideoCanvas playRemoteVideoStream(String channelId, String userId, boolean play, @PictureSize int pictureSize, @RenderType int renderType);

  /**
   * 关闭/打开mic.
   * @param channelId 频道Id
   * @param mute 是否禁止mic
   * @return 错误码
   */
  public abstract int muteLocalAudioStream(String channelId, boolean mute);

  /**
   * 关闭/打开camera.
   * @param channelId 频道Id
   * @param mute 是否禁止camera
   * @return 错误码
   */
  public abstract int muteLocalVideoStream(String channelId, boolean mute);

  /**
   * 获取音视频统计数据.
   * @param channelId 频道Id
   * @return 统计字符串
   */
  public abstract String getStatistics(String channelId);

  /**
   * 发送消息.
   * @param channelId 频道Id
   * @param receiverId 接收人JRTC UserId, 为空则给全部人发送
   * @param message 消息内容
   * @return 错误码
   */
  public abstract int sendMessage(String channelId, String receiverId, String message);

  /**
   * 设置共享参数并且开启屏幕共享功能
   * @param channelId 频道Id
   * @param attach 是否关联预览
   * @param param 共享参数{@link ScreenShareParam}
   * @return 错误码
   */
  public abstract int enableScreenShare(String channelId, boolean attach, ScreenShareParam param);

  /**
   * 开启屏幕共享.
   * @param channelId 频道Id
   * @param resolution 分辨率 {@link #PICTURESIZE_NONE}
   * @param frameRate 帧率
   * @param playStream 是否渲染
   * @return 错误码
   */
  public abstract JRTCVideoCanvas startScreenShareVideo(String channelId, int resolution, int frameRate, boolean playStream);

  /**
   * 将日志文件上传到服务器.
   * @param logId 日志Id
   * @return 错误码
   */
  public abstract int uploadLog(String logId);

  /**
   * Logging entry points with format-string arguments. The %d-style usage in NetworkMonitor
   * implies String.format semantics.
   */
  public abstract void info(String tag, String format, Object... args);

  public abstract void error(String tag, String format, Object... args);

  public abstract void debug(String tag, String format, Object... args);

  /**
   * 获取当前网络类型.
   * @return 0:没有可用网络 1:wifi 2:流量 3:以太网 4:未知网络
   */
  @NetType
  public abstract int getNetType();

  /**
   * 当前网络是否可用.
   * @return true:网络可用 false:网络不可用
   */
  public abstract boolean hasNet();

  /**
   * 添加推送信息.
   * @param pushPayloadBuilder 消息体构造
   * @return 错误码
   */
  public abstract int addPushInfo(PushPayloadBuilder pushPayloadBuilder);

  /**
   * 添加推送模板.
   * @param templateId 推送模板的Id
   * @return 错误码
   */
  public abstract int addPushTemplate(String templateId);

  /**
   * 获取JRTC高级接口.
   * @return JRTC高级接口
   */
  public abstract JRTCAdvanced getAdvanced();

  /**
   * Package-private lookup of a channel by id for internal callers.
   */
  abstract JRTCChannel getChannel(String channelId);
}
