/*
 * Field-only request objects for conference operations: joining, querying, leaving, cancelling,
 * statistics, SIP invitations, custom properties, messages, commands, media switches, roles,
 * states and kicking. Callers fill the public fields and hand the object on. Only imageRatio,
 * parts and password carry defaults; everything else starts at Java's zero, null or false.
 */
package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

class JCMediaChannelParam {

    /**
     * 参加会议
     */
    public static class ConfJoin {
        public int maxResolution;
        public boolean localVideo;
        public boolean localAudio;
        public String channelId;
        public String displayName;
        public boolean video;
        public int frameRate;
        public String resolutionInfo;
        public boolean joinUriMode;
        public String password;
        /**
         * Defaults to 1.78, so a join that never sets the ratio still sends a nonzero value.
         */
        public float imageRatio = 1.78F;
        public int maxBitrate;
        public int timeout;
        public int capacity;
        public int heartbeatTime;
        public int heartbeatTimeout;
        public boolean smoothMode;
        public int customRole;
        public String webCastingUri;
        public boolean square;
        public int customState;
        public String customProperty;
        public int regionId;
    }

    /**
     * 参加未创建会议.
     */
    public static class ConfJoinEx {
        public String confUri;
        public String displayName;
        public String password;
        public int role; // JCMediaChannelParticipant.Role
    }

    /**
     * 查询会议信息
     */
    public static class ConfQuery {
        public String channelId;
    }

    /**
     * 结束会议的方式
     */
    public static class ConfLeave {
        /**
         * Type has SOURCE retention, so it marks type as LEAVE or TERMINATE without enforcing it
         * at runtime. Because type itself is package-private, only code in this package can choose
         * between leaving and terminating.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }

        public static final int LEAVE = 0;
        public static final int TERMINATE = 1;

        public int confId;
        @Type
        int type;
    }

    /**
     * 取消会议
     */
    public static class ConfCancel {
        public int confId;
    }

    /**
     * 获取统计信息
     */
    public static class ConfStatistics {
        public int confId;
        /**
         * Starts as an empty list, so callers can add the parts they want without a null check.
         */
        public List<String> parts = new ArrayList<>();
    }


    /**
     * 邀请使用指定SIP账号的终端用户加入会议
     */
    public static class ConfInviteSipUser {
        public String userId;
        public String coreNetId;
        public String callerNum;
        /**
         * Has a preset default, so callers that leave it alone send that value.
         */
        public String password = "123456";
        public int channelNumber;

        public String param;
    }

    /**
     * 自定义附加信息
     */
    public static class ConfCustomProperty {
        public int confId;
        public String customProperty;
    }

    /**
     * 发送文本消息
     */
    public static class ConfMessage {
        public int confId;
        public String type;
        public String toUserID;
        public String content;
    }

    /**
     * 会议发送命令
     */
    public static class ConfCommand {
        public int confId;
        public String name;
        public String param;
    }

    /**
     * 会议设置开关
     */
    public static class ConfMedia {
        /**
         * These ten constants, 0 through 9, are the values meant for type, and on switches the
         * chosen item. One request object serves all of them, so the remaining fields are shared
         * across every type.
         */
        public static final int LOCAL_AUDIO = 0; // 是否开启本地麦克风和扬声器
        public static final int LOCAL_VIDEO = 1; // 是否开启本地摄像头
        public static final int LOCAL_ALL = 2; // 是否开启本地所有设备
        public static final int REQUEST_VIDEO = 3; // 是否订阅视频
        public static final int BIND_CAMERA = 4; // 是否设置摄像头
        public static final int LOCAL_AUDIO_OUT = 5; // 是否启用扩音模式
        public static final int CDN = 6; // 启/停CDN推送
        public static final int RECORD = 7; // 启/停会议录制
        public static final int SCREEN_SHARE = 8; // 启/停屏幕共享
        public static final int SELF_VIDEO_RATIO = 9; // 本地视频比

        @Retention(RetentionPolicy.SOURCE)
        public @interface ConfMediaType {
        }

        public int confId;
        @ConfMediaType
        public int type;
        public boolean on;
        public int frameRate;
        public int pictureSize;
        public float ratio;
        public String camera;
        public String recordParam;

        public String uri;

    }

    /**
     * 视频自适应比例
     */
    public static class ConfSetAdaptiveAspect {
        public int confId;
        public float ratio;
    }

    /**
     * 设置角色
     */
    public static class ConfSetRole {
        public int confId;
        public String userId;
        public int role;
        /**
         * Each value travels with its own mask field, and custom roles form a separate pair.
         * JCMediaChannelParticipant reads custom role bits as role & 0xf000.
         */
        public int maskRole;
        public int customRole;
        public int maskCustomRole;
    }

    /**
     * 设置状态
     */
    public static class ConfSetState {
        public int confId;
        public String userId;
        public int state;
        /**
         * Same layout as ConfSetRole: state and customState are each paired with a mask, and the
         * participant reads custom state bits as state & 0xf000.
         */
        public int maskState;
        public int customState;
        public int maskCustomState;
    }

    public static class ConfKick {
        public int confId;
        public String userId;
    }
}
