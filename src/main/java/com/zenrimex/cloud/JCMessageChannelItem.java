/*
 * Holds one message-channel message as a plain data record. Code inside the package fills the
 * package-private fields, and outside callers read them through getters. Only state, server
 * message id, cookie, server uid and sender uid can be changed through public setters; timestamps,
 * direction, type, reason and content are read-only from outside the package.
 */
package com.zenrimex.cloud;

import java.util.List;
import java.util.Map;

public class JCMessageChannelItem {
    /**
     * userId starts as an empty string rather than null, while displayName and groupId default to
     * null.
     */
    String userId = "", displayName, groupId;
    /**
     * time defaults to the creation moment in microseconds, because epoch milliseconds are
     * multiplied by 1000 (for example 1,700,000,000,000 ms becomes 1,700,000,000,000,000).
     * sentTime stays 0 until package code sets it.
     */
    long time = System.currentTimeMillis() * 1000, sentTime = 0;
    /**
     * Only reason is written out as 0; direction, type and state also start at 0 by Java's field
     * defaults.
     */
    int direction, type, state, reason = 0;
    /**
     * Starts at -1 rather than 0 until setServerMessageId or package code assigns an id.
     */
    long serverMessageId = -1;
    long cookie;
    String serverUid, senderUid;
    boolean atMe;
    boolean atAll;
    List<String> atServerUidList;
    String messageType;
    String text;
    String fileUri;
    String thumbUri;
    int fileSize;
    int duration;
    Map<String, Object> extraParams;
    long drawBackMessageId;
    String messageId;

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getText() {
        return text;
    }

    public String getFileUri() {
        return fileUri;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Returns the stored map itself, so a caller that modifies it modifies this item.
     */
    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getTime() {
        return time;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getDirection() {
        return direction;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getReason() {
        return reason;
    }

    public long getServerMessageId() {
        return serverMessageId;
    }

    public void setServerMessageId(long serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    public long getCookie() {
        return cookie;
    }

    public void setCookie(long cookie) {
        this.cookie = cookie;
    }

    public String getServerUid() {
        return serverUid;
    }

    public void setServerUid(String serverUid) {
        this.serverUid = serverUid;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public boolean isAtMe() {
        return atMe;
    }

    /**
     * Returns the stored list reference, so changes made by the caller show up in this item.
     */
    public List<String> getAtServerUidList() {
        return atServerUidList;
    }

    public boolean isAtAll() {
        return atAll;
    }

    public long getDrawBackMessageId() {
        return drawBackMessageId;
    }
}
