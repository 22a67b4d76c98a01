package com.zenrimex.cloud;

import java.util.List;

/**
 * Plain request holders for the account operations, one type for each kind of call.
 */
class JCAccountParam {
    public static class QueryUserStatus {
        public List<String> userIdList;
    }

    public static class QueryId {
        public List<String> idList;
    }

    public static class FetchContacts{

        /**
         * 0 is the default and is the value a fetch starts from when no earlier update time has
         * been kept.
         */
        public long updateTime = 0;
    }

    public static class ContactDeal{
        public String serverUid;
        public int type;
        public String displayName;
        public String tag;
    }

    /**
     * Sets whether do-not-disturb is on for the contact named by serverUid.
     */
    static class ContactDnd {
        String serverUid;
        boolean dnd;
    }

    /**
     * A custom status of the logged-in user: type names the status and value is its text.
     */
    static class CustomStatus {
        String type;
        String value;
    }
}
