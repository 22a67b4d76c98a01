/*
 * Wraps one push parameter text; only code in this package can read it back.
 */
package com.zenrimex.cloud;

/**
 * 推送模板：交给服务器的推送参数文本
 */
public class JCPushTemplate {
    private String mData;

    /**
     * @param data 推送参数文本
     */
    public JCPushTemplate(String data) {
        mData = data;
    }

    String getData() {
        return mData;
    }
}
