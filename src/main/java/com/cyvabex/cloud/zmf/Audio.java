package com.cyvabex.cloud.zmf;

import android.media.AudioManager;
import android.media.MediaRecorder;

/**
 * An audio device of the framework (AudioStd on Android's AudioRecord and AudioTrack). Inputs are
 * named by their Android audio source ("MIC", "VOICE_COMMUNICATION", ...), outputs by their stream
 * type ("STREAM_VOICE_CALL", "STREAM_MUSIC", ...).
 */
abstract class Audio {
    /**
     * INPUT_IDS and INPUT_SOURCES are parallel arrays: the id at index i maps to the source at
     * index i, so both must change together and keep equal length.
     */
    private static final String[] INPUT_IDS = {
        "DEFAULT", "MIC", "VOICE_UPLINK", "VOICE_DOWNLINK", "VOICE_CALL", "CAMCORDER",
        "VOICE_RECOGNITION", "VOICE_COMMUNICATION"
    };
    private static final int[] INPUT_SOURCES = {
        MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.MIC,
        MediaRecorder.AudioSource.VOICE_UPLINK, MediaRecorder.AudioSource.VOICE_DOWNLINK,
        MediaRecorder.AudioSource.VOICE_CALL, MediaRecorder.AudioSource.CAMCORDER,
        MediaRecorder.AudioSource.VOICE_RECOGNITION, MediaRecorder.AudioSource.VOICE_COMMUNICATION
    };
    /**
     * OUTPUT_IDS and OUTPUT_STREAMS are parallel in the same way, with each id matching the stream
     * type at the same index.
     */
    private static final String[] OUTPUT_IDS = {
        "STREAM_VOICE_CALL", "STREAM_SYSTEM", "STREAM_RING", "STREAM_MUSIC", "STREAM_ALARM",
        "STREAM_NOTIFICATION", "STREAM_DTMF"
    };
    private static final int[] OUTPUT_STREAMS = {
        AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_RING,
        AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION,
        AudioManager.STREAM_DTMF
    };

    abstract int inputStart(String inputId, int sampleRateHz, int channel, int aecMode, int agcMode);

    abstract int inputStop(String inputId);

    abstract int inputStopAll();

    abstract int outputStart(String outputId, int sampleRateHz, int channel);

    abstract int outputStop(String outputId);

    abstract int outputStopAll();

    /**
     * Valid indexes for inputGetName run from 0 to this count minus one.
     */
    int inputGetCount() {
        return INPUT_IDS.length;
    }

    /** name[0] gets the input id; a second slot gets it too, as its display name. */
    int inputGetName(int index, String[] name) {
        return getName(INPUT_IDS, index, name);
    }

    int outputGetCount() {
        return OUTPUT_IDS.length;
    }

    int outputGetName(int index, String[] name) {
        return getName(OUTPUT_IDS, index, name);
    }

    /** The Android audio source of an input id, or -1 for an unknown id. */
    int inputGetAudioSource(String inputId) {
        return lookup(INPUT_IDS, INPUT_SOURCES, inputId);
    }

    /** The Android stream type of an output id, or -1 for an unknown id. */
    int outputGetStreamType(String outputId) {
        return lookup(OUTPUT_IDS, OUTPUT_STREAMS, outputId);
    }

    private static int getName(String[] ids, int index, String[] name) {
        // An out-of-range index or a null or empty name array returns -1 and leaves name
        // untouched.
        if (index < 0 || index >= ids.length || name == null || name.length == 0) {
            return -1;
        }
        name[0] = ids[index];
        if (name.length > 1) {
            name[1] = ids[index];
        }
        return 0;
    }

    /**
     * Uses an exact, case-sensitive match. A null id matches nothing and gives -1.
     */
    private static int lookup(String[] ids, int[] values, String id) {
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i].equals(id)) {
                return values[i];
            }
        }
        return -1;
    }
}
