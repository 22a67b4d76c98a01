package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcSgwJNI: asks the SIP gateway to invite a SIP user into a conference.
 * The result arrives later as MtcSgwDeliInviteOkNotification or MtcSgwDeliInviteDidFailNotification
 * with the cookie.
 */
public class MtcSgw implements MtcSgwConstants {
  /**
   * The seven arguments reach the native side in this order, and the cookie comes back with the
   * result notification.
   */
  public static int Mtc_SgwDeliSipInviteX(long cookie, String confNumber, String password, String calleeNum, String callerNum, String coreNetId, String param) { return MtcSgwJNI.Mtc_SgwDeliSipInviteX(cookie, confNumber, password, calleeNum, callerNum, coreNetId, param); }
}
