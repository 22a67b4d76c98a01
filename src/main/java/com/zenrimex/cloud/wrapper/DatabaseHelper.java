/*
 * Defines the local SQLite schema for one user's chat data and creates it through Android's
 * SQLiteOpenHelper. Each of the eight nested classes holds one table's name, its column-name
 * constants, a COLUMN_ALL projection and a CREATE_SQL statement. The constructor picks a per-user
 * file name, and onCreate runs all eight CREATE_SQL statements once and seeds three config rows.
 * SQLiteOpenHelper calls onCreate when the file has no schema yet, and calls onUpgrade when the
 * stored version is below DB_VERSION. A new column belongs in its constant, in COLUMN_ALL and in
 * CREATE_SQL together, because onCreate never runs again on a file that already exists.
 */
package com.zenrimex.cloud.wrapper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Each instance is bound to one user's database file through the userId given to its constructor;
 * the file is opened on the first getReadableDatabase or getWritableDatabase call.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Stamped into the file. Raising it makes SQLiteOpenHelper call onUpgrade with the stored and
     * new values on the next open of an existing file, while onCreate only sees a file with no
     * schema. Lowering it triggers the helper's downgrade path, which by default throws.
     */
    public static final int DB_VERSION = 1;

    /**
     * Appended to the user id to form the file name, e.g. user id u1 gives u1_cloud.db.
     */
    public static final String DB_NAME_SUFFIX = "_cloud.db";

    /**
     * Key/value store for sync bookkeeping: each row pairs config_key with a text value, a long
     * value or both.
     */
    public static class TABLE_CONFIG {
        public static final String TABLE_NAME = "config";
        public static final String COLUMN_ID = BaseColumns._ID;
        public static final String COLUMN_KEY = "config_key";
        public static final String COLUMN_TEXT_VALUE = "config_text_value";
        public static final String COLUMN_LONG_VALUE = "config_long_value";

        // 记录群组列表最后更新时间
        public static final String KEY_GROUP_LAST_UPDATE_TIME = "group_list_last_update_time";
        // 记录会话列表最后更新时间
        public static final String KEY_CONVERSATION_LIST_LAST_UPDATE_TIME = "conversation_list_last_update_time";
        // 记录服务器联系人最后更新时间
        public static final String KEY_SERVER_CONTACT_LAST_UPDATE_TIME = "server_contacts_list_last_update_time";

        public static String[] COLUMN_ALL = {
                COLUMN_ID, COLUMN_KEY, COLUMN_TEXT_VALUE, COLUMN_LONG_VALUE
        };

        /**
         * config_key has no UNIQUE constraint, so inserting a key that already exists adds a
         * second row instead of replacing the first; changing a value means updating the existing
         * row. config_long_value falls back to -1 when an insert omits it.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "config_key TEXT, "
                + "config_text_value TEXT, "
                + "config_long_value INTEGER DEFAULT(-1)" + ")";
    }

    /**
     * One row per local conversation. _id is an autoincrementing integer that
     * message.conversation_id holds, but no foreign key is declared, so the database itself
     * neither checks that link nor removes messages along with their conversation.
     */
    public static class TABLE_CONVERSATION {
        public static final String TABLE_NAME = "conversations";

        public static final String COLUMN_ID = BaseColumns._ID;
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_RECIPIENT = "recipient";
        public static final String COLUMN_LAST_MESSAGE_ID = "latest_message_id";
        public static final String COLUMN_SNIPPET_TEXT = "snippet_text";
        public static final String COLUMN_CONTENT_TYPE = "content_type";
        public static final String COLUMN_PREVIEW_PATH = "preview_path";
        public static final String COLUMN_SORT_TIMESTAMP = "sort_timestamp";
        public static final String COLUMN_UNREAD = "unread";
        public static final String COLUMN_DRAFT_SNIPPET_TEXT = "draft_snippet_text";
        public static final String COLUMN_DRAFT_PREVIEW_PATH = "draft_preview_path";
        public static final String COLUMN_DRAFT_CONTENT_TYPE = "draft_content_type";
        public static final String COLUMN_DRAFT_TIMESTAMP = "draft_timestamp";
        public static final String COLUMN_PRIORITY = "priority"; // 优先级
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_ICON = "icon";
        public static final String COLUMN_CREATE_TIMESTAMP = "create_timestamp";
        public static final String COLUMN_SERVER_UID = "server_uid";
        public static final String COLUMN_DND = "dnd";
        /**
         * 最后一条消息发送方ServerUid
         */
        public static final String COLUMN_SERVER_SENDER_UID = "server_sender_uid";
        /**
         * 最后一条消息中发送方昵称
         */
        public static final String COLUMN_SENDER_DISPLAY_NAME = "sender_display_name";
        /**
         * 与我相关的未读数
         */
        public static final String COLUMN_AT_UNREAD = "at_unread";

        /**
         * Same columns as CREATE_SQL but in a different order. A cursor from a query with this
         * projection numbers its columns by this array's order, so read them by name or by this
         * order, never by table order.
         */
        public static String[] COLUMN_ALL = {
                COLUMN_ID, COLUMN_TYPE, COLUMN_RECIPIENT, COLUMN_LAST_MESSAGE_ID,
                COLUMN_SNIPPET_TEXT, COLUMN_CONTENT_TYPE, COLUMN_PREVIEW_PATH,
                COLUMN_SORT_TIMESTAMP, COLUMN_UNREAD, COLUMN_DRAFT_SNIPPET_TEXT,
                COLUMN_DRAFT_PREVIEW_PATH, COLUMN_DRAFT_CONTENT_TYPE,
                COLUMN_DRAFT_TIMESTAMP, COLUMN_PRIORITY, COLUMN_NAME, COLUMN_ICON, COLUMN_CREATE_TIMESTAMP, COLUMN_SERVER_UID, COLUMN_DND,
                COLUMN_SERVER_SENDER_UID, COLUMN_SENDER_DISPLAY_NAME, COLUMN_AT_UNREAD
        };

        /**
         * Counters and timestamps default to 0, so a row inserted with only type and recipient
         * reads back with unread 0, sort_timestamp 0 and latest_message_id 0, while text columns
         * such as recipient and server_uid stay NULL. Neither recipient nor server_uid is UNIQUE,
         * so two rows can share either value.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "type INTEGER, "
                + "recipient TEXT, "
                + "name TEXT, "
                + "icon TEXT, "
                + "create_timestamp INTEGER DEFAULT(0), "
                + "latest_message_id INTEGER DEFAULT(0), "
                + "snippet_text TEXT, "
                + "content_type TEXT, "
                + "preview_path TEXT, "
                + "draft_snippet_text TEXT, "
                + "draft_preview_path TEXT, "
                + "draft_content_type TEXT, "
                + "draft_timestamp INTEGER DEFAULT(0), "
                + "sort_timestamp INTEGER DEFAULT(0), "
                + "unread INTEGER DEFAULT(0), "
                + "priority INTEGER DEFAULT(0), "
                + "server_uid TEXT, "
                + "dnd INTEGER DEFAULT(0), "
                + "server_sender_uid TEXT, "
                + "sender_display_name TEXT, " // 最后一条消息的发送方昵称
                + "at_unread INTEGER DEFAULT(0)"
                + ")";
    }

    /**
     * One row per message, tied to its conversation by conversation_id holding a conversations
     * _id.
     */
    public static class TABLE_MESSAGE {
        public static final String TABLE_NAME = "message";
        public static final String COLUMN_ID = BaseColumns._ID;
        public static final String COLUMN_CONVERSATION_ID = "conversation_id";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_CONTENT_TYPE = "content_type";
        public static final String COLUMN_FILE_PATH = "file_path";
        public static final String COLUMN_FILE_URL = "file_url";
        public static final String COLUMN_TIMESTAMP = "timestamp";
        public static final String COLUMN_READ = "read";
        public static final String COLUMN_DIRECTION = "direction";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_DISPLAY_NAME = "display_name";
        public static final String COLUMN_IS_GROUP = "group_id";
        public static final String COLUMN_STATE = "state";
        public static final String COLUMN_EXTRA = "extra";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_THUMB_PATH = "thumb_path";
        // 缩略图下载地址
        public static final String COLUMN_THUMB_URL = "thumb_url";
        public static final String COLUMN_FILE_EXPIRE = "file_expire";
        public static final String COLUMN_TOTAL_SIZE = "total_size";
        // 服务端生成的消息ID
        public static final String COLUMN_SERVER_MESSAGE_ID = "server_message_id";
        // 本地生成消息ID
        public static final String COLUMN_UNIQUE_ID = "unique_id";
        public static final String COLUMN_SERVER_TIMESTAMP = "server_timestamp";

        /**
         * The column string is tranfer_size, matching CREATE_SQL. SQL should use this constant,
         * since a name typed from the constant's own name would not match the column.
         */
        public static final String COLUMN_TRANSFER_SIZE = "tranfer_size";
        public static final String COLUMN_ERROR_CODE = "error_code";

        public static final String COLUMN_SERVER_UID = "server_uid";
        // 如果是自己发送的消息，则此处为接收方的ServerUid; 如果是接收的消息， 则此处为发送方的ServerUid
        public static final String COLUMN_SERVER_SENDER_UID = "server_sender_uid";
        public static final String COLUMN_LOCAL_EXTRAL1 = "local_extra1";
        public static final String COLUMN_LOCAL_EXTRAL2 = "local_extra2";

        /**
         * 用于回复具体消息功能中，保存原始消息的ServerMessageId
         */
        public static final String COLUMN_ORIG_SERVER_MESSAGE_ID = "orig_server_message_id";
        /**
         * 当前消息的回复次数
         */
        public static final String COLUMN_REPLY_COUNT = "reply_count";

        /**
         * 是否@所有人消息
         */
        public static final String COLUMN_AT_ALL = "at_all";

        /**
         * 是否@本人消息
         */
        public static final String COLUMN_AT_ME = "at_me";

        /**
         * 被@用户的ServerUid列表
         */
        public static final String COLUMN_AT_SERVER_UID_LIST = "at_server_uid_list";

        /**
         * 撤回消息的服务端ID
         */
        public static final String COLUMN_DRAW_BACK_SERVER_MESSAGE_ID = "draw_back_server_message_id";

        /**
         * Names the same 34 columns as CREATE_SQL in a different order. A cursor from a query with
         * this projection indexes its columns by this array's order.
         */
        public static String[] COLUMN_ALL = {
                COLUMN_ID, COLUMN_CONVERSATION_ID, COLUMN_CONTENT, COLUMN_CONTENT_TYPE,
                COLUMN_FILE_PATH, COLUMN_FILE_URL, COLUMN_TIMESTAMP, COLUMN_READ,
                COLUMN_DIRECTION, COLUMN_USER_ID, COLUMN_DISPLAY_NAME,
                COLUMN_IS_GROUP, COLUMN_STATE, COLUMN_EXTRA, COLUMN_DURATION,
                COLUMN_THUMB_PATH, COLUMN_THUMB_URL, COLUMN_FILE_EXPIRE, COLUMN_TOTAL_SIZE, COLUMN_SERVER_MESSAGE_ID, COLUMN_UNIQUE_ID,
                COLUMN_SERVER_TIMESTAMP, COLUMN_TRANSFER_SIZE, COLUMN_ERROR_CODE, COLUMN_SERVER_UID, COLUMN_SERVER_SENDER_UID,
                COLUMN_LOCAL_EXTRAL1, COLUMN_LOCAL_EXTRAL2, COLUMN_ORIG_SERVER_MESSAGE_ID, COLUMN_REPLY_COUNT,
                COLUMN_AT_ALL, COLUMN_AT_ME, COLUMN_AT_SERVER_UID_LIST, COLUMN_DRAW_BACK_SERVER_MESSAGE_ID
        };

        /**
         * orig_server_message_id defaults to -1 while the other id, size and counter columns
         * default to 0, so a message inserted without a reply target reads back with -1 there.
         * at_all, at_me and read are integer flags that default to 0. Neither unique_id nor
         * server_message_id is UNIQUE.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "conversation_id INTEGER, "
                + "direction INTEGER, "
                + "user_id TEXT, "
                + "display_name TEXT, "
                + "group_id INTEGER(1) DEFAULT(0), "
                + "timestamp INTEGER DEFAULT(0), "
                + "state INTEGER DEFAULT(0), "
                + "content_type TEXT, "
                + "content TEXT, "
                + "read INTEGER DEFAULT(0), "
                + "unique_id TEXT, "
                + "error_code TEXT, "
                + "thumb_path TEXT, "
                + "thumb_url TEXT, "
                + "file_path TEXT, "
                + "file_url TEXT, "
                + "file_expire INTEGER DEFAULT(0), "
                + "total_size INTEGER DEFAULT(0), "
                + "tranfer_size INTEGER DEFAULT(0), "
                + "duration INTEGER DEFAULT(0), "
                + "extra TEXT, "
                + "server_timestamp INTEGER DEFAULT(0), "
                + "server_message_id INTEGER DEFAULT(0), "
                + "server_uid TEXT, "
                + "local_extra1 TEXT, "
                + "local_extra2 TEXT, "
                + "server_sender_uid TEXT, "
                + "orig_server_message_id INTEGER DEFAULT(-1), "
                + "reply_count INTEGER DEFAULT(0), "
                + "at_all INTEGER DEFAULT(0), "
                + "at_me INTEGER DEFAULT(0), "
                + "at_server_uid_list TEXT, "
                + "draw_back_server_message_id TEXT" + ")";
    }

    /**
     * Per-peer sync state keyed by server_uid as a TEXT PRIMARY KEY, so each uid has at most one
     * row. A plain insert of a uid that already exists fails with a constraint conflict, so
     * changes go through an update or a replace-on-conflict insert.
     */
    public static class TABLE_SERVER_CONVERSATION {
        public static final String TABLE_NAME = "server_conversations";

        public static final String COLUMN_SERVER_UID = "server_uid";
        public static final String COLUMN_LOCAL_READ_ID = "local_read_id";
        public static final String COLUMN_LOCAL_RECV_ID = "local_recv_id";
        public static final String COLUMN_OTHER_READ_ID = "other_read_id";
        public static final String COLUMN_OTHER_RECV_ID = "other_recv_id";
        public static final String COLUMN_SELF_READ_ID = "self_read_id";
        public static final String COLUMN_SERVER_TOTAL = "server_total";
        public static final String COLUMN_UPDATE_TIME = "update_time";
        public static final String COLUMN_LOCAL_MIN_SERVER_MESSAGE_ID = "local_min_server_message_id";
        public static final String COLUMN_LAST_MESSAGE_TIME = "last_message_time";
        public static final String COLUMN_LAST_MESSAGE_BRIEF = "last_message_brief";

        /**
         * other_read_id comes before other_recv_id here, the reverse of CREATE_SQL, so positions
         * from this projection do not match table order.
         */
        public static String[] COLUMN_ALL = {
                COLUMN_SERVER_UID, COLUMN_LOCAL_READ_ID, COLUMN_LOCAL_RECV_ID, COLUMN_OTHER_READ_ID,
                COLUMN_OTHER_RECV_ID, COLUMN_SELF_READ_ID, COLUMN_SERVER_TOTAL, COLUMN_UPDATE_TIME,
                COLUMN_LOCAL_MIN_SERVER_MESSAGE_ID, COLUMN_LAST_MESSAGE_TIME, COLUMN_LAST_MESSAGE_BRIEF
        };

        /**
         * The id and total columns default to -1 and the two time columns to 0, so a row inserted
         * with only server_uid reads back with -1 ids, server_total -1, update_time 0 and
         * last_message_time 0.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
                + "server_uid TEXT PRIMARY KEY, "
                + "local_read_id INTEGER DEFAULT(-1), "
                + "local_recv_id INTEGER DEFAULT(-1), "
                + "other_recv_id INTEGER DEFAULT(-1), "
                + "other_read_id INTEGER DEFAULT(-1), "
                + "self_read_id INTEGER DEFAULT(-1), "
                + "server_total INTEGER DEFAULT(-1), "
                + "update_time INTEGER DEFAULT(0), "
                + "local_min_server_message_id INTEGER DEFAULT(-1), "
                + "last_message_time INTEGER DEFAULT(0), "
                + "last_message_brief TEXT)";
    }

    /**
     * One row per server_uid, which is the primary key, so each contact uid appears at most once.
     */
    public static class TABLE_SERVER_CONTACT {
        public static final String TABLE_NAME = "server_contact";
        public static final String COLUMN_SERVER_UID = "server_uid";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_DISPLAY_NAME = "display_name";
        public static final String COLUMN_TAG = "tag";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_DND = "dnd";
        public static String[] COLUMN_ALL = {
                COLUMN_SERVER_UID, COLUMN_TYPE, COLUMN_DISPLAY_NAME, COLUMN_TAG, COLUMN_USER_ID, COLUMN_DND
        };
        /**
         * type and dnd have a default but no type name, so SQLite gives them no type affinity and
         * stores each value in the storage class it was bound with. user_id uses COLLATE NOCASE,
         * so equality and ordering on it ignore ASCII letter case, e.g. 'Ab' = 'ab' is true.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
                + "server_uid TEXT PRIMARY KEY, "
                + "type DEFAULT(-1), "
                + "display_name TEXT, "
                + "tag TEXT, "
                + "user_id TEXT COLLATE NOCASE, "
                + "dnd DEFAULT(0))";
    }

    /**
     * Unlike conversations and messages, _id here is a TEXT primary key with no autoincrement, so
     * SQLite generates no value for it. A row inserted without _id gets NULL rather than a fresh
     * key, and a repeated non-null _id conflicts.
     */
    public static class TABLE_GROUP {

        public static final String TABLE_NAME = "groups";

        public static final String COLUMN_ID = BaseColumns._ID;
        public static final String COLUMN_SERVER_UID = "server_uid";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_NICK_NAME = "nick_name";
        public static final String COLUMN_ICON = "icon";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_CUSTOM_PROPERTIES = "custom_properties";
        public static final String COLUMN_TAG = "tag";
        public static final String COLUMN_DND = "dnd";
        // 更新时间
        public static final String COLUMN_UPDATE_TIEM = "update_time";
        // 活跃时间
        public static final String COLUMN_ACTIVE_TIEM = "active_time";

        public static String[] COLUMN_ALL = {
                COLUMN_ID, COLUMN_SERVER_UID, COLUMN_NAME, COLUMN_NICK_NAME, COLUMN_ICON,
                COLUMN_TYPE, COLUMN_CUSTOM_PROPERTIES, COLUMN_TAG, COLUMN_DND,
                COLUMN_UPDATE_TIEM, COLUMN_ACTIVE_TIEM
        };

        /**
         * type defaults to -1, while dnd, update_time and active_time default to 0. server_uid is
         * not unique, so more than one row can share it.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
                + "_id TEXT PRIMARY KEY, "
                + "server_uid TEXT, "
                + "name TEXT, "
                + "nick_name TEXT, "
                + "icon TEXT, "
                + "type INTEGER DEFAULT(-1), "
                + "custom_properties TEXT, "
                + "tag TEXT, "
                + "dnd INTEGER DEFAULT(0), "
                + "update_time INTEGER DEFAULT(0), "
                + "active_time INTEGER DEFAULT(0)"
                + ")";
    }

    /**
     * Keyed by a caller-supplied TEXT _id. group_server_uid matches groups.server_uid by value
     * only, with no foreign key, so deleting a group leaves its member rows until they are deleted
     * separately.
     */
    public static class TABLE_GROUP_MEMBER {
        public static final String TABLE_NAME = "group_member";

        public static final String COLUMN_ID = BaseColumns._ID;
        public static final String COLUMN_MEMBER_SERVER_UID = "member_server_uid";
        public static final String COLUMN_USERID = "user_id";
        public static final String COLUMN_ICON = "icon";
        public static final String COLUMN_DISPLAY_NAME = "display_name";
        public static final String COLUMN_ROLE = "role";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_GROUP_SERVER_UID = "group_server_uid";

        public static String[] COLUMN_ALL = {
                COLUMN_ID, COLUMN_MEMBER_SERVER_UID, COLUMN_USERID, COLUMN_ICON, COLUMN_DISPLAY_NAME,
                COLUMN_ROLE, COLUMN_STATUS, COLUMN_GROUP_SERVER_UID
        };

        /**
         * No column has a default, so role and status read back NULL when an insert omits them.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
                + "_id TEXT PRIMARY KEY, "
                + "member_server_uid TEXT, "
                + "user_id TEXT, "
                + "icon TEXT, "
                + "display_name TEXT, "
                + "role INTEGER, "
                + "status INTEGER, "
                + "group_server_uid TEXT"
                + ")";
    }

    /**
     * Keyed by a caller-supplied TEXT _id, like groups and group_member.
     */
    public static class TABLE_GROUP_NOTIFICATION {
        public static final String TABLE_NAME = "group_notification";

        public static final String COLUMN_ID = BaseColumns._ID;
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_APPLY_ID = "apply_id";
        public static final String COLUMN_GROUP_SERVER_UID = "group_server_uid";
        public static final String COLUMN_GROUP_NAME = "group_name";
        public static final String COLUMN_MEMBER_SERVER_UID = "member_server_uid";
        public static final String COLUMN_MEMBER_NAME = "member_name";
        public static final String COLUMN_INFO = "info";
        public static final String COLUMN_TIMESTAMP = "timestamp";
        public static final String COLUMN_STATE = "state";

        public static String[] COLUMN_ALL = {
                COLUMN_ID, COLUMN_TYPE, COLUMN_APPLY_ID,
                COLUMN_GROUP_SERVER_UID, COLUMN_GROUP_NAME, COLUMN_MEMBER_SERVER_UID,
                COLUMN_MEMBER_NAME, COLUMN_INFO, COLUMN_TIMESTAMP, COLUMN_STATE
        };

        /**
         * As in group_member, no column has a default, so omitted fields, including timestamp and
         * state, read back NULL.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
                + "_id TEXT PRIMARY KEY, "
                + "type INTEGER, "
                + "apply_id INTEGER, "
                + "group_server_uid TEXT, "
                + "group_name TEXT, "
                + "member_server_uid TEXT, "
                + "member_name TEXT, "
                + "info TEXT, "
                + "timestamp INTEGER, "
                + "state INTEGER"
                + ")";
    }

    /**
     * Passes null as the cursor factory, so queries use the default cursors. Each user id opens
     * its own file, and a null userId becomes the name null_cloud.db through string concatenation.
     * No file is opened here.
     */
    public DatabaseHelper(Context context, String userId) {
        super(context, userId + DB_NAME_SUFFIX, null, DB_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction it opens, so an exception from any statement
     * rolls back the whole setup.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The config table is created before its seed rows are inserted; the tables created after
        // it start empty.
        db.execSQL(TABLE_CONFIG.CREATE_SQL);
        // Seeds each sync timestamp key with 0 instead of the column default -1 and leaves
        // config_text_value NULL. A single ContentValues is reused and cleared between the three
        // rows.
        ContentValues cv = new ContentValues();
        cv.put(TABLE_CONFIG.COLUMN_KEY, TABLE_CONFIG.KEY_GROUP_LAST_UPDATE_TIME);
        cv.put(TABLE_CONFIG.COLUMN_LONG_VALUE, 0L);
        db.insert(TABLE_CONFIG.TABLE_NAME, null, cv);
        cv.clear();
        cv.put(TABLE_CONFIG.COLUMN_KEY, TABLE_CONFIG.KEY_CONVERSATION_LIST_LAST_UPDATE_TIME);
        cv.put(TABLE_CONFIG.COLUMN_LONG_VALUE, 0L);
        db.insert(TABLE_CONFIG.TABLE_NAME, null, cv);
        cv.clear();
        cv.put(TABLE_CONFIG.COLUMN_KEY, TABLE_CONFIG.KEY_SERVER_CONTACT_LAST_UPDATE_TIME);
        cv.put(TABLE_CONFIG.COLUMN_LONG_VALUE, 0L);
        db.insert(TABLE_CONFIG.TABLE_NAME, null, cv);
        // Every CREATE_SQL uses IF NOT EXISTS, so a table that already exists is skipped instead
        // of failing.
        db.execSQL(TABLE_CONVERSATION.CREATE_SQL);
        db.execSQL(TABLE_MESSAGE.CREATE_SQL);
        db.execSQL(TABLE_SERVER_CONVERSATION.CREATE_SQL);
        db.execSQL(TABLE_SERVER_CONTACT.CREATE_SQL);
        db.execSQL(TABLE_GROUP.CREATE_SQL);
        db.execSQL(TABLE_GROUP_MEMBER.CREATE_SQL);
        db.execSQL(TABLE_GROUP_NOTIFICATION.CREATE_SQL);
    }

    /**
     * Called when the file's stored version is below DB_VERSION, inside a transaction like
     * onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Walks one version step at a time, with i as the version being upgraded from, so going
        // from 1 to 3 runs i = 1 and then i = 2, and a case i would carry the change from i to i +
        // 1. With only a default branch, no step changes the schema.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                default:
                    break;
            }
        }
    }
}
