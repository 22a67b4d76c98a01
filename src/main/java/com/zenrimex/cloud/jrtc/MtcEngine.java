/*
 * Wraps the native client library as one process-wide engine: start loads libraries, prepares
 * directories and initialises the client, after which login, logout, push, nickname and log calls
 * go straight to native functions. The native side reports events by calling the static notified
 * method, which routes them through dispatchNotification; that method reacts to login, logout,
 * account-creation and active events, may rewrite or swallow them, and then hands them to every
 * registered listener. The active and background flags together decide whether the client is woken
 * or put to sleep. Login and logout timeouts run on a one-thread scheduler and post their work to
 * HandlerScheduler.
 */
package com.zenrimex.cloud.jrtc;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyvabex.cloud.avatar.ZpandTimer;
import com.cyvabex.cloud.lemon.MtcAcv;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcCliDb;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeConstants;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.cloud.lemon.MtcUserConstants;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.cloud.lemon.MtcVer;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MtcEngine implements
        MtcCliConstants,
        MtcConstants,
        MtcUeConstants,
        MtcUserConstants {

    final static String TAG = com.zenrimex.cloud.jrtc.MtcEngine.class.getSimpleName();

    final static String LOG_TAG = "JCSDK";

    /**
     * Shared by all requests; incrementAndGet makes the first id 1 and keeps ids distinct between
     * threads.
     */
    private static AtomicInteger requestCounter = new AtomicInteger(0);

    private String appKey;

    private Context context;

    private CaptureOptions.LoginRequest loginParams;

    /**
     * Set by start only after Mtc_CliInit succeeds and cleared by stop; log uses it to choose the
     * native logger over the Android one.
     */
    private boolean engineStarted = false;

    /**
     * Changed only through setBackground; while true, dealActive skips putting the client to
     * sleep.
     */
    private boolean background = false;

    protected boolean enabled = true;

    /**
     * Requested activity state; dealActive wakes the client when true and, outside the background,
     * lets it sleep when false.
     */
    private boolean active = true;

    /**
     * False only after a type 0 network change whose new type is -2.
     */
    private boolean networkReachable = true;

    /**
     * Receives every dispatched notification; being a set, adding the same listener twice
     * registers it once.
     */
    private Set<OnNotifyListener> listeners;

    /**
     * Single worker thread, so timeout tasks fire one at a time; the tasks only post further work
     * to HandlerScheduler.
     */
    private ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);

    /**
     * Pending login timeout; set to null when cancelled or when it fires.
     */
    ScheduledFuture loginTimeoutTask;

    /**
     * Pending logout timeout; the DidLogout notification cancels it.
     */
    ScheduledFuture logoutTimeoutTask;

    private MtcEngine() {
        listeners = new HashSet<>();
    }


    /**
     * The JVM initialises INSTANCE once, on the first getInstance call, with no explicit locking.
     */
    private static final class InstanceHolder {
        private static final MtcEngine INSTANCE = new MtcEngine();
    }

    static MtcEngine getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Entry point the native library calls by name, as registered in start; forceLogout and the
     * login timeout also call it to inject events. Dispatch runs synchronously on the calling
     * thread and the result is always 0.
     */
    static int notified(final String event, final int requestId, final String userData) {
        getInstance().dispatchNotification(event, requestId, userData);
        return 0;
    }

    static int nextRequestId() {
        return requestCounter.incrementAndGet();
    }

    /**
     * Only type 0 requests are handled; others are ignored. The new network type goes to the
     * native client, and reachability is false exactly when it is -2.
     */
    void onNetworkChanged(CaptureOptions.NetworkChangeRequest request) {
        if (request.type == 0) {
            MtcCli.Mtc_CliNetworkChanged(request.newNetType);
            networkReachable = request.newNetType != -2;
        }
    }

    /**
     * Order matters: directories must exist before logging and Mtc_CliInit use them, notify
     * registration follows a successful init, and setActive runs last so dealActive sees an
     * initialised client instead of returning early. Any failure returns a failed CallOptions with
     * a reason and leaves engineStarted false.
     */
    CallOptions start(CaptureOptions.EngineInit init) {
        this.context = init.context;

        // Load native libraries maunally.
        if (init.loadNativeLibs) {
            try {
                System.loadLibrary("zmf");
                System.loadLibrary("mtc");
                System.loadLibrary("uvccam");
            } catch (UnsatisfiedLinkError e) {
                JRTCLog.error(TAG,"Link error");
                return new CallOptions(false,"UnsatisfiedLinkError");
            }
        }

        // Each directory is created with parents when missing; a failed mkdirs stops start with
        // the path in the message.
        File dataDirFile = new File(init.dataDir);
        if (!dataDirFile.exists()) {
            if (!dataDirFile.mkdirs()) {
                return new CallOptions(false, init.dataDir + " mkdirs error");
            }
        }

        File logDirFile = new File(init.logDir);
        if (!logDirFile.exists()) {
            if (!logDirFile.mkdirs()) {
                return new CallOptions(false, init.logDir + " mkdirs error");
            }
        }

        String packageName = context.getPackageName();

        MtcCliCfg.Mtc_CliCfgSetLogLevel(init.logLevel);
        MtcCliCfg.Mtc_CliCfgSetLogDir(init.logDir);
        MtcCliCfg.Mtc_CliCfgSetAppVer(FileUtils.getAppVersion(context));
        MtcCliCfg.Mtc_CliCfgSetContext(context);

        ZpandTimer.init(context, packageName);

        // mkdirs also returns false when the directory already exists, so only the result of
        // Mtc_CliInit decides success here.
        String profileDir = init.dataDir + "/profiles";
        File f = new File(profileDir);
        f.mkdirs();
        if (MtcCli.Mtc_CliInit(profileDir, null) != ZOK) {
            JRTCLog.error(TAG, "initialized failed");
            return new CallOptions(false," Mtc_CliInit failed");
        }

        // The native side expects a JNI-style class name, e.g. "com/zenrimex/cloud/jrtc/MtcEngine",
        // plus the static method name.
        MtcCli.Mtc_CliSetJavaNotify(MtcEngine.class.getName().replace('.' , '/'), "notified");

        engineStarted = true;

        appKey = init.appKey;

        setActive(init.active);

        return new CallOptions(true);
    }

    /**
     * Does nothing unless start succeeded; afterwards engineStarted is false and appKey null, so
     * uploadLog omits the key and log falls back to Android logging.
     */
    void stop() {
        if (engineStarted) {
            MtcCli.Mtc_CliDestroy();
            engineStarted = !engineStarted;
            appKey = null;
        }
    }


    /**
     * Always re-evaluates through dealActive, even when the value is unchanged.
     */
    void setActive(boolean active) {
        this.active = active;
        dealActive(false);
    }

    /**
     * Acts only on a real change. Entering the background changes nothing now; returning to the
     * foreground while inactive reapplies dealActive(false), which then puts the client to sleep.
     * Example: active false and background true gives no sleep; setBackground(false) then calls
     * Mtc_CliWakeup(false).
     */
    void setBackground(boolean background) {
        if (this.background != background) {
            this.background = background;
            if (!this.background && !this.active) {
                dealActive(false);
            }
        }
    }

    boolean isBackground() {
        return background;
    }


    String getDeviceId() {
        return MtcCli.Mtc_CliGetDevId();
    }

    /**
     * The device id is passed to Mtc_CliOpen and stored as the user name. All configuration
     * happens only when Mtc_CliOpen returns ZOK; otherwise the method returns silently. Database
     * settings are applied and saved before Mtc_CliStart, and device info is set after it.
     */
    void login(String serverAddress) {
        int ret = MtcCli.Mtc_CliOpen(getDeviceId());
        if (ret == ZOK) {
            MtcUeDb.Mtc_UeDbSetUserName(getDeviceId());
            MtcUeDb.Mtc_UeDbSetNetwork(serverAddress);
            MtcUeDb.Mtc_UeDbSetAppKey(appKey);
            MtcUeDb.Mtc_UeDbSetPassword("");
            MtcUeDb.Mtc_UeDbSetIdType(3);
            MtcCli.Mtc_CliApplyDevId(getDeviceId());
            MtcUeDb.Mtc_UeDbSetChannelEnable(false);
            MtcCliDb.Mtc_CliDbApplyAll();
            MtcProf.Mtc_ProfSaveProvision();
            MtcCliDb.Mtc_CliDbSetHttpProxy("");
            MtcCliDb.Mtc_CliDbSetAsyncDns(true);

            // CA certificate trusted for TLS connections
            String caCert = "MIID3DCCAsSgAwIBAgIBATANBgkqhkiG9w0BAQsFADBcMSQwIgYDVQQKDBtqdXBob29uLmNvbSBTZWN1cml0eSBEb21haW4xEzARBgNVBAsMCnBraS10b21jYXQxHzAdBgNVBAMMFkNBIFNpZ25pbmcgQ2VydGlmaWNhdGUwHhcNMTkxMTIxMTAxMjE0WhcNMzkxMTIxMTAxMjE0WjBcMSQwIgYDVQQKDBtqdXBob29uLmNvbSBTZWN1cml0eSBEb21haW4xEzARBgNVBAsMCnBraS10b21jYXQxHzAdBgNVBAMMFkNBIFNpZ25pbmcgQ2VydGlmaWNhdGUwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQC6KXHc4UPKZB7+3d/oViCzixEvCDzNQdK6dmGqjthRE4X+Z1OmAmY1IR6UncCgd9Oh7Z9QS+jRQzWLGrHYmqSZwVfPfpi26b/BkYgFYKjwuOQHQznDL3KwD6Dj0SLkhVGV13T8/QpD8ll/b8Ew4+0URFCb9hVryFgV4LB3wiVGwYEbGBRP8/OaKZ4ZTbS8s1azzB7B+qRGNeGQt13IcTOdnl25Wpl3JSz7fpdxT9NsZpM2pXidxb/bRrsphIrwxFLMlNi9ArgKTpqleQDF/ch12CEFGvzDG03UDUYU64J6uGtLwZiFZrp6x5zpoTnvbe6d6gEXG5ajqqMoCDMm5aPRAgMBAAGjgagwgaUwHwYDVR0jBBgwFoAUAiJH4qZ39qrRUOgiStoofQwrigMwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAcYwHQYDVR0OBBYEFAIiR+Kmd/aq0VDoIkraKH0MK4oDMEIGCCsGAQUFBwEBBDYwNDAyBggrBgEFBQcwAYYmaHR0cDovL2RvZ3RhZy5qdXBob29uLmNvbTo4MDgwL2NhL29jc3AwDQYJKoZIhvcNAQELBQADggEBAKIf8C3LkVcADC8sUwwcQa0PhIIiWVFlVfhvB0TQ8YlOWGpJ9qd5NA8g7xl5AVYKaOxQlv8xtlo2wzVsB8iez2BDHOJIcSdD5TJzAEPU1T/a0Q33pJ0PwHUMZKzglRreXOcdpPM+KBdgMSxmxp5J2euBwMmggqx78r3apcjGMY/qKLaL4JOUz1jtRtFZbLtdWNn6dbkgEcnbtCQscms4oPdY0s/3BENr+RBfoWKVW4ps477sREfLUx+qMfrZ97lQM9JGzIdcHdpiNxRUxsL6Id9YG+rbVt1NCso0jH2KihzogLNgkLdLBU6BeTM6i0UpBHWnBqhgawHft6yDIx9+4OQ=";

            MtcCliDb.Mtc_CliDbSetForceLogin(true);
            MtcCliDb.Mtc_CliDbSetTlsOnly(false);
            MtcCliDb.Mtc_CliDbSetTrustCert("TLS", caCert);
            MtcCli.Mtc_CliStart();
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_SW_VERSION", Build.VERSION.RELEASE);
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_MODEL", Build.MODEL);
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_VENDOR", Build.MANUFACTURER);
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.CLIENT_VERSION", MtcVer.Mtc_GetLemonVersion());
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.LANG", Locale.getDefault().toString());
            MtcCli.Mtc_CliApplySessId("");
        }

    }

    /**
     * Any pending login timeout is dropped first. If the native logout call fails, forceLogout
     * tears the client down later on HandlerScheduler; otherwise logs are uploaded with the memo.
     * The caller always gets success.
     */
    CallOptions logout(CaptureOptions.LogoutRequest req) {
        cancelLoginTimeout();
        int ret = MtcCli.Mtc_CliLogout();
        if (ret != ZOK) {
            forceLogout();
        } else {
            uploadLog(req.memo);
        }
        return new CallOptions(true);
    }


    /**
     * Takes a new request id per call and returns it together with whether the native call
     * returned ZOK.
     */
    CallOptions setNickName(CaptureOptions.NickNameRequest req) {
        int requestId = nextRequestId();
        int ret = MtcUe.Mtc_UeSetProperty(requestId, "Basic.NickName", req.nickName);
        return new CallOptions(ret == ZOK, requestId, 0);
    }

    void refresh() {
        MtcCli.Mtc_CliRefresh();
    }

    /**
     * Success means only that the native call returned ZOK.
     */
    CallOptions setPushParam(CaptureOptions.PushRequest push) {
        int ret = MtcCli.Mtc_CliSetPushParm(push.payload);
        return new CallOptions(ret == ZOK);
    }

    /**
     * Levels 0, 1 and 2 map to info, error and debug; any other level logs nothing yet still
     * returns success. Before start the Android log is used, afterwards the native one.
     */
    CallOptions log(CaptureOptions.LogMessage message) {

        if (message.level == 0) {
            if (engineStarted) {
                MtcUtil.Mtc_AnyLogInfoStr(LOG_TAG, message.text);
            } else {
                Log.i(LOG_TAG, message.text);
            }
        } else if (message.level == 1) {
            if (engineStarted) {
                MtcUtil.Mtc_AnyLogErrStr(LOG_TAG, message.text);
            } else {
                Log.e(LOG_TAG, message.text);
            }
        } else if (message.level == 2) {
            if (engineStarted) {
                MtcUtil.Mtc_AnyLogDbgStr(LOG_TAG, message.text);
            } else {
                Log.d(LOG_TAG, message.text);
            }
        }
        return new CallOptions(true);
    }


    /**
     * Builds a JSON request and commits it through MtcAcv; returns true only when the commit
     * returns ZOK, false on a JSON error. With user name abc the archive is
     * JCLog-abc-<timestamp>.tgz, with no user name JCLog-anonymous-<timestamp>.tgz.
     */
    public boolean uploadLog(String memo) {
        try {
            JSONObject params = new JSONObject();
            params.put("Memo", memo);
            params.put("DeviceId", MtcCli.Mtc_CliGetDevId());
            if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName())) {
                params.put("ArchiveName",
                        "JCLog-anonymous-" + FileUtils.formatDate(new Date(System.currentTimeMillis()), "yyyyMMddhhmmss", null) + ".tgz");
            } else {
                params.put("ArchiveName",
                        "JCLog-" + MtcUeDb.Mtc_UeDbGetUserName() + "-" + FileUtils.formatDate(new Date(System.currentTimeMillis()), "yyyyMMddhhmmss", null) + ".tgz");
            }
            // Only the configured log directory is listed in Paths.
            JSONArray paths = new JSONArray();
            paths.put(MtcCliCfg.Mtc_CliCfgGetLogDir());
            params.put("Paths", paths);
            params.put("AppInfo", MtcCliCfg.Mtc_CliCfgGetAppVer());
            // AppKey is left out when empty or null, for example after stop.
            if (!TextUtils.isEmpty(appKey)) {
                params.put("AppKey", appKey);
            }

            int ret = MtcAcv.Mtc_AcvCommitJ(0L, params.toString());
            return ret == MtcConstants.ZOK;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Recreates the set if it is null, so listeners can be added at any time.
     */
    void addListener(OnNotifyListener listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    void removeListener(OnNotifyListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    interface OnNotifyListener {
        void onNotify(String event, int requestId, String userData);
    }

    /**
     * Falls back to the input when the native library returns an empty or null result; toUserId
     * does the same.
     */
    protected static String toUri(String uri) {
        String formedUri = MtcUser.Mtc_UserFormUri(3L, uri);
        if (TextUtils.isEmpty(formedUri)) {
            return uri;
        }
        return formedUri;
    }

    protected String toUserId(String uri) {
        String userId = MtcUser.Mtc_UserGetId(uri);
        if (TextUtils.isEmpty(userId)) {
            return uri;
        }
        return userId;
    }

    /**
     * The work runs later on HandlerScheduler: it stops and closes the client, then injects a
     * DidLogout notification with status 57600, which dispatchNotification handles by cancelling
     * the logout timeout and stopping the client.
     */
    final void forceLogout() {
        HandlerScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MtcCli.Mtc_CliStop();
                MtcCli.Mtc_CliClose();
                JSONObject userData = new JSONObject();
                try {
                    userData.put("MtcCliStatusCodeKey", 57600);
                    notified("MtcCliServerDidLogoutNotification", 0, userData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * States below -2 mean the client is not initialised yet, so nothing is done. force takes the
     * active path even while the engine is set inactive. Going inactive is skipped
     * while in the background.
     */
    private void dealActive(final boolean force) {
        if (MtcCli.Mtc_CliGetState() < -2) {
            JRTCLog.info(TAG, "dealActive not init %d", MtcCli.Mtc_CliGetState());
            return;
        }
        if (active || force) {
            JRTCLog.info(TAG, "Active");
            MtcCli.Mtc_CliWakeup(true);
            MtcCli.Mtc_CliRefresh();
        } else {
            if (!background) {
                JRTCLog.info(TAG, "Inactive");
                MtcCli.Mtc_CliWakeup(false);
            } else {
                JRTCLog.info(TAG, "Do not handle active");
            }
        }
    }

    /**
     * Restarts any pending login timeout. When it fires, the scheduler thread posts to
     * HandlerScheduler, which stops and closes the client and injects a login-failed notification
     * with status 57605, so listeners see the same event as a server-side failure.
     */
    private void scheduleLoginTimeout(int timeout) {
        cancelLoginTimeout();
        loginTimeoutTask = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                HandlerScheduler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JRTCLog.error(TAG, "Login timeout");
                        MtcCli.Mtc_CliStop();
                        MtcCli.Mtc_CliClose();
                        loginTimeoutTask = null;
                        notified("MtcCliServerLoginDidFailNotification", 0,
                                String.format(Locale.US, "{\"%s\":%d}", "MtcCliStatusCodeKey", 57605));
                    }
                });
            }
        }, timeout, TimeUnit.SECONDS);
    }

    /**
     * cancel(true) may interrupt the task if it is already running; clearing the field lets later
     * calls skip it.
     */
    private void cancelLoginTimeout() {
        if (loginTimeoutTask != null) {
            loginTimeoutTask.cancel(true);
            loginTimeoutTask = null;
        }
    }

    /**
     * Restarts any pending logout timeout; on expiry it calls forceLogout, which posts again, so
     * teardown happens two hops after the deadline.
     */
    private void scheduleLogoutTimeout(int timeout) {
        cancelLogoutTimeout();
        logoutTimeoutTask = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                HandlerScheduler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JRTCLog.error(TAG, "Logout timeout");
                        forceLogout();
                        logoutTimeoutTask = null;
                    }
                });
            }
        }, timeout, TimeUnit.SECONDS);
    }

    private void cancelLogoutTimeout() {
        if (logoutTimeoutTask != null) {
            logoutTimeoutTask.cancel(true);
            logoutTimeoutTask = null;
        }
    }

    /**
     * Runs engine-side reactions before forwarding. When listeners is null nothing happens at all,
     * not even forwarding. Events not matched below pass through unchanged.
     */
    private void dispatchNotification(final String event, final int requestId, final String userData) {
        if (listeners != null) {
            String newEvent = event;
            String newUserData = userData;

            // On login success the nickname is fetched with a fresh request id, so a property
            // notification follows.
            if (TextUtils.equals(newEvent, "MtcCliServerLoginOkNotification")) {
                cancelLoginTimeout();
                int reqId = nextRequestId();
                MtcUe.Mtc_UeGetProperty(reqId, "Basic.NickName");
            } else if (TextUtils.equals(newEvent, "MtcCliServerLoginDidFailNotification")) {
                NotifyConstants notifyConstants = new NotifyConstants();
                NotifyConstants.NotifyEvent notifyEvent = notifyConstants.new NotifyEvent(event, userData);
                // Status 57604 with autoCreate set triggers account creation; if Mtc_UeCreate
                // accepts, the failure is swallowed and listeners wait for the creation outcome.
                // Otherwise the client stops as for any login failure.
                if (notifyEvent.loginFailInfo.statusCode == 57604) {
                    if (loginParams != null && loginParams.autoCreate) {
                        JRTCLog.info(TAG, "Automatically create an account");
                        int ret = MtcUe.Mtc_UeCreate(0L, loginParams.userName, loginParams.password);
                        if (ret == ZOK) {
                            return;
                        }
                    }
                }

                cancelLoginTimeout();
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(newEvent, "MtcCliServerDidLogoutNotification")) {
                cancelLogoutTimeout();
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(newEvent, "MtcCliServerLogoutedNotification")) {
                JRTCLog.info(TAG, "Account is forced to log out");
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(newEvent, "MtcUeCreateOkNotification")) {
                JRTCLog.info(TAG, "Account created successfully");
                // Once the account exists, login is attempted again.
                MtcCli.Mtc_CliLogin(1L, "0.0.0.0");
            } else if (TextUtils.equals(newEvent, "MtcUeCreateDidFailNotification")) {
                JRTCLog.info(TAG, "Account creation failed");
                // A failed creation is reported as a login failure with status 57604, so listeners
                // see one failure kind either way.
                newEvent = "MtcCliServerLoginDidFailNotification";
                newUserData = String.format(Locale.US, "{\"%s\":%d}", "MtcCliStatusCodeKey", 57604);
                cancelLoginTimeout();
            } else if (TextUtils.equals(newEvent, "MtcCliActiveNotification")) {
                // Only while set inactive: a native active event other than Cancel wakes the
                // client once through dealActive(true), without changing the active flag.
                if (!active) {
                    NotifyConstants notifyConstants = new NotifyConstants();
                    NotifyConstants.NotifyEvent notifyEvent = notifyConstants.new NotifyEvent(event, userData);
                    if (!notifyEvent.activeInfo.event.equals("Cancel")) {
                        JRTCLog.info(TAG, "inactive become active");
                        dealActive(true);
                    }
                }
            }

            // Listeners get the possibly rewritten event and data, with the original request id.
            for (OnNotifyListener listener : getInstance().listeners) {
                listener.onNotify(newEvent, requestId, newUserData);
            }
        }
    }
}
