/*
 * Routes call audio among the earpiece receiver (0), loudspeaker (1), wired headset (2) and
 * Bluetooth headsets (3) on Android, and reports each route it picks through ICallback. start()
 * sets the audio mode, starts binding the Bluetooth headset profile, listens for wired plug
 * changes, picks a default route and reports it; stop() undoes this and schedules a switch back to
 * the receiver after 5 s. Route state is mAudioType plus parallel address and name lists of known
 * headsets. Broadcast receivers and profile callbacks fill and drain these lists, so a newly
 * connected headset takes the route, and losing the active device falls back through
 * getDefaultAudio. A Bluetooth route links one device, then a CountDownTimer retries starting SCO
 * on each tick until the audio-connected broadcast cancels it.
 */
package com.zenrimex.cloud;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * start and stop are guarded by mIsStart, so repeated calls are no-ops, and an instance can be
 * started again after stop.
 */
class AndroidAudioManager {
    /**
     * Receives the route code 0 to 3 each time setAudio actually changes the route, and once from
     * start when the speaker is not forced.
     */
    interface ICallback {
        void onAudioRouteChange(int audioType);
    }

    /**
     * A selectable route as listed by getOptionalAudioTypes; name and address are filled only for
     * Bluetooth entries (type 3) and are null for the others.
     */
    static class AudioInfo {
        private int audioType;
        private String audioName;
        private String audioAddress;

        public AudioInfo(int audioType, String audioName, String audioAddress) {
            this.audioType = audioType;
            this.audioName = audioName;
            this.audioAddress = audioAddress;
        }

        public int getAudioType() {
            return audioType;
        }

        public String getAudioName() {
            return audioName;
        }

        public String getAudioAddress() {
            return audioAddress;
        }

        @Override
        public String toString() {
            return "AudioInfo{" +
                    "audioType=" + audioType +
                    ", audioName='" + audioName + '\'' +
                    ", audioAddress='" + audioAddress + '\'' +
                    '}';
        }
    }

    private static final String TAG = AndroidAudioManager.class.getSimpleName();

    /**
     * Non-null exactly while the wired plug receiver is registered, so it doubles as the
     * registration flag.
     */
    private BroadcastReceiver mHeadSetPluginReceiver;
    private ICallback mCallback;

    private AudioManager mAudioManager;
    /**
     * Pending delayed switch to the receiver posted by stop; non-null while posted, so a start
     * within 5 s can cancel it.
     */
    private Runnable mTurnOffSpeakerRunnable;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset = null;
    /**
     * Device currently linked for SCO; set by link, cleared by unlink, and the source of
     * getCurrentDeviceAddress.
     */
    private BluetoothDevice mConnectedHeadset = null;
    /**
     * Devices the headset profile reports as connected; contains() checks before adding keep out
     * duplicates and duplicate onHeadsetConnected calls.
     */
    private List<BluetoothDevice> mBluetoothDevices = new ArrayList<BluetoothDevice>();

    private BluetoothProfile.ServiceListener mHeadsetProfileListener;
    /**
     * Retries startSco on each tick; created anew in each startBluetoothHeadset.
     */
    private CountDownTimer mCountDown;
    /**
     * mIsCountDownOn is true while the SCO retry timer runs, and link refuses new links then;
     * mIsOnHeadsetSco follows the audio connected and disconnected broadcasts.
     */
    private boolean mIsCountDownOn, mIsOnHeadsetSco;
    /**
     * Non-null only while registered; registerHeadsetBroadcastReceiver returns early when it is
     * already set.
     */
    private BroadcastReceiver mHeadsetBroadcastReceiver = null;

    // 0: receiver, 1: speaker, 2: wired headset, 3: bluetooth
    private int mAudioType;
    /**
     * Wired headset state: read from AudioManager when the plug receiver starts, updated by plug
     * broadcasts, and reset to false by stopHeadsetPluginReceiver.
     */
    private boolean isHeadsetPlugin;
    private Handler mHandler;
    private Context mContext;
    private boolean mIsStart = false;
    /**
     * Mode applied by guaranteeCommunicationMode; start replaces it with its argument.
     */
    private int mAudioMode = AudioManager.MODE_IN_COMMUNICATION;

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the speaker-off and
     * Bluetooth check runnables run on that thread, and the constructor must run on a thread that
     * has a Looper.
     */
    AndroidAudioManager(Context context, ICallback callback) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mHandler = new Handler();
        mCallback = callback;
    }

    /**
     * Always returns true. The profile and plug listeners are set up before getDefaultAudio so
     * that the wired state is already read. The profile binds asynchronously, so headsets usually
     * arrive later through onHeadsetConnected and take the route then. Example: speakerOn true
     * with only a wired headset plugged gives mAudioType 2; the speaker is not forced and the
     * callback reports 2.
     */
    boolean start(boolean speakerOn, int audioMode) {
        if (!mIsStart) {
            JCLog.info(TAG, "start");
            mIsStart = true;
            mAudioMode = audioMode;

            startBluetoothHeadset();
            startHeadsetPluginReceiver();
            // Cancels a speaker-off task left by a recent stop so it cannot reset the new
            // session's route to the receiver.
            stopSpeakerOffTaskIfNeed();
            guaranteeCommunicationMode();

            // Passing true lets a speakerphone that is already on count as route 1, so setAudio(1)
            // below becomes a no-op with no callback.
            mAudioType = getDefaultAudio(true);
            mAudioManager.setMicrophoneMute(false);

            // Headsets outrank the speakerOn request; the speaker is forced only when neither a
            // Bluetooth nor a wired headset is known.
            if (mAudioType != 3
                    && mAudioType != 2
                    && speakerOn) {
                setAudio(1);
            } else {
                // mAudioType was assigned directly rather than through setAudio, so the callback
                // has to be fired here.
                mCallback.onAudioRouteChange(mAudioType);
            }
        }

        return true;
    }

    /**
     * Always returns true. The speaker-off task is posted first and fires 5 s later, calling
     * setAudio(0) after mIsStart is already false.
     */
    boolean stop() {
        if (mIsStart) {
            JCLog.info(TAG, "stop");
            mIsStart = false;

            startSpeakerOffTask();
            releaseTalkingMode();
            stopBluetoothHeadset();
            stopHeadsetPluginReceiver();
            // stopBluetoothHeadset already drains the lists through onHeadsetDisconnected for each
            // known device; these clears remove any entries left over.
            mBluetoothAddressList.clear();
            mBluetoothNameList.clear();
        }
        return true;
    }

    /**
     * Turning the speaker off acts only when the speaker is the current route. The fallback
     * excludes the speaker, so it is 3, 2 or 0, and for 3 the first known headset is used.
     * Example: no Bluetooth and a wired headset plugged gives setAudio(2).
     */
    void setSpeakerphoneOn(boolean on) {
        if (on) {
            setAudio(1);
        } else {
            if (mAudioType == 1) {
                final int audioType = getDefaultAudio(false);
                setAudio(audioType,
                        audioType == 3 ? mBluetoothAddressList.get(0) : null,
                        audioType == 3 ? mBluetoothNameList.get(0) : null);
            }
        }
    }

    /**
     * Any exception from AudioManager is logged and reported as false.
     */
    boolean isSpeakerphoneOn() {
        boolean ret = false;
        try {
            ret = mAudioManager.isSpeakerphoneOn();
        } catch (Exception e) {
            JCLog.info(TAG, "isSpeakerphoneOn fail, " + e.getMessage());
        }

        return ret;
    }

    boolean isHeadsetPlugin() {
        return isHeadsetPlugin;
    }

    boolean isReceiverOn() {
        return mAudioType == 0;
    }

    int getAudioType() {
        return mAudioType;
    }

    /**
     * Returns the first entry of the name list, not a name looked up from mConnectedHeadset, and
     * null for any non-Bluetooth route.
     */
    String getAudioDeviceName() {
        if (mAudioType == 3 && !mBluetoothNameList.isEmpty()) {
            return mBluetoothNameList.get(0);
        }
        return null;
    }

    /**
     * The speaker is always offered, the wired headset replaces the receiver while plugged, then
     * one entry follows per known headset in list order. Example: wired plugged and headsets A and
     * B gives types 1, 2, 3(A), 3(B).
     */
    List<AudioInfo> getOptionalAudioTypes() {
        List<AudioInfo> typeList = new ArrayList<>();
        typeList.add(new AudioInfo(1, null, null));
        if (isHeadsetPlugin()) {
            typeList.add(new AudioInfo(2, null, null));
        } else {
            typeList.add(new AudioInfo(0, null, null));
        }
        if (bluetoothDeviceAvailable()) {
            for (int i = 0; i < mBluetoothAddressList.size(); i++) {
                typeList.add(new AudioInfo(3, mBluetoothNameList.get(i), mBluetoothAddressList.get(i)));
            }
        }
        return typeList;
    }

    /**
     * Routes 0 and 1 are always available, 2 follows the plug state, and 3 needs a non-empty
     * address that matches a known headset; unknown codes give false.
     */
    boolean isAudioTypeAvailable(int audioType, String addr) {
        boolean ret = false;
        switch (audioType) {
            case 0:
            case 1:
                ret = true;
                break;
            case 2:
                ret = isHeadsetPlugin();
                break;
            case 3: {
                if (!TextUtils.isEmpty(addr))
                    for (String address : mBluetoothAddressList) {
                        if (TextUtils.equals(addr, address)) {
                            ret = true;
                            break;
                        }
                    }
            }
            break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Reapplies the wanted mode, requests voice-call focus, and restarts SCO when Bluetooth is the
     * route but SCO audio is not up.
     */
    public void guaranteeTalkingMode() {
        guaranteeCommunicationMode();
        requestAudioFocus();
        startScoIfNeed();
    }

    /**
     * When nothing is linked, the first known headset is used. unlink runs first because link
     * returns at once for an address that is already linked, so without it the SCO retry timer
     * would not restart.
     */
    private void startScoIfNeed() {
        if (mAudioType == 3 && bluetoothDeviceAvailable()
                && (!isOnHeadsetSco())) {
            String address = getCurrentDeviceAddress();
            if (TextUtils.isEmpty(address)) {
                address = mBluetoothAddressList.get(0);
            }
            unlink();
            link(address);
        }
    }

    private void releaseTalkingMode() {
        guaranteeNormalMode();
        abandonAudioFocus();
    }

    /**
     * setMode is called only when the current mode differs; any exception is swallowed without
     * logging.
     */
    public void guaranteeCommunicationMode() {
        try {
            final int wantedMode = mAudioMode;
            if (wantedMode != mAudioManager.getMode()) {
                mAudioManager.setMode(wantedMode);
            }
        } catch (Exception e) {
        }
    }

    void guaranteeNormalMode() {
        try {
            final int mode = AudioManager.MODE_NORMAL;
            if (mode != mAudioManager.getMode()) {
                mAudioManager.setMode(mode);
            }
        } catch (Exception e) {
            JCLog.info(TAG, ", " + e.getMessage());
        }
    }

    /**
     * On any kind of focus gain, the wanted mode is put back; focus loss is ignored.
     */
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(final int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    guaranteeCommunicationMode();
                    break;
                default:
                    break;
            }
        }
    };

    private void requestAudioFocus() {
        // Requests full focus on the voice-call stream; the result is not checked.
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }

    /**
     * Runs once per session. The current plug state is read directly, so a plug broadcast carrying
     * that same state is dropped by headsetPluginChanged.
     */
    private void startHeadsetPluginReceiver() {
        if (mHeadSetPluginReceiver == null) {
            isHeadsetPlugin = mAudioManager.isWiredHeadsetOn();
            // A wired headset takes the route only when no Bluetooth headset is listed, since
            // getDefaultAudio returns 3 whenever the address list is non-empty.
            if (isHeadsetPlugin && getDefaultAudio(true) != 3) {
                setAudio(2);
            }

            IntentFilter IntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            mHeadSetPluginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A state of 1 means plugged; a missing extra counts as unplugged.
                    final int state = intent.getIntExtra("state", 0);
                    headsetPluginChanged((state == 1));
                }
            };

            mContext.registerReceiver(mHeadSetPluginReceiver, IntentFilter);
        }
    }

    /**
     * Clears the plug flag so that the next start reads it fresh.
     */
    private void stopHeadsetPluginReceiver() {
        if (mHeadSetPluginReceiver != null) {
            mContext.unregisterReceiver(mHeadSetPluginReceiver);
            mHeadSetPluginReceiver = null;
            isHeadsetPlugin = false;
        }
    }

    /**
     * Repeated notifications with the same state are ignored. Plugging in always takes the route,
     * even from Bluetooth; unplugging reroutes only if wired was active. Example: unplugging with
     * one headset known gives setAudio(3, its address, its name).
     */
    private void headsetPluginChanged(boolean plug) {
        JCLog.info(TAG, "headsetPluginChanged, isHeadsetPlugin = " + isHeadsetPlugin + ", plugin = " + plug);
        if (isHeadsetPlugin == plug) {
            // The headset state has not changed
            return;
        } else {
            isHeadsetPlugin = plug;

            if (isHeadsetPlugin) {
                setAudio(2);
            } else if (mAudioType == 2) {
                final int audioType = getDefaultAudio(true);
                setAudio(audioType,
                        audioType == 3 ? mBluetoothAddressList.get(0) : null,
                        audioType == 3 ? mBluetoothNameList.get(0) : null);
            }
        }
    }

    /**
     * Logs an error but still proceeds when not started. The old route is torn down before the new
     * one is set up, and the callback fires only when the route changed.
     */
    public void setAudio(int audioType, String address, String name) {
        if (!mIsStart) {
            JCLog.error(TAG, "audio not start");
        }
        JCLog.info(TAG, "old audio: " + mAudioType + ", new audio: " + audioType + ", name: " + name + ", new address: " + address +
                ", old address: " + getCurrentDeviceAddress());

        boolean isAudioChanged = false;
        if (mAudioType != audioType) {
            // Switching to 3 counts only with an address. Example: mAudioType 0 and setAudio(3,
            // null, null) leave the route unchanged and fire no callback.
            if (audioType != 3 || !TextUtils.isEmpty(address)) {
                isAudioChanged = true;
            }
        } else if (audioType == 3 && !TextUtils.isEmpty(address)
                && !TextUtils.equals(address, getCurrentDeviceAddress())) {
            isAudioChanged = true;
        }

        if (!isAudioChanged) {
            return;
        }

        int oldAudio = mAudioType;
        mAudioType = audioType;

        switch (oldAudio) {
            case 1:
                onSetSpeaker(false);
                break;
            case 3:
                // Unlinks only while some headset is known.
                if (bluetoothDeviceAvailable())
                    unlink();
                break;
            case 2:
            case 0:
                break;
            default:
                JCLog.info(TAG, "setAudio, unknown audio type, oldType = " + oldAudio);
                break;
        }

        switch (mAudioType) {
            case 1:
                onSetSpeaker(true);
                break;
            case 3:
                // link only starts the SCO retry timer, so the callback below fires before
                // Bluetooth audio is actually connected.
                if (bluetoothDeviceAvailable()) {
                    onSetSpeaker(false);
                    link(address);
                }
                break;
            // Routes 0 and 2 need no AudioManager call of their own; they rely on the speaker and
            // SCO teardown above.
            case 2:
            case 0:
                break;
            default:
                JCLog.info(TAG, "setAudio, unknown audio type, audioType = " + mAudioType);
                break;
        }

        mCallback.onAudioRouteChange(mAudioType);
    }

    /**
     * Passes no address, so setAudio(3) on its own is never treated as a change; Bluetooth routes
     * need the full overload.
     */
    void setAudio(final int toAudioType) {
        setAudio(toAudioType, null, null);
    }

    /**
     * setSpeakerphoneOn is called only when the state differs.
     */
    private void onSetSpeaker(final boolean isOn) {
        JCLog.info(TAG, "onSetSpeaker: " + isOn);
        if (mAudioManager.isSpeakerphoneOn() != isOn) {
            mAudioManager.setSpeakerphoneOn(isOn);
        }
    }

    /**
     * Priority is Bluetooth, then wired, then the speaker (only if allowed and already on), then
     * the receiver.
     */
    private int getDefaultAudio(boolean isIncludeSpeaker) {
        if (bluetoothDeviceAvailable()) {
            return 3;
        } else if (isHeadsetPlugin()) {
            return 2;
        } else if (isIncludeSpeaker && isSpeakerphoneOn()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Parallel lists: the same index holds one headset's name and address, in connection order.
     * Index 0 is the fallback headset. onHeadsetConnected appends to both lists and
     * onHeadsetDisconnected removes the same index from both.
     */
    private List<String> mBluetoothNameList = new ArrayList<>();
    private List<String> mBluetoothAddressList = new ArrayList<>();

    /**
     * True when at least one headset address is known; this says nothing about whether a device is
     * linked or SCO is up.
     */
    private boolean bluetoothDeviceAvailable() {
        return !mBluetoothAddressList.isEmpty();
    }

    /**
     * At most one task is pending at a time. After 5000 ms it runs setAudio(0), which turns the
     * speaker off if the speaker is still the route, then clears its own reference.
     */
    private void startSpeakerOffTask() {
        if (mTurnOffSpeakerRunnable == null) {
            mTurnOffSpeakerRunnable = new Runnable() {

                @Override
                public void run() {
                    setAudio(0);
                    mTurnOffSpeakerRunnable = null;
                }
            };
            final int miliSeconds = 5000;
            mHandler.postDelayed(mTurnOffSpeakerRunnable, miliSeconds);
        }
    }

    private void stopSpeakerOffTaskIfNeed() {
        if (mTurnOffSpeakerRunnable != null) {
            mHandler.removeCallbacks(mTurnOffSpeakerRunnable);
            mTurnOffSpeakerRunnable = null;
        }
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth; registerBluetoothHeadset checks
     * for that.
     */
    private void startBluetoothHeadset() {
        JCLog.info(TAG, "startBluetoothHeadset");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mHeadsetProfileListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                JCLog.info(TAG, "HeadsetProfileListener, onServiceDisconnected");
                removeAllHeadsets();
                unregisterHeadsetBroadcastReceiver();
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                JCLog.info(TAG, "HeadsetProfileListener, onServiceConnected");
                // Seeds the headsets that were connected before the proxy bound. Each new one goes
                // through onHeadsetConnected and so takes the route; then broadcast listening
                // starts.
                if (mBluetoothHeadset != null && mBluetoothHeadset != proxy) {
                    JCLog.info(TAG, "BluetoothHeadset changed");
                }
                mBluetoothHeadset = (BluetoothHeadset) proxy;

                final List<BluetoothDevice> connectedDevices = mBluetoothHeadset.getConnectedDevices();
                for (final BluetoothDevice bleDevice : connectedDevices) {
                    if (!mBluetoothDevices.contains(bleDevice)) {
                        mBluetoothDevices.add(bleDevice);
                        onHeadsetConnected(bleDevice.getAddress(), bleDevice.getName());
                    }
                }

                registerHeadsetBroadcastReceiver();
            }

        };

        // The timer runs startSco on each tick until it is cancelled or time runs out. Example: on
        // P a step of 10 000 ms times 10 gives a 100 000 ms window; otherwise 4 000 ms times 10
        // gives 40 000 ms.
        int milliSecondsPerStep;
        if (AndroidSdkUtils.hasP()) {
            milliSecondsPerStep = 10 * 1000;
        } else {
            milliSecondsPerStep = 4 * 1000;
        }
        final int connectToSCOMaxTimes = 10;

        mCountDown = new CountDownTimer(milliSecondsPerStep * connectToSCOMaxTimes, milliSecondsPerStep) {
            @Override
            public void onTick(long milliSecondsUntilFinished) {
                startSco();
            }

            @Override
            public void onFinish() {
                JCLog.info(TAG, "onFinish fail to start sco");
                mIsCountDownOn = false;
            }
        };

        registerBluetoothHeadset();
    }

    /**
     * Headsets are removed, and the link dropped, while the receiver and proxy still exist; then
     * both are released.
     */
    private void stopBluetoothHeadset() {
        JCLog.info(TAG, "stopBluetoothHeadset");
        removeAllHeadsets();
        unregisterHeadsetBroadcastReceiver();
        unregisterBluetoothHeadset();
    }

    /**
     * Relinking the same address returns true without restarting anything, and a different linked
     * device is unlinked first. Fails while a retry timer is running or when the address is not
     * among mBluetoothDevices. On success it only starts the timer; SCO starts on the ticks.
     */
    private boolean link(final String address) {
        if (mConnectedHeadset != null) {
            if (mConnectedHeadset.getAddress().equals(address)) {
                JCLog.info(TAG, "link(" + address + ") succeed, same with the current connected headset.");
                return true;
            }
            unlink();
        }

        if (!mIsCountDownOn) {
            for (BluetoothDevice bleDevice : mBluetoothDevices) {
                if (TextUtils.equals(bleDevice.getAddress(), address)) {
                    mConnectedHeadset = bleDevice;
                    mIsCountDownOn = true;
                    mCountDown.start();
                    JCLog.info(TAG, "Link(" + address + ") ok, start to count down.");
                    return true;
                }
            }
        }
        JCLog.info(TAG, "Link(" + address + ") failed, mIsCountDownOn is " + mIsCountDownOn);
        return false;
    }

    /**
     * Stops the retry timer and stops SCO only once its audio-connected broadcast has been seen;
     * returns whether a device was linked.
     */
    private boolean unlink() {
        if (mConnectedHeadset != null) {
            stopConnectToSco();
            if (mIsOnHeadsetSco) {
                stopSco();
            }
            mConnectedHeadset = null;
            return true;
        } else {
            return false;
        }
    }

    private String getCurrentDeviceAddress() {
        return mConnectedHeadset != null ? mConnectedHeadset.getAddress() : null;
    }

    /**
     * Based on the profile's device list, not on the address list.
     */
    boolean isHeadsetConnected() {
        return !mBluetoothDevices.isEmpty();
    }

    private boolean isOnHeadsetSco() {
        return mIsOnHeadsetSco;
    }

    /**
     * Asks for the proxy only when SCO is usable off-call. It returns getProfileProxy's result;
     * binding completes later in onServiceConnected. A SecurityException gives false.
     */
    private boolean registerBluetoothHeadset() {
        JCLog.info(TAG, "registerBluetoothHeadset");
        if (null != mBluetoothAdapter) {
            if (!mAudioManager.isBluetoothScoAvailableOffCall()) {
                JCLog.info(TAG, "bluetooth SCO cannot be used for audio when not in call");
            } else {
                try {
                    return mBluetoothAdapter.getProfileProxy(mContext, mHeadsetProfileListener,
                            BluetoothProfile.HEADSET);
                } catch (SecurityException ignored) {
                    return false;
                }
            }
        } else {
            JCLog.info(TAG, "BluetoothAdapter is null");
        }
        return false;
    }

    /**
     * stopSco runs while mBluetoothHeadset is still set, because its reflective call needs the
     * proxy.
     */
    private void unregisterBluetoothHeadset() {
        if (mBluetoothHeadset != null) {
            stopSco();
            mBluetoothAdapter.closeProfileProxy(
                    BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }
    }

    /**
     * Each onHeadsetDisconnected call can reroute away from Bluetooth as the lists shrink; the
     * device list is then cleared and the link dropped.
     */
    private void removeAllHeadsets() {
        for (BluetoothDevice bleDevice : mBluetoothDevices) {
            onHeadsetDisconnected(bleDevice.getAddress());
        }

        mBluetoothDevices.clear();
        unlink();
    }

    private void stopConnectToSco() {
        if (mIsCountDownOn) {
            mIsCountDownOn = false;
            mCountDown.cancel();
        }
    }

    /**
     * Needs both the proxy and a linked device. SCO that is already on is stopped first, so each
     * tick restarts it. The NullPointerException from startBluetoothSco is caught only on API 21
     * exactly; elsewhere it would propagate.
     */
    private void startSco() {
        if (mBluetoothHeadset != null && mConnectedHeadset != null) {
            if (mAudioManager.isBluetoothScoOn()) {
                JCLog.info(TAG, "startSco, SCO is on");
                stopSco();
            }
            mAudioManager.setBluetoothScoOn(true);

            if (AndroidSdkUtils.hasLollipop() && !AndroidSdkUtils.hasLollipopMr1()) {
                try {
                    mAudioManager.startBluetoothSco();
                } catch (NullPointerException e) {
                    JCLog.info(TAG, "throw NPE on Lollipop when startBluetoothSco");
                }
            } else {
                mAudioManager.startBluetoothSco();
            }

            // On API 18 and later, the hidden virtual voice call method is invoked by reflection;
            // any failure is only logged.
            if (AndroidSdkUtils.hasJellyBeanMr2()) {
                try {
                    Method method = mBluetoothHeadset.getClass().getDeclaredMethod(
                            "startScoUsingVirtualVoiceCall",
                            new Class[]{BluetoothDevice.class});
                    method.invoke(mBluetoothHeadset, mConnectedHeadset);
                } catch (final Exception e) {
                    JCLog.info(TAG, "startScoUsingVirtualVoiceCall failed, " + e.getMessage());
                }
            }
        } else {
            JCLog.info(TAG, "startSco fail, profile valid:" + (mBluetoothHeadset != null) + ", device valid:" + (mConnectedHeadset != null));
        }

    }

    /**
     * Does nothing when SCO is off. If the reflective stop fails, stopVoiceRecognition is tried
     * instead.
     */
    private void stopSco() {
        if (!mAudioManager.isBluetoothScoOn()) {
            JCLog.info(TAG, "stopSco failed, SCO is off");
            return;
        }

        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);

        if (AndroidSdkUtils.hasJellyBeanMr2() && mBluetoothHeadset != null
                && mConnectedHeadset != null) {
            try {
                Method method = mBluetoothHeadset.getClass().getDeclaredMethod(
                        "stopScoUsingVirtualVoiceCall",
                        new Class[]{BluetoothDevice.class});
                method.invoke(mBluetoothHeadset, mConnectedHeadset);
            } catch (final Exception e) {
                JCLog.info(TAG, "stopScoUsingVirtualVoiceCall failed, " + e.getMessage());
                if (!mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset)) {
                    JCLog.info(TAG, "stopVoiceRecognition failed");
                }
            }
        } else {
            JCLog.info(TAG, "stopSco, profile valid:" + (mBluetoothHeadset != null) + ", device valid:" + (mConnectedHeadset != null));
        }
    }

    /**
     * Registered once. It tracks headset connections in mBluetoothDevices and SCO audio state in
     * mIsOnHeadsetSco, and it also starts the periodic device check.
     */
    private void registerHeadsetBroadcastReceiver() {
        if (null != mHeadsetBroadcastReceiver) {
            return;
        }

        mHeadsetBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    final int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                            BluetoothProfile.STATE_DISCONNECTED);
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    if (state == BluetoothHeadset.STATE_CONNECTED) {
                        JCLog.info(TAG, "BluetoothHeadset.STATE_CONNECTED");
                        if (!mBluetoothDevices.contains(device)) {
                            mBluetoothDevices.add(device);
                            onHeadsetConnected(device.getAddress(), device.getName());
                        }
                    } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        JCLog.info(TAG, "BluetoothHeadset.STATE_DISCONNECTED");
                        // A linked device that drops is unlinked before its list entries are
                        // removed, so the fallback in onHeadsetDisconnected compares against no
                        // linked device.
                        if (device.equals(mConnectedHeadset)) {
                            unlink();
                        }
                        if (mBluetoothDevices.contains(device)) {
                            mBluetoothDevices.remove(device);
                            onHeadsetDisconnected(device.getAddress());
                        }
                    }
                } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED
                        .equals(action)) {
                    int state = intent.getIntExtra(
                            BluetoothProfile.EXTRA_STATE,
                            BluetoothHeadset.STATE_AUDIO_DISCONNECTED);

                    if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                        JCLog.info(TAG, "BluetoothHeadset.STATE_AUDIO_CONNECTED");
                        // Audio is up, so the SCO retry timer is cancelled.
                        stopConnectToSco();
                        if (!mIsOnHeadsetSco) {
                            // Only will the headset SCO connected notification sent in one case.
                            mIsOnHeadsetSco = true;
                            onScoAudioConnected();
                        }
                    } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                        JCLog.info(TAG, "BluetoothHeadset.STATE_AUDIO_DISCONNECTED");
                        if (mIsOnHeadsetSco) {
                            mIsOnHeadsetSco = false;
                            onScoAudioDisconnected();
                        }
                    }
                }

            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);

        mContext.registerReceiver(mHeadsetBroadcastReceiver, intentFilter);
        // The first poll of connected devices comes 3 s after registration.
        enableBluetoothCheck(true);
    }

    private void unregisterHeadsetBroadcastReceiver() {
        if (mHeadsetBroadcastReceiver != null) {
            mContext.unregisterReceiver(mHeadsetBroadcastReceiver);
            mHeadsetBroadcastReceiver = null;
            // Cleared here because no audio-state broadcasts arrive once the receiver is gone.
            mIsOnHeadsetSco = false;
            enableBluetoothCheck(false);
        }
    }

    private void enableBluetoothCheck(boolean enable) {
        // Removing first keeps at most one check pending.
        mHandler.removeCallbacks(mCheckBluetoothRunnable);
        if (enable) {
            mHandler.postDelayed(mCheckBluetoothRunnable, 3000);
        }
    }

    /**
     * While the proxy exists, polls the profile every 5 s for connected headsets not yet known,
     * and adds them as a connection broadcast would. It stops rescheduling once the proxy is null.
     */
    private Runnable mCheckBluetoothRunnable = new Runnable() {

        @Override
        public void run() {
            if (null != mBluetoothHeadset) {
                JCLog.info(TAG, "mCheckBluetoothRunnable");
                List<BluetoothDevice> bluetoothDevices = mBluetoothHeadset.getConnectedDevices();
                for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
                    if (!mBluetoothDevices.contains(bluetoothDevice)) {
                        mBluetoothDevices.add(bluetoothDevice);
                        onHeadsetConnected(bluetoothDevice.getAddress(), bluetoothDevice.getName());
                    }
                }

                mHandler.postDelayed(mCheckBluetoothRunnable, 5000);
            }
        }
    };

    /**
     * Both SCO hooks only log.
     */
    private void onScoAudioDisconnected() {
        JCLog.info(TAG, "onScoAudioDisconnected");
    }

    private void onScoAudioConnected() {
        JCLog.info(TAG, "onScoAudioConnected");
    }

    /**
     * Unknown addresses are ignored; the same index is removed from both lists. If Bluetooth was
     * the route, it falls back with the speaker included. Example: with lists [A, B], A
     * disconnects after unlink, the lists become [B], and setAudio(3, B, nameB) links B because
     * nothing is linked.
     */
    private void onHeadsetDisconnected(final String address) {
        JCLog.info(TAG, "onHeadsetDisconnected:" + address);
        int delIndex = mBluetoothAddressList.indexOf(address);
        if (delIndex == -1) {
            return;
        }
        mBluetoothAddressList.remove(delIndex);
        mBluetoothNameList.remove(delIndex);

        if (mAudioType == 3) {
            final int audioType = getDefaultAudio(true);
            setAudio(audioType,
                    audioType == 3 ? mBluetoothAddressList.get(0) : null,
                    audioType == 3 ? mBluetoothNameList.get(0) : null);
        }
    }

    /**
     * Appends unconditionally, since callers check mBluetoothDevices for duplicates first. Each
     * new headset takes the route, even from wired or speaker, and the change check passes because
     * its address differs from any linked one.
     */
    private void onHeadsetConnected(final String address, final String name) {
        mBluetoothAddressList.add(address);
        mBluetoothNameList.add(name);

        JCLog.info(TAG, "onHeadsetConnected:" + name + ", " + address);
        setAudio(3, address, name);
    }

}
