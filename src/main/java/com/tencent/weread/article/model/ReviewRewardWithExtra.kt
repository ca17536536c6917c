package com.tencent.weread.article.model

import com.tencent.weread.model.domain.User
import com.tencent.weread.review.model.ReviewWithExtra

class ReviewRewardWithExtra : ReviewWithExtra() {
    var rewardMotto: String? = null
    var rewardUsers: List<User>? = null
}
