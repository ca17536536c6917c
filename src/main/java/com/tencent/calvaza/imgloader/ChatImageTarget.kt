/*
 * Adds callbacks on top of the ImageView target: onError runs after the parent's failure handling,
 * and onComplete runs after each bitmap is rendered.
 */
package com.tencent.calvaza.imgloader

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

abstract class ChatImageTarget(imageView: ImageView) : WRImageViewTarget(imageView) {
    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        onError()
    }

    override fun renderBitmap(bitmap: Bitmap) {
        super.renderBitmap(bitmap)
        onComplete()
    }

    protected abstract fun onComplete()

    protected abstract fun onError()
}
