/*
 * Draws the recommend page's see-more button as a transparent rounded rectangle with an outline,
 * whose stroke and text colors follow the reader theme. updateTheme rebuilds the background only
 * when the theme id changes, keeping the last id in mThemeResId.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.base.WRButton
import org.jetbrains.anko.dip

class FinishReadingSeeMoreButton(context: Context) : WRButton(context), ThemeViewInf {

    private var mThemeResId: Int? = null

    init {
        setTextStyle(4)
    }

    override fun updateTheme(themeResId: Int) {
        // Repeated calls with the same id keep the existing drawable.
        if (mThemeResId != null && themeResId == mThemeResId) {
            return
        }

        mThemeResId = themeResId
        val theme = ThemeManager.getInstance()
        background = QMUIRoundButtonDrawable().apply {
            this.setColor(Color.TRANSPARENT)
            this.setCornerRadius(context.dip(12).toFloat())
            this.setIsRadiusAdjustBounds(false)
            // The stroke is 2 dp of a theme color with alpha 0.25 on dark themes and 0.1 on light
            // ones.
            this.setStrokeData(
                context.dip(2),
                ColorStateList.valueOf(
                    QMUIColorHelper.setColorAlpha(
                        theme.getColorInTheme(themeResId, 16),
                        if (theme.isDarkTheme) {
                            0.25f
                        } else {
                            0.1f
                        }
                    )
                )
            )
        }

        setTextColor(theme.getColorInTheme(themeResId, 4))
    }

}
