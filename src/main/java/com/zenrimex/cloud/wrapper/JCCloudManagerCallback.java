package com.zenrimex.cloud.wrapper;

import androidx.annotation.NonNull;

import com.zenrimex.cloud.JCClientCallback;

import java.util.List;

public interface JCCloudManagerCallback extends JCClientCallback {

    /**
     *  文件传输前预处理消息
     * @param data 需要预处理的消息
     */
    boolean onPreDealFileTransfer(@NonNull final JCConversationMessageData data);

    /**
     *  需要文件url
     * @param data  获取文件url的消息
     */
    void onNeedFileUrl(@NonNull final JCConversationMessageData data);

    // 会话接口
    /**
     * 添加会话
     * @param convId 会话id
     */
    void onConversationAdd(long convId);

    /**
     * 更新会话
     * @param convId 会话id
     */
    void onConversationUpdate(long convId);

    /**
     * 删除会话
     * @param convId 会话id
     */
    void onConversationDelete(long convId);

    /**
     * 消息添加接口
     * @param convId 会话id
     * @param add 新增数据列表
     */
    void onConversationMessageAdd(long convId, List<JCConversationMessageData> add);

    /**
     * 消息更新接口。
     * @param convId 会话id
     * @param message 更新消息
     */
    void onConversationMessageUpdate(long convId, JCConversationMessageData message);

    /**
     * 消息删除接口
     * @param convId 会话id
     * @param message 删除消息
     */
    void onConversationMessageDelete(long convId, JCConversationMessageData message);

    // 群接口
    void onGroupAdd(JCGroupData data);

    /**
     * Same JCGroupData shape as onGroupAdd; fired on group changes.
     */
    void onGroupUpdate(JCGroupData data);

    void onGroupDelete(JCGroupData data);

    // 群成员接口
    void onGroupMemberAdd(JCGroupMemberData data);

    /**
     * Fired when a member record changes, alongside add and delete.
     */
    void onGroupMemberUpdate(JCGroupMemberData data);

    void onGroupMemberDelete(JCGroupMemberData data);

    // 联系人接口
    void onServerContactChange();
}
