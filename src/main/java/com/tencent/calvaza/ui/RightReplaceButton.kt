/*
 * A bold, black-bordered text button with the reload icon placed left of its text, styled entirely
 * in its init block. The border, radius, drawable and text view settings come from the
 * StateListDrawableTextView base.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.fontsize.FontSizeManager
import org.jetbrains.anko.dimen
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.integer

open class RightReplaceButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : StateListDrawableTextView(context, attrs, defStyleAttr) {
    init {
        // dip converts 15 dp to pixels, so padding scales with screen density.
        horizontalPadding = dip(15)
        borderWidth = this.context.dimen(R.dimen.border_width)
        borderColor = ContextCompat.getColor(context, R.color.black)
        radius = -1
        position = StateListDrawableTextView.DrawablePosition.Left
        // The size is read as an integer resource and passed through toFontSize. fontAdaptive
        // wraps it so the text follows the font-size settings FontSizeManager manages.
        FontSizeManager.fontAdaptive(textView) { textView.textSize = FontSizeManager.toFontSize(this.context.integer(R.integer.right_replace_button_text_size).toFloat()) }
        textView.typeface = Typeface.DEFAULT_BOLD
        minWidth = this.context.dimen(R.dimen.right_replace_button_min_width)
        minHeight = this.context.dimen(R.dimen.right_replace_button_min_height)
        drawable = R.drawable.icon_general_reload
        drawableMargin = dip(4)
    }
}
