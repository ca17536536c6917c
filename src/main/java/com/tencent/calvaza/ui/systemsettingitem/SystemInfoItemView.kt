/*
 * Turns the settings row into a label-and-value line. It adds a value text on the right and hides
 * the arrow and the divider. render then fills in both texts.
 */
package com.tencent.calvaza.ui.systemsettingitem

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignViewVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView

@SuppressLint("ViewConstructor")
class SystemInfoItemView (context: Context) : SettingOneLineItemView(context){
  private val infoView: AppCompatTextView

  init {
    // Replaces the parent's horizontal padding and adds vertical padding; the parent's divider was
    // already built from the old padding, but it is hidden below.
    setPadding(dip(20),dip(16),dip(20),dip(16))
    infoView = ankoView({ WRTextView(it) }, 0) {
      id = QMUIViewHelper.generateViewId()
      setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
      isDuplicateParentStateEnabled = true
      FontSizeManager.fontAdaptive(this) {
        textSize = FontSizeManager.toFontSize(15f)
      }
    }.also {
      it.layoutParams = ConstraintLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      ).apply {
        // Aligned vertically with the title, so the value sits level with it at the right edge.
        alignViewVer(titleView.id)
        rightToRight = constraintParentId
      }
    }
    rightIcon?.visibility = View.GONE
    hideBottomDivider()
  }

  fun render(left:String,right:String){
    titleView.text = left
    infoView.text = right
    // A blank value hides the whole row, for example render("Version", " "); a non-blank value
    // leaves the visibility unchanged.
    if (right.isBlank()){
      this.visibility = View.GONE
    }
  }

}
