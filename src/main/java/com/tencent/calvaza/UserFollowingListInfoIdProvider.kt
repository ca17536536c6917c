/*
 * Produces the following list info id by delegating to UserList.
 */
package com.tencent.calvaza

import com.tencent.calvaza.user.model.UserList

object UserFollowingListInfoIdProvider : () -> String {
    override fun invoke(): String = UserList.generateFollowingListInfoId()
}
