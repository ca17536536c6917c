/*
 * Hosts one pooled WebView that shows article HTML, loaded either from text passed in or from a
 * content request built from the article info fetched for a review id. A holder object receives
 * the page callbacks. When a page finishes, it turns off network images and passes the URL to
 * onPageFinish. Links that the helper flags are sent back through the same content request, which
 * reloads them. recycle returns the view to the pool under its cache key, so it should be the last
 * call on an instance.
 */
package com.tencent.calvaza.ds.tts

import android.os.Looper
import android.util.Log
import android.webkit.WebView
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.WRWebViewPool
import com.tencent.calvaza.ds.getLoginStatusScope
import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.model.customize.MPInfo
import com.tencent.calvaza.module.webContent.MpContentRequest
import com.tencent.calvaza.module.webContent.WebContentRequest
import com.tencent.calvaza.mp.MpWebViewHelper
import com.tencent.calvaza.review.mp.fragment.MpWebViewHolder
import com.tencent.calvaza.util.jsapi.JSApiHandler
import com.tencent.calvaza.ui.webview.WRWebView
import com.tencent.calvaza.util.WRLog
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.launch

class MpWebViewContainer(val cacheKey: String) {

    companion object {
        private const val TAG = "MpWebViewContainer"
        /**
         * Counter shared by every instance, so the first container gets id 1; the id only shows up
         * in log lines.
         */
        private val idRef = AtomicInteger(0)

        fun isMain() = Looper.getMainLooper() == Looper.myLooper()
    }

    private val id: Int = idRef.incrementAndGet()

    private val webView: WRWebView

    /**
     * Set only inside loadMP's coroutine; until then it is null, so overrideUrlLoading lets the
     * WebView navigate on its own.
     */
    private var webContentRequest: WebContentRequest? = null

    /**
     * Volatile so that a callback set from one thread is seen by the page callback on another.
     */
    @Volatile
    var onPageFinish: ((String) -> Unit)? = null

    /**
     * This block has to come before webViewHolder, because initializers run in textual order and
     * the holder reads webView; stopLoading halts anything the pooled view was still loading.
     */
    init {
        webView = WRWebViewPool.getInstance().acquireWebView(WRApplicationContext.sharedContext(), cacheKey)
        webView.stopLoading()
    }

    private val webContentLoadCallback = object :WebContentRequest.Callback {
        override fun onResult(request: WebContentRequest, status: Int, text: String, fee: Int, isGreenType: Boolean) {
            WRLog.log(Log.DEBUG, TAG, "---------------onResult ${request.url}")
            // Using the request URL as the base URL makes relative links in the fetched HTML
            // resolve against the article address.
            webView.loadDataWithBaseURL(request.url, text, "text/html", "utf-8", null)
        }
    }

    private val webViewHolder = object :MpWebViewHolder(webView){
        init {
            init(object: JSApiHandler.JsApi {
                fun initFinish(params: String) {
                    WRLog.log(Log.INFO, TAG, "JsApi initFinish")
                }
            })
        }

        private fun onPageRendered(url: String) {
            onPageFinish?.invoke(url)
        }

        override fun needOverrideUrlLoading(url: String?) = MpWebViewHelper.isOverRideUrlMp(url)

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            WRLog.log(Log.DEBUG, TAG, "onPageFinished: $id ${isMain()} $url")
            // 一些设置在此可以延后设置
            webView.settings.blockNetworkImage = true
            onPageRendered(url)
        }

        override fun onPageStarted(view: WebView, url: String) {
            super.onPageStarted(view, url)
            WRLog.log(Log.DEBUG, TAG, "onPageStarted: $id ${isMain()} $url")
        }

        override fun overrideUrlLoading(webView: WebView, url: String): Boolean {
            WRLog.log(Log.DEBUG, TAG, "overrideUrlLoading: ${isMain()} $url")
            // On a match, the existing request is pointed at the new URL and reloaded with
            // load(true), and returning true stops the WebView's own navigation.
            if (needOverrideUrlLoading(url)) {
                val contentRequest = webContentRequest as? MpContentRequest
                    ?: return false
                contentRequest.url = url
                contentRequest.load(true)
                return true
            }
            return false
        }
    }

    init {
        WRLog.log(Log.DEBUG, TAG, "init: $id ${isMain()}")
    }

    fun load(url: String, text: String) {
        WRLog.log(Log.DEBUG, TAG, "load: $id ${isMain()} ${text.length} $url ${webView.progress}")
        webView.loadDataWithBaseURL(url, text, "text/html", "utf-8", null)
    }

    fun loadMP(reviewId: String) {
        // Runs asynchronously, so loadMP returns before the request exists or any content loads.
        getLoginStatusScope().launch {
            val mpInfo = MpService.getMpInfo(reviewId)
            // Some fields change name in the copy: docUrl becomes url, picUrl becomes cover, and
            // time goes through Date's epoch-millisecond constructor.
            val oldMpInfo = MPInfo().apply {
                this.avatar = mpInfo.avatar
                this.content = mpInfo.content
                this.url = mpInfo.docUrl
                this.inner = mpInfo.inner
                this.mpName = mpInfo.mpName
                this.originalId = mpInfo.originalId
                this.payType = mpInfo.payType
                this.cover = mpInfo.picUrl
                this.createTime = Date(mpInfo.time)
                this.title = mpInfo.title
            }
            // The fourth argument is true only when payType equals 2; the registered callback
            // loads the result into the view.
            webContentRequest = MpContentRequest(reviewId,
                oldMpInfo,
                mpInfo.docUrl,
                mpInfo.payType == 2,
                false,
                false,
                false,
                mpInfo.title).apply {
                    addCallback(webContentLoadCallback, true)
            }
            webContentRequest?.load(false)
        }
    }

    fun recycle() {
        // The key is written back onto the view before the pool decides whether to recycle or
        // destroy it.
        webView.cacheKey = cacheKey
        WRWebViewPool.getInstance().recycleOrDestroy(webView)
    }

    fun runJs(js: String, block: (String) -> Unit) {
        WRLog.log(Log.DEBUG, TAG, "runJs: $id ${isMain()} $js")
        // The raw string result from evaluateJavascript is passed to block unchanged.
        webView.evaluateJavascript(js) { ret : String ->
            WRLog.log(Log.DEBUG, TAG, "runJs: $js ret $ret")
            block(ret)
        }
    }
}
