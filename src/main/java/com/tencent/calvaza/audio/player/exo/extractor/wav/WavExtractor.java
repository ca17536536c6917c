/*
 * Parses a RIFF/WAVE header and streams the PCM of its data chunk to a decoder as raw audio.
 * sniff() peeks at the 12-byte RIFF header. prepared() reads from the file start through the chunk
 * list until it reaches the data chunk, keeping the sample rate, the block size and the data's
 * byte bounds, and builds the format once. read() then hands on whole blocks from the current
 * input position, each with a timestamp derived from its byte offset. seek() turns a time into a
 * byte offset, which the next read() reports as RESULT_SEEK so the caller moves the input before
 * reading on.
 */
package com.tencent.calvaza.audio.player.exo.extractor.wav;

import android.media.AudioFormat;

import com.tencent.calvaza.audio.player.exo.DecodeBufferOutput;
import com.tencent.calvaza.audio.player.exo.Format;
import com.tencent.calvaza.audio.player.exo.extractor.Extractor;
import com.tencent.calvaza.audio.player.exo.extractor.ExtractorInput;
import com.tencent.calvaza.audio.player.exo.extractor.PositionHolder;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads RIFF/WAVE files of integer PCM (8, 16, 24 or 32 bit) or 32-bit float PCM: the "fmt " chunk
 * gives the format, the "data" chunk the samples, handed on as "audio/raw" in pieces of whole
 * blocks (one block = one sample of every channel).
 */
public final class WavExtractor implements Extractor {

    /**
     * Chunk ids are compared as the big-endian int of their four ASCII bytes, which is how
     * readInt() assembles them.
     */
    private static final int RIFF = 0x52494646; // "RIFF"
    private static final int WAVE = 0x57415645; // "WAVE"
    private static final int FMT = 0x666d7420;  // "fmt "
    private static final int DATA = 0x64617461; // "data"

    /**
     * Format tags of the fmt chunk; TYPE_EXTENSIBLE defers to the tag at the start of its sub
     * format.
     */
    private static final int TYPE_PCM = 1;
    private static final int TYPE_FLOAT = 3;
    private static final int TYPE_EXTENSIBLE = 0xFFFE;

    /** About how much audio (µs) one piece handed to the decoder holds. */
    private static final long TARGET_PIECE_US = 100_000L;

    /**
     * Holds the 12-byte file header and each 8-byte chunk header; chunk bodies get their own
     * arrays.
     */
    private final byte[] mScratch = new byte[16];

    private Format mFormat;
    private int mSampleRate;
    /**
     * Bytes per block from the fmt chunk; it stays zero until that chunk is read, which prepared()
     * uses to reject a data chunk that comes first.
     */
    private int mBlockAlign;
    /**
     * Byte bounds of the samples in the input, -1 until prepared() reaches the data chunk.
     */
    private long mDataStart = -1;
    private long mDataEnd = -1;
    /**
     * Input position that the next read() reports as RESULT_SEEK; -1 when no seek is pending.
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
        // A false peek means the 12 header bytes could not be had, so the input is not taken as
        // WAVE.
        if (!input.peekFully(mScratch, 0, 12, true)) {
            return false;
        }
        return readInt(mScratch, 0) == RIFF && readInt(mScratch, 8) == WAVE;
    }

    @Override
    public Format prepared(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        // Later calls return the format built by the first call, without reading again.
        if (mFormat != null) {
            return mFormat;
        }
        // Sniffing only peeked, so the peek position is reset and the input is put back at byte 0
        // before the header is read for real.
        input.resetPeekPosition();
        if (input.getPosition() != 0) {
            input.seekTo(0);
        }
        input.readFully(mScratch, 0, 12);
        if (readInt(mScratch, 0) != RIFF || readInt(mScratch, 8) != WAVE) {
            throw new IOException("Not a RIFF/WAVE file");
        }
        int channels = 0;
        int bitsPerSample = 0;
        int type = 0;
        while (true) {
            input.readFully(mScratch, 0, 8);
            int chunkId = readInt(mScratch, 0);
            long chunkSize = readLittleEndianUnsignedInt(mScratch, 4);
            if (chunkId == FMT) {
                // The whole fmt body is read so the extensible sub format past byte 16 can be
                // reached; offsets 0, 2, 4, 12 and 14 hold the tag, channels, sample rate, block
                // align and bits per sample.
                byte[] fmt = new byte[(int) chunkSize];
                input.readFully(fmt, 0, fmt.length);
                type = readLittleEndianShort(fmt, 0);
                channels = readLittleEndianShort(fmt, 2);
                mSampleRate = (int) readLittleEndianUnsignedInt(fmt, 4);
                mBlockAlign = readLittleEndianShort(fmt, 12);
                bitsPerSample = readLittleEndianShort(fmt, 14);
                if (type == TYPE_EXTENSIBLE && fmt.length >= 26) {
                    // The sub format's first two bytes are the real format tag.
                    type = readLittleEndianShort(fmt, 24);
                }
                // RIFF chunks are padded to an even size, so an odd body is followed by one pad
                // byte.
                if ((chunkSize & 1) == 1) {
                    input.skipFully(1);
                }
            } else if (chunkId == DATA) {
                if (mBlockAlign == 0) {
                    throw new IOException("WAVE data chunk before its fmt chunk");
                }
                // The input now stands at the first sample. The end is clipped to the input length
                // when that is known: data at 44 declaring 1000 bytes in an 844-byte file ends at
                // 844.
                mDataStart = input.getPosition();
                long end = mDataStart + chunkSize;
                long length = input.getLength();
                mDataEnd = length > 0 ? Math.min(end, length) : end;
                break;
            } else {
                // Other chunks are skipped together with their pad byte, so a 7-byte body skips 8
                // bytes.
                input.skipFully((int) (chunkSize + (chunkSize & 1)));
            }
        }
        // Only tags 1 and 3 with the bit depths that pcmEncoding() knows are accepted; anything
        // else makes prepared() fail.
        int encoding = pcmEncoding(type, bitsPerSample);
        if (encoding == Format.NO_VALUE) {
            throw new IOException("Unsupported WAVE format " + type + " with " + bitsPerSample + " bits");
        }
        mFormat = new Format.Builder()
                .setSampleMimeType("audio/raw")
                .setSampleRate(mSampleRate)
                .setChannelCount(channels)
                .setPcmEncoding(encoding)
                .build();
        return mFormat;
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition, DecodeBufferOutput output) throws IOException {
        // A pending seek is reported before any data, so the caller repositions the input and
        // calls read() again.
        if (mPendingSeekPosition != -1) {
            seekPosition.position = mPendingSeekPosition;
            mPendingSeekPosition = -1;
            return RESULT_SEEK;
        }
        long position = input.getPosition();
        if (position >= mDataEnd) {
            return RESULT_END_OF_INPUT;
        }
        // A piece holds about 100 ms: at 44100 Hz with 4-byte blocks that is 4410 blocks, or 17640
        // bytes. At least one block is aimed for, even at very low rates.
        long targetBytes = Math.max(1, mSampleRate * TARGET_PIECE_US / 1_000_000L) * mBlockAlign;
        // The piece is cut to the data left and to the decoder buffer's free room, then rounded
        // down to whole blocks, so a block is never split between pieces.
        int size = (int) Math.min(Math.min(targetBytes, mDataEnd - position), output.remaining());
        size -= size % mBlockAlign;
        // Zero here means that either the free room or the data left is under one block.
        if (size <= 0) {
            throw new IOException("Decoder buffer smaller than one WAVE block");
        }
        // The timestamp counts whole blocks from the data start: 88200 bytes in, with 4-byte
        // blocks at 44100 Hz, is 22050 blocks, or 500000 µs.
        long timeUs = (position - mDataStart) / mBlockAlign * 1_000_000L / mSampleRate;
        output.sampleData(input, size, timeUs);
        return RESULT_CONTINUE;
    }

    @Override
    public long getPosition(long timeUs) {
        // Before the data chunk is found, -1 is returned, and seek() then stores it as no pending
        // seek.
        if (mDataStart < 0) {
            return -1;
        }
        // The time maps to a block and then to a byte offset clamped into the data; 1.5 s at 44100
        // Hz with 4-byte blocks lands 264600 bytes after the data start.
        long block = timeUs * mSampleRate / 1_000_000L;
        long position = mDataStart + block * mBlockAlign;
        return Math.max(mDataStart, Math.min(position, mDataEnd));
    }

    @Override
    public void seek(long timeUs) {
        mPendingSeekPosition = getPosition(timeUs);
    }

    @Override
    public void release() {
        // Nothing is held beyond this object.
    }

    /**
     * Maps a format tag and bit depth to an AudioFormat encoding, or to Format.NO_VALUE when there
     * is none: integer PCM of 8, 16, 24 or 32 bits, and float only at 32.
     */
    private static int pcmEncoding(int type, int bitsPerSample) {
        if (type == TYPE_PCM) {
            switch (bitsPerSample) {
                case 8:
                    return AudioFormat.ENCODING_PCM_8BIT;
                case 16:
                    return AudioFormat.ENCODING_PCM_16BIT;
                case 24:
                    return AudioFormat.ENCODING_PCM_24BIT_PACKED;
                case 32:
                    return AudioFormat.ENCODING_PCM_32BIT;
                default:
                    return Format.NO_VALUE;
            }
        }
        if (type == TYPE_FLOAT && bitsPerSample == 32) {
            return AudioFormat.ENCODING_PCM_FLOAT;
        }
        return Format.NO_VALUE;
    }

    /**
     * Big-endian, used only to match four-character ids.
     */
    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    private static int readLittleEndianShort(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    /**
     * Returned as a long so that sizes at or above 2^31 stay positive.
     */
    private static long readLittleEndianUnsignedInt(byte[] data, int offset) {
        return (data[offset] & 0xFFL) | ((data[offset + 1] & 0xFFL) << 8)
                | ((data[offset + 2] & 0xFFL) << 16) | ((data[offset + 3] & 0xFFL) << 24);
    }
}
