/*
 * Fetches an audio's whole body into a temp file under the app cache, hands it to the audio pool,
 * and then reads from the pool's file when one exists, or else from the temp file. open() blocks
 * for the whole download and updates a percentage that other threads read. close() sets a flag and
 * aborts the loader, and the download loop checks that flag between reads. createFileSource() runs
 * open() when no loaded file exists, so a file source is made only over a completed download.
 */
package com.tencent.calvaza.audio.player.exo.upstream.http;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.calvaza.audio.LogUtils;
import com.tencent.calvaza.audio.cache.AudioKey;
import com.tencent.calvaza.audio.cache.AudiosPool;
import com.tencent.calvaza.audio.player.AudioCacheStatus;
import com.tencent.calvaza.audio.player.exo.upstream.DataSource;
import com.tencent.calvaza.audio.player.exo.upstream.FileDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads an audio as one whole file: {@link #open()} downloads it all (unless the audio pool has it
 * already) and keeps it in the pool; the file source then reads the cached file. One request
 * serves every range of its audio.
 */
public class WholeFileAudioRequest extends AudioRequest {
    private static final String TAG = "WholeFileAudioRequest";

    /**
     * Written by the loading thread and read by others: at most 99 until the file is stored, then
     * 100.
     */
    private volatile int mPercent = 0;
    private volatile boolean mClosed = false;
    /**
     * True only while open() is downloading; it lets isWholeAudioCache() report a partial cache.
     */
    private volatile boolean mLoading = false;
    private File mLoadedFile;

    public WholeFileAudioRequest(@NonNull Context context, @NonNull AudioKey audioKey, @NonNull Range range,
                                 @NonNull ContentLoader contentLoader) {
        super(context, audioKey, range, contentLoader);
    }

    /** True once the whole file is on disk; a failed load throws. */
    @Override
    public boolean open() throws IOException {
        // A file already in the pool skips the download entirely.
        File cached = getCacheFile();
        if (cached != null && cached.exists()) {
            mLoadedFile = cached;
            mPercent = 100;
            return true;
        }
        File tmpDir = new File(new File(mContext.getCacheDir(), "audio"), "tmp");
        if (!tmpDir.exists() && !tmpDir.mkdirs()) {
            throw new IOException("can not create " + tmpDir);
        }
        // The temp name comes from the request key's hash, so two loads of the same key write the
        // same file.
        File tmp = new File(tmpDir, Integer.toHexString(getRequestKey().hashCode()) + ".whole");
        mLoading = true;
        try (Response response = mContentLoader.loadResponse(Range.whole())) {
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body for " + getRequestKey());
            }
            long total = body.contentLength();
            long loaded = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                // The closed flag is checked before every read, so a close() from another thread
                // stops the copy at the next chunk.
                while (!mClosed && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    loaded += n;
                    // Without a known content length the percent stays unchanged until the end;
                    // 307200 of 1048576 bytes gives 29.
                    if (total > 0) {
                        mPercent = (int) Math.min(99, loaded * 100 / total);
                    }
                }
            }
            if (mClosed) {
                tmp.delete();
                throw new IOException("request closed while loading " + getRequestKey());
            }
            mRequestSize = loaded;
            // If the pool's copy now exists, the temp file is removed and the pool's file is used;
            // otherwise reading falls back to the temp file.
            AudiosPool.instance().saveToCache(getRequestKey(), tmp.getAbsolutePath(), false);
            File saved = getCacheFile();
            if (saved != null && saved.exists()) {
                tmp.delete();
                mLoadedFile = saved;
            } else {
                mLoadedFile = tmp;
            }
            mPercent = 100;
            LogUtils.log(Log.INFO, TAG, "loaded " + getRequestKey() + " size:" + loaded);
            return true;
        } finally {
            // Cleared after success and failure alike.
            mLoading = false;
        }
    }

    @Override
    public boolean isLiving() {
        return !mClosed;
    }

    @Override
    public DataSource createFileSource() throws IOException {
        if (mLoadedFile == null || !mLoadedFile.exists()) {
            open();
        }
        return new FileDataSource(mLoadedFile.getAbsolutePath());
    }

    /** Any range of the same audio. */
    @Override
    public boolean isAvailable(Range range, AudioKey audioKey) {
        // The range is ignored: one whole-file request serves every range of the same key until it
        // is closed.
        return !mClosed && getRequestKey().equals(audioKey);
    }

    @Override
    public int getDownloadAudioPercent() {
        return mPercent;
    }

    @Override
    public AudioCacheStatus isWholeAudioCache() {
        if (isCached()) {
            return AudioCacheStatus.FullCache;
        }
        return mLoading && mPercent > 0 ? AudioCacheStatus.PartCache : AudioCacheStatus.NoCache;
    }

    @Override
    public void close() throws IOException {
        mClosed = true;
        mContentLoader.abort();
    }
}
