/*
 * Produces the follower list info id by delegating to UserList.
 */
package com.tencent.calvaza

import com.tencent.calvaza.user.model.UserList

object UserFollowerListInfoIdProvider : () -> String {
    override fun invoke(): String = UserList.generateFollowerListInfoId()
}
