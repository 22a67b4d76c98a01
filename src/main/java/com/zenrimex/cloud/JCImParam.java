/*
 * Plain data holders that carry the arguments of instant-messaging requests for groups, members,
 * messages, server-stored conversations and file transfers. None of the nested classes has methods
 * or validation. Every field starts at Java's default (null, 0 or false) until the caller fills
 * it, and any range rule is left to the code that consumes the object.
 */
package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.List;
import java.util.Map;

// sdk 传递消息参数定义
class JCImParam {

    /**
     * Members are nested GroupCreateMember entries, so one request both creates the group and
     * lists its initial members; customProperties accepts values of any type.
     */
    static class GroupCreate {
        String groupName;
        int type;
        Map<String, Object> customProperties;
        Collection<GroupCreateMember> members;
    }

    static class GroupUpdate {
        String groupId;
        String groupName;
        Map<String, Object> customProperties;
    }

    static class GroupDissolve {
        String groupId;
    }

    static class GroupFetch {
        String groupId;
        long updateTime;
    }

    static class GroupCreateMember {
        String userId;
        String displayName;
        String uid;
        int memberType;
        String tag;
    }

    static class GroupLeave {
        String groupId;
        String userId;
        String uid;
    }

    static class GroupInvite {
        String groupId;
        int memberType;
        String memberUid;
        int inviteId;
        String info;
    }

    static class GroupDnd {
        String groupId;
        boolean dnd;
    }

    static class GroupDealMembers {
        String groupId;
        Collection<GroupDealMember> dealMembers;
    }

    /**
     * dealType is meant to hold one of the three DEAL_MEMBER_* constants (0 add, 1 remove, 2
     * update), but nothing checks it, so one GroupDealMembers request can mix adds, removes and
     * updates.
     */
    static class GroupDealMember {
        static final int DEAL_MEMBER_ADD = 0;
        static final int DEAL_MEMBER_REMOVE = 1;
        static final int DEAL_MEMBER_UPDATE = 2;

        int dealType;
        String userId;
        String uid;
        int memberType;
        String displayName;
        String tag;
    }

    static class GroupProperties {
        String groupId;
        String info;
    }

    static class GroupComment {
        String groupId;
        String nickName;
        String tag;
    }

    // 消息
    public static class Message {
        public String userId;

        public String groupId;

        public String displayName;

        public String messageType;

        public String messageContent;

        public String messageInfo;

        /**
         * Unlike the public fields above, atAll and atUidList are package-private, so only code in
         * this package can set them.
         */
        boolean atAll;

        List<String> atUidList;
    }

    // 服务器存储
    public static class MessageConversation {
        public long lastQueryTime;
        public String serverUid;
    }

    public static class MessageFetch {
        public String serverUid;
        public long startMsgId;
        public int count;
        public boolean pack;
    }

    public static class MessageMark {
        public String serverUid;
        public long messageId;
        public boolean markRead;
    }

    public static class MessageBack {
        public String serverUid;
        public long messageId;
        public String messageContent;
    }


    public static class FileDeal {
        /**
         * FileDealType has SOURCE retention and no members, so it leaves no trace at runtime and
         * any int compiles into type; the intended values are UPLOAD, DOWNLOAD and CANCEL.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface FileDealType {
        }

        public static final int UPLOAD = 0;
        public static final int DOWNLOAD = 1;
        public static final int CANCEL = 2;

        @FileDealType
        public int type;
        public int sessId;
        public String uri;
        public String path;
        public int expireTime;
        public boolean send;
    }
}
