/*
 * Provides a reader page that shows the reader's signature and the date the book was paid for.
 * Assigning page loads the book from the local database by the page's bookId and then calls
 * setPageContent. Subclasses change the layout through getInflateId and the content through
 * setPageContent. Every touch goes through onLogicTouchEvent: child views get either the real
 * event or a synthetic cancel, and the shared TouchHandler always sees the real event. The
 * pay-time lookup runs on a background scheduler, and its result is applied on the main thread.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.themeview.VirtualLinearPageView
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.layout.BookPageFactory
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1

open class VerticalSignaturePageView @JvmOverloads constructor(context: Context) : VirtualLinearPageView(context), PageViewInf, TouchInterface, HeightWrapContentPageView {
    override var actionHandler: PageViewActionDelegate? = null

    protected var mBook: Book? = null
    private val mTouchHandler = TouchHandler()
    /**
     * Set on the first setPageContent call and never reset in this class, so each instance fetches
     * the pay time at most once.
     */
    private val mGetPayTime = AtomicBoolean(false)

    protected var mSignatureView: PlainTextPageView? = null
    protected var mSignatureTimeView: PlainTextPageView? = null

    override var page: Page = Page()
        set(page) {
            // Stores the page first, so even when the book lookup fails the page reflects the last
            // assignment. The database read runs on the calling thread.
            field = page
            val bookId = page.bookId
            val bookService = WRKotlinService.of(BookService::class.java)
            mBook = bookService.getBookInfoFromDB(bookId)
            if (mBook == null) {
                WRLog.log(Log.DEBUG, TAG, "setPage book null:" + bookId)
                return
            }
            setPageContent()
        }

    protected var mInnerContainer: LinearLayout? = null

    init {
        // Inflates into this view as its root. Because this runs during construction, a subclass's
        // getInflateId must not depend on the subclass's own fields.
        LayoutInflater.from(context).inflate(getInflateId(), this)
        mSignatureView = findViewById(R.id.reader_signature)
        mSignatureTimeView = findViewById(R.id.reader_signature_time)
        mInnerContainer = findViewById(R.id.inner_container)
        orientation = VERTICAL
    }

    override fun cancel() {
        mTouchHandler.cancel()
    }

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        // Returns true unconditionally, so this view claims every gesture it receives.
        onLogicTouchEvent(e)
        return true
    }

    /**
     * These members only forward to the PageViewInf default implementations.
     */
    override fun getBottomSafeMargin(): Int {
        return super<PageViewInf>.getBottomSafeMargin()
    }

    override val chapterUid: Int
        get() = super<PageViewInf>.chapterUid

    override fun interceptClick(view: View?, e: MotionEvent): Boolean {
        return super<PageViewInf>.interceptClick(view, e)
    }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        return mTouchHandler.interceptTouch(ev)
    }

    override fun invalidateCurrentPage() {
        actionHandler?.invalidateCurrentPage()
    }

    override fun iteratorIntercept(e: MotionEvent): Boolean {
        return super<TouchInterface>.iteratorIntercept(e)
    }

    override fun onLogicTouchEvent(e: MotionEvent): Boolean {
        // When the handler intercepts, or the event is ACTION_UP, the children get a cancel at
        // (0,0) instead. Because they never see an UP, child views cannot complete a click of
        // their own.
        if (interceptTouch(e) || e.action == MotionEvent.ACTION_UP) {
            val cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
            super.dispatchTouchEvent(cancelEvent)
        } else {
            super.dispatchTouchEvent(e)
        }
        // The handler receives the original event in both branches, after the children have been
        // handled.
        mTouchHandler.onLogicTouchEvent(e)
        return false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        val modeHeightSize = MeasureSpec.getSize(heightMeasureSpec)
        val modeWidthSize = MeasureSpec.getSize(widthMeasureSpec)
        // Example: width 1000 and height 800 are measured as an exact 800 height. Width 600 and
        // height 1000 fall through to the wrap-content path below.
        if (modeWidthSize > modeHeightSize) {
           super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(modeHeightSize, MeasureSpec.EXACTLY))
           return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // With a non-exact height, the view wraps to the inner container's measured height. For
        // example, a container measuring 420px gives this view a height of 420 within the spec's
        // 1000.
        if (mode != MeasureSpec.EXACTLY) {
            val height = mInnerContainer!!.measuredHeight
            setMeasuredDimension(measuredWidth, height)
        }
    }

    override fun onPageViewAppear() {
        super<PageViewInf>.onPageViewAppear()
    }

    override fun onPageViewDisappear() {
        super<PageViewInf>.onPageViewDisappear()
    }

    override fun recycle() {
        super<PageViewInf>.recycle()
    }

    override fun resetTouch() {
        mTouchHandler.resetTouch()
    }

    protected open fun setPageContent() {
        // getAndSet makes this check and the flag update one atomic step, so only one caller
        // starts the fetch.
        if (!mGetPayTime.getAndSet(true)) {
            val bookService = WRKotlinService.of(BookService::class.java)
            val bookId = mBook!!.bookId
            bookService.getBookPayTime(bookId).map<String>(object : Func1<BookExtra?, String> {
                override fun call(extra: BookExtra?): String {
                    // A missing extra, a null time or a zero time maps to an empty string, which
                    // leaves the time view blank.
                    return if (extra != null && extra.time != null && extra.time.time != 0L) {
                        format().format(extra.time).toString()
                    } else {
                        ""
                    }
                }
            }).onErrorResumeNext(Observable.empty<String>()).subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<String> {
                override fun call(s: String) {
                    mSignatureView!!.setPage(BookPageFactory(), ServiceHolder.userHelper.getUserNameShowForMySelf(AccountManager.getInstance().currentLoginAccount), actionHandler?.book?.language)
                    mSignatureTimeView!!.setPage(BookPageFactory(), s, actionHandler?.book?.language)
                    // A negative View rotation turns both views 12 degrees counterclockwise around
                    // their pivots, tilting them like a handwritten signature.
                    mSignatureView!!.setRotation(-12f)
                    mSignatureTimeView!!.setRotation(-12f)
                    mSignatureView!!.requestLayout()
                    mSignatureTimeView!!.requestLayout()
                }
            })
        }
    }

    override fun styleChanged() {
        super<PageViewInf>.styleChanged()
    }

    /**
     * Deliberately does nothing, so this page keeps its top and bottom margins.
     */
    override fun hideTopBottomMargin() {
    }

    override fun interceptClick(viewGroup: ViewGroup?, e: MotionEvent): Boolean {
        return super<PageViewInf>.interceptClick(viewGroup, e)
    }

    protected open fun getInflateId(): Int {
        return R.layout.vertical_reader_signature_page_view
    }

    companion object {
        protected const val TAG = "SignaturePageView"

        @JvmStatic
        protected fun format(): SimpleDateFormat {
            return SimpleDateFormat("yyyy.M.d", Locale.getDefault())
        }
    }


}
