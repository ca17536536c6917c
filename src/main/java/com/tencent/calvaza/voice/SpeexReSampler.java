package com.tencent.calvaza.voice;

import java.io.Closeable;

/**
 * Changes the sample rate of 16-bit little-endian mono PCM, one chunk at a time, by linear
 * interpolation. The position between chunks is kept, so a stream cut into chunks resamples as one.
 */
public class SpeexReSampler implements Closeable {
    private final int mInRate;
    private final int mOutRate;
    private final int mChunkBytes;
    /** Position of the next output sample, in input samples counted from the current chunk's start. */
    private double mPos = 0;
    /** The last input sample of the previous chunk, to interpolate across chunk edges. */
    private short mLast = 0;
    private boolean mHasLast = false;
    private boolean mClosed = false;

    public SpeexReSampler(int chunkBytesSize, int inRate, int outRate) {
        if (inRate <= 0 || outRate <= 0) {
            throw new IllegalArgumentException("bad rates " + inRate + " -> " + outRate);
        }
        mChunkBytes = chunkBytesSize;
        mInRate = inRate;
        mOutRate = outRate;
    }

    /**
     * Resamples size bytes of in into out; returns the bytes written (at most out.length, even
     * bytes only).
     */
    public int reSample(byte[] in, int size, byte[] out) {
        if (mClosed) {
            throw new IllegalStateException("closed");
        }
        int inSamples = size / 2;
        if (inSamples <= 0) {
            return 0;
        }
        double step = (double) mInRate / mOutRate;
        int maxOut = out.length / 2;
        int written = 0;
        // Sample -1 is the previous chunk's last one.
        double pos = mHasLast ? mPos : Math.max(mPos, 0);
        while (written < maxOut && pos < inSamples - 1) {
            int i = (int) Math.floor(pos);
            double frac = pos - i;
            int a = i < 0 ? mLast : sample(in, i);
            int b = sample(in, i + 1);
            int v = (int) Math.round(a + (b - a) * frac);
            out[written * 2] = (byte) (v & 0xff);
            out[written * 2 + 1] = (byte) ((v >> 8) & 0xff);
            written++;
            pos += step;
        }
        mLast = (short) sample(in, inSamples - 1);
        mHasLast = true;
        mPos = pos - inSamples;
        return written * 2;
    }

    private static int sample(byte[] buf, int index) {
        return (short) ((buf[index * 2] & 0xff) | (buf[index * 2 + 1] << 8));
    }

    public int getChunkBytesSize() {
        return mChunkBytes;
    }

    @Override
    public void close() {
        mClosed = true;
    }
}
