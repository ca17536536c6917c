/*
 * Holds optional lecture statistics for a review, using UNDEFIND (-1) on every Int field and an
 * empty list for lectureReviewIds to mean "not set". Callers can layer partial updates with merge,
 * which only overwrites the fields the incoming object has set. isHasData tells whether an object
 * holds an index plus at least one other value.
 */
package com.tencent.calvaza.model.customize

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class ReviewLectureExtra {
    companion object {
        @JvmField
        val UNDEFIND = -1

        /**
         * Null gives false. So does an object with only lectureIdx set: for example, lectureIdx=3
         * with every other field -1 and an empty list gives false, while adding totalLikesCount=0
         * makes it true.
         */
        @JvmStatic
        fun isHasData(lectureExtra: ReviewLectureExtra?): Boolean {
            return lectureExtra != null &&
                    lectureExtra.lectureIdx != UNDEFIND &&
                    (lectureExtra.totalLikesCount != UNDEFIND ||
                            lectureExtra.totalCommentsCount != UNDEFIND ||
                            lectureExtra.totalRepostsCount != UNDEFIND ||
                            lectureExtra.totalRefsCount != UNDEFIND ||
                            lectureExtra.totalAuInterval != UNDEFIND ||
                            lectureExtra.totalLecturesCount != UNDEFIND ||
                            lectureExtra.totalReviewsCount != UNDEFIND ||
                            lectureExtra.lectureStatus != UNDEFIND ||
                            lectureExtra.lectureType != UNDEFIND ||
                            (lectureExtra.lectureReviewIds.isNotEmpty()))
        }
    }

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
     * Unset fields in other leave this unchanged. With totalLikesCount=10 here, other's -1 keeps
     * 10 and other's 12 gives 12. A real value of -1 can therefore never be merged in.
     */
    fun merge(other: ReviewLectureExtra) {
        if (other.totalLikesCount != UNDEFIND) {
            totalLikesCount = other.totalLikesCount
        }
        if (other.totalCommentsCount != UNDEFIND) {
            totalCommentsCount = other.totalCommentsCount
        }
        if (other.totalRepostsCount != UNDEFIND) {
            totalRepostsCount = other.totalRepostsCount
        }
        if (other.totalRefsCount != UNDEFIND) {
            totalRefsCount = other.totalRefsCount
        }
        if (other.totalAuInterval != UNDEFIND) {
            totalAuInterval = other.totalAuInterval
        }
        if (other.totalLecturesCount != UNDEFIND) {
            totalLecturesCount = other.totalLecturesCount
        }
        if (other.totalReviewsCount != UNDEFIND) {
            totalReviewsCount = other.totalReviewsCount
        }
        if (other.lectureStatus != UNDEFIND) {
            lectureStatus = other.lectureStatus
        }
        if (other.lectureType != UNDEFIND) {
            lectureType = other.lectureType
        }
        if (other.lectureIdx != UNDEFIND) {
            lectureIdx = other.lectureIdx
        }
        if (other.lectureReviewIds.isNotEmpty()) {
            // The reference is assigned, so both objects then hold the same list instance.
            lectureReviewIds = other.lectureReviewIds
        }
    }
}
