package com.tencent.calvaza.imgloader.glide

import android.graphics.Bitmap
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions

/**
 * Adds a 200 ms cross-fade when enabled; otherwise the same request is returned unchanged.
 */
fun WRGlideRequest<Bitmap>.enableFadeIn(enable: Boolean): WRGlideRequest<Bitmap> {
    return if (enable) {
        this.transition(BitmapTransitionOptions.withCrossFade(200))
    } else {
        this
    }
}
