/*
 * Carries one review together with its referenced reviews, its repost, comment, like and reference
 * lists, counters, lecture data and reward data. Every counter starts at UNDEFIND (-1). The
 * setReview* methods copy a counter onto a Review only when it is zero or more, so unset counts
 * never overwrite the Review's own values. The lecture properties keep no state of their own and
 * read and write the ReviewLectureExtra owned by this item. Both repost lists are reversed as they
 * are assigned.
 */
package com.tencent.calvaza.review.model.domain

import com.tencent.calvaza.article.model.RewardUser
import com.tencent.calvaza.model.customize.ReviewLectureExtra
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import java.util.Collections

open class ReviewItem {

    var review: ReviewContent? = null

    var reviewId: String? = null


    var originalReview: RefReview? = null

    var refReview: RefReview? = null

    // 保存时倒序
    var repostBy: List<User>? = null
        set(repostBy) {
            // Collections.reverse works in place on the very list passed in, so the caller's list
            // is reversed too: [a, b, c] is stored as [c, b, a], and assigning that same list
            // again flips it back.
            field = repostBy
            if (field != null) {
                Collections.reverse(field)
            }
        }

    // 保存时倒序
    var repostByForList: List<User>? = null
        set(repostByForList) {
            // Same in-place reversal as repostBy; a null list is stored as is.
            field = repostByForList
            if (field != null) {
                Collections.reverse(field)
            }
        }

    var hotComments: List<Comment>? = null

    var comments: List<Comment>? = null

    var commentsForList: List<Comment>? = null

    var likes: List<User>? = null

    var likesForList: List<User>? = null

    var refList: List<RefContent>? = null

    var refContentsForList: List<RefContent>? = null

    /**
     * Each counter takes the value UNDEFIND holds when the item is created; the setReview* methods
     * treat any negative value as absent.
     */
    var likesCount = UNDEFIND
    var commentsCount = UNDEFIND
    var repostCount = UNDEFIND
    var refCount = UNDEFIND

    var readCount = UNDEFIND
    var listenCount = UNDEFIND
    var chapterShareCount = UNDEFIND


    /*---------------------- 讲书专用 ---------------------------*/
    val reviewLectureExtra = ReviewLectureExtra()
    /**
     * The lecture properties below have no backing field: get and set go straight to this item's
     * own reviewLectureExtra, unless a subclass overrides these open properties.
     */
    open var lectureIdx: Int
        get() = reviewLectureExtra.lectureIdx
        set(lectureIdx) {
            reviewLectureExtra.lectureIdx = lectureIdx
        }
    open var lectureReviewIds: List<String>
        get() = reviewLectureExtra.lectureReviewIds
        set(lectureReviewIds) {
            reviewLectureExtra.lectureReviewIds = lectureReviewIds
        }
    open var lectureType: Int
        get() = reviewLectureExtra.lectureType
        set(lectureType) {
            reviewLectureExtra.lectureType = lectureType
        }
    open var lectureStatus: Int
        get() = reviewLectureExtra.lectureStatus
        set(lectureStatus) {
            reviewLectureExtra.lectureStatus = lectureStatus
        }
    open var totalLecturesCount: Int
        get() = reviewLectureExtra.totalLecturesCount
        set(totalLecturesCount) {
            reviewLectureExtra.totalLecturesCount = totalLecturesCount
        }
    open var totalRepostsCount: Int
        get() = reviewLectureExtra.totalRepostsCount
        set(totalRepostsCount) {
            reviewLectureExtra.totalRepostsCount = totalRepostsCount
        }
    open var totalReviewsCount: Int
        get() = reviewLectureExtra.totalReviewsCount
        set(totalReviewsCount) {
            reviewLectureExtra.totalReviewsCount = totalReviewsCount
        }
    open var totalCommentsCount: Int
        get() = reviewLectureExtra.totalCommentsCount
        set(totalCommentsCount) {
            reviewLectureExtra.totalCommentsCount = totalCommentsCount
        }
    open var totalLikesCount: Int
        get() = reviewLectureExtra.totalLikesCount
        set(totalLikesCount) {
            reviewLectureExtra.totalLikesCount = totalLikesCount
        }
    open var totalRefsCount: Int
        get() = reviewLectureExtra.totalRefsCount
        set(totalRefsCount) {
            reviewLectureExtra.totalRefsCount = totalRefsCount
        }
    open var totalAuInterval: Int
        get() = reviewLectureExtra.totalAuInterval
        set(totalAuInterval) {
            reviewLectureExtra.totalAuInterval = totalAuInterval
        }
    /*---------------------- 打赏相关 ---------------------------*/
    var rewardList: List<RewardUser>? = null
    var rewardMotto: String? = null
    var rewardUsers: List<User>? = null
    var isCanReward = false

    companion object {

        @JvmField
        var UNDEFIND = - 1
    }

    /**
     * Copies only a count of zero or more: a likesCount of 0 sets r.likesCount to 0, while
     * UNDEFIND (-1) leaves r's existing value, such as 12, untouched.
     */
    fun setReviewLikesCount(r: Review) {
        if (likesCount >= 0) {
            r.likesCount = likesCount
        }
    }

    fun setReviewCommentsCount(r: Review) {
        if (commentsCount >= 0) {
            r.commentsCount = commentsCount
        }
    }

    fun setReviewReadCount(r: Review) {
        if (readCount >= 0) {
            r.readCount = readCount
        }
    }

    /**
     * Unlike the other copies, this one goes through Review's setListenCount method rather than a
     * property.
     */
    fun setReviewListenCount(r: Review) {
        if (listenCount >= 0) {
            r.setListenCount(listenCount)
        }
    }

    fun setReviewRepostCount(r: Review) {
        if (repostCount >= 0) {
            r.repostCount = repostCount
        }
    }

    fun setReviewRefCount(r: Review) {
        if (refCount >= 0) {
            r.refCount = refCount
        }
    }
}
