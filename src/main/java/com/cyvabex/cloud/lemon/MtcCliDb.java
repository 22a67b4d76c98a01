/*
 * Each setter forwards one value to MtcCliDbJNI and returns the native result unchanged.
 * Mtc_CliDbApplyAll takes no argument and acts on whatever the setters stored before it.
 */
package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcCliDbJNI for the client settings database. The setters store a value;
 * Mtc_CliDbApplyAll applies the stored settings to the client.
 */
public class MtcCliDb {
  public static int Mtc_CliDbSetAsyncDns(boolean enable) { return MtcCliDbJNI.Mtc_CliDbSetAsyncDns(enable); }
  public static int Mtc_CliDbSetPathAlgoType(int type) { return MtcCliDbJNI.Mtc_CliDbSetPathAlgoType(type); }
  public static int Mtc_CliDbSetFirstConnType(int type) { return MtcCliDbJNI.Mtc_CliDbSetFirstConnType(type); }
  public static int Mtc_CliDbSetForceLogin(boolean enable) { return MtcCliDbJNI.Mtc_CliDbSetForceLogin(enable); }
  public static int Mtc_CliDbSetCommonMtuSize(int size) { return MtcCliDbJNI.Mtc_CliDbSetCommonMtuSize(size); }
  public static int Mtc_CliDbSetHttpProxy(String proxy) { return MtcCliDbJNI.Mtc_CliDbSetHttpProxy(proxy); }
  public static int Mtc_CliDbSetTlsOnly(boolean enable) { return MtcCliDbJNI.Mtc_CliDbSetTlsOnly(enable); }
  /**
   * Takes two strings, the certificate type and the certificate itself, in that order.
   */
  public static int Mtc_CliDbSetTrustCert(String type, String cert) { return MtcCliDbJNI.Mtc_CliDbSetTrustCert(type, cert); }
  public static int Mtc_CliDbSetStsEnable(boolean enable) { return MtcCliDbJNI.Mtc_CliDbSetStsEnable(enable); }
  public static int Mtc_CliDbSetStsUploadType(int type) { return MtcCliDbJNI.Mtc_CliDbSetStsUploadType(type); }
  public static int Mtc_CliDbSetStsLoginEnable(boolean enable) { return MtcCliDbJNI.Mtc_CliDbSetStsLoginEnable(enable); }
  /**
   * Its return code covers the apply step only; each setter reports its own result separately.
   */
  public static int Mtc_CliDbApplyAll() { return MtcCliDbJNI.Mtc_CliDbApplyAll(); }
}
