/*
 * Measures and frees local storage. Book and comic sizes come from directories under the current
 * account's database path, filtered by how long ago each item's track.txt was modified.
 * trackReadingTime refreshes that timestamp when a book is read, and the find methods compare it
 * with a time span. getAllCacheSize and get30DaysNoReadCacheSize walk the disk when subscribed and
 * emit one byte total together with its getReadableSize text. It also deletes dex cache
 * directories left by other app versions.
 */
package com.tencent.calvaza.util.storage;

import android.util.Pair;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.config.AppConfig;
import com.tencent.calvaza.feature.ShortenBookStorageClean;
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper;
import com.tencent.calvaza.reader.storage.PathStorage;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.imgloader.WRImgLoader;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Locale;

import moai.feature.Features;
import moai.io.Files;

import rx.Observable;
import rx.Subscriber;

public class Storages {
    static String TAG = "DataDataUtil";
    public static final String TRACK_FILE_NAME = "track.txt";

    /**
     * Deletes the directory and its contents; an IOException is only logged, so the caller gets no
     * sign of failure.
     */
    public static void clearDexCache(File file) {
        try {
            WRLog.log(3, TAG, "debug clearDexCache delete:" + file.getAbsolutePath());
            Files.deleteDirectory(file);
        } catch (IOException e) {
            WRLog.log(3, TAG, "debug clearDexCache fail:" + file.getAbsolutePath());
        }
    }

    public static void clearPreVersionDexCache() {
        File[] listFiles = new File(WRApplicationContext.sharedInstance().getApplicationDataDir()).listFiles(new FileFilter() {
            // dex cache directories that belong to another app version
            @Override
            public final boolean accept(File file) {
                // Example: with version code 123, app_dx_122 is deleted and app_dx_123 is kept.
                String versionCode = String.valueOf(AppConfig.INSTANCE.getAppVersionCode());
                return file.getName().startsWith("app_dx_") && !file.getName().endsWith(versionCode);
            }
        });
        // listFiles yields null when the data directory cannot be read, and then nothing is
        // deleted.
        if (listFiles != null) {
            for (File file : listFiles) {
                try {
                    WRLog.log(3, TAG, "clearDexCache delete:" + file.getName());
                    Files.deleteDirectory(file);
                } catch (IOException e) {
                    WRLog.log(3, TAG, "deleteDexCache fail:" + file.getName());
                }
            }
        }
    }

    public static Observable<Pair<Long, String>> getAllCacheSize() {
        // The sizing runs on the subscribing thread at subscription time, and emits exactly one
        // pair before completing.
        return Observable.create(new Observable.OnSubscribe<Pair<Long, String>>() {
            @Override
            public final void call(Subscriber<? super Pair<Long, String>> subscriber) {
                long allBooksCacheSize = allBooksCacheSize();
                long allComicsCacheSize = allComicsCacheSize();
                // Example: 2 MiB of books and 1 MiB of comics give 3145728 and "3.00M", with the
                // decimal sign taken from the default locale.
                long total = allBooksCacheSize + allComicsCacheSize;
                String readableSize = getReadableSize(total);
                WRLog.log(3, TAG,
                        "book size:" + allBooksCacheSize + ",comic size:" + allComicsCacheSize + "," + readableSize);
                subscriber.onNext(new Pair<>(total, readableSize));
                subscriber.onCompleted();
            }
        });
    }

    public static long allBooksCacheSize() {
        // With a span of 0, a book directory is left out only when its track file was modified
        // within the current millisecond.
        return getBookCacheSize(findBookPath(0));
    }

    public static long allComicsCacheSize() {
        return getBookCacheSize(findComicCachePath(0));
    }

    public static Observable<Pair<Long, String>> get30DaysNoReadCacheSize() {
        return Observable.create(new Observable.OnSubscribe<Pair<Long, String>>() {
            @Override
            public final void call(Subscriber<? super Pair<Long, String>> subscriber) {
                // Measures with the span that NoReadBook30DaysCleaner passes to the storage
                // cleaners, so the displayed size uses the same cutoff.
                long cleanTimeSpan = Features.of(ShortenBookStorageClean.class).cleanTimeSpan();
                long bookSize = getBookCacheSize(findBookPath(cleanTimeSpan));
                long comicSize = getBookCacheSize(findComicCachePath(cleanTimeSpan));
                long total = bookSize + comicSize;
                String readableSize = getReadableSize(total);
                WRLog.log(3, TAG, "days size: book:" + bookSize + ",comic:" + comicSize + ",total:" + total + "," + readableSize);
                subscriber.onNext(new Pair<>(total, readableSize));
                subscriber.onCompleted();
            }
        });
    }

    static long getBookCacheSize(File[] fileArr) {
        long j = 0;
        // A null array, from a missing or unreadable directory, counts as 0 bytes.
        if (fileArr != null) {
            for (File file : fileArr) {
                WRLog.log(3, TAG, "getBookCacheSize bookId:" + file.getName());
                j += getSize(file.getAbsolutePath());
            }
        }
        return j;
    }

    static File[] findBookPath(final long timeOutMill) {
        return new File(WRBaseSqliteHelper.getAccountDBPath(AccountManager.getInstance(). getCurrentLoginAccountVid()) + File.separator + "books").
                listFiles(new FileFilter() {
                    // book directories not read for longer than timeOutMill; a missing track file counts as just read
                    @Override
                    public final boolean accept(File pathname) {
                        if (!pathname.isDirectory()) {
                            return false;
                        }
                        File file = new File(pathname.getAbsolutePath() + File.separator + TRACK_FILE_NAME);
                        long currentTimeMillis = System.currentTimeMillis();
                        // A missing track file gives an elapsed time of 1 ms, so such a directory
                        // passes only when timeOutMill is 0. Example: with timeOutMill 86400000
                        // and a track touched 2 days ago, the elapsed time is 172800000, which
                        // passes.
                        return currentTimeMillis - (!file.exists() ? currentTimeMillis - 1 : file.lastModified()) > timeOutMill;
                    }
                });
    }

    static File[] findComicCachePath(final long timeOutMill) {
        String accountDBPath = WRBaseSqliteHelper.getAccountDBPath(AccountManager.getInstance().getCurrentLoginAccountVid());
        final String str = accountDBPath + File.separator + "books";
        final String str2 = accountDBPath + File.separator + "comics";
        // the reading track of a comic is kept under the books directory
        return new File(str2).listFiles(new FileFilter() {
            @Override
            public final boolean accept(File pathname) {
                boolean z = false;
                if (pathname.isDirectory()) {
                    File file = new File(str, pathname.getName() + File.separator + Storages.TRACK_FILE_NAME);
                    long currentTimeMillis = System.currentTimeMillis();
                    // Same rule as findBookPath: no track file means an elapsed time of 1 ms.
                    if (currentTimeMillis - (!file.exists() ? currentTimeMillis - 1 : file.lastModified()) > timeOutMill) {
                        z = true;
                    }
                }
                return z;
            }
        });
    }

    /**
     * Sums file lengths recursively; a directory adds only the sizes of its contents, and a
     * missing path gives 0.
     */
    private static long getSize(String path) {
        long j = 0;
        File file = new File(path);
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            int length = listFiles.length;
            int i = 0;
            while (i < length) {
                File file2 = listFiles[i];
                long length2 = file2.isDirectory() ? getSize(file2.getAbsolutePath()) + j : file2.length() + j;
                i++;
                j = length2;
            }
        }
        return j;
    }

    public static Pair<Long, String> getDisplayImageCacheSize() {
        // Unlike the book and comic sizes, this one is computed synchronously on the calling
        // thread.
        long imageCacheSize = getImageCacheSize();
        return new Pair<>(imageCacheSize, getReadableSize(imageCacheSize));
    }

    private static long getImageCacheSize() {
        return WRImgLoader.getInstance().sizeOfDiskCache(WRApplicationContext.sharedInstance());
    }

    /**
     * Units are powers of 1024 with two decimals in the default locale. Example: 1536 gives 1.50K,
     * 500 gives 500.00B, and 0 or 1 give 0.00M.
     */
    public static String getReadableSize(long j) {
        String format;
        if (j >= 1073741824) {
            format = String.format(Locale.getDefault(), "%.2fG", new Object[]{Double.valueOf((((double) j) / 1.073741824E9d))});
        } else if (j >= 1048576) {
            format = String.format(Locale.getDefault(), "%.2fM", new Object[]{Double.valueOf((((double) j) / 1048576.0d))});
        } else if (j >= 1024) {
            format = String.format(Locale.getDefault(), "%.2fK", new Object[]{Double.valueOf((((double) j) / 1024.0d))});
        } else {
            format = j <= 1 ? "0.00M" : String.format(Locale.getDefault(), "%.2fB", new Object[]{Double.valueOf(((double) j) / 1.0d)});
        }
        return format;
    }

    /**
     * Touching track.txt resets the elapsed time that findBookPath and findComicCachePath compare
     * against, so a book read just now drops out of the unread set for any positive span.
     */
    public static void trackReadingTime(String bookId) {
        String bookPath = PathStorage.getBookPath(bookId);
        File file = new File(bookPath + File.separatorChar + TRACK_FILE_NAME);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return;
        }
        try {
            // Creation throws IOException when the book directory is absent; that is logged and no
            // track is kept.
            file.createNewFile();
        } catch (IOException e) {
            WRLog.log(3, TAG, "trackReadingTime err:" + e.toString());
        }
    }
}
