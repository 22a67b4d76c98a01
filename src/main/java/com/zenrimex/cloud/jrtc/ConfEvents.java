/*
 * Turns a conference or gateway notification, given as a name plus a JSON string, into a typed
 * object whose `type` says which nested info object was filled. The constructor of the inner
 * ConfNotification parses the JSON once, picks a branch by exact name, and copies keys into a
 * fresh info object with opt getters, so missing scalar keys become 0, false or an empty string.
 * User URIs pass through MtcEngine's toUserId, and some screen and delivery properties are read
 * live from MtcConf by conference ID, so the native engine must be usable when a notification is
 * built. Any JSONException is printed and swallowed, which can leave `type` set beside a partly
 * filled info object.
 */
package com.zenrimex.cloud.jrtc;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcSgwConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析会议相关通知
 */
class ConfEvents {
    /**
     * Kinds 0 through 19 stored in ConfNotification.type; each constructor branch sets one of
     * them, and TYPE_NONE is only the starting value.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_JOIN_OK = 1;
    public static final int TYPE_JOIN_DID_FAIL = 2;
    public static final int TYPE_DID_LEAVE = 3;
    public static final int TYPE_QUERY_OK = 4;
    public static final int TYPE_QUERY_DID_FAIL = 5;
    public static final int TYPE_JOINED = 6;
    public static final int TYPE_LEAVED = 7;
    public static final int TYPE_PARTICIPANT_CHANGED = 8;
    public static final int TYPE_VOLUME_CHANGED = 9;
    public static final int TYPE_ERROR = 10;
    public static final int TYPE_PROPERTY_CHANGED = 11;
    public static final int TYPE_DATA_RECEIVED = 12;
    public static final int TYPE_DELI_INVITE_OK = 13;
    public static final int TYPE_DELI_INVITE_DID_FAIL = 14;
    public static final int TYPE_CANCEL_RESERVATION_OK = 15;
    public static final int TYPE_CANCEL_RESERVATION_DID_FAIL = 16;
    public static final int TYPE_NETWORK_STATUS_CHANGED = 17;
    public static final int TYPE_INVITE_RECEIVED = 18;
    public static final int TYPE_CANCEL_RECEIVED = 19;

    /**
     * Source-only marker with no members; it is dropped from class files, so nothing can read it
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface NotificationType {
    }

    /**
     * Non-static inner class, so creating one needs an enclosing ConfEvents instance; the nested
     * info classes are inner classes of this one in the same way.
     */
    public class ConfNotification implements MtcConfConstants, MtcSgwConstants {
        /**
         * Stays TYPE_NONE when `name` matches no branch, or when `userInfo` is not valid JSON,
         * because the parse fails before any branch runs; every info field then stays null.
         */
        public int type = TYPE_NONE;

        /**
         * Only the field matching `type` is set and the rest stay null; both cancel-reservation
         * kinds share `cancelReservationInfo`, while the delivery-invite and cancel-received kinds
         * fill no info field.
         */
        public JoinOkInfo joinOkInfo;
        public JoinFailInfo joinFailInfo;
        public LeaveInfo leaveInfo;
        public CancelReservationInfo cancelReservationInfo;
        public QueryInfo queryInfo;
        public QueryFailInfo queryFailInfo;
        public JoinedInfo joinedInfo;
        public LeavedInfo leavedInfo;
        public ParticipantChangedInfo participantInfo;
        public VolumeInfo volumeInfo;
        public ErrorInfo errorInfo;
        public PropertyChangedInfo propertyInfo;
        public DataInfo dataInfo;
        public NetworkStatusInfo networkStatusInfo;
        public InviteInfo inviteInfo;

        /**
         * One entry of a network status change list.
         */
        public class NetworkStatusItem {
            /**
             * Converted from the entry's user URI through toUserId; networkStatus and upstream are
             * read raw and default to 0 and false.
             */
            public String userId;
            public int networkStatus;
            public boolean upstream;
        }

        /**
         * Decodes Base64 without line wrapping and reads the bytes as UTF-8; null or empty input,
         * a null decode result and malformed input that makes Base64.decode throw
         * IllegalArgumentException all return "", so callers never get null.
         */
        @SuppressLint("NewApi")
        private String decodeBase64(String src) {
            if (!TextUtils.isEmpty(src)) {
                try {
                    byte[] bytes = Base64.decode(src, Base64.NO_WRAP);
                    return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    return "";
                }
            }
            return "";
        }

        /**
         * Branch choice is an exact, case-sensitive match on `name`; null or empty `userInfo` is
         * parsed as "{}", so scalar fields take defaults while branches that call getJSONArray or
         * getString throw and end in the catch below.
         */
        public ConfNotification(String name, String userInfo) {
            try {
                JSONObject object = new JSONObject(TextUtils.isEmpty(userInfo) ? "{}" : userInfo);
                if (TextUtils.equals(name, "MtcConfQueryOkNotification")) {
                    type = TYPE_QUERY_OK;
                    queryInfo = new QueryInfo();
                    queryInfo.number = object.optInt("MtcConfNumberKey", 0);
                    queryInfo.capacity = object.optInt("MtcConfCapacityKey", 0);
                    queryInfo.title = object.optString("MtcConfTitleKey");
                    queryInfo.video = object.optBoolean("MtcConfIsVideoKey", false);
                    queryInfo.region = new Region();
                    queryInfo.region.id = object.optInt("MtcRegionIdKey", 0);
                    queryInfo.region.name = object.optString("MtcRegionNameKey");
                    queryInfo.region.description = object.optString("MtcRegionDescKey");
                    queryInfo.clientCount = object.optInt("MtcConfClientCountKey", 0);
                    // Required key: when it is absent the JSONException skips the loop, leaving
                    // `type` already TYPE_QUERY_OK and `members` as the empty list made with
                    // QueryInfo.
                    JSONArray array = object.getJSONArray("MtcConfMemberListKey");
                    for (int i = 0; i < array.length(); i++) {
                        // Members are added in array order after user ID conversion; duplicates
                        // are kept.
                        queryInfo.members.add(MtcEngine.getInstance().toUserId(array.getString(i)));
                    }
                } else if (TextUtils.equals(name, "MtcConfQueryDidFailNotification")) {
                    type = TYPE_QUERY_DID_FAIL;
                    queryFailInfo = new QueryFailInfo();
                    queryFailInfo.reason = object.optInt("MtcConfReasonKey", 0);
                    queryFailInfo.detailReason = object.optString("MtcConfDetailReasonKey");
                } else if (TextUtils.equals(name, "MtcConfJoinOkNotification")) {
                    type = TYPE_JOIN_OK;
                    joinOkInfo = new JoinOkInfo();
                    joinOkInfo.uri = object.optString("MtcConfUriKey");
                    joinOkInfo.confId = object.optInt("MtcConfIdKey", 0);
                    joinOkInfo.number = object.optInt("MtcConfNumberKey", 0);
                    // optInt without a default still gives 0 for a missing key, the same as the
                    // explicit 0 used elsewhere.
                    joinOkInfo.viewMode = object.optInt("MtcConfViewModeKey");
                    joinOkInfo.qualityGrade = object.optInt("MtcConfQualityGradeKey", 0);
                    joinOkInfo.videoSquare = object.optBoolean("MtcConfVideoSquareKey", false);
                    joinOkInfo.title = object.optString("MtcConfTitleKey");
                    joinOkInfo.screenUser = object.optString("MtcConfScreenUserKey");
                    // Screen details are looked up only when a screen user is named; with an empty
                    // one, screenUserId and screenUri stay null.
                    if (!TextUtils.isEmpty(joinOkInfo.screenUser)) {
                        joinOkInfo.screenUserId = MtcEngine.getInstance().toUserId(joinOkInfo.screenUser);
                        // confId was filled by optInt, so narrowing it back to int loses nothing;
                        // the value comes from the live conference, not from the JSON.
                        joinOkInfo.screenUri = MtcConf.Mtc_ConfGetProp((int) joinOkInfo.confId, "ScreenURI");
                    }
                    joinOkInfo.region = new Region();
                    joinOkInfo.region.id = object.optInt("MtcRegionIdKey", 0);
                    joinOkInfo.region.name = object.optString("MtcRegionNameKey");
                    joinOkInfo.region.description = object.optString("MtcRegionDescKey");
                    joinOkInfo.data = object.optString("MtcConfDataKey");
                    // Created before the required participant list is read, so `participants` is
                    // non-null even when that key is missing and parsing stops.
                    joinOkInfo.participants = new ArrayList<>();
                    joinOkInfo.deliveryUri = MtcConf.Mtc_ConfGetProp((int) joinOkInfo.confId, "DeliveryURI");
                    // Throws when the list key is missing, and then decodedData and screenUriProp
                    // after the loop are never filled, so their order after this read matters.
                    JSONArray array = object.getJSONArray("MtcConfPartpLstKey");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject member = array.getJSONObject(i);
                        Participant participant = new Participant();
                        participant.userUri = member.optString("MtcConfUserUriKey");
                        participant.userId = MtcEngine.getInstance().toUserId(participant.userUri);
                        participant.displayName = member.optString("MtcConfDisplayNameKey");
                        participant.state = member.optInt("MtcConfStateKey", 0);
                        participant.role = member.optInt("MtcConfRoleKey", 0);
                        // A display name equal to the raw URI is replaced by the converted user
                        // ID; e.g. both fields holding the same URI string leave displayName as
                        // toUserId of it, and both missing also match because optString gives ""
                        // for each.
                        if (TextUtils.equals(participant.displayName, participant.userUri)) {
                            participant.displayName = participant.userId;
                        }
                        joinOkInfo.participants.add(participant);
                    }
                    // Same key as `data` above, Base64-decoded; text that does not decode gives ""
                    // instead of an exception.
                    joinOkInfo.decodedData = decodeBase64(object.optString("MtcConfDataKey"));
                    // Read whether or not a screen user is named, unlike screenUri, which is
                    // filled only when one is.
                    joinOkInfo.screenUriProp = MtcConf.Mtc_ConfGetProp((int) joinOkInfo.confId, "ScreenURI");
                } else if (TextUtils.equals(name, "MtcConfJoinDidFailNotification")) {
                    type = TYPE_JOIN_DID_FAIL;
                    joinFailInfo = new JoinFailInfo();
                    // Failure fields use optInt without defaults, so each missing key reads as 0;
                    // this branch reads no arrays and cannot throw after the parse.
                    joinFailInfo.confId = object.optInt("MtcConfIdKey");
                    joinFailInfo.number = object.optInt("MtcConfNumberKey");
                    joinFailInfo.event = object.optInt("MtcConfEventKey");
                    joinFailInfo.reason = object.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConfJoinedNotification")) {
                    type = TYPE_JOINED;
                    joinedInfo = new JoinedInfo();
                    joinedInfo.member = new Participant();
                    joinedInfo.confId = object.optInt("MtcConfIdKey");
                    joinedInfo.number = object.optInt("MtcConfNumberKey");
                    joinedInfo.member.userUri = object.optString("MtcConfUserUriKey");
                    joinedInfo.member.userId = MtcEngine.getInstance().toUserId(joinedInfo.member.userUri);
                    joinedInfo.member.displayName = object.optString("MtcConfDisplayNameKey");
                    joinedInfo.member.state = object.optInt("MtcConfStateKey", 0);
                    joinedInfo.member.role = object.optInt("MtcConfRoleKey", 0);
                    // Same display-name rule as the join participant list: a name equal to the URI
                    // becomes the converted user ID.
                    if (TextUtils.equals(joinedInfo.member.displayName, joinedInfo.member.userUri)) {
                        joinedInfo.member.displayName = joinedInfo.member.userId;
                    }
                } else if (TextUtils.equals(name, "MtcConfDidLeaveNotification")) {
                    type = TYPE_DID_LEAVE;
                    leaveInfo = new LeaveInfo();
                    leaveInfo.confId = object.optInt("MtcConfIdKey");
                    leaveInfo.number = object.optInt("MtcConfNumberKey");
                    leaveInfo.event = object.optInt("MtcConfEventKey");
                    leaveInfo.reason = object.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConfCancelReservationOkNotification")) {
                    type = TYPE_CANCEL_RESERVATION_OK;
                    // Only the number is read here; reason stays 0 and detailReason null, which
                    // the failure branch below fills instead.
                    cancelReservationInfo = new CancelReservationInfo();
                    cancelReservationInfo.number = object.optInt("MtcConfNumberKey");
                } else if (TextUtils.equals(name, "MtcConfCancelReservationDidFailNotification")) {
                    type = TYPE_CANCEL_RESERVATION_DID_FAIL;
                    cancelReservationInfo = new CancelReservationInfo();
                    cancelReservationInfo.number = object.optInt("MtcConfNumberKey");
                    cancelReservationInfo.reason = object.optInt("MtcConfReasonKey");
                    cancelReservationInfo.detailReason = object.optString("MtcConfDetailReasonKey");
                } else if (TextUtils.equals(name, "MtcConfLeavedNotification")) {
                    type = TYPE_LEAVED;
                    leavedInfo = new LeavedInfo();
                    // Only the member's URI and user ID are read; displayName, state and role keep
                    // null and 0.
                    leavedInfo.member = new Participant();
                    leavedInfo.confId = object.optInt("MtcConfIdKey");
                    leavedInfo.number = object.optInt("MtcConfNumberKey");
                    leavedInfo.member.userUri = object.optString("MtcConfUserUriKey");
                    leavedInfo.member.userId = MtcEngine.getInstance().toUserId(leavedInfo.member.userUri);
                } else if (TextUtils.equals(name, "MtcConfParticipantChangedNotification")) {
                    type = TYPE_PARTICIPANT_CHANGED;
                    participantInfo = new ParticipantChangedInfo();
                    participantInfo.confId = object.optInt("MtcConfIdKey");
                    participantInfo.number = object.optInt("MtcConfNumberKey");
                    participantInfo.userUri = object.optString("MtcConfUserUriKey");
                    participantInfo.userId = MtcEngine.getInstance().toUserId(participantInfo.userUri);
                    participantInfo.displayName = object.optString("MtcConfDisplayNameKey");
                    // State defaults to 0 when missing; the display-name rule below matches the
                    // one used for join participants.
                    participantInfo.state = object.optInt("MtcConfStateKey");
                    participantInfo.role = object.optInt("MtcConfRoleKey", 0);
                    if (TextUtils.equals(participantInfo.displayName, participantInfo.userUri)) {
                        participantInfo.displayName = participantInfo.userId;
                    }
                } else if (TextUtils.equals(name, "MtcConfVolumeChangedNotification")) {
                    type = TYPE_VOLUME_CHANGED;
                    volumeInfo = new VolumeInfo();
                    volumeInfo.confId = object.optInt("MtcConfIdKey");
                    volumeInfo.number = object.optInt("MtcConfNumberKey");
                    volumeInfo.volumes = new HashMap<>();
                    // Optional list: optJSONArray returns null when absent and the loop condition
                    // checks for null, so a missing key yields an empty map rather than an
                    // exception.
                    JSONArray array = object.optJSONArray("MtcConfPartpVolumeLstKey");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject member = array.getJSONObject(i);
                        // Keyed by converted user ID, so entries converting to the same ID keep
                        // only the last; e.g. volumes 3 then 7 for one user leave 7.
                        volumeInfo.volumes.put(
                                MtcEngine.getInstance().toUserId(member.optString("MtcConfUserUriKey")),
                                member.optInt("MtcConfVolumeKey")
                        );
                    }
                } else if (TextUtils.equals(name, "MtcConfErrorNotification")) {
                    type = TYPE_ERROR;
                    errorInfo = new ErrorInfo();
                    errorInfo.confId = object.optInt("MtcConfIdKey");
                    errorInfo.number = object.optInt("MtcConfNumberKey");
                    errorInfo.event = object.optInt("MtcConfEventKey");
                    errorInfo.reason = object.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConfPropertyChangedNotfication")) {
                    type = TYPE_PROPERTY_CHANGED;
                    propertyInfo = new PropertyChangedInfo();
                    propertyInfo.confId = object.optInt("MtcConfIdKey");
                    propertyInfo.number = object.optInt("MtcConfNumberKey");
                    propertyInfo.title = object.optString("MtcConfTitleKey");
                    propertyInfo.screenUser = object.optString("MtcConfScreenUserKey");
                    if (!TextUtils.isEmpty(propertyInfo.screenUser)) {
                        propertyInfo.screenUserId = MtcEngine.getInstance().toUserId(propertyInfo.screenUser);
                        propertyInfo.screenUri = MtcConf.Mtc_ConfGetProp((int) propertyInfo.confId, "ScreenURI");
                    }
                    // getString, unlike optString, throws when the data key is missing, so `data`
                    // stays null while the title and screen fields are already set; present but
                    // undecodable text gives "".
                    propertyInfo.data = decodeBase64(object.getString("MtcConfDataKey"));
                } else if (TextUtils.equals(name, "MtcConfDataReceivedNotification") ||
                        TextUtils.equals(name, "MtcConfBypassDataReceivedNotification") ||
                        TextUtils.equals(name, "MtcConfTextReceivedNotification")) {
                    // Three notification names share this type, so `type` alone cannot tell which
                    // one arrived.
                    type = TYPE_DATA_RECEIVED;
                    dataInfo = new DataInfo();
                    dataInfo.confId = object.optInt("MtcConfIdKey");
                    dataInfo.number = object.optInt("MtcConfNumberKey");
                    // Only the text variant fills `senderId`. The two data variants leave it null
                    // and take `dataType` from the payload instead of the fixed "text".
                    if (TextUtils.equals(name, "MtcConfTextReceivedNotification")) {
                        dataInfo.dataType = "text";
                        dataInfo.senderId = MtcEngine.getInstance().toUserId(object.optString("MtcConfUserUriKey"));
                        dataInfo.content = object.optString("MtcConfTextKey");
                    } else {
                        dataInfo.dataType = object.optString("MtcConfDataTypeKey");
                        dataInfo.content = object.optString("MtcConfDataContentKey");
                    }
                } else if (TextUtils.equals(name, "MtcSgwDeliInviteOkNotification")) {
                    // Only the type is recorded; the JSON body is not read for this kind or the
                    // three that follow without info objects.
                    type = TYPE_DELI_INVITE_OK;
                } else if (TextUtils.equals(name, "MtcSgwDeliInviteDidFailNotification")) {
                    type = TYPE_DELI_INVITE_DID_FAIL;
                } else if ("MtcConfInviteReceivedNotification".equals(name)) {
                    type = TYPE_INVITE_RECEIVED;
                    inviteInfo = new InviteInfo();
                    inviteInfo.uri = object.optString("MtcConfUriKey");
                    Participant participant = new Participant();
                    participant.userUri = object.optString("MtcConfUserUriKey");
                    participant.userId = MtcEngine.getInstance().toUserId(participant.userUri);
                    // The extra info is a JSON object carried as a string; each value is stored as
                    // its optString text, so numbers or nested objects become their string form.
                    String extra = object.optString("MtcConfExInfoKey");
                    // Separate try, so a bad extra-info string only leaves extraInfo null and the
                    // invite parsing continues with the participant list.
                    try {
                        Map<String, String> map = new HashMap<>();
                        JSONObject exObject = new JSONObject(TextUtils.isEmpty(extra) ? "{}" : extra);
                        Iterator<String> it = exObject.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            map.put(key, exObject.optString(key));
                        }
                        // Assigned after every key is copied, so extraInfo is either complete or
                        // null.
                        inviteInfo.extraInfo = map;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Assigned before the required participant list is read, so the inviter
                    // survives a missing list key, though with a null display name.
                    inviteInfo.inviter = participant;
                    JSONArray array = object.getJSONArray("MtcConfPartpLstKey");
                    // Only the first list entry is used, for the inviter's display name and custom
                    // serial; an empty list leaves both null.
                    if (array.length() > 0) {
                        JSONObject member = array.getJSONObject(0);
                        participant.displayName = member.optString("MtcConfDisplayNameKey");
                        if (TextUtils.equals(participant.displayName, participant.userUri)) {
                            participant.displayName = participant.userId;
                        }
                        inviteInfo.customSerial = member.optString("CustomSerial");
                    }
                } else if ("MtcConfCancelReceivedNotification".equals(name)) {
                    type = TYPE_CANCEL_RECEIVED;
                } else if (TextUtils.equals(name, "MtcConfNetworkStatusChangedNotification")) {
                    type = TYPE_NETWORK_STATUS_CHANGED;
                    networkStatusInfo = new NetworkStatusInfo();
                    // Created before the required status list is read, so statusList is non-null
                    // even if parsing stops at a missing key.
                    networkStatusInfo.statusList = new ArrayList<>();
                    networkStatusInfo.confId = object.optInt("MtcConfIdKey");
                    networkStatusInfo.number = object.optInt("MtcConfNumberKey");
                    JSONArray array = object.getJSONArray("MtcConfPartpNetworkStatusListKey");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject member = array.getJSONObject(i);
                        NetworkStatusItem item = new NetworkStatusItem();
                        item.userId = MtcEngine.getInstance().toUserId(member.optString("MtcConfUserUriKey"));
                        item.networkStatus = member.optInt("MtcConfNetworkStatusKey");
                        item.upstream = member.optBoolean("MtcConfIsUpstreamKey");
                        networkStatusInfo.statusList.add(item);
                    }
                }
            } catch (JSONException e) {
                // Shared by every branch; the object keeps whatever fields were assigned before
                // the throw, and no error reaches the caller.
                e.printStackTrace();
            }
        }

        /**
         * `members` starts as an empty list here, unlike JoinOkInfo.participants, which the join
         * branch creates.
         */
        public class QueryInfo {
            public int number;
            public int capacity;
            public String title;
            public boolean video;
            public Region region;
            public int clientCount;
            public List<String> members = new ArrayList<>();
        }

        public class Region {
            public int id;
            public String name;
            public String description;
        }

        public class QueryFailInfo {
            public int reason;
            public String detailReason;
        }

        public class JoinOkInfo {
            public String uri;
            /**
             * Held as long but filled from optInt in the constructor, so the int casts used for
             * the MtcConf property reads keep its value.
             */
            public long confId;
            public int number;
            public int viewMode;
            public int qualityGrade;
            public boolean videoSquare;
            public String title;
            public String deliveryUri;
            public String screenUser;
            public String screenUserId;
            public String screenUri;
            public Region region;
            /**
             * Raw text of the data key; decodedData holds its Base64 decoding, or "" when it does
             * not decode.
             */
            public String data;
            public List<Participant> participants;
            public String decodedData;
            public String screenUriProp;
        }

        public class Participant {
            public String userId;
            public String userUri;
            public String displayName;
            public int state;
            public int role;
            public String tag;
        }

        public class JoinFailInfo {
            public long confId;
            public int number;
            public int event;
            public int reason;
        }

        public class LeaveInfo {
            public long confId;
            public int number;
            public int event;
            public int reason;
        }

        public class CancelReservationInfo {
            public int number;
            public int reason;
            public String detailReason;
        }

        public class JoinedInfo {
            public long confId;
            public int number;
            public Participant member;
        }

        public class LeavedInfo {
            public long confId;
            public int number;
            public Participant member;
        }

        public class ParticipantChangedInfo {
            public long confId;
            public int number;
            public String userUri;
            public String userId;
            public int state;
            public int role;
            public String displayName;
        }

        public class VolumeInfo {
            public long confId;
            public int number;
            /**
             * Maps converted user ID to volume; empty rather than null when the volume list is
             * absent.
             */
            public Map<String, Integer> volumes;
        }

        public class ErrorInfo {
            public long confId;
            public int number;
            public int event;
            public int reason;
        }

        public class PropertyChangedInfo {
            public long confId;
            public int number;
            public String title;
            public String screenUser;
            public String screenUserId;
            public String screenUri;
            /**
             * Already Base64-decoded, unlike JoinOkInfo.data, which keeps the raw text.
             */
            public String data;
        }

        public class DataInfo {
            public long confId;
            public int number;
            public String dataType;
            public String senderId;
            public String content;
        }

        public class NetworkStatusInfo {
            public long confId;
            public int number;
            public List<NetworkStatusItem> statusList;
        }

        public class InviteInfo {
            public String uri;
            public Participant inviter;
            /**
             * Null when the extra-info string fails to parse as JSON; an empty map when that
             * string is empty.
             */
            public Map<String, String> extraInfo;
            public String customSerial;
        }
    }

}
