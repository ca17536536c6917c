package com.tencent.calvaza.bookinventory.view

import android.content.Context
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView

/**
 * A list row (icon, text, detail text, accessory) of the inventory screens, laid out in the given
 * orientation (QMUICommonListItemView.HORIZONTAL or VERTICAL). The context may be a fragment's
 * activity, which must be there when the row is made.
 */
class CommonListItemView(context: Context?, orientation: Int) : QMUICommonListItemView(context!!) {
    init {
        setOrientation(orientation)
    }
}
