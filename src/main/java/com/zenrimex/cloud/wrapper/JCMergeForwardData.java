/*
 * Packs a titled list of conversation messages into a JSON string and reads such a string back
 * into this object. toMergeForwardJson turns each message into a flat map through
 * subToOneMessageMergeForwardJson. parseMergeForwardJson reads the same keys back through
 * subParseOneMessageMergeForwardJson, so the two sides must keep their key names in step. A
 * MergeForward message carries its own nested JSON as a string under merge_data: it is read from
 * the file at filePath when writing, and parsed by a fresh instance when reading. A ReplyMessage
 * message gets its reply data from its extra string.
 */
package com.zenrimex.cloud.wrapper;

import android.text.TextUtils;

import com.zenrimex.cloud.JCUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合并转发消息数据
 */
public class JCMergeForwardData implements Serializable {

    /**
     * 标题
     */
    private String title;

    /**
     * 消息列表
     */
    private List<JCConversationMessageData> messages;

    /**
     * 构造
     */
    public JCMergeForwardData() {

    }

    /**
     * 构造
     *
     * @param title    标题
     * @param messages 消息列表
     */
    public JCMergeForwardData(String title, List<JCConversationMessageData> messages) {
        this.title = title;
        this.messages = messages;
    }

    /**
     * 标题
     *
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 消息列表
     *
     * @return List
     */
    public List<JCConversationMessageData> getMessages() {
        return messages;
    }

    /**
     * 设置消息列表
     *
     * @param messages 消息列表
     */
    public void setMessages(List<JCConversationMessageData> messages) {
        this.messages = messages;
    }

    /**
     * 拼装合并转发json
     *
     * @return String
     */
    public String toMergeForwardJson() {
        // A null list gives null rather than JSON with an empty messages array; an empty list
        // still gives the title and an empty array.
        if (messages == null) {
            return null;
        }
        ArrayList<Map<String, Object>> messageJsons = new ArrayList<>();
        for (JCConversationMessageData message : messages) {
            // This writes into the caller's message objects, so after the call their displayName
            // holds the current client name.
            if (message.direction == 0) {
                // 自己发送的消息没有昵称，这里以自身昵称为准
                message.setDisplayName(JCCloudManager.getInstance().mClient.getDisplayName());
            }
            Map<String, Object> map = subToOneMessageMergeForwardJson(message);
            // A null map means a nested merge-forward whose file is missing; that message is left
            // out and the others are kept.
            if (map != null) {
                messageJsons.add(map);
            }
        }
        Map<String, Object> json = new HashMap<>();
        json.put("title", title);
        json.put("messages", messageJsons);
        return JCUtils.mapToJson(json);
    }

    /**
     * 解析合并转发json
     *
     * @param mergeData 合并的json内容
     * @return 合并转发数据
     */
    public JCMergeForwardData parseMergeForwardJson(String mergeData) {
        // On any early return the fields of this object keep their old values; they are only
        // assigned once both the map and its messages list are present.
        Map<String, Object> merge = JsonUtils.jsonObjectToMap(mergeData);
        if (merge == null) {
            return null;
        }
        // A missing title becomes an empty string; any other value is turned into its string form.
        String title = String.valueOf(merge.get("title") == null ? "" : merge.get("title"));
        List<Map<String, Object>> msgs = (List<Map<String, Object>>) merge.get("messages");
        if (msgs == null) {
            return null;
        }
        this.title = title;

        List<JCConversationMessageData> messageDatas = new ArrayList<>();
        // A null entry in the array gives a null element in the list, so the list size matches the
        // JSON array.
        for (Map<String, Object> msg : msgs) {
            JCConversationMessageData data = subParseOneMessageMergeForwardJson(msg);
            messageDatas.add(data);
        }
        this.messages = messageDatas;

        return this;
    }

    /**
     * Builds the map for one message; for a MergeForward message the whole content of its file is
     * stored under merge_data as one string, which the parse side hands to parseMergeForwardJson.
     */
    private Map<String, Object> subToOneMessageMergeForwardJson(JCConversationMessageData message) {
        Map<String, Object> json = new HashMap<>();
        if (TextUtils.equals(message.contentType, "MergeForward")) {
            // filePath must be set for MergeForward messages, since new File(null) throws
            // NullPointerException.
            boolean isExist = new File(message.filePath).exists();
            if (!isExist) {
                return null;
            }
            String mergeData = JCUtils.getString(message.filePath);
            json.put("merge_data", mergeData);
        }

        json.put("server_send_uid", message.serverSenderUid);
        json.put("display_name", message.displayName);
        json.put("timestamp", message.timestamp);
        json.put("content", message.content);
        json.put("content_type", message.contentType);
        json.put("thumb_url", message.thumbUrl);
        json.put("file_url", message.fileUrl);
        json.put("total_size", message.totalSize);
        json.put("duration", message.duration);
        json.put("extra", message.extra);

        return json;
    }

    private JCConversationMessageData subParseOneMessageMergeForwardJson(Map<String, Object> msg) {
        if (msg == null) {
            return null;
        }
        JCConversationMessageData data = new JCConversationMessageData();
        Object displayNameObj = msg.get("display_name");
        if (displayNameObj != null) {
            data.displayName = displayNameObj.toString();
        }
        Object senderUidObj = msg.get("server_send_uid");
        if (senderUidObj != null) {
            data.serverSenderUid = senderUidObj.toString();
        }

        // An empty or non-numeric timestamp such as "abc" leaves the default value and only prints
        // the stack trace.
        Object timestampObj = msg.get("timestamp");
        if (timestampObj != null) {
            if (!TextUtils.isEmpty(timestampObj.toString())) {
                try {
                    data.timestamp = Long.parseLong(timestampObj.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        Object contentObj = msg.get("content");
        if (contentObj != null) {
            data.content = contentObj.toString();
        }

        Object contentTypeObj = msg.get("content_type");
        if (contentTypeObj != null) {
            data.contentType = contentTypeObj.toString();
        }

        Object thumbdataObj = msg.get("thumb_url");
        if (msg.containsKey("thumb_url")) {
            if (thumbdataObj != null) {
                data.thumbUrl = thumbdataObj.toString();
            }
        }

        Object fileUrlObj = msg.get("file_url");
        if (fileUrlObj != null) {
            data.fileUrl = fileUrlObj.toString();
        }

        // Integer.parseInt accepts only whole numbers in int range, so a value such as "1.5" or
        // one above 2147483647 leaves the default.
        Object totalSizeObj = msg.get("total_size");
        if (totalSizeObj != null) {
            try {
                data.totalSize = Integer.parseInt(totalSizeObj.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        Object durationObj = msg.get("duration");
        if (durationObj != null) {
            try {
                data.duration = Integer.parseInt(durationObj.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Object extraObj = msg.get("extra");
        if (extraObj != null) {
            data.extra = extraObj.toString();
        }

        if (TextUtils.equals(data.contentType, "MergeForward")) {
            // Nested merge-forward data is parsed from merge_data, recursing once per nesting level.
            Object mergeDataObj = msg.get("merge_data");
            // If the nested parse returns null, mergeForwardData stays null while the outer
            // message is still returned.
            data.mergeForwardData = new JCMergeForwardData().parseMergeForwardJson(
                    mergeDataObj == null ? null : mergeDataObj.toString());
        }

        if (TextUtils.equals(data.contentType, "ReplyMessage")) {
            // For replies the quoted message travels as JSON in extra, so extra must be read
            // before this step.
            data.replyMessageData = new JCReplyMessageData().parseReplyJson(data.extra);
        }
        return data;
    }

}
