/*
 * Shows and runs the purchase sheet for one or more chapters of a book, built in one of two modes.
 * The single-chapter constructors load the chapters from ChapterService and sum their prices. The
 * multi-chapter constructor takes a ready total, a count and a buy-all flag from the caller. doBuy
 * sends the purchase through PayService.handleBuyChapters on a background scheduler, handles each
 * PayOperation on the main thread and passes results on through mOperationSubject. The shared
 * totalPrice drives the price display, the button label, the deposit check and the free case.
 */
package com.tencent.calvaza.pay.fragment

import android.util.Log
import android.view.View
import android.widget.TextView

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.memberCardValid
import com.tencent.calvaza.bookdownloadservice.model.BookDownloadRequest
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.commonwatcher.ChapterPriceChangeWatcher
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.pay.view.PayDialogActionButton
import com.tencent.calvaza.payservice.domain.AutoBuyType
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil

import moai.core.watcher.Watchers

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

class BookBuyDetailForChapterFragment :BaseBookBuyDetailFragment{
    private val TAG = "BookBuyDetailForChapterFragment"

    /**
     * Per-chapter prices, filled only by prepareChapterTotalPrice, so it stays null for sheets
     * built with the multi-chapter constructor.
     */
    private var chapterPrices: FloatArray? = null

    private val chapterUids: IntArray

    private val mBookId: String

    /**
     * Set only by the multi-chapter constructor; it chooses doBuyChapters over doBuyChapter and
     * picks the title text in afterBind.
     */
    private var mIsChaptersBuy: Boolean = false
    /**
     * Price before any member-card discount, either passed in or summed from chapter prices; a
     * value of zero or less is shown and handled as free.
     */
    private var totalPrice: Float = 0.toFloat()
    private var chapters: List<Chapter>? = null

    /**
     * This count and mBuyAll are set only by the multi-chapter constructor and are read only in
     * afterBind.
     */
    private var mSelectedChapterCnt: Int = 0
    private var mBuyAll: Boolean = false
    private var mCanInviteUnlock: Boolean = false
    /**
     * Read from BookHelper.isAutoBuy at construction; each purchase copies it to a local so the
     * requested AutoBuyType and the success toast agree.
     */
    private var mChaptersAutoBuy: Boolean = false
    /**
     * Stays null until initPriceAndButton runs, which is why every use of it checks for null
     * first.
     */
    private var mBuyOrDepositBtn: TextView? = null
    private var mUseCouponBtn: PayDialogActionButton? = null

    private var mHideChapterAutoBuyAndMoreEntrance: Boolean = false

    /**
     * Delegates to the three-argument constructor, so the chapters are loaded and priced before
     * the flag is stored.
     */
    constructor(book: Book, chapterUids: IntArray, from: BookPayFrom, hideChapterAutoBuyEntrance: Boolean) : this(book, chapterUids, from) {
        mHideChapterAutoBuyAndMoreEntrance = hideChapterAutoBuyEntrance
    }

    /**
     * Loads and prices the chapters synchronously during construction, so totalPrice and
     * chapterPrices are ready before initPriceAndButton reads them.
     */
    constructor(book: Book, chapterUids: IntArray, from: BookPayFrom) : super(book, from) {
        this.chapterUids = chapterUids
        mBookId = book.bookId
        mBook = book
        WRLog.log(Log.DEBUG, TAG, "chapters:" + chapterUids)
        prepareChapterTotalPrice()
        mChaptersAutoBuy = BookHelper.isAutoBuy(mBook)
    }

    /**
     * Trusts the caller's total and count and never loads chapters, so chapters and chapterPrices
     * stay null in this mode.
     */
    constructor(book: Book, chapterUids: IntArray, totalPrice: Float, chapterCount: Int, buyAll: Boolean, from: BookPayFrom) : super(book, from) {
        mBookId = book.bookId
        mBook = book
        mIsChaptersBuy = true
        this.totalPrice = totalPrice
        this.chapterUids = chapterUids
        mSelectedChapterCnt = chapterCount
        mBuyAll = buyAll
        mChaptersAutoBuy = BookHelper.isAutoBuy(mBook)
    }

    /**
     * Sends nothing unless exactly one chapter uid is present; larger selections go through
     * doBuyChapters.
     */
    private fun doBuyChapter() {
        val buyCount = chapterUids.size
        if (buyCount != 1) {
            return
        }

        logBuyChapterPrices()
        val autoBuy = mChaptersAutoBuy
        var totalPrice = 0f
        // When chapterPrices is null the total stays 0; otherwise it is the sum, e.g. a single
        // price of 0.3 gives 0.3.
        chapterPrices?.let{
            totalPrice = it.reduce { acc, price -> acc + price }
        }
        val isMCardValid = AccountManager.getInstance().memberCardSummary.memberCardValid()
        // The amount sent is discounted only when MemberShipPresenter reports a member-card
        // discount for the book; otherwise it is the raw total.
        val discountPrice = if (MemberShipPresenter.isBookHasMemberCardDiscount(mBook))
            UIUtil.priceDiscount(totalPrice, mBook.mcardDiscount) else totalPrice
        WRLog.log(Log.DEBUG, TAG, "doBuyChapter : isMCard = $isMCardValid, totalPrice = $totalPrice" +
                ", needPayPrice=" + discountPrice + ", cardDiscount = " + mBook.mcardDiscount)
        // Auto-buy on requests AutoBuyType.type_set and off requests type_re_set; the single uid
        // is sent as its decimal string.
        WRKotlinService.of(PayService::class.java)
                .handleBuyChapters(requireActivity(), mBook.bookId,
                        if (autoBuy) AutoBuyType.type_set else AutoBuyType.type_re_set, chapterUids[0].toString() + "",
                        discountPrice, isMCardValid)
                .doOnNext {
                    // 分开 打不同的 log
                    if (it.isNeedDeposit) {
                        WRLog.timeLine(Log.DEBUG, TAG, "buy chapter need deposit")
                    } else if (it.isSuccess) {
                        WRLog.timeLine(Log.DEBUG, TAG, "buy chapter success:" + mBook.bookId
                                + ",chapterUids:" + chapterUids + ",price:" + it.oldPrice)
                    }
                }
                .subscribeOn(WRSchedulers.background()).compose(bindToLifecycle<PayOperation>())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<PayOperation>() {
                    // onNext runs before onCompleted, so every request that finishes, whatever
                    // branch it took, ends with the loading dialog hidden, the button re-enabled
                    // and the sheet dismissed.
                    override fun onCompleted() {
                        hideLoadingDialog()
                        enableBuyButton(true)
                        dismiss()
                    }

                    override fun onError(e: Throwable) {
                        WRLog.log(Log.ERROR, TAG, "Error while doBuyChapter() :" + e)
                        // The failure message is chosen by connectivity at the moment of failure:
                        // a generic buy failure when online, a network error when offline.
                        Toasts.s(if (NetworkUtil.isNetworkConnected())
                            com.tencent.qbar.R.string.pay_buy_fail
                        else
                            com.tencent.qbar.R.string.network_err_tips)
                        hideLoadingDialog()
                        enableBuyButton(true)
                        dismiss()
                    }

                    override fun onNext(rsp: PayOperation) {
                        // Only the first matching flag acts, checked in this order: deposit,
                        // refresh, price or type change, success, anything else. The refresh
                        // branch forwards nothing and re-prices using oldPrice as the fallback.
                        if (rsp.isNeedDeposit) {
                            showGotoDepositDialog()
                        } else if (rsp.isNeedRefresh) {
                            refreshChapterPrice(rsp.oldPrice)
                        } else if (rsp.isPriceOrTypeChange) {
                            refreshBalanceView()
                            mOperationSubject.onNext(rsp)
                        } else if (rsp.isSuccess) {
                            hideLoadingDialog()

                            if (autoBuy) {
                                Toasts.s("已开启自动购买")
                            } else {
                                Toasts.s(com.tencent.calvaza.eink.R.string.pay_buy_success)
                            }
                            // Attaches the auto-buy choice under "isautopay" so receivers of the
                            // forwarded operation can read it.
                            rsp.map = HashMap<String, Any>().also {
                                it.put("isautopay", autoBuy)
                            }
                            mOperationSubject.onNext(rsp)
                        } else {
                            hideLoadingDialog()
                            enableBuyButton(true)
                            mOperationSubject.onNext(rsp)
                        }
                    }
                })
    }

    private fun logBuyChapterPrices() {
        var buf = StringBuilder()
        // With null prices the buffer stays empty and the log line carries only its fixed text.
        chapterPrices?.joinTo(buf, ",", "chapterprices:")
        WRLog.timeLine(Log.DEBUG, TAG, "buy chapter prices:$buf")
    }

    // 读取所选章节，记录每章价格，并按分累加得出总价
    private fun prepareChapterTotalPrice() {

        val chapterService = WRKotlinService.of(ChapterService::class.java)

        chapters = chapterService.getChapter(mBook.bookId, chapterUids)

        // Precondition: getChapter must return a list, because !! throws NullPointerException on
        // null.
        val chapters = chapters!!
        chapterPrices = FloatArray(chapters.size)
        val chapterPrices = chapterPrices!!

        totalPrice = 0f

        val bufLog = StringBuilder()
        bufLog.append("prepareChapterTotalPrice:")
        var x = 0
        // Prices are summed as whole hundredths to avoid float drift; for example, 0.1 and 0.2 add
        // as 10 + 20 = 30, giving exactly 0.3.
        chapters.filterNotNull().forEachIndexed{index, chapter ->
            x += (chapter.price * 100).toInt()
            chapterPrices[index] = chapter.price
            bufLog.append(chapter.chapterUid).append("#").append(chapter.price).append(",")
        }
        totalPrice = x.toFloat() / 100
        WRLog.timeLine(Log.DEBUG, TAG, bufLog.toString())
    }

    override fun afterBind() {
        super.afterBind()
        val chapterInfo: String
        // In multi mode the title is the book title plus either a whole-book label or the selected
        // count. In single mode the chapter indices are joined with commas into the
        // pay_buy_book_by_chapter format, e.g. indices 3 and 5 give "3,5".
        if (mIsChaptersBuy) {
            if (mBuyAll) {
                chapterInfo = mBook.title + "(全书购买)"
            } else {
                chapterInfo = mBook.title + " 已选" + mSelectedChapterCnt + "章"
            }
        } else {
            val chapterStr = StringBuilder()
            chapters?.let{
                chapterStr.append(it.filterNotNull().map { c -> c.chapterIdx }.joinToString(","))
            }

            chapterInfo = String.format(getString(com.tencent.calvaza.eink.R.string.pay_buy_book_by_chapter), mBook.title, chapterStr.toString())
        }


        // For a whole-book purchase the chapter box is left untouched and the book title box keeps
        // whatever the base class set.
        if (!mBuyAll) {
            mChapterTitleBox.content = chapterInfo
            mChapterTitleBox.visibility = View.VISIBLE
            mBookTitleBox.visibility = View.GONE
        }
    }

    override fun doBuy() {
        // The button is disabled before anything else so repeated taps cannot start parallel
        // requests.
        enableBuyButton(false)
        if (!NetworkUtil.isNetworkConnected()) {
            Toasts.s(com.tencent.qbar.R.string.network_err_tips)
            return
        }
        if (mIsChaptersBuy) {
            doBuyChapters()
        } else {
            doBuyChapter()
        }
    }

    /**
     * An empty uid list sends nothing. This path charges the precomputed totalPrice and joins the
     * uids with BookDownloadRequest.buildChapterIds.
     */
    private fun doBuyChapters() {
        if (chapterUids.isEmpty()) {
            return
        }
        val autoBuy = mChaptersAutoBuy
        val isMCardValid = AccountManager.getInstance().memberCardSummary.memberCardValid()
        val discountPrice = if (MemberShipPresenter.isBookHasMemberCardDiscount(mBook)) UIUtil.priceDiscount(totalPrice, mBook
                .mcardDiscount) else totalPrice
        WRLog.log(Log.DEBUG, TAG, "doBuyChapters : isMCard = $isMCardValid, totalPrice = $totalPrice" +
                ", needPayPrice=" + discountPrice + ", cardDiscount = " + mBook.mcardDiscount)


        val activity = requireActivity()
        WRKotlinService.of(PayService::class.java)
                .handleBuyChapters(activity, mBookId,
                        if (autoBuy) AutoBuyType.type_set else AutoBuyType.type_re_set,
                        BookDownloadRequest.buildChapterIds(chapterUids.toList()),
                        discountPrice, isMCardValid).doOnNext {
                    if (it.isSuccess) {
                        WRLog.timeLine(Log.DEBUG, TAG, "mPayConfirm onBuySuccess:" + mBookId + "," + this.chapters)
                    }
                }.subscribeOn(WRSchedulers.background())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<PayOperation>() {
                    override fun onCompleted() {
                        hideLoadingDialog()
                        enableBuyButton(true)
                        dismiss()
                    }

                    override fun onError(e: Throwable) {
                        WRLog.log(Log.ERROR, TAG, "Error while doBuyChapters() :" + e)
                        Toasts.s(if (NetworkUtil.isNetworkConnected())
                            com.tencent.qbar.R.string.pay_buy_fail
                        else
                            com.tencent.qbar.R.string.network_err_tips)
                        hideLoadingDialog()
                        enableBuyButton(true)
                        dismiss()
                    }

                    override fun onNext(rsp: PayOperation) {
                        if (rsp.isNeedDeposit) {
                            showGotoDepositDialog()
                        } else if (rsp.isPriceOrTypeChange) {
                            refreshBalanceView()
                            mOperationSubject.onNext(rsp)
                        } else if (rsp.isSuccess) {
                            if (autoBuy) {
                                Toasts.s("已开启自动购买")
                            } else {
                                Toasts.s(com.tencent.calvaza.eink.R.string.pay_buy_success)
                            }
                            rsp.map = HashMap<String, Any>().also {
                                it.put("isautopay", autoBuy)
                            }
                        }
                        mOperationSubject.onNext(rsp)
                    }
                })
    }

    private fun enableBuyButton(enable: Boolean) {
        if (mBuyOrDepositBtn != null) {
            mBuyOrDepositBtn!!.isEnabled = enable
        }
    }

    private fun enableUseCouponButton(enable: Boolean) {
        if (mUseCouponBtn != null) {
            mUseCouponBtn!!.isEnabled = enable
        }
    }

    override fun initPriceAndButton() {
        // A total of zero or less shows a free label instead of a price. The created button is
        // kept so enableBuyButton and onRefreshBuyOrDepositState can reach it.
        if (totalPrice > 0) {
            setPriceWithDiscount(totalPrice)
        } else {
            setFakePriceInfo("免费")
        }
        val buyButton = createBuyButton()
        mActionContainer.addButton(buyButton)
        mBuyOrDepositBtn = buyButton
    }

    override fun onBuy() {
        // A free selection has nothing to charge, so buying just closes the sheet instead of going
        // through the base class.
        if (totalPrice == 0.0f) {
            dismiss()
        } else {
            super.onBuy()
        }
    }

    /**
     * Dismisses the sheet, then emits a to-buy-chapters operation whose map holds the current uids
     * under "chapterUids" and the total under "mTotalPrice".
     */
    fun onChooseMoreChapters() {
        dismiss()
        val params = HashMap<String, Any>()
        params["chapterUids"] = chapterUids
        params["mTotalPrice"] = totalPrice
        mOperationSubject.onNext(PayOperation.createToBuyChapters(params))
    }

    /**
     * Single mode needs exactly one uid and multi mode any non-empty list. The coupon button stays
     * disabled until onUseCouponBuyDone turns it back on.
     */
    private fun doUseCouponForChapters(single: Boolean) {
        val chapterIds: String
        if (single) {
            if (chapterUids.size != 1) return
            chapterIds = chapterUids[0].toString() + ""
        } else {
            if (chapterUids.size < 1) return
            chapterIds = BookDownloadRequest.buildChapterIds(chapterUids.toList())
        }

        enableUseCouponButton(false)
        mMemberShipPresenter.useCouponBuyChapter(mBookId, chapterIds)
    }

    /**
     * Syncs the chapter list, re-runs prepareChapterTotalPrice and notifies
     * ChapterPriceChangeWatcher. Any error is replaced by oldPrice, so the price-changed toast and
     * the price update happen either way.
     */
    private fun refreshChapterPrice(oldPrice: Float) {
        val chapterService = WRKotlinService.of(ChapterService::class.java)
        val refreshObservable = chapterService.syncBookChapterList(mBook.bookId).map {
            WRLog.timeLine(Log.DEBUG, TAG, "refreshChapterPrice:$oldPrice")
            prepareChapterTotalPrice()
            totalPrice
        }.doOnNext {
            Watchers.of(ChapterPriceChangeWatcher::class.java).onChapterPriceChange(mBook.bookId)
        }.onErrorResumeNext(Observable.just(oldPrice))
        refreshObservable.subscribeOn(WRSchedulers.background())
                .compose(bindToLifecycle<Float>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { aFloat ->
                    Toasts.s(com.tencent.calvaza.eink.R.string.pay_buy_book_chapters_price_changed)
                    setPriceWithDiscount(aFloat)
                }
    }

    override fun onRefreshBuyOrDepositState(deposit: Boolean) {
        val text: String
        // The label is checked in order: a total of zero or less shows the confirm text, a needed
        // deposit shows the deposit text, and anything else shows the buy text.
        if (totalPrice <= 0.0f) {
            text = getString(com.tencent.calvaza.qr.R.string.sure)
        } else if (deposit) {
            text = WRUIUtil.depositString(activity)
        } else {
            text = getString(com.tencent.calvaza.eink.R.string.pay_buy)
        }
        if (mBuyOrDepositBtn != null) {
            mBuyOrDepositBtn!!.text = text
        }
    }

    /**
     * The coupon button comes back in every case. On success a membership-coupon success operation
     * is emitted and the sheet closes. When the book needs a refresh, prices are reloaded with the
     * base class's mTotalPrice as the fallback. A null result does nothing more.
     */
    override fun onUseCouponBuyDone(payOperation: PayOperation?) {
        super.onUseCouponBuyDone(payOperation)
        enableUseCouponButton(true)
        if (payOperation != null) {
            if (payOperation.isSuccess) {
                mOperationSubject.onNext(PayOperation.createMemberShipCouponSuccessOperation())
                dismiss()
            } else if (payOperation.isBookNeedRefresh) {
                refreshChapterPrice(mTotalPrice.toFloat())
            }
        }
    }

    fun setCanInviteUnlock(canInviteUnlock: Boolean) {
        mCanInviteUnlock = canInviteUnlock
    }

    /**
     * The balance is compared with the price actually charged; for example, with no discount, a
     * total of 3.0 and a balance of 2, a deposit is needed.
     */
    override fun shouldShowDeposit(): Boolean {
        val discountPrice = if (MemberShipPresenter.isBookHasMemberCardDiscount(mBook)) UIUtil.priceDiscount(totalPrice, mBook
                .mcardDiscount) else totalPrice
        return mBalance < discountPrice
    }
}
