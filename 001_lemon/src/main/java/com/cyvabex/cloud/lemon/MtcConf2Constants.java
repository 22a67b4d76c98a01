/*
 * Defines shared constants for the conference module. The int codes cover recurrence, conference
 * state, ID type, conference and member properties, and member roles. The string keys name fields
 * of conference and member records, control messages and callback payloads, and the message-type
 * values tag those messages. The notification names mostly come in success and failure pairs for
 * each request. Every field of an interface is implicitly public, static and final, and the string
 * literals and int codes are compile-time constants, so compilers inline them and changing a value
 * means recompiling every class that uses it.
 */
package com.cyvabex.cloud.lemon;

/**
 * Holds only constants and no methods. A class that implements the interface can use every name
 * without qualification, but the names then also become part of that class's public type.
 */
public interface MtcConf2Constants {


    /**
     * The recurrence codes form the dense sequence 0 to 5, so a stored value v can be
     * range-checked with 0 <= v && v <= 5. A value of 6, for example, matches none of them.
     */
    static final int EN_MTC_CONF_REGULAR_NONE = (0); // 没有周期性
    static final int EN_MTC_CONF_REGULAR_DAILY = (1); // 每天
    static final int EN_MTC_CONF_REGULAR_WEEKLY = (2); // 每周
    static final int EN_MTC_CONF_REGULAR_TWO_WEEKS = (3); // 每两周
    static final int EN_MTC_CONF_REGULAR_MOUTH = (4); // 每月
    static final int EN_MTC_CONF_REGULAR_YEAR = (5); // 每年

    /**
     * ALL is -1, below the four real state codes 0x0 to 0x3. It can therefore mean any state in a
     * filter without ever equalling a state read from a record.
     */
    static final int EN_MTC_CONF_STATE_ALL = (-1); // 全部
    /**
     * The hex literals are just 0, 1, 2 and 3. The order matters, because the count keys
     * reserveConf, startConf, cancelConf and endConf further down follow the same order.
     */
    static final int EN_MTC_CONF_STATE_RESERVED = 0x0; // 会议已预定
    static final int EN_MTC_CONF_STATE_STARTED = 0x1; // 会议正在进行中
    static final int EN_MTC_CONF_STATE_CANCELED = 0x2; // 会议已取消
    static final int EN_MTC_CONF_STATE_ENDED = 0x3; // 会议已结束

    /**
     * Only one ID-type code is defined, and its value is 0.
     */
    static final int EN_MTC_CONF_ID_GROUP = (0);

    /**
     * The conference-level property codes reuse the numbers of the member-level codes below, so an
     * int alone does not say which property it is. Read against the wrong set, JOINMUTE (0)
     * becomes RECORD (0) and ALLOW_ACTOR_UNMUTE (1) becomes SCREENSHARE (1).
     */
    static final int EN_MTC_CONF_PROERTY_JOINMUTE = (0);
    static final int EN_MTC_CONF_PROERTY_ALLOW_ACTOR_UNMUTE = (1);

    static final int EN_MTC_CONF_MEMBER_PROERTY_RECORD = (0);
    static final int EN_MTC_CONF_MEMBER_PROERTY_SCREENSHARE = (1);
    static final int EN_MTC_CONF_MEMBER_PROERTY_FOCUS = (2);
    static final int EN_MTC_CONF_MEMBER_PROERTY_HANDSUP = (3);

    /**
     * The role codes 0 to 2 also share numbers with both property sets above. A 2 means VIEWER
     * only when it is read as a role, and FOCUS when it is read as a member property.
     */
    static final int EN_MTC_CONF_MEMBER_ROLE_VIDEO = (0);
    static final int EN_MTC_CONF_MEMBER_ROLE_AUDIO = (1);
    static final int EN_MTC_CONF_MEMBER_ROLE_VIEWER = (2);

    /**
     * From here on, the string value is what appears as a field name, not the constant's name.
     * Renaming a constant is harmless, but editing its literal changes which field is written or
     * found.
     */
    static final String MtcConfIsOpenedChairmanVideoKey = "isOpenedChairmanVideo"; //BOOL是否开启主持人视频
    static final String MtcConfIsOpenedMemberVideoKey = "isOpenedMemberVideo"; //BOOL是否开启成员视频

    static final String MtcConfAllowJoinBeforeChairmanKey = "isJoinConferenceBeforeChairman"; //NSNumber是否允许主持人不在会议中时加入会议
    static final String MtcConfIsSaveMediaKey = "isSaveMedia";
    static final String MtcConfRoleExKey = "role";
    static final String MtcConfStateExKey = "state";
    static final String MtcConfIsAllowActorUnmuteKey = "isAllowMemberUnMute";

    // MtcConfCtrlMsg
    // 所有消息共有属性
    static final String MtcConfCloseWhenAloneKey = "MtcConfCloseWhenAloneKey";
    /**
     * Two naming styles are mixed in this group. Some values equal their constant's name
     * (MtcConfRoomIdKey is "MtcConfRoomIdKey"), while others are short field names
     * (MtcConfIsChairmanKey is "isChairman"). Always use the constant rather than inferring the
     * string from its name.
     */
    static final String MtcConfIsChairmanKey = "isChairman";             // NSNumber BOOL主持人
    static final String MtcConfRoomIdKey = "MtcConfRoomIdKey";          // 会议RoomID
    static final String MtcConfUserIdentityKey = "userIdentity";
    static final String MtcConfThirdUserIdKey = "userId";
    static final String MtcConfExpandKey = "confExpand";                // NSString
    static final String MtcConfGroupIdKey = "MtcConfGroupIdKey";        // 群组会议使用的GroupID
    static final String MtcConfInfoUserIdKey = "MtcConfInfoUserIdKey";    // NSString 发送者userId
    static final String MtcConfCandListKey = "MtcConfCandListKey";

    static final String MtcConfStartInfoKey = "MtcConfStartInfoKey";

    static final String MtcConfEndInfoKey = "MtcConfEndInfoKey";
    static final String MtcConfInfoTypeKey = "MtcConfInfoTypeKey";        // NSNumber 消息类型
    static final String MtcConfInfoContentKey = "MtcConfInfoContentKey";    // NSString 消息内容
    static final String MtcConfMoreInfoKey = "confMoreInfo";

    /**
     * This value, "memberName", is also the value of MtcConfMessageTypeNickNameChangeKey further
     * down. One is a field key and the other a messageType value, so the string alone does not
     * tell which is meant without knowing where it was read.
     */
    static final String MtcConfUserNameKey = "memberName";                    // NSString  成员姓名
    static final String MtcConfIsRecordEnableKey = "isRecord";                // NSNumber BOOL成员是否在录像
    static final String MtcConfIsScreenShareEnableKey = "isScreenShare";    // NSNumber BOOL成员是否开启屏幕共享
    static final String MtcConfIsFocusEnableKey = "isFocus";                // NSNumber BOOL成员是否被关注
    static final String MtcConfIsHandsUpKey = "isHandsUp";            // NSNumber BOOL成员是否举手
    static final String MtcConfIsWaitingKey = "isWaiting";                    // NSNumber BOOL成员是否在等待列表中
    static final String MtcConfMemberRoleKey = "memberRole";                // NSNumber
    static final String MtcConfMembersListKey = "memberList";
    static final String MtcConfRegularTypeKey = "regularType";              // 周期会议类型（EN_MTC_CONF_REGULAR_*）
    static final String MtcConfAckIdKey = "ackId";                       // 确认ID
    static final String MtcConfIsAllMuteKey = "isAllMute";
    static final String MtcConfIsLockKey = "isConfLock";
    static final String MtcConfIsMemberMuteKey = "isMemberMute";
    static final String MtcConfDefaultMemberRoleKey = "defaultMemberRole";

    /**
     * The message-type values from "joinOk" to "memberRoleChange" are all distinct, so each one
     * maps back to a single constant, but several share prefixes. A test such as
     * startsWith("join") also accepts "joinOk", and startsWith("delay") also accepts
     * "delayRemind", so the values must be compared for exact equality.
     */
    static final String MtcConfMessageTypeKey = "messageType";
    static final String MtcConfMessageTypeJoinOkKey = "joinOk";
    static final String MtcConfMessageTypeAllMuteKey = "allMute";
    static final String MtcConfMessageTypeAllowActorUnmuteKey = "allowMemberUnMute";
    static final String MtcConfMessageTypeMuteKey = "mute";
    static final String MtcConfMessageTypeKickKey = "kick";
    static final String MtcConfMessageTypeMemberExpandKey = "memberExpand";
    static final String MtcConfMessageTypeChangeChairmanKey = "changeChairman";
    static final String MtcConfMessageTypeLeaveKey = "leave";
    static final String MtcConfMessageTypeJoinKey = "join";
    static final String MtcConfMessageTypeLockKey = "lock";
    static final String MtcConfMessagePartpChangedKey = "roleStateChange";
    static final String MtcConfMessageTypeDelayKey = "delay";                    // 延期消息
    static final String MtcConfMessageTypeInviteKey = "invite";                    // 邀请消息
    static final String MtcConfMessageTypeVideoChangeKey = "video";        // 视频发送状态改变消息
    static final String MtcConfMessageTypeNickNameChangeKey = "memberName";    // 昵称改变
    static final String MtcConfMessageTypeReservedConfStartKey = "reserveConfStart";    // 预约会议开始
    static final String MtcConfMessageTypeDelayRemindKey = "delayRemind";    // 延期会议时间到
    static final String MtcConfMessageTypeRecordKey = "record";
    static final String MtcConfMessageTypeScreenShareKey = "screenShare";
    static final String MtcConfMessageTypeFocusKey = "focus";
    static final String MtcConfMessageTypeHandsUpKey = "handsUp";
    static final String MtcConfMessageTypeMemberUpdateKey = "updateMember";
    static final String MtcConfMessageTypeRelayKey = "relay";
    static final String MtcConfMessageMemberRolesChangeKey = "memberRoleChange";

    /**
     * These keys name fields of a conference record. The identifier fields "confId", "confUuid"
     * and "ownerConfId" are separate keys, so reading one never returns another's value.
     */
    static final String MtcConfInfoKey = "conference";
    static final String MtcConfChangeUserKey = "changeUser";
    static final String MtcConfIdentityKey = "confId";
    static final String MtcConfUuidKey = "confUuid";
    static final String MtcConfCreaterIdentityKey = "createUserIdentity";
    static final String MtcConfTitleNameKey = "title";
    /**
     * The key's value is "mediaType", not an is-prefixed flag name. Code that looks up the field
     * must go by this value, not by the constant's name.
     */
    static final String MtcConfIsVideoTypeKey = "mediaType";
    static final String MtcConfIsOpenedVideoKey = "isConfOpenVideo"; //NSNumber是否启用视频
    static final String MtcConfStatusKey = "confStatus";
    static final String MtcConfStartKey = "startTime";
    static final String MtcConfEndKey = "endTime";
    static final String MtcConfKeepDurationKey = "keepDuration";
    static final String MtcConfPwdKey = "password";
    static final String MtcConfMemberCountKey = "memberCount";
    static final String MtcConfOwnerConfIdKey = "ownerConfId";

    static final String MtcConfCreateTimeKey = "createTime";
    static final String MtcConfModifyTimeKey = "modifiedTime";

    /**
     * The value "maxsender" is all lower case, unlike the camel-case keys around it. Map lookups
     * on strings are case-sensitive, so "maxSender" would not find this field.
     */
    static final String MtcConfMaxSenderNumKey = "maxsender";     // 最大发送数
    static final String MtcConfVideoUsersListKey = "videoUserIdentities";           // NSArray


    // MtcConfCallBackMsg
    static final String MtcConfDetailKey = "MtcConfDetailKey";
    /**
     * Like the key above them, these callback keys mostly have values equal to their constant
     * names. The four count keys that follow use short values instead.
     */
    static final String MtcConfListKey = "MtcConfListKey";
    static final String MtcConfAddedListKey = "MtcConfAddedListKey";
    static final String MtcConfUpdatedListKey = "MtcConfUpdatedListKey";
    static final String MtcConfRemovedListKey = "MtcConfRemovedListKey";
    static final String MtcConfUpdateTimeKey = "MtcConfUpdateTimeKey";
    static final String MtcConfUserExCfgKey = "MtcConfUserExCfgKey";// 用户预约会控配置
    /**
     * The four count keys run reserved, started, canceled, ended, the same order as
     * EN_MTC_CONF_STATE_RESERVED through EN_MTC_CONF_STATE_ENDED (0x0 to 0x3).
     */
    static final String MtcConfReserveCountKey = "reserveConf";            // NSNumber
    static final String MtcConfStartedCountKey = "startConf";            // NSNumber
    static final String MtcConfCanceledCountKey = "cancelConf";            // NSNumber
    static final String MtcConfEndedCountKey = "endConf";                // NSNumber
    static final String MtcConfCountKey = "MtcConfCountKey";
    static final String MtcConfPropertyTypeKey = "MtcConfPropertyTypeKey";    // NSNumber
    static final String MtcConfPropertyValueKey = "MtcConfPropertyValueKey";    // NSNumber
    static final String MtcConfIdTypeKey = "MtcConfIdTypeKey";                // NSNumber
    static final String MtcConfExcelKey = "MtcConfExcelKey";

    /**
     * Every notification name's value is exactly its constant's name. Most requests have an Ok
     * name and a DidFail name, so a listener waiting on a request needs to observe both names to
     * learn the outcome either way.
     */
    static final String MtcConf2ReserveOkNotification = "MtcConf2ReserveOkNotification";    // 预约会议成功，userInfo key: MtcConfDetailKey
    static final String MtcConf2ReserveDidFailNotification = "MtcConf2ReserveDidFailNotification";    // 预约会议失败
    static final String MtcConf2EditReserveOkNotification  = "MtcConf2EditReserveOkNotification";
    static final String MtcConf2EditReserveDidFailNotification = "MtcConf2EditReserveDidFailNotification";
    static final String MtcConf2TerminateOkNotification = "MtcConf2TerminateOkNotification";    // 结束会议成功，userInfo key: MtcConfDetailKey
    static final String MtcConf2TerminateDidFailNotification = "MtcConf2TerminateDidFailNotification";    // 结束会议失败
    static final String MtcConf2DelayOkNotification = "MtcConf2DelayOkNotification";
    static final String MtcConf2DelayDidFailNotification = "MtcConf2DelayDidFailNotification";
    static final String MtcConf2LockOkNotification = "MtcConf2LockOkNotification";
    static final String MtcConf2LockDidFailNotification = "MtcConf2LockDidFailNotification";
    static final String MtcConf2UnlockOkNotification = "MtcConf2UnlockOkNotification";
    static final String MtcConf2UnlockDidFailNotification = "MtcConf2UnlockDidFailNotification";
    static final String MtcConf2InviteOkNotification = "MtcConf2InviteOkNotification";
    static final String MtcConf2InviteDidFailNotification = "MtcConf2InviteDidFailNotification";
    static final String MtcConf2DeclineInviteOkNotification = "MtcConf2DeclineInviteOkNotification";
    static final String MtcConf2DeclineInviteDidFailNotification = "MtcConf2DeclineInviteDidFailNotification";
    static final String MtcConf2ChangeChairmanOkNotification = "MtcConf2ChangeChairmanOkNotification";
    static final String MtcConf2ChangeChairmanDidFailNotification = "MtcConf2ChangeChairmanDidFailNotification";
    static final String MtcConf2ChangeRoleOkNotification = "MtcConf2ChangeRoleOkNotification";
    static final String MtcConf2ChangeRoleDidFailNotification = "MtcConf2ChangeRoleDidFailNotification";
    static final String MtcConf2AckOkNotification = "MtcConf2AckOkNotification";
    static final String MtcConf2AckDidFailNotification = "MtcConf2AckDidFailNotification";
    static final String MtcConf2SetExCfgOkNotification = "MtcConf2SetExCfgOkNotification";
    static final String MtcConf2SetExCfgDidFailNotification = "MtcConf2SetExCfgDidFailNotification";
    static final String MtcConf2CancelReservationOkNotification = "MtcConf2CancelReservationOkNotification";
    static final String MtcConf2CancelReservationDidFailNotification = "MtcConf2CancelReservationDidFailNotification";
    static final String MtcConf2RefreshOkNotification = "MtcConf2RefreshOkNotification";
    static final String MtcConf2RefreshDidFailNotification = "MtcConf2RefreshDidFailNotification";
    static final String MtcConf2QueryOkNotification = "MtcConf2QueryOkNotification";
    static final String MtcConf2QueryDidFailNotification = "MtcConf2QueryDidFailNotification";
    static final String MtcConf2QueryByIdOkNotification = "MtcConf2QueryByIdOkNotification";
    static final String MtcConf2QueryByIdDidFailNotification = "MtcConf2QueryByIdDidFailNotification";
    static final String MtcConf2QueryReservedOkNotification = "MtcConf2QueryReservedOkNotification";    // userInfo key: MtcConfDetailKey
    static final String MtcConf2QueryReservedDidFailNotification = "MtcConf2QueryReservedDidFailNotification";
    static final String MtcConf2QueryGoingOkNotification = "MtcConf2QueryGoingOkNotification";    // userInfo key: MtcConfDetailKey
    static final String MtcConf2QueryGoingDidFailNotification = "MtcConf2QueryGoingDidFailNotification";
    static final String MtcConf2ExportExcelMembersOkNotification = "MtcConf2ExportExcelMembersOkNotification";
    /**
     * This failure name ends in "FailNotification" without "Did". Building the name by appending
     * "DidFailNotification" to "MtcConf2ExportExcelMembers" would not produce this value.
     */
    static final String MtcConf2ExportExcelMembersFailNotification = "MtcConf2ExportExcelMembersFailNotification";
    static final String MtcConf2JoinOkNotification = "MtcConf2JoinOkNotification";    // 会控成功（ID）
    static final String MtcConf2JoinDidFailNotification = "MtcConf2JoinDidFailNotification";    // 会控失败（Error）
    /**
     * JoinedNotification stands alone, without a DidFail partner, as do the leave, change and
     * received notifications that follow. These are events rather than request outcomes.
     */
    static final String MtcConf2JoinedNotification = "MtcConf2JoinedNotification";
    static final String MtcConf2DidLeaveNotification = "MtcConf2DidLeaveNotification";    // 主动离会（Id）
    static final String MtcConf2LeavedNotification = "MtcConf2LeavedNotification";    // 被动离会（Error）
    static final String MtcConf2ParticipantChangedNotification = "MtcConf2ParticipantChangedNotification";    // 与会成员状态改变
    /**
     * The value spells "Notfication" exactly as the constant does. A name typed by hand as
     * "MtcConf2PropertyChangedNotification" would not equal it, so match through the constant.
     */
    static final String MtcConf2PropertyChangedNotfication = "MtcConf2PropertyChangedNotfication";    //会议属性改变（ConfID）
    static final String MtcConf2VolumeChangedNotification = "MtcConf2VolumeChangedNotification";    //SpeakerVolume（Int）
    static final String MtcConf2NetworkStatusChangedNotification = "MtcConf2NetworkStatusChangedNotification";         // 网络状态改变（网络状态）
    static final String MtcConf2RenderChangedNotification = "MtcConf2RenderChangedNotification";
    static final String MtcConf2RenderTagChangedNotification = "MtcConf2RenderTagChangedNotification";    // 大小图切换（ConfInfo）
    static final String MtcConf2TextReceivedNotification = "MtcConf2TextReceivedNotification";
    static final String MtcConf2DataReceivedNotification = "MtcConf2DataReceivedNotification";
    static final String MtcConf2BypassDataReceivedNotification = "MtcConf2BypassDataReceivedNotification";
    static final String MtcConf2ErrorNotification = "MtcConf2ErrorNotification";    // MTC_ERROR 错误（MTC_ERROR）
    static final String MtcConf2MessageReceivedNotification = "MtcConf2MessageReceivedNotification";
    static final String MtcConf2ChangeDisplayNameOkNotification = "MtcConf2ChangeDisplayNameOkNotification";
    static final String MtcConf2ChangeDisplayNameDidFailNotification = "MtcConf2ChangeDisplayNameDidFailNotification";
    static final String MtcConf2SetPropertyOkNotification = "MtcConf2SetPropertyOkNotification";
    static final String MtcConf2SetPropertyDidFailNotification = "MtcConf2SetPropertyDidFailNotification";
    static final String MtcConf2SetMemberPropertyOkNotification = "MtcConf2SetMemberPropertyOkNotification";
    static final String MtcConf2SetMemberPropertyDidFailNotification = "MtcConf2SetMemberPropertyDidFailNotification";
    static final String MtcConf2MuteUserOkNotification = "MtcConf2MuteUserOkNotification";
    static final String MtcConf2MuteUserDidFailNotification = "MtcConf2MuteUserDidFailNotification";
    static final String MtcConf2UnmuteUserOkNotification = "MtcConf2UnmuteUserOkNotification";
    static final String MtcConf2UnmuteUserDidFailNotification = "MtcConf2UnmuteUserDidFailNotification";
    static final String MtcConf2OpenUserVideoOkNotification = "MtcConf2OpenUserVideoOkNotification";
    static final String MtcConf2OpenUserVideoDidFailNotification = "MtcConf2OpenUserVideoDidFailNotification";
    static final String MtcConf2CloseUserVideoOkNotification = "MtcConf2CloseUserVideoOkNotification";
    static final String MtcConf2CloseUserVideoDidFailNotification = "MtcConf2CloseUserVideoDidFailNotification";
}
