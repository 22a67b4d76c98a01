/*
 * Runs Scheduler callbacks on the Android main thread through one Handler bound to the main
 * Looper, shared process-wide as a lazily built singleton.
 */
package com.zenrimex.cloud.jrtc;

import android.os.Handler;
import android.os.Looper;

class HandlerScheduler implements Scheduler {
    private Handler handler;

    public static Scheduler getInstance() {
        return InstanceHolder.instance;
    }

    private HandlerScheduler() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The JVM builds the instance on the first getInstance call, and class initialization makes
     * that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static final Scheduler instance = new HandlerScheduler();
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * With async false the runnable runs at once on the caller's thread, which may not be the main
     * thread; postOrRunDelayed ignores its delay the same way.
     */
    @Override
    public void postOrRun(Runnable runnable, boolean async) {
        if (async) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public void postOrRunDelayed(Runnable runnable, boolean async, long delay) {
        if (async) {
            handler.postDelayed(runnable, delay);
        } else {
            runnable.run();
        }
    }
}
