/*
 * Holds a mutable snapshot of one conversation's state (an update time, a server identifier,
 * several message-id markers, and the last message's time and brief text), exposed through plain
 * getters and setters with no validation or derived values.
 */
package com.zenrimex.cloud;

public class JCMessageChannelConversation {

    /**
     * The fields have package-private access, so code in this package can read or write them
     * without the accessors; until they are set, the longs read as 0 and the Strings as null.
     */
    long updateTime;
    String serverUid;
    long lastMessageId;
    /**
     * These three id markers are stored independently, and nothing here keeps them ordered
     * relative to each other or to lastMessageId.
     */
    long lastOtherReadMessageId;
    long lastOtherRecvMessageId;
    long lastSelfReadMessageId;
    long lastMessageTime;
    String lastMessageBrief;

    public long getUpdateTime() {
        return updateTime;
    }

    public String getServerUid() {
        return serverUid;
    }

    public long getLastMessageId() {
        return lastMessageId;
    }

    public long getLastOtherReadMessageId() {
        return lastOtherReadMessageId;
    }

    public long getLastOtherRecvMessageId() {
        return lastOtherRecvMessageId;
    }

    public long getLastSelfReadMessageId() {
        return lastSelfReadMessageId;
    }

    /**
     * Each setter assigns its argument as given and accepts any value, including negatives or
     * null.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setServerUid(String serverUid) {
        this.serverUid = serverUid;
    }

    public void setLastMessageId(long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public void setLastOtherReadMessageId(long lastOtherReadMessageId) {
        this.lastOtherReadMessageId = lastOtherReadMessageId;
    }

    public void setLastOtherRecvMessageId(long lastOtherRecvMessageId) {
        this.lastOtherRecvMessageId = lastOtherRecvMessageId;
    }

    public void setLastSelfReadMessageId(long lastSelfReadMessageId) {
        this.lastSelfReadMessageId = lastSelfReadMessageId;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public String getLastMessageBrief() {
        return lastMessageBrief;
    }

    public void setLastMessageBrief(String lastMessageBrief) {
        this.lastMessageBrief = lastMessageBrief;
    }
}
