/*
 * Tracks one audio and video stream, either the local camera or a remote user, and owns the canvas
 * that renders it. acquireCanvas and releaseCanvas bracket that canvas: local streams start the
 * camera through the JRTCMediaBase renderer, while remote streams first ask the JRTCChannelImpl
 * for video at a given mode and then start rendering by renderId, so setRenderId must come before
 * the first remote acquire. The other accessors hold flags and statuses that describe prints as
 * text.
 */
package com.zenrimex.cloud.jrtc;

/**
 * 视频流状态
 */
class RtcStream {

    private JRTCChannelImpl videoRequester;
    private JRTCMediaBase renderer;

    private boolean local;
    private JRTCVideoCanvas canvas;
    private boolean audioSubscribe;

    /**
     * netStatus starts at 3 and videoMode at 1, not 0, and the constructor turns audioSubscribe
     * on.
     */
    private int volumeStatus = 0;
    private boolean audioOn;

    private int netStatus = 3;
    private boolean videoOn;
    private int type;


    private int videoMode = 1;
    private long lastUpdateTime = 0L;
    private String userId;
    private String renderId;

    protected RtcStream(boolean local, JRTCChannelImpl videoRequester, JRTCMediaBase renderer) {
        this.videoRequester = videoRequester;
        this.renderer = renderer;
        this.local = local;
        this.audioSubscribe = true;
    }

    /**
     * Returns the held canvas when one exists, re-requesting remote video only if the mode
     * changed; renderMode matters only when a canvas is created. A non-zero error from
     * requestVideo returns null, and on first use nothing is kept, so the next call retries from
     * scratch.
     */
    JRTCVideoCanvas acquireCanvas(int renderMode, int videoMode) {

        if (canvas == null) {
            if (local) {
                canvas = renderer.startCameraVideo(renderer.getCurrentCamera(), renderMode);
            } else {
                int error = videoRequester.requestVideo(this, videoMode);
                if (error == 0) {
                    this.canvas = renderer.startVideo(this.renderId, renderMode);
                    this.videoMode = videoMode;
                } else {
                    return null;
                }
            }
        } else {
            if (!local) {//远端视频, videoMode与请求的不一致，需要重新请求
                if (this.videoMode != videoMode) {
                    // On failure the existing canvas is still held and videoMode keeps its old
                    // value, yet the caller gets null.
                    int error = videoRequester.requestVideo(this, videoMode);
                    if (error == 0) {
                        this.videoMode = videoMode;
                    } else {
                        return null;
                    }
                }
            }
        }
        return canvas;
    }

    /**
     * Stops rendering and clears the canvas, then for a remote stream requests mode 0; the canvas
     * is cleared whatever that request returns, and with no canvas the call does nothing.
     */
    void releaseCanvas() {
        if (canvas != null) {
            renderer.stopVideo(canvas);
            canvas = null;
            if (!local) {
                videoRequester.requestVideo(this, 0);
            }
        }
    }

    protected boolean isLocal() {
        return local;
    }

    boolean isAudioSubscribe() {
        return audioSubscribe;
    }

    void setAudioSubscribe(boolean audioSubscribe) {
        if (this.audioSubscribe != audioSubscribe) {
            this.audioSubscribe = audioSubscribe;
        }
    }

    int getVolumeStatus() {
        return volumeStatus;
    }

    void setVolumeStatus(int volumeStatus) {
        if (this.volumeStatus != volumeStatus) {
            this.volumeStatus = volumeStatus;
        }
    }

    public String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    protected String getRenderId() {
        return renderId;
    }

    void setRenderId(String renderId) {
        this.renderId = renderId;
    }

    boolean isAudioOn() {
        return audioOn;
    }

    void setAudioOn(boolean audioOn) {
        if (this.audioOn != audioOn) {
            this.audioOn = audioOn;
        }
    }

    boolean isVideoOn() {
        return videoOn;
    }

    void setVideoOn(boolean videoOn) {
        if (this.videoOn != videoOn) {
            this.videoOn = videoOn;
        }
    }

    int getType() {
        return type;
    }

    void setType(int type) {
        if (this.type != type) {
            this.type = type;
        }
    }

    int getVideoMode() {
        return videoMode;
    }

    void setVideoMode(int videoMode) {
        if (this.videoMode != videoMode) {
            this.videoMode = videoMode;
        }
    }

    int getNetStatus() {
        return netStatus;
    }

    void setNetStatus(int netStatus) {
        if (this.netStatus != netStatus) {
            this.netStatus = netStatus;
        }
    }

    long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Builds newline-separated debug text of nine fields; local and videoMode are not included.
     */
    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("netStatus:").append(getNetStatus()).append("\n");
        builder.append("userId:").append(getUserId()).append("\n");
        builder.append("renderId:").append(getRenderId()).append("\n");
        builder.append("volumeStatus:").append(getVolumeStatus()).append("\n");
        builder.append("audio:").append(isAudioOn()).append("\n");
        builder.append("video:").append(isVideoOn()).append("\n");
        builder.append("lastUpdateTime:").append(getLastUpdateTime()).append("\n");
        builder.append("type:").append(getType()).append("\n");
        builder.append("audioSubscribe:").append(isAudioSubscribe()).append("\n");
        return builder.toString();
    }
}
