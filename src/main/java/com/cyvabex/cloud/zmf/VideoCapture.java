/*
 * Keeps the started cameras in mCaptures, keyed by their index string, along with per-id overrides
 * of face and frame angle and one capture effect. start opens the camera, chooses the supported
 * preview size and fps range closest to the request, and sets NV21. It then attaches the shared
 * preview holder or an off-screen texture, and gives the Capture two rotating frame buffers. Each
 * frame becomes I420 and goes out with its mirror flag and angle. stop removes and releases the
 * capture, then reports onCaptureDidStop. Zoom, exposure, torch and focus act only on started
 * cameras, and the overrides outlive stop until teminate.
 */
package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The camera capture of ZmfVideo, on Android's camera API. A camera is named by its index ("0",
 * "1", ...); each started camera hands its preview frames, turned into I420, to the native layer
 * through ZmfVideo.onVideoCapture.
 */
@SuppressWarnings("deprecation")
class VideoCapture {

    /**
     * Shared by every instance and read under the VideoCapture.class lock inside start, so
     * changing it does not move cameras that are already running.
     */
    private static SurfaceHolder sPreviewHolder;

    /** The started cameras by capture id. */
    final Map<String, Capture> mCaptures = new HashMap<String, Capture>();
    /**
     * Overrides set through face; they take precedence over CameraInfo in getOrient and in every
     * frame's mirror flag, and they survive stop.
     */
    private final Map<String, Integer> mFaces = new HashMap<String, Integer>();
    /**
     * Fixed angles in the range 0 to 359, set through rotate. An id with no entry follows the
     * device orientation.
     */
    private final Map<String, Integer> mAngles = new HashMap<String, Integer>();
    /**
     * 0 means no effect is replayed onto cameras started later.
     */
    private int mEffect;

    static VideoCapture create(Context context) {
        return new VideoCapture();
    }

    /** Sets the surface that shows the preview of cameras started from now on; returns the previous one. */
    static synchronized SurfaceHolder setPreviewDisplay(SurfaceHolder holder) {
        SurfaceHolder old = sPreviewHolder;
        sPreviewHolder = holder;
        return old;
    }

    int getCount() {
        return Camera.getNumberOfCameras();
    }

    /** id[0] gets the camera id, a second slot its name. */
    int getName(int index, String[] id) {
        if (index < 0 || index >= getCount() || id == null || id.length == 0) {
            return -1;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        id[0] = String.valueOf(index);
        if (id.length > 1) {
            // Index 1 on a front camera gives "Camera 1 front". A one-slot array receives only the
            // id.
            id[1] = "Camera " + index + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? " front" : " back");
        }
        return 0;
    }

    String getCaptureBack() {
        return findFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    String getCaptureFront() {
        return findFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Returns the lowest index with the given facing, or null when no camera faces that way.
     */
    private String findFacing(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < getCount(); ++i) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return String.valueOf(i);
            }
        }
        return null;
    }

    int getIndexById(String id) {
        try {
            // A null or non-numeric id makes parseInt throw NumberFormatException, which yields
            // -1, the same result as an index out of range.
            int index = Integer.parseInt(id);
            return index >= 0 && index < getCount() ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** orient[0]: face (ZmfVideo.FACE_FRONT/FACE_BACK), [1]: sensor orientation, [2]: frame angle. */
    int getOrient(String id, int[] orient) {
        int index = getIndexById(id);
        if (index < 0 || orient == null || orient.length == 0) {
            return -1;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        orient[0] = faceOf(id, info);
        if (orient.length > 1) {
            orient[1] = info.orientation;
        }
        if (orient.length > 2) {
            orient[2] = angleOf(id, info);
        }
        return 0;
    }

    /** Sets the face the capture counts as (ZmfVideo.FACE_FRONT/FACE_BACK), for its mirror. */
    int face(String id, int face) {
        if (getIndexById(id) < 0) {
            return -1;
        }
        // Any id that maps to a valid camera index is accepted, started or not. Any value other
        // than FACE_FRONT turns mirroring off in onPreviewFrame.
        mFaces.put(id, face);
        return 0;
    }

    /** Fixes the angle of the capture's frames; a negative angle follows the device again. */
    int rotate(String id, int angle) {
        if (getIndexById(id) < 0) {
            return -1;
        }
        if (angle < 0) {
            mAngles.remove(id);
        } else {
            // 450 is stored as 90 and 360 as 0.
            mAngles.put(id, angle % 360);
        }
        return 0;
    }

    /** Sets the capture effects (ZmfVideo.CAPTURE_EFFECT_*) of the started cameras and of those started later. */
    int effect(int effect, JSONObject params, Object[] objs) {
        mEffect = effect;
        for (String id : mCaptures.keySet()) {
            // The effect is passed to Zmf.onCaptureEnhance once for each camera that is already
            // started.
            Zmf.onCaptureEnhance(effect, id);
        }
        return 0;
    }

    /** The capture's actual width, height and frame rate, or null when it is not started. */
    int[] getCamParam(String id) {
        Capture c = mCaptures.get(id);
        // fps is the upper end of the chosen range, or the requested rate when the camera listed
        // no ranges.
        return c == null ? null : new int[] { c.width, c.height, c.fps };
    }

    int start(String id, int width, int height, int fps) {
        int index = getIndexById(id);
        if (index < 0) {
            ZmfVideo.logError("invalid camera " + id);
            return -1;
        }
        // A second start fails and leaves the running camera untouched.
        if (mCaptures.containsKey(id)) {
            ZmfVideo.logError("camera already started " + id);
            return -1;
        }
        Camera camera;
        try {
            camera = Camera.open(index);
        } catch (RuntimeException e) {
            ZmfVideo.logError("open camera " + id + " failed: " + e.getMessage());
            return -1;
        }
        Capture c = new Capture(id, index, camera);
        try {
            Camera.Parameters p = camera.getParameters();
            // The size is chosen by area alone. For a 1280x720 request (921600) with 1920x1080 and
            // 960x720 on offer, the differences are 1152000 and 230400, so 960x720 wins.
            Camera.Size size = closestSize(p.getSupportedPreviewSizes(), width, height);
            if (size != null) {
                p.setPreviewSize(size.width, size.height);
            } else {
                // With no supported list, the requested size is used as it is, and setParameters
                // below may reject it.
                p.setPreviewSize(width, height);
            }
            // Ranges are in thousandths of a frame per second, so 30 fps becomes 30000. Among
            // [15000,15000] and [7500,30000], the second is chosen.
            int[] range = closestFpsRange(p.getSupportedPreviewFpsRange(), fps * 1000);
            if (range != null) {
                p.setPreviewFpsRange(range[0], range[1]);
            }
            p.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(p);
            // The size is read back in case the driver adjusted it. The buffer sizes and the frame
            // conversion must use the real size.
            Camera.Size actual = camera.getParameters().getPreviewSize();
            c.width = actual.width;
            c.height = actual.height;
            c.fps = range != null ? range[1] / 1000 : fps;
            synchronized (VideoCapture.class) {
                if (sPreviewHolder != null) {
                    camera.setPreviewDisplay(sPreviewHolder);
                } else {
                    // The camera needs a preview target before it delivers frames, so an
                    // off-screen texture stands in when no holder is set.
                    c.texture = new SurfaceTexture(0);
                    camera.setPreviewTexture(c.texture);
                }
            }
            // NV21 has 12 bits per pixel, so 1280x720 gives 1382400 bytes, the same size
            // onPreviewFrame copies. Two buffers alternate, and each is handed back after its
            // frame.
            int frameSize = c.width * c.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            camera.addCallbackBuffer(new byte[frameSize]);
            camera.addCallbackBuffer(new byte[frameSize]);
            camera.setPreviewCallbackWithBuffer(c);
            camera.startPreview();
        } catch (Exception e) {
            ZmfVideo.logError("start camera " + id + " failed: " + e.getMessage());
            // The camera and any texture are freed. The capture was never stored, so no stop is
            // reported.
            c.release();
            return -1;
        }
        // The capture is stored only once the preview runs, so a failed start leaves no entry
        // behind.
        mCaptures.put(id, c);
        if (mEffect != 0) {
            Zmf.onCaptureEnhance(mEffect, id);
        }
        ZmfVideo.logInfo("camera started " + id + ": " + c.width + "x" + c.height + "@" + c.fps);
        return 0;
    }

    int stop(String id) {
        // Removing first means an unknown or already stopped id returns -1 and reports nothing.
        Capture c = mCaptures.remove(id);
        if (c == null) {
            return -1;
        }
        c.release();
        ZmfVideo.onCaptureDidStop(id);
        return 0;
    }

    int stopAll() {
        // The keys are copied because stop removes entries from the map during the loop.
        for (String id : new ArrayList<String>(mCaptures.keySet())) {
            stop(id);
        }
        return 0;
    }

    void teminate() {
        // Unlike stopAll, this also drops the face and angle overrides and the effect.
        stopAll();
        mFaces.clear();
        mAngles.clear();
        mEffect = 0;
    }

    /**
     * Focuses and meters the camera at a point of the render, given normalized to the source as
     * drawn: rect holds the source's crop (in pixels) and fit ratios as the render reported them.
     */
    int focusAtPoint(String id, float[] rect, int renderMode, float x, float y) {
        Capture c = mCaptures.get(id);
        if (c == null || rect == null || rect.length < 4) {
            return -1;
        }
        float fx;
        float fy;
        if (renderMode == ZmfVideo.RENDER_FULL_CONTENT) {
            // letterboxed: the source fills only the middle part given by the ratios
            fx = (x - (1 - rect[2]) / 2) / rect[2];
            fy = (y - (1 - rect[3]) / 2) / rect[3];
        } else {
            // cropped: the render shows the source less the crop on each side
            fx = (rect[0] + x * (c.width - 2 * rect[0])) / c.width;
            // Full content with rect[2] at 0.75: x = 0.5 maps to (0.5 - 0.125) / 0.75 = 0.5.
            // Cropped, with a width of 1280 and rect[0] at 160: x = 0.5 maps to (160 + 480) / 1280
            // = 0.5.
            fy = (rect[1] + y * (c.height - 2 * rect[1])) / c.height;
        }
        // A touch on a letterbox bar, for example x = 0.1 with ratio 0.75, gives a negative fx and
        // is rejected.
        if (fx < 0 || fx > 1 || fy < 0 || fy > 1) {
            return -1;
        }
        // camera areas run from -1000 to 1000 on both axes
        int cx = (int) (fx * 2000 - 1000);
        int cy = (int) (fy * 2000 - 1000);
        // The area is a 200-unit square around the point, clipped at the edges: cx = 950 gives a
        // span from 850 to 1000.
        Rect area = new Rect(Math.max(cx - 100, -1000), Math.max(cy - 100, -1000),
                Math.min(cx + 100, 1000), Math.min(cy + 100, 1000));
        try {
            Camera.Parameters p = c.camera.getParameters();
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
            // Each area list is set only when the device supports at least one such area; the
            // weight of 1000 is the largest allowed.
            if (p.getMaxNumFocusAreas() > 0) {
                p.setFocusAreas(areas);
            }
            if (p.getMaxNumMeteringAreas() > 0) {
                p.setMeteringAreas(areas);
            }
            c.camera.setParameters(p);
            // No callback is given, so whether focus succeeded is never reported.
            c.camera.autoFocus(null);
        } catch (RuntimeException e) {
            ZmfVideo.logError("focus " + id + " failed: " + e.getMessage());
            return -1;
        }
        return 0;
    }

    /** The parameters of a started camera, or null. */
    private Camera.Parameters params(String id) {
        Capture c = mCaptures.get(id);
        try {
            // Returns null for a camera that is not started, or when reading its parameters
            // throws.
            return c == null ? null : c.camera.getParameters();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private int apply(String id, Camera.Parameters p) {
        try {
            // Callers pass only parameters that params(id) returned, so the capture is known to be
            // present here.
            mCaptures.get(id).camera.setParameters(p);
            return 0;
        } catch (RuntimeException e) {
            ZmfVideo.logError("set camera " + id + " failed: " + e.getMessage());
            return -1;
        }
    }

    int getMaxZoom(String id) {
        Camera.Parameters p = params(id);
        // -1 covers both a camera that is not started and one that has no zoom.
        return p != null && p.isZoomSupported() ? p.getMaxZoom() : -1;
    }

    int getZoom(String id) {
        Camera.Parameters p = params(id);
        return p != null && p.isZoomSupported() ? p.getZoom() : -1;
    }

    int setZoom(String id, int zoom) {
        Camera.Parameters p = params(id);
        if (p == null || !p.isZoomSupported() || zoom < 0 || zoom > p.getMaxZoom()) {
            return -1;
        }
        p.setZoom(zoom);
        return apply(id, p);
    }

    /** which < 0: the lowest exposure compensation, else the highest. */
    int getExposure(String id, int which) {
        Camera.Parameters p = params(id);
        // A camera that is not started reports 0 for either bound.
        return p == null ? 0 : which < 0 ? p.getMinExposureCompensation() : p.getMaxExposureCompensation();
    }

    float getExposureStep(String id) {
        Camera.Parameters p = params(id);
        return p == null ? 0 : p.getExposureCompensationStep();
    }

    int setExposure(String id, int level) {
        Camera.Parameters p = params(id);
        // The level must lie inside the device's compensation range, and the step size converts
        // levels to EV.
        if (p == null || level < p.getMinExposureCompensation() || level > p.getMaxExposureCompensation()) {
            return -1;
        }
        p.setExposureCompensation(level);
        return apply(id, p);
    }

    boolean hasTorch(String id) {
        Camera.Parameters p = params(id);
        List<String> modes = p == null ? null : p.getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    int setTorch(String id, boolean on) {
        if (!hasTorch(id)) {
            return -1;
        }
        // hasTorch has already shown the camera is started, so p is not null here.
        Camera.Parameters p = params(id);
        p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        return apply(id, p);
    }

    private int faceOf(String id, Camera.CameraInfo info) {
        Integer face = mFaces.get(id);
        if (face != null) {
            return face;
        }
        // Without an override, the face comes from the camera's own facing.
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? ZmfVideo.FACE_FRONT : ZmfVideo.FACE_BACK;
    }

    /** The clockwise angle that turns the capture's frames upright on the device as it is held. */
    private int angleOf(String id, Camera.CameraInfo info) {
        Integer fixed = mAngles.get(id);
        if (fixed != null) {
            return fixed;
        }
        // ZmfVideo keeps the device orientation counter-clockwise
        int device = (360 - ZmfVideo.captureOrientation()) % 360;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + device) % 360;
        }
        return (info.orientation - device + 360) % 360;
    }

    private static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                // A strict comparison keeps the earlier size when two are tied.
                if (best == null || Math.abs(s.width * s.height - width * height)
                        < Math.abs(best.width * best.height - width * height)) {
                    best = s;
                }
            }
        }
        return best;
    }

    private static int[] closestFpsRange(List<int[]> ranges, int fps) {
        int[] best = null;
        if (ranges != null) {
            for (int[] r : ranges) {
                // Only the upper bound of each range is compared, and ties keep the earlier range.
                if (best == null || Math.abs(r[1] - fps) < Math.abs(best[1] - fps)) {
                    best = r;
                }
            }
        }
        return best;
    }

    /** One started camera. */
    class Capture implements Camera.PreviewCallback {
        final String id;
        final int index;
        final Camera camera;
        int width;
        int height;
        int fps;
        SurfaceTexture texture;
        /**
         * Set by release and read for each frame, so frames that arrive during teardown are
         * dropped.
         */
        private volatile boolean mStopped;
        /**
         * Direct buffers sized for one frame and reused; both grow together when the frame gets
         * larger.
         */
        private ByteBuffer mSrc;
        private ByteBuffer mI420;

        Capture(String id, int index, Camera camera) {
            this.id = id;
            this.index = index;
            this.camera = camera;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (mStopped || data == null) {
                return;
            }
            int size = width * height * 3 / 2;
            // A buffer shorter than one full frame is skipped, but it is still handed back below.
            if (data.length >= size) {
                if (mSrc == null || mSrc.capacity() < size) {
                    mSrc = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
                    mI420 = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
                }
                mSrc.clear();
                mSrc.put(data, 0, size);
                int[] wh = new int[] { width, height };
                if (0 == Zmf.convertToI420(mI420, ZmfVideo.PIXEL_NV21, mSrc, width, height, 0, 0, 0, wh)) {
                    // The camera info is read on every frame, so face and angle changes, and
                    // device turns, take effect while the camera runs.
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(index, info);
                    int mirror = faceOf(id, info) == ZmfVideo.FACE_FRONT ? 1 : 0;
                    int angle = angleOf(id, info);
                    ZmfVideo.onVideoCapture(id, mirror, angle, angle, wh, mI420, null, null);
                }
            }
            // Handing the buffer back keeps the two-buffer rotation going; without it, frames
            // would stop after two.
            cam.addCallbackBuffer(data);
        }

        void release() {
            // The flag is set before the callback is removed, so a frame already under way is
            // dropped.
            mStopped = true;
            try {
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                ZmfVideo.logError("stop camera " + id + " failed: " + e.getMessage());
            }
            // The camera is released even when stopping the preview threw.
            camera.release();
            if (texture != null) {
                // A texture exists only when no preview holder was set at start.
                texture.release();
            }
        }
    }
}
