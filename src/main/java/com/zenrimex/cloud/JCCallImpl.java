/*
 * Implements the call layer over MtcEngine and MtcCallEngine. It keeps the live JCCallItem list,
 * turns engine notifications into item state changes, and reports adds, updates, removals,
 * messages, missed calls and DTMF to the registered JCCallCallback listeners through the client
 * thread. Outgoing requests (call, answer, term, mute, hold, recording, DTMF) are checked against
 * mCallItems and forwarded as JCCallParam objects; most change the item only after the engine
 * reports success, while term removes the item either way. Incoming calls wait briefly in
 * mCacheAddCallItems before subDeallCallAdd admits or rejects them. Hold and audio-only answers
 * are coordinated with the peer through JSON commands sent as call messages. mMediaConfig is
 * pushed into the engine database only while the client is logged in.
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
 * Registers itself with the client (login state), the media device (camera and audio route) and
 * the engine notifier, so all three event sources feed the same mCallItems list and callback set.
 */
class JCCallImpl extends JCCall
    implements MtcEngine.MtcNotifyListener, JCClientCallback, JCMediaDeviceCallback {

    /**
     * JSON keys and values of the internal commands sent with callMessage and parsed in
     * dealMessage; both peers must use the same strings for hold and audio-answer coordination to
     * work.
     */
    private static final String COMMANDKEY = "CommandKey";
    private static final String COMMAND_HOLDKEY = "CommandType_HoldKey";
    private static final String COMMAND_AUDIO_INTERRUPT_KEY = "CommandType_AudioInterruptKey";
    private static final String COMMAND_HOLD = "CommandType_Hold";
    private static final String COMMAND_AUDIO_ANSWER = "CommandType_AudioAnswer";
    private static final String COMMAND_AUDIO_INTERRUPT = "CommandType_AudioInterrupt";
    /**
     * Only written to a log in the termed branch of onNotify; the delay actually posted for
     * incoming calls is the literal 100 in that method.
     */
    private static final int CALL_ADD_INTERVAL = 100;


    /**
     * Starts as MediaConfig.generateByMode(0) and is replaced by updateMediaConfig; its mode also
     * decides whether call() accepts a ticket and which video options are set.
     */
    private MediaConfig mMediaConfig;

    private JCClient mClient;
    private JCMediaDevice mMediaDevice;

    /**
     * Listeners notified on the client thread; the constructor adds the first one and
     * addCallback/removeCallback manage the rest.
     */
    private List<JCCallCallback> mCallbacks = new ArrayList<>();

    /**
     * Calls currently admitted, in admission order; autoChooseActive relies on this order by
     * activating the first remaining entry.
     */
    private List<JCCallItem> mCallItems = new ArrayList<>();

    /**
     * Incoming calls that have been announced by the engine but not yet admitted; a termination
     * that arrives while an item is here is reported as a missed call instead of a removal.
     */
    private List<JCCallItem> mCacheAddCallItems = new ArrayList<>();

    /**
     * Null arguments throw immediately, while an uninitialized client only logs and returns,
     * leaving mClient, mMediaDevice and mMediaConfig null and no listener registered.
     */
    JCCallImpl(JCClient client, JCMediaDevice device, JCCallCallback callback) {
        if (client == null) {
            throw new RuntimeException("JCClient cannot be null!");
        }

        if (device == null) {
            throw new RuntimeException("JCMediaDevice cannot be null!");
        }

        if (callback == null) {
            throw new RuntimeException("JCCallCallback cannot be null!");
        }

        if (client.getState() == JCClient.STATE_NOT_INIT) {
            JCLog.error(TAG, "JCClient not initialized.");
            return;
        }

        mCallbacks.add(callback);

        mClient = client;
        mMediaDevice = device;

        mClient.addCallback(this);
        mMediaDevice.addCallback(this);

        // Mode 0 defaults are used until updateMediaConfig supplies a different configuration.
        mMediaConfig = MediaConfig.generateByMode(0);

        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    /**
     * Dispatches on the parsed notification type: 1 and 2 end calls, 3 is an incoming call, 4, 5,
     * 6 and 11 advance an existing call, 7 is a peer message, 8 is the peer video status, 9 a
     * missed call, 10 network quality and 12 a received DTMF tone.
     */
    @Override
    public void onNotify(String type, int status, String data) {
        // Notifications that JCCallNotify cannot parse are dropped before any logging or parsing.
        if (!JCCallNotify.canDeal(type)) {
            return;
        }

        JCLog.info(TAG, "name=%s cookie:%d info=%s", type, status,
            (data == null ? "" : data));

        JCCallNotify call = new JCCallNotify();
        JCCallNotify.Call callNotify = call.new Call(type, data);

        if (callNotify.type == 1) {
            // A locally driven end is reported with reason 6 and without a description, the same
            // reason term() uses for forced removal.
            notifyCallItemRemove(callNotify.didTerm.callId, 6,
                "", false);
        } else if (callNotify.type == 2) {

            boolean isNotifyMissed = false;

            // If the call ended while still waiting in the cache, no add was ever announced, so it
            // is marked state 7 and sent as a missed call; the loop breaks right after removing so
            // the iteration is not continued over the changed list.
            for (JCCallItem item : mCacheAddCallItems) {
                if (item.getCallId() == callNotify.termed.callId) {
                    JCLog.info(TAG, "call ended in %d notify missed", CALL_ADD_INTERVAL);

                    item.setState(7);
                    notifyMissedCallItem(item, false);
                    mCacheAddCallItems.remove(item);
                    isNotifyMissed = true;
                    break;
                }
            }

            // Otherwise the engine status code is mapped back to an API reason, e.g. 1001 becomes
            // 8 and an unlisted code becomes 100, and the item is removed.
            if (!isNotifyMissed) {
                notifyCallItemRemove(callNotify.termed.callId,
                    translateFromMtcReason(callNotify.termed.statusCode),
                    callNotify.termed.desc, false);
            }

        } else if (callNotify.type == 3) {

            // The alert is only sent when the engine's sendAlert flag is on, and the code chosen
            // depends on hasCalls, which the add and remove notifications keep in step with
            // mCallItems.
            if (MtcEngine.getInstance().sendAlert) {
                if (MtcEngine.getInstance().hasCalls) {
                    MtcCall.Mtc_CallAlert((int)callNotify.incoming.callId, 0, 2002, false);
                } else {
                    MtcCall.Mtc_CallAlert((int)callNotify.incoming.callId, 0, 2001, false);
                }
            }

            JCCallItem item = new JCCallItem(mMediaDevice);
            item.setCallId(callNotify.incoming.callId);
            item.setUserId(callNotify.incoming.userId);
            item.setDisplayName(callNotify.incoming.displayName);
            item.setVideo(callNotify.incoming.video);
            item.setRenderId(callNotify.incoming.renderId);
            item.setDirection(0);
            // The new call becomes active only when no other call exists; otherwise it stays in
            // the background until becomeActive is called.
            item.setActive(mCallItems.size() == 0);
            item.setUploadVideoStreamSelf(true);
            item.setUploadVideoStreamOther(callNotify.incoming.video);
            item.setServerCallId(callNotify.incoming.serverCallId);
            item.setExtraParam(callNotify.incoming.extraParam);
            item.setAudioOutputType(mMediaDevice.getAudioRouteType());
            item.setTicket(callNotify.incoming.ticket);

            // Items wait here instead of joining mCallItems at once, giving a termination that
            // follows right after the incoming notification a chance to turn it into a missed
            // call.
            mCacheAddCallItems.add(item);

            JCLog.info(TAG, "callItem add cache");

            // Each incoming notification posts its own delayed run, and each run admits at most
            // one cached item, the first one whose creation time is at least 90 ms old; the 90 ms
            // threshold sits below the 100 ms delay.
            JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {

                    JCLog.info(JCCall.TAG, "deal cache " + mCacheAddCallItems.size());

                    for (JCCallItem item : mCacheAddCallItems) {
                        if (System.currentTimeMillis() >= item.getCreateTime() + 90) {
                            subDeallCallAdd(item);
                            mCacheAddCallItems.remove(item);
                            break;
                        }
                    }
                }
            }, 100);

        } else if (callNotify.type == 11) {
            // The trying notification only records the server-side call id on an existing item;
            // unknown call ids are logged by getCallItem and ignored.
            JCCallItem item = getCallItem(callNotify.trying.callId);
            if (item != null) {
                item.setServerCallId(callNotify.trying.serverCallId);
                notifyCallItemUpdate(item, false);
            }
        } else if (callNotify.type == 4) {
            JCCallItem item = getCallItem(callNotify.talking.callId);
            if (item != null) {
                // The talking notification moves the item to state 3 and stamps the start in whole
                // seconds, e.g. 1700000000123 ms becomes 1700000000; receive noise reduction is
                // then applied per call from mMediaConfig.
                item.setState(3);
                item.setTalkingBeginTime(System.currentTimeMillis() / 1000);
                MtcCallExt.Mtc_CallSetRxAnrEnable((int)item.getCallId(), mMediaConfig.audioRxAnr);
                notifyCallItemUpdate(item, false);
            }
        } else if (callNotify.type == 5) {
            JCCallItem item = getCallItem(callNotify.connecting.callId);
            if (item != null) {
                // Audio is started on connecting, and startSendMediaIfNeed then begins camera or
                // file sending if the active item is a video call whose own upload is on.
                mMediaDevice.startAudio();
                item.setState(2);
                notifyCallItemUpdate(item, false);
                startSendMediaIfNeed();
            }
        } else if (callNotify.type == 6) {
            JCCallItem item = getCallItem(callNotify.alerted.callId);
            if (item != null) {
                item.setState(1);
                notifyCallItemUpdate(item, false);
            }
        } else if (callNotify.type == 7) {
            dealMessage(callNotify.message);
        } else if (callNotify.type == 8) {
            JCCallItem item = getCallItem(callNotify.otherVideoStatus.callId);
            if (item != null) {
                // isOtherUploadVideo treats every status except one code as the peer sending
                // video.
                item.setUploadVideoStreamOther(isOtherUploadVideo(callNotify.otherVideoStatus.status));
                notifyCallItemUpdate(item, false);
            }
        } else if (callNotify.type == 9) {
            // A missed-call record has no engine call id, so the current time in milliseconds is
            // used; the item is never added to mCallItems and is only passed to onMissedCallItem.
            JCCallItem item = new JCCallItem(mMediaDevice);
            item.setCallId(System.currentTimeMillis());
            item.setUserId(callNotify.missCall.userId);
            item.setState(7);
            item.setVideo(callNotify.missCall.video);

            item.setDisplayName(callNotify.missCall.displayName);

            item.setDirection(0);
            item.setBeginTime(callNotify.missCall.time);
            item.setServerCallId(callNotify.missCall.serverCallId);
            notifyMissedCallItem(item, false);
        } else if (callNotify.type == 10) {
            JCCallItem item = getCallItem(callNotify.netStatus.callId);
            if (item != null) {
                if (callNotify.netStatus.send) {
                    if (callNotify.netStatus.video) {
                        item.setVideoNetSendStatus(callNotify.netStatus.status);
                    } else {
                        item.setAudioNetSendStatus(callNotify.netStatus.status);
                    }
                } else {
                    if (callNotify.netStatus.video) {
                        item.setVideoNetReceiveStatus(callNotify.netStatus.status);
                    } else {
                        item.setAudioNetReceiveStatus(callNotify.netStatus.status);

                        // Only a receive-side audio status of -3 can end the call, and only when
                        // termWhenNetDisconnected is set and the peer has not reported an audio
                        // interruption; the call is then ended with reason 4 before the update is
                        // sent.
                        if (callNotify.netStatus.status == -3 &&
                            termWhenNetDisconnected && !item.getOtherAudioInterrupt()) {

                            term(item, 4, "");
                        }
                    }
                }

                notifyCallItemUpdate(item, false);
            }
        } else if (callNotify.type == 12) {
            JCCallItem item = getCallItem(callNotify.dtmfReceived.callId);
            if (item != null) {
                notifyDtmfReceivedCallItem(item, callNotify.dtmfReceived.dtmfType, false);
            }
        }
    }


    /**
     * Clears callbacks and unregisters from all three event sources before nulling the device and
     * client; the remove runnable checks mMediaDevice for null so a removal queued before
     * destruction still runs.
     */
    @Override
    protected void destroyObj() {
        mCallbacks.clear();

        if (mClient != null) {
            mClient.removeCallback(this);
        }
        if (mMediaDevice != null) {
            mMediaDevice.removeCallback(this);
        }

        MtcEngine.getInstance().removeMtcNotifyListener(this);

        mMediaDevice = null;
        mClient = null;
    }

    /**
     * Returns true when a call is placed or an existing incoming call is answered, and false on
     * any rejected precondition or engine failure.
     */
    @Override
    public boolean call(String userId, boolean video, CallParam param) {
        if (TextUtils.isEmpty(userId)) {
            JCLog.error(TAG, "userId empty");
            return false;
        }

        // Only one call per user is allowed; an incoming call from the same user still in state 1
        // is answered instead, with video only when both sides asked for it, e.g. incoming video
        // plus audio request answers audio-only.
        JCCallItem beforeItem = getCallByUserId(userId);
        if (beforeItem != null) {
            if (beforeItem.getState() == 1 &&
                beforeItem.getDirection() == 0) {

                JCLog.info(TAG, "call The user has already called in and answered directly");
                answer(beforeItem, beforeItem.getVideo() && video);
                return true;
            }

            JCLog.error(TAG, "call This user call already exists");
            return false;
        }

        // With calls already present, no new video call is allowed and no audio call is allowed
        // while any existing call has video.
        if (mCallItems.size() > 0) {
            if (video) {
                JCLog.error(TAG, "call An existing call can no longer initiate a video call");
                return false;
            } else if (hasVideo()) {
                JCLog.error(TAG, "call An existing video call can no longer initiate a call");
                return false;
            }
        }

        if (userId.equals(mClient.getUserId())) {
            JCLog.error(TAG, "call Can't call yourself");
            return false;
        }

        // maxCallNum is compared against admitted calls only; items still in mCacheAddCallItems do
        // not count.
        if (mCallItems.size() >= maxCallNum) {
            JCLog.error(TAG, "call More than the maximum number of calls");
            return false;
        }

        JCCallItem item = new JCCallItem(mMediaDevice);
        item.setUserId(userId);
        item.setDisplayName(userId);
        item.setVideo(video);
        item.setDirection(1);
        item.setUploadVideoStreamSelf(video);
        item.setUploadVideoStreamOther(video);
        // The time-based id is temporary and is replaced by the engine id when the call succeeds.
        item.setCallId(System.currentTimeMillis());
        item.setAudioOutputType(mMediaDevice.getAudioRouteType());

        if (param != null) {
            item.setExtraParam(param.extraParam);

            // Tickets are only forwarded in mode 4, where one longer than 64 characters rejects
            // the call; in other modes the ticket is ignored.
            if (mMediaConfig.mode == 4) {
                if (param.ticket != null && param.ticket.length() > 64) {
                    JCLog.error(TAG, "ticket over 64");
                    return false;
                }

                item.setTicket(param.ticket);
            }

        }

        JCCallParam.Call callParam = new JCCallParam.Call();
        callParam.userId = userId;
        callParam.video = video;
        // The caller's display name falls back to the user id when the client has none set.
        callParam.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ?
            mClient.getUserId() : mClient.getDisplayName();
        callParam.extraParam = item.getExtraParam();
        callParam.ticket = item.getTicket();
        JCResult result = MtcCallEngine.getInstance().call(callParam);

        if (result.succ) {
            // The engine result carries the real call id in longValue and the render id in
            // strValue.
            item.setCallId(result.longValue);
            item.setRenderId(result.strValue);

            mCallItems.add(item);

            // The first call is marked active directly; later calls go through becomeActive, which
            // deactivates and puts the previous active call on hold.
            if (mCallItems.size() > 1) {
                becomeActive(item);
            } else {
                item.setActive(true);
            }

            notifyCallItemAdd(item, true);

            JCLog.info(TAG, "call %s", userId);
            return true;
        }

        JCLog.error(TAG, "call Call failed");
        return false;
    }

    /**
     * Once the item is found this always returns true: the engine request is sent with the reason
     * translated (8 to 1001, 9 to 1002, anything else to 1000), and the item is removed locally
     * whether or not the engine accepted it.
     */
    @Override
    public boolean term(@NonNull JCCallItem item, int reason, String description) {

        if (item == null) {
            JCLog.error(TAG, "term call failed, item cannot be null");
            return false;
        }

        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "term Call object not found");
            return false;
        }

        JCCallParam.Term param = new JCCallParam.Term();
        param.callId = item.getCallId();
        param.reason = translateToMtcReason(reason);
        param.desc = (description == null ? "" : description);
        JCResult result = MtcCallEngine.getInstance().term(param);

        // The local removal reports reason 6, not the caller's reason, so callbacks see the same
        // reason as an engine-confirmed local end.
        if (result.succ) {
            JCLog.info(TAG, "term %s", item.getUserId());
        } else {
            JCLog.info(TAG, "term %s function call failed force to term", item.getUserId());
        }

        //force term
        notifyCallItemRemove(item.getCallId(), 6,
            "", true);

        return true;
    }

    /**
     * Answering audio-only a call that offered video switches the item to audio and tells the peer
     * with the AudioAnswer command, so the peer clears its own video flags in dealMessage.
     */
    @Override
    public boolean answer(@NonNull JCCallItem item, boolean video) {
        if (item == null) {
            JCLog.error(TAG, "answer failed, item cannot be null");
            return false;
        }

        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "answer %s Call object not found", item.getUserId());
            return false;
        }

        item.setUploadVideoStreamSelf(video);

        JCCallParam.Answer param = new JCCallParam.Answer();
        param.callId = item.getCallId();

        // The command branch runs only for a video call answered without video; answering an audio
        // call with video=true passes video=true to the engine but leaves the item's video flag
        // false.
        if (item.getVideo() && item.getVideo() != video) {
            param.video = video;
            item.setVideo(video);
            item.setUploadVideoStreamSelf(video);

            sendAudioAnswerCommand(item);

            notifyCallItemUpdate(item, true);

        } else {
            param.video = video;
        }

        JCResult result = MtcCallEngine.getInstance().answer(param);

        // A successful answer brings the call to the foreground, holding the previously active
        // one, and moves it to state 2 until the talking notification sets state 3.
        if (result.succ) {
            if (!item.getActive()) {
                becomeActive(item);
            }

            item.setState(2);

            JCLog.info(TAG, "answer %s", item.getUserId());
            return true;
        }

        JCLog.error(TAG, "answer %s failed", item.getUserId());
        // A failed answer removes the item with reason 7 and returns false.
        notifyCallItemRemove(item.getCallId(), 7,
            "", true);

        return false;
    }

    /**
     * Mute is only allowed in state 3; the flag is flipped before internalMute because that method
     * reads the item's flags to decide what to send.
     */
    @Override
    public boolean mute(@NonNull JCCallItem item) {
        if (item == null) {
            JCLog.error(TAG, "mute failed, item cannot be null");
            return false;
        }

        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "mute %s Call object not found", item.getUserId());
            return false;
        }

        if (item.getState() != 3) {
            JCLog.error(TAG, "Mute during a call");
            return false;
        }

        item.setMute(!item.getMute());

        if (internalMute(item)) {
            JCLog.info(TAG, "mute successful");
            notifyCallItemUpdate(item, true);
            return true;
        }

        JCLog.error(TAG, "mute failed");
        return false;
    }

    /**
     * Hold toggles the item's own hold flag, refuses while the peer holds this call, and requires
     * state 3; success needs both the local media change and the hold command to the peer.
     */
    @Override
    public boolean hold(@NonNull JCCallItem item) {
        if (item == null) {
            JCLog.error(TAG, "hold failed, item cannot be null");
            return false;
        }

        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "hold Call object not found");
            return false;
        }

        if (item.getHeld()) {
            JCLog.error(TAG, "Being held, unable to operate");
            return false;
        }

        if (item.getState() != 3) {
            JCLog.error(TAG, "Can only be held during a call");
            return false;
        }


        item.setHold(!item.getHold());

        if (internalMute(item) && sendHoldCommand(item)) {
            JCLog.info(TAG, "hold successful %s %b", item.getUserId(), item.getHold());
            notifyCallItemUpdate(item, true);
            return true;
        }

        JCLog.error(TAG, "hold failed");
        return false;
    }

    /**
     * Only one audio recording runs across all calls, and it excludes video recording on the same
     * item; enabling first stops any other audio recording by a recursive disable call.
     */
    @Override
    public boolean audioRecord(@NonNull JCCallItem item, boolean enable, String audioRecordFile) {
        if (item == null) {
            JCLog.error(TAG, "audioRecord failed, item cannot be null");
            return false;
        }

        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "mute %s Call object not found", item.getUserId());
            return false;
        }

        if (enable) {
            if (item.getAudioRecord()) {
                JCLog.error(TAG, "With %s being recorded", item.getUserId());
                return false;
            }

            if (item.getLocalVideoRecord() || item.getRemoteVideoRecord()) {
                JCLog.error(TAG, "videoRecord is working...");
                return false;
            }

            for (JCCallItem items : mCallItems) {
                if (items.getAudioRecord()) {
                    audioRecord(items, false, "");
                }
            }

        } else {
            if (!item.getAudioRecord()) {
                JCLog.error(TAG, "Not recording with %s", item.getUserId());
                return false;
            }
        }

        // Type 5 selects audio recording in the engine media request; the file path is kept on the
        // item only while recording is on.
        JCCallParam.CallMedia param = new JCCallParam.CallMedia();
        param.type = 5;
        param.callId = item.getCallId();
        param.enable = enable;
        param.optionalValue = audioRecordFile;

        JCResult result = MtcCallEngine.getInstance().callMedia(param);

        if (result.succ) {

            JCLog.info(TAG, "audioRecord");

            item.setAudioRecord(enable);

            String audioRecordFilePath = enable ? audioRecordFile : "";
            item.setAudioRecordFilePath(audioRecordFilePath);
            notifyCallItemUpdate(item, true);

            return true;
        }

        JCLog.error(TAG, "audioRecord failed");
        return false;

    }


    /**
     * previewOrRemote=true records the peer's video and false records the local preview; at most
     * one recording per side exists across all calls, and audio recording excludes both.
     */
    @Override
    public boolean videoRecord(@NonNull JCCallItem item,
        boolean enable,
        boolean previewOrRemote,
        int width, int height,
        String videoRecordFile,
        boolean needAudio) {

        if (item == null) {
            JCLog.error(TAG, "videoRecord failed, item cannot be null");
            return false;
        }

        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "with %s Call object not found in video record",
                item.getUserId());
            return false;
        }

        // Enabling also needs the chosen side to actually be sending video, checked through the
        // upload flags.
        if (enable) {
            if (item.getAudioRecord()) {
                JCLog.error(TAG, "audioRecord is working...");
                return false;
            }

            if (previewOrRemote && item.getRemoteVideoRecord()) {
                JCLog.error(TAG, "Recording %s video", item.getUserId());
                return false;
            } else if (!previewOrRemote && item.getLocalVideoRecord()) {
                JCLog.error(TAG, "Recording local video");
                return false;
            } else if (previewOrRemote && !item.getUploadVideoStreamOther()) {
                JCLog.error(TAG, "remote no video");
                return false;
            } else if (!previewOrRemote && !item.getUploadVideoStreamSelf()) {
                JCLog.error(TAG, "local no video");
                return false;
            }

            // Other calls recording the same side are stopped first with enable=false, which goes
            // through the disable checks and clears their path.
            for (JCCallItem items : mCallItems) {
                if ((previewOrRemote && items.getRemoteVideoRecord()) ||
                    (!previewOrRemote && items.getLocalVideoRecord())) {
                    videoRecord(items, false, previewOrRemote, 0, 0,
                        "", false);
                }
            }

        } else {

            if (previewOrRemote && !item.getRemoteVideoRecord()) {
                JCLog.error(TAG, "Not recording video with %s,Turn off video recording failed ",

                    item.getUserId());
                return false;
            } else if (!previewOrRemote && !item.getLocalVideoRecord()) {
                JCLog.error(TAG, "The local video is not being recorded, Turn off video "
                    + "recording failed ");
                return false;
            }

        }
        // Type 6 selects video recording; remote, size and bothAudio tell the engine which stream
        // to record, at what resolution and whether to mix in audio.
        JCCallParam.CallMedia param = new JCCallParam.CallMedia();
        param.callId = item.getCallId();
        param.type = 6;
        param.remote = previewOrRemote;
        param.enable = enable;
        param.optionalValue = videoRecordFile;
        param.videoRecordWidth = width;
        param.videoRecordHeight = height;
        param.bothAudio = needAudio;

        JCResult result = MtcCallEngine.getInstance().callMedia(param);

        if (result.succ) {

            JCLog.info(TAG, "videoRecord");

            if (previewOrRemote) {
                item.setRemoteVideoRecord(enable);
                String remoteVideoRecordFilePath = enable ? videoRecordFile : "";
                item.setRemoteVideoRecordFilePath(remoteVideoRecordFilePath);
            } else {
                item.setLocalVideoRecord(enable);
                String localVideoRecordFilePath = enable ? videoRecordFile : "";
                item.setLocalVideoRecordFilePath(localVideoRecordFilePath);
            }

            notifyCallItemUpdate(item, true);

            return true;
        }

        return false;
    }

    //set active status
    @Override
    public boolean becomeActive(@NonNull JCCallItem item) {

        if (item == null) {
            JCLog.error(TAG, "becomeActive failed, item cannot be null");
            return false;
        }

        // Already active items return true without notifying anyone.
        if (item.getActive()) {
            JCLog.info(TAG, "switchActive Already activated");
            return true;
        }


        // The previous active call is deactivated and, unless it is already held or holding,
        // marked switchToHold and held, so reactivating it later can undo exactly that automatic
        // hold; the hold result is not checked.
        JCCallItem preItem = getActiveCallItem();
        if (preItem != null) {
            preItem.setActive(false);
            if (!preItem.getHold() && !preItem.getHeld()) {
                preItem.setSwitchToHold(true);
                hold(preItem);
            }

            notifyCallItemUpdate(preItem, true);
        }

        item.setActive(true);

        // An item that was held only because it lost focus is released by calling hold again,
        // which toggles the flag back off.
        if (item.getHold() && item.isSwitchToHold()) {
            item.setSwitchToHold(false);
            hold(item);
        }

        notifyCallItemUpdate(item, true);

        return true;
    }

    /**
     * Toggles the local video upload of a video call: the engine is asked for the opposite of the
     * current flag, and the flag flips only on success.
     */
    @Override
    public boolean enableUploadVideoStream(@NonNull JCCallItem item) {
        if (item == null) {
            JCLog.error(TAG, "enableUploadVideoStream failed, item cannot be null");
            return false;
        }

        if (!item.getVideo()) {
            JCLog.error(TAG, "enableUploadVideoStream Voice call cannot be operated");
            return false;
        }

        JCCallParam.CallMedia param = new JCCallParam.CallMedia();

        param.type = 4;
        param.callId = item.getCallId();
        param.enable = !item.getUploadVideoStreamSelf();

        JCResult result = MtcCallEngine.getInstance().callMedia(param);

        if (result.succ) {
            item.setUploadVideoStreamSelf(!item.getUploadVideoStreamSelf());

            JCLog.info(TAG, "enableUploadVideoStream");
            notifyCallItemUpdate(item, true);

            // Turning upload back on also restarts camera or file sending when the conditions in
            // startSendMediaIfNeed hold.
            if (item.getUploadVideoStreamSelf()) {
                startSendMediaIfNeed();
            }

            return true;
        }

        JCLog.error(TAG, "enableUploadVideoStream failed");
        return false;
    }

    /**
     * Returns the internal list itself, so callers see later changes and any change they make
     * affects this class.
     */
    @Override
    public List<JCCallItem> getCallItems() {
        return mCallItems;
    }

    /**
     * Sends application data over the stream data channel; received messages with a nonzero tunnel
     * value reach onMessageReceive in dealMessage.
     */
    @Override
    public boolean sendMessage(@NonNull JCCallItem item, String type, String content) {

        if (item == null) {
            JCLog.error(TAG, "sendMessage failed, item cannot be null");
            return false;
        }

        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "sendMessage failed\uff1aNo such call");
            return false;
        }

        JCCallParam.CallMessage param = new JCCallParam.CallMessage();
        param.callId = item.getCallId();
        param.messageType = type;
        param.content = content;

        JCResult result = MtcCallEngine.getInstance().callStreamData(param);

        return result.succ;

    }

    /**
     * Statistics come only from the active call; with no active call the result is an empty
     * string.
     */
    @Override
    public String getStatistics() {

        JCCallItem activeItem = getActiveCallItem();

        if (activeItem != null) {
            JCCallParam.CallStatistics param = new JCCallParam.CallStatistics();

            param.callId = activeItem.getCallId();
            JCResult result = MtcCallEngine.getInstance().callStatistics(param);
            return result.strValue;
        }

        return "";
    }


    @Override
    public boolean sendDtmf(@NonNull JCCallItem item, int dtmfType) {
        if (item == null) {
            JCLog.error(TAG, "sendDtmf failed, item cannot be null");
            return false;
        }

        // Accepts DTMF types 0 to 15 and sends them out of band; the item is not checked against
        // mCallItems.
        if (dtmfType < 0 || dtmfType > 15) {
            JCLog.error(TAG, "dtmf\u503c\u975e\u6cd5");
            return false;
        }

        JCCallParam.SendDtmf param = new JCCallParam.SendDtmf();
        param.callId = item.getCallId();
        param.bInBand = false;
        param.iDtmfType = dtmfType;
        JCResult result = MtcCallEngine.getInstance().sendDtmf(param);

        return result.succ;
    }


    /**
     * Mode 2 pins input and output sampling to 8000 Hz, every other mode resets both to 0; the
     * config is stored before being pushed so a later login can apply it.
     */
    @Override
    public void updateMediaConfig(@NonNull MediaConfig mediaConfig) {
        if (mediaConfig == null) {
            JCLog.error(TAG, "updateMediaConfig mediaConfig cannot be null");
            return;
        }
        JCLog.info(TAG, "updateMediaConfig mode %d", mediaConfig.mode);

        if (mediaConfig.mode == 2) {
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
    protected void addCallback(JCCallCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCCallCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Linear search by user id; used to find duplicate calls with the same peer in call() and
     * subDeallCallAdd.
     */
    private JCCallItem getCallByUserId(String userId) {
        for (JCCallItem item : mCallItems) {
            if (item.getUserId().equals(userId)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Linear search by engine call id; returns null with a log when the id is unknown, which every
     * notification branch checks.
     */
    private JCCallItem getCallItem(long callId) {
        for (JCCallItem item : mCallItems) {
            if (item.getCallId() == callId) {
                return item;
            }
        }

        JCLog.error(TAG, "Call object not found");
        return null;
    }

    /**
     * Called after the active call is removed; only the first remaining call is activated, and if
     * it was held only for losing focus, hold toggles it back instead of a plain update.
     */
    private void autoChooseActive() {

        for (JCCallItem item : mCallItems) {
            item.setActive(true);

            if (item.getHold() && item.isSwitchToHold()) {
                item.setSwitchToHold(false);
                hold(item);
            } else {
                notifyCallItemUpdate(item, true);
            }
            break;

        }
    }

    /**
     * At most one item is expected to be active; the first one found is returned, or null with a
     * log when none is.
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
     * Two engine media requests: type 1 is enabled when the call is held, holding or muted, type 2
     * only when held or holding, e.g. a muted call not on hold sends true then false. The second
     * runs only if the first succeeds.
     */
    boolean internalMute(JCCallItem item) {
        JCCallParam.CallMedia param = new JCCallParam.CallMedia();
        param.callId = item.getCallId();
        param.type = 1;
        param.enable = (item.getHeld() || item.getHold() || item.getMute());

        JCResult result = MtcCallEngine.getInstance().callMedia(param);

        if (result.succ) {
            param.type = 2;
            param.enable = (item.getHeld() || item.getHold());
            result = MtcCallEngine.getInstance().callMedia(param);
            return result.succ;
        }
        return false;
    }

    boolean hasVideo() {
        for (JCCallItem item : mCallItems) {
            if (item.getVideo()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends the current hold flag to the peer, which stores it as its held flag; JSON errors are
     * printed and count as failure.
     */
    boolean sendHoldCommand(JCCallItem item) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(COMMANDKEY, COMMAND_HOLD);
            jsonObj.put(COMMAND_HOLDKEY, item.getHold());

            JCCallParam.CallMessage param = new JCCallParam.CallMessage();
            param.callId = item.getCallId();
            param.content = jsonObj.toString();

            JCResult result = MtcCallEngine.getInstance().callMessage(param);

            if (result.succ) {
                JCLog.info(TAG, "Send hold command");
                return true;
            }

            JCLog.error(TAG, "Send hold command failed");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Tells the peer the call was answered without video; the result is only logged and the caller
     * continues either way.
     */
    void sendAudioAnswerCommand(JCCallItem item) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(COMMANDKEY, COMMAND_AUDIO_ANSWER);

            JCCallParam.CallMessage param = new JCCallParam.CallMessage();
            param.callId = item.getCallId();
            param.content = jsonObj.toString();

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
     * Messages with a nonzero tunnel are application messages passed straight to callbacks; the
     * rest are parsed as internal JSON commands, and content that is not valid JSON is caught and
     * printed.
     */
    private void dealMessage(JCCallNotify.Call.Message message) {
        JCCallItem item = getCallItem(message.callId);
        if (item != null) {
            try {
                if (message.tunnel != 0) {
                    notifyCallMessageReceived(item, message.type, message.content, false);
                    return;
                }

                JSONObject jsonObj = new JSONObject(message.content);
                String type = jsonObj.optString(COMMANDKEY);
                if (TextUtils.equals(type, COMMAND_HOLD)) {
                    JCLog.info(TAG, "Handling the hold command");

                    boolean hold = jsonObj.optBoolean(COMMAND_HOLDKEY);

                    // Both sides holding at once is settled by comparing user ids: the side whose
                    // own id sorts higher drops its own hold and accepts being held, the other
                    // side ignores the message; e.g. "bob" against "alice" gives a positive
                    // compare, so bob releases.
                    if (item.getHold() && hold) {
                        if (mClient.getUserId().compareTo(item.getUserId()) > 0) {
                            item.setHold(false);

                            if (item.isSwitchToHold()) {
                                item.setSwitchToHold(false);
                            }
                        } else {
                            return;
                        }
                    }

                    item.setHeld(hold);

                    // An active, holding or held call gets its media updated; an inactive call
                    // that is released by the peer is instead put on hold locally, marked
                    // switchToHold so activation can undo it.
                    if (item.getActive()
                        || item.getHold()
                        || item.getHeld()) {

                        internalMute(item);

                        notifyCallItemUpdate(item, false);
                    } else {

                        item.setSwitchToHold(true);
                        hold(item);
                    }

                } else if (TextUtils.equals(type, COMMAND_AUDIO_ANSWER)) {

                    JCLog.info(TAG, "Handling the AudioAnswer command");

                    // The peer answered audio-only, so this side drops video and stops its own
                    // upload flag.
                    item.setVideo(false);
                    item.setUploadVideoStreamSelf(false);

                    notifyCallItemUpdate(item, false);

                } else if (TextUtils.equals(type, COMMAND_AUDIO_INTERRUPT)) {
                    JCLog.info(TAG, "deal audio interrupt command");
                    // Only an actual change in the peer's audio interruption flag triggers an
                    // update; the flag also blocks the network-drop termination in onNotify.
                    if (item.getOtherAudioInterrupt() != jsonObj
                        .optBoolean(COMMAND_AUDIO_INTERRUPT_KEY)) {
                        item.setOtherAudioInterrupt(
                            jsonObj.optBoolean(COMMAND_AUDIO_INTERRUPT_KEY));
                        notifyCallItemUpdate(item, false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //notify methods

    private void notifyCallItemAdd(JCCallItem item, boolean isUICommand) {
        // Consumes the item's pending change record before the add is announced; update
        // notifications pick changes again inside their own runnable.
        item.pickChangeParam();

        JCLog.info(TAG, "async:%b notifyCallItemAdd", isUICommand);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallItemAdd, userId:%s", item.getUserId());
                for (JCCallCallback cb : mCallbacks) {
                    cb.onCallItemAdd(item);
                }

                // hasCalls is set inside the runnable, after the callbacks, and cleared by the
                // remove runnable when the list empties; the incoming-call alert reads it.
                MtcEngine.getInstance().hasCalls = true;
            }
        }, isUICommand);
    }

    /**
     * Removes the item from mCallItems synchronously, before any callback runs, so checks made
     * right after a term() call already see the shorter list.
     */
    private void notifyCallItemRemove(long callId, int reason, String desc, boolean isUICommand) {
        JCCallItem item = getCallItem(callId);

        if (item != null) {

            item.stopSelfVideo();
            item.stopOtherVideo();

            mCallItems.remove(item);

            // If the removed call was active, the first remaining call becomes active.
            if (item.getActive()) {
                autoChooseActive();
            }

            // Final state: an incoming call in state 0 or 1 becomes 7; states 7 and 8 stay; any
            // state 2 or higher becomes 4; an outgoing call below 2 becomes 5 for reason 6 and 6
            // otherwise. E.g. an outgoing call in state 1 ended by term() ends in state 5.
            int state = item.getState();

            if (state <= 1
                && item.getDirection() == 0) {
                item.setState(7);
            } else {
                if (state == 8
                    || state == 7) {
                    //do nothing for state
                } else {
                    if (state >= 2) {
                        item.setState(4);
                    } else {
                        if (reason == 6) {
                            item.setState(5);
                        } else {
                            item.setState(6);
                        }
                    }
                }
            }

            item.setReason(reason);

            JCLog.info(TAG, "async:%b notifyCallItemRemove", isUICommand);
            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JCLog.info(TAG, "notifyCallItemRemove %s reason:%d", item.getUserId(), reason);

                    for (JCCallCallback cb : mCallbacks) {
                        cb.onCallItemRemove(item, reason, desc);
                    }

                    // Audio, speaker and all videos are stopped only when no call remains and the
                    // engine reports no media channel in use.
                    if (mCallItems.size() == 0) {
                        if (mMediaDevice != null) {
                            if (!MtcEngine.getInstance().hasMediaChannel) {
                                mMediaDevice.stopAudio();
                                mMediaDevice.enableSpeaker(false);
                                mMediaDevice.stopAllVideos();
                            }
                        } else {
                            JCLog.info(TAG, "Destroyed");
                        }

                        MtcEngine.getInstance().hasCalls = false;
                    }
                }
            }, isUICommand);

        } else {
            JCLog.info(TAG, "notifyCallItemRemove, item not found");
        }
    }

    /**
     * The change record is picked inside the runnable, so it holds every change made to the item
     * up to the time the runnable runs.
     */
    private void notifyCallItemUpdate(JCCallItem item, boolean isUICommand) {
        JCLog.info(TAG, "async:%b notifyCallItemUpdate", isUICommand);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallItemUpdate, userId:%s", item.getUserId());
                JCCallItem.ChangeParam param = item.pickChangeParam();
                for (JCCallCallback cb : mCallbacks) {
                    cb.onCallItemUpdate(item, param);
                }
            }
        }, isUICommand);
    }

    /**
     * Forwards a tunneled peer message with its original type and content to every callback.
     */
    private void notifyCallMessageReceived(
        JCCallItem item,
        String type,
        String content,
        boolean isUICommand) {
        JCLog.info(TAG, "async:%b notifyCallMessageReceived", isUICommand);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallMessageReceived, from:%s, type:%s, content:%s",
                    item.getUserId(), type, content);
                for (JCCallCallback cb : mCallbacks) {
                    cb.onMessageReceive(type, content, item);
                }
            }
        }, isUICommand);
    }

    /**
     * Missed items come from the termed branch, the missed-call notification and rejected incoming
     * calls; none of them is in mCallItems.
     */
    private void notifyMissedCallItem(JCCallItem item, boolean isUICommand) {
        JCLog.info(TAG, "async:%b notifyMissedCallItem", isUICommand);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyMissedCallItem, from:%s", item.getUserId());
                for (JCCallCallback cb : mCallbacks) {
                    cb.onMissedCallItem(item);
                }
            }
        }, isUICommand);
    }

    /**
     * Passes the received DTMF type unchanged to every callback.
     */
    private void notifyDtmfReceivedCallItem(JCCallItem item, int dtmfType, boolean isUICommand) {
        JCLog.info(TAG, "async:%b notifyDtmfReceivedCallItem", isUICommand);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyDtmfReceivedCallItem, from:%s dtmfType:%d",
                    item.getUserId(), dtmfType);

                for (JCCallCallback cb : mCallbacks) {
                    cb.onDtmfReceived(item, dtmfType);
                }
            }
        }, isUICommand);
    }

    /**
     * Maps API reasons to engine codes: 8 to 1001, 9 to 1002, everything else to 1000.
     */
    private int translateToMtcReason(int reason) {
        //Translate to internal reasonCode
        switch (reason) {
            case 8: {
                return 1001;
            }
            case 9: {
                return 1002;
            }

            default:{
                return 1000;
            }
        }
    }

    /**
     * Reverse mapping for engine status codes, with three extra codes and 100 for any code not
     * listed; 1000 maps to 0 rather than back to a caller's original reason.
     */
    private int translateFromMtcReason(int statusCode) {
        //Translate from internal reasonCode
        switch (statusCode) {
            case 1000:
                return 0;
            case 1001: {
                return 8;
            }
            case 1002: {
                return 9;
            }
            case 1100:
                return 3;
            case 1101:
                return 10;
            case 1102:
                return 11;

            default: {
                return 100;
            }
        }
    }

    private boolean isOtherUploadVideo(int status) {
        // 0x636F6666 is the four-char code "coff"
        return status != 0x636F6666;
    }

    @Override
    public void onLogin(boolean success, int code) {
    }

    @Override
    public void onLogout(int code) {
        // Iterates from the end because each notifyCallItemRemove call removes the item from the
        // list at once; every call is removed with reason 1.
        for (int i = mCallItems.size() - 1; i >= 0; i--) {
            notifyCallItemRemove(
                mCallItems.get(i).getCallId(),
                1,
                "",
                false);
        }
    }

    /**
     * After login, missed calls are fetched and the stored media config is pushed, since
     * updateMtcMediaConfigIfNeed does nothing while logged out.
     */
    @Override
    public void onClientStateChange(int newState, int oldState) {
        if (newState == JCClient.STATE_LOGINED) {
            JCLog.info(TAG, "fetch missed calls");
            MtcCallEngine.getInstance().fetchCalls(new JCCallParam.CallFetch());
            updateMtcMediaConfigIfNeed();
        }
    }

    @Override
    public void onCameraUpdate() {
        startSendMediaIfNeed();
    }

    /**
     * Every call item follows the device's audio route, each getting an update notification.
     */
    @Override
    public void onAudioOutputTypeChange(int audioOutputType) {
        for (JCCallItem item : mCallItems) {
            item.setAudioOutputType(audioOutputType);
            notifyCallItemUpdate(item, false);
        }
    }

    @Override
    public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {
    }

    @Override
    public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {
    }

    @Override
    public void onVideoError(JCMediaDeviceVideoCanvas canvas) {
    }

    /**
     * Starts sending video only for the active call when it has video, its own upload is on, its
     * state is 2 or 3, and a camera or video file is open; an open video file takes priority over
     * the camera.
     */
    private void startSendMediaIfNeed() {
        JCCallItem activeItem = getActiveCallItem();
        if (activeItem != null
            && activeItem.getVideo()
            && activeItem.getUploadVideoStreamSelf()
            && activeItem.getState() >= 2
            && activeItem.getState() <= 3
            && (mMediaDevice.isCameraOpen() || mMediaDevice.isVideoFileOpen())) {
            JCCallParam.CallMedia param = new JCCallParam.CallMedia();

            param.type = 0;
            param.callId = activeItem.getCallId();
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
     * Admits or rejects a cached incoming call once its delay has passed, handling calls to and
     * from the same peer at the same time first.
     */
    private void subDeallCallAdd(JCCallItem item) {

        boolean canAnswer = true;

        int reason = 0;

        JCCallItem callItem = getCallByUserId(item.getUserId());

        if (callItem != null) {

            JCLog.info(TAG, "The same user calls in");

            // Compare userid
            if (callItem.getDirection() == 1 && (
                callItem.getState() == 0
                    || callItem.getState() == 1)) {

                // When both users call each other, the side whose own id sorts higher ends the
                // incoming leg and keeps its outgoing call; the other side moves the incoming
                // leg's ids into its outgoing item and answers, with video only if both legs had
                // video.
                if (mClient.getUserId().compareTo(callItem.getUserId()) > 0) {

                    JCCallParam.Term param = new JCCallParam.Term();

                    param.callId = item.getCallId();
                    param.reason = translateToMtcReason(reason);
                    param.desc = "";

                    MtcCallEngine.getInstance().term(param);
                } else {

                    boolean video = item.getVideo() && callItem.getVideo();

                    callItem.setVideo(item.getVideo() || callItem.getVideo());

                    callItem.setCallId(item.getCallId());
                    callItem.setRenderId(item.getRenderId());

                    callItem.setUploadVideoStreamOther(video);

                    answer(callItem, video);
                }

                return;
            } else {
                // Any other existing call with the same user is ended and the new one takes its
                // place, becoming active if no call remains after the removal.
                term(callItem, reason, "");

                item.setActive(mCallItems.size() == 0);
            }
        }

        // Rejection order: a new video call while others exist, any call while a video call
        // exists, then the call count limit.
        if (mCallItems.size() > 0 && item.getVideo()) {
            canAnswer = false;
            JCLog.info(TAG, "There is already a call, %s video call is rejected", item.getUserId());

            reason = 12;

        } else if (mCallItems.size() > 0 && hasVideo()) {
            canAnswer = false;
            JCLog.info(TAG, "Existing video call, %s call rejected", item.getUserId());

            reason = 13;

        } else if (mCallItems.size() >= maxCallNum) {
            canAnswer = false;
            JCLog.info(TAG, "Call exceeded limit, %s call rejected", item.getUserId());

            reason = 5;
        }

        if (!canAnswer) {
            JCCallParam.Term param = new JCCallParam.Term();

            param.callId = item.getCallId();
            // A rejected call is always ended with reason 8, sent to the engine as 1001, and
            // reported as a missed call in state 7.
            param.reason = translateToMtcReason(8);
            JCResult result = MtcCallEngine.getInstance().term(param);

            if (result.succ) {
                JCLog.info(TAG, "term %s", item.getUserId());
            }

            item.setState(7);

            notifyMissedCallItem(item, false);

        } else {
            // Admitted calls enter state 1 and are announced with onCallItemAdd.
            mCallItems.add(item);
            item.setState(1);
            notifyCallItemAdd(item, false);
        }
    }

    /**
     * Pushes mMediaConfig into the engine database only when logged in; otherwise
     * onClientStateChange applies it at login.
     */
    private void updateMtcMediaConfigIfNeed() {
        if (mClient.getState() != JCClient.STATE_LOGINED) {
            return;
        }

        MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false);

        // Codec order follows the semicolon list: e.g. engine codecs [A, B, C] and config "C;A"
        // give C priority 0, A priority 1, and B disabled.
        List<String> audioEnableCodecs = new ArrayList<>();
        for (int i = 0; i < MtcCallDb.Mtc_CallDbGetAudioCodecCount(); i++) {
            audioEnableCodecs.add(MtcCallDb.Mtc_CallDbGetAudioCodecByPriority((short)i));
        }
        String[] audioCodecs = mMediaConfig.audioEnableCodecs.split(";");
        for (int i = 0; i < audioCodecs.length; i++) {
            String codec = audioCodecs[i];
            if (audioEnableCodecs.contains(codec)) {
                audioEnableCodecs.remove(codec);
            }
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable(codec, true);
            MtcCallDb.Mtc_CallDbSetAudioCodecByPriority(codec, (short)i);
        }
        for (String codec : audioEnableCodecs) {
            MtcCallDb.Mtc_CallDbSetAudioCodecEnable(codec, false);
        }

        MtcCallDb.Mtc_CallDbSetAecEnable(mMediaConfig.audioAecEnable);
        MtcCallDb.Mtc_CallDbSetAecMode((short)mMediaConfig.audioAecMode);
        MtcCallDb.Mtc_CallDbSetArsEnable(mMediaConfig.audioArsEnable);
        // Bitrate values from the config are multiplied by 1000 before being passed to the engine,
        // here and for video below.
        MtcCallDb.Mtc_CallDbSetVoiceArsParam(
            mMediaConfig.audioArsBitrateMax * 1000, mMediaConfig.audioArsBitrateMin * 1000);
        MtcCallDb.Mtc_CallDbSetAudioRed(mMediaConfig.audioRed);
        MtcCallDb.Mtc_CallDbSetRxAnrEnable(mMediaConfig.audioRxAnr);
        MtcCallDb.Mtc_CallDbSetAudioRtxEnable(mMediaConfig.audioRtx);
        MtcCallDb.Mtc_CallDbSetRxAgcEnable(mMediaConfig.audioRxAgc);
        MtcCallDb.Mtc_CallDbSetAudioQos(mMediaConfig.audioQosAec, mMediaConfig.audioQosAnr,
            mMediaConfig.audioQosAgc, mMediaConfig.audioQosVad);
        MtcCallDb.Mtc_CallDbSetPtime(mMediaConfig.audioPacketTime);

        List<String> videoEnableCodecs = new ArrayList<>();
        for (int i = 0; i < MtcCallDb.Mtc_CallDbGetVideoCodecCount(); i++) {
            videoEnableCodecs.add(MtcCallDb.Mtc_CallDbGetVideoCodecByPriority((short)i));
        }
        String[] videoCodecs = mMediaConfig.videoEnableCodecs.split(";");
        for (int i = 0; i < videoCodecs.length; i++) {
            String codec = videoCodecs[i];
            if (videoEnableCodecs.contains(codec)) {
                videoEnableCodecs.remove(codec);
            }
            MtcCallDb.Mtc_CallDbSetVideoCodecEnable(codec, true);
            MtcCallDb.Mtc_CallDbSetVideoCodecByPriority(codec, (short)i);
        }
        for (String codec : videoEnableCodecs) {
            MtcCallDb.Mtc_CallDbSetVideoCodecEnable(codec, false);
        }
        MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution(
            mMediaConfig.videoResolutionRecvWidth, mMediaConfig.videoResolutionRecvHeight);
        MtcCallDb.Mtc_CallDbSetAnVideoSendResolution(
            mMediaConfig.videoResolutionSendWidth, mMediaConfig.videoResolutionSendHeight);
        MtcCallDb.Mtc_CallDbSetVideoArsFixBitrate(0);
        MtcCallDb.Mtc_CallDbSetVideoBitrate(mMediaConfig.videoBitrate * 1000);
        MtcCallDb.Mtc_CallDbSetVideoFramerate(mMediaConfig.videoSendFramerate);
        MtcCallDb.Mtc_CallDbSetAnVideoSendFramerate(mMediaConfig.videoSendFramerate);
        MtcCallDb.Mtc_CallDbSetVideoArs(mMediaConfig.videoArsEnable);
        MtcCallDb.Mtc_CallDbSetVideoArsParm(
            mMediaConfig.videoArsBitrateMax * 1000, mMediaConfig.videoArsBitrateMin * 1000,
            mMediaConfig.videoArsFramerateMax, mMediaConfig.videoArsFramerateMin);
        MtcCallDb.Mtc_CallDbSetVideoRedFec(mMediaConfig.videoRedFec);
        MtcCallDb.Mtc_CallDbSetFullScreen(mMediaConfig.videoRecvFullScreen);
        MtcCallDb.Mtc_CallDbSetSmallNaluEnable(mMediaConfig.videoSmallNalu);
        MtcCallDb.Mtc_CallDbSetResolutionControl(mMediaConfig.videoResolutionControl);

        // Mode 4 turns on VPR receive and send/receive rotation angles; every other mode turns all
        // three off.
        if (mMediaConfig.mode == 4) {
            MtcCallDb.Mtc_CallDbSetVprRecv(true);
            MtcCallDb.Mtc_CallDbSetVideoRotateAngleSend(true);
            MtcCallDb.Mtc_CallDbSetVideoRotateAngleRecv(true);
        } else {
            MtcCallDb.Mtc_CallDbSetVprRecv(false);
            MtcCallDb.Mtc_CallDbSetVideoRotateAngleSend(false);
            MtcCallDb.Mtc_CallDbSetVideoRotateAngleRecv(false);
        }

        // Saves the provision so the database changes above persist, then sets the camera to the
        // configured send size and frame rate.
        MtcProf.Mtc_ProfSaveProvision();

        mMediaDevice.setCameraProperty(
            mMediaConfig.videoResolutionSendWidth, mMediaConfig.videoResolutionSendHeight,
            mMediaConfig.videoSendFramerate);
    }

}
