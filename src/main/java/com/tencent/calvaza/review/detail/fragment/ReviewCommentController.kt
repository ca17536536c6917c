/*
 * Shows the comment list of the review held by a ReviewDetailViewModel in the controller's
 * recyclerView and keeps it matched to that review. The init block builds a ReviewCommentAdapter
 * for the current review, then watches reviewLiveData. A new review id releases the old adapter
 * and installs a fresh one, while the same id with request flag 0x200 set only refreshes the
 * comments. Each adapter takes its CommentParent from createCommentParentByReview, which picks the
 * comment to locate from the view model's ids, and sends comment clicks and likes to callback.
 */
package com.tencent.calvaza.review.detail.fragment

import android.util.Log
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.ReviewDetailBaseFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailBottomBaseController
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.singlereviewservice.comment.CommentParent
import com.tencent.calvaza.singlereviewservice.comment.ReviewCommentParent
import com.tencent.calvaza.singlereviewservice.comment.ReviewEmptyCommentParent
import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder
import com.tencent.calvaza.singlereviewservice.domain.CommentDomainHolder
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

@StabilityInferred(parameters = 0)
class ReviewCommentController(
    val fragment: CalvaZaFragment,
    viewModel: ReviewDetailViewModel,
) : StoryDetailBottomBaseController(fragment, viewModel, false) {

    /**
     * Only CommentDomainHolder items reach callback; other holder kinds and the position argument
     * are ignored.
     */
    private val mOnComment: (view: View, holder: BaseCommentDomainHolder, pos: Int) -> Unit =
        { view, holder, _ ->
            if (holder is CommentDomainHolder) {
                callback?.onCommentClick(view, holder.comment)
            }
        }

    /**
     * Passes the comment id and the new like state on unchanged; with no callback set the tap is
     * dropped.
     */
    private val mLikeComment: (comment: String, isLike: Boolean) -> Unit = { commentId, like ->
        callback?.onCommentLikeClick(commentId, like)
    }

    /**
     * The setter updates only the adapter attached at that moment; adapters created later copy
     * this value in their own init, so the mode carries over when the review changes.
     */
    var darkMode: Boolean = false
        set(value) {
            field = value
            mAdapter.isDarkMode = value
        }

    var shouldScrollToComment: Int = -1

    /**
     * Read once from the view model at construction. These must be declared above the init block,
     * because the adapter built there reads them through createCommentParentByReview.
     */
    private val findCommentId = viewModel.blinkCommentId
    private val findCommentIdLevel1 = viewModel.commentIdLevel1
    private val findCommentIdLevel2 = viewModel.commentIdLevel2

    /**
     * Empty when the view model has no review yet; the observer then treats the first review id
     * that differs as new and builds a fresh adapter for it.
     */
    private var mLastReviewId: String = viewModel.currentReview?.reviewId ?: ""
    private var mAdapter: CommentDirectorAdapter

    init {
        WRLog.log(Log.DEBUG, TAG, "init: $mLastReviewId")
        mAdapter = ReviewCommentAdapter(fragment, mLastReviewId, viewModel.currentReview)
        recyclerView.adapter = mAdapter
        // The observer is bound to this controller as lifecycle owner; null data or a review
        // without an id is ignored.
        viewModel.reviewLiveData.observe(this) { reviewData ->
            val reviewId = reviewData?.reviewWithExtra?.reviewId
            if (reviewData == null || reviewId == null) {
                return@observe
            }
            // request flag 0x200 forces a comment refresh even for the same review
            if (reviewId != mLastReviewId || (reviewData.requestFor and 0x200) != 0) {
                val reviewWithExtra = reviewData.reviewWithExtra
                viewModel.cancelRequestFor(0x200)
                WRLog.log(Log.DEBUG, TAG, "init: reset $reviewId")
                // Example: with mLastReviewId "r1", data for r1 carrying flag 0x200 keeps the
                // adapter and calls refreshComment, while data for r2 releases the r1 adapter and
                // attaches one built from r2's ReviewWithExtra.
                if (reviewId == mLastReviewId) {
                    mAdapter.refreshComment()
                } else {
                    mAdapter.release()
                    mAdapter = ReviewCommentAdapter(fragment, reviewId, reviewWithExtra)
                    recyclerView.adapter = mAdapter
                }
                // Recorded after either branch, so the same review arriving again without the flag
                // changes nothing.
                mLastReviewId = reviewId
            }
        }
    }

    /**
     * Every assignment, null included, is stored in the base class, and a non-null callback is
     * then given the recyclerView through toggleRecyclerViewTouch.
     */
    override var callback: StoryDetailBottomBaseController.Callback?
        get() = super.callback
        set(callback) {
            super.callback = callback
            callback?.toggleRecyclerViewTouch(recyclerView)
        }

    /**
     * Releases the attached adapter and clears the stored id, so any review delivered afterwards
     * counts as new.
     */
    override fun performDestroy() {
        super.performDestroy()
        WRLog.log(Log.DEBUG, TAG, "performDestroy: ")
        mAdapter.release()
        mLastReviewId = ""
    }


    /**
     * With a blink id of "c9": no blink id gives a plain parent; no level-1 id seeks "c9"; level-1
     * "c1" alone seeks parent "c1" and sub-comment "c9"; adding level-2 "c2" seeks "c1", "c2" and
     * grandchild "c9". An empty id or null review gives ReviewEmptyCommentParent.
     */
    private fun createCommentParentByReview(reviewId: String, review: ReviewWithExtra?): CommentParent {
         return  if (reviewId.isNotEmpty() && review != null) {
            val author = review.author?.name ?: ""
             if (findCommentId.isNullOrEmpty()) {
                 ReviewCommentParent(
                     authorName = author,
                     hostId = reviewId,
                     isSelf = review.isSelfReview())
             } else if (findCommentIdLevel1.isEmpty()) {
                 ReviewCommentParent(
                     authorName = author,
                     hostId = reviewId,
                     isSelf = review.isSelfReview(),
                     findCommentId = findCommentId)
             } else if (findCommentIdLevel2.isEmpty()){
                 ReviewCommentParent(
                     authorName = author,
                     hostId = reviewId,
                     isSelf = review.isSelfReview(),
                     findCommentId = findCommentIdLevel1,
                     findSubCommentId = findCommentId)
             } else {
                 ReviewCommentParent(
                     authorName = author,
                     hostId = reviewId,
                     isSelf = review.isSelfReview(),
                     findCommentId = findCommentIdLevel1,
                     findSubCommentId = findCommentIdLevel2,
                     findGrandSubCommentId = findCommentId)
             }
        } else {
            ReviewEmptyCommentParent
        }
    }

    /**
     * Its CommentParent comes from createCommentParentByReview while the superclass is
     * constructed, so the find ids must already be set. init wires the outer click and like
     * handlers and the current dark mode.
     */
    private inner class ReviewCommentAdapter(
        fragment: CalvaZaFragment,
        reviewId: String,
        review: ReviewWithExtra?,
    ) : CommentDirectorAdapter(
        fragment, createCommentParentByReview(reviewId, review), 0, review,
        isWxMp = false, isSelfMpMode = false
    ) {
        init {
            onComment = mOnComment
            darkMode = this@ReviewCommentController.darkMode
            onLike = mLikeComment
        }

        /**
         * Scrolls only for a found position (above -1) inside a ReviewDetailBaseFragment host, and
         * returns true in every case.
         */
        override fun scrollToItem(commentId: String): Boolean {
            val position = getPositionByCommentId(commentId)
            if(position > -1 && this@ReviewCommentController.fragment is ReviewDetailBaseFragment) {
                this@ReviewCommentController.fragment.scrollToCommentPosSafely(position)
            }
            return true
        }
    }

    companion object {
        private const val TAG = "ReviewCommentController"
    }
}
