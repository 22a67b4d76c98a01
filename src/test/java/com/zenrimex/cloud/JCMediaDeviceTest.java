/*
 * Checks JCMediaDevice under Robolectric with two registered cameras, back as id 0 and front as id
 * 1, added before the device is created. Callbacks are logged as strings in events, then compared
 * as whole lists or waited for with Await. Camera frames are produced by reading ZmfVideo's static
 * capture table through reflection and firing the shadow camera's preview callback. That frame is
 * what makes canvases report received and start. tearDown stops videos and audio before destroying
 * the device and then the client, pausing briefly after each destroy.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceView;

import com.cyvabex.cloud.zmf.ZmfVideo;
import com.zenrimex.cloud.testing.Await;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The media device's jobs: audio and its routes, the cameras, and the canvases that render a source. */
@RunWith(RobolectricTestRunner.class)
public class JCMediaDeviceTest {
    /**
     * Written by the callback while tests poll it. Several tests compare it whole, so any extra
     * callback breaks those checks.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final JCMediaDeviceCallback callback = new JCMediaDeviceCallback() {
        @Override
        public void onCameraUpdate() {
            events.add("camera");
        }

        @Override
        public void onAudioOutputTypeChange(int audioRouteType) {
            events.add("route " + audioRouteType);
        }

        @Override
        public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {
            // Events carry the canvas's video source, for a camera its id, so "start 1" is the
            // front camera's canvas starting.
            events.add("received " + canvas.getVideoSource());
        }

        @Override
        public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {
            events.add("start " + canvas.getVideoSource());
        }

        @Override
        public void onVideoError(JCMediaDeviceVideoCanvas canvas) {
            events.add("error " + canvas.getVideoSource());
        }
    };
    /**
     * The Robolectric application's AudioManager, used to check the mode and speakerphone state
     * the device sets.
     */
    private final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    private JCClient client;
    private JCMediaDevice device;

    @Before
    public void setUp() {
        // Cameras are registered before create, since the device's camera list is fixed when it is
        // created; withoutCamerasNothingOpens clears them and recreates the device to get none.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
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
        device = JCMediaDevice.create(client, callback);
    }

    @After
    public void tearDown() {
        // Stops video and audio first so that destroy finds nothing running; each settle gives a
        // destroy time before the next step or the next test.
        device.stopAllVideos();
        device.stopAudio();
        JCMediaDevice.destroy();
        Await.settle(20);
        JCClient.destroy();
        Await.settle(20);
    }

    @Test
    public void audioStartsAndTheSpeakerTurnsOnAndOff() {
        assertTrue(device.startAudio());
        assertTrue(device.isAudioStart());
        // events is never cleared here, so the final list includes this entry: the receiver route
        // is 0, and turning the speaker on gives 1.
        assertEquals(List.of("route " + JCMediaDevice.AUDIO_ROUTE_RECEIVER), events);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(device.isSpeakerOn());

        device.enableSpeaker(true);
        assertTrue(device.isSpeakerOn());
        assertTrue(audio.isSpeakerphoneOn());
        device.enableSpeaker(false);
        assertFalse(device.isSpeakerOn());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(List.of("route 0", "route 1", "route 0"), events);

        assertTrue(device.stopAudio());
        assertFalse(device.isAudioStart());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void camerasOpenSwitchAndClose() {
        // A create right after destroy gets a new device that still works once teardown has run.
        JCMediaDevice.destroy();
        JCMediaDevice again = JCMediaDevice.create(client, callback);
        assertNotSame(device, again);
        device = again;
        // Waits for the earlier device's teardown before checking cameras, as the comment above
        // requires.
        Await.settle(20);
        assertEquals(2, device.getCameras().size());
        // The selected camera at creation is the front one, id "1", not the first one registered.
        assertEquals("1", device.getCamera().cameraId);
        assertEquals(JCMediaDevice.CAMERA_FRONT, device.getCamera().cameraType);

        assertTrue(device.startCamera());
        assertTrue(device.isCameraOpen());
        // capture reads the live capture kept for this id, so a non-null entry shows the camera
        // was really opened.
        assertNotNull(capture("1"));
        // remove returns true only once a camera event exists and also takes it out, so each step
        // waits for its own update.
        Await.until("camera update", () -> events.remove("camera"));

        assertTrue(device.switchCamera());
        assertEquals("0", device.getCamera().cameraId);
        // getCameraType(0) gives the back camera, which matches id 0 being registered as back.
        assertEquals(JCMediaDevice.CAMERA_BACK, device.getCameraType(0));
        assertNull(capture("1"));
        assertNotNull(capture("0"));
        Await.until("camera update", () -> events.remove("camera"));

        assertTrue(device.stopCamera());
        assertFalse(device.isCameraOpen());
        assertNull(capture("0"));
        // After the stop, the selected camera is the front one again.
        assertEquals("1", device.getCamera().cameraId);
        Await.until("camera update", () -> events.remove("camera"));
    }

    @Test
    public void cameraVideoRendersAndStops() throws Exception {
        // startCameraVideo opens the camera itself and returns a canvas backed by a SurfaceView.
        JCMediaDeviceVideoCanvas canvas = device.startCameraVideo(JCMediaDevice.RENDER_FULL_CONTENT);
        assertTrue(canvas.getVideoView() instanceof SurfaceView);
        assertTrue(device.isCameraOpen());
        assertTrue(canvas.isCamera());

        // One preview frame leads to both received and start; start is awaited and received
        // checked after it.
        preview("1");
        Await.until("render start", () -> events.contains("start 1"));
        assertTrue(events.contains("received 1"));

        File file = File.createTempFile("canvas", ".bmp");
        assertTrue(canvas.snapshot(32, 24, file.getPath()));
        // The snapshot is a 24-bit BMP: a 54-byte header plus 32 pixels × 3 bytes × 24 rows, 54 +
        // 2304 = 2358 bytes, with no row padding because 96 is a multiple of 4.
        Await.until("snapshot written", () -> file.length() == 54 + 32 * 3 * 24);
        file.delete();

        // the canvas follows the camera it shows
        assertTrue(device.switchCamera());
        assertEquals("0", canvas.getVideoSource());

        device.stopVideo(canvas);
        assertFalse(device.isCameraOpen());
    }

    @Test
    public void videoOfASourceRendersUntilStopped() {
        assertTrue(device.startCamera());
        // startVideo takes a source id, here the front camera's, and does not open that camera, so
        // the camera is started first.
        JCMediaDeviceVideoCanvas canvas = device.startVideo("1", JCMediaDevice.RENDER_FULL_SCREEN);
        assertNotNull(canvas.getVideoView());
        preview("1");
        Await.until("render start", () -> events.contains("start 1"));
        assertTrue(events.contains("received 1"));

        // the canvas does not own the camera; once stopped it hears nothing of it
        device.stopVideo(canvas);
        // Clears events after the stop, so the frame below can be shown to reach no callback.
        events.clear();
        preview("1");
        Await.settle(50);
        assertEquals(List.of(), events);
        assertTrue(device.isCameraOpen());
    }

    @Test
    public void customVideoFramesRender() {
        // The video file source renders frames pushed in through setVideoFileFrame. An I420 frame
        // needs width × height × 3/2 bytes: 32 × 24 × 3/2 = 1152.
        assertTrue(device.startVideoFile());
        JCMediaDeviceVideoCanvas canvas = device.startVideo(device.getVideoFileId(), JCMediaDevice.RENDER_FULL_CONTENT);
        assertNotNull(canvas);
        byte[] frame = new byte[32 * 24 * 3 / 2];
        for (int i = 0; i < 2; i++) {
            device.setVideoFileFrame(frame, ZmfVideo.PIXEL_I420, 32, 24, 0, 0, false);
        }
        Await.until("render start", () -> events.contains("start " + device.getVideoFileId()));
        device.stopVideo(canvas);
        assertTrue(device.stopVideoFile());
    }

    /**
     * The audio mode and the speaker asked for at start are used; a headset takes the route from
     * the speaker and gives it back to the receiver.
     */
    @Test
    public void aHeadsetTakesTheRouteFromTheSpeaker() {
        // Both fields are read by startAudio, so they must be set before it is called.
        device.defaultSpeakerOn = true;
        device.audioParam.androidAudioMode = AudioManager.MODE_IN_CALL;
        device.startAudio();
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertEquals(JCMediaDevice.AUDIO_ROUTE_SPEAKER, device.getAudioRouteType());

        // The route change after the plug broadcast arrives later, hence the polling.
        headset(1);
        Await.until("route headset", () -> device.getAudioRouteType() == JCMediaDevice.AUDIO_ROUTE_HEADSET);
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(device.isSpeakerOn());
        headset(0);
        Await.until("route receiver", () -> device.getAudioRouteType() == JCMediaDevice.AUDIO_ROUTE_RECEIVER);
        // The speaker is 1 at start and the headset 2; unplugging moves the route to the receiver,
        // 0, not back to the speaker.
        assertEquals(List.of("route 1", "route 2", "route 0"), events);
    }

    @Test
    public void withoutTheInternalAudioLogicTheSpeakerIsSetDirectly() {
        // With the internal logic off, enableSpeaker sets the speakerphone directly and no route
        // callback is raised, not even at startAudio.
        device.useInternalAudioDeviceLogic = false;
        device.startAudio();
        device.enableSpeaker(true);
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(device.isSpeakerOn());
        Await.settle(20);
        assertEquals(List.of(), events);
    }

    /** The camera stays open while a camera canvas shows it; a switch needs it open. */
    @Test
    public void theCameraClosesWithItsLastCanvas() {
        assertFalse(device.switchCamera());
        JCMediaDeviceVideoCanvas first = device.startCameraVideo(JCMediaDevice.RENDER_FULL_AUTO);
        JCMediaDeviceVideoCanvas second = device.startCameraVideo(JCMediaDevice.RENDER_FULL_AUTO);
        device.stopVideo(first);
        assertTrue(device.isCameraOpen());
        device.stopVideo(second);
        assertFalse(device.isCameraOpen());
    }

    /** A snapshot needs a frame of the source; one that cannot be written comes back as the canvas's error. */
    @Test
    public void snapshotNeedsAFrameAndReportsAFileItCannotWrite() {
        JCMediaDeviceVideoCanvas canvas = device.startCameraVideo(JCMediaDevice.RENDER_FULL_SCREEN);
        // The none folder is never created, so this path cannot be written.
        String file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none/shot.bmp").getPath();
        // With no frame yet, snapshot returns false at once. After one frame it returns true, and
        // the failed write comes later as onVideoError for source 1.
        assertFalse(canvas.snapshot(0, 0, file));
        preview("1");
        assertTrue(canvas.snapshot(0, 0, file));
        Await.until("video error", () -> events.contains("error 1"));
    }

    @Test
    public void withoutCamerasNothingOpens() {
        JCMediaDevice.destroy();
        Await.settle(20);
        // Clears the registered cameras after the old device is destroyed and before create, so
        // the new device finds none.
        ShadowCamera.clearCameraInfo();
        device = JCMediaDevice.create(client, callback);
        assertEquals(0, device.getCameras().size());
        assertNull(device.getCamera());
        assertFalse(device.startCamera());
        assertNull(device.startCameraVideo(JCMediaDevice.RENDER_FULL_SCREEN));
    }

    private static void headset(int state) {
        // state follows the Android headset-plug extra: 1 plugged, 0 unplugged.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Object capture(String id) {
        // Reads ZmfVideo's private static sCapture and its mCaptures map from camera id to
        // capture; an absent id gives null.
        Object capture = ReflectionHelpers.getStaticField(ZmfVideo.class, "sCapture");
        Map<String, ?> captures = ReflectionHelpers.getField(capture, "mCaptures");
        return captures.get(id);
    }

    /** The camera hands the capture one preview frame. */
    private static void preview(String id) {
        // The frame size comes from the capture's own width and height as I420, w × h × 3/2 bytes.
        // A capture must exist, so the camera has to be open.
        Object c = capture(id);
        int w = ReflectionHelpers.getField(c, "width");
        int h = ReflectionHelpers.getField(c, "height");
        Camera camera = ReflectionHelpers.getField(c, "camera");
        shadowOf(camera).invokePreviewCallback(new byte[w * h * 3 / 2]);
    }
}
