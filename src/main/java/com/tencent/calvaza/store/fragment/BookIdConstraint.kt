/*
 * Constrains an element to the horizontal span of the bookId reference and pins it to the parent's
 * bottom edge.
 */
package com.tencent.calvaza.store.fragment

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

private class BookIdConstraint(private val bookId: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            start.linkTo(bookId.start)
            end.linkTo(bookId.end)
            bottom.linkTo(parent.bottom)
            // Width stretches between the two start and end links instead of wrapping its content.
            width = Dimension.fillToConstraints
        }
    }
}
