/*
 * Thin static facade over the native conference layer: every method passes its arguments, in the
 * same order, to the like-named static method of MtcConf2JNI and returns that result unchanged.
 * The class holds no fields, so it keeps no state of its own between calls. Calls address a
 * conference in one of two ways, either by an int confHandle or by a user id combined with a
 * conference id that is a String in some methods and an int in others. Only the share-data
 * callback setter changes an argument before forwarding it.
 */
package com.cyvabex.cloud.lemon;

/**
 * Because the class implements MtcConf2Constants, callers can also reach those interface constants
 * through the MtcConf2 name.
 */
public class MtcConf2 implements MtcConf2Constants {

	/**
	 * Start takes userId as an int, while most other user-scoped calls here take a long, so
	 * callers holding a long id must narrow it before calling.
	 */
	public static int Mtc_Conf2Start(int userId, String confId, long customId, String jionPwd, boolean confPwdRequired, String confDetails){
		return MtcConf2JNI.Mtc_Conf2Start(userId, confId, customId ,jionPwd,confPwdRequired, confDetails);
	}

    /**
     * Join has exactly the same six parameters in the same order as Start, so the two calls differ
     * only in which native entry point they reach.
     */
    public static int Mtc_Conf2Join(int userId, String confId, long customId, String jionPwd, boolean confPwdRequired, String confDetails){
        return MtcConf2JNI.Mtc_Conf2Join(userId, confId, customId, jionPwd, confPwdRequired, confDetails);
    }

	/**
	 * The reservation calls identify the conference by a String id together with a long user id,
	 * not by a handle.
	 */
	public static int Mtc_Conf2Reserve(long userId, String confId) {
		return MtcConf2JNI.Mtc_Conf2Reserve(userId, confId);
	}

	public static int Mtc_Conf2CancelReserve(long userId, String confId) {
		return MtcConf2JNI.Mtc_Conf2CancelReserve(userId, confId);
	}

	/**
	 * The source id is forwarded first and the destination id second, with no checking in Java.
	 */
	public static int Mtc_Conf2EditReserve(long userId, String srcConfId, String destConfId) {
		return MtcConf2JNI.Mtc_Conf2EditReserve(userId, srcConfId, destConfId);
	}

	/**
	 * Leave and Leave2 take the same single handle and pass it unchanged.
	 */
	public static int Mtc_Conf2Leave(int confHandle) {
		return MtcConf2JNI.Mtc_Conf2Leave(confHandle);
	}
	
	public static int Mtc_Conf2Leave2(int confHandle) {
		return MtcConf2JNI.Mtc_Conf2Leave2(confHandle);
	}
	
	public static int Mtc_Conf2KickUsers(int confHandle, String destUserId) {
		return MtcConf2JNI.Mtc_Conf2KickUsers(confHandle, destUserId);
	}

	/**
	 * Delay, Lock and MuteUsers take confId as an int, unlike the String confId used by Reserve
	 * and Ack, so callers need the numeric form of the id here.
	 */
	public static int Mtc_Conf2Delay(long userId, int mins, int confId) {
		return MtcConf2JNI.Mtc_Conf2Delay(userId, mins, confId);
	}

	public static int Mtc_Conf2Lock(long userId, int confId, boolean lockOrUnlock) {
		return MtcConf2JNI.Mtc_Conf2Lock(userId, confId, lockOrUnlock);
	}

	public static int Mtc_Conf2MuteUsers(long userId, int confId, boolean muteOrUnmute ,String destUserId) {
		return MtcConf2JNI.Mtc_Conf2MuteUsers(userId, confId, muteOrUnmute, destUserId);
	}

	/**
	 * SetRoleX and SetRole have identical signatures and forward the same four values, and
	 * SetStateX and SetState are paired the same way.
	 */
	public static int Mtc_Conf2SetRoleX(int confHandle, String destUserId, int state, int flag) {
		return MtcConf2JNI.Mtc_Conf2SetRoleX(confHandle, destUserId, state, flag);
	}

	public static int Mtc_Conf2ChangeRole(long userId, int confId, String destUserId, int state) {
		return MtcConf2JNI.Mtc_Conf2ChangeRole(userId, confId, destUserId, state);
	}

	public static int Mtc_Conf2SetStateX(int confHandle, String destUserId, int state, int flag) {
		return MtcConf2JNI.Mtc_Conf2SetStateX(confHandle, destUserId, state, flag);
	}

	public static int Mtc_Conf2Invite(long userId, int confId, String destUserIds) {
		return MtcConf2JNI.Mtc_Conf2Invite(userId, confId, destUserIds);
	}

	public static int Mtc_Conf2ChangeChairman(long userId, int confId, String destUserId) {
		return MtcConf2JNI.Mtc_Conf2ChangeChairman(userId, confId, destUserId);
	}

	public static int Mtc_Conf2Ack(long userId, String confId) {
		return MtcConf2JNI.Mtc_Conf2Ack(userId, confId);
	}

	public static int Mtc_Conf2SetExCfg(long userId, int confId, String destCfg) {
		return MtcConf2JNI.Mtc_Conf2SetExCfg(userId, confId, destCfg);
	}

	/**
	 * The long timestamp is forwarded without any conversion.
	 */
	public static int Mtc_Conf2Refresh(long userId, long timestamp) {
		return MtcConf2JNI.Mtc_Conf2Refresh(userId, timestamp);
	}

	/**
	 * StartSend and StopSend take the same handle and destSend pair and forward them unchanged.
	 */
	public static int Mtc_Conf2StartSend(int confHandle, int destSend) {
		return MtcConf2JNI.Mtc_Conf2StartSend(confHandle, destSend);
	}

	public static int Mtc_Conf2StopSend(int confHandle, int destSend) {
		return MtcConf2JNI.Mtc_Conf2StopSend(confHandle, destSend);
	}

	/**
	 * The boolean is forwarded as is, and a single call covers both directions.
	 */
	public static int Mtc_Conf2SubscribeAudio(int confHandle, boolean subscribeOrCancel) {
		return MtcConf2JNI.Mtc_Conf2SubscribeAudio(confHandle, subscribeOrCancel);
	}

	public static int Mtc_Conf2SubscribeUserAudio(int confHandle, String destUserId, boolean subscribeOrCancel) {
		return MtcConf2JNI.Mtc_Conf2SubscribeUserAudio(confHandle, destUserId, subscribeOrCancel);
	}

	public static int Mtc_Conf2Command(int confHandle, String destCmd, String destParam) {
		return MtcConf2JNI.Mtc_Conf2Command(confHandle, destCmd, destParam);
	}

	public static int Mtc_Conf2SetVideoCapture(int confHandle, String destVideoCapture) {
		return MtcConf2JNI.Mtc_Conf2SetVideoCapture(confHandle, destVideoCapture);
	}

	public static int Mtc_Conf2StartCdn(int confHandle) {
		return MtcConf2JNI.Mtc_Conf2StartCdn(confHandle);
	}

	public static int Mtc_Conf2StopCdn(int confHandle) {
		return MtcConf2JNI.Mtc_Conf2StopCdn(confHandle);
	}

	/**
	 * Methods that return a String hand back whatever the native layer returns, with no null check
	 * or parsing in Java.
	 */
	public static String Mtc_Conf2GetStatistics(int confHandle, String destCategory, String destName) {
		return MtcConf2JNI.Mtc_Conf2GetStatistics(confHandle, destCategory, destName);
	}

	public static String Mtc_Conf2GetAudioMutedUserList(int confHandle) {
		return MtcConf2JNI.Mtc_Conf2GetAudioMutedUserList(confHandle);
	}

	public static int Mtc_Conf2SendBypassData(int confHandle, String destId, String data) {
		return MtcConf2JNI.Mtc_Conf2SendBypassData(confHandle, destId, data);
	}

	/**
	 * SendText and SendBypassData share the same three-argument shape, while SendData inserts a
	 * type string between destId and data.
	 */
	public static int Mtc_Conf2SendText(int confHandle, String destId, String destText) {
		return MtcConf2JNI.Mtc_Conf2SendText(confHandle, destId, destText);
	}

	public static int Mtc_Conf2SendData(int confHandle, String destId, String type, String data) {
		return MtcConf2JNI.Mtc_Conf2SendData(confHandle, destId, type, data);
	}

	/**
	 * Query takes both a long user id and an int handle, followed by two int selectors.
	 */
	public static int Mtc_Conf2Query(long userId, int confHandle, int state, int type) {
		return MtcConf2JNI.Mtc_Conf2Query(userId, confHandle, state, type);
	}

	public static int Mtc_Conf2CtrlVideo(long userId, int confHandle, boolean SwitchOrNot, String onUserId) {
		return MtcConf2JNI.Mtc_Conf2CtrlVideo(userId, confHandle, SwitchOrNot, onUserId);
	}

	public static int Mtc_Conf2QueryReserve(long userId, String destCid) {
		return MtcConf2JNI.Mtc_Conf2QueryReserve(userId, destCid);
	}

	/**
	 * ChangeDisplayName forwards four values: the caller's user id, the numeric conference id, the
	 * target user and the new name.
	 */
	public static int Mtc_Conf2ChangeDisplayName(long userId, int confId, String destUserId, String displayName) {
		return MtcConf2JNI.Mtc_Conf2ChangeDisplayName(userId, confId, destUserId, displayName);
	}

	public static int Mtc_Conf2QueryGoing(long userId, String confId) {
		return MtcConf2JNI.Mtc_Conf2QueryGoing(userId, confId);
	}

	public static int Mtc_Conf2SetRole(int confHandle, String destUserId, int state, int flag) {
		return MtcConf2JNI.Mtc_Conf2SetRole(confHandle, destUserId, state, flag);
	}

	/**
	 * GetRole returns the native int directly, with no mapping in Java.
	 */
	public static int Mtc_Conf2GetRole(int confHandle) {
		return MtcConf2JNI.Mtc_Conf2GetRole(confHandle);
	}

	public static int Mtc_Conf2SetState(int confHandle, String destConfId, int state, int flag) {
		return MtcConf2JNI.Mtc_Conf2SetState(confHandle, destConfId, state, flag);
	}

	public static int Mtc_Conf2SetProperty(long userId, int confHandle, int state, boolean SetOrCancel) {
		return MtcConf2JNI.Mtc_Conf2SetProperty(userId, confHandle, state, SetOrCancel);
	}

	public static int Mtc_Conf2SetMemberProperty(long userId, int confHandle, String destUserId, int state, boolean SetOrCancel) {
		return MtcConf2JNI.Mtc_Conf2SetMemberProperty(userId, confHandle, destUserId, state, SetOrCancel);
	}

	/**
	 * GetProp and SetProp act on the same handle and are keyed by a String name.
	 */
	public static String Mtc_Conf2GetProp(int confHandle, String destName) {
		return MtcConf2JNI.Mtc_Conf2GetProp(confHandle, destName);
	}

	public static int Mtc_Conf2SetProp(int confHandle, String destName, String destValue) {
		return MtcConf2JNI.Mtc_Conf2SetProp(confHandle, destName, destValue);
	}

	public static int Mtc_Conf2SetScreenCapture(int confHandle, String type) {
		return MtcConf2JNI.Mtc_Conf2SetScreenCapture(confHandle, type);
	}

	public static int Mtc_Conf2SetScreenUser(int confHandle, String conferceId, String userId) {
		return MtcConf2JNI.Mtc_Conf2SetScreenUser(confHandle, conferceId, userId);
	}

	/**
	 * InviteX takes no handle or conference id, only the inviting user, an int type and the
	 * destination user string.
	 */
	public static int Mtc_Conf2InviteX(long userid, int type, String destUserId) {
		return MtcConf2JNI.Mtc_Conf2InviteX(userid, type, destUserId);
	}

	public static int Mtc_Conf2Terminate(int confHandle, String destConfId){
		return MtcConf2JNI.Mtc_Conf2Terminate(confHandle, destConfId);
	}

	public static int Mtc_Conf2GetPartpCount(int confHandle){
		return MtcConf2JNI.Mtc_Conf2GetPartpCount(confHandle);
	}

	/**
	 * These two methods use the Mtc_Conf prefix but still route through MtcConf2JNI.
	 */
	public static int Mtc_ConfDeclineInviteX(long userId, String destConfId){
		return MtcConf2JNI.Mtc_ConfDeclineInviteX(userId, destConfId);
	}

	public static int Mtc_ConfQueryById(long userId, int type, String destSearch){
		return MtcConf2JNI.Mtc_ConfQueryById(userId, type, destSearch);
	}

    /**
     * ExportExcelMembers puts the handle before the user id, the reverse of the order in Query and
     * SetProperty.
     */
    public static int Mtc_Conf2ExportExcelMembers(int confHandle, long userId) {
        return MtcConf2JNI.Mtc_Conf2ExportExcelMembers(confHandle, userId);
    }

	/**
	 * The Dsp calls take no handle, so in this layer they are not tied to any conference handle.
	 */
	public static int Mtc_Conf2DspGetSpkLevel(){
		return MtcConf2JNI.Mtc_Conf2DspGetSpkLevel();
	};
	
	public static int Mtc_Conf2DspSetSpkGain(int destSpkGain){
		return MtcConf2JNI.Mtc_Conf2DspSetSpkGain(destSpkGain);
	};
	
	public static int Mtc_Conf2DspSetSpkScale(int scale){
		return MtcConf2JNI.Mtc_Conf2DspSetSpkScale(scale);
	};
	
	public static int Mtc_Conf2DspSetAecMode(int mode){
		return MtcConf2JNI.Mtc_Conf2DspSetAecMode(mode);
	};
	
	/**
	 * The int timer is the only input, and the String result is returned unchanged.
	 */
	public static String Mtc_Conf2GetJsonStats(int timer) {
	    return MtcConf2JNI.Mtc_Conf2GetJsonStats(timer);
	}
	
	public static String Mtc_Conf2GetEventJsonStats(int timer) {
	    return MtcConf2JNI.Mtc_Conf2GetEventJsonStats(timer);
	}

	/**
	 * GetSpkMute is the only method here that returns a boolean.
	 */
	public static boolean Mtc_Conf2GetSpkMute(int handle) {
		return MtcConf2JNI.Mtc_Conf2GetSpkMute(handle);
	}

	public static int Mtc_Conf2SetSpkMute(int handle, boolean destSpkMute){
		return MtcConf2JNI.Mtc_Conf2SetSpkMute(handle, destSpkMute);
	}

	/**
	 * The level parameter is a short, so an int value must be cast explicitly. RxAnr has the same
	 * shape with an int mediaType added in front.
	 */
	public static int Mtc_Conf2DspSetTxAnr(boolean enable, short level) {
		return MtcConf2JNI.Mtc_Conf2DspSetTxAnr(enable, level);
	}

	public static int Mtc_Conf2DspSetRxAnr(int mediaType, boolean enable, short level) {
		return MtcConf2JNI.Mtc_Conf2DspSetRxAnr(mediaType, enable, level);
	}

	/**
	 * This is the only method that transforms an argument: the callback wrapper is unwrapped with
	 * getCPtr, and that value is passed on together with the listener.
	 */
	public static int Mtc_Conf2SetRecvShareDataCallback(int confHandle, Object listener, SWIGTYPE_p_f_p_void_p_q_const__void_int__void callback) {
		return MtcConf2JNI.Mtc_Conf2SetRecvShareDataCallback(confHandle, listener, SWIGTYPE_p_f_p_void_p_q_const__void_int__void.getCPtr(callback));
	}

	/**
	 * The byte array reference is handed straight to the native method, with no copy made in Java.
	 */
	public static int Mtc_Conf2SendShareData(int confHandle, byte[] data) {
		return MtcConf2JNI.Mtc_Conf2SendShareData(confHandle, data);
	}

	/**
	 * This variant takes only the listener and no callback pointer, unlike
	 * Mtc_Conf2SetRecvShareDataCallback.
	 */
	public static int Mtc_JavaConf2SetRecvShareDataCallback(int confHandle, Object listener) {
		return MtcConf2JNI.Mtc_JavaConf2SetRecvShareDataCallback(confHandle, listener);
	}
}
