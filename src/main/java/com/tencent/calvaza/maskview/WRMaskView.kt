/*
 * A plain View with the white_13 color resource as its background and no custom drawing or touch
 * handling.
 */
package com.tencent.calvaza.maskview

import com.tencent.calvaza.R
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat

class WRMaskView(context: Context) : View(context) {

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.white_13))
    }
}
