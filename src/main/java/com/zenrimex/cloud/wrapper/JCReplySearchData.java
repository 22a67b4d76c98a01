/*
 * Plain holder pairing one message with a list of messages; its fields are package-private, so
 * code in the same package can set them directly as well as through the setters, and nothing here
 * copies or checks the list.
 */
package com.zenrimex.cloud.wrapper;

import java.util.List;

public class JCReplySearchData {
    JCConversationMessageData origMessage;
    List<JCConversationMessageData> replyMessages;

    /**
     * 获取被回复的消息
     *
     * @return 消息
     */
    public JCConversationMessageData getOrigMessage() {
        return origMessage;
    }

    /**
     * 设置被回复的消息
     *
     * @param origMessage 消息
     */
    public void setOrigMessage(JCConversationMessageData origMessage) {
        this.origMessage = origMessage;
    }

    /**
     * 获取回复消息列表
     *
     * @return 回复消息
     */
    public List<JCConversationMessageData> getReplyMessages() {
        return replyMessages;
    }

    /**
     * 设置回复消息列表
     *
     * @param replyMessages 回复消息列表
     */
    public void setReplyMessages(List<JCConversationMessageData> replyMessages) {
        this.replyMessages = replyMessages;
    }
}
