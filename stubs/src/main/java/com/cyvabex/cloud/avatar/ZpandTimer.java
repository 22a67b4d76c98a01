/*
 * Stand-in for the engine's Java-side timer helper (com.cyvabex.cloud.avatar.ZpandTimer), which
 * ships with the closed native engine. Its callers (001 MtcApi, 010/018 MtcEngine) start it with the
 * application context and package name before the engine runs and stop it on teardown. The engine
 * runs its timed work, and so its notifications, on the application's main thread: the stand-in
 * engine (stubs/native/mtc/core.c) hands each notification that falls due to deliver(), which
 * posts it to the main looper.
 */
package com.cyvabex.cloud.avatar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public final class ZpandTimer {

    private static Context sContext;
    private static String sPackageName;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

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

    /** Called by the stand-in engine's thread: runs the notify method on the main thread. */
    static void deliver(final Method notify, final String name, final int cookie, final String info) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    notify.setAccessible(true);
                    notify.invoke(null, name, cookie, info);
                } catch (ReflectiveOperationException e) {
                    Log.e("ZpandTimer", "notify " + name, e);
                }
            }
        });
    }
}
