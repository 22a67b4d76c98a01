package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcAcv. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcAcvJNI {
  /**
   * Throws UnsatisfiedLinkError if called before the library is loaded.
   */
  public final static native int Mtc_AcvCommitJ(long jarg1, String jarg2);
}
