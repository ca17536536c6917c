/*
 * Error handler that ignores the throwable and shows a toast with the follow_cancel_both_error
 * string.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.Toasts

object UnFollowBothErrorAction : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Toasts.s(R.string.follow_cancel_both_error)
    }
}
