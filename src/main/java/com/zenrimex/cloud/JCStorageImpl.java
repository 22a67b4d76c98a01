/*
 * Implements storage by sending FileDeal requests to the native file engine and tracking each
 * running transfer. Upload and download index a successful item by its operation id, plus its
 * cookie when positive, and post a first update. Later engine notifications reach onNotify
 * carrying that operation id as their cookie. onNotify looks up the item, updates its state,
 * progress, size or reason, and posts an update or result to every registered callback. Finished,
 * failed and cancelled items are removed from both maps. Callbacks receive a clone, never the
 * tracked item.
 */
package com.zenrimex.cloud;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class JCStorageImpl extends JCStorage implements JCClientCallback, MtcEngine.MtcNotifyListener {
    static final String TAG = JCStorageImpl.class.getSimpleName();
    private List<JCStorageCallback> mCallbacks = new ArrayList<>();
    private JCClient mClient;
    /**
     * Keyed by the engine's operation id, which comes back as the cookie argument of onNotify.
     */
    private Map<Integer, JCStorageItem> mMarkIdAndJCStorageItemMap = new ConcurrentHashMap<>();
    /**
     * Keyed by the caller's cookie, and holds only items whose cookie is above 0.
     */
    private Map<Long, JCStorageItem> mCookieAndJCStorageItemMap = new ConcurrentHashMap<>();

    JCStorageImpl(JCClient client, JCStorageCallback callback) {
        if (client == null) {
            throw new RuntimeException("JCMessageChannel client cannot be null!");
        }
        if (callback == null) {
            throw new RuntimeException("JCStorage callback cannot be null!");
        }
        // An uninitialised client makes the constructor return before registering anything.
        // mClient then stays null, so every upload or download returns null.
        if (client.getState() == JCClient.STATE_NOT_INIT) {
            JCLog.error(TAG, "JCClient not initialized.");
            return;
        }
        mCallbacks.add(callback);
        mClient = client;
        mClient.addCallback(this);
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    /**
     * Posted tasks read mCallbacks only when they run, so clearing it here also drops
     * notifications queued but not yet delivered.
     */
    protected void destroyObj() {
        mCallbacks.clear();
        if (mClient != null) {
            mClient.removeCallback(this);
        }
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mClient = null;
    }

    /**
     * Uses FILE_EXIPIRE, so the uploaded file expires after 604,800 seconds.
     */
    public JCStorageItem uploadFile(String path, long cookie) {
        return uploadFileByExpireTime(path, FILE_EXIPIRE, cookie);
    }

    @Override
    public JCStorageItem uploadFileByExpireTime(String path, int expiredSeconds, long cookie) {
        // Returns null when not logged in or when the file is missing. A failed engine call
        // instead returns an item in ITEM_STATE_FAIL.
        if (mClient == null || mClient.getState() != JCClient.STATE_LOGINED) {
            JCLog.error(TAG, "uploadFile not login");
            return null;
        }
        if (!JCUtils.isFileExist(path)) {
            JCLog.error(TAG, "uploadFile file does not exist");
            return null;
        }
        JCStorageItem item = new JCStorageItem();
        // fileId is a fresh random UUID for the caller; internal lookups use operationId and
        // cookie instead.
        item.fileId = UUID.randomUUID().toString();
        item.direction = DIRECTION_UPLOAD;
        item.path = path;
        item.cookie = cookie;
        JCImParam.FileDeal param = new JCImParam.FileDeal();
        // 0: upload
        param.type = 0;
        param.path = path;
        param.expireTime = expiredSeconds;
        JCResult result = MtcImEngine.getInstance().dealFile(param);
        if (result.succ) {
            JCLog.info(TAG, "uploadFile");
            item.state = ITEM_STATE_TRANSFERRING;
            // result.longValue is narrowed to int for sessId. result.cookie becomes the
            // operationId that later notifications are matched against.
            item.sessId = (int) result.longValue;
            item.operationId = result.cookie;
            // Indexing is what lets onNotify and cancelFileByCookie find this item; an item that
            // is not added never receives progress or results.
            addStorageItem(item);
            notifyFileUpdate(item, true);
        } else {
            item.state = ITEM_STATE_FAIL;
            // A failed request is never indexed, so this single fail result is all its callbacks
            // will get.
            notifyFileResult(item, true);
        }
        return item;
    }

    @Override
    public JCStorageItem downloadFile(String uri, String savePath, long cookie) {
        if (mClient == null || mClient.getState() != JCClient.STATE_LOGINED) {
            JCLog.error(TAG, "uploadFile not login");
            return null;
        }
        JCStorageItem item = new JCStorageItem();
        item.fileId = UUID.randomUUID().toString();
        item.direction = DIRECTION_DOWNLOAD;
        item.uri = uri;
        item.path = savePath;
        item.cookie = cookie;
        JCImParam.FileDeal param = new JCImParam.FileDeal();
        // 1: download
        param.type = 1;
        param.uri = uri;
        param.path = savePath;
        JCResult result = MtcImEngine.getInstance().dealFile(param);
        if (result.succ) {
            JCLog.info(TAG, "downloadFile");
            item.state = ITEM_STATE_TRANSFERRING;
            item.sessId = (int) result.longValue;
            item.operationId = result.cookie;
            addStorageItem(item);
            notifyFileUpdate(item, true);
        } else {
            item.state = ITEM_STATE_FAIL;
            notifyFileResult(item, true);
        }
        return item;
    }

    @Override
    public boolean cancelFile(@NonNull JCStorageItem item) {
        if (item == null) {
            JCLog.error(TAG, "cancelFile item cannot be null");
            return false;
        }

        // Only items still INIT or TRANSFERRING get a cancel request sent to the engine; for any
        // other state the code only logs.
        if (item.state <= ITEM_STATE_TRANSFERRING) {
            JCImParam.FileDeal param = new JCImParam.FileDeal();
            // 2: cancel
            param.type = 2;
            param.path = item.path;
            param.uri = item.uri;
            // send selects which side the engine cancels: true for uploads, false for downloads.
            param.send = item.direction == JCStorage.DIRECTION_UPLOAD;
            JCResult result = MtcImEngine.getInstance().dealFile(param);
            if (result.succ) {
                JCLog.info(TAG, "File canceled successfully");
            } else {
                JCLog.info(TAG, "File cancellation failed");
            }
        } else {
            JCLog.error(TAG, "File cannot be cancelled");
        }
        // Whatever the engine returned, and whatever the earlier state, the item is marked
        // cancelled, untracked and reported, and the method returns true.
        item.state = ITEM_STATE_CANCEL;
        removeStorageItem(item);
        notifyFileResult(item, true);
        return true;
    }

    public boolean cancelFileByCookie(int cookie) {
        if (cookie > 0) {
            // The int cookie is widened to long to match the map keys. Values of 0 or below skip
            // the lookup and return false.
            JCStorageItem storageItem = mCookieAndJCStorageItemMap.get((long) cookie);
            if (storageItem != null) {
                return cancelFile(storageItem);
            }
        }
        return false;
    }

    @Override
    public void onLogin(boolean succ, int reason) {

    }

    @Override
    public void onLogout(int reason) {

    }

    @Override
    public void onClientStateChange(int state, int previousState) {

    }

    @Override
    public void onNotify(String name, int cookie, String val) {
        if (!JCImNotify.canDealStorage(name)) {
            return;
        }
        JCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, val == null ? "" : val);
        JCImNotify imNotify = new JCImNotify();
        // Storage is an inner class of JCImNotify, so an enclosing instance is created just to
        // parse this notification.
        JCImNotify.Storage storage = imNotify.new Storage(name, val);

        // 1: progress, 2: send ok, 3: send fail, 4: receive ok, 5: receive fail
        if (storage.type == 2 ||
                storage.type == 4) {
            JCStorageItem item = getStorageItem(cookie);
            if (item != null) {
                item.state = ITEM_STATE_OK;
                // Only a send-ok payload carries the uploaded uri and file size. On receive-ok the
                // item keeps the uri and size it already had.
                if (storage.type == 2) {
                    item.uri = storage.sendOk.uri;
                    item.fileSize = storage.sendOk.fileSize;
                }
                notifyFileResult(item, false);
                removeStorageItem(item);
            }
        } else if (storage.type == 3) {
            JCStorageItem item = getStorageItem(cookie);
            if (item != null) {
                item.state = ITEM_STATE_FAIL;
                item.reason = translateFromMtc(storage.sendFail.statusCode);
                notifyFileResult(item, false);
                removeStorageItem(item);
            }
        } else if (storage.type == 5) {
            JCStorageItem item = getStorageItem(cookie);
            if (item != null) {
                item.state = ITEM_STATE_FAIL;
                item.reason = translateFromMtc(storage.recvFail.statusCode);
                notifyFileResult(item, false);
                removeStorageItem(item);
            }
        } else if (storage.type == 1) {
            // Progress keeps the item tracked and posts an update; totalSize overwrites fileSize
            // on each notification.
            JCStorageItem item = getStorageItem(cookie);
            if (item != null) {
                item.state = ITEM_STATE_TRANSFERRING;
                item.progress = storage.storageProgress.progress;
                item.fileSize = storage.storageProgress.totalSize;
                notifyFileUpdate(item, false);
            }
        }
    }

    /**
     * Clones the item at call time, so callbacks see the values as of this moment even if later
     * notifications change the tracked item. delay is passed straight to the poster: true from
     * upload, download and cancel, false from onNotify.
     */
    private void notifyFileUpdate(final JCStorageItem item, boolean delay) {
        JCLog.info(TAG, "async:%b notifyFileUpdate progress:%d", delay, item.progress);
        final JCStorageItem copyItem = item.clone();
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "File status update");
                for (JCStorageCallback callback : mCallbacks) {
                    callback.onFileUpdate(copyItem);
                }
            }
        }, delay);
    }

    private void notifyFileResult(final JCStorageItem item, boolean delay) {
        JCLog.info(TAG, "async:%b notifyFileResult %b", delay, item.state == ITEM_STATE_OK);
        final JCStorageItem copyItem = item.clone();
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "File transfer result update");
                for (JCStorageCallback callback : mCallbacks) {
                    callback.onFileResult(copyItem);
                }
            }
        }, delay);
    }

    /**
     * Logs and returns null for an unknown id, such as one already finished or cancelled; every
     * caller then skips the notification.
     */
    private JCStorageItem getStorageItem(int operationId) {
        JCStorageItem item = mMarkIdAndJCStorageItemMap.get(operationId);
        if (item == null) {
            JCLog.error(TAG, "The file transfer was not found");
        }
        return item;
    }

    private void addStorageItem(JCStorageItem item) {
        if (item != null) {
            mMarkIdAndJCStorageItemMap.put(item.operationId, item);
            if (item.cookie > 0) {
                mCookieAndJCStorageItemMap.put(item.cookie, item);
            }
        }
    }

    private void removeStorageItem(JCStorageItem item) {
        if (item != null) {
            mMarkIdAndJCStorageItemMap.remove(item.operationId);
            if (item.cookie > 0) {
                mCookieAndJCStorageItemMap.remove(item.cookie);
            }
        }
    }

    @Override
    protected void addCallback(JCStorageCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCStorageCallback callback) {
        mCallbacks.remove(callback);
    }

    @JCStorage.StorageReason
    int translateFromMtc(int code) {
        @JCStorage.StorageReason int r =
                JCStorage.REASON_OTHER;
        switch (code) {
            // upload timeout
            case 2001:
                r = JCStorage.REASON_TIMEOUT;
                break;
            // file expired
            case 2002:
                r = JCStorage.REASON_EXPIRE;
                break;
        }
        return r;
    }
}
