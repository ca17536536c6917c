/*
 * A timeline list entry that holds a review, an expanded run of reviews, or a batch of recommended
 * users; `type` says which fields matter. Only the second constructor sets a type itself. Other
 * kinds are built with the empty constructor and then filled through the setters.
 * `getUserAndTipses` turns the user list and its tip list, which match by index, into one list of
 * pairs. `equals` first requires the same type, then compares by the content of that type.
 */
package com.tencent.calvaza.lighttimelineservice.model

import com.google.common.base.Joiner
import com.tencent.calvaza.lighttimelineservice.domain.UserAndTips
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.ReviewWithExtra

class LightLineData {
    var reviewWithExtra: ReviewWithExtra? = null
    var users: List<User> = arrayListOf()
    /**
     * Matched to `users` by index and may be null or shorter than it; it is read only through
     * `getUserAndTipses`.
     */
    private var tips: List<String>? = null
    //获取额外的列表数据
    var extendList: List<LightLineData> = arrayListOf()
    var recommendId = -1
    //扩展List的长度
    var extendLength = 0
    //扩展评论的作者
    var extendReviewAuthor: User? = null
    var isExtended = false
    var type: LightLineDataType? = null

    var cover: String? = null

    constructor()

    /**
     * This is the only constructor that fixes a type, and it always builds a `RecommendUser`
     * entry.
     */
    constructor(users: List<User>, tips: List<String>?, recommendId: Int) {
        this.type = LightLineDataType.RecommendUser
        this.users = users
        this.tips = tips
        this.recommendId = recommendId
    }

    /**
     * 列表数据的类型
     */
    enum class LightLineDataType {
        //评论
        Review,
        //扩展评论列表
        ExtendReview,
        //推荐用户列表
        RecommendUser,
    }

    override fun toString(): String {
        return when (type) {
            LightLineDataType.ExtendReview -> {
                "type:$type,mExtendLength:$extendLength,mExtendReviewAuthor:$extendReviewAuthor"
            }
            LightLineDataType.RecommendUser -> {
                // Joins each user's `toString` with commas, so the entry prints as its user list
                // alone, with no type prefix.
                Joiner.on(',').join(users).toString()
            }
            LightLineDataType.Review -> {
                "type:$type,$reviewWithExtra"
            }
            else -> {
                // Reached only when `type` is still null, which is the case for entries made with
                // the empty constructor and never given a type.
                super.toString()
            }
        }
    }

    /**
     * 将自己的RecommendUser统一转为一个List<userAndTips>，每个User都对应着相应的tips
     */
    fun getUserAndTipses(): List<UserAndTips> {
        val userAndTipsList = arrayListOf<UserAndTips>()
        if (users.isEmpty()) {
            return userAndTipsList
        }
        users.forEachIndexed { index, user ->
            val userAndTips = UserAndTips()
            userAndTips.user = user
            // A user whose index has no tip, or whose tip is null or empty, keeps the default
            // empty text. Example: with three users and two tips, the third user gets "".
            if (tips?.getOrNull(index) != null) {
                val value = tips?.get(index)
                if (!value.isNullOrEmpty()) {
                    userAndTips.tips = tips?.get(index).toString()
                }
            }
            userAndTipsList.add(userAndTips)
        }
        return userAndTipsList
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is LightLineData) {
            return false
        }
        if (other.type != type) {
            return false
        }
        when (type) {
            LightLineDataType.Review -> {
                val review1 = other.reviewWithExtra
                val review2 = reviewWithExtra
                // Two `Review` entries are equal only when the other entry's review is non-null
                // and equals this one by `ReviewWithExtra`'s own `equals`.
                return review1 != null && review1 == review2
            }
            LightLineDataType.RecommendUser -> {
                // Order is ignored. Example: users [a, b] match [b, a], because the sizes are
                // equal and every user of the other list is found in this one.
                return (users.size == other.users.size) && users.containsAll(other.users);
            }
            else -> {
                // `ExtendReview` entries, and entries with no type, are equal only to themselves.
                return other === this
            }
        }
    }
}
