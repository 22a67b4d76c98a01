/*
 * Holds one group notification row, such as a join request. Code in this package fills the
 * package-private fields, and callers read them through the getters. type and state take the
 * JCCloudConstants codes.
 */
package com.zenrimex.cloud.wrapper;

import java.io.Serializable;

/**
 * 群通知数据，对应 group_notification 表的一行
 */
public class JCGroupNotificationData implements Serializable {

    // _id
    long id;
    // type 见 JCCloudConstants.GroupNotificationType
    int type;
    // apply_id
    int applyId;
    // group_server_uid
    String groupServerUid;
    // group_name
    String groupName;
    // member_server_uid
    String memberServerUid;
    // member_name
    String memberName;
    // info
    String info;
    // timestamp
    long timestamp;
    // state 见 JCCloudConstants.GroupNotificationState
    int state;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * An int, unlike the long row id from getId; the two are separate values.
     */
    public int getApplyId() {
        return applyId;
    }

    public String getGroupServerUid() {
        return groupServerUid;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getMemberServerUid() {
        return memberServerUid;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getInfo() {
        return info;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getState() {
        return state;
    }
}
