/*
 * Shows the end-of-book page with a finish-reading mark view. Touches go to a single gesture
 * detector through a TouchHandler. A presenter reads the book, tips and reading state through
 * actionHandler and routes mark requests to it. Setting actionHandler refreshes the presenter,
 * throttled to once per 500ms burst. Padding follows the notch safe insets on attach and, without
 * official notch support, on configuration changes.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.widget.INotchInsetConsumer
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.reader.container.delegate.AbstractReaderAction
import com.tencent.calvaza.reader.container.delegate.PageViewAction
import com.tencent.calvaza.reader.container.themeview.VirtualFramePageView
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.base.bindView
import org.jetbrains.anko.AnkoLogger
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.functions.Action1

open class BaseFinishReadingPageView : VirtualFramePageView, TouchInterface, PageViewInf, ThemeViewInf, AnkoLogger, INotchInsetConsumer {
    /**
     * Holds one candidate, the detector registered in initGesture.
     */
    private val mTouchHandler = TouchHandler()
    override var actionHandler: PageViewActionDelegate? = null
        set(value) {
            field = value
            // 500ms 内重复设置时延迟刷新，避免频繁刷新
            if (System.currentTimeMillis() - mLastCallRefreshTime > 500) {
                mLastCallRefreshTime = System.currentTimeMillis()
                presenter.refreshData()
            } else {
                // Trace: a set at t=0 refreshes at once. Sets at t=200 and t=400 each move the
                // stamp. The check queued for t=700 sees a 300ms gap and skips. The check at t=900
                // sees 500ms, which is not under 500, so it refreshes. Only the last set in a
                // burst triggers the delayed refresh.
                mLastCallRefreshTime = System.currentTimeMillis()
                postDelayed({
                    if ((System.currentTimeMillis() - mLastCallRefreshTime) < 500) return@postDelayed
                    presenter.refreshData()
                }, 500)
            }
        }

    /**
     * The presenter passes page.getPage() to markFinishReading.
     */
    override var page: Page = Page()
    /**
     * The stamp is shared by the immediate path and the delayed path of the setter.
     */
    private var mLastCallRefreshTime: Long = 0

    protected val mReadingStateView: FinishReadingMarkFinishView by bindView(R.id.reader_finish_state)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The detector must be in place before the first touch, so it is registered at
        // construction.
        initGesture()
    }
    constructor(context: Context) : this(context, null)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The presenter gets the mark view. Tapping mark calls markReadingFinished, and share is
        // left as a no-op.
        presenter.markFinishView = mReadingStateView
        mReadingStateView.onMarkListener = { presenter.markReadingFinished() }
        mReadingStateView.onShareListener = { }
    }

    private fun initGesture() {
        val detector = ReaderGestureDetector(context, "ReviewPageView")
        detector.setReaderGesture(object : ReaderGestureDetector.ReaderGesture() {
            // These scratch buffers are reused for every hit test, so each tap avoids new
            // allocations.
            private val tempLocation by lazy { IntArray(2) }
            private val tempRect by lazy { Rect() }

            // Returns the first visible, non-null view whose window rectangle holds the event's
            // raw point, or null if none does.
            private fun pointInAnyViews(e: MotionEvent, views: List<View?>): View? {
                val x = e.rawX.toInt()
                val y = e.rawY.toInt()
                views.forEach {
                    if (View.VISIBLE == it?.visibility) {
                        it.getLocationInWindow(tempLocation)
                        tempRect.set(tempLocation[0], tempLocation[1],
                                tempLocation[0] + it.width, tempLocation[1] + it.height)
                        if (tempRect.contains(x, y)) {
                            return it
                        }
                    }
                }
                return null
            }

            // Claims the click only when it lands on the badge of the state view. A tap elsewhere
            // on that view, or outside it, returns false.
            override fun onClick(e: MotionEvent): Boolean {
                val viewInTouch = pointInAnyViews(e, listOf(mReadingStateView))
                if (null != viewInTouch) {
                    if (viewInTouch == mReadingStateView) {
                        return mReadingStateView.isPointInBadge(e.rawX.toInt(), e.rawY.toInt())
                    } else {
                        return true
                    }
                }
                return false
            }

            // While the state view is hidden, touch start and end return false without reaching
            // it.
            override fun onTouchStart(e: MotionEvent): Boolean {
                return if (mReadingStateView.visibility == View.VISIBLE) {
                    mReadingStateView.onTouchStart(e)
                } else false
            }

            override fun onTouchEnd(e: MotionEvent): Boolean {
                return if (mReadingStateView.visibility == View.VISIBLE) {
                    mReadingStateView.onTouchEnd(e)
                } else false
            }
        })
        mTouchHandler.setCandidates(arrayOf(detector))
    }

    override fun onPageViewAppear() {
        presenter.onViewAppear()
    }

    override fun cancel() {
        mTouchHandler.cancel()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The event goes through onLogicTouchEvent, so children get normal dispatch and the
        // handler sees the same event.
        onLogicTouchEvent(ev)
        return true// 消费所有触摸事件
    }

    /**
     * Returns false whatever the children or the handler did with the event.
     */
    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        super.dispatchTouchEvent(ev)
        mTouchHandler.onLogicTouchEvent(ev)
        return false
    }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        return mTouchHandler.interceptTouch(ev)
    }


    /**
     * Sets padding from the four safe insets and always reports true.
     */
    override fun notifyInsetMaybeChanged(): Boolean {
        setPadding(QMUINotchHelper.getSafeInsetLeft(this),
                QMUINotchHelper.getSafeInsetTop(this),
                QMUINotchHelper.getSafeInsetRight(this),
                QMUINotchHelper.getSafeInsetBottom(this))
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyInsetMaybeChanged()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Padding is reapplied here only when QMUINotchHelper reports no official notch support.
        if (!QMUINotchHelper.isNotchOfficialSupport()) {
            notifyInsetMaybeChanged()
        }
    }

    /**
     * Bridges to actionHandler. With no handler, marking emits a fresh BooleanResult, book and
     * tips are null, isReading is false and both bind calls return null.
     */
    private val presenter = object : MarkFinishPresenter() {
        override fun markReadingFinished(isUserMark: Boolean): Observable<BooleanResult> {
            return actionHandler?.markFinishReading(page.getPage(), isUserMark) ?: Observable.just(BooleanResult())
        }

        override val book: Book? get() {
            return actionHandler?.book
        }

        override val readerTips: ReaderTips? get() {
            return actionHandler?.getReaderTips()
        }

        override fun isReading(): Boolean {
            return actionHandler?.isReading() ?: false
        }

        override fun <T : Any?> bindObservable(observable: Observable<T>, onNext: Action1<T>, onError: Action1<Throwable>?): Subscription? {
            // Picks the handler overload based on whether an error callback was passed.
            return if (null != onError) {
                actionHandler?.bindObservable(observable, onNext, onError)
            } else {
                actionHandler?.bindObservable(observable, onNext)
            }
        }

        override fun <T : Any?> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription? {
            return actionHandler?.bindObservable(observable, subscriber)
        }
    }
}
