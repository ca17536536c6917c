/*
 * Builds a single entry row with an icon, a text line, a weighted spacer and an end arrow, and
 * draws only a top divider. init creates the children and keeps the text view in titleView, which
 * render later fills. With showBuyReceiveTips set, render formats the receive string with the
 * feature's tips text. Otherwise it puts a buy text and that tips text together, joined by the
 * link-mark string.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.a_2

import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.membership.FeatureMemberShipReceiveTipsText
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.util.WRUIUtil

import kotlin.jvm.JvmOverloads

import moai.feature.Features

import org.jetbrains.anko.cb
import org.jetbrains.anko.cd
import org.jetbrains.anko.e

class BookDetailBuyMembershipItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : _WRLinearLayout(context, attrs, defStyle) {

    private val titleView: TextView

    fun render(showBuyReceiveTips: Boolean) {
        titleView.text = if (showBuyReceiveTips) {
            context.getString(R.string.book_information_receive_membership)
                    .format(Features.get(FeatureMemberShipReceiveTipsText::class.java))
        } else {
            // A price of zero or less uses the fallback text, which has no price.
            val priceInFen = AccountManager.instance.hintsForRecharge.pricePerMonth
            // For example, with a price of 0 the result is the fallback string, then the link
            // mark, then the feature tips text.
            listOf(if (priceInFen > 0) context.getString(R.string.book_information_buy_membership).format(WRUIUtil.regularizePriceShort(priceInFen)) else context.getString(R.string.book_information_buy_membership_fallback), Features.get(FeatureMemberShipReceiveTipsText::class.java)).joinToString(context.getString(R.string.common_link_mark))
        }
    }

    init {
        val paddingHorizontal = context.resources.getDimensionPixelSize(R.dimen.content_padding_horizontal)
        setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The divider is inset by the same horizontal padding as the content, so it lines up with
        // the icon and the arrow.
        onlyShowTopDivider(paddingHorizontal, paddingHorizontal, context.resources.getDimensionPixelSize(R.dimen.list_divider_height), a_2.o(context, R.color.config_color_separator))

        val entranceIcon = e.AT().invoke(org.jetbrains.anko.a.a_2.G(org.jetbrains.anko.a.a_2.a(this), 0))
        entranceIcon.setImageDrawable(a_2.getDrawable(context, R.drawable.icon_membership_bookdetail_entrance))
        org.jetbrains.anko.a.a_2.a(this, entranceIcon)
        entranceIcon.layoutParams = LinearLayout.LayoutParams(cb.Bd(), cb.Bd()).apply {
            rightMargin = cd.D(context, 8)
        }

        val textView = WRTextView(org.jetbrains.anko.a.a_2.G(org.jetbrains.anko.a.a_2.a(this), 0))
        textView.setTextColor(a_2.o(context, R.color.config_color_gray_4))
        textView.textSize = 14f
        org.jetbrains.anko.a.a_2.a(this, textView)
        textView.layoutParams = LinearLayout.LayoutParams(cb.Bd(), cb.Bd()).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        // The val can only be assigned in init, so the text view is stored here for render.
        titleView = textView

        val space = e.AV().invoke(org.jetbrains.anko.a.a_2.G(org.jetbrains.anko.a.a_2.a(this), 0))
        org.jetbrains.anko.a.a_2.a(this, space)
        // Width 0 with weight 1 takes all the width that is left, which pushes the arrow to the
        // right edge.
        space.layoutParams = LinearLayout.LayoutParams(0, cb.Bd()).apply {
            weight = 1f
        }

        val arrowView = e.AT().invoke(org.jetbrains.anko.a.a_2.G(org.jetbrains.anko.a.a_2.a(this), 0))
        arrowView.setImageDrawable(com.qmuiteam.qmui.c.g.v(context, R.drawable.icon_cell_arrow))
        org.jetbrains.anko.a.a_2.a(this, arrowView)
        arrowView.layoutParams = LinearLayout.LayoutParams(cb.Bd(), cb.Bd())
    }
}
