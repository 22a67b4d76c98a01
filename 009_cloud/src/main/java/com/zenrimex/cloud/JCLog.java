/*
 * Sends logs two ways. uploadLog packs a memo, the device id, a timestamped archive name, the log
 * directory and the app version into one JSON object and commits it through MtcAcv. info, error
 * and debug format a message, tag it with a level and the SDK version, and hand it to the
 * MtcEngine singleton. The three level methods differ only in the type code (0, 1 or 2) and the
 * prefix.
 */
package com.zenrimex.cloud;

import com.cyvabex.cloud.lemon.MtcAcv;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcUeDb;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JCLog {
    /**
     * Returns true only when Mtc_AcvCommitJ returns ZOK. A JSONException while building the object
     * is printed and returns false.
     */
    public static boolean uploadLog(String memo) {
        try {
            JSONObject logJsonInfo = new JSONObject();
            logJsonInfo.put("Memo", memo);
            logJsonInfo.put("DeviceId", MtcCli.Mtc_CliGetDevId());
            logJsonInfo.put("ArchiveName", "JCLog-" + MtcUeDb.Mtc_UeDbGetUserName() + "-" +
                    JCUtils.formatDate(new Date(System.currentTimeMillis()), "yyyyMMddhhmmss", null)
                    + ".tgz");
            JSONArray logDirJsonArr = new JSONArray();
            String logDir = MtcCliCfg.Mtc_CliCfgGetLogDir();
            logDirJsonArr.put(logDir);
            logJsonInfo.put("Paths", logDirJsonArr);
            logJsonInfo.put("AppInfo", MtcCliCfg.Mtc_CliCfgGetAppVer());
            int result = MtcAcv.Mtc_AcvCommitJ(0, logJsonInfo.toString());
            return result == MtcConstants.ZOK;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return false;
        }
    }

    /**
     * Formats the caller's message first, then wraps it. For example, info("Foo", "n=%d", 3)
     * becomes "JCLogInfo-2.11.2:Foo n=3". Both formats use the default locale, so numbers follow
     * the device settings.
     */
    public static void info(String fileName, String format, Object... args) {
        JCParam.Log log = new JCParam.Log();
        log.type = 0;
        log.log = String.format(Locale.getDefault(), "JCLogInfo-%s:%s %s",
                BuildConfig.VERSION_NAME, fileName, String.format(Locale.getDefault(), format, args));
        MtcEngine.getInstance().log(log);
    }

    public static void error(String fileName, String format, Object... args) {
        JCParam.Log log = new JCParam.Log();
        log.type = 1;
        log.log = String.format(Locale.getDefault(), "JCLogError-%s:%s %s",
                BuildConfig.VERSION_NAME, fileName, String.format(Locale.getDefault(), format, args));
        MtcEngine.getInstance().log(log);
    }

    public static void debug(String fileName, String format, Object... args) {
        JCParam.Log log = new JCParam.Log();
        log.type = 2;
        log.log = String.format(Locale.getDefault(), "JCLogDebug-%s:%s %s",
                BuildConfig.VERSION_NAME, fileName, String.format(Locale.getDefault(), format, args));
        MtcEngine.getInstance().log(log);
    }
}
