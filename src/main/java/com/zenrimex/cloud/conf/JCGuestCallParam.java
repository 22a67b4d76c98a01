/*
 * Holds the settings a guest supplies when joining a conference, as a mutable bean. Each field has
 * a plain getter and setter that store and return the value unchanged, except setCapacity, which
 * clamps its input into 0 to 16. No method reads another field or depends on call order, so fields
 * can be set in any order after construction. Fields left unset keep their declared defaults:
 * video, local video upload and autoRecord on, local audio upload off, capacity 6, region 0, and
 * -1 for tagType and every cd-prefixed field.
 */
package com.zenrimex.cloud.conf;

/**
 * guest加入会议参数
 */
public class JCGuestCallParam {
    /**
     * Initial value of password only; setPassword replaces it with whatever it is given, null
     * included, with no fallback to this default.
     */
    private static final String DEFAULT_PASSWORD = "123456";

    /**
     * Bounds used by setCapacity; a value outside them is replaced by the nearest bound, not
     * rejected.
     */
    private static final int MIN_CAPACITY = 0;
    private static final int MAX_CAPACITY = 16;

    private String cdn;
    private String record;
    private String password = DEFAULT_PASSWORD;
    private boolean smoothMode;
    private boolean video = true;
    private float wholeRatio = 1.77777f;
    private int maxResolution = 1;
    private int maxFrameRate = 24;
    /**
     * Space-separated list kept as one string; nothing here parses or checks it, so whatever
     * setSvcResolution receives is returned as is.
     */
    private String svcResolution = "1 180 250 360 600 720 1400";
    private boolean uriMode;
    private boolean isSquare;
    /**
     * The initial capacity is assigned directly and never passes through setCapacity's clamp; it
     * already lies inside 0 to 16.
     */
    private int capacity = 6;
    /**
     * Off by default here, unlike the conference join parameters, where local audio upload starts
     * on.
     */
    private boolean uploadLocalAudio = false;
    private boolean uploadLocalVideo = true;
    private int regionId = 0;
    private String extraInfo;
    private String token;
    private String serialNumber;
    private int guestType = 0;
    /**
     * hbTimeOut, securityType and hbTime have no initializer, so they start at 0, and storage and
     * protocol start at null.
     */
    private int hbTimeOut;
    private int securityType ;
    private int hbTime;
    private String storage ;
    private String protocol;
    private boolean autoRecord = true;

    public boolean isAutoRecord() {
        return autoRecord;
    }

    public void setAutoRecord(boolean autoRecord) {
        this.autoRecord = autoRecord;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }


    public int getHbTime() {
        return hbTime;
    }

    public void setHbTime(int hbTime) {
        this.hbTime = hbTime;
    }


    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNo) {
        this.serialNumber = serialNo;
    }

    /**
     * Public field declared among the methods, so callers can change it directly without
     * setTagType; it starts at -1 rather than the 0 that other uninitialized ints get.
     */
    public int tagType = -1;

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }


    /**
     * Each cd-prefixed value starts at -1 and its setter stores the argument with no range check,
     * so -1 stays the value until a caller sets another.
     */
    private int cdVideoWidth = -1;
    private int cdVideoHeight = -1;
    private int cdIBitrate = -1;
    private int cdFrameRate = -1;
    private int cdVideoMergeMode = -1;
    private int cdIntellegenceMergeMode = -1;
    private int cdRecordResolution = -1;


    /**
     * secondCallTime and secondCallNumber are separate fields from this flag; setting any one of
     * the three leaves the other two unchanged.
     */
    private boolean secondCall = false;
    private int secondCallTime;
    private String secondCallNumber;

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getGuestType() {
        return guestType;
    }

    public void setGuestType(int guestType) {
        this.guestType = guestType;
    }

    public void setExtraInfo(String info) {
        this.extraInfo = info;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCdn() {
        return cdn;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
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

    public void setSmoothMode(boolean smoothMode) {
        this.smoothMode = smoothMode;
    }

    public float getWholeRatio() {
        return wholeRatio;
    }

    /**
     * Stored as given; no check keeps it positive, so a zero or negative ratio passes through.
     */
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
     * Clamps rather than rejects: setCapacity(-3) stores 0, setCapacity(20) stores 16 and
     * setCapacity(10) stores 10; the boundary values 0 and 16 fall through to the else branch and
     * are kept as given.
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

    public int getCdVideoWidth() {
        return cdVideoWidth;
    }

    public void setCdVideoWidth(int cdVideoWidth) {
        this.cdVideoWidth = cdVideoWidth;
    }

    public int getCdVideoHeight() {
        return cdVideoHeight;
    }

    public void setCdVideoHeight(int cdVideoHeight) {
        this.cdVideoHeight = cdVideoHeight;
    }

    public int getCdIBitrate() {
        return cdIBitrate;
    }

    public void setCdIBitrate(int cdIBitrate) {
        this.cdIBitrate = cdIBitrate;
    }

    public int getCdFrameRate() {
        return cdFrameRate;
    }

    public void setCdFrameRate(int cdFrameRate) {
        this.cdFrameRate = cdFrameRate;
    }

    public int getCdVideoMergeMode() {
        return cdVideoMergeMode;
    }

    public void setCdVideoMergeMode(int cdVideoMergeMode) {
        this.cdVideoMergeMode = cdVideoMergeMode;
    }

    public int getCdIntellegenceMergeMode() {
        return cdIntellegenceMergeMode;
    }

    public void setCdIntellegenceMergeMode(int cdIntellegenceMergeMode) {
        this.cdIntellegenceMergeMode = cdIntellegenceMergeMode;
    }

    public int getCdRecordResolution() {
        return cdRecordResolution;
    }

    public void setCdRecordResolution(int cdRecordResolution) {
        this.cdRecordResolution = cdRecordResolution;
    }

    public int getHbTimeOut() {
        return hbTimeOut;
    }

    public void setHbTimeOut(int hbTimeOut) {
        this.hbTimeOut = hbTimeOut;
    }

    public boolean getSecondCall() {
        return secondCall;
    }

    public void setSecondCall(boolean secondCall) {
        this.secondCall = secondCall;
    }

    public int getSecondCallTime() {
        return secondCallTime;
    }

    public void setSecondCallTime(int secondCallTime) {
        this.secondCallTime = secondCallTime;
    }

    public String getSecondCallNumber() {
        return secondCallNumber;
    }

    public void setSecondCallNumber(String secondCallNumber) {
        this.secondCallNumber = secondCallNumber;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
