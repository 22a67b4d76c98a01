/*
 * Stand-in for the engine's timer helper (com.cyvabex.cloud.avatar.ZpandTimer), which ships with the
 * closed native engine. Its callers (001 MtcApi, 010/018 MtcEngine) only start it with the
 * application context and package name before the engine runs and stop it on teardown; the
 * stand-in engine keeps its own timers, so this holds that state and nothing more.
 */
package com.cyvabex.cloud.avatar;

import android.content.Context;

public final class ZpandTimer {

    private static Context sContext;
    private static String sPackageName;

    private ZpandTimer() {
    }

    public static void init(Context context, String packageName) {
        sContext = context;
        sPackageName = packageName;
    }

    public static void destroy() {
        sContext = null;
        sPackageName = null;
    }
}
