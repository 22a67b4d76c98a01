package com.zenrimex.cloud;

/**
 * <strong>Functional Description</strong>
 * Provides the callback interface for{@link JCStorage}.
 * <br> <br>
 <strong>产品描述</strong>
 * 为{@link JCStorage}提供回调接口.
 */
public interface JCStorageCallback {

	/**
	 * <strong>Functional Description</strong>
	 * Notifies the file status.
	 * <br> <br>
	 <strong>产品描述</strong>
	 * 通知文件状态.
	 * @param item&emsp;<strong>IN&emsp;</strong> The{@link JCStorageItem}object.
	 */
	void onFileUpdate(JCStorageItem item);

	/**
	 * <strong>Functional Description</strong>
	 * Notifies the file transfer results.
	 * <br> <br>
	 <strong>产品描述</strong>
	 * 通知文件传输结果.
	 * @param item&emsp;<strong>IN&emsp;</strong> The{@link JCStorageItem}object.
	 */
	void onFileResult(JCStorageItem item);
	/**
	 * <strong>Functional Description</strong>
	 * Reports file upload progress
	 * <br> <br>
	 <strong>产品描述</strong>
	 * 上报文件上传进度
	 * @param fileName 文件名
	 * @param percentage 当前文件传输的百分比
	 */
	void onUploadFileUpdate(String fileName, float percentage);

	/**
	 * <strong>Functional Description</strong>
	 * Notifies the file transfer result.
	 * <br> <br>
	 <strong>产品描述</strong>
	 * 通知文件传输结果
	 * @param fileName 文件名
	 * @param response 传输结果
	 */
	void onUploadFileResult(String fileName, String response);

	/**
	 * <strong>Functional Description</strong>
	 * upload callback
	 * <br> <br>
	 <strong>产品描述</strong>
	 * onUploadFileError
	 */
	void onUploadFileError(String fileName,Exception e);

	/**
	 * <strong>Functional Description</strong>
	 * Get upload address callback
	 * <br> <br>
	 <strong>产品描述</strong>
	 * 获取上传地址回调
	 */
	void onGetUploadUrlResult(boolean success, String token,String url, String fileUid, long offset);
}
