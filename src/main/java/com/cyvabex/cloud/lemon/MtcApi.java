/*
 * Wraps the native "mtc" client library in a static login and logout state machine for an Android
 * app. init loads the library, picks log and profile directories, initialises the native client,
 * registers `notified` as its Java callback and listens for connectivity changes. login writes the
 * account settings into the native databases and starts a login. After that, native notifications
 * drive the account query, account creation, auth-code and retry steps, and the outcomes go out as
 * local broadcasts. All state is static and shared, so init must come before login, and destroy
 * resets it.
 */
package com.cyvabex.cloud.lemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyvabex.cloud.avatar.ZpandTimer;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MtcApi
{
    /**
     * Action strings for broadcasts sent through the LocalBroadcastManager obtained in init;
     * receivers must register with that same manager to see them.
     */
    public static final String MtcLoginOkNotification				= "MtcLoginOkNotification";
    public static final String MtcLoginDidFailNotification		    = "MtcLoginDidFailNotification";
    public static final String MtcLoginPasswordNotification		    = "MtcLoginPasswordNotification";
    public static final String MtcDidLogoutNotification			    = "MtcDidLogoutNotification";
    public static final String MtcLogoutedNotification			    = "MtcLogoutedNotification";

    /**
     * Extras put on login-failure, logout and forwarded native broadcasts: the cookie carries the
     * native int `param`, and the info carries the native string (JSON for the failure cases
     * parsed in notified).
     */
    public static final String EXTRA_COOKIE = "extra_cookie"; //int
    public static final String EXTRA_INFO = "extra_info"; //string

    /**
     * Keys read from the params JSONObject given to login; optString returns an empty string for
     * an absent key, and login treats that as not set.
     */
    public final static String KEY_ID_TYPE = "key_id_type"; //int
    public final static String KEY_PASSWORD = "key_password"; //String

    public final static String KEY_ENTRY_ADDRESS = "key_entry_address"; //String
    public final static String KEY_NETWORK_ADDRESS = "key_network_address"; //String
    public final static String KEY_APP_KEY = "key_app_key"; //String
    public final static String KEY_DEVICE_ID = "key_device_id"; //String

    /**
     * Log dir, profiles dir and log level are read by init; the remaining keys are read by login.
     */
    public final static String KEY_LOG_DIR = "key_log_dir"; //String
    public final static String KEY_PROFILES_DIR = "key_profiles_dir"; //String
    public final static String KEY_ASYNC_DNS = "key_async_dns";// boolean
    public final static String KEY_PATHALGO = "key_pathalgo";// int
    public final static String KEY_FIRST_CONN = "key_first_conn";// int
    public final static String KEY_FORCE_LOGIN = "key_force_login";// boolean
    public final static String KEY_LOG_LEVEL = "key_log_level"; //int, ref MtcCliCfg

    private static final String TAG = MtcApi.class.getName();

    /**
     * Transitions: NONE to LOGIN_ING in doLogin, then LOGIN_OK in loginOk or RETRY_WAITING in
     * loginWillFail, then NONE in loginDidFail once the 5 s timer fires; logout moves to
     * LOGOUT_ING and logouted back to NONE.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_LOGIN_ING = 1; // Mtc_CliLogin called
    private static final int STATE_LOGIN_OK = 2; // login ok notification received
    private static final int STATE_RETRY_WAITING = 3; // login failed, failure reported after 5s unless relogin starts
    private static final int STATE_LOGOUT_ING = 4; // Mtc_CliLogout called

    // Handler type
    private static final int MSG_LOGIN_FAILED	= 100;

    private static final String MDM_LAST_DOWNLOAD = "mdm_last_download";
    private static final int MDM_CHECK_TIME_INTERVAL = (1000 * 60 * 60 * 24);

    /**
     * Set by init and cleared by destroy; every broadcast goes through sBroadcastManager and
     * hasNet reads sContext.
     */
    private static Context sContext = null;
    private static String sApplicationName = null;
    private static LocalBroadcastManager sBroadcastManager = null;

    private static int sState = STATE_NONE;
    /**
     * Set when connectivity returns while a login is in flight, so the next failure retries at
     * once instead of starting the 5 s failure timer.
     */
    private static boolean sReloginWhenFailed = false;
    /**
     * A value of 0 in params, or no params at all, becomes 3; queryOk uses this value to choose
     * which UeDb field receives the user name.
     */
    private static int idType = 0;      //根据application配置确定

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class;
     * MSG_LOGIN_FAILED carries the native param in arg1 and the info string in obj.
     */
    private static Handler sHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_FAILED:
                    loginDidFail(msg.arg1, (String)msg.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Registered in init for CONNECTIVITY_ACTION and unregistered in destroy.
     */
    private static BroadcastReceiver sNetworkChangedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            networkChanged();
        }
    };


    /**
     * Tells the native client whether the network is up (-1) or down (-2), but only while its
     * state is 2. When the network is up, an in-flight login is flagged for retry, and a login
     * waiting out its 5 s failure delay restarts now; doLogin cancels the pending failure message.
     */
    private static void networkChanged() {
        Log.d(TAG, "networkChanged login state:" + sState);
        boolean available = hasNet();
        if (MtcCli.Mtc_CliGetState() == 2) {
            MtcCli.Mtc_CliNetworkChanged(available ? -1 : -2);
        }
        if (!available)
            return;

        if (sState == STATE_LOGIN_ING) {
            sReloginWhenFailed = true;
        }
        else if (sState == STATE_RETRY_WAITING)
            doLogin();
    }

    /**
     * Returns false if the library cannot load, if no log or profile directory can be created, or
     * if Mtc_CliInit returns nonzero. On a false return after the library loaded, sContext and
     * sBroadcastManager are already set.
     */
    public static boolean init(final Context context, final JSONObject params) {
        try {
            System.loadLibrary("mtc");
        } catch (UnsatisfiedLinkError e) {
            return false;
        }

        // Init with sContext
        sContext = context;
        sApplicationName = sContext.getPackageName();
        sBroadcastManager = LocalBroadcastManager.getInstance(context);

        //Cli log
        String logDir = getLogDir(context);
        // The default log level of 3 is used when params is null or lacks the key.
        int logLevel = 3;
        if (params != null) {
            // A non-empty value from params wins; otherwise the method falls back to the same
            // computed default.
            logDir = params.optString(KEY_LOG_DIR);

            if (TextUtils.isEmpty(logDir)) {
                logDir = getLogDir(context);
            }

            logLevel = params.optInt(KEY_LOG_LEVEL, 3);
        }
        if (logDir == null)
            return false;
        MtcCliCfg.Mtc_CliCfgSetLogDir(logDir);
        MtcCliCfg.Mtc_CliCfgSetLogLevel(logLevel);
        MtcCliCfg.Mtc_CliCfgSetDiagEnable(false);
        MtcCliCfg.Mtc_CliCfgSetAppVer(getAppVersion(context));
        MtcCliCfg.Mtc_CliCfgSetContext(context);


        ZpandTimer.init(context, sApplicationName);

        //Provision dir
        String profileDir = getProfileDir(context);
        if (params != null) {
            profileDir = params.optString(KEY_PROFILES_DIR);
            if (TextUtils.isEmpty(profileDir)) {
                profileDir = getProfileDir(context);
            }
        }
        if (profileDir == null) {
            return false;
        }
        // The native client must initialise successfully before the callback is registered and
        // before login can call Mtc_CliOpen.
        int r = MtcCli.Mtc_CliInit(profileDir, null);
        if (r != 0) {
            return false;
        }

        // Registers the callback by JNI class path, e.g. "com/cyvabex/cloud/lemon/MtcApi", and by
        // the static method name "notified".
        MtcCli.Mtc_CliSetJavaNotify(MtcApi.class.getName().replace('.', '/'), "notified");

        MtcApi.sContext.registerReceiver(sNetworkChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        MtcUtil.Mtc_AnyLogInfoStr("MTCAPI","Inited.");
        return true;
    }

    /**
     * Sends the OS release, model, manufacturer, library version and default locale (e.g. "en_US")
     * to the native client; login calls it after Mtc_CliStart.
     */
    public static void setDevInfo() {
        MtcUtil.Mtc_AnyLogInfoStr("MTCAPI","setDevInfo.");
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_SW_VERSION", Build.VERSION.RELEASE);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_MODEL", Build.MODEL);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_VENDOR", Build.MANUFACTURER);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.CLIENT_VERSION", MtcVer.Mtc_GetLemonVersion());
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.LANG", Locale.getDefault().toString());
    }

    /**
     * Pending failure messages are dropped and the callback is detached before Mtc_CliDestroy, so
     * no notification reaches this class during or after teardown.
     */
    public static void destroy() {
        MtcUtil.Mtc_AnyLogInfoStr("MTCAPI","destroy.");
        sHandler.removeCallbacksAndMessages(null);
        MtcCli.Mtc_CliSetJavaNotify(null, null);
        MtcCli.Mtc_CliDestroy();
        ZpandTimer.destroy();
        MtcCliCfg.Mtc_CliCfgSetContext(null);
        sBroadcastManager = null;
        sApplicationName = null;
        sState = STATE_NONE;
        if (null != sContext) {
            try {
                sContext.unregisterReceiver(sNetworkChangedReceiver);
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            }
            sContext = null;
        }

    }

    /**
     * Accepted only from STATE_NONE. The steps run in order: open the user, fill the databases,
     * apply and save the provision, start, send device info, then log in. Returning true means
     * only that the attempt started; the result arrives as a broadcast.
     */
    public static boolean login(String userName, final JSONObject params) {
        MtcUtil.Mtc_AnyLogInfoStr("MTCAPI","login.");
        if (sState != STATE_NONE) {
            MtcUtil.Mtc_AnyLogErrStr("MTCAPI","login invalid state.");
            return false;
        }

        MtcCli.Mtc_CliOpen(userName);

        MtcUeDb.Mtc_UeDbSetUserName(userName);
        MtcVer.Mtc_GetLemonVersion();

        if (params != null) {
            // An empty network address is cleared explicitly with null, while an empty entry or
            // password leaves the stored value unchanged.
            String v = params.optString(KEY_NETWORK_ADDRESS);
            if (!TextUtils.isEmpty(v)) {
                MtcUeDb.Mtc_UeDbSetNetwork(v);
            }
            else
                MtcUeDb.Mtc_UeDbSetNetwork(null);


            v = params.optString(KEY_ENTRY_ADDRESS);
            if (!TextUtils.isEmpty(v)) {
                MtcUeDb.Mtc_UeDbSetEntry(v);
            }

            v = params.optString(KEY_PASSWORD);
            if (!TextUtils.isEmpty(v)) {
                MtcUeDb.Mtc_UeDbSetPassword(v);
            }

            // The device id is applied whenever the key is present, even if its value is empty.
            if (params.has(KEY_DEVICE_ID)) {
                MtcCli.Mtc_CliApplyDevId(params.optString(KEY_DEVICE_ID));
            }

            // Defaults when keys are absent: async DNS true, path algo 1, first conn 2, force
            // login true.
            boolean asyncDns = params.optBoolean(KEY_ASYNC_DNS, true);
            MtcCliDb.Mtc_CliDbSetAsyncDns(asyncDns);
            int pathalgo = params.optInt(KEY_PATHALGO, 1);
            MtcCliDb.Mtc_CliDbSetPathAlgoType(pathalgo);
            int first_conn = params.optInt(KEY_FIRST_CONN, 2);
            MtcCliDb.Mtc_CliDbSetFirstConnType(first_conn);
            boolean bforce = params.optBoolean(KEY_FORCE_LOGIN, true);
            MtcCliDb.Mtc_CliDbSetForceLogin(bforce);
            MtcUtil.Mtc_AnyLogInfoStr("MTCAPI", String.format("AsyncDns: %b PathAlgo:%d FistConn: %d ForceLogin: %b.", asyncDns, pathalgo, first_conn, bforce));

            // The app key is always written, so an absent key stores an empty string.
            v = params.optString(KEY_APP_KEY);
            MtcUeDb.Mtc_UeDbSetAppKey(v);

            idType = params.optInt(KEY_ID_TYPE, 0);
            if (idType == 0) {
                idType = 3;
            }
            Log.d(TAG, "idType: " + idType);
        }

        // 其他默认项
        if (null == params) {
            idType = 3;
        }
        MtcCliDb.Mtc_CliDbSetCommonMtuSize(1300);
        MtcUeDb.Mtc_UeDbSetIdType(idType);

        // The database settings are applied and the provision saved before Mtc_CliStart, so the
        // started client uses them.
        MtcCliDb.Mtc_CliDbApplyAll();
        MtcProf.Mtc_ProfSaveProvision();

        MtcCli.Mtc_CliStart();

        setDevInfo();
        doLogin();

        return true;
    }

    public static int loginPassword(String password) {
        return 0;
    }

    /**
     * A result of 0 means logout has started and completes through logouted; any other result
     * drops straight back to STATE_NONE.
     */
    public static int logout() {
        MtcUtil.Mtc_AnyLogInfoStr("MTCAPI","logout.");
        int r = MtcCli.Mtc_CliLogout();
        if (0 == r)
            sState = STATE_LOGOUT_ING;
        else
            sState = STATE_NONE;
        return r;
    }



    ////////////////////     private functions      ////////////////////

    private static boolean hasNet()
    {
        // Requires init, because it reads sContext; it reports true only for an active network
        // that is connected.
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = manager.getActiveNetworkInfo();
        return (netinfo != null && netinfo.isConnected());
    }

    /**
     * Called by native code for every notification and always returns 0. Login, logout and
     * account-flow actions are handled here; any other action is rebroadcast synchronously under
     * its own name, with info and param as extras.
     */
    private static int notified(String action, int param, String info) {
        if ("MtcCliLocalLoginOkNotification".equals(action)
            || "MtcCliServerLoginOkNotification".equals(action))
            loginOk();
        else if ("MtcCliServerDidLogoutNotification".equals(action))
            logouted(MtcDidLogoutNotification, param, info);
        else if ("MtcCliServerLogoutedNotification".equals(action))
            logouted(MtcLogoutedNotification, param, info);
        else if ("MtcCliServerLoginDidFailNotification".equals(action)) {
            // If the info cannot be parsed, errorCode stays 0; valid JSON without the key yields
            // 57616. Either way the failure goes to loginWillFail.
            int errorCode = 0;
            try {
                JSONTokener jsonParser = new JSONTokener(info);
                JSONObject infoObj = (JSONObject)jsonParser.nextValue();
                errorCode = infoObj.optInt("MtcCliStatusCodeKey", 57616);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            if (errorCode == 57604) {
                // restart the client and create the account again
                MtcCli.Mtc_CliStop();
                MtcCli.Mtc_CliStart();

                MtcUe.Mtc_UeCreate(0L, MtcUeDb.Mtc_UeDbGetUserName(), MtcUeDb.Mtc_UeDbGetPassword());
                // Returning here skips loginWillFail; the outcome of the create comes back as a
                // MtcUeCreate notification.
                return 0;
            }


            loginWillFail(param, info);
        }
        else if ("MtcUeQueryAccountOkNotification".equals(action))
            queryOk(info);
        else if ("MtcUeQueryAccountDidFailNotification".equals(action))
            loginWillFail(param, info);
        else if ("MtcUeCreateOkNotification".equals(action))
            doLogin();
        else if ("MtcUeCreateDidFailNotification".equals(action)) {
            // Reason 0 continues to login. A parse failure or a missing key leaves 6, which
            // reports failure.
            int reason = 6;
            try {
                JSONTokener jsonParser = new JSONTokener(info);
                JSONObject infoObj = (JSONObject)jsonParser.nextValue();
                reason = infoObj.optInt("MtcUeReasonKey", 6);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            if (reason == 0) {
                doLogin();
            }
            else
                loginWillFail(param, info);
        }
        else if ("MtcUeRequestClientAuthCodeOkNotification".equals(action)) {
            // If parsing fails, the exception is only printed and the create call below still runs
            // with the initial value.
            String authCode = "";
            try {
                JSONTokener jsonParser = new JSONTokener(info);
                JSONObject object = (JSONObject)jsonParser.nextValue();
                authCode = object.getString("MtcUeAuthCodeKey");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            MtcUe.Mtc_UeCreateWithAuthCode(0L, authCode, idType, MtcUeDb.Mtc_UeDbGetUserName(), MtcUeDb.Mtc_UeDbGetPassword());
        }
        else if ("MtcUeRequestClientAuthCodeDidFailNotification".equals(action)) {
            loginWillFail(param, info);
        }
        else {
            Intent intent = new Intent(action);
            intent.putExtra(EXTRA_INFO, info);
            intent.putExtra(EXTRA_COOKIE, param);

            // send broadcast
            sBroadcastManager.sendBroadcastSync(intent);
        }
        return 0;
    }


    /**
     * Cancelling MSG_LOGIN_FAILED first stops a retry that is already running from being reported
     * as failed by an earlier timer.
     */
    private static void doLogin() {
        Log.d(TAG, "doLogin");

        sHandler.removeMessages(MSG_LOGIN_FAILED);
        sState = STATE_LOGIN_ING;
        MtcCli.Mtc_CliLogin(1, "0.0.0.0");
    }

    /**
     * Reason 0 means the account exists: the user name is stored under the field for idType (e.g.
     * 2 goes to the email setter; an unlisted type stores none), the password is restored, and
     * Mtc_CliLogin is called directly, leaving sState as it is. Any other reason creates the
     * account for idType 3, or requests an auth code for other types; that code then feeds
     * Mtc_UeCreateWithAuthCode in notified.
     */
    private static void queryOk(String info)
    {
        // Parse failure or a missing key leaves 6, which takes the not-exist path.
        int reason = 6;
        try {
            JSONTokener jsonParser = new JSONTokener(info);
            JSONObject infoObj = (JSONObject)jsonParser.nextValue();
            reason = infoObj.optInt("MtcUeReasonKey", 6);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        String um = MtcUeDb.Mtc_UeDbGetUserName();
        String pwd = MtcUeDb.Mtc_UeDbGetPassword();
        if (reason == 0) {
            Log.d(TAG, "QueryOK: EXIST");
            MtcUeDb.Mtc_UeDbSetIdType(idType);
            switch (idType) {
                case 3:
                    MtcUeDb.Mtc_UeDbSetUserName(um);
                    break;
                case 2:
                    MtcUeDb.Mtc_UeDbSetEmail(um);
                    break;
                case 1:
                    MtcUeDb.Mtc_UeDbSetPhone(um);
                    break;
                case 10:
                    MtcUeDb.Mtc_UeDbSetWechat(um);
                    break;
                case 11:
                    MtcUeDb.Mtc_UeDbSetQq(um);
                    break;
                case 6:
                    MtcUeDb.Mtc_UeDbSetTwitter(um);
                    break;
                case 9:
                    MtcUeDb.Mtc_UeDbSetWeibo(um);
                    break;
                case 5:
                    MtcUeDb.Mtc_UeDbSetFacebook(um);
                    break;
                case 8:
                    MtcUeDb.Mtc_UeDbSetInstagram(um);
                    break;
                case 7:
                    MtcUeDb.Mtc_UeDbSetSnapchat(um);
                    break;
            }
            MtcUeDb.Mtc_UeDbSetPassword(pwd);
            MtcCli.Mtc_CliLogin(1, "0.0.0.0");
        }
        else {
            Log.d(TAG, "QueryOK: NOT_EXIST");
            if (idType == 3) {
                MtcUe.Mtc_UeCreate(0L, um, pwd);
            }
            else {
                MtcUe.Mtc_UeRequestClientAuthCode(2, 0L, idType, um, 1800);
            }
        }
    }

    /**
     * Clears the relogin flag so that a later failure of a new login uses the normal 5 s delay.
     */
    private static void loginOk() {
        sState = STATE_LOGIN_OK;
        sReloginWhenFailed = false;
        // send broadcast
        Intent intent = new Intent(MtcLoginOkNotification);
        sBroadcastManager.sendBroadcastSync(intent);
    }

    /**
     * Posting runs the stop, close and broadcast on the handler's looper after notified has
     * returned, not inside the native callback.
     */
    private static void logouted(final String action, final int param, final String info) {
        sHandler.post(new Runnable() {
            public void run() {
                sState = STATE_NONE;
                MtcCli.Mtc_CliStop();
                MtcCli.Mtc_CliClose();

                // send broadcast
                Intent intent = new Intent(action);
                intent.putExtra(EXTRA_COOKIE, param);
                intent.putExtra(EXTRA_INFO, info);
                sBroadcastManager.sendBroadcastSync(intent);
            }
        });
    }

    /**
     * The relogin flag gives exactly one immediate retry and is cleared before it. Otherwise
     * failure is reported 5000 ms later, unless connectivity returns or doLogin runs first and
     * removes the message.
     */
    private static void loginWillFail(final int param, final String info) {
        if (sReloginWhenFailed) {
            sReloginWhenFailed = false;
            doLogin();
        }
        else {
            sState = STATE_RETRY_WAITING;
            // start timer
            Message msg = sHandler.obtainMessage(MSG_LOGIN_FAILED, param, 0, info);
            sHandler.sendMessageDelayed(msg, 1000 * 5);
        }
    }

    /**
     * Runs from the handler once the 5 s delay expires; it stops and closes the native client
     * before telling receivers the login failed.
     */
    private static void loginDidFail(int param, String info) {
        sState = STATE_NONE;
        MtcCli.Mtc_CliStop();
        MtcCli.Mtc_CliClose();

        // send broadcast
        Intent intent = new Intent(MtcLoginDidFailNotification);
        intent.putExtra(EXTRA_COOKIE, param);
        intent.putExtra(EXTRA_INFO, info);
        sBroadcastManager.sendBroadcastSync(intent);
    }

    /**
     * Tries the app's external files dir, then the internal files dir, then, only below Android Q,
     * shared storage under the package name, appending "/mtc/profiles" each time. It returns the
     * first path that exists or can be created, or null.
     */
    private static String getProfileDir(Context context) {
        String dir = null;
        String subDir = "/mtc/profiles";
        File dirFile = context.getExternalFilesDir(null);
        if (dirFile != null) {
            String baseDir = dirFile.getAbsolutePath();
            dir = NotExistAndCreate(baseDir + subDir);
        }
        if (dir != null)
            return dir;


        dirFile = context.getFilesDir();
        if (dirFile != null) {
            String baseDir = dirFile.getAbsolutePath();
            dir = NotExistAndCreate(baseDir + subDir);
        }
        if (dir != null)
            return dir;

        // Prior Q, Environment.getExternalStorageDirectory() works.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            dirFile = Environment.getExternalStorageDirectory();
            if (dirFile != null) {
                String baseDir = dirFile.getAbsolutePath() + File.separator + context.getPackageName();
                dir = NotExistAndCreate(baseDir + subDir);
            }
        }
        return dir;
    }

    /**
     * Same fallback order as getProfileDir, but over the external and internal cache dirs;
     * "/mtc/log/" keeps a trailing slash in the returned path.
     */
    private static String getLogDir(Context context) {
        String dir = null;
        String subDir = "/mtc/log/";
        File dirFile = context.getExternalCacheDir();
        if (dirFile != null) {
            String baseDir = dirFile.getAbsolutePath();
            dir = NotExistAndCreate(baseDir + subDir);
        }
        if (dir != null)
            return dir;

        dirFile = context.getCacheDir();
        if (dirFile != null) {
            String baseDir = dirFile.getAbsolutePath();
            dir = NotExistAndCreate(baseDir + subDir);
        }
        if (dir != null)
            return dir;

        // Prior Q, Environment.getExternalStorageDirectory() works.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            dirFile = Environment.getExternalStorageDirectory();
            if (dirFile != null) {
                String baseDir = dirFile.getAbsolutePath() + File.separator + context.getPackageName();
                dir = NotExistAndCreate(baseDir + subDir);
            }
        }

        return dir;
    }

    /**
     * Returns the path unchanged if the directory exists after an attempted mkdirs, and null if
     * creation failed or threw.
     */
    private static String NotExistAndCreate(final String dir) {
        String existed = dir;
        try {
            File f = new File(existed);
            if (!f.exists()) {
                f.mkdirs();
            }
            if (!f.exists()) {
                existed = null;
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            existed = null;
        }
        return existed;
    }

    /**
     * Returns versionCode as a decimal string (e.g. 42 becomes "42"), or "" if the package lookup
     * fails.
     */
    private static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = null;
        try {
            name = Integer.toString(manager.getPackageInfo(context.getPackageName(), 0).versionCode);
        }catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return name != null ? name : "";
    }

    private static void resetProf(String um) {
        MtcProf.Mtc_ProfResetProvision();
        MtcProf.Mtc_ProfGetCurUser();
    }
}
