/*
 * Adapts an Android MediaCodec HEVC encoder or decoder to the base codec's key/value and buffer
 * hooks. Parameter sets arrive through set(int, byte[]) and runtime controls through set(int,
 * int). resetMediaCodec then builds a MediaFormat from a config handle and starts the codec.
 * onInputBuffer and onOutputBuffer tag each buffer's flags and convert raw frames between I420 and
 * the codec's colour layout, using one reusable direct buffer. onOutputFormatChanged updates the
 * stride, crop and colour fields that decoder output conversion reads. For encoders, isSupported
 * must have filled the static encoder list before a reset, because the encoder path reads its
 * first entry.
 */
package com.cyvabex.cloud.zmf;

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

class H265Codec extends ZmfMediaCodec {
    // All NAL type
    protected static final int kNALTypeIDR = 19;
    protected static final int kNALTypeVPS = 32;
    protected static final int kNALTypeSPS = 33;
    protected static final int kNALTypePPS = 34;
    protected static final int kNALTypeBad = -1;
    /**
     * Four-byte Annex B start code put before each stored parameter set, so the NAL header byte
     * sits at index 4.
     */
    protected static final byte[] ANNEXB_HEAD = { 0, 0, 0, 1 };
	
	/**
	 * Set by onOutputBuffer for encoder output and read through get(0). onInputBuffer clears it on
	 * every input buffer.
	 */
	boolean mKeyframe;
	ByteBuffer mSps;
	ByteBuffer mPps;
    ByteBuffer mVps;
	int mColorFormat;
	int mSetWidth;
	int mSetHeight;
    int mWidth;
    int mHeight;
    int mCropLeft;
    int mCropRight;
    int mCropTop;
    int mCropBot;
    int mCroppedWidth;
    int mCroppedHeight;
    int mStride;
    int mSliceHeight;

    /**
     * One-shot request from set(0, ...) that marks the next input buffer as a key frame and is
     * then cleared.
     */
    boolean mNextKeyframe;
    /**
     * Scratch direct buffer shared by input and output conversion. It is replaced only when too
     * small, so its capacity never shrinks.
     */
    ByteBuffer mBufI420;
	/**
	 * Requested bitrate. onInputBuffer compares it with mBitRateKbps and calls setBitrate until
	 * the two match.
	 */
	int mNextBitRateKbps;
	int mBitRateKbps;
    boolean mAdjustBr;
	int mMaxFrameRate;
	int mSetFrameRate;
	/**
	 * Starts as CQ, so set(1, ...) ignores bitrate requests until resetH265Encoder switches the
	 * mode to CBR.
	 */
	int mBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
	long mLastTimeAdjustBr;
    Range<Integer> mBitrateRange = null;

    private int setBitrate(MediaCodec codec, int newBitRateKbps) {
        // Changes are limited to one per second. A throttled call returns 0 but leaves
        // mBitRateKbps unchanged, so the next input buffer tries again.
        long nowTime = SystemClock.elapsedRealtime();
        if (nowTime - mLastTimeAdjustBr <= 1000)
            return 0;

        mLastTimeAdjustBr = nowTime;
        mBitRateKbps = newBitRateKbps;
        int bitrate = 1000 * newBitRateKbps;
        // Scales by the ratio of configured to current frame rate. For example, 500 kbps with max
        // 30 and set 15 gives 500000*30/15 = 1000000 bps before clamping.
        if (mAdjustBr && mSetFrameRate > 0)
            bitrate = mMaxFrameRate * bitrate / mSetFrameRate;
        if (mBitrateRange != null)
            bitrate = mBitrateRange.clamp(bitrate);
        Bundle param = new Bundle(1);
        param.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
        try {
            codec.setParameters(param);
        } catch (Exception e) {
            return MEDIA_CODEC_ERROR(e);
        }
        ZmfVideo.logDebug(TAG + ": BitRate=" + newBitRateKbps);
        return 0;
    }

    @Override
    protected int set(int key, byte[] value) {
        ByteBuffer buffer;
        switch (key) {
        case 10: // SPS
            // Each set is stored as start code plus payload. clear() rewinds position to 0 and
            // leaves limit at capacity, so duplicate() later exposes the whole set.
            mSps = ByteBuffer.allocate(ANNEXB_HEAD.length + value.length);
            mSps.put(ANNEXB_HEAD).put(value);
            mSps.clear();
            break;
        case 11: // PPS
            mPps = ByteBuffer.allocate(ANNEXB_HEAD.length + value.length);
            mPps.put(ANNEXB_HEAD).put(value);
            mPps.clear();
            break;
        case 12: // VPS
            mVps = ByteBuffer.allocate(ANNEXB_HEAD.length + value.length);
            mVps.put(ANNEXB_HEAD).put(value);
            mVps.clear();
            break;
        default:
            return MEDIA_CODEC_ERROR("invalid param" + key);
        }

        return 0;
    }

	@Override
	protected int set(int key, int value) {
		switch (key) {
		// Key 1 takes a bitrate in kbps, applied lazily on the next encoder input buffer. Key 2
		// stores the current frame rate. Key 0 requests a key frame. Keys 6 and 7 are accepted and
		// ignored, and any other key returns an error.
		case 1:
			if (mBitrateMode != MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ) {
                mNextBitRateKbps = value;
			}
            break;
		case 2:
			mSetFrameRate = value;
			break;
		case 0:
			mNextKeyframe = true;
			break;
        case 6:
            break;
        case 7:
            break;
		default:
			return MEDIA_CODEC_ERROR("invalid param" + key);
		}

		return 0;
	}

	@Override
	protected int get(int key)  {
		switch (key) {
		// Keys 4 and 5 report the crop-derived size set by a reset or by onOutputFormatChanged.
		// Keys 8 and 9 always return 0 and 1.
		case 4:
			return mCroppedWidth;
		case 5:
			return mCroppedHeight;
		case 8:
			return 0;
		case 9:
			return 1;
		case 0:
            return mKeyframe ? 1 : 0;
		default:
			return MEDIA_CODEC_ERROR("invalid param" + key);
		}
	}

	private int resetH265Decoder(long config) {
        // All three parameter sets are needed to build csd-0. Without them the decoder is not
        // started and -1 is returned.
        if (mSps == null || mPps == null || mVps == null)
            return -1;

		int width = configGetInt(config, "video.width");
		int height = configGetInt(config, "video.height");

        // Keeps a running decoder when the size is unchanged. resetMediaCodec(0) zeroes mSetWidth
        // and mSetHeight, which forces the next reset to rebuild the decoder.
        if (mSetWidth == width && mSetHeight == height)
            return 0;

		stopMediaCodec();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, width, height);
        // Builds csd-0 as VPS, SPS and PPS one after another, each with its start code.
        ByteBuffer buffer = ByteBuffer.allocate(mVps.capacity() + 4 + mSps.capacity() + mPps.capacity());
        buffer.put(mVps.duplicate()).put(mSps.duplicate()).put(mPps.duplicate());
        buffer.clear();
        format.setByteBuffer("csd-0", buffer);

        // These are provisional geometry values that assume unpadded planar output.
        // onOutputFormatChanged replaces them once the decoder reports its real format.
        mCroppedWidth = mWidth = mSetWidth = width;
        mCroppedHeight = mHeight = mSetHeight = height;
        mCropLeft = mCropRight = mCropTop = mCropBot = 0;
        mStride = width;
        mSliceHeight = height;
        mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
		return startMediaCodec(format, 0);
	}

    /**
     * Process-wide cache filled on the first isSupported call. It holds up to 64 HEVC encoders
     * that accept planar or semi-planar input, in the order the platform lists them.
     */
    static MediaCodecInfo[] H265_CODEC_INFO_LIST = null;
    static int H265_CODEC_INFO_COUNT = 0;
    private static final String[] H265_HW_EXCEPTION_MODELS = {
    };
    private static final String[] H265_Supported_Prefix = {
            "qcom", "Exynos"
    };
	
	static boolean isSupported(boolean skipHardwareCheck) {
        if (H265_CODEC_INFO_LIST == null) {
            MediaCodecInfo[] retCodecInfos = new MediaCodecInfo[64];
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
            for (MediaCodecInfo codecInfo : codecInfos) {
                // Decoders are skipped, so the cache only ever holds encoders.
                if (!codecInfo.isEncoder())
                    continue;
                try {
                    // Throws IllegalArgumentException for codecs without HEVC support. The catch
                    // below skips those codecs.
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(
                            MediaFormat.MIMETYPE_VIDEO_HEVC);
                    for (int colorFormat : codecCapabilities.colorFormats) {
                        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                                || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            String name = codecInfo.getName();
                            ZmfVideo.logInfo("H265 find encoder name: " + name);
                            if (H265_CODEC_INFO_COUNT < retCodecInfos.length) {
                                ZmfVideo.logInfo("H265 add encoder name: " + name);
                                retCodecInfos[H265_CODEC_INFO_COUNT++] = codecInfo;
                            }
                            // Stops at the first matching colour format, so each codec is added at
                            // most once.
                            break;
                        }
                    }
                }
                catch(java.lang.IllegalArgumentException exc) {
                }
            }
            H265_CODEC_INFO_LIST = Arrays.copyOf(retCodecInfos, H265_CODEC_INFO_COUNT);
        }
        if (H265_CODEC_INFO_COUNT > 0) {
            // With skipHardwareCheck true, a non-empty cache is enough. Otherwise the device model
            // must not be listed, and at least one cached encoder name must contain "qcom" or
            // "Exynos".
            boolean bChecked = skipHardwareCheck;
            if (false == bChecked) {
                bChecked = Arrays.asList(H265_HW_EXCEPTION_MODELS).contains(Build.MODEL);
                if (bChecked) {
                    ZmfVideo.logInfo("H265 Encoder on blacklist: " + Build.MODEL);
                    return false;
                }
                bChecked = false;
                for (MediaCodecInfo codecInfo : H265_CODEC_INFO_LIST) {
                    String name = codecInfo.getName();
                    for (String supported_prefix : H265_Supported_Prefix) {
                        if (name.contains(supported_prefix)) {
                            bChecked = true;
                            break;
                        }
                    }
                    if (bChecked) {
                        break;
                    }
                }
                if (bChecked == false) {
                    ZmfVideo.logInfo("H265 Encoder soc not on whitelist");
                    return false;
                }
            }
            ZmfVideo.logInfo("H265 Encoder supported(" + skipHardwareCheck + "): " + Build.MODEL);
            return true;
        }
        return false;
    }

	private int resetH265Encoder(long config) {
		int width = configGetInt(config, "video.width");
		int height = configGetInt(config, "video.height");
		int maxFramerate = configGetInt(config, "video.maxFramerate");
        int bitrate = configGetInt(config, "video.startBitrate");

        // Returns early without touching the codec when size, frame rate and start bitrate all
        // match the running encoder.
        if (mSetWidth == width && mSetHeight == height
                && mMaxFrameRate == maxFramerate && mBitRateKbps == bitrate)
            return 0;

        // Always uses the first cached encoder, so isSupported must have found at least one before
        // this runs.
        MediaCodecInfo codecInfo = H265_CODEC_INFO_LIST[0];
        String name = codecInfo.getName();
        // Encoders whose name contains "sprd" are fully released instead of only stopped. A
        // non-zero result aborts the reset.
        int ret = name.contains("sprd")
                ? release()
                : stopMediaCodec();
        if (ret != 0)
            return ret;

        // qcom encoders get the requested bitrate unscaled. For the others, setBitrate scales it
        // by the frame-rate ratio.
        mAdjustBr = !name.contains("qcom");
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, width, height);
        MediaCodecInfo.CodecCapabilities codecCaps
                = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC);
        MediaCodecInfo.VideoCapabilities videoCaps = codecCaps.getVideoCapabilities();
        MediaCodecInfo.EncoderCapabilities encoderCaps = codecCaps.getEncoderCapabilities();
        format.setString("codec-name", codecInfo.getName());

        // An unsupported rate is clamped into the range the codec allows at this size, for example
        // 60 becomes 30 when the range is 1 to 30. If there is no range or the size itself is
        // rejected, an error is returned.
        if (!videoCaps.areSizeAndRateSupported(width, height, maxFramerate)) {
            try {
                Range<Double> fpsRange = videoCaps.getSupportedFrameRatesFor(width, height);
                if (null == fpsRange) {
                    return MEDIA_CODEC_ERROR("don't supprot size and rate!");
                } else {
                    maxFramerate = fpsRange.clamp((double) maxFramerate).intValue();
                }
            } catch (Exception e) {
                return MEDIA_CODEC_ERROR("don't support size " + width + "x" + height);
            }
        }

        mBitrateRange = videoCaps.getBitrateRange();
        // The start bitrate is clamped in bps and converted back to kbps. For example, 50 kbps
        // with a 64000 bps minimum becomes 64.
        if (mBitrateRange != null)
            bitrate = mBitrateRange.clamp(bitrate * 1000) / 1000;

        mWidth = mSetWidth = width;
        mHeight = mSetHeight = height;
        mMaxFrameRate = maxFramerate;
        mNextBitRateKbps = mBitRateKbps = bitrate;
        Boolean mtkFormFound = false;
        // MTK encoders prefer the flexible format. Otherwise the first planar or semi-planar
        // format is used. If neither is found, mColorFormat keeps its previous value.
        if (name.contains("MTK")) {
            for (int colorFormat : codecCaps.colorFormats) {// find mtk format first.
                if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                    mtkFormFound = true;
                    mColorFormat = colorFormat;
                    break;
                }
            }
        }
        if (!mtkFormFound) {
            for (int colorFormat : codecCaps.colorFormats) {
                if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                        || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    mColorFormat = colorFormat;
                    break;
                }
            }
        }
        // A very large interval keeps the encoder from inserting periodic key frames, so key
        // frames come mainly from explicit requests via set(0, ...).
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 65535);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        format.setInteger("stride", mSetWidth);
        format.setInteger("slice-height", mSetHeight);
        format.setFloat(MediaFormat.KEY_FRAME_RATE, mMaxFrameRate);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRateKbps * 1000);

        // pick a level from the frame size and find a fitting profile-level
        int chosenLevel = 1024;
        // Frame-size bands map to increasing level values. For example, 1280x720 = 921600 pixels
        // falls in the last band, giving 256, while 1920x1080 keeps 1024.
        int pixels = mSetWidth * mSetHeight;
        if (pixels <= 352 * 288)
            chosenLevel = 4;
        else if (pixels <= 640 * 360)
            chosenLevel = 16;
        else if (pixels <= 960 * 540)
            chosenLevel = 64;
        else if (pixels <= 1280 * 720)
            chosenLevel = 256;
        for (MediaCodecInfo.CodecProfileLevel pl : codecCaps.profileLevels) {
            if (pl.profile >= MediaCodecInfo.CodecProfileLevel.HEVCProfileMain
                    && pl.level >= chosenLevel) {
                format.setInteger(MediaFormat.KEY_PROFILE, pl.profile);
                // chosenLevel is set, not pl.level; if no entry fits, profile and level
                // stay unset.
                format.setInteger(MediaFormat.KEY_LEVEL, chosenLevel);
                break;
            }
        }
        // The field becomes CBR even when the codec lacks that mode, which lets set(1, ...) accept
        // bitrate changes after any successful reset.
        mBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
        if (encoderCaps.isBitrateModeSupported(mBitrateMode))
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, mBitrateMode);
        format.setInteger("store-metadata-in-buffers", 0);
        format.setInteger("VideoMinQP", configGetInt(config, "video.qpMin"));
        format.setInteger("VideoMaxQP", configGetInt(config, "video.qpMax"));

        ZmfVideo.logInfo(TAG + ": BitrateRange " + mBitrateRange + " Bitratemode " + mBitrateMode);

        mNextKeyframe = false;
		// Starting the timer here makes the first runtime bitrate change wait one second after the
		// encoder starts.
		mLastTimeAdjustBr = SystemClock.elapsedRealtime();
		return startMediaCodec(format, MediaCodec.CONFIGURE_FLAG_ENCODE);
	}

	@Override
	protected int resetMediaCodec(long config) {
		// A zero config tears down. Clearing the parameter sets means a decoder cannot restart
		// until set(10/11/12, ...) supplies them again.
		if (config == 0) {
			mSps = mPps = mVps = null;
			mSetWidth = mSetHeight = 0;
            return stopMediaCodec();
		}
		else {
			int ret;

			if (isEncoder())
                ret = resetH265Encoder(config);
			else
				ret = resetH265Decoder(config);

			return ret;
		}
	}

	@Override
    protected ByteBuffer onInputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info, MediaCodec codec) {
        mKeyframe = false;
		if (!isEncoder()) {
            // Decoder input is one whole Annex B NAL unit. The type is read from header bits 1 to
            // 6 after the start code. For example, 0x40 gives (0x40&0x7e)>>1 = 32 (VPS) and 0x26
            // gives 19 (IDR).
            info.size = buffer.capacity();
            int nalType = (buffer.get(4) & 0x7e) >> 1;


            // A pending key-frame request takes priority and is consumed even when the NAL is not
            // IDR.
            if (mNextKeyframe || nalType == H265Codec.kNALTypeIDR) {
                info.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            else if (nalType == H265Codec.kNALTypeSPS || nalType == H265Codec.kNALTypePPS
                    || nalType == H265Codec.kNALTypeVPS)
                info.flags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;

            mNextKeyframe = false;
			return buffer;
		}

		// encoder
        if (mBitRateKbps != mNextBitRateKbps)
            setBitrate(codec, mNextBitRateKbps);

		if (mNextKeyframe) {
			info.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
            mNextKeyframe = false;
		}

		// Input frames are I420. Planar codecs take the buffer as is, while semi-planar and
		// flexible codecs receive a converted copy in mBufI420 sized to the input. A failed
		// conversion or unknown format returns null.
		switch (mColorFormat) {
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
			info.size = buffer.capacity();
			return buffer;
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
			info.size = buffer.capacity();
			if (mBufI420 == null || mBufI420.capacity() < info.size)
				mBufI420 = ByteBuffer.allocateDirect(info.size);
			mBufI420.clear();
            mBufI420.limit(info.size);
			if (0 <= ZmfVideo.convertFromI420(mBufI420, 14, buffer, mSetWidth, mSetHeight))
				return mBufI420;
			else
				return null;
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
			info.size = buffer.capacity();
			if (mBufI420 == null || mBufI420.capacity() < info.size)
				mBufI420 = ByteBuffer.allocateDirect(info.size);
			mBufI420.clear();
            mBufI420.limit(info.size);
			if (0 <= ZmfVideo.convertFromI420(mBufI420, 10, buffer, mSetWidth, mSetHeight))
				return mBufI420;
			else
				return null;

		default:
			return null;
		}
	}

	@Override
    protected ByteBuffer onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
		if (!isEncoder()) {
			int[] size = new int[2];

			switch (mColorFormat) {
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                // When there is no padding or crop, the decoded planar frame is already tight I420
                // and is returned without copying.
                if (mCroppedWidth == mStride && mCroppedHeight == mSliceHeight)
					return buffer;
				if (mBufI420 == null || mBufI420.capacity() < info.size)
					mBufI420 = ByteBuffer.allocateDirect(info.size);
				mBufI420.clear();
                mBufI420.limit(info.size);
                size[0] = mCroppedWidth;
                size[1] = mCroppedHeight;
                // The conversion copies the crop window out of the padded stride/slice-height
                // frame. size is also an output, and info.size becomes its I420 length, for
                // example 1280x720 gives 1382400 bytes.
                if (0 <= Zmf.convertToI420(mBufI420, 1, buffer,
                        mStride, mSliceHeight, 0, mCropLeft, mCropTop, size)) {
                    info.size = size[0] * size[1] * 3/2;
					return mBufI420;
                }

                ZmfVideo.logWarn(TAG + ":failed to  convertToI420 "
                        + mStride + "x" + mSliceHeight
                        + " crop " + mCropLeft + " " + mCropTop
                        + " to " + mCroppedWidth + "x" + mCroppedHeight);
				return null;
			// Semi-planar output is always converted, with the same crop handling as above.
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
				if (mBufI420 == null || mBufI420.capacity() < info.size)
					mBufI420 = ByteBuffer.allocateDirect(info.size);
				mBufI420.clear();
                mBufI420.limit(info.size);
                size[0] = mCroppedWidth;
                size[1] = mCroppedHeight;
                if (0 <= Zmf.convertToI420(mBufI420, 14, buffer,
                        mStride, mSliceHeight, 0, mCropLeft, mCropTop, size)) {
                    info.size = size[0] * size[1] * 3/2;
                    return mBufI420;
                }

				return null;
			default:
				return null;
			}
		}

		// encoder
        int nalType = (buffer.get(4) & 0x7e) >> 1;

        // The key-frame flag, or a parameter-set or IDR NAL type, marks the output as a key frame
        // for get(0).
        if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0)
            mKeyframe = true;
        else if (nalType == H265Codec.kNALTypeSPS
                || nalType == H265Codec.kNALTypePPS
                || nalType == H265Codec.kNALTypeIDR
                || nalType == H265Codec.kNALTypeVPS)
            mKeyframe = true;

        // Parameter-set buffers shorter than 80 bytes get an extra bit in info.flags, leaving the
        // other flags as they are.
        if (info.size < 80 && (nalType == H265Codec.kNALTypeSPS
                || nalType == H265Codec.kNALTypePPS
                || nalType == H265Codec.kNALTypeVPS)) {
            info.flags |= 0x1000;
        }
        return buffer;
	}

	@Override
	protected void onOutputFormatChanged(MediaFormat format) {
		if (format.containsKey(MediaFormat.KEY_WIDTH))
			mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
		if (format.containsKey(MediaFormat.KEY_HEIGHT))
			mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
		if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT))
			mColorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        if (format.containsKey("stride"))
            mStride = format.getInteger("stride");
        if (format.containsKey("slice-height"))
            mSliceHeight = format.getInteger("slice-height");
        // Crop right and bottom are inclusive. For example, crop-left 0 and crop-right 1279 give a
        // width of 1280. Without all four crop keys, the reported width and height are used.
        if (format.containsKey("crop-left") && format.containsKey("crop-right")
                && format.containsKey("crop-bottom") && format.containsKey("crop-top")) {
            mCropLeft = format.getInteger("crop-left");
            mCropRight = format.getInteger("crop-right");
            mCropBot = format.getInteger("crop-bottom");
            mCropTop = format.getInteger("crop-top");
            mCroppedWidth = mCropRight + 1 - mCropLeft;
            mCroppedHeight = mCropBot + 1 - mCropTop;
        } else {
            mCroppedWidth = mWidth;
            mCroppedHeight = mHeight;
        }
        // Raising stride and slice height to at least the frame size covers missing or zero
        // values, so later conversion never uses a stride narrower than the frame.
        mStride = Math.max(mStride, mWidth);
        mSliceHeight = Math.max(mSliceHeight, mHeight);

		ZmfVideo.logInfo(TAG + String.format(": %dx%d,color=%d,stride=%dx%d,crop %d-%d,%d-%d",
				mWidth, mHeight, mColorFormat,
                mStride, mSliceHeight,
				mCropLeft, mCropRight, mCropTop, mCropBot));
	}

	public H265Codec() {
		super("H265");
	}
}
