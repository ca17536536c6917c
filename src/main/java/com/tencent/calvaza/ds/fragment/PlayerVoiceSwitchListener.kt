/*
 * Hands a voice picked in the voice screen to the view model, which switches to it.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.album.TTSVoice

internal class PlayerVoiceSwitchListener(private val fragment: WHPlayerFragment) : (TTSVoice) -> Unit {
    override fun invoke(voice: TTSVoice) {
        fragment.viewModel.switchVoice(voice)
    }
}
