package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcCallExt. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcCallExtJNI {
  /**
   * jarg1 is the local call id that MtcCallExt passes through unchanged.
   */
  public final static native String Mtc_CallGetServerCallId(int jarg1);
  public final static native int Mtc_CallQueryMissed();
  public final static native int Mtc_CallSetRxAnrEnable(int jarg1, boolean jarg2);
}
