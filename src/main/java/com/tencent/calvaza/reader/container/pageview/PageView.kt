/*
 * A reader page view that draws one Page with its overlays and turns touches on it into reading
 * actions. Drawing runs through the base class hooks. onBeforeDrawPage adds each paragraph's
 * underline layers. onAfterDrawPage adds the chapter title, the estimated page number, the
 * bookmark icon, quote emphasis, search results and the highlight. All of these are offset by the
 * margins that initMargins computes. Every event goes through dispatchTouchEvent, first to the
 * page's full-page bitmap element and then to a TouchHandler whose candidates initGesture sets at
 * construction; clicks from its gesture detector reach hitMark, which turns the hit type into a
 * call on actionHandler. Review lists open in one lazily built popup that the update methods later
 * refill or dismiss, and many paths use actionHandler with !!, so it must be set first.
 */
package com.tencent.calvaza.reader.container.pageview

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.MotionEvent
import android.view.View

import androidx.core.graphics.withTranslation

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.book.watcher.ReaderWatcher
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.feature.debug.FeaturePageSeparator
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.kvDomain.customize.Reference
import com.tencent.calvaza.model.customize.BookFoot
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.reader.feature.Slider
import com.tencent.calvaza.reader.container.ReaderStepAnimator
import com.tencent.calvaza.reader.container.extra.BestBookMarkUIDataWithExtras
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.container.extra.ReviewUIData
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.container.touch.MailTouch
import com.tencent.calvaza.reader.container.touch.ReviewInduceTouch
import com.tencent.calvaza.reader.container.touch.TTSHighlightTouch
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.touch.UrlTouch
import com.tencent.calvaza.reader.container.touch.toReviewList
import com.tencent.calvaza.reader.container.touchHandler.TurnPageConfig
import com.tencent.calvaza.reader.container.view.BackButtonContainer
import com.tencent.calvaza.reader.container.view.ReaderAnnotationPopup
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.container.view.ReaderReviewListPopup
import com.tencent.calvaza.reader.container.view.ReaderTopBar
import com.tencent.calvaza.reader.container.viewmodel.MyReviewsRangeUIData
import com.tencent.calvaza.reader.container.viewmodel.UIUnderLine
import com.tencent.calvaza.reader.container.viewmodel.UnderLineType
import com.tencent.calvaza.reader.domain.BitmapElement
import com.tencent.calvaza.reader.domain.DrawInfo
import com.tencent.calvaza.reader.domain.HitResult
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.domain.UnderlineType
import com.tencent.calvaza.reader.layout.PaintManager
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.reader.plugin.dictionary.DictionaryPlugin
import com.tencent.calvaza.reader.plugin.underline.UnderlineStyle
import com.tencent.calvaza.reader.plugin.underline.UnderlineTouch
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.storage.setting.PagePaddingManager
import com.tencent.calvaza.util.NotchUtil
import com.tencent.calvaza.util.ValidateHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass.WrEinkReadingAction

import java.lang.ref.WeakReference

import kotlin.math.max
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moai.core.utilities.deviceutil.Devices
import moai.core.watcher.Watchers

import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

import rx.Single
import rx.android.schedulers.AndroidSchedulers

import kotlin.jvm.JvmStatic

/**
 * It implements TouchInterface and TouchHandler.SuperDispatchTouchEvent so the touch handler can
 * reach both the logic path and the plain View dispatch. isEn picks the text paint whose size is
 * used to size the underline styles.
 */
class PageView(context: Context, readConfig: ReadConfigInterface, private var isEn: Boolean) : BasePageView(context, readConfig), TouchInterface, TouchHandler.SuperDispatchTouchEvent, PageViewInf, DrawViewCallback {

    /**
     * Page-number placement flags. onAfterDrawPage checks the center flag first, then the
     * pen-button flag, and otherwise aligns the number to the right content margin.
     */
    private var mIsDrawPageNumCenter: Boolean = false
    private var mIsDrawPageNumLeftPenButton: Boolean = false
    /**
     * Note popup, built lazily by initAnnotation only once actionHandler is set.
     */
    private var mAnnotation: ReaderAnnotationPopup? = null
    /**
     * Assigned in initGesture during construction and used with !! everywhere after that.
     */
    private var mTouchHandler: TouchHandler? = null
    /**
     * Recomputed on every page change; between changes only hideTitle can clear it.
     */
    private var mIsEnableDrawTitle: Boolean = false
    /**
     * drawLine reuses this Path for each underline, so no Path is allocated per segment.
     */
    private val mPath = Path()
    private val mBgPaddingVertical = getBgPaddingVertical(context)
    /**
     * Bookmark icon, loaded on the first bookmarked draw and kept afterwards.
     */
    private var mTempBookMark: Drawable? = null
    /**
     * The setter forwards the handler to the review, URL and mail touch helpers, so they act
     * through whichever handler was set last.
     */
    override var actionHandler: PageViewActionDelegate? = null
        set(value) {
            field = value
            mReviewTouch?.setReaderActionHandler(value)
            mUrlTouch.setReaderActionHandler(value)
            mMailTouch.setReaderActionHandler(value)
        }

    /**
     * Installs the bitmap element's redraw callback when the page changed or the element is not
     * set up yet. The callback invalidates, requests layout and sets isScaling, which onDraw
     * clears after the next draw. Pages without a full-page bitmap are left untouched.
     */
    private fun setFullPageCallback(isPageChange: Boolean) {
        page.fullPageBitmapElement?. let {
            if (isPageChange || !it.isSetup) {
                it.setup(object : BitmapElement.PageViewInterface {
                    override fun reDraw() {
                        invalidate()
                        requestLayout()
                        isScaling = true
                    }
                })
            }
        }
    }

    /**
     * Shared review list popup, created by the first showReview call and reused after that.
     */
    internal var mReaderReviewListPopup: ReaderReviewListPopup? = null
    /**
     * Set once by hideTopBottomMargin and read by the next initMargins call.
     */
    private var mIsHideTopBottomMargin: Boolean = false

    private var mIsEnableDrawPencilMode: Boolean = false
    /**
     * Text such as "5 / 120", built in the page setter. It stays null until a page is set whose
     * estimated total is not 1.
     */
    private var estimatePageString: String? = null
    /**
     * One-way flag set by hideHeaderAndFooter; when set, no page number is drawn.
     */
    private var isHideHeaderAndFooter: Boolean = false
    private val mBookMarkVisibilityHeight = resources.getDimensionPixelSize(R.dimen.horizontal_bookmark_show_height)
    private val mBookMarkMarginRight = resources.getDimensionPixelSize(R.dimen.reader_bookmark_margin_right)

    /**
     * Read-only access to the margins last computed by initMargins.
     */
    val pageViewContentRightMargin: Int
        get() = mContentRightMargin

    val pageViewContentLeftMargin: Int
        get() = mContentLeftMargin

    val pageViewContentTopMargin: Int
        get() = mContentTopMargin

    val pageViewContentBottomMargin: Int
        get() = mContentBottomMargin

    val textExcludeTranslate: List<Pair<String, Boolean>>
        get() = page.textExcludeTranslate

    /**
     * Touch helpers that all receive this view. The review helper is left out of the touch
     * candidates when the config forbids touching reviews.
     */
    private val mReviewTouch: ReviewInduceTouch? = ReviewInduceTouch(context, this)
    val underline: UnderlineTouch? = UnderlineTouch(context, this)
    /**
     * True while the full-page bitmap element reports that it handled the latest event;
     * interceptTouch also returns true then.
     */
    var isFullImgHandle: Boolean = false
        private set
    private val mUrlTouch = UrlTouch(this)
    private val mMailTouch = MailTouch(this)
    private val ttsHighLightTouch = TTSHighlightTouch(context, this)

    /**
     * Runs after the touch helper fields above are initialized, because initGesture passes them to
     * the TouchHandler. Moved above them, it would pass fields that are not yet set.
     */
    init {
        initGesture(readConfig)
    }

    /**
     * Selection state at the previous invalidate, compared there to detect a selection appearing
     * or disappearing.
     */
    private var lastInvalidateHasSelection: Boolean = false
    /**
     * True from a bitmap redraw request until the next onDraw finishes.
     */
    var isScaling: Boolean = false
        private set

    val isFullPageBitmapView: Boolean
        get() = page.fullPageBitmapElement != null

    /**
     * Requires actionHandler and throws when it is unset.
     */
    val fragment: CalvaZaFragment
        get() = actionHandler!!.fragment

    /**
     * The setter resets the review helper's data and builds estimatePageString from the cursor's
     * estimated position. For example, a zero-based position of 4 in a total of 120 gives "5 /
     * 120". When the total is 1 the old string is kept. This branch uses actionHandler with !!, so
     * a handler must be set before such a page is assigned.
     */
    override var page: Page
        get() = super.page
        set(value) {
            super.page = value
            mReviewTouch?.resetData()
            val totalEstimatePage = value.cursor?.totalEstimateCount
            if (totalEstimatePage != 1) {
                val cursor = actionHandler!!.cursor
                val currentEstimatePage = cursor.currentEstimatePage(
                        cursor.getChapterUidByPage(page.page),
                        page.page
                )
                estimatePageString = "${currentEstimatePage + 1} / $totalEstimatePage"
            }
        }

    /**
     * Left and right margins always add marginDelta. With top and bottom hidden, the content,
     * header and footer offsets are zero, so content starts at the view's top edge. Each companion
     * getter called here also updates its last* cache.
     */
    override fun initMargins() {
        if (mIsHideTopBottomMargin) {
            mContentLeftMargin = getContentLeftMargin(this) + marginDelta
            mContentRightMargin = getContentRightMargin(this) + marginDelta
            mContentTopMargin = 0
            mContentBottomMargin = 0
            mHeaderTopMargin = 0
            mFooterTopMargin = 0
        } else {
            mContentLeftMargin = getContentLeftMargin(this) + marginDelta
            mContentRightMargin = getContentRightMargin(this) + marginDelta
            mContentTopMargin = getContentTopMargin(this) + marginDelta
            mContentBottomMargin = getContentBottomMargin(this) + marginDelta
            mHeaderTopMargin = getHeaderMargin(this)
            mFooterTopMargin = getFooterMargin(this)
        }

        WRLog.log(Log.DEBUG, TAG, "PagePadding: initMargins mContentLeftMargin: $mContentLeftMargin")

    }

    /**
     * Draws each underline layer per paragraph with the canvas moved to the paragraph's origin in
     * the content area, so the rects from calculateLine are paragraph-relative. Book-name and
     * review lines use the dot paints. User, selection, TTS and auto-read lines use style 0 sized
     * by the text paint. Review lines need drawReview, and OTHER_REVIEW and BEST_MARK lines also
     * need the book not to hide reviews.
     */
    private fun drawAllLine(canvas: Canvas) {
     page.content.forEach { paragraph ->
            canvas.withTranslation((paragraph.x + mContentLeftMargin).toFloat(), (paragraph.y + mContentTopMargin).toFloat()) {
                paragraph.calculateLine(UnderlineType.BOOK_NAME_LINE, page.mTranslateMode) { rect, type, _ ->
                    drawLine(canvas, rect, PaintManager.bookNameUnderlineDotPaint)
                }
                paragraph.calculateLine(UnderlineType.USER_LINE, page.mTranslateMode) { rect, type, _ ->
                    UnderlineStyle.fromStyle(0).draw(canvas, rect!!, context, type, PaintManager.textPaint(isEn).textSize)
                }
                paragraph.calculateLine(UnderlineType.SELECT_LINE, page.mTranslateMode) { rect, type, _ ->
                    UnderlineStyle.fromStyle(0).draw(canvas, rect!!, context, type, PaintManager.textPaint(isEn).textSize)
                }
                paragraph.calculateLine(UnderlineType.TTS_LINE, page.mTranslateMode) { rect, type, _ ->
                    UnderlineStyle.fromStyle(0).draw(canvas, rect!!, context, type, PaintManager.textPaint(isEn).textSize)
                }
                paragraph.calculateLine(UnderlineType.AUTO_READ, page.mTranslateMode) { rect, type, _ ->
                    UnderlineStyle.fromStyle(0).draw(canvas, rect!!, context, type, PaintManager.textPaint(isEn).textSize)
                }
                if (readConfig.drawReview) {
                    paragraph.calculateLine(UnderlineType.MY_REVIEW, page.mTranslateMode) { rect, _, _ ->
                        drawLine(canvas, rect, PaintManager.underlineDotPaint)
                    }
                    if (!BookHelper.isHideReview(actionHandler!!.bookExtra)) {
                        paragraph.calculateLine(UnderlineType.OTHER_REVIEW, page.mTranslateMode) { rect, _, _ ->
                            drawLine(canvas, rect, PaintManager.underlineDotPaint)
                        }
                        paragraph.calculateLine(UnderlineType.BEST_MARK, page.mTranslateMode) { rect, _, _ ->
                            drawLine(canvas, rect, PaintManager.underlineDotPaint)
                        }
                    }
                }
            }
        }
    }

    /**
     * The range comes from highlightPosition[0] and highlightPosition[1], and every paragraph is
     * handed the same range. A null or empty array draws nothing.
     */
    private fun drawHighLight(canvas: Canvas) {
        val highlightPosition = page.highlightPosition
        if (highlightPosition != null && highlightPosition.isNotEmpty()) {
            page.content.forEach {
                canvas.withTranslation((it.x + mContentLeftMargin).toFloat(), (it.y + mContentTopMargin).toFloat()) {
                    it.drawSelectionBackground(this, highlightPosition[0], highlightPosition[1])
                }
            }
        }
    }


    /**
     * The line runs along the rect's bottom edge. For example, rect (10, 0, 90, 30) gives a
     * segment from (10, 30) to (90, 30).
     */
    private fun drawLine(canvas: Canvas, rect: Rect, dotPaint: Paint) {
        mPath.reset()
        mPath.moveTo(rect.left.toFloat(), rect.bottom.toFloat())
        mPath.lineTo(rect.right.toFloat(), rect.bottom.toFloat())
        canvas.drawPath(mPath, dotPaint)
    }

    /**
     * Review emphasis needs drawQuote. The quoted best mark is drawn whenever the handler returns
     * an id that matches a bookmarkId in the page's best-mark data.
     */
    private fun drawQuote(canvas: Canvas) {
        if (readConfig.drawQuote) {
            page.content.forEach { paragraph ->
                page?.pageReviews?.forEach {
                    canvas.withTranslation((paragraph.x + mContentLeftMargin).toFloat(), (paragraph.y + mContentTopMargin).toFloat()) {
                        paragraph.drawEmphasisBackground(this, it.startPos, it.endPos)
                    }
                }
            }
        }
        actionHandler?.getQuoteBestMarkId() ?. let { quoteBestMarkId ->
            page.content.forEach { paragraph ->
                page.pageBestMarkData?.forEach {
                    if (quoteBestMarkId == it.bestMarkContent.bookmarkId) {
                        canvas.withTranslation((paragraph.x + mContentLeftMargin).toFloat(), (paragraph.y + mContentTopMargin).toFloat()) {
                            paragraph.drawEmphasisBackground(this, it.startPos, it.endPos)
                        }
                    }
                }
            }
        }
    }

    /**
     * The early return exits the whole method. A page without search results touches no paragraph
     * and leaves the search show flag alone.
     */
    private fun drawSearchHighLight(canvas: Canvas) {
        if (readConfig.drawReview) {
            page.content.forEach {
                if (page.searchResultUIDataInPage.isNullOrEmpty()) {
                    return
                }

                // Records whether any result drew in this paragraph; the || keeps true once it is
                // seen.
                var isDrawSearch = false
                canvas.withTranslation((it.x + mContentLeftMargin).toFloat(), (it.y + mContentTopMargin).toFloat()) {
                    page.searchResultUIDataInPage?.forEach { searchResultUIData ->
                        isDrawSearch = it.drawSelectionBackground(this, searchResultUIData.startUiPositionInChar, searchResultUIData.endUiPositionInChar)
                                || isDrawSearch
                    }
                }
                val contentSearch = actionHandler!!.cursor.contentSearch
                // The flag is written only while it is not yet shown, so it becomes true once any
                // paragraph draws a result and later paragraphs cannot reset it. Example:
                // paragraph 1 draws nothing and writes false; paragraph 2 draws and writes true;
                // paragraph 3 is skipped.
                if (contentSearch != null && contentSearch.hasData() && !contentSearch.isShow()) {
                    contentSearch.setIsShow(isDrawSearch)
                }
            }
        }
    }

    /**
     * The base step runs first, and the underlines are then drawn on the same canvas.
     */
    override fun onBeforeDrawPage(canvas: Canvas, page: Page, drawInfo: DrawInfo?) {
        super.onBeforeDrawPage(canvas, page, drawInfo)
        drawAllLine(canvas)
    }

    /**
     * Overlays are drawn after the page in this order: title, page number, bookmark, quote
     * emphasis, search results, highlight. Later ones paint over earlier ones.
     */
    override fun onAfterDrawPage(canvas: Canvas, page: Page, drawInfo: DrawInfo?) {

        if (mIsEnableDrawTitle) {
            val headPaint = PaintManager.headerPaint
            val title = page.title
            var text = title
            // count is how many title characters fit across the content width.
            val count = headPaint.breakText(title, true, (width - mContentLeftMargin - mContentRightMargin).toFloat(), null)
            // Truncates only when more than two characters fit. A 30-character title with 20
            // fitting characters becomes its first 19 characters plus "...". With two or fewer
            // fitting, the full title is drawn.
            if (count < title.length && count > 2) {
                text = title.substring(0, count - 1) + "..."
            }

            // The x position clears the back button: 2dp plus the button size plus the left margin
            // and the global padding delta. It is never less than the content left margin.
            var dip = context.dip(2)
            dip += BackButtonContainer.getBackBottomSize(context).roundToInt()
            dip += getContentLeftMargin(this) + PagePaddingManager.pagePaddingSizeDelta
            // The baseline is the header margin minus the font descent, so the text's descent ends
            // on the header line.
            canvas.drawText(text,
                    maxOf(mContentLeftMargin.toFloat(), dip.toFloat()),
                    mHeaderTopMargin - headPaint.fontMetrics.descent,
                    PaintManager.headerPaint)

        }

        if (estimatePageString != null && !isHideHeaderAndFooter) {
            val baseLine = getPageNumBaseline(context, this@PageView)
            if (mIsDrawPageNumCenter) {
                val widthInCenter = (width - PaintManager.footerPaint.measureText(estimatePageString)) / 2
                canvas.drawText(estimatePageString!!, widthInCenter, baseLine, PaintManager.footerPaint)
            } else if (mIsDrawPageNumLeftPenButton) {
                // The number's right end sits 13dp plus the larger of 75sp and 75dp left of the
                // right content margin. The text width is subtracted so the number ends at that
                // point.
                var dip = (width - mContentRightMargin - context.dip(13) - max(context.sp(75), context.dip(75))).toFloat()
                val measureTextWidth = PaintManager.footerPaint.measureText(estimatePageString)
                dip -= measureTextWidth
                // Nothing is drawn on screens narrower than 533dp. In the e-ink launcher the
                // number is also skipped when either SFB device flag is set.
                if (Devices.getScreenWidth(context) >= context.dip(533)) {
                    if (ModuleContext.isEinkLauncher) {
                        if (!SFB.isOnyx && !SFB.isOnyxThirdGeneration) {
                            canvas.drawText(estimatePageString!!, dip, baseLine, PaintManager.footerPaint)
                        }
                    } else {
                        canvas.drawText(estimatePageString!!, dip, baseLine, PaintManager.footerPaint)
                    }
                }
            } else {
                // Right-aligned, so the text ends at the right content margin.
                val selWidth = (width - mContentRightMargin).toFloat() - PaintManager.footerPaint.measureText(estimatePageString)
                canvas.drawText(estimatePageString!!, selWidth, baseLine, PaintManager.footerPaint)
            }
        }

        // The bookmark icon is drawn only on bookmarked pages that do not hide it, and only in
        // horizontal layout.
        if (page.isBookmark && !page.isHideBookmark && !actionHandler!!.cursor.isLayoutVertically) {
            if (mTempBookMark == null) {
                mTempBookMark = QMUIDrawableHelper.getVectorDrawable(context, ReaderTopBar.getBookMarkDrawableResId(true))
                mTempBookMark?.run {
                    // mutate gives this view its own drawable state, so setting bounds here leaves
                    // other users of the same resource unchanged.
                    val drawable = mutate()
                    mTempBookMark = drawable
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                }
            }
            mTempBookMark?.run {
                val iconWidth = intrinsicWidth
                // Only x is shifted, so the icon sits at the top, with its right side
                // mBookMarkMarginRight from the view's right edge.
                canvas.withTranslation(x = (width - iconWidth - mBookMarkMarginRight).toFloat()) {
                    mTempBookMark?.run {
                        draw(canvas)
                    }
                }
            }
        }

        drawQuote(canvas)
        drawSearchHighLight(canvas)
        drawHighLight(canvas)
    }

    /**
     * Clears isScaling after each draw, so the flag covers only the draw that a bitmap redraw
     * requested.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        isScaling = false
    }

    /**
     * The full-page bitmap sees each event first, then the touch handler. The returned false is
     * ignored, because dispatchTouchEvent returns true itself.
     */
    override fun onLogicTouchEvent(event: MotionEvent): Boolean {
        onPageViewTouch(event)
        mTouchHandler!!.onLogicTouchEvent(event)
        return false
    }

    /**
     * Skipped inside a vertically scrolling container. When the bitmap stops handling (true on the
     * previous event, false now) while past a horizontal boundary, a made-up ACTION_CANCEL is sent
     * through dispatchTouchEvent, so the touch handler also receives a cancel.
     */
    private fun onPageViewTouch(event: MotionEvent) {
        page.fullPageBitmapElement?. let {
            val parent = parent
            if (parent is BasePageContainer && parent.isVerticalScroll) {
                return
            }
            val wasFullImgHandle = isFullImgHandle
            isFullImgHandle = it.onTouch(event)

            if(wasFullImgHandle && !isFullImgHandle && it.isOverHorizontalBoundary ){
                val event = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                dispatchTouchEvent(event)
            }
        }
    }

    /**
     * Click points are converted to content coordinates for hitMark, and interceptClick runs only
     * when hitMark returns false. A long click closes the note popup and does not consume the
     * event.
     */
    private fun initGesture(readConfig: ReadConfigInterface) {
        val gestureDetector = ReaderGestureDetector(context, "PageView")
        gestureDetector.setReaderGesture(object : ReaderGestureDetector.ReaderGesture() {
            override fun onClick(e: MotionEvent): Boolean {
                return hitMark(e.x.toInt() - mContentLeftMargin, e.y.toInt() - mContentTopMargin)
                        || interceptClick(this@PageView, e)
            }

            override fun onLongClick(ev: MotionEvent): Boolean {
                hideAnnotation()
                return false
            }
        })
        mTouchHandler = TouchHandler()
        // Candidates are set in this order. Without review touching, the child-view wrapper and
        // the review helper are left out.
        if (!readConfig.canTouchReview) {
            mTouchHandler!!.setCandidates(ttsHighLightTouch, underline, mUrlTouch, mMailTouch, gestureDetector)
        } else {
            mTouchHandler!!.setCandidates(TouchHandler.WrapChildrenView(this), ttsHighLightTouch, mReviewTouch, underline, mUrlTouch, mMailTouch, gestureDetector)

        }
    }


    /**
     * Built once, and only after actionHandler is set; dismissing it redraws the page.
     * checkResumeAutoRead(16) runs at creation, using the same 16 that showAnnotation passes to
     * checkPauseAutoRead.
     */
    private fun initAnnotation() {
        if (mAnnotation == null && actionHandler != null) {
            mAnnotation = ReaderAnnotationPopup(context, actionHandler!!, this)
            mAnnotation?.setOnDismissListener {
                invalidate()
            }
            actionHandler?.checkResumeAutoRead(16)
        }
    }

    /**
     * x and y are relative to the content area. Returns true when a hit type was handled, and
     * false for no hit, an unhandled type or an image tapped at an edge. An edge tap needs edge
     * turning on, horizontal and single-page layout, and x left of leftEdgeClickOffset or right of
     * content width minus rightEdgeClickOffset. With content width 1000 and offsets of 80, x < 80
     * or x > 920 counts as an edge. Only images check it.
     */
    private fun hitMark(x: Int, y: Int): Boolean {
        val hitResult = page.getHitResult(x, y)
        var isEdgeClick = page.cursor.readConfig().openEdgeClickTurnPage
                && !page.cursor.readConfig().isLayoutVertically
                && actionHandler?.pageContainer?.isDoublePageLayout == false
                && (x < TurnPageConfig.leftEdgeClickOffset || x > width - mContentLeftMargin - mContentRightMargin - TurnPageConfig.rightEdgeClickOffset)
        if (hitResult != null) {
            when (hitResult.type) {
                HitResult.HitType.IMAGE -> {
                    if (!isEdgeClick) {
                        // The safe cast gives null when extra is not a list.
                        actionHandler?.showImage(hitResult.extra as? List<Slider.PhotoInfo>)
                    } else {
                        return false
                    }
                }
                HitResult.HitType.URL_LINK -> actionHandler!!.clickLink(hitResult.extra as String)
                HitResult.HitType.ANCHOR -> {
                    actionHandler!!.clickAnchor(hitResult.extra as String)
                    BusLog.Reading.contentPage.report(WrEinkReadingAction.click_annotation_jump,"book_id:"+this.actionHandler!!.bookId)
                }
                HitResult.HitType.AUDIO -> {
                    actionHandler!!.playAudio(hitResult.extra as String)
                }
                HitResult.HitType.VIDEO -> {
                    actionHandler!!.playVideo(hitResult.extra as String)
                }
                HitResult.HitType.NOTE -> {
                    // Note anchor: the character position is converted to content coordinates,
                    // shifted by the margins into view coordinates, then moved down by half the
                    // character rect's height.
                    val displayRect = Rect()
                    page.position2Coordinate(hitResult.uiPosInChar, displayRect)
                    displayRect.offset(mContentLeftMargin, mContentTopMargin + (displayRect.bottom - displayRect.top) / 2)
                    showAnnotation(displayRect, hitResult.extra as String)
                    BusLog.Reading.contentPage.report(WrEinkReadingAction.click_annotation, "book_id:" + this.actionHandler!!.bookId)

                }
                HitResult.HitType.SCHEME -> SchemeHandler.DefaultHandler(context).handleScheme(hitResult.extra as String)
                HitResult.HitType.BOOK_FOOT -> actionHandler!!.onClickBookFoot(hitResult.extra as BookFoot)
                HitResult.HitType.CHAPTER_LIKE -> actionHandler!!.likeChapter(this@PageView, chapterUid)
                HitResult.HitType.CHAPTER_COMMENT -> {
                    // Opens the review list when the helper shows one; otherwise it asks the
                    // handler to write a chapter review.
                    if (!mReviewTouch!!.showReviewPopupList(true)) {
                        actionHandler!!.onWriteReviewListener(this@PageView, true)
                    }
                }
                HitResult.HitType.REFERENCE -> {
                    DictionaryPlugin.showReaderDicPopup(this@PageView, hitResult.extra as Reference)
                    return true
                }
                // Adds the book and reports it only when it is not already on the shelf. A
                // repeated tap still returns true.
                HitResult.HitType.ADD_TO_SHELF -> {
                    actionHandler!!. run {
                        if (!isBookInMyShelf()) {
                            addBookInMyShelf(true, true, null)
                            BusLog.Reading.contentPage.report(WrEinkReadingAction.click_chapter_page_add_to_bookshelf, "book_id:" + this.bookId + "&" + "chapter:" + currentChapterUid)
                        }
                    }
                }
                else -> return false
            }
            return true
        }
        return false
    }

    /**
     * While the review popup shows, these key handlers step its bottom bar and return true to
     * consume the key; otherwise they return false.
     */
    fun handleOnKeycodeUp(): Boolean {
        if (mReaderReviewListPopup != null && mReaderReviewListPopup!!.isShowing) {
            mReaderReviewListPopup!!.bottomBar.performPrevious()
            return true
        }
        return false
    }

    fun handleOnKeycodeDown(): Boolean {
        if (mReaderReviewListPopup != null && mReaderReviewListPopup!!.isShowing) {
            mReaderReviewListPopup!!.bottomBar.performNext()
            return true
        }
        return false
    }

    fun hideActionView() {
        underline?.hideActionView()
    }

    /**
     * Returns whether a showing popup was dismissed.
     */
    fun hideAnnotation(): Boolean {
        var hasHide = false
        if (mAnnotation != null && mAnnotation!!.isShowing) {
            mAnnotation!!.dismiss()
            hasHide = true
        }
        return hasHide
    }

    fun hideReviewInduce() {
        mReaderReviewListPopup?.dismiss()
    }

    /**
     * Can only turn the title off; the next onPageChange recomputes it.
     */
    fun hideTitle(hide: Boolean) {
        mIsEnableDrawTitle = mIsEnableDrawTitle && !hide
    }


    override fun cancel() {
        mTouchHandler!!.cancel()
    }

    override fun recycle() {
        // no-op
    }

    fun canScrollLeft(): Boolean = page.fullPageBitmapElement?.canScrollLeft() ?: false
    fun canScrollRight(): Boolean = page.fullPageBitmapElement?.canScrollRight() ?: false

    /**
     * Consumes every event. The View's own dispatch runs only when the touch handler calls
     * superDispatchTouchEvent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        onLogicTouchEvent(ev)
        return true
    }

    /**
     * Each layout pass posts the underline helper's quick action menu setup 500 ms later.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        page
        postDelayed({ this.underline?.initQuickActionMenu() }, 500)
    }

    /**
     * Also intercepts while the full-page bitmap handles the gesture.
     */
    override fun interceptTouch(ev: MotionEvent): Boolean {
        return mTouchHandler!!.interceptTouch(ev) || isFullImgHandle
    }

    override fun superDispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun invalidate() {
        val manufacturer = Build.MANUFACTURER
        // Marker invalidations for these vendors when a selection appears or disappears
        if (manufacturer == "Boyue" || manufacturer == "Haoqing") {
            if (!lastInvalidateHasSelection && page.selection.hasSelection()) {
                super.invalidate(-2021, -2021, -2021, -2021)
            } else if (!page.selection.hasSelection() && lastInvalidateHasSelection) {
                super.invalidate(-2020, -2020, -2020, -2020)
            }
        }
        super.invalidate()
        // Stored after invalidating, so the next call compares against this state.
        lastInvalidateHasSelection = page.selection.hasSelection()
    }

    /**
     * Uses the page padding type from the config of the page's chapter. Falls back to the global
     * delta when the cursor, chapter index or config is missing.
     */
    val marginDelta: Int
        get() {
            val result = page.cursor?.getChapterIndex(page.chapterUid)?.run {
                config?.run {
                    PagePaddingManager.getPagePaddingSizeDelta(pagePaddingType)
                }
            }
            if (result == null) {
                return PagePaddingManager.pagePaddingSizeDelta
            } else {
                return result
            }
        }

    fun setIsDrawPageNumCenter(show: Boolean) {
        mIsDrawPageNumCenter = show
    }

    fun setIsDrawPageNumLeftPenButton(show: Boolean) {
        mIsDrawPageNumLeftPenButton = show
    }

    /**
     * A reference range is set on each paragraph whose [posInChar, endPosInChar] holds its offset,
     * with both ends inclusive; only the start offset is checked. Null or empty references or
     * content skip all work.
     */
    private fun referenceRefreshData() {
        val references = page.reference
        val content = page.content
        if (references == null || references.isEmpty() || content == null || content.isEmpty()) {
            return
        }
        for (reference in references) {
            for (paragraph in content) {
                for (pos in reference.ranges) {
                    if (pos.offset >= paragraph.posInChar() && pos.offset <= paragraph.endPosInChar()) {
                        paragraph.setReference(pos.offset, pos.len, reference)
                    }
                }
            }
        }
    }

    /**
     * Rebuilds references, review data and underline data. With drawReview off, review data still
     * refreshes when the popup holds chapter review data.
     */
    fun refreshExtra() {
        referenceRefreshData()

        if (readConfig.drawReview) {
            WRLog.log(Log.DEBUG, TAG, "mBestMarkTouch refreshData")
            mReviewTouch!!.refreshData(mReaderReviewListPopup?.mIsChapterReviewData ?: false)
        } else if (mReaderReviewListPopup?.mIsChapterReviewData == true) {
            mReviewTouch!!.refreshData(true)
        }

        WRLog.log(Log.DEBUG, TAG, "underline refreshData")
        underline!!.refreshData()
    }

    fun refreshReviewInduce() {
        if (isShowReviewInduce) {
            mReaderReviewListPopup!!.refresh()
        }
    }

    override fun resetTouch() {
        mTouchHandler?.resetTouch()
    }

    /**
     * Must run on the main thread. Clears every paragraph's line type, rebuilds the extras and
     * redraws. A page that is not initialized is logged and left as it is.
     */
    override fun invalidateExtra() {
        ValidateHelper.mainThread()
        if (page.isInit) {
            resetExtra()
            refreshExtra()
            reDraw()
        } else {
            WRLog.log(Log.ERROR, TAG, "invalidateExtra failed because of getPage() is null")
        }
    }

    /**
     * Clears from each paragraph's first character to its last. For example, posInChar 100 with
     * length 50 covers 100 to 149.
     */
    private fun resetExtra() {
        for (paragraph in page.content) {
            paragraph.setLineType(paragraph.posInChar(), paragraph.posInChar() + paragraph.lengthInChar() - 1, UnderlineType.NONE,
                    0, TranslateMode.NONE_TRANSLATE)
        }
    }

    /**
     * Runs when the view disappears, so the next display starts from the reset zoom.
     */
    private fun resetFullPageView() {
        page.fullPageBitmapElement?.let {
            it.resetZoom()
            invalidate()
            requestLayout()
        }
    }

    /**
     * The title shows unless the page opens a chapter, carries KOL reviews or the layout is
     * vertical. Whether the page number changed decides if setFullPageCallback reinstalls the
     * redraw callback.
     */
    override fun onPageChange(oldPage: Page, newPage: Page) {
        super.onPageChange(oldPage, newPage)
        refreshExtra()
        mIsEnableDrawTitle = !newPage.cursor.isChapterFirstPage(newPage.pageNum)
                && newPage.kolReviewInPage.isNullOrEmpty()
                && !newPage.cursor.isLayoutVertically
        setFullPageCallback(oldPage.page != newPage.page)
    }

    override fun onPageViewDisappear() {
        resetFullPageView()
    }

    /** The page's chapter text between two char positions (as a selection gives them). */
    fun substringContent(startPos: Int, endPos: Int): String {
        return page.cursor.getContentInChar(page.chapterUid, startPos, endPos, false)
    }

    /**
     * content, abs, chapterTitle, htmlContent and requestId are forced non-null with !!, so a null
     * throws. Returns null when there is no review helper.
     */
    fun insertReview(startPos: Int, endPos: Int, content: String?, abs: String?, chapterTitle: String?, chapterIdx: Int,
                     secretType: Int, atUserVids: List<String>?, topicRanges: List<String>?, star: Int,
                     htmlContent: String?, requestId: String?, translate: CSS.WrTranslate? = null): Review? {
        return mReviewTouch?.insertReview(startPos, endPos, content!!, abs!!, chapterTitle!!, chapterIdx, secretType,
                atUserVids, topicRanges, star, htmlContent!!, requestId!!, translate)
    }

    /**
     * Quick actions appear only when a frame rect is given.
     */
    fun showBestMark(frameRect: Rect?, bestBookMarkUIData: BestBookMarkUIDataWithExtras) {
        val reviewList = ArrayList<Review>(bestBookMarkUIData.reviews?.size ?: 0)
        bestBookMarkUIData.reviews?.let {
            it.forEach { uiData ->
                reviewList.add(uiData.review)
            }
        }
        showReview(frameRect, reviewList,
                bestBookMarkUIData.startPos, bestBookMarkUIData.endPos, null, false, frameRect != null)
    }

    /**
     * Both overloads open the popup without an anchor or underline, with quick actions on.
     */
    fun showMyReviews(reviewsInPos: ReviewUIData) {
        showReview(null, reviewsInPos.toReviewList(), reviewsInPos.startPos, reviewsInPos.endPos, null, false, true)
    }

    fun showMyReviews(reviewsInPos: MyReviewsRangeUIData) {
        showReview(null, reviewsInPos.prefixMyReview, reviewsInPos.startPos, reviewsInPos.endPos, null, false, true)
    }

    /**
     * The fetch runs on GlobalScope off the main thread, and the popup then opens on the main
     * dispatcher. hasMore is true only for REVIEW or BOOKMARK_REVIEW underlines whose fetched
     * hasMore equals 1.
     */
    fun showUnderLineReview(underline: UIUnderLine) {
        WRLog.log(Log.INFO, TAG, "click underLine:$underline")
        GlobalScope.launch {
            val underLineReview = page.cursor.reviewAction?.getUnderLineReview(page.chapterUid, underline.range)
            val reviews = underLineReview?.reviews.orEmpty()
            underline.syncReview = true
            underline.hasMore = (underline.type == UnderLineType.REVIEW.ordinal || underline.type == UnderLineType.BOOKMARK_REVIEW.ordinal) && underLineReview?.hasMore == 1
            GlobalScope.launch(Dispatchers.Main) {
                showReview(null, reviews, underline.startPos, underline.endPos, underline, false)
            }
        }

    }

    /**
     * Collects each item's review; quick actions appear only when frameRect is given.
     */
    fun showReviewWithUIData(frameRect: Rect?, reviewListInPos: MutableList<ReviewUIData>, startPos: Int, endPos: Int, underline: UIUnderLine?) {
        val list = ArrayList<Review>()
        reviewListInPos.forEach { list.add(it.review) }
        showReview(frameRect, list, startPos, endPos, underline, false, frameRect != null)
    }


    fun hideHeaderAndFooter() {
        isHideHeaderAndFooter = true
    }

    override fun hideTopBottomMargin() {
        mIsHideTopBottomMargin = true
    }

    /**
     * Quick actions follow whether frameRect is set.
     */
    fun showReview(frameRect: Rect?, reviews: List<Review>, startPos: Int, endPos: Int, underline: UIUnderLine?,
                   chapterReview: Boolean) {
        showReview(frameRect, reviews, startPos, endPos, underline, chapterReview, frameRect != null)
    }

    /**
     * The popup is built on the first call, so its constructor gets that call's showQuickAction;
     * later calls set it through the property. Each call replaces actionListener, so a sent review
     * uses this call's startPos and endPos. show runs only when the popup is not already showing.
     */
    fun showReview(anchorFrame: Rect?, reviewList: List<Review>, startPos: Int, endPos: Int,
                           underLine: UIUnderLine?, isChapterReviewData: Boolean, showQuickAction: Boolean) {
        if (mReaderReviewListPopup == null) {
            mReaderReviewListPopup = ReaderReviewListPopup(context, showQuickAction).also {
               // On dismiss: reset the review touch state; when the action bar is hidden, go
               // fullscreen and hide the list; clear the highlight through the handler, or on the
               // page without one; resume auto read with 8; then redraw. The show listener pauses
               // with the same 8.
               it.onDismiss {
                    mReviewTouch?.resetStatus()
                   actionHandler?.run {
                       if (!actionHandler!!.isActionBarShow()) {
                           Watchers.of(ReaderWatcher::class.java).fullscreen(true)
                           actionHandler!!.hideReviewPopListPop()
                       }
                   }
                    if(actionHandler != null){
                        actionHandler!!.setHighlightPosition(this@PageView, null)
                    }else{
                        page.setHighlightPosition(null)
                    }
                    actionHandler?.checkResumeAutoRead(8)
                    invalidate()
                }
                it.setOnShowListener {
                    actionHandler?.checkPauseAutoRead(8)
                }
            }
        }
        mReaderReviewListPopup?.also { readerReviewListPopup ->
            readerReviewListPopup.showQuickAction = showQuickAction
            readerReviewListPopup.setReviewPos(this, startPos, endPos)
            readerReviewListPopup.actionListener = object : ReaderReviewListPopup.ActionListener {
                override fun goProfile(user: User) {
                    actionHandler!!.gotoProfile(user)
                }

                override fun goReviewDetail(review: Review, scrollToComment: String?) {
                    actionHandler!!.gotoReviewDetail(review, scrollToComment)
                }

                override fun onSendClick(content: String, secretType: Int) {
                    // Runs the insert on the background scheduler. Any error becomes false, so the
                    // popup refreshes only when insertReview returns normally.
                    Single.create<Boolean> { subscriber ->
                                var contentInChar = ""
                                val splitRealPage = page
                                var realChartPos = startPos
                                val endRealChartPos = endPos
                                // A start of -1 means the page's first character position.
                                if (realChartPos == -1) {
                                    realChartPos = splitRealPage.intervalInChar()[0]
                                }
                                val cursor = splitRealPage.cursor
                                // An end of -2 inserts with no quoted text. An end of -1 takes
                                // start and text from the page summary, and keeps the defaults
                                // when that is null. Any other end reads the chapter text from
                                // start to end.
                                if (endRealChartPos != -2) {
                                    if (endRealChartPos == -1) {
                                        actionHandler!!.getCompletePageSummary(this@PageView)?.also {
                                            realChartPos = it.first
                                            contentInChar = it.second
                                        }
                                    } else {
                                        contentInChar = cursor.getContentInChar(splitRealPage.chapterUid,
                                                realChartPos, endRealChartPos, true)
                                    }
                                }
                                val chapter = actionHandler!!.cursor.getChapter(splitRealPage.chapterUid)
                                // A missing chapter gives index Int.MIN_VALUE and an empty title.
                                val idx = chapter?.chapterIdx ?: Int.MIN_VALUE
                                val title = if (chapter != null) chapter.title else ""

                                insertReview(realChartPos, endRealChartPos, content,
                                        contentInChar,
                                        title, idx, secretType, null, null, 0, "", "",
                                        cursor.hasTranslateContent(splitRealPage.chapterUid, realChartPos, endRealChartPos)
                                )
                                subscriber.onSuccess(true)
                            }
                            .onErrorResumeNext(Single.just(false))
                            .subscribeOn(WRSchedulers.background())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                if (it) {
                                    readerReviewListPopup.refresh()
                                }
                            }, {
                                WRLog.log(Log.ERROR, TAG, "onSendClick failed", it)
                            })
                }

                override fun onSecretStateChange(secretType: Int) {}

                override fun goToReadOnlyBestMark(bookId: String, chapterUid: Int, bestMark: RangedBestMarkContent) {
                    mReaderReviewListPopup!!.dismiss()
                    actionHandler!!.gotoOnlyReadBestMark(bookId, chapterUid, bestMark)
                }
            }
            readerReviewListPopup.anchorFrame = anchorFrame
            if (underLine != null) {
                readerReviewListPopup.setUnderLineReview(reviewList, underLine)
            } else {
                readerReviewListPopup.setReviewList(reviewList)
            }
            readerReviewListPopup.bookId = page.bookId
            readerReviewListPopup.mIsChapterReviewData = isChapterReviewData
            if (!readerReviewListPopup.isShowing) {
                // Anchors on the parent when attached, otherwise on this view, and then tells the
                // handler the list is shown.
                readerReviewListPopup.show(if (parent != null) parent as View else this)
                actionHandler!!.showReviewPopListPop()
            }
        }

        // Redraws so the page reflects the popup state just set.
        invalidate()
    }


    /**
     * Shown only when attached to a parent; pauses auto read with 16 and redraws.
     */
    fun showAnnotation(displayRect: Rect?, text: String?) {
        initAnnotation()
        if (mAnnotation != null && parent != null) {
            mAnnotation!!.setText(text)
            mAnnotation!!.anchorRect = displayRect
            mAnnotation!!.show(this@PageView, parent as View)
            actionHandler?.checkPauseAutoRead(16)
            invalidate()
        }
    }

    /**
     * False while no popup exists yet.
     */
    val isShowReviewInduce: Boolean
        get() = mReaderReviewListPopup?.isShowing ?: false


    val isShowingActionView: Boolean
        get() = underline != null && underline.isShowingActionView

    fun showPencilMode(show: Boolean) {
        mIsEnableDrawPencilMode = show
    }

    /**
     * KOL authors skip the chapter element and always use the review helper. Otherwise, when the
     * page has a chapter element, it gets a step animator that holds this view only weakly.
     */
    fun setDirectWriteReviewHappen() {
        val chapterFunElement = if (actionHandler!!.isKolAuthor()) null else page.chapterFunElement
        if (null != chapterFunElement) {
            chapterFunElement.setWriteReviewButtonAnimator(
                    ReaderStepAnimator(WeakReference<View>(this), 300L, 320L)
            )
        } else {
            mReviewTouch?.setDirectWriteReviewHappen(true)
        }
    }

    /**
     * A showing popup that is not listing an underline's reviews is cleared and dismissed.
     * Otherwise the reviews are fetched again off the main thread and set on the main dispatcher.
     * Nothing happens when no popup shows.
     */
    public fun updateUnderLine(underline: UIUnderLine) {
        mReaderReviewListPopup?.also {
            if (it.isShowing) {
                if (!it.isShowUnderLineReview()) {
                    it.setReviewList(null)
                    it.dismiss()
                    return
                }
                GlobalScope.launch {
                    val underLineReview = page.cursor.reviewAction?.getUnderLineReview(page.chapterUid, underline.range)
                    val reviews = underLineReview?.reviews.orEmpty()
                    withContext(Dispatchers.Main) {
                        mReaderReviewListPopup?.setUnderLineReview(reviews, underline)
                    }
                }
            }
        }
    }

    /**
     * A null or empty list clears and dismisses a showing popup.
     */
    fun updateReviews(reviewList: List<Review>?) {
        mReaderReviewListPopup?.also {
            if (it.isShowing) {
                if (!reviewList.isNullOrEmpty()) {
                    it.setReviewList(reviewList)
                } else {
                    it.setReviewList(null)
                    it.dismiss()
                }
            }
        }
    }

    /**
     * Same as updateReviews, taking each item's review.
     */
    fun updateReview(reviewList: List<ReviewUIData>?) {
        mReaderReviewListPopup?.also {
            if (it.isShowing) {
                if (!reviewList.isNullOrEmpty()) {
                    var newReviewList = ArrayList<Review>()
                    reviewList.forEach { newReviewList.add(it.review) }
                    it.setReviewList(newReviewList)
                } else {
                    it.setReviewList(null)
                    it.dismiss()
                }
            }
        }
    }

    /**
     * Replaces a showing list with the best mark's reviews, or an empty list when there are none.
     * The popup stays open even then.
     */
    fun updateBestMark(bestBookMarkUIData: BestBookMarkUIDataWithExtras) {
        mReaderReviewListPopup?.also {
            if (it.isShowing) {
                val reviews=bestBookMarkUIData.reviews
                val count=(reviews?.size?:0)+1
                val reviewList = ArrayList<Review>(count)
                reviews?.forEach {
                    reviewList.add(it.review)
                }
                WRLog.log(Log.DEBUG,TAG,"setReviewList")
                mReaderReviewListPopup?.setReviewList(reviewList)
            }
        }
    }

    /**
     * Draws the page number right-aligned 100px above the bottom, plus 5px bars along the top and
     * bottom edges. pageViewInf must be a View, or the cast throws.
     */
    class PageSeparatorOn : FeaturePageSeparator {
        override fun draw(canvas: Canvas, pageViewInf: PageViewInf) {
            val view = pageViewInf as View
            val width = view.width.toFloat()
            val height = view.height
            val pageNumber = pageViewInf.page.page.toString()
            canvas.drawText(pageNumber, width - PaintManager.footerPaint.measureText(pageNumber), height - 100f, PaintManager.footerPaint)
            canvas.drawRect(0f, 0f, width, 5f, PaintManager.footerPaint)
            canvas.drawRect(0f, height - 5f, width, height.toFloat(), PaintManager.footerPaint)
        }
    }

    /**
     * The last* fields hold the value from the latest call to the matching margin getter, from any
     * view or activity.
     */
    companion object {
        private const val TAG = "PageView"
        @JvmStatic
        var lastContentTopMargin: Int = 0
            private set
        @JvmStatic
        var lastContentBottomMargin: Int = 0
            private set
        @JvmStatic
        var lastContentRightMargin: Int = 0
            private set
        @JvmStatic
        var lastContentLeftMargin: Int = 0
            private set

        /**
         * The left/right margin from resources, which all four left and right getters start from.
         */
        private fun getLeftRightMargin(resource: Resources): Int {
            return resource.getDimensionPixelSize(R.dimen.book_view_left_right_margin)
        }

        fun getBgPaddingVertical(context: Context):Int{
            return context.resources.getDimensionPixelSize(R.dimen.reader_review_induce_bg_padding_vertical)
        }

        /**
         * The View overloads call the NotchUtil methods ending in 1 on the view; the Activity
         * overloads call the activity versions. Each adds the notch offset to the resource margin
         * and stores the sum.
         */
        @JvmStatic
        fun getContentLeftMargin(view: View): Int {
            return (getLeftRightMargin(view.resources) + NotchUtil.instance.getReaderNotchOffsetLeft1(view, view.resources.getDimensionPixelSize(com.tencent.qbar.R.dimen.book_view_notch_extra_delta))).also {
                lastContentLeftMargin = it
            }
        }

        fun getContentLeftMargin(activity: Activity): Int {
            return (getLeftRightMargin(activity.resources) + NotchUtil.instance.getReaderNotchOffsetLeft(activity, activity.resources.getDimensionPixelSize(com.tencent.qbar.R.dimen.book_view_notch_extra_delta))).also {
                lastContentLeftMargin = it
            }
        }

        @JvmStatic
        fun getContentRightMargin(view: View): Int {
            return (getLeftRightMargin(view.resources) + NotchUtil.instance.getReaderNotchOffsetRight1(view)).also {
                lastContentRightMargin = it
            }
        }

        fun getContentRightMargin(activity: Activity): Int {
            return (getLeftRightMargin(activity.resources) + NotchUtil.instance.getReaderNotchOffsetRight(activity, activity.resources.getDimensionPixelSize(com.tencent.qbar.R.dimen.book_view_notch_extra_delta))).also {
                lastContentRightMargin = it
            }
        }

        @JvmStatic
        fun getContentTopMargin(view: View): Int {
            return (view.resources.getDimensionPixelSize(R.dimen.book_view_top_margin) + NotchUtil.instance.getReaderNotchOffsetTop1(view, view.resources.getDimensionPixelSize(com.tencent.qbar.R.dimen.book_view_notch_extra_delta))).also {
                lastContentTopMargin = it
            }
        }


        fun getContentTopMargin(activity: Activity): Int {
            return (activity.resources.getDimensionPixelSize(R.dimen.book_view_top_margin) + NotchUtil.instance.getReaderNotchOffsetTop(activity, activity.resources.getDimensionPixelSize(com.tencent.qbar.R.dimen.book_view_notch_extra_delta))).also {
                lastContentTopMargin = it
            }
        }

        @JvmStatic
        fun getContentBottomMargin(view: View): Int {
            return (view.resources.getDimensionPixelSize(R.dimen.book_view_bottom_margin) + NotchUtil.instance.getReaderNotchOffsetBottom1(view, view.resources.getDimensionPixelSize(com.tencent.qbar.R.dimen.book_view_notch_extra_delta))).also {
                lastContentBottomMargin = it
            }
        }

        fun getContentBottomMargin(activity: Activity): Int {
            return (activity.resources.getDimensionPixelSize(R.dimen.book_view_bottom_margin) + NotchUtil.instance.getReaderNotchOffsetBottom(activity, activity.resources.getDimensionPixelSize(com.tencent.qbar.R.dimen.book_view_notch_extra_delta))).also {
                lastContentBottomMargin = it
            }
        }


        /**
         * Header and footer margins add the same top or bottom notch offset but do not update the
         * caches.
         */
        fun getHeaderMargin(view: View): Int {
            return (view.resources.getDimensionPixelSize(R.dimen.book_view_header_margin) + NotchUtil.instance.getReaderNotchOffsetTop1(view, view.resources.getDimensionPixelSize(com.tencent.qbar.R.dimen.book_view_notch_extra_delta)))
        }

        fun getFooterMargin(view: View): Int {
            return (view.resources.getDimensionPixelSize(R.dimen.book_view_footer_margin) + NotchUtil.instance.getReaderNotchOffsetBottom1(view, view.resources.getDimensionPixelSize(com.tencent.qbar.R.dimen.book_view_notch_extra_delta)))
        }

        /**
         * The baseline is the center line plus half the footer text height minus the footer
         * descent. With center 930, ascent -19 and descent 5, it is 930 + 12 - 5 = 937.
         */
        fun getPageNumBaseline(context: Context, view: View): Float {
            return getPageNumCenterLine(context, view) + ((PaintManager.footerPaint.fontMetricsInt.descent - PaintManager.footerPaint.fontMetricsInt.ascent) / 2 - PaintManager.footerPaint.fontMetrics.descent)
        }

        /**
         * Distance from the page-number descent line to the view bottom.
         */
        fun getPageNumBottomMargin(context: Context, view: View): Float {
            return view.height - (getPageNumBaseline(context, view) + PaintManager.footerPaint.fontMetricsInt.descent)
        }

        /**
         * Centers the footer text in a background whose height is twice the padding plus the font
         * size. Example: height 1000, footer margin 60, padding 8, font size 20, text height 24,
         * descent 5 give bgHeight 36 and centerLine 1000 - 60 + 8 - 6 - 5 = 937; the result is 937
         * - (12 - 5) = 930. The integer divisions drop halves.
         */
        fun getPageNumCenterLine(context: Context, view: View): Float {
            val viewHeight=view.height
            val mBgPaddingVertical = getBgPaddingVertical(context)
            val footerMargin= getFooterMargin(view)
            val paint = PaintManager.reviewInduceTextPaint
            val textHeight = paint.fontMetricsInt.descent - paint.fontMetricsInt.ascent
            val bgHeight = mBgPaddingVertical * 2 + FontSizeManager.toFontSize(paint.textSize).toInt()

            val centerLine = viewHeight + 0f - footerMargin + mBgPaddingVertical - (bgHeight - textHeight) / 2 -
                    paint.fontMetricsInt.descent
            return centerLine - (textHeight / 2 - paint.fontMetrics.descent)
        }

        /**
         * Bottom margin for text of the given size centered on the page-number line.
         */
        fun getTextBottomMargin(context: Context, view: View, textSize: Float): Float {
            val pageNumBottomMargin = getPageNumCenterLine(context, view)
            return view.height - pageNumBottomMargin - textSize / 2
        }

        /**
         * Distance from the view bottom up to the page-number center line.
         */
        fun getViewBottomMarginCenterWithPageNum(context: Context, view: View): Float {
            return view.height - getPageNumCenterLine(context, view)
        }
    }
}
