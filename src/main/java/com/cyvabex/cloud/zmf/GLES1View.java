/*
 * Renders video layers through the OpenGL ES 1 fixed pipeline. For each frame, onLayerPrepare
 * converts the layer's I420 buffer into an RGBA direct buffer, makes the texture when asked and
 * uploads the pixels. onLayerDraw then draws one textured quad from the vertex buffer that GLView
 * has bound. The surface callbacks drop old GL handles when a new context appears and let GLView
 * allocate fresh ones once the size is known.
 */
package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

/**
 * The video render view for devices with OpenGL ES 1 only: each layer's I420 frame is turned into
 * RGBA and drawn as one texture through the fixed pipeline. It has no render effects.
 */
class GLES1View extends GLView implements GLSurfaceView.Renderer {
    public GLES1View(Context context) {
        super(context);
        // GLSurfaceView requires the client version to be set before setRenderer, so these two
        // calls must stay in this order.
        setEGLContextClientVersion(1);
        setRenderer(this);
        // With RENDERMODE_WHEN_DIRTY, a frame is drawn only after requestRender, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    void onLayerPrepare(Layer layer, boolean newFrame, boolean newTex, boolean upload) {
        if (newFrame) {
            // Four bytes per pixel: a 640x480 frame needs 640*480*4 = 1,228,800 bytes. The buffer
            // is reused while its capacity is large enough and is replaced only when it must grow.
            int size = layer.bufWidth * layer.bufHeight * 4;
            if (layer.texBuf == null || layer.texBuf.capacity() < size) {
                try {
                    layer.texBuf = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
                } catch (Throwable t) {
                    ZmfVideo.logError("Failed to allocateDirect()");
                    // If allocation fails, the method returns early, so no texture is made or
                    // uploaded during this call.
                    return;
                }
            }
            // RGBA bytes in memory are the ABGR pixel type
            if (0 != ZmfVideo.convertFromI420(layer.texBuf, ZmfVideo.PIXEL_ABGR, layer.yuvBuf,
                    layer.bufWidth, layer.bufHeight)) {
                ZmfVideo.logError("convert failed");
                return;
            }
        }
        // The old texture is deleted first, then storage of texWidth by texHeight is reserved with
        // null data; the pixels arrive later through glTexSubImage2D.
        if (newTex) {
            if (layer.texId != null) {
                GLES10.glDeleteTextures(layer.texId.length, layer.texId, 0);
            }
            layer.texId = new int[1];
            GLES10.glGenTextures(1, layer.texId, 0);
            GLES10.glBindTexture(GL10.GL_TEXTURE_2D, layer.texId[0]);
            GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            GLES10.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, layer.texWidth, layer.texHeight, 0,
                    GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
            checkGlError("glTexImage2D");
        }
        // This step uses texId[0], so an earlier call must have run with newTex. The frame fills
        // only the top-left width by height corner of the texture, and position(0) makes the
        // upload start at the first byte.
        if (upload && layer.texBuf != null) {
            GLES10.glBindTexture(GL10.GL_TEXTURE_2D, layer.texId[0]);
            GLES10.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, layer.width, layer.height,
                    GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, layer.texBuf.position(0));
            checkGlError("glTexSubImage2D");
        }
    }

    @Override
    void onLayerDraw(Layer layer) {
        // GLView has bound the vertex buffer: 4 positions, then 4 texture coordinates
        GLES10.glMatrixMode(GL10.GL_MODELVIEW);
        // _transform becomes the modelview matrix, and the projection is identity after
        // onSurfaceChanged, so this matrix alone places the quad.
        GLES10.glLoadMatrixf(_transform, 0);
        GLES10.glEnable(GL10.GL_TEXTURE_2D);
        GLES10.glBindTexture(GL10.GL_TEXTURE_2D, layer.texId[0]);
        GLES10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        GLES11.glVertexPointer(2, GL10.GL_FLOAT, 0, 0);
        // The offset 4*2*4 = 32 bytes skips 4 positions of 2 floats each, which lands on the
        // texture coordinates.
        GLES11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 4 * 2 * 4);
        GLES10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
        GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    @Override
    public int videoRenderEffect(String renderId, int effectType, JSONObject params, Object[] objs) {
        // Render effects are not supported in this view, so the call always fails with -1.
        return -1;
    }

    @Override
    public int videoRenderMatch(String renderId, int matchType, JSONObject params, Object[] objs) {
        // Render match is not supported here either, and always returns -1.
        return -1;
    }

    @Override
    public int videoRenderGetLocation(String renderId, float[] location) {
        // No location is written into the array; the call always returns -1.
        return -1;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // a new surface means a new GL context, so old handles are dropped before any drawing
        releaseGL();
        _surfaceCreated = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport covers the whole new surface, and GLView allocates its GL objects only once
        // the size is known.
        GLES10.glViewport(0, 0, width, height);
        GLES10.glClearColor(0f, 0f, 0f, 0f);
        GLES10.glMatrixMode(GL10.GL_PROJECTION);
        GLES10.glLoadIdentity();
        allocateGL();
    }
}
