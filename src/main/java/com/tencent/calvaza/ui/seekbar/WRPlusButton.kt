/*
 * Builds a bordered button that holds one plus icon, and the icon's image follows the button's
 * pressed and enabled state. The init block sets the padding, background and border first. It then
 * adds a state-list icon that copies its drawable state from this layout. setEnabled changes the
 * border color, so the frame dims along with the icon.
 */
package com.tencent.calvaza.ui.seekbar

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import kotlin.math.roundToInt
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen

class WRPlusButton(context: Context, attrs: AttributeSet? = null) : _QMUIConstraintLayout(context, attrs) {

  init {

    val padding = dip(6)
    setPadding(padding, padding, padding, padding)
    background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)

    setBorderWidth(context.dimen(R.dimen.list_divider_height))
    setBorderColor(ContextCompat.getColor(context, R.color.black))
    setRadius(-1)

    val addIcon = ankoView({ WRStateListImageView(it) }, 0) {
      val normalDrawable = Drawables.getDrawable(context, R.drawable.ic_icon_slider_plus)!!
      val pressedDrawable = Drawables.getDrawable(context, R.drawable.ic_icon_slider_plus, android.R.color.white)
      // Disabled state shows the icon at half opacity
      val unableDrawable = Drawables.getDrawable(context, R.drawable.ic_icon_slider_plus)!!
        .mutate()
        .apply {
          // mutate() keeps this alpha change away from other drawables loaded from the same
          // resource, such as normalDrawable; 255 * 0.5 = 127.5 rounds to 128.
          alpha = (255 * 0.5).roundToInt()
        }
      // States are checked in order and the first match wins, so a disabled button shows the faded
      // icon even while pressed; the empty set is the fallback and must stay last.
      setImageDrawable(StateListDrawable().apply {
        addState(intArrayOf(-android.R.attr.state_enabled), unableDrawable)
        addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        addState(intArrayOf(), normalDrawable)
      })
      // Without this the icon would keep its own state, and pressing or disabling the button would
      // not change its image.
      isDuplicateParentStateEnabled = true

    }
    addIcon.layoutParams = ConstraintLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply {
      alignParent4()
    }
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    if (enabled) {
      setBorderColor(ContextCompat.getColor(context, R.color.black))
    } else {
      setBorderColor(ContextCompat.getColor(context, R.color.black_5))
    }
  }
}
