package com.zenrimex.cloud;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * 客户端
 */
public abstract class JCClient {

    static final String TAG = "JCClient";

    /**
     * 未初始化
     */
    public static final int STATE_NOT_INIT = 0;
    /**
     * 空闲
     */
    public static final int STATE_IDLE = 1;
    /**
     * 登录中
     */
    public static final int STATE_LOGINING = 2;
    /**
     * 已登录
     */
    public static final int STATE_LOGINED = 3;
    /**
     * 登出中
     */
    public static final int STATE_LOGOUTING = 4;

    /**
     * STATE_NOT_INIT is 0 and the others are a sequence, so the flag form gives no usable bit
     * masks; compare states with equality.
     */
    @IntDef(flag = true, value = {
            STATE_NOT_INIT,
            STATE_IDLE,
            STATE_LOGINING,
            STATE_LOGINED,
            STATE_LOGOUTING,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientState {
    }

    /**
     * 无
     */
    public static final int REASON_NONE = 0;
    /**
     * SDK没有初始化
     */
    public static final int REASON_SDK_NOT_INIT = 1;
    /**
     * 当前状态不允许登录
     */
    public static final int REASON_STATE_CANNOT_LOGIN = 2;
    /**
     * 超时
     */
    public static final int REASON_TIMEOUT = 3;
    /**
     * Network
     */
    public static final int REASON_NETWORK = 4;
    /**
     * Appkey
     */
    public static final int REASON_APPKEY = 5;
    /**
     * auth
     */
    public static final int REASON_AUTH = 6;

    /**
     * 97 to 100 match the general failure codes used in JCAgent.
     */
    public static final int REASON_NOUSER = 7;

    public static final int REASON_SERVER_LOGOUT = 8;


    public static final int REASON_INVALID_PARAM = 97;
    public static final int REASON_CALL_FUNCTION_ERROR = 98;
    public static final int REASON_NOT_LOGINED = 99;
    public static final int REASON_OTHER = 100;

    @IntDef(flag = true, value = {
            REASON_NONE,
            REASON_SDK_NOT_INIT,
            REASON_STATE_CANNOT_LOGIN,
            REASON_TIMEOUT,
            REASON_NETWORK,
            REASON_APPKEY,
            REASON_AUTH,
            REASON_NOUSER,
            REASON_SERVER_LOGOUT,
            REASON_INVALID_PARAM,
            REASON_CALL_FUNCTION_ERROR,
            REASON_NOT_LOGINED,
            REASON_OTHER
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientReason {
    }

    /**
     * 服务器地址
     */
    public static final String CONFIG_KEY_SERVER_ADDRESS = "config_key_server_address";
    /**
     * 设备号
     */
    public static final String CONFIG_KEY_DEVICE_ID = "config_key_device_id";
    /**
     * https 代理
     */
    public static final String CONFIG_KEY_HTTPS_PROXY = "config_key_https_proxy";

    @StringDef(value = {CONFIG_KEY_SERVER_ADDRESS, CONFIG_KEY_DEVICE_ID, CONFIG_KEY_HTTPS_PROXY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigKey {
    }

    /**
     * 信息保留路径
     */
    public static final String CREATE_EXTRA_SDK_INFO_DIR = "create_extra_sdk_info_dir";
    /**
     * Keys of the extraInfo map passed to create(); values are strings, so a flag such as the
     * library-loading one is passed as text.
     */
    public static final String CREATE_EXTRA_IS_NEED_LOAD_LIBRARY = "create_extra_is_need_load_Library";
    public static final String CREATE_EXTRA_SDK_LOG_DIR = "create_extra_sdk_log_dir";

    @StringDef(value = {CREATE_EXTRA_SDK_INFO_DIR, CREATE_EXTRA_IS_NEED_LOAD_LIBRARY, CREATE_EXTRA_SDK_LOG_DIR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CreateExtra {
    }

    /**
     * 创建Client
     *
     * @param context   应用上下文
     * @param appkey    应用的key
     * @param listener  监听器
     * @param extraInfo extra信息
     * @return Client对象
     */
    public static synchronized JCClient create(Context context, String appkey, JCClientCallback listener, Map<String, String> extraInfo) {
        // Only one client exists per process; a repeat call logs and returns the existing client
        // with its original appkey, listener and extras.
        if (sClient != null) {
            JCLog.error(TAG, "sClient has exist");
        } else {
            // The old client shuts the engine down, so that must happen before the new one starts it.
            if (sDestroyTask != null) {
                sDestroyTask.run();
            }
            sClient = new JCClientImpl(context, appkey, listener, extraInfo);

        }
        return sClient;
    }
    public abstract void setDisplayName(String name);

   public abstract String getDisplayName();
    /**
     * Teardown runs later on the client thread, or earlier from a create() made before it;
     * sClient is cleared at once. Destroy JCAgent before or with the client it was built from.
     */
    public static synchronized void destroy() {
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

    protected abstract void destroyObj();

    public abstract void setForeground(boolean isForeground);

    public abstract String getUserId();

    public abstract String getAppkey();

    @ClientState
    public abstract int getState();

    /**
     * 登录
     *
     * @param userId   登录ID
     * @param password 密码
     * @return 是否成功调用
     */
    public abstract boolean login(final String userId, final String password);

    /**
     * 登录
     *
     * @param userId   登录ID
     * @param password 密码
     * @param param    登录参数
     * @return 是否成功调用
     */
    public abstract boolean login(final String userId, final String password,
                                  JCClientLoginParam param);

    /**
     * 登出
     *
     * @return 是否成功调用
     */
    public abstract boolean logout();

    public abstract void setAppkey(String appkey);



    protected abstract Context getContext();

    protected abstract void addCallback(JCClientCallback cb);

    protected abstract void removeCallback(JCClientCallback cb);

    /**
     * Shared by create() and destroy(); it is set only by create() and cleared only by
     * destroy().
     */
    protected static volatile JCClient sClient;

    /**
     * Teardown that destroy() has posted and that has not run yet; create() runs it first.
     */
    private static Runnable sDestroyTask;

    /**
     * 设置配置
     *
     * @param key        {@link ConfigKey}
     * @param stringData 配置值
     * @return 是否成功调用
     */
    public abstract boolean setConfig(@ConfigKey final String key, final String stringData);

    public abstract String getConfig(@ConfigKey String key);

    /**
     * Return code of the send request; delivery is reported through onOnlineMessageSendResult.
     */
    public abstract int sendOnlineMessage(String type, String text);


}
