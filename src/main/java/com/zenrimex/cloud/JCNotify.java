/*
 * Turns named native notifications with JSON payloads into typed event objects. canDealClient and
 * canDealZmf test a notification name's prefix so a caller can pick the parser: Cli covers login,
 * logout, reconnect and nickname-property events, and Media covers video render and video error
 * events. Each parser reads the info string once as JSON, compares the name against fixed strings,
 * and sets a type code plus the one payload object for that case. A name that matches nothing
 * leaves the type at its NONE value. Media and Cli are inner classes, so creating one needs an
 * enclosing JCNotify instance.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeConstants;

import org.json.JSONException;
import org.json.JSONObject;

class JCNotify {
    /**
     * The CLI_* codes are the values Cli.type can take; CLI_NONE (0) means the name matched no
     * known event.
     */
    public final static int CLI_NONE = 0;
    public final static int CLI_LOGIN_OK = 1;
    public final static int CLI_LOGIN_FAIL = 2;
    public final static int CLI_DID_LOGOUT = 3;
    public final static int CLI_LOGOUTED = 4;
    public final static int CLI_RECONNECTING = 5;
    public final static int CLI_RECONNECT_OK = 6;
    public final static int CLI_PROPERTY_GET_OK = 7;

    /**
     * The MEDIA_TYPE_* codes are the values Media.type can take; 0 means an unrecognised name.
     */
    static final int MEDIA_TYPE_NONE = 0;
    static final int MEDIA_TYPE_RENDER_RECEIVED = 1;
    static final int MEDIA_TYPE_RENDER_START = 2;
    static final int MEDIA_TYPE_VIDEO_ERROR = 3;

    // Mtc Notify
    private static final String TAG_CLI = "MtcCli";
    private static final String TAG_UE = "MtcUe";
    private static final String TAG_ZMF = "Zmf";

    class Media {
        class RenderReceived {
            public String renderId;
        }

        class RenderStart {
            public String renderId;
        }

        class VideoError {
            public String renderId;
        }

        int type = MEDIA_TYPE_NONE;
        RenderReceived renderReceived;
        RenderStart renderStart;
        VideoError videoError;

        Media(String name, String info) {
            // object stays null when info is null or is not valid JSON; the parse error is printed
            // and not rethrown.
            JSONObject object = null;
            if (info != null) {
                try {
                    object = new JSONObject(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The literal is the receiver of equals, so a null name falls through every branch and
            // type stays MEDIA_TYPE_NONE.
            if ("ZmfVideoRenderDidReceive".equals(name)) {
                type = MEDIA_TYPE_RENDER_RECEIVED;
                renderReceived = new RenderReceived();
                renderReceived.renderId = object.optString("Render");
            } else if ("ZmfVideoRenderDidStart".equals(name)) {
                type = MEDIA_TYPE_RENDER_START;
                renderStart = new RenderStart();
                renderStart.renderId = object.optString("Render");
            } else if ("ZmfVideoErrorOccurred".equals(name)) {
                type = MEDIA_TYPE_VIDEO_ERROR;
                videoError = new VideoError();
                // The error text is cut to the part between the first space and the last colon.
                // For example, "Error render1:5" becomes "Error render1" and then "render1". If
                // neither character is present, the text is kept unchanged.
                String temp = object.optString("VideoError");
                int index = temp.lastIndexOf(":");
                if (index != -1) {
                    temp = temp.substring(0, index);
                }
                // The space search runs on text already cut at the colon, so a space after the
                // last colon has no effect.
                index = temp.indexOf(" ");
                if (index != -1) {
                    temp = temp.substring(index + 1);
                }
                videoError.renderId = temp;
            }
        }
    }

    public class Cli implements MtcCliConstants, MtcUeConstants {
        public int type;
        public LoginOk loginOk;
        public LoginFail loginFail;
        public DidLogout didLogout;
        public Logouted logouted;
        public PropertyGetOk propertyGetOk;

        /**
         * Leaves type at its default 0, which equals CLI_NONE, and every payload field null.
         */
        public Cli() {

        }

        public Cli(String name, String info) {
            type = CLI_NONE;
            JSONObject object = null;
            if (info != null) {
                try {
                    object = new JSONObject(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Here equals is called on name itself, so name must not be null.
            if (name.equals("MtcCliServerLoginOkNotification")) {
                type = CLI_LOGIN_OK;
                loginOk = new LoginOk();
                // The uid comes from MtcUe at construction time, not from the JSON payload.
                loginOk.uid = MtcUe.Mtc_UeGetUid();
            } else if (name.equals("MtcCliServerLoginDidFailNotification")) {
                type = CLI_LOGIN_FAIL;
                loginFail = new LoginFail();
                // optInt yields 0 when the status key is absent.
                loginFail.statusCode = object.optInt("MtcCliStatusCodeKey");
            } else if (name.equals("MtcCliServerDidLogoutNotification")) {
                type = CLI_DID_LOGOUT;
                didLogout = new DidLogout();
                didLogout.statusCode = object.optInt("MtcCliStatusCodeKey");
            } else if (name.equals("MtcCliServerLogoutedNotification")) {
                type = CLI_LOGOUTED;
                logouted = new Logouted();
                logouted.statusCode = object.optInt("MtcCliStatusCodeKey");
            } else if (name.equals("MtcCliReconnectingNotification")) {
                type = CLI_RECONNECTING;
            } else if (name.equals("MtcCliReconnectOkNotification")) {
                type = CLI_RECONNECT_OK;
            } else if (name.equals("MtcUeGetPropertyOkNotification")) {
                String key = object.optString("MtcUePropertyNameKey");
                String value = object.optString("MtcUePropertyValueKey");
                if (TextUtils.equals(key, "Basic.NickName")) {
                    type = CLI_PROPERTY_GET_OK;
                    propertyGetOk = new PropertyGetOk();
                    propertyGetOk.name = value;
                }
            }
        }

        public class LoginOk {
            public String uid;
        }

        public class LoginFail {
            public int statusCode;
        }

        public class DidLogout {
            public int statusCode;
        }

        public class Logouted {
            public int statusCode;
        }

        public class PropertyGetOk {
            public String name;
        }
    }

    /**
     * Both checks are plain prefix tests on name, which must be non-null. A name starting with
     * "MtcCli" or "MtcUe" is routed to Cli.
     */
    public static boolean canDealClient(String name) {

        return name.startsWith(TAG_CLI) || name.startsWith(TAG_UE);
    }

    public static boolean canDealZmf(String name) {

        return name.startsWith(TAG_ZMF);
    }
}
