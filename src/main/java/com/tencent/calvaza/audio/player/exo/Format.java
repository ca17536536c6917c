package com.tencent.calvaza.audio.player.exo;

import android.media.MediaFormat;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * The format of an audio track as the extractors find it and the decoders take it: the MIME type of
 * its samples ("audio/raw" for PCM, whose encoding then is {@link #pcmEncoding}), the sample rate
 * and the channel count. A value not known is {@link #NO_VALUE}. Built with {@link Builder}.
 */
public final class Format {

    /** A field whose value is not known. */
    public static final int NO_VALUE = -1;

    @Nullable
    public final String sampleMimeType;
    public final int sampleRate;
    public final int channelCount;
    /** The PCM encoding (an android.media.AudioFormat ENCODING_ constant) of raw audio; NO_VALUE otherwise. */
    public final int pcmEncoding;
    /**
     * The codec-specific data the decoder needs before the first sample (e.g. the AAC
     * AudioSpecificConfig of an MP4 track); handed to MediaCodec as csd-0, csd-1 ... Empty when
     * the samples carry all the decoder needs.
     */
    public final List<byte[]> initializationData;

    private Format(Builder builder) {
        this.sampleMimeType = builder.sampleMimeType;
        this.sampleRate = builder.sampleRate;
        this.channelCount = builder.channelCount;
        this.pcmEncoding = builder.pcmEncoding;
        this.initializationData = builder.initializationData == null
                ? Collections.<byte[]>emptyList() : Collections.unmodifiableList(builder.initializationData);
    }

    public Builder buildUpon() {
        return new Builder()
                .setSampleMimeType(sampleMimeType)
                .setSampleRate(sampleRate)
                .setChannelCount(channelCount)
                .setPcmEncoding(pcmEncoding)
                .setInitializationData(initializationData);
    }

    /**
     * The format as a framework MediaFormat, to configure a MediaCodec decoder: the MIME type, and
     * the sample rate, channel count and PCM encoding where they are known.
     */
    public MediaFormat getFrameworkMediaFormatV16() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, sampleMimeType);
        if (sampleRate != NO_VALUE) {
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        }
        if (channelCount != NO_VALUE) {
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        }
        if (pcmEncoding != NO_VALUE) {
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, pcmEncoding);
        }
        for (int i = 0; i < initializationData.size(); i++) {
            format.setByteBuffer("csd-" + i, ByteBuffer.wrap(initializationData.get(i)));
        }
        return format;
    }

    @Override
    public String toString() {
        return "Format(" + sampleMimeType + ", " + sampleRate + "Hz, " + channelCount + "ch, pcm " + pcmEncoding + ")";
    }

    public static final class Builder {
        @Nullable
        private String sampleMimeType;
        private int sampleRate = NO_VALUE;
        private int channelCount = NO_VALUE;
        private int pcmEncoding = NO_VALUE;
        @Nullable
        private List<byte[]> initializationData;

        public Builder setSampleMimeType(@Nullable String sampleMimeType) {
            this.sampleMimeType = sampleMimeType;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setChannelCount(int channelCount) {
            this.channelCount = channelCount;
            return this;
        }

        public Builder setPcmEncoding(int pcmEncoding) {
            this.pcmEncoding = pcmEncoding;
            return this;
        }

        public Builder setInitializationData(@Nullable List<byte[]> initializationData) {
            this.initializationData = initializationData;
            return this;
        }

        public Format build() {
            return new Format(this);
        }
    }
}
