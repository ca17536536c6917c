/*
 * Each invoke constructs and returns a new TTSBookPlayer.
 */
package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.tts.TTSBookPlayer

internal object TtsBookPlayerFactory : Function0<TTSBookPlayer> {
    override fun invoke(): TTSBookPlayer {
        return TTSBookPlayer()
    }
}
