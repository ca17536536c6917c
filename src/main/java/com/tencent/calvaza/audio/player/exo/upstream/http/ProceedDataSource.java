/*
 * Reads a file that a LoadTask is still writing, for a slice of the stream that starts at
 * mBytesOffset and spans mRequestSize bytes. Callers pass stream-wide positions, which are shifted
 * by the offset to positions in the file. Reads and seeks poll every 10 ms until the writer has
 * produced the bytes, the task finishes, or the source is closed.
 */
package com.tencent.calvaza.audio.player.exo.upstream.http;

import androidx.annotation.Nullable;

import com.tencent.calvaza.audio.player.exo.upstream.FileDataSource;
import com.tencent.calvaza.audio.player.exo.util.Assertions;

import java.io.EOFException;
import java.io.IOException;

class ProceedDataSource extends FileDataSource {
    @Nullable
    private final LoadTask mLoadTask;
    private final long mBytesOffset;
    private final long mRequestSize;
    private boolean mIsClosed;

    ProceedDataSource(String filename, LoadTask loadTask, long bytesOffset, long requestSize) {
        super(filename);
        mLoadTask = loadTask;
        mBytesOffset = bytesOffset;
        mRequestSize = requestSize;
    }

    @Override
    public String description() {
        return "";
    }

    @Override
    public long bytesOffset() throws IOException {
        return mBytesOffset + mInput.getFilePointer();
    }

    @Override
    public void close() throws IOException {
        super.close();
        mIsClosed = true;
        onClosed();
    }

    protected void onClosed() throws IOException {
    }

    @Override
    public long getLength() throws IOException {
        // The end of the slice in stream coordinates; for example, offset 1000 and size 500 give
        // 1500.
        return mRequestSize + mBytesOffset;
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    @Override
    public boolean isDataBuffered(long position) {
        position -= mBytesOffset;
        try {
            return mInput.length() > position;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A position counts as in range if it lies within the slice and is either already written or
     * may still be written by an unfinished task. With offset 1000, size 500 and 150 bytes on
     * disk, position 1200 (local 200) is in range while the task runs and out of range once it
     * finishes.
     */
    public boolean isInRange(long position) {
        long localPosition = position - mBytesOffset;
        if (localPosition >= 0 && localPosition < mRequestSize) {
            if (!isDataBuffered(position)) {
                if (mLoadTask != null && !mLoadTask.isFinished()) {
                    return true;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        long requestEndPosition = mRequestSize;
        if (mInput.getFilePointer() >= requestEndPosition) {
            return -1;
        }
        long readEndPosition = mInput.getFilePointer() + readLength;
        // wait for the loading task to write enough data, unless it can no longer arrive
        while (mInput.length() < readEndPosition && !mIsClosed) {
            // When the read would reach the end of the slice, it does not wait and returns
            // whatever the file already holds.
            if (mLoadTask == null || mLoadTask.isFinished() || readEndPosition >= requestEndPosition) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return super.read(buffer, offset, readLength);
    }

    @Override
    public void seekTo(long position) throws IOException {
        position -= mBytesOffset;
        Assertions.checkState(position >= 0, "localPos:" + position);
        if (position >= mRequestSize) {
            throw new EOFException("Seek out of range");
        }
        // Waits until the byte at the local position exists, unless there is no task or it has
        // finished, so the seek does not land past the written data.
        while (mInput.length() <= position && !mIsClosed) {
            if (mLoadTask == null || mLoadTask.isFinished()) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.seekTo(position);
    }
}
