/*
 * Holds one user's vid and the time of that user's last reward.
 */
package com.tencent.calvaza.article.model

import java.util.Date

class RewardUser {
    var lastRewardTime: Date? = null
    var userVid: String? = null
}
