/*
 * Exposes conference operations as public static methods, each of which passes its arguments in
 * the same order to the identically named static method of MtcConfJNI and returns that method's
 * result unchanged, whether int, boolean or String. The class holds no fields, so any state shared
 * between calls lives behind MtcConfJNI rather than here. Three methods do more than plain
 * forwarding: they take wrapper objects and pass the long value from each wrapper's getCPtr
 * instead of the object itself. Because the class implements MtcConfConstants, the constants
 * declared there can also be reached through MtcConf.
 */
package com.cyvabex.cloud.lemon;

/**
 * Every member is static, so callers use the class name directly; the interface adds its constants
 * to that same name.
 */
public class MtcConf implements MtcConfConstants {
  public static String Mtc_GetJsmVersion() {
    return MtcConfJNI.Mtc_GetJsmVersion();
  }

  /**
   * Takes no conference argument, so nothing passed from Java links the returned String to any
   * particular conference.
   */
  public static String Mtc_ConfGetRegionInfo() {
    return MtcConfJNI.Mtc_ConfGetRegionInfo();
  }

  public static int Mtc_ConfLoadRegionInfo() {
    return MtcConfJNI.Mtc_ConfLoadRegionInfo();
  }

  /**
   * Of the room-join variants, only this one passes a domain, an HTTPS flag and a server address;
   * the two viewer variants below pass only confId, roomId and confServiceId.
   */
  public static int Mtc_ConfJoinRoom(int confId, String roomId, long confServiceId, String confDomain, boolean httpsOn, String serverIp) {
    return MtcConfJNI.Mtc_ConfJoinRoom(confId, roomId, confServiceId, confDomain, httpsOn, serverIp);
  }

  public static int Mtc_ConfJoinRoomAsViewer(int confId, String roomId, long confServiceId) {
    return MtcConfJNI.Mtc_ConfJoinRoomAsViewer(confId, roomId, confServiceId);
  }

  public static int Mtc_ConfJoinRoomAsViewerNew(int confId, String roomId, long confServiceId) {
    return MtcConfJNI.Mtc_ConfJoinRoomAsViewerNew(confId, roomId, confServiceId);
  }

  public static int Mtc_ConfQueryRoom(int confId, String roomId, long confServiceId) {
    return MtcConfJNI.Mtc_ConfQueryRoom(confId, roomId, confServiceId);
  }

  /**
   * Here confServiceId comes before confId, as it also does in Mtc_ConfQuery, Mtc_ConfReserve and
   * Mtc_ConfCancelReservation. An int placed in the long slot still compiles through widening, so
   * swapping the two ids is only caught when the long value cannot fit an int.
   */
  public static int Mtc_ConfCreateEx(long confServiceId, int confId, String confDomain, String uri, boolean httpsOn, String serverIp) {
    return MtcConfJNI.Mtc_ConfCreateEx(confServiceId, confId, confDomain, uri, httpsOn, serverIp);
  }

  public static int Mtc_ConfQuery(long confServiceId, int confId) {
    return MtcConfJNI.Mtc_ConfQuery(confServiceId, confId);
  }

  public static int Mtc_ConfReserve(long confServiceId, int confId, SWIGTYPE_p_uint64_t pStartTime, SWIGTYPE_p_uint64_t pEndTime, String confDomain, boolean httpsOn, String serverIp) {
    // Each time wrapper is reduced to its getCPtr long value before the call, so the wrapper
    // objects themselves never reach MtcConfJNI.
    return MtcConfJNI.Mtc_ConfReserve(confServiceId, confId, SWIGTYPE_p_uint64_t.getCPtr(pStartTime), SWIGTYPE_p_uint64_t.getCPtr(pEndTime), confDomain, httpsOn, serverIp);
  }

  public static int Mtc_ConfCancelReservation(long confServiceId, int confId) {
    return MtcConfJNI.Mtc_ConfCancelReservation(confServiceId, confId);
  }

  /**
   * Mtc_ConfJoinEx and Mtc_ConfJoin have identical parameter lists and pass the same five values;
   * they differ only in which MtcConfJNI method they call.
   */
  public static int Mtc_ConfJoinEx(String uri, long confidTxid, String confDomain, int bandwidth, String httpRes) {
    return MtcConfJNI.Mtc_ConfJoinEx(uri, confidTxid, confDomain, bandwidth, httpRes);
  }

  public static int Mtc_ConfJoin(String uri, long confidTxid, String confDomain, int bandwidth, String httpRes) {
    return MtcConfJNI.Mtc_ConfJoin(uri, confidTxid, confDomain, bandwidth, httpRes);
  }

  /**
   * The viewer form drops bandwidth and httpRes and passes only the uri, the long confidTxid and
   * the domain.
   */
  public static int Mtc_ConfJoinAsViewer(String uri, long confidTxid, String confDomain) {
    return MtcConfJNI.Mtc_ConfJoinAsViewer(uri, confidTxid, confDomain);
  }

  /**
   * From this point, most methods take an int confIdx as their first argument and pass it through
   * untouched.
   */
  public static int Mtc_ConfSendText(int confIdx, String uri, String text) {
    return MtcConfJNI.Mtc_ConfSendText(confIdx, uri, text);
  }

  public static int Mtc_ConfSendData(int confIdx, String uri, String jdat, String confDomain) {
    return MtcConfJNI.Mtc_ConfSendData(confIdx, uri, jdat, confDomain);
  }

  public static int Mtc_ConfSendBypassData(int confIdx, String uri, String jdat) {
    return MtcConfJNI.Mtc_ConfSendBypassData(confIdx, uri, jdat);
  }

  public static int Mtc_ConfLeave(int confIdx) {
    return MtcConfJNI.Mtc_ConfLeave(confIdx);
  }

  public static int Mtc_ConfInviteUser(int confIdx, String uri) {
    return MtcConfJNI.Mtc_ConfInviteUser(confIdx, uri);
  }

  /**
   * Unlike its neighbours, this takes no confIdx, and both participants are given as strings.
   */
  public static int Mtc_ConfDeclineInvite(String uri, String destUri, String status) {
    return MtcConfJNI.Mtc_ConfDeclineInvite(uri, destUri, status);
  }

  public static int Mtc_ConfKickUser(int confIdx, String uri) {
    return MtcConfJNI.Mtc_ConfKickUser(confIdx, uri);
  }

  public static int Mtc_ConfImportCandidate(int confIdx, String partpDidLst) {
    return MtcConfJNI.Mtc_ConfImportCandidate(confIdx, partpDidLst);
  }

  /**
   * destUri is a long here, while Mtc_ConfDeclineInvite takes destUri as a String, so a call
   * written for one does not compile against the other.
   */
  public static int Mtc_ConfCandidateReject(String uri, long destUri, String status) {
    return MtcConfJNI.Mtc_ConfCandidateReject(uri, destUri, status);
  }

  /**
   * The participant list arrives as a single String and is passed on as it is; nothing here splits
   * or checks it.
   */
  public static int Mtc_ConfSetVideoCapture(int confIdx, String partpDidLst) {
    return MtcConfJNI.Mtc_ConfSetVideoCapture(confIdx, partpDidLst);
  }

  public static int Mtc_ConfCloseVideoCapture(int confIdx, String partpDidLst) {
    return MtcConfJNI.Mtc_ConfCloseVideoCapture(confIdx, partpDidLst);
  }

  public static int Mtc_ConfSetVideoCaptureLayout(int confIdx, int layout, String partpDidLst) {
    return MtcConfJNI.Mtc_ConfSetVideoCaptureLayout(confIdx, layout, partpDidLst);
  }

  public static int Mtc_ConfSetScreenCapture(int confIdx, String partpDid) {
    return MtcConfJNI.Mtc_ConfSetScreenCapture(confIdx, partpDid);
  }

  public static int Mtc_ConfSetFileAsMicrophone(int confIdx, String file, boolean loop, boolean mix) {
    return MtcConfJNI.Mtc_ConfSetFileAsMicrophone(confIdx, file, loop, mix);
  }

  public static int Mtc_ConfSetAdaptiveAspect(int confIdx, boolean auto, float aspect) {
    return MtcConfJNI.Mtc_ConfSetAdaptiveAspect(confIdx, auto, aspect);
  }

  public static int Mtc_ConfSetScreenUser(int confIdx, String partpDidLst, String partpDidDestLst) {
    return MtcConfJNI.Mtc_ConfSetScreenUser(confIdx, partpDidLst, partpDidDestLst);
  }

  /**
   * The four send methods share one signature. mediaType is passed unchecked, so the accepted
   * values are whatever MtcConfJNI accepts.
   */
  public static int Mtc_ConfStartSend(int confIdx, int mediaType) {
    return MtcConfJNI.Mtc_ConfStartSend(confIdx, mediaType);
  }

  public static int Mtc_ConfStopSend(int confIdx, int mediaType) {
    return MtcConfJNI.Mtc_ConfStopSend(confIdx, mediaType);
  }

  public static int Mtc_ConfStartSendAll(int confIdx, int mediaType) {
    return MtcConfJNI.Mtc_ConfStartSendAll(confIdx, mediaType);
  }

  public static int Mtc_ConfStopSendAll(int confIdx, int mediaType) {
    return MtcConfJNI.Mtc_ConfStopSendAll(confIdx, mediaType);
  }

  public static int Mtc_ConfStartCdn(int confIdx) {
    return MtcConfJNI.Mtc_ConfStartCdn(confIdx);
  }

  public static int Mtc_ConfStopCdn(int confIdx) {
    return MtcConfJNI.Mtc_ConfStopCdn(confIdx);
  }

  /**
   * Mtc_ConfSetRole and Mtc_ConfSetState take the same argument shape: a participant String, an
   * int value and the int toNendpoint.
   */
  public static int Mtc_ConfSetRole(int confIdx, String partpDid, int roleId, int toNendpoint) {
    return MtcConfJNI.Mtc_ConfSetRole(confIdx, partpDid, roleId, toNendpoint);
  }

  public static int Mtc_ConfGetRole(int confIdx) {
    return MtcConfJNI.Mtc_ConfGetRole(confIdx);
  }

  public static int Mtc_ConfSetState(int confIdx, String partpDid, int state, int toNendpoint) {
    return MtcConfJNI.Mtc_ConfSetState(confIdx, partpDid, state, toNendpoint);
  }

  /**
   * commandName and jsonParam are both plain Strings; neither is parsed or validated in Java
   * before being passed on.
   */
  public static int Mtc_ConfCommand(int confIdx, String commandName, String jsonParam) {
    return MtcConfJNI.Mtc_ConfCommand(confIdx, commandName, jsonParam);
  }

  public static String Mtc_ConfGetProp(int confIdx, String pName) {
    return MtcConfJNI.Mtc_ConfGetProp(confIdx, pName);
  }

  public static int Mtc_ConfSetProp(int confIdx, String pName, String pData) {
    return MtcConfJNI.Mtc_ConfSetProp(confIdx, pName, pData);
  }

  public static int Mtc_ConfGetPartpCount(int confIdx) {
    return MtcConfJNI.Mtc_ConfGetPartpCount(confIdx);
  }

  public static String Mtc_ConfGetAllPartp(int confIdx) {
    return MtcConfJNI.Mtc_ConfGetAllPartp(confIdx);
  }

  public static String Mtc_ConfGetPartpProp(int confIdx, String partpDid) {
    return MtcConfJNI.Mtc_ConfGetPartpProp(confIdx, partpDid);
  }

  public static String Mtc_ConfGetStatistics(int confIdx, String sType, String partpDid) {
    return MtcConfJNI.Mtc_ConfGetStatistics(confIdx, sType, partpDid);
  }

  /**
   * These Dsp setters take no confIdx, so no conference index is sent with them from Java.
   */
  public static int Mtc_ConfDspSetSpkScale(int dScale) {
    return MtcConfJNI.Mtc_ConfDspSetSpkScale(dScale);
  }

  public static int Mtc_ConfDspSetAecMode(int dAecMode) {
    return MtcConfJNI.Mtc_ConfDspSetAecMode(dAecMode);
  }

  public static String Mtc_ConfGetJsonStats(int confIdx) {
    return MtcConfJNI.Mtc_ConfGetJsonStats(confIdx);
  }

  public static String Mtc_ConfGetEventJsonStats(int confIdx) {
    return MtcConfJNI.Mtc_ConfGetEventJsonStats(confIdx);
  }

  public static String Mtc_ConfGetAudioMutedUserList(int confIdx) {
    return MtcConfJNI.Mtc_ConfGetAudioMutedUserList(confIdx);
  }

  public static int Mtc_ConfTestStart(int confIdx, String jsonParam) {
    return MtcConfJNI.Mtc_ConfTestStart(confIdx, jsonParam);
  }

  public static int Mtc_ConfTestStop(int confIdx) {
    return MtcConfJNI.Mtc_ConfTestStop(confIdx);
  }

  public static int Mtc_ConfDspGetSpkLevel() {
    return MtcConfJNI.Mtc_ConfDspGetSpkLevel();
  }

  public static int Mtc_ConfDspGetMicLevel() {
    return MtcConfJNI.Mtc_ConfDspGetMicLevel();
  }

  /**
   * The mute getters return a boolean, while the matching setters return an int.
   */
  public static boolean Mtc_ConfGetSpkMute(int confIdx) {
    return MtcConfJNI.Mtc_ConfGetSpkMute(confIdx);
  }

  public static int Mtc_ConfSetSpkMute(int confIdx, boolean mute) {
    return MtcConfJNI.Mtc_ConfSetSpkMute(confIdx, mute);
  }

  public static boolean Mtc_ConfGetMicMute(int confIdx) {
    return MtcConfJNI.Mtc_ConfGetMicMute(confIdx);
  }

  public static int Mtc_ConfSetMicMute(int confIdx, boolean mute) {
    return MtcConfJNI.Mtc_ConfSetMicMute(confIdx, mute);
  }

  public static int Mtc_ConfDspSetEnable(boolean enable) {
    return MtcConfJNI.Mtc_ConfDspSetEnable(enable);
  }

  /**
   * Takes no confIdx, while Mtc_ConfDspSetRxAnr below does. dbLevel is a Java short, so an int
   * level needs an explicit cast, and values outside -32768..32767 wrap during that cast; for
   * example, (short) 40000 becomes -25536.
   */
  public static int Mtc_ConfDspSetTxAnr(boolean enable, short dbLevel) {
    return MtcConfJNI.Mtc_ConfDspSetTxAnr(enable, dbLevel);
  }

  public static int Mtc_ConfDspSetRxAnr(int confIdx, boolean enable, short dbLevel) {
    return MtcConfJNI.Mtc_ConfDspSetRxAnr(confIdx, enable, dbLevel);
  }

  /**
   * The callback reaches MtcConfJNI only as the long value returned by its wrapper's getCPtr.
   */
  public static int Mtc_ConfSetPlayoutFilter(int confIdx, SWIGTYPE_p_f_p_q_const__char_p_void_int_int_int__void cbPlayoutFilter) {
    return MtcConfJNI.Mtc_ConfSetPlayoutFilter(confIdx, SWIGTYPE_p_f_p_q_const__char_p_void_int_int_int__void.getCPtr(cbPlayoutFilter));
  }

  /**
   * Unlike Mtc_ConfSetPlayoutFilter, this takes no confIdx; only the callback wrapper's getCPtr
   * value is passed.
   */
  public static int Mtc_ConfSetLayout(SWIGTYPE_p_f_int_int_a___struct_tagMTC_CONF_LAYOUT_ITEM_int_int__int cbSetLayout) {
    return MtcConfJNI.Mtc_ConfSetLayout(SWIGTYPE_p_f_int_int_a___struct_tagMTC_CONF_LAYOUT_ITEM_int_int__int.getCPtr(cbSetLayout));
  }

  /**
   * layoutBytes is declared as a String and is passed through unchanged.
   */
  public static int Mtc_ConfSetLayoutEx(String layoutBytes) {
    return MtcConfJNI.Mtc_ConfSetLayoutEx(layoutBytes);
  }

  public static int Mtc_ConfChangeDisplayName(int confIdx, String disName, String destDid) {
    return MtcConfJNI.Mtc_ConfChangeDisplayName(confIdx, disName, destDid);
  }

  /**
   * The start calls for forwarded video and audio take an sdp String, while the matching stop
   * calls take a participant String instead.
   */
  public static int Mtc_ConfStartForwardVideo(int confIdx, String sdp) {
    return MtcConfJNI.Mtc_ConfStartForwardVideo(confIdx, sdp);
  }

  public static int Mtc_ConfStopForwardVideo(int confIdx, String partpDid) {
    return MtcConfJNI.Mtc_ConfStopForwardVideo(confIdx, partpDid);
  }

  public static int Mtc_ConfStartForwardAudio(int confIdx, String sdp) {
    return MtcConfJNI.Mtc_ConfStartForwardAudio(confIdx, sdp);
  }

  public static int Mtc_ConfStopForwardAudio(int confIdx, String partpDid) {
    return MtcConfJNI.Mtc_ConfStopForwardAudio(confIdx, partpDid);
  }

  public static int Mtc_ConfStartVideo(int confIdx) {
    return MtcConfJNI.Mtc_ConfStartVideo(confIdx);
  }

  public static int Mtc_ConfStopVideo(int confIdx) {
    return MtcConfJNI.Mtc_ConfStopVideo(confIdx);
  }

  public static int Mtc_ConfStartAudio(int confIdx) {
    return MtcConfJNI.Mtc_ConfStartAudio(confIdx);
  }

  public static int Mtc_ConfStopAudio(int confIdx) {
    return MtcConfJNI.Mtc_ConfStopAudio(confIdx);
  }

  /**
   * Mtc_ConfSubscribeAudio carries only the flag, while Mtc_ConfSubscribeUserAudio adds a
   * participant String before it.
   */
  public static int Mtc_ConfSubscribeAudio(int confIdx, boolean subscribe) {
    return MtcConfJNI.Mtc_ConfSubscribeAudio(confIdx, subscribe);
  }

  public static int Mtc_ConfSubscribeUserAudio(int confIdx, String partpDid, boolean subscribe) {
    return MtcConfJNI.Mtc_ConfSubscribeUserAudio(confIdx, partpDid, subscribe);
  }

  public static int Mtc_ConfSetMergeCapture(int confIdx, boolean enable) {
    return MtcConfJNI.Mtc_ConfSetMergeCapture(confIdx, enable);
  }

  /**
   * interval is passed as a raw int; no range check happens in Java.
   */
  public static int Mtc_ConfSetMergeKeyInterval(int confIdx, int interval) {
    return MtcConfJNI.Mtc_ConfSetMergeKeyInterval(confIdx, interval);
  }

  public static int Mtc_ConfSetPlayer(int confIdx, String partpDid) {
    return MtcConfJNI.Mtc_ConfSetPlayer(confIdx, partpDid);
  }

  public static int Mtc_ConfSetOwner(int confIdx, String partpDid) {
    return MtcConfJNI.Mtc_ConfSetOwner(confIdx, partpDid);
  }

  /**
   * Like the reservation calls, this is keyed by the long confServiceId rather than by confIdx,
   * and it also takes a record name.
   */
  public static int Mtc_ConfQueryRecord(long confServiceId, String recordName) {
    return MtcConfJNI.Mtc_ConfQueryRecord(confServiceId, recordName);
  }

}
