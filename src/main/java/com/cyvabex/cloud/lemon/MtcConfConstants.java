/*
 * Holds the integer codes and string keys for a conference client. These cover video layout
 * patterns, event and reason codes, DTMF digits, audio-processing levels, bit flags for
 * participant state and role, and composite layout modes, plus the map keys, notification names,
 * command names and storage keys used to pass conference data around. As interface members, all
 * fields are implicitly public, static and final, and each is a compile-time constant, so Java
 * copies its value into the compiled code that reads it; changing a value means recompiling every
 * user. The interface has no methods and no mutable state. Several groups reuse the same numbers,
 * so an int is only meaningful together with the key or parameter it came with.
 */
package com.cyvabex.cloud.lemon;

public interface MtcConfConstants {

    /**
     * The pattern values are 0, 2, 3 and 4, with no constant for 1, so they can't be used as dense
     * array indexes or checked with a simple range test.
     */
    int EN_MTC_VIDEO_PATTERN_SOLO = 0;
    int EN_MTC_VIDEO_PATTERN_TILE = 2;
    int EN_MTC_VIDEO_PATTERN_CINEMA = 3;
    int EN_MTC_VIDEO_PATTERN_PIP = 4;

    /**
     * This join error shares the value 1000 with EN_MTC_CONF_EVENT_JOIN_CALLBACK below, so a bare
     * 1000 can't tell which of the two was meant without knowing where it came from.
     */
    int EN_MTC_CONF_JOIN_ERROR_LEAVING = 1000;

    /**
     * Event codes come in two runs: 0 to 12 for basic events, then a contiguous block from 1000 to
     * 1107 with no gaps or repeats. A switch over events has to cover both runs, and a new code
     * appended at the end would take 1108.
     */
    int EN_MTC_CONF_EVENT_UNKNOWN = 0;
    int EN_MTC_CONF_EVENT_START_MEDIA = 1;
    int EN_MTC_CONF_EVENT_STOP_MEDIA = 2;
    int EN_MTC_CONF_EVENT_START_FORWARD = 3;
    int EN_MTC_CONF_EVENT_STOP_FORWARD = 4;
    int EN_MTC_CONF_EVENT_SET_TITLE = 5;
    int EN_MTC_CONF_EVENT_SET_SCREEN = 6;
    int EN_MTC_CONF_EVENT_INVITE = 7;
    int EN_MTC_CONF_EVENT_KICKOUT = 8;
    int EN_MTC_CONF_EVENT_LEAVE = 9;
    int EN_MTC_CONF_EVENT_LEAVE2 = 10;
    int EN_MTC_CONF_EVENT_JOIN = 11;
    int EN_MTC_CONF_EVENT_CHAT = 12;
    /**
     * From here on, most requests are paired with a _CALLBACK code one higher, for example
     * INVITE_X at 1022 and INVITE_X_CALLBACK at 1023, or MUTE_AUDIO at 1086 and its callback at
     * 1087. Some entries have no callback partner, such as SUBSCRIBE_AUDIO at 1007 and
     * SET_PLAYOUT_FILTER at 1053, so "callback = request + 1" holds only pair by pair.
     */
    int EN_MTC_CONF_EVENT_JOIN_CALLBACK = 1000;
    int EN_MTC_CONF_EVENT_JOIN_2 = 1001;
    int EN_MTC_CONF_EVENT_JOIN_2_CALLBACK = 1002;
    int EN_MTC_CONF_EVENT_JOIN_ROOM = 1003;
    int EN_MTC_CONF_EVENT_JOIN_ROOM_CALLBACK = 1004;
    int EN_MTC_CONF_EVENT_JOIN_ROOM_2 = 1005;
    int EN_MTC_CONF_EVENT_JOIN_ROOM_2_CALLBACK = 1006;
    int EN_MTC_CONF_EVENT_SUBSCRIBE_AUDIO = 1007;
    int EN_MTC_CONF_EVENT_SUBSCRIBE_ACTOR_AUDIO = 1008;
    int EN_MTC_CONF_EVENT_KICKOUT_CALLBACK = 1009;
    int EN_MTC_CONF_EVENT_KICKOUT_X = 1010;
    int EN_MTC_CONF_EVENT_KICKOUT_X_CALLBACK = 1011;
    int EN_MTC_CONF_EVENT_START_MEDIA_ALL = 1012;
    int EN_MTC_CONF_EVENT_START_MEDIA_CALLBACK = 1013;
    int EN_MTC_CONF_EVENT_STOP_MEDIA_ALL = 1014;
    int EN_MTC_CONF_EVENT_STOP_MEDIA_CALLBACK = 1015;
    int EN_MTC_CONF_EVENT_START_FORWARD_CALLBACK = 1016;
    int EN_MTC_CONF_EVENT_STOP_FORWARD_CALLBACK = 1017;
    int EN_MTC_CONF_EVENT_SET_TITLE_CALLBACK = 1018;
    int EN_MTC_CONF_EVENT_SET_SCREEN_2 = 1019;
    int EN_MTC_CONF_EVENT_SET_SCREEN_CALLBACK = 1020;
    int EN_MTC_CONF_EVENT_INVITE_CALLBACK = 1021;
    int EN_MTC_CONF_EVENT_INVITE_X = 1022;
    int EN_MTC_CONF_EVENT_INVITE_X_CALLBACK = 1023;
    int EN_MTC_CONF_EVENT_INVITE_2 = 1024;
    int EN_MTC_CONF_EVENT_INVITE_2_CALLBACK = 1025;
    int EN_MTC_CONF_EVENT_TERM_X = 1026;
    int EN_MTC_CONF_EVENT_TERM_X_CALLBACK = 1027;
    int EN_MTC_CONF_EVENT_DELAY_X = 1028;
    int EN_MTC_CONF_EVENT_DELAY_X_CALLBACK = 1029;
    int EN_MTC_CONF_EVENT_LOCK_X = 1030;
    int EN_MTC_CONF_EVENT_LOCK_X_CALLBACK = 1031;
    int EN_MTC_CONF_EVENT_MUTE_USER_X = 1032;
    int EN_MTC_CONF_EVENT_MUTE_USER_X_CALLBACK = 1033;
    int EN_MTC_CONF_EVENT_SET_ROLE_X = 1034;
    int EN_MTC_CONF_EVENT_SET_ROLE_X_CALLBACK = 1035;
    int EN_MTC_CONF_EVENT_CHANGE_ROLE = 1036;
    int EN_MTC_CONF_EVENT_CHANGE_ROLE_CALLBACK = 1037;
    int EN_MTC_CONF_EVENT_SET_STATE_X = 1038;
    int EN_MTC_CONF_EVENT_SET_STATE_X_CALLBACK = 1039;
    int EN_MTC_CONF_EVENT_CHANGE_CHAIRMAN_X = 1040;
    int EN_MTC_CONF_EVENT_CHANGE_CHAIRMAN_X_CALLBACK = 1041;
    int EN_MTC_CONF_EVENT_CFG_X = 1042;
    int EN_MTC_CONF_EVENT_CFG_X_CALLBACK = 1043;
    int EN_MTC_CONF_EVENT_CTRL_VIDEO_X = 1044;
    int EN_MTC_CONF_EVENT_CTRL_VIDEO_X_CALLBACK = 1045;
    int EN_MTC_CONF_EVENT_CHANGE_DISPLAY_NAME_X = 1046;
    int EN_MTC_CONF_EVENT_CHANGE_DISPLAY_NAME_X_CALLBACK = 1047;
    int EN_MTC_CONF_EVENT_SET_PROPERTY_X = 1048;
    int EN_MTC_CONF_EVENT_SET_PROPERTY_X_CALLBACK = 1049;
    int EN_MTC_CONF_EVENT_SET_MEMBER_PROPERTY_X = 1050;
    int EN_MTC_CONF_EVENT_SET_MEMBER_PROPERTY_X_CALLBACK = 1051;
    int EN_MTC_CONF_EVENT_SUBSCRIBE_VIDEO_X = 1052;
    int EN_MTC_CONF_EVENT_SET_PLAYOUT_FILTER = 1053;
    int EN_MTC_CONF_EVENT_SET_PARTP_PROP = 1054;
    int EN_MTC_CONF_EVENT_SET_PARTP_PROP_CALLBACK = 1055;
    int EN_MTC_CONF_EVENT_SET_ROLE = 1056;
    int EN_MTC_CONF_EVENT_SET_ROLE_CALLBACK = 1057;
    int EN_MTC_CONF_EVENT_SET_STATE = 1058;
    int EN_MTC_CONF_EVENT_SET_STATE_CALLBACK = 1059;
    int EN_MTC_CONF_EVENT_START_DELIVERY_PUSH = 1060;
    int EN_MTC_CONF_EVENT_START_DELIVERY_PUSH_CALLBACK = 1061;
    int EN_MTC_CONF_EVENT_STOP_DELIVERY_PUSH = 1062;
    int EN_MTC_CONF_EVENT_STOP_DELIVERY_PUSH_CALLBACK = 1063;
    int EN_MTC_CONF_EVENT_CHANGE_NICKNAME = 1064;
    int EN_MTC_CONF_EVENT_SET_MERGE_PARAM = 1065;
    int EN_MTC_CONF_EVENT_SET_MERGE_PARAM_I = 1066;
    int EN_MTC_CONF_EVENT_SET_MERGE_PARAM_I2 = 1067;
    int EN_MTC_CONF_EVENT_SET_MEDIA_MERGE_MODE = 1068;
    int EN_MTC_CONF_EVENT_SET_MEDIA_MERGE_MODE_I = 1069;
    int EN_MTC_CONF_EVENT_SET_STATSPARAM = 1070;
    int EN_MTC_CONF_EVENT_START_DELIVERY = 1071;
    int EN_MTC_CONF_EVENT_STOP_DELIVERY = 1072;
    int EN_MTC_CONF_EVENT_START_FILE_REC_RECV = 1073;
    int EN_MTC_CONF_EVENT_STOP_FILE_REC_RECV = 1074;
    int EN_MTC_CONF_EVENT_START_VIDEO = 1075;
    int EN_MTC_CONF_EVENT_START_VIDEO_CALLBACK = 1076;
    int EN_MTC_CONF_EVENT_STOP_VIDEO = 1077;
    int EN_MTC_CONF_EVENT_STOP_VIDEO_CALLBACK = 1078;
    int EN_MTC_CONF_EVENT_ENABLE_ADAPTIVE_ASPECT = 1079;
    int EN_MTC_CONF_EVENT_START_AUDIO = 1080;
    int EN_MTC_CONF_EVENT_START_AUDIO_CALLBACK = 1081;
    int EN_MTC_CONF_EVENT_STOP_AUDIO = 1082;
    int EN_MTC_CONF_EVENT_STOP_AUDIO_CALLBACK = 1083;
    int EN_MTC_CONF_EVENT_SUBSCRIBE_VIDEO = 1084;
    int EN_MTC_CONF_EVENT_UNSUBSCRIBE_VIDEO = 1085;
    int EN_MTC_CONF_EVENT_MUTE_AUDIO = 1086;
    int EN_MTC_CONF_EVENT_MUTE_AUDIO_CALLBACK = 1087;
    int EN_MTC_CONF_EVENT_UNMUTE_AUDIO = 1088;
    int EN_MTC_CONF_EVENT_UNMUTE_AUDIO_CALLBACK = 1089;
    int EN_MTC_CONF_EVENT_HIDE_VIDEO = 1090;
    int EN_MTC_CONF_EVENT_HIDE_VIDEO_CALLBACK = 1091;
    int EN_MTC_CONF_EVENT_SHOW_VIDEO = 1092;
    int EN_MTC_CONF_EVENT_SHOW_VIDEO_CALLBACK = 1093;
    int EN_MTC_CONF_EVENT_SET_PLAYER = 1094;
    int EN_MTC_CONF_EVENT_SET_PLAYER_CALLBACK = 1095;
    int EN_MTC_CONF_EVENT_SET_OWNER = 1096;
    int EN_MTC_CONF_EVENT_SET_OWNER_CALLBACK = 1097;
    int EN_MTC_CONF_EVENT_SET_CAPTURE_LAYOUT = 1098;
    int EN_MTC_CONF_EVENT_SET_FILE_AS_MICROPHONE = 1099;
    int EN_MTC_CONF_EVENT_SET_SCREEN_CAPTURE = 1100;
    int EN_MTC_CONF_EVENT_SHARE_DATA = 1101;
    int EN_MTC_CONF_EVENT_SHARE_DATA_CALLBACK = 1102;
    int EN_MTC_CONF_EVENT_JSM_LEAVE = 1103;
    int EN_MTC_CONF_EVENT_JSM_ACTOR_JOIN = 1104;
    int EN_MTC_CONF_EVENT_JSM_ACTOR_LEAVE = 1105;
    int EN_MTC_CONF_EVENT_JSM_ACTOR = 1106;
    int EN_MTC_CONF_EVENT_JSM_ROOM = 1107;

    /**
     * Reason codes are grouped by their hundreds digit: 20xx are plain end reasons, 21xx general
     * errors, 22xx missing parameters, 23xx exceeded limits, 24xx server resource errors and 25xx
     * conference-service errors. A code's group is therefore code / 100; for example 2306 / 100
     * gives 23, the exceeded-limit group.
     */
    int EN_MTC_CONF_REASON_UNKNOWN = 2000;
    int EN_MTC_CONF_REASON_LEAVED = 2001;
    int EN_MTC_CONF_REASON_KICKED = 2002;
    int EN_MTC_CONF_REASON_OFFLINE = 2003;
    int EN_MTC_CONF_REASON_DECLINE = 2004;
    int EN_MTC_CONF_REASON_OVER = 2005;
    /**
     * Every group above 20xx starts with a catch-all at its round hundred (2100, 2200, 2300, 2400,
     * 2500), followed by more specific codes numbered upward from xx01.
     */
    int EN_MTC_CONF_REASON_GENERAL_ERROR = 2100;
    int EN_MTC_CONF_REASON_INVALID_CONFERENCE = 2101;
    int EN_MTC_CONF_REASON_INVALID_PARTICIPANT = 2102;
    int EN_MTC_CONF_REASON_TIMEOUT = 2103;
    int EN_MTC_CONF_REASON_INVALID_PASSWORD = 2104;
    int EN_MTC_CONF_REASON_NO_PERMISSION = 2105;
    int EN_MTC_CONF_REASON_MEMBER_FULL = 2106;
    int EN_MTC_CONF_REASON_MEDIA_ENGINE = 2107;
    int EN_MTC_CONF_REASON_INVALID_PARAM = 2108;
    int EN_MTC_CONF_REASON_INVALID_CONFERENCE_NUMBER = 2109;
    int EN_MTC_CONF_REASON_INVALID_DOMAIN = 2110;
    int EN_MTC_CONF_REASON_MISMATCH = 2111;
    /**
     * The 22xx codes each name one parameter that was absent, from 2201 for the domain id through
     * 2229 for the recorder role, in one unbroken sequence.
     */
    int EN_MTC_CONF_REASON_PARAM_ERROR = 2200;
    int EN_MTC_CONF_REASON_NO_DOMAIN_ID = 2201;
    int EN_MTC_CONF_REASON_NO_APP_ID = 2202;
    int EN_MTC_CONF_REASON_NO_CONFERENCE_ID = 2203;
    int EN_MTC_CONF_REASON_NO_CONFERENCE_NUMBER = 2204;
    int EN_MTC_CONF_REASON_NO_PASSWORD = 2205;
    int EN_MTC_CONF_REASON_NO_REALY_ID = 2206;
    int EN_MTC_CONF_REASON_NO_ROOM_ID = 2207;
    int EN_MTC_CONF_REASON_NO_CONFERENCE_SID = 2208;
    int EN_MTC_CONF_REASON_NO_ACCOUNT_ID = 2209;
    int EN_MTC_CONF_REASON_NO_SESSION_ID = 2210;
    int EN_MTC_CONF_REASON_NO_HOST = 2211;
    int EN_MTC_CONF_REASON_NO_START_TIME = 2212;
    int EN_MTC_CONF_REASON_NO_END_TIME = 2213;
    int EN_MTC_CONF_REASON_NO_DURATION = 2214;
    int EN_MTC_CONF_REASON_NO_RESERVATION_FLAG = 2215;
    int EN_MTC_CONF_REASON_NO_CAPACITY = 2216;
    int EN_MTC_CONF_REASON_NO_VIDEO_FLAG = 2217;
    int EN_MTC_CONF_REASON_NO_RESERVATION_TIME = 2218;
    int EN_MTC_CONF_REASON_NO_RESERVATION_START_TIME = 2219;
    int EN_MTC_CONF_REASON_NO_MEDIA_TYPE = 2220;
    int EN_MTC_CONF_REASON_NO_TERMINATION_REASON = 2221;
    int EN_MTC_CONF_REASON_NO_PICTURE_SIZE = 2222;
    int EN_MTC_CONF_REASON_NO_PICTURE_RATIO = 2223;
    int EN_MTC_CONF_REASON_NO_WEBCASTING_URI = 2224;
    int EN_MTC_CONF_REASON_NO_COMPOSITE_MODE = 2225;
    int EN_MTC_CONF_REASON_NO_COMPOSITE_PICTURE_SIZE = 2226;
    int EN_MTC_CONF_REASON_NO_ACCOUNT_NAME = 2227;
    int EN_MTC_CONF_REASON_NO_IVR_ROLE = 2228;
    int EN_MTC_CONF_REASON_NO_RECORDER_ROLE = 2229;
    /**
     * After 2300, the exceeded-limit codes form three blocks of four with the same order:
     * resolution, participant count, room count, total participant count. Plain limits use 2301 to
     * 2304, domain limits 2305 to 2308 and app limits 2309 to 2312. Worked example: 2310 is 2309 +
     * 1, the second slot of the app block, so it is the app participant-count limit.
     */
    int EN_MTC_CONF_REASON_EXCEED_LIMIT_ERROR = 2300;
    int EN_MTC_CONF_REASON_EXCEED_RESOLUTION = 2301;
    int EN_MTC_CONF_REASON_EXCEED_PARTICIPANT_COUNT = 2302;
    int EN_MTC_CONF_REASON_EXCEED_ROOM_COUNT = 2303;
    int EN_MTC_CONF_REASON_EXCEED_TOTAL_PARTICIPANT_COUNT = 2304;
    int EN_MTC_CONF_REASON_EXCEED_DOMAIN_RESOLUTION = 2305;
    int EN_MTC_CONF_REASON_EXCEED_DOMAIN_PARTICIPANT_COUNT = 2306;
    int EN_MTC_CONF_REASON_EXCEED_DOMAIN_ROOM_COUNT = 2307;
    int EN_MTC_CONF_REASON_EXCEED_DOMAIN_TOTAL_PARTICIPANT_COUNT = 2308;
    int EN_MTC_CONF_REASON_EXCEED_APP_RESOLUTION = 2309;
    int EN_MTC_CONF_REASON_EXCEED_APP_PARTICIPANT_COUNT = 2310;
    int EN_MTC_CONF_REASON_EXCEED_APP_ROOM_COUNT = 2311;
    int EN_MTC_CONF_REASON_EXCEED_APP_TOTAL_PARTICIPANT_COUNT = 2312;
    /**
     * Server errors run 2400 to 2406; the three NO_RESOURCE variants at 2402 to 2404 narrow down
     * the general 2401.
     */
    int EN_MTC_CONF_REASON_SERVER_ERROR = 2400;
    int EN_MTC_CONF_REASON_SERVER_NO_RESOURCE = 2401;
    int EN_MTC_CONF_REASON_SERVER_NO_RESOURCE_JSMS = 2402;
    int EN_MTC_CONF_REASON_SERVER_NO_RESOURCE_RELAY = 2403;
    int EN_MTC_CONF_REASON_SERVER_NO_RESOURCE_JMDS = 2404;
    int EN_MTC_CONF_REASON_SERVER_ALLOC_CONTENT = 2405;
    int EN_MTC_CONF_REASON_SERVER_NO_ENGINED = 2406;
    /**
     * The 25xx codes run without gaps from 2501 to 2523 under the general 2500.
     */
    int EN_MTC_CONF_REASON_JSMCONF_ERROR = 2500;
    int EN_MTC_CONF_REASON_JSMCONF_PARAM_PARSE = 2501;
    int EN_MTC_CONF_REASON_JSMCONF_OVER_LIMIT = 2502;
    int EN_MTC_CONF_REASON_JSMCONF_SAVE_DB = 2503;
    int EN_MTC_CONF_REASON_JSMCONF_UPDATE_DB = 2504;
    int EN_MTC_CONF_REASON_JSMCONF_LOCK = 2505;
    int EN_MTC_CONF_REASON_JSMCONF_PASSWORD_ERROR = 2506;
    int EN_MTC_CONF_REASON_JSMCONF_CANCELED = 2507;
    int EN_MTC_CONF_REASON_JSMCONF_NOT_BELONG = 2508;
    int EN_MTC_CONF_REASON_JSMCONF_DENY_BEFORE_CHAIRMAN = 2509;
    int EN_MTC_CONF_REASON_JSMCONF_DENY_CREATER = 2510;
    int EN_MTC_CONF_REASON_JSMCONF_DENY_CHAIRMAN = 2511;
    int EN_MTC_CONF_REASON_JSMCONF_NOT_IN_CONF = 2512;
    int EN_MTC_CONF_REASON_JSMCONF_UUID_NOT_FOUND = 2513;
    int EN_MTC_CONF_REASON_JSMCONF_NOT_IN_RESERVE = 2514;
    int EN_MTC_CONF_REASON_JSMCONF_ROOMID_NOT_FOUND = 2515;
    int EN_MTC_CONF_REASON_JSMCONF_SYSTEM_ERROR = 2516;
    int EN_MTC_CONF_REASON_JSMCONF_CONFID_NOT_FOUND = 2517;
    int EN_MTC_CONF_REASON_JSMCONF_CONFID_ALREADY_USED = 2518;
    int EN_MTC_CONF_REASON_JSMCONF_RESERVE_TIME_INVALID = 2519;
    int EN_MTC_CONF_REASON_JSMCONF_GROUP_CONF_EXIST = 2520;
    int EN_MTC_CONF_REASON_JSMCONF_ACTOR_ALONE = 2521;
    int EN_MTC_CONF_REASON_JSMCONF_NO_CONF_IN_GROUP = 2522;
    int EN_MTC_CONF_REASON_JSMCONF_SUB_ID_REPEAT = 2523;

    /**
     * The digit constants equal their digits, 0 to 9, and then star is 10, pound 11 and A to D are
     * 12 to 15. That gives 16 distinct values, so every DTMF code fits in four bits.
     */
    int EN_MTC_CONF_DTMF_0 = 0;
    int EN_MTC_CONF_DTMF_1 = 1;
    int EN_MTC_CONF_DTMF_2 = 2;
    int EN_MTC_CONF_DTMF_3 = 3;
    int EN_MTC_CONF_DTMF_4 = 4;
    int EN_MTC_CONF_DTMF_5 = 5;
    int EN_MTC_CONF_DTMF_6 = 6;
    int EN_MTC_CONF_DTMF_7 = 7;
    int EN_MTC_CONF_DTMF_8 = 8;
    int EN_MTC_CONF_DTMF_9 = 9;
    int EN_MTC_CONF_DTMF_STAR = 10;
    int EN_MTC_CONF_DTMF_POUND = 11;
    int EN_MTC_CONF_DTMF_A = 12;
    int EN_MTC_CONF_DTMF_B = 13;
    int EN_MTC_CONF_DTMF_C = 14;
    int EN_MTC_CONF_DTMF_D = 15;

    /**
     * The noise-suppression levels rise in strength from 0 to 3, so comparing their order with <
     * or > matches the order of the names.
     */
    int EN_MTC_CONF_NS_LOW = 0;
    int EN_MTC_CONF_NS_MID = 1;
    int EN_MTC_CONF_NS_HIGH = 2;
    int EN_MTC_CONF_NS_VERYHIGH = 3;

    /**
     * The echo-cancellation modes are plain selectors from 0 to 5, not flags, so they can't be
     * combined.
     */
    int EN_MTC_CONF_AEC_ECAEC = 0;
    int EN_MTC_CONF_AEC_ECOS = 1;
    int EN_MTC_CONF_AEC_ECAES = 2;
    int EN_MTC_CONF_AEC_ECFDE = 3;
    int EN_MTC_CONF_AEC_ECSDE = 4;
    int EN_MTC_CONF_AEC_ECFRAUNHOFER = 5;

    /**
     * Valid region ids are the two-digit values 10 to 99, inclusive at both ends.
     */
    int MTC_CONF_REGION_ID_MIN = 10;
    int MTC_CONF_REGION_ID_MAX = 99;
    /**
     * The default region id, 0, lies outside the MIN..MAX range above, so a range check alone will
     * reject the default.
     */
    int MTC_CONF_REGION_ID_DEFAULT = 0;

    /**
     * Conference state is a bit set. Bits 0 to 4 hold forwarding, media and push flags, and bits 8
     * to 11 hold delivery flags. For example, a participant with video and audio forwarding has
     * state 1 | 2 = 3, and adding CDN push gives 3 | 16 = 19. INVALID is 0, meaning no bit is set.
     */
    int MTC_CONF_STATE_INVALID = 0;
    int MTC_CONF_STATE_FWD_VIDEO = 1;
    int MTC_CONF_STATE_FWD_AUDIO = 1 << 1;
    int MTC_CONF_STATE_VIDEO = 1 << 2;
    int MTC_CONF_STATE_AUDIO = 1 << 3;
    int MTC_CONF_STATE_CDN_PUSH = 1 << 4;
    /**
     * The delivery flags start at bit 8 (0x100), leaving bits 5 to 7 clear between them and
     * CDN_PUSH at 0x10.
     */
    int MTC_CONF_STATE_DELIVERY_IVR = 1 << 8;
    int MTC_CONF_STATE_DELIVERY_REC = 1 << 9;
    int MTC_CONF_STATE_DELIVERY_SIP_ALERTING = 1 << 10;
    int MTC_CONF_STATE_DELIVERY_SIP_TALKING = 1 << 11;

    /**
     * 0xffff keeps the low 16 bits. Every state flag defined here, up to 1 << 11 = 0x800, falls
     * inside it, so masking with it never drops a defined flag.
     */
    int MTC_CONF_STATE_SERVICE_MASK = 0xffff;
    /**
     * This mask is IVR | REC = 0x100 | 0x200 = 0x300. The SIP_ALERTING (0x400) and SIP_TALKING
     * (0x800) bits fall outside it, so state & MTC_CONF_STATE_DELIVERY_MASK clears those two bits.
     * For example, 0x900 & 0x300 gives 0x100.
     */
    int MTC_CONF_STATE_DELIVERY_MASK = MTC_CONF_STATE_DELIVERY_IVR | MTC_CONF_STATE_DELIVERY_REC;

    /**
     * Role values 1 to 8 sit in the low byte, and the delivery bits from 1 << 8 upward can be ORed
     * on top without clashing.
     */
    int MTC_CONF_ROLE_VIEWER = 1;
    int MTC_CONF_ROLE_SENDER = 2;
    /**
     * ACTOR's value 3 equals VIEWER | SENDER (1 | 2), so testing role & MTC_CONF_ROLE_VIEWER is
     * also non-zero for an actor.
     */
    int MTC_CONF_ROLE_ACTOR = 3;
    int MTC_CONF_ROLE_PLAYER = 4;
    /**
     * PARTP's value 7 equals VIEWER | SENDER | PLAYER (1 | 2 | 4), while OWNER's value 8 shares no
     * bits with any of the lower roles.
     */
    int MTC_CONF_ROLE_PARTP = 7;
    int MTC_CONF_ROLE_OWNER = 8;

    /**
     * The role delivery bits occupy bits 8 to 11 (0x100 to 0x800), the same positions as the state
     * delivery bits, but they stand for different flags.
     */
    int MTC_CONF_ROLE_DELIVERY_IRC = 1 << 8;
    int MTC_CONF_ROLE_DELIVERY_WEBRTC = 1 << 9;
    int MTC_CONF_ROLE_DELIVERY_PSTN = 1 << 10;
    int MTC_CONF_ROLE_DELIVERY_MCU = 1 << 11;

    /**
     * Like the state service mask, 0xffff keeps the low 16 bits, which covers every role value and
     * role delivery bit defined here.
     */
    int MTC_CONF_ROLE_SERVICE_MASK = 0xffff;
    /**
     * This mask is IRC | WEBRTC | PSTN = 0x100 | 0x200 | 0x400 = 0x700. The MCU bit, 0x800, is
     * outside it, so role & MTC_CONF_ROLE_DELIVERY_MASK drops MCU. For example, 0xA00 & 0x700
     * gives 0x200.
     */
    int MTC_CONF_ROLE_DELIVERY_MASK = MTC_CONF_ROLE_DELIVERY_IRC | MTC_CONF_ROLE_DELIVERY_WEBRTC | MTC_CONF_ROLE_DELIVERY_PSTN;

    /**
     * Media types are bits. AUDIO is 1 and VIDEO is 2, so media & MTC_CONF_MEDIA_VIDEO tests for
     * video in any combination.
     */
    int MTC_CONF_MEDIA_AUDIO = 1;
    int MTC_CONF_MEDIA_VIDEO = 2;
    /**
     * ALL is 3, exactly AUDIO | VIDEO, so it can be passed wherever both bits are meant.
     */
    int MTC_CONF_MEDIA_ALL = 3;

    /**
     * The render states start at 1, so 0 is not a valid render state.
     */
    int MTC_CONF_RENDER_STATE_NORMAL = 1;
    int MTC_CONF_RENDER_STATE_BLOCKED = 2;
    int MTC_CONF_RENDER_STATE_PAUSED = 3;

    /**
     * The view modes start at 1 and only two are defined.
     */
    int MTC_CONF_MODE_VIEW_FREEDOM = 1;
    int MTC_CONF_MODE_VIEW_UNIFORMITY = 2;

    /**
     * Quality grades run from 0 to 2, lowest to highest.
     */
    int MTC_CONF_QUALITY_GRADE_JUNIOR = 0;
    int MTC_CONF_QUALITY_GRADE_MIDDLE = 1;
    int MTC_CONF_QUALITY_GRADE_HIGH = 2;
    /**
     * These values step by 256 from OFF = 0 up to MAX = 1024, so they keep their order when
     * compared numerically.
     */
    int MTC_CONF_PS_OFF = 0;
    int MTC_CONF_PS_MIN = 256;
    int MTC_CONF_PS_SMALL = 512;
    int MTC_CONF_PS_LARGE = 768;
    int MTC_CONF_PS_MAX = 1024;

    /**
     * The non-_I composite modes are numbered 1 to 6 and form one set of choices.
     */
    int MTC_CONF_COMPOSITE_MODE_SCREEN = 1;
    int MTC_CONF_COMPOSITE_MODE_PLATFORM = 2;
    int MTC_CONF_COMPOSITE_MODE_SPEAKER = 3;
    int MTC_CONF_COMPOSITE_MODE_LAYOUT = 4;
    int MTC_CONF_COMPOSITE_MODE_INTELLEGENCE = 5;
    int MTC_CONF_COMPOSITE_MODE_SCREENSHARING = 6;

    /**
     * The _I composite constants are two separate sets that reuse the same numbers. The layout set
     * runs 1 to 15, and the set starting with SCREENSHARE_I runs 1 to 5. For example,
     * FREE_LAYOUT_I and SCREENSHARE_I are both 1, so the int alone doesn't say which set it
     * belongs to.
     */
    int MTC_CONF_COMPOSITE_MODE_FREE_LAYOUT_I = 1;
    int MTC_CONF_COMPOSITE_MODE_RECT_LAYOUT_I = 2;
    int MTC_CONF_COMPOSITE_MODE_BIG_SMALLX2_I = 3;
    int MTC_CONF_COMPOSITE_MODE_BIG_SMALLX3_I = 4;
    int MTC_CONF_COMPOSITE_MODE_BIG_SMALLX4_I = 5;
    int MTC_CONF_COMPOSITE_MODE_BIG_SMALLX5_I = 6;
    int MTC_CONF_COMPOSITE_MODE_BIG_SMALLX6_I = 7;
    int MTC_CONF_COMPOSITE_MODE_BIG_SMALLX7_I = 8;
    int MTC_CONF_COMPOSITE_MODE_BIG_SMALLX8_I = 9;
    int MTC_CONF_COMPOSITE_MODE_BIG_SMALLX9_I = 10;
    int MTC_CONF_COMPOSITE_MODE_BIG_SMALLX10_I = 11;
    int MTC_CONF_COMPOSITE_MODE_BIG_SMALL_TOP_I = 12;
    int MTC_CONF_COMPOSITE_MODE_BIG_SMALL_BOTTOM_I = 13;
    int MTC_CONF_COMPOSITE_MODE_DIVIDE_LAYOUT_I = 14;
    int MTC_CONF_COMPOSITE_MODE_DIVIDE_LAYOUT_NOANGLE_I = 15;
    /**
     * This second _I set (1 to 5) overlaps both the layout _I values above and the non-_I modes 1
     * to 5, so it only makes sense together with the key or call that carries it.
     */
    int MTC_CONF_COMPOSITE_SCREENSHARE_I = 1;
    int MTC_CONF_COMPOSITE_MODE_PLATFORM_I = 2;
    int MTC_CONF_COMPOSITE_MODE_PLATFORM_COVER_I = 3;
    int MTC_CONF_COMPOSITE_MODE_SPEAKER_I = 4;
    int MTC_CONF_COMPOSITE_MODE_WITHOUT_SCREENSHARE_I = 5;

    /**
     * Canvas mode is a two-value selector, 0 for landscape and 1 for portrait.
     */
    int MTC_CONF_CANVAS_MODE_LANDSCAPE = 0;
    int MTC_CONF_CANVAS_MODE_PORTRAIT = 1;

    /**
     * Each key below has a string value equal to its constant name, so a lookup with the literal
     * "MtcConfEventKey" finds the same entry. Renaming the constant does not change the key, but
     * editing the literal does.
     */
    String MtcConfEventKey = "MtcConfEventKey";
    String MtcConfReasonKey = "MtcConfReasonKey";
    String MtcConfInitiatorKey = "MtcConfInitiatorKey";
    String MtcConfDetailReasonKey = "MtcConfDetailReasonKey";
    String MtcConfDeclineReasonKey = "MtcConfDeclineReasonKey";
    String MtcConfUriKey = "MtcConfUriKey";
    String MtcConfNumberKey = "MtcConfNumberKey";
    String MtcConfIdKey = "MtcConfIdKey";
    String MtcConfUserUriKey = "MtcConfUserUriKey";
    String MtcConfViewModeKey = "MtcConfViewModeKey";
    String MtcConfRenderTagKey = "MtcConfRenderTagKey";
    String MtcConfTitleKey = "MtcConfTitleKey";
    String MtcConfDataKey = "MtcConfDataKey";
    String MtcConfScreenUserKey = "MtcConfScreenUserKey";
    String MtcConfIsVideoKey = "MtcConfIsVideoKey";
    String MtcConfIsAutoAdjustKey = "MtcConfIsAutoAdjustKey";
    String MtcConfStateKey = "MtcConfStateKey";
    String MtcConfStateMaskKey = "MtcConfStateMaskKey";
    String MtcConfRoleKey = "MtcConfRoleKey";
    String MtcConfRoleMaskKey = "MtcConfRoleMaskKey";
    String MtcConfDisplayNameKey = "MtcConfDisplayNameKey";
    String MtcConfTextKey = "MtcConfTextKey";
    String MtcConfDataTypeKey = "MtcConfDataTypeKey";
    String MtcConfDataContentKey = "MtcConfDataContentKey";
    String MtcConfPartpLstKey = "MtcConfPartpLstKey";
    String MtcConfCandLstKey = "MtcConfCandLstKey";
    String MtcConfPictureSizeKey = "MtcConfPictureSizeKey";
    String MtcConfFrameRateKey = "MtcConfFrameRateKey";
    String MtcConfPictureHeightKey = "MtcConfPictureHeightKey";
    String MtcConfPictureWidthKey = "MtcConfPictureWidthKey";
    String MtcConfMediaOptionKey = "MtcConfMediaOptionKey";
    String MtcConfVolumeKey = "MtcConfVolumeKey";
    String MtcConfNetworkStatusKey = "MtcConfNetworkStatusKey";
    String MtcConfIsUpstreamKey = "MtcConfIsUpstreamKey";
    String MtcConfVideoStateKey = "MtcConfVideoStateKey";
    String MtcConfScreenStateKey = "MtcConfScreenStateKey";
    String MtcConfPartpVolumeLstKey = "MtcConfPartpVolumeLstKey";
    String MtcConfPartpNetworkStatusListKey = "MtcConfPartpNetworkStatusListKey";
    String MtcConfPartpQualityStateKey = "MtcConfPartpQualityStateKey";
    String MtcConfPartpVideoStateLstKey = "MtcConfPartpVideoStateLstKey";
    String MtcConfPartpVideoTagLstKey = "MtcConfPartpVideoTagLstKey";
    String MtcConfRectangleKey = "MtcConfRectangleKey";
    String MtcRegionIdKey = "MtcRegionIdKey";
    String MtcRegionNameKey = "MtcRegionNameKey";
    String MtcRegionDescKey = "MtcRegionDescKey";
    String MtcConfDefaultRegionKey = "MtcConfDefaultRegionKey";
    String MtcConfOtherRegionKey = "MtcConfOtherRegionKey";
    String MtcConfCapacityKey = "MtcConfCapacityKey";
    String MtcConfTimeRemainingKey = "MtcConfTimeRemainingKey";
    String MtcConfQualityGradeKey = "MtcConfQualityGradeKey";
    String MtcConfVideoSquareKey = "MtcConfVideoSquareKey";
    String MtcConfSmoothModeKey = "MtcConfSmoothModeKey";
    String MtcConfMaxSenderKey = "MtcConfMaxSenderKey";
    String MtcConfMaxBitrateKey = "MtcConfMaxBitrateKey";
    String MtcConfSecurityKey = "MtcConfSecurityKey";
    String MtcConfOffLineRecordKey = "MtcConfOffLineRecordKey";
    String MtcConfClientCountKey = "MtcConfClientCountKey";
    String MtcConfExInfoKey = "MtcConfExInfoKey";
    String MtcConfTokenKey = "MtcConfTokenKey";
    String MtcConfCustomNoKey = "MtcConfCustomNoKey";
    String MtcConfMemberListKey = "MtcConfMemberListKey";
    String MtcConfPasswordKey = "MtcConfPasswordKey";
    String MtcConfJsmidKey = "MtcConfJsmidKey";
    String MtcConfStartTimeKey = "MtcConfStartTimeKey";
    String MtcConfDurationKey = "MtcConfDurationKey";
    String MtcConfReplayKey = "MtcConfReplayKey";
    String MtcConfWebCastingUriKey = "MtcConfWebCastingUriKey";
    String MtcConfCompositeModeKey = "MtcConfCompositeModeKey";
    String MtcConfCompositePictureSizeKey = "MtcConfCompositePictureSizeKey";
    String MtcConfVideoLevelKey = "MtcConfVideoLevelKey";
    String MtcConfDomainIdKey = "MtcConfDomainIdKey";
    String MtcConfAppIdKey = "MtcConfAppIdKey";
    String MtcConfImageRatioKey = "MtcConfImageRatioKey";
    String MtcConfResolutionInfoKey = "MtcConfResolutionInfoKey";
    String MtcConfFpsKey = "MtcConfFpsKey";
    String MtcConfHbTimeoutKey = "MtcConfHbTimeoutKey";
    String MtcConfHbTimeKey = "MtcConfHbTimeKey";
    String MtcConfDirectSubLevelKey = "MtcConfDirectSubLevelKey";
    String MtcConfCompositeDtmfKey = "MtcConfCompositeDtmfKey";
    String MtcConfDtmfTypeKey = "MtcConfDtmfTypeKey";
    String MtcConfScreenVideoSizeKey = "MtcConfScreenVideoSizeKey";
    String MtcConfScreenVideoBitrateKey = "MtcConfScreenVideoBitrateKey";
    String MtcConfScreenVideoFramerateKey = "MtcConfScreenVideoFramerateKey";
    /**
     * From here the record keys break that pattern: their values are short names such as "fileUrl"
     * and "code", unrelated to the constant names. Code that parses record data depends on these
     * exact literals.
     */
    String MtcConfRecordEndTimeKey = "endTime";
    String MtcConfRecordUrlKey = "fileUrl";
    String MtcConfRecordStateKey = "fileState";
    String MtcConfRecordReasonKey = "reason";
    String MtcConfRecordNumberKey = "recordNo";
    String MtcConfRecordTypeKey = "recordType";
    String MtcConfRecordSpanTimeKey = "spanTime";
    String MtcConfRecordChannelIdKey = "channelID";
    String MtcConfRecordCommunicationIdKey = "communicationID";
    String MtcConfRecordStartTimeKey = "startTime";
    String MtcConfRecordListKey = "list";
    String MtcConfRecordDataKey = "data";
    String MtcConfRecordMessageKey = "msg";
    String MtcConfRecordStatusCodeKey = "code";

    /**
     * Notification names also equal their constant names. Most outcomes come as an Ok/DidFail
     * pair, for example MtcConfJoinOkNotification and MtcConfJoinDidFailNotification, so a caller
     * waiting for a result listens for both. The import and candidate-reject pairs use "Failed"
     * instead of "DidFail".
     */
    String MtcConfLoadRegionInfoOkNotification = "MtcConfLoadRegionInfoOkNotification";
    String MtcConfLoadRegionInfoDidFailNotification = "MtcConfLoadRegionInfoDidFailNotification";
    String MtcConfCreateOkNotification = "MtcConfCreateOkNotification";
    String MtcConfCreateDidFailNotification = "MtcConfCreateDidFailNotification";
    String MtcConfQueryOkNotification = "MtcConfQueryOkNotification";
    String MtcConfQueryDidFailNotification = "MtcConfQueryDidFailNotification";
    String MtcConfReserveOkNotification = "MtcConfReserveOkNotification";
    String MtcConfReserveDidFailNotification = "MtcConfReserveDidFailNotification";
    String MtcConfCancelReservationOkNotification = "MtcConfCancelReservationOkNotification";
    String MtcConfCancelReservationDidFailNotification = "MtcConfCancelReservationDidFailNotification";
    String MtcConfInviteReceivedNotification = "MtcConfInviteReceivedNotification";
    String MtcConfCancelReceivedNotification = "MtcConfCancelReceivedNotification";
    String MtcConfCandidateUpdateNotification = "MtcConfCandidateUpdateNotification";
    String MtcConfJoinOkNotification = "MtcConfJoinOkNotification";
    String MtcConfJoinDidFailNotification = "MtcConfJoinDidFailNotification";
    String MtcConfJoinedNotification = "MtcConfJoinedNotification";
    String MtcConfDidLeaveNotification = "MtcConfDidLeaveNotification";
    String MtcConfLeavedNotification = "MtcConfLeavedNotification";
    String MtcConfInviteOkNotification = "MtcConfInviteOkNotification";
    String MtcConfInviteDidFailNotification = "MtcConfInviteDidFailNotification";
    String MtcConfImportCandidateOkNotification = "MtcConfImportCandidateOkNotification";
    String MtcConfImportCandidateFailedNotification = "MtcConfImportCandidateFailedNotification";
    String MtcConfCandidateRejectOkNotification = "MtcConfCandidateRejectOkNotification";
    String MtcConfCandidateRejectFailedNotification = "MtcConfCandidateRejectFailedNotification";
    String MtcConfKickOkNotification = "MtcConfKickOkNotification";
    String MtcConfKickDidFailNotification = "MtcConfKickDidFailNotification";
    String MtcConfParticipantChangedNotification = "MtcConfParticipantChangedNotification";
    String MtcConfPropertyChangedNotfication = "MtcConfPropertyChangedNotfication";
    String MtcConfVolumeChangedNotification = "MtcConfVolumeChangedNotification";
    String MtcConfNetworkStatusChangedNotification = "MtcConfNetworkStatusChangedNotification";
    String MtcConfQualityStatusChangedNotification = "MtcConfQualityStatusChangedNotification";
    String MtcConfRenderChangedNotification = "MtcConfRenderChangedNotification";
    String MtcConfRenderTagChangedNotification = "MtcConfRenderTagChangedNotification";
    String MtcConfTextReceivedNotification = "MtcConfTextReceivedNotification";
    String MtcConfDataReceivedNotification = "MtcConfDataReceivedNotification";
    String MtcConfBypassDataReceivedNotification = "MtcConfBypassDataReceivedNotification";
    String MtcConfErrorNotification = "MtcConfErrorNotification";
    String MtcConfRecordQueryOkNotification = "MtcConfRecordQueryOkNotification";
    String MtcConfRecordQueryDidFailNotification = "MtcConfRecordQueryDidFailNotification";

    /**
     * Command names follow the same rule, with each value the same as its constant name. The
     * Replay commands come in Start/Stop pairs for web casting, push, record and play.
     */
    String MtcConfCmdStartForward = "MtcConfCmdStartForward";
    String MtcConfCmdStopForward = "MtcConfCmdStopForward";
    String MtcConfCmdRequestVideo = "MtcConfCmdRequestVideo";
    String MtcConfCmdRequestVideoX = "MtcConfCmdRequestVideoX";
    String MtcConfCmdChangeTitle = "MtcConfCmdChangeTitle";
    String MtcConfCmdInviteUsers = "MtcConfCmdInviteUsers";
    String MtcConfCmdSetPartpProp = "MtcConfCmdSetPartpProp";
    String MtcConfCmdSipSendDtmf = "MtcConfCmdSipSendDtmf";
    String MtcConfCmdSipSessUpdateKey = "MtcConfCmdSipSessUpdateKey";
    String MtcConfCmdReplayApplyLayout = "MtcConfCmdReplayApplyLayout";
    String MtcConfCmdReplayApplyMode = "MtcConfCmdReplayApplyMode";
    String MtcConfCmdReplayStartWebCasting = "MtcConfCmdReplayStartWebCasting";
    String MtcConfCmdReplayStopWebCasting = "MtcConfCmdReplayStopWebCasting";
    String MtcConfCmdReplayStartPushX = "MtcConfCmdReplayStartPushX";
    String MtcConfCmdReplayStopPushX = "MtcConfCmdReplayStopPushX";
    String MtcConfCmdReplayStartRecord = "MtcConfCmdReplayStartRecord";
    String MtcConfCmdReplayStopRecord = "MtcConfCmdReplayStopRecord";
    String MtcConfCmdReplayStartPlay = "MtcConfCmdReplayStartPlay";
    String MtcConfCmdReplayStopPlay = "MtcConfCmdReplayStopPlay";
    String MtcConfCmdReplaySetVideoLevel = "MtcConfCmdReplaySetVideoLevel";

    /**
     * Storage and recording option keys use bare field names such as "AccessKey" and "MergeFPS",
     * not names with the Mtc prefix.
     */
    String MtcConfStorageKey = "Storage";
    String MtcConfRecWatermarkTextMemoKey = "RecordWatermarkTextMemo";
    String MtcConfRecWatermarkTextKey = "RecordWatermarkText";
    String MtcConfProtocolKey = "Protocol";
    String MtcConfAccessKeyKey = "AccessKey";
    String MtcConfSecretKeyKey = "SecretKey";
    String MtcConfBucketNameKey = "BucketName";
    String MtcConfFileKeyKey = "FileKey";
    String MtcConfUploadEndpointKeyKey = "UploadEndpoint";
    String MtcConfAutoSplitKey = "AutoSplit";
    String MtcConfSplitFileSizeKey = "SplitFileSize";
    String MtcConfFileNameKey = "FileName";
    String MtcConfRecAudioKey = "RecAudio";
    String MtcConfRecVideoKey = "RecVideo";
    String MtcConfRecVideoLevelKey = "VideoLevel";
    String MtcConfRecCanvasModeKey = "CanvasMode";
    String MtcConfRecMergeModeKey = "MergeMode";
    String MtcConfRecMergeModeIKey = "MergeModeI";
    String MtcConfRecScsModeKey = "ScsMode";
    String MtcConfRecMergeFpsKey = "MergeFPS";
    String MtcConfRecMergeBitrateKey = "MergeBitrate";
    String MtcConfRecMergeHeightKey = "MergeHeight";
    String MtcConfRecMergeWidthKey = "MergeWidth";
    String MtcConfRecMergeSelfKey = "MergeSelf";

    /**
     * Two of these values, "Mtc_ConfConfigMediaMerge" and "Mtc_ConfConfigMediaMerge_i2", differ
     * only by the "_i2" suffix, so they must be matched exactly, not by prefix.
     */
    String MtcConfSipVideoKey = "SipSessVideo";
    String MtcConfConfigMediaMergeKey = "Mtc_ConfConfigMediaMerge";
    String MtcConfConfigMediaMergeI2Key = "Mtc_ConfConfigMediaMerge_i2";
    String MtcConfStartMediaRecordKey = "Mtc_ConfStartMediaRecord";
    String MtcConfStopMediaRecordKey = "Mtc_ConfStopMediaRecord";

    /**
     * These push keys hold the same strings as the recording keys MtcConfRecVideoLevelKey
     * ("VideoLevel"), MtcConfRecMergeModeKey ("MergeMode") and MtcConfRecMergeFpsKey ("MergeFPS").
     * Put into one map, they would overwrite each other.
     */
    String MtcConfPushVideoLevelKey = "VideoLevel";
    String MtcConfPushMergeModeKey = "MergeMode";
    String MtcConfPushMergeFpsKey = "MergeFPS";

    /**
     * This key is a bare name in the same style as the merge keys above, not an Mtc-prefixed one.
     */
    String MtcConfMergeKeyIntervalKey = "MergeKeyInterval";

    /**
     * Most property names are aliases of the keys above, so MtcConfPropTitle holds
     * "MtcConfTitleKey". Changing a base key's literal also renames the matching property.
     */
    String MtcConfPropTitle = MtcConfTitleKey;
    String MtcConfPropConfNumber = MtcConfNumberKey;
    String MtcConfPropCapacity = MtcConfCapacityKey;
    String MtcConfPropPassword = MtcConfPasswordKey;
    String MtcConfPropStartTime = MtcConfStartTimeKey;
    String MtcConfPropDuration = MtcConfDurationKey;
    String MtcConfPropConfUri = MtcConfUriKey;
    /**
     * These four properties are not aliases. Screen and delivery use "…URI" names, and the
     * document properties use a "DSR." prefix.
     */
    String MtcConfPropScreenUri = "ScreenURI";
    String MtcConfPropDeliveryUri = "DeliveryURI";
    String MtcConfPropUserDefined = MtcConfDataKey;
    String MtcConfPropDocumentUri = "DSR.Uri";
    String MtcConfPropDocumentPageId = "DSR.PageId";

    /**
     * The statistics names come in plain and relay forms, and each relay value is its plain value
     * with "Relay" appended.
     */
    String MTC_CONF_STS_CONFIG = "MtcConfStsConfig";
    String MTC_CONF_STS_NETWORK = "MtcConfStsNetwork";
    String MTC_CONF_STS_TRANSPORT = "MtcConfStsTransport";
    String MTC_CONF_STS_PARTICIPANT = "MtcConfStsParticipant";
    /**
     * The relay variants list the same four categories, config, network, transport and
     * participant, in the same order as the plain ones.
     */
    String MTC_CONF_STS_CONFIG_RELAY = "MtcConfStsConfigRelay";
    String MTC_CONF_STS_NETWORK_RELAY = "MtcConfStsNetworkRelay";
    String MTC_CONF_STS_TRANSPORT_RELAY = "MtcConfStsTransportRelay";
    String MTC_CONF_STS_PARTICIPANT_RELAY = "MtcConfStsParticipantRelay";

    /**
     * The test flags are single bits, 0x01 for the microphone and 0x02 for the speaker, so ORing
     * them gives 0x03 to select both, and & tests each one separately.
     */
    int MTC_CONF_TEST_MIC = 0x01;
    int MTC_CONF_TEST_SPK = 0x02;
}
