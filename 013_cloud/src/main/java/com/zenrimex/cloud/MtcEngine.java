/*
 * Wraps the native Mtc client library in a process-wide singleton that loads the native libraries,
 * configures and starts the client, logs in and out, and relays native events to Java listeners.
 * Call initialize first. It registers the static notified method as the native callback. Native
 * events then enter through notified and reach dealNotify, which reacts to login, logout,
 * account-creation and activity events before passing each one to every registered
 * MtcNotifyListener. The foreground, call and media-channel flags together decide in dealActive
 * whether the client is woken or put to sleep. Login and logout timeouts run on a one-thread
 * scheduler, but their effects are posted to JCClientThreadImpl's thread.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyvabex.cloud.avatar.ZpandTimer;
import com.cyvabex.cloud.lemon.MtcAcv;
import com.cyvabex.cloud.lemon.MtcCallConstants;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcCallExt;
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

/**
 * Implementing the constant interfaces lets the code use ZOK and the other result codes without a
 * prefix, as login does when it checks Mtc_CliOpen.
 */
class MtcEngine implements MtcConstants, MtcCliConstants, MtcCallConstants, MtcUserConstants, MtcUeConstants {

    static final String TAG = MtcEngine.class.getSimpleName();

    static final String JCSDK = "JCSDK";

    private Context mContext;

    /**
     * When this or hasMediaChannel is true while the app is in the background, dealActive neither
     * wakes nor sleeps the client.
     */
    private boolean hasCalls = false;

    private boolean hasMediaChannel = false;

    protected boolean sendAlert = true;

    /**
     * Starts true, so the client is treated as active until setForeground(false) is called.
     */
    private boolean mForeground = true;

    private Set<MtcNotifyListener> mMtcNotifyListeners;

    private Set<MtcInitNotifyListener> mMtcInitNotifyListeners;

    /**
     * Set only at the end of a fully successful initialize and cleared by uninitialize. log()
     * reads it to choose native logging over android.util.Log.
     */
    private boolean mHasInit = false;

    /**
     * Holds the last login request so dealNotify can auto-create an account with the same username
     * and password. It is null before the first login, but dealNotify reads autoCreate only after
     * a failure with status 57604.
     */
    private JCParam.Login mLoginParam;

    /**
     * Static and starting at 0, so the first cookie is 1. Each request gets its own number, which
     * later lets listeners match the notification that carries it.
     */
    private static AtomicInteger mCookie = new AtomicInteger(0);

    private boolean mHasNet = true;

    /**
     * One worker thread serves both the login and the logout timeout.
     */
    private ScheduledExecutorService mScheduledExecutor = new ScheduledThreadPoolExecutor(1);

    private ScheduledFuture mLoginScheduled;

    private ScheduledFuture mLogoutScheduled;

    /**
     * Copied from the init parameters and added to uploadLog's request only when it is non-empty.
     */
    private String mAppkey;

    private static String sdk() {
        // The condition compares two equal literals, so this always returns "IOTSDK", the tag that
        // log() writes under.
        return "iot".equals("iot") ? "IOTSDK" : "JCSDK";
    }

    private MtcEngine() {
        mMtcNotifyListeners = new HashSet<>();
        mMtcInitNotifyListeners = new HashSet<>();
    }

    /**
     * The holder class is initialized on first access, so the JVM creates exactly one instance
     * lazily and without explicit locking.
     */
    static MtcEngine getInstance() {
        return MtcEngineHolder.INSTANCE;
    }

    /**
     * The native side calls this by the name registered in initialize, so renaming it breaks event
     * delivery. The timers and forceLogout also call it to inject their own events. It always
     * returns 0.
     */
    private static int notified(String name, int wParam, String lParam) {
        MtcEngine.getInstance().dealNotify(name, wParam, lParam);
        return 0;
    }

    /**
     * The atomic increment gives concurrent callers distinct values.
     */
    static int genCookie() {
        return mCookie.incrementAndGet();
    }

    /**
     * Returns failure on a link error, a directory that cannot be created, or a non-ZOK
     * Mtc_CliInit. Because mHasInit is set only at the end, any early return leaves the engine
     * uninitialized.
     */
    JCResult initialize(final JCParam.Init info) {
        mContext = info.context;
        // Load library
        if (info.needLoadLibrary) {
            try {
                // All three libraries load inside one try, so an UnsatisfiedLinkError from any of
                // them aborts initialization.
                System.loadLibrary("zmf");
                System.loadLibrary("mtc");
                System.loadLibrary("uvccam");
            } catch (UnsatisfiedLinkError e) {
                JCLog.error(TAG, "Link error");
                return new JCResult(false);
            }
        }
        // Create the info and log directories
        File dir = new File(info.sdkInfoDir);
        // An existing directory passes. A missing one must be created, or initialization fails.
        if (!dir.exists() && !dir.mkdirs()) {
            return new JCResult(false);
        }
        dir = new File(info.sdkLogDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return new JCResult(false);
        }
        // Set values
        String packgeName = mContext.getPackageName();
        MtcCliCfg.Mtc_CliCfgSetLogLevel(info.sdkLogLevel);
        MtcCliCfg.Mtc_CliCfgSetLogDir(info.sdkLogDir);
        // The first argument is one less than the configured count. For example, mmeLogCount 5
        // passes 4.
        MtcCliCfg.Mtc_CliCfgSetMmeLogSize(info.mmeLogCount - 1, info.mmeLogSize);
        MtcCliCfg.Mtc_CliCfgSetAppVer(JCUtils.getAppVersion(mContext));
        MtcCliCfg.Mtc_CliCfgSetContext(mContext);
        ZpandTimer.init(mContext, packgeName);
        String profilesDir = info.sdkInfoDir + "/profiles";
        // The result of mkdirs is ignored here. A failure would surface as a non-ZOK Mtc_CliInit
        // on the next line.
        new File(profilesDir).mkdirs();
        if (MtcCli.Mtc_CliInit(profilesDir, null) != MtcConstants.ZOK) {
            JCLog.error(TAG, "initialized failed");
            return new JCResult(false);
        }
        String mtcEngineClassName = MtcEngine.class.getName();
        // Converts the class name to slash-separated form, so com.zenrimex.cloud.MtcEngine becomes
        // com/zenrimex/cloud/MtcEngine for the native lookup of notified.
        mtcEngineClassName = mtcEngineClassName.replace('.', '/');
        MtcCli.Mtc_CliSetJavaNotify(mtcEngineClassName, "notified");
        mHasInit = true;
        mAppkey = info.appKey;
        return new JCResult(true);
    }

    void uninitialize() {
        if (mHasInit) {
            MtcCli.Mtc_CliDestroy();
            // This runs only inside the mHasInit branch, so it always sets the flag to false.
            mHasInit = !mHasInit;
            mAppkey = null;
        }
    }

    /**
     * Only type 0 is handled. A newNetType of -2 marks the network as absent; every other value
     * marks it present.
     */
    void netChange(JCParam.Net info) {
        if (info.type == 0) {
            MtcCli.Mtc_CliNetworkChanged(info.newNetType);
            mHasNet = info.newNetType != -2;
        }
    }

    /**
     * Always re-evaluates the activity state. In the foreground dealActive wakes the client; in
     * the background it sleeps the client unless a call or media channel is open.
     */
    void setForeground(boolean foreground) {
        mForeground = foreground;
        dealActive(false);
    }

    /**
     * Acts only on a real change. Dropping to false while in the background lets dealActive put
     * the client to sleep; becoming true does not wake it.
     */
    void setHasCalls(boolean hasCalls) {
        if (this.hasCalls != hasCalls) {
            this.hasCalls = hasCalls;
            if (!this.hasCalls && !mForeground) {
                dealActive(false);
            }
        }
    }

    boolean getHasCalls() {
        return hasCalls;
    }

    void setHasMediaChannel(boolean hasMediaChannel) {
        if (this.hasMediaChannel != hasMediaChannel) {
            this.hasMediaChannel = hasMediaChannel;
            if (!this.hasMediaChannel && !mForeground) {
                dealActive(false);
            }
        }
    }

    boolean getHasMediaChannel() {
        return hasMediaChannel;
    }

    String getDeviceId() {
        return MtcCli.Mtc_CliGetDevId();
    }

    /**
     * Every result carries the cookie made here. A non-ZOK Mtc_CliOpen or Mtc_CliLogin returns
     * failure, and in both cases no timeout is armed.
     */
    JCResult login(JCParam.Login info) {
        int cookie = genCookie();
        mLoginParam = info;
        if (MtcCli.Mtc_CliOpen(info.username) != ZOK) {
            return new JCResult(false, cookie, 0);
        }
        MtcUeDb.Mtc_UeDbSetUserName(info.username);
        MtcUeDb.Mtc_UeDbSetNetwork(info.server);
        MtcUeDb.Mtc_UeDbSetAppKey(info.appkey);
        MtcUeDb.Mtc_UeDbSetPassword(info.password);
        // Id type 3 is the same value userIdToUserUri passes to Mtc_UserFormUri.
        MtcUeDb.Mtc_UeDbSetIdType(3);
        // The device id is applied only when non-empty. Otherwise the client keeps the id it
        // already has.
        if (!TextUtils.isEmpty(info.deviceId)) {
            MtcCli.Mtc_CliApplyDevId(info.deviceId);
        }
        MtcUeDb.Mtc_UeDbSetChannelEnable(false);
        MtcCliDb.Mtc_CliDbApplyAll();
        MtcProf.Mtc_ProfSaveProvision();
        MtcCliDb.Mtc_CliDbSetHttpProxy(info.proxy);
        MtcCliDb.Mtc_CliDbSetAsyncDns(true);
        // The embedded base64 certificate is registered below as the trusted certificate for
        // "TLS". Because TLS-only is turned off, other transports are not forced to use it.
        String cer = "MIID3DCCAsSgAwIBAgIBATANBgkqhkiG9w0BAQsFADBcMSQwIgYDVQQKDBtqdXBob29uLmNvbSBTZWN1cml0eSBEb21haW4xEzARBgNVBAsMCnBraS10b21jYXQxHzAdBgNVBAMMFkNBIFNpZ25pbmcgQ2VydGlmaWNhdGUwHhcNMTkxMTIxMTAxMjE0WhcNMzkxMTIxMTAxMjE0WjBcMSQwIgYDVQQKDBtqdXBob29uLmNvbSBTZWN1cml0eSBEb21haW4xEzARBgNVBAsMCnBraS10b21jYXQxHzAdBgNVBAMMFkNBIFNpZ25pbmcgQ2VydGlmaWNhdGUwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQC6KXHc4UPKZB7+3d/oViCzixEvCDzNQdK6dmGqjthRE4X+Z1OmAmY1IR6UncCgd9Oh7Z9QS+jRQzWLGrHYmqSZwVfPfpi26b/BkYgFYKjwuOQHQznDL3KwD6Dj0SLkhVGV13T8/QpD8ll/b8Ew4+0URFCb9hVryFgV4LB3wiVGwYEbGBRP8/OaKZ4ZTbS8s1azzB7B+qRGNeGQt13IcTOdnl25Wpl3JSz7fpdxT9NsZpM2pXidxb/bRrsphIrwxFLMlNi9ArgKTpqleQDF/ch12CEFGvzDG03UDUYU64J6uGtLwZiFZrp6x5zpoTnvbe6d6gEXG5ajqqMoCDMm5aPRAgMBAAGjgagwgaUwHwYDVR0jBBgwFoAUAiJH4qZ39qrRUOgiStoofQwrigMwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAcYwHQYDVR0OBBYEFAIiR+Kmd/aq0VDoIkraKH0MK4oDMEIGCCsGAQUFBwEBBDYwNDAyBggrBgEFBQcwAYYmaHR0cDovL2RvZ3RhZy5qdXBob29uLmNvbTo4MDgwL2NhL29jc3AwDQYJKoZIhvcNAQELBQADggEBAKIf8C3LkVcADC8sUwwcQa0PhIIiWVFlVfhvB0TQ8YlOWGpJ9qd5NA8g7xl5AVYKaOxQlv8xtlo2wzVsB8iez2BDHOJIcSdD5TJzAEPU1T/a0Q33pJ0PwHUMZKzglRreXOcdpPM+KBdgMSxmxp5J2euBwMmggqx78r3apcjGMY/qKLaL4JOUz1jtRtFZbLtdWNn6dbkgEcnbtCQscms4oPdY0s/3BENr+RBfoWKVW4ps477sREfLUx+qMfrZ97lQM9JGzIdcHdpiNxRUxsL6Id9YG+rbVt1NCso0jH2KihzogLNgkLdLBU6BeTM6i0UpBHWnBqhgawHft6yDIx9+4OQ=";
        MtcCliDb.Mtc_CliDbSetForceLogin(true);
        MtcCliDb.Mtc_CliDbSetTlsOnly(false);
        MtcCliDb.Mtc_CliDbSetTrustCert("TLS", cer);
        MtcCallDb.Mtc_CallDbSetDirectConnectEnable(info.directConnectEnable);
        MtcCliDb.Mtc_CliDbSetStsEnable(info.stsEnable);
        MtcCallDb.Mtc_CallDbSetStsEnable(info.stsEnable);

        // Common packets use an MTU of 1300; video uses 1236.
        MtcCliDb.Mtc_CliDbSetCommonMtuSize(1300);
        MtcCallDb.Mtc_CallDbSetVideoMtuSize(1236);
        MtcCallDb.Mtc_CallDbSetAutoNotifyEnable(true);

        // Listeners get the STS flag just before Mtc_CliStart and a second callback right after
        // it, so they can change settings on either side of the start.
        for (MtcInitNotifyListener listener : MtcEngine.getInstance().mMtcInitNotifyListeners) {
            listener.beforeCliStart(info.stsEnable);
        }
        MtcCli.Mtc_CliStart();
        for (MtcInitNotifyListener listener : MtcEngine.getInstance().mMtcInitNotifyListeners) {
            listener.afterCliStart();
        }
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_SW_VERSION", Build.VERSION.RELEASE);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_MODEL", Build.MODEL);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_VENDOR", Build.MANUFACTURER);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.CLIENT_VERSION", MtcVer.Mtc_GetLemonVersion());
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.LANG", Locale.getDefault().toString());

        MtcCallDb.Mtc_CallDbSetExtApmEnable(true);
        MtcCallDb.Mtc_CallDbSetTtoRecv(false);
        MtcCallDb.Mtc_CallDbSetTtoSend(false);

        MtcCli.Mtc_CliApplySessId(info.terminalType);
        MtcCallDb.Mtc_CallDbSetVideoFallbackType(1);
        // A relogin passes 0 and a fresh login passes 1. The timeout is armed only when this call
        // returns ZOK, and it is measured in seconds.
        int ret = MtcCli.Mtc_CliLogin(info.relogin ? 0 : 1, null);
        if (MtcConstants.ZOK != ret) {
            return new JCResult(false, cookie, 0);
        }
        startLoginTimer(info.timeout);
        return new JCResult(true, cookie, 0);
    }

    /**
     * The login timer stops first so a pending login timeout cannot fire after logout. If
     * Mtc_CliLogout fails, forceLogout produces the logout event itself. The result is always
     * success.
     */
    JCResult logout(JCParam.Logout info) {
        stopLoginTimer();
        if (MtcCli.Mtc_CliLogout() != ZOK) {
            forceLogout();
        } else {
            startLogoutTimer(info.timeout);
        }
        return new JCResult(true);
    }

    JCResult setName(JCParam.UeProperty info) {
        int cookie = genCookie();
        // The outcome arrives later as a notification tagged with this cookie. The result here
        // only says whether the request was accepted.
        int ret = MtcUe.Mtc_UeSetProperty(cookie, "Basic.NickName", info.name);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    void refreshClient() {
        MtcCli.Mtc_CliRefresh();
    }

    JCResult sendOnlineMessage(JCParam.OnlineMessage info) {
        int cookie = genCookie();
        // The user id is turned into a user URI before sending, falling back to the raw id when no
        // URI can be formed.
        int ret = MtcUe.Mtc_UeSendOnlineMessage(cookie, userIdToUserUri(info.userId), info.content, 5);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    JCResult addPushInfo(JCParam.Push push) {
        int ret = MtcCli.Mtc_CliSetPushParm(push.data);
        return new JCResult(ret == ZOK);
    }

    /**
     * Type 0 logs info, 1 logs errors and 2 logs debug. Any other type writes nothing but still
     * returns success.
     */
    JCResult log(JCParam.Log info) {
        if (info.type == 0) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogInfoStr(sdk(), info.log);
            } else {
                Log.i(sdk(), info.log);
            }
        } else if (info.type == 1) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogErrStr(sdk(), info.log);
            } else {
                Log.e(sdk(), info.log);
            }
        } else if (info.type == 2) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogDbgStr(sdk(), info.log);
            } else {
                Log.d(sdk(), info.log);
            }
        }
        return new JCResult(true);
    }

    /**
     * Builds a JSON archive request and commits it. The archive name joins "JCLog", the username
     * or "anonymous", and a timestamp, for example JCLog-u1-20240101093000.tgz. Returns true only
     * when the commit returns ZOK; a JSONException returns false.
     */
    public boolean uploadLog(String memo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Memo", memo);
            jsonObject.put("DeviceId", MtcCli.Mtc_CliGetDevId());
            if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName())) {
                jsonObject.put("ArchiveName", "JCLog" + "-anonymous-" + JCUtils.formatDate(new Date(System.currentTimeMillis()), "yyyyMMddhhmmss", null) + ".tgz");
            } else {
                jsonObject.put("ArchiveName", "JCLog" + "-" + MtcUeDb.Mtc_UeDbGetUserName() + "-" + JCUtils.formatDate(new Date(System.currentTimeMillis()), "yyyyMMddhhmmss", null) + ".tgz");
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(MtcCliCfg.Mtc_CliCfgGetLogDir());
            jsonObject.put("Paths", jsonArray);
            jsonObject.put("AppInfo", MtcCliCfg.Mtc_CliCfgGetAppVer());
            if (!TextUtils.isEmpty(mAppkey)) {
                jsonObject.put("AppKey", mAppkey);
            }
            int ret = MtcAcv.Mtc_AcvCommitJ(0, jsonObject.toString(), false);
            return ret == MtcConstants.ZOK;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    void addMtcNotifyListener(MtcNotifyListener listener) {
        // The constructor already creates both sets, so this null check matters only if a set is
        // later cleared to null.
        if (mMtcNotifyListeners == null) {
            mMtcNotifyListeners = new HashSet<>();
        }
        mMtcNotifyListeners.add(listener);
    }

    void removeMtcNotifyListener(MtcNotifyListener listener) {
        if (mMtcNotifyListeners != null) {
            mMtcNotifyListeners.remove(listener);
        }
    }

    void addMtcInitNotifyListener(MtcInitNotifyListener listener) {
        if (mMtcInitNotifyListeners == null) {
            mMtcInitNotifyListeners = new HashSet<>();
        }
        mMtcInitNotifyListeners.add(listener);
    }

    void removeMtcInitNotifyListener(MtcInitNotifyListener listener) {
        if (mMtcInitNotifyListeners != null) {
            mMtcInitNotifyListeners.remove(listener);
        }
    }

    /**
     * Runs on the client thread: it stops and closes the client, then sends a logout event with
     * status 57600 through notified. dealNotify then stops the logout timer and listeners see an
     * ordinary logout.
     */
    private void forceLogout() {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MtcCli.Mtc_CliStop();
                MtcCli.Mtc_CliClose();
                JSONObject json = new JSONObject();
                try {
                    json.put("MtcCliStatusCodeKey", 57600);
                    MtcEngine.notified("MtcCliServerDidLogoutNotification", 0, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void dealActive(boolean change) {
        // If the client state is below -2, nothing is done and the state is logged.
        if (MtcCli.Mtc_CliGetState() < -2) {
            JCLog.info(TAG, "dealActive not init %d", MtcCli.Mtc_CliGetState());
            return;
        }
        // Passing true forces the active path even in the background. dealNotify does this when an
        // active notification arrives while the app is not in the foreground. Waking also
        // refreshes the client and queries missed calls.
        if (mForeground || change) {
            JCLog.info(TAG, "Active");
            MtcCli.Mtc_CliWakeup(true);
            MtcCli.Mtc_CliRefresh();
            MtcCallExt.Mtc_CallQueryMissed();
        } else if (hasCalls || hasMediaChannel) {
            JCLog.info(TAG, "Do not handle active");
        } else {
            JCLog.info(TAG, "Inactive");
            MtcCli.Mtc_CliWakeup(false);
        }
    }

    private void startLoginTimer(int timeout) {
        // Cancelling any previous timer first keeps at most one login timeout pending.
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
                        mLoginScheduled = null;
                        // Sends a login failure with status 57605 through notified. dealNotify
                        // takes its login-fail branch: 57605 is not 57604, so no account is
                        // created, and the timer stop does nothing because the field is already
                        // null.
                        MtcEngine.notified("MtcCliServerLoginDidFailNotification", 0, String.format(Locale.US, "{\"%s\":%d}", "MtcCliStatusCodeKey", 57605));
                    }
                });
            }
        }, timeout, TimeUnit.SECONDS);
    }

    private void stopLoginTimer() {
        if (mLoginScheduled != null) {
            mLoginScheduled.cancel(true);
            mLoginScheduled = null;
        }
    }

    private void startLogoutTimer(int timeout) {
        // Cancelling any previous timer first keeps at most one logout timeout pending.
        stopLogoutTimer();
        mLogoutScheduled = mScheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                JCClientThreadImpl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.error(TAG, "Logout timeout");
                        // forceLogout posts its own work, so the stop, close and logout event run
                        // in a later client-thread task.
                        forceLogout();
                        mLogoutScheduled = null;
                    }
                });
            }
        }, timeout, TimeUnit.SECONDS);
    }

    private void stopLogoutTimer() {
        if (mLogoutScheduled != null) {
            mLogoutScheduled.cancel(true);
            mLogoutScheduled = null;
        }
    }

    /**
     * Nothing happens, not even the fan-out, if the listener set is null. Some branches change
     * event and param before listeners see them, and the auto-create branch returns early so
     * listeners never see that first failure.
     */
    private void dealNotify(String event, int cookie, String param) {
        if (mMtcNotifyListeners != null) {
            if (TextUtils.equals(event, "MtcCliServerLoginOkNotification")) {
                stopLoginTimer();
                // After a successful login, asks for the nickname. The reply comes back as a later
                // notification with this new cookie.
                MtcUe.Mtc_UeGetProperty(genCookie(), "Basic.NickName");
            } else if (TextUtils.equals(event, "MtcCliServerLoginDidFailNotification")) {
                JCNotify mJCNotify = new JCNotify();
                JCNotify.Cli cli = mJCNotify.new Cli(event, param);
                // Auto-create runs only for status 57604 when the login asked for it. If
                // Mtc_UeCreate is accepted, the outcome arrives as a create-OK or create-fail
                // event handled below.
                if (cli.loginFail.statusCode == 57604 && mLoginParam.autoCreate) {
                    JCLog.info(TAG, "Automatically create an account");
                    if (MtcUe.Mtc_UeCreate(0, mLoginParam.username, mLoginParam.password) == ZOK) {
                        return;
                    }
                }
                stopLoginTimer();
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(event, "MtcCliServerDidLogoutNotification")) {
                stopLogoutTimer();
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(event, "MtcCliServerLogoutedNotification")) {
                JCLog.info(TAG, "Account is forced to log out");
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(event, "MtcUeCreateOkNotification")) {
                JCLog.info(TAG, "Account created successfully");
                MtcCli.Mtc_CliLogin(1, "0.0.0.0");
            } else if (TextUtils.equals(event, "MtcUeCreateDidFailNotification")) {
                JCLog.info(TAG, "Account creation failed");
                // A failed creation is rewritten as a login failure with status 57604, so
                // listeners see one failed login rather than a creation event.
                event = "MtcCliServerLoginDidFailNotification";
                param = String.format(Locale.US, "{\"%s\":%d}", "MtcCliStatusCodeKey", 57604);
                stopLoginTimer();
            } else if (TextUtils.equals(event, "MtcCliActiveNotification") && !mForeground) {
                JCNotify mJCNotify = new JCNotify();
                JCNotify.Cli cli = mJCNotify.new Cli(event, param);
                if (!cli.active.event.equals("Cancel")) {
                    JCLog.info(TAG, "inactive become active");
                    dealActive(true);
                }
            }
            // Every listener receives every event, including those handled above, with any
            // rewritten event and param.
            for (MtcNotifyListener listener : MtcEngine.getInstance().mMtcNotifyListeners) {
                listener.onNotify(event, cookie, param);
            }
        }
    }

    protected static String userIdToUserUri(String userId) {
        // Id type 3 matches the one set at login. An empty result falls back to the given id.
        String uid = MtcUser.Mtc_UserFormUri(3, userId);
        return TextUtils.isEmpty(uid) ? userId : uid;
    }

    protected String userUriToUserId(String userUri) {
        // If no id can be taken from the URI, the URI itself is returned.
        String mtcId = MtcUser.Mtc_UserGetId(userUri);
        return TextUtils.isEmpty(mtcId) ? userUri : mtcId;
    }

    interface MtcNotifyListener {
        /**
         * The cookie is the value native code passed with the event, which matches the cookie a
         * request returned. Events made by the timers and forceLogout carry 0.
         */
        void onNotify(String event, int cookie, String param);
    }

    interface MtcInitNotifyListener {
        /**
         * Receives the STS flag given to login. It runs while the client is configured but not yet
         * started.
         */
        void beforeCliStart(boolean sts);
        void afterCliStart();
    }

    private static final class MtcEngineHolder {
        private static final MtcEngine INSTANCE = new MtcEngine();
    }
}
