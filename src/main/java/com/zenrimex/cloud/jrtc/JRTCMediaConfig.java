/*
 * Holds audio and capture settings passed to JRTCEngine.setMediaConfig: device types are picked by
 * string constant, echo cancellation and gain control by tri-state ints, and sampling rates and
 * channel counts of 0 leave the choice to the device. Defaults are voice-communication input,
 * voice-call output, AudioManager.MODE_IN_COMMUNICATION, echo cancellation and gain control both
 * on, and 640x360 capture at 24 fps.
 */
package com.zenrimex.cloud.jrtc;

import android.media.AudioManager;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * JRTCMediaConfig.
 */
public class JRTCMediaConfig {
    /**
     * Output types are the names of AudioManager's STREAM_* stream constants as strings;
     * JRTCEngine.enableAudioOutput takes one of these.
     */
    public static final String OUTPUT_VOICE_CALL = "STREAM_VOICE_CALL";
    public static final String OUTPUT_SYSTEM = "STREAM_SYSTEM";
    public static final String OUTPUT_RING = "STREAM_RING";
    public static final String OUTPUT_MUSIC = "STREAM_MUSIC";
    public static final String OUTPUT_ALARM = "STREAM_ALARM";
    public static final String OUTPUT_NOTIFICATION = "STREAM_NOTIFICATION";
    public static final String OUTPUT_DTMF = "STREAM_DTMF";

    /**
     * Input types as plain names; the default audioInputDevice is INPUT_VOICE_COMMUNICATION.
     */
    public static final String INPUT_DEFAULT = "DEFAULT";
    public static final String INPUT_MIC = "MIC";
    public static final String INPUT_VOICE_UPLINK = "VOICE_UPLINK";
    public static final String INPUT_VOICE_DOWNLINK = "VOICE_DOWNLINK";
    public static final String INPUT_VOICE_CALL = "VOICE_CALL";
    public static final String INPUT_CAMCORDER = "CAMCORDER";
    public static final String INPUT_VOICE_RECOGNITION = "VOICE_RECOGNITION";
    public static final String INPUT_VOICE_COMMUNICATION = "VOICE_COMMUNICATION";

    /**
     * Echo cancellation mode for aecMode: 1 on, 0 off, -1 AEC_AUTO; the field defaults to on.
     */
    public static final int AEC_ON = 1;
    public static final int AEC_OFF = 0;
    public static final int AEC_AUTO = -1;

    /**
     * Same tri-state for agcMode, which defaults to AGC_ON.
     */
    public static final int AGC_ON = 1;
    public static final int AGC_OFF = 0;
    public static final int AGC_AUTO = -1;

    /**
     * Source-retained, so only lint checks that an annotated String is one of the eight INPUT_*
     * values; nothing is enforced at run time.
     */
    @StringDef({INPUT_DEFAULT, INPUT_MIC, INPUT_VOICE_UPLINK, INPUT_VOICE_DOWNLINK,INPUT_VOICE_CALL, INPUT_CAMCORDER, INPUT_VOICE_RECOGNITION, INPUT_VOICE_COMMUNICATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioInputDeviceType {}

    /**
     * Likewise limits annotated output strings to the seven OUTPUT_* values at compile time only.
     */
    @StringDef({OUTPUT_VOICE_CALL, OUTPUT_SYSTEM, OUTPUT_RING,OUTPUT_MUSIC, OUTPUT_ALARM, OUTPUT_NOTIFICATION, OUTPUT_DTMF})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioOutputDeviceType {}

    /**
     * 音频输入采样率. 默认为0 表示设备自适应
     */
    public int audioInputSamplingRate = 0;

    /**
     * 音频输出采样率. 默认为0 表示设备自适应
     */
    public int audioOutputSamplingRate = 0;

    /**
     * 音频输入通道. 默认为0 表示设备自适应
     */
    public int audioInputChannelNumber = 0;

    /**
     * 音频输出通道. 默认为0 表示设备自适应
     */
    public int audioOutputChannelNumber = 0;

    /**
     * 默认是否开启听筒.
     */
    public boolean defaultAudioRouter = true;

    /**
     * 默认是否开启扬声器.
     */
    public boolean defaultSpeakerOn = false;

    /**
     * 音频输入设备类型.
     */
    public @AudioInputDeviceType String audioInputDevice = INPUT_VOICE_COMMUNICATION;

    /**
     * 音频输出设备类型.
     */
    public @AudioOutputDeviceType String audioOutputDevice = OUTPUT_VOICE_CALL;

    /**
     * 音频模式.
     */
    public int androidAudioMode = AudioManager.MODE_IN_COMMUNICATION;

    /**
     * 自启动输出设备.
     */
    public boolean autoStartAudioOutputDevice = true;

    /**
     * 自启动输入设备.
     */
    public boolean autoStartAudioInputDevice = true;

    /**
     * 回音消除模式.
     */
    public int aecMode = AEC_ON;

    /**
     * 自动增益补偿模式.
     */
    public int agcMode = AGC_ON;

    /**
     * 采集宽度.
     */
    public int captureWidth = 640;

    /**
     * 采集高度.
     */
    public int captureHeight = 360;

    /**
     * 采集帧率.
     */
    public int captureFrameRate = 24;

}
