/*
 * Result of an audio upload: the audio id, the duration and the type.
 */
package com.tencent.calvaza.audio

class UploadAudioResult {
    var audioId: String? = null
    var duration: Long = 0
    var type: String? = null
}
