/*
 * Builds the lyric text view for the player fragment: one line, centred, and ending in an ellipsis
 * when the text is too long.
 */
package com.tencent.calvaza.ds.fragment

import android.text.TextUtils
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.textColor

internal class LyricViewFactory(private val fragment: WHPlayerFragment): () -> WRTextView {
    override fun invoke(): WRTextView = WRTextView(fragment.context).apply {
        id = QMUIViewHelper.generateViewId()
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER
        textColor = ContextCompat.getColor(context, R.color.player_lyric_color)
        minimumHeight = dip(23)
        // The font is applied only if FontRepo already has it ready; otherwise the view keeps its
        // default typeface and nothing waits for the font.
        val font = FontRepo.getTypefaceIfReady("FZLTHProGBK_DB.TTF")
        if (font != null) {
            typeface = font
        }
        // The size is set inside FontSizeManager.fontAdaptive and derived from a base of 16
        // through toFontSize, not assigned as a raw value.
        FontSizeManager.fontAdaptive(this) {
            textSize = FontSizeManager.toFontSize(16f)
        }
    }
}
