/*
 * Defines what every share-picture view must offer: render overloads for a review, a selected text
 * clip with or without a review, or a single bitmap, plus a QR code toggle, a theme setter and an
 * invalidate callback. Each render overload throws UnsupportedOperationException by default, so an
 * implementation overrides only the content kinds it supports. Calling any other overload fails at
 * runtime.
 */
package com.tencent.calvaza.review.sharepicture

import androidx.annotation.IdRes
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.container.touch.SelectionClip.RichTextClip
import com.tencent.calvaza.reader.layout.BookPageFactory
import com.tencent.calvaza.review.view.ReviewSharePictureFakeView
import com.tencent.calvaza.review.view.SingleBitmapData
import java.util.Date

interface SharePictureViewInf : ReviewSharePictureFakeView.RealViewInf {

    fun render(book: Book?,
               review: Review?,
               richTextClip: RichTextClip,
               bookFactory: BookPageFactory?) {
        throw UnsupportedOperationException()
    }

    fun render(data: SingleBitmapData?) {
        throw UnsupportedOperationException()
    }

    fun render(review: Review?,
               bookFactory: BookPageFactory?) {
        throw UnsupportedOperationException()
    }

    fun render(book: Book?,
               richTextClip: RichTextClip,
               bookFactory: BookPageFactory?,
               selectThisUser: User?,
               createTime: Date?) {
        throw UnsupportedOperationException()
    }

    fun toggleQRCode(withQRCode: Boolean)

    fun setThemeId(@IdRes themeId: Int)

    /**
     * This callback may be null, so callers must check it before invoking it.
     */
    var onRequestInvalidate: (() -> Unit)?

    companion object {
        const val BITMAP_WIDTH = 1080
    }
}
