/*
 * Compares the running device's API level with fixed Android releases so callers can branch on
 * platform features; each check is true on that release and on every later one.
 */
package com.zenrimex.cloud;

import android.os.Build;

/**
 * Android API level checks.
 */
class AndroidSdkUtils {

    static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    static boolean hasLollipopMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    static boolean hasP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
