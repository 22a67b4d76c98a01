package com.cyvabex.cloud.lemon;

/**
 * The MTC conference client API constant define.
 */
public interface MtcConf2Constants {

    /** The conference regular enum. */
    int EN_MTC_CONF_REGULAR_NONE = 0;
    /**
     * Values count up from EN_MTC_CONF_REGULAR_NONE at 0 and go out to a peer unchanged, so
     * reordering or inserting an entry shifts every later code and breaks agreement with the
     * receiving side.
     */
    int EN_MTC_CONF_REGULAR_DAILY = 1;
    int EN_MTC_CONF_REGULAR_WEEKLY = 2;
    int EN_MTC_CONF_REGULAR_TWO_WEEKS = 3;
    int EN_MTC_CONF_REGULAR_MOUTH = 4;
    int EN_MTC_CONF_REGULAR_YEAR = 5;

    /** The conference state enum. */
    int EN_MTC_CONF_STATE_ALL = -1;
    /**
     * EN_MTC_CONF_STATE_ALL at -1 sits below every real state, so a query can ask for all states
     * without clashing with any state a conference can hold; the real states start at 0.
     */
    int EN_MTC_CONF_STATE_RESERVED = 0;
    int EN_MTC_CONF_STATE_STARTED = 1;
    /**
     * CANCELED is 2 and ENDED is 3, while the comment on MtcConfStateExKey lists ENDED before
     * CANCELED; the numbers here are what count, not that listed order.
     */
    int EN_MTC_CONF_STATE_CANCELED = 2;
    int EN_MTC_CONF_STATE_ENDED = 3;

    /** The conference ID type enum. */
    int EN_MTC_CONF_ID_GROUP = 0;

    /** The conference property type enum. */
    int EN_MTC_CONF_PROERTY_JOINMUTE = 0;
    /**
     * The property type codes 0 and 1 are paired with the value carried under
     * MtcConfPropertyValueKey, and MtcConfIsAllowActorUnmuteKey names the same setting inside a
     * conference object.
     */
    int EN_MTC_CONF_PROERTY_ALLOW_ACTOR_UNMUTE = 1;

    /** The participant property type enum */
    int EN_MTC_CONF_MEMBER_PROERTY_RECORD = 0;
    /**
     * Member property codes 0 to 3 line up one for one with the keys isRecord, isScreenShare,
     * isFocus and isHandsUp further down; adding a code here without a matching key leaves that
     * property with no name in the member data.
     */
    int EN_MTC_CONF_MEMBER_PROERTY_SCREENSHARE = 1;
    int EN_MTC_CONF_MEMBER_PROERTY_FOCUS = 2;
    int EN_MTC_CONF_MEMBER_PROERTY_HANDSUP = 3;

    /**
     * @exclude
     * The participant role enum
     */
    int EN_MTC_CONF_MEMBER_ROLE_VIDEO = 0; ///< participant type of video
    /**
     * Role values are the ints stored under MtcConfRoleExKey, so VIDEO at 0 is also what a zero or
     * default int reads as.
     */
    int EN_MTC_CONF_MEMBER_ROLE_AUDIO = 1; ///< participant type of audio
    int EN_MTC_CONF_MEMBER_ROLE_VIEWER = 2; ///< participant type of viewer

    /**
     * @exclude
     * Basic key, the very common.
     */
    /** The value of this key is Boolean type, true if chairman has opened conference video. [optional]. */
    String MtcConfIsOpenedChairmanVideoKey = "isOpenedChairmanVideo";
    /** The value of this key is Boolean type, true if member has opened conference video. [optional]. */
    String MtcConfIsOpenedMemberVideoKey = "isOpenedMemberVideo";
    /** The value of this key is Boolean type, true if allow
     *  member to join before chairman. [optional]. */
    String MtcConfAllowJoinBeforeChairmanKey = "isJoinConferenceBeforeChairman";
    /** The value of this key is Boolean type, true if will save
     *  the media. [optional]. */
    String MtcConfIsSaveMediaKey = "isSaveMedia";
    /** The value of this key is int type, one of the EN_MTC_CONF_MEMBER_ROLE_ values. [optional]. */
    String MtcConfRoleExKey = "role";
    /** The value of this key is int type, can be one of {EN_MTC_CONF_STATE_RESERVED,
     *  EN_MTC_CONF_STATE_STARTED, EN_MTC_CONF_STATE_ENDED, EN_MTC_CONF_STATE_CANCELED}. [optional]. */
    String MtcConfStateExKey = "state";
    /**
     * The stored key text is "isAllowMemberUnMute" although the constant says Actor; anything
     * reading the raw data must look for the member spelling.
     */
    String MtcConfIsAllowActorUnmuteKey = "isAllowMemberUnMute";
    /** The value of this key is Boolean type, true if close conference when alone. [optional]. */
    String MtcConfCloseWhenAloneKey = "MtcConfCloseWhenAloneKey";
    /**
     * The keys from here on are the literal field names of the conference data; a constant whose
     * value starts with "MtcConf" is a local dictionary key, the others must match the field names
     * used in the data itself.
     */
    String MtcConfIsChairmanKey = "isChairman";
    String MtcConfRoomIdKey = "MtcConfRoomIdKey";
    String MtcConfUserIdentityKey = "userIdentity";
    String MtcConfThirdUserIdKey = "userId";
    String MtcConfExpandKey = "confExpand";
    String MtcConfGroupIdKey = "MtcConfGroupIdKey";
    String MtcConfInfoUserIdKey = "MtcConfInfoUserIdKey";
    String MtcConfCandListKey = "MtcConfCandListKey";
    String MtcConfStartInfoKey = "MtcConfStartInfoKey";
    String MtcConfEndInfoKey = "MtcConfEndInfoKey";
    String MtcConfInfoTypeKey = "MtcConfInfoTypeKey";
    String MtcConfInfoContentKey = "MtcConfInfoContentKey";
    String MtcConfMoreInfoKey = "confMoreInfo";
    /**
     * Note that MtcConfUserNameKey and MtcConfIsRecordEnableKey etc. is conference member
     * properties, also are members' roles.
     */
    String MtcConfUserNameKey = "memberName";
    /**
     * These member keys double as role flags: a member's roles are read from these same fields, so
     * renaming one value changes both the property and the role it grants.
     */
    String MtcConfIsRecordEnableKey = "isRecord";
    String MtcConfIsScreenShareEnableKey = "isScreenShare";
    String MtcConfIsFocusEnableKey = "isFocus";
    String MtcConfIsHandsUpKey = "isHandsUp";
    String MtcConfIsWaitingKey = "isWaiting";
    String MtcConfMemberRoleKey = "memberRole";
    /** _MtcConfMemberRole_ list. */
    String MtcConfMembersListKey = "memberList";
    /**
     * The value under regularType is one of the EN_MTC_CONF_REGULAR_ codes.
     */
    String MtcConfRegularTypeKey = "regularType";
    String MtcConfAckIdKey = "ackId";
    String MtcConfIsAllMuteKey = "isAllMute";
    String MtcConfIsLockKey = "isConfLock";
    String MtcConfIsMemberMuteKey = "isMemberMute";
    String MtcConfDefaultMemberRoleKey = "defaultMemberRole";
    String MtcConfMessageTypeKey = "messageType";
    /** Conference message type. */
    String MtcConfMessageTypeJoinOkKey = "joinOk";
    String MtcConfMessageTypeAllMuteKey = "allMute";
    String MtcConfMessageTypeAllowActorUnmuteKey = "allowMemberUnMute";
    String MtcConfMessageTypeMuteKey = "mute";
    String MtcConfMessageTypeKickKey = "kick";
    String MtcConfMessageTypeMemberExpandKey = "memberExpand";
    String MtcConfMessageTypeChangeChairmanKey = "changeChairman";
    String MtcConfMessageTypeLeaveKey = "leave";
    String MtcConfMessageTypeJoinKey = "join";
    String MtcConfMessageTypeLockKey = "lock";
    String MtcConfMessagePartpChangedKey = "roleStateChange";
    String MtcConfMessageTypeDelayKey = "delay";
    String MtcConfMessageTypeInviteKey = "invite";
    String MtcConfMessageTypeVideoChangeKey = "video";
    /**
     * This shares the text "memberName" with MtcConfUserNameKey, so a nickname change message and
     * the member name field use one and the same string.
     */
    String MtcConfMessageTypeNickNameChangeKey = "memberName";
    String MtcConfMessageTypeReservedConfStartKey = "reserveConfStart";
    String MtcConfMessageTypeDelayRemindKey = "delayRemind";
    String MtcConfMessageTypeRecordKey = "record";
    String MtcConfMessageTypeScreenShareKey = "screenShare";
    String MtcConfMessageTypeFocusKey = "focus";
    String MtcConfMessageTypeHandsUpKey = "handsUp";
    String MtcConfMessageTypeMemberUpdateKey = "updateMember";
    String MtcConfMessageTypeRelayKey = "relay";
    /** Conference message member roles change. */
    String MtcConfMessageMemberRolesChangeKey = "memberRoleChange";

    /**
     * @exclude
     * Keys of a conference object, found under "conference" or "changeUser",
     * or in the conference array at {@link #MtcConfListKey}.
     * [conference.confExpand] is a conference expand object.
     */
    String MtcConfInfoKey = "conference";
    /**
     * A conference object can sit under either "conference" or "changeUser", and both carry the
     * same inner keys listed below.
     */
    String MtcConfChangeUserKey = "changeUser";
    String MtcConfIdentityKey = "confId";
    String MtcConfUuidKey = "confUuid";
    String MtcConfCreaterIdentityKey = "createUserIdentity";
    String MtcConfTitleNameKey = "title";
    String MtcConfIsVideoTypeKey = "mediaType";
    String MtcConfIsOpenedVideoKey = "isConfOpenVideo";
    /**
     * confStatus holds one of the EN_MTC_CONF_STATE_ values, not STATE_ALL, which exists only for
     * queries.
     */
    String MtcConfStatusKey = "confStatus";	//Reference EN_MTC_CONF_STATE_
    String MtcConfStartKey = "startTime";
    String MtcConfEndKey = "endTime";
    String MtcConfKeepDurationKey = "keepDuration";
    String MtcConfPwdKey = "password";
    String MtcConfMemberCountKey = "memberCount";
    String MtcConfOwnerConfIdKey = "ownerConfId";
    String MtcConfCreateTimeKey = "createTime";
    String MtcConfModifyTimeKey = "modifiedTime";
    String MtcConfMaxSenderNumKey = "maxsender";
    String MtcConfVideoUsersListKey = "videoUserIdentities";

    /**
     * @exclude
     * The details of a conference.
     */
    String MtcConfDetailKey = "MtcConfDetailKey";

    /**
     * @exclude
     * The list of conferences.
     */
    String MtcConfListKey = "MtcConfListKey";

    /**
     * @exclude
     * The added/updated/removed list of conferences.
     */
    String MtcConfAddedListKey = "MtcConfAddedListKey";
    /**
     * The added, updated and removed lists arrive together in one change, so a reader should apply
     * all three to keep its conference list whole.
     */
    String MtcConfUpdatedListKey = "MtcConfUpdatedListKey";
    String MtcConfRemovedListKey = "MtcConfRemovedListKey";

    /**
     * @exclude
     * Conference list update time.
     */
    String MtcConfUpdateTimeKey = "MtcConfUpdateTimeKey";

    /**
     * @exclude
     * The expand object of user.
     */
    String MtcConfUserExCfgKey = "MtcConfUserExCfgKey";

    /**
     * @exclude
     * The numbers of conferences in the sencario.
     */
    String MtcConfReserveCountKey = "reserveConf";
    /**
     * The count keys are field names inside the object under MtcConfCountKey, one per state:
     * reserved, started, canceled and ended.
     */
    String MtcConfStartedCountKey = "startConf";
    String MtcConfCanceledCountKey = "cancelConf";
    String MtcConfEndedCountKey = "endConf";
    String MtcConfCountKey = "MtcConfCountKey";

    /**
     * MtcConfPropertyTypeKey carries an EN_MTC_CONF_PROERTY_ or EN_MTC_CONF_MEMBER_PROERTY_ code,
     * and MtcConfPropertyValueKey carries the value set for it.
     */
    String MtcConfPropertyTypeKey = "MtcConfPropertyTypeKey";
    String MtcConfPropertyValueKey = "MtcConfPropertyValueKey";
    String MtcConfIdTypeKey = "MtcConfIdTypeKey";

    /**
     * @exclude
     * The result information of exporting excel, The value is a string.
     */
    String MtcConfExcelKey = "MtcConfExcelKey";

    /**
     * Each request has an Ok and a DidFail notification name, and a listener needs both to learn
     * how the request ended.
     */
    String MtcConf2ReserveOkNotification = "MtcConf2ReserveOkNotification";
    String MtcConf2ReserveDidFailNotification = "MtcConf2ReserveDidFailNotification";
    String MtcConf2EditReserveOkNotification = "MtcConf2EditReserveOkNotification";
    String MtcConf2EditReserveDidFailNotification = "MtcConf2EditReserveDidFailNotification";
    String MtcConf2TerminateOkNotification = "MtcConf2TerminateOkNotification";
    String MtcConf2TerminateDidFailNotification = "MtcConf2TerminateDidFailNotification";
    String MtcConf2DelayOkNotification = "MtcConf2DelayOkNotification";
    String MtcConf2DelayDidFailNotification = "MtcConf2DelayDidFailNotification";
    String MtcConf2LockOkNotification = "MtcConf2LockOkNotification";
    String MtcConf2LockDidFailNotification = "MtcConf2LockDidFailNotification";
    String MtcConf2UnlockOkNotification = "MtcConf2UnlockOkNotification";
    String MtcConf2UnlockDidFailNotification = "MtcConf2UnlockDidFailNotification";
    String MtcConf2InviteOkNotification = "MtcConf2InviteOkNotification";
    String MtcConf2InviteDidFailNotification = "MtcConf2InviteDidFailNotification";
    String MtcConf2DeclineInviteOkNotification = "MtcConf2DeclineInviteOkNotification";
    String MtcConf2DeclineInviteDidFailNotification = "MtcConf2DeclineInviteDidFailNotification";
    String MtcConf2ChangeChairmanOkNotification = "MtcConf2ChangeChairmanOkNotification";
    String MtcConf2ChangeChairmanDidFailNotification = "MtcConf2ChangeChairmanDidFailNotification";
    String MtcConf2ChangeRoleOkNotification = "MtcConf2ChangeRoleOkNotification";
    String MtcConf2ChangeRoleDidFailNotification = "MtcConf2ChangeRoleDidFailNotification";
    String MtcConf2AckOkNotification = "MtcConf2AckOkNotification";
    String MtcConf2AckDidFailNotification = "MtcConf2AckDidFailNotification";
    String MtcConf2SetExCfgOkNotification = "MtcConf2SetExCfgOkNotification";
    String MtcConf2SetExCfgDidFailNotification = "MtcConf2SetExCfgDidFailNotification";

    /** @exclude */
    String MtcConf2CancelReservationOkNotification = "MtcConf2CancelReservationOkNotification";
    String MtcConf2CancelReservationDidFailNotification = "MtcConf2CancelReservationDidFailNotification";
    String MtcConf2RefreshOkNotification = "MtcConf2RefreshOkNotification";
    String MtcConf2RefreshDidFailNotification = "MtcConf2RefreshDidFailNotification";
    String MtcConf2QueryOkNotification = "MtcConf2QueryOkNotification";
    String MtcConf2QueryDidFailNotification = "MtcConf2QueryDidFailNotification";
    String MtcConf2QueryByIdOkNotification = "MtcConf2QueryByIdOkNotification";
    String MtcConf2QueryByIdDidFailNotification = "MtcConf2QueryByIdDidFailNotification";
    String MtcConf2QueryReservedOkNotification = "MtcConf2QueryReservedOkNotification";
    String MtcConf2QueryReservedDidFailNotification = "MtcConf2QueryReservedDidFailNotification";
    String MtcConf2QueryGoingOkNotification = "MtcConf2QueryGoingOkNotification";
    String MtcConf2QueryGoingDidFailNotification = "MtcConf2QueryGoingDidFailNotification";
    String MtcConf2ExportExcelMembersOkNotification = "MtcConf2ExportExcelMembersOkNotification";
    /**
     * This failure name uses Fail rather than DidFail, breaking the pattern, so listeners must use
     * this exact constant.
     */
    String MtcConf2ExportExcelMembersFailNotification = "MtcConf2ExportExcelMembersFailNotification";

    /**
     * JoinOk and JoinDidFail answer the local join request, while Joined, DidLeave and Leaved
     * report changes in membership.
     */
    String MtcConf2JoinOkNotification = "MtcConf2JoinOkNotification";
    String MtcConf2JoinDidFailNotification = "MtcConf2JoinDidFailNotification";
    String MtcConf2JoinedNotification = "MtcConf2JoinedNotification";
    String MtcConf2DidLeaveNotification = "MtcConf2DidLeaveNotification";
    String MtcConf2LeavedNotification = "MtcConf2LeavedNotification";
    String MtcConf2ParticipantChangedNotification = "MtcConf2ParticipantChangedNotification";
    /**
     * The value text keeps the spelling "Notfication", so the name a listener registers for must
     * match it letter for letter.
     */
    String MtcConf2PropertyChangedNotfication = "MtcConf2PropertyChangedNotfication";
    String MtcConf2VolumeChangedNotification = "MtcConf2VolumeChangedNotification";
    String MtcConf2NetworkStatusChangedNotification = "MtcConf2NetworkStatusChangedNotification";
    String MtcConf2QualityStatusChangedNotification = "MtcConf2QualityStatusChangedNotification";
    String MtcConf2RenderChangedNotification = "MtcConf2RenderChangedNotification";
    String MtcConf2RenderTagChangedNotification = "MtcConf2RenderTagChangedNotification";
    String MtcConf2TextReceivedNotification = "MtcConf2TextReceivedNotification";
    String MtcConf2DataReceivedNotification = "MtcConf2DataReceivedNotification";
    String MtcConf2BypassDataReceivedNotification = "MtcConf2BypassDataReceivedNotification";
    String MtcConf2ErrorNotification = "MtcConf2ErrorNotification";
    String MtcConf2MessageReceivedNotification = "MtcConf2MessageReceivedNotification";

    /** @exclude */
    String MtcConf2ChangeDisplayNameOkNotification = "MtcConf2ChangeDisplayNameOkNotification";
    /**
     * These pairs report the outcome of single-member and property actions; each Ok name has a
     * DidFail twin that must be handled too.
     */
    String MtcConf2ChangeDisplayNameDidFailNotification = "MtcConf2ChangeDisplayNameDidFailNotification";
    String MtcConf2SetPropertyOkNotification = "MtcConf2SetPropertyOkNotification";
    String MtcConf2SetPropertyDidFailNotification = "MtcConf2SetPropertyDidFailNotification";
    String MtcConf2SetMemberPropertyOkNotification = "MtcConf2SetMemberPropertyOkNotification";
    String MtcConf2SetMemberPropertyDidFailNotification = "MtcConf2SetMemberPropertyDidFailNotification";
    String MtcConf2MuteUserOkNotification = "MtcConf2MuteUserOkNotification";
    String MtcConf2MuteUserDidFailNotification = "MtcConf2MuteUserDidFailNotification";
    String MtcConf2UnmuteUserOkNotification = "MtcConf2UnmuteUserOkNotification";
    String MtcConf2UnmuteUserDidFailNotification = "MtcConf2UnmuteUserDidFailNotification";
    String MtcConf2OpenUserVideoOkNotification = "MtcConf2OpenUserVideoOkNotification";
    String MtcConf2OpenUserVideoDidFailNotification = "MtcConf2OpenUserVideoDidFailNotification";
    String MtcConf2CloseUserVideoOkNotification = "MtcConf2CloseUserVideoOkNotification";
    String MtcConf2CloseUserVideoDidFailNotification = "MtcConf2CloseUserVideoDidFailNotification";
}
