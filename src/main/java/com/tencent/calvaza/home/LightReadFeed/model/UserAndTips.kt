/*
 * Pairs an optional user with a tip string that defaults to empty.
 */
package com.tencent.calvaza.home.LightReadFeed.model

import com.tencent.calvaza.model.domain.User

class UserAndTips {
    var user: User? = null
    var tips = ""
}
