/*
 * Hosts the reader's page container together with a pull-down bookmark bar, a foot bar, a top
 * shadow, reading-progress tips and a full-screen handwriting layer, and keeps them positioned
 * relative to each other as the page is dragged. Touches pass from dispatchTouchEvent to
 * TouchHandler, whose candidates come from subclasses. The edge callbacks doOffsetView,
 * onTouchMoveAtEdge and onScrollEnd then move the container and bars, while the gesture detector
 * turns horizontal flings into page turns and upward flings into showing the toolbars. A temporary
 * bookmark icon is painted over the container in drawChild while its flag is set. Review writing
 * and comment replies share one WriteReviewPopup, and many UI hooks are empty open methods for
 * subclasses.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.INotchInsetConsumer
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout
import com.tencent.calvaza.book.QuickJumpRecord
import com.tencent.calvaza.book.isUpload
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureUseNewPageContainer
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.action.SearchResultAction
import com.tencent.calvaza.reader.container.catalog.CatalogContainer
import com.tencent.calvaza.reader.container.catalog.CatalogLayout
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.container.pagecontainer.PageContainer
import com.tencent.calvaza.reader.container.pagecontainer.VerticalPageContainer
import com.tencent.calvaza.reader.container.pagecontainer.viewpager.ViewPagerContainer
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ProgressRecordView
import com.tencent.calvaza.reader.container.view.ProgressingTips
import com.tencent.calvaza.reader.container.view.ReaderActionFrame
import com.tencent.calvaza.reader.container.view.ReaderFootBar
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.container.view.ReaderRemindView
import com.tencent.calvaza.reader.container.view.ReaderSearchView
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData
import com.tencent.calvaza.reader.container.view.ReaderTopBannerType
import com.tencent.calvaza.reader.container.view.ReaderTopBar
import com.tencent.calvaza.reader.container.view.WriteReviewPopup
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.feature.Slider
import com.tencent.calvaza.reader.pencil.FullScreenHandWritingView
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.review.action.ReviewCommentAction
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.util.action.ReaderTopBannerAction
import moai.feature.Features
import rx.Observable
import rx.Subscription

/**
 * Abstract base for reader layouts: subclasses must supply touch candidates and may override the
 * many no-op hooks. Banner, search, review-comment and popup interface members are forwarded
 * explicitly to the named interface's default implementation with super<...> calls.
 */
abstract class BaseReaderLayout constructor(context: Context,
                                            cursor: WRReaderCursor,
                                            readConfig: ReadConfigInterface,
                                            attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0)
    : QMUIWindowInsetLayout(context, attrs, defStyleAttr),
        TouchHandler.SuperDispatchTouchEvent, WriteReviewPopupPresenter,
        INotchInsetConsumer, ReaderActionFrame.OnWriteReviewListener, ReviewCommentAction,
        ReaderTopBannerAction, SearchResultAction {

    /**
     * Read by onProvidePageContainer to choose a vertical or horizontal container. That choice
     * happens once, on the first access of mPageContainer during construction, so reassigning the
     * cursor later does not change the container type.
     */
    var cursor: WRReaderCursor = cursor

    val readConfig = readConfig

    val TAG = "BaseReaderLayout"

    /**
     * Laid out in onLayout directly above the page container and shifted by the same offset in
     * doOffsetView, so it always sits on the container's top edge.
     */
    protected val mTopShadowView by lazy {
        View(context).apply {
            setBackgroundResource(R.drawable.reader_layout_top_shadow_bg)
            layoutParams = FrameLayout.LayoutParams(matchParent, this@BaseReaderLayout.dimen(R.dimen.reader_layout_top_shadow_height))
        }
    }

    /**
     * First accessed inside mTopBar's initializer during init, which is when
     * onProvidePageContainer creates the container and appends it to this layout. Any override of
     * onProvidePageContainer therefore runs before the subclass's own properties are initialized.
     */
    protected val mPageContainer by lazy { onProvidePageContainer(this) }

    /**
     * In vertical-scroll mode the bar is a full-height strip on the right edge; otherwise it is a
     * full-width strip at the top. onLayout keeps it just outside the container so it is revealed
     * as the page is dragged away.
     */
    protected val mTopBar: ReaderTopBar by lazy {
        if (mPageContainer.isVerticalScroll) {
            LayoutInflater.from(context).inflate(R.layout.pull_to_add_bookmark_vertical, null)
                    .apply {
                        layoutParams = FrameLayout.LayoutParams(wrapContent, matchParent).apply {
                            gravity = Gravity.RIGHT
                        }
                    } as ReaderTopBar

        } else {
            LayoutInflater.from(context).inflate(R.layout.pull_to_add_bookmark, null)
                    .apply { layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent) } as ReaderTopBar
        }
    }

    /**
     * Full-width bar that onLayout places below the bottom of the page container; doOffsetView
     * pulls it up as the page is dragged upward.
     */
    protected val mFootBar: ReaderFootBar by lazy {
        ReaderFootBar(context).apply {
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
        }
    }

    /**
     * Created eagerly with the constructor's cursor rather than lazily, and added last in init so
     * it is drawn above every other child.
     */
    protected val fullScreenHandWritingView = FullScreenHandWritingView(context).apply {
        id = QMUIViewHelper.generateViewId()
        this.cursor = cursor
    }

    /**
     * Last measured size. onMeasure compares against it so checkForPageSize runs only when the
     * size changes; the -1 start makes the first measure always trigger it.
     */
    private var mLastMeasureWidth = -1
    private var mLastMeasureHeight = -1

    /**
     * While this is above zero, onLayout returns without laying anything out. eatLayout adds one
     * per call, but resumeEatenLayout resets it straight to zero and requests a single layout.
     */
    protected var mEatenLayoutCount = 0

    /**
     * Height of the temporary bookmark icon that stays visible in horizontal mode, plus the notch
     * inset; used in drawChild and doOffsetView.
     */
    private val mBookMarkVisibilityHeightIfHor = dimen(R.dimen.horizontal_bookmark_show_height)
    private val mBookMarkMarginRightIfHor = dimen(R.dimen.reader_bookmark_margin_right)

    /**
     * The vertical-mode counterparts: how much of the rotated icon shows at the right edge, and
     * its distance from the top.
     */
    private val mBookMarkVisibilityHeightIfVer = dimen(R.dimen.vertical_bookmark_show_height)
    private val mBookMarkMarginTopIfVer = dimen(R.dimen.vertical_bookmark_margin_top)

    /**
     * Assigned in init before any theme call. The container's hierarchy listener also reads it,
     * but only when children are added to the container later.
     */
    protected lateinit var mThemeManager: ThemeManager

    /**
     * Horizontal distance from the right edge within which a leftward swipe counts as opening the
     * catalog in isToScrollCatalog.
     */
    private val mCatalogEdgeSlop = CatalogContainer.getCatalogEdgeSlop(context)

    /**
     * Not added to this layout here; its visibility is driven by the boolean that
     * ProgressRecordView reports through its callback.
     */
    protected val mProgressingTips by lazy {
        ProgressingTips(context)
    }

    /**
     * Appended as the last child on first access and starts GONE. onLayout reads it, so the first
     * layout creates it if nothing else has.
     */
    protected val mProgressTips: ProgressRecordView by lazy {
        ProgressRecordView(context, {
            mProgressingTips.visibility=
                    if(it){View.VISIBLE}else{View.GONE}
        }).apply {
            visibility = View.GONE
            this@BaseReaderLayout.addView(this, -1, ViewGroup.LayoutParams(wrapContent, wrapContent))
        }
    }

    /**
     * Shared by page reviews and comment replies. Each caller replaces its callbacks, hint and
     * draft key before showing it. A checkbox change re-shows it anchored to this layout. isSecret
     * starts from the book's secret flag at first access, and updateReviewPopupHint later
     * overrides it.
     */
    override val mWriteReviewPopup by lazy {
        WriteReviewPopup(context).apply {
            setOnCheckBoxStateChange {
                    show(this@BaseReaderLayout)
            }
            isSecret = mActionHandler?.book?.secret ?: false
        }
    }

    /**
     * Configured in initGesture with the detector callbacks built by getReaderGesture.
     */
    protected val mGestureDetector by lazy {
        ReaderGestureDetector(context, TAG, true)
    }

    protected val mTouchHandler by lazy {
        TouchHandler()
    }

    /**
     * After storing the delegate, if TTS is playing this same book and the player reports a
     * highlight range, that range is pushed into the new delegate. This keeps the spoken text
     * highlighted when the handler is replaced mid-playback.
     */
    var mActionHandler: PageViewActionDelegate? = null
    set(value) {
        field = value
        val ttsSetting = TTSSetting.getInstance()
        if(ttsSetting.isPlaying){
            val ttsProgress = ttsSetting.playingTTSProgress
            if (ttsProgress.bookId == cursor.bookId) {
                val ttsPlayer = ttsSetting.playingTTSPlay
                if(ttsPlayer != null) {
                    val readerRange = ttsPlayer.highLight()
                    if(readerRange != null) {
                        mActionHandler?.updateTTSInfo(ttsProgress.chapterUid, readerRange)
                    }

                }
            }
        }
    }
    /**
     * Read-only view of mActionHandler; may be null until setReaderActionHandler runs.
     */
    val actionHandler get() = mActionHandler

    /**
     * Read by drawChild to decide whether to paint the temporary bookmark. It is set and cleared
     * only through showTempBookMark and removeTempBookMark, which also invalidate.
     */
    private var mShouldShowTempBookMark = false

    /**
     * Loaded on the first draw that needs it and cached. mutate() keeps the per-draw tinting from
     * affecting other drawables built from the same resource.
     */
    private var mTempBookMark: Drawable? = null

    /**
     * Set true by scrollMenuBar(true); cleared only when a drag settles back at zero in
     * onScrollEnd.
     */
    protected var mIsFootBarShowed = false


    val pageContainer get() = mPageContainer

    /**
     * Each addView at index 0 pushes earlier children up. The final order is foot bar, top bar,
     * shadow, page container, then the handwriting view appended last. The bars therefore draw
     * beneath the container and show only where it has been moved away. initSubView is an open
     * call made during construction.
     */
    init {
        addView(mTopShadowView, 0)
        addView(mTopBar, 0)
        addView(mFootBar, 0)
        mThemeManager = ThemeManager.getInstance()
        mThemeManager.applyTheme(this)
        initGesture()
        initSubView()
        addView(fullScreenHandWritingView, FrameLayout.LayoutParams(matchParent, matchParent))
    }

    /**
     * Initialized after the init block, since Kotlin runs property initializers in declaration
     * order. Code reached from init or initSubView, such as getRightEdge, would see 0 here.
     */
    private val catalogToggleWidth = resources.getDimensionPixelSize(R.dimen.reader_catalog_toggle_width)


    /**
     * While the retyping setting is active, ACTION_DOWN is refused so no gesture starts in this
     * view. Otherwise every event goes to TouchHandler and true is returned. Children receive
     * events only through superDispatchTouchEvent, the callback this class implements for
     * TouchHandler.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if(mActionHandler?.isRetypingSetting() == true){
            if(ev.action == MotionEvent.ACTION_DOWN){
                return false
            }
        }
        mTouchHandler.onLogicTouchEvent(ev)
        return true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return mTouchHandler.interceptTouch(ev)
    }

    /**
     * Paints the temporary bookmark right after the page container, so it covers the page but
     * stays under the handwriting view. In horizontal mode the icon's top is min(0, visibleHeight
     * + notchInset - iconHeight). For example, with a 60px icon, 20px visible height and no notch,
     * y is -40, so 20px show. The tint is reapplied from the current theme on every draw so theme
     * switches take effect.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val changed = super.drawChild(canvas, child, drawingTime)
        if (child == mPageContainer && mShouldShowTempBookMark) {
            if (mTempBookMark == null) {
                mTempBookMark = QMUIDrawableHelper.getVectorDrawable(context,
                        ReaderTopBar.getBookMarkDrawableResId(true))?.mutate()
                mTempBookMark?.apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
            }
            mTempBookMark?.apply {
                val skinResId = ThemeManager.getInstance().currentThemeResId
                QMUIDrawableHelper.setDrawableTintColor(this,
                        ThemeManager.getInstance().getColorInTheme(skinResId, 0))
                val bookMarkHeight = intrinsicHeight
                val bookMarkWidth = intrinsicWidth
                canvas.save()
                if (!mPageContainer.isVerticalScroll) {
                    canvas.translate(
                            (width - bookMarkWidth - mBookMarkMarginRightIfHor).toFloat(),
                            Math.min(0, mBookMarkVisibilityHeightIfHor + QMUINotchHelper.getSafeInsetTop(this@BaseReaderLayout) - bookMarkHeight).toFloat()
                    )
                    draw(canvas)
                } else {
                    // After rotating 90 degrees about the translated origin, the icon spans from
                    // width - visibleHeightVer to width + iconHeight - visibleHeightVer. Only
                    // visibleHeightVer pixels show at the right edge; for example, 20px of a 60px
                    // icon.
                    canvas.translate((width + bookMarkHeight - mBookMarkVisibilityHeightIfVer).toFloat(), mBookMarkMarginTopIfVer + QMUINotchHelper.getSafeInsetTop(this@BaseReaderLayout).toFloat())
                    canvas.rotate(90F)
                    draw(canvas)
                }
                canvas.restore()
            }
        }
        return changed
    }

    override fun createRemindView(): ReaderRemindView {
        return super<ReaderTopBannerAction>.createRemindView()
    }

    protected open fun initSubView() {}

    /**
     * Called from init, so a subclass's getTouchCandidates runs before that subclass's properties
     * are initialized.
     */
    protected fun initGesture() {
        mGestureDetector.setReaderGesture(getReaderGesture())
        mTouchHandler.setCandidates(getTouchCandidates())
    }

    /**
     * Ordered set of touch consumers that TouchHandler chooses from; supplied by subclasses.
     */
    protected abstract fun getTouchCandidates(): Array<TouchInterface>

    /**
     * Distance the page must be pulled up to reach the foot bar's edge. Before the first layout,
     * mFootBar.height is 0, so only the margin counts.
     */
    open fun getFootEdge(): Int = getFootBarHeight() + resources.getDimensionPixelSize(R.dimen.reader_pull_exit_margin)
    /**
     * Negative pull distance for the bookmark toggle. For example, a 80px top bar and 20px margin
     * give -100. The result is 0 when the current page cannot be bookmarked, which turns off that
     * edge.
     */
    open fun getTopEdge(): Int {
        return if (mPageContainer.isCurrentPageSupportBookmark()) {
            -(getTopBarHeight() + resources.getDimensionPixelSize(R.dimen.reader_bookmark_toggle_margin))
        } else {
            0
        }
    }

    /**
     * Nonzero only when the catalog can slide in from the right. It is the top bar width minus the
     * toggle width, so with a 300px bar and 40px toggle the edge is 260.
     */
    open fun getRightEdge(): Int = if (isShowCatalogRightIn()) getTopBarWidth() - catalogToggleWidth else 0

    open fun onTouchBegin(){}

    open fun onTouchBeginMove(direction: Int) {}

    /**
     * Only direction 3 activates the foot bar's pull status. For directions 1 and 2 on an already
     * bookmarked page, the temporary icon is removed to preview the toggle, and any other
     * direction restores it.
     */
    open fun onTouchMoveAtEdge(oldDirection: Int, newDirection: Int) {
        // directions 1 and 2 pull the top bar, 3 pulls the foot bar
        when (newDirection) {
            1, 2 -> {
                    mTopBar.changePullStatus(true, true)
                    if (mPageContainer.isCurrentPageBookmark()) {
                        removeTempBookMark()
                    }
            }
            else -> {
                mTopBar.changePullStatus(false, true)
                if (mPageContainer.isCurrentPageBookmark()) {
                    showTempBookMark()
                }
            }
        }
        if (newDirection == 3) {
            mFootBar.changePullStatus(true, true)
        } else {
            mFootBar.changePullStatus(false, true)
        }
    }

    /**
     * Moves the container to targetTop and shifts the shadow by the same delta. The top bar's
     * offset is capped at min(0, visibleHeight + notch - barHeight) and at targetTop - barHeight.
     */
    open fun doOffsetView(targetTop: Int, isTouching: Boolean) {

        val offset = targetTop - mPageContainer.top
        mPageContainer.offsetTopAndBottom(offset)

        mTopShadowView.offsetTopAndBottom(offset)

        mTopBar.handleScrollOffset(
                Math.min(Math.min(0, mBookMarkVisibilityHeightIfHor + QMUINotchHelper.getSafeInsetTop(this)
                        - mTopBar.height), targetTop - mTopBar.height))
        // The foot bar follows the container's bottom only until it is fully revealed. For
        // example, with height 1000 and targetTop -50 its top becomes 950. Once -targetTop reaches
        // the foot bar height it stops moving.
        if (-targetTop < getFootBarHeight()) {
            ViewCompat.offsetTopAndBottom(mFootBar, height + targetTop - mFootBar.top)
        }

       // On a bookmarked page pulled down or resting, the real bookmark is hidden and the
       // temporary icon drawn in its place. Otherwise the temporary icon is cleared.
       if (mPageContainer.isCurrentPageBookmark() && targetTop >= 0) {
                    showTempBookMark()
                    mPageContainer.hideCurrentPageBookmark(true)
       } else {
                    removeTempBookMark()
        }
    }

    /**
     * Acts only when the drag has settled back to Y 0, resetting both bars, the flag, bookmark
     * visibility and scroll lock. In vertical-scroll mode the temporary icon is left as it was.
     */
    open fun onScrollEnd(currentX: Int, currentY: Int) {
        if (currentY == 0) {
            mIsFootBarShowed = false
            if(!mPageContainer.isVerticalScroll) {
                removeTempBookMark()
            }

            mTopBar.changePullStatus(false, false)
            mFootBar.changePullStatus(false, false)
            mPageContainer.hideCurrentPageBookmark( false)
            mPageContainer.disableScroll = false
        }
    }

    /**
     * Accessing mProgressTips here creates and attaches it if it does not exist yet.
     */
    fun canShowProgressTip(): Boolean {
        return  mProgressTips.visibility != View.VISIBLE
    }

    fun displayProgressTips(show: Boolean) {
        mProgressTips.showTips(show)

    }

    fun displayProgressSyncing(show: Boolean){
        mProgressTips.syncing(show)
    }

    fun renderProgressTips(content: String) {
        mProgressTips.render(content)
    }

    /**
     * dismissListener may be null, which leaves the tips without a dismiss callback.
     */
    fun setOnProgressTipsClickListener(listener: View.OnClickListener, dismissListener: (() -> Unit)?) {
        mProgressTips.setOnClickListener(listener)
        mProgressTips.onViewDismiss = dismissListener
    }

    /**
     * The top bar tracks the container's right edge but never goes left of its fully revealed
     * position. For example, with width 1000, bar 100 and targetLeft -50, max(950, 900) gives 950.
     */
    open fun doOffsetViewHorizontal(targetLeft: Int, isTouching: Boolean) {

        mPageContainer.offsetLeftAndRight(targetLeft - mPageContainer.left)

        mTopBar.handleScrollOffsetHorizontal(
                Math.max(targetLeft + mPageContainer.width,
                        width - mTopBar.width)
        )
    }

    /**
     * Top banners are suppressed while the handwriting layer is in edit mode.
     */
    override fun canShowBannerView() = !fullScreenHandWritingView.isEditing()
    /**
     * Lifecycle calls for the handwriting layer; the host must forward onPause, onResume and
     * onDestroy for it to save and release its state.
     */
    fun onPause() {
        fullScreenHandWritingView.onPause()
    }

    fun onResume() {
        fullScreenHandWritingView.onResume()
    }

    fun onDestroy() {
        fullScreenHandWritingView.onDestroy()
    }

    /**
     * Inset changes can alter the usable page area, so the delegate rechecks the page size.
     */
    override fun notifyInsetMaybeChanged(): Boolean {
        mActionHandler?.checkForPageSize()
        return false
    }

    /**
     * Skipped entirely while layouts are being eaten. Otherwise the bars are placed relative to
     * the container's current position, so an offset made by doOffsetView survives a relayout.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (mEatenLayoutCount > 0) {
            return
        }

        super.onLayout(changed, left, top, right, bottom)
        if (mPageContainer.isVerticalScroll) {
            // The bar's left edge is max(right - barWidth, container.right). With right 1000, bar
            // 100 and container.right 1000, that gives 1000, which is off-screen. If the container
            // slides left to 930, the bar starts at 930.
            val bookmarkLeft = Math.max(right - mTopBar.measuredWidth, mPageContainer.right)
            mTopBar.layout(bookmarkLeft, top,
                    bookmarkLeft + mTopBar.measuredWidth, bottom)
        } else {
            // The bar's top is min(container.top - barHeight, 0). With a 100px bar, container.top
            // 0 gives -100 (hidden) and container.top 150 gives 0.
            val bookmarkTop = Math.min(mPageContainer.top - mTopBar.measuredHeight,0)

            mTopBar.layout(left, bookmarkTop,
                    right, bookmarkTop + mTopBar.measuredHeight
            )
        }
        // The foot bar's top is max(height + container.top, height - footHeight). With height
        // 1000, foot 120 and container.top -50, that gives 950.
        val bottomLeft = Math.max(height + mPageContainer.top, height - mFootBar.measuredHeight)
        mFootBar.layout(left, bottomLeft,
                right, bottomLeft + mFootBar.measuredHeight)


        mTopShadowView.layout(left, mPageContainer.top - mTopShadowView.measuredHeight,
                right, mPageContainer.top)

        // reading progress tips sit at the bottom right of the page container
        val tipsView = mProgressTips
        val bottomMargin = dimen(R.dimen.reader_reading_progress_tips_margin_bottom)
        val tipsLeft = mPageContainer.right - tipsView.measuredWidth

        val tipsBottom = mPageContainer.bottom - bottomMargin
        val tipsTop = tipsBottom - tipsView.measuredHeight

        // Right-aligned to the container's bottom-right corner above the margin, shifted 1dp to
        // the right.
        tipsView.layout(
                tipsLeft + dip(1),
                tipsTop,
                right + dip(1),
                tipsBottom)
    }

    /**
     * When the keyboard area consumer's bottom padding exceeds 100dp, it is added to an exact
     * height. For example, 1800 becomes 2400 with 600px of padding, so the page is measured as if
     * the keyboard were absent.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            var bottomOffset = 0
            var realHeight = MeasureSpec.getSize(heightMeasureSpec)
            val keyboardAreaConsumer = QMUIKeyboardHelper.findKeyboardAreaConsumer(this)
            if (keyboardAreaConsumer != null) {
                val paddingBottom = keyboardAreaConsumer.paddingBottom
                if (paddingBottom > dip(100)) {
                    bottomOffset = paddingBottom
                    realHeight += bottomOffset
                }
            }

            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        // Page-size checks run only on size changes and are skipped entirely on the e-ink
        // launcher.
        if(!ModuleContext.isEinkLauncher()) {
            if (mLastMeasureHeight != measuredHeight || mLastMeasureWidth != measuredWidth) {
                mActionHandler?.checkForPageSize()
            }
            mLastMeasureWidth = measuredWidth
            mLastMeasureHeight = measuredHeight
        }
    }

    open fun screenChange() {
        this.mPageContainer.screenChange()
        requestLayout()
    }

    /**
     * Clears every pending eaten layout at once and triggers a single relayout; does nothing when
     * none were eaten.
     */
    open fun resumeEatenLayout() {
        if (mEatenLayoutCount > 0) {
            mEatenLayoutCount = 0
            requestLayout()
        }
    }

    open fun eatLayout() {
        mEatenLayoutCount++
    }

    /**
     * Closes at most one thing per call: the popup first, then the underline action view. Returns
     * true when something was closed, so callers can treat the event as consumed.
     */
    open fun cancelSelectionAndReviewContentView(): Boolean {
        if (mPageContainer.hasShownPopUpWindow()) {
            mPageContainer.dismissPopUpWindow()
            return true
        } else if (mPageContainer.isShowingUnderlineActionView()) {
            mPageContainer.hideUnderlineActionView()
            return true
        }
        return false
    }

    /**
     * Must be called to wire the delegate into the container and handwriting view. Assigning the
     * property here also runs its TTS highlight setter.
     */
    open fun setReaderActionHandler(handler: PageViewActionDelegate) {
        mActionHandler = handler
        mPageContainer.setReaderActionHandler(handler)
        fullScreenHandWritingView.mActionHandler = handler
    }

    /**
     * A vertical layout always gets VerticalPageContainer. Otherwise a feature flag picks
     * ViewPagerContainer or PageContainer. The container adds itself full-size to the given
     * layout, and every child later added to it gets the current theme applied.
     */
    open fun onProvidePageContainer(readerLayout: BaseReaderLayout): BasePageContainer {
        val container: BasePageContainer = if (cursor.isLayoutVertically) {
            VerticalPageContainer(readerLayout.context)
        } else {
            val pageContainer = if (Features.get(FeatureUseNewPageContainer::class.java)) {
                ViewPagerContainer(readerLayout.context)
            } else {
                PageContainer(readerLayout.context)
            }
            pageContainer
        }

        container.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                mThemeManager.applyTheme(child)
            }

            override fun onChildViewRemoved(parent: View, child: View) {

            }
        })
        readerLayout.addView(container, matchParent, matchParent)
        return container

    }

    open fun onStyleChange() {
    }

    /**
     * Switches the theme and reapplies it to this whole view tree.
     */
    open fun changeReaderTheme(xmlRes: Int) {
        mThemeManager.changeTheme(xmlRes)
        mThemeManager.applyTheme(this)
    }

    /**
     * Clears the handwriting view's data first, then saves.
     */
    open fun saveHandWriteData() {
        fullScreenHandWritingView.clearHvData()
        fullScreenHandWritingView.save()
    }

    open fun closeFullScreenWriteMode():Boolean {
        return fullScreenHandWritingView.closeEditMode()
    }

    /**
     * Passes the first and last visible page views, which covers one- and two-page layouts, before
     * entering edit mode. When editing is not allowed it shows a toast and returns false.
     */
    open fun openFullScreenWriteMode(): Boolean {
        if(fullScreenHandWritingView.canEdit) {
            val first = pageContainer.firstPageView
            val second = pageContainer.lastPageView
            fullScreenHandWritingView.renderPageView(first, second)
            fullScreenHandWritingView.openEditMode()
            return true
        }else{
            fullScreenHandWritingView.showToast()
            return false
        }
    }

    /**
     * The right* arguments describe the second page of a spread and default to null for single
     * pages.
     */
    open fun turnPageForFull(chapterUid: Int?,
                             page: Int?,
                             status: VirtualPage?,
                             rightChapterUid: Int? = null,
                             rightPage: Int? = null,
                             rightStatus: VirtualPage?) {
        fullScreenHandWritingView.turnPage(chapterUid, page, status, rightChapterUid, rightPage, rightStatus)
    }

    open fun isFullScreenWriteModeOpen():Boolean{
        return fullScreenHandWritingView.isEditing()
    }

    open fun clearPenNoteTurnPageData() {
        fullScreenHandWritingView.clearTurnPageData()
    }

    open fun chapterInfoLoadFinish() {}
    open fun updateTime(){}

    open fun showAutoReadProgress(totalTime: Long) {}

    open fun resetAutoReadProgress() {}

    open fun pauseAutoReadProgress(remainTime: Long) {}

    open fun hideAuoReadView() {}

    open fun showAutoReadView() {}

    open fun gestureOnClick(ev: MotionEvent): Boolean {
        return false
    }

    private val minRange get() = 0

    open fun hideMoreMenuDialog(){}

    open fun hideActionBar(){}

    open fun showTopBarAndFootBar() {}

    open fun isFlingStopByActionBar(e1: MotionEvent, e2: MotionEvent): Boolean = false

    open fun isActionBarShow(): Boolean = false

    open fun turnPage(page: Int) {}

    open fun performScrollCatalog(down: Boolean) {}

    open fun scrollCatalog(show: Boolean, state: CatalogLayout.STATE? = null,
                           keyword: String? = null, onlyBookMark:Boolean = false,
                           fromBack: Boolean = false){}

    open fun renderTransLayout(){}

    open fun showBestMarkCatalog(currentIndex: Int, bestMarks: List<RangedBestMarkContent>, book: Book) {}

    open fun handleMoreFontTypeTableClick(show:Boolean, fromBack:Boolean){}

    open fun handleAutoReadSettingTableClick(show:Boolean){}

    open fun handleIndentFirstLineChangeClick(show:Boolean, fromBack:Boolean){}

    open fun hideReaderTranslateTipView(){}
    open fun setSecret(isSecret:Boolean){}

    open fun isAutoReadSettingTableShow() = false

    open fun refreshOfflineStatus(){}

    open fun refreshOfflineDownload(percent:Int){}

    open fun isImagePreviewShow() = false

    open fun hidePreview() {}

    open fun showTime(show: Boolean) {}

    open fun hideTimeView() {}

    open fun reShowTimeView() {}

    open fun pageInfoChanged(page: Int) {}

    open fun onBackPressed(): Boolean = false

    open fun isCatalogShow() = false

    open fun getCatalogView():View? = null

    open fun getCatalogMaskView():View? = null

    open fun showBestMarkFootBar(show: Boolean) {}

    open fun showBestMarkFootBar(currentBestMarkId: String?, bestMarks: List<RangedBestMarkContent>?){}

    open fun checkShowQuickJump(quickJumpRecord: QuickJumpRecord, currentPage: IntArray, bookId: String) {}

    /**
     * Only records that the foot bar was shown; hiding does not clear the flag, and onScrollEnd
     * does.
     */
    open fun scrollMenuBar(show:Boolean) {
        if(show){
            mIsFootBarShowed = true
        }
    }

    open fun hideAnnotation():Boolean{
        return this.mPageContainer.hideAnnotation()
    }

    open fun isIndentTableShow() = false

    open fun isFontTypeTableShow() = false

    open fun isBestMarkFrameShow() = false

    open fun previewImage(info: Slider.PhotoInfo) {}

    open fun notifyCatalogFrameChanged() {}

    open fun notifyActionFrameTopBarChanged() {}

    open fun notifyActionFrameChanged() {}

    open fun notifyActionFrameIconChanged() {}

    open fun notifyDataSetChanged() {}

    open fun notifyProgressTableStateChanged() {}

    open fun updateFontNameAndSize(fontName: String, fontSize: Int) {}

    protected fun isShowCatalogRightIn() = readConfig.canShowCatalogRightIn()

    /**
     * The send callback captures isChapterReview. A PageView source is used directly. Otherwise,
     * on the last page of a chapter-purchase book, the page before the current one is used, else
     * pageForWritingReview. The draft key is built from the page's character interval. The quote
     * text holds the chapter title, with the chapter index added for non-EPUB books, and stays
     * null when no page is found.
     */
    override fun onWriteReviewListener(source: View, isChapterReview: Boolean) {
        mWriteReviewPopup.onSendReview = { content, type, _ ->
            onSendPageReview(content, type, isChapterReview)
        }
        updateReviewPopupHint()
        mWriteReviewPopup.isShowRepost = false
        val pageView = if (source is PageView) {
            source
        } else {
            if (mActionHandler?.isChapterBuyBookLastPage() == true) {
                mPageContainer.getPrevPageView(mPageContainer.mutablePageInfo.page)
            } else {
                mPageContainer.pageForWritingReview
            }
        }
        pageView?.run {
            val range = this.page.intervalInChar()
            val draftKey = WriteReviewPopup.generateDraftKey(this.page, range[0], range[1], null)
            mWriteReviewPopup.draftKey = draftKey
            mWriteReviewPopup.abs = mActionHandler?.run {
                val chapter = mActionHandler?.cursor?.getChapter(pageView.page.chapterUid)
                chapter?.run {
                    if (BookHelper.isEPUB(mActionHandler?.book)) {
                        "引用：${chapter.title} "
                    } else {
                        "引用：第${chapter.chapterIdx}章 ${chapter.title}"
                    }
                }

            }
        } ?: run {
            mWriteReviewPopup.abs = null
        }
        hideActionBar()
        // Posted so the popup shows after the action bar hide has been handled.
        post { mWriteReviewPopup.show(this@BaseReaderLayout) }
    }

    /**
     * Chapter-purchase books use the original-work hint, switched to a rating or plot hint on
     * their last page depending on whether the book is finished; other books use the publish hint.
     * Uploaded books are always secret, with the secret toggle disabled.
     */
    override fun updateReviewPopupHint() {
        var hintResId: Int
        if (BookHelper.isBuyUnitChapters(mActionHandler?.book)) {
            hintResId = R.string.reader_original_write_review_hint
            val actionHandler = mActionHandler
            if (actionHandler != null && actionHandler.isChapterBuyBookLastPage()) {
                hintResId = if (actionHandler.book.finished) R.string.review_rate_book_hint
                else R.string.review_plot_yy_hint
            }
        } else {
            hintResId = R.string.reader_publish_write_review_hint
        }
        mWriteReviewPopup.setHint(hintResId)
        val upload = mActionHandler?.book?.isUpload() ?: false
        mWriteReviewPopup.isSecret = upload || mActionHandler?.book?.secret == true
        mWriteReviewPopup.enableSecretButton(!upload)
    }

    /**
     * Chapter reviews and horizontal mode use the current page view. Vertical page reviews ask the
     * delegate and return early if it or its page is null. The insert runs on the background
     * scheduler, and any error becomes null so it is ignored.
     */
    fun onSendPageReview(content: String, secretType: Int, isChapterReview: Boolean) {
        val pageView = if (isChapterReview || !mPageContainer.isVerticalScroll)
            mPageContainer.currentPageView
        else mActionHandler?.getPageForReview() ?: return

        pageView?.also { pView->
            pView.setDirectWriteReviewHappen()
            mActionHandler?.hideActionBar()
            mWriteReviewPopup.isSecret = mActionHandler?.book?.secret == true
            Observable.fromCallable {
                val cursor1 = mActionHandler?.cursor
                val chapter = cursor1?.getChapter(pView.page.chapterUid)
                val completePageSummary = mActionHandler?.getCompletePageSummary()
                // -2 marks a review on the whole chapter
                val begin = if (isChapterReview) -2
                else if (completePageSummary == null) pView.page.intervalInChar()[0]
                else completePageSummary.first
                // Page reviews start at the summary's offset when the delegate has one, else at
                // the page's first character. A missing chapter gives Int.MIN_VALUE as the index
                // and an empty title.
                val position = if (isChapterReview) -2 else -1
                val summary = if (!isChapterReview && completePageSummary != null) completePageSummary.second
                else ""
                val chapterIdx = chapter?.chapterIdx ?: Int.MIN_VALUE
                val title = chapter?.title ?: ""
                val hasTranslateContent = cursor.hasTranslateContent(pView.page.chapterUid, begin, position)
                pView.insertReview(begin, position, content, summary, title, chapterIdx,
                        secretType, null, null, 0, "", mActionHandler?.getAddReviewRequestId(),
                        hasTranslateContent)
            }.onErrorReturn { null }.subscribeOn(WRSchedulers.background()).subscribe()
        }
    }

    /**
     * Reuses the shared popup for a reply: no quote, a hint with the comment author's name, repost
     * shown, and a draft key per comment.
     */
    override fun onWriteReplyCommentListener(review: Review, comment: Comment) {
        mWriteReviewPopup.abs = null
        mWriteReviewPopup.hint = "回复 ${comment.author?.name}"
        mWriteReviewPopup.isShowRepost = true
        mWriteReviewPopup.draftKey = WriteReviewPopup.generateDraftKey(comment)
        mWriteReviewPopup.onSendReview = { content, _, secretType ->
            comment(review, comment, content, isSecret = secretType)
        }
        hideActionBar()
        post { mWriteReviewPopup.show(this@BaseReaderLayout) }
    }

    open fun modifyTranslateButtonContent(content: String) {

    }

    open fun handleTranslateButtonClick(checkUseTranslate: Boolean, userClick:Boolean = false) {

    }

    open fun showReaderTranslateTipView() {
    }

    private fun getFootBarHeight() = mFootBar.height

    /**
     * The four scroll callbacks return false so they never consume drags. mIsScrolling allows only
     * one page turn or toolbar reveal per gesture until onTouchEnd clears it.
     */
    private fun getReaderGesture(): ReaderGestureDetector.ReaderGesture {
        return object : ReaderGestureDetector.ReaderGesture() {
            private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
            private var mIsScrolling = false
            override fun scrollLeft(e1: MotionEvent, e2: MotionEvent): Boolean {
                return false
            }

            override fun scrollUp(e1: MotionEvent, e2: MotionEvent): Boolean {
                return false
            }

            override fun scrollDown(e1: MotionEvent, e2: MotionEvent): Boolean {
                return false
            }

            override fun scrollRight(e1: MotionEvent, e2: MotionEvent): Boolean {
                return false
            }

            override fun onTouchEnd(ev: MotionEvent): Boolean {
                if (mIsScrolling) {
                    mIsScrolling = false
                }
                return false
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                return mPageContainer.onDoubleTap(e)
            }

            override fun onClick(ev: MotionEvent): Boolean {
                return this@BaseReaderLayout.gestureOnClick(ev)
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (this@BaseReaderLayout.isFlingStopByActionBar(e1, e2)) {
                    return false
                }

                val deltaXAbs = Math.abs(e2.x - e1.x)
                val deltaYAbs = Math.abs(e2.y - e1.y)
                // A fling is horizontal when |dx| passes the touch slop and exceeds 1.2 times
                // |dy|. For example, dx -200 and dy 50 turn to the next page, and a positive dx
                // turns back.
                if (!mIsScrolling && deltaXAbs > mTouchSlop && deltaXAbs > deltaYAbs * 1.2) {
                    if (e2.x - e1.x < 0) {
                        mIsScrolling = true
                        mPageContainer.turnToNext(false)
                        this@BaseReaderLayout.hideActionBar()
                        return true
                    } else if (e2.x - e1.x > 0) {
                        mIsScrolling = true
                        mPageContainer.turnToPrevious(false)
                        this@BaseReaderLayout.hideActionBar()
                        return true
                    }
                }
                // An upward, mostly vertical fling shows the toolbars and logs the activation, but
                // only while the action bar is hidden.
                if (e2.y < e1.y && deltaYAbs > deltaXAbs * 1.2 && !mIsScrolling && !this@BaseReaderLayout.isActionBarShow()) {
                    mIsScrolling = true
                    this@BaseReaderLayout.showTopBarAndFootBar()
                    KVLog.EInkLauncher.Reading_Toolbar_Activate.report()
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }
        }
    }

    private fun getTopBarHeight() = mTopBar.height

    private fun getTopBarWidth() = mTopBar.width

    /**
     * True for a leftward swipe that is more horizontal than vertical and starts within
     * mCatalogEdgeSlop of the right edge.
     */
    private fun isToScrollCatalog(firstEvent: MotionEvent, secondEvent: MotionEvent): Boolean {
        val xOffset = secondEvent.x - firstEvent.x
        val yOffset = secondEvent.y - firstEvent.y
        return xOffset < 0 && -xOffset > Math.abs(yOffset)
                && firstEvent.x > width - mCatalogEdgeSlop
    }

    /**
     * invalidate makes drawChild repaint with the icon.
     */
    protected fun showTempBookMark() {
        mShouldShowTempBookMark = true
        invalidate()
    }

    /**
     * When the toggle is not immediate, or in vertical-scroll mode, the temporary icon is first
     * set to match the new state. The stored bookmark state is then flipped.
     */
    fun toggleBookMark(immediatelyShow: Boolean) {
        if (!immediatelyShow || mPageContainer.isVerticalScroll)
            if (mPageContainer.isCurrentPageBookmark()) {
                removeTempBookMark()
            } else {
                showTempBookMark()
            }
        mPageContainer.setCurrentPageBookmark(!mPageContainer.isCurrentPageBookmark(), immediatelyShow)
    }

    protected fun removeTempBookMark() {
        mShouldShowTempBookMark = false
        invalidate()
    }

    override fun isRemindViewShown(): Boolean {
        return super<ReaderTopBannerAction>.isRemindViewShown()
    }

    override fun showRemindView(data: ReaderTopBannerRenderData): Boolean {
        return super<ReaderTopBannerAction>.showRemindView(data)
    }

    override fun onClickBannerButton(type: ReaderTopBannerType) {
        super<ReaderTopBannerAction>.onClickBannerButton(type)
    }

    override fun hideRemindView() {
        super<ReaderTopBannerAction>.hideRemindView()
    }

    override fun isRemindViewShown(type: ReaderTopBannerType): Boolean {
        return super<ReaderTopBannerAction>.isRemindViewShown(type)
    }

    /**
     * Convenience overload that anchors the popup to this layout.
     */
    open fun showWriteReviewPopup(abs: String?, draftKey: String, needBg: Boolean,
                                  sendActionListener: ((String, Int, Boolean) -> Unit)?, dismissListener: PopupWindow.OnDismissListener?) {
        showWriteReviewPopup(this, abs, draftKey, needBg, sendActionListener, dismissListener)
    }

    override fun showWriteReviewPopup(anchorView: View, abs: String?, draftKey: String, isNonDirect: Boolean, onSendReviewListener: ((String, Int, Boolean) -> Unit)?, dismissListener: PopupWindow.OnDismissListener?) {
        super<WriteReviewPopupPresenter>.showWriteReviewPopup(anchorView, abs, draftKey, isNonDirect, onSendReviewListener, dismissListener)
    }

    /**
     * The path through which TouchHandler delivers events to children; an IllegalArgumentException
     * from normal dispatch is reported as not handled.
     */
    override fun superDispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    /**
     * Forwards to SearchResultAction's default behaviour.
     */
    override fun setSearchResult(keyword: String, count: Int) {
        super<SearchResultAction>.setSearchResult(keyword, count)
    }

    override fun hideResultTipsView() {
        super<SearchResultAction>.hideResultTipsView()
    }

    override fun showResultTipsView() {
        super<SearchResultAction>.showResultTipsView()
    }

    override fun getSearchTipView(): ReaderSearchView? {
        return super<SearchResultAction>.getSearchTipView()
    }

    /**
     * The review-comment members below all forward to ReviewCommentAction's defaults.
     */
    override fun getCommentView(): View? {
        return super<ReviewCommentAction>.getCommentView()
    }

    override val currentUserVid: String
        get() = super<ReviewCommentAction>.currentUserVid

    override val currentUser: User
        get() = super<ReviewCommentAction>.currentUser

    override fun comment(review: Review?, comment: Comment?, content: String?, originOrChapterPage: Boolean, isSecret: Boolean) {
        super<ReviewCommentAction>.comment(review, comment, content, originOrChapterPage, isSecret)
    }

    override fun doComment(review: Review, comment: Comment, view: View?, isSecret: Boolean): Subscription {
        return super<ReviewCommentAction>.doComment(review, comment, view, isSecret)
    }

    override fun afterCommentReview(review: Review, replyComment: Comment, success: Boolean) {
        super<ReviewCommentAction>.afterCommentReview(review, replyComment, success)
    }

    override fun onDoComment(review: Review, comment: Comment, isSecret: Boolean) {
        super<ReviewCommentAction>.onDoComment(review, comment, isSecret)
    }
}
