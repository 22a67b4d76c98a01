/*
 * Drives MtcApi login and logout and watches the outcome through local broadcasts. setUp
 * initializes MtcApi and registers one receiver for the login-ok, login-failed and logged-out
 * actions, and each received action is appended to a shared list in arrival order. The tests wait
 * on that list, so a test's later checks read positions in it. tearDown unregisters the receiver
 * and destroys MtcApi, so every test starts from a new init.
 */
package com.cyvabex.cloud.lemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

import com.zenrimex.cloud.testing.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MtcApiTest {
    /**
     * Copy-on-write, so the receiver can append while a waiting condition iterates the list.
     */
    private final List<String> broadcasts = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getAction());
        }
    };
    private LocalBroadcastManager manager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Init with a null second argument must report success, or no test can log in.
        assertTrue(MtcApi.init(context, null));
        manager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter(MtcApi.MtcLoginOkNotification);
        filter.addAction(MtcApi.MtcLoginDidFailNotification);
        filter.addAction(MtcApi.MtcDidLogoutNotification);
        manager.registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        manager.unregisterReceiver(receiver);
        // Destroying MtcApi after unregistering means the next test's init starts with no client
        // left over.
        MtcApi.destroy();
    }

    private static JSONObject password(String password) throws Exception {
        // Every login in these tests sends this JSON with the given password and the fixed app key
        // "app".
        return new JSONObject().put(MtcApi.KEY_PASSWORD, password).put(MtcApi.KEY_APP_KEY, "app");
    }

    /** A new user name is created on the server on the way; logout stops and closes the client. */
    @Test
    public void loginCreatesTheAccountThenLogsOut() throws Exception {
        assertTrue(MtcApi.login("mtcapi-user", password("secret")));
        Await.until("login ok", () -> broadcasts.contains(MtcApi.MtcLoginOkNotification));
        assertEquals(2, MtcCli.Mtc_CliGetState());
        // A second login on the same user while still logged in returns false rather than starting
        // another attempt.
        assertFalse("a second login while logged in is refused", MtcApi.login("mtcapi-user", null));

        assertEquals(0, MtcApi.logout());
        Await.until("logout", () -> broadcasts.contains(MtcApi.MtcDidLogoutNotification));
        // After the logout broadcast, the client state read here has dropped below zero.
        assertTrue(MtcCli.Mtc_CliGetState() < 0);
        assertFalse(broadcasts.contains(MtcApi.MtcLoginDidFailNotification));
    }

    /** A wrong password fails the login, reported only after the retry delay. */
    @Test
    public void wrongPasswordFailsAfterTheDelay() throws Exception {
        assertTrue(MtcApi.login("mtcapi-pw", password("right")));
        Await.until("login ok", () -> broadcasts.contains(MtcApi.MtcLoginOkNotification));
        MtcApi.logout();
        Await.until("logout", () -> broadcasts.contains(MtcApi.MtcDidLogoutNotification));

        assertTrue(MtcApi.login("mtcapi-pw", password("wrong")));
        // Shortly after the wrong-password login, no failure has been broadcast yet.
        Await.settle(100);
        assertFalse(broadcasts.contains(MtcApi.MtcLoginDidFailNotification));
        // Advancing the main looper's clock by 5 seconds releases the failure broadcast, so it is
        // posted with a delay rather than sent at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(broadcasts.contains(MtcApi.MtcLoginDidFailNotification));
        assertTrue(MtcApi.login("mtcapi-pw", password("right")));
        // The list so far is [login ok, logout, login failed], so the first login-ok sits at index
        // 0; a last index above 1 can only come from a new one.
        Await.until("login ok again", () -> broadcasts.lastIndexOf(MtcApi.MtcLoginOkNotification) > 1);
        MtcApi.logout();
        // The first logout sits at index 1, so an index above 1 means a second logout arrived.
        Await.until("logout again", () -> broadcasts.lastIndexOf(MtcApi.MtcDidLogoutNotification) > 1);
    }
}
