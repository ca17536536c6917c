package com.tencent.calvaza.review

import com.tencent.calvaza.model.domain.Review

/**
 * Whether a repost button also offers the share entry. Callers pass the answer on as the share
 * flag of the repost menu (bit 1 repost, bit 2 quote, bit 4 share: 7 with sharing, 3 without).
 */
object ShareOnRepostButton {

    /** The screens whose repost button may carry the share entry. */
    enum class RepostButton {
        FM;

        /**
         * Only a review that others may see is offered for sharing: none without a review, a
         * private one, a draft, or one hidden from friends.
         */
        fun isEnabled(review: Review?): Boolean {
            if (review == null) return false
            return !review.isPrivate && !review.isDraft && !review.notVisibleToFriends
        }
    }
}
