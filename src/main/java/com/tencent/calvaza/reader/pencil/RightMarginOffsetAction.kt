/*
 * Layout-params action that adds a fixed offset to the right margin; repeated calls accumulate.
 */
package com.tencent.calvaza.reader.pencil

import androidx.constraintlayout.widget.ConstraintLayout

class RightMarginOffsetAction(private val offsetX : Int) : (ConstraintLayout.LayoutParams) -> Unit {
    override fun invoke(lp: ConstraintLayout.LayoutParams) {
        lp.rightMargin += offsetX
    }
}
