package com.zenrimex.cloud;

/**
 * 客户端回调监听
 */
public interface JCClientCallback {
    /**
     * 登录结果通知
     * <p>{@link JCClient#login(String, String)}的结果</p>
     *
     * @param result 成功true；失败false
     * @param reason 失败时的错误原因
     */
    void onLogin(boolean result, @JCClient.ClientReason int reason);

    /**
     * 登出结果通知
     *
     * @param reason 登出原因
     */
    void onLogout(@JCClient.ClientReason int reason);

    /**
     * 客户端状态变更通知
     *
     * @param state    新的客户端状态
     * @param oldState 旧的客户端状态
     */
    void onClientStateChange(@JCClient.ClientState int state, @JCClient.ClientState int oldState);
}
