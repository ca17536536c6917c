/*
 * Extensions that show a QMUIDialog and restyle its dialog view with a black border. A listener on
 * that view calls showFullMask(true) on the MaskCall watchers when it attaches to a window and
 * showFullMask(false) when it detaches. The two functions differ only in how the dialog is first
 * shown, and each returns the same dialog for chaining.
 */
package com.tencent.calvaza.ui.dialog

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.R
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView
import com.tencent.calvaza.maskview.MaskCall
import moai.core.watcher.Watchers

fun QMUIDialog.showForEPaper(forceClick: Boolean = false): QMUIDialog {
    show()
    // Only outside touches are blocked here; other ways of cancelling are left as they are.
    if (forceClick){
        setCanceledOnTouchOutside(false)
    }
    // If the layout id is not found, the mask listener and border are skipped and the dialog is
    // still returned.
    findViewById<QMUIDialogView>(R.id.qmui_dialog_layout)?.let {
        it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                Watchers.of(MaskCall::class.java).showFullMask(true)
            }

            override fun onViewDetachedFromWindow(v: View?) {
                Watchers.of(MaskCall::class.java).showFullMask(false)
            }
        })
        it.setBorderColor(ContextCompat.getColor(it.context, com.tencent.calvaza.ui.R.color.black))
        it.setBorderWidth(it.dimen(com.tencent.calvaza.ui.R.dimen.button_border_width))
    }
    return this
}

fun QMUIDialog.showWithImmersiveCheckForEPaper(activity: Activity, forceClick: Boolean = false): QMUIDialog {
    // Shown through QMUI's immersive check with the given activity, after which the steps match
    // showForEPaper.
    showWithImmersiveCheck(activity)
    if (forceClick){
        setCanceledOnTouchOutside(false)
    }
    findViewById<QMUIDialogView>(R.id.qmui_dialog_layout)?.let {
        it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                Watchers.of(MaskCall::class.java).showFullMask(true)
            }

            override fun onViewDetachedFromWindow(v: View?) {
                Watchers.of(MaskCall::class.java).showFullMask(false)
            }
        })
        it.setBorderColor(ContextCompat.getColor(it.context, com.tencent.calvaza.ui.R.color.black))
        it.setBorderWidth(it.dimen(com.tencent.calvaza.ui.R.dimen.button_border_width))
    }
    return this
}
