/*
 * Declares the package-private per-channel operations behind JRTCEngine.getChannel(channelId):
 * joining and leaving, publishing, muting and subscribing streams, messaging, statistics and
 * screen sharing, mostly returning an int code.
 */
package com.zenrimex.cloud.jrtc;

/**
 * JRTCChannel.
 */
abstract class JRTCChannel {
  /**
   * Uses the engine's class name, so channel log lines share the engine's tag.
   */
  final static String TAG = JRTCEngine.class.getSimpleName();

  abstract int joinChannel(JRTCChannelConfig config);

  abstract int leaveChannel();

  abstract int enableAudioOutput(boolean enable);

  abstract int requestVideo(RtcStream rtcStream, int stream);

  abstract JRTCVideoCanvas playVideoStream(String userId, boolean play, int pictureSize, int renderType);

  abstract int subscribeParticipantAudio(String userId, boolean stop);

  abstract int publishAudioStream(boolean publish);

  abstract int publishVideoStream(boolean publish);

  abstract int muteLocalAudioStream(boolean mute);

  abstract String getStatistics();

  abstract int sendMessage(String msg, String extraInfo);

  abstract int enableScreenShare(boolean enable, JRTCEngine.ScreenShareParam param);

  abstract JRTCVideoCanvas startScreenShareVideo(int width, int height);

  abstract void stopScreenShareVideo();
}
