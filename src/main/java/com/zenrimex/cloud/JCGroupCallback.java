/*
 * Receives group results. Request outcomes carry the requestId, a success flag and a
 * JCGroup.Reason. Fetch results also carry a version range and a finished flag. onGroupListChange
 * and onGroupInfoChange report changes that no request id identifies.
 */
package com.zenrimex.cloud;

import java.util.List;

/**
 * 群组请求回调
 */
public interface JCGroupCallback {
    /**
     * 获取群列表回调
     * @param groups 群列表信息
     */
    void onFetchGroups(int requestId, boolean result, @JCGroup.Reason int reason, List<JCGroupItem> groups, long maxVersion, long minVersion, boolean finished);

    /**
     * 获取群员信息回调
     */
    void onFetchGroupInfo(int requestId, boolean result, @JCGroup.Reason int reason, JCGroupItem group, List<JCGroupMember> members, long maxVersion, long minVersion, boolean finished);

    /**
     * 群列表信息改变的回调
     * @param groups 群列表信息
     */
    void onGroupListChange(List<JCGroupItem> groups, long maxVersion, long minVersion);

    /**
     * 群成员改变的回调
     */
    void onGroupInfoChange(String groupId, List<JCGroupMember> members, long maxVersion, long minVersion);

    /**
     * 创建群回调
     */
    void onCreateGroup(int requestId, boolean result, @JCGroup.Reason int reason, JCGroupItem group, long maxVersion, long minVersion);

    /**
     * 更新群信息回调
     */
    void onUpdateGroup(int requestId, boolean result, @JCGroup.Reason int reason, String groupId);

    /**
     * 解散群回调
     */
    void onDissolve(int requestId, boolean result, @JCGroup.Reason int reason, String groupId);

    /**
     * 离开群回调
     */
    void onLeave(int requestId, boolean result, @JCGroup.Reason int reason, String groupId, long maxVersion, long minVersion);

    /**
     * 处理群成员回调
     */
    void onDealMembers(int requestId, boolean result, @JCGroup.Reason int reason, String groupId);

    /**
     * Outcome of updateGroupComment, identified by requestId and groupId.
     */
    void onUpdateGroupComment(int requestId, boolean result, @JCGroup.Reason int reason, String groupId);

    /**
     * Outcome of setDnd, identified by requestId and groupId.
     */
    void onSetGroupDnd(int requestId, boolean result, @JCGroup.Reason int reason, String groupId);

}
