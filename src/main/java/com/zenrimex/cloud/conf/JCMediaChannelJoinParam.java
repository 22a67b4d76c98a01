/*
 * Collects the options for entering a conference as a mutable bean whose getters and setters store
 * and return values unchanged. setCapacity is the only setter that alters its input, clamping it
 * into 0 to 16. Fields hold no links to one another and no call order is needed. It repeats many
 * settings of the guest join parameters but with its own defaults: local audio upload starts on,
 * heartbeat time and timeout start at -1, and recording is the boolean enableRemoteRecord rather
 * than a string.
 */
package com.zenrimex.cloud.conf;

/**
 * Entity class of join conference.
 * When enter conference, setting conference parameter.
 */
public class JCMediaChannelJoinParam {
    /**
     * Initial password only; setPassword stores any value, null included, with no fallback to this
     * default.
     */
    private static final String DEFAULT_PASSWORD = "123456";

    private static final int MIN_CAPACITY = 0;
    private static final int MAX_CAPACITY = 16;

    private String cdn;
    private boolean enableRemoteRecord;
    private String password = DEFAULT_PASSWORD;
    private boolean smoothMode;
    private boolean video = true;
    private float wholeRatio = 1.77777f;
    private int maxResolution = 1;
    private int maxFrameRate = 24;
    private String svcResolution = "1 180 250 360 600 720 1400";
    private boolean uriMode;
    /**
     * Both heartbeat fields keep -1 until setHeartbeatTime or setHeartbeatTimeout is called;
     * neither setter checks the range or relates the two values.
     */
    private int heartbeatTime = -1;
    private int heartbeatTimeout = -1;
    private boolean isSquare;
    /**
     * The initial value lies within 0 to 16 and is assigned directly, so setCapacity's clamp is
     * not involved.
     */
    private int capacity = 6;
    private boolean uploadLocalAudio = true;
    private boolean uploadLocalVideo = true;
    /**
     * securityType, layoutType, extraInfo and serialNumber have no initializer, so they start at 0
     * or null until set.
     */
    private int securityType;
    private String layoutType;
    private String extraInfo;
    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    /**
     * Declared after several accessors but initialized with the other fields before any
     * constructor body runs, so getRegionId returns 0 on a new object.
     */
    private int regionId = 0;

    public String getCdn() {
        return cdn;
    }

    /**
     * Set cdn setting.
     */
    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public boolean isEnableRemoteRecord() {
        return enableRemoteRecord;
    }

    /**
     * Set conference remote record setting.
     */
    public void setEnableRemoteRecord(boolean record) {
        this.enableRemoteRecord = record;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSmoothMode() {
        return smoothMode;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    /**
     * Set conference smooth mode setting. Whether open smooth mode
     */
    public void setSmoothMode(boolean smoothMode) {
        this.smoothMode = smoothMode;
    }

    public float getWholeRatio() {
        return wholeRatio;
    }

    public void setWholeRatio(float wholeRatio) {
        this.wholeRatio = wholeRatio;
    }

    public int getMaxResolution() {
        return maxResolution;
    }

    public void setMaxResolution(int maxResolution) {
        this.maxResolution = maxResolution;
    }

    public int getMaxFrameRate() {
        return maxFrameRate;
    }

    public void setMaxFrameRate(int maxFrameRate) {
        this.maxFrameRate = maxFrameRate;
    }

    public String getSvcResolution() {
        return svcResolution;
    }

    public void setSvcResolution(String svcResolution) {
        this.svcResolution = svcResolution;
    }

    public boolean isUriMode() {
        return uriMode;
    }

    public void setUriMode(boolean uriMode) {
        this.uriMode = uriMode;
    }

    public int getHeartbeatTime() {
        return heartbeatTime;
    }

    /**
     * Set the conference of heartbeat time.
     */
    public void setHeartbeatTime(int heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    public int getHeartbeatTimeout() {
        return heartbeatTimeout;
    }

    public void setHeartbeatTimeout(int heartbeatTimeout) {
        this.heartbeatTimeout = heartbeatTimeout;
    }

    public boolean isSquare() {
        return isSquare;
    }

    public void setSquare(boolean isSquare) {
        this.isSquare = isSquare;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Out-of-range input is clamped, not refused: -1 becomes 0 and 17 becomes 16, while 0, 6 and
     * 16 are stored unchanged.
     */
    public void setCapacity(int capacity) {
        if (capacity < MIN_CAPACITY) {
            this.capacity = 0;
        } else if (capacity > MAX_CAPACITY) {
            this.capacity = 16;
        } else {
            this.capacity = capacity;
        }
    }

    public boolean isUploadLocalAudio() {
        return uploadLocalAudio;
    }

    public void setUploadLocalAudio(boolean uploadLocalAudio) {
        this.uploadLocalAudio = uploadLocalAudio;
    }

    public boolean isUploadLocalVideo() {
        return uploadLocalVideo;
    }

    public void setUploadLocalVideo(boolean uploadLocalVideo) {
        this.uploadLocalVideo = uploadLocalVideo;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }
}
