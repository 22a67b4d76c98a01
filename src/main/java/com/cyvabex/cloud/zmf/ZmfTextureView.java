/*
 * Draws I420 video frames for a single render id onto this view's surface through a software or
 * hardware canvas. ZmfVideo calls onFrame once videoRenderStart has registered the callback.
 * onFrame checks the id, picks a rotation angle and computes per-axis scales for fit or fill mode.
 * It then applies mirroring, converts the frame to a bitmap (downscaling first when the drawn area
 * is smaller than the frame) and posts it. The surface texture callbacks create and release
 * mSurface, and the videoRender* setters store the id, fill mode, mirror and rotation that onFrame
 * reads; only onFrame and the surface callbacks are synchronized.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;

import org.json.JSONObject;

@SuppressLint("NewApi")
class ZmfTextureView extends TextureView implements ZmfVideo.RenderCallback, TextureView.SurfaceTextureListener, Render {

	public ZmfTextureView(Context context, Bitmap.Config bitmapConfig) {
		super(context);
		mBitmapConfig = bitmapConfig;
		// Until onSurfaceTextureAvailable runs, mSurface is null, so frames only report their size
		// and are not drawn.
		setSurfaceTextureListener(this);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The view size is the scaling target; before the first layout it is zero, which makes
		// both scales zero.
		mViewWidth = w;
		mViewHeight = h;
	}

	@Override
	public synchronized boolean onFrame(
		String renderId, int type, int orient, int mirror,
		int width, int height, ByteBuffer data, int length
		){
		try {
			// Frames for another id are declined with false; frames for this id return true even
			// when drawing fails.
			if (!renderId.equals(mRenderId)) {
				return false;
			}

			// A null or empty frame asks ZmfVideo to remove this render instead of drawing.
			if (null == data || width <= 0 || height <= 0) {
				ZmfVideo.onRenderRequestRemove(this, type, renderId);
				return true;
			}

			boolean reverse = (orient == 90 || orient == 270);
			// videoRenderStart zeroes mWidth and mHeight, so the received size is reported once
			// per start; it is swapped for 90/270, e.g. 640x480 at orient 90 is reported as
			// 480x640.
			if (0 == mHeight && 0 == mWidth) {
				mWidth = width;
				ZmfVideo.onRenderDidReceive(this, type, renderId,
											reverse ? height : width,
											reverse ? width : height);
			}
			if (null == mSurface)
				return true;

			// mOrient >= 0 is a fixed angle from videoRenderRotate and -2 follows the screen
			// orientation; any other negative value counter-rotates device orientation for type 1
			// (device 90 gives 270) and uses 0 otherwise.
			int angle;
			if (mOrient >= 0) {
				angle = mOrient;
			} else if (type == 1) {
				if (mOrient == -2)
					angle = ZmfVideo.sScreenOrient;
				else
					angle = (360 - ZmfVideo.deviceOrientation()) % 360;
			} else {
				if (mOrient == -2)
					angle = ((ZmfVideo.sScreenOrient + ZmfVideo.renderOrientation()) % 360);
				else
					angle = 0;
			}

			// Each scale is view size over the frame side that lands on that axis after rotation,
			// e.g. view 1080x1920, frame 640x480, ang 90 gives scale_w 1080/480 = 2.25 and scale_h
			// 1920/640 = 3.
			float scale_w = (float) mViewWidth;
			float scale_h = (float) mViewHeight;
			int ang = (orient + angle) % 360;
			if (ang == 90 || ang == 270) {
				scale_w /= height;
				scale_h /= width;
			} else {
				scale_w /= width;
				scale_h /= height;
			}

			// -1 picks a mode automatically: 0 when the aspect ratios are close, 1 otherwise
			actualFullMode = mFullMode;
			// With 2.25 and 3, 1 - 2.25/3 = 0.25 < 0.3, so mode 0 is chosen.
			if (actualFullMode == -1){
				actualFullMode = 1;
				if(scale_w > scale_h){
					if(1 - scale_h / scale_w < 0.3)
						actualFullMode = 0;
				}else{
					if(1 - scale_w / scale_h < 0.3)
						actualFullMode = 0;
				}
			}

			// Mode 1 uses the smaller scale on both axes so the whole frame fits; sxRatio/syRatio
			// give the share of the view covered, 0.75 on one axis in the example.
			if (actualFullMode == 1) {
				if (scale_w < scale_h) {
					if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
						sxRatio = scale_w / scale_h;
						syRatio = 1.0f;
					}
					else{
						sxRatio = 1.0f;
						syRatio = scale_w / scale_h;
					}
					scale_h = scale_w;
				} else {
					if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
						sxRatio = 1.0f;
						syRatio = scale_h / scale_w;
					}
					else{
						sxRatio = scale_h / scale_w;
						syRatio = 1.0f;
					}
					scale_w = scale_h;
				}
			} else {
				// Mode 0 uses the larger scale so the view is filled; the cutoffs are frame pixels
				// cropped per side, e.g. at scale 3 with sScreenOrient 0, sx_cutoff = (640 -
				// 1920/3)/2 = 0 and sy_cutoff = (480 - 1080/3)/2 = 60.
				if (scale_w < scale_h) {
					if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
						sx_cutoff = (width - mViewHeight / scale_h) / 2;
						sy_cutoff = (height - mViewWidth / scale_h) / 2;
					} else {
						sx_cutoff = (width - mViewWidth / scale_h) / 2;
						sy_cutoff = (height - mViewHeight / scale_h) / 2;
					}
					scale_w = scale_h;
				} else {
					if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
						sx_cutoff = (width - mViewHeight / scale_w) / 2;
						sy_cutoff = (height - mViewWidth / scale_w) / 2;
					} else {
						sx_cutoff = (width - mViewWidth / scale_w) / 2;
						sy_cutoff = (height - mViewHeight / scale_w) / 2;
					}
					scale_h = scale_w;
				}
			}

			// Mirror 3 means automatic, taking the frame's own flag for type 1 and none otherwise;
			// at 90/270 the axes are swapped so that 1 and 2 flip the same screen direction.
			int real_mirror = mCfgMirror & 3;
			if (real_mirror == 3) {
				real_mirror = (type == 1) ? mirror : 0;
			}
			if (real_mirror != 0) {
				if (ang == 90 || ang == 270) {
					if (real_mirror == 1)
						scale_h *= -1;
					else if (real_mirror == 2)
						scale_w *= -1;
				} else {
					if (real_mirror == 1)
						scale_w *= -1;
					else if (real_mirror == 2)
						scale_h *= -1;
				}
			}
			// The drawn size in view pixels is frame size times the absolute scale, e.g. 640x480
			// at 3 gives 1920x1440.
			if (ang == 90 || ang == 270) {
				mTempWidth = (int) (width * Math.abs(scale_w));
				mTempHeight = (int) (height * Math.abs(scale_h));
			} else {
				mTempWidth = (int) (width * Math.abs(scale_w));
				mTempHeight = (int) (height * Math.abs(scale_h));
			}

			// Only downscaling is done in software; when the drawn area is at least the frame
			// area, the canvas scales the full-size bitmap.
			boolean nowNeedScale = ((mTempWidth * mTempHeight) < (width * height));
			// Buffers and the bitmap are rebuilt when the frame size or the scaled target size
			// changes or when switching between the scaled and unscaled paths, because both paths
			// need different buffer sizes.
			if (null == mBitmap || height != mHeight || width != mWidth || mNeedScale != nowNeedScale
					|| (nowNeedScale && (mBitmap.getWidth() != mTempWidth || mBitmap.getHeight() != mTempHeight))) {
				// The first bitmap after videoRenderStart reports a start, later rebuilds report a
				// resize.
				if (null == mBitmap) {
					ZmfVideo.onRenderDidStart(this, type, renderId, reverse ? height : width,
											  reverse ? width : height);
				} else {
					ZmfVideo.onRenderDidResize(this, type, renderId, reverse ? height : width,
											   reverse ? width : height);
				}
				mWidth = width;
				mHeight = height;

				mNeedScale = nowNeedScale;
				if (mNeedScale) {
					mBitmap = Bitmap.createBitmap(mTempWidth, mTempHeight, mBitmapConfig);
					mBuffer = ByteBuffer.allocateDirect(mTempWidth * mTempHeight * 4);
					mtempBuffer = ByteBuffer.allocateDirect(mTempWidth * mTempHeight * 4);
					// When the int view of the direct buffer has no backing array, pixels are
					// copied out through mRGBA.
					if (!mBuffer.asIntBuffer().hasArray())
						mRGBA = new int[mTempWidth * mTempHeight];
					if (!mBuffer.isDirect() || !mtempBuffer.isDirect()) {
						throw new RuntimeException("not Direct mBuffer or mtempBuffer");
					}
				} else {
					mBitmap = Bitmap.createBitmap(width, height, mBitmapConfig);
					mBuffer = ByteBuffer.allocateDirect(width * height * 4);
					if (!mBuffer.asIntBuffer().hasArray())
						mRGBA = new int[width * height];
					if (!mBuffer.isDirect()) {
						throw new RuntimeException("not Direct mBuffer");
					}
				}
			}
			if (null == mBuffer)
				throw new RuntimeException("no mBuffer");

			if (mNeedScale) {
				if (null == mtempBuffer)
					throw new RuntimeException("no mtempBuffer");
				// The frame is shrunk to the target size in mtempBuffer, then converted into
				// four-byte pixels in mBuffer.
				ZmfVideo.scaleI420(data, width, height, mtempBuffer, mTempWidth, mTempHeight);
				ZmfVideo.convertFromI420(mBuffer, 15,
										 mtempBuffer, mTempWidth, mTempHeight);

				if (mRGBA != null) {
					mBuffer.asIntBuffer().get(mRGBA);
					mBitmap.setPixels(mRGBA, 0 /* offset */, mTempWidth /* stride */, 0, 0,
									  mTempWidth, mTempHeight);
				}
				else
					mBitmap.setPixels(mBuffer.asIntBuffer().array(), 0 /* offset */, mTempWidth /* stride */, 0, 0,
									  mTempWidth, mTempHeight);
				// The bitmap already has the target size, so only the sign from mirroring is kept,
				// e.g. -3 becomes -1.
				scale_w /= Math.abs(scale_w);
				scale_h /= Math.abs(scale_h);
				Canvas canvas;
				// lockHardwareCanvas is used from API 23; older versions lock a software canvas.
				if (Build.VERSION.SDK_INT >= 23) {
					canvas = mSurface.lockHardwareCanvas();
				} else {
					canvas = mSurface.lockCanvas(null /* inOutDirty */);
				}
				// Canvas transforms apply to the bitmap in reverse order: centre it on the origin,
				// scale, rotate, then move it to the view centre.
				canvas.translate(mViewWidth / 2f, mViewHeight / 2f);
				canvas.rotate(ang);
				canvas.scale(scale_w, scale_h);
				canvas.translate(-mTempWidth / 2, -mTempHeight / 2);
				canvas.drawBitmap(mBitmap, 0 /* left */, 0 /* top */, null /* paint */);
				mSurface.unlockCanvasAndPost(canvas);
			} else {
				ZmfVideo.convertFromI420(mBuffer, 15,
										 data, width, height);
				if(mRGBA != null) {
					mBuffer.asIntBuffer().get(mRGBA);
					mBitmap.setPixels(mRGBA, 0 /* offset */, mWidth /* stride */, 0, 0, mWidth, mHeight);
				}
				else
					mBitmap.setPixels(mBuffer.asIntBuffer().array(), 0 /* offset */, mWidth /* stride */, 0, 0, mWidth, mHeight);
				Canvas canvas;
				if (Build.VERSION.SDK_INT >= 23) {
					canvas = mSurface.lockHardwareCanvas();
				} else {
					canvas = mSurface.lockCanvas(null /* inOutDirty */);
				}
				canvas.translate(mViewWidth / 2f, mViewHeight / 2f);
				canvas.rotate(ang);
				canvas.scale(scale_w, scale_h);
				canvas.translate(-width / 2, -height / 2);
				canvas.drawBitmap(mBitmap, 0 /* left */, 0 /* top */, null /* paint */);
				mSurface.unlockCanvasAndPost(canvas);
			}
		} catch (Throwable ex) {
			// Every failure, including an unavailable canvas, is logged and the frame is dropped.
			ZmfVideo.logError("textureview failed:" + ex.getMessage());
		}
		return true;
	}

	@Override
	public synchronized void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// An existing wrapper is kept, so a second call creates no new Surface.
		if (null == mSurface)
			mSurface = new Surface(surface);
	}

	@Override
	public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (null != mSurface) {
			mSurface.release();
		}
		mSurface = null;
		// Returning true lets the view release the SurfaceTexture; the Surface
		// wrapper is released here and cleared so frames stop drawing.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public boolean has(String id) {
		return id.equals(mRenderId);
	}

	@Override
	public boolean isActive() {
		// The view counts as active while it holds a callback handle or a render id.
		return mHandle != -1 || mRenderId != null;
	}

	@Override
	public int videoRenderAdd(String id, int type, int fill_mode) {
		// Any previous id is replaced, because the view draws only one id; type is not used.
		mRenderId = id;
		mFullMode = fill_mode;
		return 0;
	}

	@Override
	public int videoRenderEffect(String id, int type, JSONObject configuration, Object[] objs) {
		// Operations that return -1 do nothing here.
		return -1;
	}

	@Override
	public int videoRenderFillMode(String id, int fill_mode) {
		if (!id.equals(mRenderId))
			return -1;
		mFullMode = fill_mode;
		return 0;
	}

	@Override
	public int videoRenderFreeze(String id, boolean enable) {
		return -1;
	}

	@Override
	public int videoRenderGetLocation(String id, float[] location) {
		return -1;
	}

	@Override
	public int videoRenderMatch(String id, int match, JSONObject params, Object[] obj) {
		return -1;
	}

	@Override
	public int videoRenderMirror(String id, int mirror) {
		if (!id.equals(mRenderId))
			return -1;
		mCfgMirror = mirror;
		return 0;
	}

	@Override
	public int videoRenderMove(String id, float src_x, float src_y, float des_x, float des_y) {
		return -1;
	}

	@Override
	public int videoRenderRemove(String id) {
		// Removing a different id changes nothing but still returns 0.
		if (id.equals(mRenderId)) {
			mRenderId = null;
		}
		return 0;
	}

	@Override
	public int videoRenderRemoveAll() {
		mRenderId = null;
		return 0;
	}

	@Override
	public int videoRenderReplace(String old_id, String new_id) {
		if (!old_id.equals(mRenderId))
			return -1;
		mRenderId = new_id;
		return 0;
	}

	@Override
	public int videoRenderRotate(int orient) {
		mOrient = orient;
		return 0;
	}

	@Override
	public int videoRenderStart() {
		// The callback is registered once; clearing the size and bitmap makes the next frame
		// report receipt and start again.
		if (mHandle == -1) {
			mHandle = ZmfVideo.renderAddCallback(this);
		}

		mWidth = 0;
		mHeight = 0;
		mBitmap = null;
		return 0;
	}

	@Override
	public int videoRenderStop() {
		// -1 marks that no callback is registered, so a repeated stop does nothing.
		if (mHandle != -1) {
			ZmfVideo.renderRemoveCallback(mHandle);
			mHandle = -1;
		}
		return 0;
	}

	@Override
	public int videoRenderActualFillMode(String id) {
		if(this.has(id))
			return this.actualFullMode;
		return -1;
	}

	@Override
	public float[] videoRenderRectPara(String id) {
		if(this.has(id)){
			// Each mode writes only its own pair of fields, so the pair for the other mode keeps
			// older values.
			return new float[]{sx_cutoff, sy_cutoff, sxRatio, syRatio};
		}
		return null;
	}


	/**
	 * Four-byte-per-pixel output of convertFromI420, sized like the bitmap.
	 */
	ByteBuffer mBuffer;
	/**
	 * Downscaled I420 frame, allocated only on the scaled path.
	 */
	ByteBuffer mtempBuffer;
	int[] mRGBA;
	/**
	 * Handle returned by renderAddCallback, or -1 when no callback is registered.
	 */
	int mHandle = -1;
	/**
	 * Size of the last frame; zero means no frame has arrived since start.
	 */
	int mWidth;
	int mHeight;
	int mTempWidth;
	int mTempHeight;


	Surface mSurface;
	int mViewWidth;
	int mViewHeight;
	boolean mNeedScale;

	Bitmap.Config mBitmapConfig;
	Bitmap mBitmap;

	float sx_cutoff;
	float sy_cutoff;
	float sxRatio;
	float syRatio;


	String mRenderId;
	int mFullMode;
	int actualFullMode;

	/**
	 * -2 makes the angle follow the screen orientation until videoRenderRotate sets another value.
	 */
	int mOrient = -2;
	/**
	 * 3 selects automatic mirroring by default.
	 */
	int mCfgMirror = 3;
}
