/*
 * Gives a plain View a background colour taken from the current theme. Each constructor reads a
 * colour slot index from the layout attributes into themeIndex. Each updateTheme call looks that
 * slot up in the given theme and paints it as the background.
 */
package com.tencent.calvaza.reader.container.themeview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import org.jetbrains.anko.custom.ankoView

/**
 * 主题View
 * 目前只针对background做修改
 *
 */
class ThemeView: View, ThemeViewInf {
    /**
     * Slot index passed to getColorInTheme; it stays 0 when the attribute is absent, as for views
     * built in code with null attrs.
     */
    var themeIndex = 0

    constructor(context: Context): super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val array = getContext().obtainStyledAttributes(
                attrs, R.styleable.ThemeTextView, 0, 0)

        try {
            // Reads the first attribute of the ThemeTextView styleable set, defaulting to 0;
            // recycle sits in finally so the TypedArray is released even if reading throws.
            themeIndex = array.getInteger(0, 0)
        } finally {
            array.recycle()
        }
    }

    override fun updateTheme(themeResId: Int) {
        setBackgroundColor(ThemeManager.getInstance().getColorInTheme(themeResId, themeIndex))
    }
}

/**
 * Anko builder that creates the view from code with default theme 0, so themeIndex keeps its
 * default.
 */
inline fun ViewManager.themeView(init: ThemeView.() -> Unit) = ankoView({ ThemeView(it) }, 0, init)
