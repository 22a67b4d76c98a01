/*
 * Keeps the list of live calls for one logged-in client and turns engine call events into state
 * changes on JCCallItem objects and callbacks to the registered JCCallCallback list. Engine events
 * arrive through onNotify, while the public methods such as call, answer, term, hold and the
 * record methods validate their item against mCallItems before issuing MtcCallEngine requests.
 * Incoming calls first wait in mCacheAddCallItems for a short delay and are then admitted or
 * rejected by subDeallCallAdd. Every callback is posted through JCClientThreadImpl. The media
 * configuration is pushed into MtcCallDb whenever it changes or the client reaches state 3.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcProf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the client, the media device and MtcEngine in the constructor and removes
 * those registrations in destroyObj, so it hears login, device and call events only while it is
 * alive.
 */
class JCCallImpl extends JCCall implements MtcEngine.MtcNotifyListener,
        JCClientCallback, JCMediaDeviceCallback {

    /**
     * Callbacks in the order they were added; every notify method loops over all of them. The
     * constructor adds the first one and destroyObj clears the list.
     */
    private List<JCCallCallback> mCallbacks = new ArrayList<>();
    private JCClient mClient;
    private JCMediaDevice mMediaDevice;

    /**
     * JSON key that names the command in an in-call message; sendHoldCommand and
     * sendAudioAnswerCommand write it and dealMessage reads it, so the two sides must use the same
     * strings.
     */
    private static final String COMMANDKEY = "CommandKey";
    /**
     * Boolean field of the hold command: true when the sender has put the call on hold and false
     * when it resumes.
     */
    private static final String COMMAND_HOLDKEY = "CommandType_HoldKey";
    /**
     * Boolean field of the audio interrupt command; dealMessage copies it into the item's
     * other-audio-interrupt flag.
     */
    private static final String COMMAND_AUDIO_INTERRUPT_KEY = "CommandType_AudioInterruptKey";
    private static final String COMMAND_HOLD = "CommandType_Hold";
    private static final String COMMAND_AUDIO_ANSWER = "CommandType_AudioAnswer";
    private static final String COMMAND_AUDIO_INTERRUPT = "CommandType_AudioInterrupt";

    /**
     * Calls that callbacks have been told about, from the add notification until removal.
     * getActiveCallItem returns the first item in this list whose active flag is set.
     */
    private List<JCCallItem> mCallItems = new ArrayList<>();
    /**
     * Incoming calls waiting CALL_ADD_INTERVAL ms before subDeallCallAdd admits or rejects them;
     * getCallItem does not search this list, so engine events for these ids are ignored until they
     * move to mCallItems.
     */
    private List<JCCallItem> mCacheAddCallItems = new ArrayList<>();
    /**
     * Set to the default configuration in the constructor and replaced by updateMediaConfig; it
     * stays null when the constructor returns early.
     */
    private MediaConfig mMediaConfig;

    /**
     * Delay in milliseconds before a cached incoming call is handled.
     */
    private static final int CALL_ADD_INTERVAL = 100;


    /**
     * Undoes every registration made by the constructor so no more client, device or engine events
     * reach this object.
     */
    @Override
    protected void destroyObj() {
        JCLog.info(TAG, "destroy");
        mCallbacks.clear();
        // The null checks are needed because the constructor can return before mClient and
        // mMediaDevice are assigned.
        if (mClient != null) {
            mClient.removeCallback(this);
        }
        if (mMediaDevice != null) {
            mMediaDevice.removeCallback(this);
        }

        MtcEngine.getInstance().removeMtcNotifyListener(this);
    }

    /**
     * Null arguments throw at once, and a client in state 0 makes the constructor return early
     * with no fields set and no listeners registered.
     */
    JCCallImpl(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        JCLog.info(TAG, "create");
        if (client == null) {
            throw new RuntimeException("JCClient cannot be null!");
        }
        if (mediaDevice == null) {
            throw new RuntimeException("JCMediaDevice cannot be null!");
        }
        if (callback == null) {
            throw new RuntimeException("JCCallCallback cannot be null!");
        }
        // Returning here leaves mClient, mMediaDevice and mMediaConfig null and registers nothing,
        // so this object never receives events.
        if (client.getState() == 0) {
            JCLog.error(TAG, "JCClient not initialized.");
            return;
        }
        mCallbacks.add(callback);
        mClient = client;
        mMediaDevice = mediaDevice;

        mClient.addCallback(this);
        mMediaDevice.addCallback(this);

        // A default configuration is stored here but is only pushed to the engine later, by
        // updateMediaConfig or once the client reaches state 3.
        mMediaConfig = MediaConfig.generateDefault();

        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    /**
     * Single entry point for engine notifications. Names that JCCallNotify.canDeal rejects are
     * ignored; the rest are parsed into a JCCallNotify.Call whose type picks one branch below.
     * Most branches look the item up by call id and do nothing when it is not in mCallItems. Every
     * notification here passes false as the thread flag, while the public methods pass true.
     */
    @Override
    public void onNotify(String name, int cookie, String info) {

        if (!JCCallNotify.canDeal(name))
            return;

        JCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, info == null ? "" : info);

        // Call is an inner class of JCCallNotify, so a throwaway outer instance is needed to
        // construct it.
        JCCallNotify.Call call = new JCCallNotify().new Call(name, info);

        if (call.type == 1) {

            // Type 1 removes the item with reason 6; an unknown call id only logs.
            notifyCallItemRemove(call.didTerm.callId, 6, "", false);

        } else if (call.type == 2) {

            // Cache call item
            boolean isCacheItem = false;
            // A call that ends while still cached never reached callbacks as added, so it is
            // reported only as a missed call (state 7) and dropped from the cache.
            for (JCCallItem item : mCacheAddCallItems) {
                if (item.getCallId() == call.termed.callId) {
                    // Terminate the cached call item without notifying, and send the missed call notification
                    JCLog.info(TAG, "call ended in %d notify missed", CALL_ADD_INTERVAL);
                    item.setState(7);
                    notifyMissedCallItem(item, false);
                    // The break right after removal keeps the for-each iterator from advancing
                    // over a list that has just changed.
                    mCacheAddCallItems.remove(item);
                    isCacheItem = true;
                    break;
                }
            }
            if (!isCacheItem) {
                // Terminate alive call item
                notifyCallItemRemove(call.termed.callId,
                        translateFromMtcReason(call.termed.statusCode), call.termed.desc, false);
            }

        } else if (call.type == 3) {

            // When sendAlert is on, the alert is sent at once with code 2002 if other calls exist
            // and 2001 otherwise.
            if (MtcEngine.getInstance().sendAlert) {
                if (MtcEngine.getInstance().getHasCalls()) {
                    MtcCall.Mtc_CallAlert((int) call.incoming.callId, 0L,
                            2002L, false);
                } else {
                    MtcCall.Mtc_CallAlert((int) call.incoming.callId, 0L,
                            2001L, false);
                }
            }
            // Direction 0 marks an incoming call (call() uses 1 for outgoing). The call only
            // starts active if no other call exists when the notification arrives.
            JCCallItem callItem = new JCCallItem(mMediaDevice);
            callItem.setCallId(call.incoming.callId);
            callItem.setUserId(call.incoming.userId);
            callItem.setDisplayName(call.incoming.displayName);
            callItem.setVideo(call.incoming.video);
            callItem.setRenderId(call.incoming.renderId);
            callItem.setDirection(0);
            callItem.setActive(mCallItems.size() == 0);
            callItem.setUploadVideoStreamSelf(true);
            callItem.setUploadVideoStreamOther(call.incoming.video);
            callItem.setServerCallId(call.incoming.serverCallId);
            callItem.setExtraParam(call.incoming.extraParam);
            callItem.setAudioOutputType(mMediaDevice.getAudioRouteType());
            callItem.setTicket(call.incoming.ticket);

            // The item is parked in the cache instead of mCallItems so that a quick termination
            // (type 2) can turn it into a missed call without add or remove callbacks.
            mCacheAddCallItems.add(callItem);

            JCLog.info(TAG, "callItem add cache");

            // Each incoming notification schedules one run of this task. A run handles at most one
            // cached item: the first one created at least 90 ms earlier, which subDeallCallAdd
            // then admits or rejects. For example an item created at time 1000 is picked by a run
            // at 1100 because 1100 >= 1090.
            JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JCLog.info(TAG, "deal cache " + mCacheAddCallItems.size());

                    for (JCCallItem item : mCacheAddCallItems) {
                        if (System.currentTimeMillis() >= (item.getCreateTime() + 90.0)) {
                            subDeallCallAdd(item);
                            // Removing after subDeallCallAdd and breaking at once keeps the loop
                            // from touching the iterator again after the list changed.
                            mCacheAddCallItems.remove(item);
                            break;
                        }
                    }
                }
            }, CALL_ADD_INTERVAL);


        } else if (call.type == 11) {

            // Type 11 only records the server call id that the engine reports while the call is
            // being set up.
            JCCallItem callItem = getCallItem(call.trying.callId);
            if (callItem != null) {
                callItem.setServerCallId(call.trying.serverCallId);
                notifyCallItemUpdate(callItem.buildNewItem(), false);
            }

        } else if (call.type == 4) {

            // Type 4 moves the call to state 3, stores the start time in whole seconds, applies
            // the receive noise reduction setting from the current config, makes the call active
            // (which may hold the previously active call) and then tries to start sending video.
            JCCallItem callItem = getCallItem(call.talking.callId);
            if (callItem != null) {
                callItem.setState(3);
                callItem.setTalkingBeginTime(System.currentTimeMillis() / 1000);
                if (mMediaConfig != null) {
                    MtcCallExt.Mtc_CallSetRxAnrEnable((int) callItem.getCallId(), mMediaConfig.audioRxAnr);
                } else {
                    JCLog.error(TAG, "SetRxAnrEnable mediaConfig is null");
                }
                becomeActive(callItem);

                // Callbacks receive the copy from buildNewItem, so later changes to the tracked
                // item do not alter what was reported.
                notifyCallItemUpdate(callItem.buildNewItem(), false);

                startSendMediaIfNeed();
            }

        } else if (call.type == 5) {

            // Type 5 sets state 2 and takes the video flag from the engine.
            JCCallItem callItem = getCallItem(call.connecting.callId);
            if (callItem != null) {
                callItem.setState(2);
                callItem.setVideo(call.connecting.video);

                // The snapshot is taken before audio is started and before the update is posted.
                JCCallItem newCallItem = callItem.buildNewItem();

                if (callItem.isAutoStartAudio()) {
                    // Audio is started here only for items whose auto start audio flag is set.
                    mMediaDevice.startAudio();
                }

                notifyCallItemUpdate(newCallItem, false);
                // Video sending can begin from state 2, so it is tried here as well as on talking.
                startSendMediaIfNeed();
            }

        } else if (call.type == 6) {

            JCCallItem callItem = getCallItem(call.alerted.callId);
            if (callItem != null) {
                // Type 6 marks the call as state 1.
                callItem.setState(1);

                notifyCallItemUpdate(callItem.buildNewItem(), false);
            }

        } else if (call.type == 7) {

            // Type 7 carries an in-call message; dealMessage handles hold, audio answer and audio
            // interrupt commands.
            dealMessage(call.message);
        } else if (call.type == 8) {

            JCCallItem callItem = getCallItem(call.otherVideoStatus.callId);

            if (callItem != null) {
                // Type 8 updates whether the far side sends video, using isOtherUploadVideo on the
                // engine status.
                callItem.setUploadVideoStreamOther(isOtherUploadVideo(call.otherVideoStatus.status));
                notifyCallItemUpdate(callItem.buildNewItem(), false);
            }

        } else if (call.type == 9) {

            // Type 9 builds a standalone missed call item that is never put in mCallItems; the
            // current time in milliseconds serves as its call id.
            JCCallItem item = new JCCallItem(mMediaDevice);
            item.setCallId(System.currentTimeMillis());
            item.setUserId(call.missCall.userId);
            item.setState(7);
            item.setVideo(call.missCall.video);
            item.setDisplayName(call.missCall.displayName);
            item.setDirection(0);
            item.setBeginTime(call.missCall.time);
            item.setServerCallId(call.missCall.serverCallId);

            notifyMissedCallItem(item, false);

        } else if (call.type == 10) {

            // Type 10 stores one of four network status values, chosen by whether the status is
            // for sending or receiving and for video or audio.
            JCCallItem callItem = getCallItem(call.netStatus.callId);
            if (callItem != null) {
                if (call.netStatus.send) {
                    if (call.netStatus.video) {
                        callItem.setVideoNetSendStatus(call.netStatus.status);
                    } else {
                        callItem.setAudioNetSendStatus(call.netStatus.status);
                    }
                } else {
                    if (call.netStatus.video) {
                        callItem.setVideoNetReceiveStatus(call.netStatus.status);
                    } else {
                        callItem.setAudioNetReceiveStatus(call.netStatus.status);
                        // A receive audio status of -3 ends the call with reason 4 when
                        // termWhenNetDisconnected is set, unless the far side has reported an
                        // audio interruption.
                        if (call.netStatus.status == -3) {
                            if (termWhenNetDisconnected && !callItem.getOtherAudioInterrupt()) {
                                innerTerm(callItem, 4, "");
                            }
                        }
                    }
                }

                notifyCallItemUpdate(callItem.buildNewItem(), false);
            }
        } else if (call.type == 12) {

            // Types 12 to 14 only forward DTMF, early media and ring info events to callbacks for
            // known calls.
            JCCallItem callItem = getCallItem(call.dtmfReceived.callId);
            if (callItem != null) {
                notifyDtmfReceivedCallItem(callItem, call.dtmfReceived.dtmfType, false);
            }

        } else if (call.type == 13) {
            JCCallItem callItem = getCallItem(call.earlyMediaReceived.callId);
            if (callItem != null) {
                notifyEarlyMediaReceivedCallItem(callItem, false);
            }
        } else if (call.type == 14) {
            JCCallItem callItem = getCallItem(call.sipRingInfoReceived.callId);
            if (callItem != null) {
                notifySipRingInfoReceivedCallItem(callItem, call.sipRingInfoReceived.callSipType, false);
            }
        }

    }

    /**
     * Starts an outgoing call and returns false on any precondition failure or when the engine
     * rejects the call. The client must be in state 3 and the user id non-empty. A call to a user
     * who is already ringing in (incoming, state 1) is answered instead, with video only if both
     * the incoming call and this request want it; any other existing call to the same user makes
     * this fail.
     */
    @Override
    public boolean call(String userId, boolean video, JCCall.CallParam callParam) {
        JCLog.info(TAG, "call userId=%s video=%b", userId, video);

        if (mClient.getState() != 3) {
            JCLog.error(TAG, "not logged in");
            return false;
        }

        if (TextUtils.isEmpty(userId)) {
            JCLog.error(TAG, "userId empty");
            return false;
        }

        JCCallItem callItemDetail = getCallByUserId(userId);
        if (callItemDetail != null) {
            if (callItemDetail.getState() == 1
                    && callItemDetail.getDirection() == 0) {
                // The called number
                // directly answer call
                JCLog.info(TAG, "call The %s has already called in and answered directly", userId);
                answer(callItemDetail, callItemDetail.getVideo() && video);
                return true;
            }
            JCLog.error(TAG, "call This %s call already exists", userId);
            return false;
        }

        // The comparison ignores case, matching getCallByUserId.
        if (userId.equalsIgnoreCase(mClient.getUserId())) {
            JCLog.error(TAG, "call Can't call yourself");
            return false;
        }

        // For example with maxCallNum 2 and two calls already tracked, a third call is refused.
        if (mCallItems.size() >= maxCallNum) {
            JCLog.error(TAG, "call More than the maximum number of calls");
            return false;
        }

        JCCallItem callItem = new JCCallItem(mMediaDevice);
        callItem.setUserId(userId);
        callItem.setDisplayName(userId);
        callItem.setVideo(video);
        callItem.setDirection(1);
        callItem.setUploadVideoStreamSelf(video);  // video and upload status  must the same
        callItem.setUploadVideoStreamOther(video);
        // A temporary id so the item has one before the engine replies; it is replaced by the
        // engine's call id on success.
        callItem.setCallId(System.currentTimeMillis());
        callItem.setAudioOutputType(mMediaDevice.getAudioRouteType());

        if (callParam != null) {
            JCLog.info(TAG, "callParam=%s", callParam.toString());
            if (!TextUtils.isEmpty(callParam.extraParam)) {
                callItem.setExtraParam(callParam.extraParam);
            }
            // The ticket is only used in RTOS mode; a ticket longer than 64 characters fails the
            // whole call, so 65 characters returns false before anything is sent.
            if (!TextUtils.isEmpty(callParam.ticket) && MediaConfig.modeRTOS(mMediaConfig)) {
                if (callParam.ticket != null && callParam.ticket.length() > 64) {
                    JCLog.error(TAG, "ticket over 64");
                    return false;
                }
                callItem.setTicket(callParam.ticket);
            }
        }

        JCCallParam.Call callParamEx = new JCCallParam.Call();
        callParamEx.userId = userId;
        callParamEx.video = video;
        // The display name sent to the far side falls back to the own user id when none is set.
        callParamEx.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
        callParamEx.extraParam = callItem.getExtraParam();
        callParamEx.ticket = callItem.getTicket();
        if (callParam != null) {
            callParamEx.toSip = callParam.toSip;
            callParamEx.earlyMediaEnable = callParam.earlyMediaEnable;
        }

        // On success the engine returns the call id in longValue and the render id in strValue.
        JCResult result = MtcCallEngine.getInstance().call(callParamEx);
        if (result.succ) {
            callItem.setCallId(result.longValue);
            callItem.setRenderId(result.strValue);
            mCallItems.add(callItem);
            // With other calls present, becomeActive deactivates the current active call and holds
            // it; a first call is just marked active.
            if (mCallItems.size() > 1) {
                becomeActive(callItem);
            } else {
                callItem.setActive(true);
            }

            notifyCallItemAdd(callItem, true);
            JCLog.info(TAG, "call %s", userId);

            // Drops any cached incoming item that already carries the id the engine gave this
            // outgoing call.
            removeCacheCallItemByCallId(result.longValue);

            return true;
        } else {
            JCLog.error(TAG, "call Call failed");
            return false;
        }
    }

    @Override
    protected void addCallback(JCCallCallback callback) {
        mCallbacks.add(callback);
    }

    /**
     * Rejects a null config even though the parameter is annotated. Hardware small mode fixes both
     * audio sampling rates at 8000, other modes set them to 0. The new config reaches the engine
     * only if the client is in state 3 at this moment; otherwise it is applied later by
     * onClientStateChange.
     */
    @Override
    public void updateMediaConfig(@NonNull MediaConfig mediaConfig) {

        if (mediaConfig == null) {
            JCLog.error(TAG, "updateMediaConfig mediaConfig cannot be null");
            return;
        }

        JCLog.info(TAG, "updateMediaConfig mode %d", mediaConfig.mode);
        if (MediaConfig.modeHardwareSmall(mediaConfig)) {
            mMediaDevice.audioParam.audioInputSamplingRate = 8000;
            mMediaDevice.audioParam.audioOutputSamplingRate = 8000;
        } else {
            mMediaDevice.audioParam.audioInputSamplingRate = 0;
            mMediaDevice.audioParam.audioOutputSamplingRate = 0;
        }

        mMediaConfig = mediaConfig;

        updateMtcMediaConfigIfNeed();
    }

    @Override
    public MediaConfig getMediaConfig() {
        return mMediaConfig;
    }

    @Override
    protected void removeCallback(JCCallCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Returns the first item in mCallItems with the active flag set, or null with an error log
     * when none is set, for example when no calls exist.
     */
    @Override
    public JCCallItem getActiveCallItem() {

        for (JCCallItem item : mCallItems) {
            if (item.getActive()) {
                return item;
            }
        }

        JCLog.error(TAG, "Active call object not found");
        return null;
    }

    /**
     * Case-insensitive match on user id that returns the first item found; cached incoming items
     * are not searched.
     */
    private JCCallItem getCallByUserId(String userId) {

        for (JCCallItem item : mCallItems) {
            if (item.getUserId().equalsIgnoreCase(userId))
                return item;
        }
        return null;
    }

    /**
     * Used after an outgoing call succeeds so that an incoming item with the same engine call id
     * is not admitted later by the delayed task.
     */
    private void removeCacheCallItemByCallId(long callId) {
        for (JCCallItem item : mCacheAddCallItems) {
            if (item.getCallId() == callId) {
                JCLog.info(TAG, "remove cache call %s", item.getUserId());
                mCacheAddCallItems.remove(item);
                break;
            }
        }
    }

    /**
     * Linear search by call id over admitted calls only; returns null for ids still in the cache
     * or already removed.
     */
    private JCCallItem getCallItem(long callId) {

        for (JCCallItem item : mCallItems) {
            if (item.getCallId() == callId)
                return item;
        }

        return null;
    }

    /**
     * Called after the active call is removed. It marks only the first remaining item active; an
     * empty list leaves nothing active.
     */
    private void autoChooseActive() {
        for (JCCallItem item : mCallItems) {
            item.setActive(true);
            // hold() toggles, so calling it on an item that was held by switching resumes it, and
            // hold() posts its own update.
            if (item.getHold() && item.isSwitchToHold()) // The call recently held
            {
                item.setSwitchToHold(false);
                hold(item);
            } else {
                notifyCallItemUpdate(item.buildNewItem(), true);
            }
            break;
        }
    }

    /**
     * Ends a tracked call. The engine request uses the reason translated by translateToMtcReason,
     * and the item is removed and reported even when the engine call fails, so the method returns
     * true for any tracked item. For example term(item, 8, null) sends engine reason 1001 with an
     * empty description and reports reason 6 to callbacks.
     */
    @Override
    public boolean term(@NonNull JCCallItem callItem, int reason, String description) {

        if (callItem == null) {
            JCLog.error(TAG, "term call failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "term uid=%s reason=%d description=%s",
                callItem.getUserId(), reason, description);

        if (!mCallItems.contains(callItem)) {
            JCLog.error(TAG, "term Call object not found");
            return false;
        }

        JCCallParam.Term param = new JCCallParam.Term();
        param.callId = callItem.getCallId();
        param.reason = translateToMtcReason(reason);
        param.desc = description == null ? "" : description;

        if (MtcCallEngine.getInstance().term(param).succ) {
            JCLog.info(TAG, "term %s", callItem.getUserId());
        } else {
            JCLog.error(TAG, "term %s function call failed force to term", callItem.getUserId());
        }

        // Reasons 0, 8 and 9 all reach callbacks as 6, which notifyCallItemRemove also uses to
        // choose the final state of an unanswered call.
        if (reason == 8 || reason == 9 || reason == 0) {
            reason = 6;
        }

        notifyCallItemRemove(callItem.getCallId(), reason, "", true);

        return true;
    }

    /**
     * Answers a tracked incoming call, optionally downgrading a video call to audio. On engine
     * success the call becomes active and enters state 2; on failure it is removed with reason 7
     * and false is returned.
     */
    @Override
    public boolean answer(@NonNull JCCallItem callItem, boolean video) {

        if (callItem == null) {
            JCLog.error(TAG, "answer failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "answer uid=%s, video=%b", callItem.getUserId(), video);

        if (!mCallItems.contains(callItem)) {
            JCLog.error(TAG, "answer %s Call object not found", callItem.getUserId());
            return false;
        }

        callItem.setUploadVideoStreamSelf(video);

        JCCallParam.Answer param = new JCCallParam.Answer();
        param.callId = callItem.getCallId();

        // True only for a video call answered with video false; the far side is then told through
        // the audio answer command and callbacks see the downgrade before the engine answer.
        if (callItem.getVideo() && callItem.getVideo() != video) {
            param.video = video;
            callItem.setVideo(video);
            callItem.setUploadVideoStreamSelf(video);

            sendAudioAnswerCommand(callItem);

            notifyCallItemUpdate(callItem.buildNewItem(), true);
        } else {
            param.video = video;
        }

        if (MtcCallEngine.getInstance().answer(param).succ) {
            if (!callItem.getActive()) {
                becomeActive(callItem);
            }

            callItem.setState(2);
            JCLog.info(TAG, "answer %s", callItem.getUserId());
            return true;
        } else {
            JCLog.error(TAG, "answer %s failed", callItem.getUserId());
            notifyCallItemRemove(callItem.getCallId(), 7, "", true);
            return false;
        }
    }

    /**
     * Toggles the mute flag of a talking call (state 3) and applies it through internalMute
     * together with the hold and microphone mute flags.
     */
    @Override
    public boolean mute(@NonNull JCCallItem callItem) {

        if (callItem == null) {
            JCLog.error(TAG, "mute failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "mute uid=%s", callItem.getUserId());

        if (!mCallItems.contains(callItem)) {
            JCLog.error(TAG, "mute %s Call object not found", callItem.getUserId());
            return false;
        }

        if (callItem.getState() != 3) {
            JCLog.error(TAG, "Mute during a call");
            return false;
        }

        callItem.setMute(!callItem.getMute());
        if (internalMute(callItem)) {
            JCLog.info(TAG, "mute successful");

            notifyCallItemUpdate(callItem.buildNewItem(), true);
            return true;
        } else {
            JCLog.error(TAG, "mute failed");
            return false;
        }

    }

    /**
     * Sets the speaker mute flag for a talking call. Asking for the value it already has returns
     * true without any engine call or notification.
     */
    @Override
    public boolean muteSpeaker(@NonNull JCCallItem callItem, boolean mute) {

        if (callItem == null) {
            JCLog.error(TAG, "muteSpeaker failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "muteSpeaker uid=%s mute=%b", callItem.getUserId(), mute);

        if (!mCallItems.contains(callItem)) {
            JCLog.error(TAG, "muteSpeaker %s Call object not found", callItem.getUserId());
            return false;
        }

        if (callItem.getState() != 3) {
            JCLog.error(TAG, "muteSpeaker call is not talking");
            return false;
        }

        if (callItem.getSpeakerMute() == mute) {
            JCLog.info(TAG, "muteSpeaker already %b", mute);
            return true;
        }

        callItem.setSpeakerMute(mute);
        if (internalMute(callItem)) {
            JCLog.info(TAG, "muteSpeaker successful");

            notifyCallItemUpdate(callItem.buildNewItem(), true);
            return true;
        } else {
            JCLog.error(TAG, "muteSpeaker failed");
            return false;
        }
    }

    /**
     * Same pattern as muteSpeaker, but for the microphone mute flag, which internalMute combines
     * into the send direction.
     */
    @Override
    public boolean muteMicrophone(@NonNull JCCallItem callItem, boolean mute) {

        if (callItem == null) {
            JCLog.error(TAG, "muteMicrophone failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "muteMicrophone uid=%s mute=%b", callItem.getUserId(), mute);

        if (!mCallItems.contains(callItem)) {
            JCLog.error(TAG, "muteMicrophone %s Call object not found", callItem.getUserId());
            return false;
        }

        if (callItem.getState() != 3) {
            JCLog.error(TAG, "muteMicrophone call is not talking");
            return false;
        }

        if (callItem.getMicrophoneMute() == mute) {
            JCLog.info(TAG, "muteMicrophone already %b", mute);
            return true;
        }

        callItem.setMicrophoneMute(mute);
        if (internalMute(callItem)) {
            JCLog.info(TAG, "muteMicrophone successful");

            notifyCallItemUpdate(callItem.buildNewItem(), true);
            return true;
        } else {
            JCLog.error(TAG, "muteMicrophone failed");
            return false;
        }
    }

    /**
     * Sends a media request of type 7 with the given scale. Nothing is stored on the item and no
     * update is posted.
     */
    @Override
    public boolean setMicScale(@NonNull JCCallItem callItem, int scale) {

        if (callItem == null) {
            JCLog.error(TAG, "setMicScale failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "setMicScale uid=%s scale=%d", callItem.getUserId(), scale);

        if (!mCallItems.contains(callItem)) {
            JCLog.error(TAG, "setMicScale %s Call object not found", callItem.getUserId());
            return false;
        }

        if (callItem.getState() != 3) {
            JCLog.error(TAG, "setMicScale call is not talking");
            return false;
        }

        JCCallParam.CallMedia param = new JCCallParam.CallMedia();
        param.callId = callItem.getCallId();
        param.type = 7;
        param.micScale = scale;
        JCResult result = MtcCallEngine.getInstance().callMedia(param);
        if (result.succ) {
            return true;
        }

        return false;
    }

    /**
     * Toggles this side's hold on a talking call, so calling it on a held call resumes it. It is
     * refused while the far side holds this call (the held flag) or when the call is not in state
     * 3.
     */
    @Override
    public boolean hold(@NonNull JCCallItem callItem) {

        if (callItem == null) {
            JCLog.error(TAG, "hold failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "hold uid=%s", callItem.getUserId());

        if (!mCallItems.contains(callItem)) {
            JCLog.error(TAG, "hold Call object not found");
            return false;
        }

        if (callItem.getHeld()) {
            JCLog.error(TAG, "Being held, unable to operate");
            return false;
        }

        if (callItem.getState() != 3) {
            JCLog.error(TAG, "Can only be held during a call");
            return false;
        }

        callItem.setHold(!callItem.getHold());

        // Both the media mute and the hold command must succeed before callbacks hear of the
        // change; because && short-circuits, the command is not sent when internalMute fails.
        if (internalMute(callItem) && sendHoldCommand(callItem)) {

            JCLog.info(TAG, "hold successful %s %b", callItem.getUserId(), callItem.getHold());
            notifyCallItemUpdate(callItem.buildNewItem(), true);
            return true;
        } else {
            JCLog.error(TAG, "hold failed");
            return false;
        }

    }

    /**
     * Starts or stops audio recording for one call. Only one call records audio at a time, and
     * audio recording is refused while the same call records video. Stopping requires that
     * recording is on.
     */
    @Override
    public boolean audioRecord(@NonNull JCCallItem callItem, boolean enable, String audioFilePath) {

        if (callItem == null) {
            JCLog.error(TAG, "audioRecord failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "audioRecord uid=%s enable=%b filePath=%s", callItem.getUserId(),
                enable, audioFilePath);

        if (!mCallItems.contains(callItem)) {
            JCLog.error(TAG, "mute %s Call object not found", callItem.getUserId());
            return false;
        }

        if (enable) {
            if (callItem.getAudioRecord()) {
                JCLog.error(TAG, "With %s being recorded", callItem.getUserId());
                return false;
            }

            if (callItem.getLocalVideoRecord() || callItem.getRemoteVideoRecord()) {
                JCLog.error(TAG, "videoRecord is working...");
                return false;
            }

            // Stops the recording on whichever other call has one; the target item was checked
            // above not to be recording, so it is not touched here.
            for (JCCallItem item : mCallItems) {
                if (item.getAudioRecord()) {
                    audioRecord(item, false, "");
                }
            }

        } else {
            if (!callItem.getAudioRecord()) {
                JCLog.error(TAG, "Not recording with %s", callItem.getUserId());
                return false;
            }
        }

        JCCallParam.CallMedia param = new JCCallParam.CallMedia();
        param.type = 5;
        param.callId = callItem.getCallId();
        param.enable = enable;
        param.optionalValue = audioFilePath;

        JCResult result = MtcCallEngine.getInstance().callMedia(param);
        // The file path is kept on the item only while recording is on and cleared to an empty
        // string when it stops.
        if (result.succ) {
            JCLog.info(TAG, "audioRecord");

            callItem.setAudioRecord(enable);
            callItem.setAudioRecordFilePath(enable ? audioFilePath : "");
            notifyCallItemUpdate(callItem.buildNewItem(), true);

            return true;
        } else {
            JCLog.error(TAG, "audioRecord failed");
            return false;
        }
    }

    /**
     * Starts or stops video recording of the remote or the local stream of one call. Starting
     * requires that no audio recording runs on this call, that the chosen side is not already
     * recording and that the chosen side uploads video.
     */
    @Override
    public boolean videoRecord(@NonNull JCCallItem callItem, boolean enable, boolean remote,
                               int remoteVideoWidth, int remoteVideoHeight, String videoFilePath,
                               boolean isSaveAudio, int keyframeFrequency) {

        if (callItem == null) {
            JCLog.error(TAG, "videoRecord failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "videoRecord uid=%s enable=%b remote=%b width=%d height=%d filePath=%s bothAudio=%b keyframe=%d",
                callItem.getUserId(), enable, remote,
                remoteVideoWidth, remoteVideoHeight, videoFilePath, isSaveAudio, keyframeFrequency);

        if (!mCallItems.contains(callItem)) {
            JCLog.error(TAG, "with %s Call object not found in video record", callItem.getUserId());
            return false;
        }

        if (enable) {
            if (callItem.getAudioRecord()) {
                JCLog.error(TAG, "audioRecord is working...");
                return false;
            }

            if (remote && callItem.getRemoteVideoRecord()) {
                JCLog.error(TAG, "Recording %s video", callItem.getUserId());
                return false;
            }
            if (!remote && callItem.getLocalVideoRecord()) {
                JCLog.error(TAG, "Recording local video");
                return false;
            }

            if (remote && !callItem.getUploadVideoStreamOther()) {
                JCLog.error(TAG, "remote no video");
                return false;
            }

            if (!remote && !callItem.getUploadVideoStreamSelf()) {
                JCLog.error(TAG, "local no video");
                return false;
            }

            for (JCCallItem item : mCallItems) {
                // && binds tighter than ||, so this reads as remote and remote-recording, or local
                // and local-recording: only recordings of the same side are stopped on other
                // calls.
                if (remote && item.getRemoteVideoRecord() || !remote && item.getLocalVideoRecord()) {
                    videoRecord(item, false, remote,
                            0, 0, "", false, keyframeFrequency);
                }
            }
        } else {

            if (remote && !callItem.getRemoteVideoRecord()) {
                JCLog.error(TAG, "Not recording video with %s,Turn off video recording failed ",
                        callItem.getUserId());
                return false;
            }
            if (!remote && !callItem.getLocalVideoRecord()) {
                JCLog.error(TAG, "The local video is not being recorded, Turn off video recording failed ");
                return false;
            }
        }

        JCCallParam.CallMedia param = new JCCallParam.CallMedia();
        param.keyframe = keyframeFrequency;
        param.callId = callItem.getCallId();
        param.type = 6;
        param.remote = remote;
        param.enable = enable;
        param.optionalValue = videoFilePath;
        param.videoRecordWidth = remoteVideoWidth;
        param.videoRecordHeight = remoteVideoHeight;
        param.bothAudio = isSaveAudio;

        JCResult result = MtcCallEngine.getInstance().callMedia(param);
        if (result.succ) {
            JCLog.info(TAG, "videoRecord");

            // Remote and local recordings keep separate flags and paths on the item.
            if (remote) {
                callItem.setRemoteVideoRecord(enable);
                callItem.setRemoteVideoRecordFilePath(enable ? videoFilePath : "");
            } else {
                callItem.setLocalVideoRecord(enable);
                callItem.setLocalVideoRecordFilePath(enable ? videoFilePath : "");
            }
            notifyCallItemUpdate(callItem.buildNewItem(), true);

            return true;
        } else {
            JCLog.error(TAG, "videoRecord failed");
            return false;
        }
    }

    /**
     * Makes the given call the active one and returns true for any non-null item, including one
     * already active. The previously active call is deactivated and, if it was neither holding nor
     * held, put on hold with the switch-to-hold flag. A target that was held that way is resumed.
     */
    @Override
    public boolean becomeActive(@NonNull JCCallItem callItem) {

        if (callItem == null) {
            JCLog.error(TAG, "becomeActive failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "becomeActive uid=%s", callItem.getUserId());

        if (callItem.getActive()) {
            JCLog.info(TAG, "switchActive Already activated");
            return true;
        }

        JCCallItem activeCallItem = getActiveCallItem();
        if (activeCallItem != null) {

            activeCallItem.setActive(false);

            // Hold the old active call if it is neither holding nor held
            if (!activeCallItem.getHold() && !activeCallItem.getHeld()) {
                // The flag marks the hold as automatic, so becomeActive and autoChooseActive later
                // resume only holds made by switching and never a hold the user asked for.
                activeCallItem.setSwitchToHold(true);
                hold(activeCallItem);
            }

            notifyCallItemUpdate(activeCallItem.buildNewItem(), true);
        }

        callItem.setActive(true);

        // Resume a call that was held by switching
        if (callItem.getHold() && callItem.isSwitchToHold()) {
            callItem.setSwitchToHold(false);
            hold(callItem);
        }

        notifyCallItemUpdate(callItem.buildNewItem(), true);

        return true;

    }

    /**
     * Toggles sending of the local video stream through a media request of type 4; voice calls are
     * refused. The item flag changes only after the engine succeeds, and turning it on also tries
     * to start the camera or video file stream.
     */
    @Override
    public boolean enableUploadVideoStream(@NonNull JCCallItem callItem) {

        if (callItem == null) {
            JCLog.error(TAG, "enableUploadVideoStream failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "enableUploadVideoStream uid=%s", callItem.getUserId());

        if (!callItem.getVideo()) {
            JCLog.error(TAG, "enableUploadVideoStream Voice call cannot be operated");
            return false;
        }

        JCCallParam.CallMedia param = new JCCallParam.CallMedia();
        param.type = 4;
        param.callId = callItem.getCallId();
        param.enable = !callItem.getUploadVideoStreamSelf();

        JCResult result = MtcCallEngine.getInstance().callMedia(param);
        if (result.succ) {
            callItem.setUploadVideoStreamSelf(!callItem.getUploadVideoStreamSelf());
            JCLog.info(TAG, "enableUploadVideoStream");
            notifyCallItemUpdate(callItem.buildNewItem(), true);

            if (callItem.getUploadVideoStreamSelf()) {
                startSendMediaIfNeed();
            }

            return true;
        } else {
            JCLog.error(TAG, "enableUploadVideoStream failed");
            return false;
        }
    }

    /**
     * Same request as the public toggle, but sets the upload state to the given value instead of
     * inverting it.
     */
    private boolean enableUploadVideoStream(@NonNull JCCallItem callItem, boolean enable) {

        if (callItem == null) {
            JCLog.error(TAG, "enableUploadVideoStream failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "enableUploadVideoStream uid=%s enable=%b", callItem.getUserId(), enable);

        if (!callItem.getVideo()) {
            JCLog.error(TAG, "enableUploadVideoStream Voice call cannot be operated");
            return false;
        }

        JCCallParam.CallMedia param = new JCCallParam.CallMedia();
        param.type = 4;
        param.callId = callItem.getCallId();
        param.enable = enable;

        JCResult result = MtcCallEngine.getInstance().callMedia(param);
        if (result.succ) {
            callItem.setUploadVideoStreamSelf(enable);
            JCLog.info(TAG, "enableUploadVideoStream " + enable);
            notifyCallItemUpdate(callItem.buildNewItem(), true);

            if (callItem.getUploadVideoStreamSelf()) {
                startSendMediaIfNeed();
            }

            return true;
        } else {
            JCLog.error(TAG, "enableUploadVideoStream failed");
            return false;
        }
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes the set of tracked
     * calls.
     */
    @Override
    public List<JCCallItem> getCallItems() {
        return mCallItems;
    }

    /**
     * Sends an application message of the given type over callStreamData, a different engine call
     * from the callMessage path used for hold and audio answer commands. No update is posted.
     */
    @Override
    public boolean sendMessage(@NonNull JCCallItem callItem, String type, String content) {

        if (callItem == null) {
            JCLog.error(TAG, "sendMessage failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "sendMessage uid=%s type=%s content=%s ",
                callItem.getUserId(), type, content);

        if (!mCallItems.contains(callItem)) {
            JCLog.error(TAG, "sendMessage failed：No such call");
            return false;
        }

        JCCallParam.CallMessage param = new JCCallParam.CallMessage();
        param.callId = callItem.getCallId();
        param.messageType = type;
        param.content = content;

        JCResult result = MtcCallEngine.getInstance().callStreamData(param);
        if (result.succ) {
            JCLog.info(TAG, "sendMessage");
            return true;
        } else {
            JCLog.error(TAG, "sendMessage failed");
            return false;
        }
    }

    /**
     * Recomputes both mute directions from the item flags. Type 1 mutes sending when the call is
     * held by either side, muted or microphone muted; type 2 mutes receiving when held by either
     * side or speaker muted. For example mute alone enables type 1 and disables type 2, while hold
     * enables both. A failed first request returns false without sending the second.
     */
    boolean internalMute(JCCallItem callItem) {
        JCCallParam.CallMedia param = new JCCallParam.CallMedia();
        param.callId = callItem.getCallId();
        param.type = 1;
        param.enable = callItem.getHeld() || callItem.getHold() || callItem.getMute()
                || callItem.getMicrophoneMute();
        if (!MtcCallEngine.getInstance().callMedia(param).succ) {
            return false;
        }

        param.type = 2;
        param.enable = callItem.getHeld() || callItem.getHold() || callItem.getSpeakerMute();

        return MtcCallEngine.getInstance().callMedia(param).succ;
    }

    /**
     * True if any tracked call is a video call; subDeallCallAdd uses it to refuse a second call.
     */
    boolean hasVideo() {

        for (JCCallItem callItem : mCallItems) {
            if (callItem.getVideo())
                return true;
        }

        return false;
    }

    /**
     * Tells the far side about this side's hold state as JSON, for example
     * {"CommandKey":"CommandType_Hold","CommandType_HoldKey":true}; the far side's dealMessage
     * stores it as its held flag. Returns false on a JSON error or engine failure.
     */
    boolean sendHoldCommand(JCCallItem callItem) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(COMMANDKEY, COMMAND_HOLD);
            jsonObject.put(COMMAND_HOLDKEY, callItem.getHold());

            JCCallParam.CallMessage param = new JCCallParam.CallMessage();
            param.callId = callItem.getCallId();
            param.content = jsonObject.toString();
            JCResult result = MtcCallEngine.getInstance().callMessage(param);
            if (result.succ) {
                JCLog.info(TAG, "Send hold command");
                return true;
            } else {
                JCLog.error(TAG, "Send hold command failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Tells the far side that the call was answered as audio only; its dealMessage then clears
     * video on its item. Failures are only logged.
     */
    void sendAudioAnswerCommand(JCCallItem callItem) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(COMMANDKEY, COMMAND_AUDIO_ANSWER);

            JCCallParam.CallMessage param = new JCCallParam.CallMessage();
            param.callId = callItem.getCallId();
            param.content = jsonObject.toString();
            JCResult result = MtcCallEngine.getInstance().callMessage(param);
            if (result.succ) {
                JCLog.info(TAG, "Send AudioAnswer command");
            } else {
                JCLog.error(TAG, "Send AudioAnswer command failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the engine statistics string of the active call, or an empty string when no call is
     * active.
     */
    @Override
    public String getStatistics() {

        JCCallItem callItem = getActiveCallItem();
        if (callItem != null) {
            JCCallParam.CallStatistics param = new JCCallParam.CallStatistics();
            param.callId = callItem.getCallId();
            JCResult result = MtcCallEngine.getInstance().callStatistics(param);
            return result.strValue;
        }

        return "";
    }

    /**
     * Sends a DTMF value out of band. Only 0 to 15 pass, so 16 or -1 returns false before the
     * engine is called.
     */
    @Override
    public boolean sendDtmf(@NonNull JCCallItem callItem, int value) {
        if (callItem == null) {
            JCLog.error(TAG, "sendDtmf failed, item cannot be null");
            return false;
        }

        JCLog.info(TAG, "sendDtmf uid=%s value=%d", callItem.getUserId(), value);

        if (value < 0 || value > 15) {
            JCLog.error(TAG, "dtmf值非法");
            return false;
        }

        JCCallParam.SendDtmf param = new JCCallParam.SendDtmf();
        param.callId = callItem.getCallId();
        param.bInBand = false;
        param.iDtmfType = value;

        JCResult result = MtcCallEngine.getInstance().sendDtmf(param);
        if (result.succ) {
            JCLog.info(TAG, "sendDtmf succ");
            return true;
        } else {
            JCLog.error(TAG, "sendDtmf failed");
            return false;
        }
    }

    /**
     * Handles an in-call message for a tracked call. Messages with a non-zero tunnel are passed to
     * callbacks unparsed; others are parsed as JSON and dispatched on the command name, unknown
     * commands are ignored and bad JSON is only logged.
     */
    private void dealMessage(JCCallNotify.Call.Message messagePack) {

        JCCallItem callItem = getCallItem(messagePack.callId);

        if (callItem != null) {

            try {
                if (messagePack.tunnel != 0) {
                    //透传消息
                    notifyCallMessageReceived(callItem, messagePack.type, messagePack.content, false);
                    return;
                }

                JSONObject jsonObject = new JSONObject(messagePack.content);

                String command = jsonObject.optString(COMMANDKEY);

                if (TextUtils.equals(command, COMMAND_HOLD)) { //hold command

                    JCLog.info(TAG, "Handling the hold command");

                    boolean other = jsonObject.optBoolean(COMMAND_HOLDKEY);

                    // If both sides hold at once, only one keeps its hold. For example when this
                    // side is "bob" and the peer "alice", compareToIgnoreCase is positive, so bob
                    // drops his own hold and then marks the call as held.
                    if (callItem.getHold() && other) { // Both sides hold
                        // The side whose user id is not greater keeps its hold
                        if (mClient.getUserId().compareToIgnoreCase(callItem.getUserId()) <= 0) {
                            return;
                        }
                        callItem.setHold(false);

                        if (callItem.isSwitchToHold())
                            callItem.setSwitchToHold(false);
                    }
                    // The held flag mirrors the far side's hold, which hold() and internalMute
                    // read.
                    callItem.setHeld(other);

                    // A background call that is now held by neither side is held again by
                    // switching so it stays silent; otherwise mute is reapplied for the new held
                    // state and callbacks are told.
                    if (!callItem.getActive() && !callItem.getHold() && !callItem.getHeld()) {
                        callItem.setSwitchToHold(true);
                        hold(callItem);
                    } else {
                        internalMute(callItem);
                        notifyCallItemUpdate(callItem.buildNewItem(), false);
                    }

                } else if (TextUtils.equals(command, COMMAND_AUDIO_ANSWER)) {

                    JCLog.info(TAG, "Handling the AudioAnswer command");

                    // The far side answered this video call as audio, so video and local upload
                    // are turned off here too.
                    callItem.setVideo(false);
                    callItem.setUploadVideoStreamSelf(false);

                    notifyCallItemUpdate(callItem.buildNewItem(), false);

                } else if (TextUtils.equals(command, COMMAND_AUDIO_INTERRUPT)) {
                    JCLog.info(TAG, "deal audio interrupt command");

                    // An update is posted only when the interrupt flag actually changes.
                    if (callItem.getOtherAudioInterrupt() != jsonObject.optBoolean(COMMAND_AUDIO_INTERRUPT_KEY)) {
                        callItem.setOtherAudioInterrupt(jsonObject.optBoolean(COMMAND_AUDIO_INTERRUPT_KEY));

                        notifyCallItemUpdate(callItem.buildNewItem(), false);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Decides the fate of a cached incoming call once its delay is over: it is admitted with state
     * 1 and an add callback, or rejected at the engine and reported as missed. An existing call to
     * the same user is resolved first and may end this method early.
     */
    private void subDeallCallAdd(JCCallItem callItem) {

        int reason = 0;
        boolean isCanAnswer = true;

        JCCallItem callItemTemp = getCallByUserId(callItem.getUserId());
        if (callItemTemp != null) {
            JCLog.info(TAG, "The same user calls in");

            // Both users called each other at once: an outgoing call to this user is still in
            // state 0 or 1.
            if (callItemTemp.getDirection() == 1
                    && (callItemTemp.getState() == 0
                    || callItemTemp.getState() == 1)) {
                // The side with the greater user id ends the incoming call and keeps its own
                // outgoing one. For example own id "bob" against caller "alice" ends the incoming
                // call, while own id "alice" merges the incoming call into the existing item.
                if (mClient.getUserId().compareToIgnoreCase(callItemTemp.getUserId()) > 0) {
                    JCCallParam.Term param = new JCCallParam.Term();
                    param.callId = callItem.getCallId();
                    param.reason = translateToMtcReason(reason);
                    param.desc = "";

                    JCLog.info(TAG, "The incoming call %d is innerTerm, reason is %d",
                            callItem.getCallId(), reason);
                    MtcCallEngine.getInstance().term(param);
                } else {
                    // The existing item takes over the incoming call's id and render id and is
                    // answered, with video only if both calls were video calls.
                    boolean isAutoAnswer = callItem.getVideo() && callItemTemp.getVideo();
                    callItemTemp.setVideo(callItem.getVideo() || callItemTemp.getVideo());
                    callItemTemp.setCallId(callItem.getCallId());
                    callItemTemp.setRenderId(callItem.getRenderId());
                    callItemTemp.setUploadVideoStreamOther(isAutoAnswer);

                    answer(callItemTemp, isAutoAnswer);
                }

                return;
            }

            // A connecting or talking call with the same ticket is kept
            if (callItemTemp.getState() == 2
                    || callItemTemp.getState() == 3) {
                // TextUtils.equals treats two null tickets as equal, so a connecting or talking
                // call without tickets also causes the incoming call to be dropped silently,
                // without any callback.
                if (TextUtils.equals(callItemTemp.getTicket(), callItem.getTicket())) {
                    return;
                }
                innerTerm(callItemTemp, reason, "");
            } else {
                innerTerm(callItemTemp, reason, "");
            }

            // Recomputed because the terminated call was removed from mCallItems, which may leave
            // the list empty.
            callItem.setActive(mCallItems.size() == 0);
        }

        // The rules apply in order: an incoming video call while any call exists gets reason 12,
        // any call while a video call exists gets 13, and reaching maxCallNum gets 5. For example
        // with one audio call and maxCallNum 1, an incoming audio call gets reason 5.
        if (mCallItems.size() > 0 && callItem.getVideo()) {
            isCanAnswer = false;
            JCLog.info(TAG, "There is already a call, %s video call is rejected", callItem.getUserId());
            reason = 12;
        } else if (mCallItems.size() > 0 && hasVideo()) {
            isCanAnswer = false;
            JCLog.info(TAG, "Existing video call, %s call rejected", callItem.getUserId());
            reason = 13;
        } else if (mCallItems.size() >= maxCallNum) {
            isCanAnswer = false;
            JCLog.info(TAG, "Call exceeded limit, %s call rejected", callItem.getUserId());
            reason = 5;
        }

        if (!isCanAnswer) {

            JCCallParam.Term param = new JCCallParam.Term();
            param.callId = callItem.getCallId();
            // The engine always gets the reason translated from 8 (1001); the local reason chosen
            // above only appears in the log.
            param.reason = translateToMtcReason(8);

            JCLog.info(TAG, "The incoming call %d is innerTerm, reason is %d", callItem.getCallId(), reason);

            JCResult result = MtcCallEngine.getInstance().term(param);

            if (result.succ) {
                JCLog.info(TAG, "term %s", callItem.getUserId());
            }

            // A rejected call never reaches mCallItems, so callbacks see it only as a missed call.
            callItem.setState(7);
            notifyMissedCallItem(callItem, false);
        } else {
            mCallItems.add(callItem);
            callItem.setState(1);
            notifyCallItemAdd(callItem, false);
        }
    }

    /**
     * Starts sending local video for the active call when it is a video call that uploads, is in
     * state 2 or 3, and the camera or a video file is open. An open video file takes priority over
     * the camera as the source.
     */
    private void startSendMediaIfNeed() {

        JCCallItem callItem = getActiveCallItem();

        if (callItem != null && callItem.getVideo() && callItem.getUploadVideoStreamSelf()
                && callItem.getState() >= 2
                && callItem.getState() <= 3
                && (mMediaDevice.isCameraOpen() || mMediaDevice.isVideoFileOpen())) {

            JCLog.info(TAG, "startSendMediaIfNeed uid %s", callItem.getUserId());

            JCCallParam.CallMedia param = new JCCallParam.CallMedia();
            param.type = 0;
            param.callId = callItem.getCallId();
            param.enable = true;

            if (mMediaDevice.isVideoFileOpen()) {
                param.optionalValue = mMediaDevice.getVideoFileId();
            } else {
                param.optionalValue = mMediaDevice.getCamera().cameraId;
            }

            MtcCallEngine.getInstance().callMedia(param);
        }
    }

    /**
     * Turns local video upload on for the active item and off for the others in the given list;
     * voice calls are skipped by the private overload.
     */
    private void becomeActiveUploadVideoStream(@NonNull List<JCCallItem> callItemList) {

        for (JCCallItem item : callItemList) {

            enableUploadVideoStream(item, item.getActive());
        }

    }

    /**
     * Wrapper that logs the reason and returns the result of term, which is true for any tracked
     * item.
     */
    private boolean innerTerm(@NonNull JCCallItem callItem, int reason, String description) {
        JCLog.info(TAG, "The call %d is innerTerm, reason is %d", callItem.getCallId(), reason);

        boolean ret = term(callItem, reason, description);

        return ret;
    }

    /**
     * Posts the add callback for an admitted or started call and sets the engine's has-calls flag
     * after every callback has run.
     */
    private void notifyCallItemAdd(final JCCallItem callItem, boolean thread) {

        // The change record of the new item is fetched here and discarded, before the add callback
        // is posted.
        callItem.pickChangeParam();

        JCLog.info(TAG, "async:%b notifyCallItemAdd", thread);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallItemAdd, userId:%s", callItem.getUserId());
                for (JCCallCallback callback : mCallbacks) {
                    callback.onCallItemAdd(callItem);
                }
                MtcEngine.getInstance().setHasCalls(true);
            }
        }, thread);
    }

    /**
     * Removes a tracked call and reports it once. It stops both videos, drops the item from
     * mCallItems and picks a new active call if needed. The final state is 7 for an incoming call
     * still at state 0 or 1; otherwise, unless already 7 or 8, it becomes 4 from state 2 or above,
     * 5 for reason 6 and 6 for other reasons. For example an outgoing ringing call ended with
     * reason 6 ends in state 5, a talking call in state 4.
     */
    private void notifyCallItemRemove(final long callId, final int reason, final String description,
                                      boolean thread) {

        final JCCallItem callItem = getCallItem(callId);

        if (callItem != null) {

            callItem.stopSelfVideo();
            callItem.stopOtherVideo();

            mCallItems.remove(callItem);

            if (callItem.getActive()) {
                autoChooseActive();
            }

            int state = callItem.getState();
            if (state <= 1 && callItem.getDirection() == 0) {
                callItem.setState(7);
            } else if (state != 8 && state != 7) {
                if (state >= 2) {
                    callItem.setState(4);
                } else if (reason == 6) {
                    callItem.setState(5);
                } else {
                    callItem.setState(6);
                }
            }

            callItem.setReason(reason);

            JCLog.info(TAG, "async:%b notifyCallItemRemove", thread);

            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JCLog.info(TAG, "notifyCallItemRemove %s reason:%d", callItem.getUserId(), reason);
                    for (JCCallCallback callback : mCallbacks) {
                        callback.onCallItemRemove(callItem, reason, description);
                    }

                    // After the last call is gone, audio, speaker and all videos are stopped
                    // unless a media channel still uses them, and the has-calls flag is cleared.
                    if (mCallItems.size() == 0) {
                        if (mMediaDevice != null) {
                            //Close audio and video only when there is no MediaChannel
                            if (!MtcEngine.getInstance().getHasMediaChannel()) {
                                mMediaDevice.stopAudio();
                                mMediaDevice.enableSpeaker(false);
                                mMediaDevice.stopAllVideos();
                            }
                        } else {
                            JCLog.info(TAG, "Destroyed");
                        }
                        MtcEngine.getInstance().setHasCalls(false);
                    }
                }
            }, thread);
        } else {
            JCLog.info(TAG, "notifyCallItemRemove, item not found");
        }
    }

    /**
     * Posts an update for the given item; most callers pass a buildNewItem copy. The change record
     * is taken inside the posted task, just before the callbacks run.
     */
    private void notifyCallItemUpdate(final JCCallItem callItem, boolean thread) {

        JCLog.info(TAG, "async:%b notifyCallItemUpdate", thread);

        callItem.getState();

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallItemUpdate, userId:%s", callItem.getUserId());
                JCCallItem.ChangeParam changeParam = callItem.pickChangeParam();
                for (JCCallCallback callback : mCallbacks) {
                    callback.onCallItemUpdate(callItem, changeParam);
                }
            }
        }, thread);
    }

    /**
     * Forwards a tunneled message with its raw type and content to every callback.
     */
    private void notifyCallMessageReceived(final JCCallItem callItem, final String type, final String content,
                                           boolean thread) {
        JCLog.info(TAG, "async:%b notifyCallMessageReceived", thread);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallMessageReceived, from:%s, type:%s, content:%s", callItem.getUserId(), type, content);

                for (JCCallCallback callback : mCallbacks) {
                    callback.onMessageReceive(type, content, callItem);
                }
            }
        }, thread);
    }

    /**
     * Reports a missed call; the item may be one that never entered mCallItems.
     */
    private void notifyMissedCallItem(final JCCallItem callItem, boolean thread) {
        JCLog.info(TAG, "async:%b notifyMissedCallItem", thread);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyMissedCallItem, from:%s", callItem.getUserId());

                for (JCCallCallback callback : mCallbacks) {
                    callback.onMissedCallItem(callItem);
                }
            }
        }, thread);
    }

    /**
     * Forwards the DTMF value received on a tracked call.
     */
    private void notifyDtmfReceivedCallItem(final JCCallItem callItem, final int dtmfType, boolean thread) {
        JCLog.info(TAG, "async:%b notifyDtmfReceivedCallItem", thread);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyDtmfReceivedCallItem, from:%s dtmfType:%d", callItem.getUserId(), dtmfType);

                for (JCCallCallback callback : mCallbacks) {
                    callback.onDtmfReceived(callItem, dtmfType);
                }
            }
        }, thread);
    }

    /**
     * Forwards the early media event of a tracked call.
     */
    private void notifyEarlyMediaReceivedCallItem(final JCCallItem callItem, boolean thread) {
        JCLog.info(TAG, "async:%b notifyEarlyMediaReceivedCallItem", thread);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyEarlyMediaReceivedCallItem, callid:%s", callItem.getCallId());

                for (JCCallCallback callback : mCallbacks) {
                    callback.onEarlyMediaReceived(callItem);
                }
            }
        }, thread);
    }

    /**
     * Forwards ring info with the type string taken from the notification.
     */
    private void notifySipRingInfoReceivedCallItem(final JCCallItem callItem, final String callSipType, boolean thread) {
        JCLog.info(TAG, "async:%b notifySipRingInfoReceivedCallItem", thread);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifySipRingInfoReceivedCallItem, callid:%s", callItem.getCallId());

                for (JCCallCallback callback : mCallbacks) {
                    callback.onSipRingInfoReceived(callItem, callSipType);
                }
            }
        }, thread);
    }

    /**
     * Maps a local term reason to an engine reason: 8 becomes 1001, 9 becomes 1002 and any other
     * value becomes 1000, so 4 also becomes 1000.
     */
    private int translateToMtcReason(int reason) {
        int result = 1000;

        switch (reason) {
            case 8:
                result = 1001;
                break;
            case 9:
                result = 1002;
                break;
        }

        return result;
    }

    /**
     * Maps an engine status code back to a local reason, for example 1000 to 0, 1100 to 3 and 1202
     * to 14; any unlisted code gives 100.
     */
    private int translateFromMtcReason(int reason) {
        int result;
        switch (reason) {
            case 1000:
                result = 0;
                break;
            case 1001:
                result = 8;
                break;
            case 1002:
                result = 9;
                break;
            case 1100:
                result = 3;
                break;
            case 1101:
                result = 10;
                break;
            case 1102:
                result = 11;
                break;
            case 1202:
                result = 14;
                break;
            default:
                result = 100;
                break;
        }
        return result;
    }

    private boolean isOtherUploadVideo(int status) {
        // Every status except the stop status means the other side sends video
        return status != 1668245094;
    }

    @Override
    public void onLogin(boolean success, int reason) {

    }

    /**
     * Removes every call with reason 1 after a logout. The loop runs from the end because each
     * removal shrinks mCallItems, and a forward index would skip the item that shifts into the
     * removed slot.
     */
    @Override
    public void onLogout(int authExpire) {

        for (int i = mCallItems.size() - 1; i >= 0; i--) {
            notifyCallItemRemove(mCallItems.get(i).getCallId(), 1, "", false);
        }
    }

    /**
     * Entering state 3 triggers a fetch of calls from the server and pushes the media
     * configuration, which updateMtcMediaConfigIfNeed only does in state 3.
     */
    @Override
    public void onClientStateChange(int state, int oldState) {

        if (state == 3) {
            JCLog.info(TAG, "onClientStateChange fetch missed calls state=%d oldState=%d",
                    state, oldState);

            MtcCallEngine.getInstance().fetchCalls(new JCCallParam.CallFetch());

            updateMtcMediaConfigIfNeed();
        }
    }

    @Override
    public void onOnlineMessageSendResult(int operationId, boolean success) {

    }

    @Override
    public void onOnlineMessageReceive(String from, String message) {

    }

    /**
     * A camera change may make video sending possible, so sending is retried for the active call.
     */
    @Override
    public void onCameraUpdate() {

        startSendMediaIfNeed();
    }

    /**
     * The new audio route is stored on every call and each call gets its own update.
     */
    @Override
    public void onAudioOutputTypeChange(int audioOutputType) {

        for (JCCallItem item : mCallItems) {
            item.setAudioOutputType(audioOutputType);

            notifyCallItemUpdate(item.buildNewItem(), false);
        }
    }

    /**
     * The device events from here to the end of the listener methods need no call-level handling,
     * so these overrides are empty.
     */
    @Override
    public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {

    }

    @Override
    public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {

    }

    @Override
    public void onVideoError(JCMediaDeviceVideoCanvas canvas) {

    }

    @Override
    public void onAudioError(boolean isBackground) {

    }

    @Override
    public void onAudioResume() {

    }

    @Override
    public void onNeedKeyFrame() {

    }

    /**
     * Pushes mMediaConfig into the engine database and saves it, only while the client is in state
     * 3. Audio and video codecs are ordered by their position in the config's semicolon list and
     * codecs the engine knows but the list omits are disabled. For example with engine codecs A, B
     * and C and the list "B;A", B gets priority 0, A priority 1 and C is disabled.
     */
    private void updateMtcMediaConfigIfNeed() {

        if (mClient.getState() != 3)
            return;

        // Preset video parameters are switched off before any explicit video values below are
        // written.
        MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false);

        int index = 0;
        List<String> codecList = new ArrayList<>();
        // The engine's current codec list is read in priority order before the config is applied.
        for (index = 0; index < MtcCallDb.Mtc_CallDbGetAudioCodecCount(); index++) {
            codecList.add(MtcCallDb.Mtc_CallDbGetAudioCodecByPriority((short) index));
        }

        if (mMediaConfig == null)
            return;

        String[] arrCodec = mMediaConfig.audioEnableCodecs.split(";");
        for (index = 0; index < arrCodec.length; index++) {
            String codec = arrCodec[index];
            // A codec named in the config is enabled and given a priority even when the engine did
            // not list it.
            if (codecList.contains(codec)) {
                codecList.remove(codec);
            }

            MtcCallDb.Mtc_CallDbSetAudioCodecEnable(codec, true);
            MtcCallDb.Mtc_CallDbSetAudioCodecByPriority(codec, (short) index);
        }

        for (String codec : codecList) {
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable(codec, false);
        }

        MtcCallDb.Mtc_CallDbSetAecEnable(mMediaConfig.audioAecEnable);
        MtcCallDb.Mtc_CallDbSetAecMode((short) mMediaConfig.audioAecMode);
        MtcCallDb.Mtc_CallDbSetArsEnable(mMediaConfig.audioArsEnable);
        // Bitrate values from the config are multiplied by 1000 before they reach the engine, so
        // 64 becomes 64000.
        MtcCallDb.Mtc_CallDbSetVoiceArsParam(mMediaConfig.audioArsBitrateMax * 1000, mMediaConfig.audioArsBitrateMin * 1000);
        MtcCallDb.Mtc_CallDbSetAudioRed(mMediaConfig.audioRed);
        MtcCallDb.Mtc_CallDbSetRxAnrEnable(mMediaConfig.audioRxAnr);
        MtcCallDb.Mtc_CallDbSetAudioRtxEnable(mMediaConfig.audioRtx);
        MtcCallDb.Mtc_CallDbSetRxAgcEnable(mMediaConfig.audioRxAgc);
        MtcCallDb.Mtc_CallDbSetAgcGain((short) mMediaConfig.audioQosAgcGain);
        MtcCallDb.Mtc_CallDbSetAudioQos(mMediaConfig.audioQosAec, mMediaConfig.audioQosAnr, mMediaConfig.audioQosAgc, mMediaConfig.audioQosVad);
        MtcCallDb.Mtc_CallDbSetPtime(mMediaConfig.audioPacketTime);
        MtcCallDb.Mtc_CallDbSetAgcTarget((short) mMediaConfig.audioAgcTarget);

        // The same list is reused for video codecs, so it is cleared of the audio codecs left over
        // above.
        codecList.clear();
        for (index = 0; index < MtcCallDb.Mtc_CallDbGetVideoCodecCount(); index++) {
            codecList.add(MtcCallDb.Mtc_CallDbGetVideoCodecByPriority((short) index));
        }

        arrCodec = mMediaConfig.videoEnableCodecs.split(";");
        for (index = 0; index < arrCodec.length; index++) {
            String codec = arrCodec[index];

            if (codecList.contains(codec)) {
                codecList.remove(codec);
            }

            MtcCallDb.Mtc_CallDbSetVideoCodecEnable(codec, true);
            MtcCallDb.Mtc_CallDbSetVideoCodecByPriority(codec, (short) index);
        }

        for (String codec : codecList) {
            MtcCallDb.Mtc_CallDbSetVideoCodecEnable(codec, false);
        }

        MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution(mMediaConfig.videoResolutionRecvWidth, mMediaConfig.videoResolutionRecvHeight);
        MtcCallDb.Mtc_CallDbSetAnVideoSendResolution(mMediaConfig.videoResolutionSendWidth, mMediaConfig.videoResolutionSendHeight);
        // The fixed video bitrate is set to 0 before the normal bitrate and the adaptive range are
        // written.
        MtcCallDb.Mtc_CallDbSetVideoArsFixBitrate(0L);
        MtcCallDb.Mtc_CallDbSetVideoBitrate(mMediaConfig.videoBitrate * 1000);
        MtcCallDb.Mtc_CallDbSetVideoFramerate(mMediaConfig.videoSendFramerate);
        MtcCallDb.Mtc_CallDbSetAnVideoSendFramerate(mMediaConfig.videoSendFramerate);
        MtcCallDb.Mtc_CallDbSetVideoArs(mMediaConfig.videoArsEnable);
        MtcCallDb.Mtc_CallDbSetVideoArsParm(mMediaConfig.videoArsBitrateMax * 1000, mMediaConfig.videoArsBitrateMin * 1000, mMediaConfig.videoArsFramerateMax, mMediaConfig.videoArsFramerateMin);
        MtcCallDb.Mtc_CallDbSetVideoRedFec(mMediaConfig.videoRedFec);
        MtcCallDb.Mtc_CallDbSetFullScreen(mMediaConfig.videoRecvFullScreen);
        MtcCallDb.Mtc_CallDbSetSmallNaluEnable(mMediaConfig.videoSmallNalu);
        MtcCallDb.Mtc_CallDbSetResolutionControl(mMediaConfig.videoResolutionControl);

        // RTOS mode turns on the receive VPR setting and send and receive rotation and uses the
        // config's key period; other modes turn these off and set the key period to 0.
        if (MediaConfig.modeRTOS(mMediaConfig)) {
            MtcCallDb.Mtc_CallDbSetVprRecv(true);
            MtcCallDb.Mtc_CallDbSetVideoRotateAngleSend(true);
            MtcCallDb.Mtc_CallDbSetVideoRotateAngleRecv(true);
            MtcCallDb.Mtc_CallDbSetKeyPeriod(mMediaConfig.videoKeyPeriod);
        } else {
            MtcCallDb.Mtc_CallDbSetVprRecv(false);
            MtcCallDb.Mtc_CallDbSetVideoRotateAngleSend(false);
            MtcCallDb.Mtc_CallDbSetVideoRotateAngleRecv(false);
            MtcCallDb.Mtc_CallDbSetKeyPeriod(0L);
        }

        MtcCallDb.Mtc_CallDbSetSessTmrLen(mMediaConfig.heartbeatTime);

        // SIP mode turns off TMMBR, RPSI and SRTP authentication and sets crypto type 0; all other
        // modes turn them on with crypto type 1.
        if (MediaConfig.modeSip(mMediaConfig)) {
            MtcCallDb.Mtc_CallDbSetTmmbrEnable(false);
            MtcCallDb.Mtc_CallDbSetRpsiEnable(false);
            MtcCallDb.Mtc_CallDbSetSrtpCryptoType(0L);
            MtcCallDb.Mtc_CallDbSetSrtpAuthRtp(false);
        } else {
            MtcCallDb.Mtc_CallDbSetTmmbrEnable(true);
            MtcCallDb.Mtc_CallDbSetRpsiEnable(true);
            MtcCallDb.Mtc_CallDbSetSrtpCryptoType(1L);
            MtcCallDb.Mtc_CallDbSetSrtpAuthRtp(true);
        }

        // Saves the values written above to the provisioning profile.
        MtcProf.Mtc_ProfSaveProvision();

        // The camera capture size and frame rate are set to match the configured send resolution
        // and frame rate.
        mMediaDevice.setCameraProperty(mMediaConfig.videoResolutionSendWidth, mMediaConfig.videoResolutionSendHeight, mMediaConfig.videoSendFramerate);
    }
}
