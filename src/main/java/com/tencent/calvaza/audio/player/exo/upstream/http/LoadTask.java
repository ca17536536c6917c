/*
 * Copies an input stream into a destination file on whatever thread runs it, while other threads
 * poll its state. Outcome and lifecycle are bit flags in one volatile int, and CLOSED, SUC, FAILED
 * and ABORT can combine. Abort stops the copy loop before its next read. Close deletes the file at
 * once if an outcome or abort bit is already set; otherwise run deletes it after it finishes.
 */
package com.tencent.calvaza.audio.player.exo.upstream.http;

import com.tencent.calvaza.audio.AudioUtils;
import com.tencent.calvaza.audio.LogUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LoadTask implements Runnable, Closeable {
    private static final String TAG = "LoadTask";
    private static final int CLOSED = 1;
    private static final int SUC = 2;
    private static final int FAILED = 4;
    private static final int ABORT = 8;
    private final InputStream mStream;
    private final OutputStream mOutput;
    private final String mDestFile;
    private volatile int mResult;

    public LoadTask(InputStream stream, String destFile) throws FileNotFoundException {
        mDestFile = destFile;
        mStream = stream;
        mOutput = new BufferedOutputStream(new FileOutputStream(destFile));
    }

    /**
     * Synchronized so that concurrent flag updates do not lose each other's bits.
     */
    private synchronized void versusValue(int value) {
        mResult |= value;
    }

    public void abort() {
        mResult |= ABORT;
    }

    @Override
    public void close() throws IOException {
        if ((mResult & CLOSED) == CLOSED) {
            return;
        }
        versusValue(CLOSED);
        // With only CLOSED set, the copy has no outcome yet; run will see CLOSED when it ends and
        // delete the file then.
        if (mResult <= CLOSED) {
            return;
        }
        AudioUtils.deleteFile(mDestFile);
    }

    String getDestFile() {
        return mDestFile;
    }

    public boolean isFinished() {
        return ((mResult & SUC) == SUC) || ((mResult & FAILED) == FAILED) || ((mResult & ABORT) == ABORT);
    }

    public boolean isSucc() {
        return (mResult & SUC) == SUC;
    }

    @Override
    public void run() {
        byte[] buf = new byte[8192];
        try {
            int count;
            int sizeLoaded = 0;
            // Abort is checked before every read, and a read returning 0 or -1 ends the loop as a
            // normal end of stream.
            while ((mResult & ABORT) <= 0 && (count = mStream.read(buf)) > 0) {
                sizeLoaded += count;
                onStreamLoad(sizeLoaded);
                mOutput.write(buf, 0, count);
                mOutput.flush();
            }
        } catch (IOException e) {
            LogUtils.log(6, TAG, "error on reading stream:", e);
            versusValue(FAILED);
        } finally {
            AudioUtils.safeClose(mStream);
            AudioUtils.safeClose(mOutput);
            // SUC is set only when the loop ended without an IO error or an abort.
            if ((mResult & FAILED) <= 0 && (mResult & ABORT) <= 0) {
                versusValue(SUC);
            }
        }
        onLoadFinished(mDestFile, (mResult & SUC) > 0);
        if ((mResult & CLOSED) > 0) {
            AudioUtils.deleteFile(mDestFile);
        }
    }

    protected void onStreamLoad(int sizeLoaded) {
    }

    protected void onLoadFinished(String destFile, boolean isSuc) {
        LogUtils.log(4, TAG,"onLoadFinished: "+isSuc+" mResult:"+mResult);
    }
}
