/*
 * Drives the message channel end to end against a logged-in client, mostly by sending to the
 * user's own id so that one login is both sender and receiver. The anonymous callback turns every
 * notification into a text line in `events` and collects items into `sent`, `received` and
 * `conversations`. Tests therefore wait on those lists with Await.until instead of using return
 * values, which are mostly operation ids matched against the event lines. setUp must log in and
 * read the server uid before the channel is created. tearDown destroys the channel and storage
 * singletons before it logs out and destroys the client. Several assertions rely on server message
 * ids in one conversation rising by one per message.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrimex.cloud.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class JCMessageChannelTest {
    /**
     * The login id that messages are addressed to, so every 1-to-1 message here comes back to the
     * same client.
     */
    private static final String USER = "msg-a";
    /**
     * One line per callback, such as "send <state>" or "refresh <op> <result> <serverUid>". Tests
     * wait for exact strings, so these formats and the awaited strings must change together.
     * Copy-on-write lists let callback threads append while the test thread polls.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<JCMessageChannelItem> sent = new CopyOnWriteArrayList<>();
    private final List<JCMessageChannelItem> received = new CopyOnWriteArrayList<>();
    private final List<JCMessageChannelConversation> conversations = new CopyOnWriteArrayList<>();
    private JCClient client;
    private JCMessageChannel channel;
    /**
     * The server's id for the logged-in user; conversations with oneself are keyed by this value,
     * not by USER.
     */
    private String self;

    private final JCMessageChannelCallback callback = new JCMessageChannelCallback() {
        @Override
        public void onMessageSendUpdate(JCMessageChannelItem item) {
            events.add("send " + item.getState());
            // Only items that reached SENDOK are collected, so waiting on `sent` means waiting for
            // success; earlier states show up only in `events`.
            if (item.getState() == JCMessageChannel.ITEM_STATE_SENDOK) {
                sent.add(item);
            }
        }

        @Override
        public void onMessageRecv(JCMessageChannelItem item) {
            received.add(item);
        }

        @Override
        public void onMessageListRecv(List<JCMessageChannelItem> items) {
            received.addAll(items);
            events.add("list " + items.size());
        }

        @Override
        public void onRefreshConversation(int op, boolean result, List<JCMessageChannelConversation> list,
                                          int reason, long updateTime, String serverUid) {
            // A failed refresh keeps the previous list. A successful one replaces it wholly, so an
            // incremental refresh with nothing new leaves it empty.
            if (result) {
                conversations.clear();
                conversations.addAll(list);
            }
            events.add("refresh " + op + " " + result + " " + serverUid);
        }

        @Override
        public void onFetchMessageResult(int op, boolean result, int reason) {
            events.add("fetch " + op + " " + result);
        }

        @Override
        public void onMarkReadResult(int op, boolean result, int reason) {
            events.add("read " + op + " " + result);
        }

        @Override
        public void onMarkRecvResult(int op, boolean result, int reason) {
            events.add("recv " + op + " " + result);
        }

        @Override
        public void onReceiveMarkRead(String serverUid, long id) {
            events.add("peer read " + serverUid + " " + id);
        }

        @Override
        public void onReceiveMarkRecv(String serverUid, long id) {
            events.add("peer recv " + serverUid + " " + id);
        }

        @Override
        public void onDrawBackMessageResult(int op, boolean result, int reason) {
            events.add("drawback " + op + " " + result);
        }
    };

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        client = JCClient.create(RuntimeEnvironment.getApplication(), "app-key", new JCClientCallback() {
            public void onLogin(boolean result, int reason) {}
            public void onLogout(int reason) {}
            public void onClientStateChange(int state, int oldState) {}
        }, null);
        // Login is asynchronous; the wait for LOGINED comes before reading the server uid and
        // creating the channel.
        client.login(USER, "secret", null, null);
        Await.until("login", () -> client.getState() == JCClient.STATE_LOGINED);
        self = client.getServerUid();
        channel = JCMessageChannel.create(client, callback);
    }

    @After
    public void tearDown() {
        // Singletons go first, then a short settle lets pending callbacks drain. Logout runs only
        // when still logged in, because refusedMessages logs out on its own.
        JCMessageChannel.destroy();
        JCStorage.destroy();
        Await.settle(20);
        if (client.getState() != JCClient.STATE_IDLE) {
            client.logout();
            Await.until("logout", () -> client.getState() == JCClient.STATE_IDLE);
        }
        JCClient.destroy();
        Await.settle(20);
    }

    private JCMessageChannelItem send(int type, String to, String text, List<String> at) {
        // Sends with message type "text" and no extra params, then blocks until the callback has
        // recorded the item as SENDOK.
        JCMessageChannelItem item = channel.sendMessage(type, to, "text", text, null, 0, false, at);
        Await.until("sent " + text, () -> sent.contains(item));
        return item;
    }

    private JCMessageChannelItem receivedWith(long serverMessageId) {
        // Polls until any received item carries this server id, then returns the first one, so a
        // duplicate delivery resolves to the earliest.
        Await.until("received " + serverMessageId, () -> received.stream().anyMatch(i -> i.getServerMessageId() == serverMessageId));
        return received.stream().filter(i -> i.getServerMessageId() == serverMessageId).findFirst().get();
    }

    /** A message to one's own id is sent with the server's id and comes back as received. */
    @Test
    public void sendTextToOneself() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("n", 7);
        long before = System.currentTimeMillis();
        JCMessageChannelItem item = channel.sendMessage(JCMessageChannel.TYPE_1TO1, USER, "text", "hello", extra, 5, false, null);
        // The item is returned at once in SENDING state; SENDOK arrives later through the
        // callback.
        assertEquals(JCMessageChannel.ITEM_STATE_SENDING, item.getState());
        Await.until("sent", () -> sent.contains(item));
        assertTrue(events.contains("send " + JCMessageChannel.ITEM_STATE_SENDOK));
        assertTrue(item.getServerMessageId() > 0);
        assertTrue(item.getSentTime() >= before);

        // The copy delivered back keeps the client-side message id and is marked DIRECTION_SEND,
        // since oneself is the sender.
        JCMessageChannelItem in = receivedWith(item.getServerMessageId());
        assertEquals(item.getMessageId(), in.getMessageId());
        assertEquals("hello", in.getText());
        assertEquals("text", in.getMessageType());
        // The Integer 7 put into the extras arrives as the string "7", so extras are compared as
        // text.
        assertEquals("7", in.getExtraParams().get("n"));
        assertEquals(USER, in.getUserId());
        assertEquals(JCMessageChannel.TYPE_1TO1, in.getType());
        assertEquals(JCMessageChannel.DIRECTION_SEND, in.getDirection());
        assertEquals(self, in.getServerUid());
        assertEquals(self, in.getSenderUid());
        assertTrue(in.getSentTime() >= before && in.getSentTime() <= System.currentTimeMillis());
    }

    /** What the channel refuses: no text, more than 10k characters, no file, and a logged out client. */
    @Test
    public void refusedMessages() {
        assertNull(channel.sendMessage(JCMessageChannel.TYPE_1TO1, USER, "text", "", null, 0, false, null));
        // 10 * 1024 + 1 = 10241 characters, one over the accepted length.
        assertNull(channel.sendMessage(JCMessageChannel.TYPE_1TO1, USER, "text", "x".repeat(10 * 1024 + 1), null, 0, false, null));
        assertNull(channel.sendFile(JCMessageChannel.TYPE_1TO1, USER, "file", "", "", 0, 0, null, 0, false, null));
        client.logout();
        Await.until("logout", () -> client.getState() == JCClient.STATE_IDLE);
        assertNull(channel.sendMessage(JCMessageChannel.TYPE_GROUP, "msg-room", "text", "hi", null, 0, false, null));
        // With no login, refreshConversation gives -1 rather than an operation id.
        assertEquals(-1, channel.refreshConversation(null, 0));
        Await.settle(30);
        // Refused calls raise no callback at all; the settle gives any stray one time to show up
        // before the list is checked.
        assertEquals(Collections.emptyList(), events);
    }

    /** Conversations with messages are listed (then only those changed since), and history is
     * fetched by id and count; a group message goes to the group's conversation. */
    @Test
    public void conversationsAndHistory() {
        JCMessageChannelItem one = send(JCMessageChannel.TYPE_1TO1, USER, "one", null);
        JCMessageChannelItem two = send(JCMessageChannel.TYPE_1TO1, USER, "two", null);
        send(JCMessageChannel.TYPE_1TO1, USER, "three", null);
        JCMessageChannelItem group = send(JCMessageChannel.TYPE_GROUP, "msg-room", "all", Collections.singletonList(self));
        // The first message in msg-room gets id 1, so server ids count per conversation, not
        // globally.
        assertEquals(1, group.getServerMessageId());

        // A null server uid with time 0 asks for every conversation, and the event line then ends
        // in "null".
        int op = channel.refreshConversation(null, 0);
        Await.until("refresh", () -> events.contains("refresh " + op + " true null"));
        JCMessageChannelConversation mine = conversations.stream().filter(c -> self.equals(c.getServerUid())).findFirst().get();
        // "one", "two" and "three" got ids n, n+1 and n+2, so the last message id is n+2 and its
        // brief is "three".
        assertEquals(one.getServerMessageId() + 2, mine.getLastMessageId());
        assertEquals("three", mine.getLastMessageBrief());
        assertTrue(conversations.stream().anyMatch(c -> "msg-room".equals(c.getServerUid())));

        // Asking only for changes after this conversation's update time returns nothing, because
        // nothing was sent since.
        int again = channel.refreshConversation(self, mine.getUpdateTime());
        Await.until("refresh since", () -> events.contains("refresh " + again + " true " + self));
        assertEquals(0, conversations.size());
        assertEquals(-1, channel.refreshConversation(null, -1));

        received.clear();
        // Starting at the id of "two" with a count of 2 yields "two" and "three", so the start id
        // is included. Both arrive together as one onMessageListRecv batch of 2.
        int fetch = channel.fetchMessages(self, two.getServerMessageId(), 2, false);
        Await.until("fetched", () -> events.contains("fetch " + fetch + " true"));
        assertTrue(events.contains("list 2"));
        assertEquals("two", received.get(0).getText());
        assertEquals("three", received.get(1).getText());
        assertEquals(two.getServerMessageId() + 1, received.get(1).getServerMessageId());

        received.clear();
        int fetchGroup = channel.fetchMessages("msg-room", 1, 10, true);
        Await.until("group fetched", () -> events.contains("fetch " + fetchGroup + " true"));
        JCMessageChannelItem in = received.get(0);
        assertEquals(JCMessageChannel.TYPE_GROUP, in.getType());
        assertEquals("msg-room", in.getGroupId());
        assertEquals(Collections.singletonList(self), in.getAtServerUidList());
        // The group message listed self in its at-list, so it is flagged as mentioning the current
        // user.
        assertTrue(in.isAtMe());

        // A conversation that never had messages makes the fetch report failure.
        int unknown = channel.fetchMessages("msg-nobody", 1, 10, false);
        Await.until("unknown fetched", () -> events.contains("fetch " + unknown + " false"));
    }

    /** Read and received marks reach the server, come back from the other side (here oneself) and
     * show in the conversation; a mark past the last message fails. */
    @Test
    public void markReadAndReceived() {
        long id = send(JCMessageChannel.TYPE_1TO1, USER, "mark me", null).getServerMessageId();
        int read = channel.markReadMessage(self, id);
        // Marking one's own conversation gives both the local result and the peer notification,
        // since the peer is oneself.
        Await.until("read", () -> events.contains("read " + read + " true") && events.contains("peer read " + self + " " + id));
        int recv = channel.markRecvMessage(self, id);
        Await.until("recv", () -> events.contains("recv " + recv + " true") && events.contains("peer recv " + self + " " + id));

        int op = channel.refreshConversation(self, 0);
        Await.until("refresh", () -> events.contains("refresh " + op + " true " + self));
        JCMessageChannelConversation c = conversations.get(0);
        // Because self is on both sides, the self-read and other-read marks hold the same id.
        assertEquals(id, c.getLastSelfReadMessageId());
        assertEquals(id, c.getLastOtherReadMessageId());
        assertEquals(id, c.getLastOtherRecvMessageId());

        // id + 1 is past the last message in the conversation, so this mark fails.
        int past = channel.markReadMessage(self, id + 1);
        Await.until("read past", () -> events.contains("read " + past + " false"));
    }

    /** A sent message is withdrawn once: the withdrawal arrives naming it; a second one fails. */
    @Test
    public void drawBack() {
        long id = send(JCMessageChannel.TYPE_1TO1, USER, "oops", null).getServerMessageId();
        int op = channel.drawBackMessage(self, id, "withdrawn");
        Await.until("drawn back", () -> events.contains("drawback " + op + " true"));
        // The withdrawal arrives as a new message with the next id, id + 1. It carries the reason
        // as its text and points back at the original through getDrawBackMessageId.
        JCMessageChannelItem in = receivedWith(id + 1);
        assertEquals(id, in.getDrawBackMessageId());
        assertEquals("withdrawn", in.getText());
        int twice = channel.drawBackMessage(self, id, "withdrawn");
        Await.until("twice", () -> events.contains("drawback " + twice + " false"));
    }

    /** A file message as the wrapper sends one: the file uploaded first, its uri sent, and the file
     * fetched by the receiver from that uri. */
    @Test
    public void sendFile() throws Exception {
        // The file is uploaded through JCStorage first; its uri is then sent, and the receiver
        // downloads from that uri.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File file = new File(dir, "msg-photo.bin");
        byte[] bytes = new byte[100_000];
        // Seed 1 makes the 100,000 bytes the same on every run.
        new java.util.Random(1).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        List<JCStorageItem> results = new CopyOnWriteArrayList<>();
        JCStorage storage = JCStorage.create(client, new JCStorageCallback() {
            public void onFileUpdate(JCStorageItem item) {}
            public void onFileResult(JCStorageItem item) { results.add(item); }
        });
        storage.uploadFileByExpireTime(file.getPath(), 60, 0);
        // `results` receives the upload result first and the download result second; the later
        // wait for size 2 depends on this order.
        Await.until("uploaded", () -> results.size() == 1);

        Map<String, Object> extra = Collections.singletonMap("w", 640);
        JCMessageChannelItem item = channel.sendFile(JCMessageChannel.TYPE_1TO1, USER, "image", results.get(0).getUri(),
                "thumb-uri", bytes.length, 0, extra, 11, false, null);
        Await.until("sent", () -> sent.contains(item));
        JCMessageChannelItem in = receivedWith(item.getServerMessageId());
        assertEquals(results.get(0).getUri(), in.getFileUri());
        assertEquals("thumb-uri", in.getThumbUri());
        assertEquals(bytes.length, in.getFileSize());
        // The Integer 640 in the extras comes back as "640".
        assertEquals("640", in.getExtraParams().get("w"));

        File saved = new File(dir, "msg-photo-saved.bin");
        storage.downloadFile(in.getFileUri(), saved.getPath(), 0);
        Await.until("downloaded", () -> results.size() == 2);
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }
}
