/*
 * Abstract theme-aware frame layout built on _QMUIFrameLayout. It forwards each of the three
 * standard view constructors unchanged, so it can be built in code or inflated.
 */
package com.tencent.calvaza.reader.container.themeview

import android.content.Context
import android.util.AttributeSet

import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui._QMUIFrameLayout

abstract class ThemeFrameLayout: _QMUIFrameLayout, ThemeViewInf {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
