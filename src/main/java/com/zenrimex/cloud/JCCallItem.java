/*
 * Holds the client-side state of one call and records which parts of it changed. Package-private
 * setters store a value and, for the tracked fields, raise the matching flag in a ChangeParam
 * object only when the new value differs from the stored one. pickChangeParam hands that object to
 * the caller and installs an empty one, so each pick reports exactly the changes made since the
 * previous pick. The start and stop video methods manage the local and remote render canvases
 * obtained from the JCMediaDevice given to the constructor, creating each canvas at most once
 * until it is stopped again.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

public class JCCallItem {

    /**
     * One flag per tracked aspect of the call. A flag turns true when its setter stores a
     * different value, and no code here sets it back to false; the whole object is replaced by
     * pickChangeParam instead. It is an inner class, so each instance belongs to the JCCallItem
     * that created it.
     */
    public class ChangeParam {
        public boolean state;
        public boolean hold;
        public boolean held;
        public boolean mute;
        public boolean audioRecord;
        public boolean localVideoRecord;
        public boolean remoteVideoRecord;
        /**
         * Raised by setAudioOutputType, even though the field it tracks is named audioOutputType.
         */
        public boolean audioRouteType;
        public boolean active;
        public boolean uploadVideoStreamSelf;
        public boolean uploadVideoStreamOther;
        /**
         * Shared by all four net-status setters, so a raised flag does not say which medium or
         * direction changed; the caller has to read all four getters.
         */
        public boolean netStatus;
        public boolean otherAudioInterrupt;
    }

    /**
     * Assigns the defaults directly instead of through the setters, so a new item starts with
     * every change flag false. beginTime is stored in whole seconds: a clock reading of 5123 ms
     * gives 5. createTime, set by its field initializer before this body runs, keeps milliseconds.
     */
    JCCallItem(JCMediaDevice mediaDevice) {
        beginTime = System.currentTimeMillis() / 1000;
        state = 0;
        hold = false;
        held = false;
        changeParam = new ChangeParam();
        // callId stays -1 until setCallId is called.
        callId = -1;
        // -100: network status not yet reported
        audioNetSendStatus = -100;
        audioNetReceiveStatus = -100;
        videoNetSendStatus = -100;
        videoNetReceiveStatus = -100;
        // The device is used by all four video methods below and cannot be replaced later.
        this.mediaDevice = mediaDevice;
        selfCanvas = null;
        otherCanvas = null;
        switchToHold = false;
    }

    /**
     * Creates the local camera canvas on the first call and returns that same canvas on later
     * calls. mode only affects the first creation, so to use a different mode call stopSelfVideo
     * first.
     */
    public com.zenrimex.cloud.JCMediaDeviceVideoCanvas startSelfVideo(int mode) {
        if (selfCanvas == null) {
            selfCanvas = mediaDevice.startCameraVideo(mode);
        }
        return selfCanvas;
    }

    /**
     * Stops the canvas and drops the reference so the next startSelfVideo builds a fresh one; it
     * does nothing when no canvas is running.
     */
    public void stopSelfVideo() {
        if (selfCanvas != null) {
            mediaDevice.stopVideo(selfCanvas);
            selfCanvas = null;
        }
    }

    /**
     * Same create-once rule as startSelfVideo, but renders the peer stream named by renderId as it
     * stands at this moment, so setRenderId must already have run.
     */
    public com.zenrimex.cloud.JCMediaDeviceVideoCanvas startOtherVideo(int mode) {
        if (otherCanvas == null) {
            otherCanvas = mediaDevice.startVideo(renderId, mode);
        }
        return otherCanvas;
    }

    /**
     * Only stops the remote canvas; the local canvas, if any, keeps running.
     */
    public void stopOtherVideo() {
        if (otherCanvas != null) {
            mediaDevice.stopVideo(otherCanvas);
            otherCanvas = null;
        }
    }

    /**
     * Writes one name:value pair per line, with no newline after the last pair. Not every field
     * appears: callId, otherAudioInterrupt and switchToHold are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("userId:").append(userId).append("\n");
        sb.append("displayName:").append(displayName).append("\n");
        sb.append("renderId:").append(renderId).append("\n");
        sb.append("direction:").append(direction).append("\n");
        sb.append("video:").append(video).append("\n");
        sb.append("beginTime:").append(beginTime).append("\n");
        sb.append("createTime:").append(createTime).append("\n");
        sb.append("talkingBeginTime:").append(talkingBeginTime).append("\n");
        sb.append("state:").append(state).append("\n");
        sb.append("hold:").append(hold).append("\n");
        sb.append("held:").append(held).append("\n");
        sb.append("mute:").append(mute).append("\n");
        sb.append("audioOutputType:").append(audioOutputType).append("\n");
        sb.append("audioRecord:").append(audioRecord).append("\n");
        sb.append("audioRecordFilePath:").append(audioRecordFilePath).append("\n");
        sb.append("localVideoRecord:").append(localVideoRecord).append("\n");
        sb.append("localVideoRecordFilePath:").append(localVideoRecordFilePath).append("\n");
        sb.append("remoteVideoRecord:").append(remoteVideoRecord).append("\n");
        sb.append("remoteVideoRecordFilePath:").append(remoteVideoRecordFilePath).append("\n");
        sb.append("active:").append(active).append("\n");
        sb.append("uploadVideoStreamSelf:").append(uploadVideoStreamSelf).append("\n");
        sb.append("uploadVideoStreamOther:").append(uploadVideoStreamOther).append("\n");
        sb.append("reason:").append(reason).append("\n");
        sb.append("audioNetSendStatus:").append(audioNetSendStatus).append("\n");
        sb.append("audioNetReceiveStatus:").append(audioNetReceiveStatus).append("\n");
        sb.append("videoNetSendStatus:").append(videoNetSendStatus).append("\n");
        sb.append("videoNetReceiveStatus:").append(videoNetReceiveStatus).append("\n");
        sb.append("serverCallId:").append(serverCallId).append("\n");
        sb.append("extraParam:").append(extraParam);
        return sb.toString();
    }

    public String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Falls back to userId when displayName is null or empty; with displayName set to "" and
     * userId "bob", it returns "bob". The stored field itself is left unchanged.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(displayName) ? userId : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRenderId() {
        return renderId;
    }

    void setRenderId(String renderId) {
        this.renderId = renderId;
    }

    public int getDirection() {
        return direction;
    }

    void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean getVideo() {
        return video;
    }

    void setVideo(boolean video) {
        this.video = video;
    }

    public long getBeginTime() {
        return beginTime;
    }

    void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Milliseconds since the epoch at object creation, unlike the constructor's default for
     * beginTime, which is in seconds.
     */
    long getCreateTime() {
        return createTime;
    }

    public long getTalkingBeginTime() {
        return talkingBeginTime;
    }

    void setTalkingBeginTime(long talkingBeginTime) {
        this.talkingBeginTime = talkingBeginTime;
    }

    public int getState() {
        return state;
    }

    /**
     * Stores the new state and raises changeParam.state only when the value really differs, so
     * repeating the current state raises nothing. Every flagged setter below follows the same
     * rule. A raised flag stays up until the next pick even if the value goes back: setHold(true)
     * then setHold(false) leaves hold false but changeParam.hold true.
     */
    void setState(int state) {
        if (this.state != state) {
            this.state = state;
            changeParam.state = true;
        }
    }

    public boolean getHold() {
        return hold;
    }

    void setHold(boolean hold) {
        if (this.hold != hold) {
            this.hold = hold;
            changeParam.hold = true;
        }
    }

    public boolean getHeld() {
        return held;
    }

    void setHeld(boolean held) {
        if (this.held != held) {
            this.held = held;
            changeParam.held = true;
        }
    }

    public boolean getAudioRecord() {
        return audioRecord;
    }

    void setAudioRecord(boolean audioRecord) {
        if (this.audioRecord != audioRecord) {
            this.audioRecord = audioRecord;
            changeParam.audioRecord = true;
        }
    }

    public String getAudioRecordFilePath() {
        return audioRecordFilePath;
    }

    /**
     * The path setters raise no flag, so a path change on its own is never reported by
     * pickChangeParam.
     */
    void setAudioRecordFilePath(String path) {
        audioRecordFilePath = path;
    }

    public boolean getLocalVideoRecord() {
        return localVideoRecord;
    }

    void setLocalVideoRecord(boolean localVideoRecord) {
        if (this.localVideoRecord != localVideoRecord) {
            this.localVideoRecord = localVideoRecord;
            changeParam.localVideoRecord = true;
        }
    }

    public String getLocalVideoRecordFilePath() {
        return localVideoRecordFilePath;
    }

    void setLocalVideoRecordFilePath(String path) {
        localVideoRecordFilePath = path;
    }

    public boolean getRemoteVideoRecord() {
        return remoteVideoRecord;
    }

    void setRemoteVideoRecord(boolean remoteVideoRecord) {
        if (this.remoteVideoRecord != remoteVideoRecord) {
            this.remoteVideoRecord = remoteVideoRecord;
            changeParam.remoteVideoRecord = true;
        }
    }

    public String getRemoteVideoRecordFilePath() {
        return remoteVideoRecordFilePath;
    }

    void setRemoteVideoRecordFilePath(String path) {
        remoteVideoRecordFilePath = path;
    }

    public boolean getMute() {
        return mute;
    }

    void setMute(boolean mute) {
        if (this.mute != mute) {
            this.mute = mute;
            changeParam.mute = true;
        }
    }

    public boolean getActive() {
        return active;
    }

    void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            changeParam.active = true;
        }
    }

    public boolean getUploadVideoStreamSelf() {
        return uploadVideoStreamSelf;
    }

    void setUploadVideoStreamSelf(boolean uploadVideoStreamSelf) {
        if (this.uploadVideoStreamSelf != uploadVideoStreamSelf) {
            this.uploadVideoStreamSelf = uploadVideoStreamSelf;
            changeParam.uploadVideoStreamSelf = true;
        }
    }

    public boolean getUploadVideoStreamOther() {
        return uploadVideoStreamOther;
    }

    void setUploadVideoStreamOther(boolean uploadVideoStreamOther) {
        if (this.uploadVideoStreamOther != uploadVideoStreamOther) {
            this.uploadVideoStreamOther = uploadVideoStreamOther;
            changeParam.uploadVideoStreamOther = true;
        }
    }

    public int getReason() {
        return reason;
    }

    /**
     * Plain setters such as this one only store the value; the change is not recorded in
     * changeParam.
     */
    void setReason(int reason) {
        this.reason = reason;
    }

    public String getServerCallId() {
        return serverCallId;
    }

    void setServerCallId(String serverCallId) {
        this.serverCallId = serverCallId;
    }

    public String getExtraParam() {
        return extraParam;
    }

    void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public int getAudioNetSendStatus() {
        return audioNetSendStatus;
    }

    /**
     * The net-status fields start at -100, so the first real report counts as a change unless the
     * reported value is -100 itself.
     */
    void setAudioNetSendStatus(int audioNetSendStatus) {
        if (this.audioNetSendStatus != audioNetSendStatus) {
            this.audioNetSendStatus = audioNetSendStatus;
            changeParam.netStatus = true;
        }
    }

    public int getAudioNetReceiveStatus() {
        return audioNetReceiveStatus;
    }

    void setAudioNetReceiveStatus(int audioNetReceiveStatus) {
        if (this.audioNetReceiveStatus != audioNetReceiveStatus) {
            this.audioNetReceiveStatus = audioNetReceiveStatus;
            changeParam.netStatus = true;
        }
    }

    public int getVideoNetSendStatus() {
        return videoNetSendStatus;
    }

    void setVideoNetSendStatus(int videoNetSendStatus) {
        if (this.videoNetSendStatus != videoNetSendStatus) {
            this.videoNetSendStatus = videoNetSendStatus;
            changeParam.netStatus = true;
        }
    }

    public int getVideoNetReceiveStatus() {
        return videoNetReceiveStatus;
    }

    void setVideoNetReceiveStatus(int videoNetReceiveStatus) {
        if (this.videoNetReceiveStatus != videoNetReceiveStatus) {
            this.videoNetReceiveStatus = videoNetReceiveStatus;
            changeParam.netStatus = true;
        }
    }

    public String getTicket() {
        return ticket;
    }

    void setTicket(String ticket) {
        this.ticket = ticket;
    }

    long getCallId() {
        return callId;
    }

    void setCallId(long callId) {
        this.callId = callId;
    }

    public boolean getOtherAudioInterrupt() {
        return otherAudioInterrupt;
    }

    void setOtherAudioInterrupt(boolean otherAudioInterrupt) {
        if (this.otherAudioInterrupt != otherAudioInterrupt) {
            this.otherAudioInterrupt = otherAudioInterrupt;
            changeParam.otherAudioInterrupt = true;
        }
    }

    /**
     * The field starts at 0, so setting 0 on a new item raises no flag.
     */
    void setAudioOutputType(int audioOutputType) {
        if (this.audioOutputType != audioOutputType) {
            this.audioOutputType = audioOutputType;
            changeParam.audioRouteType = true;
        }
    }

    boolean isSwitchToHold() {
        return switchToHold;
    }

    /**
     * Plain flag with no change tracking, and pickChangeParam does not reset it.
     */
    void setSwitchToHold(boolean switchToHold) {
        this.switchToHold = switchToHold;
    }

    // Returns the accumulated change flags and starts a fresh set
    com.zenrimex.cloud.JCCallItem.ChangeParam pickChangeParam() {
        // The caller gets the old object and later setters write into the new one, so the returned
        // flags no longer change after the pick. Without the swap, the same changes would be
        // reported again on every pick.
        com.zenrimex.cloud.JCCallItem.ChangeParam temp = changeParam;
        changeParam = new com.zenrimex.cloud.JCCallItem.ChangeParam();
        return temp;
    }

    /**
     * Source of both canvases; set once by the constructor.
     */
    private JCMediaDevice mediaDevice;
    /**
     * Non-null from startSelfVideo until stopSelfVideo; the null check there is what keeps the
     * canvas from being created twice.
     */
    private JCMediaDeviceVideoCanvas selfCanvas;
    /**
     * Non-null from startOtherVideo until stopOtherVideo.
     */
    private JCMediaDeviceVideoCanvas otherCanvas;

    private String userId;
    private String displayName;
    private String renderId;
    private int direction;
    private boolean video;
    private long beginTime;
    /**
     * Initialised when the object is created, before the constructor body runs.
     */
    private long createTime = System.currentTimeMillis();
    private long talkingBeginTime;
    private int state;
    private boolean hold;
    private boolean held;
    private boolean mute;
    private boolean audioRecord;
    private String audioRecordFilePath;
    private boolean localVideoRecord;
    private String localVideoRecordFilePath;
    private boolean remoteVideoRecord;
    private String remoteVideoRecordFilePath;
    private boolean active;
    private boolean uploadVideoStreamSelf;
    private boolean uploadVideoStreamOther;
    private int reason;
    private int audioNetSendStatus;
    private int audioNetReceiveStatus;
    private int videoNetSendStatus;
    private int videoNetReceiveStatus;
    private String serverCallId;
    private String extraParam;
    private String ticket;
    private int audioOutputType;
    private long callId;
    private boolean otherAudioInterrupt;
    /**
     * Replaced rather than cleared by pickChangeParam, so a reference to an older instance never
     * receives new flags.
     */
    private com.zenrimex.cloud.JCCallItem.ChangeParam changeParam;
    private boolean switchToHold;
}
