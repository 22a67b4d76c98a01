package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcUeJNI for the user entity (account): create, auth code, properties and
 * status. The cookie is handed back in the notification that answers the request (names in
 * MtcUeConstants).
 */
public class MtcUe implements MtcUeConstants {
  public static int Mtc_UeCreate(long cookie, String userName, String password) { return MtcUeJNI.Mtc_UeCreate(cookie, userName, password); }
  public static int Mtc_UeCreateWithAuthCode(long cookie, String authCode, int idType, String id, String password) { return MtcUeJNI.Mtc_UeCreateWithAuthCode(cookie, authCode, idType, id, password); }
  /**
   * authType comes before cookie here, unlike the other requests, which take the cookie first.
   */
  public static int Mtc_UeRequestClientAuthCode(int authType, long cookie, int idType, String id, int expire) { return MtcUeJNI.Mtc_UeRequestClientAuthCode(authType, cookie, idType, id, expire); }
  public static int Mtc_UeSetProperty(long cookie, String name, String value) { return MtcUeJNI.Mtc_UeSetProperty(cookie, name, value); }
  /**
   * Returns only the request result. The value arrives later in MtcUeGetPropertyOkNotification.
   */
  public static int Mtc_UeGetProperty(long cookie, String name) { return MtcUeJNI.Mtc_UeGetProperty(cookie, name); }
  public static int Mtc_UeSetStatus(long cookie, String type, String value) { return MtcUeJNI.Mtc_UeSetStatus(cookie, type, value); }
  /**
   * Uri and uid are read directly, with no cookie and no notification.
   */
  public static String Mtc_UeGetUri() { return MtcUeJNI.Mtc_UeGetUri(); }
  public static String Mtc_UeGetUid() { return MtcUeJNI.Mtc_UeGetUid(); }
}
