package com.tencent.calvaza.home.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.tencent.calvaza.audio.view.PlayerToolbar
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.loginStatusScopeNullable
import kotlinx.coroutines.launch

/**
 * The player bar laid out inside the home screen, above the bottom bar, in place of the bar that
 * other screens float over their content.
 */
@SuppressLint("ViewConstructor")
class HomePlayerToolbar(val homeFragment: HomeFragment, context: Context) : PlayerToolbar(context)

/**
 * Closing the home player bar hides it and stores the choice, so the bar stays closed until the
 * user opens it again in the settings.
 */
class HomePlayerToolbarCloseClick(private val toolbar: HomePlayerToolbar) : () -> Unit {
    override fun invoke() {
        toolbar.visibility = View.GONE
        loginStatusScopeNullable?.launch {
            AudioService.setPlayerBarHide()
        }
    }
}
