/*
 * Stores each loaded bitmap on the controller as mSmallCover; placeholders are ignored, so the
 * field keeps its previous value.
 */
package com.tencent.calvaza.home.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.tencent.moai.diamond.target.BitmapTarget

class SmallCoverBitmapTarget(private val controller: ShelfController) : BitmapTarget() {

    override fun renderBitmap(bitmap: Bitmap) {
        controller.mSmallCover = bitmap
    }

    override fun renderPlaceHolder(drawable: Drawable?) {
    }
}
