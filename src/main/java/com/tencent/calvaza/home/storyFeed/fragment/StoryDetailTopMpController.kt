/*
 * Hosts an article page in a pooled WebView as the top area of a story detail screen, and links
 * that page's JavaScript to native highlighting, the selection toolbar, review popups and a paged
 * read mode. The init block takes a WebView from the pool, keyed by review id and read mode.
 * init(review) then either reuses the page the pooled view already holds or starts a
 * WebContentRequest, whose callback feeds the HTML into the view. When the page reports
 * initFinish, onPageRendered restores the position and builds the page height list, and
 * refreshHighLightInfo fills rectCache, which handleTap checks. Reading time runs from onResume,
 * through drag events and countOperatingTime, to report on pause. clear hands the view back to the
 * pool and reports the accumulated duration.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.common.base.Strings
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.collect.Lists
import com.qmuiteam.qmui.exposure.simpleExposure
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedScrollLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.WRWebViewPool
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.feature.ReadingTimeAcceleration
import com.tencent.calvaza.book.fragment.ProgressReportNotify
import com.tencent.calvaza.book.fragment.ProgressReporter
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureMaxReadingTime
import com.tencent.calvaza.home.storyFeed.domain.MpPage
import com.tencent.calvaza.home.storyFeed.domain.StoryDocReportInfo
import com.tencent.calvaza.home.storyFeed.domain.statusReportMeta
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.util.FontChangePresenter
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailTopControllerHeaderView
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.kvDomain.generate.KVMpRecord
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.module.webContent.ReviewWebContentLoader
import com.tencent.calvaza.module.webContent.WebContentRequest
import com.tencent.calvaza.mp.FeatureAllowReadMode
import com.tencent.calvaza.mp.MpReviewActionImpl
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.RangeNote
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.popwindow.WeTeXMpToolBar
import com.tencent.calvaza.reader.container.readerLayout.WriteReviewPopupPresenter
import com.tencent.calvaza.reader.container.view.ReaderReviewListPopup
import com.tencent.calvaza.reader.container.view.WriteReviewPopup
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.review.mp.fragment.MpWebViewHolder
import com.tencent.calvaza.review.mp.model.MpJsNote
import com.tencent.calvaza.review.mp.model.Resource
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storyfeedservice.model.StoryFeedServiceInterface
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.util.jsapi.JSApiHandler
import com.tencent.calvaza.ui.webview.WRWebView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.RepaintInfo
import com.tencent.calvaza.util.ScreenRepaintHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.rxutilies.TransformerSingle
import moai.core.utilities.Maths
import moai.core.utilities.deviceutil.Devices
import moai.core.watcher.Watchers
import moai.feature.Features
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.modifyFrameLayoutParams
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Implements the watcher and reporter interfaces so that localReviewAdd and report can be reached
 * from outside; the watcher binding is only active between onResume and onPause.
 */
class StoryDetailTopMpController(context: Context, viewModel: StoryDetailViewModel, callback: StoryDetailTopBaseController.Callback) :
		StoryDetailTopDelegateController(context, viewModel, callback), AnkoLogger, ProgressReportNotify, WriteReviewPopupPresenter, ReviewAddWatcher {

    /**
     * Shown above the web content only outside read mode; its height in dp is the starting offset
     * for the page heights and the JS scroller.
     */
    private val headerView = ReviewDetailTopControllerHeaderView(context)
    /**
     * Built on the first showReviewPopup; each row click goes to
     * StoryDetailTopMpReviewPopupListener.
     */
    val mReviewPopup by lazy { initReviewPopup() }

	/**
	 * Created on first use; its start, end, showForSelection and isRemove fields hold the state
	 * that the selection, highlight and auto-underline paths read and write.
	 */
	val mWeTeXToolbar: WeTeXMpToolBar by lazy(WeTeXToolbarFactory(context, this))
    /**
     * Holds the on-screen rects of the current highlights in root-view pixels, keyed by insertion
     * order (0, 1, 2, …), because each put uses the current size as its key. refreshHighLightInfo
     * empties and refills it, and handleTap reads it.
     */
    private val rectCache: Cache<Int, Rect> = CacheBuilder.newBuilder().build<Int, Rect>()

	private fun initReviewPopup(): ReaderReviewListPopup {
		return ReaderReviewListPopup(context, true).also {
			it.actionListener = StoryDetailTopMpReviewPopupListener()
		}
	}

	/**
	 * The setter drops its value; reads always return the single lazily built popup.
	 */
	override var mWriteReviewPopup: WriteReviewPopup
		get() = lazyWriteReviewPopup
		set(value) {}

	/**
	 * Holds the cumulative bottom edge in px of each article page, counted from the top of the
	 * header, so entry i is where page i ends.
	 */
	val mpPageHeightList = mutableListOf<Int>()
	var webView: WRWebView? = null

	/**
	 * Makes onPageRendered run only once. saveMpRecord also checks it, so no record is saved for a
	 * page that never finished rendering.
	 */
	private var mFirstPageFinished = false
	private var isWebViewNotFinished = false
	internal var webContentRequest: WebContentRequest? = null
	var mIsGreenType = false

	/**
	 * True when the pooled view last showed a page from this controller type, that is when its old
	 * key starts with loggerTag.
	 */
	private var isStoryDetailCache = false
	/**
	 * True when the pooled view already holds exactly this review in this mode, so init can skip
	 * loading the HTML again.
	 */
	private var isCachedMatchWebView = false

	/**
	 * Set when onActivityCreated runs before init, so that init can run it again once the review
	 * is known.
	 */
	private var observeInInit = false

	/**
	 * Status 2 or 3 is a load error: the cache key is wiped so the pool won't treat the view as
	 * holding this page. Status 4 or 5 still loads the HTML but also leaves the key empty. Any
	 * other status keys the view as "<loggerTag>-<reviewId>".
	 */
	private val webContentLoadCallback = object : WebContentRequest.Callback {
		override fun onResult(request: WebContentRequest, status: Int, text: String, fee: Int, isGreenType: Boolean) {
			if (status == 2 || status == 3) {
				webView?.cacheKey = ""
				callback.onTopViewLoadError(status)
				WRLog.log(Log.INFO, loggerTag, "onTopViewLoadError")
			} else {
				mIsGreenType = isGreenType
				callback.notifyGreenType(isGreenType)
				if (status == 4 || status == 5) {
					webView?.cacheKey = ""
				} else {
					mCurrentReview?.let {
						webView?.cacheKey = "$loggerTag-${it.reviewId}"
					}
				}
				webView?.loadDataWithBaseURL(request.url, text, "text/html", "utf-8", null)
				WRLog.log(Log.INFO, loggerTag, "loadDataWithBaseURL:${request.url}")
			}
		}
	}

	private var webViewHolder: MpWebViewHolder? = null

	init {
		// For example review 42 outside read mode gives "<loggerTag>-42-false". The same key in
		// read mode ends in "-true", so the two layouts are never mixed up in the pool.
		val cacheKey = "$loggerTag-${viewModel.constructorData.reviewId}-${viewModel.constructorData.mpReadMode}"
		webView = WRWebViewPool.getInstance().acquireWebView(context, cacheKey)
		webView?.setNeedDispatchSafeAreaInset(false)
		// Both flags must be read before the key is overwritten two lines below, or they would
		// always compare against the new key.
		isStoryDetailCache = webView?.cacheKey?.startsWith(loggerTag) == true
		isCachedMatchWebView = cacheKey == webView?.cacheKey
		webView?.cacheKey = cacheKey
		if (!viewModel.constructorData.mpReadMode) {
			topView.headerView = headerView
		}
		// Needs the pool to have returned a view; every later webView!! relies on it staying set
		// until clear.
		topView.setDelegateView(webView!!)
		webView?.modifyFrameLayoutParams {
			width = matchParent
			height = matchParent
		}
		webViewHolder = StoryDetailTopMpWebViewHolder(this, viewModel, webView!!)

		// Turns a finished selection gesture into an underline without a menu tap. It only does so
		// if the toolbar was hidden when the finger went down.
		val touchListener = object : View.OnTouchListener {
			private var canAutoUnderlineWhenUp = false

			// Underlines the current selection right away when it is long enough
			private fun autoUnderlineIfHasSelection() {
				// The script returns the selection bounds and rect as JSON; a null parse result
				// means there is no selection and nothing happens.
				webView?.evaluateJavascript("getRectInfoInSelection();") {
					val jsonObject = JSON.parseObject(it) ?: return@evaluateJavascript
					val start = jsonObject.getIntValue("start")
					val end = jsonObject.getIntValue("end")
					val isRemove = jsonObject.getBoolean("isRemove")
					// parseRectInfo writes into mTempRect and returns false when the selection is
					// fully off screen, so no toolbar is shown then.
					if (parseRectInfo(jsonObject, mTempRect) && !isRemove) {
						mWeTeXToolbar.run {
							// Only selections of more than 5 positions are underlined: start 10
							// and end 16 qualifies (6), while 10 to 15 (5) is left as a plain
							// selection.
							if (end - start > 5) {
								this.end = end
								this.start = start
								mToolbarListener.addHighlight()
								showForSelection = false
								KVLog.EInkLauncher.Mp_Reading_Menu_Activate.report()
								BusLog.MpReading.exposureMenu.contentReport("article_id:${viewModel.constructorData.reviewId}")
								show(webView!!, mTempRect, true)
								// Set after show so the toolbar then offers removal of the
								// highlight it has just added.
								this.isRemove = true
							}
						}
					}
				}
			}

			override fun onTouch(v: View, event: MotionEvent): Boolean {
				when (event.action) {
					// A tap that only dismisses an open toolbar won't also trigger an underline on
					// release.
					MotionEvent.ACTION_DOWN -> canAutoUnderlineWhenUp = !isToolBarShowing()
					MotionEvent.ACTION_UP -> if (canAutoUnderlineWhenUp) {
						canAutoUnderlineWhenUp = false
						autoUnderlineIfHasSelection()
					}
					MotionEvent.ACTION_CANCEL -> if (canAutoUnderlineWhenUp) {
						canAutoUnderlineWhenUp = false
					}
				}
				// Returning false lets the WebView still handle the event itself, for selection
				// and scrolling.
				return false
			}
		}
		if (!viewModel.constructorData.mpReadMode) {
			webView?.setOnTouchListener(touchListener)
		} else {
			// In read mode every touch is consumed so the page can't scroll or select; paging goes
			// through turnToPage instead.
			webView?.setOnTouchListener { _, _ -> true }
		}
		Resource.getInstance().init()
		callback.getRootView().coordinatorLayout.addOnScrollListener(object : QMUIContinuousNestedScrollLayout.OnScrollListener {
			override fun onScrollStateChange(scrollLayout: QMUIContinuousNestedScrollLayout, newScrollState: Int, fromTopBehavior: Boolean) {
				// 1: dragging
				if (newScrollState == 1) {
					// Any drag counts as user activity for the reading time check.
					countOperatingTime()
				}
			}

			override fun onScroll(scrollLayout: QMUIContinuousNestedScrollLayout, topCurrent: Int, topRange: Int,
								  offsetCurrent: Int, offsetRange: Int, bottomCurrent: Int, bottomRange: Int) {
			}
		})
	}

	/**
	 * Reached from JS initFinish, or posted from init when the pooled view already holds the page.
	 * Images are unblocked only now, and highlight rects are fetched 600 ms later so the layout
	 * can settle.
	 */
	fun onPageRendered() {
		if (mFirstPageFinished) return
		WRLog.log(Log.INFO, loggerTag, "onPageRendered")
		mFirstPageFinished = true
		webView?.settings?.let {
			it.blockNetworkImage = false
		}
		callback.onTopViewLoadFinish()
		ScreenRepaintHelper.repaintEveryThing(RepaintInfo(100))
		refreshHighLightInfo(600)
		// 恢复回原来位置
		webView?.let { webView ->
			if (viewModel.constructorData.mpReadMode){
				WRLog.log(Log.INFO, loggerTag, "restore progress ${mReadRecord?.readPage ?: 0}")
				// Read mode goes back to the saved page, or page 0; readModeCurrentPage only
				// changes when the script answers with succ true.
				webView.evaluateJavascript("window.turnToPage(${mReadRecord?.readPage ?: 0});"){
					WRLog.log(Log.INFO, loggerTag, "restore $it")
					val jsonObject = kotlin.runCatching {
						JSON.parseObject(it)
					}.getOrNull()
					if (jsonObject?.getBoolean("succ") == true){
						readModeCurrentPage = mReadRecord?.readPage ?:0
					}
				}
			}else{
				// In scroll mode these values are only logged here; updatePageHeightList passes
				// the same pair to the script.
				val pair = getHeight(webView)
				val heightInDp: Int = pair.first
				val yInDp =  pair.second
				WRLog.log(Log.INFO, loggerTag, "heightInDp:$heightInDp,yInDp:$yInDp")
				// If the page can already list its pages they are used directly; an empty or
				// unparsable answer falls back to having the script set up its scroller first.
				webView.evaluateJavascript("window.getMPPages();") { heightStr ->
					val list = JSON.parseArray(heightStr, MpPage::class.java)
					if (list == null || list.isEmpty()) {
						updatePageHeightList()
					} else {
						generateHeightList(list)
					}
				}
				webView.evaluateJavascript("window.removeDebugWrapperIfNeed();"){}
			}

		}
	}

	/**
	 * Sends the viewport height and the header offset in dp to setMPScroller, and rebuilds the
	 * height list from the pages it returns; an empty reply leaves the old list in place.
	 */
	fun updatePageHeightList(){
		webView?.let { webView ->
			val pair = getHeight(webView)
			val heightInDp: Int = pair.first
			val yInDp =  pair.second
			WRLog.log(Log.INFO, loggerTag, "heightInDp:$heightInDp,yInDp:$yInDp")
			webView.evaluateJavascript("window.setMPScroller($heightInDp, $yInDp);") { heightStr ->
				JSON.parseArray(heightStr, MpPage::class.java)?.takeIf {
					it.isNotEmpty()
				}?.let {
					generateHeightList(it)
				}
			}
			webView.evaluateJavascript("window.removeDebugWrapperIfNeed();"){}
		}
	}

	/**
	 * Sums in dp and converts each total to px. For example a 40 dp header and pages of 600 and
	 * 500 dp give the dp totals 640 and 1140, each stored in px.
	 */
	private fun generateHeightList(list: List<MpPage>) {
		mpPageHeightList.clear()
		var h = QMUIDisplayHelper.pxToDp(headerView.height)
		list.forEach {
			h += it.height
			mpPageHeightList.add(QMUIDisplayHelper.dpToPx(h))
		}
	}

	/**
	 * get WebView content height
	 * @param webView
	 * @return Pair(heightInDp: Int, yInDp:Int) yInDp is the header height in dp
	 */
	private fun getHeight(webView: WRWebView): Pair<Int, Int> {
		// Falls back to callback.maxContentHeight when the view is smaller, for example when it
		// has not been laid out yet and its height is 0.
		val heightInDp = QMUIDisplayHelper.pxToDp(webView.height).coerceAtLeast(callback.maxContentHeight)
		val yInDp = QMUIDisplayHelper.pxToDp(headerView.height)
		return Pair(heightInDp, yInDp)
	}

	/**
	 * Makes refreshJsEvent run only once per controller.
	 */
	private var mRefreshJsEvent = false

	private fun refreshAllHighLight() {
		val mMpUnderLine = viewModel.mMpUnderLine
		val mMpReviewAction = viewModel.mMpReviewAction
		viewModel.refreshAllHighLight(mMpUnderLine,mMpReviewAction)
	}

	fun refreshJsEvent() {
		if (mRefreshJsEvent) return
		mRefreshJsEvent = true
		if (!viewModel.constructorData.mpReadMode) {
			refreshAllHighLight()
		}
	}

	/**
	 * Keeps the last avatar URL shown, so repeated refreshes with the same value don't load the
	 * image again.
	 */
	private var renderedAvatar: String? = null
	private var mStartReadingTime = 0L
	private var mLastOperatingTime = 0L

	private var mCurrentReview: ReviewWithExtra? = null

    /**
     * Consumed and cleared by the "reload" JS command, which loads its URL and HTML into the view.
     */
    private var mPendingHtmlInfo: PendingLoadInfo? = null

	/**
	 * Runs two jobs together on a background scheduler. One fetches the book and stores it as
	 * mpBook on the main thread. The other starts the review and underline syncs, and reloads the
	 * notes once the underline sync emits true. Errors from either are swallowed, so a failure
	 * just leaves that data unset.
	 */
	private fun loadMpInfoOnce(reviewWithExtra: ReviewWithExtra) {
		val listWRObservable = Lists.newLinkedList<Observable<*>>()
		listWRObservable.add(
			WRKotlinService.of(BookService::class.java)
				.getBookInfo(reviewWithExtra.belongBookId)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext { book ->
					viewModel.mMpReviewAction?.mpBook = book
				})

		// The inner subscriptions are started here and not merged, so the outer stream finishes
		// without waiting for the syncs.
		listWRObservable.add (Observable.fromCallable {
			viewModel.mMpReviewAction?.syncAllMpReview()?.subscribe{
		  }
			viewModel.mMpUnderLine?.syncMpUnderlines()?.subscribe{
				if (it){
					viewModel.loadMpNotes()
				}
			}
			true
		})

		Observable.mergeDelayError(listWRObservable)
			.onErrorResumeNext(Observable.empty())
			.subscribeOn(WRSchedulers.background())
			.compose(TransformerSingle<Any>(hashCode().toString()))
			.subscribe {  }
	}

	/**
	 * Lets the page's link and intent clicks reach the view model and the host activity; book
	 * clicks are ignored.
	 */
	private fun bindMpAction() {
		webViewHolder?.apply {
			mNeedInterceptMenu = true
			mMpAction = object : MpWebViewHolder.MpAction {
				override fun onMpUrlClick(url: String){
					viewModel.clickMpUrl(url)
				}
				override fun onIntent(intent: Intent){
					callback.activity?.startActivity(intent)
				}

				override fun onBookClick(bookId: String) {}

			}
		}
	}

	/**
	 * Leaves the toolbar alone while it shows a highlight's menu, so only selection menus are
	 * refreshed or dismissed here.
	 */
	private fun checkForSelection() {
		if (mWeTeXToolbar.isShowing && !mWeTeXToolbar.showForSelection) {
			return
		}

		webView?.evaluateJavascript("getRectInfoInSelection();") {
			val jsonObject = JSON.parseObject(it)
			if (jsonObject == null) {
				mWeTeXToolbar.dismiss()
				return@evaluateJavascript
			}

			val start = jsonObject.getIntValue("start")
			val end = jsonObject.getIntValue("end")
			val isRemove = jsonObject.getBoolean("isRemove")
			// onlyImage is true for an empty range or a missing bound (start == end or -1), which
			// the toolbar gets as its image-only flag.
			if (parseRectInfo(jsonObject, mTempRect)) {
				showQuickActionMenu(webView!!, mTempRect, start, end
						, isRemove, true, start == end || start == -1 || end == -1)
			} else {
				mWeTeXToolbar.dismiss()
			}
		}
	}

	/**
	 * scrollTopToWebView is the target's pixel offset, taken before the 20 dp margin and the top
	 * padding are removed. A negative webScroll means the target lies inside the collapsible
	 * header: with a range of 300 and webScroll -100 the header is moved by 200 and the web view
	 * stays at 0. Otherwise the header collapses by the whole range and the web view takes the
	 * rest.
	 */
	private fun doScrollToRange(scrollTopToWebView: Int, showReviewPopup: Boolean) {
		val coordinatorLayout = callback.getRootView().coordinatorLayout
		val range = topView.containerHeaderOffsetRange
		val paddingTop = (coordinatorLayout.topView as View).paddingTop
		val behavior = coordinatorLayout.getTopAreaBehavior()
		// Resets the offset first, so the restored values are absolute and don't add to the
		// current position.
		behavior.setTopAndBottomOffset(0)
		val diff = scrollTopToWebView - context.dip(20) - paddingTop
		val webScroll = diff + (webView?.scrollY ?: 0)
		var dlTranslateARea: Int
		var webScrollRemaining: Int
		if (webScroll < 0) {
			dlTranslateARea = range + webScroll
			webScrollRemaining = 0
		} else {
			dlTranslateARea = range
			webScrollRemaining = webScroll
		}

		reuseBundle.run {
			putInt("@qmui_scroll_info_top_dl_offset", -dlTranslateARea)
			putInt("@qmui_scroll_info_top_webview", webScrollRemaining)
		}
		topView.restoreScrollInfo(reuseBundle)
		// Int.MIN_VALUE scrolls the bottom view back to its top before the new position takes
		// effect.
		coordinatorLayout.bottomView?.consumeScroll(Int.MIN_VALUE)
		refreshHighLightInfo()
		callback.onScrollToBookMark()

		// The popup step only applies to MP constructor data, and only for a ReviewNote stored as
		// its mpScrollRangeNote.
		val currentData = viewModel.constructorData as? MPReviewDetailConstructorData ?: return
		if (showReviewPopup) {
			val noteForShowPopup = currentData.mpScrollRangeNote ?: return
			if (noteForShowPopup is ReviewNote) {
				webView?.evaluateJavascript("getRectInfoByPos(${noteForShowPopup.rangeStart}, ${noteForShowPopup.rangeEnd})") {
					val jsonObject = JSON.parseObject(it) ?: return@evaluateJavascript
					showReviewPopupByPos(noteForShowPopup.rangeStart, noteForShowPopup.rangeEnd, jsonObject, noteForShowPopup as Review)
				}
			}
		}
	}

	/**
	 * Does nothing in read mode. The cache is emptied at once but refilled only after the delay,
	 * so handleTap matches nothing during that window.
	 */
	fun refreshHighLightInfo(delay : Long = 20) {
		if (viewModel.constructorData.mpReadMode) return
		rectCache.invalidateAll()
		val webView = webView ?: return
		webView.postDelayed({
			webView.evaluateJavascript("getHighLightInfo();") {
                // Expects a list of objects whose "rect" field goes through parseRects; entries
                // without a JSON rect are skipped.
                val highLightInfo = JSON.parseObject(it, List::class.java)
                (highLightInfo as? List<Any>)?.filterNotNull()?.forEach {
                    val data = it as? JSONObject ?: return@forEach
                    val rect = data["rect"]
                    if (rect != null && rect is JSONObject) {
                        val rects = parseRects(rect)
                        rects.forEach { rectCache.put(rectCache.size().toInt(), it) }
                    }
                }
            }
        }, delay)
	}

	/**
	 * Checks the tap point against each cached highlight rect in turn, and returns true on the
	 * first match.
	 */
	fun handleTap(e: MotionEvent) : Boolean{
		rectCache.asMap().forEach { entry ->
			val rect = entry.value
			if (rect.contains(e.x.toInt(), e.y.toInt())) {
				return true
			}
		}
		return false
	}

	fun hideToolBar() {
		mWeTeXToolbar.dismiss()
	}

	fun isToolBarShowing(): Boolean {
		return mWeTeXToolbar.isShowing
	}

	/**
	 * Turns the JS rect in dp into root-view pixels, moving Y by the WebView's top within the root
	 * while X stays as given. A range wholly above the top view's padding or below the root's
	 * height sets -1s and returns false. A multi-line range is widened on one side, depending on
	 * whether the quick action menu fits above the first line.
	 */
	fun parseRectInfo(jsonObject: JSONObject, outRect: Rect): Boolean {
		val webView = webView ?: return false
		// rect(dp)
		val startX = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("startX"))
		val startY = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("startY"))
		val endX = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("endX"))
		val endY = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("endY"))
		val singleLine = jsonObject.getBoolean("singleLine")
		val minLeft = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("minLeft"))
		val maxRight = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("maxRight"))
		// rect(px)
		val rootView = callback.getRootView()
		QMUIViewHelper.getDescendantRect(rootView, webView, outRect)
		val offset = 0
		val offsetTopWebView = outRect.top + offset
		val startYRectAbs = startY + offsetTopWebView
		val endYRectAbs = endY + offsetTopWebView
		val topView = topView
		val topOffset = topView.paddingTop
		val bottomOffset = rootView.height
		if (endYRectAbs < topOffset || startYRectAbs > bottomOffset) {
			outRect.set(-1, -1, -1, -1)
			return false
		}
		if (singleLine) {
			outRect.set(startX, startYRectAbs, endX, endYRectAbs)
		} else {
			val menuHeight = context.resources.getDimensionPixelSize(R.dimen.reader_quick_action_menu_height)
			// With room above (start below top + menu height) the rect runs from startX to
			// maxRight; with room below it runs from minLeft to endX; with neither it spans
			// minLeft to maxRight.
			if (startYRectAbs > topOffset + menuHeight) {
				outRect.set(startX, startYRectAbs, maxRight, endYRectAbs)
			} else if (endYRectAbs < bottomOffset - menuHeight) {
				outRect.set(minLeft, startYRectAbs, endX, endYRectAbs)
			} else {
				outRect.set(minLeft, startYRectAbs, maxRight, endYRectAbs)
			}
		}
		return true
	}

	/**
	 * Gives the on-screen rects of one highlight: a single line yields one rect. Several lines
	 * yield the first line (startX to maxRight, down to startBottom) and the last line (minLeft to
	 * endX, from endTop). Lines in between are added only when they exist. A range wholly off
	 * screen returns an empty list.
	 */
	fun parseRects(jsonObject : JSONObject) : List<Rect> {
		val rects = mutableListOf<Rect>()
		val webView = webView ?: return rects
		// rect(dp)
		val startX = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("startX"))
		val startY = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("startY"))
		val startBottom = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("startBottom"))
		val endX = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("endX"))
		val endY = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("endY"))
		val endTop = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("endTop"))
		val singleLine = jsonObject.getBoolean("singleLine")
		val minLeft = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("minLeft"))
		val maxRight = QMUIDisplayHelper.dp2px(context, jsonObject.getIntValue("maxRight"))
		// rect(px)
		val rootView = callback.getRootView()
		val outRect = Rect()
		QMUIViewHelper.getDescendantRect(rootView, webView, outRect)
		val offset = 0
		val offsetTopWebView = outRect.top + offset
		val startYRectAbs = startY + offsetTopWebView
		val endYRectAbs = endY + offsetTopWebView
		val startBottomRectAbs = startBottom + offsetTopWebView
		val endTopRectAbs = endTop + offsetTopWebView

		val topView = topView
		val topOffset = topView.paddingTop
		val bottomOffset = rootView.height
		if (endYRectAbs < topOffset || startYRectAbs > bottomOffset) {
			return rects
		}
		if (singleLine) {
			outRect.set(startX, startYRectAbs, endX, endYRectAbs)
			rects.add(outRect)
		} else {
			outRect.set(startX, startYRectAbs, maxRight, startBottomRectAbs)
			rects.add(outRect)
			val secondRect = Rect(minLeft, endTopRectAbs, endX, endYRectAbs)
			rects.add(secondRect)
			// For example startBottom 120 and endTop 180 add a full-width block from 120 to 180;
			// touching lines (endTop == startBottom) add nothing.
			if (endTopRectAbs > startBottomRectAbs) {
				val thirdRect = Rect(minLeft, startBottomRectAbs, maxRight, endTopRectAbs)
				rects.add(thirdRect)
			}

		}
		return rects
	}

	/**
	 * Scratch rect filled by parseRectInfo and passed on at once to the toolbar or popup; each new
	 * parse overwrites it.
	 */
	private val mTempRect: Rect = Rect()

	/**
	 * Saved read position of the current review; onPageRendered takes the page for read mode from
	 * it.
	 */
	private var mReadRecord: KVMpRecord? = null

	/**
	 * report runs its work only through this callback, so nothing is reported while it is unset.
	 */
	var mpCallback: MpCallback? = null

	/**
	 * Order matters: the read record and the font zoom are in place before any HTML loads. A
	 * missing request goes to the same error path as status 2.
	 */
	override fun init(reviewWithExtra: ReviewWithExtra) {
		super.init(reviewWithExtra)
		mCurrentReview = reviewWithExtra
		mReadRecord = KVMpRecord(reviewWithExtra.reviewId)
		changeMpFontSize()

		val req = ReviewWebContentLoader
				.getInstance().requestFor(reviewWithExtra, viewModel.constructorData.mpReadMode)
		if (req == null) {
			WRLog.log(Log.INFO, loggerTag, "null request")
			webView?.cacheKey = ""
			callback.onTopViewLoadError(2)
			return
		}
		req.addCallback(webContentLoadCallback, !isCachedMatchWebView)
		webContentRequest = req
		// A pooled view that already holds this review, with a request past status 0, only needs
		// onPageRendered, posted so it runs after layout; every other case loads through the
		// request.
		if (isCachedMatchWebView && req.status != 0) {
			// The cached WebView already holds this page
			topView.post {
				onPageRendered()
			}
		} else {
			WRLog.log(Log.INFO, loggerTag, "begin load match:$isCachedMatchWebView")
			req.load(WebContentRequest.reloadResult(req.status))
		}
        // Runs the deferred onActivityCreated now that the controller is initialised.
        if (observeInInit) {
            onActivityCreated()
        }
	}

	/**
	 * Fills the header from the MP info: without an MP name the name line shows just the date,
	 * otherwise "name · date".
	 */
	override fun doRefresh(reviewWithExtra: ReviewWithExtra) {
		super.doRefresh(reviewWithExtra)
		mCurrentReview = reviewWithExtra
		headerView.titleView.setText(reviewWithExtra.mpInfo?.title)
		val mpName = reviewWithExtra.mpInfo?.mpName
		if (mpName.isNullOrBlank()) {
			headerView.nameView.setText(DateUtil.getReadableFormat(reviewWithExtra.createTime))
		} else {
			headerView.nameView.visibility = View.VISIBLE
			headerView.nameView.setText("$mpName \u00b7 ${DateUtil.getReadableFormat(reviewWithExtra.createTime)}")
		}
		val avatar = reviewWithExtra.mpInfo?.avatar
		if (renderedAvatar != avatar) {
			renderedAvatar = avatar
			// A blank avatar gets the default small drawable; loader errors are logged so a bad
			// URL can't break the refresh.
			if (avatar.isNullOrBlank()) {
				headerView.avatarView.setImageDrawable(Drawables.smallAvatar())
			} else {
				try {
					WRImgLoader.getAvatar(context, avatar).setSize(context.dip(20)).into(headerView.avatarView)
				} catch (e: Throwable) {
					WRLog.log(Log.ERROR, loggerTag, "getAvatar fail", e)
				}
			}
		}
		WRLog.log(Log.INFO, loggerTag, "doRefresh title:${reviewWithExtra.mpInfo?.title}, name:${reviewWithExtra.mpInfo?.mpName}")
		// MP link handling and the book/note sync need the read-mode feature, scroll mode, MP info
		// and a book id.
		if (Features.get<Boolean>(FeatureAllowReadMode::class.java) && !viewModel.constructorData.mpReadMode
				&& reviewWithExtra.mpInfo != null && !Strings.isNullOrEmpty(reviewWithExtra.belongBookId)) {
			bindMpAction()
			loadMpInfoOnce(reviewWithExtra)
		}
		viewModel.logReadMp(reviewWithExtra)
	}

	/**
	 * Measures the gap in seconds since the last activity. Once it reaches the max reading time
	 * feature value plus a random part (for example 60 + 20 means 80 s or more), the reading so
	 * far is reported and timing restarts now. report reads mLastOperatingTime before it moves
	 * here, so the idle gap is left out of every later duration.
	 */
	override fun countOperatingTime() {
		val currentReview = viewModel.currentReview
		if (currentReview?.belongBookId != null) {
			val currentMills = System.currentTimeMillis()
			val deltaTime = (currentMills - mLastOperatingTime) / 1000

			val randomNumberBase = Maths.random(50)
			if (deltaTime >= Features.get<Int>(FeatureMaxReadingTime::class.java) + randomNumberBase) {
				report()
				mStartReadingTime = currentMills
			}
			mLastOperatingTime = currentMills
		}
	}

	/**
	 * Sends a progress report only for reviews with a book and only after more than 1000 ms of
	 * reading. The duration is converted to whole seconds and multiplied by the acceleration
	 * feature. It is then added to the doc report info and the start time moves up, so the same
	 * time isn't reported twice.
	 */
	override fun report() {
		val belongBookId = viewModel.currentReview?.belongBookId ?: return
		mpCallback?.runOnMainThread{
			val readDuration = mLastOperatingTime - mStartReadingTime
			if (readDuration > 1000) {
				val readOffset = webView?.let { webView ->
					(100f * webView.currentScroll / webView.scrollOffsetRange - context.dip(300)).toInt()
				} ?: 0
				Watchers.of(ProgressReporter::class.java).report(belongBookId, 0, 0,
						viewModel.constructorData.reviewId, 0, readOffset, 0,
						Features.of(ReadingTimeAcceleration::class.java).acceleration() * (readDuration/1000).toInt(),
						"", true, null, null, false, 0
				)
				mStoryDocReportInfo.duration += readDuration
				mStartReadingTime = mLastOperatingTime
			}
		}
	}

	override fun createLayoutParam(): CoordinatorLayout.LayoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent)

	/**
	 * One bundle reused by every doScrollToRange, with both keys rewritten each time.
	 */
	private val reuseBundle: Bundle by lazy {
		Bundle()
	}

	/**
	 * Duration added up by report and sent with the doc status in clear.
	 */
	private var mStoryDocReportInfo: StoryDocReportInfo = StoryDocReportInfo()

	/**
	 * start, end and type go to the script as quoted strings, and the toolbar closes once the
	 * script has run.
	 */
	internal fun removeHighlightAnnotation(mpJsNote: MpJsNote) {
		mpJsNote.toString()
		webView?.evaluateJavascript("didTapDeleteAnnotationButton('${mpJsNote.start}','${mpJsNote.end}','${mpJsNote.type}');"){
			mWeTeXToolbar.dismiss()
		}
	}

	/**
	 * The request callback is removed before the view goes back to the pool, so a late load result
	 * can't write into a recycled view. Doc status is reported only when the review yields report
	 * meta.
	 */
	override fun clear(coordinatorLayout: CoordinatorLayout) {

		webViewHolder?.clearAddon()
		topView.removeAllViews()
		webContentRequest?.removeCallback(webContentLoadCallback)
		webContentRequest = null
		webView?.apply {
			scrollTo(0, 0)
			if (isWebViewNotFinished && canGoBack()) {
				cacheKey = ""
				goBack()
			}
			WRWebViewPool.getInstance().recycleOrDestroy(this)
		}
		webView = null

		viewModel.currentReview?.let {
			val meta = it.statusReportMeta() ?: return@let
			(ServiceHolder.storyFeedService() as StoryFeedServiceInterface).reportDocStatus(context, it.reviewId, meta, mStoryDocReportInfo)
		}
		ScreenRepaintHelper.repaintEveryThing(RepaintInfo(300))
	}

	/**
	 * Does nothing until the controller is initialised, only marking the call so init can repeat
	 * it; observers are attached only once inited.
	 */
	override fun onActivityCreated() {
		super.onActivityCreated()
        if (isInited) {
            observeInInit = false
        } else {
            observeInInit = true
            return
        }
		viewModel.mpHighlightLiveData.observe(callback.parentLifecycleOwner) {
			if (it != null) {
				it.size
				// jsString encodes the JSON text a second time, so initAnnotations gets one JS
				// string literal.
				webView?.evaluateJavascript("initAnnotations(${jsString(JSON.toJSONString(it))});",null)
			}
		}
		viewModel.mpNoteToRemoveLiveData.observe(callback.parentLifecycleOwner) {
				if (it != null) {
					removeHighlightAnnotation(it)
				}
		}
		viewModel.lastImgQRLiveData.observe(callback.parentLifecycleOwner){
			if (it == true){
				webViewHolder?.removeLastImg()
			}
		}
	}

	/**
	 * Both timestamps start at now, so time spent paused is never counted as reading. Binding the
	 * watchers enables localReviewAdd.
	 */
	override fun onResume() {
		super.onResume()
		mStartReadingTime = System.currentTimeMillis()
		mLastOperatingTime = mStartReadingTime
		webView?.onResume()
		Watchers.bind(this, AndroidSchedulers.mainThread())
	}

	/**
	 * The reading time is counted and reported before the record is saved and the WebView paused,
	 * while scroll position and view are still live.
	 */
	override fun onPause() {
		super.onPause()
		webView?.evaluateJavascript("wrMpVideo.pause()",null)
		countOperatingTime()
		report()
		saveMpRecord()
		webView?.onPause()
		Watchers.unbind(this)
	}

	/**
	 * Saves only for a review with a book id and MP info whose page has rendered;
	 * needResetReadPage is true when scrolled to the very end.
	 */
	private fun saveMpRecord() {
		val webView = webView ?: return
		val currentReview = viewModel.currentReview ?: return
		val belongBookId = currentReview.belongBookId ?: ""
		if (belongBookId.isNullOrBlank() || currentReview.mpInfo == null || !mFirstPageFinished){
			return
		}
		val needResetReadPage = webView.currentScroll >= webView.scrollOffsetRange
		WRKotlinService.of(BookService::class.java).saveMpBookReadRecord(
			currentReview.belongBookId,
			currentReview.mpInfo?.title ?: "",
			currentReview.reviewId,
			needResetReadPage
		)
	}

	/**
	 * Any scroll closes the toolbar and refetches the highlight rects; the selection check waits
	 * 100 ms for the new position.
	 */
	override fun onScroll() {
		mWeTeXToolbar.dismiss()
		refreshHighLightInfo()
		if (!viewModel.constructorData.mpReadMode) {
			webView?.postDelayed({
				checkForSelection()
			}, 100)
		}
	}

	/**
	 * Does nothing when no review covers start..end, or when the range is off screen.
	 */
	fun showReviewPopupByPos(start: Int, end: Int, jsonObject: JSONObject, rangeNote: Review? = null) {
		val reviews = viewModel.mMpReviewAction?.getHighLightReview(start, end)
		if (reviews == null || reviews.isNullOrEmpty()) {
			return
		}
		if (parseRectInfo(jsonObject, mTempRect)) {
			showReviewPopup(start, end, reviews, mTempRect, rangeNote)
		}
	}

	/**
	 * The quick actions of the review popup over start..end; hasUnderline tells whether that range
	 * is underlined now (the actions keep it up to date as they add or remove the underline).
	 */
	private fun showReviewPopupQuickAction(start: Int, end: Int, hasUnderline: Boolean): com.tencent.calvaza.reader.container.QuickActionPopupViewAction.OnItemClickListener =
		ReviewPopupItemClickListener(this, start, end, kotlin.jvm.internal.Ref.ObjectRef<Boolean>().apply { element = hasUnderline })

	/**
	 * The underline state is looked up in the background before the popup gets its quick actions.
	 * If the lookup fails it is logged and the stream ends empty, so the popup does not open.
	 */
	private fun showReviewPopup(start: Int, end: Int, reviews: List<Review>, frameRect: Rect, noteForShowPopup: Review? = null) {
		val offset = QMUIDisplayHelper.dp2px(context, 2)
		mReviewPopup.setReviewList(reviews)
		viewModel.mMpUnderLine?.hasUnderLine(start, end)?.subscribeOn(WRSchedulers.background())
			?.doOnError {
				WRLog.log(Log.ERROR, javaClass.simpleName, "removeUnder failed", it)
			}?.onErrorResumeNext {
				Observable.empty()
			}?.observeOn(AndroidSchedulers.mainThread())
			?.subscribe {
				mReviewPopup.setMpQuickActionData(showReviewPopupQuickAction(start, end, it), start, end);
				mReviewPopup.scrollListViewToReview(noteForShowPopup);
				mReviewPopup.bookId = viewModel.currentReview?.belongBookId ?: "";
				if (!mReviewPopup.isShowing) {
					mReviewPopup.show(topView)
				}
			}
    }

    /**
     * Reacts only to reviews added with MpReviewActionImpl.TAG as the request id: notes are marked
     * modified and highlight rects refetched.
     */
    override fun localReviewAdd(review: Review, requestId: String?) {
        if (requestId == MpReviewActionImpl.TAG) {
			viewModel.notifyNoteModified()
			refreshHighLightInfo();
		}
	}

	/**
	 * Toggles the page's debug overlay and flips the flag whatever the script returns.
	 */
	fun showOrHideDebug() {
		webView?.apply {
		if (jsDebugInfoShow) {
			evaluateJavascript("window.removeDebugWrapperIfNeed();") { }
		} else {
			evaluateJavascript("window.showDebugInfo();") { }
		}
		jsDebugInfoShow = !jsDebugInfoShow
		}
	}

	fun restoreToOffset(targetOffset: Int) {
		webView?.scrollTo(0, targetOffset)
		webView?.requestLayout()
	}

	/**
	 * Grows the given rect by 22 dp at the bottom, which changes the caller's rect (often
	 * mTempRect). isRemove is set after show, as in the auto-underline path.
	 */
	fun showQuickActionMenu(parent: View, rect: Rect, start: Int, end: Int,
							isRemove: Boolean, showForSelection: Boolean, onlyImage: Boolean = false) {
		mWeTeXToolbar.run {
			hideSubMenu()
			this.start = start
			this.end = end
			this.showForSelection = showForSelection
			this.onlyImage = onlyImage
			rect.bottom += context.dip(22)
			KVLog.EInkLauncher.Mp_Reading_Menu_Activate.report()

			container.simpleExposure(0, 0, null,null, "exposureMenu"){
				BusLog.MpReading.exposureMenu.contentReport("article_id:${viewModel.constructorData.reviewId}")
			}

			show(parent, rect, true)
			this.isRemove = isRemove
		}
	}

	/**
	 * In read mode stores the current page only while it is below readModeWholePage; with
	 * readModeWholePage still at 0 nothing is stored.
	 */
	fun destory() {
		if (viewModel.constructorData.mpReadMode && readModeCurrentPage < readModeWholePage){
			val record = KVMpRecord(viewModel.constructorData.reviewId)
			record.readPage = readModeCurrentPage
			record.update()
		}
	}

	/**
	 * Base sizes scaled by the story font level in changeMpFontSize.
	 */
	private var mTitleBaseSp = 22
	private var mNameBaseSp = 12

	private val lazyWriteReviewPopup by lazy(StoryDetailTopMpWriteReviewPopupFactory(context, viewModel, this))

	// For highlighting
	internal val mToolbarListener = StoryDetailTopMpToolbarListener(viewModel, this, context, callback)

	/**
	 * The font level becomes a scale, for example 1.2, giving a text zoom of 120 and a title of 22
	 * × 1.2 = 26.4, truncated to 26 sp before conversion to px.
	 */
	fun changeMpFontSize() {

		val levels = FontChangePresenter.convertSizeLevelToScale(
				AccountSettingManager.getInstance().storyFontLevel)
		val zoom = 100 * levels

		WRLog.log(Log.INFO, loggerTag, "changeMpFontSize zoom:$zoom")
		headerView.titleView.setTextSize(QMUIDisplayHelper.sp2px(context, (mTitleBaseSp * levels).toInt()))
		headerView.nameView.setTextSize(mNameBaseSp * levels)
		webView?.settings?.let {
			it.textZoom = zoom.toInt()
		}
	}

	private fun jsString(value: String): String {
		return JSON.toJSONString(value).replace("%", "\\u0025")
	}

	/**
	 * Strips one pair of surrounding double quotes: "\"abc\"" gives abc, while a lone "\"" is kept
	 * because the length check needs two characters.
	 */
	fun trimQuote(value: String): String {
		if (value.endsWith("\"") && value.startsWith("\"") && value.length >= 2) {
			return value.substring(1, value.length - 1)
		}
		return value
	}

	/**
	 * Forces the current request to load again; the result arrives through webContentLoadCallback.
	 */
	fun reload() {
        webContentRequest?.load(true)
    }

    fun removeSelection() {
        webView?.evaluateJavascript("removeSelection();") {
            mWeTeXToolbar.dismiss()
        }
    }

    /**
     * The script answers with the range's top in dp as text; a non-number ends the call. One
     * eighth of the screen height is taken off so the range lands a little below the top.
     */
    fun scrollToRange(note: RangeNote, showReviewPop: Boolean) {
        webView?.evaluateJavascript("getTopByPos(${note.rangeStart}, ${note.rangeEnd})") {
            val dlOffset = it?.toFloatOrNull() ?: return@evaluateJavascript
			val dlTransDpToScreenHeightDpAbs = context.dip(dlOffset) - (Devices.getScreenHeight(context) / 8)
			doScrollToRange(dlTransDpToScreenHeightDpAbs, showReviewPop)
        }
    }

	fun turnToNextPage() {
		turnToPage(readModeCurrentPage + 1)
	}

	/**
	 * From page 0 this asks for -1, which turnToPage ignores.
	 */
	fun turnToPrevPage() {
		turnToPage(readModeCurrentPage - 1)
	}

	/**
	 * The page counter moves only when the script confirms with succ true; a failed turn leaves it
	 * as it was.
	 */
	fun turnToPage(page: Int) {
		if (page < 0) return
		WRLog.log(Log.INFO, loggerTag, "turnToPage:$page")
		webView?.evaluateJavascript("window.turnToPage($page);") {
			WRLog.log(Log.INFO, loggerTag, "turnToPage result $it")
			val jsonObject = kotlin.runCatching {
				JSON.parseObject(it)
			}.getOrNull()
			if (jsonObject?.getBoolean("succ") == true) {
				readModeCurrentPage = page
			}
		}
	}

	/**
	 * Lets report move its work to the main thread.
	 */
	interface MpCallback {
		fun runOnMainThread(action: () -> Unit)
	}

	class PendingLoadInfo(val url: String?, val data: String?)

	/**
	 * Entry points for the page's scripts; each takes its arguments as one JSON string.
	 */
	inner class DetailJsApi : JSApiHandler.JsApi {
		/**
		 * Dispatches on the "cmd" field; input that isn't JSON, or has no cmd, is ignored.
		 */
		fun MPReader(params: String) {
			val jsonObject = JSON.parseObject(params) ?: return
			val cmd = jsonObject.getString("cmd") ?: return
			when (cmd) {
				"scrollToOffsetTop" -> {
					val offset = jsonObject.getFloatValue("top")
					val data = viewModel.constructorData as? MPReviewDetailConstructorData ?: return
					val showReviewPopup = data.showReviewPopup
					// The popup flag is cleared as it is read, so only the first scroll after
					// opening can show the popup.
					data.showReviewPopup = false
					doScrollToRange(context.dip(offset) - Devices.getScreenHeight(context) / 8, showReviewPopup)
				}
				"didTapReview" -> {
					val start = jsonObject.getIntValue("start")
					val end = jsonObject.getIntValue("end")
					showReviewPopupByPos(start, end, jsonObject)
				}
                "didTapHighlight" -> {
                    val start = jsonObject.getIntValue("start")
                    val end = jsonObject.getIntValue("end")
                    if (parseRectInfo(jsonObject, mTempRect)) {
						showQuickActionMenu(webView!!, mTempRect, start, end, true, false)
                    } else {
                        mWeTeXToolbar.dismiss()
                    }
                }
                "selectionChange" -> {
                    // Selection changes are handled only while the toolbar serves a selection or
                    // has no range, so a highlight menu stays open.
                    if (mWeTeXToolbar.showForSelection || mWeTeXToolbar.start == -1 || mWeTeXToolbar.end == -1) {
                        val start = jsonObject.getIntValue("start")
                        val end = jsonObject.getIntValue("end")
                        val hasSelection = jsonObject.getBoolean("hasSelection")
                        val hasSelectionRange = jsonObject.getBoolean("hasSelectionRange")
                        val isRemove = jsonObject.getBoolean("isRemove")
                        if (hasSelectionRange && parseRectInfo(jsonObject, mTempRect)) {
                            if (hasSelection) {
                                showQuickActionMenu(webView!!, mTempRect, start, end, isRemove, true)
                            } else {
                                mWeTeXToolbar.dismiss()
                            }
                        } else {
                            mWeTeXToolbar.dismiss()
                        }
                    }
                }
                "reload" -> {
                    mPendingHtmlInfo?.let {
                        webView?.apply {
                            loadDataWithBaseURL(it.url, it.data ?: "", "text/html", "utf-8", null)
                        }
                    }
                    mPendingHtmlInfo = null
                }
			}
		}

		/**
		 * For reviews of type 16 the page first gets the account vid, the access token and the MP
		 * URL, each passed through jsString; then the first render and the one-time JS refresh
		 * run.
		 */
		fun initFinish(params: String) {
			val currentReview = viewModel.currentReview
			if (currentReview != null && currentReview.type == 16) {
				webView?.apply {
					val vid = AccountManager.getInstance().currentLoginAccountVid
					val mpToken = AccountManager.getInstance().currentLoginAccount?.accessToken ?: ""
					exec("javascript:reportMP(${jsString("$vid")},${jsString(mpToken)},${jsString("${viewModel.currentReview?.mpInfo?.url}")});")
				}
			}
			WRLog.log(Log.INFO, loggerTag, "js initFinish callback")
			onPageRendered()
			refreshJsEvent()
		}

		/**
		 * Loads the original of the page's last image in the background and ignores load errors.
		 */
		fun lastImg(params: String) {
			// 最后一张图片的 src
			val url = JSON.parseObject(params).getString("param")
			WRImgLoader.getOriginal(context, url).asObservable().onErrorResumeNext{
				Observable.empty()
			}.subscribeOn(WRSchedulers.background()).subscribe {  }
		}
	}


	/**
	 * Page count of the read-mode layout; destory compares the current page with it.
	 */
	var readModeWholePage = 0

	/**
	 * Current read-mode page, moved only by confirmed turnToPage results or the restore in
	 * onPageRendered.
	 */
	var readModeCurrentPage = 0

    /**
     * Tracks whether the page's debug overlay is shown; showOrHideDebug flips it.
     */
    private var jsDebugInfoShow = false

}
