/*
 * Keeps the SDK's local chat state in SQLite through a per-user DatabaseHelper. It holds
 * conversations, messages, per-server_uid read and receive counters (server_conversations), server
 * contacts, groups, group members, group notifications, and a config table of sync times. The
 * single instance must be opened with open; most methods first test mDatabaseHelper and return -1,
 * null, false, an empty string or nothing when it is unset. Message writes end in
 * updateConversation, which rebuilds a conversation row's latest message, unread counts and sort
 * time from the message table, and the change then goes to JCCloudManager listeners. A recall
 * keeps two rows: a record typed IM_MSG_DRAWBACK, which most queries filter out, and the recalled
 * message, whose type is rewritten to DrawBackMessage.
 */
package com.zenrimex.cloud.wrapper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenrimex.cloud.JCAccountContact;
import com.zenrimex.cloud.JCGroupItem;
import com.zenrimex.cloud.JCGroupMember;
import com.zenrimex.cloud.JCLog;
import com.zenrimex.cloud.JCMessageChannelConversation;
import com.zenrimex.cloud.JCMessageChannelItem;
import com.zenrimex.cloud.JCUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each public method opens its own readable or writable handle from the helper, so no
 * SQLiteDatabase reference is kept between calls.
 */
public class JCCloudDatabase {
    private static final String TAG = "JCCloudDatabase";

    /**
     * Set once by getInstance and never cleared; open and close swap only the helper inside it, so
     * the same object serves every user the process opens.
     */
    private static JCCloudDatabase mInstance;

    /**
     * Creates the instance on first call. A thread that waited on the class lock finds the
     * instance set on the second null check and does not build another.
     */
    public static JCCloudDatabase getInstance() {
        if (mInstance == null) {
            synchronized (JCCloudDatabase.class) {
                if (mInstance == null) {
                    mInstance = new JCCloudDatabase();
                }
            }
        }

        return mInstance;
    }

    /**
     * Null before open and after close. Methods that test it report "db not open" and return their
     * empty value instead of touching a database.
     */
    private DatabaseHelper mDatabaseHelper;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private JCCloudDatabase() {

    }

    /**
     * Must run before the other methods, since they all read through the helper built here. The
     * sweep below comes after the assignment because updateSendingMessageFail returns early while
     * the helper is null; error code 2 is what every swept row receives.
     */
    public void open(Context context, String userId) {
        mDatabaseHelper = new DatabaseHelper(context, userId);
        //打开数据库时，将仍处于发送中的消息置为发送失败
        updateSendingMessageFail(2);
    }

    /**
     * Nulling the helper after closing it makes later calls hit the "db not open" guard instead of
     * a closed database; calling close twice is harmless.
     */
    public void close() {
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
            mDatabaseHelper = null;
        }
    }

    /**
     * Maps a server_uid to the local conversations _id, or -1 when no row matches or the database
     * is closed. Only the first matching row is read. The finally block closes the cursor even if
     * the query throws, which the other lookups here do not do.
     */
    public long getConversation(@NonNull String serverUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }
        long conversationId = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
            cursor = db.query("conversations",
                    new String[]{"_id"},
                    "server_uid = ? ",
                    new String[]{serverUid},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToNext()) {
                conversationId = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return conversationId;
    }

    /**
     * Returns the existing id as soon as a row for serverUid exists, so name and lastActiveTime
     * matter only when a row is created. An empty serverUid is refused with -1, because server_uid
     * is the key every later lookup uses.
     */
    public long getOrCreateConversation(int type, @NonNull String serverUid, @NonNull String name, long lastActiveTime) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }

        if (TextUtils.isEmpty(serverUid)) {
            JCLog.error(TAG, "serverUid should not be null");
            return -1;
        }

        long conversationId = getConversation(serverUid);
        if (conversationId != -1) {
            return conversationId;
        }

        String recipient = "";
        String conversationName = "";
        boolean dnd = false;
        String icon = "";
        // For type 0 the name comes from the caller and the recipient and dnd come from
        // server_contact; when that contact is missing, recipient stays empty and dnd stays false.
        if (type == 0) {
            conversationName = name;
            JCServerContactData serverContactData = queryServerContact(serverUid);
            if (serverContactData != null) {
                recipient = serverContactData.getUserId();
                dnd = serverContactData.isDnd();
            }
        } else {
            JCGroupData data = queryGroup(serverUid);
            if (data != null) {
                conversationName = data.name;
                dnd = data.dnd;
                // The icon lives in the group's custom properties under the key "Icon". A missing
                // key or an empty string leaves the column as the empty string.
                if (data.getCustomProperties() != null) {
                    Object o = data.getCustomProperties().get("Icon");
                    if (o != null && !TextUtils.isEmpty(o.toString())) {
                        icon = o.toString();
                    }
                }
            }
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("recipient", recipient);
        cv.put("name", conversationName);
        cv.put("server_uid", serverUid);
        // sort_timestamp starts at the caller's last active time and create_timestamp at the
        // current time. updateConversation later replaces sort_timestamp with the latest message
        // or draft time.
        cv.put("sort_timestamp", lastActiveTime);
        cv.put("create_timestamp", System.currentTimeMillis());
        cv.put("dnd", dnd ? 1 : 0);
        cv.put("icon", icon);
        // The id is read back by server_uid rather than taken from rowId. Listeners hear of the
        // new conversation only when that lookup returns a positive id; after a failed insert the
        // method returns the -1 from the first lookup.
        long rowId = db.insert("conversations", null, cv);
        if (rowId > -1) {
            conversationId = getConversation(serverUid);
            if (conversationId > 0) {
                JCCloudManager.getInstance().notifyConversationAdd(conversationId);
            }
        }
        return conversationId;
    }

    /**
     * Messages are deleted only when a conversation row was actually removed, and listeners get
     * one delete event with its id. server_conversations, groups and server_contact rows for the
     * same server_uid are left untouched.
     */
    public void deleteConversation(long conversationId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        if (conversationId == -1) {
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int rowId = db.delete("conversations",
                "_id =? ",
                new String[]{String.valueOf(conversationId)});
        if (rowId > 0) {
            db.delete("message",
                    "conversation_id =? ",
                    new String[]{String.valueOf(conversationId)});
            JCCloudManager.getInstance().notifyConversationDelete(conversationId);
        }
    }

    /**
     * Removes every conversation and, only if at least one existed, every message, then sends a
     * single delete event with id -1. On an empty conversations table nothing is deleted and
     * nobody is notified.
     */
    public void deleteAllConversations() {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int rowId = db.delete("conversations",
                null,
                null);
        if (rowId > 0) {
            db.delete("message",
                    null,
                    null);
            JCCloudManager.getInstance().notifyConversationDelete(-1);
        }
    }

    /**
     * Rebuilds the derived columns of one conversation row from its messages and notifies only
     * when the reread row differs from the argument. The argument has to be a snapshot taken
     * before the change; passing a row read after the change can hide it from listeners. Recall
     * records typed IM_MSG_DRAWBACK are skipped both when picking the latest message and when
     * counting.
     */
    public void updateConversation(JCConversationData oldConversationData) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        if (oldConversationData == null) {
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // Newest non-recall message by timestamp, limited to one row. The cursor stays open until
        // the end of the method because both branches below read columns from it.
        Cursor cursor = db.query("message",
                new String[]{"_id",
                        "content",
                        "content_type",
                        "file_path",
                        "timestamp",
                        "server_uid",
                        "server_sender_uid",
                        "display_name"},
                "conversation_id =? and content_type !=? ",
                new String[]{String.valueOf(oldConversationData.getId()), "IM_MSG_DRAWBACK"},
                null,
                null,
                "timestamp desc",
                "1");
        if (cursor != null && cursor.moveToNext()) {
            String senderUid = cursor.getString(cursor.getColumnIndex("server_sender_uid"));
            String senderDisplayName = cursor.getString(cursor.getColumnIndex("display_name"));
            // In a group conversation (type 1) the stored sender name is replaced by the sender's
            // current group member display name when the member row exists. A missing group or
            // member keeps the message's own display_name.
            if (oldConversationData.type == 1) {
                JCGroupData group = queryGroup(oldConversationData.getServerUid());
                if (group != null) {
                    JCGroupMemberData member = queryGroupMember(group.getServerUid(), senderUid);
                    if (member != null) {
                        senderDisplayName = member.getDisplayName();
                    }
                }
            }
            // The sort time is the later of the latest message time and the draft time, so a newer
            // draft moves the conversation up. Example: last message at 1000 and a draft saved at
            // 1500 gives 1500. The row is reread here because the argument may predate a draft
            // written just before this call.
            long sortTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            JCConversationData data = queryConversation(oldConversationData.getId());
            if (data.getDraftTimestamp() > sortTimestamp) {
                sortTimestamp = data.getDraftTimestamp();
            }

            // Counts messages still at read 0, leaving out recall records. This count becomes the
            // cached unread column that getToltalUnreadMessageCount sums.
            String sql = "select count(*) from message where conversation_id =?  and read =? and content_type !=? ";
            Cursor cursorCount = db.rawQuery(sql, new String[]{String.valueOf(oldConversationData.getId()), "0", "IM_MSG_DRAWBACK"});
            int unReadCount = 0;
            if (cursorCount != null) {
                if (cursorCount.moveToFirst()) {
                    unReadCount = cursorCount.getInt(0);
                }
                cursorCount.close();
            }

            // The at-me count also requires at_me 1 and group_id 1, so only group messages are
            // counted. Recalled messages stop counting because addMessage and addDrawBackMessage
            // clear their at_me and read flags.
            sql = "select count(*) from message where conversation_id =?  and read =?  and at_me =? and group_id =? and content_type !=? ";
            cursorCount = db.rawQuery(sql, new String[]{String.valueOf(oldConversationData.getId()), "0", "1", String.valueOf(1), "IM_MSG_DRAWBACK"});
            int unAtReadCount = 0;
            if (cursorCount != null) {
                if (cursorCount.moveToFirst()) {
                    unAtReadCount = cursorCount.getInt(0);
                }
                cursorCount.close();
            }

            ContentValues cv = new ContentValues();
            cv.put("latest_message_id", cursor.getLong(cursor.getColumnIndex("_id")));
            cv.put("snippet_text", cursor.getString(cursor.getColumnIndex("content")));
            cv.put("content_type", cursor.getString(cursor.getColumnIndex("content_type")));
            cv.put("preview_path", cursor.getString(cursor.getColumnIndex("file_path")));
            cv.put("sort_timestamp", sortTimestamp);
            cv.put("unread", unReadCount);
            cv.put("at_unread", unAtReadCount);
            cv.put("server_sender_uid", senderUid);
            cv.put("sender_display_name", senderDisplayName);
            // The server_uid of the latest message is passed to updateGroupLastActiveTime only
            // after the row is saved. That call writes only when a groups row with this server_uid
            // exists and the time is newer, so a one-to-one conversation changes nothing there.
            String severUid = cursor.getString(cursor.getColumnIndex("server_uid"));
            int ret = db.update("conversations", cv,
                    "_id =? ",
                    new String[]{String.valueOf(oldConversationData.getId())});
            if (ret > 0) {
                updateGroupLastActiveTime(severUid, sortTimestamp);
            }
        } else {
            // With no non-recall message left, the snippet fields are emptied, latest_message_id
            // becomes -1 and both counts drop to 0. The sort time is kept from the snapshot, or
            // taken from the draft time when that is later.
            long sortTimestamp = oldConversationData.sortTimestamp;
            JCConversationData data = queryConversation(oldConversationData.getId());
            if (data.getDraftTimestamp() > sortTimestamp) {
                sortTimestamp = data.getDraftTimestamp();
            }

            ContentValues ccv = new ContentValues();
            ccv.put("latest_message_id", -1L);
            ccv.put("snippet_text", "");
            ccv.put("content_type", "");
            ccv.put("preview_path", "");
            ccv.put("unread", 0);
            ccv.put("at_unread", 0);
            ccv.put("server_sender_uid", "");
            ccv.put("sender_display_name", "");
            ccv.put("sort_timestamp", sortTimestamp);
            db.update("conversations", ccv, "_id=?",
                    new String[]{String.valueOf(oldConversationData.getId())});
        }

        if (cursor != null) {
            cursor.close();
        }

        // The conversation is read again after the write, and listeners are notified only when
        // JCConversationData.equals reports a difference from the snapshot. A recount that changes
        // nothing stays silent.
        JCConversationData newConversationData = queryConversation(oldConversationData.getId());
        if (!oldConversationData.equals(newConversationData)) {
            JCCloudManager.getInstance().notifyConversationUpdate(newConversationData.getId());
        }
    }

    /**
     * Writes only when a conversation exists for serverUid and the name differs; TextUtils.equals
     * treats two nulls as equal. The id sent to listeners comes from the row read before the
     * update.
     */
    public void updateConversationNameIfNeed(String serverUid, String name) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCConversationData data = queryConversationByServerUid(serverUid);
        if (data == null || TextUtils.equals(name, data.getName())) {
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("name", name);
        int ret = db.update("conversations", cv,
                "server_uid =? ",
                new String[]{serverUid});
        if (ret > 0) {
            JCCloudManager.getInstance().notifyConversationUpdate(data.getId());
        }
    }

    /**
     * Same compare-then-write rule as the name update, applied to the recipient column; a missing
     * conversation means no write and no event.
     */
    public void updateConversationRecipientIfNeed(String serverUid, String recipient) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCConversationData data = queryConversationByServerUid(serverUid);
        if (data == null || TextUtils.equals(recipient, data.getRecipient())) {
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("recipient", recipient);
        int ret = db.update("conversations", cv,
                "server_uid =? ",
                new String[]{serverUid});
        if (ret > 0) {
            JCCloudManager.getInstance().notifyConversationUpdate(data.getId());
        }
    }

    /**
     * Sets every message still at read 0 in the conversation to read 1, recall records included.
     * The snapshot passed on is read after that update but still holds the old cached unread
     * count. Example: cached unread 4 becomes 0 in the recount, the rows differ, and listeners get
     * an update; with nothing unread the rows match and nothing is sent.
     */
    public void markConversationRead(long conversationId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        if (conversationId == -1) {
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("read", 1);
        db.update("message", cv,
                "read =? and conversation_id =? ",
                new String[]{"0", String.valueOf(conversationId)});

        updateConversation(queryConversation(conversationId));
    }


    /**
     * Lists every conversation: rows with a nonzero priority come before rows with priority 0, and
     * within each part the newest sort_timestamp comes first. An empty table gives an empty list;
     * null means only that the database is closed.
     */
    public List<JCConversationData> queryConversations() {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        List<JCConversationData> list = new ArrayList<>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("conversations",
                DatabaseHelper.TABLE_CONVERSATION.COLUMN_ALL,
                null,
                null,
                null,
                null,
                "priority desc, sort_timestamp desc ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCConversationData data = fillConversationData(cursor);
                list.add(data);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * -1 returns null at once, because getConversation and getConversationByMessageId use -1 for
     * "not found" and their results are passed straight in here.
     */
    public JCConversationData queryConversation(long conversationId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }

        if (conversationId == -1) {
            return null;
        }

        JCConversationData data = null;
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("conversations",
                DatabaseHelper.TABLE_CONVERSATION.COLUMN_ALL,
                "_id =? ",
                new String[]{String.valueOf(conversationId)},
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                data = fillConversationData(cursor);
            }

            cursor.close();
        }
        return data;
    }


    /**
     * Skips the write only when both priority and dnd already match the stored row. Both columns
     * are then written together, and listeners are notified without checking the update count.
     */
    public void updateConversationPriorityAndDndIfNeed(String serverUid, boolean priority, boolean dnd) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCConversationData data = queryConversationByServerUid(serverUid);
        if (data == null || (data.priority == priority && data.dnd == dnd)) {
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("priority", priority ? 1 : 0);
        cv.put("dnd", dnd ? 1 : 0);
        db.update("conversations", cv,
                "_id =? ",
                new String[]{String.valueOf(data.getId())});
        JCCloudManager.getInstance().notifyConversationUpdate(data.getId());
    }

    /**
     * Clearing the content, type and path together means "no draft" and is handed to clearDraft.
     * The snapshot is read before the draft columns change, so the conversation reread in
     * updateConversation differs and listeners are notified. The draft time is set to now, which
     * updateConversation uses as the sort time when it is later than the newest message.
     */
    public void saveDraft(long conversationId, String content, String contentType, String filePath) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(contentType) && TextUtils.isEmpty(filePath)) {
            clearDraft(conversationId);
            return;
        }

        JCConversationData data = queryConversation(conversationId);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("draft_snippet_text", content);
        cv.put("draft_content_type", contentType);
        cv.put("draft_preview_path", filePath);
        cv.put("draft_timestamp", System.currentTimeMillis());
        int ret = db.update("conversations", cv,
                "_id =? ",
                new String[]{String.valueOf(conversationId)});
        if (ret > 0) {
            updateConversation(data);
        }
    }

    /**
     * Acts only when the stored draft text is non-empty; a draft holding only a path or content
     * type is left in place. Resetting draft_timestamp to 0 makes updateConversation fall back to
     * the latest message time. With the database closed, queryConversation returns null and this
     * method writes nothing.
     */
    public void clearDraft(long conversationId) {
        JCConversationData data = queryConversation(conversationId);
        if (data != null && !TextUtils.isEmpty(data.getDraftSnippetText())) {
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("draft_snippet_text", "");
            cv.put("draft_content_type", "");
            cv.put("draft_preview_path", "");
            cv.put("draft_timestamp", 0);
            int ret = db.update("conversations", cv,
                    "_id =? ",
                    new String[]{String.valueOf(conversationId)});
            if (ret > 0) {
                updateConversation(data);
            }
        }
    }

    /**
     * Sums the cached unread column of the conversations table instead of counting messages, so
     * the result matches what updateConversation last stored. With the flag false, rows with dnd 1
     * are left out.
     */
    public int getToltalUnreadMessageCount(boolean includeDndConversation) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }

        int num = 0;
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String sql = null;
        if (includeDndConversation) {
            sql = "select sum(unread) from conversations";
        } else {
            sql = "select sum(unread) from conversations where dnd =0";
        }
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                num = cursor.getInt(0);
            }
            cursor.close();
        }
        return num;
    }

    /**
     * A null icon is turned into "" so it compares equal to a stored empty icon and does not cause
     * an empty write.
     */
    public void updateConversationIconIfNeed(@NonNull String serverUid, @NonNull String icon) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }
        if (icon == null) {
            icon = "";
        }
        JCConversationData data = queryConversationByServerUid(serverUid);
        if (data == null || TextUtils.equals(icon, data.icon)) {
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("icon", icon);
        int ret = db.update("conversations", cv,
                "server_uid =? ",
                new String[]{serverUid});
        if (ret > 0) {
            JCCloudManager.getInstance().notifyConversationUpdate(data.getId());
        }
    }

    /**
     * An empty serverUid returns null before any query runs. Only the first matching row is
     * returned.
     */
    public JCConversationData queryConversationByServerUid(String serverUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }

        if (TextUtils.isEmpty(serverUid)) {
            return null;
        }

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        JCConversationData data = null;
        Cursor cursor = db.query("conversations",
                DatabaseHelper.TABLE_CONVERSATION.COLUMN_ALL,
                "server_uid =? ",
                new String[]{serverUid},
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                data = fillConversationData(cursor);
            }

            cursor.close();
        }
        return data;
    }

    /**
     * Package-private: writes dnd only when a conversation exists for serverUid and its flag
     * differs, then notifies when a row changed.
     */
    void updateConversationDnd(String serverUid, boolean dnd) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        if (TextUtils.isEmpty(serverUid)) {
            return;
        }

        JCConversationData conversationData = queryConversationByServerUid(serverUid);
        if (conversationData == null || conversationData.isDnd() == dnd) {
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("dnd", dnd ? 1 : 0);
        int ret = db.update("conversations", cv,
                "server_uid =? ",
                new String[]{serverUid});
        if (ret > 0) {
            JCCloudManager.getInstance().notifyConversationUpdate(conversationData.getId());
        }
    }

    /**
     * Reads each column by name, so it also works on the joined message and conversations cursor
     * used by searchMessageConversationInfo. priority is true for any nonzero value, while dnd is
     * true only when it is exactly 1.
     */
    private JCConversationData fillConversationData(Cursor cursor) {
        JCConversationData data = new JCConversationData();
        data.id = cursor.getLong(cursor.getColumnIndex("_id"));
        data.type = cursor.getInt(cursor.getColumnIndex("type"));
        data.recipient = cursor.getString(cursor.getColumnIndex("recipient"));
        data.name = cursor.getString(cursor.getColumnIndex("name"));
        data.icon = cursor.getString(cursor.getColumnIndex("icon"));
        data.latestMessageId = cursor.getLong(cursor.getColumnIndex("latest_message_id"));
        data.snippetText = cursor.getString(cursor.getColumnIndex("snippet_text"));
        data.contentType = cursor.getString(cursor.getColumnIndex("content_type"));
        data.previewPath = cursor.getString(cursor.getColumnIndex("preview_path"));
        data.draftSnippetText = cursor.getString(cursor.getColumnIndex("draft_snippet_text"));
        data.draftPreviewPath = cursor.getString(cursor.getColumnIndex("draft_preview_path"));
        data.draftContentType = cursor.getString(cursor.getColumnIndex("draft_content_type"));
        data.sortTimestamp = cursor.getLong(cursor.getColumnIndex("sort_timestamp"));
        data.unread = cursor.getInt(cursor.getColumnIndex("unread"));
        data.priority = cursor.getLong(cursor.getColumnIndex("priority")) != 0;
        data.serverUid = cursor.getString(cursor.getColumnIndex("server_uid"));
        data.dnd = (cursor.getInt(cursor.getColumnIndex("dnd")) == 1);
        data.serverSenderUid = cursor.getString(cursor.getColumnIndex("server_sender_uid"));
        data.senderDisplayName = cursor.getString(cursor.getColumnIndex("sender_display_name"));
        data.draftTimestamp = cursor.getLong(cursor.getColumnIndex("draft_timestamp"));
        data.createTimestamp = cursor.getLong(cursor.getColumnIndex("create_timestamp"));
        data.atUnreadCount = cursor.getInt(cursor.getColumnIndex("at_unread"));
        return data;
    }

    /**
     * Returns the conversation_id of a message, or -1 when no message has that _id. The update and
     * delete methods below use it to find the conversation to recount.
     */
    public long getConversationByMessageId(long messageId) {
        long conversationId = -1;
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("message",
                new String[]{"conversation_id"},
                "_id =? ",
                new String[]{String.valueOf(messageId)},
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                conversationId = cursor.getLong(0);
            }
            cursor.close();
        }

        return conversationId;
    }

    /**
     * Stores a locally created message (no server message id) in the type 0 conversation for
     * serverUid, creating that conversation with disPlayName as its name if needed. Direction,
     * timestamp and read come from the caller. orig_server_message_id is -1, so the reply-count
     * step at the end returns at once.
     */
    public long addCallMessage(@NonNull String serverUid,
                               @NonNull String senderUid, @NonNull String disPlayName,
                               @NonNull String contentType,
                               @NonNull String content, int direction, long createTime, int read) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }

        long conversationId = getOrCreateConversation(0, serverUid, disPlayName, System.currentTimeMillis());
        if (conversationId == -1) {
            return -1;
        }
        long messageId = -1;
        long origServerMessageId = -1;
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("conversation_id", conversationId);
        cv.put("direction", direction);
        cv.put("user_id", "");
        cv.put("display_name", disPlayName);
        cv.put("group_id", 0);
        cv.put("state", 0);
        cv.put("content", content);
        cv.put("content_type", contentType);
        cv.put("timestamp", createTime);
        cv.put("server_uid", serverUid);
        cv.put("server_sender_uid", senderUid);
        cv.put("orig_server_message_id", origServerMessageId);
        cv.put("read", read);
        long rowId = db.insert("message", null, cv);
        if (rowId > -1) {
            messageId = getLastMessageId(conversationId);
            // The conversation is recounted before listeners receive the new message, so a
            // listener that reads the conversation already sees the new snippet and unread count.
            updateConversation(queryConversation(conversationId));
            JCCloudManager.getInstance().notifyConversationMessageAdd(conversationId, queryMessage(messageId));
            updateMessageReplyCount(serverUid, origServerMessageId);
        }
        return messageId;
    }

    /**
     * Records an outgoing text message: direction 0, state 0, read 1, timestamp now, and group_id
     * set to the conversation type. The name passed to getOrCreateConversation is null, so a new
     * type 0 conversation starts with a null name until saveUserServerUid or
     * updateConversationNameIfNeed fills it.
     */
    long addMessage(int type, @NonNull String serverUid,
                    @NonNull String senderUid, @NonNull String disPlayName,
                    @NonNull String contentType,
                    @NonNull String content, @NonNull Map<String, Object> extraParams, boolean atAll, List<String> atServerUidList) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }

        long conversationId = getOrCreateConversation(type, serverUid, null, System.currentTimeMillis());
        if (conversationId == -1) {
            return -1;
        }
        long messageId = -1;
        long origServerMessageId = -1;
        // A reply carries the server id of the message it answers under the key
        // orig_server_message_id. The value is parsed from its string form; a non-numeric value is
        // logged and -1 is kept, which marks the message as not a reply. Example: "42" gives 42,
        // and after the insert message 42's reply_count is recounted.
        if (extraParams != null) {
            if (extraParams.containsKey("orig_server_message_id")) {
                try {
                    origServerMessageId = Long.parseLong(extraParams.get("orig_server_message_id").toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("conversation_id", conversationId);
        cv.put("direction", 0);
        cv.put("user_id", "");
        cv.put("display_name", disPlayName);
        cv.put("group_id", type);
        cv.put("state", 0);
        cv.put("content", content);
        cv.put("content_type", contentType);
        cv.put("timestamp", System.currentTimeMillis());
        cv.put("extra", JCUtils.mapToJson(extraParams));
        cv.put("read", 1);
        cv.put("server_uid", serverUid);
        cv.put("server_sender_uid", senderUid);
        cv.put("orig_server_message_id", origServerMessageId);
        cv.put("at_all", atAll ? 1 : 0);
        // The mention list is stored as a JSON string and turned back into a list by
        // fillConversationMessageData.
        cv.put("at_server_uid_list", JsonUtils.listToJsonString(atServerUidList));
        long rowId = db.insert("message", null, cv);
        if (rowId > -1) {
            messageId = getLastMessageId(conversationId);
            updateConversation(queryConversation(conversationId));
            JCCloudManager.getInstance().notifyConversationMessageAdd(conversationId, queryMessage(messageId));
            updateMessageReplyCount(serverUid, origServerMessageId);
        }
        return messageId;
    }

    /**
     * Records an outgoing file message. content is the literal "file", while the local file and
     * thumbnail paths, expiry seconds, size and duration go into their own columns. Other fields
     * follow the text variant: direction 0, state 0, read 1, timestamp now.
     */
    long addMessage(int type, @NonNull String serverUid, @NonNull String senderUid,
                    @NonNull String disPlayName,
                    @NonNull String contentType, @NonNull String filePath, @NonNull String thumbPath,
                    int size, int duration,
                    @NonNull Map<String, Object> extraParams,
                    int expiredSeconds, boolean atAll, List<String> atServerUidList) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }

        long conversationId = getOrCreateConversation(type, serverUid, null, System.currentTimeMillis());
        if (conversationId == -1) {
            return -1;
        }
        long messageId = -1;
        long origServerMessageId = -1;
        if (extraParams != null) {
            if (extraParams.containsKey("orig_server_message_id")) {
                try {
                    origServerMessageId = Long.parseLong(extraParams.get("orig_server_message_id").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("conversation_id", conversationId);
        cv.put("direction", 0);
        cv.put("user_id", "");
        cv.put("display_name", disPlayName);
        cv.put("group_id", type);
        cv.put("state", 0);
        cv.put("file_path", filePath);
        cv.put("thumb_path", thumbPath);
        cv.put("content", "file");
        cv.put("content_type", contentType);
        cv.put("timestamp", System.currentTimeMillis());
        cv.put("file_expire", expiredSeconds);
        cv.put("total_size", size);
        cv.put("duration", duration);
        cv.put("extra", JCUtils.mapToJson(extraParams));
        cv.put("read", 1);
        cv.put("server_uid", serverUid);
        cv.put("server_sender_uid", senderUid);
        cv.put("orig_server_message_id", origServerMessageId);
        cv.put("at_all", atAll ? 1 : 0);
        cv.put("at_server_uid_list", JsonUtils.listToJsonString(atServerUidList));
        long rawId = db.insert("message", null, cv);
        if (rawId > 0) {
            messageId = getLastMessageId(conversationId);
            updateConversation(queryConversation(conversationId));
            JCCloudManager.getInstance().notifyConversationMessageAdd(conversationId, queryMessage(messageId));
            updateMessageReplyCount(serverUid, origServerMessageId);
        }
        return messageId;
    }

    /**
     * Stores a message that came from the server. Items without a server_uid or sender uid are
     * refused, and so are items whose unique id is already stored, so feeding the same message
     * twice creates one row. With notify false the conversation row is not recounted and no
     * listener is told; only the reply count is still updated.
     */
    long addMessage(@NonNull JCMessageChannelItem item, boolean notify) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }
        if (item == null) {
            return -1;
        }
        if (TextUtils.isEmpty(item.getServerUid()) || TextUtils.isEmpty(item.getSenderUid())) {
            JCLog.error(TAG, "addMessage no serverUid or senderUid");
            return -1;
        }
        if (checkMessageExist(item)) {
            JCLog.error(TAG, "addMessage exist");
            return -1;
        }
        long conversationId = getOrCreateConversation(item.getType(), item.getServerUid(), item.getDisplayName(), System.currentTimeMillis());
        if (conversationId == -1) {
            return -1;
        }
        long messageId = -1;
        long origServerMessageId = -1;
        if (item.getExtraParams() != null) {
            if (item.getExtraParams().containsKey("orig_server_message_id")) {
                try {
                    origServerMessageId = Long.parseLong(item.getExtraParams().get("orig_server_message_id").toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        String userId = "";
        int read = 0;

        // The starting state and read flag come from the server_conversations row, which is used
        // without a null check, so one must exist for this server_uid before the call;
        // saveServerConversationByServerUidIfNeed creates it.
        int state = item.getState();
        JCServerConversationData serverData = queryServerConversation(item.getServerUid());
        // Outgoing rows (direction 0) are always read. In a type 0 conversation their state is
        // raised from the peer's counters. Example: other_read_id 10 and other_recv_id 15 give
        // message 8 state 6, message 12 state 5, and message 20 keeps the item's state.
        if (item.getDirection() == 0) {
            read = 1;
            if (item.getType() == 0) {
                if (item.getServerMessageId() <= serverData.getOtherReadId()) {
                    state = 6;
                } else if (item.getServerMessageId() <= serverData.getOtherRecvId()) {
                    state = 5;
                }
            }
        } else {
            // Incoming rows count as read when local_read_id or self_read_id already covers their
            // server id; only incoming rows keep the item's user id.
            if (item.getServerMessageId() <= serverData.localReadId
                    || item.getServerMessageId() <= serverData.selfReadId) {
                read = 1;
            }
            userId = item.getUserId();
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        // Counts replies that arrived before the message they answer, leaving out recalled ones,
        // so a late message starts with the right reply_count.
        int replyCount = 0;
        Cursor cursor = db.rawQuery("select count(*) from message where server_uid=? and orig_server_message_id=? and content_type !=? ", new String[]{
                item.getServerUid(), String.valueOf(item.getServerMessageId()), "DrawBackMessage"
        });
        if (cursor != null) {
            if (cursor.moveToNext()) {
                replyCount = cursor.getInt(0);
            }
            cursor.close();
        }

        // isMessageDrawBack finds a recall record already stored for this server message id, so
        // the message is stored directly as DrawBackMessage. Recall records themselves keep their
        // own type.
        String contentType = item.getMessageType();
        if (!TextUtils.equals(contentType, "IM_MSG_DRAWBACK") && isMessageDrawBack(item.getServerMessageId())) {
            contentType = "DrawBackMessage";
        }

        ContentValues cv = new ContentValues();
        cv.put("conversation_id", conversationId);
        cv.put("direction", item.getDirection());
        cv.put("user_id", userId);
        cv.put("display_name", item.getDisplayName());
        cv.put("group_id", item.getType());
        cv.put("state", state);
        cv.put("file_url", item.getFileUri());
        cv.put("thumb_url", item.getThumbUri());
        cv.put("content", item.getText());
        cv.put("content_type", contentType);
        cv.put("timestamp", item.getSentTime());
        cv.put("unique_id", item.getMessageId());
        cv.put("total_size", item.getFileSize());
        cv.put("duration", item.getDuration());
        cv.put("extra", JCUtils.mapToJson(item.getExtraParams()));
        cv.put("server_message_id", item.getServerMessageId());
        cv.put("server_timestamp", item.getSentTime());
        cv.put("read", read);
        cv.put("server_uid", item.getServerUid());
        cv.put("server_sender_uid", item.getSenderUid());
        cv.put("orig_server_message_id", origServerMessageId);
        cv.put("reply_count", replyCount);
        cv.put("at_all", item.isAtAll() ? 1 : 0);
        cv.put("at_me", item.isAtMe() ? 1 : 0);
        cv.put("at_server_uid_list", JsonUtils.listToJsonString(item.getAtServerUidList()));
        cv.put("draw_back_server_message_id", item.getDrawBackMessageId());
        long rawId = db.insert("message", null, cv);
        if (rawId > 0) {
            messageId = getLastMessageId(conversationId);
            // Lowers local_min_server_message_id when this row has the smallest server id in the
            // conversation so far.
            updateServerConversationLocalMinRecvIfNeed(item.getServerUid(), getEarliestServerMessageId(conversationId));
            boolean drawBack = false;
            // When the new row is itself a recall record, the message it names is rewritten to
            // DrawBackMessage, and its read and mention flags are cleared so it drops out of the
            // unread and at-unread counts.
            if (TextUtils.equals(contentType, "IM_MSG_DRAWBACK")) {
                JCConversationMessageData jcConversationMessageData = queryMessageByServerMessageId(item.getServerUid(), item.getDrawBackMessageId());
                if (jcConversationMessageData != null) {
                    cv.clear();
                    cv.put("content_type", "DrawBackMessage");
                    cv.put("read", 1);
                    cv.put("at_all", 0);
                    cv.put("at_me", 0);
                    int ret = db.update("message", cv,
                            "server_message_id =? and server_uid =? ",
                            new String[]{String.valueOf(item.getDrawBackMessageId()), item.getServerUid()});
                    if (ret > 0) {
                        drawBack = true;
                    }
                }
            }
            if (notify) {
                updateConversation(queryConversation(conversationId));
                // After a recall, listeners get an update for the recalled message rather than an
                // add for the record; queryMessageByServerMessageId skips IM_MSG_DRAWBACK rows, so
                // it returns the rewritten message.
                if (drawBack) {
                    JCCloudManager.getInstance().notifyConversationMessageUpdate(conversationId, queryMessageByServerMessageId(item.getServerUid(), item.getDrawBackMessageId()));
                } else {
                    JCCloudManager.getInstance().notifyConversationMessageAdd(conversationId, queryMessage(messageId));
                }
            }
            // Runs whatever notify is set to, so the message this one replies to gets its
            // reply_count even during silent batch inserts.
            updateMessageReplyCount(item.getServerUid(), origServerMessageId);
        } else {
            JCLog.error(TAG, "addMessage item fail");
        }
        return messageId;
    }

    /**
     * Records a recall made on this device. It returns -1 when no conversation exists for
     * serverUid or the message to recall is not stored. The inserted record gets state 2, read 1
     * and timestamp now, and it points at the recalled message through
     * draw_back_server_message_id.
     */
    long addDrawBackMessage(int type, @NonNull String serverUid, @NonNull String senderUid,
                            long drawBackMessageServerId,
                            @NonNull String content) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }
        JCConversationData jcConversationData = queryConversationByServerUid(serverUid);
        if (jcConversationData == null) {
            JCLog.error(TAG, "conversation for serverUid %s not exit", serverUid);
            return -1;
        }

        JCConversationMessageData jcConversationMessageData = queryMessageByServerMessageId(serverUid, drawBackMessageServerId);
        if (jcConversationMessageData == null) {
            JCLog.error(TAG, "MessageData for drawBackMessageServerId %d null", drawBackMessageServerId);
            return -1;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("conversation_id", jcConversationData.getId());
        cv.put("direction", 0);
        cv.put("group_id", type);
        cv.put("state", 2);
        cv.put("content", content);
        cv.put("content_type", "IM_MSG_DRAWBACK");
        cv.put("timestamp", System.currentTimeMillis());
        cv.put("read", 1);
        cv.put("server_uid", serverUid);
        cv.put("server_sender_uid", senderUid);
        cv.put("draw_back_server_message_id", drawBackMessageServerId);
        long rawId = db.insert("message", null, cv);
        if (rawId > 0) {
            cv.clear();
            cv.put("content_type", "DrawBackMessage");
            cv.put("read", 1);
            cv.put("at_all", 0);
            cv.put("at_me", 0);
            int ret = db.update("message", cv,
                    "server_message_id =? and server_uid =? ",
                    new String[]{String.valueOf(drawBackMessageServerId), serverUid});
            // Listeners hear about the original turning into "DrawBackMessage", not about the
            // recall record. The returned id comes from getLastMessageId, which is the recall
            // record just inserted.
            if (ret > 0) {
                updateConversation(queryConversation(jcConversationData.getId()));
                jcConversationMessageData = queryMessageByServerMessageId(serverUid, drawBackMessageServerId);
                JCCloudManager.getInstance().notifyConversationMessageUpdate(jcConversationData.getId(), jcConversationMessageData);
            }
            long messageId = getLastMessageId(jcConversationData.getId());
            return messageId;
        } else {
            return -1;
        }
    }

    /**
     * Recounts the replies to one message and stores the count in its reply_count. A negative
     * server id, which marks a non-reply, returns at once. Replies that were recalled
     * (DrawBackMessage) are not counted. Example: three replies with one recalled gives 2.
     * Listeners are told only when the stored count actually changed.
     */
    void updateMessageReplyCount(String serverUid, long serverMessageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        if (TextUtils.isEmpty(serverUid)) {
            return;
        }

        if (serverMessageId < 0) {
            return;
        }

        JCConversationMessageData data = queryMessageByServerMessageId(serverUid, serverMessageId);
        if (data != null) {
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select count(*) from message where server_uid =? and orig_server_message_id =? and content_type !=? ", new String[]{
                    data.serverUid, String.valueOf(data.serverMessageId), "DrawBackMessage"
            });
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    ContentValues cv = new ContentValues();
                    cv.put("reply_count", count);
                    int ret = db.update("message", cv,
                            "_id =? ",
                            new String[]{String.valueOf(data.id)});
                    if (ret > 0) {
                        JCConversationMessageData newData = queryMessageByServerMessageId(serverUid, data.getServerMessageId());
                        if (data.replyCount != newData.replyCount) {
                            JCCloudManager.getInstance().notifyConversationMessageUpdate(data.getConversationId(), newData);
                        }
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Sets the state of one message by local _id. On success the conversation is recounted and
     * listeners get the updated message; an unknown id only logs.
     */
    public void updateMessageState(long messageId, int state) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        int ret = db.update("message", cv,
                "_id =? ",
                new String[]{String.valueOf(messageId)});
        if (ret > 0) {
            long conversationId = getConversationByMessageId(messageId);
            updateConversation(queryConversation(conversationId));
            JCCloudManager.getInstance().notifyConversationMessageUpdate(conversationId, queryMessage(messageId));
        } else {
            JCLog.error(TAG, "updateMessageStatus fail");
        }
    }

    /**
     * Moves every row in state 1 to state 3 and stamps the given error code on it. It is called
     * from open before anything else runs; matching no rows is logged at info level only.
     */
    void updateSendingMessageFail(int errorCode) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("state", 3);
        cv.put("error_code", errorCode);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int ret = db.update("message", cv,
                "state =? ",
                new String[]{String.valueOf(1)});
        if (ret <= 0) {
            JCLog.info(TAG, "updateMessageStatus fail");
        }
    }

    /**
     * Merges server results into the local row whose _id is the item's cookie. The local timestamp
     * is overwritten only when direction is not 0, so outgoing messages keep the time they were
     * created with. After the write, the earliest server id, the conversation row and listeners
     * are updated in that order.
     */
    public void updateMessage(@NonNull JCMessageChannelItem item) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }
        long messageId = item.getCookie();
        long conversationId = getConversationByMessageId(messageId);
        if (conversationId == -1) {
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("state", item.getState());
        cv.put("unique_id", item.getMessageId());
        cv.put("file_url", item.getFileUri());
        cv.put("thumb_url", item.getThumbUri());
        cv.put("server_timestamp", item.getSentTime());
        cv.put("server_message_id", item.getServerMessageId());
        if (item.getDirection() != 0) {
            cv.put("timestamp", item.getTime());
        }
        int ret = db.update("message", cv,
                "_id=?",
                new String[]{String.valueOf(messageId)});
        if (ret > 0) {
            updateServerConversationLocalMinRecvIfNeed(item.getServerUid(), getEarliestServerMessageId(conversationId));
            updateConversation(queryConversation(conversationId));
            JCCloudManager.getInstance().notifyConversationMessageUpdate(conversationId, queryMessage(messageId));
        } else {
            JCLog.error(TAG, "updateMessage fail");
        }
    }

    /**
     * total_size is written only when the new total is positive, so a progress report without a
     * known total keeps the size already stored.
     */
    public void updateMessageProgress(long messageId, int transferSize, int totalSize) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("tranfer_size", transferSize);
        if (totalSize > 0) {
            cv.put("total_size", totalSize);
        }
        int ret = db.update("message", cv,
                "_id=?",
                new String[]{String.valueOf(messageId)});
        if (ret > 0) {
            long conversationId = getConversationByMessageId(messageId);
            updateConversation(queryConversation(conversationId));
            JCCloudManager.getInstance().notifyConversationMessageUpdate(conversationId, queryMessage(messageId));
        } else {
            JCLog.error(TAG, "updateMessageProgress fail");
        }
    }

    /**
     * Stores the local file path and then recounts the conversation, because preview_path is
     * copied from the latest message's file_path.
     */
    public void updateMessageFilePath(long messageId, @NonNull String filePath) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("file_path", filePath);
        int ret = db.update("message", cv,
                "_id =? ",
                new String[]{String.valueOf(messageId)});
        if (ret > 0) {
            long conversationId = getConversationByMessageId(messageId);
            updateConversation(queryConversation(conversationId));
            JCCloudManager.getInstance().notifyConversationMessageUpdate(conversationId, queryMessage(messageId));
        } else {
            JCLog.error(TAG, "updateMessageFilePath fail");
        }
    }

    /**
     * Same write-recount-notify sequence as the file path update, for the thumbnail path; a null
     * path is written as given.
     */
    public void updateMessageThumbPath(long messageId, String thumbPath) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("thumb_path", thumbPath);
        int ret = db.update("message", cv,
                "_id =? ",
                new String[]{String.valueOf(messageId)});
        if (ret > 0) {
            long conversationId = getConversationByMessageId(messageId);
            updateConversation(queryConversation(conversationId));
            JCCloudManager.getInstance().notifyConversationMessageUpdate(conversationId, queryMessage(messageId));
        } else {
            JCLog.error(TAG, "updateMessageThumbPath fail");
        }
    }

    /**
     * Writes the path and size together but neither recounts the conversation nor notifies anyone,
     * so readers see the change only on their next query.
     */
    public void updateMessageFilePathSize(long messageId, @NonNull String filePath, int size) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("file_path", filePath);
        cv.put("total_size", size);
        db.update("message", cv, "_id =? ", new String[]{
                String.valueOf(messageId)
        });
    }

    /**
     * Writes only the error code. On success it recounts the conversation and notifies; no log is
     * written when no row matched.
     */
    public void updateMessageErrorCode(long messageId, int errorCode) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("error_code", errorCode);
        int ret = db.update("message", cv,
                "_id =? ",
                new String[]{String.valueOf(messageId)});
        if (ret > 0) {
            long conversationId = getConversationByMessageId(messageId);
            updateConversation(queryConversation(conversationId));
            JCCloudManager.getInstance().notifyConversationMessageUpdate(conversationId, queryMessage(messageId));
        }
    }

    /**
     * The message is read before deletion so listeners receive its content and the reply-count
     * step knows which message it answered. An id with no conversation does nothing.
     */
    public void deleteMessage(long messageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        long conversationId = getConversationByMessageId(messageId);
        if (conversationId != -1) {
            JCConversationMessageData data = queryMessage(messageId);
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            int ret = db.delete("message",
                    "_id =? ",
                    new String[]{String.valueOf(messageId)});
            if (ret > 0) {
                updateConversation(queryConversation(conversationId));
                JCCloudManager.getInstance().notifyConversationMessageDelete(conversationId, data);
                updateMessageReplyCount(data.getServerUid(), data.origServerMessageId);
            }
        }
    }

    /**
     * Each deleted message notifies listeners at once, but conversation recounts wait until the
     * loop ends and run once per distinct conversation. Example: five messages from two
     * conversations give five delete events and two recounts.
     */
    public void deleteMessages(List<Long> messageIdList) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        HashSet<Long> conversationIds = new HashSet<>();

        for (long messageId : messageIdList) {
            long conversationId = getConversationByMessageId(messageId);
            if (conversationId != -1) {
                JCConversationMessageData data = queryMessage(messageId);
                SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                int ret = db.delete("message",
                        "_id =? ",
                        new String[]{String.valueOf(messageId)});
                if (ret > 0) {
                    JCCloudManager.getInstance().notifyConversationMessageDelete(conversationId, data);
                    conversationIds.add(conversationId);
                    updateMessageReplyCount(data.getServerUid(), data.origServerMessageId);
                }
            }
        }

        for (long conversationId : conversationIds) {
            updateConversation(queryConversation(conversationId));
        }
    }

    /**
     * Empties the conversation's messages but keeps its row; listeners get a conversation delete
     * event when any message was removed. Only snippet_text is blanked afterwards, so the other
     * derived columns keep their old values until updateConversation runs.
     */
    public void deleteMessagesByConversationId(long conversationId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int ret = db.delete("message",
                "conversation_id =? ",
                new String[]{String.valueOf(conversationId)});
        if (ret > 0) {
            JCCloudManager.getInstance().notifyConversationDelete(conversationId);
        }

        Cursor cursor = db.query("conversations",
                DatabaseHelper.TABLE_CONVERSATION.COLUMN_ALL,
                "_id =? ",
                new String[]{String.valueOf(conversationId)},
                null,
                null,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            ContentValues cv = new ContentValues();
            cv.put("snippet_text", "");
            db.update("conversations", cv,
                    "_id =? ",
                    new String[]{String.valueOf(conversationId)});
            cursor.close();
        }
    }

    /**
     * Returns messages in ascending time and leaves out recall records. lastTimestamp -1 takes the
     * newest count messages, before takes the count messages just below the timestamp, and after
     * takes the first count messages above it; a negative count removes the limit. Example:
     * timestamps 1 to 10, count 3, before 8: the inner query picks 7, 6 and 5 newest first, and
     * the outer query returns 5, 6, 7.
     */
    public List<JCConversationMessageData> queryMessages(long conversationId, int count, long lastTimestamp, boolean beforeTimestamp) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }

        List<JCConversationMessageData> messageList = new ArrayList<>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String sql = null;
        String[] selectionArgs = null;
        if (lastTimestamp == -1) {
            if (count >= 0) {
                sql = "select * from " +
                        "(select * from message where conversation_id =? and content_type !=? " +
                        "order by timestamp desc limit ?) " +
                        "order by timestamp asc";
                selectionArgs = new String[]{String.valueOf(conversationId), "IM_MSG_DRAWBACK", String.valueOf(count)};
            } else {
                sql = "select * from message where conversation_id =? and content_type !=? " +
                        "order by timestamp asc";
                selectionArgs = new String[]{String.valueOf(conversationId), "IM_MSG_DRAWBACK"};
            }
        } else if (beforeTimestamp) {
            if (count >= 0) {
                sql = "select * from " +
                        "(select * from message where conversation_id =? and content_type !=? and timestamp <? " +
                        "order by timestamp desc limit ?) " +
                        "order by timestamp asc";
                selectionArgs = new String[]{String.valueOf(conversationId), "IM_MSG_DRAWBACK", String.valueOf(lastTimestamp), String.valueOf(count)};
            } else {
                sql = "select * from message where conversation_id =? and content_type !=? and timestamp <? " +
                        "order by timestamp asc";
                selectionArgs = new String[]{String.valueOf(conversationId), "IM_MSG_DRAWBACK", String.valueOf(lastTimestamp)};
            }
        } else {
            if (count >= 0) {
                sql = "select * from message where conversation_id =? and content_type !=? and timestamp >? " +
                        "order by timestamp asc limit ?";
                selectionArgs = new String[]{String.valueOf(conversationId), "IM_MSG_DRAWBACK", String.valueOf(lastTimestamp), String.valueOf(count)};
            } else {
                sql = "select * from message where conversation_id =? and content_type !=? and timestamp >? " +
                        "order by timestamp asc";
                selectionArgs = new String[]{String.valueOf(conversationId), "IM_MSG_DRAWBACK", String.valueOf(lastTimestamp)};
            }
        }
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCConversationMessageData data = fillConversationMessageData(cursor);
                messageList.add(data);
            }
            cursor.close();
        }

        return messageList;
    }

    /**
     * Collects the outgoing messages at or below the given server id in state 2 or 5.
     * updateServerConversationOtherRead takes this list before moving those rows to state 6, so it
     * can notify each one.
     */
    private List<JCConversationMessageData> queryUnreadSendMessages(long conversationId, long serverMessageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }

        List<JCConversationMessageData> messageList = new ArrayList<>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("message",
                DatabaseHelper.TABLE_MESSAGE.COLUMN_ALL,
                "conversation_id =? and direction =? and server_message_id <=? and (state =? or state =? ) and content_type !=? ",
                new String[]{String.valueOf(conversationId),
                        String.valueOf(0),
                        String.valueOf(serverMessageId),
                        String.valueOf(2),
                        String.valueOf(5),
                        "IM_MSG_DRAWBACK"},
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCConversationMessageData data = fillConversationMessageData(cursor);
                messageList.add(data);
            }
            cursor.close();
        }

        return messageList;
    }

    /**
     * Same as the previous list but for state 2 only: the rows that
     * updateServerConversationOtherRecv is about to move to state 5.
     */
    private List<JCConversationMessageData> queryUnrecvSendMessages(long conversationId, long serverMessageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }

        List<JCConversationMessageData> messageList = new ArrayList<>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("message",
                DatabaseHelper.TABLE_MESSAGE.COLUMN_ALL,
                "conversation_id =? and direction =? and server_message_id <=? and state =? and content_type !=? ",
                new String[]{String.valueOf(conversationId),
                        String.valueOf(0),
                        String.valueOf(serverMessageId),
                        String.valueOf(2),
                        "IM_MSG_DRAWBACK"},
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCConversationMessageData data = fillConversationMessageData(cursor);
                messageList.add(data);
            }
            cursor.close();
        }

        return messageList;
    }

    /**
     * Full row for one local _id, or null when the id is unknown or the database is closed.
     */
    public JCConversationMessageData queryMessage(long messageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }

        JCConversationMessageData data = null;
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("message",
                DatabaseHelper.TABLE_MESSAGE.COLUMN_ALL,
                "_id =? ",
                new String[]{String.valueOf(messageId)},
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                data = fillConversationMessageData(cursor);
            }

            cursor.close();
        }
        return data;
    }

    /**
     * True when any recall record names this server message id. The match uses the server message
     * id alone, without server_uid.
     */
    boolean isMessageDrawBack(long serverMessageId) {
        boolean result = false;
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return result;
        }

        JCConversationMessageData data = null;
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("message",
                DatabaseHelper.TABLE_MESSAGE.COLUMN_ALL,
                "draw_back_server_message_id =? and content_type =? ",
                new String[]{String.valueOf(serverMessageId), "IM_MSG_DRAWBACK"},
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Finds a message by its server id within one server_uid, skipping recall records, so after a
     * recall it returns the DrawBackMessage row. Only the first match is returned.
     */
    private JCConversationMessageData queryMessageByServerMessageId(String serverUid, long serverMessageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }

        JCConversationMessageData data = null;
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("message",
                DatabaseHelper.TABLE_MESSAGE.COLUMN_ALL,
                "server_message_id =? and server_uid =? and content_type !=? ",
                new String[]{String.valueOf(serverMessageId), serverUid, "IM_MSG_DRAWBACK"},
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                data = fillConversationMessageData(cursor);
            }

            cursor.close();
        }
        return data;
    }

    /**
     * isGroup is true only when group_id is exactly 1. A MergeForward payload is parsed from
     * content only in state 2, and a ReplyMessage payload is parsed from extra rather than
     * content; other types leave both objects unset.
     */
    private JCConversationMessageData fillConversationMessageData(Cursor cursor) {
        JCConversationMessageData data = new JCConversationMessageData();
        data.id = cursor.getLong(cursor.getColumnIndex("_id"));
        data.conversationId = cursor.getLong(cursor.getColumnIndex("conversation_id"));
        data.direction = cursor.getInt(cursor.getColumnIndex("direction"));
        data.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        data.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        data.isGroup = (cursor.getInt((cursor.getColumnIndex("group_id"))) == 1);
        data.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        data.state = cursor.getInt(cursor.getColumnIndex("state"));
        data.content = cursor.getString(cursor.getColumnIndex("content"));
        data.contentType = cursor.getString(cursor.getColumnIndex("content_type"));
        data.read = cursor.getInt(cursor.getColumnIndex("read"));
        data.uniqueId = cursor.getString(cursor.getColumnIndex("unique_id"));
        data.errorCode = cursor.getInt(cursor.getColumnIndex("error_code"));
        data.thumbPath = cursor.getString(cursor.getColumnIndex("thumb_path"));
        data.thumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url"));
        data.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
        data.fileUrl = cursor.getString(cursor.getColumnIndex("file_url"));
        data.fileExpire = cursor.getInt(cursor.getColumnIndex("file_expire"));
        data.totalSize = cursor.getInt(cursor.getColumnIndex("total_size"));
        data.tranferSize = cursor.getInt(cursor.getColumnIndex("tranfer_size"));
        data.duration = cursor.getInt(cursor.getColumnIndex("duration"));
        data.extra = cursor.getString(cursor.getColumnIndex("extra"));
        data.serverTimestamp = cursor.getLong(cursor.getColumnIndex("server_timestamp"));
        data.serverMessageId = cursor.getLong(cursor.getColumnIndex("server_message_id"));
        data.serverUid = cursor.getString(cursor.getColumnIndex("server_uid"));
        data.serverSenderUid = cursor.getString(cursor.getColumnIndex("server_sender_uid"));
        data.localExtra1 = cursor.getString(cursor.getColumnIndex("local_extra1"));
        data.localExtra2 = cursor.getString(cursor.getColumnIndex("local_extra2"));
        data.origServerMessageId = cursor.getLong(cursor.getColumnIndex("orig_server_message_id"));
        data.replyCount = cursor.getInt(cursor.getColumnIndex("reply_count"));
        data.atAll = cursor.getInt(cursor.getColumnIndex("at_all")) == 1;
        data.atMe = cursor.getInt(cursor.getColumnIndex("at_me")) == 1;
        data.atServerUidList = JsonUtils.jsonArrayToList(cursor.getString(cursor.getColumnIndex("at_server_uid_list")));
        data.drawBackServerMessageId = cursor.getLong(cursor.getColumnIndex("draw_back_server_message_id"));
        if (TextUtils.equals("MergeForward", data.contentType) && data.state == 2) {
            data.mergeForwardData = new JCMergeForwardData().parseMergeForwardJson(data.content);
        } else if (TextUtils.equals("ReplyMessage", data.contentType)) {
            data.replyMessageData = new JCReplyMessageData().parseReplyJson(data.extra);
        }
        return data;
    }

    /**
     * Returns -1 when the conversation has no messages or the database is closed.
     */
    public long getLastMessageId(long conversationId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }

        long messageId = -1;
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // Ordering by _id, not by timestamp, returns the row inserted most recently, with or
        // without a server id. The add methods rely on this to find the row they just wrote.
        Cursor cursor = db.query("message",
                new String[]{"_id"},
                "conversation_id =? ",
                new String[]{String.valueOf(conversationId)},
                null,
                null,
                "_id desc ",
                "1");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                messageId = cursor.getLong(0);
            }
            cursor.close();
        }
        return messageId;
    }

    /**
     * Unlike getEarliestServerMessageId, rows with server id -1 are not excluded. A conversation
     * holding only such rows therefore returns -1 as its highest id.
     */
    public long getLastServerMessageId(long conversationId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }

        long messageId = -1;
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("message",
                new String[]{"server_message_id"},
                "conversation_id =? ",
                new String[]{String.valueOf(conversationId)},
                null,
                null,
                "server_message_id desc ",
                "1");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                messageId = cursor.getLong(0);
            }
            cursor.close();
        }
        return messageId;
    }

    /**
     * Smallest server message id in the conversation, ignoring rows stored with -1 (messages not
     * yet known to the server). Returns -1 when no such row exists. Its result feeds
     * updateServerConversationLocalMinRecvIfNeed.
     */
    long getEarliestServerMessageId(long conversationId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        long messageId = -1;
        Cursor cursor = db.query("message",
                new String[]{"server_message_id"},
                "conversation_id =? and server_message_id !=-1",
                new String[]{String.valueOf(conversationId)},
                null,
                null,
                "server_message_id asc ",
                " 1 ");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                messageId = cursor.getLong(0);
            }
            cursor.close();
        }
        return messageId;
    }

    /**
     * Tests for an existing row with the same unique id; the value read from the row is used only
     * as a marker, so any match returns true.
     */
    private boolean checkMessageExist(JCMessageChannelItem item) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return false;
        }

        long messageId = -1;
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("message",
                new String[]{"conversation_id"},
                "unique_id =? ",
                new String[]{String.valueOf(item.getMessageId())},
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                messageId = cursor.getLong(0);
            }
            cursor.close();
        }
        return messageId != -1;
    }

    /**
     * Substring search over message content: the key is wrapped in % for LIKE, so % and _ in the
     * key act as wildcards. conversationId -1 searches every conversation. Empty key or type list
     * returns null, as does a closed database.
     */
    public List<JCConversationMessageData> searchMessage(@NonNull String key, @NonNull List<String> contentTypes, long conversationId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        if (TextUtils.isEmpty(key) || contentTypes == null || contentTypes.isEmpty()) {
            return null;
        }
        // one placeholder per content type
        StringBuffer ms = new StringBuffer();
        // Builds one comma-separated placeholder per content type. Example: three types give
        // "?,?,?".
        for (int i = 0; i < contentTypes.size(); i++) {
            ms.append("?");
            if (i < contentTypes.size() - 1) {
                ms.append(",");
            }
        }
        String selection;
        List<String> selectionArg = new ArrayList<>();

        if (conversationId == -1) {
            selection = "content like ? and content_type in (" + ms + ") and content_type !=? ";
            selectionArg.add("%" + key + "%");
        } else {
            selection = "conversation_id =? and content like ? and content_type in (" + ms + ") and content_type !=? ";
            selectionArg.add(String.valueOf(conversationId));
            selectionArg.add("%" + key + "%");
        }
        // Arguments are added in the order their placeholders appear: optional conversation id,
        // pattern, the content types, then the recall type to exclude.
        selectionArg.addAll(contentTypes);
        selectionArg.add("IM_MSG_DRAWBACK");
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("message",
                DatabaseHelper.TABLE_MESSAGE.COLUMN_ALL,
                selection,
                selectionArg.toArray(new String[0]),
                null,
                null,
                "timestamp desc ");

        if (cursor != null) {
            List<JCConversationMessageData> messageDataList = new ArrayList<>();
            while (cursor.moveToNext()) {
                JCConversationMessageData messageData = fillConversationMessageData(cursor);
                messageDataList.add(messageData);
            }
            cursor.close();
            return messageDataList;
        }
        return null;
    }

    /**
     * Groups matching messages by conversation and returns, for each group, the joined
     * conversation and message columns plus the match count in the alias count. Both fill methods
     * read the same joined cursor by column name. Groups come out newest timestamp first.
     */
    public List<JCMessageSearchData> searchMessageConversationInfo(String key, List<String> contentTypes) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }

        if (TextUtils.isEmpty(key) || contentTypes == null || contentTypes.isEmpty()) {
            return null;
        }

        // one placeholder per content type
        StringBuffer ms = new StringBuffer();
        for (int i = 0; i < contentTypes.size(); i++) {
            ms.append("?");
            if (i < contentTypes.size() - 1) {
                ms.append(",");
            }
        }

        List<JCMessageSearchData> result = new ArrayList<>();
        String sql = "select count(*) as count, * from message, conversations where "
                + "message.conversation_id = conversations._id and "
                + "message.content_type in (" + ms + ") and "
                + "message.content like ? and "
                + "message.content_type !=? "
                + "group by message.conversation_id order by message.timestamp desc ";
        // The argument order follows the SQL: the content types for the IN list, then the LIKE
        // pattern, then the excluded recall type.
        List<String> args = new ArrayList<>(contentTypes);
        args.add("%" + key + "%");
        args.add("IM_MSG_DRAWBACK");
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCMessageSearchData data = new JCMessageSearchData();
                data.setConversation(fillConversationData(cursor));
                data.setLastMessageData(fillConversationMessageData(cursor));
                data.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                result.add(data);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Same selection as searchMessage without the text filter: every message of the listed types,
     * newest first, optionally limited to one conversation.
     */
    public List<JCConversationMessageData> searchMessageByContentType(List<String> contentTypes, long conversationId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }

        if (contentTypes == null || contentTypes.isEmpty()) {
            return null;
        }
        // one placeholder per content type
        StringBuffer ms = new StringBuffer();
        for (int i = 0; i < contentTypes.size(); i++) {
            ms.append("?");
            if (i < contentTypes.size() - 1) {
                ms.append(",");
            }
        }
        String selection;
        List<String> selectionArg = new ArrayList<>();

        if (conversationId == -1) {
            selection = "content_type in (" + ms + ") and content_type !=? ";
        } else {
            selection = "conversation_id =? and content_type in (" + ms + ") and content_type !=? ";
            selectionArg.add(String.valueOf(conversationId));
        }
        selectionArg.addAll(contentTypes);
        selectionArg.add("IM_MSG_DRAWBACK");
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("message",
                DatabaseHelper.TABLE_MESSAGE.COLUMN_ALL,
                selection,
                selectionArg.toArray(new String[0]),
                null,
                null,
                "timestamp desc ");
        if (cursor != null) {
            List<JCConversationMessageData> messages = new ArrayList<>();
            while (cursor.moveToNext()) {
                JCConversationMessageData data = fillConversationMessageData(cursor);
                messages.add(data);
            }
            cursor.close();
            return messages;
        }
        return null;
    }

    /**
     * Free local field that is never sent to the server. A successful write still recounts the
     * conversation and notifies listeners with the message.
     */
    public void updateMessageLocalExtra1(long messageId, String extra) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("local_extra1", extra);
        int ret = db.update("message", cv,
                "_id =? ",
                new String[]{String.valueOf(messageId)});
        if (ret > 0) {
            long conversationId = getConversationByMessageId(messageId);
            updateConversation(queryConversation(conversationId));
            JCCloudManager.getInstance().notifyConversationMessageUpdate(conversationId, queryMessage(messageId));
        }
    }

    /**
     * Second free local field, handled exactly like local_extra1.
     */
    public void updateMessageLocalExtra2(long messageId, String extra) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("local_extra2", extra);
        int ret = db.update("message", cv,
                "_id =? ",
                new String[]{String.valueOf(messageId)});
        if (ret > 0) {
            long conversationId = getConversationByMessageId(messageId);
            updateConversation(queryConversation(conversationId));
            JCCloudManager.getInstance().notifyConversationMessageUpdate(conversationId, queryMessage(messageId));
        }
    }

    /**
     * Returns the replied-to message (null when it is not stored locally) together with every
     * reply in time order. Unlike the reply count, this list also includes replies rewritten to
     * DrawBackMessage.
     */
    public JCReplySearchData searchReplyData(String serverUid, long serverMessageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        JCReplySearchData data = new JCReplySearchData();
        data.origMessage = queryMessageByServerMessageId(serverUid, serverMessageId);
        List<JCConversationMessageData> messages = new ArrayList<>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("message",
                DatabaseHelper.TABLE_MESSAGE.COLUMN_ALL,
                "orig_server_message_id =? and server_uid =? ",
                new String[]{String.valueOf(serverMessageId), serverUid},
                null,
                null,
                "timestamp asc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                messages.add(fillConversationMessageData(cursor));
            }
            cursor.close();
        }
        data.replyMessages = messages;
        return data;
    }


    /**
     * With no contact for serverUid, it inserts the mapping and then fills a conversation whose
     * recipient or name is empty. The stored name is kept when present, otherwise the user id is
     * used. With a contact already stored, only user_id is updated, and only when it differs
     * ignoring case.
     */
    public void saveUserServerUid(@NonNull String userId, @NonNull String serverUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }
        JCServerContactData contact = queryServerContact(serverUid);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (contact == null) {
            ContentValues cv = new ContentValues();
            cv.put("server_uid", serverUid);
            cv.put("user_id", userId);
            long rowId = db.insert("server_contact", null, cv);
            if (rowId == -1) {
                JCLog.error(TAG, "db saveServerUid exist");
            }
            JCConversationData data = queryConversationByServerUid(serverUid);
            if (data != null && (TextUtils.isEmpty(data.getRecipient()) || TextUtils.isEmpty(data.getName()))) {
                String name = userId;
                if (!TextUtils.isEmpty(data.getName())) {
                    name = data.getName();
                }
                ContentValues ccv = new ContentValues();
                ccv.put("recipient", userId);
                ccv.put("name", name);
                int ret = db.update("conversations", ccv,
                        "server_uid =? ",
                        new String[]{serverUid});
                if (ret > 0) {
                    JCCloudManager.getInstance().notifyConversationUpdate(data.getId());
                }
            }
        } else {
            if (userId == null || !userId.equalsIgnoreCase(contact.getUserId())) {
                JCLog.info(TAG, "do update user_id");
                ContentValues c = new ContentValues();
                c.put("user_id", userId);
                int ret = db.update("server_contact", c,
                        "server_uid =? ",
                        new String[]{serverUid});
                if (ret <= 0) {
                    JCLog.error(TAG, "do update user_id fail");
                }
            }
        }
    }

    /**
     * Matches user_id without regard to case through COLLATE NOCASE and returns the first
     * server_uid found, or "" when there is none.
     */
    public String getServerUidByUserId(@NonNull String userId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return "";
        }
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        String serverUid = "";
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.query("server_contact",
                new String[]{"server_uid"},
                "user_id =? COLLATE NOCASE",
                new String[]{userId},
                null,
                null,
                null
        );
        if (cursor != null) {
            if (cursor.moveToNext()) {
                serverUid = cursor.getString(0);
            }
            cursor.close();
        }
        return serverUid;
    }

    /**
     * Exact match on server_uid; returns "" when no contact row matches or the database is closed.
     */
    public String getUserIdByServerUid(@NonNull String serverUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return "";
        }
        String userId = "";
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.query("server_contact",
                new String[]{"user_id"},
                "server_uid =? ",
                new String[]{serverUid},
                null,
                null,
                null
        );
        if (cursor != null) {
            if (cursor.moveToNext()) {
                userId = cursor.getString(0);
            }
            cursor.close();
        }
        return userId;
    }

    /**
     * Update only: when the config row for this key is missing nothing is written, so the row has
     * to exist already.
     */
    public void setServerContactsQueryTime(long updateTime) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("config_long_value", updateTime);
        db.update("config", cv,
                "config_key =? ",
                new String[]{"server_contacts_list_last_update_time"});
    }

    /**
     * Returns 0 when the config row is missing and -1 when the database is closed.
     */
    public long getServerContactsQueryTime() {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }
        long time = 0;

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("config",
                DatabaseHelper.TABLE_CONFIG.COLUMN_ALL,
                "config_key =? ",
                new String[]{"server_contacts_list_last_update_time"},
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                time = cursor.getLong(cursor.getColumnIndex("config_long_value"));
            }

            cursor.close();
        }
        return time;
    }

    /**
     * A change type of 2 marks the contact with type -1 and dnd 0 instead of deleting the row, and
     * this happens only when the incoming contact's type is not already -1. Other change types
     * insert or update the row. true means a row changed and the matching listener event was sent.
     */
    public boolean dealServerContact(JCAccountContact contact) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return false;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (contact.getChangeType() == 2) {
            if (contact != null && contact.getType() != -1) {
                ContentValues cv = new ContentValues();
                cv.put("type", -1);
                cv.put("dnd", 0);
                int ret = db.update("server_contact", cv,
                        "server_uid =? ",
                        new String[]{contact.getServerUid()});
                if (ret > 0) {
                    JCCloudManager.getInstance().notifyServerContactRemove(queryServerContact(contact.getServerUid()));
                    return true;
                }
            }
        } else {
            JCServerContactData data = queryServerContact(contact.getServerUid());
            if (data == null) {
                ContentValues cv = new ContentValues();
                cv.put("server_uid", contact.getServerUid());
                cv.put("type", contact.getType());
                cv.put("display_name", contact.getDisplayName());
                cv.put("tag", contact.getTag());
                cv.put("dnd", contact.isDnd() ? 1 : 0);
                long ret = db.insert("server_contact", null, cv);
                if (ret > 0) {
                    JCCloudManager.getInstance().notifyServerContactAdd(queryServerContact(contact.getServerUid()));
                    return true;
                }
            } else {
                ContentValues cv = new ContentValues();
                cv.put("type", contact.getType());
                cv.put("display_name", contact.getDisplayName());
                cv.put("tag", contact.getTag());
                cv.put("dnd", contact.isDnd() ? 1 : 0);
                int ret = db.update("server_contact", cv,
                        "server_uid =? ",
                        new String[]{contact.getServerUid()});
                if (ret > 0) {
                    JCCloudManager.getInstance().notifyServerContactUpdate(queryServerContact(contact.getServerUid()));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same flow as the overload above, but it stores userId when inserting. On update it leaves
     * user_id alone and keeps the stored tag when the incoming tag is empty.
     */
    public boolean dealServerContact(JCAccountContact contact, String userId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return false;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (contact.getChangeType() == 2) {
            if (contact != null && contact.getType() != -1) {
                ContentValues cv = new ContentValues();
                cv.put("type", -1);
                cv.put("dnd", 0);
                int ret = db.update("server_contact", cv,
                        "server_uid =? ",
                        new String[]{contact.getServerUid()});
                if (ret > 0) {
                    JCCloudManager.getInstance().notifyServerContactRemove(queryServerContact(contact.getServerUid()));
                    return true;
                }
            }
        } else {
            JCServerContactData data = queryServerContact(contact.getServerUid());
            if (data == null) {
                ContentValues cv = new ContentValues();
                cv.put("server_uid", contact.getServerUid());
                cv.put("type", contact.getType());
                cv.put("display_name", contact.getDisplayName());
                cv.put("tag", contact.getTag());
                cv.put("dnd", contact.isDnd() ? 1 : 0);
                cv.put("user_id", userId);
                long ret = db.insert("server_contact", null, cv);
                if (ret > 0) {
                    JCCloudManager.getInstance().notifyServerContactAdd(queryServerContact(contact.getServerUid()));
                    return true;
                }
            } else {
                ContentValues cv = new ContentValues();
                cv.put("type", contact.getType());
                cv.put("display_name", contact.getDisplayName());
                if (!TextUtils.isEmpty(contact.getTag())) {
                    cv.put("tag", contact.getTag());
                }
                cv.put("dnd", contact.isDnd() ? 1 : 0);
                int ret = db.update("server_contact", cv,
                        "server_uid =? ",
                        new String[]{contact.getServerUid()});
                if (ret > 0) {
                    JCCloudManager.getInstance().notifyServerContactUpdate(queryServerContact(contact.getServerUid()));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes dnd only when a contact exists and its stored flag differs, then notifies with the
     * reread contact.
     */
    void updateServerContactDnd(String serverUid, boolean dnd) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCServerContactData data = queryServerContact(serverUid);
        if (data == null || data.dnd == dnd) {
            return;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("dnd", dnd);
        int ret = db.update("server_contact", cv,
                "server_uid =? ",
                new String[]{serverUid});
        if (ret > 0) {
            JCCloudManager.getInstance().notifyServerContactUpdate(queryServerContact(serverUid));
        }
    }

    /**
     * Substring match on display name; an empty table or no match gives an empty list.
     */
    public ArrayList<JCServerContactData> queryServerContactsByDisplayName(String displayName) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        JCServerContactData data = null;
        Cursor cursor = db.query("server_contact",
                DatabaseHelper.TABLE_SERVER_CONTACT.COLUMN_ALL,
                "display_name like ? ",
                new String[]{"%" + displayName + "%"},
                null,
                null,
                null);

        ArrayList<JCServerContactData> contactDataList = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                data = fillServerContactData(cursor);
                contactDataList.add(data);
            }

            cursor.close();
        }

        return contactDataList;
    }

    /**
     * First contact row for serverUid, or null when there is none.
     */
    public JCServerContactData queryServerContact(String serverUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        JCServerContactData data = null;
        Cursor cursor = db.query("server_contact",
                DatabaseHelper.TABLE_SERVER_CONTACT.COLUMN_ALL,
                "server_uid =? ",
                new String[]{serverUid},
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                data = fillServerContactData(cursor);
            }

            cursor.close();
        }

        return data;
    }

    public List<JCServerContactData> queryServerContacts() {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        List<JCServerContactData> contacts = new ArrayList<>();
        Cursor cursor = db.query(
                "server_contact",
                DatabaseHelper.TABLE_SERVER_CONTACT.COLUMN_ALL,
                null,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCServerContactData data = fillServerContactData(cursor);
                contacts.add(data);
            }

            cursor.close();
        }
        return contacts;
    }

    /**
     * tag is parsed from its JSON text into a map, and dnd is true only when it is exactly 1.
     */
    JCServerContactData fillServerContactData(Cursor cursor) {
        JCServerContactData data = new JCServerContactData();
        data.serverUid = cursor.getString(cursor.getColumnIndex("server_uid"));
        data.type = cursor.getInt(cursor.getColumnIndex("type"));
        data.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        data.tag = JCUtils.jsonToMap2(cursor.getString(cursor.getColumnIndex("tag")));
        data.dnd = cursor.getInt(cursor.getColumnIndex("dnd")) == 1;
        data.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        return data;
    }

    /**
     * A new server_uid gets every incoming counter as given. For an existing row, incoming -1
     * values keep the stored ids, and the read and receive ids are capped at server_total.
     * Example: server_total 50 and an incoming other_read_id 60 store 50. update_time and the last
     * message time and brief always take the incoming values.
     */
    public void saveServerConversation(@NonNull JCMessageChannelConversation conversation) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCServerConversationData data = queryServerConversation(conversation.getServerUid());
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        if (data == null) {
            ContentValues cv = new ContentValues();
            cv.put("server_uid", conversation.getServerUid());
            cv.put("other_read_id", conversation.getLastOtherReadMessageId());
            cv.put("other_recv_id", conversation.getLastOtherRecvMessageId());
            cv.put("self_read_id", conversation.getLastSelfReadMessageId());
            cv.put("server_total", conversation.getLastMessageId());
            cv.put("update_time", conversation.getUpdateTime());
            cv.put("last_message_time", conversation.getLastMessageTime());
            cv.put("last_message_brief", conversation.getLastMessageBrief());
            db.insert("server_conversations", null, cv);
        } else {
            data.setUpdateTime(conversation.getUpdateTime());
            if (conversation.getLastMessageId() != -1) {
                data.serverTotal = conversation.getLastMessageId();
            }
            if (conversation.getLastSelfReadMessageId() != -1) {
                data.selfReadId = conversation.getLastSelfReadMessageId();
            }
            if (conversation.getLastOtherReadMessageId() != -1) {
                data.otherReadId = conversation.getLastOtherReadMessageId();
            }
            if (conversation.getLastOtherRecvMessageId() != -1) {
                data.otherRecvId = conversation.getLastOtherRecvMessageId();
            }

            if (data.selfReadId > data.serverTotal) {
                JCLog.info(TAG, "saveServerConversation self_read_id > server_total");
                data.selfReadId = data.serverTotal;
            }
            if (data.otherReadId > data.serverTotal) {
                JCLog.info(TAG, "saveServerConversation other_read_id > server_total");
                data.otherReadId = data.serverTotal;
            }
            if (data.otherRecvId > data.serverTotal) {
                JCLog.info(TAG, "saveServerConversation other_recv_id > server_total");
                data.otherRecvId = data.serverTotal;
            }

            ContentValues cv = new ContentValues();
            cv.put("other_read_id", data.otherReadId);
            cv.put("other_recv_id", data.otherRecvId);
            cv.put("self_read_id", data.selfReadId);
            cv.put("server_total", data.serverTotal);
            cv.put("update_time", data.updateTime);
            cv.put("last_message_time", conversation.getLastMessageTime());
            cv.put("last_message_brief", conversation.getLastMessageBrief());
            db.update("server_conversations", cv,
                    "server_uid =? ",
                    new String[]{String.valueOf(conversation.getServerUid())});
        }
        updateServerConversationOtherRecv(conversation.getServerUid(), conversation.getLastOtherRecvMessageId());
        updateServerConversationOtherRead(conversation.getServerUid(), conversation.getLastOtherReadMessageId());
    }

    /**
     * Creates a server_conversations row holding only server_uid when none exists, so the other
     * columns take their table defaults. addMessage reads this row without a null check.
     */
    public void saveServerConversationByServerUidIfNeed(@NonNull String serverUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCServerConversationData data = queryServerConversation(serverUid);
        if (data == null) {
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("server_uid", serverUid);
            long rowId = db.insert("server_conversations", null, cv);
            JCLog.info(TAG, "saveServerConversationByServerUidIfNeed result " + rowId);
        }
    }

    /**
     * Moves local_read_id forward only, capped at server_total, and pulls local_recv_id up to at
     * least the new read id. Example: server_total 20, read 5, recv 8 and a call with 30 store
     * read 20 and recv 20. A smaller id writes nothing.
     */
    public void updateServerConversationLocalRead(@NonNull String serverUid, long serverMessageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCServerConversationData data = queryServerConversation(serverUid);
        if (data == null) {
            return;
        }

        if (data.localReadId > data.serverTotal) {
            JCLog.info(TAG, "updateServerConversationLocalRead serverMessageId > local_read_id");
            data.localReadId = data.serverTotal;
        }
        if (serverMessageId > data.serverTotal) {
            JCLog.info(TAG, "updateServerConversationLocalRead serverMessageId > server_total");
            serverMessageId = data.serverTotal;
        }

        if (data.localReadId < serverMessageId) {
            data.localReadId = serverMessageId;
            if (data.localRecvId < serverMessageId) {
                data.localRecvId = serverMessageId;
            }
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("local_recv_id", data.localRecvId);
            cv.put("local_read_id", data.localReadId);
            db.update("server_conversations", cv,
                    "server_uid =? ",
                    new String[]{String.valueOf(serverUid)});
        }
    }

    /**
     * Moves local_recv_id forward only, capped at server_total; an id at or below the stored value
     * writes nothing.
     */
    public void updateServerConversationLocalRecv(@NonNull String serverUid, long serverMessageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCServerConversationData data = queryServerConversation(serverUid);
        if (data == null) {
            return;
        }
        if (data.localRecvId > data.serverTotal) {
            JCLog.info(TAG, "updataServerConversationLocalRecv serverMessageId > local_recv_id");
            data.localRecvId = data.serverTotal;
        }
        if (serverMessageId > data.serverTotal) {
            JCLog.info(TAG, "updataServerConversationLocalRecv serverMessageId > server_total");
            serverMessageId = data.serverTotal;
        }

        if (data.localRecvId < serverMessageId) {
            data.localRecvId = serverMessageId;
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("local_recv_id", data.localRecvId);
            db.update("server_conversations", cv,
                    "server_uid =? ",
                    new String[]{String.valueOf(serverUid)});
        }
    }

    /**
     * Moves other_read_id forward (capped at server_total) and lifts other_recv_id with it.
     * Outgoing messages up to that id in state 2 or 5 are then set to state 6. The rows are listed
     * before the update so each one can be sent to listeners with its state set to 6. Example:
     * stored 10 and a call with 14 change messages 11 to 14.
     */
    public void updateServerConversationOtherRead(@NonNull String serverUid, long serverMessageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCServerConversationData data = queryServerConversation(serverUid);
        if (data == null) {
            return;
        }
        if (data.otherReadId > data.serverTotal) {
            JCLog.info(TAG, "updataServerConversationOtherRead other_read_id > server_total");
            data.otherReadId = data.serverTotal;
        }

        if (serverMessageId > data.serverTotal) {
            JCLog.info(TAG, "updataServerConversationOtherRead serverMessageId > server_total");
            serverMessageId = data.serverTotal;
        }

        if (data.otherReadId < serverMessageId) {
            data.otherReadId = serverMessageId;

            if (data.otherRecvId < serverMessageId) {
                data.otherRecvId = serverMessageId;
            }

            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("other_read_id", data.otherReadId);
            cv.put("other_recv_id", data.otherRecvId);
            db.update("server_conversations", cv,
                    "server_uid =? ",
                    new String[]{String.valueOf(serverUid)});

            long conversationId = getConversation(serverUid);
            List<JCConversationMessageData> unreadMessages = queryUnreadSendMessages(conversationId, serverMessageId);
            ContentValues ccv = new ContentValues();
            ccv.put("state", 6);
            db.update("message", ccv,
                    "conversation_id =? and direction =? and server_message_id <=? and (state =? or state =? )",
                    new String[]{String.valueOf(conversationId),
                            String.valueOf(0),
                            String.valueOf(serverMessageId),
                            String.valueOf(2),
                            String.valueOf(5)});
            // With no local conversation the message update above matches no rows, so this check
            // only stops the events.
            if (conversationId != -1) {
                JCCloudManager.getInstance().notifyConversationUpdate(conversationId);
                for (JCConversationMessageData message : unreadMessages) {
                    message.state = 6;
                    JCCloudManager.getInstance().notifyConversationMessageUpdate(conversationId, message);
                }
            }
        }
    }

    /**
     * Moves other_recv_id forward, capped at server_total, and moves outgoing messages up to that
     * id from state 2 to state 5, notifying each changed message.
     */
    public void updateServerConversationOtherRecv(@NonNull String serverUid, long serverMessageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }
        JCServerConversationData data = queryServerConversation(serverUid);
        if (data == null) {
            return;
        }
        if (data.otherRecvId > data.serverTotal) {
            JCLog.info(TAG, "updateServerConversationOtherRecv other_recv_id > server_total");
            data.otherRecvId = data.serverTotal;
        }
        if (serverMessageId > data.serverTotal) {
            JCLog.info(TAG, "updateServerConversationOtherRecv serverMessageId > server_total");
            serverMessageId = data.serverTotal;
        }

        if (data.otherRecvId < serverMessageId) {
            data.otherRecvId = serverMessageId;
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("other_recv_id", data.otherRecvId);
            db.update("server_conversations", cv,
                    "server_uid =? ",
                    new String[]{String.valueOf(serverUid)});

            long conversationId = getConversation(serverUid);
            List<JCConversationMessageData> unrecvMessages = queryUnrecvSendMessages(conversationId, serverMessageId);
            ContentValues ccv = new ContentValues();
            ccv.put("state", 5);
            db.update("message", ccv,
                    "conversation_id =? and direction =? and server_message_id <=? and state =? ",
                    new String[]{String.valueOf(conversationId),
                            String.valueOf(0),
                            String.valueOf(serverMessageId),
                            String.valueOf(2)});
            if (conversationId != -1) {
                JCCloudManager.getInstance().notifyConversationUpdate(conversationId);
                for (JCConversationMessageData message : unrecvMessages) {
                    message.state = 5;
                    JCCloudManager.getInstance().notifyConversationMessageUpdate(conversationId, message);
                }
            }
        }
    }

    /**
     * Moves self_read_id forward only, without the server_total cap the other counters use. It
     * changes no message rows; addMessage reads self_read_id to mark incoming messages read.
     */
    public void updateServerConversationSelfRead(@NonNull String serverUid, long serverMessageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCServerConversationData data = queryServerConversation(serverUid);
        if (data == null || data.getSelfReadId() >= serverMessageId) {
            return;
        }
        data.setSelfReadId(serverMessageId);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("self_read_id", data.getSelfReadId());
        db.update("server_conversations", cv,
                "server_uid =? ",
                new String[]{serverUid});
    }

    /**
     * Stores the smallest local server message id. It takes a new non-negative value lower than
     * the stored one, or any value while the stored one is -1. Example: stored 100 and earliest 80
     * give 80; an earliest of -1 leaves 100 in place.
     */
    private void updateServerConversationLocalMinRecvIfNeed(String serverUid, long serverMessageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCServerConversationData data = queryServerConversation(serverUid);
        if (data == null) {
            return;
        }

        if ((data.getLocalMinServerMessageId() > serverMessageId && serverMessageId >= 0) ||
                data.getLocalMinServerMessageId() == -1) {
            data.setLocalMinServerMessageId(serverMessageId);

            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("local_min_server_message_id", data.getLocalMinServerMessageId());
            db.update("server_conversations", cv,
                    "server_uid =? ",
                    new String[]{serverUid});
        }
    }

    /**
     * Puts the minimum back to -1 so the next message sets it afresh; deleteGroup calls this after
     * removing the group's messages.
     */
    private void resetServerConversationLocalMinRecvIfNeed(String serverUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("local_min_server_message_id", -1L);
        db.update("server_conversations", cv,
                "server_uid =? ",
                new String[]{serverUid});
    }

    /**
     * Only raises server_total; a lower or equal id writes nothing.
     */
    void updateServerConversationTotalIfNeed(String serverUid, long serverMessageId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCServerConversationData data = queryServerConversation(serverUid);
        if (data == null) {
            return;
        }
        if (data.getServerTotal() >= serverMessageId) {
            return;
        }

        data.setServerTotal(serverMessageId);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("server_total", data.getServerTotal());
        db.update("server_conversations", cv,
                "server_uid =? ",
                new String[]{serverUid});
    }

    /**
     * Every server_conversations row in table order; empty list when there are none.
     */
    public List<JCServerConversationData> queryServerConversations() {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        List<JCServerConversationData> serverConversationList = new ArrayList<>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        Cursor cursor = db.query("server_conversations",
                DatabaseHelper.TABLE_SERVER_CONVERSATION.COLUMN_ALL,
                null,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCServerConversationData data = fillServerConversation(cursor);
                serverConversationList.add(data);
            }
            cursor.close();
        }
        return serverConversationList;
    }

    /**
     * Row for one server_uid, or null when absent. The addMessage overload for server items relies
     * on a non-null result.
     */
    public JCServerConversationData queryServerConversation(String serverUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        JCServerConversationData data = null;

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("server_conversations",
                DatabaseHelper.TABLE_SERVER_CONVERSATION.COLUMN_ALL,
                "server_uid =? ",
                new String[]{serverUid},
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                data = fillServerConversation(cursor);
            }
            cursor.close();
        }
        return data;
    }

    private JCServerConversationData fillServerConversation(Cursor cursor) {
        JCServerConversationData data = new JCServerConversationData();

        data.serverUid = cursor.getString(cursor.getColumnIndex("server_uid"));
        data.localReadId = cursor.getLong(cursor.getColumnIndex("local_read_id"));
        data.localRecvId = cursor.getLong(cursor.getColumnIndex("local_recv_id"));
        data.otherReadId = cursor.getLong(cursor.getColumnIndex("other_read_id"));
        data.otherRecvId = cursor.getLong(cursor.getColumnIndex("other_recv_id"));
        data.selfReadId = cursor.getLong(cursor.getColumnIndex("self_read_id"));
        data.serverTotal = cursor.getLong(cursor.getColumnIndex("server_total"));
        data.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        data.localMinServerMessageId = cursor.getLong(cursor.getColumnIndex("local_min_server_message_id"));
        data.lastMessageTime = cursor.getLong(cursor.getColumnIndex("last_message_time"));
        data.lastMessageBrief = cursor.getString(cursor.getColumnIndex("last_message_brief"));
        return data;
    }

    /**
     * Update only, like the contacts sync time: the config row for this key has to exist already.
     */
    public void setServerConversationQueryTime(long updateTime) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("config_long_value", updateTime);
        db.update("config", cv,
                "config_key =? ",
                new String[]{"conversation_list_last_update_time"});
    }

    /**
     * Returns 0 when the config row is missing and -1 when the database is closed.
     */
    public long getServerConversationQueryTime() {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }

        long time = 0;
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("config",
                DatabaseHelper.TABLE_CONFIG.COLUMN_ALL,
                "config_key =? ",
                new String[]{"conversation_list_last_update_time"},
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                time = cursor.getLong(cursor.getColumnIndex("config_long_value"));
            }
            cursor.close();
        }
        return time;
    }

    /**
     * Returns the server_uid of every type 0 conversation whose recipient is empty or NULL;
     * saveUserServerUid fills the recipient once a mapping for one of them arrives.
     */
    public List<String> queryNoUserId1To1Conversations() {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        List<String> results = new ArrayList<>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("conversations",
                new String[]{"server_uid"},
                "type =? and (recipient = '' or recipient is NULL) ",
                new String[]{String.valueOf(0)},
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                results.add(cursor.getString(0));
            }
            cursor.close();
        }
        return results;
    }

    /**
     * Returns 0 when the config row is missing and -1 when the database is closed.
     */
    long getGroupListLastUpdateTime() {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return -1;
        }
        long time = 0;

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("config",
                DatabaseHelper.TABLE_CONFIG.COLUMN_ALL,
                "config_key =? ",
                new String[]{"group_list_last_update_time"},
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                time = cursor.getLong(cursor.getColumnIndex("config_long_value"));
            }
            cursor.close();
        }
        return time;
    }

    /**
     * Update only; no row is created when the key is missing.
     */
    void setGroupListLastUpdateTime(long updateTime) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("config_long_value", updateTime);
        db.update("config", cv,
                "config_key =? ",
                new String[]{"group_list_last_update_time"});
    }


    /**
     * Refuses a group that is already stored. Both name and nick_name start from getNickName, and
     * active_time starts at now, so a new group sorts first in queryGroups. Listeners hear of the
     * group only when the insert returns a positive row id.
     */
    boolean addGroup(@NonNull JCGroupItem groupItem) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return false;
        }

        JCGroupData data = queryGroup(groupItem.getGroupId());
        if (data != null) {
            JCLog.error(TAG, "addGroup already exist");
            return false;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("server_uid", groupItem.getGroupId());
        cv.put("name", groupItem.getNickName());
        cv.put("nick_name", groupItem.getNickName());
        cv.put("tag", groupItem.getTag());
        cv.put("dnd", groupItem.isDnd() ? 1 : 0);
        cv.put("active_time", System.currentTimeMillis());
        long rowId = db.insert("groups", null, cv);
        if (rowId > 0) {
            JCGroupData groupData = queryGroup(groupItem.getGroupId());
            JCCloudManager.getInstance().notifyGroupAdd(groupData);
            return true;
        }
        return false;
    }

    /**
     * Adds the group when it is not stored. Change state 2 writes nick_name, tag and dnd; change
     * state 4 writes name, type and custom properties; any other change state writes nothing and
     * returns false.
     */
    boolean updateGroup(@NonNull JCGroupItem groupItem) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return false;
        }
        JCGroupData dataTemp = queryGroup(groupItem.getGroupId());
        if (dataTemp == null) {
            return addGroup(groupItem);
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        if (groupItem.getChangeState() == 2) {
            ContentValues cv = new ContentValues();
            cv.put("nick_name", groupItem.getNickName());
            cv.put("tag", groupItem.getTag());
            cv.put("dnd", groupItem.isDnd() ? 1 : 0);
            int ret = db.update("groups", cv,
                    "server_uid =? ",
                    new String[]{groupItem.getGroupId()});
            if (ret > 0) {
                JCGroupData data = queryGroup(groupItem.getGroupId());
                JCCloudManager.getInstance().notifyGroupUpdate(data);
                return true;
            }
        } else if (groupItem.getChangeState() == 4) {
            // The icon from the stored custom properties is passed to the conversation before the
            // equality test, so it is applied even when the method then returns false. The test
            // compares name, type and the JSON form of the properties.
            JCGroupData data = queryGroup(groupItem.getGroupId());
            if (data != null) {
                if (data.getCustomProperties() != null) {
                    Object o = data.getCustomProperties().get("Icon");
                    if (o != null && !TextUtils.isEmpty(o.toString())) {
                        updateConversationIconIfNeed(data.getServerUid(), o.toString());
                    }
                }
                if (TextUtils.equals(data.name, groupItem.getName()) && data.type == groupItem.getType() && TextUtils.equals(JCUtils.mapToJson(data.customProperties), JCUtils.mapToJson(groupItem.getCustomProperties()))) {
                    return false;
                }
            }
            ContentValues cv = new ContentValues();
            cv.put("name", groupItem.getName());
            cv.put("type", groupItem.getType());
            cv.put("custom_properties", JCUtils.mapToJson(groupItem.getCustomProperties()));
            int ret = db.update("groups", cv,
                    "server_uid =? ",
                    new String[]{groupItem.getGroupId()});
            if (ret > 0) {
                data = queryGroup(groupItem.getGroupId());
                JCCloudManager.getInstance().notifyGroupUpdate(data);
                // After the group row changes, the group's conversation takes the new name if it
                // differs.
                updateConversationNameIfNeed(groupItem.getGroupId(), groupItem.getName());
                return true;
            }
        }
        return false;
    }

    /**
     * Writes dnd only when the group exists and its flag differs, then notifies with the reread
     * group.
     */
    void updateGroupDnd(String serverUid, boolean dnd) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCGroupData data = queryGroup(serverUid);
        if (data == null || data.dnd == dnd) {
            return;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("dnd", dnd ? 1 : 0);
        int ret = db.update("groups", cv,
                "server_uid =? ",
                new String[]{serverUid});
        if (ret > 0) {
            JCCloudManager.getInstance().notifyGroupUpdate(queryGroup(serverUid));
        }
    }

    /**
     * Writes update_time without comparing to the stored value and without notifying.
     */
    void updateGroupLastUpdateTime(@NonNull String serverUid, long updateTime) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("update_time", updateTime);
        db.update("groups", cv,
                "server_uid =? ",
                new String[]{serverUid});
    }

    /**
     * Only moves active_time forward, so queryGroups ordering never goes back; a missing group is
     * ignored.
     */
    void updateGroupLastActiveTime(String serverUid, long activeTime) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCGroupData data = queryGroup(serverUid);
        if (data == null || activeTime <= data.getActiveTime()) {
            return;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("active_time", activeTime);
        db.update("groups", cv,
                "server_uid =? ",
                new String[]{serverUid});
    }

    /**
     * The group is read before deletion so listeners receive its data. Members, the group's
     * conversation and its messages are removed next, and the conversation is deleted directly so
     * exactly one conversation delete event is sent. The server_conversations row is kept, with
     * its local minimum reset to -1.
     */
    void deleteGroup(@NonNull JCGroupItem groupItem) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCGroupData data = queryGroup(groupItem.getGroupId());
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int ret = db.delete("groups",
                "server_uid =? ",
                new String[]{groupItem.getGroupId()});
        if (ret > 0) {
            JCCloudManager.getInstance().notifyGroupDelete(data);
        }

        db.delete("group_member",
                "group_server_uid =? ",
                new String[]{groupItem.getGroupId()});

        long conversationId = getConversation(groupItem.getGroupId());
        if (conversationId != -1) {
            db.delete("conversations",
                    "_id =? ",
                    new String[]{String.valueOf(conversationId)});

            db.delete("message",
                    "conversation_id =? ",
                    new String[]{String.valueOf(conversationId)});
            JCCloudManager.getInstance().notifyConversationDelete(conversationId);
        }
        resetServerConversationLocalMinRecvIfNeed(groupItem.getGroupId());
    }

    /**
     * Clears only the groups table: members, conversations and messages stay, and no listener is
     * told.
     */
    void deleteAllGroups() {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.delete("groups",
                null,
                null);
    }

    /**
     * Ignores members with an empty group or member uid and members already stored. After an
     * insert it notifies a member add and a group update, then recounts the group's conversation,
     * since the shown sender name may now come from this member.
     */
    void addGroupMember(@NonNull JCGroupMember member) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        if (TextUtils.isEmpty(member.groupId) || TextUtils.isEmpty(member.uid)) {
            JCLog.error(TAG, "addGroupMember member groupId or uid empty");
            return;
        }

        JCGroupMemberData data = queryGroupMember(member.groupId, member.uid);
        if (data != null) {
            JCLog.info(TAG, "addMember exist");
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("member_server_uid", member.uid);
        cv.put("user_id", member.userId);
        cv.put("display_name", member.displayName);
        cv.put("role", member.memberType);
        cv.put("group_server_uid", member.groupId);
        long rowId = db.insert("group_member", null, cv);
        if (rowId > 0) {
            JCGroupMemberData memeber = queryGroupMember(member.groupId, member.uid);
            JCCloudManager.getInstance().notifyGroupMemberAdd(memeber);
            JCCloudManager.getInstance().notifyGroupUpdate(queryGroup(member.groupId));

            JCConversationData conversationData = queryConversationByServerUid(member.groupId);
            if (conversationData != null) {
                updateConversation(conversationData);
            }
        }
    }

    /**
     * Adds the member when missing. Otherwise it updates display name and role only (user_id is
     * not changed), notifies, and recounts the conversation so the sender name follows the new
     * display name.
     */
    void updateOrAddGroupMember(@NonNull JCGroupMember member) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCGroupMemberData memberTemp = queryGroupMember(member.groupId, member.uid);
        if (memberTemp == null) {
            addGroupMember(member);
            return;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("display_name", member.displayName);
        cv.put("role", member.memberType);
        int ret = db.update("group_member", cv,
                "group_server_uid =? and member_server_uid=?",
                new String[]{member.groupId, member.uid});
        if (ret > 0) {
            JCGroupMemberData memeber = queryGroupMember(member.groupId, member.uid);
            JCCloudManager.getInstance().notifyGroupMemberUpdate(memeber);
            JCCloudManager.getInstance().notifyGroupUpdate(queryGroup(member.groupId));

            JCConversationData conversationData = queryConversationByServerUid(member.groupId);
            if (conversationData != null) {
                updateConversation(conversationData);
            }
        }
    }

    /**
     * Looks the member up first so the delete event carries its data. The conversation is not
     * recounted here.
     */
    void deleteGroupMember(@NonNull JCGroupMember member) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }

        JCGroupMemberData memeber = queryGroupMember(member.groupId, member.uid);
        if (memeber != null) {
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            int ret = db.delete("group_member",
                    "group_server_uid =? and member_server_uid =? ",
                    new String[]{member.groupId, member.uid});
            if (ret > 0) {
                JCCloudManager.getInstance().notifyGroupMemberDelete(memeber);
                JCCloudManager.getInstance().notifyGroupUpdate(queryGroup(member.groupId));
            }
        }
    }

    /**
     * Removes every member of one group without notifying anyone.
     */
    void deleteAllGroupMembers(@NonNull String groupServerUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.delete("group_member",
                "group_server_uid =? ",
                new String[]{groupServerUid});
    }

    /**
     * Every group, most recently active first.
     */
    public List<JCGroupData> queryGroups() {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        List<JCGroupData> groups = new ArrayList<>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("groups",
                DatabaseHelper.TABLE_GROUP.COLUMN_ALL,
                null,
                null,
                null,
                null,
                "active_time desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCGroupData data = fillGroupData(cursor);
                groups.add(data);
            }
            cursor.close();
        }
        return groups;
    }

    public JCGroupData queryGroup(@NonNull String serverUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("groups",
                DatabaseHelper.TABLE_GROUP.COLUMN_ALL,
                "server_uid =? ",
                new String[]{serverUid},
                null,
                null,
                null);
        if (cursor != null) {
            JCGroupData data = null;
            if (cursor.moveToNext()) {
                data = fillGroupData(cursor);
            }
            cursor.close();
            return data;
        }
        return null;
    }

    public List<JCGroupMemberData> queryGroupMembers(@NonNull String groupServerUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        List<JCGroupMemberData> members = new ArrayList<>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("group_member",
                DatabaseHelper.TABLE_GROUP_MEMBER.COLUMN_ALL,
                "group_server_uid =? ",
                new String[]{groupServerUid},
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCGroupMemberData data = fillGroupMemberData(cursor);
                members.add(data);
            }
            cursor.close();
        }
        return members;
    }

    /**
     * The arguments are in the order of the selection: member uid first, then group uid. Returns
     * null when the member is missing.
     */
    public JCGroupMemberData queryGroupMember(String serverUid, String memberServerUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("group_member",
                DatabaseHelper.TABLE_GROUP_MEMBER.COLUMN_ALL,
                "member_server_uid =? and group_server_uid =? ",
                new String[]{memberServerUid, serverUid},
                null,
                null,
                null);
        if (cursor != null) {
            JCGroupMemberData data = null;
            if (cursor.moveToNext()) {
                data = fillGroupMemberData(cursor);
            }
            cursor.close();
            return data;
        }
        return null;
    }

    /**
     * Joins groups with the given member's membership rows and keeps the groups where the member's
     * role is 257, most recently active first.
     */
    public List<JCGroupData> queryOwnedGroups(@NonNull String memberSeverUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        List<JCGroupData> groups = new ArrayList<>();
        String sql = "select groups.* from groups, group_member "
                + "where groups.server_uid = group_member.group_server_uid and "
                + "group_member.member_server_uid =? and "
                + "group_member.role =? "
                + "order by active_time desc";
        String[] args = new String[]{
                memberSeverUid,
                String.valueOf(257)
        };
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCGroupData data = fillGroupData(cursor);
                groups.add(data);
            }
            cursor.close();
        }
        return groups;
    }

    /**
     * The complement of queryOwnedGroups for the same member: groups where the member's role is
     * anything other than 257.
     */
    public List<JCGroupData> queryJoinedGroups(@NonNull String memberSeverUid) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        List<JCGroupData> groups = new ArrayList<>();
        String sql = "select groups.* from groups, group_member "
                + "where groups.server_uid = group_member.group_server_uid and "
                + "group_member.member_server_uid =? and "
                + "group_member.role !=? "
                + "order by active_time desc";
        String[] args = new String[]{
                memberSeverUid,
                String.valueOf(257)
        };
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCGroupData data = fillGroupData(cursor);
                groups.add(data);
            }
            cursor.close();
        }
        return groups;
    }

    /**
     * Runs in two steps. First it finds members whose display name contains the key, grouped so
     * there is one per group, and keys them by group uid. Then it returns groups whose name (and
     * nick name when asked) contains the key or that appear in that map. Example: member "Ann" in
     * group g1 and a group named "Plan" both match "an"; g1 carries Ann as its member and "Plan"
     * carries null.
     */
    public List<JCGroupSearchData> searchGroup(@NonNull String key, boolean includeNickName) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        List<JCGroupSearchData> groups = new ArrayList<>();
        Map<String, JCGroupMemberData> memberMap = new HashMap<>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("group_member",
                DatabaseHelper.TABLE_GROUP_MEMBER.COLUMN_ALL,
                "display_name like ?",
                new String[]{String.format("%%%s%%", key)},
                "group_server_uid",
                null,
                null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCGroupMemberData member = fillGroupMemberData(cursor);
                memberMap.put(member.getGroupServerUid(), member);
            }
            cursor.close();
        }
        // one placeholder per matched group
        StringBuffer ms = new StringBuffer();
        // One placeholder per matched group uid. With no matches the list stays empty and the
        // query ends in "in ()", which SQLite accepts and which matches nothing.
        if (memberMap.size() > 0) {
            Set<String> keys = memberMap.keySet();
            int i = 0;
            for (String serverUid : keys) {
                ms.append("?");
                if (i < keys.size() - 1) {
                    ms.append(",");
                }
                i++;
            }
        }
        String skey = "%" + key + "%";
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(skey);
        if (includeNickName) {
            selectionArgs.add(skey);
        }
        // Arguments follow the selection: the pattern once or twice, then the group uids, whose
        // count equals the placeholders built above.
        selectionArgs.addAll(memberMap.keySet());
        cursor = db.query("groups",
                DatabaseHelper.TABLE_GROUP.COLUMN_ALL,
                includeNickName ?
                        "name like ? or nick_name like ? or server_uid in (" + ms + ")" :
                        "name like ? or server_uid in (" + ms + ")",
                selectionArgs.toArray(new String[0]),
                null,
                null,
                "active_time desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCGroupSearchData searchData = new JCGroupSearchData();
                searchData.group = fillGroupData(cursor);
                searchData.member = memberMap.get(searchData.group.getServerUid());
                groups.add(searchData);
            }
            cursor.close();
        }
        return groups;
    }

    /**
     * customProperties is parsed from JSON, and dnd is true only when it is exactly 1.
     */
    private JCGroupData fillGroupData(Cursor cursor) {
        JCGroupData data = new JCGroupData();
        data.id = cursor.getLong(cursor.getColumnIndex("_id"));
        data.serverUid = cursor.getString(cursor.getColumnIndex("server_uid"));
        data.name = cursor.getString(cursor.getColumnIndex("name"));
        data.nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
        data.icon = cursor.getString(cursor.getColumnIndex("icon"));
        data.type = cursor.getInt(cursor.getColumnIndex("type"));
        data.customProperties = JCUtils.jsonToMap2(cursor.getString(cursor.getColumnIndex("custom_properties")));
        data.tag = cursor.getString(cursor.getColumnIndex("tag"));
        data.dnd = cursor.getInt(cursor.getColumnIndex("dnd")) == 1;
        data.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        data.activeTime = cursor.getLong(cursor.getColumnIndex("active_time"));
        return data;
    }

    /**
     * Reads group member columns by name from any cursor that carries them.
     */
    private JCGroupMemberData fillGroupMemberData(Cursor cursor) {
        JCGroupMemberData data = new JCGroupMemberData();
        data.id = cursor.getLong(cursor.getColumnIndex("_id"));
        data.memberServerUid = cursor.getString(cursor.getColumnIndex("member_server_uid"));
        data.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        data.icon = cursor.getString(cursor.getColumnIndex("icon"));
        data.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        data.role = cursor.getInt(cursor.getColumnIndex("role"));
        data.status = cursor.getInt(cursor.getColumnIndex("status"));
        data.groupServerUid = cursor.getString(cursor.getColumnIndex("group_server_uid"));
        return data;
    }

    /**
     * Skips an applyId that is already stored. type is 0 when send is true and 1 otherwise, and
     * state starts at 0. No listener is told about the new row.
     */
    public void addInvite(int applyId,
                          String groupId, String groupName,
                          String memberServerUid, String memberName,
                          String info, boolean send) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return;
        }
        JCGroupNotificationData data = queryGroupNotification(applyId);
        if (data != null) {
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("type", send ? 0 : 1);
        cv.put("apply_id", applyId);
        cv.put("group_server_uid", groupId);
        cv.put("group_name", groupName);
        cv.put("member_server_uid", memberServerUid);
        cv.put("member_name", memberName);
        cv.put("info", info);
        cv.put("timestamp", System.currentTimeMillis());
        cv.put("state", 0);
        long rowId = db.insert("group_notification", null, cv);
        if (rowId > 0) {
        }
    }

    /**
     * Every group notification in table order; empty list when there are none.
     */
    public List<JCGroupNotificationData> queryGroupNotifications() {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        List<JCGroupNotificationData> notifications = new ArrayList<>();
        Cursor cursor = db.query(
                "group_notification",
                DatabaseHelper.TABLE_GROUP_NOTIFICATION.COLUMN_ALL,
                null,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                JCGroupNotificationData data = fillGroupNotificationData(cursor);
                notifications.add(data);
            }
            cursor.close();
        }
        return notifications;
    }

    /**
     * Row for one applyId, or null when absent; addInvite uses it to skip duplicates.
     */
    public JCGroupNotificationData queryGroupNotification(int applyId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return null;
        }
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "group_notification",
                DatabaseHelper.TABLE_GROUP_NOTIFICATION.COLUMN_ALL,
                "apply_id =? ",
                new String[]{String.valueOf(applyId)},
                null,
                null,
                null);
        if (cursor != null) {
            JCGroupNotificationData data = null;
            if (cursor.moveToNext()) {
                data = fillGroupNotificationData(cursor);
            }
            cursor.close();
            return data;
        }
        return null;
    }

    /**
     * Reads group notification columns by name.
     */
    private JCGroupNotificationData fillGroupNotificationData(Cursor cursor) {
        JCGroupNotificationData data = new JCGroupNotificationData();
        data.id = cursor.getLong(cursor.getColumnIndex("_id"));
        data.type = cursor.getInt(cursor.getColumnIndex("type"));
        data.applyId = cursor.getInt(cursor.getColumnIndex("apply_id"));
        data.groupServerUid = cursor.getString(cursor.getColumnIndex("group_server_uid"));
        data.groupName = cursor.getString(cursor.getColumnIndex("group_name"));
        data.memberServerUid = cursor.getString(cursor.getColumnIndex("member_server_uid"));
        data.memberName = cursor.getString(cursor.getColumnIndex("member_name"));
        data.info = cursor.getString(cursor.getColumnIndex("info"));
        data.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        data.state = cursor.getInt(cursor.getColumnIndex("state"));
        return data;
    }

    /**
     * Case-insensitive match on user_id through COLLATE NOCASE; returns the first contact's
     * display name, or "" for an empty id, no match or a closed database.
     */
    public String getDisPlayNameByUserId(@NonNull String userId) {
        if (mDatabaseHelper == null) {
            JCLog.error(TAG, "db not open");
            return "";
        }
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        String disPlayName = "";
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.query("server_contact",
                new String[]{"display_name"},
                "user_id =? COLLATE NOCASE",
                new String[]{userId},
                null,
                null,
                null
        );
        if (cursor != null) {
            if (cursor.moveToNext()) {
                disPlayName = cursor.getString(0);
            }
            cursor.close();
        }
        return disPlayName;
    }
}
