package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcProf. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcProfJNI {
  public final static native int Mtc_ProfSaveProvision();
  public final static native int Mtc_ProfResetProvision();
  /**
   * The only entry here that returns a String. The other two return an int result code.
   */
  public final static native String Mtc_ProfGetCurUser();
}
