package com.tencent.calvaza.audio.player.exo.extractor.ts;

import com.tencent.calvaza.audio.player.exo.DecodeBufferOutput;
import com.tencent.calvaza.audio.player.exo.Format;
import com.tencent.calvaza.audio.player.exo.extractor.Extractor;
import com.tencent.calvaza.audio.player.exo.extractor.ExtractorInput;
import com.tencent.calvaza.audio.player.exo.extractor.Id3Peeker;
import com.tencent.calvaza.audio.player.exo.extractor.PositionHolder;

import java.io.EOFException;
import java.io.IOException;
import java.util.Collections;

/**
 * Reads AAC in ADTS frames (.aac files, maybe after ID3 tags): each frame's header is stripped and
 * its raw AAC data handed on as "audio/mp4a-latm", with the AudioSpecificConfig built from the
 * first header as the decoder's csd-0. ADTS has no index, so seeking goes by the mean frame size
 * seen so far and then looks for the next frame header.
 */
public final class AdtsExtractor implements Extractor {

    private static final int HEADER_SIZE = 7;
    private static final int CRC_SIZE = 2;
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int MAX_SNIFF_BYTES = 8 * 1024;
    private static final int SNIFF_FRAMES = 4;

    private static final int[] SAMPLE_RATES = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private final byte[] mHeader = new byte[HEADER_SIZE];

    private Format mFormat;
    private int mSampleRate;
    private long mFirstFramePosition = -1;
    private long mFrameIndex;
    private long mFramesRead;
    private long mFrameBytesRead;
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
        for (int skipped = 0; skipped < MAX_SNIFF_BYTES; skipped++) {
            input.resetPeekPosition();
            input.advancePeekPosition(id3Length + skipped);
            if (peekFrames(input, SNIFF_FRAMES)) {
                return true;
            }
        }
        return false;
    }

    /** Whether {@code count} valid frames follow one another from the peek position. */
    private boolean peekFrames(ExtractorInput input, int count) throws IOException {
        int firstConfig = -1;
        for (int i = 0; i < count; i++) {
            if (!input.peekFully(mHeader, 0, HEADER_SIZE, true) || !isHeader(mHeader)) {
                return false;
            }
            int config = configBits(mHeader);
            if (firstConfig == -1) {
                firstConfig = config;
            } else if (config != firstConfig) {
                return false;
            }
            int frameLength = frameLength(mHeader);
            if (!input.advancePeekPosition(frameLength - HEADER_SIZE, true)) {
                // The file ends within the frame: a short file of fewer frames still counts.
                return i > 0;
            }
        }
        return true;
    }

    @Override
    public Format prepared(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        if (mFormat != null) {
            return mFormat;
        }
        input.resetPeekPosition();
        int id3Length = Id3Peeker.peekId3Length(input);
        input.resetPeekPosition();
        input.skipFully(id3Length);
        // Up to the first frame header.
        int skipped = 0;
        while (true) {
            input.peekFully(mHeader, 0, HEADER_SIZE);
            input.resetPeekPosition();
            if (isHeader(mHeader)) {
                break;
            }
            if (++skipped > MAX_SNIFF_BYTES) {
                throw new IOException("No ADTS frame found");
            }
            input.skipFully(1);
        }
        mFirstFramePosition = input.getPosition();
        int audioObjectType = ((mHeader[2] & 0xC0) >> 6) + 1;
        int sampleRateIndex = (mHeader[2] & 0x3C) >> 2;
        int channelConfig = ((mHeader[2] & 0x01) << 2) | ((mHeader[3] & 0xC0) >> 6);
        mSampleRate = SAMPLE_RATES[sampleRateIndex];
        byte[] audioSpecificConfig = new byte[]{
                (byte) ((audioObjectType << 3) | (sampleRateIndex >> 1)),
                (byte) (((sampleRateIndex & 0x01) << 7) | (channelConfig << 3))};
        mFormat = new Format.Builder()
                .setSampleMimeType("audio/mp4a-latm")
                .setSampleRate(mSampleRate)
                .setChannelCount(channelConfig)
                .setInitializationData(Collections.singletonList(audioSpecificConfig))
                .build();
        return mFormat;
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition, DecodeBufferOutput output) throws IOException {
        if (mPendingSeekPosition != -1) {
            seekPosition.position = mPendingSeekPosition;
            mPendingSeekPosition = -1;
            return RESULT_SEEK;
        }
        if (!input.peekFully(mHeader, 0, HEADER_SIZE, true)) {
            return RESULT_END_OF_INPUT;
        }
        input.resetPeekPosition();
        if (!isHeader(mHeader)) {
            // Not on a frame (after a seek, or a damaged frame): look on from the next byte.
            return input.skipFully(1, true) ? RESULT_CONTINUE : RESULT_END_OF_INPUT;
        }
        int frameLength = frameLength(mHeader);
        int headerLength = (mHeader[1] & 0x01) == 0 ? HEADER_SIZE + CRC_SIZE : HEADER_SIZE;
        if (!input.skipFully(headerLength, true)) {
            return RESULT_END_OF_INPUT;
        }
        long timeUs = mFrameIndex * SAMPLES_PER_FRAME * 1_000_000L / mSampleRate;
        output.sampleData(input, frameLength - headerLength, timeUs);
        mFrameIndex++;
        mFramesRead++;
        mFrameBytesRead += frameLength;
        return RESULT_CONTINUE;
    }

    @Override
    public long getPosition(long timeUs) {
        if (mFirstFramePosition < 0 || mFramesRead == 0) {
            return mFirstFramePosition < 0 ? -1 : (timeUs <= 0 ? mFirstFramePosition : -1);
        }
        long frame = timeUs * mSampleRate / (SAMPLES_PER_FRAME * 1_000_000L);
        return mFirstFramePosition + frame * mFrameBytesRead / mFramesRead;
    }

    @Override
    public void seek(long timeUs) {
        long position = getPosition(timeUs);
        if (position == -1) {
            return;
        }
        mPendingSeekPosition = position;
        mFrameIndex = timeUs * mSampleRate / (SAMPLES_PER_FRAME * 1_000_000L);
    }

    @Override
    public void release() {
        // Nothing is held beyond this object.
    }

    /** Sync word 0xFFF, layer 0, a known sample rate and a frame length of at least its header. */
    private static boolean isHeader(byte[] header) {
        if ((header[0] & 0xFF) != 0xFF || (header[1] & 0xF6) != 0xF0) {
            return false;
        }
        int sampleRateIndex = (header[2] & 0x3C) >> 2;
        return sampleRateIndex < SAMPLE_RATES.length && frameLength(header) >= HEADER_SIZE;
    }

    /** Profile, sample rate and channels: the same in every frame of one stream. */
    private static int configBits(byte[] header) {
        return ((header[2] & 0xFD) << 8) | (header[3] & 0xC0);
    }

    private static int frameLength(byte[] header) {
        return ((header[3] & 0x03) << 11) | ((header[4] & 0xFF) << 3) | ((header[5] & 0xE0) >> 5);
    }
}
