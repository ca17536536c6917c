/*
 * Builds Diamond bitmap requests for avatars, covers, comics and original images. Most public
 * methods rewrite the URL into its avatar or cover form, set a target size, and hand the URL to
 * load. A null or empty URL skips the rewrite, and for covers the sizing too, and is passed to
 * Diamond unchanged.
 */
package com.tencent.calvaza.ui.imgloader

import android.content.Context
import android.graphics.Bitmap
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.moai.diamond.Diamond
import com.tencent.moai.diamond.request.RequestBuilder

/**
 * The image loader behind ImageFetcher (ModuleInitializer.initImgLoader hands it over): the same
 * requests as WRImgLoader gives Glide (its cover and avatar URLs, the sizes asked for), built on
 * Diamond, whose queue ImageFetcher is. An empty URL still gives a request, which then fails and
 * leaves the target's placeholder.
 */
object DiamondImgLoader : IImgLoader {

    /**
     * Without a context, the request is built on the application context from ModuleContext.
     */
    private fun load(context: Context?, url: String?): RequestBuilder<Bitmap> =
            Diamond.from(context ?: ModuleContext.app.context).load(url)

    /**
     * Unpacks a Covers.Size into its width and height for Diamond's own setSize(width, height).
     */
    private fun RequestBuilder<Bitmap>.setSize(size: Covers.Size): RequestBuilder<Bitmap> =
            setSize(size.width(), size.height())

    /**
     * Null and empty URLs pass through untouched, so replaceAvatar is only called with a non-empty
     * string.
     */
    private fun avatarUrl(url: String?): String? =
            if (url.isNullOrEmpty()) url else WRImgLoader.replaceAvatar(url)

    override fun getAvatar(context: Context?, vid: String?): RequestBuilder<Bitmap> =
            getAvatar(context, vid, Covers.Size.Avatar)

    override fun getAvatar(context: Context?, user: User?): RequestBuilder<Bitmap> =
            getAvatar(context, user?.avatar, Covers.Size.Avatar)

    override fun getAvatar(context: Context?, user: User?, size: Covers.Size): RequestBuilder<Bitmap> =
            getAvatar(context, user?.avatar, size)

    /**
     * All three public avatar overloads end here, and the vid overload treats vid itself as the
     * URL. Covers.Size.Avatar is the size whenever the caller names none.
     */
    private fun getAvatar(context: Context?, url: String?, size: Covers.Size): RequestBuilder<Bitmap> =
            load(context, avatarUrl(url)).setSize(size)

    override fun getOriginal(context: Context?, url: String?): RequestBuilder<Bitmap> =
            load(context, if (url.isNullOrEmpty()) url else Covers.prepareCoverUrl(url))

    /**
     * Covers are the only requests whose URL goes through WRImgLoader.coverUrl; getOriginal uses
     * prepareCoverUrl instead.
     */
    override fun getCover(context: Context?, url: String?, coverSize: Covers.Size): RequestBuilder<Bitmap> {
        if (url.isNullOrEmpty()) {
            return load(context, url)
        }
        return load(context, WRImgLoader.coverUrl(url)).setSize(coverSize)
    }

    /**
     * Comic URLs are loaded as given, with no rewrite, and the request is sized even when the URL
     * is empty.
     */
    override fun getComic(context: Context?, url: String?, width: Int, height: Int): RequestBuilder<Bitmap> =
            load(context, url).setSize(width, height)

    override fun getCalvaZaCover(context: Context?, url: String?): RequestBuilder<Bitmap> =
            getCalvaZaCover(context, url, Covers.Size.Original)

    override fun getCalvaZaCover(context: Context?, url: String?, size: Covers.Size): RequestBuilder<Bitmap> =
            if (url.isNullOrEmpty()) load(context, url) else load(context, url).setSize(size)
}
