package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcUtil. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcUtilJNI {
  /**
   * These return void, so callers get no status back from a log call.
   */
  public final static native void Mtc_AnyLogInfoStr(String jarg1, String jarg2);
  public final static native void Mtc_AnyLogErrStr(String jarg1, String jarg2);
  public final static native void Mtc_AnyLogDbgStr(String jarg1, String jarg2);
}
