/*
 * Saves TTS playback for a review as a KVPlayRecord with fractional progress, character position
 * and text length. When the item has no length, the length is computed from the review's texts and
 * written back onto the item.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.mp.getTextLength
import com.tencent.calvaza.kvDomain.generate.KVPlayRecord

internal object MpTtsAudioKeyExpand {
/**
 * 保存播放进度，并记录文本长度
 */
suspend fun saveRecord(
    bookId: String,
    reviewId: String,
    currentMs: Int,
    item: AudioItem
) {
    val newRecord = KVPlayRecord(bookId = bookId, key = reviewId)
    // Progress is a fraction of duration, for example 30000 ms of 120000 gives 0.25.
    val newProgress = currentMs.toFloat() / item.duration.toFloat()
    newRecord.progress = newProgress
    newRecord.posInChar = item.chapterPosInChar
    if (item.contentLength > 0) {
        newRecord.contentLength = item.contentLength
        newRecord.update()
        return
    }
    // 没有长度时取文本内容计算
    val mpTexts = MpService.getMpTexts(reviewId)
    // Missing texts store 0 and leave the item's length unset, so the lookup runs again on the
    // next save.
    val textLength = if (mpTexts != null) {
        val textLength = mpTexts.getTextLength()
        item.contentLength = textLength
        textLength
    } else 0
    newRecord.contentLength = textLength
    newRecord.update()
}
}
