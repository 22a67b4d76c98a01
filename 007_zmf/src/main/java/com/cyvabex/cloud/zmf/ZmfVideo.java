package com.cyvabex.cloud.zmf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * zmf video utility
 */
public final class ZmfVideo {
    /**
     * Camera face const, front camera
     */
    public final static int FACE_FRONT      = 1;
    /**
     * Camera face const, back camera
     */
    public final static int FACE_BACK       = 2;
    /**
     * Camera rotate angle, fixed screen
     */
    public final static int ROTATION_FIXED_SCREEN = -2;
    /**
     * Camera rotate angle, auto adpation
     */
    public final static int ROTATION_AUTO_SCREEN  = -1;
    /**
     * Camera rotate angle, fixed at 0 degree
     */
    public final static int ROTATION_ANGLE_0   = 0;
    /**
     * Camera rotate angle, fixed at 90 degree
     */
    public final static int ROTATION_ANGLE_90  = 90;
    /**
     * Camera rotate angle, fixed at 180 degree
     */
    public final static int ROTATION_ANGLE_180 = 180;
    /**
     * Camera rotate angle, fixed at 270 degree
     */
    public final static int ROTATION_ANGLE_270 = 270;
    /**
     * Camera rotate mask, fixed at 0 degree
     */
    public final static int ROTATION_MASK_0   = (1 << ROTATION_ANGLE_0/90);
    /**
     * Camera rotate mask, fixed at 90 degree
     */
    public final static int ROTATION_MASK_90  = (1 << ROTATION_ANGLE_90/90);
    /**
     * Camera rotate mask, fixed at 180 degree
     */
    public final static int ROTATION_MASK_180 = (1 << ROTATION_ANGLE_180/90);
    /**
     * Camera rotate mask, fixed at 270 degree
     */
    public final static int ROTATION_MASK_270 = (1 << ROTATION_ANGLE_270/90);
    /**
     * Camera rotate mask, fixed at all
     */
    public final static int ROTATION_MASK_ALL = (ROTATION_MASK_0 | ROTATION_MASK_90 | ROTATION_MASK_180 | ROTATION_MASK_270);

    /**
     * Mirror mode: none
     */
    public final static int MIRROR_NONE        = 0;
    /**
     * Mirror mode: horizontal
     */
    public final static int MIRROR_HORIZONTAL  = 1;
    /**
     * Mirror mode: vertical
     */
    public final static int MIRROR_VERTICAL    = 1 << 1;

    /**
     * Mirror flip from screen left
     */
    public final static int MIRROR_FLIP_FROM_LEFT = 1 << 2;

    /**
     * Mirror flip from screen top
     */
    public final static int MIRROR_FLIP_FROM_TOP = 1 << 3;

    public final static int MIRROR_AUTO  = (MIRROR_HORIZONTAL | MIRROR_VERTICAL);

    /**
     * video source: peer
     */
    public final static int SOURCE_PEER    = 0;
    /**
     * video source: camera
     */
    public final static int SOURCE_CAPTURE = 1;
    /**
     * video source: file
     */
    public final static int SOURCE_FILE    = 2;

    /**
     * video render effect: none
     */
    public final static int RENDER_EFFECT_NONE      = 0;
    /**
     * video render effect: blur
     */
    public final static int RENDER_EFFECT_BLUR      = 1;
    /**
     * video render effect: grey
     */
    public final static int RENDER_EFFECT_GREY      = 2;
    /**
     * video render effect: use gray scale as mask
     */
    public final static int RENDER_EFFECT_MASK      = 3;
    /**
     * video render effect: magnifier
     */
    public final static int RENDER_EFFECT_MAGNIFIER = 4;

    /**
     * video render match method: none
     */
    public final static int RENDER_MATCH_NONE       = 0;
    /**
     * video render match method: sync by timestamp
     */
    public final static int RENDER_MATCH_TIMESTAMP  = 1;

    /**
     * video capture effect: none
     */
    public final static int CAPTURE_EFFECT_NONE     = 0;
    /**
     * video capture effect: smart exposure
     */
    public final static int CAPTURE_EFFECT_SMART_EXPOSURE     = 1;
    /**
     * video capture effect: gamma correction
     */
    public final static int CAPTURE_EFFECT_GAMMA_CORRECTION   = 1 << 1;
    /**
     * video capture effect: contrast enhancement
     */
    public final static int CAPTURE_EFFECT_CONTRAST_ENHANCE   = 1 << 2;
    /**
     * video capture effect: face enhancement
     */
    public final static int CAPTURE_EFFECT_FACE_ENHANCE   = 1 << 3;
    /**
     * video capture effect: virtual background
     */
    public final static int CAPTURE_EFFECT_VIRTUAL_BACKLOT = (1 << 4);
    /**
     * video capture effect: ERT2RECT
     */
    public final static int CAPTURE_EFFECT_ERT2RECT       = (1 << 5);
    /**
     * video capture effect: prefer H264
     */
    public final static int CAPTURE_EFFECT_PREFER_H264       = (1 << 6);
    /**
     * video capture effect: brightness notification
     */
    public final static int CAPTURE_EFFECT_BRIGHTNESS_NOTIFICATION = (1 << 7);

    /**
     * auto choose best render mode
     */
    public final static int RENDER_AUTO         = -1;

    /**
     * render full screen
     */
    public final static int RENDER_FULL_SCREEN  =  0;

    /**
     * render full content
     */
    public final static int RENDER_FULL_CONTENT =  1;

    /**
     * back camera id
     */
    public static String CAPTURE_BACK  = null;
    /**
     * front camera id
     */
    public static String CAPTURE_FRONT = null;
    /**
     * screen capture id
     */
    public static String CaptureScreen = null;

    public final static int PIXEL_I420   = 1;
    public final static int PIXEL_IYUV   = 2;
    public final static int PIXEL_RGB24  = 3;
    public final static int PIXEL_ABGR   = 4;
    public final static int PIXEL_ARGB   = 5;
    public final static int PIXEL_ARGB4444 = 6;
    public final static int PIXEL_RGB565 = 7;
    public final static int PIXEL_ARGB1555 = 8;
    public final static int PIXEL_YUY2   = 9;
    public final static int PIXEL_YV12   = 10;
    public final static int PIXEL_UYVY   = 11;
    public final static int PIXEL_MJPG   = 12;
    public final static int PIXEL_NV21   = 13;
    public final static int PIXEL_NV12   = 14;
    public final static int PIXEL_BGRA   = 15;

    public static interface CaptureCallback {
        /**
         * capture callback interface, can be used to send video to media engine
         *
         * @param id the id of video source
         * @param width the width of video frame
         * @param height the height of video frame
         * @param fmt the pixel format of video frame
         * @param strides the stride of video frame
         * @param data the data of video frame
         * @return bool, true or false, to be handled by native code
         */
        boolean onFrame(String id, int width, int height, int fmt, int[] strides, ByteBuffer data);
    }

    public static interface RenderCallback {
        /**
         * render callback interface, can be used to get video with effect
         *
         * @param id the id of video source
         * @param source the video source
         * @param width the width of video frame
         * @param height the height of video frame
         * @param stride the stride of video frame
         * @param fmt the pixel format of video frame
         * @param data the data of video frame
         * @param effect the set effect of video frame
         * @return bool, true or false, to be handled by native code
         */
        boolean onFrame(String id, int source, int width, int height, int stride, int fmt, ByteBuffer data, int effect);
    }

    public static interface Callback {
        void captureRequestStart (String id, int width, int height, int framerate);
        void captureRequestChange(String id, int width, int height, int framerate);
        void captureRequestStop  (String id);
        void captureDidStart     (String id, int width, int height, int framerate, int fmt);
        void captureStatus       (String id, int status);
        void renderRequestAdd    (String id, int source);
        void renderDidReceive    (View render, int source, String id, int width, int height);
        void renderDidResize     (View render, int source, String id, int width, int height);
        void renderDidStart      (View render, int source, String id, int width, int height);
        void renderRequestRemove (View render, int source, String id);
        void videoErrorOccurred(String error);
    }

    /**
     * Initialize video, you should call it before terminate().
     * 
     * @param activity android context
     * @return error code 
     */
    public synchronized static int initialize(final Context activity) {
        if (activity == null) {
            logError("android context is null");
            return -1;
        }

        // The listener and display are created once per process; later initialize calls reuse them
        // even with another context.
        if (sOrientationListener == null) {
            sOrientationListener = new OrientationEventListener(activity) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // OrientationEventListener reports a negative value while the device lies
                    // flat; such readings are ignored so the last orientation is kept.
                    if(orientation < 0) return;
                    // Converts the sensor's clockwise reading into a counter-clockwise angle, e.g.
                    // a reading of 90 becomes 270; a reading of 0 gives 360, which the 0 branch
                    // below still accepts.
                    int angle = 360 - orientation;
                    // true while the angle is still within 60 degrees of the current device orientation
                    boolean sameOrientation = false;
                    // The 0 orientation wraps around 360, so its 60-degree tolerance window is
                    // split into [300,360] and [0,60] instead of a single range.
                    if (ZmfVideo._deviceOrientation == 0) {
                        sameOrientation = (angle >= 300) || (angle <= 60);
                    }
                    else {
                        // The 60-degree tolerance on both sides acts as hysteresis, so small
                        // wobbles near a boundary do not flip the orientation back and forth.
                        sameOrientation = (angle >= ZmfVideo._deviceOrientation - 60) && (angle <= ZmfVideo._deviceOrientation + 60);
                    }

                    // The screen orientation is refreshed on every sensor event, before the
                    // same-orientation early return, so it tracks the display even when the device
                    // angle does not change; it stops once screenOrientation() clears the display.
                    if (sDefaultDisplay != null) {
                        // Display rotation is a quarter-turn index 0..3; e.g. ROTATION_90 (1)
                        // gives (360-90)%360 = 270, and ROTATION_0 gives 0 rather than 360.
                        int screenOrient = (360 - sDefaultDisplay.getRotation() * 90) % 360;
                        sScreenOrient = screenOrient;
                    }
                        
                    if (sameOrientation) {
                        return;
                    }
                    // Rounds to the nearest multiple of 90 via 45-degree buckets: an odd bucket is
                    // bumped up to the next even one, e.g. angle 100 gives bucket 2 and 90, angle
                    // 140 gives bucket 3, then 4, then 180, and angle 330 gives bucket 7, then 8,
                    // then 360, then 0.
                    int quantizedAngle = angle/45;
                    angle = (quantizedAngle + (quantizedAngle % 2)) * 45 % 360;
                    // The result is always 0, 90, 180 or 270, which onDeviceRotation needs to
                    // build its one-bit mask.
                    ZmfVideo.onDeviceRotation(angle);
                }
            };

            // The listener is created here but not enabled; enableRotation() turns it on only
            // while some capture or render needs it.
            WindowManager mWindowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            sDefaultDisplay = mWindowManager.getDefaultDisplay();
        }

        // Screen capture gets the application context only when the camera back ends were created
        // during this call; otherwise it gets the context that was passed in.
        Context appContext = activity;
        // Both camera back ends are created together; if either is missing, both are rebuilt and
        // Zmf.initialize runs again.
        if (sCapture == null || sUVCCapture == null) {
            if (Zmf.initialize(activity) != 0) {
                return -1;
            }

            logInfo("initialize Video");
            appContext = activity.getApplicationContext();
            sCapture = VideoCapture.create(appContext);
            sUVCCapture = VideoCapture.createUVCCamera(appContext);
            // Initialization succeeds when at least one back end exists, so every later caller
            // must treat either capture field as possibly null.
            if (sCapture == null && sUVCCapture == null) {
                return -1;
            }
            // Native rendering needs both the engine trait and a successful native init returning
            // 0; otherwise Surface targets are rejected by renderAdd, renderRemove and
            // renderRotate.
            sSupportNativeRender = Zmf.zmfTraits().contains("RenderNative |") 
                && 0 == RenderNative.nlInit(appContext.getApplicationInfo().nativeLibraryDir, Build.VERSION.SDK_INT);
        }

        // Screen capture uses MediaProjection, which exists only from API 21; on older devices
        // sSCapture stays null and screen-capture calls return -1.
        if (sSCapture == null && Build.VERSION.SDK_INT >= 21 ) {
            sSCapture = new ScreenCapture(appContext);
            logInfo( "init screen capture: SDK version " + Build.VERSION.SDK_INT);
        }
        return 0;
    }

    /**
     * Terminate video,you should call it after initialize().
     *
     * @return error code 
     */
    public synchronized static int terminate() {
        trace("terminate:");
        // Screen capture is torn down first, before the engine is terminated below.
        if(sSCapture != null ){
            sSCapture.destroyScreenCapture();
            sSCapture = null;
        }

        // Zmf.terminate is called once per existing back end, so it can run twice when both camera
        // back ends are present.
        if (sUVCCapture != null) {
            sUVCCapture.stopAll();
            UVCCamera.uvcCamTerm();
            sUVCCapture.teminate();
            sUVCCapture = null;
            logInfo("terminate Video");
            Zmf.terminate();
        }
        if (sCapture != null) {
            sCapture.stopAll();
            CamDrv.camdrvTerm();
            sCapture.teminate();
            sCapture = null;
            logInfo("terminate Video");
            Zmf.terminate();
        }

        // Every tracked render is emptied and stopped before the set is cleared, so no view keeps
        // drawing after terminate.
        for (Render renderView: sRenders) {
            renderView.videoRenderRemoveAll();
            renderView.videoRenderStop();
        }

        // Callbacks and renders are cleared last, so the teardown above can still reach them.
        sCallbacks.clear();
        sRenders.clear();
        return 0;
    }

    /**
     * returns attached back camera id
     *
     * @return back camera id
     */
    public static String CaptureBack() {
        if (sCapture == null) {
            logError("video not initialized");
            return null;
        }
        // Also refreshes the public CAPTURE_BACK field, which stays null until this method has
        // been called once.
        CAPTURE_BACK = sCapture.getCaptureBack();
        return CAPTURE_BACK;
    }

    /**
     * returns attached front camera id
     *
     * @return front camera id
     */
    public static String CaptureFront() {
        if (sCapture == null) {
            logError("video not initialized");
            return null;
        }
        // Also refreshes the public CAPTURE_FRONT field, which stays null until this method has
        // been called once.
        CAPTURE_FRONT = sCapture.getCaptureFront();
        return CAPTURE_FRONT;
    }

    /**
     * Backed by a HashSet, so adding the same callback twice registers it once.
     */
    public static void addCallback(Callback cb) {
        sCallbacks.add(cb);
    }
    public static void removeCallback(Callback cb) {
        sCallbacks.remove(cb);
    }


    /**
     * create screen capture
     *
     * Only supported on API version 21 and later.
     *
     * @param projection media projection.
     * @return error code
    */
    public static int createScreenCapture(MediaProjection  projection) {
        if(sSCapture == null) {
            logError("screen capture not initialized: requiried api 21; current " + Build.VERSION.SDK_INT);
            return -1;
        }

        trace("createScreenCapture");
        // Calls to the screen capture object are serialized by locking on the object itself, as
        // start and stop do too.
        synchronized(sSCapture) {
            return sSCapture.createScreenCapture(projection);
        }
    }

    /**
     * destroy screen capture
     *
     * Only supported on API version 21 and later.
     *
     * @return error code
     */
    public static int destroyScreenCapture() {
        if(sSCapture == null) {
            logError("screen capture not initialized");
            return -1;
        }

        trace("destoryScreenCapture");
        synchronized(sSCapture) {
            return sSCapture.destroyScreenCapture();
        }
    }

    /**
     * same as {@link #cameraGetCount()}
     * 
     * returns detected camera count
     * 
     * @return camera count
     */
    public static int captureGetCount() {
        return cameraGetCount();
    }

    /**
     * returns detected camera count
     * 
     * @return camera count
     */
    public static int cameraGetCount() {
        if (sCapture == null) {
            logError("video not initialized");
            return 0;
        }
        return sCapture.getCount();
    }

    public static int UVCCameraGetCount() {
        if (sUVCCapture == null) {
            logError("video not initialized");
            return 0;
        }
        return sUVCCapture.getCount();
    }

    /**
     * same as {@link #cameraGetName(int, String[])}
     * 
     * return detected camera name(id and device name)
     * 
     * @param index array index, start from 0 and ends at count()
     * @param name name array, suggested: name[2]
     * @return error code
     */
    public static int captureGetName(int index, String[] name) {
        return cameraGetName(index, name);
    }

    /**
     * return detected camera name(id and device name)
     * 
     * @param index array index, start from 0 and ends at count()
     * @param name name array, suggested: name[2]
     * @return error code
     */
    public static int cameraGetName(int index, String[] name) {
        if (sCapture == null) {
            logError("video not initialized");
            return -1;
        }
        return sCapture.getName(index, name);
    }

    public static int UVCCameraGetName(int index, String[] name) {
        if (sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }
        return sUVCCapture.getName(index, name);
    }

    /**
     * set prefered camera face(front or back)
     *
     * @param id the id of video source
     * @param face camera face
     * @return error code
     */
    public static int captureFace(String id, int face) {
        if (sCapture == null) {
            logError("video not initialized");
            return -1;
        }

        trace("captureFace: " + id + "," + face);
        return sCapture.face(id, face);
    }
    
    /**
     * set captured video rotation degree
     *
     * @param id video capture device name
     * @param angle rotation angle
     * @return error code
     */
    public static int captureRotate(String id, int angle) {
        if (sCapture == null) {
            logError("video not initialized");
            return -1;
        }

        if (id == null) {
            logError("null capture id");
            return -1;
        }
        trace("captureRotate: " + id + "," + angle);
        return sCapture.rotate(id, angle);
    }

    /**
     * set captured video effect
     *
     * @param effect that can be used
     * @param effectPara effect param json
     * @param args extra params
     * @return error code
     */
    public static int captureEffect(int effect, String effectPara, Object[] args) {
        if (sCapture == null) {
            logError("video not initialized");
            return -1;
        }

        trace("captureEffect: " + effect + "," + effectPara);
        JSONObject js = null;
        if (effectPara != null) {
            JSONTokener jsonParser = new JSONTokener(effectPara);
            try {
                js = (JSONObject) jsonParser.nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
                ZmfVideo.logError("invalid:" + effectPara);
                return -1;
            }
        }
        return sCapture.effect(effect, js, args);
    }

    /**
     * set rendered video rotation angle
     *
     * first call renderStart to create render, then call renderAdd to prepare render data, 
     * and use this function to set video data rotation angle.
     *
     * @param id video capture device name
     * @param angle rotation angle
     * @return error code
     */
    public static int renderRotate(String id, int angle) {
        trace("renderRotate: " + id + "," + angle);
        if (sSupportNativeRender && id != null) {
            return RenderNative.renderRotate(id, angle);
        }
        return -1;
    }

    /**
     * set preview display
     * @param surfaceView SurfaceView
     * @return surface holder
     */
    public static SurfaceHolder setPreviewDisplay(SurfaceHolder surfaceView) {
        return VideoCapture.setPreviewDisplay(surfaceView);
    }

    /**
     * start capture
     * 
     * use captureAddCallback to set callback interface to get captured video data
     * 
     * @param id id, as camera name: "camera:0"
     * @param width capture image width
     * @param height capture image height
     * @param framerate capture frame rate
     * @return error code
     */
    public static int captureStart(String id, int width, int height, int framerate) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }

        if (id == null) {
            logError("null capture id");
            return -1;
        }

        trace("captureStart: " + id + "," + width + "," + height + "," + framerate);
        // Dispatch order matters: the screen id is checked first, then any id containing "usb"
        // goes to the USB back end, and everything else goes to the built-in cameras.
        if (CaptureScreen != null && CaptureScreen.equals(id)) {
            if(sSCapture == null) {
                logError("screen capture not initialized: requiried api 21; current " + Build.VERSION.SDK_INT);
                return -1;
            }
            synchronized(sSCapture) {
                return sSCapture.start(width, height, framerate);
            }

        } else if (id.contains("usb") && sUVCCapture != null) {
            synchronized (sUVCCapture) {
                return sUVCCapture.start(id, width, height, framerate);
            }
        } 
        else if (sCapture != null) {
            synchronized (sCapture) {
                // Only built-in camera starts take a capture reference on the orientation
                // listener; screen and USB captures do not.
                enableRotation(true, false, false);
                return sCapture.start(id, width, height, framerate);
            }
        }
        return -1;
    }

    /**
     * set capture rotation listening.
     * 
     * @param mask capture rotate mask.
     * @param angle initialize rotate angle
     * @return error code
     */
    public static int captureListenRotation(int mask, int angle) {

        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }
        trace("captureListenRotation: " + mask + angle);
        _videoCaptureRotationMask = mask;
        // Normalizes negative angles, e.g. -90 becomes 270; values below -360 stay negative.
        _videoCaptureFixedAngle   = (360+angle)%360;
        // Re-applies the current device orientation, so the new mask takes effect at once instead
        // of waiting for the next sensor event.
        ZmfVideo.onDeviceRotation(_deviceOrientation);
        return 0;
    }

    /**
     * set render rotation listening.
     * 
     * @param mask render rotate mask.
     * @param angle initialize rotate angle
     * @return error code
     */
    public static int renderListenRotation(int mask, int angle) {

        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }
        trace("renderListenRotation: " + mask + angle);
        // Render rotation is tracked separately from capture rotation, so each can follow or
        // ignore the device.
        _videoRenderRotationMask = mask;
        _videoRenderFixedAngle   = (360+angle)%360;
        ZmfVideo.onDeviceRotation(_deviceOrientation);
        return 0;
    }

    /**
     * enable listen rotation of capture&render at the same time.
     * @param enable enable listen to device rotation
     * @param angle initialize rotate angle
     * @return error code
     */
    public static int captureEnableRotation(boolean enable, int angle) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }

        // Enabled means following all four orientations; disabled means a zero mask, so the fixed
        // angle stays as given.
        int mask = (enable ? ROTATION_MASK_ALL : 0);

        captureListenRotation(mask, angle);
        renderListenRotation(mask, angle);
        
        return 0;
    }

    /**
     * set screen orientation
     * @param angle angle value
     * @return error code
     */
    public static int screenOrientation(int angle) {
        trace("screenOrientation: " + angle);
        // Clearing the display stops the sensor callback from overwriting this manual orientation.
        sDefaultDisplay = null;
        sScreenOrient = (360+angle)%360;
        return 0;
    }

    /**
     * same as {@link #screenOrientation(int)}
     * set screen orientation
     * @param angle angle value
     * @return error code
     */
    public static int captureSetScreenOrientation(int angle) {
        return screenOrientation(angle);
    }

    /**
     * stop capture  
     *
     * @param id video capture device id
     * @return error code   
     */
    public static int captureStop(String id) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }

        if (id == null) {
            logError("null capture id");
            return -1;
        }

        trace("captureStop: " + id);
        if (CaptureScreen != null && CaptureScreen.equals(id)) {
            if(sSCapture == null) {
                logError("screen capture not initialized: requiried api 21; current " + Build.VERSION.SDK_INT);
                return -1;
            }
            synchronized(sSCapture) {
                return sSCapture.stop();
            }

        } else if (id.contains("usb") && sUVCCapture != null) {
            synchronized (sUVCCapture) {
                return sUVCCapture.stop(id);
            }
        } 
        else if(sCapture != null) {
            synchronized (sCapture) {
                // Releases the capture reference taken by captureStart; the count never drops
                // below zero.
                enableRotation(false, false, false);
                return sCapture.stop(id);
            }
        }
        return -1;
    }

    /**
     * stop all capture. if there is no video capture, it does nothing.
     * 
     * @return error code
     */
    public static int captureStopAll() {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }
        trace("captureStopAll"); 
        // The all flag resets the capture count to zero at once, since every capture is stopped
        // here.
        enableRotation(false, false, true);
        if (sSCapture != null) {
            synchronized(sSCapture) {
                sSCapture.stop();
            }
        }
        int ret = 0;
        if (sCapture != null) {
            synchronized (sCapture) {
                ret = sCapture.stopAll();
            }
        }
        if (sUVCCapture != null) {
            synchronized (sUVCCapture) {
                // Error codes from the two back ends are combined with a bitwise OR, so any
                // nonzero result means at least one failure.
                ret |= sUVCCapture.stopAll();
            }
        }
        return ret;
    }

    /**
     * same as {@link #surfaceView(android.content.Context, int)}
     * create render surface view when create render instance
     * 
     * @param c android application context
     * @param glVersion opengles version   
     * @return SurfaceView
     */
    public static SurfaceView renderNew(Context c, int glVersion) {
        return surfaceView(c, glVersion);
    }

    /**
     * create surfaceview render.
     * 
     * use renderAdd() to add rendered surface, and use renderRemove() to remove it.
     * 
     * @param c android application context
     * @param glVersion opengles version   
     * @return SurfaceView
     */
    public static SurfaceView surfaceView(Context c, int glVersion) {
        trace("renderNew: " + glVersion);
        // GL ES versions are packed as major in the high 16 bits, e.g. 0x20000 is 2.0, so anything
        // 2.0 or above gets the ES 2 view.
        if (glVersion >= 0x20000) {
            return new GLES2View(c);
        } else {
            return new GLES1View(c);
        }
    }

    /**
     * same as {@link #surfaceView(android.content.Context)}
     * create render surface view when create render instance
     * 
     * @param c android application context
     * @return SurfaceView
     */
    public static SurfaceView renderNew(Context c) {
        return surfaceView(c);
    }

    /**
     * create surfaceview render.
     *
     * use renderAdd() to add rendered surface, and use renderRemove() to remove it.
     *
     * @param c android application context
     * @return SurfaceView
     */
    public static SurfaceView surfaceView(Context c) {
        // Defaults to ES 2 when the activity service is unavailable.
        int version = 0x20000;
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            version = am.getDeviceConfigurationInfo().reqGlEsVersion;
        }

        return surfaceView(c, version);
    }

    /**
     * create textureview render.
     *
     * use renderAdd() to add rendered view, and use renderRemove() to remove it.
     *
     * @param c android application context
     * @return TextureView or null
     */
    public static TextureView textureView(Context c) {
        return textureView(c, Bitmap.Config.ARGB_8888);
    }

    /**
     * create textureview render.
     *
     * use renderAdd() to add rendered view, and use renderRemove() to remove it.
     *
     * @param c android application context
     * @param bitmapCfg bitmap config
     * @return TextureView or null
     */
    public static TextureView textureView(Context c, Bitmap.Config bitmapCfg) {
        trace("textureView: " + bitmapCfg);
        // TextureView needs API 14, so null is returned below it.
        if (Build.VERSION.SDK_INT < 14) {
            return null;
        }
        return new ZmfTextureView(c, bitmapCfg);
    }

    /**
     * start render
     * 
     * @param view the view instance created by renderNew()  
     * @return error code
     */
    public static int renderStart(View view) {
        trace("renderStart: ");
        if (view instanceof Render) {
            // Each started render takes one reference on the orientation listener; renderStop
            // releases it.
            enableRotation(true, true, false);
            Render renderView = (Render) view;
            sRenders.add(renderView);
            return renderView.videoRenderStart();
        } else {
            logError("renderStart: not child of Zmf.Render");
            return -1;
        }
    }

    /**
     * stop render
     * 
     * @param view the view instance created by renderNew()  
     * @return error code
     */
    public static int renderStop(View view) {
        trace("renderStop: ");
        // Views that were never started or were already removed are ignored and return 0, so they
        // release no orientation reference.
        if (view instanceof Render && sRenders.contains(view)) {
            enableRotation(false, true, false);
            Render renderView = (Render) view;
            int ret = renderView.videoRenderStop();
            // The view stays tracked while it still reports active, so terminate can still clean
            // it up.
            if (!renderView.isActive()) {
                sRenders.remove(view);
            }
            return ret;
        } else {
            return 0;
        }
    }
    
    
    /**
     * add video to render
     *
     * @param view the view instance created by renderNew()
     * @param id id, as camera name: "camera:0"
     * @param source source id, can be SOURCE_CAPTURE, SOURCE_FILE, SOURCE_PEER
     * @param zOrder zOrder
     * @return error code
     */
    public static int renderAdd(Object view, String id, int source, int zOrder) {
        if (id == null) {
            logError("render source is null");
            return -1;
        }
        trace("renderAdd: " + id + "," + source + "," + zOrder);
        if (view instanceof Render) {
            Render renderView = (Render) view;
            // Adding a source also tracks the view, even when renderStart was not called.
            sRenders.add(renderView);
            return renderView.videoRenderAdd(id, source, zOrder);
        } else if(sSupportNativeRender && (view instanceof Surface)) {
            return RenderNative.renderAdd((Surface)view, id);
        } else {
            logError("renderAdd:not child of Zmf.Render");
            return -1;
        }
    }

    /**
     * snap shot from the video id
     * @param id  the id of video source
     * @param width snap shot save width
     * @param height snap shot save height
     * @param path snap shot save path
     * @return error code
     */
    public static int snapshot(String id, int width, int height, String path)
    {
        if (id == null || path == null) {
            logError("Snapshot param invalid is null");
            return -1;
        }
            
        return Zmf.videoSnapshot(id, width, height, path);
    }

    /**
     * same as {@link #snapshot(String, int, int, String)}
     */
    public static int renderSnapshot(String id, int width, int height, String path)
    {
       return snapshot(id, width, height, path);
    }

    /**
     * set render fill mode
     *
     * @param view the view instance created by renderNew()
     * @param id id, as camera name: "camera:0"
     * @param fillMode fill mode, can be:RENDER_XXXXX
     * @return error code
     */
    public static int renderFillMode(View view, String id, int fillMode) {
        if (id == null) {
            logError("render source is null");
            return -1;
        }
        trace("renderFillMode: " + id + "," + fillMode);
        if ( view instanceof Render) {
            Render renderView = (Render) view;
            return renderView.videoRenderFillMode(id, fillMode);
        } else {
            logError("renderFillMode: not child of Zmf.Render");
            return -1;
        }
    }

    public static int renderReplace(View view, String id, String newId) {
        if (id == null || newId == null ) {
            logError("render source is null");
            return -1;
        }

        trace("renderReplace: " + id + "," + newId);
        if ( view instanceof Render) {
            Render renderView = (Render) view;
            return renderView.videoRenderReplace(id, newId);
        } else {
            logError("renderReplace: not child of Zmf.Render");
            return -1;
        }
    }

    /**
     * remove video from render
     *
     * @param view the view instance created by renderNew()
     * @param id id, as camera name: "camera:0"
     * @return error code
     */
    public static int renderRemove(View view, String id) {
        if (id == null) {
            logError("render source is null");
            return -1;
        }

        trace("renderRemove: " + id);
        if ( view != null && view instanceof Render) {
            Render renderView = (Render) view;
            int ret = renderView.videoRenderRemove(id);
            if (!renderView.isActive()) {
                sRenders.remove(view);
            }
            return ret;
        } else {
        	// A non-Render view, including null, falls back to removing the id from the native
        	// renderer when that is supported.
        	if(sSupportNativeRender && id != null) {
        		return RenderNative.renderRemove(id);
        	}
            logError("renderRemove: not child of Zmf.Render");
            return -1;
        }
    }
    
    /**
     * remove all videos from render
     *
     * @param view the view instance created by renderNew()
     * @return error code
     */
    public static int renderRemoveAll(View view) {
        trace("renderRemoveAll");
        if ( view instanceof Render) {
            Render renderView = (Render) view;
            int ret = renderView.videoRenderRemoveAll();
            if (!renderView.isActive()) {
                sRenders.remove(view);
            }
            return ret;
        } else {
            logError("renderRemoveAll: not child of Zmf.Render");
            return -1;
        }
    }

 
    /**
     * move video display rect
     *
     * @param view the view instance created by renderNew()
     * @param id id, as camera name: "camera:0"
     * @param x the x of rect
     * @param y the y of rect
     * @param zoomX the x zoom of rect
     * @param zoomY the y zoom of rect
     * @return error code
     */
    public static int renderMove(View view, String id, float x, float y, float zoomX, float zoomY) {
        trace("renderMove: " + id + "," + x + "," + y + "," + zoomX + "," + zoomY);
        if ( view instanceof Render) {
        	if (id == null) {
                logError("render source is null");
                return -1;
            }
            Render renderView = (Render) view;
            return renderView.videoRenderMove(id, x, y, zoomX, zoomY);
        } else {
            logError("renderMove: not child of Zmf.Render");
            return -1;
        }
    }

    /**
     * add effect to video
     *
     * @param view View instance create by renderNew()
     * @param id id, as camera name: "camera:0"
     * @param effect that can by used
     * @param effectPara effect param json
     * @param args extra params
     * @return error code
     */
    public static int renderEffect(View view, String id, int effect, String effectPara, Object[] args) {
        trace("renderEffect: " + id + "," + effect + "," + effectPara);
        if ( view instanceof Render) {
        	if (id == null) {
                logError("render source is null");
                return -1;
            }
            Render renderView = (Render) view;
            JSONObject js = null;
            if (effectPara != null) {
                JSONTokener jsonParser = new JSONTokener(effectPara);
                try {
                    js = (JSONObject) jsonParser.nextValue();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ZmfVideo.logError("invalid:" + effectPara);
                    return -1;
                }
            }
            return renderView.videoRenderEffect(id, effect, js, args);
        } else {
            logError("renderEffect: not child of Zmf.Render");
            return -1;
        }
    }

    /**
     * match two videos`sources
     *
     * @param view View instance create by renderNew()
     * @param id id, as camera name: "camera:0"
     * @param matchMode match method param
     * @param matchPara match param json
     * @param args extra params
     * @return error code
     */
    public static int renderMatch(View view, String id, int matchMode, String matchPara, Object[] args) {
        trace("renderMatch: " + id + "," + matchMode + "," + matchPara);
        if ( view instanceof Render) {
        	if (id == null) {
                logError("render source is null");
                return -1;
            }
            
            Render renderView = (Render) view;
            JSONObject js = null;
            if (matchPara != null) {
                JSONTokener jsonParser = new JSONTokener(matchPara);
                try {
                    js = (JSONObject) jsonParser.nextValue();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ZmfVideo.logError("invalid:" + matchPara);
                    return -1;
                }
            }
            return renderView.videoRenderMatch(id, matchMode, js, args);
        } else {
            logError("renderMatch: not child of Zmf.Render");
            return -1;
        }
    }

    /**
     * get video location in render rect
     *
     * @param view View instance create by renderNew()
     * @param id id, as camera name: "camera:0"
     * @param rect array receiving the location values
     * @return error code
     */
    public static int renderGetLocation(View view, String id, float[] rect) {
        trace("renderMatch: " + id);
        if ( view instanceof Render) {
        	if (id == null) {
                logError("render source is null");
                return -1;
            }
            
            Render renderView = (Render) view;
            return renderView.videoRenderGetLocation(id, rect);
        } else {
            logError("renderGetLocation: not child of Zmf.Render");
            return -1;
        }
    }


    /**
     * set video mirror mode
     *
     * @param view View instance create by renderNew()
     * @param id id, as camera name: "camera:0"
     * @param mirrorMode that can by used  
     * @return error code
     */
    public static int renderMirror(View view, String id, int mirrorMode) {
        trace("renderMirror: " + id + "," + mirrorMode);
        if ( view instanceof Render) {
            if (id == null) {
                logError("render source is null");
                return -1;
            }
            Render renderView = (Render) view;
            return renderView.videoRenderMirror(id, mirrorMode);
        } else {
            logError("renderMirror: not child of Zmf.Render");
            return -1;
        }
    }

    /**
     * freeze or unfreeze render video
     *
     * @param view the view instance created by renderNew()
     * @param id id, as camera name: "camera:0"
     * @param isFreeze freeze or not
     * @return error code 
     */
    public static int renderFreeze(View view, String id, boolean isFreeze) {
        trace("renderFreeze: " + id + "," + isFreeze);
        if ( view instanceof Render) {
            if (id == null) {
                logError("render source is null");
                return -1;
            }
            Render renderView = (Render) view;
            return renderView.videoRenderFreeze(id, isFreeze);
        } else {
            logError("renderFreeze: not child of Zmf.Render");
            return -1;
        }
    }

    public static int sCamAngle = 0;
    /**
     * set render rotation by camera angle.
     * 
     * @param view The view instance created by renderNew().
     * @param camAngle camera angle.
     * @return error code.
     */
    public static int renderRotate(View view, int camAngle) {
        trace("renderRotate: " + camAngle);
        if (view instanceof Render) {
            Render renderView = (Render) view;
            // The last camera angle is kept publicly in sCamAngle, whatever the render's result.
            sCamAngle    = camAngle;
            return renderView.videoRenderRotate(camAngle);
        } else {
            logError("renderRotate: not child of Zmf.Render");
            return -1;
        }
    }

    /**
     * returns current orientation of camera
     * 
     * @param id id, as camera name: "camera:0"
     * @param params integer array receiving the orientation
     * @return error code
     */
    public static int captureGetOrient(String id, int[] params) {
        if (sCapture == null) {
            logError("video not initialized");
            return -1;
        }
        return sCapture.getOrient(id, params);
    }
   
    /**
     * get capture index by capture id
     *
     * @param id id, as camera name: "camera:0"
     * @return index from 0, -1 error
     */
    public static int captureGetIndex(String id)
    {
        if (sCapture == null) {
            logError("video not initialized");
            return -1;
        }
        return sCapture.getIndexById(id);
    }

    /**
     * pass a captured frame to the engine
     * 
     * @param id id, as camera name: "camera:0"
     * @param width the width of I420 frame
     * @param height the height of I420 frame
     * @param dataLen the data length of I420 frame
     * @param strides data strides
     * @param frame the data of I420 frame  
     */
    public static void onCapture(String id, int width, int height, int dataLen, int[] strides, ByteBuffer frame) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        Zmf.onVideoCapture(id, width, height, dataLen, strides, frame, null, null);
    }
    
    /**
     * pass a captured frame to the engine
     * 
     * @param id id, as camera name: "camera:0"
     * @param width the width of I420 frame
     * @param height the height of I420 frame
     * @param dataLen the data length of I420 frame
     * @param strideA int, data Y stride
     * @param strideB int, data UV stride
     * @param frame the data of I420 frame  
     */
    public static void onCapture(String id, int width, int height, int dataLen, int strideA, int strideB, ByteBuffer frame) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        Zmf.onVideoCapture(id, width, height, dataLen, new int[]{strideA, strideB}, frame, null, null);
    }

    /**
     * Process captured video data.
     * 
     * @param id Capture source.
     * @param width The width of the I420 video frame.
     * @param height The height of the I420 video frame.
     * @param dataLen Length of data.
     * @param strides Data strides.
     * @param frame Realtime video frame.
     * @param recordId Record source.
     * @param recordStrides Record data strides.
     */
    public static void onVideoCapture(String id, int width, int height, int dataLen, int[] strides, ByteBuffer frame, String recordId, int[] recordStrides) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }

        Zmf.onVideoCapture(id, width, height, dataLen, strides, frame, recordId, recordStrides);
    }

    /**
     * on Video render effect return
     *
     * @param id id, as camera name: "camera:0"
     * @param width the width of I420 frame
     * @param height the height of I420 frame
     * @param dataLen the data length of I420 frame
     * @param strideA int, data Y stride
     * @param strideB int, data UV stride
     * @param frame the data of I420 frame
     */
    public static void onRender(String id, int width, int height, int dataLen, int strideA, int strideB, ByteBuffer frame)
    {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }

        Zmf.onVideoRender(id, width, height, dataLen, strideA, strideB, frame);
    }

    /**
     * notify video stop
     *
     * @param id id, as camera name: "camera:0"
     */
    public static void onCaptureDidStop(String id) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        trace("onCaptureDidStop: " + id);
        Zmf.onVideoCaptureDidStop(id);
    }

    /**
     * add render callback interface
     * 
     * @param cb RenderCallback interface
     * @return error code
     */
    public static int renderAddCallback(RenderCallback cb) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.videoRenderAddCallback(cb);
    }
    
    /**
     * add capture callback interface
     * 
     * @param cb CaptureCallback interface
     * @return error code
     */
    public static int captureAddCallback(CaptureCallback cb) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.videoCaptureAddCallback(cb);
    }

    /**
     * remove render callback interface
     * 
     * @param callbackId RenderCallback Id
     * @return error code
     */
    public static int renderRemoveCallback(int callbackId) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.videoRenderRemoveCallback(callbackId);
    }
    
    /**
     * remove capture callback interface
     * 
     * @param callbackId CaptureCallback Id
     * @return error code
     */
    public static int captureRemoveCallback(int callbackId) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.videoCaptureRemoveCallback(callbackId);
    }
    
    /**
     * I420 convert to whatever fmt
     *  
     * @param from video frame data
     * @param width I420 frame from
     * @param to video frame data
     * @param fourcc pixel format of dstFormat
     * @param rotation rotation angle
     * @return error code
     */
    public static int convertFromI420(ByteBuffer from, int width, ByteBuffer to, int fourcc, int rotation) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.convertFromI420(from, width, to, fourcc, rotation);
    }

    /**
     * whatever fmt convert to I420
     *
     * @param from video frame data
     * @param fourcc pixel format of srcFormat
     * @param to video frame data
     * @param width I420 frame to
     * @param rotation rotation angle
     * @param strides data strides
     * @return error code
     */
    public static int convertToI420(ByteBuffer from, int fourcc, ByteBuffer to, int width, int height, int rotation, int[] strides) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.convertToI420(from, fourcc, to, width, height, rotation, 0, 0, strides);
    }

    /**
     * whatever fmt convert to I420
     *
     * @param from video frame data
     * @param fourcc pixel format of srcFormat
     * @param to video frame data
     * @param width I420 frame to
     * @param rotation rotation angle
     * @param cropX screen capture origin x params
     * @param cropY screen capture origin y params
     * @param strides data strides
     * @return error code
     */
    public static int convertToI420(ByteBuffer from, int fourcc, ByteBuffer to, int width, int height, int rotation, int cropX, int cropY, int[] strides) {
        // Unlike the other overloads, this one needs the built-in camera back end and fails when
        // only USB capture exists.
        if (sCapture == null) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.convertToI420(from, fourcc, to, width, height, rotation, cropX, cropY, strides);
    }

    /**
     * whatever fmt convert to I420
     *
     * @param from video frame data
     * @param fourcc pixel format of srcFormat
     * @param to video frame data
     * @param width I420 frame to
     * @param rotation rotation angle
     * @return error code
     */
    public static int convertToI420(ByteBuffer from, int fourcc, ByteBuffer to, int width, int height, int rotation) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.convertToI420(from, fourcc, to, width, height, rotation, 0, 0, null);
    }

    /**
     * scale I420 to srcWidth * srcHeight
     *
     * @param srcFrame video frame data
     * @param srcWidth I420 frame width
     * @param srcHeight I420 frame height
     * @param dstFrame video frame data
     * @param dstWidth I420 frame to
     * @param dstHeight I420 frame to
     * @return error code
     */
    public static int scaleI420(ByteBuffer srcFrame, int srcWidth, int srcHeight, ByteBuffer dstFrame, int dstWidth, int dstHeight) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return -1;
        }
        return Zmf.scaleI420(srcFrame, srcWidth, srcHeight, dstFrame, dstWidth, dstHeight);
    }

    /**
     * notify start render progress
     * 
     * @param view view instance created by renderNew()
     * @param zOrder zOrder
     * @param id id, as camera name: "camera:0"
     * @param width I420 frame to
     * @param height I420 frame to
     * @param rotation rotation angle
     */
    public static void onRenderDidReceive(View view, int zOrder, String id, int width, int height, int rotation) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        trace("onRenderDidReceive: " + id + "," + width + "," + height + "," + rotation);
        Zmf.videoRenderDidReceive(view, zOrder, id, width, height, rotation);
    }
    
    /**
     * notify render resize
     * 
     * @param view view instance created by renderNew()
     * @param zOrder zOrder
     * @param id id, as camera name: "camera:0"
     * @param width I420 frame to
     * @param height I420 frame to
     * @param rotation rotation angle
     */
    public static void onRenderDidResize(View view, int zOrder, String id, int width, int height, int rotation) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        trace("onRenderDidResize: " + id + "," + width + "," + height + "," + rotation);
        Zmf.videoRenderDidResize(view, zOrder, id, width, height, rotation);
    }
    
    /**
     * notify start video frame render progress
     * 
     * @param view view instance created by renderNew()
     * @param zOrder zOrder
     * @param id id, as camera name: "camera:0"
     * @param width I420 frame to
     * @param height I420 frame to
     * @param rotation rotation angle
     */
    public static void onRenderDidStart(View view, int zOrder, String id, int width, int height, int rotation) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        trace("onRenderDidStart: " + id + "," + width + "," + height + "," + rotation);
        Zmf.videoRenderDidStart(view, zOrder, id, width, height, rotation);
    }
    
    public static void   onRenderRequestRemove(View view, int zOrder, String id) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        trace("onRenderRequestRemove: " + id);
        Zmf.onVideoRenderRequestRemove(view, zOrder, id);
    }
 
    public static void onErrorOccurred(String error) {	 
        Zmf.videoErrorOccurred(error);
    }
    
    static int[] getCamParam(String id){
        if (sCapture == null) {
            logError("video not initialized");
            return null;
        }
        // Reads only the built-in back end, so null is returned when only the USB back end
        // exists.
        return sCapture.getCamParam(id);
    }

    // internal functions
    static void captureRequestStart(String id, int width, int height, int framerate) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }

        for(Callback cb : sCallbacks) {
            cb.captureRequestStart(id, width, height, framerate);
        }
    }

    static void captureRequestChange(String id, int width, int height, int framerate) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        for(Callback cb : sCallbacks) {
            cb.captureRequestChange(id, width, height, framerate);
        }
    }

    static void captureRequestStop(String id) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        for(Callback cb : sCallbacks) {
            cb.captureRequestStop(id);
        }
    }

    static void captureDidStart(String id, int width, int height, int framerate) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        for(Callback cb : sCallbacks) {
            // The pixel format is always reported as 0.
            cb.captureDidStart(id, width, height, framerate, 0);
        }
    }

    // only the second value is forwarded to the callbacks
    static void captureStatus(String id, int unused1, int status, int unused2) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        for(Callback cb : sCallbacks) {
            cb.captureStatus(id, status);
        }
    }


    static void renderRequestAdd(String id, int pid) {
        // Unlike the other notifiers, this one needs the built-in camera back end.
        if (sCapture == null) {
            logError("video not initialized");
            return;
        }
        for(Callback cb : sCallbacks) {
            cb.renderRequestAdd(id, pid);
        }
    }

    static void renderRequestRemove(View render, int pid, String id) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        for (Callback cb : sCallbacks) {
            cb.renderRequestRemove(render, pid, id);
        }
    }

    /**
     * Finds every tracked view showing the id and asks the engine to remove it from each.
     */
    static void renderRequestRemove(int pid, String id) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }

        for (Render renderView: sRenders) {
            if (renderView.has(id)) {
                Zmf.onVideoRenderRequestRemove((View)renderView, pid, id);
            }
        }
    }

    static void renderDidReceive(View render, int pid, String id, int width, int height) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        for(Callback cb : sCallbacks) {
            cb.renderDidReceive(render, pid, id, width, height);
        }
    }

    static void renderDidResize(View render, int pid, String id, int width, int height) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        for(Callback cb : sCallbacks) {
            cb.renderDidResize(render, pid, id, width, height);
        }
    }

    static void renderDidStart(View render, int pid, String id, int width, int height) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        for(Callback cb : sCallbacks) {
            cb.renderDidStart(render, pid, id, width, height);
        }
    }

    static void videoErrorOccurred(String error) {
        if (sCapture == null && sUVCCapture == null) {
            logError("video not initialized");
            return;
        }
        for(Callback cb : sCallbacks) {
            cb.videoErrorOccurred(error);
        }
    }


    private static int _videoCaptureRotationMask = ROTATION_MASK_ALL;
    private static int _videoCaptureFixedAngle = ROTATION_ANGLE_0;

    private static int _videoRenderRotationMask = ROTATION_MASK_ALL;
    private static int _videoRenderFixedAngle   = ROTATION_ANGLE_0;

    private static int _deviceOrientation = 0;//device orientation 0,90,180,270
    static void onDeviceRotation(int angle) {
        // Needs an angle that is a multiple of 90 in [0,270]; e.g. 180 gives bit 1<<2 =
        // ROTATION_MASK_180.
        int mask = 1 << (angle/90);
        // A fixed angle follows the device only when its mask lets this orientation through.
        if ((_videoCaptureRotationMask & mask) != 0 ) {
            _videoCaptureFixedAngle = angle;
        }
        if ((_videoRenderRotationMask & mask) != 0)  {
            _videoRenderFixedAngle = angle;
        }
        // Always recorded, so the hysteresis in the listener uses the last quantized angle even
        // when both masks ignore it.
        _deviceOrientation = angle;
    }

    /**
     * Reference-counts capture and render users: the listener is enabled on the first user and
     * disabled when both counts reach zero.
     */
    private static synchronized void enableRotation(boolean enable, boolean render, boolean all) {
        if (sOrientationListener == null)
            return;
        if (enable) {
            if (render) {
                sOrientRenderCount ++;
            } else {
                sOrientCaptureCount ++;
            }

            // Compares with 1 so the listener is enabled only on the change from no users to one
            // user.
            if (sOrientRenderCount + sOrientCaptureCount == 1) {
                trace("start listening rotation");
                sOrientationListener.enable();
            }
        } else {
            // Disabling with no users left does nothing, so extra stop calls cannot push a count
            // below zero.
            if(sOrientRenderCount + sOrientCaptureCount == 0) {
                return;
            }
            
            if (render) {
                if ( all ) sOrientRenderCount = 0;
                else {
                    if(sOrientRenderCount > 0) sOrientRenderCount --;
                }
            } else {
                if ( all ) sOrientCaptureCount = 0;
                else {
                    if (sOrientCaptureCount > 0) sOrientCaptureCount --;
                }
            }

            if (sOrientRenderCount + sOrientCaptureCount == 0) {
                trace("stop listening rotation");
                sOrientationListener.disable();
            }
        }
    }
    public static int handleFocusMetering(String id, View view, float x, float y)
    {
        // Needs a Render view, an id and the built-in camera back end; otherwise it returns -1.
        if ( view instanceof Render && id != null && sCapture != null) {
            Render renderView = (Render) view;
            float[] rect      = renderView.videoRenderRectPara(id);
            int  renderMode   = renderView.videoRenderActualFillMode(id);
            if(rect == null || renderMode == -1) {
                logError("para of render rect is null");
                return -1;
            }
            trace("videoRenderRectPara： " + rect[0] + " " + rect[1] + " "+ rect[2] + " " + rect[3]);
            trace("videorenderMode： " + renderMode);
            float cx = 0.f, cy = 0.f;
            trace("sScreenOrient： " + sScreenOrient);
            // Maps a normalized tap point in view coordinates into camera coordinates for the
            // current screen orientation; e.g. at 90, (0.2,0.3) becomes (0.3,0.8). Any other
            // orientation leaves (0,0).
            switch (sScreenOrient) {
            case 0:
                cx = x;
                cy = y;
                break;
            case 90:
                cx = y;
                cy = 1-x;
                break;
            case 180:
                cx = 1-x;
                cy = 1-y;
                break;
            case 270:
                cx = 1-y;
                cy = x;
                break;
            default:
                break;
            }

            return sCapture.focusAtPoint(id, rect, renderMode, cx, cy);
        }
        logError("handleFocusMetering error");
        return -1;
    }

    static int captureOrientation() {
        return _videoCaptureFixedAngle;
    }

    static int renderOrientation() {
        return _videoRenderFixedAngle;
    }

    static int deviceOrientation() {
        return _deviceOrientation;
    }

    static int sScreenOrient = 0;
    private static Display sDefaultDisplay = null;
    private static OrientationEventListener sOrientationListener;
    
    private static void trace(String msg) {
        logInfo(msg);
    }

    private static int sOrientCaptureCount = 0;
    private static int sOrientRenderCount = 0;


    private static VideoCapture sCapture = null;
    private static VideoCapture sUVCCapture = null;
    private static ScreenCapture sSCapture = null;
    private static boolean sSupportNativeRender = false;

    private static Set<Render>     sRenders   = new HashSet<Render>();
    private static Set<Callback>   sCallbacks = new HashSet<Callback>();

    /**
     * print error log
     * @param info message
     */
    public static void logError(String info) {
        // Log levels: 3 error, 2 warning, 1 info, 0 debug.
        Zmf.zmfLog(3, info);
    }
    /**
     * print warning log
     * @param info message
     */
    public static void logWarn(String info) {
        Zmf.zmfLog(2, info);
    }
    /**
     * print info message
     * @param info message
     */
    public static void logInfo(String info) {
        Zmf.zmfLog(1, info);
    }
    /**
     * print debug message
     * @param info message
     */
    public static void logDebug(String info) {
        Zmf.zmfLog(0, info);
    }
}
