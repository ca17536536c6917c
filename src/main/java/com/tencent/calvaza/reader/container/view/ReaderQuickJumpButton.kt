/*
 * Builds a fixed-look back button that puts an arrow icon to the left of a short text label. The
 * text and icon are both sized from the font-size manager, so they follow the reader's font
 * setting. All configuration happens once in the initializer, and this class changes nothing
 * afterward.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.sp
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.RightReplaceButton
import com.tencent.calvaza.ui.StateListDrawableTextView
import org.jetbrains.anko.dimen

class ReaderQuickJumpButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RightReplaceButton(context, attrs, defStyleAttr) {

    init {
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
        // The same horizontal padding goes on left and right, and the same vertical padding on top
        // and bottom, so the content stays centered.
        setPadding(context.dimen(R.dimen.reader_quick_jump_button_padding_horizontal),
                context.dimen(R.dimen.reader_quick_jump_button_padding_vertical),
                context.dimen(R.dimen.reader_quick_jump_button_padding_horizontal),
                context.dimen(R.dimen.reader_quick_jump_button_padding_vertical))
        drawable = com.tencent.qbar.R.drawable.icon_me_arrow
        // Flip the arrow icon so it points back
        imageView.rotation = 180f
        // The arrow is rotated and placed on the left, so it points back in front of the label.
        position = StateListDrawableTextView.DrawablePosition.Left
        drawableMargin = dip(3)
        FontSizeManager.fontAdaptive(textView) { textSize = FontSizeManager.toFontSize(13f) }
        // The icon height is converted with sp from the same base size of 13 as the text, so the
        // arrow stays about as tall as the label.
        drawableHeight = sp(FontSizeManager.toFontSize(13f))
        textView.typeface = Typeface.DEFAULT
        textView.text = "返回原进度"
    }
}
