/*
 * Produces mono 16-bit PCM by mixing a voice PCM file with a looping music file, offset by a gap.
 * Until the gap's bytes are emitted, reads come from one file alone: the voice for a negative gap
 * and the music otherwise. After that, both files are mixed sample by sample. readBytesCount
 * counts emitted bytes, and seekTo() repositions it together with both files.
 */
package com.tencent.calvaza.audio.player.track;

import android.media.AudioFormat;

import com.tencent.calvaza.audio.AudioUtils;
import com.tencent.calvaza.audio.player.AudioInfo;
import com.tencent.calvaza.audio.player.exo.upstream.DataSource;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * 混合背景音乐和声音的中间文件
 */
public class MixPCMProvider extends AudioProvider {

    private final String mBGMFile;
    private final String mPCMFile;
    private final int mSampleRate;
    private final int mGapBytesSize;
    private final int mGapSamples;

    private RandomAccessFile input;
    private RandomAccessFile bgmInput;

    private byte[] readBuf1;
    private byte[] readBuf2;
    private int readBytesCount = 0;

    /**
     * A gap unit is 320 16-bit samples, or 640 bytes. Only the magnitude sets the length, so
     * micGap -3 gives 1920 bytes, and the sign picks the leading file.
     */
    public MixPCMProvider(String mPCMFile, String mBGMFile, int micGap, int sampleRate) {
        this.mPCMFile = mPCMFile;
        this.mBGMFile = mBGMFile;
        mGapSamples = micGap;
        mSampleRate = sampleRate;
        //每个Sample 20ms
        mGapBytesSize = Math.abs(mGapSamples) * 320 * 2;
    }

    /**
     * Samples are read as little-endian 16-bit and written from out's current position as the
     * first plus half the second, truncated; for example, 1000 + 0.5 × (-301) gives 849. The
     * shorter input counts as silence. The short cast does not clamp, so sums past the 16-bit
     * range wrap. Returns the number of bytes written.
     */
    private int mix(ByteBuffer timeBuf1, ByteBuffer timeBuf2, ByteBuffer out) {
        ShortBuffer buf1 = timeBuf1.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        ShortBuffer buf2 = timeBuf2.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        ShortBuffer mixVal = out.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int resBytes = 0;

        while (buf1.hasRemaining() || buf2.hasRemaining()) {
            int sum = (int) ((buf1.hasRemaining() ? buf1.get() : 0) + 0.5 * (buf2.hasRemaining() ? buf2.get() : 0));
            mixVal.put((short) sum);
            resBytes += 2;
        }

        return resBytes;
    }

    @Override
    public void close() throws IOException {
        if (input != null) {
            input.close();
        }

        if (bgmInput != null) {
            bgmInput.close();
        }
    }

    @Override
    public AudioInfo doPrepare() throws IOException {
        input = new RandomAccessFile(mPCMFile, "r");
        bgmInput = new RandomAccessFile(mBGMFile, "r");
        return new AudioInfo(mSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    @Override
    protected float offsetPercent() {
        return 0;
    }

    @Override
    protected long offset() {
        // Position follows the voice file pointer only, and an I/O failure reports 0.
        try {
            return AudioUtils.fileLenToDuration(input.getFilePointer(), mSampleRate,
                    false, 16);
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public int readPCMData(byte[] buf, int offset) throws IOException {
        int mixPcmSize = 0;

        // The offset parameter is the requested byte count. Scratch buffers grow to fit it and are
        // reused afterwards.
        if (readBuf1 == null || readBuf1.length < offset) {
            readBuf1 = new byte[offset];
            readBuf2 = new byte[offset];
        }

        final ByteBuffer buf1 = ByteBuffer.wrap(readBuf1);
        final ByteBuffer buf2 = ByteBuffer.wrap(readBuf2);
        final ByteBuffer mixBuf = ByteBuffer.wrap(buf);

        if (mGapBytesSize <= readBytesCount) {
            int len1 = input.read(readBuf1, 0, offset);
            int len2 = bgmInput.read(readBuf2, 0, offset);

            if (len1 <= 0) {
                return len1;
            }

            // The music loops: if it returns fewer bytes than the voice, it rewinds and fills the
            // rest. For example, len1 640 and len2 200 reads 440 more starting at index 200. Both
            // limits then use len1, so the output length follows the voice.
            if (len2 < len1) {
                //到了文件末尾，从文件头继续读
                bgmInput.seek(0);
                int start = len2 > 0 ? len2 : 0;
                bgmInput.read(readBuf2, start, len1 - start);
            }

            buf1.limit(len1);
            buf2.limit(len1);

            mixPcmSize = mix(buf1, buf2, mixBuf);
            readBytesCount += mixPcmSize;
            return mixPcmSize;
        }

        // More gap remains than was requested, so the leading file fills the whole request.
        if (mGapBytesSize - readBytesCount > offset) {
            int count = 0;
            if (mGapSamples < 0) {
                //读PCM
                count = input.read(buf, 0, offset);
            } else {
                //读BGM
                count = bgmInput.read(buf, 0, offset);
            }
            readBytesCount += count;
            return count;
        } else {
            int count = 0;
            if (mGapSamples < 0) {
                //读PCM
                count = input.read(buf, 0, mGapBytesSize - readBytesCount);
            } else {
                //读BGM
                count = bgmInput.read(buf, 0, mGapBytesSize - readBytesCount);
            }

            // Mixed samples follow the gap bytes. For example, with a 1920-byte gap, 1600 bytes
            // already emitted and a request of 1024, this gives 320 solo bytes and then up to 704
            // mixed bytes.
            mixBuf.position(count);
            int len1 = input.read(readBuf1, 0, offset - count);
            int len2 = bgmInput.read(readBuf2, 0, offset - count);

            if (len1 <= 0) {
                readBytesCount += count;
                return count;
            }

            // With no music left here, the voice bytes are copied unmixed and the music does not
            // loop.
            if (len2 <= 0) {
                mixBuf.put(readBuf1, 0, len1);
                readBytesCount += count + len1;
                return len1 + count;
            }

            buf1.limit(len1);
            buf2.limit(len2);

            mixPcmSize = mix(buf1, buf2, mixBuf);
            readBytesCount += count + mixPcmSize;
            return count + mixPcmSize;
        }
    }

    @Override
    protected boolean seekTo(long milliSec) {
        //20ms为一个block
        milliSec = (milliSec / 20) * 20;
        // The time is first rounded down to a multiple of 20 ms, so 1234 becomes 1220.
        long filePos = AudioUtils.durationToFileLen(milliSec, mSampleRate,
                false, 16);

        try {
            if (filePos <= 0) {
                input.seek(0);
                bgmInput.seek(0);
                readBytesCount = 0;
            } else if (filePos >= input.length()) {
                filePos = input.length() - 1;
                input.seek(filePos);
                readBytesCount = (int) (mGapSamples < 0 ? filePos : filePos + mGapBytesSize);
                filePos = mGapSamples < 0 ? (filePos - mGapBytesSize) : filePos;

                if (filePos > 0) {
                    bgmInput.seek(filePos % bgmInput.length());
                } else {
                    bgmInput.seek(0);
                }
            } else {
                // A negative gap puts the voice at filePos and the music at filePos minus the gap
                // bytes; otherwise both go to filePos minus the gap bytes. Negative positions
                // become 0, and music positions wrap by the music file's length.
                long pos = mGapSamples < 0 ? filePos : (filePos - mGapBytesSize);

                if (pos > 0) {
                    input.seek(pos);
                } else {
                    input.seek(0);
                }

                pos = mGapSamples < 0 ? (filePos - mGapBytesSize) : pos;

                if (pos > 0) {
                    bgmInput.seek(pos % bgmInput.length());
                } else {
                    bgmInput.seek(0);
                }

                readBytesCount = (int) filePos;
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isDataBuffered(long offset) {
        // Both inputs are local files, so every position counts as buffered.
        return true;
    }

    public static final class MixPCMFactory implements ProviderFactory {

        private final String mPCMFile;
        private final String mBGMFile;
        private final int mGapSamples;
        private final int mSampleRate;

        public MixPCMFactory(String pcm, String bgm, int gapSamples, int sampleRate) {
            mPCMFile = pcm;
            mBGMFile = bgm;
            mGapSamples = gapSamples;
            mSampleRate = sampleRate;
        }

        /**
         * The DataSource argument is ignored, and each call builds a new provider from the stored
         * settings.
         */
        @Override
        public AudioProvider createProvider(DataSource input) throws IOException {
            return new MixPCMProvider(mPCMFile, mBGMFile, mGapSamples, mSampleRate);
        }
    }
}
