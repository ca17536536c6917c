/*
 * Passes bookId and toTranslate to WRAudioUtils.createTtsPlayAction, with the other arguments null
 * or zero.
 */
package com.tencent.calvaza.audio

internal suspend fun toggleTTSPlayTranslationTask(bookId: String, toTranslate: Boolean) {
    WRAudioUtils.createTtsPlayAction(bookId, null, null, 0, null, toTranslate, true)
}
