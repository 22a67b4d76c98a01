/*
 * Defines the public group API as an abstract class with a lazily created singleton that
 * JCGroupImpl backs. create returns any existing instance and ignores the new client and callback.
 * destroy clears the reference at once and posts the old instance's teardown to the client thread,
 * so a create() that follows builds a separate instance while the old teardown may still be
 * queued. The operations return an int, and their outcomes arrive through JCGroupCallback methods
 * that carry a requestId, a success flag and a Reason code.
 */
package com.zenrimex.cloud;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

public abstract class JCGroup {
    static final String TAG = JCGroup.class.getSimpleName();

    /**
     * Failure codes passed to JCGroupCallback; REASON_NONE accompanies success, and REASON_OTHER
     * sits apart from the contiguous 0 to 28 range.
     */
    public static final int REASON_NONE = 0;
    public static final int REASON_NOT_LOGIN = 1;
    public static final int REASON_CALL_FUNCTION_ERROR = 2;
    public static final int REASON_TIME_OUT = 3;
    public static final int REASON_NETWORK = 4;
    public static final int REASON_PARAM_INVALID = 5;
    public static final int REASON_GET_AGENT = 6;
    public static final int REASON_SERVER = 7;
    public static final int REASON_UPDATE_TIME_INVALID = 8;
    public static final int REASON_PERMISSION_DENIED = 9;
    public static final int REASON_UID_NOT_FOUND = 10;
    public static final int REASON_CHANGE_NOT_EXISTS = 11;
    public static final int REASON_ADD_ALREADY_EXISTS = 12;
    public static final int REASON_ADD_SELF = 13;
    public static final int REASON_RELATION_TYPE_INVALID = 14;
    public static final int REASON_SERVER_REMOVE_NOT_EXIST = 15;
    public static final int REASON_STATUS_TYPE_ERROR = 16;
    public static final int REASON_WRITE_OWNER_ERROR = 17;
    public static final int REASON_SET_WRITE_PROPERTY = 18;
    public static final int REASON_APPLY_TYPE_GRANTED = 19;
    public static final int REASON_LACK_OF_GROUP_NAME = 20;
    public static final int REASON_UNKOWN_GROUP_TYPE = 21;
    public static final int REASON_OWNER_NOT_INVOKER = 22;
    public static final int REASON_NOT_IN_GROUP = 23;
    public static final int REASON_BLACKLIST = 24;
    public static final int REASON_CAPACITY_FULL = 25;
    public static final int REASON_NOT_BELONG_TO_GROUP = 26;
    public static final int REASON_WRITE_EXCEED_RIGHT = 27;
    public static final int REASON_QUERY_UID = 28;
    public static final int REASON_OTHER = 100;
    @IntDef({REASON_NONE, REASON_NOT_LOGIN, REASON_CALL_FUNCTION_ERROR,
            REASON_TIME_OUT, REASON_NETWORK, REASON_PARAM_INVALID, REASON_GET_AGENT,
            REASON_SERVER, REASON_UPDATE_TIME_INVALID, REASON_PERMISSION_DENIED,
            REASON_UID_NOT_FOUND, REASON_CHANGE_NOT_EXISTS, REASON_ADD_ALREADY_EXISTS,
            REASON_ADD_SELF, REASON_RELATION_TYPE_INVALID, REASON_SERVER_REMOVE_NOT_EXIST,
            REASON_STATUS_TYPE_ERROR, REASON_WRITE_OWNER_ERROR, REASON_SET_WRITE_PROPERTY,
            REASON_APPLY_TYPE_GRANTED, REASON_LACK_OF_GROUP_NAME, REASON_UNKOWN_GROUP_TYPE,
            REASON_OWNER_NOT_INVOKER, REASON_NOT_IN_GROUP, REASON_BLACKLIST, REASON_CAPACITY_FULL,
            REASON_NOT_BELONG_TO_GROUP, REASON_WRITE_EXCEED_RIGHT, REASON_QUERY_UID,
            REASON_OTHER
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Reason {
    }

    /**
     * Values stored in JCGroupMember.changeState to say how a member entry changed.
     */
    public static final int GROUP_CHANGE_STATE_NONE = 0;
    public static final int GROUP_CHANGE_STATE_ADD = 1;
    public static final int GROUP_CHANGE_STATE_UPDATE = 2;
    public static final int GROUP_CHANGE_STATE_REMOVE = 3;
    public static final int GROUP_CHANGE_STATE_PROPERTIES = 4;
    @IntDef({GROUP_CHANGE_STATE_NONE, GROUP_CHANGE_STATE_ADD, GROUP_CHANGE_STATE_UPDATE, GROUP_CHANGE_STATE_REMOVE,
            GROUP_CHANGE_STATE_PROPERTIES})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChangeState {
    }

    /** 讨论组 */
    public static final int GROUP_TYPE_DISCUSSION = 0;
    /** 普通群 */
    public static final int GROUP_TYPE_NORMAL = 1;
    @IntDef({GROUP_TYPE_DISCUSSION, GROUP_TYPE_NORMAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GroupType {
    }

    /**
     * Values for JCGroupMember.memberType; they do not overlap the group-type values 0 and 1.
     */
    public static final int GROUP_MEMBER_TYPE_OWNER = 0x0101;// 群主
    public static final int GROUP_MEMBER_TYPE_MANAGER = 0x0102;// 管理员
    public static final int GROUP_MEMBER_TYPE_MEMBER = 0x0103;// 成员
    @IntDef({GROUP_MEMBER_TYPE_OWNER, GROUP_MEMBER_TYPE_MANAGER, GROUP_MEMBER_TYPE_MEMBER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MemberType {
    }

    /**
     * Single shared instance; create() and destroy() are not synchronized, unlike their JCClient
     * counterparts.
     */
    private static JCGroup sGroup;

    /**
     * 构造方法
     */
    public static JCGroup create(@NonNull JCClient client, @NonNull JCGroupCallback callback) {
        // The callback passed in a second call is not registered; addCallback is the route for
        // extra listeners.
        if (sGroup != null) {
            return sGroup;
        }

        sGroup = new JCGroupImpl(client, callback);
        return sGroup;
    }

    public static void destroy() {
        // Teardown runs on the client thread; sGroup is cleared at once so a later create() builds a new instance.
        final JCGroup group = sGroup;
        sGroup = null;
        // The task is posted even when there was no instance; the null check inside makes it a
        // no-op in that case.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (group != null) {
                    group.destroyObj();
                }
            }
        });
    }

    /**
     * Called only from the task that destroy() posts, so it runs on the client thread.
     */
    protected abstract void destroyObj();

    /**
     * 获取指定版本后的群列表
     * @param version 本地最大版本，无则使用0
     */
    public abstract int fetchGroups(long version);

    /**
     * 获取指定群的详细信息
     * @param version 本地最大版本，无则使用0
     */
    public abstract int fetchGroupInfo(@NonNull String groupId, long version);

    /**
     * 创建群
     * @param groupType 群类型
     */
    public abstract int createGroup(@NonNull List<JCGroupMember> members, @NonNull String name,
            @GroupType int groupType, @Nullable Map<String, Object> properties);

    /**
     * 更新群信息
     */
    public abstract int updateGroup(@NonNull JCGroupItem groupItem);

    /**
     * 解散群
     */
    public abstract int dissolve(@NonNull String groupId);

    /**
     * 离开群
     */
    public abstract int leave(@NonNull String groupId);

    /**
     * 删除或者添加群成员
     */
    public abstract int dealMembers(@NonNull String groupId, @NonNull List<JCGroupMember> members);

    /**
     * 更新自身的群备注
     */
    public abstract int updateGroupComment(@NonNull String groupId, @NonNull String comment, @Nullable Map<String, Object> properties);

    /**
     * 设置群消息不打扰
     * @param dnd true表示设置，false表示取消
     */
    public abstract int setDnd(@NonNull String groupId, boolean dnd);

    /**
     * Package-private, so only classes in this package can attach listeners beyond the one given
     * to create().
     */
    abstract void addCallback(@NonNull JCGroupCallback callback);

    abstract void removeCallback(@NonNull JCGroupCallback callback);

}
