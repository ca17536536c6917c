/*
 * Next-page button for BottomBar. It carries the bottombar_next id that BottomBar.nextButton looks
 * up, starts disabled, and forwards each click to block with itself. Its arrow is a state-list
 * image, and the disabled image depends on whether the previous button is enabled. renderDrawable
 * remembers its last argument and rebuilds the icons only when it changes.
 */
package com.tencent.calvaza.ui.bottombar

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.Drawables

class NextButton(context: Context, block: (BottomBarButton) -> Unit = { _ -> }) : BottomBarButton(context, "", null) {

    /**
     * 缓存上一页按钮的状态，避免重复执行
     */
    var lastPreviousButtonEnable: Boolean? = null

    init {
        background = ColorDrawable(ContextCompat.getColor(context, R.color.white))
        id = R.id.bottombar_next
        // Stays disabled until BottomBar's scroll checks enable it.
        isEnabled = false
        onClick {
            block(it as BottomBarButton)
        }
        // The first render uses false and stores it, so a later call with false does nothing.
        renderDrawable(false)

        imageView.layoutParams = ConstraintLayout.LayoutParams(
                dimen(R.dimen.direction_button_width),
                dimen(R.dimen.direction_button_height)
        ).apply {
            alignParentHor()
            bottomToTop = textViewId
        }
        // Padding is 8 dp on top, right and bottom and none on the left.
        setPadding(0, dip(8), dip(8), dip(8))
        minWidth = 0
    }

    fun renderDrawable(previousButtonEnable: Boolean) {
        // Skipping unchanged calls matters because BottomBar calls this from draw and pre-draw
        // callbacks, which would otherwise rebuild the drawables every frame.
        if (lastPreviousButtonEnable == previousButtonEnable) {
            return
        }
        lastPreviousButtonEnable = previousButtonEnable

        /**
         * 下一页箭头的三种状态：
         *
         * 1、按下或选中状态
         * 2、普通状态
         * 3、失效状态
         *      3.1、如果上一页有效，使用横线图标
         *      3.2、如果上一页无效，使用普通失效图标
         */

        val iconPageDown = Drawables.getDrawable(context, R.drawable.icon_page_down)!!
        val iconPageDownPressed = Drawables.getDrawable(context, R.drawable.icon_page_down_pressed)!!
        val disableDrawable = if (previousButtonEnable) {
            Drawables.getDrawable(context, R.drawable.icon_page_down_disabled_line)!!
        } else {
            Drawables.getDrawable(context, R.drawable.icon_page_down_disabled)!!
        }

        // StateListDrawable uses the first state set that matches, in the order added. So disabled
        // wins over pressed, pressed and selected share one image, and the empty set added last is
        // the default.
        imageView.setImageDrawable(StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
            addState(intArrayOf(android.R.attr.state_pressed), iconPageDownPressed)
            addState(intArrayOf(android.R.attr.state_selected), iconPageDownPressed)
            addState(intArrayOf(), iconPageDown)
        })
    }
}
