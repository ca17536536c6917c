package com.tencent.calvaza.reader.container.settingtable

import android.view.View

/**
 * A reader panel holding a view that the user drags or scrolls (a slider, a list): the reader asks
 * for it so that a touch on it is not taken as a page turn or a close of the panel. Null when the
 * panel has none.
 */
interface ContainDragOrScrollView {
    fun getDragOrScrollView(): View?
}
