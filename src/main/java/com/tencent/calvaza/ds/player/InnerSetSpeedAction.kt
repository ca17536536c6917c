/*
 * Changes the TTS speed for a book and mp list type, handled by the state of the current TTS
 * player. If it is playing, the speed is set inside stopForChange and playback restarted. If it is
 * paused or stopped, the speed is set and pauseForChange keeps it paused. With no player,
 * speedComp alone gets the speed. Any other state changes nothing.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.tts.TTSSetting

/**
 * Holds one speed change; the nullable book id and list type reach setSpeed unchanged, null
 * included.
 */
internal class InnerSetSpeedAction(
    private val ttsSpeed: Int,
    private val playingBookId: String?,
    private val playingMpListType: MpListType?,
) {

    fun run() {
        // The block always yields Unit (its if has no else), so the fallback below runs only when
        // playingTTSPlay is null, not when neither state branch matches.
        TTSSetting.getInstance().playingTTSPlay?.run {
                        if (isPlaying) {
                            // The speed changes only inside stopForChange, so playback is halted
                            // while speedComp updates; startForChange then restarts it.
                            stopForChange {
                                logger.debug(
                                    "ReactNativePlayerService",
                                    "innerSetSpeed: set playing tts speed $ttsSpeed"
                                )
                                TTSSetting.getInstance().speedComp.setSpeed(
                                    playingBookId,
                                    playingMpListType,
                                    ttsSpeed
                                )
                                startForChange()
                                // Refreshes the notification with the global playing-not-paused
                                // flag after the restart.
                                AudioPlayService.getGlobalContext()
                                    .updateNotification(
                                        AudioPlayService.isGlobalPlayingNotPaused()
                                    )
                            }
                        } else if (
                            state == AudioPlayState.Paused || state == AudioPlayState.Stop
                        ) {
                            stopForChange {
                                logger.debug(
                                    "ReactNativePlayerService",
                                    "innerSetSpeed: set ${AudioPlayState.Paused} tts speed $ttsSpeed"
                                )
                                TTSSetting.getInstance().speedComp.setSpeed(
                                    playingBookId,
                                    playingMpListType,
                                    ttsSpeed
                                )
                                // Uses pauseForChange rather than startForChange, so a paused or
                                // stopped player does not begin playing.
                                pauseForChange()
                            }
                        }
                    }
            ?:
                    TTSSetting.getInstance().run {
                        logger.debug(
                            "ReactNativePlayerService",
                            "innerSetSpeed: set not played tts speed $ttsSpeed"
                        )
                        // No TTS player exists, so the speed is only recorded in speedComp and
                        // playback is not touched.
                        speedComp.setSpeed(
                            playingBookId,
                            playingMpListType,
                            ttsSpeed
                        )
                    }
    }


}
