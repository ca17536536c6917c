/*
 * Turns an elapsed playback time into a character position relative to a reading point, and finds
 * neighbouring chapter uids. Both position methods first look up the book's TTS speed, so the same
 * elapsed time maps to a different character count as speed changes.
 */
package com.tencent.calvaza.lecture.tools

import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.kvDomain.generate.KVPlayRecord
import com.tencent.calvaza.tts.TTSPlayer
import com.tencent.calvaza.tts.model.timeToWorld
import kotlin.math.max

object Tools {
    /**
     * 获取逻辑位置。
     *
     * 如果 chapterUid 和正在阅读的不匹配而无法获取当前的 charPos，返回 null。
     */
    fun getRelatedPosInChar(chapterUid: Int, isNotChinese: Boolean, elapsed: Int, foreword: Boolean): Int? {
        val player = AudioPlayService.getCurAudioPlayer() as? TTSPlayer ?: return null
        val progress = player.progress ?: return null
        // A player on another chapter would give a position in the wrong chapter, so null is
        // returned instead.
        if (progress.chapterUid != chapterUid) {
            return null
        }
        val (speed, _) = TTSService.blockingGetTTSSpeed(progress.bookId, null)

        val posInChar = timeToWorld(elapsed, speed, isNotChinese)
        return if (foreword) {
            progress.chapterPosInChar + posInChar
        } else {
            // Going back is clamped at 0, so rewinding past the start lands on the first
            // character; going forward is not capped.
            max(0, progress.chapterPosInChar - posInChar)
        }
    }

    suspend fun getRelatedPosInChar(bookId: String, reviewId: String, mpListType: MpListType?, elapsed: Int, foreword: Boolean): Int {
        val (speed, _) = TTSService.getTTSSpeed(bookId, mpListType)
        // isNotChinese is fixed to false here, and the base position comes from the stored play
        // record rather than the live player.
        val posInChar = timeToWorld(elapsed, speed, false)
        val playRecord = KVPlayRecord(bookId, reviewId)
        return if (foreword) {
            playRecord.posInChar + posInChar
        } else {
            max(0, playRecord.posInChar - posInChar)
        }
    }

    enum class ChapterRelation { PREV, NEXT }

    /**
     * The uid of the chapter before or after [chapterUid], chapter uids running 1..[allCount];
     * null past either end, or while the chapter list is not loaded ([allCount] 0).
     */
    fun findRelatedChapter(relation: ChapterRelation, chapterUid: Int, allCount: Int): Int? {
        val uid = when (relation) {
            ChapterRelation.NEXT -> chapterUid + 1
            ChapterRelation.PREV -> chapterUid - 1
        }
        // With allCount 10, NEXT from 10 gives 11 and PREV from 1 gives 0, and both return null.
        return if (uid in 1..allCount) uid else null
    }
}
