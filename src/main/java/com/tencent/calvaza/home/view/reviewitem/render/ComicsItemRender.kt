/*
 * Decides whether a review gets a comics content row and binds that row to a ReviewItemComicsView.
 */
package com.tencent.calvaza.home.view.reviewitem.render

import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.home.view.reviewitem.ReviewItemAdapter
import com.tencent.calvaza.home.view.reviewitem.ReviewItemInfo
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemComicsView
import com.tencent.calvaza.review.model.ReviewWithExtra

@StabilityInferred(parameters = 0)
class ComicsItemRender : BaseReviewListItemRender(ReviewItemAdapter.ItemViewType.COMICS_CONTENT.ordinal) {
    var onClickItemContainer: ((ReviewWithExtra) -> Unit)? = null

    /**
     * With no referenced review (refReviewId null or blank), a row is shown unless the review is
     * type 4 or its book is not a comic. With a referenced review, a row is shown only when that
     * referenced review is type 19. Example: blank refReviewId, type 1 and a comic book give 1.
     */
    override fun getCount(review: ReviewWithExtra): Int {
        val comicsShowInfo = review.refReview
        return when {
            (review.refReviewId?.isBlank() != false) -> {
                if (review.type == 4 || !BookHelper.isComicBook(review.book)) 0 else 1
            }
            else -> {
                if ((comicsShowInfo?.type == 19)) 1 else 0
            }
        }
    }

    override fun getView(convertView: View?, listViewItemPosition: Int, review: ReviewWithExtra, itemInfo: ReviewItemInfo?): View {
        val resultView = (convertView as? ReviewItemComicsView)
                ?: ReviewItemComicsView(mHolder.mContext)
        // The wrapper reads the render's callback at click time, so reassigning
        // onClickItemContainer later still affects views that are already bound.
        resultView.onClickItemContainer = {
            onClickItemContainer?.invoke(it)
        }
        resultView.displayData(review)
        return resultView
    }
}
