/*
 * Defines the abstract call interface, with int constant sets for call direction, end reason,
 * state, network quality and DTMF keys, abstract call operations, and one process-wide instance
 * managed by create and destroy. create must run before any instance method is used. It returns
 * the instance already held, and builds a JCCallImpl from the client, media device and callback
 * only when none exists. destroy clears that instance at once and hands its teardown to the client
 * thread. Several operations report completion through JCCallCallback, as their docs note. The
 * nested MediaConfig holds audio and video tuning values whose defaults match the 360p profile,
 * and generateByMode overrides groups of them per profile.
 */
package com.zenrimex.cloud;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 呼叫接口，通过该类对象进行各种呼叫操作
 */
public abstract class JCCall {
    /**
     * Package-private log tag, which evaluates to "JCCall" from the class's simple name.
     */
    static final String TAG = JCCall.class.getSimpleName();

    /**
     * 呼叫方向
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DIRECTION_IN, DIRECTION_OUT})
    public @interface CallDirection {
    }

    /**
     * Incoming is 0 and outgoing is 1, so a freshly zeroed int reads as incoming.
     */
    public final static int DIRECTION_IN = 0;
    public final static int DIRECTION_OUT = 1;


    /**
     * 呼叫结束原因
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({REASON_NONE, REASON_NOT_LOGIN, REASON_CALL_FUNCTION_ERROR, REASON_TIMEOUT, REASON_NETWORK,
            REASON_OVER_LIMIT, REASON_TERM_BY_SELF, REASON_ANSWER_FAIL, REASON_BUSY, REASON_DECLINE,
            REASON_USER_OFFLINE, REASON_NOT_FOUND, REASON_REJECT_VIDEO_WHEN_HAS_CALL, REASON_REJECT_WHEN_HAS_VIDEO_CALL, REASON_OTHER})
    public @interface CallReason {
    }

    public final static int REASON_NONE = 0;
    public final static int REASON_NOT_LOGIN = 1;
    public final static int REASON_CALL_FUNCTION_ERROR = 2;
    public final static int REASON_TIMEOUT = 3;
    public final static int REASON_NETWORK = 4;
    public final static int REASON_OVER_LIMIT = 5;
    public final static int REASON_TERM_BY_SELF = 6;
    public final static int REASON_ANSWER_FAIL = 7;
    public final static int REASON_BUSY = 8;
    public final static int REASON_DECLINE = 9;
    public final static int REASON_USER_OFFLINE = 10;
    public final static int REASON_NOT_FOUND = 11;
    public final static int REASON_REJECT_VIDEO_WHEN_HAS_CALL = 12;
    public final static int REASON_REJECT_WHEN_HAS_VIDEO_CALL = 13;
    public final static int REASON_OTHER = 100;

    /**
     * 呼叫状态
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_INIT, STATE_PENDING, STATE_CONNECTING, STATE_TALKING, STATE_OK, STATE_CANCEL,
            STATE_CANCELED, STATE_MISSED, STATE_ERROR})
    public @interface CallState {
    }

    /**
     * Call-state values 0 to 8. STATE_INIT is 0, so an int field that is never assigned reads as
     * STATE_INIT.
     */
    public final static int STATE_INIT = 0;
    public final static int STATE_PENDING = 1;
    public final static int STATE_CONNECTING = 2;
    public final static int STATE_TALKING = 3;
    public final static int STATE_OK = 4;
    public final static int STATE_CANCEL = 5;
    public final static int STATE_CANCELED = 6;
    public final static int STATE_MISSED = 7;
    public final static int STATE_ERROR = 8;

    /**
     * 网络状态
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NET_STATUS_NA, NET_STATUS_DISCONNECTED, NET_STATUS_VERY_BAD, NET_STATUS_BAD,
            NET_STATUS_NORMAL, NET_STATUS_GOOD, NET_STATUS_VERY_GOOD})
    public @interface NetStatus {
    }

    /**
     * Values rise from DISCONNECTED (-3) to VERY_GOOD (2), so numeric comparisons order them. NA
     * is -100, which places it below all of them in any such comparison.
     */
    public final static int NET_STATUS_NA = -100;
    public final static int NET_STATUS_DISCONNECTED = -3;
    public final static int NET_STATUS_VERY_BAD = -2;
    public final static int NET_STATUS_BAD = -1;
    public final static int NET_STATUS_NORMAL = 0;
    public final static int NET_STATUS_GOOD = 1;
    public final static int NET_STATUS_VERY_GOOD = 2;

    /**
     * dtmf
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DTMF_0, DTMF_1, DTMF_2, DTMF_3, DTMF_4, DTMF_5, DTMF_6, DTMF_7,
            DTMF_8, DTMF_9, DTMF_STAR, DTMF_POUND, DTMF_A, DTMF_B, DTMF_C, DTMF_D})
    public @interface DtmfValue {
    }

    /**
     * Digit keys 0–9 share their own numeric value, so digit 7 is passed as 7. STAR is 10, POUND
     * is 11 and A–D are 12–15, giving 16 contiguous values.
     */
    public final static int DTMF_0 = 0;
    public final static int DTMF_1 = 1;
    public final static int DTMF_2 = 2;
    public final static int DTMF_3 = 3;
    public final static int DTMF_4 = 4;
    public final static int DTMF_5 = 5;
    public final static int DTMF_6 = 6;
    public final static int DTMF_7 = 7;
    public final static int DTMF_8 = 8;
    public final static int DTMF_9 = 9;
    public final static int DTMF_STAR = 10;
    public final static int DTMF_POUND = 11;
    public final static int DTMF_A = 12;
    public final static int DTMF_B = 13;
    public final static int DTMF_C = 14;
    public final static int DTMF_D = 15;

    /**
     * 最多通话数量
     */
    public int maxCallNum = 1;

    /**
     * 当网络断开时是否置通话结束
     */
    public boolean termWhenNetDisconnected = false;

    /**
     * Holds the single process-wide instance; written by create() and cleared by destroy()
     * before that instance is destroyed on the client thread.
     */
    private static JCCall sCall;

    /**
     * @hide
     */
    protected abstract void addCallback(JCCallCallback callback);

    /**
     * @hide
     */
    protected abstract void removeCallback(JCCallCallback callback);

    /**
     * @hide
     */
    protected abstract void destroyObj();

    /**
     * 创建 JCCall 对象
     *
     * @param client     客户端对象
     * @param mediaDev   媒体设备对象
     * @param callback   回调接口
     * @return 返回 JCCall 对象
     *
     * @注意 应用进程内仅能有一个
     */
    public static synchronized JCCall create(@NonNull JCClient client,
                                @NonNull JCMediaDevice mediaDev,
                                @NonNull JCCallCallback callback) {
        // A second create returns the existing instance, and its client, mediaDev and callback
        // arguments go unused. The callback passed first stays in place.
        if (sCall != null) {
            return sCall;
        }
        // sCall is set and cleared under the class lock, so create() right after destroy()
        // builds a fresh instance.
        sCall = new JCCallImpl(client, mediaDev, callback);
        // The new instance is kept in the static field and shared by every later create until
        // destroy runs.
        return sCall;
    }

    /**
     * 销毁 JCCall 对象
     */
    public static synchronized void destroy() {
        // sCall is cleared at once; destruction of that instance is posted to the client thread
        // rather than done inline.
        final JCCall call = sCall;
        // The field is captured into a local before being cleared, so the posted task still
        // reaches the old instance. A create made before that task runs builds a second instance
        // while the first one still awaits destroyObj.
        sCall = null;
        // destroyObj runs when the client thread executes this Runnable, not before destroy
        // returns. Callers cannot assume the old instance has been torn down when destroy comes
        // back.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // With no instance held, for example when destroy is called twice, call is null
                // and the task does nothing.
                if (call != null) {
                    call.destroyObj();
                }
            }
        });
    }

    /**
     * 呼出
     *
     * @param number  对方的号码
     * @param video   发起视频线路还是音频线路
     * @param param   呼叫参数
     * @return 返回函数执行结果，false 为失败
     */
    public abstract boolean call(String number, boolean video, @Nullable CallParam param);

    /**
     * 结束呼叫
     *
     * @param callItem 通话
     * @param reason   结束原因
     * @param sipReason SIP 结束原因，对应 sip 消息中的sip reason
     * @return 返回函数执行结果，false 为失败
     *
     * @注意
     * - 回调 {@link JCCallCallback#onCallItemRemove(JCCallItem, int, String)} 完成通知
     */
    public abstract boolean term(@NonNull JCCallItem callItem, @CallReason int reason, String sipReason);

    /**
     * 接听
     *
     * @param callItem 通话
     * @param video    视频还是音频
     * @return 返回函数执行结果，false 为失败
     *
     * @注意
     * - 回调 {@link JCCallCallback#onCallItemUpdate(JCCallItem, JCCallItem.ChangeParam)} 完成通知
     */
    public abstract boolean answer(@NonNull JCCallItem callItem, boolean video);

    /**
     * 静音
     *
     * @param callItem 通话
     * @return 返回函数执行结果，false 为失败
     *
     * @注意 回调 {@link JCCallCallback#onCallItemUpdate(JCCallItem, JCCallItem.ChangeParam)} 完成通知
     */
    public abstract boolean mute(@NonNull JCCallItem callItem);

    /**
     * 保持（呼叫保持，非视频保持）
     *
     * @param callItem 通话
     * @return 返回函数执行结果，false 为失败
     */
    public abstract boolean hold(@NonNull JCCallItem callItem);

    /**
     * 录音
     *
     * @param callItem 通话
     * @param record      是录制还是停止
     * @param path        路径
     * @return 返回函数执行结果，false 为失败
     */
    public abstract boolean audioRecord(@NonNull JCCallItem callItem, boolean record, String path);

    /**
     * 录像
     *
     * @param callItem 通话
     * @param record      是录制还是停止
     * @param audio       是否包含音频
     * @param width       宽
     * @param height      高
     * @param path        路径
     * @return 返回函数执行结果，false 为失败
     */
    public abstract boolean videoRecord(@NonNull JCCallItem callItem, boolean record, boolean audio,
                                        int width, int height, String path, boolean pip);

    /**
     * 通话线路置为活跃
     *
     * @param callItem 通话
     * @return 返回函数执行结果，false 为失败
     */
    public abstract boolean becomeActive(@NonNull JCCallItem callItem);

    /**
     * 动态上传视频流
     *
     * @param callItem 通话
     * @return 返回函数执行结果，false 为失败
     *
     * @注意
     * - 回调 {@link JCCallCallback#onCallItemUpdate(JCCallItem, JCCallItem.ChangeParam)} 完成通知
     */
    public abstract boolean enableUploadVideoStream(@NonNull JCCallItem callItem);

    /**
     * 获取通话列表
     *
     * @return 返回获取到的通话列表
     */
    public abstract List<JCCallItem> getCallItems();

    /**
     * 获取当前活跃线路
     *
     * @return 返回当前活跃的通话
     */
    public abstract JCCallItem getActiveCallItem();

    /**
     * 发送消息
     *
     * @param callItem 通话
     * @param content     消息内容
     * @param path        消息附加参数
     * @return 返回函数执行结果，false 为失败
     */
    public abstract boolean sendMessage(@NonNull JCCallItem callItem, String content, String path);

    /**
     * 获取当前统计
     *
     * @return 返回当前统计内容
     */
    public abstract String getStatistics();

    /**
     * 更新媒体配置
     *
     * @param mc 媒体配置 {@link MediaConfig}
     */
    public abstract void updateMediaConfig(@NonNull MediaConfig mc);

    /**
     * 获取媒体配置
     *
     * @return 返回获取到的媒体配置 {@link MediaConfig}
     */
    public abstract MediaConfig getMediaConfig();

    /**
     * 发送 DTMF
     *
     * @param callItem  通话
     * @param dtmf      DTMF {@link JCCall.DtmfValue}
     * @return 返回函数执行结果，false 为失败
     */
    public abstract boolean sendDtmf(@NonNull JCCallItem callItem, int dtmf);

    /**
     * JCCall.call 接口对应参数
     */
    public static class CallParam {
        /**
         * Free-form extra data for an outgoing call. CallParam itself is optional, because the
         * call method accepts a null param.
         */
        public String extraParam;
        /**
         * The constructor sets both public fields. Either may be null, since nothing here checks
         * them.
         */
        public String ticket;

        /**
         * 构造函数
         */
        public CallParam(String extraParam, String ticket) {
            this.extraParam = extraParam;
            this.ticket = ticket;
        }
    }

    /**
     * 通话媒体配置
     */
    public static class MediaConfig {
        /**
         * Echo-cancellation modes 0 to 4 for audioAecMode. The constructor picks AEC_MODE_SDE,
         * which is 4.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({AEC_MODE_AEC, AEC_MODE_OS, AEC_MODE_AES, AEC_MODE_FDE, AEC_MODE_SDE})
        public @interface AecMode {
        }

        public final static int AEC_MODE_AEC = 0;
        public final static int AEC_MODE_OS = 1;
        public final static int AEC_MODE_AES = 2;
        public final static int AEC_MODE_FDE = 3;
        public final static int AEC_MODE_SDE = 4;

        // 按档位优化某些参数，而不用逐个设置参数
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({MODE_360P, MODE_720P, MODE_INTELLINGENT_HARDWARE_SMALL, MODE_INTELLINGENT_HARDWARE_LARGE,
                MODE_IOT})
        public @interface Mode {
        }

        /**
         * Profiles for generateByMode. MODE_360P has no case there, so it yields the constructor
         * defaults unchanged.
         */
        public static final int MODE_360P = 0;
        public static final int MODE_720P = 1;
        public static final int MODE_INTELLINGENT_HARDWARE_SMALL = 2;
        public static final int MODE_INTELLINGENT_HARDWARE_LARGE = 3;
        public static final int MODE_IOT = 4;

        public String audioEnableCodecs;// 开启的语音编码，使用分号分隔
        public boolean audioAecEnable; // 是否开启回声消除功能
        public int audioAecMode; // 回声消除模式
        public boolean audioArsEnable; // 是否开启音频ARS，开启可以根据网络质量自动调整音频最小最大带宽范围
        /**
         * With audioArsEnable set, the audio bitrate is adjusted within this minimum and
         * audioArsBitrateMax, in kbps. The default range is 20–75, and the hardware and IoT
         * profiles narrow it to 2–12.
         */
        public int audioArsBitrateMin; // ARS调整的音频带宽的最小值 kbps
        public int audioArsBitrateMax; // ARS调整的音频带宽的最大值 kbps
        public boolean audioRed; // 开启音频RED
        public boolean audioRxAnr; // 接收端是否开启噪声抑制
        public boolean audioRtx; // 丢包重传
        public boolean audioRxAgc; // 接收端是否开启自动增益
        public boolean audioQosAec; // QOS时是否保持回声消除打开
        public boolean audioQosAnr; // QOS时是否保持噪声抑制打开
        public boolean audioQosAgc; // QOS时是否保持自动增益打开
        public boolean audioQosVad; // QOS时是否保持语音断点检测打开
        /**
         * The default is 20 ms, and only MODE_IOT changes it, to 40 ms.
         */
        public int audioPacketTime; // 音频包的时长 ms

        public String videoEnableCodecs;// 开启的视频编码，使用分号分隔
        public int videoResolutionRecvWidth;  // 接收端视频宽
        public int videoResolutionRecvHeight;  // 接收端视频高
        public int videoResolutionSendWidth;  // 发送端视频宽
        public int videoResolutionSendHeight;  // 发送端视频高
        /**
         * The default of 800 kbps lies inside the default ARS range of 50–1500. The hardware and
         * IoT profiles drop it to 50 and keep a range of 10 up to 200 or 2000.
         */
        public int videoBitrate;  // 默认设置视频带宽（kbps）
        public int videoSendFramerate;  // 发送端视频帧率
        public boolean videoArsEnable; // 是否开启视频ARS，开启后，根据网络质量进行自动调整
        public int videoArsBitrateMin; // ARS调整的视频带宽的最小值 kbps
        public int videoArsBitrateMax; // ARS调整的视频带宽的最大值 kbps
        /**
         * ARS frame-rate bounds default to 1–30, while the send rate defaults to 24. The hardware
         * and IoT profiles cap the maximum at 10, matching their send rate of 10.
         */
        public int videoArsFramerateMin; // ARS调整的视频最小帧率
        public int videoArsFramerateMax; // ARS调整的视频最大帧率
        public boolean videoRedFec; // 开启视频RED FEC
        public boolean videoRecvFullScreen;// 接收端是否是全屏
        public boolean videoSmallNalu;// 开启nalu小包
        public boolean videoResolutionControl;// 视频分辨率控制

        /**
         * The constructor never assigns mode, so it stays 0 (MODE_360P) until generateByMode sets
         * it. generateByMode stores whatever int it receives, including values that match no case.
         */
        protected int mode;

        /**
         * The constructor is private, so code outside JCCall obtains instances through
         * generateByMode. The values set here are the baseline that every profile starts from.
         */
        private MediaConfig() {
            // 语音
            audioEnableCodecs = "opus;AMR;G729";
            audioAecEnable = true;
            audioAecMode = AEC_MODE_SDE;
            audioArsEnable = true;
            audioArsBitrateMin = 20;
            audioArsBitrateMax = 75;
            audioRed = true;
            audioRxAnr = false;
            audioRtx = false;
            audioRxAgc = false;
            audioQosAec = true;
            audioQosAnr = true;
            audioQosAgc = true;
            audioQosVad = false;
            audioPacketTime = 20;

            // 视频
            videoEnableCodecs = "H264-SVC;H264;VP8";
            // 640×360 for both receive and send, which is the resolution the MODE_360P profile
            // relies on.
            videoResolutionRecvWidth = 640;   // 接收端视频宽
            videoResolutionRecvHeight = 360;// 接收端视频高
            videoResolutionSendWidth = 640;   // 发送端视频宽
            videoResolutionSendHeight = 360;// 发送端视频高
            videoBitrate = 800;
            videoSendFramerate = 24;
            videoArsEnable = true;
            videoArsBitrateMin = 50;
            videoArsBitrateMax = 1500;
            videoArsFramerateMin = 1;
            videoArsFramerateMax = 30;
            videoRedFec = true;
            videoRecvFullScreen = true;
            videoSmallNalu = true;
            videoResolutionControl = true;
        }

        /**
         * 输出当前媒体配置
         *
         * @return 返回以 "audio" 和 "video" 为开头的音视频配置描述
         */
        @Override
        public String toString() {
            // Each line has the form "name:value\n", audio fields first and then video. With the
            // defaults, for example, one line reads "audioAecMode:4".
            StringBuilder sb = new StringBuilder();
            sb.append("audioEnableCodecs:").append(audioEnableCodecs).append("\n");
            sb.append("audioAecEnable:").append(audioAecEnable).append("\n");
            sb.append("audioAecMode:").append(audioAecMode).append("\n");
            sb.append("audioArsEnable:").append(audioArsEnable).append("\n");
            sb.append("audioArsBitrateMin:").append(audioArsBitrateMin).append("\n");
            sb.append("audioArsBitrateMax:").append(audioArsBitrateMax).append("\n");
            sb.append("audioRed:").append(audioRed).append("\n");
            sb.append("audioRxAnr:").append(audioRxAnr).append("\n");
            sb.append("audioRtx:").append(audioRtx).append("\n");
            sb.append("audioRxAgc:").append(audioRxAgc).append("\n");
            sb.append("audioQosAec:").append(audioQosAec).append("\n");
            sb.append("audioQosAnr:").append(audioQosAnr).append("\n");
            sb.append("audioQosAgc:").append(audioQosAgc).append("\n");
            sb.append("audioQosVad:").append(audioQosVad).append("\n");

            // Video fields follow directly after the last audio line, with no separator line
            // between the two groups.
            sb.append("videoEnableCodecs:").append(videoEnableCodecs).append("\n");
            sb.append("videoResolutionRecvWidth:").append(videoResolutionRecvWidth).append("\n");
            sb.append("videoResolutionRecvHeight:").append(videoResolutionRecvHeight).append("\n");
            sb.append("videoResolutionSendWidth:").append(videoResolutionSendWidth).append("\n");
            sb.append("videoResolutionSendHeight:").append(videoResolutionSendHeight).append("\n");
            sb.append("videoBitrate:").append(videoBitrate).append("\n");
            sb.append("videoSendFramerate:").append(videoSendFramerate).append("\n");
            sb.append("videoArsEnable:").append(videoArsEnable).append("\n");
            sb.append("videoArsBitrateMin:").append(videoArsBitrateMin).append("\n");
            sb.append("videoArsBitrateMax:").append(videoArsBitrateMax).append("\n");
            sb.append("videoArsFramerateMin:").append(videoArsFramerateMin).append("\n");
            sb.append("videoArsFramerateMax:").append(videoArsFramerateMax).append("\n");
            sb.append("videoRedFec:").append(videoRedFec).append("\n");
            sb.append("videoRecvFullScreen:").append(videoRecvFullScreen).append("\n");
            sb.append("videoSmallNalu:").append(videoSmallNalu).append("\n");
            sb.append("videoResolutionControl:").append(videoResolutionControl).append("\n");

            return sb.toString();
        }

        /**
         * 根据模式生成媒体配置
         *
         * @param mode 模式配置 {@link Mode}
         *
         * @return 返回根据模式生成的媒体配置 {@link MediaConfig}
         */
        public static MediaConfig generateByMode(@Mode int mode) {
            // A fresh baseline is built on every call, so a caller that changes the returned
            // object does not affect later results. The switch has no default branch, so MODE_360P
            // or an unknown value such as 9 returns the baseline with mode set to that value.
            MediaConfig mc = new MediaConfig();
            mc.mode = mode;
            switch (mode) {
                // Only the four resolution fields change, to 1280×720 for both directions. The
                // bitrate stays 800 and the ARS range stays 50–1500.
                case MediaConfig.MODE_720P:
                    mc.videoResolutionRecvWidth = 1280;
                    mc.videoResolutionRecvHeight = 720;
                    mc.videoResolutionSendWidth = 1280;
                    mc.videoResolutionSendHeight = 720;
                    break;
                // The profile switches to AMR codecs with a 2–12 kbps ARS range, and turns off
                // RED, QoS noise suppression, video RED FEC and resolution control. It also
                // enables QoS VAD, sets 10 fps, sets 50 kbps, and adds H263-1998 to the video
                // codecs. Receive and send sizes differ, at 240×240 in and 352×288 out, with an
                // ARS range of 10–200. It is the only profile that clears videoRecvFullScreen.
                case MediaConfig.MODE_INTELLINGENT_HARDWARE_SMALL:
                    mc.audioEnableCodecs = "AMR;AMR-WB";
                    mc.audioArsBitrateMin = 2;
                    mc.audioArsBitrateMax = 12;
                    mc.audioRed = false;
                    mc.audioQosAec = true;
                    mc.audioQosAnr = false;
                    mc.audioQosAgc = true;
                    mc.audioQosVad = true;
                    mc.videoEnableCodecs = "H264-SVC;H264;VP8;H263-1998";
                    mc.videoSendFramerate = 10;
                    mc.videoBitrate = 50;
                    mc.videoRedFec = false;
                    mc.videoResolutionControl = false;
                    mc.videoResolutionRecvWidth = 240;
                    mc.videoResolutionRecvHeight = 240;
                    mc.videoResolutionSendWidth = 352;
                    mc.videoResolutionSendHeight = 288;
                    mc.videoArsBitrateMin = 10;
                    mc.videoArsBitrateMax = 200;
                    mc.videoArsFramerateMax = 10;
                    mc.videoRecvFullScreen = false;
                    break;
                // The settings match the small-hardware profile except for three changes.
                // Resolution is 640×360 in both directions, the ARS maximum is 2000 kbps, and
                // videoRecvFullScreen keeps its default of true.
                case MediaConfig.MODE_INTELLINGENT_HARDWARE_LARGE:
                    mc.audioEnableCodecs = "AMR;AMR-WB";
                    mc.audioArsBitrateMin = 2;
                    mc.audioArsBitrateMax = 12;
                    mc.audioRed = false;
                    mc.audioQosAec = true;
                    mc.audioQosAnr = false;
                    mc.audioQosAgc = true;
                    mc.audioQosVad = true;
                    mc.videoEnableCodecs = "H264-SVC;H264;VP8;H263-1998";
                    mc.videoSendFramerate = 10;
                    mc.videoBitrate = 50;
                    mc.videoRedFec = false;
                    mc.videoResolutionControl = false;
                    mc.videoResolutionRecvWidth = 640;
                    mc.videoResolutionRecvHeight = 360;
                    mc.videoResolutionSendWidth = 640;
                    mc.videoResolutionSendHeight = 360;
                    mc.videoArsBitrateMin = 10;
                    mc.videoArsBitrateMax = 2000;
                    mc.videoArsFramerateMax = 10;
                    break;
                // The settings equal the large-hardware profile plus two changes: a 40 ms audio
                // packet time and audioArsEnable set to false. The 2–12 kbps audio ARS bounds are
                // still written, even though audio ARS is off.
                case MediaConfig.MODE_IOT:
                    mc.audioPacketTime = 40;
                    mc.audioArsEnable = false;
                    mc.audioEnableCodecs = "AMR;AMR-WB";
                    mc.audioArsBitrateMin = 2;
                    mc.audioArsBitrateMax = 12;
                    mc.audioRed = false;
                    mc.audioQosAec = true;
                    mc.audioQosAnr = false;
                    mc.audioQosAgc = true;
                    mc.audioQosVad = true;
                    mc.videoEnableCodecs = "H264-SVC;H264;VP8;H263-1998";
                    mc.videoSendFramerate = 10;
                    mc.videoBitrate = 50;
                    mc.videoRedFec = false;
                    mc.videoResolutionControl = false;
                    mc.videoResolutionRecvWidth = 640;
                    mc.videoResolutionRecvHeight = 360;
                    mc.videoResolutionSendWidth = 640;
                    mc.videoResolutionSendHeight = 360;
                    mc.videoArsBitrateMin = 10;
                    mc.videoArsBitrateMax = 2000;
                    mc.videoArsFramerateMax = 10;
                    break;
            }
            // The result is a new MediaConfig that is not yet applied to anything. A caller passes
            // it to updateMediaConfig to use it.
            return mc;
        }
    }
}
