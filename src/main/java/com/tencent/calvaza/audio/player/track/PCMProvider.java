/*
 * Plays raw PCM straight from a DataSource and reports it as mono 16-bit at a sample rate resolved
 * lazily. Byte positions in the source are converted to and from milliseconds with AudioUtils at
 * that rate, for the position, buffering checks and seeks. Reads pass straight through to the
 * source.
 */
package com.tencent.calvaza.audio.player.track;

import android.media.AudioFormat;

import com.tencent.calvaza.audio.AudioUtils;
import com.tencent.calvaza.audio.player.AudioInfo;
import com.tencent.calvaza.audio.player.exo.upstream.DataSource;
import com.tencent.calvaza.audio.player.exo.upstream.SampleRateDataSource;

import java.io.IOException;

public class PCMProvider extends AudioProvider {
    private static final String TAG = "PCMProvider";
    private final DataSource input;
    private final int mSampleRate;

    /**
     * Cached sample rate, where 0 means not yet resolved. It is volatile, so a reset made on
     * another thread is seen by the next lookup.
     */
    private volatile int acSampleRate = 0;

    private PCMProvider(DataSource input, int sampleRate) {
        this.input = input;
        mSampleRate = sampleRate;
    }

    /**
     * Resolution order: the cached value first, then the source's current rate if the source is a
     * SampleRateDataSource and reports one, then the factory's initial rate. The fallback is
     * cached as well, so the source is not asked again until resetSampleRate runs.
     */
    private int getSampleRate() {
        if(acSampleRate > 0) {
            return acSampleRate;
        }
        if(input instanceof SampleRateDataSource) {
            Integer sampleRate = ((SampleRateDataSource) input).getCurSampleRate();
            if(sampleRate != null) {
                acSampleRate = sampleRate;
                return acSampleRate;
            }
        }
        acSampleRate = mSampleRate;
        return acSampleRate;
    }

    @Override
    public void close() throws IOException {
        if(input != null) {
            input.close();
        }
    }

    @Override
    public AudioInfo doPrepare() {
        return new AudioInfo(getSampleRate(), AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    @Override
    public boolean isDataBuffered(long durationMs) {
        long lenRequired = AudioUtils.durationToFileLen(durationMs, getSampleRate(), false, 16);
        return input.isDataBuffered(lenRequired);
    }

    @Override
    protected long offset() {
        if(input == null) {
            return 0;
        }
        try {
            return AudioUtils.fileLenToDuration(input.bytesOffset(), getSampleRate(), false, 16);
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    protected float offsetPercent() {
        // Ratio of bytes read to total bytes, so 500 of 2000 gives 0.25; a length of zero or less,
        // or an I/O error, gives 0.
        long offset, length;
        try {
            offset = input.bytesOffset();
            length = input.getLength();
        } catch (IOException e) {
            return 0f;
        }

        if(length <= 0L) {
            return 0f;
        }
        return offset * 1.f / length;
    }

    @Override
    public int readPCMData(byte[] buffer, int length) throws IOException {
        return input.read(buffer, 0, length);
    }

    /**
     * Clears the cache so the next getSampleRate call looks the rate up again.
     */
    void resetSampleRate() {
        acSampleRate = 0;
    }

    @Override
    protected boolean seekTo(long timeMs) {
        // Align the seek time down to a multiple of 20ms
        timeMs = timeMs / 20 * 20;
        // Example: 1234 ms aligns to 1220 ms before it is converted to a byte offset.
        long aligned_offset = timeMs;

        long pos = AudioUtils.durationToFileLen(aligned_offset, getSampleRate(), false, 16);

        try {
            // Clamps the target into the source: a negative position goes to 0, and a position at
            // or past the end goes to the last byte. An I/O error reports failure.
            if(pos < 0) {
                input.seekTo(0);
            } else if(pos >= input.getLength()) {
                input.seekTo(input.getLength() - 1);
            } else {
                input.seekTo(pos);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public final static class PCMProviderFactory implements ProviderFactory {
        private final int sampleRate;

        public PCMProviderFactory(int initSampleRate) {
            sampleRate = initSampleRate;
        }

        @Override
        public AudioProvider createProvider(DataSource dataSource) throws IOException {
            return new PCMProvider(dataSource, sampleRate);
        }
    }
}
