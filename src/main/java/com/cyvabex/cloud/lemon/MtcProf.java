package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcProfJNI: the profile (provision) of the current user.
 */
public class MtcProf {
  public static int Mtc_ProfSaveProvision() { return MtcProfJNI.Mtc_ProfSaveProvision(); }
  public static int Mtc_ProfResetProvision() { return MtcProfJNI.Mtc_ProfResetProvision(); }
  /**
   * Returns the native string as given; nothing is checked here.
   */
  public static String Mtc_ProfGetCurUser() { return MtcProfJNI.Mtc_ProfGetCurUser(); }
}
