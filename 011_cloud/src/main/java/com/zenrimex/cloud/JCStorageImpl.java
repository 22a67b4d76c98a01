/*
 * Implements file storage over a shared native engine, plus a separate path for direct HTTP
 * uploads. Engine transfers start in uploadFile or downloadFile, which call the engine's dealFile
 * and keep each accepted item in mItems under the cookie it returns. onNotify later finds the item
 * by that cookie, updates its state, progress or uri, and removes it once a final result arrives.
 * The HTTP path builds a URL, streams the file from an offset with OkHttp on a new thread, and
 * keeps each client under the file's absolute path so cancelUpload can reach it. Listener
 * notifications are posted to the client thread and loop over mCallbacks.
 */
package com.zenrimex.cloud;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcConf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Source;
import okio.Timeout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered both as a client callback and as an engine notify listener, but only onNotify does
 * any work; the client callbacks below are empty.
 */
class JCStorageImpl extends JCStorage implements JCClientCallback, MtcEngine.MtcNotifyListener {
	/**
	 * A null client or callback throws RuntimeException before anything is registered, so a failed
	 * construction leaves no listener attached. The given callback becomes the first entry of
	 * mCallbacks.
	 */
	JCStorageImpl(JCClient client, JCStorageCallback callback) {
		JCLog.info(TAG, "Create");
		if (client == null) {
			JCLog.error(TAG, "Create.No Client");
			throw new RuntimeException("JCClient cannot be null!");
		}
		if (callback == null) {
			JCLog.error(TAG, "Create.No Callback");
			throw new RuntimeException("JCStorage callback cannot be null!");
		}

		mCallbacks.add(callback);
		mClient = client;
		mClient.addCallback(this);
		MtcEngine.getInstance().addMtcNotifyListener(this);
	}



	@Override
	protected void destroyObj() {
		// Undoes the three registrations made by the constructor and drops all callbacks; mItems
		// is not cleared, but this instance no longer receives the notifications that would
		// complete those items.
		JCLog.info(TAG, "DestroyObj");
		mCallbacks.clear();
		mClient.removeCallback(this);
		MtcEngine.getInstance().removeMtcNotifyListener(this);
	}

	@Override
	public JCStorageItem uploadFile(String path) {
		// Passes -1 as the expire time.
		return uploadFile(path, -1);
	}

	@Override
	public JCStorageItem uploadFile(String path, long expireTime) {
		JCLog.info(TAG, "UploadFile.Path:%s.ExpireTime:%d", path, expireTime);
		// 3: 已登录
		if (mClient.getState() != 3) {
			JCLog.error(TAG, "UploadFile.Not Logined");
			return null;
		}

		// The checks run in the order login, existence, size; each failure returns null with no
		// item and no callback, unlike an engine failure further down.
		if (!JCUtils.isFileExist(path)) {
			JCLog.error(TAG, "UploadFile.File Does Not Exist");
			return null;
		}
		// MAX_FILE_SIZE is 100 * 1024 * 1024 = 104,857,600 bytes; a file of exactly that size
		// passes, and one byte more is rejected.
		if (JCUtils.getFileSize(path) > MAX_FILE_SIZE) {
			JCLog.error(TAG, "UploadFile.File Size Exceeds Limit");
			return null;
		}

		JCStorageItem item = new JCStorageItem();
		// fileId is a random UUID local to this item; onNotify finds the item again by the
		// engine's cookie, not by fileId.
		item.fileId = UUID.randomUUID().toString();
		item.direction = DIRECTION_UPLOAD;
		item.path = path;

		JCParam.FileDeal param = new JCParam.FileDeal();
		// 0: 上传
		param.type = 0;
		param.path = path;
		param.expireTime = expireTime;
		// Type 0 asks the engine for an upload; the result's longValue, narrowed to int, becomes
		// sessId and its cookie becomes the key in mItems. Only successful starts are stored, so a
		// failed item never receives later notifications.
		JCResult result = MtcEngine.getInstance().dealFile(param);
		if (result.succ) {
			item.state = ITEM_STATE_TRANSFERRING;
			item.sessId = (int)result.longValue;
			item.cookie = result.cookie;
			mItems.put(result.cookie, item);
		}else {
			JCLog.error(TAG, "UploadFile.Function Called Failed");
			item.state = ITEM_STATE_FAIL;
		}
		// The item is reported through onFileUpdate in both outcomes and then returned, so when
		// the engine refuses the call the caller still gets a non-null item in FAIL state.
		notifyFileUpdate(item, true);

		return item;
	}

	@Override
	public JCStorageItem downloadFile(String uri, String path) {
		JCLog.info(TAG, "DownloadFile.URI:%s.Path:%s", uri, path);
		// Unlike upload, only the login state is checked here; uri and path go to the engine
		// without existence or size checks.
		if (mClient.getState() != 3) {
			JCLog.error(TAG, "DownloadFile Not Logined");
			return null;
		}

		JCStorageItem item = new JCStorageItem();
		item.fileId = UUID.randomUUID().toString();
		item.direction = DIRECTION_DOWNLOAD;
		item.uri = uri;
		item.path = path;

		JCParam.FileDeal param = new JCParam.FileDeal();
		// 1: 下载
		param.type = 1;
		param.uri = uri;
		param.path = path;
		// Stored and reported the same way as an upload, with type 1.
		JCResult result = MtcEngine.getInstance().dealFile(param);
		if (result.succ) {
			item.state = ITEM_STATE_TRANSFERRING;
			item.sessId = (int)result.longValue;
			item.cookie = result.cookie;
			mItems.put(result.cookie, item);
		}else {
			item.state = ITEM_STATE_FAIL;
		}
		notifyFileUpdate(item, true);

		return item;
	}

	@Override
	public boolean cancelFile(JCStorageItem item) {
		JCLog.info(TAG, "CancelFile");
		// States INIT and TRANSFERRING (0 and 1) can be cancelled; OK, FAIL and CANCEL fall to the
		// else branch, which only drops the item from mItems.
		if (item.state <= ITEM_STATE_TRANSFERRING) {
			JCParam.FileDeal param = new JCParam.FileDeal();
			// 2: 取消
			param.type = 2;
			param.sessId = item.sessId;
			// Cancellation is addressed by sessId, not cookie. On success the item becomes CANCEL
			// and is reported but stays in mItems; on engine failure its state is left unchanged
			// and false is returned.
			JCResult result = MtcEngine.getInstance().dealFile(param);
			if (result.succ) {
				JCLog.info(TAG, "CancelFile.File canceled successfully");
				item.state = ITEM_STATE_CANCEL;
				notifyFileUpdate(item, true);
				return true;
			}else {
				JCLog.info(TAG, "CancelFile.File cancellation failed");
			}
		}else {
			JCLog.error(TAG, "CancelFile.File cannot be cancelled");
			removeFileItem(item.cookie);
		}

		return false;
	}

	/**
	 * Client events are ignored; the login state is read on demand through mClient.getState()
	 * instead.
	 */
	@Override
	public void onLogin(boolean succ, int reason) {}

	@Override
	public void onLogout(int reason) {}

	@Override
	public void onClientStateChange(int state, int oldState) {}

	@Override
	public void onOnlineMessageSendResult(boolean succ, int reason) {}

	@Override
	public void onOnlineMessageReceived(String msg, String id) {}

	@Override
	public void onNotify(final JCNotify notify) {
		// 2: 存储通知
		if (notify.type == 2) {
			// Storage notify types 2 and 4 end a transfer as OK, and type 2 also carries the uri
			// from sendOk; types 3 and 5 end it as FAIL; type 1 reports progress. Any other type
			// is ignored.
			if (notify.storageNotify.type == 2 || notify.storageNotify.type == 4) {
				// A cookie that is not in mItems, such as one already finished or one never
				// stored, makes the method return without notifying.
				JCStorageItem item = getStorageItem(notify.cookie);
				if (item == null) {
					return;
				}
				item.state = ITEM_STATE_OK;
				if (notify.storageNotify.type == 2) {
					item.uri = notify.storageNotify.sendOk.uri;
				}
				// The result is notified before the item is removed; after removal, further
				// notifications with this cookie are dropped at the lookup.
				notifyFileResult(item, false);
				removeFileItem(notify.cookie);
			}else if (notify.storageNotify.type == 3 || notify.storageNotify.type == 5) {
				JCStorageItem item = getStorageItem(notify.cookie);
				if (item == null) {
					return;
				}
				item.state = ITEM_STATE_FAIL;
				notifyFileResult(item, false);
				removeFileItem(notify.cookie);
			}else if (notify.storageNotify.type == 1) {
				JCStorageItem item = getStorageItem(notify.cookie);
				if (item == null) {
					return;
				}
				// Progress leaves the item in mItems and is reported through onFileUpdate rather
				// than onFileResult.
				item.state = ITEM_STATE_TRANSFERRING;
				item.progress = notify.storageNotify.storageProgress.progress;
				notifyFileUpdate(item, false);
			}
		// 1: 会议通知, 27: 上传地址结果
		}else if (notify.type == 1) {
			if (notify.confNotify.type == 27) {
				// Only a successful result carries token, url, fileUid and offset; on failure
				// these are passed as null, null, null and 0.
				if (notify.confNotify.getUploadUrlResult.succ) {
					notifyGetUploadUrlResult(true, notify.confNotify.getUploadUrlResult.token,
							notify.confNotify.getUploadUrlResult.url, notify.confNotify.getUploadUrlResult.fileUid,
							notify.confNotify.getUploadUrlResult.offset, false);
				}else{
					notifyGetUploadUrlResult(false, null, null, null, 0,false);
				}
			}
		}
	}

	/**
	 * Callbacks run inside a Runnable posted to the client thread, and the async flag is passed
	 * through unchanged: the public methods pass true and onNotify passes false. The item is
	 * shared by reference, so a callback sees its fields as they are when the Runnable runs.
	 */
	private void notifyFileUpdate(final JCStorageItem item, boolean async) {
		JCLog.info(TAG, "File status update");
		JCClientThreadImpl.getInstance().post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mCallbacks.size(); i++) {
					mCallbacks.get(i).onFileUpdate(item);
				}
			}
		}, async);
	}

	private void notifyFileResult(final JCStorageItem item, boolean async) {
		JCLog.info(TAG, "NotifyFileResult");
		JCClientThreadImpl.getInstance().post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mCallbacks.size(); i++) {
					mCallbacks.get(i).onFileResult(item);
				}
			}
		}, async);
	}
	/**
	* token   获取到的文件 token
	* url  获取到的上传地址
	*/
	private void notifyGetUploadUrlResult(final boolean result, final String token, final String url,final String fileUid,final long offset, boolean async) {
		// Reached by two paths: from onNotify when the engine answers, and directly from
		// getUploadUrl when the request cannot be sent.
		JCLog.info(TAG, "NotifyGetUploadUrlResult.Result:%b.Url:%s", result, url);
		JCClientThreadImpl.getInstance().post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mCallbacks.size(); i++) {
					mCallbacks.get(i).onGetUploadUrlResult(result, token, url, fileUid, offset);
					JCLog.info(TAG, "onGetUploadUrlResult.Result: "+result+".Url:%s.FileUid:%s.Offset:"+offset, url, fileUid);
				}
			}
		}, async);
	}
	/**
	 * 通过cookie获取JCStorageItem
	 * @param cookie 唯一key
	 * @return 传输item
	 */
	private JCStorageItem getStorageItem(int cookie) {
		// Returns null and logs when the cookie is unknown; every caller in onNotify treats null
		// as a signal to stop.
		JCStorageItem item = mItems.get(cookie);
		if (item == null) {
			JCLog.error(TAG, "The file transfer was not found");
		}
		return item;
	}

	/**
	 * 移除传输item
	 * @param cookie 唯一key
	 */
	private void removeFileItem(int cookie) {
		// Removing a cookie that is not present has no effect.
		mItems.remove(cookie);
	}

	/** 按文件路径保存的上传客户端 */
	private Map<String,OkHttpClient> OkHttpClientlist = new HashMap<String,OkHttpClient>();
	/**
	 * Validates url, file and fileUid in that order and returns silently at the first missing one.
	 * It then builds the request URL and starts the upload on a new thread, so the method returns
	 * before any bytes are sent.
	 */
	private void uploadFile(JCFileParams params, File file,String moreInfo, String token , String url, JCTimeoutParam timeout, final String fileUid, final long Offset) {
		JCLog.info(TAG, "uploadFile.moreInfo:"+moreInfo+".Url:"+url+".FileUid:"+fileUid+".Offset:"+Offset);
		if (url == null || url.equals("")) {
			JCLog.error(TAG, "UploadFile.No url");
			return;
		}
		if (file == null) {
			JCLog.error(TAG, "UploadFile.No file");
			return;
		}
		if(TextUtils.isEmpty(fileUid)){
			JCLog.error(TAG, "UploadFile.No fileUid");
			return;
		}

		try {
			// File type 0 appends image and type 1 appends video to the base url; any other type
			// logs and returns without uploading.
			switch (params.getFileType()){
				case 0:
					url += "image";
					break;
				case 1:
					url += "video";
					break;
				default:
					JCLog.error(TAG, "UploadFile.error fileType");
					return;
			}

			// Example: with file type 1, one non-null param name=a, fileSize 5000, fileUid u and
			// Offset 200, the url gains video?name=a&appKey=K&fileSize=5000&fileUid=u&offset=200,
			// where ParamsToString supplies the leading ? and each trailing &.
			url += ParamsToString(params);
			url += "appKey=" + mClient.getAppkey() + "&";
			FileInputStream fileInputStream = new FileInputStream(file);
			// fileSize comes from available() on a freshly opened stream, while okHttpPost sizes
			// the body from file.length().
			int fileSize = fileInputStream.available();
			url += "fileSize=" + fileSize + "&";
			url += "fileUid=" + fileUid + "&";
			url += "offset=" + Offset;
			JCLog.info(TAG, "uploadFile: url:%s", url);

			final String finalUrl = url;
			// A null moreInfo becomes an empty string; finalUrl and mInfo are final copies so the
			// Runnable can capture them.
			moreInfo = moreInfo==null?"":moreInfo ;
			final String mInfo = moreInfo;
			//在新线程中发起上传请求
			Runnable runnable=new Runnable() {
				@Override
				public void run() {
					// On this path extraParams is always the empty string.
					okHttpPost(file, finalUrl, mInfo, token, "", params, timeout, Offset);
				}
			};
			new Thread(runnable).start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	* Cancels the file upload based on the specified file name.
	*@param filename 上传文件路径
	*/
	@Override
	public void cancelUpload(String filename) {
		JCLog.info(TAG, "cancelUpload.filename:%s", filename);
		// Looks up the client stored under the exact key okHttpPost used, the file's absolute
		// path, so a relative or differently written path cancels nothing. Each running call of
		// that client is cancelled, and a call cancelled in flight reports through onFailure as
		// onUploadFileError.
		for(int i = 0; i < OkHttpClientlist.size(); i++) {
			if(OkHttpClientlist.containsKey(filename)) {
				for (int j = 0; j < OkHttpClientlist.get(filename).dispatcher().runningCalls().size(); j++) {
					OkHttpClientlist.get(filename).dispatcher().runningCalls().get(j).cancel();
				}
				break;
			}
		}
	}

	/**
	 * <STRONG>Functional Description</STRONG>.
	 * Get Upload Url
	 *  <br><br>
	 *  <STRONG>产品描述</STRONG>
	 * 获取上传地址
	 */
	public void getUploadUrl(String fileUid) {
		JCLog.info(TAG, "GetUploadUrl");

		// The request names the file by fileUid with type brokenPoint, and the answer arrives
		// later as conference notify 27 in onNotify. A JSONException is only printed, and the
		// request is still sent with whatever keys were added.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("MtcConfFileUidKey", fileUid);
			jsonObject.put("MtcConfTypeKey", "brokenPoint");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int result = MtcConf.Mtc_ConfGetUploadUrl(0, null, jsonObject.toString());
		// Only an immediate non-ZOK return is reported here, as a failure with null values.
		if(result != Mtc.ZOK) {
			JCLog.error(TAG, "GetUploadUrl.Function Called Failed");
			notifyGetUploadUrlResult(false, null, null, null, 0,true);
		}

	}

	/**
	 * Builds a new OkHttpClient for each upload, using the connect, read and write timeouts and
	 * units from timeout.
	 */
	private void okHttpPost(final File file, String url, String moreInfo, String token, String extraParams,
	                        final JCFileParams  fileparam, JCTimeoutParam timeout, final long Offset){
		//instantiation
		final OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(timeout.getConnectTime(), timeout.getConnectTimeUnit())
				.readTimeout(timeout.getReadTime(), timeout.getReadTimeUnit())
				.writeTimeout(timeout.getWriteTime(), timeout.getWriteTimeUnit())
				.build();

		// moreInfo and extraParams are URI-encoded before they are set as header values.
		moreInfo = Uri.encode(moreInfo);
		extraParams = Uri.encode(extraParams);
		final long size = file.length();
		RandomAccessFile randomAccessFile = null;
		try {
			// Opened read-only, and seek positions the read at Offset. If opening fails,
			// randomAccessFile stays null.
			randomAccessFile = new RandomAccessFile(file, "r");
			randomAccessFile.seek(Offset);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The one-element array lets the anonymous Source update the last reported percentage.
		final float[] alreadyCount = {0};
		// Offset plus the stream's getUploadSize() forms the numerator of the progress percentage.
		final SpeedStream fileInputStream = SpeedStream.createStream(randomAccessFile);
		RequestBody requestBody = new RequestBody() {
			@Override
			public MediaType contentType() {
				return MediaType.parse("application/octet-stream");
			}
			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				try {
					sink.writeAll(new Source() {
						@Override
						public long read(Buffer sink, long byteCount) throws IOException {
							// Each call reads up to 8192 bytes into a fresh array whatever
							// byteCount asks for, then appends them to the okio buffer; returning
							// -1 at end of file ends sink.writeAll.
							byte[] bytes = new byte[8192];//每次读取8KB数据
							int s = fileInputStream.read(bytes, 0, 8192);

							// Example: Offset 0, size 1000 and 250 counted bytes give count 25;
							// with Offset 400 and 100 counted bytes it is also 50.
							float count = (Offset + fileInputStream.getUploadSize()) * 100 / size;
							//进度变化大于1时通知
							if( count - alreadyCount[0] > 1){
								alreadyCount[0] = count;
								JCClientThreadImpl.getInstance().post(new Runnable() {
									@Override
									public void run() {
										for (int i = 0; i < mCallbacks.size(); i++) {
											mCallbacks.get(i).onUploadFileUpdate(fileparam.getFileName(),(Offset + fileInputStream.getUploadSize())*100 / size);
											JCLog.info(TAG, "onUploadFile.FileName:"+fileparam.getFileName()+".percentage:"+(fileInputStream.getUploadSize()+Offset)*100 / size);
										}
									}
								}, true);
							}

							// Progress is computed before the end check, so the final read that
							// returns -1 can still post an update.
							if (s == -1) {
								return -1;
							} else {
								sink.write(bytes, 0, s);
								return s;
							}
						}

						@Override
						public Timeout timeout() {
							return Timeout.NONE.timeout(1, TimeUnit.SECONDS);
						}
						@Override
						public void close() throws IOException {
							fileInputStream.close();
						}
					});
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			@Override
			public long contentLength() throws IOException {
				// The body length leaves out the bytes before Offset: size 1000 and Offset 400
				// give 600.
				return size - Offset;
			}
		};

		//instantiation Request requestBuilder
		Request request = new Request.Builder()
				.url(url)
				.method("POST", requestBody)
				.addHeader("moreInfo", moreInfo)
				.addHeader("token", token)
				.addHeader("extraParams", extraParams)
				.build();
		//new call
		if (OkHttpClientlist.containsKey(file.getAbsolutePath())){
			OkHttpClientlist.remove(okHttpClient);
		}
		// Stored under the absolute path, replacing any earlier client for the same file, so
		// cancelUpload reaches only the latest upload of that file.
		OkHttpClientlist.put(file.getAbsolutePath(), okHttpClient);
		// enqueue runs the call on OkHttp's dispatcher threads, so both callbacks below post to
		// the client thread before they touch listeners.
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				JCClientThreadImpl.getInstance().post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < mCallbacks.size(); i++) {
							// Listeners receive the file name from fileparam, not the path,
							// together with the IOException.
							mCallbacks.get(i).onUploadFileError(fileparam.getFileName(), e);
							JCLog.error(TAG, "onUploadFileError.FileName:%s.Exception:%s", fileparam.getFileName(), e.toString());
						}
					}
				}, true);
			}
			//Get the server return data
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Any HTTP status, success or error, ends up here; the body text is forwarded to
				// onUploadFileResult through handler without a status check.
				ResponseBody body = response.body();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("fileparam", fileparam.getFileName());
				// body.string() reads the whole response into memory.
				String message = body.string();
				bundle.putString("result", message);
				msg.setData(bundle);
				handler.sendMessage(msg);
				call.cancel();
			}
		});
	}

	/**
	 * Unpacks the file name and response text from the Bundle keys fileparam and result set in
	 * onResponse, then posts onUploadFileResult to every listener on the client thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle response = msg.getData();
			final String fileParam = response.getString("fileparam");
			final String responseStr = response.getString("result");
			JCClientThreadImpl.getInstance().post(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < mCallbacks.size(); i++) {
						mCallbacks.get(i).onUploadFileResult(fileParam, responseStr);
						JCLog.info(TAG, "onUploadFileResult.FileName:%s.Response:%s", fileParam, responseStr);
					}
				}
			}, true);
		}
	};

	//turn params to string
	private String ParamsToString(JCFileParams params) {
		//获取属性名与值
		HashMap stringObjectHashMap = params.toMap();
		// Walks getNames() in order and appends name=value& for each name whose map value is not
		// null; with no such names the result is just ?, which the caller extends with appKey.
		// Values are concatenated as strings without encoding.
		String str = "?";
		List<String> names = params.getNames();
		for (String name : names) {
			if (stringObjectHashMap.get(name) != null){
				str += name + "=" + stringObjectHashMap.get(name) + "&";
			}
		}

		return str;
	}

	/** 数据对象 */
	private JCClient mClient;

	/** 回调对象 */
	private List<JCStorageCallback> mCallbacks = new ArrayList<>();

	/** 文件传输 */
	private SparseArray<JCStorageItem> mItems = new SparseArray<>();

	@Override
	protected void addCallback(JCStorageCallback callback) {
		// Duplicates are not checked, so a callback added twice is called twice; removeCallback
		// takes out one occurrence per call.
		mCallbacks.add(callback);
	}

	@Override
	protected  void  removeCallback(JCStorageCallback callback) {
		mCallbacks.remove(callback);
	}
}
