/*
 * Lets a home page use the bottom bar and return to the top after a long absence; onPauseAction
 * and onResumeAction share lastOnResumeOrPauseTime.
 */
package com.tencent.calvaza.home.fragment

import android.view.View
import com.tencent.calvaza.ui.bottombar.BottomBar

interface HomeBottomBarListener {
    var getBottomBar: () -> BottomBar?
    var resetButtons: () -> Unit
    var togglePlayerToolBar: (show: Boolean) -> Unit
    var lastOnResumeOrPauseTime: Long

    fun scrollTop()

    fun onPauseAction() {
        lastOnResumeOrPauseTime = System.currentTimeMillis()
    }

    fun onResumeAction() {
        val currentTime = System.currentTimeMillis()
        // A gap over three minutes (180000 ms) since the last pause or resume calls scrollTop.
        if (currentTime - lastOnResumeOrPauseTime > 3 * 60 * 1000) {
            scrollTop()
        }
        lastOnResumeOrPauseTime = currentTime
    }

    fun attachToHomeBottomBar(scroller: View) {
        // Does nothing when getBottomBar returns null.
        getBottomBar()?.addPagingButtonToScrollView(scroller)
    }
}
