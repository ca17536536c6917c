/*
 * Builds a bitmap Glide request for a cover URL. A null or empty URL is loaded unchanged. Any
 * other URL passes through the FeatureHttpsPicture replacement and BookCoverView.prepareCoverUrl,
 * then gets the requested size. Comic URLs also get a cache expiry.
 */
package com.tencent.calvaza.ui.bookcover

import android.content.Context
import android.graphics.Bitmap
import com.tencent.calvaza.feature.network.FeatureHttpsPicture
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.imgloader.glide.WRGlideRequest
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.parseutil.ComicUrls
import moai.feature.Features
import java.util.concurrent.TimeUnit

object WRImgLoaderFix {

    fun getCover(context: Context, url: String?, size: Covers.Size): WRGlideRequest<Bitmap> {
        if (url.isNullOrEmpty()) {
            return WRImgLoader.with(context).asBitmap().load(url)
        }
        // Comic detection uses the URL as given, before the replacement.
        val isComicUrl = ComicUrls.isComicUrl(url)
        val newUrl = Features.of(FeatureHttpsPicture::class.java).replaceCover(url)
        val request = WRImgLoader.with(context).asBitmap().load(BookCoverView.prepareCoverUrl(newUrl)).setSize(size)
        if (isComicUrl) {
            request.cacheExpireIn(COMIC_COVER_EXPIRE_IN)
        }
        return request
    }

    /**
     * The expiry is in milliseconds: seven minutes in debug builds and seven days otherwise.
     */
    private val COMIC_COVER_EXPIRE_IN = if (ModuleContext.config.DEBUG) {
        TimeUnit.MINUTES.toMillis(7)
    } else {
        TimeUnit.DAYS.toMillis(7)
    }
}
