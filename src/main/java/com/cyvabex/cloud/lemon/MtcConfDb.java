/*
 * Static pass-throughs to MtcConfDbJNI for global settings: UseRudp, UseUid, StsEnable,
 * StsGapTime, StsUploadGapTime, MtuSize and StsUploadEnable. Each getter returns the native value
 * unchanged. Each setter passes its argument through and returns the native int result without
 * checking it, so callers must check that result themselves. No value is cached in Java, so every
 * read reaches native code.
 */
package com.cyvabex.cloud.lemon;

public class MtcConfDb {
    public static boolean Mtc_ConfDbGetUseRudp() {
        return MtcConfDbJNI.Mtc_ConfDbGetUseRudp();
    }

    public static int Mtc_ConfDbSetUseRudp(boolean enable) {
        return MtcConfDbJNI.Mtc_ConfDbSetUseRudp(enable);
    }

    public static boolean Mtc_ConfDbGetUseUid() {
        return MtcConfDbJNI.Mtc_ConfDbGetUseUid();
    }

    public static int Mtc_ConfDbSetUseUid(boolean enable) {
        return MtcConfDbJNI.Mtc_ConfDbSetUseUid(enable);
    }

    public static boolean Mtc_ConfDbGetStsEnable() {
        return MtcConfDbJNI.Mtc_ConfDbGetStsEnable();
    }

    public static int Mtc_ConfDbSetStsEnable(boolean enable) {
        return MtcConfDbJNI.Mtc_ConfDbSetStsEnable(enable);
    }

    public static int Mtc_ConfDbGetStsGapTime() {
        return MtcConfDbJNI.Mtc_ConfDbGetStsGapTime();
    }

    public static int Mtc_ConfDbSetStsGapTime(int gapTime) {
        return MtcConfDbJNI.Mtc_ConfDbSetStsGapTime(gapTime);
    }

    public static int Mtc_ConfDbGetStsUploadGapTime() {
        return MtcConfDbJNI.Mtc_ConfDbGetStsUploadGapTime();
    }

    public static int Mtc_ConfDbSetStsUploadGapTime(int gapTime) {
        return MtcConfDbJNI.Mtc_ConfDbSetStsUploadGapTime(gapTime);
    }

    public static int Mtc_ConfDbGetMtuSize() {
        return MtcConfDbJNI.Mtc_ConfDbGetMtuSize();
    }

    /**
     * The size goes to native code exactly as given. No range check happens in Java, so zero or
     * negative values are passed through as they are.
     */
    public static int Mtc_ConfDbSetMtuSize(int size) {
        return MtcConfDbJNI.Mtc_ConfDbSetMtuSize(size);
    }

    public static boolean Mtc_ConfDbGetStsUploadEnable() {
        return MtcConfDbJNI.Mtc_ConfDbGetStsUploadEnable();
    }

    public static int Mtc_ConfDbSetStsUploadEnable(boolean enable) {
        return MtcConfDbJNI.Mtc_ConfDbSetStsUploadEnable(enable);
    }

}
