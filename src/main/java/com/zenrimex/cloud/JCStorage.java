/*
 * Declares the public file upload and download API and its constant sets, and keeps one shared
 * instance. create builds a JCStorageImpl only on the first call and afterwards returns that same
 * instance. destroy releases the instance later, on the client thread. The reason, item-state and
 * direction constants are the values carried by a JCStorageItem.
 */
package com.zenrimex.cloud;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class JCStorage {

    @IntDef({REASON_NONE, REASON_NOT_LOGIN, REASON_NETWORK, REASON_TOOLARGE, REASON_TIMEOUT, REASON_EXPIRE, REASON_OTHER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StorageReason {
    }

    public static final int REASON_NONE = 0;
    public static final int REASON_NOT_LOGIN = 1;
    public static final int REASON_NETWORK = 2;
    public static final int REASON_TOOLARGE = 30;
    public static final int REASON_TIMEOUT = 31;
    public static final int REASON_EXPIRE = 32;
    public static final int REASON_OTHER = 100;


    @IntDef({ITEM_STATE_INIT, ITEM_STATE_TRANSFERRING, ITEM_STATE_OK, ITEM_STATE_FAIL, ITEM_STATE_CANCEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemState {
    }

    public static final int ITEM_STATE_INIT = 0;
    public static final int ITEM_STATE_TRANSFERRING = 1;
    public static final int ITEM_STATE_OK = 2;
    public static final int ITEM_STATE_FAIL = 3;
    public static final int ITEM_STATE_CANCEL = 4;

    @IntDef({DIRECTION_UPLOAD, DIRECTION_DOWNLOAD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemDirection {
    }

    public static final int DIRECTION_UPLOAD = 0;
    public static final int DIRECTION_DOWNLOAD = 1;

    /**
     * MAX_FILE_SIZE equals 104,857,600. FILE_EXIPIRE is 7 × 24 × 3600 = 604,800 seconds, the
     * expiry uploadFile passes on.
     */
    static final int MAX_FILE_SIZE = 100 * 1024 * 1024;
    static final int FILE_EXIPIRE = 7 * 24 * 3600;
    private static JCStorage sStorage;

    /**
     * A repeat call returns the existing object, and the client and callback given to it are not
     * registered.
     */
    public static JCStorage create(JCClient client, JCStorageCallback callback) {
        if (sStorage != null) {
            return sStorage;
        }
        sStorage = new JCStorageImpl(client, callback);
        return sStorage;
    }

    public static void destroy() {
        // Teardown is posted rather than run inline, so sStorage stays set until the client thread
        // runs the task. A create call made before then still returns the old instance.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (sStorage != null) {
                    sStorage.destroyObj();
                    sStorage = null;
                }
            }
        });
    }

    /**
     * 上传文件
     * @param path  文件路径
     * @param expiredSeconds 文件过期时间
     * @param cookie 调用时传入 jcCookie 若无填0
     * @return JCStorageItem 文件管理对象
     */
    public abstract JCStorageItem uploadFileByExpireTime(String path, int expiredSeconds, long cookie);

    /**
     * 下载文件
     *
     * @param uri        文件uri
     * @param path       存储路径
     * @param cookie     调用时传入 jcCookie 若无填0
     * @return JCStorageItem 文件管理对象
     */
    public abstract JCStorageItem downloadFile(String uri, String path, long cookie);


    /***
     * 取消上传
     * @param fileItem
     * @return true：取消成功；false：取消失败
     */
    public abstract boolean cancelFile(@NonNull JCStorageItem fileItem);

    /**
     * Only a positive cookie can match, because items are indexed by cookie only when it is above
     * 0.
     */
    public abstract boolean cancelFileByCookie(int cookie);

    protected abstract void addCallback(JCStorageCallback callback);

    protected abstract void removeCallback(JCStorageCallback callback);

    protected abstract void destroyObj();
}
