package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcUser. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcUserJNI {
  public final static native String Mtc_UserFormUri(long jarg1, String jarg2);
  public final static native String Mtc_UserGetId(String jarg1);
  /**
   * This returns a Java boolean, so under JNI the native side hands back a jboolean.
   */
  public final static native boolean Mtc_UserIsValidUri(String jarg1);
}
