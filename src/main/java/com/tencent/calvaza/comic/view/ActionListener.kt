/*
 * Callbacks a comic reader page raises for its review actions (send, write, comment, load more)
 * and for opening a profile or a review detail. It also exposes the delegate that page views use
 * for reader actions, which may be null.
 */
package com.tencent.calvaza.comic.view

import android.view.View
import com.tencent.calvaza.comic.ComicReaderActionDelegate
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.ReviewWithExtra

interface ActionListener {
    fun onClickSendReview(chapter: Chapter, comment: String, type: Int)
    fun gotoProfile(user: User)
    fun gotoReviewDetail(review: ReviewWithExtra)
    fun onClickWriteReview(chapter: Chapter, holder: ComicReviewHolder, anchorView: View)
    fun onClickReviewComment(review: ReviewWithExtra, comment: Comment?, holder: ComicReviewHolder, anchorview: View)
    fun onClickMoreReview(page: ReaderPage)
    val pageViewActionDelegate: ComicReaderActionDelegate?
}
