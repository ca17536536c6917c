/*
 * Builds a new plain view on each invoke, filled with the mask colour and starting as GONE, so
 * whoever uses it must make it visible.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.tencent.qbar.R

private class ReaderLayoutMCatalogMaskView2(private val context: Context) : Function0<View> {

    override fun invoke(): View = View(context).apply {
        setBackgroundColor(ContextCompat.getColor(this.context, R.color.mask))
        visibility = View.GONE
    }

}
