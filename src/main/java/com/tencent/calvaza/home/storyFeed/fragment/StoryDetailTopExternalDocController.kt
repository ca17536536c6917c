/*
 * Shows an external document at the top of a story detail screen: a header with the title and the
 * source or date, above a pooled web view that renders HTML fetched through a web content request.
 * The constructor takes a web view from the pool and wraps it in a holder whose page events set
 * the loading flags. init either reuses a pooled page whose cache key matches this review or
 * starts a load, and the load callback feeds the HTML into the web view. The first finished render
 * re-enables network images, waits for the view to get a height and signals the callback; clear
 * releases the web view and reports reading stats.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSON
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.calvaza.WRWebViewPool
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.storyFeed.domain.StoryDocReportInfo
import com.tencent.calvaza.home.storyFeed.domain.statusReportMeta
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.util.FontChangePresenter
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailTopControllerHeaderView
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.module.webContent.ReviewWebContentLoader
import com.tencent.calvaza.module.webContent.WebContentRequest
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.officialarticle.fragment.OfficialWebViewHolder
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.topstatusbar.itemview.TopStatusContainer
import com.tencent.calvaza.util.jsapi.JSApiHandler
import com.tencent.calvaza.ui.webview.WRWebView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRLog

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setTopPadding

import rx.Observable
import rx.functions.Action1

class StoryDetailTopExternalDocController(context: Context
                                          , viewModel: StoryDetailViewModel
                                          , callback: StoryDetailTopBaseController.Callback)
    : StoryDetailTopDelegateController(context, viewModel, callback), AnkoLogger{

    /**
     * On the e-ink launcher the header is padded by the fixed top status bar height, otherwise by
     * the system status bar height.
     */
    private val headerView = ReviewDetailTopControllerHeaderView(context).apply {
        setTopPadding(if (ModuleContext.isEinkLauncher()) TopStatusContainer.TOP_STATUS_BAR_HEIGHT
                        else QMUIStatusBarHelper.getStatusbarHeight(context))
    }
    /**
     * The pool is asked with the key loggerTag-reviewId, so it may return a web view that already
     * holds this review's page.
     */
    var webView: WRWebView? = WRWebViewPool.getInstance().acquireWebView(context, this.loggerTag + "-" + viewModel.constructorData.reviewId)?.also {
        it.needDispatchSafeAreaInset = false
    }
    /**
     * True from onPageStarted until onPageFinished; clear uses it to step a still-loading page
     * back before recycling.
     */
    private var isWebViewNotFinished: Boolean = false
    var docCallback: DocCallback? = null


    /**
     * Accumulates reading duration over every pause and keeps the latest scroll values; it is sent
     * once, from clear.
     */
    private val mStoryDocReportInfo = StoryDocReportInfo()
    private var mStartReadingTime: Long = 0

    private var isStoryDetailCache = webView?.cacheKey?.startsWith(this.loggerTag) == true

    private var webViewHolder: OfficialWebViewHolder? = null

    /**
     * True when the pooled web view's key equals this review's key; init then skips loading and
     * goes straight to the rendered path.
     */
    private var isCachedMatchWebView = this.loggerTag + "-" + viewModel.constructorData.reviewId == webView?.cacheKey

    private var mCurrentReview: ReviewWithExtra? = null

    /**
     * Makes onPageRendered run once and keeps onUrlLoading returning false until the first render.
     */
    private var mFirstPageFinished: Boolean = false

    /**网页相关*/
    private var webContentRequest: WebContentRequest? = null

    init {
        topView.headerView = headerView
        topView.delegateView = webView!!
        webViewHolder = object : OfficialWebViewHolder(webView!!) {

            override fun onPageStarted(view: WebView, url: String) {
                super.onPageStarted(view, url)
                isWebViewNotFinished = true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // startToken is set in onResult just before loading and reset to -1 here, so only
                // the first finish after each load is timed.
                if (startToken > 0) {
                    // For example, a start of 1,000,000,000 ns and a finish at 1,250,000,000 ns
                    // log 250 ms.
                    val renderTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startToken)
                    WRLog.log(3, this@StoryDetailTopExternalDocController.javaClass.simpleName,
                            "render story html content time:" + renderTime.toInt())
                    startToken = -1
                }
                onPageRendered()
                isWebViewNotFinished = false
            }

            // Before the first render every URL returns false; afterwards it returns true for null
            // or for URLs outside the two listed prefixes, and false for those inside them.
            override fun onUrlLoading(url: String?): Boolean {
                if (!mFirstPageFinished) {
                    return false
                }
                return url == null ||
                        (!url.startsWith("https://mp.weixin.qq.com") && !url.startsWith("https://calvaza.qq.com"))
            }
        }.apply {
            // Gives page scripts the initFinish and lastImg calls defined in DetailJsApi.
            init(DetailJsApi())
        }
    }

    override fun createLayoutParam(): CoordinatorLayout.LayoutParams {
        return CoordinatorLayout.LayoutParams(matchParent, matchParent)
    }

    private var checkShowCount = 0
    /**
     * Retries every 100 ms while the height is 0, at most 5 times (about 500 ms), then signals
     * load finish either way and starts the reading clock.
     */
    private fun checkWebViewShowed() {
        webView?.run {
            if (height == 0 && checkShowCount < 5) {
                checkShowCount++
                postDelayed({ checkWebViewShowed() }, 100)
            } else {
                post { this@StoryDetailTopExternalDocController.callback.onTopViewLoadFinish() }
                mStartReadingTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Reached from onPageFinished, from the script's initFinish or from init's cached path;
     * whichever comes first does the work.
     */
    private fun onPageRendered() {
        if (mFirstPageFinished) {
            return
        }
        mFirstPageFinished = true
        webView?.settings?.blockNetworkImage = false
        checkShowCount = 0
        checkWebViewShowed()
    }

    ////字号////
    fun changeMpFontSize() {
        // For example, a base size of 1.0 and a level scale of 1.2 give 100 × 1.2 × 1.0 = 120, so
        // textZoom becomes 120.
        val typedValue = TypedValue()
        context.resources.getValue(R.dimen.review_mp_textsize_level, typedValue, true)
        val baseTextSize = typedValue.float
        val currentScaleLevel = AccountSettingManager.getInstance().storyFontLevel
        val scale = FontChangePresenter.convertSizeLevelToScale(currentScaleLevel)
        val currentWebSize = 100f * scale * baseTextSize
        webView?.settings?.textZoom = currentWebSize.toInt()
    }

    override fun doRefresh(reviewWithExtra: ReviewWithExtra) {
        super.doRefresh(reviewWithExtra)
        mCurrentReview = reviewWithExtra
        headerView.titleView.text = reviewWithExtra.title
        val source = reviewWithExtra.getDocInfo()?.source
        // Without a source only the date is shown; otherwise the line reads "source · date".
        if (source.isNullOrBlank()) {
            headerView.nameView.text = DateUtil.getReadableFormat(reviewWithExtra.createTime)
        } else {
            headerView.nameView.visibility = View.VISIBLE
            headerView.nameView.text = "${source} · ${DateUtil.getReadableFormat(reviewWithExtra.createTime)}"
        }

        // When content can't be fetched, both header lines are hidden, overriding the visibility
        // set above.
        if (!reviewWithExtra.getDocInfo().canGetContent) {
            headerView.titleView.visibility = View.GONE
            headerView.nameView.visibility = View.GONE
        } else {
            headerView.titleView.visibility = View.VISIBLE
            headerView.nameView.visibility = View.VISIBLE
        }
        viewModel.logReadMp(reviewWithExtra)
    }

    override fun init(reviewWithExtra: ReviewWithExtra) {
        super.init(reviewWithExtra)
        mCurrentReview = reviewWithExtra
        changeMpFontSize()
        val request = ReviewWebContentLoader.getInstance().requestFor(reviewWithExtra)

        // With no request, the key is cleared so the pool won't treat this web view as a match,
        // and error 2 is reported.
        if (request === null) {
            webView?.cacheKey = ""
            callback.onTopViewLoadError(2)
            return
        }

        // The callback is detached again in clear.
        request.addCallback(webContentLoadCallback, !isCachedMatchWebView)
        webContentRequest = request
        // A matching cached page with a nonzero status is already in the web view, so only the
        // render step runs on the next frame; otherwise load is called with the flag reloadResult
        // derives from the current status.
        if (isCachedMatchWebView && request.status != 0) {
            topView.post { this.onPageRendered() }
        } else {
            request.load(WebContentRequest.reloadResult(request.status))
        }

        // onActivityCreated may have arrived before init; its observer registration was deferred
        // to here.
        if (observeInInit) {
            onActivityCreated()
        }

    }

    private var observeInInit = false
    override fun onActivityCreated() {
        super.onActivityCreated()
        // When isInited is true, registers on the parent lifecycle; a true value removes the last
        // image from the page. Otherwise it sets the flag so init calls this again.
        if (isInited) {
            observeInInit = false
            viewModel.lastImgQRLiveData.observe(this.callback.parentLifecycleOwner,
                    Observer {
                        if (it == true) {
                            webViewHolder?.removeLastImg()
                        }
                    })
        } else {
            observeInInit = true
        }
    }

    override fun onPause() {
        // The positive check leaves the total unchanged when the elapsed time is zero or negative.
        val duration = System.currentTimeMillis() - mStartReadingTime
        if (duration > 0) {
            mStoryDocReportInfo.duration += duration
        }
        mStoryDocReportInfo.read_scrolly = webView?.currentScroll ?: 0
        mStoryDocReportInfo.doc_scrolly = webView?.scrollOffsetRange ?: 0
        mStoryDocReportInfo.screen_height = QMUIDisplayHelper.getScreenHeight(context)
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mStartReadingTime = System.currentTimeMillis();
        webView?.onResume()
    }

    /**
     * The callback is detached before the web view is recycled, so a late load result can't reach
     * a released view.
     */
    override fun clear(coordinatorLayout: CoordinatorLayout) {
        webViewHolder?.clearAddon()

        topView.removeAllViews()

        webContentRequest?.removeCallback(webContentLoadCallback)
        webContentRequest = null

        webView?.let {
            it.scrollTo(0, 1)
            // A page still loading with history is stepped back, and its key is cleared so it
            // won't be matched as a cached page.
            if (isWebViewNotFinished && it.canGoBack()) {
                it.cacheKey = ""
                it.goBack()
            }
            WRWebViewPool.getInstance().recycleOrDestroy(it)
        }
        webView = null

        // report
        val currentReview = viewModel.currentReview
        // The report is sent only when the current review yields status report meta.
        if (currentReview != null) {
            currentReview.statusReportMeta()?.let{  statusReportMeta ->
                ServiceHolder.storyFeedService.invoke().reportDocStatus(context, currentReview.reviewId,statusReportMeta, mStoryDocReportInfo)
            }
        }
    }

    /**
     * nanoTime of the last content load, or -1 when no render is being timed.
     */
    var startToken = -1L
    private val webContentLoadCallback = object: WebContentRequest.Callback{
        override fun onLoading(status: Int, text: String) {
            super.onLoading(status, text)
        }

        override fun onResult(request: WebContentRequest, status: Int, text: String, fee: Int, isGreenType: Boolean) {
            // Statuses 2 and 5 are passed to onTopViewLoadError with the key cleared. Status 4
            // loads the text but clears the key, and any other status tags the view with
            // loggerTag-reviewId, the key isCachedMatchWebView compares against.
            if (status != 2 && status != 5) {
                if (status == 4) {
                    webView?.cacheKey = ""
                } else {
                    mCurrentReview?.apply {
                        webView?.cacheKey = loggerTag + "-" + reviewId
                    }
                }
                startToken = System.nanoTime()
                // The request URL is the base URL, so relative links and resources in the HTML
                // resolve against it.
                webView?.loadDataWithBaseURL(request.url, text, "text/html", "utf-8", null)
            } else {
                webView?.cacheKey = ""
                callback.onTopViewLoadError(status)
            }
        }
    }

    fun reload() {
        // mCurrentReview is set only by init or doRefresh, so reload does nothing before either
        // has run.
        if (mCurrentReview != null) {
            webContentRequest?.load(true)
        }
    }

    fun restoreToOffset(offset: Int) {
        webView?.scrollTo(0, offset)
        webView?.requestLayout()
    }

    private inner class DetailJsApi : JSApiHandler.JsApi {

        fun initFinish(params: String) {
            onPageRendered()
        }

        /**
         * params is JSON whose "param" field holds the image URL. The original image is fetched on
         * the background scheduler, a failure ends as an empty stream, and the result goes to
         * queryLastImgIsQR, whose answer returns through lastImgQRLiveData.
         */
        fun lastImg(params: String) {
            val imageUrl = JSON.parseObject(params).getString("param")
            WRImgLoader.getOriginal(context, imageUrl)
                    .asObservable()
                    .onErrorResumeNext(Observable.empty())
                    .subscribeOn(WRSchedulers.background())
                    .subscribe(Action1 {
                        viewModel.queryLastImgIsQR(it)
                    })
        }

    }

    interface DocCallback {
        fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback,webview: WebView)

        fun onHideCustomView()
    }

    class PendingLoadInfo(val url: String?, val data: String?)
}
