/*
 * Applies one play-status result to the player screen: it moves the seek bar's time and swaps the
 * play button's image to match the playback state. Each image is a state list built from one
 * drawable resource per state.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.drawable.StateListDrawable
import android.widget.ImageView
import com.tencent.calvaza.ds.player.RnGetPlayStatusResult
import com.tencent.calvaza.ds.player.RnPlayerStatus
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.Drawables
import kotlin.math.roundToInt

internal class PlayerStatusUpdater(private val result: RnGetPlayStatusResult, private val fragment: WHPlayerFragment) : () -> Unit {
    override fun invoke() {
        // The time is updated only when both values are zero or more, so a result with duration -1
        // leaves the seek bar showing its previous time.
        if (result.elapse >= 0 && result.duration >= 0) {
            fragment.seekBar.updateTime(result.elapse.coerceAtLeast(0), result.duration.coerceAtLeast(0))
        }
        // Stop and pause both show the play icon, playing shows pause, and any other status leaves
        // the current icon in place.
        when (result.status) {
            RnPlayerStatus.stop -> fragment.playerIcon.setIcon(
                normalId = R.drawable.icon_player_play,
                pressId = R.drawable.icon_player_play,
                disableId = R.drawable.icon_player_play,
            )
            RnPlayerStatus.loading -> fragment.playerIcon.setIcon(
                normalId = R.drawable.icon_player_loading,
                pressId = R.drawable.icon_player_loading,
                disableId = R.drawable.icon_player_loading,
            )
            RnPlayerStatus.playing -> fragment.playerIcon.setIcon(
                normalId = R.drawable.icon_player_pause,
                pressId = R.drawable.icon_player_pause,
                disableId = R.drawable.icon_player_pause,
            )
            RnPlayerStatus.pause -> fragment.playerIcon.setIcon(
                normalId = R.drawable.icon_player_play,
                pressId = R.drawable.icon_player_play,
                disableId = R.drawable.icon_player_play,
            )
            else -> {
                // do nothing
            }
        }
    }
}

// Normal state as is, pressed state tinted black, disabled state at half opacity.
private fun ImageView.setIcon(normalId: Int, pressId: Int, disableId: Int) {
    val normal = Drawables.getDrawable(context, normalId)!!
    val pressed = Drawables.getDrawable(context, pressId, com.tencent.qbar.R.color.black)
    // mutate() gives this drawable its own state, so changing its alpha does not dim other
    // drawables loaded from the same resource.
    val disabled = Drawables.getDrawable(context, disableId)!!.mutate().apply {
        // 255 * 0.5 is 127.5, which rounds to 128.
        alpha = (255 * 0.5).roundToInt()
    }
    setImageDrawable(StateListDrawable().apply {
        // A StateListDrawable uses the first entry that matches. Disabled comes first, so a
        // disabled view that is pressed still looks disabled. The empty state matches everything,
        // so it must stay last.
        addState(intArrayOf(-android.R.attr.state_enabled), disabled)
        addState(intArrayOf(android.R.attr.state_pressed), pressed)
        addState(intArrayOf(), normal)
    })
}
