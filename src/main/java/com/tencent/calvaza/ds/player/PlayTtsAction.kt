/*
 * Starts text-to-speech playback for one chapter of a book.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.audio.WRAudioUtils

internal suspend fun playTtsAction(bookId: String, chapterUid: String) {
    WRAudioUtils.createTtsPlayAction(bookId, chapterUid)
}
