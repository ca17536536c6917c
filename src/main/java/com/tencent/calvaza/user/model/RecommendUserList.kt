package com.tencent.calvaza.user.model

import com.tencent.calvaza.model.domain.RecommendUserProfile

/**
 * The server's answer to FollowService.RecommendUsers: the users recommended to follow, in the
 * order the friend recommendation list pages them.
 */
class RecommendUserList {
    var users: List<RecommendUserProfile>? = null
}
