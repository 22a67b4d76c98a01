package com.zenrimex.cloud.jrtc;

/**
 * 频道信息.
 */
public class ChannelInfo {

    /** 屏幕共享的用户Id. */
    public String screenUserId;

    /** 是否开启音频输出. */
    public boolean audioOutput;

    /** 是否关闭本地音频. */
    public boolean muteLocalAudioStream;

    /** 是否关闭本地视频. */
    public boolean muteLocalVideoStream;
}
