/*
 * Fetches a user by integer id through the UserService obtained from WRKotlinService, returning
 * null when none is returned.
 */
package com.tencent.calvaza

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.userservice.model.UserService

object BestMarkUserLookup : (Int) -> User? {
    override fun invoke(id: Int): User? = WRKotlinService.of(UserService::class.java).getUserById(id)
}
