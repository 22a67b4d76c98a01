/*
 * Fixed integer codes and string names for a call layer: DTMF tones, recording modes, call
 * termination reasons, alert kinds, network quality levels, call states, transmission pause
 * reasons, status bit flags, and the string keys and notification names that label call events and
 * their data. Several int groups reuse the same small numbers (0, 1 and 2 appear in DTMF,
 * recording mode, call state and network status), so such a value only has meaning together with
 * the group it was read from. The termination codes (1000 to 1500) and alert codes (2000 to 2003)
 * sit in ranges of their own.
 */
package com.cyvabex.cloud.lemon;

/**
 * Every field of an interface is implicitly public, static and final, and these are compile-time
 * constants, so Java inlines their values into any class that reads them; a changed value takes
 * effect in a caller only once that caller is recompiled too.
 */
public interface MtcCallConstants {
    /**
     * Each digit key maps to its own number, so a character c from '0' to '9' converts as c - '0';
     * for example '7' - '0' gives 7, which is EN_MTC_CALL_DTMF_7.
     */
    int EN_MTC_CALL_DTMF_0 = 0;
    int EN_MTC_CALL_DTMF_1 = 1;
    int EN_MTC_CALL_DTMF_2 = 2;
    int EN_MTC_CALL_DTMF_3 = 3;
    int EN_MTC_CALL_DTMF_4 = 4;
    int EN_MTC_CALL_DTMF_5 = 5;
    int EN_MTC_CALL_DTMF_6 = 6;
    int EN_MTC_CALL_DTMF_7 = 7;
    int EN_MTC_CALL_DTMF_8 = 8;
    int EN_MTC_CALL_DTMF_9 = 9;
    /**
     * The non-digit keys continue the sequence after 9: star is 10, pound 11, and A to D are 12 to
     * 15, so all sixteen codes fit in four bits (0 to 15).
     */
    int EN_MTC_CALL_DTMF_STAR = 10;
    int EN_MTC_CALL_DTMF_POUND = 11;
    int EN_MTC_CALL_DTMF_A = 12;
    int EN_MTC_CALL_DTMF_B = 13;
    int EN_MTC_CALL_DTMF_C = 14;
    int EN_MTC_CALL_DTMF_D = 15;

    /**
     * Recording modes select which audio goes into a recording, as each line's comment states; the
     * three values 0 to 2 are separate choices, not bits to combine.
     */
    int EN_MTC_CALL_REC_MODE_ALL = 0;                         /* record both play and local audio */
    int EN_MTC_CALL_REC_MODE_PLAY = 1;                        /* record play only */
    int EN_MTC_CALL_REC_MODE_MIC = 2;                         /* record local audio only */

    /**
     * Termination statuses are grouped by hundreds: 1000 to 1002 are ordinary ends (normal
     * hang-up, busy, decline), 1100 to 1111 are ends for reasons such as timeout, redirect or
     * joining a conference, and 1200 onward are error ends.
     */
    int EN_MTC_CALL_TERM_STATUS_NORMAL = 1000;
    int EN_MTC_CALL_TERM_STATUS_BUSY = 1001;
    int EN_MTC_CALL_TERM_STATUS_DECLINE = 1002;
    /**
     * TIMEOUT (1100) opens the second block; the codes after it count upward by one to RELEASED at
     * 1111.
     */
    int EN_MTC_CALL_TERM_STATUS_TIMEOUT = 1100;
    int EN_MTC_CALL_TERM_STATUS_USER_OFFLINE = 1101;
    int EN_MTC_CALL_TERM_STATUS_NOT_FOUND = 1102;
    int EN_MTC_CALL_TERM_STATUS_NOT_FRIEND = 1103;
    int EN_MTC_CALL_TERM_STATUS_IN_BLACK_LST = 1104;
    int EN_MTC_CALL_TERM_STATUS_TRANSFERED = 1105;
    int EN_MTC_CALL_TERM_STATUS_REDIRECTED = 1106;
    int EN_MTC_CALL_TERM_STATUS_REPLACED = 1107;
    int EN_MTC_CALL_TERM_STATUS_JOIN_CONF = 1108;             /* joined a conference */
    int EN_MTC_CALL_TERM_STATUS_CALL_EACH = 1109;
    int EN_MTC_CALL_TERM_STATUS_SERVER_RELEASE = 1110;
    int EN_MTC_CALL_TERM_STATUS_RELEASED = 1111;
    /**
     * 1200 is the general error code; the specific error codes follow it by ones, without gaps, up
     * to 1233.
     */
    int EN_MTC_CALL_TERM_STATUS_ERROR_OTHER = 1200;
    int EN_MTC_CALL_TERM_STATUS_ERROR_AUTH_FAILED = 1201;
    int EN_MTC_CALL_TERM_STATUS_ERROR_SESSION_TIMER = 1202;
    int EN_MTC_CALL_TERM_STATUS_ERROR_FORBIDDEN = 1203;
    int EN_MTC_CALL_TERM_STATUS_ERROR_NOT_ACCEPTED = 1204;
    int EN_MTC_CALL_TERM_STATUS_ERROR_TEMP_UNAVAIL = 1205;
    int EN_MTC_CALL_TERM_STATUS_ERROR_REQUEST_TERMED = 1206;
    int EN_MTC_CALL_TERM_STATUS_ERROR_INTERNAL = 1207;
    int EN_MTC_CALL_TERM_STATUS_ERROR_SERVICE_UNAVAIL = 1208;
    int EN_MTC_CALL_TERM_STATUS_ERROR_NOT_EXIST = 1209;
    int EN_MTC_CALL_TERM_STATUS_ERROR_TRANSACTION_FAIL = 1210;
    int EN_MTC_CALL_TERM_STATUS_ERROR_SERVER = 1211;
    int EN_MTC_CALL_TERM_STATUS_ERROR_PEER_FAILED = 1212;

    /**
     * 1213 and 1214 continue directly after 1212 even though blank lines separate them here, as
     * does 1215 below.
     */
    int EN_MTC_CALL_TERM_STATUS_ERROR_NO_EPCP_PARM = 1213;
    int EN_MTC_CALL_TERM_STATUS_ERROR_GONE = 1214;

    int EN_MTC_CALL_TERM_STATUS_ERROR_SESSION_TOO_LONG = 1215;

    /**
     * Codes 1216 to 1225 name the call step that failed on the local side; 1226 to 1232 repeat
     * seven of those steps with PEER_FAILED as the peer-side counterpart, e.g. 1219 INVITE pairs
     * with 1228 INVITE_PEER_FAILED.
     */
    int EN_MTC_CALL_TERM_STATUS_ERROR_REFER = 1216;
    int EN_MTC_CALL_TERM_STATUS_ERROR_UPDATE = 1217;
    int EN_MTC_CALL_TERM_STATUS_ERROR_ACCEPT = 1218;
    int EN_MTC_CALL_TERM_STATUS_ERROR_INVITE = 1219;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CREATE = 1220;
    int EN_MTC_CALL_TERM_STATUS_ERROR_READ_SDP = 1221;
    int EN_MTC_CALL_TERM_STATUS_ERROR_WAIT_ACCEPT = 1222;
    int EN_MTC_CALL_TERM_STATUS_ERROR_SESSION_GONE = 1223;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CONNECT_FAIL = 1224;
    int EN_MTC_CALL_TERM_STATUS_ERROR_APPLY_MEDIA = 1225;
    int EN_MTC_CALL_TERM_STATUS_ERROR_UPDATE_PEER_FAILED = 1226;
    int EN_MTC_CALL_TERM_STATUS_ERROR_ACCEPT_PEER_FAILED = 1227;
    int EN_MTC_CALL_TERM_STATUS_ERROR_INVITE_PEER_FAILED = 1228;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CREATE_PEER_FAILED = 1229;
    int EN_MTC_CALL_TERM_STATUS_ERROR_WAIT_ACCEPT_PEER_FAILED = 1230;
    int EN_MTC_CALL_TERM_STATUS_ERROR_SESSION_GONE_PEER_FAILED = 1231;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CONNECT_FAIL_PEER_FAILED = 1232;
    /**
     * Despite its TIMEOUT name, 1233 belongs to the 1200 error block, not to the 1100 block where
     * EN_MTC_CALL_TERM_STATUS_TIMEOUT (1100) lives.
     */
    int EN_MTC_CALL_TERM_STATUS_TIMEOUT_PEER_FAILED = 1233;

    /* --- Error for Signaling Service Account --- */
    int EN_MTC_CALL_TERM_STATUS_ERROR_ACCOUNT_SERVER = 1300;

    /* --- Error for Signaling Service Call --- */
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER = 1400;
    /**
     * The 1400 block refines call-server errors: 1400 is the base code and 1401 to 1408 name
     * specific causes; the 1300 account-server code and the 1500 code below each stand alone in
     * their hundred.
     */
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_NO_RESOURCE = 1401;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_INTERNAL = 1402;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_ON_INVITED = 1403;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_ON_WAITING_ACCEPTION = 1404;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_ON_ACCEPTED = 1405;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_UNKNOWN = 1406;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_INACTIVE_CALL_CLEAN = 1407;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_BLACKLIST = 1408;

    int EN_MTC_CALL_TERM_STATUS_ERROR_EP_SERVER = 1500;

    /**
     * Alert types start at 2000, so they never collide with the termination statuses above; 2000
     * is the undefined kind and 2001 to 2003 the specific ones.
     */
    int EN_MTC_CALL_ALERT_UNDEFINED                         = 2000;
    int EN_MTC_CALL_ALERT_RING                              = 2001;
    int EN_MTC_CALL_ALERT_QUEUED                            = 2002;
    int EN_MTC_CALL_ALERT_IN_PROGRESS                       = 2003;

    /**
     * Network quality is a signed scale centred on NORMAL = 0: negative values are worse and
     * positive better, so a check such as status < EN_MTC_NET_STATUS_NORMAL is true for BAD,
     * VERY_BAD and DISCONNECTED (-1, -2, -3) at once.
     */
    int EN_MTC_NET_STATUS_DISCONNECTED                      = -3;
    int EN_MTC_NET_STATUS_VERY_BAD                          = -2;
    int EN_MTC_NET_STATUS_BAD                               = -1;
    int EN_MTC_NET_STATUS_NORMAL                            = 0;
    int EN_MTC_NET_STATUS_GOOD                              = 1;
    int EN_MTC_NET_STATUS_VERY_GOOD                         = 2;

    /**
     * Call states number the steps of a call's life from 0 to 7 in the order the comments
     * describe, from idle through dialing or incoming, alerting, connecting and talking, to
     * termination.
     */
    int EN_MTC_CALL_STATE_IDLE = 0;                           /* init state */
    int EN_MTC_CALL_STATE_OUTGOING = 1;                       /* dialing */
    int EN_MTC_CALL_STATE_INCOMING = 2;                       /* wait for reject/answer */
    int EN_MTC_CALL_STATE_ALERTED = 3;                        /* wait for ringing reply */
    int EN_MTC_CALL_STATE_CONNECTING = 4;                     /* connecting media */
    int EN_MTC_CALL_STATE_TALKING = 5;                        /* talking */
    /**
     * TERMED (6) and DIDTERM (7) are two separate end states: the first waits for the hang-up
     * command to be sent, the second follows its acceptance.
     */
    int EN_MTC_CALL_STATE_TERMED = 6;                         /* wait for send hang-up command */
    int EN_MTC_CALL_STATE_DIDTERM = 7;                        /* send hang-up command accepted */

    /**
     * Each transmission value packs four ASCII characters into one int, first character in the
     * high byte, matching the quoted tag in its comment; the values are far apart and their
     * numeric order carries no meaning.
     */
    int EN_MTC_CALL_TRANSMISSION_NORMAL = 0x6E726D6C;         /* 'nrml' - normal */
    int EN_MTC_CALL_TRANSMISSION_CAMOFF = 0x636F6666;         /* 'coff' - transmission paused by camera-off */
    int EN_MTC_CALL_TRANSMISSION_PAUSE = 0x70617364;          /* 'pasd' - transmission paused by pause call method */
    int EN_MTC_CALL_TRANSMISSION_PAUSE4QOS = 0x70716F73;      /* 'pqos' - transmission paused by system QoS */

    /**
     * The status flags are single bits (1, 2, 4, 8, 16, 32), so several can be combined with | and
     * tested with &; for example SEND_BITRATE | RECV_FRAMERATE gives 0x9, and (0x9 &
     * MTC_CALL_STATUS_RECV_FRAMERATE) != 0 is true.
     */
    int MTC_CALL_STATUS_SEND_BITRATE = 0x00000001;
    int MTC_CALL_STATUS_RECV_BITRATE = 0x00000002;
    int MTC_CALL_STATUS_SEND_FRAMERATE = 0x00000004;
    int MTC_CALL_STATUS_RECV_FRAMERATE = 0x00000008;
    int MTC_CALL_STATUS_SEND_RESOLUTION = 0x00000010;
    /**
     * Send and receive flags alternate, so doubling each send flag gives its matching receive flag
     * (0x10 becomes 0x20).
     */
    int MTC_CALL_STATUS_RECV_RESOLUTION = 0x00000020;

    /**
     * Keys name entries in call event data; in most of them the string value equals the constant's
     * name, but not in all, so a lookup must go by the string value shown here.
     */
    String MtcSendBitRateKey = "MtcSendBitRateKey";
    String MtcRecvBitRateKey = "MtcRecvBitRateKey";
    String MtcSendFrameRateKey = "MtcSendFrameRateKey";
    String MtcRecvFrameRateKey = "MtcRecvFrameRateKey";
    String MtcSendResolutionKey = "MtcSendResolutionKey";
    String MtcRecvResolutionKey = "MtcRecvResolutionKey";
    String MtcCallIdKey = "MtcCallIdKey";
    String MtcMediaPathIdKey = "MtcMediaPathIdKey";
    String MtcAudioPayloadKey = "MtcAudioPayloadKey";
    String MtcVideoPayloadKey = "MtcVideoPayloadKey";
    String MtcRedPayloadKey = "MtcRedPayloadKey";
    String MtcCallBodyKey = "MtcCallBodyKey";
    String MtcCallWidthKey = "MtcCallWidthKey";
    String MtcCallHeightKey = "MtcCallHeightKey";
    String MtcCallOrentationKey = "MtcCallOrentationKey";
    String MtcCallFrameRateKey = "MtcCallFrameRateKey";
    String MtcCallBitRateKey = "MtcCallBitRateKey";
    String MtcCallBitRateFecKey = "MtcCallBitRateFecKey";
    String MtcCallBitRateNackKey = "MtcCallBitRateNackKey";
    String MtcCallIsVideoKey = "MtcCallIsVideoKey";
    String MtcCallIsSendKey = "MtcCallIsSendKey";
    String MtcCallNetworkStatusKey = "MtcCallNetworkStatusKey";
    String MtcCallStatusCodeKey = "MtcCallStatusCodeKey";
    String MtcCallDescriptionKey = "MtcCallDescriptionKey";
    String MtcCallSendAdviceKey = "MtcCallSendAdviceKey";
    String MtcCallVideoStatusKey = "MtcCallVideoStatusKey";

    String MtcCallReceiveRttKey = "MtcCallReceiveRttKey";
    String MtcCallReceiveLostRatioKey = "MtcCallReceiveLostRatioKey";
    String MtcCallReceiveJitterKey = "MtcCallReceiveJitterKey";
    /**
     * These two keys differ from their names: the string values omit "Est", so data stored under
     * "MtcCallReceiveBandwidthKey" is read through MtcCallReceiveEstBandwidthKey.
     */
    String MtcCallReceiveEstBandwidthKey = "MtcCallReceiveBandwidthKey";
    String MtcCallSendEstBandwidthKey = "MtcCallSendBandwidthKey";
    String MtcCallReceiveCurBitRateKey = "MtcCallReceiveCurBitRateKey";
    String MtcCallSendCurBitRateKey = "MtcCallSendCurBitRateKey";

    String MtcCallDtmfKey = "MtcCallDtmfKey";
    String MtcCallAlertTypeKey = "MtcCallAlertTypeKey";
    String MtcCallImageTimeStampKey = "MtcCallImageTimeStampKey";
    String MtcCallNoLogKey = "MtcCallNoLogKey";
    String MtcCallUserDataParmKey = "MtcCallUserDataParmKey";
    /**
     * The value here is "MtcUserDataKey", without "Call", unlike the constant's name; it is also a
     * different key from MtcCallUserDataParmKey and MtcCallServerUserDataKey.
     */
    String MtcCallUserDataKey = "MtcUserDataKey";
    String MtcCallServerUserDataKey = "MtcCallServerUserDataKey";
    String MtcCallDataNameKey = "MtcCallDataNameKey";
    String MtcCallDataValueKey = "MtcCallDataValueKey";
    String MtcCallFileNameKey = "MtcCallFileNameKey";
    String MtcCallFilePathKey = "MtcCallFilePathKey";
    String MtcCallServerIdKey = "MtcCallServerIdKey";
    String MtcCallStartTimeKey = "MtcCallStartTimeKey";
    String MtcCallPeerNameKey = "MtcCallPeerNameKey";
    String MtcCallPeerUriKey = "MtcCallPeerUriKey";
    String MtcCallPeerUidKey = "MtcCallPeerUidKey";
    String MtcCallTermReasonKey = "MtcCallTermReasonKey";

    /**
     * Notification names each carry a string equal to their constant's name, so a notification is
     * matched by that exact string.
     */
    String MtcCallMissedNotification = "MtcCallMissedNotification";
    String MtcCallOutgoingNotification = "MtcCallOutgoingNotification";
    String MtcCallIncomingNotification = "MtcCallIncomingNotification";
    String MtcCallReferInNotification = "MtcCallReferInNotification";
    String MtcCallReferOutNotification = "MtcCallReferOutNotification";
    String MtcCallTryingNotification = "MtcCallTryingNotification";
    String MtcCallAlertedNotification = "MtcCallAlertedNotification";
    String MtcCallForwardedNotification = "MtcCallForwardedNotification";
    String MtcCallPrackNotification = "MtcCallPrackNotification";
    String MtcCallAnsweringNotification = "MtcCallAnsweringNotification";
    String MtcCallConnectingNotification = "MtcCallConnectingNotification";
    String MtcCallTalkingNotification = "MtcCallTalkingNotification";
    String MtcCallDidTermNotification = "MtcCallDidTermNotification";
    String MtcCallTermedNotification = "MtcCallTermedNotification";
    String MtcCallHoldOkNotification = "MtcCallHoldOkNotification";
    String MtcCallHoldFailedNotification = "MtcCallHoldFailedNotification";
    String MtcCallUnholdOkNotification = "MtcCallUnholdOkNotification";
    String MtcCallUnholdFailedNotification = "MtcCallUnholdFailedNotification";
    String MtcCallHeldNotification = "MtcCallHeldNotification";
    String MtcCallUnheldNotification = "MtcCallUnheldNotification";
    String MtcCallAddAudioOkNotification = "MtcCallAddAudioOkNotification";
    String MtcCallAddAudioFailedNotification = "MtcCallAddAudioFailedNotification";
    String MtcCallRmvAudioOkNotification = "MtcCallRmvAudioOkNotification";
    String MtcCallRmvAudioFailedNotification = "MtcCallRmvAudioFailedNotification";
    String MtcCallAddAudioRequestNotification = "MtcCallAddAudioRequestNotification";
    String MtcCallAddVideoOkNotification = "MtcCallAddVideoOkNotification";
    String MtcCallAddVideoFaieldNotification = "MtcCallAddVideoFaieldNotification";
    String MtcCallRmvVideoOkNotification = "MtcCallRmvVideoOkNotification";
    String MtcCallRmvVideoFailedNotification = "MtcCallRmvVideoFailedNotification";
    String MtcCallAddVideoRequestNotification = "MtcCallAddVideoRequestNotification";
    String MtcCallReferedNotification = "MtcCallReferedNotification";
    String MtcCallTransferAcceptedNotification = "MtcCallTransferAcceptedNotification";
    String MtcCallTransferEndedNotification = "MtcCallTransferEndedNotification";
    String MtcCallTransferFailedNotification = "MtcCallTransferFailedNotification";
    String MtcCallRedirectedNotification = "MtcCallRedirectedNotification";
    String MtcCallReplacedNotification = "MtcCallReplacedNotification";
    String MtcCallReplaceOkNotification = "MtcCallReplaceOkNotification";
    String MtcCallReplaceFailedNotification = "MtcCallReplaceFailedNotification";
    String MtcCallInfoReceivedNotification = "MtcCallInfoReceivedNotification";
    String MtcCallCamDisconnedNotification = "MtcCallCamDisconnedNotification";
    String MtcCallVideoSizeChangedNotification = "MtcCallVideoSizeChangedNotification";
    String MtcCallVideoIncomingStaNotification = "MtcCallVideoIncomingStaNotification";
    String MtcCallVideoOutgoingStaNotification = "MtcCallVideoOutgoingStaNotification";
    String MtcCallVideoProtectStatusNotification = "MtcCallVideoProtectStatusNotification";
    String MtcCallCaptureFramerateNotification = "MtcCallCaptureFramerateNotification";
    String MtcCallCaptureSizeNotification = "MtcCallCaptureSizeNotification";
    String MtcCallNetworkStatusChangedNotification = "MtcCallNetworkStatusChangedNotification";
    String MtcCallRenderDidStartNotification = "MtcCallRenderDidStartNotification";
    String MtcCallVideoSendAdviceChangedNotification = "MtcCallVideoSendAdviceChangedNotification";
    String MtcCallVideoReceiveStatusChangedNotification = "MtcCallVideoReceiveStatusChangedNotification";
    String MtcCallReceivedMangifiedImageNotification = "MtcCallReceivedMangifiedImageNotification";
    String MtcCallDtmfReceivedNotification = "MtcCallDtmfReceivedNotification";
    String MtcCallStreamDataReceivedNotification = "MtcCallStreamDataReceivedNotification";
    String MtcCallStreamFileSendOkNotification = "MtcCallStreamFileSendOkNotification";
    String MtcCallStreamFileSendDidFailNotification = "MtcCallStreamFileSendDidFailNotification";
    String MtcCallStreamFileReceivedNotification = "MtcCallStreamFileReceivedNotification";
    String MtcCallErrorNotification = "MtcCallErrorNotification";


    /**
     * The MtcCallInfo keys form a set separate from the event-data keys above; their values
     * likewise match their names except where noted.
     */
    String MtcCallInfoHasVideoKey = "MtcCallInfoHasVideoKey";
    String MtcCallInfoDisplayNameKey = "MtcCallInfoDisplayNameKey";
    String MtcCallInfoPreferedUriKey = "MtcCallInfoPreferedUriKey";
    String MtcCallInfoPeerDisplayNameKey = "MtcCallInfoPeerDisplayNameKey";
    String MtcCallInfoUserDataKey = "MtcCallInfoUserDataKey";
    String MtcCallInfoServerUserDataKey = "MtcCallInfoServerUserDataKey";
    /**
     * The value is "MtcCallInfoTicketKey", which leaves "IoT" out of the constant's name.
     */
    String MtcCallInfoIoTTicketKey = "MtcCallInfoTicketKey";
    String MtcCallInfoIoTDeviceKey = "MtcCallInfoIoTDeviceKey";
    String MtcCallInfoIoTKey = "MtcCallInfoIoTKey";
    String MtcCallInfoExternalASsrcKey = "MtcCallInfoExternalASsrcKey";
    String MtcCallInfoExternalVSsrcKey = "MtcCallInfoExternalVSsrcKey";
    String MtcCallInfoCallParamsKey = "MtcCallInfoCallParamsKey";
}
