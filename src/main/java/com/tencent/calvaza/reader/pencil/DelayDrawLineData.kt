package com.tencent.calvaza.reader.pencil

/**
 * A line of a shape whose drawing is put off: it lies at topY, from startX to endX, over the
 * data positions dataPosStart..dataPosEnd. The caller sorts the queued lines (by topY, see
 * DelayDrawLineTopYComparator) and then runs drawAction with the start and end x it settles on.
 */
class DelayDrawLineData {
    var topY: Float = 0f
    var startX: Float = 0f
    var endX: Float = 0f
    var dataPosStart: Int = 0
    var dataPosEnd: Int = 0
    var drawAction: ((Float, Float) -> Unit)? = null
}
