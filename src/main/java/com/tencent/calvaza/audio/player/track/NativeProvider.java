/*
 * Decodes compressed audio from a URL or path into PCM using the platform MediaExtractor and
 * MediaCodec. doPrepare must run first: it selects the first audio track, creates and starts a
 * decoder for that track's MIME type, and reports the sample rate, channel layout and encoding.
 * Each readPCMData call feeds at most one extracted sample into the codec and returns bytes from
 * at most one decoded output buffer. Any part that does not fit the caller's array is kept for the
 * next call. Position queries and seeks read or move the extractor, and close releases the codec
 * first and then the extractor.
 */
package com.tencent.calvaza.audio.player.track;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.tencent.calvaza.audio.LogUtils;
import com.tencent.calvaza.audio.player.AudioInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class NativeProvider extends AudioProvider {
    /**
     * Timeout in microseconds for each dequeue call, so one buffer attempt waits about half a
     * millisecond at most instead of blocking.
     */
    private static final int TIME_OUT_US = 500;
    private static final String TAG = "NativeProvider";

    private final String mResourceUrl;
    private MediaExtractor mMediaExtractor;
    private MediaCodec mMediaCodec;
    /**
     * Set once the extractor runs out of samples and an end-of-stream input buffer has been
     * queued; no more input is fed after that.
     */
    private boolean mIsInputEnd = false;
    /**
     * Set when the codec emits an output buffer flagged as end of stream; together with
     * mRemainedBuf it decides when reads return -1.
     */
    private boolean mIsOutputEnd = false;
    /**
     * Decoded output buffer that was only partly copied out. mRemainedIndex holds its codec index
     * so it can be released once drained, and -1 means nothing is pending.
     */
    private ByteBuffer mRemainedBuf = null;
    private int mRemainedIndex = -1;
    private int mSampleRate;

    NativeProvider(String resourceUrl) {
        mResourceUrl = resourceUrl;
    }

    private static class AudioException extends IOException {
        AudioException(String message) {
            super(message);
        }
    }

    /**
     * Scans every track and keeps the last KEY_DURATION found, in microseconds; returns 0 when no
     * track carries one.
     */
    private long getTotalDuration() {
        long duration = 0;
        for (int i = 0; i < mMediaExtractor.getTrackCount(); i++) {
            MediaFormat format = mMediaExtractor.getTrackFormat(i);
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                duration = format.getLong(MediaFormat.KEY_DURATION);
            }
        }
        return duration;
    }

    /**
     * Copies up to length bytes from buf into buffer, starting at index 0. Example: with 4096
     * bytes remaining and length 1024, it copies 1024 and parks the buffer. On the fourth such
     * call 1024 remain, equal to the copy size, so the buffer goes back to the codec and the
     * parked state is cleared.
     */
    private int readOutputBuffer(ByteBuffer buf, int index, byte[] buffer, int length) {
        boolean end = false;
        int dataSize = Math.min(buf.remaining(), length);
        if (dataSize == buf.remaining()) {
            end = true;
        }
        buf.get(buffer, 0, dataSize);
        if (end) {
            mRemainedBuf = null;
            mRemainedIndex = -1;
            mMediaCodec.releaseOutputBuffer(index, false);
        } else {
            mRemainedBuf = buf;
            mRemainedIndex = index;
        }
        return dataSize;
    }

    /**
     * Errors from stop or release are swallowed, so the extractor is still released and close does
     * not fail halfway.
     */
    @Override
    public void close() throws IOException {
        if (null != mMediaCodec) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (Throwable ex) {
            }
        }
        if (null != mMediaExtractor) {
            try {
                mMediaExtractor.release();
            } catch (Throwable ex) {
            }
        }
    }

    @Override
    public AudioInfo doPrepare() throws IOException {
        mMediaExtractor = new MediaExtractor();
        initDataSource(mMediaExtractor);
        MediaFormat inputdef = null;
        // Only the first track whose MIME type starts with audio/ is selected; any other audio
        // tracks are ignored.
        for (int i = 0; i < mMediaExtractor.getTrackCount(); i++) {
            MediaFormat format = mMediaExtractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                mMediaExtractor.selectTrack(i);
                inputdef = format;
                break;
            }
        }
        // The extractor is released before this failure exit and before the decoder failure below,
        // so it is not left open.
        if (null == inputdef) {
            mMediaExtractor.release();
            throw new AudioException("Invalidate audio file with no available tracker:" + mResourceUrl);
        }
        // Read from the container format rather than the decoder output; a track without
        // KEY_SAMPLE_RATE makes this throw.
        mSampleRate = inputdef.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        String mime = inputdef.getString(MediaFormat.KEY_MIME);
        try {
            mMediaCodec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            mMediaExtractor.release();
            throw new AudioException("No decoder found for audio file");
        }
        mMediaCodec.configure(inputdef, null, null, 0);
        mMediaCodec.start();

        // These defaults stay when the format lacks the key, because getInteger throws for a
        // missing key and the catch keeps the default.
        int channel = 2;
        int bits = AudioFormat.ENCODING_PCM_16BIT;
        try {
            channel = inputdef.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        } catch (Throwable ex) {
        }
        try {
            bits = inputdef.getInteger(MediaFormat.KEY_PCM_ENCODING);
        } catch (Throwable ex) {

        }

        // Only a count of exactly 2 maps to stereo; a count of 1, 6 or any other value is reported
        // as mono.
        AudioInfo audioInfo = new AudioInfo(mSampleRate, channel == 2 ?
                AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, bits);

        LogUtils.log(Log.INFO, TAG, "AudioInfo:" + audioInfo);
        return audioInfo;
    }

    /**
     * Overridable, so a subclass can point the extractor at another kind of source; by default it
     * passes the stored URL or path.
     */
    protected void initDataSource(MediaExtractor extractor) throws IOException {
        extractor.setDataSource(mResourceUrl);
    }

    /**
     * True only once the extractor's cache has reached the end of the stream; durationMs plays no
     * part.
     */
    @Override
    public boolean isDataBuffered(long durationMs) {
        return mMediaExtractor != null && mMediaExtractor.hasCacheReachedEndOfStream();

    }

    @Override
    protected long offset() {
        // getSampleTime is in microseconds, so 2,500,000 becomes 2500 ms.
        long time = mMediaExtractor.getSampleTime();

        return TimeUnit.MICROSECONDS.toMillis(time);
    }

    /**
     * Both values are in microseconds, so 30,000,000 of 120,000,000 gives 0.25; without a known
     * duration the result is 0.
     */
    @Override
    protected float offsetPercent() {
        long totalDuration = getTotalDuration();
        if (totalDuration <= 0) {
            return 0;
        } else {
            return mMediaExtractor.getSampleTime() * 1.f / totalDuration;
        }
    }

    @Override
    public int readPCMData(byte[] buffer, int length) throws IOException {
        if (mIsOutputEnd && mRemainedBuf == null) {
            return -1;
        }
        ByteBuffer[] codecInputBuffers = mMediaCodec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = mMediaCodec.getOutputBuffers();

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int length_tmp = 0;
        // The loop repeats only after a codec-config buffer, a buffers-changed result or a
        // format-changed result; every other outcome returns from inside it.
        while (!mIsOutputEnd || mRemainedBuf != null) {
            if (!mIsInputEnd) {
                int index = mMediaCodec.dequeueInputBuffer(TIME_OUT_US);
                if (index >= 0) {
                    ByteBuffer buf = codecInputBuffers[index];
                    // A negative size means the extractor has no more samples, so an empty buffer
                    // carrying the end-of-stream flag is queued instead.
                    int chunkSize = mMediaExtractor.readSampleData(buf, 0);
                    if (chunkSize < 0) {
                        mIsInputEnd = true;
                        long timestamp = mMediaExtractor.getSampleTime();
                        mMediaCodec.queueInputBuffer(index, 0, 0, timestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        long timestamp = mMediaExtractor.getSampleTime();
                        mMediaCodec.queueInputBuffer(index, 0, chunkSize, timestamp, 0);
                        mMediaExtractor.advance();
                    }
                }
            }
            // Output left over from the previous call is served before a new buffer is dequeued,
            // which keeps the decoded bytes in order.
            if (mRemainedBuf != null) {
                length_tmp += readOutputBuffer(mRemainedBuf, mRemainedIndex, buffer, length);
                return length_tmp;
            }
            int outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIME_OUT_US);
            if (outputIndex >= 0) {
                // Codec config data is not audio, so it is handed back to the codec and skipped.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mMediaCodec.releaseOutputBuffer(outputIndex, false);
                    continue;
                }
                ByteBuffer outputBuf = codecOutputBuffers[outputIndex];
                if (bufferInfo.size != 0) {
                    // Limits the view to the valid region the codec reported, so only decoded
                    // bytes are copied.
                    outputBuf.position(bufferInfo.offset);
                    outputBuf.limit(bufferInfo.offset + bufferInfo.size);
                    length_tmp += readOutputBuffer(outputBuf, outputIndex, buffer, length);
                }
                // Marks the end even when this buffer was only partly copied; the parked rest is
                // still served on later calls.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsOutputEnd = true;
                }
                return length_tmp;

            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The codec replaced its buffer arrays, so the cached references are refreshed
                // before they are indexed again.
                codecInputBuffers = mMediaCodec.getInputBuffers();
                codecOutputBuffers = mMediaCodec.getOutputBuffers();
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat outputFormat = mMediaCodec.getOutputFormat();
                if (mFormatChangedListener != null) {
                    mFormatChangedListener.onFormatChanged(outputFormat);
                }

            } else {
                // Any other code, such as the try-again-later timeout, returns 0 so the caller can
                // call again without treating it as the end.
                return 0;
            }
        }

        return -1;
    }

    @Override
    protected boolean seekTo(long timeMs) {
        // Moves only the extractor, to the sync sample nearest the target; 1500 ms becomes
        // 1,500,000 microseconds. It always reports success.
        mMediaExtractor.seekTo(TimeUnit.MILLISECONDS.toMicros(timeMs), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        return true;
    }
}
