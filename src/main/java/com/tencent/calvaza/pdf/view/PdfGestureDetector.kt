/*
 * Specializes the reader gesture detector for PDF pages: constructor arguments pass straight
 * through, with double-tap detection off by default.
 */
package com.tencent.calvaza.pdf.view

import android.content.Context

import com.tencent.calvaza.reader.container.view.ReaderGestureDetector

class PdfGestureDetector @JvmOverloads constructor(context: Context?,
                                                   tag: String?,
                                                   detectDoubleTap: Boolean = false) : ReaderGestureDetector(context, tag, detectDoubleTap) {
    /**
     * Clears only the inherited handled flag and does not call the parent's version.
     */
    override fun resetTouch() {
        mHandled = false
    }

}
