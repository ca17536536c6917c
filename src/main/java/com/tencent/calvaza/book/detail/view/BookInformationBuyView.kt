/*
 * Renders a book's price row: an icon, a price text and a status text. The row is shown only for
 * books sold as a unit that are not articles. render picks one state through ordered checks, and
 * the first match wins. It then joins the two texts with a " · " separator and strikes through the
 * price or the status as that state needs. Every visible render resets text, icon and strike
 * state, so one view can be rendered again for another book.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import com.tencent.calvaza.R
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.ui.base.LineThroughTextView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil

/**
 *
 * 根据状态设置内容
 * 售价 ·
 *
 */
class BookInformationBuyView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null) : QMUIAlphaLinearLayout(context, attrs) {
    private val mBuyImageView: AppCompatImageView by bindView(R.id.book_information_buy_image_view)
    private val mOldPriceTextView: LineThroughTextView by bindView(R.id.book_information_buy_old_price_view)
    private val mBuyPriceTextView: LineThroughTextView by bindView(R.id.book_information_buy_price_view)
    private val mSpaceString = " · "

    init {
        gravity = Gravity.CENTER
        orientation = LinearLayout.HORIZONTAL
        LayoutInflater.from(this.context).inflate(R.layout.book_informaion_buy_view_layout, this, true)
    }

    /**
     * Returns the price after the member card discount from UIUtil.priceDiscount, or the list
     * price when MemberShipPresenter reports no such discount.
     */
    private fun bookPriceWithDiscount(book: Book): Float {
        return if (MemberShipPresenter.isBookHasMemberCardDiscount(book)) {
            UIUtil.priceDiscount(book.price, book.mcardDiscount)
        } else {
            book.price
        }
    }

    fun render(book:Book){
        // Stays the list price except in the two invite branches and the final branch, which apply
        // any member card discount.
        var buyPrice = book.price
        var isDash: Boolean
        var isLineThroughPrice = false
        var isLineThroughPurchase = false
        var isPaid = false

        // Restored on each call because the free branch hides it and the view may be reused.
        mOldPriceTextView.visibility = View.VISIBLE
        if (BookHelper.isBuyUnitBook(book) && !BookHelper.isArticleBook(book)) {
            visibility = View.VISIBLE
            isDash = false

            // Because this check comes first, a paid or gifted book shows the price_free text and
            // the reading icon even if it also matches a later state.
            if (BookHelper.isPaid(book) || BookHelper.isGift(book)) {
                mBuyPriceTextView.text = ""
                isPaid = true
            } else if (BookHelper.isFree(book)) {
                mOldPriceTextView.visibility = View.GONE
                mBuyPriceTextView.text = context.resources.getString(R.string.book_free)
            } else if (BookHelper.isLimitedFree(book)) {
                isDash = true
                mBuyPriceTextView.text = context.resources.getString(R.string.buy_limit_time_free)
            } else if (MemberShipPresenter.canBookFreeReading(book)) {
                isDash = true
                mBuyPriceTextView.text = context.resources.getString(R.string.buy_member_card_free)
            } else if (BookHelper.isLimitedSalesPromotion(book)) {
                // The status text carries the original price, struck through later, while the
                // price text shows the list price.
                isLineThroughPurchase = true
                mBuyPriceTextView.text = UIUtil.regularizePrice(book.originalPrice)
            } else if (BookHelper.isPreSell(book)) {
                isDash = true
                mBuyPriceTextView.text = context.getString(R.string.can_not_buy)
            } else if (BookHelper.isWinWinGift(book)) {
                isDash = false
                buyPrice = bookPriceWithDiscount(book)
                mBuyPriceTextView.text = context.getString(R.string.invite_member_give)
            } else if (BookHelper.isBookSupportBuyWin(book)) {
                isDash = false
                buyPrice = bookPriceWithDiscount(book)
                mBuyPriceTextView.text = context.getString(R.string.book_support_invite_member)
            } else {
                isLineThroughPurchase = true
                mBuyPriceTextView.text = ""
                buyPrice = bookPriceWithDiscount(book)
            }

            mBuyImageView.setImageResource(if (isPaid) R.drawable.ic_reading_book else R.drawable.ic_pay_book)
            mOldPriceTextView.text = if (isPaid) {
                mOldPriceTextView.typeface = Typeface.DEFAULT
                context.resources.getString(R.string.price_free)
            } else {
                mOldPriceTextView.typeface = FontRepo.getTypefaceIfReady("DIN-Regular.otf")
                // Reads the status text before the separator step below changes it. A status that
                // is non-empty and not in a dash state gets the separator appended to the price.
                val flag = mBuyPriceTextView.text.isNullOrEmpty() || isDash
                UIUtil.regularizePrice(buyPrice) + (if (flag) "" else mSpaceString)
            }

            // In the dash states the separator instead leads the status, and only while the price
            // is visible. So one separator sits between two shown, non-empty texts.
            mBuyPriceTextView.text = (if (mBuyPriceTextView.text.isNullOrEmpty() ||
                    !isDash ||
                    mOldPriceTextView.visibility != View.VISIBLE)
                ""
            else
                mSpaceString) + mBuyPriceTextView.text

            // The dash states strike the price: a limited-time free book, for example, shows its
            // price crossed out before the free label.
            if (isDash && mOldPriceTextView.text.isNotEmpty()) {
                isLineThroughPrice = true
            }
            mOldPriceTextView.setLineThroughEnabled(isLineThroughPrice)

            // These setters run on every visible render, so strikes left from a previous book are
            // cleared. The final branch asks for a strike, but its empty status keeps it off.
            mBuyPriceTextView.setLineThroughEnabled(isLineThroughPurchase && mBuyPriceTextView.text.isNotEmpty())

        } else {
            visibility = View.GONE
        }
    }
}
