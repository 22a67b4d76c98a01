/*
 * Public conference API as an abstract class whose one live instance sits in a static field:
 * create builds a JCMediaChannelImpl on first use and returns that same object on every later
 * call, while destroy detaches it at once and tears it down later on the client thread. The
 * abstract methods cover query, join, leave, upload and output switches, video subscriptions,
 * recording, CDN, SIP invites, roles, state and messages, with asynchronous results reported
 * through JCMediaChannelCallback. Nested classes carry the join, record and SIP options together
 * with their default values.
 */
package com.zenrimex.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频会议接口，单例模式，通过 create 创建，destroy 销毁
 */
public abstract class JCMediaChannel {
    static final String TAG = JCMediaChannel.class.getSimpleName();

    /**
     * 会议状态：空闲、加入中、已加入
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_JOINING = 1;
    public static final int STATE_JOINED = 2;

    /**
     * 是否通知参会人员的音量变化
     */
    public boolean volumeChangeNotify = true;

    /**
     * Holds the single process-wide instance; written by create() and cleared by destroy() before
     * it posts the task that destroys the old instance.
     */
    private static JCMediaChannel sMediaChannel;

    /**
     * 创建 JCMediaChannel 对象，应用进程内仅能有一个；已存在时返回该实例，传入的参数被忽略
     */
    public static JCMediaChannel create(@NonNull JCClient client, @NonNull JCMediaDevice mediaDevice,
                                        @NonNull JCMediaChannelCallback callback) {
        // A later caller's client, device and callback never reach the existing object; to use
        // different ones, call destroy first.
        if (sMediaChannel != null) {
            return sMediaChannel;
        }
        // Runs on the first call after process start or after destroy has cleared the field.
        sMediaChannel = new JCMediaChannelImpl(client, mediaDevice, callback);
        return sMediaChannel;
    }

    /**
     * 销毁 JCMediaChannel 对象；在客户端线程上执行
     */
    public static void destroy() {
        // The instance is captured before the field is cleared, so a create called straight after
        // destroy builds a fresh object while the old one is still waiting to be torn down on the
        // client thread.
        final JCMediaChannel channel = sMediaChannel;
        sMediaChannel = null;
        // destroyObj runs later on the client thread, not inside this call, so destroy returns
        // before any teardown has happened.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // With no instance captured, the posted task does nothing, so a second destroy
                // only posts an empty task.
                if (channel != null) {
                    channel.destroyObj();
                }
            }
        });
    }

    /**
     * Called by destroy on the client thread, after the static field has already been cleared.
     */
    protected abstract void destroyObj();

    protected abstract void addCallback(JCMediaChannelCallback callback);

    protected abstract void removeCallback(JCMediaChannelCallback callback);

    /**
     * 会议 uri
     */
    public abstract String getChannelUri();

    /**
     * 会议 id
     */
    public abstract String getChannelId();

    public abstract int getConfId();

    public abstract String getPassword();

    /**
     * 会议号
     */
    public abstract int getChannelNumber();

    public abstract String getTitle();

    /**
     * @return 会议状态，STATE_ 开头的常量
     */
    public abstract int getState();

    public abstract List<JCMediaChannelParticipant> getParticipants();

    public abstract boolean getUploadLocalAudio();

    public abstract boolean getUploadLocalVideo();

    public abstract boolean getAudioOutput();

    public abstract String getScreenRenderId();

    public abstract String getScreenUserId();

    /**
     * @return 录制状态：0 不可用，1 可开启，2 录制中
     */
    public abstract int getRecordState();

    /**
     * @return CDN 推流状态：0 不可用，1 可开启，2 推流中
     */
    public abstract int getCdnState();

    /**
     * 查询会议信息
     *
     * @param uri 会议 id
     * @return 查询操作 id，结果见 {@link JCMediaChannelCallback#onQuery}
     */
    public abstract int query(String uri);

    /**
     * 加入会议
     *
     * @param uri       会议 id（uriMode 时为会议 uri）
     * @param joinParam 加入参数，null 时使用默认值
     * @return 调用是否成功，结果见 {@link JCMediaChannelCallback#onJoin}
     */
    public abstract boolean join(String uri, @Nullable JoinParam joinParam);

    public abstract boolean leave();

    /**
     * 结束会议
     */
    public abstract boolean stop();

    public abstract boolean enableUploadAudioStream(boolean enable);

    public abstract boolean enableUploadVideoStream(boolean enable);

    public abstract boolean enableAudioOutput(boolean enable);

    /**
     * 订阅参会者的视频
     *
     * @param pictureSize 1 到 4 为由小到大的画面，其他值为不订阅
     */
    public abstract boolean requestVideo(JCMediaChannelParticipant participant, int pictureSize);

    public abstract boolean requestScreenVideo(String uri, int pictureSize);

    public abstract boolean enableCdn(boolean enable, int keyInterval);

    public abstract boolean enableRecord(boolean enable, @Nullable RecordParam recordParam);

    public abstract boolean enableScreenShare(boolean enable);

    /**
     * 邀请 sip 用户入会
     *
     * @return 操作 id，失败返回 -1，结果见 {@link JCMediaChannelCallback#onInviteSipUserResult}
     */
    public abstract int inviteSipUser(String toUri, @Nullable SipParam sipParam);

    public abstract void setCustomRole(int customRole, @Nullable JCMediaChannelParticipant participant);

    public abstract int getCustomRole();

    public abstract void setCustomState(int customState, @Nullable JCMediaChannelParticipant participant);

    public abstract int getCustomState();

    public abstract boolean kick(JCMediaChannelParticipant participant);

    /**
     * 发送会议消息
     *
     * @param type    消息类型
     * @param content 消息内容
     * @param toUri   接收者用户 id，为空时发给所有人
     */
    public abstract boolean sendMessage(String type, String content, @Nullable String toUri);

    public abstract boolean sendCommand(String operate, String content);

    public abstract boolean sendCommandToDelivery(String command);

    public abstract void enableSelfVideoRatio(boolean enable, float ratio);

    public abstract JCMediaDeviceVideoCanvas startScreenShareVideo(int renderMode, int pictureSize);

    public abstract void stopScreenShareVideo();

    public abstract JCMediaChannelParticipant getParticipant(String userId);

    public abstract JCMediaChannelParticipant getSelfParticipant();

    /**
     * @return 会议统计信息的 JSON 文本
     */
    public abstract String getStatistics();

    public abstract boolean setCustomProperty(String property);

    public abstract String getCustomProperty();

    /**
     * 会议属性变化标记，为 true 的属性自上次通知以来发生了变化
     */
    public static class PropChangeParam {
        public boolean uploadAudio;
        public boolean uploadVideo;
        public boolean audioOut;
        public boolean audioRouteType;
        public boolean screenShare;
        public boolean title;
        public boolean cdn;
        public boolean record;
    }

    /**
     * 加入会议参数
     */
    public static class JoinParam {
        /**
         * 会议最大人数
         */
        public int capacity = 6;
        /**
         * 会议密码，为空时使用默认密码
         */
        public String password;
        /**
         * 最大分辨率等级
         */
        public int maxResolution = 0;
        /**
         * 流畅模式
         */
        public boolean smooth = true;
        /**
         * 是否以会议 uri 加入
         */
        public boolean uriMode = false;
        /**
         * 心跳间隔与超时，-1 使用服务器默认值
         */
        public int heartbeatTime = -1;
        public int heartbeatTimeout = -1;
        /**
         * 帧率
         */
        public int framerate = 24;
        /**
         * 自定义会议属性
         */
        public String customProperty;
        /**
         * 自定义视频分辨率描述
         */
        public String customVideoResolution;
        /**
         * 视频宽高比
         */
        public float videoRatio = 1.78F;
        /**
         * CDN 推流地址，设置后可推流
         */
        public String cdn;
        /**
         * 录制参数，设置后可录制
         */
        public RecordParam record;
    }

    /**
     * 录制参数
     */
    public static class RecordParam {
        /**
         * 发给录制服务的参数文本
         */
        public String recordString;

        /**
         * Returns the raw parameter text, which is null when recordString was never set.
         */
        @Override
        public String toString() {
            return recordString;
        }
    }

    /**
     * 邀请 sip 用户参数
     */
    public static class SipParam {
        /**
         * 主叫号码
         */
        public String callerNumber;
        /**
         * 核心网 id
         */
        public String coreNetwork;
        /**
         * 额外参数
         */
        public Extra extra;

        /**
         * 额外参数，以键值对形式发送
         */
        public static class Extra {
            /**
             * A TreeMap with natural ordering keeps the keys sorted and rejects a null key with a
             * NullPointerException on put.
             */
            public Map<String, String> params = new TreeMap<>();

            /**
             * The pairs as one JSON object text.
             */
            String toParamString() {
                JSONObject object = new JSONObject();
                try {
                    // Map keys are unique, so each key is put into the JSON object only once.
                    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        // With Android's JSONObject, putting a null value removes the key instead
                        // of storing null, so such a pair is missing from the text.
                        object.put(entry.getKey(), entry.getValue());
                    }
                } catch (JSONException e) {
                    // The failure is only printed; the object built so far is still returned
                    // below, holding the pairs copied before the error.
                    e.printStackTrace();
                }
                // An empty map gives the text {}.
                return object.toString();
            }
        }
    }
}
