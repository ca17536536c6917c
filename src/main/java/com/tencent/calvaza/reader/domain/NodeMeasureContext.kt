/*
 * Keeps one TextPaint per Typeface, so measuring text reuses a paint instead of building a new one
 * for each call. A null typeface gets a single default paint, created the first time it is needed.
 */
package com.tencent.calvaza.reader.domain

import android.graphics.Typeface
import android.text.TextPaint
import androidx.compose.runtime.internal.StabilityInferred
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

@StabilityInferred(parameters = 0)
class NodeMeasureContext(val isEn: Boolean) {

    companion object {
        private const val TAG = "NodeMeasureContext"

        private val ID_REF = AtomicInteger()
    }

    /**
     * Ids start at 1 and rise across all instances, because the shared counter is incremented
     * before it is read.
     */
    private val id: Int = ID_REF.incrementAndGet()

    private val textPaintMap: HashMap<Typeface, TextPaint> = HashMap()

    private val defaultTextPaint: TextPaint by lazy {
        TextPaint()
    }

    /**
     * On a miss a new paint is created, given the typeface and stored, so later calls with the
     * same typeface return that same object.
     */
    fun getTextPaint(typeface: Typeface?): TextPaint {
        if (typeface == null) {
            return defaultTextPaint
        } else {
            val textPaint = textPaintMap[typeface]
            return textPaint ?: TextPaint().also { textPaint ->
                textPaint.typeface = typeface
                textPaintMap[typeface] = textPaint
            }
        }
    }
}
