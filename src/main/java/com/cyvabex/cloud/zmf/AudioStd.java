/*
 * Records and plays 16-bit PCM audio through Android AudioRecord and AudioTrack, each driven by
 * its own background thread that moves 10 ms frames. inputStart opens the recorder and may switch
 * the OS gain control and echo canceller effects on its session. Its thread fills a direct buffer,
 * passes each frame to ZmfAudio.onInput, and watches for timing drift and lasting silence.
 * outputStart opens a track, passing the recorder's session id on SDK 16 and later, and its thread
 * asks ZmfAudio.onOutput for each frame and writes it out. The stop methods clear a running flag,
 * join the thread (which stops and releases the device itself), drop references and notify
 * ZmfAudio, so one input and one output can be active at a time.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.os.Build;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class AudioStd extends Audio {
    private Thread _micThread;
    private Thread _spkThread;
    /**
     * The worker threads poll these flags; clearing them is the only way the stop methods end the
     * loops.
     */
    private boolean _recording;
    private boolean _playing;

    private AudioRecord _record;
    private AutomaticGainControl _AGC;
    private AcousticEchoCanceler _AEC;
    private AudioTrack  _track;
    /**
     * Set from the recorder in inputStart and passed to the AudioTrack on SDK 16 and later;
     * inputStop resets it to 0, so a track opened with no active input gets 0.
     */
    private int _sessionId;

    private int _micRateHz;
    private int _micChannel;
    private int _spkRateHz;
    private int _spkChannel;

    /**
     * Each buffer holds 10 ms of 16-bit PCM, that is rate/100 * 2 bytes * channels; for example
     * 16000 Hz mono gives 160 * 2 * 1 = 320 bytes.
     */
    private ByteBuffer _micBuffer;
    private ByteBuffer _spkBuffer;
    /**
     * Heap copy of the speaker frame, used when the direct buffer has no backing array, because
     * the write calls here take a byte array.
     */
    private byte[] _spkTmpBuf;

    private String _micId;
    private String _spkId;

    private AudioManager _audioMgr;

    AudioStd(Context context) {
        ZmfAudio.logInfo("Use Java Audio");

        _audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns 0 once the capture thread is started, -1 for an unknown id, an input already open or
     * a failed create, and -2 when the recorder does not initialize.
     */
    @Override
    @SuppressLint("NewApi")
    int inputStart(String inputId, int sampleRateHz, int channel, int aecMode, int agcMode) {
        int audioSource = inputGetAudioSource(inputId);
        if (audioSource < 0) {
            ZmfAudio.logError("invalid inputId");
            return -1;
        }

        if (_recording || _record != null) {
            ZmfAudio.logError("audio input already start!");
            return -1;
        }

        // Out-of-range arguments fall back to 44100 Hz and to 1 or 2 channels, so later size maths
        // never sees zero channels.
        if (sampleRateHz <= 0) {
            sampleRateHz = 44100;
        }
        if (channel <= 0) {
            channel = 1;
        } else if (channel > 2) {
            channel = 2;
        }
        int fmt = channel == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;

        int bufSz = AudioRecord.getMinBufferSize(sampleRateHz, fmt, AudioFormat.ENCODING_PCM_16BIT);
        if (Build.VERSION.SDK_INT < 16)
            bufSz *= 2;
        // On this model the buffer is raised to at least 80 ms of mono 16-bit samples; at 44100 Hz
        // that is 44100 * 2 * 80 / 1000 = 7056 bytes.
        if (Build.MODEL.startsWith("MG101"))
            bufSz = Math.max(bufSz, sampleRateHz * 2 * 80 / 1000);
        ZmfAudio.logInfo(Build.MODEL + " Audio Record Buffer: " + bufSz + ", freq: " + sampleRateHz + ", channel:" + channel);
        try {
            _record = new AudioRecord(audioSource, sampleRateHz, fmt, AudioFormat.ENCODING_PCM_16BIT, bufSz);
        } catch (IllegalArgumentException e) {
            ZmfAudio.logError("Failed to create AudioRecord: " + e.getMessage());
            return -1;
        }
        if (_record == null) {
            ZmfAudio.logError("Failed to create AudioRecord");
            return -1;
        }
        // A negative mode leaves the OS effect at its default, 0 disables it and any positive
        // value enables it; an exception here is only logged, and capture still starts.
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                _sessionId = _record.getAudioSessionId();
                if (agcMode >= 0 && AutomaticGainControl.isAvailable()) {
                    _AGC = AutomaticGainControl.create(_sessionId);
                    if (_AGC != null) {
                        ZmfAudio.logInfo("OS AGC default " + _AGC.getEnabled());
                        if (agcMode != 0)
                            _AGC.setEnabled(true);
                        else
                            _AGC.setEnabled(false);
                    }
                }
                if (aecMode >= 0) {
                    if (AcousticEchoCanceler.isAvailable()) {
                        _AEC = AcousticEchoCanceler.create(_sessionId);
                        if (_AEC != null) {
                            ZmfAudio.logInfo("OS AEC default " + _AEC.getEnabled());
                            if (aecMode != 0) {
                                _AEC.setEnabled(true);
                                ZmfAudio.logInfo("OS AEC: " + _AEC.getEnabled());
                            } else {
                                _AEC.setEnabled(false);
                            }
                        } else
                            ZmfAudio.logInfo("OS AEC failed to create: " + _sessionId);
                    } else {
                        ZmfAudio.logInfo("OS AEC not available: " + _sessionId);
                    }
                }
            } catch (Exception e) {
                ZmfAudio.logError("Set AGC or AEC failed: " + e.getMessage());
            }
        }
        // The effects were created on this recorder's session, so they are released together with
        // the reference when it failed to initialize.
        if (_record.getState() != AudioRecord.STATE_INITIALIZED) {
            _record = null;
            if (_AEC != null) {
                _AEC.release();
                _AEC = null;
            }
            if (_AGC != null) {
                _AGC.release();
                _AGC = null;
            }
            ZmfAudio.logError("AudioRecord state !=  STATE_INITIALIZED");
            return -2;
        }
        // Uses the rate the recorder reports rather than the requested one, so frame sizes match
        // what read delivers.
        _micRateHz = _record.getSampleRate();
        _micChannel = channel;
        _micId = inputId;
        _record.startRecording();
        _micBuffer = ByteBuffer.allocateDirect(
                (_micRateHz / 100) * 2 *  _micChannel).order(ByteOrder.nativeOrder());
        _recording = true;
        _micThread = new Thread(new Runnable() {
            @Override
            public void run() {
            // A local copy keeps the thread on its own recorder after inputStop has cleared
            // _record.
            final AudioRecord record = _record;
            try {
                int waitTimes = 0;
                // Waits at most 10 * 200 ms = 2 s for the recorder to report recording before the
                // thread priority is raised.
                while(_recording && waitTimes < 10 && record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    ++waitTimes;
                    Thread.sleep(200);
                }
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            } catch (Exception e) {
                ZmfAudio.logError("Set record thread priority failed: " + e.getMessage());
            }
            int readBytes;
            int totalBytes;
            int secTmrFPSlot = 0;
            int secTmrCheck = 0;
            int muteTmrCheck = 0;
            long curTime = 0;
            long lastTime = SystemClock.elapsedRealtime();
            while(_recording) {
                totalBytes = 0;
                readBytes = 0;
                // Reads into the buffer at offset totalBytes until a full 10 ms frame is
                // collected; zero-byte reads are retried and a negative result ends the loop as an
                // error.
                while(_recording && (totalBytes < _micBuffer.capacity()) && (readBytes >= 0)) {

                    int bytesRead = record.read((ByteBuffer)_micBuffer.position(totalBytes), _micBuffer.capacity() - totalBytes);
                    if (bytesRead > 0)
                        totalBytes += bytesRead;
                    readBytes = bytesRead;
                }
                // An error is reported only while still recording, so a read failure caused by
                // shutdown stays silent.
                if (readBytes < 0) {
                    if (_recording)
                        Zmf.audioErrorOccurred("input " + _micId + ":read " + readBytes);
                    break;
                }
                // every 100 frames should take about one second; report if it keeps drifting
                if (secTmrCheck >= 0) {
                    // 100 frames of 10 ms should span about 1000 ms; a gap outside 400 to 1600 ms
                    // counts as a bad second, a good one resets the count, and 10 bad seconds in a
                    // row report once and set -2 to end the check.
                    ++secTmrFPSlot;
                    if (secTmrFPSlot >= 100) {
                        secTmrFPSlot = 0;
                        curTime = SystemClock.elapsedRealtime();
                        long ms = (curTime - lastTime);
                        lastTime = curTime;
                        if (ms < 400 || ms > 1600) {
                            ++secTmrCheck;
                            if (secTmrCheck >= 10) {
                                secTmrCheck = -2;
                                if (_recording)
                                    Zmf.audioErrorOccurred("input " + _micId + ":invalid ms " + ms);
                            }
                        } else {
                            secTmrCheck = 0;
                        }
                    }
                }
                // Every frame is full length here, since a short read only leaves the fill loop
                // when recording stops or an error breaks out.
                if (_recording)
                    ZmfAudio.onInput(_micId, _micRateHz, _micChannel, _micBuffer, 0, 0, 0);
                // report if the input has stayed all zeros for 15 seconds
                if ((muteTmrCheck >= 0) && (totalBytes >= 4)) {
                    // Scans whole 4-byte ints from the end of the frame backwards; with 320 bytes
                    // the index starts at 316 and stops at the first nonzero value.
                    int index = (totalBytes / 4 - 1) * 4;
                    for (; index >= 0 && _recording; index -= 4) {
                        int i = _micBuffer.getInt(index);
                        if (i != 0)
                            break;
                    }
                    // An all-zero frame adds rate/100 samples; at 16000 Hz that is 160 per frame
                    // against a limit of 240000, so 1500 silent frames (15 s) report once and set
                    // -2.
                    if (index < 0 && _recording) {
                        muteTmrCheck += _micRateHz / 100;
                        if (muteTmrCheck >= _micRateHz * 15) {
                            muteTmrCheck = -2;
                            if (_recording)
                                Zmf.audioErrorOccurred("input " + _micId + ":mute audio ");
                        }
                    } else {
                        // Any nonzero frame sets -1, which turns the check off for the rest of
                        // this session, so only silence from the start is ever reported.
                        muteTmrCheck = -1;
                    }
                }
            }
            // The thread stops and releases its own recorder, so inputStop must join it before it
            // drops the effects.
            if (record != null) {
                if ((record.getState() != AudioRecord.STATE_UNINITIALIZED) && (record.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED))
                    try {
                        record.stop();
                    } catch (IllegalStateException e) {
                        ZmfAudio.logError("AudioRecord stop failed: " + e.getMessage());
                    }
                record.release();
            }
            }
        });
        _micThread.start();
        return 0;
    }

    /**
     * Returns -1 when the id does not match the open input or the join is interrupted; after a
     * join, _micId stays set, so a repeated stop finds _record null and returns 0.
     */
    @Override
    @SuppressLint("NewApi")
    int inputStop(String inputId) {
        if (_micId == null || !_micId.equals(inputId)) {
            return -1;
        }

        if (_record == null)
            return 0;
        _recording = false;
        try {
            _micThread.join();
        } catch (InterruptedException e) {
            ZmfAudio.logError("AudioRecord Thread join failed: " + e.getMessage());
            return -1;
        }
        _sessionId = 0;
        _micThread = null;
        _record = null;
        if (_AEC != null) {
            _AEC.release();
            _AEC = null;
        }
        if (_AGC != null) {
            _AGC.release();
            _AGC = null;
        }

        ZmfAudio.onInputDidStop(inputId);

        return 0;
    }

    /**
     * Stops the input whose id was last opened, or returns 0 when no input was ever started.
     */
    @Override
    int inputStopAll() {
        if (_micId != null)
            return inputStop(_micId);
        return 0;
    }

    /**
     * Returns 0 once the playback thread is started, -1 for an unknown id, an output already open,
     * no usable buffer size or a failed create, and -2 when the track does not initialize.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    int outputStart(String outputId, int sampleRateHz, int channel) {
        int fmt;
        int bufSz;
        int streamType = outputGetStreamType(outputId);
        if (streamType < 0) {
            ZmfAudio.logError("invalid outputId");
            return -1;
        }

        if (_playing || _track != null) {
            ZmfAudio.logError("audio output already start!");
            return -1;
        }

        if (sampleRateHz <= 0) {
            sampleRateHz = 16000;
        }
        if (channel <= 0) {
            channel = 1;
        } else if (channel > 2) {
            channel = 2;
        }
        fmt = channel == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;

        bufSz = AudioTrack.getMinBufferSize(sampleRateHz, fmt, AudioFormat.ENCODING_PCM_16BIT);
        // A negative minimum size means the format is unsupported; it retries once at 44100 Hz
        // mono and fails only if that also returns an error.
        if (bufSz < 0) {
            if (sampleRateHz != 44100 || fmt != AudioFormat.CHANNEL_OUT_MONO) {
                sampleRateHz = 44100;
                fmt = AudioFormat.CHANNEL_OUT_MONO;
                channel = 1;
                bufSz = AudioTrack.getMinBufferSize(sampleRateHz, fmt, AudioFormat.ENCODING_PCM_16BIT);
            }
            if (bufSz < 0) {
                ZmfAudio.logError("AudioTrack.getMinBufferSize failed: " + bufSz + ", freq:" + sampleRateHz + ",channel:" + channel);
                return -1;
            }
        }
        if (Build.VERSION.SDK_INT < 16)
            bufSz *= 2;
        ZmfAudio.logInfo(Build.MODEL + " AudioTrack Buffer: " + bufSz + ", freq: " + sampleRateHz + ", channel:" + channel);
        try {
            // On SDK 16 and later the track is built with the recorder's session id, which is 0
            // when no input is open.
            if (Build.VERSION.SDK_INT >= 16) {
                _track = new AudioTrack(streamType, sampleRateHz, fmt, AudioFormat.ENCODING_PCM_16BIT, bufSz, AudioTrack.MODE_STREAM, _sessionId);
                ZmfAudio.logInfo("create audio track " + _sessionId);
            } else
                _track = new AudioTrack(streamType, sampleRateHz, fmt, AudioFormat.ENCODING_PCM_16BIT, bufSz, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            ZmfAudio.logError("Failed to create AudioTrack: " + e.getMessage());
            return -1;
        }
        if (_track == null) {
            ZmfAudio.logError("Failed to create AudioTrack");
            return -1;
        }
        if (_track.getState() != AudioTrack.STATE_INITIALIZED) {
            _track = null;
            ZmfAudio.logError("AudioTrack state !=  STATE_INITIALIZED");
            return -2;
        }
        _spkRateHz = _track.getSampleRate();
        _spkChannel = channel;
        _spkId = outputId;
        _track.play();
        _spkBuffer = ByteBuffer.allocateDirect(
                (_spkRateHz / 100) * 2 *  _spkChannel).order(ByteOrder.nativeOrder());
        // The temporary array is created only for a direct buffer without an array, and is reused
        // across starts unless it is too small.
        if (!_spkBuffer.hasArray() && (_spkTmpBuf == null || _spkTmpBuf.length < _spkBuffer.capacity()))
            _spkTmpBuf = new byte[_spkBuffer.capacity()];
        _playing = true;
        _spkThread = new Thread(new Runnable() {
            @Override
            public void run() {
            // A local copy keeps the thread on its own track after outputStop clears _track.
            final AudioTrack track = _track;
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            } catch (Exception e) {
                ZmfAudio.logError("Set play thread priority failed: " + e.getMessage());
            }

            boolean running = true;
            while (_playing && running) {
                // Each pass has ZmfAudio.onOutput fill the whole frame, then the inner loop writes
                // it until every byte is taken or playback stops.
                ZmfAudio.onOutput(_spkId, _spkRateHz, _spkChannel, _spkBuffer);
                int ptr = 0;
                do {
                    try {
                        if (!running || !_playing || ptr >= _spkBuffer.capacity())
                            break;

                        int written;
                        if (_spkBuffer.hasArray())
                            written = track.write(_spkBuffer.array(), ptr + _spkBuffer.arrayOffset(), _spkBuffer.capacity() - ptr);
                        else {
                            // Without a backing array the full frame is copied again before each
                            // partial write, and the write then starts at ptr within that copy.
                            _spkBuffer.rewind();
                            _spkBuffer.get(_spkTmpBuf, 0, _spkBuffer.capacity());
                            written = track.write(_spkTmpBuf, ptr, _spkBuffer.capacity() - ptr);
                        }
                        // Either write error code or an exception ends the thread; any other
                        // count, including 0, advances ptr and the write is retried.
                        switch (written) {
                            case AudioTrack.ERROR_BAD_VALUE:
                                running = false;
                                ZmfAudio.logError("Bad arguments to AudioTrack.write()");
                                break;
                            case AudioTrack.ERROR_INVALID_OPERATION:
                                running = false;
                                ZmfAudio.logError("Invalid AudioTrack.write()");
                                break;
                            default:
                                ptr += written;
                                break;
                        }
                    } catch (Exception e) {
                        running = false;
                        ZmfAudio.logError("AudioTrack write failed: " + e.getMessage());
                    }
                } while (true);
            }
            // The track is stopped only when it is initialized and not already stopped, and is
            // always released here rather than in outputStop.
            if ((track.getState() != AudioTrack.STATE_UNINITIALIZED) && (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)) {
                try {
                    track.stop();
                } catch (IllegalStateException e) {
                    ZmfAudio.logError("AudioTrack stop failed: " + e.getMessage());
                }
            }
            track.release();
            }
        });
        _spkThread.start();
        return 0;
    }

    /**
     * Returns -1 for an id mismatch or an interrupted join; ZmfAudio.onOutputDidStop runs only
     * after the thread has released the track.
     */
    @Override
    int outputStop(String outputId) {
        if (_spkId == null || !_spkId.equals(outputId)) {
            return -1;
        }

        if (_track == null)
            return 0;
        _playing = false;
        try {
            _spkThread.join();
        } catch (InterruptedException e) {
            ZmfAudio.logError("AudioTrack Thread join failed: " + e.getMessage());
            return -1;
        }
        _spkThread = null;
        ZmfAudio.onOutputDidStop(outputId);
        _track = null;
        return 0;
    }

    /**
     * Stops the output whose id was last opened, or returns 0 when no output was ever started.
     */
    @Override
    int outputStopAll() {
        if (_spkId != null)
            return outputStop(_spkId);
        return 0;
    }
}
