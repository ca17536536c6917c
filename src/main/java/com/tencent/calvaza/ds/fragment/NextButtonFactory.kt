/*
 * Builds the next button for the album player, using the same three-state icon scheme as the other
 * image buttons: half-transparent when disabled, white when pressed.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.drawable.StateListDrawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.Drawables
import kotlin.math.roundToInt

internal class NextButtonFactory(private val fragment: WHPlayerFragment): () -> AppCompatImageView {
    override fun invoke(): AppCompatImageView = AppCompatImageView(fragment.context).apply {
        id = QMUIViewHelper.generateViewId()
        val normalDrawable =  Drawables.getDrawable(context, R.drawable.icon_album_next)!!
        val pressedDrawable = Drawables.getDrawable(context, R.drawable.icon_album_next, android.R.color.white)
        // Without mutate, setting alpha here could also fade normalDrawable, since both come from
        // icon_album_next; 0.5 * 255 is 127.5, which rounds to 128.
        val disabledDrawable = Drawables.getDrawable(context, R.drawable.icon_album_next)!!.mutate().apply {
            alpha = (0.5 * 255).roundToInt()
        }
        // The order matters because the first matching entry wins: a disabled button that is
        // pressed still shows the faded icon, and the empty set is the fallback.
        setImageDrawable(StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(), normalDrawable)
        })
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
    }
}
