package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcSgw. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcSgwJNI {
  /**
   * jarg1 is the cookie; jarg2 to jarg7 follow MtcSgw's order, confNumber first.
   */
  public final static native int Mtc_SgwDeliSipInviteX(long jarg1, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7);
}
