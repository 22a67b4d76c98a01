/*
 * Defines the integer codes and string names of the buddy feature: reason codes counted up from a
 * base of 2000, relation-type codes counted up from 11, string keys, notification names and dotted
 * error names. No methods or state exist here; every member is a compile-time constant, read by
 * qualified name or by implementing the interface. The groups are independent, and nothing in this
 * file maps a reason code to an error name or a notification to a key, so anyone adding a value
 * must keep each group's numbering or naming pattern by hand.
 */
package com.cyvabex.cloud.lemon;

/**
 * Interface fields are implicitly public, static and final, so the written modifiers change
 * nothing; because these int and String values are compile-time constants, javac copies them into
 * each class that reads them, and a changed value only reaches those classes once they are
 * recompiled.
 */
public interface MtcBuddyConstants {

  // ERROR
  public final static int EN_MTC_BUDDY_REASON_BASE = 2000;
  /**
   * Each reason code is the base plus a fixed offset, so this one is 2000 + 1 = 2001 and the last,
   * GROUP_ID_DELETED, is 2000 + 31 = 2031; offsets 1 through 31 are each used once, so no two
   * reason codes collide.
   */
  public final static int EN_MTC_BUDDY_REASON_GET_AGENT = EN_MTC_BUDDY_REASON_BASE + 1;
  /**
   * SERVER and the SERVER_ names after it run 2002 through 2026, for example UPDATE_TIME_INVALID =
   * 2000 + 3 = 2003; the SERVER_ prefix returns at 2031 after four unprefixed codes.
   */
  public final static int EN_MTC_BUDDY_REASON_SERVER = EN_MTC_BUDDY_REASON_BASE + 2;
  public final static int EN_MTC_BUDDY_REASON_SERVER_UPDATE_TIME_INVALID = EN_MTC_BUDDY_REASON_BASE + 3;
  public final static int EN_MTC_BUDDY_REASON_SERVER_PERMISSION_DENIED = EN_MTC_BUDDY_REASON_BASE + 4;
  public final static int EN_MTC_BUDDY_REASON_SERVER_UID_NOT_FOUND = EN_MTC_BUDDY_REASON_BASE + 5;
  public final static int EN_MTC_BUDDY_REASON_SERVER_GROUP_ID_INVALID = EN_MTC_BUDDY_REASON_BASE + 6;
  public final static int EN_MTC_BUDDY_REASON_SERVER_CHANGE_NOT_EXISTS = EN_MTC_BUDDY_REASON_BASE + 7;
  public final static int EN_MTC_BUDDY_REASON_SERVER_ADD_ALREADY_EXISTS = EN_MTC_BUDDY_REASON_BASE + 8;
  public final static int EN_MTC_BUDDY_REASON_SERVER_ADD_SELF = EN_MTC_BUDDY_REASON_BASE + 9;
  public final static int EN_MTC_BUDDY_REASON_SERVER_RELATION_TYPE_INVALID = EN_MTC_BUDDY_REASON_BASE + 10;
  public final static int EN_MTC_BUDDY_REASON_SERVER_REMOVE_NOT_EXIST = EN_MTC_BUDDY_REASON_BASE + 11;
  public final static int EN_MTC_BUDDY_REASON_SERVER_STATUS_TYPE_INVALID = EN_MTC_BUDDY_REASON_BASE + 12;
  public final static int EN_MTC_BUDDY_REASON_SERVER_WRITE_OWNER_ERROR = EN_MTC_BUDDY_REASON_BASE + 13;
  public final static int EN_MTC_BUDDY_REASON_SERVER_SET_WRITE_PROP = EN_MTC_BUDDY_REASON_BASE + 14;
  public final static int EN_MTC_BUDDY_REASON_SERVER_APPLY_TYPE_GRANTED = EN_MTC_BUDDY_REASON_BASE + 15;
  public final static int EN_MTC_BUDDY_REASON_SERVER_LACK_OF_ORG_NAME = EN_MTC_BUDDY_REASON_BASE + 16;
  public final static int EN_MTC_BUDDY_REASON_SERVER_UNKNOW_ORG_TYPE = EN_MTC_BUDDY_REASON_BASE + 17;
  public final static int EN_MTC_BUDDY_REASON_SERVER_OWNER_NOT_INVOKER = EN_MTC_BUDDY_REASON_BASE + 18;
  public final static int EN_MTC_BUDDY_REASON_SERVER_NOT_IN_GROUP = EN_MTC_BUDDY_REASON_BASE + 19;
  /**
   * SERVER_BLACKLIST is reason code 2020 and is unrelated to the relation type
   * EN_MTC_BUDDY_RELATION_BLACKLIST, which is 16; both are plain ints, so the compiler will not
   * catch one passed where the other belongs.
   */
  public final static int EN_MTC_BUDDY_REASON_SERVER_BLACKLIST = EN_MTC_BUDDY_REASON_BASE + 20;
  public final static int EN_MTC_BUDDY_REASON_SERVER_CAPACITY_FULL = EN_MTC_BUDDY_REASON_BASE + 21;
  public final static int EN_MTC_BUDDY_REASON_SERVER_NOT_BELOG_OT_ORG = EN_MTC_BUDDY_REASON_BASE + 22;
  public final static int EN_MTC_BUDDY_REASON_SERVER_WRITE_EXCEED_RIGHT = EN_MTC_BUDDY_REASON_BASE + 23;
  public final static int EN_MTC_BUDDY_REASON_SERVER_DBERROR = EN_MTC_BUDDY_REASON_BASE + 24;
  public final static int EN_MTC_BUDDY_REASON_SERVER_TARGET_TYPE_GRANTED = EN_MTC_BUDDY_REASON_BASE + 25;
  public final static int EN_MTC_BUDDY_REASON_SERVER_APPLY_MSG_EXPIRE = EN_MTC_BUDDY_REASON_BASE + 26;
  /**
   * QUERY_UID through TIMEOUT, 2027 to 2030, have no SERVER_ prefix; NOT_FOUND, NO_PROPERTY and
   * TIMEOUT share wording with the three error-name strings at the end, but nothing here links a
   * code to its string.
   */
  public final static int EN_MTC_BUDDY_REASON_QUERY_UID = EN_MTC_BUDDY_REASON_BASE + 27;
  public final static int EN_MTC_BUDDY_REASON_BUDDY_NOT_FOUND = EN_MTC_BUDDY_REASON_BASE + 28;
  public final static int EN_MTC_BUDDY_REASON_NO_PROPERTY = EN_MTC_BUDDY_REASON_BASE + 29;
  public final static int EN_MTC_BUDDY_REASON_TIMEOUT = EN_MTC_BUDDY_REASON_BASE + 30;
  /**
   * Taking offset 31 instead of sitting beside GROUP_ID_INVALID at 2006 leaves every earlier value
   * unchanged; a new reason code keeps that property only by taking the next free offset, 32.
   */
  public final static int EN_MTC_BUDDY_REASON_SERVER_GROUP_ID_DELETED = EN_MTC_BUDDY_REASON_BASE + 31;

  // Relation
  public final static int EN_MTC_BUDDY_RELATION_WITH_PERSON = 11;
  /**
   * CLOSE_FRIEND has the same value, 11, as RELATION_WITH_PERSON, so a switch cannot list both as
   * case labels and a stored 11 cannot tell which name was meant.
   */
  public final static int EN_MTC_BUDDY_RELATION_CLOSE_FRIEND = EN_MTC_BUDDY_RELATION_WITH_PERSON;
  /**
   * Relation types step up by one: FRIEND 12, CONTACT 13, FOLLOW 14, STRANGER 15, BLACKLIST 16.
   */
  public final static int EN_MTC_BUDDY_RELATION_FRIEND = EN_MTC_BUDDY_RELATION_WITH_PERSON + 1;
  public final static int EN_MTC_BUDDY_RELATION_CONTACT = EN_MTC_BUDDY_RELATION_WITH_PERSON + 2;
  public final static int EN_MTC_BUDDY_RELATION_FOLLOW = EN_MTC_BUDDY_RELATION_WITH_PERSON + 3;
  public final static int EN_MTC_BUDDY_RELATION_STRANGER = EN_MTC_BUDDY_RELATION_WITH_PERSON + 4;
  public final static int EN_MTC_BUDDY_RELATION_BLACKLIST = EN_MTC_BUDDY_RELATION_WITH_PERSON + 5;
  /**
   * SYSTEM uses offset 7, giving 18; offset 6, value 17, has no name here, so code walking 11 to
   * 18 meets one value with no constant.
   */
  public final static int EN_MTC_BUDDY_RELATION_SYSTEM = EN_MTC_BUDDY_RELATION_WITH_PERSON + 7;

  // Key of buddy
  public final static java.lang.String MtcBuddyUriKey = "UserUri";
  /**
   * A key's string can differ from its field name: the uid key is "Rid" and the URI key is
   * "UserUri", so lookups must go through these constants, not the field names as text.
   */
  public final static java.lang.String MtcBuddyUidKey = "Rid";
  public final static java.lang.String MtcBuddyInviteeUidKey = "InviteeUid";
  /**
   * This key, PropertyKey, StatusNameKey, StatusValueKey and UpdatedRelationKey use their own
   * constant name as the string; the other keys use short strings.
   */
  public final static java.lang.String MtcBuddyReasonKey = "MtcBuddyReasonKey";
  public final static java.lang.String MtcBuddyReasonDetailKey = "ReasonDetail";
  public final static java.lang.String MtcBuddyPropertyKey = "MtcBuddyPropertyKey";
  public final static java.lang.String MtcBuddyStatusKey = "Status";
  public final static java.lang.String MtcBuddyStatusNameKey = "MtcBuddyStatusNameKey";
  public final static java.lang.String MtcBuddyStatusValueKey = "MtcBuddyStatusValueKey";
  public final static java.lang.String MtcBuddyPropertyDateKey = "Date";
  public final static java.lang.String MtcBuddyPropertyBrandKey = "Brand";
  public final static java.lang.String MtcBuddyPropertyModelKey = "Model";
  /**
   * The version key is "Ver", distinct from "AppVer" on the next line, so an exact-key lookup of
   * one never finds the other.
   */
  public final static java.lang.String MtcBuddyPropertyVersionKey = "Ver";
  public final static java.lang.String MtcBuddyPropertyAppVersionKey = "AppVer";
  /**
   * UpdateTime, BaseTime and Time are three distinct keys; a value stored under one is not found
   * by another.
   */
  public final static java.lang.String MtcBuddyUpdateTimeKey = "UpdateTime";
  public final static java.lang.String MtcBuddyBaseTimeKey = "BaseTime";
  public final static java.lang.String MtcBuddyTimeKey = "Time";
  public final static java.lang.String MtcBuddyIsPartialUpdateKey = "IsPartialUpdate";
  public final static java.lang.String MtcBuddyInvokerUidKey = "InvokerUid";
  public final static java.lang.String MtcBuddyRelationTypeKey = "RelationType";
  public final static java.lang.String MtcBuddyDisplayNameKey = "DisplayName";
  public final static java.lang.String MtcBuddyTagKey = "Tag";
  /**
   * The full relation list key sits beside three delta keys that differ only in their Added,
   * Updated or Removed prefix.
   */
  public final static java.lang.String MtcBuddyRelationListKey = "RelationList";
  public final static java.lang.String MtcBuddyAddedRelationListKey = "AddedRelationList";
  public final static java.lang.String MtcBuddyUpdatedRelationListKey = "UpdatedRelationList";
  public final static java.lang.String MtcBuddyRemovedRelationListKey = "RemovedRelationList";
  public final static java.lang.String MtcBuddyUpdatedRelationKey = "MtcBuddyUpdatedRelationKey";
  /**
   * The ListToAdd, ListToUpdate and ListToRemove strings are separate from the
   * Added/Updated/Removed relation-list keys above, so the two families never share entries.
   */
  public final static java.lang.String MtcBuddyListToAddKey = "ListToAdd";
  public final static java.lang.String MtcBuddyListToUpdateKey = "ListToUpdate";
  public final static java.lang.String MtcBuddyListToRemoveKey = "ListToRemove";
  public final static java.lang.String MtcBuddyStatusListKey = "StatusList";
  public final static java.lang.String MtcBuddyApplyIdKey = "ApplyId";
  public final static java.lang.String MtcBuddyApplyResultKey = "ApplyResult";
  public final static java.lang.String MtcBuddyApplyDescriptionKey = "Description";
  public final static java.lang.String MtcBuddyImPushKey = "ImPush";

  // Notifications
  public final static java.lang.String MtcBuddyQueryPropertyOkNotification = "MtcBuddyQueryPropertyOkNotification";
  /**
   * Each notification name is a string equal to its constant's own name, and most come in pairs
   * ending OkNotification and DidFailNotification, like the property-query pair that opens this
   * group.
   */
  public final static java.lang.String MtcBuddyQueryPropertyDidFailNotification = "MtcBuddyQueryPropertyDidFailNotification";
  public final static java.lang.String MtcBuddyQueryLoginPropertiesOkNotification = "MtcBuddyQueryLoginPropertiesOkNotification";
  public final static java.lang.String MtcBuddyQueryLoginPropertiesDidFailNotification = "MtcBuddyQueryLoginPropertiesDidFailNotification";
  public final static java.lang.String MtcBuddyQueryLoginInfoOkNotification = "MtcBuddyQueryLoginInfoOkNotification";
  public final static java.lang.String MtcBuddyQueryLoginInfoDidFailNotification = "MtcBuddyQueryLoginInfoDidFailNotification";
  public final static java.lang.String MtcBuddyQueryUserIdOkNotification = "MtcBuddyQueryUserIdOkNotification";
  public final static java.lang.String MtcBuddyQueryUserIdDidFailNotification = "MtcBuddyQueryUserIdDidFailNotification";
  public final static java.lang.String MtcBuddyQueryAccountIdOkNotification = "MtcBuddyQueryAccountIdOkNotification";
  public final static java.lang.String MtcBuddyQueryAccountIdDidFailNotification = "MtcBuddyQueryAccountIdDidFailNotification";
  public final static java.lang.String MtcBuddyQueryUsersStatusOkNotification = "MtcBuddyQueryUsersStatusOkNotification";
  public final static java.lang.String MtcBuddyQueryUsersStatusDidFailNotification = "MtcBuddyQueryUsersStatusDidFailNotification";
  public final static java.lang.String MtcBuddyRefreshOkNotification = "MtcBuddyRefreshOkNotification";
  public final static java.lang.String MtcBuddyRefreshDidFailNotification = "MtcBuddyRefreshDidFailNotification";
  /**
   * Changed has no Ok/DidFail partner; StatusChanged, ApplyReceived and ApplyCompleted below are
   * likewise unpaired.
   */
  public final static java.lang.String MtcBuddyChangedNotification = "MtcBuddyChangedNotification";
  public final static java.lang.String MtcBuddyAddRelationOkNotification = "MtcBuddyAddRelationOkNotification";
  public final static java.lang.String MtcBuddyAddRelationDidFailNotification = "MtcBuddyAddRelationDidFailNotification";
  public final static java.lang.String MtcBuddyUpdateRelationOkNotification = "MtcBuddyUpdateRelationOkNotification";
  public final static java.lang.String MtcBuddyUpdateRelationDidFailNotification = "MtcBuddyUpdateRelationDidFailNotification";
  public final static java.lang.String MtcBuddyRemoveRelationOkNotification = "MtcBuddyRemoveRelationOkNotification";
  public final static java.lang.String MtcBuddyRemoveRelationDidFailNotification = "MtcBuddyRemoveRelationDidFailNotification";
  public final static java.lang.String MtcBuddySetMyStatusOkNotification = "MtcBuddySetMyStatusOkNotification";
  public final static java.lang.String MtcBuddySetMyStatusDidFailNotification = "MtcBuddySetMyStatusDidFailNotification";
  public final static java.lang.String MtcBuddyStatusChangedNotification = "MtcBuddyStatusChangedNotification";
  public final static java.lang.String MtcBuddyGetRelationStatusOkNotification = "MtcBuddyGetRelationStatusOkNotification";
  public final static java.lang.String MtcBuddyGetRelationStatusDidFailNotification = "MtcBuddyGetRelationStatusDidFailNotification";
  public final static java.lang.String MtcBuddySetRelationsOkNotification = "MtcBuddySetRelationsOkNotification";
  public final static java.lang.String MtcBuddySetRelationsDidFailNotification = "MtcBuddySetRelationsDidFailNotification";
  public final static java.lang.String MtcBuddyApplyRelationOkNotification = "MtcBuddyApplyRelationOkNotification";
  public final static java.lang.String MtcBuddyApplyRelationDidFailNotification = "MtcBuddyApplyRelationDidFailNotification";
  public final static java.lang.String MtcBuddyAcceptRelationOkNotification = "MtcBuddyAcceptRelationOkNotification";
  public final static java.lang.String MtcBuddyAcceptRelationDidFailNotification = "MtcBuddyAcceptRelationDidFailNotification";
  public final static java.lang.String MtcBuddyRefuseRelationOkNotification = "MtcBuddyRefuseRelationOkNotification";
  public final static java.lang.String MtcBuddyRefuseRelationDidFailNotification = "MtcBuddyRefuseRelationDidFailNotification";
  public final static java.lang.String MtcBuddyApplyReceivedNotification = "MtcBuddyApplyReceivedNotification";
  public final static java.lang.String MtcBuddyApplyCompletedNotification = "MtcBuddyApplyCompletedNotification";
  public final static java.lang.String MtcBuddyCheckRelationOkNotification = "MtcBuddyCheckRelationOkNotification";
  public final static java.lang.String MtcBuddyCheckRelationDidFailNotification = "MtcBuddyCheckRelationDidFailNotification";
  /**
   * The ImPush pair closes the list, which holds 18 Ok/DidFail pairs plus 4 unpaired names, 40
   * strings in all.
   */
  public final static java.lang.String MtcBuddyImPushOkNotification = "MtcBuddyImPushOkNotification";
  public final static java.lang.String MtcBuddyImPushDidFailNotification = "MtcBuddyImPushDidFailNotification";

  // Error names
  public final static java.lang.String MTC_ERROR_BUDDY_NOT_FOUND = "MtcBuddy.NotFound";
  /**
   * Error names take a dotted MtcBuddy.Name form, unlike the reason codes and notification names;
   * this group has exactly three.
   */
  public final static java.lang.String MTC_ERROR_BUDDY_NO_PROPERTY = "MtcBuddy.NoProperty";
  public final static java.lang.String MTC_ERROR_BUDDY_TIMEOUT = "MtcBuddy.Timeout";

}
