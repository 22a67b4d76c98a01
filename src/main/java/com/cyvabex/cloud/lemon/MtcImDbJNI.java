package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcImDb. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcImDbJNI {
  /**
   * jarg1 is the autoRecv flag from MtcImDb, as a JNI jboolean.
   */
  public final static native int Mtc_ImDbSetAutoRecv(boolean jarg1);
}
