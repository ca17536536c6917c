package com.tencent.calvaza.feature.debug

import android.graphics.Canvas
import com.tencent.calvaza.reader.domain.DrawInfo
import com.tencent.calvaza.reader.domain.Paragraph

class ReadingGridOff : ReadingGrid {
    /**
     * Draws nothing, so Paragraph can call it on every draw whichever variant is active.
     */
    override fun showReadingGrid(p: Paragraph, c: Canvas, drawInfo: DrawInfo) {}
}
