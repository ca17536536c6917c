/*
 * Creates a new search view on each invoke with a 20 dp corner radius, starting as GONE so the
 * caller decides when it appears.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.content.Context
import android.view.View

import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.reader.container.view.ReaderSearchView

private class ReaderLayoutMReaderSearchView2(private val context: Context) : Function0<ReaderSearchView> {

    override fun invoke(): ReaderSearchView = ReaderSearchView(context).apply {
        setRadius(dip(20), 3)
        visibility = View.GONE
    }

}
