/*
 * Data holder for one contact with no constructor and no checks, filled through the
 * package-private fields or the setters, so the type and change values mean only what the code
 * that set them gave.
 */
package com.zenrimex.cloud;

/**
 * 联系人。dealContact 时 changeType 说明是增加、更新还是移除
 */
public class JCAccountContact {
    String serverUid;
    String displayName;
    int type;
    String tag;
    boolean dnd;
    /**
     * Stays 0 until set, because no constructor assigns it; read it together with the contact to
     * know which change the item reports.
     */
    int changeType;

    /**
     * 联系人的 server uid
     */
    public String getServerUid() {
        return serverUid;
    }

    public void setServerUid(String serverUid) {
        this.serverUid = serverUid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * 联系人类型，见 JCAccount.ACCOUNT_CONTACT_TYPE_ 开头的常量
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 标签（JSON 文本）
     */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 是否免打扰
     */
    public boolean isDnd() {
        return dnd;
    }

    public void setDnd(boolean dnd) {
        this.dnd = dnd;
    }

    /**
     * 变化类型，见 JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_ 开头的常量
     */
    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }
}
