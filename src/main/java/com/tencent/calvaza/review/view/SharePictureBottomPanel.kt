/*
 * Horizontally scrolling bottom panel whose single child, bottomSheetLayout, is a horizontal row
 * that callers fill with option views. The init block attaches the row, applies the background and
 * padding, and lets the row scroll and draw past the padding with no scrollbar.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import com.tencent.calvaza.eink.R

class SharePictureBottomPanel @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {

    /**
     * A wrap_content width lets the row grow wider than the panel, which is what makes it
     * scrollable.
     */
    val bottomSheetLayout: LinearLayout = LinearLayout(context).also {
        it.orientation = LinearLayout.HORIZONTAL
    }

    init {
        addView(bottomSheetLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setBackgroundResource(R.drawable.share_picture_option_panel_bg)
        bottomSheetLayout.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_padding_horizontal),
                context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_padding_top),
                context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_padding_horizontal),
                context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_padding_bottom))
        setClipChildren(false)
        setClipToPadding(false)
        setHorizontalScrollBarEnabled(false)
    }

}
