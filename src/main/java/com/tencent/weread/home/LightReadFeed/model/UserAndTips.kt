package com.tencent.weread.home.LightReadFeed.model

import com.tencent.weread.model.domain.User

/**
 * tips is never null. "" means this user has no tip.
 */
class UserAndTips {
    var user: User? = null
    var tips = ""
}
