/*
 * Holds IM reason codes, id-kind codes, message-type tags, result keys and notification names;
 * MtcIm implements it so these read as simple names there. Reason codes start at 4001, clear of
 * the 2001 to 2023 group range in MtcGroupConstants, so a code from either set names only one
 * failure. All values are compile-time constants that Java copies into callers, so changing one
 * means rebuilding them.
 */
package com.cyvabex.cloud.lemon;

/**
 * Reason codes are BASE+1 to BASE+4, that is 4001 to 4004, with OTHER at 4004. MTC_IM_ID_UID and
 * MTC_IM_ID_GROUP are 1 and 2, and the IM_MSG_ tags are strings equal to their own names. Md5,
 * FileRef and FileName are short keys. The remaining ...Key constants, apart from
 * MtcImSystemBoxKey, hold their own field name, as does every notification constant. Code that
 * matches a received key must therefore compare against the literal.
 */
public interface MtcImConstants {
  /**
 Im内部错误码。
 */
  final static int EN_MTC_IM_REASON_BASE      = 4000;
  /**
 服务器错误。
 */
  final static int EN_MTC_IM_REASON_SERVER                          = (EN_MTC_IM_REASON_BASE+1);
  /**
 会话参与者陌生人转发被限制。
 */
  final static int EN_MTC_IM_REASON_SERVER_STRANGER_FORBID          = (EN_MTC_IM_REASON_BASE+2);
  /**
 会话的一方在另一方的黑名单中。
 */
  final static int EN_MTC_IM_REASON_SERVER_BLACKLIST                = (EN_MTC_IM_REASON_BASE+3);
  /**
 其他。
 */
  final static int EN_MTC_IM_REASON_OTHER                           = (EN_MTC_IM_REASON_BASE+4);
  /**
 Uid类型ID。
 */
  final static int MTC_IM_ID_UID                                    = 0x01;
  /**
 Group类型ID。
 */
  final static int MTC_IM_ID_GROUP                                  = 0x02;
  /**
 系统盒子类型。
 */
  final static String MtcImSystemBoxKey = "0_1";
  /**
 Mark最新消息。
 */
  final static int MARK_RECV_LAST = -1;
  /**
 文本消息类型。
 */
  final static String IM_MSG_TEXT = "IM_MSG_TEXT";
  /**
 系统消息类型。
 */
  final static String IM_MSG_INFO = "IM_MSG_INFO";
  /**
 撤回消息类型。
 */
  final static String IM_MSG_DRAWBACK = "IM_MSG_DRAWBACK";
  /**
 MD5摘要。
 */
  final static String MtcImMd5Key = "Md5";
  /**
 文件指针。
 */
  final static String MtcImFileRefKey = "FileRef";
  /**
 文件名称。
 */
  final static String MtcImFileNameKey = "FileName";
  /**
 消息Id
 */
  final static String MtcImMsgIdKey = "MtcImMsgIdKey";
  /**
 Imdn Id，用于消息接收和读取确认。
 */
  final static String MtcImImdnIdKey = "MtcImImdnIdKey";
  /**
 消息发送者Uid。
 */
  final static String MtcImSenderUidKey = "MtcImSenderUidKey";
  /**
 消息发送者Uri。
 */
  final static String MtcImSenderUriKey = "MtcImSenderUriKey";
  /**
 标签。
 */
  final static String MtcImLabelKey = "MtcImLabelKey";
  /**
 分类。
 */
  final static String MtcImCategoryKey = "MtcImCategoryKey";
  /**
 用户Uri。
 */
  final static String MtcImUserUriKey = "MtcImUserUriKey";
  /**
 时戳。
 */
  final static String MtcImTimeKey = "MtcImTimeKey";
  /**
 消息状态。
 */
  final static String MtcImStatusKey = "MtcImStatusKey";
  /**
 会话Id，单聊为对端Uid，群聊为群组Id。
 */
  final static String MtcImConversationIdKey = "MtcImConversationIdKey";
  /**
 文本消息内容。
 */
  final static String MtcImTextKey = "MtcImTextKey";
  /**
 消息撤回的消息Id。
 */
  final static String MtcImDrawbackMsgIdKey = "MtcImDrawbackMsgIdKey";
  /**
 是否为在线消息。
 */
  final static String MtcImIsOnlineMessageKey = "MtcImIsOnlineMessageKey";
  /**
 当前消息的摘要。
 */
  final static String MtcImDigestKey = "MtcImDigestKey";
  /**
 系统通知内容。
 */
  final static String MtcImInfoContentKey = "MtcImInfoContentKey";
  /**
 系统通知类型。
 */
  final static String MtcImInfoTypeKey = "MtcImInfoTypeKey";
  /**
 Im系统通知类型。
 */
  final static String MtcImSystemTypeKey = "MtcImSystemTypeKey";
  /**
 显示名。
 */
  final static String MtcImDisplayNameKey = "MtcImDisplayNameKey";
  /**
 用户数据.
 */
  final static String MtcImUserDataKey = "MtcImUserDataKey";
  /**
 附件。
 */
  final static String MtcImAttachmentKey = "MtcImAttachmentKey";
  /**
 附件标签。
 */
  final static String MtcImAttachmentTagKey = "MtcImAttachmentTagKey";
  /**
 附件文件。
 */
  final static String MtcImAttachmentFileKey = "MtcImAttachmentFileKey";
  /**
 参数列表。
 */
  final static String MtcImParametersKey = "MtcImParametersKey";
  /**
 消息基本信息包括Category和MsgBrief。
 */
  final static String MtcImMsgBriefKey = "MtcImMsgBriefKey";
  /**
 AT 消息。
 */
  final static String MtcImMsgAtKey = "MtcImMsgAtKey";
  /**
 是否被@。
 */
  final static String MtcImIsAtedKey = "MtcImIsAtedKey";
  /**
 消息失败原因。
 */
  final static String MtcImReasonKey = "MtcImReasonKey";
  /**
 消息失败原因详情。
 */
  final static String MtcImReasonDetailKey = "MtcImReasonDetailKey";
  /**
 消息类型。
 */
  final static String MtcImMsgTypeKey = "MtcImMsgTypeKey";
  /**
 对端最后一条已读的消息Id。
 */
  final static String MtcImLastPeerReadMessageIdKey = "MtcImLastPeerReadMessageIdKey";
  /**
 最后一条已读的消息Id。
 */
  final static String MtcImLastReadMessageIdKey = "MtcImLastReadMessageIdKey";
  /**
 消息最后一条接收的消息Id。
 */
  final static String MtcImLastRecvMessageIdKey = "MtcImLastRecvMessageIdKey";
  /**
 消息最新一条消息Id。
 */
  final static String MtcImLastMessageIdKey = "MtcImLastMessageIdKey";
  /**
 会话中最新一条消息的时间。
 */
  final static String MtcImLastMessageTimeKey = "MtcImLastMessageTimeKey";
  /**
 最新一条消息内容。
 */
  final static String MtcImLastMessageBriefKey = "MtcImLastMessageBriefKey";
  /**
 最后一条消息发送者名称。
 */
  final static String MtcImLastMessageSenderNameKey = "MtcImLastMessageSenderNameKey";
  /**
 统计信息。
 */
  final static String MtcImStatisticsKey = "MtcImStatisticsKey";
  /**
 消息列表。
 */
  final static String MtcImMsgsLstKey = "MtcImMsgsLstKey";
  /**
 当发送Text成功时会发布该通知。
 */
  final static String MtcImSendTextOkNotification = "MtcImSendTextOkNotification";
  /**
 当发送Text失败时会发布该通知。
 */
  final static String MtcImSendTextDidFailNotification = "MtcImSendTextDidFailNotification";
  /**
 当发送系统消息成功时会发布该通知。
 */
  final static String MtcImSendInfoOkNotification = "MtcImSendInfoOkNotification";
  /**
 当发送系统消息失败时会发布该通知。
 */
  final static String MtcImSendInfoDidFailNotification = "MtcImSendInfoDidFailNotification";
  /**
 当撤回消息成功时会发布该通知。
 */
  final static String MtcImDrawbackOkNotification = "MtcImDrawbackOkNotification";
  /**
 当撤回消息失败时会发布该通知。
 */
  final static String MtcImDrawbackDidFailNotification = "MtcImDrawbackDidFailNotification";
  /**
 当收到Im消息时会发布该通知。
 */
  final static String MtcImTextDidReceiveNotification = "MtcImTextDidReceiveNotification";
  /**
 当收到系统消息时会发布该通知。
 */
  final static String MtcImInfoDidReceiveNotification = "MtcImInfoDidReceiveNotification";
  /**
 当收到内部管理消息时会发布该通知。
 */
  final static String MtcImSystemDidReceiveNotification = "MtcImSystemDidReceiveNotification";
  /**
 当收到Im消息时或者Recv拉取后会发布该通知。
 */
  final static String MtcImMsgsDidReceiveNotification = "MtcImMsgsDidReceiveNotification";
  /**
 当对端撤回消息时会发布该通知。
 */
  final static String MtcImDrawbackDidReceiveNotification = "MtcImDrawbackDidReceiveNotification";
  /**
 当执行Refresh成功时会发布该Noitification。
 */
  final static String MtcImRefreshOkNotification = "MtcImRefreshOkNotification";
  /**
 当执行Refresh失败时会发布该Noitification。
 */
  final static String MtcImRefreshDidFailNotification = "MtcImRefreshDidFailNotification";
  /**
 当设置已读成功时会发布该Noitification。
 */
  final static String MtcImSetReadStatusOkNotification = "MtcImSetReadStatusOkNotification";
  /**
 当设置已读失败时会发布该Noitification。
 */
  final static String MtcImSetReadStatusDidFailNotification = "MtcImSetReadStatusDidFailNotification";
  /**
 当执行Recv成功时会发布该Noitification。
 
 @note 该消息不包含收到的新消息列表，需要依赖MtcImMsgsDidReceiveNotification获取收到的新消息。
 */
  final static String MtcImRecvOkNotification = "MtcImRecvOkNotification";
  /**
 当执行Recv失败时会发布该Noitification。
 */
  final static String MtcImRecvDidFailNotification = "MtcImRecvDidFailNotification";
  /**
 当执行MarkReceived成功时会发布该Noitification。
 */
  final static String MtcImMarkRecvOkNotification = "MtcImMarkRecvOkNotification";
  /**
 当执行MarkReceived失败时会发布该Noitification。
 */
  final static String MtcImMarkRecvDidFailNotification = "MtcImMarkRecvDidFailNotification";
  /**
 当执行MarkRead成功时会发布该Noitification。
 */
  final static String MtcImMarkReadOkNotification = "MtcImMarkReadOkNotification";
  /**
 当执行MarkRead失败时会发布该Noitification。
 */
  final static String MtcImMarkReadDidFailNotification = "MtcImMarkReadDidFailNotification";
  /**
 当收到消息接收确认时会发布该Noitification。
 */
  final static String MtcImMessageMarkReceivedNotification = "MtcImMessageMarkReceivedNotification";
  /**
 当收到消息已读确认时会发布该Noitification。
 */
  final static String MtcImMessageReadNotification = "MtcImMessageReadNotification";
  /**
 当告知对方已读成功时会发布该Noitification。
 */
  final static String MtcImMessageMarkReadNotification = "MtcImMessageMarkReadNotification";
  /**
 当发送在线消息成功时会发布该通知。
 */
  final static String MtcImSendOnlineMessageOkNotification = "MtcImSendOnlineMessageOkNotification";
  /**
 当发送在线消息失败时会发布该通知。
 */
  final static String MtcImSendOnlineMessageDidFailNotification = "MtcImSendOnlineMessageDidFailNotification";
  /**
 当收到在线消息时会发布该通知。
 */
  final static String MtcImOnlineMessageDidReceiveNotification = "MtcImOnlineMessageDidReceiveNotification";
}
