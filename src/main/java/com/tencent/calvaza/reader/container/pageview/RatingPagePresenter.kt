/*
 * Binds a rating page view's star button, rating bar and review list callbacks to a ReviewAction,
 * and handles review likes by changing the Review object directly. The bound lambdas read
 * reviewAction only when they fire, so onBindView may run before reviewAction is assigned, but the
 * property must be set before any callback runs. Liking flips the review's state, count and liker
 * list, then calls SingleReviewService.likeReview.
 */
package com.tencent.calvaza.reader.container.pageview

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.reader.container.delegate.ReviewAction
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.ui.WRRatingBar
import com.tencent.calvaza.userservice.model.UserService

class RatingPagePresenter(private val ratingPageView: IRatingPageView) {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so it must
     * be set before the user can touch any bound control.
     */
    lateinit var reviewAction: ReviewAction

    fun onBindView() {
        ratingPageView.bookStarView.setOnClickListener { ratingPageView.showReviewListPopup() }
        ratingPageView.bookRateBar.setRatingBarChangedListener(object : WRRatingBar.OnRatingChangedListener {
            // Values seen while dragging are ignored, so only a confirmed rating submits a
            // recommendation.
            override fun onRangeChanged(current: Int) {}
            override fun onChangeConfirm(current: Int) {
                onClickRateBar(current)
            }
        })
        ratingPageView.reviewContainer.onClickReview = { review -> onClickReview(review) }
        ratingPageView.reviewContainer.onClickAuthor = { user -> onClickUserAvatar(user) }
        ratingPageView.reviewContainer.onClickLike = { review -> onClickLikeReview(review) }
        ratingPageView.reviewContainer.onClickMore = { ratingPageView.showReviewListPopup() }
    }

    fun onClickRateBar(score: Int) {
        reviewAction.addRecommend(score, OssSourceFrom.ReaderFinish)
        // Resets the bar 300 ms later, posted through the bar's own handler.
        ratingPageView.bookRateBar.postDelayed({ ratingPageView.bookRateBar.reset() }, 300)
    }


    fun onClickReview(review: Review) {
        reviewAction.gotoReviewDetail(review, null)
    }

    fun onClickUserAvatar(user: User) {
        reviewAction.gotoProfile(user)
    }

    /**
     * Returns false and changes nothing when no account is logged in or its vid is null. Otherwise
     * it toggles the like state and returns true. likeReview gets the previous like state as its
     * second argument, which is true when removing a like.
     */
    fun onClickLikeReview(review: Review): Boolean {
        val currentLoginAccount = AccountManager.getInstance().currentLoginAccount
        val vid: String?
        if (currentLoginAccount != null) {
            vid = currentLoginAccount.vid
        } else {
            vid = null
        }
        if (vid == null) {
            return false
        }
        val likes = review.getLikes()
        val userByUserVid = WRKotlinService.of(UserService::class.java).getUserByUserVid(vid)
        if (review.isLike) {
            //取消赞
            review.isLike = false
            // The count is clamped so it never goes below zero. For example, a count of 0 stays 0.
            review.likesCount = Math.max(review.likesCount - 1, 0)
            WRKotlinService.of(SingleReviewService::class.java).likeReview(review, true)
            likes.remove(userByUserVid)
        } else {
            review.isLike = true
            //点赞
            review.likesCount = review.likesCount + 1

            likes.add(userByUserVid)
            WRKotlinService.of(SingleReviewService::class.java).likeReview(review, false)
        }
        return true
    }
}
