/*
 * Shows and hides a loading tip dialog for any implementer, storing the shown dialog in
 * mLoadingMaskDialog so a later call can dismiss it.
 */
package com.tencent.calvaza.ui.kotlin

import android.content.Context

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

interface LoadingMaskPresenter {
    var mLoadingMaskDialog: QMUITipDialog?
    var contextFetcher: Context

    fun toggleLoadingMask(isLoading: Boolean, messageId: Int) {
        if (isLoading) {
            // Dismisses any dialog already showing first, so repeated loading calls do not stack
            // dialogs.
            toggleLoadingMask(false, 0)
            // icon type 1: loading spinner
            val dialog = QMUITipDialog.Builder(contextFetcher).dV(1)
                    .L(contextFetcher.resources.getString(messageId)).uh()
            dialog.show()
            mLoadingMaskDialog = dialog
        } else {
            mLoadingMaskDialog?.dismiss()
        }
    }
}
