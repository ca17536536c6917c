/*
 * Presents one audio stream of known length by combining two sources. One is the ProceedDataSource
 * over the range a LoadTask is currently downloading. The other is the cached tiny file, read
 * through TinyFileInput, with an Editor answering which positions it holds. mFilePointer is the
 * stream-wide position. Reads and seeks try the download first and fall back to the cache file,
 * which is opened lazily from the request's cache file when first needed. notifyLoadTaskChanged
 * swaps the download source in, and a listener gets the new position after each successful read.
 */
package com.tencent.calvaza.audio.player.exo.upstream.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.calvaza.audio.AudioUtils;
import com.tencent.calvaza.audio.LogUtils;
import com.tencent.calvaza.audio.player.exo.upstream.DataSource;
import com.tencent.calvaza.audio.player.exo.upstream.FileSource;
import com.tencent.calvaza.tinyfiles.Editor;
import com.tencent.calvaza.tinyfiles.TinyFileInput;
import com.tencent.calvaza.tinyfiles.TinyFilesManager;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

public class TinyDataSource implements DataSource, FileSource {
    private static final String TAG = "TinyDataSource";
    /**
     * Total stream length supplied by the caller; seekTo rejects positions at or past it.
     */
    private final long mFileLen;
    @NonNull
    private final AudioRequest mRequest;
    private long mFilePointer = 0L;
    private ProgressListener mListener;
    @Nullable
    private TinyFileInput mTinyInput;
    @Nullable
    private Editor mEditor;
    @Nullable
    private ProceedDataSource mProceedDataSource;

    public TinyDataSource(AudioRequest request, long length) {
        mFileLen = length;
        mRequest = request;
    }

    /**
     * Uses the download source only when it reports the pointer in range. If that yields -1, it
     * tries the cached file, seeking it to the pointer on every read because seekTo does not move
     * it. Returns -1 when the cache cannot be opened.
     */
    private int doRead(byte[] buffer, int offset, int length) throws IOException {
        ProceedDataSource ds = mProceedDataSource;
        int readBytes = -1;
        if (ds != null && ds.isInRange(mFilePointer)) {
            ds.seekTo(mFilePointer);
            readBytes = ds.read(buffer, offset, length);
        }

        if (readBytes != -1) {
            return readBytes;
        }
        if (mTinyInput != null || open()) {
            TinyFileInput input = mTinyInput;
            input.seek(mFilePointer);
            readBytes = input.read(buffer, offset, length);
        }
        return readBytes;
    }

    /**
     * @return 真实流媒体到这里的offset。
     */
    @Override
    public long bytesOffset() throws IOException {
        return mFilePointer;
    }

    @Override
    public void close() throws IOException {
        AudioUtils.safeClose(mTinyInput);
        AudioUtils.safeClose(mEditor);
        AudioUtils.safeClose(mProceedDataSource);
    }

    @Override
    public String description() {
        return "";
    }

    @Override
    public String getFilePath() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getLength() throws IOException {
        return mFileLen;
    }

    @Override
    public boolean isDataBuffered(long position) {
        ProceedDataSource ds = mProceedDataSource;
        if (ds != null && ds.isDataBuffered(position)) {
            return true;
        }
        if (mEditor == null) {
            return false;
        }
        // A null from the editor's offset lookup is taken to mean the position is not stored.
        return mEditor.offset(position) != null;
    }

    void notifyLoadTaskChanged(LoadTask task, long offset, long requestSize) {
        // A null task only drops the reference. A failed open leaves the previous download source
        // in place.
        if (task == null) {
            mProceedDataSource = null;
        } else {
            LogUtils.log(3, TAG, "notifyLoadTaskChanged, offset:" + offset + ",requestSize:" + requestSize);
            ProceedDataSource psource = null;
            try {
                psource = new ProceedDataSource(task.getDestFile(), task, offset, requestSize);
                psource.open();
                mProceedDataSource = psource;
            } catch (IOException e) {
                LogUtils.log(6, TAG, "failed to open proceed data source", e);
                AudioUtils.safeClose(psource);
            }
        }
    }

    @Override
    public boolean open() throws IOException {
        File audioFile = mRequest.getCacheFile();
        if (audioFile == null || !audioFile.exists()) {
            return false;
        }
        mEditor = TinyFilesManager.instance().getEditor(audioFile.getPath());
        if (mEditor == null) {
            return false;
        }
        mTinyInput = new TinyFileInput(audioFile.getPath());
        return mTinyInput.prepare();
    }

    @Override
    public void prepare() throws IOException {
        //doNothing
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int bytes = doRead(buffer, offset, length);
        if (bytes == -1) {
            return bytes;
        }
        // The pointer advances only when data arrived, and the listener sees the position after
        // this chunk, e.g. 4096 after reading 4096 bytes from 0.
        mFilePointer += bytes;
        ProgressListener listener = mListener;
        if (listener != null) {
            listener.onRead(mFilePointer);
        }
        return bytes;
    }

    @Override
    public void seekTo(long position) throws IOException {
        if (position >= getLength()) {
            throw new EOFException("Seek out of range, seekTo:" + position + ",length:" + getLength());
        }
        ProceedDataSource ds = mProceedDataSource;
        // The download source is seeked now, while the cached path is only validated here because
        // its input is seeked at read time. The pointer moves only if no exception was thrown.
        if (ds != null && ds.isInRange(position)) {
            ds.seekTo(position);
        } else if (mEditor != null || open()) {
            if (mEditor.offset(position) == null) {
                throw new EOFException("data at position:" + position + " is not available.");
            }
        } else {
            throw new EOFException("data at position:" + position + " is not available.");
        }
        mFilePointer = position;
    }

    void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }

    interface ProgressListener {
        void onRead(long position);
    }
}
