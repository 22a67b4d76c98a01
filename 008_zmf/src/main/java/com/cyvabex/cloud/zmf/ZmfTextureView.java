/*
 * Shows incoming I420 video frames on a TextureView: each frame is converted to ARGB pixels in a
 * Bitmap, and the Bitmap is drawn onto a Surface built from the view's SurfaceTexture. The render
 * control calls set the values that onFrame reads for each frame: the render id, orientation,
 * mirror mode and fill mode. videoRenderStart registers the view with ZmfVideo, and frames then
 * arrive through onFrame. onFrame and the surface create and destroy callbacks are synchronized on
 * the view, so the Surface cannot be released while a frame is being drawn. Each frame recomputes
 * its rotation, scale and crop or letterbox figures, and videoRenderActualFillMode and
 * videoRenderRectPara report them.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("NewApi")
class ZmfTextureView extends TextureView implements ZmfVideo.RenderCallback, TextureView.SurfaceTextureListener, Render {

    /**
     * Callback handle from ZmfVideo.renderAddCallback; -1 means the view is not registered for
     * frames.
     */
    int mHandle = -1;
    /**
     * Last frame size in source pixels; both set to 0 by videoRenderStart so the next frame is
     * treated as a first frame.
     */
    int mWidth;
    int mHeight;
    Surface mSurface;

    /**
     * Bitmap that is drawn each frame, sized to the frame or to the scaled target; mBuffer holds
     * its ARGB bytes and mtempBuffer holds the scaled I420 frame.
     */
    Bitmap mBitmap;
    ByteBuffer mBuffer;
    ByteBuffer mtempBuffer;
    /**
     * Int copy of mBuffer, needed because a direct buffer exposes no backing array for setPixels.
     */
    int[] mRGBA;

    /**
     * View size taken from onSizeChanged; the scale factors fit the frame into it.
     */
    int mViewWidth;
    int mViewHeight;

    /**
     * Orientation set by videoRenderRotate: 0 or more is used as is, -2 (the default) follows the
     * screen orientation, and other negatives follow the device or give 0, depending on the frame
     * type.
     */
    int mOrient = -2;
    /**
     * Fill mode requested through videoRenderAdd or videoRenderFillMode; -1 asks onFrame to choose
     * one per frame.
     */
    int mFullMode;
    /**
     * Only its low two bits are read: 0 no flip, 1 and 2 flip one screen axis each, 3 follows the
     * device mirror state for type 1 frames.
     */
    int mCfgMirror = 3;
    /* target (scaled size of frame) */
    int mTempWidth;
    int mTempHeight;

    String mRenderId;

    /**
     * Letterbox ratios are written only in fill mode 1, and crop offsets only in the other mode,
     * so each keeps its last value while the other mode is in use.
     */
    float sxRatio;
    float syRatio;
    float sx_cutoff;
    float sy_cutoff;
    int actualFullMode;

    Bitmap.Config mBitmapConfig;
    boolean mNeedScale;

    public ZmfTextureView(Context context, Bitmap.Config config) {
        super(context);
        mBitmapConfig = config;
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    mViewWidth = w;
    mViewHeight = h;
    }


    @Override
    public synchronized boolean onFrame(String renderId, int type, int rotate, int deviceMirrorState,
                                        int width, int height, ByteBuffer yuv, int style) {

        try {

            // A frame for another render id is refused with false; every other path, including
            // failures, returns true.
            if (!renderId.equals(mRenderId))
                return false;

            // An empty or sizeless frame asks ZmfVideo to remove this render instead of drawing.
            if (yuv == null || width <= 0 || height <= 0) {
                ZmfVideo.onRenderRequestRemove(this, type, renderId);
                return true;
            }

            // callbacks report the frame size as displayed after rotation
            boolean rotated = rotate == 90 || rotate == 270;

            // mHeight stays 0 here, so the size check further down still rebuilds the bitmap on
            // this same frame and raises onRenderDidStart.
            if (mHeight == 0 && mWidth == 0) {
                mWidth = width;
                ZmfVideo.onRenderDidReceive(this, type, renderId, rotated ? height : width, rotated ? width : height);
            }

            // Frames that arrive before onSurfaceTextureAvailable are dropped after the size has
            // been reported.
            if (mSurface == null)
                return true;

            int deg = mOrient;
            if (deg < 0){
                if(type == 1){
                    if(mOrient == -2){
                        deg = ZmfVideo.sScreenOrient;
                    }else{
                        deg = ZmfVideo.deviceOrientation();
                        // Turns the device angle into the opposite rotation, for example 90
                        // becomes 270.
                        deg = (360 - deg)%360;
                    }
                }else{
                    if(mOrient == -2){
                        deg = (ZmfVideo.sScreenOrient + ZmfVideo.renderOrientation()) % 360;
                    }else{
                        deg = 0;
                    }
                }
            }

            final float viewWidth = mViewWidth;
            final float viewHeight = mViewHeight;

            float sx, sy;

            // Total turn applied on the canvas; at 90 or 270 the frame's width lies along the
            // view's height, so the axes are swapped when dividing.
            int rotate_deg = (rotate + deg) % 360;
            if(rotate_deg == 90 || rotate_deg == 270){
                sx = viewWidth / height;
                sy = viewHeight / width;
            }else {
                sx = viewWidth / width;
                sy = viewHeight / height;

            }

            actualFullMode = mFullMode;
            // Auto mode picks 1 (fit) unless the two scales differ by less than 30%. Example: view
            // 1080x1920, frame 640x480 rotated 90 gives sx 2.25 and sy 3; 1 - 2.25/3 = 0.25 < 0.3,
            // so mode 0 is chosen.
            if(actualFullMode == -1){
                actualFullMode = 1;
                if(sx > sy){
                    if(1 -  sy / sx < 0.3){
                        actualFullMode = 0;
                    }
                }else{
                    if(1 -  sx / sy < 0.3){
                        actualFullMode = 0;
                    }
                }
            }

            // Mode 1 scales both axes by the smaller factor so the whole frame fits, and records
            // which fraction of the view each axis covers.
            if(actualFullMode == 1) {

                if( sx < sy ) {
                    if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
                        sxRatio = sx/sy;
                        syRatio = 1;
                    }else {
                        sxRatio = 1;
                        syRatio = sx/sy;
                    }
                    sy = sx;
                }else{
                    if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
                        sxRatio = 1;
                        syRatio = sy / sx ;
                    }else {
                        sxRatio = sy / sx ;
                        syRatio = 1;
                    }
                    sx = sy;
                }

            } else {
                // Other modes scale by the larger factor so the view is filled, and record how
                // many frame pixels are cut from each side. With the example above and screen
                // orientation 0: sx_cutoff = (640 - 1920/3)/2 = 0 and sy_cutoff = (480 - 1080/3)/2
                // = 60.
                if( sx < sy ) {
                    if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
                        sx_cutoff = (width - viewHeight / sy) / 2;
                        sy_cutoff = (height - viewWidth / sy) / 2;
                    }else {
                        sx_cutoff = (width - viewWidth / sy) / 2;
                        sy_cutoff = (height - viewHeight / sy) / 2;
                    }
                    sx = sy;

                }else{
                    if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
                        sx_cutoff = (width - viewHeight / sx) / 2;
                        sy_cutoff = (height - viewWidth / sx) / 2;
                    }else {
                        sx_cutoff = (width - viewWidth / sx) / 2;
                        sy_cutoff = (height - viewHeight / sx) / 2;
                    }
                    sy = sx;
                }
            }

            // Mirror
            int mirrorState = mCfgMirror & 3;
            if (mirrorState == 3) {
                mirrorState = (type == 1) ? deviceMirrorState : 0;
            }
            if (mirrorState != 0) {
                // The scale is applied after the canvas rotation, so at 90 or 270 degrees the flip
                // goes on the other frame axis to land on the same screen axis.
                if(rotate_deg == 90 || rotate_deg == 270) {
                    if (mirrorState == 1) {
                        sy *= -1f;
                    } else if (mirrorState == 2) {
                        sx *= -1f;
                    }
                }else {
                    if (mirrorState == 1) {
                        sx *= -1f;
                    } else if (mirrorState == 2) {
                        sy *= -1f;
                    }
                }
            }

            mTempWidth =  (int)(width * Math.abs(sx));
            mTempHeight = (int)(height * Math.abs(sy));

            // Downscales in YUV first when the drawn frame covers less than half the source
            // pixels. Example: 1280x720 shown at 0.375 gives 480x270 = 129600, below 460800, so
            // the scaled path is taken.
            boolean needScale = mTempWidth * mTempHeight < width * height * 0.5;

            // Bitmap and buffers are rebuilt on first frame, size change, a switch of scaling
            // path, or a target size change on the scaled path.
            if (mBitmap == null || height != mHeight || width != mWidth
                    || mNeedScale != needScale
                    || (needScale && (mBitmap.getWidth() != mTempWidth || mBitmap.getHeight() != mTempHeight))) {
                if (mBitmap == null) {
                    ZmfVideo.onRenderDidStart(this, type, renderId, rotated ? height : width, rotated ? width : height);
                } else {
                    ZmfVideo.onRenderDidResize(this, type, renderId, rotated ? height : width, rotated ? width : height);
                }

                mWidth = width;
                mHeight = height;

                mNeedScale = needScale;
                // ARGB needs 4 bytes per pixel; the scaled I420 buffer gets the same size, which
                // is more than its 1.5 bytes per pixel.
                if (needScale) {
                    mBitmap = Bitmap.createBitmap(mTempWidth, mTempHeight, mBitmapConfig);
                    mBuffer = ByteBuffer.allocateDirect(mTempWidth * mTempHeight * 4);
                    mtempBuffer = ByteBuffer.allocateDirect(mTempWidth * mTempHeight * 4);
                    Buffer temp = mBuffer.asIntBuffer();
                    if(!temp.hasArray())
                        mRGBA = new int[mTempWidth * mTempHeight];
                    if (!mBuffer.isDirect() || (!mtempBuffer.isDirect()))
                        throw new RuntimeException("not Direct mBuffer or mtempBuffer");
                } else {
                    mBitmap = Bitmap.createBitmap(width, height, mBitmapConfig);
                    mBuffer = ByteBuffer.allocateDirect(width * height * 4);
                    Buffer temp = mBuffer.asIntBuffer();
                    if(!temp.hasArray())
                        mRGBA = new int[width * height];
                    if(!mBuffer.isDirect())
                        throw new RuntimeException("not Direct mBuffer");
                }
            }
            if (mBuffer == null)
                throw new RuntimeException("no mBuffer");

            if (needScale) {
                if (mtempBuffer == null)
                    throw new RuntimeException("no mtempBuffer");
                // The frame is first reduced to the target size in I420, then converted to ARGB
                // into mBuffer.
                ZmfVideo.scaleI420(yuv, width, height, mtempBuffer, mTempWidth, mTempHeight);

                ZmfVideo.convertFromI420(mBuffer, 15, mtempBuffer, mTempWidth, mTempHeight);
                if (mRGBA != null) {
                    mBuffer.asIntBuffer().get(mRGBA);
                    mBitmap.setPixels(mRGBA, 0, mTempWidth, 0, 0, mTempWidth, mTempHeight);
                } else {
                    mBitmap.setPixels(mBuffer.asIntBuffer().array(), 0, mTempWidth, 0, 0,
                            mTempWidth, mTempHeight);
                }

                // The bitmap already has the target size, so only the sign of each scale is kept,
                // to carry the mirror flip.
                float signx = sx / (float) Math.abs(sx);
                float signy = sy / (float) Math.abs(sy);

                Canvas canvas = null;
                // From API 23 a hardware canvas is locked; older versions use the software
                // lockCanvas.
                if (Build.VERSION.SDK_INT >= 23) {
                    canvas = mSurface.lockHardwareCanvas();
                } else {
                    canvas = mSurface.lockCanvas(null);
                }
                // Moves the origin to the view centre, rotates and scales there, then shifts by
                // half the bitmap so the frame is drawn centred.
                canvas.translate(viewWidth / 2, viewHeight / 2);
                canvas.rotate(rotate_deg);
                canvas.scale(signx, signy);
                canvas.translate(-mTempWidth / 2, -mTempHeight / 2);
                canvas.drawBitmap(mBitmap, 0, 0, (Paint) null);
                mSurface.unlockCanvasAndPost(canvas);

            } else {
                // Without downscaling the full-size bitmap is drawn, and the canvas applies the
                // whole scale, including any mirror sign.
                ZmfVideo.convertFromI420(mBuffer, 15, yuv, width, height);
                if (mRGBA != null) {
                    mBuffer.asIntBuffer().get(mRGBA);
                    mBitmap.setPixels(mRGBA, 0, mWidth, 0, 0, mWidth, mHeight);
                } else {
                    mBitmap.setPixels(mBuffer.asIntBuffer().array(), 0, mWidth, 0, 0, mWidth, mHeight);
                }

                Canvas canvas = null;
                if (Build.VERSION.SDK_INT >= 23) {
                    canvas = mSurface.lockHardwareCanvas();
                } else {
                    canvas = mSurface.lockCanvas(null);
                }
                canvas.translate(viewWidth / 2, viewHeight / 2);
                canvas.rotate(rotate_deg);
                canvas.scale(sx, sy);
                canvas.translate(-width / 2, -height / 2);
                canvas.drawBitmap(mBitmap, 0, 0, (Paint) null);
                mSurface.unlockCanvasAndPost(canvas);

            }
        }catch(Throwable e){
            // Any failure drops only this frame: it is logged and the method still returns true.
            ZmfVideo.logError("textureview failed:" + e.getMessage());
        }
        return true;
    }

    // TextureView.SurfaceTextureListener -

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The Surface is created once per SurfaceTexture and is cleared again in
        // onSurfaceTextureDestroyed.
        if (mSurface == null) {
            mSurface = new Surface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mSurface != null) {
            mSurface.release();
        }

        mSurface = null;
        // Returning true lets the view release the SurfaceTexture; only the Surface made from it
        // is released here.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // Render -

    @Override
    public boolean has(String renderId) {
        return renderId.equals(mRenderId);
    }

    @Override
    public boolean isActive() {
        // A view counts as active while it is registered for frames or holds a render id.
        return mHandle != -1 || mRenderId != null ;
    }

    @Override
    public int videoRenderAdd(String renderId, int style ,int fillMode) {
        // Style is ignored; only the id and the fill mode are stored, and -1 lets onFrame choose
        // the mode.
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: RenderAdd renderId " + renderId + " renderMode %d", fillMode));
        mRenderId = renderId;
        mFullMode = fillMode;
        return 0;
    }

    @Override
    public int videoRenderEffect(String renderId, int effectType, JSONObject effectJson, Object[] effectRects) {
        // Effects are not handled by this view and report -1; the same holds for freeze, location,
        // match and move.
        return -1;
    }

    @Override
    public int videoRenderFillMode(String renderId, int fillMode) {
        // Changes apply only to the current render id and take effect from the next frame.
        if (!renderId.equals(mRenderId))
            return  -1;
        mFullMode = fillMode;
        return 0;
    }

    @Override
    public int videoRenderFreeze(String renderId, boolean freeze) {
        return -1;
    }

    @Override
    public int videoRenderGetLocation(String renderId, float[] locationRect) {
        return -1;
    }

    @Override
    public int videoRenderMatch(String renderId, int effectType, JSONObject effectJson, Object[] effectRects) {
        return -1;
    }

    @Override
    public int videoRenderMirror(String renderId, int mirrorState) {
        if (!renderId.equals(mRenderId))
            return  -1;
        // Values are masked to two bits in onFrame; 3 restores following the device.
        mCfgMirror = mirrorState;
        return 0;
    }

    @Override
    public int videoRenderMove(String renderId, float top, float left, float bottom, float right) {
        return -1;
    }

    @Override
    public int videoRenderRemove(String renderId) {
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: RenderRemove Id" + renderId));
        // A different id is ignored but still returns 0; once the id is cleared, onFrame refuses
        // every frame.
        if (renderId.equals(mRenderId))
            mRenderId = null;
        return 0;
    }

    @Override
    public int videoRenderRemoveAll() {
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: RenderRemove All"));
        mRenderId = null;
        return 0;
    }

    @Override
    public int videoRenderReplace(String srcRenderId, String dstRenderId) {
        if (!srcRenderId.equals(mRenderId))
            return  -1;
        // Only the id changes; the bitmap and the geometry of the last frame are kept for the new
        // id.
        mRenderId = dstRenderId;
        return 0;
    }
    @Override
    public int videoRenderRotate(int degree) {
        // Applies to every render id, since only the degree is given.
        mOrient = degree;
        return 0;
    }
    @Override
    public int videoRenderStart() {
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: renderStart"));
        // Registers the callback at most once; calling it again only resets the frame state.
        if (mHandle == -1) {
            mHandle = ZmfVideo.renderAddCallback(this);
        }
        // Clearing the size and the bitmap makes the next frame report onRenderDidReceive and
        // onRenderDidStart again.
        mWidth = 0;
        mHeight = 0;
        mBitmap = null;
        return 0;
    }

    @Override
    public int videoRenderStop() {
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: renderStop"));
        // Stops frame delivery; the bitmap and buffers stay allocated until the next
        // videoRenderStart.
        if (mHandle != -1) {
            ZmfVideo.renderRemoveCallback(mHandle);
            mHandle = -1;
        }
        return 0;
    }

    @Override
    public int videoRenderActualFillMode(String renderId){
        if (has(renderId)) {
            // Mode chosen on the most recent frame, which is 0 before any frame has been drawn.
            return actualFullMode;
        }
        return  -1;
    }

    @Override
    public float[] videoRenderRectPara(String renderId){
        if (!has(renderId)) {
            return null;
        }

        // Layout is crop x, crop y, ratio x, ratio y; which pair is current depends on the last
        // fill mode.
        float[] rectpare = new float[4];
        rectpare[0] = sx_cutoff;
        rectpare[1] = sy_cutoff;
        rectpare[2] = sxRatio;
        rectpare[3] = syRatio;

        return rectpare;
    }
}
