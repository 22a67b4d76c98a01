/*
 * Wraps the MtcEngine conferencing core as a multi-channel RTC engine. The constructor starts the
 * core, registers this object for conference, media (ZmfManager) and network notifications, and
 * logs in. Most public calls find a JRTCChannelImpl by channel id in the channels map and delegate
 * to it, returning 5 when the id is unknown; device and camera calls go straight to
 * mediaController. Conference notifications arrive in onNotify and are matched to a channel by
 * conferenceId and, for most types, by confNumber. They update the channel's RtcStream participant
 * list and are relayed to every event handler through notify helpers that run via
 * HandlerScheduler.postOrRun and check the channel state first.
 */
package com.zenrimex.cloud.jrtc;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the engine implementation and as the listener for three sources: MtcEngine conference
 * events (onNotify), network changes (onNetChange) and ZmfManager media events (onZmfNotify).
 * Shared state lives in the channels map and the eventHandlers list, which both the public calls
 * and the notification paths read and change.
 */
class JRTCEngineImpl extends JRTCEngine implements MtcEngine.OnNotifyListener, NetChangeListener, ZmfManager.ZmfNotifyListener {
    /**
     * Keyed by channelId. A channel is added only after its joinChannel call returns 0, and is
     * removed by notifySelfLeft or by a failed join in notifySelfJoined. LinkedHashMap keeps
     * insertion order, so destroy, getChannelByHandle and notifyCameraUpdate visit channels in the
     * order they were joined.
     */
    protected LinkedHashMap<String, JRTCChannelImpl> channels = new LinkedHashMap<String, JRTCChannelImpl>();
    /**
     * Every callback loop iterates this list. The constructor adds its one handler, and destroy
     * clears the list.
     */
    private List<JRTCEventHandler> eventHandlers = new ArrayList<>();
    String appKey;
    /**
     * Holds the canvas from the last startLocalVideoDevice call with isStart true. The stop path
     * passes it to stopVideo and returns it, and the field keeps the value afterwards.
     */
    private JRTCVideoCanvas localCanvas;
    /**
     * Created only when the core starts successfully, as a wrapper around mediaController. destroy
     * sets it back to null.
     */
    JRTCAdvanced advanced;
    /**
     * Owns cameras, audio routing and video canvases for all channels. Each channel and RtcStream
     * receives this same instance.
     */
    JRTCMediaBase mediaController;
    /**
     * The last non-null value passed to setMediaConfig, also copied into mediaController.config.
     */
    JRTCMediaConfig mediaConfig;

    JRTCEngineImpl(@NonNull Context context, @NonNull String appKey, @NonNull JRTCEventHandler eventHandler, @Nullable JRTCEngineConfig engineConfig) {
        // The @NonNull annotations are not enforced at runtime, so null and empty arguments are
        // checked here and rejected with exceptions.
        if (context == null) {
            throw new RuntimeException("JRTCEngine Context cannot be null!");
        }
        if (eventHandler == null) {
            throw new RuntimeException("JRTCEngine JRTCEventHandler cannot be null!");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("JRTCEngine app key cannot be empty!");
        }
        // Only the application context is kept, so the engine is not tied to the lifetime of the
        // caller's context.
        this.mContext = context.getApplicationContext();
        if (engineConfig == null) {
            // With no config given, a default JRTCEngineConfig built from the context provides the
            // library, directory, log and server settings.
            engineConfig = new JRTCEngineConfig(context);
        }
        this.appKey = appKey;
        // EngineInit carries everything the core needs to start. The log level passes through
        // convertLogLevel, so values outside 0..2 become 3.
        CaptureOptions.EngineInit engineInit = new CaptureOptions.EngineInit();
        engineInit.context = this.mContext;
        engineInit.loadNativeLibs = engineConfig.needLoadLibrary;
        engineInit.dataDir = engineConfig.sdkInfoDir;
        engineInit.logDir = engineConfig.sdkLogDir;
        engineInit.logLevel = convertLogLevel(engineConfig.sdkLogLevel);
        engineInit.appKey = appKey;
        engineInit.serverAddress = engineConfig.serverAddress;
        // The network monitor is initialized before the core starts, and gets its listener only on
        // the success path.
        NetworkMonitor.getInstance().init(this.mContext);
        CallOptions callOptions = MtcEngine.getInstance().start(engineInit);
        // The handler, media controller and advanced object are set up before the three listeners
        // are registered and login is called. Notifications reaching onNotify or onZmfNotify
        // therefore already find them.
        if (callOptions.success) {
            info(TAG, "SDK initialized successfully");
            eventHandlers.add(eventHandler);
            mediaController = new JRTCMediaImpl(context, this);
            // JRTCAdvancedImpl is built around mediaController, so it must be created after it.
            advanced = new JRTCAdvancedImpl(mediaController);
            MtcEngine.getInstance().addListener(this);
            ZmfManager.getInstance().addListener(this);
            NetworkMonitor.getInstance().addListener(this);
            // Login uses the same server address that was given to start.
            MtcEngine.getInstance().login(engineInit.serverAddress);
        } else {
            error(TAG, "SDK initialized failed");
            // On failure no handler or listener is registered, and the constructor throws with the
            // core's error text.
            throw new RuntimeException("JRTCEngine " + callOptions.text);
        }
    }

    @Override
    public void destroy() {
        if (sJRTCEngine != null) {
            for (JRTCChannelImpl imp : channels.values()) {
                imp.leaveChannel();
            }
            eventHandlers.clear();
            channels.clear();
            advanced.destroy();
            mediaController.clearCameras();
            advanced = null;
            mediaController = null;
            sJRTCEngine = null;
            MtcEngine.getInstance().removeListener(this);
            MtcEngine.getInstance().stop();
            NetworkMonitor.getInstance().removeListener(this);
            NetworkMonitor.getInstance().release();
            ZmfManager.getInstance().removeListener(JRTCEngineImpl.this);
            ZmfManager.getInstance().terminate();
        }

    }

    @Override
    public String getSdkVersion() {
        return "1.0";
    }


    @Nullable
    @Override
    JRTCChannel getChannel(String channelId) {
        return channels.get(channelId);
    }

    @Override
    public int joinChannel(@NonNull String channelId, @NonNull String userId, @Nullable String appToken, JRTCChannelConfig channelConfig) {
        if (TextUtils.isEmpty(channelId)) {
            throw new RuntimeException("JRTCEngine channelId cannot be null!");
        }
        if (TextUtils.isEmpty(userId)) {
            throw new RuntimeException("JRTCEngine uid cannot be null!");
        }
        if (channels.containsKey(channelId) && channels.get(channelId).state == 2) {
            error(TAG, "JRTCEngine channel already join!");
            return 1003;
        }

        // The channel receives the static engine instance cast to this class, plus the shared
        // media controller.
        JRTCChannelImpl jrtcChannel = new JRTCChannelImpl(appToken, userId, channelId, (JRTCEngineImpl) JRTCEngine.sJRTCEngine, this.mediaController);
        int ret = jrtcChannel.joinChannel(channelConfig);
        if (ret == 0) {
            channels.put(channelId, jrtcChannel);
        } else {
            ret = 5;
        }
        return ret;
    }

    @Override
    public int leaveChannel(String channelId) {
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            error(TAG, "channel not find");
            return 5;
        }
        return channel.leaveChannel();
    }

    @Override
    public JRTCVideoCanvas startLocalVideoDevice(JRTCMediaDeviceCamera camera, int pictureSize, boolean isStart) {
        if (isStart) {
            localCanvas = mediaController.startCameraVideo(camera, pictureSize);
            return localCanvas;
        } else {
            mediaController.stopVideo(localCanvas);
            return localCanvas;
        }

    }

    @Override
    public int publishLocalAudioStream(String channelId, boolean isOpen) {
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            error(TAG, "channel not find");
            return 5;
        }
        return channel.publishAudioStream(isOpen);
    }

    @Override
    public int publishLocalVideoStream(String channelId, boolean isOpen) {
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            error(TAG, "channel not find");
            return 5;
        }
        return channel.publishVideoStream(isOpen);
    }

    @Override
    public int playRemoteAudioStream(String channelId, String userId, boolean isOpen) {
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            error(TAG, "channel not find");
            return 5;
        }
        return channel.subscribeParticipantAudio(userId, isOpen);
    }

    @Override
    public JRTCVideoCanvas playRemoteVideoStream(String channelId, String userId, boolean isOpen, int pictureSize, int renderType) {
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            error(TAG, "channel not find");
            return null;
        }

        return channel.playVideoStream(userId, isOpen, pictureSize, renderType);
    }

    @Override
    public int muteLocalAudioStream(String channelId, boolean isMuted) {
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            error(TAG, "channel not find");
            return 5;
        }
        return channel.muteLocalAudioStream(isMuted);
    }

    @Override
    public int muteLocalVideoStream(String channelId, boolean isMuted) {
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            error(TAG, "channel not find");
            return 5;
        }
        return channel.publishVideoStream(!isMuted);
    }

    @Override
    public String getStatistics(String channelId) {
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            error(TAG, "channel not find");
            return null;
        }
        return channel.getStatistics();
    }

    @Override
    public int sendMessage(String channelId, String receiverId, String message) {
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            error(TAG, "channel not find");
            return 5;
        }
        return channel.sendMessage(message, receiverId);
    }

    @Override
    public int enableScreenShare(String channelId, boolean isOpen, JRTCEngine.ScreenShareParam screenShareParam) {
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            error(TAG, "channel not find");
            return 5;
        }
        return channel.enableScreenShare(isOpen, screenShareParam);
    }

    @Override
    public JRTCVideoCanvas startScreenShareVideo(String channelId, int resolution, int frameRate, boolean isOpen) {
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            error(TAG, "channel not find");
            return null;
        }
        JRTCVideoCanvas canvas = null;
        if (isOpen) {
            canvas = channel.startScreenShareVideo(resolution, frameRate);
        } else {
            channel.stopScreenShareVideo();
        }
        return canvas;
    }

    @Override
    public int uploadLog(String cookie) {
        int ret = 5;
        // Returns 0 when the log upload with the cookie as its memo starts, and 5 otherwise.
        if (JRTCLog.uploadLog(cookie)) {
            ret = 0;
        }
        return ret;
    }

    @Override
    public void info(String tag, String msg, Object... args) {
        JRTCLog.info(tag, msg, args);
    }

    @Override
    public void error(String tag, String msg, Object... args) {
        JRTCLog.error(tag, msg, args);
    }

    @Override
    public void debug(String tag, String msg, Object... args) {
        JRTCLog.debug(tag, msg, args);
    }

    @Override
    public int getNetType() {
        return NetworkMonitor.getInstance().getNetworkType();
    }

    @Override
    public boolean hasNet() {
        return NetworkMonitor.getInstance().isConnected();
    }

    @Override
    public int addPushInfo(PushPayloadBuilder payload) {
        MessageQueue.getInstance().enqueue(payload);
        return 0;
    }

    @Override
    public int addPushTemplate(String templateCode) {
        MessageQueue.getInstance().enqueue(templateCode);
        return 0;
    }

    @Override
    public JRTCAdvanced getAdvanced() {
        return advanced;
    }

    @Override
    public JRTCMediaDeviceCamera getCamera() {
        return mediaController.getCurrentCamera();
    }

    @Override
    public List<JRTCMediaDeviceCamera> getAllCameras() {
        return mediaController.getCameras();
    }

    @Override
    public int switchCamera(JRTCMediaDeviceCamera device) {
        return mediaController.switchCamera(device);

    }

    @Override
    public int enableAudioOutput(String channelId, boolean enable) {
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            error(TAG, "channel not find");
            return 5;
        }
        return channel.enableAudioOutput(enable);
    }

    @Override
    public int enableSpeaker(boolean enable) {
        return mediaController.setSpeakerOn(enable);
    }

    @Override
    public int setCameraFocus(float x, float y) {
        return mediaController.setCameraFocus(x, y);
    }

    @Override
    public int getCameraMaxZoom() {
        return mediaController.getCameraMaxZoom();
    }

    @Override
    public int setCameraZoom(int index) {
        return mediaController.setCameraZoom(index);
    }

    @Override
    public boolean isCameraTorchSupported() {
        return mediaController.isTorchSupported();
    }

    @Override
    public int setCameraTorchOn(boolean open) {
        return mediaController.setTorch(open);
    }

    @Override
    public int setCameraExposureLevel(int index) {
        return mediaController.setCameraExposure(index);
    }

    @Override
    public int getAudioRoute() {
        return mediaController.getAudioRoute();
    }

    @Override
    public int setMediaConfig(JRTCMediaConfig mediaConfig) {
        if (mediaConfig == null) {
            error(TAG, "setMediaConfig mediaConfig cannot be null");
            return 5;
        }
        this.mediaConfig = mediaConfig;
        mediaController.config = mediaConfig;
        return 0;
    }

    /**
     * Passes 0, 1 and 2 through unchanged. Any other value, including a negative one, becomes 3,
     * so 5 maps to 3 and -1 maps to 3.
     */
    private int convertLogLevel(int logLevel) {
        if (logLevel == 0) {
            return 0;
        } else if (logLevel == 1) {
            return 1;
        } else if (logLevel == 2) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public void onNotify(String name, int requestId, String userData) {
        info(TAG, "name=%s cookie:%d info=%s", name, requestId, userData == null ? "" : userData);
        // ConfNotification is an inner class, so a ConfEvents instance is created just to
        // construct it.
        ConfEvents.ConfNotification confNotification = new ConfEvents().new ConfNotification(name, userData);
        if (confNotification.type == 1) {
            JRTCChannelImpl rtcChannel = getChannelByHandle(confNotification.joinOkInfo.confId);
            if (rtcChannel != null) {
                // The conference number from the join event becomes the channel's confNumber. Later
                // events (types 3, 6, 7, 8, 9, 12, 17) are acted on only when they carry this same
                // number, so events from an earlier session are ignored.
                rtcChannel.confNumber = confNotification.joinOkInfo.number;
                rtcChannel.screenUserId = confNotification.joinOkInfo.screenUserId;
                rtcChannel.remoteScreenUserId = confNotification.joinOkInfo.screenUri;
                rtcChannel.channelName = confNotification.joinOkInfo.uri;
                rtcChannel.extraInfo = confNotification.joinOkInfo.decodedData;
                rtcChannel.mode = confNotification.joinOkInfo.viewMode;
                rtcChannel.channelInfo.screenUserId = rtcChannel.screenUserId;
                // 加入通知，参会者列表
                for (ConfEvents.ConfNotification.Participant pt : confNotification.joinOkInfo.participants) {
                    // A role 3 member is kept out of the participant list. Its userUri is stored
                    // as mediaSessionId instead.
                    if (convertMemberRole(pt.role) == 3) {
                        rtcChannel.mediaSessionId = pt.userUri;
                        info(TAG, "filter delivery");
                        continue;
                    }
                    // A participant counts as local when its userId equals the channel's selfUid.
                    // That stream also becomes selfParticipant.
                    RtcStream rtcStream = new RtcStream(TextUtils.equals(pt.userId, rtcChannel.selfUid), rtcChannel, this.mediaController);
                    rtcStream.setUserId(pt.userId);
                    rtcStream.setRenderId(pt.userUri);
                    // State bit 8 means audio is on and bit 4 means video is on. For example,
                    // state 12 gives both, and 4 gives video only.
                    rtcStream.setAudioOn(hasAudio(pt.state));
                    rtcStream.setVideoOn(hasVideo(pt.state));
                    rtcStream.setType(convertMemberRole(pt.role));
                    rtcChannel.participants.add(rtcStream);
                    if (rtcStream.isLocal()) {
                        rtcChannel.selfParticipant = rtcStream;
                    }
                }
                rtcChannel.meetingName = confNotification.joinOkInfo.title;
                // The order matters. With async false, notifySelfJoined runs at once and moves the
                // channel to state 2. The channel-update and each-joined notifications that
                // follow check for state 2 and would be dropped if they ran first.
                notifySelfJoined(rtcChannel, true, 0, false);
                notifyChannelUpdate(rtcChannel, false);
                for (RtcStream rtcStream : rtcChannel.participants) {
                    if (!rtcStream.isLocal()) {
                        notifyOtherJoined(rtcChannel, rtcStream, false);
                    }
                }
            } else {
                info(TAG, "Join meeting id does not match");
            }
        } else if (confNotification.type == 2) {
            JRTCChannelImpl rtcChannel = getChannelByHandle(confNotification.joinFailInfo.confId);
            if (rtcChannel != null) {
                notifySelfJoined(rtcChannel, false, convertErrorCode(confNotification.joinFailInfo.reason), false);
            } else {
                info(TAG, "Join meeting id does not match");
            }
        } else if (confNotification.type == 3) {
            JRTCChannelImpl rtcChannel = getChannelByHandle(confNotification.leaveInfo.confId);
            if (rtcChannel != null) {
                // A confNumber mismatch on a self-leave is ignored without logging, unlike the
                // other types.
                if (confNotification.leaveInfo.number == rtcChannel.confNumber) {
                    notifySelfLeft(rtcChannel, convertErrorCode(confNotification.leaveInfo.reason), false);
                }
            }
        } else if (confNotification.type == 6) {
            JRTCChannelImpl rtcChannel = getChannelByHandle(confNotification.joinedInfo.confId);
            if (rtcChannel != null) {
                if (confNotification.joinedInfo.number == rtcChannel.confNumber) {
                    ConfEvents.ConfNotification.Participant pt = confNotification.joinedInfo.member;
                    // Same rule as in the join roster: a role 3 member only updates
                    // mediaSessionId. It produces a channel update rather than an each-joined
                    // callback.
                    if (convertMemberRole(pt.role) == 3) {
                        rtcChannel.mediaSessionId = pt.userUri;
                        info(TAG, "filter delivery");
                        notifyChannelUpdateDefault(rtcChannel);
                        return;
                    }
                    // A member arriving after the join is always created as remote, with no
                    // comparison against selfUid.
                    RtcStream rtcStream = new RtcStream(false, rtcChannel, this.mediaController);
                    rtcStream.setUserId(pt.userId);
                    rtcStream.setRenderId(pt.userUri);
                    rtcStream.setAudioOn(hasAudio(pt.state));
                    rtcStream.setVideoOn(hasVideo(pt.state));
                    rtcStream.setType(convertMemberRole(pt.role));
                    rtcChannel.participants.add(rtcStream);
                    notifyOtherJoined(rtcChannel, rtcStream, false);
                } else {
                    error(TAG, "The conference number is wrong.");
                }
            }
        } else if (confNotification.type == 7) {
            JRTCChannelImpl rtcChannel = getChannelByHandle(confNotification.leavedInfo.confId);
            if (rtcChannel != null) {
                if (confNotification.leavedInfo.number == rtcChannel.confNumber) {
                    // The member is removed from the list before notifyOtherLeft. Since
                    // notifyOtherLeft checks only the channel state, the callback still fires for
                    // the removed stream.
                    RtcStream rtcStream = rtcChannel.findParticipant(confNotification.leavedInfo.member.userId);
                    if (rtcStream != null) {
                        rtcChannel.participants.remove(rtcStream);
                        notifyOtherLeft(rtcChannel, rtcStream, false);
                    } else {
                        error(TAG, "No such member");
                    }
                } else {
                    error(TAG, "The conference number is wrong.");
                }
            }
        } else if (confNotification.type == 8) {
            JRTCChannelImpl rtcChannel = getChannelByHandle(confNotification.participantInfo.confId);
            if (rtcChannel != null) {
                if (confNotification.participantInfo.number == rtcChannel.confNumber) {
                    // Updates the existing stream's audio, video and role in place rather than
                    // replacing it.
                    ConfEvents.ConfNotification.ParticipantChangedInfo changedInfo = confNotification.participantInfo;
                    RtcStream rtcStream = rtcChannel.findParticipant(changedInfo.userId);
                    if (rtcStream != null) {
                        rtcStream.setAudioOn(hasAudio(changedInfo.state));
                        rtcStream.setVideoOn(hasVideo(changedInfo.state));
                        rtcStream.setType(convertMemberRole(changedInfo.role));
                        notifyUserUpdate(rtcChannel, rtcStream, false);
                    } else {
                        error(TAG, "No such member");
                    }
                } else {
                    error(TAG, "The conference number is wrong.");
                }
            }
        } else if (confNotification.type == 9) {
            JRTCChannelImpl rtcChannel = getChannelByHandle(confNotification.volumeInfo.confId);
            if (rtcChannel != null) {
                if (confNotification.volumeInfo.number == rtcChannel.confNumber) {
                    ConfEvents.ConfNotification.VolumeInfo volumeInfo = confNotification.volumeInfo;
                    // The volumes map is keyed by userId. Each raw volume becomes a 0..4 level,
                    // and a callback fires only when the level changes and volumeChangeNotify is
                    // set. For example, raw 45 gives level 1, a later 48 stays 1 with no callback,
                    // and 72 gives 3 with a callback. The level is stored even when notifications
                    // are off.
                    for (String key : volumeInfo.volumes.keySet()) {
                        RtcStream rtcStream = rtcChannel.findParticipant(key);
                        if (rtcStream != null) {
                            int volume = convertVolumeLevel(volumeInfo.volumes.get(key));
                            if (rtcStream.getVolumeStatus() != volume) {
                                rtcStream.setVolumeStatus(volume);
                                if (rtcChannel.channelConfig.volumeChangeNotify == true) {
                                    notifyVolumeChange(rtcChannel, rtcStream, false);
                                }
                            }

                        } else {
                            error(TAG, "No such member");
                        }
                    }
                } else {
                    error(TAG, "The conference number is wrong.");
                }

            }
        } else if (confNotification.type == 10) {
            JRTCChannelImpl rtcChannel = getChannelByHandle(confNotification.errorInfo.confId);
            if (rtcChannel != null) {
                // A channel error is reported to handlers as a self-leave with reason 1008, the
                // same code convertErrorCode gives for 2400. After that, leaveChannel is called
                // for the channel id.
                notifySelfLeft(rtcChannel, 1008, false);
                leaveChannel(rtcChannel.channelId);
            }
        } else if (confNotification.type == 11) {
            JRTCChannelImpl rtcChannel = getChannelByHandle(confNotification.propertyInfo.confId);
            // Type 11 has no confNumber check. The channel update below is sent whether or not the
            // sharer changed.
            if (rtcChannel == null) {
                return;
            }
            if (!TextUtils.equals(rtcChannel.screenUserId, confNotification.propertyInfo.screenUserId)) {
                // Only when the local user was the previous sharer: the count includes this
                // channel, whose screenUserId is still the old value. For example, two channels
                // with sharers give num 2 and capture continues. This channel alone gives num 1
                // and local screen capture is turned off.
                if (TextUtils.equals(rtcChannel.selfUid, rtcChannel.screenUserId)) {
                    int num = 0;
                    for (JRTCChannelImpl each : channels.values()) {
                        if (!TextUtils.isEmpty(each.screenUserId)) {
                            num++;
                        }
                    }
                    if (num <= 1) {
                        rtcChannel.toggleScreenCapture(false);
                    }
                }
                // The new sharer is copied into both the channel and channelInfo, so the
                // notifyChannelUpdate below carries it.
                rtcChannel.remoteScreenUserId = confNotification.propertyInfo.screenUri;
                rtcChannel.screenUserId = confNotification.propertyInfo.screenUserId;
                rtcChannel.channelInfo.screenUserId = rtcChannel.screenUserId;
            }
            notifyChannelUpdate(rtcChannel, false);
        } else if (confNotification.type == 12) {
            JRTCChannelImpl rtcChannel = getChannelByHandle(confNotification.dataInfo.confId);
            if (rtcChannel != null) {
                if (confNotification.dataInfo.number == rtcChannel.confNumber) {
                    try {
                        // dataType is expected to hold a JSON object with MESSAGE_TYPE and
                        // MESSAGE_SENDER; optString returns an empty string for either key when it
                        // is missing. The message is delivered only when the sender is a current
                        // participant.
                        JSONObject jsonObject = new JSONObject(confNotification.dataInfo.dataType);
                        String msgType = jsonObject.optString("MESSAGE_TYPE");
                        String sender = jsonObject.optString("MESSAGE_SENDER");
                        RtcStream stream = rtcChannel.findParticipant(sender);
                        if (stream != null) {
                            notifyMessageReceived(rtcChannel, msgType, confNotification.dataInfo.content, sender, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 非 JSON 内容时按文本消息处理，且 sender 不为空
                        RtcStream stream = rtcChannel.findParticipant(confNotification.dataInfo.senderId);
                        if (stream != null && !TextUtils.isEmpty(confNotification.dataInfo.senderId)) {
                            notifyMessageReceived(rtcChannel, "text", confNotification.dataInfo.content, confNotification.dataInfo.senderId, false);
                        }
                    }
                } else {
                    error(TAG, "The conference number is wrong.");
                }
            }
        } else if (confNotification.type == 17) {
            JRTCChannelImpl rtcChannel = getChannelByHandle(confNotification.networkStatusInfo.confId);
            if (rtcChannel != null) {
                if (confNotification.networkStatusInfo.number == rtcChannel.confNumber) {
                    // Each entry updates one participant's network status and sends a user update.
                    // Entries for users not in the channel are skipped without logging.
                    for (ConfEvents.ConfNotification.NetworkStatusItem netStatusItem : confNotification.networkStatusInfo.statusList) {
                        RtcStream rtcStream = rtcChannel.findParticipant(netStatusItem.userId);
                        if (rtcStream != null) {
                            rtcStream.setNetStatus(netStatusItem.networkStatus);
                            notifyUserUpdate(rtcChannel, rtcStream, false);
                        }
                    }
                } else {
                    error(TAG, "The conference number is wrong.");
                }
            }
        }
    }

    /**
     * A linear scan of the map that returns the first channel, in join order, whose conferenceId
     * equals the handle. It returns null when none matches.
     */
    private JRTCChannelImpl getChannelByHandle(long handle) {
        JRTCChannelImpl rtcChannel = null;
        for (JRTCChannelImpl imp : channels.values()) {
            if (imp.conferenceId == handle) {
                rtcChannel = imp;
                break;
            }
        }
        return rtcChannel;
    }

    /**
     * Acts only on a channel in state 1; any other state is logged and dropped. Success moves the
     * channel to state 2. Failure removes it from the map and moves it to state 0. Handlers
     * receive getSelfUserInfo after the state change. The async flag decides whether postOrRun
     * runs the work now or posts it.
     */
    void notifySelfJoined(final JRTCChannelImpl channel, final boolean success, final int reason, boolean async) {
        info(TAG, "async:%b notifyJoin", async);
        HandlerScheduler.getInstance().postOrRun(new Runnable() {

            @Override
            public void run() {
                if (channel.state != 1) {
                    error(TAG, "Notification join, the status is abnormal %d", channel.state);
                    return;
                }
                info(TAG, "Join result: %b reason: %d", success, reason);
                if (success) {
                    channel.changeState(2, true);
                } else {
                    channels.remove(channel.channelId);
                    channel.changeState(0, true);
                }
                for (JRTCEventHandler handler : eventHandlers) {
                    handler.onSelfJoined(channel.channelId, success, reason, channel.getSelfUserInfo());
                }
            }
        }, async);
    }

    /**
     * The map entry is removed at once on the calling thread, even when async is true. The
     * runnable then skips a channel already in state 0, so a second leave for the same channel
     * produces no callback.
     */
    void notifySelfLeft(final JRTCChannelImpl channel, final int reason, boolean async) {
        info(TAG, "async:%b notifyLeave", async);
        channels.remove(channel.channelId);
        HandlerScheduler.getInstance().postOrRun(new Runnable() {

            @Override
            public void run() {
                if (channel.state == 0) {
                    error(TAG, "notify leave, the status is abnormal %d", channel.state);
                    return;
                }
                info(TAG, "leave reason:%d", reason);
                channel.changeState(0, true);
                for (JRTCEventHandler handler : eventHandlers) {
                    handler.onSelfLeft(channel.channelId, reason);
                }
            }
        }, async);
    }


    /**
     * Has no state check. Handlers get previousState before currentState, the reverse of this
     * method's parameter order.
     */
    void notifySelfJoinStateChange(final JRTCChannelImpl channel, final int currentState, final int previousState, boolean async) {
        info(TAG, "async:%b notifySelfJoinStateChange", async);
        HandlerScheduler.getInstance().postOrRun(new Runnable() {

            @Override
            public void run() {
                info(TAG, "State change %d->%d", previousState, currentState);
                for (JRTCEventHandler handler : eventHandlers) {
                    handler.onSelfJoinStateChange(channel.channelId, previousState, currentState);
                }
            }
        }, async);
    }

    /**
     * Dropped unless the channel is in state 2. It sends the channel's shared channelInfo object.
     */
    void notifyChannelUpdate(final JRTCChannelImpl channel, boolean async) {
        info(TAG, "async:%b notifyChannelUpdate", async);
        HandlerScheduler.getInstance().postOrRun(new Runnable() {
            @Override
            public void run() {
                if (channel.state != 2) {
                    error(TAG, "Attribute change, conference status is abnormal");
                    return;
                }
                info(TAG, "Attribute change");

                for (JRTCEventHandler handler : eventHandlers) {
                    handler.onChannelUpdate(channel.channelId, channel.channelInfo);
                }
            }
        }, async);

    }

    /**
     * Dropped unless the channel is in state 2. This is why the join path calls notifySelfJoined
     * synchronously first.
     */
    private void notifyOtherJoined(final JRTCChannelImpl channel, final RtcStream rtcStream, boolean async) {
        info(TAG, "async:%b notifyOtherJoined", async);
        HandlerScheduler.getInstance().postOrRun(new Runnable() {

            @Override
            public void run() {
                if (channel.state != 2) {
                    error(TAG, "User joins, the conference status is abnormal.");
                    return;
                }
                info(TAG, "User joins %s", rtcStream.getUserId());
                for (JRTCEventHandler handler : eventHandlers) {
                    handler.onOtherJoined(channel.channelId, channel.getUserInfo(rtcStream));
                }
            }
        }, async);
    }

    private void notifyOtherLeft(final JRTCChannelImpl channel, final RtcStream rtcStream, boolean async) {
        info(TAG, "async:%b notifyOtherLeft", async);
        HandlerScheduler.getInstance().postOrRun(new Runnable() {

            @Override
            public void run() {
                if (channel.state != 2) {
                    error(TAG, "The user leaves, the conference status is abnormal.");
                    return;
                }
                info(TAG, "User leaves %s", rtcStream.getUserId());
                for (JRTCEventHandler handler : eventHandlers) {
                    handler.onOtherLeft(channel.channelId, channel.getUserInfo(rtcStream));
                }
            }
        }, async);
    }

    /**
     * Besides requiring state 2, it drops the update when the stream has left the participant list
     * by the time it runs, for example after a type 7 removal.
     */
    void notifyUserUpdate(final JRTCChannelImpl channel, final RtcStream rtcStream, boolean async) {
        info(TAG, "async:%b notifyUserUpdate", async);
        HandlerScheduler.getInstance().postOrRun(new Runnable() {

            @Override
            public void run() {
                if (channel.state != 2) {
                    error(TAG, "User update, conference status is abnormal");
                    return;
                }
                if (!channel.participants.contains(rtcStream)) {
                    return;
                }
                info(TAG, "User update %s", rtcStream.getUserId());
                for (JRTCEventHandler handler : eventHandlers) {
                    handler.onUserUpdate(channel.channelId, channel.getUserInfo(rtcStream));
                }
            }
        }, async);
    }

    /**
     * Dropped unless the channel is in state 2. Handlers receive the sender before the message
     * type and content.
     */
    private void notifyMessageReceived(final JRTCChannelImpl channel, final String msgType, final String content, final String sender, boolean async) {
        info(TAG, "async:%b notifyMessageReceived", async);
        HandlerScheduler.getInstance().postOrRun(new Runnable() {

            @Override
            public void run() {
                if (channel.state != 2) {
                    error(TAG, "Received a message, the conference status is abnormal");
                    return;
                }
                info(TAG, "Received message sent by: %s type: %s content: %s", sender, msgType, content);
                for (JRTCEventHandler eventHandler : eventHandlers) {
                    eventHandler.onMessageReceived(channel.channelId, sender, msgType, content);
                }
            }
        }, async);
    }

    /**
     * The volume is read again when the runnable runs. If the work is posted, a level set in the
     * meantime is what gets reported.
     */
    private void notifyVolumeChange(final JRTCChannelImpl channel, final RtcStream stream, boolean async) {
        info(TAG, "volume change %s volume:%d", stream.getUserId(), stream.getVolumeStatus());
        HandlerScheduler.getInstance().postOrRun(new Runnable() {

            @Override
            public void run() {
                if (channel.state != 2) {
                    error(TAG, "volume change, the conference status is abnormal");
                    return;
                }
                info(TAG, "volume change %s volume:%d", stream.getUserId(), stream.getVolumeStatus());
                for (JRTCEventHandler eventHandler : eventHandlers) {
                    eventHandler.onVolumeChange(channel.channelId, stream.getUserId(), stream.getVolumeStatus());
                }
            }
        }, async);
    }

    /**
     * Tests the highest bit first. For example, 0x600 gives 1, 0x300 gives 2, 0x100 gives 3, and a
     * value with none of the three bits, such as 0xFF, gives 0.
     */
    private int convertMemberRole(int type) {
        if ((type & 0x400) > 0) {
            return 1;
        } else if ((type & 0x200) > 0) {
            return 2;
        } else if ((type & 0x100) > 0) {
            return 3;
        }
        return 0;
    }

    /**
     * A fixed table from core reason codes to SDK codes. For example, 2400 maps to 1008, and any
     * unlisted code, such as 9999, maps to 100.
     */
    private int convertErrorCode(int code) {
        switch (code) {
            case 0:
                return 0;
            case 2001:
                return 1009;
            case 2005:
                return 1004;
            case 2103:
                return 1001;
            case 2106:
                return 1005;
            case 2108:
                return 3;
            case 2400:
                return 1008;
            default:
                return 100;
        }
    }

    /**
     * Bands the raw volume into levels: [0,30) gives 0, [30,50) gives 1, [50,70) gives 2 and
     * [70,80) gives 3. Everything else, 80 and above or negative, gives 4. For example, 29 gives 0
     * and 30 gives 1.
     */
    private int convertVolumeLevel(int volume) {
        if (volume >= 0 && volume < 30) {
            return 0;
        } else if (volume >= 30 && volume < 50) {
            return 1;
        } else if (volume >= 50 && volume < 70) {
            return 2;
        } else if (volume >= 70 && volume < 80) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Always sends the channel update synchronously.
     */
    private void notifyChannelUpdateDefault(JRTCChannelImpl rtcChannel) {
        notifyChannelUpdate(rtcChannel, false);
    }

    private boolean hasAudio(int flags) {
        return (flags & 8) > 0;
    }

    private boolean hasVideo(int flags) {
        return (flags & 4) > 0;
    }

    @Override
    public void onZmfNotify(String name, int eventType, String data) {
        info(TAG, "name=%s cookie:%d info=%s", name, eventType, data == null ? "" : data);
        NotifyConstants.ZmfNotification zmfNotification = new NotifyConstants().new ZmfNotification(name, data);
        if (zmfNotification.kind == 1) {
            notifyRenderReceived(zmfNotification.renderInfo.renderId, false);
        } else if (zmfNotification.kind == 2) {
            notifyRenderStart(zmfNotification.renderStartInfo.renderId, false);
        } else if (zmfNotification.kind == 3) {
            notifyVideoError(zmfNotification.videoError.errorMessage, false);
        } else if (zmfNotification.kind == 4) {
            mediaController.restartAudio();
        }
    }

    /**
     * Runs on the calling thread without the scheduler or any channel state check.
     */
    void notifyNeedKeyFrame() {
        info(TAG, "need key frame");
        for (JRTCEventHandler eventHandler : eventHandlers) {
            eventHandler.onNeedKeyFrame();
        }
    }

    /**
     * The local camera is rebound in every channel whose config publishes local video before
     * handlers are told the camera changed.
     */
    void notifyCameraUpdate(boolean async) {
        info(TAG, "async:%b notifyCameraUpdate", async);
        HandlerScheduler.getInstance().postOrRun(new Runnable() {
            @Override
            public void run() {
                info(TAG, "Camera change");
                for (JRTCChannelImpl imp : channels.values()) {
                    if(imp.channelConfig.publishLocalVideo == true) {
                        imp.bindLocalCamera();
                    }
                }
                for (JRTCEventHandler eventHandler : eventHandlers) {
                    eventHandler.onCameraUpdate();
                }
            }
        }, async);
    }

    /**
     * No channel is involved, so no state check applies. The new route value goes to every
     * handler.
     */
    void notifyAudioOutputTypeChange(final int audioType, boolean async) {
        info(TAG, "async:%b notifyAudioOutputTypeChange", async);
        HandlerScheduler.getInstance().postOrRun(new Runnable() {
            @Override
            public void run() {
                info(TAG, "audio route change " + audioType);
                for (JRTCEventHandler eventHandler : eventHandlers) {
                    eventHandler.onAudioOutputTypeChange(audioType);
                }
            }
        }, async);
    }

    /**
     * Dropped when no canvas matches the render id. The same rule applies to notifyRenderStart and
     * notifyVideoError.
     */
    private void notifyRenderReceived(final String renderId, boolean async) {
        info(TAG, "async:%b notifyRenderReceived", async);
        HandlerScheduler.getInstance().postOrRun(new Runnable() {
            @Override
            public void run() {
                JRTCVideoCanvas videoCanvas = mediaController.findVideoCanvas(renderId);
                if (videoCanvas == null) {
                    error(TAG, "Render object not found");
                    return;
                }
                info(TAG, "Received rendering data " + renderId);
                for (JRTCEventHandler eventHandler : eventHandlers) {
                    eventHandler.onRenderReceived(videoCanvas);
                }
            }
        }, async);
    }

    private void notifyRenderStart(final String renderId, boolean async) {
        info(TAG, "async:%b notifyRenderStart", async);
        HandlerScheduler.getInstance().postOrRun(new Runnable() {
            @Override
            public void run() {
                JRTCVideoCanvas videoCanvas = mediaController.findVideoCanvas(renderId);
                if (videoCanvas == null) {
                    error(TAG, "Render object not found");
                    return;
                }
                info(TAG, "Start of rendering");
                for (JRTCEventHandler eventHandler : eventHandlers) {
                    eventHandler.onRenderStart(videoCanvas);
                }
            }
        }, async);
    }

    private void notifyVideoError(final String renderId, boolean async) {
        info(TAG, "async:%b notifyVideoError", async);
        HandlerScheduler.getInstance().postOrRun(new Runnable() {
            @Override
            public void run() {
                JRTCVideoCanvas videoCanvas = mediaController.findVideoCanvas(renderId);
                if (videoCanvas == null) {
                    error(TAG, "Render object not found");
                    return;
                }
                info(TAG, "video error");
                for (JRTCEventHandler eventHandler : eventHandlers) {
                    eventHandler.onVideoError(videoCanvas);
                }
            }
        }, async);
    }

    /**
     * Maps NetworkMonitor types to core types: 2 gives 0, 1 gives 256, 3 gives 2304, and any other
     * value gives -2.
     */
    private int convertNetType(int type) {
        if (type == 2) {
            return 0;
        } else if (type == 1) {
            return 256;
        } else if (type == 3) {
            return 2304;
        }
        return -2;
    }

    @Override
    public void onNetChange(int newNet, int oldNet) {
        info(TAG, "onNetChange");
        CaptureOptions.NetworkChangeRequest networkChangeRequest = new CaptureOptions.NetworkChangeRequest();
        networkChangeRequest.type = 0;
        networkChangeRequest.oldNetType = convertNetType(oldNet);
        networkChangeRequest.newNetType = convertNetType(newNet);
        MtcEngine.getInstance().onNetworkChanged(networkChangeRequest);
    }

}
