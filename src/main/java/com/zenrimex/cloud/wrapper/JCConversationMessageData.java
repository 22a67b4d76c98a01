/*
 * Carries one message row to callers. Code in this package fills the package-private fields; the
 * public side is the getters plus two setters, for displayName and thumbUrl. The at-list,
 * merge-forward and reply fields hold objects, and their getters return them as stored.
 */
package com.zenrimex.cloud.wrapper;

import java.io.Serializable;
import java.util.List;

/**
 * 会话消息数据，对应 message 表的一行
 */
public class JCConversationMessageData implements Serializable {

    // _id
    long id;
    // conversation_id
    long conversationId;
    // direction 0 发送 1 接收
    int direction;
    // user_id
    String userId;
    // display_name
    String displayName;
    // group_id 是否群消息
    boolean isGroup;
    // timestamp
    long timestamp;
    // state
    int state;
    // content
    String content;
    // content_type
    String contentType;
    // read
    int read;
    // unique_id
    String uniqueId;
    // error_code
    int errorCode;
    // thumb_path
    String thumbPath;
    // thumb_url
    String thumbUrl;
    // file_path
    String filePath;
    // file_url
    String fileUrl;
    // file_expire
    int fileExpire;
    // total_size
    int totalSize;
    // tranfer_size
    int tranferSize;
    // duration
    int duration;
    // extra
    String extra;
    // server_timestamp
    long serverTimestamp;
    // server_message_id
    long serverMessageId;
    // server_uid
    String serverUid;
    // server_sender_uid
    String serverSenderUid;
    // local_extra1
    String localExtra1;
    // local_extra2
    String localExtra2;
    // orig_server_message_id
    long origServerMessageId;
    // reply_count
    int replyCount;
    // at_all
    boolean atAll;
    // at_me
    boolean atMe;
    // at_server_uid_list
    List<String> atServerUidList;
    // draw_back_server_message_id
    long drawBackServerMessageId;
    // 合并转发消息的内容
    JCMergeForwardData mergeForwardData;
    // 回复消息中被回复消息的数据
    JCReplyMessageData replyMessageData;

    /**
     * The local _id column, separate from getServerMessageId, which holds the server's message id.
     */
    public long getId() {
        return id;
    }

    public long getConversationId() {
        return conversationId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Changes only this in-memory object; nothing in this class writes the value back to the
     * table.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Like setDisplayName, this sets only the field on this object.
     */
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getFileExpire() {
        return fileExpire;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getTranferSize() {
        return tranferSize;
    }

    public int getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public long getServerMessageId() {
        return serverMessageId;
    }

    public String getServerUid() {
        return serverUid;
    }

    public boolean isAtAll() {
        return atAll;
    }

    /**
     * Returns the list itself, not a copy; it is null unless code in this package set it.
     */
    public List<String> getAtServerUidList() {
        return atServerUidList;
    }

    public int getDirection() {
        return direction;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getState() {
        return state;
    }

    public int getRead() {
        return read;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public String getServerSenderUid() {
        return serverSenderUid;
    }

    public String getLocalExtra1() {
        return localExtra1;
    }

    public String getLocalExtra2() {
        return localExtra2;
    }

    public long getOrigServerMessageId() {
        return origServerMessageId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public boolean isAtMe() {
        return atMe;
    }

    public long getDrawBackServerMessageId() {
        return drawBackServerMessageId;
    }

    /**
     * Null unless code in this package set it; the object is returned as stored.
     */
    public JCMergeForwardData getMergeForwardData() {
        return mergeForwardData;
    }

    /**
     * Like getMergeForwardData, this is null unless set, and the object is returned as stored.
     */
    public JCReplyMessageData getReplyMessageData() {
        return replyMessageData;
    }
}
