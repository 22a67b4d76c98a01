/*
 * Wraps Android MediaCodec as a ZmfCodec for H264 and H265 streams, in two roles. An instance made
 * by the public constructor is a dispatcher: init picks an H264Codec or H265Codec delegate by
 * name, and the other overrides forward to it. An instance made by the named constructor does the
 * work. startMediaCodec stores a format, and the first enqueue creates, configures and starts the
 * codec, then spawns an output thread that drains results until mStarted is cleared; that thread
 * then stops and releases the codec. Caller ticks are queued per input frame and polled per output
 * frame, so each output carries its input's tick.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

@SuppressLint("NewApi")
public class ZmfMediaCodec extends ZmfCodec {

    // Override to setup MediaFormat at startup, instead of use startMediaCodec
    // - return <0 to handle exception in Codec
    protected int resetMediaCodec(long timestamp) {
        // The default reports failure, so reset fails unless a subclass overrides this.
        return -1;
    }

    // Trans buffer. Return transformed buffer for input, null means do not enqueue
    protected ByteBuffer onInputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, MediaCodec mediaCodec) {
        // With this default every dequeued input buffer ends enqueue with "onInputBuffer null". An
        // override must also set bufferInfo.size, because enqueue clears only the flags and passes
        // the size to queueInputBuffer.
        return null;
    }

    // Trans buffer. Return transformed buffer for output, null means nothing is delivered
    protected ByteBuffer onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        // Used only on the decoder path; returning null skips codecDone, but the frame is still
        // counted and its output buffer is released.
        return null;
    }

    // Notify output format changed
    protected void onOutputFormatChanged(MediaFormat mediaFormat) {
    }

    // Setup MediaFormat. The codec is started on the next enqueue with the MediaFormat
    // (codec-name is optional, start-flags is stored here)
    // - return 0 if OK, <0 to handle exception in Codec
    protected int startMediaCodec(MediaFormat mediaFormat, int codecFlags) {
        // Once the codec is running, a new format is ignored and success is reported.
        if (mStarted) {
            return 0;
        }
        mInputFormat = mediaFormat;
        // The flags travel inside the format, so enqueue can read them back with getInteger when
        // it calls configure.
        mInputFormat.setInteger(KEY_START_FLAGS, codecFlags);
        return 0;
    }

    // Stop input and wait for the output thread to stop the codec
    // - return 0 if OK, <0 to handle exception in Codec
    protected int stopMediaCodec() {
        // Clearing mInputFormat makes later enqueue calls fail with "wait for input format" until
        // startMediaCodec runs again.
        if (mInputFormat == null) {
            return 0;
        }
        mInputFormat = null;
        if (mOMX == null || !mStarted) {
            return 0;
        }
        ZmfVideo.logInfo(TAG + ":begin stop");
        // Clearing the volatile flag ends the output thread's loop, and that thread then stops and
        // releases the codec. The join waits at most 5000 ms, and the method returns 0 either way.
        mStarted = false;
        try {
            mOutputThread.join(5000);
        } catch (Exception e) {
            ZmfVideo.logInfo(TAG + ":failed to stop output thread");
        }
        ZmfVideo.logInfo(TAG + ":stop OK");
        return 0;
    }

    /**
     * Names are split on dots, and the next-to-last part selects the family: "a.H264.enc" splits
     * into three parts, and parts[1] is "H264". A name is registered only if its family is
     * supported and no class is registered for it yet. Any exception ends the loop without
     * reporting an error.
     */
    public static void register(String[] codecNames, boolean sw) {
        try {
            for (String codecName : codecNames) {
                String[] parts = codecName.split("\\.");
                if (parts.length >= 2 && parts[parts.length - 2].equals("H264") && H264Codec.isSupported(sw)) {
                    if (Zmf.codecGetClass(codecName) == null) {
                        Zmf.codecRegister(codecName, ZmfMediaCodec.class);
                    }
                } else if (parts.length >= 2 && parts[parts.length - 2].equals("H265") && H265Codec.isSupported(sw)) {
                    if (Zmf.codecGetClass(codecName) == null) {
                        Zmf.codecRegister(codecName, ZmfMediaCodec.class);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void deregister(String[] codecNames) {
        for (String codecName : codecNames) {
            Zmf.codecDeregister(codecName);
        }
    }

    protected static final int MEDIA_CODEC_OK = 0;
    /**
     * Logs the message and returns -1, so callers can write return MEDIA_CODEC_ERROR(...).
     */
    protected final int MEDIA_CODEC_ERROR(String msg) {
        ZmfVideo.logError(TAG + ": " + msg);
        return -1;
    }
    protected final int MEDIA_CODEC_ERROR(Throwable e) {
        ZmfVideo.logError(TAG + ": exception " + e.toString());
        return -1;
    }

    protected final static String KEY_CODEC_NAME = "codec-name";
    protected final static String KEY_START_FLAGS = "start-flags";
    protected static final int BUFFER_FLAG_TRY_AGAIN = 4096;
    protected static final String KEY_STRIDE = "stride";
    protected static final String KEY_SLICE_HEIGHT = "slice-height";
    protected static final String KEY_LEVEL = "level";
    protected static final String KEY_CROP_LEFT = "crop-left";
    protected static final String KEY_CROP_RIGHT = "crop-right";
    protected static final String KEY_CROP_TOP = "crop-top";
    protected static final String KEY_CROP_BOTTOM = "crop-bottom";
    protected String TAG = "ZMC";

    /**
     * Leaves mInBufferInfo null, and init uses that null to recognise a dispatcher instance.
     */
    public ZmfMediaCodec() {
    }

    /**
     * Only instances built here get the buffer infos and the time-stamp queue that enqueue and
     * deliverOutput use.
     */
    protected ZmfMediaCodec(String name) {
        mInBufferInfo = new MediaCodec.BufferInfo();
        mOutBufferInfo = new MediaCodec.BufferInfo();
        mOutputQueue = new LinkedBlockingDeque();
        if (name != null) {
            TAG = name;
        }
    }

    @Override
    protected int init(boolean encode, String name, long param, long dummy) {
        // A working instance hands off to super.init. A dispatcher checks for "H264" before
        // "H265", so a name containing both gets an H264Codec. Any other name is an error.
        TAG = name + (encode ? "ENC" : "DEC");
        if (mInBufferInfo != null) {
            return super.init(encode, name, param, dummy);
        } else if (name.contains("H264")) {
            mInstance = new H264Codec();
            return mInstance.init(encode, name, param, dummy);
        } else if (name.contains("H265")) {
            mInstance = new H265Codec();
            return mInstance.init(encode, name, param, dummy);
        } else {
            return MEDIA_CODEC_ERROR("invalid " + name);
        }
    }

    /**
     * Normal wait for a buffer; the first input dequeue after start uses the 1 s value below.
     */
    private static final int DEQUEUE_BUFFER_TIMEOUT_US = 100 * 1000;  // in microseconds
    private static final int START_DEQUEUE_BUFFER_TIMEOUT_US = 1000 * 1000;  // in microseconds
    private MediaCodec.BufferInfo mInBufferInfo = null;
    private MediaCodec.BufferInfo mOutBufferInfo = null;
    private MediaCodec mOMX = null;
    private ZmfMediaCodec mInstance = null;
    private MediaFormat mInputFormat = null;
    /**
     * Volatile because the caller's thread writes it in enqueue and stopMediaCodec, while the
     * output thread reads it in its loop.
     */
    private volatile boolean mStarted = false;
    private int mKeyRequestCount = 0;
    private Thread mOutputThread = null;
    // time stamps of queued input, polled for each output frame
    private BlockingDeque mOutputQueue = null;
    private ByteBuffer mConfigBuffer = null;  // codec config output, prepended to key frames
    private ByteBuffer mOutBuf;
    private int mInputFrameNum;
    private int mOutputFrameNum;

    @Override
    protected void codecDone(ByteBuffer buffer, int len, long timeStamp, boolean valid) {
        // On the working instance mInstance is null, so frames from deliverOutput reach
        // super.codecDone.
        if (mInstance != null) {
            mInstance.codecDone(buffer, len, timeStamp, valid);
        } else {
            super.codecDone(buffer, len, timeStamp, valid);
        }
    }

    @Override
    protected int set(int key, int value) {
        if (mInstance != null) {
            return mInstance.set(key, value);
        } else {
            return MEDIA_CODEC_ERROR("invalid set " + key);
        }
    }

    @Override
    protected int set(int key, byte[] bytes) {
        if (mInstance != null) {
            return mInstance.set(key, bytes);
        } else {
            return MEDIA_CODEC_ERROR("invalid set " + key);
        }
    }

    @Override
    protected int get(int key) {
        if (mInstance != null) {
            return mInstance.get(key);
        } else {
            return MEDIA_CODEC_ERROR("invalid get" + key);
        }
    }

    @Override
    protected int get(int key, byte[] bytes) {
        if (mInstance != null) {
            return mInstance.get(key, bytes);
        } else {
            return MEDIA_CODEC_ERROR("invalid get" + key);
        }
    }

    @Override
    protected int release() {
        // A dispatcher forwards the call, and a working instance with no codec has nothing to
        // release. Otherwise stopMediaCodec signals the output thread before the codec is released
        // here.
        if (mInstance != null) {
            return mInstance.release();
        } else if (mOMX == null) {
            return 0;
        }
        ZmfVideo.logInfo(TAG + ":begin release");
        stopMediaCodec();
        if (mOMX != null) {
            mOMX.release();
            mOMX = null;
        }
        ZmfVideo.logInfo(TAG + ": release OK");
        return 0;
    }

    @Override
    protected int reset(long dummy) {
        if (mInstance != null) {
            return mInstance.reset(dummy);
        } else {
            return resetMediaCodec(dummy);
        }
    }

    private Thread createOutputThread() {
        // The codec is stopped only after the last deliverOutput call on this thread has returned,
        // so stop never runs alongside this loop's dequeue.
        return new Thread() {
            @Override
            public void run() {
                while (mStarted) {
                    deliverOutput();
                }
                stopCodec();
            }
        };
    }

    private void stopCodec() {
        try {
            // Stop and release are caught separately so release still runs when stop throws.
            mOMX.stop();
        } catch (Exception e) {
            ZmfVideo.logInfo(TAG + ":Media codec stop failed");
        }
        try {
            mOMX.release();
        } catch (Exception e) {
            ZmfVideo.logInfo(TAG + ":Media codec release failed");
        }
        mOMX = null;
        // Drops pending ticks so a restarted codec does not tag its frames with ticks from the
        // previous run.
        mOutputQueue.clear();
        ZmfVideo.logInfo(TAG + ":cleared output queue");
    }

    private void deliverOutput() {
        int index;
        // The field is read once so the whole call uses one codec reference.
        MediaCodec mediaCodec = mOMX;
        try {
            {
                mOutBufferInfo.flags = 0;
                index = mediaCodec.dequeueOutputBuffer(mOutBufferInfo, DEQUEUE_BUFFER_TIMEOUT_US);
            }
        } catch (MediaCodec.CodecException e) {
            MEDIA_CODEC_ERROR(e);
            return;
        } catch (IllegalStateException e) {
            MEDIA_CODEC_ERROR(e);
            return;
        }
        // A format change carries no buffer, so there is nothing to release; the new format is
        // reported and the loop continues.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat mediaFormat = mediaCodec.getOutputFormat();
            onOutputFormatChanged(mediaFormat);
            return;
        }
        // Other negative values, such as a timeout, just return; the 100 ms dequeue wait keeps the
        // loop from spinning.
        if (index < 0) {
            // just try again later
            return;
        }
        ByteBuffer buffer = mediaCodec.getOutputBuffer(index);
        if (buffer == null) {
            mediaCodec.releaseOutputBuffer(index, false);
            MEDIA_CODEC_ERROR("getOutputBuffer null");
            return;
        }
        ByteBuffer nalu;
        // Narrows the buffer to the valid bytes so each put below copies exactly info.size bytes.
        buffer.position(mOutBufferInfo.offset);
        buffer.limit(mOutBufferInfo.offset + mOutBufferInfo.size);
        long pts;
        if (isEncoder()) {
            // Config data is copied into its own buffer because the codec buffer is released at
            // the end. It is not delivered on its own and consumes no queued tick.
            if ((mOutBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                ZmfVideo.logInfo(TAG + ":" + "Config frame generated. " +
                        "Offset: " + mOutBufferInfo.offset + ". Size: " + mOutBufferInfo.size
                );
                mConfigBuffer = ByteBuffer.allocateDirect(mOutBufferInfo.size);
                mConfigBuffer.put(buffer);
            } else {
                boolean isKeyFrame = (mOutBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                // The stored config is placed in front of each key frame: a 30-byte config with a
                // 1000-byte frame gives a 1030-byte nalu and len 1030.
                if (isKeyFrame) {
                    ZmfVideo.logInfo(TAG + ":" + "Prepending config frame of size " + mConfigBuffer.capacity() + " "
                            + "to output buffer with offset " + mOutBufferInfo.offset + ", size " + mOutBufferInfo.size);
                    nalu = ByteBuffer.allocateDirect(mOutBufferInfo.size + mConfigBuffer.capacity());
                    // A previous put left the position at the end, so rewind before copying it
                    // again.
                    mConfigBuffer.rewind();
                    nalu.put(mConfigBuffer);
                } else {
                    nalu = ByteBuffer.allocateDirect(mOutBufferInfo.size);
                }
                nalu.put(buffer);
                // Rewound so the consumer reads from the start.
                nalu.rewind();
                int len = nalu.capacity();
                // Fallback converts microseconds to 90 kHz ticks, truncating to whole
                // milliseconds: 40000 µs gives 40 ms, times 90, or 3600.
                pts = (mOutBufferInfo.presentationTimeUs / 1000 * 90L);
                // Ticks are taken in FIFO order, so each output frame gets the tick of the oldest
                // input not yet matched.
                Object output_pts = mOutputQueue.poll();
                if (output_pts != null)
                    pts = ((long) output_pts);
                codecDone(nalu, len, pts, true);
                mOutputFrameNum++;
            }
        } else {
            nalu = onOutputBuffer(buffer, mOutBufferInfo);
            // fall back to the codec's pts when no input time stamp is queued
            pts = (mOutBufferInfo.presentationTimeUs / 1000 * 90L);
            // The tick is polled even when nothing is delivered, which keeps the queue aligned
            // with output frames.
            Object output_pts = mOutputQueue.poll();
            if (output_pts != null)
                pts = ((long) output_pts);
            if (nalu != null && mOutBufferInfo.size > 0) {
                codecDone(nalu, mOutBufferInfo.size, pts, true);
            }
            mOutputFrameNum++;
        }
        // Returns the buffer to the codec; render is false because no surface is configured.
        mediaCodec.releaseOutputBuffer(index, false /* render */);
    }

    @Override
    protected int enqueue(ByteBuffer inBuf, long timeStamp, long countTick, boolean valid) {
        if (mInstance != null) {
            return mInstance.enqueue(inBuf, timeStamp, countTick, valid);
        }
        if (mInputFormat == null) {
            return MEDIA_CODEC_ERROR("wait for input format");
        }
        MediaCodec mediaCodec = mOMX;
        boolean justStarted = false;
        // Lazy start: the codec is created by explicit name if the format has one, otherwise by
        // MIME type and direction. An existing mOMX is reused.
        if (!mStarted)
        {
            try {
                ZmfVideo.logInfo(TAG + ":begin start");
                ZmfVideo.logInfo(TAG + mInputFormat.toString());
                int flags;
                if (mOMX == null) {
                    String codecName;
                    if (mInputFormat.containsKey(KEY_CODEC_NAME)) {
                        codecName = mInputFormat.getString(KEY_CODEC_NAME);
                        mOMX = MediaCodec.createByCodecName(codecName);
                    } else {
                        codecName = mInputFormat.getString(MediaFormat.KEY_MIME);
                        if (isEncoder()) {
                            mOMX = MediaCodec.createEncoderByType(codecName);
                        } else {
                            mOMX = MediaCodec.createDecoderByType(codecName);
                        }
                    }
                }
                flags = mInputFormat.getInteger(KEY_START_FLAGS);
                mOMX.configure(mInputFormat, null, null, flags);
                mOMX.start();
                justStarted = true;
                mInputFrameNum = 0;
                mOutputFrameNum = 0;
                mKeyRequestCount = 0;
                ZmfVideo.logInfo(TAG + ":start OK");
                mediaCodec = mOMX;
            } catch (Exception e) {
                // mStarted stays false after a failure, so the next enqueue retries the whole
                // start.
                if (mOMX != null) {
                    mOMX.release();
                }
                mOMX = null;
                return MEDIA_CODEC_ERROR(e);
            }
            // Set before the thread starts so its run loop is entered.
            mStarted = true;
            mOutputThread = createOutputThread();
            mOutputThread.start();
        }
        // If the output thread has already nulled the codec, the frame is dropped and success is
        // reported.
        if (mediaCodec == null) {
            return 0;
        }
        if (!valid) {
            return MEDIA_CODEC_ERROR("invalid stream");
        }
        // Encoder back-pressure: with three or more ticks waiting for output, the frame is dropped
        // and 0 is returned.
        if (isEncoder() && (mOutputQueue.size() > 2)) {
            ZmfVideo.logInfo(TAG + ":encode input buffer full " + mOutputQueue.size());
            return 0;
        }
        int index = -1;
        // Up to five dequeue attempts per frame.
        int retry = 5;
        boolean needRetry;
        // 90 kHz ticks to microseconds
        timeStamp = (timeStamp / 90L * 1000L);
        do {
            needRetry = false;
            retry--;
            try {
                // The first dequeue after start waits up to 1 s instead of 100 ms.
                index = mediaCodec.dequeueInputBuffer(justStarted?START_DEQUEUE_BUFFER_TIMEOUT_US:DEQUEUE_BUFFER_TIMEOUT_US);
                if (index >= 0) {
                    // Flags are cleared so onInputBuffer sets them afresh for this frame.
                    mInBufferInfo.flags = 0;
                    inBuf = onInputBuffer(inBuf, mInBufferInfo, mediaCodec);
                    if (inBuf == null) {
                        return MEDIA_CODEC_ERROR("onInputBuffer null");
                    }
                    // For an encoder, a key flag from onInputBuffer becomes a sync-frame request
                    // to the codec.
                    if ((mInBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                        if (isEncoder()) {
                            Bundle keyFrameParams = new Bundle(1);
                            keyFrameParams.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0 /* dontcare - no value needed */);
                            try {
                                mKeyRequestCount++;
                                mediaCodec.setParameters(keyFrameParams);
                                ZmfVideo.logInfo(TAG + ":" + "KEY_REQUEST_SYNC_FRAME " + mKeyRequestCount);
                            } catch (Exception e) {
                                return MEDIA_CODEC_ERROR(e);
                            }
                        } else {
                            ZmfVideo.logInfo(TAG + ":" + "input keyframe.");
                        }
                    }
                    ByteBuffer buf = mediaCodec.getInputBuffer(index);
                    if (buf != null) {
                        // The offset is taken before put advances the position, so the queued
                        // range begins where the copied data starts.
                        mInBufferInfo.offset = buf.position();
                        // The tick is queued before the input is submitted, so it is waiting when
                        // the matching output appears.
                        mOutputQueue.offer(countTick);
                        buf.put(inBuf);
                        mediaCodec.queueInputBuffer(
                                index,
                                mInBufferInfo.offset,
                                mInBufferInfo.size,
                                timeStamp,
                                mInBufferInfo.flags);
                    } else {
                        return MEDIA_CODEC_ERROR("getInputBuffer null");
                    }
                } else {
                    needRetry = true;
                }
            } catch (MediaCodec.CodecException e) {
                // Transient codec errors use up a retry; all other codec errors end the call.
                if (e.isTransient()) {
                    needRetry = true;
                } else {
                    return MEDIA_CODEC_ERROR(e);
                }
            } catch (IllegalStateException e) {
                return MEDIA_CODEC_ERROR(e);
            }
        } while (needRetry && retry > 0);
        // Success requires a queued buffer. Five failed dequeues end in an error. Counts are
        // logged every 100 input frames.
        if (index >= 0 && !needRetry) {
            mInputFrameNum++;
            if ((mInputFrameNum % 100) == 0) {
                ZmfVideo.logInfo(TAG + ": Frame count: input" + mInputFrameNum + "; output " + mOutputFrameNum);
            }
            return 0;
        } else {
            return MEDIA_CODEC_ERROR("null InputBuffer");
        }
    }
}
