/*
 * Builds the bold book label as a Function0 factory, giving a new WRTextView with a fresh id on
 * each call.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView

/**
 * 《WHPlayerFragment》 书籍文案
 */
internal class WHPlayerFragmentBookText(private val fragment: WHPlayerFragment) : Function0<WRTextView> {

	override fun invoke(): WRTextView {

		val view = WRTextView(fragment.context)
		view.id = QMUIViewHelper.generateViewId()

		view.text = "原文"
		view.typeface = Typeface.DEFAULT_BOLD

		// A color state list, so the text color can change with the view's state.
		view.setTextColor(ContextCompat.getColorStateList(view.context, R.color.eink_s_normal_text_color))
		// The size is set inside the fontAdaptive block from 11f through toFontSize, not assigned
		// directly.
		FontSizeManager.fontAdaptive(view) {
			textSize = FontSizeManager.toFontSize(11f)
		}

		return view
	}
}
