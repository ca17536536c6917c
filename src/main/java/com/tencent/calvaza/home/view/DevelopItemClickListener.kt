/*
 * Forwards a developer options tap to PersonalView's mPersonalListener; the ?. call skips it while
 * unset.
 */
package com.tencent.calvaza.home.view

import android.view.View

/**
 * 个人页面-主页面-开发选项
 */
internal class DevelopItemClickListener(private val personalView: PersonalView) : View.OnClickListener {
    override fun onClick(v: View?) {
        personalView.mPersonalListener?.onDevelopItemClick()
    }
}
