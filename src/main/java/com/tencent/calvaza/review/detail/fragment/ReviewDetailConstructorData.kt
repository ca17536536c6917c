/*
 * Holds the options a review detail screen opens with: which review, where it was reached from,
 * and whether and where to scroll in its comments. Two setters link the flags, so assignment order
 * matters: scrollToComment derives the scroll flags, and shouldToastDelete only keeps true once
 * shouldScrollToComment is already true.
 */
package com.tencent.calvaza.review.detail.fragment

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.home.storyFeed.model.StoryFeedDeliverMeta
import com.tencent.calvaza.model.domain.Review

@StabilityInferred(parameters = 0)
open class ReviewDetailConstructorData(val reviewId: String, var reviewType: Int) {
    /**
     * Copies id, type and isBookAuthor from the Review; every other option keeps its default.
     */
    constructor(
        review: Review,
    ) : this(review.reviewId, review.type) {
        isBookAuthor = review.isBookAuthor
    }

    var deliverMeta: StoryFeedDeliverMeta? = null
    var forcedNeedResult: Boolean = false
    var openNewDetailWithDestroyCurrent: Boolean = false
    var shouldCommentsScrollToTop: Boolean = false
    var shouldScrollToComment: Boolean = false
    var shouldToastDelete: Boolean = false
        set(value) {
            // Example: setting true before scrollToComment is given a non-blank id stores false.
            field = value && shouldScrollToComment
        }
    var showLikeOrRepost: Boolean = false
    var isBookAuthor: Boolean = false
    var commentIdLevel1: String = ""
    var commentIdLevel2: String = ""
    var scrollToComment: String = ""
        set(value) {
            // This marker value requests a scroll to the top of the comments and leaves the stored
            // comment id as it was.
            if ("fake_scroll_to_comment" == value) {
                shouldCommentsScrollToTop = true
                shouldScrollToComment = false
                return
            }
            field = value
            shouldCommentsScrollToTop = false
            // A blank id, such as "" or spaces, turns comment scrolling off.
            shouldScrollToComment = value.isNotBlank()
        }
    var fromBookId: String = ""
    var fromMp_url: String = ""
    var from: BaseReviewRichDetailFragment.RichDetailFrom = BaseReviewRichDetailFragment.RichDetailFrom.Default
    /**
     * Computed once at creation from the login state and account setting at that moment.
     */
    var mpReadMode = AccountManager.hasLoginAccount() && AccountSettingManager.getInstance().mpReadMode
}
