package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    private JCClient client;
    private JCMediaDevice device;

    @Before
    public void setUp() {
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
        device.stopAllVideos();
        device.stopAudio();
        JCMediaDevice.destroy();
        JCClient.destroy();
        Await.settle(20);
    }

    @Test
    public void audioStartsAndTheSpeakerRouteFollows() {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        assertTrue(device.startAudio());
        assertTrue(device.isAudioStart());
        Await.until("route receiver", () -> events.contains("route " + JCMediaDevice.AUDIO_ROUTE_RECEIVER));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertFalse(device.isSpeakerOn());

        device.enableSpeaker(true);
        Await.until("route speaker", () -> events.contains("route " + JCMediaDevice.AUDIO_ROUTE_SPEAKER));
        assertTrue(device.isSpeakerOn());
        assertTrue(am.isSpeakerphoneOn());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Await.until("route headset", () -> events.contains("route " + JCMediaDevice.AUDIO_ROUTE_HEADSET));
        assertEquals(JCMediaDevice.AUDIO_ROUTE_HEADSET, device.getAudioRouteType());
        assertFalse(am.isSpeakerphoneOn());

        assertTrue(device.stopAudio());
        assertFalse(device.isAudioStart());
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
    }

    @Test
    public void camerasOpenSwitchAndClose() {
        assertEquals(2, device.getCameras().size());
        assertEquals("1", device.getCamera().cameraId);
        assertEquals(JCMediaDevice.CAMERA_FRONT, device.getCamera().cameraType);

        assertTrue(device.startCamera());
        assertTrue(device.isCameraOpen());
        Await.until("camera update", () -> events.contains("camera"));
        assertNotNull(capture("1"));

        events.clear();
        assertTrue(device.switchCamera());
        assertEquals("0", device.getCamera().cameraId);
        assertEquals(JCMediaDevice.CAMERA_BACK, device.getCameraType(0));
        Await.until("camera update", () -> events.contains("camera"));
        assertNotNull(capture("0"));

        events.clear();
        assertTrue(device.stopCamera());
        assertFalse(device.isCameraOpen());
        assertEquals("1", device.getCamera().cameraId);
        Await.until("camera update", () -> events.contains("camera"));
    }

    @Test
    public void cameraVideoRendersAndStops() throws Exception {
        JCMediaDeviceVideoCanvas canvas = device.startCameraVideo(JCMediaDevice.RENDER_FULL_CONTENT);
        assertTrue(canvas.getVideoView() instanceof SurfaceView);
        assertTrue(device.isCameraOpen());
        assertTrue(canvas.isCamera());

        preview("1");
        Await.until("render received", () -> events.contains("received 1"));
        Await.until("render start", () -> events.contains("start 1"));

        File file = File.createTempFile("canvas", ".bmp");
        assertTrue(canvas.snapshot(32, 24, file.getPath()));
        Await.until("snapshot written", () -> file.length() == 54 + 32 * 3 * 24);
        file.delete();

        device.stopVideo(canvas);
        assertFalse(device.isCameraOpen());
    }

    @Test
    public void videoOfASourceRendersUntilStopped() {
        assertTrue(device.startCamera());
        JCMediaDeviceVideoCanvas canvas = device.startVideo("1", JCMediaDevice.RENDER_FULL_SCREEN);
        assertNotNull(canvas.getVideoView());
        preview("1");
        Await.until("render start", () -> events.contains("start 1"));
        assertTrue(events.contains("received 1"));

        device.stopVideo(canvas);
        events.clear();
        preview("1");
        Await.settle(50);
        assertFalse(events.contains("received 1"));
        assertTrue(device.isCameraOpen());
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Object capture(String id) {
        Object capture = ReflectionHelpers.getStaticField(ZmfVideo.class, "sCapture");
        Map<String, ?> captures = ReflectionHelpers.getField(capture, "mCaptures");
        return captures.get(id);
    }

    /** The camera hands the capture one preview frame. */
    private static void preview(String id) {
        Object c = capture(id);
        int w = ReflectionHelpers.getField(c, "width");
        int h = ReflectionHelpers.getField(c, "height");
        Camera camera = ReflectionHelpers.getField(c, "camera");
        shadowOf(camera).invokePreviewCallback(new byte[w * h * 3 / 2]);
    }
}
