/*
 * Exposes static getters and setters for call settings kept behind MtcCallDbJNI, covering audio
 * processing, codec lists, video size and rate control, per-feature send and receive flags with
 * ids, ports, SRTP and session options. Each method is a one-line forwarder that passes its
 * arguments to the same-named MtcCallDbJNI method and returns that method's result unchanged, with
 * no validation, caching or state in this class. Setters take plain values and return an int from
 * the lower layer. Most getters return their value directly, while getters for several values at
 * once take caller-supplied MtcNumber objects to receive them. The one argument conversion is in
 * Mtc_CallDbGetAdaptiveAspect, which passes the raw pointer from SWIGTYPE_p_float.getCPtr instead
 * of the wrapper object.
 */
package com.cyvabex.cloud.lemon;

/**
 * The class has no fields, so nothing here keeps settings between calls and every read goes back
 * through MtcCallDbJNI; implementing MtcCallDbConstants lets that interface's constants be used
 * unqualified here and through this type.
 */
public class MtcCallDb implements MtcCallDbConstants {
  /**
   * Nothing is cached, so each call reads through MtcCallDbJNI again, and a value written by
   * Mtc_CallDbSetDtmfPayload shows up here only as far as that layer stores it.
   */
  public static int Mtc_CallDbGetDtmfPayload() {
    return MtcCallDbJNI.Mtc_CallDbGetDtmfPayload();
  }

  /**
   * The payload value reaches MtcCallDbJNI unchecked, so any range rule lives below this class;
   * the int returned is that layer's result and should be checked by the caller rather than taken
   * as success.
   */
  public static int Mtc_CallDbSetDtmfPayload(int dtmfPayload) {
    return MtcCallDbJNI.Mtc_CallDbSetDtmfPayload(dtmfPayload);
  }

  public static boolean Mtc_CallDbGetDtmfWatch() {
    return MtcCallDbJNI.Mtc_CallDbGetDtmfWatch();
  }

  public static int Mtc_CallDbSetDtmfWatch(boolean dtmfWatch) {
    return MtcCallDbJNI.Mtc_CallDbSetDtmfWatch(dtmfWatch);
  }

  /**
   * The Ars enable flag and the voice range at 29 are set by separate calls, and no order between
   * them is enforced here.
   */
  public static int Mtc_CallDbSetArsEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetArsEnable(enable);
  }

  public static boolean Mtc_CallDbGetArsEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetArsEnable();
  }

  /**
   * min and max are passed as given; nothing here checks that min is not above max, so a reversed
   * pair such as min 50, max 20 reaches the lower layer unchanged.
   */
  public static int Mtc_CallDbSetVoiceArsParam(int min, int max) {
    return MtcCallDbJNI.Mtc_CallDbSetVoiceArsParam(min, max);
  }

  /**
   * Unlike the setter, this takes two MtcNumber objects instead of returning values, so the read
   * values come back through them and the int return stays free for the lower layer's result;
   * callers create both objects before the call.
   */
  public static int Mtc_CallDbGetVoiceArsParam(MtcNumber min, MtcNumber max) {
    return MtcCallDbJNI.Mtc_CallDbGetVoiceArsParam(min, max);
  }

  /**
   * The read side uses MtcNumber objects while Mtc_CallDbSetAudioQos writes the same four settings
   * as booleans, so values come back numeric; the argument order codecAccept, codecQos, netAccept,
   * netQos is the same on both calls.
   */
  public static int Mtc_CallDbGetAudioQos(MtcNumber codecAccept, MtcNumber codecQos, MtcNumber netAccept, MtcNumber netQos) {
    return MtcCallDbJNI.Mtc_CallDbGetAudioQos(codecAccept, codecQos, netAccept, netQos);
  }

  public static int Mtc_CallDbSetAudioQos(boolean codecAccept, boolean codecQos, boolean netAccept, boolean netQos) {
    return MtcCallDbJNI.Mtc_CallDbSetAudioQos(codecAccept, codecQos, netAccept, netQos);
  }

  /**
   * The audio processing blocks from here to 154 share one shape: a boolean enable pair and a
   * short mode pair, and the Agc and RxAgc blocks also carry a short target; enable and mode
   * travel in separate calls, so setting a mode alone passes no enable value down.
   */
  public static int Mtc_CallDbSetAecEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetAecEnable(enable);
  }

  public static boolean Mtc_CallDbGetAecEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetAecEnable();
  }

  /**
   * mode is a short passed straight through; its allowed values are not checked in this class.
   */
  public static int Mtc_CallDbSetAecMode(short mode) {
    return MtcCallDbJNI.Mtc_CallDbSetAecMode(mode);
  }

  public static short Mtc_CallDbGetAecMode() {
    return MtcCallDbJNI.Mtc_CallDbGetAecMode();
  }

  public static int Mtc_CallDbSetVadEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVadEnable(enable);
  }

  public static boolean Mtc_CallDbGetVadEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetVadEnable();
  }

  public static int Mtc_CallDbSetVadMode(short mode) {
    return MtcCallDbJNI.Mtc_CallDbSetVadMode(mode);
  }

  public static short Mtc_CallDbGetVadMode() {
    return MtcCallDbJNI.Mtc_CallDbGetVadMode();
  }

  public static int Mtc_CallDbSetAgcEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetAgcEnable(enable);
  }

  public static boolean Mtc_CallDbGetAgcEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetAgcEnable();
  }

  public static int Mtc_CallDbSetAgcMode(short mode) {
    return MtcCallDbJNI.Mtc_CallDbSetAgcMode(mode);
  }

  public static short Mtc_CallDbGetAgcMode() {
    return MtcCallDbJNI.Mtc_CallDbGetAgcMode();
  }

  /**
   * The Agc target is a short like the mode, and it is read and written separately from both the
   * enable flag and the mode.
   */
  public static int Mtc_CallDbSetAgcTarget(short target) {
    return MtcCallDbJNI.Mtc_CallDbSetAgcTarget(target);
  }

  public static short Mtc_CallDbGetAgcTarget() {
    return MtcCallDbJNI.Mtc_CallDbGetAgcTarget();
  }

  /**
   * The Rx blocks reach MtcCallDbJNI methods distinct from their non-Rx counterparts, so
   * Mtc_CallDbSetRxAgcEnable and Mtc_CallDbSetAgcEnable pass down independent values and each side
   * must be set on its own.
   */
  public static int Mtc_CallDbSetRxAgcEnable(boolean rxAgcEnable) {
    return MtcCallDbJNI.Mtc_CallDbSetRxAgcEnable(rxAgcEnable);
  }

  public static boolean Mtc_CallDbGetRxAgcEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetRxAgcEnable();
  }

  public static int Mtc_CallDbSetRxAgcMode(short rxAgcMode) {
    return MtcCallDbJNI.Mtc_CallDbSetRxAgcMode(rxAgcMode);
  }

  public static short Mtc_CallDbGetRxAgcMode() {
    return MtcCallDbJNI.Mtc_CallDbGetRxAgcMode();
  }

  public static int Mtc_CallDbSetRxAgcTarget(short rxAgcTarget) {
    return MtcCallDbJNI.Mtc_CallDbSetRxAgcTarget(rxAgcTarget);
  }

  public static short Mtc_CallDbGetRxAgcTarget() {
    return MtcCallDbJNI.Mtc_CallDbGetRxAgcTarget();
  }

  public static int Mtc_CallDbSetAnrEnable(boolean anrEnable) {
    return MtcCallDbJNI.Mtc_CallDbSetAnrEnable(anrEnable);
  }

  public static boolean Mtc_CallDbGetAnrEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetAnrEnable();
  }

  public static int Mtc_CallDbSetAnrMode(short anrMode) {
    return MtcCallDbJNI.Mtc_CallDbSetAnrMode(anrMode);
  }

  public static short Mtc_CallDbGetAnrMode() {
    return MtcCallDbJNI.Mtc_CallDbGetAnrMode();
  }

  /**
   * RxAnr mirrors Anr with its own enable and mode calls; unlike RxAgc it has no target.
   */
  public static int Mtc_CallDbSetRxAnrEnable(boolean rxAnrEnable) {
    return MtcCallDbJNI.Mtc_CallDbSetRxAnrEnable(rxAnrEnable);
  }

  public static boolean Mtc_CallDbGetRxAnrEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetRxAnrEnable();
  }

  public static int Mtc_CallDbSetRxAnrMode(short rxAnrMode) {
    return MtcCallDbJNI.Mtc_CallDbSetRxAnrMode(rxAnrMode);
  }

  public static short Mtc_CallDbGetRxAnrMode() {
    return MtcCallDbJNI.Mtc_CallDbGetRxAnrMode();
  }

  /**
   * Red is a single boolean pair with no mode or parameter beside it.
   */
  public static int Mtc_CallDbSetAudioRed(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetAudioRed(enable);
  }

  public static boolean Mtc_CallDbGetAudioRed() {
    return MtcCallDbJNI.Mtc_CallDbGetAudioRed();
  }

  /**
   * The write side takes two ints while Mtc_CallDbGetAudioJitterBuffer returns a String, so a
   * value set here does not come back in the same form and callers comparing the two must read the
   * returned text themselves.
   */
  public static int Mtc_CallDbSetAudioJitterBuffer(int adaptive, int param) {
    return MtcCallDbJNI.Mtc_CallDbSetAudioJitterBuffer(adaptive, param);
  }

  public static String Mtc_CallDbGetAudioJitterBuffer() {
    return MtcCallDbJNI.Mtc_CallDbGetAudioJitterBuffer();
  }

  /**
   * Supported codecs are listed in two steps: read this count, then call
   * Mtc_CallDbGetSuptAudioCodec per index; nothing here checks an index against the count, so what
   * an out-of-range index yields is decided below this class.
   */
  public static int Mtc_CallDbGetSuptAudioCodecCount() {
    return MtcCallDbJNI.Mtc_CallDbGetSuptAudioCodecCount();
  }

  public static String Mtc_CallDbGetSuptAudioCodec(int index) {
    return MtcCallDbJNI.Mtc_CallDbGetSuptAudioCodec(index);
  }

  /**
   * The configured list has a count of its own, separate from the supported list, and its entries
   * are addressed by a short priority rather than an int index, so a loop driven by this int count
   * must cast each step to short.
   */
  public static int Mtc_CallDbGetAudioCodecCount() {
    return MtcCallDbJNI.Mtc_CallDbGetAudioCodecCount();
  }

  public static String Mtc_CallDbGetAudioCodecByPriority(short priority) {
    return MtcCallDbJNI.Mtc_CallDbGetAudioCodecByPriority(priority);
  }

  /**
   * Codecs are named by String; passing the exact text returned by Mtc_CallDbGetSuptAudioCodec
   * avoids relying on a spelling this class cannot check.
   */
  public static int Mtc_CallDbSetAudioCodecEnable(String codec, boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetAudioCodecEnable(codec, enable);
  }

  /**
   * Nothing here compares priorities, so what happens when the given priority is already held by
   * another codec is decided by the lower layer.
   */
  public static int Mtc_CallDbSetAudioCodecByPriority(String codec, short priority) {
    return MtcCallDbJNI.Mtc_CallDbSetAudioCodecByPriority(codec, priority);
  }

  public static int Mtc_CallDbGetSpkDftVol() {
    return MtcCallDbJNI.Mtc_CallDbGetSpkDftVol();
  }

  /**
   * The volume value is passed unbounded; no range is enforced in this class.
   */
  public static int Mtc_CallDbSetSpkDftVol(int value) {
    return MtcCallDbJNI.Mtc_CallDbSetSpkDftVol(value);
  }

  /**
   * The video codec calls from here to 227 repeat the audio codec pattern: supported count and
   * index lookup, configured count, lookup by short priority, enable by name, and reorder by name
   * and priority.
   */
  public static int Mtc_CallDbGetSuptVideoCodecCount() {
    return MtcCallDbJNI.Mtc_CallDbGetSuptVideoCodecCount();
  }

  public static String Mtc_CallDbGetSuptVideoCodec(int index) {
    return MtcCallDbJNI.Mtc_CallDbGetSuptVideoCodec(index);
  }

  public static int Mtc_CallDbGetVideoCodecCount() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoCodecCount();
  }

  public static String Mtc_CallDbGetVideoCodecByPriority(short priority) {
    return MtcCallDbJNI.Mtc_CallDbGetVideoCodecByPriority(priority);
  }

  public static int Mtc_CallDbSetVideoCodecEnable(String codec, boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoCodecEnable(codec, enable);
  }

  public static int Mtc_CallDbSetVideoCodecByPriority(String codec, short priority) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoCodecByPriority(codec, priority);
  }

  /**
   * The An-prefixed video calls from here to 291 are stored through MtcCallDbJNI methods distinct
   * from the plain video bitrate, framerate and resolution calls at 293 to 323, so writing one
   * group through this class does not write the other.
   */
  public static boolean Mtc_CallDbGetAnUsePresetVideoParams() {
    return MtcCallDbJNI.Mtc_CallDbGetAnUsePresetVideoParams();
  }

  public static int Mtc_CallDbSetAnUsePresetVideoParams(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetAnUsePresetVideoParams(enable);
  }

  public static int Mtc_CallDbGetAnVideoSendLevel() {
    return MtcCallDbJNI.Mtc_CallDbGetAnVideoSendLevel();
  }

  public static int Mtc_CallDbSetAnVideoSendLevel(int value) {
    return MtcCallDbJNI.Mtc_CallDbSetAnVideoSendLevel(value);
  }

  public static int Mtc_CallDbGetAnVideoRecvLevel() {
    return MtcCallDbJNI.Mtc_CallDbGetAnVideoRecvLevel();
  }

  public static int Mtc_CallDbSetAnVideoRecvLevel(int value) {
    return MtcCallDbJNI.Mtc_CallDbSetAnVideoRecvLevel(value);
  }

  public static int Mtc_CallDbGetAnBitrateMode() {
    return MtcCallDbJNI.Mtc_CallDbGetAnBitrateMode();
  }

  public static int Mtc_CallDbSetAnBitrateMode(int value) {
    return MtcCallDbJNI.Mtc_CallDbSetAnBitrateMode(value);
  }

  public static int Mtc_CallDbGetAnVideoSendFramerate() {
    return MtcCallDbJNI.Mtc_CallDbGetAnVideoSendFramerate();
  }

  public static int Mtc_CallDbSetAnVideoSendFramerate(int value) {
    return MtcCallDbJNI.Mtc_CallDbSetAnVideoSendFramerate(value);
  }

  /**
   * Send resolution is read as width then height into two MtcNumber objects and written as two
   * ints in the same order, so a 640 by 480 setting is passed as (640, 480).
   */
  public static int Mtc_CallDbGetAnVideoSendResolution(MtcNumber width, MtcNumber height) {
    return MtcCallDbJNI.Mtc_CallDbGetAnVideoSendResolution(width, height);
  }

  public static int Mtc_CallDbSetAnVideoSendResolution(int width, int height) {
    return MtcCallDbJNI.Mtc_CallDbSetAnVideoSendResolution(width, height);
  }

  public static int Mtc_CallDbGetAnVideoRecvFramerate() {
    return MtcCallDbJNI.Mtc_CallDbGetAnVideoRecvFramerate();
  }

  public static int Mtc_CallDbSetAnVideoRecvFramerate(int value) {
    return MtcCallDbJNI.Mtc_CallDbSetAnVideoRecvFramerate(value);
  }

  /**
   * Receive resolution follows the same width-then-height order as send resolution but is kept by
   * its own calls.
   */
  public static int Mtc_CallDbGetAnVideoRecvResolution(MtcNumber width, MtcNumber height) {
    return MtcCallDbJNI.Mtc_CallDbGetAnVideoRecvResolution(width, height);
  }

  public static int Mtc_CallDbSetAnVideoRecvResolution(int width, int height) {
    return MtcCallDbJNI.Mtc_CallDbSetAnVideoRecvResolution(width, height);
  }

  public static int Mtc_CallDbGetVideoBitrate() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoBitrate();
  }

  public static int Mtc_CallDbSetVideoBitrate(int bitrate) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoBitrate(bitrate);
  }

  public static int Mtc_CallDbGetVideoFramerate() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoFramerate();
  }

  public static int Mtc_CallDbSetVideoFramerate(int framerate) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoFramerate(framerate);
  }

  /**
   * Resolution appears in two forms, a width and height pair here and at 313 and a single String
   * at 317 and 321; this class does not convert between them, so any link between the two lies
   * below it.
   */
  public static int Mtc_CallDbGetVideoResolution(MtcNumber width, MtcNumber height) {
    return MtcCallDbJNI.Mtc_CallDbGetVideoResolution(width, height);
  }

  public static int Mtc_CallDbSetVideoResolution(int width, int height) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoResolution(width, height);
  }

  public static String Mtc_CallDbGetVideoResolutionX() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoResolutionX();
  }

  public static int Mtc_CallDbSetVideoResolutionX(String resolution) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoResolutionX(resolution);
  }

  public static boolean Mtc_CallDbGetFullScreen() {
    return MtcCallDbJNI.Mtc_CallDbGetFullScreen();
  }

  public static int Mtc_CallDbSetFullScreen(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetFullScreen(enable);
  }

  /**
   * The only method that changes an argument before forwarding: MtcCallDbJNI receives the raw
   * pointer value from SWIGTYPE_p_float.getCPtr instead of the aspect wrapper, while enable stays
   * a plain MtcNumber object.
   */
  public static int Mtc_CallDbGetAdaptiveAspect(MtcNumber enable, SWIGTYPE_p_float aspect) {
    return MtcCallDbJNI.Mtc_CallDbGetAdaptiveAspect(enable, SWIGTYPE_p_float.getCPtr(aspect));
  }

  /**
   * Writing takes a plain float, so only reading needs the caller to supply a SWIGTYPE_p_float.
   */
  public static int Mtc_CallDbSetAdaptiveAspect(boolean enable, float aspect) {
    return MtcCallDbJNI.Mtc_CallDbSetAdaptiveAspect(enable, aspect);
  }

  /**
   * The four ints go in the order min, max, increase, initial, matching the MtcNumber order of the
   * getter at 345; nothing checks that initial lies between min and max, so initial 900 with max
   * 500 passes unchanged.
   */
  public static int Mtc_CallDbSetAnVideoRecvArsParam(int min, int max, int increase, int initial) {
    return MtcCallDbJNI.Mtc_CallDbSetAnVideoRecvArsParam(min, max, increase, initial);
  }

  public static int Mtc_CallDbGetAnVideoRecvArsParam(MtcNumber min, MtcNumber max, MtcNumber increase, MtcNumber initial) {
    return MtcCallDbJNI.Mtc_CallDbGetAnVideoRecvArsParam(min, max, increase, initial);
  }

  /**
   * Resolution control is an enable flag plus an int mode set by separate calls at 357 and 361,
   * whereas framerate control at 365 has only a flag.
   */
  public static boolean Mtc_CallDbGetResolutionControl() {
    return MtcCallDbJNI.Mtc_CallDbGetResolutionControl();
  }

  public static int Mtc_CallDbSetResolutionControl(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetResolutionControl(enable);
  }

  public static int Mtc_CallDbGetResolutionControlMode() {
    return MtcCallDbJNI.Mtc_CallDbGetResolutionControlMode();
  }

  public static int Mtc_CallDbSetResolutionControlMode(int mode) {
    return MtcCallDbJNI.Mtc_CallDbSetResolutionControlMode(mode);
  }

  public static boolean Mtc_CallDbGetFramerateControl() {
    return MtcCallDbJNI.Mtc_CallDbGetFramerateControl();
  }

  public static int Mtc_CallDbSetFramerateControl(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetFramerateControl(enable);
  }

  /**
   * Cpu load control pairs a flag with an int target, and the target at 385 is written
   * independently of the flag.
   */
  public static boolean Mtc_CallDbGetCpuLoadControl() {
    return MtcCallDbJNI.Mtc_CallDbGetCpuLoadControl();
  }

  public static int Mtc_CallDbSetCpuLoadControl(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetCpuLoadControl(enable);
  }

  public static int Mtc_CallDbGetCpuLoadTarget() {
    return MtcCallDbJNI.Mtc_CallDbGetCpuLoadTarget();
  }

  public static int Mtc_CallDbSetCpuLoadTarget(int target) {
    return MtcCallDbJNI.Mtc_CallDbSetCpuLoadTarget(target);
  }

  /**
   * Fir and FirByInfo are separate flags with their own calls, so setting one passes nothing for
   * the other.
   */
  public static boolean Mtc_CallDbGetFir() {
    return MtcCallDbJNI.Mtc_CallDbGetFir();
  }

  public static int Mtc_CallDbSetFir(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetFir(enable);
  }

  public static boolean Mtc_CallDbGetFirByInfo() {
    return MtcCallDbJNI.Mtc_CallDbGetFirByInfo();
  }

  public static int Mtc_CallDbSetFirByInfo(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetFirByInfo(enable);
  }

  /**
   * KeyPeriod and KeyRepeat are plain ints passed unchanged; zero or negative values are not
   * rejected here.
   */
  public static int Mtc_CallDbGetKeyPeriod() {
    return MtcCallDbJNI.Mtc_CallDbGetKeyPeriod();
  }

  public static int Mtc_CallDbSetKeyPeriod(int period) {
    return MtcCallDbJNI.Mtc_CallDbSetKeyPeriod(period);
  }

  public static int Mtc_CallDbGetKeyRepeat() {
    return MtcCallDbJNI.Mtc_CallDbGetKeyRepeat();
  }

  public static int Mtc_CallDbSetKeyRepeat(int repeat) {
    return MtcCallDbJNI.Mtc_CallDbSetKeyRepeat(repeat);
  }

  public static boolean Mtc_CallDbGetVideoBem() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoBem();
  }

  public static int Mtc_CallDbSetVideoBem(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoBem(enable);
  }

  /**
   * Bandwidth is read through two MtcNumber objects and written as two ints in the order min, max,
   * with no check that min is not above max.
   */
  public static int Mtc_CallDbGetVideoBandwidth(MtcNumber min, MtcNumber max) {
    return MtcCallDbJNI.Mtc_CallDbGetVideoBandwidth(min, max);
  }

  public static int Mtc_CallDbSetVideoBandwidth(int min, int max) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoBandwidth(min, max);
  }

  /**
   * The groups from here to 603 (VideoOrient, PictureId, Tts, Tto, VideoRotateAngle, Vpr, Vdc)
   * each have three pairs: a send flag, a receive flag and an int id, all set by separate calls,
   * so enabling either direction supplies no id.
   */
  public static boolean Mtc_CallDbGetVideoOrientSend() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoOrientSend();
  }

  public static int Mtc_CallDbSetVideoOrientSend(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoOrientSend(enable);
  }

  public static boolean Mtc_CallDbGetVideoOrientRecv() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoOrientRecv();
  }

  public static int Mtc_CallDbSetVideoOrientRecv(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoOrientRecv(enable);
  }

  public static int Mtc_CallDbGetVideoOrientId() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoOrientId();
  }

  /**
   * The id is not checked for range or against other groups' ids, so giving two groups the same
   * id, such as 3 each, sends 3 down for both.
   */
  public static int Mtc_CallDbSetVideoOrientId(int id) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoOrientId(id);
  }

  public static boolean Mtc_CallDbGetPictureIdSend() {
    return MtcCallDbJNI.Mtc_CallDbGetPictureIdSend();
  }

  public static int Mtc_CallDbSetPictureIdSend(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetPictureIdSend(enable);
  }

  public static boolean Mtc_CallDbGetPictureIdRecv() {
    return MtcCallDbJNI.Mtc_CallDbGetPictureIdRecv();
  }

  public static int Mtc_CallDbSetPictureIdRecv(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetPictureIdRecv(enable);
  }

  public static int Mtc_CallDbGetPictureIdId() {
    return MtcCallDbJNI.Mtc_CallDbGetPictureIdId();
  }

  public static int Mtc_CallDbSetPictureIdId(int id) {
    return MtcCallDbJNI.Mtc_CallDbSetPictureIdId(id);
  }

  public static boolean Mtc_CallDbGetTtsSend() {
    return MtcCallDbJNI.Mtc_CallDbGetTtsSend();
  }

  public static int Mtc_CallDbSetTtsSend(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetTtsSend(enable);
  }

  public static boolean Mtc_CallDbGetTtsRecv() {
    return MtcCallDbJNI.Mtc_CallDbGetTtsRecv();
  }

  public static int Mtc_CallDbSetTtsRecv(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetTtsRecv(enable);
  }

  public static int Mtc_CallDbGetTtsId() {
    return MtcCallDbJNI.Mtc_CallDbGetTtsId();
  }

  public static int Mtc_CallDbSetTtsId(int id) {
    return MtcCallDbJNI.Mtc_CallDbSetTtsId(id);
  }

  public static boolean Mtc_CallDbGetTtoSend() {
    return MtcCallDbJNI.Mtc_CallDbGetTtoSend();
  }

  public static int Mtc_CallDbSetTtoSend(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetTtoSend(enable);
  }

  public static boolean Mtc_CallDbGetTtoRecv() {
    return MtcCallDbJNI.Mtc_CallDbGetTtoRecv();
  }

  public static int Mtc_CallDbSetTtoRecv(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetTtoRecv(enable);
  }

  public static int Mtc_CallDbGetTtoId() {
    return MtcCallDbJNI.Mtc_CallDbGetTtoId();
  }

  public static int Mtc_CallDbSetTtoId(int id) {
    return MtcCallDbJNI.Mtc_CallDbSetTtoId(id);
  }

  public static boolean Mtc_CallDbGetVideoRotateAngleSend() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoRotateAngleSend();
  }

  public static int Mtc_CallDbSetVideoRotateAngleSend(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoRotateAngleSend(enable);
  }

  public static boolean Mtc_CallDbGetVideoRotateAngleRecv() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoRotateAngleRecv();
  }

  public static int Mtc_CallDbSetVideoRotateAngleRecv(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoRotateAngleRecv(enable);
  }

  public static int Mtc_CallDbGetVideoRotateAngleId() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoRotateAngleId();
  }

  public static int Mtc_CallDbSetVideoRotateAngleId(int id) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoRotateAngleId(id);
  }

  public static boolean Mtc_CallDbGetVprSend() {
    return MtcCallDbJNI.Mtc_CallDbGetVprSend();
  }

  public static int Mtc_CallDbSetVprSend(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVprSend(enable);
  }

  public static boolean Mtc_CallDbGetVprRecv() {
    return MtcCallDbJNI.Mtc_CallDbGetVprRecv();
  }

  public static int Mtc_CallDbSetVprRecv(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVprRecv(enable);
  }

  public static int Mtc_CallDbGetVprId() {
    return MtcCallDbJNI.Mtc_CallDbGetVprId();
  }

  public static int Mtc_CallDbSetVprId(int id) {
    return MtcCallDbJNI.Mtc_CallDbSetVprId(id);
  }

  public static boolean Mtc_CallDbGetVdcSend() {
    return MtcCallDbJNI.Mtc_CallDbGetVdcSend();
  }

  public static int Mtc_CallDbSetVdcSend(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVdcSend(enable);
  }

  public static boolean Mtc_CallDbGetVdcRecv() {
    return MtcCallDbJNI.Mtc_CallDbGetVdcRecv();
  }

  public static int Mtc_CallDbSetVdcRecv(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVdcRecv(enable);
  }

  public static int Mtc_CallDbGetVdcId() {
    return MtcCallDbJNI.Mtc_CallDbGetVdcId();
  }

  public static int Mtc_CallDbSetVdcId(int id) {
    return MtcCallDbJNI.Mtc_CallDbSetVdcId(id);
  }

  /**
   * Video Ars is spread across a flag, a fixed bitrate, a short mode at 621 whose name carries no
   * Video prefix, and four-int parameters at 629 and 633.
   */
  public static boolean Mtc_CallDbGetVideoArs() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoArs();
  }

  public static int Mtc_CallDbSetVideoArs(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoArs(enable);
  }

  public static int Mtc_CallDbGetVideoArsFixBitrate() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoArsFixBitrate();
  }

  public static int Mtc_CallDbSetVideoArsFixBitrate(int bitrate) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoArsFixBitrate(bitrate);
  }

  public static int Mtc_CallDbSetArsMode(short mode) {
    return MtcCallDbJNI.Mtc_CallDbSetArsMode(mode);
  }

  public static short Mtc_CallDbGetArsMode() {
    return MtcCallDbJNI.Mtc_CallDbGetArsMode();
  }

  /**
   * Same min, max, increase, initial order as the An receive parameters at 341, but a distinct
   * pair of calls, so the two sets are passed down separately.
   */
  public static int Mtc_CallDbGetVideoArsParm(MtcNumber min, MtcNumber max, MtcNumber increase, MtcNumber initial) {
    return MtcCallDbJNI.Mtc_CallDbGetVideoArsParm(min, max, increase, initial);
  }

  public static int Mtc_CallDbSetVideoArsParm(int min, int max, int increase, int initial) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoArsParm(min, max, increase, initial);
  }

  /**
   * This takes a boolean and has no matching getter in this class, so its value cannot be read
   * back through here.
   */
  public static int Mtc_CallDbSetVideoArsParmX(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoArsParmX(enable);
  }

  public static int Mtc_CallDbSetVideoRedFec(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoRedFec(enable);
  }

  public static boolean Mtc_CallDbGetVideoRedFec() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoRedFec();
  }

  /**
   * Ports are passed in the fixed order audio, audio RTCP, video, video RTCP on both get and set;
   * nothing here names or checks them, so swapping two arguments sends each value down in the
   * other's position.
   */
  public static int Mtc_CallDbGetRtpPort(MtcNumber audioPort, MtcNumber audioRtcpPort, MtcNumber videoPort, MtcNumber videoRtcpPort) {
    return MtcCallDbJNI.Mtc_CallDbGetRtpPort(audioPort, audioRtcpPort, videoPort, videoRtcpPort);
  }

  public static int Mtc_CallDbSetRtpPort(int audioPort, int audioRtcpPort, int videoPort, int videoRtcpPort) {
    return MtcCallDbJNI.Mtc_CallDbSetRtpPort(audioPort, audioRtcpPort, videoPort, videoRtcpPort);
  }

  public static int Mtc_CallDbGetRtpBreakTime() {
    return MtcCallDbJNI.Mtc_CallDbGetRtpBreakTime();
  }

  public static int Mtc_CallDbSetRtpBreakTime(int rtp_break_time) {
    return MtcCallDbJNI.Mtc_CallDbSetRtpBreakTime(rtp_break_time);
  }

  /**
   * The crypto type is an int while RTP authentication, RTP encryption and RTCP encryption are
   * three independent flags, so each is configured by its own call in any order.
   */
  public static int Mtc_CallDbGetSrtpCryptoType() {
    return MtcCallDbJNI.Mtc_CallDbGetSrtpCryptoType();
  }

  public static int Mtc_CallDbSetSrtpCryptoType(int type) {
    return MtcCallDbJNI.Mtc_CallDbSetSrtpCryptoType(type);
  }

  public static boolean Mtc_CallDbGetSrtpAuthRtp() {
    return MtcCallDbJNI.Mtc_CallDbGetSrtpAuthRtp();
  }

  public static int Mtc_CallDbSetSrtpAuthRtp(boolean auth_rtp) {
    return MtcCallDbJNI.Mtc_CallDbSetSrtpAuthRtp(auth_rtp);
  }

  public static boolean Mtc_CallDbGetSrtpEncryptRtp() {
    return MtcCallDbJNI.Mtc_CallDbGetSrtpEncryptRtp();
  }

  public static int Mtc_CallDbSetSrtpEncryptRtp(boolean rtp_enc) {
    return MtcCallDbJNI.Mtc_CallDbSetSrtpEncryptRtp(rtp_enc);
  }

  public static boolean Mtc_CallDbGetSrtpEncryptRtcp() {
    return MtcCallDbJNI.Mtc_CallDbGetSrtpEncryptRtcp();
  }

  public static int Mtc_CallDbSetSrtpEncryptRtcp(boolean rtcp_enc) {
    return MtcCallDbJNI.Mtc_CallDbSetSrtpEncryptRtcp(rtcp_enc);
  }

  /**
   * Audio Rtx, audio Nack and video Nack are separate flags; only video Nack also has an RTT
   * range.
   */
  public static boolean Mtc_CallDbGetAudioRtxEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetAudioRtxEnable();
  }

  public static int Mtc_CallDbSetAudioRtxEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetAudioRtxEnable(enable);
  }

  public static boolean Mtc_CallDbGetAudioNackEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetAudioNackEnable();
  }

  public static int Mtc_CallDbSetAudioNackEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetAudioNackEnable(enable);
  }

  public static boolean Mtc_CallDbGetVideoNackEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoNackEnable();
  }

  public static int Mtc_CallDbSetVideoNackEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoNackEnable(enable);
  }

  /**
   * Range values come back through two MtcNumber objects in the order nackRttMin, nackRttMax, and
   * the setter at 725 takes them as two ints in the same order without checking min against max.
   */
  public static int Mtc_CallDbGetVideoNackRttRange(MtcNumber nackRttMin, MtcNumber nackRttMax) {
    return MtcCallDbJNI.Mtc_CallDbGetVideoNackRttRange(nackRttMin, nackRttMax);
  }

  public static int Mtc_CallDbSetVideoNackRttRange(int nackRttMin, int nackRttMax) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoNackRttRange(nackRttMin, nackRttMax);
  }

  public static boolean Mtc_CallDbGetTmmbrEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetTmmbrEnable();
  }

  public static int Mtc_CallDbSetTmmbrEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetTmmbrEnable(enable);
  }

  /**
   * Rtcp mux is kept per media, so audio and video are set by different calls.
   */
  public static boolean Mtc_CallDbGetAudioRtcpMuxEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetAudioRtcpMuxEnable();
  }

  public static int Mtc_CallDbSetAudioRtcpMuxEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetAudioRtcpMuxEnable(enable);
  }

  public static boolean Mtc_CallDbGetVideoRtcpMuxEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoRtcpMuxEnable();
  }

  public static int Mtc_CallDbSetVideoRtcpMuxEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoRtcpMuxEnable(enable);
  }

  public static boolean Mtc_CallDbGetRpsiEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetRpsiEnable();
  }

  public static int Mtc_CallDbSetRpsiEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetRpsiEnable(enable);
  }

  public static boolean Mtc_CallDbGetSmallNaluEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetSmallNaluEnable();
  }

  public static int Mtc_CallDbSetSmallNaluEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetSmallNaluEnable(enable);
  }

  /**
   * Local, peer and max ptime are separate ints; nothing here keeps ptime at or below max_ptime,
   * so ptime 60 with max_ptime 40 passes both unchanged.
   */
  public static int Mtc_CallDbGetPtime() {
    return MtcCallDbJNI.Mtc_CallDbGetPtime();
  }

  public static int Mtc_CallDbSetPtime(int ptime) {
    return MtcCallDbJNI.Mtc_CallDbSetPtime(ptime);
  }

  public static int Mtc_CallDbGetPeerPtime() {
    return MtcCallDbJNI.Mtc_CallDbGetPeerPtime();
  }

  public static int Mtc_CallDbSetPeerPtime(int peer_ptime) {
    return MtcCallDbJNI.Mtc_CallDbSetPeerPtime(peer_ptime);
  }

  public static int Mtc_CallDbGetMaxPtime() {
    return MtcCallDbJNI.Mtc_CallDbGetMaxPtime();
  }

  public static int Mtc_CallDbSetMaxPtime(int max_ptime) {
    return MtcCallDbJNI.Mtc_CallDbSetMaxPtime(max_ptime);
  }

  /**
   * The mode set is an int passed through whole; its encoding is not interpreted in this class.
   */
  public static int Mtc_CallDbGetAmrModeSet() {
    return MtcCallDbJNI.Mtc_CallDbGetAmrModeSet();
  }

  public static int Mtc_CallDbSetAmrModeSet(int amr_mode_set) {
    return MtcCallDbJNI.Mtc_CallDbSetAmrModeSet(amr_mode_set);
  }

  public static boolean Mtc_CallDbGetArcRudpMode() {
    return MtcCallDbJNI.Mtc_CallDbGetArcRudpMode();
  }

  public static int Mtc_CallDbSetArcRudpMode(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetArcRudpMode(enable);
  }

  /**
   * AutoAcceptCall takes an int mode, unlike the boolean flags around it, so callers pass a mode
   * value rather than true or false.
   */
  public static int Mtc_CallDbGetAutoAcceptCall() {
    return MtcCallDbJNI.Mtc_CallDbGetAutoAcceptCall();
  }

  public static int Mtc_CallDbSetAutoAcceptCall(int mode) {
    return MtcCallDbJNI.Mtc_CallDbSetAutoAcceptCall(mode);
  }

  public static boolean Mtc_CallDbGetSymNego() {
    return MtcCallDbJNI.Mtc_CallDbGetSymNego();
  }

  public static int Mtc_CallDbSetSymNego(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetSymNego(enable);
  }

  public static boolean Mtc_CallDbGetSdpComp() {
    return MtcCallDbJNI.Mtc_CallDbGetSdpComp();
  }

  public static int Mtc_CallDbSetSdpComp(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetSdpComp(enable);
  }

  public static boolean Mtc_CallDbGetDataTransmission() {
    return MtcCallDbJNI.Mtc_CallDbGetDataTransmission();
  }

  public static int Mtc_CallDbSetDataTransmission(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetDataTransmission(enable);
  }

  public static boolean Mtc_CallDbGetStsEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetStsEnable();
  }

  public static int Mtc_CallDbSetStsEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetStsEnable(enable);
  }

  /**
   * The length is an int passed unchanged; its unit is not stated in this class.
   */
  public static int Mtc_CallDbGetSessTmrLen() {
    return MtcCallDbJNI.Mtc_CallDbGetSessTmrLen();
  }

  public static int Mtc_CallDbSetSessTmrLen(int length) {
    return MtcCallDbJNI.Mtc_CallDbSetSessTmrLen(length);
  }

  public static boolean Mtc_CallDbGetDirectConnectEnable() {
    return MtcCallDbJNI.Mtc_CallDbGetDirectConnectEnable();
  }

  public static int Mtc_CallDbSetDirectConnectEnable(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetDirectConnectEnable(enable);
  }

  /**
   * The MTU size is not bounded here, so zero or negative sizes reach the lower layer as given.
   */
  public static int Mtc_CallDbGetVideoMtuSize() {
    return MtcCallDbJNI.Mtc_CallDbGetVideoMtuSize();
  }

  public static int Mtc_CallDbSetVideoMtuSize(int size) {
    return MtcCallDbJNI.Mtc_CallDbSetVideoMtuSize(size);
  }

  public static boolean Mtc_CallDbGetMediaAdvice() {
    return MtcCallDbJNI.Mtc_CallDbGetMediaAdvice();
  }

  /**
   * Like every setter in this class, the int result comes back unexamined, so the caller must
   * check it.
   */
  public static int Mtc_CallDbSetMediaAdvice(boolean enable) {
    return MtcCallDbJNI.Mtc_CallDbSetMediaAdvice(enable);
  }

}
