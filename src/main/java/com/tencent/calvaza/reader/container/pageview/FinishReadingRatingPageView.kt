/*
 * Builds the finished-reading rating page from a book star view, a rate bar and a review
 * container, and routes touch input through a TouchHandler whose only candidate is a
 * ReaderGestureDetector. dispatchTouchEvent always consumes the event and passes it to
 * onLogicTouchEvent. That method runs the normal view dispatch and then gives the same event to
 * the handler. Setting actionHandler hands it to the presenter and limits data refreshes to one
 * per 500 ms, deferring the last call of a burst. getMixReviews merges the base class review lists
 * that the container renders.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.qmuiteam.qmui.widget.b_2
import com.tencent.calvaza.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.ui.base.bindView

import org.jetbrains.anko.AnkoLogger as LoggerTagProvider
import insets.WindowInsetUtil

class FinishReadingRatingPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AbstractRateActionPageView(context, attrs), TouchInterface, LoggerTagProvider, b_2, IRatingPageView {
    /**
     * Time of the latest actionHandler assignment, in milliseconds; the throttle compares against
     * it, and a delayed refresh checks it to see whether a newer call arrived.
     */
    private var mLastCallRefreshTime: Long = 0
    override val bookStarView : FinishReadingPageBookStarView by bindView(R.id.a82)
    override val bookRateBar: FinishReadingPageRateBar by bindView(R.id.a84)
    override val reviewContainer: RatingReviewContainer by bindView(R.id.aa8)

    private val mTouchHandler = TouchHandler()

    private val presenter = RatingPagePresenter(this)

    /**
     * Scratch buffers reused by every hit test, so a touch event allocates no new array or Rect.
     */
    private val tempLocation: IntArray by lazy {
        IntArray(2)
    }
    private val tempRect: Rect by lazy {
        Rect()
    }

    init {
        initGesture()

    }

    private fun initGesture() {
        val readerGestureDetector = ReaderGestureDetector(context, "ReviewPageView")
        readerGestureDetector.setReaderGesture(object : ReaderGestureDetector.ReaderGesture() {
            // Compares the event's raw coordinates with each visible view's rectangle from
            // getLocationInWindow, in list order, and returns the first view that contains the
            // point, or null; views that are not VISIBLE are skipped.
            private fun pointInAnyViews(event: MotionEvent, views: List<View>): View? {
                val x = event.rawX.toInt()
                val y = event.rawY.toInt()
                views.forEach {
                    if (it.visibility != View.VISIBLE) {
                        return@forEach
                    }
                    it.getLocationInWindow(tempLocation)
                    tempRect.set(tempLocation[0], tempLocation[1], tempLocation[0] + it.width, tempLocation[1] + it.height)
                    if (tempRect.contains(x, y)) {
                        return it
                    }
                }
                return null
            }

            // A gesture start is claimed only when it lands on the rate bar; anywhere else it
            // returns false.
            override fun onTouchStart(e: MotionEvent): Boolean {
                val view = pointInAnyViews(e, listOf(
                        bookRateBar))
                if (view == null) {
                    return false
                }
                return true

            }

            override fun onTouchEnd(e: MotionEvent): Boolean {
                val view = pointInAnyViews(e, listOf(bookRateBar))
                if (view == null) {
                    return false
                }
                return true
            }

            // A click counts as handled on the star view, the review container or the rate bar;
            // only whether some view matched affects the result.
            override fun onClick(e: MotionEvent): Boolean {
                val view = pointInAnyViews(e, listOf(
                        bookStarView,
                        reviewContainer,
                        bookRateBar
                ))
                if (view == null) {
                    return false
                }
                return true
            }

        })
        // The detector is the handler's sole candidate, so interceptTouch, onLogicTouchEvent and
        // cancel all reach it through mTouchHandler.
        mTouchHandler.setCandidates(arrayOf<TouchInterface>(readerGestureDetector))
    }

    override fun cancel() {
        mTouchHandler.cancel()
    }

    /**
     * Returns true for every event, so this view keeps receiving the whole gesture; the actual
     * dispatch happens in onLogicTouchEvent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        onLogicTouchEvent(ev)
        return true
    }

    override fun notifyReviewInfoChanged(mixinReviews: List<Review>) {
        reviewContainer.render(mixinReviews)
    }

    /**
     * Own reviews come first; for an unfinished book the newest reviews are appended and those two
     * sets are sorted together by createTime, descending; top reviews follow unsorted. distinctBy
     * keeps the first copy of each reviewId, so a review in both the own and top lists stays in
     * its earlier place. With a null actionHandler, the newest reviews are left out.
     */
    override fun getMixReviews(): List<Review> {
        val mixinReviews: ArrayList<Review> = arrayListOf()
        mixinReviews.addAll(mMyReviews)
        if (actionHandler?.book?.finished == false) {
            mixinReviews.addAll(mNewestReviews)

            if (mixinReviews.size > 1) {
                mixinReviews.sortByDescending { it.createTime }
            }
        }
        mixinReviews.addAll(mTopReviews)
        if (mixinReviews.isNotEmpty()) {
            return mixinReviews.distinctBy { it.reviewId }.toMutableList()
        }
        return arrayListOf()
    }

    override fun onTopReviewRefresh() {

    }

    override fun onAddNewReview() {

    }

    override var actionHandler: PageViewActionDelegate?
        get() = super.actionHandler
        set(actionHandler) {
        super.actionHandler = actionHandler
        if (actionHandler != null) {
            presenter.reviewAction = actionHandler
        }

        val refreshInterval = 500L
        // Example: a call at t refreshes at once. A call at t+200 stores the stamp and posts a
        // check for t+700, which sees 500 elapsed, not under 500, and refreshes. A third call at
        // t+400 would move the stamp, so the t+700 check skips and the t+900 check refreshes.
        if (System.currentTimeMillis() - mLastCallRefreshTime > refreshInterval) {
            mLastCallRefreshTime = System.currentTimeMillis()
            refreshData()
            return
        }
        mLastCallRefreshTime = System.currentTimeMillis()
        // refresh later, skipped if another call came in meanwhile
        postDelayed({
            if (System.currentTimeMillis() - mLastCallRefreshTime < refreshInterval) {
                return@postDelayed
            }
            refreshData()
        }, refreshInterval)
    }

    /**
     * Does nothing until an actionHandler is set, because star rendering reads its book.
     */
    private fun refreshData() {
        if (actionHandler != null) {
            renderBookStar()
            refreshTopReviews(true, true)
        }
    }

    private fun renderBookStar() {
        actionHandler?.let {action ->
            val book = action.book
            bookStarView.render(book.star, book.ratingCount)
        }
    }

    override fun interceptTouch(event: MotionEvent) = mTouchHandler.interceptTouch(event)


    /**
     * Runs the ordinary ViewGroup dispatch first so children get the event, then feeds it to the
     * gesture detector; returns false whatever either one does.
     */
    override fun onLogicTouchEvent(event: MotionEvent): Boolean {
        super.dispatchTouchEvent(event)
        mTouchHandler.onLogicTouchEvent(event)
        return false
    }

    override fun showReviewListPopup() {
        showRatingPopup()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyInsetMaybeChanged()
    }

    /**
     * Pads the page by the four insets WindowInsetUtil reports for this view; always returns true.
     */
    override fun notifyInsetMaybeChanged(): Boolean {
        setPadding(
                WindowInsetUtil.leftInset(this),
                WindowInsetUtil.topInset(this),
                WindowInsetUtil.rightInset(this),
                WindowInsetUtil.bottomInset(this)
        )
        return true
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Insets are applied again after a configuration change only when the window is not full
        // screen.
        if (!WindowInsetUtil.isFullScreen()) {
            notifyInsetMaybeChanged()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Records the inflated children as the header count before the presenter binds.
        reviewContainer.headerCount = reviewContainer.childCount
        presenter.onBindView()
    }

    /**
     * Sets the same fraction of the available height as both the top and bottom margin of the
     * review container before the parent measures, so this pass uses it; e.g. 0.1 of a 2000 px
     * height gives 200 px each.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val params = reviewContainer.layoutParams as ViewGroup.MarginLayoutParams
        val h = View.MeasureSpec.getSize(heightMeasureSpec).toFloat()
        val top = (resources.getFraction(R.fraction.a5, 1, 1) * h).toInt()
        params.topMargin = top
        params.bottomMargin = top
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onPageViewAppear() {
        // The tag is set once, and only after an actionHandler exists; later appearances leave it
        // as it is.
        if (actionHandler != null && getTag(2131297619) == null) {
            setTag(2131297619, true)
        }
    }



}
