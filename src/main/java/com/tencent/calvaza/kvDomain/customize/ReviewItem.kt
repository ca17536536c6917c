/*
 * Gathers one review's display data: the review itself, the review it replies to, comment, like,
 * repost and reference lists, counters, and lecture extras. Counters start at UNDEFIND (-1). The
 * setReview* methods copy a counter onto a Review only when it is zero or more, so unknown counts
 * never overwrite the Review's own values. The lecture properties are pass-through accessors over
 * a single ReviewLectureExtra. The repost list setters reverse the assigned list in place.
 */
package com.tencent.calvaza.kvDomain.customize

import com.tencent.calvaza.model.customize.ReviewLectureExtra
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.domain.RefReview
import java.util.Collections
import kotlin.jvm.JvmField

open class ReviewItem {

    companion object {
        /**
         * Default for every counter. Any negative value counts as unknown, because the setReview*
         * methods test for >= 0 rather than compare against this value.
         */
        @JvmField
        var UNDEFIND = -1
    }

    var reviewId: String? = null

    var likesCount = UNDEFIND
    var commentsCount = UNDEFIND
    var repostCount = UNDEFIND
    var refCount = UNDEFIND
    var readCount = UNDEFIND
    var listenCount = UNDEFIND


    var refReview: RefReview? = null                  //回复的review信息
    var review: ReviewContent? = null                        //当前review的信息
    var originalReview: RefReview? = null              //当前review的原内容

    var comments: List<Comment>? = null             //当前review的评论

    var commentsForList: List<Comment>? = null      //当前review的评论

    var likes: List<User>? = null                   //点赞
    var repostBy: List<User>? = null                //转发
        set(value) {
            field = value
            if (value != null) Collections.reverse(value)
        }

    var refList: List<RefContent>? = null           //当前review的引用

    var refContentsForList: List<RefContent>? = null

    var likesForList: List<User>? = null                   //点赞
    var repostByForList: List<User>? = null                //转发
        set(value) {
            field = value
            if (value != null) Collections.reverse(value)
        }

    var hotComments: List<Comment>? = null            //当前review的评论的热评
    /**
     * One instance created together with the item. Every lecture property below reads and writes
     * through it, so they start at ReviewLectureExtra's own initial values.
     */
    val reviewLectureExtra = ReviewLectureExtra()
    open var lectureType: Int  // 听书音频的讲书情况
        get() = reviewLectureExtra.lectureType
        set(type) {
            reviewLectureExtra.lectureType = type
        }
    open var lectureIdx: Int
        get() = reviewLectureExtra.lectureIdx
        set(idx) {
            reviewLectureExtra.lectureIdx = idx
        }
    open var totalCommentsCount: Int
        get() = reviewLectureExtra.totalCommentsCount
        set(totalCommentsCount) {
            reviewLectureExtra.totalCommentsCount = totalCommentsCount
        }
    open var totalReviewsCount: Int
        get() = reviewLectureExtra.totalReviewsCount
        set(totalReviewsCount) {
            reviewLectureExtra.totalReviewsCount = totalReviewsCount
        }
    open var totalLikesCount: Int
        get() = reviewLectureExtra.totalLikesCount
        set(totalLikesCount) {
            reviewLectureExtra.totalLikesCount = totalLikesCount
        }
    open var totalRepostsCount: Int
        get() = reviewLectureExtra.totalRepostsCount
        set(totalRepostsCount) {
            reviewLectureExtra.totalRepostsCount = totalRepostsCount
        }
    open var totalRefsCount: Int
        get() = reviewLectureExtra.totalRefsCount
        set(totalRefsCount) {
            reviewLectureExtra.totalRefsCount = totalRefsCount
        }
    open var totalLecturesCount: Int
        get() = reviewLectureExtra.totalLecturesCount
        set(totalLecturesCount) {
            reviewLectureExtra.totalLecturesCount = totalLecturesCount
        }
    open var lectureStatus: Int
        get() = reviewLectureExtra.lectureStatus
        set(lectureStatus) {
            reviewLectureExtra.lectureStatus = lectureStatus
        }

    open var totalAuInterval: Int
        get() = reviewLectureExtra.totalAuInterval
        set(totalAuInterval) {
            reviewLectureExtra.totalAuInterval = totalAuInterval
        }
    /**
     * Unlike the lecture fields, this counter is stored on the item itself, and no setReview*
     * method copies it.
     */
    var chapterShareCount = UNDEFIND                 // 试读卡片的分享数量
    /**
     * Returns the list held by reviewLectureExtra as it is, and assigning replaces that list.
     */
    open var lectureReviewIds: List<String>        // 该讲下review列表
        get() = reviewLectureExtra.lectureReviewIds
        set(v) {
            reviewLectureExtra.lectureReviewIds = v
        }

    /**
     * Copies only non-negative counts. For example, a commentsCount of 3 or 0 is written to the
     * review, while -1 (UNDEFIND) leaves review.commentsCount unchanged.
     */
    fun setReviewCommentsCount(review: Review) {
        if (commentsCount >= 0) {
            review.commentsCount = commentsCount
        }
    }

    /**
     * Same rule: listenCount is copied only when it is at least 0.
     */
    fun setReviewListenCount(review: Review) {
        if (listenCount >= 0) {
            review.listenCount = listenCount
        }
    }

    /**
     * Same rule: readCount is copied only when it is at least 0.
     */
    fun setReviewReadCount(review: Review) {
        if (readCount >= 0) {
            review.readCount = readCount
        }
    }

    /**
     * Same rule: refCount is copied only when it is at least 0.
     */
    fun setReviewRefCount(review: Review) {
        if (refCount >= 0) {
            review.refCount = refCount
        }
    }

    /**
     * Same rule: repostCount is copied only when it is at least 0.
     */
    fun setReviewRepostCount(review: Review) {
        if (repostCount >= 0) {
            review.repostCount = repostCount
        }
    }

    /**
     * Same rule: a likesCount of 0 overwrites the review's value, while -1 keeps it.
     */
    fun setReviewLikesCount(review: Review) {
        if (likesCount >= 0) {
            review.likesCount = likesCount
        }
    }


}
