package com.zenrimex.cloud.wrapper;

/**
 * File transfer job, given to the transfer layer; it reports progress and result back through this
 * interface.
 */
interface JCFileDealCallback {

    /**
     * 是否为上传文件
     * @return
     */
    boolean isUpload();

    /**
     * 文件路径或者Url
     * @return
     */
    String getFilePathOrUrl();

    /**
     * 保存路径
     * @return
     */
    String getSavePath();

    /**
     * 消息ID
     * @return
     */
    long getMessageId();

    /**
     * 文件处理进度
     * @param transferSize
     * @param totalSize
     */
    void setProgress(int transferSize, int totalSize);

    /**
     * 文件处理结果
     * @param succ
     * @param dealPathOrUri
     * @param errorCode
     */
    void setResult(boolean succ, String dealPathOrUri, int errorCode);
}
