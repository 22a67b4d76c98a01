/*
 * Holds the outcome of one conference query. The constructor is package-private, so only code in
 * this package creates it, and callers read the values through the getters.
 */
package com.zenrimex.cloud;

import java.util.List;

/**
 * 会议查询结果
 */
public class JCMediaChannelQueryInfo {
    private String mChannelId;
    private int mNumber;
    private int mClientCount;
    private List<String> mMembers;

    /**
     * A failed query has number and clientCount -1 and no members.
     */
    JCMediaChannelQueryInfo(String channelId, int number, int clientCount, List<String> members) {
        mChannelId = channelId;
        mNumber = number;
        mClientCount = clientCount;
        mMembers = members;
    }

    /**
     * 查询的会议id
     */
    public String getChannelId() {
        return mChannelId;
    }

    /**
     * 会议号
     */
    public int getNumber() {
        return mNumber;
    }

    /**
     * 会议中的终端数
     */
    public int getClientCount() {
        return mClientCount;
    }

    /**
     * 会议成员的用户id
     */
    public List<String> getMembers() {
        // Returns the stored list itself, not a copy, so a caller's changes to it show in this
        // object.
        return mMembers;
    }
}
