/*
 * Forwards a tap on the top bar notification icon to mPersonalListener.onNotifClick, checking for
 * null first so nothing happens without a listener.
 */
package com.tencent.calvaza.home.view

import android.view.View

/**
 * 个人页面-主页面- Topbar 消息通知图标
 */
internal class TopBarNotifClickListener(private val personalView: PersonalView) : View.OnClickListener{

    override fun onClick(v: View?) {
        if (personalView.mPersonalListener != null) {
            personalView.mPersonalListener!!.onNotifClick()
        }
    }
}
