/*
 * Builds the chapter container as a Function0 factory. Each call returns a new QMUILinearLayout
 * with a fresh id and a background drawable that stacks its children vertically.
 */
package com.tencent.calvaza.ds.fragment

import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R

/**
 * 《WHPlayerFragment》 章节容器
 */
internal class WHPlayerFragmentChapterContainer(private val fragment: WHPlayerFragment)
	: Function0<QMUILinearLayout> {

	override fun invoke(): QMUILinearLayout {

		val view = QMUILinearLayout(fragment.context)
		view.id = QMUIViewHelper.generateViewId()

		view.background = ContextCompat.getDrawable(view.context, R.drawable.eink_s_normal_bg_drawable)

		// Children are stacked top to bottom.
		view.orientation = LinearLayout.VERTICAL

		// Centers each child horizontally within the column.
		view.gravity = Gravity.CENTER_HORIZONTAL

		return view
	}
}
