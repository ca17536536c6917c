/*
 * Serves the bytes of an app asset through the AssetManager stream, keeping its own read position
 * because the stream reports none. A forward seek skips ahead, while a backward seek closes the
 * asset, reopens it and skips forward from byte 0. The length comes from an asset file descriptor,
 * which only uncompressed assets can give, so a compressed asset reports -1 and counts as fully
 * buffered.
 */
package com.tencent.calvaza.audio.player.exo.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an audio file shipped in the app's assets (the alert sounds ...). Assets are streams, so a
 * seek backwards reopens the asset and skips forward to the position.
 */
public class AssetDataSource implements DataSource {
    private final AssetManager mAssets;
    private final String mPath;
    private InputStream mInput;
    /**
     * Bytes consumed since the stream was opened; reset on each reopen and on close.
     */
    private long mPosition;
    /**
     * -1 while unknown; it stays -1 for a compressed asset, so each getLength() call tries again.
     */
    private long mLength = -1;

    public AssetDataSource(Context context, String path) {
        mAssets = context.getAssets();
        // "file:///android_asset/a.mp3" and "/a.mp3" both name the asset "a.mp3".
        String p = path.startsWith("file:///android_asset/") ? path.substring("file:///android_asset/".length()) : path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        mPath = p;
    }

    /** Opens the asset; true when it holds data. */
    @Override
    public boolean open() throws IOException {
        if (mInput == null) {
            mInput = mAssets.open(mPath, AssetManager.ACCESS_RANDOM);
            mPosition = 0;
        }
        // An unknown length (-1) counts as holding data; only a known length of zero counts as
        // empty.
        return getLength() != 0;
    }

    @Override
    public void prepare() throws IOException {
        open();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        open();
        int read = mInput.read(buffer, offset, readLength);
        // A -1 at the end of the stream must not move the position.
        if (read > 0) {
            mPosition += read;
        }
        return read;
    }

    @Override
    public long bytesOffset() {
        return mPosition;
    }

    @Override
    public void seekTo(long position) throws IOException {
        open();
        // The stream only moves forward, so going back reopens it at 0 and skips the whole
        // distance.
        if (position < mPosition) {
            mInput.close();
            mInput = null;
            open();
        }
        long toSkip = position - mPosition;
        while (toSkip > 0) {
            long skipped = mInput.skip(toSkip);
            // A skip of zero ends the loop, which leaves the position short of the target.
            if (skipped <= 0) {
                break;
            }
            toSkip -= skipped;
            mPosition += skipped;
        }
    }

    /** The asset's length; -1 when it is stored compressed and the length is unknown. */
    @Override
    public long getLength() throws IOException {
        if (mLength < 0) {
            // openFd fails for an asset stored compressed, and that failure is taken as an unknown
            // length rather than an error.
            try (AssetFileDescriptor fd = mAssets.openFd(mPath)) {
                mLength = fd.getLength();
            } catch (IOException compressed) {
                mLength = -1;
                return -1;
            }
        }
        return mLength;
    }

    @Override
    public boolean isDataBuffered(long position) {
        try {
            long length = getLength();
            return length < 0 || position < length;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String description() {
        return "AssetDataSource(" + mPath + ")";
    }

    @Override
    public void close() throws IOException {
        if (mInput != null) {
            try {
                mInput.close();
            } finally {
                mInput = null;
                mPosition = 0;
            }
        }
    }

    @Override
    public String toString() {
        return description();
    }
}
