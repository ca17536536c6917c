package com.tencent.calvaza.ui.imageview

import android.graphics.PointF
import android.view.MotionEvent
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A vector in the view plane, from [start] to [end], with its [length] and [angle] (radians, from
 * the x axis). The calculate methods bring one side up to date with the other: length and angle
 * from the points, or the end point from start, length and angle.
 */
class VectorF {
    @JvmField var angle = 0f
    @JvmField var length = 0f
    @JvmField val start = PointF()
    @JvmField val end = PointF()

    /** From the first pointer of [event] to its second. */
    fun set(event: MotionEvent) {
        start.x = event.getX(0)
        start.y = event.getY(0)
        end.x = event.getX(1)
        end.y = event.getY(1)
    }

    fun setStart(p: PointF) {
        start.x = p.x
        start.y = p.y
    }

    fun setEnd(p: PointF) {
        end.x = p.x
        end.y = p.y
    }

    fun calculateLength(): Float {
        val dx = end.x - start.x
        val dy = end.y - start.y
        length = sqrt(dx * dx + dy * dy)
        return length
    }

    fun calculateAngle(): Float {
        angle = atan2(end.y - start.y, end.x - start.x)
        return angle
    }

    fun calculateEndPoint() {
        end.x = (cos(angle.toDouble()) * length + start.x).toFloat()
        end.y = (sin(angle.toDouble()) * length + start.y).toFloat()
    }
}
