/*
 * Holds the process-wide wrapper around the audio and video media library. It initialises and
 * terminates audio and video, manages camera capture, audio devices and render views, and takes
 * snapshots. initialize must run first, because it stores the Context that view creation uses and
 * attaches the observer. From then on, each library notification is renamed from its numeric type
 * and passed to every registered listener with cookie -1. Most request methods report success no
 * matter what the library returns; only videoSnapshot reflects the library's result.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;

import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfObserver;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

class ZmfEngine {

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

    private Context context;

    /**
     * Created on the first add, so it stays null until a listener registers. Being a HashSet,
     * adding the same listener twice still notifies it once.
     */
    private Set<ZmfNotifyListener> mZmfNotifyListeners;

    private static final class ZmfEngineHolder {
        private static final ZmfEngine INSTANCE = new ZmfEngine();
    }

    static ZmfEngine getInstance() {
        return ZmfEngineHolder.INSTANCE;
    }

    private ZmfObserver mZmfObserver = new ZmfObserver() {
        @Override
        public void handleNotification(int type, JSONObject jsonObject) {
            // A null payload is replaced by an empty object, so listeners always receive a JSON
            // string.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            if (mZmfNotifyListeners == null) {
                return;
            }
            for (ZmfNotifyListener listener : mZmfNotifyListeners) {
                listener.onZmfNotify(typeToName(type), -1, jsonObject.toString());
            }
        }
    };

    interface ZmfNotifyListener {
        public void onZmfNotify(String notifyName, int cookie, String info);
    }

    public JCResult initialize(JCParam.Init param) {
        context = param.context;
        ZmfAudio.initialize(context);
        ZmfVideo.initialize(context);
        Zmf.addObserver(mZmfObserver);
        return new JCResult(true);
    }

    /**
     * Detaches the observer first, so no notifications reach listeners while audio inputs and
     * outputs are stopped and both subsystems shut down.
     */
    public void uninitialize() {
        Zmf.removeObserver(mZmfObserver);
        ZmfAudio.inputStopAll();
        ZmfAudio.outputStopAll();
        ZmfAudio.terminate();
        ZmfVideo.terminate();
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

    /**
     * Uses the Context stored by initialize; before that call it is null.
     */
    public SurfaceView createView() {
        return ZmfVideo.renderNew(context);
    }

    public TextureView createTextureView() {
        return ZmfVideo.textureView(context);
    }

    /**
     * The library fills camera with the name entry at index 0, used here as the id, and fills desc
     * with orientation data. Because each front camera is inserted at index 0, later ones move
     * ahead of earlier ones: back A, then front B, then front C gives [C, B, A].
     */
    public List<String> getCameras() {
        List<String> cameras = new ArrayList<>();
        int count = ZmfVideo.cameraGetCount();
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

    /**
     * type 0 starts capture and type 1 stops it. Type 2 switches cameras: it stops switchedCamera,
     * then starts camera with the given size and frame rate. The result is true for any type,
     * including unknown ones.
     */
    public JCResult dealCamera(JCParam.CameraDeal param) {
        if (param.type == 2) {
            ZmfVideo.captureStop(param.switchedCamera);
            ZmfVideo.captureStart(param.camera, param.width, param.height, param.framerate);
        } else if (param.type == 0) {
            ZmfVideo.captureStart(param.camera, param.width, param.height, param.framerate);
        } else if (param.type == 1) {
            ZmfVideo.captureStop(param.camera);
        }
        return new JCResult(true);
    }

    /**
     * Starting opens the output before the input. A failure of either is only logged, and the
     * result is still true. Stopping closes every input and output.
     */
    public JCResult dealAudio(JCParam.AudioDeal param) {
        if (param.start) {
            if (ZmfAudio.outputStart(param.outputDevice,
                    param.outputSamplingRate, param.outputChannelNumber) != MtcConstants.ZOK) {
                JCLog.error("Zmf", "outputStart fail");
            }
            if (ZmfAudio.inputStart(param.inputDevice,
                    param.inputSamplingRate, param.inputChannelNumber, 1, 1) != MtcConstants.ZOK) {
                JCLog.error("Zmf", "inputStart fail");
            }
        } else {
            ZmfAudio.inputStopAll();
            ZmfAudio.outputStopAll();
        }
        return new JCResult(true);
    }

    /**
     * type 0 starts the view, attaches the source and applies rotation -2. type 1 stops the view
     * and then detaches all of its sources. type 2 swaps one source for another, and type 3 sets
     * an explicit angle.
     */
    public JCResult dealRender(JCParam.RenderDeal param) {
        if (param.type == 0) {
            ZmfVideo.renderStart(param.view);
            ZmfVideo.renderAdd(param.view, param.videoSource, 0, param.renderType);
            ZmfVideo.renderRotate(param.view, -2);
        } else if (param.type == 1) {
            ZmfVideo.renderStop(param.view);
            ZmfVideo.renderRemoveAll(param.view);
        } else if (param.type == 2) {
            ZmfVideo.renderReplace(param.view, param.oldVideoSource, param.videoSource);
        } else if (param.type == 3) {
            ZmfVideo.renderRotate(param.view, param.angle);
        }
        return new JCResult(true);
    }

    public JCResult videoSnapshot(JCParam.Snapshot param) {
        int result = ZmfVideo.renderSnapshot(param.videoSource,
                param.width, param.height, param.filePath);
        // The library signals success with 0 here, rather than the ZOK constant used elsewhere.
        return new JCResult(result == 0);
    }

    /**
     * Maps the library's numeric notification types to the names exposed above. Any unlisted type
     * maps to "", so listeners get an empty name for it.
     */
    private String typeToName(int type) {
        switch (type) {
            case 20:
                return ZmfVideoCaptureRequestStart;
            case 30:
                return ZmfVideoCaptureRequestChange;
            case 21:
                return ZmfVideoCaptureRequestStop;
            case 22:
                return ZmfVideoCaptureDidStart;
            case 25:
                return ZmfVideoRenderRequestAdd;
            case 26:
                return ZmfVideoRenderDidReceive;
            case 27:
                return ZmfVideoRenderDidStart;
            case 28:
                return ZmfVideoRenderDidResize;
            case 29:
                return ZmfVideoRenderRequestRemove;
            case 31:
                return ZmfVideoErrorOccurred;
            case 33:
                return ZmfVideoCaptureStatus;
        }
        return "";
    }
}
