/*
 * Wraps the Zmf audio and video engine as one shared instance. init stores the context,
 * initialises audio and video and registers an observer, and terminate undoes these steps. Engine
 * notifications reach that observer, which turns numeric event codes into names and passes them to
 * every registered ZmfNotifyListener. The other methods turn request objects into ZmfVideo and
 * ZmfAudio calls and report success either always or when the native result is 0. createRenderView
 * uses the stored context, so init must run first.
 */
package com.zenrimex.cloud.jrtc;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfObserver;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

class ZmfManager {

    private static final class SingletonHolder {

        private static final ZmfManager INSTANCE = new ZmfManager();
    }

    static ZmfManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static final String ZMF_AUDIO_INPUT_REQUEST_START = "ZmfAudioInputRequestStart";
    public static final String ZMF_AUDIO_INPUT_REQUEST_STOP = "ZmfAudioInputRequestStop";
    public static final String ZMF_AUDIO_INPUT_DID_START = "ZmfAudioInputDidStart";
    public static final String ZMF_AUDIO_OUTPUT_REQUEST_START = "ZmfAudioOutputRequestStart";
    public static final String ZMF_AUDIO_OUTPUT_REQUEST_STOP = "ZmfAudioOutputRequestStop";
    public static final String ZMF_AUDIO_OUTPUT_DID_START = "ZmfAudioOutputDidStart";
    public static final String ZMF_AUDIO_ERROR_OCCURRED = "ZmfAudioErrorOccurred";

    public static final String ZMF_VIDEO_CAPTURE_REQUEST_START = "ZmfVideoCaptureRequestStart";
    public static final String ZMF_VIDEO_CAPTURE_REQUEST_CHANGE = "ZmfVideoCaptureRequestChange";
    public static final String ZMF_VIDEO_CAPTURE_REQUEST_STOP = "ZmfVideoCaptureRequestStop";
    public static final String ZMF_VIDEO_CAPTURE_DID_START = "ZmfVideoCaptureDidStart";
    public static final String ZMF_VIDEO_RENDER_REQUEST_ADD = "ZmfVideoRenderRequestAdd";
    public static final String ZMF_VIDEO_RENDER_DID_RECEIVE = "ZmfVideoRenderDidReceive";
    public static final String ZMF_VIDEO_RENDER_DID_START = "ZmfVideoRenderDidStart";
    public static final String ZMF_VIDEO_RENDER_DID_RESIZE = "ZmfVideoRenderDidResize";
    public static final String ZMF_VIDEO_RENDER_REQUEST_REMOVE = "ZmfVideoRenderRequestRemove";
    public static final String ZMF_VIDEO_ERROR_OCCURRED = "ZmfVideoErrorOccurred";
    public static final String ZMF_VIDEO_CAPTURE_STATUS = "ZmfVideoCaptureStatus";

    /**
     * A listener receives the event's name, -1 as the event type, and the notification data as
     * JSON text.
     */
    interface ZmfNotifyListener {
        void onZmfNotify(String eventName, int eventType, String data);
    }

    /**
     * This set is created lazily by addListener. If an event arrives before any listener has been
     * added, the observer skips it.
     */
    private Set<ZmfNotifyListener> listeners;
    /**
     * Set by init and read only by createRenderView; it is null until init runs.
     */
    private Context context;

    private ZmfObserver observer = new ZmfObserver() {
        @Override
        public void handleNotification(int event, JSONObject info) {
            // Skipped events are not queued, so a listener added later sees only notifications
            // that arrive after it joins.
            if (listeners == null) {
                return;
            }
            // A null payload is replaced with an empty object so that listeners always get JSON
            // text, "{}" in that case.
            if (info == null) {
                info = new JSONObject();
            }
            for (ZmfNotifyListener listener : listeners) {
                // The type argument is always -1, and an event code with no mapping arrives with
                // an empty name.
                listener.onZmfNotify(eventName(event), -1, info.toString());
            }
        }
    };

    ZmfManager() {
    }

    public CallOptions init(CaptureOptions.EngineInit engineInit) {
        context = engineInit.context;
        ZmfAudio.initialize(context);
        ZmfVideo.initialize(context);
        // The observer is registered after both engines are initialised. init always reports
        // success because these calls return no status here.
        Zmf.addObserver(observer);
        return new CallOptions(true);
    }

    public void terminate() {
        // The observer is removed first, so no notifications reach listeners while the audio
        // streams stop and the engines shut down.
        Zmf.removeObserver(observer);
        ZmfAudio.inputStopAll();
        ZmfAudio.outputStopAll();
        ZmfAudio.terminate();
        ZmfVideo.terminate();
    }

    void addListener(ZmfNotifyListener listener) {
        // HashSet ignores a listener that is already present, so adding the same one twice still
        // delivers each event once.
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    void removeListener(ZmfNotifyListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /*****************
     * video
     *****************/
    public SurfaceView createRenderView() {
        return ZmfVideo.renderNew(context);
    }

    /**
     * Type 2 switches sources: previousSourceId is stopped before sourceId is started with the new
     * size and frame rate. Type 0 only starts and type 1 only stops. Other types do nothing, and
     * success is reported in every case.
     */
    public CallOptions setCapture(CaptureOptions.Builder builder) {
        if (builder.type == 2) {
            ZmfVideo.captureStop(builder.previousSourceId);
            ZmfVideo.captureStart(builder.sourceId, builder.width, builder.height, builder.frameRate);
        } else if (builder.type == 0) {
            ZmfVideo.captureStart(builder.sourceId, builder.width, builder.height, builder.frameRate);
        } else if (builder.type == 1) {
            ZmfVideo.captureStop(builder.sourceId);
        }
        return new CallOptions(true);
    }

    public CallOptions setAudio(CaptureOptions.AudioConfig param) {
        // Output is started before input, each only when its auto-start flag is set. A failed
        // start is logged but does not change the returned success. Disabling stops every input
        // and output stream.
        if (param.enable) {
            if (param.autoStartOutputDevice) {
                int status = ZmfAudio.outputStart(param.outputDevice, param.outputSamplingRate, param.outputChannelNumber);
                if (MtcConstants.ZOK != status) {
                    JRTCLog.error("Zmf", "outputStart fail");
                }
            }

            JRTCLog.info("Zmf", "inputStart param.agcMode=" + param.agcMode);
            if (param.autoStartInputDevice) {
                int status = ZmfAudio.inputStart(param.inputDevice, param.inputSamplingRate, param.inputChannelNumber, param.aecMode, param.agcMode);
                if (MtcConstants.ZOK != status) {
                    JRTCLog.error("Zmf", "inputStart fail");
                }
            }
        } else {
            ZmfAudio.inputStopAll();
            ZmfAudio.outputStopAll();
        }
        return new CallOptions(true);
    }

    public CallOptions configureRender(CaptureOptions.RenderRequest config) {
        // Action 0 starts the view, adds the source to it and rotates it by -2. Action 1 stops the
        // view and removes every source, action 2 swaps oldSourceId for sourceId, and action 3
        // applies config.rotation. Other actions do nothing, and every path reports success.
        if (config.action == 0) {
            ZmfVideo.renderStart(config.renderView);
            ZmfVideo.renderAdd(config.renderView, config.sourceId, 0, config.renderMode);
            ZmfVideo.renderRotate(config.renderView, -2);
        } else if (config.action == 1) {
            ZmfVideo.renderStop(config.renderView);
            ZmfVideo.renderRemoveAll(config.renderView);
        } else if (config.action == 2) {
            ZmfVideo.renderReplace(config.renderView, config.oldSourceId, config.sourceId);
        } else if (config.action == 3) {
            ZmfVideo.renderRotate(config.renderView, config.rotation);
        }
        return new CallOptions(true);
    }

    public CallOptions takeSnapshot(CaptureOptions.SnapshotParams config) {
        // In this method and the ones below that return CallOptions, a native result of 0 means
        // success and any other value means failure.
        int result = ZmfVideo.renderSnapshot(config.renderId, config.width, config.height, config.path);
        return new CallOptions(result == 0);
    }

    public CallOptions setFocusMetering(CaptureOptions.FocusParams config) {
        int result = ZmfVideo.handleFocusMetering(config.captureId, config.renderView, config.x, config.y);
        return new CallOptions(result == 0);
    }

    public CallOptions setZoom(String captureId, int level) {
        int result = ZmfVideo.setZoom(captureId, level);
        return new CallOptions(result == 0);
    }

    public CallOptions setRenderMirror(SurfaceView view, String cameraName, int type) {
        int result = ZmfVideo.renderMirror(view, cameraName, type);
        return new CallOptions(result == 0);
    }

    public CallOptions setExposure(String captureId, int level) {
        int result = ZmfVideo.setExposureCompensation(captureId, level);
        return new CallOptions(result == 0);
    }

    public int getMinExposure(String captureId) {
        // The exposure, zoom and flash getters return the native values unchanged, without
        // wrapping them in CallOptions.
        return ZmfVideo.getMinExposureCompensation(captureId);
    }

    public int getMaxExposure(String captureId) {
        return ZmfVideo.getMaxExposureCompensation(captureId);
    }

    public int getMaxZoom(String captureId) {
        return ZmfVideo.getMaxZoom(captureId);
    }

    public float getExposureStep(String captureId) {
        return ZmfVideo.getExposureCompensationStep(captureId);
    }

    public boolean hasFlash(String cameraId) {
        return ZmfVideo.hasFlash(cameraId);
    }

    public CallOptions enableFlash(String captureId, boolean enable) {
        int result = ZmfVideo.enableFlash(captureId, enable);
        return new CallOptions(result == 0);
    }

    public CallOptions setFocus(String captureId, View renderView, float x, float y) {
        // Makes the same native call as setFocusMetering, but takes its arguments directly instead
        // of from a FocusParams object.
        int result = ZmfVideo.handleFocusMetering(captureId, renderView, x, y);
        return new CallOptions(result == 0);
    }

    public CallOptions setRenderEffect(CaptureOptions.RenderEffectParams config) {
        int result = ZmfVideo.renderEffect(config.view, config.renderId, config.effectType, config.effectId, config.effectParams);
        return new CallOptions(result == 0);
    }

    public CallOptions freezeRender(CaptureOptions.RenderFreezeParams config) {
        int result = ZmfVideo.renderFreeze(config.view, config.renderId, config.freeze);
        return new CallOptions(result == 0);
    }

    public int getCurrentZoom(String captureId) {
        return ZmfVideo.getCurrentZoom(captureId);
    }

    /**
     * Maps engine event codes to the name constants: codes 1 to 7 are audio and the video codes
     * lie between 20 and 33. Any code not listed, such as 23 or 32, gives "".
     */
    private String eventName(int event) {
        String name = "";
        switch (event) {
            case 1:
                name = ZMF_AUDIO_INPUT_REQUEST_START;
                break;
            case 2:
                name = ZMF_AUDIO_INPUT_REQUEST_STOP;
                break;
            case 3:
                name = ZMF_AUDIO_INPUT_DID_START;
                break;
            case 4:
                name = ZMF_AUDIO_OUTPUT_REQUEST_START;
                break;
            case 5:
                name = ZMF_AUDIO_OUTPUT_REQUEST_STOP;
                break;
            case 6:
                name = ZMF_AUDIO_OUTPUT_DID_START;
                break;
            case 7:
                name = ZMF_AUDIO_ERROR_OCCURRED;
                break;

            case 20:
                name = ZMF_VIDEO_CAPTURE_REQUEST_START;
                break;
            case 21:
                name = ZMF_VIDEO_CAPTURE_REQUEST_STOP;
                break;
            case 22:
                name = ZMF_VIDEO_CAPTURE_DID_START;
                break;
            case 25:
                name = ZMF_VIDEO_RENDER_REQUEST_ADD;
                break;
            case 26:
                name = ZMF_VIDEO_RENDER_DID_RECEIVE;
                break;
            case 27:
                name = ZMF_VIDEO_RENDER_DID_START;
                break;
            case 28:
                name = ZMF_VIDEO_RENDER_DID_RESIZE;
                break;
            case 29:
                name = ZMF_VIDEO_RENDER_REQUEST_REMOVE;
                break;
            case 30:
                name = ZMF_VIDEO_CAPTURE_REQUEST_CHANGE;
                break;
            case 31:
                name = ZMF_VIDEO_ERROR_OCCURRED;
                break;
            case 33:
                name = ZMF_VIDEO_CAPTURE_STATUS;
                break;
            default:
                break;
        }
        return name;
    }
}
