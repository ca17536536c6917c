/*
 * Creates the bookshelf container, a QMUIConstraintLayout with a generated id and the shared e-ink
 * background drawable. No child views are added to it here.
 */
package com.tencent.calvaza.ds.fragment

import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper

internal class WHPlayerFragmentShelfContainer(private val fragment: WHPlayerFragment) : () -> QMUIConstraintLayout {
    override fun invoke(): QMUIConstraintLayout {
        return QMUIConstraintLayout(fragment.context).apply {
            id = QMUIViewHelper.generateViewId()

            background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
        }
    }
}
