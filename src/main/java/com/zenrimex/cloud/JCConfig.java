/*
 * Abstract entry point for call media settings: create() hands out a configuration whose public
 * call field exposes getters and setters for video bitrate mode, resolution smoothing, audio and
 * video codec lists and alert sending.
 */
package com.zenrimex.cloud;

public abstract class JCConfig {

    static final String TAG = JCConfig.class.getSimpleName();
    private static JCConfig sConfig;

    public Call call;

    /**
     * Returns sConfig when it is set; otherwise a fresh JCConfigImpl is built on each call.
     */
    public static JCConfig create() {
        if (sConfig != null) {
            return sConfig;
        }
        return new JCConfigImpl();
    }

    /**
     * Clears the stored instance so the next create() builds a new one.
     */
    public static void destory() {
        sConfig = null;
    }

    public interface Call {
        boolean setVideoArs(boolean enabled);

        boolean getVideoArs();

        boolean setVideoSmoothMode(boolean enabled);

        boolean getVideoSmoothMode();

        String[] getEnableAudioCodec();

        String[] getSupportAudioCodec();

        boolean setAudioCodecEnable(String codec, boolean enabled);

        boolean setAudioCodecByPriority(String codec, short priority);

        String[] getEnableVideoCodec();

        String[] getSupportVideoCodec();

        boolean setVideoCodecEnable(String codec, boolean enabled);

        boolean setVideoCodecByPriority(String codec, short priority);

        void setSendAlert(boolean sendAlert);
    }
}
