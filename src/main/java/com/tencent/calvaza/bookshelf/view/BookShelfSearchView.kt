/*
 * Frame layout for the bookshelf search bar that pads itself on creation: shared horizontal
 * content padding at both sides, 10dp above and below.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.util.AttributeSet
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui._QMUIFrameLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

class BookShelfSearchView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null) : _QMUIFrameLayout(context, attrs) {

    init {
        context.run {
            dimen(R.dimen.content_padding_horizontal).also {
                // dimen and dip both return pixels, as setPadding expects, in left, top, right,
                // bottom order.
                setPadding(it, dip(10), it, dip(10))
            }
        }
    }
}
