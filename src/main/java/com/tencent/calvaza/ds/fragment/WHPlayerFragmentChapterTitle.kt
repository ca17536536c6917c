/*
 * Builds the chapter name view as a Function0 factory. Each call returns a new bold, single-line
 * WRTextView with a fresh id.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.Typeface
import android.text.TextUtils
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView

/**
 * 章节名
 */
internal class WHPlayerFragmentChapterTitle(private val fragment: WHPlayerFragment)
	: Function0<WRTextView> {

	override fun invoke(): WRTextView {

		val view = WRTextView(fragment.context)
		view.id = QMUIViewHelper.generateViewId()

		view.maxLines = 1
		// Long names are cut at the end with an ellipsis, not wrapped.
		view.ellipsize = TextUtils.TruncateAt.END

		view.typeface = Typeface.DEFAULT_BOLD

		FontSizeManager.fontAdaptive(view) {
			// 20f is the base size before toFontSize converts it.
			textSize = FontSizeManager.toFontSize(20f)
		}

		return view
	}
}
