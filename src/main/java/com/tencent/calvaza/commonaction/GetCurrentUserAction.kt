/*
 * Gives implementers the logged-in account's vid and its User, both looked up afresh on every
 * access.
 */
package com.tencent.calvaza.commonaction

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.userservice.model.UserServiceInterface

interface GetCurrentUserAction {

    val currentUserVid: String
        get() {
            return AccountManager.getInstance().currentLoginAccountVid
        }

    val currentUser: User
        get() {
            val userService: UserServiceInterface =
                    ServiceHolder.userService.invoke()
            // The !! throws NullPointerException when the user service has no user for this vid.
            return userService.getUserByUserVid(currentUserVid)!!
        }
}
