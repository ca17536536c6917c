/*
 * Shows a dialog whose content is a FundObtainedDialogView. The view displays the given money
 * formatted as a price, and its button closes the dialog.
 */
package com.tencent.calvaza.book.view

import android.content.Context
import android.view.ViewGroup
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.util.WRUIUtil

class FundObtainedDialogBuilder(context: Context, val money: Int) :
        QMUIDialog.b(context) {

    override fun onCreateContent(dialog: QMUIDialog, parent: ViewGroup, context: Context) {
        val view = FundObtainedDialogView(context)
        view.moneyTextView.text = WRUIUtil.regularizePrice(money.toFloat())
        view.button.setOnClickListener { dialog.dismiss() }
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        parent.addView(view, -1, -2)
    }
}
