package com.zenrimex.cloud.jrtc;

/**
 * 频道成员信息.
 */
public class UserInfo {

    /** 用户Id. */
    public String uid;

    /** 是否发布音频. */
    public boolean publishLocalAudio;

    /** 是否发布视频. */
    public boolean publishLocalVideo;

    /** 接收的图像大小. */
    public int pictureSize;

    /** 网络状态. */
    public int netStatus;
}
