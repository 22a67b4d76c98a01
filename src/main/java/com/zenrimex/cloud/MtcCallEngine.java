/*
 * Turns call requests carried in JCCallParam objects into calls on the MtcCall, MtcCallDb and
 * MtcCallExt wrappers. It reduces each status code to a JCResult, mostly reporting success when
 * the code equals ZOK. It is a package-private singleton reached through getInstance, and it has
 * no instance fields, so no state carries over between requests. Methods that take a call id cast
 * it to int before passing it on.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallConstants;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the two constant interfaces lets ZOK, ZFAILED and ZMAXUINT be used without
 * qualification.
 */
class MtcCallEngine implements MtcConstants, MtcCallConstants {

    private MtcCallEngine() {
    }

    /**
     * The holder class is initialized only on first use, so the instance is created lazily. The
     * JVM's class-initialization rules make that creation happen once.
     */
    static MtcCallEngine getInstance() {
        return MtcCallEngineHolder.INSTANCE;
    }

    /**
     * Packs the video flag, display name, user data and ticket into one JSON string, converts
     * userId to a URI, and starts the call. Any id other than ZMAXUINT means success, and the
     * result then carries that id and its call name. A JSONException or a ZMAXUINT id gives
     * JCResult(false).
     */
    JCResult call(JCCallParam.Call call) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MtcCallInfoHasVideoKey", call.video);
            jsonObject.put("MtcCallInfoDisplayNameKey", call.displayName);
            jsonObject.put("MtcCallInfoUserDataKey", call.extraParam);
            jsonObject.put("MtcCallInfoTicketKey", call.ticket);

            String userUri = MtcEngine.userIdToUserUri(call.userId);
            int callId = MtcCall.Mtc_CallJ(userUri, 0, jsonObject.toString());
            if (callId != ZMAXUINT) {
                return new JCResult(true, callId, MtcCall.Mtc_CallGetName(callId));
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return new JCResult(false);
    }

    JCResult sendDtmf(JCCallParam.SendDtmf sendDtmf) {
        if (MtcCall.Mtc_CallDtmf((int) sendDtmf.callId, sendDtmf.iDtmfType, sendDtmf.bInBand) == ZOK) {
            return new JCResult(true);
        } else {
            return new JCResult(false);
        }
    }

    JCResult term(JCCallParam.Term term) {
        if (MtcCall.Mtc_CallTerm((int) term.callId, term.reason, term.desc) == ZOK) {
            return new JCResult(true);
        } else {
            return new JCResult(false);
        }
    }

    JCResult answer(JCCallParam.Answer answer) {
        if (MtcCall.Mtc_CallAnswer((int) answer.callId, 0, true, answer.video) == ZOK) {
            return new JCResult(true);
        } else {
            return new JCResult(false);
        }
    }

    /**
     * Dispatches on type: 0 attaches or detaches the camera, 1 and 2 set mic and speaker mute, 4
     * toggles video sending, 5 starts or stops call recording, and 6 starts or stops video
     * recording. Any other type, and any exception in type 6, leaves result at ZFAILED and returns
     * false.
     */
    JCResult callMedia(JCCallParam.CallMedia callMedia) {
        int result = ZFAILED;
        if (callMedia.type == 0) {
            if (callMedia.enable) {
                result = MtcCall.Mtc_CallCameraAttach((int) callMedia.callId, callMedia.optionalValue);
            } else {
                result = MtcCall.Mtc_CallCameraDetach((int) callMedia.callId);
            }
        } else if (callMedia.type == 1) {
            // enable is passed as the mute flag, so enable = true mutes the microphone; type 2
            // does the same for the speaker.
            result = MtcCall.Mtc_CallSetMicMute((int) callMedia.callId, callMedia.enable);
        } else if (callMedia.type == 2) {
            result = MtcCall.Mtc_CallSetSpkMute((int) callMedia.callId, callMedia.enable);
        } else if (callMedia.type == 4) {
            // Sends one of two fixed codes chosen by enable, passed unchanged to
            // Mtc_CallVideoSetSend.
            result = MtcCall.Mtc_CallVideoSetSend((int) callMedia.callId, callMedia.enable ? 1852992876 : 1668245094);
        } else if (callMedia.type == 5) {
            if (callMedia.enable) {
                result = MtcCall.Mtc_CallRecCallStart((int) callMedia.callId, callMedia.optionalValue, (short) 2);
            } else {
                result = MtcCall.Mtc_CallRecCallStop((int) callMedia.callId);
            }
        } else if (callMedia.type == 6) {
            try {
                JSONObject jsonObject = new JSONObject();
                // These recording options are fixed except for the record-option key set below.
                // Only the start calls use the JSON string; the stop calls take just the call id.
                jsonObject.put("MtcMediaFileTypeKey", 12);
                jsonObject.put("MtcMediaVideoQualityKey", 2);
                jsonObject.put("MtcMediaVideoFillModeKey", 0);
                jsonObject.put("MtcMediaVideoFrameRateKey", 30);

                if (callMedia.remote) {
                    // The record option is 4 whenever bothAudio is set. Otherwise it is 3 for the
                    // received stream and 2 for the sent one, so remote = true with bothAudio =
                    // false gives 3.
                    jsonObject.put("MtcMediaVideoRecordOptionKey", callMedia.bothAudio ? 4 : 3);
                    if (callMedia.enable) {
                        result = MtcCall.Mtc_CallRecRecvVideoStart((int) callMedia.callId, callMedia.optionalValue, callMedia.videoRecordWidth, callMedia.videoRecordHeight, jsonObject.toString());
                    } else {
                        result = MtcCall.Mtc_CallRecRecvVideoStop((int) callMedia.callId);
                    }
                } else {
                    jsonObject.put("MtcMediaVideoRecordOptionKey", callMedia.bothAudio ? 4 : 2);
                    if (callMedia.enable) {
                        result = MtcCall.Mtc_CallRecSendVideoStart((int) callMedia.callId, callMedia.optionalValue, callMedia.videoRecordWidth, callMedia.videoRecordHeight, jsonObject.toString());
                    } else {
                        result = MtcCall.Mtc_CallRecSendVideoStop((int) callMedia.callId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (result == ZOK) {
            return new JCResult(true);
        } else {
            return new JCResult(false);
        }
    }

    JCResult setRudpMode(JCCallParam.RudpParams params) {
        int ret = MtcCallDb.Mtc_CallDbSetArcRudpMode(params.status);
        return new JCResult(ret == ZOK);
    }

    /**
     * The success flag is the mode itself, so false here means the mode is off, not that the query
     * failed.
     */
    JCResult getRudpMode() {
        boolean ret = MtcCallDb.Mtc_CallDbGetArcRudpMode();
        return new JCResult(ret);
    }

    JCResult callStreamData(JCCallParam.CallMessage message) {
        int result = MtcCall.Mtc_CallSendStreamData((int) message.callId, true, message.messageType, message.content);
        if (result == ZOK) {
            return new JCResult(true);
        } else {
            return new JCResult(false);
        }
    }

    JCResult callMessage(JCCallParam.CallMessage message) {
        int result = MtcCall.Mtc_CallInfo((int) message.callId, message.content);
        if (result == ZOK) {
            return new JCResult(true);
        } else {
            return new JCResult(false);
        }
    }

    /**
     * The result reports only whether Mtc_CallQueryMissed returned ZOK; no call list comes back in
     * it.
     */
    JCResult fetchCalls(JCCallParam.CallFetch param) {
        int result = MtcCallExt.Mtc_CallQueryMissed();
        if (result == ZOK) {
            return new JCResult(true);
        } else {
            return new JCResult(false);
        }
    }

    /**
     * Collects the audio, video and transport statistics strings into one JSON object under Audio,
     * Video and Mtp. A null or empty stat becomes "", so all three keys are always present. For
     * example, if Mtc_CallGetVideoStat returns null, the object holds "Video":"".
     */
    JCResult callStatistics(JCCallParam.CallStatistics param) {
        try {
            JSONObject jsonObject = new JSONObject();
            // audio
            String audioStat;
            audioStat = MtcCall.Mtc_CallGetAudioStat((int) param.callId);
            if (TextUtils.isEmpty(audioStat)) {
                audioStat = "";
            }
            jsonObject.put("Audio", audioStat);
            // video
            String videoStat;
            videoStat = MtcCall.Mtc_CallGetVideoStat((int) param.callId);
            if (TextUtils.isEmpty(videoStat)) {
                videoStat = "";
            }
            jsonObject.put("Video", videoStat);
            // mtp
            String mtpStat;
            mtpStat = MtcCall.Mtc_CallGetMptStat((int) param.callId);
            if (TextUtils.isEmpty(mtpStat)) {
                mtpStat = "";
            }
            jsonObject.put("Mtp", mtpStat);
            return new JCResult(true, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JCResult(true, "");
    }

    private static final class MtcCallEngineHolder {
        private static final MtcCallEngine INSTANCE = new MtcCallEngine();
    }
}
