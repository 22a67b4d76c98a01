/*
 * Provides static group operations, each forwarding its arguments unchanged and in the same order
 * to the matching MtcGroupJNI native method and returning that result. No state is kept here, so
 * ordering rules, if any, come from the native side. Implementing MtcGroupConstants makes that
 * interface's constants available through this class.
 */
package com.cyvabex.cloud.lemon;

public class MtcGroup implements MtcGroupConstants {
  /**
   * Every method except Mtc_GroupGetUid and Mtc_GroupIsValidGroupId takes the long hObj first;
   * those two take no handle.
   */
  public static int Mtc_GroupCreate(long hObj, int nType, String szGroupId, String szInitName, String pInitProperties) {
    return MtcGroupJNI.Mtc_GroupCreate(hObj, nType, szGroupId, szInitName, pInitProperties);
  }

  public static int Mtc_GroupRemove(long hObj, String szGroupId) {
    return MtcGroupJNI.Mtc_GroupRemove(hObj, szGroupId);
  }

  public static int Mtc_GroupSetProperties(long hObj, String szGroupId, String pProperties) {
    return MtcGroupJNI.Mtc_GroupSetProperties(hObj, szGroupId, pProperties);
  }

  /**
   * This returns an int, not the properties themselves; Mtc_GroupGetRelationStatus below does the
   * same.
   */
  public static int Mtc_GroupGetProperties(long hObj, String szGroupId) {
    return MtcGroupJNI.Mtc_GroupGetProperties(hObj, szGroupId);
  }

  /**
   * timeStamp is a Java long, so its full 64-bit signed value reaches the native call untouched.
   */
  public static int Mtc_GroupRefresh(long hObj, String szGroupId, long timeStamp) {
    return MtcGroupJNI.Mtc_GroupRefresh(hObj, szGroupId, timeStamp);
  }

  /**
   * Add and Update take the same six arguments in the same order, so a swapped szUserId and
   * szRelation still compiles.
   */
  public static int Mtc_GroupAddRelation(long hObj, String szGroupId, int nType, String szUserId, String szRelation, String pProperties) {
    return MtcGroupJNI.Mtc_GroupAddRelation(hObj, szGroupId, nType, szUserId, szRelation, pProperties);
  }

  public static int Mtc_GroupUpdateRelation(long hObj, String szGroupId, int nType, String szUserId, String szRelation, String pProperties) {
    return MtcGroupJNI.Mtc_GroupUpdateRelation(hObj, szGroupId, nType, szUserId, szRelation, pProperties);
  }

  public static int Mtc_GroupRemoveRelation(long hObj, String szGroupId, String szRelation) {
    return MtcGroupJNI.Mtc_GroupRemoveRelation(hObj, szGroupId, szRelation);
  }

  public static int Mtc_GroupSetRelations(long hObj, String szRelation, String pRelations) {
    return MtcGroupJNI.Mtc_GroupSetRelations(hObj, szRelation, pRelations);
  }

  public static int Mtc_GroupSetRelationStatus(long hObj, String szGroupId, String szUserId, String szStatus, String szTag) {
    return MtcGroupJNI.Mtc_GroupSetRelationStatus(hObj, szGroupId, szUserId, szStatus, szTag);
  }

  public static int Mtc_GroupGetRelationStatus(long hObj, String szGroupId, String szStatus) {
    return MtcGroupJNI.Mtc_GroupGetRelationStatus(hObj, szGroupId, szStatus);
  }

  /**
   * GetUid and IsValidGroupId are the only calls here that do not return int: GetUid returns a
   * String and IsValidGroupId a boolean.
   */
  public static String Mtc_GroupGetUid() {
    return MtcGroupJNI.Mtc_GroupGetUid();
  }

  public static boolean Mtc_GroupIsValidGroupId(String szGroupId) {
    return MtcGroupJNI.Mtc_GroupIsValidGroupId(szGroupId);
  }

  public static int Mtc_GroupUpdateIndividualRelation(long hObj, String szUserId, String szNickName, String szTag, String pProperties) {
    return MtcGroupJNI.Mtc_GroupUpdateIndividualRelation(hObj, szUserId, szNickName, szTag, pProperties);
  }

  /**
   * Apply takes no user id, while Invite inserts szUserId before the int relation.
   */
  public static int Mtc_GroupApplyRelation(long hObj, String szGroupId, int nRelation, String szData) {
    return MtcGroupJNI.Mtc_GroupApplyRelation(hObj, szGroupId, nRelation, szData);
  }

  public static int Mtc_GroupInviteRelation(long hObj, String szGroupId, String szUserId, int nRelation, String szData) {
    return MtcGroupJNI.Mtc_GroupInviteRelation(hObj, szGroupId, szUserId, nRelation, szData);
  }

  /**
   * Accept and Refuse both take a second long handle, hAgreement, after hObj instead of a group
   * id.
   */
  public static int Mtc_GroupAcceptRelation(long hObj, long hAgreement, String szNick, String szData) {
    return MtcGroupJNI.Mtc_GroupAcceptRelation(hObj, hAgreement, szNick, szData);
  }

  public static int Mtc_GroupRefuseRelation(long hObj, long hAgreement, String szInfo) {
    return MtcGroupJNI.Mtc_GroupRefuseRelation(hObj, hAgreement, szInfo);
  }

  public static int Mtc_GroupImPush(long hObj, String szGroupId, boolean YesOrNo) {
    return MtcGroupJNI.Mtc_GroupImPush(hObj, szGroupId, YesOrNo);
  }

}
