/*
 * Creates a best-mark action frame on each invoke, gives it the layout's action handler, and adds
 * it to the reading layout at full width and wrap-content height, held to the bottom edge by
 * gravity.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout

import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.calvaza.reader.container.view.ReaderBestMarkActionFrame

private class ReaderLayoutMReaderOnlyBestMarkFrame2(
    private val context: Context,
    private val layout: ReaderLayout
) : Function0<ReaderBestMarkActionFrame> {

    override fun invoke() = ReaderBestMarkActionFrame(context).apply {
        actionHandler = layout.mActionHandler
        layout.addViewToReadLayout(this, FrameLayout.LayoutParams(matchParent, wrapContent).apply { gravity = Gravity.BOTTOM })
    }

}
