/*
 * Shows one sense review whose body is a web page. The review's URL is decoded, given source and
 * account parameters, and loaded into a WebView that sits in the list header, while a side drawer
 * lists chapters fetched through SenseService. onCreateView wraps the base detail view in an inset
 * layout with an edge-drag helper, then adds a chapter button and the drawer. initHeaderView
 * builds the WebView container, and each header render calls renderSenseReview, which loads only
 * once because of mHasLoadWebView. Flags parsed from the page URL set the top bar's colours, title
 * and divider at load and on every list scroll.
 */
package com.tencent.calvaza.review.sense.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.a
import androidx.core.view.ViewCompat

import com.qmuiteam.qmui.util.e
import com.qmuiteam.qmui.util.l
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.SenseChapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewRichDetailAdapter
import com.tencent.calvaza.review.detail.view.BaseReviewDetailHeaderView
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.sense.model.SenseFrom
import com.tencent.calvaza.review.sense.model.SenseReviewDetailConstructor
import com.tencent.calvaza.review.sense.model.SenseService
import com.tencent.calvaza.review.sense.view.SenseDetailHeaderView
import com.tencent.calvaza.review.sense.view.SenseDrawLayout
import com.tencent.calvaza.share.SharePresent
import com.tencent.calvaza.ui.EdgeDragHelper
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.ui.webview.SenseWebView
import com.tencent.calvaza.ui.webview.WebViewUrlParamsParser
import com.tencent.calvaza.util.rxutilies.WRDataFuture

import java.net.URLDecoder

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

/**
 * Also acts as the SharePresent host, sending its bindObservable, startFragment and
 * runOnMainThread calls to the base fragment.
 */
class SenseFragment(private val senseReviewDetailConstructor: SenseReviewDetailConstructor) : BaseReviewRichDetailFragment(senseReviewDetailConstructor), SharePresent {

    /**
     * The WebView is MATCH_PARENT wide and WRAP_CONTENT tall, so it takes the page's height inside
     * the header and the enclosing list does the scrolling.
     */
    private val mContentWebViewContainer by lazy {
        object : QMUIWebViewContainer(context) {
            override fun getWebViewLayoutParams(): FrameLayout.LayoutParams {
                return FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            }
        }
    }
    /**
     * Created on first access; initReviewContentView adds it to the container once.
     */
    private val mContentWebView: SenseWebView by lazy { SenseWebView(context) }
    /** Loads the chapter drawer's covers. */
    private val mImageFetcher: ImageFetcher by lazy { ImageFetcher(context) }

    private lateinit var mReviewDetailRootView: View
    private var mDetailHeaderView: SenseDetailHeaderView? = null
    /**
     * onScroll reads the flags left here by the last urlParamsLogic call.
     */
    private val webViewUrlParamsParser = WebViewUrlParamsParser()

    /**
     * Shared by onRender and the drawer's loadSenseObs: whichever runs first creates the future
     * and the other reuses it, so only one is built while the review has a name.
     */
    internal var mGetSenseChapterFuture: WRDataFuture<List<SenseChapter>>? = null
    /**
     * Set just before loadUrl so repeated header renders do not reload the page; only the error
     * view's retry clears it.
     */
    private var mHasLoadWebView = false
    /**
     * Created on the first offline check and reused afterwards.
     */
    private var mWebViewErrorEmptyView: EmptyView? = null

    private lateinit var mSenseChapterBtn: WRImageButton
    private lateinit var mSenseChapterView: SenseDrawLayout
    private lateinit var mRootView: ViewGroup

    /**
     * Checks connectivity only, not page load results. Offline hides the WebView and shows an
     * error with a retry button. Online shows the WebView and hides any error view. The error view
     * is added to the container only once.
     */
    private fun checkWebViewError() {
        if (!NetworkUtil.isNetworkConnected()) {
            mContentWebView.visibility = View.GONE
            if (mWebViewErrorEmptyView == null) {
                mWebViewErrorEmptyView = EmptyView(context)
                val params = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.topMargin = e.a(context, 100)
                mContentWebViewContainer.addView(mWebViewErrorEmptyView, params)
            }
            mWebViewErrorEmptyView?.show(false, resources.getString(com.tencent.calvaza.eink.R.string.load_error), null, resources.getString(com.tencent.calvaza.eink.R.string.tryagain), View.OnClickListener {
                // Retry clears the loaded flag so renderSenseReview loads again, then checks again
                // so the error stays if the device is still offline.
                mHasLoadWebView = false
                renderSenseReview()
                checkWebViewError()
            })
        } else {
            mContentWebView.visibility = View.VISIBLE
            mWebViewErrorEmptyView?.visibility = View.GONE
        }
    }

    /**
     * Each call builds a new future. The name falls back to an empty string, but both callers
     * check that the name is non-null first.
     */
    internal fun getMSyncChapterFuture(): WRDataFuture<List<SenseChapter>> {
        return object : WRDataFuture<List<SenseChapter>>() {
            override fun init(): Observable<List<SenseChapter>> {
                return WRKotlinService.of(SenseService::class.java).getSenseChapterList(mReview?.senseExtra?.name ?: "")
            }
        }
    }

    private fun hideChapter() {
        mSenseChapterView.hide()
    }

    /**
     * Called once, from initHeaderView: puts the WebView in its container, wires the page
     * callbacks and returns the container.
     */
    private fun initReviewContentView(): View {
        mContentWebViewContainer.addWebView(mContentWebView, false)
        mContentWebView.listener = object : SenseWebView.Listener {
            override fun onJsApiInitFinish() {
            }

            // A finished page hides the loading view shown by renderSenseReview, so
            // checkAndScrollToComment runs after the page has loaded rather than before.
            override fun onPageFinished(view: WebView, url: String) {
                mEmptyView.hide()
                mMainContainer.visibility = View.VISIBLE
                checkAndScrollToComment()
            }

            // The title is also kept in topBarTitle because urlParamsLogic restores it when the
            // title fades in on scroll.
            override fun updateTitle(title: String) {
                topBarTitle = title
                mTopBar.title = title
            }

            // Full-screen custom views are refused: the callback is told at once that the view is
            // hidden.
            override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
                callback.onCustomViewHidden()
            }

            override fun onHideCustomView() {
            }
        }
        checkWebViewError()
        return mContentWebViewContainer
    }

    /**
     * Needs the activity; if the fragment has none, no scheme handler is set.
     */
    private fun initSchemeHandler() {
        activity?.run {
            mContentWebView.initSchemeHandler(this)
        }
    }

    /**
     * Returns early once the page has been loaded. An empty URL does nothing, so the loading state
     * stays as it is.
     */
    private fun renderSenseReview() {
        if (mHasLoadWebView) {
            return
        }
        val sourceUrl = mReview?.senseExtra?.url ?: ""
        if (sourceUrl.isNotEmpty()) {
            // The stored URL is percent-encoded, so it is decoded before its parameters are parsed
            // and more are appended.
            val url = URLDecoder.decode(sourceUrl, "utf-8")
            urlParamsLogic(url)
            // Suffix rules: for x/p, which has no '?' and doesn't end in '&', the suffix starts
            // with "?&", giving x/p?&source=…; for x/p?a=1 only "&" is inserted; for x/p?a=1&
            // nothing goes before source=.
            var preWebUrl = StringBuilder()
            if (!url.contains('?')) {
                preWebUrl.append("?")
            }
            if (!url.endsWith('&')) {
                preWebUrl.append("&")
            }
            // The source value comes from the constructor's form, which gotoSenseReview sets to
            // SenseFrom.Review for reviews opened from the drawer.
            preWebUrl.append("source=").append("${senseReviewDetailConstructor.form.from}")
                    .append("&vid=${AccountManager.getInstance().currentLoginAccountVid}")
                    .append("&skey=${AccountManager.getInstance().currentLoginAccount?.accessToken}")
            val webUrl = "$url$preWebUrl"
            // The flag is set before loading so a render during the load does not start a second
            // one.
            mHasLoadWebView = true
            mContentWebView.loadUrl(webUrl)
            // The loading view stays until onPageFinished hides it.
            mEmptyView.show(true)
            mMainContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Puts the review's name, when present, on the drawer's chapter view and opens the drawer;
     * both the toolbar button and an edge-drag release lead here.
     */
    internal fun showSenseChapter() {
        mReview?.senseExtra?.let { senseExtra ->
            senseExtra.name?.let { name ->
                mSenseChapterView.chapterView.setName(name)
            }
        }
        mSenseChapterView.show()
    }

    /**
     * The header's render ignores its review argument and only calls renderSenseReview, so after
     * the first load later base renders leave the page alone. The container's layout params are
     * set before it is initialised and returned through the header.
     */
    override fun initHeaderView(): BaseReviewDetailHeaderView? {
        mDetailHeaderView = object : SenseDetailHeaderView(context, mContentWebViewContainer) {
            override fun render(review: ReviewWithExtra?) {
                renderSenseReview()
            }
        }
        mContentWebViewContainer.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        initReviewContentView()
        return mDetailHeaderView
    }

    /**
     * Applies the URL flags to the top bar and status bar. Each colour is set only when its
     * parameter is present, so missing ones keep the current look.
     */
    private fun urlParamsLogic(url: String) {
        webViewUrlParamsParser.parse(url)

        if (webViewUrlParamsParser.hasTopBarTintColor) {
            mTopBar.setTintColor(webViewUrlParamsParser.topBarTintColor)
        }
        if (webViewUrlParamsParser.hasTopBarTitleColor) {
            mTopBar.setTitleColor(webViewUrlParamsParser.topBarTitleColor)
        }
        if (webViewUrlParamsParser.hasTopBarBackgroundColor) {
            mTopBar.setBackgroundColor(webViewUrlParamsParser.topBarBackgroundColor)
        }

        // When the background follows scroll, the container stops fitting system windows and the
        // list loses its top margin. The page then draws under the top bar, and the WebView is
        // told to send the safe inset. The starting alpha comes from the current scroll offset.
        if (webViewUrlParamsParser.needScrollChangeTopBarBg) {
            mTopBar.setBackgroundAlpha(mListView.getContentViewScrollY())
            mMainContainer.fitsSystemWindows = false
            mContentWebView.setNeedDispatchSafeInset()
            (mListView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        }
        // fitsSystemWindows may have changed above: dispatch the window insets again.
        ViewCompat.requestApplyInsets(mMainContainer)

        // The title starts fully transparent; onScroll fades it in.
        if (webViewUrlParamsParser.needScrollChangeTopBarTitle) {
            mTopBar.title = topBarTitle
            mTopBar.alphaTitleView(0f)
        }

        // The divider is fully shown (255) or hidden (0) by the flag; when it should follow
        // scroll, a value computed from the current offset replaces it.
        mTopBar.setDividerAlpha(if (webViewUrlParamsParser.needShowTopBarDividerAndShadow) 255 else 0)
        if (webViewUrlParamsParser.needScrollChangeTopBarDividerAndShadow) {
            mTopBar.computeAndSetDividerAlpha(mListView.getContentViewScrollY())
        }

        if (webViewUrlParamsParser.isStatusBarDarkMode) {
            l.a(activity)
        } else {
            l.b(activity)
        }
    }

    /**
     * Acts only while list item 0, the WebView header, is the first child. The header's distance
     * above the list's top padding is the scroll amount. For example, padding 0 and header top -50
     * give 50.
     */
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int, scrollY: Int) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, scrollY)

        val header = view.getChildAt(0) ?: return
        if (view.getPositionForView(header) != 0) {
            return
        }
        val scrollHeaderViewY = -(header.top - mListView.getPaddingTop())
        if (webViewUrlParamsParser.needScrollChangeTopBarBg) {
            mTopBar.setBackgroundAlpha(scrollHeaderViewY)
        }
        if (webViewUrlParamsParser.needScrollChangeTopBarDividerAndShadow) {
            mTopBar.computeAndSetDividerAlpha(scrollHeaderViewY)
        }
        if (webViewUrlParamsParser.needScrollChangeTopBarTitle) {
            if (scrollHeaderViewY > mTopbarAlphaBeginOffset) {
                // Title alpha ramps over 20 pixels past mTopbarAlphaBeginOffset. With an offset of
                // 100, a scroll of 110 gives 10/20 = 0.5; 120 or more is clamped to 1.
                val newTitleAlpha = Math.max(0f, Math.min(1f, (scrollHeaderViewY - mTopbarAlphaBeginOffset) * 1.0f / 20))
                mTopBar.alphaTitleView(newTitleAlpha)
            } else {
                mTopBar.alphaTitleView(0f)
            }
        }
    }

    /**
     * Only requests to hide reach the base class. Requests to show are dropped, because
     * renderSenseReview and onPageFinished make the main container visible themselves.
     */
    override fun showMainContainer(show: Boolean, loadingMsg: String?) {
        if (!show) {
            super.showMainContainer(false, loadingMsg)
        }
    }

    override fun getCallerActivity(): Activity {
        return baseFragmentActivity
    }

    /**
     * The qualified super picks BaseReviewRichDetailFragment's version of this member, which
     * SharePresent also declares.
     */
    override fun <T> bindObservable(observable: Observable<T>, action: (T) -> Unit): Subscription {
        return super<BaseReviewRichDetailFragment>.bindObservable(observable, action)
    }

    /**
     * If no review is loaded and alreadyDeleted is false, the referenced review is cleared and
     * flagged as deleted.
     */
    override fun refreshExtraData() {
        if (!alreadyDeleted && null == mReview) {
            refReview = null
            isMIsRefReviewDeleted = true
        }
    }

    override fun startFragment(fragment: CalvaZaFragment) {
        super.startFragment(fragment)
    }

    override fun <T> bindObservable(observable: Observable<T>, action: (T) -> Unit, onError: (Throwable) -> Unit): Subscription {
        return super<BaseReviewRichDetailFragment>.bindObservable(observable, action, onError)
    }

    override fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription {
        return super<BaseReviewRichDetailFragment>.bindObservable(observable, subscriber)
    }

    override fun getFragment(): BaseFragment {
        return this
    }

    /**
     * Sets the WebView's scheme handler once the base view hierarchy has been built.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        initSchemeHandler()
        return view
    }

    override fun runOnMainThread(runnable: () -> Unit, delay: Long) {
        super.runOnMainThread(runnable, delay)
    }

    /**
     * Back closes an open chapter drawer first, and only otherwise goes to the base handling.
     */
    override fun onBackPressed() {
        if (mSenseChapterView.isCatalogOpen()) {
            hideChapter()
        } else {
            super.onBackPressed()
        }
    }

    override fun topbarNeedAlphaChange(): Boolean {
        return false
    }

    /**
     * Clears the WebView after the base teardown, then empties the container that held it.
     */
    override fun onDestroy() {
        super.onDestroy()
        mContentWebView.clear()
        mContentWebViewContainer.removeAllViews()
    }

    /**
     * Swipe-back is off while the drawer is open.
     */
    override fun canDragBack(): Boolean {
        return !mSenseChapterView.isCatalogOpen() && super.canDragBack()
    }

    override fun configTopBar(topBar: TopBarLayout) {
        super.configTopBar(topBar)
        // Hidden here; onClickTopBarShareButton still opens the share sheet.
        mShareButton?.visibility = View.GONE
    }

    // The base top bar has no share button (configTopBar hides it); this opens the share sheet.
    fun onClickTopBarShareButton() {
        onShareClick(context, {})
    }

    override fun configListViewEvent(listView: WRListView) {
        super.configListViewEvent(listView)
        listView.setIgnoreFocusChildWhenSizeChanged(true)
    }

    /**
     * The share log suffix is the JS API's item name, or empty when there is no JS API or it has
     * no name.
     */
    override fun getH5ShareOsslogSuffix(): String {
        return mContentWebView.wrJsApi?.takeIf { wrJsApi -> wrJsApi.mJsApiItemName != null }?.mJsApiItemName ?: ""
    }

    /**
     * The adapter shows neither the review body nor the info box, so the WebView header carries
     * the content.
     */
    override fun initAdapter(): ReviewRichDetailAdapter {
        return object : ReviewRichDetailAdapter(this@SenseFragment, mReview) {
            override fun needShowContent(extra: ReviewWithExtra?): Boolean {
                return false
            }

            override fun needShowInfoBox(): Boolean {
                return false
            }
        }
    }

    /**
     * Builds a touch-aware root around the base detail view. If the base class gives no view, a
     * blank View is returned and neither the chapter button nor the drawer is built.
     */
    override fun onCreateView(): View {
        mRootView = object : QMUIWindowInsetLayout(context) {
            // Edge drags are allowed only while the drawer is closed and a review is loaded. Drag
            // deltas move the drawer, and a release opens it unless scrollEdge is positive.
            private val edgeDragHelper: EdgeDragHelper = EdgeDragHelper(this, object : EdgeDragHelper.Callback {
                override fun canDragEdge(edge: Int): Boolean {
                    return !mSenseChapterView.isCatalogOpen() && mReview != null
                }

                override fun onEdgeReleased(edge: Int, scrollEdge: Float, duration: Float) {
                    if (scrollEdge > 0) {
                        return
                    }
                    showSenseChapter()
                }

                override fun onScroll(edge: Int, delta: Float, duration: Float) {
                    mSenseChapterView.scrollDrawer(delta)
                }
            })

            // The edge helper gets first pick of every touch, both when intercepting and when
            // handling.
            override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                return edgeDragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev)
            }

            override fun onTouchEvent(ev: MotionEvent): Boolean {
                return edgeDragHelper.onTouchEvent(ev) || super.onTouchEvent(ev)
            }
        }
        mRootView.setBackgroundColor(a.a(context, com.tencent.calvaza.aidl.R.color.config_color_white))

        super.onCreateView()?.run {
            mReviewDetailRootView = this
        } ?: return View(context)

        // The main container starts hidden; this hide request is the kind the override passes on
        // to the base class.
        showMainContainer(false, "")
        mRootView.addView(mReviewDetailRootView)

        // The chapter button takes one weighted share of the toolbar's width.
        mSenseChapterBtn = WRImageButton(context).apply {
            setImageResource(com.tencent.calvaza.eink.R.drawable.icon_reader_footer_chapter_verticle)
        }.also {
            mToolBar.addView(it, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            it.setOnClickListener(object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(view: View?): Boolean {
                    showSenseChapter()
                    return false
                }
            })
        }

        mSenseChapterView = SenseDrawLayout(context, senseReviewDetailConstructor.reviewId, object : SenseDrawLayout.ActionListener {
            override fun <T : Any?> bindObservable(ob: Observable<T>, subscriber: Subscriber<T>): Subscription {
                return this@SenseFragment.bindObservable(ob, subscriber)
            }

            // Each subscription runs the callable. It creates the future if onRender has not and
            // the review has a name, then blocks on get(). With no future the result is null.
            override val loadSenseObs: Observable<List<SenseChapter>>
                get() = Observable.fromCallable {
                    if (mGetSenseChapterFuture == null && (mReview?.senseExtra?.name) != null) {
                        mGetSenseChapterFuture = getMSyncChapterFuture()
                    }
                    mGetSenseChapterFuture?.get()
                }

            // Opening another review replaces this fragment with a new one built from the target
            // id.
            override fun gotoSenseReview(targetReviewId: String) {
                val targetCon = SenseReviewDetailConstructor(targetReviewId).apply {
                    form = SenseFrom.Review
                }
                startFragmentAndDestroyCurrent(SenseFragment(targetCon))
            }

            override fun hide() {
                mSenseChapterView.hide()
            }
        }, mImageFetcher)

        // The drawer starts hidden and is added after the detail view, so it draws above it.
        mSenseChapterView.hide()

        mRootView.addView(mSenseChapterView)
        return mRootView
    }

    /**
     * Every header event hides the keyboard and the chat editor. The subscription is held by the
     * given composite, so it ends when that composite is unsubscribed.
     */
    override fun subscribeDetail(compositeSubscription: CompositeSubscription) {
        mDetailHeaderView?.run {
            // click stream of the header view
            compositeSubscription.add(d.e.a.a.a.a(this).subscribe(object : Action1<Void> {
                override fun call(t: Void?) {
                    hideKeyBoard()
                    hideChatEditor()
                }
            }))
        }
    }

    /**
     * Starts the chapter future as soon as a review with a name arrives, so the drawer reuses it;
     * the page itself is rendered through the header, not here.
     */
    override fun onRender(isCache: Boolean, isManual: Boolean, reviewWithExtra: ReviewWithExtra?) {
        if (reviewWithExtra != null && mReview?.senseExtra?.name != null && mGetSenseChapterFuture == null) {
            mGetSenseChapterFuture = getMSyncChapterFuture()
        }
    }

    companion object {
        private val TAG = SenseFragment::class.java.simpleName
    }
}
