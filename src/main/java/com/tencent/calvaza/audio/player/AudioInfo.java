package com.tencent.calvaza.audio.player;

import android.media.AudioFormat;

/**
 * What a provider's PCM looks like, in the terms android.media.AudioTrack takes: the sample rate in
 * Hz, the channel mask (AudioFormat.CHANNEL_OUT_MONO / CHANNEL_IN_STEREO ...) and the encoding
 * (AudioFormat.ENCODING_PCM_16BIT ...). A provider may fill it in step by step while it sniffs
 * the stream, so the fields can be set after construction.
 */
public class AudioInfo {
    private int mSampleRate;
    private int mChannelConfig;
    private int mAudioFormat;

    public AudioInfo(int sampleRate, int channelConfig, int audioFormat) {
        mSampleRate = sampleRate;
        mChannelConfig = channelConfig;
        mAudioFormat = audioFormat;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public int getChannelConfig() {
        return mChannelConfig;
    }

    public void setChannelConfig(int channelConfig) {
        mChannelConfig = channelConfig;
    }

    public int getAudioFormat() {
        return mAudioFormat;
    }

    public void setAudioFormat(int audioFormat) {
        mAudioFormat = audioFormat;
    }

    /** 2 for a stereo mask, else 1. */
    public int getChannelCount() {
        return (mChannelConfig == AudioFormat.CHANNEL_IN_STEREO || mChannelConfig == AudioFormat.CHANNEL_OUT_STEREO) ? 2 : 1;
    }

    /** Bytes of one sample of one channel: 1 for 8-bit, 4 for float, else 2. */
    public int getBytesPerSample() {
        if (mAudioFormat == AudioFormat.ENCODING_PCM_8BIT) {
            return 1;
        }
        if (mAudioFormat == AudioFormat.ENCODING_PCM_FLOAT) {
            return 4;
        }
        return 2;
    }

    @Override
    public String toString() {
        return "AudioInfo{sampleRate=" + mSampleRate + ", channelConfig=" + mChannelConfig
                + ", audioFormat=" + mAudioFormat + "}";
    }
}
