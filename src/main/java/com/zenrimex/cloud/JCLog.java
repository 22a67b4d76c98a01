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
    //============================= SDK 日志 START =============================

    /**
     * 记录 error 日志
     *
     * @param tag 日志 TAG
     * @param msg 日志信息
     */
    public static void error(String tag, String msg, Object... args) {
        // Level 1 marks an error; info uses 0 and debug uses 2, and all three go through the same
        // MtcEngine log call.
        JCParam.Log param = new JCParam.Log();
        // 日志类型：错误
        param.type = 1;
        // Format args are applied to msg first, so a stray percent sign in msg with no matching
        // arg throws here before anything is logged.
        param.log = String.format(Locale.getDefault(), "JCLogError-%s:%s %s", "2.3.3", tag, String.format(Locale.getDefault(), msg, args));
        MtcEngine.getInstance().log(param);
    }

    /**
     * 记录 Info 日志
     * 可以通过 {@link #uploadLog(String)} 上传到服务器
     *
     * @param tag 日志 TAG
     * @param msg 日志信息
     */
    public static void info(String tag, String msg, Object... args) {
        JCParam.Log param = new JCParam.Log();
        // 日志类型：信息
        param.type = 0;
        param.log = String.format(Locale.getDefault(), "JCLogInfo-%s:%s %s", "2.3.3", tag, String.format(Locale.getDefault(), msg, args));
        MtcEngine.getInstance().log(param);
    }

    /**
     * 记录 Debug 日志
     *
     * @param tag 日志 TAG
     * @param msg 日志信息
     */
    public static void debug(String tag, String msg, Object... args) {
        JCParam.Log param = new JCParam.Log();
        // 日志类型：调试信息
        param.type = 2;
        // Debug lines carry the same JCLogInfo prefix as info lines and differ only in type 2.
        param.log = String.format(Locale.getDefault(), "JCLogInfo-%s:%s %s", "2.3.3", tag, String.format(Locale.getDefault(), msg, args));
        MtcEngine.getInstance().log(param);
    }

    /**
     * 上传日志到服务器
     *
     * @param memo 备注信息
     * @return 结果，true 为成功，false 表失败
     */
    public static boolean uploadLog(String memo) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("Memo", memo);
            obj.put("DeviceId", MtcCli.Mtc_CliGetDevId());
            // With the hhmmss pattern the hour is on a 12-hour clock, so uploads made at 09:00 and
            // 21:00 on the same day get the same hour digits in the archive name.
            obj.put("ArchiveName", "JCLog-" + MtcUeDb.Mtc_UeDbGetUserName() + "-" + JCUtils.formatDate(new Date(System.currentTimeMillis()), "yyyyMMddhhmmss", null) + ".tgz");
            JSONArray paths = new JSONArray();
            paths.put(MtcCliCfg.Mtc_CliCfgGetLogDir());
            obj.put("Paths", paths);
            obj.put("AppInfo", MtcCliCfg.Mtc_CliCfgGetAppVer());
            // Returns true only when the archive commit returns ZOK; a JSON error while building
            // the request falls through to false.
            return MtcAcv.Mtc_AcvCommitJ(0L, obj.toString()) == MtcConstants.ZOK;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    //============================= SDK 日志 END =============================
}
