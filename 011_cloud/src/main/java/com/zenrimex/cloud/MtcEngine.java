/*
 * Wraps a native communication client, reached through static Mtc* bindings, behind one
 * process-wide engine that turns JCParam requests into client calls and returns JCResult values,
 * usually with a request cookie. Callers must run initialize first, which loads the native
 * libraries, creates log and profile directories, starts the client and registers the callback,
 * and then login, which configures the account and starts signing in. Results come back from
 * native code through the static notified callback into dealNotify, which updates login and logout
 * timers and then passes a JCNotify to every registered listener. dealActive combines the
 * foreground flag, network availability and the call flags to decide whether the client is woken,
 * put to sleep or left alone. Login and logout each arm a one-shot timeout on a single-thread
 * scheduler, and that timeout posts its work back to the client thread.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyvabex.cloud.avatar.ZpandTimer;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcCc;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcCliDb;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcConfDb;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcFs2;
import com.cyvabex.cloud.lemon.MtcGroupConstants;
import com.cyvabex.cloud.lemon.MtcImConstants;
import com.cyvabex.cloud.lemon.MtcImDb;
import com.cyvabex.cloud.lemon.MtcMedia;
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
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the constant interfaces so that codes such as ZOK, ZFALSE, ZINVALIDID and ZMAXUINT
 * can be used without qualification throughout the class.
 */
class MtcEngine implements MtcConstants, 
        MtcCliConstants, 
        MtcConfConstants, 
        MtcUserConstants,
        MtcImConstants,
        MtcUeConstants, 
        MtcGroupConstants {

    static final String TAG = MtcEngine.class.getSimpleName();
    /**
     * Log tag for messages passed to log(), and also the name under which login registers the
     * trust certificate.
     */
    static final String JCSDK = "JCSDK";

    /**
     * Read by dealActive: when the app is in the background or offline and either of these is
     * true, the client is neither woken nor put to sleep. This class only reads them.
     */
    protected boolean hasCalls = false;
    protected boolean hasMediaChannel = false;
    protected boolean sendAlert = true;

    /**
     * Starts true, so before the first setForeground call the engine counts as being in the
     * foreground; changed only through setForeground.
     */
    private boolean mForeground = true;
    
    /**
     * Created on the first addMtcNotifyListener call. Until then dealNotify returns at once, so it
     * neither logs nor does its login and logout handling.
     */
    private Set<MtcNotifyListener> mMtcNotifyListeners;
    
    private boolean mHasInit = false;
    
    private Context mContext;
    /**
     * Kept so that dealNotify can reuse username, password and autoCreate when a login failure
     * leads to automatic account creation.
     */
    private JCParam.Login mLoginParam;
    
    /**
     * Shared request counter. It is pre-incremented before each use, so the first cookie is 1.
     * Methods hand the value back in JCResult so that callers can match it with the cookie on a
     * later notification. As a Java int it wraps to negative after Integer.MAX_VALUE.
     */
    private int mCookie = 0;
    
    /**
     * Set false only when netChange reports newNetType -2; any other type sets it true again.
     */
    private boolean mHasNet = true;
    
    /**
     * Used only for the login and logout timeouts. Its tasks do no client work themselves and just
     * post to the client thread.
     */
    private ScheduledExecutorService mScheduledExecutor = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture mLoginScheduled;
    private ScheduledFuture mLogoutScheduled;
    
    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, under
     * class-initialization locking.
     */
    private static final class MtcEngineHolder {
        private static final MtcEngine INSTANCE  = new MtcEngine();
    }
 
    static MtcEngine getInstance() {
        return MtcEngineHolder.INSTANCE;
    }
    
    private MtcEngine() {
    }
    
    /**
     * Uses the same counter as the inline ++mCookie calls, so the value it returns equals mCookie
     * right afterwards.
     */
    int genCookie() {
        return ++mCookie;
    }
    
    /**
     * Receives every JCNotify that dealNotify builds, on whatever thread delivers the native
     * callback or the posted timeout task.
     */
    interface MtcNotifyListener {
        void onNotify(JCNotify notify);
    }

    /**
     * Returns false without setting mHasInit if the ABI is unsupported, a native library fails to
     * link or client init fails. Only a full pass marks the engine initialized.
     */
    JCResult initialize(JCParam.Init param) {
        mContext = param.context;

        // Checked before loading any library, so an unsupported device gets a false result instead
        // of an UnsatisfiedLinkError.
        if (!isSupport()) {
            JCLog.error(TAG, "not support");
            return new JCResult(false);
        }

        // With needLoadLibrary false the caller must have loaded both libraries already, or the
        // later native calls will fail to link.
        if (param.needLoadLibrary) {
            try {
                System.loadLibrary("zmf");
                System.loadLibrary("mtc");
            } catch (UnsatisfiedLinkError e) {
                JCLog.error(TAG, "Link error");
                return new JCResult(false);
            }
        }
        
        // The default is written back into the caller's param object, and the log and profile
        // paths below are derived from it.
        if (TextUtils.isEmpty(param.sdkInfoDir)) {
            param.sdkInfoDir = JCUtils.getSdkInfoDir(mContext);
        }
        
        String packageName = mContext.getPackageName();
        MtcCliCfg.Mtc_CliCfgSetAppVer(JCUtils.getAppVersion(mContext));
        
        MtcCliCfg.Mtc_CliCfgSetLogLevel(param.logLevel);
        String logDir = param.sdkLogDir;
        // With no explicit log directory, logs go under sdkInfoDir: for example "/x/sdk" becomes
        // "/x/sdk/log". The result of mkdirs is ignored.
        if (TextUtils.isEmpty(logDir)) {
            logDir = param.sdkInfoDir + "/log";
        }
        new File(logDir).mkdirs();

        MtcCliCfg.Mtc_CliCfgSetLogDir(logDir);
        MtcCliCfg.Mtc_CliCfgSetAppVer(JCUtils.getAppVersion(mContext));
        MtcCliCfg.Mtc_CliCfgSetContext(mContext);
        ZpandTimer.init(mContext, packageName);

        // Profiles live in sdkInfoDir + "/profiles". This directory must exist before Mtc_CliInit,
        // which receives it.
        String profileDir = param.sdkInfoDir + "/profiles";
        new File(profileDir).mkdirs();
        
        if (MtcCli.Mtc_CliInit(profileDir, null) != ZOK) {
            JCLog.error(TAG, "initialized failed");
            return new JCResult(false);
        }

        MtcCliCfg.Mtc_CliCfgSetLogSize(20, 5000000);

        // Native code calls back through a JNI-style class path, here
        // "com/zenrimex/cloud/MtcEngine", and the static method name "notified". Renaming or
        // moving either stops every notification.
        String className = MtcEngine.class.getName();
        className = className.replace('.', '/');
        MtcCli.Mtc_CliSetJavaNotify(className, "notified");

        // While no current user is set, each pass deletes whatever profile is at index 0, so at
        // most profSize profiles are removed. If a current user exists, the loop deletes nothing.
        int profSize = MtcProf.Mtc_ProfGetUserSize();
        for (int i = 0; i < profSize; i++) {
            if (TextUtils.isEmpty(MtcProf.Mtc_ProfGetCurUser())) {
                MtcProf.Mtc_ProfDeleteUser(MtcProf.Mtc_ProfGetUser(0));
            }
        }

        mHasInit = true;
        return new JCResult(true);
    }
    
    /**
     * Destroys the client only once and flips mHasInit back to false, so a later initialize can
     * start again.
     */
    void uninitialize() {
        if (mHasInit) {
            MtcCli.Mtc_CliDestroy();
            mHasInit = !mHasInit;
        }
    }
    
    boolean getInit() {
        return mHasInit;
    }

    /**
     * Only type 0 is handled. The client is told about the new network type first, then mHasNet
     * and dealActive decide whether to wake it or let it sleep.
     */
    void netChange(JCParam.Net param) {
        if (param.type == 0) {
            MtcCli.Mtc_CliNetworkChanged(param.newNetType);
            mHasNet = param.newNetType != -2;
            if (MtcCli.Mtc_CliGetState() == 2) {
            }
            dealActive();
        }
    }

    /**
     * A foreground change takes effect at once through dealActive, but only after the client has
     * left state 0.
     */
    void setForeground(boolean foreground) {
        mForeground = foreground;
        dealActive();
    }
    
    String getDeviceId() {
        return MtcCli.Mtc_CliGetDevId();
    }
    
    /**
     * Selecting the camera with SelfHelpInit must come before starting the recording; the result
     * reflects only the start call.
     */
    JCResult startHelpSelfRecord(JCParam.StartSelfHelp param) {
        MtcConf.Mtc_ConfSelfHelpInit(param.cameraId);
        int ret = MtcConf.Mtc_ConfSelfHelpRecordStart(param.recordPath, 
                param.width, 
                param.height, 
                param.fps, 
                param.bitrate);
        return new JCResult(ret == Mtc.ZOK);
    }
    
    JCResult stopHelpSelfRecord() {
        int ret = MtcConf.Mtc_ConfSelfHelpRecordStop();
        return new JCResult(ret == Mtc.ZOK);
    }
    
    JCResult detachSelfHelpRecordCaptureSoure(String captureId) {
        int ret = MtcConf.Mtc_ConfSelfHelpRecordCaptureSoureDetach(captureId);
        return new JCResult(ret == Mtc.ZOK);
    }
    
    JCResult attachSelfHelpRecordCaptureSoure(String captureId) {
        int ret = MtcConf.Mtc_ConfSelfHelpRecordCaptureSoureAttach(captureId);
        return new JCResult(ret == Mtc.ZOK);
    }
    
    /**
     * Order matters here. The client is opened for the username, the account and network settings
     * are written, ApplyAll commits them, the provision is saved, the client is started, and only
     * then is login requested. The real outcome arrives later as a login notification.
     */
    JCResult login(JCParam.Login param) {
        mLoginParam = param;

        // Opens the client under the username before any of the database setters below, which
        // write into that opened account.
        MtcCli.Mtc_CliOpen(param.username);
        
        MtcUeDb.Mtc_UeDbSetUserName(param.username);
        MtcUeDb.Mtc_UeDbSetNetwork(param.server);
        MtcUeDb.Mtc_UeDbSetAppKey(param.appkey);
        // The certificate and account entry are set only when non-empty, so earlier values are not
        // overwritten with blanks.
        if (!TextUtils.isEmpty(param.certificate)) {
            MtcCliDb.Mtc_CliDbSetTrustCert(1, JCSDK, param.certificate);
            JCLog.info(TAG, "Certificate:%s", param.certificate);
        }
        if (!TextUtils.isEmpty(param.accountEntry)) {
            MtcUeDb.Mtc_UeDbSetEntry(param.accountEntry);
            JCLog.info(TAG, "AccountEntry:%s", param.accountEntry);
        }
        MtcUeDb.Mtc_UeDbSetPassword(param.password);
        MtcUeDb.Mtc_UeDbSetIdType(3);

        MtcImDb.Mtc_ImDbSetAutoRecv(true);
        MtcCliDb.Mtc_CliDbSetHttpProxy(param.proxy);
        MtcConfDb.Mtc_ConfDbSetStsEnable(false);
        MtcCliDb.Mtc_CliDbSetCommonMtuSize(1300);
        MtcConfDb.Mtc_ConfDbSetMtuSize(1236);

        //强制登录
        MtcCliDb.Mtc_CliDbSetForceLogin(true);
        
        if (!TextUtils.isEmpty(param.rootDer)) {
            JCLog.info(TAG, "RootDer " + param.rootDer);
            MtcCliDb.Mtc_CliDbSetRootDerData(param.rootDer);
        }
        
        // With a token, the old mode applies it as is. The newer mode wraps it as JSON, for
        // example {"token":"t","type":"k","params":...,"version":"v2"}.
        if (!TextUtils.isEmpty(param.token)) {
            JCLog.info(TAG, "Token applied, Old:%b", param.old);
            if (param.old) {
                MtcCli.Mtc_CliApplyThirdToken(param.token);
            } else {
                JSONObject json = new JSONObject();
                try {
                    json.put("token", param.token);
                    json.put("type", param.type);
                    json.put("params", param.extraParams);
                    json.put("version", "v2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JCLog.info(TAG, "old:false type:%s", param.type);
                MtcCli.Mtc_CliApplyTokens(json.toString());
            }
        }

        // Mtc_CliDbApplyAll commits every database setting above. Settings added after this line
        // would not be included in this apply.
        MtcCliDb.Mtc_CliDbSetLogCollectionEnable(true);
        MtcCliDb.Mtc_CliDbSetAlwaysWorkMode(true);
        MtcCliDb.Mtc_CliDbApplyAll();
        
        MtcProf.Mtc_ProfSaveProvision();
        MtcCli.Mtc_CliStart();

        ZmfEngine.getInstance().pushLog();
        MtcImDb.Mtc_ImDbSetAutoRecv(true);

        // Device details are reported after Mtc_CliStart and before the login request.
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_sw_version", Build.VERSION.RELEASE);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_model", Build.MODEL);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_vendor", Build.MANUFACTURER);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.client_version", MtcVer.Mtc_GetLemonVersion());
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.lang", Locale.getDefault().toString());
        MtcUeDb.Mtc_UeDbSetTargetInfo("CallCenter-Android");
        // The timeout is armed only when the login request is accepted. A rejected request returns
        // false and leaves no timer running.
        if (ZOK == MtcCli.Mtc_CliLogin(1, null)) {
            startLoginTimer(param.timeout);
            return new JCResult(true);
        } else {
            return new JCResult(false);
        }
    }
    
    /**
     * Stops a pending login timeout first, so it cannot fire during logout. If the client rejects
     * the logout, forceLogout is posted to the client thread; otherwise a logout timeout is armed.
     * Either way the method returns true, and the outcome comes as a notification.
     */
    JCResult logout(final JCParam.Logout param) {
        stopLoginTimer();
        
        if (MtcCli.Mtc_CliLogout() != ZOK) {
            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    forceLogout();
                }
            });
        } else {
            startLogoutTimer(param.timeout);
        }

        return new JCResult(true);
    }
    
    /**
     * Consumes a cookie but does not return it, so a caller cannot match the property-set
     * notification by cookie.
     */
    JCResult setName(JCParam.UeProperty param) {
        int ret = MtcUe.Mtc_UeSetProperty(++mCookie, "Basic.NickName", param.name);
        return new JCResult(ret == ZOK);
    }
    
    /**
     * The user id is turned into a URI first. The returned cookie is the one just used for the
     * send.
     */
    JCResult sendOnlineMessage(JCParam.SendOnlineMessage param) {
        int ret = MtcUe.Mtc_UeSendOnlineMessage(++mCookie, userIdToUserUri(param.userId), param.message, 60);
        return new JCResult(ret == ZOK, mCookie, 0);
    }
    
    JCResult callCenterQueryAllGroups() {
        int ret = MtcCc.Mtc_CcGetAllGroups(++mCookie);
        return new JCResult(ret == ZOK, mCookie, 0);
    }

    JCResult addPushInfo(JCParam.Push param) {
        int ret = MtcCli.Mtc_CliSetPushParm(param.data);
        return new JCResult(ret == ZOK);
    }
    
    /**
     * Type 0 uploads the file for the signed-in user's uid and type 1 downloads from uri. For
     * these, success means the call did not return ZINVALIDID, and that raw return value goes into
     * the third JCResult field. Any other type makes no transfer call.
     */
    JCResult dealFile(JCParam.FileDeal param) {
        int ret = ZFALSE;
        if (param.type == 0) {
            ret = MtcFs2.Mtc_Fs2Upload(++mCookie,
                    MtcUe.Mtc_UeGetUid(),
                    param.path,
                    param.expireTime);
            return new JCResult(ret != ZINVALIDID, mCookie, ret);
        } else if (param.type == 1) {
            ret = MtcFs2.Mtc_Fs2Download(++mCookie,
                    param.uri,
                    param.path,
                    0L);
            return new JCResult(ret != ZINVALIDID, mCookie, ret);
        } else if (param.type == 2) {
            
        }
        return new JCResult(ret == ZOK);
    }
    
    /**
     * Before initialize, the native logger is not set up, so messages go to android.util.Log.
     * After it, each message is written to both the normal and the collection log. Types other
     * than 0 and 1 are ignored but still return true.
     */
    JCResult log(JCParam.Log param) {
        if (param.type == 0) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogInfoStr(JCSDK, param.log);
                MtcUtil.Mtc_AnyLogCollectInfoStr(JCSDK, param.log);
            } else {
                Log.i(JCSDK, param.log);
            }
        } else if (param.type == 1){
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogErrStr(JCSDK, param.log);
                MtcUtil.Mtc_AnyLogCollectErrStr(JCSDK, param.log);
            } else {
                Log.e(JCSDK, param.log);
            }
        }
        return new JCResult(true);
    }
    
    /**
     * The cookie is kept in a local so that the value returned is exactly the one sent, instead of
     * rereading the shared counter.
     */
    JCResult queryConf(JCParam.ConfQuery param) {
        int cookie = ++mCookie;
        int ret = MtcConf.Mtc_ConfQueryRoom(0, param.channelId, cookie);
        return new JCResult(ret == ZOK, cookie, 0);
    }
    
    /**
     * Builds the state bitmask from 1|2 = 3, then adds 8 for local audio and 4 for local video.
     * For example, both on gives 15, and audio only gives 11. Success returns the room id from the
     * join call.
     */
    JCResult joinConf(JCParam.ConfJoin param) {
        // conference state flags
        int role = 1;
        role |= 2;
        
        if (param.localAudio) {
            role |= 8;
        }
        
        if (param.localVideo) {
            role |= 4;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("MtcConfStateKey", role);

            if (!TextUtils.isEmpty(param.serialNumber)) {
                json.put("MtcConfUserDefinedMidKey", param.serialNumber);
            }
            
            int roomId = 0;
            // URI mode joins with Mtc_ConfJoin, the state and display name, and the fixed role
            // value 7. Room mode sends the full option set below through Mtc_ConfJoinRoom.
            if (param.joinUriMode) {
                //uri join
                json.put("MtcConfDisplayNameKey", param.displayName);
                roomId = MtcConf.Mtc_ConfJoin(param.channelId, genCookie(), param.password, 7, json.toString());
            } else {
                json.put("MtcConfCapacityKey", param.capacity);

                if (!TextUtils.isEmpty(param.webCastingUri)) {
                    json.put("MtcConfWebCastingUriKey", param.webCastingUri);
                }
                if (!TextUtils.isEmpty(param.password)) {
                    json.put("MtcConfPasswordKey", param.password);
                }
                if (!TextUtils.isEmpty(param.svcResolution)) {
                    json.put("MtcConfResolutionInfoKey", param.svcResolution);
                }
                if (!TextUtils.isEmpty(param.layoutType)) {
                    json.put("MtcConfRecLayoutTypeKey", param.layoutType);
                }
                json.put("MtcConfQualityGradeKey", param.maxResolution);
                json.put("MtcConfFpsKey", param.maxFrameRate);
                // The ratio is sent as a string, for example 1.5f becomes "1.5", not as a number.
                json.put("MtcConfImageRatioKey", String.valueOf(param.wholeRatio));
                json.put("MtcConfSecurityKey",param.securityType);

                if (param.smoothMode) {
                    json.put("MtcConfSmoothModeKey", true);
                }

                // A value of -1 means the key is left out; any other value, 0 included, is sent.
                if (param.heartbeatTime != -1) {
                    json.put("MtcConfHbTimeKey", param.heartbeatTime);
                }
                if (param.heartbeatTimeout != -1) {
                    json.put("MtcConfHbTimeoutKey", param.heartbeatTimeout);
                }
                json.put("MtcConfVideoSquareKey", param.square);

                if (!TextUtils.isEmpty(param.extraInfo)) {
                    json.put("MtcConfExInfoKey", param.extraInfo);
                }

                roomId = MtcConf.Mtc_ConfJoinRoom(param.regionId, param.channelId, ++mCookie, param.displayName, true, json.toString());
            }

            // ZMAXUINT is the failure value for both join calls. Anything else is returned as the
            // room id.
            if (roomId != ZMAXUINT) {
                return new JCResult(true, roomId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }
    
    /**
     * OR-ing with 7 always sets the three low bits of the caller's role: 0 becomes 7, and 8
     * becomes 15. The state is fixed at 1|2|8|4 = 15, and the password is always empty.
     */
    JCResult joinConfEx(JCParam.ConfJoinEx param) {
        int role = param.role | 7;
        // conference state flags
        int state = 1;
        state |= 2;
        state |= 8;
        state |= 4;

        JSONObject jo = new JSONObject();
        try {
            jo.put("MtcConfStateKey", state);
            jo.put("MtcConfDisplayNameKey", param.displayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int meetingId = MtcConf.Mtc_ConfJoin(param.confUri,
                ++mCookie, "", role,
                jo.toString());
        if (meetingId != ZMAXUINT) {
            return new JCResult(true, meetingId);
        }
        return new JCResult(false);
    }
    
    /**
     * Type 0 leaves and type 1 cancels a reservation. Any other type keeps ZFAILED and returns
     * false.
     */
    JCResult leaveConf(JCParam.ConfLeave param) {
        int ret = Mtc.ZFAILED;
        if (param.type == 0) {
            ret = MtcConf.Mtc_ConfLeave(param.confId);
        } else if (param.type == 1) {
            ret = MtcConf.Mtc_ConfCancelReservation(0L,param.confId);
        }
        return new JCResult(ret == ZOK);
    }

    /**
     * Without a target the message goes to the whole conference, and content longer than 24 * 1024
     * = 24576 chars (counted by length(), not bytes) is refused. The size check applies only to
     * this branch. A type containing the quoted token "text" is sent as text; anything else is
     * sent as typed data.
     */
    JCResult sendConfMessage(JCParam.ConfMessage param) {
        int ret = Mtc.ZFAILED;
        if (TextUtils.isEmpty(param.toUserID)) {
            if (param.content.length() > 24 * 1024) {
                JCLog.error(TAG, "SendConfMessage.Error: content is too long");
            } else {
                if (param.type.contains("\"text\"")) {
                    ret = MtcConf.Mtc_ConfSendText(param.confId, null, param.content);
                } else {
                    ret = MtcConf.Mtc_ConfSendData(param.confId, null, param.type, param.content);
                }
            }
        } else {
            String uri = userIdToUserUri(param.toUserID);
            if (param.type.contains("\"text\"")) {
                ret = MtcConf.Mtc_ConfSendText(param.confId, uri, param.content);
            } else {
                ret = MtcConf.Mtc_ConfSendData(param.confId, uri, param.type, param.content);
            }
        }
        return new JCResult(ret == ZOK);
    }
    
    /**
     * Names that do not start with "Mtc" get the "MtcConfCmd" prefix, so "Mute" is sent as
     * "MtcConfCmdMute". The change is written back into param.name.
     */
    JCResult confSendCmd(JCParam.ConfCommand param) {
        if (!param.name.startsWith("Mtc")) {
            param.name = "MtcConfCmd" + param.name;
        }
        int ret = MtcConf.Mtc_ConfCommand(param.confId, param.name, param.param);
        return new JCResult(ret == MtcConstants.ZOK);
    }
    
    /**
     * Dispatches on param.type. Types 0, 1 and 2 start or stop sending with the values 1, 2 and 3.
     * 3 requests a remote video, 4 switches the camera, 5 subscribes to audio, 6 controls CDN, 7
     * the remote recording, 8 a merged media recording and 9 screen sharing. Unknown types make no
     * call.
     */
    JCResult confMedia(JCParam.ConfMedia param) {
        int ret = ZFALSE;
        if (param.type == 2) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfStartSend(param.confId, 3);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(param.confId, 3);
            }
        } else if (param.type == 0) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfStartSend(param.confId, 1);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(param.confId, 1);
            }
        } else if (param.type == 1) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfStartSend(param.confId, 2);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(param.confId, 2);
            }
        } else if (param.type == 5) {
            ret = MtcConf.Mtc_ConfSubscribeAudio(param.confId, param.on);
        } else if (param.type == 3) {
            try {
                JSONObject json = new JSONObject();
                json.put("MtcConfUserUriKey", param.uri);
                json.put("MtcConfPictureSizeKey", param.pictureSize);
                json.put("MtcConfFrameRateKey", param.frameRate);
                ret = MtcConf.Mtc_ConfCommand(param.confId, "MtcConfCmdRequestVideo", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (param.type == 4) {
            ret = MtcConf.Mtc_ConfSetVideoCapture(param.confId, param.camera);
        } else if (param.type == 8) {
            if (param.on) {
                try {
                    JSONObject json = new JSONObject();
                    // In the media-record options, -1 leaves a setting out. The audio, video, self
                    // and size flags are always sent.
                    if (param.mergeMode != -1) {
                        json.put("MergeMode",param.mergeMode);
                    }
                    if (param.recordResolution != -1) {
                        json.put("VideoLevel", param.recordResolution);
                    }
                    if(!TextUtils.isEmpty(param.filePath)) {
                        json.put("FileName", param.filePath);
                    }
                    if (param.frameRate != -1) {
                        json.put("MergeFPS",param.frameRate);
                    }
                    json.put("RecAudio",param.audio);
                    json.put("RecVideo",param.video);
                    json.put("MergeSelf",param.recordSelf);
                    json.put("MergeHeight",param.videoHeight);
                    json.put("MergeWidth",param.videoWidth);

                    ret = MtcConf.Mtc_ConfCommand(param.confId, "Mtc_ConfStartMediaRecord", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error here returns false at once, without sending a partial command.
                    return new JCResult(false);
                }
            } else {
                ret = MtcConf.Mtc_ConfCommand(param.confId, "Mtc_ConfStopMediaRecord", null);
            }
        } else if (param.type == 6) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfStartCdn(param.confId);
            } else {
                ret = MtcConf.Mtc_ConfStopCdn(param.confId);
            }
        } else if(param.type == 7) {
            // Remote recording always sends VideoLevel, fps, bitrate and size. Merge mode, file
            // key, file name and watermark are added only when set.
            if (param.on) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("VideoLevel", param.recordResolution);

                    if (param.mergeMode != -1) {
                        json.put("MergeMode",param.mergeMode);
                    }

                    json.put("MergeFPS",param.frameRate);
                    json.put("MergeBitrate", param.iBitrate);
                    json.put("MergeHeight",param.videoHeight);
                    json.put("MergeWidth",param.videoWidth);


                    json.put("MtcConfIsVideoKey",param.isVideo);

                    // Storage
                    try {
                        JSONObject jsonStroage;
                        if (TextUtils.isEmpty(param.storage)) {
                            jsonStroage = new JSONObject();
                        } else {
                            jsonStroage = new JSONObject(param.storage);
                        }
                        if (!TextUtils.isEmpty(param.protocol)) {
                            jsonStroage.put("Protocol", param.protocol);
                        }
                        if (jsonStroage.length() > 0) {
                            json.put("Storage", jsonStroage);
                        }
                    } catch (Exception e) {
                        JCLog.error(TAG, "Storage.Error:%s.Storage:%s.Protocol:%s", e.getMessage(),param.storage,param.protocol);
                    }

                    if (!TextUtils.isEmpty(param.remoteFileName)) {
                        json.put("FileKey", param.remoteFileName);
                    }
                    if(!TextUtils.isEmpty(param.fileName)) {
                        json.put("FileName", param.fileName);
                    }

                    if (param.recWatermarkText != null && param.recWatermarkText.length() > 0) {
                        json.put("RecordWatermarkText", param.recWatermarkText);
                    }

                    JCLog.info(TAG, "EnableRemoteRecord:%s",json.toString());
                    ret = MtcConf.Mtc_ConfCommand(param.confId, "MtcConfCmdReplayStartRecord", json.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    return new JCResult(false);
                }
            } else {
                ret = MtcConf.Mtc_ConfCommand(param.confId, "MtcConfCmdReplayStopRecord", null);
            }
        } else if (param.type == 9) {
            // Turning sharing on sets this user as the screen user before attaching the capture.
            // Turning it off clears the capture before the user. Each second step runs only if the
            // first returned ZOK.
            if (param.on) {
                ret = MtcConf.Mtc_ConfSetScreenUser(param.confId, MtcUe.Mtc_UeGetUri(), "");
                if (ret == Mtc.ZOK) {
                    ret = MtcConf.Mtc_ConfSetScreenCapture(param.confId, param.camera);
                }
            } else {
                ret = MtcConf.Mtc_ConfSetScreenCapture(param.confId, "");
                if (ret == Mtc.ZOK) {
                    ret = MtcConf.Mtc_ConfSetScreenUser(param.confId, null, "");
                }
            }
        }
        return new JCResult(ret == ZOK);
    }
    
    /**
     * Always returns true. Config, Network and Transport fall back to "" when empty, and each
     * participant appears only if it has statistics, keyed by user id: for example
     * {"Config":"..","Network":"","Transport":"..","Participants":[{"u1":".."}]}. A JSON error
     * yields true with "".
     */
    JCResult confStatistics(JCParam.ConfStatistics param) {
        try {
            JSONObject json = new JSONObject();
            String tmp = MtcConf.Mtc_ConfGetStatistics(param.confId, "MtcConfStsConfig", null);
            if (TextUtils.isEmpty(tmp)) tmp = "";
            json.put("Config", tmp);
            tmp = MtcConf.Mtc_ConfGetStatistics(param.confId, "MtcConfStsNetwork", null);
            if (TextUtils.isEmpty(tmp)) tmp = "";
            json.put("Network", tmp);
            tmp = MtcConf.Mtc_ConfGetStatistics(param.confId, "MtcConfStsTransport", null);
            if (TextUtils.isEmpty(tmp)) tmp = "";
            json.put("Transport", tmp);

            JSONArray parts = new JSONArray();
            for (String part : param.parts) {
                tmp = MtcConf.Mtc_ConfGetStatistics(param.confId, "MtcConfStsParticipant", userIdToUserUri(part));
                if (!TextUtils.isEmpty(tmp)) {
                    JSONObject jPart = new JSONObject();
                    jPart.put(part, tmp);
                    parts.put(jPart);
                }
            }
            json.put("Participants", parts);

            return new JCResult(true, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new JCResult(true, "");
        }
    }
    
    //设置会议自定义信息
    JCResult confUpdateCustomProperty(JCParam.ConfCustomProperty param) {
        // Flattens the string map into one JSON object stored under MtcConfDataKey. An entry that
        // fails to serialize is skipped and the others are still sent.
        JSONObject obj = new JSONObject();
        Set<Map.Entry<String, String>> set = param.mapCustomProperty.entrySet();
         for (Map.Entry<String, String> m : set) {
             try {
                obj.put(m.getKey(), m.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int ret =  MtcConf.Mtc_ConfSetProp(param.confId, "MtcConfDataKey", obj.toString());
        return new JCResult(ret == ZOK,0,0);

    }

    /**
     * Empty optional strings are sent as null, and the channel number is sent in decimal text
     * form. The returned cookie equals the one genCookie just produced.
     */
    JCResult confInviteSipUser(JCParam.ConfInviteSipUser param) {
        int ret = MtcSgw.Mtc_SgwDeliSipInviteX(genCookie(),
                String.valueOf(param.channelNumber),
                param.password,
                param.userId,
                TextUtils.isEmpty(param.callerNum) ? null : param.callerNum,
                TextUtils.isEmpty(param.coreNetId) ? null : param.coreNetId,
                TextUtils.isEmpty(param.param) ? null : param.param);
        return new JCResult(ret == ZOK,mCookie,0);
    }

    JCResult confSetAdaptiveAspect(JCParam.ConfSetAdaptiveAspect param) {
        // Adaptive aspect is always switched on, with the caller's ratio. This method has no path
        // that turns it off.
        int ret = MtcConf.Mtc_ConfSetAdaptiveAspect(param.confId,true,param.ratio);
        return new JCResult(ret == ZOK);
    }

    JCResult confDecline(JCParam.ConfDecline param) {
        int ret = MtcConf.Mtc_ConfDeclineInvite(param.confUri, param.userUri, param.reason);
        return new JCResult(ret == Mtc.ZOK);
    }

    int confGetMicLevel() {
        return MtcConf.Mtc_ConfDspGetMicLevel();
    }

    int confGetSpkLevel() {
        return MtcConf.Mtc_ConfDspGetSpkLevel();
    }

    JCResult confGetRoomId(JCParam.ConfGetRoomId param) {
        // Only starts the request; the room id comes later in a notification that carries the
        // returned cookie.
        int ret = MtcConf.Mtc_ConfGenerateRoomId(genCookie(),param.param);
        return new JCResult(ret == ZOK,mCookie,0);
    }

    /**
     * For video, empty closes the capture, otherwise the given camera is re-attached. An empty
     * camera name leaves ZFAILED and returns false. For audio, empty maps straight to mic mute.
     */
    JCResult confSendEmptyPack(JCParam.ConfSendEmptyPackParam param) {
        int ret = Mtc.ZFAILED;
        if (param.video) {
            if (param.empty) {
                ret = MtcConf.Mtc_ConfCloseVideoCapture(param.confId,null);
            } else if (!TextUtils.isEmpty(param.camera)) {
                ret = MtcConf.Mtc_ConfSetVideoCapture(param.confId, param.camera);
            }
        } else {
            ret = MtcConf.Mtc_ConfSetMicMute(param.confId,param.empty);
        }
        return new JCResult(ret == Mtc.ZOK);
    }

    JCResult startFileRecordVideo(JCParam.ConfFileRecordParam param) {
        // If building the options fails, the error is ignored and the recording still starts with
        // whatever keys were added.
        JSONObject obj = new JSONObject();
        try {
            obj.put("MtcMediaFileTypeKey", 12);
            obj.put("MtcMediaVideoRecordOptionKey",2);
         } catch (Exception e) {

         }
        int ret = MtcMedia.Mtc_MediaFileRecordVideo(param.recordPath,param.cameraId,
                param.width,param.height,obj.toString());
        return new JCResult(ret == Mtc.ZOK,0,0);
    }

    /**
     * Always reports success; the stop call's result is not checked.
     */
    JCResult stopFileRecord(String path) {
        MtcMedia.Mtc_MediaFileStopRecord(path);
        return new JCResult(true);
    }
    
    /**
     * Builds the creation options with a fixed capacity of 16 and view mode 1. Optional numeric
     * fields use -1 to mean they are left out, and the merge size is sent only when both
     * dimensions are positive. A JSON error is logged, and creation still proceeds with the keys
     * added so far.
     */
    JCResult callCenterCreate(JCParam.JCGuestExtraParam param) {
        int ret;
        JSONObject json = new JSONObject();
        
        try {
            json.put("MtcConfCapacityKey", 16);
            json.put("MtcConfViewModeKey",1);

            json.put("MtcConfHbTimeoutKey", param.hbTimeOut);
            json.put("MtcConfHbTimeKey", param.hbTime);
            json.put("MtcConfSecurityKey",param.securityType);
            
            if (param.maxResolution != -1) {
                json.put("MtcConfQualityGradeKey", param.maxResolution);
            }
            json.put("MtcConfDisplayNameKey", param.displayName);
            
            json.put("MtcConfImageRatioKey", String.valueOf(param.wholeRatio));
            
            if (!TextUtils.isEmpty(param.svcResolution)) {
                json.put("MtcConfResolutionInfoKey", param.svcResolution);
            }
            json.put("MtcConfFpsKey",param.maxFrameRate);
            if (!TextUtils.isEmpty(param.token)) {
                json.put("MtcConfTokenKey",param.token);
            }
            
            if (!TextUtils.isEmpty(param.extraInfo)) {
                json.put("MtcConfExInfoKey", param.extraInfo);
            }
            json.put("MtcCcGuestTypeKey",param.guestType);
            if (param.cdVideoWidth > 0 &&  param.cdVideoHeight > 0) {
                json.put("MergeHeight",param.cdVideoHeight);
                json.put("MergeWidth",param.cdVideoWidth);
            }

            if (param.cdIBitrate != -1) {
                json.put("MergeBitrate", param.cdIBitrate);
            }
            
            if (param.cdRecordResolution != -1) {
                json.put("MtcConfCompositePictureSizeKey",param.cdRecordResolution);
            }
            
            if (param.cdFrameRate != -1) {
                json.put("MergeFPS",param.cdFrameRate);
            }
            
            if (param.cdVideoMergeMode != -1) {
                json.put("MergeMode",param.cdVideoMergeMode);
            }
            
            if (param.cdIntellegenceMergeMode != -1) {
                json.put("MergeModeI",param.cdIntellegenceMergeMode);
            }

            if (!TextUtils.isEmpty(param.serialNumber)) {
                json.put("MtcConfUserDefinedMidKey",param.serialNumber);
            }

            json.put("MtcCcSecondCallKey",param.secondCall);
            json.put("MtcCcSecondTimeKey",param.secondCallTime);
            json.put("MtcCcSecondServiceTelNumKey",param.secondCallNumber);
            json.put("MtcConfIsAutoRecordKey",param.autoRecord);
            
            // The conference tag is sent only for group calls; one-to-one calls leave it out.
            if (!param.oneToOne) {
                json.put("MtcCcConferenceTagKey",param.tagType);
            }
            
            // Storage
            try {
                JSONObject jsonStroage;
                if (TextUtils.isEmpty(param.storage)) {
                    jsonStroage = new JSONObject();
                } else {
                    jsonStroage = new JSONObject(param.storage);
                }
                if (!TextUtils.isEmpty(param.protocol)) {
                    jsonStroage.put("Protocol", param.protocol);
                }
                if (jsonStroage.length() > 0) {
                    json.put("Storage", jsonStroage);
                }
            } catch (Exception e) {
                JCLog.error(TAG, "Storage.Error:%s.Storage:%s.Protocol:%s", e.getMessage(),param.storage,param.protocol);
            }

        } catch (JSONException e) {
            JCLog.error(TAG, e.getMessage());
            e.printStackTrace();
        }
        
        // One-to-one calls pass the fixed number "10020" and the callee as a user URI. Otherwise
        // callNumber is used with a fresh random UUID, so each group creation gets a new
        // identifier.
        if (param.oneToOne) {
            ret = MtcCc.Mtc_CcCreate(++mCookie, "10020", true, userIdToUserUri(param.callNumber), json.toString());
        } else {
            ret = MtcCc.Mtc_CcCreate(++mCookie, param.callNumber, true, UUID.randomUUID().toString(), json.toString());
        }
        JCResult result = new JCResult(ret == ZOK, mCookie, 0);
        return result;
    }
    
    JCResult callCenterInvite(JCParam.InviteParam param) {
        // The staff id is turned into a user URI; the serial number identifies the call-center
        // session.
        int ret  = MtcCc.Mtc_CcInviteOp(++mCookie,param.serialNumber,userIdToUserUri(param.staffId));
        return new JCResult(ret == Mtc.ZOK, mCookie, 0);
    }
    
    JCResult callCenterSetHold(JCParam.callCenterHoldParam param) {
        int ret = MtcCc.Mtc_CcSetHold(++mCookie,param.incomingJsmId,param.state,null);
        return new JCResult(ret == Mtc.ZOK, mCookie, 0);
    }
    
    JCResult callCenterControlRecord(JCParam.callCenterControlRecordParam param) {
        JSONObject json = new JSONObject();
        try {
            json.put("RecordWatermarkText", param.watermarkText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The watermark is always sent under RecordWatermarkText, even when it is null or empty.
        int  ret = MtcCc.Mtc_CcCtrlRecord(++mCookie,param.serialNumber,param.action,json.toString());
        return new JCResult(ret == Mtc.ZOK, mCookie, 0);
    }

    JCResult callcenterQueryConf(int confNum) {
        int ret = MtcConf.Mtc_ConfQuery(++mCookie, confNum);
        return new JCResult(ret == ZOK, mCookie, 0);
    }

    /**
     * Neither wait-count query uses a cookie, and only the return code is reported.
     */
    JCResult callCenterQueryWaitCount(JCParam.QueryWaitCountParam param) {
        int ret = MtcCc.Mtc_CcGetWaitCount(param.serialNumber, param.groupId);
        return new JCResult(ret == Mtc.ZOK);
    }

    JCResult callCenterQueryWaitCount() {
        int ret = MtcCc.Mtc_CcGetAllWaitCount();
        return new JCResult(ret == Mtc.ZOK);
    }

    /**
     * Sends op state 4 when busy and 5 otherwise, and always asks for statistics. The returned
     * JCResult carries no cookie.
     */
    JCResult callCenterCheckIn(JCParam.ChenckInParam param) {
        String userUri = userIdToUserUri(param.userId);
        JSONObject json = new JSONObject();
        try {
            json.put("MtcCcOpStateKey", param.busy ? 4 : 5);
            json.put("MtcCcGetOpStatisticInfoKey", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int ret = MtcCc.Mtc_CcCheckIn(++mCookie,userUri,param.groupId,param.roleType,json.toString());
        return new JCResult(ret == ZOK);
    }

    JCResult callCenterCheckOut() {
        int ret = MtcCc.Mtc_CcCheckOut(++mCookie);
        return new JCResult(ret == Mtc.ZOK, mCookie, 0);
    }

    JCResult callCenterKeepAlive(JCParam.KeepAliveParam param) {
        int ret = MtcCc.Mtc_CcKeepAlive(++mCookie,param.pcStaffId,param.pcGroupId, param.iRole, param.iState);
        return new JCResult(ret == Mtc.ZOK,mCookie,0);
    }

    JCResult callCenterApply(JCParam.ApplyParam param) {
        int ret = MtcCc.Mtc_CcApply(++mCookie,param.type);
        return new JCResult(ret == Mtc.ZOK,mCookie,0);
    }

    JCResult callCenterRequestUrgent(JCParam.RequestUrgentParam param) {
        int ret = MtcCc.Mtc_CcRequestUrgent(++mCookie,param.serialNumber);
        return new JCResult(ret == ZOK);
    }

    JCResult callCenterQueryAvailableOps(JCParam.QueryAgentsParam param) {
        int ret = MtcCc.Mtc_CcQueryAvailableOps(++mCookie,param.groupId);
        return new JCResult(ret == Mtc.ZOK,mCookie,0);
    }

    JCResult callCenterApplyUrgent(JCParam.ApplyUrgentParam param) {
        // The agree flag is sent to the native call as 1 or 0.
        int ret = MtcCc.Mtc_CcApplyUrgent(++mCookie,param.serialNumber,param.agree? 1 : 0,param.callerNumber);
        return new JCResult(ret == Mtc.ZOK,mCookie,0);
    }
    JCResult callCenterInsertStorageRecord(JCParam.InsertStorageRecordParam param) {
        // The final options argument is always null.
        int ret = MtcCc.Mtc_CcInsertStorageRecord(++mCookie,param.serialNumber,param.storagePath,param.fileType,param.fileSize,param.expireTime,null);
        return new JCResult(ret == Mtc.ZOK,mCookie,0);
    }

    JCResult callCenterLineUp(JCParam.TagParam param) {
        int ret = MtcCc.Mtc_CcSetConferenceTag(++mCookie,param.serialNumber,param.tagType, null);
        return new JCResult(ret == Mtc.ZOK,mCookie,0);
    }

    JCResult callCenterVerifyResult(JCParam.SetVerifyResultParam param) {
        int ret = MtcCc.Mtc_CcSetVerifyResult(++mCookie,param.serialNumber,param.pass, param.reason);
        return new JCResult(ret == Mtc.ZOK,mCookie,0);
    }

    /**
     * Type 0 passes the target as is and type 1 turns it into a user URI. Any other type sends an
     * empty target.
     */
    JCResult callCenterTransfer(JCParam.TransferParam param) {
        String userUri = "";
        if (param.type == 0) {
            userUri = param.toUserId;
        } else if (param.type == 1) {
            userUri = userIdToUserUri(param.toUserId);
        }
        int ret = MtcCc.Mtc_CcTransferCall(++mCookie,param.jsmId,param.type,userUri);

        return new JCResult(ret == Mtc.ZOK);
    }
    /**
     * The HashSet ignores a listener that was already added. The set stays allocated after its
     * last listener is removed.
     */
    void addMtcNotifyListener(MtcNotifyListener listener) {
        if (null == mMtcNotifyListeners) {
            mMtcNotifyListeners = new HashSet<>();
        }

        mMtcNotifyListeners.add(listener);
    }
    
    void removeMtcNotifyListener(MtcNotifyListener listener) {
        if (null != mMtcNotifyListeners) {
            mMtcNotifyListeners.remove(listener);
        }
    }

    /**
     * On API 21 and up, every supported ABI is checked, so a device listing arm64-v8a and then
     * armeabi-v7a passes on the second entry. Older devices check only CPU_ABI and CPU_ABI2. Only
     * armeabi-v7a and x86 are accepted.
     */
    private boolean isSupport() {
        if (Build.VERSION.SDK_INT >= 21) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if (TextUtils.equals(abi, "armeabi-v7a")
                        || TextUtils.equals(abi, "x86")) {
                    return true;
                }
            }
        } else {
            return TextUtils.equals(Build.CPU_ABI, "armeabi-v7a")
                    || TextUtils.equals(Build.CPU_ABI2, "armeabi-v7a")
                    || TextUtils.equals(Build.CPU_ABI, "x86")
                    || TextUtils.equals(Build.CPU_ABI2, "x86");
        }
        return false;
    }

    /**
     * Static entry point whose name is registered in initialize, so native code calls it with each
     * notification. Java code also calls it to inject synthetic notifications. It always returns
     * 0.
     */
    private static int notified(String name, int cookie, String info) {
        MtcEngine.getInstance().dealNotify(name, cookie, info);
        return 0;
    }

    /**
     * Stops and closes the client, then injects a server-logout notification with status 57600.
     * Listeners see the same event as a normal logout, and dealNotify cancels the logout timer.
     */
    private void forceLogout() {
        //中断尝试重连，以及上报状态。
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
    
    /**
     * A client state of 0 or less is treated as not logged in and ignored. In the foreground with
     * a network, the client is woken and refreshed. If either condition fails, an active call or
     * media channel leaves it untouched; with neither, the client is told to sleep.
     */
    private void dealActive() {
        if (MtcCli.Mtc_CliGetState() <= 0) {
            JCLog.info(TAG, "dealActive not logined %d", MtcCli.Mtc_CliGetState());
            return;
        }
        
        if (mForeground && mHasNet) {
            JCLog.info(TAG, "Active");
            MtcCli.Mtc_CliWakeup(true);
            MtcCli.Mtc_CliRefresh();
        } else if (hasCalls || hasMediaChannel){
            JCLog.info(TAG, "Do not handle active");
        } else {
            JCLog.info(TAG, "Inactive");
            MtcCli.Mtc_CliWakeup(false);
        }
    }
    
    /**
     * Replaces any pending timer. After timeout seconds it stops and closes the client on the
     * client thread, then injects a login failure {"MtcCliStatusCodeKey":57605}. Locale.US keeps
     * the digits in ASCII.
     */
    private void startLoginTimer(int timeout) {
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
                        MtcEngine.notified("MtcCliServerLoginDidFailNotification",
                                0,
                                String.format(Locale.US, "{\"%s\":%d}",
                                        "MtcCliStatusCodeKey",
                                        57605));
                    }
                });
            }
        }, timeout, TimeUnit.SECONDS);
    }
    
    /**
     * Also called by dealNotify on login success, on login failure and on failed account creation,
     * so only one path ends a login attempt.
     */
    private void stopLoginTimer() {
        if (null != mLoginScheduled) {
            mLoginScheduled.cancel(true);
            mLoginScheduled = null;
        }
    }
    
    /**
     * Replaces any pending logout timer. On expiry it runs forceLogout on the client thread, so a
     * stuck logout still ends with a logout notification.
     */
    private void startLogoutTimer(int timeout) {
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
        }, timeout, TimeUnit.SECONDS);
    }
    
    private void stopLogoutTimer() {
        if (null != mLogoutScheduled) {
            mLogoutScheduled.cancel(true);
            mLogoutScheduled = null;
        }
    }
    
    /**
     * Applies the login and logout state changes before listeners hear about them, then passes the
     * notification to each listener.
     */
    private void dealNotify(final String name, int cookie, String info) {
        if (null == mMtcNotifyListeners) {
            return;
        }

        // These notifications are not logged, but they are still passed to listeners.
        if (!TextUtils.equals(name, "MtcConfVolumeChangedNotification")
                && !TextUtils.equals(name, "MtcCcKeepAliveOkNotification")
                && !TextUtils.equals(name, "MtcCcGetWaitCountOkNotification")
                && !TextUtils.equals(name, "MtcCcGetAllWaitCountOkNotification")) {
            JCLog.info("MtcEngine", "name=%s mCookie:%d info=%s",
                    name, cookie, null == info ? "" : info);
        }
        
        JCNotify notify = JCNotify.create(name, cookie, info);

        // On login success the timer stops and the nickname is requested with the same cookie as
        // the login notification.
        if (TextUtils.equals(name, "MtcCliServerLoginOkNotification")) {
            stopLoginTimer();
            MtcUe.Mtc_UeGetProperty(cookie, "Basic.NickName");
        } else if (TextUtils.equals(name, "MtcCliServerLoginDidFailNotification")) {
            // Status 57604 with autoCreate starts account creation. If that is accepted, the
            // method returns without telling listeners and keeps the login timer running, so the
            // timer still bounds both creation and the retried login.
            if (notify.cliNotify.loginFail.statusCode == 57604 && mLoginParam.autoCreate) {
                JCLog.info(TAG, "Automatically create an account");
                if (MtcUe.Mtc_UeCreate(0L, mLoginParam.username, mLoginParam.password) == ZOK) {
                    return;
                }
            }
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
            // After the account is created, login is retried. The retry's success or failure comes
            // back as a normal login notification.
            MtcCli.Mtc_CliLogin(1, "0.0.0.0");
        } else if (TextUtils.equals(name, "MtcUeCreateDidFailNotification")) {
            JCLog.info(TAG, "Account creation failed");
            // A failed account creation is reported to listeners as a login failure with status
            // 57604, not as a creation failure.
            notify = JCNotify.create("MtcCliServerLoginDidFailNotification",
                    cookie, String.format(Locale.US, "{\"%s\":%d}",
                            "MtcCliStatusCodeKey",
                            57604));
            stopLoginTimer();
        } else if (TextUtils.equals(name, "MtcConfJoinOkNotification")) {
        } else if (TextUtils.equals(name, "MtcConfJoinDidFailNotification")) {
        }

        // Reads the set through the singleton, which is this same instance. A null notify from
        // JCNotify.create skips the fan-out.
        if (null != notify) {
            Iterator<MtcNotifyListener> iterator = MtcEngine.getInstance().mMtcNotifyListeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onNotify(notify);
            }
        }
    }
    
    /**
     * Uses the same id type, 3, that login sets in the account database. If no URI can be formed,
     * the raw id is returned unchanged.
     */
    protected String userIdToUserUri(String id) {
        String uri = MtcUser.Mtc_UserFormUri(3, id);
        if (TextUtils.isEmpty(uri)) return id;
        else return uri;
    }
    
    /**
     * The reverse of userIdToUserUri. If no id can be extracted, the input URI is returned
     * unchanged.
     */
    protected String userUriToUserId(String uri) {
        String id = MtcUser.Mtc_UserGetId(uri);
        if (TextUtils.isEmpty(id)) return uri;
        else return id;
    }
}
