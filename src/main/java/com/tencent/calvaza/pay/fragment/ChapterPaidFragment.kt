/*
 * Shows the purchase-detail screen for a chapter that is already paid, reusing the paid-book
 * layout from the parent class. afterBind hides the book title row and shows the chapter title.
 * initPriceAndButton fills the price box and builds one action button for each supplied label.
 * updateAccountBalanceUI refreshes the balance line only for free chapters.
 */
package com.tencent.calvaza.pay.fragment

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.util.WRUIUtil

/**
 * 章节已付费时的购买详情界面
 */
class ChapterPaidFragment(book: Book, var chapter: Chapter, from: BaseBookBuyDetailFragment.BookPayFrom, buttonsText: Array<CharSequence>?, buttonsClickListener: Array<BookBuyDetailForPaidFragment.OnDialogActionButtonClick>?) : BookBuyDetailForPaidFragment(book, from, buttonsText, buttonsClickListener) {
    /**
     * Puts the pay-done string with the followed icon into the price box subtitle; both paid
     * branches below use it.
     */
    private fun setPricePayDone() {
        val icon = f_2.a(context, R.drawable.icon_follow_followed)
        mPriceBox.setSubTitle(h.a(true, e_2.a(context, 4), getString(R.string.pay_done), icon))
    }

    override fun afterBind() {
        super.afterBind()
        mBookTitleBox.setVisibility(View.GONE)
        mChapterTitleBox.setVisibility(View.VISIBLE)
        mChapterTitleBox.setContent(chapter.title ?: "")
    }

    override fun initPriceAndButton() {
        // A price of 0 or less shows the free label and the balance. Otherwise a positive
        // mConfigPrice takes priority over chapter.price: a price of 30 with mConfigPrice 20 shows
        // 20, and with mConfigPrice 0 it shows 30.
        if (chapter.price <= 0) {
            val str = resources.getString(R.string.pay_buy_book_detail_Free)
            setFakePriceInfo(str)
            mPriceBox.setSubTitle("余额 " + WRUIUtil.regularizePrice(mBalance))
        } else if (mConfigPrice > 0) {
            setPrice(mConfigPrice)
            setPricePayDone()
        } else {
            setPrice(chapter.price)
            setPricePayDone()
        }

        // init button
        if (mButtonsText != null && mButtonsText.size > 0) {
            val size = mButtonsText.size
            val height = resources.getDimensionPixelSize(R.dimen.pay_detail_btn_height)
            val params = LinearLayout.LayoutParams(0, height)
            params.weight = 1f
            for (i in 0 until size) {
                val button: TextView = QMUIAlphaTextView(ContextThemeWrapper(activity, R.style.wr_dialog_pay_btn), null, 0)
                button.setText(mButtonsText[i])
                WRUIUtil.TextTools.setTextStyle(4, button)
                // mOnButtonsClickListener must be non-null and at least as long as mButtonsText,
                // or this line throws; index i pairs each label with its listener.
                val onDialogActionButtonClick = mOnButtonsClickListener!![i]
                button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onDialogActionButtonClick.onClick(this@ChapterPaidFragment, v)
                    }
                })
                // Inserting at index i keeps the buttons in label order, and the shared weight of
                // 1 gives each button an equal share of the width.
                mActionContainer.addView(button, i, params)
            }
        }
    }

    /**
     * Paid chapters keep their pay-done subtitle, so only the free case redraws the balance.
     */
    override fun updateAccountBalanceUI() {
        if (chapter.price <= 0) {
            val str = resources.getString(R.string.pay_buy_book_detail_Free)
            setFakePriceInfo(str)
            mPriceBox.setSubTitle("余额 " + WRUIUtil.regularizePrice(mBalance))
        }
    }
}
