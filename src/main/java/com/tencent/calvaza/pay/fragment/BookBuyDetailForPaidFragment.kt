/*
 * Shows the purchase-detail dialog for a book that is already bought, so deposit, balance refresh
 * and buying are all switched off. initPriceAndButton fills the price box with a free or
 * limited-free label or a price, adds a subtitle with the purchased icon, and appends
 * caller-supplied buttons. Each button text is paired by index with the listener at the same
 * position in mOnButtonsClickListener.
 */
package com.tencent.calvaza.pay.fragment

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.LinearLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.TextTools
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment.BookPayFrom

open class BookBuyDetailForPaidFragment(book: Book, from: BookPayFrom,
                                        protected val mButtonsText: Array<CharSequence>?,
                                        protected val mOnButtonsClickListener: Array<OnDialogActionButtonClick>?)
    : BaseBookBuyDetailFragment(book, from) {

    init {
        // The length check runs only when both arrays are non-null; a mismatch fails at
        // construction, before any button is built.
        if (mButtonsText != null && mOnButtonsClickListener != null) {
            if (mButtonsText.size != mOnButtonsClickListener.size){
                throw IllegalArgumentException("buttonsText.length must equals with buttonsClickListener.length")
            }
        }
    }

    fun interface OnDialogActionButtonClick {
        fun onClick(dialog: BookBuyDetailForPaidFragment, button: View)
    }

    override fun shouldShowDeposit(): Boolean {
        return false
    }

    override fun updateAccountBalanceUI() {
    }

    /**
     * Left empty, so no buy or deposit button text is ever set here.
     */
    override fun onRefreshBuyOrDepositState(deposit: Boolean) {}

    override fun doBuy() {}

    override fun initPriceAndButton() {
        val bookHelper = BookHelper
        when {
            bookHelper.isLimitedFree(mBook) || bookHelper.isFree(mBook) -> {
                // Limited-free is tested first, so a book that is both limited-free and free gets
                // the limited-free label.
                val fakePriceString = if (bookHelper.isLimitedFree(mBook)) {
                    resources.getString(R.string.pay_buy_book_detail_limitFree)
                } else {
                    resources.getString(R.string.pay_buy_book_detail_Free)
                }
                setFakePriceInfo(fakePriceString)
            }
            // A positive mConfigPrice takes priority over the book's own price.
            mConfigPrice > 0 -> {
                setPrice(mConfigPrice)
            }
            else -> {
                // A non-positive book price is shown as 0; for example, -1 becomes 0F.
                setPrice(if (mBook.price > 0) mBook.price else 0F)
            }
        }

        val payDoneIcon = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_reading_purchased)
        mPriceBox.setSubTitle(QMUISpanHelper.generateSideIconText(true, QMUIDisplayHelper.dp2px(context, 3), getString(R.string.pay_done), payDoneIcon))

        mButtonsText?.let {
            if (!it.isEmpty()) {
                // Width 0 with weight 1 makes all added buttons share the container width equally.
                val layoutParams = LinearLayout.LayoutParams(0, resources.getDimensionPixelSize(R.dimen.pay_detail_btn_height))
                layoutParams.weight = 1F
                for (index in it.indices) {
                    // The ContextThemeWrapper applies the dialog pay-button style to each new
                    // view.
                    val btn = QMUISpanTouchFixTextView(ContextThemeWrapper(activity, com.tencent.calvaza.qr.R.style.wr_dialog_pay_btn), null, 0).apply {
                        text = it[index]
                        with(FontSizeManager) {
                            fontAdaptive {
                                this@apply.textSize = FontSizeManager.toFontSize(15f)
                            }
                        }
                        TextTools.setTextStyle(4, this)
                    }
                    val listener = mOnButtonsClickListener!![index]
                    // The listener receives this fragment as the dialog, plus the clicked view.
                    btn.setOnClickListener { v -> listener.onClick(this, v) }
                    // Inserting at the button's own index keeps the array order and places these
                    // buttons ahead of any children already in the container.
                    mActionContainer.addView(btn, index, layoutParams)
                }
            }

        }
    }
}
