/*
 * Runs JCAccount's contact and user calls as acct-a against the contact server. setUp creates a
 * JCClient, logs acct-b and acct-c in and out once so they exist, logs in as acct-a, and creates
 * the account with a callback. Each callback stores its payload in a volatile field and appends
 * "kind id result" to events; helpers then wait for the string matching their request id. Contacts
 * added successfully are tracked and removed in tearDown, so server state does not carry over
 * between tests.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrimex.cloud.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The contact and user jobs of JCAccount, against the stand-in contact server, logged in as acct-a. */
@RunWith(RobolectricTestRunner.class)
public class JCAccountTest {
    /**
     * Static, so the two other accounts are made only once for as long as the class stays loaded.
     */
    private static boolean sAccountsMade;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<JCAccountContact> changes = new CopyOnWriteArrayList<>();
    /**
     * Server uids added and not yet removed; tearDown removes each one.
     */
    private final List<String> added = new ArrayList<>();
    /**
     * Each volatile field holds only the latest callback's payload, so helpers read it right after
     * waiting for their own request id.
     */
    private volatile List<JCAccountContact> contacts;
    private volatile boolean fullUpdate;
    private volatile long updateTime;
    private volatile List<JCAccountItem> statuses;
    private volatile Map<String, String> ids;
    private JCClient client;
    private JCAccount account;

    private final JCAccountCallback callback = new JCAccountCallback() {
        public void onQueryUserStatusResult(int id, boolean result, List<JCAccountItem> list) {
            statuses = list;
            events.add("status " + id + " " + result);
        }
        public void onQueryServerUidResult(int id, boolean result, Map<String, String> map) {
            ids = map;
            events.add("uid " + id + " " + result);
        }
        public void onQueryUserIdResult(int id, boolean result, Map<String, String> map) {
            ids = map;
            events.add("user " + id + " " + result);
        }
        public void onRefreshContacts(int id, boolean result, List<JCAccountContact> list, long updateTime, boolean full) {
            contacts = list;
            fullUpdate = full;
            JCAccountTest.this.updateTime = updateTime;
            events.add("refresh " + id + " " + result);
        }
        // The reason is part of the string, so deal can wait for one exact outcome.
        public void onDealContact(int id, boolean result, int reason) {
            events.add("deal " + id + " " + result + " " + reason);
        }
        public void onSetContactDnd(int id, boolean result, int reason) {
            events.add("dnd " + id + " " + result + " " + reason);
        }
        public void onContactsChange(List<JCAccountContact> list) {
            changes.addAll(list);
        }
    };

    private void login(String user) {
        assertTrue(client.login(user, "secret", null, null));
        // Waits for STATE_LOGINED, then a short pause before calling account methods.
        Await.until("login " + user, () -> client.getState() == JCClient.STATE_LOGINED);
        Await.settle(30);
    }

    private void logout() {
        client.logout();
        Await.until("logout", () -> client.getState() == JCClient.STATE_IDLE);
    }

    @Before
    public void setUp() {
        // The client callback does nothing; state is read through getState instead.
        client = JCClient.create(RuntimeEnvironment.getApplication(), "app-key", new JCClientCallback() {
            public void onLogin(boolean result, int reason) {}
            public void onLogout(int reason) {}
            public void onClientStateChange(int state, int oldState) {}
        }, null);
        // the other accounts are made by logging in once
        for (String user : sAccountsMade ? new String[0] : new String[]{"acct-b", "acct-c"}) {
            login(user);
            logout();
        }
        sAccountsMade = true;
        // acct-a is logged in last, so every test runs as acct-a.
        login("acct-a");
        account = JCAccount.create(callback);
    }

    @After
    public void tearDown() {
        // Iterates over a copy because each successful remove inside deal takes the uid out of
        // added.
        for (String uid : new ArrayList<>(added)) {
            deal(uid, null, JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_REMOVE, null);
        }
        // the engine thread hands out what is still queued before the listener goes
        Await.settle(30);
        // The account is destroyed before logout and before the client is destroyed.
        JCAccount.destroy();
        Await.settle(20);
        // Logs out only if a test left the client logged in.
        if (client.getState() != JCClient.STATE_IDLE) {
            logout();
        }
        JCClient.destroy();
        Await.settle(20);
    }

    private String uidOf(String userId) {
        // ids holds the latest result map, which is this request's since the wait below matches
        // its id.
        int id = account.queryServerUid(Collections.singletonList(userId));
        Await.until("onQueryServerUidResult", () -> events.contains("uid " + id + " true"));
        return ids.get(userId);
    }

    /** dealContact, awaited; reason null: it must succeed. */
    private void deal(String uid, String name, int change, Integer reason) {
        // Every contact sent has type stranger and tag {"Priority":1}; name and change type come
        // from the caller.
        JCAccountContact contact = new JCAccountContact();
        contact.setServerUid(uid);
        contact.setDisplayName(name);
        contact.setType(JCAccount.ACCOUNT_CONTACT_TYPE_STRANGER);
        contact.setTag("{\"Priority\":1}");
        contact.setChangeType(change);
        int id = account.dealContact(contact);
        assertTrue(id >= 0);
        // Success is expected as "deal 5 true 0"; with reason REASON_ADD_SELF it becomes "deal 5
        // false " plus that reason's value.
        String expected = "deal " + id + " " + (reason == null) + " " + (reason == null ? 0 : reason);
        Await.until(expected, () -> events.contains(expected));
        // Only calls that succeed change added, so failed adds are never removed in tearDown.
        if (reason == null && change == JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_ADD) {
            added.add(uid);
        } else if (reason == null && change == JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_REMOVE) {
            added.remove(uid);
        }
    }

    /**
     * First contact with both the uid and the change type, or null.
     */
    private JCAccountContact find(List<JCAccountContact> list, String uid, int change) {
        for (JCAccountContact c : list) {
            if (c.getServerUid().equals(uid) && c.getChangeType() == change) {
                return c;
            }
        }
        return null;
    }

    private JCAccountContact change(String uid, int change) {
        // Waits until the change callback has delivered a contact with that uid and change type.
        Await.until("onContactsChange " + change, () -> find(changes, uid, change) != null);
        return find(changes, uid, change);
    }

    private void refresh(long since) {
        int id = account.refreshContacts(since);
        Await.until("onRefreshContacts", () -> events.contains("refresh " + id + " true"));
    }

    @Test
    public void refreshContactsListsTheContactsAdded() {
        String uid = uidOf("acct-b");
        deal(uid, "Bee", JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_ADD, null);
        refresh(0);
        // Refreshing from time 0 gives a full update.
        assertTrue(fullUpdate);
        JCAccountContact contact = find(contacts, uid, JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_ADD);
        assertEquals("Bee", contact.getDisplayName());
        assertEquals(JCAccount.ACCOUNT_CONTACT_TYPE_STRANGER, contact.getType());
        assertEquals("{\"Priority\":1}", contact.getTag());
        assertFalse(contact.isDnd());
    }

    /** The changes come back to the user; a refresh from an update time gives only what changed since. */
    @Test
    public void dealContactAddsUpdatesAndRemoves() {
        String uid = uidOf("acct-c");
        deal(uid, "Cee", JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_ADD, null);
        assertEquals("Cee", change(uid, JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_ADD).getDisplayName());
        refresh(0);
        // The update time of the full refresh marks where the incremental refresh starts.
        long since = updateTime;
        deal(uid, "Cecilia", JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_UPDATE, null);
        assertEquals("Cecilia", change(uid, JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_UPDATE).getDisplayName());
        deal(uid, null, JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_REMOVE, null);
        change(uid, JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_REMOVE);
        refresh(since);
        // From that time, the update and the remove come back as one entry: not a full update, a
        // single contact, marked removed.
        assertFalse(fullUpdate);
        assertEquals(1, contacts.size());
        assertTrue(find(contacts, uid, JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_REMOVE) != null);
    }

    @Test
    public void setDnd() {
        String uid = uidOf("acct-b");
        deal(uid, "Bee", JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_ADD, null);
        int id = account.setDnd(uid, true);
        Await.until("onSetContactDnd", () -> events.contains("dnd " + id + " true 0"));
        // Setting do-not-disturb reaches the user as an update change with isDnd true.
        assertTrue(change(uid, JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_UPDATE).isDnd());
    }

    @Test
    public void queryUserStatus() {
        int id = account.queryUserStatus(Arrays.asList("acct-a", "acct-b", "acct-nobody"));
        Await.until("onQueryUserStatusResult", () -> events.contains("status " + id + " true"));
        Map<String, Integer> byUser = new HashMap<>();
        statuses.forEach(item -> byUser.put(item.userId, item.status));
        // acct-a is online because it is logged in; acct-b was logged out in setUp, and an unknown
        // user is reported as not found.
        assertEquals(JCAccount.ACCOUNT_USER_STATUS_ONLINE, (int) byUser.get("acct-a"));
        assertEquals(JCAccount.ACCOUNT_USER_STATUS_OFFLINE, (int) byUser.get("acct-b"));
        assertEquals(JCAccount.ACCOUNT_USER_STATUS_NOT_FOUND, (int) byUser.get("acct-nobody"));
    }

    @Test
    public void queryServerUidAndUserId() {
        int id = account.queryServerUid(Arrays.asList("acct-b", "acct-nobody"));
        Await.until("onQueryServerUidResult", () -> events.contains("uid " + id + " true"));
        String uid = ids.get("acct-b");
        // The unknown user gets no entry, so only acct-b is a key.
        assertEquals(Collections.singleton("acct-b"), ids.keySet());
        assertEquals(client.getServerUid(), uidOf("acct-a"));
        int back = account.queryUserId(Arrays.asList(uid, "999999"));
        Await.until("onQueryUserIdResult", () -> events.contains("user " + back + " true"));
        // Mapping back leaves out "999999", which has no user.
        assertEquals(Collections.singletonMap(uid, "acct-b"), ids);
    }

    /** What the code refuses fails at once; what the server refuses comes back with its reason. */
    @Test
    public void refusedRequests() {
        JCAccountContact odd = new JCAccountContact();
        odd.setServerUid(uidOf("acct-b"));
        odd.setChangeType(7);
        // An unsupported change type 7 fails at once with -1, as does a null contact, before any
        // request is sent.
        assertEquals(-1, account.dealContact(odd));
        assertEquals(-1, account.dealContact(null));
        String uid = uidOf("acct-b");
        // The server refuses adding oneself, removing a contact that is not there, a second add of
        // acct-b, and an unknown uid, each with its own reason.
        deal(client.getServerUid(), "me", JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_ADD, JCAccount.REASON_ADD_SELF);
        deal(uid, null, JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_REMOVE, JCAccount.REASON_SERVER_REMOVE_NOT_EXISTS);
        deal(uid, "Bee", JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_ADD, null);
        deal(uid, "Bee", JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_ADD, JCAccount.REASON_ADD_ALREADY_EXISTS);
        deal("999999", "?", JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_ADD, JCAccount.REASON_UID_NOT_FOUND);
        logout();
        // Logged out, these calls return -1 at once.
        assertEquals(-1, account.refreshContacts(0));
        assertEquals(-1, account.setDnd(uid, true));
        assertEquals(-1, account.queryUserStatus(Collections.singletonList("acct-b")));
        // Logging back in lets tearDown remove the contact added above.
        login("acct-a");
    }
}
