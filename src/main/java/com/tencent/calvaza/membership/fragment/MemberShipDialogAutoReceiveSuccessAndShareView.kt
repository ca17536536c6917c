/*
 * Builds a white, bordered, rounded dialog body with a scrolling column holding a trial-day title
 * and a member card, plus an action button pinned to the bottom. The scroll view's bottom margin
 * equals the height of the button bar, so the pinned bar does not cover the last content. render
 * must be called after construction to fill the title and bind the button to a result, which is
 * then handed to onShareClick.
 */
package com.tencent.calvaza.membership.fragment

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dimen
import com.tencent.qbar.R
import com.tencent.calvaza.pay.view.PayDialogActionButton
import com.tencent.calvaza.pay.view.PayDialogPriceItemView
import com.tencent.calvaza.payservice.domain.InfiniteResult
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.dialog.DialogActionContainer
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.wrapContent

class MemberShipDialogAutoReceiveSuccessAndShareView(context: Context, private val type: MemberShipReceiveFragment.Type) : _QMUIFrameLayout(context) {
    private lateinit var titleView: PayDialogPriceItemView
    private lateinit var actionButton: PayDialogActionButton
    /**
     * Invoked with the result passed to the latest render call; while it is null, clicks do
     * nothing.
     */
    var onShareClick: ((result: InfiniteResult) -> Unit)? = null

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        setBorderWidth(dimen(R.dimen.border_width))
        setBorderColor(ContextCompat.getColor(context, R.color.divider))
        setRadius(dimen(com.tencent.calvaza.qr.R.dimen.dialog_content_radius))

        scrollView {
            frameLayout {
                linearLayout {
                    orientation = LinearLayout.VERTICAL
                    setPadding(0, dip(32), 0, dip(0))

                    // The second argument of 0 means no theme override is applied to the inflated
                    // title view.
                    titleView = ankoView(::PayDialogPriceItemView, 0) {
                        setPriceTextSize(false)
                        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                    }

                    addView(MemberShipReceiveDialogCardView(context).lparams(matchParent, dip(147)) {
                        leftMargin = dip(20)
                        rightMargin = dip(20)
                        topMargin = dip(24)
                        bottomMargin = dip(44)
                    })
                }.lparams(matchParent, wrapContent)
            }
        }.layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent).apply {
            // Reserves space equal to the action bar height, so the card's bottom margin stays
            // visible above the overlaid bar.
            bottomMargin = dimen(com.tencent.calvaza.eink.R.dimen.pay_detail_btn_height)
        }
        val actionContainerLayoutParams = FrameLayout.LayoutParams(matchParent, dimen(com.tencent.calvaza.eink.R.dimen.pay_detail_btn_height)).apply {
            // Pins the action bar to the bottom of the frame, over the area kept free by the
            // scroll view's bottom margin.
            gravity = Gravity.BOTTOM
        }
        ankoView(::DialogActionContainer, 0) {
            layoutParams = actionContainerLayoutParams
            actionButton = ankoView(::PayDialogActionButton, 0) {
                // The button fills the whole container, so the entire bar is clickable.
                layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
            }
        }
    }

    fun render(infiniteResult: InfiniteResult, text: String) {
        // Concatenates the day count into the title. For day = 7 the title reads 你已获得7天体验卡.
        titleView.setTitle("你已获得" + infiniteResult.day + "天体验卡")
        actionButton.render(text, null)
        // Replaces any earlier listener, so a repeated render rebinds clicks to the newest result.
        actionButton.setOnClickListener {
            onShareClick?.invoke(infiniteResult)
        }
    }
}
