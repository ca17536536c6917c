/*
 * Makes the status bar translucent with light-mode icons each time the activity starts, and
 * switches the window to full screen on every resume when ModuleContext.isEinkLauncher is set.
 */
package com.tencent.calvaza.base

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Window
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.fullscreendialog.FullScreenAction
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.UIUtil

@SuppressLint("Registered")
open class BaseActivity : Activity(), FullScreenAction {
    override fun changeToFullScreen(window: Window) {
        super.changeToFullScreen(window)
    }

    override fun changeToNotFullScreen(window: Window) {
        super.changeToNotFullScreen(window)
    }

    override fun onStart() {
        super.onStart()
        // The inset request comes after the bar is made translucent, so views lay themselves out
        // again against the new window layout.
        QMUIStatusBarHelper.translucent(this)
        UIUtil.requestApplyInsets(getWindow())
        initStatusBarMode()
    }

    /**
     * Subclasses override this to pick a different status bar mode; it runs on every onStart,
     * after the translucent setup.
     */
    protected open fun initStatusBarMode() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so full screen is applied again each time the activity returns
        // to the foreground.
        if (ModuleContext.isEinkLauncher) {
            val window: Window = getWindow()
            changeToFullScreen(window)
        }
    }
}
