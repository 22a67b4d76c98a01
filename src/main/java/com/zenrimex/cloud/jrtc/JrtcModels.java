/*
 * Groups plain mutable data holders used across the package: video configuration, credentials,
 * login details, member and status records, volume samples, screen info and device settings. They
 * hold no behavior, every field is public except Options.leaveType, and all nested classes are
 * static, so they can be created without a JrtcModels instance. Only a few fields start with
 * values other than Java's zero, false and null.
 */
package com.zenrimex.cloud.jrtc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

class JrtcModels {
    /**
     * The type constants are plain ints with no checking, so `type` accepts any value; they are
     * declared in two groups, 0x00 to 0x03 and 0x04 to 0x0B, and 0x06 and 0x07 are not declared.
     */
    public static class VideoConfig {
        /**
         * Source-only marker with no members; it leaves nothing in the class file.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface VideoConfigType {

        }

        public static final int TYPE_NONE = 0x00;
        public static final int TYPE_CAMERA = 0x01;
        public static final int TYPE_SCREEN = 0x02;
        public static final int TYPE_FILE = 0x03;

        public int type;
        public float scale;
        public int screenBitrate;
        public int screenFrameRate;
        public int screenResolution;
        public String uid;
        public int width;
        public int height;
        public int pictureHeight;
        public int bitrate;
        public String url;
        public String token;
        public boolean enabled;
        public String name;
        public long confId;

        public static final int TYPE_AUDIO = 0x04;
        public static final int TYPE_VIDEO = 0x05;
        public static final int TYPE_SHARE = 0x08;
        public static final int TYPE_REMOTE = 0x09;
        public static final int TYPE_LOCAL = 0x0A;
        public static final int TYPE_MIXED = 0x0B;

    }

    public static class Credential {
        public long id;
        public String account;
        public String token;
        public long confId;
        public String command;
        public String param;
    }

    public static class Contact {
        public long confId;
        public String uri;
        public String receiver;
        public String text;
    }

    public static class Token {
        public long id;
        public String name;
        public long confId;
        public String data;
    }

    public static class LoginInfo {
        public int type;
        public String phone;
        /**
         * Starts with a fixed preset code rather than null, so it is sent unchanged unless a
         * caller assigns another value.
         */
        public String smsCode = "123456";
        public String token;
        public String region;
        public String deviceId;
        public long confNumber;
        public String password;
        public String calleeNum;
        public String callerNum;
        public String coreNetId;
        public String param;
    }

    public static class MemberList {
        public long confId;
        /**
         * Starts as an empty list, so callers can add without a null check.
         */
        public List<String> members = new ArrayList<>();
    }

    public static class IdHolder {
        public long id;
    }

    public static class Options {
        public static final int OPTION_NONE = 0;
        public static final int OPTION_ENABLED = 1;
        public long confId;
        @Retention(RetentionPolicy.SOURCE)
        public @interface OptionType {

        }

        /**
         * Package-private, unlike the public confId, so it is reachable only inside this package.
         */
        int leaveType;
    }

    public static class ParticipantStatus {
        public long id;
        public String name;
        public int state;
        public int kind;
        public int role;
        public int flags;
    }

    /**
     * Same fields as ParticipantStatus, but the two types are unrelated, so moving data between
     * them means copying field by field.
     */
    public static class MemberStatus {
        public long id;
        public String name;
        public int state;
        public int kind;
        public int role;
        public int flags;
    }

    public static class VolumeSample {
        public long id;
        public float level;
        public long confId;
        public float aspect;
    }

    public static class ScreenInfo {
        public String name;
        public String uri;
        public int state;
        public String url;
        public String confUri;
        public String displayName;
        public String joinOption;
        public int role;
    }

    public static class DeviceSettings {
        public String channelId;
        public int width;
        public int height;
        public int defaultBitrate;
        public int smoothMode;
        public int qualityGrade;
        /**
         * Defaults to 1.78 instead of 0, so a settings object that never sets it still carries a
         * non-zero ratio.
         */
        public float aspectRatio = 1.78F;
        public int capacity;
        public boolean mirror;
        public boolean publishVideo;
        public boolean publishAudio;
        public int frameRate;
        public int rotation;
        public boolean hdr;
        public int zoom;
        public int exposure;
        /**
         * Starts as "" so reads give an empty string rather than null until reassigned.
         */
        public String channelUid = "";
        public String resolutionInfo;
        public String password;
        public int heartbeatTime;
        public int heartbeatTimeout;
        /** Added to the join state and ORed into the join role; no caller sets them yet. */
        public int extraState;
        public int role;
    }

    public static class IdName {
        public long id;
        public String name;
    }
}
