/*
 * Listener contract notified with a JCStorageItem on status changes and transfer results.
 */
package com.zenrimex.cloud;

public interface JCStorageCallback {
    //文件状态更新
    void onFileUpdate(JCStorageItem item);

    //文件传输结果更新
    void onFileResult(JCStorageItem item);
}
