/*
 * Builds one of the two speed icons. Each call returns a new AppCompatImageView with a generated
 * id and a StateListDrawable made from three loads of one resource, for the disabled, pressed and
 * default states. No background is set.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.drawable.StateListDrawable
import androidx.appcompat.widget.AppCompatImageView
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.ui.base.Drawables
import kotlin.math.roundToInt

internal class WHPlayerFragmentSpeedFrontIcon(private val fragment: WHPlayerFragment) : () -> AppCompatImageView  {
    override fun invoke(): AppCompatImageView {
        return AppCompatImageView(fragment.context).apply {
            id = QMUIViewHelper.generateViewId()

            val normal = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_player_speed_within)!!
            val pressed = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_player_speed_within, android.R.color.white)
            // Half-transparent copy of the icon for the disabled state
            val disabled = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_player_speed_within)!!.mutate().apply {
                // 127.5 rounds to 128, about half opacity; mutate() first keeps this alpha off
                // other drawables from the same resource.
                alpha = (255 * 0.5).roundToInt()
            }
            setImageDrawable(StateListDrawable().apply {
                // Order matters: the first matching entry wins, so disabled beats pressed, and the
                // empty state set last is the fallback.
                addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                addState(intArrayOf(android.R.attr.state_pressed), pressed)
                addState(intArrayOf(), normal)
            })
        }
    }
}
