/*
 * Wraps the native call library behind one lazily created instance, turning each call parameter
 * object into a native call and its integer status into a JCResult. An outgoing call packs its
 * options into a JSON string and returns the native call id with the call's name. The other call
 * methods take that id, cast from long to int, to act on an existing call. Success is tested
 * against ZOK, except in call, which tests the returned id against ZMAXUINT.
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

class MtcCallEngine implements MtcConstants, MtcCallConstants {

    private MtcCallEngine() { }

    /**
     * The holder class is loaded only on the first call here, so the instance is built once and
     * lazily, with JVM class initialization making that thread safe.
     */
    static MtcCallEngine getInstance() {
        return MtcCallEngineHolder.INSTANCE;
    }

    private static final class MtcCallEngineHolder {
        private static final MtcCallEngine INSTANCE = new MtcCallEngine();
    }

    JCResult call(JCCallParam.Call param) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("MtcCallInfoHasVideoKey", param.video);
            jo.put("MtcCallInfoDisplayNameKey", param.displayName);
            jo.put("MtcCallInfoUserDataKey", param.extraParam);
            jo.put("MtcCallInfoTicketKey", param.ticket);
            // The user id is turned into a URI before dialing, and a JSON error skips the dial and
            // falls through to a failed result.
            long ck =MtcCall.Mtc_CallJ(MtcEngine.userIdToUserUri(param.userId),0L, jo.toString());
            // A returned id equal to ZMAXUINT means no call was created; any other value is kept
            // as the call id and used to look up the call name.
            if (ck != ZMAXUINT) {
                return new JCResult(true,ck,MtcCall.Mtc_CallGetName(ck)); }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JCResult(false);
    }
    JCResult sendDtmf(JCCallParam.SendDtmf para) {
        // The long call id is cast to int here, as in every other per-call method of this class.
        if(MtcCall.Mtc_CallDtmf((int)para.callId,para.iDtmfType,para.bInBand)==ZOK) {
            return new JCResult(true);
        }
        return new JCResult(false);
    }
    JCResult term(JCCallParam.Term param) {
                if ( MtcCall.Mtc_CallTerm((int) param.callId, (int) param.reason, param.desc)== ZOK) {
        return new JCResult (true);
    }
        return new JCResult (false);
}

    JCResult answer (JCCallParam.Answer param) {
                if (MtcCall.Mtc_CallAnswer((int) param.callId, 0L, true,param.video)== ZOK) {
        return new JCResult(true);
    }
        return new JCResult(false);
}

    JCResult callMedia(JCCallParam.CallMedia param) {
        // ret starts as ZFAILED, so a type with no branch (for example 3) or an exception in the
        // video recording branch yields a failed result.
        int ret = ZFAILED;
        // 0: camera
        if(param.type == 0){
            if (param.enable){
                ret = MtcCall.Mtc_CallCameraAttach((int)param.callId,param.optionalValue); }
            else{
                ret = MtcCall.Mtc_CallCameraDetach((int)param.callId);
            }
        // 1: microphone mute
        } else if(param.type == 1) {
            ret = MtcCall.Mtc_CallSetMicMute((int)param.callId,param.enable);
        // 2: speaker mute
        } else if(param.type == 2) {
            ret = MtcCall.Mtc_CallSetSpkMute((int)param.callId,param.enable);
        // 4: local video send on/off
        } else if(param.type == 4) {
            // Each of the two long constants stands for a send state and is passed to the native
            // call unchanged.
            ret = MtcCall.Mtc_CallVideoSetSend((int)param.callId, param.enable ? 1852992876L : 1668245094L);
        // 5: call audio recording
        } else if(param.type == 5) {
            // optionalValue is the first argument of each start call, while the stop calls take
            // only the call id.
            ret = param.enable ? MtcCall.Mtc_CallRecCallStart((int) param.callId, param.optionalValue, (short) 2) : MtcCall.Mtc_CallRecCallStop((int)param.callId);
        // 6: video recording
        } else if(param.type == 6) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("MtcMediaFileTypeKey", 12);
                jo.put("MtcMediaVideoQualityKey", 2);
                jo.put("MtcMediaVideoFillModeKey", 0);
                jo.put("MtcMediaVideoFrameRateKey", 30);
                // The record option is 3 for received video and 2 for sent video, and bothAudio
                // raises either to 4; the other settings (file type 12, quality 2, fill mode 0, 30
                // fps) are the same for both.
                if (param.remote) {
                    jo.put("MtcMediaVideoRecordOptionKey", param.bothAudio ? 4 : 3);
                    ret = param.enable ? MtcCall.Mtc_CallRecRecvVideoStart((int) param.callId, param.optionalValue, param.videoRecordWidth, param.videoRecordHeight, jo.toString()) : MtcCall.Mtc_CallRecRecvVideoStop((int) param.callId);
                } else {
                    jo.put("MtcMediaVideoRecordOptionKey", param.bothAudio ? 4 : 2);
                    ret = param.enable ? MtcCall.Mtc_CallRecSendVideoStart((int) param.callId, param.optionalValue, param.videoRecordWidth, param.videoRecordHeight, jo.toString()) : MtcCall.Mtc_CallRecSendVideoStop((int) param.callId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new JCResult(ret == ZOK);
    }

    JCResult setRudpMode(JCCallParam.RudpParams param){
        int ret = MtcCallDb.Mtc_CallDbSetArcRudpMode(param.status);
        return new JCResult(ret == ZOK);
    }

    JCResult getRudpMode(){
        boolean ret = MtcCallDb.Mtc_CallDbGetArcRudpMode();
        return new JCResult(ret);
    }



    JCResult callStreamData(JCCallParam.CallMessage param) {
        int ret = MtcCall.Mtc_CallSendStreamData((int)param.callId, true, param.messageType, param.content);
        return new JCResult(ret == ZOK);
    }

  JCResult callMessage(JCCallParam.CallMessage param) {
        // Uses the same parameter type as callStreamData but sends only content, so messageType
        // plays no part here.
        int ret = MtcCall.Mtc_CallInfo((int)param.callId, param.content);
        return new JCResult(ret == ZOK);
    }

    JCResult fetchCalls(JCCallParam.CallFetch param) {
        int ret = MtcCallExt.Mtc_CallQueryMissed();
        return new JCResult(ret == ZOK);
    }

    JCResult callStatistics(JCCallParam.CallStatistics param) {
        try {
            JSONObject stats = new JSONObject();
            String audio = MtcCall.Mtc_CallGetAudioStat((int)param.callId);
            // A null or empty statistic becomes "", so the JSON always holds all three keys, with
            // the MPT value stored under "Mtp".
            if (TextUtils.isEmpty(audio)) {
                audio = "";
            }
            stats.put("Audio", audio);
            String video = MtcCall.Mtc_CallGetVideoStat((int)param.callId);
            if (TextUtils.isEmpty(video)) {
                video = "";
            }
            stats.put("Video", video);
            String mpt = MtcCall.Mtc_CallGetMptStat((int)param.callId);
            if (TextUtils.isEmpty(mpt)) {
                mpt = "";
            }
            stats.put("Mtp", mpt);
            return new JCResult(true, stats.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the JSON throws, the result still reports success, with an empty string.
        return new JCResult(true, "");
    }

}
