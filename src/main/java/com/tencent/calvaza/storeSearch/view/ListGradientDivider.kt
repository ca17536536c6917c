/*
 * Draws a divider that fades from left to right, starting at the separator colour and ending fully
 * transparent.
 */
package com.tencent.calvaza.storeSearch.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.tencent.calvaza.WRApplicationContext
import com.tencent.weread.qr.R

class ListGradientDivider : GradientDrawable() {

    init {
        orientation = Orientation.LEFT_RIGHT
        colors = intArrayOf(ContextCompat.getColor(WRApplicationContext.sharedContext(), R.color.config_color_separator), Color.TRANSPARENT)
    }
    /**
     * Fixes the intrinsic height at 1, so a divider sized by it is one pixel tall.
     */
    override fun getIntrinsicHeight(): Int {
        return 1
    }
}
