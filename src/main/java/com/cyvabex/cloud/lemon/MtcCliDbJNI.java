package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcCliDb. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcCliDbJNI {
  public final static native int Mtc_CliDbSetAsyncDns(boolean jarg1);
  public final static native int Mtc_CliDbSetPathAlgoType(int jarg1);
  public final static native int Mtc_CliDbSetFirstConnType(int jarg1);
  public final static native int Mtc_CliDbSetForceLogin(boolean jarg1);
  public final static native int Mtc_CliDbSetCommonMtuSize(int jarg1);
  public final static native int Mtc_CliDbSetHttpProxy(String jarg1);
  public final static native int Mtc_CliDbSetTlsOnly(boolean jarg1);
  /**
   * jarg1 is the certificate type and jarg2 the certificate, in MtcCliDb's order.
   */
  public final static native int Mtc_CliDbSetTrustCert(String jarg1, String jarg2);
  public final static native int Mtc_CliDbSetStsEnable(boolean jarg1);
  public final static native int Mtc_CliDbSetStsUploadType(int jarg1);
  public final static native int Mtc_CliDbSetStsLoginEnable(boolean jarg1);
  /**
   * Takes no arguments and applies whatever the setters above stored.
   */
  public final static native int Mtc_CliDbApplyAll();
}
