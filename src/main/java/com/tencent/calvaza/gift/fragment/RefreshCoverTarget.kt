/*
 * Bitmap load target that puts the loaded cover into the fragment's cover view, or resets that
 * view for a placeholder.
 */
package com.tencent.calvaza.gift.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.tencent.moai.diamond.target.BitmapTarget

class RefreshCoverTarget(private val fragment: BookBuyGiftFragment) : BitmapTarget() {
    override fun renderBitmap(bitmap: Bitmap) {
        fragment.mBookCoverView?.setBookCover(bitmap)
    }

    /**
     * The placeholder drawable itself is ignored, and both callbacks do nothing while the cover
     * view is null.
     */
    override fun renderPlaceHolder(drawable: Drawable?) {
        fragment.mBookCoverView?.resetBookCover()
    }
}
