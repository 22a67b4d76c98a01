/*
 * Drives JCClient's lifecycle under Robolectric: create and destroy, asynchronous login and
 * logout, and the checks login makes before the request is sent. Login and logout callbacks are
 * flattened into "login result reason" and "logout reason" strings in events, which the tests wait
 * for with Await.until. Each test starts from a freshly created client in STATE_IDLE; tearDown
 * logs out if needed, destroys the client and waits 20 ms.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenrimex.cloud.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class JCClientTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Only login and logout are recorded; state changes are read with getState instead.
     */
    private final JCClientCallback callback = new JCClientCallback() {
        @Override
        public void onLogin(boolean result, int reason) {
            events.add("login " + result + " " + reason);
        }

        @Override
        public void onLogout(int reason) {
            events.add("logout " + reason);
        }

        @Override
        public void onClientStateChange(int state, int oldState) {
        }
    };
    private JCClient client;

    @Before
    public void setUp() {
        client = JCClient.create(RuntimeEnvironment.getApplication(), "app-key", callback, null);
        // Every test starts from an idle client.
        assertEquals(JCClient.STATE_IDLE, client.getState());
    }

    @After
    public void tearDown() {
        if (client.getState() != JCClient.STATE_IDLE) {
            client.logout();
            Await.until("logout", () -> client.getState() == JCClient.STATE_IDLE);
        }
        JCClient.destroy();
        Await.settle(20);
    }

    @Test
    public void loginAndLogout() {
        assertTrue(client.login("client-user", "secret", null, null));
        // login returns at once with the client in STATE_LOGINING; the outcome arrives later
        // through onLogin.
        assertEquals(JCClient.STATE_LOGINING, client.getState());
        Await.until("onLogin", () -> events.contains("login true " + JCClient.REASON_NONE));
        assertEquals(JCClient.STATE_LOGINED, client.getState());
        assertEquals("client-user", client.getUserId());
        // A logged-in client also has a non-empty server uid.
        assertFalse(client.getServerUid().isEmpty());

        assertTrue(client.logout());
        Await.until("onLogout", () -> events.contains("logout " + JCClient.REASON_NONE));
        assertEquals(JCClient.STATE_IDLE, client.getState());
        // After logout the user id reads null.
        assertEquals(null, client.getUserId());
    }

    /** Once initialised, create hands back the same client; destroy tears it down. */
    @Test
    public void createReusesTheClientUntilDestroyed() {
        // While a client exists, create returns that same client even with another app key.
        assertSame(client, JCClient.create(RuntimeEnvironment.getApplication(), "other", callback, null));
        JCClient.destroy();
        Await.settle(20);
        // Once destroy has run and 20 ms have passed, the native client state reads -3.
        assertEquals(-3, com.cyvabex.cloud.lemon.MtcCli.Mtc_CliGetState());
        client = JCClient.create(RuntimeEnvironment.getApplication(), "app-key", callback, null);
        assertEquals(JCClient.STATE_IDLE, client.getState());

        // A create right after destroy gets a new client that still works once teardown has run.
        JCClient.destroy();
        // No settle after this destroy, yet create still returns a new instance, and login works
        // once 20 ms have passed.
        JCClient again = JCClient.create(RuntimeEnvironment.getApplication(), "app-key", callback, null);
        assertNotSame(client, again);
        client = again;
        Await.settle(20);
        assertTrue(client.login("client-again", "secret", null, null));
        Await.until("onLogin", () -> events.contains("login true " + JCClient.REASON_NONE));
    }

    @Test
    public void loginRules() {
        // These four requests are refused at once and the client stays idle: a leading underscore,
        // a 65-character id, an empty password and a 129-character password.
        assertFalse("first character", client.login("_bad", "secret", null, null));
        assertFalse("65 characters", client.login("a".repeat(65), "secret", null, null));
        assertFalse("empty password", client.login("client-rules", "", null, null));
        assertFalse("password over 128", client.login("client-rules", "p".repeat(129), null, null));
        assertEquals(JCClient.STATE_IDLE, client.getState());

        JCClient.LoginParam noCreate = new JCClient.LoginParam();
        noCreate.autoCreateAccount = false;
        // With autoCreateAccount false, an unknown user's request is still accepted and then fails
        // with REASON_NOUSER.
        assertTrue(client.login("client-unknown", "secret", null, noCreate));
        Await.until("no user", () -> events.contains("login false " + JCClient.REASON_NOUSER));
        assertEquals(JCClient.STATE_IDLE, client.getState());

        // Default login params create client-rules on first use, which the relogin checks below
        // need.
        assertTrue(client.login("client-rules", "secret", null, null));
        Await.until("onLogin", () -> events.contains("login true " + JCClient.REASON_NONE));
        client.logout();
        Await.until("onLogout", () -> client.getState() == JCClient.STATE_IDLE);
        // relogin with a wrong password is accepted and then fails with REASON_AUTH; with the
        // right one it reaches STATE_LOGINED.
        assertTrue(client.relogin("client-rules", "wrong", null, null));
        Await.until("auth", () -> events.contains("login false " + JCClient.REASON_AUTH));
        assertTrue(client.relogin("client-rules", "secret", null, null));
        Await.until("relogin", () -> client.getState() == JCClient.STATE_LOGINED);
        // Clearing events makes the next wait need a fresh onLogin, not the one from earlier.
        events.clear();
        assertTrue("a logged in client reports success again", client.login("client-rules", "secret", null, null));
        Await.until("onLogin again", () -> events.contains("login true " + JCClient.REASON_NONE));
    }
}
