package com.cyvabex.cloud.zmf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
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
 * Video MiniFrame for Android, the entry point class of video APIs.
 */
public final class ZmfVideo {

	/** @hide */
	public static synchronized int initialize(Context context) {
		if (context == null) {
			logError("android context is null");
			return -1;
		}
		// The orientation listener is created once and kept across terminate(). It only listens
		// while enableRotation holds a nonzero count.
		if (null == sOrientationListener) {
			sOrientationListener = new OrientationEventListener(context) {
				@Override
				public void onOrientationChanged(int orientation) {
					if (orientation < 0)
						return;

					// OrientationEventListener reports clockwise degrees, so this flips them to
					// counter-clockwise, the sense used by the ROTATION_ANGLE_* values. For
					// example, 90 becomes 270, and 0 becomes 360. Unknown readings (negative) have
					// already returned above, so the result is always in 1..360.
					orientation = 360 - orientation;
					boolean nearCurrentOrientation;
					// At 0 the window has to wrap around 360, so it is split into two ranges. A
					// flipped reading of exactly 360 (raw 0) falls in the upper range.
					if (_deviceOrientation == ZmfVideo.ROTATION_ANGLE_0) {
						nearCurrentOrientation = orientation >= 300 ||
								orientation <= 60;
					} else {
						// Outside 0, the window is ±60 degrees of the current orientation. For
						// example, at 90 it accepts 30..150. The windows overlap, so a reading has
						// to pass more than 60 degrees beyond the current orientation before the
						// rotation changes.
						nearCurrentOrientation = orientation >= _deviceOrientation - 60 &&
								orientation <= _deviceOrientation + 60;
					}

					// The screen orientation is refreshed on every sensor event, even when the
					// device orientation stays the same. screenOrientation(int) nulls
					// sDefaultDisplay so that a value set by hand is not overwritten here.
					if (null != sDefaultDisplay) {
						// Display.getRotation() returns 0..3 clockwise steps, and this turns them
						// into counter-clockwise degrees. For example, ROTATION_90 (1) gives (360
						// - 90) % 360 = 270, and ROTATION_0 gives 360 % 360 = 0.
						sScreenOrient = (360 - sDefaultDisplay.getRotation() * 90) % 360;
					}

					// ignore changes within 60 degrees of the current device orientation
					if (nearCurrentOrientation)
						return;
					// This rounds to the nearest multiple of 90, with ties rounding up. For
					// example, 100/45 = 2 gives 90, 140/45 = 3 gives (3+1)*45 = 180, and 330/45 =
					// 7 gives 8*45 % 360 = 0. An odd octant is pushed up to the next even one.
					int mod = orientation / 45;
					// The result is always 0, 90, 180 or 270, which keeps onDeviceRotation's mask
					// shift inside ROTATION_MASK_ALL.
					onDeviceRotation((mod + (mod % 2)) * 45 % 360);
				}
			};
			// The display is fetched only once, together with the listener. Later calls with
			// another context keep the first listener and display.
			sDefaultDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		}

		// Camera capture and Zmf are set up only when no capture exists yet, so calling this again
		// after success only retries the screen capture step.
		if (sCapture == null) {
			// Zmf must initialize before any capture is created. A failure here leaves sCapture
			// null, and every other entry point then reports "video not initialized".
			if (Zmf.initialize(context) != 0) {
				return -1;
			}

			logInfo("initialize Video");
			// From here on the application context is used, so the capture does not hold on to the
			// caller's activity.
			context = context.getApplicationContext();
			sCapture = VideoCapture.create(context);
			if (sCapture == null) {
				return -1;
			}
			// Native rendering is enabled only when the traits string lists RenderNative and the
			// native init returns 0. Otherwise, renderAdd and renderRemove do not accept Surface
			// targets.
			sSupportNativeRender = Zmf.zmfTraits().contains("RenderNative |") &&
					0 == RenderNative.nlInit(context.getApplicationInfo().nativeLibraryDir, Build.VERSION.SDK_INT);
		}

		// Screen capture uses MediaProjection, which needs API 21. On older systems sSCapture
		// stays null, and the screen capture calls return -1.
		if (sSCapture == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			sSCapture = new ScreenCapture(context);
			logInfo("init screen capture: SDK version " + Build.VERSION.SDK_INT);
		}
		return 0;
	}

	/** @hide */
	public static synchronized int terminate() {
		trace("terminate:");
		// Screen capture is torn down first, before the camera capture and Zmf that it sits on.
		if (sSCapture != null) {
			sSCapture.destroyScreenCapture();
			sSCapture = null;
		}
		if (sCapture != null) {
			// All captures are stopped before the camera drivers and the capture object are
			// terminated, and Zmf goes last.
			sCapture.stopAll();
			UVCCamera.uvcCamTerm();
			CamDrv.camdrvTerm();
			sCapture.teminate();
			sCapture = null;
			logInfo("terminate Video");
			Zmf.terminate();
		}

		// Renders are stopped even when no capture existed, and then both sets are emptied.
		// Callbacks must be registered again after the next initialize.
		for (Render r : sRenders) {
			r.videoRenderRemoveAll();
			r.videoRenderStop();
		}
		sCallbacks.clear();
		sRenders.clear();
		return 0;
	}

	/** 后置摄像头 */
	public static String CaptureBack() {
		if (sCapture == null) {
			logError("video not initialized");
			return null;
		}

		// The id is also cached in the public CAPTURE_BACK field, which stays null until this is
		// called after initialize.
		CAPTURE_BACK = sCapture.getCaptureBack();
		return CAPTURE_BACK;
	}
	public static String CAPTURE_BACK;

	/** 摄像头前置 */
	public static String CaptureFront() {
		if (sCapture == null) {
			logError("video not initialized");
			return null;
		}
		// The id is also cached in CAPTURE_FRONT, which stays null until this is called after
		// initialize.
		CAPTURE_FRONT =  sCapture.getCaptureFront();
		return CAPTURE_FRONT;
	}
	public static String CAPTURE_FRONT;

	/** Capture id of the screen capture. */
	public static String CaptureScreen;

	/**
	 * This is written by renderRotate(View, int) and holds the last angle passed there.
	 */
	public static int sCamAngle = 0;

	public static void addCallback(ZmfVideo.Callback callback)
	{
		// A HashSet holds the callbacks, so adding the same callback twice registers it only once.
		sCallbacks.add(callback);
	}

	public static void removeCallback(ZmfVideo.Callback callback)
	{
		sCallbacks.remove(callback);
	}

	/**
	 * Create screen capture session.
	 *
	 * @param mp MediaProjection
	 * @return 0: success, -1: error
	 */
	public static int createScreenCapture(MediaProjection mp) {
		if (sSCapture == null) {
			logError("screen capture not initialized: requiried api 21; current " + Build.VERSION.SDK_INT);
			return -1;
		}

		trace("createScreenCapture");
		// Calls on the screen capture are serialized on the object itself. captureStart,
		// captureStop and captureStopAll lock the same monitor.
		synchronized (sSCapture) {
			return sSCapture.createScreenCapture(mp);
		}
	}

	/**
	 * Destroy screen capture session.
	 *
	 * @return 0: success, -1: error
	 */
	public static int destroyScreenCapture() {
		if (sSCapture == null) {
			logError("screen capture not initialized");
			return -1;
		}

		trace("destoryScreenCapture");
		synchronized (sSCapture) {
			return sSCapture.destroyScreenCapture();
		}
	}

	/** obsoleted. */
	public static int captureGetCount() {
		// This is an alias kept for older callers.
		return cameraGetCount();
	}

	/**
	 * Get the number of supported cameras.
	 *
	 * @return Camera count
	 */
	public static int cameraGetCount() {
		if (sCapture == null) {
			logError("video not initialized");
			return 0;
		}

		// The count is the capture module's view. When video is not initialized it is 0 rather
		// than an error.
		return sCapture.getCount();
	}

	/** obsoleted. */
	public static int captureGetName(int index, String[] id) {
		return cameraGetName(index, id);
	}

	/**
	 * Get internal camera IDs.
	 *
	 * @param index
	 *          Zero-based camera index, in the range [0, `{@link #cameraGetCount() cameraGetCount}()`)
	 * @param id
	 *          Camera name array (size 1), the id for array[0]
	 *          will be set to the camera name.
	 * @return
	 *          0: success, -1: error
	 * @see ZmfVideo
	 */
	public static int cameraGetName(int index, String[] id) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		// id must have at least one element, because index 0 receives the name.
		return sCapture.getName(index, id);
	}

	/** Camera face: front */
	public static final int FACE_FRONT = 1;
	/** Camera face: back */
	public static final int FACE_BACK = 2;

	/**
	 * Set face for the specify capture.
	 */
	public static int captureFace(String id, int face) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		trace("captureFace: " + id + "," + face);
		// face is expected to be FACE_FRONT (1) or FACE_BACK (2), and is passed through unchecked.
		return sCapture.face(id, face);
	}

	/**
	 * Set the rotation of the specified capture.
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
	 * Set capture Effect.
	 *
	 * @param effect
	 * 			Set effect value
	 * @param effStr
	 * 			other paramter
	 */
	public static int captureEffect(int effect, String effStr, Object[] objs) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		trace("captureEffect: " + effect + "," + effStr);
		JSONObject eff = null;
		// A null effStr is allowed and reaches the capture as a null JSON object.
		if (effStr != null) {
			JSONTokener effJson = new JSONTokener(effStr);
			try {
				// Text that fails to parse returns -1 without touching the capture.
				eff = (JSONObject) effJson.nextValue();
			} catch (JSONException e) {
				e.printStackTrace();
				logError("invalid:" + effStr);
				eff = null;
				return -1;
			}
		}
		return sCapture.effect(effect, eff, objs);
	}

	/**
	 * Rotate a native render added by
	 * {@link #renderAdd}().
	 */
	public static int renderRotate(String id, int angle) {
		trace("renderRotate: " + id + "," + angle);
		// Only the native renderer is rotated here. The View overload below handles Render views.
		if (!sSupportNativeRender || id == null) {
			return -1;
		}

		return RenderNative.renderRotate(id, angle);
	}

	/**
	 * Set the surface holder used to display the camera preview.
	 *
	 * @param holder
	 *          surface which displays preview.
	 * @return The surface holder returned by the capture module.
	 */
	public static SurfaceHolder setPreviewDisplay(SurfaceHolder holder) {
		return VideoCapture.setPreviewDisplay(holder);
	}

	/**
	 * Start video capture from the identified device. The actual capture
	 * format is reported by {@link ZmfVideo.Callback#captureDidStart}.
	 *
	 * @param id
	 *          Identifies the camera to capture video from.
	 * @param width
	 *          Wanted width.
	 * @param height
	 *          Wanted height.
	 * @param fps
	 *          Wanted frame-per-second.
	 *
	 * @return
	 *          0: success, -1: error
	 * @see ZmfVideo
	 */
	public static int captureStart(String id, int width, int height, int fps) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		if (id == null) {
			logError("null capture id");
			return -1;
		}

		trace("captureStart: " + id + "," + width + "," + height + "," + fps);
		// The screen capture is identified only by equality with CaptureScreen. While
		// CaptureScreen is null, every id goes to the camera path.
		if (CaptureScreen != null && CaptureScreen.equals(id)) {
			if (sSCapture == null) {
				logError("screen capture not initialized: requiried api 21; current " + Build.VERSION.SDK_INT);
				return -1;
			}

			synchronized (sSCapture) {
				return sSCapture.start(width, height, fps);
			}
		}

		synchronized (sCapture) {
			// Each camera start adds one capture count to the rotation listener, whether or not
			// the start succeeds. captureStop removes it again.
			enableRotation(true, false, false);
			return sCapture.start(id, width, height, fps);
		}
	}

	/**
	 * Set the rotation listen mask for video capture and its fixed angle.
	 * The listen mask indicates at which device rotations the capture angle
	 * follows the device. The listen mask is the
	 * collection of the following values: {@link #ROTATION_MASK_0 ROTATION_MASK_0},
	 * {@link #ROTATION_MASK_90 ROTATION_MASK_90}, {@link #ROTATION_MASK_180 ROTATION_MASK_180},
	 * {@link #ROTATION_MASK_270 ROTATION_MASK_270}, {@link #ROTATION_MASK_ALL ROTATION_MASK_ALL}
	 *
	 * @param captureListenMask one of the
	 * {@link #ROTATION_MASK_0 ROTATION_MASK_0}, {@link #ROTATION_MASK_90 ROTATION_MASK_90},
	 *                             {@link #ROTATION_MASK_180 ROTATION_MASK_180}, {@link #ROTATION_MASK_270 ROTATION_MASK_270}
	 *                             {@link #ROTATION_MASK_ALL ROTATION_MASK_ALL} or their collection.
	 * @param captureToDeviceOrientationOffset the fixed capture angle in degrees.
	 * @return
	 *          0: success, -1: error.
	 * @see ZmfVideo
	 */
	public static int captureListenRotation(int captureListenMask, int captureToDeviceOrientationOffset) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		trace("captureListenRotation: " + captureListenMask + captureToDeviceOrientationOffset);
		// The mask is stored as given. Bits above ROTATION_MASK_ALL never match, because
		// onDeviceRotation only tests bits 0..3.
		_videoCaptureRotationMask = captureListenMask;
		// The offset is normalized into 0..359. For example, -90 gives 270 and 450 gives 90.
		// Values below -360 stay negative.
		_videoCaptureFixedAngle = (360 + captureToDeviceOrientationOffset) % 360;
		// refresh rotation
		onDeviceRotation(_deviceOrientation);
		return 0;
	}

	/** The rotation follows the screen. */
	public static final int ROTATION_AUTO_SCREEN = -1;
	/** The rotation of screen is fixed. */
	public static final int ROTATION_FIXED_SCREEN = - 2;
	/** The rotation of device. 0 degrees. */
	public static final int ROTATION_ANGLE_0 = 0;
	/** The rotation of device. 90 degrees. */
	public static final int ROTATION_ANGLE_90 = 90;
	/** The rotation of device. 180 degrees. */
	public static final int ROTATION_ANGLE_180 = 180;
	/** The rotation of device. 270 degrees. */
	public static final int ROTATION_ANGLE_270 = 270;
	/** The rotation listen mask of device. 0 degrees. */
	public static final int ROTATION_MASK_0 = 0x01;
	/** The rotation listen mask of device. 90 degrees. */
	public static final int ROTATION_MASK_90 = 0x02;
	/** The rotation listen mask of device. 180 degrees. */
	public static final int ROTATION_MASK_180 = 0x04;
	/** The rotation listen mask of device. 270 degrees. */
	public static final int ROTATION_MASK_270 = 0x08;
	/** The rotation listen mask of device. All degrees. */
	public static final int ROTATION_MASK_ALL = 0x0f;

	/**
	 * Set the rotation listen mask for video render and the fixed angle for your
	 * video render surface. The listen mask indicates at which device rotations
	 * the render angle follows the device. The listen mask is the collection of the
	 * following values: {@link #ROTATION_MASK_0 ROTATION_MASK_0}, {@link #ROTATION_MASK_90
	 * ROTATION_MASK_90}, {@link #ROTATION_MASK_180 ROTATION_MASK_180}, {@link #ROTATION_MASK_270
	 * ROTATION_MASK_270}, {@link #ROTATION_MASK_ALL ROTATION_MASK_ALL}
	 *
	 * @param renderListenMask
	 *          All of the {@link #ROTATION_MASK_0 ROTATION_MASK_0}, {@link #ROTATION_MASK_90
	 *          ROTATION_MASK_90}, {@link #ROTATION_MASK_180 ROTATION_MASK_180}, {@link
	 *          #ROTATION_MASK_270 ROTATION_MASK_270} and {@link #ROTATION_MASK_ALL
	 *          ROTATION_MASK_ALL} and the unions of those masks.
	 *
	 * @param renderToScreenOrientationOffset
	 *          the fixed render angle in degrees.
	 * @return
	 *          0: success, -1: error.
	 * @see ZmfVideo
	 * @see #screenOrientation(int) screenOrientation()
	 */
	public static int renderListenRotation(int renderListenMask, int renderToScreenOrientationOffset) {
		// Rendering settings are also refused until the capture exists.
		if(sCapture == null)
		{
			logError("video not initialized");
			return -1;
		}

		trace("renderListenRotation: " + renderListenMask + renderToScreenOrientationOffset);
		_videoRenderRotationMask = renderListenMask;
		// This is normalized the same way as the capture offset. For example, -180 gives 180.
		_videoRenderFixedAngle = (360 + renderToScreenOrientationOffset) % 360;
		// refresh rotation
		onDeviceRotation(_deviceOrientation);
		return 0;
	}

	/**
	 * Will call captureListenRotation and renderListenRotation with
	 * <code>ROTATION_MASK_ALL</code> when enabled, or with no mask otherwise.
	 *
	 * @param enable
	 * 			true: follow the device rotation, false: keep the fixed angle
	 * @param fixedAngle
	 * 			the fixed angle in degrees
	 */
	public static int captureEnableRotation(boolean enable, int fixedAngle)
	{
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		// A zero mask makes onDeviceRotation leave both fixed angles alone, so fixedAngle sticks.
		int mask = enable ? ROTATION_MASK_ALL : 0;
		captureListenRotation(mask, fixedAngle);
		// The same angle is used for both capture and render.
		renderListenRotation(mask, fixedAngle);
		return 0;
	}

	/**
	 * Update the current screen orientation for video rendering, and stop
	 * reading it from the default display.
	 *
	 * @param screenOrientation
	 *        screen orientation in degrees.
	 */
	public static int screenOrientation(int screenOrientation) {
		trace("screenOrientation: " + screenOrientation);
		// Dropping the display stops the orientation listener from overwriting the value set here.
		sDefaultDisplay = null;
		// This yields 0..359 for inputs of -360 and above. handleFocusMetering only maps 0, 90,
		// 180 and 270.
		sScreenOrient = (screenOrientation + 360) % 360;
		return 0;
	}

	/** obsoleted: call {@link #screenOrientation(int) screenOrientation}() instead. */
	public static int captureSetScreenOrientation(int screenOrientation) {
		return screenOrientation(screenOrientation);
	}

	/**
	 * Stop the video capture, either a camera or the screen. The
	 * <code>id</code> is the one used in {@link #captureStart}.
	 *
	 * @param id
	 *          The id of the capture to stop.
	 *
	 * @return
	 *          0: success, -1: error.
	 * @see ZmfVideo
	 */
	public static int captureStop(String id) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		if (id == null) {
			logError("null capture id");
			return -1;
		}

		trace("captureStop: " + id);
		// This mirrors captureStart: the screen capture id goes to sSCapture, and anything else
		// goes to the camera.
		if (CaptureScreen != null && CaptureScreen.equals(id)) {
			if (sSCapture == null) {
				logError("screen capture not initialized: requiried api 21; current " + Build.VERSION.SDK_INT);
				return -1;
			}

			synchronized (sSCapture) {
				return sSCapture.stop();
			}
		}

		synchronized (sCapture) {
			// This takes back the one capture count added by captureStart. The count never drops
			// below 0.
			enableRotation(false, false, false);
			return sCapture.stop(id);
		}
	}

	/**
	 * Stop all the video captures, including the screen capture.
	 *
	 * @return
	 *          0: success, -1: error.
	 */
	public static int captureStopAll() {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		trace("captureStopAll");

		// The capture count is cleared in one step, no matter how many starts came before. The
		// render count is untouched.
		enableRotation(false, false, true);
		// A missing screen capture is not an error here. Its stop result is ignored.
		if (sSCapture != null) {
			synchronized (sSCapture) {
				sSCapture.stop();
			}
		}

		synchronized (sCapture) {
			return sCapture.stopAll();
		}
	}

	public static final int RENDER_AUTO = -1;

	public static final int RENDER_FULL_SCREEN = 0;

	public static final int RENDER_FULL_CONTENT = 1;

	/** obsoleted: use {@link #surfaceView(android.content.Context, int) surfaceView}() instead. */
	public static SurfaceView renderNew(Context ctx, int reqGlEsVersion) {
		return surfaceView(ctx, reqGlEsVersion);
	}

	/**
	 * Create a new view to render video to. If <code>reqGlEsVersion</code> is at least
	 * 0x00020000 a <code>GLES2View</code> will be returned, otherwise a <code>GLES1View</code>.
	 *
	 * @param reqGlEsVersion
	 * 		  0x00010000(GLES1View) or  0x00020000(GLES2View), <b>suggest to use
	 *        <code>ActivityManager.getDeviceConfigurationInfo().reqGlEsVersion</code></b>.
	 */
	public static SurfaceView surfaceView(Context ctx, int reqGlEsVersion) {
		trace("renderNew: " + reqGlEsVersion);
		// 0x00020000 is GLES 2.0, with the major version in the high 16 bits. Any version from 2.0
		// upward gets the GLES2 view.
		if (reqGlEsVersion >= 0x00020000)
			return new GLES2View(ctx);
		else
			return new GLES1View(ctx);
	}

	/** obsoleted: use {@link #surfaceView(android.content.Context) surfaceView}() instead. */
	public static SurfaceView renderNew(Context ctx) {
		return surfaceView(ctx);
	}

	/**
	 * Create a new view to render video to, using the reqGlEsVersion of
	 * the current device: {@link #surfaceView(android.content.Context, int)
	 * ZmfVideo.surfaceView(context, configInfo.reqGlEsVersion)}
	 */
	public static SurfaceView surfaceView(Context ctx) {
		// The device's reported GLES version picks the view type.
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return ZmfVideo.surfaceView(ctx, info.reqGlEsVersion);
	}

	/**
	 * This convenience function is simply equivalent to: <br/>
	 * <code>textureView(ctx, Bitmap.Config.ARGB_8888);</code>
	 * @return TextureView Interface or null
	 * @see #textureView(android.content.Context, android.graphics.Bitmap.Config)
	 */
	public static TextureView textureView(Context ctx) {
		return textureView(ctx, Bitmap.Config.ARGB_8888);
	}

	public static TextureView textureView(Context ctx, Bitmap.Config bitmapConfig) {
		trace("textureView: " + bitmapConfig);
		// TextureView needs API 14, so older systems get null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return null;

		return new ZmfTextureView(ctx, bitmapConfig);
	}

	/**
	 * Start or resume a video renderer.
	 *
	 * @return -1 if the view is not a renderer.
	 */
	public static int renderStart(View v) {
		trace("renderStart: ");
		if (v instanceof Render) {
			// Each started render adds one render count to the rotation listener. renderStop
			// removes it.
			enableRotation(true, true, false);
			Render r = (Render)v;
			// The set keeps the render so that terminate() and renderRequestRemove can reach it.
			sRenders.add(r);
			return r.videoRenderStart();
		}

		logError("renderStart: not child of Zmf.Render");
		return -1;
	}

	/**
	 * Stop a video renderer which has been started.
	 *
	 * @return 0 if the view is not a started renderer.
	 */
	public static int renderStop(View v) {
		trace("renderStop: ");
		// Views that were never started, or were already dropped, return 0 without changing the
		// rotation count.
		if (v instanceof Render && sRenders.contains(v)) {
			enableRotation(false, true, false);
			Render r = (Render)v;
			int rc = r.videoRenderStop();
			// A render stays in the set while it is still active, so later removals or terminate
			// still reach it.
			if (!r.isActive()) {
				sRenders.remove(v);
			}
			return rc;
		}

		return 0;
	}

	/** Video Capture Type:Perr*/
	public static final int SOURCE_PEER = 0;
	/** Video Capture Type:Camera*/
	public static final int SOURCE_CAPTURE = 1;
	/** Video Capture Type:File*/
	public static final int SOURCE_FILE = 2;

	/**
	 * Add a video source to a renderer.
	 *
	 * @param renderer
	 *  	     The video renderer, a {@link Render} view or a native
	 *           <code>Surface</code> when native render is supported.
	 *
	 * @param id
	 *           The source id to render.
	 *
	 * @param renderMode
	 *           {@link #RENDER_AUTO RENDER_AUTO},
	 *           {@link #RENDER_FULL_CONTENT RENDER_FULL_CONTENT} or
	 *           {@link #RENDER_FULL_SCREEN RENDER_FULL_SCREEN}.
	 *
	 * @param renderPosition
	 *           the position of the source in the renderer.
	 */
	public static int renderAdd(Object renderer, String id,
			int renderMode, int renderPosition) {
		if (id == null) {
			logError("render source is null");
			return -1;
		}

		trace("renderAdd: " + id + "," + renderMode + "," + renderPosition);
		// Adding a source also registers the render, even if renderStart was never called.
		if(renderer instanceof Render) {
			Render r = (Render) renderer;
			sRenders.add(r);
			return r.videoRenderAdd(id, renderMode, renderPosition);
		} else if (sSupportNativeRender && renderer instanceof Surface) {
			Surface surface = (Surface)renderer;
			// renderMode and renderPosition are not passed to the native render
			return RenderNative.renderAdd(surface, id);
		}

		logError("renderAdd:not child of Zmf.Render");
		return -1;
	}

	/**
	 * Take a snapshot of the specified source and save it to <code>path</code>.
	 */
	public static int snapshot(String id, int width, int height, String path) {
		if (id == null || path == null) {
			logError("Snapshot param invalid is null");
			return -1;
		}
		// Unlike most calls, this does not check that video is initialized.
		return Zmf.videoSnapshot(id, width, height, path);
	}

	/** obsoleted: use {@link #snapshot(String, int, int, String) snapshot}(..) instead. */
	public static int renderSnapshot(String id, int width, int height, String path) {
		return snapshot(id, width, height, path);
	}
	
	/**
	 * Change the render mode of the specified source in the renderer.
	 * 
	 * @return -1 if the view is not a renderer or the id is null.
	 */
	public static int renderFillMode(View v, String id, int renderMode) {
		if(id == null) {
			logError("render source is null");
			return -1;
		}
		
		trace("renderFillMode: " + id + "," + renderMode);
		if(v instanceof Render) {
			return ((Render)v).videoRenderFillMode(id, renderMode);
		}
		
		logError("renderFillMode: not child of Zmf.Render");
		return -1;
	}

	/**
	 * Replace a source in the renderer with another one.
	 *
	 * @return
	 *          0: success, -1: error.
	 */
	public static int renderReplace(View v, String id, String replacedId) {
		if(id == null || replacedId == null) {
			logError("render source is null");
			return -1;
		}
		
		trace("renderReplace: " + id + "," + replacedId);
		if(v instanceof Render) {
			return ((Render)v).videoRenderReplace(id, replacedId);
		}
		
		logError("renderReplace: not child of Zmf.Render");
		return -1;
	}

	/**
	 * Stop render an identified video in specified video renderer.
	 *
	 * @return
	 *          0: success, -1: error.
	 */
	public static int renderRemove(View v, final String id) {
		if (id == null) {
			logError("render source is null");
			return -1;
		}

		trace("renderRemove: " + id);
		// Any non-Render view, including null, falls through to the native renderer when it is
		// enabled.
		if (v != null && v instanceof Render) {
			Render r = (Render)v;
			int rc = r.videoRenderRemove(id);
			if (!r.isActive()) {
				sRenders.remove(v);
			}
			return rc;
		} else if (sSupportNativeRender && id != null) {
			return RenderNative.renderRemove(id);
		}

		logError("renderRemove: not child of Zmf.Render");
		return -1;
	}

	/**
	 * Stop render all the streams that have been added to the specified video
	 * renderer.
	 *
	 * @return
	 *          0: success, -1: error.
	 */
	public static int renderRemoveAll(View v) {
		trace("renderRemoveAll");
		if (v instanceof Render) {
			Render r = (Render)v;
			int rc = r.videoRenderRemoveAll();
			// The render is dropped from the set once it is inactive, just as in renderRemove.
			if (!r.isActive()) {
				sRenders.remove(v);
			}
			return rc;
		}

		logError("renderRemoveAll: not child of Zmf.Render");
		return -1;
	}

	/**
	 * Move the specified source inside the renderer, given in percent of
	 * the renderer's size.
	 * 
	 * @return
	 * 			0: on success, -1: on error 
	 */
	public static int renderMove(View v, String id, float leftPercent, float topPercent,
			float rightPercent, float bottomPercent) {
		trace("renderMove: " + id + ","+ leftPercent + "," + topPercent + "," + rightPercent + "," + bottomPercent);
		if(v instanceof Render) {
			if(id == null) {
				logError("render source is null");
				return -1;
			}
			
			// The percents are passed through as given, with no range check.
			return ((Render)v).videoRenderMove(id, leftPercent, topPercent, rightPercent, bottomPercent);
		}
		
		logError("renderMove: not child of Zmf.Render");
		return -1;
	}

	/**
	 * Render Effects Type: None.
	 */
	public static final int RENDER_EFFECT_NONE = 0;
	/**
	 * Render Effects Type: Blur.
	 */
	public static final int RENDER_EFFECT_BLUR = 1;
	/**
	 * Render Effects Type: Gray.
	 */
	public static final int RENDER_EFFECT_GREY = 2;

	public static final int RENDER_EFFECT_MASK = 3;
	 /**
	  * Render Effects Type: Magnifier.
	  */
	public static final int RENDER_EFFECT_MAGNIFIER = 4;
	/**
	 * Add render effect with special parameters.
	 */
	public static int renderEffect(View v, String id, int effectType, String effectParam, Object[] objs) {
		trace("renderEffect: " + id + ","+ effectType + "," + effectParam);
		if(v instanceof Render) {
			if(id == null) {
				logError("render source is null");
				return -1;
			}
			Render r = ((Render)v);
			
			JSONObject eff = null;
			if (effectParam != null) {
				JSONTokener effJson = new JSONTokener(effectParam);
				try {
					// This parses the same way as captureEffect: a null parameter gives a null
					// object, and a parse error returns -1.
					eff = (JSONObject) effJson.nextValue();
				} catch (JSONException e) {
					e.printStackTrace();
					logError("invalid:" + effectParam);
					eff = null;
					return -1;
				}
			}
			return r.videoRenderEffect(id, effectType, eff, objs);
		}
		
		logError("renderEffect: not child of Zmf.Render");
		return -1;
	}

	/** No Match. */
	public static final int RENDER_MATCH_NONE      = 0;
	/** Delay according to the capture timestamp and the current time of the render */
	public static final int RENDER_MATCH_TIMESTAMP = 1;

	/**
	 * Set the match type of the specified source with special parameters.
	 */
	public static int renderMatch(View v, String id, int type, String param, Object[] objs) {
		trace("renderMatch: " + id + ","+ type + "," + param);
		if(v instanceof Render) {
			if(id == null) {
				logError("render source is null");
				return -1;
			}
			Render r = ((Render)v);
			
			JSONObject extra = null;
			if (param != null) {
				// Extra parameters follow the same parse rules as the effect parameters.
				JSONTokener effJson = new JSONTokener(param);
				try {
					extra = (JSONObject) effJson.nextValue();
				} catch (JSONException e) {
					e.printStackTrace();
					logError("invalid:" + param);
					extra = null;
					return -1;
				}
			}
			return r.videoRenderMatch(id, type, extra, objs);
		}
		
		logError("renderMatch: not child of Zmf.Render");
		return -1;
	}

	public static int renderGetLocation(View v, String id, float[] location) {
 		trace("renderMatch: " + id);
		if(v instanceof Render) {
			if(id == null) {
				logError("render source is null");
				return -1;
			}
			Render r = ((Render)v);
			return r.videoRenderGetLocation(id, location);
		}
		
		logError("renderGetLocation: not child of Zmf.Render");
		return -1;
	}

	/** Mirror Type: NONE */
	public static final int MIRROR_NONE = 0;
	/** Mirror Type: Horizontal */
	public static final int MIRROR_HORIZONTAL = 1;
	/** Mirror Type: Vertical */
	public static final int MIRROR_VERTICAL = 2;
	/** Mirror Type: Vertical, flip from left side */
	public static final int MIRROR_FLIP_FROM_LEFT = 4;
	/** Mirror Type: Horizontal, flip from top side */
	public static final int MIRROR_FLIP_FROM_TOP = 8;
	/** Mirror Type: Adapt to the screen orientation */
	public static final int MIRROR_AUTO = 3;

	/**
	 * Change the mirror of the specified {MIRROR_NONE, MIRROR_HORIZONTAL, MIRROR_VERTICAL,
	 * MIRROR_AUTO} for the specified video render view's identification.
	 *
	 * @param v View
	 * @param id The id of the view
	 * @param mirrorType
	 *         type:
	 *  <br> - {@link #MIRROR_HORIZONTAL MIRROR_HORIZONTAL} : Horizontally mirror, seen from the user
	 *  <br> - {@link #MIRROR_VERTICAL MIRROR_VERTICAL} : Vertically mirror
	 *  <br> - {@link #MIRROR_FLIP_FROM_LEFT MIRROR_FLIP_FROM_LEFT} : Vertically mirror, flip from left side
	 *  <br> - {@link #MIRROR_FLIP_FROM_TOP MIRROR_FLIP_FROM_TOP} : Horizontally mirror, flip from top side
	 *  <br> - {@link #MIRROR_AUTO MIRROR_AUTO} : Adapt according to the screen orientation
	 *  <br> - {@link #MIRROR_NONE MIRROR_NONE} : Cancel the mirror operation
	 *
	 * @return
	 *          0: success, -1: error.<br>
	 * 			  ERROR: 1. View is not render, 2. id is null.
	 */
	public static int renderMirror(View v, String id, int mirrorType) {
		trace("renderMirror: " + id + ","+ mirrorType);
		if(v instanceof Render) {
			if(id == null) {
				logError("render source is null");
				return -1;
			}
			return ((Render)v).videoRenderMirror(id, mirrorType);
		}
		
		logError("renderMirror: not child of Zmf.Render");
		return -1;
	}

	/**
	 *
	 * @param v View
	 * @param id The id of view
	 * @param isFreeze
	 * 			true: freeze the source;
	 * 			false: unfreeze the source.
	 * @return
	 *          0: success, -1: error.<br>
	 * 			  ERROR: 1. View is not render, 2. id is null.
	 */
	public static int renderFreeze(View v, String id, boolean isFreeze) {
		trace("renderFreeze: " + id + ","+ isFreeze);
		if(v instanceof Render) {
			if(id == null) {
				logError("render source is null");
				return -1;
			}
			return ((Render)v).videoRenderFreeze(id, isFreeze);
		}

		logError("renderFreeze: not child of Zmf.Render");
		return -1;
	}

	/**
	 * Rotate the renderer by the given angle and remember it as the camera angle.
	 */
	public static int renderRotate(View v, int angle) {
		trace("renderRotate: " + angle);
		if(v instanceof Render) {
			Render r = ((Render)v);
			// sCamAngle is recorded before the render call, even if that call fails.
			sCamAngle = angle;
			return r.videoRenderRotate(angle);
		}
		
		logError("renderRotate: not child of Zmf.Render");
		return -1;
	}

	/** @hide */
	public static int captureGetOrient(String id, int[] orient) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		// orient receives the result, so it must have at least one element.
		return sCapture.getOrient(id, orient);
	}

	/** @hide */
	public static int captureGetIndex(final String id) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		return sCapture.getIndexById(id);
	}

	/**
	 * Send the video captured from camera or suchlike to zmf for further processing.
	 *
     * @param id
     *          The id of the capture.
     * @param width
     *          The width of the captured frame.
     * @param height
     *          The height of the captured frame.
     * @param format
     *          The format of the captured frame.
     * @param strides
     *          The stride of each plane.
     * @param data
     *          The data of the captured frame.
	 *
	 * @see ZmfVideo.Callback
	 */
	public static void onCapture(String id, int width, int height, int format,
	                             final int[] strides, java.nio.ByteBuffer data) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		Zmf.onVideoCapture(id, width, height, format, strides, data, null, null);
	}

	/**
	 * Send a captured frame given its Y and U strides.
	 */
	public static void onCapture(String id, int width, int height, int format,
	                             int strideY, int strideU, java.nio.ByteBuffer data) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		// The two strides are packed into the array form, and no unique id or camera info is sent.
		Zmf.onVideoCapture(id, width, height, format, new int[] { strideY, strideU}, data, null, null);
	}

	public static void onVideoCapture(String id, int width, int height, int format,
	                             final int[] strides, java.nio.ByteBuffer data,
	                             String uniqueId, int[] cameraInfo) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		Zmf.onVideoCapture(id, width, height, format, strides, data, uniqueId, cameraInfo);
	}

	/**
	 * Send a rendered frame to zmf.
	 *
	 * @param id String
     * @param width int
     * @param height int
     * @param fmt int
     * @param strideY int
     * @param strideUV int
     * @param data ByteBuffer
     *
	 */
	public static void onRender(String id, int width, int height, int fmt,
	                            int strideY, int strideUV, java.nio.ByteBuffer data) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		Zmf.onVideoRender(id, width, height, fmt, strideY, strideUV, data);
	}

	public static void onCaptureDidStop(final String id) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		trace("onCaptureDidStop: " + id);
		Zmf.onVideoCaptureDidStop(id);
	}

	/**
	 * Adds the render callback which is called with each frame to render.
	 */
	public static int renderAddCallback(ZmfVideo.RenderCallback callback) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		return Zmf.videoRenderAddCallback(callback);
	}

	/**
	 * Adds the capture callback which is called with each captured frame.
	 */
	public static int captureAddCallback(ZmfVideo.CaptureCallback callback) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		return Zmf.videoCaptureAddCallback(callback);
	}

	/**
	 * Removes the render callback which is added previously.
	 */
	public static int renderRemoveCallback(int id) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		return Zmf.videoRenderRemoveCallback(id);
	}

	/**
	 * Removes the capture callback which is added previously.
	 */
	public static int captureRemoveCallback(int id) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		return Zmf.videoCaptureRemoveCallback(id);
	}

	/** Pixel Type: I420 */
	public static final int PIXEL_I420   = 1;
	/** Pixel Type: IYUV */
	public static final int PIXEL_IYUV   = 2;
	/** Pixel Type: RGB24 */
	public static final int PIXEL_RGB24  = 3;
	/** Pixel Type: ABGR */
	public static final int PIXEL_ABGR   = 4;
	/** Pixel Type: ARGB */
	public static final int PIXEL_ARGB   = 5;
	/** Pixel Type: ARGB4444 */
	public static final int PIXEL_ARGB4444  = 6;
	/** Pixel Type: RGB565 */
	public static final int PIXEL_RGB565 = 7;
	/** Pixel Type: ARGB1555 */
	public static final int PIXEL_ARGB1555 = 8;
	/** Pixel Type: YUY2 */
	public static final int PIXEL_YUY2   = 9;
	/** Pixel Type: YV12 */
	public static final int PIXEL_YV12   = 10;
	/** Pixel Type: UYVY */
	public static final int PIXEL_UYVY   = 11;
	/** Pixel Type: MJPG */
	public static final int PIXEL_MJPG   = 12;
	/** Pixel Type: NV21 */
	public static final int PIXEL_NV21   = 13;
	/** Pixel Type: NV12 */
	public static final int PIXEL_NV12   = 14;
	/** Pixel Type: BGRA */
	public static final int PIXEL_BGRA   = 15;

	/**
	 * Convert an I420 pixel buffer to the pixel buffer of format <code>fmt</code>.
	 *
     * @param i420Frame
     *          The input i420 pixel buffer.
     * @param fmt
     *          The format of the output pixel buffer.
     * @param video
     *          The output pixel buffer.
     * @param width
     *          The width of the frame.
     * @param height
     *          The height of the frame.
	 */
	public static int convertFromI420(java.nio.ByteBuffer i420Frame, int fmt,
	                                  java.nio.ByteBuffer video, int width, int height) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		return Zmf.convertFromI420(i420Frame, fmt, video, width, height);
	}

	/**
	 * Convert captured pixel buffer <code>video</code> of format
	 * <code>fmt</code> to type-I420 pixel buffer, with no crop.
	 *
	 * @param yuv
	 * 		potential output, u&v plane offset of <code>yplane</code>
	 */
	public static int convertToI420(java.nio.ByteBuffer video, int fmt,
	                                java.nio.ByteBuffer yplane, int width, int height,
	                                int rotation, int[] yuv) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		return Zmf.convertToI420(video, fmt, yplane, width, height, rotation, 0, 0, yuv);
	}

	/**
	 * Convert captured pixel buffer <code>video</code> of format
	 * <code>fmt</code> to type-I420 pixel buffer, with no crop.
	 *
     * @param video  The pixel buffer.
     * @param fmt
	 * 		The fmt of the input video frame.
	 * @param yplane The output i420 pixel buffer.
	 * @param width The width of the frame before conversion.
	 * @param height
     *          The height of the frame before conversion.
	 */
	public static int convertToI420(java.nio.ByteBuffer video, int fmt, java.nio.ByteBuffer yplane,
			int width, int height, int rotation) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		return Zmf.convertToI420(video, fmt, yplane, width, height, rotation, 0, 0, null);
	}

	/**
	 * Convert captured pixel buffer <code>video</code> of format
	 * <code>fmt</code> to type-I420 pixel buffer
	 *
	 * @param video  The pixel buffer.
	 * @param fmt
	 *          The format of the input video frame.
	 * @param yplane
	 *          The output i420 pixel buffer.
	 * @param width
	 *          The width of the frame before conversion.
	 * @param height
	 *          The height of the frame before conversion.
	 * @param cropX cropped x offset of <code>video</code>
	 * @param cropY cropped y offset of <code>video</code>
	 * @param yuv
	 * 		potential output, u&v plane offset of <code>yplane</code>
	 */
	public static int convertToI420(java.nio.ByteBuffer video, int fmt, java.nio.ByteBuffer yplane,
	                                int width, int height, int rotation, int cropX, int cropY, int[] yuv) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		return Zmf.convertToI420(video, fmt, yplane, width, height, rotation, cropX, cropY, yuv);
	}

	/**
	 * Scale a frame in I420 form.
	 *
	 * @param src
	 *          the original frame data.
	 * @param src_width
	 *          the width of the original frame.
	 * @param src_height
	 *          the height of the original frame.
	 * @param dst
	 *          the memory for saving the scaled frame data.
	 * @param dst_width
	 *          the wanted width of the scaled frame.
	 * @param dst_height
	 *          the wanted height of the scaled frame.
	 */
	public static int scaleI420(java.nio.ByteBuffer src, int src_width, int src_height,
	                            java.nio.ByteBuffer dst, int dst_width, int dst_height) {
		if (sCapture == null) {
			logError("video not initialized");
			return -1;
		}

		return Zmf.scaleI420(src, src_width, src_height, dst, dst_width, dst_height);
	}

	/** @hide */
	public static void onRenderDidReceive(View v, int allocatedFrame, String id, int w, int h) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		trace("onRenderDidReceive: " + id + "," + w + "," + h);
		Zmf.videoRenderDidReceive(v, allocatedFrame, id, w, h);
	}

	/** @hide */
	public static void onRenderDidResize(View v, int allocatedFrame, String id, int w, int h) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		trace("onRenderDidResize: " + id + "," + w + "," + h);
		Zmf.videoRenderDidResize(v, allocatedFrame, id, w, h);
	}

	/** @hide */
	public static void onRenderDidStart(View v, int allocatedFrame, final String id,
	                                    int realWidth, int realHeight) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		trace("onRenderDidStart: " + id + "," + realWidth + "," + realHeight);
		Zmf.videoRenderDidStart(v, allocatedFrame, id, realWidth, realHeight);
	}

	public static void onRenderRequestRemove(View v, int allocatedFrame, String id) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		trace("onRenderRequestRemove: " + id);
		Zmf.onVideoRenderRequestRemove(v, allocatedFrame, id);
	}

	/**
	 * Tell that error happens in the modules of Video if error happens.
	 */
	public static void onErrorOccurred(String error) {
		// Unlike the other events, this does not check initialization.
		Zmf.videoErrorOccurred(error);
	}

	/** Video Capture Effects Type: None */
	public static final int CAPTURE_EFFECT_NONE = 0;
	/**
	 * <b>Brightness Enhancement:</b>
	 * Video Capture Effects Param: SmartExposure
	 */
	public static final int CAPTURE_EFFECT_SMART_EXPOSURE = 1;
	/**
	 * <b>Brightness Enhancement:</b>
	 * Video Capture Effects Param:GammaCorrection
	 */
	public static final int CAPTURE_EFFECT_GAMMA_CORRECTION = 1 << 1;
	/**
	 * <b>Contrast Enhancement:</b>
	 * Video Capture Effects Param:Contrast
	 */
	public static final int CAPTURE_EFFECT_CONTRAST_ENHANCE = 1 << 2;
	/**
	 * <b>Mix Effect:</b>
	 * Video Capture Effects Factor: Faceinfo
	 */
	public static final int CAPTURE_EFFECT_FACE_ENHANCE = 1 << 3;
	/**
	 * <b>Virtual Background</b>
	 * Video Capture Effects Param:Backlot
	 */
	public static final int CAPTURE_EFFECT_VIRTUAL_BACKLOT = 1 << 4;
	/**
	 * <b>Geometry Enhancement</b>
	 * Video Capture Effects Type ErtRect
	 */
	public static final int CAPTURE_EFFECT_ERT2RECT = 1 << 5;
	/**
	 * Video Capture Effects Param: PreferH264
	 */
	public static final int CAPTURE_EFFECT_PREFER_H264 = 1 << 6;
	/**
	 * Video Capture Effects Param: Brightness
	 */
	public static final int CAPTURE_EFFECT_BRIGHTNESS_NOTIFICATION = 1 << 7;

	/** @hide */
	static int[] getCamParam(final String para)
	{
		if (sCapture == null) {
			logError("video not initialized");
			return null;
		}

		return sCapture.getCamParam(para);
	}

	/** @hide */
	static void captureRequestStart(String id, int videoSourceType, int channelId, int rotationMode) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		// Callbacks are called in HashSet order, which is not the order they were added.
		for (Callback callback : sCallbacks) {
			callback.captureRequestStart(id, videoSourceType, channelId, rotationMode);
		}
	}

	/** @hide */
	static void captureRequestChange(String id, int width, int height, int orientation) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		for (Callback callback :sCallbacks) {
			callback.captureRequestChange(id, width, height, orientation);
		}
	}

	/** @hide */
	static void captureRequestStop(String id) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		for (Callback callback :sCallbacks) {
			callback.captureRequestStop(id);
		}
	}

	/** @hide */
	static void captureDidStart(String id, int videoSourceType, int channelId, int rotation) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		for (Callback callback :sCallbacks) {
			// The rotation argument goes into the width position of the callback, and
			// captureHandle is always 0.
			callback.captureDidStart(id, videoSourceType, channelId, rotation, 0);
		}
	}

	/** @hide */
	static void captureStatus(String id, int code, int state, int extra) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		for (Callback callback :sCallbacks) {
			// Only id and state reach the callbacks. code and extra are dropped.
			callback.captureStatus(id, state);
		}
	}

	/** @hide */
	static void renderRequestAdd(String id, int allocatedFrame) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		for (Callback callback :sCallbacks) {
			callback.renderRequestAdd(id, allocatedFrame);
		}
	}

	/** @hide */
	static void renderRequestRemove(View v, int allocatedFrame, String id) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		for (Callback callback :sCallbacks) {
			callback.renderRequestRemove(v, allocatedFrame, id);
		}
	}

	/**
	 * The removal is routed through Zmf for every known render that has the source, and no
	 * callbacks are called directly here.
	 */
	static void renderRequestRemove(int allocatedFrame, String id) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		for (Render render : sRenders) {
			if (render.has(id)) {
				Zmf.onVideoRenderRequestRemove((View)render, allocatedFrame, id);
			}
		}
	}

	/** @hide */
	static void renderDidReceive(View v, int orientation, String id, int realWidth, int realHeight) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		for (Callback callback :sCallbacks) {
			callback.renderDidReceive(v, orientation, id, realWidth, realHeight);
		}
	}

	/** @hide */
	static void renderDidResize(View v, int orientation, String id, int realWidth, int realHeight) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		for (Callback callback :sCallbacks) {
			callback.renderDidResize(v, orientation, id, realWidth, realHeight);
		}
	}

	/** @hide */
	static void renderDidStart(View v, int orientation, String id, int realWidth, int realHeight) {
		if (sCapture == null) {
			logError("video not initialized");
			return;
		}

		for (Callback callback :sCallbacks) {
			callback.renderDidStart(v, orientation, id, realWidth, realHeight);
		}
	}

	/** @hide */
	static void videoErrorOccurred(String error) {
			if (sCapture == null) {
					logError("video not initialized");
					return;
			}

			for (Callback callback :sCallbacks) {
					callback.videoErrorOccurred(error);
			}
	}

	/**
	 * Both masks default to ROTATION_MASK_ALL, so capture and render follow the device until a
	 * listen call narrows them.
	 */
	private static int _videoCaptureRotationMask = ROTATION_MASK_ALL;
	private static int _videoCaptureFixedAngle = 0;
	private static int _videoRenderRotationMask = ROTATION_MASK_ALL;
	private static int _videoRenderFixedAngle = 0;
	private static int _deviceOrientation = ROTATION_ANGLE_0;

	static void onDeviceRotation(int orientation) {
		// Each orientation maps to its mask bit: 0 gives 0x01, 90 gives 0x02, 180 gives 0x04, and
		// 270 gives 0x08. Callers pass multiples of 90 in 0..270.
		int rotationMask = 1 << (orientation / 90);
		if ((_videoCaptureRotationMask & rotationMask) != 0)
			_videoCaptureFixedAngle = orientation;
		if ((_videoRenderRotationMask & rotationMask) != 0)
			_videoRenderFixedAngle = orientation;
		// The device orientation is stored even when neither mask follows it, so that a later
		// listen call can reapply it.
		_deviceOrientation = orientation;
	}

	/**
	 * The listener is shared by captures and renders through two counts. It is enabled when the
	 * total first reaches 1 and disabled when it returns to 0.
	 */
	private static synchronized void enableRotation(boolean enable, boolean render, boolean stopAll) {
		if (null == sOrientationListener) {
			return;
		}

		if (enable) {
			if (render) {
				++sOrientRenderCount;
			} else {
				++sOrientCaptureCount;
			}

			// Only the step from 0 to 1 turns the listener on. Further starts just raise the
			// counts.
			if (sOrientRenderCount + sOrientCaptureCount == 1) {
				trace("start listening rotation");
				sOrientationListener.enable();
			}
		} else {
			// With nothing counted, a stop does nothing, so extra stops cannot make the counts
			// negative.
			if (sOrientRenderCount + sOrientCaptureCount == 0) {
				return;
			}

			if (render) {
				if (stopAll) {
					sOrientRenderCount = 0;
				} else if (sOrientRenderCount > 0) {
					--sOrientRenderCount;
				}
			} else {
				if (stopAll) {
					sOrientCaptureCount = 0;
				} else if (sOrientCaptureCount > 0) {
					--sOrientCaptureCount;
				}
			}

			// The listener is disabled only once both counts reach 0.
			if (sOrientRenderCount + sOrientCaptureCount == 0) {
				trace("stop listening rotation");
				sOrientationListener.disable();
			}
		}
	}

	/**
	 * Focus the capture at a point touched on the renderer.
	 * @param id the capture id shown by the renderer
	 * @param x normalized x of the point
	 * @param y normalized y of the point
	 * @return >=0: succeed, <0: failed
	 */
	public static int handleFocusMetering(String id, View view, float x, float y) {
		// The view must be a Render that knows the id, and the capture must exist.
		if (!(view instanceof Render) || id == null || sCapture == null) {
			logError("handleFocusMetering error");
			return -1;
		}

		float[] videoRenderRectPara_normal;
		int videorenderMode;
		float focusCenterX = 0.0f;
		float focusCenterY = 0.0f;

		videoRenderRectPara_normal = ((Render)view).videoRenderRectPara(id);
		videorenderMode = ((Render)view).videoRenderActualFillMode(id);
		// A missing rect or a fill mode of -1 means the render does not hold this source.
		if (videoRenderRectPara_normal == null || videorenderMode == -1) {
			logError("para of render rect is null");
			return -1;
		}

		trace("videoRenderRectPara： " + videoRenderRectPara_normal[0] +
				" " + videoRenderRectPara_normal[1] + " " + videoRenderRectPara_normal[2] + " " + videoRenderRectPara_normal[3]);
		trace("videorenderMode： " + videorenderMode);

		trace("sScreenOrient： " + sScreenOrient);
		// map the touched point to the capture's coordinates by the screen orientation
		switch (sScreenOrient) {
			// Screen orientations other than these four leave the focus point at (0, 0).
			case 0:
				focusCenterX = x;
				focusCenterY = y;
				break;
			case 90:
				// At 90 degrees the axes swap and y is mirrored. For example, a touch at (0.2,
				// 0.7) becomes (0.7, 0.8).
				focusCenterX = y;
				focusCenterY = 1 - x;
				break;
			case 180:
				// At 180 degrees both axes are mirrored. For example, (0.2, 0.7) becomes (0.8,
				// 0.3).
				focusCenterX = 1 - x;
				focusCenterY = 1 - y;
				break;
			case 270:
				// At 270 degrees the axes swap and x is mirrored. For example, (0.2, 0.7) becomes
				// (0.3, 0.2).
				focusCenterX = 1 - y;
				focusCenterY = x;
				break;
		}

		return sCapture.focusAtPoint(id, videoRenderRectPara_normal,
                videorenderMode, focusCenterX, focusCenterY);
	}

	/**
	 * Get the number of USB (UVC) cameras.
	 *
	 * @return camera count
	 */
	public static int UVCCameraGetCount() {
		if (sUVCCapture == null) {
			logError("video not initialized");
			return 0;
		}
		return sUVCCapture.getCount();
	}

	/**
	 * Get the id and name of a USB (UVC) camera, as {@link #cameraGetName(int, String[])}.
	 */
	public static int UVCCameraGetName(int index, String[] name) {
		if (sUVCCapture == null) {
			logError("video not initialized");
			return -1;
		}
		return sUVCCapture.getName(index, name);
	}

	/** The largest zoom index of a started capture, -1 when it cannot zoom. */
	public static int getMaxZoom(String id) {
		return sCapture == null ? -1 : sCapture.getMaxZoom(id);
	}

	/** The zoom index of a started capture, -1 when unknown. */
	public static int getCurrentZoom(String id) {
		return sCapture == null ? -1 : sCapture.getZoom(id);
	}

	/** Zooms a started capture to an index from 0 to {@link #getMaxZoom(String)}. */
	public static int setZoom(String id, int zoom) {
		return sCapture == null ? -1 : sCapture.setZoom(id, zoom);
	}

	/** The exposure compensation range and step of a started capture (0 when it has none). */
	public static int getMinExposureCompensation(String id) {
		return sCapture == null ? 0 : sCapture.getExposure(id, -1);
	}

	public static int getMaxExposureCompensation(String id) {
		return sCapture == null ? 0 : sCapture.getExposure(id, 1);
	}

	public static float getExposureCompensationStep(String id) {
		return sCapture == null ? 0 : sCapture.getExposureStep(id);
	}

	public static int setExposureCompensation(String id, int level) {
		return sCapture == null ? -1 : sCapture.setExposure(id, level);
	}

	/** Whether a started capture has a torch. */
	public static boolean hasFlash(String id) {
		return sCapture != null && sCapture.hasTorch(id);
	}

	/** Turns the torch of a started capture on or off. */
	public static int enableFlash(String id, boolean on) {
		return sCapture == null ? -1 : sCapture.setTorch(id, on);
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

	/**
	 * This holds counter-clockwise degrees, normally 0, 90, 180 or 270.
	 */
	static int sScreenOrient = 0;

	private static Display sDefaultDisplay;

	static private OrientationEventListener sOrientationListener;

	private static void trace(java.lang.String message) {
		logInfo(message);
	}

	private static int sOrientCaptureCount = 0;

	private static int sOrientRenderCount = 0;

	private static VideoCapture sCapture;
	/** USB (UVC) cameras; this framework starts no USB capture, so it stays null. */
	private static VideoCapture sUVCCapture;

	private static ScreenCapture sSCapture;

	private static boolean sSupportNativeRender = false;

	/**
	 * HashSet membership uses the renders' equals and hashCode, so a view is held at most once.
	 */
	private static Set<Render> sRenders = new HashSet<>();

	private static Set<Callback> sCallbacks = new HashSet<>();

	/** @hide */
	public static void logError(String message) {
		// The levels run from 3 (error) down to 0 (debug).
		Zmf.zmfLog(3, message);
	}

	/** @hide */
	public static void logWarn(String message) {
		Zmf.zmfLog(2, message);
	}

	/** @hide */
	public static void logInfo(String message) {
		Zmf.zmfLog(1, message);
	}

	/** @hide */
	public static void logDebug(String message) {
		Zmf.zmfLog(0, message);
	}

	/**
	 * Interface definition for a callback to be invoked when a frame
	 * is captured.
	 */
	public interface CaptureCallback {

        /**
         * Called when a frame is captured.
         * Do not do heavy work, especially all kinds of blocking io
         * operations here. It is better that copy the date and handled
         * in other thread.
         *
         * @param captureId
         *		  Tag of capture, ex: "0", "/dev/video0".
         * @param width
         *		  Pixel width of the frame.
         * @param height
         *		  Pixel height of the frame.
         * @param colorSpace
         *		  Represented by {@link ZmfVideo#PIXEL_I420 PIXEL_I420}, etc.
         * @param strides
         *		  Number of bytes of the line.
         * @param buffer
         *		  frame data.
         * @return
         *        return true if you are handling the frame,
         *        otherwise return false.
         */
        boolean onFrame(String captureId, int width, int height,
                        int colorSpace, int[] strides, ByteBuffer buffer);
    }

	/**
	 * Interface definition for a callback to be invoked just before a frame
	 * is rendered.
	 */
	public interface RenderCallback {
		/**
		 * Called when a frame is to be rendered.
		 * Do not do heavy work, especially all kinds of blocking io
		 * operations here. It is better that copy the date and handled
		 * in other thread.
		 *
		 * @param captureId
		 *		  Tag of capture, ex: "0", "/dev/video0".
		 * @param width
		 *		  Pixel width of the frame.
		 * @param height
		 *		  Pixel height of the frame.
		 * @param colorSpace
		 *		  Represented by {@link ZmfVideo#PIXEL_I420 PIXEL_I420}, etc.
		 * @param strideY
		 *		  Number of bytes of the y line.
		 * @param strideUV
		 *		  Number of bytes of the uv line.
		 * @param buffer
		 *		  frame data.
		 * @param requestRotation
		 *		  ZMF request rotation of this frame.
		 * @return
		 *        return true if you are handling the frame,
		 *        otherwise return false.
		 */
		boolean onFrame(String captureId, int width, int height,
						int colorSpace, int strideY, int strideUV,
						ByteBuffer buffer, int requestRotation);
	}

	/**
	 * Interface definition for callbacks of video capture and render events.
	 */
	public interface Callback {

		/**
		 * Request to start the specified capture.
		 *
		 * @param captureId
		 *		  Tag of capture, ex: "0", "/dev/video0".
		 */
		void captureRequestStart(String captureId, int videoSourceType, int channelId, int rotationMode);

		/**
		 * Request to change the specified capture.
		 *
		 * @param captureId
		 *		 Tag of capture, ex: "0", "/dev/video0".
		 */
		void captureRequestChange(String captureId, int width, int height, int fps);

		/**
		 * Indicator that specific capture stream is request to stop.
		 *
		 * @param captureId
		 *		  Tag of capture, ex: "0", "/dev/video0".
		 */
		void captureRequestStop(String captureId);

		/**
		 * Tells APP the specified capture has started.
		 *
		 * @param captureId
		 *		  Tag of capture, ex: "0", "/dev/video0".
		 */
		void captureDidStart(String captureId, int width, int height, int fps, int captureHandle);

		/**
		 * Tells APP capture devices status.
		 *
		 * @param captureId Tag of capture, ex: "0", "/dev/video0".
		 * @param state capture status.
		 */
		void captureStatus(String captureId, int state);

		/** Request to add a video render for the specified capture id.
		 *
		 *  @param captureId
		 *  		Tag of capture, ex: "0", "/dev/video0".
		 *  @param allocatedFrame
		 *  		handle of frame allocated by SDK.
		 */
		void renderRequestAdd(String captureId, int allocatedFrame);

		/**
		 * Notification when the renderer has received frames of the source.
		 *
		 * @param v
		 *		  render view.
		 * @param allocatedFrame Int
		 * @param id String
         * @param width
		 *		  Pixel width of the received frame.
		 * @param height
		 *		  Pixel height of the received frame.
		 */
		void renderDidReceive(View v, int allocatedFrame, String id, int width, int height);

		/**
		 * Notification when the size of the rendered source has changed.
		 *
		 * @param v
		 *		  render view.
		 * @param allocatedFrame int
		 * @param id String
         * @param width
		 *		  Pixel width of the received frame.
		 * @param height
		 *		  Pixel height of the received frame.
		 */
		void renderDidResize(View v, int allocatedFrame, String id, int width, int height);

		/**
		 * Notification when the renderer has started rendering the source.
		 *
		 * @param v
		 *		  render view.
		 * @param allocatedFrame int
		 * @param captureId String
         * @param width
		 *		  Pixel width of the received frame.
		 * @param height
		 *		  Pixel height of the received frame.
		 */
		void renderDidStart(View v, int allocatedFrame, String captureId, int width, int height);

		/**
		 * Request to remove the specified source from a renderer.
		 *
		 * @param v
		 *		  render view.
		 * @param allocatedFrame int
		 * @param captureId
		 *		  Tag of capture, ex: "0", "/dev/video0".
		 */
		void renderRequestRemove(View v, int allocatedFrame, String captureId);

		/**
		 * Tells that error happens in the modules of Video if error
		 * happens.
		 * @param error String
		 */
		void videoErrorOccurred(String error);
	}
}
