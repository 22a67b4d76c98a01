/*
 * Tracks one conference participant, either the local user (self) or a remote one, and opens or
 * closes its video view. Package code pushes updates through the package-private setters. Several
 * of them set a flag in changeParam only when the value really changes. pickChangeParam hands back
 * the flags gathered so far and starts a fresh set, so a caller can apply a batch of updates and
 * then ask once what changed. startVideo and stopVideo share videoCanvas and pictureSize, using
 * mediaDevice to draw the view and mediaChannel to request a remote stream.
 */
package com.zenrimex.cloud;

/**
 * 会议参会者
 */
public class JCMediaChannelParticipant {
    private String userId;
    private String renderId;
    private String displayName;
    private int role;
    private int volumeStatus = 0;
    private boolean audio;
    private boolean video;
    private boolean sipTalking;
    private int pictureSize;
    /**
     * Starts at 3 rather than 0, so the first setNetStatus call flags a change only if the new
     * value differs from 3.
     */
    private int netStatus = 3;
    private int type;
    private long lastUpdateTime = 0;
    private int state;

    private boolean self;
    private JCMediaDeviceVideoCanvas videoCanvas; // 视频
    private JCMediaDevice mediaDevice;
    private JCMediaChannel mediaChannel;

    /**
     * Accumulates change flags between pickChangeParam calls; the setters write into whichever
     * instance is current.
     */
    ChangeParam changeParam = new ChangeParam();


    protected JCMediaChannelParticipant(boolean self, JCMediaDevice mediaDevice, JCMediaChannel mediaChannel) {
        this.mediaDevice = mediaDevice;
        this.mediaChannel = mediaChannel;
        this.self = self;
    }

    public boolean isSelf() {
        return self;
    }

    /**
     * 开始观看视频
     *
     * @param pictureSize 分辨率
     * @param fitMode     适配方式
     * @return 画布,在此画布可以观看否会议者视频
     */
    public JCMediaDeviceVideoCanvas startVideo(int fitMode, int pictureSize) {
        // The first call creates the canvas. For self it shows the camera and ignores pictureSize;
        // for a remote participant it renders by renderId and asks the channel for a stream of
        // that size. Later calls return the same canvas and ignore fitMode. For a remote
        // participant they re-request only when the size differs: startVideo(f, 1) then
        // startVideo(f, 2) sends one more request for 2, and repeating 2 sends none.
        if (videoCanvas == null) {
            if (self) {
                videoCanvas = mediaDevice.startCameraVideo(fitMode);
            } else {
                videoCanvas = mediaDevice.startVideo(this.renderId, fitMode);
                mediaChannel.requestVideo(this, pictureSize);
                // Written directly rather than through setPictureSize, so a locally requested size
                // never raises changeParam.pictureSize.
                this.pictureSize = pictureSize;
            }
        } else if (!self && this.pictureSize != pictureSize) {
            mediaChannel.requestVideo(this, pictureSize);
            this.pictureSize = pictureSize;
        }
        return videoCanvas;
    }

    /**
     * 结束观看视频
     */
    public void stopVideo() {
        // Does nothing without a canvas. Clearing it lets the next startVideo build a new one, and
        // a remote participant's stream is requested again with size 0.
        if (videoCanvas != null) {
            mediaDevice.stopVideo(videoCanvas);
            videoCanvas = null;
            if (!self) {
                mediaChannel.requestVideo(this, 0);
            }
        }
    }

    /**
     * 用户id.
     */
    public String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 渲染id.
     */
    public String getRenderId() {
        return renderId;
    }

    void setRenderId(String renderId) {
        this.renderId = renderId;
    }

    /**
     * 获取用户的名称
     */
    public String getDisplayName() {
        return displayName;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * 角色.
     */
    int getRole() {
        return this.role;
    }

    /**
     * Always stores role but compares only the custom bits (role & 0xf000) before and after.
     * 0x1008 to 0x0008 flags customRole, while 0x1008 to 0x1000 changes only other bits and flags
     * nothing.
     */
    void setRole(int role) {
        int customRole = getCustomRole();
        this.role = role;
        if (customRole != getCustomRole()) {
            changeParam.customRole = true;
        }
    }

    /**
     * 是否正在发言人
     */
    public int getVolumeStatus() {
        return volumeStatus;
    }

    /**
     * Unlike setAudio or setVideo, a volume change is stored without touching changeParam.
     */
    void setVolumeStatus(int volumeStatus) {
        if (this.volumeStatus != volumeStatus) {
            this.volumeStatus = volumeStatus;
        }
    }

    /**
     * 是否时麦克风可用
     */
    public boolean isAudio() {
        return audio;
    }

    void setAudio(boolean audio) {
        if (this.audio != audio) {
            this.audio = audio;
            this.changeParam.audio = true;
        }
    }

    /**
     * 是否摄像头可用
     */
    public boolean isVideo() {
        return video;
    }

    void setVideo(boolean video) {
        if (this.video != video) {
            this.video = video;
            this.changeParam.video = true;
        }
    }

    /**
     * 是否是使用电话接入的参会者
     */
    public boolean isSipTalking() {
        return sipTalking;
    }

    void setSipTalking(boolean sipTalking) {
        this.sipTalking = sipTalking;
    }

    public int getType() {
        return type;
    }

    void setType(int type) {
        if (this.type != type) {
            this.type = type;
            this.changeParam.type = true;
        }
    }

    /**
     * 画面大小
     */
    public int getPictureSize() {
        return pictureSize;
    }

    void setPictureSize(int pictureSize) {
        if (this.pictureSize != pictureSize) {
            this.pictureSize = pictureSize;
            this.changeParam.pictureSize = true;
        }
    }

    /**
     * 网络状态.
     */
    public int getNetStatus() {
        return netStatus;
    }

    void setNetStatus(int netStatus) {
        if (this.netStatus != netStatus) {
            this.netStatus = netStatus;
            this.changeParam.netStatus = true;
        }
    }

    /**
     * 是否是创建者.
     */
    public boolean isCreator() {
        // 创建者角色位
        return (role & 8) > 0;
    }

    /**
     * 获取自定义role，方便查询.其实是底层状态值的一部分
     */
    public int getCustomRole() {
        // 自定义角色位掩码
        return this.role & 0xf000;
    }

    /**
     * 获取自定义的状态值.其实是底层状态值的一部分
     */
    public int getCustomState() {
        // 自定义状态位掩码
        return this.state & 0xf000;
    }

    /**
     * Same rule as setRole, applied to state: only a change in state & 0xf000 sets customState, so
     * 0x2001 to 0x2002 flags nothing.
     */
    void setState(int state) {
        int customState = getCustomState();
        this.state = state;
        if (customState != getCustomState()) {
            changeParam.customState = true;
        }
    }

    long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * 返回各属性值的可读字符串.
     */
    @Override
    public String toString() {
        // Prints the derived customRole, customState and isCreator values, but neither self nor
        // the raw state.
        StringBuilder builder = new StringBuilder();
        builder.append("netStatus:").append(getNetStatus()).append("\n");
        builder.append("userId:").append(getUserId()).append("\n");
        builder.append("renderId:").append(getRenderId()).append("\n");
        builder.append("displayName:").append(getDisplayName()).append("\n");
        builder.append("role:").append(getRole()).append("\n");
        builder.append("volumeStatus:").append(getVolumeStatus()).append("\n");
        builder.append("audio:").append(isAudio()).append("\n");
        builder.append("video:").append(isVideo()).append("\n");
        builder.append("sipTalking:").append(isSipTalking()).append("\n");
        builder.append("pictureSize:").append(getPictureSize()).append("\n");
        builder.append("lastUpdateTime:").append(getLastUpdateTime()).append("\n");
        builder.append("type:").append(getType()).append("\n");
        builder.append("customRole:").append(getCustomRole()).append("\n");
        builder.append("customState:").append(getCustomState()).append("\n");
        builder.append("isCreator:").append(isCreator()).append("\n");
        return builder.toString();
    }

    /**
     * 记录自上次取出以来发生变化的属性
     */
    public class ChangeParam {
        /**
         * Every flag starts false in a new instance and is set true by its matching setter; no
         * code here resets a flag to false.
         */
        public boolean pictureSize;
        public boolean video;
        public boolean type;
        public boolean netStatus;
        public boolean audio;
        public boolean customState;
        public boolean customRole;
    }

    /**
     * Returns the current flags and swaps in a fresh all-false set, so each change is reported
     * once. A second call with no setter in between returns all false.
     */
    ChangeParam pickChangeParam() {
        ChangeParam temp = changeParam;
        changeParam = new ChangeParam();
        return temp;
    }
}
