/*
 * Draws one horizontal row on the book detail page. A label with a leading icon sits on the left,
 * and a right-aligned count text takes the remaining width. Only a top divider is drawn, inset on
 * both sides by the horizontal content padding. render formats the user count with a "人标记" suffix
 * and passes it, a spacing of 6 and the arrow drawable loaded in init to o.a, whose result becomes
 * the count text.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.a_2

import com.qmuiteam.qmui.c.g
import com.qmuiteam.qmui.c.o
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.customizeDomain.BestMarkContentInfo
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.util.WRUIUtil

import kotlin.jvm.JvmOverloads

import org.jetbrains.anko.cb
import org.jetbrains.anko.cd

class BookDetailBestMarkItemView @JvmOverloads constructor(context: Context, attrs: android.util.AttributeSet? = null, defStyleAttr: Int = 0) : _WRLinearLayout(context, attrs, defStyleAttr) {

    /**
     * The only child kept as a field, because render updates nothing else.
     */
    private val userNumberTv: TextView
    /**
     * Loaded once in init and reused by every render call.
     */
    private val seeMoreDrawable: Drawable?

    init {
        setPadding(cd.F(context, R.dimen.content_padding_horizontal), 0, cd.F(context, R.dimen.content_padding_horizontal), 0)
        orientation = LinearLayout.HORIZONTAL
        onlyShowTopDivider(cd.F(context, R.dimen.content_padding_horizontal), cd.F(context, R.dimen.content_padding_horizontal),
                cd.F(context, R.dimen.list_divider_height), a_2.o(context, R.color.config_color_separator))

        WRTextView(context).apply {
            setTextColor(a_2.o(context, R.color.config_color_gray_4))
            textSize = 14f
            text = resources.getString(R.string.book_information_best_mark)
            setCompoundDrawablesWithIntrinsicBounds(g.v(context, R.drawable.icon_book_detail_underline), null, null, null)
            compoundDrawablePadding = cd.D(context, 6)

        }.also { addView(it) }.lparams(cb.Bd(), cb.Bd()) {
            gravity =  Gravity.CENTER_VERTICAL
        }

        userNumberTv = WRTextView(context).apply {
            setTextColor(a_2.o(context, R.color.config_color_gray_6))
            textSize = 12f
            gravity = Gravity.RIGHT
        }.also { addView(it) }.lparams(0, cb.Bd()) {
            gravity = Gravity.CENTER_VERTICAL
            weight = 1f
        } as TextView

        seeMoreDrawable = g.v(context, R.drawable.icon_cell_arrow)
    }

    fun render(data: BestMarkContentInfo) {
        // userNum is widened to Long before formatting, and the suffix is appended to the
        // formatted number.
        var finalStr = WRUIUtil.formatNumberToTenThousand(data.userNum.toLong()) + "人标记"
        o.a(false, cd.D(context, 6), finalStr, seeMoreDrawable).let {
            userNumberTv.text = it
        }
    }
}
