package com.zenrimex.cloud.jrtc;

/**
 * 错误码.
 */
public class JRTCErrorCode {

    /** 无错误 */
    public final static int ERR_NONE                    = 0;
    /** SDK未初始化 */
    public final static int ERR_NOT_INIT_SDK            = 1;
    /** 频道未加入 */
    public final static int ERR_NOT_JOIN_CHANNEL        = 2;
    /** 参数非法. */
    public final static int ERR_INVALID_PARAMETE        = 3;
    /** 内部错误.（括号中为错误码） */
    public final static int ERR_INTERNAL_ERROR          = 4;
    /** 功能调用失败 */
    public final static int ERR_FUNCTION_CALL           = 5;
    /** 其他错误 */
    public final static int ERR_OTHER                   = 100;
    /** 频道网络超时 */
    public final static int ERR_CHANNEL_TIMEOUT         = 1001;
    /** 频道网络错误 */
    public final static int ERR_CHANNEL_NETWORK         = 1002;
    /** 频道已存在 */
    public final static int ERR_CHANNEL_ALREADY_JOINED  = 1003;
    /** 频道已结束 */
    public final static int ERR_CHANNEL_OVER            = 1004;
    /** 频道人员已满 */
    public final static int ERR_CHANNEL_FULL            = 1005;
    /** 频道鉴权失败 */
    public final static int ERR_CHANNEL_AUTH_FAIL       = 1006;
    /** 频道中没有用户 */
    public final static int ERR_CHANNEL_NO_USER         = 1007;
    /** 频道服务器错误 */
    public final static int ERR_CHANNEL_SERVER_ERROR    = 1008;
    /** 频道:由于某些原因离开频道 */
    public final static int ERR_CHANNEL_LEAVE           = 1009;
    /** 音频设备被占用 */
    public final static int ERR_DEVICE_START_AUDIO      = 3001;
    /** 视频设备被占用 */
    public final static int ERR_DEVICE_START_CAMERA     = 3002;
}
