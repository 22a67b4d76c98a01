/*
 * Record of one server conversation's message-id counters and last-message summary, kept as plain
 * fields with getters and setters and no checks. JCMessageFetchManager reads localRecvId,
 * selfReadId and serverTotal to choose which id range to page through, and toString prints every
 * field.
 */
package com.zenrimex.cloud.wrapper;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 服务器端会话数据记录
 */
public class JCServerConversationData implements Serializable {

    // server_uid
    String serverUid;
    // local_read_id
    long localReadId;
    // local_recv_id
    long localRecvId;
    // other_read_id
    long otherReadId;
    // other_recv_id
    long otherRecvId;
    // self_read_id
    long selfReadId;
    // server_total
    long serverTotal;
    // update_time
    long updateTime;
    // local_min_server_message_id
    long localMinServerMessageId = -1;

    // last_message
    long lastMessageTime;
    // last_message
    String lastMessageBrief;

    /**
     * serverUid is the key the fetch manager uses for its database updates and channel calls.
     */
    public String getServerUid() {
        return serverUid;
    }

    public void setServerUid(String serverUid) {
        this.serverUid = serverUid;
    }

    public long getLocalReadId() {
        return localReadId;
    }

    public void setLocalReadId(long localReadId) {
        this.localReadId = localReadId;
    }

    /**
     * localRecvId and selfReadId together set where fetching starts: one past the larger of the
     * two.
     */
    public long getLocalRecvId() {
        return localRecvId;
    }

    public void setLocalRecvId(long localRecvId) {
        this.localRecvId = localRecvId;
    }

    public long getOtherReadId() {
        return otherReadId;
    }

    public void setOtherReadId(long otherReadId) {
        this.otherReadId = otherReadId;
    }

    public long getOtherRecvId() {
        return otherRecvId;
    }

    public void setOtherRecvId(long otherRecvId) {
        this.otherRecvId = otherRecvId;
    }

    public long getSelfReadId() {
        return selfReadId;
    }

    public void setSelfReadId(long selfReadId) {
        this.selfReadId = selfReadId;
    }

    /**
     * serverTotal is the upper bound for fetching; a conversation is done once the next id would
     * exceed it.
     */
    public long getServerTotal() {
        return serverTotal;
    }

    public void setServerTotal(long serverTotal) {
        this.serverTotal = serverTotal;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns -1 until set, which is the field's initial value, unlike the other counters, which
     * start at 0.
     */
    public long getLocalMinServerMessageId() {
        return localMinServerMessageId;
    }

    public void setLocalMinServerMessageId(long localMinServerMessageId) {
        this.localMinServerMessageId = localMinServerMessageId;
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

    @Override
    public @NonNull String toString() {
        // updateTime is formatted as epoch milliseconds in the default time zone with hh, a
        // 12-hour hour field; localMinServerMessageId goes through %s and prints as a plain
        // number.
        return String.format("server_uid:%s\n local_read_id:%d\n local_recv_id:%d\n other_read_id:%d\n other_recv_id:%d\n self_read_id:%d\n server_total:%d\n update_time:%s\n local_min_server_message_id:%s\n lastMessageTime:%d\n lastMessageBrief:%s",
                serverUid,
                localReadId,
                localRecvId,
                otherReadId,
                otherRecvId,
                selfReadId,
                serverTotal,
                new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(updateTime)),
                localMinServerMessageId,
                lastMessageTime,
                lastMessageBrief
        );
    }
}
