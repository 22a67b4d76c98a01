/*
 * Keeps one push-settings object per process. create builds a JCPushImpl the first time and after
 * that returns the same one, ignoring the client passed. destroy clears the reference at once, so
 * a following create makes a new object, and it releases the old one later on the client thread.
 */
package com.zenrimex.cloud;

import androidx.annotation.NonNull;

/**
 * 推送设置，单例模式。登录前添加的推送信息在登录后才交给服务器
 */
public abstract class JCPush {
    static final String TAG = JCPush.class.getSimpleName();

    private static JCPush sPush;

    /**
     * 创建 JCPush 对象；已存在时返回该实例
     */
    public static JCPush create(@NonNull JCClient client) {
        if (sPush != null) {
            return sPush;
        }
        sPush = new JCPushImpl(client);
        return sPush;
    }

    /**
     * 销毁 JCPush 对象；在客户端线程上执行
     */
    public static void destroy() {
        final JCPush push = sPush;
        sPush = null;
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (push != null) {
                    push.destroyObj();
                }
            }
        });
    }

    protected abstract void destroyObj();

    /**
     * 添加推送信息
     *
     * @param info 推送模板
     */
    public abstract void addPushInfo(@NonNull JCPushTemplate info);

    /**
     * 添加推送模板
     *
     * @param data 推送参数文本
     */
    public abstract void addPushTemplate(@NonNull String data);
}
