/*
 * Shows a horizontal row of two equal-width buttons for sharing a review to WeChat friends and to
 * Moments. Each button passes its click to the optional listener. The listener is read at click
 * time, so it can be set after construction, and a null listener turns clicks into no-ops. Each
 * click handler is an AntiTrembleClickListener wrapped by GuestOnClickWrapper.wrap before it is
 * attached.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.a_2

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.c.f
import com.qmuiteam.qmui.c.g
import com.qmuiteam.qmui.c.o
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.AntiTrembleClickListener
import com.tencent.calvaza.ui.GuestOnClickWrapper

class ReviewDetailShareWXView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {
    /**
     * Clicks are ignored while this is null.
     */
    var listener: ShareWXListener? = null

    private val mShareToWeixinTv: QMUIAlphaTextView
    private val mShareToMomentTv: QMUIAlphaTextView

    interface ShareWXListener {
        fun shareToFriend()
        fun shareToMoment()
    }

    init {
        orientation = HORIZONTAL
        // Dividers go only between children, so exactly one separates the two buttons.
        showDividers = SHOW_DIVIDER_MIDDLE
        // The same dimension pads both left and right; the top and bottom padding is zero.
        resources.getDimensionPixelSize(R.dimen.review_detail_padding_horizontal).apply {
            setPadding(this, 0, this, 0)
        }
        dividerDrawable = a_2.getDrawable(context, R.drawable.review_detail_list_share_divider)
        val height = f.dp2px(context, 28)
        val space = f.dp2px(context, 4)

        mShareToWeixinTv = QMUIAlphaTextView(context)
        val str = o.a(true, space,
                resources.getString(R.string.share_to_wechat),
                g.v(context, R.drawable.icon_weixin_small))
        mShareToWeixinTv.gravity = Gravity.CENTER
        mShareToWeixinTv.text = str
        mShareToWeixinTv.setOnClickListener(GuestOnClickWrapper.wrap(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                listener?.shareToFriend()
                return false
            }
        }))

        // Zero width with weight 1 makes the two buttons split the row width equally.
        addView(mShareToWeixinTv, LayoutParams(0, height, 1f))

        mShareToMomentTv = QMUIAlphaTextView(context)
        mShareToMomentTv.text = o.a(true, space,
                resources.getString(R.string.share_to_wechat_moment),
                g.v(context, R.drawable.icon_pyq_small))
        mShareToMomentTv.gravity = Gravity.CENTER
        mShareToMomentTv.setOnClickListener(GuestOnClickWrapper.wrap(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                listener?.shareToMoment()
                return false
            }
        }))
        addView(mShareToMomentTv, LayoutParams(0, height, 1f))
    }
}
