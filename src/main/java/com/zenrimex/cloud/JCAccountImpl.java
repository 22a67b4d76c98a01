/*
 * Turns account and contact requests into engine parameter objects, hands them to
 * MtcAccountEngine, and returns the engine's cookie as the operation number, or -1 when the engine
 * rejects the call. Results arrive later through onNotify, which this object registers with
 * MtcEngine in its constructor. onNotify parses each accepted notification, picks a branch by its
 * type code, converts the raw data to JCAccountItem or JCAccountContact objects, and posts the
 * result to the client thread. The posted task then calls every callback in mCallbacks. mCallbacks
 * is shared by the request side, the posted tasks and destroyObj. destroyObj clears it and
 * unregisters the listener, so no later notification reaches a callback.
 */
package com.zenrimex.cloud;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements MtcNotifyListener so the engine can push asynchronous results and unsolicited contact
 * changes into onNotify.
 */
class JCAccountImpl extends JCAccount implements MtcEngine.MtcNotifyListener {

    /**
     * The null check runs before anything is registered, so a rejected constructor leaves no
     * listener attached to MtcEngine.
     */
    JCAccountImpl(JCAccountCallback callback) {
        if (callback == null) {
            throw new RuntimeException("JCAccountCallback cannot be null!");
        }

        // The first callback goes in before the listener is registered, so any notification
        // handled after registration finds at least this callback.
        mCallbacks.add(callback);

        // 注册通知消息监听器
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    /**
     * Reached from JCAccount.destroy through a task posted to the client thread. Delivery tasks
     * iterate mCallbacks when they run, so any already queued after this point call no callback.
     */
    @Override
    protected void destroyObj() {
        // 注销callback
        mCallbacks.clear();

        // 注销通知消息监听器
        MtcEngine.getInstance().removeMtcNotifyListener(this);
    }

    /**
     * Wraps the list in a QueryUserStatus param without copying it. A success return only means
     * the request was accepted; the statuses come later through onQueryUserStatusResult with the
     * same cookie.
     */
    @Override
    public int queryUserStatus(List<String> userIdList) {
        JCAccountParam.QueryUserStatus param = new JCAccountParam.QueryUserStatus();
        param.userIdList = userIdList;
        JCResult result = MtcAccountEngine.getInstance().queryUserStatus(param);
        if (result.succ) {
            JCLog.info(TAG, "Query user status, operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.error(TAG, "Query user status failed, operation number:%d", result.cookie);
        }
        // ACCOUNT_USER_STATUS_ERR is -1, and every request method here reuses it as the failure
        // value documented as "失败返回-1". Its status meaning plays no part in this return.
        return JCAccount.ACCOUNT_USER_STATUS_ERR;
    }

    /**
     * Same accept-or-minus-one pattern as queryUserStatus. The resultMap reaches the callback
     * keyed by userId.
     */
    @Override
    public int queryServerUid(List<String> userIdList) {
        JCAccountParam.QueryId param = new JCAccountParam.QueryId();
        param.idList = userIdList;
        JCResult result = MtcAccountEngine.getInstance().queryServerUid(param);
        if (result.succ) {
            JCLog.info(TAG, "queryServerUid, operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.info(TAG, "queryServerUid failed, operation number:%d", result.cookie);
        }
        return JCAccount.ACCOUNT_USER_STATUS_ERR;
    }

    /**
     * Mirror of queryServerUid: serverUids go in, and the callback map is keyed by serverUid with
     * userId values.
     */
    @Override
    public int queryUserId(List<String> serverUidList) {
        JCAccountParam.QueryId param = new JCAccountParam.QueryId();
        param.idList = serverUidList;
        JCResult result = MtcAccountEngine.getInstance().queryUserId(param);
        if (result.succ) {
            JCLog.info(TAG, "queryUserId, operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.info(TAG, "queryUserId failed, operation number:%d", result.cookie);
        }
        return JCAccount.ACCOUNT_USER_STATUS_ERR;
    }

    /**
     * lastQueryTime becomes the param's updateTime. A caller can pass the updateTime received in
     * onRefreshContacts back here on the next refresh.
     */
    @Override
    public int refreshContacts(long lastQueryTime) {
        JCAccountParam.FetchContacts param = new JCAccountParam.FetchContacts();
        param.updateTime = lastQueryTime;
        JCResult result = MtcAccountEngine.getInstance().refreshContacts(param);
        if (result.succ) {
            JCLog.info(TAG, "refreshContacts success，operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.error(TAG, "refreshContacts failed，operation number:%d", result.cookie);
        }
        return JCAccount.ACCOUNT_USER_STATUS_ERR;
    }

    @Override
    public int dealContact(@NonNull JCAccountContact contact) {
        // @NonNull is not enforced at run time, so a null contact is still caught here and
        // reported as -1 without touching the engine.
        if (contact == null) {
            JCLog.error(TAG, "dealContact failed, contact cannot be null");
            return JCAccount.ACCOUNT_USER_STATUS_ERR;
        }
        // Every change type gets the same four fields. Only the engine method chosen below
        // differs.
        JCAccountParam.ContactDeal param = new JCAccountParam.ContactDeal();
        param.serverUid = contact.getServerUid();
        param.type = contact.getType();
        param.displayName = contact.getDisplayName();
        param.tag = contact.getTag();
        JCResult result;
        // The contact's change type picks the engine call. For example, a contact built with
        // change type 2 (ACCOUNT_CONTACT_CHANGE_STATE_REMOVE) goes to removeContact.
        if (contact.getChangeType() == JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_ADD) {
            result = MtcAccountEngine.getInstance().addContact(param);
        } else if (contact.getChangeType() == JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_UPDATE) {
            result = MtcAccountEngine.getInstance().updateContact(param);
        } else if (contact.getChangeType() == JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_REMOVE) {
            result = MtcAccountEngine.getInstance().removeContact(param);
        } else {
            // An unknown change type makes a failed result with a fresh cookie. No engine request
            // is sent, so the method logs that cookie and returns -1, and no onDealContact
            // follows.
            result = new JCResult(false, MtcEngine.genCookie(), 0);
        }
        if (result.succ) {
            JCLog.info(TAG, "dealContact success，operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.error(TAG, "dealContact failed，operation number:%d", result.cookie);
        }
        return JCAccount.ACCOUNT_USER_STATUS_ERR;
    }

    /**
     * Sends the dnd flag for one serverUid. The outcome comes back as notification type 16 or 17
     * and reaches onSetContactDnd.
     */
    @Override
    public int setDnd(String serverUid, boolean dnd) {
        JCAccountParam.ContactDnd param = new JCAccountParam.ContactDnd();
        param.serverUid = serverUid;
        param.dnd = dnd;
        JCResult result = MtcAccountEngine.getInstance().setContactDnd(param);

        if (result.succ) {
            JCLog.info(TAG, "setDnd, operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.error(TAG, "setDnd failed, operation number:%d", result.cookie);
        }
        return JCAccount.ACCOUNT_USER_STATUS_ERR;
    }

    /**
     * mCallbacks is an ArrayList, so adding the same callback twice makes each result be delivered
     * to it twice.
     */
    @Override
    protected void addCallback(JCAccountCallback callback) {
        mCallbacks.add(callback);
    }

    /**
     * ArrayList.remove drops only the first matching entry. A callback added twice needs two
     * removals.
     */
    @Override
    protected void removeCallback(JCAccountCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Every engine notification passes through here. Names that canDealAccount rejects return at
     * once, so other modules' notifications are ignored.
     */
    @Override
    public void onNotify(String name, int cookie, String info) {
        // 判断是否需要处理通知
        if (!JCAccountNotify.canDealAccount(name)) {
            return;
        }

        // A null info is logged as an empty string so the format call always gets a string.
        JCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, info == null ? "" : info);

        // 提取关心的字段
        JCAccountNotify notify = new JCAccountNotify();
        // Account is an inner class of JCAccountNotify, so an outer instance is created just to
        // construct it from the name and info.
        JCAccountNotify.Account account = notify.new Account(name, info);

        // Type codes come in success and failure pairs. For example, 1 and 2 are for user status
        // and 7 and 8 for contact refresh. Every branch below passes false as the async flag, and
        // types outside the handled codes are dropped without a callback.
        if (account.type == 1) {
            // 查询用户状态成功
            List<JCAccountItem> accountItemList = new ArrayList<>();
            // Each raw status goes through translateFromMtcStatus. For example, raw 3 becomes
            // ACCOUNT_USER_STATUS_ONLINE, and any unlisted value becomes -1.
            for (JCAccountNotify.Account.QueryUserStatusItem queryUserStatusItem : account.queryUserStatus.resultList) {
                JCAccountItem jcAccountItem = new JCAccountItem();
                jcAccountItem.userId = queryUserStatusItem.userId;
                jcAccountItem.status = translateFromMtcStatus(queryUserStatusItem.status);
                accountItemList.add(jcAccountItem);
            }
            notifyQueryUserStatus(cookie, true, accountItemList, false);

        } else if (account.type == 2) {
            // 查询用户状态失败
            notifyQueryUserStatus(cookie, false, null, false);

        } else if (account.type == 3) {
            // 查询serverUid成功
            notifyQueryServerUid(cookie, true, account.queryIdResult.resultMap, false);

        } else if (account.type == 4) {
            // 查询serverUid失败
            notifyQueryServerUid(cookie, false, null, false);

        } else if (account.type == 5) {
            // 查询userId成功
            notifyQueryUserId(cookie, true, account.queryIdResult.resultMap, false);

        } else if (account.type == 6) {
            // 查询userId失败
            notifyQueryUserId(cookie, false, null, false);

        } else if (account.type == 7) {
            // 刷新好友成功
            List<JCAccountContact> contacts = new ArrayList<>();
            // Copies every field, including changeType and dnd, so the receiver can apply each
            // entry as an add, update or remove.
            for (JCAccountNotify.Account.RefreshContactItem item : account.refreshContactsResult.contacts) {
                JCAccountContact contact = new JCAccountContact();
                contact.serverUid = item.uid;
                contact.displayName = item.displayName;
                contact.type = item.type;
                contact.tag = item.tag;
                contact.dnd = item.dnd;
                contact.changeType = item.changeType;
                contacts.add(contact);
            }
            // fullUpdate reaches the callback as refreshResult. When true, the callback interface
            // says local contacts must be replaced rather than merged.
            notifyRefreshContacts(cookie, true, contacts, account.refreshContactsResult.updateTime, account.refreshContactsResult.fullUpdate, false);

        } else if (account.type == 8) {
            // 刷新好友失败
            notifyRefreshContacts(cookie, false, null, 0, false, false);

        } else if (account.type == 9 || account.type == 11 || account.type == 13) {
            // 处理好友成功
            notifyDealContact(cookie, true, 0, false);

        } else if (account.type == 10 || account.type == 12 || account.type == 14) {
            // 处理好友失败
            notifyDealContact(cookie, false, translateFromMtc(account.dealContactFail.reason), false);

        } else if (account.type == 15) {
            // 好友变化
            List<JCAccountContact> contactList = new ArrayList<>();
            // Same field copy as the refresh branch, but this change is not tied to a request, so
            // no cookie is passed on.
            for (JCAccountNotify.Account.RefreshContactItem item : account.contactChange.contacts) {
                JCAccountContact contact = new JCAccountContact();
                contact.serverUid = item.uid;
                contact.displayName = item.displayName;
                contact.type = item.type;
                contact.tag = item.tag;
                contact.changeType = item.changeType;
                contact.dnd = item.dnd;
                contactList.add(contact);
            }
            notifyContactsChange(contactList, false);

        } else if (account.type == 16) {
            // 设置免打扰成功
            notifySetDnd(cookie, true, 0, false);

        } else if (account.type == 17) {
            // 设置免打扰失败
            notifySetDnd(cookie, false, translateFromMtc(account.setDndFail.reason), false);
        }
    }

    /**
     * All notify helpers share one pattern. They capture final arguments, post a task to the
     * client thread, and loop over mCallbacks at run time, so changes to the list before the task
     * runs affect who is called.
     */
    private void notifySetDnd(final int operationId, final boolean result, final int reason, boolean async) {
        JCLog.info(TAG, "async:%b notifySetDnd", async);
        JCClientThreadImpl.getInstance()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        for (JCAccountCallback callback : mCallbacks) {
                            callback.onSetContactDnd(operationId, result, reason);
                        }
                    }
                }, async);
    }

    /**
     * Delivers unsolicited contact changes. The same list object is handed to every callback.
     */
    private void notifyContactsChange(final List<JCAccountContact> contactList, boolean async) {
        JCLog.info(TAG, "async:%b notifyContactsChange", async);
        JCClientThreadImpl.getInstance()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        for (JCAccountCallback callback : mCallbacks) {
                            callback.onContactsChange(contactList);
                        }
                    }
                }, async);
    }

    /**
     * Failure reasons have already been translated to JCAccount REASON values. On success the
     * reason passed is 0 (REASON_NONE).
     */
    private void notifyDealContact(final int operationId, final boolean result, final int reason, boolean async) {
        JCLog.info(TAG, "async:%b onDealContact", async);
        JCClientThreadImpl.getInstance()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.info(TAG, "onDealContact, operationId:%d queryResult:%b", operationId, result);
                        for (JCAccountCallback callback : mCallbacks) {
                            callback.onDealContact(operationId, result, reason);
                        }
                    }
                }, async);
    }

    /**
     * On failure, contacts is null and updateTime is 0, so callbacks must check queryResult before
     * using them.
     */
    private void notifyRefreshContacts(final int operationId, final boolean result, final List<JCAccountContact> contacts, final long updateTime,
                                       final boolean fullUpdate, boolean async) {
        JCLog.info(TAG, "async:%b notifyRefreshContacts", async);
        JCClientThreadImpl.getInstance()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.info(TAG, "notifyRefreshContacts, operationId:%d queryResult:%b", operationId, result);
                        for (JCAccountCallback callback : mCallbacks) {
                            callback.onRefreshContacts(operationId, result, contacts, updateTime, fullUpdate);
                        }
                    }
                }, async);
    }

    /**
     * On failure, accountItemList is null.
     */
    private void notifyQueryUserStatus(final int operationId, final boolean queryResult, final List<JCAccountItem> accountItemList, boolean async) {
        JCLog.info(TAG, "async:%b notifyQueryUserStatus", async);
        JCClientThreadImpl.getInstance()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.info(TAG, "notifyQueryUserStatus, operationId:%d queryResult:%b", operationId, queryResult);
                        for (JCAccountCallback callback : mCallbacks) {
                            callback.onQueryUserStatusResult(operationId, queryResult, accountItemList);
                        }
                    }
                }, async);
    }

    /**
     * Passes the parsed map straight through, or null on failure. This helper and the next log
     * nothing before posting.
     */
    private void notifyQueryServerUid(final int operationId, final boolean queryResult, final Map<String, String> resultMap, boolean async) {
        JCClientThreadImpl.getInstance()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        for (JCAccountCallback callback : mCallbacks) {
                            callback.onQueryServerUidResult(operationId, queryResult, resultMap);
                        }
                    }
                }, async);
    }

    /**
     * Same as notifyQueryServerUid, but the map is keyed by serverUid.
     */
    private void notifyQueryUserId(final int operationId, final boolean queryResult, final Map<String, String> resultMap, boolean async) {
        JCClientThreadImpl.getInstance()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        for (JCAccountCallback callback : mCallbacks) {
                            callback.onQueryUserIdResult(operationId, queryResult, resultMap);
                        }
                    }
                }, async);
    }

    // 将底层用户状态转换为 JCAccount 的用户状态
    private int translateFromMtcStatus(int status) {
        // Raw values 0 to 3 map one-to-one onto the public status constants. -1 and any other
        // value, for example 7, become ACCOUNT_USER_STATUS_ERR (-1).
        switch (status) {
            case 0:
                return JCAccount.ACCOUNT_USER_STATUS_NOT_FOUND;
            case 1:
                return JCAccount.ACCOUNT_USER_STATUS_OFFLINE;
            case 2:
                return JCAccount.ACCOUNT_USER_STATUS_PUSH;
            case 3:
                return JCAccount.ACCOUNT_USER_STATUS_ONLINE;
            case -1:
            default:
                return JCAccount.ACCOUNT_USER_STATUS_ERR;
        }
    }

    // 将底层错误码转换为 JCAccount 的 REASON 值
    private int translateFromMtc(int code) {
        // Engine codes 2001 to 2030 map to REASON values, but not in order. For example, 2008
        // gives REASON_ADD_ALREADY_EXISTS (12), 2024 gives REASON_DB_ERROR (29) and 2030 gives
        // REASON_TIME_OUT. Unlisted codes, such as 2006, 2025 and 2026, become REASON_OTHER (100).
        switch (code) {
            case 2001:
                return JCAccount.REASON_GET_AGENT;
            case 2002:
                return JCAccount.REASON_SERVER;
            case 2003:
                return JCAccount.REASON_UPDATE_TIME_INVALID;
            case 2004:
                return JCAccount.REASON_PERMISSION_DENIED;
            case 2005:
                return JCAccount.REASON_UID_NOT_FOUND;
            case 2007:
                return JCAccount.REASON_CHANGE_NOT_EXISTS;
            case 2008:
                return JCAccount.REASON_ADD_ALREADY_EXISTS;
            case 2009:
                return JCAccount.REASON_ADD_SELF;
            case 2010:
                return JCAccount.REASON_RELATION_TYPE_INVALID;
            case 2011:
                return JCAccount.REASON_SERVER_REMOVE_NOT_EXISTS;
            case 2012:
                return JCAccount.REASON_STATUS_TYPE_ERROR;
            case 2013:
                return JCAccount.REASON_WRITE_OWNER_ERROR;
            case 2014:
                return JCAccount.REASON_SET_WRITE_PROPERTY;
            case 2015:
                return JCAccount.REASON_APPLY_TYPE_GRANTED;
            case 2016:
                return JCAccount.REASON_LACK_OF_GROUP_NAME;
            case 2017:
                return JCAccount.REASON_UNKOWN_GROUP_TYPE;
            case 2018:
                return JCAccount.REASON_OWNER_NOT_INVOKER;
            case 2019:
                return JCAccount.REASON_NOT_IN_GROUP;
            case 2020:
                return JCAccount.REASON_BLACKLIST;
            case 2021:
                return JCAccount.REASON_CAPACITY_FULL;
            case 2022:
                return JCAccount.REASON_NOT_BELONG_TO_GROUP;
            case 2023:
                return JCAccount.REASON_WRITE_EXCEED_RIGHT;
            case 2024:
                return JCAccount.REASON_DB_ERROR;
            case 2027:
                return JCAccount.REASON_QUERY_UID;
            case 2028:
                return JCAccount.REASON_RELATION_NOT_FOUND;
            case 2029:
                return JCAccount.REASON_RELATION_NO_PROPERTY;
            case 2030:
                return JCAccount.REASON_TIME_OUT;
            default:
                return JCAccount.REASON_OTHER;
        }
    }

    /**
     * Read by tasks on the client thread and changed by addCallback, removeCallback and
     * destroyObj. The constructor always puts one non-null entry in first.
     */
    private List<JCAccountCallback> mCallbacks = new ArrayList<>();     // 回调接口集合
}
