package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.functions.Action0

/**
 * Runs when the confirmed unfollow request starts: logs that the unfollow was confirmed on the
 * profile page (the click itself is logged when the dialog opens).
 */
object UnFollowUserSubscribeAction : Action0 {
    override fun call() {
        OsslogCollect.logReport(OsslogDefine.UserFollow.UNFOLLOW_CONFIRMED_IN_USER_PROFILE)
    }
}
