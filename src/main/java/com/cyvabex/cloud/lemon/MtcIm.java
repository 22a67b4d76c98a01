/*
 * Exposes the IM operations as static methods that pass their arguments unchanged to MtcImJNI and
 * return its int status as is, adding no checks, conversion or state. Implementing MtcImConstants
 * puts the IM codes and keys in scope here.
 */
package com.cyvabex.cloud.lemon;

public class MtcIm implements MtcImConstants {
  /**
   * view comes first in every call but Mtc_ImNotifyEnd, and conversationId follows in all but
   * Mtc_ImSendOnlineMessage, which takes a uid instead.
   */
  public static int Mtc_ImSendText(long view, String conversationId, String text, String attachments) { return MtcImJNI.Mtc_ImSendText(view, conversationId, text, attachments); }
  public static int Mtc_ImSendInfo(long view, String conversationId, String type, String content, String attachments) { return MtcImJNI.Mtc_ImSendInfo(view, conversationId, type, content, attachments); }
  public static int Mtc_ImDrawback(long view, String conversationId, String msgId, int drawbackScene, String attachments) { return MtcImJNI.Mtc_ImDrawback(view, conversationId, msgId, drawbackScene, attachments); }
  public static int Mtc_ImRefresh(long view, String conversationId, long lastMessageId) { return MtcImJNI.Mtc_ImRefresh(view, conversationId, lastMessageId); }
  public static int Mtc_ImNotifyEnd(String conversationId, long lastMessageId) { return MtcImJNI.Mtc_ImNotifyEnd(conversationId, lastMessageId); }
  public static int Mtc_ImRecv(long view, String conversationId, long baseMessageId, int count, boolean downward) { return MtcImJNI.Mtc_ImRecv(view, conversationId, baseMessageId, count, downward); }
  public static int Mtc_ImSetReadStatus(long view, String conversationId, long lastReadMessageId) { return MtcImJNI.Mtc_ImSetReadStatus(view, conversationId, lastReadMessageId); }
  /**
   * Message ids are longs here, so passing MARK_RECV_LAST, an int of -1, widens to -1L without
   * loss.
   */
  public static int Mtc_ImMarkRecv(long view, String conversationId, long lastRecvMessageId) { return MtcImJNI.Mtc_ImMarkRecv(view, conversationId, lastRecvMessageId); }
  public static int Mtc_ImMarkRead(long view, String conversationId, long lastReadMessageId) { return MtcImJNI.Mtc_ImMarkRead(view, conversationId, lastReadMessageId); }
  public static int Mtc_ImSendOnlineMessage(long view, String uid, String message, int onlyVisibleToSdk) { return MtcImJNI.Mtc_ImSendOnlineMessage(view, uid, message, onlyVisibleToSdk); }
}
