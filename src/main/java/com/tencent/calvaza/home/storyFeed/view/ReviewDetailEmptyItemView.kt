/*
 * Centered text row used as an empty-state item, with a fixed height of 80dp.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.dip

class ReviewDetailEmptyItemView(context: Context, isShortVideoMode: Boolean = false, val fontSizeFollowReader: Int? = null) : WRTextView(context) {
    init {
        // With a reader font size in pixels, the text is that size minus 5dp in pixels, e.g. 48
        // minus 15 at density 3 gives 33px; without one it falls back to 12sp.
        fontSizeFollowReader?.let {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat() - context.dip(5))
        }
        fontSizeFollowReader?:setTextSize(12f)

        setTextColor(ContextCompat.getColor(context, if (isShortVideoMode) R.color.short_video_panel_desc_color else R.color.config_color_gray_3))
        gravity = Gravity.CENTER
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec passes through unchanged, while the parent's height spec is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(context.dip(80), MeasureSpec.EXACTLY))
    }
}
