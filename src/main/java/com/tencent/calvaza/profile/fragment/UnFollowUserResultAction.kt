/*
 * Result handler for a plain unfollow. Unlike UnFollowBothResultAction it never checks isSuccess:
 * it always flips the follow button and sets RESULT_OK with unfollow_user and the user's vid.
 */
package com.tencent.calvaza.profile.fragment

import android.app.Activity
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

class UnFollowUserResultAction(private val user: User, private val fragment: ProfileFragment) : (BooleanResult) -> Unit {
    override fun invoke(booleanResult: BooleanResult) {
        fragment.toggleFollowBtnState()
        val result = HashMap<String, Any?>()
        result["unfollow_user"] = true
        result["user_vid"] = user.userVid
        fragment.setFragmentResult(Activity.RESULT_OK, result)
    }
}
