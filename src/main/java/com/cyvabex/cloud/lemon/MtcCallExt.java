package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcCallExtJNI: call functions beside MtcCall (server call id, missed call
 * query, per-call receive noise reduction).
 */
public class MtcCallExt {
  public static String Mtc_CallGetServerCallId(int callId) { return MtcCallExtJNI.Mtc_CallGetServerCallId(callId); }
  public static int Mtc_CallQueryMissed() { return MtcCallExtJNI.Mtc_CallQueryMissed(); }
  /**
   * Takes a callId, so the setting applies to that one call, not to every call.
   */
  public static int Mtc_CallSetRxAnrEnable(int callId, boolean enable) { return MtcCallExtJNI.Mtc_CallSetRxAnrEnable(callId, enable); }
}
