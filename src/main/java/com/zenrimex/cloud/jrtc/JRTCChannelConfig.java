/*
 * Carries mutable join settings handed to JRTCEngine.joinChannel and JRTCChannel.joinChannel;
 * every field has a default, so a new instance can be passed unchanged. Defaults include a 360p
 * cap (MAX_RESOLUTION_360p), 24 fps, a 1.78 ratio (about 16:9, since 16/9 = 1.777) and a 60 s
 * heartbeat timeout, which is three 20 s send intervals.
 */
package com.zenrimex.cloud.jrtc;

/**
 * JRTCChannelConfig.
 */
public class JRTCChannelConfig {

  /** 优先保证帧率. */
  public final static int MAINTAIN_FRAMERATE = 1;

  /** 优先保证质量. */
  public final static int MAINTAIN_QUALITY = 0;

  /** 是否立即发布音频流. */
  public boolean publishLocalAudio = true;

  /** 是否立即发布视频流. */
  public boolean publishLocalVideo = true;

  /** 房间容量. */
  public int capacity = 16;

  /** 降级模式. */
  public int degradationMode = MAINTAIN_QUALITY;

  /** 视频分辨率最大限制. */
  public int maxResolution = JRTCEngine.MAX_RESOLUTION_360p;

  /** 心跳包发送时间间隔, 单位：秒. */
  public int heartbeatTime = 20;

  /** 心跳包超时时长, 单位：秒. */
  public int heartbeatTimeout = 60;

  /** 摄像机传输的帧率. */
  public int frameRate = 24;

  /** 视频宽高比例. */
  public float videoRatio = 1.78f;

  /** 默认码率. */
  public int defaultBitrate = 0;

  /** 自定义分辨率. */
  public String customVideoResolution = "";

  /** 是否允许上报音量变化. */
  public boolean volumeChangeNotify = false;

  @Override
  public String toString() {
    // Renders every field as name=value in declaration order, with customVideoResolution quoted,
    // giving a one-line dump of the settings.
    return "JRTCChannelConfig{" +
            ", publishLocalAudio=" + publishLocalAudio +
            ", publishLocalVideo=" + publishLocalVideo +
            ", capacity=" + capacity +
            ", degradationMode=" + degradationMode +
            ", maxResolution=" + maxResolution +
            ", heartbeatTime=" + heartbeatTime +
            ", heartbeatTimeout=" + heartbeatTimeout +
            ", frameRate=" + frameRate +
            ", videoRatio=" + videoRatio +
            ", defaultBitrate=" + defaultBitrate +
            ", customVideoResolution='" + customVideoResolution + '\'' +
            ", volumeChangeNotify=" + volumeChangeNotify +
            '}';
  }

}
