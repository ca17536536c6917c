/*
 * Produces the list info id for the user follow list through UserFollowList.
 */
package com.tencent.calvaza

import com.tencent.calvaza.user.model.UserFollowList

object UserFollowListInfoIdProvider : () -> String {
    override fun invoke(): String = UserFollowList.generateListInfoId()
}
