/*
 * Builds a new image view whose voice icon changes with view state: the plain icon when enabled, a
 * variant built with the white colour while pressed, and a half-transparent copy when disabled.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.drawable.StateListDrawable

import androidx.appcompat.widget.AppCompatImageView

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.Drawables

import kotlin.math.roundToInt

/**
 * Provider for the voice icon with disabled, pressed and default states.
 */
internal class VoiceIconProvider(private val fragment: WHPlayerFragment) : () -> AppCompatImageView {
    override fun invoke(): AppCompatImageView {
        return AppCompatImageView(fragment.context).apply {
            id = QMUIViewHelper.generateViewId()
            val defaultDrawable = Drawables.getDrawable(context, R.drawable.icon_player_voice_out)!!
            val highlightDrawable =
                Drawables.getDrawable(context, R.drawable.icon_player_voice_out, android.R.color.white)
            // mutate gives this drawable its own state, so the alpha of 128 (255 × 0.5 = 127.5,
            // rounded up) changes only the disabled look and not other drawables loaded from the
            // same resource.
            val disabledDrawable = Drawables.getDrawable(context, R.drawable.icon_player_voice_out)!!
                .mutate().apply {
                    alpha = (255 * 0.5).roundToInt()
                }
            setImageDrawable(
                StateListDrawable().apply {
                    // A state list uses the first entry that matches, so disabled is checked
                    // before pressed, and the empty set, which matches anything, must come last.
                    addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
                    addState(intArrayOf(android.R.attr.state_pressed), highlightDrawable)
                    addState(intArrayOf(), defaultDrawable)
                }
            )
        }
    }
}
