package com.tencent.calvaza.audio.player.exo.upstream.http;

import androidx.annotation.Nullable;

import com.tencent.calvaza.audio.player.exo.upstream.DataSource;

import java.io.IOException;

/**
 * The data source of a remote audio: its bytes come from the request the factory gives for the
 * whole audio (which loads it, or finds it in the audio pool), read through that request's file
 * source.
 */
public class RemoteDataSource implements DataSource {
    private final AudioRequestFactory mFactory;
    private AudioRequest mRequest;
    private DataSource mSource;

    public RemoteDataSource(AudioRequestFactory factory) {
        mFactory = factory;
    }

    private DataSource source() throws IOException {
        if (mSource == null) {
            open();
        }
        return mSource;
    }

    @Override
    public synchronized boolean open() throws IOException {
        if (mSource != null) {
            return true;
        }
        if (mRequest == null) {
            mRequest = mFactory.getRequest(Range.whole());
        }
        boolean ok = mRequest.open();
        mSource = mRequest.createFileSource();
        mSource.open();
        return ok;
    }

    @Override
    public void prepare() throws IOException {
        source().prepare();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return source().read(buffer, offset, readLength);
    }

    @Override
    public long bytesOffset() throws IOException {
        return mSource == null ? 0 : mSource.bytesOffset();
    }

    @Override
    public void seekTo(long position) throws IOException {
        source().seekTo(position);
    }

    @Override
    public long getLength() throws IOException {
        return source().getLength();
    }

    @Override
    public boolean isDataBuffered(long position) {
        return mSource != null && mSource.isDataBuffered(position);
    }

    /** The url the audio is loaded from; null before the request knows it. */
    @Nullable
    public String getAudioUrl() {
        return mRequest == null ? null : mRequest.getAudioUrl();
    }

    /** How much of the audio is loaded, 0..100. */
    public int getDownloadPercent() {
        return mRequest == null ? 0 : mRequest.getDownloadAudioPercent();
    }

    @Override
    public String description() {
        return "RemoteDataSource(" + (mRequest == null ? "not opened" : getAudioUrl()) + ")";
    }

    @Override
    public synchronized void close() throws IOException {
        try {
            if (mSource != null) {
                mSource.close();
            }
        } finally {
            mSource = null;
        }
    }

    @Override
    public String toString() {
        return description();
    }
}
