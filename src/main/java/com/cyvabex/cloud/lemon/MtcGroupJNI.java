/*
 * Declares the static native entry points for group calls and for the number, byte-array and
 * string values. None has a Java body, so the JVM binds each to a native symbol on first call and
 * throws UnsatisfiedLinkError if that library was never loaded. Each value is reached through a
 * long handle: new_ returns it, the _get and _set calls read or write one field through it, and
 * delete_ takes it. Group calls take a long first and return an int status, except Mtc_GroupGetUid
 * and Mtc_GroupIsValidGroupId.
 */
package com.cyvabex.cloud.lemon;

public class MtcGroupJNI {

  /**
   * Each accessor gets both the raw handle and the MtcNumber object that carries it; the int is
   * the field value written or read.
   */
  public final static native void MtcNumber_value_set(long jarg1, MtcNumber jarg1_, int jarg2);
  public final static native int MtcNumber_value_get(long jarg1, MtcNumber jarg1_);
  public final static native long new_MtcNumber();
  public final static native void delete_MtcNumber(long jarg1);

  /**
   * data and size move as longs, while the value pair exchanges a whole Java byte[] through the
   * same handle.
   */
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

  public final static native int Mtc_GroupCreate(long jarg1, int jarg2, String jarg3, String jarg4, String jarg5);
  public final static native int Mtc_GroupRemove(long jarg1, String jarg2);
  public final static native int Mtc_GroupSetProperties(long jarg1, String jarg2, String jarg3);
  public final static native int Mtc_GroupGetProperties(long jarg1, String jarg2);
  public final static native int Mtc_GroupRefresh(long jarg1, String jarg2, long jarg3);
  public final static native int Mtc_GroupAddRelation(long jarg1, String jarg2, int jarg3, String jarg4, String jarg5, String jarg6);
  public final static native int Mtc_GroupUpdateRelation(long jarg1, String jarg2, int jarg3, String jarg4, String jarg5, String jarg6);
  public final static native int Mtc_GroupRemoveRelation(long jarg1, String jarg2, String jarg3);
  public final static native int Mtc_GroupSetRelations(long jarg1, String jarg2, String jarg3);
  public final static native int Mtc_GroupSetRelationStatus(long jarg1, String jarg2, String jarg3, String jarg4, String jarg5);
  public final static native int Mtc_GroupGetRelationStatus(long jarg1, String jarg2, String jarg3);
  /**
   * Needs no handle or argument and returns the uid as a Java String rather than an int status.
   */
  public final static native String Mtc_GroupGetUid();
  public final static native boolean Mtc_GroupIsValidGroupId(String jarg1);
  public final static native int Mtc_GroupUpdateIndividualRelation(long jarg1, String jarg2, String jarg3, String jarg4, String jarg5);
  public final static native int Mtc_GroupApplyRelation(long jarg1, String jarg2, int jarg3, String jarg4);
  public final static native int Mtc_GroupInviteRelation(long jarg1, String jarg2, String jarg3, int jarg4, String jarg5);
  /**
   * Accept and refuse take a second long in the slot where every other relation call takes a
   * String.
   */
  public final static native int Mtc_GroupAcceptRelation(long jarg1, long jarg2, String jarg3, String jarg4);
  public final static native int Mtc_GroupRefuseRelation(long jarg1, long jarg2, String jarg3);
  public final static native int Mtc_GroupImPush(long jarg1, String jarg2, boolean jarg3);
}
