package com.tencent.calvaza.audio.view

import android.content.Context
import android.content.res.Resources
import android.util.Log

import com.qmuiteam.qmui.util.QMUIResHelper
import com.tencent.calvaza.ds.view.LightView
import com.tencent.calvaza.util.WRLog

import kotlinx.coroutines.flow.StateFlow

fun PlayBarCloseView(context: Context, click: () -> Unit) = LightView(context) {
    size.width(18).height(22)
    val drawable by Param("drawable", Drawable { com.tencent.calvaza.qr.R.drawable.icon_toolbar_close })
    SkinState()
    Click(300) { click() }

    Draw {
        pic(drawable, centerRect(10), color = com.tencent.qbar.R.color.black)
    }
}

fun PlayBarPlayView(
    context: Context,
    isPlayingFlow: StateFlow<Boolean>,
    progressFlow: StateFlow<Float>,
    click: () -> Unit
) = LightView(context) {
    size.width(28).height(28)
    val playDrawable by Param("playDrawable", Drawable { com.tencent.calvaza.eink.R.drawable.icon_toolbar_player_play })
    val pauseDrawable by Param("pauseDrawable", Drawable { com.tencent.calvaza.eink.R.drawable.icon_toolbar_player_pause })

    SkinState()
    State("isPlaying", isPlayingFlow)
    State("progress", progressFlow)
    Click(300) { click() }

    Draw {
        // Both values come from the flows registered with State above.
        val isPlaying: Boolean by states
        val progress: Float by states
        // Logs on every redraw.
        WRLog.log(Log.INFO, TAG, "Draw: $isPlaying $progress")
        val drawable = if (isPlaying) pauseDrawable else playDrawable ?: return@Draw
        pic(drawable, centerRect(26), 0.8, com.tencent.qbar.R.color.black)
    }
}

private fun LightView.DrawContext.drawProgress(
    skinTheme: Resources.Theme,
    progress: Float,
    radius: Float
) {
    val progressColor = QMUIResHelper.getAttrColor(skinTheme, com.tencent.qbar.R.color.black)
    val progressAlpha = QMUIResHelper.getAttrColor(skinTheme, com.tencent.qbar.R.color.black)
    // A progress of 1 or more draws one full circle, with no background ring.
    if (progress >= 1) {
        setColor(progressColor)
        circle(center, radius)
        return
    }
    setColor(progressAlpha)
    circle(center, radius)
    // A progress of 0 or less leaves only the background circle.
    if (progress <= 0) {
        return
    }
    setColor(progressColor)
    // The arc starts at the top (-90°) and runs clockwise; progress 0.25 sweeps 90°.
    ark(center, radius, -90f, 360f * progress)
}

private fun LightView.DrawContext.drawScale() {
    val scale: Float by states
    // Skips the transform when no scaling is needed.
    if (scale != 1f) {
        this.scale(center, scale)
    }
}

private const val TAG = "AudioPlayBarViewDirector"
const val PLAYER_BAR_HEIGHT_DP = 56
