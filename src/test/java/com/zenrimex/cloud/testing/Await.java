package com.zenrimex.cloud.testing;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

/**
 * The stand-in engine answers from its own thread and the SDK hands its callbacks to the main
 * looper: a test waits for a condition while letting the main looper run what was posted.
 */
public final class Await {
    private Await() {
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idle first, so callbacks already posted count before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // This is checked after the condition, so a condition met on the last pass still
            // passes; the limit is 5000 ms of wall time.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the engine and the main looper run for a while, for checks that nothing arrives. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        // Runs what was posted during the last sleep; with millis of zero or less, only this idle
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
