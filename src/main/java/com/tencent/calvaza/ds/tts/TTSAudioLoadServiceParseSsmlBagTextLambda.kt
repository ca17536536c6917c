/*
 * Maps each SSML segment of a bag to speakable text. Plain text segments pass through unchanged.
 * Replace segments hold html offsets relative to startHtml; these are mapped through
 * chapterIndex.html2txt to a slice of chapterContent, which is then escaped. lastSsmlEndHtml and
 * lastSsmlEnd are shared Refs carried from one call to the next, so the overlap adjustment only
 * holds when segments are invoked in order.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.model.customize.Anchor
import com.tencent.calvaza.reader.parser.epub.HTMLTags
import com.tencent.calvaza.storage.ChapterIndexInterface
import kotlin.jvm.internal.Ref

internal class TTSAudioLoadServiceParseSsmlBagTextLambda(
    private val startHtml: Int,
    private val endHtml: Int,
    private val chapterIndex: ChapterIndexInterface,
    private val chapterContent: String,
    private val lastSsmlEndHtml: Ref.IntRef,
    private val lastSsmlEnd: Ref.IntRef,
    private val jumpAnchors: MutableList<Anchor>,
    private val searchStart: Int
) : Function1<SSMLContent, CharSequence> {
    public operator override fun invoke(it: SSMLContent): CharSequence {
        val content: String = when(it) {
            is TextSSMLContent -> {
                it.content
            }
            is ReplaceSSMLContent -> {
                val newStart = startHtml + it.start
                val newEnd = startHtml + it.end
                // Only the end is checked against endHtml, and a bad segment throws to the caller.
                if (newEnd > this.endHtml) {
                    throw IndexOutOfBoundsException("wrong end ssml pos ${it.end} out of [$startHtml:$endHtml]")
                }
                // Keep the text start past the previous segment's end when the html start moved forward
                val adjustedStart = chapterIndex.html2txt(newStart).let {
                    if (it <= lastSsmlEnd.element && lastSsmlEndHtml.element < newStart) lastSsmlEnd.element + 1 else it
                }
                // The text end is raised to at least searchStart, or one past it when the html
                // range is non-empty; e.g. html2txt giving 40 with searchStart 50 and newEnd >
                // newStart yields 51.
                val chapterIndex1 = chapterIndex.html2txt(newEnd).let {
                    if (it > searchStart) it else if(newEnd > newStart) searchStart + 1 else searchStart
                }
                // The end index is inclusive, hence the +1, clamped to the content length.
                val tmpStr = chapterContent.substring(adjustedStart, Math.min(chapterIndex1 + 1, chapterContent.length))
                lastSsmlEndHtml.element = newEnd
                lastSsmlEnd.element = chapterIndex1
                TTSAudioLoadService.ttsLogger.debug("TTSAudioLoadService", "parseSsmlBagText: ssml divide [${it.start}-${it.end}] [$newStart-$newEnd] [$adjustedStart-$chapterIndex1] $tmpStr")
                val tmpStr1 = TTSAudioLoadService.skipJumpAnchors(anchors = jumpAnchors, start = newStart, end = newEnd, text = tmpStr, remove = false).trim().toString()
                // Strip unspeakable characters and media placeholders, then escape for SSML
                tmpStr1.replace(Regex("['\"©®™\r\t]"), "").replace(HTMLTags.getImageReplacement(), "").replace(HTMLTags.getVideoReplacement(), "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            }
        }

        return content
    }
}
