/*
 * Pairs a matched group with the member that matched; both fields stay null unless set in this
 * package.
 */
package com.zenrimex.cloud.wrapper;

/**
 * 群组搜索结果：匹配的群组，以及按昵称匹配到的群成员（仅按群名匹配时为空）
 */
public class JCGroupSearchData {

    JCGroupData group;
    JCGroupMemberData member;

    public JCGroupData getGroup() {
        return group;
    }

    public JCGroupMemberData getMember() {
        return member;
    }
}
