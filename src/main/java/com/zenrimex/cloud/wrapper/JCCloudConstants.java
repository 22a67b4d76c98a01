/*
 * Holds shared constants: conversation kinds, group-invitation notification types and states,
 * property keys and message type names. The three @IntDef annotations have SOURCE retention, so
 * they only drive Android lint checks; they are dropped at compile time and any int still passes
 * at runtime.
 */
package com.zenrimex.cloud.wrapper;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JCCloudConstants {

    @IntDef({CONVERSATION_TYPE_1TO1, CONVERSATION_TYPE_GROUP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConversationType{}

    public static final int CONVERSATION_TYPE_1TO1 = 0;
    public static final int CONVERSATION_TYPE_GROUP = 1;

    @IntDef({GROUP_NOTIFICATION_TYPE_SEND_INVITE, GROUP_NOTIFICATION_TYPE_RECV_INVITE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GroupNotificationType{}

    /**
     * 发送入群邀请
     */
    public static final int GROUP_NOTIFICATION_TYPE_SEND_INVITE = 0;

    /**
     * 收到入群邀请
     */
    public static final int GROUP_NOTIFICATION_TYPE_RECV_INVITE = 1;

    @IntDef({GROUP_NOTIFICATION_STATE_NOT_DEAL, GROUP_NOTIFICATION_STATE_ACCEPT, GROUP_NOTIFICATION_STATE_REJECT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GroupNotificationState{}

    /**
     * 通知未处理
     */
    public static final int GROUP_NOTIFICATION_STATE_NOT_DEAL = 0;

    /**
     * 接受入群邀请
     */
    public static final int GROUP_NOTIFICATION_STATE_ACCEPT = 1;

    /**
     * 拒绝入群邀请
     */
    public static final int GROUP_NOTIFICATION_STATE_REJECT = 2;

    /**
     * 群组 Icon 属性名
     */
     public static final String GROUP_ICON_PROPERTY_KEY = "Icon";

    /**
     * 会话优先级属性名
     */
    public static final String CONVERSATION_PRIORITY_KEY = "Priority";

    /**
     *  合并转发
     */
    public static final String MESSAGE_TYPE_MERGE_FORWARD = "MergeForward";

    /**
     * 回复消息
     */
    public static final String MESSAGE_TYPE_REPLY_MESSAGE = "ReplyMessage";
    /**
     * 撤回消息
     */
    static final String MESSAGE_TYPE_DRAW_BACK = "IM_MSG_DRAWBACK";
    /**
     * 云数据撤回消息
     */
    public static final String MESSAGE_TYPE_DRAW_BACK_MESSAGE = "DrawBackMessage";
}
