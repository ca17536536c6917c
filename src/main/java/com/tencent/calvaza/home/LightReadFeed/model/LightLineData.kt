/*
 * Holds one row of the light-read timeline, either a review or a block of recommended users, and
 * its type decides which fields matter. The secondary constructor builds the user variant. The two
 * computed getters pair the stored tips with the review or with each user, and equals compares by
 * type, then by review or by user set.
 */
package com.tencent.calvaza.home.LightReadFeed.model

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.ReviewWithExtra

class LightLineData() {
    var type: LightLineDataType? = null
    var reviewWithExtra: ReviewWithExtra? = null
    var users:List<User> = arrayListOf()
    var isExtended = false
    var extendLength = 0
    var extendReviewAuthor: User? = null
    var cover:String? = null
    var extendList: List<LightLineData> = arrayListOf()
    var recommendId = -1
    /**
     * Tips are private, so outside this class they are read only through reviewAndTips and
     * userAndTipses.
     */
    private var tips:List<String>? = null

    constructor(users: List<User>, tips: List<String>?, recommendId: Int) : this() {
        this.type = LightLineDataType.RecommendUser
        this.users = users
        this.tips = tips
        this.recommendId = recommendId
    }
    /**
     * The review row's review with the line shown above it: the first tip, or "" when there is none.
     */
    val reviewAndTips: ReviewAndTips
        get() = ReviewAndTips().also {
            it.reviewWithExtra = reviewWithExtra
            it.tips = tips?.firstOrNull() ?: ""
        }

    /**
     * Pairs users with tips by index. With users [a, b] and tips ["x"], a gets "x" and b keeps the
     * default empty tips; a null or empty tip entry is skipped the same way.
     */
    val userAndTipses: List<UserAndTips>
        get() {
            val result = arrayListOf<UserAndTips>()
            if (users.isNotEmpty()) {
                for (i in users.indices) {
                    val user = users.getOrNull(i)?:continue
                    val userAndTips = UserAndTips()
                    userAndTips.user = user
                    this.tips?.apply {
                        val tips = this.getOrNull(i)
                        if (!tips.isNullOrEmpty()) {
                            userAndTips.tips = tips
                        }
                    }
                    result.add(userAndTips)
                }
            }
            return result
        }

    override fun equals(obj: Any?): Boolean {
        if (obj == null || obj !is LightLineData) {
            return false
        }
        val item = obj as LightLineData?
        if (item!!.type !== type) {
            return false
        }
        // Review rows are equal when both reviews are non-null and equal. Recommend-user rows are
        // equal when the sizes match and every user of the other row is contained, so order is
        // ignored. ExtendReview and a null type fall through to an identity check.
        when (type) {
            LightLineData.LightLineDataType.Review -> {
                val objReview: ReviewWithExtra? = item.reviewWithExtra
                return objReview != null && reviewWithExtra != null && objReview == reviewWithExtra
            }
            LightLineData.LightLineDataType.RecommendUser-> {
                if (users.size != item.users.size) {
                    return false
                }
                return users.containsAll(item.users)
            }
            else -> {}
        }
        return obj === this
    }

    override fun toString(): String {
        return when (type) {
            LightLineData.LightLineDataType.Review -> "type:$type,$reviewWithExtra"
            LightLineData.LightLineDataType.ExtendReview -> "type:$type," +
                    "mExtendLength:$extendLength," +
                    "mExtendReviewAuthor:$extendReviewAuthor"
            LightLineData.LightLineDataType.RecommendUser -> users.joinToString(",")
            else -> super.toString()
        }
    }

    enum class LightLineDataType {
        Review,
        ExtendReview,
        RecommendUser
    }
}
