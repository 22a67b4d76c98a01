/*
 * Groups the inputs for SDK operations into plain mutable holders, one static nested class per
 * operation such as login, camera or render, which the caller fills field by field. None of them
 * has methods, and because they are static each can be created without a JCParam instance. Their
 * IntDef annotations are source-retained, so any int can be stored in their type fields at
 * runtime.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.support.annotation.IntDef;
import android.view.SurfaceView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class JCParam {
    public static class Init {
        public Context context;
        public String sdkInfoDir;
        public String sdkLogDir;
        public boolean needLoadLibrary;
        public int sdkLogLevel;
    }

    public static class Push {
        public String data;
    }

    public static class Net {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({CHANGE})
        public @interface NetType {

        }

        /**
         * CHANGE is 0, the int default, so a new Net already has type CHANGE.
         */
        public final static int CHANGE = 0;
        public @NetType int type;
        public int newNetType;
        public int oldNetType;
    }

    public static class Login {
        public String username;
        public String password;
        public String server;
        public String appkey;
        public String deviceId;
        /**
         * Preset to 60, while Logout presets 2; a caller that leaves these fields untouched gets
         * those values.
         */
        public int timeout = 60;
        public boolean autoCreate;
        public String proxy;
        public String terminalType;
        public boolean relogin;
    }

    public static class Logout {
        public int timeout = 2;
    }

    public static class UeProperty {
        public String name;
    }

    public static class OnlineMessage {
        public String userId;
        public String content;
    }

    public static class Log {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({INFO, ERROR, DEBUG})
        public @interface LogType {

        }

        /**
         * INFO is 0, so a Log whose type is never set counts as INFO.
         */
        public final static int INFO = 0;
        public final static int ERROR = 1;
        public final static int DEBUG = 2;
        public @LogType int type;
        public String log;
    }

    public static class CameraDeal {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({START, STOP, SWITCH})
        public @interface CameraDealType {

        }

        /**
         * START is 0, so a CameraDeal whose type is never set counts as START.
         */
        public final static int START = 0;
        public final static int STOP = 1;
        public final static int SWITCH = 2;
        public @CameraDealType int type;
        public SurfaceView view;
        public String camera;
        public String switchedCamera;
        public int width;
        public int height;
        public int framerate;
        public int angle;
        public int callId;
    }

    public static class AudioDeal {
        public boolean start;
        public int outputSamplingRate;
        public int outputChannelNumber;
        public String outputDevice;
        public int inputSamplingRate;
        public int inputChannelNumber;
        public String inputDevice;
        public boolean autoStartAudioOutputDevice;
        public boolean autoStartAudioInputDevice;
    }

    public static class Snapshot {
        /**
         * These fields are package-private, unlike the other params, so only classes in
         * com.zenrimex.cloud can fill them.
         */
        String videoSource;
        String filePath;
        int width;
        int height;
    }

    public static class RenderDeal {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({START, STOP, REPLACE, ROTATE})
        public @interface RenderDealType {

        }

        /**
         * START is 0 here too, so an unset type means START; nothing at runtime keeps type within
         * START to ROTATE.
         */
        public final static int START = 0;
        public final static int STOP = 1;
        public final static int REPLACE = 2;
        public final static int ROTATE = 3;
        public @RenderDealType int type;
        public SurfaceView view;
        public String videoSource;
        public String oldVideoSource;
        public int renderType;
        public int angle;
        public boolean autoRotate;
    }
}
