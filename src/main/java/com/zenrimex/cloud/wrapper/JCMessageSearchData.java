/*
 * Plain holder, filled through setters, that pairs one conversation with one message and a count;
 * no field is checked or derived here.
 */
package com.zenrimex.cloud.wrapper;

/**
 * 消息搜索结果
 */
public class JCMessageSearchData {

    private JCConversationData conversation;
    private JCConversationMessageData lastMessageData;
    /**
     * count is a long and stays 0 until setCount is called.
     */
    private long count;

    public JCConversationData getConversation() {
        return conversation;
    }

    public void setConversation(JCConversationData conversation) {
        this.conversation = conversation;
    }

    public JCConversationMessageData getLastMessageData() {
        return lastMessageData;
    }

    public void setLastMessageData(JCConversationMessageData lastMessageData) {
        this.lastMessageData = lastMessageData;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
