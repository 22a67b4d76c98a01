/*
 * Wraps the conference calls of the underlying client library: each method takes a parameter
 * object, turns it into one or more library calls, and reports the outcome as a JCResult. A single
 * lazily created instance exists per process, and building it registers it with MtcEngine so that
 * beforeCliStart runs before the client starts. Join and query calls draw a fresh cookie from
 * MtcEngine.genCookie, or return the library's conference id, so callers can match the
 * asynchronous notifications that follow. Most later calls need the confId returned by a
 * successful join. Users are addressed by id and converted to URIs with MtcEngine.userIdToUserUri
 * before reaching the library.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;
import android.util.Base64;

import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcConfDb;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcSgw;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUserConstants;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MtcMediaChannelEngine implements MtcConstants, MtcConfConstants,
        MtcUserConstants, MtcEngine.MtcInitNotifyListener {

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and the JVM's class
     * initialisation makes that construction happen once.
     */
    private static final class MtcMediaChannelEngineHolder {
        private static final MtcMediaChannelEngine INSTANCE = new MtcMediaChannelEngine();
    }

    static MtcMediaChannelEngine getInstance() {
        return MtcMediaChannelEngineHolder.INSTANCE;
    }

    private AtomicInteger mCookie = new AtomicInteger(0);

    /**
     * Registering here means the listener hooks are in place as soon as the singleton first
     * exists, provided that happens before the client starts.
     */
    public MtcMediaChannelEngine() {
        MtcEngine.getInstance().addMtcInitNotifyListener(this);
    }

    @Override
    public void beforeCliStart() {
        // Runs as an init hook before the client starts, so these conference database settings are
        // in place before any conference is created.
        MtcConfDb.Mtc_ConfDbSetStsEnable(true);
        MtcConfDb.Mtc_ConfDbSetMtuSize(1236);
    }

    @Override
    public void afterCliStart() {

    }

    /**
     * Reports the library's return code as success or failure and hands back the cookie, which the
     * caller matches against the later query notification.
     */
    JCResult queryConf(JCMediaChannelParam.ConfQuery param) {
        int cookie = MtcEngine.genCookie();
        int ret = MtcConf.Mtc_ConfQueryRoom(0, param.channelId, cookie);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * Builds the participant state as 3 plus 8 for local audio and 4 for local video, then adds
     * customState. For example, audio on, video off and customState 0 give 2 + 1 + 8 = 11.
     * joinUriMode joins by URI with only state and display name in the JSON, while the other
     * branch joins a room with the full set of options. On success the result carries the
     * library's conference id; a ZMAXUINT id or a JSONException yields a failed result.
     */
    JCResult joinConf(JCMediaChannelParam.ConfJoin param) {
        int state = 0;
        state += 2;
        state += 1;
        if (param.localAudio) {
            state += 8;
        }
        if (param.localVideo) {
            state += 4;
        }
        state += param.customState;
        try {
            int cookie = MtcEngine.genCookie();
            JSONObject object = new JSONObject();
            int confId;
            if (param.joinUriMode) {
                object.put("MtcConfStateKey", state);
                object.put("MtcConfDisplayNameKey", param.displayName);
                confId = MtcConf.Mtc_ConfJoin(param.channelId,
                        cookie,
                        param.password,
                        7 | param.customRole, object.toString());
            } else {
                object.put("MtcConfCapacityKey", param.capacity);
                if (!TextUtils.isEmpty(param.webCastingUri)) {
                    object.put("MtcConfWebCastingUriKey", param.webCastingUri);
                }
                if (!TextUtils.isEmpty(param.password)) {
                    object.put("MtcConfPasswordKey", param.password);
                }
                object.put("MtcConfQualityGradeKey", param.maxResolution);
                if (param.smoothMode) {
                    object.put("MtcConfSmoothModeKey", true);
                }
                // A value of -1 means "not set": the key is left out of the JSON.
                if (param.heartbeatTime != -1) {
                    object.put("MtcConfHbTimeKey", param.heartbeatTime);
                }
                if (param.heartbeatTimeout != -1) {
                    object.put("MtcConfHbTimeoutKey", param.heartbeatTimeout);
                }
                object.put("MtcConfRoleKey", 7 | param.customRole);
                object.put("MtcConfFpsKey", param.frameRate);
                if (!TextUtils.isEmpty(param.customProperty)) {
                    // Base64.DEFAULT inserts line breaks into long output and ends it with a
                    // newline, unlike the NO_WRAP encoding used in confUpdateCustomProperty.
                    object.put("MtcConfDataKey", Base64.encodeToString(param.customProperty.getBytes(), Base64.DEFAULT));
                }
                if (!TextUtils.isEmpty(param.resolutionInfo)) {
                    object.put("MtcConfResolutionInfoKey", param.resolutionInfo);
                }
                // The image ratio is sent as a string, not as a number.
                object.put("MtcConfImageRatioKey", String.valueOf(param.imageRatio));
                object.put("MtcConfStateKey", state);
                confId = MtcConf.Mtc_ConfJoinRoom(param.regionId,
                        param.channelId,
                        cookie,
                        param.displayName,
                        true,
                        object.toString());
            }
            if (confId != ZMAXUINT) {
                return new JCResult(true, confId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    /**
     * Same URI join as the joinUriMode branch of joinConf, but the state is a fixed 3 with no
     * media or custom bits, and the role is 7 | param.role.
     */
    JCResult joinConfEx(JCMediaChannelParam.ConfJoinEx param) {
        int state = 0;
        state += 2;
        state += 1;
        try {
            JSONObject object = new JSONObject();
            object.put("MtcConfStateKey", state);
            object.put("MtcConfDisplayNameKey", param.displayName);
            int confId = MtcConf.Mtc_ConfJoin(param.confUri, MtcEngine.genCookie(), param.password,
                    7 | param.role, object.toString());
            if (confId != ZMAXUINT) {
                return new JCResult(true, confId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    /**
     * type 0 leaves the conference and type 1 cancels a reservation. Any other type calls nothing
     * and keeps ZFAILED, so the result is false.
     */
    JCResult leaveConf(JCMediaChannelParam.ConfLeave param) {
        int ret = ZFAILED;
        if (param.type == 0) {
            ret = MtcConf.Mtc_ConfLeave(param.confId);
        } else if (param.type == 1) {
            ret = MtcConf.Mtc_ConfCancelReservation(0L, param.confId);
        }
        return new JCResult(ret == ZOK);
    }

    /**
     * With no recipient, content longer than 4096 characters goes out as bypass data, whatever its
     * type. Shorter content, and all content sent to one user, goes as text when type contains the
     * quoted token "text", and as typed data otherwise. A null recipient URI addresses the whole
     * conference.
     */
    JCResult sendConfMessage(JCMediaChannelParam.ConfMessage param) {
        int ret = ZFAILED;
        if (TextUtils.isEmpty(param.toUserID)) {
            if (param.content.length() > 4096) {
                ret = MtcConf.Mtc_ConfSendBypassData(param.confId, param.type, param.content);
            } else {
                if (param.type.contains("\"text\"")) {
                    ret = MtcConf.Mtc_ConfSendText(param.confId, null, param.content);
                } else {
                    ret = MtcConf.Mtc_ConfSendData(param.confId, null, param.type, param.content);
                }
            }
        } else {
            String uri = MtcEngine.userIdToUserUri(param.toUserID);
            if (param.type.contains("\"text\"")) {
                ret = MtcConf.Mtc_ConfSendText(param.confId, uri, param.content);
            } else {
                ret = MtcConf.Mtc_ConfSendData(param.confId, uri, param.type, param.content);
            }
        }
        return new JCResult(ret == ZOK);
    }

    JCResult confSendCmd(JCMediaChannelParam.ConfCommand param) {
        // Short command names get the library prefix, so "Mute" becomes "MtcConfCmdMute". Names
        // already starting with "Mtc" pass through unchanged. The change is written back into
        // param.
        if (!param.name.startsWith("Mtc")) {
            param.name = "MtcConfCmd" + param.name;
        }
        int ret = MtcConf.Mtc_ConfCommand(param.confId, param.name, param.param);
        return new JCResult(ret == ZOK);
    }

    /**
     * Dispatches on param.type. Types 0, 1 and 2 start or stop sending with stream flags 1, 2 and
     * 3. Type 5 toggles the audio subscription, type 3 requests a user's video by command, type 4
     * sets the capture camera, and type 6 toggles CDN. Type 7 starts or stops replay recording,
     * type 8 toggles screen sharing and type 9 sets the adaptive aspect. Any other type leaves ret
     * at ZFALSE and calls nothing.
     */
    JCResult confMedia(JCMediaChannelParam.ConfMedia param) {
        int ret = ZFALSE;
        if (param.type == 2) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfStartSend(param.confId, 3);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(param.confId, 3);
            }
        } else if (param.type == 0) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfStartSend(param.confId, 1);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(param.confId, 1);
            }
        } else if (param.type == 1) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfStartSend(param.confId, 2);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(param.confId, 2);
            }
        } else if (param.type == 5) {
            ret = MtcConf.Mtc_ConfSubscribeAudio(param.confId, param.on);
        } else if (param.type == 3) {
            try {
                JSONObject object = new JSONObject();
                object.put("MtcConfUserUriKey", param.uri);
                object.put("MtcConfPictureSizeKey", param.pictureSize);
                object.put("MtcConfFrameRateKey", param.frameRate);
                ret = MtcConf.Mtc_ConfCommand(param.confId, "MtcConfCmdRequestVideo", object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (param.type == 4) {
            ret = MtcConf.Mtc_ConfSetVideoCapture(param.confId, param.camera);
        } else if (param.type == 6) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfStartCdn(param.confId);
            } else {
                ret = MtcConf.Mtc_ConfStopCdn(param.confId);
            }
        } else if (param.type == 7) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfCommand(param.confId, "MtcConfCmdReplayStartRecord", param.recordParam);
            } else {
                ret = MtcConf.Mtc_ConfCommand(param.confId, "MtcConfCmdReplayStopRecord", param.recordParam);
            }
        } else if (param.type == 8) {
            if (param.on) {
                // The local user is named as screen user only when screen capture was set
                // successfully. Turning sharing off clears the screen user but leaves the capture
                // setting as it is.
                ret = MtcConf.Mtc_ConfSetScreenCapture(param.confId, param.camera);
                if (ret == ZOK) {
                    ret = MtcConf.Mtc_ConfSetScreenUser(param.confId, MtcUe.Mtc_UeGetUri(), null);
                }
            } else {
                ret = MtcConf.Mtc_ConfSetScreenUser(param.confId, null, null);
            }
        } else if (param.type == 9) {
            ret = MtcConf.Mtc_ConfSetAdaptiveAspect(param.confId, param.on, param.ratio);
        }
        return new JCResult(ret == ZOK);
    }

    /**
     * Collects the Config, Network and Transport statistics as strings, with empty or null results
     * replaced by "". Participants form an array of one-key objects mapping userId to that user's
     * statistics string. Users whose statistics come back empty are left out, so the array may be
     * shorter than param.parts.
     */
    JCResult confStatistics(JCMediaChannelParam.ConfStatistics param) {
        try {
            JSONObject object = new JSONObject();
            String temp = MtcConf.Mtc_ConfGetStatistics(param.confId, "MtcConfStsConfig", null);
            if (TextUtils.isEmpty(temp)) {
                temp = "";
            }
            object.put("Config", temp);
            temp = MtcConf.Mtc_ConfGetStatistics(param.confId, "MtcConfStsNetwork", null);
            if (TextUtils.isEmpty(temp)) {
                temp = "";
            }
            object.put("Network", temp);
            temp = MtcConf.Mtc_ConfGetStatistics(param.confId, "MtcConfStsTransport", null);
            if (TextUtils.isEmpty(temp)) {
                temp = "";
            }
            object.put("Transport", temp);
            JSONArray array = new JSONArray();
            for (String userId : param.parts) {
                temp = MtcConf.Mtc_ConfGetStatistics(param.confId,
                        "MtcConfStsParticipant", MtcEngine.userIdToUserUri(userId));
                if (!TextUtils.isEmpty(temp)) {
                    JSONObject part = new JSONObject();
                    part.put(userId, temp);
                    array.put(part);
                }
            }
            object.put("Participants", array);
            return new JCResult(true, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(true, "");
    }

    JCResult confUpdateCustomProperty(JCMediaChannelParam.ConfCustomProperty param) {
        // Unlike joinConf, this uses NO_WRAP, so the Base64 value carries no line breaks.
        int ret = MtcConf.Mtc_ConfSetProp(param.confId, "MtcConfDataKey",
                Base64.encodeToString(param.customProperty.getBytes(), Base64.NO_WRAP));
        return new JCResult(ret == ZOK, 0, 0);
    }

    JCResult confInviteSipUser(JCMediaChannelParam.ConfInviteSipUser param) {
        int cookie = MtcEngine.genCookie();
        // Empty optional strings become null before reaching the gateway, and the numeric channel
        // number is passed as its decimal string. The returned cookie identifies the later invite
        // notification.
        int ret = MtcSgw.Mtc_SgwDeliSipInviteX(cookie, String.valueOf(param.channelNumber),
                param.password, param.userId, TextUtils.isEmpty(param.callerNum) ? null : param.callerNum,
                TextUtils.isEmpty(param.coreNetId) ? null : param.coreNetId, TextUtils.isEmpty(param.param) ? null : param.param);
        return new JCResult(ret == ZOK, cookie, 0);
    }

    JCResult confSetAdaptiveAspect(JCMediaChannelParam.ConfSetAdaptiveAspect param) {
        int ret = MtcConf.Mtc_ConfSetAdaptiveAspect(param.confId, true, param.ratio);
        return new JCResult(ret == ZOK);
    }

    JCResult confSetRole(JCMediaChannelParam.ConfSetRole param) {
        // Mask and value both merge the standard and custom parts with OR, so only the bits set in
        // either mask are changed to the matching bits of the value.
        int ret = MtcConf.Mtc_ConfSetRole(param.confId, MtcEngine.userIdToUserUri(param.userId),
                param.maskRole | param.maskCustomRole, param.role | param.customRole);
        return new JCResult(ret == ZOK);
    }

    JCResult confSetState(JCMediaChannelParam.ConfSetState param) {
        int ret = MtcConf.Mtc_ConfSetState(param.confId, MtcEngine.userIdToUserUri(param.userId),
                param.maskState | param.maskCustomState, param.state | param.customState);
        return new JCResult(ret == ZOK);
    }

    JCResult confKick(JCMediaChannelParam.ConfKick param) {
        int ret = MtcConf.Mtc_ConfKickUser(param.confId, MtcEngine.userIdToUserUri(param.userId));
        return new JCResult(ret == ZOK);
    }

}
