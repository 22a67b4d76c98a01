/*
 * Connects the cloud SDK objects (client, message channel, storage, account and group) to a local
 * JCCloudDatabase and to one upper-layer listener, and serves as the callback for all five. SDK
 * callbacks are moved onto a single background handler thread through dispatchIm, where they write
 * to the database. Listener notifications are posted to the main looper through dispatchMain.
 * Asynchronous requests return an operation id that is registered with JCOperationCacheDeal, and
 * the matching SDK callback resolves it with dealOperation. Public methods such as
 * setConversationDnd report back to a CloudOperationBlock this way. initialize must run first, and
 * a successful login opens the per-user database and save directories that later message handling
 * depends on.
 */
package com.zenrimex.cloud.wrapper;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenrimex.cloud.JCAccount;
import com.zenrimex.cloud.JCAccountCallback;
import com.zenrimex.cloud.JCAccountContact;
import com.zenrimex.cloud.JCAccountItem;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.JCClientCallback;
import com.zenrimex.cloud.JCGroup;
import com.zenrimex.cloud.JCGroupCallback;
import com.zenrimex.cloud.JCGroupItem;
import com.zenrimex.cloud.JCGroupMember;
import com.zenrimex.cloud.JCLog;
import com.zenrimex.cloud.JCMessageChannel;
import com.zenrimex.cloud.JCMessageChannelCallback;
import com.zenrimex.cloud.JCMessageChannelConversation;
import com.zenrimex.cloud.JCMessageChannelItem;
import com.zenrimex.cloud.JCStorage;
import com.zenrimex.cloud.JCStorageCallback;
import com.zenrimex.cloud.JCStorageItem;
import com.zenrimex.cloud.JCUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 云模式管理器
 */
public class JCCloudManager implements JCClientCallback,
        JCStorageCallback,
        JCMessageChannelCallback,
        JCAccountCallback,
        JCGroupCallback {

    private static final String TAG = "JCCloudManager";

    /**
     * When false, storage callbacks are ignored and notifyNeedFileUrl asks the listener for a file
     * URL instead of uploading through mStorage.
     */
    private boolean mUseZenrimexStorge = false;

    private Context mContext;
    private boolean mAutoCreateConversation;

    /**
     * Set by initialize to whether the new client reports STATE_IDLE, and cleared by uninitialize.
     * isInit exposes it within the package.
     */
    private boolean mInit;

    /**
     * Created in initialize. mClient is created first because the message channel, storage and
     * group are all built from it.
     */
    public JCClient mClient;
    public JCMessageChannel mMessageChannel;
    public JCStorage mStorage;
    public JCAccount mAccount;
    public JCGroup mGroup;
    public JCCloudDatabase mCloudDatabase;

    /**
     * Background looper thread used by dispatchIm. Because it is one thread, database work posted
     * to it runs in posting order. dispatchIm and dispatchImDelay rebuild it when it is null or
     * has quit.
     */
    private Handler mThreadHandler;
    private HandlerThread mHandlerThread;
    /**
     * Main-looper handler for listener callbacks. It is created in initialize, or on demand by
     * dispatchMain if that runs first.
     */
    private Handler mMainHandler;
    /**
     * Set on login to the app's external files directory named after the user id. mThumbSaveDir is
     * its thumb subdirectory, where received thumbnails are saved under random UUID .jpg names.
     */
    public String mFileSaveDir;
    public String mThumbSaveDir;
    /**
     * The single listener. Every notify method checks it for null on the main thread, so a
     * listener set later only sees events posted after that point.
     */
    private JCCloudManagerCallback mJCCloudManagerCallback;

    private JCCloudManager() {}

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * single instance is built lazily and exactly once without explicit locking.
     */
    private static final class JCCloudManagerHolder {
        private static final JCCloudManager INSTANCE = new JCCloudManager();
    }

    public static JCCloudManager getInstance() {
        return JCCloudManagerHolder.INSTANCE;
    }

    /**
     * 设置是否使用Juphoon的存储上传
     * @param useZenrimexStorge 是否
     */
    public void setUseZenrimexStorge(boolean useZenrimexStorge) {
        mUseZenrimexStorge = useZenrimexStorge;
    }

    public void setCloudManagerCallback(JCCloudManagerCallback cloudManagerCallback) {
        mJCCloudManagerCallback = cloudManagerCallback;
    }

    public JCCloudManagerCallback getCloudManagerCallback() {
        return mJCCloudManagerCallback;
    }

    public void setAutoCreateConversation(boolean autoCreateConversation) {
        mAutoCreateConversation = autoCreateConversation;
    }

    boolean isInit() {
        return mInit;
    }

    /**
     * Returns true only when the freshly created client is in STATE_IDLE. Login, dispatch to
     * mMessageChannel, mAccount or mGroup, and setThumbSaveDir all rely on the objects created
     * here.
     */
    public boolean initialize(Context context, String appKey, JCClient.CreateParam createParam) {
        mContext = context;

        mClient = JCClient.create(context, appKey, this, createParam);
        mMessageChannel = JCMessageChannel.create(mClient, this);
        mStorage = JCStorage.create(mClient, this);
        mAccount = JCAccount.create(this);
        mGroup = JCGroup.create(mClient, this);
        mCloudDatabase = JCCloudDatabase.getInstance();

        mMainHandler = new Handler(Looper.getMainLooper());
        // start() must come before getLooper(), which waits until the thread's looper exists, so
        // the Handler below is bound to the running background thread.
        mHandlerThread = new HandlerThread("HandlerThread");
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper());
        mInit = mClient.getState() == JCClient.STATE_IDLE;
        return mInit;
    }

    /**
     * Destroys the storage and message channel before the client they were created from, then
     * quits the background thread. mInit is cleared even when initialize never ran. A later
     * dispatchIm starts a fresh thread.
     */
    public void uninitialize() {
        if (null != mClient) {
            JCStorage.destroy();
            JCMessageChannel.destroy();
            JCClient.destroy();
            mStorage = null;
            mMessageChannel = null;
            mClient = null;
            mHandlerThread.quit();
            mHandlerThread = null;
            mThreadHandler = null;
        }
        mInit = false;
    }

    @Override
    public void onLogin(boolean result, int reason) {
        // Setup happens only on success. The database and both save directories are keyed by the
        // logged-in user id, so they are prepared here before message callbacks write into them.
        if (result) {
            mCloudDatabase.open(mContext, mClient.getUserId());
            mFileSaveDir = mContext.getExternalFilesDir(mClient.getUserId()).getAbsolutePath();
            File fileThumbSaveDir = new File(mFileSaveDir, "thumb");
            if (!fileThumbSaveDir.exists()) {
                fileThumbSaveDir.mkdirs();
            }
            mThumbSaveDir = fileThumbSaveDir.getAbsolutePath();

            // Runs on the background thread like the other database writes, so it queues behind
            // any writes already posted.
            dispatchIm(() -> {
                // 处理登陆用户自己的servueUid
                JCCloudDatabase.getInstance().saveUserServerUid(mClient.getUserId(), mClient.getServerUid());
            });
        }
        // The listener hears about both success and failure, and only after the local setup above
        // has been done.
        if (mJCCloudManagerCallback != null) {
            mJCCloudManagerCallback.onLogin(result, reason);
        }
    }

    @Override
    public void onLogout(int reason) {
        // The database is closed and message sync is stopped before the listener is told about the
        // logout.
        mCloudDatabase.close();
        JCMessageFetchManager.getInstance().stopSync();
        if (mJCCloudManagerCallback != null) {
            mJCCloudManagerCallback.onLogout(reason);
        }
    }

    @Override
    public void onClientStateChange(int state, int oldState) {
        // Only the transition into STATE_LOGINED starts the chain. Each step starts from the
        // previous step's callback without checking its success flag, so contacts still refresh if
        // the group refresh failed. Conversations then refresh incrementally from the stored
        // conversation query time, which is read on the background thread.
        if (state == JCClient.STATE_LOGINED) {
            // 1s后依次刷新群组、联系人和会话
            dispatchMainDelay(() -> {
                JCGroupWrapper.refreshGroups((succ, error, object) -> {
                    refreshContacts((succ1, error1, object1) -> {
                        dispatchIm(() -> {
                            JCMessageWrapper.refreshConversations(mCloudDatabase.getServerConversationQueryTime(), (succ2, error2, object2) -> {

                            });
                        });
                    });
                });

            }, 1000);
        }
    }

    @Override
    public void onFileUpdate(JCStorageItem jcStorageItem) {
        if (mUseZenrimexStorge) {
            // Storage events reach the operation cache only when Zenrimex storage is enabled.
            JCOperationCacheDeal.getInstance().dealOperation(jcStorageItem.getOperationId(), true, 0, jcStorageItem);
        }
    }

    @Override
    public void onFileResult(JCStorageItem jcStorageItem) {
        // Both the update and the final result are forwarded under the storage item's operation
        // id. Only the final result then removes the non-auto-deleted operation registered by
        // uploadMessageThumb or uploadMessageFile.
        if (mUseZenrimexStorge) {
            JCOperationCacheDeal.getInstance().dealOperation(jcStorageItem.getOperationId(), true, 0, jcStorageItem);
            JCOperationCacheDeal.getInstance().removeNotAutoDelOperation(jcStorageItem.getOperationId());
        }
    }

    @Override
    public void onMessageSendUpdate(JCMessageChannelItem jcMessageChannelItem) {
        // Persists the send state on the background thread. For state 2 it also advances the
        // received mark for the conversation. For type 0 messages it also refreshes contacts when
        // the peer is missing from the stored server contacts.
        dispatchIm(() -> {
            mCloudDatabase.updateMessage(jcMessageChannelItem);
            if (jcMessageChannelItem.getState() == 2) {
                // TODO server消息会话已读机制要不要过滤群聊
                // 标记消息对端已读 消息对端已收
                markRecvIfNeed(jcMessageChannelItem.getServerUid(), jcMessageChannelItem.getServerMessageId());

                // 单聊添加联系人 如果找不到或者未在好友列表里面
                if (jcMessageChannelItem.getType() == 0) {
                    // 未找到联系人或者不在联系人中的 重新刷新一次联系人
                    JCServerContactData contact = mCloudDatabase.queryServerContact(jcMessageChannelItem.getServerUid());
                    // Example: a peer with no stored row, or a row whose type is 0 or less,
                    // triggers an incremental contact refresh from the stored contacts query time.
                    // A peer with type 15 does not.
                    if (null == contact || contact.type <= 0) {
                        mAccount.refreshContacts(mCloudDatabase.getServerContactsQueryTime());
                    }
                }
            }

            mCloudDatabase.updateMessage(jcMessageChannelItem);
        });
    }

    @Override
    public void onMessageRecv(JCMessageChannelItem jcMessageChannelItem) {
        // The sender's user id and server uid pair is stored first, so it exists before the
        // message row is added.
        dispatchIm(() -> {
            mCloudDatabase.saveUserServerUid(jcMessageChannelItem.getUserId(), jcMessageChannelItem.getSenderUid());
            markRecvIfNeed(jcMessageChannelItem.getServerUid(), jcMessageChannelItem.getServerMessageId());
            if (jcMessageChannelItem.getDirection() == 1
                    && !TextUtils.isEmpty(jcMessageChannelItem.getFileUri())) {
                // 接受文件 此时不是逾期的状态
                jcMessageChannelItem.setState(0);
            }

            // addMessage returns the local row id. A result of -1 leaves the cookie unset, but the
            // thumbnail download below is still started with that value.
            long messageId = mCloudDatabase.addMessage(jcMessageChannelItem, true);
            if (messageId != -1) {
                jcMessageChannelItem.setCookie(messageId);
            }

            // Each message with a thumb URI gets a download to a new <thumb dir>/<random UUID>.jpg
            // path. The local message id is passed along so the downloaded file can be tied back
            // to the row.
            if (!TextUtils.isEmpty(jcMessageChannelItem.getThumbUri())) {
                // 有缩略图 下载
                JCMessageWrapper.downloadThumbFile(messageId, jcMessageChannelItem.getThumbUri(),
                        String.format("%s/%s.jpg", getInstance().mThumbSaveDir, UUID.randomUUID().toString()));
            }
        });
    }

    @Override
    public void onMessageListRecv(List<JCMessageChannelItem> messageList) {
        // A null list is dropped before anything is posted. An empty list posts work that changes
        // nothing.
        if (null == messageList) {
            return;
        }

        dispatchIm(() -> {
            // Collects only rows actually added, each read back from the database, so a batch made
            // entirely of rejected messages skips the conversation update.
            List<JCConversationMessageData> addMessages = new ArrayList<>();

            for (JCMessageChannelItem message : messageList) {
                mCloudDatabase.saveUserServerUid(message.getUserId(), message.getSenderUid());
                markRecvIfNeed(message.getServerUid(), message.getServerMessageId());
                if (message.getDirection() == 1
                        && !TextUtils.isEmpty(message.getFileUri())) {
                    // 接受文件 此时不是逾期的状态
                    message.setState(0);
                }
                // Passes false where onMessageRecv passes true. The received mark and uid mapping
                // above are handled per message before each insert.
                long messageId = mCloudDatabase.addMessage(message, false);
                if (messageId != -1) {
                    message.setCookie(messageId);
                    addMessages.add(mCloudDatabase.queryMessage(messageId));
                }

                if (!TextUtils.isEmpty(message.getThumbUri())) {
                    // 有缩略图 下载
                    JCMessageWrapper.downloadThumbFile(messageId, message.getThumbUri(),
                            String.format("%s/%s.jpg", getInstance().mThumbSaveDir, UUID.randomUUID().toString()));
                }
            }

            // Only the conversation of the first added message is updated, once per batch rather
            // than once per message. Example: three added rows update the conversation of the
            // first row only.
            if (addMessages.size() > 0) {
                // 群组消息会有多个userId 这里更新一下对应的conversation
                mCloudDatabase.updateConversation(mCloudDatabase.queryConversation(addMessages.get(0).getConversationId()));
            }
        });
    }

    @Override
    public void onRefreshConversation(int operationId, boolean result, List<JCMessageChannelConversation> conversations, int reason, long updateTime, String refreshServerUid) {
        // Everything runs on the background thread, so stored conversations exist before the
        // operation result below reads them back.
        dispatchIm(() -> {
            if (result) {
                if (TextUtils.isEmpty(refreshServerUid)) {
                    // 全量刷才更新对应时间
                    mCloudDatabase.setServerConversationQueryTime(updateTime);
                }
                for (JCMessageChannelConversation conversation : conversations) {
                    // 直接转成了当前的会话数据
                    JCCloudDatabase.getInstance().saveServerConversation(conversation);
                }

                // 处理没有userId（服务器uid）的会话 转换成服务器uid 云模式处理 前后台无差别
                fetchUserIdByNoUserId1To1Conversation();

                // 开始同步消息
                dispatchMain(() -> {
                    JCMessageFetchManager.getInstance().startSync();
                });
            }

            // Built after the save loop, so each entry is the stored server conversation read back
            // by server uid. On failure the list stays empty and is still passed to the operation
            // cache.
            List<JCServerConversationData> serverConversationList = new ArrayList<>();
            if (result) {
                for (JCMessageChannelConversation item : conversations) {
                    serverConversationList.add(mCloudDatabase.queryServerConversation(item.getServerUid()));
                }
            }
            JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, serverConversationList);
        });
    }

    @Override
    public void onFetchMessageResult(int operationId, boolean result, int reason) {
        // Operations started by JCMessageFetchManager are claimed there. When fetchResult returns
        // true, the operation cache is not consulted.
        if (JCMessageFetchManager.getInstance().fetchResult(operationId, result)) {
            return;
        }
        JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, null);
    }

    @Override
    public void onMarkReadResult(int operationId, boolean result, int reason) {
        // Mark-read results carry no payload, so the cache receives null together with the SDK
        // reason. Draw-back results follow the same pattern.
        JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, null);
    }

    @Override
    public void onMarkRecvResult(int operationId, boolean result, int reason) {
    }

    @Override
    public void onReceiveMarkRead(String serverUid, long serverMessageId) {
        // Applies the peer's read position to the stored server conversation on the background
        // thread, queued after any message writes already posted.
        dispatchIm(() -> {
            JCCloudDatabase.getInstance().updateServerConversationOtherRead(serverUid, serverMessageId);
        });
    }

    @Override
    public void onReceiveMarkRecv(String serverUid, long serverMessageId) {
        dispatchIm(() -> {
            JCCloudDatabase.getInstance().updateServerConversationOtherRecv(serverUid, serverMessageId);
        });
    }

    @Override
    public void onDrawBackMessageResult(int operationId, boolean result, int reason) {
        JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, null);
    }

    @Override
    public void onQueryUserStatusResult(int operationId, boolean result, List<JCAccountItem> accountItemList) {
    }

    @Override
    public void onQueryServerUidResult(int operationId, boolean result, Map<String, String> serverUids) {
        // Each entry maps an app user id (key) to a server uid (value). It is stored in the same
        // (user id, server uid) order used at login. The result flag is not checked here, and a
        // null map is skipped.
        dispatchIm(() -> {
            if (null != serverUids) {
                // appUid ---> serverUid
                for (Map.Entry<String, String> e : serverUids.entrySet()) {
                    mCloudDatabase.saveUserServerUid(e.getKey(), e.getValue());
                }
            }
        });
    }

    @Override
    public void onQueryUserIdResult(int operationId, boolean result, Map<String, String> userIds) {
        dispatchIm(() -> {
            // Here keys are server uids and values are user ids, so the arguments are swapped to
            // keep the (user id, server uid) order. A failure, a null map or an empty map stores
            // nothing. These results answer the batches sent by
            // fetchUserIdByNoUserId1To1Conversation.
            if (result && null != userIds && !userIds.isEmpty()) {
                // clientUid ---> userId
                for (Map.Entry<String, String> e : userIds.entrySet()) {
                    mCloudDatabase.saveUserServerUid(e.getValue(), e.getKey());
                }
            }
        });
    }

    @Override
    public void onRefreshContacts(int operationId, boolean result, List<JCAccountContact> contacts, long updateTime, boolean fullUpdate) {
        dispatchIm(() -> {
            // Each contact is merged, then the new query time is stored so the next refresh is
            // incremental from it. The listener is notified on the main thread only on success.
            // The operation is always resolved with reason 0 and the raw contact list.
            if (result) {
                for (JCAccountContact contact : contacts) {
                    mCloudDatabase.dealServerContact(contact);
                }
                mCloudDatabase.setServerContactsQueryTime(updateTime);
                dispatchMain(() -> {
                    if (mJCCloudManagerCallback != null)
                        mJCCloudManagerCallback.onServerContactChange();
                });
            }
            JCOperationCacheDeal.getInstance().dealOperation(operationId, result, 0, contacts);
        });
    }

    @Override
    public void onDealContact(int operationId, boolean result, int reason) {
        // Resolves first, then on success starts an incremental contact refresh directly on the
        // callback thread, not through dispatchIm.
        JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, null);
        if (result) {
            // 刷新一次联系人
            mAccount.refreshContacts(mCloudDatabase.getServerContactsQueryTime());
        }
    }

    @Override
    public void onContactsChange(List<JCAccountContact> contactList) {
        // Pushed changes are applied locally first. An incremental refresh then fetches anything
        // newer than the stored query time.
        dispatchIm(() -> {
            for (JCAccountContact contact : contactList) {
                mCloudDatabase.dealServerContact(contact);
            }
            // TODO 是否需要直接刷全量
            mAccount.refreshContacts(mCloudDatabase.getServerContactsQueryTime());
        });
    }

    @Override
    public void onSetContactDnd(int operationId, boolean result, int reason) {
        // Resolution happens before the refresh, so a caller's block runs without waiting for the
        // refreshed contacts to be stored.
        JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, null);
        if (result) {
            dispatchIm(() -> {
                // TODO 是否需要直接刷全量
                mAccount.refreshContacts(mCloudDatabase.getServerContactsQueryTime());
            });
        }
    }

    /**
     * 通知处理文件 需要交给上层dispatch
     */
    void notifyPreDealFileTransfer(JCConversationMessageData message) {
        // The listener gets first refusal. If it returns false, the upload or URL-request path in
        // notifyNeedFileUrl runs. With no listener set, nothing happens at all.
        dispatchMain(() -> {
            if (mJCCloudManagerCallback != null && !mJCCloudManagerCallback.onPreDealFileTransfer(message)) {
                notifyNeedFileUrl(message);
            }
        });
    }

    /**
     * 获取userId未知的1对1会话 同步userId
     */
    private void fetchUserIdByNoUserId1To1Conversation() {
        // Runs on the background thread and sends the server uids of one-to-one conversations that
        // have no user id to queryUserId, in batches of at most 10. Example: 23 uids give calls of
        // 10, 10 and 3. Exactly 20 give two calls and no empty third call, because of the size
        // check below.
        dispatchIm(() -> {
            List<String> list = mCloudDatabase.queryNoUserId1To1Conversations();
            List<String> query = new ArrayList<String>();
            // 分批处理 每次10条
            for (String serverUid : list) {
                query.add(serverUid);
                if (query.size() == 10) {
                    getInstance().mAccount.queryUserId(query);
                    // A new list is created instead of clearing the old one, because the previous
                    // list has already been handed to queryUserId.
                    query = new ArrayList<String>();
                }
            }
            if (query.size() > 0) {
                getInstance().mAccount.queryUserId(query);
            }
        });
    }


    /**
     * 获取群组列表结果
     *
     * @param updateTime 返回的更新时间
     * @param baseTime 本地的基准时间
     * @param fullUpdate 是否全量
     */
    @Override
    public void onFetchGroups(int operationId, boolean result, int reason, List<JCGroupItem> groups, long updateTime, long baseTime, boolean fullUpdate) {
        // When the server's base time is newer than the stored list time, the reply is discarded
        // and a fetch from the stored time is started. The operation then resolves as failed with
        // no groups. Example: with a stored time of 150, a base time of 200 refetches from 150. A
        // base time of 150 is accepted, and the stored time becomes updateTime.
        dispatchIm(() -> {
            boolean dealedResult = result;
            if (result) {
                // 检查是否是最新的数据
                long lastUpdateTime = mCloudDatabase.getGroupListLastUpdateTime();
                if (baseTime > lastUpdateTime) {
                    // 有新的数据 需要重新拉
                    dealedResult = false;
                    mGroup.fetchGroups(lastUpdateTime);
                } else {
                    // Fetched groups are applied with needCreateConversation false, so unlike
                    // pushed changes in onGroupListChange they never create conversations.
                    mCloudDatabase.setGroupListLastUpdateTime(updateTime);
                    // 是否全量更新
                    if (fullUpdate) {
                        // A full update clears every stored group before the changes are applied,
                        // so groups missing from the reply are removed.
                        mCloudDatabase.deleteAllGroups();
                    }

                    // 处理数据变更
                    dealGroupChange(false, groups);
                }
            }

            JCOperationCacheDeal.getInstance().dealOperation(operationId, dealedResult, reason, dealedResult ? groups : null);
        });
    }

    @Override
    public void onFetchGroupInfo(int operationId, boolean result, int reason,
            JCGroupItem groupItem, List<JCGroupMember> members, long updateTime, long baseTime, boolean fullUpdate) {
        // Accepted only when the group is already stored and the reply's base time is not newer
        // than that group's stored update time. Otherwise the operation fails without starting a
        // refetch. Member changes are applied before the group row and its update time are
        // written.
        dispatchIm(() -> {
            boolean dealedResult = result;
            if (result) {
                // 判断是否需要更新 基准条件以后再说
                JCGroupData groupData = mCloudDatabase.queryGroup(groupItem.getGroupId());
                if (groupData == null) {
                    // 未找到该群组 失败了
                    dealedResult = false;
                } else {
                    // 检查是否是最新的数据
                    long lastUpdateTime = groupData.updateTime;
                    if (baseTime > lastUpdateTime) {
                        // 有新的数据 需要重新拉
                        dealedResult = false;
                    } else {
                        // 更新群成员 后续优化 这里都是全量的
                        dealGroupMemberChange(members);
                        mCloudDatabase.updateGroup(groupItem);
                        mCloudDatabase.updateGroupLastUpdateTime(groupItem.getGroupId(), updateTime);
                    }
                }
            } else {
                // Apart from this reason, a failed fetch leaves the stored group untouched. The
                // operation resolves as failed in either case.
                if (reason == 26) {
                    // 群组未找到 删掉群组
                    mCloudDatabase.deleteGroup(groupItem);
                }
            }
            // The payload is the group id on both success and failure.
            JCOperationCacheDeal.getInstance().dealOperation(operationId, dealedResult, reason, groupItem.getGroupId());
        });
    }

    @Override
    public void onGroupListChange(List<JCGroupItem> groupList, long updateTime, long baseTime) {
        // Pushed changes are applied in both branches. When the base time is ahead, the stored
        // list time is left unchanged and a fetch from it is started as well. Pushed additions
        // create group conversations.
        dispatchIm(() -> {
            // 检查是否是最新的数据
            long lastUpdateTime = mCloudDatabase.getGroupListLastUpdateTime();
            if (baseTime > lastUpdateTime) {
                // 有新的数据 需要重新拉
                mGroup.fetchGroups(lastUpdateTime);
            } else {
                mCloudDatabase.setGroupListLastUpdateTime(updateTime);
            }
            // 处理数据变更
            dealGroupChange(true, groupList);
        });
    }

    @Override
    public void onGroupInfoChange(String groupId, List<JCGroupMember> memberList, long updateTime, long baseTime) {
        // A group that is not stored is ignored. Otherwise a base time newer than the group's
        // stored update time starts a group info fetch from that time, in place of applying the
        // pushed members.
        dispatchIm(() -> {
            // 判断是否需要更新 基准条件以后再说
            JCGroupData groupData = mCloudDatabase.queryGroup(groupId);
            if (groupData == null) {
                // 未找到该群组 失败了
                return;
            } else {
                // 检查是否是最新的数据
                long lastUpdateTime = groupData.updateTime;
                if (baseTime > lastUpdateTime) {
                    // 有新的数据 需要重新拉
                    mGroup.fetchGroupInfo(groupId, lastUpdateTime);
                } else {
                    // 更新群成员 后续优化 这里都是全量的
                    dealGroupMemberChange(memberList);
                    mCloudDatabase.updateGroupLastUpdateTime(groupId, updateTime);
                }
            }
        });
    }

    @Override
    public void onCreateGroup(int operationId, boolean result, int reason, JCGroupItem groupItem, long updateTime, long baseTime) {
        dispatchIm(() -> {
            // The new group and its update time are stored before the operation is resolved.
            // Resolution is then posted to the main thread from the background thread, so the
            // block runs after these writes. A null group item resolves with 0 as the payload.
            if (result) {
                // 更新群列表(中间会有更新 baseTime和前端的会冲突)
                // TODO baseTime
                mCloudDatabase.addGroup(groupItem);
                mCloudDatabase.updateGroupLastUpdateTime(groupItem.getGroupId(), updateTime);
            }

            dispatchMain(() -> {
                // 应该是先处理
                if (groupItem != null) {
                    JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, groupItem.getGroupId());
                } else {
                    JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, 0);
                }
            });
        });
    }

    @Override
    public void onUpdateGroup(int operationId, boolean result, int reason, String groupId) {
        // Resolved at once on the callback thread. On success, the stored group is refetched from
        // its own update time so the change is pulled back in. onDealMembers and onSetGroupDnd
        // follow the same pattern.
        JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, groupId);
        if (result) {
            dispatchIm(() -> {
                JCGroupData data = mCloudDatabase.queryGroup(groupId);
                if (null != data) {
                    mGroup.fetchGroupInfo(data.getServerUid(), data.getUpdateTime());
                }
            });
        }
    }

    @Override
    public void onDissolve(int operationId, boolean result, int reason, String groupId) {
        dispatchIm(() -> {
            if (result) {
                // 更新群列表(中间会有更新 baseTime和前端的会冲突)
                JCGroupItem item = new JCGroupItem(groupId, 0);
                mCloudDatabase.deleteGroup(item);
            }
            JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, groupId);
        });
    }

    @Override
    public void onLeave(int operationId, boolean result, int reason, String groupId, long updateTime, long baseTime) {
        // The group is deleted and the list time advanced only when the stored list is current.
        // Otherwise the group stays for now and a fetch from the stored time is started. The
        // operation resolves with the raw result in both cases.
        dispatchIm(() -> {
            if (result) {
                // 检查是否是最新的数据
                long lastUpdateTime = mCloudDatabase.getGroupListLastUpdateTime();
                if (baseTime > lastUpdateTime) {
                    // 有新的数据 需要重新拉
                    mGroup.fetchGroups(lastUpdateTime);
                } else {
                    // 更新群列表(中间会有更新 baseTime和前端的会冲突)
                    JCGroupItem item = new JCGroupItem(groupId, 0);
                    JCCloudDatabase.getInstance().deleteGroup(item);
                    mCloudDatabase.setGroupListLastUpdateTime(updateTime);
                }
            }

            JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, groupId);
        });
    }

    @Override
    public void onDealMembers(int operationId, boolean result, int reason, String groupId) {
        // Same resolve-then-refetch pattern as onUpdateGroup. A group that is no longer stored is
        // simply not refetched.
        JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, groupId);
        if (result) {
            dispatchIm(() -> {
                JCGroupData data = mCloudDatabase.queryGroup(groupId);
                if (null != data) {
                    mGroup.fetchGroupInfo(data.getServerUid(), data.getUpdateTime());
                }
            });
        }
    }

    @Override
    public void onUpdateGroupComment(int operationId, boolean result, int reason, String groupId) {
        JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, groupId);
    }

    @Override
    public void onSetGroupDnd(int operationId, boolean result, int reason, String groupId) {
        JCOperationCacheDeal.getInstance().dealOperation(operationId, result, reason, groupId);
        if (result) {
            dispatchIm(() -> {
                JCGroupData data = mCloudDatabase.queryGroup(groupId);
                if (null != data) {
                    mGroup.fetchGroupInfo(data.getServerUid(), data.getUpdateTime());
                }
            });
        }
    }

    /**
     * 处理群组的数据变更
     */
    private void dealGroupChange(boolean needCreateConversation, List<JCGroupItem> groups) {
        // Change state 1 adds a group, 2 updates it (or adds it when it is not stored), and 3
        // deletes it. Any other value is ignored. Conversations of type 1 are created only when
        // needCreateConversation is true, timestamped with the current time.
        for (JCGroupItem item : groups) {
            boolean needFetchInfo = false;
            if (item.getChangeState() == 1) {
                mCloudDatabase.addGroup(item);
                needFetchInfo = true;
                // 自己被添加进某个群聊 也要直接创建会话 所有设备统一行为
                if (needCreateConversation) {
                    mCloudDatabase.getOrCreateConversation(1, item.getGroupId(), null, System.currentTimeMillis());
                }
            } else if (item.getChangeState() == 2) {
                needFetchInfo = true;
                JCGroupData data = mCloudDatabase.queryGroup(item.getGroupId());
                if (data == null) {
                    // 本地找不到该群 直接添加
                    mCloudDatabase.addGroup(item);
                    if (needCreateConversation) {
                        mCloudDatabase.getOrCreateConversation(1, item.getGroupId(), null, System.currentTimeMillis());
                    }
                } else {
                    mCloudDatabase.updateGroup(item);
                }
            } else if (item.getChangeState() == 3) {
                mCloudDatabase.deleteGroup(item);
            }
            // The fetch reads the stored row's server uid and update time, which is why it follows
            // the write. Deleted groups never reach this fetch.
            if (needFetchInfo) {
                // 刷新一下群成员 必须已经更新完毕之后否则后台不刷
                JCGroupData data = mCloudDatabase.queryGroup(item.getGroupId());
                if (null != data) {
                    mGroup.fetchGroupInfo(data.getServerUid(), data.getUpdateTime());
                }
            }
        }
    }

    /**
     * 处理群成员的数据变更 属于fetchGroupInfo/onGroupInfoChange中的一部分
     */
    private void dealGroupMemberChange(List<JCGroupMember> members) {
        // Change state 1 adds a member, 2 updates or adds one, and 3 deletes one. Members with any
        // other state are skipped.
        for (JCGroupMember member : members) {
            if (member.changeState == 1) {
                mCloudDatabase.addGroupMember(member);
            } else if (member.changeState == 2) {
                mCloudDatabase.updateOrAddGroupMember(member);
            } else if (member.changeState == 3) {
                mCloudDatabase.deleteGroupMember(member);
            }
        }
    }

    public void setThumbSaveDir(String thumbSaveDir) {
        // Also pushed into the message channel's thumbDir, so initialize must have run first. A
        // later login sets mThumbSaveDir again from the user's directory but does not update
        // thumbDir.
        this.mThumbSaveDir = thumbSaveDir;
        mMessageChannel.thumbDir = thumbSaveDir;
    }


    /**
     * Lets the same lambda type go to JCOperationCacheDeal and to JCGroupWrapper methods such as
     * updateComment.
     */
    public interface CloudOperationBlock extends JCGroupWrapper.GroupOperationBlock {}
    /**
     * 设置会话优先级 云模式逻辑 新建一个不能保存的联系人
     */
    public void setConversationPriority(long conversationId, boolean isPriority, CloudOperationBlock block) {
        // Priority is written as 1 or 0 under the Priority key. One-to-one conversations (type 0)
        // store it in a contact tag, and group conversations (type 1) store it in the group
        // comment tag. A missing conversation, a missing group or any other type ends at the
        // main-thread failure below.
        dispatchIm(() -> {
            JCConversationData conversation = mCloudDatabase.queryConversation(conversationId);
            if (null != conversation) {
                long priority = isPriority ? 1 : 0;
                if (conversation.type == 0) {
                    // 单聊 创建一个联系人 不保存到服务器
                    JCServerContactData serverContact = mCloudDatabase.queryServerContact(conversation.getServerUid());
                    // The tag built here holds only the Priority key. A contact already on the
                    // server (type above 0) is sent as change type 1 with its name, type and dnd
                    // kept. Otherwise it is created as type 15, with the server uid as its display
                    // name and change type 0.
                    JCAccountContact contact = new JCAccountContact();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("Priority", priority);
                    contact.setTag(JCUtils.mapToJson(map));
                    contact.setServerUid(conversation.getServerUid());
                    if (serverContact != null && serverContact.getType() > 0) {
                        contact.setDisplayName(serverContact.getDisplayName());
                        contact.setType(serverContact.type);
                        contact.setChangeType(1);
                        contact.setDnd(serverContact.isDnd());
                    } else {
                        contact.setType(15);
                        contact.setDisplayName(contact.getServerUid());
                        contact.setChangeType(0);
                    }
                    // 进入子方法里面处理
                    subDealContactPriority(contact, block);
                    return;
                } else if (conversation.type == 1) {
                    JCGroupData group = mCloudDatabase.queryGroup(conversation.getServerUid());
                    if (null != group)  {
                        // Other keys already in the group tag are kept. A tag that yields no map
                        // starts from an empty one.
                        Map<String, Object> map = JCUtils.jsonToMap2(group.tag);
                        if (null == map) {
                            map = new HashMap<String, Object>();
                        }
                        map.put("Priority", priority);
                        // JCGroupWrapper reports the outcome through the same block, so no failure
                        // is posted here.
                        JCGroupWrapper.updateComment(group.getServerUid(), group.getNickName(), map, block);
                        return;
                    }
                }
            }
            dispatchMain(() -> {
                block.block(false, 0, null);
            });
        });
    }

    /**
     * 子流程处理contact
     */
    private void subDealContactPriority(JCAccountContact contact, CloudOperationBlock block) {
        // A negative id means the request was not sent. The block is then called directly on the
        // current thread rather than through the main handler.
        int operationId = mAccount.dealContact(contact);
        if (operationId >= 0) {
            // On success or error 15, the contact is stored locally. On error 12, it is stored,
            // switched to change type 1 and sent again.
            JCOperationCacheDeal.getInstance().addOperation(operationId, (succ, error, obj) -> {
                if (succ) {
                    // 修改优先级 直接成功即可
                    dispatchIm(() -> {
                        mCloudDatabase.dealServerContact(contact);
                    });
                } else {
                    if (error == 12) {
                        // 创建失败 是已经存在了 但是本地没有 先更新 再修改
                        dispatchIm(() -> {
                            mCloudDatabase.dealServerContact(contact);
                            contact.setChangeType(1);
                            subDealContactPriority(contact, block);
                        });
                        return;
                    } else if (error == 15) {
                        // 返回不存在 可能已经删掉了
                        dispatchIm(() -> {
                            mCloudDatabase.dealServerContact(contact);
                        });
                    }
                }
                // The block is called once per request; an error 12 retry reports its own result.
                block.block(succ, 0, null);
            });
        } else {
            // 已经失败了 不调用了 直接主动失败即可
            block.block(false, 0, null);
        }
    }


    /**
     * 设置会话免打扰
     */
    public void setConversationDnd(long conversationId, boolean dnd, CloudOperationBlock block) {
        // Fails when the conversation is missing or already has the requested dnd value. A
        // one-to-one peer stored as a server contact goes straight to subDealDnd. Otherwise the
        // contact is first created as type 15, and dnd is set once creation succeeds or returns
        // error 12.
        dispatchIm(() -> {
            int operationId = -1;
            JCConversationData conversation = mCloudDatabase.queryConversation(conversationId);
            if (conversation == null) {
                // 找不到 直接失败
            } else if (conversation.isDnd() == dnd) {
                // 免打扰一样 失败 不能这样
            } else {
                if (conversation.type == 0) {
                    // 单聊
                    JCServerContactData serverContact = mCloudDatabase.queryServerContact(conversation.getServerUid());
                    JCAccountContact contact = new JCAccountContact();
                    contact.setDnd(dnd);
                    contact.setServerUid(conversation.getServerUid());
                    if (serverContact != null && serverContact.getType() > 0) {
                        // 保存到了服务器
                        subDealDnd(conversation.getServerUid(), dnd, false, block);
                        return;
                    } else {
                        // 先新建 再修改
                        contact.setType(15);
                        contact.setDisplayName(contact.getServerUid());
                        contact.setChangeType(0);
                        // If dealContact returns a negative id, control falls through to the
                        // main-thread failure at the end.
                        operationId = mAccount.dealContact(contact);
                        if (operationId >= 0) {
                            JCOperationCacheDeal.getInstance().addOperation(operationId, (succ, error, obj) -> {
                                if (succ) {
                                    // 修改成功
                                    dispatchIm(() -> {
                                        mCloudDatabase.dealServerContact(contact);
                                        subDealDnd(conversation.getServerUid(), dnd, false, block);
                                    });
                                } else {
                                    if (error == 12) {
                                        dispatchIm(() -> {
                                            mCloudDatabase.dealServerContact(contact);
                                            subDealDnd(conversation.getServerUid(), dnd, false, block);
                                        });
                                    } else {
                                        // Any other creation error fails without a retry or a
                                        // local write.
                                        block.block(false, 0, null);
                                    }
                                }
                            });
                            return;
                        }
                    }
                } else if (conversation.type == 1) {
                    JCGroupData group = mCloudDatabase.queryGroup(conversation.getServerUid());
                    if (group != null) {
                        // 找到群组
                        subDealDnd(group.getServerUid(), dnd, true, block);
                        return;
                    } else {
                        JCLog.error(TAG, "setConversationDnd fail for group null");
                    }
                }
            }

            // 直接失败
            dispatchMain(() -> {
                block.block(false, 0, null);
            });
        });
    }

    /**
     * isGroup picks between the group and the account dnd request. On success, the stored dnd is
     * updated on the background thread. The block receives the raw success flag, error and payload
     * on whichever thread resolves the operation.
     */
    private void subDealDnd(String serverUid, boolean dnd, boolean isGroup, CloudOperationBlock block) {
        // 到这里不需要一致是IM线程 调用下面的一直都是IM线程
        dispatchIm(() -> {
            int operationId = -1;

            if (isGroup) {
                operationId = mGroup.setDnd(serverUid, dnd);
            } else {
                operationId = mAccount.setDnd(serverUid, dnd);
            }

            if (operationId >= 0) {
                // 修改
                JCOperationCacheDeal.getInstance().addOperation(operationId, (succ, error, obj) -> {
                    if (succ) {
                        dispatchIm(() -> {
                            if (isGroup) {
                                mCloudDatabase.updateGroupDnd(serverUid, dnd);
                            } else {
                                mCloudDatabase.updateServerContactDnd(serverUid, dnd);
                            }
                        });
                    }
                    block.block(succ, error, obj);
                });
            } else {
                // 异步 主动失败 不能回调链条中的失败 有可能死循环
                dispatchMain(() -> {
                    block.block(false, 0, null);
                });
            }
        });
    }

    /**
     * The block is registered under the refresh id and resolved by onRefreshContacts with the
     * contact list. A negative id fails with error 2 on the main thread.
     */
    public void refreshContacts(CloudOperationBlock block) {
        dispatchIm(() -> {
            int operationId = mAccount.refreshContacts(mCloudDatabase.getServerContactsQueryTime());
            if (operationId >= 0) {
                JCOperationCacheDeal.getInstance().addOperation(operationId, block);
            } else {
                dispatchMain(() -> {
                    block.block(false, 2, null);
                });
            }
        });
    }

    /**
     * These notify methods post to the main thread and do nothing when no listener is set at the
     * moment the post runs.
     */
    void notifyConversationUpdate(long conversationId) {
        dispatchMain(() -> {
            if(mJCCloudManagerCallback != null)
                mJCCloudManagerCallback.onConversationUpdate(conversationId);
        });
    }

    /**
     * Makes two independent posts to different threads, so the listener may hear of the
     * conversation before the refresh starts. Without a stored server conversation, the refresh
     * starts from time 0; otherwise it starts from the stored update time. Priority and dnd are
     * then reapplied from the peer contact or the group.
     */
    void notifyConversationAdd(long conversationId) {
        // 创建会话之后 拉取一次最新的数据
        dispatchIm(() -> {
            JCConversationData data = mCloudDatabase.queryConversation(conversationId);
            if (data != null) {
                JCServerConversationData serverData = mCloudDatabase.queryServerConversation(data.getServerUid());
                if (null == serverData) {
                    mMessageChannel.refreshConversation(data.getServerUid(), 0);
                } else {
                    mMessageChannel.refreshConversation(data.getServerUid(), serverData.getUpdateTime());
                }
                if (data.type == 0) {
                    JCServerContactData contact = mCloudDatabase.queryServerContact(data.getServerUid());
                    if (contact != null) {
                        dealPriorityAndDnd(contact.getServerUid(), contact.tag, contact.dnd);
                    }
                } else {
                    JCGroupData group = mCloudDatabase.queryGroup(data.getServerUid());
                    if (group != null) {
                        dealPriorityAndDnd(group.getServerUid(), JCUtils.jsonToMap2(group.getTag()), group.dnd);
                    }
                }
            }
        });

        dispatchMain(() -> {
            if(mJCCloudManagerCallback != null)
                mJCCloudManagerCallback.onConversationAdd(conversationId);
        });
    }

    void notifyConversationDelete(long conversationId) {
        dispatchMain(() -> {
            if(mJCCloudManagerCallback != null)
                mJCCloudManagerCallback.onConversationDelete(conversationId);
        });
    }

    /**
     * A null message gives the listener a null list rather than an empty one.
     */
    void notifyConversationMessageAdd(long conversationId, @NonNull JCConversationMessageData message) {
        dispatchMain(() -> {
            if(mJCCloudManagerCallback != null) {
                List<JCConversationMessageData> messageDataList = null;
                if (message != null) {
                    messageDataList = new ArrayList<>();
                    messageDataList.add(message);
                }
                mJCCloudManagerCallback.onConversationMessageAdd(conversationId, messageDataList);
            }
        });
    }

    void notifyConversationMessageAdd(long conversationId, @NonNull List<JCConversationMessageData> messageDataList) {
        dispatchMain(() -> {
            if(mJCCloudManagerCallback != null)
                mJCCloudManagerCallback.onConversationMessageAdd(conversationId, messageDataList);
        });
    }

    void notifyConversationMessageUpdate(long conversationId, JCConversationMessageData message) {
        dispatchMain(() -> {
            if(mJCCloudManagerCallback != null)
                mJCCloudManagerCallback.onConversationMessageUpdate(conversationId, message);
        });
    }

    void notifyConversationMessageDelete(long conversationId, JCConversationMessageData message) {
        dispatchMain(() -> {
            if(mJCCloudManagerCallback != null)
                mJCCloudManagerCallback.onConversationMessageDelete(conversationId, message);
        });
    }

    void notifyNeedFileUrl(JCConversationMessageData messageData) {
        // With Zenrimex storage the thumbnail is uploaded before the file, so the file URL report
        // can include the thumbnail URL. Without it the upper layer is asked for a URL.
        if (mUseZenrimexStorge) {
            // 使用juphoon的上传 如果有缩略图先上传缩略图
            dispatchIm(() -> {
                // If the thumbnail upload fails, the file is never uploaded. The message instead
                // gets a failed URL report, error code 2 and state 3.
                if (!TextUtils.isEmpty(messageData.getThumbPath())
                        && TextUtils.isEmpty(messageData.getThumbUrl())) {
                    // 有缩略图路径 但是没有缩略图url
                    uploadMessageThumb(messageData, (succ, error, object) -> {
                        if (succ) {
                            uploadMessageFile(messageData);
                        } else {
                            JCLog.info(TAG, "uploadMessageThumb failed");
                            // 直接主动失败
                            JCMessageWrapper.setFileUrl(messageData.getId(), false, null, null);
                            mCloudDatabase.updateMessageErrorCode(messageData.getId(), 2);
                            mCloudDatabase.updateMessageState(messageData.getId(), 3);
                        }
                    });
                } else {
                    // 无缩略图 直接上传文件
                    uploadMessageFile(messageData);
                }
            });
        } else {
            dispatchMain(() -> {
                if(mJCCloudManagerCallback != null)
                    mJCCloudManagerCallback.onNeedFileUrl(messageData);
            });
        }
    }

    private void uploadMessageThumb(JCConversationMessageData message, CloudOperationBlock block) {
        // The message id is passed as the storage cookie. The operation stays registered through
        // every progress callback, so the block reacts only to upload items in state 2 or 3. In
        // state 2, the URL is kept on the in-memory message, where uploadMessageFile later reads
        // it. A null item fails at once on the calling thread.
        JCStorageItem item = mStorage.uploadFileByExpireTime(message.getThumbPath(), message.getFileExpire(), message.getId());
        if (item != null) {
            // 添加一个不主动删除的operation
            JCOperationCacheDeal.getInstance().addNotAutoDelOperation(item.getOperationId(), (succ, error, object) -> {
                // 这里的operation在onFileResult 中被移除
                JCStorageItem storageItem = ((JCStorageItem)object);
                if (storageItem.getDirection() == 0) {
                    dispatchIm(() -> {
                        if (storageItem.getState() == 2) {
                            message.setThumbUrl(storageItem.getUri());
                            block.block(true, 0, null);
                        } else if (storageItem.getState() == 3) {
                            block.block(false, 0, null);
                        }
                    });
                }
            });
        } else {
            block.block(false, 0, null);
        }
    }

    private void uploadMessageFile(JCConversationMessageData messageData) {
        // State 2 records full progress and reports the URL together with any thumbnail URL set
        // earlier. State 3 reports failure and stores the storage reason. State 4 marks message
        // state 3, and state 1 records progress. A null item only marks the message state 3, and
        // the upper layer is never asked for a URL.
        JCStorageItem item = mStorage.uploadFileByExpireTime(messageData.getFilePath(), messageData.getFileExpire(), messageData.getId());
        if (item == null ) {
            // 构造参数异常 修改消息的状态
            mCloudDatabase.updateMessageState(messageData.getId(), 3);
        } else {
            // 添加一个不主动删除的operation
            JCOperationCacheDeal.getInstance().addNotAutoDelOperation(item.getOperationId(), (succ, error, object) -> {
                // 这里的operation在onFileResult 中被移除
                JCStorageItem jcStorageItem = ((JCStorageItem)object);
                // The message id comes back as the storage item's cookie, so progress and results
                // reach the right row. Example: progress 40 on a 2000-byte file stores 800 of 2000
                // bytes.
                long messageId = jcStorageItem.getCookie();

                if (jcStorageItem.getDirection() == 0) {
                    // 上传操作
                    dispatchIm(() -> {
                        if (jcStorageItem.getState() == 2) {
                            mCloudDatabase.updateMessageProgress(messageId, jcStorageItem.getFileSize(), jcStorageItem.getFileSize());
                            // 上传成功 告诉服务器url
                            JCMessageWrapper.setFileUrl(messageId, true, jcStorageItem.getUri(), messageData.getThumbUrl());
                        } else if (jcStorageItem.getState() == 3) {
                            JCMessageWrapper.setFileUrl(messageId, false, null, messageData.getThumbUrl());
                            mCloudDatabase.updateMessageErrorCode(messageId, jcStorageItem.getReason());
                            mCloudDatabase.updateMessageState(messageId, 3);
                        } else if (jcStorageItem.getState() == 4) {
                            mCloudDatabase.updateMessageState(jcStorageItem.getCookie(), 3);
                        } else if (jcStorageItem.getState() == 1) {
                            // 更新进度信息
                            mCloudDatabase.updateMessageProgress(jcStorageItem.getCookie(),
                                    jcStorageItem.getProgress() * jcStorageItem.getFileSize() / 100, jcStorageItem.getFileSize());
                        }
                    });
                }
            });
        }
    }

    /**
     * Priority and dnd are reapplied even when no listener is set. dealPriorityAndDnd hands the
     * database update back to the background thread.
     */
    void notifyGroupAdd(JCGroupData group) {
        dispatchMain(() -> {
            if(mJCCloudManagerCallback != null)
                mJCCloudManagerCallback.onGroupAdd(group);
            dealPriorityAndDnd(group.getServerUid(), JCUtils.jsonToMap2(group.tag), group.dnd);
        });
    }

    void notifyGroupUpdate(JCGroupData group) {
        if (group == null) return;
        dispatchMain(() -> {
            if(mJCCloudManagerCallback != null)
                mJCCloudManagerCallback.onGroupUpdate(group);
            dealPriorityAndDnd(group.getServerUid(), JCUtils.jsonToMap2(group.tag), group.dnd);
        });
    }

    void notifyGroupDelete(JCGroupData group) {
        dispatchMain(() -> {
            if(mJCCloudManagerCallback != null)
                mJCCloudManagerCallback.onGroupDelete(group);
        });
    }

    void notifyGroupMemberAdd(JCGroupMemberData member) {
        dispatchMain(() -> {
            if(mJCCloudManagerCallback != null)
                mJCCloudManagerCallback.onGroupMemberAdd(member);
        });
    }

    void notifyGroupMemberUpdate(JCGroupMemberData member) {
        dispatchMain(() -> {
            if(mJCCloudManagerCallback != null)
                mJCCloudManagerCallback.onGroupMemberUpdate(member);
        });
    }

    void notifyGroupMemberDelete(JCGroupMemberData member) {
        dispatchMain(() -> {
            if(mJCCloudManagerCallback != null)
                mJCCloudManagerCallback.onGroupMemberDelete(member);
        });
    }

    void notifyServerContactAdd(JCServerContactData contact) {
        // A newly stored contact pushes its tag priority and dnd onto any matching conversation.
        dealPriorityAndDnd(contact.getServerUid(), contact.tag, contact.dnd);
    }

    void notifyServerContactUpdate(JCServerContactData contact) {
        // 处理更新 dnd和优先级
        dealPriorityAndDnd(contact.getServerUid(), contact.tag, contact.dnd);
    }

    void notifyServerContactRemove(JCServerContactData contact) {
        // Removal only logs. Conversation priority and dnd are left as they were.
        JCLog.info(TAG, "notifyServerContactRemove %s %s", contact.getServerUid(), contact.getDisplayName());
    }

    /**
     * 处理相关的优先级和免打扰 更新对应会话的优先级和免打扰
     * @param properties 包含优先级的属性
     */
    void dealPriorityAndDnd(String serverUid, Map<String, Object> properties, boolean dnd) {
        // 优先级和dnd
        long priorityTemp = 0L; // 默认是0
        // The value goes through String.valueOf, so numeric and string values both work: 1 or "1"
        // gives 1. A missing key or a null map gives 0. Text that is not a whole number, such as
        // 1.0, is logged and left at 0. Only whether the priority is nonzero reaches the database.
        if (null != properties && properties.containsKey("Priority")) {
            // 服务器存储的数据是优先级的int 类型 解析类型
            try {
                priorityTemp = Long.parseLong(String.valueOf(properties.get("Priority")));
            } catch (Exception e) {
                e.printStackTrace();
                JCLog.error(TAG, "dealPriority parseLong exception " + e.getMessage());
            }
        }
        // Copied into a final local so the lambda below can capture it.
        long priority = priorityTemp;
        dispatchIm(() -> {
            mCloudDatabase.updateConversationPriorityAndDndIfNeed(serverUid, priority != 0L, dnd);
        });
    }

    /**
     * First makes sure the server conversation row and its message total exist. Example: with a
     * local received id of 3, message 5 is marked and 5 is stored. A later message 4 is then
     * skipped, because 4 is not above 5.
     */
    private void markRecvIfNeed(String serverUid, long serverMessageId) {
        // 由于云模式登陆时不拉去consversation 所以对于一个未收到服务器会话下的消息 标记已读时需要先创建会话信息
        mCloudDatabase.saveServerConversationByServerUidIfNeed(serverUid);
        mCloudDatabase.updateServerConversationTotalIfNeed(serverUid, serverMessageId);

        JCServerConversationData serverData = mCloudDatabase.queryServerConversation(serverUid);
        // 标记已收 当前消息id>已收id 说明是新消息（服务器最大已收也有可能流程很慢反而更大）
        // 对端第2条发给a 第3条发给b 由于第三条消息不是发给我的 所以我在第3条得到时候标记收到2也是合理的
        if (serverData != null && serverMessageId > serverData.getLocalRecvId()) {
            mMessageChannel.markRecvMessage(serverUid, serverMessageId);
            mCloudDatabase.updateServerConversationLocalRecv(serverUid, serverMessageId);
        }
    }




    /**
     * Creates the main handler on demand, so notifications work even before initialize. The class
     * lock makes concurrent first callers share one handler.
     */
    void dispatchMain(Runnable r) {
        if (null == mMainHandler) {
            synchronized (JCCloudManager.class) {
                if (null == mMainHandler) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mMainHandler.post(r);
    }

    /**
     * Same lazy handler creation as dispatchMain, followed by a delayed post, which
     * onClientStateChange uses for its one-second refresh.
     */
    void dispatchMainDelay(Runnable r, long millisecond) {
        if (null == mMainHandler) {
            synchronized (JCCloudManager.class) {
                if (null == mMainHandler) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mMainHandler.postDelayed(r, millisecond);
    }

    /**
     * Restarts the background thread when it is null or has quit, for example after uninitialize,
     * so the post always goes to a live looper. Work queued on a thread that has already quit does
     * not carry over to the new one.
     */
    public void dispatchIm(Runnable r) {
        if (null == mHandlerThread || !mHandlerThread.isAlive()) {
            synchronized (JCCloudManager.class) {
                if (null == mHandlerThread || !mHandlerThread.isAlive()) {
                    mHandlerThread = new HandlerThread("HandlerThread");
                    mHandlerThread.start();
                    mThreadHandler = new Handler(mHandlerThread.getLooper());
                }
            }
        }
        mThreadHandler.post(r);
    }

    /**
     * Delayed counterpart of dispatchIm, with the same restart check.
     */
    public void dispatchImDelay(Runnable r, long millisecond) {
        if (null == mHandlerThread || !mHandlerThread.isAlive()) {
            synchronized (JCCloudManager.class) {
                if (null == mHandlerThread || !mHandlerThread.isAlive()) {
                    mHandlerThread = new HandlerThread("HandlerThread");
                    mHandlerThread.start();
                    mThreadHandler = new Handler(mHandlerThread.getLooper());
                }
            }
        }
        mThreadHandler.postDelayed(r, millisecond);
    }
}
