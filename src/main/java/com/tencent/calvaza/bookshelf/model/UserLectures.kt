/*
 * Groups reviews into per-author lecture bundles and flattens them back. convertFromReview builds
 * one UserLectures per author vid, copying status, counts and pricing from the matching ranked
 * summary. convertFromUserBookLectureItem concatenates the bundles' reviews, and clone copies
 * every field into a new bundle.
 */
package com.tencent.calvaza.bookshelf.model

import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.user.model.UserService
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

open class UserLectures(var user: User, var reviews: List<ReviewWithExtra>) {
    var finishStatus: Int = NO_DATA

    var totalCount: Int = 0

    var soldoutTotalCount: Int = 0

    var autoBuy = false

    var limitFree = true

    var discount: Int = 0

    /**
     * The copy gets a new review list, so adding or removing reviews leaves the original alone.
     * The user and the review objects themselves are shared.
     */
    fun clone(): UserLectures {
        val mReviews = ArrayList<ReviewWithExtra>()
        mReviews.addAll(this.reviews)
        val userLectures = UserLectures(user, mReviews)
        userLectures.finishStatus = finishStatus
        userLectures.totalCount = totalCount
        userLectures.soldoutTotalCount = soldoutTotalCount
        userLectures.autoBuy = autoBuy
        userLectures.limitFree = limitFree
        userLectures.discount = discount
        return userLectures
    }

    /**
     * Two bundles are equal when their users are equal, whatever their reviews, counts or flags.
     */
    override fun equals(obj: Any?): Boolean {
        return if (obj is UserLectures) this.user == obj.user else false
    }

    companion object {
        @JvmField
        val NO_DATA = 0
        @JvmField
        val FINISHED = 1
        @JvmField
        var UNFINISHED = 2

        @JvmStatic
        fun convertFromReview(reviews: List<ReviewWithExtra>?, lectureSimples: Map<String, LectureVidRank>): List<UserLectures> {
            if (reviews == null) {
                return emptyList()
            }
            // Group the reviews by author vid, keeping an entry for every ranked vid
            val lectures = HashMap<String, MutableList<ReviewWithExtra>>()
            // Ranked vids with no reviews still get an empty list, so they yield a bundle with no
            // reviews.
            for ((key, value) in lectureSimples) {
                if (value.vid != null) {
                    val vid = value.vid ?: ""
                    if (lectures[vid] == null) {
                        lectures[vid] = ArrayList<ReviewWithExtra>()
                    }
                }
            }
            for (review in reviews) {
                val userVid = review.author.userVid
                // Authors missing from lectureSimples also get a list, and their bundle keeps the
                // default status, counts and flags.
                var uLects: MutableList<ReviewWithExtra>? = lectures[userVid]
                if (uLects == null) {
                    uLects = ArrayList<ReviewWithExtra>()
                    lectures[userVid] = uLects
                }
                uLects.add(review)
            }
            val userLectures = ArrayList<UserLectures>()

            for ((key, lects) in lectures) {
                if (lects.size > 1) {
                    // Orders each author's reviews by ascending lecture index.
                    lects.sortBy { it.reviewLectureExtra.lectureIdx }
                }
                // The !! throws if getUserByUserVid returns null for any grouped vid.
                val user = WRKotlinService.of(UserService::class.java).getUserByUserVid(key)!!
                val lect = UserLectures(user, lects)
                val ulectSimple = lectureSimples[key]
                if (ulectSimple != null) {
                    lect.finishStatus = ulectSimple.finished
                    lect.totalCount = ulectSimple.totalCount
                    lect.soldoutTotalCount = ulectSimple.soldoutTotalCount
                    lect.discount = ulectSimple.discount
                    lect.autoBuy = ulectSimple.autoBuy
                    lect.limitFree = ulectSimple.limitFree
                }
                userLectures.add(lect)
            }

            if (userLectures.size > 1) {
                // Sorts by ascending rank, and a vid without a summary ranks as 0. For example,
                // ranks 2 and 1 plus an unranked author give the order unranked, 1, 2.
                userLectures.sortBy { lectureSimples[it.user.userVid]?.rank ?: 0 }
            }
            return userLectures
        }

        @JvmStatic
        fun convertFromUserBookLectureItem(userLectures: List<UserLectures>): List<ReviewWithExtra> {
            val reviews = ArrayList<ReviewWithExtra>()
            for (userLecture in userLectures) {
                reviews.addAll(userLecture.reviews)
            }
            return reviews
        }
    }
}
