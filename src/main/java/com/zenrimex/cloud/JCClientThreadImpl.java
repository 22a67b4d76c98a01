/*
 * Routes Runnables onto the Android main thread through one Handler bound to the main Looper, held
 * in a lazily created singleton. The boolean overloads either queue the task on that thread or run
 * it at once on the calling thread.
 */
package com.zenrimex.cloud;

import android.os.Handler;
import android.os.Looper;

class JCClientThreadImpl implements JCClientThread {
    private Handler mHandler;

    /**
     * The holder class is loaded, and the single instance built, only on the first call here.
     */
    public static JCClientThread getInstance() {
        return MainThreadHolder.INSTANCE;
    }

    private JCClientThreadImpl() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    private static final class MainThreadHolder {
        private static final JCClientThread INSTANCE = new JCClientThreadImpl();
    }

    @Override
    public void post(Runnable r) {
        mHandler.post(r);
    }

    @Override
    public void postDelayed(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    @Override
    public void removeRunnable(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    @Override
    public void post(Runnable r, boolean isRunDelayed) {
        // When false, the runnable runs synchronously on whatever thread called, which is not
        // necessarily the main thread.
        if (isRunDelayed) {
            mHandler.post(r);
        } else {
            r.run();
        }
    }

    @Override
    public void post(Runnable r, boolean isRunDelayed, long delayMillis) {
        // delayMillis is ignored when isRunDelayed is false, since the task runs immediately.
        if (isRunDelayed) {
            mHandler.postDelayed(r, delayMillis);
        } else {
            r.run();
        }
    }
}
