package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet

/**
 * The ui package's name for the circular image view: the same view as
 * [com.tencent.calvaza.ui.avatar.CircularImageView] (circle or rounded-rect clip, border).
 */
open class CircularImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : com.tencent.calvaza.ui.avatar.CircularImageView(context, attrs, defStyleAttr)
