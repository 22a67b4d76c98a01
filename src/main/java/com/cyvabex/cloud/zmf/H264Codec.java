/*
 * Wraps Android's MediaCodec for H.264 video, working as either encoder or decoder on top of
 * ZmfMediaCodec. Callers pass SPS/PPS, keyframe requests, frame rate and bitrate through numeric
 * set keys, then call resetMediaCodec with a config handle to start or reconfigure the codec. The
 * encoder path always uses the first entry of the static list that isSupported builds, so
 * isSupported must have run before an encoder reset. Input and output callbacks mark keyframes and
 * config buffers, convert frames between I420 and the codec's color format, and apply queued
 * bitrate changes. onOutputFormatChanged records the stride, slice height and crop that decoder
 * output conversion then reads.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Range;

import java.nio.ByteBuffer;
import java.util.Arrays;

@SuppressLint("NewApi")
class H264Codec extends ZmfMediaCodec {
    /**
     * NAL unit type values, compared against the low five bits of the byte that follows a
     * four-byte start code.
     */
    protected final static int kNALTypeIDR = 5;
    protected final static int kNALTypeSPS = 7;
    protected final static int kNALTypePPS = 8;
    protected final static int kNALTypeBad = -1;

    /**
     * Four-byte Annex B start code put in front of the stored SPS and PPS.
     */
    protected final static byte[] ANNEXB_HEAD = new byte[] {0,0,0,1};

    /**
     * Stored parameter sets, start code included. They are null until set(10)/set(11) fill them,
     * and a zero-config reset nulls them again.
     */
    ByteBuffer mSps;
    ByteBuffer mPps;
    boolean mNextKeyframe; // next frame must be keyframe
    boolean mKeyframe;   // is this frame a keyframe
    int mColorFormat;
    /**
     * Last configured size; resets compare against it to skip restarting the codec.
     */
    int mSetWidth;   // set width,height for encoder stride,slice-height
    int mWidth;
    int mSetHeight;
    int mHeight;
    /**
     * Crop edges are inclusive pixel indices, as onOutputFormatChanged reads them from the output
     * format.
     */
    int mCropLeft, mCropRight, mCropBot, mCropTop;
    int mCroppedWidth, mCroppedHeight;
    int mStride, mSliceHeight;
    /**
     * Scratch buffer for color conversion, reused across frames and only reallocated when a larger
     * frame arrives.
     */
    ByteBuffer mBufI420;
    /**
     * Pending bitrate target; onInputBuffer applies it whenever it differs from mBitRateKbps.
     */
    int mNextBitRateKbps;
    int mBitRateKbps;
    boolean mAdjustBr;  // adjust bitrate for some vendor
    int mMaxFrameRate;
    int mSetFrameRate;
    /**
     * Starting in CQ mode makes set(1) ignore bitrate requests until an encoder reset chooses CBR
     * or VBR.
     */
    int mBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
    long mLastTimeAdjustBr;
    /**
     * Bitrate range in bits per second, not kbps; null when the codec reports none.
     */
    Range<Integer> mBitrateRange = null;

    /**
     * Key 10 stores the SPS and key 11 the PPS; any other key returns an error. Each is copied
     * behind the start code, so a 10-byte SPS becomes a 14-byte buffer.
     */
    protected int set(int what,byte[] param) {
        switch (what) {
            case 10: {
                mSps = ByteBuffer.allocate(ANNEXB_HEAD.length + param.length);
                mSps.put(ANNEXB_HEAD).put(param);
                // clear() rewinds position to 0; left at the end, the buffer would have no
                // remaining bytes when handed to the decoder as csd-0.
                mSps.clear();
                break;
            }
            case 11: {
                mPps = ByteBuffer.allocate(ANNEXB_HEAD.length + param.length);
                mPps.put(ANNEXB_HEAD).put(param);
                mPps.clear();
                break;
            }
            default:
                return MEDIA_CODEC_ERROR("invalid param" + what);
        }
        return 0;
    }
    /**
     * Key 0 requests a keyframe and ignores param. Key 2 records the caller's frame rate, used to
     * scale bitrate. Keys 6 and 7 are accepted with no effect. Key 1 queues a bitrate in kbps only
     * when the mode is not CQ.
     */
    protected int set(int what,int param) {
        switch (what) {
            case 0:
                mNextKeyframe = true;
                break;
            case 2:
                mSetFrameRate = param;
                break;

            case 6:
            case 7:
                break;

            case 1:
                if (mBitrateMode != MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ) {
                    mNextBitRateKbps = param;
                }
                break;
            default:
                return MEDIA_CODEC_ERROR("invalid param" + what);
        }
        return 0;
    }
    /**
     * Key 0 reports whether the last encoded output was a keyframe, 4 and 5 give the cropped size,
     * 9 always returns 1 and 8 always returns 0.
     */
    protected int get(int what) {
        switch (what) {
            case 0:
                return mKeyframe ? 1 : 0;
            case 9:
                return 1;
            case 4:
                return mCroppedWidth;
            case 5:
                return mCroppedHeight;
                
            case 8:
                return 0;
                
            default:
                return MEDIA_CODEC_ERROR("invalid param" + what);
        }
    }

    /**
     * Fails with -1 until both SPS and PPS are set. When the width and height match the last
     * configuration it returns 0 and keeps the running codec.
     */
    private int resetH264Decoder(long cfg) {
        if (null == mSps || null == mPps)
            return -1;
        int newWidth = configGetInt(cfg, "video.width");
        int newHeight = configGetInt(cfg, "video.height");
        if (mSetWidth == newWidth && mSetHeight == newHeight)
            return 0;

        stopMediaCodec();
        String mime = "video/avc";
        MediaFormat format = MediaFormat.createVideoFormat(mime, newWidth, newHeight);
        format.setByteBuffer("csd-0", mSps);
        format.setByteBuffer("csd-1", mPps);

        mCroppedWidth = mWidth = mSetWidth = newWidth;
        mCroppedHeight = mHeight = mSetHeight = newHeight;
        mCropLeft = mCropRight = mCropTop = mCropBot = 0;
        mStride = mWidth;
        mSliceHeight = mHeight;
        // Planar output with no crop is assumed until onOutputFormatChanged reports the real
        // layout.
        mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

        return startMediaCodec(format, 0);
    }

    /**
     * Cache filled once by isSupported; the count doubles as the insertion index while the list is
     * built.
     */
    static MediaCodecInfo H264_CODEC_INFO_LIST[] = null;
    static int H264_CODEC_INFO_COUNT = 0;
    /**
     * Matched exactly against Build.MODEL.
     */
    private static final String[] H264_HW_EXCEPTION_MODELS = {"SAMSUNG-SGH-I337"};
    /**
     * Substrings searched for within codec names.
     */
    private static final String[] H264_Supported_Prefix = {"qcom", "Exynos", "MTK"};

    /*
     * @fn isSupported
     * @brief return if os or soc if support h264 encoder,must decide at run-time.
     * @param ignoreWhitelist true if ignore soc white
     */
    static boolean isSupported(boolean ignoreWhitelist) {
        // The first call scans every regular encoder. Each one that offers AVC with planar or
        // semiplanar input is added, up to 64 entries. Codecs without AVC throw
        // IllegalArgumentException and are skipped. The cache is built whatever ignoreWhitelist
        // says. An empty result is cached too, so later calls return false without rescanning.
        if (null == H264_CODEC_INFO_LIST) {
            final int SUPPORTED_SIZE=64;
            MediaCodecInfo[]supportedList = new MediaCodecInfo[SUPPORTED_SIZE];

            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            for (MediaCodecInfo mediaCodecInfo : mediaCodecList.getCodecInfos()) {
                if (!mediaCodecInfo.isEncoder())
                    continue;
                try {
                    MediaCodecInfo.CodecCapabilities caps = mediaCodecInfo.getCapabilitiesForType("video/avc");
                    for (int fmt : caps.colorFormats) {
                        if (fmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar || fmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            String h264EncoderName = mediaCodecInfo.getName();
                            ZmfVideo.logInfo("H264 find encoder name: "+h264EncoderName);
                            if (H264_CODEC_INFO_COUNT < supportedList.length) {
                                ZmfVideo.logInfo("H264 add encoder name: "+h264EncoderName);
                                supportedList[H264_CODEC_INFO_COUNT++] = mediaCodecInfo;
                            }
                            // Stops at the first accepted color format so each codec is added only
                            // once.
                            break;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // skip if does't support avc.
                }
            }
            // trim unused trailing elements
            H264_CODEC_INFO_LIST = Arrays.copyOf(supportedList, H264_CODEC_INFO_COUNT);
        }
        // With no usable encoder, the result is false even when ignoreWhitelist is true.
        if (H264_CODEC_INFO_COUNT > 0) {
            if (!ignoreWhitelist) {
                // black list
                if (Arrays.asList(H264_HW_EXCEPTION_MODELS).contains(Build.MODEL)) {
                    ZmfVideo.logInfo("H264 Encoder on blacklist: "+Build.MODEL );
                    return false;
                }
                // soc white list
                boolean inWhite = false;
                // One matching codec anywhere in the list is enough to pass, although
                // resetH264Encoder always uses the first entry.
                for (MediaCodecInfo info : H264_CODEC_INFO_LIST) {
                    String name = info.getName();
                    for (String whiteName : H264_Supported_Prefix) {
                        if (name.contains(whiteName)) {
                            inWhite = true;
                            break;
                        }
                    }
                    if (inWhite) break;
                }
                if (!inWhite) {
                    ZmfVideo.logInfo("H264 Encoder soc not on whitelist" );
                    return false;
                }
            }
            ZmfVideo.logInfo("H264 Encoder supported("+ignoreWhitelist+"): "+Build.MODEL );
            return true;
        }
        return false;
    }

    /**
     * Returns 0 without restarting when size, max frame rate and bitrate all equal the stored
     * values. The stored values are the clamped ones set below.
     */
    private int resetH264Encoder(long cfg) {
        int newWidth = configGetInt(cfg, "video.width");
        int newHeight = configGetInt(cfg, "video.height");
        int newFrameRate = configGetInt(cfg, "video.maxFramerate");
        int newBitrate = configGetInt(cfg, "video.startBitrate");
        if (mSetWidth == newWidth && mSetHeight == newHeight
                && mMaxFrameRate == newFrameRate && mBitRateKbps == newBitrate)
            return 0;

        // Index 0 of the list built by isSupported.
        MediaCodecInfo info = H264_CODEC_INFO_LIST[0];
        int err;
		String name = info.getName();
		if (name.contains("sprd")) {
			// sprd encoders are fully released instead of stopped
			err = release();
		} else {
			err = stopMediaCodec();
		}
        // A failed stop or release returns before any stored state changes.
        if (0 != err) return err;

        // Enables the frame-rate scaling in setBitrate for every codec whose name lacks "qcom".
        mAdjustBr = !name.contains("qcom");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", newWidth, newHeight);
        MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType("video/avc");
        MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
        MediaCodecInfo.EncoderCapabilities encoderCapabilities = capabilities.getEncoderCapabilities();
        format.setString(KEY_CODEC_NAME, info.getName());

        int curFrameRate = newFrameRate;
        // An unsupported rate is clamped into the range supported for this size, e.g. a request of
        // 60 with a range of 1 to 30 gives 30. A null range or any exception fails the reset.
        if (!videoCapabilities.areSizeAndRateSupported(newWidth, newHeight, newFrameRate)) {
            try {
                Range<Double> supportedFamerateRange = videoCapabilities.getSupportedFrameRatesFor(newWidth, newHeight);
                if (null == supportedFamerateRange)
                    return MEDIA_CODEC_ERROR("don't supprot size and rate!");
                double closetRate = supportedFamerateRange.clamp((double) newFrameRate);
                curFrameRate = (int) closetRate;
            } catch (Exception e) {
                return MEDIA_CODEC_ERROR("don't support size " + newWidth + "x" + newHeight);
            }
        }
        int curBitrate = newBitrate;
        mBitrateRange = videoCapabilities.getBitrateRange();
        if (null != mBitrateRange) {
            // Config bitrate is in kbps and the range in bps, so the value is scaled up, clamped
            // and scaled back, e.g. 5000 kbps against a 4,000,000 bps ceiling becomes 4000 kbps.
            int bitrateFixToRange = mBitrateRange.clamp(curBitrate * 1000);
            curBitrate = bitrateFixToRange/1000;
        }
        mCroppedWidth = mWidth= mSetWidth = newWidth;
        mCroppedHeight = mHeight = mSetHeight = newHeight;
        mMaxFrameRate = curFrameRate;
        mNextBitRateKbps = mBitRateKbps = curBitrate;
        // Takes the first planar or semiplanar format in capability order; if neither is listed,
        // the previous mColorFormat stays.
        for (int colorFormat : capabilities.colorFormats) {
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                mColorFormat = colorFormat;
                break;
            }
        }
        // Only the first character is checked: E, M and H choose Extended, Main and High, and
        // anything else stays Baseline.
        String hwcodecProfile = configGetString(cfg, "video.H264.profile");
        int profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        switch (hwcodecProfile.charAt(0)) {
            case 'E': profile = MediaCodecInfo.CodecProfileLevel.AVCProfileExtended; break;
            case 'M': profile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain; break;
            case 'H': profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh; break;
            case 'B':
            default:
                break;
        }
        // Keyframes therefore come mainly from set(0) requests, flagged on input buffers in
        // onInputBuffer.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0xFFFF); // never sync
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        // Stride and slice height equal to the frame size mean the encoder expects tightly packed
        // input with no padding.
        format.setInteger(MediaFormat.KEY_STRIDE, mSetWidth);
        format.setInteger(MediaFormat.KEY_SLICE_HEIGHT, mSetHeight);
        format.setFloat(MediaFormat.KEY_FRAME_RATE, mMaxFrameRate);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRateKbps*1000);
        {
            // Level is picked from pixel area: 640x480 is 307200, within the VGA bound, so Level
            // 3; 1920x1080 exceeds HD, so Level 4.
            int level;
            final int SZ_QVGA = 320 * 240;
            final int SZ_VGA = 640 * 480;
            final int SZ_HD = 1280 * 720;
            int area = mSetWidth * mSetHeight;
            if (area <= SZ_QVGA) level = MediaCodecInfo.CodecProfileLevel.AVCLevel13;
            else if (area <= SZ_VGA) level = MediaCodecInfo.CodecProfileLevel.AVCLevel3;
            else if (area <= SZ_HD) level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
            else level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;

            // Takes the first capability entry whose profile and level are both at least the
            // requested ones. Its profile may be higher than requested, but the computed level is
            // kept. If no entry matches, neither key is set.
            for (MediaCodecInfo.CodecProfileLevel lv : capabilities.profileLevels) {
                if (lv.profile >= profile && lv.level >= level) {
                    profile = lv.profile;
                    format.setInteger(MediaFormat.KEY_PROFILE, profile);
                    format.setInteger(MediaFormat.KEY_LEVEL, level);
                    break;
                }
            }
        }

        // The mode is stored even when the codec does not support it, so set(1) still queues
        // bitrate changes; the format key is only written when it is supported.
        mBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
        if (name.contains("sprd")) mBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
        if (encoderCapabilities.isBitrateModeSupported(mBitrateMode))
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, mBitrateMode);
        // QP bounds come from the config and are passed under plain string keys.
        format.setInteger("VideoMinQP", configGetInt(cfg, "video.qpMin"));
        format.setInteger("VideoMaxQP", configGetInt(cfg, "video.qpMax"));

        // Resetting the throttle clock here makes the first bitrate change after start wait at
        // least a second.
        mNextKeyframe = false;
        mLastTimeAdjustBr = SystemClock.elapsedRealtime();
        ZmfVideo.logInfo(TAG + ":BitrateRange " + mBitrateRange+" BitrateMode "+mBitrateMode);
        return startMediaCodec(format, 1);
    }
    protected int resetMediaCodec(long cfg) {
        // A zero config tears the codec down and forgets the SPS, PPS and size, so a decoder needs
        // both sets sent again before it can restart, and any next reset starts the codec.
        if (cfg == 0) {
            mSps = mPps = null;
            mSetWidth = mSetHeight = 0;
            return stopMediaCodec();
        }
        // Encoder or decoder is fixed by the base class, so the same reset call serves both roles.
        if (isEncoder())
            return resetH264Encoder(cfg);
        return resetH264Decoder(cfg);
    }

    /**
     * Applies at most one change per second. Inside that window it returns 0 without updating
     * mBitRateKbps, so onInputBuffer retries on later frames. With scaling on, a max rate of 30, a
     * caller rate of 15 and 500 kbps give 500000*30/15 = 1,000,000 bps before clamping.
     * mBitRateKbps keeps the unscaled value.
     */
    private int setBitrate(MediaCodec mediaCodec, int newBitRateKbps) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastTimeAdjustBr <= 1000) // less than 1s
            return 0;
        mLastTimeAdjustBr = now;
        mBitRateKbps = newBitRateKbps;

        int curBitrate = newBitRateKbps*1000;
        if (mAdjustBr && mSetFrameRate > 0)
            curBitrate = mMaxFrameRate * curBitrate / mSetFrameRate;
        if (null != mBitrateRange)
            curBitrate = mBitrateRange.clamp(curBitrate);

        Bundle para = new Bundle(1);
        para.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, curBitrate);
        try {
            // mBitRateKbps is already updated by this point, so a failed setParameters is not
            // retried by onInputBuffer.
            mediaCodec.setParameters(para);
        } catch (Exception format) {
            return MEDIA_CODEC_ERROR(format);
        }
        ZmfVideo.logDebug(TAG + ": BitRate=" + newBitRateKbps);
        return 0;
    }

    /**
     * The decoder path passes the buffer through, marking IDR or requested frames as keyframes and
     * SPS/PPS as codec config. The encoder path applies a pending bitrate and flags a requested
     * keyframe. Planar input passes through; semiplanar input is converted into mBufI420. Null is
     * returned when conversion fails or the color format is neither.
     */
    protected ByteBuffer onInputBuffer(ByteBuffer inputBuffer,
            MediaCodec.BufferInfo bufferInfo,
            MediaCodec mediaCodec) {
        // Cleared on every input; only onOutputBuffer sets it again.
        mKeyframe = false;
        if (!isEncoder()) {
            bufferInfo.size = inputBuffer.capacity();
            // Byte 4 is the NAL header after the four-byte start code, and its low five bits are
            // the type, e.g. 0x67 & 0x1F = 7, an SPS.
            int type = inputBuffer.get(4) & 0x1F;
            if (mNextKeyframe || type == kNALTypeIDR) {
                bufferInfo.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
            } else if (type == kNALTypeSPS || type == kNALTypePPS) {
                bufferInfo.flags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
            }
            mNextKeyframe = false;
            return inputBuffer;
        }
        // Encoder
        // change bitrate
        if (mBitRateKbps != mNextBitRateKbps)
            setBitrate(mediaCodec, mNextBitRateKbps);

        if (mNextKeyframe) {
            bufferInfo.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
        }
        mNextKeyframe = false;

        switch (mColorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar: {
                bufferInfo.size = inputBuffer.capacity();
                return inputBuffer;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar: {
                bufferInfo.size = inputBuffer.capacity();
                // Grows the scratch buffer only when it is too small; a smaller frame reuses it
                // with a tighter limit.
                if (null == mBufI420 || mBufI420.capacity() < bufferInfo.size)
                    mBufI420 = ByteBuffer.allocateDirect(bufferInfo.size);
                mBufI420.clear();
                mBufI420.limit(bufferInfo.size);
                // A negative conversion result falls through to return null.
                if (0 <= ZmfVideo.convertFromI420(mBufI420, 14, inputBuffer, mSetWidth, mSetHeight))
                    return mBufI420;
                break;
            }
            default:
                break;
        }
        return null;
    }
    /**
     * The decoder path converts output to tightly packed, cropped I420 using the stride, slice
     * height and crop from onOutputFormatChanged, so the size becomes width*height*3/2, e.g.
     * 640x480 gives 460800. Unknown formats or failed conversions return null. The encoder path
     * returns the buffer unchanged after keyframe detection.
     */
    protected ByteBuffer onOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (!isEncoder()) {
            ByteBuffer data = outputBuffer;
            int[] wh = new int[2];
            // convert decoded frame to cropped I420
            switch (mColorFormat) {
                case 0:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                case 2141391876: {
                    if (null == mBufI420 || mBufI420.capacity() < bufferInfo.size) {
                        mBufI420 = ByteBuffer.allocateDirect(bufferInfo.size);
                    }
                    mBufI420.clear();
                    mBufI420.limit(bufferInfo.size);
                    wh[0] = mCroppedWidth;
                    wh[1] = mCroppedHeight;
                    // wh carries the wanted cropped size in and the converted size out, so the new
                    // buffer size is computed from wh.
                    if (0 <= Zmf.convertToI420(mBufI420, 14, outputBuffer, mStride, mSliceHeight, 0, mCropLeft, mCropTop, wh)) {
                        bufferInfo.size = wh[0] * wh[1] * 3 / 2;
                        data = mBufI420;
                    }
                    else {
                        ZmfVideo.logWarn(TAG + ":failed to  convertToI420 " + mStride + "x" + mSliceHeight + " crop "
                            + mCropLeft + " " + mCropTop + " to " + mCroppedWidth + "x" + mCroppedHeight);
                        data = null;
                    }
                    break;
                }

                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                    // Planar output with no padding or crop is returned as-is, with
                    // bufferInfo.size left unchanged.
                    if (mCroppedWidth == mStride && mCroppedHeight == mSliceHeight) 
                        break;
                    if (null == mBufI420 || mBufI420.capacity() < bufferInfo.size) {
                        mBufI420 = ByteBuffer.allocateDirect(bufferInfo.size);
                    }
                mBufI420.clear();
                mBufI420.limit(bufferInfo.size);
                wh[0] = mCroppedWidth;
                wh[1] = mCroppedHeight;
                if (0 <= Zmf.convertToI420(mBufI420, 1, outputBuffer, mStride, mSliceHeight, 0, mCropLeft, mCropTop, wh)) {
                    bufferInfo.size = wh[0] * wh[1] * 3 / 2;
                    data = mBufI420;
                }
                else {
                    ZmfVideo.logWarn(TAG + ":failed to  convertToI420 " + mStride + "x" + mSliceHeight + " crop "
                        + mCropLeft + " " + mCropTop + " to " + mCroppedWidth + "x" + mCroppedHeight);
                    data = null;
                }
                break;
                default:
                    ZmfVideo.logWarn(TAG + ":unsupported colorformat " + mColorFormat);
                    data = null;
                    break;

            }
            return data;
        }
        // Encoder
        // try idr flag
        int type = outputBuffer.get(4) & 0x1F;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
            mKeyframe = true;
        }
        else {
            // no keyframe flag: detect keyframe by the first NAL type
            if (type == kNALTypeSPS || type == kNALTypePPS || type == kNALTypeIDR) {
                mKeyframe = true;
            }
        }
        // small buffer starting with sps or pps
        if (bufferInfo.size < 64 && (type == kNALTypeSPS || type == kNALTypePPS)) {
            bufferInfo.flags |= 0x1000;
        }
        return outputBuffer;
    }
    /**
     * Keys missing from the new format leave the earlier values in place. Crop edges are
     * inclusive, so left 0 and right 1919 give a width of 1920. Without all four crop keys, the
     * cropped size is the full frame size.
     */
    protected void onOutputFormatChanged(MediaFormat fmt) {
        if (fmt.containsKey(MediaFormat.KEY_WIDTH)) {
            mWidth = fmt.getInteger(MediaFormat.KEY_WIDTH);
        }
        if (fmt.containsKey(MediaFormat.KEY_HEIGHT)) {
            mHeight = fmt.getInteger(MediaFormat.KEY_HEIGHT);
        }
        if (fmt.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            mColorFormat = fmt.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        }
        // vendor extension
        if (fmt.containsKey("stride")) {
            mStride = fmt.getInteger("stride");
        }
        if (fmt.containsKey("slice-height")) {
            mSliceHeight = fmt.getInteger("slice-height");
        }
        if (fmt.containsKey(MediaFormat.KEY_CROP_LEFT) &&fmt.containsKey(MediaFormat.KEY_CROP_RIGHT) 
            && fmt.containsKey(MediaFormat.KEY_CROP_BOTTOM) &&fmt.containsKey(MediaFormat.KEY_CROP_TOP)) {
            mCropLeft = fmt.getInteger(MediaFormat.KEY_CROP_LEFT);
            mCropRight = fmt.getInteger(MediaFormat.KEY_CROP_RIGHT);
            mCropBot = fmt.getInteger(MediaFormat.KEY_CROP_BOTTOM);
            mCropTop = fmt.getInteger(MediaFormat.KEY_CROP_TOP);
            mCroppedWidth = mCropRight+1 - mCropLeft;
            mCroppedHeight= mCropBot+1 - mCropTop;
        }
        else {
            mCroppedWidth = mWidth;
            mCroppedHeight = mHeight;
        }
        // Keeps stride and slice height at least the frame size, for example when the vendor keys
        // are missing or report smaller values.
        mStride = Math.max(mStride, mWidth);
        mSliceHeight = Math.max(mSliceHeight, mHeight);
        ZmfVideo.logInfo(TAG + String.format(": %dx%d,color=%d,stride=%dx%d,crop %d-%d,%d-%d",
                mWidth, mHeight, mColorFormat, mStride, mSliceHeight, mCropLeft, mCropRight, mCropTop,
                mCropBot));
    }

    ////////////////////////////////////////////////////////////////////////////
    /// Constructor
    ////////////////////////////////////////////////////////////////////////////
    
    public H264Codec() {
        // The codec name is passed to the base class.
        super("H264");
    }
}
