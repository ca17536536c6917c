/*
 * Abstract theme-aware relative layout built on QMUIRelativeLayout. It forwards the standard
 * constructors and gives subclasses helpers that attach RelativeLayout params to child views.
 */
package com.tencent.calvaza.reader.container.themeview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.tencent.calvaza.reader.theme.ThemeViewInf

abstract class ThemeRelativeLayout : QMUIRelativeLayout,ThemeViewInf {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * A member extension, so it is usable only inside subclasses. It replaces the view's params
     * with new ones, WRAP_CONTENT on both sides by default, and returns the view for chaining.
     */
    fun <T : View> T.lparams(
        width: Int = RelativeLayout.LayoutParams.WRAP_CONTENT,
        height: Int = RelativeLayout.LayoutParams.WRAP_CONTENT): T {
        this.layoutParams = RelativeLayout.LayoutParams(width, height)
        return this
    }

    /**
     * Runs init on the new params before assigning them, so rules can be added first.
     */
    fun <T : View> T.lparams(
        width: Int = RelativeLayout.LayoutParams.WRAP_CONTENT,
        height: Int = RelativeLayout.LayoutParams.WRAP_CONTENT, init: RelativeLayout.LayoutParams.() -> Unit): T {
        val params = RelativeLayout.LayoutParams(width, height)
        params.init()
        this.layoutParams = params
        return this
    }
}
