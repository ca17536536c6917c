/*
 * Shows a reader page with the book's title and author centred in the upper area and two rotated
 * text views near the lower right: the signed-in user's display name above a formatted payment
 * date. Setting `page` with a new book id loads the book from the local database, fills title and
 * author and calls `setPageContent`. That method fetches the pay time in the background, caches
 * the formatted text in `mContent` and shows both signature views on the main thread. `recycle`
 * drops the subscription and the cache and hides those views. All touches pass through
 * `onLogicTouchEvent`, where `touchHandler` sees every event and children get an event only when
 * it does not intercept.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignViewHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.sp
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.widget.INotchInsetConsumer
import com.tencent.qbar.R
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.themeview.ReaderVirtualConstraintLayout
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.layout.BookPageFactory
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.isLargeDevice
import kotlin.math.sin
import org.jetbrains.anko.AnkoLogger
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

open class SignaturePageView @JvmOverloads constructor(context: Context,
                                                       val forcePortrait: Boolean = false): ReaderVirtualConstraintLayout(context), PageViewInf, INotchInsetConsumer, AnkoLogger, TouchInterface {
    /**
     * Book loaded from the database by the `page` setter; it stays null when the lookup finds
     * nothing, and `setPageContent` then has no book to query.
     */
    protected var mBook: Book? = null
    /**
     * Cached date text from the last successful load; while it is set, `setPageContent` reuses it
     * instead of querying the pay time again.
     */
    private var mContent: String? = null
    /**
     * The pending pay-time load; it is unsubscribed before each new load and in `recycle`, so at
     * most one result can reach the views.
     */
    protected var mSubscription: Subscription? = null
    override var page: Page = Page()
        set(value) {
            // The book, views and content are reloaded only when the book id changes; a page for
            // the same book just replaces the stored value.
            if (field.bookId != value.bookId) {
                field = value
                val bookId = value.bookId
                mBook = WRKotlinService.of<BookService>().getBookInfoFromDB(bookId)
                // The new page is already stored at this point, so an unknown book leaves the old
                // title, author and signature text on screen.
                if (mBook == null) {
                    WRLog.log(Log.DEBUG, loggerTag, "setPage book null:" + bookId)
                    return
                }

                mBookTitleView.text = mBook!!.title
                mBookAuthorView.text = mBook!!.author
                val marginLayoutParams = mSignatureView.layoutParams as? MarginLayoutParams
                // Uses the view's current width, so the result depends on whether the view has
                // been laid out yet.
                marginLayoutParams?.leftMargin = calculateMargin(this.width)
                setPageContent()
            } else {
                field = value
            }
        }
    override var actionHandler: PageViewActionDelegate? = null

    val touchHandler: TouchHandler = TouchHandler()

    // 左右方向上的padding
    protected var horPadding : Int
    // 右下角签名时间距离底部的距离
    protected val bottomSignTimeMarginBottom : Int
    // 作者名字距离底部的距离
    protected val verticalOffset: Int
    // 右下签名信息旋转角度
    private val angle = -15.0f

    protected val mBookTitleView = SiYuanSongTiBoldTextView(context).apply {
        id = View.generateViewId()
        FontSizeManager.fontAdaptive(this) {
            textSize = FontSizeManager.toFontSize(24.0f)
        }
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.black))
    }
    protected val mBookAuthorView = SiYuanSongTiBoldTextView(context).apply {
        id = View.generateViewId()
        FontSizeManager.fontAdaptive(this) {
            textSize = FontSizeManager.toFontSize(15.0f)
        }
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.black))
    }
    protected val mSignatureView = PlainTextPageView(context).apply {
        visibility = View.GONE
        id = View.generateViewId()
        setFontSize(sp(28))
        setFontColor(ContextCompat.getColor(context, R.color.black))
        setParagraphSpace("0")
        setTextAlign(PlainTextPageView.TextAlign.RIGHT)
        setSingleLineAlignCenter(false)
        setFontFamily(CSS.FontFamily.FANG_ZHENG_ZI_JI)
        rotation = angle
    }
    protected val mSignatureTimeView = PlainTextPageView(context).apply {
        id = View.generateViewId()
        setFontSize(sp(24))
        setFontColor(ContextCompat.getColor(context, R.color.black))
        setParagraphSpace("0")
        rotation = angle
        setTextAlign(PlainTextPageView.TextAlign.RIGHT)
        setSingleLineAlignCenter(false)
        setFontFamily(CSS.FontFamily.FANG_ZHENG_ZI_JI)
    }

    /**
     * Large devices get wider padding and a higher date line but a much smaller author offset
     * (12dp against 100dp).
     */
    init {
        if (isLargeDevice(resources)) {
            horPadding = dip(46)
            bottomSignTimeMarginBottom = dip(88)
            verticalOffset = dip(12)
        } else {
            horPadding = dip(40)
            bottomSignTimeMarginBottom = dip(67)
            verticalOffset = dip(100)
        }
        setPadding(horPadding,0, horPadding, 0)
        // Lets the rotated signature views draw into the padding instead of being clipped at its
        // edge.
        clipToPadding = false

        // Title and author form a packed vertical chain across the parent; the author's bottom
        // margin of `verticalOffset` lifts the whole pair above centre.
        addView(mBookTitleView, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                wrapContent).apply {
            alignParentHor()
            topToTop = constraintParentId
            bottomToTop = mBookAuthorView.id
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        })
        addView(mBookAuthorView, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                wrapContent).apply {
            alignViewHor(mBookTitleView.id)
            topToBottom = mBookTitleView.id
            bottomToBottom = constraintParentId
            topMargin = dip(10)
            bottomMargin = verticalOffset
        })

        // The signature sits 1dp above the date view, and only the date view is anchored to the
        // parent bottom, so the two move together.
        addView(mSignatureView, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                wrapContent).apply {
            alignParentHor()
            bottomToTop = mSignatureTimeView.id
            bottomMargin = dip(1)
        })
        addView(mSignatureTimeView, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                wrapContent).apply {
            alignViewHor(mSignatureView.id)
            bottomMargin = bottomSignTimeMarginBottom
            bottomToBottom = constraintParentId
        })
    }

    private fun calculateMargin(pageWidth: Int): Int {
        // Subtracts both paddings and the distance (bottom margin + half padding) / sin 15°, e.g.
        // padding 40 and margin 67 give 87 / 0.2588 ≈ 336, so a 1080px width yields 1080 - 80 -
        // 336 = 664.
        return pageWidth - (horPadding * 2) - ((bottomSignTimeMarginBottom + (horPadding / 2)) / sin(Math.toRadians(Math.abs(angle.toDouble())))).toInt()
    }

    override fun cancel() {
        touchHandler.cancel()
    }

    /**
     * Always consumes the event; the real routing happens in `onLogicTouchEvent`.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        onLogicTouchEvent(ev)
        return true
    }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        return touchHandler.interceptTouch(ev)
    }

    override fun interceptClick(group: ViewGroup?, event: MotionEvent): Boolean {
        return super<PageViewInf>.interceptClick(group, event)
    }

    override fun invalidateCurrentPage() {
        actionHandler?.invalidateCurrentPage()
    }

    /**
     * 在nocth屏幕上 横屏 空出屏幕中空出的部分
     */
    override fun notifyInsetMaybeChanged(): Boolean {
        // Adds the notch safe insets to the base padding on each side; it is called again whenever
        // the insets may change.
        setPadding(horPadding + QMUINotchHelper.getSafeInsetLeft(this), 0, horPadding + QMUINotchHelper.getSafeInsetRight(this), 0)
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyInsetMaybeChanged()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape is reported only when the view is not forced to portrait.
        onOrientationChanged(!forcePortrait && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Puts each pivot at the bottom-right corner, so the rotation by `angle` turns the text
        // around the corner that stays aligned to the right edge.
        mSignatureView.pivotX = mSignatureView.width.toFloat()
        mSignatureView.pivotY = mSignatureView.height.toFloat()
        mSignatureTimeView.pivotX = mSignatureTimeView.width.toFloat()
        mSignatureTimeView.pivotY = mSignatureTimeView.height.toFloat()
    }

    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        val intercept = interceptTouch(ev)
        // Children get the real event only when `touchHandler` does not intercept it and it is not
        // ACTION_UP; otherwise they get a synthetic ACTION_CANCEL, so they never see an up event
        // from here.
        if (!intercept && ev.action != MotionEvent.ACTION_UP) {
            super.dispatchTouchEvent(ev)
        } else {
            super.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0))
        }
        // The touch handler sees every event, whichever branch ran above.
        touchHandler.onLogicTouchEvent(ev)
        return false
    }

    /**
     * Reapplies the margins and padding and assigns the layout params again so the layout is
     * requested anew, then reloads the signature content.
     */
    protected open fun onOrientationChanged(isLandscape: Boolean) {
        (mBookAuthorView.layoutParams as ConstraintLayout.LayoutParams).run {
            bottomMargin = verticalOffset
            mBookAuthorView.layoutParams = this
        }
        (mSignatureTimeView.layoutParams as ConstraintLayout.LayoutParams).run {
            bottomMargin = bottomSignTimeMarginBottom
            mSignatureTimeView.layoutParams = this
        }
        setPadding(horPadding + QMUINotchHelper.getSafeInsetLeft(this), 0, horPadding + QMUINotchHelper.getSafeInsetRight(this), 0)

        setPageContent()
    }

    override fun recycle() {
        // Clearing `mContent` forces the next `setPageContent` to query the pay time again.
        mSubscription?.unsubscribe()
        mContent = null
        mSignatureView.visibility = View.GONE
        mSignatureTimeView.visibility = View.GONE
    }

    override fun resetTouch() {
        touchHandler.resetTouch()
    }

    protected open fun setPageContent() {
        mSubscription?.unsubscribe()
        // Picks the text source: the cached text, a pay-time query for the current book, or an
        // empty stream that leaves the signature views hidden.
        val observable: Observable<String> = if (mContent != null) {
            Observable.just(mContent!!)
        } else if (mBook != null) {
            WRKotlinService.of<BookService>().getBookPayTime(mBook!!.bookId).map {
                var payTimePageText = ""
                // A missing record, a null time or a zero timestamp gives an empty string, and the
                // date view is still shown, only blank.
                if (it != null && it.time != null && it.time.time != 0L) {
                    val payTime = it.time
                    payTimePageText = payTimePageText + DateUtil.getFormat_yyyymmdd_s(payTime)
                }
                payTimePageText
            }
        } else {
            Observable.empty()
        }
        // The query runs on a background scheduler and the result is applied on the main thread;
        // errors become an empty stream, so a failed load just leaves the views hidden.
        mSubscription = observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty())
                .subscribe({
                    mContent = it
                    val authorFactory = BookPageFactory()
                    // The signature text is the current account's display name, not book data; the
                    // language comes from the action handler's book and is null when no handler is
                    // set.
                    mSignatureView.setPage(authorFactory, ServiceHolder.userHelper.getUserNameShowForMySelf(AccountManager.getInstance().currentLoginAccount), actionHandler?.book?.language)
                    val time = BookPageFactory()
                    mSignatureTimeView.setPage(time, it, actionHandler?.book?.language)
                    mSignatureView.visibility = View.VISIBLE
                    mSignatureTimeView.visibility = View.VISIBLE
                }, {}, {})
    }
}
