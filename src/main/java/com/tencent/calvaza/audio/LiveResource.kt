/*
 * Holds a live audio resource's URL, an integer type and a float gain.
 */
package com.tencent.calvaza.audio

class LiveResource {
    var url: String? = null
    var type: Int = 0
    var audioGain: Float = 0.toFloat()
}
