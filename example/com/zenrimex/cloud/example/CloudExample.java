/*
 * Drives the SDK through a full session on one thread. It creates a client, logs the callee
 * account in and out, then logs in as the caller. It places a call and hangs up once the call is
 * talking, then sends a one-to-one message and waits for it to arrive. Finally it logs out and
 * destroys the client. Every request answers asynchronously, so each one is followed by waitFor,
 * which pumps the main looper until the state or flag it watches changes or five seconds pass. The
 * call and media device are destroyed before the message channel is created, and the client is
 * destroyed last.
 */
package com.zenrimex.cloud.example;

import android.content.Context;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCCallCallback;
import com.zenrimex.cloud.JCCallItem;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.JCClientCallback;
import com.zenrimex.cloud.JCMediaDevice;
import com.zenrimex.cloud.JCMediaDeviceCallback;
import com.zenrimex.cloud.JCMediaDeviceVideoCanvas;
import com.zenrimex.cloud.JCMessageChannel;
import com.zenrimex.cloud.JCMessageChannelCallback;
import com.zenrimex.cloud.JCMessageChannelConversation;
import com.zenrimex.cloud.JCMessageChannelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * What an app does with the SDK, printing each callback: create the client, log in, make one call,
 * send a message (to oneself, so that it comes back), log out. It runs on Robolectric, the Android host here (see
 * the README for the command).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudExample {

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // These callbacks only print. Progress is read back through getState in the waitFor
        // conditions, not from the callbacks.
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

        // Bob's device logged in once, so the server knows his account; he answers calls.
        client.login("example-bob", "bob-password", null, null);
        // Waiting for STATE_LOGINED means logout is only asked of a client that has logged in, and
        // the IDLE wait that follows lets the second login start from a stopped client.
        waitFor(() -> client.getState() == JCClient.STATE_LOGINED);
        client.logout();
        waitFor(() -> client.getState() == JCClient.STATE_IDLE);

        client.login("example-alice", "alice-password", null, null);
        waitFor(() -> client.getState() == JCClient.STATE_LOGINED);

        JCMediaDevice device = JCMediaDevice.create(client, new JCMediaDeviceCallback() {
            @Override
            public void onCameraUpdate() {
            }

            @Override
            public void onAudioOutputTypeChange(int audioRouteType) {
                System.out.println("onAudioOutputTypeChange " + audioRouteType);
            }

            @Override
            public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {
            }

            @Override
            public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {
            }

            @Override
            public void onVideoError(JCMediaDeviceVideoCanvas canvas) {
            }
        });
        // A final holder that the callback can set and the waitFor lambda can read, since captured
        // locals must be effectively final; both run on this thread while the looper idles.
        AtomicBoolean ended = new AtomicBoolean();
        JCCall call = JCCall.create(client, device, new JCCallCallback() {
            @Override
            public void onCallItemAdd(JCCallItem item) {
                System.out.println("onCallItemAdd to=" + item.getUserId());
            }

            @Override
            public void onCallItemRemove(JCCallItem item, int reason, String reasonText) {
                System.out.println("onCallItemRemove reason=" + reason);
                // Only one call item is ever added in this run, so its removal, whatever the
                // reason, marks the end of the call.
                ended.set(true);
            }

            @Override
            public void onCallItemUpdate(JCCallItem item, JCCallItem.ChangeParam changeParam) {
                System.out.println("onCallItemUpdate state=" + item.getState());
            }

            @Override
            public void onMessageReceive(String type, String content, JCCallItem item) {
            }

            @Override
            public void onMissedCallItem(JCCallItem item) {
            }

            @Override
            public void onDtmfReceived(JCCallItem item, int dtmf) {
            }
        });
        call.call("example-bob", false, null);
        // getActiveCallItem is checked for null first, since no item exists until the engine
        // reports one, and && keeps getState from being called on null.
        waitFor(() -> call.getActiveCallItem() != null
                && call.getActiveCallItem().getState() == JCCall.STATE_TALKING);
        // Hangs up with the item that was just seen talking; the end of the call is not assumed
        // but awaited through the removal callback.
        call.term(call.getActiveCallItem(), JCCall.REASON_NONE, "");
        waitFor(ended::get);
        JCCall.destroy();
        JCMediaDevice.destroy();

        // Same holder pattern as the call flag, set from onMessageRecv and read by the waitFor
        // lambda.
        AtomicBoolean received = new AtomicBoolean();
        // The channel returned by create is not kept: sendMessage is chained on it, and teardown
        // goes through the static destroy.
        JCMessageChannel.create(client, new JCMessageChannelCallback() {
            @Override
            public void onMessageSendUpdate(JCMessageChannelItem item) {
                System.out.println("onMessageSendUpdate state=" + item.getState() + " id=" + item.getServerMessageId());
            }

            @Override
            public void onMessageRecv(JCMessageChannelItem item) {
                System.out.println("onMessageRecv from=" + item.getUserId() + " text=" + item.getText());
                received.set(true);
            }

            @Override
            public void onMessageListRecv(List<JCMessageChannelItem> items) {
            }

            @Override
            public void onRefreshConversation(int operationId, boolean result, List<JCMessageChannelConversation> conversations, int reason, long updateTime, String serverUid) {
            }

            @Override
            public void onFetchMessageResult(int operationId, boolean result, int reason) {
            }

            @Override
            public void onMarkReadResult(int operationId, boolean result, int reason) {
            }

            @Override
            public void onMarkRecvResult(int operationId, boolean result, int reason) {
            }

            @Override
            public void onReceiveMarkRead(String serverUid, long messageId) {
            }

            @Override
            public void onReceiveMarkRecv(String serverUid, long messageId) {
            }

            @Override
            public void onDrawBackMessageResult(int operationId, boolean result, int reason) {
            }
        }).sendMessage(JCMessageChannel.TYPE_1TO1, client.getUserId(), "text", "Hello", null, 0, false, null);
        // Waits for the message to arrive rather than for onMessageSendUpdate, so the step only
        // passes once the full round trip completes.
        waitFor(received::get);
        JCMessageChannel.destroy();

        // Logout is awaited down to STATE_IDLE before destroy, so the client is torn down from a
        // stopped state.
        client.logout();
        waitFor(() -> client.getState() == JCClient.STATE_IDLE);
        JCClient.destroy();
        // A condition that is never true just pumps the looper for 100 ms, letting callbacks
        // queued during teardown run; the false result is ignored.
        waitFor(() -> false, 100);
    }

    /** Callbacks come on the main looper: an app's main thread runs it, here the example does. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each step gets 5000 ms; a step that times out stops the run with an exception instead of
        // hanging.
        if (!waitFor(done, 5000)) {
            throw new IllegalStateException("no answer from the engine");
        }
    }

    /**
     * Idles the main looper before each check, so queued callbacks have run when the condition is
     * read. With 10 ms sleeps, 5000 ms allows roughly 500 checks. With millis of 0 or less the
     * loop never runs, and false is returned without any check.
     */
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
