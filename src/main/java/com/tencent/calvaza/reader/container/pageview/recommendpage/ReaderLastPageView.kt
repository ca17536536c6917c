/*
 * Builds the page shown after a book's last page in the reader. It stacks a reading-state panel
 * with a mark-finished action, a bordered reading-data card, a bordered rating card (chart plus
 * rating buttons) and a bottom finish-reading button in one constraint layout. Assigning
 * actionHandler fills these views from the delegate's book, book extra and cursor, and triggers
 * the presenter's refresh. The anonymous MarkFinishPresenter reads its book, tips and reading
 * state through actionHandler and routes its Rx subscriptions there, so it has little to work with
 * until a handler is set. Constraints are set at construction and again on each configuration
 * change, as a portrait column or a two-column landscape layout unless forcePortrait is true, and
 * taps count as handled only over three interactive areas.
 */
package com.tencent.calvaza.reader.container.pageview.recommendpage

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.reader.container.catalog.CatalogLayout
import com.tencent.calvaza.reader.container.pageview.FinishReadingButton
import com.tencent.calvaza.reader.container.pageview.FinishReadingMarkFinishView
import com.tencent.calvaza.reader.container.pageview.MarkFinishPresenter
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.reader.container.pageview.ReaderDataDetailView
import com.tencent.calvaza.reader.container.pageview.coverpage.RatingButtonsView
import com.tencent.calvaza.reader.container.pageview.coverpage.RatingPivotChart
import com.tencent.calvaza.reader.container.pageview.coverpage.ReviewPopupListType
import com.tencent.calvaza.reader.container.themeview.NotchInsetConsumedVirtualPageView
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.util.isSmallDevice
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.modifyConstraintLayoutParam
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.functions.Action1

/**
 * The constructor takes forcePortrait besides a Context, so the view does not have the standard
 * inflation constructors that lint expects.
 */
@SuppressLint("ViewConstructor")
class ReaderLastPageView(context: Context, val forcePortrait: Boolean = false) : NotchInsetConsumedVirtualPageView(context), PageViewInf, TouchInterface {

    /**
     * The setter does all data binding. Assigning null only stores null and leaves whatever an
     * earlier handler rendered.
     */
    override var actionHandler: PageViewActionDelegate? = null
        set(value) {
            // The field must be stored before refreshData, because the presenter's book,
            // readerTips and isReading getters read actionHandler.
            field = value
            if (value != null) {
                presenter.refreshData()
                val book: Book = value.book
                val bookExtra: BookExtra = value.bookExtra
                val ratingDetail = bookExtra.ratingDetail
                val isBookSensitive = BookHelper.isSensitiveBook(book)
                // For a sensitive book the rating card is hidden and nothing in it is rendered or
                // given a click action in this pass.
                if (isBookSensitive) {
                    mRatingPivotChartContainer?.visibility = View.GONE
                } else {
                    mRatingPivotChartContainer?.visibility = View.VISIBLE
                    mRatingPivotChart.render(book.newRating, book.newRatingCount, ratingDetail)
                    mRatingItemView.render(ratingDetail, true)
                    // Tapping anywhere on the card opens the recommend list with type ALL. The
                    // rating buttons inside open it with their own type through the listener set
                    // in init.
                    mRatingPivotChartContainer.onClick {
                        val fragment: CalvaZaFragment = value.fragment
                        fragment.startActivity(CalvaZaFragmentActivity.createIntentForRecommendList(value.fragment.context, value.bookId, ReviewPopupListType.ALL.ordinal, value.bookExtra.ratingDetail))
                    }
                }
                // Note and share-progress data are null when the cursor has no noteAction or
                // lastPageAction, and the detail view is rendered with those nulls.
                mReaderDataDetailView.render(value.fragment, bookExtra.readingTime, value.cursor.noteAction?.getBookNote(), value.cursor.lastPageAction?.getShareProgressData())
                value.cursor.lastPageAction?.preloadProgressInfoIfNeed()
                // Tapping the note entry in the detail view scrolls the catalog open on its NOTE
                // tab.
                mReaderDataDetailView.setNoteCatalogClickAction {
                    value.scrollCatalog(true, CatalogLayout.STATE.NOTE)
                }
            }
        }

    protected lateinit var mRatingItemView: RatingButtonsView
    protected lateinit var mRatingPivotChart: RatingPivotChart
    protected lateinit var mReadingStateView: FinishReadingMarkFinishView
    /**
     * Card with a 1px black border, 16dp corner radius and 20dp padding. It starts GONE and is
     * made visible only by actionHandler for a non-sensitive book.
     */
    protected val mRatingPivotChartContainer = QMUILinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        id = QMUIViewHelper.generateViewId()
        setBorderWidth(dip(1))
        setBorderColor(0xFF000000.toInt())
        radius = dip(16)
        dip(20).let { setPadding(it, it, it, it) }
        visibility = View.GONE
    }
    /**
     * Same card style as the rating card, but with 15dp horizontal and 20dp vertical padding. It
     * also starts GONE.
     */
    protected val mReadingDetailContainer = QMUILinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        id = QMUIViewHelper.generateViewId()
        setBorderWidth(dip(1))
        setBorderColor(0xFF000000.toInt())
        visibility = View.GONE
        radius = dip(16)
        setPadding(dip(15), dip(20), dip(15), dip(20))
    }
    private val mReaderDataDetailView = ReaderDataDetailView(context).apply {
        id = QMUIViewHelper.generateViewId()
    }
    /**
     * Scratch buffers reused by every pointInView call, so hit tests on each tap allocate nothing.
     */
    private val tempLocation = IntArray(2)
    private val tempRect = Rect()
    /**
     * Adapts MarkFinishPresenter to this page by forwarding every data and subscription need to
     * the current actionHandler.
     */
    private val presenter = object : MarkFinishPresenter() {
        override val book: Book? get() {
            return actionHandler?.book
        }

        override val readerTips: ReaderTips? get() {
            return actionHandler?.getReaderTips()
        }

        override fun <T> bindObservable(observable: Observable<T>, onNext: Action1<T>, onError: Action1<Throwable>?): Subscription? {
            // A null onError selects the handler's overload without an error callback, rather than
            // passing null through.
            return if (onError != null) {
                actionHandler?.bindObservable(observable, onNext, onError)
            } else {
                actionHandler?.bindObservable(observable, onNext)
            }
        }

        override fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription? {
            return actionHandler?.bindObservable(observable, subscriber)
        }

        // With no handler the book counts as not being read.
        override fun isReading() = actionHandler?.isReading() ?: false

        override fun markReadingFinished(isUserMark: Boolean): Observable<BooleanResult> {
            // Marks the page currently held in page. Without a handler it emits one default
            // BooleanResult, so subscribers still get a value.
            return actionHandler?.markFinishReading(page.page, isUserMark) ?: Observable.just(BooleanResult())
        }
    }
    private val rootContainer: QMUIConstraintLayout
    private lateinit var finishReadingButton: FinishReadingButton
    /**
     * Holds an empty Page until the reader assigns the real one; markReadingFinished reads it.
     */
    override var page: Page
            = Page()

    init {
        // The root is built Anko-style with a wrapped context and gets the whole page padding from
        // initPadding.
        rootContainer = _QMUIConstraintLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            clipToPadding = false
            clipChildren = false
            mReadingStateView = FinishReadingMarkFinishView(context).apply {
                id = QMUIViewHelper.generateViewId()
            }.also {
                // Centered horizontally at the top of the root. adjustOrientation later rewrites
                // these constraints.
                addView(it, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    alignParentHor()
                    topToTop = constraintParentId
                })
            }
            mReadingDetailContainer.addView(mReaderDataDetailView, LinearLayout.LayoutParams(matchParent, wrapContent))
            // Placed 28dp below the reading-state view. These are the portrait constraints that
            // adjustOrientation reapplies or replaces.
            addView(mReadingDetailContainer, ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                alignParentHor()
                topToBottom = mReadingStateView.id
                topMargin = dip(28)
            })
            mRatingPivotChart = RatingPivotChart(context)
                    .apply { id = QMUIViewHelper.generateViewId() }
            mRatingItemView = RatingButtonsView(context).apply {
                id = QMUIViewHelper.generateViewId()
                listener = object : RatingButtonsView.Listener {
                    override fun onClickRating(type: ReviewPopupListType) {
                        actionHandler?.let { action ->
                            action.fragment.startActivity(CalvaZaFragmentActivity.createIntentForRecommendList(action.fragment.context, action.bookId, type.ordinal, action.bookExtra.ratingDetail))
                        }
                    }

                }
            }
            mRatingPivotChartContainer.addView(mRatingPivotChart, LinearLayout.LayoutParams(matchParent, wrapContent))
            mRatingPivotChartContainer.addView(mRatingItemView, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                topMargin = dip(16)
            })
            addView(mRatingPivotChartContainer, ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                alignParentHor()
                topToBottom = mReadingDetailContainer.id
                // The gap is the difference of two converted values, about 8.3dp.
                // adjustOrientation then replaces it with 12dp in landscape or about 18.3dp in
                // portrait.
                topMargin = dip(16.3f) - dip(8)
            })
            // The finish-reading button spans the full width and is pinned to the root's bottom
            // edge, apart from the stacked cards above.
            finishReadingButton = FinishReadingButton(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                id = QMUIViewHelper.generateViewId()
            }.also {
                AnkoInternals.addView(this, it)
                it.layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                    bottomToBottom = constraintParentId
                    alignParentHor()
                }
            }
        }
        // The root fills this page view, so the root's padding defines the page margins.
        AnkoInternals.addView(this, rootContainer)
        rootContainer.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
        // The string is only a label passed to the detector.
        val gestureDetector = ReaderGestureDetector(context, "ReaderRecommendPageView").apply {
            readerGesture = object : ReaderGestureDetector.ReaderGesture() {
                // Hit-tests the raw touch position against the view's bounds in the window.
                private fun pointInView(e: MotionEvent, view: View): Boolean {
                    val x = e.rawX.toInt()
                    val y = e.rawY.toInt()
                    // Views that are INVISIBLE or GONE never match, so a hidden rating card does
                    // not capture taps.
                    if (view.visibility == View.VISIBLE) {
                        view.getLocationInWindow(tempLocation)
                        tempRect.set(tempLocation[0], tempLocation[1],
                                tempLocation[0] + view.width, tempLocation[1] + view.height)
                        if (tempRect.contains(x, y)) {
                            return true
                        }
                    }
                    return false
                }

                // A tap counts as handled only when it falls on the finish button, the rating card
                // or the reading-time area. Checks stop at the first match.
                override fun onClick(e: MotionEvent): Boolean {
                    return pointInView(e, finishReadingButton)
                            || pointInView(e, mRatingPivotChartContainer)
                            || pointInView(e, mReadingStateView.readingTimeContainer)
                }
            }
        }
        // The detector is the only candidate, so every touch on this page goes through the gesture
        // above.
        touchHandler.setCandidates(arrayOf(gestureDetector))
        // With forcePortrait true the portrait layout is used even on a landscape screen.
        val isLandscape = !forcePortrait && context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        adjustOrientation(isLandscape)
    }

    /**
     * Rewires the three panels for either orientation. Each branch resets to UNSET the anchors the
     * other branch sets, so switching back and forth leaves no stale constraint.
     */
    private fun adjustOrientation(landscape: Boolean) {
        initPadding(landscape)
        // In landscape the reading-state view takes the left column and stretches down to the
        // rating card's bottom. The detail card takes the right column from the top, and the
        // rating card sits under it at the same width.
        if (landscape) {
            mReadingStateView.modifyConstraintLayoutParam {
                leftToLeft = constraintParentId
                rightToRight = ConstraintLayout.LayoutParams.UNSET
                topToTop = constraintParentId
                rightToLeft = mReadingDetailContainer.id
                // Width 0 is MATCH_CONSTRAINT, so the column fills the space between its left and
                // right anchors.
                width = 0
                bottomToBottom = mRatingPivotChartContainer.id
            }
            mReadingDetailContainer.modifyConstraintLayoutParam {
                leftToLeft = ConstraintLayout.LayoutParams.UNSET
                rightToRight = constraintParentId
                topToBottom = ConstraintLayout.LayoutParams.UNSET
                topMargin = dip(28)
                topToTop = constraintParentId
                leftToRight = mReadingStateView.id
                width = 0
                topMargin = dip(0)
            }
            mRatingPivotChartContainer.modifyConstraintLayoutParam {
                leftToLeft = mReadingDetailContainer.id
                rightToRight = mReadingDetailContainer.id
                topToBottom = mReadingDetailContainer.id
                topMargin = dip(12)
                width = 0
            }
        } else {
            // In portrait all three panels span the parent's width and stack top to bottom.
            mReadingStateView.modifyConstraintLayoutParam {
                leftToLeft = constraintParentId
                rightToRight = constraintParentId
                topToTop = constraintParentId
                rightToLeft = ConstraintLayout.LayoutParams.UNSET
                width = matchParent
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            }
            mReadingDetailContainer.modifyConstraintLayoutParam {
                leftToLeft = constraintParentId
                rightToRight = constraintParentId
                topToBottom = mReadingStateView.id
                topMargin = dip(28)
                topToTop = ConstraintLayout.LayoutParams.UNSET
                leftToRight = ConstraintLayout.LayoutParams.UNSET
                width = matchParent
                topMargin = dip(28)
            }
            mRatingPivotChartContainer.modifyConstraintLayoutParam {
                leftToLeft = constraintParentId
                rightToRight = constraintParentId
                topToBottom = mReadingDetailContainer.id
                // About 18.3dp, wider than the 12dp used in landscape.
                topMargin = dip(26.3f) - dip(8)
                width = matchParent
            }
        }
    }

    private fun initPadding(landscape: Boolean) {
        // Small devices in portrait get 20dp side padding. Every other case gets 68dp.
        val padding = (if (context.isSmallDevice() && !landscape) dip(20) else dip(68))
        // In landscape the bottom padding is two thirds of the top padding dimen, for example 60px
        // top gives 40px bottom.
        if (landscape) {
            rootContainer.setPadding(padding,
                    dimen(R.dimen.reader_recommend_page_padding_top),
                    padding,
                    dimen(R.dimen.reader_recommend_page_padding_top) * 2 / 3)
        } else {
            rootContainer.setPadding(padding,
                    dimen(R.dimen.reader_recommend_page_padding_top),
                    padding,
                    dimen(R.dimen.reader_recommend_page_padding_bottom))
        }
    }

    /**
     * Links the presenter and the reading-state view each time the page attaches, replacing any
     * earlier listeners.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.markFinishView = mReadingStateView
        // Presenter updates can change panel sizes, so each update re-runs layout.
        presenter.setOnUpdateListener { requestLayout() }
        // The mark action on the reading-state view asks the presenter to mark the book finished.
        mReadingStateView.onMarkListener = {
            presenter.markReadingFinished()
        }
        mReadingStateView.onShareListener = {

        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration is ignored. Otherwise the layout is rebuilt for the new
        // orientation, still subject to forcePortrait.
        newConfig?.let {
            val landscape = !forcePortrait && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
            adjustOrientation(landscape)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Lets the presenter react each time the page comes into view.
     */
    override fun onPageViewAppear() {
        presenter.onViewAppear()
    }

    /**
     * Recycles the base page view first, then the reading-data detail view this page owns.
     */
    override fun recycle() {
        super<NotchInsetConsumedVirtualPageView>.recycle()
        mReaderDataDetailView.recycle()
    }
}
