/*
 * Collects the numeric codes and string keys that group operations share: failure reasons numbered
 * up from a base of 2000, group, invite and apply types, relation codes on hexadecimal bases,
 * resource-id kinds, property-control levels, dictionary keys, and notification names. It holds
 * constants only, with no methods, state or required call order. Several categories reuse the same
 * small integers. The value 0 means a discussion group, a notification invite, admin
 * authorization, owner control or a group resource id, so a number only has meaning alongside the
 * key or field it was read from.
 */
package com.cyvabex.cloud.lemon;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers here add nothing. A class that implements this interface can use the constants without
 * qualifying them. Because every value is a compile-time constant, Java copies it into the code
 * that uses it, so changing a number here takes effect only after those users are recompiled.
 */
public interface MtcGroupConstants {
	
	/**
	 * Every reason code below is computed as this base plus an offset, so changing the base moves
	 * codes 2001 through 2023 together. The literal numbers in the trailing comments would then no
	 * longer match.
	 */
	public final static int EN_MTC_GROUP_REASON_BASE = 2000;											///< 原因说明： 2000
	/**
	 * The numbering starts at offset 1, so the base value 2000 is never itself one of the listed
	 * reasons.
	 */
	public final static int EN_MTC_GROUP_REASON_GET_AGENT = (EN_MTC_GROUP_REASON_BASE + 1);			///< 获取agent失败： 2001
	public final static int EN_MTC_GROUP_REASON_SERVER = (EN_MTC_GROUP_REASON_BASE + 2);				///< 服务器返回状态错误： 2002
	/**
	 * Worked example: 2000 + 3 gives 2003. The same pattern runs without gaps up to offset 23.
	 */
	public final static int EN_MTC_GROUP_REASON_SERVER_UPDATE_TIME_INVALID = (EN_MTC_GROUP_REASON_BASE + 3);
																									///< 提交的UpdateTime错误（更新关系时提交的UpdateTime错误，返回错误）： 2003
	public final static int EN_MTC_GROUP_REASON_SERVER_PERMISSION_DENIED = (EN_MTC_GROUP_REASON_BASE + 4);
																									///< 对多个资源请求操作，有没有权限的资源，整个请求都被服务器拒绝： 2004
	public final static int EN_MTC_GROUP_REASON_SERVER_UID_NOT_FOUND = (EN_MTC_GROUP_REASON_BASE + 5);
																									///< 关系中的成员uid不存在： 2005
	public final static int EN_MTC_GROUP_REASON_SERVER_CHANGE_NOT_EXISTS = (EN_MTC_GROUP_REASON_BASE + 6);
																									///< 修改不存在的关系 2006
	public final static int EN_MTC_GROUP_REASON_SERVER_ADD_ALREADY_EXISTS = (EN_MTC_GROUP_REASON_BASE + 7);
																									///< 添加已经存在的关系 2007
	public final static int EN_MTC_GROUP_REASON_SERVER_ADD_SELF = (EN_MTC_GROUP_REASON_BASE + 8);
																									///< 添加自己（邀请自己）： 2008
	public final static int EN_MTC_GROUP_REASON_SERVER_RELATION_TYPE_INVALID = (EN_MTC_GROUP_REASON_BASE + 9);
																									///< 关系错误（对于添加/修改关系，有权限的请求者提交了非法的RelationType（如RelationType = 0）： 2009
	public final static int EN_MTC_GROUP_REASON_SERVER_REMOVE_NOT_EXIST = (EN_MTC_GROUP_REASON_BASE + 10);
																									///< 删除了不存在的群组： 2010
	public final static int EN_MTC_GROUP_REASON_SERVER_STATUS_TYPE_INVALID = (EN_MTC_GROUP_REASON_BASE + 11);
																									///< 未知ApplyType或者InviteType： 2011
	public final static int EN_MTC_GROUP_REASON_SERVER_WRITE_OWNER_ERROR = (EN_MTC_GROUP_REASON_BASE + 12);
																								    ///< 无权限操作角色（对RelationType为OWNER修改成MANAGER或Member；对RelationType为MANAGER修改成Owner或Member；对RelationType为member修改成MANAGER或OWNER）： 2012
	public final static int EN_MTC_GROUP_REASON_SERVER_SET_WRITE_PROP = (EN_MTC_GROUP_REASON_BASE + 13);
																									///< 群组属性不允许修改（RID属性，OrgType属性）： 2013
	public final static int EN_MTC_GROUP_REASON_SERVER_APPLY_TYPE_GRANTED = (EN_MTC_GROUP_REASON_BASE + 14);
																									///< 已经是群组成员： 2014
	public final static int EN_MTC_GROUP_REASON_SERVER_LACK_OF_ORG_NAME = (EN_MTC_GROUP_REASON_BASE + 15);
																									///< 缺乏必要属性（群组名）： 2015
	public final static int EN_MTC_GROUP_REASON_SERVER_UNKNOW_ORG_TYPE = (EN_MTC_GROUP_REASON_BASE + 16);
																									///< 未知群组类型： 2016
	public final static int EN_MTC_GROUP_REASON_SERVER_OWNER_NOT_INVOKER = (EN_MTC_GROUP_REASON_BASE + 17);
																									///< 创建群组时指定了错误的群Owner： 2017
	public final static int EN_MTC_GROUP_REASON_SERVER_NOT_IN_GROUP = (EN_MTC_GROUP_REASON_BASE + 18);
																									///< 邀请了错误的群成员（客户端应用调用MTC_GroupUpdateRelationW时，提交的人不是群成员）：2018
	public final static int EN_MTC_GROUP_REASON_SERVER_BLACKLIST = (EN_MTC_GROUP_REASON_BASE + 19);
																									///< 黑名单： 2019
	public final static int EN_MTC_GROUP_REASON_SERVER_CAPACITY_FULL = (EN_MTC_GROUP_REASON_BASE +20);
																									///< 群组人数已满: 2020
	public final static int EN_MTC_GROUP_REASON_SERVER_NOT_BELOG_OT_ORG = (EN_MTC_GROUP_REASON_BASE +21);
																									///< 邀请的成员不属于组织:  2021
	public final static int EN_MTC_GROUP_REASON_SERVER_WRITE_EXCEED_RIGHT= (EN_MTC_GROUP_REASON_BASE +22);
																									///< 客户端应用无权限创建指定群以上群组: 2022
	public final static int EN_MTC_GROUP_REASON_QUERY_UID = (EN_MTC_GROUP_REASON_BASE +23);
																									///< 无法根据参会人ID查到账号: 2023
		
		
	public final static int EN_MTC_GROUP_DISCUSSION = 0;													///< Group Used as discussion
	/**
	 * The group-type values 0 to 4 are contiguous, starting from the discussion type at 0 just
	 * above this line.
	 */
	public final static int EN_MTC_GROUP_NORMAL = 1;														///< Group Used in general
	public final static int EN_MTC_GROUP_LARGE = 2;														///< Group Used in large group notification
	public final static int EN_MTC_GROUP_ROOM = 3;														///< Group Used for conference group, multi agents in one group
	public final static int EN_MTC_GROUP_LARGE_ROOM = 4;														///< Group Used for large conference group, multi agents in one group
		
	/**
	 * Invite types take 0, 1 and 2, the same numbers used by the group types and the apply types.
	 * Code that reads one of these values must already know which category it belongs to.
	 */
	public final static int EN_MTC_GROUP_NOTIFICATION = 0;												///< Invitation type invite without inviter's permission
	public final static int EN_MTC_GROUP_FETCH = 1;														///< Invitation type invite with inviter's permission
	public final static int EN_MTC_GROUP_MIXED = 2;														///< Invitation type invite with/without inviter's permission
	/**
	 * Apply types run from 0 to 3, with password authorization as the highest value.
	 */
	public final static int EN_MTC_GROUP_ADMIN_AUTHORIZATION = 0;											///< Apply type for admin  to  authorize 
	public final static int EN_MTC_GROUP_MEMBER_AUTHORIZATION = 1;								   	///< Apply type for member to authorize
	public final static int EN_MTC_GROUP_NO_CONTROL = 2;													///< Apply type for never authorization
	public final static int EN_MTC_GROUP_PASSWORD = 3;	                                                ///< Apply type for password authorization
		
	/**
	 * 0x100 is 256 and acts as a base rather than a role. Owner, manager and member take 257, 258
	 * and 259, each derived by adding an offset to it.
	 */
	public final static int EN_MTC_GROUP_RELATION_IN_GROUP = 0x100;

	/**
	 * Per the trailing comments, these three role values are defined by the permission table. The
	 * reason code 2012 rejects writes that turn one of these roles into another.
	 */
	public final static int EN_MTC_GROUP_RELATION_OWNER = (EN_MTC_GROUP_RELATION_IN_GROUP + 1);
																									///< Relation between uid and Group 由权限表定义，不允许随意变更
	public final static int EN_MTC_GROUP_RELATION_MANAGER = (EN_MTC_GROUP_RELATION_IN_GROUP + 2);
																									///< Relation between uid and Group 由权限表定义，不允许随意变更
	public final static int EN_MTC_GROUP_RELATION_MEMBER = (EN_MTC_GROUP_RELATION_IN_GROUP + 3);     ///< Relation between uid and Group 由权限表定义，不允许随意变更
		
	/**
	 * 0x1000 is 4096, well above the in-group range of 257 to 259, so the two relation families
	 * cannot collide.
	 */
	public final static int EN_MTC_GROUP_RELATION_WITH_GROUP = 0x1000;
	/**
	 * 0x1001 is 4097, one above the base just above. It is written as a literal, not as base + 1,
	 * so changing that base would leave this value where it is.
	 */
	public final static int EN_MTC_GROUP_RELATION_BELONGS_TO = 0x1001;									///< Relation between ag and Group 
		
	/**
	 * Resource-id kinds are 0 for a group and 1 for a URI. The next line jumps to 100, leaving 2
	 * to 99 unassigned.
	 */
	public final static int EN_MTC_GROUP_RESOURCE_ID_GROUP = 0;											///< RId for group
	public final static int EN_MTC_GROUP_RESOURCE_ID_URI = 1;											///< RId for uri	
	public final static int EN_MTC_GROUP_RESOURCE_ID_OTHER = 100;
		

	/// Group property and relation access control
	public final static int EN_MTC_GROUP_PROPERTY_CONTROL_OWNER = 0x0;									///< owner
	/**
	 * Control levels ascend from owner at 0 to manager at 1 and member at 2.
	 */
	public final static int EN_MTC_GROUP_PROPERTY_CONTROL_MANAGER = 0x1;
	public final static int EN_MTC_GROUP_PROPERTY_CONTROL_MEMBER = 0x2;

	/// Group relation and properties Key
	public final static String MtcGroupPropNameKey			    		= "Name";
	/**
	 * Each key's string value, not its Java identifier, is what appears in the data. For example,
	 * MtcGroupPropControlKey holds "PropertyControl", so renaming a constant is harmless but
	 * editing a value changes the key itself.
	 */
	public final static String MtcGroupPropTypeKey			    		= "Type";
	public final static String MtcGroupPropUpdateMethodKey			    = "UpdateMethod";
	public final static String MtcGroupPropPermissionKey			    = "Permission";
	public final static String MtcGroupPropControlKey			    	= "PropertyControl";
		
	/// Group common Key
	public final static String MtcGroupReasonCodeKey				    = "ReasonCode";
	/**
	 * Together with MtcGroupReasonCodeKey, this detail key carries the failure context. The code
	 * under the reason key is expected to be one of the 2000-based values above.
	 */
	public final static String MtcGroupReasonDetailKey				    = "ReasonDetail";
	public final static String MtcGroupPropertiesKey				    = "Properties";
	public final static String MtcGroupRidTypeKey				    	= "RidType";
	/**
	 * MtcGroupRidTypeKey holds one of the resource-id kinds above, and this key holds the
	 * identifier itself.
	 */
	public final static String MtcGroupRidKey					        = "Rid";
	public final static String MtcGroupUserUidKey				    	= "UserUid";
	public final static String MtcGroupInvokerUidKey				    = "InvokerUid";
	public final static String MtcGroupUserUriKey				    	= "UserUri";
	
	/// Group relation Key
	public final static String MtcGroupRelationListKey              	= "RelationList";		///Specifies a list of  MtcGroupRelation
	/**
	 * The Added/Updated/Removed keys name lists of changes that already happened. The
	 * ListToAdd/ListToUpdate/ListToRemove keys further down name lists of changes being requested.
	 */
	public final static String MtcGroupAddedRelationListKey         	= "AddedRelationList";
	public final static String MtcGroupUpdatedRelationListKey       	= "UpdatedRelationList";
	public final static String MtcGroupRemovedRelationListKey       	= "RemovedRelationList";
	/**
	 * Unlike its siblings, this key's string value is identical to its constant name. Per its
	 * comment, it maps to a single MtcGroupRelation rather than a list.
	 */
	public final static String MtcGroupUpdatedRelationKey           	= "MtcGroupUpdatedRelationKey";  //	对应的值是MtcGroupRelation类
	/**
	 * These three request-list keys pair one-to-one with the Added/Updated/Removed result keys
	 * above.
	 */
	public final static String MtcGroupListToAddKey				    	= "ListToAdd";
	public final static String MtcGroupListToUpdateKey				    = "ListToUpdate";
	public final static String MtcGroupListToRemoveKey			    	= "ListToRemove";
	public final static String MtcGroupStatusListKey				    = "StatusList";
	public final static String MtcGroupRelationTypeKey                  = "RelationType";
	/**
	 * The UpdateTime value is the one checked by reason code 2003 when a relation is updated.
	 */
	public final static String MtcGroupUpdateTimeKey			    	= "UpdateTime";
	public final static String MtcGroupBaseTimeKey			    		= "BaseTime";
	public final static String MtcGroupServerTimeKey			    	= "ServerTime";
	/**
	 * BaseTime, ServerTime and IsPartialUpdate sit next to UpdateTime among the relation keys.
	 */
	public final static String MtcGroupIsPartialUpdateKey			    = "IsPartialUpdate";
	public final static String MtcGroupDisplayNameKey           		= "DisplayName";
	public final static String MtcGroupInviterIdKey       		    	= "InviterId";
	public final static String MtcGroupInviterNameKey       		    	= "InviterName";
	public final static String MtcGroupTagKey                   		= "Tag";			//The value is String
	public final static String MtcGroupImPushKey                		= "ImPush";
	/// Group Apply and invite Key
	public final static String MtcGroupApplyIdKey		        	    = "ApplyId";
	/**
	 * Apply and invite requests are told apart by separate id keys, with MtcGroupApplyIdKey just
	 * above this line.
	 */
	public final static String MtcGroupInviteIdKey                      = "InviteId";
	public final static String MtcGroupMsgIdKey                         = "MsgId";
	/**
	 * Per its comment, the value stored under "Box" is an array, while the Tag value is a String.
	 */
	public final static String MtcGroupBoxKey                           = "Box";			//The value is array			
	/**
	 * The constant's name says ApplyDescription, but the key string is the shorter "Description".
	 */
	public final static String MtcGroupApplyDescriptionKey    		    = "Description";

	/// Group Notifications
	public final static String MtcGroupCreateOkNotification             = "MtcGroupCreateOkNotification";
	/**
	 * Each notification string equals its own constant name. Most operations come as an Ok/DidFail
	 * pair; sixteen pairs appear here, from create through ImPush.
	 */
	public final static String MtcGroupCreateDidFailNotification         = "MtcGroupCreateDidFailNotification";
	public final static String MtcGroupRemoveOkNotification             = "MtcGroupRemoveOkNotification";
	public final static String MtcGroupRemoveDidFailNotification         = "MtcGroupRemoveDidFailNotification";
	public final static String MtcGroupSetPropertiesOkNotification         = "MtcGroupSetPropertiesOkNotification";
	public final static String MtcGroupSetPropertiesDidFailNotification         = "MtcGroupSetPropertiesDidFailNotification";
	public final static String MtcGroupGetPropertiesOkNotification         = "MtcGroupGetPropertiesOkNotification";
	public final static String MtcGroupGetPropertiesDidFailNotification         = "MtcGroupGetPropertiesDidFailNotification";
	/**
	 * Refresh has its own success and failure notifications, separate from the unpaired change
	 * notification on the next line.
	 */
	public final static String MtcGroupRefreshOkNotification          	= "MtcGroupRefreshOkNotification";
	public final static String MtcGroupRefreshDidFailNotification          	= "MtcGroupRefreshDidFailNotification";
	/**
	 * This is one of five notifications with no Ok/DidFail partner. The others are the four
	 * Received/Completed entries for apply and invite.
	 */
	public final static String MtcGroupChangedNotification             	= "MtcGroupChangedNotification";
	public final static String MtcGroupAddRelationOkNotification             = "MtcGroupAddRelationOkNotification";
	public final static String MtcGroupAddRelationDidFailNotification         = "MtcGroupAddRelationDidFailNotification";
	public final static String MtcGroupUpdateRelationOkNotification             = "MtcGroupUpdateRelationOkNotification";
	public final static String MtcGroupUpdateRelationDidFailNotification         = "MtcGroupUpdateRelationDidFailNotification";
	public final static String MtcGroupRemoveRelationOkNotification             = "MtcGroupRemoveRelationOkNotification";
	public final static String MtcGroupRemoveRelationDidFailNotification         = "MtcGroupRemoveRelationDidFailNotification";
	public final static String MtcGroupSetRelationsOkNotification        = "MtcGroupSetRelationsOkNotification";
	public final static String MtcGroupSetRelationsDidFailNotification        = "MtcGroupSetRelationsDidFailNotification";
	public final static String MtcGroupSetRelationStatusOkNotification        = "MtcGroupSetRelationStatusOkNotification";
	public final static String MtcGroupSetRelationStatusDidFailNotification         = "MtcGroupSetRelationStatusDidFailNotification";
	public final static String MtcGroupGetRelationStatusOkNotification        = "MtcGroupGetRelationStatusOkNotification";
	public final static String MtcGroupGetRelationStatusDidFailNotification         = "MtcGroupGetRelationStatusDidFailNotification";
	/**
	 * UpdateIndividualRelation has its own pair, distinct from the UpdateRelation pair above.
	 */
	public final static String MtcGroupUpdateIndividualRelationOkNotification        = "MtcGroupUpdateIndividualRelationOkNotification";
	public final static String MtcGroupUpdateIndividualRelationDidFailNotification         = "MtcGroupUpdateIndividualRelationDidFailNotification";
	/**
	 * ApplyRelation, InviteRelation and AcceptRelation each report outcome through a pair,
	 * separate from the Received/Completed notifications that follow.
	 */
	public final static String MtcGroupApplyRelationOkNotification        = "MtcGroupApplyRelationOkNotification";
	public final static String MtcGroupApplyRelationDidFailNotification         = "MtcGroupApplyRelationDidFailNotification";
	public final static String MtcGroupInviteRelationOkNotification             = "MtcGroupInviteRelationOkNotification";
	public final static String MtcGroupInviteRelationDidFailNotification        = "MtcGroupInviteRelationDidFailNotification";
	public final static String MtcGroupAcceptRelationOkNotification             = "MtcGroupAcceptRelationOkNotification";
	public final static String MtcGroupAcceptRelationDidFailNotification        = "MtcGroupAcceptRelationDidFailNotification";
	/**
	 * The Received and Completed notifications carry no Ok/DidFail suffix. Their apply or invite
	 * ids travel under the ApplyId and InviteId keys.
	 */
	public final static String MtcGroupApplyReceivedNotification        = "MtcGroupApplyReceivedNotification";
	public final static String MtcGroupApplyCompletedNotification         = "MtcGroupApplyCompletedNotification";
	public final static String MtcGroupInviteReceivedNotification      = "MtcGroupInviteReceivedNotification";
	public final static String MtcGroupInviteCompletedNotification      = "MtcGroupInviteCompletedNotification"; 
	/**
	 * The ImPush pair corresponds to MtcGroupImPushKey among the relation keys above.
	 */
	public final static String MtcGroupImPushOkNotification      = "MtcGroupImPushOkNotification"; 
	public final static String MtcGroupImPushDidFailNotification      = "MtcGroupImPushDidFailNotification"; 
}
