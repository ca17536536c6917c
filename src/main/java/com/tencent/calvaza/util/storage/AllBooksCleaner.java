/*
 * Clears stored book and comic data with a time span of 0, the same span allBooksCacheSize and
 * allComicsCacheSize measure with.
 */
package com.tencent.calvaza.util.storage;

import com.tencent.calvaza.cleaner.BookStorageCleaner;
import com.tencent.calvaza.cleaner.ComicStorageCleaner;

public class AllBooksCleaner extends Cleaner {
    @Override
    protected void doClean() {
        BookStorageCleaner.INSTANCE.clean(true, 0L);
        ComicStorageCleaner.clean(true, 0L);
    }
}
