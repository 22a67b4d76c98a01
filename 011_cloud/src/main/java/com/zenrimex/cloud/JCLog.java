/*
 * Tracks the SDK's log level, writes info and error lines through MtcEngine, and starts an upload
 * of the native log directory. setLevel stores the level and copies each known LOG_LEVEL_*
 * constant to the same number in MtcCliCfg. info and error nest two String.format calls into one
 * prefixed line tagged with a type. uploadLog needs a non-empty user name from MtcUeDb, builds a
 * JSON request describing the archive and hands it to MtcAcv.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcAcv;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcUeDb;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志功能管理对象
 *
 */
@SuppressWarnings("unused")
public class JCLog {
    /**
     * Starts at 2, the value of LOG_LEVEL_INFO. Only getLevel reads it; info and error do not
     * check it, so any filtering is left to the native level set in setLevel.
     */
    private static int sLogLevel = 2;

    /**
     * 日志等级
     *
     * @see #setLevel(int)
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }

    /**
     * 设置log输出等级<br>
     * 默认为 {@link #LOG_LEVEL_INFO}
     *
     * @param level see {@link JCLog}
     * @see JCLog
     */
    public static void setLevel(@LogLevel int level) {
        // Stored before the switch, so getLevel returns even a value outside 0 to 4. Such a value
        // hits the default branch and leaves the native level unchanged.
        sLogLevel = level;
        switch (sLogLevel) {
            case LOG_LEVEL_DISABLE:
                MtcCliCfg.Mtc_CliCfgSetLogLevel(0);
                break;
            case LOG_LEVEL_ERROR:
                MtcCliCfg.Mtc_CliCfgSetLogLevel(1);
                break;
            case LOG_LEVEL_INFO:
                MtcCliCfg.Mtc_CliCfgSetLogLevel(2);
                break;
            case LOG_LEVEL_DEBUG:
                MtcCliCfg.Mtc_CliCfgSetLogLevel(3);
                break;
            case LOG_LEVEL_FUNCTION:
                MtcCliCfg.Mtc_CliCfgSetLogLevel(4);
                break;
            default:
                break;
        }
    }

    /**
     * 获取日志输出等级
     */
    public static int getLevel() {
        return sLogLevel;
    }

    /**
     * 收集日志并上传<br>
     *
     * @return true代表启动上传日志的流程
     */
    public static boolean uploadLog(String memo) {
        JCLog.info("JCLog", "uploadLog.reason:%s", memo);

        // An empty or null user name returns false before any JSON is built, because the archive
        // name below embeds the user name.
        if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName())) {
            JCLog.error("JCLog", "MtcUeDb.Mtc_UeDbGetUserName() == null");
            return false;
        }

        try {
            JSONObject paramJ = new JSONObject();
            paramJ.put("Memo", memo);

            paramJ.put("DeviceId", MtcCli.Mtc_CliGetDevId());
            // The archive name is "JCLog-", the user name, a dash, the current time formatted by
            // JCUtils.formatDate, then ".tgz".
            paramJ.put("ArchiveName", "JCLog-" + MtcUeDb.Mtc_UeDbGetUserName() + "-"
                    + JCUtils.formatDate(new Date(System.currentTimeMillis()), "yyyyMMddhhmmss", null)
                    + ".tgz");
            JSONArray pathsJA = new JSONArray();
            // Only one path goes into the request: the native client's log directory.
            pathsJA.put(MtcCliCfg.Mtc_CliCfgGetLogDir());
            paramJ.put("Paths", pathsJA);

            paramJ.put("AppInfo", MtcCliCfg.Mtc_CliCfgGetAppVer());
            // True only when the commit returns ZOK. That means the upload was started, not that
            // it finished.
            return MtcAcv.Mtc_AcvCommitJ(0, paramJ.toString()) == (MtcConstants.ZOK);
        } catch (JSONException e) {
            // A JSONException is printed and then falls through to return false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 记录Info Log
     *
     * @param message 日志类别
     * @param format  details
     * @param args    args
     */
    public static void info(String message, String format, Object... args) {
        JCParam.Log logParam = new JCParam.Log();
        // Type 0 marks an info line; error uses 1.
        logParam.type = 0;
        // The caller's format is applied to args first and then wrapped after the prefix with the
        // category. For example, info("JCLog", "reason:%s", "x") yields the prefix followed by
        // "JCLog reason:x". An invalid format string makes String.format throw.
        logParam.log = String.format(Locale.getDefault(),
                "JCLog_V2.8.17:%s %s", message,
                String.format(Locale.getDefault(), format, args));
        MtcEngine.getInstance().log(logParam);
    }

    /**
     * 记录Error Log
     *
     * @param message 日志类别
     * @param format  details
     * @param args    args
     */
    public static void error(String message, String format, Object... args) {
        JCParam.Log logParam = new JCParam.Log();
        // Type 1 marks an error line; otherwise this matches info.
        logParam.type = 1;
        logParam.log = String.format(Locale.getDefault(),
                "JCLog_V2.8.17:%s %s", message,
                String.format(Locale.getDefault(), format, args));
        MtcEngine.getInstance().log(logParam);
    }

    /**
     * 只输出错误日志
     */
    public static final int LOG_LEVEL_ERROR = 1;
    /**
     * 只输出Info以上的日志 (不会输出调试日志)
     */
    public static final int LOG_LEVEL_INFO = 2;
    /**
     * 输出Debug以上的日志(包含了调试和运行时日志)
     */
    public static final int LOG_LEVEL_DEBUG = 3;
    /**
     * 输出所有的日志(包含了函数调用信息)
     */
    public static final int LOG_LEVEL_FUNCTION = 4;
    /**
     * 关闭日志输出
     */
    public static final int LOG_LEVEL_DISABLE = 0;
}
