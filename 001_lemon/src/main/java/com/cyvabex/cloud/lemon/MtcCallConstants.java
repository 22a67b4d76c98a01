/*
 * Defines the shared integer codes and string keys of the call layer: DTMF keys, recording modes,
 * call termination reasons, alert types, network quality levels, call states, transmission states
 * and status flags, plus the keys and names used in call notifications and call info. Every field
 * of an interface is implicitly public, static and final, so callers read these values as
 * MtcCallConstants.X, or unqualified in any class that implements the interface. The int and
 * String values are compile-time constants that the compiler copies into each caller, so a changed
 * value only reaches classes that are recompiled. Several groups reuse small numbers such as 0 and
 * 1, so a bare int has meaning only together with the field or parameter it came from. The network
 * quality levels run from -3 for disconnected up to 2 for very good, so a larger value always
 * names a better level and a plain numeric comparison ranks them.
 */
package com.cyvabex.cloud.lemon;

/**
 * The interface declares no methods. Implementing it only brings the constants into scope, and it
 * cannot be instantiated.
 */
public interface MtcCallConstants {
    
    /**
     * The DTMF codes follow the keypad: each digit maps to its own value, so the key for digit d
     * is simply d, and '7' gives 7.
     */
    int EN_MTC_CALL_DTMF_0                                      = 0;
    int EN_MTC_CALL_DTMF_1                                      = 1;
    int EN_MTC_CALL_DTMF_2                                      = 2;
    int EN_MTC_CALL_DTMF_3                                      = 3;
    int EN_MTC_CALL_DTMF_4                                      = 4;
    int EN_MTC_CALL_DTMF_5                                      = 5;
    int EN_MTC_CALL_DTMF_6                                      = 6;
    int EN_MTC_CALL_DTMF_7                                      = 7;
    int EN_MTC_CALL_DTMF_8                                      = 8;
    int EN_MTC_CALL_DTMF_9                                      = 9;
    /**
     * Star and pound follow the digits as 10 and 11, and the letters A to D take 12 to 15, so all
     * sixteen keys fall in the range 0..15 and fit in four bits.
     */
    int EN_MTC_CALL_DTMF_STAR                                   = 10;
    int EN_MTC_CALL_DTMF_POUND                                  = 11;
    int EN_MTC_CALL_DTMF_A                                      = 12;
    int EN_MTC_CALL_DTMF_B                                      = 13;
    int EN_MTC_CALL_DTMF_C                                      = 14;
    int EN_MTC_CALL_DTMF_D                                      = 15;
    
    

    /* Call Rec Mode */
    int EN_MTC_CALL_REC_MODE_ALL                                = 0;
    /**
     * The recording modes are 0..2. ALL shares the value 0 with DTMF 0 and with the idle call
     * state, so a single switch that mixes groups cannot tell them apart.
     */
    int EN_MTC_CALL_REC_MODE_PLAY                               = 1;
    int EN_MTC_CALL_REC_MODE_MIC                                = 2;
    
    
    /* ProSLEE, reason or status values - START */

    /* client generated normal status code */
    int EN_MTC_CALL_TERM_STATUS_NORMAL                          = 1000;
    /**
     * Termination codes are banded by hundreds: 1000s for normal client endings, 1100s for client
     * errors, 1200s for S-SIP server errors, then 1300, 1400 and 1500 for the account, call and EP
     * servers. Integer division by 100 therefore names the band; for example 1203 / 100 = 12 falls
     * in the server band, and 1401 / 100 = 14 in the call-server band.
     */
    int EN_MTC_CALL_TERM_STATUS_BUSY                            = 1001;
    int EN_MTC_CALL_TERM_STATUS_DECLINE                         = 1002;

    /* client generated error code */
    int EN_MTC_CALL_TERM_STATUS_TIMEOUT                         = 1100;
    /**
     * The client error codes run from 1100 to 1111 without gaps, leaving room up to 1199 before
     * the server band begins.
     */
    int EN_MTC_CALL_TERM_STATUS_USER_OFFLINE                    = 1101;
    int EN_MTC_CALL_TERM_STATUS_NOT_FOUND                       = 1102;
    int EN_MTC_CALL_TERM_STATUS_NOT_FRIEND                      = 1103;
    int EN_MTC_CALL_TERM_STATUS_IN_BLACK_LST                    = 1104;

    /**
     * Transfer, redirect, replace, join conf and call each (1105 to 1109) sit inside the client
     * error band. Anything that classifies by band alone counts these endings as errors.
     */
    int EN_MTC_CALL_TERM_STATUS_TRANSFERED                      = 1105;
    int EN_MTC_CALL_TERM_STATUS_REDIRECTED                      = 1106;
    int EN_MTC_CALL_TERM_STATUS_REPLACED                        = 1107;
    int EN_MTC_CALL_TERM_STATUS_JOIN_CONF                       = 1108;
    int EN_MTC_CALL_TERM_STATUS_CALL_EACH                       = 1109;
    
    /**
     * SERVER_RELEASE and RELEASED close the client band at 1111.
     */
    int EN_MTC_CALL_TERM_STATUS_SERVER_RELEASE                  = 1110;
    int EN_MTC_CALL_TERM_STATUS_RELEASED                        = 1111;

    /* S-SIP server generated error code */
    int EN_MTC_CALL_TERM_STATUS_ERROR_OTHER                     = 1200;
    /**
     * Server codes run from 1200 to 1233 without gaps. The PEER_FAILED forms at 1226..1233 pair
     * with plain codes, but the offset is not fixed. UPDATE at 1217 pairs with 1226, while
     * WAIT_ACCEPT at 1222 pairs with 1230, because READ_SDP at 1221 has no peer form.
     * TIMEOUT_PEER_FAILED at 1233 pairs with the client code TIMEOUT at 1100. Pairs must therefore
     * be found by name, not by arithmetic.
     */
    int EN_MTC_CALL_TERM_STATUS_ERROR_AUTH_FAILED               = 1201;
    int EN_MTC_CALL_TERM_STATUS_ERROR_SESSION_TIMER             = 1202;
    int EN_MTC_CALL_TERM_STATUS_ERROR_FORBIDDEN                 = 1203;
    int EN_MTC_CALL_TERM_STATUS_ERROR_NOT_ACCEPTED              = 1204;
    int EN_MTC_CALL_TERM_STATUS_ERROR_TEMP_UNAVAIL              = 1205;
    int EN_MTC_CALL_TERM_STATUS_ERROR_REQUEST_TERMED            = 1206;
    int EN_MTC_CALL_TERM_STATUS_ERROR_INTERNAL                  = 1207;
    
    /**
     * SERVICE_UNAVAIL, NOT_EXIST and TRANSACTION_FAIL continue the server band directly after
     * INTERNAL.
     */
    int EN_MTC_CALL_TERM_STATUS_ERROR_SERVICE_UNAVAIL           = 1208;
    int EN_MTC_CALL_TERM_STATUS_ERROR_NOT_EXIST                 = 1209;
    int EN_MTC_CALL_TERM_STATUS_ERROR_TRANSACTION_FAIL          = 1210;
    
    int EN_MTC_CALL_TERM_STATUS_ERROR_SERVER                    = 1211;
    int EN_MTC_CALL_TERM_STATUS_ERROR_PEER_FAILED               = 1212;
    
    /**
     * From here to 1225 each code names a step where the server-side call failed, and the step is
     * given by the suffix.
     */
    int EN_MTC_CALL_TERM_STATUS_ERROR_NO_EPCP_PARM              = 1213;
    int EN_MTC_CALL_TERM_STATUS_ERROR_GONE                      = 1214;
    int EN_MTC_CALL_TERM_STATUS_ERROR_SESSION_TOO_LONG          = 1215;
    int EN_MTC_CALL_TERM_STATUS_ERROR_REFER                     = 1216;
    int EN_MTC_CALL_TERM_STATUS_ERROR_UPDATE                    = 1217;
    int EN_MTC_CALL_TERM_STATUS_ERROR_ACCEPT                    = 1218;
    int EN_MTC_CALL_TERM_STATUS_ERROR_INVITE                    = 1219;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CREATE                    = 1220;
    int EN_MTC_CALL_TERM_STATUS_ERROR_READ_SDP                  = 1221;
    int EN_MTC_CALL_TERM_STATUS_ERROR_WAIT_ACCEPT               = 1222;
    int EN_MTC_CALL_TERM_STATUS_ERROR_SESSION_GONE              = 1223;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CONNECT_FAIL              = 1224;
    int EN_MTC_CALL_TERM_STATUS_ERROR_APPLY_MEDIA               = 1225;
    int EN_MTC_CALL_TERM_STATUS_ERROR_UPDATE_PEER_FAILED        = 1226;
    int EN_MTC_CALL_TERM_STATUS_ERROR_ACCEPT_PEER_FAILED        = 1227;
    int EN_MTC_CALL_TERM_STATUS_ERROR_INVITE_PEER_FAILED        = 1228;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CREATE_PEER_FAILED        = 1229;
    int EN_MTC_CALL_TERM_STATUS_ERROR_WAIT_ACCEPT_PEER_FAILED   = 1230;
    int EN_MTC_CALL_TERM_STATUS_ERROR_SESSION_GONE_PEER_FAILED  = 1231;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CONNECT_FAIL_PEER_FAILED  = 1232;
    int EN_MTC_CALL_TERM_STATUS_TIMEOUT_PEER_FAILED             = 1233;

    /* ACCOUNT_SERVER generated status code */
    int EN_MTC_CALL_TERM_STATUS_ERROR_ACCOUNT_SERVER            = 1300;

    /* CALL_SERVER generated status code */
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER                   = 1400;

    /**
     * The call-server codes step up from the generic 1400 through 1408 in sequence. The account
     * and EP servers each have only their single base code, 1300 and 1500.
     */
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_NO_RESOURCE       = 1401;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_INTERNAL          = 1402;

    /**
     * The ON_INVITED, ON_WAITING_ACCEPTION and ON_ACCEPTED codes at 1403..1405 run in the order of
     * the call steps their names give.
     */
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_ON_INVITED                = 1403;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_ON_WAITING_ACCEPTION      = 1404;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_ON_ACCEPTED               = 1405;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_UNKNOWN                   = 1406;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_INACTIVE_CALL_CLEAN       = 1407;
    int EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_BLACKLIST                 = 1408;

    /* EP_SERVER generated status code */
    int EN_MTC_CALL_TERM_STATUS_ERROR_EP_SERVER                 = 1500;

    
    /* alert types, sent by server in ALERT message */
    int EN_MTC_CALL_ALERT_UNDEFINED                             = 2000;
    
    /**
     * Alert types start at 2000 with UNDEFINED, above every termination band, so an alert value
     * can never equal a termination code. RING, QUEUED and IN_PROGRESS follow as 2001..2003.
     */
    int EN_MTC_CALL_ALERT_RING                                  = 2001;
    int EN_MTC_CALL_ALERT_QUEUED                                = 2002;
    int EN_MTC_CALL_ALERT_IN_PROGRESS                           = 2003;
    
    /* ProSLEE, reason or status values - END */
    
    
    int EN_MTC_NET_STATUS_DISCONNECTED                          = -3;
    /** Network very bad. */
    int EN_MTC_NET_STATUS_VERY_BAD                              = -2;
    /** Network bad. */
    int EN_MTC_NET_STATUS_BAD                                   = -1;
    /** Network normal. */
    int EN_MTC_NET_STATUS_NORMAL                                = 0;
    /** Network good. */
    int EN_MTC_NET_STATUS_GOOD                                  = 1;
    /** Network very good. */
    int EN_MTC_NET_STATUS_VERY_GOOD                             = 2;

    /* cid/rid状态
     * EN_MTC_CALL_STATE_IDLE     -- rid:ok cid:ok
     * EN_MTC_CALL_STATE_OUTGOING -- rid:ok cid:no
     * EN_MTC_CALL_STATE_INCOMING -- rid:no cid:ok
     * EN_MTC_CALL_STATE_ALERTED  -- rid:ok cid:no
     * EN_MTC_CALL_STATE_CONNECTING -- rid:no cid:ok
     * EN_MTC_CALL_STATE_TALKING  -- rid:no cid:ok
     * EN_MTC_CALL_STATE_TERMED   -- rid:no cid:ok
     * EN_MTC_CALL_STATE_DIDTERM  -- rid:ok cid:no
     */
    int EN_MTC_CALL_STATE_IDLE                                  = 0;
    /**
     * The call states run from 0 to 7 without gaps, so a state value can index an array of length
     * 8 directly. TERMED (6) and DIDTERM (7) are the two values after TALKING.
     */
    int EN_MTC_CALL_STATE_OUTGOING                              = 1;
    int EN_MTC_CALL_STATE_INCOMING                              = 2;
    int EN_MTC_CALL_STATE_ALERTED                               = 3;
    int EN_MTC_CALL_STATE_CONNECTING                            = 4;
    int EN_MTC_CALL_STATE_TALKING                               = 5;
    int EN_MTC_CALL_STATE_TERMED                                = 6;
    /**
     * Any new state placed after DIDTERM as 8 keeps the range contiguous, and arrays sized for
     * eight states would need to grow with it.
     */
    int EN_MTC_CALL_STATE_DIDTERM                               = 7;

    /* Transmission status. */
    int EN_MTC_CALL_TRANSMISSION_NORMAL                         = 0x6e726d6c; /* Normal */
    /**
     * The four transmission states are unrelated large 32-bit values rather than a sequence. They
     * can be told apart only by equality, not by range or order, and none of them equals a value
     * in the small-integer groups above.
     */
    int EN_MTC_CALL_TRANSMISSION_CAMOFF                         = 0x636f6666; /* Camera off */
    int EN_MTC_CALL_TRANSMISSION_PAUSE                          = 0x70617364; /* Pause */
    int EN_MTC_CALL_TRANSMISSION_PAUSE4QOS                      = 0x70716f73; /* Pause for qos */
    
    
    /**
     * Each status flag is a single bit: 1, 2, 4, 8, 16 and 32. Several can be ORed into one mask
     * and tested with (mask & flag) != 0. For example, SEND_BITRATE | RECV_FRAMERATE gives 1 | 8 =
     * 9, and all six together give 63.
     */
    int MTC_CALL_STATUS_SEND_BITRATE                    = (0x01 << 0);
    int MTC_CALL_STATUS_RECV_BITRATE                    = (0x01 << 1);
    int MTC_CALL_STATUS_SEND_FRAMERATE                  = (0x01 << 2);
    int MTC_CALL_STATUS_RECV_FRAMERATE                  = (0x01 << 3);
    int MTC_CALL_STATUS_SEND_RESOLUTION                 = (0x01 << 4);
    /**
     * Send and receive flags alternate, so bits 0, 2 and 4 are the send side and bits 1, 3 and 5
     * the receive side.
     */
    int MTC_CALL_STATUS_RECV_RESOLUTION                 = (0x01 << 5);
    
    /*
     * key for notifications
     */
    String MtcSendBitRateKey                      = "MtcSendBitRateKey";
    /**
     * These six keys line up by name with the six status flags above: send and receive for
     * bitrate, framerate and resolution.
     */
    String MtcRecvBitRateKey                      = "MtcRecvBitRateKey";
    String MtcSendFrameRateKey                    = "MtcSendFrameRateKey";
    String MtcRecvFrameRateKey                    = "MtcRecvFrameRateKey";
    String MtcSendResolutionKey                   = "MtcSendResolutionKey";
    String MtcRecvResolutionKey                   = "MtcRecvResolutionKey";
    
    /**
     * Keys are matched by string content, so a lookup should use these constants with equals
     * rather than a retyped literal, since any differing literal is a different key.
     */
    String MtcCallIdKey                         = "MtcCallIdKey";

    /**
     * These keys name the parts of a call event: body, video size, orientation, frame and bit
     * rates, and whether the call is video or sending.
     */
    String MtcCallBodyKey                       = "MtcCallBodyKey";
    String MtcCallWidthKey                      = "MtcCallWidthKey";
    String MtcCallHeightKey                     = "MtcCallHeightKey";
    String MtcCallOrentationKey                 = "MtcCallOrentationKey";
    String MtcCallFrameRateKey                  = "MtcCallFrameRateKey";
    String MtcCallBitRateKey                    = "MtcCallBitRateKey";
    String MtcCallBitRateFecKey                 = "MtcCallBitRateFecKey";
    String MtcCallBitRateNackKey                = "MtcCallBitRateNackKey";
    String MtcCallIsVideoKey                    = "MtcCallIsVideoKey";
    String MtcCallIsSendKey                     = "MtcCallIsSendKey";
    String MtcCallNetworkStatusKey              = "MtcCallNetworkStatusKey";

    /**
     * The status code, description, send advice and video status keys sit alongside the
     * notifications named below.
     */
    String MtcCallStatusCodeKey                 = "MtcCallStatusCodeKey";
    String MtcCallDescriptionKey                = "MtcCallDescriptionKey";
    String MtcCallSendAdviceKey                 = "MtcCallSendAdviceKey";
    String MtcCallVideoStatusKey                = "MtcCallVideoStatusKey";

    /**
     * The estimated-bandwidth and current-bitrate keys come in receive and send pairs whose values
     * differ only in the word Receive or Send. RTT, lost ratio and jitter have a receive key only.
     */
    String MtcCallReceiveRttKey                 = "MtcCallReceiveRttKey";
    String MtcCallReceiveLostRatioKey           = "MtcCallReceiveLostRatioKey";
    String MtcCallReceiveJitterKey              = "MtcCallReceiveJitterKey";
    String MtcCallReceiveEstBandwidthKey        = "MtcCallReceiveBandwidthKey";
    String MtcCallSendEstBandwidthKey           = "MtcCallSendBandwidthKey";
    String MtcCallReceiveCurBitRateKey          = "MtcCallReceiveCurBitRateKey";
    String MtcCallSendCurBitRateKey             = "MtcCallSendCurBitRateKey";

    String MtcCallAlertTypeKey                  = "MtcCallAlertTypeKey";
    String MtcCallImageTimeStampKey             = "MtcCallImageTimeStampKey";
    String MtcCallNoLogKey                      = "MtcCallNoLogKey";

        /*用户自定义数据*/

    /* parameter of MtcCallUserDataParmSetParameter */
    String MtcCallUserDataParmKey                   = "MtcCallUserDataParmKey";

    /* user data of client */
    String MtcCallUserDataKey                      = "MtcUserDataKey";

    /* server send user data */
    String MtcCallServerUserDataKey                  = "MtcCallServerUserDataKey";

    /* parameter of MtcCallUserDataGetParameter, used for get user data types */
    String MtcCallDataNameKey                   = "MtcCallDataNameKey";
    /**
     * The data name and value keys form one pair, and the file name and file path keys another.
     */
    String MtcCallDataValueKey                  = "MtcCallDataValueKey";
    String MtcCallFileNameKey                   = "MtcCallFileNameKey";
    String MtcCallFilePathKey                   = "MtcCallFilePathKey";

    /**
     * These keys carry per-call details: the server id, start time and the peer's name, uri and
     * uid.
     */
    String MtcCallServerIdKey                   = "MtcCallServerIdKey";
    String MtcCallStartTimeKey                  = "MtcCallStartTimeKey";
    String MtcCallPeerNameKey                   = "MtcCallPeerNameKey";
    String MtcCallPeerUriKey                    = "MtcCallPeerUriKey";
    String MtcCallPeerUidKey                    = "MtcCallPeerUidKey";

    String MtcCallTermReasonKey                     = "MtcCallTermReasonKey";

    /** 电话打进但是没有接听掉线。 */
    String MtcCallMissedNotification                = "MtcCallMissedNotification";
    /** 去电，已经收到183，表示电话开始尝试连接对方。 */
    String MtcCallOutgoingNotification              = "MtcCallOutgoingNotification";
    /** 来电，表示电话正在尝试连接。 */
    String MtcCallIncomingNotification              = "MtcCallIncomingNotification";
    /**
     * In the notification list each string value repeats its field name exactly, so a value seen
     * at runtime can be traced to its field by text search.
     */
    String MtcCallReferInNotification               = "MtcCallReferInNotification";
    String MtcCallReferOutNotification              = "MtcCallReferOutNotification";
    String MtcCallTryingNotification                = "MtcCallTryingNotification";
    String MtcCallAlertedNotification               = "MtcCallAlertedNotification";
    String MtcCallForwardedNotification             = "MtcCallForwardedNotification";
    String MtcCallPrackNotification                 = "MtcCallPrackNotification";
    String MtcCallAnsweringNotification             = "MtcCallAnsweringNotification";
    /** 电话正在建立连接。 */
    String MtcCallConnectingNotification            = "MtcCallConnectingNotification";
    /** 电话建立连接开始会话。 */
    String MtcCallTalkingNotification               = "MtcCallTalkingNotification";
    String MtcCallDidTermNotification               = "MtcCallDidTermNotification";
    String MtcCallTermedNotification                = "MtcCallTermedNotification";
    /**
     * Hold and unhold each come as an Ok and a Failed name, so a listener waiting on one of these
     * operations has to handle both outcomes to learn that it finished.
     */
    String MtcCallHoldOkNotification                = "MtcCallHoldOkNotification";
    String MtcCallHoldFailedNotification            = "MtcCallHoldFailedNotification";
    String MtcCallUnholdOkNotification              = "MtcCallUnholdOkNotification";
    String MtcCallUnholdFailedNotification          = "MtcCallUnholdFailedNotification";
    String MtcCallHeldNotification                  = "MtcCallHeldNotification";
    String MtcCallUnheldNotification                = "MtcCallUnheldNotification";
    /**
     * Adding and removing audio and video follow the same Ok and Failed pairing, with separate
     * Request names for audio and for video.
     */
    String MtcCallAddAudioOkNotification            = "MtcCallAddAudioOkNotification";
    String MtcCallAddAudioFailedNotification        = "MtcCallAddAudioFailedNotification";
    String MtcCallRmvAudioOkNotification            = "MtcCallRmvAudioOkNotification";
    String MtcCallRmvAudioFailedNotification        = "MtcCallRmvAudioFailedNotification";
    String MtcCallAddAudioRequestNotification       = "MtcCallAddAudioRequestNotification";
    String MtcCallAddVideoOkNotification            = "MtcCallAddVideoOkNotification";
    String MtcCallAddVideoFaieldNotification        = "MtcCallAddVideoFaieldNotification";
    String MtcCallRmvVideoOkNotification            = "MtcCallRmvVideoOkNotification";
    String MtcCallRmvVideoFailedNotification        = "MtcCallRmvVideoFailedNotification";
    String MtcCallAddVideoRequestNotification       = "MtcCallAddVideoRequestNotification";
    /**
     * The transfer names cover three outcomes, Accepted, Ended and Failed, while replace has Ok
     * and Failed plus the separate Replaced name.
     */
    String MtcCallReferedNotification               = "MtcCallReferedNotification";
    String MtcCallTransferAcceptedNotification      = "MtcCallTransferAcceptedNotification";
    String MtcCallTransferEndedNotification         = "MtcCallTransferEndedNotification";
    String MtcCallTransferFailedNotification        = "MtcCallTransferFailedNotification";
    String MtcCallRedirectedNotification            = "MtcCallRedirectedNotification";
    String MtcCallReplacedNotification              = "MtcCallReplacedNotification";
    String MtcCallReplaceOkNotification             = "MtcCallReplaceOkNotification";
    String MtcCallReplaceFailedNotification         = "MtcCallReplaceFailedNotification";
    /**
     * The info-received, camera, video-size and incoming and outgoing video names report changes
     * during a call rather than steps of setup or teardown.
     */
    String MtcCallInfoReceivedNotification          = "MtcCallInfoReceivedNotification";
    String MtcCallCamDisconnedNotification          = "MtcCallCamDisconnedNotification";
    String MtcCallVideoSizeChangedNotification      = "MtcCallVideoSizeChangedNotification";
    String MtcCallVideoIncomingStaNotification      = "MtcCallVideoIncomingStaNotification";
    String MtcCallVideoOutgoingStaNotification      = "MtcCallVideoOutgoingStaNotification";
    String MtcCallVideoProtectStatusNotification    = "MtcCallVideoProtectStatusNotification";
    String MtcCallCaptureFramerateNotification      = "MtcCallCaptureFramerateNotification";
    String MtcCallCaptureSizeNotification           = "MtcCallCaptureSizeNotification";
    /**
     * The network status change name is the notification here whose name matches the network
     * status key above.
     */
    String MtcCallNetworkStatusChangedNotification  = "MtcCallNetworkStatusChangedNotification";
    /** 收到远端视频数据。 */
    String MtcCallRenderDidStartNotification        = "MtcCallRenderDidStartNotification";
    String MtcCallVideoSendAdviceChangedNotification    = "MtcCallVideoSendAdviceChangedNotification";
    String MtcCallVideoReceiveStatusChangedNotification = "MtcCallVideoReceiveStatusChangedNotification";
    String MtcCallReceivedMangifiedImageNotification    = "MtcCallReceivedMangifiedImageNotification";

    /* call stream mode 数据通道 */
    String MtcCallStreamDataReceivedNotification    = "MtcCallStreamDataReceivedNotification";
    /**
     * A stream file send ends with either the SendOk or the SendDidFail name, and received data
     * and received files have names of their own.
     */
    String MtcCallStreamFileSendOkNotification      = "MtcCallStreamFileSendOkNotification";
    String MtcCallStreamFileSendDidFailNotification = "MtcCallStreamFileSendDidFailNotification";
    String MtcCallStreamFileReceivedNotification    = "MtcCallStreamFileReceivedNotification";


    /**
     * The info keys that follow form a separate set from the notification keys, and each of their
     * values also repeats its field name.
     */
    String MtcCallErrorNotification                 = "MtcCallErrorNotification";
    
    
    //
    //Info Key.
    //
    /* A Boolean Value Indicating Whether The Call Has Video. */
    String MtcCallInfoHasVideoKey                   = "MtcCallInfoHasVideoKey";
    /* The Display Name Of The Call. */
    String MtcCallInfoDisplayNameKey                = "MtcCallInfoDisplayNameKey";
    /* The Preferred Uri Of The Call. */
    String MtcCallInfoPreferedUriKey                = "MtcCallInfoPreferedUriKey";
    /* The Display Name Of The Peer Of The Call. */
    String MtcCallInfoPeerDisplayNameKey            = "MtcCallInfoPeerDisplayNameKey";
    /* An Instance Of MtcUserData Indicating All The User Datas Of The Call. */
    String MtcCallInfoUserDataKey                   = "MtcCallInfoUserDataKey";
    /* An Instance Of MtcUserData Indicating All The Server User Datas Of The Call. */
    String MtcCallInfoServerUserDataKey             = "MtcCallInfoServerUserDataKey";
    /* An Instance Of MtcCallParam Indicating The Call Parameters Of The Call.<br>
     * Note: Do Not Care The Media Parameters. */
    String MtcCallInfoCallParamsKey                 = "MtcCallInfoCallParamsKey";
}
