/*
 * Declares the actions that the review detail views pass to their host: opening a book or the
 * reader, image taps, likes, referenced reviews and deletion.
 */
package com.tencent.calvaza.review.detail.view

import android.graphics.Bitmap
import android.view.View
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.review.model.ReviewWithExtra

interface ReviewDetailViewCallback {
    fun gotoBookDetail(book: Book)
    fun gotoBookReader(review: ReviewWithExtra)
    fun onClickImage(bitmap: Bitmap)
    fun onLikeClick(likeView: View)
    fun goRefReview(review: ReviewWithExtra)
    fun onDeleteClick()
}
