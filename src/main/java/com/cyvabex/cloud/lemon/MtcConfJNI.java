/*
 * Declares static native methods for the Mtc_Conf calls: holder types, room join and query, media
 * send and capture control, properties, audio DSP settings and layout items. No Java logic sits
 * between caller and native code, so arguments pass through as given and results come back
 * unchanged. Most calls take an int first. Creation, query, reservation and record lookups take a
 * long first, and the Join calls take a String first. Struct-like types use a new_, get/set,
 * delete_ handle pattern.
 */
package com.cyvabex.cloud.lemon;

public class MtcConfJNI {
  /**
   * These four holder types are also declared in MtcConfDbJNI, but JNI names each symbol after its
   * declaring class, so these bind to separate native functions.
   */
  public final static native void MtcNumber_value_set(long jarg1, MtcNumber jarg1_, int jarg2);
  public final static native int MtcNumber_value_get(long jarg1, MtcNumber jarg1_);
  public final static native long new_MtcNumber();
  public final static native void delete_MtcNumber(long jarg1);
  public final static native void MtcByteArray_data_set(long jarg1, MtcByteArray jarg1_, long jarg2);
  public final static native long MtcByteArray_data_get(long jarg1, MtcByteArray jarg1_);
  public final static native void MtcByteArray_size_set(long jarg1, MtcByteArray jarg1_, long jarg2);
  public final static native long MtcByteArray_size_get(long jarg1, MtcByteArray jarg1_);
  public final static native void MtcByteArray_value_set(long jarg1, MtcByteArray jarg1_, byte[] jarg2);
  public final static native byte[] MtcByteArray_value_get(long jarg1, MtcByteArray jarg1_);
  public final static native long new_MtcByteArray();
  public final static native void delete_MtcByteArray(long jarg1);
  public final static native void MtcString_value_set(long jarg1, MtcString jarg1_, String jarg2);
  public final static native String MtcString_value_get(long jarg1, MtcString jarg1_);
  public final static native long new_MtcString();
  public final static native void delete_MtcString(long jarg1);
  /**
   * These take no arguments: the version and region-info reads return Strings, while the region
   * load returns an int.
   */
  public final static native String Mtc_GetJsmVersion();
  public final static native String Mtc_ConfGetRegionInfo();
  public final static native int Mtc_ConfLoadRegionInfo();
  /**
   * The argument order is int, String, long, String, boolean, String. The viewer and query
   * variants below keep only the int, String, long prefix.
   */
  public final static native int Mtc_ConfJoinRoom(int jarg1, String jarg2, long jarg3, String jarg4, boolean jarg5, String jarg6);
  public final static native int Mtc_ConfJoinRoomAsViewer(int jarg1, String jarg2, long jarg3);
  public final static native int Mtc_ConfJoinRoomAsViewerNew(int jarg1, String jarg2, long jarg3);
  public final static native int Mtc_ConfQueryRoom(int jarg1, String jarg2, long jarg3);
  /**
   * Create, Query, Reserve and CancelReservation take a long first and an int second, the reverse
   * of the int-first order used by most calls here.
   */
  public final static native int Mtc_ConfCreateEx(long jarg1, int jarg2, String jarg3, String jarg4, boolean jarg5, String jarg6);
  public final static native int Mtc_ConfQuery(long jarg1, int jarg2);
  /**
   * The two extra long values after the int carry the full 64-bit signed range of a Java long.
   */
  public final static native int Mtc_ConfReserve(long jarg1, int jarg2, long jarg3, long jarg4, String jarg5, boolean jarg6, String jarg7);
  public final static native int Mtc_ConfCancelReservation(long jarg1, int jarg2);
  /**
   * Join, JoinEx and JoinAsViewer begin with a String and a long, so their argument order differs
   * from JoinRoom's int-first form.
   */
  public final static native int Mtc_ConfJoinEx(String jarg1, long jarg2, String jarg3, int jarg4, String jarg5);
  public final static native int Mtc_ConfJoin(String jarg1, long jarg2, String jarg3, int jarg4, String jarg5);
  public final static native int Mtc_ConfJoinAsViewer(String jarg1, long jarg2, String jarg3);
  public final static native int Mtc_ConfSendText(int jarg1, String jarg2, String jarg3);
  public final static native int Mtc_ConfSendData(int jarg1, String jarg2, String jarg3, String jarg4);
  public final static native int Mtc_ConfSendBypassData(int jarg1, String jarg2, String jarg3);
  public final static native int Mtc_ConfLeave(int jarg1);
  public final static native int Mtc_ConfInviteUser(int jarg1, String jarg2);
  public final static native int Mtc_ConfDeclineInvite(String jarg1, String jarg2, String jarg3);
  public final static native int Mtc_ConfKickUser(int jarg1, String jarg2);
  public final static native int Mtc_ConfImportCandidate(int jarg1, String jarg2);
  public final static native int Mtc_ConfCandidateReject(String jarg1, long jarg2, String jarg3);
  public final static native int Mtc_ConfSetVideoCapture(int jarg1, String jarg2);
  public final static native int Mtc_ConfCloseVideoCapture(int jarg1, String jarg2);
  public final static native int Mtc_ConfSetVideoCaptureLayout(int jarg1, int jarg2, String jarg3);
  public final static native int Mtc_ConfSetScreenCapture(int jarg1, String jarg2);
  public final static native int Mtc_ConfSetFileAsMicrophone(int jarg1, String jarg2, boolean jarg3, boolean jarg4);
  public final static native int Mtc_ConfSetAdaptiveAspect(int jarg1, boolean jarg2, float jarg3);
  public final static native int Mtc_ConfSetScreenUser(int jarg1, String jarg2, String jarg3);
  /**
   * The start/stop send calls all share an (int, int) signature, so swapped arguments still
   * compile; check the order at each call site.
   */
  public final static native int Mtc_ConfStartSend(int jarg1, int jarg2);
  public final static native int Mtc_ConfStopSend(int jarg1, int jarg2);
  public final static native int Mtc_ConfStartSendAll(int jarg1, int jarg2);
  public final static native int Mtc_ConfStopSendAll(int jarg1, int jarg2);
  public final static native int Mtc_ConfStartCdn(int jarg1);
  public final static native int Mtc_ConfStopCdn(int jarg1);
  /**
   * SetRole and SetState share the (int, String, int, int) shape, while GetRole takes only the
   * int.
   */
  public final static native int Mtc_ConfSetRole(int jarg1, String jarg2, int jarg3, int jarg4);
  public final static native int Mtc_ConfGetRole(int jarg1);
  public final static native int Mtc_ConfSetState(int jarg1, String jarg2, int jarg3, int jarg4);
  public final static native int Mtc_ConfCommand(int jarg1, String jarg2, String jarg3);
  /**
   * Property reads return a String, while property writes return an int.
   */
  public final static native String Mtc_ConfGetProp(int jarg1, String jarg2);
  public final static native int Mtc_ConfSetProp(int jarg1, String jarg2, String jarg3);
  public final static native int Mtc_ConfGetPartpCount(int jarg1);
  public final static native String Mtc_ConfGetAllPartp(int jarg1);
  public final static native String Mtc_ConfGetPartpProp(int jarg1, String jarg2);
  /**
   * GetStatistics takes two Strings after the int; the JSON, event and muted-list reads that
   * follow take only the int.
   */
  public final static native String Mtc_ConfGetStatistics(int jarg1, String jarg2, String jarg3);
  public final static native int Mtc_ConfDspSetSpkScale(int jarg1);
  public final static native int Mtc_ConfDspSetAecMode(int jarg1);
  public final static native String Mtc_ConfGetJsonStats(int jarg1);
  public final static native String Mtc_ConfGetEventJsonStats(int jarg1);
  public final static native String Mtc_ConfGetAudioMutedUserList(int jarg1);
  public final static native int Mtc_ConfTestStart(int jarg1, String jarg2);
  public final static native int Mtc_ConfTestStop(int jarg1);
  /**
   * These level getters take no argument at all and return an int.
   */
  public final static native int Mtc_ConfDspGetSpkLevel();
  public final static native int Mtc_ConfDspGetMicLevel();
  public final static native boolean Mtc_ConfGetSpkMute(int jarg1);
  public final static native int Mtc_ConfSetSpkMute(int jarg1, boolean jarg2);
  public final static native boolean Mtc_ConfGetMicMute(int jarg1);
  public final static native int Mtc_ConfSetMicMute(int jarg1, boolean jarg2);
  public final static native int Mtc_ConfDspSetEnable(boolean jarg1);
  /**
   * The last argument is a Java short, with a range of -32768 to 32767, so an int value needs an
   * explicit cast such as (short) 3. RxAnr takes the same boolean and short pair after an int.
   */
  public final static native int Mtc_ConfDspSetTxAnr(boolean jarg1, short jarg2);
  public final static native int Mtc_ConfDspSetRxAnr(int jarg1, boolean jarg2, short jarg3);
  /**
   * The second argument is a long here, unlike the String arguments used by the neighbouring
   * calls.
   */
  public final static native int Mtc_ConfSetPlayoutFilter(int jarg1, long jarg2);
  /**
   * The layout item fields id, x, y, w and h are ints and name is a String. Each accessor takes
   * the handle from new_ST_MTC_CONF_LAYOUT_ITEM plus the owning object.
   */
  public final static native void ST_MTC_CONF_LAYOUT_ITEM_id_set(long jarg1, ST_MTC_CONF_LAYOUT_ITEM jarg1_, int jarg2);
  public final static native int ST_MTC_CONF_LAYOUT_ITEM_id_get(long jarg1, ST_MTC_CONF_LAYOUT_ITEM jarg1_);
  public final static native void ST_MTC_CONF_LAYOUT_ITEM_x_set(long jarg1, ST_MTC_CONF_LAYOUT_ITEM jarg1_, int jarg2);
  public final static native int ST_MTC_CONF_LAYOUT_ITEM_x_get(long jarg1, ST_MTC_CONF_LAYOUT_ITEM jarg1_);
  public final static native void ST_MTC_CONF_LAYOUT_ITEM_y_set(long jarg1, ST_MTC_CONF_LAYOUT_ITEM jarg1_, int jarg2);
  public final static native int ST_MTC_CONF_LAYOUT_ITEM_y_get(long jarg1, ST_MTC_CONF_LAYOUT_ITEM jarg1_);
  public final static native void ST_MTC_CONF_LAYOUT_ITEM_w_set(long jarg1, ST_MTC_CONF_LAYOUT_ITEM jarg1_, int jarg2);
  public final static native int ST_MTC_CONF_LAYOUT_ITEM_w_get(long jarg1, ST_MTC_CONF_LAYOUT_ITEM jarg1_);
  public final static native void ST_MTC_CONF_LAYOUT_ITEM_h_set(long jarg1, ST_MTC_CONF_LAYOUT_ITEM jarg1_, int jarg2);
  public final static native int ST_MTC_CONF_LAYOUT_ITEM_h_get(long jarg1, ST_MTC_CONF_LAYOUT_ITEM jarg1_);
  public final static native void ST_MTC_CONF_LAYOUT_ITEM_name_set(long jarg1, ST_MTC_CONF_LAYOUT_ITEM jarg1_, String jarg2);
  public final static native String ST_MTC_CONF_LAYOUT_ITEM_name_get(long jarg1, ST_MTC_CONF_LAYOUT_ITEM jarg1_);
  public final static native long new_ST_MTC_CONF_LAYOUT_ITEM();
  public final static native void delete_ST_MTC_CONF_LAYOUT_ITEM(long jarg1);
  /**
   * SetLayout takes a single long and SetLayoutEx a single String; neither has the int first
   * argument.
   */
  public final static native int Mtc_ConfSetLayout(long jarg1);
  public final static native int Mtc_ConfSetLayoutEx(String jarg1);
  public final static native int Mtc_ConfChangeDisplayName(int jarg1, String jarg2, String jarg3);
  /**
   * The forwarding calls come in start/stop pairs of (int, String), while the Start/Stop Video and
   * Audio calls below take only the int.
   */
  public final static native int Mtc_ConfStartForwardVideo(int jarg1, String jarg2);
  public final static native int Mtc_ConfStopForwardVideo(int jarg1, String jarg2);
  public final static native int Mtc_ConfStartForwardAudio(int jarg1, String jarg2);
  public final static native int Mtc_ConfStopForwardAudio(int jarg1, String jarg2);
  public final static native int Mtc_ConfStartVideo(int jarg1);
  public final static native int Mtc_ConfStopVideo(int jarg1);
  public final static native int Mtc_ConfStartAudio(int jarg1);
  public final static native int Mtc_ConfStopAudio(int jarg1);
  /**
   * SubscribeAudio takes an int and a boolean; SubscribeUserAudio inserts a String between them.
   */
  public final static native int Mtc_ConfSubscribeAudio(int jarg1, boolean jarg2);
  public final static native int Mtc_ConfSubscribeUserAudio(int jarg1, String jarg2, boolean jarg3);
  public final static native int Mtc_ConfSetMergeCapture(int jarg1, boolean jarg2);
  public final static native int Mtc_ConfSetMergeKeyInterval(int jarg1, int jarg2);
  public final static native int Mtc_ConfSetPlayer(int jarg1, String jarg2);
  public final static native int Mtc_ConfSetOwner(int jarg1, String jarg2);
  /**
   * Like the other long-first calls, QueryRecord takes no int; it takes a long and a String.
   */
  public final static native int Mtc_ConfQueryRecord(long jarg1, String jarg2);
}
