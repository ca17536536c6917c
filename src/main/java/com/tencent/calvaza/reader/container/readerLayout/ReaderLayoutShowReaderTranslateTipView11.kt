/*
 * Writes the stored margin into the given frame layout params, replacing whatever bottom margin
 * they held before.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.widget.FrameLayout

private class ReaderLayoutShowReaderTranslateTipView11(private val realBottomMargin: Int) : (FrameLayout.LayoutParams) -> Unit {

    override fun invoke(params: FrameLayout.LayoutParams) {
        params.bottomMargin = realBottomMargin
    }

}
