package com.cyvabex.cloud.zmf;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * Audio MiniFrame for Android, the entry point class of audio APIs: starts and stops the audio
 * input and output devices, which hand their 10 ms frames to the native layer.
 */
public final class ZmfAudio {

    /**
     * The single device, null while audio is not initialized. Every synchronized method checks it
     * first.
     */
    private static Audio sAudio;

    /**
     * Starts the framework (Zmf.initialize, reference-counted) and the audio device. Calling it
     * again while initialized changes nothing.
     */
    public static synchronized int initialize(Context context) {
        // A null context fails before Zmf.initialize is called, so no framework reference is
        // taken.
        if (context == null) {
            logError("android context is null");
            return -1;
        }
        // Zmf.initialize runs only when no device exists, so each device holds exactly one
        // reference, and terminate releases it.
        if (sAudio == null) {
            if (Zmf.initialize(context) != 0) {
                // On failure sAudio stays null, so a later call tries again.
                return -1;
            }
            logInfo("initialize Audio");
            // The application context keeps the device from holding on to an Activity.
            sAudio = new AudioStd(context.getApplicationContext());
        }
        return 0;
    }

    /** Stops every input and output, drops the device and releases its Zmf.initialize. */
    public static synchronized int terminate() {
        if (sAudio != null) {
            // Inputs and outputs are stopped while the device is still reachable, before the
            // reference is dropped.
            sAudio.inputStopAll();
            sAudio.outputStopAll();
            sAudio = null;
            logInfo("terminate Audio");
            // Zmf.terminate comes last and runs only when a device existed, so a second terminate
            // releases nothing twice.
            Zmf.terminate();
        }
        return 0;
    }

    /** The number of audio inputs, 0 when audio is not initialized. */
    public static synchronized int inputGetCount() {
        if (sAudio == null) {
            logError("audio not initialized");
            return 0;
        }
        return sAudio.inputGetCount();
    }

    /** Puts the id of the input at index into name[0] (and its display name into name[1]). */
    public static synchronized int inputGetName(int index, String[] name) {
        if (sAudio == null) {
            logError("audio not initialized");
            return -1;
        }
        return sAudio.inputGetName(index, name);
    }

    /**
     * The number of audio outputs, 0 when audio is not initialized.
     */
    public static synchronized int outputGetCount() {
        if (sAudio == null) {
            logError("audio not initialized");
            return 0;
        }
        return sAudio.outputGetCount();
    }

    /**
     * Fills name for the output at index, as inputGetName does for inputs. Returns -1 when audio
     * is not initialized.
     */
    public static synchronized int outputGetName(int index, String[] name) {
        if (sAudio == null) {
            logError("audio not initialized");
            return -1;
        }
        return sAudio.outputGetName(index, name);
    }

    /**
     * Starts the audio input, e.g. "MIC" or "VOICE_COMMUNICATION"; a sampling rate or channel
     * count of 0 takes the device's default. aec and agc switch the system's echo canceller and
     * gain control on (1) or off (0).
     *
     * @return 0: success, -1: error
     */
    public static synchronized int inputStart(String inputId, int sampleRateHz, int channels, int aec, int agc) {
        if (sAudio == null) {
            logError("audio not initialized");
            return -1;
        }
        logInfo("inputStart: " + inputId + "," + sampleRateHz + "," + channels + "," + aec + "," + agc);
        return sAudio.inputStart(inputId, sampleRateHz, channels, aec, agc);
    }

    public static synchronized int inputStop(String inputId) {
        if (sAudio == null) {
            logError("audio not initialized");
            return -1;
        }
        logInfo("inputStop: " + inputId);
        return sAudio.inputStop(inputId);
    }

    /**
     * Stops every input. Returns -1 when audio is not initialized.
     */
    public static synchronized int inputStopAll() {
        if (sAudio == null) {
            logError("audio not initialized");
            return -1;
        }
        return sAudio.inputStopAll();
    }

    /**
     * Starts the audio output, e.g. "STREAM_VOICE_CALL"; a sampling rate or channel count of 0
     * takes the device's default.
     *
     * @return 0: success, -1: error
     */
    public static synchronized int outputStart(String outputId, int sampleRateHz, int channels) {
        if (sAudio == null) {
            logError("audio not initialized");
            return -1;
        }
        logInfo("outputStart: " + outputId + "," + sampleRateHz + "," + channels);
        return sAudio.outputStart(outputId, sampleRateHz, channels);
    }

    public static synchronized int outputStop(String outputId) {
        if (sAudio == null) {
            logError("audio not initialized");
            return -1;
        }
        logInfo("outputStop: " + outputId);
        return sAudio.outputStop(outputId);
    }

    public static synchronized int outputStopAll() {
        if (sAudio == null) {
            logError("audio not initialized");
            return -1;
        }
        return sAudio.outputStopAll();
    }

    /** Hands a recorded frame of the input to the native layer. */
    public static void onInput(String inputId, int sampleRateHz, int channels, ByteBuffer buffer,
            int playDelayMs, int recDelayMs, int clockDrift) {
        // Not synchronized and without a check of sAudio, so frames reach the native layer without
        // waiting for the lock that start and stop calls hold.
        Zmf.onAudioInput(inputId, sampleRateHz, channels, buffer, playDelayMs, recDelayMs, clockDrift);
    }

    /** Has the native layer fill the buffer with the next frame to play on the output. */
    public static void onOutput(String outputId, int sampleRateHz, int channels, ByteBuffer buffer) {
        Zmf.onAudioOutput(outputId, sampleRateHz, channels, buffer);
    }

    /**
     * Tells the native layer that the input has stopped.
     */
    static void onInputDidStop(String inputId) {
        Zmf.onAudioInputDidStop(inputId);
    }

    static void onOutputDidStop(String outputId) {
        Zmf.onAudioOutputDidStop(outputId);
    }

    /* events of the native layer, handed on by Zmf after its observers */

    static void inputRequestStart(String inputId, int sampleRateHz, int channels, int aec, int agc) {
        // Only logged, so no device is started or stopped here.
        logInfo("inputRequestStart: " + inputId + "," + sampleRateHz + "," + channels + "," + aec + "," + agc);
    }

    static void inputRequestStop(String inputId) {
        logInfo("inputRequestStop: " + inputId);
    }

    static void inputDidStart(String inputId, int sampleRateHz, int channels) {
        logInfo("inputDidStart: " + inputId + "," + sampleRateHz + "," + channels);
    }

    static void outputRequestStart(String outputId, int sampleRateHz, int channels) {
        logInfo("outputRequestStart: " + outputId + "," + sampleRateHz + "," + channels);
    }

    static void outputRequestStop(String outputId) {
        logInfo("outputRequestStop: " + outputId);
    }

    static void outputDidStart(String outputId, int sampleRateHz, int channels) {
        logInfo("outputDidStart: " + outputId + "," + sampleRateHz + "," + channels);
    }

    static void audioErrorOccurred(String message) {
        logWarn("audioErrorOccurred: " + message);
    }

    static void logError(String message) {
        Zmf.zmfLog(Zmf.LOG_ERROR, message);
    }

    static void logWarn(String message) {
        Zmf.zmfLog(Zmf.LOG_WARN, message);
    }

    static void logInfo(String message) {
        Zmf.zmfLog(Zmf.LOG_INFO, message);
    }
}
