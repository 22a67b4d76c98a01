package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcCliCfgJNI for the client configuration that is set before Mtc_CliInit:
 * log directory and level, diagnostics, application version and the Android context.
 */
public class MtcCliCfg {
  /**
   * Set before Mtc_CliInit, as the class comment says.
   */
  public static int Mtc_CliCfgSetLogDir(String logDir) { return MtcCliCfgJNI.Mtc_CliCfgSetLogDir(logDir); }
  public static String Mtc_CliCfgGetLogDir() { return MtcCliCfgJNI.Mtc_CliCfgGetLogDir(); }
  public static int Mtc_CliCfgSetLogLevel(int level) { return MtcCliCfgJNI.Mtc_CliCfgSetLogLevel(level); }
  public static int Mtc_CliCfgSetDiagEnable(boolean enable) { return MtcCliCfgJNI.Mtc_CliCfgSetDiagEnable(enable); }
  public static int Mtc_CliCfgSetAppVer(String appVer) { return MtcCliCfgJNI.Mtc_CliCfgSetAppVer(appVer); }
  public static String Mtc_CliCfgGetAppVer() { return MtcCliCfgJNI.Mtc_CliCfgGetAppVer(); }
  /**
   * context is typed Object, so any object compiles, but the native side expects the Android
   * context.
   */
  public static int Mtc_CliCfgSetContext(Object context) { return MtcCliCfgJNI.Mtc_CliCfgSetContext(context); }
}
