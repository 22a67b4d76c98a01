/*
 * Carries the quoted message of a reply. toReplyDic builds the map that is sent from a local
 * message, and parseReplyJson fills an instance from JSON with the same keys, so both must change
 * together. The thumbnail is read from disk and sent inline as Base64 text next to a thumb_suffix
 * value. The file itself is sent only as its URL.
 */
package com.zenrimex.cloud.wrapper;

import android.text.TextUtils;
import android.util.Base64;

import com.zenrimex.cloud.JCUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 回复消息中被回复消息的数据
 */
public class JCReplyMessageData implements Serializable {
    long origServerMessageId;//被回复的消息
    String displayName;
    String content;
    String contentType;


    String fileUrl;
    /**
     * The parser fills these two only when thumb_data is present in the JSON.
     */
    String thumbData;
    String thumbSuffix;


    /**
     * 根据被回复消息生成要发送的被回复
     *
     * @param origMsg           被回复消息
     * @param origServerMessageId 被回复消息id
     * @return Map json
     */
    public static Map<String, Object> toReplyDic(JCConversationMessageData origMsg, long origServerMessageId) {
        Map<String, Object> replyMsg = new HashMap<>();
        replyMsg.put("orig_server_message_id", origServerMessageId);
        if (origMsg.direction == 0) {
            // SDK 拿到自己发的消息时没有昵称，显示自己的昵称。
            replyMsg.put("display_name", JCCloudManager.getInstance().mClient.getDisplayName());
        } else {
            // For messages from others the stored displayName is used as it is and may be null.
            replyMsg.put("display_name", origMsg.displayName);
        }
        replyMsg.put("content", origMsg.content);
        replyMsg.put("content_type", origMsg.contentType);
        // The thumbnail is added only when thumbPath is non-empty and its bytes can be read; when
        // they cannot be read, both thumb keys are left out.
        if (!TextUtils.isEmpty(origMsg.thumbPath)) {

            byte[] byteArray = JCUtils.getBytes(origMsg.thumbPath);
            if (byteArray != null) {
                // NO_WRAP keeps the Base64 text on one line, without newline characters.
                String str = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                replyMsg.put("thumb_data", str);
                replyMsg.put("thumb_suffix", JCUtils.getFileNameWithSuffix(origMsg.thumbPath));
            }

        }
        // file_url is left out when empty, so the parser leaves fileUrl unset.
        if (!TextUtils.isEmpty(origMsg.fileUrl)) {

            replyMsg.put("file_url", origMsg.fileUrl);
        }
        return replyMsg;
    }

    /**
     * 解析回复消息
     */
    public JCReplyMessageData parseReplyJson(String reply) {

        // Each field is assigned only when its key has a non-null value, so absent keys keep
        // whatever this instance already held.
        Map<String, Object> origMsg = JsonUtils.jsonObjectToMap(reply);
        Object origServerMessageIdObj = origMsg.get("orig_server_message_id");
        if (origServerMessageIdObj != null) {
            try {
                // A non-numeric id such as "abc" keeps the previous value and only prints the
                // stack trace.
                this.origServerMessageId = Long.parseLong(origServerMessageIdObj.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Object displayNameObj = origMsg.get("display_name");
        if (displayNameObj != null) {
            this.displayName = displayNameObj.toString();
        }
        Object contentObj = origMsg.get("content");
        if (contentObj != null) {
            this.content = contentObj.toString();
        }
        Object contentTypeObj = origMsg.get("content_type");
        if (contentTypeObj != null) {
            this.contentType = contentTypeObj.toString();
        }

        // thumb_suffix is read only when thumb_data exists, so a suffix sent without thumbnail
        // data is ignored.
        if (origMsg.containsKey("thumb_data")) {

        Object thumbdataObj = origMsg.get("thumb_data");
        if (thumbdataObj != null) {
            this.thumbData = thumbdataObj.toString();
        }

        Object thumbSuffixObj = origMsg.get("thumb_suffix");
        if (thumbSuffixObj != null) {
            this.thumbSuffix = thumbSuffixObj.toString();
        }
        }

        Object fileUrlObj = origMsg.get("file_url");
        if (fileUrlObj != null) {
            this.fileUrl = fileUrlObj.toString();
        }

        // Returning this lets new JCReplyMessageData().parseReplyJson(extra) work as one
        // expression.
        return this;

    }

    /**
     * 被回复消息id
     *
     * @return 被回复消息id
     */
    public long getOrigServerMessageId() {
        return origServerMessageId;
    }

    /**
     * 设置 被回复消息id
     *
     * @param origServerMessageId 被回复消息id
     */
    public void setOrigServerMessageId(long origServerMessageId) {
        this.origServerMessageId = origServerMessageId;
    }

    /**
     * 被回复消息发送者的昵称
     *
     * @return 昵称
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * 设置被回复消息发送者的昵称
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * 被回复消息的内容
     *
     * @return 内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置被回复消息的内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 被回复消息的类型
     *
     * @return 类型
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * 设置被回复消息的类型
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

	/**
     * 被回复消息的fileUrl
     * @return fileUrl
     */
    public String getFileUrl() {
        return fileUrl;
    }

	/**
     * 设置被回复消息的fileUrl
     */
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * 被回复消息的缩略图的base64编码
     * @return base64编码
     */
    public String getThumbData() { return thumbData; }

	/**
     * 设置被回复消息的缩略图的base64编码
     */
    public void setThumbData(String thumbData) { this.thumbData = thumbData; }
	
    /**
     * 被回复消息的缩略图的后缀
     *
     * @return 后缀
     */
    public String getThumbSuffix() {
        return thumbSuffix;
    }

	/**
     * 设置被回复消息的缩略图的后缀
     */
    public void setThumbSuffix(String thumbSuffix) {
        this.thumbSuffix = thumbSuffix;
    }

}
