/*
 * Builds AudioItems for TTS playback of chapters and tells whether a book is the one being read
 * aloud. createAudioItem sizes the item from the TTS speed and a word count, then fills in
 * chapter, position and titles; isPlayTTS reads the global player state.
 */
package com.tencent.calvaza.lecture.tools.play

import com.tencent.calvaza.audio.AudioFileType
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.lecture.audio.TTSAudioIterator
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.tts.model.worldToTime
import com.tencent.calvaza.tts.TTSProxy

object TTSPlay: TTSProxy {
    /**
     * 通过 chapter 和 bookId 创建 AudioItem。
     *
     * - 注意：该方法不会负责下载 chapter 的内容，只负责根据现有信息返回 AudioItem 对象。
     *
     * @param chapter 目标章节
     * @param posInChar 该章节内正在阅读的位置信息。
     */
    @Suppress("NAME_SHADOWING")
    fun createAudioItem(chapter: Chapter, bookId: String, bookTitle: String, posInChar: Int = 0, lectureTips: String = ""): AudioItem {
        val (speed, _) = TTSService.blockingGetTTSSpeed(bookId, null)
        val dbChapter = BookStorage.getChapter(bookId, chapter.chapterUid)
        // A positive stored word count wins; otherwise the passed chapter's count is used, so
        // stored 0 and passed 3200 gives 3200.
        val wordCount = if (dbChapter != null && dbChapter.wordCount > 0) dbChapter.wordCount else chapter.wordCount

        // True only for a non-blank title with no CJK ideographs in U+4E00 to U+9FA5 and no
        // digits; a null title gives false. The flag goes to worldToTime.
        val goodFlag = chapter.title?.let { title ->
            title.isNotBlank() && title.none { it in '\u4e00'..'\u9fa5' } && title.none{ it.isDigit() }
        } ?: false

        return AudioItem(chapter.id.toString(), worldToTime(wordCount, speed, goodFlag).toLong(), AudioFileType.Silk, "").apply {
            this.chapter = chapter
            this.bookId = bookId
            this.lectureTips = lectureTips
            this.chapterPosInChar = posInChar

            // A null or empty title falls back to a label built from chapterIdx.
            this.title = if (chapter.title.isNullOrEmpty()) {
                "第${chapter.chapterIdx}章"
            } else {
                chapter.title ?: ""
            }
            this.subTitle = "《$bookTitle》"
        }
    }


    /**
     * 判断该 bookId 是否正在通过 TTS 播放。
     */
    fun isPlayTTS(bookId: String): Boolean {
        val hasAudioPlay = AudioPlayService.isGlobalPlaying()
        val audioItem = AudioPlayService.getCurrentAudioItem()
        val audioIter = AudioPlayService.getCurAudioIter()

        // Needs active playback, a current item with a chapter, and a TTSAudioIterator whose book
        // has this bookId.
        return hasAudioPlay
                && audioItem != null
                && (audioIter is TTSAudioIterator && audioIter.book.bookId == bookId)
                && audioItem.chapter != null
    }
}
