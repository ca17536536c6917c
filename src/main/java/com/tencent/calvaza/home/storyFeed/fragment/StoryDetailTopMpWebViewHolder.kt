/*
 * Connects a WRWebView to StoryDetailTopMpController, so that JS alerts and page-load callbacks
 * update the controller's render and read-mode page state. URLs that match MpWebViewHelper's
 * override rule are reloaded through the controller's MpContentRequest, not by the web view's own
 * navigation. After a finished load whose URL equals the request's url, the holder asks the page
 * for TTS text and parses it with a copy of the request's MpInfo. The controller's
 * webContentRequest is shared state: overrideUrlLoading rewrites its url, and onPageFinished
 * compares against that url later.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.util.Log
import android.webkit.WebView
import com.alibaba.fastjson.JSON
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.mp.MpInfo
import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.tts.MpContentLoader
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.module.webContent.MpContentRequest
import com.tencent.calvaza.mp.MpWebViewHelper
import com.tencent.calvaza.review.mp.fragment.MpWebViewHolder
import com.tencent.calvaza.ui.webview.WRWebView
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StoryDetailTopMpWebViewHolder(
        private val controller: StoryDetailTopMpController,
        private val viewModel: StoryDetailViewModel,
        view: WRWebView
) : MpWebViewHolder(view) {
    init {
        // Passes the controller's DetailJsApi to the base class init while the holder is being
        // constructed.
        init(controller.DetailJsApi())
    }

    /**
     * The same rule decides both which URLs overrideUrlLoading reroutes and which URLs bypass the
     * "already loaded" skip in onPageFinished.
     */
    override fun needOverrideUrlLoading(url: String?): Boolean {
        return MpWebViewHelper.isOverRideUrlMp(url)
    }

    override fun onJsAlert(message: String) {
        WRLog.log(Log.INFO, controller.loggerTag, "message:$message")
        // "initFinish" counts as page rendered only outside read mode; in read mode, or for any
        // other message, the text is parsed as JSON.
        if (message == "initFinish" && !viewModel.constructorData.mpReadMode) {
            controller.onPageRendered()
        } else {
            WRLog.log(Log.INFO, controller.loggerTag, "onJsAlert $message")
            val result = runCatching {
                JSON.parseObject(message)
            }.getOrNull() ?: return
            // Only contentUpdate events are handled, and pages and currentPage each change only
            // when present, so {"pages":5} sets the whole-page count and leaves the current page
            // as it was.
            if (result.getString("event") == "contentUpdate") {
                result.getJSONObject("data")?.let {
                    if (it.containsKey("pages")) {
                        controller.readModeWholePage = it.getIntValue("pages")
                    }
                    if (it.containsKey("currentPage")) {
                        controller.readModeCurrentPage = it.getIntValue("currentPage")
                    }
                }
            }
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        WRLog.log(Log.INFO, controller.loggerTag, "onPageFinished:$url")
        super.onPageFinished(view, url)
        // Marks the page rendered on every finished load, whatever the initFinish alert did, then
        // refreshes JS events.
        controller.onPageRendered()
        controller.refreshJsEvent()
        // TTS loading runs only for an MpContentRequest whose url equals the finished URL; a load
        // of any other URL returns early.
        val request = (controller.webContentRequest as? MpContentRequest) ?: return
        if (request.url != url) {
            WRLog.log(Log.INFO, controller.loggerTag, "onPageFinished: diff \n${request.url} \n${url}")
            return
        }
        val reviewId = request.reviewId
        val mpInfo = request.mpInfo
        // Work starts on the IO dispatcher in the login-status scope, and nothing is launched when
        // that scope is null.
        loginStatusScopeNullable?.launch(dispatcher.io) {
            // Skips the fetch when texts already exist for this review, unless the URL is one that
            // the override rule matches.
            if (MpService.hasMpTexts(reviewId) && !MpWebViewHelper.isOverRideUrlMp(url)) {
                WRLog.log(Log.INFO, controller.loggerTag, "onPageFinished: tts already loaded ignored $reviewId $url")
                return@launch
            }
            // The main dispatcher is needed because WebView.evaluateJavascript must be called on
            // the UI thread.
            withContext(dispatcher.main) {
                WRLog.log(Log.INFO, controller.loggerTag, "onPageFinished: get tts start $reviewId $url")
                webView.evaluateJavascript("getTTSText(0);") {
                    WRLog.log(Log.INFO, controller.loggerTag, "onPageFinished: get tts over $reviewId ${it?.length}")
                    runCatching {
                        // Null mpInfo fields become empty strings and a missing createTime becomes
                        // 0, so a createTime of 5500 ms yields 5. Parse errors are logged as
                        // warnings and never rethrown.
                        val ttsText = MpContentLoader.parseTtsTexts(reviewId, it, MpInfo(
                                mpInfo.avatar ?: "",
                                mpInfo.content ?: "",
                                mpInfo.url ?: "",
                                mpInfo.inner,
                                mpInfo.mpName ?: "",
                                mpInfo.originalId ?: "",
                                mpInfo.payType,
                                mpInfo.cover ?: "",
                                // creation time in seconds
                                mpInfo.createTime?.time?.div(1000) ?: 0L,
                                mpInfo.title ?: ""
                        ))
                        WRLog.log(Log.INFO, controller.loggerTag, "onPageFinished: parse tts over $reviewId ${ttsText.size}")
                    }.onFailure { t ->
                        WRLog.log(Log.WARN, controller.loggerTag, "onPageFinished: parse tts failed $reviewId $url", t)
                    }
                }
            }
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        WRLog.log(Log.INFO, controller.loggerTag, "progress:" + newProgress + " url:" + view?.url)
    }

    override fun overrideUrlLoading(webView: WebView, url: String): Boolean {
        // A matching URL is loaded by pointing the shared request at it and calling load(true),
        // and returning true reports the URL as handled.
        if (needOverrideUrlLoading(url)) {
            // Without an MpContentRequest, returning false leaves the URL to the web view.
            val request = (controller.webContentRequest as? MpContentRequest) ?: return false
            request.url = url
            request.load(true)
            return true
        }
        return false
    }
}
