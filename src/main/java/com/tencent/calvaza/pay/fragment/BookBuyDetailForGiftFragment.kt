/*
 * Confirmation panel for buying a book as a gift in presentCount copies. initPriceAndButton shows
 * free text or a total price scaled by presentCount, then creates the buy button. doBuy calls
 * GiftService.buyGift on a background scheduler and turns both success and every error into a
 * PayOperation, which is pushed to mOperationSubject. On the fragment's scheduler it then
 * dismisses, offers a deposit, or reloads the price through refreshBookPresentPrice.
 * initPriceAndButton must run before onRefreshBuyOrDepositState, onBuy or doBuy, because they all
 * use the lateinit button.
 */
package com.tencent.calvaza.pay.fragment

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.gift.model.GiftService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect

import moai.core.utilities.Maths

import retrofit2.HttpException

import rx.Observable
import rx.Subscriber

class BookBuyDetailForGiftFragment(book: Book,
                                   val presentCount: Int,
                                   private val presentMsg: String,
                                   from: BaseBookBuyDetailFragment.BookPayFrom)
    : BaseBookBuyDetailFragment(book, from) {
    val TAG = "BookBuyDetailForGiftFragment"
    /**
     * Created in initPriceAndButton; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBuyOrDepositBtn: TextView
    /**
     * Stays empty unless setBuyGiftSource is called; passed as the last argument to buyGift.
     */
    private var source = ""

    override fun initPriceAndButton() {
        if (BookHelper.isLimitedFree(mBook) || BookHelper.isFree(mBook)) {
            // Limited-free is tested first, so a book that is both limited-free and free shows the
            // limited-free text.
            val freeString = if (BookHelper.isLimitedFree(mBook)) {
                resources.getString(R.string.pay_buy_book_detail_limitFree)
            } else {
                resources.getString(R.string.pay_buy_book_detail_Free)
            }
            setFakePriceInfo(freeString)
        } else if (BookHelper.isBuyUnitChapters(mBook)) {
            // Example: 3 copies with an all-chapter price of 2.5 give a total of 7.5.
            val allChapterPrice =
                    presentCount * WRKotlinService.of(PayService::class.java).getAllChapterPrice(mBook.bookId)
            setPrice(allChapterPrice)
        } else {
            // The product is taken before widening to Double, e.g. 2 copies at 1.5 give 3.0.
            val price = (presentCount * mBook.price).toDouble()
            setPrice(price)
        }
        mBuyOrDepositBtn = createBuyButton()
        (mBuyOrDepositBtn as View).also { addActionButton(it) }
    }

    override fun onRefreshBuyOrDepositState(isDeposit: Boolean) {
        // Free and limited-free books show the confirm text whatever isDeposit is.
        val string: CharSequence = if (BookHelper.isLimitedFree(mBook) || BookHelper.isFree(mBook)) {
            getString(R.string.pay_book_detail_confirm_when_free)
        } else {
            if (isDeposit) {
                WRUIUtil.depositString(activity as Context)
            } else {
                getString(R.string.pay_buy)
            }
        }
        mBuyOrDepositBtn.text = string
    }

    override fun onBuy() {
        super.onBuy()
        // Disabled to block repeat taps; doBuy's subscriber re-enables it only when the operation
        // failed.
        mBuyOrDepositBtn.isEnabled = false
    }

    /**
     * Compares the balance with one copy's price rounded to two places, not with mTotalPrice;
     * limited-free books never ask for a deposit.
     */
    override fun shouldShowDeposit(): Boolean = !BookHelper.isLimitedFree(mBook) && mBalance < Maths.round2(mBook.price)

    override fun doBuy() {
        WRLog.log(Log.DEBUG, "BookPayDetailForPresentFragment", "doBuy:${mBook.bookId},$mTotalPrice,$presentCount,$source")
        // The total is rounded to two places before sending; the empty string and 0 are passed as
        // they stand.
        WRKotlinService.of(GiftService::class.java)
                .buyGift(mBook, presentMsg, "", 0, presentCount, Maths.round2(mTotalPrice), source)
                .subscribeOn(WRSchedulers.background())
                .map { giftId ->
                    WRLog.timeLine(Log.DEBUG, TAG, "buyPresentSucc:$giftId")
                    // The returned giftId travels in extraData under the key "giftId"; the success
                    // operation records the single-copy mBook.price.
                    val extraData: HashMap<String, Any> = hashMapOf("giftId" to giftId)
                    PayOperation.createSuccessOperation(mBook.price, extraData)
                }
                .onErrorResumeNext { ex ->
                    OsslogCollect.logBookPresent("BookGiven_Fail")
                    WRLog.timeLine(Log.DEBUG, TAG, "buyGift onError:$ex")
                    // Default error operation used for non-HTTP errors and for codes other than
                    // -2281 and -2112, so those cases only toast and re-enable the button.
                    var operation = PayOperation.createErrorOperation(Int.MIN_VALUE)
                    if (ex is HttpException) {
                        val errorCode = ex.errorCode
                        // -2281: price changed, -2112: balance not enough, -2030: sold out
                        when (errorCode) {
                            -2281 -> {
                                val payService = WRKotlinService.of(PayService::class.java)
                                operation = payService.handlePriceChangedError(mBook, ex)
                            }
                            -2112 -> operation = PayOperation.createBalanceNotEnoughOperation(errorCode)

                            -2030 -> Toasts.s(R.string.gift_buy_more_sold_out)

                            else -> Toasts.s(R.string.pay_buy_fail)
                        }
                    } else {
                        Toasts.s(R.string.pay_buy_fail)
                    }
                    // Errors become a normal emission, so the subscriber below handles failures
                    // and mOperationSubject receives both outcomes.
                    Observable.just(operation)
                }
                .doOnNext { mOperationSubject.onNext(it) }
                .observeOn(WRSchedulers.context(this))
                .subscribe { operation ->
                    hideLoadingDialog()
                    // Re-enabled before branching, so the deposit and price-refresh paths also
                    // leave the button usable.
                    if (!operation.isSuccess) {
                        mBuyOrDepositBtn.isEnabled = true
                    }
                    when {
                        operation.isSuccess -> {
                            Toasts.s(R.string.pay_buy_success)
                            dismiss()
                        }
                        operation.isNeedDeposit -> {
                            Toasts.s(R.string.pay_buy_no_enough_balance)
                            showGotoDepositDialog()
                        }
                        operation.isNeedRefresh -> {
                            // oldPrice comes from handlePriceChangedError; a negative value makes
                            // refreshBookPresentPrice reload the book.
                            refreshBookPresentPrice(operation.oldPrice.toDouble())
                        }
                    }
                }
    }


    fun setBuyGiftSource(source: String) {
        WRLog.log(Log.DEBUG, TAG, "setBuyGiftSource:$source")
        // Only affects later doBuy calls.
        this.source = source
    }

    fun refreshBookPresentPrice(oldPrice: Double) {
        // A negative oldPrice reloads book info and uses its price, or the all-chapter price if
        // that price is negative. A non-negative oldPrice is used directly, e.g. 1.5 with 3 copies
        // sets 4.5.
        val priceObserver = if (oldPrice < 0) {
            WRKotlinService.of(BookService::class.java).loadBookInfo(mBook.bookId).map {
                // mBook is replaced, so later deposit checks and purchases use the refreshed book.
                mBook = it.result
                WRLog.timeLine(Log.DEBUG, TAG, "refreshBookPresent:${mBook.bookId},${mBook.title},${mBook.price}")
                if (mBook.price < 0) {
                    WRKotlinService.of(PayService::class.java).getAllChapterPrice(mBook.bookId)
                } else {
                    mBook.price.toDouble()
                }
            }
        } else {
            Observable.just(oldPrice)
        }
        priceObserver.subscribeOn(WRSchedulers.background()).observeOn(WRSchedulers.context(this)).subscribe(object : Subscriber<Double>() {
            override fun onCompleted() {
            }

            // On failure the displayed price is left as it was.
            override fun onError(e: Throwable) {
                Toasts.s(R.string.pay_buy_fail)
            }

            override fun onNext(t: Double) {
                setPrice(presentCount * t)
            }

        })
    }
}
