/*
 * Adds an optional header to the grid sheet by placing it first in the sheet's content view.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.eink.R

class BottomGridSheetBuilderWithHeader(context: Context): BottomGridSheetBuilder(context) {
    override fun getContentViewLayoutId(): Int {
        return R.layout.bottom_sheet_grid_with_header;
    }
    private var headerView: View? = null
    fun setHeaderView(view: View) {
        headerView = view
    }

    override fun build(i: Int): QMUIBottomSheet {
        // `setHeaderView` must be called before `build`. Otherwise no header is added.
        val dialog = super.build(i)
        headerView?.let {
            val content = dialog.contentView as ViewGroup
            // Index 0 puts the header above the grid inside the content view.
            content.addView(it, 0)
        }
        return dialog
    }
}
