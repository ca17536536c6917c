/*
 * Decodes an audio stream into PCM by pairing a container extractor with a platform MediaCodec
 * decoder. Preparation opens the data source, picks the first of the MP3, MP4, ADTS and WAV
 * extractors that accepts it, then starts a decoder from the extracted format. Each readPCMData()
 * call feeds at most one extractor frame to the decoder and drains at most one output buffer. A
 * partly read output buffer is held for the next call.
 */
package com.tencent.calvaza.audio.player.track;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.calvaza.audio.LogUtils;
import com.tencent.calvaza.audio.player.AudioInfo;
import com.tencent.calvaza.audio.player.exo.DecodeBufferOutput;
import com.tencent.calvaza.audio.player.exo.Format;
import com.tencent.calvaza.audio.player.exo.extractor.DefaultExtractorInput;
import com.tencent.calvaza.audio.player.exo.extractor.Extractor;
import com.tencent.calvaza.audio.player.exo.extractor.ExtractorInput;
import com.tencent.calvaza.audio.player.exo.extractor.PositionHolder;
import com.tencent.calvaza.audio.player.exo.extractor.mp3.Mp3Extractor;
import com.tencent.calvaza.audio.player.exo.extractor.mp4.Mp4Extractor;
import com.tencent.calvaza.audio.player.exo.extractor.ts.AdtsExtractor;
import com.tencent.calvaza.audio.player.exo.extractor.wav.WavExtractor;
import com.tencent.calvaza.audio.player.exo.upstream.DataSource;
import com.tencent.calvaza.audio.player.exo.util.Assertions;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * 音频数据提供者，采用Extractor模块进行音频解码
 */
public class ExtractProvider extends AudioProvider {

    private final static String TAG = "ExtractorProvider";

    /**
     * Microsecond timeout for each buffer dequeue, so a read returns 0 rather than blocking when
     * the decoder is not ready.
     */
    private final static int TIME_OUT_US = 500;

    public static ProviderFactory sFactory = new ProviderFactory() {
        @Override
        public AudioProvider createProvider(DataSource input) throws IOException {
            return new ExtractProvider(input);
        }
    };

    private final DataSource mDataSource;

    private boolean mIsInputEnd = false, mIsOutputEnd = false;

    private ExtractorInput mExtractorInput;
    private Extractor mExtractor;
    private Format mAudioFormat;

    private MediaCodec mMediaCodec;

    /* 用来驱动Extractor拉取新数据并且存入此bufferOutput中 */
    private DecodeBufferOutput mDecodeOutput;

    /* OutputBuffer被客户一次性读完时为null，否则为未被读完的buffer以及其index，以方便返回下一次readPCMData() */
    private ByteBuffer mRemainedBuf = null;
    private int mRemainedIndex = -1;

    private long mPresentTime = 0L;
    /**
     * Pending seek target in microseconds. This sentinel value means no seek is pending, and
     * drainOutput restores it once decoded bytes arrive after a seek.
     */
    private long mSeekTime = -9223372036854775807L;

    public ExtractProvider(DataSource ds) {
        mDataSource = ds;
    }

    /**
     * 从解码器读取数据。
     * 成功读取会返回实际读取的大小，到了流的末尾时返回-1,等待时不使用sleep，直接返回0
     *
     * @param buf array to read data into
     * @return number of bytes read
     */
    private int drainOutput(byte[] buf, int offset) {
        // The offset parameter is the byte cap passed on to readOutputBuffer, and bytes always
        // land at buf[0]. After end of stream has been seen, every call returns -1.
        if (mIsOutputEnd) {
            return -1;
        }

        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Output buffers are fetched again on every call, so INFO_OUTPUT_BUFFERS_CHANGED needs no
        // handling. Other negative results, such as try-again-later, return 0.
        final ByteBuffer[] buffers = mMediaCodec.getOutputBuffers();

        int res = mMediaCodec.dequeueOutputBuffer(info, TIME_OUT_US);
        int ret = 0;

        if (mIsInputEnd) {
            LogUtils.tts(Log.INFO, TAG, "res:" + res + " info.flag:" + info.flags + " info.size:" + info.size);
        }

        if (res >= 0) {
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                /* 编码数据 */
                mMediaCodec.releaseOutputBuffer(res, false);
                return ret;
            }

            /* 获取解码后的 ByteBuffer */
            ByteBuffer outputBuffer = buffers[res];
            if (info.size != 0) {
                outputBuffer.position(info.offset);
                outputBuffer.limit(info.offset + info.size);
                ret = readOutputBuffer(outputBuffer, res, buf, offset);
                mPresentTime = info.presentationTimeUs;
                mSeekTime = -9223372036854775807L;
            }

            // End of stream can arrive on a buffer that also carried data. That data is returned
            // now, and -1 comes from the next call.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                LogUtils.tts(Log.INFO, TAG, "saw output EOS.");
                mIsOutputEnd = true;
            }
            if (mIsInputEnd) {
                LogUtils.tts(Log.INFO, TAG, "readSize:" + ret);
            }
        } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            /* 解码输出buffer更新 */
        } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            /* 在第一帧PCM加入前会调用一次 */
            MediaFormat fmt = mMediaCodec.getOutputFormat();
            if (mFormatChangedListener != null) {
                mFormatChangedListener.onFormatChanged(fmt);
            }
        }
        return ret;
    }

    private void feedInputBuffer() throws IOException {
        if (mIsInputEnd) {
            return;
        }
        int res;

        if (mMediaCodec == null) {
            return;
        }
        final ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        res = mMediaCodec.dequeueInputBuffer(TIME_OUT_US);
        /* no available input buffer */
        if (res < 0) {
            return;
        }

        ByteBuffer buffer = inputBuffers[res];

        PositionHolder positionHolder = new PositionHolder();
        // The extractor writes the next sample straight into the codec's input buffer through
        // mDecodeOutput. The loop keeps reading while the extractor returns 0 and no whole frame
        // has been written.
        mDecodeOutput.setBuffer(buffer);
        mDecodeOutput.setFrameFilled(false);
        int decodeFlag = 0;
        while (decodeFlag == 0 && !mDecodeOutput.isFrameFilled()) {
            decodeFlag = mExtractor.read(mExtractorInput, positionHolder, mDecodeOutput);
        }
        if (decodeFlag == Extractor.RESULT_SEEK) {
            long position = positionHolder.position;
            // The extractor needs another byte position, so the input moves there and the decoder
            // is flushed, discarding its queued data. The dequeued input buffer is not submitted.
            mExtractorInput.seekTo(position);
            mMediaCodec.flush();
        } else if (decodeFlag == Extractor.RESULT_CONTINUE && mDecodeOutput.isFrameFilled()) {
            // Flipping sets position to 0 and makes limit() the frame size before queueing.
            buffer.flip();
            mMediaCodec.queueInputBuffer(res, 0, buffer.limit(), mDecodeOutput.getPresentationUs(), 0);

        } else if (decodeFlag == Extractor.RESULT_END_OF_INPUT) {
            mIsInputEnd = true;
            LogUtils.tts(Log.INFO, TAG, "extractor end:");
            // An empty end-of-stream buffer makes the decoder emit its remaining output, followed
            // by its own end-of-stream flag.
            mMediaCodec.queueInputBuffer(res, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    /**
     * @return num of bytes has been read.
     */
    private int readOutputBuffer(ByteBuffer outputBuffer, int index, byte[] buf, int offset) {
        // Example: with 4096 bytes remaining and a cap of 1024, this copies 1024 and keeps the
        // buffer and its index. Three more reads drain it, and the last one releases it to the
        // codec.
        int readSize = Math.min(outputBuffer.remaining(), offset);
        boolean finished = readSize == outputBuffer.remaining();
        outputBuffer.get(buf, 0, readSize);

        if (finished) {
            mRemainedBuf = null;
            mRemainedIndex = -1;
            mMediaCodec.releaseOutputBuffer(index, false);
        } else {
            mRemainedBuf = outputBuffer;
            mRemainedIndex = index;
        }

        return readSize;
    }

    /**
     * 尝试找到合适的Extractor来处理，找到后返回，就不再尝试其它Extractor。
     *
     * @param input ExtractorInput which extractor will be try to parse.
     * @return Extractor that can parse the input file.
     * @throws MediaUnsupportedException there is no available extractor
     */
    private static Extractor sniff(@NonNull ExtractorInput input) throws IOException {
        // The first extractor in this order whose sniff accepts the input is used, so a stream
        // matching several formats goes to the earliest one.
        Extractor mp3Extractor = new Mp3Extractor();
        if (sniff(mp3Extractor, input)) {
            return mp3Extractor;
        }

        Extractor mp4Extractor = new Mp4Extractor();
        if (sniff(mp4Extractor, input)) {
            return mp4Extractor;
        }

        Extractor adtsExtractor = new AdtsExtractor();
        if (sniff(adtsExtractor, input)) {
            return adtsExtractor;
        }

        Extractor wavExtractor = new WavExtractor();
        if (sniff(wavExtractor, input)) {
            return wavExtractor;
        }

        LogUtils.logOss("extractor_sniff_failed");
        throw new MediaUnsupportedException("No available extractor found!");
    }

    @Override
    public void close() throws IOException {
        // Extractor and decoder references are nulled after release, so a repeated close skips
        // them.
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }

        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }

        if (null != mDataSource) {
            mDataSource.close();
        }
        mExtractorInput = null;
    }

    /**
     * 准备解码器，依次进行初始化Extractor和MediaCodec
     *
     * @param audioInfo 音频信息
     * @return true if prepared
     */
    protected boolean doPrepare(@NonNull AudioInfo audioInfo) throws IOException {
        // Each call performs one step and returns false until the last. First it opens the data
        // source and wraps it, passing a non-positive length as unknown (-1). Next it sniffs an
        // extractor. Finally it reads the track format, fills audioInfo, starts a decoder and
        // returns true. A fresh provider therefore needs three calls.
        if (mExtractorInput == null) {
            mDataSource.prepare();
            long dsLen = mDataSource.getLength();
            mExtractorInput = new DefaultExtractorInput(mDataSource, 0,
                    dsLen <= 0 ? -1L : dsLen);
        } else if (mExtractor == null) {
            mExtractor = sniff(mExtractorInput);
            if (mExtractor != null) {
                LogUtils.tts(Log.INFO, TAG, "sniff out extractor:" + mExtractor.getClass().getSimpleName());
            }
        } else if (mAudioFormat == null) {
            final PositionHolder positionHolder = new PositionHolder();
            mAudioFormat = mExtractor.prepared(mExtractorInput, positionHolder);
            audioInfo.setSampleRate(mAudioFormat.sampleRate);
            // Two channels give a stereo mask and any other count gives mono. Raw PCM tracks keep
            // their own encoding, while compressed tracks are reported as 16-bit PCM.
            audioInfo.setChannelConfig(mAudioFormat.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_OUT_MONO);
            audioInfo.setAudioFormat("audio/raw".equals(mAudioFormat.sampleMimeType) ?
                    mAudioFormat.pcmEncoding : AudioFormat.ENCODING_PCM_16BIT);

            mMediaCodec = MediaCodec.createDecoderByType(mAudioFormat.sampleMimeType);
            mMediaCodec.configure(mAudioFormat.getFrameworkMediaFormatV16(), null, null, 0);
            // mDecodeOutput must exist before reading, since feedInputBuffer writes every frame
            // through it.
            mDecodeOutput = new DecodeBufferOutput();
            mMediaCodec.start();
            return true;
        }

        return false;
    }

    public Format getAudioFormat() {
        return mAudioFormat;
    }

    @Override
    public boolean isDataBuffered(long offset) {
        // Requires a prepared extractor. The time is mapped to a byte position, and -1 means it
        // cannot be mapped, which counts as not buffered.
        long position = mExtractor.getPosition(TimeUnit.MILLISECONDS.toMicros(offset));
        if (position == -1L) {
            return false;
        }
        return mDataSource.isDataBuffered(position);
    }

    @Override
    protected float offsetPercent() {
        return 0;
    }

    @Override
    protected long offset() {
        // A pending seek target wins over the last decoded time. Microseconds become milliseconds
        // and non-positive values give 0; for example, 1,500,000 gives 1500.
        long offset = mSeekTime != -9223372036854775807L ? mSeekTime : mPresentTime;
        return offset > 0 ? TimeUnit.MICROSECONDS.toMillis(offset) : 0;
    }

    @Override
    public int readPCMData(byte[] buf, final int offset) throws IOException {
        Assertions.checkState(mExtractorInput != null, "Extractor input should not be null while decoding.");
        Assertions.checkState(mExtractor != null, "Extractor should not be null while decoding.");
        Assertions.checkState(mMediaCodec != null, "MediaCodec should not be null while decoding.");

        // Leftover bytes from a partly read output buffer are served first, without feeding or
        // draining, which keeps decoded data in order.
        if (mRemainedBuf != null) {
            return readOutputBuffer(mRemainedBuf, mRemainedIndex, buf, offset);
        }

        // Returns the byte count, 0 when the decoder has nothing ready, or -1 at the end.
        feedInputBuffer();
        return drainOutput(buf, offset);
    }

    @Override
    protected boolean seekTo(long offset) {
        Assertions.checkState(mExtractor != null);

        // Only the target time and the extractor are updated here. The input and decoder are
        // untouched, and the result is always false.
        mSeekTime = TimeUnit.MILLISECONDS.toMicros(offset);
        mExtractor.seek(mSeekTime);
        return false;
    }

    /**
     * A rejected extractor is released. The peek position resets even if sniffing throws, so the
     * next candidate starts from the same place.
     */
    private static boolean sniff(Extractor extractor, ExtractorInput input) throws IOException {
        try {
            if (extractor.sniff(input)) {
                return true;
            }
            extractor.release();
        } finally {
            input.resetPeekPosition();
        }
        return false;
    }

    @Override
    protected AudioInfo doPrepare() throws IOException {
        AudioInfo audioInfo = new AudioInfo(0, 0, 0);
        // Repeats the stepwise preparation until the decoder starts. An exception from any step,
        // such as MediaUnsupportedException, ends the loop and propagates.
        while (!doPrepare(audioInfo)) {
            // 逐步推进准备流程，直到解码器就绪
        }
        return audioInfo;
    }

    public static final class MediaUnsupportedException extends IOException {
        public MediaUnsupportedException(String message) {
            super(message);
        }
    }
}
