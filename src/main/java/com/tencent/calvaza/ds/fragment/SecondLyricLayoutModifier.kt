/*
 * Layout-params modifier that puts a view's bottom against the top of the fragment's second lyric
 * view, with a 3dp gap.
 */
package com.tencent.calvaza.ds.fragment

import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.kotlin.dip

internal class SecondLyricLayoutModifier(private val fragment: WHPlayerFragment): (ConstraintLayout.LayoutParams) -> Unit {
    override fun invoke(it: ConstraintLayout.LayoutParams) {
        it.bottomToTop = fragment.secondLyricView.id
        it.bottomMargin = fragment.dip(3)
    }
}
