/*
 * Implements the call settings by delegating to the MtcCallDb call database, and each setter
 * reports success by comparing the returned status with MtcConstants.ZOK. Codec changes are
 * followed by Mtc_ProfSaveProvision, while the video bitrate and resolution mode setters do not
 * call it. The list getters read a count, then fetch entries one by one by index.
 */
package com.zenrimex.cloud;

import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProf;

public class JCConfigImpl extends JCConfig {

    static final String TAG = JCConfigImpl.class.getSimpleName();

    class CallImpl implements Call {
        @Override
        public boolean setVideoArs(boolean enabled) {
            int res = 0;

            // Enabled maps to a fixed bitrate of 0 and disabled to 500, matching getVideoArs,
            // which reports enabled only when the stored value is 0.
            if (enabled) {
                res = MtcCallDb.Mtc_CallDbSetVideoArsFixBitrate(0);
            } else {
                res = MtcCallDb.Mtc_CallDbSetVideoArsFixBitrate(500);
            }

            return res == MtcConstants.ZOK;
        }

        @Override
        public boolean getVideoArs() {
            int arsEnabled = MtcCallDb.Mtc_CallDbGetVideoArsFixBitrate();
            return arsEnabled == 0;
        }

        @Override
        public boolean setVideoSmoothMode(boolean enabled) {
            int res;
            // Smooth mode is stored as resolution control mode 1 and off as 0; getVideoSmoothMode
            // treats only 1 as on, so any other stored mode reads as off.
            if (enabled) {
                res = MtcCallDb.Mtc_CallDbSetResolutionControlMode(1);
            } else {
                res = MtcCallDb.Mtc_CallDbSetResolutionControlMode(0);
            }

            return res == MtcConstants.ZOK;
        }

        @Override
        public boolean getVideoSmoothMode() {
            int mode = MtcCallDb.Mtc_CallDbGetResolutionControlMode();
            return mode == 1;
        }

        @Override
        public String[] getEnableAudioCodec() {
            // The array is sized from the count and slot i holds the codec at priority i, so the
            // result is ordered by priority; a count of 0 gives an empty array.
            String[] enabledAudioCodecs = new String[MtcCallDb.Mtc_CallDbGetAudioCodecCount()];
            for (int i = 0; i < MtcCallDb.Mtc_CallDbGetAudioCodecCount(); i++) {
                enabledAudioCodecs[i] = MtcCallDb.Mtc_CallDbGetAudioCodecByPriority((short) i);
            }

            return enabledAudioCodecs;
        }

        @Override
        public String[] getSupportAudioCodec() {
            // Supported codecs are fetched by plain index rather than by priority, so this list
            // carries no priority order.
            String[] supportAudioCodecs = new String[MtcCallDb.Mtc_CallDbGetSuptAudioCodecCount()];
            for (int i = 0; i < MtcCallDb.Mtc_CallDbGetSuptAudioCodecCount(); i++) {
                supportAudioCodecs[i] = MtcCallDb.Mtc_CallDbGetSuptAudioCodec(i);
            }

            return supportAudioCodecs;
        }

        @Override
        public boolean setAudioCodecEnable(String codec, boolean enabled) {
            int res = MtcCallDb.Mtc_CallDbSetAudioCodecEnable(codec, enabled);
            // The save runs even when the first call failed; the two status codes are OR-ed
            // together before the single comparison with ZOK.
            res |= MtcProf.Mtc_ProfSaveProvision();
            return res == MtcConstants.ZOK;
        }

        @Override
        public boolean setAudioCodecByPriority(String codec, short priority) {
            int res = MtcCallDb.Mtc_CallDbSetAudioCodecByPriority(codec, priority);
            res |= MtcProf.Mtc_ProfSaveProvision();
            return res == MtcConstants.ZOK;
        }

        @Override
        public String[] getEnableVideoCodec() {
            String[] enabledVideoCodecs = new String[MtcCallDb.Mtc_CallDbGetVideoCodecCount()];
            for (int i = 0; i < MtcCallDb.Mtc_CallDbGetVideoCodecCount(); i++) {
                enabledVideoCodecs[i] = MtcCallDb.Mtc_CallDbGetVideoCodecByPriority((short) i);
            }

            return enabledVideoCodecs;
        }

        @Override
        public String[] getSupportVideoCodec() {
            String[] supportVideoCodecs = new String[MtcCallDb.Mtc_CallDbGetSuptVideoCodecCount()];
            for (int i = 0; i < MtcCallDb.Mtc_CallDbGetSuptVideoCodecCount(); i++) {
                supportVideoCodecs[i] = MtcCallDb.Mtc_CallDbGetSuptVideoCodec(i);
            }

            return supportVideoCodecs;
        }

        @Override
        public boolean setVideoCodecEnable(String codec, boolean enabled) {
            int res = MtcCallDb.Mtc_CallDbSetVideoCodecEnable(codec, enabled);
            res |= MtcProf.Mtc_ProfSaveProvision();
            return res == MtcConstants.ZOK;
        }

        @Override
        public boolean setVideoCodecByPriority(String codec, short priority) {
            int res = MtcCallDb.Mtc_CallDbSetVideoCodecByPriority(codec, priority);
            res |= MtcProf.Mtc_ProfSaveProvision();

            return res == MtcConstants.ZOK;
        }

        @Override
        public void setSendAlert(boolean sendAlert) {
            // Only sets a flag on the MtcEngine singleton; nothing is returned and no provision
            // save is made.
            MtcEngine.getInstance().sendAlert = sendAlert;
        }
    }

    /**
     * Installs the call settings object on the inherited public field, so call is non-null once
     * construction finishes.
     */
    JCConfigImpl() {
        call = new CallImpl();
    }
}
