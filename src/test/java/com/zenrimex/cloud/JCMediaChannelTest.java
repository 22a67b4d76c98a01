/*
 * Drives a JCMediaChannel through its public calls after logging in. Every callback is recorded as
 * a short string in events, with property and participant changes also kept in their own lists,
 * and tests wait on those strings with Await.until. setUp builds the client, the device and then
 * the channel, which needs both. tearDown leaves and logs out if needed, then destroys them in
 * reverse order. The helpers login, join and inviteSip each block until the server's answer
 * arrives, so each test reads as a straight sequence of steps.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrimex.cloud.testing.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * The media channel as an app uses it: JCClient login, JCMediaDevice.create, JCMediaChannel.create,
 * then join, query, media switches, participants and messages against the stand-in conference
 * server. The other participants are the ones the server brings in: a SIP user invited through the
 * gateway, and the delivery member of a channel joined with a CDN address or recording.
 */
@RunWith(RobolectricTestRunner.class)
public class JCMediaChannelTest {
    /**
     * User id this client logs in as; it is also the self participant's id and the target of
     * messages sent to self.
     */
    private static final String SELF = "channel-a";
    /**
     * Number passed to inviteSipUser; the invited participant then appears under this user id.
     */
    private static final String SIP = "13800000001";

    /**
     * The callbacks write these while the test polls them, so the lists are copy-on-write and
     * queryInfo is volatile.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<JCMediaChannel.PropChangeParam> props = new CopyOnWriteArrayList<>();
    private final List<JCMediaChannelParticipant.ChangeParam> updates = new CopyOnWriteArrayList<>();
    private volatile JCMediaChannelQueryInfo queryInfo;
    private JCClient client;
    private JCMediaDevice device;
    private JCMediaChannel channel;

    /**
     * Turns each callback into a string such as "join true 0 room-join" or "leave 8 room-join".
     * Tests wait for the exact string, so changing a format here changes what every matching await
     * looks for.
     */
    private final JCMediaChannelCallback callback = new JCMediaChannelCallback() {
        public void onMediaChannelStateChange(int state, int oldState) {
            events.add("state " + state);
        }

        public void onMediaChannelPropertyChange(JCMediaChannel.PropChangeParam param) {
            props.add(param);
        }

        public void onJoin(boolean result, int reason, String channelId) {
            events.add("join " + result + " " + reason + " " + channelId);
        }

        public void onLeave(int reason, String channelId) {
            events.add("leave " + reason + " " + channelId);
        }

        public void onStop(boolean result, int reason) {
            events.add("stop " + result + " " + reason);
        }

        // Stores the info before adding the event, so once a query event is seen, queryInfo
        // already holds that answer.
        public void onQuery(int queryId, boolean result, int reason, JCMediaChannelQueryInfo info) {
            queryInfo = info;
            events.add("query " + queryId + " " + result + " " + reason);
        }

        public void onParticipantJoin(JCMediaChannelParticipant participant) {
            events.add("partp join " + participant.getUserId());
        }

        public void onParticipantLeft(JCMediaChannelParticipant participant) {
            events.add("partp left " + participant.getUserId());
        }

        public void onParticipantUpdate(JCMediaChannelParticipant participant, JCMediaChannelParticipant.ChangeParam change) {
            updates.add(change);
            events.add("partp update " + participant.getUserId());
        }

        public void onParticipantVolumeChange(JCMediaChannelParticipant participant) {
        }

        public void onMessageReceive(String type, String content, String fromUserId) {
            events.add("message " + type + " " + content + " " + fromUserId);
        }

        public void onInviteSipUserResult(int requestId, boolean result, int reason) {
            events.add("sip " + requestId + " " + result + " " + reason);
        }
    };

    @Before
    public void setUp() {
        client = JCClient.create(RuntimeEnvironment.getApplication(), "app-key", new JCClientCallback() {
            public void onLogin(boolean result, int reason) {
            }

            public void onLogout(int reason) {
            }

            public void onClientStateChange(int state, int oldState) {
            }
        }, null);
        device = JCMediaDevice.create(client, new JCMediaDeviceCallback() {
            public void onCameraUpdate() {
            }

            public void onAudioOutputTypeChange(int audioRouteType) {
            }

            public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {
            }

            public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {
            }

            public void onVideoError(JCMediaDeviceVideoCanvas canvas) {
            }
        });
        channel = JCMediaChannel.create(client, device, callback);
    }

    @After
    public void tearDown() {
        // Leaves only if still in a channel, so tests that already left or never joined do not
        // call leave again.
        if (channel.getState() != JCMediaChannel.STATE_IDLE) {
            channel.leave();
        }
        JCMediaChannel.destroy();
        JCMediaDevice.destroy();
        // Logout completes later; waiting for IDLE keeps destroy from running while the logout is
        // still under way.
        if (client.getState() != JCClient.STATE_IDLE) {
            client.logout();
            Await.until("logout", () -> client.getState() == JCClient.STATE_IDLE);
        }
        JCClient.destroy();
        Await.settle(100);
    }

    private void login() {
        // login returns true when the request is accepted, but the logged-in state comes later, so
        // the state is polled.
        assertTrue(client.login(SELF, "secret", null, null));
        Await.until("login", () -> client.getState() == JCClient.STATE_LOGINED);
    }

    private void join(String id, JCMediaChannel.JoinParam param) {
        assertTrue(channel.join(id, param));
        // join returns in JOINING; JOINED is checked only after the successful onJoin event for
        // this id has arrived.
        assertEquals(JCMediaChannel.STATE_JOINING, channel.getState());
        await("join true 0 " + id);
        assertEquals(JCMediaChannel.STATE_JOINED, channel.getState());
    }

    private void await(String event) {
        // Polls until the exact event string appears. events is never cleared, so an earlier
        // identical event also satisfies the wait.
        Await.until(event, () -> events.contains(event));
    }

    private JCMediaChannelParticipant inviteSip() {
        // A request id above zero means the invite was sent. The result callback carries that same
        // id, and the participant's join is a separate event, so both are awaited.
        int id = channel.inviteSipUser(SIP, null);
        assertTrue(id > 0);
        await("sip " + id + " true 0");
        await("partp join " + SIP);
        return channel.getParticipant(SIP);
    }

    private void awaitProp(String what, Predicate<JCMediaChannel.PropChangeParam> flag) {
        // Waits for any recorded property change with the given flag set, then clears the list so
        // the next awaitProp sees only later changes.
        Await.until(what, () -> props.stream().anyMatch(flag));
        props.clear();
    }

    private JSONObject stats(String part) throws Exception {
        // getStatistics returns JSON whose parts are themselves JSON text, so the named part, for
        // example "Transport", is parsed a second time.
        return new JSONObject(new JSONObject(channel.getStatistics()).getString(part));
    }

    @Test
    public void joinAndLeave() {
        login();
        join("room-join", null);
        assertEquals("room-join", channel.getChannelId());
        assertTrue(channel.getChannelNumber() > 0);
        JCMediaChannelParticipant self = channel.getSelfParticipant();
        assertEquals(Arrays.asList(self), channel.getParticipants());
        assertTrue(self.isSelf());
        assertEquals(SELF, self.getUserId());
        assertTrue("video goes up by default, audio not", self.isVideo() && !self.isAudio());

        assertTrue(channel.leave());
        // A leave the client asked for is reported with reason 8, the value every test here awaits
        // after leave.
        await("leave 8 room-join");
        assertEquals(JCMediaChannel.STATE_IDLE, channel.getState());
        assertTrue(channel.getParticipants().isEmpty());
    }

    @Test
    public void joinRefusals() {
        // Refused at once: without a login, join returns false.
        assertFalse("not logged in", channel.join("room-refused", null));
        login();
        assertFalse("empty id", channel.join("", null));
        // Pauses so that any late callback from the refused joins would have arrived before events
        // is checked empty.
        Await.settle(100);
        assertEquals(JCMediaChannel.STATE_IDLE, channel.getState());
        assertTrue(events.isEmpty());

        join("room-refused", null);
        assertFalse("already in a channel", channel.join("room-other", null));
        assertEquals("room-refused", channel.getChannelId());
        channel.leave();
        await("leave 8 room-refused");

        JCMediaChannel.JoinParam byUri = new JCMediaChannel.JoinParam();
        byUri.uriMode = true;
        // With uriMode set, the id is a bracketed URI. join is accepted locally, and the server's
        // answer is a failed onJoin with reason 100 and an empty channel id, which the trailing
        // space in the awaited string matches.
        assertTrue(channel.join("[room:room-closed@stand-in]", byUri));
        await("join false 100 ");
        assertEquals("the server knows no such channel", JCMediaChannel.STATE_IDLE, channel.getState());
    }

    /** stop ends the channel for everyone: the stopper hears the stop, then leaves with reason 9. */
    @Test
    public void stopEndsTheChannel() {
        login();
        join("room-stop", null);
        // Invites a SIP participant first, so the stop ends a channel that has two members.
        inviteSip();
        assertTrue(channel.stop());
        await("stop true 0");
        await("leave 9 room-stop");
        assertEquals(JCMediaChannel.STATE_IDLE, channel.getState());

        // Waits on queryInfo rather than a query event; after the stop, the answer reports a
        // client count of -1.
        channel.query("room-stop");
        Await.until("query", () -> queryInfo != null);
        assertEquals(-1, queryInfo.getClientCount());
    }

    @Test
    public void query() {
        login();
        // A query before joining fails with reason 100, but the answer still carries the requested
        // channel id and has no member list.
        int first = channel.query("room-query");
        await("query " + first + " false 100");
        assertEquals("room-query", queryInfo.getChannelId());
        assertNull(queryInfo.getMembers());

        join("room-query", null);
        inviteSip();
        int second = channel.query("room-query");
        await("query " + second + " true 0");
        // The joined channel's answer repeats getChannelNumber, counts two clients and lists self
        // first, then the SIP user.
        assertEquals(channel.getChannelNumber(), queryInfo.getNumber());
        assertEquals(2, queryInfo.getClientCount());
        assertEquals(Arrays.asList(SELF, SIP), queryInfo.getMembers());
    }

    @Test
    public void mediaSwitches() throws Exception {
        login();
        join("room-media", null);
        // Drops the property changes raised by the join, so the awaitProp calls below see only the
        // effects of these switches.
        props.clear();
        JCMediaChannelParticipant self = channel.getSelfParticipant();

        // The getters and the self participant change as soon as the call returns; the property
        // change callback follows later.
        assertTrue(channel.enableUploadAudioStream(true));
        assertTrue(channel.getUploadLocalAudio() && self.isAudio());
        awaitProp("upload audio", p -> p.uploadAudio);
        assertTrue(channel.enableUploadVideoStream(false));
        assertFalse(channel.getUploadLocalVideo() || self.isVideo());
        awaitProp("upload video", p -> p.uploadVideo);
        assertTrue(channel.enableAudioOutput(false));
        awaitProp("audio output", p -> p.audioOut);
        // After the switches, audio is sent and video is not, and turning audio output off shows
        // as AudioSubscribed 0 in the Config part.
        JSONObject transport = stats("Transport");
        assertEquals(1, transport.getInt("AudioSending"));
        assertEquals(0, transport.getInt("VideoSending"));
        assertEquals(0, stats("Config").getInt("AudioSubscribed"));
        // The self participant's media change also arrives as a participant update; this wait may
        // already be satisfied.
        await("partp update " + SELF);

        JCMediaChannelParticipant sip = inviteSip();
        updates.clear();
        // Picture size 2 is stored on the participant at once, and the change callback follows.
        // The statistics then show the request as PictureSize 512.
        assertTrue(channel.requestVideo(sip, 2));
        assertEquals(2, sip.getPictureSize());
        Await.until("update", () -> !updates.isEmpty());
        assertTrue(updates.get(0).pictureSize);
        // Entry 1 of Participants holds the SIP user: an object keyed by the user id whose value
        // is JSON text, parsed again.
        JSONObject seen = new JSONObject(new JSONObject(channel.getStatistics())
                .getJSONArray("Participants").getJSONObject(1).getString(SIP));
        assertEquals(512, seen.getJSONObject("VideoRequested").getInt("PictureSize"));

        assertTrue(channel.enableScreenShare(true));
        awaitProp("screen share", p -> p.screenShare);
        // While sharing, the screen user is self and a render id exists; after stopping, the
        // screen user becomes null only once the change arrives.
        assertEquals(SELF, channel.getScreenUserId());
        assertNotNull(channel.getScreenRenderId());
        assertTrue(channel.enableScreenShare(false));
        Await.until("screen share over", () -> channel.getScreenUserId() == null);
    }

    /** A CDN address and recording bring the delivery member in: both become available. */
    @Test
    public void cdnAndRecording() throws Exception {
        login();
        JCMediaChannel.JoinParam param = new JCMediaChannel.JoinParam();
        param.cdn = "rtmp://push.invalid/live";
        param.record = new JCMediaChannel.RecordParam();
        param.record.recordString = "{\"Mode\":1}";
        join("room-cdn", param);
        // Both delivery states are 1 after the join, 2 once enabled, and 1 again after disabling.
        // The first state change comes later, so it is polled.
        Await.until("delivery", () -> channel.getCdnState() == 1 && channel.getRecordState() == 1);
        assertEquals("the delivery member is no participant", 1, channel.getParticipants().size());

        assertTrue("key interval goes to the delivery member first", channel.enableCdn(true, 2000));
        // CDN reaches state 2 only later, while disabling it drops the state back to 1 by the time
        // the call returns.
        Await.until("cdn on", () -> channel.getCdnState() == 2);
        JSONObject config = stats("Config");
        assertEquals(1, config.getInt("Cdn"));
        assertEquals(2000, config.getInt("KeyInterval"));
        assertTrue(channel.enableCdn(false, 0));
        assertEquals(1, channel.getCdnState());

        assertTrue(channel.enableRecord(true, null));
        // Recording turns on before the call returns. The record string given at join is what
        // Config reports as RecordParam.
        assertEquals(2, channel.getRecordState());
        assertEquals(1, stats("Config").getInt("Recording"));
        assertEquals("{\"Mode\":1}", stats("Config").getString("RecordParam"));
        assertFalse("already on", channel.enableRecord(true, null));
        assertTrue(channel.enableRecord(false, null));
        assertEquals(0, stats("Config").getInt("Recording"));
    }

    @Test
    public void participantsJoinChangeAndLeave() {
        login();
        join("room-partp", null);
        JCMediaChannelParticipant sip = inviteSip();
        // An invited SIP user joins with audio and with SIP talking set.
        assertTrue(sip.isSipTalking() && sip.isAudio());
        assertEquals(2, channel.getParticipants().size());

        updates.clear();
        // The effect of setCustomState arrives as a participant update with customState set, after
        // which the participant reports 0x1000.
        channel.setCustomState(0x1000, sip);
        Await.until("update", () -> !updates.isEmpty());
        assertTrue(updates.get(0).customState);
        assertEquals(0x1000, sip.getCustomState());

        // kick returns true, and the SIP user's departure arrives later as a participant-left
        // event.
        assertTrue(channel.kick(sip));
        await("partp left " + SIP);
        assertEquals(Arrays.asList(channel.getSelfParticipant()), channel.getParticipants());
    }

    @Test
    public void messages() throws Exception {
        login();
        join("room-message", null);
        // Only messages addressed to SELF come back through onMessageReceive, so only those two
        // are awaited.
        assertTrue(channel.sendMessage("text", "to all", null));
        assertTrue(channel.sendMessage("text", "to me", SELF));
        await("message text to me " + SELF);
        assertTrue(channel.sendMessage("note", "data to me", SELF));
        await("message note data to me " + SELF);
        assertTrue(channel.sendCommand("Mark", "{}"));
        // TextsSent is three, one for each sendMessage call, so sendCommand does not add to it.
        JSONObject network = stats("Network");
        assertEquals(3, network.getInt("TextsSent"));
        assertEquals("the text to all reaches no one else", 2, network.getInt("TextsReceived"));

        assertFalse("empty content", channel.sendMessage("text", "", null));
        channel.leave();
        await("leave 8 room-message");
        // After the leave, sendMessage refuses at once.
        assertFalse("not in a channel", channel.sendMessage("text", "late", null));
    }

    /** Before joining the upload choices are only kept; the join carries them. */
    @Test
    public void choicesBeforeJoinTravelWithIt() {
        login();
        // Before the join these only store the choice and still return true. The join then goes up
        // with audio on and video off, the reverse of the default seen in joinAndLeave.
        assertTrue(channel.enableUploadAudioStream(true));
        assertTrue(channel.enableUploadVideoStream(false));
        join("room-choices", null);
        JCMediaChannelParticipant self = channel.getSelfParticipant();
        assertTrue(self.isAudio());
        assertFalse(self.isVideo());
        assertFalse("no video to ask for", channel.requestVideo(self, 1));
        assertFalse("no CDN address", channel.enableCdn(true, 0));
        assertFalse("no recording", channel.enableRecord(true, null));
    }

    /** Logging out ends the channel with reason 1. */
    @Test
    public void logoutLeavesTheChannel() {
        login();
        join("room-logout", null);
        // Does not wait for logout here: the channel's leave with reason 1 is awaited instead, and
        // tearDown later waits for the client to reach IDLE.
        client.logout();
        await("leave 1 room-logout");
        assertEquals(JCMediaChannel.STATE_IDLE, channel.getState());
    }
}
