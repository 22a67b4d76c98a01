package com.zenrimex.cloud.jrtc;

import android.content.Context;
import android.view.View;

/**
 * Request models handed to MtcEngine and ZmfManager. Each nested class holds only the fields its
 * callers set and its handler reads; results come back as CallOptions.
 */
class CaptureOptions {

    /**
     * Engine start: MtcEngine.start reads all of it, ZmfManager.init only the context.
     */
    static class EngineInit {
        /**
         * A strong reference, so passing an Activity here keeps it reachable for as long as this
         * request object is.
         */
        public Context context;
        public boolean loadNativeLibs;
        public String dataDir;
        public String logDir;
        public int logLevel;
        public String appKey;
        public String serverAddress;
        /**
         * No caller sets it, so the engine starts active, as MtcEngine's own flag does.
         */
        public boolean active = true;
    }

    static class LogMessage {
        public int level;
        public String text;
    }

    static class PushRequest {
        public String payload;
    }

    static class LoginRequest {
        public boolean autoCreate;
        public String userName;
        public String password;
    }

    static class LogoutRequest {
        public String memo;
    }

    static class NickNameRequest {
        public String nickName;
    }

    /**
     * type 0 marks a network change; the two types are the converted MtcEngine values.
     */
    static class NetworkChangeRequest {
        public int type;
        public int oldNetType;
        public int newNetType;
    }

    /**
     * Capture request: type 0 starts sourceId, 1 stops it, 2 stops previousSourceId and starts
     * sourceId.
     */
    static class Builder {
        public int type;
        public String sourceId;
        public String previousSourceId;
        public int width;
        public int height;
        public int frameRate;
    }

    static class AudioConfig {
        public boolean enable;
        public int aecMode;
        public int agcMode;
        public String inputDevice;
        public String outputDevice;
        public int inputSamplingRate;
        public int outputSamplingRate;
        public int inputChannelNumber;
        public int outputChannelNumber;
        public boolean autoStartOutputDevice;
        public boolean autoStartInputDevice;
    }

    /**
     * Render request: action 0 starts, 1 stops, 2 replaces oldSourceId by sourceId, 3 rotates.
     */
    static class RenderRequest {
        public int action;
        /**
         * A strong reference to the view keeps the view, and through it its Context, reachable
         * while the request is held.
         */
        public View renderView;
        public String sourceId;
        public String oldSourceId;
        public int renderMode;
        public int rotation;
    }

    static class SnapshotParams {
        public String renderId;
        public int width;
        public int height;
        public String path;
    }

    static class FocusParams {
        public String captureId;
        public View renderView;
        public float x;
        public float y;
    }

    static class RenderEffectParams {
        public View view;
        public String renderId;
        public int effectType;
        public String effectId;
        /**
         * Elements are plain Object, so their count and types are not checked when the array is
         * built; each reader must cast them itself.
         */
        public Object[] effectParams;
    }

    static class RenderFreezeParams {
        public View view;
        public String renderId;
        public boolean freeze;
    }
}
