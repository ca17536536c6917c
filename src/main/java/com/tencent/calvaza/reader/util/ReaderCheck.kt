/*
 * Decides whether an image is wider than one and a half reference characters at the reader's
 * current text size. The check measures with a single shared Paint, which is switched to the
 * system default font on each call.
 */
package com.tencent.calvaza.reader.util

import android.graphics.Paint
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.reader.layout.PaintManager
import moai.io.Caches

class ReaderCheck {
    companion object {
        var checkPaint = Paint()
        var tag = 0
        @JvmStatic
        fun checkImgWidthException(imgWidth: Int, isEn: Boolean): Boolean {
            checkPaint.typeface = FontTypeManager.getInstance().getSystemDefaultFont()
            checkPaint.textSize = PaintManager.textPaint(isEn).textSize
            val width: Float = Caches.measureText(checkPaint, '我').toFloat()
            // E.g. a 20px glyph gives a 30px threshold, so a 30px image returns false and a 31px
            // image returns true.
            return (imgWidth > width * 1.5)
        }
        @JvmStatic
        fun enterReader(bookId: String) {
            tag = 0
        }
    }
}
