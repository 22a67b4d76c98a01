/*
 * Manages every one-to-one call for the logged-in client: it keeps a list of call items and
 * changes them through the public call, answer, term, hold and media methods. It also updates the
 * same items from engine notifications in onNotify. State changes happen at once, while listener
 * callbacks are posted to the client thread, so listeners see an item after it has already
 * changed. Calls to the same user share one item, which can carry a second call id. Hold and
 * audio-only answer are sent to the peer as small JSON commands, and dealMessage applies the
 * commands it receives. When an active call is removed, another call is picked, and media is
 * stopped once the list is empty.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class JCCallImpl extends JCCall implements MtcEngine.MtcNotifyListener,
        JCClientCallback, JCMediaDeviceCallback {
    /**
     * Listeners notified from posted runnables; the constructor requires the first one, and
     * destroyObj clears them all.
     */
    private List<JCCallCallback> mCallbacks = new ArrayList<JCCallCallback>();
    private JCClient mClient;
    private JCMediaDevice mMediaDevice;
    /**
     * Call items in insertion order. Order matters: call() checks index 0 for video, and
     * autoChooseActive promotes the first remaining item.
     */
    private List<JCCallItem> mCallItems = new ArrayList<JCCallItem>();
    /**
     * When true, every call is mixed together, mute applies to all calls, switching the active
     * call is refused and hold may only be released.
     */
    private boolean mConference;

    /**
     * JSON keys and values of the in-call commands built by sendHoldCommand and
     * sendAudioAnswerCommand and parsed in dealMessage on tunnel 0.
     */
    private static final String COMMANDKEY = "CommandKey";
    private static final String COMMAND_HOLDKEY = "CommandType_HoldKey";
    private static final String COMMAND_AUDIO_INTERRUPT_KEY = "CommandType_AudioInterruptKey";
    private static final String COMMAND_HOLD = "CommandType_Hold";
    private static final String COMMAND_AUDIO_ANSWER = "CommandType_AudioAnswer";
    private static final String COMMAND_AUDIO_INTERRUPT = "CommandType_AudioInterrupt";

    /**
     * Registers itself with the client, the media device and the engine notifier; destroyObj must
     * be called to undo all three registrations.
     */
    JCCallImpl(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        if (callback == null) {
            throw new RuntimeException("JCCallCallback cannot be null!");
        }

        mCallbacks.add(callback);
        mClient = client;
        mMediaDevice = mediaDevice;
        mConference = false;
        mClient.addCallback(this);
        mMediaDevice.addCallback(this);
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    protected void destroyObj() {
        mCallbacks.clear();
        mClient.removeCallback(this);
        mMediaDevice.removeCallback(this);
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mMediaDevice = null;
        mClient = null;
    }

    @Override
    protected void addCallback(JCCallCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCCallCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public boolean call(final String userId, boolean isVideo, String extraInfo) {
        // Client state 3 is the only one that allows dialing; any other state is logged as not
        // logged in.
        if (mClient.getState() != 3) {
            JCLog.error(TAG, "call not login");
            return false;
        }

        if (TextUtils.isEmpty(userId)) {
            JCLog.error(TAG, "userId empty");
            return false;
        }

        JCCallItem call = getCallByUserId(userId);
        if (call != null) {
            // An incoming item still in state 1 is answered instead of dialed, with video only if
            // both sides want it. For example, an incoming video call answered through
            // call(userId, false, ...) takes answer's video-to-audio path.
            if (call.getState() == 1
                    && call.getDirection() == 0) {
                JCLog.info(TAG, "call The user has already called in and answered directly");
                answer(call, call.getVideo() && isVideo);
                return true;
            }

            JCLog.error(TAG, "call This user call already exists");
            return false;
        }

        // Once any call exists, further calls must be audio-only, and none may be added beside an
        // existing video call.
        if (mCallItems.size() > 0) {
            if (isVideo) {
                JCLog.error(TAG, "call An existing call can no longer initiate a video call");
                return false;
            }

            if (mCallItems.get(0).getVideo()) {
                JCLog.error(TAG, "call An existing video call can no longer initiate a call");
                return false;
            }
        }

        if (userId.equals(mClient.getUserId())) {
            JCLog.error(TAG, "call Can't call yourself");
            return false;
        }

        if (mCallItems.size() >= maxCallNum) {
            JCLog.error(TAG, "call More than the maximum number of calls");
            return false;
        }

        // create JCCallItem
        final JCCallItem item = new JCCallItem();
        item.setUserId(userId);
        item.setDisplayName(userId);
        item.setVideo(isVideo);
        item.setDirection(1);
        item.setUploadVideoStreamSelf(isVideo);
        item.setUploadVideoStreamOther(isVideo);
        item.setExtraParam(extraInfo);
        // The time-based id is a placeholder until the engine returns the real call id. On failure
        // it stays and is the id used for the delayed removal.
        item.setCallId(System.currentTimeMillis());
        mCallItems.add(item);

        // With other calls already present, the new call becomes active, which puts the previously
        // active call on hold.
        if (mCallItems.size() > 1) {
            becomeActive(item);
        } else {
            item.setActive(true);
        }

        notifyCallItemAdd(item);

        // call
        JCParam.Call p = new JCParam.Call();
        p.userId = userId;
        p.video = isVideo;
        // The caller's display name falls back to the user id when it is empty.
        p.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ?
                mClient.getUserId() : mClient.getDisplayName();
        p.extraParam = extraInfo;

        JCResult result = MtcEngine.getInstance().call(p);
        if (result.succ) {
            item.setCallId(result.longValue);
            item.setRenderId(result.strValue);
            JCLog.info(TAG, "call %s", userId);
        } else {
            // State 8 is set before removal so that notifyCallItemRemove keeps it instead of
            // mapping it to another end state.
            item.setState(8);
            JCLog.error(TAG, "call Call failed");
            // remove the failed item after a short delay
            final int finalReason = 2;
            // The removal is delayed by 1000 ms, presumably so the add notification posted above
            // reaches listeners before the remove with reason 2.
            JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyCallItemRemove(item.getCallId(), 2, "");
                }
            }, 1000);
        }

        return true;
    }

    @Override
    public boolean term(final JCCallItem item, int reason, String desc) {
        if (item == null) {
            return false;
        }
        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "term Call object not found");
            return false;
        }

        JCParam.Term p = new JCParam.Term();
        p.callId = item.getCallId();
        // Only reasons 8 and 9 map to distinct engine codes; for example, reason 4 becomes 1000.
        p.reason = translateToMtcReason(reason);
        p.desc = desc != null ? desc : "";

        if (MtcEngine.getInstance().term(p).succ) {
            JCLog.info(TAG, "term %s", item.getUserId());
        } else {
            JCLog.info(TAG, "term %s function call failed force to term", item.getUserId());
        }

        // 处理被顶掉的通话
        if (item.getSecondCallId() != -1) {
            // The same Term parameters are reused for the second call id, which an incoming call
            // from the same user set. That id is cleared so the removal below takes the whole item
            // out instead of promoting the second id.
            p.callId = item.getSecondCallId();
            if (MtcEngine.getInstance().term(p).succ) {
                JCLog.info(TAG, "term %s", item.getUserId());
            } else {
                JCLog.info(TAG, "term %s function call failed force to term", item.getUserId());
            }
            item.setSecondCallId(-1);
        }

        notifyCallItemRemove(item.getCallId(), 6, "");
        return true;
    }

    @Override
    public boolean answer(JCCallItem item, boolean isVideo) {
        if (item == null) {
            return false;
        }

        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "answer %s Call object not found", item.getUserId());
            return false;
        }

        item.setUploadVideoStreamSelf(isVideo);
        JCParam.Answer p = new JCParam.Answer();
        p.callId = item.getCallId();
        // Only a video call answered without video takes this branch. The item becomes audio-only,
        // and the peer is told through the AudioAnswer command so its side also drops video.
        if (item.getVideo() && item.getVideo() != isVideo) { //video->audio
            p.video = isVideo;
            item.setVideo(isVideo);
            item.setUploadVideoStreamSelf(isVideo);
            sendAudioAnswerCommand(item);
            notifyCallItemUpdate(item);
        } else {  //video->video or audio->audio
            p.video = isVideo;
        }

        if (MtcEngine.getInstance().answer(p).succ) {
            // A successfully answered call becomes active unless in conference mode, which holds
            // whichever call was active before.
            if (!item.getActive()
                    && !mConference) {
                becomeActive(item);
            }
            JCLog.info(TAG, "answer %s", item.getUserId());
        } else {
            JCLog.error(TAG, "answer %s failed", item.getUserId());
            notifyCallItemRemove(item.getCallId(), 7, "");
            return false;
        }

        return true;
    }

    @Override
    public boolean mute(JCCallItem item) {
        if (item == null) {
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

        if (mConference) {
            for (JCCallItem call : mCallItems) {
                call.setMute(!call.getMute());
                internalMute(call);
                notifyCallItemUpdate(call);
            }
        } else {
            item.setMute(!item.getMute());
            internalMute(item);
            notifyCallItemUpdate(item);
        }

        return true;
    }

    @Override
    public boolean hold(final JCCallItem item) {
        if (item == null) {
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

        if (mConference && !item.getHold()) {
            JCLog.error(TAG, "Only unhold in the meeting");
            return false;
        }

        // Order matters: the flag is flipped first, so internalMute and the hold command both use
        // the new value.
        item.setHold(!item.getHold());
        internalMute(item);
        sendHoldCommand(item);
        notifyCallItemUpdate(item);

        JCLog.info(TAG, "hold %s %b", item.getUserId(), item.getHold());

        return true;
    }

    @Override
    public boolean audioRecord(JCCallItem item, boolean enable, String filePath) {

        if (item == null) {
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

            //尝试关闭其余通话的录制
            for (JCCallItem call : mCallItems) {
                if (call.getAudioRecord()) {
                    audioRecord(call, false, "");
                }
            }
        } else {
            if (!item.getAudioRecord()) {
                JCLog.error(TAG, "Not recording with %s", item.getUserId());
                return false;
            }
        }

        JCParam.CallMedia modPar = new JCParam.CallMedia();
        modPar.type = 5;
        modPar.callId = item.getCallId();
        modPar.enable = enable;
        modPar.optionalValue = filePath;
        if (MtcEngine.getInstance().callMedia(modPar).succ) {
            JCLog.info(TAG, "audioRecord");
            item.setAudioRecord(enable);
            // The stored path is cleared when recording stops.
            item.setAudioRecordFilePath(enable ? filePath : "");
            notifyCallItemUpdate(item);
            return true;
        } else {
            JCLog.error(TAG, "audioRecord failed");
            return false;
        }
    }

    @Override
    public boolean videoRecord(JCCallItem item, boolean enable, boolean isRemote,
                               int videoRecordWidth, int videoRecordHeight, String filePath,
                               boolean recordBothAudio) {
        if (item == null) {
            return false;
        }

        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "with %s Call object not found in video record", item.getUserId());
            return false;
        }

        if (enable) {

            if (isRemote && item.getRemoteVideoRecord()) {
                JCLog.error(TAG, "Recording %s video", item.getUserId());
                return false;
            }
            if (!isRemote && item.getLocalVideoRecord()) {
                JCLog.error(TAG, "Recording local video");
                return false;
            }
            //尝试关闭其余通话的录制
            for (JCCallItem call : mCallItems) {
                // Only recordings of the same kind (remote or local) are stopped; a local
                // recording survives starting a remote one.
                if (isRemote && call.getRemoteVideoRecord()
                        || !isRemote && call.getLocalVideoRecord()) {
                    videoRecord(call, false, isRemote, 0, 0, "", false);
                }
            }
        } else {
            if (isRemote && !item.getRemoteVideoRecord()) {
                JCLog.error(TAG, "Not recording video with %s,"
                        + "Turn off video recording failed ", item.getUserId());
                return false;
            }
            if (!isRemote && !item.getLocalVideoRecord()) {
                JCLog.error(TAG, "The local video is not being recorded,"
                        + " Turn off video recording failed ");
                return false;
            }
        }

        JCParam.CallMedia modPar = new JCParam.CallMedia();
        modPar.callId = item.getCallId();
        modPar.type = 6;
        modPar.remote = isRemote;
        modPar.enable = enable;
        modPar.optionalValue = filePath;
        modPar.videoRecordWidth = videoRecordWidth;
        modPar.videoRecordHeight = videoRecordHeight;
        modPar.bothAudio = recordBothAudio;
        if (MtcEngine.getInstance().callMedia(modPar).succ) {
            JCLog.info(TAG, "videoRecord");
            // Only the flag and path for the chosen side are changed, after the engine succeeds.
            if (isRemote) {
                item.setRemoteVideoRecord(enable);
                item.setRemoteVideoRecordFilePath(enable ? filePath : "");
            } else {
                item.setLocalVideoRecord(enable);
                item.setLocalVideoRecordFilePath(enable ? filePath : "");
            }
            notifyCallItemUpdate(item);
            return true;
        }

        return false;
    }

    @Override
    public boolean becomeActive(JCCallItem item) {

        if (item == null) {
            return false;
        }

        if (mConference) {
            JCLog.info(TAG, "switchActive Conference mode cannot be switched");
            return false;
        }

        if (item.getActive()) {
            JCLog.info(TAG, "switchActive Already activated");
            return true;
        }

        // Assumes another item is active whenever this item is not. The hold calls go through
        // hold(), so its state-3 and held checks still apply.
        JCCallItem active = getActiveCallItem();
        active.setActive(false);
        if (!active.getHold()) {
            hold(active);
        }
        notifyCallItemUpdate(active);

        item.setActive(true);
        if (item.getHold()) {
            hold(item);
        }
        notifyCallItemUpdate(item);
        return true;
    }

    @Override
    public boolean enableUploadVideoStream(JCCallItem item) {
        if (item == null) {
            return false;
        }

        if (!item.getVideo()) {
            JCLog.error(TAG, "enableUploadVideoStream Voice call cannot be operated");
            return false;
        }

        JCParam.CallMedia param = new JCParam.CallMedia();
        param.type = 4;
        param.callId = item.getCallId();
        param.enable = !item.getUploadVideoStreamSelf();

        if (MtcEngine.getInstance().callMedia(param).succ) {
            item.setUploadVideoStreamSelf(!item.getUploadVideoStreamSelf());
            JCLog.info(TAG, "enableUploadVideoStream");
            notifyCallItemUpdate(item);
            return true;
        } else {
            JCLog.error(TAG, "enableUploadVideoStream failed");
            return false;
        }
    }

    @Override
    public void setConference(boolean conference) {
        mConference = conference;

        for (JCCallItem item : mCallItems) {
            if (mConference) {
                if (item.getHold()) {
                    // mConference is already true here, but hold() still allows it, because in
                    // conference mode it only blocks holding a call that is not held.
                    hold(item);//恢复通话
                }
                item.setMute(false);
            }

            updateVoiceMix(item);
            internalMute(item);
            notifyCallItemUpdate(item);
        }
    }

    @Override
    public boolean getConference() {
        return mConference;
    }

    @Override
    public List<JCCallItem> getCallItems() {
        // Returns the live list, not a copy; callers see later additions and removals.
        return mCallItems;
    }

    @Override
    public boolean sendMessage(JCCallItem item, String type, String content) {
        if (item == null) {
            return false;
        }
        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "sendMessage failed：No such call");
        }
        JCParam.CallMessage param = new JCParam.CallMessage();
        param.callId = item.getCallId();
        param.messageType = type;
        param.content = content;
        return MtcEngine.getInstance().callStreamData(param).succ;
    }

    @Override
    public String getStatistics() {
        JCCallItem item = getActiveCallItem();
        if (item != null) {
            JCParam.CallStatistics param = new JCParam.CallStatistics();
            param.callId = item.getCallId();
            return MtcEngine.getInstance().callStatistics(param).strValue;
        }
        return "";
    }

    /**
     * Matches on the user id only; at most one item per user is kept, since call() and incoming
     * calls reuse an existing item.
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
     * Matches either the primary or the second call id, so engine events for a second call from
     * the same user resolve to the shared item.
     */
    private JCCallItem getCallItem(long callId) {
        for (JCCallItem item : mCallItems) {
            if ((item.getCallId() == callId)
                    || (item.getSecondCallId() == callId)) {
                return item;
            }
        }

        JCLog.error(TAG, "Call object not found");
        return null;
    }

    /**
     * Promotes the first remaining item to active and resumes it if held; hold() then notifies,
     * otherwise an update is sent directly. Does nothing on an empty list.
     */
    private void autoChooseActive() {
        for (JCCallItem item : mCallItems) {
            item.setActive(true);

            // resume item automaticly when another call is removed
            if (item.getHold()) {
                hold(item);
            } else {
                notifyCallItemUpdate(item);
            }
            break;
        }
    }

    /**
     * Pushes the combined media flags to the engine. Media type 1 is enabled by held, hold or
     * mute, and type 2 only by held or hold, so a plain mute affects type 1 alone. Engine results
     * are ignored.
     */
    void internalMute(JCCallItem item) {
        JCParam.CallMedia p = new JCParam.CallMedia();
        p.callId = item.getCallId();
        p.type = 1;
        p.enable = item.getHeld()
                || item.getHold()
                || item.getMute();
        MtcEngine.getInstance().callMedia(p);

        p.type = 2;
        p.enable = item.getHeld()
                || item.getHold();
        MtcEngine.getInstance().callMedia(p);
    }

    /**
     * True if any call is video; used to reject incoming calls beside a video call.
     */
    boolean hasVideo() {
        for (JCCallItem call : mCallItems) {
            if (call.getVideo()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends the hold flag to the peer as JSON with CommandKey set to the hold command and the hold
     * key set to the current local hold state.
     */
    void sendHoldCommand(JCCallItem item) {
        try {
            JSONObject json = new JSONObject();
            json.put(COMMANDKEY, COMMAND_HOLD);
            json.put(COMMAND_HOLDKEY, item.getHold());
            JCParam.CallMessage p = new JCParam.CallMessage();
            p.callId = item.getCallId();
            p.content = json.toString();
            if (MtcEngine.getInstance().callMessage(p).succ) {
                JCLog.info(TAG, "Send hold command");
            } else {
                JCLog.error(TAG, "Send hold command failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the peer this side answered without video; the peer clears its video flags in
     * dealMessage.
     */
    void sendAudioAnswerCommand(JCCallItem item) {
        try {
            JSONObject json = new JSONObject();
            json.put(COMMANDKEY, COMMAND_AUDIO_ANSWER);
            JCParam.CallMessage p = new JCParam.CallMessage();
            p.callId = item.getCallId();
            p.content = json.toString();
            if (MtcEngine.getInstance().callMessage(p).succ) {
                JCLog.info(TAG, "Send AudioAnswer command");
            } else {
                JCLog.error(TAG, "Send AudioAnswer command failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first item flagged active, or null when none is.
     */
    private JCCallItem getActiveCallItem() {
        for (JCCallItem item : mCallItems) {
            if (item.getActive()) {
                return item;
            }
        }

        JCLog.error(TAG, "Active call object not found");

        return null;
    }

    /**
     * Adds the call to the voice mix when conference mode is on and removes it when off. The
     * result is only logged by the callers.
     */
    private boolean updateVoiceMix(JCCallItem item) {
        // add call to voice mix
        JCParam.CallMedia modPar = new JCParam.CallMedia();
        modPar.type = 3;
        modPar.callId = item.getCallId();
        modPar.enable = mConference;

        if (MtcEngine.getInstance().callMedia(modPar).succ) {
            JCLog.info(TAG, "%s mixing", item.getUserId());
            return true;
        } else {
            JCLog.info(TAG, "%s Mix failed", item.getUserId());
            return false;
        }
    }

    /**
     * Applies a command received on tunnel 0 as JSON; messages on other tunnels go to listeners
     * unchanged. Messages for unknown call ids are dropped.
     */
    private void dealMessage(JCNotify.Call.Message message) {
        JCCallItem item = getCallItem(message.callId);
        if (item == null) {
            return;
        }

        try {
            if (message.tunnel == 0) {
                JSONObject json = new JSONObject(message.content);
                String command = json.optString(COMMANDKEY);

                if (TextUtils.equals(command, COMMAND_HOLD)) {
                    JCLog.info(TAG, "Handling the hold command");
                    if (item.getHold()) {
                        // Resolves both sides holding at once by comparing user ids. With local
                        // "a" and peer "b", "a".compareTo("b") < 0, so "a" ignores the peer's
                        // command and keeps its hold. "b" gets 1 > 0, so it drops its own hold and
                        // becomes held.
                        if (mClient.getUserId().compareTo(item.getUserId()) <= 0) {
                            return;
                        }
                        item.setHold(false);
                    }
                    item.setHeld(json.optBoolean(COMMAND_HOLDKEY));
                    internalMute(item);
                    notifyCallItemUpdate(item);

                } else if (TextUtils.equals(command, COMMAND_AUDIO_ANSWER)) {
                    JCLog.info(TAG, "Handling the AudioAnswer command");
                    item.setVideo(false);
                    item.setUploadVideoStreamSelf(false);
                    notifyCallItemUpdate(item);

                } else if (TextUtils.equals(command, COMMAND_AUDIO_INTERRUPT)) {
                    JCLog.info(TAG, "deal audio interrupt command");
                    // Listeners are notified only when the peer's audio-interrupt flag actually
                    // changes.
                    if (item.getOtherAudioInterrupt() != json.optBoolean(COMMAND_AUDIO_INTERRUPT_KEY)) {
                        item.setOtherAudioInterrupt(json.optBoolean(COMMAND_AUDIO_INTERRUPT_KEY));
                        notifyCallItemUpdate(item);
                    }
                }
            } else {
                notifyCallMessageReceived(item, message.type, message.content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyCallItemAdd(final JCCallItem item) {
        // The pending change set is taken and discarded before the add is posted, so the next
        // update reports only changes made after the add.
        item.pickChangeParam();

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallItemAdd, userId:%s", item.getUserId());
                for (JCCallCallback callback : mCallbacks) {
                    callback.onCallItemAdd(item);
                }
            }
        });

        // Set synchronously, unlike the posted callbacks; it is cleared in the removal runnable
        // once no calls remain.
        MtcEngine.getInstance().hasCalls = true;
    }

    /**
     * Removes a call id, resolving second ids first. Otherwise it removes the item, promotes
     * another active call if needed, sets the final state and posts onCallItemRemove.
     */
    private void notifyCallItemRemove(long callId, final int reason, final String desc) {
        final JCCallItem item = getCallItem(callId);
        if (item == null) {
            JCLog.info(TAG, "notifyCallItemRemove, item not found");
            return;
        }

        // is first call?
        if ((item.getCallId() == callId)
                && (item.getSecondCallId() != -1)) {
            // The primary call ended but a second call from the same user is still up, so the
            // second id takes over and the item stays.
            item.setCallId(item.getSecondCallId());
            item.setSecondCallId(-1);
            return;
        }

        // is second call?
        if (item.getSecondCallId() == callId) {
            item.setSecondCallId(-1);
            return;
        }

        // Only here does the item leave the list; both early returns above keep it.
        mCallItems.remove(item);

        if (item.getActive()) {
            autoChooseActive();
        }

        int state = item.getState();
        // Final state mapping: an unanswered incoming call (state 0 or 1) becomes 7. States 8 and
        // 7 are kept, and state 2 or higher becomes 4. Otherwise reason 6 gives 5 and any other
        // reason gives 6; for example, an outgoing call in state 1 ended by term() gets 5.
        if (state <= 1
                && item.getDirection() == 0) {
            item.setState(7);
        } else {
            if (state == 8
                    || state == 7) {
            } else if (state >= 2) {
                item.setState(4);
            } else if (reason == 6) {
                item.setState(5);
            } else {
                item.setState(6);
            }
        }

        item.setReason(reason);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "End of call %s Reason: %d", item.getUserId(), reason);
                for (JCCallCallback callback : mCallbacks) {
                    callback.onCallItemRemove(item, reason, desc);
                }

                // Runs on the client thread after the removal, so it checks the list size at that
                // moment. Audio and the speaker are turned off only when no calls remain.
                if (mCallItems.size() == 0) {
                    if (mMediaDevice != null) {
                        mMediaDevice.stopAudio();
                        mMediaDevice.enableSpeaker(false);
                    } else {
                        JCLog.info(TAG, "Destroyed");
                    }

                    MtcEngine.getInstance().hasCalls = false;
                }
            }
        });
    }

    private void notifyCallItemUpdate(final JCCallItem item) {
        // The change set is taken inside the runnable, so updates queued one after another each
        // report what changed since the previous pick.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallItemUpdate, userId:%s", item.getUserId());
                JCCallItem.ChangeParam param = item.pickChangeParam();
                for (JCCallCallback callback : mCallbacks) {
                    callback.onCallItemUpdate(item, param);
                }
            }
        });
    }

    private void notifyCallMessageReceived(
            final JCCallItem item, final String type, final String content) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallMessageReceived, from:%s, type:%s, content:%s", item.getUserId(),
                        type, content);

                for (JCCallCallback callback : mCallbacks) {
                    callback.onMessageReceive(type, content, item);
                }
            }
        });
    }

    /**
     * Maps call-layer end reasons to engine reason codes: 8 to 1001, 9 to 1002, and everything
     * else to 1000.
     */
    private int translateToMtcReason(int reason) {
        switch (reason) {
            case 8:
                return 1001;
            case 9:
                return 1002;
            default:
                return 1000;
        }
    }

    /**
     * Inverse mapping for reasons reported by the engine. Codes not listed become 100; for
     * example, 1100 becomes 3.
     */
    private int translateFromMtcReason(int reason) {
        switch (reason) {
            case 1000:
                return 0;
            case 1001:
                return 8;
            case 1002:
                return 9;
            case 1100:
                return 3;
            case 1101:
                return 10;
            case 1102:
                return 11;
            default:
                return 100;
        }
    }

    /**
     * Any status other than this one value counts as the peer sending video.
     */
    private boolean isOtherUploadVideo(int status) {
        return status != 1668245094;
    }

    @Override
    public void onLogin(boolean ok, int reason) {
    }

    @Override
    public void onLogout(int reason) {
        for (JCCallItem item : new ArrayList<JCCallItem>(mCallItems)) {
            // Every call is removed with reason 1. notifyCallItemRemove removes items from
            // mCallItems while this loop iterates a copy of it.
            notifyCallItemRemove(item.getCallId(), 1, "");
        }
    }

    @Override
    public void onClientStateChange(int state, int oldState) {
        // Entering client state 3 fetches calls from the server; the results arrive as
        // notifications.
        if (state == 3) {
            JCLog.info(TAG, "fetch missed calls");
            MtcEngine.getInstance().fetchCalls(new JCParam.CallFetch());
        }
    }

    @Override
    public void onAudioOutputTypeChange(boolean isSpeaker) {
    }

    @Override
    public void onRenderReceived(JCMediaDeviceVideoCanvas videoCanvas) {
    }

    @Override
    public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {
    }

    @Override
    public void onNotify(JCNotify notify) {
        if (notify.type == 2) {
            JCNotify.Call call = notify.callNotify;
            if (call.type == 1) {
                // Sub-type 1 ends the call with reason 6. Sub-type 2 ends it with the engine's
                // status code translated back.
                notifyCallItemRemove(call.didTerm.callId, 6, "");
            } else if (call.type == 2) {
                notifyCallItemRemove(call.termed.callId,
                        translateFromMtcReason(call.termed.statusCode), call.termed.desc);
            } else if (call.type == 3) {
                boolean accept = true;
                int reason = 0;

                JCCallItem item = getCallByUserId(call.incoming.userId);
                // A second incoming call from a user who already has an item is attached as its
                // second call id, with no new item or callback.
                if (item != null) {
                    JCLog.info(TAG, "The same user calls in");
                    item.setSecondCallId(call.incoming.callId);
                    return;
                } else {
                    // Incoming calls follow the same rules as call(): with any call present, video
                    // invites get reason 12 and any invite beside a video call gets 13. Hitting
                    // maxCallNum gives reason 5.
                    if (mCallItems.size() > 0) {
                        if (call.incoming.video) {
                            accept = false;
                            JCLog.info(TAG, "There is already a call,"
                                    + " %s video call is rejected", call.incoming.userId);
                            reason = 12;
                        } else if (hasVideo()) {
                            accept = false;
                            JCLog.info(TAG, "Existing video call, %s call rejected",
                                    call.incoming.userId);
                            reason = 13;
                        }
                    }

                    if (accept && mCallItems.size() >= maxCallNum) {
                        accept = false;
                        JCLog.info(TAG, "Call exceeded limit, %s call rejected",
                                call.incoming.userId);
                        reason = 5;
                    }
                }

                item = new JCCallItem();
                item.setCallId(call.incoming.callId);
                item.setUserId(call.incoming.userId);
                item.setDisplayName(call.incoming.displayName);
                item.setVideo(call.incoming.video);
                item.setRenderId(call.incoming.renderId);
                item.setDirection(0);
                // An incoming call is active only when it is the first call.
                item.setActive(mCallItems.size() == 0);

                item.setUploadVideoStreamSelf(true);
                item.setUploadVideoStreamOther(call.incoming.video);
                item.setServerCallId(call.incoming.serverCallId);
                item.setExtraParam(call.incoming.extraParam);

                // Even a rejected call is added, so that notifyCallItemRemove can find it and
                // report it to listeners.
                mCallItems.add(item);
                final JCCallItem finalItem  = item;

                if (!accept) {
                    // term invite
                    JCParam.Term p = new JCParam.Term();
                    p.callId = call.incoming.callId;
                    // Rejected invites are ended with reason 8, which becomes engine code 1001,
                    // while listeners get the specific reason 12, 13 or 5.
                    p.reason = translateToMtcReason(8);
                    if (MtcEngine.getInstance().term(p).succ) {
                        JCLog.info(TAG, "term %s", call.incoming.userId);
                    }

                    // State 7 with direction 0 is kept as 7 by notifyCallItemRemove.
                    item.setState(7);
                    notifyCallItemRemove(finalItem.getCallId(), reason, "");
                } else {
                    item.setState(1);

                    notifyCallItemAdd(finalItem);
                }
            } else if (call.type == 11) {
                JCCallItem item = getCallItem(call.trying.callId);
                if (item != null) {
                    item.setServerCallId(call.trying.serverCallId);

                    notifyCallItemUpdate(item);
                }
            } else if (call.type == 4) {
                JCCallItem item = getCallItem(call.talking.callId);
                if (null != item) {
                    // State 3 is the state that mute and hold require. The talking start is stored
                    // in seconds, and a conference call joins the mix once talking begins.
                    item.setState(3);
                    item.setTalkingBeginTime(System.currentTimeMillis() / 1000);
                    notifyCallItemUpdate(item);

                    if (mConference) {
                        updateVoiceMix(item);
                    }
                }
            } else if (call.type == 5) {
                JCCallItem item = getCallItem(call.connecting.callId);
                if (null != item) {
                    // Audio starts when any call reaches the connecting state. Video sending is
                    // attempted now and again from onCameraUpdate.
                    mMediaDevice.startAudio();
                    item.setState(2);
                    notifyCallItemUpdate(item);

                    startSendMediaIfNeed();
                }
            } else if (call.type == 6) {
                JCCallItem item = getCallItem(call.alerted.callId);
                if (null != item) {
                    item.setState(1);

                    notifyCallItemUpdate(item);
                }
            } else if (call.type == 7) {
                dealMessage(call.message);
            } else if (call.type == 8) {
                JCCallItem item = getCallItem(call.otherVideoStatus.callId);
                if (null != item) {
                    item.setUploadVideoStreamOther(isOtherUploadVideo(call.otherVideoStatus.status));

                    notifyCallItemUpdate(item);
                }
            } else if (call.type == 9) {
                // A missed call gets a time-based id and state 7 and is added then removed at once
                // with reason 0. Listeners thus see it only through onCallItemRemove.
                JCCallItem item = new JCCallItem();
                item.setCallId(System.currentTimeMillis());
                item.setUserId(call.missCall.userId);
                item.setState(7);
                item.setVideo(call.missCall.video);
                item.setDisplayName(call.missCall.displayName);
                item.setDirection(0);
                item.setBeginTime(call.missCall.time);
                item.setServerCallId(call.missCall.serverCallId);

                mCallItems.add(item);
                final JCCallItem finalItem = item;
                notifyCallItemRemove(finalItem.getCallId(), 0, "");
            } else if (call.type == 10) {
                JCCallItem item = getCallItem(call.netStatus.callId);
                if (null != item) {
                    // Only receive-side audio network status is recorded; send or video reports
                    // are ignored.
                    if (!call.netStatus.send && !call.netStatus.video) {
                        // receive
                        item.setNetStatus(call.netStatus.status);
                        item.setNetStatusUpdateTime(System.currentTimeMillis());

                        notifyCallItemUpdate(item);

                        // Status -3 ends the call with reason 4 when the item asks for that. A
                        // peer that has flagged an audio interrupt is not ended.
                        if (call.netStatus.status == -3) {
                            if (item.getTermWhenNetDisconnected()
                                    && !item.getOtherAudioInterrupt()) {
                                term(item, 4, "");
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCameraUpdate() {
        startSendMediaIfNeed();
    }

    /**
     * Starts sending video on the active call when it is a video call, this side is uploading, its
     * state is 2 or 3, and a camera or video file is open.
     */
    private void startSendMediaIfNeed() {
        JCCallItem call = getActiveCallItem();
        if (call != null && call.getVideo()
                && call.getUploadVideoStreamSelf()
                && call.getState() >= 2
                && call.getState() <= 3) {
            if (mMediaDevice.isCameraOpen()
                    || mMediaDevice.isVideoFileOpen()) {
                JCParam.CallMedia p = new JCParam.CallMedia();
                p.type = 0;
                p.callId = call.getCallId();
                p.enable = true;
                // An open video file takes precedence over the camera as the video source.
                if (mMediaDevice.isVideoFileOpen()) {
                    p.optionalValue = mMediaDevice.getVideoFileId();
                } else {
                    p.optionalValue = mMediaDevice.getCamera();
                }
                MtcEngine.getInstance().callMedia(p);
            }
        }
    }
}
