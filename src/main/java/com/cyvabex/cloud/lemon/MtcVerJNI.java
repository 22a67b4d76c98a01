package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcVer. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcVerJNI {
  /**
   * Takes no arguments, and its return type is part of the bound signature.
   */
  public final static native String Mtc_GetLemonVersion();
}
