package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcVerJNI: the engine version.
 */
public class MtcVer {
  /**
   * Each call crosses into native code again, and no result is kept in Java.
   */
  public static String Mtc_GetLemonVersion() { return MtcVerJNI.Mtc_GetLemonVersion(); }
}
