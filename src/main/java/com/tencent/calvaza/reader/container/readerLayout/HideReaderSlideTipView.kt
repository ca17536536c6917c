/*
 * Waits 200 ms without blocking the thread, then hides the bottom tip view when the receiver is
 * non-null.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.view.View
import com.tencent.calvaza.reader.container.view.ReaderBottomTipView
import kotlinx.coroutines.delay

suspend fun ReaderBottomTipView?.hideReaderSlideTipView() {
    delay(200L)
    this?.visibility = View.GONE
}
