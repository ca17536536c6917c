package com.tencent.calvaza.reader.container.catalog.note

import android.content.Context
import com.tencent.calvaza.ui.base.WRCoordinatorLayout

/**
 * The note catalog's scrolling frame: its draggable scroll bar is offered only when the notes run
 * longer than twice the visible height (at 800 px high, a scroll range above 1600 px).
 */
class NoteCoordinatorLayout(context: Context) : WRCoordinatorLayout(context) {
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        setDraggableScrollBarEnabled(scrollRange > (b - t) * 2)
    }
}
