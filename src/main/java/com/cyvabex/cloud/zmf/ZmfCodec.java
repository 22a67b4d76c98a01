package com.cyvabex.cloud.zmf;

import java.nio.ByteBuffer;

/**
 * A codec that the native library runs through Java, registered by name with
 * {@link Zmf#codecRegister(String, Class)}. The library creates one per stream (Zmf.codecNew), sets
 * it up with its configuration, feeds it with enqueue and gets its output through codecDone.
 */
public abstract class ZmfCodec {
    /**
     * Set only by init. Read back by isEncoder and codecDone.
     */
    private boolean mEncoder;
    private long mHandle;
    private long mConfig;

    /**
     * Called once after creation: whether it encodes, the format name (H264, H265, ...), the
     * library's handle of this codec and its configuration.
     */
    protected int init(boolean encode, String name, long handle, long config) {
        mEncoder = encode;
        mHandle = handle;
        mConfig = config;
        return 0;
    }

    protected boolean isEncoder() {
        return mEncoder;
    }

    /** (Re)configures the codec from the library's configuration. */
    protected abstract int reset(long config);

    protected abstract int set(int key, int value);

    protected abstract int set(int key, byte[] value);

    protected abstract int get(int key);

    protected abstract int get(int key, byte[] value);

    /** Takes one input unit: a raw frame for an encoder, a coded frame for a decoder. */
    protected abstract int enqueue(ByteBuffer buffer, long timeStamp, long countTick, boolean valid);

    protected abstract int release();

    /** Hands one output unit back to the library. */
    protected void codecDone(ByteBuffer buffer, int len, long timeStamp, boolean valid) {
        // The handle and configuration received in init go back unchanged, so the library can tell
        // which codec produced the output.
        Zmf.codecDoCallback(mHandle, mConfig, buffer, len, timeStamp, valid);
    }

    /** An integer of the library's configuration, e.g. "video.width". */
    protected int configGetInt(long config, String key) {
        // config is the value passed in, which need not be the one stored by init.
        return Zmf.codecParametersGetInt(config, key);
    }

    /** A string of the library's configuration, e.g. "video.H264.profile". */
    protected String configGetString(long config, String key) {
        return Zmf.codecParametersGetString(config, key);
    }
}
