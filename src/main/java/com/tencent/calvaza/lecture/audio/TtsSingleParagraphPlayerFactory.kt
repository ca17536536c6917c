/*
 * Each invoke returns a newly constructed TTSSingleParagraphPlayer, so no instance is shared
 * between calls.
 */
package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.tts.TTSSingleParagraphPlayer

internal object TtsSingleParagraphPlayerFactory : Function0<TTSSingleParagraphPlayer> {
    override fun invoke(): TTSSingleParagraphPlayer {
        return TTSSingleParagraphPlayer()
    }
}
