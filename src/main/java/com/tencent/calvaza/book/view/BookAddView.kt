/*
 * A FrameLayout that inflates book_add_layout into itself, with child clipping turned off.
 */
package com.tencent.calvaza.book.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.tencent.calvaza.eink.R

class BookAddView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        // With both clip flags off, children can draw over the padding and past the bounds.
        clipToPadding = false
        clipChildren = false
        LayoutInflater.from(context).inflate(R.layout.book_add_layout, this, true)
    }

}
