/*
 * Draws a membership card, built on BaseMemberCardView, that shows the user's name, a subtitle
 * about money saved and an expiry badge, and keeps its width-to-height ratio during measurement.
 * The init block builds the three child views once and chains their constraints: the name sits
 * left of the badge and the subtitle sits under the name. The name is filled at construction, but
 * the subtitle and badge stay empty or hidden until render is called with a MemberCardSummary and
 * HintsForRecharge. Taps on the subtitle are forwarded to the onSubTitleClick callback, and render
 * decides whether the subtitle is clickable at all.
 */
package com.tencent.calvaza.membership.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.tencent.calvaza.account.hasEverGottenMemberCard
import com.tencent.calvaza.account.isFreeUsing
import com.tencent.calvaza.account.permanentMemberShip
import com.tencent.calvaza.accountservice.domain.memberCardValid
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.model.customizeDomain.HintsForRecharge
import com.tencent.calvaza.model.customize.MemberCardSummary
import com.tencent.weread.qr.R
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.UIUtil

import java.util.Date

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class MembershipCardView: BaseMemberCardView, GetCurrentUserAction {
    /**
     * Fixed height of the expiry badge, which is also the badge's layout height.
     */
    private val expiredTimeViewHeight = dip(24)
    // width / height ratio of the card
    private var mRatio = 1.618f
    /**
     * Card background drawable, installed as this view's background in init.
     */
    private val bg: BaseMemberCardView.MemberCardBg

    private val expiredTimeView: TextView

    private val subTitleView: TextView

    private var expiredTimeBg: ColorDrawable

    /**
     * Called on subtitle taps; when null, a tap does nothing.
     */
    var onSubTitleClick:(()->Unit)? = null

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    init {
        bg = BaseMemberCardView.MemberCardBg(context)
        background = bg


        expiredTimeBg = ColorDrawable().apply {
            color = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
        }

        // The badge starts GONE and is shown only by render, and only for users who have ever had
        // a card.
        expiredTimeView = ankoView({ WRTextView(it) }, 0) {
            id = R.id.memberCard_expiredTime
            visibility = View.GONE
            background = expiredTimeBg
            textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
            textSize = 10F
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dip(9), 0, dip(8), 0)
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(wrapContent, expiredTimeViewHeight).apply {
                topToTop = PARENT_ID
                rightToRight = PARENT_ID
                topMargin = dip(24)
            }
        }

        ankoView({ EmojiconTextView(it) }, 0) {
            id = R.id.memberCard_name
            textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
            textSize = 22F
            // The name is read once from currentUser here, and render never refreshes it.
            text = ServiceHolder.userHelper.getUserNameShowForMySelf(currentUser)
            maxLines = 2
            ellipsize = null
            setLineSpacing(dip(6).toFloat(), 1f)
        }.apply {
            // A width of 0 lets the constraints size the name, so it fills the space between the
            // parent's left edge and the badge, minus the 20dp margins.
            layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                topToTop = PARENT_ID
                leftToLeft = PARENT_ID
                rightToLeft = R.id.memberCard_expiredTime
                leftMargin = dip(20)
                rightMargin = dip(20)
                topMargin = dip(18)
            }
        }

        // The subtitle has no id, so no other view is constrained to it.
        subTitleView = ankoView({ QMUIAlphaTextView(it) }, 0) {
            textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
            setPadding(0, dip(4), 0, dip(12))
            textSize = 12f
            setOnClickListener {
                onSubTitleClick?.invoke()
            }
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                topToBottom = R.id.memberCard_name
                leftToLeft = R.id.memberCard_name
                rightToRight = PARENT_ID
            }
        }
    }

    // keeps the card at mRatio, derived from whichever dimension is exact
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)

        val isExactlyWidth = mode == View.MeasureSpec.EXACTLY
        val isExactlyHeight = heightMode == View.MeasureSpec.EXACTLY

        // With an exact width of 324px, the height becomes 324 / 1.618 = 200.2, truncated to
        // 200px.
        if (isExactlyWidth) {
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((View.MeasureSpec.getSize(widthMeasureSpec) / mRatio).toInt(), View.MeasureSpec.EXACTLY))
        } else if (isExactlyHeight) {
            // With an exact height of 200px, the width becomes 200 * 1.618 = 323.6, truncated to
            // 323px.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec((View.MeasureSpec.getSize(heightMeasureSpec) * mRatio).toInt(), View.MeasureSpec.EXACTLY), heightMeasureSpec)
        } else {
            // When neither size is exact, the ratio is not enforced.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Fills the subtitle and expiry badge, and may be called again to refresh them; the name view
     * is left untouched.
     */
    fun render(memberCardSummary: MemberCardSummary, hintsForRecharge: HintsForRecharge) {
        val isUsed = hasEverGottenMemberCard(memberCardSummary)

        var clickable = false
        val subTitle = if (isUsed) {
            val saved = memberCardSummary.savedMoney
            val usedDay = memberCardSummary.day
            // Only a saved amount above zero makes the subtitle clickable, so a days-only subtitle
            // cannot be tapped.
            clickable = saved > 0

            // Empty parts are dropped before joining, so the common_link_mark separator appears
            // only when both parts exist; for example, day 30 with saved 0 yields just the days
            // text.
            listOf(if (usedDay > 0) "已使用无限卡 ${usedDay} 天" else "",
                    if (saved > 0) "累计节省 ${UIUtil.regularizePrice(saved)} 元" else ""
                    ).filter { it.isNotEmpty() }.joinToString(resources.getString(com.tencent.calvaza.eink.R.string.common_link_mark))
        } else {
            // Users who never had a card see a predicted saving instead, and it is clickable only
            // when above zero.
            val predictedSavedValue = hintsForRecharge.predictedSavedMoney
            clickable = predictedSavedValue > 0

           if (predictedSavedValue > 0) "预计可为你节省 ${UIUtil.regularizePrice(predictedSavedValue)} 元" else ""
        }

        subTitleView.isClickable = clickable
        // When every part is empty, the subtitle is hidden, so the click flag has no visible
        // effect.
        if (subTitle.isEmpty()) {
            subTitleView.visibility = View.GONE
        } else {
            subTitleView.visibility = View.VISIBLE
            if (clickable) {
                // mutate() lets the tint apply to this copy without changing other holders of the
                // same drawable.
                val icon = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_cell_arrow)?.mutate()
                if (icon != null) {
                    QMUIDrawableHelper.setDrawableTintColor(icon, ContextCompat.getColor(context, R.color.config_color_white));
                }
                // If the vector icon can't be loaded, the plain subtitle text is shown without an
                // arrow.
                subTitleView.text = if (icon != null) QMUISpanHelper.generateSideIconText(false, context.dip(2),subTitle, icon, QMUIDisplayHelper.dpToPx(1)) else subTitle

            } else {
                subTitleView.text = subTitle
            }
        }

        val isFreeUsing = memberCardSummary.isFreeUsing()

        // The badge uses the same ever-had-a-card test as the subtitle, so both views switch on
        // the same condition.
        if (hasEverGottenMemberCard(memberCardSummary)) {
            expiredTimeView.text = when {
                // The permanent case is checked first, so it wins over the validity check.
                memberCardSummary.permanentMemberShip() -> {
                    resources.getString(com.tencent.calvaza.eink.R.string.memberCard_permanent)
                }
                memberCardValid(memberCardSummary) -> {
                    // expiredTime is multiplied by 1000 to get milliseconds for Date, and the
                    // 1000L literal keeps the product in Long arithmetic.
                    val timeText = DateUtil.getFormat_yyyyMdWhileNotThisYear(Date(memberCardSummary.expiredTime * 1000L)) + "到期"

                    // A free trial prefixes the date with a trial label, joined by the
                    // common_link_mark separator.
                    if (isFreeUsing) {
                        listOf("试用", timeText).joinToString(resources.getString(com.tencent.calvaza.eink.R.string.common_link_mark))
                    } else {
                        timeText
                    }
                }
                else -> "已到期"
            }
            expiredTimeView.visibility = View.VISIBLE
        } else {
            expiredTimeView.visibility = View.GONE
        }

    }
}
