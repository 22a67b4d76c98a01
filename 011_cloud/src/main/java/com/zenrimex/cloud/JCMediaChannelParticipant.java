/*
 * Holds the state of one conference member as package code feeds it in through setters. Setters
 * for volume status, audio, video, picture size, type and net status raise a flag in the current
 * ChangeParam only when the new value differs. pickChangeParam hands out the gathered flags and
 * starts a fresh set, so each pick reports the changes since the previous one. getRenderId returns
 * the local camera instead of the stored render id when this member is the local user and the
 * camera is open.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

/**
 * 会议成员
 */
@SuppressWarnings("unused")
public class JCMediaChannelParticipant {

    private String userId;
    private String renderId;
    private String displayName;
    private int    role;
    /**
     * Starts at 0, the closed state, which matches audio starting false.
     */
    private int    volumeStatus = 0;
    private boolean audio;
    private boolean video;
    private boolean talking;
    private int     pictureSize;
    private long    lastUpdateTime;
    private int     type;
    /**
     * Starts at 3, so setNetStatus(3) on a new participant records no change.
     */
    private int     netStatus = 3;

    /**
     * Collects change flags until pickChangeParam swaps it out. It is package-visible and set in
     * the constructor.
     */
    ChangeParam changeParam;

    /**
     * An inner, non-static class. userId, renderId, displayName, role, talking and lastUpdateTime
     * have no flag and never mark a change.
     */
    public class ChangeParam {
        public boolean volumeStatus;
        public boolean audio;
        public boolean video;
        public boolean pictureSize;
        public boolean type;
        public boolean netStatus;
    }

    JCMediaChannelParticipant() {
        // The setters write into changeParam, so it must exist from construction on.
        changeParam = new ChangeParam();
    }

    /**
     * 获取userId
     */

    public String getUserId() {
        return userId;
    }

    /**
     * 获取对应的renderId<br>
     * 终端可以通过renderId拿到相应的参会者的显示窗口,并进行渲染.
     * 本端摄像头开启时返回当前摄像头.
     *
     * @see JCMediaDevice
     */

    public String getRenderId() {
        // Both static instances must exist, and the ids are compared with TextUtils.equals, so a
        // null userId matches only a null client user id.
        if (JCClient.sClient != null && JCMediaDevice.sMediaDevice != null &&
                TextUtils.equals(JCClient.sClient.getUserId(), userId) && JCMediaDevice.sMediaDevice.isCameraOpen()) {
            return JCMediaDevice.sMediaDevice.getCamera();
        }
        return renderId;
    }

    /**
     * 获取参会者的展示名
     */

    public String getDisplayName() {
        return displayName;
    }

    /**
     * 获取参会者的角色
     */

    public int getRole() {
        return role;
    }

    /**
     * 获取参会者的语音状态
     * (2: 已开启, 0: 已关闭)
     */

    public int getVolumeStatus() {
        return volumeStatus;
    }

    /**
     * 判断参会者的麦克风状态
     */

    public boolean isAudio() {
        return audio;
    }

    /**
     * 判断参会者的摄像头状态
     */

    public boolean isVideo() {
        return video;
    }

    /**
     * 判断参会者是否正在说话
     */

    public boolean isTalking() {
        return talking;
    }

    /**
     * 获取参会者终端类型
     */

    public int getType() {
        return type;
    }

    public int getPictureSize() {
        return pictureSize;
    }

    /**
     * 获取参会者网络状态
     */

    public int getNetStatus() {
        return netStatus;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    void setRenderId(String renderId) {
        this.renderId = renderId;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    void setRole(int role) {
        this.role = role;
    }

    void setVolumeStatus(int volumeStatus) {
        // Writing the same value again leaves the flag as it was. Setters only raise flags; only
        // pickChangeParam clears them.
        if (this.volumeStatus != volumeStatus) {
            this.volumeStatus = volumeStatus;
            changeParam.volumeStatus = true;
        }
    }

    void setAudio(boolean audio) {
        if (this.audio != audio) {
            this.audio = audio;
            // Sets volumeStatus directly instead of calling setVolumeStatus, so only the audio
            // flag is raised. For example, audio false to true gives volumeStatus 2 and
            // changeParam.audio true, while changeParam.volumeStatus stays as it was.
            volumeStatus = audio ? 2 : 0;
            changeParam.audio = true;
        }
    }

    void setVideo(boolean video) {
        if (this.video != video) {
            this.video = video;
            changeParam.video = true;
        }
    }

    void setTalking(boolean talking) {
        // Assigned every time, with no comparison and no flag.
        this.talking = talking;
    }

    void setPictureSize(int pictureSize) {
        if (this.pictureSize != pictureSize) {
            this.pictureSize = pictureSize;
            changeParam.pictureSize = true;
        }
    }

    long getLastUpdateTime() {
        return lastUpdateTime;
    }

    void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    void setType(int type) {
        if (this.type != type) {
            this.type = type;
            changeParam.type = true;
        }
    }

    void setNetStatus(int netStatus) {
        if (this.netStatus != netStatus) {
            this.netStatus = netStatus;
            changeParam.netStatus = true;
        }
    }

    ChangeParam pickChangeParam() {
        // Returns the current flags and installs an empty set. Calling it again at once returns
        // all-false flags, and later setter calls mark only the new object.
        ChangeParam temp = changeParam;
        changeParam = new ChangeParam();
        return temp;
    }
}
