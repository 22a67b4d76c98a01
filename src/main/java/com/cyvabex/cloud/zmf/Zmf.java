/*
 * Static bridge between the native zmf library and the Android Java side. Loading the class loads
 * the native library, and initialize and terminate are reference counted, registering the builtin
 * codec names around the native start and stop. Event methods pack their arguments into a
 * JSONObject for sendMessage, which posts delivery to the weakly held observers on one Handler;
 * most then post the same event to ZmfAudio or ZmfVideo on that Handler, so observers see it
 * first. Device queries are forwarded straight to ZmfAudio or ZmfVideo. A name-to-class codec map
 * lets codecNew build ZmfCodec instances that the codec* methods then drive.
 */
package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and process-wide state lives in _refCount, the observer map and the
 * codec map.
 */
public final class Zmf {

    /* log severity */
    static final int LOG_DEBUG = 0;
    static final int LOG_INFO = 1;
    static final int LOG_WARN = 2;
    static final int LOG_ERROR = 3;

    /**
     * Native logging entry; sev is one of the LOG_* values above. Like every native method here,
     * it throws UnsatisfiedLinkError if the loadLibrary call in the static block failed.
     */
    static native void zmfLog(final int sev, final String message);

    /**
     * Called only by initialize, with the app's package name, its native library directory and the
     * device API level; initialize treats any nonzero result as failure.
     */
    private static native int zmfInitialize(final String packageName, final String libPath, final int androidApi);

    /**
     * Called only by terminate, once the count drops to zero.
     */
    private static native int zmfTerminate();

    public static native String getVersion();

    public static native int getApiLevel();

    static native String zmfTraits();

    /**
     * Number of successful initialize calls not yet matched by terminate. In this class it is read
     * and written only inside the two static synchronized methods, which share the Zmf.class lock.
     */
    static int _refCount = 0;

    /**
     * Reference-counted start. Only the first call registers the builtin codecs and starts the
     * native layer; later calls just bump the count and return 0. A failed start is not counted.
     */
    static synchronized int initialize(final Context context) {
        // Post-increment means the test sees the old count, so only the 0 to 1 transition does the
        // real start. Example: the first call goes 0→1 and starts; a second call goes 1→2 and
        // returns 0 at once.
        if (_refCount++ == 0) {
            /* register builtin codecs for android API >= 21 */
            if (Build.VERSION.SDK_INT >= 21) {
                // Below API 21 no builtin codecs are registered, and terminate and the rollback
                // below skip deregistering them by the same test.
                ZmfMediaCodec.register(BUILTIN_CODECS, false);
            }

            // Passes the app's package name, the directory holding its bundled native libraries
            // and the running API level.
            final int ret = zmfInitialize(context.getPackageName(), context.getApplicationInfo().nativeLibraryDir, Build.VERSION.SDK_INT);
            if (ret != 0) {
                // A failed start is rolled back so that the next call tries again.
                _refCount--;
                if (Build.VERSION.SDK_INT >= 21) {
                    // Undoes the registration made above, so a later retry registers again from
                    // the same starting state.
                    ZmfMediaCodec.deregister(BUILTIN_CODECS);
                }
            }
            // Only this first-call path can return a nonzero native error code; when ret is
            // nonzero the count has already gone back to 0.
            return ret;
        } else {
            // Already started: the count was raised and success is reported without touching
            // native code.
            return 0;
        }
    }

    static synchronized int terminate() {
        // The _refCount > 0 test short-circuits, so an unmatched terminate leaves the count at 0
        // instead of going negative. Example: count 2→1 returns 0, and count 1→0 tears everything
        // down.
        if (_refCount > 0 && --_refCount == 0) {
            /* deregister builtin codecs for android API >= 21 */
            if (Build.VERSION.SDK_INT >= 21) {
                // Mirrors the registration in initialize and runs before the native layer is shut
                // down.
                ZmfMediaCodec.deregister(BUILTIN_CODECS);
            }

            // Only the final matching terminate returns the native result; earlier calls return 0.
            final int r = zmfTerminate();
            return r;
        } else {
            return 0;
        }
    }

    /* observer */
    static final Handler _handler = new Handler();
    /**
     * Observers are weak keys with null values, so an observer that is no longer referenced
     * elsewhere drops out even without removeObserver.
     */
    static WeakHashMap<ZmfObserver, Object> sObservers = new WeakHashMap<ZmfObserver, Object>();

    /**
     * add observer
     * 
     * @param observer
     */
    public static void addObserver(final ZmfObserver observer) {
        // Goes through the native logger, so the library must be loaded. Adding an equal observer
        // twice keeps a single entry because map keys are unique.
        zmfLog(LOG_INFO, "addObserver: " + observer);

        synchronized (sObservers) {
            sObservers.put(observer, null);
        }
    }

    /**
     * remove observer
     * 
     * @param observer
     */
    public static void removeObserver(final ZmfObserver observer) {
        synchronized (sObservers) {
            // Removing an observer that was never added does nothing.
            sObservers.remove(observer);
        }
    }

    /**
     * Returns at once. The observer loop runs later on the Handler's thread, so params must not be
     * changed by the caller after this call.
     */
    static void sendMessage(int what, final JSONObject params) {
        // Fast exit when no observer is registered, so nothing is posted for the notification;
        // callers still post their own ZmfAudio or ZmfVideo work separately.
        if (sObservers.size() == 0) {
            return;
        }

        // _handler was built with new Handler() during class initialization, so it is bound to
        // that thread's looper. Observers run on that thread, in post order relative to the other
        // posts in this class.
        _handler.post(new Runnable() {
            public void run() {
                // The lock is held for the whole loop, so addObserver and removeObserver on other
                // threads wait until every observer has been called.
                synchronized (sObservers) {
                    // The iteration order of the weak map is not defined, so observers cannot rely
                    // on being called in any particular order.
                    Iterator<ZmfObserver> iter = sObservers.keySet().iterator();
                    try {
                        while (iter.hasNext()) {
                            final ZmfObserver observer = iter.next();
                            // A key can be null if addObserver was given null; such an entry is
                            // skipped.
                            if (observer != null) {
                                // Every observer receives the same params object, so a change made
                                // by one observer is visible to the next.
                                observer.handleNotification(what, params);
                            }
                        }
                    } catch (Throwable t) {
                    }
                }
            }
        });
    }

    static {
        try {
	    // Runs once, when the class is first initialized and before any method here can be used.
	    System.loadLibrary("zmf");
        }
        catch (Throwable tt) {
            // Failure is only logged. The class still initializes, and any later native call in it
            // throws UnsatisfiedLinkError.
            Log.e("ZMF", "loadLibrary libzmf.so failed!");
            tt.printStackTrace();
        }
    }

    /* Audio notification */
    public static final int AudioInputRequestStart = 1;
    /**
     * The audio codes 1 to 7 and the video codes 20 to 34 below are the what values given to
     * ZmfObserver.handleNotification, and the two ranges do not overlap.
     */
    public static final int AudioInputRequestStop = 2;
    public static final int AudioInputDidStart = 3;

    public static final int AudioOutputRequestStart = 4;
    public static final int AudioOutputRequestStop = 5;
    public static final int AudioOutputDidStart = 6;

    public static final int AudioErrorOccurred = 7;

    /**
     * These strings are the keys of the JSONObject sent with each audio notification.
     */
    public static final String AudioInput = "AudioInput";
    public static final String AudioOutput = "AudioOutput";
    public static final String SamplingRate = "SamplingRate";
    public static final String ChannelNumber = "ChannelNumber";
    public static final String AutoGainControl = "AutoGainControl";
    public static final String AcousticEchoCancel = "AcousticEchoCancel";
    public static final String AudioError = "AudioError";

    /* used by audio device to call sdk layer, do not call manually */
    private static void audioInputRequestStart(final String inputId, final int iSampleRateHz, final int iChannels, final int iAEC, final int iAGC) {
        // Observers are notified first, then ZmfAudio.inputRequestStart runs on the same Handler
        // with the same arguments. A JSON failure skips only the notification; the ZmfAudio post
        // still happens.
        try {
            final JSONObject params = new JSONObject();
            params.put(AudioInput, inputId);
            params.put(SamplingRate, iSampleRateHz);
            params.put(ChannelNumber, iChannels);
            params.put(AcousticEchoCancel, iAEC);
            params.put(AutoGainControl, iAGC);
            sendMessage(AudioInputRequestStart, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfAudio.inputRequestStart(inputId, iSampleRateHz, iChannels, iAEC, iAGC);
            }
        });
    }

    /**
     * Same pattern as audioInputRequestStart, but the notification carries only the input id.
     */
    private static void audioInputRequestStop(final String inputId) {
        try {
            final JSONObject params = new JSONObject();
            params.put(AudioInput, inputId);
            sendMessage(AudioInputRequestStop, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfAudio.inputRequestStop(inputId);
            }
        });
    }

    /**
     * Observers get AudioInput, SamplingRate and ChannelNumber, and ZmfAudio.inputDidStart then
     * receives the same three values.
     */
    private static void audioInputDidStart(final String inputId, final int iSampleRateHz, final int iChannels) {
        try {
            final JSONObject params = new JSONObject();
            params.put(AudioInput, inputId);
            params.put(SamplingRate, iSampleRateHz);
            params.put(ChannelNumber, iChannels);
            sendMessage(AudioInputDidStart, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfAudio.inputDidStart(inputId, iSampleRateHz, iChannels);
            }
        });
    }

    /**
     * Output side of the same pattern: observers get AudioOutput, SamplingRate and ChannelNumber
     * before ZmfAudio.outputRequestStart runs.
     */
    private static void audioOutputRequestStart(final String outputId, final int iSampleRateHz, final int iChannels) {
        try {
            final JSONObject params = new JSONObject();
            params.put(AudioOutput, outputId);
            params.put(SamplingRate, iSampleRateHz);
            params.put(ChannelNumber, iChannels);
            sendMessage(AudioOutputRequestStart, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfAudio.outputRequestStart(outputId, iSampleRateHz, iChannels);
            }
        });
    }

    /**
     * Only the output id travels with a stop request.
     */
    private static void audioOutputRequestStop(final String outputId) {
        try {
            final JSONObject params = new JSONObject();
            params.put(AudioOutput, outputId);
            sendMessage(AudioOutputRequestStop, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfAudio.outputRequestStop(outputId);
            }
        });
    }

    /**
     * Observers are notified before ZmfAudio.outputDidStart receives the same id, rate and channel
     * count.
     */
    private static void audioOutputDidStart(final String outputId, final int iSampleRateHz, final int iChannels) {
        try {
            final JSONObject params = new JSONObject();
            params.put(AudioOutput, outputId);
            params.put(SamplingRate, iSampleRateHz);
            params.put(ChannelNumber, iChannels);
            sendMessage(AudioOutputDidStart, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfAudio.outputDidStart(outputId, iSampleRateHz, iChannels);
            }
        });
    }

    /**
     * Package-private, unlike the audio device callbacks above, and it logs the message at error
     * level first. The same text is the AudioError value for observers and the argument to
     * ZmfAudio.audioErrorOccurred.
     */
    static void audioErrorOccurred(final String message) {
        zmfLog(LOG_ERROR, message);
        try {
            final JSONObject params = new JSONObject();
            params.put(AudioError, message);
            sendMessage(AudioErrorOccurred, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfAudio.audioErrorOccurred(message);
            }
        });
    }

    /* used by audio device to call sdk layer, do not call manually */

    static native void onAudioInput(String inputId, int iSampleRateHz, int iChannels, ByteBuffer buffer, int iSpeex, int len, int micmute);

    static native void onAudioOutput(String outputId, int iSampleRateHz, int iChannels, ByteBuffer buffer);

    static native void onAudioInputDidStop(String inputId);

    static native void onAudioOutputDidStop(String outputId);

    static final int PIXEL_AUTO = 0;
    static final int PIXEL_I420 = 1;
    static final int PIXEL_IYUV = 2;
    static final int PIXEL_RGB24 = 3;
    static final int PIXEL_ABGR = 4;
    static final int PIXEL_ARGB = 5;
    static final int PIXEL_ARGB4444 = 6;
    static final int PIXEL_RGB565 = 7;
    static final int PIXEL_ARGB1555 = 8;
    static final int PIXEL_YUY2 = 9;
    static final int PIXEL_YV12 = 10;
    static final int PIXEL_UYVY = 11;
    static final int PIXEL_MJPG = 12;
    static final int PIXEL_NV21 = 13;
    static final int PIXEL_NV12 = 14;
    static final int PIXEL_BGRA = 15;

    static native void onVideoCapture(String captureId, int iWidth, int iHeight, int iForceImageType,
            int[] dim, ByteBuffer buffer, String captureTime, int[] brightness);

    static native void onVideoCaptureDidStop(String captureId);

    static native void onVideoRender(String iRender, int iWidth, int iHeight, int iForceImageType,
            int rotate, int dim, ByteBuffer buffer);

    static native int videoCaptureAddCallback(ZmfVideo.CaptureCallback callback);

    static native int videoCaptureRemoveCallback(int registerId);

    static native int videoRenderAddCallback(ZmfVideo.RenderCallback callback);

    static native int videoRenderRemoveCallback(int registerId);

    static native int onCaptureEnhance(final int enhance, final String captureId);

    static native int videoSnapshot(final String captureId, final int width, final int height,
            final String fullFilename);

    static native int convertFromI420(final ByteBuffer i420Buf, final int i420Size, final ByteBuffer dstBuf,
            final int dstSize, final int iForceImageType);

    static native int convertToI420(final ByteBuffer srcBuf, final int srcSize, final ByteBuffer i420Buf,
            final int i420Size, final int rotation, final int mirror, final int width, final int height,
            final int faceWidth[]);

    static native int scaleI420(final ByteBuffer i420Buf, final int srcWidth, final int srcHeight,
            final ByteBuffer dstBuf, final int dstWidth, final int dstHeight);

    /**
     * Returns ZmfAudio's input count unchanged; the wrappers below forward their arguments the
     * same way and return the callee's result.
     */
    private static int audioInputGetCount() {
        return ZmfAudio.inputGetCount();
    }

    /**
     * Allocates a two-slot array for ZmfAudio.inputGetName to fill and returns it; any slot left
     * unset stays null.
     */
    private static String[] audioInputGetName(int index) {
        String answer[] = new String[2];
        ZmfAudio.inputGetName(index, answer);
        return answer;
    }

    /**
     * Forwards all five arguments in their original order.
     */
    private static int audioInputStart(String inputId, int sampleRateHz,
            int channels, int audioTruck, int reversal) {
        return ZmfAudio.inputStart(inputId, sampleRateHz, channels, audioTruck,
                reversal);
    }

    private static int audioInputStop(String inputId) {
        return ZmfAudio.inputStop(inputId);
    }

    private static int audioInputStopAll() {
        return ZmfAudio.inputStopAll();
    }

    /**
     * Only notifies observers. No ZmfVideo call follows, so with no observers the completion has
     * no effect at all.
     */
    private static void snapshotCompleted(final String fileName, final int iWidth, final int iHeight) {
        try {
            final JSONObject params = new JSONObject();
            // File, Width and Height are the video keys declared further down; static constants
            // can be referenced here before their textual declaration.
            params.put(File, fileName);
            params.put(Width, iWidth);
            params.put(Height, iHeight);
            sendMessage(VideoSnapshotCompleted, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
    }

    private static int audioOutputGetCount() {
        return ZmfAudio.outputGetCount();
    }

    /**
     * Same two-slot pattern as audioInputGetName, filled by ZmfAudio.outputGetName.
     */
    private static String[] audioOutputGetName(int index) {
        String answer[] = new String[2];
        ZmfAudio.outputGetName(index, answer);
        return answer;
    }

    private static int audioOutputStart(String outputId, int sampleRateHz,
            int channels) {
        return ZmfAudio.outputStart(outputId, sampleRateHz, channels);
    }

    private static int audioOutputStop(String outputId) {
        return ZmfAudio.outputStop(outputId);
    }

    private static int audioOutputStopAll() {
        return ZmfAudio.outputStopAll();
    }

    private static int cameraGetCount() {
        return ZmfVideo.cameraGetCount();
    }

    /**
     * Same two-slot pattern, filled by ZmfVideo.cameraGetName.
     */
    private static String[] cameraGetName(int idx) {
        String answer[] = new String[2];
        ZmfVideo.cameraGetName(idx, answer);
        return answer;
    }

    private static int videoCaptureStart(String captureId, int width, int height, int fps) {
        return ZmfVideo.captureStart(captureId, width, height, fps);
    }

    private static int videoCaptureStop(String captureId) {
        return ZmfVideo.captureStop(captureId);
    }

    private static int videoCaptureStopAll() {
        return ZmfVideo.captureStopAll();
    }

    /**
     * Three-slot array filled by ZmfVideo.captureGetOrient; slots it does not set stay 0.
     */
    private static int[] videoCaptureGetOrient(final String captureId) {
        int[] orient = new int[3];
        ZmfVideo.captureGetOrient(captureId, orient);
        return orient;
    }

    private static int videoRenderStart(View window) {
        return ZmfVideo.renderStart(window);
    }

    private static int videoRenderStop(View window) {
        return ZmfVideo.renderStop(window);
    }

    /**
     * Returns ZmfVideo.renderAdd's result unchanged.
     */
    private static int videoRenderAdd(View window, final String iRender, final int iRole, final int dimension) {
        int answer = ZmfVideo.renderAdd(window, iRender, iRole, dimension);
        return answer;
    }

    private static int videoRenderRemove(View window, final String iRender) {
        return ZmfVideo.renderRemove(window, iRender);
    }

    /**
     * The four float coordinates are passed through without any range check here.
     */
    private static int videoRenderMove(View window, final String iRender, float l, float t,
            final float r, final float b) {
        return ZmfVideo.renderMove(window, iRender, l, t, r, b);
    }

    private static int videoRenderMirror(View window, final String iRender, final int mirror) {
        return ZmfVideo.renderMirror(window, iRender, mirror);
    }

    private static int videoRenderRotate(View window, final int degree) {
        return ZmfVideo.renderRotate(window, degree);
    }

    private static int[] getCamParam(final String captureId) {
        return ZmfVideo.getCamParam(captureId);
    }

    /* used by video device to call sdk layer, do not call manually */

    private static void videoCaptureRequestStart(final String captureId, final int iWidth, final int iHeight, final int iFPS) {
        // Observers see Capture, Width, Height and FrameRate before ZmfVideo.captureRequestStart
        // runs on the Handler with the same values.
        try {
            final JSONObject params = new JSONObject();
            params.put(Capture, captureId);
            params.put(Width, iWidth);
            params.put(Height, iHeight);
            params.put(FrameRate, iFPS);
            sendMessage(VideoCaptureRequestStart, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.captureRequestStart(captureId, iWidth, iHeight, iFPS);
            }
        });
    }

    /**
     * Same shape as videoCaptureRequestStart, but reported under code 30 and forwarded to
     * captureRequestChange.
     */
    private static void videoCaptureRequestChange(final String captureId, final int iWidth, final int iHeight, final int iFPS) {
        try {
            final JSONObject params = new JSONObject();
            params.put(Capture, captureId);
            params.put(Width, iWidth);
            params.put(Height, iHeight);
            params.put(FrameRate, iFPS);
            sendMessage(VideoCaptureRequestChange, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.captureRequestChange(captureId, iWidth, iHeight, iFPS);
            }
        });
    }

    /**
     * Only the capture id travels with a stop request.
     */
    private static void videoCaptureRequestStop(final String captureId) {
        try {
            final JSONObject params = new JSONObject();
            params.put(Capture, captureId);
            sendMessage(VideoCaptureRequestStop, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.captureRequestStop(captureId);
            }
        });
    }

    /**
     * Angle goes to observers but not to ZmfVideo.captureDidStart, which receives only the id,
     * face, width and height.
     */
    private static void videoCaptureDidStart(final String captureId, final int iFace, final int iWidth, final int iHeight, final int iAngle) {
        try {
            final JSONObject params = new JSONObject();
            params.put(Capture, captureId);
            params.put(Face, iFace);
            params.put(Width, iWidth);
            params.put(Height, iHeight);
            params.put(Angle, iAngle);
            sendMessage(VideoCaptureDidStart, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.captureDidStart(captureId, iFace, iWidth, iHeight);
            }
        });
    }

    static native int codecParametersGetInt(final long hCodec, final String name);
    static native String codecParametersGetString(final long hCodec, final String name);

    /**
     * Width and height reach observers only; ZmfVideo.renderRequestAdd receives just the render id
     * and role.
     */
    private static void videoRenderRequestAdd(final String iRender, final int iRole, final int iWidth,
            final int iHeight) {
        try {
            final JSONObject params = new JSONObject();
            params.put(Render, iRender);
            // The role argument is published under the SourceType key.
            params.put(SourceType, iRole);
            params.put(Width, iWidth);
            params.put(Height, iHeight);
            sendMessage(VideoRenderRequestAdd, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.renderRequestAdd(iRender, iRole);
            }
        });
    }

    /**
     * All four values reach both the observers and ZmfVideo.captureStatus.
     */
    private static void videoCaptureStatus(final String captureId, final int iExposure,
            final int iBrightness, final int iBacklot) {
        try {
            final JSONObject params = new JSONObject();
            params.put(Capture, captureId);
            params.put(Exposure, iExposure);
            params.put(Brightness, iBrightness);
            params.put(Backlot, iBacklot);
            sendMessage(VideoCaptureStatus, params);
        } catch (JSONException e) {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.captureStatus(captureId, iExposure, iBrightness, iBacklot);
            }
        });
    }

    /**
     * VideoCaptureRequestChange is 30 even though it is declared beside 20 and 21, so the grouping
     * of this list does not follow numeric order.
     */
    public static final int VideoCaptureRequestStart = 20;
    public static final int VideoCaptureRequestChange = 30;
    public static final int VideoCaptureRequestStop = 21;
    public static final int VideoCaptureDidStart = 22;

    public static final int VideoRenderRequestAdd = 25;
    public static final int VideoRenderDidReceive = 26;
    public static final int VideoRenderDidStart = 27;
    public static final int VideoRenderDidResize = 28;
    public static final int VideoRenderRequestRemove = 29;

    public static final int VideoErrorOccurred = 31;
    public static final int VideoCaptureStatus = 33;
    public static final int VideoSnapshotCompleted = 34;

    public static final String Capture = "Capture";
    public static final String Face = "Face";
    public static final String Width = "Width";
    public static final String Height = "Height";
    public static final String Angle = "Angle";
    public static final String Render = "Render";

    public static final String File = "File";

    public static final String SourceType = "SourceType";
    /**
     * Window is the only key whose value is a View rather than a string or a number; JSONObject
     * holds the View object as given.
     */
    public static final String Window = "Window";
    public static final String FrameRate = "FrameRate";
    public static final String VideoError = "VideoError";

    public static final String Exposure = "Exposure";
    public static final String Brightness = "Brightness";
    public static final String Backlot = "Backlot";

    /**
     * Entry that carries a View. Observers receive it under Window, and
     * ZmfVideo.renderRequestRemove receives it too, unlike videoRenderRequestRemove, which has no
     * View and passes null.
     */
    static void onVideoRenderRequestRemove(View window, final int iSourceType, final String iRender) {
        // The debug text is assembled by hand and is separate from the JSONObject built below.
        zmfLog(LOG_DEBUG, "Evt:videoRendReqRemv=" + "{\"Render\":\"" + iRender + "\"}");
        try {
            final JSONObject params = new JSONObject();
            params.put(Window, window);
            params.put(SourceType, iSourceType);
            params.put(Render, iRender);
            sendMessage(VideoRenderRequestRemove, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.renderRequestRemove(window, iSourceType, iRender);
            }
        });
    }

    /**
     * Variant without a View: params carry no Window key, and ZmfVideo.renderRequestRemove gets
     * null for the window.
     */
    private static void videoRenderRequestRemove(final String iRender, final int iSourceType) {

        try {
            final JSONObject params = new JSONObject();
            params.put(SourceType, iSourceType);
            params.put(Render, iRender);
            sendMessage(VideoRenderRequestRemove, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.renderRequestRemove(null, iSourceType, iRender);
            }
        });
    }

    /**
     * String-first overload. Unlike the View overload further down, it logs nothing, puts no
     * Window key and passes null as the window to ZmfVideo.
     */
    static void videoRenderDidReceive(final String iRender, final int iSourceType, final int iWidth,
            final int iHeight) {

        try {
            final JSONObject params = new JSONObject();
            params.put(SourceType, iSourceType);
            params.put(Render, iRender);
            params.put(Width, iWidth);
            params.put(Height, iHeight);
            sendMessage(VideoRenderDidReceive, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.renderDidReceive(null, iSourceType, iRender, iWidth, iHeight);
            }
        });
    }

    /**
     * Same as the String-first videoRenderDidReceive, but reported as VideoRenderDidResize and
     * forwarded to renderDidResize with a null window.
     */
    static void videoRenderDidResize(final String iRender, final int iSourceType, final int iWidth,
            final int iHeight) {

        try {
            final JSONObject params = new JSONObject();
            params.put(SourceType, iSourceType);
            params.put(Render, iRender);
            params.put(Width, iWidth);
            params.put(Height, iHeight);
            sendMessage(VideoRenderDidResize, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.renderDidResize(null, iSourceType, iRender, iWidth, iHeight);
            }
        });
    }

    /**
     * Same as the String-first videoRenderDidReceive, but reported as VideoRenderDidStart and
     * forwarded to renderDidStart with a null window.
     */
    static void videoRenderDidStart(final String iRender, final int iSourceType, final int iWidth,
            final int iHeight) {

        try {
            final JSONObject params = new JSONObject();
            params.put(SourceType, iSourceType);
            params.put(Render, iRender);
            params.put(Width, iWidth);
            params.put(Height, iHeight);
            sendMessage(VideoRenderDidStart, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.renderDidStart(null, iSourceType, iRender, iWidth, iHeight);
            }
        });
    }

    /**
     * View overload, selected by its View-first parameter order. The event is logged at debug
     * level, and the View goes both to observers under Window and to ZmfVideo.renderDidReceive.
     */
    static void videoRenderDidReceive(final View window, final int iSourceType, final String iRender,
            final int iWidth, final int iHeight) {
        zmfLog(LOG_DEBUG, "Evt:videoRendDidRecv=" + "{\"Render\":" + "\"" + iRender + "\"" + ",\"Width\":" + iWidth
                + ",\"Height\":" + iHeight + "}");

        try {
            final JSONObject params = new JSONObject();
            params.put(Window, window);
            params.put(SourceType, iSourceType);
            params.put(Render, iRender);
            params.put(Width, iWidth);
            params.put(Height, iHeight);
            sendMessage(VideoRenderDidReceive, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.renderDidReceive(window, iSourceType, iRender, iWidth, iHeight);
            }
        });
    }

    /**
     * View overload of the resize event: it is logged at debug level, and the View reaches both
     * observers and ZmfVideo.renderDidResize.
     */
    static void videoRenderDidResize(final View window, final int iSourceType, final String iRender, final int iWidth,
            final int iHeight) {
        zmfLog(LOG_DEBUG, "Evt:videoRendDidResz=" + "{\"Render\":" + "\"" + iRender + "\"" + ",\"Width\":" + iWidth
                + ",\"Height\":" + iHeight + "}");

        try {
            final JSONObject params = new JSONObject();
            params.put(Window, window);
            params.put(SourceType, iSourceType);
            params.put(Render, iRender);
            params.put(Width, iWidth);
            params.put(Height, iHeight);
            sendMessage(VideoRenderDidResize, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.renderDidResize(window, iSourceType, iRender, iWidth, iHeight);
            }
        });
    }

    /**
     * View overload of the start event: it is logged at debug level, and the View reaches both
     * observers and ZmfVideo.renderDidStart.
     */
    static void videoRenderDidStart(final View window, final int iSourceType, final String iRender, final int iWidth,
            final int iHeight) {
        zmfLog(LOG_DEBUG, "Evt:videoRendDidStat=" + "{\"Render\":" + "\"" + iRender + "\"" + ",\"Width\":" + iWidth
                + ",\"Height\":" + iHeight + "}");
        try {
            final JSONObject params = new JSONObject();
            params.put(Window, window);
            params.put(SourceType, iSourceType);
            params.put(Render, iRender);
            params.put(Width, iWidth);
            params.put(Height, iHeight);
            sendMessage(VideoRenderDidStart, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.renderDidStart(window, iSourceType, iRender, iWidth, iHeight);
            }
        });
    }

    /**
     * Logs at error level, then notifies observers under VideoError and forwards the same text to
     * ZmfVideo.videoErrorOccurred.
     */
    static void videoErrorOccurred(final String errorString) {
        zmfLog(LOG_ERROR, errorString);
        try {
            final JSONObject params = new JSONObject();
            params.put(VideoError, errorString);
            sendMessage(VideoErrorOccurred, params);
        } catch (JSONException e) {
            e.printStackTrace();
            zmfLog(LOG_ERROR, e.getLocalizedMessage());
        }
        _handler.post(new Runnable() {
            public void run() {
                ZmfVideo.videoErrorOccurred(errorString);
            }
        });
    }

    /**
     * Builtin names use the dotted form that codecNew parses: the last part says encoder or
     * decoder, and the part before it is the codec type. Example: zmf.builtin.H264.decoder gives a
     * decoder of type H264.
     */
    public static final String BUILTIN_DECODER_H264 = "zmf.builtin.H264.decoder";
    public static final String BUILTIN_ENCODER_H264 = "zmf.builtin.H264.encoder";
    public static final String BUILTIN_DECODER_H265 = "zmf.builtin.H265.decoder";
    public static final String BUILTIN_ENCODER_H265 = "zmf.builtin.H265.encoder";

    /**
     * Short names parse the same way. H264.encoder has two parts, the minimum that codecNew
     * accepts.
     */
    public static final String DECODER_H264 = "H264.decoder";
    public static final String ENCODER_H264 = "H264.encoder";
    public static final String DECODER_H265 = "H265.decoder";
    public static final String ENCODER_H265 = "H265.encoder";
    /**
     * Three parts: codecNew reads this as an encoder of type H264.
     */
    public static final String FILE_ENCODER_H264 = "FILE.H264.encoder";

    /**
     * The names that initialize registers and terminate deregisters through ZmfMediaCodec on API
     * 21 and above.
     */
    static String[] BUILTIN_CODECS = {
        BUILTIN_DECODER_H264,
        BUILTIN_ENCODER_H264,
        BUILTIN_DECODER_H265,
        BUILTIN_ENCODER_H265,
    };

    /**
     * Maps a codec name to the class that codecNew instantiates. Access is guarded by
     * synchronizing on the map itself, and in this class only codecRegister adds entries and only
     * codecDeregister removes them.
     */
    static private Map<String, Class> _codecsMap = new HashMap<String, Class>();

    /* call by native to create a instance of a codec */
    static Object codecNew(final String codecName, final long codecHandle, final long config) {
        {
            /* check codecName integrity */
            final String[] nameParts = codecName.split("\\.");
            // The split is on a literal dot. Example: "H265.encoder" gives [H265, encoder] and
            // passes; "H264" alone gives one part and is rejected.
            if (nameParts == null || nameParts.length < 2) {
                zmfLog(LOG_ERROR, "invalid codecName");
                return null;
            }

            Class<?> c = null;
            // Only the lookup holds the lock. Instantiation below runs outside it, so a concurrent
            // codecDeregister does not affect a class that was already fetched.
            synchronized (_codecsMap) {
                c = _codecsMap.get(codecName);
            }

            // A name not present in the map, whether never registered or already removed, yields
            // null.
            if (c == null) {
                zmfLog(LOG_ERROR, "no codec:" + codecName);
                return null;
            }

            /* create an instance of the registered codec class */
            Object oCodec = null;
            String why = null;
            try {
                // A fresh instance is made on every call. If the class is not a ZmfCodec, the cast
                // throws ClassCastException, which is caught below like a failed newInstance, so
                // null is returned.
                oCodec = (ZmfCodec) c.newInstance();
            } catch (final Exception e) {
                // Some exceptions carry no message, so a fallback text naming the codec is logged
                // instead.
                why = e.getLocalizedMessage();
                if (why == null) {
                    why = "invalid newInstance " + codecName;
                }
                zmfLog(LOG_ERROR, "codecNew: " + why);
                return null;
            }

            // init gets the encoder flag from the last name part and the type from the part before
            // it. Example: FILE.H264.encoder gives encoder=true and type H264;
            // zmf.builtin.H265.decoder gives encoder=false and type H265.
            if (oCodec != null) {
                (((ZmfCodec) oCodec))
                        .init(nameParts[nameParts.length - 1].equals("encoder"), /* encoder or decoder */
                                nameParts[nameParts.length - 2], /* h264, h265, opus, ... */
                                codecHandle, config);
            }
            // The caller keeps this object and passes it back to the codec* methods below.
            return oCodec;
        }
    }

    /* call by native to reset codec */
    static int codecReset(final Object oCodec, final long config) {
        // oCodec must be an object returned by codecNew; any other type makes the cast throw
        // ClassCastException.
        return (((ZmfCodec) oCodec)).reset(config);
    }

    /* call by native to set codec */
    static int codecSet(final Object oCodec, final int key, final int value) {
        // The int and byte-array overloads of set and get each forward to the matching ZmfCodec
        // method and return its result unchanged.
        return (((ZmfCodec) oCodec)).set(key, value);
    }

    /* call by native to set codec */
    static int codecSet(final Object oCodec, final int key, final byte[] value) {
        return (((ZmfCodec) oCodec)).set(key, value);
    }

    /* call by native to get codec */
    static int codecGet(final Object oCodec, final int key) {
        return (((ZmfCodec) oCodec)).get(key);
    }

    /* call by native to get codec */
    static int codecGet(final Object oCodec, final int key, final byte[] value) {
        return (((ZmfCodec) oCodec)).get(key, value);
    }

    /* call by native to work codec */
    static int codecDo(final Object oCodec, final ByteBuffer buffer, long payloadType, long timeStamp, final boolean flush) {
        // Forwards one buffer, together with its payload type, timestamp and flush flag, to
        // ZmfCodec.enqueue.
        return (((ZmfCodec) oCodec)).enqueue(buffer, payloadType, timeStamp, flush);
    }

    /* call by native to delete a codec */
    static void codecDelete(final Object oCodec) {
        (((ZmfCodec) oCodec)).release();
    }

    /**
     * Native side of registration; codecRegister(String, Class) treats a negative result as
     * failure.
     */
    private static native int codecRegister(final String name);

    private static native int codecDeRegister(final String name);

    /* notify native of codec output, keyframe tells this frame is a key frame */
    static native void codecDoCallback(final long codecHandle, final long userData, final ByteBuffer buffer,
            final int size, long pts, boolean keyframe);

    /**
     * The map gains a name only after native registration of that name succeeds. Registering an
     * existing name again replaces its class in the map.
     */
    public static boolean codecRegister(final String codecName, final Class<?> codecClass) {
        if (codecName == null || codecClass == null) {
            zmfLog(LOG_ERROR, "codecRegister: null param");
            return false;
        }

        /* makesure a instance of class can be created */
        {
            // A trial instance proves that newInstance works for the class. It is then discarded,
            // and a failure stops registration before native code is touched.
            Object oCodec = null;
            String why = null;
            try {
                oCodec = codecClass.newInstance();
            } catch (final Exception e) {
                why = e.getLocalizedMessage();
                if (why == null) {
                    why = "invalid newInstance " + codecName;
                }
                zmfLog(LOG_ERROR, "codecRegister: " + why);
                return false;
            }
        }

        // A negative native result ends registration with the map unchanged; zero and positive
        // values count as success.
        if (Zmf.codecRegister(codecName) < 0) {
            return false;
        }

        synchronized (_codecsMap) {
            _codecsMap.put(codecName, codecClass);
        }
        return true;
    }

    /**
     * The order mirrors codecRegister: native deregistration runs first, and the map entry is
     * removed only if it succeeds.
     */
    public static boolean codecDeregister(final String codecName) {
        if (codecName == null) {
            zmfLog(LOG_ERROR, "codecRegister: null param");
            return false;
        }

        // On a negative result the class stays in the map, so codecNew can still build it.
        if (Zmf.codecDeRegister(codecName) < 0) {
            return false;
        }

        synchronized (_codecsMap) {
            _codecsMap.remove(codecName);
        }
        return true;
    }

    /**
     * Returns null for a name that is not in the map.
     */
    public static Class codecGetClass(final String codecName) {
        synchronized (_codecsMap) {
            return _codecsMap.get(codecName);
        }
    }

    /**
     * check if codec exists
     * 
     * @param codecName
     * @return true if it exists
     */
    public static native boolean codecHasClass(final String codecName);
}
