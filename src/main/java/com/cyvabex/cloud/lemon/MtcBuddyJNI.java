/*
 * Declares the Java side of native entry points: every method is static and native, so the bodies
 * live in a native library and this class holds no state. Three value types each get a constructor
 * returning a long, a destructor taking a long, and getters and setters taking a long together
 * with the Java wrapper object. Each Mtc_Buddy call takes a long first and returns an int.
 */
package com.cyvabex.cloud.lemon;

/**
 * Calling any of these methods before a library defining them is loaded into the JVM throws
 * UnsatisfiedLinkError.
 */
public class MtcBuddyJNI {

  public final static native void MtcNumber_value_set(long jarg1, MtcNumber jarg1_, int jarg2);
  public final static native int MtcNumber_value_get(long jarg1, MtcNumber jarg1_);
  public final static native long new_MtcNumber();
  public final static native void delete_MtcNumber(long jarg1);

  /**
   * MtcByteArray exposes three fields through native accessors: data and size as long values, and
   * value as a Java byte array.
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

  public final static native int Mtc_BuddyQueryProperty(long jarg1, String jarg2, String jarg3);
  public final static native int Mtc_BuddyQueryLoginProperties(long jarg1, String jarg2);
  public final static native int Mtc_BuddyQueryLoginInfo(long jarg1, String jarg2, int jarg3);
  public final static native int Mtc_BuddyQueryUserId(long jarg1, String jarg2);
  public final static native int Mtc_BuddyQueryAccountId(long jarg1, String jarg2);
  public final static native int Mtc_BuddyQueryUsersStatus(long jarg1, String jarg2, String jarg3);
  public final static native int Mtc_BuddyRefresh(long jarg1, long jarg2);
  public final static native int Mtc_BuddyAddRelation(long jarg1, int jarg2, String jarg3, String jarg4, String jarg5);
  public final static native int Mtc_BuddyUpdateRelation(long jarg1, int jarg2, String jarg3, String jarg4, String jarg5, String jarg6);
  public final static native int Mtc_BuddyRemoveRelation(long jarg1, String jarg2);
  public final static native int Mtc_BuddySetMyStatus(long jarg1, String jarg2, String jarg3, String jarg4);
  public final static native int Mtc_BuddyGetRelationStatus(long jarg1, String jarg2);
  public final static native int Mtc_BuddySetRelations(long jarg1, String jarg2);
  public final static native int Mtc_BuddyApplyRelation(long jarg1, String jarg2, int jarg3, String jarg4, String jarg5, String jarg6);
  /**
   * Accept, Refuse and Refresh are the only buddy calls whose second argument is a long rather
   * than a String or int.
   */
  public final static native int Mtc_BuddyAcceptRelation(long jarg1, long jarg2, String jarg3, String jarg4);
  public final static native int Mtc_BuddyRefuseRelation(long jarg1, long jarg2, String jarg3);
  public final static native int Mtc_BuddyCheckRelation(long jarg1, String jarg2);
  public final static native int Mtc_BuddySetTransientStatus(long jarg1, String jarg2, String jarg3, String jarg4);
  public final static native int Mtc_BuddySetPersistentStatus(long jarg1, String jarg2, String jarg3, String jarg4);
  /**
   * ImPush is the only buddy call taking a boolean.
   */
  public final static native int Mtc_BuddyImPush(long jarg1, String jarg2, boolean jarg3);

}
