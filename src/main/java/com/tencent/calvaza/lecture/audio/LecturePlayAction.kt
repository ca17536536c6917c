/*
 * Toggles a lecture audio item on the UI thread. If the same item is already actively playing,
 * playback stops. Otherwise the optional iterator is installed and the item starts playing.
 */
package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.itor.AudioIterable
import com.tencent.calvaza.audio.player.AudioPlayUi
import org.jetbrains.anko.runOnUiThread

interface LecturePlayAction {

    val mAudioPlayContext: AudioPlayContext

    fun playAudio(audioItem: AudioItem, playUi: AudioPlayUi?, audioIterator: AudioIterable?) {
        WRApplicationContext.sharedContext().runOnUiThread({
            // All three conditions must hold to stop playback. A paused or different item falls
            // through to play.
            if (AudioPlayService.isGlobalPlaying() && !AudioPlayService.isGlobalPaused()
                    && AudioPlayService.getCurrentAudioItem() != null
                    && AudioPlayService.getCurrentAudioItem()!!.isSameAudio(audioItem.audioId)) {
                mAudioPlayContext.stop(audioItem.audioId)
            } else {
                // A null iterator leaves the context's current iterable in place.
                audioIterator?.let { mAudioPlayContext.setIterable(it) }
                mAudioPlayContext.play(audioItem, playUi)
            }
        })
    }
}
