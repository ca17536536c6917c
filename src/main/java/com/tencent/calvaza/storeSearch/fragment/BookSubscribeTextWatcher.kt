/*
 * Enables the dialog's commit action only while the watched text, after trimming, is not blank;
 * the other two callbacks are empty.
 */
package com.tencent.calvaza.storeSearch.fragment

import android.text.Editable
import android.text.TextWatcher
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class BookSubscribeTextWatcher(private val commitAction: QMUIDialogAction): TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable yields null, which isNullOrBlank treats as blank, and "   " trims to "",
        // so in both cases the action is disabled.
        val bookName = s?.toString()?.trim()
        commitAction.isEnabled = !bookName.isNullOrBlank()
    }
}
