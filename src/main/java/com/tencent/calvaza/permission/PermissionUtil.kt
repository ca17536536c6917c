/*
 * Checks runtime permissions and shows a dialog, which cannot be cancelled by going back, that can
 * send the user to this app's system settings page.
 */
package com.tencent.calvaza.permission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import rx.Observable
import rx.subjects.PublishSubject

object PermissionUtil {
    private val requestDialogTitle = "权限设置"
    private val cancle = "取消"

    private fun launchAppDetailPageForResult(context: Context) {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        // The package URI points the settings screen at this app's own details page.
        intent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(intent)
    }

    /**
     * Returns true only if every permission is granted. An empty list returns true.
     */
    fun isGranted(context: Context, vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Each button dismisses the dialog and emits false, and the settings button also opens the app
     * details page. The dismiss listener then completes the subject, so callers see one false
     * followed by completion.
     */
    fun showPermissionDialog(context: Context, dialogMessage: String?): Observable<Boolean>? {
        val subject = PublishSubject.create<Boolean>()
        val builder = QMUIDialog.MessageDialogBuilder(context)
        val dialog = builder.setTitle(requestDialogTitle).setMessage(dialogMessage).addAction(cancle) { dialog1, _ ->
            dialog1.dismiss()
            subject.onNext(false)
        }.addAction("设 置") { dialog1, _ ->
            dialog1.dismiss()
            launchAppDetailPageForResult(context)
            subject.onNext(false)
        }.create()
        // With cancelling turned off, only the two buttons close the dialog.
        dialog.setCancelable(false)
        dialog.show()
        dialog.setOnDismissListener { subject.onCompleted() }
        return subject
    }

}
