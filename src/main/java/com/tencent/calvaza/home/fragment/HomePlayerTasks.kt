package com.tencent.calvaza.home.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.tencent.calvaza.audio.view.PlayerToolbar
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.coroutines.runOnMain
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ui.bottombar.BottomBar
import kotlinx.coroutines.launch

/**
 * Shows the home player bar when the tab [clazz] is on screen and there is a last play item to
 * show (and the bar is switched on); hides it otherwise. With no tab, the bar is hidden.
 */
internal fun checkShowPlayerTask(clazz: Class<out Fragment>?, fragment: HomeFragment) {
    val toolbar = fragment.playerToolbar
    if (clazz == null) {
        toolbar.visibility = View.GONE
        return
    }
    loginStatusScopeNullable?.launch(dispatcher.main) {
        if (ReactNativePlayerService.isShowLastPlayItemAtHome()) {
            // The home screen lays out its own bar, so the floating one is taken away.
            PlayerToolbar.hide(fragment)
            toolbar.visibility = View.VISIBLE
            toolbar.onShow()
            // Nothing found to play: the bar goes away again.
            if (!toolbar.valid) {
                toolbar.visibility = View.GONE
            }
        } else {
            toolbar.visibility = View.GONE
        }
    } ?: run {
        toolbar.visibility = View.GONE
    }
}

/**
 * Called by a tab to hide the player bar (e.g. while it manages its items) or to bring it back.
 * Bringing it back checks again for the tab on screen, or for [curFragment] when there is none.
 */
internal fun togglePlayerToolbarTask(show: Boolean, fragment: HomeFragment, curFragment: Fragment?) {
    if (show) {
        checkShowPlayerTask((fragment.contentFragment ?: curFragment)?.javaClass, fragment)
    } else {
        fragment.playerToolbar.visibility = View.GONE
    }
}

/**
 * Follows the player-bar setting: switching it on checks whether to show the bar for the tab on
 * screen, switching it off hides the bar.
 */
internal fun HomeFragment.playerBarOpenFlowCollector(): suspend (Boolean?) -> Unit = {
    val open = AudioService.isPlayerBarOpen()
    runOnMain { togglePlayerToolbarTask(open, this, null) }
}

/**
 * A tab that is detached from the home screen no longer reaches the bottom bar.
 */
internal fun detachedGetBottomBar(): BottomBar? = null

/**
 * A detached tab's request to redraw the bottom bar buttons is dropped: the tab on screen owns them.
 */
internal fun detachedResetButtons() {
}
