/*
 * Builds the bold add-to-shelf label as a Function0 factory. Each call returns a new WRTextView
 * with a fresh id.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView

/**
 * 《WHPlayerFragment》 加入书架文案
 */
internal class WHPlayerFragmentFakeShelfText(private val fragment: WHPlayerFragment)
	: Function0<WRTextView> {

	override fun invoke(): WRTextView {

		val view = WRTextView(fragment.context)
		view.id = QMUIViewHelper.generateViewId()

		view.text = "加入书架"
		view.typeface = Typeface.DEFAULT_BOLD
		// INVISIBLE rather than GONE keeps the label's space in the layout while hidden.
		view.visibility = View.INVISIBLE
		view.setTextColor(ContextCompat.getColorStateList(view.context, R.color.eink_s_normal_text_color))
		FontSizeManager.fontAdaptive(view) {
			// 11f is converted through toFontSize inside the fontAdaptive block.
			textSize = FontSizeManager.toFontSize(11f)
		}

		return view
	}
}
