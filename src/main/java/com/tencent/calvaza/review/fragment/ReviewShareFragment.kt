package com.tencent.calvaza.review.fragment

import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.toastutil.Toasts
import rx.Observable

abstract class ReviewShareFragment : CalvaZaFragment(), ReviewRepostPresenter, ReviewAddWatcher, GetCurrentUserAction {
    override var repostReviewRequestId: String
        get() = TAG
        set(value) {
            // the request id is always the fragment's TAG, assignments are ignored
        }

    /**
     * Resolved once on first access and cached for the fragment's lifetime, so a later change of
     * the current user is not picked up here.
     */
    private val _currentAuthor by lazy {
        currentUser
    }

    override var currentAuthor: User
        get() = _currentAuthor
        set(value) {
            // the author is always the current user, assignments are ignored
        }

    override fun localReviewAdd(review: Review, requestId: String?) {
        // Only reviews added under this fragment's TAG react, matching what repostReviewRequestId
        // returns; adds made by other screens are ignored.
        if (TAG == requestId) {
            Toasts.s(R.string.review_write_suc)
            onQuoteFinish(-1, hashMapOf())
        }
    }

    override fun <T : Any> onBindObservable(obs: Observable<T>, onNext: (T) -> Unit) {
        bindObservable(obs, onNext)
    }

    override fun onStartFragment(fragment: CalvaZaFragment) {
        startFragment(fragment)
    }

    /**
     * Hook for a screen's own share button (the FM pages call it with the review on the current
     * page); screens log the share here. Nothing happens by default.
     */
    protected open fun onShare(review: ReviewWithExtra) {
    }

    companion object {
        const val REVIEW_REPOST = 1
        const val REVIEW_QUOTE = 2
    }
}
