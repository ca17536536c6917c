/*
 * Returns the drawable from Drawables.cover() on each call; the declared type permits null.
 */
package com.tencent.calvaza

import android.graphics.drawable.Drawable
import com.tencent.calvaza.ui.base.Drawables

internal object ModuleInitializerInitImgLoader7 : () -> Drawable? {
    override fun invoke(): Drawable? {
        return Drawables.cover()
    }
}
