/*
 * Checks that ZmfVideo's built-in H.264/H.265 codecs run on Android MediaCodec under Robolectric.
 * setUp lists one encoder and one decoder for AVC and HEVC, makes them copy input to output,
 * clears the cached codec lists, and writes a codec configuration into native memory. The single
 * test initializes ZmfVideo and creates, resets, feeds and deletes an encoder and a decoder
 * through the Zmf codec calls. It then terminates and checks that the built-in names are gone.
 * tearDown terminates again and frees the native text.
 */
package com.cyvabex.cloud.zmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaCodecList;

import sun.misc.Unsafe;

/**
 * The built-in H.264/H.265 codecs on Android's MediaCodec. The native library registers nothing
 * and creates the codecs itself; here the test plays the library: it creates, configures, feeds and
 * deletes them through Zmf's codec entry points, with a configuration in the stand-in's form.
 */
@RunWith(RobolectricTestRunner.class)
public class ZmfCodecTest {
    /**
     * The one color format every listed codec advertises.
     */
    private static final int YUV420_PLANAR = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    /**
     * Native address of the configuration text; allocated in each setUp and freed in each
     * tearDown.
     */
    private long config;

    @Before
    public void setUp() throws Exception {
        for (String mime : new String[] { MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC }) {
            // "video/avc" gives "avc" and "video/hevc" gives "hevc", so each type gets its own
            // encoder and decoder name.
            String name = mime.endsWith("avc") ? "avc" : "hevc";
            ShadowMediaCodecList.addCodec(codec("OMX.qcom.video.encoder." + name, mime, true));
            ShadowMediaCodecList.addCodec(codec("OMX.qcom.video.decoder." + name, mime, false));
            // the device's codecs pass their input through: created by name (encoder), by type (decoder)
            ShadowMediaCodec.addEncoder("OMX.qcom.video.encoder." + name, new CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
            // In both configs the input and output buffers are 1 << 16 = 65536 bytes, large enough
            // for the 38016-byte frame fed to the encoder.
            ShadowMediaCodec.addDecoder(mime, new CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        }
        // the device's codec list is read once per process; this device is a new one
        H264Codec.H264_CODEC_INFO_LIST = null;
        // The counts are reset along with the lists, so both codec types are looked up again from
        // the shadow list.
        H264Codec.H264_CODEC_INFO_COUNT = 0;
        H265Codec.H265_CODEC_INFO_LIST = null;
        H265Codec.H265_CODEC_INFO_COUNT = 0;
        // The 176×144 size set here matches the frame buffer the test hands to the encoder.
        config = nativeText("video.width=176\nvideo.height=144\nvideo.maxFramerate=15\nvideo.startBitrate=300\n"
                + "video.H264.profile=Baseline\nvideo.qpMin=10\nvideo.qpMax=40\n");
    }

    @After
    public void tearDown() throws Exception {
        ZmfVideo.terminate();
        // Releases the block from allocateMemory; it is freed once per test, matching the one
        // allocation in setUp.
        unsafe().freeMemory(config);
    }

    @Test
    public void builtinCodecsEncodeAndDecodeThroughMediaCodec() {
        // Codec classes come into being with ZmfVideo.initialize and, as the end of the test
        // checks, go away with terminate.
        ZmfVideo.initialize(RuntimeEnvironment.getApplication());
        // Every built-in name must map to ZmfMediaCodec and report a registered class.
        for (String name : Zmf.BUILTIN_CODECS) {
            assertEquals(ZmfMediaCodec.class, Zmf.codecGetClass(name));
            assertTrue(Zmf.codecHasClass(name));
        }

        Object encoder = Zmf.codecNew(Zmf.BUILTIN_ENCODER_H264, 1, config);
        assertEquals(0, Zmf.codecReset(encoder, config));
        // 176 * 144 * 3 / 2 = 38016 bytes: a full 25344-byte luma plane plus two 6336-byte
        // quarter-size chroma planes, one planar 4:2:0 frame.
        assertEquals(0, Zmf.codecDo(encoder, ByteBuffer.allocateDirect(176 * 144 * 3 / 2), 0, 90, true));
        assertEquals(176, Zmf.codecGet(encoder, 4));

        Object decoder = Zmf.codecNew(Zmf.BUILTIN_DECODER_H264, 2, config);
        // Both codecSet calls come before codecReset, and each must return 0.
        assertEquals(0, Zmf.codecSet(decoder, 10, new byte[] { 0x67, 0x42 }));
        assertEquals(0, Zmf.codecSet(decoder, 11, new byte[] { 0x68, 0x4e }));
        assertEquals(0, Zmf.codecReset(decoder, config));
        // The decoder takes a heap-backed buffer made by wrap, unlike the direct buffer given to
        // the encoder.
        assertEquals(0, Zmf.codecDo(decoder, ByteBuffer.wrap(new byte[] { 0, 0, 0, 1, 0x65, 1, 2, 3 }), 0, 90, true));

        Zmf.codecDelete(encoder);
        Zmf.codecDelete(decoder);
        // Terminate runs again in tearDown, so a second call after this one must be harmless.
        ZmfVideo.terminate();
        // After terminate, the H.264 encoder name has neither a class nor a registration.
        assertFalse(Zmf.codecHasClass(Zmf.BUILTIN_ENCODER_H264));
        assertNull(Zmf.codecGetClass(Zmf.BUILTIN_ENCODER_H264));
    }

    /**
     * Builds a codec description with one capability set: the given MIME type, the encoder flag,
     * and the planar YUV color format only.
     */
    private static MediaCodecInfo codec(String name, String mime, boolean encoder) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(encoder)
                        .setColorFormats(new int[] { YUV420_PLANAR }).build())
                .build();
    }

    /** NUL-terminated text in native memory, as the library holds a codec's configuration. */
    private static long nativeText(String text) throws Exception {
        // The trailing NUL adds one byte, so "ab" becomes 3 bytes; the config text is ASCII, so
        // each character takes one byte.
        byte[] bytes = (text + "\0").getBytes(StandardCharsets.UTF_8);
        long address = unsafe().allocateMemory(bytes.length);
        // allocateMemory does not clear the block, so every byte, the NUL included, is written
        // here.
        for (int i = 0; i < bytes.length; ++i) {
            unsafe().putByte(address + i, bytes[i]);
        }
        return address;
    }

    private static Unsafe unsafe() throws Exception {
        // Unsafe is reached through its private static field; getUnsafe would refuse a caller not
        // loaded by the boot loader.
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (Unsafe) f.get(null);
    }
}
