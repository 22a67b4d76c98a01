/*
 * Holds one MediaProjection session and, between start and stop, runs a virtual display that
 * mirrors the screen into a two-image RGBA ImageReader on its own handler thread. Each image, at
 * most one per frame interval, is converted and passed to ZmfVideo.onVideoCapture.
 * createScreenCapture must come first, because start fails without a projection and also fails
 * while a display is already running. stop runs from the caller or from the projection's own stop
 * callback; it frees the display, the reader and the thread. start, stop and onImage lock the
 * instance, so a frame is never converted while its reader is being closed.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The screen capture of ZmfVideo, on a MediaProjection session that the application got from the
 * user: a virtual display mirrors the screen into an ImageReader, whose images go, turned into
 * I420, to the native layer under the capture id ZmfVideo.CaptureScreen.
 */
@SuppressLint("NewApi")
class ScreenCapture {

    static final String SCREEN_ID = "screen";

    private final int mDensityDpi;
    private MediaProjection mProjection;
    private HandlerThread mThread;
    private ImageReader mReader;
    private VirtualDisplay mDisplay;
    private ByteBuffer mI420;
    private long mFrameIntervalMs;
    private long mLastFrameMs;

    ScreenCapture(Context context) {
        mDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // Every instance writes the same id into this shared ZmfVideo field.
        ZmfVideo.CaptureScreen = SCREEN_ID;
    }

    int createScreenCapture(MediaProjection mp) {
        if (mp == null) {
            ZmfVideo.logError("null media projection");
            return -1;
        }
        // Any display still running on the previous projection is released, and its stop is
        // reported, before the projection is replaced.
        stop();
        mProjection = mp;
        return 0;
    }

    int destroyScreenCapture() {
        stop();
        mProjection = null;
        return 0;
    }

    synchronized int start(int width, int height, int fps) {
        if (mProjection == null) {
            ZmfVideo.logError("no screen capture session");
            return -1;
        }
        if (mDisplay != null) {
            ZmfVideo.logError("screen capture already started");
            return -1;
        }
        // Integer division: 15 fps gives 66 ms between frames. Zero or a negative fps gives 0,
        // which turns throttling off, and so does any fps above 1000.
        mFrameIntervalMs = fps > 0 ? 1000 / fps : 0;
        mThread = new HandlerThread("ZmfScreenCapture");
        mThread.start();
        Handler handler = new Handler(mThread.getLooper());
        // Only two images can be held at once; onImage takes the latest and closes it, so older
        // frames are dropped rather than queued.
        mReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        mReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                onImage(reader);
            }
        }, handler);
        try {
            // When the system or the user ends the projection, this runs stop on the handler
            // thread, which releases everything and reports the stop.
            mProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stop();
                }
            }, handler);
            mDisplay = mProjection.createVirtualDisplay("ZmfScreenCapture", width, height, mDensityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mReader.getSurface(), null, handler);
        } catch (RuntimeException e) {
            ZmfVideo.logError("screen capture failed: " + e.getMessage());
            // Both failure paths, an exception here or createVirtualDisplay returning null, end up
            // in the check below.
            mDisplay = null;
        }
        if (mDisplay == null) {
            // The capture never ran, so release is called directly and onCaptureDidStop is not
            // reported.
            release();
            return -1;
        }
        return 0;
    }

    synchronized int stop() {
        if (mDisplay == null) {
            return 0;
        }
        release();
        // This is reached only while a display is running, so a second stop, or a stop after a
        // failed start, reports nothing.
        ZmfVideo.onCaptureDidStop(SCREEN_ID);
        return 0;
    }

    private void release() {
        if (mDisplay != null) {
            // The display is released before the reader is closed, so it stops writing into the
            // reader's surface first. quitSafely lets queued image callbacks still run, and they
            // return early because mReader is then null.
            mDisplay.release();
            mDisplay = null;
        }
        if (mReader != null) {
            mReader.close();
            mReader = null;
        }
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }
    }

    private synchronized void onImage(ImageReader reader) {
        // Images from a reader that has been closed, or replaced by a later start, are ignored.
        if (reader != mReader) {
            return;
        }
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            long now = SystemClock.elapsedRealtime();
            // mLastFrameMs starts at 0, so the first image always passes. With a 66 ms interval,
            // an image arriving 40 ms after the last sent one is dropped, but it is still closed
            // below.
            if (now - mLastFrameMs < mFrameIntervalMs) {
                return;
            }
            mLastFrameMs = now;
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane plane = image.getPlanes()[0];
            // The I420 size is 1.5 bytes per pixel: 1280x720 needs 1382400 bytes. The direct
            // buffer only ever grows and is reused across frames.
            int size = width * height * 3 / 2;
            if (mI420 == null || mI420.capacity() < size) {
                mI420 = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
            }
            // wh carries the image's width and height into the conversion and on to
            // onVideoCapture. The stride passed below is counted in pixels, for example 5184 bytes
            // over 4 bytes per pixel gives 1296.
            int[] wh = new int[] { width, height };
            // RGBA bytes in memory are the ABGR pixel type; rows may be padded beyond the width
            if (0 == Zmf.convertToI420(mI420, ZmfVideo.PIXEL_ABGR, plane.getBuffer(),
                    plane.getRowStride() / plane.getPixelStride(), height, 0, 0, 0, wh)) {
                ZmfVideo.onVideoCapture(SCREEN_ID, 0, 0, 0, wh, mI420, null, null);
            }
        } finally {
            // Every acquired image is closed, throttled ones included, so the reader's two slots
            // free up again and new images keep arriving.
            image.close();
        }
    }
}
