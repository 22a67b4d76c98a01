/*
 * Plain mutable record of one group member, passed to createGroup and dealMembers and returned in
 * fetch and change callbacks; the constructor stores its arguments unchecked.
 */
package com.zenrimex.cloud;

public class JCGroupMember {
    public String groupId;
    public String userId;
    public String uid;
    public String displayName;
    @JCGroup.MemberType
    public int memberType;
    @JCGroup.ChangeState
    public int changeState;

    public JCGroupMember(String groupId, String userId, String uid, String displayName, int memberType, int changeState) {
        this.groupId = groupId;
        this.userId = userId;
        this.uid = uid;
        this.displayName = displayName;
        this.memberType = memberType;
        this.changeState = changeState;
    }
}
