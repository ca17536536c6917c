/*
 * Fills the parent horizontally and spans vertically from the parent's top down to the top of the
 * ttsDurationId reference, so the element sits directly above it.
 */
package com.tencent.calvaza.store.fragment

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class TtsDurationConstraint(private val ttsDurationId: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(ttsDurationId.top)
        }
    }
}
