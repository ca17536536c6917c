/*
 * Describes one audio segment: its length, file name and sentence range strings.
 */
package com.tencent.calvaza.tts.domain

class SegInfo {
    var length: Int = 0
    var filename: String = ""
    var sentences: List<String> = emptyList()

}
