/*
 * Same settings as the first wrap-content variant, weight 0 and width wrapContent, applied to the
 * second child so it is sized by its own content.
 */
package com.tencent.calvaza.reader.container.pageview

import android.widget.LinearLayout
import org.jetbrains.anko.wrapContent

internal object NoteWrapContentLayoutParamsSecond : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(layoutParams: LinearLayout.LayoutParams) {
        layoutParams.apply {
            weight = 0f
            width = wrapContent
        }
    }
}
