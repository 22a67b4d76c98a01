/*
 * Implements the client on top of the MtcEngine and JCNet singletons. The constructor validates
 * its arguments, initializes JCNet and the engine, and registers this object for engine and
 * network notifications only when engine init succeeds. login and relogin both go through
 * subLogin, which hands a JCParam.Login to the engine and moves to LOGINING. Engine notifications
 * then arrive in onNotify, which drives notifyLogin, notifyLogout and setState. Every state change
 * after construction goes through setState, which posts onClientStateChange to the registered
 * callbacks on the client thread and clears the per-login fields whenever the state returns to
 * IDLE.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvabex.cloud.lemon.MtcCliConstants;

import java.util.ArrayList;
import java.util.List;

class JCClientImpl extends JCClient implements MtcCliConstants, MtcEngine.MtcNotifyListener, JCNetCallback {
    /**
     * subLogin uses this whenever the caller passes a null or empty server address; the value
     * chosen is stored in mServerAddress and sent to the engine.
     */
    private static final String DEFAULT_SERVER_ADDRESS = "http:router.example:8080"; // 默认地址

    /**
     * Holds the caller's parameters, or a default built from the context when none were given;
     * destroyObj nulls it.
     */
    private CreateParam mCreateParam;

    Context mContext;

    private String mAppKey;
    private String mUserId;
    /**
     * Only the constructor writes this directly, so the NOT_INIT to IDLE step during construction
     * is never reported to callbacks; every later change goes through setState.
     */
    @ClientState
    private int mState;
    private LoginParam mLoginParam;
    private String mDisplayName;

    private String mServerAddress;
    private String mServerUid;
    /**
     * Starts with the constructor's callback, which is added only if engine init succeeds; the
     * notify methods iterate it on the client thread.
     */
    private List<JCClientCallback> mCallbacks = new ArrayList<>();

    /**
     * Throws RuntimeException for a null context, an empty or null app key, or a null callback,
     * before any engine work is done.
     */
    JCClientImpl(Context context, String appKey, JCClientCallback callback, CreateParam createParam) {
        JCLog.info(TAG, "create");
        if (context == null) {
            throw new RuntimeException("JCClient Context cannot be null!");
        }

        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("JCClient app key cannot be empty!");
        }

        if (callback == null) {
            throw new RuntimeException("JCClient callback cannot be null!");
        }

        // Keeping the application context means a short-lived Activity passed in is not retained
        // by this long-lived singleton.
        mContext = context.getApplicationContext();
        mState = STATE_NOT_INIT;

        mCreateParam = createParam;
        if (mCreateParam == null) {
            // A default CreateParam takes sdkInfoDir from JCUtils and puts logs under its "/log"
            // subfolder.
            mCreateParam = new CreateParam(context);
        }

        JCParam.Init param = new JCParam.Init();
        param.context = mContext;
        param.needLoadLibrary = mCreateParam.needLoadLibrary;
        param.sdkInfoDir = mCreateParam.sdkInfoDir;
        param.sdkLogDir = mCreateParam.sdkLogDir;
        param.sdkLogLevel = translateToMtcSdkLog(mCreateParam.sdkLogLevel);
        // JCNet is initialized before the engine and whatever the engine's result turns out to be.
        JCNet.getInstance().initialize(mContext);
        // On failure the state stays NOT_INIT with no callback, app key or listeners set, so the
        // next JCClient.create() builds a fresh instance instead of returning this one.
        if (MtcEngine.getInstance().initialize(param).succ) {
            JCLog.info(TAG, "SDK initialized successfully");
            mState = STATE_IDLE;
            mCallbacks.add(callback);
            mAppKey = appKey;
            MtcEngine.getInstance().addMtcNotifyListener(this);
            JCNet.getInstance().addCallback(this);
        } else {
            JCLog.error(TAG, "SDK initialized failed");
        }
    }

    @Override
    protected void destroyObj() {
        // Listeners are unregistered before JCNet and the engine are uninitialized, so this object
        // receives no notifications while it is being torn down.
        mCallbacks.clear();
        mCreateParam = null;
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        JCNet.getInstance().removeCallback(this);
        JCNet.getInstance().uninitialize();
        MtcEngine.getInstance().uninitialize();
    }

    @Override
    public String getAppkey() {
        return mAppKey;
    }

    @Override
    public void setDisplayName(@NonNull String displayName) {
        mDisplayName = displayName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public void setForeground(final boolean foreground) {
        // Does nothing before init. Going to the foreground refreshes the network type at once; in
        // both directions a task on the client thread refreshes it again 1000 ms later and only
        // then tells the engine.
        if (mState != STATE_NOT_INIT) {
            if (foreground) {
                JCNet.getInstance().updateNetType();
            }
            JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JCNet.getInstance().updateNetType();
                    MtcEngine.getInstance().setForeground(foreground);
                }
            }, 1000);
        }
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public String getServerAddress() {
        return mServerAddress;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public CreateParam getCreateParam() {
        return mCreateParam;
    }

    @Override
    public LoginParam getLoginParam() {
        return mLoginParam;
    }

    @Override
    public boolean login(@NonNull String userId, @NonNull String password, @Nullable String serverAddress, @Nullable LoginParam loginParam) {
        return subLogin(userId, password, serverAddress, loginParam, false);
    }

    @Override
    public boolean relogin(@NonNull String userId, @NonNull String password, @Nullable String serverAddress, @Nullable LoginParam loginParam) {
        return subLogin(userId, password, serverAddress, loginParam, true);
    }

    /**
     * The result depends on the state. NOT_INIT and LOGOUTING return false. IDLE validates the
     * input and starts an engine login. LOGINED reports success again. LOGINING refreshes the
     * connection and ignores the new arguments.
     */
    private boolean subLogin(String userId, String password, String serverAddress, LoginParam loginParam, boolean relogin) {
        if (mState == STATE_NOT_INIT) {
            JCLog.info(TAG, "login SDK is unintialized");
            return false;
        } else if (mState == STATE_IDLE) {
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
                JCLog.error(TAG, "Account password content is invalid");
                return false;
            }
            // Requires a first character that is a letter, a digit or '+', followed by 0 to 63
            // letters, digits or "_+.-", so 1 to 64 characters in all. For example, "alice.w_1"
            // passes, while "_bob" and any 65-character id fail.
            String account = "^[A-Za-z0-9+][A-Za-z0-9_+.-]{0,63}$";
            if (!userId.matches(account)) {
                JCLog.error(TAG, "Account does not meet the rules");
                return false;
            }
            // Length 128 is still accepted; 129 is rejected.
            if (password.length() > 128) {
                JCLog.error(TAG, "password over 128");
                return false;
            }
            // A default LoginParam auto-creates the account and takes its device id from
            // MtcCli.Mtc_CliGetDevId().
            mLoginParam = loginParam;
            if (mLoginParam == null) {
                mLoginParam = new LoginParam();
            }
            mUserId = userId;
            mServerAddress = TextUtils.isEmpty(serverAddress) ? DEFAULT_SERVER_ADDRESS : serverAddress;
            JCParam.Login param = new JCParam.Login();
            param.username = userId;
            param.password = password;
            param.appkey = mAppKey;
            param.server = mServerAddress;
            param.deviceId = mLoginParam.deviceId;
            param.proxy = mLoginParam.httpsProxy;
            param.autoCreate = mLoginParam.autoCreateAccount;
            param.terminalType = mLoginParam.terminalType;
            // This flag is the only difference between a login call and a relogin call.
            param.relogin = relogin;
            if (MtcEngine.getInstance().login(param).succ) {
                JCLog.info(TAG, "Log in");
                // The LOGINING transition is reported with async set, unlike the transitions that
                // onNotify drives.
                setState(STATE_LOGINING, true);
                return true;
            } else {
                JCLog.info(TAG, "login function call failed");
                // The engine refused the call, so the userId, server and params stored above are
                // cleared; the state stays IDLE.
                doWhenIdle();
                return false;
            }
        } else if (mState == STATE_LOGINED) {
            JCLog.info(TAG, "loginned");
            // setState(LOGINED) inside notifyLogin is a no-op here because the state is unchanged,
            // so callbacks get only onLogin(true, REASON_NONE) and no state-change event.
            notifyLogin(true, REASON_NONE, true);
            return true;
        } else if (mState == STATE_LOGINING) {
            // 登录中，刷新当前连接
            MtcEngine.getInstance().refreshClient();
            return true;
        } else {
            JCLog.info(TAG, "Current status does not allow login");
            return false;
        }
    }

    @Override
    public boolean logout() {
        // The check covers LOGINING, LOGINED and LOGOUTING. If the engine accepts the logout,
        // onLogout arrives later through onNotify type 3; otherwise, or when already idle, it is
        // reported at once. The method returns true in every case.
        if (mState > STATE_IDLE) {
            if (MtcEngine.getInstance().logout(new JCParam.Logout()).succ) {
                JCLog.info(TAG, "log out");
            } else {
                notifyLogout(REASON_NONE, true);
            }
        } else {
            JCLog.info(TAG, "Currently logged out");
            notifyLogout(REASON_NONE, true);
        }
        return true;
    }

    @Override
    public String getServerUid() {
        return mServerUid;
    }

    @Override
    public void onNotify(String name, int cookie, String info) {
        // Drops engine notifications that JCNotify does not classify as client events.
        if (!JCNotify.canDealClient(name)) {
            return;
        }

        JCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, info == null ? "" : info);
        JCNotify notify = new JCNotify();
        // Cli is an inner class of JCNotify, so it needs an outer instance to be built; it parses
        // name and info into a type and per-type payloads.
        JCNotify.Cli cli = notify.new Cli(name, info);
        // 1 登录成功, 2 登录失败, 3 注销, 4 被注销, 5 网络断开, 6 网络连接, 7 属性获取成功
        if (cli.type == 1) {
            // The server uid is stored before notifying, so onLogin and onClientStateChange
            // handlers can already read it through getServerUid().
            mServerUid = cli.loginOk.uid;
            notifyLogin(true, REASON_NONE, false);
        } else if (cli.type == 2) {
            int reason = translateFromMtc(cli.loginFail.statusCode);
            notifyLogin(false, reason, false);
        } else if (cli.type == 3) {
            notifyLogout(REASON_NONE, false);
        } else if (cli.type == 4) {
            notifyLogout(translateFromMtc(cli.logouted.statusCode), false);
        } else if (cli.type == 5) {
            // Losing the network moves the state back to LOGINING without any onLogout; when the
            // connection returns, the state goes to LOGINED, again without onLogin.
            setState(STATE_LOGINING, false);
        } else if (cli.type == 6) {
            setState(STATE_LOGINED, false);
        } else if (cli.type == 7) {
            dealName(cli.propertyGetOk.name);
        }
    }

    @Override
    public void onNetChange(int newNetType, int oldNetType) {
        JCLog.info(TAG, "onNetChange");
        JCParam.Net param = new JCParam.Net();
        param.type = 0;
        // Both the new and old JCNet types are mapped to engine values before they are passed on.
        param.newNetType = translateToMtcNetType(newNetType);
        param.oldNetType = translateToMtcNetType(oldNetType);
        MtcEngine.getInstance().netChange(param);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected void addCallback(JCClientCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCClientCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * The state is updated synchronously before the onLogin task is posted, so getState() already
     * matches when handlers run. A failure returns the state to IDLE, which clears the userId,
     * server and login params. The state-change task is posted ahead of onLogin.
     */
    void notifyLogin(final boolean result, final int reason, boolean async) {
        if (result) {
            setState(STATE_LOGINED, false);
        } else {
            setState(STATE_IDLE, false);
        }

        JCLog.info(TAG, "async:%b notifyLogin", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Login result: %b Reason: %d", result, reason);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onLogin(result, reason);
                }
            }
        }, async);
    }

    /**
     * Every logout, local or server-initiated, ends in IDLE, which clears the per-login fields;
     * the reason is forwarded unchanged to each onLogout.
     */
    void notifyLogout(final int reason, boolean async) {
        setState(STATE_IDLE, false);

        JCLog.info(TAG, "async:%b notifyLogout", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Logout reason:%d", reason);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onLogout(reason);
                }
            }
        }, async);
    }

    void notifyStateChange(final int state, final int oldState, boolean async) {
        JCLog.info(TAG, "async:%b notifyStateChange", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "status %d->%d", oldState, state);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onClientStateChange(state, oldState);
                }
            }
        }, async);
    }

    /**
     * Repeating the current state does nothing and posts no event. Entering IDLE clears the
     * per-login data, and entering LOGINED refreshes JCNet's network type.
     */
    void setState(@ClientState int state, boolean async) {
        if (mState != state) {
            int old = mState;
            mState = state;
            notifyStateChange(mState, old, async);
            if (mState == STATE_IDLE) {
                doWhenIdle();
            } else if (mState == STATE_LOGINED) {
                JCNet.getInstance().updateNetType();
            }
        }
    }

    /**
     * Maps engine status codes to ClientReason values one by one; any code not listed, such as
     * 57613 or 57616, becomes REASON_OTHER.
     */
    @ClientReason
    int translateFromMtc(int mtcReason) {
        switch (mtcReason) {
            case 57600:
                return REASON_NONE;
            case 57601:
                return REASON_LOCAL_REQUEST;
            case 57602:
                return REASON_SEND_MESSAGE;
            case 57603:
                return REASON_AUTH;
            case 57604:
                return REASON_NOUSER;
            case 57605:
                return REASON_TIMEOUT;
            case 57606:
                return REASON_SERVER_BUSY;
            case 57607:
                return REASON_SERVER_NOT_REACH;
            case 57608:
                return REASON_SERVER_FORBIDDEN;
            case 57609:
                return REASON_SERVER_UNAVAILABLE;
            case 57610:
                return REASON_DNS_QUERY;
            case 57611:
                return REASON_NETWORK;
            case 57612:
                return REASON_SERVER_LOGOUT;
            case 57614:
                return REASON_INTERNAL;
            case 57615:
                return REASON_NO_RESOURCE;
            case 57617:
                return REASON_NO_NONCE;
            case 57618:
                return REASON_INVALID_AUTH_CODE;
            case 57619:
                return REASON_APPKEY;
            case 57620:
                return REASON_TOKEN_MISMATCH;
            default:
                return REASON_OTHER;
        }
    }

    // 将JCNet的网络类型转换为Mtc网络类型
    private int translateToMtcNetType(int netType) {
        // JCNet types other than 1, 2 and 3 fall through to -2.
        if (netType == 2) {
            return 0;
        } else if (netType == 1) {
            return 256;
        } else if (netType == 3) {
            return 2304;
        } else {
            return -2;
        }
    }

    /**
     * Runs when the engine reports a fetched name property. If that name differs from mUserId, it
     * writes mUserId back as the name; mDisplayName is not consulted.
     */
    private void dealName(String displayName) {
        if (!TextUtils.equals(mUserId, displayName)) {
            JCParam.UeProperty property = new JCParam.UeProperty();
            property.name = mUserId;
            MtcEngine.getInstance().setName(property);
        }
    }

    /**
     * The first three levels map to 0, 1 and 2; any other value, including LOG_LEVEL_DEBUG or an
     * out-of-range level, becomes 3.
     */
    private int translateToMtcSdkLog(int level) {
        if (level == LOG_LEVEL_DISABLE) {
            return 0;
        } else if (level == LOG_LEVEL_ERROR) {
            return 1;
        } else if (level == LOG_LEVEL_INFO) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Clears only the per-login fields. mServerUid, mDisplayName and mAppKey are kept. It is
     * called by setState on entering IDLE and by subLogin when the engine refuses the login.
     */
    private void doWhenIdle() {
        mLoginParam = null;
        mUserId = null;
        mServerAddress = null;
    }
}
