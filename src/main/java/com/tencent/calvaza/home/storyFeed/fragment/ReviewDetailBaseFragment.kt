/*
 * Supplies the shared behaviour for review detail screens whose subclasses provide a
 * ReviewDetailView and a ReviewDetailViewModel. Clicks on quoted content and comments open further
 * detail fragments under one of two request codes. onFragmentResult routes those codes back to
 * update the current review in the view model. checkScrollToComment runs after each network load
 * and scrolls once to a target comment. It asks the view model for more comments up to three
 * times, and the scrollHandled flag stops further tries once a scroll is done or given up.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.app.Activity
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailView
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.fragment.ReviewShareFragment
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewDetailDataChangeType
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.viewModel.ReviewDetailViewModel
import org.jetbrains.anko.dip

abstract class ReviewDetailBaseFragment : ReviewShareFragment(), ReviewDetailView.Callback {

    abstract val reviewDetailView: ReviewDetailView
    abstract val reviewDetailViewModel: ReviewDetailViewModel

    /**
     * Counts lookups that reached the comment lists; it is private and never reset, so the limit
     * of three holds for the whole life of the fragment.
     */
    private var checkScrollToCommentCount = 0

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The sender stores the enum ordinal, an Int, so it is compared with
            // DeleteReview.ordinal rather than with the enum value.
            val change = data["return_data_change_type"]
            if (change == ReviewDetailDataChangeType.DeleteReview.ordinal) {
                // Without a current review, neither request code is handled, including the one
                // that only forwards an id.
                val currentReview = reviewDetailViewModel.getCurrentReview() ?: return
                when (requestCode) {
                    REQUEST_REVIEW_DETAIL -> {
                        // A missing or non-Int id is ignored and the hook is not called.
                        val reviewId = data["return_modify_review_id"] as? Int
                        reviewId?.let {
                            onDeleteReviewFragmentResult(it)
                        }
                    }
                    REUQEST_TO_REVIEW_DETAIL_FOR_REF_CONTENT -> {
                        // Matches on the ref content's id field, removes only the first match and
                        // keeps refCount in step before notifying the view model.
                        val refContents = currentReview.refContents ?: return
                        val id = data["return_modify_review_id"]
                        val index = if (id is Int) {
                            refContents.indexOfFirst { it.id == id }
                        } else -1
                        if (index >=0) {
                            refContents.removeAt(index)
                            currentReview.refCount -= 1
                            reviewDetailViewModel.notifyReviewUpdated(currentReview, 8)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Empty here, so a deleted detail opened through goToReviewDetail changes nothing unless a
     * subclass overrides this.
     */
    protected open fun onDeleteReviewFragmentResult(id: Int) {

    }

    override fun onQuoteBegin(review: ReviewWithExtra) {
    }

    override fun onShowChatEditor() {
    }

    override fun doShareReview(review: ReviewWithExtra?, shareFlag: Int,
                               shareView: View, isShareFM: Boolean) {
        shareReview(review, shareFlag, shareView, isShareFM)
    }

    override fun onRefContentClick(refContent: RefContent) {
        val reviewId = refContent.reviewId

        // Opens the quoted review by its reviewId; its result comes back to onFragmentResult under
        // the ref-content request code.
        val data = ReviewDetailConstructorData(reviewId, 0)
        startFragmentForResult(ReviewFragmentEntrance.getReviewRichDetailFragment(data),
                REUQEST_TO_REVIEW_DETAIL_FOR_REF_CONTENT)
    }

    override fun localReviewAdd(inputReview: Review, requestId: String?) {
        super.localReviewAdd(inputReview, requestId)
        val currentReview = reviewDetailViewModel.getCurrentReview()
        if (currentReview != null) {
            currentReview.refCount += 1
            // The cached quote list is dropped before loadRepost, while refCount already counts
            // the new local quote.
            currentReview.refContents = null
            reviewDetailViewModel.loadRepost(currentReview)
        }
    }

    override fun networkReviewAdd(oldReviewId: String, review: Review, requestId: String?) {
        super.networkReviewAdd(oldReviewId, review, requestId)
        val currentReview = reviewDetailViewModel.getCurrentReview()
        val refContents = currentReview?.refContents
        // Finds the quote that still carries the local id and gives it the id of the review passed
        // in, so a later onRefContentClick opens it by that id.
        val refContent = refContents?.firstOrNull { it.reviewId == oldReviewId }
        refContent?.reviewId = review.reviewId
    }

    override fun onQuoteFinish(resultCode: Int, data: HashMap<String, Any>) {
        // 引用结束后，直接结束自己即可
        setFragmentResult(Activity.RESULT_OK, BaseFragment.EMPTY_RESULT)
    }

    override fun goToReviewDetail(review: Review, scrollToComment: String?) {
        val data = ReviewDetailConstructorData(review).apply {
            // A null target becomes an empty string, which checkScrollToComment treats as blank,
            // so nothing is scrolled to.
            this.scrollToComment = scrollToComment ?: ""
            from = BaseReviewRichDetailFragment.RichDetailFrom.Default
        }
        startFragmentForResult(ReviewFragmentEntrance.getReviewRichDetailFragment(data),
                REQUEST_REVIEW_DETAIL)
    }

    override fun onRepost(review: ReviewWithExtra, isRepost: Boolean) {
        reviewDetailViewModel.afterRepostReview(review)
    }

    override fun onRepostCostTime(time: Long) {
    }

    override fun onUserClick(user: User) {}

    protected fun checkScrollToComment(review: ReviewWithExtra,
                                     requestFor: Int,
                                     shouldScrollToComment: Boolean,
                                     scrollToComment: String,
                                     isAfterNetWork: Boolean
    ) {
        // Once handled, every later call cancels the pending request for flag 16 instead of
        // scrolling again.
        if (scrollHandled) {
            // 如果本次Detail的滚动已经展示过了,就不需要继续重新加载了
            reviewDetailViewModel.cancelRequestFor(16)
            return
        }
        if (! isAfterNetWork) {
            return
        }
        // Bit test: the condition parses as (requestFor and 16) != 0. A blank target marks the
        // scroll handled without using one of the three tries.
        if (shouldScrollToComment && requestFor and 16 != 0
                && checkScrollToCommentCount < 3) {
            if (scrollToComment.isBlank()) {
                scrollHandled = true
                return
            }
            checkScrollToCommentCount++
            val hotComments = review.hotComments
            val comments = review.comments
            var positionInHot = -1
            var positionInNew = -1
            // Example: with 3 hot comments this is 5, so the new comment at index 2 is scrolled to
            // at position 7, while hot comment index 2 goes to position 3.
            var nextAdapterPosition = if (hotComments.isNullOrEmpty()) 0 else
                hotComments.size + 2
            if (!hotComments.isNullOrEmpty()) {
                positionInHot = hotComments.indexOfFirst { it.commentId == scrollToComment }
                if (positionInHot >= 0) {
                    reviewDetailView.scrollToBottomInnerPos(0,
                            positionInHot + 1,
                            dip(60))
                    // The flag is set before checkLayout is posted, so the layout pass that runs
                    // next sees it.
                    reviewDetailView.coordinatorLayout.keepBottomAreaStableWhenCheckLayout = true
                    reviewDetailView.post { reviewDetailView.coordinatorLayout.checkLayout() }
                    scrollHandled = true
                    return
                }
            }
            positionInNew = comments.indexOfFirst { it.commentId == scrollToComment }
            if (positionInNew >= 0) {
                // New comments are scrolled after a 100 ms delay, whereas a hot comment is
                // scrolled at once.
                reviewDetailView.postDelayed({
                    reviewDetailView.scrollToBottomInnerPos(0, positionInNew + nextAdapterPosition, dip(60))
                    reviewDetailView.coordinatorLayout.keepBottomAreaStableWhenCheckLayout = true
                    reviewDetailView.post { reviewDetailView.coordinatorLayout.checkLayout() }
                }, 100)
                scrollHandled = true
                return
            }
            // 本页面没有则尝试加载更多
            reviewDetailViewModel.loadComments(review, true)
        }
    }

    /**
     * Same scroll sequence as for a new comment, but with index + 1 and an 80 dip offset instead
     * of 60.
     */
    open fun scrollToCommentPosSafely(index: Int) {
        reviewDetailView.postDelayed({
            reviewDetailView.scrollToBottomInnerPos(0, index + 1, dip(80))
            reviewDetailView.coordinatorLayout.keepBottomAreaStableWhenCheckLayout = true
            reviewDetailView.post { reviewDetailView.coordinatorLayout.checkLayout() }
        }, 100)
    }

    override fun getParentLifecycleOwner(): LifecycleOwner {
        // Fragment.getViewLifecycleOwner throws when there is no view, so this must only be called
        // while the view exists.
        return viewLifecycleOwner
    }

    override fun onQQFaceViewToggle(show: Boolean) {
    }

    /**
     * Readable by everyone, but only this class and subclasses may reset it to allow another
     * scroll.
     */
    var scrollHandled = false
        protected set

    override fun onCommentClick(view: View, comment: Comment) {
        // Returns without opening the editor when the helper reports the author as blocked.
        if (ReviewUIHelper.shouldBlockBecauseBlack(comment.author, "评论")) return
        reviewDetailView.showChatEditor(ServiceHolder.userHelper.getUserNameShowForMySelf(comment.author), comment.id, view)
    }

    companion object {
        /**
         * The two request codes tell onFragmentResult which kind of detail page returned.
         */
        const val REUQEST_TO_REVIEW_DETAIL_FOR_REF_CONTENT = 1000
        const val REQUEST_REVIEW_DETAIL = 1001
    }

}
