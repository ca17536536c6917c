/*
 * Keeps a lecture's counters and position, with each Int starting at UNDEFIND (-1) to mark a value
 * not yet received. merge overlays another instance field by field, copying only values other than
 * UNDEFIND, and the review-id list only when it is non-empty, so a partial update keeps the values
 * it lacks. isHasData treats an instance as populated when lectureIdx is set and at least one
 * other field is.
 */
package com.tencent.calvaza.model.customizeDomain

import java.util.ArrayList

class ReviewLectureExtra {
    var totalLikesCount: Int = UNDEFIND
    var totalCommentsCount: Int = UNDEFIND
    var totalRepostsCount: Int = UNDEFIND
    var totalRefsCount: Int = UNDEFIND
    var totalAuInterval: Int = UNDEFIND
    var totalLecturesCount: Int = UNDEFIND
    var totalReviewsCount: Int = UNDEFIND
    var lectureStatus: Int = UNDEFIND
    var lectureType: Int = UNDEFIND
    var lectureIdx: Int = UNDEFIND
    var lectureReviewIds: List<String> = ArrayList()

    /**
     * Example: this has totalLikesCount 5; other has totalLikesCount -1 and totalCommentsCount 3.
     * After merge, likes stay 5 and comments become 3. A real value of -1 can never be copied
     * across.
     */
    fun merge(other: ReviewLectureExtra) {
        val totalLikesCount = other.totalLikesCount
        if (totalLikesCount != UNDEFIND) {
            this.totalLikesCount = totalLikesCount
        }
        val totalCommentsCount = other.totalCommentsCount
        if (totalCommentsCount != UNDEFIND) {
            this.totalCommentsCount = totalCommentsCount
        }
        val totalRepostsCount = other.totalRepostsCount
        if (totalRepostsCount != UNDEFIND) {
            this.totalRepostsCount = totalRepostsCount
        }
        val totalRefsCount = other.totalRefsCount
        if (totalRefsCount != UNDEFIND) {
            this.totalRefsCount = totalRefsCount
        }
        val totalAuInterval = other.totalAuInterval
        if (totalAuInterval != UNDEFIND) {
            this.totalAuInterval = totalAuInterval
        }
        val totalLecturesCount = other.totalLecturesCount
        if (totalLecturesCount != UNDEFIND) {
            this.totalLecturesCount = totalLecturesCount
        }
        val totalReviewsCount = other.totalReviewsCount
        if (totalReviewsCount != UNDEFIND) {
            this.totalReviewsCount = totalReviewsCount
        }
        val lectureStatus = other.lectureStatus
        if (lectureStatus != UNDEFIND) {
            this.lectureStatus = lectureStatus
        }
        val lectureType = other.lectureType
        if (lectureType != UNDEFIND) {
            this.lectureType = lectureType
        }
        val lectureIdx = other.lectureIdx
        if (lectureIdx != UNDEFIND) {
            this.lectureIdx = lectureIdx
        }
        // An empty list in other counts as absent, so merge never clears lectureReviewIds. The
        // list reference is assigned, so both objects then share the same list.
        other.lectureReviewIds.takeUnless { it.isEmpty() }?.let {
            this.lectureReviewIds = other.lectureReviewIds
        }
    }

    companion object {
        @JvmField
        var UNDEFIND = -1

        @JvmStatic
        fun isHasData(reviewLectureExtra: ReviewLectureExtra?): Boolean {
            // Returns false for null or an unset lectureIdx. Otherwise, a non-empty
            // lectureReviewIds alone is enough to return true.
            return reviewLectureExtra != null && reviewLectureExtra.lectureIdx != UNDEFIND
                    && (reviewLectureExtra.totalLikesCount != UNDEFIND
                    || reviewLectureExtra.totalCommentsCount != UNDEFIND
                    || reviewLectureExtra.totalRepostsCount != UNDEFIND
                    || reviewLectureExtra.totalRefsCount != UNDEFIND
                    || reviewLectureExtra.totalAuInterval != UNDEFIND
                    || reviewLectureExtra.totalLecturesCount != UNDEFIND
                    || reviewLectureExtra.totalReviewsCount != UNDEFIND
                    || reviewLectureExtra.lectureStatus != UNDEFIND
                    || reviewLectureExtra.lectureType != UNDEFIND
                    || reviewLectureExtra.lectureReviewIds.isNotEmpty())
        }
    }
}
