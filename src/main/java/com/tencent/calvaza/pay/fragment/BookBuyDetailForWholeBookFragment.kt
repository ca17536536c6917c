/*
 * Shows the purchase dialog for a whole book and runs the purchase. initPriceAndButton picks one
 * of three layouts: presell, free or limited-free, or regular. Only the free and regular layouts
 * create the buy button kept in mBuyOrDepositBtn, so in the presell layout enableBuyButton and the
 * text update do nothing. doBuy sends the purchase to PayService off the main thread, handles the
 * result on the main thread, and picks a follow-up for each operation emitted. Call setCpName
 * before doBuy; otherwise an empty string is sent.
 */
package com.tencent.calvaza.pay.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment.BookPayFrom
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.util.WRUIUtil
import moai.core.utilities.Maths
import moai.core.utilities.date.DateExtension
import rx.android.schedulers.AndroidSchedulers

class BookBuyDetailForWholeBookFragment(book: Book, from: BookPayFrom):
        BaseBookBuyDetailFragment(book, from){

    /**
     * Null until initPriceAndButton creates a button, and it stays null in the presell layout.
     */
    private var mBuyOrDepositBtn: TextView? = null
    private var mCpName: String? = null

    private val mTipsTv: TextView by bindView(R.id.pay_tips_textview)

    companion object{
        private const val TAG = "BookBuyDetailForWholeBookFragment"
    }

    private fun enableBuyButton(enable: Boolean){
        mBuyOrDepositBtn?.let {
            it.isEnabled = enable
        }
    }

    private fun handleTips(tips: String) {
        mTipsTv.visibility = View.VISIBLE
        mTipsTv.text = tips
    }

    /**
     * The log line records the book's current price, not newPrice.
     */
    private fun refreshBookPrice(newPrice: Float) {
        WRLog.timeLine(3, TAG, "refreshBookPrice:${mBook.bookId},${mBook.title},${mBook.price}")
        setPriceWithDiscount(newPrice)
    }

    override fun afterBind() {
        // The tips view is sized only after super.afterBind, which binds the views.
        super.afterBind()
        mTipsTv.textSize = WRUIHelper.textSize(requireContext(), 13f)
    }

    override fun doBuy() {
        // The button is disabled for the whole request; only the final else branch below turns it
        // back on.
        enableBuyButton(false)
        WRKotlinService.of(PayService::class.java).handleBuyBook(requireActivity(), mBook, mCpName ?: "")
                .subscribeOn(WRSchedulers.background())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { operation ->
                    if ((!operation.isNeedDeposit) && (!operation.isNeedRefresh)) {
                        mOperationSubject.onNext(operation)
                        hideLoadingDialog()
                    }
                    if (operation.isSuccess) {
                        // doOnNext runs before the subscribe handler for each emission, so the
                        // dialog is dismissed before the success toast is shown.
                        BookBuyDetailForWholeBookFragment@ this.dismiss()
                    }
                }
                .subscribe { operation ->
                    when {
                        operation.isNeedDeposit -> {
                            showGotoDepositDialog()
                        }
                        operation.isNeedRefresh -> {
                            // The operation's oldPrice is shown again through
                            // setPriceWithDiscount, and the button stays disabled.
                            refreshBookPrice(operation.oldPrice)
                        }
                        operation.isSuccess -> {
                            Toasts.s(
                                    if (BookHelper.isLimitedFree(mBook) || (BookHelper.isFree(mBook) && BookHelper.isBuyUnitBook(mBook)) ) {
                                        getString(R.string.pay_get_success)
                                    } else {
                                        getString(R.string.pay_buy_success)
                                    }
                            )
                        }
                        operation.isPriceOrTypeChange -> {
                            refreshBalanceView()
                        }
                        else -> {
                            enableBuyButton(true)
                        }
                    }
                }
    }


    override fun initPriceAndButton() {
        when {
            BookHelper.isPreSell(mBook) -> {
                setPriceWithDiscount(mBook.price)

                // presellEndTime is multiplied by 1000 before it is turned into a Date.
                val endDate = DateExtension.timeToDate((mBook.presellEndTime * 1000))
                // The end date is formatted as yyyyMMdd and placed into the presell tips template.
                val endString = String.format(resources.getString(R.string.pay_book_presell_tips), DateUtil.getFormat_yyyyMMdd(endDate))
                handleTips(endString)
            }
            // Limited-free wins over free when both are true, so the limited-free label is shown.
            BookHelper.isLimitedFree(mBook) || BookHelper.isFree(mBook) -> {
                val fakePriceString = if (BookHelper.isLimitedFree(mBook)) {
                    resources.getString(R.string.pay_buy_book_detail_limitFree)
                } else {
                    resources.getString(R.string.pay_buy_book_detail_Free)
                }
                setFakePriceInfo(fakePriceString)
                val buyButton = createBuyButton()
                mActionContainer.addButton(buyButton)
                mBuyOrDepositBtn = buyButton
            }
            else -> {
                setPriceWithDiscount(mBook.price)
                val buyButton = createBuyButton()
                mActionContainer.addButton(buyButton)
                mBuyOrDepositBtn = buyButton
            }
        }
    }

    override fun onCreateSecondaryContent(secondaryContentContainer: FrameLayout): View? {
        return if (mBookPayFrom == BookPayFrom.BOOK_DETAIL) {
            // no secondary content when opened from the book detail page
            null
        } else {
            super.onCreateSecondaryContent(secondaryContentContainer)
        }
    }

    override fun shouldShowDeposit(): Boolean {
        // A deposit is offered only when the book is not limited-free and the balance is below the
        // book price after Maths.round2.
        return !BookHelper.isLimitedFree(mBook) && (mBalance < Maths.round2(mBook.price))
    }

    fun setCpName(cpName: String) {
        this.mCpName = cpName
    }

    override fun onRefreshBuyOrDepositState(deposit: Boolean) {
        // Free and limited-free books always show the confirm text, even when deposit is true.
        // Otherwise deposit takes priority over presell, then the plain buy text.
        val btnText = if (BookHelper.isLimitedFree(mBook) || BookHelper.isFree(mBook)) {
            getString(R.string.pay_book_detail_confirm_when_free)
        } else {
            when {
                deposit -> {
                    WRUIUtil.depositString(activity)
                }
                BookHelper.isPreSell(mBook) -> {
                    getString(R.string.pay_book_detail_confirm_when_presell)
                }
                else -> {
                    getString(R.string.pay_buy)
                }
            }
        }
        mBuyOrDepositBtn?.text = btnText
    }
}
