/*
 * Static entry points for an instant-messaging layer: sending, resending, forwarding and replying
 * to messages, moving files up and down, marking conversations read and paging history. Most
 * methods queue their work through JCCloudManager.dispatchIm, write a local row in JCCloudDatabase
 * first, then hand the request to the message channel or storage and update that row from the
 * result. Answers to callers go through a MessageOperationBlock, usually posted with dispatchMain.
 * Outgoing files follow a chain: sendFile or resumSendFile announce the row with
 * notifyPreDealFileTransfer, callers report back through setPreDealFile, which raises
 * notifyNeedFileUrl, and the later setFileUrl call sends the file message over the channel.
 */
package com.zenrimex.cloud.wrapper;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zenrimex.cloud.JCLog;
import com.zenrimex.cloud.JCMessageChannelItem;
import com.zenrimex.cloud.JCStorageItem;
import com.zenrimex.cloud.JCUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state; every method is static and reads the shared singletons JCCloudManager
 * and JCCloudDatabase, so the rows they touch are shared by all callers.
 */
public class JCMessageWrapper {

    private static final String TAG = "JCMessageWrapper";

    /**
     * Sends a text-like message by first storing it locally, then passing the new row id to the
     * channel so the channel's reply can be tied back to that row. conversationType 0 is treated
     * as a single chat and any other value as a group. The recipient is only validated inside the
     * queued task, so an empty recipient is logged there and nothing is stored.
     */
    public static void sendText(
            final int conversationType, String recipient, String contentType, String text,
            Map<String, Object> extra, boolean atAll, List<String> atServerUidList
    ) {
        // The init check runs on the caller's thread before anything is queued, so an
        // uninitialised manager drops the request without touching the database.
        if (!JCCloudManager.getInstance().isInit()) {
            JCLog.error(TAG, "JCCloudManager not initialize");
            return;
        }

        JCCloudManager.getInstance().dispatchIm(() -> {
            if (TextUtils.isEmpty(recipient)) {
                JCLog.error(TAG, "sendText keyId is null");
                return;
            }

            // temp from
            String from;
            // The sender name stored on the row depends on the conversation type: a single chat
            // always uses the client's display name.
            if (conversationType == 0) {
                from = JCCloudManager.getInstance().mClient.getDisplayName();
            } else {
                // In a group the member row for this client's own server uid inside the recipient
                // group is looked up; its display name wins only when present and non-empty,
                // otherwise the client's display name is used.
                JCGroupMemberData groupMemberData = JCCloudDatabase.getInstance().queryGroupMember(recipient, JCCloudManager.getInstance().mClient.getServerUid());
                if (groupMemberData != null && !TextUtils.isEmpty(groupMemberData.getDisplayName())) {
                    from = groupMemberData.getDisplayName();
                } else {
                    from = JCCloudManager.getInstance().mClient.getDisplayName();
                }
            }

            // insert
            long insertId = JCCloudManager.getInstance().mCloudDatabase.addMessage(conversationType, recipient,
                    JCCloudManager.getInstance().mClient.getServerUid(),
                    from, contentType, text, extra, atAll, atServerUidList);

            // An id of -1 from addMessage stops the send, so the channel is never asked to send a
            // message that has no local row.
            if (insertId == -1) {
                JCLog.error(TAG, "add db fail");
                return;
            }

            // The local row id goes to the channel together with the content, which lets the
            // returned item be matched back to this row.
            JCMessageChannelItem imItem = JCCloudManager.getInstance().mMessageChannel.sendMessage(
                    conversationType, recipient, contentType, text, extra, insertId, atAll, atServerUidList
            );
            // The returned item is stamped with the recipient as server uid and this client as
            // sender before updateMessage writes it back over the local row.
            if (imItem != null) {
                imItem.setServerUid(recipient);
                imItem.setSenderUid(JCCloudManager.getInstance().mClient.getServerUid());
                JCCloudDatabase.getInstance().updateMessage(imItem);
            } else {
                // When the channel returns no item, the row is moved to state 3; the same state is
                // used by every other failed send or transfer in this class.
                JCCloudDatabase.getInstance().updateMessageState(insertId, 3);
            }
        });
    }

    /**
     * Stores an outgoing file message and starts the file chain; nothing is sent over the channel
     * here. The row keeps the local path, thumbnail path, the wh value as its size field,
     * duration, extra, expiry and mentions, and setFileUrl later reads them back.
     */
    public static void sendFile(
            final int conversationType, String recipient, String contentType, String path,
            String thumbPath, int wh, int duration, Map<String, Object> extra,
            int fileExpire, boolean atAll, List<String> atServerUidList
    ) {

        if (!JCCloudManager.getInstance().isInit()) {
            JCLog.error(TAG, "JCCloudManager not initialize");
            return;
        }

        JCCloudManager.getInstance().dispatchIm(() -> {
            if (TextUtils.isEmpty(recipient)) {
                JCLog.error(TAG, "sendFile keyId is null");
                return;
            }

            // temp from
            String from;
            if (conversationType == 0) {
                from = JCCloudManager.getInstance().mClient.getDisplayName();
            } else {
                JCGroupMemberData groupMemberData = JCCloudDatabase.getInstance().queryGroupMember(recipient, JCCloudManager.getInstance().mClient.getServerUid());
                if (groupMemberData != null && !TextUtils.isEmpty(groupMemberData.getDisplayName())) {
                    from = groupMemberData.getDisplayName();
                } else {
                    from = JCCloudManager.getInstance().mClient.getDisplayName();
                }
            }

            // insert
            long insertId = JCCloudDatabase.getInstance().addMessage(conversationType, recipient,
                    JCCloudManager.getInstance().mClient.getServerUid(), from,
                    contentType, path, thumbPath, wh, duration, extra, fileExpire, atAll, atServerUidList);

            // A failed insert (-1) ends the task before any state change or notification.
            if (insertId == -1) {
                JCLog.error(TAG, "add db fail");
                return;
            }

            // The row is put in state 1 before the notification, so resumSendFile and
            // downloadFile, which both refuse state 1, will not start a second transfer for it.
            JCCloudDatabase.getInstance().updateMessageState(insertId, 1);
            // The row is read again rather than built locally, so the listener gets the stored
            // values including the id and state 1 just written.
            JCCloudManager.getInstance().notifyPreDealFileTransfer(JCCloudDatabase.getInstance().queryMessage(insertId));
        });

    }

    /**
     * Tries to cancel an outgoing file transfer for a stored message. Missing messages and
     * messages with direction 1 are ignored; only rows in state 0 or 1 are acted on.
     */
    public static void stopFile(long messageId) {
        JCCloudManager.getInstance().dispatchIm(() -> {

            JCConversationMessageData memMessageData = JCCloudDatabase.getInstance().queryMessage(messageId);
            if (memMessageData == null) {
                return;
            }

            if (memMessageData.direction == 1) {
                JCLog.error(TAG, "download not support stop");
                return;
            }

            if (memMessageData.state == 0
                    || memMessageData.state == 1) {
                // The storage cancel is keyed by the message row id, cast to int, matching the id
                // passed as cookie when the transfer was started.
                boolean cancelRet = JCCloudManager.getInstance().mStorage.cancelFileByCookie((int) memMessageData.getId());
                // Only a failed cancel marks the row as state 3 here; a successful cancel leaves
                // the state update to whoever receives the storage result.
                if (!cancelRet) {
                    JCCloudDatabase.getInstance().updateMessageState(messageId, 3);
                }
            }
        });
    }

    /**
     * Restarts the file chain for an existing outgoing message whose file path is still set. Rows
     * that are missing, not direction 0, without a path, or already in state 1 are left alone.
     */
    public static void resumSendFile(long messageId) {

        JCCloudManager.getInstance().dispatchIm(() -> {

            JCConversationMessageData memMessageData = JCCloudDatabase.getInstance().queryMessage(messageId);

            if (memMessageData == null) return;

            if (memMessageData.direction != 0) {
                return;
            }

            if (TextUtils.isEmpty(memMessageData.getFilePath())) {
                return;
            }

            if (memMessageData.state == 1) {
                JCLog.error(TAG, "resumSendFile message is transfering");
                return;
            }

            // Setting state 1 before the notification mirrors sendFile, so the row reads as
            // transferring when the listener receives it.
            JCCloudDatabase.getInstance().updateMessageState(messageId, 1);
            JCCloudManager.getInstance().notifyPreDealFileTransfer(JCCloudDatabase.getInstance().queryMessage(messageId));
        });
    }

    /**
     * Resends a message in state 3 by creating a fresh copy with sendFile or sendText and then
     * deleting the old row. isGroup maps back to conversation type 1, otherwise 0, and extra is
     * converted from its stored JSON back to a map.
     */
    public static void resendMessage(long messageId) {
        if (!JCCloudManager.getInstance().isInit()) {
            JCLog.error(TAG, "JCCloudManager not initialize");
            return;
        }
        JCCloudManager.getInstance().dispatchIm(() -> {

            // delete and send again
            final JCConversationMessageData memMessageData = JCCloudDatabase.getInstance().queryMessage(messageId);

            // Only state 3 rows qualify; any other state, or a missing row, is only logged. The
            // delete is dispatched after the send call has dispatched its own task, so the copy is
            // queued before the old row is removed.
            if (memMessageData != null && memMessageData.state == 3) {

                // A non-empty file path picks the file route, so a text message resent here must
                // have no file path.
                if (!TextUtils.isEmpty(memMessageData.getFilePath())) {
                    sendFile(memMessageData.isGroup() ? 1 : 0,
                            memMessageData.getServerUid(), memMessageData.getContentType(), memMessageData.getFilePath(),
                            memMessageData.getThumbPath(), memMessageData.getTotalSize(), memMessageData.getDuration(),
                            JCUtils.jsonToMap2(memMessageData.getExtra()), memMessageData.getFileExpire(),
                            memMessageData.isAtAll(), memMessageData.getAtServerUidList());
                } else {
                    sendText(memMessageData.isGroup() ? 1 : 0,
                            memMessageData.getServerUid(), memMessageData.getContentType(), memMessageData.getContent(),
                            JCUtils.jsonToMap2(memMessageData.getExtra()), memMessageData.isAtAll(), memMessageData.getAtServerUidList());
                }

                // delay del
                JCCloudManager.getInstance().dispatchIm(() -> JCCloudDatabase.getInstance().deleteMessage(messageId));

            } else {
                JCLog.error(TAG, "cannot resend");
            }
        });
    }

    /**
     * Forwards each stored message to every recipient. Only rows in state 2, 5 or 6 are forwarded;
     * others are logged. A null recipient list sends nothing, and the work per message is delayed
     * by 500 units of dispatchImDelay.
     */
    public static void forwordMessage(List<Long> messageIdList, List<String> recipientList) {
        if (!JCCloudManager.getInstance().isInit()) {
            JCLog.error(TAG, "JCCloudManager not initialize");
            return;
        }

        JCCloudManager.getInstance().dispatchIm(() -> {

            for (long messageId : messageIdList) {
                final JCConversationMessageData memMessageData = JCCloudDatabase.getInstance().queryMessage(messageId);

                // The row is read now but used inside the delayed task, so the forward uses the
                // values as they were at this moment, not as they are when the delay ends.
                if (memMessageData != null && (memMessageData.state == 2
                        || memMessageData.state == 5
                        || memMessageData.state == 6)) {
                    // delay to deal
                    JCCloudManager.getInstance().dispatchImDelay(() -> {
                        // A message that already has a file URL is forwarded as a file by reusing
                        // the uploaded URLs; anything else is resent as text through sendText.
                        if (!TextUtils.isEmpty(memMessageData.getFileUrl())) {
                            if (recipientList != null) {
                                for (String recipient : recipientList) {
                                    forwardFile(memMessageData, recipient);
                                }
                            }
                        } else {
                            if (recipientList != null) {
                                for (String recipient : recipientList) {
                                    // Forwarded text drops the mentions: atAll is false and the
                                    // mention list is null, while content type, content and extra
                                    // are copied from the source.
                                    sendText(recipientConversationType(recipient, memMessageData.isGroup()),
                                            recipient, memMessageData.getContentType(), memMessageData.getContent(),
                                            JCUtils.jsonToMap2(memMessageData.getExtra()), false, null);
                                }
                            }
                        }
                    }, 500);

                } else {
                    JCLog.error(TAG, "cannot forwordMessage");
                }

            }

        });

    }

    /**
     * Packs several messages into one MergeForward message and sends it to each recipient. Empty
     * or null id or recipient lists return at once, before anything is queued.
     */
    public static void mergeForwordMessage(List<Long> messageIdList, List<String> recipientList, String title) {

        if (messageIdList == null || messageIdList.isEmpty()) {
            return;
        }

        if (recipientList == null || recipientList.isEmpty()) {
            return;
        }

        JCCloudManager.getInstance().dispatchIm(() -> {
            // merge
            long conversationId = -1;
            List<JCConversationMessageData> messageList = new ArrayList<>();
            // Ids with no stored row are skipped; the first found row fixes the conversation id
            // that all later rows must share.
            for (long messageId : messageIdList) {
                JCConversationMessageData messageData = JCCloudDatabase.getInstance().queryMessage(messageId);
                if (messageData != null) {
                    if (conversationId == -1) {
                        conversationId = messageData.getConversationId();
                    } else {
                        // A row from a second conversation aborts the whole merge, so nothing is
                        // sent. For example ids from conversations 7, 7 and 9 stop at the third
                        // id.
                        if (conversationId != messageData.getConversationId()) {
                            return;
                        }
                    }
                    messageList.add(messageData);

                }
            }

            // The title and the collected rows are turned into JSON; an empty result stops the
            // send, which also covers the case where no id matched a row.
            JCMergeForwardData mergeForwardData = new JCMergeForwardData(title, messageList);
            String content = mergeForwardData.toMergeForwardJson();
            if (TextUtils.isEmpty(content)) {
                return;
            }

            // send merge
            for (String recipient : recipientList) {
                // The conversation type comes from the recipient's local conversation; a recipient
                // without one gets a single chat.
                sendText(recipientConversationType(recipient, false), recipient, "MergeForward", content, null, false, null);
            }

        });

    }

    /**
     * Callback type used by the asynchronous methods below; it adds nothing to
     * JCOperationCacheDeal.OperationBlock, whose block takes a success flag, a reason code and an
     * extra object.
     */
    public interface MessageOperationBlock extends JCOperationCacheDeal.OperationBlock {
    }

    /**
     * Sends a ReplyMessage to the conversation of a stored message. A missing message or a
     * negative server message id reports failure through the block; the block is invoked only on
     * that branch, directly on the dispatchIm task.
     */
    public static void replyMessage(long messageId, String content, MessageOperationBlock block) {
        JCCloudManager.getInstance().dispatchIm(() -> {
            JCConversationMessageData messageData = JCCloudDatabase.getInstance().queryMessage(messageId);
            if (messageData == null || messageData.getServerMessageId() < 0) {
                block.block(false, 0, "replyMessage message not exit");
            } else {
                long originalServerMessageId = messageData.getServerMessageId();
                // When the target is itself a reply, the original id is taken from its extra, so a
                // reply to a reply points at the first message rather than the intermediate one.
                if (TextUtils.equals("ReplyMessage", messageData.contentType)) {
                    JCReplyMessageData replyMessageData = new JCReplyMessageData().parseReplyJson(messageData.extra);
                    originalServerMessageId = replyMessageData.origServerMessageId;
                }
                List<String> atList = null;
                // In a group the at-list holds the message's server uid, the same value that is
                // used as recipient; single chats send no at-list.
                if (messageData.isGroup) {
                    atList = new ArrayList<>();
                    atList.add(messageData.getServerUid());
                }
                sendText(messageData.isGroup ? 1 : 0, messageData.serverUid,
                        "ReplyMessage", content, JCReplyMessageData.toReplyDic(messageData, originalServerMessageId), false, atList);

            }
        });
    }

    // internal
    private static void forwardFile(final JCConversationMessageData memMessageData, String recipient) {
        // temp from
        String from;
        // The sender name follows the recipient's conversation type, falling back to the source
        // message's group flag, when choosing between the group-member name and the client's
        // display name.
        int conversationType = recipientConversationType(recipient, memMessageData.isGroup());
        // Stores a forwarded file row for one recipient and sends it straight away, using the URLs
        // the source message already has, so no new upload or pre-processing takes place.
        if (conversationType == 0) {
            from = JCCloudManager.getInstance().mClient.getDisplayName();
        } else {
            JCGroupMemberData groupMemberData = JCCloudDatabase.getInstance().queryGroupMember(recipient, JCCloudManager.getInstance().mClient.getServerUid());
            if (groupMemberData != null && !TextUtils.isEmpty(groupMemberData.getDisplayName())) {
                from = groupMemberData.getDisplayName();
            } else {
                from = JCCloudManager.getInstance().mClient.getDisplayName();
            }
        }

        // The copy keeps the source's path, thumbnail, size, duration, extra and expiry, but never
        // its mentions.
        long insertId = JCCloudDatabase.getInstance().addMessage(conversationType, recipient,
                JCCloudManager.getInstance().mClient.getServerUid(),
                from, memMessageData.getContentType(), memMessageData.getFilePath(), memMessageData.getThumbPath(), memMessageData.getTotalSize(), memMessageData.getDuration(),
                JCUtils.jsonToMap2(memMessageData.getExtra()), memMessageData.getFileExpire(), false, null);

        if (insertId == -1) {
            JCLog.error(TAG, "add db fail");
            return;
        }

        // State 1 and a progress of the source's transferred size against itself make the row look
        // fully transferred before it is sent.
        JCCloudDatabase.getInstance().updateMessageState(insertId, 1);
        JCCloudDatabase.getInstance().updateMessageProgress(insertId,
                memMessageData.getTranferSize(), memMessageData.getTranferSize());

        // Calling setFileUrl with success true goes straight to the channel send step of the file
        // chain; setFileUrl queues its own task, so the send runs after this one ends.
        setFileUrl(insertId, true, memMessageData.getFileUrl(), memMessageData.getThumbUrl());
    }

    /**
     * Picks a conversation type for a recipient: the type of its local conversation when one
     * exists, otherwise 1 for a group source and 0 for a single one. For example a recipient with
     * no conversation row and a group source yields 1.
     */
    private static int recipientConversationType(String recipient, boolean sourceIsGroup) {
        JCConversationData conversationData = JCCloudDatabase.getInstance().queryConversationByServerUid(recipient);
        if (conversationData != null) {
            return conversationData.type;
        }
        return sourceIsGroup ? 1 : 0;
    }

    /**
     * Downloads a message's file and mirrors the storage progress and result into the message row.
     */
    public static void downloadFile(long messageId, String url, String path) {
        JCCloudManager.getInstance().dispatchIm(() -> {
            // Progress and error code are reset before the row is checked, so even a request that
            // is rejected below leaves them at 0, -1 and 0.
            JCCloudDatabase.getInstance().updateMessageProgress(messageId, 0, -1);
            JCCloudDatabase.getInstance().updateMessageErrorCode(messageId, 0);

            JCConversationMessageData memMessageData = JCCloudDatabase.getInstance().queryMessage(messageId);
            if (memMessageData == null) {
                JCLog.error(TAG, "downloadFile message null");
                return;
            }

            // A row in state 1 is not downloaded again, which prevents two storage transfers from
            // writing to the same row.
            if (memMessageData.state == 1) {
                JCLog.error(TAG, "downloadFile message is transfering");
                return;
            }

            // The message id is passed as the storage cookie; the callback later uses getCookie to
            // find the row again.
            JCStorageItem item = JCCloudManager.getInstance().mStorage.downloadFile(url, path, messageId);
            if (item == null) {
                JCCloudDatabase.getInstance().updateMessageState(memMessageData.getId(), 3);
            } else {
                JCCloudDatabase.getInstance().updateMessageState(memMessageData.getId(), 1);

                // The callback branches on storage state, including state 1 progress reports, so
                // it is registered as an operation that is not removed automatically.
                JCOperationCacheDeal.getInstance().addNotAutoDelOperation(item.getOperationId(), (succ, reason, extra) -> {
                    JCStorageItem storageItem = (JCStorageItem) extra;
                    long cookie = storageItem.getCookie();
                    // only downloads are handled here
                    if (storageItem.getDirection() == 1) {
                        JCCloudManager.getInstance().dispatchIm(() -> {

                            // Storage state 2 fills progress to the full size, stores the
                            // downloaded path and sets row state 2; states 3 and 4 both set row
                            // state 3, but only state 3 also records the reason as error code.
                            if (storageItem.getState() == 2) {
                                JCCloudDatabase.getInstance().updateMessageProgress(storageItem.getCookie(), storageItem.getFileSize(), storageItem.getFileSize());
                                JCCloudDatabase.getInstance().updateMessageFilePath(storageItem.getCookie(), storageItem.getPath());
                                JCCloudDatabase.getInstance().updateMessageState(cookie, 2);
                            } else if (storageItem.getState() == 3) {
                                JCCloudDatabase.getInstance().updateMessageErrorCode(storageItem.getCookie(), storageItem.getReason());
                                JCCloudDatabase.getInstance().updateMessageState(cookie, 3);
                            } else if (storageItem.getState() == 4) {
                                JCCloudDatabase.getInstance().updateMessageState(cookie, 3);
                            } else if (storageItem.getState() == 1) {
                                // The percentage is turned into bytes: progress 40 of a 2000-byte
                                // file stores 800 of 2000.
                                JCCloudDatabase.getInstance().updateMessageProgress(storageItem.getCookie(),
                                        storageItem.getProgress() * storageItem.getFileSize() / 100,
                                        storageItem.getFileSize());
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * Same download flow as downloadFile, but the row's state is never changed and a row in state
     * 1 is not rejected; only progress, file path and error code are updated, and a failed start
     * is silently dropped.
     */
    public static void downloadFileOnly(long messageId, String url, String path) {
        JCCloudManager.getInstance().dispatchIm(() -> {
            JCCloudDatabase.getInstance().updateMessageProgress(messageId, 0, -1);
            JCCloudDatabase.getInstance().updateMessageErrorCode(messageId, 0);

            JCConversationMessageData memMessageData = JCCloudDatabase.getInstance().queryMessage(messageId);
            if (memMessageData == null) {
                JCLog.error(TAG, "downloadFile message null");
                return;
            }

            JCStorageItem item = JCCloudManager.getInstance().mStorage.downloadFile(url, path, messageId);
            if (item != null) {
                JCOperationCacheDeal.getInstance().addNotAutoDelOperation(item.getOperationId(), (succ, reason, extra) -> {
                    JCStorageItem storageItem  = (JCStorageItem) extra;
                    if (storageItem.getDirection() == 1) {
                        JCCloudManager.getInstance().dispatchIm(() -> {

                            if (storageItem.getState() == 2) {
                                JCCloudDatabase.getInstance().updateMessageProgress(storageItem.getCookie(), storageItem.getFileSize(), storageItem.getFileSize());
                                JCCloudDatabase.getInstance().updateMessageFilePath(storageItem.getCookie(), storageItem.getPath());
                            } else if (storageItem.getState() == 3) {
                                JCCloudDatabase.getInstance().updateMessageErrorCode(storageItem.getCookie(), storageItem.getReason());
                            } else if (storageItem.getState() == 1) {

                                JCCloudDatabase.getInstance().updateMessageProgress(storageItem.getCookie(),
                                        storageItem.getProgress() * storageItem.getFileSize() / 100,
                                        storageItem.getFileSize());

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Downloads a file that has no message row and reports only to the block, always through
     * dispatchMain.
     */
    public static void downloadFileWithBlock(String url, String path, MessageOperationBlock block) {
        JCCloudManager.getInstance().dispatchIm(() -> {

            // A cookie of -1 is passed because no row is tied to this download; nothing in the
            // database is updated.
            JCStorageItem item = JCCloudManager.getInstance().mStorage.downloadFile(url, path, -1);
            if (item == null) {
                JCCloudManager.getInstance().dispatchMain(() -> block.block(false, 0, null));
            } else {
                // The block receives the success flag and the storage item, with 0 as reason;
                // every report from the operation is forwarded, not just the final one.
                JCOperationCacheDeal.getInstance().addNotAutoDelOperation(item.getOperationId(), (succ, reason, extra) -> {
                    JCStorageItem storageItem = (JCStorageItem) extra;
                    JCCloudManager.getInstance().dispatchMain(() -> block.block(succ, 0, storageItem));
                });
            }
        });
    }

    /**
     * Downloads a message's thumbnail; only a finished download (storage state 2, direction 1)
     * changes the row, and only its thumbnail path. Progress, state and error code stay untouched.
     */
    public static void downloadThumbFile(long messageId, String url, String path) {
        JCCloudManager.getInstance().dispatchIm(() -> {
            JCConversationMessageData memMessageData = JCCloudDatabase.getInstance().queryMessage(messageId);
            if (memMessageData == null) {
                JCLog.error(TAG, "downloadThumbFile message null");
                return;
            }

            JCStorageItem item = JCCloudManager.getInstance().mStorage.downloadFile(url, path, messageId);
            if (item == null) {
                return;
            }
            JCOperationCacheDeal.getInstance().addNotAutoDelOperation(item.getOperationId(), (succ, reason, extra) -> {
                JCStorageItem storageItem  = (JCStorageItem) extra;
                if (storageItem.getDirection() == 1) {
                    JCCloudManager.getInstance().dispatchIm(() -> {
                        if (storageItem.getState() == 2) {

                            JCCloudDatabase.getInstance().updateMessageThumbPath(storageItem.getCookie(), storageItem.getPath());

                        }
                    });
                }
            });
        });
    }

    // app callback
    public static void setFileProgress(long messageId, int progress) {
        if (!JCCloudManager.getInstance().isInit()) {
            JCLog.error(TAG, "JCCloudManager not initialize");
            return;
        }
        // Progress reports from the app are written with -1 as the third argument, the same value
        // the download reset uses.
        JCCloudManager.getInstance().dispatchIm(() -> JCCloudManager.getInstance().mCloudDatabase.updateMessageProgress(messageId, progress, -1));
    }

    /**
     * Last step of the file chain: given the uploaded URLs, it sends the file message over the
     * channel. success false marks the row as state 3 instead. forwardFile also enters here with
     * success true.
     */
    public static void setFileUrl(long messageId, boolean success, String fileUrl, String thumbUrl) {
        if (!JCCloudManager.getInstance().isInit()) {
            JCLog.error(TAG, "JCCloudManager not initialize");
            return;
        }

        // The log line records id, result and file URL on the caller's thread, before the init and
        // row checks inside the task.
        Log.i(TAG, String.format("setFileUrl id:%d result:%b url:%s", messageId, success, fileUrl));

        JCCloudManager.getInstance().dispatchIm(() -> {
            JCConversationMessageData messageData = JCCloudManager.getInstance().mCloudDatabase.queryMessage(messageId);
            if (messageData == null) {
                return;
            }

            if (!success) {
                JCCloudManager.getInstance().mCloudDatabase.updateMessageState(messageId, 3);
                return;
            }

            // The channel receives the URLs and the stored size, duration, extra and mentions,
            // with the row id as cookie so its reply can be matched to this row.
            JCMessageChannelItem imItem = JCCloudManager.getInstance().mMessageChannel.sendFile(
                    messageData.isGroup() ? 1 : 0,
                    messageData.getServerUid(), messageData.getContentType(), fileUrl, thumbUrl,
                    messageData.getTotalSize(), messageData.getDuration(), JCUtils.jsonToMap2(messageData.getExtra()),
                    messageId, messageData.isAtAll(), messageData.getAtServerUidList()
            );

            // The returned item is given the row's server uid and the row id as cookie before it
            // overwrites the row; no item marks state 3.
            if (imItem != null) {
                imItem.setServerUid(messageData.getServerUid());
                imItem.setCookie(messageId);
                JCCloudManager.getInstance().mCloudDatabase.updateMessage(imItem);
            } else {
                JCCloudManager.getInstance().mCloudDatabase.updateMessageState(messageId, 3);
            }
        });
    }

    /**
     * Called with the result of pre-processing a file. Failure marks the row as state 3; success
     * stores the processed file path and size and moves on to asking for a file URL.
     */
    public static void setPreDealFile(long messageId, boolean success, @NonNull String dealedFile, int dealedSize) {
        JCCloudManager.getInstance().dispatchIm(() -> {
            JCConversationMessageData memMessageData = JCCloudDatabase.getInstance().queryMessage(messageId);
            if (memMessageData == null) return;
            if (!success) {
                JCCloudDatabase.getInstance().updateMessageState(messageId, 3);
                return;
            }

            JCCloudDatabase.getInstance().updateMessageFilePathSize(messageId, dealedFile, dealedSize);
            // The row is read again after the path and size update, so the listener sees the
            // processed file rather than the original.
            JCCloudManager.getInstance().notifyNeedFileUrl(JCCloudDatabase.getInstance().queryMessage(messageId));
        });
    }

    /**
     * Marks a conversation read locally and, when needed, tells the server. The local unread count
     * is cleared first, then the server conversation's local read id is advanced, and only then is
     * the channel called.
     */
    public static void markRead(long conversationId) {
        if (!JCCloudManager.getInstance().isInit()) {
            JCLog.error(TAG, "JCCloudManager not initialize");
            return;
        }

        JCCloudManager.getInstance().dispatchIm(() -> {

            // mark local read
            JCConversationData conversationData = JCCloudManager.getInstance().mCloudDatabase.queryConversation(conversationId);
            if (conversationData == null) return;

            // The unread count is only cleared when it is positive, saving a write for
            // conversations already read.
            if (conversationData != null && conversationData.getUnread() > 0) {
                JCCloudManager.getInstance().mCloudDatabase.markConversationRead(conversationId);
            }

            // Conversations without a server conversation row stop after the local clear.
            JCServerConversationData serverConversationData = JCCloudManager.getInstance().mCloudDatabase.queryServerConversation(conversationData.getServerUid());
            if (serverConversationData == null) return;

            // The highest server message id stored locally for this conversation is the mark that
            // all read ids are compared against.
            long localMaxServerMessageId = JCCloudManager.getInstance().mCloudDatabase.getLastServerMessageId(conversationId);
            // update server conversation local read id
            if (serverConversationData.getLocalReadId() < localMaxServerMessageId) {
                // The in-memory copy is updated too, because the success callback below reads
                // getLocalReadId from this same object.
                serverConversationData.setLocalReadId(localMaxServerMessageId);
                JCCloudManager.getInstance().mCloudDatabase.updateServerConversationLocalRead(
                        conversationData.getServerUid(), localMaxServerMessageId
                );
            }

            // check self read
            if (serverConversationData.getLocalRecvId() < localMaxServerMessageId
                    || localMaxServerMessageId <= serverConversationData.getSelfReadId()) {
                // No server call is made when messages beyond the local maximum may still be
                // missing (local receive id below it) or when the self read id already covers it.
                // For example local max 50 with self read 50 returns here.
                return;
            }

            // A channel result of -1 means no request was sent, so no callback is registered and
            // self read stays unchanged.
            int operationId = JCCloudManager.getInstance().mMessageChannel.markReadMessage(conversationData.getServerUid(), localMaxServerMessageId);

            if (operationId != -1) {
                JCOperationCacheDeal.getInstance().addOperation(operationId, (succ, reason, extra) -> {
                    if (succ) {
                        JCCloudManager.getInstance().dispatchIm(() -> JCCloudDatabase.getInstance().updateServerConversationSelfRead(serverConversationData.getServerUid(), serverConversationData.getLocalReadId()));
                    }
                });
            }
        });
    }

    /**
     * Asks the channel to refresh conversations since the given time; unlike most methods it runs
     * on the caller's thread without dispatchIm. A non-negative operation id hands the block to
     * the operation cache; otherwise failure goes to the main thread.
     */
    public static void refreshConversations(long time, MessageOperationBlock block) {
        int operationId = JCCloudManager.getInstance().mMessageChannel.refreshConversation(
                null, time
        );

        if (operationId >= 0) {
            JCOperationCacheDeal.getInstance().addOperation(operationId, block);
        } else {
            JCCloudManager.getInstance().dispatchMain(() -> block.block(false, 0, null));
        }
    }

    /**
     * Pages history for a conversation, older than the message dbMessageId, up to count rows,
     * topping up from the server when the local database has too few. Results reach the block on
     * the main thread.
     */
    public static void fetchMessages(@NonNull final String serverUid, final long dbMessageId, final int count, MessageOperationBlock block) {
        JCCloudManager.getInstance().dispatchIm(() -> {
            long timestamp = -1;
            // A positive dbMessageId anchors the page at that message's timestamp; zero or less
            // keeps -1, and an unknown id fails the request.
            if (dbMessageId > 0) {
                JCConversationMessageData messageData = JCCloudDatabase.getInstance().queryMessage(dbMessageId);
                if (messageData == null) {
                    JCCloudManager.getInstance().dispatchMain(() -> block.block(false, 0, null));
                    return;
                }
                timestamp = messageData.timestamp;
            }

            JCConversationData conversationData = JCCloudDatabase.getInstance().queryConversationByServerUid(serverUid);
            if (conversationData == null) {
                JCCloudManager.getInstance().dispatchMain(() -> block.block(false, 0, null));
                return;
            }

            // The local query is limited to count rows older than the anchor; only a short page
            // can trigger a server fetch.
            List<JCConversationMessageData> initList =
                    JCCloudDatabase.getInstance().queryMessages(conversationData.getId(), count, timestamp, true);

            long finalTimestamp = timestamp;
            // determine whether need fetch
            if (initList.size() < count) {
                // Server data is used only when the lowest locally held server id is positive, or
                // when it is -1 and the server total is known (zero or more).
                JCServerConversationData serverConversationData = JCCloudDatabase.getInstance().queryServerConversation(serverUid);
                if (serverConversationData != null && (serverConversationData.getLocalMinServerMessageId() > 0
                        || (serverConversationData.getLocalMinServerMessageId() == -1 && serverConversationData.getServerTotal() >= 0))
                ) {

                    // The fetch covers the ids just below what is held. For example count 20 with
                    // 5 local rows needs 15; a lowest id of 10 gives begin -5, so it is clipped to
                    // begin 0 with 10 rows.
                    int needCount = count - initList.size();
                    long fetchBegin = serverConversationData.getLocalMinServerMessageId();
                    // With -1 as lowest id nothing is held yet, so the range ends after the server
                    // total: total 7 gives fetchBegin 8.
                    if (fetchBegin == -1) {
                        fetchBegin = serverConversationData.getServerTotal() + 1;
                    }
                    long beginId = fetchBegin - needCount;
                    if (beginId < 0) {
                        needCount += beginId;
                        beginId = 0;
                    }

                    // The full count is passed along so that the rows fetched into the database
                    // can be re-queried together with the local ones.
                    fetchMessagesFromServer(conversationData, serverUid, beginId, count, needCount, finalTimestamp, block, initList);
                    return;
                }
            }

            // Enough local rows, or no usable server data, returns the local page as a success.
            JCCloudManager.getInstance().dispatchMain(() -> block.block(true, 0, initList));
        });
    }

    /**
     * Fetches a range of server messages, then re-reads the database page of totalMessageCount
     * rows. If the page is still short and ids below beginId remain, it fetches again from lower
     * ids; otherwise it reports the page.
     */
    private static void fetchMessagesFromServer(JCConversationData conversation, String serverUid, long beginId,
                                                int totalMessageCount, int needCount,
                                                long timestamp, MessageOperationBlock block,
                                                List<JCConversationMessageData> currentMessageList) {
        // The channel is asked for needCount messages from beginId; a negative operation id
        // reports the current list as success directly on the calling thread.
        int operationId = JCCloudManager.getInstance().mMessageChannel.fetchMessages(serverUid, beginId, needCount, true);
        if (operationId >= 0) {
            JCOperationCacheDeal.getInstance().addOperation(operationId, (succ, reason, extra) -> {
                JCCloudManager.getInstance().dispatchIm(() -> {
                    // check database message
                    List<JCConversationMessageData> checkMessageList =
                            JCCloudDatabase.getInstance().queryMessages(conversation.getId(), totalMessageCount, timestamp, true);

                    // Fetched messages are expected to land in the database, so the shortfall is
                    // measured by querying again rather than by counting what came back.
                    int checkNeedCount = totalMessageCount - checkMessageList.size();
                    // Recursion stops once the page is full or beginId reaches 0. For example
                    // beginId 30, count 20 and 12 rows found ask for 8 more starting at 22.
                    if (checkNeedCount > 0 && beginId > 0) {
                        long checkBeginId = beginId - checkNeedCount;
                        if (checkBeginId < 0) {
                            checkNeedCount += checkBeginId;
                            checkBeginId = 0;
                        }

                        final int finalNeedCount = checkNeedCount;
                        final long finalCheckBeginId = checkBeginId;

                        // The next fetch is started from the main thread, which is also where the
                        // channel call happens on later rounds.
                        JCCloudManager.getInstance().dispatchMain(() -> {
                            fetchMessagesFromServer(conversation, serverUid, finalCheckBeginId, totalMessageCount,
                                    finalNeedCount, timestamp, block, checkMessageList);
                        });
                    } else {
                        JCCloudManager.getInstance().dispatchMain(() -> block.block(true, 0, checkMessageList));
                    }
                });
            });
        } else {
            block.block(true, 0, currentMessageList);
        }
    }

    /**
     * Recalls a stored message on the server and, on success, stores a recall row locally. Missing
     * messages fail at once; all channel work happens on the main thread.
     */
    public static void drawBackMessages(int messageType, @NonNull String serverUid, long dbMessageId, MessageOperationBlock block) {
        JCCloudManager.getInstance().dispatchIm(() -> {

            JCConversationMessageData messageData = JCCloudDatabase.getInstance().queryMessage(dbMessageId);
            if (messageData != null) {
                // The recall sends the message's server message id with a fixed text, and the same
                // text is stored in the local recall row.
                JCCloudManager.getInstance().dispatchMain(() -> {
                    int operationId = JCCloudManager.getInstance().mMessageChannel.drawBackMessage(serverUid,
                            messageData.getServerMessageId(), "撤回消息");

                    if (operationId >= 0) {
                        JCOperationCacheDeal.getInstance().addOperation(operationId, (succ, reason, extra) -> {
                            if (succ) {
                                JCCloudManager.getInstance().dispatchIm(() -> {
                                    // A recall row id of zero or less is reported as failure even
                                    // though the server accepted the recall.
                                    long insetId = JCCloudDatabase.getInstance().addDrawBackMessage(messageType, serverUid,
                                            JCCloudManager.getInstance().mClient.getServerUid(),
                                            messageData.getServerMessageId(), "撤回消息");
                                    if (insetId <= 0) {
                                        JCLog.error(TAG, "drawBackMessages addDrawBackMessage error");
                                        JCCloudManager.getInstance().dispatchMain(() -> block.block(false, 0, null));
                                    } else {
                                        JCCloudManager.getInstance().dispatchMain(() -> block.block(true, 0, null));
                                    }
                                });
                            } else {
                                // A rejected recall passes the server's reason and extra to the
                                // block unchanged, directly from the operation callback rather
                                // than through dispatchMain.
                                block.block(false, reason, extra);
                            }
                        });
                    } else {
                        block.block(false, 0, null);
                    }
                });

            } else {
                JCCloudManager.getInstance().dispatchMain(() -> block.block(false, 0, null));
            }

        });
    }
}
