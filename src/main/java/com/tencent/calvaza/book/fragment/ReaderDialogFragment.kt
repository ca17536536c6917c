/*
 * Base class for reader dialogs using the QMUI_Dialog style. Their window is made unfocusable and
 * titleless and copies the activity's system UI visibility before it is shown. Once shown, focus
 * is restored, the window layout is refreshed, and onDialogShow runs, then the optional
 * onShowListener. On dismissal, the optional onDismissListener runs. onResume sizes the window:
 * full device width in landscape, otherwise match parent, and the height from getDialogHeight,
 * which subclasses may override.
 */
package com.tencent.calvaza.book.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import com.qmuiteam.qmui.util.l
import com.tencent.calvaza.fragment.app.DialogFragment
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.util.DrawUtils
import com.tencent.calvaza.util.UIUtil

abstract class ReaderDialogFragment : DialogFragment() {
    var onShowListener: DialogInterface.OnShowListener? = null
    var onDismissListener: DialogInterface.OnDismissListener? = null
        /**
         * Renames the generated setter so its JVM signature does not clash with the explicit
         * setOnDismissListener method below.
         */
        @JvmName("onDismissListenerAssign") set

    /** Sets [onDismissListener] by call, as callers of the dialog's own setter do. */
    open fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        onDismissListener = listener
    }

    init {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.QMUI_Dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window

        //显示之前先设为不可获取焦点
        window!!.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // requestFeature has to come before any content is set on the window, which is why it is
        // done here during creation.
        window.requestFeature(Window.FEATURE_NO_TITLE)

        //同步与DecorView的systemUiVisibility
        val decoreView = window.decorView
        // Needs an attached activity; activity!! throws if the fragment has none.
        val view = activity!!.window.decorView
        decoreView.systemUiVisibility = view.systemUiVisibility

        // 显示后恢复可获取焦点，并刷新窗口布局
        dialog.setOnShowListener {
            // Reads the fragment's current dialog rather than the local one; if there is none,
            // nothing below runs, including onDialogShow and onShowListener.
            val attachedDialog = getDialog()
            if (attachedDialog != null) {
                attachedDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                (activity!!.getSystemService("window") as WindowManager).updateViewLayout(attachedDialog.window!!.decorView, attachedDialog.window!!.attributes)
                onDialogShow()
                if (onShowListener != null) {
                    onShowListener!!.onShow(attachedDialog)
                }
            }
        }
        l.a(window)
        return dialog
    }

    protected open fun onDialogShow() {

    }

    /**
     * The base dismissal handling runs first, then the listener gets the same dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (onDismissListener != null) {
            onDismissListener!!.onDismiss(dialog)
        }
    }

    override fun onResume() {
        super.onResume()
        val height = getDialogHeight()
        val width = if (DrawUtils.isLandScape())
            UIUtil.DeviceInfo.getDeviceWidth()
        else
            ViewGroup.LayoutParams.MATCH_PARENT
        // Sizing is skipped when there is no dialog or window yet, and it repeats on every resume.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setLayout(width, height)
        }
    }

    protected open fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
}
