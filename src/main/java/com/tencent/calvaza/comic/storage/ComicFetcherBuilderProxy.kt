/*
 * Supplies the fetchers used for comic image requests: the disk fetcher is a ComicFetcher that
 * receives the flag given to the constructor, and no remote fetcher is supplied.
 */
package com.tencent.calvaza.comic.storage

import android.graphics.Bitmap

import com.tencent.moai.diamond.Engine
import com.tencent.moai.diamond.decoder.BitmapDecoder
import com.tencent.moai.diamond.fetcher.Fetcher
import com.tencent.moai.diamond.fetcher.RemoteFetcher
import com.tencent.moai.diamond.fetcher.builder.FetcherBuilderProxy
import com.tencent.moai.diamond.request.Request
import com.tencent.moai.diamond.util.bitmap_recycle.BitmapPool
import com.tencent.moai.diamond.util.cache.DiskCache

import java.io.InputStream

import rx.Scheduler

class ComicFetcherBuilderProxy(private val mLoadMemoryCache: Boolean) : FetcherBuilderProxy {

    override fun createResourceDiskFetcher(request : Request<*>, scheduler : Scheduler, diskCache : DiskCache, decoder : BitmapDecoder, bitmapPool : BitmapPool) : Fetcher<Bitmap, InputStream> {
        // mLoadMemoryCache becomes ComicFetcher's mNeedMemoryCache, so false means the fetched
        // stream is not turned into a Bitmap.
        return ComicFetcher(request, scheduler, diskCache, decoder, bitmapPool, mLoadMemoryCache)
    }

    override fun createRemoteFetcher(request : Request<*>, engine: Engine): RemoteFetcher? {
        // Returns null, so this proxy supplies no remote fetcher of its own.
        return null
    }

}
