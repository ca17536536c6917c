package com.tencent.calvaza.reader.pencil

/**
 * Mutable coordinate pair; the no-argument constructor leaves both values at -1.
 */
class Point() {
    var first: Float = -1f
    var second: Float = -1f

    constructor(x: Float, y: Float) : this() {
        first = x
        second = y
    }
}
