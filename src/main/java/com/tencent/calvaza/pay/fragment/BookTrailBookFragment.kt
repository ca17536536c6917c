/*
 * Shows the detail dialog for a trial book. Deposit, balance refresh and buying are all disabled,
 * and the price box shows fixed literal labels instead of a price. Caller-supplied buttons are
 * added in bold, each paired by index with the listener at the same position. Its listener
 * interface is a plain interface rather than a fun interface, so Kotlin callers cannot pass a
 * lambda and must use an object expression.
 */
package com.tencent.calvaza.pay.fragment

import android.graphics.Typeface
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.LinearLayout
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment.BookPayFrom

open class BookTrailBookFragment(book: Book,
                                 from: BookPayFrom,
                                 protected val mButtonsText: Array<CharSequence>?,
                                 protected val mOnButtonsClickListener: Array<OnDialogActionButtonClick>?)
    : BaseBookBuyDetailFragment(book, from) {

    init {
        // The mismatch check runs only when both arrays are non-null, and it fails during
        // construction.
        if (mButtonsText != null && mOnButtonsClickListener != null) {
            if (mButtonsText.size != mOnButtonsClickListener.size){
                throw IllegalArgumentException("buttonsText.length must equals with buttonsClickListener.length")
            }
        }
    }

    interface OnDialogActionButtonClick {
        fun onClick(dialog: BookTrailBookFragment, button: View)
    }

    override fun shouldShowDeposit(): Boolean {
        return false
    }

    override fun updateAccountBalanceUI() {
    }

    override fun onRefreshBuyOrDepositState(deposit: Boolean) {}

    override fun doBuy() {}

    override fun initPriceAndButton() {
        // Literal label text is used here rather than string resources.
        setFakePriceInfo("试读本")
        mPriceBox.setSubTitle("免费试读")

        mButtonsText?.let {
            if (!it.isEmpty()) {
                // Width 0 with weight 1 splits the container width equally among the buttons.
                val layoutParams = LinearLayout.LayoutParams(0, resources.getDimensionPixelSize(R.dimen.pay_detail_btn_height))
                layoutParams.weight = 1F
                for (index in it.indices) {
                    val btn = QMUISpanTouchFixTextView(ContextThemeWrapper(activity, com.tencent.calvaza.qr.R.style.wr_dialog_pay_btn), null, 0).apply {
                        text = it[index]
                        typeface = Typeface.DEFAULT_BOLD
                    }
                    val listener = mOnButtonsClickListener!![index]
                    // The callback receives this fragment and the clicked view.
                    btn.setOnClickListener { v -> listener.onClick(this, v) }
                    // Adding at the array index keeps button order and puts these buttons before
                    // any existing children.
                    mActionContainer.addView(btn, index, layoutParams)
                }
            }

        }
    }
}
