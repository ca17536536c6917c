/*
 * Builds an image view whose icon follows the view state. It is drawn at half opacity when
 * disabled and uses a variant loaded with android.R.color.white when pressed. Otherwise it shows
 * the plain icon. All three come from the same resource through Drawables.getDrawable.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.drawable.StateListDrawable
import androidx.appcompat.widget.AppCompatImageView
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.Drawables
import kotlin.math.roundToInt

internal class SwitchTranslateIconFactory(private val fragment: WHPlayerFragment) : () -> AppCompatImageView {
    override fun invoke(): AppCompatImageView {
        val icon = AppCompatImageView(fragment.context)
        icon.id = QMUIViewHelper.generateViewId()
        // The !! throws if the icon resource cannot be loaded.
        val drawable = Drawables.getDrawable(icon.context, R.drawable.icon_player_translate_switch)!!
        val pressedDrawable = Drawables.getDrawable(icon.context, R.drawable.icon_player_translate_switch, android.R.color.white)
        // mutate() gives this drawable its own state, so lowering its alpha does not also fade
        // other drawables that share the resource's constant state.
        val disableDrawable = Drawables.getDrawable(icon.context, R.drawable.icon_player_translate_switch)!!.mutate().apply {
            // 255 * 0.5 = 127.5, which roundToInt turns into 128.
            alpha = (255 * 0.5).roundToInt()
        }
        // StateListDrawable uses the first entry whose states match. So the disabled entry is
        // checked before pressed, and the empty set comes last as the default. If the empty set
        // were moved to the top, it would hide the other two.
        val stateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(), drawable)
        }
        icon.setImageDrawable(stateListDrawable)

        return icon
    }
}
