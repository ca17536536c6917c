/*
 * Shows the success state of an exchange by restyling the header built in
 * ReadTimeExchangeBaseState and filling its title and value texts from an ExchangeResult.
 * afterInit replaces the header bottom part's layout params. initBottomPart hides the read and
 * listen detail rows and gives the passed group a gradient. renderSuccessResult later writes
 * mBottomHeight into the params set in afterInit and picks one of three value texts: gift coins
 * when coppers is positive, otherwise the book coin total, otherwise the result's own message.
 */
package com.tencent.calvaza.exchange.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.exchangeservice.domain.ExchangeResult
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.WRRatingBar
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRUIUtil
import D3.h_2
import e2.g_2
import e2.j_2
import e2.m_2
import e2.s_2
import java.util.Date
import java.util.Locale

class ReadTimeStateSuccess(context: Context) : ReadTimeExchangeBaseState(context) {
    /**
     * Built once on the first title render and reused by every later call.
     */
    private val checkDrawable by lazy {
        g_2.c(context, 2131231908)
    }

    override fun afterInit() {
        super.afterInit()
        // Width -1 matches the parent and height -2 wraps content; renderSuccessResult later
        // overwrites only the height on this same params object.
        mHeaderBottomPart.layoutParams = LinearLayout.LayoutParams(-1, -2)
    }
    /**
     * The getter always returns true and the setter discards its value, so the exchange rule stays
     * shown whatever the base class assigns.
     */
    override var showExchangeRule: Boolean
        get() = true
        set(_) {}
    private var mWRRatingBar: WRRatingBar? = null

    override fun initBottomPart(viewGroup: _QMUILinearLayout) {
        mTimeDetailReadGroup.visibility = View.GONE
        mTimeDetailListenGroup.visibility = View.GONE
        val gradientDrawable = GradientDrawable()
        gradientDrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        gradientDrawable.colors = intArrayOf(
            Color.parseColor("#0087FC"),
            Color.parseColor("#00A3F5")
        )
        viewGroup.background = gradientDrawable
    }

    /**
     * A null result leaves every view untouched; the coppers branch wins even when the book coin
     * total is also positive.
     */
    fun renderSuccessResult(result: ExchangeResult?, coppers: Float) {
        result?.also {
            val accountService = AccountManager.getInstance()
            // Current gift balance plus the amount actually credited; it is read only when coppers
            // is not positive.
            val bookCoins = accountService.giftBalance + it.actually

            mTimeDetailReadGroup.visibility = View.GONE
            mTimeDetailListenGroup.visibility = View.GONE

            // Changes the height in place on the existing params object without calling
            // setLayoutParams again.
            mHeaderBottomPart.layoutParams.height = mBottomHeight

            s_2.p(mHeaderTopPart, mPaddingVerBig)
            s_2.m(mHeaderTopPart, mPaddingVerBig)

            mReadTimeName.text = m_2.a(true, h_2.c(context, 8), "兑换成功", checkDrawable)

            // For example, coppers 3.456 renders as "3.46" followed by " 赠币"; Locale.CHINESE keeps
            // a dot as the decimal separator.
            if (coppers > 0f) {
                mReadTimeValue.text = WRUIUtil.getDinCharSequence("", String.format(
                    Locale.CHINESE,
                    "%.2f",
                    coppers
                ),
                    " 赠币"
                )
                // expiringTime is multiplied by 1000 before building a Date, so it is treated as
                // seconds; zero or negative hides the expiry line.
                if(it.expiringTime > 0){
                    mReadTimeExpireValue.visibility = VISIBLE
                    mReadTimeExpireValue.text = "${DateUtil.getFormat_yyyyMMdd_slash(Date(it.expiringTime * 1000))} 过期"
                }else {
                    mReadTimeExpireValue.visibility = GONE
                }
            } else if (bookCoins > 0) {
                mReadTimeValue.text = WRUIUtil.getDinCharSequence("书币 ", j_2.f(bookCoins), "")
            } else {
                // Used when neither coppers nor the book coin total is positive.
                mReadTimeValue.text = it.succmsg
            }
        }
    }
}
