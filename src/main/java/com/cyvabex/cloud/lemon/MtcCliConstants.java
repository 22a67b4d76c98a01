package com.cyvabex.cloud.lemon;

/**
 * The MTC client user state constant define.
 */
public interface MtcCliConstants {

    /** @exclude */
    int MTC_REG_STATE_IDLE = 0;
    /** @exclude */
    int MTC_REG_STATE_REGING = MTC_REG_STATE_IDLE + 1;
    /** @exclude */
    int MTC_REG_STATE_REGED = MTC_REG_STATE_REGING + 1;
    /** @exclude */
    int MTC_REG_STATE_REREGING = MTC_REG_STATE_REGED + 1;
    /** @exclude */
    int MTC_REG_STATE_UNREGING = MTC_REG_STATE_REREGING + 1;

    /** @exclude */
    int EN_MTC_CLI_STATE_INVALID = -3;          ///< Invalid client.
    /** @exclude */
    int EN_MTC_CLI_STATE_INITED = -2;           ///< Inited client not opened.
    /** @exclude */
    int EN_MTC_CLI_STATE_OPENED = EN_MTC_CLI_STATE_INITED + 1;   ///< Opened client not inited not authed.
    /** @exclude */
    int EN_MTC_CLI_STATE_IDLE = EN_MTC_CLI_STATE_OPENED + 1;     ///< Opened client not log in client.
    /** @exclude */
    int EN_MTC_CLI_STATE_AUTH = EN_MTC_CLI_STATE_IDLE + 1;       ///< Opened AND Authed client.
    /** @exclude */
    int EN_MTC_CLI_STATE_LOGINING = EN_MTC_CLI_STATE_AUTH;       ///< Doing Login to server.
    /** @exclude */
    int EN_MTC_CLI_STATE_LOGINED = EN_MTC_CLI_STATE_LOGINING + 1;    ///< logined to server.
    /** @exclude */
    int EN_MTC_CLI_STATE_LOGOUTING = EN_MTC_CLI_STATE_LOGINED + 1;   ///< Doing Logout to server.

    /** @exclude */
    int MTC_EBASE_CP = 0xE000;
    /** @exclude */
    int MTC_EBASE_REG = MTC_EBASE_CP + 0x100;        ///< Register registration request error
    /** @exclude */
    int MTC_EBASE_CALL = MTC_EBASE_REG + 0x100;       ///< Call service.
    /** @exclude */
    int MTC_EBASE_VSHARE = MTC_EBASE_CALL + 0x100;    ///< video share.
    /** @exclude */
    int MTC_EBASE_CAP = MTC_EBASE_VSHARE + 0x100;     ///< Capability client error.
    /** @exclude */
    int MTC_EBASE_BUDDY = MTC_EBASE_CAP + 0x100;      ///< Buddy client error.
    /** @exclude */
    int MTC_EBASE_GRP = MTC_EBASE_BUDDY + 0x100;      ///< Group/Room client error.
    /** @exclude */
    int MTC_EBASE_CONF = MTC_EBASE_GRP + 0x100;       ///< Conference client related failure.
    /** @exclude */
    int MTC_EBASE_GS = MTC_EBASE_CONF + 0x100;        ///< Group Service client error.
    /** @exclude */
    int MTC_EBASE_PRES = MTC_EBASE_GS + 0x100;        ///< Presence Server client error.
    /** @exclude */
    int MTC_EBASE_IM = MTC_EBASE_PRES + 0x100;        ///< Instant Message Server client error.
    /** @exclude */
    int MTC_EBASE_CONTACT = MTC_EBASE_IM + 0x100;     ///< Contact Server client error.
    /** @exclude */
    int MTC_EBASE_LOG = MTC_EBASE_CONTACT + 0x0100;   ///< Log client error.

    /** @exclude */
    int MTC_CLI_ERR_NO = MTC_EBASE_REG + 0;                     ///< No error

    /** @exclude */
    int MTC_CLI_ERR_LCL_FAILED = (MTC_CLI_ERR_NO + 1);                      ///< Local internal error
    /** @exclude */
    int MTC_CLI_REG_ERR_SEND_MSG = (MTC_CLI_ERR_LCL_FAILED + 1);            ///< Send message failed
    /** @exclude */
    int MTC_CLI_REG_ERR_AUTH_FAILED = (MTC_CLI_REG_ERR_SEND_MSG + 1);       ///< Authentication failed
    /** @exclude */
    int MTC_CLI_REG_ERR_INVALID_USER = (MTC_CLI_REG_ERR_AUTH_FAILED + 1);   ///< The requested UserId was not found or was disabled
    /** @exclude */
    int MTC_CLI_REG_ERR_TIMEOUT = (MTC_CLI_REG_ERR_INVALID_USER + 1);       ///< There was a timeout affecting the operation
    /** @exclude */
    int MTC_CLI_REG_ERR_SERV_BUSY = (MTC_CLI_REG_ERR_TIMEOUT + 1);          ///< Service busy
    /** @exclude */
    int MTC_CLI_REG_ERR_SERV_NOT_REACH = (MTC_CLI_REG_ERR_SERV_BUSY + 1);   ///< Cannot reach to server address
    /** @exclude */
    int MTC_CLI_REG_ERR_SRV_FORBIDDEN = (MTC_CLI_REG_ERR_SERV_NOT_REACH + 1);           ///< Server forbidden
    /** @exclude */
    int MTC_CLI_REG_ERR_SRV_UNAVAIL = (MTC_CLI_REG_ERR_SRV_FORBIDDEN + 1);  ///< Server unavailable to register
    /** @exclude */
    int MTC_CLI_REG_ERR_DNS_QRY = (MTC_CLI_REG_ERR_SRV_UNAVAIL + 1);        ///< DNS query failed
    /** @exclude */
    int MTC_CLI_REG_ERR_NETWORK = (MTC_CLI_REG_ERR_DNS_QRY + 1);            ///< Network error
    /** @exclude */
    int MTC_CLI_REG_ERR_DEACTED = (MTC_CLI_REG_ERR_NETWORK + 1);            ///< User closed the client, stack aborted
    /** @exclude */
    int MTC_CLI_REG_ERR_PROBATION = (MTC_CLI_REG_ERR_DEACTED + 1);          ///< In probation time, no service already
    /** @exclude */
    int MTC_CLI_REG_ERR_INTERNAL = (MTC_CLI_REG_ERR_PROBATION + 1);         ///< Internal problem in server, service blocked
    /** @exclude */
    int MTC_CLI_REG_ERR_NO_RESOURCE = (MTC_CLI_REG_ERR_INTERNAL + 1);       ///< No resource to run the client
    /** @exclude */
    int MTC_CLI_REG_ERR_OTHER = (MTC_CLI_REG_ERR_NO_RESOURCE + 1);          ///< Other problems
    /** @exclude */
    int MTC_CLI_REG_ERR_NO_NONCE = (MTC_CLI_REG_ERR_OTHER + 1);             ///< No nonce when first time logined
    /** @exclude */
    int MTC_CLI_REG_ERR_INV_AUTH_CODE = (MTC_CLI_REG_ERR_NO_NONCE + 1);     ///< Invalid password
    /** @exclude */
    int MTC_CLI_REG_ERR_APP_KEY = (MTC_CLI_REG_ERR_INV_AUTH_CODE + 1);      ///< Invalid app key
    /** @exclude */
    int MTC_CLI_REG_ERR_DOMAIN = MTC_CLI_REG_ERR_APP_KEY;                   ///< Invalid domain, app key need the real domain
    /** @exclude */
    int MTC_CLI_REG_ERR_TOKEN_MISMATCH = (MTC_CLI_REG_ERR_APP_KEY + 1);     ///< Token mismatch
    /** @exclude */
    int MTC_CLI_REG_ERR_BANNED = (MTC_CLI_REG_ERR_TOKEN_MISMATCH + 1);      ///< User is banned
    /** @exclude */
    int MTC_CLI_REG_ERR_DELETED = (MTC_CLI_REG_ERR_BANNED + 1);             ///< User is deleted

/** @exclude */
    int MTC_ANET_UNAVAILABLE = -2;
    /** @exclude */
    int MTC_ANET_UNKNOWN = -1;
    /** @exclude */
    int MTC_ANET_MOBILE = 0;             ///< ConnectivityManager.TYPE_MOBILE
    /** @exclude */
    int MTC_ANET_MOBILE_GPRS = (MTC_ANET_MOBILE + 0x0001);      ///< TelephonyManager.NETWORK_TYPE_GPRS
    /** @exclude */
    int MTC_ANET_MOBILE_EDGE = (MTC_ANET_MOBILE_GPRS + 0x0001); ///< TelephonyManager.NETWORK_TYPE_EDGE
    /** @exclude */
    int MTC_ANET_MOBILE_UMTS = (MTC_ANET_MOBILE_EDGE + 0x0001); ///< TelephonyManager.NETWORK_TYPE_UMTS
    /** @exclude */
    int MTC_ANET_MOBILE_CDMA = (MTC_ANET_MOBILE_UMTS + 0x0001); ///< TelephonyManager.NETWORK_TYPE_CDMA
    /** @exclude */
    int MTC_ANET_MOBILE_EVDO_0 = (MTC_ANET_MOBILE_CDMA + 0x0001);       ///< TelephonyManager.NETWORK_TYPE_EVDO_0
    /** @exclude */
    int MTC_ANET_MOBILE_EVDO_A = (MTC_ANET_MOBILE_EVDO_0 + 0x0001);     ///< TelephonyManager.NETWORK_TYPE_EVDO_A
    /** @exclude */
    int MTC_ANET_MOBILE_1XRTT = (MTC_ANET_MOBILE_EVDO_A + 0x0001);      ///< TelephonyManager.NETWORK_TYPE_1xRTT
    /** @exclude */
    int MTC_ANET_MOBILE_HSDPA = (MTC_ANET_MOBILE_1XRTT + 0x0001);       ///< TelephonyManager.NETWORK_TYPE_HSDPA
    /** @exclude */
    int MTC_ANET_MOBILE_HSUPA = (MTC_ANET_MOBILE_HSDPA + 0x0001);       ///< TelephonyManager.NETWORK_TYPE_HSUPA
    /** @exclude */
    int MTC_ANET_MOBILE_HSPA = (MTC_ANET_MOBILE_HSUPA + 0x0001);        ///< TelephonyManager.NETWORK_TYPE_HSPA
    /** @exclude */
    int MTC_ANET_MOBILE_IDEN = (MTC_ANET_MOBILE_HSPA + 0x0001);         ///< TelephonyManager.NETWORK_TYPE_IDEN
    /** @exclude */
    int MTC_ANET_MOBILE_EVDO_B = (MTC_ANET_MOBILE_IDEN + 0x0001);       ///< TelephonyManager.NETWORK_TYPE_EVDO_B
    /** @exclude */
    int MTC_ANET_MOBILE_LTE = (MTC_ANET_MOBILE_EVDO_B + 0x0001);        ///< TelephonyManager.NETWORK_TYPE_LTE
    /** @exclude */
    int MTC_ANET_MOBILE_EHRPD = (MTC_ANET_MOBILE_LTE + 0x0001);         ///< TelephonyManager.NETWORK_TYPE_EHRPD
    /** @exclude */
    int MTC_ANET_MOBILE_HSPAP = (MTC_ANET_MOBILE_EHRPD + 0x0001);       ///< TelephonyManager.NETWORK_TYPE_HSPAP
    /** @exclude */
    int MTC_ANET_WIFI = 0x0100;         ///< ConnectivityManager.TYPE_WIFI
    /** @exclude */
    int MTC_ANET_WIMAX = 0x0600;        ///< ConnectivityManager.TYPE_WIMAX
    /** @exclude */
    int MTC_ANET_BLUETOOTH = 0x0700;    ///< ConnectivityManager.TYPE_BLUETOOTH
    /** @exclude */
    int MTC_ANET_ETHERNET = 0x0900;     ///< ConnectivityManager.TYPE_ETHERNET
    /** @exclude */
    int MTC_ANET_MASK_CATEGORY = 0xFF00;
    /** @exclude */
    int MTC_ACCOUNT_STATUS_ERR = -1;         ///< Query error operation
    /** @exclude */
    int MTC_ACCOUNT_STATUS_NOT_FOUND = 0;    ///< UserId not found or disabled
    /** @exclude */
    int MTC_ACCOUNT_STATUS_OFFLINE = 1;      ///< UserId registered, but offline has no push support
    /** @exclude */
    int MTC_ACCOUNT_STATUS_PUSH = 2;         ///< UserId offline, support push
    /** @exclude */
    int MTC_ACCOUNT_STATUS_ONLINE = 3;       ///< UserId online

    /** @exclude */
    String MTC_INFO_TERMINAL_VERSION_KEY = "DeviceInfo.TERMINAL_SW_VERSION";
    /** @exclude */
    String MTC_INFO_TERMINAL_MODEL_KEY = "DeviceInfo.TERMINAL_MODEL";
    /** @exclude */
    String MTC_INFO_TERMINAL_VENDOR_KEY = "DeviceInfo.TERMINAL_VENDOR";
    /** @exclude */
    String MTC_INFO_TERMINAL_LANGUAGE_KEY = "DeviceInfo.LANG";
    /** @exclude */
    String MTC_INFO_SOFTWARE_VERSION_KEY = "DeviceInfo.CLIENT_VERSION";
    /** @exclude */
    String MTC_INFO_SOFTWARE_VENDOR_KEY = "DeviceInfo.CLIENT_VENDOR";

    /** @exclude */
    String MTC_PUBLIC_PARAM_NOTIFY_KEY = "Notify.IntegratedPush";
    /** @exclude */
    int MTC_LOGIN_OPTION_NONE = 0;
    /** @exclude */
    int MTC_LOGIN_OPTION_PREEMPTIVE = 1;

    /**
     * @exclude
     * Basic key.
     */
    /** The optional status code in the receiving notification. */
    String MtcCliStatusCodeKey = "MtcCliStatusCodeKey";
    /** The optional reason in the receiving notification. */
    String MtcCliReasonKey = "MtcCliReasonKey";

    /** The expires in the receiving notification */
    String MtcCliExpiresKey = "MtcCliExpiresKey";

    /** The changed json object string in the receiving notification */
    String MtcCliChangedKey = "MtcCliChangedKey";

    /** Cookie value in the receiving notification. */
    String MtcCliCookieKey = "MtcCliCookieKey";

    /** The rand in the receiving notification. */
    String MtcCliRandKey = "MtcCliRandKey";

    /** The autn in the receiving notification. */
    String MtcCliAutnKey = "MtcCliAutnKey";

    /** The user id in the login/logout request. */
    String MtcCliUserNameKey = "MtcCliUserNameKey";

    /** The client login status enum {@link #MTC_REG_STATE_IDLE}. */
    String MtcCliStatusKey = "MtcCliStatusKey";

    /** The active Events in the receiving notification. */
    String MtcCliActiveEventKey = "MtcCliActiveEventKey";
    /** The active ID a see {@link #MtcCliActiveEventKey} in the receiving notification */
    String MtcCliActiveIdKey = "MtcCliActiveIdKey";
    /** The business ID in the receiving notification */
    String MtcCliBusinessIdKey = "MtcCliBusinessIdKey";
    /** The business txt in the receiving notification */
    String MtcCliBuinessTargetKey = "MtcCliBuinessTargetKey";

    /** Provision ok: {@value #MtcCliProvisionOkNotification}.
     */
    String MtcCliProvisionOkNotification = "MtcCliProvisionOkNotification";
    /** Provision error: $(value #MtcCliProvisionDidFailNotification).
     */
    String MtcCliProvisionDidFailNotification = "MtcCliProvisionDidFailNotification";
    /** Local login ok: $(value #MtcCliLocalLoginOkNotification).
     */
    String MtcCliLocalLoginOkNotification = "MtcCliLocalLoginOkNotification";
    /** Local did logout: $(value #MtcCliLocalDidLogoutNotification).
     */
    String MtcCliLocalDidLogoutNotification = "MtcCliLocalDidLogoutNotification";
    /** Server login ok: $(value #MtcCliServerLoginOkNotification).
     */
    String MtcCliServerLoginOkNotification = "MtcCliServerLoginOkNotification";
    /** Server login did fail: $(value #MtcCliServerLoginDidFailNotification)--login fail notification.
     */
    String MtcCliServerLoginDidFailNotification = "MtcCliServerLoginDidFailNotification";
    /** Server did logout: $(value #MtcCliServerDidLogoutNotification).
     */
    String MtcCliServerDidLogoutNotification = "MtcCliServerDidLogoutNotification";
    /** Server logouted: $(value #MtcCliServerLogoutedNotification).
     */
    String MtcCliServerLogoutedNotification = "MtcCliServerLogoutedNotification";

    /** Reconnecting: $(value #MtcCliReconnectingNotification).
     */
    String MtcCliReconnectingNotification = "MtcCliReconnectingNotification";
    /** Reconnect ok: $(value #MtcCliReconnectOkNotification).
     */
    String MtcCliReconnectOkNotification = "MtcCliReconnectOkNotification";

    /** Refresh ok: $(value #MtcCliRefreshOkNotification).
     */
    String MtcCliRefreshOkNotification = "MtcCliRefreshOkNotification";
    /** Refreshed: $(value #MtcCliRefreshedNotification).
     */
    String MtcCliRefreshedNotification = "MtcCliRefreshedNotification";
    /** Refresh did fail: $(value #MtcCliRefreshDidFailNotification).
     */
    String MtcCliRefreshDidFailNotification = "MtcCliRefreshDidFailNotification";
    /** Refresh failed: $(value #MtcCliRefreshFailedNotification).
     */
    String MtcCliRefreshFailedNotification = "MtcCliRefreshFailedNotification";

    /** Register ok: $(value #MtcCliRegisterOkNotification).
     */
    String MtcCliRegisterOkNotification = "MtcCliRegisterOkNotification";
    /** Register did fail: $(value #MtcCliRegisterDidFailNotification)--register fail notification.
     */
    String MtcCliRegisterDidFailNotification = "MtcCliRegisterDidFailNotification";
    /** Deregister: $(value #MtcCliUnRegisterOkNotification).
     */
    String MtcCliUnRegisterOkNotification = "MtcCliUnRegisterOkNotification";
    /** Authenticate digest: $(value #MtcCliDigestChallengeNotification).
     */
    String MtcCliDigestChallengeNotification = "MtcCliDigestChallengeNotification";
    /** Authenticate akav1: $(value #MtcCliAkaChallengeNotification).
     */
    String MtcCliAkaChallengeNotification = "MtcCliAkaChallengeNotification";

    /** Info send ok: $(value #MtcCliInfoSendOkNotification).
     */
    String MtcCliInfoSendOkNotification = "MtcCliInfoSendOkNotification";
    /** Info send did fail: $(value #MtcCliInfoSendDidFailNotification)--clientinfo fail notification.
     */
    String MtcCliInfoSendDidFailNotification = "MtcCliInfoSendDidFailNotification";
    /** Account query ok: $(value #MtcCliAccountQueryOkNotification).
     */
    String MtcCliAccountQueryOkNotification = "MtcCliAccountQueryOkNotification";
    /** Account query did fail: $(value #MtcCliAccountQueryDidFailNotification).
     */
    String MtcCliAccountQueryDidFailNotification = "MtcCliAccountQueryDidFailNotification";

    /** Abort: $(value #MtcCliAbortNotification).
     */
    String MtcCliAbortNotification = "MtcCliAbortNotification";
    /** Active: $(value #MtcCliActiveNotification).
     */
    String MtcCliActiveNotification = "MtcCliActiveNotification";
}
