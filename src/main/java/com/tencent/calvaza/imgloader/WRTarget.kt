package com.tencent.calvaza.imgloader

import android.graphics.Bitmap
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * A Glide target for bitmaps that is not bound to a view. It keeps Glide's request, loads at the
 * original size, and hands the loaded bitmap to [onResourceReady] without the transition, so
 * subclasses only deal with the bitmap.
 */
abstract class WRTarget : CustomTarget<Bitmap>() {

    final override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        onResourceReady(resource)
    }

    /**
     * Called once the load has finished with the loaded [bitmap].
     */
    abstract fun onResourceReady(bitmap: Bitmap)
}
