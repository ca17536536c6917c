/*
 * Serves one audio stream over a byte range. It holds the context, the pool key, the requested
 * range and the loader that talks to the network. Subclasses decide how to open, whether they are
 * still alive, whether they can serve another range, and how to build a file-backed data source.
 * The cache file is looked up in the shared audio pool on every call, so isCached reflects the
 * pool at that moment.
 */
package com.tencent.calvaza.audio.player.exo.upstream.http;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tencent.calvaza.audio.cache.AudioKey;
import com.tencent.calvaza.audio.cache.AudiosPool;
import com.tencent.calvaza.audio.player.AudioCacheStatus;
import com.tencent.calvaza.audio.player.exo.upstream.DataSource;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public abstract class AudioRequest implements Closeable {
    private static final String TAG = "AudioRequest";
    protected final ContentLoader mContentLoader;
    protected final Range mRange;
    protected final Context mContext;
    /**
     * Starts at -1, and nothing in this class changes it, so subclasses own its value.
     */
    protected long mRequestSize = -1L;
    private final AudioKey mAudioKey;
    protected String mDisAllowContentType = "";

    protected AudioRequest(@NonNull final Context context, @NonNull final AudioKey audioKey, @NonNull Range range, @NonNull ContentLoader contentLoader) {
        mContext = context;
        mAudioKey = audioKey;
        mRange = range;
        mContentLoader = contentLoader;
    }

    public abstract boolean open() throws IOException;

    public String getAudioUrl() {
        return mContentLoader.getAudioUrl();
    }

    public File getCacheFile() {
        AudioKey audioKey = getRequestKey();
        File file = AudiosPool.instance().getCachedAudioFile(audioKey);
        // Falls back to the equivalent key only when the primary key has no file on disk; the
        // result can still be null or a file that does not exist.
        if ((file == null || !file.exists()) && audioKey.equivalence() != null) {
            file = AudiosPool.instance().getCachedAudioFile(audioKey.equivalence());
        }
        return file;
    }

    /**
     * @return 在audio pool中的key
     */
    @NonNull
    protected AudioKey getRequestKey() {
        return mAudioKey;
    }

    public abstract boolean isLiving();

    public final boolean isCached() {
        File cacheFile = getCacheFile();
        return cacheFile != null && cacheFile.exists();
    }

    public void setDisAllowContentType(String disAllowContentType) {
        mDisAllowContentType = disAllowContentType;
    }

    public abstract DataSource createFileSource() throws IOException;

    public abstract boolean isAvailable(final Range range, final AudioKey audioKey);

    public abstract int getDownloadAudioPercent();

    public abstract AudioCacheStatus isWholeAudioCache();
}
