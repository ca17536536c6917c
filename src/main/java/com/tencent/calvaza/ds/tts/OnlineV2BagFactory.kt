/*
 * Builds a TTS bag from a v2 segment whose positions SegInfoPosMapper has already resolved. It
 * slices the inclusive text range from the chapter, cutting it at the content end with a warning.
 * Jump anchors and media placeholders are removed, and blank or separator-only text is skipped.
 * Both SSML XML variants are parsed against the same bounds, and the bag takes the next id from
 * the shared counter.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.tts.TTSAudioLoadService.SegInfoWithPos
import com.tencent.calvaza.model.customize.Anchor
import com.tencent.calvaza.reader.parser.epub.HTMLTags
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.wxtts.WXPlayerUtils
import kotlin.jvm.internal.Ref

/**
 * 线上 v2
 */
class OnlineV2BagFactory(
    private val chapterContent: String,
    private val jumpAnchors: MutableList<Anchor>,
    private val chapterIndex: ChapterIndexInterface,
    private val counter: Ref.IntRef,
    private val key: BookTTSAudioKey,
    private val prefixLength: Int,
    private val wordCount: Int,
    private val bookType: Int
) :
    (Int, SegInfoWithPos) -> TTSBookBag? {
    override fun invoke(index: Int, segInfo: SegInfoWithPos): TTSBookBag? {
        // Despite their names, txtBegin/txtEnd hold the HTML offsets and startPos/endPos hold the
        // text offsets, matching how the mapper fills htmlPos and pos.
        val (txtBegin, txtEnd) = segInfo.htmlPos
        val (startPos, endPos) = segInfo.pos
        // When endPos reaches the content length, the slice is cut at the end. For example, with
        // length 50, the range 45..52 takes 45..49.
        val sourceText = if (endPos < chapterContent.length) {
            chapterContent.substring(startPos, endPos + 1)
        } else {
            TTSAudioLoadService.ttsLogger.warn(
                "TTSAudioLoadService",
                "innerLoadOnlineV2: end pos over limit $segInfo " +
                    "[$startPos, $endPos] ${chapterContent.length}"
            )
            chapterContent.substring(startPos, chapterContent.length)
        }
        // Anchors are removed by HTML position on the raw slice, then the result is trimmed before
        // placeholders are stripped.
        val realText = TTSAudioLoadService.skipJumpAnchors(jumpAnchors, txtBegin, txtEnd, sourceText).trim()
        var text = realText.replace(HTMLTags.getImageReplacement(), "").replace(HTMLTags.getVideoReplacement(), "")
        if (text.isBlank()) return null
        if (WXPlayerUtils.checkAllSeparator(text)) return null

        // Both parses share the text start, the HTML bounds and the anchors, so the two results
        // line up with the same text.
        var ssml = TTSAudioLoadService.parseSsmlBagText(startPos, txtBegin, txtEnd, segInfo.ssmlXml, chapterIndex, chapterContent, jumpAnchors)
        val mySsml = TTSAudioLoadService.parseSsmlBagText(startPos, txtBegin, txtEnd, segInfo.mySsmlXml, chapterIndex, chapterContent, jumpAnchors)

        TTSAudioLoadService.ttsLogger.debug(
            "TTSAudioLoadService",
            "innerLoadOnlineV2: ${counter.element} $startPos-$endPos, " +
                "sentence:$segInfo, len=${text.length} c:${with(TTSAudioLoadService) { text.briefForLog }} ssml:$ssml"
        )

        if (segInfo.mySsmlXml != null) {
            TTSAudioLoadService.ttsLogger.debug(
                "TTSAudioLoadService",
                "innerLoadOnlineV2: ${counter.element} mySsml:$mySsml"
            )
        }

        // The original length is the untrimmed slice length, so it reflects any truncation above.
        // The parsed SSML goes into the later slots instead of the range list.
        return TTSAudioLoadService.generateBookTTSBag(
            key,
            counter.element++,
            true,
            text.trim(),
            segInfo.type,
            null,
            startPos,
            prefixLength + startPos,
            sourceText.length,
            wordCount,
            bookType,
            index + 1,
            ssml,
            mySsml,
            segInfo.hash,
            null,
            false,
            0
        ).apply {
            // Past the content end getOrNull yields null, so the bag is not marked complete.
            completeSentence = chapterContent.getOrNull(endPos + 1) == '\n'
        }
    }

}
