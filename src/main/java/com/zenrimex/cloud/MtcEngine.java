/*
 * Wraps the native MTC client library as one process-wide engine. initialize loads the native
 * libraries, prepares the info and log folders and registers the static notified method as the JNI
 * callback. login writes account, proxy, TLS, statistics and MTU settings to the client database,
 * starts the client and arms a login timeout; logout either arms a logout timeout or forces a
 * stop. Native notifications enter through notified and pass through dealNotify, which cancels
 * timers, may create an account and stops the client before forwarding to every MtcNotifyListener.
 * dealActive combines foreground, network and the call flags to decide whether the client is woken
 * or allowed to sleep.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cyvabex.cloud.avatar.ZpandTimer;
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
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the constant interfaces so codes such as ZOK can be used unqualified throughout the
 * class.
 */
class MtcEngine implements MtcConstants, MtcCliConstants, MtcCallConstants,
        MtcUserConstants, MtcUeConstants {
    static final String TAG = MtcEngine.class.getSimpleName();
    static final String JCSDK = "JCSDK";

    /**
     * Read here only by dealActive: while either flag is true, going to the background or losing
     * the network does not put the client to sleep.
     */
    protected boolean hasCalls = false;
    protected boolean hasMediaChannel = false;
    protected boolean sendAlert = true;

    /**
     * Starts true, so until setForeground is called dealActive treats the app as visible.
     */
    private boolean mForeground = true;
    private Set<MtcNotifyListener> mMtcNotifyListeners;
    private Set<MtcInitNotifyListener> mMtcInitNotifyListeners;

    private boolean mHasInit = false;
    private Context mContext;

    private JCParam.Login mLoginParam;

    /**
     * Static and atomic, so every cookie handed out in the process is distinct even when several
     * threads request one.
     */
    private static AtomicInteger mCookie = new AtomicInteger(0);

    /**
     * Cleared by netChange when the new network type is -2; together with mForeground it gates the
     * wake-up branch of dealActive.
     */
    private boolean mHasNet = true;

    /**
     * A single scheduler thread serves both the login and the logout timers; it only waits, and
     * the actual timeout work is posted to JCClientThreadImpl.
     */
    private ScheduledExecutorService mScheduledExecutor = new ScheduledThreadPoolExecutor(1);

    /**
     * Each future is null whenever no timer of that kind is pending; the stop methods rely on this
     * to know whether to cancel.
     */
    private ScheduledFuture mLoginScheduled;
    private ScheduledFuture mLogoutScheduled;

    private MtcEngine() {
        mMtcNotifyListeners = new HashSet<>();
        mMtcInitNotifyListeners = new HashSet<>();
    }

    static MtcEngine getInstance() {
        return MtcEngineHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen only once.
     */
    private static final class MtcEngineHolder {
        private static final MtcEngine INSTANCE = new MtcEngine();
    }

    /**
     * Must keep this name and static signature because initialize registers it with the native
     * layer by name; it is also called directly by forceLogout and the login timer to fake native
     * notifications. It always returns 0.
     */
    private static int notified(String name, int cookie, String info) {
        //原生层回调入口，cookie是操作的cookie，info是返回的json
        getInstance().dealNotify(name, cookie, info);
        return 0;
    }

    /**
     * The first cookie is 1, because incrementAndGet raises the initial 0 before returning it.
     */
    static int genCookie() {
        return mCookie.incrementAndGet();
    }

    /**
     * Any failure (native link error, a folder that cannot be created, Mtc_CliInit not returning
     * ZOK) returns a false result and leaves mHasInit false. Log level, log folder, app version
     * and context are set before Mtc_CliInit so the native client starts with them.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    JCResult initialize(JCParam.Init param) {
        mContext = param.context;
        //加载
        if (param.needLoadLibrary) {
            try {
                System.loadLibrary("zmf");
                System.loadLibrary("mtc");
            } catch (UnsatisfiedLinkError e) {
                JCLog.error(TAG, "Link error");
                return new JCResult(false);
            }
        }
        //初始化info文件夹
        File file = new File(param.sdkInfoDir);
        // An existing folder is accepted as is; only a missing folder that mkdirs cannot create
        // fails initialization.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return new JCResult(false);
            }
        }
        //初始化log文件夹
        file = new File(param.sdkLogDir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return new JCResult(false);
            }
        }
        //获取包名
        String pkgName = mContext.getPackageName();
        //设置日志级别
        MtcCliCfg.Mtc_CliCfgSetLogLevel(param.sdkLogLevel);
        //设置日志路径
        MtcCliCfg.Mtc_CliCfgSetLogDir(param.sdkLogDir);
        //版本号
        MtcCliCfg.Mtc_CliCfgSetAppVer(JCUtils.getAppVersion(mContext));
        //设置上下文
        MtcCliCfg.Mtc_CliCfgSetContext(mContext);
        //初始化基础数据
        ZpandTimer.init(mContext, pkgName);
        //创建文件夹
        String dir = param.sdkInfoDir + File.separator + "profiles";
        //设置sdk所在文件夹
        file = new File(dir);
        // The mkdirs result is ignored, which is what the SuppressWarnings annotation on this
        // method covers.
        file.mkdirs();
        //初始化
        if (MtcCli.Mtc_CliInit(dir, null) != ZOK) {
            JCLog.error(TAG, "initialized failed");
            return new JCResult(false);
        }

        //设置JNI回调,将原本的包名.类名，还原成包名/类名
        String notifyClassName = MtcEngine.class.getName();
        // JNI expects slash-separated class names, e.g. com.zenrimex.cloud.MtcEngine becomes
        // com/zenrimex/cloud/MtcEngine.
        MtcCli.Mtc_CliSetJavaNotify(notifyClassName.replace('.', '/'), "notified");

        // Set only after every step succeeded; log and uninitialize check it.
        mHasInit = true;
        return new JCResult(true);
    }

    void uninitialize() {
        if (mHasInit) {
            MtcCli.Mtc_CliDestroy();
            // Toggles the flag back to false, so a second uninitialize does not destroy the client
            // again.
            mHasInit = !mHasInit;
        }
    }

    void netChange(JCParam.Net param) {
        if (param.type == 0) {
            MtcCli.Mtc_CliNetworkChanged(param.newNetType);
            // Any type other than -2 counts as having a network.
            mHasNet = param.newNetType != -2;

            if (MtcCli.Mtc_CliGetState() == 2) {
            }
            // Re-evaluated after each type 0 change so the client wakes or sleeps for the new
            // network state; other types are ignored.
            dealActive();
        }
    }

    void setForeground(boolean foreground) {
        mForeground = foreground;
        dealActive();
    }

    /**
     * 返回设备代号
     * @return 返回设备ID
     */
    String getDeviceId() {
        return MtcCli.Mtc_CliGetDevId();
    }

    /**
     * 登录MTC系统
     *
     * @param param 参数
     * @return 结果
     */
    JCResult login(JCParam.Login param) {
        // The cookie is generated first so even an early failure returns it to the caller.
        int cookie = genCookie();
        mLoginParam = param;

        // If the client cannot be opened for this user, no settings are written and no timer is
        // started.
        if (MtcCli.Mtc_CliOpen(param.username) != ZOK) {
            return new JCResult(false, cookie, 0);
        }
        //设置用户名，网络，appkey，密码等，保存至数据库
        MtcUeDb.Mtc_UeDbSetUserName(param.username);
        MtcUeDb.Mtc_UeDbSetNetwork(param.server);
        MtcUeDb.Mtc_UeDbSetAppKey(param.appkey);
        MtcUeDb.Mtc_UeDbSetPassword(param.password);
        // The same value 3 is passed to Mtc_UserFormUri in userIdToUserUri.
        MtcUeDb.Mtc_UeDbSetIdType(3);
        //设置设备识别码
        if (!TextUtils.isEmpty(param.deviceId)) {
            MtcCli.Mtc_CliApplyDevId(param.deviceId);
        }
        // Applies the database values, including any device id just given, before the provision is
        // saved.
        MtcCliDb.Mtc_CliDbApplyAll();

        //保存至设置文件中
        MtcProf.Mtc_ProfSaveProvision();

        //代理
        MtcCliDb.Mtc_CliDbSetHttpProxy(param.proxy);

        //信任的CA证书
        final String crt = "MIID3DCCAsSgAwIBAgIBATANBgkqhkiG9w0BAQsFADBcMSQwIgYDVQQKDBtqdXBo"
                + "b29uLmNvbSBTZWN1cml0eSBEb21haW4xEzARBgNVBAsMCnBraS10b21jYXQxHzAd"
                + "BgNVBAMMFkNBIFNpZ25pbmcgQ2VydGlmaWNhdGUwHhcNMTkxMTIxMTAxMjE0WhcN"
                + "MzkxMTIxMTAxMjE0WjBcMSQwIgYDVQQKDBtqdXBob29uLmNvbSBTZWN1cml0eSBE"
                + "b21haW4xEzARBgNVBAsMCnBraS10b21jYXQxHzAdBgNVBAMMFkNBIFNpZ25pbmcg"
                + "Q2VydGlmaWNhdGUwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQC6KXHc"
                + "4UPKZB7+3d/oViCzixEvCDzNQdK6dmGqjthRE4X+Z1OmAmY1IR6UncCgd9Oh7Z9Q"
                + "S+jRQzWLGrHYmqSZwVfPfpi26b/BkYgFYKjwuOQHQznDL3KwD6Dj0SLkhVGV13T8"
                + "/QpD8ll/b8Ew4+0URFCb9hVryFgV4LB3wiVGwYEbGBRP8/OaKZ4ZTbS8s1azzB7B"
                + "+qRGNeGQt13IcTOdnl25Wpl3JSz7fpdxT9NsZpM2pXidxb/bRrsphIrwxFLMlNi9"
                + "ArgKTpqleQDF/ch12CEFGvzDG03UDUYU64J6uGtLwZiFZrp6x5zpoTnvbe6d6gEX"
                + "G5ajqqMoCDMm5aPRAgMBAAGjgagwgaUwHwYDVR0jBBgwFoAUAiJH4qZ39qrRUOgi"
                + "StoofQwrigMwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAcYwHQYDVR0O"
                + "BBYEFAIiR+Kmd/aq0VDoIkraKH0MK4oDMEIGCCsGAQUFBwEBBDYwNDAyBggrBgEF"
                + "BQcwAYYmaHR0cDovL2RvZ3RhZy5qdXBob29uLmNvbTo4MDgwL2NhL29jc3AwDQYJ"
                + "KoZIhvcNAQELBQADggEBAKIf8C3LkVcADC8sUwwcQa0PhIIiWVFlVfhvB0TQ8YlO"
                + "WGpJ9qd5NA8g7xl5AVYKaOxQlv8xtlo2wzVsB8iez2BDHOJIcSdD5TJzAEPU1T/a"
                + "0Q33pJ0PwHUMZKzglRreXOcdpPM+KBdgMSxmxp5J2euBwMmggqx78r3apcjGMY/q"
                + "KLaL4JOUz1jtRtFZbLtdWNn6dbkgEcnbtCQscms4oPdY0s/3BENr+RBfoWKVW4ps"
                + "477sREfLUx+qMfrZ97lQM9JGzIdcHdpiNxRUxsL6Id9YG+rbVt1NCso0jH2Kihzo"
                + "gLNgkLdLBU6BeTM6i0UpBHWnBqhgawHft6yDIx9+4OQ=";

        //登录、TLS与统计上报配置
        MtcCliDb.Mtc_CliDbSetForceLogin(true);
        MtcCliDb.Mtc_CliDbSetTlsOnly(false);
        // The long string above is handed to the client database under the TLS key.
        MtcCliDb.Mtc_CliDbSetTrustCert("TLS", crt);
        MtcCliDb.Mtc_CliDbSetStsEnable(true);
        MtcCliDb.Mtc_CliDbSetStsUploadType(1);
        MtcCliDb.Mtc_CliDbSetStsLoginEnable(true);
        MtcCallDb.Mtc_CallDbSetStsEnable(true);

        //设置mtu,用于分片
        MtcCliDb.Mtc_CliDbSetCommonMtuSize(1300);
        MtcCallDb.Mtc_CallDbSetVideoMtuSize(1236);

        // Init listeners get a hook on each side of Mtc_CliStart, so they can configure the client
        // before it starts and act right after.
        for (MtcInitNotifyListener listener : getInstance().mMtcInitNotifyListeners) {
            listener.beforeCliStart();
        }

        //启动客户端
        MtcCli.Mtc_CliStart();

        for (MtcInitNotifyListener listener : getInstance().mMtcInitNotifyListeners) {
            listener.afterCliStart();
        }

        //设置设备信息：系统版本，终端型号，厂商，客户端版本和语言
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_SW_VERSION", Build.VERSION.RELEASE);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_MODEL", Build.MODEL);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_VENDOR", Build.MANUFACTURER);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.CLIENT_VERSION", MtcVer.Mtc_GetLemonVersion());
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.LANG", Locale.getDefault().toString());

        MtcCallDb.Mtc_CallDbSetTtoRecv(false);
        MtcCallDb.Mtc_CallDbSetTtoSend(false);

        //设置终端类型
        MtcCli.Mtc_CliApplySessId(param.terminalType);


        //登录
        if (ZOK == MtcCli.Mtc_CliLogin(param.relogin ? 0 : 1, null)) {
            // The timeout is armed only when the login request was accepted; a rejected request
            // returns false with no timer pending.
            startLoginTimer(param.timeout);
            return new JCResult(true, cookie, 0);
        } else {
            return new JCResult(false, cookie, 0);
        }
    }

    JCResult logout(JCParam.Logout param) {
        // Cancelling the login timer first keeps a pending login timeout from firing during
        // logout.
        stopLoginTimer();

        // If the logout request fails, the client is stopped at once through forceLogout instead
        // of waiting for a server reply.
        if (MtcCli.Mtc_CliLogout() != ZOK) {
            forceLogout();
        } else {
            startLogoutTimer(param.timeout);
        }

        // The result is true in every case, since either path ends with a logout notification.
        return new JCResult(true);
    }

    JCResult setName(JCParam.UeProperty param) {
        int cookie = genCookie();
        // The cookie is returned in the result so the caller can match the later property
        // notification to this request.
        int ret = MtcUe.Mtc_UeSetProperty(cookie, "Basic.NickName", param.name);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    void refreshClient() {
        MtcCli.Mtc_CliRefresh();
    }

    JCResult addPushInfo(JCParam.Push param) {
        int ret = MtcCli.Mtc_CliSetPushParm(param.data);
        return new JCResult(ret == ZOK);
    }

    /**
     * Before initialization the native logger is not available, so messages go to the Android log
     * under the same tag. Types other than 0, 1 and 2 are dropped, yet the result is still true.
     */
    JCResult log(JCParam.Log param) {
        if (param.type == 0) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogInfoStr(JCSDK, param.log);
            } else {
                android.util.Log.i(JCSDK, param.log);
            }
        } else if (param.type == 1) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogErrStr(JCSDK, param.log);
            } else {
                android.util.Log.e(JCSDK, param.log);
            }
        } else if (param.type == 2) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogDbgStr(JCSDK, param.log);
            } else {
                android.util.Log.e(JCSDK, param.log);
            }
        }
        return new JCResult(true);
    }

    /**
     * 添加侦听者
     */

    void addMtcNotifyListener(MtcNotifyListener listener) {
        // Sets ignore duplicates, so adding the same listener twice delivers each notification to
        // it once.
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
     * 强制登出
     */

    private void forceLogout() {
        //停止客户端并发送登出通知
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //客户端停止
                MtcCli.Mtc_CliStop();
                // Runs on the client thread, so stop and close happen in order with other posted
                // client work.
                MtcCli.Mtc_CliClose();

                //发送登出通知
                JSONObject info = new JSONObject();
                try {
                    // The fake logout notification carries status code 57600 under
                    // MtcCliStatusCodeKey.
                    info.put("MtcCliStatusCodeKey", 57600);
                    // Going through notified means dealNotify stops the logout timer and the
                    // client and then forwards the notification to listeners.
                    notified("MtcCliServerDidLogoutNotification", 0, info.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void dealActive() {
        // A state of 0 or below is treated as not logged in, so nothing is changed.
        if (MtcCli.Mtc_CliGetState() <= 0) {
            JCLog.info(TAG, "dealActive not logined %d", MtcCli.Mtc_CliGetState());
            return;
        }
        if (mForeground && mHasNet) {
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
     * 登录定时器
     */

    private void startLoginTimer(int timeout) {
        // Cancelling any earlier timer first means each login has at most one pending timeout.
        stopLoginTimer();
        mLoginScheduled = mScheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // The scheduler thread only waits; the stop, close and notification run on the
                // client thread with other client work.
                JCClientThreadImpl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.error(TAG, "Login timeout");
                        MtcCli.Mtc_CliStop();
                        MtcCli.Mtc_CliClose();

                        // Cleared before the failure notification so the stopLoginTimer call it
                        // triggers in dealNotify finds nothing to cancel.
                        mLoginScheduled = null;

                        // The fake failure carries status code 57605, which is not 57604, so
                        // dealNotify does not try to create an account.
                        notified("MtcCliServerLoginDidFailNotification", 0, String
                                .format(Locale.US,
                                        "{\"%s\":%d}", "MtcCliStatusCodeKey",
                                        57605));
                    }
                });
            }
        }, timeout, TimeUnit.SECONDS);
    }

    private void stopLoginTimer() {
        if (mLoginScheduled != null) {
            // cancel(true) also interrupts the scheduler thread if the task is running, but the
            // posted client-thread work may already be queued.
            mLoginScheduled.cancel(true);
            mLoginScheduled = null;
        }
    }

    private void startLogoutTimer(int timeout) {
        stopLogoutTimer();
        mLogoutScheduled = mScheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                JCClientThreadImpl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.error(TAG, "Logout timeout");
                        // forceLogout stops and closes the client and sends the logout
                        // notification, as when the logout request itself fails.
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
     *  处理发送过来的通知
     */
    private void dealNotify(String name, int cookie, String info) {
        // The listener set is created in the constructor and the add methods, so this check passes
        // unless it was cleared elsewhere.
        if (mMtcNotifyListeners != null) {
            if (TextUtils.equals(name, "MtcCliServerLoginOkNotification")) {
                stopLoginTimer();
                MtcUe.Mtc_UeGetProperty(genCookie(), "Basic.NickName");
            } else if (TextUtils.equals(name, "MtcCliServerLoginDidFailNotification")) {
                JCNotify notify = new JCNotify();
                JCNotify.Cli cliNotify = notify.new Cli(name, info);
                // mLoginParam is the parameter saved by the latest login call. When the failure
                // code is 57604 and autoCreate is set, an account is created with the same
                // credentials.
                if (cliNotify.loginFail.statusCode == 57604 &&
                        mLoginParam.autoCreate) {
                    JCLog.info(TAG, "Automatically create an account");
                    if (MtcUe.Mtc_UeCreate(0L, mLoginParam.username, mLoginParam.password) == ZOK) {
                        // Returns without notifying listeners or stopping the login timer, so the
                        // timeout still covers account creation plus the second login.
                        return;
                    }
                }
                // Stops the client whenever the failure is not handled by creating an account.
                stopLoginTimer();
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(name, "MtcCliServerDidLogoutNotification")) {
                stopLogoutTimer();
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(name, "MtcCliServerLogoutedNotification")) {
                JCLog.info(TAG, "Account is forced to log out");
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(name, "MtcUeCreateOkNotification")) {
                JCLog.info(TAG, "Account created successfully");
                // A successful creation leads straight to a second login; its result arrives later
                // as a login notification.
                MtcCli.Mtc_CliLogin(1, "0.0.0.0");  //登陆
            } else if (TextUtils.equals(name, "MtcUeCreateDidFailNotification")) {
                JCLog.info(TAG, "Account creation failed");
                // A failed creation is reported to listeners as a login failure with code 57604,
                // so they see one outcome for the whole login.
                name = "MtcCliServerLoginDidFailNotification";
                info = String
                        .format(Locale.US,
                                "{\"%s\":%d}", "MtcCliStatusCodeKey",
                                57604);
                stopLoginTimer();
            }

            // Notifications other than the deferred auto-create failure are forwarded here,
            // possibly with the rewritten name and info.
            for (MtcNotifyListener listener : getInstance().mMtcNotifyListeners) {
                listener.onNotify(name, cookie, info);
            }
        }
    }

    /**
     * 用户id转uri
     *
     * @param userId 用户名
     * @return uri
     */
    protected static String userIdToUserUri(String userId) {
        // Falls back to the plain userId when the native call gives an empty or null uri.
        String uri = MtcUser.Mtc_UserFormUri(3, userId);
        if (TextUtils.isEmpty(uri)) {
            uri = userId;
        }
        return uri;
    }

    /**
     * uri转用户id
     *
     * @param uri uri id
     * @return id
     */
    protected String userUriToUserId(String uri) {
        // Falls back to the given uri when no id can be extracted.
        String userId = MtcUser.Mtc_UserGetId(uri);
        if (TextUtils.isEmpty(userId)) {
            userId = uri;
        }
        return userId;
    }

    //通知接口
    interface MtcNotifyListener {
        /**
         * The cookie is the one returned with the request that caused the notification, or 0 for
         * notifications raised locally; info is a JSON string.
         */
        void onNotify(String notifyName, int cookie, String info);
    }

    interface MtcInitNotifyListener {
        /**
         * Called on the thread running login, just before and just after Mtc_CliStart.
         */
        void beforeCliStart();

        void afterCliStart();
    }
}
