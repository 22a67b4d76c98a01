package com.cyvabex.cloud.lemon;

/**
 * Notification names of the SIP gateway (MtcSgw). Each value is the constant's own name.
 */
public interface MtcSgwConstants {
  /** Mtc_SgwDeliSipInviteX was delivered. */
  final static String MtcSgwDeliInviteOkNotification = "MtcSgwDeliInviteOkNotification";
  /**
   * Mtc_SgwDeliSipInviteX failed; carries the request's cookie like the Ok name.
   */
  final static String MtcSgwDeliInviteDidFailNotification = "MtcSgwDeliInviteDidFailNotification";
}
