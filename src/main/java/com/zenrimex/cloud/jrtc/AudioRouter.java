/*
 * Routes call audio on Android among the built-in speaker, a wired headset and a Bluetooth
 * headset, keeps the active route as an integer audio type, and reports each applied change to an
 * AudioTypeListener. start() sets the audio mode and focus, begins watching wired plugs and
 * Bluetooth devices, and picks the first route; stop() restores normal mode, drops focus and tears
 * the watchers down. From API 28 Bluetooth is tracked through an AudioDeviceCallback; below that,
 * through the headset profile proxy and its broadcasts. Both paths also poll on a timer. Most
 * route changes go through applyAudioType, which undoes the old route and sets up the new one. For
 * Bluetooth it starts a countdown timer that keeps trying to open SCO until it is on. The headset
 * address, SCO flags and audio type are shared by all these callbacks.
 */
package com.zenrimex.cloud.jrtc;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;
import java.util.List;

class AudioRouter {
    private static final String TAG = AudioRouter.class.getSimpleName();
    private Context context;
    private AudioManager audioManager;
    private AudioFocusRequest audioFocusRequest;
    private Handler handler;
    private BroadcastReceiver headsetPlugReceiver;
    private AudioDeviceCallback audioDeviceCallback;
    /**
     * Headset profile proxy, set only on the pre-API-28 path when the profile service connects; it
     * is null before that and again after closeBluetoothHeadset.
     */
    private BluetoothHeadset bluetoothHeadset = null;

    /**
     * Last device with a non-empty address seen when the profile service connected; the reflective
     * virtual-voice-call start and stop calls act on it.
     */
    private BluetoothDevice connectedHeadsetDevice = null;
    /**
     * Written only by onHeadsetConnected and cleared by onHeadsetDisconnected and stop();
     * resolveAudioType returns 3 whenever it is non-empty.
     */
    private String headsetAddress = null; // 有值代表有蓝牙耳机连接上

    /**
     * Tracks whether scoCountDownTimer is running, so start() is not called on it twice;
     * cancelScoCountDown and onFinish clear it.
     */
    private boolean scoCountDownOn;
    private CountDownTimer scoCountDownTimer;
    /**
     * Set by the SCO device-added callback or the SCO audio-connected broadcast; stopSco and
     * stopScoCommDevice do nothing while it is false.
     */
    private boolean scoConnected;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private BluetoothProfile.ServiceListener profileListener;
    private BroadcastReceiver bluetoothHeadsetReceiver = null;
    private boolean headsetPlugged; // 是否插着有线耳机

    /**
     * Makes start() and stop() no-ops when repeated, so each registration happens at most once per
     * start.
     */
    private boolean started = false;

    /**
     * Mode that applyAudioMode enforces; start() replaces it with the caller's value.
     */
    private int audioMode = AudioManager.MODE_IN_COMMUNICATION;
    // 0: 无, 1: 扬声器, 2: 有线耳机, 3: 蓝牙耳机
    private int audioType;

    interface AudioTypeListener {
        void onAudioTypeChanged(int type);
    }

    private AudioTypeListener audioTypeListener;
    /**
     * Pending delayed reset posted by scheduleAudioReset, or null when none is queued; start()
     * removes it so a quick restart is not reset to type 0.
     */
    private Runnable audioResetTask;

    /**
     * Polls for Bluetooth outputs the callbacks may have missed and reports any whose address
     * differs from headsetAddress. After updateDeviceScan(true) the first run comes at 3 s, and
     * each run reposts itself at 5 s, so only updateDeviceScan(false) stops it. When several
     * devices differ, each is reported in turn and the last one wins. For example, with A stored
     * and A, B present, B becomes the headset.
     */
    private Runnable deviceScanTask = new Runnable() {
        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            if (SdkVersion.isAtLeastApi28()) {
                for (AudioDeviceInfo deviceInfo : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                    if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP &&
                            !TextUtils.isEmpty(deviceInfo.getAddress()) &&
                            !TextUtils.equals(headsetAddress, deviceInfo.getAddress())) {
                        onHeadsetConnected(deviceInfo.getAddress());
                    }
                }
            } else {
                // Below API 28 the connected devices come from the profile proxy; before the proxy
                // connects there is nothing to poll, but the task still reposts.
                if (null != bluetoothHeadset) {
                    List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
                    for (BluetoothDevice bluetoothDevice : devices) {
                        if (!TextUtils.isEmpty(bluetoothDevice.getAddress()) &&
                                !TextUtils.equals(headsetAddress, bluetoothDevice.getAddress())) {
                            onHeadsetConnected(bluetoothDevice.getAddress());
                        }
                    }
                }
            }
            handler.postDelayed(deviceScanTask, 5000);
        }
    };

    /**
     * The handler is bound to the calling thread's looper, so the router must be built on a thread
     * that has one; the scan, the delayed reset and the device callback all run there.
     */
    AudioRouter(Context context, AudioTypeListener l) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (SdkVersion.isAtLeastApi18()) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        handler = new Handler(Looper.myLooper());
        audioTypeListener = l;
    }

    /**
     * Order matters here. Bluetooth tracking runs first so headsetAddress is known. The plug
     * receiver may then switch to wired. A reset left pending by an earlier stop is then cancelled
     * before the route is resolved. The method always returns true, even when already started.
     */
    boolean start(boolean preferSpeaker, int audioMode) {
        if (!started) {
            JRTCLog.info(TAG, "start");
            started = true;
            this.audioMode = audioMode;
            if (SdkVersion.isAtLeastApi28()) {
                startBluetoothDeviceTracking();
            } else {
                initBluetooth();
            }
            registerHeadsetPlugReceiver();
            cancelAudioReset();
            // Assigned directly rather than through applyAudioType, so no old route is torn down
            // and the listener is told at the end instead.
            audioType = resolveAudioType(true);
            // 需要显式取消Microphone Mute状态
            audioManager.setMicrophoneMute(false);
            enableCommunication();
            // 特殊情况：如果有耳机或蓝牙耳机，走耳机。
            if (audioType == 2 || audioType == 3 ||
                    !preferSpeaker) {
                audioTypeListener.onAudioTypeChanged(audioType);
            } else {
                setAudioType(1);
            }
        }
        return true;
    }

    /**
     * Schedules a reset to type 0 in 5 s, unless start() runs first. It then restores MODE_NORMAL
     * and gives up focus, and drops the Bluetooth headset, which may release SCO and re-resolve
     * the type. After that it unregisters the plug receiver. The API 28 device callback and scan
     * exist only on that path, so they are removed only there.
     */
    boolean stop() {
        if (started) {
            JRTCLog.info(TAG, "stop");
            started = false;
            scheduleAudioReset();
            resetAudio();
            stopBluetoothHeadset();
            unregisterHeadsetPlugReceiver();
            headsetAddress = null;
            if (SdkVersion.isAtLeastApi28()) {
                audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
                updateDeviceScan(false);
            }
        }
        return true;
    }

    /**
     * Turning the speaker off acts only when the speaker is the current route. It resolves with
     * false so the speaker cannot be chosen again. For example, type 1 with a wired headset
     * plugged in moves to 2, and the speaker is switched off as the old route.
     */
    void setSpeakerphone(boolean on) {
        if (on) {
            setAudioType(1);
        } else {
            if (audioType == 1) {
                // This local shadows the field; applyAudioType updates the field itself.
                int audioType = resolveAudioType(false);
                applyAudioType(audioType,
                        audioType == 3 ? headsetAddress : null);
            }
        }
    }

    /**
     * On API 31+ the speaker counts as on only when it is the selected communication device. Below
     * that the legacy flag is read, and any exception is taken as off.
     */
    boolean isSpeakerOn() {
        if (SdkVersion.isAtLeastApi31()) {
            AudioDeviceInfo device = audioManager.getCommunicationDevice();
            return device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
        } else {
            try {
                return audioManager.isSpeakerphoneOn();
            } catch (Exception e) {
                JRTCLog.info(TAG, "isSpeakerphoneOn fail, " + e.getMessage());
                return false;
            }
        }
    }

    boolean isHeadsetPlugged() {
        return headsetPlugged;
    }

    int getAudioType() {
        return audioType;
    }

    /**
     * Sets the mode before asking for focus.
     */
    public void enableCommunication() {
        applyAudioMode();
        requestAudioFocus();
    }

    private void resetAudio() {
        resetAudioMode();
        abandonAudioFocus();
    }

    /**
     * Calls setMode only when the mode differs, and ignores failures; it also runs again whenever
     * the legacy focus listener regains focus.
     */
    public void applyAudioMode() {
        try {
            if (audioMode != audioManager.getMode()) {
                audioManager.setMode(audioMode);
            }
        } catch (Exception e) {
        }
    }

    void resetAudioMode() {
        try {
            int mode = AudioManager.MODE_NORMAL;
            if (mode != audioManager.getMode()) {
                audioManager.setMode(mode);
            }
        } catch (Exception e) {
            JRTCLog.info(TAG, ", " + e.getMessage());
        }
    }

    /**
     * On API 26+ one AudioFocusRequest is built once and reused, so abandonAudioFocus releases the
     * same object. No listener is attached to it, so audioFocusListener only takes part on the
     * older path, which asks for focus on the voice-call stream.
     */
    private void requestAudioFocus() {
        if (SdkVersion.isAtLeastApi26()) {
            if (null == audioFocusRequest) {
                AudioFocusRequest.Builder builder =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
                audioFocusRequest = builder.build();
            }
            audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void abandonAudioFocus() {
        if (SdkVersion.isAtLeastApi26()) {
            if (null != audioFocusRequest) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Any kind of focus gain reapplies the call mode; losses are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                            applyAudioMode();
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * The wired state is read before registering, and the equality check in onHeadsetPlugChanged
     * then ignores the sticky plug broadcast delivered on registration when it matches. A
     * Bluetooth headset keeps priority over a wired one found here.
     */
    private void registerHeadsetPlugReceiver() {
        if (headsetPlugReceiver != null) return;

        headsetPlugged = isWiredHeadsetConnected();
        if (headsetPlugged) {
            int audioType = resolveAudioType(true);
            if (audioType != 3) {
                // 固定设为耳机
                setAudioType(2);
            }
        }

        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        headsetPlugReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "state" extra reads as 0 and is treated as unplugged; only 1 means
                // plugged.
                int state = intent.getIntExtra("state", 0);
                onHeadsetPlugChanged(state == 1);
            }
        };
        context.registerReceiver(headsetPlugReceiver, filter);
    }

    /**
     * Clears headsetPlugged so the next register reads the real state again.
     */
    private void unregisterHeadsetPlugReceiver() {
        if (headsetPlugReceiver != null) {
            context.unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
            headsetPlugged = false;
        }
    }

    /**
     * Repeated states are ignored. A plug always selects wired, even over Bluetooth. An unplug
     * re-resolves only when wired was the active route, and may land on Bluetooth with the stored
     * address, on speaker if it is still on, or on 0.
     */
    private void onHeadsetPlugChanged(boolean plugged) {
        JRTCLog.info(TAG, "headsetPluginChanged, " +
                "isHeadsetPlugin = " + headsetPlugged + ", plugin = " + plugged);
        if (headsetPlugged == plugged) {
            return;
        }
        headsetPlugged = plugged;
        if (headsetPlugged) {
            setAudioType(2);
        } else {
            if (audioType == 2) {
                int audioType = resolveAudioType(true);
                applyAudioType(audioType,
                        audioType == 3 ? headsetAddress : null);
            }
        }
    }

    /**
     * Switching to Bluetooth needs an address. For example, from 0, a call with type 3 and a null
     * address changes nothing. Staying on 3 with a non-empty address still counts as a change, so
     * a new headset restarts SCO. If the router is not started, this only logs and then goes on.
     */
    public void applyAudioType(int type, String address) {
        if (!started) {
            JRTCLog.error(TAG, "audio not start");
        }
        boolean needChange;
        if (audioType != type) {
            needChange = !(type == 3 && TextUtils.isEmpty(address));
        } else {
            if (type == 3 && !TextUtils.isEmpty(address)) {
                needChange = true;
            } else {
                needChange = false;
            }
        }
        if (!needChange) {
            JRTCLog.error(TAG, "setAudio needChange = false");
            return;
        }

        JRTCLog.info(TAG, "setAudio oldType = " + audioType + ";new type =" + type);
        // The old route is undone first. Leaving Bluetooth releases SCO while an address is still
        // stored, and leaving the speaker switches it off.
        int oldType = audioType;
        audioType = type;
        switch (oldType) {
            case 3:
                if (hasHeadsetAddress()) {
                    releaseSco();
                }
                break;
            case 1:
                applySpeakerState(false);
                break;
            case 2:
                break;
            case 0:
                break;
            default:
                JRTCLog.info(TAG, "setAudio, unknown audio type, oldType = " + oldType);
                break;
        }

        // For Bluetooth the speaker is cleared before the SCO countdown starts. On API 31+ that
        // clear resets the communication device, so doing it afterwards would drop SCO. Wired and
        // 0 need no setup here.
        switch (audioType) {
            case 3:
                if (hasHeadsetAddress()) {
                    applySpeakerState(false);
                    startScoCountDown(address);
                }
                break;
            case 1:
                applySpeakerState(true);
                break;
            case 2:
                break;
            case 0:
                break;
            default:
                JRTCLog.info(TAG, "setAudio, unknown audio type, audioType = " + audioType);
                break;
        }

        // Fires on every applied change, including a switch from one Bluetooth headset to another.
        audioTypeListener.onAudioTypeChanged(audioType);
    }

    /**
     * The address is null, so this can never move to Bluetooth from another type, and it is a
     * no-op when the type is already current.
     */
    void setAudioType(int audioType) {
        applyAudioType(audioType, null);
    }

    /**
     * On API 31+, enabling selects the first built-in speaker among the available communication
     * devices, and disabling clears any selected device. Below that, the legacy speakerphone flag
     * is toggled only when it differs.
     */
    void applySpeakerState(boolean enable) {
        JRTCLog.info(TAG, "onSetSpeaker: " + enable);
        if (SdkVersion.isAtLeastApi31()) {
            if (enable) {
                AudioDeviceInfo device = null;
                for (AudioDeviceInfo deviceInfo : audioManager.getAvailableCommunicationDevices()) {
                    if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                        device = deviceInfo;
                        break;
                    }
                }
                if (device != null) {
                    boolean res = audioManager.setCommunicationDevice(device);
                    if (!res) {
                        return;
                    }
                }
            } else {
                audioManager.clearCommunicationDevice();
            }
        } else {
            if (isSpeakerOn() != enable) {
                audioManager.setSpeakerphoneOn(enable);
            }
        }
    }

    /**
     * Priority is Bluetooth, then wired, then speaker, then 0. When beBluetoothIfPossible is false
     * the speaker is never returned. For example, with no headsets and the speaker on, true gives
     * 1 and false gives 0.
     */
    private int resolveAudioType(boolean beBluetoothIfPossible) {
        if (hasHeadsetAddress()) {
            return 3;
        }
        if (isHeadsetPlugged()) {
            return 2;
        }
        if (beBluetoothIfPossible && isSpeakerOn()) {
            return 1;
        }
        return 0;
    }

    private boolean hasHeadsetAddress() {
        return !TextUtils.isEmpty(headsetAddress);
    }

    /**
     * Only one reset can be pending. After 5 s it sets type 0, then clears itself so a later stop
     * can schedule another.
     */
    private void scheduleAudioReset() {
        if (audioResetTask == null) {
            audioResetTask = new Runnable() {
                @Override
                public void run() {
                    setAudioType(0);
                    audioResetTask = null;
                }
            };
            handler.postDelayed(audioResetTask, 5000);
        }
    }

    private void cancelAudioReset() {
        if (audioResetTask != null) {
            handler.removeCallbacks(audioResetTask);
            audioResetTask = null;
        }
    }

    /**
     * The SCO timer must exist before any headset is reported, since applyAudioType(3) starts it.
     * The first scan reports only the first A2DP output with an address; later ones are left to
     * the callback and the periodic scan. The callback is registered on the handler so it runs on
     * the router's looper.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    private void startBluetoothDeviceTracking() {
        createScoTimer();
        for (AudioDeviceInfo deviceInfo : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP &&
                    !TextUtils.isEmpty(deviceInfo.getAddress()) &&
                    !TextUtils.equals(headsetAddress, deviceInfo.getAddress())) {
                onHeadsetConnected(deviceInfo.getAddress());
                break;
            }
        }

        audioDeviceCallback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                super.onAudioDevicesAdded(addedDevices);
                // Devices with no address are skipped. An A2DP output is taken as the headset, and
                // an SCO device marks SCO audio as up.
                for (AudioDeviceInfo deviceInfo : addedDevices) {
                    if (!TextUtils.isEmpty(deviceInfo.getAddress())) {
                        if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP &&
                                !TextUtils.equals(headsetAddress, deviceInfo.getAddress())) {
                            onHeadsetConnected(deviceInfo.getAddress());
                        } else if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                            onScoAudioConnected();
                        }
                    }
                }
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                super.onAudioDevicesRemoved(removedDevices);
                for (AudioDeviceInfo deviceInfo : removedDevices) {
                    if (!TextUtils.isEmpty(deviceInfo.getAddress())) {
                        // Any A2DP removal that has an address clears the stored headset,
                        // whichever device it was.
                        if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                            onHeadsetDisconnected();
                        } else if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                            onScoAudioDisconnected();
                        }
                    }
                }
            }
        };

        audioManager.registerAudioDeviceCallback(audioDeviceCallback, handler);
        updateDeviceScan(true);
    }

    /**
     * Pre-API-28 path. The adapter comes from BluetoothManager on API 18+ and from the default
     * adapter below that. The SCO timer is created before the proxy is requested, so it exists
     * when the service-connected callback reports a headset.
     */
    private void initBluetooth() {
        if (SdkVersion.isAtLeastApi18()) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        profileListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                JRTCLog.info(TAG, "HeadsetProfileListener, onServiceDisconnected");
                onHeadsetDisconnected();
                connectedHeadsetDevice = null;
                unregisterBluetoothHeadsetReceiver();
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                JRTCLog.info(TAG, "HeadsetProfileListener, onServiceConnected");
                if (bluetoothHeadset != null && bluetoothHeadset != proxy) {
                    JRTCLog.info(TAG, "BluetoothHeadset changed");
                }
                // Each connected device with an address is stored and reported in turn, so the
                // last one ends up as both the stored device and the headset. The broadcast
                // receiver, and with it the periodic scan, starts only after this.
                bluetoothHeadset = (BluetoothHeadset) proxy;
                List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
                for (BluetoothDevice device : devices) {
                    if (!TextUtils.isEmpty(device.getAddress())) {
                        connectedHeadsetDevice = device;
                        onHeadsetConnected(device.getAddress());
                    }
                }
                registerBluetoothHeadsetReceiver();
            }
        };
        createScoTimer();
        registerBluetoothProfile();
    }

    private void createScoTimer() {
        // The tick interval is 10000 ms on API 28+ and 4000 ms below, and the total is ten
        // intervals. CountDownTimer ticks once right at start, so SCO is tried at once and then
        // about every interval. A tick cancels the timer once SCO is on or the headset is gone.
        int timeOut = SdkVersion.isAtLeastApi28() ? 5000 * 2 : 2000 * 2;
        scoCountDownTimer = new CountDownTimer(timeOut * 10, timeOut) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isScoOn() && hasHeadsetAddress()) {
                    startSco();
                } else {
                    cancelScoCountDown();
                }
            }

            @Override
            public void onFinish() {
                // Reached only after every retry failed; clearing the flag lets the next Bluetooth
                // switch start a new countdown.
                JRTCLog.info(TAG, "onFinish fail to start sco");
                scoCountDownOn = false;
            }
        };
    }

    /**
     * The headset is dropped first, releasing SCO and re-resolving the type, while the receiver
     * and proxy still exist.
     */
    private void stopBluetoothHeadset() {
        JRTCLog.info(TAG, "stopBluetoothHeadset");
        onHeadsetDisconnected();
        unregisterBluetoothHeadsetReceiver();
        closeBluetoothHeadset();
    }

    /**
     * Returns false without restarting when a countdown is already running; the address is only
     * logged.
     */
    private boolean startScoCountDown(String address) {
        if (!scoCountDownOn) {
            scoCountDownOn = true;
            scoCountDownTimer.start();
            JRTCLog.info(TAG, "Link(" + address + ") ok, start to count down.");
            return true;
        }

        JRTCLog.info(TAG, "Link(" + address + ") failed, mIsCountDownOn is " + scoCountDownOn);
        return false;
    }

    /**
     * Retries are cancelled before SCO is stopped, so a pending tick cannot reopen it. It returns
     * false when no headset address is stored.
     */
    private boolean releaseSco() {
        if (!TextUtils.isEmpty(headsetAddress)) {
            cancelScoCountDown();
            if (scoConnected) {
                stopSco();
            }
            return true;
        }
        return false;
    }

    private String getHeadsetAddress() {
        return headsetAddress;
    }

    private boolean isScoConnected() {
        return scoConnected;
    }

    /**
     * Needs an adapter and SCO available outside a call. A SecurityException, such as missing
     * Bluetooth permission, gives false. initBluetooth ignores the result, so in these cases
     * Bluetooth is simply never tracked.
     */
    private boolean registerBluetoothProfile() {
        JRTCLog.info(TAG, "registerBluetoothHeadset");
        if (bluetoothAdapter != null) {
            if (audioManager.isBluetoothScoAvailableOffCall()) {
                try {
                    return bluetoothAdapter.getProfileProxy(context,
                            profileListener, BluetoothProfile.HEADSET);
                } catch (SecurityException e) {
                    return false;
                }
            } else {
                JRTCLog.info(TAG, "bluetooth SCO cannot be used for audio when not in call");
            }
        } else {
            JRTCLog.info(TAG, "BluetoothAdapter is null");
        }
        return false;
    }

    /**
     * SCO is stopped before the proxy is closed, because the legacy stop path calls methods on the
     * proxy.
     */
    private void closeBluetoothHeadset() {
        if (bluetoothHeadset != null) {
            stopSco();
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
            bluetoothHeadset = null;
        }
    }

    /**
     * The address is cleared before re-evaluating, so resolveAudioType cannot pick Bluetooth
     * again.
     */
    private void onHeadsetDisconnected() {
        if (!TextUtils.isEmpty(headsetAddress)) {
            releaseSco();
        }
        headsetAddress = null;
        reevaluateAudioType();
    }

    private void cancelScoCountDown() {
        if (scoCountDownOn) {
            scoCountDownOn = false;
            scoCountDownTimer.cancel();
        }
    }

    /**
     * If SCO is already the communication device it is cleared first, then the first available SCO
     * device is selected. Failures are only logged, and the countdown timer retries on its next
     * tick.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void startScoCommDevice() {
        if (isScoOn()) {
            JRTCLog.info(TAG, "startSco_S, SCO is on");
            stopScoCommDevice();
        }
        AudioDeviceInfo device = null;
        for (AudioDeviceInfo deviceInfo : audioManager.getAvailableCommunicationDevices()) {
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                device = deviceInfo;
                break;
            }
        }
        if (null != device) {
            boolean res = audioManager.setCommunicationDevice(device);
            if (!res) {
                JRTCLog.info(TAG, "startSco_S, setCommunicationDevice fail");
            }
        } else {
            JRTCLog.info(TAG, "startSco_S, setCommunicationDevice scoDevice == null");
        }
    }

    /**
     * Below API 31 an active SCO link is stopped and restarted. The SCO flag is set before
     * startBluetoothSco. On API 18 to 27 the headset is also driven by the reflective
     * virtual-voice-call method, with any failure only logged.
     */
    private void startSco() {
        if (SdkVersion.isAtLeastApi31()) {
            startScoCommDevice();
        } else {
            if (isScoOn()) {
                JRTCLog.info(TAG, "startSco, SCO is on");
                stopSco();
            }
            audioManager.setBluetoothScoOn(true);
            if (SdkVersion.isAtLeastApi21() && !SdkVersion.isAtLeastApi22()) {
                // 该接口可能会抛出空指针
                try {
                    audioManager.startBluetoothSco();
                } catch (NullPointerException e) {
                    JRTCLog.info(TAG, "throw NPE on Lollipop when startBluetoothSco");
                }
            } else {
                audioManager.startBluetoothSco();
            }

            if (SdkVersion.isAtLeastApi18() && !SdkVersion.isAtLeastApi28()) {
                try {
                    Method method = ((Object) bluetoothHeadset).getClass().getDeclaredMethod(
                            "startScoUsingVirtualVoiceCall", new Class[]{BluetoothDevice.class});
                    method.invoke(bluetoothHeadset, connectedHeadsetDevice);
                } catch (Exception e) {
                    JRTCLog.info(TAG, "startScoUsingVirtualVoiceCall failed, " + e.getMessage());
                }
            }
        }
    }

    /**
     * Only clears the communication device once SCO audio has been reported connected.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void stopScoCommDevice() {
        if (!isScoConnected()) {
            JRTCLog.info(TAG, "stopSco_S failed, SCO is off");
            return;
        }
        audioManager.clearCommunicationDevice();
    }

    /**
     * Below API 31 it stops SCO and clears the flag. On API 18 to 27, with both proxy and device
     * present, it also ends the virtual voice call by reflection. If that call throws, it falls
     * back to stopping voice recognition on the same device.
     */
    @SuppressLint("MissingPermission")
    private void stopSco() {
        if (SdkVersion.isAtLeastApi31()) {
            stopScoCommDevice();
        } else {
            if (!isScoConnected()) {
                JRTCLog.info(TAG, "stopSco failed, SCO is off");
                return;
            }

            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            if (SdkVersion.isAtLeastApi18() && !SdkVersion.isAtLeastApi28() && null != bluetoothHeadset && null != connectedHeadsetDevice) {
                try {
                    Method method = ((Object) bluetoothHeadset).getClass().getDeclaredMethod(
                            "stopScoUsingVirtualVoiceCall", new Class[]{BluetoothDevice.class});
                    method.invoke(bluetoothHeadset, connectedHeadsetDevice);
                } catch (Exception e) {
                    JRTCLog.info(TAG, "stopScoUsingVirtualVoiceCall failed, " + e.getMessage());
                    if (null == bluetoothHeadset) {
                        JRTCLog.info(TAG, "stopVoiceRecognition failed," +
                                "mBluetoothHeadset is null");
                        return;
                    }
                    if (null == connectedHeadsetDevice) {
                        JRTCLog.info(TAG, "stopVoiceRecognition failed," +
                                "mConnectedHeadset is null");
                        return;
                    }
                    if (!bluetoothHeadset.stopVoiceRecognition(connectedHeadsetDevice)) {
                        JRTCLog.info(TAG, "stopVoiceRecognition failed");
                    }
                }
            } else {
                JRTCLog.info(TAG, "stopSco, profile valid:"
                        + (null != bluetoothHeadset)
                        + ", device valid:"
                        + (null != connectedHeadsetDevice));
            }
        }
    }

    /**
     * Registered once per proxy. On connect, a new address becomes the headset. On disconnect, SCO
     * is released if the device is the stored one, then the type is re-evaluated. For SCO audio, a
     * connect cancels retries and sets the flag, and a disconnect clears it. Repeated audio states
     * are filtered by the scoConnected checks.
     */
    private void registerBluetoothHeadsetReceiver() {
        if (bluetoothHeadsetReceiver != null) {
            return;
        }

        bluetoothHeadsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    // A missing state extra reads as 0, the profile's disconnected value.
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(
                            BluetoothDevice.EXTRA_DEVICE);
                    if (state == BluetoothHeadset.STATE_CONNECTED) {
                        JRTCLog.info(TAG, "BluetoothHeadset.STATE_CONNECTED");
                        if (!TextUtils.isEmpty(bluetoothDevice.getAddress()) &&
                                !TextUtils.equals(headsetAddress,
                                        bluetoothDevice.getAddress())) {
                            onHeadsetConnected(bluetoothDevice.getAddress());
                        }
                    } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        JRTCLog.info(TAG, "BluetoothHeadset.STATE_DISCONNECTED");
                        if (TextUtils.equals(headsetAddress, bluetoothDevice.getAddress())) {
                            releaseSco();
                        }
                        reevaluateAudioType();
                    }
                } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                    // A missing audio state is read as audio disconnected.
                    int audioState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                            BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                    if (audioState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                        JRTCLog.info(TAG, "BluetoothHeadset.STATE_AUDIO_CONNECTED");
                        cancelScoCountDown();
                        if (!scoConnected) {
                            onScoAudioConnected();
                        }
                    } else if (audioState == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                        JRTCLog.info(TAG, "BluetoothHeadset.STATE_AUDIO_DISCONNECTED");
                        if (scoConnected) {
                            onScoAudioDisconnected();
                        }
                    }
                }
            }
        };

        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        context.registerReceiver(bluetoothHeadsetReceiver, filter);
        // The periodic scan starts once broadcasts are live, to catch devices the broadcasts
        // missed.
        updateDeviceScan(true);
    }

    /**
     * Clears the SCO flag and stops the scan, since no broadcast will update them after this.
     */
    private void unregisterBluetoothHeadsetReceiver() {
        if (bluetoothHeadsetReceiver != null) {
            context.unregisterReceiver(bluetoothHeadsetReceiver);
            bluetoothHeadsetReceiver = null;
            scoConnected = false;
            updateDeviceScan(false);
        }
    }

    /**
     * Pending runs are removed first, so repeated calls never stack several scan loops.
     */
    private void updateDeviceScan(boolean on) {
        handler.removeCallbacks(deviceScanTask);
        if (on) {
            handler.postDelayed(deviceScanTask, 3000);
        }
    }

    private void onScoAudioDisconnected() {
        JRTCLog.info(TAG, "onScoAudioDisconnected");
        scoConnected = false;

    }

    private void onScoAudioConnected() {
        JRTCLog.info(TAG, "onScoAudioConnected");
        scoConnected = true;

    }

    /**
     * Acts only while Bluetooth is the active route. It passes the stored address when resolve
     * still returns 3, and otherwise falls back to wired, speaker or 0.
     */
    private void reevaluateAudioType() {
        if (audioType == 3) {
            int type = resolveAudioType(true);
            applyAudioType(type,
                    type == 3 ? headsetAddress : null);
        }
    }

    /**
     * The address is stored before applyAudioType(3), because that method checks hasHeadsetAddress
     * to release and start SCO. The same address again is ignored, and a new headset overrides
     * wired or speaker.
     */
    private void onHeadsetConnected(String address) {
        JRTCLog.info(TAG, "onHeadsetConnected:" + address);
        if (!TextUtils.equals(headsetAddress, address)) {
            headsetAddress = address;
            applyAudioType(3, address);
        }
    }

    /**
     * On API 31+ SCO is on when it is the selected communication device. Below that the legacy
     * flag is read, and any exception counts as off.
     */
    private boolean isScoOn() {
        if (SdkVersion.isAtLeastApi31()) {
            AudioDeviceInfo audioDeviceInfo = audioManager.getCommunicationDevice();
            return audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
        } else {
            try {
                return audioManager.isBluetoothScoOn();
            } catch (Exception e) {
                JRTCLog.info(TAG, "isBluetoothScoOn fail, " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * On API 23+ any wired headphone or headset output counts; below that the legacy
     * isWiredHeadsetOn flag is used.
     */
    private boolean isWiredHeadsetConnected() {
        if (SdkVersion.isAtLeastApi23()) {
            for (AudioDeviceInfo deviceInfo : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    return true;
                }
            }
            return false;
        } else {
            return audioManager.isWiredHeadsetOn();
        }
    }
}
