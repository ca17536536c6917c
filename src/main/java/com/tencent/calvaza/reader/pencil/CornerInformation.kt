package com.tencent.calvaza.reader.pencil

/**
 * Where one corner of a hand-written shape is anchored in the text: the chapter and data position
 * of the anchor character, its text (abstract) and surrounding text (contextAbstract), and the
 * shape corner's offset from that character, in px and as a fraction of the character's size.
 * Stored with the shape, so every field has a default for older records.
 */
class CornerInformation {
    var chapterUid: Int = 0
    var dataPos: Int = 0
    var abstract: String? = null
    var contextAbstract: String? = null
    var topOffsetX: Int = 0
    var topOffsetY: Int = 0
    var bottomOffsetY: Int = 0
    var topOffsetXPercent: Float = 0f
    var topOffsetYPercent: Float = 0f
    var bottomOffsetYPercent: Float = 0f

    /**
     * True while nothing was recorded for this corner (a shape anchored by one corner only
     * leaves the other empty).
     */
    fun isEmpty(): Boolean {
        return chapterUid == 0 && dataPos == 0 && abstract == null && contextAbstract == null
    }
}
