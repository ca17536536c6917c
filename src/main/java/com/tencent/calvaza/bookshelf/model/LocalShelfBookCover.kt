/*
 * Loads a book's large cover and wraps it as a Response whose resource size is the bitmap's
 * allocated byte count.
 */
package com.tencent.calvaza.bookshelf.model

import android.graphics.Bitmap

import com.tencent.moai.diamond.request.Response
import com.tencent.moai.diamond.resource.DataSource
import com.tencent.moai.diamond.resource.Resource
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader

import rx.functions.Func1

object LocalShelfBookCover : Func1<ShelfBook, Response<Bitmap>> {
    override fun call(shelfBook: ShelfBook): Response<Bitmap> {
        // submit().get() blocks the calling thread until the image loads; under LocalShelfLoader
        // that is a preload-scheduler thread.
        val bitmap = WRImgLoader.getInstance()
                .getCover(WRApplicationContext.sharedInstance(), shelfBook.cover, Covers.Size.Large)
                .submit().get()
        return Response(Resource(bitmap, bitmap.allocationByteCount), DataSource.REMOTE)
    }
}
