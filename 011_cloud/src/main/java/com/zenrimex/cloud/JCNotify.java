/*
 * Turns a native notification, given as a name, an int cookie and an optional JSON text, into a
 * typed Java object whose codes can be switched on. The static create method picks a family by the
 * name's prefix, records the cookie and a family code in type, and builds one inner payload object
 * through the new outer instance. Each inner constructor then compares the full name against known
 * notification names, sets its own numeric type code and fills at most one nested result object
 * from JSON keys. URIs found in payloads become user ids through the MtcEngine singleton, and a
 * few values come from MtcConf or MtcUe rather than from the JSON.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcCcConstants;
import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcFs2Constants;
import com.cyvabex.cloud.lemon.MtcSgwConstants;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one decoded notification: type names the family and only the payload field for that family
 * is non-null. An instance made with the implicit constructor has type 0, which equals CLI, and
 * null payloads, so code that builds one directly must fill it itself.
 */
class JCNotify {

    /**
     * Storage type codes. Storage.type starts at STORAGE_NONE and keeps it when the name matches
     * none of the six upload or download names, or when the JSON fails to parse. Upload and
     * download progress both map to STORAGE_PROGRESS, so the code alone does not say which
     * direction is meant.
     */
    static final int STORAGE_NONE = 0;
    public static final int STORAGE_PROGRESS = 1;
    public static final int STORAGE_SEND_OK = 2;
    public static final int STORAGE_SEND_FAIL = 3;
    public static final int STORAGE_RECV_OK = 4;
    public static final int STORAGE_RECV_FAIL = 5;
    /**
     * Marker annotation with SOURCE retention and no members: the compiler discards it, so it
     * documents which int values a field takes but checks nothing at runtime. Storage.type carries
     * it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StorageType {
    }

    /**
     * Conference codes stored in Conf.type. Each value must stay distinct within the group,
     * because Conf.type is the only field saying which result holder was filled. Some outcome
     * pairs share one code and are told apart by a succ flag, as with CONF_GET_ROOMID and
     * CONF_GET_UPLOAD_URL.
     */
    public static final int CONF_NONE = 0;
    public static final int CONF_JOIN_OK = 1;
    public static final int CONF_JOIN_FAIL = 2;
    public static final int CONF_LEAVE = 3;
    public static final int CONF_QUERY_OK = 4;
    public static final int CONF_QUERY_FAIL = 5;
    public static final int CONF_ADD_PARTICIPANT = 6;
    public static final int CONF_REMOVE_PARTICIPANT = 7;
    public static final int CONF_PARTICIPANT_CNANGED = 8;
    public static final int CONF_VOLUME_CHANGED = 9;
    public static final int CONF_ERROR_EVENT = 10;
    public static final int CONF_PROP_CNANGED = 11;
    public static final int CONF_MESSAGE_RECEIVED = 12;
    public static final int CONF_SIP_INVITE_OK = 13;
    public static final int CONF_SIP_INVITE_FAIL = 14;
    public static final int CONF_CANCEL_RESERVATION_Ok = 15;
    public static final int CONF_CANCEL_RESERVATION_FAIL = 16;
    public static final int CONF_NETWORK_STATUSES_CHANGED = 17;
    public static final int CONF_INVITE_RECEIVED = 18;
    public static final int CONF_INVITE_CANCEL = 19;
    public static final int CONF_INVITE_FAIL = 20;
    public static final int CONF_GET_ROOMID = 21;
    public static final int CONF_RECORD_STATE = 22;
    public static final int CONF_CD_ABORT = 23;
    public static final int CONF_GET_UPLOAD_URL = 27;
    /**
     * Same SOURCE-only marker as StorageType, for the Conf codes; Conf.type itself is not
     * annotated with it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ConfType {
    }

    /**
     * Client codes for Cli.type. A Cli keeps CLI_NONE when the name is not one it handles, and
     * also when a property-get result concerns any property other than the nickname.
     */
    public static final int CLI_NONE = 0;
    public static final int CLI_LOGIN_OK = 1;
    public static final int CLI_LOGIN_FAIL = 2;
    public static final int CLI_DID_LOGOUT = 3;
    public static final int CLI_LOGOUTED = 4;
    public static final int CLI_RECONNECTING = 5;
    public static final int CLI_RECONNECT_OK = 6;
    public static final int CLI_PROPERTY_GET_OK = 7;
    public static final int CLI_SEND_ONLINE_MESSAGE = 8;
    public static final int CLI_RECV_ONLINE_MESSAGE = 9;
    @Retention(RetentionPolicy.SOURCE)
    @interface CliType {
    }

    /**
     * Call-center codes for CallCenter.type. Several native notifications collapse into one code.
     * Both wait-count queries report CALL_CENTER_TYPE_QUERY_WAIT_COUNT_OK. The offline, set-tag-ok
     * and set-tag-fail results all report CALL_CENTER_TYPE_OFFLINE_RESULT.
     */
    static final int CALL_CENTER_TYPE_NONE = 0;
    static final int CALL_CENTER_TYPE_CREATE_OK = 1;
    static final int CALL_CENTER_TYPE_CREATE_FAIL = 2;
    static final int CALL_CENTER_TYPE_QUERY_WAIT_COUNT_OK = 3;
    static final int CALL_CENTER_TYPE_QUERY_WAIT_COUNT_FAIL = 4;
    static final int CALL_CENTER_TYPE_CHECK_IN_OK = 5;
    static final int CALL_CENTER_TYPE_CHECK_IN_FAIL = 6;
    static final int CALL_CENTER_TYPE_CHECK_OUT_OK = 7;
    static final int CALL_CENTER_TYPE_CHECK_OUT_FAIL = 8;
    static final int CALL_CENTER_TYPE_APPLY_OK = 9;
    static final int CALL_CENTER_TYPE_APPLY_FAIL = 10;
    static final int CALL_CENTER_TYPE_KEEP_ALIVE_OK = 11;
    static final int CALL_CENTER_TYPE_KEEP_ALIVE_FAIL = 12;
    static final int CALL_CENTER_TYPE_TRANSFER_OK = 13;
    static final int CALL_CENTER_TYPE_TRANSFER_FAIL = 14;
    static final int CALL_CENTER_TYPE_URGENT_APPLY_RESULT = 15;
    static final int CALL_CENTER_TYPE_URGENT_RESULT_RECV = 16;
    static final int CALL_CENTER_TYPE_URGENT_REQUEST_RECV = 17;
    static final int CALL_CENTER_TYPE_QUERY_AVAILABLEOPS_RESULT = 18;
    static final int CALL_CENTER_TYPE_CHECK_RESULT = 19;
    static final int CALL_CENTER_TYPE_GET_ALLGROUP = 20;
    static final int CALL_CENTER_TYPE_CALLER_WAIT_TIME = 21;
    static final int CALL_CENTER_TYPE_OFFLINE_RESULT = 22;
    static final int CALL_CENTER_TYPE_PASS_OFFLINE = 23;
    static final int CALL_CENTER_TYPE_INVITEOP_RESULT = 24;
    @Retention(RetentionPolicy.SOURCE)
    @interface CallCenterType {
    }

    /**
     * Apply-type codes from -1 for unknown through 5, grouped by the CheckInType marker, which
     * unlike the other markers here is public.
     */
    public static final int CALL_CANTER_APPLY_TYPE_UNKNOWN = -1;
    public static final int CALL_CANTER_APPLY_TYPE_RING = 0;
    public static final int CALL_CANTER_APPLY_TYPE_REJECT = 1;
    public static final int CALL_CANTER_APPLY_TYPE_ANSWER = 2;
    public static final int CALL_CANTER_APPLY_TYPE_TERMINATE = 3;
    public static final int CALL_CANTER_APPLY_TYPE_BREAK = 4;
    public static final int CALL_CANTER_APPLY_TYPE_RESUME = 5;
    @Retention(RetentionPolicy.SOURCE)
    public @interface CheckInType {
    }

    /**
     * Media codes for Media.type, one for each render, snapshot, error or capture event name
     * matched in the Media constructor. MEDIA_TYPE_NONE remains for any other name with the Zmf
     * prefix.
     */
    static final int MEDIA_TYPE_NONE = 0;
    static final int MEDIA_TYPE_RENDER_RECEIVED = 1;
    static final int MEDIA_TYPE_RENDER_START = 2;
    static final int MEDIA_TYPE_SNAPSHOT_COMPLETE = 3;
    static final int MEDIA_TYPE_VIDEO_ERROR = 4;
    static final int MEDIA_TYPE_CAPTURE_START = 5;
    @Retention(RetentionPolicy.SOURCE)
    @interface MediaType {
    }

    /**
     * Family codes for JCNotify.type. create assigns CLI, CONF, STORAGE, CALL_CENTER or MEDIA
     * together with the matching payload field, so type should be checked before cliNotify,
     * confNotify, storageNotify, callCenterNotify or mediaNotify is dereferenced.
     */
    public static final int CLI = 0;
    public static final int CONF = 1;
    public static final int STORAGE = 2;
    public static final int CALL_CENTER = 3;
    public static final int FS = 4;
    public static final int MEDIA = 5;
    public static final int SMGW = 10;
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
    }

    /**
     * Family code from the constants above; it decides which payload field below is non-null.
     */
    public int type;
    /**
     * Copied unchanged from create's cookie argument; none of the parsing here depends on it.
     */
    public int cookie;
    /**
     * Payload slots: create fills only the one matching type and leaves the rest null.
     */
    public Cli cliNotify;
    public Conf confNotify;
    public Storage storageNotify;
    public CallCenter callCenterNotify;
    public Media mediaNotify;

    /**
     * Parses file-transfer notifications. As a non-static inner class it needs an enclosing
     * JCNotify and is built as notify.new Storage(...). Each constructor run sets type and at most
     * one of the five result objects.
     */
    public class Storage implements MtcFs2Constants {
        /**
         * Starts at STORAGE_NONE and is overwritten only when the name matches one of the handled
         * names.
         */
        public @StorageType
        int type = STORAGE_NONE;
        public Progress storageProgress;
        public SendOk sendOk;
        public SendFail sendFail;

        public class Progress {
            public int progress;
        }

        public class SendOk {
            public String uri;
        }

        public class SendFail {
            public int statusCode;
        }

        public class RecvOk {
        }

        public class RecvFail {
            public int statusCode;
        }

        public RecvOk recvOk;
        public RecvFail recvFail;

        /**
         * Decodes one storage notification. The name is matched in two independent if-chains, one
         * for upload names and one for download names. A name equals at most one string, so at
         * most one branch fires, and a download name simply falls through the first chain.
         */
        public Storage(String name, String infoJson) {
            try {
                // A null or empty infoJson becomes "{}", so the opt readers return their defaults:
                // 0 for progress and status codes and an empty string for the link uri. Only
                // malformed non-empty text reaches the catch below.
                JSONObject obj = new JSONObject(TextUtils.isEmpty(infoJson) ? "{}" : infoJson);
                if (TextUtils.equals(name, "MtcFs2UploadProgressNotification")) {
                    type = STORAGE_PROGRESS;
                    storageProgress = new Progress();
                    // Progress is read as an int: a payload holding 42 under the progress key
                    // yields 42, and a missing key yields 0.
                    storageProgress.progress = obj.optInt(MtcFs2Constants.MtcFsProgressKey);
                } else if (TextUtils.equals(name, "MtcFs2UploadOkNotification")) {
                    type = STORAGE_SEND_OK;
                    sendOk = new SendOk();
                    sendOk.uri = obj.optString(MtcFs2Constants.MtcFsLinkUriKey);
                } else if (TextUtils.equals(name, "MtcFs2UploadDidFailNotification")) {
                    type = STORAGE_SEND_FAIL;
                    sendFail = new SendFail();
                    // The failure code is read from the literal key "ReasonCode", not from a
                    // MtcFs2Constants key; a missing key gives 0.
                    sendFail.statusCode = obj.optInt("ReasonCode");
                }
                if (TextUtils.equals(name, "MtcFs2DownloadProgressNotification")) {
                    type = STORAGE_PROGRESS;
                    storageProgress = new Progress();
                    storageProgress.progress = obj.optInt(MtcFs2Constants.MtcFsProgressKey);
                } else if (TextUtils.equals(name, "MtcFs2DownloadOkNotification")) {
                    type = STORAGE_RECV_OK;
                    // A download success carries no fields, so RecvOk is an empty marker object.
                    recvOk = new RecvOk();
                } else if (TextUtils.equals(name, "MtcFs2DownloadDidFailNotification")) {
                    type = STORAGE_RECV_FAIL;
                    recvFail = new RecvFail();
                    recvFail.statusCode = obj.optInt("ReasonCode");
                }
            } catch (JSONException e) {
                // On malformed JSON the stack trace is printed and type stays STORAGE_NONE with
                // every result object null. Only the JSONObject constructor can throw here, and it
                // runs before any branch.
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses conference and gateway notifications. The single constructor compares the name
     * against each known constant in turn and fills the result holder for the first match.
     */
    public class Conf implements MtcConfConstants, MtcSgwConstants {
        /**
         * Package-private and unannotated, unlike Storage.type and Cli.type. It remains CONF_NONE
         * when no name matches or when the JSON text itself cannot be parsed.
         */
        int type = CONF_NONE;

        /**
         * Snapshot taken when a join succeeds. screenUserId and screenRenderId stay null when no
         * screen user is reported. customProperty is filled from the Data string only when that
         * string is itself a JSON object.
         */
        public class JoinOk {
            public String confUri;
            public int confId;
            public int number;
            public String mId;
            public int viewMode;
            public int qualityGrade;
            public boolean videoSquare;
            public String title;
            public String screenUserUri;
            public String screenUserId;
            public String screenRenderId;
            public Region region;
            public String data;
            /**
             * Built in array order from the participant list, with each element given the
             * display-name fallback applied in the constructor.
             */
            public List<Partp> partps;
            public boolean isAutoRecord;
            public String deliveryUri;
            public Map<String, String> customProperty = new HashMap<>();
        }

        public class Region {
            public int rid;
            public String name;
            public String desc;
        }

        /**
         * One participant as decoded here. Wherever this class fills a Partp, userId is derived
         * from uri via MtcEngine.userUriToUserId.
         */
        public class Partp {
            public String uri;
            public String userId;
            public String displayName;
            public int state;
            public int role;
            public String screenRenderId;
        }

        public class JoinFail {
            public int confId;
            public int number;
            public int event;
            public int reason;
        }

        public class Leave {
            public int confId;
            public int number;
            public int event;
            public int reason;
        }

        public class Stop {
            public int number;
            public int reason;
            public String reasonDescription;
        }

        public class QueryOk {
            public String confUri;
            public int number;
            public int capacity;
            public String title;
            public int clientCount;
            public boolean video;
            public Region region;
            /**
             * Members are stored as user ids, converted from the member URIs one by one in list
             * order.
             */
            public List<String> mMembers = new ArrayList<>();
        }

        public class QueryFail {
            public int reason;
            public String detailReason;
        }

        public class AddParticipant {
            public int number;
            public int confId;
            public Partp partp;
        }

        public class RemoveParticipant {
            public int number;
            public int confId;
            public int reason;
            public Partp partp;
        }

        public class ParticipantChanged {
            public int number;
            public int confId;
            public String uri;
            public String userId;
            public String displayName;
            public int state;
            public int role;
        }

        public class VolumeChanged {
            public int number;
            public int confId;
            /**
             * Keyed by user id. If two payload entries resolve to the same user id, the later
             * entry's volume replaces the earlier one.
             */
            public Map<String, Integer> mapVolume;
        }

        public class ErrorEvent {
            public int number;
            public int confId;
            public int event;
            public int reason;
        }

        public class PropChange {
            public int confId;
            public int number;
            public String title;
            public String screenUserUri;
            public String screenUserId;
            public String screenRenderId;
            public Map<String, String> customProperty = new HashMap<>();
        }

        public class MessageReceived {
            public int confId;
            public int number;
            public String fromUserId;
            public String type;
            public String content;
        }

        public class NetStatus {
            public int confId;
            public int number;
            public List<PartpNetStatus> partpNetStatusList;
        }

        public class PartpNetStatus {
            public String userId;
            public int status;
            public boolean isUpstream;
        }

        public class InviteReceived {
            public String confUri;
            public String jsmId;
            public int confNum;
            /**
             * Holds the inviting user. The constructor looks up displayName, and the invite's
             * serialNumber, in the participant list.
             */
            public Partp inviter;
            public String serialNumber;
            public String extraStr;
        }

        public class InviteCancelReceived {
            public String confUri;
            public String jsmId;
            public String initator;
            public int confNum;
            public Partp inviter;
            public String serialNumber;
        }

        public class InviteFail {
            public int confNum;
            public String userId;
            public int eventType;
            public int reason;
            public int confId;
            public String declineReason;
        }

        /**
         * Used for both the success and the failure notification, with succ telling them apart.
         * roomId is set only on success; reason and detailReason are set only on failure.
         */
        public class GetRoomIDResult {
            public boolean succ;
            public String roomId;
            public int reason;
            public String detailReason;
        }

        public class RecordStateNotify {
            public int confId;
            public int confNumber;
            public String userId;
            public int state;
        }

        public class ConfCDAbortNotify {
            public int confId;
            public int confNumber;
            public String userId;
            public String cdAbortUserId;
            public String cdAbortReason;
            public boolean confIsShutDown;
        }

        /**
         * Also shared by success and failure. On failure only succ is set, so token, url and
         * fileUid stay null and offset stays 0.
         */
        public class GetUploadUrlResult {
            public boolean succ;
            public String token;
            public String url;
            public String fileUid;
            public long offset;
        }

        /**
         * Result slots: the constructor assigns at most one of them, matching type. stop is shared
         * by the two cancel-reservation outcomes.
         */
        public JoinOk joinOk;
        public JoinFail joinFail;
        public Leave leave;
        public Stop stop;
        public QueryOk queryOk;
        public QueryFail queryFail;
        public AddParticipant addParticipant;
        public RemoveParticipant removeParticipant;
        public ParticipantChanged participantChanged;
        public VolumeChanged volumeChanged;
        public ErrorEvent errorEvent;
        public PropChange propChange;
        public MessageReceived messageReceived;
        public NetStatus netStatus;
        public InviteReceived inviteReceived;
        public InviteCancelReceived inviteCancelReceived;
        public InviteFail inviteFail;
        public GetRoomIDResult getRoomIdResult;
        public RecordStateNotify recordStateNotify;
        public GetUploadUrlResult getUploadUrlResult;
        public ConfCDAbortNotify confCDAbortNotify;

        /**
         * Matches name against the conference and gateway constants in a fixed order and decodes
         * the JSON fields for the first match. A JSONException from a strict getter (getJSONArray,
         * getString, getBoolean) jumps to the outer catch. The branch's type and the fields read
         * before the failing getter then stay set, while later fields keep their defaults.
         */
        public Conf(String name, String infoJson) {
            try {
                // Same empty-text rule as Storage: null or empty infoJson parses as {}, so opt
                // readers yield 0, false or empty strings. Strict getters on that empty object
                // still throw.
                JSONObject obj = new JSONObject(TextUtils.isEmpty(infoJson) ? "{}" : infoJson);
                if (TextUtils.equals(name, MtcConfConstants.MtcConfQueryOkNotification)) {
                    type = CONF_QUERY_OK;
                    queryOk = new QueryOk();
                    queryOk.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    queryOk.capacity = obj.optInt(MtcConfConstants.MtcConfCapacityKey);
                    queryOk.title = obj.optString(MtcConfConstants.MtcConfTitleKey);
                    queryOk.confUri = obj.optString(MtcConfConstants.MtcConfUriKey);
                    queryOk.video = obj.optBoolean(MtcConfConstants.MtcConfIsVideoKey);
                    queryOk.region = new Region();
                    queryOk.region.rid = obj.optInt(MtcConfConstants.MtcRegionIdKey);
                    queryOk.region.name = obj.optString(MtcConfConstants.MtcRegionNameKey);
                    queryOk.region.desc = obj.optString(MtcConfConstants.MtcRegionDescKey);
                    queryOk.clientCount = obj.optInt(MtcConfConstants.MtcConfClientCountKey);
                    // getJSONArray is strict: if the member list key is absent, the outer catch
                    // ends parsing, leaving type CONF_QUERY_OK and mMembers empty.
                    JSONArray jsonArray = obj.getJSONArray(MtcConfConstants.MtcConfMemberListKey);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each member URI is converted to a user id through the MtcEngine
                        // singleton; three URIs in the array yield three ids in the same order.
                        queryOk.mMembers.add(MtcEngine.getInstance().userUriToUserId(jsonArray.getString(i)));
                    }
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfQueryDidFailNotification)) {
                    type = CONF_QUERY_FAIL;
                    queryFail = new QueryFail();
                    queryFail.reason = obj.optInt(MtcConfConstants.MtcConfReasonKey);
                    queryFail.detailReason = obj.optString(MtcConfConstants.MtcConfDetailReasonKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfJoinOkNotification)) {
                    type = CONF_JOIN_OK;
                    joinOk = new JoinOk();
                    joinOk.confUri = obj.optString(MtcConfConstants.MtcConfUriKey);
                    joinOk.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    joinOk.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    joinOk.mId = obj.optString(MtcConfConstants.MtcConfMidKey);
                    joinOk.viewMode = obj.optInt(MtcConfConstants.MtcConfViewModeKey);
                    joinOk.qualityGrade = obj.optInt(MtcConfConstants.MtcConfQualityGradeKey);
                    joinOk.videoSquare = obj.optBoolean(MtcConfConstants.MtcConfVideoSquareKey);
                    joinOk.title = obj.optString(MtcConfConstants.MtcConfTitleKey);
                    joinOk.screenUserUri = obj.optString(MtcConfConstants.MtcConfScreenUserKey);
                    // The screen-sharing user is optional: with an empty uri, screenUserId and
                    // screenRenderId are left null instead of being converted.
                    if (!TextUtils.isEmpty(joinOk.screenUserUri)) {
                        joinOk.screenUserId = MtcEngine.getInstance().userUriToUserId(joinOk.screenUserUri);
                        // The renderer id comes from the native conference property "ScreenURI",
                        // looked up by confId, so confId must already be read from the JSON before
                        // this line.
                        joinOk.screenRenderId = MtcConf.Mtc_ConfGetProp(joinOk.confId, "ScreenURI");
                    }
                    joinOk.region = new Region();
                    joinOk.region.rid = obj.optInt(MtcConfConstants.MtcRegionIdKey);
                    joinOk.region.name = obj.optString(MtcConfConstants.MtcRegionNameKey);
                    joinOk.region.desc = obj.optString(MtcConfConstants.MtcRegionDescKey);
                    joinOk.data = obj.optString(MtcConfConstants.MtcConfDataKey);
                    joinOk.partps = new ArrayList<>();
                    joinOk.isAutoRecord = obj.optBoolean(MtcConfConstants.MtcConfIsAutoRecordKey);
                    // deliveryUri is likewise fetched from the native property "DeliveryURI" by
                    // confId, not from the JSON payload.
                    joinOk.deliveryUri = MtcConf.Mtc_ConfGetProp(joinOk.confId, "DeliveryURI");
                    // Strict read. A missing participant list throws here, so partps stays empty
                    // and customProperty is never parsed, although type is already CONF_JOIN_OK.
                    JSONArray partpjsonArray = obj.getJSONArray(MtcConfConstants.MtcConfPartpLstKey);
                    for (int i = 0; i < partpjsonArray.length(); i++) {
                        JSONObject itemObj = partpjsonArray.getJSONObject(i);
                        Partp item = new Partp();
                        item.uri = itemObj.optString(MtcConfConstants.MtcConfUserUriKey);
                        item.userId = MtcEngine.getInstance().userUriToUserId(item.uri);
                        item.displayName = itemObj.optString(MtcConfConstants.MtcConfDisplayNameKey);
                        item.state = itemObj.optInt(MtcConfConstants.MtcConfStateKey);
                        item.role = itemObj.optInt(MtcConfConstants.MtcConfRoleKey);
                        // When the display name sent equals the URI, the user id replaces it. A
                        // displayName equal to uri becomes userId; any other text, including an
                        // empty one, is kept.
                        if (TextUtils.equals(item.displayName, item.uri)) {
                            item.displayName = item.userId;
                        }
                        joinOk.partps.add(item);
                    }


                    // A nested try isolates the custom-property parse, so a failure here only
                    // leaves customProperty empty and does not undo the fields above. Each key's
                    // value is copied as text via optString, so nested objects or numbers become
                    // their string form.
                    try {
                        String propertyString = obj.getString(MtcConfConstants.MtcConfDataKey);
                        JSONObject propertyObj = new JSONObject(propertyString);
                        Iterator iterator = propertyObj.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            String value = propertyObj.optString(key);
                            joinOk.customProperty.put(key, value);
                        }
                    } catch (JSONException e) {
                    }
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfJoinDidFailNotification)) {
                    type = CONF_JOIN_FAIL;
                    joinFail = new JoinFail();
                    joinFail.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    joinFail.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    joinFail.event = obj.optInt(MtcConfConstants.MtcConfEventKey);
                    joinFail.reason = obj.optInt(MtcConfConstants.MtcConfReasonKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfJoinedNotification)) {
                    // A participant joining is reported as CONF_ADD_PARTICIPANT. Its fields sit at
                    // the top level of the JSON rather than in a list, and the same display-name
                    // fallback applies.
                    type = CONF_ADD_PARTICIPANT;
                    addParticipant = new AddParticipant();
                    addParticipant.partp = new Partp();
                    addParticipant.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    addParticipant.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    addParticipant.partp.uri = obj.optString(MtcConfConstants.MtcConfUserUriKey);
                    addParticipant.partp.userId = MtcEngine.getInstance().userUriToUserId(addParticipant.partp.uri);
                    addParticipant.partp.displayName = obj.optString(MtcConfConstants.MtcConfDisplayNameKey);
                    addParticipant.partp.state = obj.optInt(MtcConfConstants.MtcConfStateKey);
                    addParticipant.partp.role = obj.optInt(MtcConfConstants.MtcConfRoleKey);
                    if (TextUtils.equals(addParticipant.partp.displayName, addParticipant.partp.uri)) {
                        addParticipant.partp.displayName = addParticipant.partp.userId;
                    }
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfDidLeaveNotification)) {
                    type = CONF_LEAVE;
                    leave = new Leave();
                    leave.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    leave.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    leave.event = obj.optInt(MtcConfConstants.MtcConfEventKey);
                    leave.reason = obj.optInt(MtcConfConstants.MtcConfReasonKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfCancelReservationOkNotification)) {
                    type = CONF_CANCEL_RESERVATION_Ok;
                    stop = new Stop();
                    stop.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfCancelReservationDidFailNotification)) {
                    type = CONF_CANCEL_RESERVATION_FAIL;
                    stop = new Stop();
                    stop.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    stop.reason = obj.optInt(MtcConfConstants.MtcConfReasonKey);
                    stop.reasonDescription = obj.optString(MtcConfConstants.MtcConfDetailReasonKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfLeavedNotification)) {
                    // A participant leaving becomes CONF_REMOVE_PARTICIPANT. Only uri and userId
                    // of the Partp are filled, so displayName, state and role keep their defaults.
                    type = CONF_REMOVE_PARTICIPANT;
                    removeParticipant = new RemoveParticipant();
                    removeParticipant.partp = new Partp();
                    removeParticipant.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    removeParticipant.reason = obj.optInt(MtcConfConstants.MtcConfReasonKey);
                    removeParticipant.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    removeParticipant.partp.uri = obj.optString(MtcConfConstants.MtcConfUserUriKey);
                    removeParticipant.partp.userId = MtcEngine.getInstance().userUriToUserId(removeParticipant.partp.uri);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfParticipantChangedNotification)) {
                    type = CONF_PARTICIPANT_CNANGED;
                    participantChanged = new ParticipantChanged();
                    participantChanged.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    participantChanged.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    participantChanged.uri = obj.optString(MtcConfConstants.MtcConfUserUriKey);
                    participantChanged.userId = MtcEngine.getInstance().userUriToUserId(participantChanged.uri);
                    participantChanged.displayName = obj.optString(MtcConfConstants.MtcConfDisplayNameKey);
                    participantChanged.state = obj.optInt(MtcConfConstants.MtcConfStateKey);
                    participantChanged.role = obj.optInt(MtcConfConstants.MtcConfRoleKey);
                    if (TextUtils.equals(participantChanged.displayName, participantChanged.uri)) {
                        participantChanged.displayName = participantChanged.userId;
                    }
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfVolumeChangedNotification)) {
                    type = CONF_VOLUME_CHANGED;
                    volumeChanged = new VolumeChanged();
                    volumeChanged.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    volumeChanged.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    volumeChanged.mapVolume = new HashMap<>();
                    // Strict read of the volume list: if it is missing, mapVolume stays an empty
                    // map and the catch ends parsing.
                    JSONArray volumeArray = obj.getJSONArray(MtcConfConstants.MtcConfPartpVolumeLstKey);
                    for (int i = 0; i < volumeArray.length(); i++) {
                        JSONObject volumeItem = volumeArray.getJSONObject(i);
                        // Each entry maps the converted user id to its volume. Two entries for the
                        // same user with volumes 10 then 30 leave 30 in the map.
                        volumeChanged.mapVolume.put(MtcEngine.getInstance().userUriToUserId(volumeItem.optString(MtcConfConstants.MtcConfUserUriKey)), volumeItem.optInt(MtcConfConstants.MtcConfVolumeKey));
                    }
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfErrorNotification)) {
                    type = CONF_ERROR_EVENT;
                    errorEvent = new ErrorEvent();
                    errorEvent.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    errorEvent.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    errorEvent.event = obj.optInt(MtcConfConstants.MtcConfEventKey);
                    errorEvent.reason = obj.optInt(MtcConfConstants.MtcConfReasonKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfPropertyChangedNotfication)) {
                    type = CONF_PROP_CNANGED;
                    propChange = new PropChange();
                    propChange.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    propChange.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    propChange.title = obj.optString(MtcConfConstants.MtcConfTitleKey);
                    propChange.screenUserUri = obj.optString(MtcConfConstants.MtcConfScreenUserKey);
                    // As in JoinOk, the screen fields are resolved only for a non-empty screen
                    // user URI, using the confId read just above.
                    if (!TextUtils.isEmpty(propChange.screenUserUri)) {
                        propChange.screenUserId = MtcEngine.getInstance().userUriToUserId(propChange.screenUserUri);
                        propChange.screenRenderId = MtcConf.Mtc_ConfGetProp(propChange.confId, "ScreenURI");
                    }
                    // Same key-by-key copy of the Data object into customProperty as in JoinOk,
                    // except that here Data is not also kept as a raw string.
                    try {
                        String propertyString = obj.getString(MtcConfConstants.MtcConfDataKey);
                        JSONObject propertyObj = new JSONObject(propertyString);
                        Iterator iterator = propertyObj.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            String value = propertyObj.optString(key);
                            propChange.customProperty.put(key, value);
                        }

                    } catch (JSONException e) { //包含了两种情况，一种是没有这一属性 另一种是属性不是json格式
                    }
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfDataReceivedNotification) ||
                        TextUtils.equals(name, MtcConfConstants.MtcConfBypassDataReceivedNotification) ||
                        TextUtils.equals(name, MtcConfConstants.MtcConfTextReceivedNotification)) {
                    // Three notification names share CONF_MESSAGE_RECEIVED; the inner check
                    // separates plain text from data messages.
                    type = CONF_MESSAGE_RECEIVED;
                    messageReceived = new MessageReceived();
                    messageReceived.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    messageReceived.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    // Text messages get the fixed type "text", a sender id and the text key's
                    // content. Data and bypass-data messages take type and content from their data
                    // keys and leave fromUserId null.
                    if (TextUtils.equals(name, MtcConfConstants.MtcConfTextReceivedNotification)) {
                        messageReceived.type = "text";
                        messageReceived.fromUserId = MtcEngine.getInstance().userUriToUserId(obj.optString(MtcConfConstants.MtcConfUserUriKey));
                        messageReceived.content = obj.optString(MtcConfConstants.MtcConfTextKey);
                    } else {
                        messageReceived.type = obj.optString(MtcConfConstants.MtcConfDataTypeKey);
                        messageReceived.content = obj.optString(MtcConfConstants.MtcConfDataContentKey);
                    }
                } else if (TextUtils.equals(name, MtcSgwConstants.MtcSgwDeliInviteOkNotification)) {
                    // Both gateway invite results carry no payload here; only the type code is
                    // set.
                    type = CONF_SIP_INVITE_OK;
                } else if (TextUtils.equals(name, MtcSgwConstants.MtcSgwDeliInviteDidFailNotification)) {
                    type = CONF_SIP_INVITE_FAIL;
                } else if (MtcConfConstants.MtcConfInviteReceivedNotification.equals(name)) {
                    type = CONF_INVITE_RECEIVED;
                    inviteReceived = new InviteReceived();
                    inviteReceived.confUri = obj.optString(MtcConfConstants.MtcConfUriKey);
                    inviteReceived.jsmId = obj.optString(MtcConfConstants.MtcConfJsmidKey);
                    inviteReceived.confNum = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    inviteReceived.extraStr = obj.optString(MtcConfConstants.MtcConfExInfoKey);
                    Partp p = new Partp();
                    p.uri = obj.optString(MtcConfConstants.MtcConfUserUriKey);
                    p.userId = MtcEngine.getInstance().userUriToUserId(p.uri);
                    inviteReceived.inviter = p;
                    JSONArray partpLst = obj.getJSONArray(MtcConfConstants.MtcConfPartpLstKey);
                    // An empty participant list leaves the inviter's displayName and serialNumber
                    // null.
                    if (partpLst.length() > 0) {
                        JSONObject pLst = partpLst.getJSONObject(0);
                        // With several participants, each one whose URI equals the inviter's
                        // supplies displayName and the "CustomSerial" value. If more than one
                        // matches, the last wins; if none matches, both stay null. The object
                        // fetched at index 0 above is overwritten on the first pass.
                        if (partpLst.length() > 1) {
                            for (int i = 0; i < partpLst.length(); i++) {
                                pLst = partpLst.getJSONObject(i);
                                String uriString = pLst.optString(MtcConfConstants.MtcConfUserUriKey);
                                if (TextUtils.equals(uriString, p.uri)) {
                                    p.displayName = pLst.optString(MtcConfConstants.MtcConfDisplayNameKey);
                                    inviteReceived.serialNumber = pLst.optString("CustomSerial");
                                }
                            }
                        } else {
                            // With exactly one participant, that entry is taken as the inviter's
                            // without comparing URIs.
                            p.displayName = pLst.optString(MtcConfConstants.MtcConfDisplayNameKey);
                            inviteReceived.serialNumber = pLst.optString("CustomSerial");
                        }
                    }
                } else if (MtcConfConstants.MtcConfCancelReceivedNotification.equals(name)) {
                    // A cancelled invite keeps the initiator string as sent and builds an inviter
                    // Partp with only uri and userId.
                    type = CONF_INVITE_CANCEL;
                    inviteCancelReceived = new InviteCancelReceived();
                    inviteCancelReceived.confUri = obj.optString(MtcConfConstants.MtcConfUriKey);
                    inviteCancelReceived.jsmId = obj.optString(MtcConfConstants.MtcConfJsmidKey);
                    inviteCancelReceived.confNum = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    inviteCancelReceived.initator = obj.optString(MtcConfConstants.MtcConfInitiatorKey);
                    Partp p = new Partp();
                    p.uri = obj.optString(MtcConfConstants.MtcConfUserUriKey);
                    p.userId = MtcEngine.getInstance().userUriToUserId(p.uri);
                    inviteCancelReceived.inviter = p;
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfNetworkStatusChangedNotification)) {
                    type = CONF_NETWORK_STATUSES_CHANGED;
                    netStatus = new NetStatus();
                    netStatus.partpNetStatusList = new ArrayList<>();
                    netStatus.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    netStatus.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);

                    // Strict read. Each entry adds a PartpNetStatus in array order with a
                    // converted user id, a status code and an upstream flag; a missing list ends
                    // parsing with the list empty.
                    JSONArray netStatusList = obj.getJSONArray(MtcConfConstants.MtcConfPartpNetworkStatusListKey);
                    for (int i = 0; i < netStatusList.length(); i++) {
                        JSONObject netStatusObj = netStatusList.getJSONObject(i);
                        PartpNetStatus partpNetStatus = new PartpNetStatus();
                        partpNetStatus.userId = MtcEngine.getInstance().userUriToUserId(netStatusObj.optString(MtcConfConstants.MtcConfUserUriKey));
                        partpNetStatus.status = netStatusObj.optInt(MtcConfConstants.MtcConfNetworkStatusKey);
                        partpNetStatus.isUpstream = netStatusObj.optBoolean(MtcConfConstants.MtcConfIsUpstreamKey);
                        netStatus.partpNetStatusList.add(partpNetStatus);
                    }

                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfInviteDidFailNotification)) {
                    type = CONF_INVITE_FAIL;
                    inviteFail = new InviteFail();
                    inviteFail.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    inviteFail.confNum = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    inviteFail.userId = MtcEngine.getInstance().userUriToUserId(obj.optString(MtcConfConstants.MtcConfUserUriKey));
                    inviteFail.eventType = obj.optInt(MtcConfConstants.MtcConfEventKey);
                    inviteFail.reason = obj.optInt(MtcConfConstants.MtcConfReasonKey);
                    inviteFail.declineReason = obj.optString(MtcConfConstants.MtcConfDeclineReasonKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfGenerateRoomIdOkNotification)) {
                    // Room-id success and failure both report CONF_GET_ROOMID, and
                    // getRoomIdResult.succ is what distinguishes them.
                    type = CONF_GET_ROOMID;
                    getRoomIdResult = new GetRoomIDResult();
                    getRoomIdResult.roomId = obj.optString(MtcConfConstants.MtcConfRoomIdKey);
                    getRoomIdResult.succ = true;
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfGenerateRoomIdDidFailNotification)) {
                    type = CONF_GET_ROOMID;
                    getRoomIdResult = new GetRoomIDResult();
                    getRoomIdResult.reason = obj.optInt(MtcConfConstants.MtcConfReasonKey);
                    getRoomIdResult.detailReason = obj.optString(MtcConfConstants.MtcConfDetailReasonKey);
                    getRoomIdResult.succ = false;
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfRecordStateReceivedNotification)) {
                    type = CONF_RECORD_STATE;
                    recordStateNotify = new RecordStateNotify();
                    recordStateNotify.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    recordStateNotify.confNumber = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    recordStateNotify.userId = MtcEngine.getInstance().userUriToUserId(obj.optString(MtcConfConstants.MtcConfUserUriKey));
                    recordStateNotify.state = obj.optInt(MtcConfConstants.MtcConfRecordStatusKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfCDAbortEventNotification)) {
                    type = CONF_CD_ABORT;
                    confCDAbortNotify = new ConfCDAbortNotify();
                    confCDAbortNotify.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    confCDAbortNotify.confNumber = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    // The user id here is converted from the value under MtcConfUriKey, whereas
                    // other branches convert the value under MtcConfUserUriKey.
                    confCDAbortNotify.userId = MtcEngine.getInstance().userUriToUserId(obj.optString(MtcConfConstants.MtcConfUriKey));
                    // These three reads are strict. A missing abort user, reason or shutdown flag
                    // throws, leaving the fields after it unset while type is already
                    // CONF_CD_ABORT.
                    confCDAbortNotify.cdAbortUserId = obj.getString(MtcConfConstants.MtcConfCDAbortUserIdKey);
                    confCDAbortNotify.cdAbortReason = obj.getString(MtcConfConstants.MtcConfCDAbortReasonKey);
                    confCDAbortNotify.confIsShutDown = obj.getBoolean(MtcConfConstants.MtcConfIsShutDownKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfGetUploadUrlOkNotification)) {
                    // Upload-url success and failure share CONF_GET_UPLOAD_URL. offset is read as
                    // a long via optLong and defaults to 0.
                    type = CONF_GET_UPLOAD_URL;
                    getUploadUrlResult = new GetUploadUrlResult();
                    getUploadUrlResult.succ = true;
                    getUploadUrlResult.token = obj.optString(MtcConfConstants.MtcConfTokenKey);
                    getUploadUrlResult.url = obj.optString(MtcConfConstants.MtcConfUploadUrlKey);
                    getUploadUrlResult.fileUid = obj.optString(MtcConfConstants.MtcConfFileUidKey);
                    getUploadUrlResult.offset = obj.optLong(MtcConfConstants.MtcConfOffsetKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfGetUploadUrlDidFailNotification)) {
                    type = CONF_GET_UPLOAD_URL;
                    getUploadUrlResult = new GetUploadUrlResult();
                    getUploadUrlResult.succ = false;
                }
            } catch (JSONException e) {
                // Catches malformed JSON and each strict-getter failure in the branches above. The
                // stack trace is printed, and the partly filled object is still returned to
                // create.
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes login, logout, reconnect, property and online-message notifications for names with
     * the TAG_CLI or TAG_UE prefixes.
     */
    public class Cli implements MtcCliConstants, MtcUeConstants {
        /**
         * Set to CLI_NONE first by the parsing constructor, and left at 0, the same value, by the
         * empty one.
         */
        public @CliType
        int type;

        public class LoginOk {
            public String uid;
        }

        public class LoginFail {
            public int statusCode;
        }

        public class DidLogout {
            public int statusCode;
        }

        public class Logouted {
            public int statusCode;
        }

        public class PropertyGetOk {
            public String name;
        }

        public class SendOnlineMessage {
            public boolean succ;
            public String reason;
        }

        public class RecvOnlineMessage {
            public String userId;
            public String text;
        }

        public LoginOk loginOk;
        public LoginFail loginFail;
        public DidLogout didLogout;
        public Logouted logouted;
        public PropertyGetOk propertyGetOk;
        public SendOnlineMessage sendOnlineMessage;
        public RecvOnlineMessage recvOnlineMessage;

        /**
         * Builds an empty Cli: type is 0 (CLI_NONE) and every result slot is null until set by
         * hand.
         */
        public Cli() {
        }

        /**
         * Matches name with equals called on name, so name must be non-null; create has already
         * called startsWith on it.
         */
        public Cli(String name, String infoJson) {
            // 非所有通知都带JSON，因此这里不用快速失败处理
            type = CLI_NONE;
            // obj stays null when infoJson is null or not valid JSON. The login-ok, reconnecting,
            // reconnect-ok and send-ok branches never read obj. Every other handled branch calls
            // an opt method on obj, so it relies on infoJson having parsed.
            JSONObject obj = null;
            if (infoJson != null) {
                try {
                    obj = new JSONObject(infoJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (name.equals(MtcCliConstants.MtcCliServerLoginOkNotification)) {
                type = CLI_LOGIN_OK;
                loginOk = new LoginOk();
                // The uid is not taken from the payload; it is read from MtcUe.Mtc_UeGetUid at
                // parse time.
                loginOk.uid = MtcUe.Mtc_UeGetUid();
            } else if (name.equals(MtcCliConstants.MtcCliServerLoginDidFailNotification)) {
                type = CLI_LOGIN_FAIL;
                loginFail = new LoginFail();
                // Status codes for login failure and both logout variants come from the same
                // status-code key and default to 0.
                loginFail.statusCode = obj.optInt(MtcCliConstants.MtcCliStatusCodeKey);
            } else if (name.equals(MtcCliConstants.MtcCliServerDidLogoutNotification)) {
                type = CLI_DID_LOGOUT;
                didLogout = new DidLogout();
                didLogout.statusCode = obj.optInt(MtcCliConstants.MtcCliStatusCodeKey);
            } else if (name.equals(MtcCliConstants.MtcCliServerLogoutedNotification)) {
                type = CLI_LOGOUTED;
                logouted = new Logouted();
                logouted.statusCode = obj.optInt(MtcCliConstants.MtcCliStatusCodeKey);
            } else if (name.equals(MtcCliConstants.MtcCliReconnectingNotification)) {
                type = CLI_RECONNECTING;
            } else if (name.equals(MtcCliConstants.MtcCliReconnectOkNotification)) {
                type = CLI_RECONNECT_OK;
            } else if (name.equals(MtcUeConstants.MtcUeGetPropertyOkNotification)) {
                final String propName = obj.optString(MtcUeConstants.MtcUePropertyNameKey);
                final String propValue = obj.optString(MtcUeConstants.MtcUePropertyValueKey);
                // Only the "Basic.NickName" property is surfaced. For any other property name,
                // type stays CLI_NONE and propertyGetOk stays null, although propName and
                // propValue were read.
                if (TextUtils.equals(propName, "Basic.NickName")) {
                    type = CLI_PROPERTY_GET_OK;
                    propertyGetOk = new PropertyGetOk();
                    propertyGetOk.name = propValue;
                }
            } else if (name.equals(MtcUeConstants.MtcUeSendOnlineMessageDidFailNotification)) {
                // Send failure and send success share CLI_SEND_ONLINE_MESSAGE. succ separates
                // them, and reason is filled only on failure.
                type = CLI_SEND_ONLINE_MESSAGE;
                sendOnlineMessage = new SendOnlineMessage();
                sendOnlineMessage.succ = false;
                sendOnlineMessage.reason = obj.optString(MtcUeConstants.MtcImReasonKey);
            } else if (name.equals(MtcUeConstants.MtcUeSendOnlineMessageOkNotification)) {
                type = CLI_SEND_ONLINE_MESSAGE;
                sendOnlineMessage = new SendOnlineMessage();
                sendOnlineMessage.succ = true;
            } else if (name.equals(MtcUeConstants.MtcUeOnlineMessageDidReceiveNotification)) {
                type = CLI_RECV_ONLINE_MESSAGE;
                recvOnlineMessage = new RecvOnlineMessage();
                recvOnlineMessage.text = obj.optString(MtcUeConstants.MtcImTextKey);
                // The sender URI is converted to a user id through MtcEngine, like the participant
                // URIs in Conf.
                recvOnlineMessage.userId = MtcEngine.getInstance().userUriToUserId(obj.optString(MtcUeConstants.MtcImSenderUriKey));
            }
        }
    }

    /**
     * Decodes call-center notifications: queue counts, operator check-in and check-out, transfer,
     * urgent apply, groups and offline results. Its fields are package-private, so only code in
     * this package can read them.
     */
    class CallCenter implements MtcCcConstants, MtcConfConstants {
        int type = CALL_CENTER_TYPE_NONE;

        class CreateOk {
            String uri;
            String serialNumber;
        }

        class CreateFail {
            String reason;
        }

        class QueryWaitCountOk {
            int count;
            int time;
        }

        class CheckinOk {
            public int state;
            public long opOnlineTime;
            public long opBreakTime;
            public long opCallTimes;
        }

        class CheckOutFail {
            int error;
        }

        class UrgentApplyResult {
            boolean succ;
            String serialNumber;
        }

        class UrgentResultRecive {
            boolean succ;
        }

        class UrgentRequestRecive {
            String serialNumber;
            String caller;
        }

        class JCCallCenterOPPartp {
            String groupId;
            String stuffId;
        }

        class QueryAvaliableOpsResult {
            public boolean succ;
            public List<JCCallCenterOPPartp> partps;
        }

        class CheckResultReceived {
            String serialNumber;
            String error;
            boolean pass;
            String account;
        }

        class JCCallCenterGetAllGroups {
            /**
             * Kept as the raw JSONArray from the payload, not parsed into objects. It is null on
             * failure, and also on success when the groups key is absent or not an array.
             */
            public JSONArray groups;
            public boolean succ;
        }

        class CallerWaitTimeReceived {
            public int time;
        }

        class OffLineResult {
            public boolean succ;
        }

        class InviteOpResult {
            public boolean result;
            public String error;
        }

        CreateOk createOk;
        CreateFail createFail;
        CheckinOk checkinOk;
        QueryWaitCountOk queryWaitCountOk;
        CheckOutFail checkOutFail;
        UrgentApplyResult urgentApplyResult;
        UrgentResultRecive urgentResultRecive;
        UrgentRequestRecive urgentRequestRecive;
        QueryAvaliableOpsResult queryAvaliableOpsResult;
        CheckResultReceived checkResultReceived;
        JCCallCenterGetAllGroups getAllGroups;
        CallerWaitTimeReceived callerWaitTimeReceived;
        OffLineResult offLineResult;
        InviteOpResult inviteOpResult;

        /**
         * Compares by calling equals on each constant, so a null name just matches nothing. type
         * stays CALL_CENTER_TYPE_NONE for any unmatched name.
         */
        CallCenter(String name, String infoJson) {
            // As in Cli, obj is null for null or malformed infoJson. Only the two wait-count
            // success branches test for null. Branches that set only a type never touch obj, and
            // the rest read from it directly.
            JSONObject obj = null;
            if (infoJson != null) {
                try {
                    obj = new JSONObject(infoJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (MtcCcConstants.MtcCcCreateOkNotification.equals(name)) {
                type = CALL_CENTER_TYPE_CREATE_OK;
                createOk = new CreateOk();
                createOk.uri = obj.optString(MtcConfConstants.MtcConfUriKey);
                createOk.serialNumber = obj.optString(MtcCcConstants.MtcCcSerialNoKey);
            } else if (MtcCcConstants.MtcCcCreateDidFailNotification.equals(name)) {
                type = CALL_CENTER_TYPE_CREATE_FAIL;
                createFail = new CreateFail();
                createFail.reason = obj.optString(MtcCcConstants.MtcCcReasonKey);
            } else if (MtcCcConstants.MtcCcGetWaitCountOkNotification.equals(name)) {
                // With no parsed JSON, the wait-count success is dropped entirely: type stays
                // CALL_CENTER_TYPE_NONE and queryWaitCountOk stays null.
                if (obj != null) {
                    type = CALL_CENTER_TYPE_QUERY_WAIT_COUNT_OK;
                    queryWaitCountOk = new QueryWaitCountOk();
                    queryWaitCountOk.count = obj.optInt(MtcCcConstants.MtcCcWaitCountKey);
                    // time holds the value under the ETA key. The all-wait-count branch below
                    // reuses this holder without setting it, so time stays 0 there.
                    queryWaitCountOk.time = obj.optInt(MtcCcConstants.MtcCcEtaKey);
                }
            } else if (MtcCcConstants.MtcCcGetWaitCountDidFailNotification.equals(name)) {
                type = CALL_CENTER_TYPE_QUERY_WAIT_COUNT_FAIL;
            } else if (MtcCcConstants.MtcCcCheckInOkNotification.equals(name)) {
                type = CALL_CENTER_TYPE_CHECK_IN_OK;
                checkinOk = new CheckinOk();
                checkinOk.state = obj.optInt(MtcCcConstants.MtcCcOpStateKey);
                checkinOk.opOnlineTime = obj.optLong(MtcCcConstants.MtcCcOpOnlineTimeKey);
                checkinOk.opBreakTime = obj.optLong(MtcCcConstants.MtcCcOpBreakTimeKey);
                checkinOk.opCallTimes = obj.optLong(MtcCcConstants.MtcCcOpCallTimesKey);
            } else if (MtcCcConstants.MtcCcCheckInDidFailNotification.equals(name)) {
                type = CALL_CENTER_TYPE_CHECK_IN_FAIL;
            } else if (MtcCcConstants.MtcCcCheckOutOkNotification.equals(name)) {
                type = CALL_CENTER_TYPE_CHECK_OUT_OK;
            } else if (MtcCcConstants.MtcCcCheckOutDidFailNotification.equals(name)) {
                type = CALL_CENTER_TYPE_CHECK_OUT_FAIL;
                checkOutFail = new CheckOutFail();
                String error = obj.optString(MtcCcConstants.MtcCcErrorKey);
                // error becomes 1 only when the error text contains "the last online operator",
                // otherwise 0. An empty or missing error, read as an empty string, gives 0.
                checkOutFail.error = !TextUtils.isEmpty(error) && error.contains("the last online operator") ? 1 : 0;
            } else if (MtcCcConstants.MtcCcApplyOkNotification.equals(name)) {
                type = CALL_CENTER_TYPE_APPLY_OK;
            } else if (MtcCcConstants.MtcCcApplyDidFailNotification.equals(name)) {
                type = CALL_CENTER_TYPE_APPLY_FAIL;
            } else if (MtcCcConstants.MtcCcKeepAliveOkNotification.equals(name)) {
                type = CALL_CENTER_TYPE_KEEP_ALIVE_OK;
            } else if (MtcCcConstants.MtcCcKeepAliveDidFailNotification.equals(name)) {
                type = CALL_CENTER_TYPE_KEEP_ALIVE_FAIL;
            } else if (MtcCcConstants.MtcCcTransferCallOkNotification.equals(name)) {
                type = CALL_CENTER_TYPE_TRANSFER_OK;
            } else if (MtcCcConstants.MtcCcTransferCallDidFailNotification.equals(name)) {
                type = CALL_CENTER_TYPE_TRANSFER_FAIL;
            } else if (MtcCcConstants.MtcCcUrgentApplyOkNotification.equals(name)) {
                type = CALL_CENTER_TYPE_URGENT_APPLY_RESULT;
                urgentApplyResult = new UrgentApplyResult();
                urgentApplyResult.succ = true;
                urgentApplyResult.serialNumber = obj.optString(MtcCcConstants.MtcCcSerialNoKey);
            } else if (MtcCcConstants.MtcCcUrgentApplyFailedNotification.equals(name)) {
                type = CALL_CENTER_TYPE_URGENT_APPLY_RESULT;
                urgentApplyResult = new UrgentApplyResult();
                urgentApplyResult.succ = false;
                urgentApplyResult.serialNumber = obj.optString(MtcCcConstants.MtcCcSerialNoKey);
            } else if (MtcCcConstants.MtcCcUrgentApplyResultReceivedNotification.equals(name)) {
                type = CALL_CENTER_TYPE_URGENT_RESULT_RECV;
                urgentResultRecive = new UrgentResultRecive();
                // succ is true only for the exact string "1". The values "0" and "true", or a
                // missing key read as an empty string, give false.
                urgentResultRecive.succ = obj.optString(MtcCcConstants.MtcCcUrgentApplyResultKey).equals("1");
            } else if (MtcCcConstants.MtcCcUrgentApplyReceivedNotification.equals(name)) {
                type = CALL_CENTER_TYPE_URGENT_REQUEST_RECV;
                urgentRequestRecive = new UrgentRequestRecive();
                urgentRequestRecive.serialNumber = obj.optString(MtcCcConstants.MtcCcSerialNoKey);
                urgentRequestRecive.caller = obj.optString(MtcCcConstants.MtcCcCallerKey);
            } else if (MtcCcConstants.MtcCcQueryAvailableOpsOkNotification.equals(name)) {
                type = CALL_CENTER_TYPE_QUERY_AVAILABLEOPS_RESULT;
                queryAvaliableOpsResult = new QueryAvaliableOpsResult();
                queryAvaliableOpsResult.partps = new ArrayList<>();
                queryAvaliableOpsResult.succ = true;
                // optJSONArray returns null for a missing or non-array value, which leaves partps
                // an empty list while succ is still true.
                JSONArray opsArray = obj.optJSONArray(MtcCcConstants.MtcCcOpsListKey);
                if (opsArray != null) {
                    for (int i = 0; i < opsArray.length(); i++) {
                        // A per-element try skips an entry that is not a JSON object and keeps
                        // looping, so partps may hold fewer items than the array. Three entries
                        // with one bad one yield two.
                        try {
                            JSONObject jsonObject = opsArray.getJSONObject(i);
                            JCCallCenterOPPartp p = new JCCallCenterOPPartp();
                            p.groupId = jsonObject.optString(MtcCcConstants.MtcCcGroupIdKey);
                            // The staff id is passed through userUriToUserId like any other URI
                            // before being stored.
                            p.stuffId = MtcEngine.getInstance().userUriToUserId(jsonObject.optString(MtcCcConstants.MtcCcStaffIdKey));
                            queryAvaliableOpsResult.partps.add(p);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (MtcCcConstants.MtcCcQueryAvailableOpsDidFailNotification.equals(name)) {
                type = CALL_CENTER_TYPE_QUERY_AVAILABLEOPS_RESULT;
                queryAvaliableOpsResult = new QueryAvaliableOpsResult();
                queryAvaliableOpsResult.partps = new ArrayList<>();
                queryAvaliableOpsResult.succ = false;
            } else if (MtcCcConstants.MtcCcCheckResultReceivedNotification.equals(name)) {
                type = CALL_CENTER_TYPE_CHECK_RESULT;
                checkResultReceived = new CheckResultReceived();
                checkResultReceived.serialNumber = obj.optString(MtcCcConstants.MtcCcSerialNoKey);
                checkResultReceived.error = obj.optString(MtcCcConstants.MtcCcErrorKey);
                // pass uses the same exact "1" test as the urgent apply result.
                checkResultReceived.pass = obj.optString(MtcCcConstants.MtcCcCheckResultKey).equals("1");
                checkResultReceived.account = obj.optString(MtcCcConstants.MtcCcCheckAccountKey);
            } else if (MtcCcConstants.MtcCcGetAllWaitCountOkNotification.equals(name)) {
                // The all-queues count reuses CALL_CENTER_TYPE_QUERY_WAIT_COUNT_OK and
                // QueryWaitCountOk, so by type alone it looks like the single-queue result, with
                // time left at 0.
                if (obj != null) {
                    type = CALL_CENTER_TYPE_QUERY_WAIT_COUNT_OK;
                    queryWaitCountOk = new QueryWaitCountOk();
                    queryWaitCountOk.count = obj.optInt(MtcCcConstants.MtcCcAllWaitCountKey);
                }
            } else if (MtcCcConstants.MtcCcGetAllWaitCountDidFailNotification.equals(name)) {
                type = CALL_CENTER_TYPE_QUERY_WAIT_COUNT_FAIL;
            } else if (MtcCcConstants.MtcCcGetAllGroupsOkNotification.equals(name)) {
                type = CALL_CENTER_TYPE_GET_ALLGROUP;
                getAllGroups = new JCCallCenterGetAllGroups();
                getAllGroups.succ = true;
                getAllGroups.groups = obj.optJSONArray(MtcCcConstants.MtcCcGetAllGroupsKey);
            } else if (MtcCcConstants.MtcCcGetAllGroupsDidFailNotification.equals(name)) {
                type = CALL_CENTER_TYPE_GET_ALLGROUP;
                getAllGroups = new JCCallCenterGetAllGroups();
                getAllGroups.succ = false;
                getAllGroups.groups = null;
            } else if (MtcCcConstants.MtcCcCallerWaitTimeReceivedNotification.equals(name)) {
                type = CALL_CENTER_TYPE_CALLER_WAIT_TIME;
                callerWaitTimeReceived = new CallerWaitTimeReceived();
                callerWaitTimeReceived.time = obj.optInt(MtcCcConstants.MtcCcCallerWaitTimeKey);
            } else if (MtcCcConstants.MtcCcOfflineConfSucNotification.equals(name)) {
                type = CALL_CENTER_TYPE_OFFLINE_RESULT;
                offLineResult = new OffLineResult();
                offLineResult.succ = true;
            } else if (MtcCcConstants.MtcCcPassOfflineConfNotification.equals(name)) {
                // Passing offline gets its own code and no payload object.
                type = CALL_CENTER_TYPE_PASS_OFFLINE;
            } else if (MtcCcConstants.MtcCcSetConfTagOkNotification.equals(name)) {
                // 设置离线结果也放offline对象中
                type = CALL_CENTER_TYPE_OFFLINE_RESULT;
                offLineResult = new OffLineResult();
                offLineResult.succ = true;
            } else if (MtcCcConstants.MtcCcSetConfTagDidFailNotification.equals(name)) {
                type = CALL_CENTER_TYPE_OFFLINE_RESULT;
                offLineResult = new OffLineResult();
                offLineResult.succ = false;
            } else if (MtcCcConstants.MtcCcInviteOpOkNotification.equals(name)) {
                type = CALL_CENTER_TYPE_INVITEOP_RESULT;
                inviteOpResult = new InviteOpResult();
                inviteOpResult.result = true;
            } else if (MtcCcConstants.MtcCcInviteOpDidFailNotification.equals(name)) {
                type = CALL_CENTER_TYPE_INVITEOP_RESULT;
                inviteOpResult = new InviteOpResult();
                inviteOpResult.result = false;
                // Only the failure branch carries an error string; on success error stays null.
                inviteOpResult.error = obj.optString(MtcCcConstants.MtcCcErrorKey);
            }
        }
    }

    /**
     * Decodes video render, snapshot, error and capture notifications whose names start with
     * TAG_ZMF. Its names and JSON keys are literal strings rather than constants.
     */
    class Media {
        int type = MEDIA_TYPE_NONE;

        class RenderReceived {
            public String renderId;
        }

        class RenderStart {
            public String renderId;
        }

        class SnapshotComplete {
            public String fileName;
            public int width;
            public int height;
        }

        class VideoError {
            public String videoError;
        }

        class CaptureStart {
            public String renderId;
        }

        RenderReceived renderReceived;
        RenderStart renderStart;
        SnapshotComplete snapshotComplete;
        VideoError videoError;
        CaptureStart captureStart;

        /**
         * Same null-obj handling as in Cli and CallCenter. Each matched branch reads from obj
         * without a null test, so it relies on infoJson parsing; unmatched names leave type
         * MEDIA_TYPE_NONE.
         */
        Media(String name, String infoJson) {
            JSONObject obj = null;
            if (infoJson != null) {
                try {
                    obj = new JSONObject(infoJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if ("ZmfVideoRenderDidReceive".equals(name)) {
                type = MEDIA_TYPE_RENDER_RECEIVED;
                renderReceived = new RenderReceived();
                renderReceived.renderId = obj.optString("Render");
            } else if ("ZmfVideoRenderDidStart".equals(name)) {
                type = MEDIA_TYPE_RENDER_START;
                renderStart = new RenderStart();
                renderStart.renderId = obj.optString("Render");
            } else if ("ZmfVideoSnapshotCompleted".equals(name)) {
                type = MEDIA_TYPE_SNAPSHOT_COMPLETE;
                snapshotComplete = new SnapshotComplete();
                // Width and height default to 0 and fileName to an empty string when their keys
                // are missing.
                snapshotComplete.fileName = obj.optString("File");
                snapshotComplete.width = obj.optInt("Width");
                snapshotComplete.height = obj.optInt("Height");
            } else if ("ZmfVideoErrorOccurred".equals(name)) {
                type = MEDIA_TYPE_VIDEO_ERROR;
                videoError = new VideoError();
                videoError.videoError = obj.optString("VideoError");
            } else if ("ZmfVideoCaptureDidStart".equals(name)) {
                type = MEDIA_TYPE_CAPTURE_START;
                captureStart = new CaptureStart();
                // The capture id from the "Capture" key is stored in a field named renderId.
                captureStart.renderId = obj.optString("Capture");
            }
        }
    }

    /**
     * Entry point. It picks the family by testing name prefixes and returns null for a name with
     * none of the handled prefixes, so callers must null-check the result. name must be non-null
     * because startsWith is called on it. No tested prefix is a prefix of another, so the order of
     * the tests does not change which family wins.
     */
    public static JCNotify create(final String name, final int cookie, final String infoJson) {
        JCNotify notify = null;
        // Names with either the TAG_CLI or the TAG_UE prefix both go to Cli.
        if (name.startsWith(TAG_CLI) || name.startsWith(TAG_UE)) {
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = JCNotify.CLI;
            // The payload classes are inner classes and need the outer instance, hence notify.new;
            // cookie and type are set before the payload is built.
            notify.cliNotify = notify.new Cli(name, infoJson);
        } else if (name.startsWith(TAG_CONF) || name.startsWith(TAG_SGW)) {
            // Gateway names share the Conf family with conference names; the Conf constructor
            // matches both kinds.
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = JCNotify.CONF;
            notify.confNotify = notify.new Conf(name, infoJson);
        } else if (name.startsWith(TAG_FS2)) {
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = JCNotify.STORAGE;
            notify.storageNotify = notify.new Storage(name, infoJson);
        } else if (name.startsWith(TAG_CC)) {
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = JCNotify.CALL_CENTER;
            notify.callCenterNotify = notify.new CallCenter(name, infoJson);
        } else if (name.startsWith(TAG_ZMF)) {
            notify = new JCNotify();
            notify.cookie = cookie;
            notify.type = JCNotify.MEDIA;
            notify.mediaNotify = notify.new Media(name, infoJson);
        }
        return notify;
    }

    /**
     * Prefixes compared with startsWith in create; static fields may be declared after the method
     * that reads them. TAG_FS2 is tested but the shorter TAG_FS is not, so a name starting with
     * MtcFs but not MtcFs2 gets no notification.
     */
    private static final String TAG_CLI = "MtcCli";
    private static final String TAG_CONF = "MtcConf";
    private static final String TAG_FS2 = "MtcFs2";
    private static final String TAG_SGW = "MtcSgw";
    private static final String TAG_BUDDY = "MtcBuddy";
    private static final String TAG_CC = "MtcCc";
    private static final String TAG_FS = "MtcFs";
    private static final String TAG_SMGW = "MtcSmgw";
    private static final String TAG_ZMF = "Zmf";
    private static final String TAG_UE = "MtcUe";
}
