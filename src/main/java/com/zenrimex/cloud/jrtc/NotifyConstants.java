/*
 * Decodes native notification names and JSON payloads into typed objects. NotifyEvent covers
 * client and account events and sets kind to one of the TYPE constants; ZmfNotification covers
 * media events and uses the KIND constants. Both are inner classes, so an enclosing
 * NotifyConstants instance is needed, as MtcEngine does with notifyConstants.new NotifyEvent. The
 * prefix helpers let callers pick which parser fits an event name.
 */
package com.zenrimex.cloud.jrtc;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

class NotifyConstants {

    /**
     * Source retention: these markers are discarded at compilation and have no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnlyMarker {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnlyDef {
    }

    /**
     * Values of NotifyEvent.kind; TYPE_NONE stays when an event is not recognised.
     */
    @SourceOnlyDef
    public static final int TYPE_NONE = 0;

    @SourceOnlyDef
    public static final int TYPE_LOGIN_OK = 1;

    @SourceOnlyDef
    public static final int TYPE_LOGIN_FAILED = 2;

    @SourceOnlyDef
    public static final int TYPE_SERVER_LOGOUT = 3;

    @SourceOnlyDef
    public static final int TYPE_LOGOUTED = 4;

    @SourceOnlyDef
    public static final int TYPE_RECONNECTING = 5;

    @SourceOnlyDef
    public static final int TYPE_RECONNECT_OK = 6;

    @SourceOnlyDef
    public static final int TYPE_PROPERTY_OK = 7;

    @SourceOnlyDef
    public static final int TYPE_SEND_OK = 8;

    @SourceOnlyDef
    public static final int TYPE_SEND_FAILED = 9;

    @SourceOnlyDef
    public static final int TYPE_ONLINE_MESSAGE = 10;

    @SourceOnlyDef
    public static final int TYPE_ACTIVE = 11;


    /**
     * Values of ZmfNotification.kind; KIND_NONE stays for unknown events.
     */
    @SourceOnlyDef
    static final int KIND_NONE = 0;

    @SourceOnlyDef
    static final int KIND_RENDER_RECEIVE = 1;

    @SourceOnlyDef
    static final int KIND_RENDER_START = 2;

    @SourceOnlyDef
    static final int KIND_VIDEO_ERROR = 3;

    @SourceOnlyDef
    static final int KIND_AUDIO_ERROR = 4;


    private static final String CLI_PREFIX = "MtcCli";

    private static final String UE_PREFIX = "MtcUe";

    private static final String ZMF_PREFIX = "Zmf";

    /**
     * Plain prefix test on the name; event must be non-null or startsWith throws.
     */
    public static boolean isCliOrUeEvent(String event) {
        return event.startsWith(CLI_PREFIX) || event.startsWith(UE_PREFIX);
    }

    public static boolean isZmfEvent(String event) {
        return event.startsWith(ZMF_PREFIX);
    }

    /**
     * At most one info field, the one matching kind, is set; the rest stay null. Reconnect and
     * send events set a kind but no info.
     */
    public class NotifyEvent implements MtcCliConstants, MtcUeConstants {

        public int kind = KIND_NONE;

        public LoginOkInfo loginOkInfo;

        public LoginFailInfo loginFailInfo;

        public ServerLogoutInfo serverLogoutInfo;

        public LoggedOutInfo loggedOutInfo;

        public NickNameInfo nickNameInfo;

        public OnlineMessage onlineMessage;

        public ActiveInfo activeInfo;

        public NotifyEvent(){}
        /**
         * A null or unparsable userData leaves json null, and every branch that reads payload
         * fields uses json. Missing keys become 0 or an empty string through optInt, optLong and
         * optString.
         */
        public NotifyEvent(String event, String userData) {
            JSONObject json = null;
            if (userData != null) {
                try {
                    json = new JSONObject(userData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (event.equals("MtcCliServerLoginOkNotification")) {
                this.kind = TYPE_LOGIN_OK;
                this.loginOkInfo = new LoginOkInfo();
                // The user id is read from the native library, not from the payload.
                this.loginOkInfo.userId = MtcUe.Mtc_UeGetUid();
            } else if (event.equals("MtcCliServerLoginDidFailNotification")) {
                this.kind = TYPE_LOGIN_FAILED;
                this.loginFailInfo = new LoginFailInfo();
                this.loginFailInfo.statusCode = json.optInt("MtcCliStatusCodeKey");
            } else if (event.equals("MtcCliServerDidLogoutNotification")) {
                this.kind = TYPE_SERVER_LOGOUT;
                this.serverLogoutInfo = new ServerLogoutInfo();
                this.serverLogoutInfo.statusCode = json.optInt("MtcCliStatusCodeKey");
            } else if (event.equals("MtcCliServerLogoutedNotification")) {
                this.kind = TYPE_LOGOUTED;
                this.loggedOutInfo = new LoggedOutInfo();
                this.loggedOutInfo.statusCode = json.optInt("MtcCliStatusCodeKey");
            } else if (event.equals("MtcCliReconnectingNotification")) {
                this.kind = TYPE_RECONNECTING;
            } else if (event.equals("MtcCliReconnectOkNotification")) {
                this.kind = TYPE_RECONNECT_OK;
            } else if (event.equals("MtcUeGetPropertyOkNotification")) {
                // Only the Basic.NickName property sets a kind; other names leave TYPE_NONE and no
                // info object.
                String name = json.optString("MtcUePropertyNameKey");
                String value = json.optString("MtcUePropertyValueKey");
                if (TextUtils.equals(name, "Basic.NickName")) {
                    this.kind = TYPE_PROPERTY_OK;
                    this.nickNameInfo = new NickNameInfo();
                    this.nickNameInfo.nickName = value;
                }
            } else if (event.equals("MtcUeSendOnlineMessageOkNotification")) {
                this.kind = TYPE_SEND_OK;
            } else if (event.equals("MtcUeSendOnlineMessageDidFailNotification")) {
                this.kind = TYPE_SEND_FAILED;
            } else if (event.equals("MtcUeOnlineMessageDidReceiveNotification")) {
                this.kind = TYPE_ONLINE_MESSAGE;
                this.onlineMessage = new OnlineMessage();
                // The sender URI becomes a user id, or stays the raw URI when conversion yields
                // nothing.
                this.onlineMessage.sender = MtcEngine.getInstance().toUserId(json.optString("MtcImSenderUriKey"));
                this.onlineMessage.text = json.optString("MtcImTextKey");
            } else if (event.equals("MtcCliActiveNotification")) {
                this.kind = TYPE_ACTIVE;
                this.activeInfo = new ActiveInfo();
                // MtcEngine compares this with Cancel to decide whether to force the client awake.
                this.activeInfo.event = json.optString("MtcCliActiveEventKey");
                this.activeInfo.activeId = json.optLong("MtcCliActiveIdKey");
            }
        }

        public class LoginOkInfo {

            public String userId;
        }

        /**
         * statusCode here drives the auto-create check in MtcEngine.
         */
        public class LoginFailInfo {

            public int statusCode;
        }

        public class ServerLogoutInfo {

            public int statusCode;
        }

        public class LoggedOutInfo {

            public int statusCode;
        }

        public class NickNameInfo {

            public String nickName;
        }

        public class OnlineMessage {

            public String sender;

            public String text;
        }

        public class ActiveInfo {

            public String event;

            public long activeId;
        }
    }

    class ZmfNotification {

        int kind = KIND_NONE;

        RenderInfo renderInfo;

        RenderStartInfo renderStartInfo;

        VideoErrorInfo videoError;

        AudioErrorInfo audioError;

        SessionInfo sessionInfo;

        /**
         * Same JSON handling as NotifyEvent. Only the render and video-error branches fill an info
         * object; the audio branch sets just the kind.
         */
        ZmfNotification(String event, String userData) {
            JSONObject json = null;
            if (userData != null) {
                try {
                    json = new JSONObject(userData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if ("ZmfVideoRenderDidReceive".equals(event)) {
                this.kind = KIND_RENDER_RECEIVE;
                this.renderInfo = new RenderInfo();
                this.renderInfo.renderId = json.optString("Render");
            } else if ("ZmfVideoRenderDidStart".equals(event)) {
                this.kind = KIND_RENDER_START;
                this.renderStartInfo = new RenderStartInfo();
                this.renderStartInfo.renderId = json.optString("Render");
            } else if ("ZmfVideoErrorOccurred".equals(event)) {
                this.kind = KIND_VIDEO_ERROR;
                this.videoError = new VideoErrorInfo();
                // Keeps the text before the last colon, then drops everything up to and including
                // the first space. Example: "E1 open failed:3" becomes "E1 open failed", then
                // "open failed". Without a colon or a space that step is skipped.
                String errorStr = json.optString("VideoError");
                int index = errorStr.lastIndexOf(":");
                if (index != -1) {
                    errorStr = errorStr.substring(0, index);
                }
                index = errorStr.indexOf(" ");
                if (index != -1) {
                    errorStr = errorStr.substring(index + 1);
                }
                this.videoError.errorMessage = errorStr;
            } else if ("ZmfAudioErrorOccurred".equals(event)) {
                this.kind = KIND_AUDIO_ERROR;
            }
        }

        class RenderInfo {
            public String renderId;
        }

        class RenderStartInfo {
            public String renderId;
        }

        class SessionInfo {
            public String errorName;
            public int errorType;
            public int errorCode;
            public int errorSubCode;
            public int errorLevel;
        }

        class VideoErrorInfo {

            public String errorMessage;
        }

        class AudioErrorInfo {
            public String errorName;
            public int errorType;
            public int errorCode;
            public int errorSubCode;
            public int errorLevel;
        }
    }
}
