/*
 * Groups the parameter bundles handed between this package and the native engine, one static
 * nested class per operation. Each bundle is a mutable holder with public or package fields and no
 * behaviour, and callers fill the fields before passing it on. Bundles whose operation has
 * variants carry int constants for them plus a source-retained IntDef annotation, which only lets
 * lint check that assigned values come from those constants.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Params
class JCParam {

    public static class Init {
        public Context context;
        public String sdkInfoDir;
        public String sdkLogDir;
        public boolean needLoadLibrary;
        public int sdkLogLevel;
    }

    public static class Login {
        /**
         * The login timeout defaults to 60; its unit is not fixed here.
         */
        public int timeout = 60;
        public boolean autoCreate;
        public String server;
        public String proxy;
        public String username;
        public String password;
        public String terminalType;
        public boolean relogin;
        public String appkey;
        public String deviceId;
    }

    public static class Logout {
        /**
         * The logout timeout defaults to 2, much shorter than the login default.
         */
        public int timeout = 2;
    }

    public static class Net {
        public static final int CHANGE = 0;

        @IntDef({CHANGE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface NetType {
        }

        /**
         * type holds a NetType value; CHANGE (0) is the only one and is also the field's default.
         */
        public int type;
        public int oldNetType;
        public int newNetType;
    }

    public static class Push {
        public String data;
    }

    public static class UeProperty {
        public String name;
    }

    public static class Log {
        public static final int INFO = 0;
        public static final int ERROR = 1;
        public static final int DEBUG = 2;

        @IntDef({INFO, ERROR, DEBUG})
        @Retention(RetentionPolicy.SOURCE)
        public @interface LogType {
        }

        /**
         * type holds a LogType value; the default 0 is INFO.
         */
        public int type;
        public String log;
    }

    public static class CameraDeal {
        public static final int START = 0;
        public static final int STOP = 1;
        public static final int SWITCH = 2;

        @IntDef({START, STOP, SWITCH})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CameraDealType {
        }

        /**
         * type holds a CameraDealType value and defaults to START (0).
         */
        public int type;
        public int width;
        public int height;
        public int angle;
        public String camera;
        public String switchedCamera;
        public int framerate;
        public int callId;
        public SurfaceView view;
    }

    public static class AudioDeal {
        public boolean start;
        public String outputDevice;
        public String inputDevice;
        public int inputSamplingRate;
        public int outputSamplingRate;
        public int inputChannelNumber;
        public int outputChannelNumber;
    }

    /**
     * Unlike the other bundles, Snapshot's fields are package-private, so only code in this
     * package can fill them.
     */
    public static class Snapshot {
        String videoSource;
        String filePath;
        int width;
        int height;
    }

    public static class RenderDeal {
        public static final int START = 0;
        public static final int STOP = 1;
        public static final int REPLACE = 2;
        public static final int ROTATE = 3;

        @IntDef({START, STOP, REPLACE, ROTATE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface RenderDealType {
        }

        public String videoSource;
        public String oldVideoSource;
        public View view;
        public boolean autoRotate;
        public int renderType;
        /**
         * type holds a RenderDealType value and defaults to START (0). renderType is a separate
         * field not tied to these constants.
         */
        public int type;
        public int angle;
    }
}
