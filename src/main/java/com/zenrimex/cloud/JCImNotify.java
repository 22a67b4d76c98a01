/*
 * Turns engine notifications, each a name plus a JSON string, into typed result objects that
 * callers can switch on. Group, Message and Storage each parse their own family of notifications.
 * Each constructor parses the JSON once, then compares the name against its known notifications in
 * turn; the first match sets an integer type code and fills at most one payload field. Callers
 * route a name with the static prefix checks at the bottom, construct the matching class and then
 * read type to choose which payload to use. Missing keys fall back to the org.json defaults: an
 * empty string for text, zero for numbers and false for booleans.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcFs2Constants;
import com.cyvabex.cloud.lemon.MtcFsConstants;
import com.cyvabex.cloud.lemon.MtcGroupConstants;
import com.cyvabex.cloud.lemon.MtcImConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * imsdk消息通知解析类
 */
class JCImNotify {

    // group , notify type
    static final int GROUP_TYPE_NONE = 0;
    /**
     * Values stored in Group.type. The constructor picks one from the notification name and, for
     * some names, from the payload's RidType. The none code stays when no name matches or the JSON
     * cannot be parsed.
     */
    static final int GROUP_TYPE_CREATE_OK = 1;
    static final int GROUP_TYPE_CREATE_FAIL = 2;
    static final int GROUP_TYPE_FETCH_GROUP_OK = 3;
    static final int GROUP_TYPE_FETCH_GROUP_FAIL = 4;
    static final int GROUP_TYPE_GROUP_LIST_CHANGE = 5;
    static final int GROUP_TYPE_FETCH_GROUP_INFO_OK = 6;
    static final int GROUP_TYPE_FETCH_GROUP_INFO_FAIL = 7;
    static final int GROUP_TYPE_GROUP_INFO_CHANGE = 8;
    static final int GROUP_TYPE_LEAVE_OK = 9;
    static final int GROUP_TYPE_LEAVE_FAIL = 10;
    static final int GROUP_TYPE_DISSOLVE_OK = 11;
    static final int GROUP_TYPE_DISSOLVE_FAIL = 12;
    static final int GROUP_TYPE_DEAL_MEMBERS_OK = 13;
    static final int GROUP_TYPE_DEAL_MEMBERS_FAIL = 14;
    static final int GROUP_TYPE_CHANGE_GROUP_PROP_OK = 15;
    static final int GROUP_TYPE_CHANGE_GROUP_PROP_FAIL = 16;
    static final int GROUP_TYPE_INVITE_OK = 17;
    static final int GROUP_TYPE_INVITE_FAIL = 18;
    static final int GROUP_TYPE_RECV_APPLY = 19;
    static final int GROUP_TYPE_REFUSE_OK = 20;
    static final int GROUP_TYPE_REFUSE_FAIL = 21;
    static final int GROUP_TYPE_COMMENT_OK = 22;
    static final int GROUP_TYPE_COMMENT_FAIL = 23;
    static final int GROUP_TYPE_SET_DND_OK = 24;
    static final int GROUP_TYPE_SET_DND_FAIL = 25;

    // mtc im,  message type
    public static final int MESSAGE_NONE = 0;
    /**
     * Values stored in Message.type. An unmatched name leaves the none code, and so does text that
     * fails to parse, because the exception is thrown before any branch runs.
     */
    public static final int MESSAGE_SEND_OK = 1;
    public static final int MESSAGE_SEND_FAIL = 2;
    public static final int MESSAGE_RECV_MESSAGE = 3;
    public static final int MESSAGE_REFRESH_OK = 4;
    public static final int MESSAGE_REFRESH_FAIL = 5;
    public static final int MESSAGE_FETCH_OK = 6;
    public static final int MESSAGE_FETCH_FAIL = 7;
    public static final int MESSAGE_MARK_READ_OK = 8;
    public static final int MESSAGE_MARK_READ_FAIL = 9;
    public static final int MESSAGE_MARK_RECV_OK = 10;
    public static final int MESSAGE_MARK_RECV_FAIL = 11;
    public static final int MESSAGE_RECEIVE_MARK_RECV = 12;
    public static final int MESSAGE_RECEIVE_MARK_READ = 13;
    public static final int MESSAGE_RECV_SYSTEM_MESSAGE = 14;
    public static final int MESSAGE_RECV_MESSAGE_LIST = 15;
    public static final int MESSAGE_DRAW_BACK_OK = 16;
    public static final int MESSAGE_DRAW_BACK_FAIL = 17;
    public static final int MESSAGE_RECV_DRAW_BACK_MESSAGE = 18;

    /**
     * Values written into NotifyItem.changeType and NotifyMember.changeType. Full-update lists
     * mark every entry as added, while partial lists map their added, updated and removed arrays
     * to these three values.
     */
    static final int GROUP_CHANGE_TYPE_ADD = 0;
    static final int GROUP_CHANGE_TYPE_REMOVE = 1;
    static final int GROUP_CHANGE_TYPE_UPDATE = 2;

    // fs2 type
    static final int STORAGE_NONE = 0;
    /**
     * Values stored in Storage.type. Uploads and downloads share the progress code, so that code
     * alone does not tell which direction a transfer runs.
     */
    public static final int STORAGE_PROGRESS = 1;
    public static final int STORAGE_SEND_OK = 2;
    public static final int STORAGE_SEND_FAIL = 3;
    public static final int STORAGE_RECV_OK = 4;
    public static final int STORAGE_RECV_FAIL = 5;

    /**
     * Name prefixes used by the canDeal checks at the end of the class to route a notification to
     * Group, Message or Storage.
     */
    private static final String TAG_GROUP = "MtcGroup";
    private static final String TAG_IM = "MtcIm";
    private static final String TAG_FS2 = "MtcFs2";

    /**
     * This is a non-static inner class, so creating one needs an enclosing JCImNotify, as in
     * notify.new Group(name, json). After construction, type tells which of the payload fields
     * below was filled; the payload fields for every other type stay null.
     */
    class Group implements MtcGroupConstants {
        // 群组操作类型
        int type = GROUP_TYPE_NONE;

        //创建群组通知
        class CreateOk {
            long updateTime; // 更新时刻
            long baseTime;   // 此响应对应的请求时刻
            String groupId;        // 组ID
            String name;           // 组名
        }

        //创建群组失败通知
        class CreateFail {
            int reason;             // 原因值
            String detail;             // 错误描述
        }

        //群组列表信息通知
        class FetchGroupOk {
            boolean fullUpdate; // 是否全量更新，当此值为 PtBool:YES 时，忽略 groupItems 的 ChangeType 字段。当此值为 PtBool:NO 时，需要处理 groupItems 的 ChangeType 字段
            long updateTime;
            long baseTime;
            /**
             * Filled as a HashSet. NotifyItem keeps Object's identity equality, so every parsed
             * entry is kept even when a group ID repeats, but iteration order does not follow the
             * order of the JSON lists.
             */
            Collection<NotifyItem> groupItems;
        }

        //群组列表信息失败通知
        class FetchGroupFail {
            int reason;
            String details;
            String groupId;
        }

        //群组信息通知
        class FetchGroupInfoOk {
            boolean fullUpdate;
            long updateTime;
            long baseTime;
            String groupId;
            String name;
            int groupType;
            int updateMethod;
            int permission;
            int propertyControl;
            /**
             * Holds every key left in Properties after the named fields and the internal sync key
             * have been removed, with each value as opt returned it.
             */
            Map<String, Object> customProperties;
            /**
             * HashSet with identity equality, as for groupItems: duplicates by uid are all kept,
             * and iteration order is not the JSON order.
             */
            Collection<NotifyMember> members;
        }

        //群组信息失败通知
        class FetchGroupInfoFail {
            int reason;
            String details;
            String groupId;
        }

        //离开群组成功通知
        class LeaveOk {
            long updateTime;
            long baseTime;
        }

        //离开群组失败通知
        class LeaveFail {
            int reason;
            String details;
            String groupId;
        }

        //解散群组成功通知
        class DissolveOk {
            String groupId;
        }

        //解散群组失败通知
        class DissolveFail {
            int reason;
            String details;
            String groupId;
        }

        //群组成员处理成功通知
        class DealMembersOk {
        }

        //群组成员处理失败通知
        class DealMembersFail {
            int reason;
            String details;
        }

        //群组组群列表信息通知
        class GroupListChange {
            long updateTime;
            long baseTime;
            /**
             * ArrayList built in a fixed order: all added entries, then the updated ones, then the
             * removed ones, each group in JSON order.
             */
            List<NotifyItem> groupItems;
        }

        // 群组信息通知
        class GroupInfoChange {
            long updateTime;
            long baseTime;
            String groupId;
            /**
             * Same added, updated, removed ordering as groupItems in GroupListChange.
             */
            List<NotifyMember> members;
        }

        // 修改群组属性成功通知
        class ChangeGroupPropOk {
            String groupId;
        }

        // 修改群组属性失败通知
        class ChangeGroupPropFail {
            int reason;
            String details;
            String groupId;
        }

        // 刷新群列表通知
        class NotifyItem {
            /**
             * For removed entries only groupId and changeType are set; nickName and tag stay null
             * and dnd stays false.
             */
            String groupId;
            String nickName;
            String tag;
            int changeType;
            /**
             * True when ImPush is present and holds anything other than "T". A missing ImPush is
             * read as "T", so dnd is false in that case. Example: ImPush "F" gives true.
             */
            boolean dnd;
        }

        //群组成员信息通知
        class NotifyMember {
            /**
             * For removed members only uid and changeType are set; memberType stays 0, and tag and
             * displayName stay null.
             */
            int changeType;
            String tag;
            int memberType;
            String uid;
            String displayName;
        }

        // 拒绝加群申请失败通知
        class GroupRefuseFail extends JCImNotify.Group.DealMembersFail {
        }

        // 设置备注失败通知
        class GroupCommentFail extends JCImNotify.Group.DealMembersFail {
        }

        // 收到申请通知
        class GroupRecvApply {
            int applyId;
            String groupId;
            String receiverUid;
            int memberType;
            String groupName;
            String senderUid;
            String senderName;
            String info;
        }

        // 设置群消息免打扰失败通知
        class GroupSetDndFail extends JCImNotify.Group.DealMembersFail {
        }

        CreateOk createOk;
        CreateFail createFail;
        FetchGroupOk fetchGroupOk;
        FetchGroupFail fetchGroupFail;
        GroupListChange groupListChange;
        FetchGroupInfoOk fetchGroupInfoOk;
        FetchGroupInfoFail fetchGroupInfoFail;
        GroupInfoChange groupInfoChange;
        LeaveOk leaveOk;
        LeaveFail leaveFail;
        DissolveOk dissolveOk;
        DissolveFail dissolveFail;
        DealMembersOk dealMembersOk;
        DealMembersFail dealMembersFail;
        ChangeGroupPropOk changeGroupPropOk;
        ChangeGroupPropFail changeGroupPropFail;
        GroupRecvApply groupRecvApply;
        GroupRefuseFail groupRefuseFail;
        GroupCommentFail groupCommentFail;
        GroupSetDndFail groupSetDndFail;

        /**
         * Parses the JSON text, then tests the name against each group notification in turn, and
         * the first match sets type and builds its payload. A few branches, such as invite and the
         * comment and do-not-disturb successes, set only type and build no payload object.
         */
        Group(String notificationName, String notificationInfoJSONStr) {
            JSONObject o = null;
            // A null string skips parsing. Empty or malformed text throws JSONException, which is
            // printed and caught, so o stays null.
            if (notificationInfoJSONStr != null) {
                try {
                    o = new JSONObject(notificationInfoJSONStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Returning here keeps type at the none value and leaves every payload field null.
            if (o == null) {
                return;
            }

            // 收到创建成功通知，此接口回调返回创建的群组的群组 ID
            if ("MtcGroupCreateOkNotification".equals(notificationName)) {
                type = GROUP_TYPE_CREATE_OK;
                createOk = new CreateOk();
                // Both times are read with optLong, so a missing UpdateTime or BaseTime becomes 0.
                createOk.updateTime = o.optLong("UpdateTime");
                createOk.baseTime = o.optLong("BaseTime");
                createOk.groupId = o.optString("Rid");
                JSONObject property = o.optJSONObject("Properties");
                // The group name is not at the top level; it sits inside the nested Properties
                // object.
                createOk.name = property.optString("Name");
            } else if ("MtcGroupCreateDidFailNotification".equals(notificationName)) {
                // 收到创建失败通知，此接口回调返回创建群组失败详情
                type = GROUP_TYPE_CREATE_FAIL;
                createFail = new CreateFail();
                // ReasonCode becomes 0 and ReasonDetail an empty string when absent; every fail
                // payload below reads these two keys the same way.
                createFail.reason = o.optInt("ReasonCode");
                createFail.detail = o.optString("ReasonDetail");
            } else if ("MtcGroupRefreshOkNotification".equals(notificationName)) {
                // 收到拉取群组成功通知,此接口回调返回拉取到的群组信息
                int type = o.optInt("RidType");
                // The local type shadows the field, which is why the field is written as this.type
                // in both branches. A nonzero RidType yields a FetchGroupOk holding a list of
                // groups; zero yields a FetchGroupInfoOk holding one group's properties and
                // members.
                if (type != 0) {
                    this.type = GROUP_TYPE_FETCH_GROUP_OK;
                    fetchGroupOk = new FetchGroupOk();
                    fetchGroupOk.updateTime = o.optLong("UpdateTime");
                    fetchGroupOk.baseTime = o.optLong("BaseTime");
                    // IsPartialUpdate is inverted, so a payload without that key counts as a full
                    // update and is read from RelationList.
                    fetchGroupOk.fullUpdate = !o.optBoolean("IsPartialUpdate");
                    // Created before any list is read, so it is non-null even when the JSON arrays
                    // are absent or empty.
                    fetchGroupOk.groupItems = new HashSet<>();
                    // A full update reads only RelationList and marks every entry as added. A
                    // partial update reads the three delta lists instead and ignores RelationList.
                    if (fetchGroupOk.fullUpdate) {
                        JSONArray groupArray = o.optJSONArray("RelationList");
                        if (groupArray != null && groupArray.length() > 0) {
                            for (int i = 0; i < groupArray.length(); i++) {
                                JSONObject groupObj = groupArray.optJSONObject(i);
                                NotifyItem m = new NotifyItem();
                                m.groupId = groupObj.optString("Rid");
                                m.nickName = groupObj.optString("DisplayName");
                                m.changeType = GROUP_CHANGE_TYPE_ADD;
                                m.tag = groupObj.optString("Tag");
                                m.dnd = !TextUtils.equals(groupObj.optString("ImPush", "T"), "T");
                                fetchGroupOk.groupItems.add(m);
                            }
                        }
                    } else {
                        // In a partial update the added entries go in first, then the updated
                        // ones, then the removed ones. Each array is skipped when it is absent or
                        // empty.
                        JSONArray groupAddedArray = o.optJSONArray("AddedRelationList");
                        if (groupAddedArray != null && groupAddedArray.length() > 0) {
                            for (int i = 0; i < groupAddedArray.length(); i++) {
                                JSONObject groupAddedObj = groupAddedArray.optJSONObject(i);
                                NotifyItem m = new NotifyItem();
                                m.groupId = groupAddedObj.optString("Rid");
                                m.nickName = groupAddedObj.optString("DisplayName");
                                m.changeType = GROUP_CHANGE_TYPE_ADD;
                                m.tag = groupAddedObj.optString("Tag");
                                m.dnd = !TextUtils.equals(groupAddedObj.optString("ImPush", "T"), "T");
                                fetchGroupOk.groupItems.add(m);
                            }
                        }

                        JSONArray groupUpdatedArray = o.optJSONArray("UpdatedRelationList");
                        if (groupUpdatedArray != null && groupUpdatedArray.length() > 0) {
                            for (int i = 0; i < groupUpdatedArray.length(); i++) {
                                JSONObject groupUpdatedObj = groupUpdatedArray.optJSONObject(i);
                                NotifyItem m = new NotifyItem();
                                m.groupId = groupUpdatedObj.optString("Rid");
                                m.nickName = groupUpdatedObj.optString("DisplayName");
                                m.changeType = GROUP_CHANGE_TYPE_UPDATE;
                                m.tag = groupUpdatedObj.optString("Tag");
                                m.dnd = !TextUtils.equals(groupUpdatedObj.optString("ImPush", "T"), "T");
                                fetchGroupOk.groupItems.add(m);
                            }
                        }

                        JSONArray groupRemovedArray = o.optJSONArray("RemovedRelationList");
                        if (groupRemovedArray != null && groupRemovedArray.length() > 0) {
                            for (int i = 0; i < groupRemovedArray.length(); i++) {
                                NotifyItem m = new NotifyItem();
                                // Removed entries arrive as plain ID strings rather than objects,
                                // so only groupId and the remove change type can be set.
                                m.groupId = groupRemovedArray.optString(i);
                                m.changeType = GROUP_CHANGE_TYPE_REMOVE;
                                fetchGroupOk.groupItems.add(m);
                            }
                        }
                    }
                } else {
                    // With RidType 0 the payload describes a single group. Its properties are
                    // split into named fields and custom properties, and its relation entries
                    // become members.
                    this.type = GROUP_TYPE_FETCH_GROUP_INFO_OK;
                    fetchGroupInfoOk = new FetchGroupInfoOk();
                    fetchGroupInfoOk.groupId = o.optString("Rid");
                    fetchGroupInfoOk.updateTime = o.optLong("UpdateTime");
                    fetchGroupInfoOk.baseTime = o.optLong("BaseTime");
                    // Same inversion as the list branch: without IsPartialUpdate the members come
                    // from RelationList.
                    fetchGroupInfoOk.fullUpdate = !o.optBoolean("IsPartialUpdate");

                    // remove() edits this parsed object in place. Each named property is taken out
                    // right after it is read, so the key loop below sees only what remains.
                    JSONObject property = o.optJSONObject("Properties");
                    fetchGroupInfoOk.name = property.optString("Name");
                    property.remove("Name");
                    fetchGroupInfoOk.groupType = property.optInt("Type");
                    property.remove("Type");
                    fetchGroupInfoOk.updateMethod = property.optInt("UpdateMethod");
                    property.remove("UpdateMethod");
                    fetchGroupInfoOk.permission = property.optInt("Permission");
                    property.remove("Permission");
                    fetchGroupInfoOk.propertyControl = property.optInt("PropertyControl");
                    property.remove("PropertyControl");
                    // 去除内部属性，剩余属性作为自定义属性
                    property.remove("Group.Org.Sync");

                    // Example: Properties {Name:"a", Type:1, Color:"red"} gives name "a",
                    // groupType 1 and customProperties {Color:"red"}. A named key missing from the
                    // JSON still reads as "" or 0 and adds nothing here.
                    Map<String, Object> customProperties = new HashMap<>();
                    // The loop runs after every removal, so moving it earlier would copy the named
                    // and internal keys into the custom map.
                    Iterator<String> keys = property.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        customProperties.put(key, property.opt(key));
                    }
                    fetchGroupInfoOk.customProperties = customProperties;

                    // Non-null even when no member array arrives.
                    fetchGroupInfoOk.members = new HashSet<>();
                    // Same full versus partial split as the group list branch, except that each
                    // entry is a member and its RelationType is stored as memberType.
                    if (fetchGroupInfoOk.fullUpdate) {
                        JSONArray memberArray = o.optJSONArray("RelationList");
                        if (memberArray != null && memberArray.length() > 0) {
                            for (int i = 0; i < memberArray.length(); i++) {
                                JSONObject memberObj = memberArray.optJSONObject(i);
                                NotifyMember m = new NotifyMember();
                                m.memberType = memberObj.optInt("RelationType");
                                m.uid = memberObj.optString("Rid");
                                m.displayName = memberObj.optString("DisplayName");
                                m.changeType = GROUP_CHANGE_TYPE_ADD;
                                m.tag = memberObj.optString("Tag");
                                fetchGroupInfoOk.members.add(m);
                            }
                        }
                    } else {
                        JSONArray memberAddedArray = o.optJSONArray("AddedRelationList");
                        if (memberAddedArray != null && memberAddedArray.length() > 0) {
                            for (int i = 0; i < memberAddedArray.length(); i++) {
                                JSONObject memberAddedObj = memberAddedArray.optJSONObject(i);
                                NotifyMember m = new NotifyMember();
                                m.memberType = memberAddedObj.optInt("RelationType");
                                m.uid = memberAddedObj.optString("Rid");
                                m.displayName = memberAddedObj.optString("DisplayName");
                                m.changeType = GROUP_CHANGE_TYPE_ADD;
                                m.tag = memberAddedObj.optString("Tag");
                                fetchGroupInfoOk.members.add(m);
                            }
                        }

                        JSONArray memberUpdatedArray = o.optJSONArray("UpdatedRelationList");
                        if (memberUpdatedArray != null && memberUpdatedArray.length() > 0) {
                            for (int i = 0; i < memberUpdatedArray.length(); i++) {
                                JSONObject memberUpdatedObj = memberUpdatedArray.optJSONObject(i);
                                NotifyMember m = new NotifyMember();
                                m.memberType = memberUpdatedObj.optInt("RelationType");
                                m.uid = memberUpdatedObj.optString("Rid");
                                m.displayName = memberUpdatedObj.optString("DisplayName");
                                m.changeType = GROUP_CHANGE_TYPE_UPDATE;
                                m.tag = memberUpdatedObj.optString("Tag");
                                fetchGroupInfoOk.members.add(m);
                            }
                        }

                        JSONArray memberRemovedArray = o.optJSONArray("RemovedRelationList");
                        if (memberRemovedArray != null && memberRemovedArray.length() > 0) {
                            for (int i = 0; i < memberRemovedArray.length(); i++) {
                                NotifyMember m = new NotifyMember();
                                // Removed members arrive as UID strings, so only uid and the
                                // remove change type are filled.
                                m.uid = memberRemovedArray.optString(i);
                                m.changeType = GROUP_CHANGE_TYPE_REMOVE;
                                fetchGroupInfoOk.members.add(m);
                            }
                        }
                    }
                }
            } else if ("MtcGroupRefreshDidFailNotification".equals(notificationName)) {
                // 收到拉取群组失败通知,此接口回调返回拉取群组失败的详细原因
                int type = o.optInt("RidType");
                // A nonzero RidType is reported as a group list failure and zero as a single group
                // failure. Both read the same Rid, ReasonCode and ReasonDetail keys.
                if (type != 0) {
                    this.type = GROUP_TYPE_FETCH_GROUP_FAIL;
                    fetchGroupFail = new FetchGroupFail();
                    fetchGroupFail.groupId = o.optString("Rid");
                    fetchGroupFail.reason = o.optInt("ReasonCode");
                    fetchGroupFail.details = o.optString("ReasonDetail");
                } else {
                    this.type = GROUP_TYPE_FETCH_GROUP_INFO_FAIL;
                    fetchGroupInfoFail = new FetchGroupInfoFail();
                    fetchGroupInfoFail.groupId = o.optString("Rid");
                    fetchGroupInfoFail.reason = o.optInt("ReasonCode");
                    fetchGroupInfoFail.details = o.optString("ReasonDetail");
                }
            } else if ("MtcGroupRemoveOkNotification".equals(notificationName)) {
                // 收到解散群组成功通知,此接口回调返回解散的群组的ID
                int type = o.optInt("RidType");
                // Only RidType 0 is handled. Any other value leaves type at none and dissolveOk
                // null.
                if (type == 0) {
                    this.type = GROUP_TYPE_DISSOLVE_OK;
                    dissolveOk = new DissolveOk();
                    dissolveOk.groupId = o.optString("Rid");
                }
            } else if ("MtcGroupRemoveDidFailNotification".equals(notificationName)) {
                // 收到解散群组失败通知,此接口回调返回解散群组失败详情
                int type = o.optInt("RidType");
                // Same RidType 0 restriction as the success branch; other values produce no
                // payload.
                if (type == 0) {
                    this.type = GROUP_TYPE_DISSOLVE_FAIL;
                    dissolveFail = new DissolveFail();
                    dissolveFail.groupId = o.optString("Rid");
                    dissolveFail.reason = o.optInt("ReasonCode");
                    dissolveFail.details = o.optString("ReasonDetail");
                }
            } else if ("MtcGroupRemoveRelationOkNotification".equals(notificationName)) {
                // 退出群组成功
                this.type = GROUP_TYPE_LEAVE_OK;
                // Only the two times are read, and no group ID is stored, unlike the fail branch,
                // which reads Rid.
                leaveOk = new LeaveOk();
                leaveOk.updateTime = o.optLong("UpdateTime");
                leaveOk.baseTime = o.optLong("BaseTime");
            } else if ("MtcGroupRemoveRelationDidFailNotification".equals(notificationName)) {
                // 退出群组失败
                this.type = GROUP_TYPE_LEAVE_FAIL;
                leaveFail = new LeaveFail();
                leaveFail.groupId = o.optString("Rid");
                leaveFail.reason = o.optInt("ReasonCode");
                leaveFail.details = o.optString("ReasonDetail");
            } else if ("MtcGroupChangedNotification".equals(notificationName)) {
                // 收到已加入群组变换通知,此接口回调返回群组列表变换的详细信息
                int type = o.optInt("RidType");
                // RidType 0 reports member changes inside one group; any other value reports
                // changes to the group list. Both read only the three delta lists, never
                // RelationList. They check the arrays only for null, so an empty array simply adds
                // nothing.
                if (type == 0) {
                    this.type = GROUP_TYPE_GROUP_INFO_CHANGE;
                    groupInfoChange = new GroupInfoChange();
                    groupInfoChange.updateTime = o.optLong("UpdateTime");
                    groupInfoChange.baseTime = o.optLong("BaseTime");
                    groupInfoChange.groupId = o.optString("Rid");
                    // An ArrayList, so added, updated and removed members keep that order.
                    groupInfoChange.members = new ArrayList<>();

                    // Each delta list is optional; a missing array contributes no entries.
                    JSONArray groupAddedArray = o.optJSONArray("AddedRelationList");
                    if (groupAddedArray != null) {
                        for (int i = 0; i < groupAddedArray.length(); i++) {
                            NotifyMember m = new NotifyMember();
                            JSONObject groupAddedObj = groupAddedArray.optJSONObject(i);
                            m.memberType = groupAddedObj.optInt("RelationType");
                            m.uid = groupAddedObj.optString("Rid");
                            m.displayName = groupAddedObj.optString("DisplayName");
                            m.changeType = GROUP_CHANGE_TYPE_ADD;
                            m.tag = groupAddedObj.optString("Tag");
                            groupInfoChange.members.add(m);
                        }
                    }
                    JSONArray groupUpdatedArray = o.optJSONArray("UpdatedRelationList");
                    if (groupUpdatedArray != null) {
                        for (int i = 0; i < groupUpdatedArray.length(); i++) {
                            NotifyMember m = new NotifyMember();
                            JSONObject groupUpdatedObj = groupUpdatedArray.optJSONObject(i);
                            m.memberType = groupUpdatedObj.optInt("RelationType");
                            m.uid = groupUpdatedObj.optString("Rid");
                            m.displayName = groupUpdatedObj.optString("DisplayName");
                            m.changeType = GROUP_CHANGE_TYPE_UPDATE;
                            m.tag = groupUpdatedObj.optString("Tag");
                            groupInfoChange.members.add(m);
                        }
                    }
                    JSONArray groupRemovedArray = o.optJSONArray("RemovedRelationList");
                    if (groupRemovedArray != null) {
                        for (int i = 0; i < groupRemovedArray.length(); i++) {
                            NotifyMember m = new NotifyMember();
                            m.uid = groupRemovedArray.optString(i);
                            m.changeType = GROUP_CHANGE_TYPE_REMOVE;
                            groupInfoChange.members.add(m);
                        }
                    }
                } else {
                    this.type = GROUP_TYPE_GROUP_LIST_CHANGE;
                    groupListChange = new GroupListChange();
                    groupListChange.updateTime = o.optLong("UpdateTime");
                    groupListChange.baseTime = o.optLong("BaseTime");
                    // Group entries in added, updated, removed order. Each entry also carries dnd,
                    // which the member entries above lack.
                    groupListChange.groupItems = new ArrayList<>();

                    JSONArray groupAddedArray = o.optJSONArray("AddedRelationList");
                    if (groupAddedArray != null) {
                        for (int i = 0; i < groupAddedArray.length(); i++) {
                            NotifyItem m = new NotifyItem();
                            JSONObject groupAddedObj = groupAddedArray.optJSONObject(i);
                            m.groupId = groupAddedObj.optString("Rid");
                            m.nickName = groupAddedObj.optString("DisplayName");
                            m.changeType = GROUP_CHANGE_TYPE_ADD;
                            m.tag = groupAddedObj.optString("Tag");
                            m.dnd = !TextUtils.equals(groupAddedObj.optString("ImPush", "T"), "T");
                            groupListChange.groupItems.add(m);
                        }
                    }
                    JSONArray groupUpdatedArray = o.optJSONArray("UpdatedRelationList");
                    if (groupUpdatedArray != null) {
                        for (int i = 0; i < groupUpdatedArray.length(); i++) {
                            NotifyItem m = new NotifyItem();
                            JSONObject groupUpdatedObj = groupUpdatedArray.optJSONObject(i);
                            m.groupId = groupUpdatedObj.optString("Rid");
                            m.nickName = groupUpdatedObj.optString("DisplayName");
                            m.changeType = GROUP_CHANGE_TYPE_UPDATE;
                            m.tag = groupUpdatedObj.optString("Tag");
                            m.dnd = !TextUtils.equals(groupUpdatedObj.optString("ImPush", "T"), "T");
                            groupListChange.groupItems.add(m);
                        }
                    }
                    JSONArray groupRemovedArray = o.optJSONArray("RemovedRelationList");
                    if (groupRemovedArray != null) {
                        for (int i = 0; i < groupRemovedArray.length(); i++) {
                            NotifyItem m = new NotifyItem();
                            m.groupId = groupRemovedArray.optString(i);
                            m.changeType = GROUP_CHANGE_TYPE_REMOVE;
                            groupListChange.groupItems.add(m);
                        }
                    }
                }
            } else if ("MtcGroupSetRelationsOkNotification".equals(notificationName)) {
                // 收到添加、删除组信成功通知,此接口回调返回成功信息
                this.type = GROUP_TYPE_DEAL_MEMBERS_OK;
                // Success carries no fields; the object is created only so that it is non-null for
                // this type.
                dealMembersOk = new DealMembersOk();
            } else if ("MtcGroupSetRelationsDidFailNotification".equals(notificationName)) {
                // 收到添加、删除组信失败通知,此接口回调返回失败信息
                this.type = GROUP_TYPE_DEAL_MEMBERS_FAIL;
                // Uses the plain reason-and-details shape, with no group ID.
                dealMembersFail = new DealMembersFail();
                dealMembersFail.reason = o.optInt("ReasonCode");
                dealMembersFail.details = o.optString("ReasonDetail");
            } else if ("MtcGroupSetPropertiesOkNotification".equals(notificationName)) {
                // 修改群属性成功
                this.type = GROUP_TYPE_CHANGE_GROUP_PROP_OK;
                changeGroupPropOk = new ChangeGroupPropOk();
                changeGroupPropOk.groupId = o.optString("Rid");
            } else if ("MtcGroupSetPropertiesDidFailNotification".equals(notificationName)) {
                // 修改群属性失败
                this.type = GROUP_TYPE_CHANGE_GROUP_PROP_FAIL;
                changeGroupPropFail = new ChangeGroupPropFail();
                changeGroupPropFail.groupId = o.optString("Rid");
                changeGroupPropFail.reason = o.optInt("ReasonCode");
                changeGroupPropFail.details = o.optString("ReasonDetail");
            } else if ("MtcGroupInviteRelationOkNotification".equals(notificationName)) {
                // 邀请加群成功
                this.type = GROUP_TYPE_INVITE_OK;
            } else if ("MtcGroupInviteRelationDidFailNotification".equals(notificationName)) {
                // 邀请加群失败
                this.type = GROUP_TYPE_INVITE_FAIL;
            } else if ("MtcGroupApplyReceivedNotification".equals(notificationName)) {
                // 收到加群申请通知
                this.type = GROUP_TYPE_RECV_APPLY;
                // Maps the keys as follows: Rid to groupId, UserUid to receiverUid, DisplayName to
                // groupName, InviterId and InviterName to the two sender fields, and Description
                // to info.
                groupRecvApply = new GroupRecvApply();
                groupRecvApply.applyId = o.optInt("ApplyId");
                groupRecvApply.groupId = o.optString("Rid");
                groupRecvApply.receiverUid = o.optString("UserUid");
                groupRecvApply.memberType = o.optInt("RelationType");
                groupRecvApply.groupName = o.optString("DisplayName");
                groupRecvApply.senderUid = o.optString("InviterId");
                groupRecvApply.senderName = o.optString("InviterName");
                groupRecvApply.info = o.optString("Description");
            } else if ("MtcGroupUpdateIndividualRelationOkNotification".equals(notificationName)) {
                // 设置备注成功
                this.type = GROUP_TYPE_COMMENT_OK;
            } else if ("MtcGroupUpdateIndividualRelationDidFailNotification".equals(notificationName)) {
                // The comment failure reuses the reason and details fields that GroupCommentFail
                // inherits from DealMembersFail.
                this.type = GROUP_TYPE_COMMENT_FAIL;
                groupCommentFail = new GroupCommentFail();
                groupCommentFail.reason = o.optInt("ReasonCode");
                groupCommentFail.details = o.optString("ReasonDetail");
            } else if ("MtcGroupImPushOkNotification".equals(notificationName)) {
                // 设置群消息免打扰成功
                this.type = GROUP_TYPE_SET_DND_OK;
            } else if ("MtcGroupImPushDidFailNotification".equals(notificationName)) {
                // Same inherited shape as the comment failure, but stored in its own field, so
                // callers read groupSetDndFail for this type.
                this.type = GROUP_TYPE_SET_DND_FAIL;
                groupSetDndFail = new GroupSetDndFail();
                groupSetDndFail.reason = o.optInt("ReasonCode");
                groupSetDndFail.details = o.optString("ReasonDetail");
            }
        }
    }

    /**
     * Parses instant-message notifications. type selects which public payload field is set.
     * Several failure types share the single failResult field, so only type tells which operation
     * failed.
     */
    public class Message implements MtcImConstants {
        public int type = MESSAGE_NONE;

        public class SendOk {
            public long messageId;
        }

        public SendOk sendOk;

        public class SendFail {
            public String reason;
        }

        public SendFail sendFail;

        public class Recv {
            public String userId;
            public String groupId;
            public String messageContent;
            public long time;
            public String displayName;
            public String messageInfo;
            public String messageType;
            public String imMsgType;
            public long messageId;
            public int category;
            public String messageLabel;
            public String uid;
            public long drawBackMessageId;
            public boolean atMe;
            public boolean atAll;
            public List<String> atUidList;
        }

        /**
         * Set for a single received message. It is also set for a system message, but then only
         * messageId and uid are filled.
         */
        public Recv recvMessage;
        /**
         * Set only for the batch receive type. Entries that were not JSON objects are dropped.
         */
        public List<Recv> recvMessageList;

        public class ImStatus {
            public String imLabel;
            public long imLastMessageId;
            public long imLastReadMessageId;
            public long imLastRecvMessageId;
            public long imLastPeerReadMessageId;
            public long imLastMessageTime;
            public String imLastMessageBrief;
        }

        public class RefreshOK {
            public List<ImStatus> imStatusList;
            public long time;
        }

        /**
         * Holds one status entry per label from the status array, plus the refresh time.
         */
        public RefreshOK refreshOK;

        public class FailResult {
            public String reason;
        }

        /**
         * Shared by the refresh, fetch, mark-received, mark-read and withdraw failure types.
         */
        public FailResult failResult;

        public class ImRecvByPeer {
            public String imLabel;
            public long imMessageId;
        }

        public ImRecvByPeer imRecvByPeer;

        public class ImReadByPeer {
            public String imLabel;
            public long imMessageId;
        }

        public ImReadByPeer imReadByPeer;

        public class ImDrawBack {
            public String senderUid;
            public String groupId;
            public String messageContent;
            public long time;
            public long messageId;
            public long drawBackMessageId;
            public String messageLabel;
            public String messageType;
            public String userId;
            public int category;
            public String withdraw;
        }

        public ImDrawBack imDrawBack;

        /**
         * Parses the JSON text once, then matches the name with TextUtils.equals. A null name
         * therefore matches nothing instead of throwing.
         */
        public Message(String notificationName, String notificationInfoJSONStr) {
            try {
                // A null or empty string is replaced with "{}", so every key reads as its default.
                // Malformed text throws here, before any branch runs, and leaves type at none.
                JSONObject o = new JSONObject(TextUtils.isEmpty(notificationInfoJSONStr) ? "{}" : notificationInfoJSONStr);
                //发送了一条普通消息的通知
                if (TextUtils.equals(notificationName, "MtcImSendInfoOkNotification")) {
                    type = MESSAGE_SEND_OK;
                    sendOk = new SendOk();
                    // The ID of the sent message; a missing key gives 0.
                    sendOk.messageId = o.optLong("MtcImMsgIdKey");
                } else if (TextUtils.equals(notificationName, "MtcImSendInfoDidFailNotification")) {
                    type = MESSAGE_SEND_FAIL;
                    sendFail = new SendFail();
                    sendFail.reason = o.optString("MtcImReasonKey");
                } else if (TextUtils.equals(notificationName, "MtcImInfoDidReceiveNotification")) {
                    type = MESSAGE_RECV_MESSAGE;
                    // The single message and each entry of a batch go through the same conversion
                    // helper below.
                    recvMessage = tranferRecvMessage(o);
                } else if (TextUtils.equals(notificationName, "MtcImMsgsDidReceiveNotification")) {
                    type = MESSAGE_RECV_MESSAGE_LIST;
                    recvMessageList = new ArrayList<>();
                    // A missing array leaves recvMessageList empty rather than null.
                    JSONArray messageArray = o.optJSONArray("MtcImMsgsLstKey");
                    if (messageArray != null) {
                        for (int i = 0; i < messageArray.length(); i++) {
                            Recv recv = tranferRecvMessage(messageArray.optJSONObject(i));
                            // The helper returns null for entries that are not JSON objects, and
                            // those entries are skipped.
                            if (recv != null) {
                                recvMessageList.add(recv);
                            }
                        }
                    }
                } else if (TextUtils.equals(notificationName, "MtcImRefreshOkNotification")) {
                    type = MESSAGE_REFRESH_OK;
                    refreshOK = new RefreshOK();
                    refreshOK.time = o.optLong("MtcImTimeKey");
                    refreshOK.imStatusList = new ArrayList<>();
                    JSONArray array = o.optJSONArray("MtcImStatusKey");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // o is reassigned to each status entry. The top-level object is not
                            // read after this point, so any code added later in this branch would
                            // see the last entry instead.
                            o = array.optJSONObject(i);
                            ImStatus imStatus = new ImStatus();
                            imStatus.imLabel = o.optString("MtcImLabelKey");
                            imStatus.imLastMessageId = o.optLong("MtcImLastMessageIdKey");
                            imStatus.imLastReadMessageId = o.optLong("MtcImLastReadMessageIdKey");
                            imStatus.imLastRecvMessageId = o.optLong("MtcImLastRecvMessageIdKey");
                            imStatus.imLastPeerReadMessageId = o.optLong("MtcImLastPeerReadMessageIdKey");
                            imStatus.imLastMessageTime = o.optLong("MtcImLastMessageTimeKey");
                            imStatus.imLastMessageBrief = o.optString("MtcImLastMessageBriefKey");
                            refreshOK.imStatusList.add(imStatus);
                        }
                    }
                } else if (TextUtils.equals(notificationName, "MtcImRefreshDidFailNotification")) {
                    type = MESSAGE_REFRESH_FAIL;
                    failResult = new FailResult();
                    failResult.reason = o.optString("MtcImReasonKey");
                } else if (TextUtils.equals(notificationName, "MtcImRecvOkNotification")) {
                    // Fetch success, like the mark-received, mark-read and withdraw successes,
                    // sets only type.
                    type = MESSAGE_FETCH_OK;
                } else if (TextUtils.equals(notificationName, "MtcImRecvDidFailNotification")) {
                    type = MESSAGE_FETCH_FAIL;
                    failResult = new FailResult();
                    failResult.reason = o.optString("MtcImReasonKey");
                } else if (TextUtils.equals(notificationName, "MtcImMarkRecvOkNotification")) {
                    type = MESSAGE_MARK_RECV_OK;
                } else if (TextUtils.equals(notificationName, "MtcImMarkRecvDidFailNotification")) {
                    type = MESSAGE_MARK_RECV_FAIL;
                    failResult = new FailResult();
                    failResult.reason = o.optString("MtcImReasonKey");
                } else if (TextUtils.equals(notificationName, "MtcImMessageMarkReceivedNotification")) {
                    // Peer receipt: the label, and the ID of the message the peer reported as
                    // received.
                    type = MESSAGE_RECEIVE_MARK_RECV;
                    imRecvByPeer = new ImRecvByPeer();
                    imRecvByPeer.imLabel = o.optString("MtcImLabelKey");
                    imRecvByPeer.imMessageId = o.optLong("MtcImMsgIdKey");
                } else if (TextUtils.equals(notificationName, "MtcImSetReadStatusOkNotification")) {
                    type = MESSAGE_MARK_READ_OK;
                } else if (TextUtils.equals(notificationName, "MtcImSetReadStatusDidFailNotification")) {
                    type = MESSAGE_MARK_READ_FAIL;
                    failResult = new FailResult();
                    failResult.reason = o.optString("MtcImReasonKey");
                } else if (TextUtils.equals(notificationName, "MtcImMessageReadNotification")) {
                    type = MESSAGE_RECEIVE_MARK_READ;
                    imReadByPeer = new ImReadByPeer();
                    imReadByPeer.imLabel = o.optString("MtcImLabelKey");
                    imReadByPeer.imMessageId = o.optLong("MtcImMsgIdKey");
                } else if (TextUtils.equals(notificationName, "MtcImSystemDidReceiveNotification")) {
                    type = MESSAGE_RECV_SYSTEM_MESSAGE;
                    // A system message fills only messageId and uid; every other Recv field keeps
                    // its default.
                    recvMessage = new Recv();
                    recvMessage.messageId = o.optLong("MtcImMsgIdKey");
                    recvMessage.uid = o.optString("MtcImSenderUidKey");
                } else if (TextUtils.equals(notificationName, "MtcImDrawbackOkNotification")) {
                    type = MESSAGE_DRAW_BACK_OK;
                } else if (TextUtils.equals(notificationName, "MtcImDrawbackDidFailNotification")) {
                    type = MESSAGE_DRAW_BACK_FAIL;
                    failResult = new FailResult();
                    failResult.reason = o.optString("MtcImReasonKey");
                } else if (TextUtils.equals(notificationName, "MtcImDrawbackDidReceiveNotification")) {
                    type = MESSAGE_RECV_DRAW_BACK_MESSAGE;
                    imDrawBack = new ImDrawBack();
                    // The sender URI is turned into a user ID through the engine singleton, the
                    // same way the receive helper does it.
                    imDrawBack.userId = MtcEngine.getInstance().userUriToUserId(o.optString("MtcImUserUriKey"));
                    imDrawBack.messageContent = o.optString("MtcImInfoContentKey");
                    imDrawBack.time = o.optLong("MtcImTimeKey");
                    imDrawBack.messageType = o.optString("MtcImMsgTypeKey");
                    imDrawBack.category = o.optInt("MtcImCategoryKey");
                    // 群组消息时标签即群组ID
                    imDrawBack.groupId = imDrawBack.category == 2 ? o.optString("MtcImLabelKey") : null;
                    // messageLabel is copied for every category, while groupId above takes the
                    // label only when category is 2.
                    imDrawBack.messageLabel = o.optString("MtcImLabelKey");
                    imDrawBack.messageId = o.optLong("MtcImMsgIdKey");
                    imDrawBack.drawBackMessageId = o.optLong("MtcImDrawbackMsgIdKey");
                    imDrawBack.senderUid = o.optString("MtcImSenderUidKey");
                    // withdraw stays null when the parameters object is absent, and becomes an
                    // empty string when the object lacks Withdraw.
                    JSONObject jsonParameters = o.optJSONObject("MtcImParametersKey");
                    if (jsonParameters != null) {
                        imDrawBack.withdraw = jsonParameters.optString("Withdraw");
                    }
                }
            } catch (JSONException e) {
                // Only the initial parse can throw. When it does, type stays at none and every
                // payload stays null.
                e.printStackTrace();
            }
        }

        /**
         * Converts one message object into a Recv, reading the same keys whether the object came
         * alone or from a batch. It returns null for a null input, which lets batch parsing drop
         * entries that were not JSON objects.
         */
        private Recv tranferRecvMessage(JSONObject o) {
            if (o != null) {
                Recv recvMessage = new Recv();
                recvMessage.userId = MtcEngine.getInstance().userUriToUserId(o.optString("MtcImUserUriKey"));
                recvMessage.messageContent = o.optString("MtcImInfoContentKey");
                recvMessage.time = o.optLong("MtcImTimeKey");
                recvMessage.displayName = o.optString("MtcImDisplayNameKey");
                recvMessage.messageType = o.optString("MtcImInfoTypeKey");
                recvMessage.imMsgType = o.optString("MtcImMsgTypeKey");
                recvMessage.messageInfo = o.optString("MtcImUserDataKey");
                recvMessage.category = o.optInt("MtcImCategoryKey");
                // 群组消息时标签即群组ID
                recvMessage.groupId = recvMessage.category == 2 ? o.optString("MtcImLabelKey") : null;
                // The label is kept for every category; groupId above takes the same value only
                // when category is 2.
                recvMessage.messageLabel = o.optString("MtcImLabelKey");
                recvMessage.messageId = o.optLong("MtcImMsgIdKey");
                recvMessage.uid = o.optString("MtcImSenderUidKey");
                recvMessage.drawBackMessageId = o.optLong("MtcImDrawbackMsgIdKey");
                // Mention data lives under the Remind parameter. "All" sets atAll and leaves
                // atUidList null, and any other non-empty text fills atUidList. A missing
                // parameters object or an empty Remind leaves both fields at their defaults.
                JSONObject jsonParameters = o.optJSONObject("MtcImParametersKey");
                if (jsonParameters != null) {
                    String atUids = jsonParameters.optString("Remind");
                    if (!TextUtils.isEmpty(atUids)) {
                        if (TextUtils.equals(atUids, "All")) {
                            recvMessage.atAll = true;
                        } else {
                            recvMessage.atAll = false;
                            // Example: "u1;u2" gives [u1, u2]. String.split drops trailing empty
                            // pieces, so "u1;" gives [u1]. Arrays.asList returns a fixed-size
                            // list, so callers cannot add or remove items.
                            String[] atUidArray = atUids.split(";");
                            if (atUidArray != null) {
                                recvMessage.atUidList = Arrays.asList(atUidArray);
                            }
                        }
                    }
                }
                // atMe comes from its own key, not from Remind, so it can be true while atUidList
                // is null.
                recvMessage.atMe = o.optBoolean("MtcImIsAtedKey", false);
                return recvMessage;
            }
            // Reached only for a null input.
            return null;
        }
    }

    /**
     * Parses file transfer notifications into a type code and at most one payload.
     */
    public class Storage implements MtcFs2Constants, MtcFsConstants {
        public int type = STORAGE_NONE;

        public class Progress {
            public int progress;
            public int transferSize;
            public int totalSize;
        }

        /**
         * Shared by upload and download progress.
         */
        public Progress storageProgress;

        public class SendOk {
            public String uri;
            public int fileSize;
        }

        public SendOk sendOk;

        public class SendFail {
            public int statusCode;
        }

        public SendFail sendFail;

        public class RecvOk {
        }

        public RecvOk recvOk;

        public class RecvFail {
            public int statusCode;
        }

        public RecvFail recvFail;

        /**
         * Checks upload names in one if-chain and download names in a second, independent chain.
         * All six names are distinct, so at most one branch across both chains runs, and the
         * second chain never overwrites a result from the first.
         */
        public Storage(String notificationName, String notificationInfoJSONStr) {
            try {
                // Null or empty text parses as an empty object. Malformed text throws and is
                // caught below, leaving type at none.
                JSONObject o = new JSONObject(TextUtils.isEmpty(notificationInfoJSONStr) ? "{}" : notificationInfoJSONStr);
                if (TextUtils.equals(notificationName, "MtcFs2UploadProgressNotification")) {
                    type = STORAGE_PROGRESS;
                    storageProgress = new Progress();
                    // All three values are read with optInt, so missing keys give 0. transferSize
                    // comes from the current offset key and totalSize from the end offset key.
                    storageProgress.progress = o.optInt("MtcFsProgressKey");
                    storageProgress.transferSize = o.optInt("MtcFsCurrentOffsetKey");
                    storageProgress.totalSize = o.optInt("MtcFsEndOffsetKey");
                } else if (TextUtils.equals(notificationName, "MtcFs2UploadOkNotification")) {
                    type = STORAGE_SEND_OK;
                    sendOk = new SendOk();
                    sendOk.uri = o.optString("MtcFsLinkUriKey");
                    // The link URI returned for the upload, with the file size read as an int.
                    sendOk.fileSize = o.optInt("MtcFsFileSizeKey");
                } else if (TextUtils.equals(notificationName, "MtcFs2UploadDidFailNotification")) {
                    type = STORAGE_SEND_FAIL;
                    sendFail = new SendFail();
                    // statusCode comes from the ReasonCode key and is 0 when absent.
                    sendFail.statusCode = o.optInt("ReasonCode");
                }

                if (TextUtils.equals(notificationName, "MtcFs2DownloadProgressNotification")) {
                    type = STORAGE_PROGRESS;
                    storageProgress = new Progress();
                    storageProgress.progress = o.optInt("MtcFsProgressKey");
                    storageProgress.transferSize = o.optInt("MtcFsCurrentOffsetKey");
                    storageProgress.totalSize = o.optInt("MtcFsEndOffsetKey");
                } else if (TextUtils.equals(notificationName, "MtcFs2DownloadOkNotification")) {
                    type = STORAGE_RECV_OK;
                    // Download success carries no data; the empty object only marks the result as
                    // non-null.
                    recvOk = new RecvOk();
                } else if (TextUtils.equals(notificationName, "MtcFs2DownloadDidFailNotification")) {
                    type = STORAGE_RECV_FAIL;
                    recvFail = new RecvFail();
                    recvFail.statusCode = o.optInt("ReasonCode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes a name to Message by its prefix. The name must be non-null, because startsWith is
     * called on it directly.
     */
    public static boolean canDealIm(String notificationName) {
        return notificationName.startsWith(TAG_IM);
    }

    /**
     * Routes a name to Group by its prefix; like the other checks, it needs a non-null name.
     */
    public static boolean canDealGroup(String notificationName) {
        return notificationName.startsWith(TAG_GROUP);
    }

    /**
     * Routes a name to Storage by its prefix; like the other checks, it needs a non-null name.
     */
    public static boolean canDealStorage(String notificationName) {
        return notificationName.startsWith(TAG_FS2);
    }
}
