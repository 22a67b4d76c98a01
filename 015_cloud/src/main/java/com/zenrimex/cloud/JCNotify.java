/*
 * Turns named native notifications, each a name plus an optional JSON info string, into typed Java
 * events. Cli covers login, logout, reconnect, property and online-message notifications, and
 * Media covers video render and error notifications. Each constructor matches the name, sets an
 * int type and fills at most one nested payload object from JSON keys. canDealClient and
 * canDealZmf test a name's prefix so a caller can pick which of the two to build. Cli and Media
 * are inner, not static, classes, so building one needs an enclosing JCNotify instance.
 */
package com.zenrimex.cloud;

import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

class JCNotify {
    /**
     * Source retention means the IntDef only lets lint check what is assigned to Cli.type; at
     * runtime type is a plain int.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CLI_NONE, CLI_LOGIN_OK, CLI_LOGIN_FAIL, CLI_DID_LOGOUT, CLI_LOGOUTED, CLI_RECONNECTING, CLI_RECONNECT_OK, CLI_PROPERTY_GET_OK, CLI_SEND_ONLINE_MESSAGE_OK, CLI_SEND_ONLINE_MESSAGE_FAIL, CLI_RECEIVE_ONLINE_MESSAGE})
    @interface CliType {}

    public static final int CLI_NONE = 0;
    public static final int CLI_LOGIN_OK = 1;
    public static final int CLI_LOGIN_FAIL = 2;
    public static final int CLI_DID_LOGOUT = 3;
    public static final int CLI_LOGOUTED = 4;
    public static final int CLI_RECONNECTING = 5;
    public static final int CLI_RECONNECT_OK = 6;
    public static final int CLI_PROPERTY_GET_OK = 7;
    public static final int CLI_SEND_ONLINE_MESSAGE_OK = 8;
    public static final int CLI_SEND_ONLINE_MESSAGE_FAIL = 9;
    public static final int CLI_RECEIVE_ONLINE_MESSAGE = 10;

    public class Cli implements MtcCliConstants, MtcUeConstants {
        /**
         * Tells which payload field is set: LOGIN_OK uses loginOk, LOGIN_FAIL loginFail,
         * DID_LOGOUT didLogout, LOGOUTED logouted, PROPERTY_GET_OK propertyGetOk and
         * RECEIVE_ONLINE_MESSAGE onlineMessage; the other types carry no payload and leave every
         * payload field null.
         */
        public @CliType
        int type;
        public LoginOk loginOk;
        public LoginFail loginFail;
        public DidLogout didLogout;
        public Logouted logouted;
        public PropertyGetOk propertyGetOk;
        public OnlineMessage onlineMessage;

        /**
         * Leaves type at the int default 0, which is CLI_NONE, and every payload field null.
         */
        public Cli() {

        }

        /**
         * naName must be non-null because equals is called on it; a name that matches no branch
         * keeps type at CLI_NONE.
         */
        public Cli(String naName, String naInfo) {
            type = CLI_NONE;
            JSONObject jsonObject = null;
            if (naInfo != null) {
                // Malformed naInfo only prints the stack trace and leaves jsonObject null.
                try {
                    jsonObject = new JSONObject(naInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (naName.equals("MtcCliServerLoginOkNotification")) {
                type = CLI_LOGIN_OK;
                loginOk = new LoginOk();
                // The uid is read from MtcUe when the event is built, not taken from naInfo.
                loginOk.uid = MtcUe.Mtc_UeGetUid();
            } else if (naName.equals("MtcCliServerLoginDidFailNotification")) {
                type = CLI_LOGIN_FAIL;
                loginFail = new LoginFail();
                // optInt yields 0 when the status key is absent or not numeric, and the same holds
                // for the two logout branches below.
                loginFail.statusCode = jsonObject.optInt("MtcCliStatusCodeKey");
            } else if (naName.equals("MtcCliServerDidLogoutNotification")) {
                type = CLI_DID_LOGOUT;
                didLogout = new DidLogout();
                didLogout.statusCode = jsonObject.optInt("MtcCliStatusCodeKey");
            } else if (naName.equals("MtcCliServerLogoutedNotification")) {
                type = CLI_LOGOUTED;
                logouted = new Logouted();
                logouted.statusCode = jsonObject.optInt("MtcCliStatusCodeKey");
            } else if (naName.equals("MtcCliReconnectingNotification")) {
                type = CLI_RECONNECTING;
            } else if (naName.equals("MtcCliReconnectOkNotification")) {
                type = CLI_RECONNECT_OK;
            } else if (naName.equals("MtcUeGetPropertyOkNotification")) {
                String name = jsonObject.optString("MtcUePropertyNameKey");
                String value = jsonObject.optString("MtcUePropertyValueKey");
                // Only the Basic.NickName property produces an event; any other property name
                // leaves type at CLI_NONE and propertyGetOk null.
                if (TextUtils.equals(name, "Basic.NickName")) {
                    type = CLI_PROPERTY_GET_OK;
                    propertyGetOk = new PropertyGetOk();
                    // The field called name receives the property's value, not its name.
                    propertyGetOk.name = value;
                }
            } else if (naName.equals("MtcUeSendOnlineMessageOkNotification")) {
                type = CLI_SEND_ONLINE_MESSAGE_OK;
            } else if (naName.equals("MtcUeSendOnlineMessageDidFailNotification")) {
                type = CLI_SEND_ONLINE_MESSAGE_FAIL;
            } else if (naName.equals("MtcUeOnlineMessageDidReceiveNotification")) {
                type = CLI_RECEIVE_ONLINE_MESSAGE;
                onlineMessage = new OnlineMessage();
                // userId holds the id returned by userUriToUserId, not the raw sender URI.
                onlineMessage.userId = MtcEngine.getInstance().userUriToUserId(jsonObject.optString("MtcImSenderUriKey"));
                onlineMessage.content = jsonObject.optString("MtcImTextKey");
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

        public class OnlineMessage {
            public String userId;
            public String content;
        }
    }

    /**
     * Source-retained like CliType, so only lint checks values stored in Media.type.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MEDIA_TYPE_NONE, MEDIA_TYPE_RENDER_RECEIVED, MEDIA_TYPE_RENDER_START, MEDIA_TYPE_VIDEO_ERROR, MEDIA_TYPE_AUDIO_ERROR})
    @interface MediaType {}

    static final int MEDIA_TYPE_NONE = 0;
    static final int MEDIA_TYPE_RENDER_RECEIVED = 1;
    static final int MEDIA_TYPE_RENDER_START = 2;
    static final int MEDIA_TYPE_VIDEO_ERROR = 3;
    static final int MEDIA_TYPE_AUDIO_ERROR = 4;

    /**
     * Unlike Cli, type is initialised where it is declared, and the audio error case builds no
     * payload object.
     */
    class Media {
        @MediaType int type = MEDIA_TYPE_NONE;
        RenderReceived renderReceived;
        RenderStart renderStart;
        VideoError videoError;

        class RenderReceived {
            public String renderId;
        }

        class RenderStart {
            public String renderId;
        }

        class VideoError {
            public String renderId;
        }

        /**
         * Names are compared constant-first, so a null naName leaves MEDIA_TYPE_NONE.
         */
        Media(String naName, String naInfo) {
            JSONObject jsonObject = null;
            if (naInfo != null) {
                try {
                    jsonObject = new JSONObject(naInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if ("ZmfVideoRenderDidReceive".equals(naName)) {
                type = MEDIA_TYPE_RENDER_RECEIVED;
                renderReceived = new RenderReceived();
                renderReceived.renderId = jsonObject.optString("Render");
            } else if ("ZmfVideoRenderDidStart".equals(naName)) {
                type = MEDIA_TYPE_RENDER_START;
                renderStart = new RenderStart();
                renderStart.renderId = jsonObject.optString("Render");
            } else if ("ZmfVideoErrorOccurred".equals(naName)) {
                type = MEDIA_TYPE_VIDEO_ERROR;
                videoError = new VideoError();
                // Strip the trailing ":..." part and the leading "... " prefix to get the render id
                String errorRenderId = jsonObject.optString("VideoError");
                // Example: "error cam1:3" is cut at its last colon to "error cam1", then
                // everything through the first space is dropped, giving "cam1"; a step whose
                // character is missing is skipped.
                int index = errorRenderId.lastIndexOf(":");
                if (index != -1) {
                    errorRenderId = errorRenderId.substring(0, index);
                }
                index = errorRenderId.indexOf(" ");
                if (index != -1) {
                    errorRenderId = errorRenderId.substring(index + 1);
                }
                videoError.renderId = errorRenderId;
            } else if ("ZmfAudioErrorOccurred".equals(naName)) {
                type = MEDIA_TYPE_AUDIO_ERROR;
            }

        }

    }

    private static final String TAG_CLI = "MtcCli";
    private static final String TAG_ZMF = "Zmf";
    private static final String TAG_UE = "MtcUe";

    /**
     * Example: "MtcCliServerLoginOkNotification" and "MtcUeGetPropertyOkNotification" both return
     * true, matching names Cli handles; naFunc must not be null.
     */
    public static boolean canDealClient(String naFunc) {
        return naFunc.startsWith(TAG_CLI) || naFunc.startsWith(TAG_UE);
    }

    /**
     * True for names such as "ZmfVideoErrorOccurred" that Media handles; naFunc must not be null.
     */
    public static boolean canDealZmf(String naFunc) {
        return naFunc.startsWith(TAG_ZMF);
    }
}
