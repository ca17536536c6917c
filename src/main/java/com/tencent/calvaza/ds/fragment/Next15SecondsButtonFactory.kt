/*
 * Builds the player's next-15 image button, whose icon has three states: half-transparent when
 * disabled, white when pressed, plain otherwise.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.drawable.StateListDrawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.Drawables
import kotlin.math.roundToInt

internal class Next15SecondsButtonFactory(private val fragment: WHPlayerFragment): () -> AppCompatImageView {
    override fun invoke(): AppCompatImageView = AppCompatImageView(fragment.context).apply {
        id = QMUIViewHelper.generateViewId()
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
        val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_player_next_15)!!
        val pressedDrawable = Drawables.getDrawable(context, R.drawable.icon_player_next_15, android.R.color.white)
        // mutate gives this copy its own state, so the alpha change does not also dim
        // normalDrawable, which loads the same resource; 0.5 * 255 is 127.5, which rounds to 128.
        val disabledDrawable = Drawables.getDrawable(context, R.drawable.icon_player_next_15)!!.mutate().apply {
            alpha = (0.5 * 255).roundToInt()
        }
        // StateListDrawable uses the first entry that matches, so disabled must come before
        // pressed. The empty state set comes last and catches every other case.
        setImageDrawable(StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(), normalDrawable)
        })
    }
}
