// Stand-in for the maker's image loader FetcherBuilderProxy (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.fetcher.builder;

import android.graphics.Bitmap;

import com.tencent.moai.diamond.Engine;
import com.tencent.moai.diamond.decoder.BitmapDecoder;
import com.tencent.moai.diamond.fetcher.Fetcher;
import com.tencent.moai.diamond.fetcher.RemoteFetcher;
import com.tencent.moai.diamond.request.Request;
import com.tencent.moai.diamond.util.bitmap_recycle.BitmapPool;
import com.tencent.moai.diamond.util.cache.DiskCache;

import java.io.InputStream;

import rx.Scheduler;

/** Lets a request use its own fetchers; a null remote fetcher means the default one. */
public interface FetcherBuilderProxy {
    Fetcher<Bitmap, InputStream> createResourceDiskFetcher(Request<?> request, Scheduler scheduler, DiskCache diskCache,
                                                           BitmapDecoder decoder, BitmapPool bitmapPool);

    RemoteFetcher createRemoteFetcher(Request<?> request, Engine engine);
}
