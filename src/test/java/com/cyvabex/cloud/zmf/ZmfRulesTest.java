/*
 * Covers the rules beneath ZmfAudio and ZmfVideo: observer bookkeeping, which codec classes
 * Zmf.codecNew will build, which device calls return -1, and what a stopped capture asks of its
 * render views. Each test drives the module calls directly and checks return codes or observed
 * event types. tearDown terminates audio and video after every test.
 */
package com.cyvabex.cloud.zmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import com.zenrimex.cloud.testing.Await;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The rules and error paths under the jobs: observers, the codec registry, refused device calls. */
@RunWith(RobolectricTestRunner.class)
public class ZmfRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Two tests initialize modules, so both are always terminated here.
        ZmfAudio.terminate();
        ZmfVideo.terminate();
    }

    @Test
    public void observerAddedTwiceHearsOnceAndRemovedHearsNothing() {
        List<Integer> kept = new ArrayList<>();
        List<Integer> removed = new ArrayList<>();
        ZmfObserver keptObserver = (type, json) -> kept.add(type);
        ZmfObserver removedObserver = (type, json) -> removed.add(type);
        Zmf.addObserver(keptObserver);
        // A second add of the same observer must not make it hear an event twice.
        Zmf.addObserver(keptObserver);
        Zmf.addObserver(removedObserver);
        // Removing right after adding leaves the removed observer out of every later event.
        Zmf.removeObserver(removedObserver);
        ZmfVideo.onErrorOccurred("lost");
        // The wait before removing gives the error event time to arrive; kept must then hold
        // exactly one VideoErrorOccurred.
        Await.settle(50);
        Zmf.removeObserver(keptObserver);
        assertEquals(List.of(Zmf.VideoErrorOccurred), kept);
        assertEquals(List.of(), removed);
    }

    @Test
    public void codecsAreOnlyMadeFromRegisteredCodecClasses() {
        // Registering ZmfCodec itself returns false, leaves the name unregistered, and codecNew
        // then returns null.
        assertFalse(Zmf.codecRegister("x.H264.encoder", ZmfCodec.class));
        assertFalse(Zmf.codecHasClass("x.H264.encoder"));
        assertNull(Zmf.codecNew("x.H264.encoder", 1, 0));
        // String.class registers, yet codecNew still returns null for it, as it does for the
        // unregistered name "encoder".
        assertEquals(true, Zmf.codecRegister("x.H264.encoder", String.class));
        try {
            assertNull(Zmf.codecNew("x.H264.encoder", 1, 0));
            assertNull(Zmf.codecNew("encoder", 1, 0));
        } finally {
            // Deregistering in finally keeps the name out of the registry even if an assertion
            // fails; a second deregister then returns false.
            Zmf.codecDeregister("x.H264.encoder");
        }
        assertFalse(Zmf.codecDeregister("x.H264.encoder"));
    }

    @Test
    public void deviceCallsRefuseWhatTheyCannotDo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        // Before initialize, captureStart fails and the camera count is 0, even with a camera
        // registered.
        assertEquals(-1, ZmfVideo.captureStart("0", 320, 240, 15));
        assertEquals(0, ZmfVideo.cameraGetCount());
        ZmfVideo.initialize(ctx);
        // After initialize: an unknown id, a null id and stopping a capture that never started all
        // return -1.
        assertEquals(-1, ZmfVideo.captureStart("1", 320, 240, 15));
        assertEquals(-1, ZmfVideo.captureStart(null, 320, 240, 15));
        assertEquals(-1, ZmfVideo.captureStop("0"));
        assertEquals(0, ZmfVideo.captureStart("0", 320, 240, 15));
        // Starting id "0" a second time while it runs is refused.
        assertEquals(-1, ZmfVideo.captureStart("0", 320, 240, 15));
        assertEquals(0, ZmfVideo.captureStopAll());
        // A plain View, not one made by textureView or renderNew, cannot start rendering.
        assertEquals(-1, ZmfVideo.renderStart(new View(ctx)));

        ZmfAudio.initialize(ctx);
        // "SPEAKER" is refused as an input and "MIC" as an output.
        assertEquals(-1, ZmfAudio.inputStart("SPEAKER", 16000, 1, 0, 0));
        assertEquals(-1, ZmfAudio.outputStart("MIC", 16000, 1));
        // "MIC" starts even with rate, channels and the last two arguments all zero; a second
        // start of it is refused.
        assertEquals(0, ZmfAudio.inputStart("MIC", 0, 0, 0, 0));
        assertEquals(-1, ZmfAudio.inputStart("MIC", 0, 0, 0, 0));
        // Stopping an input that was never started returns -1.
        assertEquals(-1, ZmfAudio.inputStop("VOICE_CALL"));
        assertEquals(0, ZmfAudio.inputStop("MIC"));
    }

    @Test
    public void stoppedCaptureHasItsRenderViewsAskForRemoval() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ZmfVideo.initialize(ctx);
        List<Integer> events = new ArrayList<>();
        ZmfObserver observer = (type, json) -> events.add(type);
        Zmf.addObserver(observer);
        TextureView view = ZmfVideo.textureView(ctx);
        ZmfVideo.renderStart(view);
        // The view shows source "0", the id of the capture started below.
        ZmfVideo.renderAdd(view, "0", ZmfVideo.RENDER_AUTO, 0);
        view.layout(0, 0, 32, 24);
        SurfaceTexture surface = new SurfaceTexture(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 32, 24);
        ZmfVideo.captureStart("0", 320, 240, 15);
        VideoCapture.Capture capture = ReflectionHelpers.<VideoCapture>getStaticField(ZmfVideo.class, "sCapture").mCaptures.get("0");
        // One preview frame makes the capture deliver, which is what starts the render.
        shadowOf(capture.camera).invokePreviewCallback(new byte[capture.width * capture.height * 3 / 2]);
        Await.until("render started", () -> events.contains(Zmf.VideoRenderDidStart));
        ZmfVideo.captureStop("0");
        // After captureStop, the view showing that capture gets a VideoRenderRequestRemove event.
        Await.until("render remove requested", () -> events.contains(Zmf.VideoRenderRequestRemove));
        Zmf.removeObserver(observer);
        ZmfVideo.renderStop(view);
        ZmfVideo.renderRemove(view, "0");
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(surface);
    }
}
