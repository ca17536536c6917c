/*
 * Extends the themed grid sheet builder with an optional header view, which is added to a
 * container in the header layout after the base sheet is built.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.eink.R

class BottomThemeGridSheetBuilderWithHeader(context: Context) : BottomThemeGridSheetBuilder(context) {

    private var headerView: View? = null

    fun setHeaderView(headerView: View){
        this.headerView = headerView
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.bottom_sheet_grid_with_theme_and_header
    }

    public override fun build(style: Int): QMUIBottomSheet {
        val bottomSheet = super.build(style)
        // With no header set, the sheet is returned unchanged. setHeaderView must be called before
        // build for the header to appear.
        headerView?.let {
            var headerContainer: ViewGroup = bottomSheet.findViewById(R.id.bottom_sheet_header_container)
            headerContainer.addView(it)
        }
        return bottomSheet
    }
}
