/*
 * Text view for a quick-action item whose text color follows the reader theme. updateTheme lets
 * the base class apply the theme first and then overrides only the text color. getThemeViewId
 * returns R.id.reader_empty_theme.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.tencent.calvaza.reader.container.themeview.ThemeTextView

class QuickActionItemTextView : ThemeTextView {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun getThemeViewId(): Int {
        return R.id.reader_empty_theme
    }

    override fun updateTheme(theme: Int) {
        super.updateTheme(theme)

        // The theme is compared against one XML resource id, so any other value, including an
        // unknown theme, gets the white-theme color.
        setTextColor(if(theme == com.tencent.calvaza.eink.R.xml.reader_black) {
            ContextCompat.getColor(context, R.color.config_color_reader_black_01)
        } else {
            ContextCompat.getColor(context, R.color.config_color_reader_white_01)
        })
    }
}
