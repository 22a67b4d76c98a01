/*
 * Copies missing messages of each stored server conversation from the message channel, one
 * conversation and one page of ten ids at a time. startSync loads the conversation list on the IM
 * dispatcher and posts run to the main looper. run picks the next conversation and its first id,
 * and fetchMessages asks the channel for a page and keeps the returned operation id. fetchResult,
 * given that id, records progress and calls run again. A startSync during a pass sets mDirty, and
 * stopSync then starts a new pass.
 */
package com.zenrimex.cloud.wrapper;

import android.os.Handler;
import android.os.Looper;

import com.zenrimex.cloud.JCLog;

import java.util.List;

class JCMessageFetchManager {
    private static final String TAG = "JCMessageFetchManager";
    private static final int FETCH_PER_COUNT = 10;

    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mStart; // 是否开始
    private boolean mDirty; // 同步中又请求了同步
    private List<JCServerConversationData> mServerConversations;
    /**
     * Id of the outstanding channel request, or -1 when none; fetchResult ignores every other id.
     */
    private int mOperationId = -1;
    /**
     * Index of the next conversation to start; mData is the one being fetched (null between
     * conversations) and mFetchMessageId is the first id of its next page.
     */
    private int mRunPos = 0;
    private JCServerConversationData mData;
    private long mFetchMessageId;


    public static JCMessageFetchManager getInstance() {
        if (mInstance == null) {
            synchronized (JCMessageFetchManager.class) {
                if (mInstance == null) {
                    mInstance = new JCMessageFetchManager();
                }
            }
        }
        return mInstance;
    }

    private static JCMessageFetchManager mInstance;

    private JCMessageFetchManager() {
        mDirty = false;
    }

    /**
     * 开始同步
     */
    public void startSync() {
        // A second start during a pass is not run at once; stopSync replays it, so the new pass
        // re-reads the conversation list.
        if (mStart) {
            mDirty = true;
            return;
        }
        mStart = true;
        JCLog.info(TAG, "JCMessageFetchManager startSync");

        JCCloudManager.getInstance().dispatchIm(() -> {
            mServerConversations = JCCloudDatabase.getInstance().queryServerConversations();
            mMainHandler.post(() -> run());

        });
    }

    /**
     * 停止
     */
    public void stopSync() {
        JCLog.info(TAG, "JCMessageFetchManager stopSync");
        mStart = false;
        // Resetting to -1 makes a late result for the old request fail the id check in
        // fetchResult.
        mOperationId = -1;

        mServerConversations = null;
        mRunPos = 0;

        mData = null;

        if (mDirty) {
            mDirty = false;
            startSync();
        }
    }

    /**
     * 收件结果回调
     *
     * @param operationId 操作id
     * @param success     是否成功
     */
    public boolean fetchResult(int operationId, boolean success) {
        // Returns false only for a foreign operation id; a matching id returns true even when the
        // pass has been stopped, without doing anything else.
        if (operationId != mOperationId) {
            return false;
        }
        if (mStart) {
            if (success) {
                // Records the last id of the page, clamped to the total, e.g. total 25 from id 21:
                // 21+10-1=30, clamped to 25.
                long recvId = mFetchMessageId + FETCH_PER_COUNT - 1;
                if (mData.getServerTotal() < recvId) {
                    recvId = mData.getServerTotal();
                }
                mFetchMessageId = recvId + 1;
                String serverUid = mData.getServerUid();
                long messageId = recvId;
                JCCloudManager.getInstance().dispatchIm(() -> {
                    // 更新这个会话内的最后收取的id
                    JCCloudDatabase.getInstance().updateServerConversationLocalRecv(serverUid, messageId);
                });
                // 通知SDK
                JCCloudManager.getInstance().mMessageChannel.markRecvMessage(mData.getServerUid(), recvId);

                if (mData.getServerTotal() == recvId) {
                    JCLog.info(TAG, "JCMessageFetchManager fetch over %s", mData.getServerUid());
                    mData = null;
                }
                // 继续收取
                run();
            } else {
                // 失败则跳过这个会话，继续下一个
                mData = null;
                run();
            }
        }

        return true;
    }

    private void run() {
        if (!mStart) {
            stopSync();
            return;
        }
        if (mData != null) {
            // 继续收取当前会话
            fetchMessages();
        } else {
            // With three conversations, mRunPos is 3 after the last one, so 3 < 4 holds and the
            // pass ends.
            if (mServerConversations == null || mServerConversations.size() < mRunPos + 1) {
                stopSync();
                return;
            }
            mOperationId = -1;
            mData = mServerConversations.get(mRunPos);

            // Starts after the higher of local receive and self read; with recv 5 and read 8 it
            // starts at 9 and stores 8 as both local read and local recv.
            if (mData.getLocalRecvId() >= mData.getSelfReadId()) {
                mFetchMessageId = mData.getLocalRecvId() + 1;
            } else {
                // 自身已读超过本地已收，从已读位置之后开始fetch
                mFetchMessageId = mData.getSelfReadId() + 1;
                String serverUid = mData.getServerUid();
                long messageId = mData.getSelfReadId();
                // 更新本地已读、已收
                JCCloudManager.getInstance().dispatchIm(() -> {
                    JCCloudDatabase.getInstance().updateServerConversationLocalRead(serverUid, messageId);
                    JCCloudDatabase.getInstance().updateServerConversationLocalRecv(serverUid, messageId);
                });
            }
            // The index moves before fetching, so a failed or finished conversation is not picked
            // again in this pass.
            mRunPos++;
            // fetch这条
            fetchMessages();
        }
    }

    private void fetchMessages() {
        // Pages remain while the next id is at most serverTotal; with total 25 and next id 26 the
        // conversation is done.
        if (mData.getServerTotal() >= mFetchMessageId) {
            JCLog.info(TAG, "JCMessageFetchManager begin fetch %s %d", mData.getServerUid(), mFetchMessageId);
            // SDK进行fetch 会再回调回来
            mOperationId = JCCloudManager.getInstance().mMessageChannel.fetchMessages(mData.getServerUid(), mFetchMessageId, FETCH_PER_COUNT, false);
            // A failed call ends the whole pass, not only this conversation.
            if (mOperationId == -1) {
                JCLog.info(TAG, "JCMessageFetchManager fetch call fail");
                // 调用失败，停止同步
                stopSync();
            }
        } else {
            JCLog.info(TAG, "JCMessageFetchManager fetch over %s", mData.getServerUid());
            mData = null;
            // Posting makes the next run happen after this call returns instead of nesting inside
            // it.
            mMainHandler.post(() -> run());
        }
    }

}
