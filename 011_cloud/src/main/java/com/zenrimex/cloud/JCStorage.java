package com.zenrimex.cloud;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <strong>Functional Description</strong>
 * Documents are stored.
 * To use a document, you need to implement the{@link JCStorageCallback}interface and call the{@link #create(JCClient, JCStorageCallback)}function.To invalidate a document, call the{@link #destroy()}function.<br>
 JCStorage is the public interface. Developers should use the{@link JCStorage}interface.Since the storage interface is used to upload or download files, the file to be uploaded must be in the upload directory.
 For details, see the documentation of{@link JCMediaDevice}'s{@link JCMediaDevice#getUploadFolder()}function.
 * <br> <br>
 <strong>产品描述</strong>
 * 文件存储.为使用文件,需要实现{@link JCStorageCallback}接口并调用{@link #create(JCClient, JCStorageCallback)}函数,使文件失效需要调用{@link #destroy()}函数.<br>
 JCStorage是外显接口,开发者使用JCStorage接口即可.由于存储接口用来上传或者下载文件,而要上传的文件必须在我们的上传目录中.详见{@link JCMediaDevice}的{@link JCMediaDevice#getUploadFolder()}方法.
 */
public abstract class JCStorage {
	static final String TAG = "JCStorage";

	/**
	 *
	 * <STRONG>Functional Description</STRONG>
	 * The JCStorage reason.
	 *  <br><br>
	 *  <STRONG>产品描述</STRONG>
	 * JCStorage原因.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface StorageReason {}
	/** 无 */
	public final static int REASON_NONE = 0;
	/** 超时 */
	public final static int REASON_TIMEOUT = 2;
	/** 网络问题 */
	public final static int REASON_NETWORK = 3;
	/** 文件太大 */
	public final static int REASON_TOOLARGE = 4;
	/** 过期 */
	public final static int REASON_EXPIRE = 5;
	/** 无效参数 */
	public final static int REASON_INVALID_PARAM = 97;
	/** 函数调用失败 */
	public final static int REASON_CALL_FUNCATION_ERROR = 98;
	/** 未登录 */
	public final static int REASON_NOT_LOGINED = 99;
	/** 其它原因 */
	public final static int REASON_OTHER = 100;

	/**
	 *
	 * <STRONG>Functional Description</STRONG>
	 * The JCStorage state.
	 *  <br><br>
	 *  <STRONG>产品描述</STRONG>
	 * JCStorage状态.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ItemState {}
	/** 未开始 */
	public final static int ITEM_STATE_INIT = 0;
	/** 传输中 */
	public final static int ITEM_STATE_TRANSFERRING = 1;
	/** 成功 */
	public final static int ITEM_STATE_OK = 2;
	/** 失败 */
	public final static int ITEM_STATE_FAIL = 3;
	/** 取消 */
	public final static int ITEM_STATE_CANCEL = 4;

	/**
	 *
	 * <STRONG>Functional Description</STRONG>
	 * The JCStorage direction.
	 *  <br><br>
	 *  <STRONG>产品描述</STRONG>
	 * JCStorage来源.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ItemDirection {}
	/** 上传 */
	public final static int DIRECTION_UPLOAD = 0;
	/** 下载 */
	public final static int DIRECTION_DOWNLOAD = 1;

	/** 文件最大大小 */
	static final int MAX_FILE_SIZE = 100 * 1024 * 1024;

	/**
	 *
	 * <STRONG>Functional Description</STRONG>
	 * Creates the JCStorage object.
	 *  <br><br>
	 *  <STRONG>产品描述</STRONG>
	 * 创建JCStorage对象.
	 *
	 * @param client&emsp;<STRONG>IN&emsp;</STRONG> JCClient
	 * @param callback&emsp;<STRONG>IN&emsp;</STRONG> JCStorageCallback
	 * @return JCStorage
	 */
	public static JCStorage create(JCClient client, JCStorageCallback callback) {
		// Only one instance exists per process. A second create returns the existing one, and the
		// new client and callback are ignored.
		if (sStorage != null) {
			JCLog.error(TAG, "sStorage has exist");
			return sStorage;
		}

		sStorage = new JCStorageImpl(client, callback);
		return sStorage;
	}

	/**
	 * <STRONG>Functional Description</STRONG>
	 * Make the JCStorage object invalid.
	 *  <br><br>
	 *  <STRONG>产品描述</STRONG>
	 * 使JCStorage对象失效.
	 */
	public static void destroy() {
		// sStorage is cleared at once, and teardown of the old instance is posted to the client
		// thread. A create after destroy returns gets a new instance.
		final JCStorage storage = sStorage;
		sStorage = null;
		JCClientThreadImpl.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (storage != null) {
					storage.destroyObj();
				}
			}
		});
	}

	/** Create the JCStorage class. */
	private static JCStorage sStorage;

	/**
	 * Called on the client thread from destroy(). It must release every registration the
	 * constructor took.
	 */
	protected abstract void destroyObj();

	/**
	 * <STRONG>Functional Description</STRONG>
	 * Uploads files.
	 *  <br><br>
	 *  <STRONG>产品描述</STRONG>
	 * 上传文件.<br>
	 *
	 * @param path&emsp;<STRONG>IN&emsp;</STRONG> The path for the file to be uploaded.
	 * @return JCStorageItem
	 */
	public abstract JCStorageItem uploadFile(String path);

	/**
	 * <STRONG>Functional Description</STRONG>
	 * Uploads files.
	 *  <br><br>
	 *  <STRONG>产品描述</STRONG>
	 * 上传文件.<br>
	 *
	 * @param path&emsp;<STRONG>IN&emsp;</STRONG> The path for the file to be uploaded.
	 * @param expireTime&emsp;<STRONG>IN&emsp;</STRONG> The expiration time of the file.
	 * @return JCStorageItem
	 */
	public abstract JCStorageItem uploadFile(String path, long expireTime);

	/**
	 * <STRONG>Functional Description</STRONG>
	 * Downloads files.
	 *  <br><br>
	 *  <STRONG>产品描述</STRONG>
	 * 下载文件.<br>
	 *
	 * @param uri&emsp;<STRONG>IN&emsp;</STRONG> The URI of the file to download.
	 * @param path&emsp;<STRONG>IN&emsp;</STRONG> The location of the file to download.
	 * @return JCStorageItem
	 */
	public abstract JCStorageItem downloadFile(String uri, String path);

	/**
	 * <STRONG>Functional Description</STRONG>
	 * Cancel file transfer.
	 *  <br><br>
	 *  <STRONG>产品描述</STRONG>
	 * 取消文件传输.<br>
	 *
	 * @param item&emsp;<STRONG>IN&emsp;</STRONG> The{@link JCStorageItem}object.
	 * @return Is the action carried out successfully? The action would be successful as long as{@link JCStorage}responded.There is no guarantee that the file transfer will be cancelled after the action is successfully carried out.If the file transfer is canceled on the network side, the delegate{@link JCStorageCallback#onFileResult(JCStorageItem)}function will be called.
	 *  <br><br>
	 *  <STRONG>产品描述</STRONG>
	 * true表示成功，false表示失败.
	 */
	public abstract boolean cancelFile(JCStorageItem item);
	/**
	 * <STRONG>Functional Description</STRONG>
	 * upload File
	 *  <br><br>
	 *  <STRONG>产品描述</STRONG>
	 * upload File
	 */
	public abstract void uploadFile(JCFileParams params, File file, String moreInfo, String token, String url, long timeout,String fileUid, long Offset);

	/**
	 * <STRONG>Functional Description</STRONG>
	 * Cancels the file upload based on the specified file name.
	 *  <br><br>
	 *  <STRONG>产品描述</STRONG>
	 * 通过指定的文件名取消正在上传的文件
	 * @param filename 上传文件路径
	 */

	public abstract void cancelUpload(String filename);
	/**
	 * <strong>Functional Description</strong>
	 * Get upload address
	 * <br> <br>
	 * <strong>产品描述</strong>
	 * 获取上传地址
	 */
	public abstract void getUploadUrl(String fileUid);

	/**
	 * 添加回调
	 * @param callback 回调
	 */
	protected abstract void addCallback(JCStorageCallback callback);

	/**
	 * 移除回调
	 * @param callback 回调
	 */
	protected abstract void removeCallback(JCStorageCallback callback);
}
