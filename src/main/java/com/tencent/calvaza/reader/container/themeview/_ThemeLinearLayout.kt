package com.tencent.calvaza.reader.container.themeview

import android.content.Context
import android.util.AttributeSet

/**
 * The open, buildable form of [ThemeLinearLayout] (the Anko `_Layout` convention): code-built
 * reader views extend it, take the theme hooks of ThemeViewInf with their defaults, and lay out
 * children with the lparams helpers inherited from _QMUILinearLayout.
 */
@Suppress("ClassName")
open class _ThemeLinearLayout : ThemeLinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
