/*
 * Holds one server contact row; code in this package fills the fields. A type of -1 marks someone
 * not in the contact list, and getType passes that value through unchanged.
 */
package com.zenrimex.cloud.wrapper;

import java.io.Serializable;
import java.util.Map;

/**
 * 服务器联系人数据，对应 server_contact 表的一行
 */
public class JCServerContactData implements Serializable {

    // server_uid
    String serverUid;
    // type -1 不在联系人中
    int type;
    // display_name
    String displayName;
    // tag
    Map<String, Object> tag;
    // dnd
    boolean dnd;
    // user_id
    String userId;

    public String getServerUid() {
        return serverUid;
    }

    public int getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isDnd() {
        return dnd;
    }

    public String getUserId() {
        return userId;
    }
}
