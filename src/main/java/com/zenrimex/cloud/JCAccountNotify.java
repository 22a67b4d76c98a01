/*
 * Turns buddy-service notifications, each a name plus a JSON text, into typed objects.
 * canDealAccount accepts a name by its MtcBuddy prefix, and an Account built from the same name
 * and text sets type to one of the ACCOUNT_ constants and fills at most one payload field for it.
 * The three query notifications carry JSON arrays, while every other name is first parsed as a
 * JSON object and then matched to refresh, add, update, remove, change and do-not-disturb results.
 * User URIs become user ids through MtcEngine.getInstance().userUriToUserId. Account is a
 * non-static inner class, so creating one needs an enclosing JCAccountNotify instance.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcBuddyConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JCAccountNotify {

    /**
     * Account.type keeps this value when the name matches no branch, or when parsing fails before
     * a branch has assigned its type.
     */
    public static final int ACCOUNT_NONE = 0;
    //查询线上
    public static final int ACCOUNT_QUERY_USER_STATUS_OK = 1;
    public static final int ACCOUNT_QUERY_USER_STATUS_FAIL = 2;
    //查询id
    // ->account
    public static final int ACCOUNT_QUERY_USERID_OK = 3;
    public static final int ACCOUNT_QUERY_USERID_FAIL = 4;
    // ->userid
    public static final int ACCOUNT_QUERY_ACCOUNTID_OK = 5;
    public static final int ACCOUNT_QUERY_ACCOUNTID_FAIL = 6;
    //通知类型
    public static final int ACCOUNT_NOTIFY_TYPE_REFRESH_CONTACTS_OK = 7;
    public static final int ACCOUNT_NOTIFY_TYPE_REFRESH_CONTACTS_FAIL = 8;
    public static final int ACCOUNT_NOTIFY_TYPE_ADD_CONTACT_OK = 9;
    public static final int ACCOUNT_NOTIFY_TYPE_ADD_CONTACT_FAIL = 10;
    public static final int ACCOUNT_NOTIFY_TYPE_UPDATE_CONTACT_OK = 11;
    public static final int ACCOUNT_NOTIFY_TYPE_UPDATE_CONTACT_FAIL = 12;
    public static final int ACCOUNT_NOTIFY_TYPE_REMOVE_CONTACT_OK = 13;
    public static final int ACCOUNT_NOTIFY_TYPE_REMOVE_CONTACT_FAIL = 14;
    public static final int ACCOUNT_NOTIFY_TYPE_CONTACT_CHANGE = 15;
    public static final int ACCOUNT_NOTIFY_TYPE_SET_DND_OK = 16;
    public static final int ACCOUNT_NOTIFY_TYPE_SET_DND_FAIL = 17;

    /**
     * Each RefreshContactItem carries one of these change types. A full refresh marks every item
     * ADD, while partial refreshes and change notifications mark items ADD, UPDATE or REMOVE
     * according to the list they came from.
     */
    static final int ACCOUNT_CHANGE_TYPE_ADD = 0;
    static final int ACCOUNT_CHANGE_TYPE_UPDATE = 1;
    static final int ACCOUNT_CHANGE_TYPE_REMOVE = 2;

    /**
     * The prefix is shared by every notification name the Account constructor recognises.
     */
    private static final String TAG_BUDDY = "MtcBuddy";

    /**
     * A prefix test only, so a name that starts with MtcBuddy but matches no Account branch still
     * returns true and later yields an Account whose type is ACCOUNT_NONE. For example,
     * "MtcBuddyRefreshOkNotification" gives true and "MtcCallOk" gives false.
     */
    public static boolean canDealAccount(String notifyName) {
        if (notifyName.startsWith(TAG_BUDDY)) {
            return true;
        }
        return false;
    }

    /**
     * The nested result types are inner classes too, so they are created only from within an
     * Account, as the constructor does.
     */
    public class Account implements MtcBuddyConstants {
        public class QueryUserStatusItem {
            public String userId;
            public int status;

            /**
             * optString and optInt yield "" and 0 when a key is absent, so an entry without Status
             * reads as status 0.
             */
            public QueryUserStatusItem(JSONObject obj) {
                userId = MtcEngine.getInstance().userUriToUserId(obj.optString("UserUri"));
                status = obj.optInt("Status");
            }
        }

        public class QueryUserStatus {
            public List<QueryUserStatusItem> resultList = new ArrayList<QueryUserStatusItem>();
        }

        public class QueryIdResult {
            /**
             * Key and value direction depends on the query. For a user id query the key is the
             * user id converted from a URI and the value is the returned string; for an account id
             * query the key is the returned string and the value is the converted user id.
             */
            public Map<String, String> resultMap = new HashMap<String, String>();
        }

        /**
         * Entries from a removed list set only uid and changeType, so type, displayName, tag and
         * dnd keep their defaults of 0, null, null and false.
         */
        public class RefreshContactItem {
            public String uid;
            public int type;
            public String displayName;
            public String tag;
            public boolean dnd;
            public int changeType;
        }

        /**
         * When fullUpdate is true, contacts holds the whole relation list, all marked ADD.
         * Otherwise it holds only the differences since updateTime.
         */
        public class RefreshContactsResult {
            public List<RefreshContactItem> contacts;
            public long updateTime;
            public boolean fullUpdate;
        }

        /**
         * Filled by the add, update and remove failure notifications from the MtcBuddyReasonKey
         * and ReasonDetail keys.
         */
        public class DealContactFail {
            int reason;
            String detail;
        }

        /**
         * Adds no members; it exists so the do-not-disturb failure has its own field, setDndFail,
         * apart from dealContactFail.
         */
        public class SetDndFail extends DealContactFail {
        }

        public class ContactChange {
            int reason;
            List<RefreshContactItem> contacts;
        }

        /**
         * Tells the reader which payload field below was filled. Fields for other types stay null,
         * and types with no payload, such as the OK results for add, update and remove, leave all
         * of them null.
         */
        int type = ACCOUNT_NONE;
        public QueryUserStatus queryUserStatus;
        public QueryIdResult queryIdResult;
        public RefreshContactsResult refreshContactsResult;
        public DealContactFail dealContactFail;
        public SetDndFail setDndFail;
        public ContactChange contactChange;

        /**
         * Dispatches on the notification name. The query names are handled first and expect
         * notifyInfo to be a JSON array; every other name reaches default, where notifyInfo must
         * be a JSON object.
         */
        public Account(String notifyName, String notifyInfo) {
            switch (notifyName) {
                case "MtcBuddyQueryUsersStatusOkNotification":
                    try {
                        queryUserStatus = new QueryUserStatus();
                        // Type is set before the array is parsed, so malformed notifyInfo still
                        // yields type OK with an empty or partly filled resultList.
                        type = ACCOUNT_QUERY_USER_STATUS_OK;
                        JSONArray queryList = new JSONArray(notifyInfo);
                        for (int i = 0; i < queryList.length(); i++) {
                            JSONObject queryObj = queryList.optJSONObject(i);
                            queryUserStatus.resultList.add(new QueryUserStatusItem(queryObj));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "MtcBuddyQueryUsersStatusDidFailNotification":
                    type = ACCOUNT_QUERY_USER_STATUS_FAIL;
                    break;
                case "MtcBuddyQueryUserIdOkNotification":
                    try {
                        queryIdResult = new QueryIdResult();
                        type = ACCOUNT_QUERY_USERID_OK;
                        JSONArray queryList = new JSONArray(notifyInfo);
                        for (int i = 0; i < queryList.length(); i++) {
                            JSONArray queryItem = queryList.optJSONArray(i);
                            // Each entry must be a two-element array; entries of any other length
                            // are skipped, so a duplicate key keeps the later value.
                            if (queryItem.length() == 2) {
                                queryIdResult.resultMap.put(MtcEngine.getInstance().userUriToUserId(queryItem.optString(0)), queryItem.optString(1));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "MtcBuddyQueryUserIdDidFailNotification":
                    type = ACCOUNT_QUERY_USERID_FAIL;
                    break;
                case "MtcBuddyQueryAccountIdOkNotification":
                    try {
                        queryIdResult = new QueryIdResult();
                        type = ACCOUNT_QUERY_ACCOUNTID_OK;
                        JSONArray queryList = new JSONArray(notifyInfo);
                        for (int i = 0; i < queryList.length(); i++) {
                            JSONArray queryItem = queryList.optJSONArray(i);
                            if (queryItem.length() == 2) {
                                // Here the first element is kept as the key and the second is
                                // converted from a URI, the reverse of the user id query above.
                                queryIdResult.resultMap.put(queryItem.optString(0), MtcEngine.getInstance().userUriToUserId(queryItem.optString(1)));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "MtcBuddyQueryAccountIdDidFailNotification":
                    type = ACCOUNT_QUERY_ACCOUNTID_FAIL;
                    break;
                default:
                    try {
                        // Parsing happens before any name is compared. If notifyInfo is not a JSON
                        // object, the catch is reached with type still ACCOUNT_NONE, even for
                        // names like the add OK notification that read nothing from it.
                        JSONObject obj = new JSONObject(notifyInfo);
                        if ("MtcBuddyRefreshOkNotification".equals(notifyName)) {
                            type = ACCOUNT_NOTIFY_TYPE_REFRESH_CONTACTS_OK;
                            refreshContactsResult = new RefreshContactsResult();
                            refreshContactsResult.contacts = new ArrayList<RefreshContactItem>();
                            // A missing IsPartialUpdate reads as false, so fullUpdate defaults to
                            // true and RelationList is used.
                            refreshContactsResult.fullUpdate = !obj.optBoolean("IsPartialUpdate");
                            refreshContactsResult.updateTime = obj.optLong("UpdateTime");
                            if (refreshContactsResult.fullUpdate) {
                                JSONArray liJsonArray = obj.optJSONArray("RelationList");
                                for (int i = 0; i < liJsonArray.length(); i++) {
                                    JSONObject o = liJsonArray.getJSONObject(i);
                                    RefreshContactItem contactItem = new RefreshContactItem();
                                    contactItem.uid = o.optString("Rid");
                                    contactItem.type = o.optInt("RelationType");
                                    contactItem.displayName = o.optString("DisplayName");
                                    contactItem.tag = o.optString("Tag");
                                    // ImPush defaults to "T" when absent. Thus "T" or a missing
                                    // key gives dnd false, and any other value, such as "F", gives
                                    // dnd true.
                                    contactItem.dnd = !TextUtils.equals(o.optString("ImPush", "T"), "T");
                                    contactItem.changeType = ACCOUNT_CHANGE_TYPE_ADD;
                                    refreshContactsResult.contacts.add(contactItem);
                                }
                            } else {
                                // A partial refresh appends added, then updated, then removed
                                // entries, so contacts keeps that order and each item's changeType
                                // records its source list.
                                JSONArray liJsonArray;
                                liJsonArray = obj.optJSONArray("AddedRelationList");
                                for (int i = 0; i < liJsonArray.length(); i++) {
                                    JSONObject o = liJsonArray.getJSONObject(i);
                                    RefreshContactItem contactItem = new RefreshContactItem();
                                    contactItem.uid = o.optString("Rid");
                                    contactItem.type = o.optInt("RelationType");
                                    contactItem.displayName = o.optString("DisplayName");
                                    contactItem.tag = o.optString("Tag");
                                    contactItem.dnd = !TextUtils.equals(o.optString("ImPush", "T"), "T");
                                    contactItem.changeType = ACCOUNT_CHANGE_TYPE_ADD;
                                    refreshContactsResult.contacts.add(contactItem);
                                }
                                liJsonArray = obj.optJSONArray("UpdatedRelationList");
                                for (int i = 0; i < liJsonArray.length(); i++) {
                                    JSONObject o = liJsonArray.getJSONObject(i);
                                    RefreshContactItem contactItem = new RefreshContactItem();
                                    contactItem.uid = o.optString("Rid");
                                    contactItem.type = o.optInt("RelationType");
                                    contactItem.displayName = o.optString("DisplayName");
                                    contactItem.tag = o.optString("Tag");
                                    contactItem.dnd = !TextUtils.equals(o.optString("ImPush", "T"), "T");
                                    contactItem.changeType = ACCOUNT_CHANGE_TYPE_UPDATE;
                                    refreshContactsResult.contacts.add(contactItem);
                                }
                                liJsonArray = obj.optJSONArray("RemovedRelationList");
                                for (int i = 0; i < liJsonArray.length(); i++) {
                                    RefreshContactItem contactItem = new RefreshContactItem();
                                    // Removed lists hold bare uid strings rather than relation
                                    // objects.
                                    contactItem.uid = liJsonArray.optString(i);
                                    contactItem.changeType = ACCOUNT_CHANGE_TYPE_REMOVE;
                                    refreshContactsResult.contacts.add(contactItem);
                                }
                            }
                        } else if ("MtcBuddyRefreshDidFailNotification".equals(notifyName)) {
                            type = ACCOUNT_NOTIFY_TYPE_REFRESH_CONTACTS_FAIL;
                        } else if ("MtcBuddyAddRelationOkNotification".equals(notifyName)) {
                            type = ACCOUNT_NOTIFY_TYPE_ADD_CONTACT_OK;
                        } else if ("MtcBuddyAddRelationDidFailNotification".equals(notifyName)) {
                            type = ACCOUNT_NOTIFY_TYPE_ADD_CONTACT_FAIL;
                            dealContactFail = new DealContactFail();
                            // A missing MtcBuddyReasonKey reads as reason 0 and a missing
                            // ReasonDetail as an empty string.
                            dealContactFail.reason = obj.optInt("MtcBuddyReasonKey");
                            dealContactFail.detail = obj.optString("ReasonDetail");
                        } else if ("MtcBuddyUpdateRelationOkNotification".equals(notifyName)) {
                            type = ACCOUNT_NOTIFY_TYPE_UPDATE_CONTACT_OK;
                        } else if ("MtcBuddyUpdateRelationDidFailNotification".equals(notifyName)) {
                            type = ACCOUNT_NOTIFY_TYPE_UPDATE_CONTACT_FAIL;
                            dealContactFail = new DealContactFail();
                            dealContactFail.reason = obj.optInt("MtcBuddyReasonKey");
                            dealContactFail.detail = obj.optString("ReasonDetail");
                        } else if ("MtcBuddyRemoveRelationOkNotification".equals(notifyName)) {
                            type = ACCOUNT_NOTIFY_TYPE_REMOVE_CONTACT_OK;
                        } else if ("MtcBuddyRemoveRelationDidFailNotification".equals(notifyName)) {
                            type = ACCOUNT_NOTIFY_TYPE_REMOVE_CONTACT_FAIL;
                            dealContactFail = new DealContactFail();
                            dealContactFail.reason = obj.optInt("MtcBuddyReasonKey");
                            dealContactFail.detail = obj.optString("ReasonDetail");
                        } else if ("MtcBuddyChangedNotification".equals(notifyName)) {
                            // Unlike a refresh, a change notification always carries the three
                            // difference lists and has no full-list form and no update time.
                            type = ACCOUNT_NOTIFY_TYPE_CONTACT_CHANGE;
                            contactChange = new ContactChange();
                            contactChange.contacts = new ArrayList<RefreshContactItem>();
                            JSONArray liJsonArray;
                            liJsonArray = obj.optJSONArray("AddedRelationList");
                            for (int i = 0; i < liJsonArray.length(); i++) {
                                RefreshContactItem contactItem = new RefreshContactItem();
                                JSONObject o = liJsonArray.optJSONObject(i);
                                contactItem.uid = o.optString("Rid");
                                contactItem.type = o.optInt("RelationType");
                                // getString, unlike optString elsewhere, throws JSONException when
                                // DisplayName is absent. That sends control to the catch, keeping
                                // the items gathered so far and skipping the rest.
                                contactItem.displayName = o.getString("DisplayName");
                                contactItem.tag = o.optString("Tag");
                                contactItem.dnd = !TextUtils.equals(o.optString("ImPush", "T"), "T");
                                contactItem.changeType = ACCOUNT_CHANGE_TYPE_ADD;
                                contactChange.contacts.add(contactItem);
                            }
                            liJsonArray = obj.optJSONArray("UpdatedRelationList");
                            for (int i = 0; i < liJsonArray.length(); i++) {
                                RefreshContactItem contactItem = new RefreshContactItem();
                                JSONObject o = liJsonArray.optJSONObject(i);
                                contactItem.uid = o.optString("Rid");
                                contactItem.type = o.optInt("RelationType");
                                contactItem.displayName = o.getString("DisplayName");
                                contactItem.tag = o.optString("Tag");
                                contactItem.dnd = !TextUtils.equals(o.optString("ImPush", "T"), "T");
                                contactItem.changeType = ACCOUNT_CHANGE_TYPE_UPDATE;
                                contactChange.contacts.add(contactItem);
                            }
                            liJsonArray = obj.optJSONArray("RemovedRelationList");
                            for (int i = 0; i < liJsonArray.length(); i++) {
                                RefreshContactItem contactItem = new RefreshContactItem();
                                contactItem.uid = liJsonArray.optString(i);
                                contactItem.changeType = ACCOUNT_CHANGE_TYPE_REMOVE;
                                contactChange.contacts.add(contactItem);
                            }
                        } else if ("MtcBuddyImPushOkNotification".equals(notifyName)) {
                            type = ACCOUNT_NOTIFY_TYPE_SET_DND_OK;
                        } else if ("MtcBuddyImPushDidFailNotification".equals(notifyName)) {
                            type = ACCOUNT_NOTIFY_TYPE_SET_DND_FAIL;
                            // Read the same way as dealContactFail, but stored in setDndFail so
                            // that a reader checking this type finds it there.
                            setDndFail = new SetDndFail();
                            setDndFail.reason = obj.optInt("MtcBuddyReasonKey");
                            setDndFail.detail = obj.optString("ReasonDetail");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

}
