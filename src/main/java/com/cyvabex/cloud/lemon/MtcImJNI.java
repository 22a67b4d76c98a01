/*
 * Declares the static native IM calls that MtcIm forwards to, each returning an int status. It
 * also repeats the number, byte-array and string accessors from MtcGroupJNI. Native methods link
 * by their declaring class name, so these bind to symbols separate from the group ones. Every IM
 * call but Mtc_ImNotifyEnd takes a long first.
 */
package com.cyvabex.cloud.lemon;

public class MtcImJNI {

  /**
   * The long is the handle from new_MtcNumber, and the object that carries it is passed alongside.
   */
  public final static native void MtcNumber_value_set(long jarg1, MtcNumber jarg1_, int jarg2);
  public final static native int MtcNumber_value_get(long jarg1, MtcNumber jarg1_);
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

  public final static native int Mtc_ImSendText(long jarg1, String jarg2, String jarg3, String jarg4);
  public final static native int Mtc_ImSendInfo(long jarg1, String jarg2, String jarg3, String jarg4, String jarg5);
  public final static native int Mtc_ImDrawback(long jarg1, String jarg2, String jarg3, int jarg4, String jarg5);
  public final static native int Mtc_ImRefresh(long jarg1, String jarg2, long jarg3);
  public final static native int Mtc_ImNotifyEnd(String jarg1, long jarg2);
  public final static native int Mtc_ImRecv(long jarg1, String jarg2, long jarg3, int jarg4, boolean jarg5);
  public final static native int Mtc_ImSetReadStatus(long jarg1, String jarg2, long jarg3);
  public final static native int Mtc_ImMarkRecv(long jarg1, String jarg2, long jarg3);
  public final static native int Mtc_ImMarkRead(long jarg1, String jarg2, long jarg3);
  /**
   * onlyVisibleToSdk is an int, not a boolean, so whatever int the caller gives reaches native
   * code as is.
   */
  public final static native int Mtc_ImSendOnlineMessage(long jarg1, String jarg2, String jarg3, int jarg4);
}
