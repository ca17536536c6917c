/*
 * Resolves a segment's HTML offsets into chapter text positions and returns both pairs, or null
 * with a warning. TXT chapters use the non-null mapping. Other chapters use the nullable one, and
 * a null from it drops the segment. Reversed ranges and starts at or beyond the content length are
 * also dropped.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.tts.TTSAudioLoadService.SegInfoWithPos
import com.tencent.calvaza.storage.ChapterIndexInterface

internal class SegInfoPosMapper(
    val isTxt: Boolean,
    val chapterIndex: ChapterIndexInterface,
    val chapterContent: String
) : (SegInfo) -> SegInfoWithPos? {
    override fun invoke(segInfo: SegInfo): SegInfoWithPos? {
        val startPos = segInfo.offset + segInfo.start
        val endPos = segInfo.offset + segInfo.end
        val txtBegin = if (isTxt) chapterIndex.html2txt(startPos) else chapterIndex.html2txtNullable(startPos)
        val txtEnd = if (isTxt) chapterIndex.html2txt(endPos) else chapterIndex.html2txtNullable(endPos)
        return if (txtBegin != null && txtEnd != null) {
            if (txtBegin > txtEnd) {
                TTSAudioLoadService.ttsLogger.warn(
                    "TTSAudioLoadService",
                    "innerLoadOnlineV2: wrong pos $segInfo [$txtBegin, $txtEnd]"
                )
                return null
            }
            // Only the start is bounded here. For example, with content length 50, the range
            // 48..55 passes and is truncated later by the v2 factory.
            if (txtBegin < chapterContent.length) {
                // Both the text pair and the HTML pair are kept, because the factory slices text
                // with one and matches anchors and SSML with the other.
                SegInfoWithPos(
                    type = segInfo.type,
                    ssmlXml = segInfo.ssmlXml,
                    mySsmlXml = segInfo.mySsmlXml,
                    hash = segInfo.hash,
                    pos = Pair(txtBegin, txtEnd),
                    htmlPos = Pair(startPos, endPos),
                    isLocal = false
                )
            } else {
                TTSAudioLoadService.ttsLogger.warn(
                    "TTSAudioLoadService",
                    "innerLoadOnlineV2: size over limit $segInfo" +
                        " [$txtBegin, $txtEnd] ${chapterContent.length}"
                )
                null
            }
        } else {
            TTSAudioLoadService.ttsLogger.warn(
                "TTSAudioLoadService",
                "innerLoadOnlineV2: wrong pos $segInfo find no content"
            )
            null
        }
    }
}
