/*
 * Func2 combiner that returns the UserInfo unchanged and ignores the User argument.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserInfo
import rx.functions.Func2

object UserInfoDataObservableFunc : Func2<UserInfo, User, UserInfo> {
    override fun call(userInfo: UserInfo, user: User): UserInfo {
        return userInfo
    }
}
