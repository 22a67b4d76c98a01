/*
 * Holds one group row for callers. Code in this package fills the package-private fields, and
 * callers read them through the getters.
 */
package com.zenrimex.cloud.wrapper;

import java.io.Serializable;
import java.util.Map;

/**
 * 群组数据，对应 groups 表的一行
 */
public class JCGroupData implements Serializable {

    // _id
    long id;
    // server_uid 群组id
    String serverUid;
    // name
    String name;
    // nick_name 群备注
    String nickName;
    // icon
    String icon;
    // type
    int type;
    // custom_properties
    Map<String, Object> customProperties;
    // tag
    String tag;
    // dnd
    boolean dnd;
    // update_time
    long updateTime;
    // active_time
    long activeTime;

    public String getServerUid() {
        return serverUid;
    }

    /**
     * The user's own remark for the group, kept apart from getName.
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * Returns the map as stored, so a caller's changes to it show in this object; it is null
     * unless set.
     */
    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    public String getTag() {
        return tag;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public boolean isDnd() {
        return dnd;
    }
}
