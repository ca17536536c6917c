/*
 * Checks runtime permissions and shows the fallback dialog used when a request is refused.
 * isGranted is true only if every permission is granted, and below Android M it always returns
 * true, since permissions are then granted at install. showPermissionDialog returns a subject that
 * emits false from either button and completes when the dialog is dismissed, with the settings
 * button also opening this app's details page.
 */
package com.tencent.calvaza.util.permission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import rx.Observable
import rx.subjects.PublishSubject

object PermissionUtil {
    private const val requestDialogTitle = "权限设置"
    private const val cancle = "取消"

    fun launchAppDetailPageForResult(context: Context) {
        val intent = Intent()
        // Unlike launchAppPermissionPage, no NEW_TASK flag is added here whatever the context is.
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(intent)
    }

    /**
     * An empty permission list returns true, since no check can fail.
     */
    fun isGranted(context: Context, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        } else {
            return true
        }
    }

    fun showPermissionDialog(context: Context, message: String?): Observable<Boolean>? {
        val publisherShell = PublishSubject.create<Boolean>()
        val builder = QMUIDialog
                .e_2(context)
                .setTitle(requestDialogTitle)
        builder.a(message)
        val action1 = QMUIDialogAction.b_2 { dialog, index ->
            dialog.dismiss()
            publisherShell.onNext(false)
        }
        val dialog = builder.addAction(cancle, action1)
                .addAction("设 置") { dialog, index ->
                    dialog.dismiss()
                    launchAppDetailPageForResult(context)
                    publisherShell.onNext(false)
                }
                .create()
        // Not cancelable, so the dialog can only close through one of its two buttons, each of
        // which emits false.
        dialog.setCancelable(false)
        dialog.show()
        // Completion comes only from this dismiss listener, which both buttons trigger through
        // dialog.dismiss().
        dialog.setOnDismissListener {
            publisherShell.onCompleted()
        }
        return publisherShell
    }
}
