/*
 * Extends Glide's RequestManager so that the request builders it hands out are WRGlideRequest
 * instances, which lets callers chain the custom loadBook, loadComic and SVG helpers. The `as`
 * override is where each WRGlideRequest is created. The asX, load and download overrides call the
 * superclass, which in Glide builds its request through `as`, and then cast the result. The class
 * also adds disk-cache helpers: cache-only file reads, and copying a file or uri stream into
 * WRDiskCache under a GlideUrl key with a 64 KB buffer borrowed from Glide's array pool.
 */
package com.tencent.calvaza.imgloader.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import androidx.annotation.CheckResult
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.RequestManagerTreeNode
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.svg.SvgDecoder
import com.bumptech.glide.svg.SvgSoftwareLayerSetter
import com.bumptech.glide.util.ByteBufferUtil
import com.tencent.calvaza.imgloader.diskcache.NetworkWriter
import com.tencent.calvaza.imgloader.diskcache.WRDiskCache
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.parseutil.FileUtils
import com.tencent.moai.diamond.util.UriUtil
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URL

open class WRGlideRequests(
        glide: Glide,
        lifecycle: Lifecycle,
        treeNode: RequestManagerTreeNode,
        context: Context) : RequestManager(glide, lifecycle, treeNode, context) {

    /**
     * 提供与RequestManager#asGif一样的语义，支持链式返回WRGlideRequest
     */
    @CheckResult
    override fun asGif(): WRGlideRequest<GifDrawable> {
        // The cast holds because RequestManager.asGif builds its request through the overridden
        // `as`, which always returns a WRGlideRequest.
        return super.asGif() as WRGlideRequest<GifDrawable>
    }

    /**
     * 提供与RequestManager#asDrawable一样的语义，支持链式返回WRGlideRequest
     */
    @CheckResult
    override fun asDrawable(): WRGlideRequest<Drawable> {
        return super.asDrawable() as WRGlideRequest<Drawable>
    }

    /**
     * 按书籍加载图片，支持链式返回WRGlideRequest
     */
    fun loadBook(url: String, bookId: String): WRGlideRequest<Drawable> {
        return asDrawable().loadBook(url, bookId)
    }

    /**
     * 按漫画章节加载图片，支持链式返回WRGlideRequest
     */
    fun loadComic(url: String, bookId: String, chapterUid: Int): WRGlideRequest<Drawable> {
        return asDrawable().loadComic(url, bookId, chapterUid)
    }

    /**
     * 网络地址只从缓存读文件；其他地址直接读取，不使用磁盘缓存
     */
    fun loadFileFromCache(url: String): WRGlideRequest<File> {
        val uri = UriUtil.parseUriOrNull(url)
        // A network address is turned into a GlideUrl and marked cache-only, so a cache miss makes
        // the load fail instead of downloading. Any other address is read straight from its source
        // with disk caching off, so local content is not copied into the cache.
        if (UriUtil.isNetworkUri(uri)) {
            return asFile().loadAsGlideUrl(url)
                    .onlyRetrieveFromCache(true)
        }
        return asFile().load(uri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
    }

    /**
     * 根据key读缓存
     */
    fun loadFileFromCacheUseKey(key: String): WRGlideRequest<File> {
        // The key goes through loadAsGlideUrl and the request is cache-only, so there is a result
        // only if an entry is already stored under that same key.
        return asFile().loadAsGlideUrl(key)
                .onlyRetrieveFromCache(true)
    }

    /**
     * 把文件写入key对应的磁盘缓存，key为空时忽略
     */
    @Throws(IOException::class)
    fun moveFileToDataDiskCache(file: File, key: String) {
        // Because of this early return, an empty key leaves the file unopened.
        if (key.isEmpty()) return
        moveFileToDataDiskCache(file.inputStream(), key)
    }

    /**
     * 把uri指向的内容写入key对应的磁盘缓存，key为空时忽略
     */
    @Throws(IOException::class)
    fun moveFileToDataDiskCache(uri: Uri, key: String) {
        if (key.isEmpty()) return
        // This overload opens the stream with the application context from ModuleContext, not with
        // this manager's context.
        moveFileToDataDiskCache(FileUtils.bufferedInputStream(uri, ModuleContext.app.context), key)
    }

    /**
     * Both public overloads write through this method. ByteBufferUtil.fromStream reads the whole
     * stream into memory before anything is written, so memory use grows with the size of the
     * content.
     */
    @Throws(IOException::class)
    private fun moveFileToDataDiskCache(inputStream: InputStream, key: String) {
        val glide = Glide.get(context)
        val arrayPool = glide.arrayPool
        // The array borrowed from the pool must go back to it. The finally block returns it even
        // when reading the stream or cache.put throws.
        val bytes: ByteArray = arrayPool.get(65536, ByteArray::class.java)
        try {
            val glideURL = GlideUrl(key)
            // WRDiskCache chooses the cache for this URL. When it returns null, nothing is written
            // and the method returns without an error.
            val cache = WRDiskCache.getDiskCache(glideURL)
            if (null != cache) {
                // `use` closes the stream after the put, whether the put succeeds or throws.
                inputStream.use {
                    val writer = NetworkWriter(
                            ByteBufferUtil.toStream(ByteBufferUtil.fromStream(it)), bytes)
                    cache.put(glideURL, writer)
                }
            }
        } finally {
            arrayPool.put(bytes)
        }
    }

    /**
     * override method of RequestManager
     */
    @CheckResult
    override fun <ResourceType> `as`(resourceClass: Class<ResourceType>): WRGlideRequest<ResourceType> {
        // Every typed request that the superclass builds passes through here, which is why the
        // casts in the other overrides succeed. Passing `this` binds the request to this manager
        // and its default options.
        return WRGlideRequest(this.glide, this, resourceClass, context)
    }

    @CheckResult
    override fun asBitmap(): WRGlideRequest<Bitmap> {
        return super.asBitmap() as WRGlideRequest<Bitmap>
    }

    @CheckResult
    override fun asFile(): WRGlideRequest<File> {
        return super.asFile() as WRGlideRequest<File>
    }

    @CheckResult
    override fun downloadOnly(): WRGlideRequest<File> {
        return super.downloadOnly() as WRGlideRequest<File>
    }

    @CheckResult
    override fun load(bitmap: Bitmap?): WRGlideRequest<Drawable> {
        return super.load(bitmap) as WRGlideRequest<Drawable>
    }

    @CheckResult
    override fun load(drawable: Drawable?): WRGlideRequest<Drawable> {
        return super.load(drawable) as WRGlideRequest<Drawable>
    }

    @CheckResult
    override fun load(string: String?): WRGlideRequest<Drawable> {
        return super.load(string) as WRGlideRequest<Drawable>
    }

    @CheckResult
    override fun load(url: URL?): WRGlideRequest<Drawable> {
        return super.load(url) as WRGlideRequest<Drawable>
    }

    @CheckResult
    override fun load(bytes: ByteArray?): WRGlideRequest<Drawable> {
        return super.load(bytes) as WRGlideRequest<Drawable>
    }

    @Deprecated("此方法会导致不可预期的结果，请不要使用", ReplaceWith("load(String)"))
    @CheckResult
    override fun load(uri: Uri?): WRGlideRequest<Drawable> {
        return super.load(uri) as WRGlideRequest<Drawable>
    }

    @Deprecated("此方法会导致不可预期的结果，请不要使用")
    @CheckResult
    override fun load(file: File?): WRGlideRequest<Drawable> {
        return super.load(file) as WRGlideRequest<Drawable>
    }

    @CheckResult
    override fun load(@DrawableRes @RawRes id: Int?): WRGlideRequest<Drawable> {
        return super.load(id) as WRGlideRequest<Drawable>
    }

    @Deprecated("此方法会导致不可预期的结果，请不要使用")
    @CheckResult
    override fun load(model: Any?): WRGlideRequest<Drawable> {
        return super.load(model) as WRGlideRequest<Drawable>
    }

    /**
     * SvgSoftwareLayerSetter is attached because a PictureDrawable has to be drawn on a software
     * layer. `listener` replaces any listener set earlier on this builder, so callers who want
     * more listeners should use addListener.
     */
    fun asSVG(): WRGlideRequest<PictureDrawable> {
        return `as`(PictureDrawable::class.java)
                .set(SvgDecoder.AS_SVG, true)
                .listener(SvgSoftwareLayerSetter())
    }

    fun asSVGBitmap(): WRGlideRequest<Bitmap> {
        // This sets the same SVG flag but decodes to a Bitmap, and it attaches no listener.
        return asBitmap().set(SvgDecoder.AS_SVG, true)
    }

    override fun addDefaultRequestListener(requestListener: RequestListener<Any>): WRGlideRequests {
        // The superclass returns this same manager, so the cast keeps chained calls typed as
        // WRGlideRequests.
        return super.addDefaultRequestListener(requestListener) as WRGlideRequests
    }

    @Synchronized
    override fun applyDefaultRequestOptions(requestOptions: RequestOptions): WRGlideRequests {
        return super.applyDefaultRequestOptions(requestOptions) as WRGlideRequests
    }

    @Synchronized
    override fun setDefaultRequestOptions(requestOptions: RequestOptions): WRGlideRequests {
        return super.setDefaultRequestOptions(requestOptions)  as WRGlideRequests
    }

    @Deprecated("此方法会导致不可预期的结果，请不要使用", ReplaceWith("downloadOnly()"))
    @CheckResult
    override fun download(model: Any?): WRGlideRequest<File> {
        return super.download(model) as WRGlideRequest<File>
    }
}
