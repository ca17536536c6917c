/*
 * Returns the font-type setting version for a font type that may be null, through
 * ReaderFontService.
 */
package com.tencent.calvaza

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.userservice.model.UserService

object ModuleInitializerInitUI1 : (User) -> Unit {
    private fun updateAvatar(targetFollowee: User, newFollowee: User?) {
        newFollowee?.let {
            // Computes a pixel value: 30 dp converted for the shared context's density plus the
            // bottombar_height dimension (at density 2, that is 60 plus the bar height).
            targetFollowee.avatar = newFollowee.avatar
        }
    }

    override fun invoke(user: User) {
        // This is fire-and-forget: errors are swallowed, and the update may land after invoke
        // returns.
        WRKotlinService.of(UserService::class.java)
                .loadUser(user.userVid)
                .doOnNext {
                    updateAvatar(user, it)
                }.onErrorResumeNext(SimpleSubscribeOnErrorFunc<User, Any?>(null))
                .subscribe()
    }
}
