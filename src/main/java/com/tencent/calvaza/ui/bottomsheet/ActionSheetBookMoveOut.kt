/*
 * List item for the sheet that removes a book from the shelf, labelled from
 * shelf_operation_remove_from_shelf.
 */
package com.tencent.calvaza.ui.bottomsheet

import android.content.Context

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetListItemModel
import com.tencent.calvaza.ui.R

class ActionSheetBookMoveOut(context: Context) : QMUIBottomSheetListItemModel(
            context.getString(R.string.shelf_operation_remove_from_shelf),
            "ActionSheetBookMoveOut"
        )
