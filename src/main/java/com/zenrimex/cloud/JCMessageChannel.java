package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

/**
 * 内容通道
 * 使用单实例设计模式，每处 create 对应一处 destroy
 * 支持的消息：
 *     1. 单聊消息
 *     2. 群聊消息
 * 限制：
 *     1. 文本内容在 10k 以内
 *     2. 缩略图大小在 6k 以内
 */
public abstract class JCMessageChannel {
    /**
     * 通道类型，为判定单聊和群聊
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}
    /**
     * 单聊
     */
    public static final int TYPE_1TO1 = 0;
    /**
     * 群聊
     */
    public static final int TYPE_GROUP = 1;

    /**
     * 错误原因枚举
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageChannelReason {}
    /**
     * 无错误
     */
    public static final int REASON_NONE = 0;
    /**
     * 服务器未登录
     */
    public static final int REASON_NOT_LOGIN = 1;
    /**
     * 文本内容超限
     */
    public static final int REASON_TOO_LONG = 2;
    /**
     * 其他错误
     */
    public static final int REASON_OTHER = 100;

    /**
     * 消息状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemState {}
    /**
     * 消息初始
     */
    public static final int ITEM_STATE_INIT = 0;
    /**
     * 消息发送中
     */
    public static final int ITEM_STATE_SENDING = 1;
    /**
     * 消息发送成功
     */
    public static final int ITEM_STATE_SENDOK = 2;
    /**
     * 消息发送失败
     */
    public static final int ITEM_STATE_SENDFAIL = 3;
    /**
     * 消息接收到
     */
    public static final int ITEM_STATE_RECEIVED = 4;

    /**
     * 消息方向
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemDirection {}
    /**
     * 消息方向为发送
     */
    public static final int DIRECTION_SEND = 0;
    /**
     * 消息方向为接收
     */
    public static final int DIRECTION_RECEIVE = 1;

    /**
     * 消息 info 键：消息ID
     */
    static final String ITEM_MESSAGE_ID = "MessageId";
    /**
     * 消息 info 键：消息文件地址
     */
    static final String ITEM_FILE_URI = "FileUri";
    /**
     * 消息 info 键：消息缩略图
     */
    static final String ITEM_THUMB_DATA = "ThumbData";
    /**
     * 消息 info 键：消息文件大小
     */
    static final String ITEM_FILE_SIZE = "FileSize";
    /**
     * 消息 info 键：消息时长
     */
    static final String ITEM_DURATION = "Duration";
    /**
     * 消息 info 键：消息扩展数据
     */
    static final String ITEM_EXTRA_DATA = "ExtraData";

    /**
     * 消息限制
     */
    // 缩略图大小
    static final int ITEM_MAX_THUMB_SIZE = 6 * 1024;
    // 消息长度
    static final int ITEM_MAX_TEXT_SIZE = 10 * 1024;

    /**
     * 缩略图本地保存文件夹
     */
    public String thumbDir;

    /**
     * Holds the single live channel. It is set by create and cleared by destroy before teardown
     * is posted, so a create call placed after destroy gets a new instance.
     */
    private static JCMessageChannel sMessageChannel;

    /**
     * If an instance already exists it is returned as is, and the client and callback passed here
     * are ignored. Use addCallback to register more listeners.
     */
    public static synchronized JCMessageChannel create(JCClient client, JCMessageChannelCallback callback) {
        if (sMessageChannel != null) {
            return sMessageChannel;
        }
        sMessageChannel = new JCMessageChannelImpl(client, callback);
        return sMessageChannel;
    }

    /**
     * Teardown is posted to the client thread rather than run inline, so it is ordered after
     * callbacks already queued there. The null check makes repeated destroy calls harmless.
     */
    public static void destroy() {
        final JCMessageChannel channel;
        synchronized (JCMessageChannel.class) {
            channel = sMessageChannel;
            sMessageChannel = null;
        }
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (channel != null) {
                    channel.destroyObj();
                }
            }
        });
    }

    /**
     * Subclasses detach listeners here. It runs on the client thread, after the static
     * reference has been cleared.
     */
    protected abstract void destroyObj();

    /**
     * 发送文本消息
     * @param type 消息类型：单聊、群聊
     * @param keyId 消息 id：（单聊）消息接收方 User Id（群聊）消息接收方 Group Id
     * @param messageType 自定义消息类型，该由上层确定
     * @param text 消息内容
     * @param extraParams 消息扩展数据
     * @param cookie 调用方自定的标识，随消息对象返回
     * @param atAll 群聊时是否@所有人
     * @param atUidList 群聊时@的成员 server uid 列表
     * @return 发送消息对象
     */
    public abstract JCMessageChannelItem sendMessage(@Type int type, String keyId,
                                      String messageType, String text, Map<String, Object> extraParams,
                                      long cookie, boolean atAll, List<String> atUidList);

    /**
     * 发送文件消息
     * @param type 消息类型：单聊、群聊
     * @param keyId 消息 id：（单聊）消息接收方 User Id（群聊）消息接收方 Group Id
     * @param messageType 自定义消息类型，该由上层确定
     * @param fileUri 消息文件地址
     * @param thumbPath 消息缩略图地址
     * @param size 消息文件大小
     * @param duration 消息文件播放时长（消息类型为音频时填写，其他情况默认填 0）
     * @param extraParams 消息扩展数据
     * @param cookie 调用方自定的标识，随消息对象返回
     * @param atAll 群聊时是否@所有人
     * @param atUidList 群聊时@的成员 server uid 列表
     * @return 发送消息对象
     */
    public abstract JCMessageChannelItem sendFile(@Type int type, String keyId, String messageType,
                                   String fileUri, String thumbPath, int size, int duration,
                                   Map<String, Object> extraParams, long cookie, boolean atAll, List<String> atUidList);

    /**
     * 刷新会话列表
     * @param serverUid 会话的 server uid，为 null 时刷新全部会话
     * @param lastQueryTime 上次刷新得到的更新时间，首次填 0
     * @return 操作 id，失败返回 -1，结果见 {@link JCMessageChannelCallback#onRefreshConversation}
     */
    public abstract int refreshConversation(String serverUid, long lastQueryTime);

    /**
     * 拉取会话消息
     * @param serverUid 会话的 server uid
     * @param startMessageId 起始服务器消息 id
     * @param count 拉取条数
     * @param pack 是否打包返回
     * @return 操作 id，失败返回 -1，结果见 {@link JCMessageChannelCallback#onFetchMessageResult}
     */
    public abstract int fetchMessages(String serverUid, long startMessageId, int count, boolean pack);

    /**
     * 标记消息已读
     * @param serverUid 会话的 server uid
     * @param messageId 服务器消息 id
     * @return 操作 id，失败返回 -1，结果见 {@link JCMessageChannelCallback#onMarkReadResult}
     */
    public abstract int markReadMessage(String serverUid, long messageId);

    /**
     * 标记消息已收
     * @param serverUid 会话的 server uid
     * @param messageId 服务器消息 id
     * @return 操作 id，失败返回 -1，结果见 {@link JCMessageChannelCallback#onMarkRecvResult}
     */
    public abstract int markRecvMessage(String serverUid, long messageId);

    /**
     * 撤回消息
     * @param serverUid 会话的 server uid
     * @param messageId 要撤回的服务器消息 id
     * @param text 撤回消息的文本
     * @return 操作 id，失败返回 -1，结果见 {@link JCMessageChannelCallback#onDrawBackMessageResult}
     */
    public abstract int drawBackMessage(String serverUid, long messageId, String text);

    /**
     * 增加消息回调
     */
    protected abstract void addCallback(JCMessageChannelCallback callback);

    /**
     * 移除消息回调
     */
    protected abstract void removeCallback(JCMessageChannelCallback callback);

    /**
     * 消息 info 键
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ItemData {}

    /**
     * 消息 info 长度限制
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ItemLimit {}
}
