/*
 * Resumes text-to-speech at the synced chapter and character offset. If starting fails, the sync
 * info and error are logged and a toast is shown.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.audio.WRAudioUtils
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.toastutil.Toasts

internal suspend fun syncProgressTts(bookId: String, syncInfo: WRAudioPlayerSyncInfo) {
    try {
        WRAudioUtils.createTtsPlayAction(
            bookId = bookId,
            chapterUid = syncInfo.chapterUid,
            posInChar = syncInfo.offset,
        )
    } catch (e: Throwable) {
        logger.warn("ReactNativePlayerCommandWizard", "syncProgress: tts play failed $syncInfo", e)
        // The exception stops here, so this toast is the only sign of failure the user gets.
        Toasts.s("播放失败，请检查网络")
    }
}
