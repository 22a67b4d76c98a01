/*
 * Implements one audio/video conference channel on top of the ConfRequestHandler singleton. Most
 * operations check the numeric channel state, build a JrtcModels request tagged with a type code
 * and the conference id, and send it; only on success do they update the local stream and
 * channelInfo and notify the engine. A successful joinChannel moves the state from 0 to 1, and
 * changeState later sets 2, which most operations require. Entering 2 publishes local streams, and
 * returning to 0 resets channel fields and releases remote canvases. Screen sharing combines local
 * capture through ZmfManager with subscription requests for a remote sharer's stream.
 */
package com.zenrimex.cloud.jrtc;

import android.text.TextUtils;

import com.cyvabex.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 音视频频道
 */
class JRTCChannelImpl extends JRTCChannel {
    private static final String TAG = JRTCChannelImpl.class.getSimpleName();
    /**
     * Sent as the bitrate field of the video subscription requests in requestVideo and
     * requestScreenVideo.
     */
    static final int DEFAULT_FRAME_RATE = 30;
    static final int QUALITY_LOW = 50;
    static final int QUALITY_MID = 70;
    static final int QUALITY_HIGH = 80;
    static final String MESSAGE_TYPE_KEY = "MESSAGE_TYPE";
    static final String MESSAGE_SENDER_KEY = "MESSAGE_SENDER";
    /**
     * Fallback password, used when the constructor gets a null or empty one and restored by
     * resetChannelState when the state returns to 0.
     */
    private static final String DEFAULT_PASSWORD = "123456";
    private static final int DEFAULT_TIMEOUT = 1000;
    /**
     * Capture size and frame rate that toggleScreenCapture hands to ZmfManager when it turns
     * screen capture on.
     */
    int captureWidth = 1280;
    int captureHeight = 720;
    int captureFrameRate = 10;
    private int defaultMode = 1;
    private int videoStreamType = 1;
    // 频道配置参数
    JRTCChannelConfig channelConfig;
    String mediaSessionId;
    int confNumber;
    // 参与者列表
    List<RtcStream> participants = new ArrayList<>();
    /**
     * Level last requested for a remote screen share, so startScreenShareVideo resends a
     * subscription only when the requested level differs.
     */
    private int screenVideoLevel;
    // 自己的媒体流
    RtcStream selfParticipant;
    // 频道状态
    int state;
    //频道Id
    String channelId;
    String channelName;
    //频道信息
    ChannelInfo channelInfo = new ChannelInfo();
    String extraInfo;
    // 屏幕共享的userId
    String screenUserId;
    // 自己Id
    String selfUid;
    // 远端屏幕共享userid
    String remoteScreenUserId;
    // 会议ID
    long conferenceId;
    String meetingName;
    int mode;
    /**
     * 创建引擎时候传入的引擎实例
     */
    private JRTCEngineImpl engine;
    /**
     * 媒体处理基类实例
     */
    private JRTCMediaBase videoController;
    /**
     * 会议密码
     */
    private String password = DEFAULT_PASSWORD;
    /**
     * 公屏的Canvas
     */
    private JRTCVideoCanvas screenCanvas;
    /**
     * Emptied together with participants when the channel resets.
     */
    private Map<Integer, String> participantStates = new HashMap<>();


    /**
     * An empty password cannot override the default. Audio output starts as on, and
     * publishLocalStreams applies that flag through enableAudioOutput once the state reaches 2.
     */
    JRTCChannelImpl(String password, String selfUid, String channelId, JRTCEngineImpl engine,JRTCMediaBase videoController) {
        if (!TextUtils.isEmpty(password)) {
            this.password = password;
        }
        this.selfUid = selfUid;
        this.channelId = channelId;
        this.engine = engine;
        this.videoController = videoController;
        ConfRequestHandler.getInstance();
        channelInfo.audioOutput = true;
    }

    /**
     * Proceeds only from state 0; any other state returns 5 without sending a request. Failure is
     * reported both by returning 5 and through engine.notifySelfJoined. Success returns 0 with the
     * channel in state 1, not yet 2.
     */
    @Override
    int joinChannel(JRTCChannelConfig channelConfig) {
        //加入
        int result = 0;
        if (this.state == 0) {
            this.channelConfig = channelConfig;
            // Writing the default back into the field means later reads of channelConfig, not just
            // this method, see a non-null config.
            if (this.channelConfig == null) {
                this.channelConfig = new JRTCChannelConfig();
            }
            // Copies the channel config and password into the join request.
            JrtcModels.DeviceSettings deviceSettings = new JrtcModels.DeviceSettings();
            deviceSettings.channelId = channelId;
            deviceSettings.channelUid = selfUid;
            // Mirroring is always on and width is fixed at 0, whatever the config says.
            deviceSettings.mirror = true;
            //频道配置
            deviceSettings.publishAudio = this.channelConfig.publishLocalAudio;
            deviceSettings.publishVideo = this.channelConfig.publishLocalVideo;
            deviceSettings.width = 0;
            deviceSettings.capacity = this.channelConfig.capacity;
            deviceSettings.password = password;
            deviceSettings.qualityGrade = this.channelConfig.maxResolution;
            deviceSettings.smoothMode = this.channelConfig.degradationMode;
            deviceSettings.heartbeatTime = this.channelConfig.heartbeatTime;
            deviceSettings.heartbeatTimeout = this.channelConfig.heartbeatTimeout;
            deviceSettings.frameRate = this.channelConfig.frameRate;
            deviceSettings.resolutionInfo = this.channelConfig.customVideoResolution;
            deviceSettings.aspectRatio = this.channelConfig.videoRatio;
            deviceSettings.defaultBitrate = this.channelConfig.defaultBitrate;
            CallOptions callOptions = ConfRequestHandler.getInstance().joinRoom(deviceSettings);
            // On success the conference id is taken from the result, and the state moves to 1.
            // State 2 is reached later through changeState.
            if (callOptions.success) {
                conferenceId = callOptions.confId;
                JRTCLog.info(TAG, "joinChannel ConfId %d", conferenceId);
                changeState(1, true);
            } else {
                JRTCLog.error(TAG, "join function call failed");
                result = 5;
                engine.notifySelfJoined(this, false, 5, true);
            }
        } else {
            result = 5;
            JRTCLog.error(TAG, "Have joined the meeting");
        }
        return result;
    }

    /**
     * Accepts any non-zero state, so a channel still in state 1 can also send a leave. It does not
     * touch state or the participant list; a successful request only logs and returns 0.
     */
    @Override
    int leaveChannel() {
        //离开
        int result = 0;
        if (state != 0) {
            JrtcModels.Options options = new JrtcModels.Options();
            options.confId = conferenceId;
            options.leaveType = 0;
            CallOptions basicResult = ConfRequestHandler.getInstance().leave(options);
            if (basicResult.success) {
                JRTCLog.info(TAG, "leave Leave the meeting");
            } else {
                JRTCLog.error(TAG, "leave function call failed");
                result = 5;
            }
        } else {
            result = 5;
            JRTCLog.error(TAG, "leave Not in the meeting");
        }
        return result;
    }

    /**
     * Return codes: 2 outside state 2 (the initial value), 3 for null or empty text, 5 when the
     * request fails, otherwise 0. The empty check runs before any request object is built.
     */
    @Override
    int sendMessage(String msg, String receiverId) {
        //发送频道消息
        int result = 2;
        if (state == 2) {
            result = 0;
            if (TextUtils.isEmpty(msg)) {
                JRTCLog.error(TAG, "Failed to send message, content cannot be empty");
                result = 3;
            } else {
                JrtcModels.Contact contact = new JrtcModels.Contact();
                // An empty receiver sends the text to everyone.
                contact.confId = conferenceId;
                contact.receiver = receiverId;
                contact.text = msg;
                CallOptions basicResult = ConfRequestHandler.getInstance().sendText(contact);
                if (!basicResult.success) {
                    JRTCLog.error(TAG, "sendMessage failed");
                    result = 5;
                }
            }
        } else {
            JRTCLog.error(TAG, "sendMessage Not in the meeting");
        }
        return result;
    }

    /**
     * 根据用户id查找媒体流
     *
     * @param userId 用户Id
     * @return 媒体流
     */
    RtcStream findParticipant(String userId) {
        // Linear scan in list order that returns the first stream whose user id matches by
        // TextUtils.equals, so a null userId matches a stream with a null id; returns null when
        // nothing matches.
        for (RtcStream participant : participants) {
            if (TextUtils.equals(participant.getUserId(), userId)) {
                return participant;
            }
        }
        return null;
    }

    /**
     * Outside state 2 it returns 2 with no capture change and no request. Enabling starts local
     * capture before telling the server. Disabling stops capture only when at most one channel in
     * engine.channels still has a non-empty screenUserId. For example, if two channels each show a
     * sharer, capture stays on for the other one.
     */
    @Override
    int enableScreenShare(boolean enable, JRTCEngine.ScreenShareParam screenShareParam) {
        //共享屏幕共享
        int result = 0;
        if (state != 2) {
            JRTCLog.error(TAG, "Currently not joining the meeting");
            result = 2;
        } else {
            if (enable) {
                toggleScreenCapture(enable);
            } else {
                LinkedHashMap channels = engine.channels;
                int shareCount = 0;
                // The raw map values are cast to channel implementations; this channel is counted
                // too when its own screenUserId is set.
                for (JRTCChannelImpl channel : (Collection<JRTCChannelImpl>) channels.values()) {
                    if (!TextUtils.isEmpty(channel.screenUserId)) {
                        shareCount++;
                    }
                }
                if (shareCount <= 1) {
                    toggleScreenCapture(enable);
                }
            }
            JrtcModels.VideoConfig videoConfig = new JrtcModels.VideoConfig();
            videoConfig.type = 8;
            videoConfig.confId = conferenceId;
            videoConfig.enabled = enable;
            videoConfig.url = ZmfVideo.CaptureScreen;
            // Bitrate, frame rate and resolution are copied only when enabling with a non-null
            // param; otherwise those fields keep their VideoConfig defaults.
            if (enable && screenShareParam != null) {
                videoConfig.screenBitrate = screenShareParam.bitrate;
                videoConfig.screenFrameRate = screenShareParam.frameRate;
                videoConfig.screenResolution = screenShareParam.resolution;
            }
            videoConfig.uid = selfUid;
            CallOptions basicResult = ConfRequestHandler.getInstance().sendVideoConfig(videoConfig);
            if (basicResult.success) {
                JRTCLog.info(TAG, "enableScreenShare " + enable);
            } else {
                JRTCLog.error(TAG, "enableScreenSharefunction call failed");
                // When the server refuses, capture is turned off even for an enable request, so
                // the local capture does not run without a server-side share.
                toggleScreenCapture(false);
                result = 5;
            }
        }
        return result;
    }

    /**
     * 设置屏幕共享是否开启
     *
     * @param enable 是否开启
     * @return 是否设置成功
     */
    protected boolean toggleScreenCapture(boolean enable) {
        // Builder type 0 opens the screen capture source and type 1 closes it. Only the open path
        // sets width, height and frame rate, 1280x720 at 10 with the field defaults. Returns false
        // when ZmfManager reports failure, otherwise true, and does not look at the channel state.
        boolean result = true;
        CaptureOptions.Builder builder = new CaptureOptions.Builder();
        if (enable) {
            builder.type = 0;
            builder.sourceId =ZmfVideo.CaptureScreen;
            builder.width = captureWidth;
            builder.height =captureHeight;
            builder.frameRate = captureFrameRate;
            CallOptions capturResult = ZmfManager.getInstance().setCapture(builder);
            if (capturResult.success) {
                JRTCLog.info(TAG, "Screen sharing Capture is successfully turned on");
            } else {
                JRTCLog.error(TAG, "Screen sharing Capture failed to open");
                result = false;
            }
        } else {
            builder.type = 1;
            builder.sourceId =ZmfVideo.CaptureScreen;
            CallOptions capturResult = ZmfManager.getInstance().setCapture(builder);
            if (capturResult.success) {
                JRTCLog.info(TAG, "Screen sharing Capture closed successfully");
            } else {
                JRTCLog.error(TAG, "Screen sharing Capture close failed");
                result = false;
            }
        }
        return result;
    }

    /**
     * Does nothing unless a screen canvas exists. For a remote sharer it first sends a
     * subscription at level 0, which levelToWidth turns into width 0. It then stops rendering and
     * drops the canvas, so the next startScreenShareVideo takes its first-entry path. That request
     * goes through requestScreenVideo and is sent only in state 2.
     */
    @Override
    void stopScreenShareVideo() {
        //停止屏幕共享
        JRTCLog.info(TAG, "stopScreenShareVideo channelId %s", channelId);
        if (screenCanvas != null) {
            if (screenUserId == null) {
                JRTCLog.error(TAG, "screenUserId is null");
            }
            //关闭接收
            if (screenUserId != null && !selfUid.equals(screenUserId)) {
                requestScreenVideo(remoteScreenUserId, 0);
            }
            videoController.stopVideo(screenCanvas);
            screenCanvas = null;
        }
    }

    /**
     * Only in state 2: sends the conference id with every participant's user id in list order, and
     * returns the handler's text as is. In any other state it returns an empty string.
     */
    @Override
    String getStatistics() {
        String result;
        if (state == 2) {
            JrtcModels.MemberList memberList = new JrtcModels.MemberList();
            memberList.confId = conferenceId;
            for (RtcStream stream : participants) {
                memberList.members.add(stream.getUserId());
            }

            CallOptions statisticsResult = ConfRequestHandler.getInstance().getStatistics(memberList);

            result = statisticsResult.text;
        } else {
            result = "";
            JRTCLog.error(TAG, "getStatistics Not in the meeting");
        }
        return result;
    }

    /**
     * Sends type 0 carrying the publish flag. Only on success does it update selfParticipant's
     * audio flag and notify the engine, so a failed request leaves local state unchanged. Returns
     * 2 outside state 2, 5 without a self stream or on failure, 0 on success.
     */
    @Override
    int publishAudioStream(final boolean publish) {
        //开关语音Publish
        int result;
        if (state != 2) {
            JRTCLog.info(TAG, "publishAudioStream Not in the meeting");
            result = 2;
        } else {
            if (selfParticipant != null) {
                JrtcModels.VideoConfig vc = new JrtcModels.VideoConfig();
                vc.type = 0;
                vc.confId = conferenceId;
                vc.enabled = publish;
                CallOptions muteResult = ConfRequestHandler.getInstance().sendVideoConfig(vc);
                if (muteResult.success) {
                    result = 0;
                    selfParticipant.setAudioOn(publish);
                    engine.notifyUserUpdate(this, selfParticipant, true);
                    JRTCLog.info(TAG, "publishAudioStream %b", publish);
                } else {
                    result = 5;
                    JRTCLog.error(TAG, "publishAudioStream function call failed");
                }
            } else {
                JRTCLog.error(TAG, "publishAudioStream No self object");
                result = 5;
            }
        }
        return result;
    }

    /**
     * Sends type 1. On success it stores the inverse of publish as muteLocalVideoStream, updates
     * the self video flag, and sends both user and channel notifications. When publishing it then
     * binds the camera. bindLocalCamera must come after setVideoOn(true), because it requires
     * isVideoOn.
     */
    @Override
    int publishVideoStream(final boolean publish) {
        //开关视频Publish
        int result;
        if (state != 2) {
            result = 2;
            JRTCLog.info(TAG, "publishVideoStream Not in the meeting");
        } else {
            if (selfParticipant != null) {
                JrtcModels.VideoConfig vc = new JrtcModels.VideoConfig();
                vc.type = 1;
                vc.confId = conferenceId;
                vc.enabled = publish;
                CallOptions muteResult = ConfRequestHandler.getInstance().sendVideoConfig(vc);
                if (muteResult.success) {
                    result = 0;
                    channelInfo.muteLocalVideoStream = !publish;
                    selfParticipant.setVideoOn(publish);
                    engine.notifyUserUpdate(this, selfParticipant, true);
                    engine.notifyChannelUpdate(this, true);
                    JRTCLog.info(TAG, "publishVideoStream %b", publish);
                    if (publish) {
                        bindLocalCamera();
                    }
                } else {
                    result = 5;
                    JRTCLog.error(TAG, "publishVideoStream function call failed");
                }
            } else {
                result = 5;
                JRTCLog.error(TAG, "publishVideoStream No self object");
            }
        }
        return result;
    }

    /**
     * Type 11 with enabled carrying the mute flag itself, so true means muted, unlike
     * publishAudioStream where true means publish. Success changes only channelInfo and sends
     * notifyChannelUpdate; the self stream's audio flag stays as it was.
     */
    @Override
    int muteLocalAudioStream(boolean mute) {
        //开关本地音频
        int result;
        if (state != 2) {
            result = 2;
            JRTCLog.info(TAG, "muteLocalAudioStream Not in the meeting");
        } else {
            if (selfParticipant != null) {
                JrtcModels.VideoConfig vc = new JrtcModels.VideoConfig();
                vc.type = 11;
                vc.confId = conferenceId;
                vc.enabled = mute;
                CallOptions muteResult = ConfRequestHandler.getInstance().sendVideoConfig(vc);
                if (muteResult.success) {
                    JRTCLog.info(TAG, "muteLocalAudioStream %b", mute);
                    result = 0;
                    channelInfo.muteLocalAudioStream = mute;
                    engine.notifyChannelUpdate(this, true);
                } else {
                    result = 5;
                    JRTCLog.error(TAG, "muteLocalAudioStream function call failed");
                }
            } else {
                result = 5;
                JRTCLog.error(TAG, "muteLocalAudioStream No self object");
            }
        }
        return result;
    }

    /**
     * When this user is the sharer, it renders the local screen capture source and replaces
     * screenCanvas on every call. For a remote sharer there are three cases. With no canvas and a
     * known remote id, it opens rendering and subscribes. With a canvas at a different level, it
     * only resubscribes and keeps the canvas. Otherwise it returns the current canvas, which can
     * be null.
     */
    @Override
    JRTCVideoCanvas startScreenShareVideo(int videoMode, int streamType) {
        //开始屏幕共享
        JRTCLog.info(TAG, "startScreenShareVideo channelId %s", channelId);
        if (screenUserId == null) {
            JRTCLog.error(TAG, "screenUserId is null");
        }
        // selfUid is dereferenced here, so it must be non-null whenever screenUserId is set.
        if (screenUserId != null && selfUid.equals(screenUserId)) {
            // 如果是自己发送的屏幕共享，就把自己的共享帧绑定
            screenCanvas = videoController.startVideo(ZmfVideo.CaptureScreen, videoMode);
        } else {
            if (screenCanvas == null && !TextUtils.isEmpty(remoteScreenUserId)) {
                //第一次进入
                screenCanvas = videoController.startVideo(remoteScreenUserId, videoMode);
                //告知服务器要订阅这个流
                requestScreenVideo(remoteScreenUserId, streamType);
                // The level is recorded even when the subscription request failed.
                screenVideoLevel = streamType;
            } else if (screenCanvas != null && screenVideoLevel != streamType) {
                //清晰度变化
                screenVideoLevel = streamType;
                //告知服务器要切换订阅的流
                requestScreenVideo(remoteScreenUserId, streamType);
            }
        }
        return screenCanvas;
    }

    /**
     * Same type-3 subscription as requestVideo, but addressed by peer id and with no participant
     * update. Example: streamType 2 gives width and height 512 and pictureHeight 512*9/16 = 288.
     * Returns false outside state 2 or when the request fails.
     */
    private boolean requestScreenVideo(String peer, int streamType) {
        boolean result = false;
        if (state == 2) {
            JrtcModels.VideoConfig vc = new JrtcModels.VideoConfig();
            vc.type = 3;
            vc.confId = conferenceId;
            vc.name = peer;
            vc.width = levelToWidth(streamType);
            vc.height = levelToWidth(streamType);
            vc.pictureHeight = levelToWidth(streamType) * 9 / 16;
            vc.bitrate = DEFAULT_FRAME_RATE;
            CallOptions videoResult = ConfRequestHandler.getInstance().sendVideoConfig(vc);
            if (videoResult.success) {
                result = true;
                JRTCLog.info(TAG, "requestScreenVideo");
            } else {
                JRTCLog.error(TAG, "requestScreenVideo function call failed");
            }
        } else {
            JRTCLog.error(TAG, "requestScreenVideo Not in the meeting");
        }
        return result;
    }

    /**
     * Subscribes to a participant's render id at a level, and refuses with 5 when that
     * participant's video is off. On success it stores the level as the stream's video mode and
     * notifies the engine. The participant is dereferenced without a check, so it must be
     * non-null. Example: level 4 gives 1024 and pictureHeight 576.
     */
    @Override
    int requestVideo(RtcStream participant, int level) {
        //订阅视频流
        int result;
        if (state == 2) {
            if (participant.isVideoOn()) {
                JrtcModels.VideoConfig vc = new JrtcModels.VideoConfig();
                vc.type = 3;
                vc.confId = conferenceId;
                vc.name = participant.getRenderId();
                vc.width = levelToWidth(level);
                vc.height = levelToWidth(level);
                vc.pictureHeight = levelToWidth(level) * 9 / 16;
                vc.bitrate = DEFAULT_FRAME_RATE;
                CallOptions webrtcResult = ConfRequestHandler.getInstance().sendVideoConfig(vc);
                if (webrtcResult.success) {
                    result = 0;
                    participant.setVideoMode(level);
                    engine.notifyUserUpdate(this, participant, true);
                    JRTCLog.info(TAG, "requestVideo");
                } else {
                    result = 5;
                    JRTCLog.error(TAG, "requestVideo function call failed");
                }
            } else {
                result = 5;
                JRTCLog.error(TAG, "requestVideo The other party has not turned on the video");
            }
        } else {
            result = 2;
            JRTCLog.error(TAG, "requestVideo Not in the meeting");
        }
        return result;
    }

    /**
     * A repeat of the current state is ignored, so the side effects and the engine notification
     * fire once per real transition. Entering 0 resets the channel and entering 2 publishes local
     * streams. The notification comes after both, so listeners see the updated fields. isFinished
     * is only forwarded.
     */
    void changeState(int newState, boolean isFinished) {
        //改变频道状态
        if (this.state != newState) {
            int oldState = this.state;
            this.state = newState;
            if (this.state == 0) {
                resetChannelState();
            } else if (this.state == 2) {
                publishLocalStreams();
            }
            engine.notifySelfJoinStateChange(this, this.state, oldState, isFinished);
        }
    }

    /**
     * 进入媒体组后推送流
     */
    private void publishLocalStreams() {
        // Chooses one request from the self flags: type 2 when video and audio are both on, type 1
        // for video only, type 0 for audio only, and none when both are off, ignoring the
        // response. selfParticipant is read without a null check, so it must be set before the
        // state becomes 2.
        if (selfParticipant.isVideoOn() && selfParticipant.isAudioOn()) {
            JrtcModels.VideoConfig vc = new JrtcModels.VideoConfig();
            vc.type = 2;
            vc.confId = conferenceId;
            vc.enabled = true;
            ConfRequestHandler.getInstance().sendVideoConfig(vc);
        } else if (selfParticipant.isVideoOn()) {
            JrtcModels.VideoConfig vc = new JrtcModels.VideoConfig();
            vc.type = 1;
            vc.confId = conferenceId;
            vc.enabled = true;
            ConfRequestHandler.getInstance().sendVideoConfig(vc);
        } else if (selfParticipant.isAudioOn()) {
            JrtcModels.VideoConfig vc = new JrtcModels.VideoConfig();
            vc.type = 0;
            vc.confId = conferenceId;
            vc.enabled = true;
            ConfRequestHandler.getInstance().sendVideoConfig(vc);
        }
        // This call can succeed because changeState assigned state 2 before calling here.
        enableAudioOutput(channelInfo.audioOutput);
        if (videoController != null) {
            bindLocalCamera();
            videoController.startAudio();
        } else {
            JRTCLog.error(TAG, "Destroyed");
        }
        // Set to true on every entry to state 2; resetChannelState sets it back to false only when
        // engine.channels is empty.
        MtcEngine.getInstance().setBackground(true);
    }

    /**
     * 重置媒体组的状态
     */
    private void resetChannelState() {
        // Remote participants' canvases are released through playVideoStream before the list is
        // cleared, while the local stream's canvas is left alone. Audio, background mode and
        // screen capture stop only when engine.channels is empty, so another live channel keeps
        // them. stopScreenShareVideo runs last, and its subscription request is not sent because
        // the state is already 0.
        password = DEFAULT_PASSWORD;
        confNumber = -1;
        extraInfo = "";
        channelName = "";
        screenUserId = null;
        remoteScreenUserId = null;
        mediaSessionId = null;
        for (RtcStream participant : participants) {
            if (!participant.isLocal()) {
                //不释放本地流
                playVideoStream(participant.getUserId(), false, videoStreamType, 0);
            }
        }
        participants.clear();
        meetingName = "";
        participantStates.clear();
        if (videoController != null) {
            if (engine.channels.size() <= 0) {
                MtcEngine.getInstance().setBackground(false);
                videoController.stopAudio();
                toggleScreenCapture(false);
            }
            stopScreenShareVideo();
        } else {
            JRTCLog.error(TAG, "Destroyed");
        }
    }

    /**
     * Looks up the stream by user id. With visible true it returns acquireCanvas for the view mode
     * and stream type; with false it releases the canvas and returns null. An unknown id returns
     * null either way, and no state is checked.
     */
    @Override
    JRTCVideoCanvas playVideoStream(String userId, boolean visible, int streamType, int viewMode) {
        //将视频流渲染
        RtcStream stream = findParticipant(userId);
        if (stream == null) {
            JRTCLog.error(TAG, "participant not find");
            return null;
        } else if (visible) {
            return stream.acquireCanvas(viewMode, streamType);
        } else {
            stream.releaseCanvas();
            return null;
        }
    }

    /**
     * Maps levels 1 to 4 to 256 times the level: 256, 512, 768, 1024. Any other value, including
     * the 0 that stopScreenShareVideo sends, gives 0.
     */
    private int levelToWidth(int videoStream) {
        //转换接收分辨率
        return videoStream == 1 ? 256
                : videoStream == 2 ? 512
                : videoStream == 3 ? 768
                : videoStream == 4 ? 1024 : 0;
    }

    /**
     * Sends type 4 only in state 2, with a self stream whose video is on, and an open camera or
     * active video file. A video file takes precedence: its id is sent as the url, otherwise the
     * current camera's id is. A true result means the request was sent, not that the server
     * accepted it.
     */
    boolean bindLocalCamera() {
        //发送本地摄像机切换
        boolean bound = false;
        if (state == 2 && selfParticipant != null && selfParticipant.isVideoOn() && (videoController.isCameraOpened() || videoController.isVideoFileOn())) {
            JrtcModels.VideoConfig vc = new JrtcModels.VideoConfig();
            vc.type = 4;
            vc.confId = conferenceId;
            if (videoController.isVideoFileOn()) {
                vc.url = videoController.getVideoFileId();
            } else {
                vc.url = videoController.getCurrentCamera().cameraId;
            }
            ConfRequestHandler.getInstance().sendVideoConfig(vc);
            bound = true;
            JRTCLog.info(TAG, "bindCamera true");
        } else {
            JRTCLog.info(TAG, "bindCamera false");
        }
        return bound;
    }

    /**
     * Sends type 5. Returns 2 outside state 2, 5 without a self stream or on failure, 0 on
     * success. Only a successful request stores the flag, so the next entry to state 2 reapplies
     * the last accepted value.
     */
    @Override
    int enableAudioOutput(boolean enable) {
        //设置音频外放
        int result = 2;
        if (state == 2) {
            if (selfParticipant != null) {
                JrtcModels.VideoConfig vc = new JrtcModels.VideoConfig();
                vc.type = 5;
                vc.confId = conferenceId;
                vc.enabled = enable;
                CallOptions webrtcResult = ConfRequestHandler.getInstance().sendVideoConfig(vc);
                if (webrtcResult.success) {
                    result = 0;
                    channelInfo.audioOutput = enable;
                    engine.notifyChannelUpdate(this, true);
                    JRTCLog.info(TAG, "enableAudioOutput");
                } else {
                    result = 5;
                    JRTCLog.error(TAG, "enableAudioOutput function call failed");
                }
            } else {
                result = 5;
                JRTCLog.error(TAG, "enableAudioOutput No self object");
            }
        } else {
            result = 2;
            JRTCLog.info(TAG, "enableAudioOutput Not in the meeting");
        }
        return result;
    }

    //订阅音频的开关
    @Override
    int subscribeParticipantAudio(String uid, boolean on) {
        // Sends type 10 for the given uid. An empty uid or this user's own id is rejected with 5
        // before any request; outside state 2 it returns 2.
        int result;
        if (state == 2) {
            if (TextUtils.isEmpty(uid)) {
                JRTCLog.error(TAG, "subscribeParticipantAudio failed, uid null");
                result = 5;
            } else if (TextUtils.equals(selfUid, uid)) {
                JRTCLog.error(TAG, "subscribeParticipantAudio failed, can not subscribe self");
                result = 5;
            } else {
                JrtcModels.VideoConfig videoConfig = new JrtcModels.VideoConfig();
                videoConfig.type = 10;
                videoConfig.confId = conferenceId;
                videoConfig.uid = uid;
                videoConfig.enabled = on;
                CallOptions basicResult = ConfRequestHandler.getInstance().sendVideoConfig(videoConfig);
                if (basicResult.success) {
                    JRTCLog.info(TAG, String.format("subscribeParticipantAudio userId:%s subscribe:%b", uid, on));
                    // The participant is looked up again after the server call. An id that is not
                    // in the participant list updates no local state.
                    RtcStream participant = findParticipant(uid);
                    if (participant != null) {
                        participant.setAudioSubscribe(on);
                        engine.notifyUserUpdate(this, participant, true);
                    }
                    result = 0;
                } else {
                    JRTCLog.error(TAG, "subscribeParticipantAudio function call failed");
                    result = 5;
                }
            }
        } else {
            JRTCLog.error(TAG, "subscribeParticipantAudio failed, not joined");
            result = 2;
        }
        return result;
    }

    /**
     * 获取自己的信息
     */
    UserInfo getSelfUserInfo() {
        // uid is always set; the flags, picture size and network status come from selfParticipant
        // only when it exists, otherwise they keep their UserInfo defaults.
        UserInfo userInfo = new UserInfo();
        userInfo.uid = selfUid;
        if (selfParticipant != null) {
            userInfo.publishLocalAudio = selfParticipant.isAudioOn();
            userInfo.publishLocalVideo = selfParticipant.isVideoOn();
            userInfo.pictureSize = selfParticipant.getVideoMode();
            userInfo.netStatus = selfParticipant.getNetStatus();
        }
        return userInfo;
    }

    /**
     * 获取其他人员的信息
     */
    UserInfo getUserInfo(RtcStream remoteStream) {
        // Same mapping for a given stream, which must be non-null. The publishLocal fields here
        // carry that remote stream's on flags.
        UserInfo userInfo = new UserInfo();
        userInfo.uid = remoteStream.getUserId();
        userInfo.publishLocalAudio = remoteStream.isAudioOn();
        userInfo.publishLocalVideo = remoteStream.isVideoOn();
        userInfo.pictureSize = remoteStream.getVideoMode();
        userInfo.netStatus = remoteStream.getNetStatus();
        return userInfo;
    }
}
