/*
 * Builds the reader's end-of-book page: a vertical layout with the reading-time title between two
 * weighted spacers, a recommended-books block and a finish-reading button. Assigning actionHandler
 * drives the page. It refreshes the mark-finish presenter and renders reading time, then either
 * hides recommendations for uploaded books or subscribes once to the view model's recommendBooks
 * LiveData. Each list delivered there swaps the spacers for the recommendation block and
 * re-attaches click and exposure logging. A gesture detector consumes clicks only over the visible
 * interactive children, and recycle removes the observer so a later handler can bind again.
 */
package com.tencent.calvaza.reader.container.pageview.recommendpage

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.lifecycle.Observer

import com.qmuiteam.qmui.exposure.simpleExposure
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.pageview.FinishReadingButton
import com.tencent.calvaza.reader.container.pageview.MarkFinishPresenter
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.reader.container.themeview.NotchInsetConsumedVirtualPageView
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass.WrEinkReadingAction

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.functions.Action1

class ReaderRecommendPageView(context: Context) : NotchInsetConsumedVirtualPageView(context), PageViewInf {

    /**
     * Keeps bindViewModel from registering recommendObserver twice on the same LiveData; recycle
     * clears it.
     */
    private var mHasViewModelBind = false
    override var actionHandler: PageViewActionDelegate? = null
    get() = field
    set(value) {
        field = value
        // Runs on every assignment, so the presenter refresh and title render repeat each time;
        // assigning null only stores the field.
        actionHandler?.let { handler ->
            presenter.refreshData()
            title.renderReadingTime(handler.book, handler.bookExtra.readingTime)
            // Uploaded books get no recommendations. The block stays hidden, the spacers keep the
            // title centred, and the early return skips bindViewModel, so no observer is attached.
            if (BookHelper.isUploadedBook(handler.bookId)) {
                recommendBook.visibility = View.GONE
                paddingTitleTop.visibility = View.VISIBLE
                paddingTitleBottom.visibility = View.VISIBLE
                return
            }
            bindViewModel()
        }
    }

    /**
     * Scratch buffers reused by pointInView so that hit-testing a click allocates nothing.
     */
    private val tempLocation = IntArray(2)
    private val tempRect = Rect()

    /**
     * Lets MarkFinishPresenter reach the reader through actionHandler. Each member falls back to
     * false, null or a default result while no handler is set.
     */
    private val presenter = object : MarkFinishPresenter() {
        override fun isReading(): Boolean {
            return actionHandler?.isReading() ?: false
        }

        override val book: Book? get() {
            return actionHandler?.book
        }

        override val readerTips: ReaderTips? get() {
            return null
        }

        override fun <T : Any?> bindObservable(observable: Observable<T>, rxSubscriber: Subscriber<T>): Subscription? {
            return actionHandler?.bindObservable(observable, rxSubscriber)
        }

        override fun markReadingFinished(isUserMark: Boolean): Observable<BooleanResult> {
            // Without a handler the finish mark resolves to a default BooleanResult instead of
            // throwing.
            return (actionHandler?.markFinishReading(page.page, isUserMark) ?: Observable.just(BooleanResult()))
        }

        override fun <T : Any?> bindObservable(observable: Observable<T>, onNext: Action1<T>, onError: Action1<Throwable>?): Subscription? {
            // Uses the two-argument overload when no error callback is supplied.
            return if (onError != null) {
                actionHandler?.bindObservable(observable, onNext, onError)
            } else {
                actionHandler?.bindObservable(observable, onNext)
            }
        }

    }

    private lateinit var paddingTitleTop: View
    private lateinit var title: RecommendPageTitleView
    private lateinit var paddingTitleBottom: View
    private lateinit var recommendBook: RecommendBook
    private lateinit var finishReadingButton: FinishReadingButton

    override var page: Page = Page()

    /**
     * The replace-button exposure hook is attached only when the block goes from GONE to visible.
     * Later batches, which find it already VISIBLE, do not attach it again.
     */
    private val recommendObserver = Observer<List<StoreBookInfo>> { books ->
        if (recommendBook.visibility == View.GONE) {
            recommendBook.replaceButton.simpleExposure(key = "book_id:${page.getBookId()}") {
                BusLog.Reading.lastPage.report(WrEinkReadingAction.exposure_booklist_change,
                        "book_id:${page.getBookId()}")
            }
        }
        recommendBook.visibility = View.VISIBLE
        paddingTitleTop.visibility = View.GONE
        paddingTitleBottom.visibility = View.GONE
        renderRecommend(books)
    }

    init {
        ankoView({ _QMUILinearLayout(it) }, theme = 0) {
            val paddingHorizontal = dimen(R.dimen.reader_recommend_page_paddingHorizontal)
            setPadding(paddingHorizontal,
                    dimen(R.dimen.reader_recommend_page_padding_top),
                    paddingHorizontal,
                    dimen(R.dimen.reader_recommend_page_padding_bottom))
            orientation = LinearLayout.VERTICAL
            clipToPadding = false
            clipChildren = false

            // The two weight-1 spacers around the title split the leftover height evenly, which
            // centres the title vertically while no recommendations are shown.
            paddingTitleTop = paddingZone {
            }.lparams(width = matchParent, height = matchParent) {
                weight = 1.0f
            }

            title = ankoView({ RecommendPageTitleView(it) }, theme = 0) {
                id = QMUIViewHelper.generateViewId()
            }.lparams(width = wrapContent, height = wrapContent) {
                gravity = Gravity.CENTER
            }

            paddingTitleBottom = paddingZone {
            }.lparams(width = matchParent, height = matchParent) {
                weight = 1.0f
            }

            recommendBook = ankoView({ RecommendBook(it) }, theme = 0) {
                // Requests a batch of showCount books. The result arrives through
                // recommendObserver, not through this callback.
                onRefresh {
                    actionHandler?.virtualPageViewModel?.loadNextBatchRecommendBooks(showCount)
                    BusLog.Reading.lastPage.report(WrEinkReadingAction.click_booklist_change, "book_id:${page.getBookId()}")
                }
                visibility = View.GONE
            }.lparams(width = matchParent, height = wrapContent) {
                // The negative horizontal margin lets the block reach 4dp past the parent's side
                // padding; the parent disables clipToPadding and clipChildren, so that overhang is
                // still drawn.
                topMargin = dip(40)
                bottomMargin = dip(3)
                weight = 1.0f
                horizontalMargin = dip(-4)
            }

            finishReadingButton = ankoView({ FinishReadingButton(it) }, theme = 0) {}

        }.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

        val detector = ReaderGestureDetector(context, "ReaderRecommendPageView")
        detector.readerGesture = object : ReaderGestureDetector.ReaderGesture() {
            // A click is consumed only when it lands on one of the visible interactive views
            override fun onClick(e: MotionEvent): Boolean {
                // Any click elsewhere returns false and is not consumed here.
                return pointInView(e, recommendBook.replaceButton) ||
                        pointInView(e, recommendBook.bookRecommendView) ||
                        pointInView(e, finishReadingButton)
            }

            // Tests the raw event coordinates against bounds taken from getLocationInWindow, and
            // views that are not VISIBLE never match. For example, a 200x80 view at (40, 600)
            // covers x 40..239 and y 600..679, because Rect.contains excludes the right and bottom
            // edges. A touch at (100, 650) hits it, while one at (240, 650) misses.
            private fun pointInView(e: MotionEvent, view: View): Boolean {
                val x = e.rawX.toInt()
                val y = e.rawY.toInt()
                if (view.visibility == View.VISIBLE) {
                    view.getLocationInWindow(tempLocation)
                    tempRect.set(tempLocation[0], tempLocation[1], tempLocation[0] + view.width, tempLocation[1] + view.height)
                    if (tempRect.contains(x, y)) {
                        return true
                    }
                }
                return false
            }
        }
        // Offers the detector to the page's touch handler, which is how the click test above takes
        // effect.
        touchHandler.setCandidates(detector)
    }

    private fun bindViewModel() {
        // Copying the mutable property into a local allows the smart cast and guards against it
        // changing mid-call.
        val handler = actionHandler
        if (handler != null && !mHasViewModelBind) {
            mHasViewModelBind = true
            // The subscription is tied to handler.fragment's lifecycle. LiveData therefore pauses
            // delivery while the fragment is inactive and removes the observer when the fragment
            // is destroyed.
            handler.virtualPageViewModel.recommendBooks.observe(handler.fragment, recommendObserver)
        }
    }

    private fun renderRecommend(books: List<StoreBookInfo>) {
        recommendBook.render(books)
        // The click and show callbacks are set again on every render. A book whose id is null or
        // empty ignores clicks and neither navigates nor logs.
        recommendBook.onBookClick { book, pos ->
            if (!book.bookId.isNullOrEmpty()) {
                KVLog.FinishReading.READ_FINISH_RECOMMEND_BOOK_ALL.report()
                actionHandler?.gotoBookFragment(book.bookId)
                BusLog.Reading.lastPage.report(WrEinkReadingAction.click_booklist,
                        "book_id:${page.getBookId()}" + "&jump_book_id:${book.bookId}")
            }
        }
        recommendBook.onBookShow { view, book ->
            view.simpleExposure(key = "book_id:${page.getBookId()}" + "&jump_book_id:${book.bookId}") {
                BusLog.Reading.lastPage.report(WrEinkReadingAction.exposure_booklist,
                        "book_id:${page.getBookId()}" + "&jump_book_id:${book.bookId}")
            }
        }
    }

    override fun onPageViewAppear() {
        // Forwards page appearance to the presenter, which decides what the finish-reading state
        // should show.
        presenter.onViewAppear()
    }

    override fun recycle() {
        // With no handler, nothing is removed and mHasViewModelBind stays set. A later handler
        // assignment then skips bindViewModel.
        actionHandler?.let {
            it.virtualPageViewModel.recommendBooks.removeObserver(recommendObserver)
            mHasViewModelBind = false
        }
    }
}
