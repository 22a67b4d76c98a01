/*
 * Declares the native half of MtcCall with no Java logic. Each jargN is the parameter in the same
 * position of the MtcCall wrapper.
 */
package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcCall. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcCallJNI {
  /**
   * jarg2 is the 64-bit cookie, so it keeps the full long value that the caller passed to
   * Mtc_CallJ.
   */
  public final static native int Mtc_CallJ(String jarg1, long jarg2, String jarg3);
  /**
   * Worked mapping: jarg1 is callId, jarg2 cookie, jarg3 audio and jarg4 video, as in
   * MtcCall.Mtc_CallAnswer.
   */
  public final static native int Mtc_CallAnswer(int jarg1, long jarg2, boolean jarg3, boolean jarg4);
  public final static native int Mtc_CallAlert(int jarg1, long jarg2, int jarg3, boolean jarg4);
  public final static native int Mtc_CallTerm(int jarg1, int jarg2, String jarg3);
  public final static native int Mtc_CallDtmf(int jarg1, int jarg2, boolean jarg3);
  public final static native int Mtc_CallInfo(int jarg1, String jarg2);
  /**
   * jarg3 and jarg4 are the type and data strings; the boolean before them selects video.
   */
  public final static native int Mtc_CallSendStreamData(int jarg1, boolean jarg2, String jarg3, String jarg4);
  public final static native String Mtc_CallGetName(int jarg1);
  public final static native boolean Mtc_CallHasVideo(int jarg1);
  public final static native String Mtc_CallGetPeerUri(int jarg1);
  public final static native String Mtc_CallGetPeerDisplayName(int jarg1);
  public final static native int Mtc_CallCameraAttach(int jarg1, String jarg2);
  public final static native int Mtc_CallCameraDetach(int jarg1);
  public final static native int Mtc_CallSetMicMute(int jarg1, boolean jarg2);
  public final static native int Mtc_CallSetSpkMute(int jarg1, boolean jarg2);
  public final static native int Mtc_CallVideoSetSend(int jarg1, int jarg2);
  /**
   * jarg3 is a short here, unlike the int type arguments elsewhere in the class.
   */
  public final static native int Mtc_CallRecCallStart(int jarg1, String jarg2, short jarg3);
  public final static native int Mtc_CallRecCallStop(int jarg1);
  public final static native int Mtc_CallRecRecvVideoStart(int jarg1, String jarg2, int jarg3, int jarg4, String jarg5);
  public final static native int Mtc_CallRecRecvVideoStop(int jarg1);
  public final static native int Mtc_CallRecSendVideoStart(int jarg1, String jarg2, int jarg3, int jarg4, String jarg5);
  public final static native int Mtc_CallRecSendVideoStop(int jarg1);
  public final static native String Mtc_CallGetAudioStat(int jarg1);
  public final static native String Mtc_CallGetVideoStat(int jarg1);
  public final static native String Mtc_CallGetMptStat(int jarg1);
}
