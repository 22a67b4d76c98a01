/*
 * Exposes the one-to-one call functions as static methods that each forward their arguments in the
 * same order to MtcCallJNI and return the native result unchanged. The id returned by Mtc_CallJ is
 * the handle that every other method takes as callId. None of the methods keep state or check
 * arguments on the Java side.
 */
package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcCallJNI for one-to-one calls. Mtc_CallJ returns the new call id, or
 * ZMAXUINT when no call was started; the other requests return ZOK or a failure code, and the call's
 * progress arrives later as the MtcCall notifications in MtcCallConstants.
 */
public class MtcCall implements MtcCallConstants {
  /**
   * As a Java int, ZMAXUINT (0xFFFFFFFF) reads as -1, and any id from 0x80000000 up is negative
   * too, so the result must be compared with ZMAXUINT by equality, not by sign.
   */
  public static int Mtc_CallJ(String uri, long cookie, String info) { return MtcCallJNI.Mtc_CallJ(uri, cookie, info); }
  /**
   * Takes a callId already known to the engine; audio and video are passed as two separate flags.
   */
  public static int Mtc_CallAnswer(int callId, long cookie, boolean audio, boolean video) { return MtcCallJNI.Mtc_CallAnswer(callId, cookie, audio, video); }
  public static int Mtc_CallAlert(int callId, long cookie, int alertType, boolean withMedia) { return MtcCallJNI.Mtc_CallAlert(callId, cookie, alertType, withMedia); }
  public static int Mtc_CallTerm(int callId, int reason, String desc) { return MtcCallJNI.Mtc_CallTerm(callId, reason, desc); }
  public static int Mtc_CallDtmf(int callId, int dtmfType, boolean inBand) { return MtcCallJNI.Mtc_CallDtmf(callId, dtmfType, inBand); }
  public static int Mtc_CallInfo(int callId, String info) { return MtcCallJNI.Mtc_CallInfo(callId, info); }
  public static int Mtc_CallSendStreamData(int callId, boolean video, String type, String data) { return MtcCallJNI.Mtc_CallSendStreamData(callId, video, type, data); }
  public static String Mtc_CallGetName(int callId) { return MtcCallJNI.Mtc_CallGetName(callId); }
  public static boolean Mtc_CallHasVideo(int callId) { return MtcCallJNI.Mtc_CallHasVideo(callId); }
  public static String Mtc_CallGetPeerUri(int callId) { return MtcCallJNI.Mtc_CallGetPeerUri(callId); }
  public static String Mtc_CallGetPeerDisplayName(int callId) { return MtcCallJNI.Mtc_CallGetPeerDisplayName(callId); }
  public static int Mtc_CallCameraAttach(int callId, String camera) { return MtcCallJNI.Mtc_CallCameraAttach(callId, camera); }
  public static int Mtc_CallCameraDetach(int callId) { return MtcCallJNI.Mtc_CallCameraDetach(callId); }
  public static int Mtc_CallSetMicMute(int callId, boolean mute) { return MtcCallJNI.Mtc_CallSetMicMute(callId, mute); }
  public static int Mtc_CallSetSpkMute(int callId, boolean mute) { return MtcCallJNI.Mtc_CallSetSpkMute(callId, mute); }
  public static int Mtc_CallVideoSetSend(int callId, int state) { return MtcCallJNI.Mtc_CallVideoSetSend(callId, state); }
  /**
   * fileType is a short, so an int constant passed here needs an explicit cast.
   */
  public static int Mtc_CallRecCallStart(int callId, String fileName, short fileType) { return MtcCallJNI.Mtc_CallRecCallStart(callId, fileName, fileType); }
  public static int Mtc_CallRecCallStop(int callId) { return MtcCallJNI.Mtc_CallRecCallStop(callId); }
  /**
   * Records received video at the given width and height; Mtc_CallRecSendVideoStart below does the
   * same for sent video, and each has its own Stop.
   */
  public static int Mtc_CallRecRecvVideoStart(int callId, String fileName, int width, int height, String info) { return MtcCallJNI.Mtc_CallRecRecvVideoStart(callId, fileName, width, height, info); }
  public static int Mtc_CallRecRecvVideoStop(int callId) { return MtcCallJNI.Mtc_CallRecRecvVideoStop(callId); }
  public static int Mtc_CallRecSendVideoStart(int callId, String fileName, int width, int height, String info) { return MtcCallJNI.Mtc_CallRecSendVideoStart(callId, fileName, width, height, info); }
  public static int Mtc_CallRecSendVideoStop(int callId) { return MtcCallJNI.Mtc_CallRecSendVideoStop(callId); }
  /**
   * The audio, video and MPT statistics come back as strings; this method does no parsing of them.
   */
  public static String Mtc_CallGetAudioStat(int callId) { return MtcCallJNI.Mtc_CallGetAudioStat(callId); }
  public static String Mtc_CallGetVideoStat(int callId) { return MtcCallJNI.Mtc_CallGetVideoStat(callId); }
  public static String Mtc_CallGetMptStat(int callId) { return MtcCallJNI.Mtc_CallGetMptStat(callId); }
}
