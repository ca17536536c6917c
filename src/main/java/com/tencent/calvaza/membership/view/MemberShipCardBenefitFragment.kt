/*
 * Builds the content of a closable dialog that shows the current user's membership-card savings
 * and lists the card's benefits. onCreateContentView stacks its views vertically: the user's
 * display name, a subtitle, an optional large savings amount, and, when benefits exist, a divider
 * followed by one row per benefit. The subtitle and the savings amount both branch on
 * hasEverGottenMemberCard(memberCardSummary). When it is true they read memberCardSummary, and
 * otherwise they read hintsForRecharge. References to the subtitle and price views are kept in
 * fields.
 */
package com.tencent.calvaza.membership.view

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIColorHelper
import com.tencent.fullscreendialog.WRCloseDialogFragment
import com.tencent.calvaza.account.hasEverGottenMemberCard
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.model.customizeDomain.HintsForRecharge
import com.tencent.calvaza.model.customize.MemberCardSummary
import com.tencent.calvaza.model.domain.CardBenefit
import com.tencent.weread.qr.R
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.DinMediumTextView
import com.tencent.calvaza.util.UIUtil

import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * The three constructor values are read only while the content view is built. currentUser comes
 * from GetCurrentUserAction.
 */
class MemberShipCardBenefitFragment(
        private val cardBenefits: List<CardBenefit>,
        private val memberCardSummary: MemberCardSummary,
        private val hintsForRecharge: HintsForRecharge) : WRCloseDialogFragment<Any>(), GetCurrentUserAction {
    /**
     * Assigned to the subtitle view during onCreateContentView and null before then.
     */
    private var subTitleView: WRTextView? = null
    /**
     * Assigned only when a positive saving is shown, so it stays null when the amount row is
     * skipped.
     */
    private var benefitPriceView: WRTextView? = null

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        return _QMUILinearLayout(container.context).apply {
            setOrientation(LinearLayout.VERTICAL)
            // The bottom padding is 32dp, against 24dp on the other three sides.
            setPadding(dip(24), dip(24), dip(24), dip(32))

            addView(WRTextView(context).apply {
                val color = ContextCompat.getColor(context, R.color.config_color_gray_3)
                setTextColor(QMUIColorHelper.setColorAlpha(color, 0.7f))
                setTextSize(24f)
                setText(ServiceHolder.userHelper.getUserNameShowForMySelf(currentUser))
                setMaxLines(2)
                // With two max lines and no ellipsize mode, a longer name is cut at the second
                // line without an ellipsis.
                setEllipsize(null)
                setLineSpacing(dip(6).toFloat(), 1f)
            }, LinearLayout.LayoutParams(matchParent, wrapContent))

            addView(WRTextView(context).apply {
                setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_4))
                setLineSpacing(dip(4).toFloat(), 1f)
                setTextSize(12f)
                // For a past card holder, the parts are joined with a full-width comma. For
                // example, day 30 with savedMoney 0 gives only the days sentence, and both values
                // at zero give an empty subtitle. The amount itself appears in the row below, not
                // in this text.
                val text = if (hasEverGottenMemberCard(memberCardSummary)) {
                    mutableListOf<String>().apply {
                        if (memberCardSummary.day > 0) {
                            add("已使用无限卡${memberCardSummary.day}天")
                        }
                        if (memberCardSummary.savedMoney > 0) {
                            add("累计节省")
                        }
                    }.joinToString("，")
                } else {
                    // For a non-holder, the two-line lead-in appears only when predictedSavedMoney
                    // is positive. That is the same condition that shows the amount row, so the
                    // lead-in never appears without a figure.
                    if (hintsForRecharge.predictedSavedMoney > 0) {
                        "根据微信读书用户每月消费情况"  +
                                "\n无限卡预计可为你节省"
                    } else {
                        ""
                    }
                }
                setText(text)
                subTitleView = this
            }, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                topMargin = dip(12)
            })

            // Negative values are clamped to 0 so the amount row is skipped instead of showing a
            // negative price. For example, a savedMoney of -5 becomes 0 and no row is added.
            val savedMoney = if (hasEverGottenMemberCard(memberCardSummary)) {
                 memberCardSummary.savedMoney.coerceAtLeast(0)
            } else {
                hintsForRecharge.predictedSavedMoney.coerceAtLeast(0)
            }

            if (savedMoney > 0) {
                // Anko's linearLayout, called inside this apply block, adds the row to the outer
                // layout. The trailing lparams then sets its width and top margin.
                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    // Bottom gravity lines up the 10sp unit label with the bottom of the 32sp
                    // number instead of its top.
                    gravity = Gravity.BOTTOM
                    addView(WRTextView(context).apply {
                        typeface = FontRepo.getTypefaceIfReady("PlayfairDisplay-Regular.ttf")
                        setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_0))
                        setTextSize(32f)
                        setText(UIUtil.regularizePrice(savedMoney))
                        benefitPriceView = this
                    }, LinearLayout.LayoutParams(wrapContent, wrapContent))
                    addView(WRTextView(context).apply {
                        setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_0))
                        setTextSize(10f)
                        setText("元")
                    }, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                        leftMargin = dip(4)
                    })
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(3)
                }
            }

            // With an empty list, neither the divider nor any rows are added, so the dialog ends
            // after the savings block.
            if (cardBenefits.isNotEmpty()) {
                addView(View(context).apply {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.config_color_separator))
                }, LinearLayout.LayoutParams(matchParent, dimen(com.tencent.qbar.R.dimen.list_divider_height)).apply {
                    topMargin = dip(20)
                    bottomMargin = dip(14)
                })

                // Adds one row per benefit, in list order, each 12dp below the previous one.
                cardBenefits.forEach {
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        addView(WRTextView(context).apply {
                            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_4))
                            setTextSize(12f)
                            setText(it.name)
                        }, LinearLayout.LayoutParams(wrapContent, wrapContent))
                        // The zero width with weight 1 gives the price all the row width left
                        // after the name, and right gravity pushes its text to the far edge.
                        addView(DinMediumTextView(context).apply {
                            gravity = Gravity.RIGHT
                            val color = ContextCompat.getColor(context, R.color.config_color_gray_4)
                            setTextColor(QMUIColorHelper.setColorAlpha(color, 0.7f))
                            setTextSize(14f)
                            setText("${UIUtil.regularizePrice(it.price)}元")
                        }, LinearLayout.LayoutParams(0, wrapContent).apply {
                            weight = 1f
                        })
                    }.lparams(matchParent, wrapContent) {
                        topMargin = dip(12)
                    }
                }
            }
        }
    }
}
