/*
 * An edit text that lets a caller supply a context menu when the platform does not show one. Each
 * showContextMenu override first tries the superclass and calls onShowContextMenu only when that
 * returns false. The overall result is false if the callback is unset.
 */
package com.tencent.calvaza.reader.container.view

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class ContextMenuEditText: AppCompatEditText {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var onShowContextMenu: ((x: Float, y: Float) -> Boolean)? = null

    /**
     * The positioned showContextMenu(x, y) exists only from API 24, so the annotation limits this
     * override to that level.
     */
    @TargetApi(Build.VERSION_CODES.N)
    override fun showContextMenu(x: Float, y: Float): Boolean {
        if (super.showContextMenu(x, y)) {
            return true
        }
        return onShowContextMenu?.invoke(x, y) ?: false
    }

    override fun showContextMenu(): Boolean {
        if (super.showContextMenu()) {
            return true
        }
        // The no-argument variant has no touch point, so it passes NaN for both coordinates. A
        // callback can test for NaN to place the menu itself.
        return onShowContextMenu?.invoke(Float.NaN, Float.NaN) ?: false
    }
}

/** The call form of [ContextMenuEditText.onShowContextMenu], as `setOnShowContextMenu { x, y -> ... }`. */
fun ContextMenuEditText.setOnShowContextMenu(onShowContextMenu: ((x: Float, y: Float) -> Boolean)?) {
    this.onShowContextMenu = onShowContextMenu
}
