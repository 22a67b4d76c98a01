package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcImDbJNI: the message settings database.
 */
public class MtcImDb {
  /**
   * autoRecv is passed through unchanged; the result is ZOK or a failure code.
   */
  public static int Mtc_ImDbSetAutoRecv(boolean autoRecv) { return MtcImDbJNI.Mtc_ImDbSetAutoRecv(autoRecv); }
}
