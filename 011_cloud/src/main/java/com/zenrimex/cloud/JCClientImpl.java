/*
 * Wraps the engine singleton as the client and tracks a numeric login state in mState. The
 * constructor initializes the network helper and the engine, and on success it registers this
 * object for engine and network events. login and logout start engine requests and set a pending
 * state. The engine's replies arrive in onNotify, which settles the state and reports to the
 * registered callbacks. Every report goes through setState and the notify methods, which post
 * callback work to the client thread. A login asked for during a logout is kept in mLoginTemp and
 * replayed when the engine reports that logout.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcUeDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class JCClientImpl extends JCClient implements MtcCliConstants, MtcEngine.MtcNotifyListener, JCNetCallback {

    Context mContext;
    private String mAppKey;
    private String mServer;
    private String mDeviceId;
    private String mHttpsProxy;
    /**
     * Login state as the branches and their log messages use it: 0 before a successful engine
     * init, 1 idle, 2 logging in, 3 logged in, 4 logging out.
     */
    private int mState;
    /**
     * Set from the engine's login-ok notification; getUserId reads the user database instead of
     * this field.
     */
    private String mUid;
    private String mDisplayName;
    /**
     * Read by index on the client thread in each notify method when the posted task runs; the
     * constructor adds the first entry and destroyObj empties the list.
     */
    private List<JCClientCallback> mCallbacks = new ArrayList<JCClientCallback>();
    /**
     * Login parameters saved when login is called during a logout; the logout notification in
     * onNotify consumes them, and logout discards them.
     */
    private JCParam.Login mLoginTemp;

    JCClientImpl(Context context, String appKey, JCClientCallback callback, Map<String, String> extra) {
        JCLog.info("JCClient", "Create");
        // 检查创建数据是否有效
        if (context == null) {
            throw new RuntimeException("JCClient Context cannot be null!");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("JCClient app key cannot be empty!");
        }
        if (callback == null) {
            throw new RuntimeException("JCClient callback cannot be null!");
        }
        // Keeps the application context, which lives as long as the process, rather than the
        // context the caller passed in.
        mContext = context.getApplicationContext();
        mState = 0;
        mAppKey = appKey;
        // 初始化音视频SDK
        JCParam.Init param = new JCParam.Init();
        param.context = mContext;
        // 通过extra设置创建扩展信息
        if (extra != null) {
            if (extra.containsKey("create_extra_sdk_info_dir")) {
                param.sdkInfoDir = extra.get("create_extra_sdk_info_dir");
            }
            if (extra.containsKey("create_extra_sdk_log_dir")) {
                param.sdkLogDir = extra.get("create_extra_sdk_log_dir");
            }
        }
        // Only a value above zero turns library loading on: "0" or "-1" gives false and "1" gives
        // true, and a missing key defaults to true; a non-numeric value makes Integer.valueOf
        // throw NumberFormatException out of the constructor.
        if (extra != null && extra.containsKey("create_extra_is_need_load_Library")) {
            int isNeedLoadLibrary = Integer.valueOf(extra
                    .get("create_extra_is_need_load_Library"));
            param.needLoadLibrary = isNeedLoadLibrary > 0 ? true : false;
        } else {
            param.needLoadLibrary = true;
        }
        param.logLevel = JCLog.getLevel();
        // The network helper is initialized before the engine, and whether or not the engine init
        // succeeds.
        JCNet.getInstance().initialize(mContext);
        // Only on success does the state become 1 and the callback and both listeners get
        // registered; on failure mState stays 0, so login fails with reason 1 and setForeground
        // does nothing.
        if (MtcEngine.getInstance().initialize(param).succ) {
            JCLog.info("JCClient", "Create.SDK initialized successfully");
            JCLog.info("JCClient", "Create.JC Ver=2.8.17");
            mServer = "http:cn.router.example:8080";
            mState = 1;
            mCallbacks.add(callback);
            mAppKey = appKey;
            // 通知监听
            MtcEngine.getInstance().addMtcNotifyListener(this);
            JCNet.getInstance().addCallback(this);
        } else {
            JCLog.error("JCClient", "Create.SDK initialized failed");
        }
    }

    @Override
    protected void destroyObj() {
        // Clearing the list first means tasks already posted by the notify methods find no
        // callbacks when they run; listeners are removed before each component is uninitialized.
        JCLog.info("JCClient", "DestroyObj");
        mCallbacks.clear();
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        JCNet.getInstance().removeCallback(this);
        JCNet.getInstance().uninitialize();
        MtcEngine.getInstance().uninitialize();
    }

    @Override
    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public void setForeground(final boolean foreground) {
        // Ignored in state 0. Moving to the foreground refreshes the network type at once; in
        // either direction the type is refreshed again after 1000 ms on the client thread, and
        // only then is the engine told.
        if (mState != 0) {
            // 切到前台时先更新网络信息
            if (foreground) {
                JCNet.getInstance().updateNetType();
            }
            // 延迟1000ms后再次更新网络信息并设置前后台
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
        // Read from the engine's user database, not from mUid or the last login arguments.
        return MtcUeDb.Mtc_UeDbGetUserName();
    }

    @Override
    public boolean setConfig(String key, String value) {
        // Only three keys are stored; any other key returns false and changes nothing. Stored
        // values are used by the next login, not applied at once, and a null key throws
        // NullPointerException from equals.
        JCLog.info("JCClient", "SetConfig.Key:%s.Value:%s", key, value);
        boolean result = true;
        // 记录配置
        if (key.equals("config_key_server_address")) {
            mServer = value;
        } else if (key.equals("config_key_device_id")) {
            mDeviceId = value;
        } else if (key.equals("config_key_https_proxy")) {
            mHttpsProxy = value;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public String getConfig(String key) {
        if (key.equals("config_key_server_address")) {
            return mServer;
        } else if (key.equals("config_key_device_id")) {
            // An empty or unset device id falls back to the engine's own device id; unknown keys
            // give an empty string.
            return TextUtils.isEmpty(mDeviceId) ? MtcEngine.getInstance().getDeviceId() : mDeviceId;
        } else if (key.equals("config_key_https_proxy")) {
            return mHttpsProxy;
        }
        return "";
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public boolean login(String userId, String password) {
        return login(userId, password, null);
    }

    @Override
    public boolean login(String userId, String password, JCClientLoginParam loginParam) {
        JCLog.info("JCClient", "Login.UserId:%s", userId);
        if (TextUtils.isEmpty(password)) {
            JCLog.error("JCClient", "Login.Password Is NULL");
            password = "123456";
        }

        boolean ret = false;
        // Branches on mState: 0 fails with reason 1, 1 starts a login, 3 reports success at once,
        // 4 queues the login until the logout ends, 2 asks the engine to refresh, and any other
        // value fails with reason 0.
        if (mState == 0) {
            // SDK未初始化
            JCLog.error("JCClient", "Login.SDK is unintialized");
            notifyLogin(false, 1, true);
        } else if (mState == 1) {
            if (TextUtils.isEmpty(userId)) {
                JCLog.error("JCClient", "Login.Account content is invalid");
                notifyLogin(false, 97, true);
                return false;
            }
            // User ids are 1 to 64 characters long, the first a letter, digit or +, and the rest
            // letters, digits or _ + . -; for example "alice.b" passes, while ".alice" or "a b"
            // fail with reason 97.
            String regex = "^[A-Za-z0-9+][A-Za-z0-9_+.-]{0,63}$";
            if (!userId.matches(regex)) {
                JCLog.error("JCClient", "Login.Account does not meet the rules");
                notifyLogin(false, 97, true);
                return false;
            }

            JCParam.Login param = new JCParam.Login();
            param.username = userId;
            param.password = password;
            param.server = mServer;
            param.appkey = mAppKey;
            param.deviceId = mDeviceId;
            param.autoCreate = true;
            param.proxy = mHttpsProxy;
            if (loginParam != null) {
                param.old = loginParam.isOld();
                param.type = loginParam.getType();
                param.token = loginParam.getToken();
                param.rootDer = loginParam.getRootDer();
                param.extraParams = loginParam.getExtraParams();
                param.certificate = loginParam.getCertificate();
                param.accountEntry = loginParam.getAccountEntry();
            }
            // Success here only means the request started: the state moves to 2 and the outcome
            // comes later as login-ok or login-fail in onNotify, while a failed call reports
            // reason 98 and returns to state 1 through notifyLogin.
            JCResult jcResult = MtcEngine.getInstance().login(param);
            if (jcResult.succ) {
                setState(2, true);
                ret = true;
            } else {
                JCLog.info("JCClient", "Login.Function Called Failed");
                notifyLogin(false, 98, true);
            }
        } else if (mState == 3) {
            JCLog.info("JCClient", "Login.Already Login");
            notifyLogin(true, 0, true);
            ret = true;
        } else if (mState == 4) {
            JCLog.info("JCClient", "Login.Login When Logouting");
            // Built like an immediate login, from the configuration current at this call, and sent
            // by onNotify when the engine reports the logout.
            mLoginTemp = new JCParam.Login();
            mLoginTemp.username = userId;
            mLoginTemp.password = password;
            mLoginTemp.server = mServer;
            mLoginTemp.appkey = mAppKey;
            mLoginTemp.deviceId = mDeviceId;
            mLoginTemp.autoCreate = true;
            mLoginTemp.proxy = mHttpsProxy;
            if (loginParam != null) {
                mLoginTemp.old = loginParam.isOld();
                mLoginTemp.type = loginParam.getType();
                mLoginTemp.token = loginParam.getToken();
                mLoginTemp.extraParams = loginParam.getExtraParams();
                mLoginTemp.rootDer = loginParam.getRootDer();
                mLoginTemp.certificate = loginParam.getCertificate();
                mLoginTemp.accountEntry = loginParam.getAccountEntry();
            }
            // The state goes to 2 at once, although no request reaches the engine until the logout
            // notification arrives.
            setState(2, true);
            ret = true;
        } else if (mState == 2) {
            JCLog.error("JCClient", "Login.Logining");
            // A login is already running, so the engine is asked to refresh rather than sent a
            // second request.
            MtcCli.Mtc_CliRefresh();
            ret = true;
        } else {
            JCLog.error("JCClient", "Login.Current status does not allow login");
            notifyLogin(false, 0, true);
        }

        return ret;
    }

    @Override
    public boolean logout() {
        JCLog.info("JCClient", "Logout");
        // Only states 2 and 3 send a logout; success moves to 4 and the result comes through
        // onNotify, while failure reports reason 0 and drops the state to 1.
        if (mState > 1 && mState < 4) {
            JCResult jcResult = MtcEngine.getInstance().logout(new JCParam.Logout());
            if (jcResult.succ) {
                setState(4, true);
            } else {
                notifyLogout(0, true);
            }
        } else if (mState == 4) {
            JCLog.info("JCClient", "Logout.Logouting");
        } else {
            JCLog.info("JCClient", "Logout.Currently logged out");
            //已经注销了
            notifyLogout(0, true);
        }
        // Clearing mLoginTemp cancels a login queued during a logout, so the logout notification
        // reports a logout instead of replaying it; every branch returns true.
        mLoginTemp = null;
        return true;
    }

    @Override
    public void setAppkey(String appkey) {
        mAppKey = appkey;
    }

    @Override
    public String getAppkey() {
        return mAppKey;
    }

    @Override
    public int sendOnlineMessage(String message, String userId) {
        JCLog.info("JCClient", String.format("SendOnlineMessage.Message:%s.UserId:%s", message, userId));
        // Sends only in state 3; otherwise it reports failure with id -1 and returns -1.
        if (mState != 3) {
            JCLog.error("JCClient", "SendOnlineMessage.Not Logined");
            notifyOnlineMessageSendResult(false, -1, true);
            return -1;
        }
        JCParam.SendOnlineMessage param = new JCParam.SendOnlineMessage();
        param.message = message;
        param.userId = userId;
        JCResult result = MtcEngine.getInstance().sendOnlineMessage(param);
        if (!result.succ) {
            JCLog.error("JCClient", "SendOnlineMessage.Function Called Failed");
            notifyOnlineMessageSendResult(false, result.cookie, true);
        }
        // The engine's cookie serves as the message id, and the later send-result notification
        // carries the same value in notify.cookie, so callers can match each result to its send.
        return result.cookie;
    }

    @Override
    public void onNotify(JCNotify notify) {
        // Only notifications of type 0 are handled; their cliNotify subtype drives the state
        // machine, and every report from here is posted with async false.
        if (notify.type != 0) {
            return;
        }

        if (notify.cliNotify.type == 1) {
            mUid = notify.cliNotify.loginOk.uid;
            notifyLogin(true, 0, false);
        } else if (notify.cliNotify.type == 2) {
            // Engine status codes go through translateFromMtc, so 57605 becomes 3 and any code it
            // does not list becomes 100.
            int reason = translateFromMtc(notify.cliNotify.loginFail.statusCode);
            notifyLogin(false, reason, false);
        } else if (notify.cliNotify.type == 3) {
            // 注销后若有待登录参数则重新登录
            if (mLoginTemp != null) {
                // The state is already 2 from the earlier login call, so success only logs and the
                // result arrives later as login-ok or login-fail; mLoginTemp is cleared either
                // way, so the saved request runs once.
                JCResult result = MtcEngine.getInstance().login(mLoginTemp);
                if (result.succ) {
                    JCLog.info("JCClient", "login after did logout");
                } else {
                    JCLog.info("JCClient", "login failed after did logout");
                    notifyLogin(false, 98, false);
                }
                mLoginTemp = null;
            } else {
                notifyLogout(0, false);
            }
        } else if (notify.cliNotify.type == 4) {
            // 注销完成
            int reason = translateFromMtc(notify.cliNotify.logouted.statusCode);
            notifyLogout(reason, false);

            setState(1, false);
        } else if (notify.cliNotify.type == 5) {
            // Types 5 and 6 set states 2 and 3 straight from the engine, with no onLogin callback.
            setState(2, false);
        } else if (notify.cliNotify.type == 6) {
            setState(3, false);
        } else if (notify.cliNotify.type == 7) {
            // Makes the name the engine reports match the local user id; see dealName.
            dealName(notify.cliNotify.propertyGetOk.name);
        } else if (notify.cliNotify.type == 8) {
            // 发送在线消息
            notifyOnlineMessageSendResult(notify.cliNotify.sendOnlineMessage.succ,
                    notify.cookie, false);
        } else if (notify.cliNotify.type == 9) {
            // 收到在线消息
            notifyOnlineMessageReceived(notify.cliNotify.recvOnlineMessage.text, notify.cliNotify.recvOnlineMessage.userId);
        }
    }

    @Override
    public void onNetChange(int netType, int lastNetType) {
        JCLog.info("JCClient", "OnNetChange.Type:%d.OldType:%d", netType, lastNetType);
        JCParam.Net param = new JCParam.Net();
        // Both network types go through translateToMtcNetType, so 1 becomes 0x100 and any type it
        // does not list becomes -2.
        param.type = 0;
        param.newNetType = translateToMtcNetType(netType);
        param.oldNetType = translateToMtcNetType(lastNetType);
        MtcEngine.getInstance().netChange(param);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected void addCallback(JCClientCallback callback) {
        // Duplicates are not checked, so a callback added twice is called twice for each event.
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCClientCallback callback) {
        // Removes only the first matching entry.
        mCallbacks.remove(callback);
    }

    void notifyLogin(final boolean result, final int reason, boolean async) {
        // The state changes before the callbacks are posted: success moves to 3, and failure moves
        // to 1 except from 0, which keeps an uninitialized client at 0; the async flag is passed
        // on to the client thread's post.
        if (result) {
            setState(3, async);
        } else if (mState != 0) {
            setState(1, async);
        }
        JCLog.info("JCClient", "Login result: %b Reason: %d", result, reason);
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onLogin(result, reason);
                }
            }
        }, async);
    }

    void notifyLogout(final int reason, boolean async) {
        JCLog.info("JCClient", "NotifyLogout.Reason:%d", reason);
        // Always moves to state 1 before posting onLogout, whatever the current state.
        setState(1, async);
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onLogout(reason);
                }
            }
        }, async);
    }

    void notifyStateChange(final int state, final int old, boolean async) {
        JCLog.info("JCClient", "NotifyStateChange.OldState:%d->State:%d", old, state);
        // Called by setState only when the value really changes, with the new state first and the
        // old one second.
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onClientStateChange(state, old);
                }
            }
        }, async);
    }

    void notifyOnlineMessageSendResult(final boolean result, final int messageId, boolean async) {
        JCLog.info("JCClient", "NotifyOnlineMessageSendResult.Result:%b.MessageId:%d", result, messageId);
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onOnlineMessageSendResult(result, messageId);
                }
            }
        }, async);
    }

    void notifyOnlineMessageReceived(final String message, final String userId) {
        JCLog.info("JCClient", "NotifyOnlineMessageReceived.Message:%s.UserId:%s", message, userId);
        // Always posted with async false, because its only caller is onNotify.
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mCallbacks.size(); i++) {
                    mCallbacks.get(i).onOnlineMessageReceived(message, userId);
                }
            }
        }, false);
    }

    void setState(int state, boolean async) {
        // Setting the current value again does nothing: setState(3) while already in 3 fires no
        // state-change event and no network refresh. Entering 3 from another state refreshes the
        // network type.
        if (mState != state) {
            int old = mState;
            mState = state;
            notifyStateChange(mState, old, async);
            if (mState == 3) {
                JCNet.getInstance().updateNetType();
            }
        }
    }

    int translateFromMtc(int reason) {
        // Only the seven listed engine codes are recognized: 57600 gives 0 and 57619 gives 5, for
        // example, and every other code gives 100.
        switch (reason) {
            case 57600:
                return 0;
            case 57603:
                return 6;
            case 57604:
                return 7;
            case 57605:
                return 3;
            case 57611:
                return 4;
            case 57612:
                return 8;
            case 57619:
                return 5;
            default:
                return 100;
        }
    }

    private int translateToMtcNetType(int type) {
        // Types other than 1, 2 and 3 all map to -2.
        if (type == 2) {
            return 0;
        } else if (type == 1) {
            return 0x100;
        } else if (type == 3) {
            return 0x900;
        }
        return -2;
    }

    private void dealName(String name) {
        // When the engine reports a name that differs from the current user id, the user id is
        // written back as the name; an equal name causes no call, and TextUtils.equals also counts
        // two nulls as equal.
        if (!TextUtils.equals(getUserId(), name)) {
            JCParam.UeProperty param = new JCParam.UeProperty();
            param.name = getUserId();
            MtcEngine.getInstance().setName(param);
        }
    }
}
