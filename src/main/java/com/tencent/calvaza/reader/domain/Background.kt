/*
 * Mutable holder for a background: an optional bitmap that starts absent, a CSS repeat mode that
 * starts null, and a size that starts at zero.
 */
package com.tencent.calvaza.reader.domain

import android.graphics.Bitmap
import androidx.compose.runtime.internal.StabilityInferred
import com.google.common.base.Optional
import com.tencent.calvaza.reader.parser.css.CSS

@StabilityInferred(parameters = 0)
public class Background {
    public var mBackgroundBitmap: Optional<Bitmap> = Optional.absent<Bitmap>()
    public var mBackgroundRepeat: CSS.BackgroundRepeat? = null
    public var mHeight: Int = 0
    public var mWidth: Int = 0
}
