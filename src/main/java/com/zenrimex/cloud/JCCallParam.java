package com.zenrimex.cloud;

/**
 * Request holders that JCCallImpl fills for MtcCallEngine, one type for each kind of call request.
 * callId is the engine's call id as JCCallItem keeps it.
 */
class JCCallParam {

    /**
     * 呼出
     */
    static class Call {
        String userId;
        /**
         * Whether to place a video call. Answer.video is the separate flag used when accepting.
         */
        boolean video;
        String displayName;
        String extraParam;
        String ticket;
    }

    /**
     * 挂断
     */
    static class Term {
        long callId;
        int reason;
        String desc;
    }

    /**
     * 接听
     */
    static class Answer {
        long callId;
        boolean video;
    }

    /**
     * Media switches of a call. type: 0 camera attach/detach (optionalValue is the camera id), 1 mic
     * mute, 2 speaker mute, 4 video sending, 5 call recording (optionalValue is the file), 6 video
     * recording (optionalValue is the file; remote, size and bothAudio as given).
     */
    static class CallMedia {
        /**
         * Selects which switch enable toggles, using the codes in the class comment.
         * optionalValue, remote, the record size and bothAudio apply only to the types named
         * there.
         */
        int type;
        long callId;
        boolean enable;
        String optionalValue;
        boolean remote;
        int videoRecordWidth;
        int videoRecordHeight;
        boolean bothAudio;
    }

    /**
     * Data or info sent inside a call.
     */
    static class CallMessage {
        long callId;
        String messageType;
        String content;
    }

    static class CallStatistics {
        long callId;
    }

    static class SendDtmf {
        long callId;
        int iDtmfType;
        boolean bInBand;
    }

    static class RudpParams {
        boolean status;
    }

    /**
     * Asks for the missed calls; it carries nothing.
     */
    static class CallFetch {
    }
}
