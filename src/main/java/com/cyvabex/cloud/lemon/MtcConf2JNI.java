/*
 * Declares native entry points into a conference library. No method has a Java body, so each call
 * crosses into native code, and the library that exports these symbols must already be loaded.
 * Otherwise the JVM throws UnsatisfiedLinkError on the first call. The first group creates, reads,
 * writes and deletes three small native holders, a number, a byte array and a string, through a
 * long address. The rest issue conference requests or read session, statistics and audio state,
 * mostly returning an int.
 */
package com.cyvabex.cloud.lemon;

public class MtcConf2JNI {
	/**
	 * Each holder accessor takes both the native address (jarg1) and the Java wrapper object
	 * (jarg1_). The address returned by the matching new_ method is what the getters, setters and
	 * delete_ take back.
	 */
	public final static native void MtcNumber_value_set(long jarg1, MtcNumber jarg1_, int jarg2);
	public final static native int MtcNumber_value_get(long jarg1, MtcNumber jarg1_);
	public final static native long new_MtcNumber();
	public final static native void delete_MtcNumber(long jarg1);
	/**
	 * MtcByteArray exposes its contents two ways: a raw long data address with a long size, and a
	 * Java byte[] through value_get and value_set.
	 */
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
	 * Start and Join take identical parameter lists (int, String, long, String, boolean, String),
	 * so only the method chosen distinguishes the two requests.
	 */
	public final static native int Mtc_Conf2Start(int jarg1, String jarg2, long jarg3, String jarg4, boolean jarg5, String jarg6);
	public final static native int Mtc_Conf2Join(int jarg1, String jarg2, long jarg3, String jarg4, boolean jarg5, String jarg6);
	public final static native int Mtc_Conf2Reserve(long jarg1, String jarg2);
	public final static native int Mtc_Conf2CancelReserve(long jarg1, String jarg2);
	public final static native int Mtc_Conf2EditReserve(long jarg1, String jarg2, String jarg3);
	/**
	 * Leave and Leave2 both take a single int and return an int, so their signatures cannot tell
	 * them apart.
	 */
	public final static native int Mtc_Conf2Leave(int jarg1);
	public final static native int Mtc_Conf2Leave2(int jarg1);
	public final static native int Mtc_Conf2KickUsers(int jarg1, String jarg2);
	public final static native int Mtc_Conf2Delay(long jarg1, int jarg2, int jarg3);
	public final static native int Mtc_Conf2Lock(long jarg1, int jarg2, boolean jarg3);
	public final static native int Mtc_Conf2MuteUsers(long jarg1, int jarg2, boolean jarg3, String jarg4);
	public final static native int Mtc_Conf2SetRoleX(int jarg1, String jarg2, int jarg3, int jarg4);
	public final static native int Mtc_Conf2ChangeRole(long jarg1, int jarg2, String jarg3, int jarg4);
	public final static native int Mtc_Conf2SetStateX(int jarg1, String jarg2, int jarg3, int jarg4);
    public final static native int Mtc_Conf2Invite(long jarg1, int jarg2, String jarg3);
	public final static native int Mtc_Conf2ChangeChairman(long jarg1, int jarg2, String jarg3);
	public final static native int Mtc_Conf2Ack(long jarg1, String jarg2);
	public final static native int Mtc_Conf2SetExCfg(long jarg1, int jarg2, String jarg3);
	public final static native int Mtc_Conf2Refresh(long jarg1, long jarg2);
	public final static native int Mtc_Conf2StartSend(int jarg1, int jarg2);
	public final static native int Mtc_Conf2StopSend(int jarg1, int jarg2);
	public final static native int Mtc_Conf2SubscribeAudio(int jarg1, boolean jarg2);
	public final static native int Mtc_Conf2SubscribeUserAudio(int jarg1, String jarg2, boolean jarg3);
	public final static native int Mtc_Conf2Command(int jarg1, String jarg2, String jarg3);
    public final static native int Mtc_Conf2SetVideoCapture(int jarg1, String jarg2);
	public final static native int Mtc_Conf2StartCdn(int jarg1);
	public final static native int Mtc_Conf2StopCdn(int jarg1);
    /**
     * Unlike most methods here, GetStatistics and GetAudioMutedUserList return a String, as do
     * GetProp, GetJsonStats and GetEventJsonStats further down. These hand back data directly
     * instead of an int result code.
     */
    public final static native String Mtc_Conf2GetStatistics(int jarg1, String jarg2, String jarg3);
	public final static native String Mtc_Conf2GetAudioMutedUserList(int jarg1);
	public final static native int Mtc_Conf2SendBypassData(int jarg1, String jarg2, String jarg3);
	public final static native int Mtc_Conf2SendText(int jarg1, String jarg2, String jarg3);
    public final static native int Mtc_Conf2SendData(int jarg1, String jarg2, String jarg3, String jarg4);
	public final static native int Mtc_Conf2Query(long jarg1, int jarg2, int jarg3, int jarg4);
	public final static native int Mtc_Conf2CtrlVideo(long jarg1, int jarg2, boolean jarg3, String jarg4);
	public final static native int Mtc_Conf2QueryReserve(long jarg1, String jarg2);
	public final static native int Mtc_Conf2ChangeDisplayName(long jarg1, int jarg2, String jarg3, String jarg4);
	public final static native int Mtc_Conf2QueryGoing(long jarg1, String jarg2);
	public final static native int Mtc_Conf2SetRole(int jarg1, String jarg2, int jarg3, int jarg4);
	public final static native int Mtc_Conf2GetRole(int jarg1);
	public final static native int Mtc_Conf2SetState(int jarg1, String jarg2, int jarg3, int jarg4);
	public final static native int Mtc_Conf2SetProperty(long jarg1, int jarg2, int jarg3, boolean jarg4);
    public final static native int Mtc_Conf2SetMemberProperty(long jarg1, int jarg2, String jarg3, int jarg4, boolean jarg5);

    public final static native String Mtc_Conf2GetProp(int jarg1, String jarg2);
    public final static native int Mtc_Conf2SetProp(int jarg1, String jarg2, String jarg3);
    public final static native int Mtc_Conf2SetScreenCapture(int jarg1, String jarg2);
    public final static native int Mtc_Conf2SetScreenUser(int jarg1, String jarg2, String jarg3);
    public final static native int Mtc_Conf2InviteX(long jarg1, int jarg2, String jarg3);
    public final static native int Mtc_Conf2Terminate(int jarg1, String jarg2);
    public final static native int Mtc_Conf2GetPartpCount(int jarg1);
    /**
     * These two are named with the Mtc_Conf prefix, without the 2, but take a long first argument
     * like the request methods above.
     */
    public final static native int Mtc_ConfDeclineInviteX(long jarg1, String jarg2);
    public final static native int Mtc_ConfQueryById(long jarg1, int jarg2, String jarg3);




	public final static native int Mtc_Conf2ExportExcelMembers(int jarg1, long jarg2);
	/**
	 * DspGetSpkLevel takes no arguments, and DspSetSpkGain, DspSetSpkScale and DspSetAecMode take
	 * just one int.
	 */
	public final static native int Mtc_Conf2DspGetSpkLevel();
	public final static native int Mtc_Conf2DspSetSpkGain(int jarg1);
	public final static native int Mtc_Conf2DspSetSpkScale(int jarg1);
	public final static native int Mtc_Conf2DspSetAecMode(int jarg1);
	public final static native String Mtc_Conf2GetJsonStats(int jarg1);
	public final static native String Mtc_Conf2GetEventJsonStats(int jarg1);
	public final static native boolean Mtc_Conf2GetSpkMute(int jarg1);
	public final static native int Mtc_Conf2SetSpkMute(int jarg1, boolean jarg2);
	/**
	 * The last parameter is a Java short, limited to -32768..32767. An int must be cast to fit,
	 * and the cast wraps: (short) 40000 becomes -25536.
	 */
	public final static native int Mtc_Conf2DspSetTxAnr(boolean jarg1, short jarg2);
	public final static native int Mtc_Conf2DspSetRxAnr(int jarg1, boolean jarg2, short jarg3);
	/**
	 * There are two receive-callback registrations. This one takes an Object and a long, while
	 * Mtc_JavaConf2SetRecvShareDataCallback takes only an int and an Object. SendShareData passes
	 * a Java byte[] the other way.
	 */
	public final static native int Mtc_Conf2SetRecvShareDataCallback(int jarg1, Object jarg2, long jarg3);
	public final static native int Mtc_Conf2SendShareData(int jarg1, byte[] jarg2);
	public final static native int Mtc_JavaConf2SetRecvShareDataCallback(int jarg1, Object jarg2);
}
