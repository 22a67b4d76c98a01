/*
 * Group record built by one of three constructors, each filling a different subset of fields and
 * leaving the rest at Java defaults (null, false, 0), so a reader should only trust the fields
 * that match changeState. There are no setters; after construction only code in this package can
 * write the fields directly.
 */
package com.zenrimex.cloud;

import java.util.Map;

/**
 * 群组项。changeState 说明它带的是哪部分信息：列表项（ADD/UPDATE/REMOVE）带昵称、标签和免打扰，
 * 群组信息（PROPERTIES）带群名、类型和自定义属性
 */
public class JCGroupItem {
    String groupId;
    String name;
    String nickName;
    String tag;
    boolean dnd;
    @JCGroup.GroupType
    int type;
    /**
     * Stored exactly as passed, not copied, so later changes to the caller's map show through
     * getCustomProperties.
     */
    Map<String, Object> customProperties;
    @JCGroup.ChangeState
    int changeState;

    /**
     * 群组列表项
     *
     * @param groupId     群组id
     * @param nickName    群昵称（备注）
     * @param tag         标签
     * @param dnd         是否免打扰
     * @param changeState 变化类型
     */
    public JCGroupItem(String groupId, String nickName, String tag, boolean dnd, @JCGroup.ChangeState int changeState) {
        this.groupId = groupId;
        this.nickName = nickName;
        this.tag = tag;
        this.dnd = dnd;
        this.changeState = changeState;
    }

    /**
     * 群组信息，changeState 为 GROUP_CHANGE_STATE_PROPERTIES
     *
     * @param groupId          群组id
     * @param name             群名
     * @param type             群类型
     * @param customProperties 自定义属性
     */
    public JCGroupItem(String groupId, String name, @JCGroup.GroupType int type, Map<String, Object> customProperties) {
        this.groupId = groupId;
        this.name = name;
        this.type = type;
        this.customProperties = customProperties;
        // Fixed here rather than taken as an argument, so a properties item never carries a list
        // change state; nickName, tag and dnd stay unset in this form.
        this.changeState = JCGroup.GROUP_CHANGE_STATE_PROPERTIES;
    }

    /**
     * 只带群组id的项
     */
    public JCGroupItem(String groupId, @JCGroup.ChangeState int changeState) {
        // Only groupId and changeState are set; name, nickName, tag and customProperties stay
        // null, dnd false and type 0.
        this.groupId = groupId;
        this.changeState = changeState;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTag() {
        return tag;
    }

    public boolean isDnd() {
        return dnd;
    }

    @JCGroup.GroupType
    public int getType() {
        return type;
    }

    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    @JCGroup.ChangeState
    public int getChangeState() {
        return changeState;
    }
}
