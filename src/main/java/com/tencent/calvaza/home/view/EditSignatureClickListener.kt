/*
 * Routes a tap on the edit signature button from the onAntiTrembleClick hook to PersonalView's
 * mPersonalListener, doing nothing while no listener is set.
 */
package com.tencent.calvaza.home.view

import android.view.View

import com.tencent.calvaza.ui.AntiTrembleClickListener

/**
 * 个人页面-主页面-"编辑签名"按钮
 */
class EditSignatureClickListener(private val personalView: PersonalView) : AntiTrembleClickListener() {
    override fun onAntiTrembleClick(view: View): Boolean {
        // Copied into a local so the null check and the call use the same listener.
        val mPersonalListener = personalView.mPersonalListener
        if (mPersonalListener != null) {
            mPersonalListener.onEditSignature()
        }
        // Returns false whether or not a listener was called.
        return false
    }
}
