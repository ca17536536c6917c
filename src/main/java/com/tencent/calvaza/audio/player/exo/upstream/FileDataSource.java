package com.tencent.calvaza.audio.player.exo.upstream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a local audio file. The file is opened by {@link #open()} (or the first read or seek);
 * subclasses read {@link #mInput} directly.
 */
public class FileDataSource implements DataSource, FileSource {
    protected final String mFilePath;
    protected RandomAccessFile mInput;

    public FileDataSource(String filePath) {
        mFilePath = filePath;
        // A file that already exists is opened at once, so subclasses can read mInput; one that a
        // loader has yet to create is opened on first use.
        if (filePath != null && new File(filePath).exists()) {
            try {
                mInput = new RandomAccessFile(new File(filePath), "r");
            } catch (IOException ignored) {
                mInput = null;
            }
        }
    }

    @Override
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Opens the file; true when it already holds data.
     */
    @Override
    public boolean open() throws IOException {
        if (mInput == null) {
            mInput = new RandomAccessFile(new File(mFilePath), "r");
        }
        return mInput.length() > 0;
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
        if (mInput == null) {
            open();
        }
        return mInput.read(buffer, offset, readLength);
    }

    @Override
    public long bytesOffset() throws IOException {
        return mInput == null ? 0 : mInput.getFilePointer();
    }

    @Override
    public void seekTo(long position) throws IOException {
        if (mInput == null) {
            open();
        }
        mInput.seek(position);
    }

    @Override
    public long getLength() throws IOException {
        if (mInput != null) {
            return mInput.length();
        }
        return new File(mFilePath).length();
    }

    @Override
    public boolean isDataBuffered(long position) {
        try {
            return position < getLength();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String description() {
        return "FileDataSource(" + mFilePath + ")";
    }

    @Override
    public void close() throws IOException {
        if (mInput != null) {
            try {
                mInput.close();
            } finally {
                mInput = null;
            }
        }
    }

    @Override
    public String toString() {
        return description();
    }
}
