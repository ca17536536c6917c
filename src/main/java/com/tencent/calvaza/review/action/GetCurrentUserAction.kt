/*
 * Gives implementers default accessors for the logged-in account's vid and for the matching User,
 * which getCurrentUser loads through UserService and asserts non-null with !!.
 */
package com.tencent.calvaza.review.action

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.user.model.UserService

interface GetCurrentUserAction {

    fun getCurrentUserVid(): String = AccountManager.getInstance().currentLoginAccountVid

    fun getCurrentUser(): User = WRKotlinService.of(UserService::class.java)
            .getUserByUserVid(getCurrentUserVid())!!
}
