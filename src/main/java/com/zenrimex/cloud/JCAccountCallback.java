package com.zenrimex.cloud;

import java.util.List;
import java.util.Map;

/**
 * 提供异步回调方式获取用户在线状态、刷新好友信息、处理好友及设置好友免打扰的结果
 */
public interface JCAccountCallback {

    /**
     * 用户状态查询响应方法
     *
     * @param operationId    操作序号
     * @param queryResult    查询结果
     * @param accountItemList 查询回调的用户信息数据列表
     * @see JCAccount#queryUserStatus(List)
     */
    void onQueryUserStatusResult(int operationId, boolean queryResult, List<JCAccountItem> accountItemList);

    /**
     * 查询serverUid响应方法
     *
     * @param operationId 操作序号
     * @param queryResult 查询结果
     * @param resultMap   查询回调的用户信息数据，Map数据格式
     *                    key:userId
     *                    value:serverUid
     * @see JCAccount#queryServerUid(List)
     */
    void onQueryServerUidResult(int operationId, boolean queryResult, Map<String, String> resultMap);

    /**
     * 查询userId响应方法
     *
     * @param operationId 操作序号
     * @param queryResult 查询结果
     * @param resultMap   查询回调的用户信息数据，Map数据格式
     *                    key:serverUid
     *                    value:userId
     * @see JCAccount#queryUserId(List)
     */
    void onQueryUserIdResult(int operationId, boolean queryResult, Map<String, String> resultMap);

    /**
     * 刷新好友响应方法
     *
     * @param operationId   操作序号
     * @param queryResult   查询响应结果
     * @param contacts      好友数据，有增量和全量，当为全量时需要覆盖本地好友数据
     * @param updateTime    更新时间
     * @param refreshResult 查询结果是否为全量数据
     * @see JCAccount#refreshContacts(long)
     */
    void onRefreshContacts(int operationId, boolean queryResult, List<JCAccountContact> contacts, long updateTime, boolean refreshResult);

    /**
     * 处理好友响应方法
     *
     * @param operationId 操作序号
     * @param queryResult 查询响应结果
     * @param reason      不成功情况下，失败原因
     * @see JCAccount#dealContact(JCAccountContact)
     */
    void onDealContact(int operationId, boolean queryResult, int reason);

    /**
     * 设置好友免打扰响应方法
     *
     * @param operationId 操作序号
     * @param queryResult 查询响应结果
     * @param reason      不成功情况下，失败原因
     * @see JCAccount#setDnd(String, boolean)
     */
    void onSetContactDnd(int operationId, boolean queryResult, int reason);

    /**
     * 当好友信息变化时回调
     *
     * @param contactList 变化的好友数据
     */
    void onContactsChange(List<JCAccountContact> contactList);
}
