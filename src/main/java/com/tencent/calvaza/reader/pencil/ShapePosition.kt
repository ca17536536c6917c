/*
 * Pairs a left and a right CornerInformation with a constant offset-percent limit.
 */
package com.tencent.calvaza.reader.pencil

class ShapePosition {
    var leftCornerInfo: CornerInformation = CornerInformation()
    var rightCornerInfo: CornerInformation = CornerInformation()

    companion object {
        const val MAX_OFFSET_PERCENT = 3.5f
    }
}
