/*
 * Sends the ImageView target's drawing through overridable hooks. Placeholder and error drawables
 * go to renderPlaceHolder, and non-null bitmaps go to renderBitmap. After the superclass's own
 * handling, the one-argument onResourceReady runs.
 */
package com.tencent.calvaza.imgloader

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition

open class WRImageViewTarget(imageView: ImageView) : BitmapImageViewTarget(imageView) {
    protected open fun renderPlaceHolder(holder: Drawable?) {
        view.setImageDrawable(holder)
    }

    override fun setDrawable(drawable: Drawable?) {
        renderPlaceHolder(drawable)
    }

    override fun setResource(resource: Bitmap?) {
        // A null bitmap skips renderBitmap and falls back to the superclass's handling.
        resource?.let { renderBitmap(resource) } ?: super.setResource(resource)
    }

    /**
     * This method is final, so subclasses react to loaded bitmaps by overriding the one-argument
     * overload.
     */
    final override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        super.onResourceReady(resource, transition)
        onResourceReady(resource)
    }

    open fun onResourceReady(bitmap: Bitmap) {}

    protected open fun renderBitmap(bitmap: Bitmap) {
        renderBitmap(view, bitmap)
    }

    protected open fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
    }
}
