/*
 * Builds the text view for the second lyric line. Each call returns a new WRTextView with a
 * generated id, the lyric color, a 23dp minimum height and a custom typeface if one is ready. Its
 * sizing is then handed to FontSizeManager with the second lyric adapter.
 */
package com.tencent.calvaza.ds.fragment

import android.text.TextUtils
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.textColor

internal class WHPlayerFragmentSecondLyricView(private val fragment: WHPlayerFragment) : () -> WRTextView {
    override fun invoke() : WRTextView {
        return WRTextView(fragment.context).apply {
            id = QMUIViewHelper.generateViewId()

            // With one line and end ellipsizing, a long lyric is cut off with a trailing ellipsis
            // instead of wrapping.
            maxLines = 1

            ellipsize = TextUtils.TruncateAt.END

            gravity = Gravity.CENTER

            textColor = ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.player_lyric_color)

            minimumHeight = dip(23)

            val face = FontRepo.getTypefaceIfReady("FZLTHProGBK_DB.TTF")

            // getTypefaceIfReady may return null, and the view then keeps its default typeface.
            if (face != null) {
                typeface = face
            }

            FontSizeManager.fontAdaptive(this, WHPlayerFragmentSecondLyricFontAdapter)
        }
    }
}
