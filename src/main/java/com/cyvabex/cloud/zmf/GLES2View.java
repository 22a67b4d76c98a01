/*
 * Renders video layers with OpenGL ES 2.0: each I420 frame is split into three luminance textures
 * (one full-size plane, two at half width and height) and drawn through a chain of effect objects.
 * Effect requests from callers are queued onto the render thread, where an effect number is mapped
 * to a list of effect classes whose instances are shared, with reference counts, from a ten-slot
 * pool. Per frame, onLayerPrepare uploads the planes and prepares each effect. onLayerDraw then
 * runs the effects in order, passing images between two ping-pong framebuffers and drawing the
 * last pass to the screen. Surface size changes drop the effect textures so they are rebuilt at
 * the new size.
 */
package com.cyvabex.cloud.zmf;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

class GLES2View extends GLView implements GLSurfaceView.Renderer {
  public GLES2View(Context context) {
    super(context);

    // Create an OpenGL ES 2.0 context
    getHolder().setFormat(PixelFormat.TRANSLUCENT);
    setEGLContextClientVersion(2);

    // Set the Renderer for drawing on the GLSurfaceView
    setEGLConfigChooser(8, 8, 8, 8, 0, 0);
    // The EGL client version and config chooser must be set before setRenderer, which starts the
    // render thread.
    setRenderer(this);

    // Frames are drawn only when requestRender is called, so effect changes and multi-pass effects
    // request redraws themselves.
    setRenderMode(RENDERMODE_WHEN_DIRTY);
  }

  /**
   * Two render targets used alternately by onLayerDraw; a zero entry means the texture or
   * framebuffer has not been created yet.
   */
  int _texEffect[] = {0,0};
  int _fboEffect[] = {0,0};
  private int _viewWidth;
  private int _viewHeight;

  /**
   * Pool of effect instances shared by all layers; at most one instance of each class is kept, and
   * there are no more than ten in total.
   */
  EffectFx _effects[] = new EffectFx[10];

  /**
   * For each class, takes a reference on the pooled instance of exactly that class, or creates one
   * in the first empty slot. Returns false if the pool is full or construction throws, leaving
   * param unchanged. Example: for {YuvRender, GaussianBlur} with YuvRender in slot 0 and slots 1
   * onward empty, the first is reused and the second is created in slot 1.
   */
  private boolean fillEffectSlot(EffectParam param, Class[] classes)
  {
    EffectFx[] fx = new EffectFx[classes.length];

    for (int i = 0; i < classes.length; ++i) {
      int emptyid = -1;
      done: {
        for (int j = 0; j < _effects.length; ++j) {
          if (_effects[j] == null) {
            // Remembers only the first empty slot, so a new instance fills the lowest free index.
            emptyid = emptyid < 0 ? j : emptyid;
          }
          else if (_effects[j].getClass() == classes[i]) {
            fx[i] = _effects[j].ref();
            break done;
          }
        }
        if (fx[i] == null) {
          if (emptyid < 0) {
            return false;
          }
          try {
            _effects[emptyid] = (EffectFx)classes[i].newInstance();
            fx[i] = _effects[emptyid].ref();
          }
          catch (Throwable t) {
            t.printStackTrace();
            return false;
          }
        }
      }
    }

    // Old effects are unreferenced only after the new references are taken, so an effect in both
    // lists never drops to zero and is not released.
    if (param.effect != null) {
      // unref
      for (EffectFx e :param.effect) {
        if (e != null) {
          if (e.unref()) {
            e.release();
          }
        }
      }
    }
    param.effect = fx;
    return true;
  }

  @Override
  public int videoRenderEffect(String id, int effect, final JSONObject param, final Object[] objs) {
    final Layer layer = _layers.get(id);
    if (layer == null) {
      return -1;
    }
    queueEvent(new Runnable() {
      public void run() {
        setupEffectFxList(layer, effect, param, objs);
      }
    });
    return 0;
  }

  @Override
  public int videoRenderMatch(String id, int matchType, JSONObject param, Object[] objs) {
    final Layer layer = _layers.get(id);
    if (layer == null) {
      return -1;
    }
    try {
      if (layer.match_param == null) {
        layer.match_param = new MatchParam();
      }
      layer.match_param.timeStampMs = param.getInt("timeStamp");
      layer.match_param.matchType = matchType;
    }
    catch (JSONException e) {}
    return 0;
  }

  @Override
  public int videoRenderGetLocation(String id, float[] inout) {
    final Layer layer = _layers.get(id);
    if (layer == null) {
      return -1;
    }

    // Only sums of exactly 90, 180 or 270 rotate the result; any other value, including a negative
    // remainder, leaves it unrotated.
    int angle = (ZmfVideo.sCamAngle + layer.angle) % 360;

    float sx = layer.sxRatio;
    float sy = layer.syRatio;
    float offsetx = (1.f - layer.sxRatio) / 2;
    float offsety = (1.f - layer.syRatio) / 2;

    float x = inout[0];
    float y = inout[1];
    float w = inout[2];
    float h = inout[3];
    float scale = inout[4]; // scale multiple

    x = (x - offsetx) / sx;
    y = (y - offsety) / sy;
    if (x > 1.f) {
      x = 1.f;
    }
    else if (x < 0.f) {
      x = 0.f;
    }
    if (y > 1.f) {
      y = 1.f;
    }
    else if (y < 0.f) {
      y = 0.f;
    }
    w = w / sx / scale;
    h = h / sy / scale;

    float tmp;
    if (angle == 270) {
      tmp = y; y = x; x = 1.f - tmp;
      tmp = h; h = w; w = -tmp;
    }
    else if (angle == 90) {
      // At 90 degrees, (0.3, 0.2) becomes (0.2, 0.7). Width and height swap, with the new height
      // negated.
      tmp = y; y = 1.f - x; x = tmp;
      tmp = h; h = -w; w = tmp;
    }
    else if (angle == 180) {
      x = 1.f - x;
      y = 1.f - y;
      w = -w;
      h = -h;
    }

    inout[0] = x;
    inout[1] = y;
    inout[2] = w;
    inout[3] = h;
    return 0;
  }

  /**
   * Rebuilds the layer's effect list only when the effect number changes. Codes 0 to 4 select the
   * class lists shown, and an unknown code returns false with the current list untouched. When
   * param is given, each key's numeric value is copied into the parallel name and value arrays. If
   * any value is not a number, the arrays are cleared.
   */
  private boolean setupEffectFxList(Layer layer, int effect, JSONObject param, Object[] objs)
  {
    if (layer.effect_param == null) {
      layer.effect_param = new EffectParam();
      // -1 never equals a valid code, so the first call always builds a list.
      layer.effectType = -1;
    }
    EffectParam ep = layer.effect_param;

    if (layer.effectType != effect) {
      // Parameters from the previous effect stop counting as soon as the effect changes, even if
      // no new param is supplied.
      ep.argc = 0;
      Class[] clslist = null;

      switch (effect) {
      case 0:
        clslist = new Class[]{ YuvRender.class };
        break;

      case 1:
        clslist = new Class[]{ YuvRender.class, GaussianBlur.class };
        break;

      case 2:
        clslist = new Class[]{ GreyRender.class };
        break;

      case 3:
        clslist = new Class[]{ YuvMaskRender.class };
        break;

      case 4:
        clslist = new Class[]{ MagnifierRender.class };
        break;

      default:
        return false;
      }

      if (clslist != null) {
        if (!fillEffectSlot(ep, clslist)) {
          // With effectType at -1, onLayerDraw skips the layer until a later setup succeeds.
          layer.effectType = -1;
          return false;
        }
      }

      layer.effectType = effect;
      requestRender();
    }

    if (param != null) {
      ep.argc = 0;
      ep.objects = objs;
      ep.name = new String[param.length()];
      ep.value = new float[param.length()];

      try {
        for (@SuppressWarnings("unchecked")
        Iterator<String> i=param.keys(); i.hasNext();) {
          String key = i.next();
          ep.name[ep.argc] = key;
          ep.value[ep.argc] = (float)param.getDouble(key);
          ep.argc ++;
        }
      }
      catch (JSONException e) {
        e.printStackTrace();
        ZmfVideo.logError("invalid: json");
        ep.name = null;
        ep.value = null;
        ep.argc = 0;
      }
    }

    return true;
  }

  @Override
  protected void onLayerPrepare(Layer layer, boolean newFrame, boolean newTex, boolean uploadtex) {
    if (newFrame) {
      // An I420 frame needs width*height*3/2 bytes; for 640x480 that is 460800. An existing buffer
      // is reused if it is large enough.
      int nframe = layer.bufWidth * layer.bufHeight * 3 / 2;
      if (layer.texBuf == null || layer.texBuf.capacity() < nframe) {
        try {
          layer.texBuf = ByteBuffer.allocateDirect(nframe).order(ByteOrder.nativeOrder());
        }
        catch (Throwable t) {
          ZmfVideo.logError("Failed to allocateDirect()");
          return;
        }
      }
      // If conversion fails, the method returns before any texture upload or effect prepare.
      if (0 != ZmfVideo.convertFromI420(layer.texBuf, 1, layer.yuvBuf, layer.bufWidth, layer.bufHeight)) {
        ZmfVideo.logError("convert failed");
        return;
      }
    }

    if (newTex) {
      if (layer.texId != null) {
        GLES10.glDeleteTextures(layer.texId.length, layer.texId, 0);
      }
      // The textures go on units 0, 1 and 2. Only their storage is allocated here (null data); the
      // planes are filled by the upload below.
      layer.texId = new int[3];
      glGenTextures(3, layer.texId, 0);
      checkGlError("glGenTextures");

      for (int i = 0; i < 3; ++i) {
        glActiveTexture(GL_TEXTURE0 + i);
        glBindTexture(GL_TEXTURE_2D, layer.texId[i]);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        if (i == 0) {
          glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, layer.texWidth, layer.texHeight, 0,
              GL_LUMINANCE, GL_UNSIGNED_BYTE, null);
        }
        else {
          glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, layer.texWidth/2, layer.texHeight/2, 0,
              GL_LUMINANCE, GL_UNSIGNED_BYTE, null);
        }
      }
    }

    if (uploadtex) {
      for (int i = 0; i < 3; ++i) {
        glActiveTexture(GL_TEXTURE0 + i);
        glBindTexture(GL_TEXTURE_2D, layer.texId[i]);
        if (i == 0) {
          glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, layer.width, layer.height,
              GL_LUMINANCE, GL_UNSIGNED_BYTE, layer.texBuf.position(0));
        }
        else {
          // Plane i starts at w*h*(3+i)/4. For 640x480, plane 1 starts at 307200 and plane 2 at
          // 384000.
          glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, layer.width/2, layer.height/2,
              GL_LUMINANCE, GL_UNSIGNED_BYTE, layer.texBuf.position(layer.width * layer.height * (3 + i)/4));
        }
      }
      checkGlError("glTexSubImage2D");
    }

    // A layer with no effect list falls back to effect 0 before its effects are prepared.
    if (layer.effect_param == null || layer.effect_param.effect == null) {
      // add none effect
      if (!setupEffectFxList(layer, 0, null, null)) {
        ZmfVideo.logError("none effect fatel error, can't restore");
        layer.effectType = -1;
        return;
      }
    }
    EffectParam ep = layer.effect_param;
    for (int i = 0; i < ep.effect.length; ++i) {
      ep.effect[i].prepare(layer);
    }
  }

  /**
   * Creates the framebuffer and its RGBA texture at the view size on first use, or after
   * onSurfaceChanged cleared the texture. In both cases it leaves that framebuffer bound as the
   * render target. An incomplete framebuffer is logged, but drawing goes on.
   */
  private void prepareFramebuffer(int fboIndex) {
    if (_fboEffect[fboIndex] == 0) {
      glGenFramebuffers(1, _fboEffect, fboIndex);
    }
    if (_texEffect[fboIndex] == 0) {
      glGenTextures(1, _texEffect, fboIndex);

      glBindFramebuffer(GL_FRAMEBUFFER, _fboEffect[fboIndex]);
      glBindTexture(GL_TEXTURE_2D, _texEffect[fboIndex]);

      glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
      glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
      glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
      glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
      glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, _viewWidth, _viewHeight, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

      glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, _texEffect[fboIndex], 0);
      if (GL_FRAMEBUFFER_COMPLETE != glCheckFramebufferStatus(GL_FRAMEBUFFER)) {
        ZmfVideo.logError("failed to make complete framebuffer object");
      }
    }
    else {
      glBindFramebuffer(GL_FRAMEBUFFER, _fboEffect[fboIndex]);
    }
  }

  @Override
  protected void onLayerDraw(Layer layer) {
    EffectParam ep = layer.effect_param;
    if (layer.effectType < 0 || ep == null) {
      return;
    }

    // bind to FBO
    int fboIndex = 0;
    // A single effect draws straight to the screen; a chain starts by drawing into target 0.
    if (ep.effect.length > 1) {
      prepareFramebuffer(fboIndex);
    }
    else {
      glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    int index = 0;
    // The first pass reads the layer's YUV textures (texture argument 0). If bind fails, the layer
    // falls back to effect 0 and retries; if it is already on effect 0, the layer is disabled.
    while (!ep.effect[index].bind(0, 0, _transform, layer)) {
      if (layer.effectType == 0) {
        ZmfVideo.logError("none effect fatel error, can't restore");
        layer.effectType = -1;
        return;
      }
      setupEffectFxList(layer, 0, null, null);
    }

    // Draw the triangle strip
    glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
    checkGlError("glDrawArrays");

    ep.effect[index++].unbind();

    while (index < ep.effect.length) {
      EffectFx fx = ep.effect[index];
      int iterate = 0;
      // Each pass reads the texture that was last drawn into, then switches to the other target,
      // or to the screen once index reaches the end. Example: with [YuvRender, GaussianBlur], blur
      // pass 0 reads target 0. If its iterate() is 1, index becomes 2 and the pass draws to the
      // screen.
      while (fx.bind(iterate, _texEffect[fboIndex], _transform, layer)) {
        ++iterate;
        if (iterate == fx.iterate()) {
          ++index;
        }
        if (index == ep.effect.length) {
          glBindFramebuffer(GL_FRAMEBUFFER, 0);
        }
        else {
          fboIndex = (fboIndex + 1) % 2;
          prepareFramebuffer(fboIndex);
        }
        // Draw the triangle strip
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");

        fx.unbind();
      }
      // If the effect fails to bind on its first pass, the layer reverts to effect 0 and this
      // frame's chain stops.
      if (iterate == 0) {
        setupEffectFxList(layer, 0, null, null);
        break;
      }
      else if (iterate > 1) {
        requestRender();
      }
    }
  }

  @Override
  public void onSurfaceChanged(GL10 unused, int width, int height) {
    glViewport(0, 0, width, height);
    glClearColor(0f, 0f, 0f, 0f);

    _viewWidth = width;
    _viewHeight = height;

    for (int i = 0; i < _texEffect.length; ++i) {
      if (_texEffect[i] != 0) { 
        GLES10.glDeleteTextures(1, _texEffect, i);
        _texEffect[i] = 0;
        checkGlError("glDeleteTextures");
      }
    }
    allocateGL();
  }

  @Override
  protected void releaseGL() {
    for (int i = 0; i < _texEffect.length; ++i) {
      if (_texEffect[i] != 0) { 
        GLES10.glDeleteTextures(1, _texEffect, i);
        _texEffect[i] = 0;
        checkGlError("glDeleteTextures");
      }
    }
    for (int i = 0; i < _fboEffect.length; ++i) {
      if (_fboEffect[i] != 0) {
        glDeleteFramebuffers(1, _fboEffect, i);
        _fboEffect[i] = 0;
        checkGlError("glDeleteFramebuffers");
      }
    }

    for (int i = 0; i < _effects.length; ++i) {
      if (_effects[i] != null) {
        _effects[i].release();
      }
    }

    super.releaseGL();
  }

  @Override
  public void onSurfaceCreated(GL10 unused, EGLConfig config) {
    releaseGL();
    _surfaceCreated = true;
  }
}
