/*
 * Holds one conversation row in package-private fields that code in this package fills, and
 * exposes them only through getters. equals compares every field, while hashCode uses only id and
 * serverUid. Equal objects always share those two fields, so the hash contract holds.
 */
package com.zenrimex.cloud.wrapper;

import java.io.Serializable;
import java.util.Objects;

/**
 * 会话数据，对应 conversations 表的一行
 */
public class JCConversationData implements Serializable {

    // _id
    long id;
    // type 0 单聊 1 群聊
    int type;
    // recipient
    String recipient;
    // name
    String name;
    // icon
    String icon;
    // latest_message_id
    long latestMessageId;
    // snippet_text
    String snippetText;
    // content_type
    String contentType;
    // preview_path
    String previewPath;
    // draft_snippet_text
    String draftSnippetText;
    // draft_preview_path
    String draftPreviewPath;
    // draft_content_type
    String draftContentType;
    // sort_timestamp
    long sortTimestamp;
    // unread
    int unread;
    // priority
    boolean priority;
    // server_uid
    String serverUid;
    // dnd
    boolean dnd;
    // server_sender_uid
    String serverSenderUid;
    // sender_display_name
    String senderDisplayName;
    // draft_timestamp
    long draftTimestamp;
    // create_timestamp
    long createTimestamp;
    // at_unread
    int atUnreadCount;

    /**
     * This is the local _id column; together with serverUid it makes up the hash.
     */
    public long getId() {
        return id;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getName() {
        return name;
    }

    public String getDraftSnippetText() {
        return draftSnippetText;
    }

    public int getUnread() {
        return unread;
    }

    public String getServerUid() {
        return serverUid;
    }

    public boolean isDnd() {
        return dnd;
    }

    public long getDraftTimestamp() {
        return draftTimestamp;
    }

    public int getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public long getLatestMessageId() {
        return latestMessageId;
    }

    public String getSnippetText() {
        return snippetText;
    }

    public String getContentType() {
        return contentType;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public String getDraftPreviewPath() {
        return draftPreviewPath;
    }

    public String getDraftContentType() {
        return draftContentType;
    }

    public long getSortTimestamp() {
        return sortTimestamp;
    }

    public boolean isPriority() {
        return priority;
    }

    public String getServerSenderUid() {
        return serverSenderUid;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public int getAtUnreadCount() {
        return atUnreadCount;
    }

    /**
     * Two snapshots of the same row are equal when every stored column is equal, so
     * JCCloudDatabase.updateConversation reports only real changes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance is never equal to an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        JCConversationData that = (JCConversationData) o;
        // Primitive fields are compared with ==, and string fields with Objects.equals, which
        // treats two nulls as equal and a null against any value as unequal.
        return id == that.id && type == that.type && latestMessageId == that.latestMessageId
                && sortTimestamp == that.sortTimestamp && unread == that.unread
                && priority == that.priority && dnd == that.dnd
                && draftTimestamp == that.draftTimestamp && createTimestamp == that.createTimestamp
                && atUnreadCount == that.atUnreadCount
                && Objects.equals(recipient, that.recipient) && Objects.equals(name, that.name)
                && Objects.equals(icon, that.icon) && Objects.equals(snippetText, that.snippetText)
                && Objects.equals(contentType, that.contentType)
                && Objects.equals(previewPath, that.previewPath)
                && Objects.equals(draftSnippetText, that.draftSnippetText)
                && Objects.equals(draftPreviewPath, that.draftPreviewPath)
                && Objects.equals(draftContentType, that.draftContentType)
                && Objects.equals(serverUid, that.serverUid)
                && Objects.equals(serverSenderUid, that.serverSenderUid)
                && Objects.equals(senderDisplayName, that.senderDisplayName);
    }

    @Override
    public int hashCode() {
        // Hashes only the two identifying fields, which equal objects always share. For example,
        // two snapshots of one row whose unread counts are 2 and 3 get the same hash but are not
        // equal.
        return Objects.hash(id, serverUid);
    }
}
