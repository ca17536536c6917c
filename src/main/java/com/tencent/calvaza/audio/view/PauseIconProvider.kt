package com.tencent.calvaza.audio.view

import android.graphics.drawable.Drawable

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R

private class PauseIconProvider(private val btn: AudioPlayGlobalButton) : () -> Drawable?{
    /**
     * Builds a new drawable from the button's context on each call; may return null.
     */
    override fun invoke(): Drawable? {
        return QMUIDrawableHelper.getVectorDrawable(btn.context,R.drawable.icon_global_player_pause)
    }

}

/** The pause icon of the global button, as its lazy pauseIcon reads it. */
internal fun pauseIconOf(btn: AudioPlayGlobalButton): Drawable? = PauseIconProvider(btn)()
