package com.zenrimex.cloud;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvabex.cloud.lemon.MtcCli;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base type for the process-wide client singleton; create() and destroy() manage the one instance
 * held in sClient, and JCClientImpl supplies the behaviour.
 */
public abstract class JCClient {
    static final String TAG = JCClient.class.getSimpleName();

    /**
     * Client states; the implementation compares them by order (logout treats anything above
     * STATE_IDLE as logged in or in progress), so keep the numbers ascending.
     */
    public static final int STATE_NOT_INIT = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOGINING = 2;
    public static final int STATE_LOGINED = 3;
    public static final int STATE_LOGOUTING = 4;
    @IntDef({STATE_NOT_INIT, STATE_IDLE, STATE_LOGINING, STATE_LOGINED, STATE_LOGOUTING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientState {
    }

    /**
     * Reasons passed to login and logout callbacks; codes from the engine that have no mapping
     * arrive as REASON_OTHER.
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
    @IntDef({REASON_NONE, REASON_SDK_NOT_INIT, REASON_INVALID_PARAM, REASON_CALL_FUNCTION_ERROR,
            REASON_STATE_CANNOT_LOGIN, REASON_TIMEOUT, REASON_NETWORK, REASON_APPKEY, REASON_AUTH,
            REASON_NOUSER, REASON_SERVER_LOGOUT, REASON_ANOTHER_DEVICE_LOGINED,
            REASON_LOCAL_REQUEST, REASON_SEND_MESSAGE, REASON_SERVER_BUSY,
            REASON_SERVER_NOT_REACH, REASON_SERVER_FORBIDDEN, REASON_SERVER_UNAVAILABLE,
            REASON_DNS_QUERY, REASON_INTERNAL, REASON_NO_RESOURCE, REASON_NO_NONCE,
            REASON_INVALID_AUTH_CODE, REASON_OTHER, REASON_TOKEN_MISMATCH
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientReason {
    }

    /**
     * Log levels; JCClientImpl maps 0 to 3 one to one and treats any other value as the most
     * verbose level.
     */
    public static final int LOG_LEVEL_DISABLE = 0;
    public static final int LOG_LEVEL_ERROR = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_DEBUG = 3;
    @IntDef({LOG_LEVEL_DISABLE, LOG_LEVEL_ERROR, LOG_LEVEL_INFO, LOG_LEVEL_DEBUG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }

    /**
     * Shared instance; create() replaces it whenever it is null or left in STATE_NOT_INIT because
     * engine start-up failed.
     */
    private static JCClient sClient;

    /**
     * Teardown that destroy() has posted and that has not run yet; create() runs it first.
     */
    private static Runnable sDestroyTask;

    public static class CreateParam {
        /**
         * 是否需要加载SDK资源
         */
        public boolean needLoadLibrary = true;
        /**
         * sdk信息文件写入的文件夹
         */
        public String sdkInfoDir;
        /**
         * sdk日志文件写入的文件夹
         */
        public String sdkLogDir;
        /**
         * @see LogLevel
         */
        public int sdkLogLevel = LOG_LEVEL_INFO;

        /**
         * Log folder is derived from the info folder, so an info dir of "/x" gives a log dir of
         * "/x/log"; changing sdkInfoDir afterwards does not move sdkLogDir.
         */
        public CreateParam(Context context) {
            sdkInfoDir = JCUtils.getSdkInfoDir(context);
            sdkLogDir = sdkInfoDir + "/log";
        }
    }

    public static class LoginParam {
        /**
         * 是否自动创建用户
         */
        public boolean autoCreateAccount = true;
        /**
         * 终端设备信息
         */
        public String terminalType = "";
        /**
         * 设备ID，默认取 MtcCli.Mtc_CliGetDevId()
         */
        public String deviceId;
        /**
         * https代理
         */
        public String httpsProxy;

        /**
         * The device ID is read from the engine when the object is built, so the library must
         * already be loaded at that point.
         */
        public LoginParam() {
            deviceId = MtcCli.Mtc_CliGetDevId();
        }
    }

    /**
     * 创建Client实例，必须传入Callback
     */
    public static synchronized JCClient create(@NonNull Context context, @NonNull String appKey, @NonNull JCClientCallback callback, @Nullable CreateParam createParam) {
        // A client that initialized reuses the existing instance and ignores the new appKey,
        // callback and params; only a failed one is rebuilt.
        if (sClient != null && sClient.getState() != STATE_NOT_INIT) {
            return sClient;
        }
        // The old client shuts the engine down, so that must happen before the new one starts it.
        if (sDestroyTask != null) {
            sDestroyTask.run();
        }

        sClient = new JCClientImpl(context, appKey, callback, createParam);
        return sClient;
    }

    public static synchronized void destroy() {
        // Teardown is posted to the client thread and sClient is cleared at once; a create()
        // called before the task runs tears the old client down first and builds a new instance.
        final JCClient client = sClient;
        sClient = null;
        if (client == null) {
            return;
        }
        sDestroyTask = new Runnable() {
            @Override
            public void run() {
                synchronized (JCClient.class) {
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
     * Releases listeners and shuts down the network helper and engine; only called from the task
     * that destroy() posts, on the client thread or from create().
     */
    protected abstract void destroyObj();

    /**
     * 获取设置的appKey
     */
    public abstract String getAppkey();

    /**
     * 设置显示名称
     *
     * @param displayName 显示名称
     */
    public abstract void setDisplayName(@NonNull String displayName);

    /**
     * 获取显示名称
     */
    public abstract String getDisplayName();

    /**
     * 设置当前应用置于前台
     */
    public abstract void setForeground(boolean foreground);

    /**
     * 获取登录后的用户ID
     */
    public abstract String getUserId();

    /**
     * 获取服务器地址
     */
    public abstract String getServerAddress();

    /**
     * 获取每次登录后的服务器uid
     */
    public abstract String getServerUid();

    /**
     * @return ClientState
     */
    public abstract int getState();

    /**
     * 获取初始化Client所用参数
     */
    public abstract JCClient.CreateParam getCreateParam();

    /**
     * 获取登录Client所用参数
     */
    public abstract JCClient.LoginParam getLoginParam();

    /**
     * @param userId        用户ID
     * @param password      连接服务器的密码
     * @param serverAddress 服务器地址，为空时使用默认地址
     * @param loginParam    登录所用参数
     * @return true if log in is begin.
     * @see ClientReason
     */
    public abstract boolean login(@NonNull String userId, @NonNull String password, @Nullable String serverAddress, @Nullable JCClient.LoginParam loginParam);

    /**
     * 重登录
     *
     * @param userId        用户ID
     * @param password      连接服务器的密码
     * @param serverAddress 服务器地址，为空时使用默认地址
     * @param loginParam    登录所用参数
     * @return true if log in is begin.
     */
    public abstract boolean relogin(@NonNull String userId, @NonNull String password, @Nullable String serverAddress, @Nullable JCClient.LoginParam loginParam);

    /**
     * 注销 未登录情况下也会通知
     */
    public abstract boolean logout();

    /**
     * Returns the application context kept at construction, not the context the caller passed in.
     */
    protected abstract Context getContext();

    /**
     * Adds another listener for login, logout and state events; nothing stops the same callback
     * being added twice, and a duplicate is notified twice.
     */
    protected abstract void addCallback(JCClientCallback callback);

    protected abstract void removeCallback(JCClientCallback callback);
}
