/*
 * Runs group management requests against the Mtc IM engine and turns the engine's answers back
 * into SDK callbacks. Each request method checks its input, fills a JCImParam object, passes it to
 * MtcImEngine and returns the result cookie as the operation id, or -1 when input or submission
 * fails. The constructor registers the instance with MtcEngine, so results later arrive in
 * onNotify. There each group notification is converted into JCGroupItem or JCGroupMember values
 * and posted through JCClientThreadImpl to every registered JCGroupCallback. leave, dealMembers,
 * updateGroupComment and setDnd store their group id under the cookie, and their result handlers
 * take it back out by cookie.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object both issues requests and receives the engine notifications for them, and the shared
 * cookie ties each result to its request.
 */
class JCGroupImpl extends JCGroup implements MtcEngine.MtcNotifyListener {

    /**
     * Key looked up in a member's tag JSON by getUserIdFromTag to recover the user id in
     * fetch-group-info results.
     */
    private static final String USER_ID_KEY = "UserId";

    /**
     * Stays null when the client was not initialized at construction, and destroyObj sets it back
     * to null. createGroup and leave read the user id and server uid from it.
     */
    private JCClient mClient;

    /**
     * Iterated by the runnables that the notify helpers post. addCallback, removeCallback and
     * destroyObj change this same list.
     */
    private List<JCGroupCallback> mCallbacks = new ArrayList<>();
    // operation id -> group id, for results whose notification does not carry the group id
    private Map<Integer, String> mMapCookieAndGroupId = new ConcurrentHashMap<>();

    /**
     * Null arguments throw. An uninitialized client only logs and returns, so the object is
     * neither registered for notifications nor given the callback.
     */
    JCGroupImpl(JCClient client, JCGroupCallback callback) {
        if (client == null) {
            JCLog.error(TAG, "no JCClient.");
            throw new RuntimeException("JCClient cannot be null!");
        }
        if (callback == null) {
            JCLog.error(TAG, "no JCGroupCallback.");
            throw new RuntimeException("JCGroupCallback cannot be null!");
        }
        // Returning here leaves mClient null and mCallbacks empty, so this instance never receives
        // or forwards any result.
        if (client.getState() == JCClient.STATE_NOT_INIT) {
            JCLog.error(TAG, "JCClient not initialized.");
            return;
        }
        this.mClient = client;
        // The instance must be registered before any request is made, or results for that request
        // would not reach onNotify.
        MtcEngine.getInstance().addMtcNotifyListener(this);
        addCallback(callback);
    }

    @Override
    protected void destroyObj() {
        // Runnables that were already posted but have not run yet iterate this empty list, so they
        // fire nothing. Entries left in mMapCookieAndGroupId are not cleared here.
        mCallbacks.clear();
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mClient = null;
    }

    @Override
    public int fetchGroups(long updateTime) {
        if (updateTime < 0) {
            JCLog.error(TAG, "fetchGroups failed, updateTime cannot be less than 0");
            return -1;
        }
        // No groupId is set, which makes this a fetch of the group list rather than of a single
        // group. The answer arrives as notify type 3 or 4 and reaches onFetchGroups.
        JCImParam.GroupFetch params = new JCImParam.GroupFetch();
        params.updateTime = updateTime;
        JCResult result = MtcImEngine.getInstance().fetchGroup(params);
        if (result.succ) {
            JCLog.info(TAG, "Pull group list operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.error(TAG, "Pull group list failed");
            return -1;
        }
    }

    @Override
    public int fetchGroupInfo(@NonNull String groupId, long updateTime) {
        if (TextUtils.isEmpty(groupId)) {
            JCLog.error(TAG, "fetchGroupInfo failed, groupId cannot be empty");
            return -1;
        }
        JCImParam.GroupFetch params = new JCImParam.GroupFetch();
        params.groupId = groupId;
        params.updateTime = updateTime;
        JCResult result = MtcImEngine.getInstance().fetchGroup(params);
        if (result.succ) {
            JCLog.info(TAG, "Pull group details operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.error(TAG, "Pull group details failed");
            return -1;
        }
    }

    @Override
    public int createGroup(@NonNull List<JCGroupMember> members, @NonNull String groupName,
                           int type, @Nullable Map<String, Object> customProperties) {
        if (members == null || members.size() == 0) {
            JCLog.error(TAG, "Please pass in the group member");
            return -1;
        }
        if (groupName == null) {
            JCLog.error(TAG, "Please enter the group name");
            return -1;
        }
        JCImParam.GroupCreateMember selfUser = null;
        JCImParam.GroupCreate params = new JCImParam.GroupCreate();
        params.type = type;
        params.groupName = groupName;
        params.customProperties = customProperties;
        params.members = new HashSet<>();
        for (JCGroupMember groupMember : members) {
            // An entry is kept if at least one of its two ids is present. Only entries where both
            // are empty are filtered out.
            if (TextUtils.isEmpty(groupMember.userId) && TextUtils.isEmpty(groupMember.uid)) {
                JCLog.error(TAG, "Filter length is 0 user ID");
                continue;
            }
            // A match on either the client user id or the server uid counts as self. The caller's
            // memberType for that entry is discarded.
            if (TextUtils.equals(mClient.getUserId(), groupMember.userId)
                    || TextUtils.equals(mClient.getServerUid(), groupMember.uid)) {
                JCLog.error(TAG, "Filter yourself");
                selfUser = new JCImParam.GroupCreateMember();
                selfUser.userId = mClient.getUserId();
                selfUser.uid = mClient.getServerUid();
                // 257 is one of the two member types that translateFromMtcMemberType passes
                // through unchanged.
                selfUser.memberType = 257;
                selfUser.displayName = groupMember.displayName;
                continue;
            }
            JCImParam.GroupCreateMember param = new JCImParam.GroupCreateMember();
            param.userId = groupMember.userId;
            param.uid = groupMember.uid;
            param.displayName = groupMember.displayName;
            param.memberType = groupMember.memberType;
            params.members.add(param);
        }

        // Reached when the current user was not in the list. The display name falls back to the
        // user id when the client has no display name.
        if (selfUser == null) {
            selfUser = new JCImParam.GroupCreateMember();
            selfUser.userId = mClient.getUserId();
            selfUser.uid = mClient.getServerUid();
            selfUser.memberType = 257;
            selfUser.displayName = TextUtils.isEmpty(mClient.getDisplayName())
                    ? mClient.getUserId() : mClient.getDisplayName();
        }
        // Added after the loop, so the self entry is in the request whether or not the caller
        // listed it.
        params.members.add(selfUser);
        // The group id is not stored in the cookie map here, because the create notification (type
        // 1) carries its own groupId.
        JCResult result = MtcImEngine.getInstance().createGroup(params);
        if (result.succ) {
            JCLog.info(TAG, "Create group operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.error(TAG, "Create group failed");
        }
        return -1;
    }

    @Override
    public int updateGroup(@NonNull JCGroupItem groupItem) {
        if (groupItem == null) {
            JCLog.error(TAG, "updateGroup failed, groupItem cannot be null");
            return -1;
        }
        JCImParam.GroupUpdate params = new JCImParam.GroupUpdate();
        params.groupId = groupItem.groupId;
        params.groupName = groupItem.name;
        params.customProperties = groupItem.customProperties;
        JCResult result = MtcImEngine.getInstance().updateGroup(params);
        if (result.succ) {
            JCLog.info(TAG, "Update group operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.error(TAG, "Update group failed");
            return -1;
        }
    }

    @Override
    public int dissolve(@NonNull String groupId) {
        JCImParam.GroupDissolve params = new JCImParam.GroupDissolve();
        params.groupId = groupId;
        JCResult result = MtcImEngine.getInstance().dissolveGroup(params);
        if (result.succ) {
            JCLog.info(TAG, "Dissolve group operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.error(TAG, "Dissolving group failed");
            return -1;
        }
    }

    @Override
    public int leave(@NonNull String groupId) {
        JCImParam.GroupLeave params = new JCImParam.GroupLeave();
        params.groupId = groupId;
        params.userId = mClient.getUserId();
        params.uid = mClient.getServerUid();
        JCResult result = MtcImEngine.getInstance().leaveGroup(params);
        // Stored before succ is checked. addOperationIdGroupId skips negative cookies and empty
        // ids, and notifyLeave removes the entry when the result arrives.
        addOperationIdGroupId(result.cookie, groupId);
        if (result.succ) {
            JCLog.info(TAG, "Leave group operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.error(TAG, "Leaving the group failed");
            return -1;
        }
    }

    @Override
    public int dealMembers(@NonNull String groupId, @NonNull List<JCGroupMember> members) {
        JCImParam.GroupDealMembers params = new JCImParam.GroupDealMembers();
        params.groupId = groupId;
        params.dealMembers = new HashSet<>();
        for (JCGroupMember member : members) {
            if (TextUtils.isEmpty(member.userId) && TextUtils.isEmpty(member.uid)) {
                JCLog.error(TAG, "filter user ID whose length is 0");
                continue;
            }
            JCImParam.GroupDealMember param = new JCImParam.GroupDealMember();
            param.userId = member.userId;
            param.uid = member.uid;
            param.dealType = translateToDealMemberType(member.changeState);
            param.displayName = member.displayName;
            param.memberType = member.memberType;
            params.dealMembers.add(param);
        }
        JCResult result = MtcImEngine.getInstance().dealGroupMembers(params);
        // notifyDealMembers can only report the result if this entry exists, because the type 13
        // and 14 notifications are handled without a group id.
        addOperationIdGroupId(result.cookie, groupId);
        if (result.succ) {
            JCLog.info(TAG, "Group member processing operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.error(TAG, "Group member processing failed");
            return -1;
        }
    }


    @Override
    public int updateGroupComment(@NonNull String groupId, @NonNull String nickName, Map<String, Object> tagMap) {
        JCImParam.GroupComment param = new JCImParam.GroupComment();
        param.groupId = groupId;
        param.nickName = nickName;
        param.tag = JCUtils.mapToJson(tagMap);
        JCResult result = MtcImEngine.getInstance().updateGroupComment(param);
        addOperationIdGroupId(result.cookie, groupId);
        if (result.succ) {
            JCLog.info(TAG, "updateGroupComment, operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.error(TAG, "updateGroupComment fail");
            return -1;
        }
    }

    @Override
    public int setDnd(@NonNull String groupId, boolean dnd) {
        JCImParam.GroupDnd param = new JCImParam.GroupDnd();
        param.groupId = groupId;
        param.dnd = dnd;
        JCResult result = MtcImEngine.getInstance().setGroupDnd(param);
        // Mapping read back and removed by notifySetDnd when notify type 24 or 25 arrives.
        addOperationIdGroupId(result.cookie, groupId);
        if (result.succ) {
            JCLog.info(TAG, "setDnd, operation number:%d", result.cookie);
            return result.cookie;
        } else {
            JCLog.error(TAG, "setDnd fail");
            return -1;
        }
    }

    @Override
    void addCallback(@NonNull JCGroupCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    void removeCallback(@NonNull JCGroupCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void onNotify(String name, int cookie, String info) {
        if (!JCImNotify.canDealGroup(name)) {
            return;
        }
        JCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, info == null ? "" : info);

        JCImNotify.Group notify = null;
        // A non-null wrapper means the engine tracks this cookie as a multi-part operation. Its
        // notify is used only once finish is set, and the wrapper is then removed so the cookie is
        // not tracked again.
        MtcWrapOperation op = MtcImEngine.getInstance().dealWrapOperation(name, cookie, info);
        if (op != null) {
            if (op.finish) {
                notify = op.notify;
                MtcImEngine.getInstance().removeWrapOperation(cookie);
            }
        } else {
            notify = new JCImNotify().new Group(name, info);
        }
        // Null here when a wrapped operation is still unfinished, so no callback fires until its
        // final part arrives.
        if (notify == null) {
            return;
        }
        JCLog.info(TAG, "onNotify name:%s", notify.type);
        if (notify.type == 1) {
            // The created item gets an empty tag, dnd false and change type 1, which is the value
            // translateFromNotifyChangeType gives for 0.
            JCGroupItem groupItem = new JCGroupItem(notify.createOk.groupId, notify.createOk.name, "", false, 1);
            notifyCreateGroup(cookie, true, 0, groupItem, notify.createOk.updateTime, notify.createOk.baseTime, false);
        } else if (notify.type == 2) {
            // Engine reason codes are converted by translateFromMtc, for example 2003 becomes 8.
            notifyCreateGroup(cookie, false, translateFromMtc(notify.createFail.reason), null, 0, 0, false);
        } else if (notify.type == 3) {
            List<JCGroupItem> groups = new ArrayList<>();
            for (JCImNotify.Group.NotifyItem item : notify.fetchGroupOk.groupItems) {
                // Each item's change type is translated before being handed on, so an engine value
                // of 0 reaches callers as 1.
                groups.add(new JCGroupItem(item.groupId, item.nickName, item.tag, item.dnd, translateFromNotifyChangeType(item.changeType)));
            }
            notifyFetchGroups(cookie, true, 0, groups,
                    notify.fetchGroupOk.updateTime, notify.fetchGroupOk.baseTime, notify.fetchGroupOk.fullUpdate, false);
        } else if (notify.type == 4) {
            notifyFetchGroups(cookie, false, translateFromMtc(notify.fetchGroupFail.reason), null,
                    0, 0, false, false);
        } else if (notify.type == 6) {
            // Uses the four-argument JCGroupItem constructor, which carries the group type and
            // custom properties instead of tag and dnd.
            JCGroupItem groupItem = new JCGroupItem(notify.fetchGroupInfoOk.groupId,
                    notify.fetchGroupInfoOk.name, notify.fetchGroupInfoOk.groupType, notify.fetchGroupInfoOk.customProperties);
            List<JCGroupMember> members = new ArrayList<>();
            for (JCImNotify.Group.NotifyMember item : notify.fetchGroupInfoOk.members) {
                // The user id is parsed from the member's tag JSON and may be null when the tag is
                // empty or not valid JSON.
                JCGroupMember member = new JCGroupMember(notify.fetchGroupInfoOk.groupId, getUserIdFromTag(item.tag), item.uid, item.displayName,
                        translateFromMtcMemberType(item.memberType), translateFromNotifyChangeType(item.changeType));
                members.add(member);
            }
            notifyFetchGroupInfo(cookie, true, 0, groupItem, members,
                    notify.fetchGroupInfoOk.updateTime, notify.fetchGroupInfoOk.baseTime, notify.fetchGroupInfoOk.fullUpdate, false);
        } else if (notify.type == 7) {
            // Even on failure the callback receives an item holding the groupId, so the caller can
            // tell which group's fetch failed.
            notifyFetchGroupInfo(cookie, false, translateFromMtc(notify.fetchGroupInfoFail.reason),
                    new JCGroupItem(notify.fetchGroupInfoFail.groupId, "", "", false, 0),
                    null, 0, 0, false, false);
        } else if (notify.type == 9) {
            // Leave notifications carry no group id. notifyLeave gets it from the cookie map
            // stored by leave.
            notifyLeave(cookie, true, 0, notify.leaveOk.updateTime, notify.leaveOk.baseTime, false);
        } else if (notify.type == 10) {
            notifyLeave(cookie, false, translateFromMtc(notify.leaveFail.reason), 0, 0, false);
        } else if (notify.type == 11) {
            notifyDissolve(cookie, true, 0, notify.dissolveOk.groupId, false);
        } else if (notify.type == 12) {
            notifyDissolve(cookie, false, translateFromMtc(notify.dissolveFail.reason), notify.dissolveFail.groupId, false);
        } else if (notify.type == 5) {
            // Type 5 is a change to the group list that the server pushes without any request, so
            // it is forwarded without a cookie.
            List<JCGroupItem> groups = new ArrayList<>();
            for (JCImNotify.Group.NotifyItem item : notify.groupListChange.groupItems) {
                groups.add(new JCGroupItem(item.groupId, item.nickName, item.tag, item.dnd, translateFromNotifyChangeType(item.changeType)));
            }
            notifyGroupListChange(groups, notify.groupListChange.updateTime, notify.groupListChange.baseTime, false);
        } else if (notify.type == 8) {
            List<JCGroupMember> members = new ArrayList<>();
            for (JCImNotify.Group.NotifyMember item : notify.groupInfoChange.members) {
                // The user id is passed as null here, because the tag is not parsed for change
                // notifications, unlike type 6.
                members.add(new JCGroupMember(notify.groupInfoChange.groupId, null, item.uid, item.displayName, translateFromMtcMemberType(item.memberType), translateFromNotifyChangeType(item.changeType)));
            }
            notifyGroupInfoChange(notify.groupInfoChange.groupId, members, notify.groupInfoChange.updateTime, notify.groupInfoChange.baseTime, false);
        } else if (notify.type == 13) {
            // notifyDealMembers gets the group id from the map that dealMembers filled.
            notifyDealMembers(cookie, true, 0, false);
        } else if (notify.type == 14) {
            notifyDealMembers(cookie, false, translateFromMtc(notify.dealMembersFail.reason), false);
        } else if (notify.type == 15) {
            // Update results carry their groupId, so no cookie lookup is needed.
            notifyUpdateGroup(cookie, true, 0, notify.changeGroupPropOk.groupId, false);
        } else if (notify.type == 16) {
            notifyUpdateGroup(cookie, false, translateFromMtc(notify.changeGroupPropFail.reason), notify.changeGroupPropFail.groupId, false);
        } else if (notify.type == 22) {
            // Success and failure both depend on the group id stored by updateGroupComment.
            notifyUpdateGroupComment(cookie, true, 0, false);
        } else if (notify.type == 23) {
            notifyUpdateGroupComment(cookie, false, translateFromMtc(notify.groupCommentFail.reason), false);
        } else if (notify.type == 24) {
            notifySetDnd(cookie, true, 0, false);
        } else if (notify.type == 25) {
            notifySetDnd(cookie, false, translateFromMtc(notify.groupSetDndFail.reason), false);
        }

    }

    private void notifySetDnd(final int operationId, final boolean result, final int reason, boolean async) {
        // Removing the entry means each cookie is reported at most once. If nothing is stored, for
        // a negative cookie or a request not made through setDnd, no callback fires.
        final String groupId = getAndRemoveGroupIdByOperationId(operationId);
        if (!TextUtils.isEmpty(groupId)) {
            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JCLog.info(TAG, "notifySetDnd %d %b %d %s", operationId, result, reason, groupId);
                    // Every registered callback receives the same values. The async flag is passed
                    // through to JCClientThreadImpl.post unchanged.
                    for (JCGroupCallback callback : mCallbacks) {
                        callback.onSetGroupDnd(operationId, result, reason, groupId);
                    }
                }
            }, async);
        }
    }

    private void notifyUpdateGroupComment(final int operationId, final boolean result, final int reason, boolean async) {
        // Same cookie-map lookup as notifySetDnd. Without an entry from updateGroupComment, the
        // result is dropped.
        final String groupId = getAndRemoveGroupIdByOperationId(operationId);
        if (!TextUtils.isEmpty(groupId)) {
            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JCLog.info(TAG, "notifyUpdateGroupComment %d %b %d %s", operationId, result, reason, groupId);
                    for (JCGroupCallback callback : mCallbacks) {
                        callback.onUpdateGroupComment(operationId, result, reason, groupId);
                    }
                }
            }, async);
        }
    }

    private void notifyCreateGroup(final int operationId, final boolean result, final int reason, final JCGroupItem groupItem,
                                   final long updateTime, final long baseTime, boolean async) {
        JCLog.info(TAG, "async:%b notifyCreateGroup", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Create group Operation number: %d Result: %b Reason: %d", operationId, result, reason);
                for (JCGroupCallback callback : mCallbacks) {
                    callback.onCreateGroup(operationId, result, reason, groupItem, updateTime, baseTime);
                }
            }
        }, async);
    }

    private void notifyFetchGroups(final int operationId, final boolean result, final int reason, final List<JCGroupItem> groups,
                                   final long updateTime, final long baseTime, final boolean fullUpdated, boolean async) {
        JCLog.info(TAG, "async:%b notifyFetchGroups", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Pull group list Operation number: %d Result: %b Reason: %d", operationId, result, reason);
                for (JCGroupCallback callback : mCallbacks) {
                    callback.onFetchGroups(operationId, result, reason, groups, updateTime, baseTime, fullUpdated);
                }
            }
        }, async);
    }

    private void notifyFetchGroupInfo(final int operationId, final boolean result, final int reason, final JCGroupItem groupItem,
                                      final List<JCGroupMember> members, final long updateTime, final long baseTime, final boolean fullUpdated, boolean async) {
        JCLog.info(TAG, "async:%b notifyFetchGroupInfo", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Pull group details Operation number: %d Result: %b Reason: %d", operationId, result, reason);
                for (JCGroupCallback callback : mCallbacks) {
                    callback.onFetchGroupInfo(operationId, result, reason, groupItem, members, updateTime, baseTime, fullUpdated);
                }
            }
        }, async);
    }

    private void notifyLeave(final int operationId, final boolean result, final int reason,
                             final long updateTime, final long baseTime, boolean async) {
        // Only a leave made through this instance has an entry, so other leave results produce no
        // callback.
        final String groupId = getAndRemoveGroupIdByOperationId(operationId);
        if (!TextUtils.isEmpty(groupId)) {
            JCLog.info(TAG, "async:%b notifyLeave", async);
            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JCLog.info(TAG, "Leave Operation number: %d Result: %b Reason: %d Group id: %s",
                            operationId, result, reason, groupId);
                    for (JCGroupCallback callback : mCallbacks) {
                        callback.onLeave(operationId, result, reason, groupId, updateTime, baseTime);
                    }
                }
            }, async);
        }
    }

    /**
     * The groupId comes straight from the dissolve notification, so every result is posted.
     */
    private void notifyDissolve(final int operationId, final boolean result, final int reason, final String groupId, boolean async) {
        JCLog.info(TAG, "async:%b notifyDissolve", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Dissolution Operation number: %d Result: %b Reason: %d Group id: %s",
                        operationId, result, reason, groupId);
                for (JCGroupCallback callback : mCallbacks) {
                    callback.onDissolve(operationId, result, reason, groupId);
                }
            }
        }, async);
    }

    /**
     * No operation id is involved: these are unsolicited server changes passed to every callback.
     */
    private void notifyGroupListChange(final List<JCGroupItem> groups, final long updateTime, final long baseTime, boolean async) {
        JCLog.info(TAG, "async:%b notifyGroupListChange", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Group list has updates");
                for (JCGroupCallback callback : mCallbacks) {
                    callback.onGroupListChange(groups, updateTime, baseTime);
                }
            }
        }, async);
    }


    private void notifyGroupInfoChange(final String groupId, final List<JCGroupMember> members,
                                       final long updateTime, final long baseTime, boolean async) {
        JCLog.info(TAG, "async:%b notifyGroupInfoChange", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Group details updated");
                for (JCGroupCallback callback : mCallbacks) {
                    callback.onGroupInfoChange(groupId, members, updateTime, baseTime);
                }
            }
        }, async);
    }

    private void notifyDealMembers(final int operationId, final boolean result, final int reason, boolean async) {
        // The group id is taken back from the entry stored by dealMembers and removed so it is
        // used only once.
        final String groupId = getAndRemoveGroupIdByOperationId(operationId);
        if (!TextUtils.isEmpty(groupId)) {
            JCLog.info(TAG, "async:%b notifyDealMembers", async);
            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JCLog.info(TAG, "Group member processing Operation number: %d Result: %b Reason: %d", operationId, result, reason);
                    for (JCGroupCallback callback : mCallbacks) {
                        callback.onDealMembers(operationId, result, reason, groupId);
                    }
                }
            }, async);
        }
    }

    /**
     * The groupId is carried by notify types 15 and 16, so no cookie lookup is done.
     */
    private void notifyUpdateGroup(final int operationId, final boolean result, final int reason, final String groupId, boolean async) {
        JCLog.info(TAG, "async:%b notifyUpdateGroup", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Update group Operation number: %d Result: %b Reason: %d", operationId, result, reason);
                for (JCGroupCallback callback : mCallbacks) {
                    callback.onUpdateGroup(operationId, result, reason, groupId);
                }
            }
        }, async);
    }

    private String getUserIdFromTag(String tag) {
        // Returns null for an empty or unparsable tag. optString gives an empty string when the
        // UserId key is missing.
        if (!TextUtils.isEmpty(tag)) {
            try {
                JSONObject jsonObject = new JSONObject(tag);
                String userId = jsonObject.optString(USER_ID_KEY);
                return userId;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private int translateFromNotifyChangeType(int type) {
        // Maps the engine change type: 0 becomes 1, 2 stays 2, and anything else (for example 1)
        // becomes 3.
        int result;
        switch (type) {
            case 0:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            default:
                result = 3;
                break;
        }
        return result;
    }

    private int translateFromMtcMemberType(int memberType) {
        // Values 257 and 258 pass through unchanged, and every other value (for example 256)
        // becomes 259.
        int result = 259;
        switch (memberType) {
            case 257:
                return 257;
            case 258:
                return 258;
        }
        return result;
    }

    private int translateToDealMemberType(int dealType) {
        // Maps 1 to 0 and 2 to 2, the reverse of translateFromNotifyChangeType for those two
        // results. Any other value, for example 0 or 3, becomes 1.
        int result = 1;
        switch (dealType) {
            case 1:
                result = 0;
                break;
            case 2:
                result = 2;
                break;
        }
        return result;
    }

    // maps MTC group error codes 2001..2023 onto the SDK's 6..28, anything else is 100
    private int translateFromMtc(int code) {
        // For codes in range the result is the code minus 1995, for example 2010 becomes 15. Codes
        // such as 0 or 2024 stay at 100.
        int result = 100;
        switch (code) {
            case 2001:
                result = 6;
                break;
            case 2002:
                result = 7;
                break;
            case 2003:
                result = 8;
                break;
            case 2004:
                result = 9;
                break;
            case 2005:
                result = 10;
                break;
            case 2006:
                result = 11;
                break;
            case 2007:
                result = 12;
                break;
            case 2008:
                result = 13;
                break;
            case 2009:
                result = 14;
                break;
            case 2010:
                result = 15;
                break;
            case 2011:
                result = 16;
                break;
            case 2012:
                result = 17;
                break;
            case 2013:
                result = 18;
                break;
            case 2014:
                result = 19;
                break;
            case 2015:
                result = 20;
                break;
            case 2016:
                result = 21;
                break;
            case 2017:
                result = 22;
                break;
            case 2018:
                result = 23;
                break;
            case 2019:
                result = 24;
                break;
            case 2020:
                result = 25;
                break;
            case 2021:
                result = 26;
                break;
            case 2022:
                result = 27;
                break;
            case 2023:
                result = 28;
                break;
        }
        return result;
    }

    private void addOperationIdGroupId(int operationId, String groupId) {
        // The empty check also keeps null out of the ConcurrentHashMap, which rejects null values.
        // A repeated cookie overwrites the earlier group id.
        if (operationId < 0 || TextUtils.isEmpty(groupId)) {
            return;
        }
        mMapCookieAndGroupId.put(operationId, groupId);
    }

    private String getAndRemoveGroupIdByOperationId(int operationId) {
        String groupId = null;
        if (operationId < 0) {
            return null;
        }
        // ConcurrentHashMap.remove returns null for an absent cookie, so a second result for the
        // same cookie finds nothing and its callback is skipped.
        groupId = mMapCookieAndGroupId.remove(operationId);
        return groupId;
    }
}
