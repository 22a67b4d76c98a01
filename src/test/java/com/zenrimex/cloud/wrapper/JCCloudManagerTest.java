/*
 * Robolectric tests that drive JCCloudManager end to end: each test logs users in through
 * manager.mClient, calls JCMessageWrapper, the group object or the account object, and then checks
 * two things, the rows read back from the cloud database and the callback lines captured by
 * Recorder. setUp registers the recorder and initializes the manager before each test, and
 * tearDown undoes login, storage mode, initialization and the account and group objects after it.
 * Every database read here goes through onIm, which runs it on the worker thread, and every wait
 * goes through Await, which keeps idling the main looper where the callbacks arrive. Several tests
 * log one user out and another in, so that messages sent while a user is away must come back
 * through the sync its next login starts; some also delete the user's database file to test that
 * sync on an empty store.
 */
package com.zenrimex.cloud.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zenrimex.cloud.JCAccount;
import com.zenrimex.cloud.JCAccountContact;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.JCGroup;
import com.zenrimex.cloud.JCGroupMember;
import com.zenrimex.cloud.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** The cloud sync jobs, each from JCCloudManager.initialize and the client's login. */
@RunWith(RobolectricTestRunner.class)
public class JCCloudManagerTest {

    /** Records the callbacks as lines, e.g. "msgUpdate 3 2" (message 3 now in state 2). */
    static class Recorder implements JCCloudManagerCallback {
        /**
         * Callback lines in arrival order; tests compare positions with indexOf to check the order
         * of callbacks, and login() clears the list so each wait only sees lines from the current
         * session.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Messages handed over by onNeedFileUrl, in order; fileMessages reads the first and second
         * to get the ids it must complete.
         */
        final List<JCConversationMessageData> needUrl = new CopyOnWriteArrayList<>();
        /**
         * Every message object passed to onConversationMessageUpdate, kept whole so tests can
         * inspect contentType, state, transfer size and mergeForwardData.
         */
        final List<JCConversationMessageData> updated = new CopyOnWriteArrayList<>();

        /**
         * Joins name and id with a space; message callbacks pass "id state" as the id, which gives
         * lines such as "msgAdd 5 0".
         */
        private void on(String what, Object id) { events.add(what + " " + id); }
        /**
         * Records the result as "login true" or "login false"; login() waits for the first form.
         */
        public void onLogin(boolean result, int reason) { on("login", result); }
        /**
         * The reason is dropped, so every logout gives the same line that logout() waits for.
         */
        public void onLogout(int reason) { events.add("logout"); }
        public void onClientStateChange(int state, int oldState) { }
        /**
         * Logs "preDeal id" so fileMessages can check the hook ran for the uploaded message, then
         * answers false.
         */
        public boolean onPreDealFileTransfer(JCConversationMessageData data) { on("preDeal", data.getId()); return false; }
        public void onNeedFileUrl(JCConversationMessageData data) { needUrl.add(data); }
        public void onConversationAdd(long convId) { on("convAdd", convId); }
        public void onConversationUpdate(long convId) { on("convUpdate", convId); }
        public void onConversationDelete(long convId) { on("convDelete", convId); }
        /**
         * One line per message in the batch, each with its id and its state at the time of the
         * callback.
         */
        public void onConversationMessageAdd(long convId, List<JCConversationMessageData> add) {
            add.forEach(m -> on("msgAdd", m.getId() + " " + m.state));
        }
        public void onConversationMessageUpdate(long convId, JCConversationMessageData m) {
            updated.add(m);
            on("msgUpdate", m.getId() + " " + m.state);
        }
        public void onConversationMessageDelete(long convId, JCConversationMessageData m) { on("msgDelete", m.getId()); }
        /**
         * Group callbacks log the server uid; createGroup cuts that uid back out of the "groupAdd
         * " line.
         */
        public void onGroupAdd(JCGroupData data) { on("groupAdd", data.getServerUid()); }
        public void onGroupUpdate(JCGroupData data) { on("groupUpdate", data.getServerUid()); }
        public void onGroupDelete(JCGroupData data) { on("groupDelete", data.getServerUid()); }
        /**
         * Member callbacks log the member's server uid, which tests compare with the uid login()
         * returned.
         */
        public void onGroupMemberAdd(JCGroupMemberData data) { on("memberAdd", data.memberServerUid); }
        public void onGroupMemberUpdate(JCGroupMemberData data) { on("memberUpdate", data.memberServerUid); }
        public void onGroupMemberDelete(JCGroupMemberData data) { on("memberDelete", data.memberServerUid); }
        /**
         * The contact change carries no data, so only the plain line is kept; addContact waits for
         * it.
         */
        public void onServerContactChange() { events.add("contacts"); }
    }

    private final Recorder recorder = new Recorder();
    /**
     * Obtained with getInstance rather than constructed; tearDown resets its callback, storage
     * flag and initialization after each test.
     */
    private final JCCloudManager manager = JCCloudManager.getInstance();
    private final JCCloudDatabase db = JCCloudDatabase.getInstance();
    /**
     * The Robolectric application, used both to initialize the manager and to locate and delete
     * database files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The recorder is registered before initialize, and initialize must return true or the
        // test stops here.
        manager.setCloudManagerCallback(recorder);
        assertTrue(manager.initialize(context, "wrapper-app", new JCClient.CreateParam(context)));
    }

    @After
    public void tearDown() {
        // Lets work started by the test's last call finish before the logout and uninitialize
        // below.
        Await.settle(50);
        // Some tests end logged in, so logout runs only when the client still reports
        // STATE_LOGINED.
        if (manager.mClient.getState() == JCClient.STATE_LOGINED) {
            logout();
        }
        // fileMessages switches SDK storage on; switching it off keeps the next test on the
        // default.
        manager.setUseZenrimexStorge(false);
        manager.uninitialize();
        JCAccount.destroy();
        JCGroup.destroy();
        // With the callback cleared and a final settle, anything still posted after uninitialize
        // goes to no recorder.
        manager.setCloudManagerCallback(null);
        Await.settle(50);
    }

    private String login(String user) {
        // Clearing first keeps a "login true" line from an earlier login in the same test from
        // ending the wait at once.
        recorder.events.clear();
        assertTrue(manager.mClient.login(user, "pw", null, null));
        Await.until("login " + user, () -> recorder.events.contains("login true"));
        // The server uid the client got at login; tests use it as the recipient, for example
        // sendText to self.
        String self = manager.mClient.getServerUid();
        // the worker thread saves the user's own server uid after the login
        Await.until("own uid saved", () -> user.equals(onIm(() -> db.getUserIdByServerUid(self))));
        return self;
    }

    private void logout() {
        // The database closes on the main thread at logout: let the worker thread finish first.
        for (int i = 0; i < 3; i++) {
            // Each round runs the main looper for 30 ms and then waits for an empty task to come
            // back from the worker thread; three rounds give callbacks posted by one round's work
            // the chance to finish in the next.
            Await.settle(30);
            onIm(() -> null);
        }
        manager.mClient.logout();
        // Only login() clears events, and every logout here follows one, so an older "logout" line
        // cannot end this wait.
        Await.until("logout", () -> recorder.events.contains("logout"));
    }

    /** The sync that a login starts a second later: groups, then contacts, then conversations. */
    private void runLoginSync() {
        // idleFor moves the main looper's clock forward and runs what falls due, so the one-second
        // delay passes without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs a query on the worker thread, where all the database work runs. */
    private <T> T onIm(Callable<T> query) {
        // The query is wrapped in a FutureTask so its result or exception can be taken back on the
        // test thread after dispatchIm hands it over.
        FutureTask<T> task = new FutureTask<>(query);
        manager.dispatchIm(task);
        try {
            // Waits at most 5 s; a timeout, an exception thrown by the query or an interrupt all
            // turn into AssertionError.
            return task.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The messages of the conversation with serverUid, oldest first. */
    private List<JCConversationMessageData> messages(String serverUid) {
        return onIm(() -> {
            long conversationId = db.getConversation(serverUid);
            // getConversation gives -1 while no conversation exists, so pollers see an empty list
            // instead of a failed query before the first message is stored.
            return conversationId == -1 ? new ArrayList<>() : db.queryMessages(conversationId, -1, -1, false);
        });
    }

    /** Waits for a message of the conversation that matches, and returns it. */
    private JCConversationMessageData message(String serverUid, String what, Predicate<JCConversationMessageData> match) {
        // Each poll is a fresh worker-thread query; once one matches, the list is read again and
        // the first match returned.
        Await.until(what, () -> messages(serverUid).stream().anyMatch(match));
        return messages(serverUid).stream().filter(match).findFirst().get();
    }

    private JCConversationMessageData sent(String serverUid, String content) {
        // sendTextToOneself sees states 0, 1 and then 2; a stored message with this content at
        // state 2 or above is taken as sent.
        return message(serverUid, "sent " + content, m -> content.equals(m.content) && m.state >= 2);
    }

    /** Log in opens the user's database and saves the user's own server uid; log out closes it. */
    @Test
    public void loginOpensTheUsersDatabaseLogoutClosesIt() {
        // A new user's database starts with a conversation query time of 0 and lives in the app's
        // database folder as "<user>_cloud.db".
        login("wr-db");
        assertEquals(0, (long) onIm(db::getServerConversationQueryTime));
        assertTrue(context.getDatabasePath("wr-db_cloud.db").exists());

        logout();
        // After logout the closed database answers the conversation query with null.
        assertNull("closed", onIm(db::queryConversations));
    }

    /**
     * sendText stores and reports the conversation and the message, sending then sent; the copy
     * that comes back to oneself is stored and reported once. Then reply, forward and merge.
     */
    @Test
    public void sendTextToOneself() {
        String self = login("wr-send");
        // Sending to one's own uid makes the server return a copy to the same client.
        JCMessageWrapper.sendText(0, self, "text", "hello", null, false, null);
        JCConversationMessageData hello = sent(self, "hello");
        long id = hello.getId();
        // The pause gives the returning copy time to arrive; one stored row and one msgAdd line
        // then show it was not added again.
        Await.settle(100);
        assertEquals(1, messages(self).size());
        assertEquals(1, recorder.events.stream().filter(e -> e.startsWith("msgAdd ")).count());
        List<String> events = recorder.events;
        long conversationId = hello.getConversationId();
        // The indexOf checks put convAdd before msgAdd at state 0, then the updates to state 1 and
        // state 2.
        assertTrue(events.indexOf("convAdd " + conversationId) < events.indexOf("msgAdd " + id + " 0"));
        assertTrue(events.indexOf("msgAdd " + id + " 0") < events.indexOf("msgUpdate " + id + " 1"));
        assertTrue(events.indexOf("msgUpdate " + id + " 1") < events.indexOf("msgUpdate " + id + " 2"));
        assertTrue(events.contains("convUpdate " + conversationId));
        JCConversationData conversation = onIm(() -> db.queryConversation(conversationId));
        // The conversation is type 0, its recipient reads back as the user name rather than the
        // server uid, and its snippet is the last text.
        assertEquals("0 wr-send hello", conversation.type + " " + conversation.getRecipient() + " " + conversation.snippetText);

        // The block adds a line each time it is called; the last assertion of the test requires
        // that it never was.
        JCMessageWrapper.replyMessage(id, "re", (ok, code, obj) -> events.add("reply failed"));
        JCConversationMessageData reply = sent(self, "re");
        assertEquals("ReplyMessage", reply.contentType);
        // The reply points at the original through the original's server message id and carries
        // its content.
        assertEquals(hello.getServerMessageId(), reply.origServerMessageId);
        assertEquals("hello", reply.replyMessageData.getContent());
        // The original row's replyCount rises to 1 once the reply is stored.
        Await.until("reply counted", () -> onIm(() -> db.queryMessage(id)).replyCount == 1);

        JCMessageWrapper.forwordMessage(Arrays.asList(id), Arrays.asList(self));
        onIm(() -> null); // the forward is queued 500 ms later on the worker thread's clock
        // The empty onIm call just before returns only after the worker has taken the forward, so
        // its delayed post exists before this advances the clock 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The forwarded copy has the same content as hello but a new local id.
        message(self, "forwarded", m -> "hello".equals(m.content) && m.getId() != id && m.state >= 2);

        JCMessageWrapper.mergeForwordMessage(Arrays.asList(id, reply.getId()), Arrays.asList(self), "chat");
        Predicate<JCConversationMessageData> isMerged = m -> "MergeForward".equals(m.contentType) && m.state == 2;
        // The merged message is taken from the update callbacks, whose objects carry
        // mergeForwardData with its title and inner messages.
        Await.until("merged sent", () -> recorder.updated.stream().anyMatch(isMerged));
        JCConversationMessageData merged = recorder.updated.stream().filter(isMerged).findFirst().get();
        List<JCConversationMessageData> inside = merged.mergeForwardData.getMessages();
        assertEquals("chat hello re", merged.mergeForwardData.getTitle() + " " + inside.get(0).content + " " + inside.get(1).content);
        // Four rows in all: hello, the reply, the forwarded copy and the merged message.
        assertEquals(4, messages(self).size());
        assertTrue(!events.contains("reply failed"));
    }

    /**
     * Messages sent to a user while away come with the sync its login starts (JCMessageFetchManager);
     * markRead marks them read here and on the server; a drawn back message becomes a
     * DrawBackMessage; fetchMessages brings older messages from the server.
     */
    @Test
    public void historyMarkReadDrawBack() {
        String a = login("wr-hist-a");
        // Logging a in once first gives a's server uid a stored account before b sends to it.
        logout();
        String b = login("wr-hist-b");
        // Each text waits until sent before the next, so the server ids run 1, 2, 3 in the order
        // m1, m2, m3.
        for (String text : new String[]{"m1", "m2", "m3"}) {
            JCMessageWrapper.sendText(0, a, "text", text, null, false, null);
            sent(a, text);
        }
        logout();

        login("wr-hist-a");
        runLoginSync();
        Await.until("history", () -> messages(b).size() == 3);
        List<String> history = new ArrayList<>();
        messages(b).forEach(m -> history.add(m.content + " " + m.getServerMessageId() + " " + m.direction));
        // Each line is content, server message id and direction; the three received messages all
        // show direction 1.
        assertEquals(Arrays.asList("m1 1 1", "m2 2 1", "m3 3 1"), history);
        long conversationId = messages(b).get(0).getConversationId();
        assertEquals(3, onIm(() -> db.queryConversation(conversationId)).getUnread());
        Await.until("conversation reported", () -> recorder.events.contains("convAdd " + conversationId));
        // The server conversation records 3 as the last received id once the sync has stored all
        // three.
        Await.until("local recv", () -> onIm(() -> db.queryServerConversation(b)).getLocalRecvId() == 3);

        JCMessageWrapper.markRead(conversationId);
        // markRead reaches the server when the server conversation's self read id becomes 3, and
        // the local unread count drops from 3 to 0.
        Await.until("read on the server", () -> onIm(() -> db.queryServerConversation(b)).getSelfReadId() == 3);
        assertEquals(0, onIm(() -> db.queryConversation(conversationId)).getUnread());

        JCMessageWrapper.sendText(0, b, "text", "oops", null, false, null);
        long oops = sent(b, "oops").getId();
        List<Boolean> drawn = new CopyOnWriteArrayList<>();
        // The message is named by its local id; the block gets true once the server accepts the
        // drawback.
        JCMessageWrapper.drawBackMessages(0, b, oops, (ok, code, obj) -> drawn.add(ok));
        Await.until("drawn back", () -> drawn.contains(true));
        assertEquals("DrawBackMessage", onIm(() -> db.queryMessage(oops)).contentType);
        Await.until("drawback reported", () -> recorder.updated.stream().anyMatch(m -> m.getId() == oops && "DrawBackMessage".equals(m.contentType)));
        logout();

        // A fresh database: the sync starts after what was read (3), and fetchMessages pages back.
        context.deleteDatabase("wr-hist-a_cloud.db");
        // Only one message comes back, since the sync starts after the read id 3.
        login("wr-hist-a");
        runLoginSync();
        Await.until("synced", () -> messages(b).size() == 1);
        List<List<JCConversationMessageData>> page = new CopyOnWriteArrayList<>();
        // obj is cast to a message list; the page holds m2, m3 and the drawn-back message, with m1
        // outside it.
        JCMessageWrapper.fetchMessages(b, 0, 3, (ok, code, obj) -> page.add((List<JCConversationMessageData>) obj));
        Await.until("page", () -> page.size() == 1);
        List<String> contents = new ArrayList<>();
        page.get(0).forEach(m -> contents.add(m.content + " " + m.contentType));
        assertEquals(Arrays.asList("m2 text", "m3 text", "oops DrawBackMessage"), contents);
    }

    /** The login sync fetches ten messages a page, and the eleventh comes with the next page. */
    @Test
    public void syncFetchesEveryPage() {
        String a = login("wr-page-a");
        logout();
        String b = login("wr-page-b");
        // Eleven texts are one more than a page of ten, so the eleventh comes only if a second
        // page is fetched.
        for (int i = 1; i <= 11; i++) {
            JCMessageWrapper.sendText(0, a, "text", "p" + i, null, false, null);
            sent(a, "p" + i);
        }
        logout();

        login("wr-page-a");
        runLoginSync();
        Await.until("all eleven", () -> messages(b).size() == 11);
        // The last received id reaching 11 shows the second page was stored as well.
        Await.until("local recv", () -> onIm(() -> db.queryServerConversation(b)).getLocalRecvId() == 11);
    }

    /**
     * SDK storage on: the file is uploaded through JCStorage and sent with its URI; downloadFile
     * brings it back with progress. Off: onNeedFileUrl asks the app, setFileUrl completes the
     * message; one left waiting at log out has failed at the next login and is resent.
     */
    @Test
    public void fileMessages() throws Exception {
        String self = login("wr-file");
        // 200 KiB of bytes from a fixed seed, so the file content is the same on every run.
        byte[] bytes = new byte[200 * 1024];
        new java.util.Random(7).nextBytes(bytes);
        File file = new File(context.getFilesDir(), "photo.bin");
        Files.write(file.toPath(), bytes);

        manager.setUseZenrimexStorge(true);
        JCMessageWrapper.sendFile(0, self, "file", file.getPath(), null, 0, 0, null, 3600, false, null);
        JCConversationMessageData up = message(self, "uploaded and sent", m -> m.state >= 2);
        assertTrue(up.getFileUrl().startsWith("fs2://"));
        assertEquals(bytes.length, up.getTranferSize());
        assertTrue(recorder.events.contains("preDeal " + up.getId()));

        File copy = new File(context.getFilesDir(), "copy.bin");
        JCMessageWrapper.downloadFile(up.getId(), up.getFileUrl(), copy.getPath());
        message(self, "downloaded", m -> copy.getPath().equals(m.getFilePath()) && m.state == 2);
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(copy.toPath())));
        // A state 1 update with a transfer size between 0 and the full length shows progress was
        // reported during the download.
        Await.until("progress reported", () -> recorder.updated.stream().anyMatch(m -> m.getId() == up.getId()
                && m.state == 1 && m.getTranferSize() > 0 && m.getTranferSize() < bytes.length));

        manager.setUseZenrimexStorge(false);
        JCMessageWrapper.sendFile(0, self, "file", file.getPath(), null, 0, 0, null, 3600, false, null);
        // With storage off the SDK uploads nothing and asks the app for a URL through
        // onNeedFileUrl.
        Await.until("url asked", () -> recorder.needUrl.size() == 1);
        long waiting = recorder.needUrl.get(0).getId();
        logout();
        login("wr-file");
        JCConversationMessageData failed = onIm(() -> db.queryMessage(waiting));
        // The message left waiting through logout reads back at the next login with state 3 and
        // error code 2.
        assertEquals("3 2", failed.state + " " + failed.errorCode);

        JCMessageWrapper.resendMessage(waiting);
        Await.until("url asked again", () -> recorder.needUrl.size() == 2);
        // The resend asks for a URL under a new id; setFileUrl below must use that id.
        long again = recorder.needUrl.get(1).getId();
        JCMessageWrapper.setFileUrl(again, true, up.getFileUrl(), null);
        message(self, "sent with the app's url", m -> m.getId() == again && m.state >= 2 && up.getFileUrl().equals(m.getFileUrl()));
        // The resent message replaces the failed row, so two rows remain: the uploaded one and the
        // resent one.
        assertNull(onIm(() -> db.queryMessage(waiting)));
        assertEquals(2, messages(self).size());
    }

    private void addContact(String serverUid, String name) {
        // A stranger contact with the add change state, passed to the account as a change to
        // apply.
        JCAccountContact contact = new JCAccountContact();
        contact.setServerUid(serverUid);
        contact.setDisplayName(name);
        contact.setType(JCAccount.ACCOUNT_CONTACT_TYPE_STRANGER);
        contact.setChangeType(JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_ADD);
        assertTrue(manager.mAccount.dealContact(contact) >= 0);
        Await.until("contact stored", () -> {
            JCServerContactData stored = onIm(() -> db.queryServerContact(serverUid));
            // The wait needs both the stored display name and the "contacts" callback line.
            return stored != null && name.equals(stored.getDisplayName()) && recorder.events.contains("contacts");
        });
    }

    /** Creates a group of the logged in user and the given users; returns its id once stored. */
    private String createGroup(String name, String... users) {
        List<JCGroupMember> members = new ArrayList<>();
        for (String user : users) {
            // Each member's display name is its user name in upper case;
            // groupsContactsPriorityAndDnd later checks "WR-GRP-B".
            members.add(new JCGroupMember(null, user, null, user.toUpperCase(), JCGroup.GROUP_MEMBER_TYPE_MEMBER, 0));
        }
        assertTrue(manager.mGroup.createGroup(members, name, JCGroup.GROUP_TYPE_NORMAL, null) >= 0);
        Await.until("group stored", () -> recorder.events.stream().anyMatch(e -> e.startsWith("groupAdd ")));
        // "groupAdd " is 9 characters, so the substring is the group's server uid; events were
        // cleared at login, so the first such line is this group's only while one group is created
        // per login.
        return recorder.events.stream().filter(e -> e.startsWith("groupAdd ")).findFirst().get().substring(9);
    }

    /**
     * A contact added, a group made here and the priority and do-not-disturb settings of their
     * conversations are stored; at the login of a fresh database the sync brings back the group,
     * its members, the contact and the settings; member removal and dissolution follow.
     */
    @Test
    public void groupsContactsPriorityAndDnd() {
        String b = login("wr-grp-b");
        logout();
        login("wr-grp-a");
        // The contact's stored name is "Bee"; after the fresh sync it must come back with that
        // name.
        addContact(b, "Bee");
        JCMessageWrapper.sendText(0, b, "text", "hi", null, false, null);
        // Sending "hi" creates the one-to-one conversation whose settings are set below.
        long withB = sent(b, "hi").getConversationId();
        String group = createGroup("team", "wr-grp-a", "wr-grp-b");
        Await.until("group conversation", () -> onIm(() -> db.getConversation(group)) != -1);
        long withGroup = onIm(() -> db.getConversation(group));
        List<String> results = new CopyOnWriteArrayList<>();
        // Each setting is waited for in the database before the next call, so the block results
        // arrive in a fixed order.
        for (long conversationId : new long[]{withB, withGroup}) {
            manager.setConversationPriority(conversationId, true, (ok, code, obj) -> results.add("priority " + ok));
            Await.until("priority stored", () -> onIm(() -> db.queryConversation(conversationId)).priority);
            manager.setConversationDnd(conversationId, true, (ok, code, obj) -> results.add("dnd " + ok));
            Await.until("dnd stored", () -> onIm(() -> db.queryConversation(conversationId)).isDnd());
        }
        assertEquals(Arrays.asList("priority true", "dnd true", "priority true", "dnd true"), results);
        // Do-not-disturb on the group's conversation also shows on the group row.
        assertTrue(onIm(() -> db.queryGroup(group)).dnd);
        logout();

        context.deleteDatabase("wr-grp-a_cloud.db");
        login("wr-grp-a");
        runLoginSync();
        // On the empty database the login sync brings the group back with both members.
        Await.until("members", () -> onIm(() -> db.queryGroupMembers(group)).size() == 2);
        Await.until("member reported", () -> recorder.events.contains("memberAdd " + b));
        assertTrue(recorder.events.contains("groupAdd " + group));
        assertEquals("WR-GRP-B", onIm(() -> db.queryGroupMember(group, b)).getDisplayName());
        JCServerContactData contact = onIm(() -> db.queryServerContact(b));
        // The contact comes back with its name and with do-not-disturb on.
        assertEquals("Bee true", contact.getDisplayName() + " " + contact.isDnd());
        Await.until("settings back", () -> {
            JCConversationData conversation = onIm(() -> db.queryConversationByServerUid(b));
            return conversation != null && conversation.priority && conversation.isDnd();
        });

        // A member change with the remove state takes b out; its callback and the missing row both
        // confirm it.
        assertTrue(manager.mGroup.dealMembers(group, Arrays.asList(new JCGroupMember(group, "wr-grp-b", b, null,
                JCGroup.GROUP_MEMBER_TYPE_MEMBER, JCGroup.GROUP_CHANGE_STATE_REMOVE))) >= 0);
        Await.until("member removed", () -> recorder.events.contains("memberDelete " + b));
        assertNull(onIm(() -> db.queryGroupMember(group, b)));
        // Dissolving the group reports groupDelete and removes the group row.
        assertTrue(manager.mGroup.dissolve(group) >= 0);
        Await.until("group deleted", () -> recorder.events.contains("groupDelete " + group));
        assertNull(onIm(() -> db.queryGroup(group)));
    }

    /** The stored rows that the message, conversation, reply and group searches match. */
    @Test
    public void search() {
        String b = login("wr-search-b");
        logout();
        String self = login("wr-search");
        JCMessageWrapper.sendText(0, self, "text", "apple pie", null, false, null);
        JCConversationMessageData apple = sent(self, "apple pie");
        JCMessageWrapper.sendText(0, self, "text", "banana", null, false, null);
        sent(self, "banana");
        // The reply's block is empty here; the search only needs the stored reply.
        JCMessageWrapper.replyMessage(apple.getId(), "apple crumble", (ok, code, obj) -> { });
        JCConversationMessageData crumble = sent(self, "apple crumble");
        String group = createGroup("fruit basket", "wr-search");
        // b joins with display name "Bee", which the member search below matches.
        assertTrue(manager.mGroup.dealMembers(group, Arrays.asList(new JCGroupMember(group, "wr-search-b", null, "Bee",
                JCGroup.GROUP_MEMBER_TYPE_MEMBER, JCGroup.GROUP_CHANGE_STATE_ADD))) >= 0);
        Await.until("member stored", () -> onIm(() -> db.queryGroupMember(group, b)) != null);

        List<String> text = Arrays.asList("text");
        List<String> both = Arrays.asList("text", "ReplyMessage");
        List<String> found = new ArrayList<>();
        onIm(() -> db.searchMessage("apple", both, apple.getConversationId())).forEach(m -> found.add(m.content));
        // Searching both content types in apple's conversation finds the reply and the original,
        // latest first.
        assertEquals(Arrays.asList("apple crumble", "apple pie"), found);
        // Limited to plain text and passing -1 for the conversation, only "apple pie" matches,
        // since the reply has type ReplyMessage.
        assertEquals(1, onIm(() -> db.searchMessage("apple", text, -1)).size());
        List<JCMessageSearchData> conversations = onIm(() -> db.searchMessageConversationInfo("apple", both));
        assertEquals(1, conversations.size());
        // Both matches fall in the one conversation with self, so one conversation with a count of
        // 2 comes back.
        assertEquals(2, conversations.get(0).getCount());
        assertEquals(self, conversations.get(0).getConversation().getServerUid());

        JCReplySearchData replies = onIm(() -> db.searchReplyData(self, apple.getServerMessageId()));
        assertEquals(apple.getId(), replies.getOrigMessage().getId());
        assertEquals(crumble.getId(), replies.getReplyMessages().get(0).getId());
        assertEquals(1, replies.getReplyMessages().size());

        List<JCGroupSearchData> byName = onIm(() -> db.searchGroup("basket", false));
        // A match on the group name comes back with a null member.
        assertEquals(group + " null", byName.get(0).group.getServerUid() + " " + byName.get(0).member);
        List<JCGroupSearchData> byMember = onIm(() -> db.searchGroup("Bee", false));
        // A match on a member's display name carries that member, here b.
        assertEquals(group + " " + b, byMember.get(0).group.getServerUid() + " " + byMember.get(0).member.memberServerUid);
        assertEquals(2, byName.size() + byMember.size());
        assertEquals(0, onIm(() -> db.searchGroup("cherry", true)).size());
    }

    /** What the wrapper refuses: its block hears false, and a text the channel refuses is kept failed. */
    @Test
    public void refusals() {
        String self = login("wr-refuse");
        List<String> results = new CopyOnWriteArrayList<>();
        JCMessageWrapper.sendText(0, "", "text", "nowhere", null, false, null);
        JCMessageWrapper.sendText(0, self, "text", "x".repeat(10 * 1024 + 1), null, false, null);
        JCMessageWrapper.fetchMessages("nobody", 0, 5, (ok, code, obj) -> results.add("fetch " + ok));
        JCMessageWrapper.drawBackMessages(0, self, 99, (ok, code, obj) -> results.add("drawBack " + ok));
        JCMessageWrapper.replyMessage(99, "re", (ok, code, obj) -> results.add("reply " + ok));
        manager.setConversationDnd(99, true, (ok, code, obj) -> results.add("dnd " + ok));
        Await.until("all answered", () -> results.size() == 4);
        // Sorted first, since the four blocks may answer in any order; only those four calls take
        // a block.
        assertEquals(Arrays.asList("dnd false", "drawBack false", "fetch false", "reply false"),
                results.stream().sorted().collect(java.util.stream.Collectors.toList()));
        List<JCConversationMessageData> stored = messages(self);
        // The oversized text is stored once with state 3, the state the file message had after
        // failing; the empty recipient left no conversation.
        assertEquals("1 3", stored.size() + " " + stored.get(0).state);
        assertEquals(-1L, (long) onIm(() -> db.getConversation("")));
    }
}
