/*
 * Tests file upload and download through JCStorage on a logged-in client. One callback appends
 * progress to `updates` and final outcomes to `results`. result() waits for the final item whose
 * operation id matches, so concurrent transfers can be told apart. Files are written with seeded
 * random bytes into the app cache, and downloads are compared with them byte for byte. The last
 * test replaces the client with one that never started, then creates a working one again so
 * tearDown has a client to log out and destroy.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrimex.cloud.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class JCStorageTest {
    /**
     * Every progress report, in arrival order; the last one is expected to be 100.
     */
    private final List<JCStorageItem> updates = new CopyOnWriteArrayList<>();
    /**
     * One item per finished, failed or cancelled transfer.
     */
    private final List<JCStorageItem> results = new CopyOnWriteArrayList<>();
    private final JCClientCallback clientCallback = new JCClientCallback() {
        public void onLogin(boolean result, int reason) {}
        public void onLogout(int reason) {}
        public void onClientStateChange(int state, int oldState) {}
    };
    private final JCStorageCallback storageCallback = new JCStorageCallback() {
        public void onFileUpdate(JCStorageItem item) { updates.add(item); }
        public void onFileResult(JCStorageItem item) { results.add(item); }
    };
    private JCClient client;
    private JCStorage storage;
    private File dir;

    @Before
    public void setUp() {
        client = JCClient.create(RuntimeEnvironment.getApplication(), "app-key", clientCallback, null);
        client.login("storage-a", "secret", null, null);
        Await.until("login", () -> client.getState() == JCClient.STATE_LOGINED);
        storage = JCStorage.create(client, storageCallback);
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    @After
    public void tearDown() {
        JCStorage.destroy();
        Await.settle(20);
        if (client.getState() != JCClient.STATE_IDLE) {
            client.logout();
            Await.until("logout", () -> client.getState() == JCClient.STATE_IDLE);
        }
        JCClient.destroy();
        Await.settle(20);
    }

    private byte[] file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // The size is the seed, so a file of a given size always has the same content.
        new Random(size).nextBytes(bytes);
        Files.write(new File(dir, name).toPath(), bytes);
        return bytes;
    }

    private JCStorageItem result(JCStorageItem item) {
        // The operation id pairs a result with its request, since results of different transfers
        // can arrive in any order.
        Await.until("result of " + item.getOperationId(), () -> results.stream().anyMatch(r -> r.getOperationId() == item.getOperationId()));
        return results.stream().filter(r -> r.getOperationId() == item.getOperationId()).findFirst().get();
    }

    private String upload(String name, int seconds) {
        // `seconds` is the expiry of the uploaded file and the cookie is 0; the upload must end OK
        // for the uri to be usable.
        JCStorageItem done = result(storage.uploadFileByExpireTime(new File(dir, name).getPath(), seconds, 0));
        assertEquals(JCStorage.ITEM_STATE_OK, done.getState());
        return done.getUri();
    }

    /** An upload reports its progress and ends with the file's uri; downloading it gives the same bytes. */
    @Test
    public void uploadAndDownload() throws Exception {
        byte[] bytes = file("up.bin", 200_000);
        // The cookie 7 given here is handed back on the result item.
        JCStorageItem item = storage.uploadFileByExpireTime(new File(dir, "up.bin").getPath(), 3600, 7);
        assertEquals(JCStorage.ITEM_STATE_TRANSFERRING, item.getState());
        JCStorageItem done = result(item);
        assertEquals(JCStorage.ITEM_STATE_OK, done.getState());
        assertEquals(7, done.getCookie());
        assertEquals(bytes.length, done.getFileSize());
        assertFalse(done.getUri().isEmpty());
        // At least one report falls strictly between 0 and 100, so progress is reported during the
        // transfer and not only at the end.
        assertTrue(updates.stream().anyMatch(u -> u.getProgress() > 0 && u.getProgress() < 100));
        assertEquals(100, updates.get(updates.size() - 1).getProgress());

        File saved = new File(dir, "down.bin");
        JCStorageItem down = result(storage.downloadFile(done.getUri(), saved.getPath(), 8));
        assertEquals(JCStorage.ITEM_STATE_OK, down.getState());
        assertEquals(JCStorage.DIRECTION_DOWNLOAD, down.getDirection());
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    /** A cancelled upload or download stops: no result but the cancel, and no downloaded file. */
    @Test
    public void cancelStopsTheTransfer() throws Exception {
        // 2,000,000 bytes keeps the transfer running long enough for the cancel to land before it
        // ends.
        file("big.bin", 2_000_000);
        JCStorageItem up = storage.uploadFileByExpireTime(new File(dir, "big.bin").getPath(), 3600, 9);
        assertTrue(storage.cancelFileByCookie(9));
        // The first cancel consumes the transfer with cookie 9; a second finds nothing and returns
        // false.
        assertFalse("only once", storage.cancelFileByCookie(9));
        assertEquals(JCStorage.ITEM_STATE_CANCEL, result(up).getState());

        // A full upload of the same file gives a real uri for the download cancel.
        String uri = upload("big.bin", 3600);
        File saved = new File(dir, "big-down.bin");
        JCStorageItem down = storage.downloadFile(uri, saved.getPath(), 0);
        assertTrue(storage.cancelFile(down));
        // The settle lets any late result arrive before the results are counted.
        Await.settle(400);
        assertEquals(JCStorage.ITEM_STATE_CANCEL, result(down).getState());
        // Three results: the cancelled upload, the completed upload and the cancelled download.
        assertEquals(3, results.size());
        assertFalse(saved.exists());
    }

    /** No file to upload or no client logged in: refused; an unknown or expired uri: the download fails. */
    @Test
    public void failures() throws Exception {
        // A path with no file is refused at once with null, and no result follows.
        assertNull(storage.uploadFileByExpireTime(new File(dir, "none.bin").getPath(), 60, 0));
        file("short.bin", 1000);
        // An expiry of 1 second, so after the 1100 ms sleep below the uri has expired.
        String shortLived = upload("short.bin", 1);

        // Appending a suffix makes a uri the server does not know, which fails with REASON_OTHER
        // rather than REASON_EXPIRE.
        JCStorageItem unknown = result(storage.downloadFile(shortLived + "-unknown", new File(dir, "u.bin").getPath(), 0));
        assertEquals(JCStorage.ITEM_STATE_FAIL, unknown.getState());
        assertEquals(JCStorage.REASON_OTHER, unknown.getReason());

        Thread.sleep(1100);
        JCStorageItem expired = result(storage.downloadFile(shortLived, new File(dir, "e.bin").getPath(), 0));
        assertEquals(JCStorage.ITEM_STATE_FAIL, expired.getState());
        assertEquals(JCStorage.REASON_EXPIRE, expired.getReason());

        client.logout();
        Await.until("logout", () -> client.getState() == JCClient.STATE_IDLE);
        // Once logged out, both directions are refused synchronously.
        assertNull(storage.uploadFileByExpireTime(new File(dir, "short.bin").getPath(), 60, 0));
        assertNull(storage.downloadFile(shortLived, new File(dir, "e.bin").getPath(), 0));

        // Storage made on a client that failed to start refuses transfers and is destroyed quietly.
        JCStorage.destroy();
        JCClient.destroy();
        Await.settle(20);
        JCClient.CreateParam broken = new JCClient.CreateParam(RuntimeEnvironment.getApplication());
        // The info dir is placed under a regular file, so it cannot be created and the client
        // stays in STATE_NOT_INIT.
        broken.sdkInfoDir = new File(dir, "short.bin").getPath() + "/info";
        client = JCClient.create(RuntimeEnvironment.getApplication(), "app-key", clientCallback, broken);
        assertEquals(JCClient.STATE_NOT_INIT, client.getState());
        storage = JCStorage.create(client, storageCallback);
        assertNull(storage.uploadFileByExpireTime(new File(dir, "short.bin").getPath(), 60, 0));
        assertNull(storage.downloadFile(shortLived, new File(dir, "e.bin").getPath(), 0));
        // Destroying storage made on a client that never started must not throw.
        JCStorage.destroy();
        Await.settle(20);
        // A fresh client replaces the broken one so tearDown can log out and destroy it as usual.
        client = JCClient.create(RuntimeEnvironment.getApplication(), "app-key", clientCallback, null);
    }
}
