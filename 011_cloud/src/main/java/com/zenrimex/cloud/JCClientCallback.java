package com.zenrimex.cloud;

/**
 * 客户端回调
 *
 */
public interface JCClientCallback {
    /**
     * 登录结果回调
     *
     * @param result 结果
     * @param reason 失败原因
     */
    public void onLogin(boolean result, int reason);

    /**
     * 登出回调
     *
     * @param reason 原因
     */
    public void onLogout(int reason);

    /**
     * 客户端状态改变回调
     * @param oldState 旧状态
     * @param newState 新状态
     */
    public void onClientStateChange(@JCClient.ClientState int oldState, @JCClient.ClientState int newState);

    /**
     * messageIndex ties this result back to a sendOnlineMessage call.
     */
    void onOnlineMessageSendResult(boolean success,int messageIndex);

    /**
     * extraData carries the text sent with sendOnlineMessage for the given type.
     */
    void onOnlineMessageReceived(String type, String extraData);
}
