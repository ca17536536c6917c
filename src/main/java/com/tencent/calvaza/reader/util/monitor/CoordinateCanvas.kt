/*
 * Mirrors save, restore, translate and setMatrix onto a Canvas while keeping an integer
 * translation in baseX and baseY, counted from the latest save.
 */
package com.tencent.calvaza.reader.util.monitor

import android.graphics.Canvas
import android.graphics.Matrix
import java.util.Stack

class CoordinateCanvas(var canvas: Canvas) {
    var baseX = 0
    var baseY = 0
    private var coordinateStack = Stack<Pair<Int, Int>>()

    private fun reset() {
        baseX = 0
        baseY = 0
    }

    fun getMatrix(): Matrix = canvas.matrix

    fun getSaveCount(): Int = canvas.saveCount

    fun restore() {
        canvas.restore()
        if (coordinateStack.size > 0) {
            val pop = coordinateStack.pop()
            baseX = pop.first
            baseY = pop.second
        }
    }

    fun restoreToCount(count: Int) {
        canvas.restoreToCount(count)
        // Pops every stacked pair whatever count is, leaving the base from the earliest
        // outstanding save.
        while (coordinateStack.size > 0) {
            val pop = coordinateStack.pop()
            baseX = pop.first
            baseY = pop.second
        }
    }

    @Suppress("DEPRECATION")
    fun save(): Int {
        val save = canvas.save()
        // Stacks then zeroes the base, so later translates count from this save until restore pops
        // it back.
        coordinateStack.push(Pair(baseX, baseY))
        reset()
        return save
    }

    fun setMatrix(matrix: Matrix) {
        canvas.setMatrix(matrix)
        val value = FloatArray(9)
        matrix.getValues(value)
        // Values 2 and 5 of the Matrix array are the x and y translation; scale and skew are
        // dropped.
        baseX = value[2].toInt()
        baseY = value[5].toInt()
    }

    fun translate(dx: Float, dy: Float) {
        canvas.translate(dx, dy)
        // Truncates per call: two translate(0.6f, 0f) calls move the Canvas 1.2 px but leave baseX
        // at 0.
        baseX += dx.toInt()
        baseY += dy.toInt()
    }
}
