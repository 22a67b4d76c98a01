/*
 * Checks JCConfig.Call against a client logged in as config-a. The one test saves the starting
 * values, flips video ARS and smooth mode, promotes and then disables an audio and a video codec,
 * and restores the saved values, so other tests see unchanged call settings. tearDown calls
 * JCConfig.destory before logging out and destroying the client.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrimex.cloud.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JCConfigTest {
    private JCClient client;

    @Before
    public void setUp() {
        client = JCClient.create(RuntimeEnvironment.getApplication(), "app-key", new JCClientCallback() {
            @Override
            public void onLogin(boolean result, int reason) {
            }

            @Override
            public void onLogout(int reason) {
            }

            @Override
            public void onClientStateChange(int state, int oldState) {
            }
        }, null);
        assertTrue(client.login("config-a", "secret", null, null));
        Await.until("login", () -> client.getState() == JCClient.STATE_LOGINED);
    }

    @After
    public void tearDown() {
        JCConfig.destory();
        client.logout();
        Await.until("logout", () -> client.getState() == JCClient.STATE_IDLE);
        JCClient.destroy();
        Await.settle(20);
    }

    /** Each setter reaches the call settings and saves the provision; the getters read them back. */
    @Test
    public void setAndReadBack() {
        // The starting values are saved so that disabling and the final setters can be compared
        // against them and can restore them.
        JCConfig.Call config = JCConfig.create().call;
        boolean ars = config.getVideoArs();
        boolean smooth = config.getVideoSmoothMode();
        String[] audio = config.getEnableAudioCodec();
        String[] video = config.getEnableVideoCodec();

        assertTrue(config.setVideoArs(!ars));
        assertTrue(config.setVideoSmoothMode(!smooth));
        // A second create returns settings that already show the changes made through config.
        JCConfig.Call other = JCConfig.create().call;
        assertEquals("another create() reads the same settings", !ars, other.getVideoArs());
        assertEquals(!smooth, other.getVideoSmoothMode());

        assertTrue(config.setAudioCodecEnable("AMR-WB", true));
        // Enabling a codec and giving it priority 0 puts it first in the enabled list.
        assertTrue(config.setAudioCodecByPriority("AMR-WB", (short) 0));
        assertEquals("AMR-WB", config.getEnableAudioCodec()[0]);
        assertTrue(config.setVideoCodecEnable("H263-1998", true));
        assertTrue(config.setVideoCodecByPriority("H263-1998", (short) 0));
        assertEquals("H263-1998", config.getEnableVideoCodec()[0]);

        assertTrue(config.setAudioCodecEnable("AMR-WB", false));
        assertTrue(config.setVideoCodecEnable("H263-1998", false));
        // After both codecs are disabled, the enabled lists match the saved ones, which assumes
        // neither codec was enabled at the start.
        assertArrayEquals(audio, config.getEnableAudioCodec());
        assertArrayEquals(video, config.getEnableVideoCodec());
        assertTrue("a disabled codec stays supported", Arrays.asList(config.getSupportAudioCodec()).contains("AMR-WB"));
        assertTrue(Arrays.asList(config.getSupportVideoCodec()).contains("H263-1998"));

        // Restores the saved video settings.
        assertTrue(config.setVideoArs(ars));
        assertTrue(config.setVideoSmoothMode(smooth));
    }
}
