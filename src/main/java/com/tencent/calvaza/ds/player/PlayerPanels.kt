package com.tencent.calvaza.ds.player

import com.tencent.calvaza.WRPageManager
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.ds.fragment.TimeOffFragment
import com.tencent.calvaza.ds.fragment.VoiceSpeedFragment
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.toastutil.Toasts

/**
 * Reminds the user of the timer: playback starts around a time of day when a timer was set before
 * (TtsAutoCloseManager.shouldShowTiming) and none is running. Call on the main thread.
 */
internal fun showTimingNotice() {
    Toasts.s("可在播放页设置定时关闭")
}

/**
 * The playing item and the id its panels key on: the album for a track, the book otherwise. Null
 * when nothing is playing.
 */
private fun currentPanelItem(): Pair<String, PlayItem>? {
    val item = AudioPlayService.getGlobalContext()?.curAudioItem?.parsePlayItem() ?: return null
    val id = when (item) {
        is TrackPlayItem -> item.albumId
        is ChapterPlayItem -> item.bookId
        is ReviewPlayItem -> item.bookId
        else -> return null
    }
    return id to item
}

/**
 * Opens the speed panel of the playing item over the current page, as the player screen's speed
 * button does. Does nothing when nothing plays. Call on the main thread.
 */
internal fun showSpeedPanel() {
    val (id, item) = currentPanelItem() ?: run {
        logger.warn("RnPlayerCommand", "showSpeedPanel: nothing playing")
        return
    }
    WRPageManager.pushWithoutCheck(VoiceSpeedFragment(bookId = id, item = item))
}

/**
 * Opens the timer panel of the playing item over the current page, as the player screen's timer
 * button does. Does nothing when nothing plays. Call on the main thread.
 */
internal fun showTimingPanel() {
    val (id, item) = currentPanelItem() ?: run {
        logger.warn("RnPlayerCommand", "showTimingPanel: nothing playing")
        return
    }
    WRPageManager.pushWithoutCheck(TimeOffFragment(bookId = id, item = item))
}

/**
 * The lyric switch changed: the shown lyric (player screen and notification) is worked out again
 * at once. Call on the main thread.
 */
internal fun notifyLyricsSwitchChanged() {
    AudioPlayService.getGlobalContext()?.refreshLyric()
}
