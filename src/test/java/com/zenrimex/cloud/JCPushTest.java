/*
 * Checks when push data given to JCPush reaches the engine: held until a login, passed on at once
 * while logged in, and not repeated on a later login. Delivery is measured by counting lines that
 * the engine writes to mtc.log for Mtc_CliSetPushParm. Each payload is made unique with
 * System.nanoTime, so lines from earlier tests in the same log are not counted. tearDown destroys
 * the push singleton before logging out and destroying the client.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.zenrimex.cloud.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class JCPushTest {
    private final JCClientCallback callback = new JCClientCallback() {
        @Override
        public void onLogin(boolean result, int reason) {
        }

        @Override
        public void onLogout(int reason) {
        }

        @Override
        public void onClientStateChange(int state, int oldState) {
        }
    };
    private JCClient client;
    private JCPush push;

    @Before
    public void setUp() {
        client = JCClient.create(RuntimeEnvironment.getApplication(), "app-key", callback, null);
        push = JCPush.create(client);
    }

    @After
    public void tearDown() {
        JCPush.destroy();
        if (client.getState() != JCClient.STATE_IDLE) {
            client.logout();
            Await.until("logout", () -> client.getState() == JCClient.STATE_IDLE);
        }
        JCClient.destroy();
        Await.settle(20);
    }

    /** The lines the engine logged for Mtc_CliSetPushParm calls with this text. */
    private static int sent(String data) {
        try {
            // The whole log is read on every call. A missing file counts as zero, and only lines
            // that end exactly with the payload match.
            File log = new File(MtcCliCfg.Mtc_CliCfgGetLogDir(), "mtc.log");
            String text = log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
            return (int) text.lines().filter(l -> l.endsWith(" Mtc_CliSetPushParm: " + data)).count();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String gcmInfo(String regId) {
        // nanoTime is appended to the reg id, so no two calls produce the same payload in the
        // shared log.
        return "{\"Notify.GCM.SenderId\":\"4711\",\"Notify.GCM.RegId\":\"" + regId + System.nanoTime() + "\"}";
    }

    @Test
    public void pushInfoIsHeldUntilLogin() {
        String data = gcmInfo("held-");
        push.addPushInfo(new JCPushTemplate(data));
        Await.settle(20);
        // Before login, the data is only stored.
        assertEquals("nothing is sent before login", 0, sent(data));

        assertTrue(client.login("push-a", "secret", null, null));
        Await.until("logged in", () -> client.getState() == JCClient.STATE_LOGINED);
        // After login the stored data goes out exactly once.
        Await.until("push info sent", () -> sent(data) == 1);
    }

    /** A logged in client hands the data on at once, and what was sent is not sent again on the next login. */
    @Test
    public void sentAtOnceWhenLoggedInAndOnlyOnce() {
        assertTrue(client.login("push-b", "secret", null, null));
        Await.until("logged in", () -> client.getState() == JCClient.STATE_LOGINED);
        String data = gcmInfo("now-");
        // This is checked without waiting, so while logged in the hand-over is done before
        // addPushTemplate returns.
        push.addPushTemplate(data);
        assertEquals(1, sent(data));

        client.logout();
        Await.until("logged out", () -> client.getState() == JCClient.STATE_IDLE);
        assertTrue(client.login("push-b", "secret", null, null));
        Await.until("logged in again", () -> client.getState() == JCClient.STATE_LOGINED);
        Await.settle(30);
        // The settle gives a second send time to appear; the count must still be 1 after logout
        // and a new login.
        assertEquals(1, sent(data));
    }
}
