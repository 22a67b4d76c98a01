/*
 * Draws I420 video frames on a TextureView by converting each frame to RGBA in a Bitmap and
 * drawing that Bitmap on a locked Canvas of the view's Surface, with rotation, mirroring and fit
 * or crop scaling applied. The SurfaceTexture listener callbacks create and release that Surface,
 * and onFrame, which arrives through the callback that videoRenderStart registers, draws only
 * while the Surface exists. The videoRender* methods set the render id, fill mode, rotation and
 * mirror options that onFrame reads on the next frame, and frames carrying any other id are
 * refused. onFrame also records the chosen fill mode, crop offsets and aspect ratios, which
 * videoRenderActualFillMode and videoRenderRectPara report.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONObject;

/** TextureView based video render. */
@SuppressLint("NewApi")
class ZmfTextureView extends TextureView implements ZmfVideo.RenderCallback, TextureView.SurfaceTextureListener, Render {
    /**
     * Pixel config used for every Bitmap that onFrame creates.
     */
    Bitmap.Config mBitmapConfig;
    int mViewWidth;
    int mViewHeight;
    /**
     * -1 means no render callback is registered; videoRenderStart sets it and videoRenderStop
     * resets it.
     */
    int mHandle = -1;
    String mRenderId;

    // -2: automatic rotation
    int mOrient = -2;
    // 3: automatic mirroring
    int mCfgMirror = 3;
    /**
     * Frame size the current bitmap and buffers were allocated for; both zero means no frame has
     * arrived since videoRenderStart, which makes onFrame report onRenderDidReceive once.
     */
    int mWidth, mHeight;
    /**
     * mFullMode is the requested fill mode (-1 chooses automatically); actualFullMode is the mode
     * onFrame used for the latest frame.
     */
    int mFullMode;
    int actualFullMode;
    /**
     * Target bitmap size for the downscaled path, fitted inside the view with the frame's aspect
     * kept.
     */
    int mTempWidth, mTempHeight;
    /**
     * Written only in their own fill-mode branch, so each keeps its last value while the other
     * mode is in use; reported by videoRenderRectPara.
     */
    float syRatio, sxRatio, sx_cutoff, sy_cutoff;
    /**
     * Whether the current buffers were sized for the downscaled path; a change forces
     * reallocation.
     */
    boolean mNeedScale;

    /**
     * mBuffer receives RGBA output at 4 bytes per pixel; mtempBuffer holds the downscaled I420
     * frame.
     */
    ByteBuffer mBuffer, mtempBuffer;
    /**
     * Copy array used only when the int view of mBuffer exposes no backing array.
     */
    int mRGBA[];
    Bitmap mBitmap;
    Surface mSurface;

    public ZmfTextureView(Context view, Bitmap.Config bitmapConfig) {
        super(view);
        mBitmapConfig = bitmapConfig;
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored so onFrame can compute scale factors against the current view size.
        mViewWidth = w;
        mViewHeight = h;
    }

    @Override
    public synchronized boolean onFrame(String id, int cam, int orientation, int mirror, int width, int height, ByteBuffer data, int fmt) {
        try {
            // Frames for another id return false; an empty or zero-sized frame asks for its own
            // removal and counts as handled.
            if (!id.equals(mRenderId)) return false;
            if (data == null || width <= 0 || height <= 0) {
                ZmfVideo.onRenderRequestRemove(this, cam, id);
                return true;
            }
            // At 90 or 270 degrees the size reported to listeners is given with width and height
            // swapped.
            boolean bSwapDim = (orientation == 90 || orientation == 270);
            if (mHeight == 0 && mWidth == 0) {
                mWidth = width;
                ZmfVideo.onRenderDidReceive(this, cam, id, bSwapDim ? height : width, bSwapDim ? width : height, orientation);
            }
            // Without a Surface the frame is dropped, although mWidth was already set above, so
            // onRenderDidReceive is not repeated.
            if (mSurface == null) {
                return true;
            }
            // user rotate option
            int rotOpt = mOrient;
            // Negative mOrient means automatic. For cam 1, -2 follows the screen orientation;
            // another negative value uses the device orientation, reversed when mirror is not 1,
            // e.g. 90 becomes 270 and 0 becomes 360, which the later modulo folds back to 0.
            if (mOrient < 0) {
                if (cam == 1) {
                    if (mOrient == -2)
                        rotOpt = ZmfVideo.sScreenOrient;
                    else {
                        rotOpt = mirror == 1 ?
                                ZmfVideo.deviceOrientation() :
                                360 - (ZmfVideo.deviceOrientation() % 360);
                    }
                } else {
                    // For other cameras, -2 adds the render and screen orientations modulo 360;
                    // any other negative value means no extra rotation.
                    rotOpt = (mOrient == -2) ?
                            ((ZmfVideo.renderOrientation() + ZmfVideo.sScreenOrient) % 360) :
                            0;
                }
            }
            float sx, sy, viewWidth, viewHeight;
            viewWidth = mViewWidth;
            viewHeight = mViewHeight;
            // Example: frame orientation 90 plus rotOpt 180 gives 270.
            int realOrient = (orientation + rotOpt) % 360;
            // At 90 or 270 the frame's width runs along the view's height, so each scale divides
            // by the opposite frame side. Example: view 1080x1920, frame 640x480 at 90 gives sx =
            // 1080/480 = 2.25 and sy = 1920/640 = 3.
            if (realOrient == 90 || realOrient == 270) {
                sx = viewWidth / height;
                sy = viewHeight / width;
            } else {
                sx = viewWidth / width;
                sy = viewHeight / height;
            }
            actualFullMode = mFullMode;
            // -1: choose the fill mode from the aspect ratio difference
            if (mFullMode == -1) {
                // Auto mode crops (0) when the two scales differ by less than 30%, otherwise fits
                // (1). Example: sx 2.25, sy 3 gives 1 - 2.25/3 = 0.25, so mode 0.
                actualFullMode = 1;
                if (sx > sy) {
                    if (1.0f - sy / sx < 0.3) {
                        actualFullMode = 0;
                    }
                } else {
                    if (1.0f - sx / sy < 0.3) {
                        actualFullMode = 0;
                    }
                }
            }
            // now! sx & sy is the scale for view to fill all viewport
            if (actualFullMode == 1) {
                // Fit mode uses the smaller scale on both axes so the whole frame shows; the ratio
                // records the fraction of the view covered on the letterboxed axis, e.g. 2.25/3 =
                // 0.75, and the axis it lands on depends on the screen orientation.
                if (sx < sy) { // must down-scale sy to sx
                    if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
                        sxRatio = sx / sy;
                        syRatio = 1;
                    } else {
                        sxRatio = 1;
                        syRatio = sx / sy;
                    }
                    sy = sx;
                } else { // must down-scale sx to sy
                    if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
                        sxRatio = 1;
                        syRatio = sy / sx;
                    } else {
                        sxRatio = sy / sx;
                        syRatio = 1;
                    }
                    sx = sy;
                }
            } else {
                // Crop mode uses the larger scale on both axes so the frame covers the view; each
                // cutoff is the frame pixels trimmed per side. Example: frame 640x480, view
                // 1080x1920, sy 3, screen orientation 0 gives sx_cutoff (640 - 1920/3)/2 = 0 and
                // sy_cutoff (480 - 1080/3)/2 = 60.
                if (sx < sy) { // must zoom sx to sy
                    if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
                        sx_cutoff = (width - viewHeight / sy) / 2;
                        sy_cutoff = (height - viewWidth / sy) / 2;
                    } else {
                        sx_cutoff = (width - viewWidth / sy) / 2;
                        sy_cutoff = (height - viewHeight / sy) / 2;
                    }
                    sx = sy;
                } else { // must zoom sy to sx
                    if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
                        sx_cutoff = (width - viewHeight / sx) / 2;
                        sy_cutoff = (height - viewWidth / sx) / 2;
                    } else {
                        sx_cutoff = (width - viewWidth / sx) / 2;
                        sy_cutoff = (height - viewHeight / sx) / 2;
                    }
                    sy = sx;
                }
            }
            // user mirror option
            int mirrorOpt = mCfgMirror & 3;
            // Mode 3 is automatic: cam 1 takes the frame's own mirror value, any other camera is
            // not mirrored.
            if (mirrorOpt == 3) {
                mirrorOpt = (cam == 1) ? mirror : 0;
            }
            if (mirrorOpt != 0) {
                // The bitmap is scaled before the canvas rotates it, so at 90 or 270 the opposite
                // frame axis is negated to keep the flip on the same screen axis.
                if (realOrient == 90 || realOrient == 270) {
                    if (mirrorOpt == 1)
                        sy *= -1;
                    else if (mirrorOpt == 2)
                        sx *= -1;
                } else {
                    if (mirrorOpt == 1)
                        sx *= -1;
                    else if (mirrorOpt == 2)
                        sy *= -1;
                }
            }
            // Frame size at the drawing scale, then shrunk to fit the view in the rotated
            // orientation with aspect kept. Example: 640x480 at scale 3 is 1920x1440; at 90 the
            // view is 1920 tall and 1080 wide, so the height becomes 1080 and the width about
            // 1440.
            mTempWidth = (int) (width * Math.abs(sx));
            mTempHeight = (int) (height * Math.abs(sy));
            float tx = 0, ty = 0;
            if (realOrient == 90 || realOrient == 270) {
                float sxRate = (float) (mTempWidth * 1.0 / mViewHeight);
                float syRate = (float) (mTempHeight * 1.0 / mViewWidth);
                if (mTempWidth > mViewHeight || mTempHeight > mViewWidth) {
                    if (sxRate > syRate) {
                        mTempWidth = mViewHeight;
                        mTempHeight = (int) (mTempHeight / sxRate);
                    } else {
                        mTempHeight = mViewWidth;
                        mTempWidth = (int) (mTempWidth / syRate);
                    }
                }
            } else {
                float sxRate = (float) (mTempWidth * 1.0 / mViewWidth);
                float syRate = (float) (mTempHeight * 1.0 / mViewHeight);
                if (mTempWidth > mViewWidth || mTempHeight > mViewHeight) {
                    if (sxRate > syRate) {
                        mTempWidth = mViewWidth;
                        mTempHeight = (int) (mTempHeight / sxRate);
                    } else {
                        mTempHeight = mViewHeight;
                        mTempWidth = (int) (mTempWidth / syRate);
                    }
                }
            }
            // Downscaling the I420 frame first is chosen when the drawn size has under half the
            // frame's pixels, e.g. 480x270 drawn from 1280x720 is 129600 against 460800.
            boolean scale = (mTempWidth * mTempHeight < width * height * 0.5);
            // buffer allocate.
            if (mBitmap == null || height != mHeight || width != mWidth || mNeedScale != scale
                    || (scale && (mBitmap.getWidth() != mTempWidth || mBitmap.getHeight() != mTempHeight))) {
                // Reached with no bitmap yet, a new frame size, a switch between paths, or a new
                // scaled target size; the first allocation reports a start, later ones a resize.
                if (mBitmap == null) {
                    ZmfVideo.onRenderDidStart(this, cam, id, bSwapDim ? height : width, bSwapDim ? width : height, realOrient);
                } else {
                    ZmfVideo.onRenderDidResize(this, cam, id, bSwapDim ? height : width, bSwapDim ? width : height, realOrient);
                }
                mWidth = width;
                mHeight = height;
                mNeedScale = scale;
                if (scale) {
                    mBitmap = Bitmap.createBitmap(mTempWidth, mTempHeight, mBitmapConfig);
                    // Both buffers take 4 bytes per pixel, enough for RGBA output and more than
                    // the 1.5 bytes I420 needs.
                    mBuffer = ByteBuffer.allocateDirect(mTempWidth * mTempHeight * 4);
                    mtempBuffer = ByteBuffer.allocateDirect(mTempWidth * mTempHeight * 4);
                    // When the int view has an accessible array, setPixels reads it directly and
                    // no copy array is made.
                    if (!mBuffer.asIntBuffer().hasArray()) {
                        mRGBA = new int[mTempWidth * mTempHeight];
                    }
                    if (!mBuffer.isDirect() || !mtempBuffer.isDirect()) {
                        throw new RuntimeException("not Direct mBuffer or mtempBuffer");
                    }
                } else {
                    mBitmap = Bitmap.createBitmap(width, height, mBitmapConfig);
                    mBuffer = ByteBuffer.allocateDirect(width * height * 4);
                    if (!mBuffer.asIntBuffer().hasArray()) {
                        mRGBA = new int[width * height];
                    }
                    if (!mBuffer.isDirect()) {
                        throw new RuntimeException("not Direct mBuffer");
                    }
                }
            }
            // end allocate

            if (mBuffer == null) {
                throw new RuntimeException("no mBuffer");
            }
            if (scale) {
                if (mtempBuffer == null) {
                    throw new RuntimeException("no mtempBuffer");
                }
                // Downscale into mtempBuffer at the target size, then convert that to RGBA in
                // mBuffer.
                ZmfVideo.scaleI420(data, width, height, mtempBuffer, mTempWidth, mTempHeight);
                ZmfVideo.convertFromI420(mBuffer, 15, mtempBuffer, mTempWidth, mTempHeight);
                if (mRGBA != null) {
                    mBuffer.asIntBuffer().get(mRGBA);
                    mBitmap.setPixels(mRGBA, 0, mTempWidth, 0, 0, mTempWidth, mTempHeight);
                } else {
                    mBitmap.setPixels(mBuffer.asIntBuffer().array(), 0, mTempWidth, 0, 0, mTempWidth, mTempHeight);
                }
                // These sign values apply the mirroring to the canvas in the scaled path, since
                // the bitmap is already scaled.
                float mirFlag1 = sx / Math.abs(sx);
                // The value is +1 or -1; the bitmap is already at drawing size, so the canvas only
                // needs the sign of each scale.
                float mirFlag2 = sy / Math.abs(sy);
                Canvas canvas;
                // From API 23 a hardware-accelerated canvas is locked; older versions use a
                // software canvas over the whole Surface.
                if (Build.VERSION.SDK_INT >= 23) {
                    canvas = mSurface.lockHardwareCanvas();
                } else {
                    canvas = mSurface.lockCanvas(null);
                }
                // Move the origin to the view centre, rotate, mirror, then shift so the bitmap's
                // centre sits on the origin; the clear removes the previous frame from areas the
                // bitmap will not cover.
                canvas.translate(viewWidth / 2, viewHeight / 2);
                canvas.rotate(realOrient);
                canvas.scale(mirFlag1, mirFlag2);
                canvas.translate(-mTempWidth / 2, -mTempHeight / 2);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(mBitmap, tx, ty, null);
                mSurface.unlockCanvasAndPost(canvas);
            } else {
                // Full-size path: the bitmap has the frame's own size and the canvas applies the
                // signed sx and sy, so scaling and mirroring happen while drawing.
                ZmfVideo.convertFromI420(mBuffer, 15, data, width, height);
                if (mRGBA != null) {
                    mBuffer.asIntBuffer().get(mRGBA);
                    mBitmap.setPixels(mRGBA, 0, mWidth, 0, 0, mWidth, mHeight);
                } else {
                    mBitmap.setPixels(mBuffer.asIntBuffer().array(), 0, mWidth, 0, 0, mWidth, mHeight);
                }
                Canvas canvas;
                if (Build.VERSION.SDK_INT >= 23) {
                    canvas = mSurface.lockHardwareCanvas();
                } else {
                    canvas = mSurface.lockCanvas(null);
                }
                canvas.translate(viewWidth / 2, viewHeight / 2);
                canvas.rotate(realOrient);
                canvas.scale(sx, sy);
                canvas.translate(-width / 2, -height / 2);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(mBitmap, tx, ty, null);
                mSurface.unlockCanvasAndPost(canvas);
            }
        } catch (Throwable e) {
            // Any failure, including the allocation checks above, is logged and the frame still
            // counts as handled.
            ZmfVideo.logError("textureview failed:" + e.getMessage());
            return true;
        }
        return true;
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        // A Surface that already exists is kept rather than replaced.
        if (mSurface == null) {
            mSurface = new Surface(st);
        }
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mSurface != null) {
            // Returning true lets the TextureView release the SurfaceTexture; onFrame drops frames
            // until a new Surface appears.
            mSurface.release();
        }
        mSurface = null;
        return true;
    }

    /**
     * The surface is released and recreated on every resize.
     */
    @Override
    public synchronized void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Creates a Surface if none exists when a new texture image arrives.
        if (mSurface == null) {
            mSurface = new Surface(surfaceTexture);
        }
    }

    @Override
    public boolean has(String id) {
        // True only for the current render id, so it is false after a remove or remove-all.
        return id.equals(mRenderId);
    }

    @Override
    public boolean isActive() {
        // Counts as active while a callback is registered or an id is assigned, even if the other
        // is unset.
        return mHandle != -1 || mRenderId != null;
    }

    @Override
    public int videoRenderAdd(String id, int flags, int fillMode) {
        // Adding replaces any previous id, since this view renders one id at a time; flags are not
        // used.
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: RenderAdd renderId " + id + " renderMode %d", fillMode));
        mRenderId = id;
        mFullMode = fillMode;
        return 0;
    }

    @Override
    public int videoRenderEffect(String id, int ec, JSONObject attributes, Object[] arguments) {
        // Effects are not supported here; freeze, location, match and move below also answer -1.
        return -1;
    }

    @Override
    public int videoRenderFillMode(String id, int mode) {
        // Applies only to the current id and takes effect on the next frame.
        if (!id.equals(mRenderId)) {
            return -1;
        }
        mFullMode = mode;
        return 0;
    }

    @Override
    public int videoRenderFreeze(String id, boolean enabled) {
        return -1;
    }

    @Override
    public int videoRenderGetLocation(String id, float[] position) {
        return -1;
    }

    @Override
    public int videoRenderMatch(String id, int ec, JSONObject attributes, Object[] arguments) {
        return -1;
    }

    @Override
    public int videoRenderMirror(String id, int mode) {
        if (!id.equals(mRenderId)) {
            return -1;
        }
        // onFrame reads only the low two bits: 0 none, 1 and 2 the two flip axes, 3 automatic.
        mCfgMirror = mode;
        return 0;
    }

    @Override
    public int videoRenderMove(String id, float x, float y, float anchorX, float anchorY) {
        return -1;
    }

    @Override
    public int videoRenderRemove(String id) {
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: RenderRemove Id" + id));
        if (id.equals(mRenderId)) {
            // Later frames are refused by id, but the callback stays registered until
            // videoRenderStop.
            mRenderId = null;
        }
        return 0;
    }

    @Override
    public int videoRenderRemoveAll() {
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: RenderRemove All"));
        mRenderId = null;
        return 0;
    }

    @Override
    public int videoRenderReplace(String oldId, String newId) {
        // Keeps all buffers and options; only the id that frames must carry changes.
        if (!oldId.equals(mRenderId))
            return -1;
        mRenderId = newId;
        return 0;
    }

    @Override
    public int videoRenderRotate(int orientation) {
        // Applies regardless of id; a negative value selects one of the automatic rotations in
        // onFrame.
        mOrient = orientation;
        return 0;
    }

    @Override
    public int videoRenderStart() {
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: renderStart"));
        // Registers at most once; clearing the size and bitmap makes the next drawn frame report
        // receive and start again.
        if (mHandle == -1)
            mHandle = ZmfVideo.renderAddCallback(this);
        mWidth = 0;
        mHeight = 0;
        mBitmap = null;
        return 0;
    }

    @Override
    public int videoRenderStop() {
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: renderStop"));
        // Unregisters the callback, but the render id and buffers stay until cleared elsewhere.
        if (mHandle != -1) {
            ZmfVideo.renderRemoveCallback(mHandle);
            mHandle = -1;
        }
        return 0;
    }

    @Override
    public int videoRenderActualFillMode(String id) {
        if (has(id)) {
            // The mode onFrame resolved for the latest frame, so an automatic -1 reads as 0 or 1.
            return actualFullMode;
        } else {
            return -1;
        }
    }

    @Override
    public float[] videoRenderRectPara(String id) {
        if (has(id)) {
            // Order is crop offsets then ratios, each from the latest frame drawn in its mode.
            return new float[]{sx_cutoff, sy_cutoff, sxRatio, syRatio};
        } else {
            return null;
        }
    }
}
