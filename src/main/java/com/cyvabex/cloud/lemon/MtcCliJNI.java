package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcCli. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcCliJNI {
  public final static native int Mtc_CliInit(String jarg1, Object jarg2);
  public final static native void Mtc_CliDestroy();
  public final static native int Mtc_CliOpen(String jarg1);
  public final static native int Mtc_CliClose();
  public final static native int Mtc_CliStart();
  public final static native void Mtc_CliStop();
  /**
   * jarg1 is a 64-bit long option; an int here would drop the high bits the caller set.
   */
  public final static native int Mtc_CliLogin(long jarg1, String jarg2);
  public final static native int Mtc_CliLogout();
  public final static native int Mtc_CliRefresh();
  public final static native int Mtc_CliGetState();
  public final static native int Mtc_CliNetworkChanged(int jarg1);
  public final static native int Mtc_CliWakeup(boolean jarg1);
  /**
   * Plain strings naming the notify class and method; nothing here checks that they exist.
   */
  public final static native int Mtc_CliSetJavaNotify(String jarg1, String jarg2);
  public final static native int Mtc_CliSetDevInfo(String jarg1, String jarg2);
  public final static native String Mtc_CliGetDevId();
  public final static native int Mtc_CliApplyDevId(String jarg1);
  public final static native int Mtc_CliApplySessId(String jarg1);
  public final static native int Mtc_CliSetPushParm(String jarg1);
}
