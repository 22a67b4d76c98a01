/*
 * Plain data holder: a nested group record with three public, mutable string fields.
 */
package com.zenrimex.cloud;

public class JCCallCenterItem {
    public static class JCCallCenterGroupItem{
        public String callNumber; //call的号码
        public String groupName; //group号码
        public String memo; // group创建理由
    }
}
