/*
 * Holds process-wide hooks for image loading. init copies the app's callbacks into this object,
 * WRImgLoaderConfig, WRImgLoader and BitmapUtils.
 */
package com.tencent.calvaza.imgloader

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.tencent.calvaza.imgloader.bitmapUtil.BitmapUtils
import okhttp3.Call
import okhttp3.OkHttpClient

object ImgLoaderModule {

    //尝试展示CMYK图片,请求CMYK图片转化为RGB图片
    internal var convertCMYKImage: () -> Boolean = { true }

    // HTTP client used for image requests
    internal var client: Call.Factory? = null

    //todo:if you need default modifier for image request ,please config your own modifier in it
    internal var defaultRequestOptions: (RequestOptions) -> RequestOptions = { t -> t }

    //todo:global listener for monitor image request;
    internal var globalRequestListener: RequestListener<Any>? = null

    // reports CMYK to RGB conversions
    internal var logReportCMYK2RGB: ((Int) -> Unit) = { }

    // maximum pixel count for bitmaps
    internal var bitmapMaxPixel: (() -> Int) = {
        Int.MAX_VALUE
    }

    /**
     * Until init runs, the fields keep their defaults: no HTTP client, identity request options,
     * CMYK conversion on, and a pixel cap of Int.MAX_VALUE. Every argument here is stored, and
     * none of the callbacks are invoked.
     */
    fun init(bookCacheFactory: () -> DiskCache?
             , comicCacheFactory: () -> DiskCache?
             , globalRequestListener: RequestListener<Any>
             , client: OkHttpClient
             , defaultRequestOptions: ((RequestOptions) -> RequestOptions)? = null
             , replaceCover: ((String) -> String)
             , replaceAvatar: ((String) -> String)
             , skinCover: (() -> Drawable?)
             , addLoginStateHeader: ((MutableMap<String, String>) -> Unit)
             , addRequestInfoHeader: ((MutableMap<String, String>) -> Unit)
             , convertCMYKImage: (() -> Boolean)
             , logReportCMYK2RGB: ((Int) -> Unit)? = null
             , filterBitmap: ((Int) -> Boolean)
             , bitmapMaxPixel: (() -> Int)) {
        // The cache factories are stored as functions and are not called here.
        WRImgLoaderConfig.apply {
            this.bookCacheFactory = bookCacheFactory
            this.comicCacheFactory = comicCacheFactory
        }
        this.globalRequestListener = globalRequestListener
        // The OkHttpClient is kept only as a Call.Factory.
        this.client = client
        // Passing null keeps whatever function is already set. On a second init call, this keeps
        // the earlier value rather than resetting it.
        this.defaultRequestOptions = defaultRequestOptions ?: this.defaultRequestOptions
        this.bitmapMaxPixel = bitmapMaxPixel
        WRImgLoader.replaceCover = replaceCover
        WRImgLoader.replaceAvatar = replaceAvatar
        WRImgLoader.skinCover = skinCover
        WRImgLoader.addLoginStateHeader = addLoginStateHeader
        WRImgLoader.addRequestInfoHeader = addRequestInfoHeader
        this.convertCMYKImage = convertCMYKImage
        // A null reporter keeps the current one, which starts as a no-op.
        this.logReportCMYK2RGB = logReportCMYK2RGB ?: this.logReportCMYK2RGB
        BitmapUtils.filterBitmap = filterBitmap
    }
}
