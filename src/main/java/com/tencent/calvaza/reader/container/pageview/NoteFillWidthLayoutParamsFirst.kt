/*
 * Makes a LinearLayout child share leftover width by weight. With width 0 and weight 1, two such
 * siblings split the free space equally.
 */
package com.tencent.calvaza.reader.container.pageview

import android.widget.LinearLayout

internal object NoteFillWidthLayoutParamsFirst : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(layoutParams: LinearLayout.LayoutParams) {
        layoutParams.apply {
            weight = 1f
            width = 0
        }
    }
}
