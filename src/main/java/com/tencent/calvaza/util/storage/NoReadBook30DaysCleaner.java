/*
 * Clears books and comics with the time span read from the ShortenBookStorageClean feature at
 * clean time, the same span get30DaysNoReadCacheSize uses for its size estimate.
 */
package com.tencent.calvaza.util.storage;

import com.tencent.calvaza.cleaner.BookStorageCleaner;
import com.tencent.calvaza.cleaner.ComicStorageCleaner;

import com.tencent.calvaza.feature.ShortenBookStorageClean;

import moai.feature.Features;

public class NoReadBook30DaysCleaner extends Cleaner {
    @Override
    protected void doClean() {
        long cleanTimeSpan = Features.of(ShortenBookStorageClean.class).cleanTimeSpan();
        BookStorageCleaner.INSTANCE.clean(true, cleanTimeSpan);
        ComicStorageCleaner.clean(true, cleanTimeSpan);
    }
}
