package com.tencent.calvaza.audio.player.exo;

import com.tencent.calvaza.audio.player.exo.extractor.ExtractorInput;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Where an extractor puts the next compressed sample for the decoder: the decoder's input buffer
 * ({@link #setBuffer}), which the extractor fills with one whole sample and its presentation time,
 * then marks filled ({@link #isFrameFilled()}).
 */
public class DecodeBufferOutput {

    private ByteBuffer mBuffer;
    private boolean mFrameFilled;
    private long mPresentationUs;
    private byte[] mScratch = new byte[4096];

    /** The buffer the next sample goes into; it is written from its start. */
    public void setBuffer(ByteBuffer buffer) {
        mBuffer = buffer;
        if (buffer != null) {
            buffer.clear();
        }
    }

    public ByteBuffer getBuffer() {
        return mBuffer;
    }

    public void setFrameFilled(boolean frameFilled) {
        mFrameFilled = frameFilled;
    }

    public boolean isFrameFilled() {
        return mFrameFilled;
    }

    /** The presentation time (µs) of the sample in the buffer. */
    public long getPresentationUs() {
        return mPresentationUs;
    }

    /** How many more bytes the buffer takes. */
    public int remaining() {
        return mBuffer == null ? 0 : mBuffer.remaining();
    }

    /**
     * Reads one whole sample of {@code size} bytes from the input into the buffer and marks the
     * buffer filled with it, at {@code timeUs}.
     *
     * @throws IOException when the sample does not fit the buffer or the input ends within it
     */
    public void sampleData(ExtractorInput input, int size, long timeUs) throws IOException {
        if (mBuffer == null) {
            throw new IllegalStateException("No buffer to decode into");
        }
        if (size > mBuffer.remaining()) {
            throw new IOException("Sample of " + size + " bytes does not fit the decoder buffer (" + mBuffer.remaining() + ")");
        }
        if (mScratch.length < size) {
            mScratch = new byte[size];
        }
        input.readFully(mScratch, 0, size);
        mBuffer.put(mScratch, 0, size);
        mPresentationUs = timeUs;
        mFrameFilled = true;
    }
}
