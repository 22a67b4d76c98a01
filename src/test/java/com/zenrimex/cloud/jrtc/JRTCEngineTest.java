/*
 * Drives the JRTC API as an app would: a singleton engine from JRTCEngine.createEngine, then
 * joining channels, streams, local video, messages, statistics and push. A second participant,
 * "bob", joins through ConfRequestHandler directly. The Events handler records each callback as a
 * text line, and tests wait for exact lines. Media and room state are checked through
 * getStatistics, whose JSON holds further JSON-encoded strings that the helpers parse again.
 * tearDown removes bob first when bobConf is set, then destroys the engine if a test has not
 * already done so.
 */
package com.zenrimex.cloud.jrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;

import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcCliConstants;

import com.zenrimex.cloud.testing.Await;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The JRTC API as an app uses it: JRTCEngine.createEngine, then channels, streams, local video,
 * messages, statistics and push, against the stand-in engine. A second participant ("bob") joins
 * the same room through the engine bindings, as another client would.
 */
@RunWith(RobolectricTestRunner.class)
public class JRTCEngineTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private JRTCEngine engine;
    /**
     * -1 means bob is not in a room; joinBob stores his conference id and leaveBob resets it.
     */
    private long bobConf = -1;

    @Before
    public void setUp() {
        // A phone routes calls to its earpiece until told otherwise.
        AudioDeviceInfo earpiece = AudioDeviceInfoBuilder.newBuilder()
                .setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build();
        AudioManager audio = context.getSystemService(AudioManager.class);
        // The shadow audio manager offers only the earpiece, and it is selected as the
        // communication device before the engine is created.
        shadowOf(audio).setAvailableCommunicationDevices(List.of(earpiece));
        audio.setCommunicationDevice(earpiece);
        engine = JRTCEngine.createEngine(context, "jrtc-test-key", events, config());
    }

    @After
    public void tearDown() {
        if (bobConf != -1) {
            JrtcModels.Options leave = new JrtcModels.Options();
            leave.confId = bobConf;
            ConfRequestHandler.getInstance().leave(leave);
        }
        if (JRTCEngine.sJRTCEngine != null) {
            JRTCEngine.sJRTCEngine.destroy();
        }
        Await.settle(50);
    }

    @Test
    public void createAndDestroy() {
        assertNotNull(engine);
        // While an engine exists, createEngine returns it and ignores the new key, handler and
        // config.
        assertSame("an engine exists: its arguments are ignored", engine,
                JRTCEngine.createEngine(context, "other-key", new Events(), config()));
        engine.destroy();
        // destroy clears the static instance, so the next createEngine builds a new engine.
        assertNull(JRTCEngine.sJRTCEngine);
        JRTCEngine again = JRTCEngine.createEngine(context, "jrtc-test-key", events, config());
        assertNotSame(engine, again);
    }

    @Test
    public void emptyAppKeyOrNullContextIsRefused() {
        engine.destroy();
        try {
            JRTCEngine.createEngine(context, "", events, config());
            fail("empty app key");
        } catch (RuntimeException e) {
            // An empty key is rejected by throwing, not by returning an error code.
            assertEquals("JRTCEngine app key cannot be empty!", e.getMessage());
        }
        try {
            JRTCEngine.createEngine(null, "jrtc-test-key", events, config());
            fail("null context");
        } catch (RuntimeException e) {
            assertEquals("JRTCEngine Context cannot be null!", e.getMessage());
        }
        // Neither failed creation leaves an instance behind.
        assertNull(JRTCEngine.sJRTCEngine);
    }

    @Test
    public void joinSeeOthersAndLeave() {
        join("room-a", "alice");
        UserInfo self = events.selfInfo;
        assertEquals("alice", self.uid);
        assertTrue(self.publishLocalAudio && self.publishLocalVideo);

        joinBob("room-a", 16);
        events.await("otherJoined room-a bob");
        leaveBob();
        events.await("otherLeft room-a bob");

        assertEquals(0, engine.leaveChannel("room-a"));
        // leaveChannel returns 0 at once; the leave itself is reported later through onSelfLeft
        // with reason ERR_CHANNEL_LEAVE.
        events.await("selfLeft room-a " + JRTCErrorCode.ERR_CHANNEL_LEAVE);
        assertNull(engine.getChannel("room-a"));
        // Only the state lines are kept: the join moved 0 to 1 to 2, and the leave went from 2
        // back to 0.
        assertEquals(List.of("state room-a 0->1", "state room-a 1->2", "state room-a 2->0"),
                events.lines.stream().filter(l -> l.startsWith("state ")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void joinRulesAndFullRoom() {
        join("room-b", "alice");
        // A second join of the same channel is refused synchronously, with no callback to wait
        // for.
        assertEquals("joined twice", JRTCErrorCode.ERR_CHANNEL_ALREADY_JOINED,
                engine.joinChannel("room-b", "alice", null, null));
        try {
            // An empty channel id throws instead of returning a code.
            engine.joinChannel("", "alice", null, null);
            fail("empty channel id");
        } catch (RuntimeException expected) {
        }
        assertEquals(JRTCErrorCode.ERR_FUNCTION_CALL, engine.leaveChannel("no-such-room"));

        // Bob opens a room for one participant: the server refuses Alice with "full".
        joinBob("room-c", 1);
        // The join is accepted with 0; the refusal comes later as onSelfJoined with false and
        // ERR_CHANNEL_FULL, and the channel is not kept.
        assertEquals(0, engine.joinChannel("room-c", "alice", null, null));
        events.await("selfJoined room-c false " + JRTCErrorCode.ERR_CHANNEL_FULL);
        assertNull(engine.getChannel("room-c"));
    }

    @Test
    public void streams() throws Exception {
        join("room-s", "alice");
        joinBob("room-s", 16);
        events.await("otherJoined room-s bob");

        assertEquals(0, engine.publishLocalAudioStream("room-s", false));
        events.await("userUpdate room-s alice audio=false video=true");
        assertEquals(0, engine.publishLocalVideoStream("room-s", false));
        events.await("userUpdate room-s alice audio=false video=false");
        // After unpublishing, the transport statistics show audio no longer being sent.
        assertEquals(0, transport("room-s").getInt("AudioSending"));
        assertEquals(0, engine.publishLocalAudioStream("room-s", true));
        assertEquals(0, engine.publishLocalVideoStream("room-s", true));
        // sending() gives 1 only when both audio and video flags are 1, so this waits for both
        // streams.
        Await.until("sending again", () -> sending("room-s") == 1);

        assertEquals(0, engine.muteLocalAudioStream("room-s", true));
        Await.until("audio muted", () -> events.channelInfo.muteLocalAudioStream);
        // Muting shows as MicMute 1 in the channel's config statistics.
        assertEquals(1, config("room-s").getInt("MicMute"));
        assertEquals(0, engine.muteLocalVideoStream("room-s", true));
        Await.until("video muted", () -> events.channelInfo.muteLocalVideoStream);

        assertEquals(0, engine.playRemoteAudioStream("room-s", "bob", false));
        assertEquals(0, participant("room-s", "bob").getInt("AudioSubscribed"));
        // Playing one's own audio is refused with ERR_FUNCTION_CALL.
        assertEquals("not oneself", JRTCErrorCode.ERR_FUNCTION_CALL,
                engine.playRemoteAudioStream("room-s", "alice", false));

        JRTCVideoCanvas canvas = engine.playRemoteVideoStream("room-s", "bob", true,
                JRTCEngine.PICTURESIZE_LARGE, JRTCEngine.RENDER_FULL_CONTENT);
        assertNotNull(canvas);
        assertNotNull(canvas.getVideoView());
        // PICTURESIZE_LARGE asks the remote side for a width of 768.
        assertEquals(768, participant("room-s", "bob").getJSONObject("VideoRequested").getInt("Width"));
        // Stopping remote video returns no canvas and sets the requested width back to 0.
        assertNull(engine.playRemoteVideoStream("room-s", "bob", false, 0, 0));
        assertEquals(0, participant("room-s", "bob").getJSONObject("VideoRequested").getInt("Width"));

        // Leaving releases the remote video that still plays (and keeps the local one).
        canvas = engine.playRemoteVideoStream("room-s", "bob", true, JRTCEngine.PICTURESIZE_MIN, 0);
        // The cast reaches the media controller, which tracks canvases by video source.
        JRTCMediaBase media = ((JRTCEngineImpl) engine).mediaController;
        assertSame(canvas, media.findVideoCanvas(canvas.getVideoSource()));
        assertEquals(0, engine.leaveChannel("room-s"));
        events.await("selfLeft room-s " + JRTCErrorCode.ERR_CHANNEL_LEAVE);
        // After the leave, the remote canvas is gone from the media controller.
        assertNull(media.findVideoCanvas(canvas.getVideoSource()));
    }

    @Test
    public void localVideo() {
        // Two shadow cameras, front and back, give switchCamera something to switch to.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        List<JRTCMediaDeviceCamera> cameras = engine.getAllCameras();
        assertFalse("the host has cameras", cameras.isEmpty());
        JRTCMediaDeviceCamera first = engine.getCamera();
        JRTCVideoCanvas local = engine.startLocalVideoDevice(first, JRTCEngine.PICTURESIZE_NONE, true);
        assertNotNull(local);
        assertEquals(first.cameraId, local.getVideoSource());
        events.await("cameraUpdate");
        // Picks whichever of the first two cameras is not the current one.
        JRTCMediaDeviceCamera other = cameras.get(cameras.get(0).cameraId.equals(first.cameraId) ? 1 : 0);
        assertEquals(0, engine.switchCamera(other));
        assertEquals(other.cameraId, local.getVideoSource());
        assertEquals(other.cameraId, engine.getCamera().cameraId);
        // Calling again with a null camera returns the same canvas, and the current camera goes
        // back to the first one.
        assertSame(local, engine.startLocalVideoDevice(null, 0, false));
        assertEquals("closed: back to the default camera", first.cameraId, engine.getCamera().cameraId);

        // frames from the app instead of a camera
        JRTCAdvanced advanced = engine.getAdvanced();
        assertEquals(0, advanced.enableVideoFile(true));
        // An I420 frame of 32 by 24 needs 32 * 24 * 3 / 2 = 1152 bytes: a 768-byte luma plane plus
        // two 192-byte chroma planes.
        byte[] frame = new byte[32 * 24 * 3 / 2];
        assertEquals(0, advanced.inputVideoFileFrame(frame, 32, 24, JRTCAdvanced.I420, 0, 15, false));
        assertEquals(0, advanced.inputVideoFileFrame(frame, 32, 24, JRTCAdvanced.I420, 0, 15, false));
        assertEquals(0, advanced.enableVideoFile(false));
    }

    @Test
    public void messages() throws Exception {
        join("room-m", "alice");
        assertEquals(0, engine.sendMessage("room-m", "alice", "hello me"));
        events.await("message room-m alice text hello me");
        // An empty user id addresses everyone in the channel.
        assertEquals("to everyone", 0, engine.sendMessage("room-m", "", "hello all"));
        assertEquals("no text", JRTCErrorCode.ERR_INVALID_PARAMETE, engine.sendMessage("room-m", "alice", ""));
        assertEquals(JRTCErrorCode.ERR_FUNCTION_CALL, engine.sendMessage("no-such-room", "alice", "x"));
        // TextsSent counts only the two accepted sends; the refused ones are not counted.
        assertEquals(2, new JSONObject(stats("room-m").getString("Network")).getInt("TextsSent"));
    }

    @Test
    public void statisticsAndPush() throws Exception {
        join("room-t", "alice");
        JSONObject stats = stats("room-t");
        assertEquals("room-t", config("room-t").getString("RoomId"));
        // A channel opened by joinChannel without settings reports a capacity of 16.
        assertEquals(16, config("room-t").getInt("Capacity"));
        JSONArray participants = stats.getJSONArray("Participants");
        assertEquals(1, participants.length());
        assertTrue(participants.getJSONObject(0).has("alice"));
        assertNull("no such channel", engine.getStatistics("no-such-room"));

        // createEngine logged the device in: the engine keeps what push hands it
        assertEquals(MtcCliConstants.EN_MTC_CLI_STATE_LOGINED, MtcCli.Mtc_CliGetState());
        PushPayloadBuilder push = new PushPayloadBuilder();
        push.setGcmPushInfo("sender-1", "reg-1");
        assertEquals(0, engine.addPushInfo(push));
        String template = "template-" + System.nanoTime();
        assertEquals(0, engine.addPushTemplate(template));
        File log = new File(MtcCliCfg.Mtc_CliCfgGetLogDir(), "mtc.log");
        // The template must appear as a whole log line, terminated by a newline.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(" Mtc_CliSetPushParm: " + template + "\n"));
    }

    // ---- helpers ----

    /** The engine's server address points at this machine. */
    private JRTCEngine.JRTCEngineConfig config() {
        JRTCEngine.JRTCEngineConfig config = new JRTCEngine.JRTCEngineConfig(context);
        // Points the engine at port 10030 over UDP on the local host.
        config.serverAddress = "udp:127.0.0.1:10030";
        return config;
    }

    private void join(String channel, String user) {
        assertEquals(0, engine.joinChannel(channel, user, "token", null));
        // The join succeeded when onSelfJoined reports true with 0 as its third value.
        events.await("selfJoined " + channel + " true 0");
    }

    /** Bob joins the room from this process, as a second client of the same room server. */
    private void joinBob(String room, int capacity) {
        JrtcModels.DeviceSettings bob = new JrtcModels.DeviceSettings();
        bob.channelId = room;
        bob.channelUid = "bob";
        bob.publishAudio = true;
        bob.publishVideo = true;
        bob.capacity = capacity;
        // Bob joins through the request handler without an engine; his conference id is kept for
        // leaveBob and tearDown.
        CallOptions joined = ConfRequestHandler.getInstance().joinRoom(bob);
        assertTrue(joined.success);
        bobConf = joined.confId;
    }

    private void leaveBob() {
        JrtcModels.Options leave = new JrtcModels.Options();
        leave.confId = bobConf;
        assertTrue(ConfRequestHandler.getInstance().leave(leave).success);
        bobConf = -1;
    }

    private JSONObject stats(String channel) throws Exception {
        // getStatistics returns JSON text; sections such as Config and Transport are strings that
        // hold JSON, so they are parsed again.
        return new JSONObject(engine.getStatistics(channel));
    }

    private JSONObject config(String channel) throws Exception {
        return new JSONObject(stats(channel).getString("Config"));
    }

    private JSONObject transport(String channel) throws Exception {
        return new JSONObject(stats(channel).getString("Transport"));
    }

    private int sending(String channel) {
        try {
            JSONObject t = transport(channel);
            // Returns -1 when the statistics cannot be read, so Await.until keeps polling instead
            // of failing.
            return t.getInt("AudioSending") & t.getInt("VideoSending");
        } catch (Exception e) {
            return -1;
        }
    }

    private JSONObject participant(String channel, String user) throws Exception {
        // Each array entry is an object keyed by one uid, whose value is that user's statistics as
        // a JSON string.
        JSONArray all = stats(channel).getJSONArray("Participants");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).has(user)) {
                return new JSONObject(all.getJSONObject(i).getString(user));
            }
        }
        throw new AssertionError("no statistics for " + user);
    }

    private static void addCamera(int index, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Registers the camera with Robolectric's shadow so the engine can enumerate it.
        ShadowCamera.addCameraInfo(index, info);
    }

    /** Records each callback as one line of text. */
    static class Events implements JRTCEventHandler {
        /**
         * Callbacks may come on other threads, so lines go into a copy-on-write list and the two
         * snapshots below are volatile.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();
        volatile UserInfo selfInfo;
        volatile ChannelInfo channelInfo;

        void await(String line) {
            // The wait description includes every line recorded so far, so a timeout shows what
            // did arrive.
            Await.until(line + " in " + lines, () -> lines.contains(line));
        }

        boolean has(String line) {
            return lines.contains(line);
        }

        @Override
        public void onSelfJoinStateChange(String channelId, int oldState, int newState) {
            lines.add("state " + channelId + " " + oldState + "->" + newState);
        }

        @Override
        public void onChannelUpdate(String channelId, ChannelInfo info) {
            channelInfo = info;
        }

        @Override
        public void onSelfJoined(String channelId, boolean isHost, int calledType, UserInfo self) {
            selfInfo = self;
            lines.add("selfJoined " + channelId + " " + isHost + " " + calledType);
        }

        @Override
        public void onSelfLeft(String channelId, int reason) {
            lines.add("selfLeft " + channelId + " " + reason);
        }

        @Override
        public void onOtherJoined(String channelId, UserInfo other) {
            lines.add("otherJoined " + channelId + " " + other.uid);
        }

        @Override
        public void onOtherLeft(String channelId, UserInfo other) {
            lines.add("otherLeft " + channelId + " " + other.uid);
        }

        @Override
        public void onUserUpdate(String channelId, UserInfo user) {
            lines.add("userUpdate " + channelId + " " + user.uid + " audio=" + user.publishLocalAudio
                    + " video=" + user.publishLocalVideo);
        }

        @Override
        public void onMessageReceived(String channelId, String sender, String message, String senderJid) {
            lines.add("message " + channelId + " " + sender + " " + message + " " + senderJid);
        }

        @Override
        public void onVolumeChange(String channelId, String userId, int micStatus) {
        }

        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onCameraUpdate() {
            lines.add("cameraUpdate");
        }

        @Override
        public void onAudioOutputTypeChange(int audioRoute) {
        }

        @Override
        public void onRenderReceived(JRTCVideoCanvas canvas) {
        }

        @Override
        public void onRenderStart(JRTCVideoCanvas canvas) {
        }

        @Override
        public void onVideoError(JRTCVideoCanvas canvas) {
        }

        @Override
        public void onNeedKeyFrame() {
        }
    }
}
