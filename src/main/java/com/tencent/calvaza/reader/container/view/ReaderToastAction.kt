/*
 * Default methods keep one toast at a time: showToastView hides the previous toast, creates a new
 * ReaderToastView, and places it through the implementer's add hooks.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.View

interface ReaderToastAction {
    var contextFetcher:Context
    var mToastView:ReaderToastView?
    fun addBottomView(view: View) {}
    fun addCenterView(view: View) {}
    fun removeToastView(view: View) {}


    fun showToastView(type: ReaderToastView.ToastType, text: String) {
        // 去除上次弹出的
        hideToastView()
        mToastView = ReaderToastView(contextFetcher)
        when (type) {
            // UP_TOOLBAR toasts go to the bottom view; every other type goes to the center.
            ReaderToastView.ToastType.UP_TOOLBAR -> addBottomView(mToastView!!)
            else -> addCenterView(mToastView!!)
        }
        mToastView!!.showToastView(type, text)
    }

    fun hideToastView() {
        mToastView?.hideToastView()
    }

}
