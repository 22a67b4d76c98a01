package com.zenrimex.cloud.jrtc;

/**
 * 摄像头.
 */
public class JRTCMediaDeviceCamera {

    /** 摄像头Id. */
    public String cameraId;

    /** 摄像头名称. */
    public String cameraName;

    /** 摄像头类型: 1 前置, 2 后置, 3 其他. */
    public int cameraType;
}
