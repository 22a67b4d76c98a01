/*
 * Holds the fixed values that group calls and their results share. These are integer reason codes
 * for failures, and small integer codes for group kinds, history-sync modes, join-authorization
 * modes, relation kinds, resource-id kinds and property control levels, plus string keys and
 * notification names. The interface has no behaviour; a class gets these values as bare names by
 * implementing it, the way MtcIm does with MtcImConstants. Every field is a compile-time constant,
 * so Java copies its value into each caller's class file, and callers must be rebuilt when a value
 * changes. All reason codes derive from one base, so moving the base shifts the whole range
 * together.
 */
package com.cyvabex.cloud.lemon;

/**
 * Interface fields are implicitly public, static and final, so writing final static changes
 * nothing. Reason codes run from BASE+1 to BASE+23, that is 2001 to 2023; for example
 * CAPACITY_FULL is 2000+20 = 2020, and no two share a value. The other int sets overlap each
 * other. 0x00 is at once the discussion kind, notification sync, admin authorization, the Group
 * resource id and owner control, so an int only has meaning against the field it fills. Keys such
 * as MtcGroupPropControlKey hold "PropertyControl", not their field name, so received keys must be
 * matched by literal.
 */
public interface MtcGroupConstants {
  /**
 群组错误码的起始值。
 
 @note 协议栈内部错误。
 @see com.cyvabex.cloud.lemon.MtcGroupConstants
 */
  final static int EN_MTC_GROUP_REASON_BASE = 2000;
  /**
 获取Rest代理失败
 */
  final static int EN_MTC_GROUP_REASON_GET_AGENT = (EN_MTC_GROUP_REASON_BASE+1);
  /**
 服务器错误。
 */
  final static int EN_MTC_GROUP_REASON_SERVER = (EN_MTC_GROUP_REASON_BASE+2);
  /**
 UpdateTime 是无效的时间格式。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_UPDATE_TIME_INVALID = (EN_MTC_GROUP_REASON_BASE+3);
  /**
 添加或移除无权限。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_PERMISSION_DENIED = (EN_MTC_GROUP_REASON_BASE+4);
  /**
 Uid不存在。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_UID_NOT_FOUND = (EN_MTC_GROUP_REASON_BASE+5);
  /**
 要修改的群不存在或已删除。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_CHANGE_NOT_EXISTS = (EN_MTC_GROUP_REASON_BASE+6);
  /**
 向群组添加已存在的成员。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_ADD_ALREADY_EXISTS = (EN_MTC_GROUP_REASON_BASE+7);
  /**
 向群组添加自己。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_ADD_SELF = (EN_MTC_GROUP_REASON_BASE+8);
  /**
 Relation类型是无效的
 */
  final static int EN_MTC_GROUP_REASON_SERVER_RELATION_TYPE_INVALID = (EN_MTC_GROUP_REASON_BASE+9);
  /**
 删除成员成功，但是该成员不存在群组中
 */
  final static int EN_MTC_GROUP_REASON_SERVER_REMOVE_NOT_EXIST = (EN_MTC_GROUP_REASON_BASE+10);
  /**
 群组无效的状态。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_STATUS_TYPE_INVALID = (EN_MTC_GROUP_REASON_BASE+11);
  /**
 非拥有者尝试修改或删除群。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_WRITE_OWNER_ERROR = (EN_MTC_GROUP_REASON_BASE+12);
  /**
 成员不能在自己的关系中增加WriteProp属性。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_SET_WRITE_PROP = (EN_MTC_GROUP_REASON_BASE+13);
  /**
 权限应该是GrantGroup或RejectGroup。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_APPLY_TYPE_GRANTED = (EN_MTC_GROUP_REASON_BASE+14);
  /**
 小组织缺少Name属性。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_LACK_OF_ORG_NAME = (EN_MTC_GROUP_REASON_BASE+15);
  /**
 未知的Org类型。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_UNKNOW_ORG_TYPE = (EN_MTC_GROUP_REASON_BASE+16);
  /**
 请求的调用者不是拥有者。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_OWNER_NOT_INVOKER = (EN_MTC_GROUP_REASON_BASE+17);
  /**
 历史同步时用户不在群里。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_NOT_IN_GROUP = (EN_MTC_GROUP_REASON_BASE+18);
  /**
 被对方加入黑名单。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_BLACKLIST = (EN_MTC_GROUP_REASON_BASE+19);
  /**
 群组容量已满。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_CAPACITY_FULL = (EN_MTC_GROUP_REASON_BASE+20);
  /**
 设置关系的组织不属于付费组织。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_NOT_BELOG_OT_ORG = (EN_MTC_GROUP_REASON_BASE+21);
  /**
 设置的权限值不在该关系WriteProp范围内。
 */
  final static int EN_MTC_GROUP_REASON_SERVER_WRITE_EXCEED_RIGHT = (EN_MTC_GROUP_REASON_BASE+22);
  /**
 Uid查询失败。
 */
  final static int EN_MTC_GROUP_REASON_QUERY_UID = (EN_MTC_GROUP_REASON_BASE+23);
  /**
 临时讨论组
 */
  final static int EN_MTC_GROUP_DISCUSSION = 0x00;
  /**
 普通群组
 */
  final static int EN_MTC_GROUP_NORMAL = 0x01;
  /**
 大型群组。
 */
  final static int EN_MTC_GROUP_LARGE = 0x02;
  /**
 聊天室。
 */
  final static int EN_MTC_GROUP_ROOM = 0x03;
  /**
 大型聊天室。
 */
  final static int EN_MTC_GROUP_LARGE_ROOM = 0x04;
  /**
 客户端通告历史同步。
 */
  final static int EN_MTC_GROUP_NOTIFICATION = 0x00;
  /**
 客户端拉取历史同步。
 */
  final static int EN_MTC_GROUP_FETCH = 0x01;
  /**
 历史同步结合Notification和Fetch特性。
 */
  final static int EN_MTC_GROUP_MIXED = 0x02;
  /**
 管理员验证流程。
 */
  final static int EN_MTC_GROUP_ADMIN_AUTHORIZATION = 0x00;
  /**
 成员验证流程。
 */
  final static int EN_MTC_GROUP_MEMBER_AUTHORIZATION = 0x01;
  /**
 无控制模式。
 */
  final static int EN_MTC_GROUP_NO_CONTROL = 0x02;
  /**
 密码模式。
 */
  final static int EN_MTC_GROUP_PASSWORD = 0x03;
  /**
 组属于用户
 */
  final static int EN_MTC_GROUP_RELATION_IN_GROUP = 0x100;
  /**
 创建者
 */
  final static int EN_MTC_GROUP_RELATION_OWNER = 0x101;
  /**
 管理者
 */
  final static int EN_MTC_GROUP_RELATION_MANAGER = 0x102;
  /**
 成员
 */
  final static int EN_MTC_GROUP_RELATION_MEMBER = 0x103;
  /**
 用户相关的组
 */
  final static int EN_MTC_GROUP_RELATION_WITH_GROUP = 0x1000;
  /**
 所属
 */
  final static int EN_MTC_GROUP_RELATION_BELONGS_TO = 0x1001;
  /**
 标志类型Group
 */
  final static int EN_MTC_GROUP_RESOURCE_ID_GROUP = 0x00;
  /**
 标志类型URI
 */
  final static int EN_MTC_GROUP_RESOURCE_ID_URI = 0x01;
  /**
 用户自定义类型
 */
  final static int EN_MTC_GROUP_RESOURCE_ID_OTHER = 0x64;
  /**
 创建者控制。
 */
  final static int EN_MTC_GROUP_PROPERTY_CONTROL_OWNER = 0x00;
  /**
 管理者控制。
 */
  final static int EN_MTC_GROUP_PROPERTY_CONTROL_MANAGER = 0x01;
  /**
 成员控制。
 */
  final static int EN_MTC_GROUP_PROPERTY_CONTROL_MEMBER = 0x02;
  /**
 属性名称。
 */
  final static String MtcGroupPropNameKey = "Name";
  /**
 属性类型。
 */
  final static String MtcGroupPropTypeKey = "Type";
  /**
 属性更新方法。
 */
  final static String MtcGroupPropUpdateMethodKey = "UpdateMethod";
  /**
 属性权限。
 */
  final static String MtcGroupPropPermissionKey = "Permission";
  /**
 属性控制。
 
 @note 说明该属性需要什么权限才能设置。
 @see com.cyvabex.cloud.lemon.MtcGroupConstants
 */
  final static String MtcGroupPropControlKey = "PropertyControl";
  /**
 原因代码。
 */
  final static String MtcGroupReasonCodeKey = "ReasonCode";
  /**
 原因详情。
 */
  final static String MtcGroupReasonDetailKey = "ReasonDetail";
  /**
 属性。
 */
  final static String MtcGroupPropertiesKey = "Properties";
  /**
 资源类型。
 */
  final static String MtcGroupRidTypeKey = "RidType";
  /**
 标识。
 */
  final static String MtcGroupRidKey = "Rid";
  /**
 用户Uid。
 */
  final static String MtcGroupUserUidKey = "UserUid";
  /**
 用户Uri。
 */
  final static String MtcGroupUserUriKey = "UserUri";
  /**
 关系列表。
 */
  final static String MtcGroupRelationListKey = "RelationList";
  /**
 被添加关系列表。
 */
  final static String MtcGroupAddedRelationListKey = "AddedRelationList";
  /**
 被修改关系列表。
 */
  final static String MtcGroupUpdatedRelationListKey = "UpdatedRelationList";
  /**
 被移除关系列表。
 */
  final static String MtcGroupRemovedRelationListKey = "RemovedRelationList";
  /**
 被修改关系。
 */
  final static String MtcGroupUpdatedRelationKey = "MtcGroupUpdatedRelationKey";
  /**
 要被添加的关系列表。
 
 @note Json中的Key。
 */
  final static String MtcGroupListToAddKey = "ListToAdd";
  /**
 要被修改的关系列表。
 
 @note Json中的Key。
 */
  final static String MtcGroupListToUpdateKey = "ListToUpdate";
  /**
 要被删除的关系列表。
 
 @note Json中的Key。
 */
  final static String MtcGroupListToRemoveKey = "ListToRemove";
  /**
 关系状态列表。
 */
  final static String MtcGroupStatusListKey = "StatusList";
  /**
 关系类型。
 */
  final static String MtcGroupRelationTypeKey = "RelationType";
  /**
 更新时间。
 */
  final static String MtcGroupUpdateTimeKey = "UpdateTime";
  /**
 触发组属性变化的事件用户Uid。
 */
  final static String MtcGroupInvokerUidKey = "InvokerUid";
  /**
 新增关系的构造时间。
 */
  final static String MtcGroupBaseTimeKey = "BaseTime";
  /**
 服务器当前时间。
 */
  final static String MtcGroupServerTimeKey = "ServerTime";
  /**
 是否为部分更新。
 */
  final static String MtcGroupIsPartialUpdateKey = "IsPartialUpdate";
  /**
 显示名。
 */
  final static String MtcGroupDisplayNameKey = "DisplayName";
  /**
 邀请人Id。
 */
  final static String MtcGroupInviterIdKey = "InviterId";
  /**
 邀请人名字。
 */
  final static String MtcGroupInviterNameKey = "InviterName";
  /**
 标签。
 */
  final static String MtcGroupTagKey = "Tag";
  /**
 IM推送设置。
 */
  final static String MtcGroupImPushKey = "ImPush";
  /**
 认证请求Id。
 */
  final static String MtcGroupApplyIdKey = "ApplyId";
  /**
 认证结果。
 */
  final static String MtcGroupApplyResultKey = "ApplyResult";
  /**
 描述信息。
 */
  final static String MtcGroupApplyDescriptionKey = "Description";
  /**
 当组创建成功时会发布该通知。
 */
  final static String MtcGroupCreateOkNotification = "MtcGroupCreateOkNotification";
  /**
 当组创建失败时会发布该通知。
 */
  final static String MtcGroupCreateDidFailNotification = "MtcGroupCreateDidFailNotification";
  /**
 当组删除成功时会发布该通知。
 */
  final static String MtcGroupRemoveOkNotification = "MtcGroupRemoveOkNotification";
  /**
 当组删除失败时会发布该通知。
 */
  final static String MtcGroupRemoveDidFailNotification = "MtcGroupRemoveDidFailNotification";
  /**
 当设置组属性成功时会发布该通知。
 */
  final static String MtcGroupSetPropertiesOkNotification = "MtcGroupSetPropertiesOkNotification";
  /**
 当设置组属性失败时会发布该通知。
 */
  final static String MtcGroupSetPropertiesDidFailNotification = "MtcGroupSetPropertiesDidFailNotification";
  /**
 当获取组属性成功时会发布该通知。
 */
  final static String MtcGroupGetPropertiesOkNotification = "MtcGroupGetPropertiesOkNotification";
  /**
 当获取组属性失败时会发布该通知。
 */
  final static String MtcGroupGetPropertiesDidFailNotification = "MtcGroupGetPropertiesDidFailNotification";
  /**
 当刷新组成功时会发布该通知。
 */
  final static String MtcGroupRefreshOkNotification = "MtcGroupRefreshOkNotification";
  /**
 当刷新组失败时会发布该通知。
 */
  final static String MtcGroupRefreshDidFailNotification = "MtcGroupRefreshDidFailNotification";
  /**
 当组属性发生变化时会收到该通知。
 */
  final static String MtcGroupChangedNotification = "MtcGroupChangedNotification";
  /**
 当添加关系成功时会发布该通知。
 */
  final static String MtcGroupAddRelationOkNotification = "MtcGroupAddRelationOkNotification";
  /**
 当添加关系失败时会发布该通知。
 */
  final static String MtcGroupAddRelationDidFailNotification = "MtcGroupAddRelationDidFailNotification";
  /**
 当修改关系成功时会发布该通知。
 */
  final static String MtcGroupUpdateRelationOkNotification = "MtcGroupUpdateRelationOkNotification";
  /**
 当修改关系失败时会发布该通知。
 */
  final static String MtcGroupUpdateRelationDidFailNotification = "MtcGroupUpdateRelationDidFailNotification";
  /**
 当删除关系成功时会发布该通知。
 */
  final static String MtcGroupRemoveRelationOkNotification = "MtcGroupRemoveRelationOkNotification";
  /**
 当删除关系失败时会发布该通知。
 */
  final static String MtcGroupRemoveRelationDidFailNotification = "MtcGroupRemoveRelationDidFailNotification";
  /**
 当关系设置成功时会发布该通知。
 */
  final static String MtcGroupSetRelationsOkNotification = "MtcGroupSetRelationsOkNotification";
  /**
 当关系设置失败时会发布该通知。
 */
  final static String MtcGroupSetRelationsDidFailNotification = "MtcGroupSetRelationsDidFailNotification";
  /**
 当设置关系状态成功时会发布该通知。
 */
  final static String MtcGroupSetRelationStatusOkNotification = "MtcGroupSetRelationStatusOkNotification";
  /**
 当设置关系状态失败时会发布该通知。
 */
  final static String MtcGroupSetRelationStatusDidFailNotification = "MtcGroupSetRelationStatusDidFailNotification";
  /**
 当获取关系状态成功时会发布该通知。
 */
  final static String MtcGroupGetRelationStatusOkNotification = "MtcGroupGetRelationStatusOkNotification";
  /**
 当获取关系状态失败时会发布该通知。
 */
  final static String MtcGroupGetRelationStatusDidFailNotification = "MtcGroupGetRelationStatusDidFailNotification";
  /**
 当更新个人关系成功时会发布该通知。
 */
  final static String MtcGroupUpdateIndividualRelationOkNotification = "MtcGroupUpdateIndividualRelationOkNotification";
  /**
 当更新个人关系失败时会发布该通知。
 */
  final static String MtcGroupUpdateIndividualRelationDidFailNotification = "MtcGroupUpdateIndividualRelationDidFailNotification";
  /**
 当申请关系成功时会发布该通知。
 */
  final static String MtcGroupApplyRelationOkNotification = "MtcGroupApplyRelationOkNotification";
  /**
 当申请关系失败时会发布该通知。
 */
  final static String MtcGroupApplyRelationDidFailNotification = "MtcGroupApplyRelationDidFailNotification";
  /**
 当邀请关系加入成功时会发布该通知
 */
  final static String MtcGroupInviteRelationOkNotification = "MtcGroupInviteRelationOkNotification";
  /**
 当邀请关系加入失败时会发布该通知
 */
  final static String MtcGroupInviteRelationDidFailNotification = "MtcGroupInviteRelationDidFailNotification";
  /**
 当同意对方加入成功时会发布该通知。
 */
  final static String MtcGroupAcceptRelationOkNotification = "MtcGroupAcceptRelationOkNotification";
  /**
 当同意对方加入失败时会发布该通知。
 */
  final static String MtcGroupAcceptRelationDidFailNotification = "MtcGroupAcceptRelationDidFailNotification";
  /**
 当拒绝对方加入成功时会发布该通知。
 */
  final static String MtcGroupRefuseRelationOkNotification = "MtcGroupRefuseRelationOkNotification";
  /**
 当拒绝对方加入失败时会发布该通知。
 */
  final static String MtcGroupRefuseRelationDidFailNotification = "MtcGroupRefuseRelationDidFailNotification";
  /**
 当收到关系申请时会发布该通知。
 */
  final static String MtcGroupApplyReceivedNotification = "MtcGroupApplyReceivedNotification";
  /**
 当关系申请完成时会发布该通知。
 */
  final static String MtcGroupApplyCompletedNotification = "MtcGroupApplyCompletedNotification";
  /**
 当设置IM推送成功时会发布该通知。
 */
  final static String MtcGroupImPushOkNotification = "MtcGroupImPushOkNotification";
  /**
 当设置IM推送失败时会发布该通知。
 */
  final static String MtcGroupImPushDidFailNotification = "MtcGroupImPushDidFailNotification";
}
