/*
 * Starts playback for a track tapped in the catalogue, choosing the play action by the track's
 * playlist type. An album track flagged skipTTS is swapped for whatever getNextTrack picks from
 * the cached album's tracks, and other album tracks play as they are. The tts, mp and mpList
 * branches each catch their own failures, log them and may show a toast. Anything thrown outside
 * those inner blocks is logged, not propagated.
 */
package com.tencent.calvaza.ds.fragment

import android.util.Log
import com.tencent.calvaza.audio.WRAudioUtils
import com.tencent.calvaza.ds.album.ChapterVO
import com.tencent.calvaza.ds.album.MpChapterVO
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.album.TrackListItem
import com.tencent.calvaza.ds.album.TrackVO
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.util.WRLog

suspend fun WhCatalogueFragment.playClickedTrack(
        track: TrackListItem,
) {
    // runCatching turns anything thrown outside the inner try blocks, such as a cast that does not
    // match the branch, into a logged error.
    kotlin.runCatching {
        when (track.playListType) {
            PlayListType.album -> {
                track as TrackVO
                val playTrack: TrackListItem
                if (track.info.skipTTS) {
                    // If the cached album or its tracks are null, or getNextTrack yields nothing,
                    // the whole function returns without starting playback.
                    playTrack = cacheAlbumWithTracksVO?.tracks?.let { getNextTrack(it, track.info.trackId) } ?: return
                } else {
                    playTrack = track
                }
                WRAudioUtils.createAlbumPlayAction(playTrack.bookOrAlbumId, playTrack.itemId, -1, 0)
            }
            PlayListType.tts -> {
                track as ChapterVO
                try {
                    WRAudioUtils.createTtsPlayAction(bookId = track.info.bookId,
                            modelName = TTSSetting.instance.ttsVoice.model,
                            chapterUid = track.info.chapterUid)
                } catch (e: Throwable) {
                    WRLog.log(Log.WARN, TAG, "onClickTrack: failed tts", e)
                    Toasts.s("播放失败")
                }
            }
            PlayListType.mp -> {
                track as MpChapterVO
                try {
                    WRAudioUtils.createMpPlayAction(
                            bookId = track.bookId,
                            reviewId = track.itemId
                    )
                } catch (e: Throwable) {
                    WRLog.log(Log.WARN, TAG, "onClickTrack: failed mp", e)
                    // An IllegalStateException is only logged and shows no toast; any other
                    // failure also tells the user that playback failed.
                    if (e !is IllegalStateException) {
                        Toasts.s("播放失败")
                    }
                }
            }
            PlayListType.mpList -> {
                track as MpChapterVO
                try {
                    WRAudioUtils.createMpPlayAction(
                            bookId = track.bookId,
                            modelName = TTSSetting.instance.ttsVoice.model,
                            reviewId = track.itemId,
                            mpListType = track.mpListType
                    )
                } catch (e: Throwable) {
                    WRLog.log(Log.WARN, TAG, "onClickTrack: failed mpList", e)
                    if (e !is IllegalStateException) {
                        Toasts.s("播放失败")
                    }
                }
            }
            else -> Unit
        }
    }.onFailure {
        // Failures end here with just an error log, so the caller never sees an exception from
        // this function.
        ELog.log(Log.ERROR, "launchWithLoginStatusScope", "launchWithLoginStatusScope error: ", it)
    }
}
