package com.zenrimex.cloud.example;

import android.content.Context;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.JCClientCallback;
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
 * What an app does with the SDK, printing each callback: create the client, log in, send a message
 * (to oneself, so that it comes back), log out. It runs on Robolectric, the Android host here (see
 * the README for the command).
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

        AtomicBoolean received = new AtomicBoolean();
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
        waitFor(received::get);
        JCMessageChannel.destroy();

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
