package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcCliJNI for the client life cycle: init, open, start, login, logout,
 * stop, close, destroy. Each method forwards its arguments in the same order and returns the native
 * result without change. Login and logout results arrive later as the MtcCli notifications in
 * MtcCliConstants, delivered to the class and static method given to Mtc_CliSetJavaNotify.
 */
public class MtcCli implements MtcCliConstants {
  public static int Mtc_CliInit(String profDir, Object context) { return MtcCliJNI.Mtc_CliInit(profDir, context); }
  /**
   * Returns nothing, so the caller cannot see a failure here.
   */
  public static void Mtc_CliDestroy() { MtcCliJNI.Mtc_CliDestroy(); }
  public static int Mtc_CliOpen(String userName) { return MtcCliJNI.Mtc_CliOpen(userName); }
  public static int Mtc_CliClose() { return MtcCliJNI.Mtc_CliClose(); }
  public static int Mtc_CliStart() { return MtcCliJNI.Mtc_CliStart(); }
  /**
   * Also void, unlike Mtc_CliStart, so a failed stop is not reported.
   */
  public static void Mtc_CliStop() { MtcCliJNI.Mtc_CliStop(); }
  /**
   * option is a 64-bit long and goes through whole.
   */
  public static int Mtc_CliLogin(long option, String accessNetIp) { return MtcCliJNI.Mtc_CliLogin(option, accessNetIp); }
  public static int Mtc_CliLogout() { return MtcCliJNI.Mtc_CliLogout(); }
  public static int Mtc_CliRefresh() { return MtcCliJNI.Mtc_CliRefresh(); }
  public static int Mtc_CliGetState() { return MtcCliJNI.Mtc_CliGetState(); }
  public static int Mtc_CliNetworkChanged(int netType) { return MtcCliJNI.Mtc_CliNetworkChanged(netType); }
  public static int Mtc_CliWakeup(boolean wakeup) { return MtcCliJNI.Mtc_CliWakeup(wakeup); }
  /**
   * The native side reaches the named static method through JNI by name. Renaming or moving it
   * stops delivery without a compile error.
   */
  public static int Mtc_CliSetJavaNotify(String className, String methodName) { return MtcCliJNI.Mtc_CliSetJavaNotify(className, methodName); }
  public static int Mtc_CliSetDevInfo(String name, String value) { return MtcCliJNI.Mtc_CliSetDevInfo(name, value); }
  public static String Mtc_CliGetDevId() { return MtcCliJNI.Mtc_CliGetDevId(); }
  public static int Mtc_CliApplyDevId(String devId) { return MtcCliJNI.Mtc_CliApplyDevId(devId); }
  public static int Mtc_CliApplySessId(String sessId) { return MtcCliJNI.Mtc_CliApplySessId(sessId); }
  public static int Mtc_CliSetPushParm(String pushParm) { return MtcCliJNI.Mtc_CliSetPushParm(pushParm); }
}
