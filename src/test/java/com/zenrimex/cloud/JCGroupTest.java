/*
 * Runs JCGroup's requests as grp-a under Robolectric and checks their callbacks. Each request
 * returns an id, or -1 when refused locally; the callbacks keep the latest result in volatile
 * fields and append "what id ok reason groupId" lines to events, which the helpers create, fetch
 * and fetchInfo wait for. Pushed changes gather in listChanges and infoChanges, and listChange
 * returns the latest for a group. setUp creates grp-b, grp-c and grp-d accounts by logging each in
 * once, then logs in grp-a and creates JCGroup.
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The group jobs of JCGroup, against the stand-in group server, logged in as grp-a. */
@RunWith(RobolectricTestRunner.class)
public class JCGroupTest {
    /**
     * Static, so the account-making loop in setUp runs only while it is false, for the first test
     * while this class is loaded.
     */
    private static boolean sAccountsMade;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<JCGroupItem> listChanges = new CopyOnWriteArrayList<>();
    private final List<JCGroupMember> infoChanges = new CopyOnWriteArrayList<>();
    /**
     * Written by callbacks before their event line is added, so they are set once the matching
     * wait returns.
     */
    private volatile JCGroupItem created, info;
    private volatile List<JCGroupItem> fetched;
    private volatile List<JCGroupMember> members;
    private volatile boolean fullFetch;
    private volatile long version;
    private JCClient client;
    private JCGroup group;

    private final JCGroupCallback callback = new JCGroupCallback() {
        public void onFetchGroups(int id, boolean ok, int reason, List<JCGroupItem> groups, long max, long min, boolean full) {
            fetched = groups;
            fullFetch = full;
            // max is kept as the version a later fetch passes as since, for an incremental fetch.
            version = max;
            events.add("groups " + id + " " + ok);
        }
        public void onFetchGroupInfo(int id, boolean ok, int reason, JCGroupItem group, List<JCGroupMember> list, long max, long min, boolean full) {
            info = group;
            members = list;
            // Keyed by the returned group's id, so fetchInfo can wait for a failed request on a
            // given group.
            on("info", id, ok, reason, group.getGroupId());
        }
        public void onGroupListChange(List<JCGroupItem> groups, long max, long min) {
            listChanges.addAll(groups);
        }
        public void onGroupInfoChange(String groupId, List<JCGroupMember> list, long max, long min) {
            infoChanges.addAll(list);
            events.add("members changed " + groupId);
        }
        public void onCreateGroup(int id, boolean ok, int reason, JCGroupItem group, long max, long min) {
            created = group;
            events.add("create " + id + " " + ok + " " + reason);
        }
        public void onUpdateGroup(int id, boolean ok, int reason, String groupId) {
            on("update", id, ok, reason, groupId);
        }
        public void onDissolve(int id, boolean ok, int reason, String groupId) {
            on("dissolve", id, ok, reason, groupId);
        }
        public void onLeave(int id, boolean ok, int reason, String groupId, long max, long min) {
            on("leave", id, ok, reason, groupId);
        }
        public void onDealMembers(int id, boolean ok, int reason, String groupId) {
            on("members", id, ok, reason, groupId);
        }
        public void onUpdateGroupComment(int id, boolean ok, int reason, String groupId) {
            on("comment", id, ok, reason, groupId);
        }
        public void onSetGroupDnd(int id, boolean ok, int reason, String groupId) {
            on("dnd", id, ok, reason, groupId);
        }
    };

    private void on(String what, int id, boolean ok, int reason, String groupId) {
        events.add(what + " " + id + " " + ok + " " + reason + " " + groupId);
    }

    private void login(String user) {
        assertTrue(client.login(user, "secret", null, null));
        Await.until("login " + user, () -> client.getState() == JCClient.STATE_LOGINED);
        // Gives the engine 30 ms more after STATE_LOGINED before the caller goes on.
        Await.settle(30);
    }

    private void logout() {
        client.logout();
        Await.until("logout", () -> client.getState() == JCClient.STATE_IDLE);
    }

    @Before
    public void setUp() {
        client = JCClient.create(RuntimeEnvironment.getApplication(), "app-key", new JCClientCallback() {
            public void onLogin(boolean result, int reason) {}
            public void onLogout(int reason) {}
            public void onClientStateChange(int state, int oldState) {}
        }, null);
        // the members' accounts are made by logging in once
        for (String user : sAccountsMade ? new String[0] : new String[]{"grp-b", "grp-c", "grp-d"}) {
            login(user);
            logout();
        }
        sAccountsMade = true;
        login("grp-a");
        group = JCGroup.create(client, callback);
    }

    @After
    public void tearDown() {
        // the engine thread hands out what is still queued before the listener goes
        Await.settle(30);
        // JCGroup is destroyed before logout and JCClient.destroy.
        JCGroup.destroy();
        Await.settle(20);
        if (client.getState() != JCClient.STATE_IDLE) {
            logout();
        }
        JCClient.destroy();
        Await.settle(20);
    }

    private static JCGroupMember member(String userId, String displayName, int type, int change) {
        // Only user id, display name, member type and change state are set; the rest are null.
        return new JCGroupMember(null, userId, null, displayName, type, change);
    }

    /** Creates a group of grp-a with the given users and returns its id. */
    private String create(String name, String... users) {
        List<JCGroupMember> list = new ArrayList<>();
        for (String user : users) {
            // Only grp-c gets a display name, so fetched members can be told apart: grp-b comes
            // back with an empty name and grp-c with "Cee".
            list.add(member(user, user.equals("grp-c") ? "Cee" : null, JCGroup.GROUP_MEMBER_TYPE_MEMBER, 0));
        }
        int id = group.createGroup(list, name, JCGroup.GROUP_TYPE_NORMAL, Collections.singletonMap("Icon", "i.png"));
        // A negative id means the request was refused locally.
        assertTrue(id >= 0);
        Await.until("onCreateGroup", () -> events.contains("create " + id + " true 0"));
        // created is written before the event line, so it already holds this group.
        return created.getGroupId();
    }

    private void fetch(long since) {
        int id = group.fetchGroups(since);
        Await.until("onFetchGroups", () -> events.contains("groups " + id + " true"));
    }

    private void fetchInfo(String groupId, boolean ok, int reason) {
        int id = group.fetchGroupInfo(groupId, 0);
        // ok and reason are part of the expected line, so the wait can also expect a failure.
        Await.until("onFetchGroupInfo", () -> events.contains("info " + id + " " + ok + " " + reason + " " + groupId));
    }

    /** The members of the last fetchGroupInfo: user id, type and display name, sorted. */
    private List<String> members() {
        List<String> list = new ArrayList<>();
        // A member created with a null display name prints "" here, which is why the expected
        // "grp-b 259 " ends in a space.
        members.forEach(m -> list.add(m.userId + " " + m.memberType + " " + m.displayName));
        Collections.sort(list);
        return list;
    }

    private JCGroupItem listChange(String groupId) {
        Await.until("onGroupListChange " + groupId, () -> listChanges.stream().anyMatch(g -> g.getGroupId().equals(groupId)));
        // Keeps the last change for the group, because one group can be pushed several times, for
        // example added and then updated or removed.
        return listChanges.stream().filter(g -> g.getGroupId().equals(groupId)).reduce((a, b) -> b).get();
    }

    @Test
    public void createGroup() {
        String groupId = create("team", "grp-a", "grp-b", "grp-c");
        assertFalse(groupId.isEmpty());
        assertEquals("team", created.getNickName());
        // The new group is also pushed as a list change with GROUP_CHANGE_STATE_ADD.
        assertEquals(JCGroup.GROUP_CHANGE_STATE_ADD, listChange(groupId).getChangeState());
    }

    /** From version 0 the whole list; from a later version only what changed since. */
    @Test
    public void fetchGroupsListsTheGroupsMade() {
        String left = create("left", "grp-b");
        fetch(0);
        assertTrue(fullFetch);
        assertTrue(fetched.stream().anyMatch(g -> g.getGroupId().equals(left)));
        // Traced: create "left", full fetch from 0, keep its version, create "added", leave
        // "left", then fetch from that version; the result is exactly two changes, "added" as ADD
        // and "left" as REMOVE.
        long since = version;
        String added = create("added", "grp-c");
        int leave = group.leave(left);
        Await.until("onLeave", () -> events.contains("leave " + leave + " true 0 " + left));
        fetch(since);
        assertFalse(fullFetch);
        assertEquals(2, fetched.size());
        for (JCGroupItem item : fetched) {
            assertEquals(item.getGroupId().equals(added) ? JCGroup.GROUP_CHANGE_STATE_ADD : JCGroup.GROUP_CHANGE_STATE_REMOVE,
                    item.getChangeState());
        }
    }

    @Test
    public void fetchGroupInfoGivesTheGroupAndItsMembers() {
        String groupId = create("team", "grp-b", "grp-c");
        fetchInfo(groupId, true, 0);
        assertEquals("team", info.getName());
        assertEquals(JCGroup.GROUP_TYPE_NORMAL, info.getType());
        assertEquals(Collections.singletonMap("Icon", "i.png"), info.getCustomProperties());
        // grp-a was not passed in, yet it is listed as 257 with its id as display name, beside the
        // two members listed as 259.
        assertEquals(Arrays.asList("grp-a 257 grp-a", "grp-b 259 ", "grp-c 259 Cee"), members());
    }

    @Test
    public void updateGroup() {
        String groupId = create("team", "grp-b");
        int id = group.updateGroup(new JCGroupItem(groupId, "renamed", JCGroup.GROUP_TYPE_NORMAL,
                Collections.singletonMap("Icon", "j.png")));
        Await.until("onUpdateGroup", () -> events.contains("update " + id + " true 0 " + groupId));
        // A group update also triggers onGroupInfoChange for the group.
        Await.until("onGroupInfoChange", () -> events.contains("members changed " + groupId));
        fetchInfo(groupId, true, 0);
        assertEquals("renamed", info.getName());
        assertEquals("j.png", info.getCustomProperties().get("Icon"));
    }

    @Test
    public void updateGroupComment() {
        String groupId = create("team", "grp-b");
        int id = group.updateGroupComment(groupId, "my team", Collections.singletonMap("Priority", 1));
        Await.until("onUpdateGroupComment", () -> events.contains("comment " + id + " true 0 " + groupId));
        // The comment shows up as the nick name in the pushed list change, and the custom map as
        // JSON in its tag.
        Await.until("comment in the list", () -> "my team".equals(listChange(groupId).getNickName()));
        JCGroupItem item = listChange(groupId);
        assertEquals(JCGroup.GROUP_CHANGE_STATE_UPDATE, item.getChangeState());
        assertEquals("{\"Priority\":1}", item.getTag());
    }

    @Test
    public void setDnd() {
        String groupId = create("team", "grp-b");
        int id = group.setDnd(groupId, true);
        Await.until("onSetGroupDnd", () -> events.contains("dnd " + id + " true 0 " + groupId));
        // Do-not-disturb shows up in the group's latest list change.
        Await.until("dnd in the list", () -> listChange(groupId).isDnd());
    }

    @Test
    public void dealMembersAddsChangesAndRemoves() {
        String groupId = create("team", "grp-b", "grp-c");
        // One request adds grp-d, changes grp-b's type and removes grp-c, and three member changes
        // are pushed afterwards.
        int id = group.dealMembers(groupId, Arrays.asList(
                member("grp-d", "Dee", JCGroup.GROUP_MEMBER_TYPE_MEMBER, JCGroup.GROUP_CHANGE_STATE_ADD),
                member("grp-b", null, JCGroup.GROUP_MEMBER_TYPE_MANAGER, JCGroup.GROUP_CHANGE_STATE_UPDATE),
                member("grp-c", null, -1, JCGroup.GROUP_CHANGE_STATE_REMOVE)));
        Await.until("onDealMembers", () -> events.contains("members " + id + " true 0 " + groupId));
        Await.until("onGroupInfoChange", () -> infoChanges.size() == 3);
        fetchInfo(groupId, true, 0);
        // Afterwards grp-c is gone, grp-b shows 258 after the GROUP_MEMBER_TYPE_MANAGER change,
        // and grp-d shows 259 with "Dee".
        assertEquals(Arrays.asList("grp-a 257 grp-a", "grp-b 258 ", "grp-d 259 Dee"), members());
    }

    @Test
    public void leave() {
        String groupId = create("team", "grp-b");
        int id = group.leave(groupId);
        Await.until("onLeave", () -> events.contains("leave " + id + " true 0 " + groupId));
        Await.until("removed from the list",
                () -> listChange(groupId).getChangeState() == JCGroup.GROUP_CHANGE_STATE_REMOVE);
        // After leaving, fetchGroupInfo fails with REASON_NOT_BELONG_TO_GROUP.
        fetchInfo(groupId, false, JCGroup.REASON_NOT_BELONG_TO_GROUP);
    }

    @Test
    public void dissolve() {
        String groupId = create("team", "grp-b");
        int id = group.dissolve(groupId);
        Await.until("onDissolve", () -> events.contains("dissolve " + id + " true 0 " + groupId));
        Await.until("removed from the list",
                () -> listChange(groupId).getChangeState() == JCGroup.GROUP_CHANGE_STATE_REMOVE);
        // Dissolving an already dissolved group is accepted locally and then fails with
        // REASON_CHANGE_NOT_EXISTS.
        int again = group.dissolve(groupId);
        Await.until("onDissolve", () -> events.contains("dissolve " + again + " false "
                + JCGroup.REASON_CHANGE_NOT_EXISTS + " " + groupId));
    }

    /** What the code refuses fails at once; what the server refuses comes back with its reason. */
    @Test
    public void refusedRequests() {
        // Refused at once with -1: an empty group id, a negative since version, an empty member
        // list and an empty id for setDnd.
        assertEquals(-1, group.fetchGroupInfo("", 0));
        assertEquals(-1, group.fetchGroups(-1));
        assertEquals(-1, group.createGroup(new ArrayList<>(), "none", JCGroup.GROUP_TYPE_NORMAL, null));
        assertEquals(-1, group.setDnd("", true));
        String groupId = create("team", "grp-b");
        // An unknown user passes the local check, and the server's reply carries
        // REASON_UID_NOT_FOUND.
        int id = group.dealMembers(groupId, Collections.singletonList(member("grp-nobody", null, -1, 1)));
        Await.until("onDealMembers", () -> events.contains("members " + id + " false "
                + JCGroup.REASON_UID_NOT_FOUND + " " + groupId));
        logout();
        // Once logged out, requests that would pass otherwise are refused with -1.
        assertEquals(-1, group.createGroup(Collections.singletonList(member("grp-b", null, 259, 0)), "x", 0, null));
        assertEquals(-1, group.leave(groupId));
        assertEquals(-1, group.updateGroupComment(groupId, "x", null));
    }
}
