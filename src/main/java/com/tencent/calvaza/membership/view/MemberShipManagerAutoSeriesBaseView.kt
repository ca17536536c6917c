/*
 * Builds the screen for managing an automatic membership renewal as a vertical linear layout
 * stacked top to bottom: the logged-in user's name, a subtitle, a divider, two label/value rows
 * for the next payment date and the price, and an underlined cancel link. All data is read from
 * the owning fragment while the view is being built. The only action is the cancel link, which
 * reports back through that fragment instead of cancelling anything itself.
 */
package com.tencent.calvaza.membership.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.d.c_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.network.WRService
import com.tencent.calvaza.pay.model.MemberCardOperate
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui.WRTypeFaceDinMediumTextView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.WRUIUtil
import kotlin.h_2
import org.jetbrains.anko.a.a_2
import org.jetbrains.anko.bc
import org.jetbrains.anko.cb
import org.jetbrains.anko.cd
import org.jetbrains.anko.cg
import org.jetbrains.anko.e

/**
 * The init block reads fragment.memberCardSummary and fragment.memberShipCard, so both must be set
 * before this view is constructed.
 */
class MemberShipManagerAutoSeriesBaseView(private val fragment: MemberShipManagerAutoSeriesFragment,
                                          private val container: ViewGroup,
                                          context: Context): _WRLinearLayout(context) {
    init {
        orientation = VERTICAL
        setPadding(cd.E(context, 24), cd.E(context, 24), cd.E(context, 24), cd.E(context, 18))
        WRTextView(a_2.H(a_2.a(this), 0)).also {
            it.setTextColor(c_2.setColorAlpha(androidx.core.content.a_2.o(it.context, R.color.config_color_gray_3), 0.7f))
            it.textSize = 24f
            // The name is read once at construction and is not updated later if the login user
            // changes.
            it.text = UserHelper.getUserNameShowForMySelf(WRService.of(UserService::class.java).loginUser)
            it.maxLines = 2
            // With at most two lines and ellipsize set to null, a longer name is cut off after the
            // second line with no ellipsis.
            it.ellipsize = null
            it.setLineSpacing(cd.E(it.context, 6).toFloat(), 1f)
            a_2.a(this, it)
            it.layoutParams = LinearLayout.LayoutParams(cb.AZ(), cb.Ba())
        }
        WRTextView(a_2.H(a_2.a(this), 0)).also {
            it.setTextColor(androidx.core.content.a_2.o(it.context, R.color.config_color_gray_3))
            it.setLineSpacing(cd.E(it.context, 4).toFloat(), 1f)
            it.textSize = 12f
            it.text = it.resources.getString(R.string.memberCard_autoSeries_manager_subTitle)
            a_2.a(this, it)
            it.layoutParams = LinearLayout.LayoutParams(cb.AZ(), cb.Ba()).apply {
                topMargin = cd.E(context, 6)
            }
        }
        e.AN().invoke(a_2.H(a_2.a(this), 0)).also {
            cg.G(it, androidx.core.content.a_2.o(it.context, R.color.config_color_separator))
            a_2.a(this, it)
            // The divider's height comes from the list_divider_height dimension, and its margins
            // separate the header block from the rows below.
            it.layoutParams = LinearLayout.LayoutParams(cb.AZ(), cd.G(context, R.dimen.list_divider_height)).apply {
                topMargin = cd.E(context, 24)
                bottomMargin = cd.E(context, 14)
            }
        }
        // One label/value row each for the next payment date and the price
        for (entry in arrayOf(h_2(resources.getString(R.string.memberCard_autoSeries_title1),
                fragment.memberCardSummary.nextAutoPayDate()),
                h_2(resources.getString(R.string.memberCard_autoSeries_title2), WRUIUtil.regularizePrice(fragment.memberShipCard.price) + "元"))){
            bc.AV().invoke(a_2.H(a_2.a(this), 0)).also { row ->
                row.orientation = HORIZONTAL
                WRTextView(a_2.H(a_2.a(row), 0)).also {
                    it.setTextColor(androidx.core.content.a_2.o(it.context, R.color.config_color_gray_4))
                    it.textSize = 12f
                    it.text = entry.first()
                    a_2.a(row, it)
                    it.layoutParams = LinearLayout.LayoutParams(cb.Ba(), cb.Ba())
                }
                WRTypeFaceDinMediumTextView(a_2.H(a_2.a(row), 0)).also {
                    it.gravity = Gravity.RIGHT
                    it.typeface = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.WECHAT_NUMBER)
                    it.setTextColor(c_2.setColorAlpha(androidx.core.content.a_2.o(it.context, R.color.config_color_gray_4), 0.7f))
                    it.textSize = 14f
                    it.text = entry.xY()
                    a_2.a(row, it)
                    // A zero width with weight 1 makes the value view fill whatever row width the
                    // label leaves, and Gravity.RIGHT pushes the value text to the row's right
                    // edge.
                    it.layoutParams = LinearLayout.LayoutParams(0, cb.Ba()).apply {
                        weight = 1f
                    }
                }
                a_2.a(this, row)
                row.layoutParams = LinearLayout.LayoutParams(cb.AZ(), cb.Ba()).apply {
                    topMargin = cd.E(context, 12)
                }
            }
        }
        QMUIAlphaTextView(a_2.H(a_2.a(this), 0)).also {
            it.setPadding(cd.E(it.context, 10), cd.E(it.context, 10), cd.E(it.context, 10), cd.E(it.context, 10))
            it.setTextColor(androidx.core.content.a_2.o(it.context, R.color.memberCard_protocol_text))
            it.textSize = 12f
            val textContent = it.resources.getString(R.string.memberCard_autoSeries_cancel)
            val ssb = SpannableString(textContent)
            // The underline covers the whole string from index 0 to its length, so the link text
            // is underlined in full.
            ssb.setSpan(UnderlineSpan(), 0, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            it.text = ssb
            it.setOnClickListener {
                // A tap only emits a cancel-auto-series operation on the fragment's subject, and
                // whoever subscribes decides what happens next; each tap emits another operation.
                fragment.mOperationSubject.onNext(MemberCardOperate.createCancelAutoSeriesOperate())
            }
            a_2.a(this, it)
            it.layoutParams = LinearLayout.LayoutParams(cb.Ba(), cb.Ba()).apply {
                topMargin = cd.E(context, 42)
                // The link is wrap-content sized and centered horizontally rather than stretched
                // across the width.
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }
}
