package com.zenrimex.cloud.example;

import android.content.Context;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.JCClientCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What an app does with the SDK, printing each callback: create the client, log in, log out. It
 * runs on Robolectric, the Android host here (see the README for the command).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudExample {

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        JCClient client = JCClient.create(context, "example-app-key", new JCClientCallback() {
            @Override
            public void onLogin(boolean result, int reason) {
                System.out.println("onLogin result=" + result + " reason=" + reason);
            }

            @Override
            public void onLogout(int reason) {
                System.out.println("onLogout reason=" + reason);
            }

            @Override
            public void onClientStateChange(int state, int oldState) {
                System.out.println("onClientStateChange " + oldState + " -> " + state);
            }
        }, null);

        client.login("example-alice", "alice-password", null, null);
        waitFor(() -> client.getState() == JCClient.STATE_LOGINED);

        client.logout();
        waitFor(() -> client.getState() == JCClient.STATE_IDLE);
        JCClient.destroy();
        waitFor(() -> false, 100);
    }

    /** Callbacks come on the main looper: an app's main thread runs it, here the example does. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        if (!waitFor(done, 5000)) {
            throw new IllegalStateException("no answer from the engine");
        }
    }

    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
