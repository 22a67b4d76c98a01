/*
 * Turns a call notification, given as a name plus a JSON parameter string, into a typed Call
 * object. canDeal checks the name's prefix to tell whether it belongs to the call family. The Call
 * constructor then compares the name against the known notification names, sets type to one of the
 * CALL_ constants and fills at most one matching payload object, leaving the rest null. Most
 * values are read from the JSON, but some, such as the video flag and server call id of incoming
 * calls, are queried from MtcCall and MtcCallExt using the call id.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallConstants;
import com.cyvabex.cloud.lemon.MtcCallExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

class JCCallNotify {
    /**
     * Type codes numbered in order from 0: DIDTERM is 1, TERMED 2, and so on up to DTMF_RECEIVED
     * at 12. Inserting a constant in the middle shifts every value after it.
     */
    public final static int CALL_NONE = 0;
    public final static int CALL_DIDTERM = CALL_NONE + 1;
    public final static int CALL_TERMED = CALL_DIDTERM + 1;
    public final static int CALL_INCOMING = CALL_TERMED + 1;
    public final static int CALL_TALKING = CALL_INCOMING + 1;
    public final static int CALL_CONNECTING = CALL_TALKING + 1;
    public final static int CALL_ALERTED = CALL_CONNECTING + 1;
    public final static int CALL_MESSAGE = CALL_ALERTED + 1;
    public final static int CALL_OTHER_VIDEO_STATUS = CALL_MESSAGE + 1;
    public final static int CALL_MISS_CALL = CALL_OTHER_VIDEO_STATUS + 1;
    public final static int CALL_NET_STATUS = CALL_MISS_CALL + 1;
    public final static int CALL_TRYING = CALL_NET_STATUS + 1;
    public final static int CALL_DTMF_RECEIVED = CALL_TRYING + 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CallMessageTunnel {
    }

    //info（信息）方式
    public static final int CALL_MESSAGE_TYPE_INFO = 0;
    //streamdata（流媒体）方式
    public static final int CALL_MESSAGE_TYPE_STREAM_DATA = 1;

    /**
     * Implements MtcCallConstants so the notification names and JSON keys can be used unqualified.
     * Being an inner class, it can only be created through an enclosing JCCallNotify instance.
     */
    public class Call implements MtcCallConstants {
        /**
         * Stays CALL_NONE when the name matches none of the branches in the constructor.
         */
        public int type = CALL_NONE;

        public class DidTerm {
            public long callId;
            public int statusCode;
        }

        public class Termed {
            public long callId;
            public int statusCode;
            public String desc;
        }

        public class Incoming {
            public long callId;
            public String userId;
            public String displayName;
            public String renderId;
            public boolean video;
            public String uri;
            public String serverCallId;
            public String extraParam;
            public String ticket;
        }

        public class Trying {
            public long callId;
            public String serverCallId;
        }

        public class Talking {
            public long callId;
        }

        public class Connecting {
            public long callId;
            public boolean video;
        }

        public class Alerted {
            public long callId;
            /**
             * The alert type read from the JSON. It is separate from the outer Call.type, which is
             * CALL_ALERTED in this case.
             */
            public int type;
        }

        public class Message {
            public long callId;
            /**
             * Set to CALL_MESSAGE_TYPE_INFO or CALL_MESSAGE_TYPE_STREAM_DATA, depending on which
             * notification produced the message.
             */
            public int tunnel;
            /**
             * Filled only for stream-data messages; info messages leave it null and carry only
             * content.
             */
            public String type;
            public String content;
        }

        public class OtherVideoStatus {
            public long callId;
            public int status;
        }

        public class MissCall {
            public boolean video;
            /**
             * Read as a long from the start-time key; 0 when the key is absent.
             */
            public long time;
            public String userId;
            public String displayName;
            public String uri;
            public String serverCallId;
        }

        public class NetStatus {
            public long callId;
            /**
             * Together with video, this picks one of four cases: audio or video, send or receive.
             */
            public boolean send;
            public boolean video;
            //参考MtcCallNetworkStatus_And
            public int status;

            public int receiveRtt;
            public int receiveJitter;
            public int receiveLostRate;
            public int receiveCurBitRate;
        }

        public class DtmfReceived {
            public long callId;
            public int dtmfType;
        }

        public DidTerm didTerm;
        public Termed termed;
        public Incoming incoming;
        public Trying trying;
        public Talking talking;
        public Connecting connecting;
        public Alerted alerted;
        public Message message;
        public OtherVideoStatus otherVideoStatus;
        public MissCall missCall;
        public NetStatus netStatus;
        public DtmfReceived dtmfReceived;

        public Call(String name, String param) {
            JSONObject obj = null;
            // A null or malformed param leaves obj null. A parse error is printed and not
            // rethrown.
            if (param != null) {
                try {
                    obj = new JSONObject(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Names are tested in order and only the first match is used. The opt readers return
            // 0, false or an empty string for a missing key, so an absent field becomes a default
            // value instead of an exception.
            if (name.equals(MtcCallDidTermNotification)) {
                type = CALL_DIDTERM;
                didTerm = new DidTerm();
                didTerm.callId = obj.optLong(MtcCallIdKey);
                didTerm.statusCode = obj.optInt(MtcCallStatusCodeKey);
            } else if (name.equals(MtcCallTermedNotification)) {
                type = CALL_TERMED;
                termed = new Termed();
                termed.callId = obj.optLong(MtcCallIdKey);
                termed.statusCode = obj.optInt(MtcCallStatusCodeKey);
                termed.desc = obj.optString(MtcCallDescriptionKey);

            } else if (name.equals(MtcCallIncomingNotification)) {
                type = CALL_INCOMING;
                incoming = new Incoming();
                incoming.callId = obj.optLong(MtcCallIdKey);
                // video, renderId and serverCallId come from the call engine, queried with the
                // call id narrowed to int, rather than from the JSON.
                incoming.video = MtcCall.Mtc_CallHasVideo((int) incoming.callId);
                incoming.renderId = MtcCall.Mtc_CallGetName((int) incoming.callId);
                incoming.serverCallId = MtcCallExt.Mtc_CallGetServerCallId((int) incoming.callId);

                incoming.extraParam = obj.optString(MtcCallUserDataKey);
                incoming.ticket = obj.optString(MtcCallInfoIoTTicketKey);
                String incomingUri = MtcCall.Mtc_CallGetPeerUri((int) incoming.callId);
                String incomingDisplayName = MtcCall.Mtc_CallGetPeerDisplayName((int) incoming.callId);
                // With a peer URI, userId is derived from it and displayName falls back to userId
                // when the engine reports no name. Without a URI, uri and displayName become empty
                // strings and userId stays null.
                if (!TextUtils.isEmpty(incomingUri)) {
                    incoming.uri = incomingUri;
                    incoming.userId = MtcEngine.getInstance().userUriToUserId(incoming.uri);
                    if (!TextUtils.isEmpty(incomingDisplayName)) {
                        incoming.displayName = incomingDisplayName;
                    } else {
                        incoming.displayName = incoming.userId;
                    }

                } else {
                    incoming.uri = "";
                    incoming.displayName = "";
                }
            } else if (name.equals(MtcCallTryingNotification)) {
                type = CALL_TRYING;
                trying = new Trying();
                trying.callId = obj.optLong(MtcCallIdKey);
                // As for incoming calls, the server call id is queried from MtcCallExt rather than
                // read from the JSON.
                trying.serverCallId = MtcCallExt.Mtc_CallGetServerCallId((int) trying.callId);
            } else if (name.equals(MtcCallTalkingNotification)) {
                type = CALL_TALKING;
                talking = new Talking();
                talking.callId = obj.optLong(MtcCallIdKey);
            } else if (name.equals(MtcCallConnectingNotification)) {
                type = CALL_CONNECTING;
                connecting = new Connecting();
                connecting.callId = obj.optLong(MtcCallIdKey);
                connecting.video = MtcCall.Mtc_CallHasVideo((int) connecting.callId);
            } else if (name.equals(MtcCallAlertedNotification)) {
                type = CALL_ALERTED;
                alerted = new Alerted();
                alerted.callId = obj.optLong(MtcCallIdKey);
                alerted.type = obj.optInt(MtcCallAlertTypeKey);
            } else if (name.equals(MtcCallInfoReceivedNotification)) {
                type = CALL_MESSAGE;
                message = new Message();
                message.tunnel = JCCallNotify.CALL_MESSAGE_TYPE_INFO;
                message.callId = obj.optLong(MtcCallIdKey);
                message.content = obj.optString(MtcCallBodyKey);
            } else if (name.equals("MtcCallStreamDataReceivedNotification")) {
                type = CALL_MESSAGE;
                message = new Message();
                message.tunnel = JCCallNotify.CALL_MESSAGE_TYPE_STREAM_DATA;
                message.callId = obj.optLong(MtcCallIdKey);
                message.type = obj.optString("MtcCallDataNameKey");
                message.content = obj.optString("MtcCallDataValueKey");
            } else if (name.equals(MtcCallVideoReceiveStatusChangedNotification)) {
                type = CALL_OTHER_VIDEO_STATUS;
                otherVideoStatus = new OtherVideoStatus();
                otherVideoStatus.callId = obj.optLong(MtcCallIdKey);
                otherVideoStatus.status = obj.optInt(MtcCallVideoStatusKey);
            } else if (name.equals(MtcCallMissedNotification)) {
                type = CALL_MISS_CALL;
                missCall = new MissCall();
                // Missed calls carry no call id; every value comes from the JSON. displayName
                // falls back to the userId derived from the peer URI when the peer name is empty.
                missCall.serverCallId = obj.optString(MtcCallServerIdKey);
                missCall.video = obj.optBoolean(MtcCallIsVideoKey);
                missCall.time = obj.optLong(MtcCallStartTimeKey);
                missCall.uri = obj.optString(MtcCallPeerUriKey);
                missCall.userId = MtcEngine.getInstance().userUriToUserId(missCall.uri);
                missCall.displayName = obj.optString(MtcCallPeerNameKey);
                if (TextUtils.isEmpty(missCall.displayName)) {
                    missCall.displayName = missCall.userId;
                }
            } else if (name.equals(MtcCallNetworkStatusChangedNotification)) {
                type = CALL_NET_STATUS;
                netStatus = new NetStatus();
                netStatus.callId = obj.optLong(MtcCallIdKey);
                netStatus.send = obj.optBoolean(MtcCallIsSendKey);
                netStatus.video = obj.optBoolean(MtcCallIsVideoKey);
                netStatus.status = obj.optInt(MtcCallNetworkStatusKey);

                // The receive metrics are read for every report, whatever the send flag says;
                // missing keys give 0.
                netStatus.receiveRtt = obj.optInt(MtcCallReceiveRttKey);
                netStatus.receiveJitter = obj.optInt(MtcCallReceiveJitterKey);
                netStatus.receiveLostRate = obj.optInt(MtcCallReceiveLostRatioKey);
                netStatus.receiveCurBitRate = obj.optInt(MtcCallReceiveCurBitRateKey);
            } else if (name.equals(MtcCallDtmfReceivedNotification)) {
                type = CALL_DTMF_RECEIVED;
                // The qualified form creates the same kind of inner object as the short form used
                // in the other branches.
                dtmfReceived = new JCCallNotify.Call.DtmfReceived();
                dtmfReceived.callId = obj.optLong(MtcCallIdKey);
                dtmfReceived.dtmfType = obj.optInt(MtcCallDtmfKey);
            }

        }

    }

    private static final String TAG_CALL = "MtcCall";

    /**
     * Case-sensitive prefix test against "MtcCall". A name that passes may still match no branch
     * of Call and end up as CALL_NONE; the stream-data name passes because it shares the prefix.
     */
    public static boolean canDeal(String name) {
        return name.startsWith(TAG_CALL);
    }
}
