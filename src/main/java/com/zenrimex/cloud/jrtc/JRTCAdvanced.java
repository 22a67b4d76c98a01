package com.zenrimex.cloud.jrtc;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

/**
 * 音视频相关接口.
 */
public abstract class JRTCAdvanced {

    /**
     * Pixel format codes passed as pixFormat to inputVideoFileFrame. Raw formats run 1 to 15.
     * Encoded H264 variants start at 100, so a range check on the raw formats must not assume the
     * codes are contiguous.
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
    public static final int H264_SVC = 101;

    /** 自动旋转角度. */
    public static final int VIDEO_ANGLE_AUTO = -2;

    /** 0度旋转. */
    public static final int VIDEO_ANGLE_0 = 0;

    /** 90度旋转. */
    public static final int VIDEO_ANGLE_90 = 90;

    /** 180度旋转. */
    public static final int VIDEO_ANGLE_180 = 180;

    /** 270度旋转. */
    public static final int VIDEO_ANGLE_270 = 270;

    /** 对方端. */
    public static final int VIDEO_SOURCE_PEER = 0;

    /** 捕获端. */
    public static final int VIDEO_SOURCE_CAPTURE = 1;

    /** 文件端. */
    public static final int VIDEO_SOURCE_FILE = 2;

    /** 画面效果: 无. */
    public static final String RENDER_EFFECT_NONE = "None";

    /** 画面效果: 模糊. */
    public static final String RENDER_EFFECT_BLUR = "Blur";

    /** 画面效果: 灰色. */
    public static final String RENDER_EFFECT_GREY = "Grey";

    /** 画面效果: 局部. */
    public static final String RENDER_EFFECT_MASK = "Mask";

    /** 画面效果: 局部放大. */
    public static final String RENDER_EFFECT_MAGNIFIER = "Magnifier";

    /**
     * Source-retention IntDef: lint checks arguments at compile time only, so any int still
     * reaches the implementation at runtime. VIDEO_ANGLE_AUTO is -2, not a degree value.
     */
    @IntDef({VIDEO_ANGLE_AUTO, VIDEO_ANGLE_0, VIDEO_ANGLE_90, VIDEO_ANGLE_180, VIDEO_ANGLE_270})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoAngle {}

    /**
     * Only PEER and CAPTURE have a render mapping in JRTCVideoCanvas.mapSourceType. FILE, like any
     * other value, maps to -1 there.
     */
    @IntDef({VIDEO_SOURCE_PEER, VIDEO_SOURCE_CAPTURE, VIDEO_SOURCE_FILE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoSourceType {}

    /**
     * These are compared as strings, so the exact case-sensitive spelling of each value is part of
     * the contract with setRenderEffect.
     */
    @StringDef({RENDER_EFFECT_NONE, RENDER_EFFECT_BLUR, RENDER_EFFECT_GREY, RENDER_EFFECT_MASK, RENDER_EFFECT_MAGNIFIER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderEffectType {}

    /**
     * The trailing comma inside the array initializer is legal Java. Any new format constant must
     * be added both here and above, or lint will flag callers that use it.
     */
    @IntDef({I420, IYUV, RGB24, ABGR, ARGB, ARGB444, RGB565, ARGB1555, YUY2, YV12, UYVY, MJPG, NV21, NV12, BGRA, H264, H264_SVC,})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoPixelFormat {}

    /**
     * 渲染画面镜像方向.
     */
    public enum RenderMirrorType {
        /** 不镜像. */
        MIRROR_NONE,
        /**
         * Ordinal order may matter if the enum is converted by position, so append new members
         * rather than inserting them.
         */
        MIRROR_HORIZONTAL,
        MIRROR_VERTICAL,
        MIRROR_AUTO,
        MIRROR_FLIP_FROM_LEFT,
        MIRROR_FLIP_FROM_TOP,
    }

    /**
     * 设置画面效果.
     * @param canvas 视频渲染对象
     * @param effectName 画面效果名称
     * @param param 画面效果参数
     * @param distInfo 画面效果分布信息(画面百分比)
     * @return 错误码
     */
    public abstract int setRenderEffect(JRTCVideoCanvas canvas, @RenderEffectType String effectName, String param, Object[] distInfo);

    /**
     * 冻结画面效果.
     * @param canvas 视频渲染对象
     * @param freeze true: 冻结, false: 解冻
     * @return 错误码
     */
    public abstract int freezeRenderEffect(JRTCVideoCanvas canvas, boolean freeze);

    /**
     * 截取单幅画面.
     * @param canvas 视频渲染对象
     * @param maxWidth 输出最大宽
     * @param maxHeight 输出最大高
     * @param imagePath 输出图片路径
     * @return 错误码
     */
    public abstract int takeOnceSnapshot(JRTCVideoCanvas canvas, int maxWidth, int maxHeight, String imagePath);

    /**
     * 设置渲染角度.
     * @param canvas 视频渲染对象
     * @param angle 旋转角度
     * @return 结果错误码
     */
    public abstract int setRenderAngle(JRTCVideoCanvas canvas, @VideoAngle int angle);

    /**
     * 设置渲染画面镜像.
     * @param canvas 视频渲染
     * @param mirrorType 镜像方向
     * @return 错误码
     */
    public abstract int setRenderMirror(JRTCVideoCanvas canvas, RenderMirrorType mirrorType);

    /**
     * 设置视频采集角度.
     * @param angle 旋转角度{@link VideoAngle}
     * @return 错误码
     */
    public abstract int setLocalCaptureAngle(@VideoAngle int angle);

    /**
     * 获取混流音频数据.
     * @param samplingRate 输出采样率
     * @param channelNumber 输出音频通道数
     * @param audioData 输出音频数据
     * @return 错误码
     */
    public abstract int getAudioOutputData(int samplingRate, int channelNumber, ByteBuffer audioData);

    /**
     * 输入自定义音频数据.
     * @param samplingRate 输入音频采样率
     * @param channelNumber 输入音频通道数
     * @param audioData 输入音频数据
     * @param size 输入音频数据字节数
     * @param bitsPerSample 采样深度
     * @param duration 音频数据毫秒数
     * @return 错误码
     */
    public abstract int inputCustomAudioData(int samplingRate, int channelNumber, ByteBuffer audioData, int size, int bitsPerSample, int duration);

    /**
     * 输入视频帧.
     * @param buffer 视频数据内容
     * @param width 视频数据宽
     * @param height 视频数据高
     * @param pixFormat 视频数据格式, 支持的格式{@link VideoPixelFormat}
     * @param rotaion 旋转角度, 目前不支持
     * @param timestamp 时间戳
     * @param mirror 是否镜像, 目前不支持
     * @return 错误码
     */
    public abstract int inputVideoFileFrame(byte[] buffer, int width, int height, @VideoPixelFormat int pixFormat, int rotaion, int timestamp, boolean mirror);

    /**
     * 开启输出视频文件数据.
     * @param enable true: 开启, false: 关闭
     * @return 错误码
     */
    public abstract int enableVideoFile(boolean enable);

    /**
     * Empty by default, so subclasses override it only if they hold resources. It is protected so
     * application code cannot call it directly.
     */
    protected void destroy(){};
}
