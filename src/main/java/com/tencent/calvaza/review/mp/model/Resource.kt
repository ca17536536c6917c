/*
 * Keeps an in-memory cache of script and stylesheet text keyed by URL, filled by background
 * network requests. init starts the fetches: the plain assets are fetched again when forced or
 * once a day has passed, while the two read-mode scripts are only fetched there if absent.
 * trySyncReadModeJs re-requests the read-mode scripts conditionally using stored ETags.
 * getResource returns an empty string until a fetch has stored text. The web content loader's
 * cache is cleared after a refresh cycle and whenever new read-mode text arrives.
 */
package com.tencent.calvaza.review.mp.model

import com.tencent.calvaza.feature.network.Beta
import com.tencent.calvaza.feature.network.ServiceEndPoint
import com.tencent.calvaza.module.webContent.ReviewWebContentLoader
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.scheduler.WRSchedulers
import java.util.concurrent.ConcurrentHashMap
import moai.feature.Features
import okhttp3.Request
import rx.Observable

class Resource {

    /**
     * Written from background subscriptions while callers read it, hence a concurrent map.
     */
    private val mResourceMap = ConcurrentHashMap<String, String>()
    /**
     * ETag last returned for each read-mode script URL.
     */
    private val mETag = ConcurrentHashMap<String, String>()
    /**
     * Starts at zero, so the first init always counts as a refresh.
     */
    private var lastUpdateTime: Long = 0

    companion object {
        const val MEDIA_PLATFORM_TEST_READ_MODE_JS = "https://assets.example/web/calvaza-readmode-sdk-test/sdk.min.js"
        const val MEDIA_PLATFORM_READ_MODE_JS = "https://files.example/web/calvaza-readmode-sdk/sdk.min.js"
        const val MEDIA_PLATFORM_CSS = "https://assets.example/pkg/105/mpResource/MediaPlatform_4.css"
        const val MEDIA_PLATFORM_JS = "https://assets.example/pkg/105/mpResource/MediaPlatform_2.js"
        const val MEDIA_PLATFORM_JS_KB = "https://static.example/calvaza/cover/script/reader-finder.js"
        const val MEDIA_FILTER_JS = "https://static.example/calvaza/cover/script/report_mp.js"
        const val MEDIA_PLATFORM_SCROLL_JS = "https://assets.example/eink/mpResource/MPScroller_2.js"
        /**
         * One day in milliseconds, 86,400,000, which fits in an Int.
         */
        private const val UPDATE_TIME_INTERVAL = 24 * 60 * 60 * 1000
        @JvmStatic fun getInstance() = instance
        /**
         * The getter is renamed so it does not clash on the JVM with the getInstance function.
         */
        @get:JvmName("lazyInstance") val instance: Resource by lazy { Resource() }
    }

    fun init(force: Boolean = false) {
        downloadResources(force)
    }

    private fun downloadResources(force: Boolean = false) {
        var isDownloading = force
        // For example, with the last update 90,000,000 ms ago, the gap exceeds 86,400,000 and all
        // four assets are fetched again.
        if (isDownloading || System.currentTimeMillis() - lastUpdateTime > UPDATE_TIME_INTERVAL) {
            isDownloading = true
        }
        download(MEDIA_PLATFORM_CSS, isDownloading)
        download(MEDIA_FILTER_JS, isDownloading)
        download(MEDIA_PLATFORM_SCROLL_JS, isDownloading)
        download(MEDIA_PLATFORM_JS_KB, isDownloading)
        // This check ignores the refresh flag; later updates to the read-mode scripts come through
        // trySyncReadModeJs.
        if(!mResourceMap.containsKey(MEDIA_PLATFORM_READ_MODE_JS)){
            requestReadModeJs(MEDIA_PLATFORM_READ_MODE_JS)
        }
        if (!mResourceMap.containsKey(MEDIA_PLATFORM_TEST_READ_MODE_JS)) {
            requestReadModeJs(MEDIA_PLATFORM_TEST_READ_MODE_JS)
        }
        // This runs as soon as the requests are started, before any downloaded text arrives.
        if (isDownloading) {
            //清除缓存
            ReviewWebContentLoader.getInstance().clearCache()
            lastUpdateTime = System.currentTimeMillis()
        }
    }

    fun getResource(key: String): String {
        return mResourceMap[key] ?: ""
    }

    private fun download(url: String, force: Boolean) {
        // A failed request stores empty text under the URL, so afterwards only a forced call
        // fetches it again.
        if (force || !mResourceMap.containsKey(url)) {
            Networks.requestUrl(url).onErrorResumeNext(Observable.just("")).subscribeOn(WRSchedulers.background()).subscribe {
                mResourceMap[url] = it ?: ""
            }
        }
    }

    private fun requestReadModeJs(url: String) {
        val request = Request.Builder().url(url)
        // already cached: make the request conditional on the stored ETag
        if (mResourceMap.containsKey(url)) {
            // With no stored ETag, the header is sent with an empty value.
            request.addHeader("if-none-match", mETag[url] ?: "")
        }
        Observable.fromCallable {
            Networks.newHttpClientWithIntercept().newCall(request.build()).execute()
        }.subscribeOn(WRSchedulers.background()).map { response ->
            if(response.isSuccessful){
                response.headers().get("ETag")?.takeIf { it.isNotEmpty() }?.let {
                    mETag[url] = it
                }
                response.body()?.string().orEmpty().also {
                    response.close()
                }
            }else{
                ""
            }
        }.onErrorResumeNext(Observable.empty()).subscribe {
            if (it?.isNotEmpty() == true) {
                mResourceMap[url] = it
                //清除缓存
                ReviewWebContentLoader.getInstance().clearCache()
            }
        }
    }

    /**
     * The production script is always requested; the test script is requested only on the Beta
     * endpoint.
     */
    fun trySyncReadModeJs(){
        requestReadModeJs(MEDIA_PLATFORM_READ_MODE_JS)
        if(Features.of(ServiceEndPoint::class.java) is Beta){
            requestReadModeJs(MEDIA_PLATFORM_TEST_READ_MODE_JS)
        }
    }

    /**
     * This is the key a caller passes to getResource for the active environment's script.
     */
    val readModeJsUrl: String
        get() = if(Features.of(ServiceEndPoint::class.java) is Beta){
            MEDIA_PLATFORM_TEST_READ_MODE_JS
        }else{
            MEDIA_PLATFORM_READ_MODE_JS
        }

}
