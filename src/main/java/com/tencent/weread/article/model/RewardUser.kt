package com.tencent.weread.article.model

import java.util.Date

class RewardUser {
    var lastRewardTime: Date? = null
    var userVid: String? = null
}
