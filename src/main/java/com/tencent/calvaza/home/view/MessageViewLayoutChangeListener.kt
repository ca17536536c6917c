/*
 * On every layout pass, places the message hint arrow at seven eighths of the screen width. It
 * then moves mMessageHint horizontally, centring it under the arrow when it fits and pinning it
 * near the right edge when it does not.
 */
package com.tencent.calvaza.home.view

import android.view.View

import com.qmuiteam.qmui.d.f
import com.qmuiteam.qmui.d.g
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.UIUtil

/**
 * 个人页面-主页面-消息提示
 */
internal class MessageViewLayoutChangeListener(private val personalView: PersonalView) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val context = personalView.context
        // Filled only once, from the selected personal tab icon's intrinsic width; if the drawable
        // is null it stays 0, and the lookup repeats on the next layout.
        if (personalView.mPersonalIconWidth == 0) {
            val drawable = g.w(context, R.drawable.icon_home_tab_personal_selected)
            if (drawable != null) {
                personalView.mPersonalIconWidth = drawable.intrinsicWidth
            }
        }

        val screenWidth = UIUtil.DeviceInfo.getDeviceScreenWidth()
        // With screenWidth 1080, the arrow's x is 945 plus f.t(context, 1).
        personalView.mMessageHintArrow.x = (screenWidth * 7) / 8f + f.t(context, 1)

        // This content width, the hint's width less f.t(context, 24), is used for both the fit
        // test and right alignment.
        val mMessageHintWidth = personalView.mMessageHint.width - f.t(context, 24)

        // Doubling the room right of the arrow, less f.t(context, 10), and adding the arrow width
        // gives the widest content that fits centred; wider content goes right-aligned.
        if (mMessageHintWidth > (screenWidth - personalView.mMessageHintArrow.x - personalView.mMessageHintArrow.width - f.t(context, 10)) * 2 + personalView.mMessageHintArrow.width) {
            // mMessageHintWidth靠右显示
            val target = screenWidth - f.t(context, 10)
            // The current right edge is built from the left value passed to this callback, not
            // from mMessageHint.left.
            val current = left + mMessageHintWidth + f.t(context, 12)
            // A zero delta needs no offset.
            if (current == target) {
                return
            }
            personalView.mMessageHint.offsetLeftAndRight(target - current)
        } else {
            // mMessageHintWidth居中显示
            val target = screenWidth * 7 / 8 + f.t(context, 9)
            // For example, a hint at left 800 with width 200 has centre 900 and is shifted by
            // target minus 900.
            val current = personalView.mMessageHint.left + personalView.mMessageHint.width / 2
            // A zero delta needs no offset.
            if (current == target) {
                return
            }
            personalView.mMessageHint.offsetLeftAndRight(target - current)
        }
    }
}
