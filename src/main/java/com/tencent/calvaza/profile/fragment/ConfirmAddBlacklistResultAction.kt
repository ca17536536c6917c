/*
 * Result handler for the blackUser request. On success it switches the fragment's profile state to
 * blacklisted, passing mIsBlackMe through unchanged. It then reloads the user by id and replaces
 * mUser only when a record is found. A failed result changes nothing.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.user.model.UserService

class ConfirmAddBlacklistResultAction(private val listener: ConfirmAddBlacklistListener): (BooleanResult) -> Unit {
    override fun invoke(result: BooleanResult) {
        if (result.isSuccess) {
            listener.fragment.toggleProfileStateForBlacklist(true, listener.fragment.mIsBlackMe)
            val latestUser = WRKotlinService.of(UserService::class.java).getUserById(listener.fragment.mUser.id)
            if (latestUser != null) {
                listener.fragment.mUser = latestUser
            }
        }
    }
}
