/*
 * Declares static native entry points for reading and writing a set of boolean and int settings,
 * plus handle-based accessors for three small holder types. Each call goes straight to a native
 * function whose symbol JNI builds from this class name, so nothing is checked or stored on the
 * Java side.
 */
package com.cyvabex.cloud.lemon;

public class MtcConfDbJNI {
  /**
   * The long argument is the handle that new_MtcNumber returns, and the MtcNumber object is passed
   * alongside it; the byte array and string holders below follow the same pattern.
   */
  public final static native void MtcNumber_value_set(long jarg1, MtcNumber jarg1_, int jarg2);
  public final static native int MtcNumber_value_get(long jarg1, MtcNumber jarg1_);
  /**
   * JNI resolves this to Java_com_cyvabex_cloud_lemon_MtcConfDbJNI_new_1MtcNumber, with the
   * underscore in the method name becoming _1, so it binds to a different native symbol than the
   * same-named method in MtcConfJNI.
   */
  public final static native long new_MtcNumber();
  public final static native void delete_MtcNumber(long jarg1);
  public final static native void MtcByteArray_data_set(long jarg1, MtcByteArray jarg1_, long jarg2);
  public final static native long MtcByteArray_data_get(long jarg1, MtcByteArray jarg1_);
  public final static native void MtcByteArray_size_set(long jarg1, MtcByteArray jarg1_, long jarg2);
  public final static native long MtcByteArray_size_get(long jarg1, MtcByteArray jarg1_);
  public final static native void MtcByteArray_value_set(long jarg1, MtcByteArray jarg1_, byte[] jarg2);
  public final static native byte[] MtcByteArray_value_get(long jarg1, MtcByteArray jarg1_);
  public final static native long new_MtcByteArray();
  public final static native void delete_MtcByteArray(long jarg1);
  public final static native void MtcString_value_set(long jarg1, MtcString jarg1_, String jarg2);
  public final static native String MtcString_value_get(long jarg1, MtcString jarg1_);
  public final static native long new_MtcString();
  public final static native void delete_MtcString(long jarg1);
  /**
   * Each setting has a getter with no arguments and a setter whose int result is returned
   * unchanged. Any of these throws UnsatisfiedLinkError if no loaded native library defines the
   * symbol.
   */
  public final static native boolean Mtc_ConfDbGetUseRudp();
  public final static native int Mtc_ConfDbSetUseRudp(boolean jarg1);
  public final static native boolean Mtc_ConfDbGetUseUid();
  public final static native int Mtc_ConfDbSetUseUid(boolean jarg1);
  public final static native boolean Mtc_ConfDbGetStsEnable();
  public final static native int Mtc_ConfDbSetStsEnable(boolean jarg1);
  public final static native int Mtc_ConfDbGetStsGapTime();
  public final static native int Mtc_ConfDbSetStsGapTime(int jarg1);
  public final static native int Mtc_ConfDbGetStsUploadGapTime();
  public final static native int Mtc_ConfDbSetStsUploadGapTime(int jarg1);
  public final static native int Mtc_ConfDbGetMtuSize();
  public final static native int Mtc_ConfDbSetMtuSize(int jarg1);
  public final static native boolean Mtc_ConfDbGetStsUploadEnable();
  public final static native int Mtc_ConfDbSetStsUploadEnable(boolean jarg1);
}
