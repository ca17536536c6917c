/*
 * Base for bags that also expose their position in a queue.
 */
package com.tencent.calvaza.tts.model

import com.tencent.calvaza.ds.tts.TTSAudioKey

abstract class OrderedBag(key: TTSAudioKey, start: Int): TTSBag(key, start) {
    abstract val queueIndex: Int
}
