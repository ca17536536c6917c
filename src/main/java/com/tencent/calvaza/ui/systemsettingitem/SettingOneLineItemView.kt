/*
 * Builds a settings row with a bold title on the left, an arrow icon on the right and a divider
 * along the bottom. The title's right edge is constrained to the icon through an id reserved
 * before the icon exists. Both child views copy the row's pressed and enabled state for their
 * colors and images. Subclasses reach the two views through the public fields and can remove the
 * divider with hideBottomDivider.
 */
package com.tencent.calvaza.ui.systemsettingitem

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import kotlin.math.roundToInt
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalPadding

open class SettingOneLineItemView(context: Context) : _QMUIConstraintLayout(context) {

  val rightIcon : WRStateListImageView
  val titleView : QMUISpanTouchFixTextView
  init {
    background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
    horizontalPadding = dimen(R.dimen.home_tab_horizontal_padding)

    minHeight = dimen(R.dimen.setting_item_height)
    // Reserved up front so the title can constrain to the icon before the icon is created; the
    // icon block below assigns it as its id.
    val infoId = QMUIViewHelper.generateViewId()
    titleView = ankoView({ WRTextView(it) }, 0) {
      id = QMUIViewHelper.generateViewId()

      setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
      // Together with the color state list above, this lets the title's text color follow the
      // row's pressed and enabled state.
      isDuplicateParentStateEnabled = true
      FontSizeManager.fontAdaptive(this) {
        textSize = FontSizeManager.toFontSize(17f)
      }

      typeface = Typeface.DEFAULT_BOLD

    }.also {
      it.layoutParams = ConstraintLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      ).apply {
        alignParentVer()
        // The title is bounded by the parent's left edge and the icon's left edge, and a bias of 0
        // keeps it on the left instead of centering it in that span.
        horizontalBias = 0f
        leftToLeft = constraintParentId
        rightToLeft = infoId
      }
    }

    rightIcon = ankoView({ WRStateListImageView(it) }, 0) {
      id = infoId
      val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_me_arrow)!!
      val pressedDrawable = Drawables.getDrawable(context, R.drawable.icon_me_arrow, android.R.color.white)
      // Disabled state shows the arrow at half opacity
      val unableDrawable = Drawables.getDrawable(context, R.drawable.icon_me_arrow)!!.mutate().apply {
        alpha = (255 * 0.5).roundToInt()
      }
      setImageDrawable(StateListDrawable().apply {
        // Disabled is listed before pressed, so a disabled row never shows the pressed arrow; the
        // empty state set is the default.
        addState(intArrayOf(-android.R.attr.state_enabled), unableDrawable)
        addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        addState(intArrayOf(), normalDrawable)
      })
    }.also {
      it.layoutParams = ConstraintLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      ).apply {
        alignParentVer()
        topMargin = dip(1)
        rightToRight = constraintParentId
      }
    }


    // Uses the horizontal padding set above, so the divider is inset to match the content; this
    // call must run after horizontalPadding is assigned.
    onlyShowBottomDivider(paddingLeft, paddingRight, dimen(R.dimen.list_divider_height)
      , ContextCompat.getColor(context,R.color.divider))
  }


  fun hideBottomDivider(){
    // Zero insets, zero height and zero color clear the divider.
    onlyShowBottomDivider(0, 0, 0, 0)
  }
}
