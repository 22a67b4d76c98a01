/*
 * Posts, delays, cancels or runs Runnables inline, with `async` choosing between queuing and
 * running immediately.
 */
package com.zenrimex.cloud.jrtc;

interface Scheduler {
    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delay);

    void removeCallbacks(Runnable runnable);

    void postOrRun(Runnable runnable, boolean async);

    void postOrRunDelayed(Runnable runnable, boolean async, long delay);
}
