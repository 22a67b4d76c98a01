/*
 * Wraps the native client library in one process-wide engine. Each request method turns a JCParam
 * object into one or more native calls and returns a JCResult, usually tagged with a fresh cookie
 * from genCookie. Asynchronous results come back through the static notified callback. dealNotify
 * routes each one first through any pending MtcWrapOperation stored for that cookie, then through
 * its own login, logout, account-creation, message and incoming-call handling, and finally hands
 * the resulting JCNotify to every registered listener. Login and logout arm timeouts on a
 * one-thread scheduler; the matching notifications cancel them. Foreground and network state are
 * combined in dealActive to wake or idle the client.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cyvabex.cloud.avatar.ZpandTimer;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallConstants;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcCliDb;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcConfDb;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcFs2;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcGroupConstants;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.cloud.lemon.MtcImConstants;
import com.cyvabex.cloud.lemon.MtcImDb;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcSgw;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeConstants;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.cloud.lemon.MtcUserConstants;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.cloud.lemon.MtcVer;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Codes such as ZOK, ZFAILED, ZFALSE, ZINVALIDID and ZMAXUINT are used unqualified because they
 * are inherited from these implemented constant interfaces.
 */
class MtcEngine implements MtcConstants, MtcCliConstants, MtcCallConstants, MtcConfConstants, MtcUserConstants, MtcImConstants, MtcUeConstants, MtcGroupConstants {
    static final String TAG = MtcEngine.class.getSimpleName();
    /**
     * Tag that log() passes both to the native logger and to android.util.Log.
     */
    static final String JCSDK = "JCSDK";

    /**
     * Read by dealActive to keep the client awake, and by the incoming-call branch of dealNotify
     * to choose the alert code; this class never writes it.
     */
    protected boolean hasCalls = false;
    /**
     * Read only by dealActive: while true, losing foreground or network does not put the client
     * into the inactive state.
     */
    protected boolean hasMediaChannel = false;
    /**
     * Gates the automatic Mtc_CallAlert on incoming calls; when false, the notification is still
     * passed to listeners but no alert is sent.
     */
    protected boolean sendAlert = true;

    /**
     * Starts true, so dealActive treats the app as foreground until setForeground says otherwise.
     */
    private boolean mForeground = true;
    private Context mContext;
    /**
     * Source of request cookies. It starts at 0, so the first cookie handed out is 1.
     */
    private AtomicInteger mCookie = new AtomicInteger(0);
    /**
     * Starts true and is cleared only when netChange reports type -2.
     */
    private boolean mHasNet = true;
    /**
     * Receivers of every JCNotify that dealNotify produces. It is a HashSet, so adding the same
     * listener twice registers it once.
     */
    private Set<MtcNotifyListener> mMtcNotifyListeners;
    /**
     * Single worker thread that only waits out the login and logout timeouts; the work it triggers
     * is posted on to the client thread.
     */
    private ScheduledExecutorService mScheduledExecutor = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture mLoginScheduled;
    private ScheduledFuture mLogoutScheduled;
    /**
     * Kept from the last login call so the login-failure branch of dealNotify can reuse the
     * username, password and autoCreate flag.
     */
    private JCParam.Login mLoginParam;
    /**
     * Multi-step operations keyed by the cookie of the request that started them. dealNotify
     * consults this map before its normal handling.
     */
    private Map<Integer, MtcWrapOperation> mWrapOperationMap = new ConcurrentHashMap<>();
    /**
     * Set only after a complete, successful initialize. log() uses it to choose between the native
     * logger and android.util.Log.
     */
    private boolean mHasInit = false;

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that creation thread-safe without locking.
     */
    private static final class MtcEngineHolder {
        private static final MtcEngine INSTANCE = new MtcEngine();
    }

    private MtcEngine() {
        mMtcNotifyListeners = new HashSet<>();
    }

    /**
     * Returns the single shared engine; the constructor is private, so this is the only way to
     * reach it.
     */
    static MtcEngine getInstance() {
        return MtcEngineHolder.INSTANCE;
    }

    /**
     * Entry point registered with the native layer in initialize under the name "notified".
     * forceLogout and the login timer also call it to inject synthetic notifications through the
     * same path. The return value is always 0.
     */
    private static int notified(String notifyName, int notifyCookie, String dicString) {
        getInstance().dealNotify(notifyName, notifyCookie, dicString);
        return 0;
    }

    /**
     * Cookies are unique per process run and increase by one per request, e.g. 1, 2, 3.
     * AtomicInteger wraps to Integer.MIN_VALUE after Integer.MAX_VALUE.
     */
    int genCookie() {
        return mCookie.incrementAndGet();
    }

    /**
     * Runs the setup steps in order: load libraries, create the info and log directories, apply
     * log and app settings, init the timer, init the native client, then register the callback.
     * Any failing step returns false and leaves mHasInit false.
     */
    JCResult initialize(JCParam.Init init) {
        mContext = init.context;
        // When the caller has already loaded the native libraries, this step is skipped; a link
        // failure is logged and reported as failure.
        if (init.needLoadLibrary) {
            // 加载库
            try {
                System.loadLibrary("zmf");
                System.loadLibrary("mtc");
            } catch (UnsatisfiedLinkError e) {
                JCLog.error(TAG, "Link error");
                return new JCResult(false);
            }
        }

        File file = new File(init.sdkInfoDir);
        // The directory must either already exist or be created here; otherwise initialization
        // stops before any native configuration is applied.
        if (!file.exists() && !file.mkdirs()) {
            return new JCResult(false);
        }

        file = new File(init.sdkLogDir);
        if (!file.exists() && !file.mkdirs()) {
            return new JCResult(false);
        }

        String packageName = mContext.getPackageName();
        MtcCliCfg.Mtc_CliCfgSetLogLevel(init.sdkLogLevel);
        MtcCliCfg.Mtc_CliCfgSetAppVer(JCUtils.getAppVersion(mContext));
        MtcCliCfg.Mtc_CliCfgSetLogDir(init.sdkLogDir);
        MtcCliCfg.Mtc_CliCfgSetAppVer(JCUtils.getAppVersion(mContext));

        // 设置Context
        MtcCliCfg.Mtc_CliCfgSetContext(mContext);

        // 初始化Zpand定时器
        ZpandTimer.init(mContext, packageName);

        // Native profile data goes in a "profiles" subfolder of the info directory, e.g.
        // "/data/x/info" becomes "/data/x/info/profiles".
        String infoDir = init.sdkInfoDir + "/profiles";
        new File(infoDir).mkdirs();
        // A non-ZOK result aborts initialization before the callback is registered, so no
        // notifications are delivered in that case.
        int ret = MtcCli.Mtc_CliInit(infoDir, null);
        if (ret != ZOK) {
            JCLog.error(TAG, "initialized failed");
            return new JCResult(false);
        }

        // 注册原生回调，回调方法名为 notified
        String notifyClassName = MtcEngine.class.getName();
        // The native side expects the JNI class path with '/' separators, e.g.
        // "com/zenrimex/cloud/MtcEngine", not the dotted Java name.
        notifyClassName = notifyClassName.replace('.', '/');
        // From here on, native events arrive through the static notified method of this class.
        MtcCli.Mtc_CliSetJavaNotify(notifyClassName, "notified");

        // Marked only after every step above has succeeded.
        mHasInit = true;

        return new JCResult(true);
    }

    /**
     * Destroys the native client only if initialize completed. Because the flag is true inside the
     * branch, the toggle always leaves it false, so a second call does nothing.
     */
    void uninitialize() {
        if (mHasInit) {
            MtcCli.Mtc_CliDestroy();
            mHasInit = !mHasInit;
        }
    }

    /**
     * Handles only type 0 events. The native client is told the new network type first; then the
     * cached network flag is updated; then dealActive re-evaluates wake state.
     */
    void netChange(JCParam.Net net) {
        if (net.type == 0) {
            MtcCli.Mtc_CliNetworkChanged(net.newNetType);
            // A new type of -2 counts as no network; every other value counts as connected.
            // Example: -2 sets mHasNet false, so dealActive can go inactive.
            mHasNet = net.newNetType != -2;
            if (MtcCli.Mtc_CliGetState() == 2) {
            }
            dealActive();
        }
    }

    /**
     * Each foreground change re-runs dealActive so the wake state follows it immediately.
     */
    void setForeground(boolean foreground) {
        mForeground = foreground;
        dealActive();
    }

    String getDeviceId() {
        return MtcCli.Mtc_CliGetDevId();
    }

    /**
     * Sets up and starts a login. The account is opened, account and transport settings are
     * written, the client is started, device info and session id are set, and then login is
     * issued. The returned cookie is allocated even on failure.
     */
    JCResult login(JCParam.Login login) {
        int cookie = genCookie();
        // Stored before anything can fail, so a later failure notification can still use it for
        // automatic account creation.
        mLoginParam = login;
        // Every setting below depends on this open succeeding; a failed open returns false without
        // touching the stores.
        int ret = MtcCli.Mtc_CliOpen(login.username);
        if (ret == ZOK) {
            // Account fields go into the UE store, are applied together and saved as provisioning
            // before the transport options below are set.
            MtcUeDb.Mtc_UeDbSetUserName(login.username);
            MtcUeDb.Mtc_UeDbSetNetwork(login.server);
            MtcUeDb.Mtc_UeDbSetAppKey(login.appkey);
            MtcUeDb.Mtc_UeDbSetPassword(login.password);
            // The same type 3 is used by userIdToUserUri when forming URIs.
            MtcUeDb.Mtc_UeDbSetIdType(3);
            MtcCliDb.Mtc_CliDbApplyAll();
            MtcProf.Mtc_ProfSaveProvision();

            MtcCliDb.Mtc_CliDbSetHttpProxy(login.proxy);
            String tlsString = "MIID3DCCAsSgAwIBAgIBATANBgkqhkiG9w0BAQsFADBcMSQwIgYDVQQKDBtqdXBob29uLmNvbSBTZWN1cml0eSBEb21haW4xEzARBgNVBAsMCnBraS10b21jYXQxHzAdBgNVBAMMFkNBIFNpZ25pbmcgQ2VydGlmaWNhdGUwHhcNMTkxMTIxMTAxMjE0WhcNMzkxMTIxMTAxMjE0WjBcMSQwIgYDVQQKDBtqdXBob29uLmNvbSBTZWN1cml0eSBEb21haW4xEzARBgNVBAsMCnBraS10b21jYXQxHzAdBgNVBAMMFkNBIFNpZ25pbmcgQ2VydGlmaWNhdGUwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQC6KXHc4UPKZB7+3d/oViCzixEvCDzNQdK6dmGqjthRE4X+Z1OmAmY1IR6UncCgd9Oh7Z9QS+jRQzWLGrHYmqSZwVfPfpi26b/BkYgFYKjwuOQHQznDL3KwD6Dj0SLkhVGV13T8/QpD8ll/b8Ew4+0URFCb9hVryFgV4LB3wiVGwYEbGBRP8/OaKZ4ZTbS8s1azzB7B+qRGNeGQt13IcTOdnl25Wpl3JSz7fpdxT9NsZpM2pXidxb/bRrsphIrwxFLMlNi9ArgKTpqleQDF/ch12CEFGvzDG03UDUYU64J6uGtLwZiFZrp6x5zpoTnvbe6d6gEXG5ajqqMoCDMm5aPRAgMBAAGjgagwgaUwHwYDVR0jBBgwFoAUAiJH4qZ39qrRUOgiStoofQwrigMwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAcYwHQYDVR0OBBYEFAIiR+Kmd/aq0VDoIkraKH0MK4oDMEIGCCsGAQUFBwEBBDYwNDAyBggrBgEFBQcwAYYmaHR0cDovL2RvZ3RhZy5qdXBob29uLmNvbTo4MDgwL2NhL29jc3AwDQYJKoZIhvcNAQELBQADggEBAKIf8C3LkVcADC8sUwwcQa0PhIIiWVFlVfhvB0TQ8YlOWGpJ9qd5NA8g7xl5AVYKaOxQlv8xtlo2wzVsB8iez2BDHOJIcSdD5TJzAEPU1T/a0Q33pJ0PwHUMZKzglRreXOcdpPM+KBdgMSxmxp5J2euBwMmggqx78r3apcjGMY/qKLaL4JOUz1jtRtFZbLtdWNn6dbkgEcnbtCQscms4oPdY0s/3BENr+RBfoWKVW4ps477sREfLUx+qMfrZ97lQM9JGzIdcHdpiNxRUxsL6Id9YG+rbVt1NCso0jH2KihzogLNgkLdLBU6BeTM6i0UpBHWnBqhgawHft6yDIx9+4OQ=";
            MtcCliDb.Mtc_CliDbSetForceLogin(true);
            MtcCliDb.Mtc_CliDbSetTlsOnly(false);
            // The embedded string is passed unchanged to the trust-certificate setting for "TLS";
            // it is not parsed or checked here.
            MtcCliDb.Mtc_CliDbSetTrustCert("TLS", tlsString);
            MtcCliDb.Mtc_CliDbSetStsEnable(true);
            MtcCliDb.Mtc_CliDbSetStsUploadType(1);
            MtcCliDb.Mtc_CliDbSetStsLoginEnable(true);
            MtcCallDb.Mtc_CallDbSetStsEnable(true);
            MtcConfDb.Mtc_ConfDbSetStsEnable(true);
            // The general MTU is set to 1300, while conference and call-video MTU are set lower,
            // to 1236 each.
            MtcCliDb.Mtc_CliDbSetCommonMtuSize(1300);
            MtcConfDb.Mtc_ConfDbSetMtuSize(1236);
            MtcCallDb.Mtc_CallDbSetVideoMtuSize(1236);

            // The client is started before the device info, IM and call settings below and before
            // login.
            MtcCli.Mtc_CliStart();

            // Automatic message receive is turned off, so messages are pulled with fetchMessages.
            MtcImDb.Mtc_ImDbSetAutoRecv(false);

            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_SW_VERSION", Build.VERSION.RELEASE);
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_MODEL", Build.MODEL);
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_VENDOR", Build.MANUFACTURER);
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.CLIENT_VERSION", MtcVer.Mtc_GetLemonVersion());
            // The language tag is taken from the JVM default Locale, e.g. "en_US".
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.LANG", Locale.getDefault().toString());

            MtcCallDb.Mtc_CallDbSetTtoRecv(false);
            MtcCallDb.Mtc_CallDbSetTtoSend(false);

            // The session id is applied with the terminal type before login is attempted.
            MtcCli.Mtc_CliApplySessId(login.terminalType);

            // Passes 0 when relogin is set and 1 otherwise. The same value 1 is used later, after
            // automatic account creation succeeds.
            ret = MtcCli.Mtc_CliLogin(login.relogin ? 0 : 1, null);
            if (ZOK == ret) {
                // The timeout, in seconds, starts only after the login request is accepted. A
                // later login-ok or login-fail notification stops it; otherwise it forces a
                // failure.
                startLoginTimer(login.timeout);

                return new JCResult(true, cookie, 0);
            }
            return new JCResult(false, cookie, 0);
        }
        return new JCResult(false, cookie, 0);
    }

    /**
     * Any pending login timeout is cancelled first. A rejected logout is finished locally through
     * forceLogout; an accepted one gets a timeout that also ends in forceLogout. Either way the
     * result is success, because completion is reported by notification.
     */
    JCResult logout(JCParam.Logout logout) {
        stopLoginTimer();
        int ret = MtcCli.Mtc_CliLogout();
        if (ret != ZOK) {
            forceLogout();
        } else {
            startLogoutTimer(logout.timeout);
        }
        return new JCResult(true);
    }

    /**
     * The nickname is written as the "Basic.NickName" UE property, which dealNotify also reads
     * back after login.
     */
    JCResult setName(JCParam.UeProperty param) {
        int cookie = genCookie();
        int ret = MtcUe.Mtc_UeSetProperty(cookie, "Basic.NickName", param.name);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Builds a JSON array of lower-cased user URIs. Empty ids are skipped and ids whose URI fails
     * validation are only logged. Example: ["a", "", "b"] with both valid sends two URIs; an empty
     * result still sends "[]".
     */
    JCResult queryUserStatus(JCParam.QueryUserStatus params) {
        int cookie = genCookie();

        JSONArray jsonArray = new JSONArray();
        for (String userId : params.userIdList) {
            if (!TextUtils.isEmpty(userId)) {
                String userUri = userIdToUserUri(userId);

                if (MtcUser.Mtc_UserIsValidUri(userUri)) {
                    jsonArray.put(userUri.toLowerCase());
                } else {
                    JCLog.error(TAG, "invalid user id:" + userId);
                }
            }
        }

        // The statuses arrive later in a notification that carries this cookie.
        int ret = MtcBuddy.Mtc_BuddyQueryUsersStatus(cookie, jsonArray.toString(), null);

        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Same filtering and lower-casing as queryUserStatus, but the URIs go to the user-id lookup,
     * and each accepted URI is logged.
     */
    JCResult queryServerUid(JCParam.QueryId params) {
        int cookie = genCookie();

        JSONArray jsonArray = new JSONArray();
        for (String accountId : params.idList) {
            if (!TextUtils.isEmpty(accountId)) {
                String userUri = userIdToUserUri(accountId);

                if (MtcUser.Mtc_UserIsValidUri(userUri)) {
                    jsonArray.put(userUri.toLowerCase());
                    JCLog.info(TAG, "account userUri:" + userUri);
                } else {
                    JCLog.error(TAG, "invalid account id:" + accountId);
                }
            }
        }

        int ret = MtcBuddy.Mtc_BuddyQueryUserId(cookie, jsonArray.toString());

        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Unlike the two queries above, ids are sent as given, with no URI conversion or lower-casing.
     */
    JCResult queryUserId(JCParam.QueryId params) {
        int cookie = genCookie();

        JSONArray jsonArray = new JSONArray();
        for (String userId : params.idList) {
            // Skips null, empty and whitespace-only ids, e.g. "  " is dropped while " a " is sent
            // with its spaces.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userId.trim())) {
                jsonArray.put(userId);
                JCLog.error(TAG, "userId:" + userId);
            }
        }

        int ret = MtcBuddy.Mtc_BuddyQueryAccountId(cookie, jsonArray.toString());

        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * updateTime is passed through unchanged; the contact list itself arrives in a later
     * notification matched by cookie.
     */
    JCResult refreshContacts(JCParam.FetchContacts params) {
        int cookie = genCookie();
        int ret = MtcBuddy.Mtc_BuddyRefresh(cookie, params.updateTime);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * A null display name or tag is sent as an empty string, so the native call never receives
     * null for these two fields.
     */
    JCResult addContact(JCParam.ContactDeal params) {
        int cookie = genCookie();
        int ret = MtcBuddy.Mtc_BuddyAddRelation(cookie,
                params.type, params.serverUid,
                params.displayName == null ? "" : params.displayName,
                params.tag == null ? "" : params.tag);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Same null handling as addContact; the extra last argument is always an empty string.
     */
    JCResult updateContact(JCParam.ContactDeal params) {
        int cookie = genCookie();
        int ret = MtcBuddy.Mtc_BuddyUpdateRelation(cookie,
                params.type, params.serverUid,
                params.displayName == null ? "" : params.displayName,
                params.tag == null ? "" : params.tag, "");
        return new JCResult(ret == ZOK, cookie, 0);
    }

    JCResult removeContact(JCParam.ContactDeal params) {
        int cookie = genCookie();
        int ret = MtcBuddy.Mtc_BuddyRemoveRelation(cookie, params.serverUid);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Inverts the flag: enabling do-not-disturb turns push off for that contact, and disabling it
     * turns push on.
     */
    JCResult setContactDnd(JCParam.ContactDnd params) {
        int cookie = genCookie();
        int ret = MtcBuddy.Mtc_BuddyImPush(cookie, params.serverUid, !params.dnd);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * No cookie is generated here; success only reflects whether the native layer accepted the
     * push data.
     */
    JCResult addPushInfo(JCParam.Push params) {
        int ret = MtcCli.Mtc_CliSetPushParm(params.data);
        return new JCResult(ret == ZOK);
    }

    /**
     * Sends an IM either to a group, when groupId is non-empty, or to userId. Display name, user
     * data, mention list and brief text are packed into a JSON info string. A JSON error leaves
     * ret at ZFAILED, so the result is failure.
     */
    JCResult sendMessage(JCParam.Message params) {
        int cookie = genCookie();
        String userUri;
        if (!TextUtils.isEmpty(params.groupId)) {
            userUri = params.groupId;
        } else {
            userUri = params.userId;
        }
        int ret = ZFAILED;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MtcImDisplayNameKey", params.displayName);
            jsonObject.put("MtcImUserDataKey", params.messageInfo);
            if (!TextUtils.isEmpty(params.groupId)) {
                // Mentions are added only for group messages. atAll takes priority over the uid
                // list; with neither, no "MtcImMsgAtKey" is written.
                if (params.atAll) {
                    jsonObject.put("MtcImMsgAtKey", "All");
                } else if (params.atUidList != null && !params.atUidList.isEmpty()) {
                    // Joins the uids with ';' and drops the trailing one, e.g. ["u1", "u2"] gives
                    // "u1;u2". The non-empty check ensures a separator exists to remove.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (String uid : params.atUidList) {
                        stringBuffer.append(uid);
                        stringBuffer.append(";");
                    }
                    stringBuffer.deleteCharAt(stringBuffer.lastIndexOf(";"));
                    jsonObject.put("MtcImMsgAtKey", stringBuffer.toString());
                }
            }
            // The brief key holds the full message content, which is also passed as its own
            // argument below.
            jsonObject.put("MtcImMsgBriefKey", params.messageContent);
            ret = MtcIm.Mtc_ImSendInfo(cookie, userUri, params.messageType, params.messageContent, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(ret == ZOK, cookie, 0);
    }

    JCResult imFresh(JCParam.MessageConversation params) {
        int cookie = genCookie();
        int ret;
        // An empty or null serverUid is sent as null rather than "", so both cases reach the
        // native call the same way.
        if (TextUtils.isEmpty(params.serverUid)) {
            ret = MtcIm.Mtc_ImRefresh(cookie, null, params.lastQueryTime);
        } else {
            ret = MtcIm.Mtc_ImRefresh(cookie, params.serverUid, params.lastQueryTime);
        }
        return new JCResult(ret == ZOK, cookie, 0);
    }

    JCResult fetchMessages(JCParam.MessageFetch param) {
        int cookie = genCookie();
        int ret = MtcIm.Mtc_ImRecv(cookie, param.serverUid, param.startMsgId, param.count, param.pack);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Marking read first sets the read status and then sends the read mark, both with the same
     * cookie. Only the second call decides the result.
     */
    JCResult markMessage(JCParam.MessageMark params) {
        int cookie = genCookie();
        int ret;
        if (params.markRead) {
            MtcIm.Mtc_ImSetReadStatus(cookie, params.serverUid, params.messageId);
            ret = MtcIm.Mtc_ImMarkRead(cookie, params.serverUid, params.messageId);
        } else {
            ret = MtcIm.Mtc_ImMarkRecv(cookie, params.serverUid, params.messageId);
        }
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * The content is sent both as an argument and as the brief text in the JSON info. The long
     * message id is narrowed to int for the native call.
     */
    JCResult drawBackMessage(JCParam.MessageBack param) {
        int cookie = genCookie();
        int ret = ZFALSE;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MtcImMsgBriefKey", param.messageContent);
            ret = MtcIm.Mtc_ImDrawback(cookie, param.serverUid, param.messageContent, (int) param.messageId, jsonObject.toString());
            return new JCResult(ret == ZOK, cookie, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false, cookie, 0);
    }

    /**
     * Type 0 uploads under the current user's uid, type 1 downloads, and type 2 cancels an upload
     * (by path) or a download (by uri), depending on send. Any other type leaves ret at ZFALSE.
     */
    JCResult dealFile(JCParam.FileDeal params) {
        int ret = ZFALSE;
        int cookie = genCookie();
        int type = params.type;
        if (type == 0) {
            ret = MtcFs2.Mtc_Fs2Upload(cookie, MtcUe.Mtc_UeGetUid(), params.path, params.expireTime);
            // For transfers the native return value is an id rather than a status, so success is
            // ret != ZINVALIDID, and the id is returned as the third result field.
            return new JCResult(ret != ZINVALIDID, cookie, ret);
        }
        if (type == 1) {
            ret = MtcFs2.Mtc_Fs2Download(cookie, params.uri, params.path, 0);
            return new JCResult(ret != ZINVALIDID, cookie, ret);
        }
        if (type == 2) {
            if (params.send) {
                ret = MtcFs2.Mtc_Fs2CancelUpload(cookie, params.path);
            } else {
                ret = MtcFs2.Mtc_Fs2CancelDownload(cookie, params.uri);
            }
        }
        // Only the cancel branch and unknown types reach here, where ret is compared with ZOK.
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Places a call to the URI formed from userId, with video flag, display name, user data and
     * ticket packed as JSON. On success the result carries the call id and the call's name;
     * ZMAXUINT or a JSON error gives a plain failure.
     */
    JCResult call(JCParam.Call params) {
        int callId;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MtcCallInfoHasVideoKey", params.video);
            jsonObject.put("MtcCallInfoDisplayNameKey", params.displayName);
            jsonObject.put("MtcCallInfoUserDataKey", params.extraParam);
            jsonObject.put("MtcCallInfoTicketKey", params.ticket);
            String userUri = userIdToUserUri(params.userId);
            callId = MtcCall.Mtc_CallJ(userUri, 0, jsonObject.toString());
            // ZMAXUINT is the native marker for a call that could not be created.
            if (callId != ZMAXUINT) {
                return new JCResult(true, callId, MtcCall.Mtc_CallGetName(callId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    JCResult sendDtmf(JCParam.SendDtmf param) {
        // The long callId is narrowed to int, as in every call method below.
        int ret = MtcCall.Mtc_CallDtmf((int) param.callId, param.iDtmfType, param.bInBand);
        if (ret == ZOK) {
            return new JCResult(true);
        } else {
            return new JCResult(false);
        }
    }

    JCResult term(JCParam.Term param) {
        // Both the call id and the reason are narrowed from long to int before the call is
        // terminated.
        int ret = MtcCall.Mtc_CallTerm((int) param.callId, (int) param.reason, param.desc);
        return new JCResult(ret == ZOK);
    }

    JCResult answer(JCParam.Answer param) {
        // Always answers with a fixed 0 and true; only the video flag comes from the caller.
        int ret = MtcCall.Mtc_CallAnswer((int) param.callId, 0, true, param.video);
        return new JCResult(ret == ZOK);
    }

    /**
     * Chooses the media action by type: 0 camera attach or detach, 1 mic mute, 2 speaker mute, 4
     * video send mode, 5 call recording, 6 video recording. Other types, including 3, leave ret at
     * ZFAILED, so the result is failure.
     */
    JCResult callMedia(JCParam.CallMedia params) {
        int ret = ZFAILED;
        if (params.type == 0) {
            if (params.enable) {
                // optionalValue is passed as the camera argument when attaching and as the file
                // argument when recording.
                ret = MtcCall.Mtc_CallCameraAttach((int) params.callId, params.optionalValue);
            } else {
                ret = MtcCall.Mtc_CallCameraDetach((int) params.callId);
            }
        } else if (params.type == 1) {
            ret = MtcCall.Mtc_CallSetMicMute((int) params.callId, params.enable);
        } else if (params.type == 2) {
            ret = MtcCall.Mtc_CallSetSpkMute((int) params.callId, params.enable);
        } else if (params.type == 4) {
            // enable picks between two fixed mode constants that are passed straight to the native
            // call.
            ret = MtcCall.Mtc_CallVideoSetSend((int) params.callId, params.enable ? 1852992876 : 1668245094);
        } else if (params.type == 5) {
            if (params.enable) {
                ret = MtcCall.Mtc_CallRecCallStart((int) params.callId, params.optionalValue, (short) 2);
            } else {
                ret = MtcCall.Mtc_CallRecCallStop((int) params.callId);
            }
        } else if (params.type == 6) {
            // All video recordings share type 12, quality 2, fill mode 0 and 30 fps. Only the
            // record option and the direction differ between branches.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("MtcMediaFileTypeKey", 12);
                jsonObject.put("MtcMediaVideoQualityKey", 2);
                jsonObject.put("MtcMediaVideoFillModeKey", 0);
                jsonObject.put("MtcMediaVideoFrameRateKey", 30);
                if (params.remote) {
                    // Received-video recording uses option 3, or 4 when bothAudio is set. Example:
                    // remote with bothAudio false gives 3.
                    jsonObject.put("MtcMediaVideoRecordOptionKey", params.bothAudio ? 4 : 3);
                    if (params.enable) {
                        ret = MtcCall.Mtc_CallRecRecvVideoStart((int) params.callId, params.optionalValue,
                                params.videoRecordWidth, params.videoRecordHeight, jsonObject.toString());
                    } else {
                        ret = MtcCall.Mtc_CallRecRecvVideoStop((int) params.callId);
                    }
                } else {
                    // Sent-video recording uses option 2, or 4 when bothAudio is set, so both
                    // directions share 4 for the both-audio case.
                    jsonObject.put("MtcMediaVideoRecordOptionKey", params.bothAudio ? 4 : 2);
                    if (params.enable) {
                        ret = MtcCall.Mtc_CallRecSendVideoStart((int) params.callId, params.optionalValue,
                                params.videoRecordWidth, params.videoRecordHeight, jsonObject.toString());
                    } else {
                        ret = MtcCall.Mtc_CallRecSendVideoStop((int) params.callId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new JCResult(ret == ZOK);
    }

    JCResult callStreamData(JCParam.CallMessage params) {
        // The true argument and messageType are passed along with the content to the stream-data
        // call.
        int ret = MtcCall.Mtc_CallSendStreamData((int) params.callId, true, params.messageType, params.content);
        return new JCResult(ret == ZOK);
    }

    JCResult callMessage(JCParam.CallMessage params) {
        int ret = MtcCall.Mtc_CallInfo((int) params.callId, params.content);
        return new JCResult(ret == ZOK);
    }

    // 查询未接来电
    JCResult fetchCalls(JCParam.CallFetch params) {
        // Success only means the query was accepted; the params argument is not read.
        int ret = MtcCallExt.Mtc_CallQueryMissed();
        return new JCResult(ret == ZOK);
    }

    /**
     * Collects audio, video and the third statistic into one JSON object whose values are strings,
     * with null or empty stats stored as "". Example: {"Audio":"...","Video":"","Mtp":""}. Even on
     * an exception the result reports success with an empty string.
     */
    JCResult callStatistics(JCParam.CallStatistics params) {
        try {
            JSONObject jsonObject = new JSONObject();

            String stat = MtcCall.Mtc_CallGetAudioStat((int) params.callId);
            if (TextUtils.isEmpty(stat)) {
                stat = "";
            }
            jsonObject.put("Audio", stat);
            stat = MtcCall.Mtc_CallGetVideoStat((int) params.callId);
            if (TextUtils.isEmpty(stat)) {
                stat = "";
            }
            jsonObject.put("Video", stat);
            stat = MtcCall.Mtc_CallGetMptStat((int) params.callId);
            if (TextUtils.isEmpty(stat)) {
                stat = "";
            }
            jsonObject.put("Mtp", stat);
            return new JCResult(true, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new JCResult(true, "");
        }
    }

    /**
     * Refreshes a group, or the group list when groupId is empty. For a specific group that
     * started successfully, a type 0 wrap operation is stored under the cookie so dealNotify
     * routes its notifications through it.
     */
    JCResult fetchGroup(JCParam.GroupFetch params) {
        int cookie = genCookie();
        int ret = MtcGroup.Mtc_GroupRefresh(cookie, params.groupId, params.updateTime);

        if (!TextUtils.isEmpty(params.groupId) && ret == ZOK) {
            MtcWrapOperation wrapOperation = new MtcWrapOperation();
            wrapOperation.groupFetchParms = params;
            wrapOperation.cookie = cookie;
            wrapOperation.type = 0;
            addWrapOperation(cookie, wrapOperation);
        }

        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Fixed properties PropertyControl 1 and Permission 2 are written first, so custom properties
     * with the same keys replace them. Each member uses uid when present, otherwise the URI formed
     * from userId.
     */
    JCResult createGroup(JCParam.GroupCreate params) {
        int ret = ZFAILED;
        int cookie = genCookie();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("PropertyControl", 1);
            jsonObject.put("Permission", 2);
            // customProperties may be null; values are inserted as given by JSONObject.put.
            if (params.customProperties != null) {
                for (Map.Entry<String, Object> entry : params.customProperties.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }

            JSONArray jsonArray = new JSONArray();
            for (JCParam.GroupCreateMember member : params.members) {
                JSONObject jsonObject1 = new JSONObject();
                if (!TextUtils.isEmpty(member.uid)) {
                    jsonObject1.put("UserUri", member.uid);
                } else {
                    jsonObject1.put("UserUri", userIdToUserUri(member.userId));
                }
                jsonObject1.put("RelationType", member.memberType);
                jsonObject1.put("DisplayName", member.displayName);
                jsonArray.put(jsonObject1);
            }

            // A JSON error skips this call, leaving ret at ZFAILED.
            ret = MtcGroup.Mtc_GroupCreate(cookie, params.type, params.groupName,
                    jsonObject.toString(), jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Only non-empty names and any custom properties are written. With neither, an empty object
     * "{}" is still sent.
     */
    JCResult updateGroup(JCParam.GroupUpdate params) {
        int ret = ZFAILED;
        int cookie = genCookie();
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(params.groupName)) {
                jsonObject.put("Name", params.groupName);
            }
            if (params.customProperties != null) {
                for (Map.Entry<String, Object> entry : params.customProperties.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            ret = MtcGroup.Mtc_GroupSetProperties(cookie, params.groupId, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(ret == ZOK, cookie, 0);
    }

    JCResult dissolveGroup(JCParam.GroupDissolve params) {
        int cookie = genCookie();
        int ret = MtcGroup.Mtc_GroupRemove(cookie, params.groupId);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Removes the relation for uid when it is non-empty, otherwise for the URI formed from userId.
     */
    JCResult leaveGroup(JCParam.GroupLeave params) {
        int cookie = genCookie();
        int ret;
        if (!TextUtils.isEmpty(params.uid)) {
            ret = MtcGroup.Mtc_GroupRemoveRelation(cookie, params.groupId, params.uid);
        } else {
            String uri = userIdToUserUri(params.userId);
            ret = MtcGroup.Mtc_GroupRemoveRelation(cookie, params.groupId, uri);
        }
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Sorts members into three JSON lists by dealType: 1 removes, 0 adds, and any other value
     * updates. All three lists are always sent, even when empty, in a single relations update.
     */
    JCResult dealGroupMembers(JCParam.GroupDealMembers parms) {
        int ret = ZFAILED;
        int cookie = genCookie();

        try {
            JSONArray listToAdd = new JSONArray();
            JSONArray listToUpdate = new JSONArray();
            JSONArray listToRemove = new JSONArray();
            for (JCParam.GroupDealMember member : parms.dealMembers) {
                // Removals carry only the identifier string, while adds and updates carry an
                // object.
                if (member.dealType == 1) {
                    if (!TextUtils.isEmpty(member.uid)) {
                        listToRemove.put(member.uid);
                    } else {
                        listToRemove.put(userIdToUserUri(member.userId));
                    }
                } else {
                    // Adds and updates use uid when present, otherwise the URI formed from userId.
                    JSONObject jsonObject = new JSONObject();
                    if (!TextUtils.isEmpty(member.uid)) {
                        jsonObject.put("UserUri", member.uid);
                    } else {
                        jsonObject.put("UserUri", userIdToUserUri(member.userId));
                    }

                    // 大于等于0才设置成员类型
                    if (member.memberType >= 0) {
                        jsonObject.put("RelationType", member.memberType);
                    }

                    // An empty display name is left out rather than sent blank, so an update does
                    // not clear it. Example: memberType -1 and name "" produce {"UserUri":"..."}
                    // alone.
                    if (!TextUtils.isEmpty(member.displayName)) {
                        jsonObject.put("DisplayName", member.displayName);
                    }

                    if (member.dealType == 0) {
                        listToAdd.put(jsonObject);
                    } else {
                        listToUpdate.put(jsonObject);
                    }
                }
            }

            // Example: one add and one removal produce
            // {"ListToAdd":[{...}],"ListToRemove":["..."],"ListToUpdate":[]}.
            JSONObject relations = new JSONObject();
            relations.put("ListToAdd", listToAdd);
            relations.put("ListToRemove", listToRemove);
            relations.put("ListToUpdate", listToUpdate);
            ret = MtcGroup.Mtc_GroupSetRelations(cookie, parms.groupId, relations.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(ret == ZOK, cookie, 0);
    }

    JCResult inviteGroupMember(JCParam.GroupInvite params) {
        int cookie = genCookie();
        int ret = MtcGroup.Mtc_GroupInviteRelation(cookie, params.groupId, params.memberUid,
                params.memberType, TextUtils.isEmpty(params.info) ? "" : params.info);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    JCResult updateGroupComment(JCParam.GroupComment params) {
        int cookie = genCookie();
        // Empty nickname and tag are sent as "", and the last argument is always "".
        int ret = MtcGroup.Mtc_GroupUpdateIndividualRelation(cookie, params.groupId,
                !TextUtils.isEmpty(params.nickName) ? params.nickName : "",
                !TextUtils.isEmpty(params.tag) ? params.tag : "",
                "");
        return new JCResult(ret == ZOK, cookie, 0);
    }

    JCResult setGroupDnd(JCParam.GroupDnd params) {
        int cookie = genCookie();
        // Same inversion as setContactDnd: dnd true disables push for the group.
        int ret = MtcGroup.Mtc_GroupImPush(cookie, params.groupId, !params.dnd);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Type 0 logs at info, 1 at error and 2 at debug level. Before initialize has completed the
     * text goes to android.util.Log instead. Any other type logs nothing, and the result is always
     * success.
     */
    JCResult log(JCParam.Log log) {
        if (log.type == 0) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogInfoStr(JCSDK, log.log);
            } else {
                Log.i(JCSDK, log.log);
            }
        } else if (log.type == 1) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogErrStr(JCSDK, log.log);
            } else {
                Log.e(JCSDK, log.log);
            }
        } else if (log.type == 2) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogDbgStr(JCSDK, log.log);
            } else {
                Log.e(JCSDK, log.log);
            }
        }
        return new JCResult(true);
    }

    /**
     * Queries the room for channelId with a fixed first argument of 0; the answer arrives by
     * notification carrying this cookie.
     */
    JCResult queryConf(JCParam.ConfQuery params) {
        int cookie = genCookie();

        int ret = MtcConf.Mtc_ConfQueryRoom(0, params.channelId, cookie);

        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Joins a conference either by URI (joinUriMode) or by room and region. The result carries the
     * native return value, or failure when it is ZMAXUINT or JSON building fails.
     */
    JCResult joinConf(JCParam.ConfJoin params) {
        // The state always includes 1 and 2, so it starts at 3; audio adds 8 and video adds 4
        // before customState is added. Example: audio and video with customState 0 give 15.
        int state = 0;
        state += 2;
        state += 1;
        if (params.localAudio) {
            state += 8;
        }
        if (params.localVideo) {
            state += 4;
        }
        state += params.customState;

        try {
            int cookie = genCookie();

            JSONObject jsonObject = new JSONObject();
            int ret;
            // URI mode sends only the state and display name, and passes password and role as
            // arguments.
            if (params.joinUriMode) {
                jsonObject.put("MtcConfStateKey", state);
                jsonObject.put("MtcConfDisplayNameKey", params.displayName);

                // The role always includes the bits of 7, OR-ed with customRole, e.g. customRole
                // 16 gives 23.
                ret = MtcConf.Mtc_ConfJoin(params.channelId, cookie,
                        params.password, 7 | params.customRole,
                        jsonObject.toString());
            } else {
                // Room mode puts most options in JSON. Optional entries are written only when set:
                // non-empty strings, smoothMode true, and heartbeat values other than -1.
                jsonObject.put("MtcConfCapacityKey", params.capacity);
                // 录制直播 URI
                if (!TextUtils.isEmpty(params.webCastingUri)) {
                    jsonObject.put("MtcConfWebCastingUriKey", params.webCastingUri);
                }
                // 会议密码
                if (!TextUtils.isEmpty(params.password)) {
                    jsonObject.put("MtcConfPasswordKey", params.password);
                }
                // 最大分辨率
                jsonObject.put("MtcConfQualityGradeKey", params.maxResolution);
                // 平滑模式
                if (params.smoothMode) {
                    jsonObject.put("MtcConfSmoothModeKey", true);
                }
                // 心跳报文间隔
                if (params.heartbeatTime != -1) {
                    jsonObject.put("MtcConfHbTimeKey", params.heartbeatTime);
                }
                // 心跳超时时间
                if (params.heartbeatTimeout != -1) {
                    jsonObject.put("MtcConfHbTimeoutKey", params.heartbeatTimeout);
                }

                // Same role value as in URI mode, 7 OR-ed with customRole, but sent inside the
                // JSON.
                jsonObject.put("MtcConfRoleKey", 7 | params.customRole);
                jsonObject.put("MtcConfFpsKey", params.frameRate);
                if (!TextUtils.isEmpty(params.customProperty)) {
                    // Custom data is encoded with Base64.DEFAULT, which can insert line breaks,
                    // from the platform-default charset bytes.
                    jsonObject.put("MtcConfDataKey", Base64.encodeToString(params.customProperty.getBytes(), Base64.DEFAULT));
                }
                if (!TextUtils.isEmpty(params.resolutionInfo)) {
                    jsonObject.put("MtcConfResolutionInfoKey", params.resolutionInfo);
                }
                // The image ratio is stored as its string form, e.g. 1.5f becomes "1.5".
                jsonObject.put("MtcConfImageRatioKey", String.valueOf(params.imageRatio));
                jsonObject.put("MtcConfStateKey", state);

                ret = MtcConf.Mtc_ConfJoinRoom(params.regionId, params.channelId,
                        cookie, params.displayName, true, jsonObject.toString());
            }
            // ZMAXUINT marks failure; any other value is returned as the second result field.
            if (ret != ZMAXUINT) {
                return new JCResult(true, ret);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    /**
     * Joins by conference URI with the fixed state 3 and role 7 OR-ed with the caller's role. The
     * cookie is generated inline and is not returned.
     */
    JCResult joinConfEx(JCParam.ConfJoinEx params) {
        int state = 0;
        state += 2;
        state += 1;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MtcConfStateKey", state);
            jsonObject.put("MtcConfDisplayNameKey", params.displayName);

            int ret = MtcConf.Mtc_ConfJoin(params.confUri, genCookie(), params.password,
                    7 | params.role,
                    jsonObject.toString());
            if (ret != ZMAXUINT) {
                return new JCResult(true, ret);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    /**
     * Type 0 leaves the conference, and type 1 cancels a reservation. Any other type reports
     * failure without a native call.
     */
    JCResult leaveConf(JCParam.ConfLeave params) {
        int ret = ZFAILED;
        if (params.type == 0) {
            ret = MtcConf.Mtc_ConfLeave(params.confId);
        } else if (params.type == 1) {
            ret = MtcConf.Mtc_ConfCancelReservation(0, params.confId);
        }
        return new JCResult(ret == ZOK);
    }

    /**
     * Chooses the send path for a conference message. With no recipient, content longer than 4096
     * characters always uses bypass data, whatever its type. Otherwise a type containing a quoted
     * "text" token is sent as text and anything else as typed data.
     */
    JCResult sendConfMessage(JCParam.ConfMessage params) {
        int ret = ZFAILED;
        if (TextUtils.isEmpty(params.toUserID)) {
            if (params.content.length() > 4096) {
                ret = MtcConf.Mtc_ConfSendBypassData(params.confId, params.type, params.content);
            } else if (params.type.contains("\"text\"")) {
                ret = MtcConf.Mtc_ConfSendText(params.confId, null, params.content);
            } else {
                ret = MtcConf.Mtc_ConfSendData(params.confId, null, params.type, params.content);
            }
        } else {
            // Directed messages never take the bypass path, whatever the content length, and go to
            // the URI formed from toUserID.
            String uri = userIdToUserUri(params.toUserID);
            if (params.type.contains("\"text\"")) {
                ret = MtcConf.Mtc_ConfSendText(params.confId, uri, params.content);
            } else {
                ret = MtcConf.Mtc_ConfSendData(params.confId, uri, params.type, params.content);
            }
        }
        return new JCResult(ret == ZOK);
    }

    /**
     * Adds the "MtcConfCmd" prefix unless the name already starts with "Mtc", e.g. "Mute" becomes
     * "MtcConfCmdMute". The caller's params object is changed in place.
     */
    JCResult confSendCmd(JCParam.ConfCommand params) {
        if (!params.name.startsWith("Mtc")) {
            params.name = "MtcConfCmd" + params.name;
        }
        int ret = MtcConf.Mtc_ConfCommand(params.confId, params.name, params.param);
        return new JCResult(ret == ZOK);
    }

    /**
     * Maps type to a conference action: 0, 1 and 2 start or stop sending with stream values 1, 2
     * and 3; 3 requests a user's video; 4 selects the camera; 5 subscribes to audio; 6 toggles
     * CDN; 7 toggles replay recording; 8 toggles screen sharing; 9 sets adaptive aspect. Unknown
     * types leave ret at ZFALSE.
     */
    JCResult confMedia(JCParam.ConfMedia params) {
        int ret = ZFALSE;
        if (params.type == 2) {
            if (params.on) {
                ret = MtcConf.Mtc_ConfStartSend(params.confId, 3);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(params.confId, 3);
            }
        } else if (params.type == 0) {
            if (params.on) {
                ret = MtcConf.Mtc_ConfStartSend(params.confId, 1);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(params.confId, 1);
            }
        } else if (params.type == 1) {
            if (params.on) {
                ret = MtcConf.Mtc_ConfStartSend(params.confId, 2);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(params.confId, 2);
            }
        } else if (params.type == 5) {
            ret = MtcConf.Mtc_ConfSubscribeAudio(params.confId, params.on);
        } else if (params.type == 3) {
            try {
                JSONObject param = new JSONObject();
                param.put("MtcConfUserUriKey", params.uri);
                param.put("MtcConfPictureSizeKey", params.pictureSize);
                param.put("MtcConfFrameRateKey", params.frameRate);
                // Request-video parameters are sent as a command with the user URI, picture size
                // and frame rate in JSON; a JSON error leaves ret at ZFALSE.
                ret = MtcConf.Mtc_ConfCommand(params.confId, "MtcConfCmdRequestVideo", param.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (params.type == 4) {
            ret = MtcConf.Mtc_ConfSetVideoCapture(params.confId, params.camera);
        } else if (params.type == 6) {
            if (params.on) {
                ret = MtcConf.Mtc_ConfStartCdn(params.confId);
            } else {
                ret = MtcConf.Mtc_ConfStopCdn(params.confId);
            }
        } else if (params.type == 7) {
            if (params.on) {
                ret = MtcConf.Mtc_ConfCommand(params.confId, "MtcConfCmdReplayStartRecord", params.recordParam);
            } else {
                ret = MtcConf.Mtc_ConfCommand(params.confId, "MtcConfCmdReplayStopRecord", params.recordParam);
            }
        } else if (params.type == 8) {
            if (params.on) {
                // Screen sharing sets the capture source first and names the local user as the
                // screen user only if that succeeded. Turning it off clears the screen user but
                // leaves the capture setting as it is.
                ret = MtcConf.Mtc_ConfSetScreenCapture(params.confId, params.camera);
                if (ret == ZOK) {
                    ret = MtcConf.Mtc_ConfSetScreenUser(params.confId, MtcUe.Mtc_UeGetUri(), null);
                }
            } else {
                ret = MtcConf.Mtc_ConfSetScreenUser(params.confId, null, null);
            }
        } else if (params.type == 9) {
            ret = MtcConf.Mtc_ConfSetAdaptiveAspect(params.confId, params.on, params.ratio);
        }
        return new JCResult(ret == ZOK);
    }

    /**
     * Builds one JSON object with config, network and transport statistics as strings, empty when
     * absent, plus a Participants array. On a JSON error the result is still success, with an
     * empty string.
     */
    JCResult confStatistics(JCParam.ConfStatistics params) {
        try {
            JSONObject jsonObject = new JSONObject();
            String temp = MtcConf.Mtc_ConfGetStatistics(params.confId, "MtcConfStsConfig", null);
            if (TextUtils.isEmpty(temp)) {
                temp = "";
            }
            jsonObject.put("Config", temp);
            temp = MtcConf.Mtc_ConfGetStatistics(params.confId, "MtcConfStsNetwork", null);
            if (TextUtils.isEmpty(temp)) {
                temp = "";
            }
            jsonObject.put("Network", temp);
            temp = MtcConf.Mtc_ConfGetStatistics(params.confId, "MtcConfStsTransport", null);
            if (TextUtils.isEmpty(temp)) {
                temp = "";
            }
            jsonObject.put("Transport", temp);

            JSONArray jsonArray = new JSONArray();
            // Stats are fetched by URI but keyed by the raw participant id, and participants with
            // no stats are left out. Example: parts ["a","b"] where only a has data gives
            // [{"a":"..."}].
            for (String participant : params.parts) {
                temp = MtcConf.Mtc_ConfGetStatistics(params.confId, "MtcConfStsParticipant",
                        userIdToUserUri(participant));
                if (!TextUtils.isEmpty(temp)) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put(participant, temp);
                    jsonArray.put(jsonObject1);
                }
            }
            jsonObject.put("Participants", jsonArray);

            return new JCResult(true, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(true, "");
    }

    /**
     * Unlike joinConf, the data is encoded with Base64.NO_WRAP, so no line breaks are inserted.
     * The result carries zeros instead of a cookie.
     */
    JCResult confUpdateCustomProperty(JCParam.ConfCustomProperty param) {
        int ret = MtcConf.Mtc_ConfSetProp(param.confId, "MtcConfDataKey", Base64.encodeToString(param.customProperty.getBytes(), Base64.NO_WRAP));
        return new JCResult(ret == ZOK, 0, 0);
    }

    /**
     * The channel number is sent as its decimal string. Empty caller number, core network id and
     * param are passed as null, while userId and password are passed as given.
     */
    JCResult confInviteSipUser(JCParam.ConfInviteSipUser params) {
        int cookie = genCookie();
        int ret = MtcSgw.Mtc_SgwDeliSipInviteX(cookie, String.valueOf(params.channelNumber), params.password,
                params.userId,
                TextUtils.isEmpty(params.callerNum) ? null : params.callerNum,
                TextUtils.isEmpty(params.coreNetId) ? null : params.coreNetId,
                TextUtils.isEmpty(params.param) ? null : params.param);
        return new JCResult(ret == ZOK, cookie, 0);
    }


    /**
     * Always enables adaptive aspect; confMedia type 9 is the variant that can turn it off.
     */
    JCResult confSetAdaptiveAspect(JCParam.ConfSetAdaptiveAspect params) {
        int ret = MtcConf.Mtc_ConfSetAdaptiveAspect(params.confId, true, params.ratio);
        return new JCResult(ret == ZOK);
    }

    /**
     * Standard and custom bits are merged by OR into one mask and one value. Example: maskRole 3
     * with maskCustomRole 16 sends mask 19.
     */
    JCResult confSetRole(JCParam.ConfSetRole params) {
        int ret = MtcConf.Mtc_ConfSetRole(params.confId, userIdToUserUri(params.userId),
                params.maskRole | params.maskCustomRole,
                params.role | params.customRole);
        return new JCResult(ret == ZOK);
    }

    /**
     * Same merging as confSetRole, applied to state bits for the user's URI.
     */
    JCResult confSetState(JCParam.ConfSetState params) {
        int ret = MtcConf.Mtc_ConfSetState(params.confId, userIdToUserUri(params.userId),
                params.maskState | params.maskCustomState,
                params.state | params.customState);
        return new JCResult(ret == ZOK);
    }

    JCResult confKick(JCParam.ConfKick params) {
        int ret = MtcConf.Mtc_ConfKickUser(params.confId, userIdToUserUri(params.userId));
        return new JCResult(ret == ZOK);
    }

    /**
     * Callback receiving each JCNotify that dealNotify finally dispatches, on whatever thread
     * calls notified.
     */
    interface MtcNotifyListener {
        void onNotify(JCNotify JCNotify);
    }

    /**
     * Recreates the set if it is null; the constructor already creates it, so normally this just
     * adds.
     */
    void addMtcNotifyListener(MtcNotifyListener mtcNotifyListener) {
        if (mMtcNotifyListeners == null) {
            mMtcNotifyListeners = new HashSet<>();
        }
        mMtcNotifyListeners.add(mtcNotifyListener);
    }

    void removeMtcNotifyListener(MtcNotifyListener mtcNotifyListener) {
        if (mMtcNotifyListeners != null) {
            mMtcNotifyListeners.remove(mtcNotifyListener);
        }
    }

    /**
     * Ends the session locally on the client thread: stop, close, then inject a logout
     * notification with status 57600. That injected notification flows through dealNotify, which
     * stops the logout timer and stops the client again before telling listeners.
     */
    private void forceLogout() {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MtcCli.Mtc_CliStop();
                MtcCli.Mtc_CliClose();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("MtcCliStatusCodeKey", 57600);
                    notified("MtcCliServerDidLogoutNotification", 0, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing until the client state is above 0. When foreground with network, wakes the
     * client, refreshes and queries missed calls. Otherwise it goes inactive only if there are
     * neither calls nor media channels.
     */
    private void dealActive() {
        int state = MtcCli.Mtc_CliGetState();
        if (state <= 0) {
            JCLog.info(TAG, "dealActive not logined %d", state);
            return;
        }

        // 前台且有网络时激活，否则仅在无通话及会议时转为非活跃
        boolean available = mForeground && mHasNet;
        if (available) {
            JCLog.info(TAG, "Active");
            MtcCli.Mtc_CliWakeup(true);
            MtcCli.Mtc_CliRefresh();
            MtcCallExt.Mtc_CallQueryMissed();
        } else if (!hasCalls && !hasMediaChannel) {
            JCLog.info(TAG, "Inactive");
            MtcCli.Mtc_CliWakeup(false);
        } else {
            JCLog.info(TAG, "Do not handle active");
        }
    }

    /**
     * Any earlier login timer is cancelled first so only one is pending. On expiry the work is
     * posted to the client thread, where it stops and closes the client and injects a login
     * failure with status 57605, i.e. {"MtcCliStatusCodeKey":57605}.
     */
    private void startLoginTimer(int interval) {
        stopLoginTimer();
        mLoginScheduled = mScheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                JCClientThreadImpl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.error(TAG, "Login timeout");
                        MtcCli.Mtc_CliStop();
                        MtcCli.Mtc_CliClose();
                        // Cleared before the injected notification so a stopLoginTimer call
                        // triggered by it finds nothing left to cancel.
                        mLoginScheduled = null;
                        notified("MtcCliServerLoginDidFailNotification", 0,
                                String.format(Locale.US, "{\"%s\":%d}", "MtcCliStatusCodeKey", 57605));
                    }
                });
            }
        }, interval, TimeUnit.SECONDS);
    }

    /**
     * cancel(true) may interrupt the worker thread if the timeout task has already begun; the
     * field is cleared either way.
     */
    private void stopLoginTimer() {
        if (mLoginScheduled != null) {
            mLoginScheduled.cancel(true);
            mLoginScheduled = null;
        }
    }

    /**
     * Same pattern as the login timer, but on expiry it falls back to forceLogout, which reports
     * the logout through a notification.
     */
    private void startLogoutTimer(int interval) {
        stopLogoutTimer();
        mLogoutScheduled = mScheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                JCClientThreadImpl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.error(TAG, "Logout timeout");
                        forceLogout();
                        mLogoutScheduled = null;
                    }
                });
            }
        }, interval, TimeUnit.SECONDS);
    }

    private void stopLogoutTimer() {
        if (mLogoutScheduled != null) {
            mLogoutScheduled.cancel(true);
            mLogoutScheduled = null;
        }
    }

    /**
     * Handles every notification, native or injected. A cookie with a pending wrap operation is
     * absorbed until the operation finishes, and then its combined notification is sent. Otherwise
     * the notification is parsed and may trigger side effects. Anything left non-null is
     * dispatched to all listeners.
     */
    private void dealNotify(String notifyName, int notifyCookie, String dicString) {
        if (mMtcNotifyListeners != null) {
            // Volume-change notifications are excluded from this log line; all others are logged
            // with their payload.
            if (!TextUtils.equals(notifyName, "MtcConfVolumeChangedNotification")) {
                JCLog.info(TAG, "name=%s cookie:%d info=%s", notifyName, notifyCookie, dicString == null ? "" : dicString);
            }

            MtcWrapOperation wrapOperation = dealWrapOperation(notifyName, notifyCookie, dicString);

            JCNotify JCNotify = null;
            // A wrap operation that accepted the event but has not finished yields no
            // notification, so listeners see nothing until it completes. It is removed from the
            // map only once it has finished.
            if (wrapOperation != null) {
                if (wrapOperation.finish) {
                    JCNotify = wrapOperation.notify;
                    removeWrapOperation(notifyCookie);
                }
            } else {
                // This branch runs when no wrap operation exists for the cookie or when the
                // existing one does not accept the event.
                JCNotify = JCNotify.create(notifyName, notifyCookie, dicString);

                if (TextUtils.equals(notifyName, "MtcCliServerLoginOkNotification")) {
                    // A successful login cancels the timeout and asks for the nickname under a new
                    // cookie; the answer is dispatched like any other notification.
                    stopLoginTimer();

                    // 获取昵称
                    MtcUe.Mtc_UeGetProperty(genCookie(), "Basic.NickName");
                } else if (TextUtils.equals(notifyName, "MtcCliServerLoginDidFailNotification")) {
                    // Status 57604 with autoCreate set first tries to create the account. If that
                    // request is accepted, the method returns, so listeners never see this failure
                    // and the login timer keeps running.
                    if (JCNotify.cliNotify.loginFail.statusCode == 57604 && mLoginParam.autoCreate) {
                        // 自动创建
                        JCLog.info(TAG, "Automatically create an account");

                        if (MtcUe.Mtc_UeCreate(0, mLoginParam.username, mLoginParam.password) == ZOK) {
                            return;
                        }
                    }

                    // Reached when no account creation was started: the timeout is cancelled and
                    // the client stopped before listeners hear of the failure.
                    stopLoginTimer();
                    MtcCli.Mtc_CliStop();
                } else if (TextUtils.equals(notifyName, "MtcCliServerDidLogoutNotification")) {
                    // Covers both a real logout and the one injected by forceLogout.
                    stopLogoutTimer();
                    MtcCli.Mtc_CliStop();
                } else if (TextUtils.equals(notifyName, "MtcCliServerLogoutedNotification")) {
                    // 强制退出
                    JCLog.info(TAG, "Account is forced to log out");
                    MtcCli.Mtc_CliStop();
                } else if (TextUtils.equals(notifyName, "MtcUeCreateOkNotification")) {
                    // 创建成功，执行登录
                    JCLog.info(TAG, "Account created successfully");
                    MtcCli.Mtc_CliLogin(1, "0.0.0.0");
                } else if (TextUtils.equals(notifyName, "MtcUeCreateDidFailNotification")) {
                    // 创建失败
                    JCLog.info(TAG, "Account creation failed");
                    // Creation failure is reported to listeners as a login failure with status
                    // 57604, so they see one outcome for the whole login attempt.
                    JCNotify = JCNotify.create("MtcCliServerLoginDidFailNotification", notifyCookie,
                            String.format(Locale.US, "{\"%s\":%d}", "MtcCliStatusCodeKey", 57604));
                    stopLoginTimer();
                } else if (TextUtils.equals(notifyName, "MtcConfJoinOkNotification")) {
                    // 无需额外处理
                } else if (TextUtils.equals(notifyName, "MtcConfJoinDidFailNotification")) {
                    // 无需额外处理
                } else if (TextUtils.equals(notifyName, "MtcImInfoDidReceiveNotification")) {
                    // 延时 200ms 通知处理结束
                    if (JCNotify != null) {
                        // Label and id are copied into finals because the notification end is sent
                        // 200 ms later on the client thread.
                        final String label = JCNotify.messageNotify.recvMessage.messageLabel;
                        final long id = JCNotify.messageNotify.recvMessage.messageId;
                        JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MtcIm.Mtc_ImNotifyEnd(label, id);
                            }
                        }, 200);
                    }
                } else if (TextUtils.equals(notifyName, "MtcImSystemDidReceiveNotification")) {
                    // 系统消息应答
                    MtcIm.Mtc_ImSetReadStatus(-1L, JCNotify.messageNotify.recvMessage.uid, JCNotify.messageNotify.recvMessage.messageId);
                } else if (TextUtils.equals(notifyName, "MtcCallIncomingNotification") && sendAlert) {
                    // With another call already present the alert uses 2002, otherwise 2001; the
                    // other arguments are fixed.
                    if (hasCalls) {
                        MtcCall.Mtc_CallAlert((int) JCNotify.callNotify.incoming.callId, 0, 2002, false);
                    } else {
                        MtcCall.Mtc_CallAlert((int) JCNotify.callNotify.incoming.callId, 0, 2001, false);
                    }
                }
            }

            if (JCNotify != null) {
                for (MtcNotifyListener mtcNotifyListener : getInstance().mMtcNotifyListeners) {
                    mtcNotifyListener.onNotify(JCNotify);
                }
            }
        }
    }

    /**
     * Not synchronized, because the ConcurrentHashMap makes a single put safe; removal and lookup
     * are synchronized with each other below.
     */
    private void addWrapOperation(int cookie, MtcWrapOperation mtcWrapOperation) {
        mWrapOperationMap.put(cookie, mtcWrapOperation);
    }

    private synchronized void removeWrapOperation(int cookie) {
        mWrapOperationMap.remove(cookie);
    }

    /**
     * Returns the operation only if one exists for this cookie and its deal method accepts the
     * event; in every other case it returns null and dealNotify handles the event normally.
     */
    private synchronized MtcWrapOperation dealWrapOperation(String notifyName, int notifyCookie, String dicString) {
        MtcWrapOperation wrapOperation = mWrapOperationMap.get(notifyCookie);
        if (wrapOperation != null && wrapOperation.deal(notifyCookie, notifyName, dicString)) {
            return wrapOperation;
        }
        return null;
    }

    /**
     * Forms a URI of type 3 from the id. If the native layer returns null or empty, the id itself
     * is used, so callers always receive a string.
     */
    protected String userIdToUserUri(String userId) {
        String userUri = MtcUser.Mtc_UserFormUri(3, userId);
        if (TextUtils.isEmpty(userUri)) {
            return userId;
        }
        return userUri;
    }

    /**
     * Reverse of userIdToUserUri: extracts the id, falling back to the URI itself when extraction
     * yields null or empty.
     */
    protected String userUriToUserId(String userUri) {
        String userId = MtcUser.Mtc_UserGetId(userUri);
        if (TextUtils.isEmpty(userId)) {
            return userUri;
        }
        return userId;
    }
}
