/*
 * Provides a background view that follows the reader theme. It starts with a color resource, and
 * `updateTheme` then replaces that with color slot 31 of the given theme. The slot is a fixed
 * index into `ThemeManager`.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf

class ReaderPushBackFakeBgView(context: Context, attrs: AttributeSet?) : View(context, attrs), ThemeViewInf {

    init {
        setBackgroundResource(R.color.config_color_reader_white_31)
    }

    override fun updateTheme(themeResId: Int) {
        // This replaces the resource background set in `init`, so the view follows theme changes
        // from then on.
        setBackgroundColor(ThemeManager.getInstance().getColorInTheme(themeResId, 31))
    }
}
