/*
 * Holds the state of one call and records which parts of it have changed since the last read.
 * Package-private setters write a field and, for most tracked fields, raise the matching flag in a
 * ChangeParam only when the value differs. pickChangeParam hands over the collected flags and
 * starts a fresh set. The start and stop methods for self and other video reuse the shared
 * JCMediaDevice and cache the canvas each one returns, so a view is created at most once until it
 * is stopped.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

public class JCCallItem {
    /**
     * One flag per tracked field, where true means that field changed since the last
     * pickChangeParam. The netStatus flag is shared by all four net-status setters, and
     * audioRouteType is raised by setAudioOutputType.
     */
    public class ChangeParam {
        public boolean state;
        public boolean hold;
        public boolean held;
        public boolean mute;
        public boolean audioRecord;
        public boolean localVideoRecord;
        public boolean remoteVideoRecord;
        public boolean audioRouteType;
        public boolean active;
        public boolean uploadVideoStreamSelf;
        public boolean uploadVideoStreamOther;
        public boolean netStatus;
        public boolean otherAudioInterrupt;
    }

    /**
     * Fallback for getDisplayName when no display name is set.
     */
    private String userId;
    private String displayName;
    /**
     * Passed to mediaDevice.startVideo when the other side's view is created.
     */
    private String renderId;
    private int direction;
    private boolean video;
    /**
     * Whole seconds; the constructor divides the millisecond clock by 1000, unlike createTime.
     */
    private long beginTime;
    /**
     * Milliseconds from System.currentTimeMillis, set once at construction.
     */
    private long createTime;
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
    private int offLineRetryCount = 0;
    /**
     * Flags raised since the last pickChangeParam; replaced with a new object on each pick.
     */
    private ChangeParam changeParam;
    private int audioOutputType;
    private long callId;
    private boolean otherAudioInterrupt;
    private JCMediaDevice mediaDevice;
    /**
     * Cached canvases, null while that view is stopped; they make start idempotent and stop a
     * no-op when nothing is running.
     */
    private JCMediaDeviceVideoCanvas selfCanvas;
    private JCMediaDeviceVideoCanvas otherCanvas;
    private boolean switchToHold;

    JCCallItem(JCMediaDevice mediaDevice) {
        createTime = System.currentTimeMillis();
        beginTime = System.currentTimeMillis() / 1000;
        state = 0;
        hold = false;
        held = false;
        changeParam = new ChangeParam();
        callId = -1;
        // All four net statuses start at -100, so the first setter call with any other value
        // counts as a change and raises netStatus.
        audioNetSendStatus = -100;
        audioNetReceiveStatus = -100;
        videoNetSendStatus = -100;
        videoNetReceiveStatus = -100;
        this.mediaDevice = mediaDevice;
        selfCanvas = null;
        otherCanvas = null;
        switchToHold = false;
    }

    public JCMediaDeviceVideoCanvas startSelfVideo(int scaleType) {
        if (selfCanvas == null) {
            // Only the first call reaches the device; later calls return the cached canvas and
            // ignore their scaleType until stopSelfVideo clears it.
            selfCanvas = mediaDevice.startCameraVideo(scaleType);
        }
        return selfCanvas;
    }

    public void stopSelfVideo() {
        if (selfCanvas != null) {
            mediaDevice.stopVideo(selfCanvas);
            // Clearing the cache lets the next startSelfVideo create a new canvas instead of
            // returning the stopped one.
            selfCanvas = null;
        }
    }

    public JCMediaDeviceVideoCanvas startOtherVideo(int scaleType) {
        if (otherCanvas == null) {
            // Uses renderId as it is when this runs; a later setRenderId has no effect on a canvas
            // that already exists until stopOtherVideo and a new start.
            otherCanvas = mediaDevice.startVideo(renderId, scaleType);
        }
        return otherCanvas;
    }

    public void stopOtherVideo() {
        if (otherCanvas != null) {
            mediaDevice.stopVideo(otherCanvas);
            otherCanvas = null;
        }
    }

    @Override
    public String toString() {
        // Joins the listed fields as "name:value" lines with no trailing newline; ticket, callId,
        // retry count, canvases and the change flags are not included.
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

    public String getDisplayName() {
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to userId.
        return TextUtils.isEmpty(displayName) ? userId : displayName;
    }

    public String getRenderId() {
        return renderId;
    }

    public int getDirection() {
        return direction;
    }

    public boolean getVideo() {
        return video;
    }

    public long getBeginTime() {
        return beginTime;
    }

    long getCreateTime() {
        return createTime;
    }

    public long getTalkingBeginTime() {
        return talkingBeginTime;
    }

    public int getState() {
        return state;
    }

    public boolean getHold() {
        return hold;
    }

    public boolean getHeld() {
        return held;
    }

    public boolean getAudioRecord() {
        return audioRecord;
    }

    public String getAudioRecordFilePath() {
        return audioRecordFilePath;
    }

    public boolean getLocalVideoRecord() {
        return localVideoRecord;
    }

    public String getLocalVideoRecordFilePath() {
        return localVideoRecordFilePath;
    }

    public boolean getRemoteVideoRecord() {
        return remoteVideoRecord;
    }

    public String getRemoteVideoRecordFilePath() {
        return remoteVideoRecordFilePath;
    }

    public boolean getMute() {
        return mute;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getUploadVideoStreamSelf() {
        return uploadVideoStreamSelf;
    }

    public boolean getUploadVideoStreamOther() {
        return uploadVideoStreamOther;
    }

    public int getReason() {
        return reason;
    }

    public String getServerCallId() {
        return serverCallId;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public int getAudioNetSendStatus() {
        return audioNetSendStatus;
    }

    void setAudioNetSendStatus(int audioNetSendStatus) {
        // The comparison keeps repeated reports of the same value from raising netStatus, so a
        // pick only shows real changes.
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

    void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTicket() {
        return ticket;
    }

    void setTicket(String ticket) {
        this.ticket = ticket;
    }

    int getOffLineRetryCount() {
        return offLineRetryCount;
    }

    void setOffLineRetryCount(int offLineRetryCount) {
        this.offLineRetryCount = offLineRetryCount;
    }

    void setRenderId(String renderId) {
        this.renderId = renderId;
    }

    void setDirection(int direction) {
        this.direction = direction;
    }

    void setVideo(boolean video) {
        this.video = video;
    }

    void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    void setTalkingBeginTime(long talkingBeginTime) {
        this.talkingBeginTime = talkingBeginTime;
    }

    void setState(int state) {
        // Same change-only rule as the other tracked setters, so setState(0) on a new item raises
        // no flag.
        if (this.state != state) {
            this.state = state;
            changeParam.state = true;
        }
    }

    void setHold(boolean hold) {
        // A flag stays raised until picked even if the value returns: setHold(true) then
        // setHold(false) before a pick leaves hold false but changeParam.hold true.
        if (this.hold != hold) {
            this.hold = hold;
            changeParam.hold = true;
        }
    }

    void setHeld(boolean held) {
        if (this.held != held) {
            this.held = held;
            changeParam.held = true;
        }
    }

    void setMute(boolean mute) {
        if (this.mute != mute) {
            this.mute = mute;
            changeParam.mute = true;
        }
    }

    void setAudioRecord(boolean audioRecord) {
        if (this.audioRecord != audioRecord) {
            this.audioRecord = audioRecord;
            changeParam.audioRecord = true;
        }
    }

    /**
     * The path setters write directly and raise no flag; only the matching boolean setters mark a
     * change.
     */
    void setAudioRecordFilePath(String audioRecordFilePath) {
        this.audioRecordFilePath = audioRecordFilePath;
    }

    void setLocalVideoRecord(boolean localVideoRecord) {
        if (this.localVideoRecord != localVideoRecord) {
            this.localVideoRecord = localVideoRecord;
            changeParam.localVideoRecord = true;
        }
    }

    void setLocalVideoRecordFilePath(String localVideoRecordFilePath) {
        this.localVideoRecordFilePath = localVideoRecordFilePath;
    }

    void setRemoteVideoRecord(boolean remoteVideoRecord) {
        if (this.remoteVideoRecord != remoteVideoRecord) {
            this.remoteVideoRecord = remoteVideoRecord;
            changeParam.remoteVideoRecord = true;
        }
    }

    void setRemoteVideoRecordFilePath(String remoteVideoRecordFilePath) {
        this.remoteVideoRecordFilePath = remoteVideoRecordFilePath;
    }


    void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            changeParam.active = true;
        }
    }

    void setUploadVideoStreamSelf(boolean uploadVideoStreamSelf) {
        if (this.uploadVideoStreamSelf != uploadVideoStreamSelf) {
            this.uploadVideoStreamSelf = uploadVideoStreamSelf;
            changeParam.uploadVideoStreamSelf = true;
        }
    }

    void setUploadVideoStreamOther(boolean uploadVideoStreamOther) {
        if (this.uploadVideoStreamOther != uploadVideoStreamOther) {
            this.uploadVideoStreamOther = uploadVideoStreamOther;
            changeParam.uploadVideoStreamOther = true;
        }
    }

    /**
     * Reason, server call id, extra param and callId are written without raising any change flag.
     */
    void setReason(int reason) {
        this.reason = reason;
    }

    void setServerCallId(String serverCallId) {
        this.serverCallId = serverCallId;
    }

    void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    void setCallId(long callId) {
        this.callId = callId;
    }

    long getCallId() {
        return callId;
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

    void setAudioOutputType(int audioOutputType) {
        // A changed output type raises the audioRouteType flag, not a flag of its own name.
        if (this.audioOutputType != audioOutputType) {
            this.audioOutputType = audioOutputType;
            changeParam.audioRouteType = true;
        }
    }

    boolean isSwitchToHold() {
        return switchToHold;
    }

    void setSwitchToHold(boolean switchToHold) {
        // Plain field with no change flag; its value only matters to code that reads
        // isSwitchToHold.
        this.switchToHold = switchToHold;
    }

    ChangeParam pickChangeParam() {
        // Swapping in a new object hands the caller the flags gathered so far and lets later
        // setters start from all false, so each change is reported by one pick only.
        ChangeParam temp = changeParam;
        changeParam = new ChangeParam();
        return temp;
    }
}
