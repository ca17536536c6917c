/*
 * List item for the logout sheet, labelled from the logout string resource.
 */
package com.tencent.calvaza.ui.bottomsheet

import android.content.Context

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetListItemModel
import com.tencent.calvaza.ui.R

class ActionSheetLogout(context: Context) : QMUIBottomSheetListItemModel(
            context.getString(R.string.logout),
            "ActionSheetLogout"
        )
