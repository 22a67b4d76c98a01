/*
 * Groups the parameter holders that media, login, conference and call-center requests are filled
 * into. These are plain nested classes with mutable fields and no logic apart from one toString. A
 * caller creates a fresh instance, sets the fields its request needs and passes the object in one
 * call; for example, JCMediaDeviceVideoCanvas fills RenderDeal for ZmfEngine.dealRender and
 * Snapshot for ZmfEngine.videoSnapshot. Where a class has a type or state field, int constants
 * declared beside it give the values, and an empty source-retained annotation names the set, but
 * those annotations list no values, so nothing checks at compile time that a field holds one of
 * the constants. Unset fields keep Java defaults (null, false or 0) unless an initializer gives
 * another value.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Package-private, so its public nested classes can be named only from code inside
 * com.zenrimex.cloud.
 */
class JCParam {

    /**
     * Startup settings: context, whether native libraries load automatically, log level and the
     * two storage directories. needLoadLibrary starts false and logLevel starts at 0, which the
     * comment below maps to error-only logging, not to the default level of -1.
     */
    public static class Init {
        public Context context;

        /**
         * 是否需要自动加载so库
         * <br/>
         * true:会自动加载库，包括有的so库，不需要再使用System.loadLibrary()加载库
         * <br/>
         * false:不会自动加载库，若操作不当，很有可能导致非预期的异常
         */
        public boolean needLoadLibrary;

        /**
         * 设置日志可见等级
         * <br/>
         * -1代表LOG_LEVEL_DEFAULT
         * <br/>
         * 0代表LOG_LEVEL_ERROR
         * <br/>
         * 1代表LOG_LEVEL_WARNING
         * <br/>
         * 2代表LOG_LEVEL_INFO
         * <br/>
         * 3代表LOG_LEVEL_DEBUG
         * <br/>
         * 4代表LOG_LEVEL_VERBOSE
         */
        public int logLevel;

        /**
         * license根目录以及sdk存储文件根目录
         */
        public String sdkInfoDir;
        /**
         * sdk 日志文件存储路径
         */
        public String sdkLogDir;
    }

    /**
     * Carries one push payload as a string; data stays null until a caller sets it.
     */
    public static class Push {
        /**
         * 数据
         */
        public String data;
    }

    /**
     * Describes a network change. CHANGE is 0 and is the only type constant, so a fresh instance
     * already has type equal to CHANGE.
     */
    public static class Net {

        /**
         * Empty and kept only in source, so it marks intent and does not restrict type to CHANGE.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface NetType {
        }

        /**
         * 改变
         */
        public static final int CHANGE = 0;

        /**
         * {@link Net.NetType}
         */
        public int type;

        /**
         * mtc_nmIpvUnknown = 0,    /<  未知
         * mtc_nmIpvHsp     = 1,    /<  流量节约模式
         * mtc_nmIpvHh      = 2,    /<  2G网络
         * mtc_nmIpvNH      = 3,    /<  3G网络
         * mtc_nmIpvHhh     = 4,    /<  4G网络
         * mtc_nmIpvWifi    = 5,    /<  WIFI网络
         * mtc_nmIpvOffline = 6,    /<  离线网络
         * mtc_nmIpvHigh    = 7,    /<  超高网络
         */

        /**
         * 旧/之前的网络类型
         */
        public int oldNetType;

        /**
         * 新的网络类型
         */
        public int newNetType;
    }

    /**
     * Login request settings. Only timeout has a non-default initial value (60); every string
     * starts null and both flags start false, so old-style login and account auto-creation stay
     * off unless a caller sets them.
     */
    public static class Login {
        /**
         * 超时值，默认 60
         */
        public int timeout = 60;
        /**
         * appKey
         */
        public String appkey;
        /**
         * type
         */
        public String type;

        public String accountEntry;

        /**
         * 账号key
         */
        public String username;
        /**
         * 账号密码key
         */
        public String password;
        /**
         * 账号Token
         */
        public String token;
        /**
         * 服务器地址
         * xx.xx.xx.xx:port1;xx.xx.xx.xx:port2
         */
        public String server;
        /**
         * 是否创建账号
         */
        public boolean autoCreate;
        /**
         * 是否使用旧版本登录方式,默认false
         */
        public boolean old;
        /**
         * 证书
         */
        public String certificate;
        /**
         * 证书的根证书
         */
        public String rootDer;
        /**
         * 代理设置地址,fromat="http://[ user:password@]ip:port"
         */
        public String proxy;
        /**
         * 登录的额外参数
         */
        public String extraParams;

        /**
         * 设备id，若后端支持自动判定，则可以穿NULL
         * <br/>
         * 最好可以自行生成设备id
         */
        public String deviceId;
    }

    /**
     * Its timeout starts at 2, much shorter than the 60 that Login starts with.
     */
    public static class Logout {
        /**
         * 超时值
         */
        public int timeout = 2;
    }

    /**
     * Holds one property name, null until set.
     */
    public static class UeProperty {

        public String name;
    }

    /**
     * Online message text and its target user id; both start null.
     */
    public static class SendOnlineMessage {

        public String message;

        public String userId;
    }

    /**
     * Guest call settings. With the defaults hbTimeOut = 60 and hbTime = 20, three heartbeat
     * periods fit into one connection timeout. autoRecord starts true and secondCall false, so a
     * fresh instance asks for recording and for no second call.
     */
    public static class JCGuestExtraParam {

        /**
         * 呼叫写入号码
         */
        public String callNumber;

        /**
         * 访客ID
         */
        public String serialNumber;

        /**
         * 访客显示名
         */
        public String displayName;
        /**
         * 上行分辨率，大屏为WHxx01-iPad上行，WHxx04-手机上行
         */
        public String svcResolution;
        /**
         * 上行分辨率的大小（1-640*480,2-1280*720）
         */
        public int maxResolution;
        /**
         * 连接超时时间
         */
        public int hbTimeOut = 60;
        /**
         * 心跳周期
         */
        public int hbTime = 20;
        /**
         * 最大帧率
         */
        public int maxFrameRate;
        /**
         * 整体帧率
         */
        public float wholeRatio;
        /**
         * 录制分辨率
         */
        public int recordResolution;
        /**
         * 录制帧率
         */
        public int recordFps;
        /**
         * 额外的参数信息
         */
        public String extraInfo;

        public String token;

        public String webCastingUri;
        /**
         * 混屏视频宽
         */
        public int cdVideoWidth;

        /**
         * 混屏视频高
         */
        public int cdVideoHeight;

        /**
         * 混屏视频码率
         */
        public int cdIBitrate;

        /**
         * 1v1
         */
        public boolean oneToOne;
        /**
         * 云端混屏的帧率
         */
        public int cdFrameRate;
        /**
         * 云端混屏录屏显示的方式，保持比例，还是填充
         */
        public int cdVideoMergeMode;
        /**
         * 智能混屏模式
         */
        public int cdIntellegenceMergeMode;
        /**
         * 云端录像模式
         */
        public int cdRecordResolution;
        /**
         * 访客的类型
         */
        public int guestType;
        /**
         * 设置访客时，直接传访客和坐席联通后，是否需要再次呼叫被叫
         */
        public boolean secondCall = false;
        /**
         * 二次呼叫的超时设置，单位为秒
         */
        public int secondCallTime;
        /**
         * 二次呼叫对应的被叫的号码
         */
        public String secondCallNumber;
        /**
         * 安全等级 针对国内等级保护，设置等级保护
         */
        public int securityType;

        /**
         * protocol, storage, autoRecord and tagType are declared after securityType and so are not
         * printed by toString.
         */
        public String protocol;

        public String storage;
        /**
         * 默认自动录像
         */
        public boolean autoRecord = true;

        /**
         * 视频标签
         */
        public int tagType;

        /**
         * Prints the fields in declaration order from callNumber through securityType. String
         * fields are wrapped in single quotes, so a null callNumber appears as callNumber='null',
         * and token is printed like the others.
         */
        @Override
        public String toString() {
            return "JCGuestExtraParam{" +
                    "callNumber='" + callNumber + '\'' +
                    ", serialNumber='" + serialNumber + '\'' +
                    ", displayName='" + displayName + '\'' +
                    ", svcResolution='" + svcResolution + '\'' +
                    ", maxResolution=" + maxResolution +
                    ", hbTimeOut=" + hbTimeOut +
                    ", hbTime=" + hbTime +
                    ", maxFrameRate=" + maxFrameRate +
                    ", wholeRatio=" + wholeRatio +
                    ", recordResolution=" + recordResolution +
                    ", recordFps=" + recordFps +
                    ", extraInfo='" + extraInfo + '\'' +
                    ", token='" + token + '\'' +
                    ", webCastingUri='" + webCastingUri + '\'' +
                    ", cdVideoWidth=" + cdVideoWidth +
                    ", cdVideoHeight=" + cdVideoHeight +
                    ", cdIBitrate=" + cdIBitrate +
                    ", oneToOne=" + oneToOne +
                    ", cdFrameRate=" + cdFrameRate +
                    ", cdVideoMergeMode=" + cdVideoMergeMode +
                    ", cdIntellegenceMergeMode=" + cdIntellegenceMergeMode +
                    ", cdRecordResolution=" + cdRecordResolution +
                    ", guestType=" + guestType +
                    ", secondCall=" + secondCall +
                    ", secondCallTime=" + secondCallTime +
                    ", secondCallNumber='" + secondCallNumber + '\'' +
                    ", securityType=" + securityType +
                    '}';
        }
    }

    /**
     * 参考{@link IJCCallCenterService}
     */
    public static class callCenterHoldParam {
        /**
         * incomingJsmId names the call by its jsm id; state starts false.
         */
        public String incomingJsmId;
        public boolean state;
    }

    /**
     * 参考{@link IJCCallCenterService}
     */
    public static class callCenterControlRecordParam {
        /**
         * action starts at 0 and has no constants declared here; watermarkText and serialNumber
         * start null.
         */
        public int action;
        public String watermarkText;
        public String serialNumber;
    }

    /**
     * 参考{@link IJCCallCenterService}
     */
    public static class SetVerifyResultParam {
        /**
         * 结果
         */
        public boolean pass;
        /**
         * 原因
         */
        public String reason;
        /**
         * 访客id
         */
        public String serialNumber;
    }

    /**
     * 参考{@link IJCCallCenterService}
     */
    public static class InsertStorageRecordParam {
        /**
         * 普通模式外呼需要这个参数
         */
        public String serialNumber;
        /**
         * 文件在服务器存储路径
         */
        public String storagePath;
        /**
         * 对应上面的存储路径
         */
        public int fileSize;
        /**
         * 文件类型
         */
        public int fileType;
        /**
         * 文件过期时间
         */
        public int expireTime;

        /**
         * Names the file-type set below; it is empty and source-only, so fileType is not checked
         * against it.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface StaffRoleFileType {
        }

        /**
         * File types run from 0 (VIDEO) to 4 (OTHER), so a fresh instance's fileType of 0 means
         * video.
         */
        public static final int CALL_CANTER_FILE_TYPE_VIDEO = 0;
        public static final int CALL_CANTER_FILE_TYPE_AUDIO = 1;
        public static final int CALL_CANTER_FILE_TYPE_PICTURE = 2;
        public static final int CALL_CANTER_FILE_TYPE_DOCUMENT = 3;
        public static final int CALL_CANTER_FILE_TYPE_OTHER = 4;
        /**
         * MAX is 5, one more than OTHER, which equals the number of types from 0 to 4.
         */
        public static final int CALL_CANTER_FILE_TYPE_MAX = 5;
    }

    /**
     * 参考{@link IJCCallCenterService}
     */
    public static class TagParam {
        /**
         * Pairs a serial number with a tag type; they start as null and 0.
         */
        public String serialNumber;
        public int tagType;
    }

    /**
     * 参考{@link IJCCallCenterService}
     */
    public static class QueryAgentsParam {
        /**
         * Only a group id, null until set.
         */
        public String groupId;
    }

    /**
     * 参考{@link IJCCallCenterService}
     */
    public static class ApplyUrgentParam {
        /**
         * serialNumber and callerNumber start null, and agree starts false.
         */
        public String serialNumber;
        public String callerNumber;
        public boolean agree;
    }

    /**
     * 参考{@link IJCCallCenterService}
     */
    public static class RequestUrgentParam {
        public String serialNumber;
    }

    /**
     * 参考{@link IJCCallCenterService}
     */
    public static class QueryWaitCountParam {
        /**
         * serialNumber and groupId are sent together and both start null.
         */
        public String serialNumber;
        public String groupId;
    }


    /**
     * 参考{@link IJCCallCenterService}
     */
    public static class InviteParam {

        /**
         * Staff id to invite plus a serial number, both null until set.
         */
        public String staffId;
        public String serialNumber;
    }

    /**
     * 参考{@link IJCCallCenterService}
     */

    public static class ChenckInParam {
        /**
         * roleType refers to KeepAliveParam's role set, whose only constant is GENERAL (8), so a
         * fresh instance's roleType of 0 matches no listed role.
         */
        public String groupId;
        public String userId;
        /**
         * true 空闲
         * false 置忙
         */
        public boolean busy;
        /**
         * {@link KeepAliveParam.AgentStaffRoleType}
         */
        public int roleType;
    }

    /**
     * 参考{@link IJCCallCenterService}
     */
    public static class KeepAliveParam {
        /**
         * Both annotations are empty and source-only, so iRole and iState are not checked against
         * the constants below.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface AgentStaffRoleState {
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface AgentStaffRoleType {
        }

        public String pcGroupId;
        public String pcStaffId;
        /**
         * {@link KeepAliveParam.AgentStaffRoleType}
         */
        public int iRole;
        /**
         * {@link KeepAliveParam.AgentStaffRoleState}
         */
        public int iState;

        /**
         * States use the values 1, 3, 4 and 5. No constant has 0 or 2, so a fresh instance's
         * iState of 0 matches no listed state.
         */
        public static final int CALL_CANTER_STAFF_STATE_TYPE_IDLE = 1;
        public static final int CALL_CANTER_STAFF_STATE_TYPE_RING = 3;
        public static final int CALL_CANTER_STAFF_STATE_TYPE_TALK = 4;
        public static final int CALL_CANTER_STAFF_STATE_TYPE_BREAK = 5;

        /**
         * GENERAL (8) is the only role constant, while iRole starts at 0.
         */
        public static final int CALL_CANTER_STAFF_ROLE_TYPE_GENERAL = 8;
    }

    /**
     * 参考{@link IJCCallCenterService}
     */
    public static class TransferParam {
        /**
         * type has no constants declared here; jsmId and toUserId start null.
         */
        public String jsmId;
        public int type;
        public String toUserId;
    }

    /**
     * 参考{@link IJCCallCenterService}
     */
    public static class ApplyParam {
        /**
         * {@link ApplyParam.AgentApplyParamType}
         */
        public int type;
        public int cookie;

        @Retention(RetentionPolicy.SOURCE)
        public @interface AgentApplyParamType {
        }

        /**
         * Apply types run from -1 (UNKNOWN) to 5 (RESUME). type starts at 0, which is RING rather
         * than UNKNOWN, so an unset instance reads as RING.
         */
        public static final int CALL_CANTER_APPLY_TYPE_UNKNOWN = -1;
        public static final int CALL_CANTER_APPLY_TYPE_RING = 0;
        public static final int CALL_CANTER_APPLY_TYPE_REJECT = 1;
        public static final int CALL_CANTER_APPLY_TYPE_ANSWER = 2;
        public static final int CALL_CANTER_APPLY_TYPE_TERMINATE = 3;
        public static final int CALL_CANTER_APPLY_TYPE_BREAK = 4;
        public static final int CALL_CANTER_APPLY_TYPE_RESUME = 5;
    }

    /**
     * 文件处理参数
     */
    public static class FileDeal {
        /**
         * Types are UPLOAD 0, DOWNLOAD 1 and CANCEL 2, so a fresh instance's type of 0 means
         * UPLOAD. sessId picks the task for CANCEL, and expireTime is a long counted in seconds.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface FileDealType {
        }

        /**
         * {@link FileDeal.FileDealType}
         */
        public int type;

        /**
         * 文件地址
         */
        public String path;
        /**
         * 标识符
         */
        public String uri;
        /**
         * sessId标识一个取消任务
         */
        public int sessId;
        /**
         * 秒为单位
         */
        public long expireTime;

        /**
         * 上传
         */
        public static final int UPLOAD = 0;
        /**
         * 下载
         */
        public static final int DOWNLOAD = 1;
        /**
         * 取消
         */
        public static final int CANCEL = 2;
    }

    /**
     * 日志参数
     */
    public static class Log {
        /**
         * Log type is INFO 0 or ERROR 1, so an unset type means INFO.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface LogType {
        }

        /**
         * 日志等级
         * {@link Log.LogType}
         */
        public int type;

        /**
         * 日志信息
         */
        public String log;

        /**
         * 信息
         */
        public static final int INFO = 0;
        /**
         * 报错信息
         */
        public static final int ERROR = 1;
    }

    /**
     * 摄像头采集参数
     */
    public static class CameraDeal {
        /**
         * Camera actions are START 0, STOP 1 and SWITCH 2; type starts at 0, which is START.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CameraDealType {
        }

        public static final int START = 0;
        public static final int STOP = 1;
        public static final int SWITCH = 2;

        /**
         * 该方法可以开启/重置摄像头，{@link CameraDeal.CameraDealType}
         */
        public int type;
        /**
         * 摄像头需要渲染到的View
         */
        public SurfaceView view;
        /**
         * 指定开启的摄像头
         */
        public String camera;
        /**
         * 切换的摄像头
         */
        public String switchedCamera;

        /**
         * Capture width, height, frame rate, angle and call id all start at 0 and are not
         * range-checked here.
         */
        public int width;
        public int height;
        public int framerate;
        public int angle;
        public int callId;
    }

    /**
     * 音频采集参数
     */
    public static class AudioDeal {
        /**
         * true 开始音频、录音、播放, false 停止音频、录音、播放
         */
        public boolean start;
        /**
         * 是否开启回声消除
         */
        public boolean aec;
        /**
         * 录音设备
         */
        public String inputDevice;
        /**
         * 播放设备
         */
        public String outputDevice;
        /**
         * 录音采样率
         */
        public int inputSamplingRate;
        /**
         * 播放采样率
         */
        public int outputSamplingRate;
        /**
         * 录音通道数
         */
        public int inputChannelNumber;
        /**
         * 播放通道数
         */
        public int outputChannelNumber;
    }

    /**
     * 视频截屏拍照
     */
    public static class Snapshot {
        /**
         * Package-private fields, so only code in this package can set them, as
         * JCMediaDeviceVideoCanvas.snapshot does before it calls videoSnapshot.
         */
        String videoSource;
        int width;
        int height;
        String filePath;
    }

    /**
     * 云镜头录制参数
     */
    public static class StartSelfHelp {
        /**
         * Package-private like Snapshot. The fields follow startSelfHelpRecord's arguments in the
         * same order: record path, camera id, width, height, fps, bitrate.
         */
        String recordPath;
        String cameraId;
        int width;
        int height;
        int fps;
        int bitrate;
    }

    /**
     * 屏幕录制参数
     */
    public static class DesktopCaptureParam {
        /**
         * Package-private. enable, captureId and then top, bottom, left and right follow the
         * argument order of enableScreenOrWindowsAreaCapture, and iFrameRate matches framesNum.
         */
        boolean enable;
        String captureId;
        /**
         * 捕获区域的距离屏幕上右下左的像素点
         */
        int top;
        int bottom;
        int left;
        int right;

        int iFrameRate;
    }

    /**
     * 渲染策略
     */
    public static class RenderDeal {
        /**
         * The actions below are sent from JCMediaDeviceVideoCanvas: resume sends START, pause
         * sends STOP, replace sends REPLACE and rotate sends ROTATE.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface RenderDealType {
        }

        /**
         * Starts at 0, which is START.
         */
        public int type;

        public static final int START = 0;

        public static final int STOP = 1;

        public static final int REPLACE = 2;

        public static final int ROTATE = 3;

        /**
         * Set for every action; the fields after it are filled only by the actions that need them.
         */
        public View view;

        /**
         * Set by resume and replace; pause and rotate leave it null.
         */
        public String videoSource;

        /**
         * Filled only by replace, with the source the canvas showed before the switch.
         */
        public String oldVideoSource;

        /**
         * Copied from the canvas by resume only.
         */
        public boolean autoRotate;

        /**
         * 渲染模式
         * <br/>
         * JCMediaDevice.RENDER_FULL_SCREEN, 充满屏幕
         * <br/>
         * JCMediaDevice.RENDER_FULL_CONTENT, 保持原始视频宽高比
         * <br/>
         * JCMediaDevice.RENDER_FULL_AUTO, 视频宽高比小于1则为充满屏幕，否则为保持原始视频宽高比
         * 设置的时候，需要切换成对应的 mtc_MediaProtocolType_e
         */
        public int renderType;

        /**
         * Set only by rotate. resume sets renderType instead, already mapped by
         * translateRenderTypeToMtc to 0, 1 or -1.
         */
        public int angle;
    }

    /**
     * 会议创建
     */
    public static class ConfQuery {
        /**
         * Only a channel id, null until set.
         */
        public String channelId;
    }

    /**
     * 会议加入
     */
    public static class ConfJoin {
        /**
         * Join settings. Every field starts at its Java default, so regionId starts at 0 rather
         * than -1, the value its comment gives for none.
         */
        public String channelId;
        public int capacity;
        public boolean square;
        public String password;
        public boolean smoothMode;
        /**
         * 是否在region,非负
         * <br/>
         * -1为无
         * <br/>
         * 大于0为优选
         */
        public int regionId;
        /**
         * video, localAudio and localVideo all start false, so media must be switched on
         * explicitly.
         */
        public boolean video;
        public boolean localAudio;
        public boolean localVideo;
        public String displayName;
        public String webCastingUri;

        /**
         * 是否使用svc,取值范围:0-无需求;1-640*480;2-1280*720
         */
        public String svcResolution;

        /**
         * 最大分辨率,取值范围:1-640*480;2-1280*720
         */
        public int maxResolution;

        public int maxFrameRate;

        public float wholeRatio;

        public boolean joinUriMode;

        /**
         * 超时时间
         */
        public int timeout; //s

        /**
         * 会议心跳保活时间
         */
        public int heartbeatTime;

        /**
         * 会议心跳保活超时时间
         */
        public int heartbeatTimeout;
        /**
         * 混屏模式
         */
        public String layoutType;
        /**
         * 扩展字段
         */
        public String extraInfo;
        /**
         * 安全等级 针对国内等级保护，设置等级保护
         */
        public int securityType;
        /**
         * 服务器通过流水号和通话ID匹配
         */
        public String serialNumber;
    }

    /**
     * 会议加入扩展
     */
    public static class ConfJoinEx {
        public String confUri;
        public int role;
        public String displayName;
    }

    /**
     * 会议离开或结束
     */
    public static class ConfLeave {
        /**
         * LEAVE is 0 and TERMINATE is 1.
         */
        public static final int LEAVE = 0;
        public static final int TERMINATE = 1;
        /**
         * type is package-private, unlike confId. It starts at 0 (LEAVE), so only code in this
         * package can ask for TERMINATE.
         */
        int type;
        public int confId;

        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }
    }

    /**
     * 会议取消
     */
    public static class ConfCancel {
        public int confId;
    }

    /**
     * 会议统计查询
     */
    public static class ConfStatistics {
        public int confId;
        /**
         * Starts as an empty list, so parts can be added without a null check; confId starts at 0.
         */
        public List<String> parts = new ArrayList<>();
    }

    /**
     * 会议邀请
     */
    public static class ConfInviteSipUser {
        public String userId;
        /**
         * Invite password; left unset unless the caller provides one.
         */
        public String password;
        public String callerNum;
        public String coreNetId;
        public String param;
        public int channelNumber;// inCallState =3 invite, =4 join
    }

    /**
     * 会议自定义属性
     */
    public static class ConfCustomProperty {
        public int confId;
        /**
         * The map starts null, unlike ConfStatistics.parts, so a caller must create it before
         * adding properties.
         */
        public Map<String, String> mapCustomProperty;
    }

    /**
     * 会议消息
     */
    public static class ConfMessage {
        public int confId;
        // sms，缺省
        // page，即时消息
        // ime, im消息
        public String type;
        public String toUserID;
        public String content;
    }

    /**
     * 会议命令
     */
    public static class ConfCommand {
        public int confId;
        public String name;
        public String param;
    }

    /**
     * 会议媒体
     */
    public static class ConfMedia {
        /**
         * Media actions run from 0 (LOCAL_AUDIO) to 9 (SCREEN_SHARE), and one instance carries the
         * fields for all of them.
         */
        public static final int LOCAL_AUDIO = 0;
        public static final int LOCAL_VIDEO = 1;
        public static final int LOCAL_ALL = 2;
        //请求video
        public static final int REQUEST_VIDEO = 3;
        //绑定摄像头
        public static final int BIND_CAMERA = 4;
        //会议扬声器
        public static final int LOCAL_AUDIO_OUT = 5;

        public static final int CDN = 6;

        public static final int REMOTE_RECORD = 7;

        public static final int LOCAL_RECORD = 8;

        public static final int SCREEN_SHARE = 9;


        @Retention(RetentionPolicy.SOURCE)
        public @interface ConfMediaType {
        }

        /**
         * Starts at 0, which is LOCAL_AUDIO.
         */
        @ConfMedia.ConfMediaType
        public int type;

        public int confId;
        public String uri;
        /**
         * audio, video and on all start false.
         */
        public boolean audio;
        public boolean video;
        public boolean on;
        public int pictureSize;
        public int frameRate;
        public String camera;
        /**
         * 云端录制标识
         */
        public String recordParam;
        /**
         * 录像模式(1:云端合屏，2：不分屏分png，3：不分屏不分png)
         */
        public int recordResolution;
        /**
         * 录像路径
         */
        public String filePath;
        /**
         * true 录自己
         * false 录别人
         */
        public boolean recordSelf;
        public int mergeMode;
        public int iBitrate;
        // 使用网盘存储时的文件路径
        public String storage;
        // 如果是渲染，则该字段为crbid, 如果是视频推流则为推流地址
        public String fileName;

        public String remoteFileName;

        /**
         * 云端录制的视频的分辨率 ，如果不设置为0 默认企业分辨率
         */
        public int videoWidth;
        public int videoHeight;

        public String protocol;
        /**
         * 是否是直播 ，配合 pictureSize 是否多播使用
         */
        public boolean isVideo;

        /**
         * 录制水印文字
         */
        public JSONObject recWatermarkText;
    }

    /**
     * Conference id plus a float ratio; ratio starts at 0.0.
     */
    public static class ConfSetAdaptiveAspect {
        public int confId;
        public float ratio;
    }

    /**
     * confUri, userUri and reason, all null until set.
     */
    public static class ConfDecline {
        public String confUri;
        public String userUri;
        public String reason;
    }

    public static class ConfGetRoomId {
        public String param;
    }

    /**
     * The video and empty flags start false, and camera starts null.
     */
    public static class ConfSendEmptyPackParam {
        public boolean video;
        public boolean empty;
        public int confId;
        public String camera;
    }

    /**
     * Record path, camera id and frame size; width and height start at 0.
     */
    public static class ConfFileRecordParam {
        public String recordPath;
        public String cameraId;
        public int width;
        public int height;
    }

    // 呼叫中心加急排队
    public static class CallCenterUrgent {
        /**
         * cookie starts at 0 and serialNumber starts null.
         */
        public int cookie;
        //访客的id
        public String serialNumber;
    }

}
