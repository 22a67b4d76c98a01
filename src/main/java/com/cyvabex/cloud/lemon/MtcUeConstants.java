package com.cyvabex.cloud.lemon;

/**
 * Notification names and JSON keys of the user entity (MtcUe). Each value is the constant's own
 * name. Requests made with a cookie are answered by the notification carrying that cookie.
 */
public interface MtcUeConstants {
  /** Mtc_UeCreate or Mtc_UeCreateWithAuthCode succeeded. */
  final static String MtcUeCreateOkNotification = "MtcUeCreateOkNotification";
  /** Creating the account failed; the info carries MtcUeReasonKey. */
  final static String MtcUeCreateDidFailNotification = "MtcUeCreateDidFailNotification";
  /** The account query was answered; MtcUeReasonKey 0 means the account exists. */
  final static String MtcUeQueryAccountOkNotification = "MtcUeQueryAccountOkNotification";
  /**
   * The query itself failed, so whether the account exists is unknown.
   */
  final static String MtcUeQueryAccountDidFailNotification = "MtcUeQueryAccountDidFailNotification";
  /** Answer to Mtc_UeRequestClientAuthCode; the info carries MtcUeAuthCodeKey. */
  final static String MtcUeRequestClientAuthCodeOkNotification = "MtcUeRequestClientAuthCodeOkNotification";
  /**
   * Failure answer to Mtc_UeRequestClientAuthCode, carrying that request's cookie.
   */
  final static String MtcUeRequestClientAuthCodeDidFailNotification = "MtcUeRequestClientAuthCodeDidFailNotification";
  /** Answer to Mtc_UeGetProperty; the info carries MtcUePropertyNameKey and MtcUePropertyValueKey. */
  final static String MtcUeGetPropertyOkNotification = "MtcUeGetPropertyOkNotification";
  /**
   * Answers to sending an online message, paired as Ok and DidFail.
   */
  final static String MtcUeSendOnlineMessageOkNotification = "MtcUeSendOnlineMessageOkNotification";
  final static String MtcUeSendOnlineMessageDidFailNotification = "MtcUeSendOnlineMessageDidFailNotification";
  /** An online message arrived; the info carries MtcImSenderUriKey and MtcImTextKey. */
  final static String MtcUeOnlineMessageDidReceiveNotification = "MtcUeOnlineMessageDidReceiveNotification";

  /** int reason code. */
  final static String MtcUeReasonKey = "MtcUeReasonKey";
  /**
   * The auth code, in MtcUeRequestClientAuthCodeOkNotification.
   */
  final static String MtcUeAuthCodeKey = "MtcUeAuthCodeKey";
  /**
   * Name and value of the property, in MtcUeGetPropertyOkNotification.
   */
  final static String MtcUePropertyNameKey = "MtcUePropertyNameKey";
  final static String MtcUePropertyValueKey = "MtcUePropertyValueKey";
}
