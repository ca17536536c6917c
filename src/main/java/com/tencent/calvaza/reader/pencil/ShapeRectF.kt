/*
 * Extends RectF with operations to grow, measure, classify and scale the bounding boxes of drawn
 * shapes.
 */
package com.tencent.calvaza.reader.pencil

import android.graphics.RectF
import com.tencent.calvaza.reader.font.FontSizeService
import kotlin.math.abs
import kotlin.math.sqrt

class ShapeRectF : RectF() {

    /**
     * Returns the vertical span that the union of both rects would have, without changing either
     * rect.
     */
    fun afterAppendHeight(shape: ShapeRectF): Float {
        val top = if (shape.top < this.top) shape.top else this.top
        val bottom = if (shape.bottom > this.bottom) shape.bottom else this.bottom
        return bottom - top
    }

    /**
     * Each axis updates at most one edge, which holds only while left <= right and top <= bottom.
     * For example, with a rect from 0 to 10, x = -5 sets left to -5.
     */
    fun append(x: Float, y: Float) {
        when {
            x < left -> left = x
            x > right -> right = x
        }

        when {
            y < top -> top = y
            y > bottom -> bottom = y
        }
    }

    fun append(shape: ShapeRectF) {
        if (shape.left < left) left = shape.left
        if (shape.right > right) right = shape.right
        if (shape.top < top) top = shape.top
        if (shape.bottom > bottom) bottom = shape.bottom
    }

    fun area(): Float = width() * height()

    fun distanceBetweenRectF(rect2: ShapeRectF): Float {
        // If either rect contains the other, the result is -1. Otherwise it returns the larger
        // axis gap: this.right 10 and rect2.left 15 with overlapping rows gives 5, and partly
        // overlapping rects give 0.
        if (rect2.contains(this) || this.contains(rect2)) {
            return -1f
        } else {
            var overlapX = 0f
            var overlapY = 0f
            if (this.right < rect2.left) {
                overlapX = rect2.left - this.right
            } else if (rect2.right < this.left) {
                overlapX = this.left - rect2.right
            }

            if (this.bottom < rect2.top) {
                overlapY = rect2.top - this.bottom
            } else if (rect2.bottom < this.top) {
                overlapY = this.top - rect2.bottom
            }
            return maxOf(overlapX, overlapY)
        }
    }

    fun distanceToPoint(x: Float, y: Float): Float {
        val rect = this
        if (rect.contains(x, y)) {
            return 0f
        }
        var dx = 0f
        var dy = 0f
        when {
            x < rect.left -> {
                dx = rect.left - x
            }
            x > rect.right -> {
                dx = x - rect.right
            }
        }

        when {
            y < rect.top -> {
                dy = rect.top - y
            }
            y > rect.bottom -> {
                dy = y - rect.bottom
            }
        }
        // Gives the Euclidean distance to the nearest edge or corner. For a rect from 0 to 10 on
        // both axes and point (13, 14), dx is 3, dy is 4 and the result is 5.
        return sqrt((dx * dx + dy * dy).toDouble()).toFloat()
    }

    fun isLine(): Boolean {
        // Takes the font size for the current level, or the first size if the level is out of
        // range, subtracts 22 and floors the result at 0. A size of 30 gives 8, so the height
        // limit is 62 and the minimum width is 160.4. If the lookup throws, 22 is used and the
        // result becomes 0.
        var minTextSize = try {
            // 下划线适应字体变化与划线类似
            FontSizeService.READER_FONT_SP_SIZES.getOrNull(FullScreenHandWritingView.fontSizeLevel) ?: FontSizeService.READER_FONT_SP_SIZES[0]
        } catch (t: Throwable) {
            22f
        } - 22
        minTextSize = minTextSize.coerceAtLeast(0f)
        return height() <= 50f + 1.5f * minTextSize && width() >= 150f + 1.3f * minTextSize
    }

    fun isPoint(): Boolean {
        return !realEmpty() && abs(right - left) < 7 && abs(bottom - top) < 7
    }

    /**
     * Unlike RectF.isEmpty, which tests width and height, this is true only when all four edges
     * are exactly zero.
     */
    fun realEmpty(): Boolean {
        return left == 0f && right == 0f && top == 0f && bottom == 0f
    }

    // 在自身上做尺寸更改
    fun scale(x: Float, y: Float) {
        val r = this
        val width = width()
        val height = height()
        r.right = r.left + width * x
        r.bottom = r.top + height * y
    }

    // 以某点为中心，放大当前rect
    fun scaleByParent(xRatio: Float, yRatio: Float, parentX: Float, parentY: Float) {
        val width = width()
        val height = height()

        // Moves the edges away from the pivot by the ratio and then scales the size. With left 10,
        // pivot 0, ratio 2 and width 5, left becomes 20 and right becomes 30.
        left = parentX + (left - parentX) * xRatio
        top = parentY + (top - parentY) * yRatio

        right = left + width * xRatio
        bottom = top + height * yRatio
    }
}
