package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcUe. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcUeJNI {
  /**
   * Argument order follows the native function, and swapping the two String arguments would still
   * compile.
   */
  public final static native int Mtc_UeCreate(long jarg1, String jarg2, String jarg3);
  public final static native int Mtc_UeCreateWithAuthCode(long jarg1, String jarg2, int jarg3, String jarg4, String jarg5);
  public final static native int Mtc_UeRequestClientAuthCode(int jarg1, long jarg2, int jarg3, String jarg4, int jarg5);
  public final static native int Mtc_UeSetProperty(long jarg1, String jarg2, String jarg3);
  public final static native int Mtc_UeGetProperty(long jarg1, String jarg2);
  public final static native int Mtc_UeSetStatus(long jarg1, String jarg2, String jarg3);
  /**
   * The two getters take no arguments and return a String, while every other entry returns an int.
   */
  public final static native String Mtc_UeGetUri();
  public final static native String Mtc_UeGetUid();
}
