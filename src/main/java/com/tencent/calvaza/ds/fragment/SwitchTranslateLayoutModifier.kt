/*
 * Layout-params modifier that puts a view's bottom against the top of the switch-translate
 * container, with an 11dp gap.
 */
package com.tencent.calvaza.ds.fragment

import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.kotlin.dip

internal class SwitchTranslateLayoutModifier(private val fragment: WHPlayerFragment): (ConstraintLayout.LayoutParams) -> Unit {
    override fun invoke(it: ConstraintLayout.LayoutParams) {
        it.bottomToTop = fragment.switchTranslateContainer.id
        it.bottomMargin = fragment.dip(11)
    }
}
