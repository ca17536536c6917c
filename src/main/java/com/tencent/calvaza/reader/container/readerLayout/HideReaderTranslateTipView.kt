/*
 * Suspends for 200 ms, then sets the translate tip view to GONE; a null receiver makes the call do
 * nothing after the wait.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.view.View
import com.tencent.calvaza.reader.container.view.ReaderTranslateTipView
import kotlinx.coroutines.delay

suspend fun ReaderTranslateTipView?.hideReaderTranslateTipView() {
    delay(200L)
    this?.visibility = View.GONE
}
