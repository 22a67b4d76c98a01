/*
 * Wraps the Zmf audio and video library behind a lazily created singleton. initialize stores the
 * context, installs a log callback, initializes the audio and video modules, and registers an
 * observer plus render and audio-input callbacks; each of these fans events out to the shared
 * listener set. uninitialize undoes those registrations and shuts the modules down. Library log
 * lines are posted to the client thread and buffered in mZmfLogLists until MtcEngine reports it is
 * initialized and a user name exists. The remaining methods turn JCParam requests into capture,
 * render, audio and snapshot calls.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;

import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfObserver;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

class ZmfEngine {

    /**
     * The holder class is loaded only on the first call, so the engine is created lazily, and JVM
     * class initialization makes that creation happen once.
     */
    static ZmfEngine getInstance() {
        return ZmfEngineHolder.INSTANCE;
    }

    private static final class ZmfEngineHolder {
        private static final ZmfEngine INSTANCE = new ZmfEngine();
    }

    /**
     * Every registered listener receives each library notification, each rendered video frame and
     * each captured audio input frame, in the iteration order of a HashSet.
     */
    interface ZmfNotifyListener {

        void onZmfNotify(JCNotify notify);

        void onRenderCallback(String name, int width, int height, int stride,
                              int format, int rotate, ByteBuffer data, int timeStamp);

        void onInputCallback(String name, int rate, int channel, ByteBuffer data, int timeStamp, int userType, int param);
    }

    /**
     * Names handed to JCNotify.create; typeToName maps the library's numeric event types onto
     * them.
     */
    public static final String ZmfVideoCaptureRequestStart = "ZmfVideoCaptureRequestStart";
    public static final String ZmfVideoCaptureRequestChange = "ZmfVideoCaptureRequestChange";
    public static final String ZmfVideoCaptureRequestStop = "ZmfVideoCaptureRequestStop";
    public static final String ZmfVideoCaptureDidStart = "ZmfVideoCaptureDidStart";
    public static final String ZmfVideoRenderRequestAdd = "ZmfVideoRenderRequestAdd";
    public static final String ZmfVideoRenderDidReceive = "ZmfVideoRenderDidReceive";
    public static final String ZmfVideoRenderDidStart = "ZmfVideoRenderDidStart";
    public static final String ZmfVideoRenderDidResize = "ZmfVideoRenderDidResize";
    public static final String ZmfVideoRenderRequestRemove = "ZmfVideoRenderRequestRemove";
    public static final String ZmfVideoErrorOccurred = "ZmfVideoErrorOccurred";
    public static final String ZmfVideoCaptureStatus = "ZmfVideoCaptureStatus";
    public static final String ZmfVideoSnapshotCompleted = "ZmfVideoSnapshotCompleted";

    /**
     * The Constant TAG.
     */
    static final String TAG = "ZmfEngine";

    /**
     * Being a HashSet, adding the same listener twice registers it once, and dispatch order is
     * unspecified.
     */
    private Set<ZmfNotifyListener> mZmfNotifyListeners = new HashSet<>();

    /**
     * The context.
     */
    private Context context;
    private ZmfVideo.RenderCallback mRenderCallback;
    /**
     * Handle from renderAddCallback, kept so uninitialize can unregister the same callback; 0
     * means nothing is registered.
     */
    private int mRenderHandler = 0;
    private ZmfAudio.InputCallback mInputCallback;
    private Zmf.LogCallback mZmfLogCallback;
    private int mZmfLogHandler = 0;
    /**
     * Log lines waiting for log collection; zmfLogCallback appends to it and pushLog drains it
     * oldest first.
     */
    private List<String> mZmfLogLists = new ArrayList<>();
    private ZmfObserver mZmfObserver = new ZmfObserver() {
        @Override
        public void handleNotification(int type, JSONObject obj) {
            // A null payload is replaced by an empty object so that obj.toString() gives "{}"
            // instead of throwing.
            if (obj == null) {
                obj = new JSONObject();
            }
            final JCNotify notify = JCNotify.create(typeToName(type), -1, obj.toString());
            // If JCNotify.create returns null, for instance for a name it does not accept, the
            // event is dropped and no listener sees it.
            if (notify != null) {
                // mZmfNotifyListeners is created with the engine, so a notification arriving
                // before any listener was added finds an empty set.
                for (ZmfNotifyListener listener : mZmfNotifyListeners) {
                    listener.onZmfNotify(notify);
                }
            }
        }
    };

    /**
     * Sends each buffered line to log collection in arrival order; with an empty buffer it returns
     * before logging a count.
     */
    public void pushLog() {
        if (mZmfLogLists.size() <= 0) {
            return;
        }

        JCLog.info(TAG, "pushLog.count:%d", mZmfLogLists.size());
        while (mZmfLogLists.size() > 0) {
            // Always taking index 0 and then removing it keeps first-in, first-out order until the
            // list is empty.
            MtcUtil.Mtc_AnyLogCollectInfoStr("ZMF", mZmfLogLists.get(0));
            mZmfLogLists.remove(0);
        }
    }

    /**
     * The work is posted to JCClientThreadImpl, so the level switch and buffering run on the
     * client thread rather than on the library thread that logged.
     */
    public void zmfLogCallback(final int loglevel, final String string) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (MtcEngine.getInstance().getInit()) {
                    // Level 0 goes to debug, 1 to info, 2 and 3 to error; any other level is not
                    // written here, though it is still buffered below while no user name exists.
                    switch (loglevel) {
                        case 0: {
                            MtcUtil.Mtc_AnyLogDbgStr("ZMF", string);
                        }
                        break;

                        case 1: {
                            MtcUtil.Mtc_AnyLogInfoStr("ZMF", string);
                        }
                        break;

                        case 2:
                        case 3: {
                            MtcUtil.Mtc_AnyLogErrStr("ZMF", string);
                        }
                        break;

                        default:
                            break;
                    }

                    // Buffer logs until a user is known, then flush and collect
                    if (MtcUeDb.Mtc_UeDbGetUserName() == null) {
                        if (null == mZmfLogLists) {
                            mZmfLogLists = new ArrayList<>();
                        }
                        mZmfLogLists.add(string);
                    } else {
                        // pushLog runs first so older buffered lines reach collection before the
                        // current one.
                        pushLog();

                        // Only levels 1 to 3 are collected, so debug lines (level 0) are logged
                        // but never collected; lines drained by pushLog are collected as info
                        // whatever their level.
                        switch (loglevel) {
                            case 1: {
                                MtcUtil.Mtc_AnyLogCollectInfoStr("ZMF", string);
                            }
                            break;

                            case 2:
                            case 3: {
                                MtcUtil.Mtc_AnyLogCollectErrStr("ZMF", string);
                            }
                            break;

                            default:
                                break;
                        }
                    }
                } else {
                    // Before MtcEngine reports it is initialized, nothing is written to the log at
                    // all; the line waits in the buffer until a later callback finds a user name
                    // and flushes it.
                    if (null == mZmfLogLists) {
                        mZmfLogLists = new ArrayList<>();
                    }
                    mZmfLogLists.add(string);
                }
            }
        }, true);
    }

    /**
     * Must run before createView, createTextureView or anything else that needs the context stored
     * here. The log callback is set before the audio and video modules are initialized, so lines
     * they emit during setup already go through zmfLogCallback.
     */
    public JCResult initialize(JCParam.Init param) {
        this.context = param.context;

        mZmfLogCallback = new Zmf.LogCallback() {
            public void log(int loglevel, String string) {
                Log.e(TAG, "zmf ZmfLogCallback");
                zmfLogCallback(loglevel, string);
            }
        };
        mZmfLogHandler = Zmf.setLogCallback(mZmfLogCallback);

        ZmfAudio.initialize(context);
        ZmfVideo.initialize(context);

        Zmf.addObserver(mZmfObserver);

        mRenderCallback = new ZmfVideo.RenderCallback() {

            @Override
            public boolean onFrame(String name, int width, int height, int stride, int format, int rotate, ByteBuffer data, int timeStamp) {
                for (ZmfNotifyListener listener : mZmfNotifyListeners) {
                    listener.onRenderCallback(name, width, height, stride, format, rotate, data, timeStamp);
                }
                // Returns false after handing the frame to every listener; the library's use of
                // this value is not shown.
                return false;
            }
        };

        mInputCallback = new ZmfAudio.InputCallback() {

            @Override
            public void onAudioInputFrame(String s, int rate, int channel, ByteBuffer data, int timeStamp, int userType, int param) {
                for (ZmfNotifyListener listener : mZmfNotifyListeners) {
                    listener.onInputCallback(s, rate, channel, data, timeStamp, userType, param);
                }
            }
        };

        // Only the render registration returns a handle that is kept; the input callback is later
        // removed by passing the callback object itself.
        mRenderHandler = ZmfVideo.renderAddCallback(mRenderCallback);
        ZmfAudio.inputAddCallback(mInputCallback);

        // Reports success without checking the results of any registration call.
        return new JCResult(true);
    }

    /**
     * Removes the observer and both frame callbacks, stops all input and output streams, then
     * terminates audio and video. The log callback is removed last, so lines emitted during
     * teardown still arrive.
     */
    public void uninitialize() {
        Zmf.removeObserver(mZmfObserver);
        mZmfLogHandler = 0;

        ZmfVideo.renderRemoveCallback(mRenderHandler);
        mRenderHandler = 0;

        ZmfAudio.inputRemoveCallback(mInputCallback);

        ZmfAudio.inputStopAll();
        ZmfAudio.outputStopAll();
        ZmfAudio.terminate();
        ZmfVideo.terminate();

        Zmf.removeLogCallback();
    }

    void addZmfNotifyListener(ZmfNotifyListener listener) {
        if (mZmfNotifyListeners == null) {
            mZmfNotifyListeners = new HashSet<>();
        }
        mZmfNotifyListeners.add(listener);
    }

    void removeZmfNotifyListener(ZmfNotifyListener listener) {
        if (mZmfNotifyListeners != null) {
            mZmfNotifyListeners.remove(listener);
        }
    }

    private static String getAudioOutput() {
        return "STREAM_VOICE_CALL";
    }

    private static String getAudioInput(boolean aec) {

        // Below API level 11 the input is always MIC, whatever aec says.
        if (Build.VERSION.SDK_INT < 11) {
            return  "MIC";
        }

        // From API 11 on, echo cancellation selects VOICE_COMMUNICATION; otherwise the plain MIC
        // source is used.
        return aec ? "VOICE_COMMUNICATION" : "MIC";
    }

    public SurfaceView createView() {
        // Uses the context saved by initialize, which stays null until initialize has run.
        return ZmfVideo.renderNew(context);
    }

    public TextureView createTextureView() {
        return ZmfVideo.textureView(context);
    }

    public List<String> getCameras() {
        List<String> cameras = new ArrayList<>();
        int count = ZmfVideo.cameraGetCount();
        // Both arrays are reused across iterations and filled by the library; only camera[0], the
        // id, and desc[0] are read. Because each front camera is inserted at index 0, cameras
        // enumerated as back1, front1, back2, front2 come out as [front2, front1, back1, back2].
        String[] camera = new String[2];
        int[] desc = new int[4];
        for (int i = 0; i < count; i++) {
            ZmfVideo.cameraGetName(i, camera);
            String uid = camera[0];
            ZmfVideo.captureGetOrient(uid, desc);
            // Front-facing cameras go first
            if (desc[0] == 1) {
                cameras.add(0, uid);
            } else {
                cameras.add(uid);
            }
        }
        return cameras;
    }

    public JCResult dealAudioInput(JCParam.AudioDeal deal) {
        if (deal.start) {
            // Tries 16000 first and retries once with 44100 if the first call returns nonzero; the
            // fourth argument is 1 with aec and 0 without. The retry's result is not checked, and
            // the method returns success either way.
            int result = ZmfAudio.inputStart(getAudioInput(deal.aec), 16000, 0, deal.aec ? 1 : 0, 1);

            if (result != 0) {
                result = ZmfAudio.inputStart(getAudioInput(deal.aec), 44100, 0, deal.aec ? 1 : 0, 1);
            }
        } else {
            ZmfAudio.inputStopAll();
        }
        return new JCResult(true);
    }

    public JCResult dealAudioOutput(JCParam.AudioDeal deal) {
        if (deal.start) {
            String audio = getAudioOutput();
            // The same two-rate attempt as for input: 16000, then 44100 on a nonzero result,
            // always on STREAM_VOICE_CALL.
            int result = ZmfAudio.outputStart(audio, 16000, 0);

            if (result != 0) {
                result = ZmfAudio.outputStart(audio, 44100, 0);
            }
        } else {
            ZmfAudio.outputStopAll();
        }
        return new JCResult(true);
    }

    public JCResult dealCamera(JCParam.CameraDeal camera) {
        // type: 0 start, 1 stop, 2 switch
        if (camera.type == 2) {
            // On a switch the previous camera is stopped before the new one starts. Rotation is
            // applied only when angle > 0, so 0 or a negative angle leaves the capture unrotated
            // by this call.
            ZmfVideo.captureStop(camera.switchedCamera);
            ZmfVideo.captureStart(camera.camera, camera.width, camera.height, camera.framerate);

            if (camera.angle > 0) {
                ZmfVideo.captureRotate(camera.camera, camera.angle);
            }
        } else if (camera.type == 0) {
            ZmfVideo.captureStart(camera.camera, camera.width, camera.height, camera.framerate);

            if (camera.angle > 0) {
                ZmfVideo.captureRotate(camera.camera, camera.angle);
            }
        } else if (camera.type == 1) {
            ZmfVideo.captureStop(camera.camera);
        }

        return new JCResult(true);
    }

    public JCResult dealRender(JCParam.RenderDeal render) {
        // type: 0 start, 1 stop, 2 replace, 3 rotate
        if (render.type == 0) {
            // Start order is renderStart, attach the source, then set rotation to -1 with
            // autoRotate and -2 without it.
            ZmfVideo.renderStart(render.view);
            ZmfVideo.renderAdd(render.view, render.videoSource, 0, render.renderType);
            ZmfVideo.renderRotate(render.view, render.autoRotate ? -1 : -2);
        } else if (render.type == 1) {
            ZmfVideo.renderStop(render.view);
            // After stopping, every source attached to the view is detached.
            ZmfVideo.renderRemoveAll(render.view);
        } else if (render.type == 2) {
            ZmfVideo.renderReplace(render.view, render.oldVideoSource, render.videoSource);
        } else if (render.type == 3) {
            ZmfVideo.renderRotate(render.view, render.angle);
        }

        return new JCResult(true);
    }

    public JCResult videoSnapshot(JCParam.Snapshot snapshot) {
        int ret = ZmfVideo.renderSnapshot(snapshot.videoSource, snapshot.width, snapshot.height, snapshot.filePath);

        // Success here means renderSnapshot returned 0.
        return new JCResult(ret == 0);
    }

    public JCResult desktopAreaCapture(JCParam.DesktopCaptureParam desktopCaptureParam) {
        // Only disabling calls the library: it stops the capture by id and reports whether
        // captureStop returned Mtc.ZOK, while enabling returns success without doing anything.
        if (!desktopCaptureParam.enable) {
            int stopCaptureres = ZmfVideo.captureStop(desktopCaptureParam.captureId);
            return new JCResult(stopCaptureres == Mtc.ZOK);
        }
        return new JCResult(true);
    }

    /**
     * Example: 22 gives ZmfVideoCaptureDidStart. Types not listed, such as 23, 24 or 32, leave the
     * result as "", which handleNotification still passes to JCNotify.create.
     */
    private String typeToName(int type) {
        String ret = "";
        switch (type) {
            case 20: {
                ret = ZmfVideoCaptureRequestStart;
            }
            break;

            case 21: {
                ret = ZmfVideoCaptureRequestStop;
            }
            break;

            case 22: {
                ret = ZmfVideoCaptureDidStart;
            }
            break;

            case 25: {
                ret = ZmfVideoRenderRequestAdd;
            }
            break;

            case 26: {
                ret = ZmfVideoRenderDidReceive;
            }
            break;

            case 27: {
                ret = ZmfVideoRenderDidStart;
            }
            break;

            case 28: {
                ret = ZmfVideoRenderDidResize;
            }
            break;

            case 29: {
                ret = ZmfVideoRenderRequestRemove;
            }
            break;

            case 30: {
                ret = ZmfVideoCaptureRequestChange;
            }
            break;

            case 31: {
                ret = ZmfVideoErrorOccurred;
            }
            break;

            case 33: {
                ret = ZmfVideoCaptureStatus;
            }
            break;

            case 34: {
                ret = ZmfVideoSnapshotCompleted;
            }
            break;

            default:
                break;
        }
        return ret;
    }
}
