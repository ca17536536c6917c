/*
 * Builds the time-off icon view using the same state scheme as the translate icon. The disabled
 * state uses a half-transparent copy, the pressed state uses the white-argument variant, and every
 * other state uses the plain drawable.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.drawable.StateListDrawable
import androidx.appcompat.widget.AppCompatImageView
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.Drawables
import kotlin.math.roundToInt

internal class TimeOffIconFactory(private val fragment: WHPlayerFragment) : () -> AppCompatImageView {
    override fun invoke(): AppCompatImageView {
        val icon = AppCompatImageView(fragment.context)
        icon.id = QMUIViewHelper.generateViewId()
        val drawable = Drawables.getDrawable(icon.context, R.drawable.icon_player_time_off)!!
        val pressedDrawable = Drawables.getDrawable(icon.context, R.drawable.icon_player_time_off, android.R.color.white)
        // mutate() keeps this alpha change from spreading to other drawables built from the same
        // resource. 255 * 0.5 rounds to 128.
        val disableDrawable = Drawables.getDrawable(icon.context, R.drawable.icon_player_time_off)!!.mutate().apply {
            alpha = (255 * 0.5).roundToInt()
        }
        // Order matters because the first matching entry wins. The empty state set must stay last,
        // as the catch-all.
        val stateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(), drawable)
        }
        icon.setImageDrawable(stateListDrawable)

        return icon
    }
}
