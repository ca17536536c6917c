/*
 * Builds and configures image requests for covers, avatars, chat images, comic pages, book images
 * and local files, on top of a Glide-based base loader held as one object. Its initializer
 * registers named disk caches (common, optional book and comic, plus per-folder caches) before
 * get(context) runs, so requests can later pick a cache by name through diskCache. Host-set
 * lambdas rewrite cover and avatar urls and fill request headers; matching chat image hosts, comic
 * pages and book images run the header lambdas through requestInterceptor. Comic urls get a cache
 * expiry, and blockImgLoader lets callers hold and resume loading.
 */
package com.tencent.calvaza.imgloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri

import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.MemoryCache
import com.bumptech.glide.request.target.Target
import com.tencent.calvaza.imgloader.diskcache.FolderDiskCacheFactory
import com.tencent.calvaza.imgloader.diskcache.WRDiskCache
import com.tencent.calvaza.imgloader.glide.WRGlide
import com.tencent.calvaza.imgloader.glide.WRGlideRequest
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.getAvatar as getUserAvatar
import com.tencent.calvaza.parseutil.ComicUrls
import com.tencent.moai.diamond.util.UriUtil

import java.io.File
import java.util.concurrent.TimeUnit

object WRImgLoader : WRGlide() {

    /**
     * Returns the object itself so Java callers reach the same singleton through a getter.
     */
    @JvmStatic fun getInstance(): WRImgLoader = this

    /**
     * Seven units: 7 minutes in debug builds, 7 days otherwise, e.g. 7 * 86_400_000 = 604_800_000
     * ms.
     */
    private val COMIC_COVER_EXPIRE_IN = (if (ModuleContext.config.DEBUG) TimeUnit.MINUTES else TimeUnit.DAYS).toMillis(7)

    /**
     * Hooks for the host; the defaults leave urls unchanged, give no skin drawable and add no
     * headers. Each request reads the property when it runs, so a replacement only affects
     * requests built or intercepted afterwards.
     */
    internal var replaceCover: (String) -> String = { it }
    var replaceAvatar: (String) -> String = { it }
    internal var skinCover: () -> Drawable? = { null }

    /**
     * Both receive the request's mutable header map and add entries in place; every interceptor
     * below calls the login state hook first, then the request info hook.
     */
    internal var addLoginStateHeader: (MutableMap<String, String>) -> Unit = { }
    internal var addRequestInfoHeader: (MutableMap<String, String>) -> Unit = { }

    /**
     * Suffix matched against the url host, ignoring case, to decide whether chat images get the
     * header hooks.
     */
    private const val CALVAZA_IMG_URL_SEGMENT = ".qq.com"

    /**
     * Names that key the registered disk caches; the common one also uses its name as the internal
     * cache folder.
     */
    private const val COMMON_IMAGE = "common_image"
    private const val BOOK_IMAGE = "book_image"
    private const val COMIC_IMAGE = "comic_image"

    /**
     * Read here only by dumpMemoryCache, which reports 0 for both sizes while this is null.
     */
    internal var memoryCache: MemoryCache? = null

    //初始化磁盘缓存并创建 Glide 实例
    init {
        val context = ModuleContext.app.context
        // Caches are registered in the initializer, before get(context), so they exist before any
        // request can name one.
        WRDiskCache.init(context)

        //公共缓存目录 internal/common_image
        WRDiskCache.addDiskCacheFactory(COMMON_IMAGE, InternalCacheDiskCacheFactory(context, COMMON_IMAGE, 500 * 1024 * 1024))

        //书图片缓存目录
        val bookCache = WRImgLoaderConfig.bookCacheFactory()
        // The book and comic caches are optional: when the config returns null, no factory is
        // registered under that name. Each registered lambda hands back the same DiskCache every
        // time instead of making a new one.
        if (bookCache != null) {
            WRDiskCache.addDiskCacheFactory(BOOK_IMAGE) { bookCache }
        }

        //漫画目录
        WRImgLoaderConfig.comicCacheFactory()?.let { comicCache -> WRDiskCache.addDiskCacheFactory(COMIC_IMAGE) { comicCache } }

        //FolderDiskCacheFactory 按文件夹名返回 InternalCacheDiskCacheFactory，再由它创建真正的 DiskCache。
        WRDiskCache.setFolderDiskCacheFactory(object : FolderDiskCacheFactory {
            // Any other folder name gets its own internal cache of up to 250 MB, beside the 500 MB
            // common cache.
            override fun create(folderName: String): DiskCache.Factory {
                return InternalCacheDiskCacheFactory(context, folderName, 250 * 1024 * 1024)
            }
        })

        //创建 Glide 实例
        get(context)
    }

    /**
     * Returns null for a null or empty url, while the bitmap getters still build a request in that
     * case.
     */
    fun getCoverFile(context: Context, url: String?): WRGlideRequest<File>? {
        if (url.isNullOrEmpty()) {
            return null
        }
        val isComic = ComicUrls.isComicUrl(url)
        // Uses the same rewritten url as getCover, and only comic urls get COMIC_COVER_EXPIRE_IN
        // set.
        val request = with(context).loadFileFromCache(coverUrl(url))
        if (isComic) {
            request.cacheExpireIn(COMIC_COVER_EXPIRE_IN)
        }
        return request
    }

    /**
     * The url a cover request loads: the host's cover rewrite ([replaceCover]), then the cover size
     * level ([Covers.prepareCoverUrl]). ImageFetcher's Diamond loaders ask for the same url.
     */
    @JvmStatic
    fun coverUrl(url: String): String = Covers.prepareCoverUrl(replaceCover(url))

    /**
     * Header hooks apply only when isCalvaZaImgUrl passes; other urls, and null or empty ones,
     * load without them.
     */
    fun getChatImg(context: Context, url: String?) =
            if (!url.isNullOrEmpty() && isCalvaZaImgUrl(url)) {
                with(context).asBitmap().load(url).requestInterceptor {
                    addLoginStateHeader.invoke(it)
                    addRequestInfoHeader.invoke(it)
                }
            } else {
                with(context).asBitmap().load(url)
            }

    private fun isCalvaZaImgUrl(url: String): Boolean {
        // A url without a host, such as the relative path "a.png", returns false.
        val host = Uri.parse(url).host ?: return false
        return host.endsWith(CALVAZA_IMG_URL_SEGMENT, ignoreCase = true)
    }

    /**
     * 按指定尺寸加载漫画图片，另见[getComicPage]。
     */
    fun getComic(context: Context, url: String?, width: Int, height: Int) =
            with(context).asBitmap().load(url).setSize(width, height).cacheExpireIn(COMIC_COVER_EXPIRE_IN)

    /**
     * 加载漫画页图片，使用漫画磁盘缓存并附带登录态请求头。
     */
    fun getComicPage(context: Context, url: String, bookId: String, chapterUid: Int): WRGlideRequest<Bitmap> =
            with(context).asBitmap().loadComic(url, bookId, chapterUid).diskCache(COMIC_IMAGE).requestInterceptor {
                addLoginStateHeader.invoke(it)
                addRequestInfoHeader.invoke(it)
            }

    /**
     * A comic page for the diamond image fetcher (ui.imgloader.ImageFetcher.getComicPage), loaded at the
     * given size; the page url keys its disk cache by book and chapter as well.
     */
    fun getComicPage(context: Context, url: com.tencent.calvaza.comic.storage.ComicPageUrl, width: Int, height: Int): com.tencent.moai.diamond.request.RequestBuilder<Bitmap> =
            com.tencent.moai.diamond.Diamond.from(context).load(url).setSize(width, height)

    fun getBookBitmap(context: Context, bookId: String?, path: String?): WRGlideRequest<Bitmap> {
        if (path.isNullOrEmpty()) {
            return with(context).asBitmap().load(path)
        }
        val schemeConverter: (String) -> String

        // 有 scheme 且有 bookId 时按书籍图片加载，否则按本地文件加载
        val parsedUrl = UriUtil.parseUriOrNull(path).scheme
        return if (parsedUrl.isNullOrEmpty() || bookId.isNullOrEmpty()) {
            schemeConverter = { if (parsedUrl.isNullOrEmpty()) "file://$it" else it }
            with(context).asBitmap().load(Uri.parse(schemeConverter(path)))
                    .diskCache(COMMON_IMAGE).requestInterceptor {
                        addLoginStateHeader.invoke(it)
                        addRequestInfoHeader.invoke(it)
                    }
        } else {
            with(context).asBitmap().loadBook(path, bookId).diskCache(BOOK_IMAGE).requestInterceptor {
                addLoginStateHeader.invoke(it)
                addRequestInfoHeader.invoke(it)
            }
        }
    }

    /**
     * Same scheme rule as getBookBitmap, but with no named disk cache and no headers, and the
     * string is loaded directly rather than parsed into a Uri.
     */
    fun getLocalImg(context: Context, path: String?): WRGlideRequest<Bitmap> {
        if (path.isNullOrEmpty()) {
            return with(context).asBitmap().load(path)
        }
        val schemeConverter: (String) -> String
        UriUtil.parseUriOrNull(path).scheme.let { scheme ->
            schemeConverter = { if (scheme.isNullOrEmpty()) "file://$path" else path }
            return with(context).asBitmap().load(schemeConverter(path))
        }
    }

    fun getCover(context: Context, url: String?, size: Covers.Size): WRGlideRequest<Bitmap> {
        if (url.isNullOrEmpty()) {
            return with(context).asBitmap().load(url)
        }

        val isComic = ComicUrls.isComicUrl(url)

        // The size picks the cover size level; comic covers also get the comic expiry, as in
        // getCoverFile.
        val request = with(context).asBitmap().load(coverUrl(url)).setSize(size)
        if (isComic) {
            request.cacheExpireIn(COMIC_COVER_EXPIRE_IN)
        }
        return request
    }

    fun getAvatar(context: Context, url: String?): WRGlideRequest<Bitmap> {
        if (url.isNullOrEmpty()) {
            return with(context).asBitmap().load(url)
        }

        val coverUrl = replaceAvatar(url)
        // The interceptor returns false only when the X-Errno header equals that exact string;
        // every other response, including one without the header, returns true.
        return with(context).asBitmap().load(coverUrl).setSize(Covers.Size.Avatar).responseInterceptor { !"-6101".equals(it.header("X-Errno")) }
    }

    /**
     * A Kotlin call with only context and url resolves to the two-parameter overload above,
     * because Kotlin prefers a candidate needing no default; this one, without the X-Errno check,
     * is reached by passing a size.
     */
    fun getAvatar(context: Context, url: String?, size: Covers.Size = Covers.Size.Avatar): WRGlideRequest<Bitmap> {
        if (url.isNullOrEmpty()) {
            return with(context).asBitmap().load(null as String?)
        }
        val coverUrl = replaceAvatar(url)
        return with(context).asBitmap().load(coverUrl).setSize(size)
    }

    /**
     * The avatar of [user], for callers that take it as a member of the loader (Java calls it
     * on getInstance()): the same request as ui.getAvatar (ImageLoaderUtil.kt).
     */
    @JvmOverloads
    fun getAvatar(context: Context, user: User?, size: Covers.Size = Covers.Size.Avatar): WRGlideRequest<Bitmap> =
            getUserAvatar(context, user, size)

    /**
     * Unlike getCover, skips replaceCover and applies only Covers.prepareCoverUrl, then asks for
     * the original size.
     */
    fun getOriginal(context: Context, url: String?): WRGlideRequest<Bitmap> {
        return (if (url.isNullOrEmpty()) with(context).asBitmap().load(url) else with(context).asBitmap().load(Covers.prepareCoverUrl(url))).setSize(Target.SIZE_ORIGINAL)
    }

    /**
     * Loads the url unchanged with no rewrite hook; the size is set only for a non-empty url.
     */
    fun getCalvaZaCover(context: Context, url: String?, size: Covers.Size = Covers.Size.Original): WRGlideRequest<Bitmap> {
        return (if (url.isNullOrEmpty()) {
            with(context).asBitmap().load(url)
        } else {
            with(context).asBitmap().load(url).setSize(size)
        })
    }

    /**
     * True pauses the requests of the manager from with(context); they stay held until a call with
     * false resumes them.
     */
    fun blockImgLoader(context: Context, toBlock: Boolean) {
        if (toBlock) {
            with(context).pauseRequests()
        } else {
            with(context).resumeRequests()
        }
    }


    /**
     * Sizes are whole MB from two truncating divisions: a maxSize of 52_428_800 bytes prints 50,
     * and 1_048_575 bytes prints 0.
     */
    fun dumpMemoryCache(): String {
        return "maxSize:${(memoryCache?.maxSize ?: 0L) / 1024L / 1024L} MB " +
                "currentSize:${(memoryCache?.currentSize ?: 0L) / 1024L / 1024L}"
    }

}
