/*
 * Connects the seek bar to the fragment: the current audio item comes from the view model, seeks
 * go back to the view model, and duration text goes to the fragment's tip view.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.ds.PlayerSeekBar

internal class PlayerSeekBarCallback(private val fragment: WHPlayerFragment): PlayerSeekBar.PlayerSeekBarListener {
    /**
     * Read on each access, so the seek bar always sees the item the view model holds now.
     */
    override val currentAudioItem: AudioItem? get() = fragment.viewModel.currentAudioItem

    override fun seek(seekTime: Long, audioId: String) {
        fragment.viewModel.seek(seekTime, audioId)
    }

    override fun updateTipView(duration: String) {
        fragment.seekBarTips.text = duration
    }
}
