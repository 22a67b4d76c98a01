/*
 * Runs one-to-one calls through JCCall on a Robolectric main looper, with a JCClient logged in as
 * ME and an MtcEngine notify listener copying every engine notification into notes. Each
 * JCCallCallback event is flattened into one string in events, so a test waits with Await.until
 * for an exact "add", "update" or "remove" line. setUp creates PEER's account by logging it in and
 * out, creates JCCall, then logs in ME. Incoming-call tests chain dialMe to get the caller's leg,
 * incoming to wait for the SDK's item, and termPeer to end the caller's side. pass advances both
 * real time and the looper clock so the SDK's delayed tasks can run.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvabex.cloud.lemon.MtcCallExt;
import com.zenrimex.cloud.testing.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One-to-one calls through the SDK as an app makes them. A call to another existing user is taken
 * by the stand-in server in that user's place; the SDK refuses a call to one's own id, so an
 * incoming call is dialled to the user's own id from the engine layer under JCCall (MtcCallEngine),
 * standing in for the calling device, whose leg is the peer of the incoming one.
 */
@RunWith(RobolectricTestRunner.class)
public class JCCallTest {
    /**
     * ME is the account every test logs in as; PEER's account exists only because setUp logs it in
     * once before ME.
     */
    private static final String ME = "call-a";
    private static final String PEER = "call-b";

    /**
     * Appended by the callbacks while the test thread polls it, hence a CopyOnWriteArrayList.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Filled only by onMissedCallItem; missed(String) searches it by server call id.
     */
    private final List<JCCallItem> missed = new CopyOnWriteArrayList<>();
    /** What the engine reports, for the caller's leg of a call to one's own id. */
    private final List<String> notes = new CopyOnWriteArrayList<>();
    /**
     * Each entry is the notification name, a space and its info, which the tests match by whole
     * text or by prefix, for example "MtcCallDtmfReceivedNotification {...}".
     */
    private final MtcEngine.MtcNotifyListener engineListener = (name, cookie, info) -> notes.add(name + " " + info);
    private JCClient client;
    private JCCall call;
    /**
     * Set only by missedCall after it brings the client to the foreground, so tearDown knows to
     * send it back.
     */
    private boolean woken;

    private final JCCallCallback callback = new JCCallCallback() {
        @Override
        public void onCallItemAdd(JCCallItem item) {
            // An outgoing call to PEER records "add call-b " followed by DIRECTION_OUT and
            // STATE_INIT.
            events.add("add " + item.getUserId() + " " + item.getDirection() + " " + item.getState());
        }

        @Override
        public void onCallItemRemove(JCCallItem item, int reason, String reasonText) {
            // Records the reason code and the item's state at removal; reasonText is left out.
            events.add("remove " + item.getUserId() + " " + reason + " " + item.getState());
        }

        @Override
        public void onCallItemUpdate(JCCallItem item, JCCallItem.ChangeParam changeParam) {
            events.add("update " + item.getUserId() + " " + item.getState());
        }

        @Override
        public void onMessageReceive(String type, String content, JCCallItem item) {
            events.add("message " + type + " " + content);
        }

        @Override
        public void onMissedCallItem(JCCallItem item) {
            missed.add(item);
        }

        @Override
        public void onDtmfReceived(JCCallItem item, int dtmf) {
            events.add("dtmf " + dtmf);
        }
    };

    private final JCMediaDeviceCallback deviceCallback = new JCMediaDeviceCallback() {
        @Override
        public void onCameraUpdate() {
        }

        @Override
        public void onAudioOutputTypeChange(int audioRouteType) {
        }

        @Override
        public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {
        }

        @Override
        public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {
        }

        @Override
        public void onVideoError(JCMediaDeviceVideoCanvas canvas) {
        }
    };

    @Before
    public void setUp() {
        // The client callback does nothing; the helpers poll client.getState() instead.
        client = JCClient.create(RuntimeEnvironment.getApplication(), "app-key", new JCClientCallback() {
            @Override
            public void onLogin(boolean result, int reason) {
            }

            @Override
            public void onLogout(int reason) {
            }

            @Override
            public void onClientStateChange(int state, int oldState) {
            }
        }, null);
        // Logging PEER in and straight out creates its account, so PEER can be called later while
        // ME is logged in.
        login(PEER);
        logout();
        call = JCCall.create(client, JCMediaDevice.create(client, deviceCallback), callback);
        login(ME);
        // Registered after ME's login, so the login's own notifications do not reach notes.
        MtcEngine.getInstance().addMtcNotifyListener(engineListener);
    }

    @After
    public void tearDown() {
        // Removed first, so the terms issued below add nothing to notes.
        MtcEngine.getInstance().removeMtcNotifyListener(engineListener);
        // Loops over an array copy, so term changing the item list cannot disturb the iteration.
        for (JCCallItem item : call.getCallItems().toArray(new JCCallItem[0])) {
            call.term(item, JCCall.REASON_NONE, "");
        }
        // Returns the client to the background and lets 1000 ms of engine time and looper time
        // pass before the destroys.
        if (woken) {
            client.setForeground(false);
            pass(1000);
        }
        JCCall.destroy();
        JCMediaDevice.destroy();
        // Logs out only when still logged in; refusedCalls, for one, has already logged out by
        // this point.
        if (client.getState() != JCClient.STATE_IDLE) {
            logout();
        }
        JCClient.destroy();
        Await.settle(20);
    }

    @Test
    public void outgoingCall() throws Exception {
        // A video call with an extra param; true means only that the request was accepted, while
        // the item arrives through the callback.
        assertTrue(call.call(PEER, true, new JCCall.CallParam("extra", null)));
        Await.until("onCallItemAdd", () -> events.contains("add " + PEER + " " + JCCall.DIRECTION_OUT + " " + JCCall.STATE_INIT));
        // Waits for the far side to answer, which moves the item to STATE_TALKING.
        Await.until("answered", () -> events.contains("update " + PEER + " " + JCCall.STATE_TALKING));
        JCCallItem item = call.getActiveCallItem();
        assertFalse(item.getServerCallId().isEmpty());
        // Before any toggling the engine statistics show audio being sent.
        assertTrue(stat("Audio").getBoolean("Send"));

        // mute toggles: this call mutes, and the second call to mute below unmutes.
        assertTrue(call.mute(item));
        assertTrue(item.getMute());
        assertFalse("mic muted in the engine", stat("Audio").getBoolean("Send"));
        assertTrue(call.mute(item));
        // hold also toggles: held, the engine neither sends nor plays audio, and the second hold
        // restores playback.
        assertTrue(call.hold(item));
        assertTrue(item.getHold());
        assertFalse("held: nothing sent", stat("Audio").getBoolean("Send"));
        assertFalse("held: nothing played", stat("Audio").getBoolean("Receive"));
        assertTrue(call.hold(item));
        assertTrue(stat("Audio").getBoolean("Receive"));
        // The call began with video, so this toggle turns uploading off, seen in both the item and
        // the engine.
        assertTrue(call.enableUploadVideoStream(item));
        assertFalse(item.getUploadVideoStreamSelf());
        assertFalse("video sending stopped in the engine", stat("Video").getBoolean("Send"));

        assertTrue(call.term(item, JCCall.REASON_NONE, ""));
        // Ending a call from this side reports REASON_TERM_BY_SELF with the item in STATE_OK.
        Await.until("onCallItemRemove", () -> events.contains("remove " + PEER + " " + JCCall.REASON_TERM_BY_SELF + " " + JCCall.STATE_OK));
        assertTrue(call.getCallItems().isEmpty());
    }

    /** The calls the code refuses, and a call to a user that does not exist. */
    @Test
    public void refusedCalls() {
        // The checks run in order: 174 leaves one audio call open, so 175 through 177 are refused
        // only because that call exists.
        assertFalse("empty id", call.call("", false, null));
        assertFalse("own id", call.call(ME, false, null));
        assertTrue(call.call(PEER, false, null));
        assertFalse("same user again", call.call(PEER, false, null));
        assertFalse("video beside a call", call.call("call-c", true, null));
        // The message names maxCallNum as the limit that an audio call to a new user hits while
        // one call is already open.
        assertFalse("over maxCallNum", call.call("call-c", false, null));
        call.term(call.getActiveCallItem(), JCCall.REASON_NONE, "");
        Await.until("removed", () -> call.getCallItems().isEmpty());

        // call-nobody never logged in, so the request is accepted but ends with REASON_NOT_FOUND
        // in STATE_CANCELED.
        assertTrue(call.call("call-nobody", false, null));
        Await.until("not found", () -> events.contains("remove call-nobody " + JCCall.REASON_NOT_FOUND + " " + JCCall.STATE_CANCELED));

        logout();
        // Once logged out, call is refused at once and no item is created.
        assertFalse("not logged in", call.call(PEER, false, null));
        assertTrue(call.getCallItems().isEmpty());
    }

    @Test
    public void incomingCall() {
        // The caller's leg id is kept so the caller side's notifications in notes can be matched.
        long peerLeg = dialMe(true);
        JCCallItem item = incoming();
        // Video and the extra param set in dialMe arrive on ME's incoming item.
        assertTrue(item.getVideo());
        assertEquals("extra", item.getExtraParam());
        // ME's SDK sent an alert back, which shows up as an alerted notification on the caller's
        // leg.
        assertTrue(notes.contains("MtcCallAlertedNotification {\"MtcCallIdKey\":" + peerLeg + ",\"MtcCallAlertTypeKey\":2001}"));

        // Answering with video false turns the incoming video call into an audio call.
        assertTrue(call.answer(item, false));
        Await.until("talking", () -> events.contains("update " + ME + " " + JCCall.STATE_TALKING));
        assertFalse("answered as audio", item.getVideo());

        assertTrue(call.term(item, JCCall.REASON_NONE, ""));
        Await.until("removed", () -> events.contains("remove " + ME + " " + JCCall.REASON_TERM_BY_SELF + " " + JCCall.STATE_OK));
        // Matched by prefix, because the info of the termed notification goes on past the status
        // code.
        Await.until("the caller's leg ends", () -> notes.stream().anyMatch(n -> n.startsWith(
            "MtcCallTermedNotification {\"MtcCallIdKey\":" + peerLeg + ",\"MtcCallStatusCodeKey\":1000")));
    }

    @Test
    public void messageAndDtmf() {
        long peerLeg = dialMe(false);
        JCCallItem item = incoming();
        call.answer(item, false);
        // Waits on the item's own state rather than on events.
        Await.until("talking", () -> item.getState() == JCCall.STATE_TALKING);

        // The message arrives on the caller's leg with the type as data name and the content as
        // data value.
        assertTrue(call.sendMessage(item, "text", "hello"));
        Await.until("the peer gets it", () -> notes.contains("MtcCallStreamDataReceivedNotification {\"MtcCallIdKey\":"
            + peerLeg + ",\"MtcCallDataNameKey\":\"text\",\"MtcCallDataValueKey\":\"hello\"}"));
        // In the other direction, the engine sends stream data on the caller's leg, and ME's SDK
        // reports it through onMessageReceive.
        JCCallParam.CallMessage message = new JCCallParam.CallMessage();
        message.callId = peerLeg;
        message.messageType = "text";
        message.content = "hi back";
        assertTrue(MtcCallEngine.getInstance().callStreamData(message).succ);
        Await.until("onMessageReceive", () -> events.contains("message text hi back"));

        // The caller's leg receives DTMF_POUND as MtcCallDtmfKey 11.
        assertTrue(call.sendDtmf(item, JCCall.DTMF_POUND));
        Await.until("the peer hears it", () -> notes.contains("MtcCallDtmfReceivedNotification {\"MtcCallIdKey\":"
            + peerLeg + ",\"MtcCallDtmfKey\":11}"));
        JCCallParam.SendDtmf dtmf = new JCCallParam.SendDtmf();
        dtmf.callId = peerLeg;
        dtmf.iDtmfType = JCCall.DTMF_5;
        assertTrue(MtcCallEngine.getInstance().sendDtmf(dtmf).succ);
        Await.until("onDtmfReceived", () -> events.contains("dtmf " + JCCall.DTMF_5));
        // 16 is a tone number that sendDtmf refuses.
        assertFalse("no such tone", call.sendDtmf(item, 16));
    }

    /** With JCConfig's sendAlert off, an incoming call does not ring back to the caller. */
    @Test
    public void incomingCallWithoutAlert() {
        // The setting lives in JCConfig's call settings, so it is restored in finally even if an
        // assertion fails.
        JCConfig.create().call.setSendAlert(false);
        try {
            long peerLeg = dialMe(false);
            incoming();
            // The prefix includes the leg id and its comma, so no alerted notification arrived for
            // this leg.
            assertFalse(notes.stream().anyMatch(n -> n.startsWith("MtcCallAlertedNotification {\"MtcCallIdKey\":" + peerLeg + ",")));
        } finally {
            JCConfig.create().call.setSendAlert(true);
        }
    }

    /** An incoming call that its caller ends unanswered is missed, and comes back on wake-up. */
    @Test
    public void missedCall() {
        long peerLeg = dialMe(false);
        JCCallItem item = incoming();
        // Ends the caller's leg before ME answers, which makes the incoming item missed.
        termPeer(peerLeg);
        Await.until("removed as missed", () -> events.contains("remove " + ME + " " + JCCall.REASON_NONE + " " + JCCall.STATE_MISSED));
        // Removal alone does not fire onMissedCallItem for this server call id.
        assertEquals(null, missed(item.getServerCallId()));

        // woken is set before the switch, so tearDown undoes it even if the wait below fails.
        woken = true;
        client.setForeground(true);
        // Waking lets 1000 ms of engine time and looper time pass so the SDK's delayed tasks on
        // the main looper can run and report the missed call.
        pass(1000);
        Await.until("onMissedCallItem", () -> missed(item.getServerCallId()) != null);
        JCCallItem got = missed(item.getServerCallId());
        assertEquals(ME, got.getUserId());
        assertEquals(JCCall.STATE_MISSED, got.getState());
        assertEquals(JCCall.DIRECTION_IN, got.getDirection());
    }

    /** A call that ends before the SDK reports it is reported as missed, never added. */
    @Test
    public void incomingEndedBeforeReportIsMissed() {
        long peerLeg = dialMe(false);
        // The server call id is read from the caller's leg, and the assertions expect ME's missed
        // item to carry the same id; the native call takes an int.
        String serverCallId = MtcCallExt.Mtc_CallGetServerCallId((int) peerLeg);
        // Ended at once, before incoming's 100 ms hold-back has been allowed to pass.
        termPeer(peerLeg);
        Await.until("onMissedCallItem", () -> missed(serverCallId) != null);
        assertEquals(ME, missed(serverCallId).getUserId());
        // 150 ms is past the 100 ms hold-back, so a delayed add would have run by now, yet no item
        // or add event appears.
        pass(150);
        assertTrue(call.getCallItems().isEmpty());
        assertFalse(events.stream().anyMatch(e -> e.startsWith("add ")));
    }

    /** The missed call reported with this server call id, or null. */
    private JCCallItem missed(String serverCallId) {
        // The earliest match in arrival order, or null when none has arrived.
        return missed.stream().filter(m -> serverCallId.equals(m.getServerCallId())).findFirst().orElse(null);
    }

    private JSONObject stat(String kind) throws Exception {
        // getStatistics returns JSON whose field for kind is itself a JSON string, so it is parsed
        // twice; stat("Audio") then exposes Send and Receive.
        return new JSONObject(new JSONObject(call.getStatistics()).getString(kind));
    }

    /** Dials the user's own id from the engine layer; returns the caller's leg. */
    private long dialMe(boolean video) {
        // The engine layer accepts a call to one's own id, unlike JCCall.call, so ME calls ME;
        // extraParam "extra" is what incomingCall expects.
        JCCallParam.Call param = new JCCallParam.Call();
        param.userId = ME;
        param.video = video;
        param.displayName = ME;
        param.extraParam = "extra";
        JCResult result = MtcCallEngine.getInstance().call(param);
        assertTrue(result.succ);
        // longValue holds the id of the caller's leg, the one used in the engine notifications.
        return result.longValue;
    }

    private void termPeer(long peerLeg) {
        JCCallParam.Term term = new JCCallParam.Term();
        term.callId = peerLeg;
        // The status code given to the engine for ending the caller's leg.
        term.reason = 1000;
        term.desc = "";
        assertTrue(MtcCallEngine.getInstance().term(term).succ);
    }

    /** Waits for the incoming call that the SDK holds back for its first 100 ms. */
    private JCCallItem incoming() {
        // First waits for the engine's incoming notification, then lets 100 ms pass so the
        // held-back report can reach the callback in STATE_PENDING.
        Await.until("incoming", () -> notes.stream().anyMatch(n -> n.startsWith("MtcCallIncomingNotification")));
        pass(100);
        Await.until("onCallItemAdd", () -> events.contains("add " + ME + " " + JCCall.DIRECTION_IN + " " + JCCall.STATE_PENDING));
        // Takes the first item, since each incoming test has only this one call.
        return call.getCallItems().get(0);
    }

    /** Lets time pass for the engine and for the SDK's delayed tasks on the main looper. */
    private static void pass(long ms) {
        // settle lets the engine work in real time; idleFor moves Robolectric's paused main-looper
        // clock so tasks posted with a delay become due.
        Await.settle(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void login(String user) {
        // true means only that the request was accepted; STATE_LOGINED arrives later.
        assertTrue(client.login(user, "secret", null, null));
        Await.until("login " + user, () -> client.getState() == JCClient.STATE_LOGINED);
    }

    private void logout() {
        client.logout();
        Await.until("logout", () -> client.getState() == JCClient.STATE_IDLE);
    }
}
