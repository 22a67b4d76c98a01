/*
 * Sends text and file messages through MtcImEngine and relays the engine's IM notifications to
 * every registered JCMessageChannelCallback. Outgoing items are stored in mMessages under the
 * cookie the engine returns. When onNotify later reports success or failure for that cookie, the
 * item's state is updated, the callbacks are told, and the entry is dropped. Conversation refresh,
 * fetch, mark and draw-back requests return the engine cookie, or -1 on failure, and their
 * outcomes come back through onNotify carrying the same cookie. The constructor registers with the
 * client and with MtcEngine, and destroyObj undoes both registrations.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvabex.cloud.lemon.MtcIm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing both listener interfaces lets one object receive IM notifications from MtcEngine
 * and state changes from JCClient.
 */
class JCMessageChannelImpl extends JCMessageChannel implements
        MtcEngine.MtcNotifyListener, JCClientCallback {
    static final String TAG = JCMessageChannelImpl.class.getSimpleName();

    /**
     * Set only when the constructor gets past the STATE_NOT_INIT check, and cleared by destroyObj;
     * it supplies the own user id and display name when messages are built and when a direction is
     * decided.
     */
    private JCClient mClient;
    /**
     * Every notify helper iterates this list when its posted Runnable runs, not when it is posted.
     * The constructor's callback is always the first entry.
     */
    private List<JCMessageChannelCallback> mCallbacks = new ArrayList();
    /**
     * Maps the engine cookie returned by sendMessage to the outgoing item until a send-ok (type 1)
     * or send-failed (type 2) notification with that cookie removes it.
     */
    private Map<Integer, JCMessageChannelItem> mMessages = new ConcurrentHashMap<>();
    /**
     * Filled by refreshConversation only when a serverUid was given, and read by
     * notifyRefreshConversation so the result can report which conversation it was for.
     */
    private Map<Integer, String> mCookieAndServerUidMap = new ConcurrentHashMap<>();

    /**
     * Throws on a null client or callback. For a client still in STATE_NOT_INIT it only logs and
     * returns, so thumbDir, mClient and every registration stay unset.
     */
    public JCMessageChannelImpl(JCClient client, JCMessageChannelCallback callback) {
        if (client == null) {
            throw new RuntimeException("JCMessageChannel client cannot be null!");
        }
        if (callback == null) {
            throw new RuntimeException("JCMessageChannel callback cannot be null!");
        }
        if (client.getState() == JCClient.STATE_NOT_INIT) {
            JCLog.error(TAG, "JCClient not initialized.");
            return;
        }

        // The thumb directory sits under the SDK info dir, and mkdirs also creates any missing
        // parents; its false result when the directory already exists is ignored.
        thumbDir = JCUtils.getSdkInfoDir(client.getContext()) + "/thumb";
        new File(thumbDir).mkdirs();
        mCallbacks.add(callback);
        mClient = client;
        // From here on, client state changes reach onClientStateChange and IM notifications from
        // MtcEngine reach onNotify.
        client.addCallback(this);
        MtcEngine.getInstance().addMtcNotifyListener(this);
        // The returned instance is not kept; the call only obtains the MtcImEngine singleton
        // during construction.
        MtcImEngine.getInstance();
    }

    @Override
    protected void destroyObj() {
        // Clearing the list first means Runnables already posted but not yet run find no callbacks
        // and deliver nothing.
        mCallbacks.clear();
        if (mClient != null) {
            mClient.removeCallback(this);
        }
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mClient = null;
    }

    @Override
    public void onLogin(boolean result, int reason) {

    }

    @Override
    public void onLogout(int reason) {

    }

    @Override
    public void onClientStateChange(int state, int oldState) {
        // Only a change to STATE_LOGINED is handled, and all it does is log.
        if (state == JCClient.STATE_LOGINED) {
            JCLog.info(TAG, "Successful login, pull message");

        }
    }

    /**
     * Type 0 is a one-to-one chat, where keyId is the peer's user id; type 1 is a group chat,
     * where keyId is the group id and userId becomes the own user id. Returns null when validation
     * or the engine call fails, and otherwise returns the item in state 1, registered under the
     * engine cookie.
     */
    @Override
    public JCMessageChannelItem sendMessage(int type, @NonNull String keyId, @NonNull String messageType, @NonNull String text,
                                            @Nullable Map<String, Object> extraParams, long cookie, boolean atAll, @Nullable List<String> atUidList) {
        if (TextUtils.isEmpty(text)) {
            JCLog.error(TAG, "Text content cannot be empty");
            return null;
        }

        // The limit is 10 * 1024 = 10240 UTF-16 chars, not bytes, so a 10240-char text is sent and
        // a 10241-char one is rejected.
        if (text.length() > 10 * 1024) {
            JCLog.error(TAG, "Text content exceeds 10k");
            return null;
        }

        JCMessageChannelItem messageItem = new JCMessageChannelItem();
        // This locally generated UUID travels in messageInfo under "MessageId", which is where
        // translateMessage on the receiving side reads it back.
        messageItem.messageId = UUID.randomUUID().toString();
        messageItem.messageType = messageType;
        messageItem.text = text;
        messageItem.extraParams = extraParams;
        messageItem.userId = type == 0 ? keyId : mClient.getUserId();
        messageItem.groupId = type == 1 ? keyId : null;
        messageItem.time = System.currentTimeMillis();
        messageItem.direction = 0;
        messageItem.type = type;
        // A null or empty display name falls back to the user id.
        messageItem.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
        // The caller's cookie is stored only on the item; mMessages is keyed by the separate
        // cookie the engine returns below.
        messageItem.cookie = cookie;

        JCImParam.Message imMessage = new JCImParam.Message();
        imMessage.userId = messageItem.userId;
        imMessage.messageType = messageType;
        imMessage.messageContent = text;
        imMessage.displayName = messageItem.displayName;
        imMessage.groupId = messageItem.groupId;

        // 1: group message
        if (type == 1) {
            // The at-all flag and the at-list are forwarded only for group messages; for type 0
            // they are ignored.
            imMessage.atAll = atAll;
            imMessage.atUidList = atUidList;
        }
        // Builds, for example, {"MessageId":"<uuid>","ExtraData":{"k":"v"}}. A JSONException from
        // any entry leaves imMessage.messageInfo unset, and the send still goes ahead.
        try {
            JSONObject messageInfo = new JSONObject();
            messageInfo.put("MessageId", messageItem.messageId);
            if (extraParams != null) {
                JSONObject extraData = new JSONObject();
                Iterator<Map.Entry<String, Object>> iterator = extraParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    extraData.put(entry.getKey(), entry.getValue());
                }
                messageInfo.put("ExtraData", extraData);
            }
            imMessage.messageInfo = messageInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success, result.cookie is the key that the later type 1 or type 2 notification in
        // onNotify carries.
        JCResult result = MtcImEngine.getInstance().sendMessage(imMessage);
        if (!result.succ) {
            JCLog.error(TAG, "Calling the send method failed");
            return null;
        }
        // The item is stored before the first update is posted, so a send result arriving
        // afterwards for this cookie can find it.
        mMessages.put(result.cookie, messageItem);
        messageItem.state = 1;
        // The second argument reaches JCClientThreadImpl.post as its flag; the sends pass true,
        // while every call from onNotify passes false.
        notifySendUpdate(messageItem, true);
        return messageItem;
    }

    /**
     * Unlike sendMessage, this checks only that fileUri is non-empty, and for group messages it
     * leaves messageItem.userId null. Its return values and cookie tracking work the same way.
     */
    @Override
    public JCMessageChannelItem sendFile(int type, @NonNull String keyId, @NonNull String messageType, @NonNull String fileUri,
                                         @NonNull String thumbUri, int size, int duration, @Nullable Map<String, Object> extraParams,
                                         long cookie, boolean atAll, @Nullable List<String> atUidList) {
        if (TextUtils.isEmpty(fileUri)) {
            JCLog.error(TAG, "sendMessage File address cannot be empty");
            return null;
        }
        JCMessageChannelItem messageItem = new JCMessageChannelItem();
        messageItem.messageId = UUID.randomUUID().toString();
        messageItem.messageType = messageType;
        messageItem.fileUri = fileUri;
        messageItem.thumbUri = thumbUri;
        messageItem.fileSize = size;
        messageItem.duration = duration;
        messageItem.extraParams = extraParams;
        messageItem.userId = type == 0 ? keyId : null;
        messageItem.groupId = type == 1 ? keyId : null;
        messageItem.time = System.currentTimeMillis();
        messageItem.direction = 0;
        messageItem.type = type;
        messageItem.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
        messageItem.cookie = cookie;

        JCImParam.Message imMessage = new JCImParam.Message();
        imMessage.userId = keyId;
        imMessage.messageType = messageType;
        imMessage.displayName = messageItem.displayName;
        // The content is always the literal "file"; the real details travel in messageInfo under
        // FileUri, FileSize, ThumbUri and Duration, which translateMessage parses on receipt.
        imMessage.messageContent = "file";
        imMessage.groupId = messageItem.groupId;

        // 1: group message
        if (type == 1) {
            imMessage.atAll = atAll;
            imMessage.atUidList = atUidList;
        }

        try {
            // For example,
            // {"MessageId":"<uuid>","FileUri":"...","FileSize":2048,"ThumbUri":"...","Duration":0}
            // comes out when no extras are given.
            JSONObject messageInfo = new JSONObject();
            messageInfo.put("MessageId", messageItem.messageId);
            messageInfo.put("FileUri", messageItem.fileUri);
            messageInfo.put("FileSize", messageItem.fileSize);
            messageInfo.put("ThumbUri", messageItem.thumbUri);
            messageInfo.put("Duration", messageItem.duration);
            if (extraParams != null) {
                JSONObject extraData = new JSONObject();
                Iterator<Map.Entry<String, Object>> iterator = extraParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    extraData.put(entry.getKey(), entry.getValue());
                }
                messageInfo.put("ExtraData", extraData);
            }
            imMessage.messageInfo = messageInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JCResult result = MtcImEngine.getInstance().sendMessage(imMessage);
        if (!result.succ) {
            JCLog.error(TAG, "Calling the send method failed");
            return null;
        }
        mMessages.put(result.cookie, messageItem);
        messageItem.state = 1;
        notifySendUpdate(messageItem, true);
        return messageItem;
    }

    /**
     * Ignores names that JCImNotify.canDealIm rejects, parses the rest into a JCImNotify.Message,
     * and dispatches on its numeric type. For instance, a type 1 notification with cookie 7 finds
     * the item stored under 7, moves it to state 2, posts the update, then removes the entry.
     */
    @Override
    public void onNotify(String name, int cookie, String info) {
        if (!JCImNotify.canDealIm(name)) {
            return;
        }
        JCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, info == null ? "" : info);
        JCImNotify.Message messageNotify = new JCImNotify().new Message(name, info);
        if (messageNotify.type == 1) {
            // send succeeded
            JCMessageChannelItem messageItem = getMessageItem(cookie);
            if (messageItem != null) {
                messageItem.state = 2;
                messageItem.sentTime = System.currentTimeMillis();
                messageItem.serverMessageId = messageNotify.sendOk.messageId;
                notifySendUpdate(messageItem, false);
                // Removal comes after the post, which is harmless because the Runnable already
                // holds the item itself.
                removeMessageItem(cookie);
            }
        } else if (messageNotify.type == 2) {
            // send failed
            JCMessageChannelItem messageItem = getMessageItem(cookie);
            if (messageItem != null) {
                // State 3 marks a failed send, and the entry is removed just as on success, so a
                // later notification with the same cookie finds nothing.
                messageItem.state = 3;
                notifySendUpdate(messageItem, false);
                removeMessageItem(cookie);
            }
        } else if (messageNotify.type == 3) {
            // single message received
            String label = messageNotify.recvMessage.messageLabel;
            final long msgId = messageNotify.recvMessage.messageId;
            JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MtcIm.Mtc_ImNotifyEnd(label, msgId);
                }
            }, 200);
            JCImNotify.Message.Recv recv = messageNotify.recvMessage;
            JCMessageChannelItem messageItem = translateMessage(recv);
            notifyRecv(messageItem, false);
        } else if (messageNotify.type == 15) {
            // message list received
            List<JCImNotify.Message.Recv> messageList = messageNotify.recvMessageList;
            List<JCMessageChannelItem> messageChannelItemList = new ArrayList<>();
            for (JCImNotify.Message.Recv recv : messageList) {
                JCMessageChannelItem messageItem = translateMessage(recv);
                messageChannelItemList.add(messageItem);
            }
            notifyRecvList(messageChannelItemList, false);
        } else if (messageNotify.type == 4) {
            // conversation refresh succeeded
            JCImNotify.Message.RefreshOK refreshOK = messageNotify.refreshOK;
            List<JCImNotify.Message.ImStatus> imStatusList = refreshOK.imStatusList;
            List<JCMessageChannelConversation> jcMessageChannelConversationList = new ArrayList<>();

            // Fields are copied as written; for example, lastSelfReadMessageId takes
            // imLastPeerReadMessageId, and lastOtherReadMessageId takes imLastReadMessageId. Every
            // conversation gets the same updateTime, the refresh time.
            for (JCImNotify.Message.ImStatus imStatus : imStatusList) {
                JCMessageChannelConversation messageItem = new JCMessageChannelConversation();
                messageItem.lastMessageId = imStatus.imLastMessageId;
                messageItem.serverUid = imStatus.imLabel;
                messageItem.lastOtherReadMessageId = imStatus.imLastReadMessageId;
                messageItem.lastOtherRecvMessageId = imStatus.imLastRecvMessageId;
                messageItem.lastSelfReadMessageId = imStatus.imLastPeerReadMessageId;
                messageItem.updateTime = refreshOK.time;
                messageItem.lastMessageTime = imStatus.imLastMessageTime;
                messageItem.lastMessageBrief = imStatus.imLastMessageBrief;
                jcMessageChannelConversationList.add(messageItem);
            }
            notifyRefreshConversation(cookie, true, jcMessageChannelConversationList, messageNotify.refreshOK.time, 0, false);
        } else if (messageNotify.type == 5) {
            // A refresh failure reports a null list and a time of -1.
            notifyRefreshConversation(cookie, false, null, -1, 0, false);
        } else if (messageNotify.type == 6) {
            notifyFetchResult(cookie, true, 0, false);
        } else if (messageNotify.type == 7) {
            notifyFetchResult(cookie, false, 0, false);
        } else if (messageNotify.type == 8) {
            notifyMarkReadResult(cookie, true, 0, false);
        } else if (messageNotify.type == 9) {
            notifyMarkReadResult(cookie, false, 0, false);
        } else if (messageNotify.type == 13) {
            // Type 13 reports a read mark from the other side, and type 12 below a receive mark,
            // each as a label and a server message id.
            notifyReceiveMarkRead(messageNotify.imReadByPeer.imLabel, messageNotify.imReadByPeer.imMessageId, false);
        } else if (messageNotify.type == 10) {
            notifyMarkRecvResult(cookie, true, 0, false);
        } else if (messageNotify.type == 11) {
            notifyMarkRecvResult(cookie, false, 0, false);
        } else if (messageNotify.type == 12) {
            notifyReceiveMarkRecv(messageNotify.imRecvByPeer.imLabel, messageNotify.imRecvByPeer.imMessageId, false);
        } else if (messageNotify.type == 16) {
            notifyDrawBackResult(cookie, true, 0, false);
        } else if (messageNotify.type == 17) {
            notifyDrawBackResult(cookie, false, 0, false);
        } else if (messageNotify.type == 18) {
            // a message was drawn back
            JCImNotify.Message.ImDrawBack drawBack = messageNotify.imDrawBack;
            JCMessageChannelItem messageChannelItem = new JCMessageChannelItem();
            messageChannelItem.messageType = drawBack.messageType;
            messageChannelItem.text = drawBack.messageContent;
            messageChannelItem.time = System.currentTimeMillis();
            messageChannelItem.sentTime = drawBack.time;
            messageChannelItem.serverMessageId = drawBack.messageId;
            messageChannelItem.drawBackMessageId = drawBack.drawBackMessageId;
            messageChannelItem.serverUid = drawBack.messageLabel;
            messageChannelItem.senderUid = drawBack.senderUid;
            messageChannelItem.type = translateFromMtcCategory(drawBack.category);
            messageChannelItem.direction = TextUtils.equals(mClient.getUserId(), drawBack.userId) ? 0 : 1;
            notifyRecv(messageChannelItem, false);
        } else if (messageNotify.type == 14) {
            // Passes -1 along with the received message's uid and message id; no callback is told.
            MtcIm.Mtc_ImSetReadStatus(-1, messageNotify.recvMessage.uid, messageNotify.recvMessage.messageId);
        }
    }

    /**
     * Builds an incoming item, always in state 2. Direction is 0 when the sender's userId equals
     * the own user id, and 1 otherwise.
     */
    private JCMessageChannelItem translateMessage(JCImNotify.Message.Recv recv) {
        JCMessageChannelItem messageItem = new JCMessageChannelItem();
        messageItem.userId = recv.userId;
        messageItem.displayName = recv.displayName;
        messageItem.groupId = recv.groupId;
        // When imMsgType is "IM_MSG_DRAWBACK" it replaces the messageType, so callbacks can tell
        // draw-back messages apart by type.
        messageItem.messageType = TextUtils.equals(recv.imMsgType, "IM_MSG_DRAWBACK") ? recv.imMsgType : recv.messageType;//IM_MSG_DRAWBACK 是撤回消息类型
        messageItem.text = recv.messageContent;
        messageItem.time = System.currentTimeMillis();
        messageItem.sentTime = recv.time;
        messageItem.atMe = recv.atMe;
        messageItem.atAll = recv.atAll;
        messageItem.atServerUidList = recv.atUidList;
        messageItem.drawBackMessageId = recv.drawBackMessageId;

        // optString yields "" and optInt yields 0 for absent keys, so
        // {"MessageId":"abc","FileSize":2048} gives messageId "abc", fileUri "", fileSize 2048 and
        // duration 0.
        if (!TextUtils.isEmpty(recv.messageInfo)) {
            try {
                JSONObject messageInfo = new JSONObject(recv.messageInfo);
                messageItem.messageId = messageInfo.optString("MessageId");
                messageItem.fileUri = messageInfo.optString("FileUri");
                messageItem.thumbUri = messageInfo.optString("ThumbUri");
                messageItem.fileSize = messageInfo.optInt("FileSize");
                messageItem.duration = messageInfo.optInt("Duration");
                JSONObject extraData = messageInfo.optJSONObject("ExtraData");
                if (extraData != null) {
                    messageItem.extraParams = new HashMap<>(16);
                    Iterator<String> it = extraData.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // getString turns non-string values into their string forms, so an extra
                        // sent as the number 5 comes back as "5". A JSONException here keeps the
                        // fields already set and stops the rest of the parsing.
                        messageItem.extraParams.put(key, extraData.getString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        messageItem.state = 2;
        messageItem.direction = TextUtils.equals(mClient.getUserId(), recv.userId) ? 0 : 1;
        // Category 1 becomes type 0 and anything else becomes type 1, matching the type codes the
        // send methods accept.
        messageItem.type = translateFromMtcCategory(recv.category);
        messageItem.serverMessageId = recv.messageId;
        messageItem.serverUid = recv.messageLabel;
        messageItem.senderUid = recv.uid;
        return messageItem;
    }

    /**
     * Posts a Runnable that hands the same mutable item to every callback; if the item's state
     * changes before the Runnable runs, callbacks see the newer state. The parameter named success
     * is passed on as the post flag.
     */
    private void notifySendUpdate(final JCMessageChannelItem item, boolean success) {
        JCLog.info(TAG, "async:%b notifySendUpdate", success);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Send status update");
                for (JCMessageChannelCallback callback : mCallbacks) {
                    callback.onMessageSendUpdate(item);
                }
            }
        }, success);
    }

    /**
     * Delivers the batch from a type 15 notification as one list to each callback, rather than one
     * call per message.
     */
    private void notifyRecvList(final List<JCMessageChannelItem> itemList, boolean success) {
        JCLog.info(TAG, "async:%b notifyRecv", success);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Received message");
                for (JCMessageChannelCallback callback : mCallbacks) {
                    callback.onMessageListRecv(itemList);
                }
            }
        }, success);
    }

    /**
     * Used both for single received messages and for draw-back items built in onNotify.
     */
    private void notifyRecv(final JCMessageChannelItem item, boolean success) {
        JCLog.info(TAG, "async:%b notifyRecv", success);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Received message");
                for (JCMessageChannelCallback callback : mCallbacks) {
                    callback.onMessageRecv(item);
                }
            }
        }, success);
    }

    /**
     * The serverUid is looked up when the Runnable runs. It is null when the refresh was requested
     * without a serverUid or the cookie is unknown.
     */
    private void notifyRefreshConversation(final int cookie, final boolean success,
                                           final List<JCMessageChannelConversation> jcMessageChannelConversationList, final long time,
                                           final int reason, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String serverUid = mCookieAndServerUidMap.get(cookie);
                JCLog.info(TAG, "Refresh Message result %b reason %s", success, reason);
                for (JCMessageChannelCallback callback : mCallbacks) {
                    callback.onRefreshConversation(cookie, success, jcMessageChannelConversationList, reason, time, serverUid);
                }
            }
        }, async);
    }

    /**
     * The reason is always 0 from onNotify. Only a success flag and the cookie reach the
     * callbacks.
     */
    private void notifyFetchResult(final int cookie, final boolean success, final int reason, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Recv Message result reason %s", success, reason);
                for (JCMessageChannelCallback callback : mCallbacks) {
                    callback.onFetchMessageResult(cookie, success, reason);
                }
            }
        }, async);
    }

    /**
     * Reports the outcome of a markReadMessage request, matched by cookie (notify types 8 and 9).
     */
    private void notifyMarkReadResult(final int cookie, final boolean success, final int reason, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "MarkMessageRead result %b reason %s", success, reason);
                for (JCMessageChannelCallback callback : mCallbacks) {
                    callback.onMarkReadResult(cookie, success, reason);
                }
            }
        }, async);
    }

    /**
     * Reports the outcome of a markRecvMessage request, matched by cookie (notify types 10 and
     * 11).
     */
    private void notifyMarkRecvResult(final int cookie, final boolean success, final int reason, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "MarkMessageRecv result %b reason %s", success, reason);
                for (JCMessageChannelCallback callback : mCallbacks) {
                    callback.onMarkRecvResult(cookie, success, reason);
                }
            }
        }, async);
    }

    /**
     * Tells callbacks that the other side read up to serverMessageId in the conversation
     * serverUid.
     */
    private void notifyReceiveMarkRead(final String serverUid, final long serverMessageId, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyReceiveMarkRead uid %s msgId %d", serverUid, serverMessageId);
                for (JCMessageChannelCallback callback : mCallbacks) {
                    callback.onReceiveMarkRead(serverUid, serverMessageId);
                }
            }
        }, async);
    }

    /**
     * Tells callbacks that the other side received up to serverMessageId in the conversation
     * serverUid.
     */
    private void notifyReceiveMarkRecv(final String serverUid, final long serverMessageId, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyReceiveMarkRecv uid %s msgId %d", serverUid, serverMessageId);
                for (JCMessageChannelCallback callback : mCallbacks) {
                    callback.onReceiveMarkRecv(serverUid, serverMessageId);
                }
            }
        }, async);
    }

    /**
     * Reports the outcome of a drawBackMessage request, matched by cookie (notify types 16 and
     * 17).
     */
    private void notifyDrawBackResult(final int cookie, final boolean success, final int reason, boolean async) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyDrawBackResult result %b reason %d", success, reason);
                for (JCMessageChannelCallback callback : mCallbacks) {
                    callback.onDrawBackMessageResult(cookie, success, reason);
                }
            }
        }, async);
    }

    /**
     * A negative lastQueryTime is rejected with -1, while 0 is accepted. The returned cookie
     * matches the later type 4 (success) or type 5 (failure) notification.
     */
    @Override
    public int refreshConversation(@Nullable String serverUid, long lastQueryTime) {
        if (lastQueryTime < 0) {
            JCLog.error(TAG, "refreshConversation %s %d", serverUid, lastQueryTime);
            return -1;
        }
        JCLog.info(TAG, "refreshConversation %s %d", serverUid, lastQueryTime);
        JCImParam.MessageConversation mc = new JCImParam.MessageConversation();
        mc.serverUid = serverUid;
        mc.lastQueryTime = lastQueryTime;
        JCResult result = MtcImEngine.getInstance().imFresh(mc);
        if (result.succ) {
            // A null serverUid is not stored, so the refresh result reports a null serverUid for
            // that cookie.
            if (serverUid != null) {
                mCookieAndServerUidMap.put(result.cookie, serverUid);
            }
            JCLog.info(TAG, "refreshConversation success");
            return result.cookie;
        } else {
            JCLog.info(TAG, "refreshConversation fail");
            return -1;
        }
    }

    @Override
    public int fetchMessages(@Nullable String serverUid, long startMessageId, int count, boolean pack) {
        JCLog.info(TAG, "fetchMessages %s %d %d", serverUid, startMessageId, count);

        JCImParam.MessageFetch mf = new JCImParam.MessageFetch();
        mf.serverUid = serverUid;
        mf.startMsgId = startMessageId;
        mf.count = count;
        mf.pack = pack;
        JCResult result = MtcImEngine.getInstance().fetchMessages(mf);
        if (result.succ) {
            JCLog.info(TAG, "fetchMessages success");
            return result.cookie;
        } else {
            JCLog.info(TAG, "fetchMessages fail");
            return -1;
        }
    }

    @Override
    public int markReadMessage(@Nullable String serverUid, long messageId) {
        JCImParam.MessageMark messageMark = new JCImParam.MessageMark();
        messageMark.messageId = messageId;
        messageMark.serverUid = serverUid;
        // markRead true requests a read mark, and markRecvMessage below sends false for a receive
        // mark; both go through the same markMessage call.
        messageMark.markRead = true;
        JCResult result = MtcImEngine.getInstance().markMessage(messageMark);
        JCLog.info(TAG, "markReadMessage %s %d ", serverUid, messageId);
        if (result.succ) {
            JCLog.info(TAG, "markReadMessage success");
            return result.cookie;
        } else {
            JCLog.info(TAG, "markReadMessage fail");
            return -1;
        }
    }

    @Override
    public int markRecvMessage(@Nullable String serverUid, long messageId) {
        JCImParam.MessageMark messageMark = new JCImParam.MessageMark();
        messageMark.messageId = messageId;
        messageMark.serverUid = serverUid;
        messageMark.markRead = false;
        JCResult result = MtcImEngine.getInstance().markMessage(messageMark);
        if (result.succ) {
            JCLog.info(TAG, "markRecvMessage success");
            return result.cookie;
        } else {
            JCLog.info(TAG, "markRecvMessage fail");
            return -1;
        }
    }

    @Override
    public int drawBackMessage(@Nullable String serverUid, long messageId, String text) {
        JCImParam.MessageBack back = new JCImParam.MessageBack();
        back.serverUid = serverUid;
        back.messageId = messageId;
        back.messageContent = text;
        JCResult result = MtcImEngine.getInstance().drawBackMessage(back);
        if (result.succ) {
            JCLog.info(TAG, "drawBackMessage success");
            return result.cookie;
        } else {
            JCLog.info(TAG, "drawBackMessage fail");
            return -1;
        }
    }

    @Override
    protected void addCallback(@Nullable JCMessageChannelCallback callback) {
        // A null or repeated callback is added as is, and a callback added twice is invoked twice
        // per event.
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(@Nullable JCMessageChannelCallback callback) {
        // List.remove drops only the first matching entry, so a callback added twice needs two
        // removals.
        mCallbacks.remove(callback);
    }

    // Mtc category 1 maps to a one-to-one chat, every other category to a group chat
    private int translateFromMtcCategory(int category) {
        switch (category) {
            case 1:
                return 0;
            default:
                return 1;
        }
    }

    /**
     * A missing entry is logged as an error and null is returned; onNotify then skips the
     * notification.
     */
    private JCMessageChannelItem getMessageItem(int cookie) {
        JCMessageChannelItem messageItem = mMessages.get(cookie);
        if (messageItem == null) {
            JCLog.error(TAG, "The send message was not found");
        }
        return messageItem;
    }

    private void removeMessageItem(int cookie) {
        // Called only after the final send update has been posted, which ends tracking for that
        // cookie.
        mMessages.remove(cookie);
    }
}
