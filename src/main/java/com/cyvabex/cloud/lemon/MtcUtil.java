package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcUtilJNI: writes one line to the engine log under a tag.
 */
public class MtcUtil {
  /**
   * The three methods differ only in log level, and each passes tag and text unchanged.
   */
  public static void Mtc_AnyLogInfoStr(String tag, String info) { MtcUtilJNI.Mtc_AnyLogInfoStr(tag, info); }
  public static void Mtc_AnyLogErrStr(String tag, String info) { MtcUtilJNI.Mtc_AnyLogErrStr(tag, info); }
  public static void Mtc_AnyLogDbgStr(String tag, String info) { MtcUtilJNI.Mtc_AnyLogDbgStr(tag, info); }
}
