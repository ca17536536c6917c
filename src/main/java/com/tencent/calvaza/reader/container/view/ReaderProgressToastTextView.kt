/*
 * Styles a text view as a rounded toast for reading progress. Its background is a round drawable
 * whose radius follows the view bounds. Text is drawn in white with a named font from `FontRepo`.
 * The `bg` initializer runs before the `init` block, so the black fill set in `init` replaces the
 * resource color set first.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import kotlin.jvm.JvmOverloads

class ReaderProgressToastTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {
    private val bg = QMUIRoundButtonDrawable().apply {
        setColor(ContextCompat.getColor(context, R.color.reader_toast_background))
        setIsRadiusAdjustBounds(true)
    }

    init {
        background = bg
        // The typeface is requested only if `FontRepo` reports the font as ready. Whatever it
        // returns is applied as-is.
        typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")
        setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.white))
        bg.setColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
    }

}
