/*
 * Builds and drives the reader's cover page. It is a constraint layout with a top section holding
 * the cover, title and author, and a bottom section holding a rating chart, rating buttons, book
 * and reading info, and a swipe tip. In landscape the two sections sit side by side around a 50%
 * guideline; in portrait they are stacked. Assigning actionHandler starts the data flow:
 * refreshData renders what the delegate's book already holds, syncs missing or stale book info,
 * and then loadAddonData fetches reading statistics with limited retries. Content changes reset
 * lastMeasuredHeight to -1, so onMeasure checks again whether the cover must shrink in portrait.
 */
package com.tencent.calvaza.reader.container.pageview.coverpage

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.link.QMUILinkTouchMovementMethod
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.INotchInsetConsumer
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.pageview.AbstractRateActionPageView
import com.tencent.calvaza.reader.container.pageview.BookIntroPageView
import com.tencent.calvaza.reader.container.pageview.JoinToShelfInf
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderBottomTipView
import com.tencent.calvaza.reader.feature.Slider
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.readingstatservice.model.ReadingListeningCounts
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.UnderlineTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiHeavyTextView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.util.isSmallDevice
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.info
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.modifyConstraintLayoutParam
import org.jetbrains.anko.setBottomMargin
import org.jetbrains.anko.wrapContent
import rx.Observable

/**
 * forcePortrait keeps the portrait arrangement whatever the device orientation, because every
 * landscape check in this class is ANDed with its negation.
 */
@SuppressLint("ViewConstructor")
open class BaseCoverPageView(
        context: Context, val forcePortrait: Boolean
) : AbstractRateActionPageView(context), TouchInterface, PageViewInf, AnkoLogger, INotchInsetConsumer, JoinToShelfInf {

    /**
     * Flipped by getAndSet in renderBookBasicInfo, so cover, title and author are set at most once
     * per view, and only from a book whose cover is non-null.
     */
    private var mIsBookInfoLoaded: AtomicBoolean = AtomicBoolean(false)
    private var mCoverWidth = dimen(R.dimen.reader_cover_page_cover_width)
    /**
     * Height is derived from width by dividing by 0.6948052, and onMeasure multiplies by the same
     * factor to go back. For example, a width of 200 gives 200 / 0.6948052 ≈ 287.85, which rounds
     * to 288.
     */
    private var mCoverHeight = (mCoverWidth / 0.6948052f).roundToInt()
    /**
     * Vertical guideline placed at 50% in init. In landscape, onOrientationChanged constrains the
     * top section to its left and the bottom section to its right.
     */
    protected val centerGuideLine = Guideline(context).apply {
        id = QMUIViewHelper.generateViewId()
    }
    /**
     * A single entry, replaced in renderBookBasicInfo with the prepared cover URL. The cover's
     * click handler passes this list to showImage only when that entry's image is non-empty.
     */
    private var photoInfo = MutableList(1) {
        Slider.PhotoInfo(
                "", ""
        )
    }

    /**
     * Icon variant 1 is used on large devices and 0 otherwise. mutate() comes before setTintList
     * so the tint stays on this drawable instance and does not reach others sharing its state.
     */
    private val mVerifyIcon = WRUIUtil.makeVerifyDrawable(context, if (resources.isLargeDevice()) 1 else 0)?.apply {
        mutate()
        setTintList(ContextCompat.getColorStateList(
                context,
                com.tencent.qbar.R.color.eink_s_normal_text_color_without_disable
        ))
    }

    open val sectionPaddingBottom: Int
        get() = dimen(R.dimen.reader_cover_page_section_bottom_padding_bottom)
    private val sectionHeaderWidthIfLand = dip(343)
    /**
     * Set by initPadding to 46dp in portrait and 0 in landscape, then used as the top section's
     * top padding in init.
     */
    protected var sectionPaddingTop = 0
    override var showJoinToShelf: Boolean = false
    override var canShowJoinToShelf: Boolean = false
    /**
     * Created during construction through the overridden getJoinToShelfView, which forwards to the
     * JoinToShelfInf implementation.
     */
    override val joinToShelfTv: UnderlineTextView = getJoinToShelfView(context)
    /**
     * These = 0 initializers sit above the init block, so they run before initPadding writes the
     * real values and do not overwrite them.
     */
    private var sectionTopPaddingHor = 0
    private var sectionBottomPaddingHor = 0

    /**
     * Loads reading statistics and related data for the book at most once at a time. A success
     * renders them into bookInfoLayout and re-renders the author line. A failure clears the guard
     * and may schedule a delayed retry of this same method.
     */
    internal fun loadAddonData(book: Book, delegate: PageViewActionDelegate) {
        if (isAddonDataAfterSynced) return
        isAddonDataAfterSynced = true

        val bookId = book.bookId
        // delegate.bindObservable delivers the mapped BookRelated to the first callback and any
        // error to the second.
        delegate.bindObservable(WRKotlinService.of(ReadingStatService::class.java).syncBookReadingStat(bookId, 4).map {
            WRKotlinService.of(ReadingStatService::class.java).getBookReadingRelated(book.bookId)
        }, { related ->
            info {
                val readingCount = ReadingListeningCounts.totalReadingCount(book.bookId).get()
                val avatarSize = related?.unRepeatUserCount
                "HorCoverPageView readingCount: $readingCount, avatarSize: $avatarSize"
            }
            mBookRelated = related

            // If the constant book info is not rendered yet, the guard is cleared so a later call
            // fetches again. The result is still kept in mBookRelated.
            if (isBookConstInfoRendered) {
                // Resetting the cached height makes the next onMeasure recheck the cover size,
                // because the bottom section is about to change height.
                lastMeasuredHeight = -1
                bookInfoLayout.renderBookRelated(related)
            } else {
                isAddonDataAfterSynced = false
            }
            renderAuthor(book)
        }, { _ ->
            isAddonDataAfterSynced = false
            // The check runs before the increment, so failures seen with the counter at 0, 1 and 2
            // each schedule a retry one second later, for at most three retries. Nothing shown
            // resets the counter.
            if (isAddonDataFailedCount < 3) {
                // retry after one second
                Observable.just(Unit).delay(1, TimeUnit.SECONDS).subscribeOn(WRSchedulers.background()).onErrorResumeNext { Observable.empty() }.subscribe({
                    loadAddonData(book, delegate)
                }, {}, {})
            }
            isAddonDataFailedCount++
        })
    }

    private var isAddonDataFailedCount = 0
    /**
     * True while a load is in flight, or after a success that came after the book info was
     * rendered. It makes repeat calls return early, such as the second loadAddonData that
     * refreshData makes after syncBookInfo.
     */
    private var isAddonDataAfterSynced = false
    private var mBookRelated: BookRelated? = null
    private var isBookConstInfoRendered = false

    /**
     * Posted so it runs after the pending layout pass. It moves the swipe tip to the page-number
     * bottom margin computed by PageView.
     */
    private fun modifyViewBottomMargin() {
        post {
            val bottomMargin = PageView.getPageNumBottomMargin(context, this@BaseCoverPageView).toInt()
            // Elvis binds tighter than != here, so missing margin params count as 0. The margin is
            // set only when it differs, which avoids a needless layout request.
            if ((mToastView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0 != bottomMargin) {
                mToastView.setBottomMargin(bottomMargin)
            }
        }
    }

    /**
     * Bottom-section height for which onMeasure last ran its cover adjustment. -1 forces the next
     * measure to run it again.
     */
    private var lastMeasuredHeight = -1

    /**
     * Rebuilds the author line from the segments returned by WRUIUtil.renderBookAuthor, with a 4dp
     * spacing and the verify icon. A null result hides the view.
     */
    private fun renderAuthor(book: Book) {
        val spaceText = dip(4)
        val authorSegments = WRUIUtil.renderBookAuthor(book, null, spaceText, mVerifyIcon)
        if (authorSegments == null) {
            mAuthorTextView.visibility = View.GONE
        } else {
            mAuthorTextView.visibility = View.VISIBLE
            val spannableStringBuilder = SpannableStringBuilder()
            authorSegments.forEach { segment ->
                val segmentStartIndex = spannableStringBuilder.length
                spannableStringBuilder.append(segment.words)
                // Highlighted segments become touchable spans, drawn black on white and white on
                // black when pressed. They receive touches through the QMUILinkTouchMovementMethod
                // installed on mAuthorTextView in init.
                if (segment.highlight) {
                    spannableStringBuilder.setSpan(object : QMUITouchableSpan(Color.BLACK, Color.WHITE,
                            0, Color.BLACK) {
                        override fun onSpanClick(widget: View?) {
                            // Uses the segment text as the search term when it is a String,
                            // otherwise the book's author field. The same value is reported as
                            // writer_id.
                            val author = (segment.words as? String) ?: book.author
                            actionHandler?.gotoSearchAuthor(author)
                            BusLog.Reading.titlePage.report(
                                    WrEinkReadingActionOuterClass.WrEinkReadingAction.click_writer,
                                    "book_id:${book.bookId}&writer_id:$author"
                            )
                        }
                    }, segmentStartIndex, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            mAuthorTextView.text = spannableStringBuilder
        }
    }

    /**
     * Renders the book into the page. The cover, title, author and sensitive-book hiding happen
     * only on the first call. Ratings, book info, the member card and hiding the loading state
     * happen on every call.
     */
    internal fun renderBookBasicInfo(book: Book) {
        if (!isBookConstInfoRendered) {
            isBookConstInfoRendered = true
            val cover = book.cover
            // The second guard holds even across views sharing nothing else. Once the atomic flag
            // is set, a later call with a different cover does not reload the image.
            if (cover != null && !mIsBookInfoLoaded.getAndSet(true)) {
                photoInfo[0] = Slider.PhotoInfo(Covers.prepareCoverUrl(cover, "t9_"), "")
                WRImgLoaderFix.getCover(context, cover, Covers.Size.ReaderCover).into(mBookCoverView.coverView)
                mTitleTextView.text = book.title
                renderAuthor(book)
            }

            // For sensitive books both rating views stay hidden, and the render calls below are
            // skipped on every call.
            if (BookHelper.isSensitiveBook(book)) {
                mRatingPivotChart.visibility = View.GONE
                mRatingItemView.visibility = View.GONE
            }
        }

        // run keeps the nullable ratingDetail as this, and passes it unchanged to both render
        // calls.
        actionHandler?.bookExtra?.ratingDetail.run {
            if (!BookHelper.isSensitiveBook(book)) {
                mRatingPivotChart.render(book.newRating, book.newRatingCount, this)
                mRatingItemView.render(this)
            }
        }
        // Book info may change the bottom section's height, so the cover sizing in onMeasure must
        // run again.
        lastMeasuredHeight = -1
        bookInfoLayout.render(book)
        bookInfoLayout.renderMemberCard(book, actionHandler)
        hidePageLoading()
    }

    /**
     * Returns immediately when no actionHandler is set. Otherwise it decides whether the page must
     * wait for a sync before showing anything.
     */
    fun refreshData() {
        val delegate = actionHandler ?: return
        val book = delegate.book
        // Book info counts as already complete when the rating star is positive and lPushName is
        // non-blank; otherwise a silent background sync follows.
        val bookInfoUpdated = book.star > 0 && (book.lPushName?.isNotBlank() == true)
        info { "cover page refresh data, bookInfoUpdated: $bookInfoUpdated" }
        // Without a cover or title there is nothing to show, so the loading view stays up until
        // the sync succeeds; a failure shows the error view.
        if (book.cover.isNullOrBlank() || book.title.isNullOrBlank()) {
            showPageLoading {
                delegate.syncBookInfo({
                    // Reads delegate.book again inside the callback rather than the book captured
                    // above.
                    renderBookBasicInfo(delegate.book)
                    loadAddonData(book, delegate)
                }, {
                    showPageErrorView()
                })
            }
        } else {
            // Renders immediately from the local data. The optional sync then re-renders on
            // success and ignores failure.
            renderBookBasicInfo(delegate.book)
            if (!bookInfoUpdated) {
                delegate.syncBookInfo({
                    renderBookBasicInfo(delegate.book)
                }, {
                })
            }
        }

        // Runs even while the sync above is pending. The isAddonDataAfterSynced guard makes the
        // call inside the sync callback return early if this one is still in flight or has
        // succeeded.
        loadAddonData(book, delegate)
        renderShelfInfo(context, delegate)
    }

    /**
     * Setting a delegate triggers refreshData at once. A non-null delegate also fixes the tip
     * margin and watches the book's note count.
     */
    override var actionHandler: PageViewActionDelegate?
        get() = super.actionHandler
        set(value) {
            super.actionHandler = value
            refreshData()

            val actionHandler = value ?: return
            modifyViewBottomMargin()

            // The context cast is evaluated only when bookNoteCount is non-null, and then it must
            // be a FragmentActivity. That activity is the lifecycle owner for the observer.
            actionHandler.cursor.noteAction?.bookNoteCount?.observe(context as FragmentActivity, Observer {
                if (it > 0) {
                    // Once a positive count is observed, the rating chart opens the full recommend
                    // list. Later updates with zero do not remove this listener.
                    mRatingPivotChart.onClick {
                        actionHandler.apply {
                            fragment.startActivity(CalvaZaFragmentActivity.createIntentForRecommendList(fragment.context, bookId, ReviewPopupListType.ALL.ordinal, bookExtra.ratingDetail))
                            BusLog.Reading.titlePage.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.eink_click_book_review_block, "book_id:$bookId")
                        }
                    }
                }
            })
        }

    override val curActionHandler: PageViewActionDelegate?
        get() = actionHandler

    override fun getBottomSafeMargin(): Int {
        return -1
    }

    private lateinit var mSectionTop: ViewGroup
    private lateinit var mAuthorTextView: TextView
    private lateinit var mTitleTextView: TextView
    protected lateinit var mBookCoverView: BookCoverView
    private lateinit var mSectionBottom: ConstraintLayout
    private lateinit var mRatingPivotChart: RatingPivotChart
    private lateinit var mRatingItemView: RatingButtonsView
    protected lateinit var bookInfoLayout: BookAndReadingInfoLayout
    private lateinit var mToastView: ReaderBottomTipView
    private val container: QMUIConstraintLayout

    protected open fun initPadding(isLandscape: Boolean) {
        sectionTopPaddingHor = if (isLandscape) dip(32) else dip(40)
        sectionPaddingTop = if (isLandscape) 0 else dip(46)
        sectionBottomPaddingHor = if (isLandscape) dip(36) else dimen(R.dimen.reader_cover_page_padding_hor)
    }

    /**
     * Pads the whole view by the notch safe insets on all four sides.
     */
    override fun notifyInsetMaybeChanged(): Boolean {
        setPadding(QMUINotchHelper.getSafeInsetLeft(this), QMUINotchHelper.getSafeInsetTop(this),
                QMUINotchHelper.getSafeInsetRight(this), QMUINotchHelper.getSafeInsetBottom(this))
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyInsetMaybeChanged()
    }

    /**
     * The insets are re-applied here only when the platform lacks official notch support. The
     * layout then switches according to the new orientation, unless forcePortrait is set.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (!QMUINotchHelper.isNotchOfficialSupport()) {
            notifyInsetMaybeChanged()
        }
        onOrientationChanged(!forcePortrait && newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * In portrait, shrinks the top section or the cover when the bottom section leaves the cover
     * shorter than 100dp. It then measures again with the new cover size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val currentOrientationIsLandscape = !forcePortrait && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (currentOrientationIsLandscape) return

        // Skips the adjustment when the bottom section height equals the one last handled. The
        // render paths reset the cache to -1 to force a new pass.
        if (lastMeasuredHeight == mSectionBottom.measuredHeight) return

        lastMeasuredHeight = mSectionBottom.measuredHeight
        // The minimum is the stacked height of the bottom section's children, not its measured
        // height.
        val bookInfoHeight = getSectionBottomMinHeight()
        val availableCoverHeight = mBookCoverView.measuredHeight
        val minCoverHeight = dip(100)
        // the cover is already tall enough, keep the current layout
        if (minCoverHeight <= availableCoverHeight) return

        val layoutParams = mBookCoverView.layoutParams
        val fullHeight = mSectionTop.measuredHeight + bookInfoHeight
        // Total height available to both sections below the top padding.
        val maxCoverHeight = measuredHeight - paddingTop
        // Removes the overflow from the cover. For example, a top section of 400 plus a bottom of
        // 500 gives 900. With 880 available and a cover of 80, the cover becomes 80 - 20 = 60.
        var currentCoverHeight = availableCoverHeight - (fullHeight - maxCoverHeight)
        if (currentCoverHeight < minCoverHeight) {
            // take the missing height from the top section's paddings, hide the tip if that is not enough
            val diffHeight = minCoverHeight - currentCoverHeight
            // Despite its name, this is the new bottom padding, never below 0. With the 0 bottom
            // padding set in init it stays 0.
            val sectionTopPaddingBottomCouldReduce = (mSectionTop.paddingBottom - diffHeight).coerceAtLeast(0)
            val sectionTopPaddingTopMin = BookIntroPageView.getBottomTipMargin(context)
            // Takes the rest of the shortfall from the top padding, but never below the bottom tip
            // margin. For example, a 40 shortfall, a top padding of 46 and a minimum of 10 give
            // max(6, 10) = 10.
            val sectionTopPaddingTop = (mSectionTop.paddingTop - (diffHeight - (mSectionTop.paddingBottom - sectionTopPaddingBottomCouldReduce))).coerceAtLeast(sectionTopPaddingTopMin)
            val reduceTop = mSectionTop.paddingTop - sectionTopPaddingTop
            val reduceBottom = mSectionTop.paddingBottom - sectionTopPaddingBottomCouldReduce
            val reduceTotal = reduceTop + reduceBottom
            // Only the top padding is applied; the bottom padding is passed through unchanged.
            mSectionTop.setPadding(mSectionTop.paddingLeft, sectionTopPaddingTop, mSectionTop.paddingRight, mSectionTop.paddingBottom)
            currentCoverHeight = minCoverHeight
            // If the paddings freed less than the shortfall, as in 36 < 40 from the example, the
            // swipe tip is hidden.
            if (reduceTotal < diffHeight) {
                mToastView.visibility = View.GONE
            }
        }
        // Width follows from height with the same factor as the cover fields. For example, 100 ×
        // 0.6948052 rounds to 69.
        layoutParams.width = (currentCoverHeight * 0.6948052f).roundToInt()
        layoutParams.height = currentCoverHeight
        // A second measure is needed so the explicit cover size takes effect in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Adds the bottom section's vertical paddings and its own vertical margins. It then adds each
     * child's measured height and vertical margins, as if all children were stacked in one column.
     */
    private fun getSectionBottomMinHeight(): Int {
        var ret = mSectionBottom.paddingTop + mSectionBottom.paddingBottom + ((mSectionBottom.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((mSectionBottom.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        mSectionBottom.children.forEach { childView ->
            ret += childView.measuredHeight + ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        }
        return ret
    }

    /**
     * Recomputes the padding fields, then rewires the constraints of both sections and the tip
     * margin for the given orientation.
     */
    protected open fun onOrientationChanged(isLandscape: Boolean) {
        initPadding(isLandscape)
        if (isLandscape) {
            mSectionBottom.modifyConstraintLayoutParam {
                rightToRight = constraintParentId
                // -1 clears a constraint in ConstraintLayout.LayoutParams.
                leftToLeft = -1
                leftToRight = centerGuideLine.id
                topToTop = constraintParentId
                // A width of 0 lets the constraints size the section, here from the guideline to
                // the parent's right edge.
                width = 0
            }
            mSectionTop.modifyConstraintLayoutParam {
                bottomToTop = -1
                rightToRight = -1
                topToTop = constraintParentId
                bottomToBottom = constraintParentId
                leftToLeft = constraintParentId
                rightToLeft = centerGuideLine.id
                width = 0
            }
            mToastView.modifyConstraintLayoutParam {
                bottomMargin = dip(2)
            }
        } else {
            // Portrait: the bottom section spans the full width at the bottom, and its top
            // constraint is cleared so it wraps its content.
            mSectionBottom.modifyConstraintLayoutParam {
                rightToRight = constraintParentId
                leftToLeft = constraintParentId
                leftToRight = -1
                topToTop = -1
                width = matchParent
            }
            // The top section fills from the parent top down to the bottom section.
            mSectionTop.modifyConstraintLayoutParam {
                bottomToTop = mSectionBottom.id
                rightToRight = constraintParentId
                topToTop = constraintParentId
                bottomToBottom = -1
                leftToLeft = constraintParentId
                rightToLeft = -1
                width = matchParent
            }

            mToastView.modifyConstraintLayoutParam {
                bottomMargin = if (context.isSmallDevice()) dip(24) else dip(40)
            }
        }
    }

    init {
        // Must run before the children are built, because their paddings and margins read the
        // fields initPadding sets.
        initPadding(!forcePortrait && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

        container = ankoView({ _QMUIConstraintLayout(it) }, theme = 0) {
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            clipChildren = true
            addView(centerGuideLine, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                orientation = ConstraintLayout.LayoutParams.VERTICAL
                guidePercent = 0.5f
            })

            // The bottom section's children are chained upward from the bottom: tip, book info,
            // rating buttons, then rating chart, each constrained above the previous one by id.
            mSectionBottom = ankoView({ _QMUIConstraintLayout(it) }, theme = 0) {
                id = QMUIViewHelper.generateViewId()

                // add to root of section bottom
                mToastView = ReaderBottomTipView(context).apply {
                    id = QMUIViewHelper.generateViewId()
                    setTips("左滑开始阅读")
                    drawableId = R.drawable.icon_arrow_left
                    radius = 0
                    borderWidth = 0
                    alpha = 0.6f
                    // A background color of 0 is transparent, and with radius and border at 0 the
                    // tip shows only its text and arrow.
                    setBackgroundColor(0)
                    mSlideTipsView.typeface = Typeface.DEFAULT_BOLD
                    setPadding(paddingLeft, 0, paddingRight, 0)
                }
                addView(mToastView, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    alignParentHor()
                    leftMargin = sectionBottomPaddingHor
                    rightMargin = sectionBottomPaddingHor
                    bottomToBottom = constraintParentId
                    bottomMargin = if (context.isSmallDevice()) dip(24) else dip(40)
                })

                // add to root of section bottom
                bookInfoLayout = BookAndReadingInfoLayout(context).apply {
                    id = QMUIViewHelper.generateViewId()
                    setPadding(0, 0, 0, 0)
                    layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                        alignParentHor()
                        bottomToTop = mToastView.id
                        bottomMargin = if (context.isSmallDevice()) dip(12) else dip(32)
                    }
                }
                addView(bookInfoLayout)

                // add to root of section bottom
                mRatingItemView = RatingButtonsView(context).apply {
                    id = QMUIViewHelper.generateViewId()
                    setListener(object : RatingButtonsView.Listener {
                        override fun onClickRating(type: ReviewPopupListType) {
                            this@BaseCoverPageView.actionHandler?.apply {
                                fragment.startActivity(CalvaZaFragmentActivity.createIntentForRecommendList(fragment.context, bookId, type.ordinal, bookExtra.ratingDetail))
                            }
                        }
                    })
                    layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                        alignParentHor()
                        rightMargin = sectionBottomPaddingHor
                        leftMargin = sectionBottomPaddingHor
                        bottomToTop = bookInfoLayout.id
                        bottomMargin = dip(12)
                    }
                }
                addView(mRatingItemView)

                // add to root of section bottom
                mRatingPivotChart = RatingPivotChart(context).apply {
                    id = QMUIViewHelper.generateViewId()
                    // A width of 0 makes the chart fill between its horizontal margins.
                    layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                        alignParentHor()
                        rightMargin = sectionBottomPaddingHor
                        leftMargin = sectionBottomPaddingHor
                        bottomToTop = mRatingItemView.id
                        bottomMargin = dip(20)
                    }
                }
                addView(mRatingPivotChart)
            }.apply {
                layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                    bottomToBottom = constraintParentId
                    alignParentHor()
                }
            }

            // Inside the top section the chain also runs upward from its bottom: author, title,
            // and the cover filling the remaining height.
            mSectionTop = ankoView({ _QMUIConstraintLayout(it) }, theme = 0) {
                setPadding(sectionTopPaddingHor, sectionPaddingTop, sectionTopPaddingHor, 0)
                clipChildren = false
                clipToPadding = false

                // add to root of section top
                mAuthorTextView = ankoView({ SiYuanSongTiBoldTextView(it) }, theme = 0) {
                    id = QMUIViewHelper.generateViewId()
                    setPadding(dip(4), dip(2), dip(4), dip(2))
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(14f)
                    }
                    gravity = Gravity.CENTER_HORIZONTAL
                    // Required for the touchable author spans set in renderAuthor to react to
                    // taps.
                    movementMethod = QMUILinkTouchMovementMethod.getInstance()
                }.apply {
                    layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                        bottomToBottom = constraintParentId
                        alignParentHor()
                    }
                }

                // add to root of section top
                mTitleTextView = ankoView({ SiYuanSongTiHeavyTextView(it) }, theme = 0) {
                    id = QMUIViewHelper.generateViewId()
                    setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(23f)
                    }
                    gravity = Gravity.CENTER_HORIZONTAL
                    // Negative extra line spacing tightens the title's up to two lines.
                    setLineSpacing(dip(-3).toFloat(), 1f)
                }.apply {
                    layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                        bottomToTop = mAuthorTextView.id
                        // Subtracts the author view's 2dp top padding, so the visible gap above
                        // the author text is about 8dp.
                        bottomMargin = dip(8) - dip(2)
                        alignParentHor()
                    }
                }

                // add to root of section top
                mBookCoverView = ankoView({ BookCoverView(it) }, theme = 0) {
                    id = QMUIViewHelper.generateViewId()
                    setOnClickListener {
                        if (photoInfo.isNotEmpty() && photoInfo[0].image.isNotEmpty()) {
                            actionHandler?.showImage(photoInfo)
                        }
                    }
                    // Clears the background of the cover view's first child to transparent.
                    getChildAt(0).setBackgroundColor(0)
                }.apply {
                    // A height of 0 stretches the cover from the section top to the title.
                    // onMeasure reads this stretched height and may replace it with an explicit
                    // size.
                    layoutParams = ConstraintLayout.LayoutParams(wrapContent, 0).apply {
                        bottomToTop = mTitleTextView.id
                        bottomMargin = dip(12)
                        alignParentHor()
                        topToTop = constraintParentId
                    }
                }
            }.apply {
                // A height of 0 makes the top section fill from the parent top to 16dp above the
                // bottom section.
                layoutParams = ConstraintLayout.LayoutParams(wrapContent, 0).apply {
                    bottomToTop = mSectionBottom.id
                    topToTop = constraintParentId
                    alignParentHor()
                    bottomMargin = dip(16)
                }
            }
        }
    }

    override fun notifyReviewInfoChanged(mixinReviews: List<Review>) {
        // do nothing
    }

    /**
     * Forwards explicitly to the JoinToShelfInf implementation with super<JoinToShelfInf>.
     */
    override fun getJoinToShelfView(context: Context): UnderlineTextView {
        return super<JoinToShelfInf>.getJoinToShelfView(context)
    }

    override fun recycle() {
        // do nothing!
    }

    /**
     * Forwards to the JoinToShelfInf implementation. It is called from refreshData after each data
     * refresh.
     */
    override fun renderShelfInfo(context: Context, delegate: PageViewActionDelegate?) {
        super<JoinToShelfInf>.renderShelfInfo(context, delegate)
    }

}
