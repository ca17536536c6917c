/*
 * Pairs an optional User with an integer day count, defaulting to zero.
 */
package com.tencent.calvaza.friendservice.domain

import com.tencent.calvaza.model.domain.User

class InviteUser {

    var user: User? = null

    /**
     * 上次登录距今天数
     */
    var lastLoginDays = 0
}
