/*
 * Turns each line into a positioned text, moving a shared running position forward and blanking
 * text that the CSS and the translate mode mark as not to be read. The caller's IntRef is shared
 * state. Each call reads it as the line's start and then adds the line length, so lines must be
 * passed in document order and only once. Jump anchors inside the line's span are skipped, and the
 * CSS map is moved to the line's start before display and translate are read.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.model.customize.Anchor
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.reader.parser.css.CSSMap
import kotlin.jvm.internal.Ref

class LineToTextWithPos(
    private val pos: Ref.IntRef,
    private val jumpAnchors: MutableList<Anchor>,
    private val cssMap: CSSMap? ,
    private val translateMode: TranslateMode
): (String) -> TTSAudioLoadService.TextWithPos {

    override fun invoke(line: String): TTSAudioLoadService.TextWithPos {
        val currentPos = pos.element
        // After this bump the line spans currentPos to pos.element - 1 inclusive. For example,
        // start 100 with length 10 covers 100..109.
        pos.element += line.length
        val text = TTSAudioLoadService.skipJumpAnchors(jumpAnchors, currentPos, pos.element - 1, line)
        if (cssMap != null) {
            // This runs before the two lookups below, so they read the map after it has moved to
            // this line's start.
            cssMap.moveTo(currentPos, 1)
        }
        val wrTranslate = getWrTranslate(cssMap)
        val display = getDisplay(cssMap)
        // Translate modes are checked before display. Hide mode blanks text marked simplified, and
        // show mode blanks text marked traditional. Only outside these modes does display none
        // blank text, and only text not marked foreign. A blanked line still gives an entry at
        // currentPos, so positions stay continuous.
        return when {
            translateMode == TranslateMode.TRADITION_HIDE_TRANSLATE -> if (wrTranslate == CSS.WrTranslate.SIMPLIFIED) {
                TTSAudioLoadService.parseTextWithPos(currentPos, "", wrTranslate)
            } else {
                TTSAudioLoadService.parseTextWithPos(currentPos, text, wrTranslate)
            }
            translateMode == TranslateMode.TRADITION_SHOW_TRANSLATE -> if (wrTranslate == CSS.WrTranslate.TRADITIONAL) {
                TTSAudioLoadService.parseTextWithPos(currentPos, "", wrTranslate)
            } else {
                TTSAudioLoadService.parseTextWithPos(currentPos, text, wrTranslate)
            }
            display == CSS.Display.NONE && wrTranslate != CSS.WrTranslate.FOREIGN ->
                TTSAudioLoadService.parseTextWithPos(currentPos, "", wrTranslate)
            else -> TTSAudioLoadService.parseTextWithPos(currentPos, text, wrTranslate)
        }
    }

    /**
     * Returns null without a CSS map. The cast expects the display property to hold a CSS.Display
     * or null.
     */
    private fun getDisplay(cssMap: CSSMap?): CSS.Display? {
        return if (cssMap != null) {
            cssMap.get(CSS.Layout.DISPLAY) as CSS.Display?
        } else {
            null
        }
    }


    private fun getWrTranslate(cssMap: CSSMap?): CSS.WrTranslate? {
        return if (cssMap != null) {
            cssMap.wrTranslate
        } else {
            null
        }
    }
}
