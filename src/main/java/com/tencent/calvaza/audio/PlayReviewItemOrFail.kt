/*
 * Replays a saved review item from its saved chapter position. On any failure it logs a warning
 * and runs the fallback on the main thread.
 */
package com.tencent.calvaza.audio

import android.util.Log
import com.tencent.calvaza.ds.player.PlayItemWithProgress
import com.tencent.calvaza.ds.player.ReviewPlayItemWithProgress
import com.tencent.calvaza.util.WRLog

suspend fun WRAudioUtils.playReviewProgress(data: PlayItemWithProgress, failAction: (() -> Unit)?) {
    try {
        // An item that is not a review item fails this cast and takes the same failure path.
        val item = (data as ReviewPlayItemWithProgress).item
        WRAudioUtils.createMpPlayAction(
            bookId = item.bookId,
            reviewId = item.reviewId,
            posInChar = data.progress.chapterPos,
            mpListType = item.mpListType
        )
    } catch (exp: Throwable) {
        WRLog.log(
            Log.WARN,
            "createAudioContextAndPlay",
            "play mp Failed ",
            exp
        )
        failAction?.run {
            invokeOnMain(this)
        }
    }
}
