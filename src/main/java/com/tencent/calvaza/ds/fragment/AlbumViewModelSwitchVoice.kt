/*
 * Switches the text-to-speech voice for the view model's book and decides how playback continues.
 * A voice that passes the player service's validity check is published to the live data, and then
 * one of three paths runs. A new TTS play action is built when there is no audio context or no
 * active player. Nothing happens when the same voice model is already playing. Otherwise the voice
 * is stored and the active player is stopped, so it can resume or stay paused with the new voice.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.audio.WRAudioUtils
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.tts.TTSSetting

private suspend fun AlbumViewModel.switchVoice(ttsVoice: TTSVoice) {
    try {
        // A voice that fails this check is dropped without being published or played.
        if (ReactNativePlayerService.isVoiceValid(ttsVoice)) {
            _ttsVoiceLiveData.postValue(ttsVoice)

            val audioContext = AudioPlayService.getGlobalContext()
            val voice = ttsVoice.model
            if (audioContext == null) {
                logger.warn(AlbumViewModel.TAG, "switchVoice createTtsPlayAction:context is null, $voice in book $bookId")
                WRAudioUtils.createTtsPlayAction(bookId, voice)
            } else {
                val voiceInSetting = TTSSetting.getInstance().ttsVoice.model
                if (voiceInSetting == voice && TTSSetting.getInstance().isPlaying) {
                    logger.info(AlbumViewModel.TAG, "switchVoice: not changed just ignore")
                } else {
                    val playingPlay = TTSSetting.getInstance().playingTTSPlay
                    // Active means any state other than Idle, Stop or Paused, so a paused player
                    // takes the rebuild branch below.
                    if (playingPlay != null && playingPlay.state != AudioPlayState.Idle
                            && playingPlay.state != AudioPlayState.Stop && playingPlay.state != AudioPlayState.Paused) {
                        // The voice is saved globally and for this book before the player stops,
                        // so the restarted play picks it up.
                        TTSSetting.getInstance().ttsVoice = ttsVoice
                        TTSService.setBookTTSVoice(bookId, ttsVoice)
                        // isPlaying is read before stopping, so the callback knows whether to
                        // restart playback or pause it.
                        val isPlaying = playingPlay.isPlaying
                        playingPlay.stopForChange(AlbumViewModelVoiceStop(isPlaying, playingPlay))
                    } else {
                        logger.warn(AlbumViewModel.TAG, "switchVoice createTtsPlayAction: player=" + (playingPlay == null) + " player.state=" + playingPlay?.state + " " + voice + " in book " +  bookId)
                        WRAudioUtils.createTtsPlayAction(bookId, voice)
                    }
                }
            }
        }
    } catch (e: Throwable) {
        // Failures while switching the voice are ignored.
    }
}
