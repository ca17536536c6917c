/*
 * Base activity that, on every start, passes its window to l.a, asks UIUtil to reapply window
 * insets, then runs the status-bar hook.
 */
package com.tencent.calvaza

import android.annotation.SuppressLint
import android.app.Activity

import com.qmuiteam.qmui.util.l
import com.tencent.calvaza.util.UIUtil

@SuppressLint("Registered")
open class BaseActivity: Activity() {
    /**
     * Subclasses may override this hook to replace the default call of l.b; it runs last in
     * onStart.
     */
    protected open fun initStatusBarMode() {
        l.b(this)
    }

    override fun onStart() {
        super.onStart()
        l.a(window)
        UIUtil.requestApplyInsets(window)
        initStatusBarMode()
    }
}
