package com.tencent.calvaza.reader.util.monitor

/**
 * One drawn element of a page as the coordinate check records it: its box in page coordinates
 * and its text (an image's src for images). The text form goes into the check's log lines.
 */
class CoordinateElement {
    var x: Int = 0
    var y: Int = 0
    var width: Int = 0
    var height: Int = 0
    var char: String = ""

    override fun toString(): String {
        return "CoordinateElement(x=$x, y=$y, width=$width, height=$height, char='$char')"
    }
}
