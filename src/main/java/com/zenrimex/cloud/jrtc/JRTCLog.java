/*
 * Formats a tagged message and passes it to the MtcEngine singleton's log with a numeric level:
 * info uses 0, error uses 1 and debug uses 2. uploadLog hands its memo straight to the engine.
 * Each text reads like "JRTCLogInfo-1.0:Tag message".
 */
package com.zenrimex.cloud.jrtc;

import java.util.Locale;

class JRTCLog {
    public static boolean uploadLog(String memo) {
        return MtcEngine.getInstance().uploadLog(memo);
    }

    public static void info(String tag, String format, Object... args) {
        CaptureOptions.LogMessage msg = new CaptureOptions.LogMessage();
        msg.level = 0;
        // format always goes through String.format, even with no args, so a literal percent sign
        // in it must be written as %%.
        msg.text = String.format(Locale.getDefault(), "JRTCLogInfo-%s:%s %s", "1.0", tag,
                String.format(Locale.getDefault(), format, args));
        MtcEngine.getInstance().log(msg);
    }

    public static void error(String tag, String format, Object... args) {
        CaptureOptions.LogMessage msg = new CaptureOptions.LogMessage();
        msg.level = 1;
        msg.text = String.format(Locale.getDefault(), "JRTCLogError-%s:%s %s", "1.0", tag,
                String.format(Locale.getDefault(), format, args));
        MtcEngine.getInstance().log(msg);
    }

    public static void debug(String tag, String format, Object... args) {
        CaptureOptions.LogMessage msg = new CaptureOptions.LogMessage();
        msg.level = 2;
        msg.text = String.format(Locale.getDefault(), "JRTCLogDebug-%s:%s %s", "1.0", tag,
                String.format(Locale.getDefault(), format, args));
        MtcEngine.getInstance().log(msg);
    }
}
