/*
 * Shows dialogs that explain a missing overlay permission, offer to open the matching settings
 * page, and report the user's choice through two callbacks. requestDrawOverLayPermission always
 * shows its dialog. ensureFloatViewPermission shows one only when the check at its start passes;
 * otherwise it returns without calling either callback.
 */
package com.tencent.calvaza.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.provider.Settings
import android.util.Log
import com.qmuiteam.qmui.d.d
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.permission.PermissionActivity
import rx.functions.Action0

class PermissionUtil {
    companion object {
        fun requestDrawOverLayPermission(context: Context, onPositive: Action0, onCancel: Action0) {
            // Cancel only runs onCancel; the setting action dismisses the dialog first and then
            // tries to open the permission page.
            val dialog: QMUIDialog = QMUIDialog.f(context)
                    .setTitle(R.string.permission_request_dialog_title)
                    .dU(R.string.lightness_adjust_premission_denied_for_draw_overlay)
                    .addAction(R.string.cancel
                    ) { _: QMUIDialog, _: Int -> onCancel.call() }
                    .addAction(0, R.string.setting, 0) { dialog: QMUIDialog, _: Int ->
                        dialog.dismiss()
                        try {
                            PermissionActivity.launchAppPermissionPage(context,
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        } catch (e: Exception) {
                            WRLog.log(Log.ERROR, "LightSettingTable", "cound not start Activity ", e)
                            Toasts.s(R.string.open_setting_failed)
                        }
                        // onPositive runs after the try/catch, so it is called even when opening
                        // the settings page failed and the toast was shown.
                        onPositive.call()
                    }
                    .create()
            // Not cancelable, so back presses and outside touches do not close it and the user has
            // to choose one of the two actions.
            dialog.setCancelable(false)
            dialog.showWithImmersiveCheck()
        }

        fun ensureFloatViewPermission(context: Context, onPositive: Action0, onCancel: Action0) {
            // The dialog appears only when d.tB() or d.isMeizu() is true and d.J(context) is
            // false; in every other case neither callback runs.
            if ((d.tB() || d.isMeizu()) && !d.J(context)) {
                val dialog: QMUIDialog = QMUIDialog.f(context)
                        .setTitle(R.string.permission_request_dialog_title)
                        .dU(R.string.lightness_adjust_premission_denied_for_draw_overlay)
                        .addAction(R.string.cancel
                        ) { _: QMUIDialog, _: Int -> onCancel.call() }
                        .addAction(0, R.string.setting, 0
                        ) { dialog, _ ->
                            dialog.dismiss()
                            try {
                                // Unlike the other dialog, onPositive runs only if d.aF returns
                                // normally. An ActivityNotFoundException switches to onCancel
                                // instead, and other exceptions are not caught here.
                                d.aF(context)
                                onPositive.call()
                            } catch (e: ActivityNotFoundException) {
                                WRLog.log(Log.ERROR, "TAG", "start Activity error", e)
                                Toasts.s(R.string.floatview_premission_setting_failed)
                                onCancel.call()
                            }
                        }
                        .create()
                dialog.setCancelable(false)
                dialog.showWithImmersiveCheck()
            }
        }
    }
}
