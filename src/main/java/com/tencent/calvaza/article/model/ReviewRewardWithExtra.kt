/*
 * A review with extra data plus a reward motto and the users who gave a reward.
 */
package com.tencent.calvaza.article.model

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.ReviewWithExtra

class ReviewRewardWithExtra : ReviewWithExtra() {
    var rewardMotto: String? = null
    var rewardUsers: List<User>? = null
}
