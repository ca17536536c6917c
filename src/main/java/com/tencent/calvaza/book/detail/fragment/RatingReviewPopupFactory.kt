/*
 * Builds the rating review list popup through the fragment's initRatingReviewPopup and passes it a
 * listener that routes popup actions back into the fragment. A profile tap opens that user's
 * profile. A star tap dismisses the fragment's current popup, then hands the rating to the
 * fragment's detail callback, which logs it and rates the book. A review tap opens review detail
 * in a new activity with the chosen comment id. The best-mark, list-visibility, secret-state and
 * send actions do nothing.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.container.view.RatingReviewListPopup
import com.tencent.calvaza.reader.container.view.ReaderReviewListPopup

internal class RatingReviewPopupFactory(private val fragment: BookDetailLightReadFragment): () -> RatingReviewListPopup {
    override fun invoke(): RatingReviewListPopup {
        return fragment.initRatingReviewPopup(fragment.context!!, object : ReaderReviewListPopup.ActionListener {
            override fun goProfile(user: User) {
                fragment.gotoProfileFragment(user)
            }

            override fun goToReadOnlyBestMark(bookId: String, markId: Int, bestMarkContent: RangedBestMarkContent) {

            }

            override fun onClickRating(star: Int) {
                fragment.mRatingReviewListPopup.dismiss()
                fragment.mBookDetailCallback.onClickRating(star)
            }

            
            override fun showReviewList(show: Boolean) {

            }

            override fun goReviewDetail(review: Review, commentId: String?) {
                fragment.mBookDetailCallback.gotoReviewDetail(true, review, false, commentId)
            }

            override fun onSecretStateChange(makeSecret: Int) {
            }

            override fun onSendClick(content: String, isSecret: Int) {
            }
        })
    }
}
