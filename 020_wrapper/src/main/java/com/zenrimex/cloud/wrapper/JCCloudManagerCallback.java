package com.zenrimex.cloud.wrapper;

import androidx.annotation.NonNull;

import com.zenrimex.cloud.JCClientCallback;

import java.util.List;

/**
 * Callbacks from the cloud manager about IM conversations, messages, groups, members and the
 * contact list.
 */
public interface JCCloudManagerCallback extends JCClientCallback {

    /**
     * IM会话新增回调
     *
     * @param sessionId
     */
    void onConversationAdd(long sessionId);

    /**
     * IM会话更新回调
     *
     * @param sessionId
     */
    void onConversationUpdate(long sessionId);

    /**
     * IM会话删除回调
     *
     * @param sessionId
     */
    void onConversationDelete(long sessionId);

    /**
     * 消息新增回调
     *
     * @param sessionId
     * @param messages
     */
    void onConversationMessageAdd(long sessionId, List<JCConversationMessageData> messages);

    /**
     * 消息更新回调
     *
     * @param sessionId
     * @param message
     */
    void onConversationMessageUpdate(long sessionId, JCConversationMessageData message);

    /**
     * 消息删除回调
     *
     * @param sessionId
     * @param message
     */
    void onConversationMessageDelete(long sessionId, JCConversationMessageData message);

    /**
     * 文件预处理回调
     *
     * @param message
     * @return true: 该文件由用户自己处理, false: 由sdk来处理
     */
    boolean onPreDealFileTransfer(@NonNull JCConversationMessageData message);

    /**
     * 群相关回调
     *
     * @param group
     */
    void onGroupAdd(JCGroupData group);

    /**
     * Group-related callbacks, like onGroupAdd.
     */
    void onGroupUpdate(JCGroupData group);

    void onGroupDelete(JCGroupData group);


    /**
     * Group member callbacks, for adding, updating and deleting members.
     */
    void onGroupMemberAdd(JCGroupMemberData groupMember);

    void onGroupMemberUpdate(JCGroupMemberData groupMember);

    void onGroupMemberDelete(JCGroupMemberData groupMember);

    /**
     * 通讯录有联系人更新
     */
    void onServerContactChange();
}
