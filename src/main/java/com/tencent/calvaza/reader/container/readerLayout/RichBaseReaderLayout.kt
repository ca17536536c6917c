/*
 * An abstract reader layout that adds an action toolbar frame, a back button, a clock view and two
 * tip views on top of the base reader layout. It routes taps, drags, scroll callbacks and state
 * notifications to those views. Whether the bars count as shown is read only from the action
 * frame's visibility, and most notify methods forward to the frame only while it is visible. Touch
 * callbacks set flags that doOffsetView and the page-container callback read later. The init block
 * adds all children, with the action frame added last.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.reader.container.pageview.buyUnitPage.BuyUnitPageView
import com.tencent.calvaza.reader.container.pageview.paypage.PayPageView
import com.tencent.calvaza.reader.container.pageview.recommendpage.ReaderLastPageView
import com.tencent.calvaza.reader.container.view.BackButtonContainer
import com.tencent.calvaza.reader.container.view.DownloadTips
import com.tencent.calvaza.reader.container.view.ReaderActionFrame
import com.tencent.calvaza.reader.container.view.ReaderPushBackView
import com.tencent.calvaza.reader.container.view.ReaderTimeView
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.topstatusbar.itemview.TopStatusContainer
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass
import org.jetbrains.anko.modifyFrameLayoutParams

@StabilityInferred(parameters = 0)
abstract class RichBaseReaderLayout(context: Context,
                                    cursor: WRReaderCursor,
                                    readConfig: ReadConfigInterface,
                                    attrs: AttributeSet? = null,
                                    defStyleAttr: Int = 0)
    : BaseReaderLayout(context, cursor, readConfig, attrs, defStyleAttr) {

    /**
     * Set in onTouchBeginMove; onPopulateFinish skips the bookmark refresh while it is true.
     */
    private var mIsInTouch: Boolean = false
    /**
     * True only when the current drag began with direction 1 in full-screen state and opened the
     * bars; doOffsetView then ignores non-positive offsets.
     */
    private var pushShowToolBar: Boolean = false

    /**
     * Inflated without a parent and prepared by delayInit, then attached in init; isActionBarShow
     * reports its visibility.
     */
    protected val mReaderActionFrame: ReaderActionFrame by lazy {
        val layout = LayoutInflater.from(context).inflate(R.layout.reader_action_frame, null) as ReaderActionFrame
        layout.apply { delayInit() }
    }

    protected val mBackButtonContainer: BackButtonContainer by lazy {
        BackButtonContainer(context)
    }

    /**
     * The tag stores the account setting so showTime can refuse to show the clock when it is off.
     * If reading the setting throws, the tag stays unset and the view keeps its default visibility
     * until showTime hides it.
     */
    protected val mReaderTimeView: ReaderTimeView by lazy {
        val timeStatusView = ReaderTimeView(context)
        try {
            val shouldShow = AccountSettingManager.getInstance().showTimeInReader
            timeStatusView.tag = shouldShow
            timeStatusView.visibility = if (shouldShow) View.VISIBLE else View.GONE
        } catch (e: Throwable) {
        }
        timeStatusView
    }

    /**
     * The lambda lets the tips ask this layout, through canShowProgressTip, whether a progress tip
     * may appear.
     */
    protected val mDownloadTips: DownloadTips by lazy {
        DownloadTips(context) {
            canShowProgressTip()
        }
    }

    /**
     * True between the page container's onScrollStart and onScrollFinish callbacks.
     */
    private var mIsScrolling: Boolean = false

    override fun chapterInfoLoadFinish() {
        if (isActionBarShow()) {
            mReaderActionFrame.setFootBarEnable()
        }
    }

    /**
     * A positive target collapses the action frame and offsets only the base layout. Otherwise
     * nothing moves while a drag has opened the bars, and the base and frame are both shifted by
     * the same target.
     */
    override fun doOffsetView(targetTop: Int, isTouching: Boolean) {
        if (targetTop > 0) {
            mReaderActionFrame.reset()
            super.doOffsetView(targetTop, isTouching)

            return
        }
        if (pushShowToolBar) {
            return
        }
        super.doOffsetView(targetTop, isTouching)
        mReaderActionFrame.doOffsetView(targetTop)
    }

    /**
     * With three push-back images this is dip(67f), converted to pixels for the current density.
     */
    override fun getFootEdge(): Int {
        // 56dp + 8dp + 1dp per push-back image
        return dip(56 + 8 + 1f * ReaderPushBackView.images.size)
    }

    /**
     * The action frame gets the first chance: if it intercepts, the click is reported unhandled.
     * Taps inside visible progress tips are swallowed. When bars are shown, any tap hides them.
     * Otherwise only the middle half opens them: for width 1000, x from 251 to 749.
     */
    override fun gestureOnClick(ev: MotionEvent): Boolean {
        if (mReaderActionFrame.iteratorIntercept(ev)) {
            return false
        }
        if (mProgressTips.visibility == View.VISIBLE) {
            val tempLocation by lazy { IntArray(2) }
            val tempRect by lazy { Rect() }
            // The tip's bounds are built from its window location and size, then tested against
            // the event's raw position.
            mProgressTips.getLocationInWindow(tempLocation)
            tempRect.set(tempLocation[0],
                    tempLocation[1],
                    tempLocation[0] + mProgressTips.width,
                    tempLocation[1] + mProgressTips.height)
            if (tempRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                return true
            }
        }

        val eventX = ev.x.toInt()
        if (isActionBarShow()) {
            hideActionBar()
            return true
        } else {
            if (eventX > width / 4 && eventX < 3 * width / 4) {
                showTopBarAndFootBar()
                KVLog.EInkLauncher.Reading_Toolbar_Activate.report()
                return true
            }
        }
        return false
    }


    /**
     * As in showTopBarAndFootBar, the handler is set first so the frame has it even if the bars
     * were never opened.
     */
    override fun handleTranslateButtonClick(checkUseTranslate: Boolean, userClick: Boolean) {
        mReaderActionFrame.setReaderActionHandler(mActionHandler)
        mReaderActionFrame.handleTranslateButtonClick(checkUseTranslate, userClick)
    }

    override fun hideActionBar() {
        if (isActionBarShow()) {
            mReaderActionFrame.reset()
        }
    }

    override fun hideMoreMenuDialog() {
        mReaderActionFrame.hideSheetDialog()
    }

    /**
     * Clearing the tag as well stops a later showTime(true) from bringing the clock back.
     */
    override fun hideTimeView() {
        mReaderTimeView.visibility = View.GONE
        mReaderTimeView.tag = false
    }

    override fun isActionBarShow(): Boolean {
        return mReaderActionFrame.visibility == View.VISIBLE
    }

    override fun isFlingStopByActionBar(e1: MotionEvent, e2: MotionEvent): Boolean {
        return isActionBarShow() && mReaderActionFrame.isFlingBar(e1, e2)
    }

    override fun notifyActionFrameChanged() {
        if (isActionBarShow()) {
            mReaderActionFrame.notifyStateChanged()
        }
    }

    override fun notifyActionFrameIconChanged() {
        if (isActionBarShow()) {
            mReaderActionFrame.notifyIconStateChange()
        }
    }

    override fun notifyActionFrameTopBarChanged() {
        if (isActionBarShow()) {
            mReaderActionFrame.notifyTopBarStateChange()
        }
    }

    /**
     * Unlike the other notify methods, the tips' typefaces are reset even when the bars are
     * hidden.
     */
    override fun notifyDataSetChanged() {
        if (isActionBarShow()) {
            mReaderActionFrame.notifyStateChanged()
        }
        mDownloadTips.resetTypeFace()
        mProgressingTips.resetTypeFace()
    }

    override fun notifyProgressTableStateChanged() {
        if (isActionBarShow()) {
            mReaderActionFrame.notifyProgressTableStateChanged()
        }
    }

    override fun onBackPressed(): Boolean {
        return mReaderActionFrame.onBackPressed()
    }

    /**
     * Both tips follow the content top margin minus the status bar height. The margin is written
     * only when it differs, so an unchanged value does not request another layout.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        (mDownloadTips.layoutParams as? FrameLayout.LayoutParams)?.let {
            val topMargin = PageView.getContentTopMargin(this) - TopStatusContainer.TOP_STATUS_BAR_HEIGHT
            if (topMargin != it.topMargin) {
                mDownloadTips.modifyFrameLayoutParams {
                    this.topMargin = topMargin
                }
            }
        }
        (mProgressingTips.layoutParams as? FrameLayout.LayoutParams)?.let {
            val topMargin = PageView.getContentTopMargin(this) - TopStatusContainer.TOP_STATUS_BAR_HEIGHT
            if (topMargin != it.topMargin) {
                mProgressingTips.modifyFrameLayoutParams {
                    this.topMargin = topMargin
                }
            }
        }
    }

    /**
     * Adds a callback to the base page container so scrolling closes the bars and, in vertical
     * mode, updates the temporary bookmark.
     */
    override fun onProvidePageContainer(readerLayout: BaseReaderLayout) = super.onProvidePageContainer(readerLayout).apply {
        setCallback(object : BasePageContainer.Callback {
            override fun onPopulateFinish() {
                // After populating, with no touch in progress, the temporary bookmark mirrors
                // whether the current page is bookmarked.
                if (isVerticalScroll && !mIsInTouch) {
                    if (mPageContainer.isCurrentPageBookmark()) {
                        showTempBookMark()
                    } else {
                        removeTempBookMark()
                    }
                }
            }

            override fun onScrollFinish() {
                mIsScrolling = false
                if (isVerticalScroll) {
                    if (mPageContainer.isCurrentPageBookmark()) {
                        showTempBookMark()
                    } else {
                        removeTempBookMark()
                    }
                }
            }

            override fun onScrollStart() {
                mIsScrolling = true
                hideActionBar()
            }
        })
    }

    /**
     * Once the vertical offset is back at 0, the frame's push status is turned off.
     */
    override fun onScrollEnd(currentX: Int, currentY: Int) {
        super.onScrollEnd(currentX, currentY)
        if (currentY == 0) {
            mReaderActionFrame.changePushStatus(false, false)
        }
    }

    /**
     * 通知阅读器切换样式，譬如页面背景颜色
     */
    override fun onStyleChange() {
        super.onStyleChange()
        mBackButtonContainer.updateButtonMargin()
        mReaderTimeView.updateFontStyle()
    }

    /**
     * Each move resets the push flag. A direction-1 drag in full-screen state opens the bars,
     * reports the activation and records the time it happened.
     */
    override fun onTouchBeginMove(direction: Int) {
        pushShowToolBar = false
        mIsInTouch = true
        if (direction == 1 && ReaderActionFrame.isFullScreenState()) {
            pushShowToolBar = true
            showTopBarAndFootBar()
            KVLog.EInkLauncher.Reading_Toolbar_Activate.report()
            lastShowBarsShowTime = System.currentTimeMillis()
        }
    }

    /**
     * Direction 3 turns the frame's push status on; any other direction turns it off.
     */
    override fun onTouchMoveAtEdge(oldDirection: Int, newDirection: Int) {
        super.onTouchMoveAtEdge(oldDirection, newDirection)
        if (newDirection == 3) {
            mReaderActionFrame.changePushStatus(true, true)
        } else {
            mReaderActionFrame.changePushStatus(false, true)
        }
    }

    override fun pageInfoChanged(page: Int) {
        notifyBackButtonContainerChange(page)
    }

    /**
     * The same percent drives both the frame's download indicator and the download tips.
     */
    override fun refreshOfflineDownload(percent: Int) {
        mReaderActionFrame.updateOfflineDownloadPercent(percent)
        mDownloadTips.renderLoadingPercent(percent)
    }

    override fun refreshOfflineStatus() {
        mReaderActionFrame.notifyTopBarStateChange()
        mDownloadTips.render(mActionHandler)
    }

    override fun renderTransLayout() {
        mReaderActionFrame.renderTranslateButton()
    }

    /**
     * The back button pops the fragment and then reports a back-click event with the book id and
     * current chapter uid.
     */
    override fun setReaderActionHandler(handler: PageViewActionDelegate) {
        super.setReaderActionHandler(handler)
        mDownloadTips.render(handler)
        mBackButtonContainer.onClick {
            handler.popbackFragment()
            BusLog.Reading.contentPage.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_back, "book_id:${handler.bookId}&chapter:${handler.currentChapterUid}")
        }
    }

    /**
     * The clock is shown only if asked and the stored setting is true. For example, show true with
     * tag false gives GONE.
     */
    override fun showTime(show: Boolean) {
        mReaderTimeView.visibility = if (show && true == mReaderTimeView.tag) View.VISIBLE else View.GONE
    }

    /**
     * The handler and review listener are attached before notifyStateChanged, so the refresh sees
     * them; a second call while visible does nothing.
     */
    override fun showTopBarAndFootBar() {
        if (!isActionBarShow()) {
            mReaderActionFrame.setReaderActionHandler(mActionHandler)
            mReaderActionFrame.visibility = View.VISIBLE
            mReaderActionFrame.setOnWriteReviewListener(this)
            mReaderActionFrame.notifyStateChanged()
        }
    }

    override fun updateFontNameAndSize(fontName: String, fontSize: Int) {
        mReaderActionFrame.updateFontNameAndSize(fontName, fontSize)
    }

    override fun updateTime() {
        mReaderTimeView.updateTime()
    }

    /**
     * A null page leaves the button unchanged. It is hidden on the cover and, in double-page
     * layout only, on the introduction, since && binds before ||. It is also hidden on the last
     * page, buy-unit pages, pay pages with the finish button, and full pages.
     */
    private fun notifyBackButtonContainerChange(page: Int?) {
        if (page != null) {
            val content: View? = pageContainer.currentView
            val showBackButtonContainer: Boolean
            if (VirtualPage.BOOK_COVER.view() == page || pageContainer.isDoublePageLayout && VirtualPage.BOOK_INTRODUCTION.view() == page) {
                showBackButtonContainer = false
            } else if (content is ReaderLastPageView
                    || content is BuyUnitPageView
                    || (content is PayPageView && content.isFinishReadingButtonVisible)
                    || (content is PageViewInf && content.page.isFullPage)) {
                showBackButtonContainer = false
            } else {
                showBackButtonContainer = true
            }
            mBackButtonContainer.visibility = if (showBackButtonContainer) View.VISIBLE else View.GONE
        }
    }

    /**
     * Milliseconds when a direction-1 drag last opened the bars; -1 until then.
     */
    private var lastShowBarsShowTime = -1L

    /**
     * Reading the lazy views here creates them. Both tips get one shared LayoutParams instance.
     * The action frame is added last with default params, so it draws above the other children.
     */
    init {
        addView(mBackButtonContainer, FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
            gravity = Gravity.LEFT or Gravity.TOP
        })
        addView(mReaderTimeView, FrameLayout.LayoutParams(wrapContent, matchParent).apply {
            gravity = Gravity.BOTTOM or Gravity.LEFT
        })
        // download tips and progressing tips share one LayoutParams instance
        val tipsLayoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
            gravity = Gravity.TOP or Gravity.RIGHT
            topMargin = PageView.getContentTopMargin(this@RichBaseReaderLayout) - TopStatusContainer.TOP_STATUS_BAR_HEIGHT
            rightMargin = PageView.getContentRightMargin(this@RichBaseReaderLayout)
        }
        addView(mDownloadTips, tipsLayoutParams)
        addView(mProgressingTips, tipsLayoutParams)
        addView(mReaderActionFrame)
    }
}
