/*
 * Composites several video streams, each keyed by a render id, as layers on one GLSurfaceView;
 * subclasses supply the texture upload (onLayerPrepare) and the drawing (onLayerDraw). Decoder
 * callbacks hand frames to Layer.onFrame, which copies the pixels into the layer's buffer, marks
 * it dirty and requests a render. On the GL thread, onRender uploads dirty layers, then works out
 * each layer's quad, texture coordinates and transform for rotation, mirroring and fill mode
 * before drawing. _layers maps ids to layers, while _orders holds them by ascending zOrder and is
 * the lock shared by caller threads and the GL thread. Drawing runs only between videoRenderStart
 * and videoRenderStop while the surface exists.
 */
package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

abstract class GLView extends GLSurfaceView implements Render {

	/**
	 * Per-id state. The dirty flag is a handshake: onFrame sets it after copying a frame, and
	 * onRender clears it after the upload. While it is set, new frames are dropped, so the pending
	 * frame in yuvBuf stays intact until it is uploaded.
	 */
	protected class Layer
		implements ZmfVideo.RenderCallback
	{
		GLView view = null;
		String renderId = null;

		int zOrder;
		int fullMode;
		int actualFullMode;
		int angle;

		/**
		 * flipMirror is the mirror applied when drawing, cfgMirror the configured value, and
		 * bufMirror the last mirror reported by the source; -1 in bufMirror forces flipMirror to
		 * be recomputed on the next frame.
		 */
		int flipMirror;
		int cfgMirror;
		int bufMirror;

		/**
		 * bufWidth/bufHeight are the size of the latest received frame, width/height the size of
		 * the last uploaded one (0 means none since add or start), and texWidth/texHeight the
		 * power-of-two texture size.
		 */
		int bufWidth = 0;
		int bufHeight = 0;
		int width = 0;
		int height = 0;

		int texWidth = 0;
		int texHeight = 0;

		/**
		 * Crop origin and extent in texture coordinates, plus the fit-mode shrink factors, from
		 * the last draw; videoRenderRectPara reports them.
		 */
		float sx;
		float sy;
		float sw;
		float sh;
		float sxRatio;
		float syRatio;
		/**
		 * Layer centre and half extents in GL units, set by videoRenderMove; the defaults cover
		 * the whole surface.
		 */
		float offsetX = 0;
		float offsetY = 0;
		float radiusX = 1;
		float radiusY = 1;
		/**
		 * Set to one second after the moment the angle or mirror changes.
		 */
		long rotateMs = 0;

		int handle = -1;
		int[] texId;
		ByteBuffer yuvBuf = null;
		ByteBuffer texBuf = null;
		boolean dirty = false;
		boolean freeze = false;
		int sourceType = -1;

		int timeStampMs;
		int effectType = 0;
		EffectParam effect_param = null;
		MatchParam match_param = null;
		/**
		 * Scale and offset pairs, for s and then t, that map the cropped texture range onto 0..1.
		 */
		float[] texTrans = new float[4];

		@Override
		public boolean onFrame(String renderId, int sourceType, int angle, int mirror, int width, int height, ByteBuffer localTex, int timeStamp) {
			if (!this.renderId.equals(renderId))
				return false;

			// A null or zero-sized frame asks for this render to be removed.
			if (localTex == null || width <= 0 || height <= 0) {
				ZmfVideo.onRenderRequestRemove(view, sourceType, renderId);
				return true;
			}

			if (dirty)
				return true;

			// Freeze holds the shown image only once a frame has been uploaded; before that,
			// frames still pass.
			if (freeze && this.width > 0 && this.height > 0)
				return true;

			timeStampMs = timeStamp;
			if (this.angle != angle) {
				this.angle = angle;
				rotateMs = SystemClock.elapsedRealtime() + 1000;
			}
			if (bufMirror != mirror) {
				bufMirror = mirror;
				// The low two bits 3 mean automatic: follow the source's mirror for sourceType 1,
				// otherwise no mirror. The default cfgMirror 7 gives 7 & 3 = 3, which is
				// automatic.
				int mir = cfgMirror & 0x03;
				flipMirror = (mir == 0x03) ? ((sourceType == 1) ? mirror : 0) : mir;
				if (this.sourceType == sourceType)
					rotateMs = SystemClock.elapsedRealtime() + 1000;
			}
			if (bufWidth != width || bufHeight != height) {
				// The buffer holds 1.5 bytes per pixel: 640x480 needs 460800 bytes. It only grows
				// and is reused when the new frame fits.
				int bufsize = width*height*3/2;
				if (yuvBuf == null || yuvBuf.capacity() < bufsize) {
					try {
						yuvBuf = ByteBuffer.allocateDirect(bufsize).order(ByteOrder.nativeOrder());
					}
					catch (Throwable t) {
						ZmfVideo.logError("Failed to allocateDirect()");
						return true;
					}
				}

				// The first frame after add reports its displayed size. For sourceType 1 at 90 or
				// 270 degrees the axes swap, so 640x480 is reported as 480x640.
				if (bufWidth == 0 && bufHeight == 0) {
					boolean rotated = (sourceType == 1) && (angle == 90 || angle == 270);
	                ZmfVideo.onRenderDidReceive(view, sourceType, renderId, rotated ? height : width, rotated ? width : height);
				}
				bufWidth = width;
				bufHeight = height;
			}
			if (this.sourceType != sourceType)
				this.sourceType = sourceType;
			// Both positions are reset so the whole of localTex is copied to the start of yuvBuf.
			yuvBuf.position(0);
			localTex.position(0);
			yuvBuf.put(localTex);
			// Set only after the copy, so the GL thread never uploads a partly written frame.
			dirty = true;

			view.requestRender();
			return true;
		}
	};

	protected Map<String, Layer> _layers = new HashMap<String, Layer>();
	private ArrayList<Layer> _orders = new ArrayList<Layer>();

	@Override
	public void requestRender() {
		if (_drawing && _surfaceCreated)
			super.requestRender();
	}

	protected boolean _drawing = false;
	@Override
	public int videoRenderStart() {
		if (!_drawing) {
			_drawing = true;
			synchronized (_orders) {
				for (Layer r : _orders) {
					r.width = 0;
					r.height = 0;
				}
			}

			onResume();
			requestRender();
		}

		return 0;
	}
	abstract void onLayerDraw(Layer r);
	abstract void onLayerPrepare(Layer r, boolean updateTexImage, boolean allocate, boolean bind);
	/**
	 * Rebinds textures for layers that already show a frame, allocating a texture when the frame
	 * outgrew it (640x480 gives 1024x512). Dirty layers are skipped because onRender uploads them.
	 */
	protected void allocateGL() {
		synchronized (_orders) {
			for (Layer r : _orders) {
				if (r.dirty || r.width <= 0 || r.height <= 0)
					continue;

				boolean allocate = false;
				if (r.width > r.texWidth || r.height > r.texHeight) {
					allocate = true;

					r.texWidth = minPowerOf2(r.width);
					r.texHeight = minPowerOf2(r.height);
				}

				onLayerPrepare(r, false, allocate, true);
			}
		}
	}
	/** Deletes the layer's textures, if it has any; runs on the GL thread. */
	private void deleteTextures(Layer r) {
		if (r.texId != null) {
			GLES10.glDeleteTextures(r.texId.length, r.texId, 0);
			r.texId = null;
			checkGlError("glDeleteTextures");
		}
	}

	/**
	 * Must run on the GL thread. Zeroing the texture sizes makes the next prepare allocate again.
	 */
	protected void releaseGL() {
		if (_vbo[0] != 0) {
			{
				GLES11.glDeleteBuffers(1, _vbo, 0);
				_vbo[0] = 0;
				checkGlError("glDeleteBuffers");
			}
		}
		synchronized (_orders) {
			for (Layer r : _orders) {
				deleteTextures(r);
				r.texHeight = 0;
				r.texWidth = 0;
			}
		}
	}

	@Override
	public int videoRenderStop() {
		if (_drawing) {
			_drawing = false;

			queueEvent(new Runnable() {
				public void run() {
					releaseGL();
				}
			});

			onPause();
		}

		return 0;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		queueEvent(new Runnable() {
			public void run() {
				releaseGL();
			}
		});
		super.surfaceDestroyed(holder);
	}

	@Override
	protected void finalize()
		throws Throwable
	{
		_orders.clear();
		for (Layer r : _layers.values()) {
			ZmfVideo.renderRemoveCallback(r.handle);
			if (r.effect_param != null && r.effect_param.effect != null) {
				for (EffectFx e : r.effect_param.effect)
					if (e != null) {
						e.unref();
					}
			}
			ZmfVideo.logError(String.format(Locale.US, "renderStop() missing. remove[%d]:%s", r.handle, r.renderId));
		}
		_layers.clear();

		super.finalize();
	}

	@Override
	public boolean has(String renderId) {
		return _layers.get(renderId) != null;
	}

	@Override
	public boolean isActive() {
		return (_drawing || _layers.size() > 0);
	}

	@Override
	public int videoRenderAdd(String renderId, int zOrder, int fillMode) {
		Layer r = _layers.get(renderId);
		if (r == null) {
			r = new Layer();
			r.view = this;
			r.renderId = renderId;
			r.zOrder = zOrder;
			r.fullMode = fillMode;
			r.bufWidth = 0;
			r.bufHeight = 0;
			r.width = 0;
			r.height = 0;
			r.sxRatio = 1;
			r.syRatio = 1;
			r.cfgMirror = 7;
			r.bufMirror = -1;

			_layers.put(renderId, r);
			r.handle = ZmfVideo.renderAddCallback(r);

			synchronized (_orders) {
				orderLayer(r);
			}
		}
		else {
			synchronized (_orders) {
				r.fullMode = fillMode;
				r.bufWidth = 0;
				r.bufHeight = 0;
				r.width = 0;
				r.height = 0;

				if (r.zOrder != zOrder) {
					r.zOrder = zOrder;
					_orders.remove(r);
					orderLayer(r);
				}
			}
		}

		ZmfVideo.logInfo(String.format(Locale.US, "add[%d]:%s", r.handle, r.renderId));
		return 0;
	}

	@Override
	public int videoRenderReplace(String oldRenderId, String newRenderId) {
		Layer r = _layers.get(oldRenderId);
		if (r == null)
			return -1;

		r.renderId = newRenderId;
		r.bufMirror = -1;
		_layers.remove(oldRenderId);
		_layers.put(newRenderId, r);

		return 0;
	}

	@Override
	public int videoRenderFillMode(String renderId, int fullMode) {
		Layer r = _layers.get(renderId);
		if (r == null)
			return -1;

		r.fullMode = fullMode;
		requestRender();
		
		return 0;
	}

	@Override
	public int videoRenderRemove(String renderId) {
		Layer r = _layers.get(renderId);
		if (r == null)
			return -1;

		_layers.remove(renderId);
		synchronized (_orders) {
			_orders.remove(r);
		}
		queueEvent(new Runnable() {
			public void run() {
				deleteTextures(r);
			}
		});
		ZmfVideo.renderRemoveCallback(r.handle);

		if (r.effect_param != null) {
			if (r.effect_param.effect != null) {
				for (EffectFx e : r.effect_param.effect)
					if (e != null) {
						e.unref();
					}
			}
		}
		ZmfVideo.logInfo(String.format(Locale.US, "remove[%d]:%s", r.handle, r.renderId));

		return 0;
	}

	@Override
	public int videoRenderRemoveAll() {
		synchronized (_orders) {
			_orders.clear();
		}
		for (Layer r : _layers.values()) {
			{
				queueEvent(new Runnable() {
					public void run() {
						deleteTextures(r);
					}
				});
				ZmfVideo.renderRemoveCallback(r.handle);
				if (r.effect_param != null) {
					if (r.effect_param.effect != null) {
						for (EffectFx e : r.effect_param.effect)
							if (e != null) {
								e.unref();
							}
					}
				}
			}
			ZmfVideo.logInfo(String.format(Locale.US, "remove[%d]:%s", r.handle, r.renderId));
		}
		_layers.clear();

		return 0;
	}

	@Override
	public int videoRenderMove(String renderId, float left, float top, float right, float bottom) {
		Layer r = _layers.get(renderId);
		if (r == null)
			return -1;

		// normalized rectangle to GL center offset and half extents
		float centerX = left + right;
		float centerY = top + bottom;

		// Inputs run 0..1 with top at 0; GL runs -1..1 with y up. Example: left 0.5, right 1, top
		// 0, bottom 0.5 gives centre (0.5, 0.5) and half extents 0.5, the top-right quarter.
		centerX = (centerX - 1);
		centerY = (1 - centerY);

		float halfWidth = (right - left);
		float halfHeight = (bottom - top);

		r.offsetX = centerX;
		r.offsetY = centerY;
		r.radiusX = halfWidth;
		r.radiusY = halfHeight;

		requestRender();
		return 0;
	}

	/**
	 * A value of 0 or more is a fixed rotation; -2 and -1 are the automatic modes resolved in
	 * onRender.
	 */
	private int _orient = -2;
	@Override
	public int videoRenderRotate(int orient) {
		_orient = orient;
		requestRender();
		return 0;
	}

	@Override
	public int videoRenderMirror(String renderId, int mirror) {
		Layer r = _layers.get(renderId);
		if (r == null)
			return -1;

		// flipMirror is recomputed only in onFrame, so the change shows with the next frame.
		if (r.cfgMirror != mirror) {
			r.cfgMirror = mirror;
			r.bufMirror = -1;
			requestRender();
		}

		return 0;
	}

	@Override
	public int videoRenderFreeze(String renderId, boolean frozen) {
		Layer r = _layers.get(renderId);
		if (r == null)
			return -1;

		r.freeze = frozen;
		return 0;
	}

	/**
	 * Smallest power of two not below n; 600 gives 1024, and n of 1 or less gives 1.
	 */
	private static int minPowerOf2(int n) {
		int i = 1;
		while (i < n)
			i <<= 1;
		return i;
	}

	/**
	 * Caller holds the _orders lock. Scans from the end for the first layer with zOrder not above
	 * r's. Example: [0,2,5] plus 3 gives [0,2,3,5]; a zOrder below all goes to the front. An equal
	 * zOrder takes that layer's slot, and the old layer is no longer in _orders.
	 */
	private void orderLayer(Layer r) {
		int i = _orders.size()-1;
		for (; i >= 0; --i) {
			Layer c = _orders.get(i);
			if (c.zOrder > r.zOrder)
				continue;
			else if (c.zOrder == r.zOrder)
				_orders.set(i, r);
			else if (c.zOrder < r.zOrder)
				_orders.add(i+1, r);

			break;
		}

        if (i < 0)
		    _orders.add(0, r);
	}

	private int[] _vbo = new int[1];
	/**
	 * 16 floats of 4 bytes: four xy corner positions followed by four uv pairs.
	 */
	private final int VBUF_SIZE = (4 * 4) * (Float.SIZE >> 3);
	private FloatBuffer _vbuf = ByteBuffer.allocateDirect(VBUF_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
	/**
	 * Rebuilt for each layer just before onLayerDraw.
	 */
	protected float[] _transform = new float[] {
		 1,  0,  0,  0,
		 0,  1,  0,  0,
		 0,  0,  1,  0,
		 0,  0,  0,  1
	};

	public GLView(Context context)
	{
		super(context);
	}

	/**
	 * Exceptions are printed rather than thrown, so the GL thread keeps running.
	 */
	public void onDrawFrame(GL10 glUnused) {
		try {
			onRender(glUnused);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first pass uploads or rebinds textures; the second computes geometry and draws each
	 * layer in z-order.
	 */
	public void onRender(GL10 glUnused) {
		if (!_surfaceCreated || !_drawing)
			return;

		int surfaceW = getWidth();
		int surfaceH = getHeight();

		synchronized (_orders) {
			for (final Layer r : _orders) {
				if (r.dirty) {
					boolean rotated = (r.angle == 90 || r.angle == 270);

					// When a type-1 match has a timestamp not later than this frame's,
					// renderEffect is called with type 0 and no effect, and the match is consumed.
					if (r.match_param != null
						&& r.match_param.matchType == 1
						&& r.match_param.timeStampMs <= r.timeStampMs)
					{
						ZmfVideo.renderEffect(this, r.renderId,
								0, null, null);
						r.match_param.matchType = 0;
					}

					// Width 0 means nothing uploaded since add or start, which reports a start; a
					// size change reports a resize.
					if (r.width == 0 || r.height == 0) {
						ZmfVideo.onRenderDidStart(this, r.sourceType, r.renderId,
							rotated ? r.bufHeight : r.bufWidth, rotated ? r.bufWidth : r.bufHeight);
					}
					else if (r.width != r.bufWidth || r.height != r.bufHeight) {
						ZmfVideo.onRenderDidResize(this, r.sourceType, r.renderId,
							rotated ? r.bufHeight : r.bufWidth, rotated ? r.bufWidth : r.bufHeight);
					}

					r.width = r.bufWidth;
					r.height = r.bufHeight;

					boolean allocate = false;
					// Textures only grow; a smaller frame reuses the larger texture.
					if (r.width > r.texWidth || r.height > r.texHeight) {
						allocate = true;

						r.texWidth = minPowerOf2(r.width);
						r.texHeight = minPowerOf2(r.height);
					}

					// A dirty layer uploads new pixels; otherwise an existing texture is prepared
					// without an upload.
					onLayerPrepare(r, true, allocate, true);
					r.dirty = false;
				}
				else if (r.texWidth > 0 && r.texHeight > 0)
					onLayerPrepare(r, false, false, false);
			}
		}

		glUnused.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// Recreated here after releaseGL zeroed the handle.
		if (_vbo[0] == 0) {
			{
				GLES11.glGenBuffers(1, _vbo, 0);
				GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, _vbo[0]);
				GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, VBUF_SIZE, _vbuf.position(0), GLES11.GL_DYNAMIC_DRAW);
				GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
				checkGlError("glBufferData");
			}
		}

		synchronized (_orders) {
			for (Layer r : _orders) {
				if (r.texId == null || r.texId[0] == 0)
					continue;


				// Corners in the order top-left, top-right, bottom-left, bottom-right, centred on
				// the origin; the offset comes from _transform.
				_vbuf.position(0);
				_vbuf.put((-r.radiusX)); _vbuf.put((+r.radiusY));
				_vbuf.put((+r.radiusX)); _vbuf.put((+r.radiusY));
				_vbuf.put((-r.radiusX)); _vbuf.put((-r.radiusY));
				_vbuf.put((+r.radiusX)); _vbuf.put((-r.radiusY));

				int orientation;
				// With -2, camera-type sources follow the screen orientation and others add the
				// render orientation. With -1, camera-type sources undo the device orientation (90
				// becomes 270) and others stay at 0.
				if (_orient < 0) {
					if (r.sourceType == 1) {
						orientation =
							(_orient == -2) ?
							ZmfVideo.sScreenOrient :
							(360 - ZmfVideo.deviceOrientation()) % 360;
					}
					else {
						orientation =
							(_orient == -2) ?
							(ZmfVideo.renderOrientation() + ZmfVideo.sScreenOrient) % 360 : 0;
					}
				}
				else
					orientation = _orient;
				// rotateM then translateM compose R·T, so the quad is moved to its place first and
				// then rotated about the surface centre.
				Matrix.setIdentityM(_transform, 0);
				Matrix.rotateM(_transform, 0, orientation, 0f, 0f, -1f);
				Matrix.translateM(_transform, 0, r.offsetX, r.offsetY, 0f);
				boolean orientationSwap = ((orientation == 90) || (orientation == 270));

				int angle = r.angle;
				// Extent of the frame in texture coordinates, one texel short of its edge: a width
				// of 640 in a 1024 texture gives s = 639/1024.
				float t = (float)(r.height-1)/r.texHeight;
				float s = (float)(r.width-1)/r.texWidth;
				// Layer size in surface pixels, with axes swapped when the surface or the frame is
				// turned 90 or 270 degrees.
				float aspectX = r.radiusX * (orientationSwap ? surfaceH : surfaceW);
				float aspectY = r.radiusY * (orientationSwap ? surfaceW : surfaceH);
				boolean angleSwap = ((angle == 90) || (angle == 270));
				if (angleSwap) {
					float c = aspectX;
					aspectX = aspectY;
					aspectY = c;
				}
				float ratioX = (float)(r.width)/aspectX;
				float ratioY = (float)(r.height)/aspectY;

				// fit ratio, and l: fraction of the frame cut off when filling the layer
				float ratio;
				float l;
				// ratio is the smaller per-axis frame-to-layer ratio, and l the fraction of the
				// frame lost by cropping. A 640x480 frame in a 480x480 layer gives ratio 1 and l =
				// 160/640 = 0.25.
				if (ratioX > ratioY) {
					ratio = ratioY;
					l = (r.width - aspectX * ratio)/r.width;
				} else {
					ratio = ratioX;
					l = (r.height - aspectY * ratio)/r.height;
				}

				r.actualFullMode = r.fullMode;
				// Automatic mode crops (0) when under 30% would be lost, otherwise fits (1); the
				// example above crops.
				if (r.actualFullMode == -1) {
					if (l < 0.3) {
						r.actualFullMode = 0;
					}
					else {
						r.actualFullMode = 1;
					}
				}

				// texture margins cropped on each side
				float marginS;
				float marginT;
				// Fit shrinks the quad on one axis to keep the frame's shape: 640x480 in 480x480
				// gives a y-scale of 0.75, a 480x360 image.
				if (r.actualFullMode == 1) {
					// Ratios are swapped into quad axes for the scale, and sxRatio/syRatio back
					// into frame axes afterwards.
					if (angleSwap) {
						float c = ratioX;
						ratioX = ratioY;
						ratioY = c;
					}
					if (ratioX <= ratioY) {
						float c = ratioX/ratioY;
						Matrix.scaleM(_transform, 0, c, 1f, 1f);
						r.sxRatio = c;
						r.syRatio = 1f;
					}
					else {
						float c = ratioY/ratioX;
						Matrix.scaleM(_transform, 0, 1f, c, 1f);
						r.sxRatio = 1f;
						r.syRatio = c;
					}
					if (angleSwap) {
						float c = r.sxRatio;
						r.sxRatio = r.syRatio;
						r.syRatio = c;
					}
					marginS = 0;
					marginT = 0;
				}
				else {
					// Centred crop margins. In the example, marginS = (640-480)/2/1024 ≈ 0.078 and
					// marginT = 0.
					marginS = (r.width - ratio * aspectX) / 2f / r.texWidth;
					marginT = (r.height - ratio * aspectY) / 2f / r.texHeight;
					r.sxRatio = 1f;
					r.syRatio = 1f;
				}

				// u·texTrans[0] − texTrans[1] maps marginS to 0 and s−marginS to 1.
				r.texTrans[0] = 1/(s - 2*marginS);
				r.texTrans[1] = marginS * r.texTrans[0];
				r.texTrans[2] = 1/(t - 2*marginT);
				r.texTrans[3] = marginT * r.texTrans[2];

				float [] uv = new float[ 8 ];
				// Assigns the crop corners to the quad corners rotated by the frame angle; 0 and
				// any unlisted angle use the default order.
				switch (angle) {
				case 90 : {
					uv[0] = marginS;
					uv[1] = t-marginT;
					uv[2] = marginS;
					uv[3] = marginT;
					uv[4] = s-marginS;
					uv[5] = t-marginT;
					uv[6] = s-marginS;
					uv[7] = marginT;
				} break;
				case 180 : {
					uv[0] = s-marginS;
					uv[1] = t-marginT;
					uv[2] = marginS;
					uv[3] = t-marginT;
					uv[4] = s-marginS;
					uv[5] = marginT;
					uv[6] = marginS;
					uv[7] = marginT;
				} break;
				case 270 : {
					uv[0] = s-marginS;
					uv[1] = marginT;
					uv[2] = s-marginS;
					uv[3] = t-marginT;
					uv[4] = marginS;
					uv[5] = marginT;
					uv[6] = marginS;
					uv[7] = t-marginT;
				} break;
				default : {
					uv[0] = marginS;
					uv[1] = marginT;
					uv[2] = s-marginS;
					uv[3] = marginT;
					uv[4] = marginS;
					uv[5] = t-marginT;
					uv[6] = s-marginS;
					uv[7] = t-marginT;
				} break;
				}

				// Value 1 swaps left and right texture corners, 2 swaps top and bottom; 0 and 3
				// leave them as they are.
				int mir = r.flipMirror & 0x03;
				switch (mir) {
				case 1:
					swap(uv, 0, 2);
					swap(uv, 1, 3);
					swap(uv, 4, 6);
					swap(uv, 5, 7);
					break;
				case 2:
					swap(uv, 0, 4);
					swap(uv, 1, 5);
					swap(uv, 2, 6);
					swap(uv, 3, 7);
					break;
				}
				r.sx = marginS;
				r.sy = marginT;
				r.sw = s;
				r.sh = t;

				// Fills the buffer after the 8 position floats.
				_vbuf.put(uv);

				GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, _vbo[0]);
				// Uploaded and left bound while onLayerDraw runs, then unbound.
				GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, VBUF_SIZE, _vbuf.position(0));

				onLayerDraw(r);
				GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
			}
		}
	}

	private void swap(float[] uv, int a, int b) {
		float c = uv[a];
		uv[a] = uv[b];
		uv[b] = c;
	}

	/**
	 * Reads glGetError until it returns no error, logging each code; returns true if any was
	 * found.
	 */
	protected boolean checkGlError(String op) {
		boolean err = false;
		int error;
		while ((error = GLES10.GL_NO_ERROR) != (error = GLES10.glGetError())) {
			ZmfVideo.logError(op + ": glError " + error);
			err = true;
		}
		return err;
	}

	@Override
	public float[] videoRenderRectPara(String renderId) {
		Layer r = _layers.get(renderId);
		if (r == null)
			return null;

		return new float [] {
			r.sx * r.texWidth, r.sy * r.texHeight,
			r.sxRatio, r.syRatio
		};
	}

	@Override
	public int videoRenderActualFillMode(String renderId) {
		Layer r = _layers.get(renderId);
		if (r == null)
			return -1;

		return r.actualFullMode;
	}

	/**
	 * Gates requestRender and onRender, together with _drawing.
	 */
	protected boolean _surfaceCreated = false;
}
