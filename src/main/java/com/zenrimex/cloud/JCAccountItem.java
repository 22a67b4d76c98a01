package com.zenrimex.cloud;

/**
 * 账号项
 * <p>对应某特定账号的信息</p>
 */
public class JCAccountItem {
    /**
     * 日志Tag
     */
    static final String TAG = JCAccountItem.class.getSimpleName();
    /**
     * 账号
     */
    public String userId;
    /**
     * 账号状态
     *
     * @see JCAccount.UserStatus
     */
    @JCAccount.UserStatus
    public int status;
}
