package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcAcvJNI: commits a log archive described by a JSON string (device id,
 * archive name, paths, app info).
 */
public class MtcAcv {
  /**
   * Returns the native result as is; nothing here checks it.
   */
  public static int Mtc_AcvCommitJ(long cookie, String info) { return MtcAcvJNI.Mtc_AcvCommitJ(cookie, info); }
}
