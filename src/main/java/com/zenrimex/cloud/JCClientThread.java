/*
 * Task-posting contract for the client thread: plain, delayed, cancellable and async-flagged posts
 * of Runnables.
 */
package com.zenrimex.cloud;

interface JCClientThread {
    void post(Runnable r);

    void postDelayed(Runnable r, long delayMillis);

    void removeRunnable(Runnable r);

    void post(Runnable r, boolean async);

    void post(Runnable r, boolean async, long delayMillis);
}
