/*
 * Answers questions about the running Android API level by comparing Build.VERSION.SDK_INT with a
 * given number, either as a lower bound or as an exact match. The numbered helpers are
 * fixed-argument shortcuts over these two general checks.
 */
package com.zenrimex.cloud.jrtc;

import android.os.Build;

class SdkVersion {

    @SuppressWarnings("WeakerAccess")
    public static boolean isAtLeast(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    @SuppressWarnings("unused")
    public static boolean isAtLeastApi17() {
        return isAtLeast(17);
    }

    @SuppressWarnings("unused")
    public static boolean isAtLeastApi18() {
        return isAtLeast(18);
    }

    @SuppressWarnings("unused")
    public static boolean isAtLeastApi19() {
        return isAtLeast(19);
    }

    @SuppressWarnings("unused")
    public static boolean isAtLeastApi20() {
        return isAtLeast(20);
    }

    @SuppressWarnings("unused")
    public static boolean isAtLeastApi21() {
        return isAtLeast(21);
    }

    @SuppressWarnings("unused")
    public static boolean isAtLeastApi22() {
        return isAtLeast(22);
    }

    @SuppressWarnings("unused")
    public static boolean isAtLeastApi23() {
        return isAtLeast(23);
    }

    @SuppressWarnings("unused")
    public static boolean isAtLeastApi24() {
        return isAtLeast(24);
    }

    @SuppressWarnings("unused")
    public static boolean isAtLeastApi25() {
        return isAtLeast(25);
    }

    @SuppressWarnings("unused")
    public static boolean isAtLeastApi26() {
        return isAtLeast(26);
    }

    @SuppressWarnings("unused")
    public static boolean isAtLeastApi27() {
        return isAtLeast(27);
    }

    @SuppressWarnings("unused")
    public static boolean isAtLeastApi28() {
        return isAtLeast(28);
    }

    @SuppressWarnings("unused")
    public static boolean isAtLeastApi31() {
        return isAtLeast(31);
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isApi(int api) {
        return Build.VERSION.SDK_INT == api;
    }

    @SuppressWarnings("unused")
    public static boolean isApi21() {
        return isApi(21);
    }

    @SuppressWarnings("unused")
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
