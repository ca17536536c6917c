/*
 * A comic reader end page that hosts one mark-finished view and drives it through an anonymous
 * MarkFinishPresenter. The presenter gets its book, tips and observable binding from the
 * listener's action delegate, so those are null until a listener with a delegate is attached.
 * Touches enter through dispatchTouchEvent and then onLogicTouchEvent, which runs the normal
 * superclass dispatch and then feeds a TouchHandler. That handler's only candidate is a
 * ReaderGestureDetector, which forwards start, end and click to the mark view only while it is
 * visible. Each render reloads presenter data and then reports that the view appeared.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.book.ReportService
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.pageview.FinishReadingMarkFinishView
import com.tencent.calvaza.reader.container.pageview.MarkFinishPresenter
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.domain.ReaderTips
import org.jetbrains.anko.j.a
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.functions.Action1

class ComicMarkFinishPageView(context: Context) : ComicBaseFinishPageView(context), TouchInterface {

    /**
     * Its candidates are set in initGesture; cancel and interceptTouch both delegate to it.
     */
    private val mTouchHandler = TouchHandler()
    /**
     * Scratch buffers for pointInAnyViews, created once on first use and reused by every later
     * click.
     */
    private val tempLocation: IntArray by lazy({ IntArray(2) })
    private val tempRect: Rect by lazy({ Rect() })

    // MARK 区域
    private val markView: FinishReadingMarkFinishView

    var onSimilarBookClick: ((Book, Int) -> Unit)? = null
    var onBannerClick: ((Banner) -> Unit)? = null

    /**
     * Each member reaches the host through listener?.getPageViewActionDelegate(), so each yields
     * null whenever no listener or delegate is set.
     */
    private var presenter: MarkFinishPresenter = object : MarkFinishPresenter() {

        override val readerTips: ReaderTips? get() {
            return listener?.getPageViewActionDelegate()?.getReaderTips()
        }

        override fun <T> bindObservable(observable: Observable<T>, onNext: Action1<T>,
                                        errorAction: Action1<Throwable>?): Subscription? {
            // A null error handler selects the two-argument overload of the delegate's
            // bindObservable.
            return if (errorAction != null) {
                listener?.getPageViewActionDelegate()?.bindObservable(observable, onNext, errorAction)
            } else {
                listener?.getPageViewActionDelegate()?.bindObservable(observable, onNext)
            }
        }

        override fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription? {
            return listener?.getPageViewActionDelegate()?.bindObservable(observable, subscriber)
        }

        override val book: Book? get() {
            return listener?.getPageViewActionDelegate()?.cursor?.book
        }

        override fun markReadingFinished(finish: Boolean): Observable<BooleanResult> {
            return WRKotlinService.of<ReportService>().forceMarkFinishReading(bookId, true)
        }

        // Reading state is looked up from the bookExtra of the actionHandler cursor.
        override fun isReading(): Boolean {
            return WRKotlinService.of<ReportService>().isReading(actionHandler?.cursor?.bookExtra)
        }

        // Only a true value reaches the base implementation, so this page can mark a book finished
        // but never unmark it.
        override fun doMarkFinish(finish: Boolean) {
            if (finish) super.doMarkFinish(finish)
        }
    }

    init {

        orientation = LinearLayout.VERTICAL
        // Same horizontal inset on both sides, none vertically.
        setPadding(h.b(context, 20), 0, h.b(context, 20), 0)

        val view = FinishReadingMarkFinishView(a.a(a.a(this), 0))
        // A tap on the view calls the presenter's argument-less markReadingFinished, not the
        // override above.
        view.onMarkListener = {
            presenter.markReadingFinished()
        }
        a.a(this, view)
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        markView = view
        // The presenter keeps this reference to update the view it drives.
        presenter.markFinishView = view

        initGesture()
    }

    /**
     * The superclass dispatch runs first so child views still get the event, then the gesture
     * pipeline sees it; returning false leaves the event unclaimed here.
     */
    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        super.dispatchTouchEvent(ev)
        mTouchHandler.onLogicTouchEvent(ev)
        return false
    }

    private fun initGesture() {
        val gestureDetector = ReaderGestureDetector(context, "ReviewPageView")
        gestureDetector.setReaderGesture(object : ReaderGestureDetector.ReaderGesture() {
            override fun onTouchStart(ev: MotionEvent): Boolean {
                // While markView is hidden, the detector reports false for start and end.
                return if (markView.visibility == View.VISIBLE) {
                    markView.onTouchStart(ev)
                } else {
                    false
                }
            }

            override fun onTouchEnd(ev: MotionEvent): Boolean {
                return if (markView.visibility == View.VISIBLE) {
                    markView.onTouchEnd(ev)
                } else {
                    false
                }
            }

            // A click counts as handled only when it lands inside markView and
            // markView.isPointInBadge accepts the raw point; a miss returns false.
            override fun onClick(ev: MotionEvent): Boolean {
                val hitView = pointInAnyViews(ev, listOf(
                        markView
                ))
                return if (hitView == null) false else {
                    when (hitView) {
                        markView -> {
                            markView.isPointInBadge(ev.rawX.toInt(), ev.rawY.toInt())
                        }
                        else -> true
                    }
                }
            }

            // Returns the first visible view whose rectangle contains the raw point, using
            // getLocationInWindow plus width and height. For example, a view at (40,100) sized
            // 300x200 matches (100,250), but not x=340, because Rect.contains excludes the right
            // and bottom edges.
            private fun pointInAnyViews(ev: MotionEvent, views: List<View>): View? {
                val rawX = ev.rawX.toInt()
                val rawY = ev.rawY.toInt()
                for (i in views) {
                    if (i.visibility != View.VISIBLE) {
                        continue
                    }
                    i.getLocationInWindow(tempLocation)
                    tempRect.set(tempLocation[0], tempLocation[1],
                            tempLocation[0] + i.width, tempLocation[1] + i.height)
                    if (tempRect.contains(rawX, rawY)) return i
                }
                return null
            }
        })
        // The gesture detector is the only candidate, so every logical touch goes through it.
        val candidateList = ArrayList<TouchInterface>()
        candidateList.add(gestureDetector)
        mTouchHandler.setCandidates(candidateList.toTypedArray())
    }

    /**
     * The page argument is not read.
     */
    override fun render(page: ReaderPage) {
        presenter.refreshData()
        presenter.onViewAppear()
    }

    override fun cancel() {
        mTouchHandler.cancel()
    }

    override fun interceptTouch(event: MotionEvent): Boolean {
        return mTouchHandler.interceptTouch(event)
    }

    /**
     * Always claims the event so the rest of the gesture keeps arriving here, and routes it
     * through onLogicTouchEvent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        onLogicTouchEvent(ev)
        return true
    }
}
