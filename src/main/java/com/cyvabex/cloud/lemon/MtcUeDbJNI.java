package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcUeDb. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcUeDbJNI {
  /**
   * One entry per MtcUeDb method, with the same name and order; jarg1 is the value forwarded
   * unchanged.
   */
  public final static native int Mtc_UeDbSetUserName(String jarg1);
  public final static native String Mtc_UeDbGetUserName();
  public final static native int Mtc_UeDbSetPassword(String jarg1);
  public final static native String Mtc_UeDbGetPassword();
  /**
   * The only int argument here; the rest take strings, except the boolean channel switch.
   */
  public final static native int Mtc_UeDbSetIdType(int jarg1);
  public final static native int Mtc_UeDbSetPhone(String jarg1);
  public final static native int Mtc_UeDbSetEmail(String jarg1);
  public final static native int Mtc_UeDbSetFacebook(String jarg1);
  public final static native int Mtc_UeDbSetTwitter(String jarg1);
  public final static native int Mtc_UeDbSetSnapchat(String jarg1);
  public final static native int Mtc_UeDbSetInstagram(String jarg1);
  public final static native int Mtc_UeDbSetWeibo(String jarg1);
  public final static native int Mtc_UeDbSetWechat(String jarg1);
  public final static native int Mtc_UeDbSetQq(String jarg1);
  public final static native int Mtc_UeDbSetNetwork(String jarg1);
  public final static native int Mtc_UeDbSetEntry(String jarg1);
  public final static native int Mtc_UeDbSetAppKey(String jarg1);
  /**
   * jarg1 arrives as a JNI jboolean, the only boolean among these entries.
   */
  public final static native int Mtc_UeDbSetChannelEnable(boolean jarg1);
  public final static native int Mtc_UeDbSetChannelUid(String jarg1);
}
