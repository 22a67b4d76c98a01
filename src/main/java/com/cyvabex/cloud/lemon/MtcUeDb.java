/*
 * Every method forwards its argument unchanged to the same-named native method in MtcUeDbJNI and
 * returns that method's result, so the native library has to be loaded before the first call. The
 * Java side keeps no state, does no checks and adds no ordering between the setters.
 */
package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcUeDbJNI for the account settings database: the login identity, the
 * server addresses and the application key.
 */
public class MtcUeDb {
  /**
   * The int from each setter is the native return code, handed back untouched; nothing here tests
   * it or throws on it.
   */
  public static int Mtc_UeDbSetUserName(String userName) { return MtcUeDbJNI.Mtc_UeDbSetUserName(userName); }
  /**
   * Reads back from native code whatever the matching setter stored; Java keeps no copy of its
   * own.
   */
  public static String Mtc_UeDbGetUserName() { return MtcUeDbJNI.Mtc_UeDbGetUserName(); }
  public static int Mtc_UeDbSetPassword(String password) { return MtcUeDbJNI.Mtc_UeDbSetPassword(password); }
  public static String Mtc_UeDbGetPassword() { return MtcUeDbJNI.Mtc_UeDbGetPassword(); }
  /**
   * The int is passed through as given; its allowed values are decided on the native side.
   */
  public static int Mtc_UeDbSetIdType(int idType) { return MtcUeDbJNI.Mtc_UeDbSetIdType(idType); }
  /**
   * Each identity setter from here to the Qq one hands one string to native code unchanged, and
   * null goes through as null because nothing checks it.
   */
  public static int Mtc_UeDbSetPhone(String phone) { return MtcUeDbJNI.Mtc_UeDbSetPhone(phone); }
  public static int Mtc_UeDbSetEmail(String email) { return MtcUeDbJNI.Mtc_UeDbSetEmail(email); }
  public static int Mtc_UeDbSetFacebook(String id) { return MtcUeDbJNI.Mtc_UeDbSetFacebook(id); }
  public static int Mtc_UeDbSetTwitter(String id) { return MtcUeDbJNI.Mtc_UeDbSetTwitter(id); }
  public static int Mtc_UeDbSetSnapchat(String id) { return MtcUeDbJNI.Mtc_UeDbSetSnapchat(id); }
  public static int Mtc_UeDbSetInstagram(String id) { return MtcUeDbJNI.Mtc_UeDbSetInstagram(id); }
  public static int Mtc_UeDbSetWeibo(String id) { return MtcUeDbJNI.Mtc_UeDbSetWeibo(id); }
  public static int Mtc_UeDbSetWechat(String id) { return MtcUeDbJNI.Mtc_UeDbSetWechat(id); }
  public static int Mtc_UeDbSetQq(String id) { return MtcUeDbJNI.Mtc_UeDbSetQq(id); }
  public static int Mtc_UeDbSetNetwork(String network) { return MtcUeDbJNI.Mtc_UeDbSetNetwork(network); }
  public static int Mtc_UeDbSetEntry(String entry) { return MtcUeDbJNI.Mtc_UeDbSetEntry(entry); }
  public static int Mtc_UeDbSetAppKey(String appKey) { return MtcUeDbJNI.Mtc_UeDbSetAppKey(appKey); }
  /**
   * The boolean reaches native code as a jboolean.
   */
  public static int Mtc_UeDbSetChannelEnable(boolean enable) { return MtcUeDbJNI.Mtc_UeDbSetChannelEnable(enable); }
  public static int Mtc_UeDbSetChannelUid(String channelUid) { return MtcUeDbJNI.Mtc_UeDbSetChannelUid(channelUid); }
}
