/*
 * Finds MPEG audio frames by their 4-byte headers and hands each whole frame to the decoder
 * buffer, with a timestamp computed from its frame index. sniff and prepared both step over ID3
 * tags and then look for three frames in a row whose constant header bits agree, trying start
 * offsets one byte apart within MAX_SNIFF_BYTES. prepared takes the sample rate, bit rate and
 * channel count from the first header and reads a Xing/Info frame if there is one. read resyncs
 * one byte at a time when a header does not match the stream. seek turns a time into a byte
 * position, stores it for the next read to request, and resets the frame counter so that
 * timestamps go on from the sought time.
 */
package com.tencent.calvaza.audio.player.exo.extractor.mp3;

import com.tencent.calvaza.audio.player.exo.DecodeBufferOutput;
import com.tencent.calvaza.audio.player.exo.Format;
import com.tencent.calvaza.audio.player.exo.extractor.Extractor;
import com.tencent.calvaza.audio.player.exo.extractor.ExtractorInput;
import com.tencent.calvaza.audio.player.exo.extractor.Id3Peeker;
import com.tencent.calvaza.audio.player.exo.extractor.PositionHolder;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads MPEG audio (layer I, II, III: mp3) frames, maybe after ID3 tags, one frame per sample. A
 * Xing/Info frame at the start (VBR files) is not handed on; its frame count gives the duration and
 * its table of contents the seek positions. Without one, seeking takes the bit rate as constant.
 */
public final class Mp3Extractor implements Extractor {

    private static final int HEADER_SIZE = 4;
    /**
     * How many start offsets after the ID3 tags are tried for the first frame.
     */
    private static final int MAX_SNIFF_BYTES = 16 * 1024;
    /**
     * Frames in a row that must check out before an offset counts as the start of a stream.
     */
    private static final int SNIFF_FRAMES = 3;
    /** Header bits that stay the same over a stream: sync, version, layer and sample rate. */
    private static final int CONSTANT_HEADER_MASK = 0xFFFE0C00;

    private static final int XING = 0x58696E67; // "Xing"
    private static final int INFO = 0x496E666F; // "Info"

    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};
    private static final int[] BITRATES_V1_L1 = {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448};
    private static final int[] BITRATES_V1_L2 = {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384};
    private static final int[] BITRATES_V1_L3 = {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2_L1 = {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256};
    private static final int[] BITRATES_V2 = {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private final byte[] mScratch = new byte[HEADER_SIZE];

    private Format mFormat;
    private int mSampleRate;
    private int mSamplesPerFrame;
    private int mBitrate;
    /**
     * The CONSTANT_HEADER_MASK bits of the first frame; read skips any header that does not match
     * them.
     */
    private int mStreamHeaderBits;
    /**
     * -1 until prepared runs, and getPosition returns -1 while it is; afterwards it lies past the
     * Xing frame when there is one.
     */
    private long mFirstFramePosition = -1;
    /**
     * The input length at prepare time, or -1 when not known; it caps seek positions.
     */
    private long mDataEnd = -1;
    /** From a Xing/Info frame: the duration, or -1; the byte count of the frames, and the 100-entry table of contents. */
    private long mDurationUs = -1;
    private long mDataSize = -1;
    private byte[] mToc;
    /**
     * Frames handed out since the start or the last seek; each frame's timestamp is derived from
     * it.
     */
    private long mFrameIndex;
    /**
     * Set by seek and taken by the next read, which returns it as RESULT_SEEK; -1 when no seek is
     * pending.
     */
    private long mPendingSeekPosition = -1;

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        try {
            return sniffInternal(input);
        } catch (EOFException e) {
            // The input ends within what a stream of this kind would hold: not one.
            return false;
        }
    }

    private boolean sniffInternal(ExtractorInput input) throws IOException {
        int id3Length = Id3Peeker.peekId3Length(input);
        // Each pass resets the peek position and moves it to the next candidate start, one byte
        // further on.
        for (int skipped = 0; skipped < MAX_SNIFF_BYTES; skipped++) {
            input.resetPeekPosition();
            input.advancePeekPosition(id3Length + skipped);
            if (peekFrames(input, SNIFF_FRAMES)) {
                return true;
            }
        }
        return false;
    }

    private boolean peekFrames(ExtractorInput input, int count) throws IOException {
        int first = 0;
        for (int i = 0; i < count; i++) {
            if (!input.peekFully(mScratch, 0, HEADER_SIZE, true)) {
                return false;
            }
            int header = readInt(mScratch, 0);
            int frameSize = frameSize(header);
            if (frameSize == -1) {
                return false;
            }
            if (i == 0) {
                first = header;
            } else if ((header & CONSTANT_HEADER_MASK) != (first & CONSTANT_HEADER_MASK)) {
                return false;
            }
            if (!input.advancePeekPosition(frameSize - HEADER_SIZE, true)) {
                // A body cut by the end of input fails the first frame, but it is accepted once
                // one whole frame and the next header have been seen.
                return i > 0;
            }
        }
        return true;
    }

    @Override
    public Format prepared(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        // A second call returns the stored format without reading headers again.
        if (mFormat != null) {
            return mFormat;
        }
        input.resetPeekPosition();
        int id3Length = Id3Peeker.peekId3Length(input);
        input.resetPeekPosition();
        // Unlike sniff, this consumes the tags, so the read position stands on the candidate
        // frame.
        input.skipFully(id3Length);
        int skipped = 0;
        int header;
        while (true) {
            // The end of input is not allowed here, so a scan that reaches it throws EOFException.
            input.peekFully(mScratch, 0, HEADER_SIZE);
            input.resetPeekPosition();
            header = readInt(mScratch, 0);
            if (frameSize(header) != -1 && peekFrames(input, SNIFF_FRAMES)) {
                input.resetPeekPosition();
                break;
            }
            input.resetPeekPosition();
            // The scan gives up with an IOException after MAX_SNIFF_BYTES + 1 failed offsets.
            if (++skipped > MAX_SNIFF_BYTES) {
                throw new IOException("No MPEG audio frame found");
            }
            input.skipFully(1);
        }
        mStreamHeaderBits = header & CONSTANT_HEADER_MASK;
        int version = (header >>> 19) & 3;
        int layer = (header >>> 17) & 3;
        mSampleRate = sampleRate(header);
        mSamplesPerFrame = samplesPerFrame(version, layer);
        mBitrate = bitrate(header);
        // Channel mode 3 in bits 6-7 is single channel; the other three modes carry two channels.
        int channels = ((header >>> 6) & 3) == 3 ? 1 : 2;
        mFirstFramePosition = input.getPosition();
        long length = input.getLength();
        mDataEnd = length;
        readXingFrame(input, header, version, channels);
        // The layer bits read 1 for Layer III, 2 for Layer II and 3 for Layer I.
        String mimeType = layer == 1 ? "audio/mpeg" : layer == 2 ? "audio/mpeg-L2" : "audio/mpeg-L1";
        mFormat = new Format.Builder()
                .setSampleMimeType(mimeType)
                .setSampleRate(mSampleRate)
                .setChannelCount(channels)
                .build();
        return mFormat;
    }

    /** Where the first frame is a Xing/Info frame: takes its data and steps over it. */
    private void readXingFrame(ExtractorInput input, int header, int version, int channels) throws IOException {
        int frameSize = frameSize(header);
        byte[] frame = new byte[frameSize];
        // A first frame cut off by the end of input is left to be read as audio.
        if (!input.peekFully(frame, 0, frameSize, true)) {
            input.resetPeekPosition();
            return;
        }
        input.resetPeekPosition();
        // The side information before the tag is 32/17 bytes (MPEG-1) or 17/9 (MPEG-2, 2.5).
        int offset = HEADER_SIZE + (version == 3 ? (channels != 1 ? 32 : 17) : (channels != 1 ? 17 : 9));
        if (offset + 8 > frameSize) {
            return;
        }
        int tag = readInt(frame, offset);
        if (tag != XING && tag != INFO) {
            return;
        }
        int flags = readInt(frame, offset + 4);
        int position = offset + 8;
        // Flag bit 0 gives the frame count. For example, 1000 frames of 1152 samples at 44100 Hz
        // give 1000*1152*1000000/44100 = 26122448 µs.
        if ((flags & 0x1) != 0 && position + 4 <= frameSize) {
            long frames = readInt(frame, position) & 0xFFFFFFFFL;
            mDurationUs = frames * mSamplesPerFrame * 1_000_000L / mSampleRate;
            position += 4;
        }
        if ((flags & 0x2) != 0 && position + 4 <= frameSize) {
            mDataSize = readInt(frame, position) & 0xFFFFFFFFL;
            position += 4;
        }
        // Flag bit 2 gives the 100-entry table; getPosition reads each entry as a position in
        // 256ths of mDataSize.
        if ((flags & 0x4) != 0 && position + 100 <= frameSize) {
            mToc = new byte[100];
            System.arraycopy(frame, position, mToc, 0, 100);
        }
        // The data size counts the Xing frame too; the audio frames start after it.
        if (mDataSize > 0) {
            mDataSize -= frameSize;
        }
        // Only a frame with a Xing or Info tag gets here; any other first frame stays to be read
        // as audio.
        input.skipFully(frameSize);
        mFirstFramePosition = input.getPosition();
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition, DecodeBufferOutput output) throws IOException {
        // A pending seek is reported before any bytes are read, so the caller moves the input
        // first.
        if (mPendingSeekPosition != -1) {
            seekPosition.position = mPendingSeekPosition;
            mPendingSeekPosition = -1;
            return RESULT_SEEK;
        }
        if (!input.peekFully(mScratch, 0, HEADER_SIZE, true)) {
            return RESULT_END_OF_INPUT;
        }
        input.resetPeekPosition();
        int header = readInt(mScratch, 0);
        int frameSize = frameSize(header);
        if (frameSize == -1 || (header & CONSTANT_HEADER_MASK) != mStreamHeaderBits) {
            // Not on a frame of this stream (after a seek, a damaged frame or a tag at the end):
            // look on from the next byte.
            return input.skipFully(1, true) ? RESULT_CONTINUE : RESULT_END_OF_INPUT;
        }
        long length = input.getLength();
        // The check runs only when the length is known; otherwise a cut frame ends in the
        // EOFException from sampleData.
        if (length > 0 && input.getPosition() + frameSize > length) {
            // A cut last frame.
            return RESULT_END_OF_INPUT;
        }
        // For example, frame 100 at 1152 samples and 44100 Hz starts at 100*1152*1000000/44100 =
        // 2612244 µs.
        long timeUs = mFrameIndex * mSamplesPerFrame * 1_000_000L / mSampleRate;
        output.sampleData(input, frameSize, timeUs);
        mFrameIndex++;
        return RESULT_CONTINUE;
    }

    @Override
    public long getPosition(long timeUs) {
        if (mFirstFramePosition < 0) {
            return -1;
        }
        if (timeUs <= 0) {
            return mFirstFramePosition;
        }
        long position;
        if (mToc != null && mDurationUs > 0 && mDataSize > 0) {
            // Interpolates between the two entries around the percentage. At 25.5% with entries 64
            // and 66, fx is 65, which is 65/256 of a 4000000-byte data size: 1015625 bytes past
            // the first frame. After the last entry, 256 (the end of the data) is used.
            double percent = Math.min(timeUs * 100d / mDurationUs, 100d);
            int index = Math.min((int) percent, 99);
            double fa = mToc[index] & 0xFF;
            double fb = index < 99 ? mToc[index + 1] & 0xFF : 256;
            double fx = fa + (fb - fa) * (percent - index);
            position = mFirstFramePosition + Math.round(fx / 256 * mDataSize);
        } else {
            // Takes the bit rate as constant: 10 s at 128000 bit/s gives 10000000*128000/8000000 =
            // 160000 bytes.
            position = mFirstFramePosition + timeUs * mBitrate / 8_000_000L;
        }
        if (mDataEnd > 0) {
            position = Math.min(position, mDataEnd);
        }
        return position;
    }

    @Override
    public void seek(long timeUs) {
        long position = getPosition(timeUs);
        if (position == -1) {
            // Before prepared runs there is no position, and seek does nothing.
            return;
        }
        mPendingSeekPosition = position;
        // The counter restarts at the frame holding timeUs, rounded down: 10 s at 44100 Hz with
        // 1152 samples per frame gives 382.
        mFrameIndex = timeUs * mSampleRate / (mSamplesPerFrame * 1_000_000L);
    }

    @Override
    public void release() {
        // Nothing is held beyond this object.
    }

    /** The size in bytes of the frame with this header, or -1 when it is no valid frame header. */
    static int frameSize(int header) {
        // All 11 sync bits must be set.
        if ((header & 0xFFE00000) != 0xFFE00000) {
            return -1;
        }
        int version = (header >>> 19) & 3;
        int layer = (header >>> 17) & 3;
        int bitrateIndex = (header >>> 12) & 15;
        int sampleRateIndex = (header >>> 10) & 3;
        // These are the reserved version, layer and sample-rate values of the MPEG audio header,
        // the free-format bit rate (0) and the invalid one (15); a header with any of them is
        // refused.
        if (version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 0xF || sampleRateIndex == 3) {
            return -1;
        }
        int sampleRate = sampleRate(header);
        int bitrate = bitrate(header);
        int padding = (header >>> 9) & 1;
        if (layer == 3) {
            // Layer I: slots of 4 bytes.
            return (12 * bitrate / sampleRate + padding) * 4;
        }
        int samplesPerFrame = samplesPerFrame(version, layer);
        // The expression is evaluated left to right in integers: for 1152 samples at 128000 bit/s
        // and 44100 Hz, 144*128000/44100 = 417, plus 1 with padding.
        return samplesPerFrame / 8 * bitrate / sampleRate + padding;
    }

    private static int sampleRate(int header) {
        int version = (header >>> 19) & 3;
        int rate = SAMPLE_RATES_V1[(header >>> 10) & 3];
        // MPEG-2 halves the rates, MPEG-2.5 quarters them.
        return version == 3 ? rate : version == 2 ? rate / 2 : rate / 4;
    }

    /** The bit rate in bits per second. */
    private static int bitrate(int header) {
        int version = (header >>> 19) & 3;
        int layer = (header >>> 17) & 3;
        // frameSize refuses index 0, so the tables start at bit-rate index 1.
        int index = ((header >>> 12) & 15) - 1;
        int kbps;
        if (version == 3) {
            kbps = layer == 3 ? BITRATES_V1_L1[index] : layer == 2 ? BITRATES_V1_L2[index] : BITRATES_V1_L3[index];
        } else {
            kbps = layer == 3 ? BITRATES_V2_L1[index] : BITRATES_V2[index];
        }
        return kbps * 1000;
    }

    private static int samplesPerFrame(int version, int layer) {
        if (layer == 3) {
            return 384;
        }
        if (layer == 2) {
            return 1152;
        }
        return version == 3 ? 1152 : 576;
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }
}
