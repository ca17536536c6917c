/*
 * Builds the page's root constraint layout as a Function0 factory. Each call returns a new view
 * with a fresh generated id.
 */
package com.tencent.calvaza.ds.fragment

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.ui._QMUIConstraintLayout

/**
 * 《WHPlayerFragment》 容器
 */
internal class WHPlayerFragmentContainer(private val fragment: WHPlayerFragment)
	: Function0<_QMUIConstraintLayout> {

	override fun invoke(): _QMUIConstraintLayout {

		val view = _QMUIConstraintLayout(fragment.context)
		view.id = QMUIViewHelper.generateViewId()

		return view
	}
}
