package com.tencent.calvaza.ui

/**
 * A presenter that reacts when the dialog it showed is dismissed. By default it has nothing to
 * release; presenters that hold dialog state override it.
 */
interface OnDialogDismissAction {
    fun onDialogDismiss() {
    }
}
