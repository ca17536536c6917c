package com.tencent.calvaza.util.imgloader

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.CallSuper
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.calvaza.WRApplicationContext

/**
 * A bitmap target bound to no view: the caller gets the picture as a drawable (onResourceReady),
 * or the error place holder when the load fails (onError), or the empty place holder when the
 * load is cleared (onEmpty). The place holders are set in a chain and the target is returned, so
 * it goes straight into into(...).
 */
open class EmptyTarget : CustomTarget<Bitmap>() {
    private var emptyPlaceHolder: Drawable? = null
    private var errorPlaceHolder: Drawable? = null

    fun setEmptyPlaceHolder(drawable: Drawable?): EmptyTarget {
        emptyPlaceHolder = drawable
        return this
    }

    fun setErrorPlaceHolder(drawable: Drawable?): EmptyTarget {
        errorPlaceHolder = drawable
        return this
    }

    final override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        onResourceReady(BitmapDrawable(WRApplicationContext.sharedContext().resources, resource))
    }

    final override fun onLoadFailed(errorDrawable: Drawable?) {
        onError(errorPlaceHolder ?: errorDrawable)
    }

    final override fun onLoadCleared(placeholder: Drawable?) {
        onEmpty(emptyPlaceHolder ?: placeholder)
    }

    /** The picture, as a BitmapDrawable. */
    @CallSuper
    open fun onResourceReady(resource: Drawable?) {
    }

    /** The load failed: the error place holder (or Glide's error drawable). */
    @CallSuper
    open fun onError(drawable: Drawable?) {
    }

    /** The target was cleared: the empty place holder. */
    @CallSuper
    open fun onEmpty(drawable: Drawable?) {
    }
}
