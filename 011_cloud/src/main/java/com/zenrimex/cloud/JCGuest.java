package com.zenrimex.cloud;

import com.zenrimex.cloud.conf.JCGuestCallParam;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class JCGuest {

    /**
     * 访客呼叫类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCGuestCallType {
    }

    /**
     * 访客服务标签类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GuestTAGType {
    }

    /**
     * 存储文件类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StorageFileType {
    }

    /**
     * 访客角色类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RoleType {
    }

    /**
     * 与会者角色
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GuestPartRole {
    }

    /**
     * 呼叫终止原因
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallTermReason {
    }

    /**
     * 通话状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallState {
    }

    /**
     * 通话状态改变类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallStateChangeType {
    }

    static final String TAG = "JCGuest";
    /**
     * 变更类型时,呼叫中
     */
    public static final int CHANGE_TYPE_CALLING = 0;

    /**
     * 变更类型时,排队中
     */
    public static final int CHANGE_TYPE_WAITING = 1;

    /**
     * 变更类型时,通话中
     */
    public static final int CHANGE_TYPE_TALKING = 2;

    /**
     * 变更类型时,呼叫结束
     */
    public static final int CHANGE_TYPE_TERMED = 3;

    /**
     * 静默
     */
    public static final int CALL_STATE_IDLE = 0;

    /**
     * 呼叫中
     */
    public static final int CALL_STATE_CALLING = 1;

    /**
     * 排队中
     */
    public static final int CALL_STATE_WAITING = 2;

    /**
     * 通话中
     */
    public static final int CALL_STATE_TALKING = 3;

    /**
     * 原因不明
     */
    public static final int TERM_REASON_NONE = 0;

    /**
     * 退出
     */
    public static final int TERM_REASON_QUIT = 1;

    /**
     * 正常通话结束
     */
    public static final int TERM_REASON_OVER = 2;

    /**
     * 用户离线
     */
    public static final int TERM_REASON_OFFLINE = 3;

    /**
     * 无可用资源
     */
    public static final int TERM_REASON_NO_RESOUCE = 4;

    /**
     * 参数无效
     */
    public static final int TERM_REASON_INVALID_PARAM = 97;

    /**
     * 呼叫函数错误
     */
    public static final int TERM_REASON_CALL_FUNCATION_ERROR = 98;

    /**
     * 未登录
     */
    public static final int TERM_REASON_NOT_LOGINED = 99;

    /**
     * 其他原因
     */
    public static final int TERM_REASON_OTHER = 100;

    /**
     * 座席
     */
    public static final int GUEST_PART_ROLE_AGENT = 0x40;

    /**
     * 访客
     */
    public static final int GUEST_PART_ROLE_GUEST = 0x80;

    /**
     * 角色 未知
     */
    public static final int ROLE_TYPE_UNKNOWN = -1;

    /**
     * 角色 一般
     */
    public static final int ROLE_TYPE_GENERAL = 0;

    /**
     * 角色 VIP
     */
    public static final int ROLE_TYPE_VIP = 1;

    /**
     * 文件类型 视频
     */
    public static final int GUEST_STORAGE_FILE_TYPE_VIDEO = 0;

    /**
     * 文件类型 音频
     */
    public static final int GUEST_STORAGE_FILE_TYPE_AUDIO = 1;

    /**
     * 文件类型 图片
     */
    public static final int GUEST_STORAGE_FILE_TYPE_PICTURE = 2;
    /**
     * 文件类型 文档
     */
    public static final int GUEST_STORAGE_FILE_TYPE_DOC = 3;

    /**
     * 文件类型 其他
     */
    public static final int GUEST_STORAGE_FILE_TYPE_OTHER = 4;

    /**
     * 文件类型 定义的最大
     */
    public static final int GUEST_STORAGE_FILE_TYPE_MAX = 5;

    private static JCGuest sGuest;

    /**
     * 服务标签 未知
     */
    public static final int GUEST_TAG_UNKNOWN = -1;

    /**
     * 服务标签 离线
     */
    public static final int GUEST_TAG_OFFLINE = 0;

    /**
     * 服务标签 取消离线
     */
    public static final int GUEST_TAG_CANCEL_OFFLINE = 1;

    /**
     * 服务标签 回到离线
     */
    public static final int GUEST_TAG_GOBACK_OFFLINE = 2;

    /**
     * 呼叫类型 视频
     */
    public static final int CALL_TYPE_VIDEO = 1;

    /**
     * 呼叫类型 纯音频
     */
    public static final int CALL_TYPE_AUDIO = 0;

    /**
     * Singleton. A second create ignores its arguments and returns the existing instance, so the
     * new callback is not registered.
     */
    public static JCGuest create(JCClient client, JCMediaDevice mediaDevice, JCGuestCallback guestCallback) {
        if (sGuest != null) {
            JCLog.error(TAG, "sGuest has exist");
            return sGuest;
        }
        sGuest = new JCGuestImpl(client, mediaDevice, guestCallback);
        return sGuest;
    }

    /**
     * Destruction is queued on the client thread, but sGuest is cleared at once, so a create before
     * the posted task runs builds a new instance.
     */
    public static void destroy() {
        final JCGuest guest = sGuest;
        sGuest = null;
        if (guest != null) {
            // The guest's channel is cleared at once too, so a new guest gets a new channel.
            JCMediaChannel.destroy();
        }
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != guest) {
                    guest.destroyObj();
                }
            }
        });

    }

    /**
     * Called only from the posted task in destroy(), after sGuest has been cleared.
     */
    protected abstract void destroyObj();

    // ------------与座席交互-----------
    /**
     * 查询所有的呼叫中心组id
     * @return 是否成功
     */
    public abstract boolean queryAllGroups();

    /**
     * 开始呼叫
     *
     * @param groupId   呼叫中心组id
     * @param guestCallParam 访客呼叫参数
     * @return 是否成功
     */
    public abstract boolean call(String groupId, JCGuestCallParam guestCallParam);

    /**
     * 一对一呼叫
     */
    public abstract boolean oneToOneCall(String did, JCGuestCallParam jcGuestCallParam);

    /**
     * 结束通话、离开会议
     *
     * @return 是否成功
     */
    public abstract boolean term();

    /**
     * 设置麦克风是否开启本端音频
     *
     * @param enabled 是否开启本端音频
     * @return 是否成功
     */
    public abstract boolean enableAudio(boolean enabled);

    /**
     * 设置是否开启本端发布视频
     *
     * @param enabled 是否开启本端视频
     * @return 是否成功
     */
    public abstract boolean enableVideo(boolean enabled);

    /**
     * 发送视频空包
     *
     * @param enabled true 发送视频空包 false 发送真实视频
     * @return 是否成功
     */
    public abstract boolean sendVideoEmptyPack(boolean enabled);

    /**
     * 发送音频空包
     *
     * @param enabled true 发送音频空包 false 发送真实音频
     * @return 是否成功
     */
    public abstract boolean sendAudioEmptyPack(boolean enabled);

    /**
     * 启用屏幕分享
     *
     * @param enabled 是否启用屏幕分享
     * @return 是否成功
     */
    public abstract boolean enableScreenShare(boolean enabled);

    /**
     * 获取当前通话状态
     *
     * @return 通话状态
     */
    @CallState
    public abstract int getCallState();

    /**
     * 获取座席信息
     *
     * @return 座席信息
     */
    public abstract JCMediaChannelParticipant getAgentParticipant();

    /**
     * 获取本端信息
     *
     * @return 本端信息
     */
    public abstract JCMediaChannelParticipant getSelfParticipant();

    /**
     * 获取统计信息
     *
     * @return 统计信息
     */
    public abstract String getStatistics();

    /**
     * 获取与会者信息
     *
     * @return 端信息
     */
    public abstract List<JCMediaChannelParticipant> getParticipants();

    /**
     * 获取屏幕分享者的渲染Id
     *
     * @return 渲染Id
     */
    public abstract String getShareRenderId();

    /**
     * 获取屏幕分享者的UserId
     *
     * @return 分享者UserId
     */
    public abstract String getShareUserId();

    /**
     * 获取扬声器声音大小
     *
     * @return 扬声器声音大小
     */
    public abstract int getSpkLevel();

    /**
     * 获取麦克风声音大小
     *
     * @return 麦克风声音大小
     */
    public abstract int getMicLevel();

    /**
     * 设置合屏模式
     *
     * @param modeParam 合屏参数
     * @return 是否成功
     */
    public abstract boolean setScreenMode(JCMediaChannel.JCConfMergeModeParam modeParam);

    /**
     * 设置合屏模式占比
     *
     * @param ratio 占比
     * @return 是否成功
     */
    public abstract boolean setRatio(float ratio);

    /**
     * 发出urgent请求
     *
     * @return 是否成功
     */
    public abstract boolean requestUrgent();

    /**
     * 请求视频
     *
     * @param participant 与会者
     * @param playMode    观看标准
     * @return 是否成功
     */
    public abstract boolean requestVideo(JCMediaChannelParticipant participant, int playMode);

    /**
     * 获取服务器拉流上限值
     *
     * @return 拉流上限值
     */
    public abstract int getRequestSize();

    /**
     * 设置服务器拉流上限值
     *
     * @param requestSize 拉流上限值
     */
    public abstract void setRequestSize(int requestSize);

    /**
     * 本地录制
     *
     * @param enabled 是否开启本地录制
     * @param params  本地录制参数
     * @return 是否成功
     */
    public abstract boolean enableLocalRecord(boolean enabled, JCMediaChannel.RecordLocalParams params);

    /**
     * 远程录制.为当前端开启远程录制
     *
     * @param enabled 是否开启远程录制
     * @return 是否成功
     */
    public abstract boolean enableRemoteRecord(boolean enabled, JCMediaChannel.RecordRemoteParams params);

    /**
     * 发送消息
     *
     * @param did     目的用户账号
     * @param message 消息
     * @return 是否成功
     */
    public abstract boolean sendMessage(String did, String message);

    /**
     * 发送消息
     *
     * @param did     目的用户账号
     * @param message 消息
     * @param cid     消息id
     * @return 是否成功
     */
    public abstract boolean sendMessage(String did, String message, String cid);

    /**
     * 插入存储记录
     *
     * @param fileNames 文件名列表
     * @param fileType  文件类型 参考{@link JCGuest#GUEST_STORAGE_FILE_TYPE_VIDEO}
     * @param timeout   持续时间
     * @param roleType  角色类型 参考{@link JCGuest#ROLE_TYPE_GENERAL}
     * @return 是否成功
     */
    public abstract boolean insertStorageRecord(String fileNames, @StorageFileType int fileType, int timeout,
            @RoleType int roleType);

    /**
     * 修改服务标签
     *
     * @param orderTag 服务标签
     * @return 是否成功
     */
    public abstract boolean setLineUpTag(@GuestTAGType int orderTag);

    /**
     * 获取本次通话SN码
     *
     * @return 本次通话SN码
     */
    public abstract String getSerialNumber();

    /**
     * 获取本次会话ID
     *
     * @return 本次会话ID
     */
    public abstract String getMid();

    /**
     * Protected, so outside callers can register only through create(); more callbacks are added
     * through this class's package.
     */
    protected abstract void addCallback(JCGuestCallback callback);

    protected abstract void removeCallback(JCGuestCallback callback);

    /**
     * 获取保持状态
     *
     * @return 是否保持状态
     */
    public abstract boolean getHoldState();

    /**
     * 切换呼叫类型
     * 0纯音频,1视频
     */
    public abstract void turnCallType(@JCGuestCallType int callType);

    /**
     * 获取呼叫类型
     * 0纯音频,1视频
     *
     * @return 呼叫类型
     */
    public abstract int getCallType();

    /**
     * 发送文本消息
     */
    public abstract void sendTextMessage(String did, String message);
}
