/*
 * Pairs one user with its tip text, which stays empty when no tip applies.
 */
package com.tencent.calvaza.lighttimelineservice.domain

import com.tencent.calvaza.model.domain.User

class UserAndTips {
    var user: User? = null
    var tips: String = ""
}
