/*
 * Pins an element's start, top, end and bottom to the parent's matching edges; as an object, one
 * stateless instance is shared by every use.
 */
package com.tencent.calvaza.store.fragment

import androidx.constraintlayout.compose.ConstrainScope

private object ParentEdgesConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            start.linkTo(parent.start)
            top.linkTo(parent.top)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
        }
    }
}
