package com.tencent.calvaza.audio.cache;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.audio.AudioResService;
import com.tencent.calvaza.util.WRLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.Scheduler;

/**
 * The audio files kept on disk, by {@link AudioKey}: a cache of played audio (least recently used
 * files go first once it passes its size) and a separate one of downloaded (offline) audio. Both
 * are Glide disk LRU caches under the app's cache folder. Made once at start with the sizes of the
 * features; {@link #instance()} after that.
 */
public class AudiosPool {
    private static final String TAG = "AudiosPool";
    private static final long DEFAULT_CACHE_SIZE = 200L * 1024 * 1024;

    private static volatile AudiosPool sInstance;

    private final File mCacheDir;
    private final File mDownloadDir;
    private final long mCacheSize;
    private final long mDownloadCacheSize;
    private DiskCache mCache;
    private DiskCache mDownloadCache;

    private AudiosPool(Context context, long cacheSize, long downloadCacheSize) {
        File base = new File(context.getCacheDir(), "audio");
        mCacheDir = new File(base, "pool");
        mDownloadDir = new File(base, "download");
        mCacheSize = cacheSize > 0 ? cacheSize : DEFAULT_CACHE_SIZE;
        mDownloadCacheSize = downloadCacheSize > 0 ? downloadCacheSize : DEFAULT_CACHE_SIZE;
    }

    /** Makes the pool with the given sizes (bytes); later calls return the one already made. */
    public static AudiosPool instance(Context context, long cacheSize, long downloadCacheSize) {
        if (sInstance == null) {
            synchronized (AudiosPool.class) {
                if (sInstance == null) {
                    sInstance = new AudiosPool(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context, cacheSize, downloadCacheSize);
                }
            }
        }
        return sInstance;
    }

    public static AudiosPool instance(Context context) {
        return instance(context, DEFAULT_CACHE_SIZE, DEFAULT_CACHE_SIZE);
    }

    public static AudiosPool instance() {
        AudiosPool pool = sInstance;
        return pool != null ? pool : instance(WRApplicationContext.sharedContext());
    }

    private synchronized DiskCache cache() {
        if (mCache == null) {
            mCache = DiskLruCacheWrapper.create(mCacheDir, mCacheSize);
        }
        return mCache;
    }

    private synchronized DiskCache downloadCache() {
        if (mDownloadCache == null) {
            mDownloadCache = DiskLruCacheWrapper.create(mDownloadDir, mDownloadCacheSize);
        }
        return mDownloadCache;
    }

    /** The played-audio cache's file for the key, or null. */
    @Nullable
    public File getCachedAudioFile(@NonNull AudioKey key) {
        return cache().get(key);
    }

    @Nullable
    public File getCachedAudioFile(@NonNull String audioId) {
        return getCachedAudioFile(AudioKey.obtain(audioId));
    }

    /** The downloaded-audio cache's file for the key, or null. */
    @Nullable
    public File getDownloadCachedAudioFile(@NonNull AudioKey key) {
        return downloadCache().get(key);
    }

    /** Drops the key from both caches. */
    public void deleteCacheFile(@NonNull AudioKey key) {
        cache().delete(key);
        downloadCache().delete(key);
    }

    /** Stores what the writer writes under the key, in the download cache when isDownload. */
    public void saveToCache(@NonNull AudioKey key, @NonNull DiskCache.Writer writer, boolean isDownload) {
        (isDownload ? downloadCache() : cache()).put(key, writer);
    }

    /** Stores a copy of the file at path under the key. */
    public void saveToCache(@NonNull AudioKey key, @NonNull final String path, boolean isDownload) {
        saveToCache(key, new DiskCache.Writer() {
            @Override
            public boolean write(@NonNull File file) {
                try (InputStream in = new FileInputStream(path)) {
                    return copy(in, file);
                } catch (IOException e) {
                    WRLog.log(Log.ERROR, TAG, "saveToCache: copy failed " + path, e);
                    return false;
                }
            }
        }, isDownload);
    }

    /**
     * The audio's file from the played-audio cache, else fetched from the resource service, kept
     * in the cache and returned; emits null when the service gives nothing.
     */
    public Observable<File> loadAudioFile(@NonNull final String audioId, @NonNull AudioResService service,
                                          @NonNull Scheduler scheduler) {
        File cached = getCachedAudioFile(audioId);
        if (cached != null && cached.exists()) {
            return Observable.just(cached);
        }
        return service.download(audioId)
                .subscribeOn(scheduler)
                .map(body -> {
                    if (body == null) {
                        return null;
                    }
                    final AudioKey key = AudioKey.obtain(audioId);
                    try (ResponseBody b = body) {
                        saveToCache(key, file -> {
                            try (InputStream in = b.byteStream()) {
                                return copy(in, file);
                            } catch (IOException e) {
                                WRLog.log(Log.ERROR, TAG, "loadAudioFile: write failed " + audioId, e);
                                return false;
                            }
                        }, false);
                    }
                    return getCachedAudioFile(key);
                });
    }

    /** Bytes the two caches hold on disk. */
    public long getCacheSize() {
        return sizeOf(mCacheDir) + sizeOf(mDownloadDir);
    }

    /** Empties the played-audio cache; downloaded audio stays. */
    public void clearCache() {
        cache().clear();
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static boolean copy(InputStream in, File dest) throws IOException {
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        return true;
    }
}
