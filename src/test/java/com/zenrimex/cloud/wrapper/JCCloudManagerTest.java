package com.zenrimex.cloud.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zenrimex.cloud.JCAccount;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.JCGroup;
import com.zenrimex.cloud.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The cloud sync jobs, each from JCCloudManager.initialize and the client's login, against the
 * stand-in engine and servers.
 */
@RunWith(RobolectricTestRunner.class)
public class JCCloudManagerTest {

    /** Records every callback as one line, e.g. "msgUpdate 3 2" (message 3 now in state 2). */
    static class Recorder implements JCCloudManagerCallback {
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<JCConversationMessageData> needUrl = new CopyOnWriteArrayList<>();
        final List<JCConversationMessageData> updated = new CopyOnWriteArrayList<>();

        @Override public void onLogin(boolean result, int reason) { events.add("login " + result); }
        @Override public void onLogout(int reason) { events.add("logout"); }
        @Override public void onClientStateChange(int state, int oldState) { }
        @Override public boolean onPreDealFileTransfer(JCConversationMessageData data) { events.add("preDeal " + data.getId()); return false; }
        @Override public void onNeedFileUrl(JCConversationMessageData data) { needUrl.add(data); }
        @Override public void onConversationAdd(long convId) { events.add("convAdd " + convId); }
        @Override public void onConversationUpdate(long convId) { events.add("convUpdate " + convId); }
        @Override public void onConversationDelete(long convId) { events.add("convDelete " + convId); }
        @Override public void onConversationMessageAdd(long convId, List<JCConversationMessageData> add) {
            for (JCConversationMessageData m : add) events.add("msgAdd " + m.getId() + " " + m.state);
        }
        @Override public void onConversationMessageUpdate(long convId, JCConversationMessageData m) {
            updated.add(m);
            events.add("msgUpdate " + m.getId() + " " + m.state);
        }
        @Override public void onConversationMessageDelete(long convId, JCConversationMessageData m) { events.add("msgDelete " + m.getId()); }
        @Override public void onGroupAdd(JCGroupData data) { events.add("groupAdd " + data.getServerUid()); }
        @Override public void onGroupUpdate(JCGroupData data) { events.add("groupUpdate " + data.getServerUid()); }
        @Override public void onGroupDelete(JCGroupData data) { events.add("groupDelete " + data.getServerUid()); }
        @Override public void onGroupMemberAdd(JCGroupMemberData data) { events.add("memberAdd " + data.memberServerUid); }
        @Override public void onGroupMemberUpdate(JCGroupMemberData data) { events.add("memberUpdate " + data.memberServerUid); }
        @Override public void onGroupMemberDelete(JCGroupMemberData data) { events.add("memberDelete " + data.memberServerUid); }
        @Override public void onServerContactChange() { events.add("contacts"); }
    }

    private final Recorder recorder = new Recorder();
    private final JCCloudManager manager = JCCloudManager.getInstance();
    private final JCCloudDatabase db = JCCloudDatabase.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        manager.setCloudManagerCallback(recorder);
        assertTrue(manager.initialize(context, "wrapper-app", new JCClient.CreateParam(context)));
    }

    @After
    public void tearDown() {
        Await.settle(50);
        if (manager.mClient.getState() == JCClient.STATE_LOGINED) {
            logout();
        }
        manager.setUseZenrimexStorge(false);
        manager.uninitialize();
        JCAccount.destroy();
        JCGroup.destroy();
        manager.setCloudManagerCallback(null);
        Await.settle(50);
    }

    private String login(String user) {
        recorder.events.clear();
        assertTrue(manager.mClient.login(user, "pw", null, null));
        Await.until("login " + user, () -> recorder.events.contains("login true"));
        String self = manager.mClient.getServerUid();
        // the worker thread saves the user's own server uid after the login
        Await.until("own uid saved", () -> user.equals(onIm(() -> db.getUserIdByServerUid(self))));
        return self;
    }

    private void logout() {
        manager.mClient.logout();
        Await.until("logout", () -> recorder.events.contains("logout"));
    }

    /** The sync that a login starts a second later: groups, then contacts, then conversations. */
    private void runLoginSync() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs a database query on the worker thread where all the database work runs. */
    private <T> T onIm(Callable<T> query) {
        FutureTask<T> task = new FutureTask<>(query);
        manager.dispatchIm(task);
        try {
            return task.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The messages of the conversation with serverUid, oldest first (recall records left out). */
    private List<JCConversationMessageData> messages(String serverUid) {
        return onIm(() -> {
            long conversationId = db.getConversation(serverUid);
            return conversationId == -1 ? new ArrayList<>() : db.queryMessages(conversationId, -1, -1, false);
        });
    }

    /** Waits for a message of the conversation that matches, and returns it. */
    private JCConversationMessageData message(String serverUid, String what, Predicate<JCConversationMessageData> match) {
        Await.until(what, () -> messages(serverUid).stream().anyMatch(match));
        return messages(serverUid).stream().filter(match).findFirst().get();
    }

    private JCConversationMessageData sent(String serverUid, String content) {
        return message(serverUid, "sent " + content, m -> content.equals(m.content) && m.state >= 2);
    }

    private int count(String event) {
        return (int) recorder.events.stream().filter(event::equals).count();
    }

    /** Log in opens the user's database and saves the user's own server uid; log out closes it. */
    @Test
    public void loginOpensTheUsersDatabaseLogoutClosesIt() {
        login("wr-db");
        assertEquals(0, (long) onIm(db::getServerConversationQueryTime));
        assertTrue(context.getDatabasePath("wr-db_cloud.db").exists());

        logout();
        assertNull("closed", onIm(db::queryConversations));
    }

    /**
     * sendText stores the conversation and the message and reports them, sending then sent; the
     * copy that comes back to oneself is stored and reported once. Reply, forward and merge go out
     * as the wrapper builds them.
     */
    @Test
    public void sendTextToOneself() {
        String self = login("wr-send");
        JCMessageWrapper.sendText(0, self, "text", "hello", null, false, null);
        JCConversationMessageData hello = sent(self, "hello");
        long id = hello.getId();
        Await.settle(100);
        assertEquals(1, messages(self).size());
        assertEquals(1, recorder.events.stream().filter(e -> e.startsWith("msgAdd ")).count());
        List<String> events = recorder.events;
        long conversationId = hello.getConversationId();
        assertTrue(events.indexOf("convAdd " + conversationId) < events.indexOf("msgAdd " + id + " 0"));
        assertTrue(events.indexOf("msgAdd " + id + " 0") < events.indexOf("msgUpdate " + id + " 1"));
        assertTrue(events.indexOf("msgUpdate " + id + " 1") < events.indexOf("msgUpdate " + id + " 2"));
        assertTrue(events.contains("convUpdate " + conversationId));
        JCConversationData conversation = onIm(() -> db.queryConversation(conversationId));
        assertEquals(0, conversation.type);
        assertEquals("wr-send", conversation.getRecipient());
        assertEquals("hello", conversation.snippetText);
        assertEquals(1, hello.getServerMessageId());

        JCMessageWrapper.replyMessage(id, "re", (ok, code, obj) -> events.add("reply failed"));
        JCConversationMessageData reply = sent(self, "re");
        assertEquals("ReplyMessage", reply.contentType);
        assertEquals(hello.getServerMessageId(), reply.origServerMessageId);
        assertEquals("hello", reply.replyMessageData.getContent());
        Await.until("reply counted", () -> onIm(() -> db.queryMessage(id)).replyCount == 1);

        JCMessageWrapper.forwordMessage(Arrays.asList(id), Arrays.asList(self));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        message(self, "forwarded", m -> "hello".equals(m.content) && m.getId() != id && m.state >= 2);

        JCMessageWrapper.mergeForwordMessage(Arrays.asList(id, reply.getId()), Arrays.asList(self), "chat");
        Predicate<JCConversationMessageData> isMerged = m -> "MergeForward".equals(m.contentType) && m.state == 2;
        Await.until("merged sent", () -> recorder.updated.stream().anyMatch(isMerged));
        JCConversationMessageData merged = recorder.updated.stream().filter(isMerged).findFirst().get();
        assertEquals("chat", merged.mergeForwardData.getTitle());
        assertEquals(Arrays.asList("hello", "re"), Arrays.asList(
                merged.mergeForwardData.getMessages().get(0).getContent(), merged.mergeForwardData.getMessages().get(1).getContent()));
        assertEquals(4, messages(self).size());
        assertTrue(!events.contains("reply failed"));
    }

    /**
     * Messages sent to a user while it is away reach it through the sync that its login starts
     * (JCMessageFetchManager); markRead marks them read locally and on the server; a drawn back
     * message turns into a DrawBackMessage; fetchMessages brings older messages from the server.
     */
    @Test
    public void historyMarkReadDrawBack() {
        String a = login("wr-hist-a");
        logout();
        String b = login("wr-hist-b");
        for (String text : new String[]{"m1", "m2", "m3"}) {
            JCMessageWrapper.sendText(0, a, "text", text, null, false, null);
            sent(a, text);
        }
        logout();

        login("wr-hist-a");
        runLoginSync();
        Await.until("history", () -> messages(b).size() == 3);
        List<JCConversationMessageData> history = messages(b);
        assertEquals(Arrays.asList(1L, 2L, 3L), Arrays.asList(history.get(0).getServerMessageId(),
                history.get(1).getServerMessageId(), history.get(2).getServerMessageId()));
        assertEquals(1, history.get(0).direction);
        long conversationId = history.get(0).getConversationId();
        assertEquals(3, onIm(() -> db.queryConversation(conversationId)).getUnread());
        Await.until("conversation reported", () -> recorder.events.contains("convAdd " + conversationId));
        Await.until("local recv", () -> onIm(() -> db.queryServerConversation(b)).getLocalRecvId() == 3);

        JCMessageWrapper.markRead(conversationId);
        Await.until("read on the server", () -> onIm(() -> db.queryServerConversation(b)).getSelfReadId() == 3);
        assertEquals(0, onIm(() -> db.queryConversation(conversationId)).getUnread());

        JCMessageWrapper.sendText(0, b, "text", "oops", null, false, null);
        long oops = sent(b, "oops").getId();
        List<Boolean> drawn = new CopyOnWriteArrayList<>();
        JCMessageWrapper.drawBackMessages(0, b, oops, (ok, code, obj) -> drawn.add(ok));
        Await.until("drawn back", () -> drawn.size() == 1);
        assertEquals(Arrays.asList(true), drawn);
        assertEquals("DrawBackMessage", onIm(() -> db.queryMessage(oops)).contentType);
        Await.until("drawback reported", () -> recorder.updated.stream().anyMatch(m -> m.getId() == oops && "DrawBackMessage".equals(m.contentType)));
        logout();

        // A fresh database: the sync starts after what was read (3), and fetchMessages pages back.
        context.deleteDatabase("wr-hist-a_cloud.db");
        login("wr-hist-a");
        runLoginSync();
        Await.until("synced", () -> messages(b).size() == 1);
        List<List<JCConversationMessageData>> page = new CopyOnWriteArrayList<>();
        JCMessageWrapper.fetchMessages(b, 0, 3, (ok, code, obj) -> page.add((List<JCConversationMessageData>) obj));
        Await.until("page", () -> page.size() == 1);
        List<String> contents = new ArrayList<>();
        page.get(0).forEach(m -> contents.add(m.content + " " + m.contentType));
        assertEquals(Arrays.asList("m2 text", "m3 text", "oops DrawBackMessage"), contents);
    }
}
