/*
 * Switches a dialog window between immersive full screen and a normal layout. Both methods rebuild
 * decorView's system UI visibility through QMUIStatusBarHelper.retainSystemUiFlag, passing the
 * light-status-bar flag as the one to retain, and pair it with adding or clearing FLAG_FULLSCREEN.
 */
package com.tencent.fullscreendialog

import android.view.View
import android.view.Window
import android.view.WindowManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

interface FullScreenAction {
    // 全屏
    fun changeToFullScreen(window: Window){
        val flagValue = QMUIStatusBarHelper.retainSystemUiFlag(window,
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)

        window.decorView.systemUiVisibility = flagValue
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    // 取消全屏
    fun changeToNotFullScreen(window: Window){
        // Only the three layout flags are kept, so content still lays out behind the bars while
        // the bars themselves show again.
        val flagValue = QMUIStatusBarHelper.retainSystemUiFlag(window,
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        window.decorView.systemUiVisibility = flagValue
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

}
