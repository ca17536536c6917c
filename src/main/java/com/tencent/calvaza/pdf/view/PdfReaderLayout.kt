/*
 * Builds a full-screen PDF reading screen by stacking the supplied PDFView, an inflated action
 * frame, a hidden catalog panel and bottom tip views, then runs every touch through its own
 * routing. dispatchTouchEvent consumes each event and passes it to a TouchHandler (wrapped
 * children plus a gesture detector), or to a CatalogTouchHandler while mIsCatalogShowed is true.
 * Those handlers reach the children through superDispatchTouchEvent. Taps and flings turn pages or
 * show the action bar. actionHandler is pushed into the action frame and catalog each time they
 * open, because both can exist before it is set.
 */
package com.tencent.calvaza.pdf.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import com.github.barteksc.pdfviewer.PDFView
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.noteservice.actioin.RangeParseAction
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.pdf.PdfActionDelegate
import com.tencent.calvaza.pdf.PdfBookMark
import com.tencent.calvaza.pdf.PdfCatalogLayout
import com.tencent.calvaza.pdf.fragment.PdfInfo
import com.tencent.calvaza.reader.container.touch.CatalogTouchHandler
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderBottomTipView
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.container.view.ReaderTranslateTipView
import com.tencent.calvaza.topstatusbar.itemview.TopStatusContainer
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * pdfView and pdfInfo come from the caller; pdfView becomes the first child, so every other view
 * is drawn above it.
 */
class PdfReaderLayout constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0, var pdfView: PDFView, var pdfInfo: PdfInfo) : QMUIWindowInsetLayout(context, attributeSet, defStyleAttr), TouchHandler.SuperDispatchTouchEvent {

    val TAG = javaClass.simpleName

    private val mGestureDetector: PdfGestureDetector by lazy {
        PdfGestureDetector(context, TAG, true)
    }

    private val mTouchHandler: TouchHandler by lazy {
        TouchHandler()
    }

    /**
     * The catalog is built on first access, which happens inside init, so its mActionHandler
     * starts out null and scrollCatalog(true) refreshes it.
     */
    internal val mCatalogView by lazy {
        initPdfCatalogLayout(PdfCatalogLayout.STATE.CHAPTER)
    }

    /**
     * A click whose x is left of the catalog's left edge closes the catalog; every click is
     * reported as handled, so taps never fall through while the catalog is open.
     */
    private val mCatalogTouchHandler by lazy {
        CatalogTouchHandler(this, mCatalogView, object : ReaderGestureDetector.ReaderGesture() {
            override fun onClick(ev: MotionEvent): Boolean {
                if (ev.x < mCatalogView.x) {
                    scrollCatalog(false)
                }
                return true
            }
        })
    }

    protected var mReaderDoubleTapTipView: ReaderBottomTipView? = null

    private var mActionFrame: PdfActionFrame? = null

    init {
        initSubView()
        initGesture()

        // The catalog fills the layout anchored top-right, and on the e-ink launcher it starts
        // below the top status bar height.
        val catalogLayoutParams = FrameLayout.LayoutParams(matchParent, matchParent).apply {
            gravity = Gravity.RIGHT or Gravity.TOP
            if (ModuleContext.isEinkLauncher()) {
                topMargin = TopStatusContainer.TOP_STATUS_BAR_HEIGHT
            }
        }
        // Index -1 appends, so the catalog sits above the PDF view and the action frame.
        addView(mCatalogView, -1, catalogLayoutParams)
        // The double-tap tip starts GONE and is only made visible by onLayout via
        // showReaderSlideTipView.
        mReaderDoubleTapTipView = ReaderBottomTipView(context).apply {
            mSlideTipsView.typeface = Typeface.DEFAULT_BOLD
            this.tips = "双击放大"
            this.drawableId = R.drawable.icon_double_click
            visibility = View.GONE
        }
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        layoutParams.bottomMargin = dip(40)
        addView(mReaderDoubleTapTipView, -1, layoutParams)
    }

    private fun initSubView() {
        addView(pdfView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))

        // Inflated without a parent, so the root's XML layout params are dropped and the
        // MATCH_PARENT params below apply. The cast throws if the layout root is not a
        // PdfActionFrame.
        mActionFrame = LayoutInflater.from(context).inflate(R.layout.pdf_reader_action_frame, null) as PdfActionFrame
        mActionFrame?.pdfView = pdfView

        addView(mActionFrame, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))

    }

    private var mTransToEpubTipView: ReaderTranslateTipView? = null

    /**
     * The tip view is created and added once, hidden, on the first call; later calls only update
     * its text and show it.
     */
    fun showToEpubTip(text: String, autoHide: Boolean = false) {
        if (null == mTransToEpubTipView) {
            mTransToEpubTipView = ReaderTranslateTipView(context).also {
                it.mSlideTipsView?.visibility = View.GONE
                // Right padding is set to the left padding, making the horizontal padding
                // symmetric.
                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingLeft, it.paddingBottom)
            }
            val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            layoutParams.bottomMargin = dip(12)
            mTransToEpubTipView?.visibility = View.GONE
            addView(mTransToEpubTipView, layoutParams)
        }
        mTransToEpubTipView?.let {
            it.tips = text
            it.alpha = 1f
            it.visibility = View.VISIBLE
            // Each autoHide call starts its own 5-second timer, and none of these timers is
            // cancelled by later calls.
            if (autoHide) {
                GlobalScope.launch(Dispatchers.Main) {
                    delay(5000)
                    mTransToEpubTipView?.visibility = View.GONE
                }
            }
        }
    }

    fun hideToEpubTip() {
        mTransToEpubTipView?.visibility = View.GONE
    }


    protected var hideSlideTipJob: Job? = null

    /**
     * Runs after every layout pass. Cancelling the previous job means the tip hides 5 s after the
     * most recent layout. Once hideReaderSlideTipView has cleared the field, this does nothing.
     */
    private fun showReaderSlideTipView() {
        mReaderDoubleTapTipView?.let { slideTipsView ->
            slideTipsView.visibility = View.VISIBLE
            hideSlideTipJob?.cancel()
            hideSlideTipJob = GlobalScope.launch(Dispatchers.Main) {
                delay(5000)
                hideReaderSlideTipView(true)
            }
        }
    }

    /**
     * With clear set, the reference is dropped first, so the tip can never be shown again. The
     * view stays attached and is only set GONE after a 200 ms delay.
     */
    private fun hideReaderSlideTipView(clear: Boolean = true) {
        WRLog.log(Log.INFO, TAG, "hideReaderSlideTipView")
        mReaderDoubleTapTipView?.let { slideTipsView ->
            if (clear) {
                mReaderDoubleTapTipView = null
            }
            GlobalScope.launch(Dispatchers.Main) {
                delay(200)
                slideTipsView.visibility = View.GONE
            }
        }
    }


    /**
     * mIsScrolling allows one fling action per gesture and is reset in onTouchEnd. Flings are
     * ignored while the action bar is shown or the PDF is zooming.
     */
    fun initGesture() {
        mGestureDetector.setReaderGesture(object : ReaderGestureDetector.ReaderGesture() {
            private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
            private var mIsScrolling = false
            override fun onClick(ev: MotionEvent): Boolean {
                return gestureOnClick(ev)
            }

            override fun onFling(motionEvent: MotionEvent, motionEvent1: MotionEvent, v: Float, v1: Float): Boolean {
                if (isActionBarShow() || pdfView.isZooming) {
                    return false
                } else {
                    val xAbs = Math.abs(motionEvent1.x - motionEvent.x)
                    val yAbs = Math.abs(motionEvent1.y - motionEvent.y)
                    // A horizontal fling needs more travel than the touch slop and more than 1.2
                    // times the vertical travel. For example, dx = -100 and dy = 50 gives 100 >
                    // 60, which turns to the next page.
                    if (!mIsScrolling && xAbs > mTouchSlop && xAbs > yAbs * 1.2) {
                        //左滑
                        if (motionEvent1.x - motionEvent.x < 0) {
                            mIsScrolling = true
                            turnToNextPage()
                            hideActionBar()
                            return true
                        }
                        //右滑
                        else if (motionEvent1.x - motionEvent.x > 0) {
                            mIsScrolling = true
                            turnToPreviousPage()
                            hideActionBar()
                            return true
                        }
                    }
                    //上滑
                    if (motionEvent1.y < motionEvent.y && yAbs > xAbs * 1.2 && !mIsScrolling) {
                        if (!isActionBarShow()) {
                            mIsScrolling = true
                            showActionBar()
                            KVLog.EInkLauncher.Reading_Toolbar_Activate.report()
                        }
                    }

                    return super.onFling(motionEvent, motionEvent1, v, v1)
                }
            }

            override fun onTouchEnd(ev: MotionEvent): Boolean {
                if (mIsScrolling) {
                    mIsScrolling = false
                }
                return false
            }

        })
        // Candidates are handed over in this order: the wrapped children first, then the gesture
        // detector.
        mTouchHandler.setCandidates(arrayOf<TouchInterface>(TouchHandler.WrapChildrenView(this), mGestureDetector))

    }


    /**
     * The bottom 80 dp form a strip whose left and right halves turn pages. Outside that strip,
     * only the outer quarters turn pages, and && binds tighter than ||. For example, with width
     * 1000 and a strip threshold of 1240, a tap at (600, 1300) misses the right quarter but lies
     * in the strip's right half, so it goes to the next page. In the strip, x = 500 exactly
     * matches neither half and opens the action bar.
     */
    private fun gestureOnClick(ev: MotionEvent): Boolean {
        val screenWidth = width
        val screenHeight = height - QMUIDisplayHelper.dp2px(context, 80)
        val currX = ev.x
        val currY = ev.y

        // Without a handler the fallback page is 0, but the null-safe calls below then do nothing.
        val currentPos = actionHandler?.currentPage ?: 0

        if (currX < screenWidth / 4 || currY > screenHeight && currX < screenWidth / 2) {
            actionHandler?.turnToPage(currentPos - 1, true)
        } else if (currX > width * 3 / 4 || currY > screenHeight && currX > screenWidth / 2) {
            actionHandler?.turnToPage(currentPos + 1, true)
        } else {
            showActionBar()
        }
        return true
    }


    /**
     * The built catalog starts GONE. Choosing a chapter jumps the PDF view to the bookmark's page
     * and closes both the catalog and the action bar.
     */
    private fun initPdfCatalogLayout(state: PdfCatalogLayout.STATE): PdfCatalogLayout {
        return PdfCatalogLayout(context).apply {
            this.mActionHandler = actionHandler
            setChapterItemClick(object : PdfChapterCatalog.OnChapterClickListener {
                override fun onChapterClickListener(item: PdfBookMark, isBookFirstChapter: Boolean) {
                    pdfView.jumpTo(item.pageIdx.toInt())
                    scrollCatalog(false)
                    hideActionBar()
                    WRLog.log(Log.DEBUG, TAG, "clicked catalog item index-->" + item.pageIdx)
                }

                override fun onDismissChapterCatalog() {
                }
            })
            setActionListener(object : PdfCatalogLayout.ActionListener {
                override fun onBackClick() {
                    scrollCatalog(false)
                }

                override fun onCategoryVisibilityChange(visible: Boolean) {
                    super.onCategoryVisibilityChange(visible)
                }

                override fun getQuoteBestMarkId(): String? {
                    return ""
                }

                override fun exitSearchMode() {
                }

                override fun bookDetailFragment() {
                }

                override fun gotoBookChapter(rangeData: RangeParseAction, chapterUid: Int, showReviewPopup: Boolean?) {
                }

                override fun gotoReviewDetail(review: Review) {

                }

                override fun resetContentSearchResult() {
                }
            })
            initExtra()
            visibility = View.GONE
        }
    }

    private var mIsCatalogShowed = false
    /**
     * Showing re-applies the current actionHandler and pdfInfo and re-renders the catalog every
     * time. The flag set here switches touch routing in dispatchTouchEvent.
     */
    fun scrollCatalog(show: Boolean, state: PdfCatalogLayout.STATE? = null) {
        mCatalogView.let {
            if (show) {
                mIsCatalogShowed = true
                it.mActionHandler = actionHandler
                it.initExtra()
                it.renderExtra()
                it.visibility = View.VISIBLE
                it.setSelection()
                it.setPdfInfo(pdfInfo)
                it.invalidate()
            } else {
                it.visibility = View.GONE
                mIsCatalogShowed = false
                invalidate()
            }

        }
    }

    /**
     * Stores the info for the next catalog opening and forwards it to the action frame straight
     * away.
     */
    fun setPdfInfoForBookMarks(pdfInfo: PdfInfo) {
        this.pdfInfo = pdfInfo
        mActionFrame?.setPdfInfo(pdfInfo)
    }

    var actionHandler: PdfActionDelegate? = null

    /**
     * The current actionHandler is pushed into the frame on every show, so a handler set after
     * construction still reaches it.
     */
    fun showActionBar() {
        if (!isActionBarShow()) {
            mActionFrame?.actionHandler = actionHandler
            mActionFrame?.setVisibility(View.VISIBLE, true)
        }
    }

    fun hideActionBar() {
        if (isActionBarShow()) {
            mActionFrame?.visibility = View.GONE
        }
    }

    /**
     * Reports false when the action frame is absent.
     */
    fun isActionBarShow() = mActionFrame?.visibility == View.VISIBLE

    fun notifyActionFrameTopBarChanged() {
        if (isActionBarShow()) {
            mActionFrame?.notifyActionFrameTopBarChanged()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return mTouchHandler.interceptTouch(ev)
    }

    /**
     * Any ACTION_DOWN hides the double-tap tip for good. The method returns true for every event,
     * so this layout claims the whole stream and children only see events the handlers pass back
     * through superDispatchTouchEvent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            hideReaderSlideTipView(true)
        }
        if (!mIsCatalogShowed) {
            mTouchHandler.onLogicTouchEvent(ev)
        } else {
            mCatalogTouchHandler.onLogicTouchEvent(ev)
        }
        return true
    }

    /**
     * An IllegalArgumentException from normal child dispatch is swallowed, and the event is
     * reported as unhandled.
     */
    override fun superDispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.dispatchTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
        }
        return false
    }


    /**
     * Because the tip is re-shown here, every relayout restarts its 5-second timer until the tip
     * is cleared.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        showReaderSlideTipView()
    }

    /**
     * An open catalog is closed on any configuration change, which also switches touch routing
     * back to the main handler.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isCatalogShow()) {
            scrollCatalog(false)
        }
    }

    fun isCatalogShow() = mIsCatalogShowed

    /**
     * Uses PDFView's animated jump directly, unlike tap turns, which go through actionHandler.
     */
    fun turnToNextPage() {
        pdfView.jumpTo(pdfView.currentPage + 1, true)
    }

    fun turnToPreviousPage() {
        pdfView.jumpTo(pdfView.currentPage - 1, true)
    }

    /**
     * Only forwards the status to the action frame, if one exists.
     */
    fun toggleTransButton(status: Boolean) {
        mActionFrame?.toggleTransButton(status)
    }
}
