/*
 * Points the QMUI grid bottom sheet at this app's own layouts for the sheet content and for each
 * grid item.
 */
package com.tencent.calvaza.ui

import android.content.Context
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.eink.R

open class BottomGridSheetBuilder(context: Context?) : QMUIBottomSheet.BottomGridSheetBuilder(context) {
    override fun getContentViewLayoutId(): Int {
        return R.layout.bottom_sheet_grid_layout;
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.bottom_sheet_grid_item;
    }
}
