package com.zenrimex.cloud.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cloud sync jobs, each from JCCloudManager.initialize and the client's login.
 */
@RunWith(RobolectricTestRunner.class)
public class JCCloudManagerTest {

    /** Records every callback as one line, e.g. "login true", "msgUpdate 3 2". */
    static class Recorder implements JCCloudManagerCallback {
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<JCConversationMessageData> needUrl = new CopyOnWriteArrayList<>();

        boolean has(String event) {
            return events.contains(event);
        }

        @Override public void onLogin(boolean result, int reason) { events.add("login " + result); }
        @Override public void onLogout(int reason) { events.add("logout"); }
        @Override public void onClientStateChange(int state, int oldState) { events.add("state " + state); }
        @Override public boolean onPreDealFileTransfer(JCConversationMessageData data) { events.add("preDeal " + data.getId()); return false; }
        @Override public void onNeedFileUrl(JCConversationMessageData data) { needUrl.add(data); events.add("needUrl " + data.getId()); }
        @Override public void onConversationAdd(long convId) { events.add("convAdd " + convId); }
        @Override public void onConversationUpdate(long convId) { events.add("convUpdate " + convId); }
        @Override public void onConversationDelete(long convId) { events.add("convDelete " + convId); }
        @Override public void onConversationMessageAdd(long convId, List<JCConversationMessageData> add) {
            for (JCConversationMessageData m : add) events.add("msgAdd " + m.getId() + " " + m.state);
        }
        @Override public void onConversationMessageUpdate(long convId, JCConversationMessageData m) { events.add("msgUpdate " + m.getId() + " " + m.state); }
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

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        manager.setCloudManagerCallback(recorder);
        assertTrue(manager.initialize(context, "wrapper-app", new JCClient.CreateParam(context)));
    }

    @After
    public void tearDown() {
        if (manager.mClient.getState() == JCClient.STATE_LOGINED) {
            manager.mClient.logout();
            Await.until("logout", () -> recorder.has("logout"));
        }
        manager.uninitialize();
        JCAccount.destroy();
        JCGroup.destroy();
        manager.setCloudManagerCallback(null);
        Await.settle(50);
    }

    private void login(String user) {
        assertTrue(manager.mClient.login(user, "pw", null, null));
        Await.until("login", () -> recorder.has("login true"));
    }

    /** Log in opens the user's database and saves the user's own server uid; log out closes it. */
    @Test
    public void loginOpensTheUsersDatabaseLogoutClosesIt() {
        login("cloud-db-user");
        String serverUid = manager.mClient.getServerUid();
        Await.until("own uid saved", () -> "cloud-db-user".equals(db.getUserIdByServerUid(serverUid)));
        assertEquals(0, db.getServerConversationQueryTime());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("cloud-db-user_cloud.db").exists());

        manager.mClient.logout();
        Await.until("logout", () -> recorder.has("logout"));
        assertNull("closed", db.queryConversations());
    }
}
