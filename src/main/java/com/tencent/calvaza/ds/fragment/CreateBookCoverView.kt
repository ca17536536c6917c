/*
 * Builds a book cover view with a generated id.
 */
package com.tencent.calvaza.ds.fragment

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.ui.bookcover.BookCoverView

private fun WHPlayerFragment.createBookCoverView(): BookCoverView {
    return BookCoverView(context).apply {
        id = QMUIViewHelper.generateViewId()
        // Lets the cover image shrink its bounds to match the drawable's aspect ratio.
        coverView.adjustViewBounds = true
    }
}
