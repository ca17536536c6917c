/*
 * Builds the header that titles the best-mark catalog: a frame holding one full-width text view,
 * padded horizontally by a dimension and vertically by fixed dp values.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class BestMarkCatalogHeaderView(context: Context) : _QMUIFrameLayout(context) {
    val bestMarkTitleTv: TextView

    init {
            // The starting colors come from a fixed theme resource and a color resource, and
            // updateTheme later replaces both from the given theme.
            setBackgroundColor(ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 11))
        bestMarkTitleTv = ankoView({ WRTextView(it) }, 0) {
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_3))
            textSize = 15f
            text = resources.getString(R.string.reader_catalog_best_mark)
            setPadding(
                    dimen(R.dimen.reader_best_catalog_padding_horizontal),
                    dip(16),
                    dimen(R.dimen.reader_best_catalog_padding_horizontal),
                    dip(18))
        }.lparams(matchParent, wrapContent)
    }

    fun updateTheme(themeResId: Int) {
        // Background and title colors are read by index from the chosen theme.
        setBackgroundColor(ThemeManager.getInstance().getColorInTheme(themeResId, 1))
        bestMarkTitleTv.setTextColor(ThemeManager.getInstance().getColorInTheme(themeResId, 4))
    }
}
