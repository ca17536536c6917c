package com.tencent.calvaza.imgloader

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.tencent.calvaza.ui.Drawables

/**
 * Bitmap target of the cover requests (WRImgLoader.getCover(...).into(...)): the given
 * placeholder, by default the plain cover drawable, shows while nothing is loaded and after an
 * error.
 */
open class CoverTarget @JvmOverloads constructor(imageView: ImageView, private val placeholder: Drawable? = Drawables.cover())
    : WRImageViewTarget(imageView) {

    override fun renderPlaceHolder(holder: Drawable?) {
        view.setImageDrawable(holder ?: placeholder)
    }
}
