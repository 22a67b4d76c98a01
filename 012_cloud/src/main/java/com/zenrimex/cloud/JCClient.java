/*
 * Defines the client's public surface: state, reason and log-level constants, the parameter
 * objects for create and login, and the abstract operations that JCClientImpl provides. Static
 * create and destroy keep a single shared instance in sClient. destroy clears that reference at
 * once but posts the actual teardown to the client thread, and create runs any teardown still
 * pending before it builds a new instance. Both static methods and the posted task lock on
 * JCClient.class, so they never interleave.
 */
package com.zenrimex.cloud;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvabex.cloud.lemon.MtcCli;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class JCClient {
    static final String TAG = JCClient.class.getSimpleName();

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_NOT_INIT, STATE_IDLE, STATE_LOGINING, STATE_LOGINED, STATE_LOGOUTING})
    public @interface ClientState {
    }

    /**
     * Values returned by getState; create only rebuilds the shared client when it reports
     * STATE_NOT_INIT.
     */
    public static final int STATE_NOT_INIT = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOGINING = 2;
    public static final int STATE_LOGINED = 3;
    public static final int STATE_LOGOUTING = 4;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({REASON_NONE, REASON_SDK_NOT_INIT, REASON_INVALID_PARAM, REASON_CALL_FUNCTION_ERROR, REASON_STATE_CANNOT_LOGIN, REASON_TIMEOUT, REASON_NETWORK,
            REASON_APPKEY, REASON_AUTH, REASON_NOUSER, REASON_SERVER_LOGOUT, REASON_ANOTHER_DEVICE_LOGINED, REASON_LOCAL_REQUEST, REASON_SEND_MESSAGE,
            REASON_SERVER_BUSY, REASON_SERVER_NOT_REACH, REASON_SERVER_FORBIDDEN, REASON_SERVER_UNAVAILABLE, REASON_DNS_QUERY, REASON_INTERNAL, REASON_NO_RESOURCE,
            REASON_NO_NONCE, REASON_INVALID_AUTH_CODE, REASON_TOKEN_MISMATCH, REASON_OTHER})
    public @interface ClientReason {
    }

    /**
     * Reasons run 0 to 23 in order, then jump to REASON_OTHER at 100.
     */
    public static final int REASON_NONE = 0;
    public static final int REASON_SDK_NOT_INIT = 1;
    public static final int REASON_INVALID_PARAM = 2;
    public static final int REASON_CALL_FUNCTION_ERROR = 3;
    public static final int REASON_STATE_CANNOT_LOGIN = 4;
    public static final int REASON_TIMEOUT = 5;
    public static final int REASON_NETWORK = 6;
    public static final int REASON_APPKEY = 7;
    public static final int REASON_AUTH = 8;
    public static final int REASON_NOUSER = 9;
    public static final int REASON_SERVER_LOGOUT = 10;
    public static final int REASON_ANOTHER_DEVICE_LOGINED = 11;
    public static final int REASON_LOCAL_REQUEST = 12;
    public static final int REASON_SEND_MESSAGE = 13;
    public static final int REASON_SERVER_BUSY = 14;
    public static final int REASON_SERVER_NOT_REACH = 15;
    public static final int REASON_SERVER_FORBIDDEN = 16;
    public static final int REASON_SERVER_UNAVAILABLE = 17;
    public static final int REASON_DNS_QUERY = 18;
    public static final int REASON_INTERNAL = 19;
    public static final int REASON_NO_RESOURCE = 20;
    public static final int REASON_NO_NONCE = 21;
    public static final int REASON_INVALID_AUTH_CODE = 22;
    public static final int REASON_TOKEN_MISMATCH = 23;
    public static final int REASON_OTHER = 100;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LOG_LEVEL_DISABLE, LOG_LEVEL_ERROR, LOG_LEVEL_INFO, LOG_LEVEL_DEBUG})
    public @interface LogLevel {
    }

    public static final int LOG_LEVEL_DISABLE = 0;        // 禁用
    public static final int LOG_LEVEL_ERROR = 1;          // 错误（e）
    public static final int LOG_LEVEL_INFO = 2;           // 信息（i）
    public static final int LOG_LEVEL_DEBUG = 3;          // 调试（d）

    public static class CreateParam {
        public String sdkInfoDir;
        public String sdkLogDir;
        @LogLevel
        public int sdkLogLevel;
        /**
         * Defaults to true; the only other field set in the constructor besides the three below.
         */
        public boolean needLoadLibrary = true;

        public CreateParam(Context context) {
            sdkInfoDir = JCUtils.getSdkInfoDir(context);
            // The log directory is derived from the info directory, so a sdkInfoDir of "x" gives a
            // sdkLogDir of "x/log"; changing sdkInfoDir later does not update sdkLogDir.
            sdkLogDir = sdkInfoDir + "/log";
            sdkLogLevel = LOG_LEVEL_INFO;
        }
    }

    public static class LoginParam {
        public boolean autoCreateAccount = true;
        public boolean autoFetchMessageMode = false;
        public String terminalType = "";
        public boolean relogin = false;
        public String deviceId;
        public String httpsProxy;

        public LoginParam() {
            // The device id is read from MtcCli when the LoginParam is constructed, so each new
            // LoginParam asks again.
            deviceId = MtcCli.Mtc_CliGetDevId();
        }
    }

    /**
     * The shared instance; null after destroy and before the first create.
     */
    private static JCClient sClient;

    /**
     * Teardown that destroy() has posted and that has not run yet; create() runs it first.
     */
    private static Runnable sDestroyTask;

    /**
     * Returns the existing client whenever it is initialised, and then ignores the new appKey,
     * callback and param. A client in STATE_NOT_INIT is replaced with a new JCClientImpl.
     */
    public static synchronized JCClient create(@NonNull Context context, @NonNull String appKey, @NonNull JCClientCallback clientCallback, CreateParam param) {
        if (sClient != null && sClient.getState() != STATE_NOT_INIT) {
            return sClient;
        }
        // The old client shuts the engine down, so that must happen before the new one starts it.
        if (sDestroyTask != null) {
            sDestroyTask.run();
        }
        sClient = new JCClientImpl(context, appKey, clientCallback, param);
        return sClient;
    }

    /**
     * Teardown is posted to the client thread, so it runs after any work already queued there.
     * sClient is cleared at once, so a create() call in that window runs the task first and
     * then builds a new instance.
     */
    public static synchronized void destroy() {
        final JCClient client = sClient;
        sClient = null;
        // With no current client nothing is posted, and any teardown already pending stays in
        // sDestroyTask.
        if (client == null) {
            return;
        }
        sDestroyTask = new Runnable() {
            @Override
            public void run() {
                // Java monitors are reentrant, so create can run this task while it already holds
                // the class lock without deadlocking.
                synchronized (JCClient.class) {
                    // The identity check makes the teardown run once: if create runs the task
                    // first, it clears sDestroyTask, and the later run on the client thread sees a
                    // mismatch and does nothing.
                    if (sDestroyTask == this) {
                        sDestroyTask = null;
                        client.destroyObj();
                    }
                }
            }
        };
        JCClientThreadImpl.getInstance().post(sDestroyTask);
    }

    /**
     * Implemented by the concrete client; here it is only called from the task that destroy posts.
     */
    protected abstract void destroyObj();

    public abstract String getAppkey();

    public abstract void setDisplayName(@NonNull String displayName);

    public abstract String getDisplayName();

    public abstract void setForeground(boolean isForeground);

    public abstract String getUserId();

    public abstract String getServerAddress();

    public abstract @ClientState
    int getState();

    public abstract CreateParam getCreateParam();

    public abstract LoginParam getLoginParam();

    /**
     * The nullable token and loginParam may be omitted by the caller; what the implementation uses
     * in their place is defined there.
     */
    public abstract boolean login(@NonNull String userId, @NonNull String password, @Nullable String token, @Nullable LoginParam loginParam);

    public abstract boolean relogin(@NonNull String userId, @NonNull String password, @Nullable String token, @Nullable LoginParam loginParam);

    public abstract boolean logout();

    public abstract void setServerUid(String uid);

    public abstract String getServerUid();

    protected abstract Context getContext();

    /**
     * Protected so that other code in the SDK can register for client events without going through
     * create.
     */
    protected abstract void addCallback(JCClientCallback callback);

    protected abstract void removeCallback(JCClientCallback callback);
}
