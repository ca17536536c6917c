/*
 * Builds a settings row whose right-hand view is an arrow that changes its look with the row's
 * state. initRightView, overridden from BaseSettingItemView, makes the arrow and pins it to the
 * parent's vertical center and right edge. settingItemView creates the row inside Anko layouts.
 */
package com.tencent.calvaza.systemsetting.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import kotlin.math.roundToInt
import org.jetbrains.anko.custom.ankoView

open class SettingItemView(context: Context) : BaseSettingItemView<WRStateListImageView>(context) {

    override fun initRightView(iconId: Int): WRStateListImageView {
        return WRStateListImageView(context).apply {
            id = iconId

            val icon_me_arrow = R.drawable.icon_me_arrow
            val mNormalDrawable: Drawable = Drawables.getDrawable(context, icon_me_arrow)!!
            val mPressedDrawable = Drawables.getDrawable(
                    context,
                    icon_me_arrow,
                    android.R.color.white
            )
            val mDisabledDrawable = Drawables.getDrawable(
                    context,
                    icon_me_arrow
            )!!.mutate().also {
                // mutate() keeps this alpha change off other drawables loaded from the same
                // resource; 255 * 0.5 = 127.5, which rounds to 128.
                it.alpha = (Color.alpha(Color.WHITE) * 0.5).roundToInt()
            }

            val mStateListDrawable = StateListDrawable().also {
                // The first matching entry wins. The negated state_enabled entry matches only when
                // the view is disabled, and the empty set matches anything, so it must stay last.
                it.addState(intArrayOf(android.R.attr.state_enabled.unaryMinus()), mDisabledDrawable)
                it.addState(intArrayOf(android.R.attr.state_pressed), mPressedDrawable)
                it.addState(intArrayOf(), mNormalDrawable)
            }

            setImageDrawable(mStateListDrawable)
            // The arrow takes its pressed and enabled state from the row, so pressing anywhere on
            // the row shows the pressed arrow.
            isDuplicateParentStateEnabled = true
            layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                alignParentVer()
                topMargin = this@SettingItemView.dip(2)
                rightToRight = constraintParentId
            }
        }
    }

}

/**
 * ankoView adds the new row to the receiver and runs init on it.
 */
inline fun ViewManager.settingItemView(init: SettingItemView.() -> Unit): SettingItemView {
    return ankoView({ SettingItemView(it) }, 0, init)
}
