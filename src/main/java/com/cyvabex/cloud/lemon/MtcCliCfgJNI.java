package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcCliCfg. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcCliCfgJNI {
  public final static native int Mtc_CliCfgSetLogDir(String jarg1);
  public final static native String Mtc_CliCfgGetLogDir();
  public final static native int Mtc_CliCfgSetLogLevel(int jarg1);
  public final static native int Mtc_CliCfgSetDiagEnable(boolean jarg1);
  public final static native int Mtc_CliCfgSetAppVer(String jarg1);
  public final static native String Mtc_CliCfgGetAppVer();
  /**
   * jarg1 goes across as a JNI jobject. Keep it typed Object so the native signature stays the
   * same.
   */
  public final static native int Mtc_CliCfgSetContext(Object jarg1);
}
