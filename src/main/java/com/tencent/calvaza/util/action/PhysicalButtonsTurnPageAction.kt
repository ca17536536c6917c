/*
 * Turns physical page keys into bottom-bar page turns. handleKeyDown claims eight key codes, and
 * handleKeyUp maps those same codes onto the previous or next button.
 */
package com.tencent.calvaza.util.action

import android.view.KeyEvent
import android.view.ViewGroup
import com.tencent.calvaza.ui.bottombar.BottomBar

/**
 *  实体按键翻页 Action
 */
interface PhysicalButtonsTurnPageAction {
    // 判断是否需要处理按键事件
    fun handleKeyDown(keyCode: Int): Boolean {
        // handle dpad left/right, volume up/down, page up/down, channel up/down
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_PAGE_UP
                || keyCode == KeyEvent.KEYCODE_PAGE_DOWN
                || keyCode == KeyEvent.KEYCODE_CHANNEL_UP
                || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN
    }

    // 做翻页处理
    fun handleKeyUp(bottomBar: BottomBar, keyCode: Int): Boolean {
        // The backward keys (left, volume up, page up, channel up) map to preButton, and the
        // forward keys map to nextButton. Any other key returns false.
        val currentButton: ViewGroup? = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_CHANNEL_UP -> bottomBar.preButton
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> bottomBar.nextButton
            else -> return false
        }
        // When the matched button is null nothing is clicked, yet true is still returned, so the
        // key counts as handled.
        currentButton?.callOnClick()
        return true
    }
}
