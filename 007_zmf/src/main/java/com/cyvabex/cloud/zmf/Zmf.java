/*
 * Bridges a native media library to Android: it loads the zmf native library, reference-counts its
 * start and stop, and keeps a registry of codec classes that codecNew creates by name. Most of the
 * other static methods turn device and render events into a JSON payload plus an integer event id.
 * Each posts that payload to every registered ZmfObserver, then posts a matching call into
 * ZmfAudio or ZmfVideo on the same Handler, so observers see an event before those classes handle
 * it. Private bridge methods pass device queries and start or stop requests to ZmfAudio and
 * ZmfVideo and return their results. The observer set and codec map are updated under locks on
 * themselves, and the reference count under the class lock.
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

import org.json.JSONObject;

/**
 * ZMF class.
 * 
 * The Zmf class manages the lifecycle of ZMF.
 *
 */
public final class Zmf
{
    /**
     * Maps a full codec name, such as zmf.builtin.H264.encoder, to the class that codecNew
     * creates. Every read and write in this class locks on the map itself. Lookups match the whole
     * string exactly.
     */
    private static Map<String, Class> _codecsMap = new HashMap<String, Class>();

    /**
     * Runs once, when the class is first initialized, before any native method here can be
     * reached. A load failure is only logged, so the class still loads, but any later native call
     * would throw UnsatisfiedLinkError.
     */
    static
    {
        try
        {
            System.loadLibrary("zmf");
        }
        catch (Throwable t)
        {
            Log.e("ZMF", "loadLibrary libzmf.so failed!");
            t.printStackTrace();
        }
    }

    /**
     * Severity levels passed as the first argument of zmfLog, from 0 for debug up to 3 for errors.
     */
    final static int LOG_DEBUG = 0;
    final static int LOG_INFO = 1;
    final static int LOG_WARN = 2;
    final static int LOG_ERROR = 3;

    /**
     * Number of successful initialize calls not yet matched by terminate. Only initialize and
     * terminate change it, and both are synchronized on the class.
     */
    static int _refCount = 0;

    /**
     * Built during class initialization with no Looper argument, so it posts to the looper of the
     * thread that first initializes Zmf; that thread must have a Looper or construction throws.
     * Every observer notification and every ZmfAudio or ZmfVideo forward below runs on it, in post
     * order.
     */
    static final Handler _handler = new Handler();
    /**
     * Used as a weak set: the values are always null, and an entry disappears once its observer is
     * no longer strongly reachable elsewhere. Callers must therefore keep their own reference to
     * an observer for as long as it should receive events.
     */
    static WeakHashMap<ZmfObserver, Object> sObservers = new WeakHashMap<ZmfObserver, Object>();

    /**
     * Oboe error code that oboeErrorCallback still passes to Oboe.handleError but does not report
     * as an audio error.
     */
    private static final int AAUDIO_ERROR_DISCONNECTED = -899;

    /**
     * Receiver for log lines; setLogCallback hands the object straight to the native layer, with
     * nothing kept on the Java side.
     */
    public interface LogCallback
    {
        void log(int severity, String message);
    }

    static native int logSetCallback(LogCallback callback);

    static native int logRemoveCallback();

    /**
     * Sets the log callback.
     *
     * @param callback The log callback.
     * @return 0  Success.
     */
    public static int setLogCallback(LogCallback callback)
    {
        // Returns whatever the native logSetCallback reports; this class stores no reference of
        // its own to the callback.
        return logSetCallback(callback);
    }

    /**
     * Removes the log callback.
     *
     * @return 0 Success.
     */
    public static int removeLogCallback()
    {
        return logRemoveCallback();
    }

    static native String zmfTraits();

    private static native int zmfInitialize(String packageName, String libraryDir, int sdkLevel);

    private static native int zmfTerminate();

    /**
     * Gets the ZMF version.
     *
     * @return The ZMF version.
     */
    public native static String getVersion();

    /**
     * Gets the ZMF API level.
     *
     * @return The ZMF API level.
     */
    public native static int getApiLevel();

    /**
     * Names of the four built-in H264 and H265 codecs. initialize registers them with
     * ZmfMediaCodec, and terminate or a failed initialize deregisters them. The constants are
     * declared further down, but they are compile-time constants, so this array already holds
     * their values when it is built.
     */
    static String[] BUILTIN_CODECS = new String[] { Zmf.BUILTIN_DECODER_H264, Zmf.BUILTIN_ENCODER_H264,
            Zmf.BUILTIN_DECODER_H265, Zmf.BUILTIN_ENCODER_H265 };

    /**
     * Only the first call, taking the count from 0 to 1, does real work. On API 21 and later it
     * registers the built-in codecs first, then starts the native side with the package name, the
     * native library directory and the SDK level. Later calls only increment the count and return
     * 0. Example: three successful calls leave _refCount at 3, and three terminate calls are
     * needed before zmfTerminate runs.
     */
    static synchronized int initialize(Context context)
    {
        // Post-increment compares the old value, so only the call that finds 0 enters this block;
        // the count is already incremented inside it.
        if (_refCount++ == 0)
        {
            // Built-in codec registration is skipped below Lollipop (API 21), so on older devices
            // only the native start happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                ZmfMediaCodec.register(BUILTIN_CODECS, false);
            }
            int ret = zmfInitialize(context.getPackageName(), context.getApplicationInfo().nativeLibraryDir,
                    Build.VERSION.SDK_INT);
            if (ret != 0)
            {
                // A failed start is rolled back so that the next call tries again.
                _refCount--;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    ZmfMediaCodec.deregister(BUILTIN_CODECS);
                }
            }
            return ret;
        }
        return 0;
    }

    /**
     * Counterpart of initialize. It decrements the count, and when the count reaches 0 it
     * deregisters the built-in codecs on API 21 and later and returns the native terminate result.
     * A call while the count is already 0 changes nothing and returns 0, so extra terminate calls
     * cannot drive the count negative.
     */
    static synchronized int terminate()
    {
        if (_refCount > 0)
        {
            // Pre-decrement: the block runs only on the call that takes the count from 1 to 0.
            if (--_refCount == 0)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    ZmfMediaCodec.deregister(BUILTIN_CODECS);
                }
                return zmfTerminate();
            }
        }
        return 0;
    }

    /**
     * Adds ZmfObserver to observe the event(s).
     *
     * @param observer The object the application implemented.
     * @see ZmfObserver
     */
    public static void addObserver(ZmfObserver observer)
    {
        // Logs at severity 1, which is LOG_INFO. Adding the same observer twice keeps a single
        // entry, because the map is keyed by the observer.
        zmfLog(1, "addObserver: " + observer);
        synchronized (sObservers)
        {
            // WeakHashMap accepts a null key, so a null observer is stored too; sendMessage skips
            // it when dispatching.
            sObservers.put(observer, null);
        }
    }

    /**
     * Removes the ZmfObserver.
     *
     * @param observer The object the application implemented.
     * @see ZmfObserver
     */
    public static void removeObserver(ZmfObserver observer)
    {
        synchronized (sObservers)
        {
            // Removing an observer that was never added, or was already cleared, leaves the set
            // unchanged.
            sObservers.remove(observer);
        }
    }

    /**
     * Delivery is asynchronous: the payload is posted to _handler, and each observer's
     * handleNotification runs later on that handler's thread. If there are no observers at call
     * time, the event is dropped rather than queued, so observers added afterwards never receive
     * it.
     */
    static void sendMessage(final int eventName, final JSONObject json)
    {
        if (sObservers.size() == 0)
            return;

        _handler.post(new Runnable()
        {
            public void run()
            {
                synchronized (sObservers)
                {
                    // The set is read when the runnable runs, not when it was posted, so an
                    // observer added or removed in between is included or skipped accordingly. The
                    // lock is held for the whole loop, so addObserver or removeObserver on another
                    // thread waits until dispatch finishes.
                    Iterator it = sObservers.keySet().iterator();
                    try
                    {
                        while (it.hasNext())
                        {
                            ZmfObserver observer = (ZmfObserver) it.next();
                            // Skips the null key a null addObserver call can leave in the map.
                            if (observer != null)
                            {
                                observer.handleNotification(eventName, json);
                            }
                        }
                    }
                    catch (Throwable e)
                    {
                        // a failing observer ends this dispatch silently
                    }
                }
            }
        });
    }

    static native void zmfLog(int severity, String message);

    /**
     * Takes an input error code and an output error code, and handles them 200 ms later on
     * _handler. Oboe.handleError always receives both codes. audioErrorOccurred is raised
     * separately for each code that is non-zero and not AAUDIO_ERROR_DISCONNECTED. Example: rErr 5
     * with pErr -899 reports only "input OBOE: 5", while rErr 0 with pErr 0 reports nothing.
     */
    private static void oboeErrorCallback(final int rErr, final int pErr)
    {
        _handler.postDelayed(new Runnable()
        {
            public void run()
            {
                Oboe.handleError(rErr, pErr);
                if (rErr != 0 && AAUDIO_ERROR_DISCONNECTED != rErr)
                    audioErrorOccurred("input OBOE: " + rErr);
                if (pErr != 0 && AAUDIO_ERROR_DISCONNECTED != pErr)
                    audioErrorOccurred("output OBOE: " + pErr);
            }
        }, 200);
    }

    /*************************************************************************
     * Audio *
     *************************************************************************/
    public final static int AudioInputRequestStart = 1;
    /**
     * Audio event ids 1 to 7, starting with AudioInputRequestStart, are the eventName values that
     * the audio methods below pass to ZmfObserver.handleNotification.
     */
    public final static int AudioInputRequestStop = 2;
    public final static int AudioInputDidStart = 3;
    public final static int AudioOutputRequestStart = 4;
    public final static int AudioOutputRequestStop = 5;
    public final static int AudioOutputDidStart = 6;
    public final static int AudioErrorOccurred = 7;

    /**
     * JSON keys of the audio event payloads; observers read the values under these exact strings.
     */
    public final static String AudioInput = "AudioInput";
    public final static String AudioOutput = "AudioOutput";
    public final static String SamplingRate = "SamplingRate";
    public final static String ChannelNumber = "ChannelNumber";
    public final static String AutoGainControl = "AutoGainControl";
    public final static String AcousticEchoCancel = "AcousticEchoCancel";
    public final static String AudioError = "AudioError";

    private static int audioInputGetCount()
    {
        return ZmfAudio.inputGetCount();
    }

    /**
     * Allocates a two-element array that ZmfAudio.inputGetName fills in place for the device at
     * nIndex, then returns that same array. Any slot left unfilled stays null.
     */
    private static String[] audioInputGetName(int nIndex)
    {
        String[] names = new String[2];
        ZmfAudio.inputGetName(nIndex, names);
        return names;
    }

    /**
     * Arguments pass through in the same order, with echo cancellation before gain control.
     */
    private static int audioInputStart(String audioInput, int samplingRate, int channelNumber, int aec, int agc)
    {
        return ZmfAudio.inputStart(audioInput, samplingRate, channelNumber, aec, agc);
    }

    private static int audioInputStop(String stream)
    {
        return ZmfAudio.inputStop(stream);
    }

    private static int audioInputStopAll()
    {
        return ZmfAudio.inputStopAll();
    }

    /**
     * This method and each request or notify method after it follow the same two steps: publish a
     * JSON payload to observers, then post the matching ZmfAudio or ZmfVideo call. A JSONException
     * skips only the observer notification; the forward is posted either way. Because both steps
     * go through _handler in order, observers see the event before ZmfAudio acts on it.
     */
    private static void audioOutputRequestStart(final String audioOutput, final int sampRate, final int channel)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.AudioOutput, audioOutput);
            json.put(Zmf.SamplingRate, sampRate);
            json.put(Zmf.ChannelNumber, channel);
            Zmf.sendMessage(Zmf.AudioOutputRequestStart, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        // Posted rather than called directly, so ZmfAudio runs on the handler thread, after any
        // observer notification queued above.
        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfAudio.outputRequestStart(audioOutput, sampRate, channel);
            }
        });
    }

    private static void audioOutputRequestStop(final String audioOutput)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.AudioOutput, audioOutput);
            Zmf.sendMessage(Zmf.AudioOutputRequestStop, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfAudio.outputRequestStop(audioOutput);
            }
        });
    }

    native static void onAudioOutputDidStop(String audioOutput);

    private static void audioOutputDidStart(final String audioOutput, final int sampRate, final int channel)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.AudioOutput, audioOutput);
            json.put(Zmf.SamplingRate, sampRate);
            json.put(Zmf.ChannelNumber, channel);
            Zmf.sendMessage(Zmf.AudioOutputDidStart, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfAudio.outputDidStart(audioOutput, sampRate, channel);
            }
        });
    }

    /**
     * The echo-cancel and gain-control flags are published under AcousticEchoCancel and
     * AutoGainControl, and passed to ZmfAudio.inputRequestStart in the same order.
     */
    private static void audioInputRequestStart(final String audioInput, final int sampRate, final int channel,
            final int iAEC, final int iAGC)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.AudioInput, audioInput);
            json.put(Zmf.SamplingRate, sampRate);
            json.put(Zmf.ChannelNumber, channel);
            json.put(Zmf.AcousticEchoCancel, iAEC);
            json.put(Zmf.AutoGainControl, iAGC);
            Zmf.sendMessage(Zmf.AudioInputRequestStart, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfAudio.inputRequestStart(audioInput, sampRate, channel, iAEC, iAGC);
            }
        });
    }

    private static void audioInputRequestStop(final String audioInput)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.AudioInput, audioInput);
            Zmf.sendMessage(Zmf.AudioInputRequestStop, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfAudio.inputRequestStop(audioInput);
            }
        });
    }

    native static void onAudioInputDidStop(String audioInput);

    private static void audioInputDidStart(final String audioInput, final int sampRate, final int channel)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.AudioInput, audioInput);
            json.put(Zmf.SamplingRate, sampRate);
            json.put(Zmf.ChannelNumber, channel);
            Zmf.sendMessage(Zmf.AudioInputDidStart, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfAudio.inputDidStart(audioInput, sampRate, channel);
            }
        });
    }

    native static void onAudioInput(String audioInput, int sampRate, int channel, ByteBuffer data, int aes,
            int agc, int ref);

    native static void onAudioOutput(String audioOutput, int sampRate, int channel, ByteBuffer data);

    /**
     * Used by oboeErrorCallback as well as callable within the package. The message is first
     * written to the native log at LOG_ERROR, then published under AudioError, and finally passed
     * to ZmfAudio.audioErrorOccurred on the handler thread.
     */
    static void audioErrorOccurred(final String error)
    {
        zmfLog(LOG_ERROR, error);
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.AudioError, error);
            Zmf.sendMessage(Zmf.AudioErrorOccurred, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfAudio.audioErrorOccurred(error);
            }
        });
    }

    private static int audioOutputGetCount()
    {
        return ZmfAudio.outputGetCount();
    }

    /**
     * Same two-slot fill pattern as audioInputGetName, here for output devices.
     */
    private static String[] audioOutputGetName(int nIndex)
    {
        String[] names = new String[2];
        ZmfAudio.outputGetName(nIndex, names);
        return names;
    }

    private static int audioOutputStart(String sink, int samplingRate, int channelNumber)
    {
        return ZmfAudio.outputStart(sink, samplingRate, channelNumber);
    }

    private static int audioOutputStop(String stream)
    {
        return ZmfAudio.outputStop(stream);
    }

    private static int audioOutputStopAll()
    {
        return ZmfAudio.outputStopAll();
    }

    /*************************************************************************
     * Video *
     *************************************************************************/
    final static int PIXEL_AUTO = 0;
    final static int PIXEL_I420 = 1;
    final static int PIXEL_IYUV = 2;
    final static int PIXEL_RGB24 = 3;
    final static int PIXEL_ABGR = 4;
    final static int PIXEL_ARGB = 5;
    final static int PIXEL_ARGB4444 = 6;
    final static int PIXEL_RGB565 = 7;
    final static int PIXEL_ARGB1555 = 8;
    final static int PIXEL_YUY2 = 9;
    final static int PIXEL_YV12 = 10;
    final static int PIXEL_UYVY = 11;
    final static int PIXEL_MJPG = 12;
    final static int PIXEL_NV21 = 13;
    final static int PIXEL_NV12 = 14;
    final static int PIXEL_BGRA = 15;

    /**
     * Video event ids are neither contiguous nor declared in order. VideoCaptureRequestChange is
     * 30 but appears between 20 and 21, and values such as 23, 24 and 32 are not defined here. A
     * numeric range check therefore cannot pick out video events.
     */
    public final static int VideoCaptureRequestStart = 20;
    public final static int VideoCaptureRequestChange = 30;
    public final static int VideoCaptureRequestStop = 21;
    public final static int VideoCaptureDidStart = 22;
    public final static int VideoRenderRequestAdd = 25;
    public final static int VideoRenderDidReceive = 26;
    public final static int VideoRenderDidStart = 27;
    public final static int VideoRenderDidResize = 28;
    public final static int VideoRenderRequestRemove = 29;
    public final static int VideoErrorOccurred = 31;
    public final static int VideoCaptureStatus = 33;
    public final static int VideoSnapshotCompleted = 34;
    public final static int videoScreenPermisssionRequest = 35;

    /**
     * JSON keys of the video payloads. In the render events that take a View, Window holds the
     * View object itself rather than a string.
     */
    public final static String Capture = "Capture";
    public final static String Face = "Face";
    public final static String Width = "Width";
    public final static String Height = "Height";
    public final static String Angle = "Angle";
    public final static String Render = "Render";
    public final static String File = "File";
    public final static String SourceType = "SourceType";
    public final static String Window = "Window";
    public final static String FrameRate = "FrameRate";
    public final static String VideoError = "VideoError";
    public final static String Exposure = "Exposure";
    public final static String Brightness = "Brightness";
    public final static String Backlot = "Backlot";

    public final static String screenPermisssion = "screenPermisssionRequest";

    private static int cameraGetCount()
    {
        return ZmfVideo.cameraGetCount();
    }

    /**
     * Two-element array that ZmfVideo.cameraGetName fills for camera nIndex; the same array is
     * returned.
     */
    private static String[] cameraGetName(int nIndex)
    {
        String[] names = new String[2];
        ZmfVideo.cameraGetName(nIndex, names);
        return names;
    }

    private static int videoCaptureStart(String str, int width, int height, int bps)
    {
        return ZmfVideo.captureStart(str, width, height, bps);
    }

    private static int videoCaptureStop(String str)
    {
        return ZmfVideo.captureStop(str);
    }

    private static int videoCaptureStopAll()
    {
        return ZmfVideo.captureStopAll();
    }

    /**
     * Returns a three-element int array filled by ZmfVideo.captureGetOrient; any slot it leaves
     * unset stays 0.
     */
    private static int[] videoCaptureGetOrient(String str)
    {
        int[] orient = new int[3];
        ZmfVideo.captureGetOrient(str, orient);
        return orient;
    }

    private static int videoRenderStart(View view)
    {
        return ZmfVideo.renderStart(view);
    }

    private static int videoRenderStop(View view)
    {
        return ZmfVideo.renderStop(view);
    }

    private static int videoRenderAdd(View view, String captureId, int width, int height)
    {
        return ZmfVideo.renderAdd(view, captureId, width, height);
    }

    private static int videoRenderRemove(View view, String captureId)
    {
        return ZmfVideo.renderRemove(view, captureId);
    }

    private static int videoRenderMove(View view, String renderer, float startX, float startY, float width,
            float height)
    {
        return ZmfVideo.renderMove(view, renderer, startX, startY, width, height);
    }

    private static int videoRenderMirror(View view, String renderer, int mirror)
    {
        return ZmfVideo.renderMirror(view, renderer, mirror);
    }

    private static int videoRenderRotate(View view, int rotate)
    {
        return ZmfVideo.renderRotate(view, rotate);
    }

    private static int[] getCamParam(String CamName)
    {
        return ZmfVideo.getCamParam(CamName);
    }

    /**
     * The fourth argument is published to observers under the FrameRate key and passed unchanged
     * to ZmfVideo.captureRequestStart.
     */
    private static void videoCaptureRequestStart(final String iCapture, final int iWidth, final int iHeight,
            final int iBps)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.Capture, iCapture);
            json.put(Zmf.Width, iWidth);
            json.put(Zmf.Height, iHeight);
            json.put(Zmf.FrameRate, iBps);
            Zmf.sendMessage(Zmf.VideoCaptureRequestStart, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.captureRequestStart(iCapture, iWidth, iHeight, iBps);
            }
        });
    }

    /**
     * Same payload as videoCaptureRequestStart, sent as event 30 and forwarded to
     * ZmfVideo.captureRequestChange instead.
     */
    private static void videoCaptureRequestChange(final String iCapture, final int iWidth, final int iHeight,
            final int iBps)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.Capture, iCapture);
            json.put(Zmf.Width, iWidth);
            json.put(Zmf.Height, iHeight);
            json.put(Zmf.FrameRate, iBps);
            Zmf.sendMessage(Zmf.VideoCaptureRequestChange, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.captureRequestChange(iCapture, iWidth, iHeight, iBps);
            }
        });
    }

    private static void videoCaptureRequestStop(final String iCapture)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.Capture, iCapture);
            Zmf.sendMessage(Zmf.VideoCaptureRequestStop, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.captureRequestStop(iCapture);
            }
        });
    }

    native static void onVideoCaptureDidStop(String capture);

    /**
     * Observers receive the angle under Angle, but ZmfVideo.captureDidStart is given only the
     * capture, face, width and height.
     */
    private static void videoCaptureDidStart(final String iCapture, final int iFace, final int iWidth,
            final int iHeight, final int iAngle)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.Capture, iCapture);
            json.put(Zmf.Face, iFace);
            json.put(Zmf.Width, iWidth);
            json.put(Zmf.Height, iHeight);
            json.put(Zmf.Angle, iAngle);
            Zmf.sendMessage(Zmf.VideoCaptureDidStart, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.captureDidStart(iCapture, iFace, iWidth, iHeight);
            }
        });
    }

    /**
     * Width and height reach observers only; ZmfVideo.renderRequestAdd receives just the render id
     * and the source type.
     */
    private static void videoRenderRequestAdd(final String iRender, final int iSourceType, final int iWidth,
            final int iHeight)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.Render, iRender);
            json.put(Zmf.SourceType, iSourceType);
            json.put(Zmf.Width, iWidth);
            json.put(Zmf.Height, iHeight);
            Zmf.sendMessage(Zmf.VideoRenderRequestAdd, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.renderRequestAdd(iRender, iSourceType);
            }
        });
    }

    /**
     * Publishes exposure, brightness and backlot under their keys, and forwards the same four
     * values to ZmfVideo.captureStatus.
     */
    private static void videoCaptureStatus(final String iCapture, final int bExposure, final int iBrightness,
            final int iBacklot)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.Capture, iCapture);
            json.put(Zmf.Exposure, bExposure);
            json.put(Zmf.Brightness, iBrightness);
            json.put(Zmf.Backlot, iBacklot);
            Zmf.sendMessage(Zmf.VideoCaptureStatus, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.captureStatus(iCapture, bExposure, iBrightness, iBacklot);
            }
        });
    }

    native static void onVideoCapture(String capture, int width, int height, int angle, int[] rect, ByteBuffer data, String render, int[] size);

    /**
     * Remove event that carries a View. It logs at LOG_DEBUG, puts the View into the payload under
     * Window, and hands the View to ZmfVideo.renderRequestRemove. videoRenderRequestRemove below
     * sends the same event id with no view and forwards null instead.
     */
    static void onVideoRenderRequestRemove(final View view, final int soureType, final String iRender)
    {
        zmfLog(LOG_DEBUG, "Evt:videoRendReqRemv={\"Render\":\"" + iRender + "\"}");
        try
        {
            JSONObject json = new JSONObject();

            // JSONObject.put accepts any Object, so observers get the View back with get or opt
            // and a cast.
            json.put(Zmf.Window, view);
            json.put(Zmf.SourceType, soureType);
            json.put(Zmf.Render, iRender);
            Zmf.sendMessage(Zmf.VideoRenderRequestRemove, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.renderRequestRemove(view, soureType, iRender);
            }
        });
    }

    /**
     * View-less form of the remove event: it has no Window key and no debug log, and null is
     * forwarded as the view.
     */
    private static void videoRenderRequestRemove(final String iRender, final int soureType)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.SourceType, soureType);
            json.put(Zmf.Render, iRender);
            Zmf.sendMessage(Zmf.VideoRenderRequestRemove, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.renderRequestRemove(null, soureType, iRender);
            }
        });
    }

    /**
     * View-less receive event: the payload has no Window or Angle key, and
     * ZmfVideo.renderDidReceive is called with a null view.
     */
    static void videoRenderDidReceive(final String iRender, final int soureType, final int iWidth, final int iHeight)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.SourceType, soureType);
            json.put(Zmf.Render, iRender);
            json.put(Zmf.Width, iWidth);
            json.put(Zmf.Height, iHeight);
            Zmf.sendMessage(Zmf.VideoRenderDidReceive, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.renderDidReceive(null, soureType, iRender, iWidth, iHeight);
            }
        });
    }

    /**
     * View-less resize event: the payload has no Window or Angle key, and ZmfVideo.renderDidResize
     * is called with a null view.
     */
    static void videoRenderDidResize(final String iRender, final int soureType, final int iWidth, final int iHeight)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.SourceType, soureType);
            json.put(Zmf.Render, iRender);
            json.put(Zmf.Width, iWidth);
            json.put(Zmf.Height, iHeight);
            Zmf.sendMessage(Zmf.VideoRenderDidResize, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.renderDidResize(null, soureType, iRender, iWidth, iHeight);
            }
        });
    }

    /**
     * View overload of the resize event. It logs the event at LOG_DEBUG as a JSON-like string and
     * adds Window and Angle to the payload. It forwards the view, but not the angle, to
     * ZmfVideo.renderDidResize.
     */
    static void videoRenderDidResize(final View view, final int soureType, final String iRender, final int iWidth,
            final int iHeight, final int angle)
    {
        zmfLog(LOG_DEBUG, "Evt:videoRendDidResz={\"Render\":\"" + iRender + "\",\"Width\":" + iWidth + ",\"Height\":"
                + iHeight + ",\"Angle\":" + angle + "}");

        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.Window, view);
            json.put(Zmf.SourceType, soureType);
            json.put(Zmf.Render, iRender);
            json.put(Zmf.Width, iWidth);
            json.put(Zmf.Height, iHeight);
            json.put(Zmf.Angle, angle);
            Zmf.sendMessage(Zmf.VideoRenderDidResize, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.renderDidResize(view, soureType, iRender, iWidth, iHeight);
            }
        });
    }

    /**
     * View overload of the receive event. Like the resize overload, the angle reaches the debug
     * log and observers, but ZmfVideo.renderDidReceive receives only the view, source type, render
     * id and size.
     */
    static void videoRenderDidReceive(final View view, final int soureType, final String iRender, final int iWidth,
            final int iHeight, final int angle)
    {
        zmfLog(LOG_DEBUG, "Evt:videoRendDidRecv={\"Render\":\"" + iRender + "\",\"Width\":" + iWidth + ",\"Height\":"
                + iHeight + ",\"Angle\":" + angle + "}");
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.Window, view);
            json.put(Zmf.SourceType, soureType);
            json.put(Zmf.Render, iRender);
            json.put(Zmf.Width, iWidth);
            json.put(Zmf.Height, iHeight);
            json.put(Zmf.Angle, angle);
            Zmf.sendMessage(Zmf.VideoRenderDidReceive, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.renderDidReceive(view, soureType, iRender, iWidth, iHeight);
            }
        });
    }

    /**
     * View-less start event: no Window or Angle key, and ZmfVideo.renderDidStart is called with a
     * null view.
     */
    static void videoRenderDidStart(final String iRender, final int soureType, final int iWidth, final int iHeight)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.SourceType, soureType);
            json.put(Zmf.Render, iRender);
            json.put(Zmf.Width, iWidth);
            json.put(Zmf.Height, iHeight);
            Zmf.sendMessage(Zmf.VideoRenderDidStart, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.renderDidStart(null, soureType, iRender, iWidth, iHeight);
            }
        });
    }

    /**
     * View overload of the start event. It logs at LOG_DEBUG and publishes Window and Angle, then
     * forwards the view and size, without the angle, to ZmfVideo.renderDidStart.
     */
    static void videoRenderDidStart(final View view, final int soureType, final String iRender, final int iWidth,
            final int iHeight, final int angle)
    {
        zmfLog(LOG_DEBUG, "Evt:videoRendDidStat={\"Render\":\"" + iRender + "\",\"Width\":" + iWidth + ",\"Height\":"
                + iHeight + ",\"Angle\":" + angle + "}");
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.Window, view);
            json.put(Zmf.SourceType, soureType);
            json.put(Zmf.Render, iRender);
            json.put(Zmf.Width, iWidth);
            json.put(Zmf.Height, iHeight);
            json.put(Zmf.Angle, angle);
            Zmf.sendMessage(Zmf.VideoRenderDidStart, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.renderDidStart(view, soureType, iRender, iWidth, iHeight);
            }
        });
    }

    /**
     * Logs the message at LOG_ERROR, publishes it under VideoError, then posts
     * ZmfVideo.videoErrorOccurred with the same text.
     */
    static void videoErrorOccurred(final String error)
    {
        zmfLog(LOG_ERROR, error);

        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.VideoError, error);
            Zmf.sendMessage(Zmf.VideoErrorOccurred, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }

        _handler.post(new Runnable()
        {
            public void run()
            {
                ZmfVideo.videoErrorOccurred(error);
            }
        });
    }

    native static int videoSnapshot(String render, int img_w, int img_h, String file);

    /**
     * Unlike the other events here, a completed snapshot is only published to observers, with its
     * file, width and height; nothing is forwarded to ZmfVideo.
     */
    private static void snapshotCompleted(final String file, final int width, final int height)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(Zmf.File, file);
            json.put(Zmf.Width, width);
            json.put(Zmf.Height, height);
            Zmf.sendMessage(Zmf.VideoSnapshotCompleted, json);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Zmf.zmfLog(Zmf.LOG_ERROR, e.getLocalizedMessage());
        }
    }

    native static void onVideoRender(String stream, int w, int h, int pixelformat, int type, int length,
                                     ByteBuffer frame);

    native static int videoRenderAddCallback(ZmfVideo.RenderCallback callback);

    native static int videoRenderRemoveCallback(int callbackId);

    native static int videoCaptureAddCallback(ZmfVideo.CaptureCallback callback);

    native static int videoCaptureRemoveCallback(int callbackId);

    native static int onCaptureEnhance(int mode, String iCapture);

    native static int convertToI420(ByteBuffer dstFrame, int fmt, ByteBuffer srcFrame, int len, int rot, int w,
            int h, int stride, int[] rc);
    native static int convertFromI420(ByteBuffer srcFrame, int len, ByteBuffer dstFrame, int fmt, int dstLen);
    native static int scaleI420(ByteBuffer srcFrame, int src_w, int src_h, ByteBuffer dstFrame, int dst_w,
            int dst_h);

    /***********************************************
     * Codec
     **********************************************/

    public native static boolean codecHasClass(String codecName);

    native static String codecParametersGetString(long cp, String name);

    native static int codecParametersGetInt(long cp, String name);

    native static void codecDoCallback(long codec, long cb, ByteBuffer buffer, int len, long flags, boolean isEndStream);

    /**
     * Builds a codec from its registered name. The name must contain at least one dot and must
     * already be in _codecsMap. The class is then created through its no-argument constructor and
     * initialized with the mode and type taken from the name. Any failure is logged at LOG_ERROR
     * and returns null instead of throwing.
     */
    static Object codecNew(String codecName, long codecParameters, long param)
    {
        ZmfCodec codec = null;
        // split takes a regular expression, so the dot is escaped; zmf.builtin.H264.encoder yields
        // four parts.
        String[] names = codecName.split("\\.");

        // A name with no dot yields a single part and is rejected before the map lookup.
        if (names == null || names.length < 2)
        {
            zmfLog(LOG_ERROR, "invalid codecName");
            return null;
        }

        Class  c;
        synchronized (_codecsMap)
        {
            c = _codecsMap.get(codecName);
        }

        if (c == null)
        {
            zmfLog(LOG_ERROR, "no codec:" + codecName);
            return null;
        }

        // Needs an accessible no-argument constructor. codecRegister already made a trial
        // instance, but a failure here is still logged, using a fallback text when the exception
        // has no message.
        try
        {
            codec = (ZmfCodec) c.newInstance();
        }
        catch (Exception e)
        {
            String msg = e.getLocalizedMessage();
            if (msg == null)
            {
                msg = "invalid newInstance " + codecName;
            }
            zmfLog(LOG_ERROR, "codecNew: " + msg);
            return null;
        }

        if (codec != null)
        {
            // Only the last two dot parts are used. A last part equal to "encoder" selects encoder
            // mode, any other value selects decoder mode, and the part before it is the codec
            // type. Example: zmf.builtin.H265.decoder gives init(false, "H265", ...), while
            // H264.encoder gives init(true, "H264", ...).
            codec.init(names[names.length - 1].equals("encoder"), names[names.length - 2], codecParameters, param);
        }

        return codec;
    }

    /**
     * In this method and those below, the codec argument is an object returned by codecNew;
     * anything else fails the cast with ClassCastException.
     */
    static int codecReset(Object codec, long flags)
    {
        ZmfCodec codecObj = (ZmfCodec) codec;
        return codecObj.reset(flags);
    }

    static int codecSet(Object codec, int key, int value)
    {
        return ((ZmfCodec) codec).set(key, value);
    }

    static int codecSet(Object codec, int key, byte[] value)
    {
        return ((ZmfCodec) codec).set(key, value);
    }

    static int codecGet(Object codec, int key)
    {
        return ((ZmfCodec) codec).get(key);
    }

    static int codecGet(Object codec, int key, byte[] value)
    {
        return ((ZmfCodec) codec).get(key, value);
    }

    /**
     * Passes one buffer with its presentation and decode timestamps and the end-of-stream flag to
     * the codec's enqueue, and returns its result.
     */
    static int codecDo(Object codec, ByteBuffer data, long pts, long dts, boolean isEndStream)
    {
        return ((ZmfCodec) codec).enqueue(data, pts, dts, isEndStream);
    }

    /**
     * Only calls release; codecNew keeps no reference to the instances it creates, so nothing else
     * needs dropping here.
     */
    static void codecDelete(Object codec)
    {
        ((ZmfCodec) codec).release();
    }

    /**
     * Native registration of a codec name. A negative result makes the public codecRegister return
     * false before the Java map is touched.
     */
    private native static int codecRegister(String codec);

    private native static int codecDeRegister(String codec);

    /**
     * Registers a codec.
     *
     * @param codecName The name of the codec, ending in ".encoder" or ".decoder".
     * @param codecClass The codec defined by the application.
     * @return true Registering the codec succeed.
     */
    public static boolean codecRegister(String codecName, Class codecClass)
    {
        if (codecName == null || codecClass == null)
        {
            zmfLog(LOG_ERROR, "codecRegister: null param");
            return false;
        }

        // A trial instance is created and discarded so that a class without an accessible
        // no-argument constructor is rejected at registration, rather than later when codecNew
        // runs.
        try
        {
            codecClass.newInstance();
        }
        catch (Exception e)
        {
            String msg = e.getLocalizedMessage();
            if (msg == null)
            {
                msg = "invalid newInstance " + codecName;
            }
            zmfLog(LOG_ERROR, "codecRegister: " + msg);
            return false;
        }

        // The native side is informed first, and the Java map is updated only when that call
        // returns 0 or more. A name therefore enters _codecsMap only after native registration
        // succeeds. If the native side accepts a repeated name, put replaces the earlier class.
        if (codecRegister(codecName) < 0)
            return false;

        synchronized (_codecsMap)
        {
            _codecsMap.put(codecName, codecClass);
        }

        return true;
    }

    /**
     * Built-in codec names. Each ends in .encoder or .decoder, which codecNew reads to choose the
     * mode, with the part before it giving the type.
     */
    final static public String BUILTIN_DECODER_H264 = "zmf.builtin.H264.decoder";
    final static public String BUILTIN_ENCODER_H264 = "zmf.builtin.H264.encoder";
    final static public String BUILTIN_DECODER_H265 = "zmf.builtin.H265.decoder";
    final static public String BUILTIN_ENCODER_H265 = "zmf.builtin.H265.encoder";

    /**
     * Shorter names with the same two final parts. codecNew derives the same mode and type from
     * H264.decoder as from zmf.builtin.H264.decoder, but looks each up under its own full name.
     */
    final static public String DECODER_H264 = "H264.decoder";
    final static public String ENCODER_H264 = "H264.encoder";
    final static public String DECODER_H265 = "H265.decoder";
    final static public String ENCODER_H265 = "H265.encoder";

    /**
     * Three-part name; codecNew reads H264 as the type and selects encoder mode.
     */
    final static public String FILE_ENCODER_H264 = "FILE.H264.encoder";


    /**
     * Deregisters a codec.
     *
     * @param codecName The name to deregister specific codec.
     * @return true Deregister the codec has been registered.
     */
    public static boolean codecDeregister(String codecName)
    {
        if (codecName == null)
        {
            zmfLog(LOG_ERROR, "codecRegister: null param");
            return false;
        }

        // Mirror of codecRegister: the map entry is removed only after native deregistration
        // returns 0 or more, so a negative result leaves the Java entry in place.
        if (codecDeRegister(codecName) < 0)
            return false;

        synchronized (_codecsMap)
        {
            _codecsMap.remove(codecName);
        }

        return true;
    }

    /**
     * Returns the class registered under exactly this name, or null if there is none. H264.encoder
     * and zmf.builtin.H264.encoder are separate entries.
     */
    public static Class codecGetClass(String codecName)
    {
        Class c;
        synchronized (_codecsMap)
        {
            c = _codecsMap.get(codecName);
        }
        return c;
    }
}
