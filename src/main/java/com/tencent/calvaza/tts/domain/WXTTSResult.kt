package com.tencent.calvaza.tts.domain

/**
 * Reply of WXTTSService.loadTTSAudio, carrying format, data and URL of the audio.
 */
class WXTTSResult {
    var baseResponse: BaseResponse = BaseResponse()
    var audio_format: String = ""

    var audio_data: String = ""

    var audio_url: String = ""
}
