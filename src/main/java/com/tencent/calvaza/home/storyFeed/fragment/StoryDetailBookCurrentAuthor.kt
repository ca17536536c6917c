/*
 * Each call looks up the current login account's vid through UserService and returns that User; a
 * missing account or user throws.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.user.model.UserService

private val StoryDetailBookCurrentAuthor: () -> User = {
    WRKotlinService.of(UserService::class.java).getUserByUserVid(AccountManager.getInstance().currentLoginAccount!!.vid)!!
}
