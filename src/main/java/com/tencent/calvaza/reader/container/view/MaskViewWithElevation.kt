package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

/**
 * The dimming mask behind a reader panel: a translucent black view that is clickable (a tap on it
 * closes the panel, through its click listener) and can be raised by an elevation to sit above the
 * page but below the panel.
 */
class MaskViewWithElevation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    init {
        if (background == null) {
            setBackgroundColor(Color.argb(0x66, 0, 0, 0))
        }
        isClickable = true
    }
}
