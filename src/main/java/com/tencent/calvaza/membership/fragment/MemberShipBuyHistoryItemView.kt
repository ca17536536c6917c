/*
 * Shows one row of a membership card history list: a card icon with an optional badge and red dot,
 * a title with a time under it on the left, and an amount with an optional unit on the right. Both
 * constructors build the same child views in code inside a ConstraintLayout and keep them in
 * fields, and render then fills them from one record. render reads the record's type and, through
 * the private helpers, picks the card icon, badge, title, sign, amount and whether the row can be
 * clicked. The row can be rendered again with another record, so render resets the settings it
 * changes for only some types.
 */
package com.tencent.calvaza.membership.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.qmuiteam.qmui.d.f
import com.qmuiteam.qmui.d.g
import com.qmuiteam.qmui.d.o
import com.qmuiteam.qmui.d.r
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.membership.model.MemberCardBuyHistory
import com.tencent.calvaza.model.domain.MemberCardConsumeHis
import com.tencent.calvaza.pay.model.ConsumeRecordType
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.cb
import org.jetbrains.anko.cc
import org.jetbrains.anko.cd
import org.jetbrains.anko.e

/**
 * Child views are made once per instance. Only render changes their content afterwards.
 */
class MemberShipBuyHistoryItemView : _WRConstraintLayout {

    /**
     * Plain or golden card picture. Every other child is placed relative to it.
     */
    private val cardImageView: ImageView
    /**
     * Badge drawn over the card's top-left corner. It shows a collage or present icon, or is
     * hidden.
     */
    private val collageImageView: ImageView
    /**
     * Shown only when the record's isStateChanged is true.
     */
    private val redDot: View
    /**
     * Unit shown after the number for gift records; hidden for every other type.
     */
    private val numberTypeTextView: TextView
    private val numberTextView: TextView
    private val titleTextView: TextView
    private val subTitleTextView: TextView

    /**
     * Called with the rendered record on a tap, but only for rows that canClick accepts; null
     * means taps do nothing.
     */
    var onItemClick: ((MemberCardBuyHistory) -> Unit)? = null

    /**
     * Ids are generated before any view is built, because later views refer to earlier siblings by
     * id in their constraints. Constraints set to 0 refer to the parent layout.
     */
    constructor(context: Context) : super(context) {
        setPadding(cd.E(context, 16), cd.E(context, 16), cd.E(context, 16), cd.E(context, 16))
        val cardImageViewId: Int = r.generateViewId()
        val titleTextViewId: Int = r.generateViewId()
        val subTitleTextViewId: Int = r.generateViewId()
        val numberTextViewId: Int = r.generateViewId()
        val numberTypeTextViewId: Int = r.generateViewId()
        // Fixed 64 by 44 box, centred vertically at the parent's left edge; FIT_XY stretches the
        // drawable to fill it.
        cardImageView = e.bfq.AQ().invoke(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).apply {
            id = cardImageViewId
            setImageDrawable(androidx.core.content.a_2.getDrawable(this.context, R.drawable.icon_membership_history_card))
            scaleType = ImageView.ScaleType.FIT_XY
        }.also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(
                cd.E(context, 64), cd.E(context, 44)
        ) {
            topToTop = 0
            bottomToBottom = 0
            leftToLeft = 0
        }

        // No id is set, since no other view is constrained to the badge.
        collageImageView = e.bfq.AQ().invoke(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(cb.Ba(), cb.Ba()
        ) {
            topToTop = cardImageViewId
            leftToLeft = cardImageViewId
        }

        // centered on the top-right corner of the card image
        redDot = e.bfq.AN().invoke(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).apply {
            cc.c(this, androidx.core.content.a_2.getDrawable(this.context, R.drawable.tips_point))
            visibility = View.GONE
        }.also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(cd.G(context, R.dimen.tips_point_size), cd.G(context, R.dimen.tips_point_size)
        ) {
            rightToRight = cardImageViewId
            leftToRight = cardImageViewId
            topToTop = cardImageViewId
            bottomToTop = cardImageViewId
        }

        // Pinned to the parent's right edge. Because the number is chained to its left, the number
        // moves right when this view is GONE.
        numberTypeTextView = WRTextView(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).apply {
            id = numberTypeTextViewId
            setTextColor(androidx.core.content.a_2.o(context, R.color.config_color_white))
            textSize = 11F
        }.also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(cb.Ba(), cb.Ba()
        ) {
            topToTop = 0
            bottomToBottom = 0
            rightToRight = 0
            topMargin = cd.E(context, 5)
        }

        // Sits just left of the unit view, with a 2 margin between them.
        numberTextView = WRTextView(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).apply {
            id = numberTextViewId
            typeface = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.WECHAT_NUMBER)
            setTextColor(androidx.core.content.a_2.o(context, R.color.config_color_white))
            textSize = 20F
        }.also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(cb.Ba(), cb.Ba()
        ) {
            topToTop = 0
            bottomToBottom = 0
            rightToLeft = numberTypeTextViewId
            rightMargin = cd.E(context, 2)
            endToEnd = 0
        }

        // Width 0 fills the space between the card and the number, so a long title cannot run
        // under the amount.
        titleTextView = WRTextView(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).apply {
            id = titleTextViewId
            setTextColor(androidx.core.content.a_2.o(context, R.color.memberCard_collage_history_title))
            textSize = 16F
        }.also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(0, cb.Ba()
        ) {
            leftToRight = cardImageViewId
            leftMargin = cd.E(context, 14)
            rightToLeft = numberTextViewId
            topToTop = 0
            topMargin = cd.E(context, 4)
        }

        // Left-aligned under the title and bounded on the right by the number, like the title.
        subTitleTextView = WRTextView(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).apply {
            id = subTitleTextViewId
            setTextColor(androidx.core.content.a_2.o(context, R.color.config_color_gray_6))
            textSize = 13F
        }.also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(0, cb.Ba()
        ) {
            leftToLeft = titleTextViewId
            rightToLeft = numberTextViewId
            topToBottom = titleTextViewId
            topMargin = cd.E(context, 5)
        }
    }


    /**
     * Builds the same views and constraints as the one-argument constructor, with the attribute
     * set passed to the super constructor; a layout change must be made in both.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        setPadding(cd.E(context, 16), cd.E(context, 16), cd.E(context, 16), cd.E(context, 16))
        val cardImageViewId: Int = r.generateViewId()
        val titleTextViewId: Int = r.generateViewId()
        val subTitleTextViewId: Int = r.generateViewId()
        val numberTextViewId: Int = r.generateViewId()
        val numberTypeTextViewId: Int = r.generateViewId()
        cardImageView = e.bfq.AQ().invoke(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).apply {
            id = cardImageViewId
            setImageDrawable(androidx.core.content.a_2.getDrawable(this.context, R.drawable.icon_membership_history_card))
            scaleType = ImageView.ScaleType.FIT_XY
        }.also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(
                cd.E(context, 64), cd.E(context, 44)
        ) {
            topToTop = 0
            bottomToBottom = 0
            leftToLeft = 0
        }

        collageImageView = e.bfq.AQ().invoke(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(cb.Ba(), cb.Ba()
        ) {
            topToTop = cardImageViewId
            leftToLeft = cardImageViewId
        }

        // centered on the top-right corner of the card image
        redDot = e.bfq.AN().invoke(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).apply {
            cc.c(this, androidx.core.content.a_2.getDrawable(this.context, R.drawable.tips_point))
            visibility = View.GONE
        }.also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(cd.G(context, R.dimen.tips_point_size), cd.G(context, R.dimen.tips_point_size)
        ) {
            rightToRight = cardImageViewId
            leftToRight = cardImageViewId
            topToTop = cardImageViewId
            bottomToTop = cardImageViewId
        }

        numberTypeTextView = WRTextView(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).apply {
            id = numberTypeTextViewId
            setTextColor(androidx.core.content.a_2.o(context, R.color.config_color_white))
            textSize = 11F
        }.also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(cb.Ba(), cb.Ba()
        ) {
            topToTop = 0
            bottomToBottom = 0
            rightToRight = 0
            topMargin = cd.E(context, 5)
        }

        numberTextView = WRTextView(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).apply {
            id = numberTextViewId
            typeface = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.WECHAT_NUMBER)
            setTextColor(androidx.core.content.a_2.o(context, R.color.config_color_white))
            textSize = 20F
        }.also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(cb.Ba(), cb.Ba()
        ) {
            topToTop = 0
            bottomToBottom = 0
            rightToLeft = numberTypeTextViewId
            rightMargin = cd.E(context, 2)
            endToEnd = 0
        }

        titleTextView = WRTextView(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).apply {
            id = titleTextViewId
            setTextColor(androidx.core.content.a_2.o(context, R.color.memberCard_collage_history_title))
            textSize = 16F
        }.also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(0, cb.Ba()
        ) {
            leftToRight = cardImageViewId
            leftMargin = cd.E(context, 14)
            rightToLeft = numberTextViewId
            topToTop = 0
            topMargin = cd.E(context, 4)
        }

        subTitleTextView = WRTextView(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(
                this), 0)).apply {
            id = subTitleTextViewId
            setTextColor(androidx.core.content.a_2.o(context, R.color.config_color_gray_6))
            textSize = 13F
        }.also { org.jetbrains.anko.a.a_2.a(this, it) }.lparams(0, cb.Ba()
        ) {
            leftToLeft = titleTextViewId
            rightToLeft = numberTextViewId
            topToBottom = titleTextViewId
            topMargin = cd.E(context, 5)
        }
    }


    /**
     * Fills the row from one record. data is cast to MemberCardConsumeHis because the helpers take
     * that type.
     */
    fun render(data: MemberCardBuyHistory) {
        val his = data as MemberCardConsumeHis
        val clickable = canClick(his)
        // Golden icon for records that cost money (collage buy, member buy) and for lifetime
        // gifts; plain icon for refunds and for gifts that are not lifetime.
        cardImageView.setImageDrawable(androidx.core.content.a_2.getDrawable(
                context, if (isTypeCostMoney(data.type)
                || isPermanent(his)) R.drawable.icon_membership_history_card_golden else R.drawable
                .icon_membership_history_card)
        )
        // Collage buy and refund get the collage badge and gifts get the present badge; member buy
        // hides the badge.
        if (isCollageType(his)) {
            collageImageView.setImageDrawable(g.w(context, R.drawable.icon_membership_consume_history_collage))
            collageImageView.visibility = View.VISIBLE
        } else if (isGiftType(his)) {
            collageImageView.setImageDrawable(g.w(context, R.drawable.icon_membership_consume_history_present))
            collageImageView.visibility = View.VISIBLE
        } else {
            collageImageView.visibility = View.GONE
        }
        redDot.visibility = if (data.isStateChanged) View.VISIBLE else View.INVISIBLE

        // Only clickable rows get the arrow. The drawable is mutated before it is tinted, so the
        // tint stays on this copy.
        val titleWithArrow = if (canClick(his)) {
            val arrow = g.w(context, R.drawable.icon_arrow_membership_history)?.mutate()
            g.c(arrow, androidx.core.content.a_2.o(context, R.color.memberCard_collage_history_title))
            o.a(false, f.dpToPx(4), getTitle(his), arrow, f.dpToPx(1))
        } else {
            getTitle(his)
        }
        titleTextView.text = titleWithArrow
        subTitleTextView.text = BookHelper.formatUpdateTime(data.time, false)
        // Reset on every render, because a lifetime gift sets size 18 and shows the unit view.
        // Otherwise a reused row would keep them.
        numberTextView.textSize = 20f
        numberTypeTextView.visibility = View.GONE

        // Types outside the four listed below do not set the number text here.
        when (data.type) {
            ConsumeRecordType.MEMBER_COLLAGE_BUY.value,
            ConsumeRecordType.MEMBER_COLLAGE_REFUND.value,
            ConsumeRecordType.MEMBER_BUY.value -> {
                // Price is divided by 100.0 before regularizePrice, so a price of 1990 gives 19.9.
                // Collage buy and member buy get "-", and a refund gets "+". A zero price shows
                // "0.00" with no sign.
                numberTextView.text = if (data.price != 0F) {
                    "${if (isTypeCostMoney(data.type)) {
                        "-"
                    } else {
                        "+"
                    }}${WRUIUtil.regularizePrice((data.price) / 100.0)}"
                } else {
                    "0.00"
                }
            }
            ConsumeRecordType.MEMBER_GIFT.value -> {
                // If the gift record has no his, the number and unit are left as they were and the
                // unit stays hidden.
                data.his?.let {
                    // A lifetime gift shows "+终身" at size 18 with unit "无限卡". Otherwise it shows
                    // the day count, for example "+30" with unit "天".
                    if (it.permanent) {
                        numberTextView.text = "+终身"
                        numberTextView.textSize = 18f
                        numberTypeTextView.text = "无限卡"
                    } else {
                        numberTextView.text = "+${it.days}"
                        numberTypeTextView.text = "天"
                    }
                    numberTypeTextView.visibility = View.VISIBLE
                }
            }
        }
        // Set from canClick on every render, so a recycled row drops a listener that an earlier
        // collage record set.
        isClickable = clickable
        if (clickable) {
            setOnClickListener {
                onItemClick?.invoke(data)
            }
            setChangeAlphaWhenPress(true)
        } else {
            setOnClickListener(null)
            setChangeAlphaWhenPress(false)
        }
    }

    /**
     * True only for gift records whose his is present and marked permanent. A missing his counts
     * as not permanent.
     */
    private fun isPermanent(data: MemberCardConsumeHis): Boolean {
        return data.type == ConsumeRecordType.MEMBER_GIFT.value && data.his?.permanent == true
    }

    /**
     * Collage buy and collage refund; selects the collage badge.
     */
    private fun isCollageType(data: MemberCardConsumeHis): Boolean {
        return data.type == ConsumeRecordType.MEMBER_COLLAGE_BUY.value
                || data.type == ConsumeRecordType.MEMBER_COLLAGE_REFUND.value
    }

    private fun isGiftType(data: MemberCardConsumeHis): Boolean {
        return data.type == ConsumeRecordType.MEMBER_GIFT.value
    }

    /**
     * Title comes from his.name: collage buy adds "拼团", a refund adds "拼团退款", and member buy and
     * gift use the name alone. Other types, or a missing his, give an empty title.
     */
    private fun getTitle(data: MemberCardConsumeHis): String {
        return data.his?.let {
            when (data.type) {
                ConsumeRecordType.MEMBER_COLLAGE_BUY.value -> {
                    "${it.name}拼团"
                }
                ConsumeRecordType.MEMBER_COLLAGE_REFUND.value -> {
                    "${it.name}拼团退款"
                }
                ConsumeRecordType.MEMBER_BUY.value,
                ConsumeRecordType.MEMBER_GIFT.value -> {
                    it.name
                }
                else -> {
                    ""
                }
            }
        } ?: ""
    }

    /**
     * Records where money is paid, used for the "-" sign and the golden icon; a collage refund is
     * not one of them.
     */
    private fun isTypeCostMoney(type: Int): Boolean {
        return type == ConsumeRecordType.MEMBER_COLLAGE_BUY.value || type == ConsumeRecordType.MEMBER_BUY.value
    }

    /**
     * Only collage buy and refund rows get the arrow, the click listener and the pressed alpha.
     */
    private fun canClick(data: MemberCardConsumeHis): Boolean {
        return data.type == ConsumeRecordType.MEMBER_COLLAGE_BUY.value || data.type == ConsumeRecordType
                .MEMBER_COLLAGE_REFUND.value
    }
}
