/*
 * Frame layout used as the catalog's handle line. Its draw overrides only call the parent and add
 * no drawing of their own.
 */
package com.tencent.calvaza.pdf

import android.content.Context
import android.graphics.Canvas
import com.qmuiteam.qmui.layout.QMUIFrameLayout

class PdfCatalogLineView(context: Context) : QMUIFrameLayout(context) {
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
    }
}
