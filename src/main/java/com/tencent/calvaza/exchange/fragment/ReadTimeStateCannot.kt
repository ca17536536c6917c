/*
 * Renders the read-time exchange header for when no exchange is possible. initBottomPart stacks a
 * reason line and a smaller exchanged-amount line on the base class's gray gradient. render picks
 * the reason from the weekly limit and shows or hides the amount line. It also sets the bottom
 * part's height to one of the base class's two heights.
 */
package com.tencent.calvaza.exchange.fragment

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.tencent.calvaza.R
import com.tencent.calvaza.exchangeservice.domain.ExchangeResult
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.UIUtil
import androidx.core.content.ContextCompat
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ReadTimeStateCannot(context: Context) : ReadTimeExchangeBaseState(context) {
    private lateinit var mCanNotReason: WRTextView
    private lateinit var mExchangedInfo: WRTextView


    override fun initBottomPart(viewGroup: _QMUILinearLayout) {
        viewGroup.apply {
            orientation = LinearLayout.VERTICAL
            background = bottomGrayGradientDrawable
            ankoView({ WRTextView(it) }, 0) {
                textSize = 18f
                textColor = ContextCompat.getColor(context, R.color.black)
            }.lparams(wrapContent, wrapContent) {
                // The -1dp top margin here and the 1dp left margin on the next line nudge the two
                // texts slightly.
                topMargin = dip(-1)
            }.let {
                mCanNotReason = it
            }

            ankoView({ WRTextView(it) }, 0) {
                textSize = 11f
                textColor = ContextCompat.getColor(context, R.color.black)
                alpha = 0.5f
            }.lparams(wrapContent, wrapContent) {
                topMargin = dip(6)
                leftMargin = dip(1)
            }.let {
                mExchangedInfo = it
            }
        }
    }

    override fun render(result: ExchangeResult?) {
        super.render(result)
        // A null result returns after super.render, which leaves the earlier texts in place.
        val exchangeResult = result ?: return
        // A reached limit picks the this-week string; otherwise the no-read string is used. For
        // example, max 10 and exchanged 10 gives the this-week reason, while max 10 and exchanged
        // 3 gives the no-read reason.
        if (exchangeResult.max <= exchangeResult.exchanged) {
            mCanNotReason.text = resources.getString(R.string.read_time_exchange_can_not_this_week)
        } else {
            mCanNotReason.text = resources.getString(R.string.read_time_exchange_can_not_no_read)
        }

        // Only a positive exchanged amount shows the second line, and then the taller
        // mBottomBigHeight holds both lines. With zero, the line is GONE and the bottom part uses
        // mBottomHeight.
        if (exchangeResult.exchanged > 0) {
            mExchangedInfo.visibility = View.VISIBLE
            mExchangedInfo.text = WRUIUtil.getDinCharSequence("本周已兑 ",
                UIUtil.regularizePrice(exchangeResult.exchanged), "")

            mHeaderBottomPart.layoutParams.height = mBottomBigHeight
        } else {
            mExchangedInfo.visibility = View.GONE

            mHeaderBottomPart.layoutParams.height = mBottomHeight

        }
    }
}
