/*
 * Builds Glide image requests that keep the WRGlideRequest type through every chained call, by
 * overriding the RequestBuilder setters and casting each super result back to this class. String
 * and URL models are routed by scheme. Network addresses are wrapped in WRGlideUrl, BookImageUrl
 * or ComicPageUrl together with the builder's current options, while other sources load directly
 * with disk caching turned off. Once a WRGlobalDownsampleStrategy sits in the options, setWidth,
 * setHeight, downsample, addWRDownsample and fitScreen keep it, changing only its base strategy or
 * its added layers. A finished request can go to a view or target with one shared placeholder and
 * error image, or become an Observable that starts the load on subscription.
 */
package com.tencent.calvaza.imgloader.glide

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import androidx.annotation.CheckResult
import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.TransitionOptions
import com.bumptech.glide.downscale.ShrinkToScreenSizeStrategy
import com.bumptech.glide.downscale.WRDownsampleStrategy
import com.bumptech.glide.downscale.WRGlobalDownsampleStrategy
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Option
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.imgloader.diskcache.WRDiskCache
import com.tencent.moai.diamond.util.UriUtil

import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

import kotlin.ReplaceWith
import kotlin.jvm.JvmOverloads

import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.ReplaySubject

/**
 * Each override below returns WRGlideRequest so that Kotlin callers can chain setSize or diskCache
 * after any Glide setter. The casts rely on Glide handing back this builder, or a copy with the
 * same runtime class.
 */
open class WRGlideRequest<TranscodeType> : RequestBuilder<TranscodeType>, Cloneable {

    /**
     * Copies every setting of an existing builder under a new transcode class.
     * getDownloadOnlyRequest uses it to turn this request into one that yields a File.
     */
    constructor(transcodeClass: Class<TranscodeType>, builder: RequestBuilder<*>):
            super(transcodeClass, builder) {
        // Kept in its own field so enableFadeIn can test whether the request decodes to Bitmap.
        this.transcodeClass = transcodeClass
    }

    /**
     * A fresh builder tied to a Glide instance, request manager and context, with no model yet.
     */
    constructor(glide: Glide,
                requestManager: RequestManager,
                transcodeClass: Class<TranscodeType>,
                context: Context): super(glide, requestManager,
            transcodeClass, context) {
        this.transcodeClass = transcodeClass
    }

    /**
     * Set once by whichever constructor runs, and read only by enableFadeIn.
     */
    private val transcodeClass: Class<TranscodeType>

    /**
     * Shared by load(String) and load(String, String). A null or empty string goes to Glide
     * unchanged. A non-network string, such as a file or content address, is parsed to a Uri and
     * loaded with DiskCacheStrategy.NONE, so nothing from it is written to the disk cache. A
     * network string becomes a WRGlideUrl carrying the current options, plus realKey when that is
     * not blank; a realKey of "  " takes the two-argument form, the same as no key.
     */
    private fun loadWithRealKey(url: String?, realKey: String? = null): WRGlideRequest<TranscodeType> {
        val requestBuilder = if (url.isNullOrEmpty()) {
            // super.load is called so the request does not come back through this class's
            // load(String) override, which would call this method again without end.
            super.load(url)
        } else {
            val uri = UriUtil.parseUriOrNull(url)
            if (!UriUtil.isNetworkUri(uri)) {
                super.load(uri)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
            } else {
                if (realKey.isNullOrBlank()) {
                    super.load(WRGlideUrl(url, options))
                } else {
                    super.load(WRGlideUrl(url, options, realKey))
                }
            }
        }
        // The cast holds because Glide's load returns this builder or a copy of the same class.
        return requestBuilder as WRGlideRequest<TranscodeType>
    }

    /**
     * placeholder和error使用同一张图
     */
    fun <Y : Target<TranscodeType>> into(target: Y, fallback: Drawable?): Y {
        // Sets the fallback first as placeholder and then as error on the returned builder, so the
        // target shows it while loading and keeps it if the load fails. into(target) is Glide's
        // own and starts the request.
        return this.placeholder(fallback)
                .error(fallback)
                .into(target)
    }

    /**
     * Same as above, with a drawable resource id instead of a Drawable.
     */
    fun <Y : Target<TranscodeType>> into(target: Y, @DrawableRes fallback: Int): Y {
        return this.placeholder(fallback)
                .error(fallback)
                .into(target)
    }

    /**
     * ImageView form. Glide wraps the view in a ViewTarget, which is returned so the caller can
     * clear or reuse it.
     */
    fun into(view: ImageView, fallback: Drawable?): ViewTarget<ImageView, TranscodeType> {
        return this.placeholder(fallback)
                .error(fallback)
                .into(view)
    }

    /**
     * Resource-id form of the ImageView overload.
     */
    fun into(view: ImageView, @DrawableRes fallback: Int): ViewTarget<ImageView, TranscodeType> {
        return this.placeholder(fallback)
                .error(fallback)
                .into(view)
    }

    /**
     *  单张封面重写setSize 不允许使用 override(width, height)
     */
    @Deprecated("不要使用", ReplaceWith("setSize"))
    @CheckResult
    override fun override(width: Int, height: Int): WRGlideRequest<TranscodeType> =
            setSize(width, height)

    /**
     * 只允许指定高，宽会被计算出来
     */
    fun setHeight(height: Int): WRGlideRequest<TranscodeType> {
        // Int.MAX_VALUE keeps the width bound from ever limiting, and CENTER_INSIDE never scales
        // up, so the height alone sets the scale. A 1000x2000 source with setHeight(500) scales by
        // min(1, 500/2000) = 0.25, to about 250x500. downsample here dispatches to this class's
        // override, so an existing global strategy keeps its added layers.
        return super.override(Int.MAX_VALUE, height)
                .downsample(DownsampleStrategy.CENTER_INSIDE) as WRGlideRequest<TranscodeType>
    }

    /**
     * 只允许指定宽，高会被计算出来
     */
    fun setWidth(width: Int): WRGlideRequest<TranscodeType> {
        // Mirror of setHeight, with Int.MAX_VALUE as the height bound. A 2000x1000 source with
        // setWidth(500) scales by 0.25 to about 500x250, while a source narrower than 500 keeps
        // its size.
        return super.override(width, Int.MAX_VALUE)
                .downsample(DownsampleStrategy.CENTER_INSIDE) as WRGlideRequest<TranscodeType>
    }

    /**
     * 封面使用intoCover，默认以皮肤封面作为占位图和错误图
     */
    @JvmOverloads
    fun <Y : Target<TranscodeType>> intoCover(
            target: Y,
            fallback: Drawable? = WRImgLoader.skinCover()
    ): Y {
        // The default skin cover is fetched on each call that leaves out a fallback. @JvmOverloads
        // gives Java callers a one-argument overload.
        return into(target, fallback)
    }

    /**
     * ImageView counterpart of the target form above, with the same default cover.
     */
    @JvmOverloads
    fun intoCover(
            view: ImageView,
            fallback: Drawable? = WRImgLoader.skinCover()
    ): ViewTarget<ImageView, TranscodeType> {
        return into(view, fallback)
    }

    /**
     * Every setSize form calls super.override. The deprecated override methods of this class
     * forward to setSize, so calling them here would recurse without end.
     */
    fun setSize(size: Covers.Size): WRGlideRequest<TranscodeType> =
            super.override(size.width(), size.height()) as WRGlideRequest<TranscodeType>

    /**
     * Glide applies a single size to both width and height.
     */
    fun setSize(size: Int): WRGlideRequest<TranscodeType> =
            super.override(size) as WRGlideRequest<TranscodeType>

    /**
     * Plain width and height. Unlike setWidth and setHeight, this sets no downsample strategy.
     */
    fun setSize(width: Int, height: Int): WRGlideRequest<TranscodeType> =
            super.override(width, height) as WRGlideRequest<TranscodeType>

    /**
     * 不区分scheme，直接作为WRGlideUrl加载
     */
    @CheckResult
    internal fun loadAsGlideUrl(url: String?): WRGlideRequest<TranscodeType> {
        // Unlike load(String), this wraps any non-empty string in WRGlideUrl, even a local path,
        // and leaves the disk cache strategy as it is. Null or empty goes to Glide unchanged.
        val requestBuilder = if (url.isNullOrEmpty()) {
            super.load(url)
        } else {
            super.load(WRGlideUrl(url, options))
        }
        return requestBuilder as WRGlideRequest<TranscodeType>
    }

    fun loadBook(url: String, bookId: String): WRGlideRequest<TranscodeType> {
        val requestBuilder = if (url.isEmpty()) {
            super.load(url)
        } else {
            val uri = UriUtil.parseUriOrNull(url)
            if (!UriUtil.isNetworkUri(uri)) {
                super.load(if (uri.scheme.isNullOrEmpty()) "file://$url" else url)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
            } else {
                super.load(BookImageUrl(url, bookId, options))
            }
        }
        return requestBuilder as WRGlideRequest<TranscodeType>
    }

    /**
     * Same routing as loadBook, except that network URLs become ComicPageUrl values that also
     * carry chapterUid.
     */
    fun loadComic(url: String, bookId: String, chapterUid: Int): WRGlideRequest<TranscodeType> {
        val requestBuilder = if (url.isEmpty()) {
            super.load(url)
        } else {
            val uri = UriUtil.parseUriOrNull(url)
            if (!UriUtil.isNetworkUri(uri)) {
                super.load(if (uri.scheme.isNullOrEmpty()) "file://$url" else url)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
            } else {
                super.load(ComicPageUrl(url, bookId, chapterUid, options))
            }
        }
        return requestBuilder as WRGlideRequest<TranscodeType>
    }

    /**
     * Public entry for a load with a realKey. A blank realKey behaves exactly like load(String).
     */
    fun load(url: String?, realKey: String): WRGlideRequest<TranscodeType> {
        return loadWithRealKey(url, realKey)
    }

    /**
     * 添加一层全局的downsample strategy
     */
    @CheckResult
    fun addWRDownsample(downsampleStrategy: WRDownsampleStrategy): WRGlideRequest<TranscodeType> {
        // Reads the downsample strategy now stored in the options, which is null when none was
        // set.
        val tempDownSampleStrategy = options[DownsampleStrategy.OPTION]
        // With no global strategy yet, mutate() is called on the shared global instance, the old
        // plain strategy (if any) becomes the base, and the new layer is added on top. So
        // addWRDownsample(s) after downsample(FIT_CENTER) yields a global strategy with base
        // FIT_CENTER plus s.
        return if (tempDownSampleStrategy !is WRGlobalDownsampleStrategy) {
            val mutateGlobalStrategy = WRGlobalDownsampleStrategy.globalInstance.mutate()
            if (tempDownSampleStrategy != null) {
                mutateGlobalStrategy.baseStrategy = tempDownSampleStrategy
            }
            mutateGlobalStrategy.addStrategy(downsampleStrategy)
            // super.downsample stores the strategy directly, skipping the base-strategy merge done
            // by this class's downsample.
            super.downsample(mutateGlobalStrategy) as WRGlideRequest<TranscodeType>
        } else {
            // mutate() may hand back the same object. The identity check below then returns this,
            // because the layer was added to the object the options already hold; only a different
            // object is stored again.
            val mutateGlobalStrategy = tempDownSampleStrategy.mutate()
            mutateGlobalStrategy.addStrategy(downsampleStrategy)
            if (mutateGlobalStrategy !== tempDownSampleStrategy) {
                super.downsample(mutateGlobalStrategy) as WRGlideRequest<TranscodeType>
            } else {
                this
            }
        }
    }

    /**
     * Adds ShrinkToScreenSizeStrategy as a layer when open is true and removes it when false, in
     * the same way as addWRDownsample. A request without a global strategy has no such layer to
     * remove.
     */
    fun fitScreen(open: Boolean): WRGlideRequest<TranscodeType> {
        val tempDownSampleStrategy = options[DownsampleStrategy.OPTION]
        return if (tempDownSampleStrategy !is WRGlobalDownsampleStrategy) {
            if (open) {
                val mutateGlobalStrategy = WRGlobalDownsampleStrategy.globalInstance.mutate()
                if (tempDownSampleStrategy != null) {
                    mutateGlobalStrategy.baseStrategy = tempDownSampleStrategy
                }
                mutateGlobalStrategy.addStrategy(ShrinkToScreenSizeStrategy)
                super.downsample(mutateGlobalStrategy) as WRGlideRequest<TranscodeType>
            } else {
                // 原来和现在的都没有改变
                this
            }
        } else {
            // As in addWRDownsample, a different object from mutate() is stored with
            // super.downsample, while the same object has already been changed in place.
            val mutateGlobalStrategy = tempDownSampleStrategy.mutate()
            if (open) {
                mutateGlobalStrategy.addStrategy(ShrinkToScreenSizeStrategy)
            } else {
                mutateGlobalStrategy.removeStrategy(ShrinkToScreenSizeStrategy)
            }
            if (mutateGlobalStrategy !== tempDownSampleStrategy) {
                super.downsample(mutateGlobalStrategy) as WRGlideRequest<TranscodeType>
            } else {
                this
            }
        }
    }

    /**
     * A null key leaves the request as it is; passing null on to set would fail its non-null
     * check.
     */
    fun diskCache(diskCacheKey: String?): WRGlideRequest<TranscodeType> {
        return if (diskCacheKey != null) set(WRDiskCache.WR_DISK_CACHE, diskCacheKey) else this
    }

    /**
     * Stores the expiry in milliseconds under WRDiskCache.CACHE_EXPIRE_IN. Zero or negative values
     * are stored as given.
     */
    fun cacheExpireIn(milliseconds: Long): WRGlideRequest<TranscodeType> {
        return set(WRDiskCache.CACHE_EXPIRE_IN, milliseconds)
    }

    /**
     * The interceptor is wrapped by OkHttpUrlLoader.getWrap before being stored as a request
     * option. The response form below does the same for responses.
     */
    fun requestInterceptor(interceptor: OkHttpUrlLoader.RequestInterceptor): WRGlideRequest<TranscodeType> =
            set(OkHttpUrlLoader.REQUEST_INTERCEPTOR, OkHttpUrlLoader.getWrap(interceptor))

    fun responseInterceptor(interceptor: OkHttpUrlLoader.ResponseInterceptor): WRGlideRequest<TranscodeType> =
            set(OkHttpUrlLoader.RESPONSE_INTERCEPTOR, OkHttpUrlLoader.getWrap(interceptor))

    /** The request as built so far, ready to send (the options are already on it). */
    fun build(): WRGlideRequest<TranscodeType> = this

    /** Sends the request: the same as [asObservable] (the load starts on subscription). */
    fun send(): Observable<TranscodeType> = asObservable()

    /**
     * Nothing loads until subscription: doOnSubscribe attaches a listener and starts the load into
     * a CustomTarget, so each new subscription starts another load. Results pass through a
     * ReplaySubject, which replays the value or error to late subscribers. The stream fails with a
     * TimeoutException if no item arrives within 10 seconds.
     */
    fun asObservable(): Observable<TranscodeType> {
        val subject = ReplaySubject.create<TranscodeType>()
        return subject.doOnSubscribe {
            addListener(object : RequestListener<TranscodeType> {
                override fun onLoadFailed(e: GlideException?,
                                          model: Any?,
                                          target: Target<TranscodeType>?,
                                          isFirstResource: Boolean): Boolean {
                    // The error is pushed from an io thread through Observable.fromCallable, and
                    // skipped once the subject has completed. Returning true tells Glide the
                    // failure is handled, so the target is not told of it.
                    if (!subject.hasCompleted()) {
                        Observable.fromCallable { subject.onError(e) }
                                .subscribeOn(Schedulers.io())
                                .subscribe()
                    }
                    return true
                }

                override fun onResourceReady(resource: TranscodeType?,
                                             model: Any?,
                                             target: Target<TranscodeType>?,
                                             dataSource: DataSource?,
                                             isFirstResource: Boolean): Boolean {
                    // Emits the resource and completes at once, unless the subject has already
                    // ended. Returning true keeps Glide from also passing the resource to the
                    // target.
                    if (!subject.hasThrowable() && !subject.hasCompleted()) {
                        subject.onNext(resource)
                        subject.onCompleted()
                    }
                    return true
                }
            })
                    .into(object : CustomTarget<TranscodeType>() {
                        override fun onResourceReady(resource: TranscodeType & Any, transition: Transition<in TranscodeType>?) {
                            // Emits only while the subject has neither completed nor failed.
                            if (!subject.hasCompleted() && !subject.hasThrowable()) {
                                subject.onNext(resource)
                            }
                        }

                        // Nothing to release here, because the target keeps no reference to the
                        // resource.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
        }.timeout(10, TimeUnit.SECONDS)
    }

    /**
     * Adds a 200 ms cross-fade only for Bitmap requests, checked against the stored
     * transcodeClass. The unchecked cast lets Bitmap transition options pass for a generic
     * TranscodeType. For any other type, or when enable is false, the request is returned as is.
     */
    fun enableFadeIn(enable: Boolean): WRGlideRequest<TranscodeType> {
        return if (Bitmap::class.java == transcodeClass && enable) {
            transition(BitmapTransitionOptions.withCrossFade(200) as TransitionOptions<*, in TranscodeType>)
        } else {
            this
        }
    }

    /**
     * super<RequestBuilder> picks RequestBuilder's clone among the supertypes, which also include
     * Cloneable. The copy keeps this runtime class, so the cast holds.
     */
    @CheckResult
    override fun clone(): WRGlideRequest<TranscodeType> = super<RequestBuilder>.clone() as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun addListener(requestListener: RequestListener<TranscodeType>?): WRGlideRequest<TranscodeType> =
            super.addListener(requestListener) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun apply(o: BaseRequestOptions<*>): WRGlideRequest<TranscodeType> = super.apply(o) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun centerCrop(): WRGlideRequest<TranscodeType> = super.centerCrop() as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun centerInside(): WRGlideRequest<TranscodeType> = super.centerInside() as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun circleCrop(): WRGlideRequest<TranscodeType> = super.circleCrop() as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun decode(aClass: Class<*>): WRGlideRequest<TranscodeType> = super.decode(aClass) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun disallowHardwareConfig(): WRGlideRequest<TranscodeType> = super.disallowHardwareConfig() as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun diskCacheStrategy(diskCacheStrategy: DiskCacheStrategy): WRGlideRequest<TranscodeType> =
            super.diskCacheStrategy(diskCacheStrategy) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun dontAnimate(): WRGlideRequest<TranscodeType> = super.dontAnimate() as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun dontTransform(): WRGlideRequest<TranscodeType> = super.dontTransform() as WRGlideRequest<TranscodeType>

    /**
     * Replaces only the base strategy. When the options already hold a WRGlobalDownsampleStrategy,
     * its added layers are kept and the new strategy becomes its base. So a global strategy with
     * base FIT_CENTER plus ShrinkToScreenSizeStrategy, given CENTER_INSIDE, keeps the shrink layer
     * over CENTER_INSIDE. An equal strategy, whether base or plain, returns this unchanged.
     */
    @CheckResult
    override fun downsample(strategy: DownsampleStrategy): WRGlideRequest<TranscodeType> {
        val tempDownSampleStrategy = options[DownsampleStrategy.OPTION]
        val finalDownsampleStrategy: DownsampleStrategy
        if (tempDownSampleStrategy is WRGlobalDownsampleStrategy) {
            if (tempDownSampleStrategy.baseStrategy == strategy) {
                return this
            }
            val mutateGlobalStrategy = tempDownSampleStrategy.mutate()
            mutateGlobalStrategy.baseStrategy = strategy
            finalDownsampleStrategy = mutateGlobalStrategy
        } else if (strategy == tempDownSampleStrategy) {
            return this
        } else {
            finalDownsampleStrategy = strategy
        }
        return super.downsample(finalDownsampleStrategy) as WRGlideRequest<TranscodeType>
    }

    @CheckResult
    override fun encodeFormat(format: Bitmap.CompressFormat): WRGlideRequest<TranscodeType> =
            super.encodeFormat(format) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun encodeQuality(value: Int): WRGlideRequest<TranscodeType> = super.encodeQuality(value) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun error(drawable: Drawable?): WRGlideRequest<TranscodeType> = super.error(drawable) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun error(resourceId: Int): WRGlideRequest<TranscodeType> = super.error(resourceId) as WRGlideRequest<TranscodeType>

    override fun error(requestBuilder: RequestBuilder<TranscodeType>?): WRGlideRequest<TranscodeType> =
            super.error(requestBuilder) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun fallback(drawable: Drawable?): WRGlideRequest<TranscodeType> =
            super.fallback(drawable) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun fallback(resourceId: Int): WRGlideRequest<TranscodeType> =
            super.fallback(resourceId) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun fitCenter(): WRGlideRequest<TranscodeType> = super.fitCenter() as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun format(format: DecodeFormat): WRGlideRequest<TranscodeType> = super.format(format) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun frame(value: Long): WRGlideRequest<TranscodeType> = super.frame(value) as WRGlideRequest<TranscodeType>

    /**
     * Builds a File-typed request from all of this builder's settings and applies Glide's
     * DOWNLOAD_ONLY_OPTIONS, keeping the WRGlideRequest type for further chaining.
     */
    @CheckResult
    override fun getDownloadOnlyRequest(): WRGlideRequest<File> =
            WRGlideRequest(File::class.java, this).apply(DOWNLOAD_ONLY_OPTIONS)

    @CheckResult
    override fun listener(listener: RequestListener<TranscodeType>?): WRGlideRequest<TranscodeType> =
            super.listener(listener) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun load(model: Bitmap?): WRGlideRequest<TranscodeType> = super.load(model) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun load(model: Drawable?): WRGlideRequest<TranscodeType> = super.load(model) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun load(model: String?): WRGlideRequest<TranscodeType> {
        // Routed through loadWithRealKey with no key, so strings get the same scheme handling as
        // load(url, realKey).
        return loadWithRealKey(model)
    }

    @Deprecated("此方法会导致不可预期的结果，请不要使用", ReplaceWith("load(String)"))
    @CheckResult
    override fun load(uri: Uri?): WRGlideRequest<TranscodeType> {
        // Passes the Uri straight to Glide, skipping the scheme routing and the WRGlideUrl wrapper
        // used for strings.
        return super.load(uri) as WRGlideRequest<TranscodeType>
    }

    @Deprecated("此方法会导致不可预期的结果，请不要使用")
    @CheckResult
    override fun load(file: File?): WRGlideRequest<TranscodeType> = super.load(file) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun load(resourceId: Int?): WRGlideRequest<TranscodeType> = super.load(resourceId) as WRGlideRequest<TranscodeType>

    @Deprecated("此方法会导致不可预期的结果，请不要使用")
    @CheckResult
    override fun load(model: Any?): WRGlideRequest<TranscodeType> = super.load(model) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun load(model: ByteArray?): WRGlideRequest<TranscodeType> = super.load(model) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun load(url: URL?): WRGlideRequest<TranscodeType> {
        // A null URL is passed on cast as URL? so that Glide's load(URL) overload is chosen. Any
        // other URL is wrapped in WRGlideUrl with the current options, without checking its
        // scheme.
        return if (url == null) {
            super.load(null as URL?) as WRGlideRequest<TranscodeType>
        } else {
            super.load(WRGlideUrl(url, options)) as WRGlideRequest<TranscodeType>
        }
    }

    @CheckResult
    override fun onlyRetrieveFromCache(onlyRetrieveFromCache: Boolean): WRGlideRequest<TranscodeType> =
            super.onlyRetrieveFromCache(onlyRetrieveFromCache) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun optionalCenterCrop(): WRGlideRequest<TranscodeType> = super.optionalCenterCrop() as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun optionalCenterInside(): WRGlideRequest<TranscodeType> = super.optionalCenterInside() as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun optionalCircleCrop(): WRGlideRequest<TranscodeType> = super.optionalCircleCrop() as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun optionalFitCenter(): WRGlideRequest<TranscodeType> = super.optionalFitCenter() as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun <Y> optionalTransform(aClass: Class<Y>, transformation: Transformation<Y>): WRGlideRequest<TranscodeType> =
            super.optionalTransform(aClass, transformation) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun optionalTransform(transformation: Transformation<Bitmap>): WRGlideRequest<TranscodeType> =
            super.optionalTransform(transformation) as WRGlideRequest<TranscodeType>

    /**
     * Forwards to setSize(Int), which calls super.override and so does not loop back here.
     */
    @Deprecated("不要使用", ReplaceWith("setSize"))
    @CheckResult
    override fun override(size: Int): WRGlideRequest<TranscodeType> = setSize(size) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun placeholder(drawable: Drawable?): WRGlideRequest<TranscodeType> =
            super.placeholder(drawable) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun placeholder(resourceId: Int): WRGlideRequest<TranscodeType> =
            super.placeholder(resourceId) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun priority(priority: Priority): WRGlideRequest<TranscodeType> = super.priority(priority) as WRGlideRequest<TranscodeType>

    /**
     * y!! throws a NullPointerException for a null value, so callers must not pass null; diskCache
     * guards against this.
     */
    @CheckResult
    override fun <Y : Any?> set(option: Option<Y>, y: Y): WRGlideRequest<TranscodeType> =
            super.set(option, y!!) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun signature(signature: Key): WRGlideRequest<TranscodeType> = super.signature(signature) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun sizeMultiplier(sizeMultiplier: Float): WRGlideRequest<TranscodeType> =
            super.sizeMultiplier(sizeMultiplier) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun skipMemoryCache(skipMemoryCache: Boolean): WRGlideRequest<TranscodeType> =
            super.skipMemoryCache(skipMemoryCache) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun theme(theme: Resources.Theme?): WRGlideRequest<TranscodeType> = super.theme(theme) as WRGlideRequest<TranscodeType>

    @Deprecated("此方法设置的参数无效，超时时间统一由OkHttpClient决定")
    @CheckResult
    override fun timeout(timeout: Int): WRGlideRequest<TranscodeType> = super.timeout(timeout) as WRGlideRequest<TranscodeType>

    @Deprecated("")
    @CheckResult
    override fun transforms(vararg transformations: Transformation<Bitmap>): WRGlideRequest<TranscodeType> =
            super.transforms(*transformations) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun transform(vararg transformations: Transformation<Bitmap>): WRGlideRequest<TranscodeType> =
            super.transform(*transformations) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun <Y : Any?> transform(aClass: Class<Y>, transformation: Transformation<Y>): WRGlideRequest<TranscodeType> =
            super.transform(aClass, transformation) as WRGlideRequest<TranscodeType>

    @CheckResult
    final override fun transform(transformation: Transformation<Bitmap>): WRGlideRequest<TranscodeType> {
        // The null check is for Java callers, who can pass null despite the non-null Kotlin type.
        // Null leaves the request unchanged.
        return if (transformation == null) {
            this
        } else {
            super.transform(transformation) as WRGlideRequest<TranscodeType>
        }
    }

    @CheckResult
    override fun transition(transitionOptions: TransitionOptions<*, in TranscodeType>): WRGlideRequest<TranscodeType> =
            super.transition(transitionOptions) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun useAnimationPool(flag: Boolean): WRGlideRequest<TranscodeType> = super.useAnimationPool(flag) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun useUnlimitedSourceGeneratorsPool(flag: Boolean): WRGlideRequest<TranscodeType> =
            super.useUnlimitedSourceGeneratorsPool(flag) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun thumbnail(vararg builders: RequestBuilder<TranscodeType>): WRGlideRequest<TranscodeType> =
            super.thumbnail(*builders) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun thumbnail(sizeMultiplier: Float): WRGlideRequest<TranscodeType> = super.thumbnail(sizeMultiplier) as WRGlideRequest<TranscodeType>

    @CheckResult
    override fun thumbnail(thumbRequest: RequestBuilder<TranscodeType>?): WRGlideRequest<TranscodeType> =
            super.thumbnail(thumbRequest) as WRGlideRequest<TranscodeType>
}

/**
 * Extension form for requests already typed to Bitmap, so no class check or cast is needed. When
 * enable is true it adds a 200 ms cross-fade.
 */
fun WRGlideRequest<Bitmap>.enableFadeIn(enable: Boolean): WRGlideRequest<Bitmap> {
    return if (enable) {
        this.transition(BitmapTransitionOptions.withCrossFade(200))
    } else {
        this
    }
}
