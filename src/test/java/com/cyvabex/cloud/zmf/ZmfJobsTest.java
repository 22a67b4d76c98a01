/*
 * Exercises ZmfAudio and ZmfVideo jobs and checks both their return codes and the events they send
 * to observers. An observer added in setUp records each event as a (type, JSON) pair. awaitEvent
 * waits until a recorded event has a given type and a JSON key with a given value, and returns
 * that JSON. Cameras and audio tracks come from Robolectric shadows, and camera frames are pushed
 * through the shadow preview callback. tearDown removes the observer and terminates both modules,
 * so every test must initialize what it uses.
 */
package com.cyvabex.cloud.zmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.TextureView;

import com.zenrimex.cloud.testing.Await;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the media framework, called as the SDK's ZmfEngine calls them. */
@RunWith(RobolectricTestRunner.class)
public class ZmfJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Each event is stored as {Integer type, JSONObject json}; awaitEvent casts the two slots back
     * in that order.
     */
    private final ZmfObserver observer = (type, json) -> events.add(new Object[] { type, json });

    @Before
    public void setUp() {
        Zmf.addObserver(observer);
    }

    @After
    public void tearDown() {
        Zmf.removeObserver(observer);
        ZmfAudio.terminate();
        ZmfVideo.terminate();
    }

    /**
     * Scans the whole list on each poll, so an event that arrived before the call is also found,
     * and the first match in arrival order wins.
     */
    private JSONObject awaitEvent(int type, String key, Object value) {
        // A one-slot array carries the match out of the lambda, since the lambda can only capture
        // effectively final locals.
        JSONObject[] found = new JSONObject[1];
        Await.until("event " + type + " " + key + "=" + value, () -> {
            for (Object[] e : events) {
                JSONObject json = (JSONObject) e[1];
                // value must not be null; a missing key gives opt null, which never equals value.
                if ((int) e[0] == type && value.equals(json.opt(key))) {
                    found[0] = json;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void initializeAndTerminateAreReferenceCounted() {
        // The count is compared with its value at the start rather than with zero.
        int before = Zmf._refCount;
        assertEquals(0, ZmfAudio.initialize(ctx));
        assertEquals(0, ZmfVideo.initialize(ctx));
        // Audio is initialized twice but the count only rises by 2 in all, so a repeated
        // initialize of the same module adds nothing.
        assertEquals(0, ZmfAudio.initialize(ctx));
        assertEquals(before + 2, Zmf._refCount);
        ZmfAudio.terminate();
        assertEquals(before + 1, Zmf._refCount);
        // After audio's terminate, audio jobs return -1 even though video still holds a count.
        assertEquals(-1, ZmfAudio.inputStart("MIC", 16000, 1, 0, 0));
        ZmfVideo.terminate();
        // The second video terminate does not take the count below where it started.
        ZmfVideo.terminate();
        assertEquals(before, Zmf._refCount);
    }

    @Test
    public void cameraCaptureStartsAndStops() {
        // Camera 0 faces back (orientation 90) and camera 1 faces front (orientation 270).
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        ZmfVideo.initialize(ctx);
        assertEquals(2, ZmfVideo.cameraGetCount());
        String[] names = new String[2];
        // Asking for camera 1 fills names[0], which must equal the front capture name; the back
        // capture name is "0", the back camera's id.
        assertEquals(0, ZmfVideo.cameraGetName(1, names));
        assertEquals(ZmfVideo.CaptureFront(), names[0]);
        assertEquals("0", ZmfVideo.CaptureBack());

        List<String> frames = new java.util.concurrent.CopyOnWriteArrayList<>();
        ZmfVideo.CaptureCallback callback = (id, width, height, colorSpace, strides, buffer) -> frames.add(id + " " + width);
        int callbackId = ZmfVideo.captureAddCallback(callback);
        assertTrue(callbackId >= 0);
        // The requested 640×480 may not be what the camera uses, so the frame size and later
        // checks read the capture's own width and height.
        assertEquals(0, ZmfVideo.captureStart("1", 640, 480, 15));
        VideoCapture.Capture capture = capture("1");
        // The shadow camera delivers one preview frame of width * height * 3 / 2 bytes, which
        // starts the capture's events and callbacks.
        shadowOf(capture.camera).invokePreviewCallback(new byte[capture.width * capture.height * 3 / 2]);
        // The start event for capture "1" carries its facing and width, checked below.
        JSONObject started = awaitEvent(Zmf.VideoCaptureDidStart, Zmf.Capture, "1");
        Await.until("capture callback frame", () -> frames.contains("1 " + capture.width));
        assertEquals(0, ZmfVideo.captureRemoveCallback(callbackId));
        assertEquals(ZmfVideo.FACE_FRONT, started.optInt(Zmf.Face));
        assertEquals(capture.width, started.optInt(Zmf.Width));
        assertEquals(0, ZmfVideo.captureStop("1"));
        // Stopping the capture must release the camera.
        assertTrue(shadowOf(capture.camera).isReleased());
    }

    @Test
    public void renderViewsShowASource() throws Exception {
        ZmfVideo.initialize(ctx);
        // One TextureView and one GL SurfaceView, both started and both showing source "peer" in
        // full-content mode.
        TextureView texture = ZmfVideo.textureView(ctx);
        SurfaceView gl = ZmfVideo.renderNew(ctx);
        for (android.view.View v : new android.view.View[] { texture, gl }) {
            assertEquals(0, ZmfVideo.renderStart(v));
            assertEquals(0, ZmfVideo.renderAdd(v, "peer", ZmfVideo.RENDER_FULL_CONTENT, 0));
        }
        texture.layout(0, 0, 64, 48);
        SurfaceTexture surface = new SurfaceTexture(0);
        // The texture view only gets a surface when this listener runs, so the test calls it after
        // laying the view out at 64×48.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 64, 48);
        // 32 * 24 * 3 / 2 = 1152 bytes, one I420 frame at 32×24.
        ByteBuffer frame = ByteBuffer.allocateDirect(32 * 24 * 3 / 2);
        ZmfVideo.onRender("peer", 32, 24, ZmfVideo.PIXEL_I420, 32, 16, frame);
        // The start event for "peer" names the texture view as its window.
        assertEquals(texture, awaitEvent(Zmf.VideoRenderDidStart, Zmf.Render, "peer").get(Zmf.Window));
        // The GL view is matched by the Window value, so it must receive the frame too.
        awaitEvent(Zmf.VideoRenderDidReceive, Zmf.Window, gl);

        File file = File.createTempFile("snapshot", ".bmp");
        assertEquals(0, ZmfVideo.snapshot("peer", 16, 12, file.getPath()));
        awaitEvent(Zmf.VideoSnapshotCompleted, Zmf.File, file.getPath());
        // A 16×12 snapshot at 3 bytes per pixel is 48 bytes a row (already a multiple of 4) times
        // 12 rows = 576, plus the 54-byte bitmap header = 630 bytes.
        assertEquals(54 + 16 * 3 * 12, file.length());
        file.delete();

        for (android.view.View v : new android.view.View[] { texture, gl }) {
            assertEquals(0, ZmfVideo.renderRemove(v, "peer"));
            assertEquals(0, ZmfVideo.renderStop(v));
        }
        // The surface is destroyed only after both views have stopped.
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(surface);
    }

    @Test
    public void audioInputAndOutputStartAndStop() {
        ZmfAudio.initialize(ctx);
        assertEquals(0, ZmfAudio.outputStart("STREAM_VOICE_CALL", 16000, 1));
        assertEquals(0, ZmfAudio.inputStart("VOICE_COMMUNICATION", 16000, 1, 1, 1));
        // The input start event for "VOICE_COMMUNICATION" reports the 16000 Hz it was started
        // with.
        assertEquals(16000, awaitEvent(Zmf.AudioInputDidStart, Zmf.AudioInput, "VOICE_COMMUNICATION").optInt(Zmf.SamplingRate));
        awaitEvent(Zmf.AudioOutputDidStart, Zmf.AudioOutput, "STREAM_VOICE_CALL");
        assertEquals(0, ZmfAudio.inputStop("VOICE_COMMUNICATION"));
        assertEquals(0, ZmfAudio.outputStop("STREAM_VOICE_CALL"));

        // a second, smaller output frame still plays
        List<String> writes = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each write is logged as "rate/length", so "8000/160" is one 160-byte write at 8000 Hz.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> writes.add(format.getSampleRate() + "/" + data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        assertEquals(0, ZmfAudio.outputStart("STREAM_VOICE_CALL", 8000, 1));
        // More than one such write is required, so output keeps writing after the first frame.
        Await.until("8 kHz frames written", () -> writes.stream().filter("8000/160"::equals).count() > 1);
        assertEquals(0, ZmfAudio.outputStop("STREAM_VOICE_CALL"));
        // The listener is static shadow state and would outlive the test if not removed.
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static VideoCapture.Capture capture(String id) {
        // Reads ZmfVideo's private sCapture field, whose mCaptures map holds the running captures
        // by id.
        VideoCapture capture = ReflectionHelpers.getStaticField(ZmfVideo.class, "sCapture");
        assertNotNull(capture.mCaptures.get(id));
        return capture.mCaptures.get(id);
    }
}
