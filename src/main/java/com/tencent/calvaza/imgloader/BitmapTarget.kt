/*
 * Keeps a target bound to a tag slot while its load runs. Completion, failure, clearing and
 * destroy each release the slot, and each of the first three renders only if the slot still
 * pointed to this target. Subclasses can override getTag and setTag to keep the slot elsewhere.
 */
package com.tencent.calvaza.imgloader

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.annotation.CallSuper
import com.bumptech.glide.request.target.Target

abstract class BitmapTarget : WRTarget() {
    @CallSuper
    override fun onLoadStarted(placeholder: Drawable?) {
        bind()
    }

    protected open fun bind() {
        val former = getTag()
        val formerRequestHolder = if (former is Target<*>) former else null
        // If a different Target held the slot, this target takes it and clears that target's
        // request, so an older load cannot render over this one.
        if (formerRequestHolder != this) {
            setTag(this)
            formerRequestHolder?.run {
                request?.let {
                    request!!.clear()
                }
            }
        }
    }

    @CallSuper
    override fun onLoadFailed(errorDrawable: Drawable?) {
        // A false result means another target now owns the slot, so the error drawable is not
        // shown.
        if (unbind()) {
            renderPlaceHolder(errorDrawable)
        }
    }

    /**
     * Called when the load has finished successfully.
     *
     * @param bitmap      The loaded [Bitmap].
     */
    @CallSuper
    override fun onResourceReady(bitmap: Bitmap) {
        if (unbind()) {
            renderBitmap(bitmap)
        }
    }

    @CallSuper
    override fun onDestroy() {
        unbind()
    }

    @CallSuper
    override fun onLoadCleared(placeholder: Drawable?) {
        if (unbind()) {
            renderPlaceHolder(placeholder)
        }
    }

    /**
     * Returns true only when the tag was this target, and clears the tag when it was; with the
     * default getTag and setTag below, this is always true.
     */
    protected open fun unbind(): Boolean {
        return getTag().takeIf { it == this }?.apply {
            setTag(null)
        } != null
    }

    protected open fun getTag(): Any? {
        return this
    }

    protected open fun setTag(target: Any?) {}

    protected abstract fun renderPlaceHolder(holder: Drawable?)

    protected abstract fun renderBitmap(bitmap: Bitmap)
}
