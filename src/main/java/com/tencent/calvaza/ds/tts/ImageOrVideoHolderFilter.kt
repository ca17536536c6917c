/*
 * Predicate that is true for text of exactly two chars whose first char matches the first char of
 * the image holder or the video holder.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.reader.parser.epub.HTMLTags

object ImageOrVideoHolderFilter: (TTSAudioLoadService.TextWithPos) -> Boolean {

    override fun invoke(it: TTSAudioLoadService.TextWithPos): Boolean {
        val chars = it.text.toCharArray()
        return chars.size == 2 && (chars[0] == HTMLTags.img.holder()[0] ||
                chars[0] == HTMLTags.video.holder()[0])
    }
}
