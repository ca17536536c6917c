/*
 * Supplies the share image. On success it is the book info view's share bitmap built with the gift
 * header; otherwise, or when there is no view, it is null.
 */
package com.tencent.calvaza.gift.fragment

import android.graphics.Bitmap

internal class ShareBitmapProvider(private val fragment: BookBuyGiftFragment) : (Boolean) -> Bitmap? {
    override fun invoke(success: Boolean): Bitmap? {
        return if (success) {
            fragment.mBookInfoView?.getShareBitMap(fragment.mBookBuyGiftHeader)
        } else null
    }
}
