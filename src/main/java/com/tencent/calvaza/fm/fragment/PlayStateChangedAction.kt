/*
 * Runs after a play-state change for one audio id: when that audio is playing or loading and
 * belongs to the iterator's current review, it asks the fragment to refresh the current page.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.audio.view.AudioUIHelper

internal class PlayStateChangedAction(private val fragment: BaseFMFragment, private val audioId: String) : () -> Unit {
    override fun invoke() {
        updatePlayState()
    }

    private fun updatePlayState() {
        if (!AudioUIHelper.isAudioInPlayOrLoadState(fragment.mAudioPlayContext, audioId)) {
            return
        }
        // With no current review there is nothing on screen to update.
        val currentReview = fragment.currentAudioIterable.currentReview ?: return
        if (!audioId.isBlank()) {
            if (audioId.equals(currentReview.audioId)) {
                fragment.TAG
                StringBuilder().append("onPlayStateChanged: audioId = ").append(audioId)
                fragment.updateCurrentPage(audioId, true)
            }
        }
    }
}
