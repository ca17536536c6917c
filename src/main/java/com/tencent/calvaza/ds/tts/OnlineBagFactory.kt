/*
 * Builds a TTS bag from one online segment. Its HTML offsets (offset plus start/end) are mapped to
 * text positions through the chapter index, and the text is cut from the chapter content. Image
 * and video placeholders and jump anchors are removed, and the segment is dropped if the result is
 * blank or only separators. SSML ranges are rebased onto the segment's text start. Any exception
 * is logged and yields null, so one bad segment is skipped rather than failing the chapter.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.model.customize.Anchor
import com.tencent.calvaza.reader.parser.epub.HTMLTags
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.tts.model.SsmlRange
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.wxtts.WXPlayerUtils
import kotlin.jvm.internal.Ref
import kotlin.math.max

/**
 * 线上 v1
 */
class OnlineBagFactory(
    private val chapterIndex: ChapterIndexInterface,
    private val chapterContent: String,
    private val jumpAnchors: MutableList<Anchor>,
    private val counter: Ref.IntRef,
    private val key: BookTTSAudioKey,
    private val prefixLength: Int,
    private val wordCount: Int,
    private val bookType: Int,
) : (Int, SegInfo) -> TTSBookBag? {
    override fun invoke(index: Int, sentence: SegInfo): TTSBookBag? {
        val startPos = sentence.offset + sentence.start
        val endPos = sentence.offset + sentence.end
        val txtBegin = chapterIndex.html2txt(startPos)
        val txtEnd = chapterIndex.html2txt(endPos)
        return try {
            // txtEnd is inclusive, hence the +1. A range past the content end throws and lands in
            // the catch.
            var text = chapterContent.substring(txtBegin, txtEnd + 1)
            text = text.replace(HTMLTags.getImageReplacement(), "").replace(HTMLTags.getVideoReplacement(), "")
            val originText = text

            // Anchors are matched by HTML positions, not by the text positions.
            text = TTSAudioLoadService.skipJumpAnchors(jumpAnchors, startPos, endPos, originText)

            if (text.isBlank()) return null
            if (WXPlayerUtils.checkAllSeparator(text)) return null

            TTSAudioLoadService.ttsLogger.debug(
                "TTSAudioLoadService",
                "innerLoadOnline: ${counter.element} $txtBegin-$txtEnd, " +
                    "sentence:$sentence, len=${text.length} c:${with(TTSAudioLoadService) { text.briefForLog }}"
            )

            // Each range is shifted relative to txtBegin and clamped at 0. For example, a word at
            // text position 103 in a segment starting at 100 becomes 3.
            val ssml = sentence.ssmlSentence.map {
                SsmlRange(
                    max(chapterIndex.html2txt(it.start + sentence.offset) - txtBegin, 0),
                    max(chapterIndex.html2txt(it.end + sentence.offset) - txtBegin, 0),
                    it.pinyin,
                    it.word
                )
            }
            // The length passed is the inclusive source span, measured before trimming and
            // stripping; for example, 100..119 gives 20.
            TTSAudioLoadService.generateBookTTSBag(
                key,
                counter.element++,
                true,
                text.trim(),
                sentence.type,
                ssml,
                txtBegin,
                txtBegin + prefixLength,
                txtEnd - txtBegin + 1,
                wordCount,
                bookType,
                index + 1,
                null,
                null,
                sentence.hash,
                null,
                false,
                0
            ).apply {
                // The bag is complete when the character right after the segment is a newline,
                // meaning the segment ends a line.
                completeSentence = chapterContent.getOrNull(txtEnd + 1) == '\n'
            }
        } catch (e: Throwable) {
            TTSAudioLoadService.ttsLogger.warn("TTSAudioLoadService", "innerLoadOnline: occur error", e)
            null
        }
    }

}
