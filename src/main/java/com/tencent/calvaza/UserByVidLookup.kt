/*
 * Fetches a user by vid string through the UserService from WRKotlinService, returning null when
 * none is returned.
 */
package com.tencent.calvaza

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.userservice.model.UserService

object UserByVidLookup : (String) -> User? {
    override fun invoke(vid: String): User? {
        return WRKotlinService.of(UserService::class.java).getUserByUserVid(vid)
    }
}
