/*
 * Adapts ImageViewTarget for chat images: one drawable serves as both the empty and the error
 * placeholder, and subclasses are told onComplete after a bitmap renders or onError after a
 * failure.
 */
package com.tencent.calvaza.chat.view

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.tencent.moai.diamond.target.ImageViewTarget

public abstract class ChatImageTarget(imageView: ImageView, drawable: Drawable?) : ImageViewTarget(imageView) {

    init {
        setEmptyPlaceHolder(drawable)
        setErrorPlaceHolder(drawable)
    }

    override protected fun onErrorAccept(throwable: Throwable): Boolean {
        val result = super.onErrorAccept(throwable)

        // Runs after the superclass has handled the error, whose result is returned unchanged.
        onError()

        return result
    }

    override protected fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
        super.renderBitmap(imageView, bitmap)

        onComplete()
    }

    protected abstract fun onComplete()

    protected abstract fun onError()
}
