/*
 * Translates the SDK's request models into calls on the conference and gateway native APIs, and
 * wraps each outcome in a CallOptions. Join requests build a JSON string of optional settings plus
 * a state bit sum. They succeed only when the native call returns a conference id other than
 * ZMAXUINT, and later calls name the conference by that id narrowed to int. Most other methods
 * turn one native status into success by comparing it with ZOK. Requests that complete
 * asynchronously take a fresh id from MtcEngine.nextRequestId so that replies can be matched.
 */
package com.zenrimex.cloud.jrtc;

import android.text.TextUtils;
import android.util.Base64;

import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcSgw;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUserConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is reached through getInstance. The class has no fields, so each call
 * depends only on its argument and on native state.
 */
class ConfRequestHandler implements MtcConfConstants, MtcConstants, MtcUserConstants {

    private static final class SingletonHolder {

        /**
         * The holder idiom creates the instance on the first call to getInstance, and JVM class
         * initialisation ensures it is created once.
         */
        private static final ConfRequestHandler INSTANCE = new ConfRequestHandler();
    }

    static ConfRequestHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ConfRequestHandler() {
    }

    /**
     * Joins a room by channel id. It returns CallOptions(true, confid) on success, or
     * CallOptions(false) when the native call returns ZMAXUINT or the JSON cannot be built.
     */
    CallOptions joinRoom(JrtcModels.DeviceSettings settings) {
        // The state sum starts at 3, adds 8 when audio is published and 4 when video is, and then
        // adds extraState unchanged. For example, audio and video with extraState 0 gives 3 + 8 +
        // 4 = 15, and video alone gives 7.
        int state = 0;
        state = state + 2;
        state = state + 1;
        if (settings.publishAudio) {
            state = state + 8;
        }
        if (settings.publishVideo) {
            state = state + 4;
        }
        state = state + settings.extraState;

        int requestId = MtcEngine.nextRequestId();

        try {
            JSONObject configPar = new JSONObject();
            configPar.put("MtcConfCapacityKey", settings.capacity);
            // An empty or null password is left out rather than sent as an empty token.
            if (!TextUtils.isEmpty(settings.password)) {
                configPar.put("MtcConfChannelTokenKey", settings.password);
            }
            configPar.put("MtcConfQualityGradeKey", settings.qualityGrade);
            if (settings.smoothMode == 1) {
                configPar.put("MtcConfSmoothModeKey", true);
            }
            // A value of -1 in either heartbeat field means the key is omitted, so the native side
            // keeps its own setting.
            if (settings.heartbeatTime != -1) {
                configPar.put("MtcConfHbTimeKey", settings.heartbeatTime);
            }
            if (settings.heartbeatTimeout != -1) {
                configPar.put("MtcConfHbTimeoutKey", settings.heartbeatTimeout);
            }

            // OR-ing with 7 always sets the three low bits. Role 0 becomes 7 and role 8 becomes
            // 15, while bits already among the low three stay as they are.
            int role = settings.role | 7;
            configPar.put("MtcConfRoleKey", role);
            configPar.put("MtcConfFpsKey", settings.frameRate);
            if (!TextUtils.isEmpty(settings.resolutionInfo)) {
                configPar.put("MtcConfResolutionInfoKey", settings.resolutionInfo);
            }
            // A zero bitrate and a zero aspect ratio count as unset. The ratio is sent as text
            // through String.valueOf.
            if (settings.defaultBitrate != 0) {
                configPar.put("MtcConfDefaultBitrateKey", settings.defaultBitrate);
            }
            if (settings.aspectRatio != 0) {
                configPar.put("MtcConfImageRatioKey", String.valueOf(settings.aspectRatio));
            }

            configPar.put("MtcConfStateKey", state);
            // The channel uid is stored in the UE database before the join call, which also
            // receives it as an argument.
            MtcUeDb.Mtc_UeDbSetChannelUid(settings.channelUid);
            long confid = MtcConf.Mtc_ConfJoinRoom(settings.width, settings.channelId,
                    requestId, settings.channelUid, true, configPar.toString());
            // ZMAXUINT marks a failed join. Any other value is the conference id that later leave,
            // send and statistics calls use.
            if (confid != ZMAXUINT) {
                return new CallOptions(true, confid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new CallOptions(false);
    }

    /**
     * Joins by conference URI instead of channel id. The state here is always 3, and the role gets
     * the same OR with 7 as in joinRoom.
     */
    CallOptions join(JrtcModels.ScreenInfo screenInfo) {
        int state = 0;
        int s = state + 2;
        s = s + 1;

        try {
            JSONObject configPar = new JSONObject();
            configPar.put("MtcConfStateKey", s);
            configPar.put("MtcConfDisplayNameKey", screenInfo.displayName);
            long confid;
            int joinRole = 7 | screenInfo.role;
            confid = MtcConf.Mtc_ConfJoin(screenInfo.confUri, MtcEngine.nextRequestId(), screenInfo.joinOption, joinRole, configPar.toString());
            if (confid != ZMAXUINT) {
                return new CallOptions(true, confid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new CallOptions(false);
    }

    CallOptions leave(JrtcModels.Options options) {
        int result = ZFAILED;
        // leaveType 0 leaves and 1 cancels a reservation. Any other value keeps ZFAILED, so
        // failure is reported without a native call.
        if (options.leaveType == 0) {
            result = MtcConf.Mtc_ConfLeave((int) options.confId);
        } else if (options.leaveType == 1) {
            result = MtcConf.Mtc_ConfCancelReservation(0, (int) options.confId);
        }
        return new CallOptions(result == ZOK);
    }

    CallOptions sendText(JrtcModels.Contact contact) {
        int result;
        // An empty receiver is passed as null rather than as "".
        if (TextUtils.isEmpty(contact.receiver)) {
            result = MtcConf.Mtc_ConfSendText((int) contact.confId, null, contact.text);
        } else {
            result = MtcConf.Mtc_ConfSendText((int) contact.confId, contact.receiver, contact.text);
        }
        return new CallOptions(result == ZOK);
    }

    CallOptions sendCommand(JrtcModels.Credential credential) {
        // A name that does not already start with "Mtc" gets the "MtcConfCmd" prefix, so "Mute"
        // becomes "MtcConfCmdMute". The prefixed name is written back into the credential, so a
        // second call with the same object does not prefix it again.
        if (!credential.command.startsWith("Mtc")) {
            credential.command = "MtcConfCmd" + credential.command;
        }
        int result = MtcConf.Mtc_ConfCommand((int) credential.confId, credential.command, credential.param);
        return new CallOptions(result == ZOK);
    }

    /**
     * Dispatches on config.type. Types 0, 1 and 2 start or stop sending on native stream 1, 2 and
     * 3 respectively. The other types map to mute, audio subscription, video request, capture or
     * screen-sharing calls. A type not listed leaves result at ZFALSE.
     */
    CallOptions sendVideoConfig(JrtcModels.VideoConfig config) {
        int result = ZFALSE;
        if (config.type == 2) {
            if (config.enabled) {
                result = MtcConf.Mtc_ConfStartSend((int) config.confId, 3);
            } else {
                result = MtcConf.Mtc_ConfStopSend((int) config.confId, 3);
            }
        } else if (config.type == 0) {
            if (config.enabled) {
                result = MtcConf.Mtc_ConfStartSend((int) config.confId, 1);
            } else {
                result = MtcConf.Mtc_ConfStopSend((int) config.confId, 1);
            }
        } else if (config.type == 11) {
            result = MtcConf.Mtc_ConfSetMicMute((int) config.confId, config.enabled);
        } else if (config.type == 1) {
            if (config.enabled) {
                result = MtcConf.Mtc_ConfStartSend((int) config.confId, 2);
            } else {
                result = MtcConf.Mtc_ConfStopSend((int) config.confId, 2);
            }
        } else if (config.type == 5) {
            result = MtcConf.Mtc_ConfSubscribeAudio((int) config.confId, config.enabled);
        } else if (config.type == 3) {
            // A JSONException here leaves result at ZFALSE.
            try {
                JSONObject objPar = new JSONObject();
                objPar.put("MtcConfUserUriKey", config.name);
                objPar.put("MtcConfPictureHeightKey", config.pictureHeight);
                objPar.put("MtcConfPictureWidthKey", config.width);
                result = MtcConf.Mtc_ConfCommand((int) config.confId, "MtcConfCmdRequestVideoX", objPar.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (config.type == 4) {
            result = MtcConf.Mtc_ConfSetVideoCapture((int) config.confId, config.url);
        } else if (config.type == 8) {
            // The screen user is set only after the capture source is accepted with ZOK. If the
            // source is rejected, that status is what the caller sees.
            if (config.enabled) {
                result = MtcConf.Mtc_ConfSetScreenCapture((int) config.confId, config.url);
                if (result == ZOK) {
                    JSONObject configPar = new JSONObject();
                    try {
                        if (config.screenBitrate != 0) {
                            configPar.put("MtcConfScreenVideoBitrateKey", config.screenBitrate);
                        }
                        if (config.screenFrameRate != 0) {
                            configPar.put("MtcConfScreenVideoFramerateKey", config.screenFrameRate);
                        }
                        if (config.screenResolution != 0) {
                            configPar.put("MtcConfScreenVideoSizeKey", config.screenResolution);
                        }
                        // When none of screen bitrate, frame rate or resolution is non-zero, null
                        // is passed instead of "{}".
                        if (configPar.length() == 0) {
                            result = MtcConf.Mtc_ConfSetScreenUser((int) config.confId, config.uid, null);
                        } else {
                            result = MtcConf.Mtc_ConfSetScreenUser((int) config.confId, config.uid, configPar.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Passing null as the user ends screen sharing.
                result = MtcConf.Mtc_ConfSetScreenUser((int) config.confId, null, null);
            }
        } else if (config.type == 9) {
            result = MtcConf.Mtc_ConfSetAdaptiveAspect((int) config.confId, config.enabled, config.scale);
        } else if (config.type == 10) {
            result = MtcConf.Mtc_ConfSubscribeUserAudio((int) config.confId, config.uid, config.enabled);
        }
        return new CallOptions(result == ZOK);
    }

    /**
     * Collects conference-wide config, network and transport statistics, plus one entry per
     * member, into one JSON object. Missing conference-wide values become empty strings and
     * members without statistics are skipped. The result is always marked successful, with "" as
     * the payload if building the JSON fails.
     */
    CallOptions getStatistics(JrtcModels.MemberList memberList) {

        try {
            // json obj
            JSONObject object = new JSONObject();

            // 音视频参数
            String config = MtcConf.Mtc_ConfGetStatistics((int) memberList.confId, "MtcConfStsConfig", null);
            if (TextUtils.isEmpty(config)) {
                config = "";
            }
            object.put("Config", config);
            // 网络状态
            String net = MtcConf.Mtc_ConfGetStatistics((int) memberList.confId, "MtcConfStsNetwork", null);
            if (TextUtils.isEmpty(net)) {
                net = "";
            }
            object.put("Network", net);

            // 传输状态
            String trans = MtcConf.Mtc_ConfGetStatistics((int) memberList.confId, "MtcConfStsTransport", null);
            if (TextUtils.isEmpty(trans)) {
                trans = "";
            }
            object.put("Transport", trans);

            // 用户信息
            JSONArray participants = new JSONArray();
            for (String user : memberList.members) {
                String participantStats = MtcConf.Mtc_ConfGetStatistics((int) memberList.confId, "MtcConfStsParticipant", user);
                if (TextUtils.isEmpty(participantStats)) {
                    continue;
                }
                JSONObject setObj = new JSONObject();
                // Each member becomes its own one-key object, so Participants has the shape
                // [{"<member>": "<stats>"}, ...] rather than a single map.
                setObj.put(user, participantStats);
                participants.put(setObj);
            }
            object.put("Participants", participants);

            return new CallOptions(true, object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new CallOptions(true, "");
    }

    CallOptions setData(JrtcModels.Token token) {
        // The text is Base64-encoded without line breaks before it is stored as the MtcConfDataKey
        // property. String.getBytes here uses the platform default charset.
        String encodedData = Base64.encodeToString(token.data.getBytes(), Base64.NO_WRAP);
        int result = MtcConf.Mtc_ConfSetProp((int) token.confId, "MtcConfDataKey", encodedData);
        return new CallOptions(result == ZOK, 0, 0);
    }

    CallOptions deliInvite(JrtcModels.LoginInfo loginInfo) {

        int requestId = MtcEngine.nextRequestId();
        // The conference number is sent as text, and empty optional fields become null. The request
        // id is returned so the caller can match the asynchronous reply.
        int result = MtcSgw.Mtc_SgwDeliSipInviteX(requestId, String.valueOf(loginInfo.confNumber), loginInfo.password, loginInfo.calleeNum,
                TextUtils.isEmpty(loginInfo.callerNum) ? null : loginInfo.callerNum,
                TextUtils.isEmpty(loginInfo.coreNetId) ? null : loginInfo.coreNetId,
                TextUtils.isEmpty(loginInfo.param) ? null : loginInfo.param);
        return new CallOptions(result == ZOK, requestId, 0);
    }

    /**
     * Always enables adaptive aspect with the requested aspect. Turning it off goes through
     * sendVideoConfig with type 9.
     */
    CallOptions setAspect(JrtcModels.VolumeSample volumeSample) {
        int result = MtcConf.Mtc_ConfSetAdaptiveAspect((int) volumeSample.confId, true, volumeSample.aspect);
        return new CallOptions(result == ZOK);
    }
}
