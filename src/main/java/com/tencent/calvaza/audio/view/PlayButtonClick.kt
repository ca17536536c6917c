/*
 * Handles a tap on the global play button. If the audio already running in the global context is
 * still the last played item, it toggles that audio. Otherwise it starts a new audio context
 * through the button's own click path.
 */
package com.tencent.calvaza.audio.view

import android.util.Log

import com.tencent.calvaza.audio.WRAudioUtils
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.context.AudioToggleContext
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.tts.AudioChangeWatcher
import com.tencent.calvaza.util.WRLog

private suspend fun AudioPlayGlobalButton.playButtonClick(curPlayItem: PlayItem?, currentAudioItem: AudioItem?, context: AudioPlayService.GlobalPlayContext?) {
    // Read first so the service's last played item can be compared with curPlayItem before
    // choosing to toggle.
    val progress = ReactNativePlayerService.getLastPlayItemWithProgress()
    val curPlayer = AudioPlayService.getCurAudioPlayer()
    val playerState = curPlayer?.state
    WRLog.log(Log.DEBUG, "AudioPlayGlobalButton", "onAntiTrembleClick: $curPlayItem $playerState $progress")
    // Toggle the running audio if it is still the last played item; otherwise build a new context and play
    if (currentAudioItem != null && context != null && playerState != AudioPlayState.Stop && playerState != AudioPlayState.Idle && (progress == null || progress.item == curPlayItem)) {
        // A null progress counts as a match, so the running audio is toggled when the service
        // reports no last item.
        context.toggle(currentAudioItem.audioId, AudioToggleContext(AudioChangeWatcher.From.GLOBAL))
        return
    }

    // Any failed condition above falls through to here, where onClick runs inside a newly created
    // audio context.
    WRAudioUtils.createAudioContextAndPlaySuspend {
        onClick()
    }
}

internal suspend fun playAudioItem(curPlayItem: PlayItem?, currentAudioItem: AudioItem?, context: AudioPlayService.GlobalPlayContext?,
                                   btn: AudioPlayGlobalButton) = btn.playButtonClick(curPlayItem, currentAudioItem, context)
