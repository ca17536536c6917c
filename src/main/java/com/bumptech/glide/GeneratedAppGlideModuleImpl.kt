/*
 * Configures Glide for the app. applyOptions sets the memory and disk caches, worker executors
 * that report escaping errors, the log level and the default request options. registerComponents
 * sends GlideUrl loading through OkHttp, puts a CMYK handling step first for InputStream and
 * appends SVG decoders. The listener and OkHttp client are read from ImgLoaderModule once, when
 * these callbacks run. The memory cache built here is also handed to WRImgLoader, and every
 * request manager Glide creates is a WRGlideRequests.
 */
package com.bumptech.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import android.util.Log
import com.bumptech.glide.cmyk.CMYKEncoder
import com.bumptech.glide.downscale.WRGlobalDownsampleStrategy
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.manager.RequestManagerRetriever
import com.bumptech.glide.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.svg.SvgBitmapDecoder
import com.bumptech.glide.svg.SvgDrawableDecoder
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.imgloader.ImgLoaderModule
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.imgloader.diskcache.WRDiskCache
import com.tencent.calvaza.imgloader.glide.WRGlideRequests
import com.tencent.calvaza.modulecontext.ModuleContext
import java.io.InputStream

/**
 * 重写glideModule
 */
// Private (package-private on the JVM, as Glide's GeneratedAppGlideModule is): Glide finds it by name.
private class GeneratedAppGlideModuleImpl(context: Context) : GeneratedAppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val listener = ImgLoaderModule.globalRequestListener
        // The global listener is optional; when it is null, none is added.
        if (listener != null) {
            builder.addGlobalRequestListener(listener)
        }
        val memorySizeCalculator = MemorySizeCalculator.Builder(context).build()
        builder.setMemorySizeCalculator(memorySizeCalculator)
        // The cache size comes from the same calculator given to the builder, so the cache matches
        // Glide's own sizing.
        val memorySize = memorySizeCalculator.memoryCacheSize
        val memoryCache = LruResourceCache(memorySize.toLong())
        builder.setMemoryCache(memoryCache)


        // WRImgLoader works on the very instance Glide uses.
        WRImgLoader.memoryCache = memoryCache

        // One strategy is shared by all three executors, so any throwable escaping a Glide worker
        // is reported through ELog.
        val strategy =
                GlideExecutor.UncaughtThrowableStrategy { t -> ELog.report("Glide uncaught exception", t) }
        builder.setSourceExecutor(GlideExecutor.newSourceBuilder().setUncaughtThrowableStrategy(strategy).build())
        builder.setDiskCacheExecutor(GlideExecutor.newDiskCacheBuilder().setUncaughtThrowableStrategy(strategy).build())
        builder.setAnimationExecutor(
            GlideExecutor.newAnimationBuilder().setUncaughtThrowableStrategy(strategy).build()
        )
        // The factory hands back the same WRDiskCache object on every call.
        builder.setDiskCache(DiskCache.Factory { WRDiskCache })
        builder.setLogLevel(if (ModuleContext.getConfig().DEBUG) Log.VERBOSE else Log.INFO)
        // Each time the factory runs, it builds fresh options with the global downsample strategy
        // and passes them to ImgLoaderModule.defaultRequestOptions, whose result becomes the
        // default.
        builder.setDefaultRequestOptions(Glide.RequestOptionsFactory {
            val options = RequestOptions()
                .downsample(WRGlobalDownsampleStrategy.globalInstance)
            ImgLoaderModule.defaultRequestOptions.invoke(options)
        })
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val client = ImgLoaderModule.client
        // Without a configured client, OkHttpUrlLoader's own default client is used.
        val factory: OkHttpUrlLoader.Factory = if (client != null) {
            OkHttpUrlLoader.Factory(client)
        } else {
            OkHttpUrlLoader.Factory()
        }
        // replace drops any existing GlideUrl-to-InputStream loaders, so every GlideUrl loads
        // through OkHttp.
        registry.replace(GlideUrl::class.java, InputStream::class.java, factory)

        // CMYKEncoder用于将CMYK格式的JPEG图片转换为RGB的格式
        val pool = glide.arrayPool
        // prepend places this ahead of the InputStream components already registered, and it
        // shares Glide's array pool.
        registry.prepend(InputStream::class.java, CMYKEncoder(pool))

        // append adds SVG decoding at the end of the "Bitmap" bucket, so the decoders already
        // registered are tried first.
        registry.append("Bitmap", InputStream::class.java, Bitmap::class.java, SvgBitmapDecoder())
        registry.append(InputStream::class.java, PictureDrawable::class.java, SvgDrawableDecoder())
    }

    /**
     * Glide does not scan the manifest for further modules.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    /**
     * No module classes are excluded.
     */
    override fun getExcludedModuleClasses(): Set<Class<*>> {
        return emptySet()
    }

    /**
     * Glide's arguments are passed unchanged to WRGlideRequests.
     */
    override fun getRequestManagerFactory(): RequestManagerRetriever.RequestManagerFactory {
        return RequestManagerRetriever.RequestManagerFactory { glide, lifecycle, treeNode, context ->
            WRGlideRequests(glide, lifecycle, treeNode, context)
        }
    }
}
