/*
 * Tests JCLog against a JCClient created before each test and destroyed after it. Info and error
 * lines must reach the engine's mtc.log with their level tag, and debug lines must not. uploadLog
 * must leave an archive whose request names the log folder and holds a copy of the log. A second
 * test destroys the client first and checks that logging and uploading then do nothing. Each test
 * tags its lines with a nanoTime mark, so lines left in the log by earlier runs cannot satisfy the
 * assertions.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.zenrimex.cloud.testing.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class JCLogTest {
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

    @Before
    public void setUp() {
        JCClient.create(RuntimeEnvironment.getApplication(), "app-key", callback, null);
    }

    @After
    public void tearDown() {
        JCClient.destroy();
        // Waits briefly after destroy so that the next test's create does not overlap the
        // teardown.
        Await.settle(20);
    }

    private static String read(File file) throws IOException {
        // A missing file reads as an empty string, so the contains and line checks below fail as
        // assertions instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    /** The engine's log line that ends with the given text, or "" when there is none. */
    private static String line(String log, String end) {
        // Splits on newline only, and the first line whose end matches is returned, so the
        // expected tail must include the run's mark to be unique.
        for (String l : log.split("\n")) {
            if (l.endsWith(end)) {
                return l;
            }
        }
        return "";
    }

    @Test
    public void logLinesReachTheEngineAndUploadCommitsTheLogFolder() throws Exception {
        // nanoTime makes the mark differ on each run, so lines from earlier runs in the same
        // mtc.log do not match.
        String mark = "mark-" + System.nanoTime();
        JCLog.info("LogTest", "info %s", mark);
        JCLog.error("LogTest", "error %s", mark);
        JCLog.debug("LogTest", "debug %s", mark);
        File logDir = new File(MtcCliCfg.Mtc_CliCfgGetLogDir());
        String log = read(new File(logDir, "mtc.log"));
        // The expected tail holds the level, the JCSDK tag and a JCLogInfo-2.3.3 prefix before the
        // tag and message, so a change in that prefix fails these checks.
        assertTrue(line(log, " INFO JCSDK: JCLogInfo-2.3.3:LogTest info " + mark).length() > 0);
        assertTrue(line(log, " ERROR JCSDK: JCLogError-2.3.3:LogTest error " + mark).length() > 0);
        assertEquals("the default level, info, keeps debug lines out", "", line(log, ":LogTest debug " + mark));

        assertTrue(JCLog.uploadLog("memo " + mark));
        File archive = null;
        // Scans each folder in acv, next to the log folder, and keeps one whose request.json holds
        // this run's memo, so archives from earlier uploads are ignored.
        for (File f : new File(logDir.getParentFile(), "acv").listFiles()) {
            if (read(new File(f, "request.json")).contains("memo " + mark)) {
                archive = f;
            }
        }
        assertNotNull("archive kept by the server", archive);
        assertTrue(archive.getName().startsWith("JCLog-") && archive.getName().endsWith(".tgz"));
        JSONObject request = new JSONObject(read(new File(archive, "request.json")));
        // The request's Paths array must name the log folder as its first entry.
        assertEquals(logDir.getPath(), request.getJSONArray("Paths").getString(0));
        // The archive keeps the log under the log folder's own name, and that copy must include
        // the info line.
        assertTrue(read(new File(archive, logDir.getName() + "/mtc.log")).contains("LogTest info " + mark));
    }

    /** Once the SDK is torn down, as before it is initialised, lines stay off the engine's log and upload fails. */
    @Test
    public void uninitialisedSdkNeitherLogsToTheEngineNorUploads() throws Exception {
        // setUp has already created a client, so destroying it here puts the SDK into the
        // uninitialised state this test needs.
        JCClient.destroy();
        Await.settle(20);
        String mark = "late-" + System.nanoTime();
        JCLog.info("LogTest", "info %s", mark);
        assertFalse(read(new File(MtcCliCfg.Mtc_CliCfgGetLogDir(), "mtc.log")).contains(mark));
        assertFalse(JCLog.uploadLog("memo " + mark));
    }
}
