/*
 * Callbacks for selection start, end and cancel, plus a long click that delivers a full Bitmap.
 */
package com.tencent.calvaza.reader.container.touch.selection

import android.graphics.Bitmap

interface SelectionListener {
    /**
     * 选择开始
     */
    fun onSelectionStart()

    /**
     * 选择结束
     */
    fun onSelectionEnd()

    /**
     * 取消选择
     */
    fun onSelectionCancel()

    fun onLongClickFullImage(bitmap: Bitmap)
}
