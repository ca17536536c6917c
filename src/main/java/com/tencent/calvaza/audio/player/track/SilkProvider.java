/*
 * Decodes a Silk file to PCM through WXAudioDecoder and always reports it as 16000 Hz mono 16-bit.
 * doPrepare opens the decoder and learns the fixed frame size. Each read then decodes one frame,
 * and the position is tracked by counting frame bytes. A seek decodes forward frame by frame,
 * reopening the file first when the target lies behind the current position.
 */
package com.tencent.calvaza.audio.player.track;

import android.media.AudioFormat;

import com.tencent.calvaza.audio.AudioUtils;
import com.tencent.calvaza.audio.player.AudioInfo;
import com.tencent.calvaza.audio.player.exo.upstream.DataSource;
import com.tencent.calvaza.audio.player.exo.upstream.FileSource;
import com.tencent.calvaza.voice.WXAudioDecoder;

import java.io.IOException;

public class SilkProvider extends AudioProvider {
    private static final String TAG = "SilkPlayer";
    public static final int DEFAULT_SILK_SAMPLE_RATE = 16000;

    private final String mSilkFilePath;
    private WXAudioDecoder decoder;
    private int decodeBufferSize;
    /**
     * Bytes of PCM decoded so far, always a whole number of frames of decodeBufferSize.
     */
    private long posInPCMBytes = 0L;
    /**
     * Set when the decoder signals its last frame or a seek hits an error; later reads return -1.
     */
    private boolean reachLastFrame;

    /**
     * Accepts only a FileSource, since the decoder opens the file by path; any other source type
     * is rejected with an IOException.
     */
    public static ProviderFactory sProvider = new ProviderFactory() {
        @Override
        public AudioProvider createProvider(DataSource dataSource) throws IOException {
            if (dataSource instanceof FileSource) {
                FileSource fileSource = (FileSource) dataSource;
                return new SilkProvider(fileSource.getFilePath());
            }

            throw new IOException("Failed to initialize silk provider with DataSource of type:" + dataSource.getClass().getName());
        }
    };

    SilkProvider(String silkFilePath) {
        mSilkFilePath = silkFilePath;
    }

    @Override
    public void close() throws IOException {
        if (decoder != null) {
            decoder.close();
            decoder = null;
        }
    }

    @Override
    public AudioInfo doPrepare() throws IOException {
        decoder = new WXAudioDecoder();
        decoder.init(mSilkFilePath);
        decodeBufferSize = decoder.computeBufferSize();

        return new AudioInfo(DEFAULT_SILK_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * Data is decoded from a local file on demand, so it always counts as buffered.
     */
    @Override
    public boolean isDataBuffered(long durationMs) {
        return true;
    }

    @Override
    protected long offset() {
        return AudioUtils.fileLenToDuration(posInPCMBytes, DEFAULT_SILK_SAMPLE_RATE, false, 16);
    }

    @Override
    protected float offsetPercent() {
        return 0;
    }

    /**
     * length plays no part: each successful call decodes one frame into buffer and reports
     * decodeBufferSize bytes. A result of 0 marks the last frame, which is still returned; the
     * next call then gives -1.
     */
    @Override
    public int readPCMData(byte[] buffer, int length) throws IOException {
        if (reachLastFrame) {
            return -1;
        }
        int ret = decoder.decode(buffer);

        if(ret < 0) {
            return -1;
        }

        if(ret == 0) {
            reachLastFrame = true;
        }

        posInPCMBytes += decodeBufferSize;

        return decodeBufferSize;
    }

    @Override
    protected boolean seekTo(long timeMs) {
        long seekPos = AudioUtils.durationToFileLen(timeMs, DEFAULT_SILK_SAMPLE_RATE, false, 16);
        long offsetBytes = Math.abs(seekPos - posInPCMBytes);   // Distance in bytes from the current position

        if(offsetBytes < decodeBufferSize) {
            // Already within the target frame
            return true;
        }

        // Seeking backward: restart decoding from the head of the file
        if(seekPos <= posInPCMBytes) {
            if(decoder != null) {
                decoder.close();
            }
            decoder = new WXAudioDecoder();
            decoder.init(mSilkFilePath);
            posInPCMBytes = 0L;
        }

        // Reuse this buffer to reduce GC overhead
        byte[] decodeResult = new byte[decodeBufferSize];

        // Keep decoding until we reach the target position
        while (Math.abs(seekPos - posInPCMBytes) > decodeBufferSize) {
            // Example: with a 640-byte frame, position 0 and target 3200, four frames are decoded,
            // reaching 2560. The remaining distance of 640 is no longer above one frame, so the
            // loop stops.
            int ret = decoder.decode(decodeResult);
            if(ret < 0) {
                // A decoder error ends the seek, leaves the position at the last good frame and
                // makes later reads return -1.
                reachLastFrame = true;
                break;
            } else if(ret == 0) {
                reachLastFrame = true;
                posInPCMBytes += decodeBufferSize;
                break;
            }
            posInPCMBytes += decodeBufferSize;
        }

        // Reports success even when decoding stopped early at the end of the file.
        return true;
    }
}
