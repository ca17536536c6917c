/*
 * Fetches comic pages through the library's disk fetcher, but when mNeedMemoryCache is false it
 * produces no decoded Bitmap from the loaded stream.
 */
package com.tencent.calvaza.comic.storage

import android.graphics.Bitmap

import com.tencent.moai.diamond.decoder.BitmapDecoder
import com.tencent.moai.diamond.fetcher.ResourceDiskFetcher
import com.tencent.moai.diamond.request.Request
import com.tencent.moai.diamond.request.Response
import com.tencent.moai.diamond.util.bitmap_recycle.BitmapPool
import com.tencent.moai.diamond.util.cache.DiskCache

import java.io.InputStream

import rx.Observable
import rx.Scheduler

class ComicFetcher(request: Request<*>, scheduler: Scheduler,
                   diskCache: DiskCache, decoder: BitmapDecoder,
                   bitmapPool: BitmapPool, private val mNeedMemoryCache: Boolean)
    : ResourceDiskFetcher(request, scheduler, diskCache, decoder, bitmapPool) {


    /**
     * When it is false, an empty Observable is returned, so the stream is never decoded and
     * nothing is emitted.
     */
    override fun produce(material: Response<InputStream>): Observable<Response<Bitmap>> {
        return if (mNeedMemoryCache) {
            super.produce(material)
        } else Observable.empty()
    }
}
