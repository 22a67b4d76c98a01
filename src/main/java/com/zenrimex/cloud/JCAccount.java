package com.zenrimex.cloud;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 用户信息和好友查询管理，单例模式，通过create创建和获取唯一实例，参见{@link #create(JCAccountCallback)}。
 * <p>
 * 通过它可以查询用户在线状态、处理好友、设置好友免打扰等。
 */
public abstract class JCAccount {
    final static String TAG = JCAccount.class.getSimpleName();

    /**
     * 用户状态异常
     */
    public static final int ACCOUNT_USER_STATUS_ERR = -1;

    /**
     * 用户不存在
     */
    public static final int ACCOUNT_USER_STATUS_NOT_FOUND = 0;

    /**
     * 用户离线状态
     */
    public static final int ACCOUNT_USER_STATUS_OFFLINE = 1;

    /**
     * 用户推送状态
     */
    public static final int ACCOUNT_USER_STATUS_PUSH = 2;

    /**
     * 用户在线状态
     */
    public static final int ACCOUNT_USER_STATUS_ONLINE = 3;

    /**
     * 更新联系人类型 - 增加联系人
     */
    public static final int ACCOUNT_CONTACT_CHANGE_STATE_ADD = 0;
    /**
     * 更新联系人类型 - 更新联系人
     */
    public static final int ACCOUNT_CONTACT_CHANGE_STATE_UPDATE = 1;
    /**
     * 更新联系人类型 - 移除联系人
     */
    public static final int ACCOUNT_CONTACT_CHANGE_STATE_REMOVE = 2;

    /**
     * 好友类型为空
     */
    public static final int ACCOUNT_CONTACT_TYPE_NONE = -1;

    /**
     * 好友类型为陌生人
     */
    public static final int ACCOUNT_CONTACT_TYPE_STRANGER = 15;

    /**
     * 好友类型为系统好友
     */
    public static final int ACCOUNT_CONTACT_TYPE_SYSTEM = 18;

    /**
     * 无异常
     */
    public static final int REASON_NONE = 0;

    /**
     * 未登录
     */
    public static final int REASON_NOT_LOGIN = 1;

    /**
     * 调用函数失败
     */
    public static final int REASON_CALL_FUNCTION_ERROR = 2;

    /**
     * 请求超时
     */
    public static final int REASON_TIME_OUT = 3;

    /**
     * 请求中网络错误
     */
    public static final int REASON_NETWORK = 4;

    /**
     * 参数无效
     */
    public static final int REASON_PARAM_INVALID = 5;

    /**
     * 获取代理失败
     */
    public static final int REASON_GET_AGENT = 6;

    /**
     * 服务器错误
     */
    public static final int REASON_SERVER = 7;

    /**
     * 更新时间无效
     */
    public static final int REASON_UPDATE_TIME_INVALID = 8;

    /**
     * 权限不足
     */
    public static final int REASON_PERMISSION_DENIED = 9;

    /**
     * uid不存在
     */
    public static final int REASON_UID_NOT_FOUND = 10;

    /**
     * 要更新的联系人不存在
     */
    public static final int REASON_CHANGE_NOT_EXISTS = 11;

    /**
     * 请求增加联系人，但好友关系已经存在
     */
    public static final int REASON_ADD_ALREADY_EXISTS = 12;

    /**
     * 请求增加自己
     */
    public static final int REASON_ADD_SELF = 13;

    /**
     * 请求增加为好友时好友类型无效
     */
    public static final int REASON_RELATION_TYPE_INVALID = 14;

    /**
     * 请求删除的好友不存在或已被删除
     */
    public static final int REASON_SERVER_REMOVE_NOT_EXISTS = 15;

    /**
     * 好友状态类型错误
     */
    public static final int REASON_STATUS_TYPE_ERROR = 16;

    /**
     * 要更新的好友写权限属于对方
     */
    public static final int REASON_WRITE_OWNER_ERROR = 17;

    /**
     * 好友属性设置无效
     */
    public static final int REASON_SET_WRITE_PROPERTY = 18;

    /**
     * 好友申请类型不对
     */
    public static final int REASON_APPLY_TYPE_GRANTED = 19;

    /**
     * 群组缺少群组名称
     */
    public static final int REASON_LACK_OF_GROUP_NAME = 20;

    /**
     * 未知的群组类型
     */
    public static final int REASON_UNKOWN_GROUP_TYPE = 21;

    /**
     * 操作群组自己不是群主
     */
    public static final int REASON_OWNER_NOT_INVOKER = 22;

    /**
     * 自己不在此群组内
     */
    public static final int REASON_NOT_IN_GROUP = 23;

    /**
     * 自己在群组黑名单内
     */
    public static final int REASON_BLACKLIST = 24;

    /**
     * 群组人数已满，不能再进入
     */
    public static final int REASON_CAPACITY_FULL = 25;

    /**
     * 群组成员id不属于该群组
     */
    public static final int REASON_NOT_BELONG_TO_GROUP = 26;

    /**
     * 写权限超出范围
     */
    public static final int REASON_WRITE_EXCEED_RIGHT = 27;

    /**
     * 查询uid失败
     */
    public static final int REASON_QUERY_UID = 28;

    /**
     * DB失败
     */
    public static final int REASON_DB_ERROR = 29;

    /**
     * 该用户不是好友
     */
    public static final int REASON_RELATION_NOT_FOUND = 30;

    /**
     * 没有设置此属性
     */
    public static final int REASON_RELATION_NO_PROPERTY = 31;

    /**
     * 未知错误
     */
    public static final int REASON_OTHER = 100;

    /**
     * ACCOUNT_USER_STATUS_ERR (-1) is not in this set, yet translateFromMtcStatus returns it for
     * unknown codes. Callers of JCAccountItem.status should expect -1 as well as these four
     * values.
     */
    @IntDef({ACCOUNT_USER_STATUS_NOT_FOUND, ACCOUNT_USER_STATUS_OFFLINE, ACCOUNT_USER_STATUS_PUSH, ACCOUNT_USER_STATUS_ONLINE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserStatus {
    }

    @IntDef({ACCOUNT_CONTACT_CHANGE_STATE_ADD, ACCOUNT_CONTACT_CHANGE_STATE_UPDATE, ACCOUNT_CONTACT_CHANGE_STATE_REMOVE,})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContactChangeState {
    }

    /**
     * NONE is -1, and STRANGER and SYSTEM are 15 and 18. The values are not contiguous, so do not
     * treat them as array indexes or range bounds.
     */
    @IntDef({ACCOUNT_CONTACT_TYPE_NONE, ACCOUNT_CONTACT_TYPE_STRANGER, ACCOUNT_CONTACT_TYPE_SYSTEM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContactType {
    }

    /**
     * REASON_OTHER is 100, not 32. The other codes run 0 to 31, so treat any unmapped value as
     * "other" rather than as out of range.
     */
    @IntDef({REASON_NONE, REASON_NOT_LOGIN, REASON_CALL_FUNCTION_ERROR, REASON_TIME_OUT, REASON_NETWORK,
            REASON_PARAM_INVALID, REASON_GET_AGENT, REASON_SERVER, REASON_UPDATE_TIME_INVALID, REASON_PERMISSION_DENIED,
            REASON_UID_NOT_FOUND, REASON_CHANGE_NOT_EXISTS, REASON_ADD_ALREADY_EXISTS, REASON_ADD_SELF, REASON_RELATION_TYPE_INVALID,
            REASON_SERVER_REMOVE_NOT_EXISTS, REASON_STATUS_TYPE_ERROR, REASON_WRITE_OWNER_ERROR, REASON_SET_WRITE_PROPERTY,
            REASON_APPLY_TYPE_GRANTED, REASON_LACK_OF_GROUP_NAME, REASON_UNKOWN_GROUP_TYPE, REASON_OWNER_NOT_INVOKER, REASON_NOT_IN_GROUP,
            REASON_BLACKLIST, REASON_CAPACITY_FULL, REASON_NOT_BELONG_TO_GROUP, REASON_WRITE_EXCEED_RIGHT, REASON_QUERY_UID,
            REASON_DB_ERROR, REASON_RELATION_NOT_FOUND, REASON_RELATION_NO_PROPERTY, REASON_OTHER,})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Reason {}

    /**
     * 创建JCAccount对象
     *
     * @param callback JCAccountCallback
     * @return 唯一实例
     */
    public static JCAccount create(JCAccountCallback callback) {
        // Repeat calls return the first instance and ignore the new callback. The callback passed
        // to a later create() is never registered, so use addCallback on the existing instance for
        // that.
        if (sAccount != null) {
            return sAccount;
        }
        // The check and the assignment are not synchronized. create() racing on two threads, or
        // racing a pending destroy(), can build two JCAccountImpl objects, and both register as
        // notify listeners.
        sAccount = new JCAccountImpl(callback);
        return sAccount;
    }

    public static void destroy() {
        // Teardown is posted to the client thread, but sAccount is cleared here first, so a
        // create() made right after destroy() builds a new instance rather than returning the
        // one being torn down.
        final JCAccount account = sAccount;
        sAccount = null;
        JCClientThreadImpl.getInstance()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // Several destroy() calls may be queued. Only the one that took the
                        // instance tears it down.
                        if (account != null) {
                            account.destroyObj();
                        }
                    }
                });
    }

    /**
     * 查询用户状态
     * <p>
     * 通过此接口可以查询用户的在线状态。
     * <p>
     * 回调：
     * {@link JCAccountCallback#onQueryUserStatusResult(int, boolean, List)}
     *
     * @param userIdList userId列表
     * @return 操作序号，失败返回-1
     */
    public abstract int queryUserStatus(List<String> userIdList);

    /**
     * 通过userId批量查询serverUid
     * <p>
     * 回调：
     * {@link JCAccountCallback#onQueryServerUidResult(int, boolean, Map)}
     *
     * @param userIdList userId列表
     * @return 操作序号，失败返回-1
     */
    public abstract int queryServerUid(List<String> userIdList);

    /**
     * 通过serverUid批量查询userId
     * <p>
     * 回调：
     * {@link JCAccountCallback#onQueryUserIdResult(int, boolean, Map)}
     *
     * @param serverUidList serverUid 列表
     * @return 操作序号，失败返回-1
     */
    public abstract int queryUserId(List<String> serverUidList);

    /**
     * 刷新好友信息
     * <p>
     * 回调：
     * {@link JCAccountCallback#onRefreshContacts(int, boolean, List, long, boolean)}
     *
     * @param lastQueryTime 上次查询时间
     * @return 操作序号，失败返回-1
     */
    public abstract int refreshContacts(long lastQueryTime);

    /**
     * 加好友，删好友，更新好友用此接口
     * <p>
     * 根据联系人的变更类型进行增加、更新或删除。
     * <p>
     * 回调：
     * {@link JCAccountCallback#onDealContact(int, boolean, int)}
     *
     * @param contact JCAccountContact
     * @return 操作序号，失败返回-1
     */
    public abstract int dealContact(@NonNull JCAccountContact contact);

    /**
     * 设置好友免打扰
     * <p>
     * 回调：
     * {@link JCAccountCallback#onSetContactDnd(int, boolean, int)}
     *
     * @param serverUid 好友账号
     * @param dnd       是否免打扰
     * @return 操作序号，失败返回-1
     * @see #dealContact(JCAccountContact)
     */
    public abstract int setDnd(String serverUid, boolean dnd);

    /**
     * addCallback, removeCallback and destroyObj are protected, so only code in this package or a
     * subclass can call them.
     */
    protected abstract void addCallback(JCAccountCallback callback);

    protected abstract void removeCallback(JCAccountCallback callback);

    protected abstract void destroyObj();

    /**
     * Read and written both on caller threads (create) and on the client thread (destroy). The
     * field is not volatile, so a write on one thread is not guaranteed visible on the other.
     */
    private static JCAccount sAccount;    // JCAccount唯一实例对象
}
