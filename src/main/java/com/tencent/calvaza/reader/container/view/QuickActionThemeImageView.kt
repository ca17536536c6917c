/*
 * Adds no behavior of its own: a subclass of ReaderRotateVectorDrawableImageView whose view
 * constructors are generated by JvmOverloads.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.util.AttributeSet

class QuickActionThemeImageView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : ReaderRotateVectorDrawableImageView(context, attrs, defStyleAttr)
