/*
 * Parses conference and SIP gateway notifications, each a name plus a JSON info text, into one
 * Conf object per notification. canDeal filters names by prefix; the Conf constructor then matches
 * the exact name against the engine's notification constants, sets type to a CONF_ code and fills
 * the single matching holder. Along the way it turns user URIs into user ids through MtcEngine and
 * decodes Base64 custom properties into text. A name that no branch matches leaves type at
 * CONF_NONE and every holder null.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;
import android.util.Base64;

import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcSgwConstants;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns conference (MtcConf) and SIP gateway (MtcSgw) notifications into typed objects for
 * JCMediaChannelImpl; Conf.type says which one sub-object is filled, the others stay null.
 */
class JCMediaChannelNotify {
    /**
     * Values of Conf.type; CONF_NONE remains when the name matches no branch or when the info text
     * itself fails to parse as JSON.
     */
    static final int CONF_NONE = 0;
    static final int CONF_JOIN_OK = 1;
    static final int CONF_JOIN_FAIL = 2;
    static final int CONF_LEAVE = 3;
    static final int CONF_QUERY_OK = 4;
    static final int CONF_QUERY_FAIL = 5;
    static final int CONF_ADD_PARTICIPANT = 6;
    static final int CONF_REMOVE_PARTICIPANT = 7;
    static final int CONF_PARTICIPANT_CHANGED = 8;
    static final int CONF_VOLUME_CHANGED = 9;
    static final int CONF_ERROR_EVENT = 10;
    static final int CONF_PROP_CHANGED = 11;
    static final int CONF_MESSAGE_RECEIVED = 12;
    /**
     * Both SIP invite results set only type; no holder is filled for them.
     */
    static final int CONF_SIP_INVITE_OK = 13;
    static final int CONF_SIP_INVITE_FAIL = 14;
    /**
     * Both reservation results fill the stop holder, but only the failure reads a reason, so on
     * success reason stays 0.
     */
    static final int CONF_CANCEL_RESERVATION_OK = 15;
    static final int CONF_CANCEL_RESERVATION_FAIL = 16;
    static final int CONF_NETWORK_STATUSES_CHANGED = 17;

    /**
     * Prefixes that canDeal checks for.
     */
    private static final String TAG_CONF = "MtcConf";
    private static final String TAG_SGW = "MtcSgw";

    /**
     * Matches on prefix, like JCNotify.canDealClient.
     */
    static boolean canDeal(String name) {
        // A prefix check only: a name that starts with either tag passes even when the Conf
        // constructor has no branch for it, which then gives CONF_NONE; a null name throws a
        // NullPointerException.
        return name.startsWith(TAG_CONF) || name.startsWith(TAG_SGW);
    }

    /**
     * A missing required list (participants, members, network statuses) ends the parse at that
     * point: type and the fields read so far are kept.
     */
    class Conf {
        /**
         * Each branch sets type before it parses any field, so after a JSONException type can name
         * a holder that is only partly filled.
         */
        int type = CONF_NONE;

        class JoinOk {
            String confUri;
            int confId;
            int number;
            String title;
            String screenUserId;
            String screenRenderId;
            String customProperty;
            /**
             * Created empty, so when the participant list is missing it reads as empty rather than
             * null.
             */
            List<Partp> partps = new ArrayList<>();
        }

        class Partp {
            String uri;
            String userId;
            String displayName;
            int state;
            int role;
        }

        class JoinFail {
            int confId;
            int reason;
        }

        class Leave {
            int number;
            int reason;
        }

        class Stop {
            int number;
            int reason;
        }

        class QueryOk {
            int number;
            int clientCount;
            List<String> mMembers = new ArrayList<>();
        }

        class QueryFail {
            int reason;
        }

        class AddParticipant {
            int number;
            Partp partp;
        }

        class RemoveParticipant {
            int number;
            Partp partp;
        }

        class ParticipantChanged {
            int number;
            String userId;
            String displayName;
            int state;
            int role;
        }

        class VolumeChanged {
            int number;
            /**
             * Keyed by user id, so when two entries map to the same id the later volume wins.
             */
            Map<String, Integer> mapVolume = new HashMap<>();
        }

        class PropChange {
            int number;
            String title;
            String screenUserId;
            String screenRenderId;
            String customProperty;
        }

        class MessageReceived {
            int number;
            String fromUserId;
            String type;
            String content;
        }

        class NetStatus {
            int number;
            List<PartpNetStatus> partpNetStatusList = new ArrayList<>();
        }

        class PartpNetStatus {
            String userId;
            int status;
        }

        /**
         * Only the holder that matches type is created; all the others stay null.
         */
        JoinOk joinOk;
        JoinFail joinFail;
        Leave leave;
        Stop stop;
        QueryOk queryOk;
        QueryFail queryFail;
        AddParticipant addParticipant;
        RemoveParticipant removeParticipant;
        ParticipantChanged participantChanged;
        VolumeChanged volumeChanged;
        PropChange propChange;
        MessageReceived messageReceived;
        NetStatus netStatus;

        Conf(String name, String info) {
            try {
                // A null or empty info is parsed as {}, so every optInt gives 0, every optString
                // gives "", and any getJSONArray call on it throws and ends the parse.
                JSONObject obj = new JSONObject(TextUtils.isEmpty(info) ? "{}" : info);
                if (TextUtils.equals(name, MtcConfConstants.MtcConfJoinOkNotification)) {
                    type = CONF_JOIN_OK;
                    joinOk = new JoinOk();
                    joinOk.confUri = obj.optString(MtcConfConstants.MtcConfUriKey);
                    joinOk.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    joinOk.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    joinOk.title = obj.optString(MtcConfConstants.MtcConfTitleKey);
                    String screenUserUri = obj.optString(MtcConfConstants.MtcConfScreenUserKey);
                    // The screen user and render are set only while someone shares the screen;
                    // the render id is the engine's conference property, not in the info.
                    if (!TextUtils.isEmpty(screenUserUri)) {
                        joinOk.screenUserId = MtcEngine.getInstance().userUriToUserId(screenUserUri);
                        // Uses the confId read a few lines above, so it must stay after that
                        // assignment.
                        joinOk.screenRenderId = MtcConf.Mtc_ConfGetProp(joinOk.confId, "ScreenURI");
                    }
                    joinOk.customProperty = decodeCustomProperty(obj.optString(MtcConfConstants.MtcConfDataKey));
                    // getJSONArray throws when the list is absent; the catch below then keeps
                    // CONF_JOIN_OK with partps holding whatever items were read, possibly none. A
                    // non-object item also ends the loop there.
                    JSONArray partps = obj.getJSONArray(MtcConfConstants.MtcConfPartpLstKey);
                    for (int i = 0; i < partps.length(); i++) {
                        joinOk.partps.add(readPartp(partps.getJSONObject(i)));
                    }
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfJoinDidFailNotification)) {
                    type = CONF_JOIN_FAIL;
                    joinFail = new JoinFail();
                    joinFail.confId = obj.optInt(MtcConfConstants.MtcConfIdKey);
                    joinFail.reason = obj.optInt(MtcConfConstants.MtcConfReasonKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfDidLeaveNotification)) {
                    type = CONF_LEAVE;
                    leave = new Leave();
                    leave.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    leave.reason = obj.optInt(MtcConfConstants.MtcConfReasonKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfQueryOkNotification)) {
                    type = CONF_QUERY_OK;
                    queryOk = new QueryOk();
                    queryOk.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    queryOk.clientCount = obj.optInt(MtcConfConstants.MtcConfClientCountKey);
                    // Each member URI becomes a user id in list order; a missing list ends the
                    // parse with mMembers empty and type already CONF_QUERY_OK.
                    JSONArray members = obj.getJSONArray(MtcConfConstants.MtcConfMemberListKey);
                    for (int i = 0; i < members.length(); i++) {
                        queryOk.mMembers.add(MtcEngine.getInstance().userUriToUserId(members.getString(i)));
                    }
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfQueryDidFailNotification)) {
                    type = CONF_QUERY_FAIL;
                    queryFail = new QueryFail();
                    queryFail.reason = obj.optInt(MtcConfConstants.MtcConfReasonKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfJoinedNotification)) {
                    type = CONF_ADD_PARTICIPANT;
                    addParticipant = new AddParticipant();
                    addParticipant.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    // Joined and left notifications carry the participant's fields at the top
                    // level, so readPartp reads the whole info object.
                    addParticipant.partp = readPartp(obj);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfLeavedNotification)) {
                    type = CONF_REMOVE_PARTICIPANT;
                    removeParticipant = new RemoveParticipant();
                    removeParticipant.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    removeParticipant.partp = readPartp(obj);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfParticipantChangedNotification)) {
                    type = CONF_PARTICIPANT_CHANGED;
                    participantChanged = new ParticipantChanged();
                    participantChanged.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    // The temporary Partp is copied field by field; its uri is not kept.
                    Partp partp = readPartp(obj);
                    participantChanged.userId = partp.userId;
                    participantChanged.displayName = partp.displayName;
                    participantChanged.state = partp.state;
                    participantChanged.role = partp.role;
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfVolumeChangedNotification)) {
                    type = CONF_VOLUME_CHANGED;
                    volumeChanged = new VolumeChanged();
                    volumeChanged.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    // A missing volume list ends the parse; entries read before an item that is
                    // not an object stay in the map.
                    JSONArray volumes = obj.getJSONArray(MtcConfConstants.MtcConfPartpVolumeLstKey);
                    for (int i = 0; i < volumes.length(); i++) {
                        JSONObject item = volumes.getJSONObject(i);
                        volumeChanged.mapVolume.put(MtcEngine.getInstance().userUriToUserId(item.optString(MtcConfConstants.MtcConfUserUriKey)),
                                item.optInt(MtcConfConstants.MtcConfVolumeKey));
                    }
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfErrorNotification)) {
                    // Error events fill no holder; only type is set.
                    type = CONF_ERROR_EVENT;
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfPropertyChangedNotfication)) {
                    type = CONF_PROP_CHANGED;
                    propChange = new PropChange();
                    propChange.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    propChange.title = obj.optString(MtcConfConstants.MtcConfTitleKey);
                    String screenUserUri = obj.optString(MtcConfConstants.MtcConfScreenUserKey);
                    if (!TextUtils.isEmpty(screenUserUri)) {
                        propChange.screenUserId = MtcEngine.getInstance().userUriToUserId(screenUserUri);
                        // Here the conf id comes from the info itself, not from a holder field;
                        // when it is absent optInt gives 0 and the property is read for id 0.
                        propChange.screenRenderId = MtcConf.Mtc_ConfGetProp(obj.optInt(MtcConfConstants.MtcConfIdKey), "ScreenURI");
                    }
                    propChange.customProperty = decodeCustomProperty(obj.optString(MtcConfConstants.MtcConfDataKey));
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfTextReceivedNotification)) {
                    // Text carries its sender; its type is plain "text", not the JSON type that
                    // data messages carry.
                    type = CONF_MESSAGE_RECEIVED;
                    messageReceived = new MessageReceived();
                    messageReceived.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    messageReceived.type = "text";
                    messageReceived.fromUserId = MtcEngine.getInstance().userUriToUserId(obj.optString(MtcConfConstants.MtcConfUserUriKey));
                    messageReceived.content = obj.optString(MtcConfConstants.MtcConfTextKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfDataReceivedNotification)
                        || TextUtils.equals(name, MtcConfConstants.MtcConfBypassDataReceivedNotification)) {
                    // Data messages leave fromUserId null; the sender travels in the JSON type.
                    type = CONF_MESSAGE_RECEIVED;
                    messageReceived = new MessageReceived();
                    messageReceived.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    messageReceived.type = obj.optString(MtcConfConstants.MtcConfDataTypeKey);
                    messageReceived.content = obj.optString(MtcConfConstants.MtcConfDataContentKey);
                } else if (TextUtils.equals(name, MtcSgwConstants.MtcSgwDeliInviteOkNotification)) {
                    type = CONF_SIP_INVITE_OK;
                } else if (TextUtils.equals(name, MtcSgwConstants.MtcSgwDeliInviteDidFailNotification)) {
                    type = CONF_SIP_INVITE_FAIL;
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfCancelReservationOkNotification)) {
                    type = CONF_CANCEL_RESERVATION_OK;
                    stop = new Stop();
                    stop.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfCancelReservationDidFailNotification)) {
                    type = CONF_CANCEL_RESERVATION_FAIL;
                    stop = new Stop();
                    stop.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    stop.reason = obj.optInt(MtcConfConstants.MtcConfReasonKey);
                } else if (TextUtils.equals(name, MtcConfConstants.MtcConfNetworkStatusChangedNotification)) {
                    type = CONF_NETWORK_STATUSES_CHANGED;
                    netStatus = new NetStatus();
                    netStatus.number = obj.optInt(MtcConfConstants.MtcConfNumberKey);
                    JSONArray statuses = obj.getJSONArray(MtcConfConstants.MtcConfPartpNetworkStatusListKey);
                    for (int i = 0; i < statuses.length(); i++) {
                        JSONObject item = statuses.getJSONObject(i);
                        PartpNetStatus status = new PartpNetStatus();
                        status.userId = MtcEngine.getInstance().userUriToUserId(item.optString(MtcConfConstants.MtcConfUserUriKey));
                        status.status = item.optInt(MtcConfConstants.MtcConfNetworkStatusKey);
                        netStatus.partpNetStatusList.add(status);
                    }
                }
            } catch (JSONException e) {
                // Parse failures are only printed, so the constructor never throws a
                // JSONException; callers see whatever type and fields were set before the failure.
                e.printStackTrace();
            }
        }

        /**
         * A display name equal to the URI is shown as the user id.
         */
        private Partp readPartp(JSONObject obj) {
            Partp partp = new Partp();
            partp.uri = obj.optString(MtcConfConstants.MtcConfUserUriKey);
            // userId is derived before the display name check below, which needs it.
            partp.userId = MtcEngine.getInstance().userUriToUserId(partp.uri);
            partp.displayName = obj.optString(MtcConfConstants.MtcConfDisplayNameKey);
            partp.state = obj.optInt(MtcConfConstants.MtcConfStateKey);
            partp.role = obj.optInt(MtcConfConstants.MtcConfRoleKey);
            // Example: uri and displayName both equal the same URI, so displayName becomes the
            // derived user id; when both keys are absent, both are "" and also match.
            if (TextUtils.equals(partp.displayName, partp.uri)) {
                partp.displayName = partp.userId;
            }
            return partp;
        }

        /**
         * The custom property travels Base64 encoded (see MtcMediaChannelEngine); text that is not
         * Base64 gives "".
         */
        private String decodeCustomProperty(String data) {
            // Null or empty data returns "" without calling the decoder.
            if (TextUtils.isEmpty(data)) {
                return "";
            }
            try {
                // The decoded bytes are read as UTF-8, so invalid byte sequences become
                // replacement characters rather than an error.
                return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // Base64.decode throws IllegalArgumentException on bad input such as wrong
                // padding; that case gives "", the same as empty data.
                return "";
            }
        }
    }
}
