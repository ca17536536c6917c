/*
 * Renders the read-time exchange header for when loading failed. It builds the same two-line
 * bottom part on a gray gradient as the cannot-exchange state. render chooses the message from the
 * current network state and then applies the same exchanged-amount and height rule. The result's
 * other fields are not read.
 */
package com.tencent.calvaza.exchange.fragment

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.tencent.calvaza.R
import com.tencent.calvaza.exchangeservice.domain.ExchangeResult
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.UIUtil
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ReadTimeStateError(context: Context) : ReadTimeExchangeBaseState(context) {

    /**
     * These are assigned only in initBottomPart, so render depends on the base class having built
     * the bottom part first.
     */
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

    /**
     * super.render runs before the null check, so the base class also sees a null result.
     */
    override fun render(result: ExchangeResult?) {
        super.render(result)
        val exchangeResult = result ?: return
        // A connected device shows the fixed text for a failed content fetch, because the network
        // itself is reachable. A disconnected device shows the internet-error string resource.
        if (NetworkUtil.isNetworkConnected()) {
            mCanNotReason.text = "拉取内容失败"
        } else {
            //网络异常
            mCanNotReason.text = resources.getString(R.string.read_time_exchange_can_not_internet_error)
        }

        // This follows the same rule as ReadTimeStateCannot: a positive exchanged amount shows the
        // line with mBottomBigHeight, while zero or less hides it with GONE and uses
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
