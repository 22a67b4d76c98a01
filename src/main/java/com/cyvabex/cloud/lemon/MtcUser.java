/*
 * Each method passes its arguments unchanged to the same-named MtcUserJNI native method and
 * returns its result, so the native library must be loaded first.
 */
package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcUserJNI: user URI helpers.
 */
public class MtcUser implements MtcUserConstants {
  public static String Mtc_UserFormUri(long type, String id) { return MtcUserJNI.Mtc_UserFormUri(type, id); }
  public static String Mtc_UserGetId(String uri) { return MtcUserJNI.Mtc_UserGetId(uri); }
  public static boolean Mtc_UserIsValidUri(String uri) { return MtcUserJNI.Mtc_UserIsValidUri(uri); }
}
