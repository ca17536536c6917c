/*
 * Stores one stroke's points and bounds; init seeds the bounds as a point-sized box, then each add
 * appends a point to both.
 */
package com.tencent.calvaza.reader.pencil

class HandWriteLine {
    var rect: ShapeRectF = ShapeRectF()
    var pointList: MutableList<Point> = mutableListOf()
    fun add(x: Float, y: Float) {
        pointList.add(Point(x, y))
        rect.append(x, y)
    }
    fun init(x: Float, y: Float) {
        pointList.add(Point(x, y))
        rect.set(x, y, x, y)
    }
}
