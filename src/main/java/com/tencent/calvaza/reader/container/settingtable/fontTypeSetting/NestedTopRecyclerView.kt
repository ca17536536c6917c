/*
 * Reports whether the list is scrolled fully to its top. An empty list counts as at the top;
 * otherwise the first attached child must be adapter position 0 and its top must not be above the
 * view.
 */
package com.tencent.calvaza.reader.container.settingtable.fontTypeSetting

import android.content.Context

import com.tencent.calvaza.ui.base.WRRecyclerView

class NestedTopRecyclerView(context: Context): WRRecyclerView(context) {
    fun isAtTop(): Boolean {
        return if (childCount == 0) {
            true
        } else {
            getChildAt(0).top >= 0 && getChildAdapterPosition(getChildAt(0)) == 0
        }
    }
}
