/*
 * Routes an avatar tap from the onAntiTrembleClick hook to PersonalView's mPersonalListener, and
 * does nothing while no listener is set.
 */
package com.tencent.calvaza.home.view

import android.view.View

import com.tencent.calvaza.ui.AntiTrembleClickListener

/**
 * 个人页面-主页面-头像
 */
class AvatarClickListener(private val personalView: PersonalView) : AntiTrembleClickListener() {
    override fun onAntiTrembleClick(view: View): Boolean {
        // Copied into a local so the null check and the call use the same listener.
        val mPersonalListener = personalView.mPersonalListener
        if (mPersonalListener != null) {
            mPersonalListener.onAvatarClick()
        }
        // Returns false whether or not a listener was called.
        return false
    }
}
