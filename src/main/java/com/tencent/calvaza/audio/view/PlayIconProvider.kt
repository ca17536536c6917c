package com.tencent.calvaza.audio.view

import android.graphics.drawable.Drawable

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R

private class PlayIconProvider(private val btn: AudioPlayGlobalButton) : () -> Drawable?{
    /**
     * Builds a new drawable on each call from the button's context; may return null.
     */
    override fun invoke(): Drawable? {
        return QMUIDrawableHelper.getVectorDrawable(btn.context,R.drawable.icon_global_player_play)
    }

}

/** The play icon of the global button, as its lazy playIcon reads it. */
internal fun playIconOf(btn: AudioPlayGlobalButton): Drawable? = PlayIconProvider(btn)()
