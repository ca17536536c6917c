package com.tencent.calvaza.tts.domain

/**
 * Token wrapper; loadTTSAudio itself takes the token as a plain String.
 */
class WXTTSToken {
    var token: String = ""
}
