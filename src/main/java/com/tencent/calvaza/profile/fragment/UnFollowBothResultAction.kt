/*
 * Result handler for the mutual unfollow request. On success it flips the fragment's follow button
 * and sets RESULT_OK as the fragment result, with unfollow_user true and the user's vid. On
 * failure it shows the same error toast as UnFollowBothErrorAction.
 */
package com.tencent.calvaza.profile.fragment

import android.app.Activity
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.util.Toasts

class UnFollowBothResultAction(val user: User,
                               val fragment: ProfileFragment) : (BooleanResult) -> Unit {
    override fun invoke(booleanResult: BooleanResult) {
        if (booleanResult.isSuccess) {
            fragment.toggleFollowBtnState()
            val result = HashMap<String, Any?>()
            result["unfollow_user"] = true
            result["user_vid"] = user.userVid
            fragment.setFragmentResult(Activity.RESULT_OK, result)
        } else {
            Toasts.s(R.string.follow_cancel_both_error)
        }
    }
}
