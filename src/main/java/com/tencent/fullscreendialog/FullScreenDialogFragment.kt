/*
 * Base dialog fragment that shows its dialog full screen with no window animation, and sizes the
 * window on every resume and configuration change. onCreateDialog applies the full-screen flags
 * and wires the show listener to onDialogShow. onDismiss forwards to the optional
 * onDismissListener after the parent's handling. Subclasses choose the height through
 * getDialogHeight, while the width follows orientation.
 */
package com.tencent.fullscreendialog

import com.tencent.calvaza.R
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.calvaza.fragment.app.DialogFragment
import com.tencent.calvaza.util.DrawUtils
import com.tencent.calvaza.util.UIUtil

@SuppressLint("WrongConstant")
abstract class FullScreenDialogFragment: DialogFragment(), FullScreenAction {
    var onShowListener: DialogInterface.OnShowListener? = null

    var onDismissListener: DialogInterface.OnDismissListener? = null
        /**
         * Renames the generated setter on the JVM, because otherwise it would clash with
         * setOnDismissListener below, which has the same signature.
         */
        @JvmName("onDismissListenerAssign") set

    /** Sets [onDismissListener] by call, as callers of the dialog's own setter do. */
    open fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        onDismissListener = listener
    }

    init {
        setStyle(0, R.style.QMUI_Dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.let { window ->
            window.setWindowAnimations(R.style.noAnimation)
            changeToFullScreen(window)
        }

        dialog.setOnShowListener {
            // Checks the fragment's dialog property, not the local dialog, so onDialogShow is
            // skipped once the fragment no longer holds one.
            if (this.dialog != null) {
                onDialogShow()
            }
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        calculateWidth()
    }

    protected open fun onDialogShow() {}

    protected open fun getDialogHeight() = wrapContent

    override fun onResume() {
        super.onResume()
        calculateWidth()
    }

    // 横屏时宽度为设备宽度，否则为 matchParent
    private fun calculateWidth() {
        // Example: with the default wrapContent height in portrait, the window becomes matchParent
        // wide and as tall as its content.
        val deviceHeight = getDialogHeight()
        val deviceWidth = if (DrawUtils.isLandScape()) {
            UIUtil.DeviceInfo.getDeviceWidth()
        } else {
            matchParent
        }

        this.dialog?.window?.setLayout(deviceWidth, deviceHeight)
    }
}
