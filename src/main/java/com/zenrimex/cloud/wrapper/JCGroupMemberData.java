/*
 * Holds one group member row. Code in this package fills the package-private fields, and callers
 * read them through the getters.
 */
package com.zenrimex.cloud.wrapper;

import java.io.Serializable;

/**
 * 群成员数据，对应 group_member 表的一行
 */
public class JCGroupMemberData implements Serializable {

    // _id
    long id;
    // member_server_uid
    String memberServerUid;
    // user_id
    String userId;
    // icon
    String icon;
    // display_name
    String displayName;
    // role
    int role;
    // status
    int status;
    // group_server_uid
    String groupServerUid;

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Carries the same kind of value as JCGroupData.getServerUid, naming the group this member row
     * belongs to.
     */
    public String getGroupServerUid() {
        return groupServerUid;
    }

    public long getId() {
        return id;
    }

    public String getMemberServerUid() {
        return memberServerUid;
    }

    public String getUserId() {
        return userId;
    }

    public String getIcon() {
        return icon;
    }

    public int getRole() {
        return role;
    }

    public int getStatus() {
        return status;
    }
}
