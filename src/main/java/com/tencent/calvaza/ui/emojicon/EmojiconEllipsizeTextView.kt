/*
 * Rechecks the text after normal measuring: when the width, the truncate count and the layout are
 * all present and isOutOfBounds reports overflow, adjustEllipsizeEndText reworks the ending.
 */
package com.tencent.calvaza.ui.emojicon

import android.content.Context
import android.text.Layout

class EmojiconEllipsizeTextView(context: Context) : EmojiconTextView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (0 == measuredWidth || 0 == getTruncateExceptCharCount()) {
            return
        }
        val layout: Layout = layout ?: return
        if (isOutOfBounds(layout, widthMeasureSpec)) {
            adjustEllipsizeEndText(layout)
        }
    }

}
