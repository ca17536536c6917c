/*
 * Quick-action icon view that adds nothing to ReaderRotateVectorDrawableImageView; @JvmOverloads
 * generates one-, two- and three-argument constructors.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import com.tencent.calvaza.reader.container.view.ReaderRotateVectorDrawableImageView

class QuickActionThemeImageView @JvmOverloads constructor(
        context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ReaderRotateVectorDrawableImageView(context, attrs, defStyleAttr)
